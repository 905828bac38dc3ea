/*
 * Shows the stopwatch held by a bound StopwatchService as six animated digit switchers and a
 * milliseconds text. onCreate binds to the service, and mConnection stores it once connected. If
 * that service's stopwatch is already running, or when play is pressed, a Handler loop starts;
 * about every 15 ms it takes the stopwatch from the service and pushes hours, minutes, seconds and
 * milliseconds to the views on the UI thread. The buttons call the service only while mBound is
 * true and swap which of play and pause is visible. updateStopwatchText reads the view fields that
 * InitializeTextSwitchers fills from onViewCreated.
 */
package com.velretor.cleantimer.Fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velretor.cleantimer.R;
import com.velretor.cleantimer.Stopwatch;
import com.velretor.cleantimer.services.StopwatchService;

import java.lang.ref.WeakReference;

public class ChronometerTestFragment extends Fragment {
    private static final String TAG = "ChronometerTestFragment";
    /**
     * Replaced on every tick by whatever the service returns from getStopwatch().
     */
    public Stopwatch stopwatch;
    /**
     * Each pair splits one field into digits: the "1" switcher shows the tens and the "2" switcher
     * the units, so minutes 47 shows 4 and 7.
     */
    private TextSwitcher textSwitcherHours1,textSwitcherHours2,textSwitcherMinutes1,textSwitcherMinutes2,textSwitcherSeconds1,textSwitcherSeconds2;
    private TextView textViewMilliseconds;
    /**
     * Set in onServiceConnected and only dereferenced behind an mBound check.
     */
    private StopwatchService mStopwatchService;
    private static final int MSG_UPDATE_TIME = 0;
    /**
     * Built with the fragment itself, and reaches it only through the handler's WeakReference.
     */
    private final Handler mUpdateStopwatchHandler = new UIUpdateStopwatchHandler(this);
    /**
     * True from onServiceConnected until onServiceDisconnected or onDestroy; every service call
     * and UI read is guarded by it.
     */
    private boolean mBound = false;

    /**
     * Posts the first MSG_UPDATE_TIME; the handler then reposts it itself, so each call starts one
     * chain of ticks.
     */
    private void updateUIStartRunStopwatch() {
        mUpdateStopwatchHandler.sendEmptyMessage(MSG_UPDATE_TIME);
    }

    /**
     * Static and holding only a WeakReference, so queued messages keep no strong reference to the
     * fragment and do not stop it from being collected.
     */
    static class UIUpdateStopwatchHandler extends Handler {
        /**
         * Delay between ticks; 1000 / 15 gives roughly 66 refreshes per second.
         */
        private static final int UPDATE_RATE_MS = 15;
        private final WeakReference<ChronometerTestFragment> fragment;

        UIUpdateStopwatchHandler(ChronometerTestFragment fragment) {
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message m) {
            // Only MSG_UPDATE_TIME is handled; any other code falls through and is dropped.
            switch (m.what) {
                case MSG_UPDATE_TIME:

                    if (Log.isLoggable(TAG, Log.VERBOSE)) {
                        Log.v(TAG, "updating stopwatch");
                    }
                    // Null once the fragment has been collected; the loop then ends because
                    // nothing is reposted.
                    ChronometerTestFragment target = fragment.get();
                    if (target == null) {
                        // Fragment is gone, stop the update loop
                        break;
                    }
                    target.updateUIStopwatch();

                    // This repost is what keeps the loop alive; the null check above is the only
                    // exit in this handler.
                    sendEmptyMessageDelayed(MSG_UPDATE_TIME, UPDATE_RATE_MS);
                    break;
            }
        }

    }

    /**
     * Called on each tick; before the service connects it does nothing, so early ticks simply skip
     * drawing.
     */
    public void updateUIStopwatch()
    {
        if (mBound) {

            stopwatch = mStopwatchService.getStopwatch();
            updateStopwatchText(stopwatch.getElapsedSeconds(), stopwatch.getElapsedMinutes(), stopwatch.getElapsedHours(), stopwatch.getElapsedMilliseconds());
        }
    }

