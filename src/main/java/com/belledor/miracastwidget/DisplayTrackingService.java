package com.belledor.miracastwidget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Display;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.belledor.miracastwidget.activity.LaunchDialogActivity;
import com.belledor.miracastwidget.utils.Utils;

/**
 * A {@link Service} which determines if extended display mode is enabled after
 * entering the mirror screen flow.
 */
public class DisplayTrackingService extends Service {
    private static final String CAST_SCREEN_ATTEMPT_EVENT = "ScreenCastAttempt";
    private static final String CAST_SCREEN_SUCCESS_EVENT = "ScreenCastSuccess";
    private static final String CAST_SCREEN_FAILURE_EVENT = "ScreenCastFailure";
    private static final String SKIP_UI_PARAM = "SkipUI";
    private static final String HELP_STATE_PARAM = "HelpState";
    private static final String SUCCESS_PARAM = "Success";
    CountDownTimer mTimer;
    TrackingDisplayListener mDisplayListener;
    boolean mAdditionalDisplayFound;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Each start cancels the pending timer before starting a new one. Only one 15-second window
     * runs, so at most one timeout failure is reported per window. Once an extra display has been
     * found, as when one is already attached at creation, a start stops the service instead.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mAdditionalDisplayFound) {
            stopSelf();
        } else {
            startCountdownTimer();
        }

        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs once per service instance. It catches a display that is already attached, and the
        // listener then catches displays added later.
        trackDisplays();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDisplayListener != null) {
            DisplayManager displayManager =
                    (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            // Unregistered here because the listener is an inner class that holds the service.
            displayManager.unregisterDisplayListener(mDisplayListener);
        }
    }

    private void sendCastAttemptEvent(boolean success) {
        Bundle params = new Bundle();
        // Skip UI is reported as true if either the stored preference or the remote config flag is
        // set.
        boolean skipUi = Utils.getSkipUIPref(this, false)
                         || FirebaseRemoteConfig.getInstance().getBoolean(LaunchDialogActivity.SKIP_UI_REMOTE_CONFIG_KEY);
        params.putBoolean(SKIP_UI_PARAM, skipUi);
        params.putBoolean(SUCCESS_PARAM, success);
        params.putInt(HELP_STATE_PARAM, Utils.getHelpViewStateAsInt(this));
        FirebaseAnalytics.getInstance(this).logEvent(CAST_SCREEN_ATTEMPT_EVENT,
                params);

    }

    private void startCountdownTimer() {
        // Reports a failed attempt if no additional display shows up within 15 seconds
        mTimer = new CountDownTimer(15000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                //Do nothing
            }

            @Override
            public void onFinish() {
                // No display arrived in time, so a failure is logged. stopSelf leads to onDestroy,
                // which unregisters the listener.
                sendCastAttemptEvent(false);
                stopSelf();
            }
        }.start();
    }

    private class TrackingDisplayListener implements DisplayManager.DisplayListener {
        @Override
        public void onDisplayAdded(int displayId) {
            // A new display has been added to the system: report it and stop tracking.
            DisplayManager displayManager =
                    (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
            // Counts every display rather than just the added one, so success needs more than one
            // display present.
            logIfAdditionalDisplayFound(displayManager);
            // Cancelling stops the timer from also reporting a failure after this success.
            mTimer.cancel();
            stopSelf();
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            // Do nothing
        }

        @Override
        public void onDisplayChanged(int displayId) {
            // Do nothing
        }
    }

    private void trackDisplays() {
        DisplayManager displayManager =
                (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        logIfAdditionalDisplayFound(displayManager);

        mDisplayListener = new TrackingDisplayListener();
        // A null handler means callbacks arrive on the calling thread's looper.
        displayManager.registerDisplayListener(mDisplayListener, null);
    }

    private void logIfAdditionalDisplayFound(DisplayManager displayManager) {
        Display[] displays = displayManager.getDisplays();
        // The built-in display is always listed, so more than one entry means an extra display is
        // attached.
        if (displays.length > 1) {
            mAdditionalDisplayFound = true;
            sendCastAttemptEvent(true);
        }
    }
}
