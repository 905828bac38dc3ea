/*
 * Opens a billing connection as soon as it is constructed. Once setup succeeds, it runs one
 * subscription query and one one-time-product query. Each query callback writes its boolean to
 * SubscriptionManager only on an OK response, then calls requestFinished. pendingRequests counts
 * the callbacks still outstanding: it starts at the two queries, grows by one for each
 * acknowledgement sent from hasPurchase, and the connection is ended when it reaches zero.
 */
package com.velretor.cleantimer.utils;

import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Consulta a la tienda las compras del usuario (las dos suscripciones y el pago único), reconoce
 * las que aún no se reconocieron y guarda el resultado en SubscriptionManager. Cierra la conexión
 * al terminar. Si la tienda no responde, el estado guardado queda como estaba.
 */
public class SubscriptionChecker {
    public static final String SKU_ONE_TIME_PURCHASE = "01cleantimer_onetimepayment";
    public static final String SKU_MONTHLY_SUBSCRIPTION = "02cleantimer_monthly_subscription";
    public static final String SKU_YEARLY_SUBSCRIPTION = "03cleantimer_yearly_subscription";

    private BillingClient billingClient;
    private SubscriptionManager subscriptionManager;
    // consultas y reconocimientos que aún no respondieron
    private int pendingRequests = 2;

    public SubscriptionChecker(Context context) {
        subscriptionManager = new SubscriptionManager(context);
        billingClient = BillingClient.newBuilder(context)
                .setListener((billingResult, purchases) -> { })
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    checkSubscriptionSUBS();
                    checkSubscriptionINAPP();
                } else {
                    // When setup fails, no query runs and requestFinished is never called, so the
                    // connection has to be closed here.
                    billingClient.endConnection();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void checkSubscriptionSUBS() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // An owned monthly or an owned yearly subscription counts. A non-OK response
                // leaves the stored value untouched but still counts down below.
                subscriptionManager.saveSubscriptionStatus(
                        hasPurchase(purchases, SKU_MONTHLY_SUBSCRIPTION, SKU_YEARLY_SUBSCRIPTION));
            }
            // Called on every outcome, so each query lowers the count exactly once.
            requestFinished();
        });
    }

    private void checkSubscriptionINAPP() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                subscriptionManager.savePurchasedStatus(hasPurchase(purchases, SKU_ONE_TIME_PURCHASE));
            }
            requestFinished();
        });
    }

    // Busca una compra completada de alguno de los productos y la reconoce si hace falta
    private boolean hasPurchase(List<Purchase> purchases, String... skus) {
        // Returns at the first match, so one call sends at most one acknowledgement. Purchases
        // whose state is not PURCHASED, such as pending ones, never count.
        for (Purchase purchase : purchases) {
            for (String sku : skus) {
                if (purchase.getSkus().contains(sku)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!purchase.isAcknowledged()) {
                        // The count goes up before the acknowledgement is sent, inside the query
                        // callback and before that callback's own requestFinished, so it cannot
                        // reach zero early. Trace: count 2 becomes 3, and then three callbacks
                        // bring it to 0.
                        pendingRequests++;
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                        // The acknowledgement result only counts down; whether it succeeded is not
                        // checked.
                        billingClient.acknowledgePurchase(params, result -> requestFinished());
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private void requestFinished() {
        pendingRequests--;
        if (pendingRequests == 0) {
            // Nothing in this class reconnects afterwards, so each new check needs a new instance.
            billingClient.endConnection();
        }
    }
}
