/*
 * Robolectric tests for StoreTrackActivity, which receives ACTION_VIEW links such as the one in
 * the FAQ text and forwards the page named in their url query parameter. The FAQ link must resolve
 * to it and end in an ACTION_VIEW on a Google Play address. An empty url starts nothing, and the
 * activity finishes either way.
 */
package com.belledor.miracastwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.belledor.miracastwidget.activity.StoreTrackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StoreTrackActivityTest extends AppHostTest {

    /**
     * The activity is built directly, but the resolve check fails the test whenever the manifest
     * no longer sends the link to StoreTrackActivity.
     */
    private static StoreTrackActivity open(Uri link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        // The manifest's intent filter is what routes the link here.
        assertEquals(StoreTrackActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(StoreTrackActivity.class, intent).setup().get();
    }

    @Test
    public void faqStoreLinkOpensTheStorePage() {
        // getText keeps the string's markup as spans, so the link can be read back as a URLSpan.
        Spanned faq = (Spanned) RuntimeEnvironment.getApplication().getText(R.string.faq_text);
        URLSpan[] links = faq.getSpans(0, faq.length(), URLSpan.class);
        assertEquals(1, links.length);
        Uri link = Uri.parse(links[0].getURL());

        StoreTrackActivity activity = open(link);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The forwarded data is exactly the url query parameter, as getQueryParameter decodes it.
        assertEquals(link.getQueryParameter("url"), started.getDataString());
        assertTrue(started.getDataString().startsWith("https://play.google.com/"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyUrlOpensNothing() {
        // An empty url parameter must start nothing, yet the activity still finishes.
        StoreTrackActivity activity = open(Uri.parse("miracastwidget://store?url="));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
