package com.velretor.cleantimer.activities;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.utils.SubscriptionManager;

public class SplashScreenActivity extends AppCompatActivity {



    private FrameLayout adContainerView;
    // Duración del Splash Screen en milisegundos
    private int SPLASH_DISPLAY_LENGTH = 500;

    private SubscriptionManager subscriptionManager;
    private AdView adView;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private boolean initialLayoutComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Genera una posición aleatoria para el array

        int[] tiemposSplashScreen = {3000, 5000};
        int posicionAleatoria = (int) (Math.random() * tiemposSplashScreen.length);
        int tiempoSplashScreenAleatorio = tiemposSplashScreen[posicionAleatoria];

        subscriptionManager = new SubscriptionManager(this);
        SPLASH_DISPLAY_LENGTH = 500;

        MobileAds.initialize(SplashScreenActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {



            }
        });


        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish(); // Cierra la actividad inmediatamente si no es la actividad principal
            return;
        }
        // Utiliza el Handler para retrasar el inicio de la actividad principal
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Inicia FloatingWidgetsActivity con el MenuFragment
                Intent mainIntent = new Intent(SplashScreenActivity.this, FloatingWidgetsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("NameFragment","MenuFragment");
                bundle.putString("ShowToolbar","1");
                bundle.putString("ToolbarTitle","Menu");
                mainIntent.putExtras(bundle);
                startActivity(mainIntent);
                finish();  // Finaliza esta actividad para que el usuario no pueda regresar a esta pantalla.
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    private void loadBanner() {
        adView.setAdUnitId(AD_UNIT_ID);
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Rect bounds = getWindowManager().getCurrentWindowMetrics().getBounds();
        float widthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (widthPixels == 0) {
            widthPixels = bounds.width();
        }

        float density = getResources().getDisplayMetrics().density;
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }





}
