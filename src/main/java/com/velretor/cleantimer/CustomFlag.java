/*
 * Acts as the colour picker's flag: on each refresh it takes the picker's ColorEnvelope, writes
 * the hex code after a '#' into flag_color_code and paints the colour as the background of
 * flag_color_layout.
 */
package com.velretor.cleantimer;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.flag.FlagView;

// Bandera del selector de color: muestra el color elegido y su código hexadecimal
public class CustomFlag extends FlagView {
    private TextView textView;
    private View colorView;

    /**
     * Both views must exist in the given layout; they are looked up once and reused on every
     * refresh.
     */
    public CustomFlag(Context context, int layout) {
        super(context, layout);
        textView = findViewById(R.id.flag_color_code);
        colorView = findViewById(R.id.flag_color_layout);
    }

    @Override
    public void onRefresh(ColorEnvelope colorEnvelope) {
        textView.setText("#" + colorEnvelope.getHexCode());
        colorView.setBackgroundColor(colorEnvelope.getColor());
    }
}
