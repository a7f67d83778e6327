/*
 * Shows a launch dialog that either opens the cast screen at once or, once remote config has
 * settled, shows an entry layout with a checkbox for skipping the dialog in future. A stored skip
 * preference ends onCreate immediately through startCast. Otherwise a remote config fetch, its
 * activation, a fetch failure or a 3-second timeout can each call initAfterFetch, and the
 * mInitialized flag lets only the first of these swap the layout. Alongside this, a cast state
 * listener records whether a cast device was seen, and onPause logs that answer.
 */
package com.belledor.miracastwidget.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.belledor.miracastwidget.R;
import com.belledor.miracastwidget.utils.Utils;

import java.lang.ref.WeakReference;

public class LaunchDialogActivity extends Activity {

    private static final String TAG = "LaunchDialogActivity";
    /**
     * Marks the delayed fallback message; it is removed on fetch completion, on fetch failure and
     * in onDestroy.
     */
    private static final int TIMEOUT_MSG_WHAT = 500;

    /**
     * 172800 seconds is 48 hours, passed to fetch so that recently fetched values can be reused
     * instead of going to the network.
     */
    private static final long FIREBASE_CACHE_TIMEOUT_SEC = 172800;

    private static final String LOG_EXIT_DIALOG = "exit_dialog";
    private static final String PARAM_HAS_CHROMECAST = "has_chromecast";
    private static final String HAS_CHROMECAST_YES = "yes";
    private static final String HAS_CHROMECAST_NO = "no";
    private static final String HAS_CHROMECAST_UNKNOWN = "unknown";

    private static final String LOG_SKIP_UI_PREF_CHANGE_EVENT = "SkipUIPrefChanged";

    private static final String HELP_STATE_PARAM = "HelpState";

    // Remote config key name for skip_ui bool param.
    public static final String SKIP_UI_REMOTE_CONFIG_KEY = "skip_ui";

    //  `SkipUIValue` parameter of SkipUIPrefChanged event.
    private static final String LOG_EVENT_SKIP_UI_PREF_PARAM = "SkipUIValue";

    /**
     * Stays "unknown" until a cast state is recorded; whatever it holds at pause time is logged.
     */
    private String mHasChromecastValue = HAS_CHROMECAST_UNKNOWN;
    private Handler mTimeoutHandler = new TimeoutHandler(this);
    /**
     * Set by the first initAfterFetch call, so later calls from the other paths return early.
     */
    private boolean mInitialized;
    private CastContext mCastContext;
    private final CastStateListener mCastStateListener = new CastStateListener() {
        @Override
        public void onCastStateChanged(int castState) {
            recordChromecastValue(castState);
        }
    };

    private boolean mSkipUI = false;

