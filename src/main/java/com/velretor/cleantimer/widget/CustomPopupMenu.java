/*
 * A popup over the custom_popup_menu layout whose three entries each report a fixed option number
 * to a single listener and then close the popup. The listener is read at click time, so it can be
 * set or replaced after construction; with none set, a click only dismisses the popup.
 */
package com.velretor.cleantimer.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.velretor.cleantimer.R;

// Menú del temporizador flotante con tres opciones: 1 iniciar, 2 pausar, 3 reiniciar
public class CustomPopupMenu extends PopupWindow {
    private OnMenuItemClickListener listener;

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int option);
    }

    public CustomPopupMenu(Context context) {
        // PopupWindow(View) leaves width and height at 0, so a size has to be set before the popup
        // shows anything.
        super(LayoutInflater.from(context).inflate(R.layout.custom_popup_menu, null));
        setOption(R.id.popup_start, 1);
        setOption(R.id.popup_pause, 2);
        setOption(R.id.popup_reset, 3);
    }

    private void setOption(int viewId, final int option) {
        getContentView().findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuItemClick(option);
                }
                // Dismiss runs after the listener on every click.
                dismiss();
            }
        });
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }
}
