/*
 * Shows a six-digit hours, minutes and seconds readout built from six digit text views that it
 * finds in its own layout once inflation finishes. The constructor loads a thin monospaced font
 * from the app assets and a default dark text color. setTheme can replace that color from a theme
 * and apply it to the digits, and setTime writes one number into each digit view. onFinishInflate
 * does not apply mTextColor, so a themed color reaches the digits only if setTheme runs after
 * inflation. Any digit id missing from the layout is skipped everywhere.
 */
package com.velretor.cleantimer.hhmmpicker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.doomonafireball.betterpickers.widget.ZeroTopPaddingTextView;
import com.velretor.cleantimer.R;

public class HHmsView extends LinearLayout {

    private ZeroTopPaddingTextView mHoursOnes;
    private ZeroTopPaddingTextView mHoursTens;
    private ZeroTopPaddingTextView mMinutesTens;
    private ZeroTopPaddingTextView mMinutesOnes;
    private ZeroTopPaddingTextView mSecondsTens;
    private ZeroTopPaddingTextView mSecondsOnes;

    /**
     * Loaded once in the constructor and applied only to the two seconds digits, so seconds look
     * lighter than hours and minutes.
     */
    private final Typeface mAndroidClockMonoThin;
    /**
     * Typeface the hours-ones view had when inflated, recorded before its padding is adjusted.
     */
    private Typeface mOriginalHoursTypeface;

    /**
     * Starts as the dark dialog color resource and is replaced only when setTheme is given a real
     * theme id.
     */
    private ColorStateList mTextColor;

    public HHmsView(Context context) {
        this(context, null);
    }

    public HHmsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAndroidClockMonoThin = Typeface.createFromAsset(context.getAssets(),
                "fonts/AndroidClockMono-Thin.ttf");

        Resources r = getResources();
        mTextColor = r.getColorStateList(R.color.dialog_text_color_holo_dark);
    }


    public void setTheme(int themeResId) {
        if (themeResId != -1) { //-1 means we don't have a custom theme here
            // Reads the BetterPickersDialogFragment attribute set from the given theme;
            // bpTextColor becomes the color for every digit.
            TypedArray a = getContext().obtainStyledAttributes(themeResId, R.styleable.BetterPickersDialogFragment);
            // text color attribute of the theme
            mTextColor = a.getColorStateList(R.styleable.BetterPickersDialogFragment_bpTextColor);
            // The TypedArray goes back to the framework pool here, so it must not be read after
            // this line.
            a.recycle();
        }
        // Runs even for -1, so the current color is reapplied to any digits that exist.
        restyleViews();
    }

    /**
     * Applies the single mTextColor to all six digits. Each null check covers an id that is absent
     * from the layout or not yet looked up.
     */
    private void restyleViews() {

        if (mHoursOnes != null)
            mHoursOnes.setTextColor(mTextColor);

        if (mHoursTens != null)
            mHoursTens.setTextColor(mTextColor);

        if (mMinutesOnes != null)
            mMinutesOnes.setTextColor(mTextColor);

        if (mMinutesTens != null)
            mMinutesTens.setTextColor(mTextColor);

        if(mSecondsOnes != null)
            mSecondsOnes.setTextColor(mTextColor);

        if(mSecondsTens != null)
            mSecondsTens.setTextColor(mTextColor);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //Find the hour/min/sec text views
        mHoursOnes = findViewById(R.id.hours_ones);
        mHoursTens = findViewById(R.id.hours_tens);
        mMinutesTens = findViewById(R.id.minutes_tens);
        mMinutesOnes = findViewById(R.id.minutes_ones);
        mSecondsTens = findViewById(R.id.seconds_tens);
        mSecondsOnes = findViewById(R.id.seconds_ones);

        if (mHoursTens != null)
            mHoursTens.updatePaddingForBoldDate();

        if (mHoursOnes != null) {
            // Captured before the padding call, so it holds the typeface from the layout.
            mOriginalHoursTypeface = mHoursOnes.getTypeface();
            mHoursOnes.updatePaddingForBoldDate();
        }

        if (mMinutesTens != null)
            mMinutesTens.updatePaddingForBoldDate();

        if (mMinutesOnes != null)
            mMinutesOnes.updatePaddingForBoldDate();

        if (mSecondsTens != null) {
            // Seconds use the thin asset font and plain updatePadding, while hours and minutes
            // keep their layout typeface and use the bold-date padding.
            mSecondsTens.setTypeface(mAndroidClockMonoThin);
            mSecondsTens.updatePadding();
        }

        if (mSecondsOnes != null) {
            mSecondsOnes.setTypeface(mAndroidClockMonoThin);
            mSecondsOnes.updatePadding();
        }
    }

    /**
     * Set the digits shown for hours, minutes and seconds.
     */
    public void setTime(int hoursTensDigit, int hoursOnesDigit, int minutesTensDigit, int minutesOnesDigit, int secondsTensDigit, int secondsOnesDigit) {
        if (mHoursTens != null) {
            // "%d" prints the int unchanged with no clamping, so passing 12 puts "12" into a
            // single digit slot.
            mHoursTens.setText(String.format("%d", hoursTensDigit));
        }

        if (mHoursOnes != null) {
            mHoursOnes.setText(String.format("%d", hoursOnesDigit));
        }

        if (mMinutesTens != null) {
            mMinutesTens.setText(String.format("%d", minutesTensDigit));
        }

        if (mMinutesOnes != null) {
            mMinutesOnes.setText(String.format("%d", minutesOnesDigit));
        }

        if (mSecondsTens != null) {
            mSecondsTens.setText(String.format("%d", secondsTensDigit));
        }

        if (mSecondsOnes != null) {
            mSecondsOnes.setText(String.format("%d", secondsOnesDigit));
        }
    }
}
