/*
 * Robolectric tests for RootHelpActivity's three-page pager. They check which of the exit, back,
 * next and done buttons each page shows, and that the tab dots follow the page. They also check
 * that the stored help progress only rises as pages are reached. Last, the first page's
 * attempt-cast button starts CastScreenActivity for a result whose outcome is shown and kept
 * across recreation.
 */
package com.belledor.miracastwidget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.belledor.miracastwidget.activity.CastScreenActivity;
import com.belledor.miracastwidget.activity.RootHelpActivity;
import com.belledor.miracastwidget.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class RootHelpActivityTest extends AppHostTest {

    /**
     * Idling after the click lets the page change and its listeners finish before the test looks
     * at the views.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Each id must be in the current layout, or findViewById returns null and the check throws.
     */
    private static void assertVisible(Activity activity, int... ids) {
        for (int id : ids) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    private static void assertGone(Activity activity, int... ids) {
        for (int id : ids) {
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
    }

    /**
     * Page 0 shows exit and next, page 1 back and next, and page 2 back and done; both done and
     * exit finish the activity.
     */
    @Test
    public void buttonsMoveThroughThePagesAndDotsFollow() {
        RootHelpActivity activity = Robolectric.setupActivity(RootHelpActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        TabLayout dots = activity.findViewById(R.id.tabDots);
        assertEquals(3, dots.getTabCount());
        assertVisible(activity, R.id.exit, R.id.next);
        assertGone(activity, R.id.back, R.id.done);

        click(activity, R.id.next);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, dots.getSelectedTabPosition());
        assertVisible(activity, R.id.back, R.id.next);
        assertGone(activity, R.id.exit, R.id.done);

        click(activity, R.id.next);
        assertEquals(2, dots.getSelectedTabPosition());
        assertVisible(activity, R.id.back, R.id.done);
        assertGone(activity, R.id.exit, R.id.next);

        // Going back from page 2 and then forward again checks that back moves one page at a time
        // before done is pressed on the last page.
        click(activity, R.id.back);
        assertEquals(1, pager.getCurrentItem());
        click(activity, R.id.next);
        click(activity, R.id.done);
        assertTrue(activity.isFinishing());

        // A fresh activity is needed to reach exit, which only the first page shows.
        RootHelpActivity again = Robolectric.setupActivity(RootHelpActivity.class);
        click(again, R.id.exit);
        assertTrue(again.isFinishing());
    }

    @Test
    public void helpProgressRisesWithThePagesSeenAndNeverFalls() {
        RootHelpActivity activity = Robolectric.setupActivity(RootHelpActivity.class);
        // Opening the pager alone stores ACTIVITY_OPENED as the progress.
        assertEquals(Utils.HelpState.ACTIVITY_OPENED.getValue(), Utils.getHelpViewStateAsInt(activity));

        click(activity, R.id.next);
        assertEquals(Utils.HelpState.CAST_SCREEN_INFO.getValue(), Utils.getHelpViewStateAsInt(activity));
        click(activity, R.id.next);
        assertEquals(Utils.HelpState.FAQ.getValue(), Utils.getHelpViewStateAsInt(activity));
        // Paging back to the first page leaves the progress at FAQ, the highest state reached; its
        // string form is "Faq".
        click(activity, R.id.back);
        click(activity, R.id.back);
        assertEquals("Faq", Utils.getHelpViewStateAsString(activity));
    }

    @Test
    public void castResultShowsOnTheFirstPageAndSurvivesRecreation() {
        ActivityController<RootHelpActivity> controller =
                Robolectric.buildActivity(RootHelpActivity.class).setup();
        RootHelpActivity activity = controller.get();
        click(activity, R.id.attempt_cast_button);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CastScreenActivity.class.getName(), request.intent.getComponent().getClassName());
        // CastScreenActivity is not run here, so the test checks the request code and the
        // help_launch extra and then feeds the result back by hand.
        assertEquals(0, request.requestCode);
        assertTrue(request.intent.getBooleanExtra("help_launch", false));

        // RESULT_FIRST_USER is what CastScreenActivity returns when the cast settings can't be
        // opened, so the first page shows the error views and disables the button.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_FIRST_USER, null);
        shadowOf(getMainLooper()).idle();
        assertVisible(activity, R.id.error, R.id.error_body);
        assertGone(activity, R.id.success, R.id.success_body);
        assertFalse(activity.findViewById(R.id.attempt_cast_button).isEnabled());

        // The error views and the disabled button come back after recreate, so the outcome must
        // outlive the activity instance.
        activity = controller.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertVisible(activity, R.id.error, R.id.error_body);
        assertFalse(activity.findViewById(R.id.attempt_cast_button).isEnabled());

        // performClick calls the click listener even on a disabled view, so a second request is
        // still made.
        click(activity, R.id.attempt_cast_button);
        request = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_CANCELED is the default result of an activity that finishes without setResult, as
        // CastScreenActivity does after opening the settings. It counts as success and enables the
        // button again.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertVisible(activity, R.id.success, R.id.success_body);
        assertGone(activity, R.id.error, R.id.error_body);
        assertTrue(activity.findViewById(R.id.attempt_cast_button).isEnabled());
    }
}
