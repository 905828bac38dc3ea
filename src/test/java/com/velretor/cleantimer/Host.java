package com.velretor.cleantimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ViewAnimator;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What Android does for the app and Robolectric leaves to the test: it creates the app's services when
 * they are started or bound, lists the running ones, and lets time pass for the app's own threads.
 */
public final class Host {
    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates the service as Android would on its first start or bind, and hands its binder to bindService. */
    public static <T extends Service> ServiceController<T> service(Class<T> serviceClass) {
        ServiceController<T> controller = Robolectric.buildService(serviceClass).create();
        Intent intent = new Intent(app(), serviceClass);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app(), serviceClass), controller.get().onBind(intent));
        return controller;
    }

    /** Hands the app's next start of this service to it, and lists the service as running. */
    public static <T extends Service> T deliverStart(ServiceController<T> controller) {
        ComponentName component = new ComponentName(app(), controller.get().getClass());
        Intent started;
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (!component.equals(started.getComponent()));
        controller.withIntent(started).startCommand(0, 1);
        ActivityManager manager = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>(manager.getRunningServices(Integer.MAX_VALUE));
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = started.getComponent();
        info.foreground = true;
        running.add(info);
        shadowOf(manager).setServices(running);
        return controller.get();
    }

    /** Lets the clock run on, then runs what the app's threads posted to the main thread. */
    public static void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** Gives the app's worker threads a moment of real time, then runs what they posted. */
    public static void settle() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * ViewAnimator as on a device (robolectric.properties names it for every test). Robolectric's own
     * shadow keeps the shown child apart from ViewAnimator.mWhichChild, which TextSwitcher.setText reads to
     * pick the view it writes to, so every other change of a digit would show the stale view.
     */
    @Implements(ViewAnimator.class)
    public static class DeviceViewAnimator extends ShadowViewGroup {
    }

    /** The text on screen of a TextSwitcher, a TextView or anything that holds one. */
    public static String text(android.view.View view) {
        if (view instanceof android.widget.TextSwitcher) {
            view = ((android.widget.TextSwitcher) view).getCurrentView();
        }
        return ((android.widget.TextView) view).getText().toString();
    }
}
