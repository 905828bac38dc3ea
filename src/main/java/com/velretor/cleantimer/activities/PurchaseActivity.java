/*
 * Shows a purchase screen that offers a monthly plan, a yearly plan and a one-time purchase,
 * fetches their prices from the billing service and starts the billing flow for whichever plan is
 * selected. onCreate wires the views, connects a BillingClient and, once setup succeeds, runs two
 * asynchronous product queries whose results fill the shared _skuDetailsList and the price labels.
 * The buy button looks up the selected product in that list, so a purchase can start only after
 * the matching query has returned. Completed purchases come back through onPurchasesUpdated, which
 * consumes and acknowledges them, while the two check methods read owned purchases and save a
 * status through SubscriptionManager.
 */
package com.velretor.cleantimer.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.microsoft.appcenter.analytics.Analytics;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.utils.SubscriptionChecker;
import com.velretor.cleantimer.utils.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the BillingClient's PurchasesUpdatedListener in onCreate, so results of every
 * billing flow launched here arrive in onPurchasesUpdated.
 */
public class PurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener  {

    /**
     * Product ids sent to the billing service and compared against SkuDetails.getSku() and
     * Purchase.getSkus(); they must match the ids configured for the app exactly, or the queries
     * return no details and the buy button does nothing.
     */
    public static final String SKU_ONE_TIME_PURCHASE = "01cleantimer_onetimepayment";
    public static final String SKU_MONTHLY_SUBSCRIPTION = "02cleantimer_monthly_subscription";
    public static final String SKU_YEARLY_SUBSCRIPTION = "03cleantimer_yearly_subscription";

    private BillingClient billingClient;
    /**
     * Filled by both product-query callbacks and read by purchaseProduct; entries are only
     * appended, so each successful query adds its results once per onCreate.
     */
    private List<SkuDetails> _skuDetailsList = new ArrayList<>();

    private TextView _txt_onetimepayment;
    private TextView _txt_monthly;
    private TextView _txt_yearly;

    private SubscriptionChecker subscriptionChecker;
    private CardView _btn_Close;

    private SubscriptionManager subscriptionManager;

    /**
     * Loaded once in onCreate and swapped onto the three plan layouts by the radio handlers to
     * mark which plan is selected.
     */
    private Drawable selectedLayoutBackground;
    private Drawable defaultLayoutBackground;
    private RadioButton radioOnetimepayment;
    private RadioButton radioMonthly;
    private RadioButton radioYearly;

