/*
 * Runs the app's main screen: a swipeable pager with two tabs, one for the floating stopwatch and
 * one for the floating timer, plus the housekeeping done on each launch. Each creation starts App
 * Center, builds the tabs and adds one to a launch counter in the default shared preferences; a
 * rating dialog appears when that counter reaches 2. It also asks Play Core for a flexible update
 * and an in-app review, and seeds first-run preference keys. The install listener registered in
 * onCreate is removed when the install reports INSTALLED or when the activity is destroyed,
 * whichever happens first.
 */
package com.velretor.cleantimer.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.distribute.Distribute;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;
import com.velretor.cleantimer.Fragments.ChronometerWidgetFragment;
import com.velretor.cleantimer.Fragments.TimerWidgetFragment;
import com.velretor.cleantimer.MyPagerAdapter;
import com.velretor.cleantimer.R;
import com.velretor.cleantimer.fancygifdialoglibrating.FancyGifDialogRating;
import com.velretor.cleantimer.utils.PreferenceUtils;
import com.velretor.cleantimer.utils.SubscriptionChecker;

public class FloatingWidgetsActivity extends AppCompatActivity {

    private AdView adView;
    ReviewManager manager;
    ReviewInfo reviewInfo;
    public SharedPreferences Preferences;

    FloatingActionButton floatingStopwatch;
    MyPagerAdapter pagerAdapter;
    ViewPager viewPager;

    Intent intent;
    private Integer last_tab = 0;

    private AppUpdateManager appUpdateManager;
    /**
     * Request code passed with the flexible update flow so its result can be told apart from other
     * activity results.
     */
    private static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 123;

    private static final int REQ_PERMISSION = 1233;

    SpringDotsIndicator dotsIndicator;

    public static final String SKU_ONE_TIME_PURCHASE  = "01cleantimer_onetimepayment";
    public static final String SKU_MONTHLY_SUBSCRIPTION   = "02cleantimer_monthly_subscription";
    public static final String SKU_YEARLY_SUBSCRIPTION   = "03cleantimer_yearly_subscription";


    private SubscriptionChecker subscriptionChecker;


    private TabLayout tabLayout;

    /**
     * Kept as a field so the same instance that was registered can later be unregistered.
     */
    private InstallStateUpdatedListener installStateUpdatedListener;

    AdRequest adRequest;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        // Runs on every creation of this activity, including recreation after a configuration
        // change such as rotation, and comes before any of the Analytics.trackEvent calls below.
        AppCenter.start(getApplication(), "<APP_CENTER_APP_SECRET>",
                Analytics.class, Crashes.class, Distribute.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floating_widgets);

