/*
 * A keypad dialog that gathers up to six digits into a right-aligned hh:mm:ss buffer. Each key
 * press shifts the buffer up and puts the new digit in the units of seconds, delete shifts it
 * back, and every change redraws HHmsView from the buffer. On set, pairs of cells become hours,
 * minutes and seconds, and they go to the target fragment only if it implements
 * HHmsPickerDialogHandler. Each pair can range from 0 to 99.
 */
package com.velretor.cleantimer.hhmmpicker;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.velretor.cleantimer.R;

/**
 * Diálogo con un teclado numérico para escribir hh:mm:ss. Los dígitos entran por la derecha; set
 * entrega horas, minutos y segundos al fragmento destino, cancel cierra.
 */
public class HHmsPickerDialogFragment extends DialogFragment {
    private static final String THEME_RES_ID_KEY = "HHmsPickerDialogFragment_ThemeResIdKey";
    private static final int DIGITS = 6;

    // mInput[0] es el último dígito escrito (unidades de segundo)
    private final int[] mInput = new int[DIGITS];
    /**
     * Index of the oldest digit typed, or -1 when the buffer is empty; the number of digits
     * entered is mInputPointer + 1, at most DIGITS.
     */
    private int mInputPointer = -1;
    /**
     * Style resource taken from the arguments, or -1 when none was given.
     */
    private int mTheme = -1;
    private HHmsView mHHmsView;

    public interface HHmsPickerDialogHandler {
        void onDialogHmsSet(int reference, int hours, int minutes, int seconds);
    }

    public static HHmsPickerDialogFragment newInstance(int themeResId) {
        HHmsPickerDialogFragment fragment = new HHmsPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(THEME_RES_ID_KEY, themeResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mTheme = getArguments().getInt(THEME_RES_ID_KEY, -1);
        }
        // Theme 0 keeps the default dialog theme; mTheme only styles the background and HHmsView.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hhms_picker_dialog, container, false);
        // The background comes from the style's bpDialogBackground attribute, and the TypedArray
        // has to be recycled after reading.
        if (mTheme != -1) {
            TypedArray a = getActivity().obtainStyledAttributes(mTheme, R.styleable.BetterPickersDialogFragment);
            view.setBackground(a.getDrawable(R.styleable.BetterPickersDialogFragment_bpDialogBackground));
            a.recycle();
        }
        mHHmsView = view.findViewById(R.id.hhms_text);
        mHHmsView.setTheme(mTheme);

        int[] rows = {R.id.first, R.id.second, R.id.third, R.id.fourth};
        int[] keys = {R.id.key_left, R.id.key_middle, R.id.key_right};
        for (int row = 0; row < rows.length; row++) {
            View keyRow = view.findViewById(rows[row]);
            for (int key = 0; key < keys.length; key++) {
                Button button = keyRow.findViewById(keys[key]);
                // 1 a 9 en las tres primeras filas, 0 en el centro de la última
                final int digit = row < 3 ? row * 3 + key + 1 : 0;
                // The two outer keys of the last row stay disabled and get no listener, so only
                // the centre 0 is live there. For the other rows, row 1 key 2 gives 1*3+2+1 = 6.
                if (row == 3 && key != 1) {
                    button.setEnabled(false);
                    continue;
                }
                button.setText(String.valueOf(digit));
                // digit is a fresh final for each key, so each lambda holds its own value.
                button.setOnClickListener(v -> addDigit(digit));
            }
        }
        view.findViewById(R.id.delete).setOnClickListener(v -> deleteDigit());
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.set_button).setOnClickListener(v -> {
            Fragment target = getTargetFragment();
            if (target instanceof HHmsPickerDialogHandler) {
                ((HHmsPickerDialogHandler) target).onDialogHmsSet(0, getHours(), getMinutes(), getSeconds());
            }
            dismiss();
        });
        updateView();
        return view;
    }

    private void addDigit(int digit) {
        // Once six digits are in, more presses are ignored, though the view is still redrawn.
        if (mInputPointer < DIGITS - 1) {
            // The shift runs from the top down so that no cell is overwritten before it moves.
            // With 1 then 2 typed, the buffer is {2,1,0,...}; pressing 3 gives {3,2,1,0,0,0},
            // shown as 00:01:23.
            for (int i = mInputPointer; i >= 0; i--) {
                mInput[i + 1] = mInput[i];
            }
            mInputPointer++;
            mInput[0] = digit;
        }
        updateView();
    }

    private void deleteDigit() {
        // Delete on an empty buffer changes nothing. Otherwise the cells shift down by one and the
        // freed top cell is zeroed, undoing the last addDigit: {3,2,1,...} becomes {2,1,0,...}.
        if (mInputPointer >= 0) {
            for (int i = 0; i < mInputPointer; i++) {
                mInput[i] = mInput[i + 1];
            }
            mInput[mInputPointer] = 0;
            mInputPointer--;
        }
        updateView();
    }

    private void updateView() {
        // Cells go from most to least significant: the tens of hours first, the units of seconds
        // last.
        mHHmsView.setTime(mInput[5], mInput[4], mInput[3], mInput[2], mInput[1], mInput[0]);
    }

    private int getHours() {
        // No carry between units: buffer {5,4,3,2,1,0} gives 1 h 23 min 45 s, but typing 9 then 0
        // gives 90 seconds.
        return mInput[5] * 10 + mInput[4];
    }

    private int getMinutes() {
        return mInput[3] * 10 + mInput[2];
    }

    private int getSeconds() {
        return mInput[1] * 10 + mInput[0];
    }
}
