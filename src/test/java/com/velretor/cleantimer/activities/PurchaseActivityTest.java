/*
 * Checks the plan chooser: exactly one plan is selected at a time, by its row or by its radio
 * button, and the selected row gets the orange background. With no store available, no price
 * appears and buying starts no subscription; close finishes the screen. A second test broadcasts a
 * purchase update and expects the success toast.
 */
package com.velretor.cleantimer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velretor.cleantimer.Host;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.utils.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {

    @Test
    public void onePlanIsSelectedAtATimeNothingIsBoughtAndCloseFinishes() {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        Host.settle();
        // The two arrays are index-aligned: entry i is one plan's row and radio button.
        int[] layouts = {R.id.layout_monthly, R.id.layout_yearly, R.id.layout_onetimepayment};
        int[] radios = {R.id.radio_monthly, R.id.radio_yearly, R.id.radio_onetimepayment};
        // The monthly plan is selected when the screen opens.
        assertSelected(purchase, layouts, radios, 0);
        // Clicking a row and clicking its radio button both select that plan.
        purchase.findViewById(R.id.layout_yearly).performClick();
        assertSelected(purchase, layouts, radios, 1);
        purchase.findViewById(R.id.radio_onetimepayment).performClick();
        assertSelected(purchase, layouts, radios, 2);

        // The billing client finds no store here: no price arrives and buying starts nothing
        purchase.findViewById(R.id.btnGetPremium).performClick();
        Host.settle();
        // The one-time price text stays empty because no price arrives.
        assertEquals("", ((TextView) purchase.findViewById(R.id.txt_onetimepayment)).getText().toString());
        // A fresh SubscriptionManager still reports no subscription.
        assertFalse(new SubscriptionManager(purchase).getSubscriptionStatus());

        purchase.findViewById(R.id.btn_close).performClick();
        assertTrue(purchase.isFinishing());
    }

    @Test
    public void aPurchaseResultReachesTheActivity() {
        Robolectric.buildActivity(PurchaseActivity.class).setup();
        Host.settle();
        // What the store sends the billing client when a purchase completes
        Intent update = new Intent("com.android.vending.billing.PURCHASES_UPDATED")
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"02cleantimer_monthly_subscription\",\"purchaseState\":0,"
                        + "\"purchaseToken\":\"token\",\"acknowledged\":false}")
                .putExtra("INAPP_DATA_SIGNATURE", "");
        // The broadcast carries response code 0 and one purchase record; after settling, the
        // screen is expected to show its success toast.
        Host.app().sendBroadcast(update);
        Host.settle();
        assertEquals("Compra exitosa", ShadowToast.getTextOfLatestToast());
    }

    /**
     * For each plan, the radio must be checked only at the selected index. The background's source
     * resource must be the orange drawable there and the gray one elsewhere.
     */
    private static void assertSelected(PurchaseActivity purchase, int[] layouts, int[] radios, int selected) {
        for (int i = 0; i < layouts.length; i++) {
            assertEquals(i == selected, ((RadioButton) purchase.findViewById(radios[i])).isChecked());
            View layout = purchase.findViewById(layouts[i]);
            // The drawable shadow records the resource id the background was loaded from.
            int background = shadowOf(layout.getBackground()).getCreatedFromResId();
            assertEquals(i == selected ? R.drawable.bg_button_rounded_orange : R.drawable.bg_button_rounded_gray, background);
        }
    }
}
