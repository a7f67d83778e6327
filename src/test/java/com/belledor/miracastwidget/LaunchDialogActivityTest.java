/*
 * Robolectric tests for LaunchDialogActivity, each launched through launch() with ACTION_MAIN and
 * a widget_launch flag. With no Firebase server, the dialog leaves its progress view for the entry
 * view once the fetch fails or its 3 s timeout fires. From the entry view, the hide box stores a
 * preference that makes the next launch go straight to CastScreenActivity, and the help button
 * opens RootHelpActivity. Both forwarded intents carry widget_launch along.
 */
package com.belledor.miracastwidget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.belledor.miracastwidget.activity.CastScreenActivity;
import com.belledor.miracastwidget.activity.LaunchDialogActivity;
import com.belledor.miracastwidget.activity.RootHelpActivity;
import com.belledor.miracastwidget.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

public class LaunchDialogActivityTest extends AppHostTest {

    /**
     * widgetLaunch sets the widget_launch extra, which the tests expect on the activity the dialog
     * starts.
     */
    private static LaunchDialogActivity launch(boolean widgetLaunch) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchDialogActivity.class)
                .setAction(Intent.ACTION_MAIN).putExtra("widget_launch", widgetLaunch);
        return Robolectric.buildActivity(LaunchDialogActivity.class, intent).setup().get();
    }

    @Test
    public void showsEntryViewOnceTheFetchFails() throws InterruptedException {
        LaunchDialogActivity activity = launch(false);
        View entry = activity.findViewById(R.id.entry_layout);

        // No Firebase server here: the fetch fails on Firebase's threads, at times already while
        // the activity is set up. The 3 s timeout does not fire while the paused main looper's
        // clock stands still.
        for (int i = 0; i < 400 && entry.getVisibility() != View.VISIBLE; i++) {
            // Up to 400 rounds of 25 ms give the background fetch about 10 s of real time, and
            // each idle runs whatever its failure posted back to the main looper.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(View.VISIBLE, entry.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
        // The hide box starts unticked while no skip preference is stored.
        assertFalse(((CheckBox) activity.findViewById(R.id.dialog_hide_pref_checkbox)).isChecked());
    }

    @Test
    public void tickedBoxSkipsTheDialogOnTheNextLaunch() {
        LaunchDialogActivity activity = launch(false);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Clicking toggles the box, and the preference is stored at once, as the read with a false
        // default shows.
        activity.findViewById(R.id.dialog_hide_pref_checkbox).performClick();
        assertTrue(Utils.getSkipUIPref(activity, false));

        LaunchDialogActivity next = launch(true);
        // With the preference set, the dialog starts CastScreenActivity during setup and finishes.
        Intent started = shadowOf(next).getNextStartedActivity();
        assertEquals(CastScreenActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("widget_launch", false));
        assertTrue(next.isFinishing());
    }

    @Test
    public void helpButtonOpensTheHelpPager() {
        LaunchDialogActivity activity = launch(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.help_button).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RootHelpActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("widget_launch", false));
        // The dialog stays open under the help pages instead of finishing.
        assertFalse(activity.isFinishing());
    }
}
