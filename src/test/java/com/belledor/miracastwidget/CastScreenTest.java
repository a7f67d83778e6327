/*
 * Robolectric tests for the cast path: the dialog's cast button leads to CastScreenActivity, which
 * opens the system cast settings, starts DisplayTrackingService and finishes, or finishes with
 * RESULT_FIRST_USER when nothing handles the settings intent. The service tests move the paused
 * main looper's clock to show that the service stops itself as soon as a display is present,
 * whether it is added later or already attached, and otherwise after a timeout between 14 and 15
 * seconds.
 */
package com.belledor.miracastwidget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.belledor.miracastwidget.activity.CastScreenActivity;
import com.belledor.miracastwidget.activity.LaunchDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowService;

import java.time.Duration;

public class CastScreenTest extends AppHostTest {

    @Test
    public void castButtonOpensCastSettingsAndStartsTracking() {
        LaunchDialogActivity dialog = Robolectric.setupActivity(LaunchDialogActivity.class);
        // Idling 3 s of looper time lets the launch dialog's timeout fire, so its entry view and
        // buttons are shown and the click reaches a listener.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        dialog.findViewById(R.id.cast_screen_button).performClick();
        Intent castScreen = shadowOf(dialog).getNextStartedActivity();

        // Building the activity with the dialog's own intent keeps whatever extras the dialog put
        // on it, as a real launch would.
        CastScreenActivity activity =
                Robolectric.buildActivity(CastScreenActivity.class, castScreen).setup().get();
        assertEquals(Settings.ACTION_CAST_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(DisplayTrackingService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingCastSettingsGiveFirstUserResult() {
        // With activity checks on, startActivity throws ActivityNotFoundException for an intent
        // that no activity resolves, as happens for ACTION_CAST_SETTINGS here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        CastScreenActivity activity = Robolectric.setupActivity(CastScreenActivity.class);

        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
        // startActivity throws before startService runs, so no tracking is started.
        assertNull(shadowOf(activity).getNextStartedService());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addedDisplayStopsTrackingBeforeTheTimer() {
        DisplayTrackingService service =
                Robolectric.buildService(DisplayTrackingService.class).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        // Five seconds of looper time is well under the timeout, so the service must still be
        // running before the display appears.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(shadow.isStoppedBySelf());

        ShadowDisplayManager.addDisplay("w1080dp-h720dp");
        // Idling runs whatever the display change posted to the main looper, so the stop is
        // checked only after that work has run.
        shadowOf(getMainLooper()).idle();
        assertTrue(shadow.isStoppedBySelf());
    }

    @Test
    public void displayAttachedAtStartStopsTrackingAtOnce() {
        ShadowDisplayManager.addDisplay("w1080dp-h720dp");
        DisplayTrackingService service =
                Robolectric.buildService(DisplayTrackingService.class).create().startCommand(0, 1).get();
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void noDisplayStopsTrackingAfterFifteenSeconds() {
        DisplayTrackingService service =
                Robolectric.buildService(DisplayTrackingService.class).create().startCommand(0, 1).get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(shadowOf(service).isStoppedBySelf());

        // One more second, 15 in all, passes the timeout.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