    /**
     * NO_DEVICES_AVAILABLE maps to "no", and the three states that imply a device was found map to
     * "yes"; any other state leaves the previous answer in place.
     */
    private void recordChromecastValue(int castState) {
        switch (castState) {
            case CastState.NO_DEVICES_AVAILABLE:
                mHasChromecastValue = HAS_CHROMECAST_NO;
                break;
            case CastState.NOT_CONNECTED:
            case CastState.CONNECTING:
            case CastState.CONNECTED:
                mHasChromecastValue = HAS_CHROMECAST_YES;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.launch_dialog_activity);

        // Only the stored preference is consulted here, with false as the value passed in; remote
        // config is not read on this path.
        mSkipUI = Utils.getSkipUIPref(this, mSkipUI);
        // Skipping finishes before the config fetch, the timeout and the cast listener are set up,
        // so mCastContext stays null and onPause logs "unknown".
        if (mSkipUI) {
            startCast();
            return;
        }

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // The XML defaults give getBoolean a value even if the fetch fails or the timeout fires
        // first.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        remoteConfig
        .fetch(FIREBASE_CACHE_TIMEOUT_SEC)
        .addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // initAfterFetch waits for the activation so the skip_ui read there sees the
                // fetched value.
                remoteConfig.activate().addOnCompleteListener(LaunchDialogActivity.this,
                        new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> activateTask) {
                        initAfterFetch();
                    }
                });
                // The fetch is done, so the 3-second fallback is cancelled; the activation
                // callback above now drives initAfterFetch.
                mTimeoutHandler.removeMessages(TIMEOUT_MSG_WHAT);
            }
        })
        .addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "Unable to fetch firebase remote config values.");
                // A failed fetch still proceeds, using defaults or previously activated values.
                initAfterFetch();
                mTimeoutHandler.removeMessages(TIMEOUT_MSG_WHAT);
            }
        });
        Message msg = Message.obtain(mTimeoutHandler, TIMEOUT_MSG_WHAT);
        // If neither fetch callback arrives within 3000 ms, TimeoutHandler calls initAfterFetch,
        // so the progress layout is not left showing.
        mTimeoutHandler.sendMessageDelayed(msg, 3000);


        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        // The cast context is only touched when Play services are available; an exception leaves
        // mCastContext null.
        if (availability.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            try {
                mCastContext = CastContext.getSharedInstance(this);
                mCastContext.addCastStateListener(mCastStateListener);
            }
            catch (Exception e) {}
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mCastContext != null) {
            mCastContext.removeCastStateListener(mCastStateListener);
            // If no state callback arrived while the dialog was visible, the current state is read
            // once before logging.
            if (HAS_CHROMECAST_UNKNOWN.equals(mHasChromecastValue)) {
                recordChromecastValue(mCastContext.getCastState());
            }
        }

        // Logged on every pause, so a single dialog can produce several exit events.
        Bundle params = new Bundle();
        params.putString(PARAM_HAS_CHROMECAST, mHasChromecastValue);

        FirebaseAnalytics.getInstance(this).logEvent(LOG_EXIT_DIALOG,
                params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed dialog must not run the timeout's initAfterFetch.
        mTimeoutHandler.removeMessages(TIMEOUT_MSG_WHAT);
    }

    private void initAfterFetch() {
        if (mInitialized) {
            return;
        }

        mInitialized = true;

        findViewById(R.id.progress_layout).setVisibility(View.GONE);

        findViewById(R.id.entry_layout).setVisibility(View.VISIBLE);


        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Remote config's skip_ui is handed to getSkipUIPref, whose result replaces it; the
        // checkbox then shows that result.
        mSkipUI = FirebaseRemoteConfig.getInstance().getBoolean(SKIP_UI_REMOTE_CONFIG_KEY);
        CheckBox hidingCheckBox = findViewById(R.id.dialog_hide_pref_checkbox);
        mSkipUI = Utils.getSkipUIPref(this, mSkipUI);
        hidingCheckBox.setChecked(mSkipUI);
        // The listener is attached after setChecked, so the initial state neither writes the
        // preference nor logs a change event.
        hidingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSkipUI = isChecked;
                // Saving the preference lets the next onCreate skip the dialog when it is checked.
                Utils.setSkipUIPref(LaunchDialogActivity.this, mSkipUI);
                recordCheckedChangeEvent(isChecked);
            }
        });
        if (mSkipUI) {
            startCast();
        } else {
            firebaseAnalytics.setUserProperty("ui_type", "splash");
        }
    }

    /**
     * onCastScreenButtonClicked does not read its view, so passing null is enough.
     */
    private void startCast()
    {
        onCastScreenButtonClicked(null);
        FirebaseAnalytics.getInstance(this).setUserProperty("ui_type", "none");
        finish();
    }

    /**
     * The weak reference keeps a pending delayed message from holding a destroyed activity; if the
     * activity has been collected, the message does nothing.
     */
    private static class TimeoutHandler extends Handler {
        WeakReference<LaunchDialogActivity> mActivityRef;

        TimeoutHandler (LaunchDialogActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mActivityRef.get() != null) {
                mActivityRef.get().initAfterFetch();
            }
        }
    }

    private void recordCheckedChangeEvent(boolean isChecked) {
        Bundle params = new Bundle();
        params.putBoolean(LOG_EVENT_SKIP_UI_PREF_PARAM, isChecked);
        FirebaseAnalytics.getInstance(this).logEvent(LOG_SKIP_UI_PREF_CHANGE_EVENT,
                params);
    }

    /**
     * Forwards the incoming widget_launch extra, defaulting to false, to the cast screen.
     */
    public void onCastScreenButtonClicked(View view) {
        Intent castScreenIntent = new Intent(this, CastScreenActivity.class);
        castScreenIntent.putExtra("widget_launch",
                getIntent().getBooleanExtra("widget_launch", false));
        startActivity(castScreenIntent);
    }

    public void onHelpButtonClicked(View view) {
        // The widget_launch extra is forwarded to the help screen in the same way.
        Intent helpIntent = new Intent(this, RootHelpActivity.class);
        helpIntent.putExtra("widget_launch",
                getIntent().getBooleanExtra("widget_launch", false));
        startActivity(helpIntent);
    }
}
