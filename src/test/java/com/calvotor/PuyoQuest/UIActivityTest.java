/*
 * Replaces the native callbacks of WebLink and UIWebView with shadows that record each call meant
 * for the engine in static lists. The tests check that UIActivity finishes when its count drops
 * back to zero unless a view has been added. They also check that UIWebView shows itself, loads a
 * URL, passes native links to the engine, and reports its back button only while the view exists.
 * The lists are static because Robolectric creates the shadow instances, so they are cleared
 * before each test.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UIActivityTest.ShadowWebLink.class, UIActivityTest.ShadowUIWebView.class})
public class UIActivityTest {
    // Filled by the shadowed callbacks and cleared in startActivity.
    static final List<String> webLinks = new ArrayList<String>();
    static final List<Integer> backClicks = new ArrayList<Integer>();

    @Implements(WebLink.class)
    public static class ShadowWebLink {
        @Implementation
        protected void native_callback_web_link(String url) {
            webLinks.add(url);
        }
    }

    @Implements(UIWebView.class)
    public static class ShadowUIWebView {
        @Implementation
        protected void webview_callback_backButton_onClick(int id) {
            backClicks.add(id);
        }
    }

    private UIActivity activity;

    @Before
    public void startActivity() {
        webLinks.clear();
        backClicks.clear();
        activity = Robolectric.buildActivity(UIActivity.class).setup().get();
    }

    @Test
    public void countingBackToZeroFinishesTheActivity() {
        activity.ForceCountUp();
        activity.ForceCountDown();
        // Idling runs any work posted to the main looper before the finishing state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAddedViewKeepsTheActivityOpen() {
        activity.AddView(new View(activity));
        // With a view added, the same count up and count down leaves the activity open.
        activity.ForceCountUp();
        activity.ForceCountDown();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void webViewShowsLoadsAndPassesNativeLinksAndTheBackButton() {
        UIWebView web = new UIWebView(activity, 7);
        web.SetRect(0, 0, 500, 800);
        web.Show("https://example.com/news");
        shadowOf(Looper.getMainLooper()).idle();

        // The container's children are read by position: the WebView is at index 0 and the back
        // button at index 2.
        WebView webView = (WebView) web.container.getChildAt(0);
        assertEquals(View.VISIBLE, web.container.getVisibility());
        assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link with the native scheme is consumed, and everything after the scheme and its
        // slashes goes to the engine unchanged, including a second native scheme inside the query;
        // an https link is left for the WebView to load.
        assertTrue(client.shouldOverrideUrlLoading(webView, "native://menu?id=3&next=native://x"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/next"));
        assertEquals(List.of("menu?id=3&next=native://x"), webLinks);

        ImageButton back = (ImageButton) web.container.getChildAt(2);
        // The first click disables the button; after DeleteView a second click is not reported, so
        // only id 7 is recorded, and only once.
        back.performClick();
        assertFalse(back.isEnabled());
        web.DeleteView();
        back.performClick();
        assertEquals(List.of(7), backClicks);
    }
}
