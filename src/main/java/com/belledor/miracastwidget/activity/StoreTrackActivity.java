/*
 * A screen with no interaction of its own. It reads the "url" query parameter from the launching
 * intent's data URI, logs one analytics event, opens the URL with ACTION_VIEW and finishes at
 * once.
 */
package com.belledor.miracastwidget.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belledor.miracastwidget.R;

public class StoreTrackActivity extends AppCompatActivity {

    private static final String TAG = "StoreTrackActivity";
    private static final String URL_PARAM = "url";
    private static final String CAST_APP_EVENT = "google_home_play_store";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_track);

        Uri intentUri = getIntent().getData();
        // Expects the launching intent to carry a data URI.
        String url = intentUri.getQueryParameter(URL_PARAM);

        // If the parameter is missing or empty, nothing is logged or launched and the activity
        // just closes.
        if (!TextUtils.isEmpty(url)) {
            FirebaseAnalytics.getInstance(this).logEvent(CAST_APP_EVENT, new Bundle());

            Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(playIntent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "Unable to launch Play Store");
            }
        }

        // Runs in every case, so this activity never stays on the back stack.
        finish();
    }
}