        // Page order fixes tab positions: index 0 is the stopwatch fragment and index 1 is the
        // timer fragment. The string resources become the tab titles.
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), FragmentPagerItems.with(this)
                .add(getApplicationContext().getString(R.string.label_floating_stopwatch_timer), ChronometerWidgetFragment.class)
                .add(getApplicationContext().getString(R.string.label_floating_widget_timer), TimerWidgetFragment.class)
                .create());

        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        SmartTabLayout viewPagerTab = findViewById(R.id.viewpagertab);
        // Binding the tab strip to the pager keeps tab taps and swipes in sync.
        viewPagerTab.setViewPager(viewPager);



        Preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Seeds the launch counter on first run so the increment below starts from 0.
        if (!Preferences.contains("RatingOne")) {
            Preferences.edit().putInt("RatingOne", 0).apply();
        }

        if (!Preferences.contains("intro_shown")) {
            Preferences.edit().putInt("intro_shown", 0).apply();
        }


        // Counts creations of this activity, so recreation after rotation counts too. First
        // launch: missing key, seeded to 0, stored as 1.
        int rating_one = Preferences.getInt("RatingOne", 0);

        rating_one = rating_one + 1;
        Preferences.edit().putInt("RatingOne", rating_one).apply();

        // Equality rather than >= means the dialog shows only on the creation where the count
        // becomes exactly 2. The third stores 3, and later counts never match again.
        if (Preferences.getInt("RatingOne", 0) == 2) {

            Analytics.trackEvent("Show rating message");
            String message = getApplicationContext().getString(R.string.message_rating);
            String title = getApplicationContext().getString(R.string.dear_user);
            String description = getApplicationContext().getString(R.string.accept);
            String negativebtn = getApplicationContext().getString(R.string.cancel);

                // The positive button opens the store listing through unlockButton; the negative
                // button only logs through cancelButton. isCancellable(true) also allows
                // dismissing the dialog without either button.
                new FancyGifDialogRating.Builder(this)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeBtnText(getApplicationContext().getString(R.string.cancel))
                        .setTitleTextColor(R.color.white)
                        .setDescriptionTextColor(R.color.white)
                        .setPositiveBtnBackground(R.color.red_btn_bg_pressed_color)
                        .setPositiveBtnText(description)
                        .setNegativeBtnBackground(R.color.button_grey)
                        .setheadRelativeLayoutBackground(R.color.md_blue_900)
                        .setGifResource(R.drawable.back_circle)   //Pass your Gif here
                        .isCancellable(true)
                        .OnPositiveClicked(() -> unlockButton("ok"))
                        .OnNegativeClicked(() -> cancelButton("cancel"))
                        .build();


        }

        // The listener stops itself once the install reports INSTALLED, so no further state
        // callbacks reach this activity.
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        installStateUpdatedListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(@NonNull InstallState state) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {

                } else if (state.installStatus() == InstallStatus.INSTALLED) {
                    removeInstallStateUpdateListener();
                }
            }
        };

        // Registered before checkUpdate so install progress from a flow that checkUpdate starts is
        // observed.
        appUpdateManager.registerListener(installStateUpdatedListener);
        checkUpdate();
        // manager must be set before Review(), which uses it immediately.
        manager = ReviewManagerFactory.create(this);
        Review();


        // Keeps the display awake while this activity's window is visible, so the screen does not
        // time out on this page.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Lets compat widgets load vector drawables from resources on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);







        Preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The key's presence, not its value, decides. The event is logged once, and after that the
        // stored flag skips it until the app's data is cleared.
        if (!Preferences.contains("FirstInstallation")) {
            Analytics.trackEvent("First Installation Clean Timer");
            Preferences.edit().putBoolean("FirstInstallation", true).apply();
        }

    // last_tab is stored as the string "0" only when absent; an existing saved tab is left
    // untouched.
    if (!PreferenceUtils.preferenceExists(getApplicationContext(), "last_tab")) {
        PreferenceUtils.savePreference(getApplicationContext(), "last_tab", "0");
    }


    }

    /**
     * The market: URI targets an installed store app for this package. If no app handles it,
     * startActivity throws ActivityNotFoundException, which the catch below handles.
     */
    private void unlockButton(String data){
        Analytics.trackEvent("Click Button Accept Rating");
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + getPackageName()));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // No store app on the device: the same listing in a browser
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }

    }

    /**
     * Only logs the click. The launch counter is already past 2, so the dialog does not come back
     * on later launches.
     */
    private void cancelButton(String data){
        Analytics.trackEvent("Click Button Cancel Rating");


    }

    /**
     * Asynchronous query. The flexible flow starts only when an update is available and the
     * flexible type is allowed. There is no failure listener, so a failed query ends silently.
     */
    private void checkUpdate() {
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    //flexible update
                    startUpdateFlow(appUpdateInfo);
                } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {

                }
            }
        });
    }

    /**
     * Launches Play's update UI from this activity. A SendIntentException is printed and otherwise
     * swallowed, so that launch simply shows no update prompt.
     */
    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {

        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,
                    AppUpdateType.FLEXIBLE,this,
                    FLEXIBLE_APP_UPDATE_REQ_CODE
            );

        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check makes the call harmless if the manager was never created. It can run twice:
     * once on INSTALLED and again in onDestroy.
     */
    private void removeInstallStateUpdateListener() {
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }

    /**
     * Called on every creation. It first fetches a ReviewInfo asynchronously and launches the
     * review flow only if that request succeeds. Failures at either step are ignored, and the
     * completion listener takes no action.
     */
    public void Review() {

        // request the flow in the code
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(FloatingWidgetsActivity.this, reviewInfo);
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        }
                    });
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            //avoid particular action, continue with the flow
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the update manager stops delivering install states to this destroyed
        // activity's listener.
        removeInstallStateUpdateListener();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // A new SubscriptionChecker replaces the previous one each time the activity resumes,
        // including the first resume after onCreate.
        subscriptionChecker = new SubscriptionChecker(this);


    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The overflow item is consumed with no action; every other id goes to the default
        // handling.
        if (id == R.id.menu_overflow) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
