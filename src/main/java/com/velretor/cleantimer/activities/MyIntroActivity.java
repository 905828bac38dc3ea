/*
 * Shows a four-page onboarding tour built on AppIntro: a welcome page, how to turn on the needed
 * permission, how to use the floating stopwatch and how to use the floating timer. Each page's
 * text is put together from string resources, with the app name inserted and newlines separating
 * the steps. Skip and Done both close the activity.
 */
package com.velretor.cleantimer.activities;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;
import com.github.appintro.AppIntroPageTransformerType;
import com.velretor.cleantimer.R;

public class MyIntroActivity extends AppIntro {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GradientDrawable gd = new GradientDrawable();

        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setOrientation(GradientDrawable.Orientation.TL_BR);
        gd.setColors(new int[]{0xFF39FFB6, 0xFF197D96});

        // Arguments run title, description, image, three zeros for the colour slots, title font,
        // description font, and finally a drawable used as the slide's background. The welcome
        // title joins the greeting and the app name with a space.
        addSlide(AppIntroFragment.newInstance(
                getApplicationContext().getString(R.string.intro_welcom) + " " + getApplicationContext().getString(R.string.app_name) + "\n",
                getApplicationContext().getString(R.string.intro_welcom_description),

                R.drawable.cleanresize,
                0,
                0,
                0,
                R.font.virgil, R.font.opensans_regular, R.drawable.back_slide5));
        // The description joins five strings: the app name goes between parts two and three, and a
        // blank line sets the last part apart.
        addSlide(AppIntroFragment.newInstance(
                getApplicationContext().getString(R.string.how_activate_permissions),
                getApplicationContext().getString(R.string.how_activate_permissions_description1) + "\n" + getApplicationContext().getString(R.string.how_activate_permissions_description2) + " " + getApplicationContext().getString(R.string.app_name) + " " + getApplicationContext().getString(R.string.how_activate_permissions_description3) + "\n" + getApplicationContext().getString(R.string.how_activate_permissions_description4) + "\n\n" + getApplicationContext().getString(R.string.how_activate_permissions_description5),

                R.drawable.introresize,

                0,
                0,
                0,
                R.font.virgil, R.font.opensans_regular, R.drawable.back_slide1)
        );

        // Each floating-widget slide stacks its four instruction strings on separate lines under a
        // title that ends in a newline.
        addSlide(AppIntroFragment.newInstance(
                getApplicationContext().getString(R.string.how_use_floating_stopwatch) + "\n",
                getApplicationContext().getString(R.string.how_use_floating_stopwatch_description1) + "\n" + getApplicationContext().getString(R.string.how_use_floating_stopwatch_description2) + "\n" + getApplicationContext().getString(R.string.how_use_floating_stopwatch_description3) + "\n" + getApplicationContext().getString(R.string.how_use_floating_stopwatch_description4),

                R.drawable.introtworesize,

                0,
                0,
                0,
                R.font.virgil, R.font.opensans_regular, R.drawable.back_slide2)
        );
        addSlide(AppIntroFragment.newInstance(
                getApplicationContext().getString(R.string.how_use_floating_timer) + "\n",
                getApplicationContext().getString(R.string.how_use_floating_timer_description1) + "\n" + getApplicationContext().getString(R.string.how_use_floating_timer_description2) + "\n" + getApplicationContext().getString(R.string.how_use_floating_timer_description3) + "\n" + getApplicationContext().getString(R.string.how_use_floating_timer_description4),

                R.drawable.introthreeresize,

                0,
                0,
                0,
                R.font.virgil, R.font.opensans_regular, R.drawable.back_slide3)
        );



        // Enabling skip shows that button on every page alongside the done button on the last one.
        setSkipButtonEnabled(true);
        setSkipText(getApplicationContext().getString(R.string.intro_skip));
        setDoneText(getApplicationContext().getString(R.string.finish));

        // Parallax gives page swipes a layered scrolling animation.
        setTransformer(new AppIntroPageTransformerType.Parallax());
    }




    /**
     * Calls super first so the library's own handling runs, then finishes and returns to whatever
     * activity launched the tour.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // Done behaves like skip: after the library's handling, the tour closes.
        super.onDonePressed(currentFragment);
        finish();
    }


}
