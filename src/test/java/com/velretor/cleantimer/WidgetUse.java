package com.velretor.cleantimer;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BlendModeColorFilter;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.skydoves.colorpickerview.ColorPickerView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** What the user does and sees on the floating widgets' screens: pick a colour, read a tint, find the overlay. */
public final class WidgetUse {
    private WidgetUse() {
    }

    /** Taps a colour row, chooses the colour on the picker's wheel and accepts it. */
    public static void pickColour(View row, int colour) throws Exception {
        row.performClick();
        Host.settle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ColorPickerView) picker.findViewById(R.id.colorPickerView)).selectByHsvColor(colour);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** The colour a view's background is drawn tinted with (Drawable.setTint). */
    public static int tint(View view) {
        BlendModeColorFilter tint = ReflectionHelpers.getField(view.getBackground(), "mBlendModeColorFilter");
        return tint.getColor();
    }

    /** Whether the HH, MM and SS cards lie side by side, each whole inside the overlay's window. */
    public static boolean cardsInside(View overlay) {
        int end = 0;
        for (int id : new int[] {R.id.hours, R.id.minutes, R.id.seconds}) {
            View card = overlay.findViewById(id);
            int left = ((View) card.getParent()).getLeft() + card.getLeft();
            if (card.getWidth() == 0 || left < end || left + card.getWidth() > overlay.getWidth()) {
                return false;
            }
            end = left + card.getWidth();
        }
        return true;
    }

    /** The floating widget in the window manager, or null when it is not on screen. */
    public static View overlay() {
        ShadowWindowManagerImpl windows = Shadow.extract(Host.app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.getId() == R.id.layoutStopwatch) {
                return view;
            }
        }
        return null;
    }
}
