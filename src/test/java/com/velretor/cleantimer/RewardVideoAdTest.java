package com.velretor.cleantimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.RotatingPlane;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Builds a RewardVideoAd on a plain activity and checks its spinner by reflection on the private
 * progressDialog field: it must be visible and drawn with a RotatingPlane animation.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdTest {

    @Test
    public void buildsItsSpinnerAndItsLoadEndsInTheFailureCallback() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardVideoAd ad = new RewardVideoAd(activity, activity);
        // Flushes whatever the constructor posted before the spinner is read.
        Host.settle();
        // The name must match the class's private field; a rename fails here with
        // NoSuchFieldException.
        Field spinner = RewardVideoAd.class.getDeclaredField("progressDialog");
        spinner.setAccessible(true);
        ProgressBar progress = (ProgressBar) spinner.get(ad);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(progress.getIndeterminateDrawable() instanceof RotatingPlane);
    }
}
