/*
 * Builds an about screen whose five tappable rows open the store rating page, a share chooser, a
 * version toast, the purchase screen or an email composer, and whose toolbar up arrow closes it.
 * onCreate binds the views, wires each row to one handler and starts the Mobile Ads SDK. Only when
 * that initialization completes does InitializeAds run; it reads the subscription status and
 * either hides the banner and purchase row or requests a banner ad. The Resources reference taken
 * in onCreate supplies the localized strings used by the share, version and email handlers.
 */
package com.velretor.cleantimer.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.microsoft.appcenter.analytics.Analytics;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.utils.SubscriptionManager;

public class AboutActivity extends AppCompatActivity {

    /**
     * Rows bound from activity_about in onCreate; btnBuyApp is also read later by InitializeAds so
     * it can be hidden for subscribers.
     */
    private LinearLayout btnRateApp;
    private LinearLayout btnShareApp;
    private LinearLayout btnAppVersion;
    private LinearLayout btnBuyApp;
    private LinearLayout btnSendEmail;

    /**
     * Cached once in onCreate, before any click can arrive, so each handler reads localized
     * strings from it.
     */
    private Resources resources;
    private Toolbar mToolbar;
    private SubscriptionManager subscriptionManager;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // Created before MobileAds.initialize so that the completion callback can query the
        // subscription status.
        subscriptionManager = new SubscriptionManager(this);

        resources = getResources();

        // Binding Control
        mToolbar = findViewById(R.id.toolbar);

        //Toolbar
        mToolbar.setTitle("");
        // getSupportActionBar is used only after the toolbar has been installed as the action bar
        // on this line.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        // Shows the up arrow, whose taps arrive in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Buttons
        btnRateApp = findViewById(R.id.btnRateApp);
        btnShareApp = findViewById(R.id.btnShareApp);
        btnAppVersion = findViewById(R.id.btnAppVersion);
        btnBuyApp = findViewById(R.id.btnBuyApp);
        btnSendEmail = findViewById(R.id.btnSendEmail);

        // Initialization is asynchronous, so the banner keeps its layout state until InitializeAds
        // runs in the completion callback.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                InitializeAds();
            }
        });

        btnRateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppRating();
            }
        });

        btnShareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        btnAppVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAppVersion();
            }
        });

        btnBuyApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tap as an analytics event before opening PurchaseActivity.
                Analytics.trackEvent("Click Purchase Activity");
                Intent intent = new Intent(getApplicationContext(), PurchaseActivity.class);
                startActivity(intent);
            }
        });

        btnSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
    }

    // --------------------- Events Toolbar -------------------------------
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem m) {
        // Only the up arrow is handled, by finishing this screen; every other item falls through
        // to the superclass.
        switch (m.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(m);
    }

    // --------------- Events of the buttons -------------------------
    private void openAppRating() {
        String appId = "com.velretor.cleantimer";
        // Tries the store app through a market URI first; if no activity can handle it,
        // ActivityNotFoundException opens the same details page as a web URL.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            // if GP not present on device, open web browser
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    private void shareApp() {
        // The store web link is appended right after the localized label, with no separator
        // inserted between them.
        String Text = resources.getString(R.string.labelShareInfoApp) + "https://play.google.com/store/apps/details?id=com.velretor.cleantimer";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.labelbtnShareApp));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, Text);
        // The chooser makes the user pick the target app each time, titled with the labelShareBy
        // string.
        startActivity(Intent.createChooser(sharingIntent, resources.getString(R.string.labelShareBy)));
    }

    private void showAppVersion() {
        // The version number is a literal in this string and is not read from the package info.
        String version = resources.getString(R.string.labelbtnAppVersion) + ": 10.9";
        Toast.makeText(AboutActivity.this, version, Toast.LENGTH_SHORT).show();
    }

    private void sendEmail() {
        String to = "contact@mailbox.example";
        // ACTION_SENDTO with mailto data limits the targets to apps that handle email; only the
        // subject is filled in.
        Intent email = new Intent(Intent.ACTION_SENDTO);
        email.setData(Uri.parse("mailto:" + to));
        email.putExtra(Intent.EXTRA_SUBJECT, resources.getString(R.string.labelQueryAboutApp));

        startActivity(Intent.createChooser(email, resources.getString(R.string.labelbtnSendMail)));
    }

    public void InitializeAds()
    {
        // Subscribers get neither the banner nor the purchase row, and each view is null-checked
        // before it is hidden.
        if(subscriptionManager.getSubscriptionStatus()) {
            adView = findViewById(R.id.adView);
            if(adView != null) {
                adView.setVisibility(View.GONE);
            }
            if( btnBuyApp != null)
            {
                btnBuyApp.setVisibility(View.GONE);
            }
        }
        else
        {

            // Referencia al AdView: Banner de Inicio
            adView = findViewById(R.id.adView);

            // Iniciar la carga de anuncios
            AdRequest adRequest = new AdRequest.Builder().build();
            // Non-subscribers get a banner loaded with a default request; the listener is attached
            // after loadAd, and its failure callback takes no action.
            adView.loadAd(adRequest);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                }
            });
        }
    }
}
