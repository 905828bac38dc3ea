/*
 * A fluent builder for the hh:mm:ss picker. The setters store the fragment manager, target
 * fragment and style id, and show() swaps any picker already registered under TAG for a new one in
 * a single transaction. setFragmentManager must be called before show(), which uses the manager
 * directly.
 */
package com.velretor.cleantimer.hhmmpicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

// Construye y muestra el diálogo para elegir horas (dos dígitos), minutos y segundos
public class HHmsPickerBuilder {
    private static final String TAG = "hhms_dialog";
    private FragmentManager manager;
    private Fragment targetFragment;
    /**
     * -1 means no style, so the dialog keeps the layout's own background.
     */
    private int styleResId = -1;

    public HHmsPickerBuilder setFragmentManager(FragmentManager manager) {
        this.manager = manager;
        return this;
    }

    // El fragmento que recibe onDialogHmsSet
    public HHmsPickerBuilder setTargetFragment(Fragment targetFragment) {
        this.targetFragment = targetFragment;
        return this;
    }

    public HHmsPickerBuilder setStyleResId(int styleResId) {
        this.styleResId = styleResId;
        return this;
    }

    public void show() {
        FragmentTransaction ft = manager.beginTransaction();
        // Removing the earlier picker in the same transaction stops repeated show() calls from
        // stacking dialogs.
        Fragment prev = manager.findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        HHmsPickerDialogFragment fragment = HHmsPickerDialogFragment.newInstance(styleResId);
        // Without a target, the set button still closes the dialog but reports the time to no one.
        if (targetFragment != null) {
            // Request code 0; the dialog passes a fixed 0 as the reference in any case.
            fragment.setTargetFragment(targetFragment, 0);
        }
        fragment.show(ft, TAG);
    }
}
