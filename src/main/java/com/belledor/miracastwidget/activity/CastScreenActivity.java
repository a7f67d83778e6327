package com.belledor.miracastwidget.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.belledor.miracastwidget.DisplayTrackingService;

/**
 * Opens the system's cast settings, starts {@link DisplayTrackingService} to see whether a display
 * is added, and closes. Has no screen of its own. When the settings can't be opened it returns
 * RESULT_FIRST_USER, which RootHelpActivity reports as a failed cast.
 */
public class CastScreenActivity extends Activity {

    private static final String TAG = "CastScreenActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            startActivity(new Intent(Settings.ACTION_CAST_SETTINGS));
            startService(new Intent(this, DisplayTrackingService.class));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Unable to open the cast settings");
            setResult(RESULT_FIRST_USER);
        }

        finish();
    }
}
