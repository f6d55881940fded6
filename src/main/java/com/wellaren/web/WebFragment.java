/*
 * Shows one module's web content in a WebView, either by loading a remote URL with an
 * Accept-Language header or by rendering stored HTML against a fixed base URL. onCreate finds the
 * Web and Module records from the "ModuleId" argument. onViewCreated then sets up the WebView, its
 * clients, the download listener and the JavaScript bridge, and either loads that content or
 * restores saved state. PageWebViewClient routes links: custom schemes, phone, mail, market and
 * media links go to other activities or to downloads. It also sets the shared pageFinished and
 * redirected flags, which onPrepareOptionsMenu reads to choose between refresh and cancel.
 * PageChromeClient drives the progress bar and the title, and stores file-chooser callbacks that
 * onActivityResult answers under request code 1.
 */
package com.wellaren.web;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.common.ColorUtils;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.manager.AdManager;
import com.wellaren.manager.HeaderUtils;
import com.wellaren.util.FileUtils;
import com.wellaren.util.MimeUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Needs a long "ModuleId" in its arguments and a host activity that is a MainActivity, because
 * onResume casts to that type. Its own fields are shared with the inner client classes, which
 * write the load-state flags and the chooser callbacks.
 */
public final class WebFragment extends Fragment {

    private AdManager adManager;
    private ViewGroup adContainer;
    /**
     * True while no load is in progress. shouldOverrideUrlLoading and onPageStarted clear it.
     * onPageFinished sets it again, but only when no redirect was flagged.
     */
    boolean pageFinished = true;
    /**
     * Set when a navigation is intercepted while a page is still loading. The next onPageFinished
     * clears this flag instead of marking the page finished, so a redirected load needs two finish
     * events before refresh shows again.
     */
    boolean redirected = false;
    private Long moduleId;
    private Module module;
    private Web web;
    private String baseUrl = "http://wellaren_base";
    private ApplicationContext appContext;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Single-Uri callback stored by the legacy openFileChooser overloads. onActivityResult answers
     * it and then sets it to null.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Uri-array callback stored by onShowFileChooser. onActivityResult answers it the same way and
     * clears it.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
    /**
     * Last URL that shouldOverrideUrlLoading let through its checks. A second request for the same
     * URL is swallowed. onResume resets this field so the same link works again after the user
     * returns.
     */
    private String lastUrl;
    /**
     * True after onReceivedError has replaced the page with the inline error HTML. While it is
     * set, refresh reloads the module's own content, because reload() would only reload the error
     * page.
     */
    private boolean errorShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be an ApplicationContext. The data, settings
        // and file managers used throughout come from it.
        this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
        // getLong returns 0 when the key is missing. A null arguments bundle throws here.
        this.moduleId = this.getArguments().getLong("ModuleId");
        // Both lookups use the same id. Most later code dereferences web and module without a null
        // check.
        this.web = appContext.dataManager.getWebByModuleId(this.moduleId);
        this.module = appContext.dataManager.getModule(this.moduleId);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(com.formation.access.R.string.app_name);
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would
        // never run.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent. The fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(com.formation.access.R.layout.web_toolbar, null);

        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        // All setup shares one try block. An exception at any step logs and skips every later
        // step, including the initial load and the ads.
        try {
            this.progressBar = (ProgressBar) v.findViewById(com.formation.access.R.id.web_progress);
            // WebChromeClient reports progress from 0 to 100, so this maximum lets
            // onProgressChanged pass its value straight through.
            this.progressBar.setMax(100);

            // Every WebView setting below must be applied before the first load further down.
            this.webView = (WebView) v.findViewById(com.formation.access.R.id.web);

            // DOM storage is only set on API levels that have it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
                this.webView.getSettings().setDomStorageEnabled(true);
            }

            // Form data and passwords typed into pages are not kept by the WebView.
            this.webView.getSettings().setSaveFormData(false);
            this.webView.getSettings().setSavePassword(false);

