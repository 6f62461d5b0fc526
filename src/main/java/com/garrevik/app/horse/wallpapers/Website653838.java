/*
 * Activity that shows one web page in a WebView, with a refresh menu item, an ad slot and back
 * navigation through the page history. onCreate configures the WebView and attaches ChromeClient,
 * which sizes database quotas and runs the geolocation permission flow, and PageViewClient, which
 * routes links to other apps, shows a retry dialog when the main page fails and drives the refresh
 * animation. The clients and the lifecycle methods share currentUrl, loading, resumed, refreshItem
 * and the pending geolocation callback and origin. A geolocation prompt saves its callback,
 * requests permissions with code 1, and onRequestPermissionsResult answers that callback and
 * clears it.
 */
package com.garrevik.app.horse.wallpapers;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrevik.app.horse.wallpapers.ads.AdSlots;

import java.lang.reflect.InvocationTargetException;

public class Website653838 extends AndromoActivity 
{
    /**
     * Static, so one helper serves every instance; here it is used only by isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navHelper = new AndromoActivity.NavigationHelper();

    /**
     * Looks up a public no-argument WebView method by name and calls it on webView, so onPause and
     * onResume can pass their lifecycle to the view. Any reflection failure skips the call, and a
     * null webView (after the render process is gone) skips it too.
     */
    private void invokeWebViewMethod(String methodName)
    {
        if (webView != null)
        {
            try
            {
                WebView.class.getMethod(methodName).invoke(webView);
            }
            catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e)
            {
                 // Reflection may fail, in this case the call is skipped.
            }
        }
    }

    /**
     * Expands the refresh item's action view as the loading indicator; onPageFinished collapses
     * it. Until the options menu exists this does nothing, and onCreateOptionsMenu restarts it if
     * a load is still running.
     */
    protected final void startRefreshAnimation() 
    {
        if (refreshItem != null) 
            MenuItemCompat.expandActionView(this.refreshItem);
    }
    
    final class ChromeClient extends WebChromeClient 
    {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Grants twice the estimated size, so an estimate of 5 MB yields a quota of 10 MB,
            // leaving room before the next quota request.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // With geolocationEnabled false the origin is denied without asking; the constructor
            // sets it to false and only the constructor assigns it.
            if (geolocationEnabled)
            {
                // Runtime permissions must be granted before allowing geolocation
                if (ContextCompat.checkSelfPermission(Website653838.this, locationPermissions[0]) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Website653838.this, locationPermissions[1]) == PackageManager.PERMISSION_GRANTED)
                    callback.invoke(origin, true, false);
                else 
                {
                    // Saved so the answer can be given later, from the dialog buttons, the cancel
                    // listener or onRequestPermissionsResult. A second prompt arriving before that
                    // answer replaces the first pair.
                    pendingLocationCallback = callback;
                    pendingLocationOrigin = origin;
                    // The explanation dialog is shown if either permission needs a rationale;
                    // otherwise the system permission request is started directly.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website653838.this, locationPermissions[0]) ||
                        ActivityCompat.shouldShowRequestPermissionRationale(Website653838.this, locationPermissions[1]))
                    {
                        String locationPermissionText = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener locationDialogListener = new DialogInterface.OnClickListener() 
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) 
                            {
                                switch (which)
                                {
                                    // Accept the request and prompt the user to allow accessing geolocation
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Request code 1 is the code that
                                        // onRequestPermissionsResult checks to find the pending
                                        // geolocation answer.
                                        ActivityCompat.requestPermissions(Website653838.this, locationPermissions, 1);
                                        break;
                                    // Decline the request
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // The third argument of invoke is false, so the denial is
                                        // not remembered and the site may ask again.
                                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(Website653838.this)
                            .setMessage(locationPermissionText)
                            .setPositiveButton(android.R.string.ok, locationDialogListener)
                            .setNegativeButton(android.R.string.cancel, locationDialogListener);

                        // Dismissing the dialog declines the request
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog) 
                            {
                                // Backing out of or tapping outside the dialog denies the request,
                                // the same as the negative button.
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                            }
                        });

                        builder.create().show();
                    }
                    else
                        // Ask for permission directly
                        ActivityCompat.requestPermissions(Website653838.this, locationPermissions, 1);
                }
            }
            else
                // Don't allow geolocation
                callback.invoke(origin, false, false);
        }
    }

    /**
     * Decides for each navigation whether the WebView loads the URL itself or hands it to another
     * app, and reacts to page start, finish and error events.
     */
    final class PageViewClient extends WebViewClient 
    {
        /**
         * Last URL that was handled, handed off or let through. handleUrl uses it to recover when
         * navigation lands on about:blank.
         */
        String lastUrl = "";

        /**
         * Acts only when the failure is for currentUrl, the main page, so errors from images or
         * scripts at other URLs never blank the view. The retry button can reload currentUrl
         * because onPageStarted does not overwrite it with about:blank.
         */
        private void showRetryDialog(final WebView view, final String failingUrl)
        {
            if (currentUrl != null)
            {
                if (currentUrl.equals(failingUrl))
                {
                    // Load a blank page immediately to stop it from trying to reconnect automatically
                    view.loadUrl("about:blank");

                    // The dialog is built only while the activity is resumed and not finishing, so
                    // a paused or closing activity gets the blank page without a dialog.
                    if (resumed && !isFinishing())
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Website653838.this);

                        builder.setTitle("No Internet connection");
                        builder.setMessage("Please check your connection and try again.");

                        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() 
                        {
                            public final void onClick(DialogInterface dialog, int pos) 
                            {
                                // Retry
                                if (currentUrl != null)
                                    view.loadUrl(currentUrl);
                            }
                        });

                        builder.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() 
                            {     
                                public final void onClick(DialogInterface dialog, int pos) 
                                {
                                    dialog.dismiss();
                                }
                            });
            
                        builder.create().show();
                    }
                }
            }
        }

        /**
         * Records the URI in lastUrl before trying, so the about:blank branch of handleUrl can
         * replay it. The intent comes from BuildFlags.createIntent with the scheme; any exception
         * shows the generic no-app toast and returns false.
         */
        private boolean startIntentForUri(Uri uri, String scheme)
        {
            lastUrl = uri.toString();
            try
            {
                Intent intent = BuildFlags.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            }
            catch (Exception e)
            {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Same as startIntentForUri but builds a plain Intent from action and URI. A toastResource
         * of 0 suppresses the failure toast.
         */
        private boolean startIntentWithToast(String action, Uri uri, int toastResource)
        {
            lastUrl = uri.toString();
            try
            {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }
            catch (Exception e)
            {
                if (toastResource != 0)
                    Toast.makeText(getApplicationContext(), toastResource, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Returns true when the URL has been dealt with here and the WebView must not load it,
         * false to let the WebView load it. The checks run in order: app URIs first, then the
         * special schemes, then the customSchemeHandling branch. That branch returns on every
         * path, so the asset and about:blank checks below run only when customSchemeHandling is
         * false.
         */
        private boolean handleUrl(WebView view, Uri uri)
        {
            String scheme = uri.getScheme();

            String url = uri.toString();

            // First check for special URIs such as "andromo://" etc.
            if (UriUtils.isAppUri(uri))
            {
                // Whether or not BuildFlags handles the URI, true is returned, so the WebView
                // never tries to load an app URI.
                if (!BuildFlags.handleUri(Website653838.this, uri))
                {
                    Toast.makeText(getApplicationContext(), Website653838.this.getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            else if ("tel".equals(scheme))
            {
                // The tel URI is normalised by UriUtils.toTelUri before it goes to the dialer; on
                // failure the dialer toast is shown.
                startIntentWithToast
                (
                    Intent.ACTION_DIAL,
                    IntentFactory.prepareUri(UriUtils.toTelUri(uri), 5432),
                    R.string.dialer_not_available
                );
                return true;
            }

            else if (!customSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                // The result of startIntentForUri is ignored: the link is consumed even if no app
                // could open it.
                startIntentForUri(IntentFactory.prepareUri(uri, 5432), scheme);
                return true;
            }

            else if ("mailto".equals(scheme))
            {
                startIntentWithToast
                (
                    Intent.ACTION_VIEW,
                    IntentFactory.prepareUri(uri, 5418),
                    R.string.no_email_clients_configured
                );
                return true;
            }

            else if ("geo".equals(scheme))
            {
                startIntentWithToast
                (
                    Intent.ACTION_VIEW,
                    IntentFactory.prepareUri(uri, 5418),
                    R.string.no_app_found_to_open_map_location
                );
                return true;
            }

            else if ("market".equals(scheme))
            {
                startIntentWithToast
                (
                    Intent.ACTION_VIEW,
                    IntentFactory.prepareUri(uri, 5432),
                    R.string.no_app_found_to_open_market_link
                );
                return true;
            }

            else if ("vnd.youtube".equals(scheme))
            {
                startIntentWithToast
                (
                    Intent.ACTION_VIEW,
                    IntentFactory.prepareUri(uri, 5383),
                    R.string.no_app_found_to_open_url
                );
                return true;
            }

            else if (customSchemeHandling)
            {
                // Declared outside the try so the catch can name the converted URI in its toast
                // when conversion got that far.
                Uri workingUri = null;
                try
                {
                    // Web URIs stay inside the WebView; every other scheme is converted and opened
                    // outside.
                    if (UriUtils.isWebUri(uri))
                    {
                        lastUrl = url;
                        // Let the WebView load it
                        return false;
                    }

                    workingUri = IntentFactory.convertUri(uri);
                    url = workingUri.toString();

                    try
                    {
                        // Only ActivityNotFoundException is caught here, giving the no-app toast;
                        // any other exception reaches the outer catch.
                        BuildFlags.openUrl(view.getContext(), url);
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }
                catch (Exception e)
                {
                    // The toast names the web URI formatted, or else the converted URI if
                    // conversion succeeded, or else the original URI.
                    Toast.makeText(
                        getApplicationContext(),
                        (
                            UriUtils.isWebUri(uri) ?
                            getString(R.string.failed_to_open_url, UriUtils.formatUrl(UriUtils.getDisplayUrl(uri))) :
                            (
                                workingUri != null ?
                                getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(workingUri)) :
                                getString(R.string.failed_to_open_url, UriUtils.getDisplayUrl(uri))
                            )
                        ),
                        Toast.LENGTH_SHORT
                    ).show();
                    // url holds the converted string when conversion succeeded, otherwise the
                    // original, so lastUrl matches what was last tried.
                    lastUrl = url;
                    return true;
                }
            }

            // Process internal reference to the loading page
            else if ("file:///android_asset/webkit/".equals(url))
            {
                // Internal webkit resource
                return false;
            }

            else if ("about:blank".equalsIgnoreCase(url))
            {
                // Get the last URL before about:blank
                Uri lastUri = Uri.parse(lastUrl);
                // Navigation landed on about:blank, so the previous target is replayed. If lastUrl
                // was a mailto link, its scheme matches and handleUrl sends it to a mail app
                // again; if it was an https page, the WebView reloads that page. Either way true
                // keeps the WebView off the blank page.
                boolean load = false;
                if (lastUri != null)
                {
                    String lastScheme = lastUri.getScheme();
                    load = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }
                // If the last URL had one of the special schemes, handle it again
                if (load) { handleUrl(view, lastUri); }
                // Otherwise, load the last URL again
                else { view.loadUrl(lastUrl); }
                return true;
            }

            // Any other URL is recorded and left for the WebView to load.
            lastUrl = url;
            return false;
        }

        public final void onLoadResource(WebView view, String url)
        {
        }

        /**
         * Clears the loading flag that onCreateOptionsMenu checks and stops the refresh animation.
         */
        public final void onPageFinished(WebView view, String url)
        {
            loading = false;
            if (Website653838.this.refreshItem != null) 
                MenuItemCompat.collapseActionView(refreshItem);

            // Pushes cookies from memory to storage after every page load.
            CookieSyncManager.getInstance().sync();

            // Clear out the history to prevent that pop-back from "about:blank" page
            if (url.equals("about:blank"))
                view.clearHistory();
        }

        /**
         * about:blank is not recorded, so after showRetryDialog blanks the view, the retry button
         * and the refresh item still target the real page.
         */
        public final void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            if (!url.equals("about:blank"))
                currentUrl = url;

            // Kept so a menu created during the load can restart the animation.
            loading = true;

            Website653838.this.startRefreshAnimation();
        }

        /**
         * Newer overload, also reported for sub-resource failures; showRetryDialog filters those
         * out by comparing against currentUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            showRetryDialog(view, request.getUrl().toString());
        }

        /**
         * Older overload; both forward the failing URL to the same dialog logic.
         */
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
        {
            showRetryDialog(view, failingUrl);
        }

        /**
         * Returning true tells the system the crash was handled, so the app process is not killed.
         * webView is destroyed and nulled; the refresh, back key, save-state and lifecycle paths
         * all check for null before using it.
         */
        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) 
        {
            if (webView != null) 
            {
                webView.destroy();
                webView = null;
            }
            return true;
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Both overloads route through handleUrl; this one takes the URI from the request
         * directly.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return handleUrl(view, request.getUrl());
        }

        /**
         * A null or empty URL is consumed (true) without loading, and lastUrl takes that value.
         */
        public final boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            if (url == null || url.equals("")) 
            {
                lastUrl = url;
                return true;
            }

            return handleUrl(view, Uri.parse(url));
        }

    }

    /**
     * Index 0 is fine and index 1 is coarse location; ChromeClient reads both by index, and both
     * must be granted before a site gets geolocation.
     */
    private static String[] locationPermissions = new String[] 
    {
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    };
    
    /**
     * -1 means not yet resolved; onCreate fills it from ConfigHelper.
     */
    int pageId;
    /**
     * Becomes null after onRenderProcessGone, so later users must check it.
     */
    WebView webView;

    MenuItem refreshItem;
    /**
     * URL of the main page being shown, never about:blank; used for the error filter, retry and
     * refresh.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; gates the retry dialog.
     */
    private boolean resumed;

    private int savedIndex;
    /**
     * customSchemeHandling, geolocationEnabled and zoomEnabled are assigned only in the
     * constructor, so they act as fixed settings for this page.
     */
    private boolean customSchemeHandling;
    private boolean loading;
    private boolean geolocationEnabled;
    private boolean zoomEnabled;
    /**
     * Non-null only while a geolocation request waits for the user's answer.
     */
    private GeolocationPermissions.Callback pendingLocationCallback;
    private String pendingLocationOrigin;
    
    /**
     * Title and type reported to analytics for this screen.
     */
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Website653838_activity_title);
    }

    protected String getActivityTypeForAnalytics()
    {
        return "Website";
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * Parent activity class names come from a string array resource.
     */
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity()
    {
        return false;
    }

    protected boolean isParentReachable()
    {
        return navHelper.isParentReachable(this, "material");
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }
    
    /**
     * Defaults: page id unresolved, zoom on, geolocation and custom scheme handling off, no
     * pending location request.
     */
    public Website653838()
    {
        this.pageId = -1;
        this.savedIndex = -1;
        this.customSchemeHandling = false;
        this.loading = false;
        this.geolocationEnabled = false;
        this.zoomEnabled = true;
        this.pendingLocationCallback = null;
        this.pendingLocationOrigin = null;
    }
    
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Builds the WebView setup before any URL is loaded, so clients and settings are in place for
     * the first navigation.
     */
    public void onCreate(Bundle savedState) 
    {
        super.onCreate(savedState);

        if (pageId == -1)
            pageId = ConfigHelper.getPageId(this);

        setToolbarTitle(R.string.Website653838_activity_title);
        
        // Must run before any CookieSyncManager.getInstance call in onResume, onPause or
        // onPageFinished.
        CookieSyncManager.createInstance(this);
        
        // The layout must contain webView1; a null here would fail at the next call.
        webView = (WebView)findViewById(R.id.webView1);

        webView.setWebChromeClient(new Website653838.ChromeClient());

        // Support geolocation in websites if enabled
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
            
        // Setting the client before loading means the first navigation already goes through
        // handleUrl.
        webView.setWebViewClient(new Website653838.PageViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Mixed-content mode and third-party cookies can be set only from API 21 (Lollipop);
            // older devices keep their defaults.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) 
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // Zoom settings
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // On-screen zoom buttons stay hidden while pinch zoom follows zoomEnabled.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        // Overview mode and the wide viewport follow the zoom flag, so zoomable pages open scaled
        // to the screen width.
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener
        (
            new DownloadListener()
            {
                // Offers the download URL with its MIME type to an app that can view it; if none
                // exists the URL is opened through BuildFlags.openUrl instead. The user agent,
                // disposition and length are not used.
                public final void onDownloadStart(String url, String userAgent, String contentDisposition, final String contentType, long contentLength)
                {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(url), contentType);
                    try
                    {
                        startActivity(i);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // No app handles this type, open the URL instead
                        BuildFlags.openUrl(webView.getContext(), url);
                    }
                }
            }
        );

        // getStringExtra yields null when the extra is absent; the check below treats null and
        // empty the same.
        String pageName = "";

        Intent intent = getIntent();

        if (intent != null)
            pageName = intent.getStringExtra("com.garrevik.app.horse.wallpapers.NAVIGATION_PAGE");

        if (pageName == null || pageName.equals(""))
        {
            if (savedState != null)
            {
                webView.restoreState(savedState);
            }
            else
            {
                webView.loadUrl(getString(R.string.Website653838_webview_content));
            }
        }
        // If a page has been specified in the intent, load it instead of the one in the strings.xml
        else
        {
            pageName = "file:///android_asset/Website653838" + pageName;
            webView.loadUrl(pageName);
        }
        
        // Load the ad immediately
        AdHelper.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSlots.CONTENT);
    }

    /**
     * The menu may be created after a load has started, so refreshItem is captured here and the
     * animation resumes if loading is still true.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Activate the corresponding XML layout file from "res" folder for this activity's menu
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Set the reference item
        this.refreshItem = menu.findItem(R.id.refresh);

        // If we've been in the middle of loading, start the animation again
        if (loading)
            startRefreshAnimation();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A delayed ad request fills the same content ad layout as the immediate one in onCreate.
     */
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdSlots.CONTENT);
    }

    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Back steps through the WebView's history first; only when there is no earlier page does the
     * default back behaviour run.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) 
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Refresh loads currentUrl rather than calling reload, because after an error the view shows
     * about:blank and reload would only reload the blank page. It returns true even when webView
     * is null.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemID = item.getItemId(); // Get the ID of the menu item that was selected
        
        if (itemID == R.id.refresh)
        {
            if (webView != null)
            {
                if (currentUrl != null)
                    webView.loadUrl(currentUrl);
                else
                    webView.reload();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Pauses the WebView, stops cookie syncing and clears resumed so no retry dialog is built
     * while paused.
     */
    public void onPause()
    {
        super.onPause();

        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    /**
     * Answers the pending geolocation request for request code 1. Permission is granted only if at
     * least one result came back and every result is granted: fine granted with coarse denied
     * gives false, and an empty result array gives false. Clearing the pending pair afterwards
     * sends later results to super.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
    {
        if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null)
        {
            boolean granted = grantResults.length > 0;
            for (int grantResult : grantResults) 
            {
                if (grantResult != PackageManager.PERMISSION_GRANTED) 
                {
                    granted = false;
                    break;
                }
            }

            pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
            pendingLocationCallback = null;
            pendingLocationOrigin = null;
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Mirror of onPause: resumes the WebView and cookie syncing and allows the retry dialog again.
     */
    public void onResume()
    {
        super.onResume();

        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }
    
    /**
     * Saves the WebView's back/forward state, which onCreate restores only when no page was passed
     * in the intent.
     */
    public void onSaveInstanceState(Bundle savedState)
    {
        super.onSaveInstanceState(savedState);
        // Save the state of the WebView
        if (webView != null)
            webView.saveState(savedState);
    }
    
    public void onStart()
    {
        super.onStart();
    }
    
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Supplies the layout holding webView1 and contentAdLayout, which onCreate looks up.
     */
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }
}
