/*
 * Opens the About screen and checks what each button starts or shows. Rate falls back to the web
 * store link when only a browser resolves. A saved subscription status hides the banner and the
 * buy button.
 */
package com.velretor.cleantimer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.velretor.cleantimer.Host;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.utils.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    private AboutActivity open() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Flushes work the activity posted during setup before any view is read.
        Host.settle();
        return about;
    }

    @Test
    public void eachButtonDoesItsJobAndAnUnpaidUserSeesTheBanner() {
        AboutActivity about = open();
        // With no subscription saved, the banner and the buy button both show.
        assertEquals(View.VISIBLE, about.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.btnBuyApp).getVisibility());

        about.findViewById(R.id.btnRateApp).performClick();
        // Without checkActivities, Robolectric records any started intent, so the market link is
        // what the button tries first.
        assertEquals("market://details?id=com.velretor.cleantimer", shadowOf(about).getNextStartedActivity().getData().toString());

        about.findViewById(R.id.btnShareApp).performClick();
        // Share goes through a chooser; the actual ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("timer: https://play.google.com/store/apps/details?id=com.velretor.cleantimer"));

        about.findViewById(R.id.btnAppVersion).performClick();
        // The toast is the version label, a colon and the version name.
        assertEquals(about.getString(R.string.labelbtnAppVersion) + ": 10.9", ShadowToast.getTextOfLatestToast());

        about.findViewById(R.id.btnBuyApp).performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        about.findViewById(R.id.btnSendEmail).performClick();
        // Email also goes through a chooser, wrapping a SENDTO with a mailto address.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void rateOpensTheWebPageWhereNoStoreAnswers() {
        // A made-up browser is registered for https VIEW intents. With checkActivities on, only
        // intents that some activity resolves can start, so the market link fails and the https
        // page is started instead.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(Host.app()).checkActivities(true);

        AboutActivity about = open();
        about.findViewById(R.id.btnRateApp).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.velretor.cleantimer",
                shadowOf(about).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aSubscriberSeesNeitherBannerNorBuyButton() {
        // Saved before the activity opens, so the status is in place when the screen is built.
        new SubscriptionManager(Host.app()).saveSubscriptionStatus(true);
        AboutActivity about = open();
        assertEquals(View.GONE, about.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.btnBuyApp).getVisibility());
    }
}