            // JavaScript is required by the bridge added below. Pages still cannot open windows on
            // their own or ask for geolocation.
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            // The custom user agent comes from the application context, so every request from this
            // view carries it.
            this.webView.getSettings().setUserAgentString(appContext.userAgent);
            this.webView.getSettings().setSupportZoom(false);
            this.webView.getSettings().setBuiltInZoomControls(false);
            this.webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
            this.webView.getSettings().setSupportMultipleWindows(false);
            this.webView.getSettings().setLoadWithOverviewMode(false);
            this.webView.getSettings().setGeolocationEnabled(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.webView.getSettings().setDisplayZoomControls(false);
            }

            this.webView.getSettings().setUseWideViewPort(false);
            this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // The chrome client keeps the host activity for its title updates and its application
            // context.
            this.webView.setWebChromeClient(new PageChromeClient((AppCompatActivity) this.getActivity()));
            this.webView.setWebViewClient(new PageWebViewClient());
            this.webView.setFocusableInTouchMode(true);
            this.webView.setFocusable(true);
            this.webView.setHorizontalScrollBarEnabled(false);
            // Asks for focus on touch down and touch up so that text fields inside the page can
            // receive keyboard input. Returning false lets the WebView still handle the touch.
            this.webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });

            // Runs when the WebView meets content it cannot display itself. DownloadManager only
            // exists from Gingerbread on, so older devices hand the URL to any app that can view
            // it.
            this.webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return;
                    }

                    String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    // Branches on the result of b_2.a for the write-storage permission array. When
                    // it is false, b_2.a is called with 123 and the same array, and nothing is
                    // downloaded.
                    if (pub.devrel.easypermissions.b_2.a(getActivity(), PERMISSIONS)) {
                        // The download directory must exist before getDownloadUri builds a
                        // destination inside it.
                        appContext.fileManager.createDownloadDirectory();
                        DownloadManager download = (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(url));

                        // The name is derived from the URL and MIME type. It is used as the
                        // destination file name, as the notification title and in the toast.
                        String filename = appContext.fileManager.getFileName(null, url, mimetype);

                        // The destination comes from fileManager instead of the DownloadManager
                        // default folder.
                        request.setDestinationUri(appContext.fileManager.getDownloadUri(filename));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        } else {
                            request.setShowRunningNotification(true);
                        }

                        // The user setting limits the download to Wi-Fi. Otherwise mobile data is
                        // allowed as well, and roaming is never allowed.
                        if (appContext.settings.isWifiOnlyDownload()) {
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                        } else {
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                        }

                        request.setAllowedOverRoaming(false);
                        request.setTitle(filename);
                        request.setDescription(url);
                        request.setMimeType(mimetype);
                        // Queuing returns at once. DownloadManager does the transfer and shows the
                        // notification set above.
                        download.enqueue(request);
                        Toast.makeText(appContext, getString(com.formation.access.R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();
                    } else {
                        pub.devrel.easypermissions.b_2.a(getActivity(), 123, PERMISSIONS);
                    }
                }

            });
            // Page scripts reach JsBridge as the global object "WellaRen". On newer platforms only
            // its methods marked @JavascriptInterface can be called.
            this.webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");

            // ENABLE COOKIES
            try {
                // CookieSyncManager.createInstance must run before its getInstance call below,
                // which otherwise throws. A failure in this block is only logged, and setup goes
                // on.
                android.webkit.CookieSyncManager.createInstance(this.getActivity());
                CookieManager cookieManager = CookieManager.getInstance();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, WebView refuses third-party cookies by default. They are
                    // turned on here for this view.
                    cookieManager.setAcceptThirdPartyCookies(this.webView, true);
                }
                android.webkit.CookieSyncManager.getInstance().sync();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // On recreation, the saved back/forward list is restored instead of loading the
            // content again. errorShown is not saved and stays false.
            if (savedInstanceState != null) {
                this.webView.restoreState(savedInstanceState);
            } else {
                // Type "Link" means the Web data is a URL. Any other type means the data is HTML,
                // rendered under baseUrl with an empty history URL.
                if (this.web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", HeaderUtils.getAcceptLanguage(appContext));
                    this.webView.loadUrl(this.web.getData(), extraHeaders);
                } else {
                    this.webView.loadDataWithBaseURL(baseUrl, this.web.getData(), "text/html", "UTF-8", "");
                }
                errorShown = false;
            }

            // Ads
            if (appContext.moduleSettings.getModuleSetting(module.getGuid()).IsShowAd) {
                this.adContainer = (ViewGroup) this.getView().findViewById(com.formation.access.R.id.admob_web_toolbar);
                if (adManager == null) {
                    adManager = new AdManager(this.getActivity());
                }
                adManager.loadAd(adContainer);
                appContext.analytics.trackView("Web");
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Clearing lastUrl lets a link that was tapped before leaving be opened again.
        this.lastUrl = null;

        if (webView != null) {
            // WebView.onResume is public only from Honeycomb. Older devices reach it by
            // reflection, and a failure there only prints a stack trace.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.webView.onResume();
            } else {
                try {
                    Class.forName("android.webkit.WebView")
                            .getMethod("onResume", (Class<?>[]) null)
                            .invoke(webView, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Needs the host to be a MainActivity. Any other activity throws a ClassCastException
        // here.
        ActionBar actionBar = ((MainActivity) this.getActivity()).getSupportActionBar();

        // Enabling Up / Back navigation
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        super.onResume();
    }

    @Override
    public void onPause() {

        super.onPause();

        if (this.webView != null) {
            // Pauses the WebView after the fragment pauses, using the same API-level split as
            // onResume.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {this.webView.onPause();}
            else {
                try {
                    Class.forName("android.webkit.WebView")
                            .getMethod("onPause", (Class<?>[]) null)
                            .invoke(this.webView, (Object[]) null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();
        if (itemId == com.formation.access.R.id.menu_refresh) {
            // After an error page, refresh loads the module's original content again and clears
            // the flag. Otherwise a Link is reloaded in place, and stored HTML is rendered again
            // from the Web data.
            if (this.errorShown)
            {
                if (this.web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", HeaderUtils.getAcceptLanguage(appContext));
                    this.webView.loadUrl(this.web.getData(), extraHeaders);
                } else {
                    this.webView.loadDataWithBaseURL(baseUrl, this.web.getData(), "text/html", "UTF-8", "");
                }
                errorShown = false;
            }
            else {
                if (this.web.getType().equals("Link")) {
                    this.webView.reload();
                } else {
                    this.webView.loadDataWithBaseURL(baseUrl, this.web.getData(), "text/html", "UTF-8", "");
                }
            }
            // Each action invalidates the menu so that onPrepareOptionsMenu recomputes which
            // buttons show from the new history and load state.
            this.getActivity().supportInvalidateOptionsMenu();
        } else if (itemId == com.formation.access.R.id.menu_cancel) {
            // Stopping a load does not itself set pageFinished. The flags change only through the
            // client callbacks.
            this.webView.stopLoading();
            this.getActivity().supportInvalidateOptionsMenu();
        } else if (itemId == com.formation.access.R.id.menu_forward) {
            this.webView.goForward();
            this.getActivity().supportInvalidateOptionsMenu();
        } else if (itemId == com.formation.access.R.id.menu_backward) {
            this.webView.goBack();
            this.getActivity().supportInvalidateOptionsMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.formation.access.R.menu.web_fragment_option_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Back and forward appear only when the WebView history has an entry in that direction.
        if (this.webView != null && this.webView.canGoBack()) {
            menu.findItem(com.formation.access.R.id.menu_backward).setVisible(true);
        } else {
            menu.findItem(com.formation.access.R.id.menu_backward).setVisible(false);
        }
        if (this.webView != null && this.webView.canGoForward()) {
            menu.findItem(com.formation.access.R.id.menu_forward).setVisible(true);
        } else {
            menu.findItem(com.formation.access.R.id.menu_forward).setVisible(false);
        }
        // Refresh and cancel swap places. Refresh shows only when the page has finished and no
        // redirect is pending, and cancel shows otherwise.
        if (this.pageFinished && !this.redirected) {
            menu.findItem(com.formation.access.R.id.menu_cancel).setVisible(false);
            menu.findItem(com.formation.access.R.id.menu_refresh).setVisible(true);
        } else {
            menu.findItem(com.formation.access.R.id.menu_cancel).setVisible(true);
            menu.findItem(com.formation.access.R.id.menu_refresh).setVisible(false);
        }

        MenuItem itemRefresh = menu.findItem(com.formation.access.R.id.menu_refresh);
        MenuItem itemCancel = menu.findItem(com.formation.access.R.id.menu_cancel);
        MenuItem itemForward = menu.findItem(com.formation.access.R.id.menu_forward);
        MenuItem itemBackward = menu.findItem(com.formation.access.R.id.menu_backward);

        // The icons follow the app theme so they stay visible on a dark or light action bar.
        if (appContext.themeManager.getThemeMode() == ColorUtils.Theme.DARK) {
            itemRefresh.setIcon(com.formation.access.R.drawable.ic_refresh_white_24dp);
            itemCancel.setIcon(com.formation.access.R.drawable.holo_dark_navigation_cancel);
            itemForward.setIcon(com.formation.access.R.drawable.holo_dark_navigation_forward);
            itemBackward.setIcon(com.formation.access.R.drawable.holo_dark_navigation_back);
        } else {
            itemRefresh.setIcon(com.formation.access.R.drawable.ic_refresh_black_24dp);
            itemCancel.setIcon(com.formation.access.R.drawable.holo_light_navigation_cancel);
            itemForward.setIcon(com.formation.access.R.drawable.holo_light_navigation_forward);
            itemBackward.setIcon(com.formation.access.R.drawable.holo_light_navigation_back);
        }

        // For stored HTML, refresh stays hidden even when idle. For example, with pageFinished
        // true and redirected false, a non-Link module shows neither refresh nor cancel.
        if (this.web.getType().equals("Link")) {
            itemRefresh.setVisible(this.pageFinished && !this.redirected);
        } else {
            itemRefresh.setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The back/forward list is saved into the fragment's own bundle. onViewCreated reads it
        // back through restoreState.
        this.webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is used by every chooser launch in PageChromeClient.
        if (requestCode == 1) {
            if (this.filePathCallback != null) {
                // A cancelled pick or missing data gives null. The callback still receives that
                // null, because the WebView waits for an answer before it will open another
                // chooser.
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result != null) {
                    // The picked content Uri is turned into a filesystem path and passed on as a
                    // file Uri.
                    String path = FileUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    this.filePathCallback.onReceiveValue(uri);
                }
                else {
                    this.filePathCallback.onReceiveValue(null);
                }
                // Clearing the callback keeps a later result from being delivered to it twice.
                filePathCallback = null;
            }
            // Same handling for the array callback used on newer WebViews, wrapping the single Uri
            // in a one-element array.
            if (this.filePathCallbacks != null) {
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                if (result != null) {
                    String path = FileUtils.getPath(getActivity(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    this.filePathCallbacks.onReceiveValue(new Uri[] {uri});
                }
                else {
                    this.filePathCallbacks.onReceiveValue(null);
                }
                filePathCallbacks = null;
            }
        }
    }

    /**
     * Decides which navigations stay in this WebView, shows the error page, and keeps the shared
     * load-state flags up to date.
     */
    final class PageWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error text is shown as a toast. The failed page is then replaced by an inline
            // page built from string resources.
            Toast.makeText(appContext, description, Toast.LENGTH_SHORT).show();
            // The flag lets the next refresh load the module's content instead of reloading this
            // error HTML.
            WebFragment.this.errorShown = true;
            webView.loadDataWithBaseURL(baseUrl,
                    "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>" + getString(com.formation.access.R.string.page_not_found) + "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>" + getString(com.formation.access.R.string.page_not_found) + "</h1> <br /> <p>" + getString(com.formation.access.R.string.page_not_found_desc) + "<br></p></div></center> <br /> </div> </center> </body> </html>",
                    "text/html", "UTF-8", "");
        }

        /**
         * Returning true means the WebView does not load the URL, and false lets it load. The
         * checks run in order and the first match wins.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A navigation that arrives while a page is still loading counts as a redirect.
            if (!WebFragment.this.pageFinished) {
                WebFragment.this.redirected = true;
            }

            WebFragment.this.pageFinished = false;

            // Requests for this page are swallowed and never loaded.
            if (url.endsWith("simple-loading.html")) {
                return true;
            }

            // Feed links open in an external app.
            if (url.endsWith("/latest.rss")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                WebFragment.this.startActivity(i);
                return true;
            }

            // Share and comment-service links open outside the app. A protocol-relative URL gets
            // "http:" in front so it parses with a scheme.
            if (url.contains("//redirect.disqus.com") ||
                url.startsWith("https://www.facebook.com/sharer.php") ||
                url.startsWith("https://twitter.com/intent/tweet?url=") ||
                url.equals("http://disqus.com/") ||
                url.equals("http://disqus.com/account/") ||
                url.startsWith("http://docs.disqus.com/kb")) {
                if (url.startsWith("//")) url = "http:" + url;
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                WebFragment.this.startActivity(i);
                return true;
            }

            if (url == null)
                return false;

            // A repeat of the previous URL is swallowed. This stops a second activity launch from
            // a double tap or a repeated callback.
            if (lastUrl != null && lastUrl.equals(url))
            {
                return true;
            }

            lastUrl = url;

            try {

                if (url != null && url.startsWith("market://")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }

                try {
                    // For example, "wellaren.youtube:abc123" gives the video id "abc123", which
                    // opens "vnd.youtube:abc123". A bare prefix with nothing after it falls
                    // through to the next checks.
                    if (url.startsWith("wellaren.youtube:")) {
                        if (url.startsWith("wellaren.youtube:")
                        && url.length() > "wellaren.youtube:".length()) {
                            String videoId = url.substring("wellaren.youtube:"
                                    .length());
                            Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("vnd.youtube:" + videoId));
                            intent.putExtra("VIDEO_ID", videoId);
                            startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    if (url.startsWith("wellaren.video:")) {
                        // replace removes every occurrence of the prefix, not only the leading
                        // one. The remainder is played in ExoMediaPlayerActivity.
                        String videoUrl = url.replace("wellaren.video:", "");

                        try {
                            Intent myIntent = new Intent(appContext, ExoMediaPlayerActivity.class);
                            myIntent.putExtra("URL", videoUrl);
                            WebFragment.this.startActivity(myIntent);
                            // Returns true even when the launch fails, so the WebView never tries
                            // to load the custom scheme itself.
                            return true;
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    if (url.startsWith("wellaren.audio:")) {
                        String audioUrl = url.replace("wellaren.audio:", "");

                        try {
                            // The audio URL is used as both arguments of setMedia on the shared
                            // player. Autoplay is turned off before MediaPlayerActivity opens.
                            appContext.mediaPlayer.setMedia(audioUrl, audioUrl);
                            appContext.mediaPlayer.setAutoPlay(false);
                            Intent intent = new Intent(WebFragment.this.getActivity(), MediaPlayerActivity.class);
                            startActivity(intent);
                            return true;
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                            return true;
                        }
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    if (url.startsWith(baseUrl)) {
                        Intent i = new Intent(WebFragment.this.getActivity(), WebBrowserActivity.class);
                        i.putExtra("URL", url.replace(baseUrl, "http://"));
                        WebFragment.this.getActivity().startActivity(i);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }

                try {
                    if (url.startsWith("wtai://wp/") && url.startsWith("wtai://wp/mc;")) {
                        // wtai and wtai://wp/mc;tel:xxxxxxx
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri
                                .parse("tel:" + url.substring(13)));
                        WebFragment.this.startActivity(i);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                try {
                    // ACTION_DIAL opens the dialer with the number filled in. It does not place
                    // the call.
                    if (url.startsWith("tel:")) {
                        // tel:xxxxxxx
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse(url));
                        WebFragment.this.startActivity(intent);
                        return true;
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    return false;
                }

                // about: URLs load inside the WebView.
                if (url.startsWith("about:")) {
                    return false;
                }

                // mailto: links go to a mail app through ACTION_SENDTO.
                if (url.startsWith("mailto:")) {
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    WebFragment.this.startActivity(i);
                    return true;
                }

                // During a redirect, the URL loads in this same view with the language header.
                // Returning true stops the WebView from loading it a second time without the
                // header.
                if (redirected) {

                    try {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Accept-Language", HeaderUtils.getAcceptLanguage(appContext));
                        view.loadUrl(url, extraHeaders);
                        return true;
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }

                // A scheme other than http or https is parsed as an intent URI. If it does not
                // parse, the WebView tries to load it.
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    Intent intent;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (URISyntaxException ex) {
                        // Can't open using intent; must be an ordinary URL
                        Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
                        return false;
                    }

                    try {
                        ResolveInfo info =
                                appContext.getPackageManager().resolveActivity(intent, 0);
                        // When no activity matches and the intent names a package, a market search
                        // for that package opens instead.
                        if (info == null) {
                            String packagename = intent.getPackage();
                            if (packagename != null) {
                                Intent market =
                                        new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://search?q=pname:"
                                                        + packagename));
                                market.addCategory(Intent.CATEGORY_BROWSABLE);
                                WebFragment.this.startActivity(market);
                                return true;
                            }
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                        return false;
                    }

                    // Adding the browsable category and clearing the component and selector means
                    // the intent is matched by its action, data and category, not by a component
                    // named in the URI.
                    if (intent != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                    }
                    try {
                        // startActivityIfNeeded returns false when the current activity would
                        // handle the intent. In that case, or if no activity is found, control
                        // falls through to the final ACTION_VIEW attempt.
                        if (WebFragment.this.getActivity().startActivityIfNeeded(intent, -1)) {
                            return true;
                        }
                    } catch (android.content.ActivityNotFoundException ex) {
                        ErrorLogger.log(ex);
                    }
                } else {

                    // http and https URLs are routed by the MIME type MimeUtils gives for the URL.
                    String mimetype = MimeUtils.getMimeType(url);

                    // Video, audio and image URLs open in WebActionActivity.
                    if (mimetype != null && (mimetype.contains("video") || mimetype.contains("audio") || mimetype.contains("image"))) {
                        Intent intent = new Intent(getActivity(), WebActionActivity.class);
                        intent.putExtra("URL", url);
                        getActivity().startActivity(intent);
                    }
                    else if (mimetype != null && mimetype.contains("application") && !mimetype.contains("xhtml") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        if (pub.devrel.easypermissions.b_2.a(getActivity(), PERMISSIONS)) {
                            appContext.fileManager.createDownloadDirectory();
                            DownloadManager download = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                            DownloadManager.Request request = new DownloadManager.Request(
                                    Uri.parse(url));

                            String filename = appContext.fileManager.getFileName(null, url, mimetype);

                            request.setDestinationUri(appContext.fileManager.getDownloadUri(filename));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                            } else {
                                request.setShowRunningNotification(true);
                            }

                            if (appContext.settings.isWifiOnlyDownload()) {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                            } else {
                                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                            }

                            request.setAllowedOverRoaming(false);
                            request.setTitle(filename);
                            request.setDescription(url);
                            request.setMimeType(mimetype);

                            download.enqueue(request);
                            Toast.makeText(appContext, getString(com.formation.access.R.string.downloading) + ": " + filename, Toast.LENGTH_LONG).show();
                        } else {
                            pub.devrel.easypermissions.b_2.a(getActivity(), 123, PERMISSIONS);
                        }
                    }
                    else {
                        // Any other web page, including one with an unknown MIME type, opens in
                        // WebBrowserActivity and not in this view.
                        Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
                        intent.putExtra("URL", url);
                        getActivity().startActivity(intent);
                        return true;
                    }

                    // Downloads and media hand-offs also return true, so the WebView never loads
                    // those URLs itself.
                    return true;
                }
            } catch (Exception ex) {
                // Any exception in the checks above falls through to the generic ACTION_VIEW
                // attempt below.
                ErrorLogger.log(ex);
            }

            try {
                // The last resort is any app that can view the URL. If that also fails, false lets
                // the WebView load the URL itself.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getActivity().startActivity(i);
                return true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                return false;
            }
        }

        /**
         * Loads the module's own content again, using the same Link or HTML split as the first
         * load. Any failure is only logged.
         */
        private void loadContent(WebView view) {
            try {
                if (WebFragment.this.web.getType().equals("Link")) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Accept-Language", HeaderUtils.getAcceptLanguage(appContext));
                    view.loadUrl(WebFragment.this.web.getData(), extraHeaders);
                } else {
                    view.loadDataWithBaseURL(baseUrl, WebFragment.this.web.getData(), "text/html", "UTF-8", "");
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks a load as running and invalidates the menu, so cancel replaces refresh. The
            // activity check covers callbacks that arrive after the fragment is detached.
            WebFragment.this.pageFinished = false;

            if (WebFragment.this.getActivity() != null) {
                WebFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            // The start of the base page of stored HTML needs no further handling.
            if (url.equals(baseUrl)) return;

            if (url.startsWith("http://comment")) {
                loadContent(view);
                return;
            }

            if (url.startsWith("http://disqus.com/_ax/google/complete/") || url.startsWith("http://disqus.com/_ax/facebook/complete/")) {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // A pending redirect holds pageFinished false for this finish. The else branch below
            // then clears redirected, so the next finish marks the page done and refreshes the
            // menu.
            if (!WebFragment.this.redirected) {
                WebFragment.this.pageFinished = true;
            }

            if (WebFragment.this.pageFinished && !WebFragment.this.redirected) {
                if (WebFragment.this.getActivity() != null) {
                    WebFragment.this.getActivity().supportInvalidateOptionsMenu();
                }
            } else {
                WebFragment.this.redirected = false;
            }

            if (url.startsWith("http://disqus.com/logout")) {
                // After a logout page, every WebView cookie is removed and the content reloads.
                // Clearing history keeps Back from returning to the comment-service pages.
                CookieManager.getInstance().removeAllCookie();
                loadContent(view);
                webView.clearHistory();
            } else if  (url.startsWith("http://disqus.com/next/login-success/") ||
                        url.startsWith("http://disqus.com/_ax/twitter/complete/")) {
                // After a login completes, the content reloads and the history is cleared the same
                // way, but cookies are kept.
                loadContent(view);
                webView.clearHistory();
            }
        }
    }

    /**
     * Methods that page JavaScript calls through the "WellaRen" object registered in
     * onViewCreated.
     */
    public final class JsBridge {
        Context context;
        /**
         * The context is the host activity and is used only for toasts.
         */
        JsBridge(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }

        @android.webkit.JavascriptInterface
        public String getDisplayTheme() {
            // Returns the primary background colour of the current theme, so the page can match
            // the app.
            return appContext.themeManager.theme.PrimaryBgColor;
        }
    }

    /**
     * Handles the browser-chrome side of the WebView: progress, the page title, the video loading
     * view and file choosers.
     */
    final class PageChromeClient extends WebChromeClient {
        private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        /**
         * Created the first time the WebView asks for it, then reused.
         */
        private ProgressBar loadingView;

        private AppCompatActivity activity;
        private ApplicationContext appContext;

        /**
         * Needs an AppCompatActivity so its context can be cast to ApplicationContext.
         */
        public PageChromeClient(AppCompatActivity activity) {
            super();
            this.activity = activity;
            appContext = (ApplicationContext) this.activity.getApplicationContext();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            WebFragment.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            WebFragment.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            WebFragment.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
        }

        /**
         * On Lollipop and later, only the Uri-array callback is used. The parameter shadows the
         * outer single-Uri field, so the value goes to filePathCallbacks. Returning true promises
         * that onActivityResult will answer it.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            filePathCallbacks = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            WebFragment.this.startActivityForResult(
                    Intent.createChooser(i, "File Chooser"),
                    1);
            return true;
        }

        @Override
        public View getVideoLoadingProgressView() {

            if (loadingView == null) {
                loadingView = new ProgressBar(appContext);
            }
            return loadingView;

        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // Below 100 the bar shows the value. At 100 it hides and resets to 0, so the next load
            // starts from empty.
            if (newProgress < 100) {
                WebFragment.this.progressBar.setVisibility(View.VISIBLE);
                WebFragment.this.progressBar.setProgress(newProgress);
            } else {
                WebFragment.this.progressBar.setVisibility(View.GONE);
                WebFragment.this.progressBar.setProgress(0);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

            super.onReceivedTitle(view, title);

            try {
                // Only a non-empty page title replaces the app name set in onCreate. A failure,
                // such as no activity being attached, is logged.
                if (!TextUtils.isEmpty(title)) {
                    ((AppCompatActivity) WebFragment.this.getActivity()).getSupportActionBar().setTitle(title);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }
}
