/*
 * Checks three ViewUtils helpers. rewriteScheme maps the three custom schemes to http, https and
 * market and returns null for any other scheme. openUrl starts an ACTION_VIEW activity with the
 * URL as its data. DebouncedClickListener passes only the first of two back-to-back clicks.
 */
package com.dralafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class ViewUtilsTest {
    @Test
    public void rewritesTheSugarSchemes() {
        assertEquals("http://a.jp/x", ViewUtils.rewriteScheme("sugar://a.jp/x"));
        assertEquals("https://a.jp/x", ViewUtils.rewriteScheme("sugars://a.jp/x"));
        assertEquals("market://details?id=a", ViewUtils.rewriteScheme("sugarstore://details?id=a"));
        assertNull(ViewUtils.rewriteScheme("https://a.jp/x"));
    }

    @Test
    public void opensAUrlWithAViewIntent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewUtils.openUrl(activity, "https://a.jp/x");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("https://a.jp/x", sent.getDataString());
    }

    @Test
    public void passesOneOfTwoQuickClicks() {
        final int[] clicks = new int[1];
        DebouncedClickListener listener = new DebouncedClickListener() {
            @Override
            public void onThrottledClick() {
                clicks[0]++;
            }
        };
        // The two clicks come with no delay between them, so only the first reaches
        // onThrottledClick; a null view is enough because the override here ignores it.
        listener.onClick(null);
        listener.onClick(null);
        assertEquals(1, clicks[0]);
    }
}
