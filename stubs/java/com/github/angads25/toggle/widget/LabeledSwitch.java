// Stand-in for the Toggle library (not served by any registry here): an on/off switch drawn as a rounded
// track (green when on, grey when off) with a white thumb and "ON"/"OFF" text; a click flips it and tells
// the listener.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.angads25.toggle.model.ToggleableView;

public class LabeledSwitch extends ToggleableView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public LabeledSwitch(Context context) {
        super(context);
        init();
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setClickable(true);
        setFocusable(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private int dp(float value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(dp(60), widthMeasureSpec), resolveSize(dp(30), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        isOn = !isOn;
        invalidate();
        super.performClick();
        if (onToggledListener != null) {
            onToggledListener.onSwitched(this, isOn);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        paint.setColor(isOn ? Color.rgb(0x4C, 0xAF, 0x50) : Color.rgb(0x9E, 0x9E, 0x9E));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);

        float inset = h * 0.1f;
        float cx = isOn ? w - r : r;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, r, r - inset, paint);

        paint.setTextSize(h * 0.35f);
        float textX = isOn ? (w - h) / 2f : h + (w - h) / 2f;
        float textY = r - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(isOn ? "ON" : "OFF", textX, textY, paint);
    }
}
