/*
 * Launches the splash screen with a launcher intent, lets its delayed step run, and follows the
 * activity it started into FloatingWidgetsActivity. At each stage it saves the decor view as a
 * PNG. Native graphics mode and a fixed 360 by 640 dp xhdpi screen make the saved pictures drawn
 * pixels of a set size.
 */
package com.velretor.cleantimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.microsoft.appcenter.AppCenter;
import com.velretor.cleantimer.activities.FloatingWidgetsActivity;
import com.velretor.cleantimer.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as the launcher does and saves a picture of each screen under target/screens.
 * Not a test: surefire's default run leaves it out (mvn -B test -Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppCenter.setNetworkRequestsAllowed(false);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
        save(splash, "1-splash.png");

        // Half a second of main-looper time lets the splash run what it posted; the intent it
        // started is then reused to build the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Splash started " + next.getComponent().getClassName() + " and finished: " + splash.isFinishing());

        Activity floating = Robolectric.buildActivity(FloatingWidgetsActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        save(floating, "2-floating-stopwatch-tab.png");
        androidx.viewpager.widget.ViewPager pager = floating.findViewById(R.id.viewpager);
        // Tab 1 is the timer tab; false switches without animation so one idle suffices.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        save(floating, "3-floating-timer-tab.png");
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; createBitmap refuses a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists, which is ignored.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + new File(dir, name).getAbsolutePath());
    }
}
