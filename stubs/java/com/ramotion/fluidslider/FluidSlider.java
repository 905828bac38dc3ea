// Stand-in for FluidSlider (not served by any registry here): a horizontal slider (position 0..1) drawn as
// a bar with a bubble at the position showing the bubble text, start text at the left, end text at the right.
package com.ramotion.fluidslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Touch tracks x linearly over the bar's span, and drawing places the bubble by the same mapping;
 * unlike the real FluidSlider, this stub has no bubble-lifting animation, reads no styling
 * attributes and paints fixed colors.
 */
public class FluidSlider extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private String startText = "0";
    private String endText = "100";
    private String bubbleText = "";
    private float position = 0.5f;
    private Function0<Unit> beginTrackingListener;
    private Function0<Unit> endTrackingListener;
    private Function1<? super Float, Unit> positionListener;

    public FluidSlider(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public FluidSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setStartText(String text) {
        startText = text;
        invalidate();
    }

    public void setEndText(String text) {
        endText = text;
        invalidate();
    }

    /** Sets the position, clamped to 0..1, without telling the position listener. */
    public void setPosition(float value) {
        position = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public float getPosition() {
        return position;
    }

    public void setBubbleText(String text) {
        bubbleText = text;
        invalidate();
    }

    public void setBeginTrackingListener(Function0<Unit> listener) {
        beginTrackingListener = listener;
    }

    public void setEndTrackingListener(Function0<Unit> listener) {
        endTrackingListener = listener;
    }

    public void setPositionListener(Function1<? super Float, Unit> listener) {
        positionListener = listener;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(Math.round(dp(300)), widthMeasureSpec),
                resolveSize(Math.round(dp(80)), heightMeasureSpec));
    }

    private float radius() {
        return Math.min(getHeight() / 2f, dp(24));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (beginTrackingListener != null) {
                    beginTrackingListener.invoke();
                }
                track(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                track(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (endTrackingListener != null) {
                    endTrackingListener.invoke();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void track(float x) {
        float r = radius();
        float span = getWidth() - 2 * r;
        setPosition(span > 0 ? (x - r) / span : 0f);
        if (positionListener != null) {
            positionListener.invoke(position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float cy = getHeight() / 2f;
        float r = radius();

        paint.setColor(Color.rgb(0x67, 0x3A, 0xB7));
        rect.set(0, cy - r * 0.8f, w, cy + r * 0.8f);
        canvas.drawRoundRect(rect, r * 0.8f, r * 0.8f, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(r * 0.6f);
        float textY = cy - (paint.descent() + paint.ascent()) / 2f;
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(startText, r * 0.6f, textY, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(endText, w - r * 0.6f, textY, paint);

        float cx = r + position * (w - 2 * r);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(bubbleText, cx, textY, paint);
    }
}