    /**
     * Tens come from value / 10 and units from value % 10, e.g. hours 13 gives 1 and 3. A value of
     * 100 or more gives a two-digit tens part, e.g. 123 gives "12" and "3".
     */
    public void updateStopwatchText(final int seconds, final int minutes, final int hours ,final  int milseconds){
        // After the fragment is detached there is no activity to post to, so the update is
        // dropped.
        if(getActivity() == null) {
            return;
        }

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so callers on any thread update the views on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                TextView currenttxt = (TextView) textSwitcherHours1.getCurrentView();
                String formatedString = "" + (hours/10);
                // setText switches views and plays the in/out animations, while setCurrentText
                // rewrites the shown view without animating. Only digits that changed therefore
                // animate: going from 29 to 30 seconds animates both seconds digits, but 30 to 31
                // animates only the units.
                if (!currenttxt.getText().toString().equals(formatedString)) {
                    textSwitcherHours1.setText(""+(hours/10));
                }
                else
                {
                    textSwitcherHours1.setCurrentText(""+(hours/10));
                }

                currenttxt = (TextView) textSwitcherHours2.getCurrentView();
                formatedString = "" + (hours%10);
                if (!currenttxt.getText().toString().equals(formatedString)) {
                    textSwitcherHours2.setText(""+(hours%10));
                }
                else
                {
                    textSwitcherHours2.setCurrentText(""+(hours%10));
                }

                currenttxt = (TextView) textSwitcherMinutes1.getCurrentView();
                formatedString = "" + (minutes/10);
                if (!currenttxt.getText().toString().equals(formatedString)) {
                    textSwitcherMinutes1.setText(""+(minutes/10));
                }
                else
                {
                    textSwitcherMinutes1.setCurrentText(""+(minutes/10));
                }

                currenttxt = (TextView) textSwitcherMinutes2.getCurrentView();
                formatedString = "" + (minutes%10);
                if (!currenttxt.getText().toString().equals(formatedString)) {
                    textSwitcherMinutes2.setText(""+(minutes%10));
                }
                else
                {
                    textSwitcherMinutes2.setCurrentText(""+(minutes%10));
                }

                currenttxt = (TextView) textSwitcherSeconds1.getCurrentView();
                formatedString = "" + (seconds/10);
                if (!currenttxt.getText().toString().equals(formatedString)) {
                    textSwitcherSeconds1.setText(""+(seconds/10));
                }
                else
                {
                    textSwitcherSeconds1.setCurrentText(""+(seconds/10));
                }

                currenttxt = (TextView) textSwitcherSeconds2.getCurrentView();
                formatedString = "" + (seconds%10);
                if (!currenttxt.getText().toString().equals(formatedString)) {
                    textSwitcherSeconds2.setText(""+(seconds%10));
                }
                else
                {
                    textSwitcherSeconds2.setCurrentText(""+(seconds%10));
                }

                // Printed as a raw int without padding, so 7 ms shows "7".
                textViewMilliseconds.setText(""+ (milseconds));

                SystemClock.elapsedRealtime();
            }
        });

    }

    /**
     * Uses getView(), so it only works once onCreateView has returned a view; onViewCreated is
     * where it is called.
     */
    public void InitializeTextSwitchers()
    {
        textSwitcherHours1 = getView().findViewById(R.id.hours1);
        textSwitcherHours2 = getView().findViewById(R.id.hours2);
        textSwitcherMinutes1 = getView().findViewById(R.id.minutes1);
        textSwitcherMinutes2 = getView().findViewById(R.id.minutes2);
        textSwitcherSeconds1 = getView().findViewById(R.id.seconds1);
        textSwitcherSeconds2 = getView().findViewById(R.id.seconds2);
        textViewMilliseconds = getView().findViewById(R.id.txtStopwatch);

        // Each switcher gets its own freshly loaded push-up in and out animations from the
        // application context.
        textSwitcherSeconds1.setInAnimation(AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.push_up_in));
        textSwitcherSeconds1.setOutAnimation(AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.push_up_out));

        textSwitcherSeconds1.getInAnimation().setAnimationListener(
                new Animation.AnimationListener()
                {
                    public void onAnimationEnd(Animation animation) {}
                    public void onAnimationRepeat(Animation animation) {}
                    public void onAnimationStart(Animation animation) {}
                });


        textSwitcherSeconds1.getOutAnimation().setAnimationListener(
                new Animation.AnimationListener()
                {
                    public void onAnimationEnd(Animation animation) {}
                    public void onAnimationRepeat(Animation animation) {}
                    public void onAnimationStart(Animation animation) {}
                });

        textSwitcherSeconds2.setInAnimation(AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.push_up_in));
        textSwitcherSeconds2.setOutAnimation(AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.push_up_out));

        textSwitcherSeconds2.getInAnimation().setAnimationListener(
                new Animation.AnimationListener()
                {
                    public void onAnimationEnd(Animation animation) {}
                    public void onAnimationRepeat(Animation animation) {}
                    public void onAnimationStart(Animation animation) {}
                });


        textSwitcherSeconds2.getOutAnimation().setAnimationListener(
                new Animation.AnimationListener()
                {
                    public void onAnimationEnd(Animation animation) {}
                    public void onAnimationRepeat(Animation animation) {}
                    public void onAnimationStart(Animation animation) {}
                });

        // Minutes and hours get the same push-up animations as the seconds, without listeners.
        textSwitcherMinutes1.setInAnimation(AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.push_up_in));
        textSwitcherMinutes1.setOutAnimation(AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.push_up_out));

        textSwitcherMinutes2.setInAnimation(AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.push_up_in));
        textSwitcherMinutes2.setOutAnimation(AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.push_up_out));

        textSwitcherHours1.setInAnimation(AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.push_up_in));
        textSwitcherHours1.setOutAnimation(AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.push_up_out));

        textSwitcherHours2.setInAnimation(AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.push_up_in));
        textSwitcherHours2.setOutAnimation(AnimationUtils.loadAnimation(
                getActivity().getApplicationContext(), R.anim.push_up_out));
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, so any setup
     * must not depend on constructor parameters.
     */
    public ChronometerTestFragment() {
        // Required empty public constructor
    }

    /**
     * Returns a fragment whose arguments are an empty Bundle.
     */
    public static ChronometerTestFragment newInstance(String param1, String param2) {
        ChronometerTestFragment fragment = new ChronometerTestFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // BIND_AUTO_CREATE creates the service if needed; this binding lasts until unbindService
        // in onDestroy.
        Intent intent = new Intent(getActivity(),StopwatchService.class);
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the binding made in onCreate
        getActivity().unbindService(mConnection);
        // Cleared so any tick or click still arriving after destruction skips the service.
        mBound = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chronometer_test, container, false);
        // Declared final so the click listeners below can capture them and swap their visibility.
        final ImageButton btnPlay = view.findViewById(R.id.btn_Play);
        final ImageButton btnPause = view.findViewById(R.id.btn_Pause);
        ImageButton btnStop = view.findViewById(R.id.btn_Stop);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBound) {
                    // The service is started before the loop begins so the first tick already
                    // reads a running stopwatch.
                    mStopwatchService.startStopwatch();
                    updateUIStartRunStopwatch();
                    btnPlay.setVisibility(View.GONE);
                    btnPause.setVisibility(View.VISIBLE);
                }
            }
        });
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBound) {
                    // Pausing does not stop the update loop; ticks keep redrawing whatever the
                    // service's stopwatch reports.
                    mStopwatchService.pauseStopwatch();
                    btnPause.setVisibility(View.GONE);
                    btnPlay.setVisibility(View.VISIBLE);
                }
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBound) {
                    // Only the buttons are reset here; the digits change only through later ticks
                    // reading the service's stopwatch.
                    mStopwatchService.stopStopwatch();
                    btnPause.setVisibility(View.GONE);
                    btnPlay.setVisibility(View.VISIBLE);
                }
            }
        });
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so getView() inside InitializeTextSwitchers returns the
        // inflated layout.
        InitializeTextSwitchers();


    }

    /**
     * Android calls these callbacks on the main thread, the same thread that runs the buttons and
     * the default handler.
     */
    ServiceConnection mConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Because we have bound to an explicit
            // service that is running in our own process, we can
            // cast its IBinder to a concrete class and directly access it.
            StopwatchService.RunServiceBinder binder = (StopwatchService.RunServiceBinder) service;
            // The service is stored before mBound turns true, so code that checks the flag never
            // sees a null service.
            mStopwatchService = binder.getService();
            mBound = true;
            mStopwatchService.background();
            // Resumes the display when the fragment binds to a stopwatch that is already running,
            // e.g. after recreation; otherwise the loop waits for play.
            if(mStopwatchService.isStopwatchRunning())
            {
                updateUIStartRunStopwatch();
            }
        }

        // Called when the connection with the service disconnect unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            // The service reference is kept, but every guarded path ignores it while this is
            // false.
            mBound = false;
        }
    };

}