    LinearLayout layoutOneTimePayment;
    LinearLayout layoutMonthly;
    LinearLayout layoutYearly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase);

        _txt_onetimepayment = findViewById(R.id.txt_onetimepayment);
        _txt_monthly = findViewById(R.id.txt_monthly);
        _txt_yearly = findViewById(R.id.txt_yearly);

        _btn_Close = findViewById(R.id.btn_close);
        _btn_Close.setOnClickListener(v -> {
            onBackPressed();
        });

        // Initialize the SubscriptionManager
        subscriptionManager = new SubscriptionManager(this);

        // Get the drawable objects for backgrounds
        defaultLayoutBackground = ContextCompat.getDrawable(this, R.drawable.bg_button_rounded_gray);
        selectedLayoutBackground = ContextCompat.getDrawable(this, R.drawable.bg_button_rounded_orange);

        layoutOneTimePayment = findViewById(R.id.layout_onetimepayment);
        layoutMonthly = findViewById(R.id.layout_monthly);
        layoutYearly = findViewById(R.id.layout_yearly);

        // Set initial layout to have the selected background
        layoutMonthly.setBackground(selectedLayoutBackground);

        // Runs after the layouts and drawables are assigned because the radio handlers set
        // backgrounds on those fields, and before the layout click listeners below, which call
        // performClick on the radio fields this assigns.
        setRadioButtons();

        // Tapping anywhere on a plan's layout forwards to its radio's click handler, so the check
        // state and background change the same way as a direct tap on the radio.
        layoutMonthly.setOnClickListener(v -> {
            radioMonthly.performClick();
        });

        layoutYearly.setOnClickListener(v -> {
            radioYearly.performClick();
        });

        layoutOneTimePayment.setOnClickListener(v -> {
            radioOnetimepayment.performClick();
        });

        // Initialize the BillingClient
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // Connection setup is asynchronous; until onBillingSetupFinished reports OK no product
        // queries run, the price labels keep their layout text and purchaseProduct finds no
        // details to launch.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Both queries are started together and complete independently, each appending to
                // _skuDetailsList, so their results can arrive in either order.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // cargar SUBS
                    showProductsSUBS();

                    // Cargar INAPP
                    showProductsINAPP();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

        // Shared by every acknowledgePurchase call in this class; it is assigned here, before the
        // buy button listener is set, so a purchase started from that button reaches
        // onPurchasesUpdated with this field already set.
        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
            }
        };

        TextView btnGetPremium = this.findViewById(R.id.btnGetPremium);
        // A generic click event is tracked first, then the checked plan decides which product is
        // launched and which plan-specific event follows; if no radio is checked, only the generic
        // event is sent.
        btnGetPremium.setOnClickListener(view -> {
            Analytics.trackEvent("Click Buy Now Button");
            if (radioMonthly.isChecked()){
                purchaseProduct(SKU_MONTHLY_SUBSCRIPTION);
                Analytics.trackEvent("Click Subscription Monthly");
            }
            else if (radioYearly.isChecked()){
                purchaseProduct(SKU_YEARLY_SUBSCRIPTION);
                Analytics.trackEvent("Click Subscription Yearly");
            }
            else if (radioOnetimepayment.isChecked()) {
                purchaseProduct(SKU_ONE_TIME_PURCHASE);
                Analytics.trackEvent("Click One Time Payment");
            }
        });
    }

    /**
     * Finds the details by a linear search of _skuDetailsList and launches the billing flow with
     * them. For example, choosing yearly looks for an entry whose getSku equals
     * SKU_YEARLY_SUBSCRIPTION; if the SUBS query has not yet returned or failed, skuDetails stays
     * null and the call returns without any message.
     */
    private void purchaseProduct(String productId) {
        // Find the SkuDetails for the desired product
        SkuDetails skuDetails = null;
        // The first matching entry wins, so if a successful query ran twice and left duplicates,
        // the earlier details are used.
        for (SkuDetails details : _skuDetailsList) {
            if (details.getSku().equals(productId)) {
                skuDetails = details;
                break;
            }
        }

        // Check if the product details are available
        if (skuDetails != null) {
            // Create the billing flow parameters
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();

            // Launch the billing flow
            billingClient.launchBillingFlow(this, flowParams);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // A new checker is built on every resume and replaces the one held in the field.
        subscriptionChecker = new SubscriptionChecker(this);
    }

    /**
     * Asks for all three ids but restricted to the subscription type, and updates only the monthly
     * and yearly price labels from the results.
     */
    private void showProductsSUBS(){
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_MONTHLY_SUBSCRIPTION);
        skuList.add(SKU_YEARLY_SUBSCRIPTION);
        skuList.add(SKU_ONE_TIME_PURCHASE);

        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the SkuDetailsList
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            // Results are kept so purchaseProduct can later build billing flow
                            // params from the same SkuDetails objects.
                            _skuDetailsList.addAll(skuDetailsList);

                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                String title = skuDetails.getTitle();
                                String description = skuDetails.getDescription();

                                Log.d("Product Details", "SKU: " + sku + ", Price: " + price +
                                        ", Title: " + title + ", Description: " + description);

                                // The price string comes formatted from getPrice(), so the label
                                // shows it as given, with no local formatting.
                                if (sku.equals(SKU_MONTHLY_SUBSCRIPTION))
                                {
                                    _txt_monthly.setText(price);
                                }
                                if (sku.equals(SKU_YEARLY_SUBSCRIPTION))
                                {
                                    _txt_yearly.setText(price);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Mirrors showProductsSUBS for the in-app type; only the one-time price label is set from
     * these results.
     */
    private void showProductsINAPP(){
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_MONTHLY_SUBSCRIPTION);
        skuList.add(SKU_YEARLY_SUBSCRIPTION);
        skuList.add(SKU_ONE_TIME_PURCHASE);

        SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the SkuDetailsList
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            // Adds to the same list as the subscription query, so purchaseProduct
                            // searches across both product types with one loop.
                            _skuDetailsList.addAll(skuDetailsList);

                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                String title = skuDetails.getTitle();
                                String description = skuDetails.getDescription();

                                Log.d("Product Details", "SKU: " + sku + ", Price: " + price +
                                        ", Title: " + title + ", Description: " + description);

                                if (sku.equals(SKU_ONE_TIME_PURCHASE))
                                {
                                    _txt_onetimepayment.setText(price);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Looks up the three radios, checks monthly by default and gives each one a click handler that
     * sets all three check states and all three backgrounds itself, so the selected radio and the
     * highlighted layout always change together; adding another plan means updating every handler.
     */
    public void setRadioButtons() {
        radioMonthly = findViewById(R.id.radio_monthly);
        radioYearly = findViewById(R.id.radio_yearly);
        radioOnetimepayment = findViewById(R.id.radio_onetimepayment);

        // Set initial selection
        radioMonthly.setChecked(true);

        radioMonthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioMonthly.setChecked(true);
                radioYearly.setChecked(false);
                radioOnetimepayment.setChecked(false);
                layoutMonthly.setBackground(selectedLayoutBackground);
                layoutYearly.setBackground(defaultLayoutBackground);
                layoutOneTimePayment.setBackground(defaultLayoutBackground);
            }
        });

        radioYearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioMonthly.setChecked(false);
                radioYearly.setChecked(true);
                radioOnetimepayment.setChecked(false);
                layoutYearly.setBackground(selectedLayoutBackground);
                layoutMonthly.setBackground(defaultLayoutBackground);
                layoutOneTimePayment.setBackground(defaultLayoutBackground);
            }
        });

        radioOnetimepayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioMonthly.setChecked(false);
                radioYearly.setChecked(false);
                radioOnetimepayment.setChecked(true);
                layoutOneTimePayment.setBackground(selectedLayoutBackground);
                layoutMonthly.setBackground(defaultLayoutBackground);
                layoutYearly.setBackground(defaultLayoutBackground);
            }
        });
    }

    /**
     * Queries owned subscriptions and saves true if a PURCHASED monthly or yearly subscription is
     * found, false otherwise. With purchases [monthly PENDING, yearly PURCHASED], the pending one
     * is skipped, the yearly one sets the flag and is acknowledged if needed, and true is saved;
     * an empty list saves false.
     */
    private void checkSubscriptionSUBS()
    {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                // On a non-OK result nothing is saved, so the previously stored subscription
                // status stays as it was.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Check if the user has an active subscription
                    boolean hasActiveSubscription = false;
                    for (Purchase purchase : purchases) {
                        if (purchase.getSkus().contains(SKU_MONTHLY_SUBSCRIPTION) ||
                                purchase.getSkus().contains(SKU_YEARLY_SUBSCRIPTION)) {
                            // Check if the subscription is in an active state
                            int purchaseState = purchase.getPurchaseState();
                            if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                                hasActiveSubscription = true;

                                subscriptionManager.saveSubscriptionStatus(true);

                                // Acknowledge the new purchase
                                if (!purchase.isAcknowledged()) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();

                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                            acknowledgePurchaseResponseListener);
                                }
                                // Stops at the first active match, so only that purchase is
                                // checked for acknowledgement in this pass.
                                break;
                            }
                        }
                    }

                    // Writes the final result even after the loop already saved true, so the
                    // stored value ends up matching hasActiveSubscription.
                    if (hasActiveSubscription) {
                        // User has an active subscription
                        // Allow access to premium features
                        subscriptionManager.saveSubscriptionStatus(true);
                    } else {
                        // User does not have an active subscription
                        // Restrict access to premium features
                        subscriptionManager.saveSubscriptionStatus(false);
                    }
                }
            }
        });
    }

    /**
     * Same pattern as checkSubscriptionSUBS for the one-time product, recording the result with
     * savePurchasedStatus instead of saveSubscriptionStatus.
     */
    private void checkSubscriptionINAPP()
    {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Check if the user owns the one-time purchase
                    boolean hasPurchase = false;
                    for (Purchase purchase : purchases) {
                        if (purchase.getSkus().contains(SKU_ONE_TIME_PURCHASE)) {
                            // Check if the purchase is completed
                            int purchaseState = purchase.getPurchaseState();
                            if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                                hasPurchase = true;

                                subscriptionManager.savePurchasedStatus(true);

                                // Acknowledge the new purchase
                                if (!purchase.isAcknowledged()) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();

                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                            acknowledgePurchaseResponseListener);
                                }
                                // As in the subscription check, only the first PURCHASED match is
                                // acknowledged before the loop ends.
                                break;
                            }
                        }
                    }

                    // Reached only on an OK response; an empty purchase list therefore saves
                    // false, while a failed query leaves the stored status unchanged.
                    if (hasPurchase) {
                        // User owns the one-time purchase
                        // Allow access to premium features
                        subscriptionManager.savePurchasedStatus(true);
                    } else {
                        // User does not own the one-time purchase
                        // Restrict access to premium features
                        subscriptionManager.savePurchasedStatus(false);
                    }
                }
            }
        });
    }

    /**
     * Assigned in onCreate; all acknowledge calls in this class pass this same instance.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;


    /**
     * Called by the billing client after a billing flow launched from this activity finishes or
     * whenever purchases change.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Non-OK results, such as a cancelled flow, and a null list fall through with no feedback
        // to the user.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            // Purchase was successful
            for (Purchase purchase : purchases) {
                // Only PURCHASED entries are handled; pending purchases, allowed by
                // enablePendingPurchases, are skipped here.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Handle successful purchase
                    Toast.makeText(this, "Compra exitosa", Toast.LENGTH_SHORT).show();

                    // Consume the purchase
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                            billingResult.getResponseCode();
                        }
                    };

                    // Consumption and the acknowledgement below are both asynchronous and are
                    // issued one after the other without waiting for each other's result.
                    billingClient.consumeAsync(consumeParams, consumeListener);

                    // Acknowledge the purchase if not yet acknowledged
                    if (!purchase.isAcknowledged()) {
                        // Built only when the purchase reports itself as unacknowledged, using the
                        // same purchase token that was just sent for consumption.
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                        billingClient.acknowledgePurchase(params, acknowledgePurchaseResponseListener);
                    }
                }
            }
        }
    }

    /**
     * Sends the purchase token for consumption; the call returns at once and the listener receives
     * the result code asynchronously without acting on it.
     */
    void handlePurchase(Purchase purchase) {
        // Consume the purchase
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                billingResult.getResponseCode();
            }
        };

        billingClient.consumeAsync(consumeParams, consumeListener);
    }

}
