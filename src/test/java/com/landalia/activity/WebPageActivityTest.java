/*
 * Tests the web page screen. It loads the url extra, shows the title extra and mirrors page
 * progress in a bar that hides at 100. Back, from the button or the key, steps through the page
 * history before it closes the screen.
 */
package com.landalia.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landalia.AppTest;
import com.zhianjing.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPageActivityTest extends AppTest {

    @Test
    public void showsThePageAndBackStepsThroughHistoryBeforeClosing() {
        Intent intent = new Intent(app(), WebPageActivity.class)
                .putExtra("url", "http://localhost/help").putExtra("title", "Help");
        WebPageActivity activity = Robolectric.buildActivity(WebPageActivity.class, intent).setup().get();
        assertEquals("Help", ((TextView) activity.findViewById(R.id.tx_title)).getText().toString());
        WebView webView = (WebView) activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("http://localhost/help", shadow.getLastLoadedUrl());

        ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        // Progress is fed through the chrome client the screen installed, just as the WebView
        // would report it.
        shadow.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progressBar.getProgress());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progressBar.getVisibility());

        // With history present, the back button and the back key each call goBack once, hence two
        // calls, and the screen stays open.
        shadow.setCanGoBack(true);
        activity.findViewById(R.id.img_back).performClick();
        pressBack(activity);
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyUrlAndTitleLoadNothingAndKeepTheLayoutTitle() {
        // With no extras at all, the layout's app_name title stays, no URL is loaded and back
        // closes the screen at once, since there is no history.
        WebPageActivity activity = Robolectric.buildActivity(WebPageActivity.class).setup().get();
        assertEquals(activity.getString(R.string.app_name),
                ((TextView) activity.findViewById(R.id.tx_title)).getText().toString());
        assertNull(shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
