/*
 * Checks the premium status stored for the app under Robolectric: a SubscriptionChecker that
 * reaches no store must leave the status as it was, and either a subscription flag or a one-time
 * purchase flag must make it true.
 */
package com.velretor.cleantimer.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velretor.cleantimer.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Test
    public void theCheckerFindsNoStoreAndLeavesTheStoredStatusAsItWas() {
        new SubscriptionChecker(Host.app());
        // Host.settle gives the app's worker threads 100 ms of real time and then runs what they
        // posted to the main thread, so the status is read only after the checker has had its
        // chance to change it.
        Host.settle();
        assertFalse(new SubscriptionManager(Host.app()).getSubscriptionStatus());

        new SubscriptionManager(Host.app()).savePurchasedStatus(true);
        new SubscriptionChecker(Host.app());
        Host.settle();
        assertTrue(new SubscriptionManager(Host.app()).getSubscriptionStatus());
    }

    @Test
    public void aSubscriptionOrAOneTimePaymentMakesThePremiumStatus() {
        SubscriptionManager manager = new SubscriptionManager(Host.app());
        manager.saveSubscriptionStatus(true);
        assertTrue(manager.getSubscriptionStatus());
        manager.saveSubscriptionStatus(false);
        assertFalse(manager.getSubscriptionStatus());
        // With the subscription flag already false, a true result here proves that the purchase
        // alone is enough for getSubscriptionStatus.
        manager.savePurchasedStatus(true);
        assertTrue(manager.getSubscriptionStatus());
    }
}
