/*
 * Checks the web page activity under Robolectric: the URL it loads at start, how its WebViewClient
 * routes links to other apps or screens, error and refresh handling, back navigation, geolocation
 * answers and downloads. Robolectric's WebView loads nothing, so the tests call the client's
 * callbacks themselves; load() stands for a page start by recording the URL in the WebView's
 * history and calling onPageStarted. Started activities are read back with getNextStartedActivity,
 * which gives null when nothing was started, and checkActivities(true) makes unresolvable intents
 * fail so the no-app toasts can be checked.
 */
package com.garrevik.app.horse.wallpapers;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    /**
     * The page the activity loads when no page is named.
     */
    static final String INDEX = "file:///android_asset/Website653838/index.html";
    static final String PAGE_2 = "file:///android_asset/Website653838/page2.html";

    /**
     * Idling after setup runs posted work so the first load and title are in place before the
     * assertions.
     */
    static Website653838 start(Intent intent) {
        Website653838 page = Robolectric.buildActivity(Website653838.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    static Website653838 start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), Website653838.class));
    }

    /**
     * The client the activity set on its WebView; the tests drive it directly.
     */
    static WebViewClient client(Website653838 page) {
        return shadowOf(page.webView).getWebViewClient();
    }

    /** What the WebView does when it starts a page: it adds it to its history and tells its client. */
    static void load(Website653838 page, String url) {
        page.webView.loadUrl(url);
        // Makes getUrl return the URL and gives back something to step through.
        shadowOf(page.webView).pushEntryToHistory(url);
        // Runs the activity's own page-start handling, such as starting the refresh animation.
        client(page).onPageStarted(page.webView, url, null);
    }

    static Intent followed(Website653838 page, String link) {
        // True means the client took the link from the WebView; the result is the intent started
        // for it, or null if none was.
        assertTrue(client(page).shouldOverrideUrlLoading(page.webView, link));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void showsTheConfiguredPageTheNamedPageOrTheSavedState() {
        Website653838 page = start();
        assertEquals("About Horses", page.getSupportActionBar().getTitle());
        assertEquals(INDEX, shadowOf(page.webView).getLastLoadedUrl());

        Intent named = new Intent(RuntimeEnvironment.getApplication(), Website653838.class)
                .putExtra("com.garrevik.app.horse.wallpapers.NAVIGATION_PAGE", "/page2.html");
        assertEquals(PAGE_2, shadowOf(start(named).webView).getLastLoadedUrl());

        ActivityController<Website653838> controller = Robolectric.buildActivity(Website653838.class).setup();
        load(controller.get(), PAGE_2);
        Bundle saved = new Bundle();
        // The saved bundle carries the current page, which the new activity reopens instead of the
        // default one.
        controller.saveInstanceState(saved);
        Website653838 restored = Robolectric.buildActivity(Website653838.class).setup(saved).get();
        assertEquals(PAGE_2, restored.webView.getUrl());
    }

    @Test
    public void linksToOtherAppsStartTheirIntents() {
        Website653838 page = start();
        // The link is percent-decoded first: %2B becomes + and %20 a space, giving tel:+1 555.
        Intent dial = followed(page, "tel:%2B1%20555");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 555", dial.getData().toString());
        Intent sms = followed(page, "smsto:555%200100");
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:555 0100", sms.getData().toString());
        // These links open with ACTION_VIEW and their data equals the link.
        for (String link : Arrays.asList("mailto:stable@example.com", "geo:0,0?q=stable", "market://details?id=x")) {
            Intent view = followed(page, link);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link, view.getData().toString());
        }
        // No decoding for vnd.youtube
        assertEquals("vnd.youtube:a%20b", followed(page, "vnd.youtube:a%20b").getData().toString());
        // Web links stay in the WebView
        assertFalse(client(page).shouldOverrideUrlLoading(page.webView, "https://example.com/horses"));
    }

    @Test
    public void withNoAppForALinkATellingToastShows() {
        Website653838 page = start();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        List<String> toasts = new ArrayList<>();
        // Each link fails to start, and each gets its own toast; sms: and vnd.youtube share the
        // general message.
        for (String link : Arrays.asList("tel:555", "sms:555", "mailto:a@b.c", "geo:0,0", "market://details?id=x", "vnd.youtube:x")) {
            assertNull(followed(page, link));
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList("No dialer available", "No app found to open this link", "No e-mail client configured",
                "No app found to open this map location", "No app found to open this store link",
                "No app found to open this link"), toasts);
    }

    @Test
    public void appLinksOpenTheAppsScreens() {
        Website653838 page = start();
        assertEquals(Gallery89242.class.getName(), followed(page, "andromo://Gallery89242").getComponent().getClassName());

        // The path after the screen name is passed along: starting the returned intent loads
        // PAGE_2.
        Intent web = followed(page, "andromo://Website653838/page2.html");
        assertEquals(Website653838.class.getName(), web.getComponent().getClassName());
        assertEquals(PAGE_2, shadowOf(start(web).webView).getLastLoadedUrl());

        // An unknown screen starts nothing and toasts the link.
        assertNull(followed(page, "andromo://NoSuchScreen"));
        assertEquals("Failed to open andromo://NoSuchScreen", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedMainPageLoadsBlankAndOffersRetryAndRefreshReloads() {
        Website653838 page = start();
        load(page, INDEX);
        client(page).onReceivedError(page.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", INDEX);
        // A failed main page is swapped for a blank page.
        assertEquals("about:blank", shadowOf(page.webView).getLastLoadedUrl());
        // about:blank does not replace the page that failed
        client(page).onPageStarted(page.webView, "about:blank", null);
        // The retry dialog's positive button reloads the page that failed, not about:blank.
        WallpaperShareTest.click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(INDEX, shadowOf(page.webView).getLastLoadedUrl());

        page.webView.loadUrl("about:blank");
        // Refresh after about:blank reloads the last real page.
        shadowOf(page).clickMenuItem(R.id.refresh);
        assertEquals(INDEX, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void theRefreshAnimationRunsWhileAPageLoads() {
        Website653838 page = start();
        load(page, PAGE_2);
        // The refresh item's action view stays expanded from page start to page finish.
        assertTrue(page.refreshItem.isActionViewExpanded());
        client(page).onPageFinished(page.webView, PAGE_2);
        assertFalse(page.refreshItem.isActionViewExpanded());
    }

    @Test
    public void backStepsThroughTheHistoryFirst() {
        Website653838 page = start();
        shadowOf(page.webView).pushEntryToHistory(INDEX);
        load(page, PAGE_2);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back steps from PAGE_2 to INDEX and leaves the activity open.
        assertEquals(INDEX, page.webView.getUrl());
        assertFalse(page.isFinishing());
        // With no history left, back is the activity's
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Still 1: the second back did not call goBack again.
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());

        // Once the renderer is gone the WebView is too: back closes the page
        Website653838 gone = start();
        // A null detail is passed; the activity is expected to cope with it.
        client(gone).onRenderProcessGone(gone.webView, null);
        // Down then up, as a real key press; the activity finishes on this pair.
        gone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        gone.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(gone.isFinishing());
    }

    @Test
    public void geolocationIsAnsweredAsTheSettingsSay() {
        Website653838 page = start();
        List<Object> answer = new ArrayList<>();
        shadowOf(page.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> answer.addAll(Arrays.asList(origin, allow, retain)));
        // Geolocation is off in this app
        assertEquals(Arrays.<Object>asList("https://example.com", false, false), answer);
    }

    @Test
    public void aDownloadOpensAnAppForItsTypeElseItsUrl() {
        Website653838 page = start();
        String url = "https://example.com/horses.pdf";
        // Arguments are URL, user agent, content disposition, MIME type and length; only the URL
        // and type are checked.
        shadowOf(page.webView).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 10);
        Intent typed = shadowOf(page).getNextStartedActivity();
        // Without checkActivities the intent is recorded even though no app handles it.
        assertEquals("application/pdf", typed.getType());
        assertEquals(url, typed.getData().toString());

        // Only a browser is installed
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, web);
        // No app handles the unknown type, so the activity falls back to viewing the URL, which
        // the browser's https filter accepts.
        shadowOf(page.webView).getDownloadListener().onDownloadStart(url, "", "", "application/x-horse", 10);
        Intent plain = shadowOf(page).getNextStartedActivity();
        // The fallback intent carries no type.
        assertNull(plain.getType());
        assertEquals(url, plain.getData().toString());
    }
}
