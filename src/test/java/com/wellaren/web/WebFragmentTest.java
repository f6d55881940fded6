/*
 * Exercises WebFragment through MainActivity with Robolectric's WebView shadow. Each test opens a
 * module, takes the fragment's WebViewClient and WebChromeClient from the shadow and calls them as
 * a page would. It then checks what loads, which menu items show, which screens or outside apps
 * start, and what gets downloaded or played. The Website module loads a URL and About loads HTML
 * data; the app's settings object is changed in place to test theme effects.
 */
package com.wellaren.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.formation.access.R;
import com.wellaren.Screens;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    private MainActivity activity;
    private WebView webView;
    private WebViewClient client;
    private WebChromeClient chrome;
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();

    private void open(String module) {
        show(Screens.open(module));
    }

    private void show(MainActivity shown) {
        // Re-reads the web view and its clients from the given activity; it is called again after
        // a recreate because the old views are gone.
        this.activity = shown;
        this.webView = shown.findViewById(R.id.web);
        this.client = shadowOf(this.webView).getWebViewClient();
        this.chrome = shadowOf(this.webView).getWebChromeClient();
    }

    private Menu menu() {
        return Screens.optionsMenu(this.activity);
    }

    private boolean visible(int item) {
        // Builds a fresh menu each time, so the result reflects the fragment's current state.
        return menu().findItem(item).isVisible();
    }

    /** A link tapped on a page that had finished loading. */
    private void tap(String url) {
        // onPageFinished comes first, so the link counts as tapped on a loaded page. A true return
        // means the fragment handled the URL itself instead of letting the web view load it.
        this.client.onPageFinished(this.webView, url);
        assertTrue(this.client.shouldOverrideUrlLoading(this.webView, url));
    }

    private Intent started() {
        // Intents the fragment starts are recorded on the activity.
        return shadowOf(this.activity).getNextStartedActivity();
    }

    @Test
    public void linkModuleLoadsItsUrlInTheDevicesLanguageAndFollowsProgressAndTitle() {
        // With a French device locale, the module URL is loaded with an Accept-Language header of
        // fr-FR, and the web view uses the app's user agent.
        RuntimeEnvironment.setQualifiers("fr-rFR");
        open("Website");
        assertEquals("https://example.org/", shadowOf(this.webView).getLastLoadedUrl());
        assertEquals("fr-FR", shadowOf(this.webView).getLastAdditionalHttpHeaders().get("Accept-Language"));
        assertEquals(this.app.userAgent, this.webView.getSettings().getUserAgentString());

        ProgressBar progress = this.activity.findViewById(R.id.web_progress);
        // Progress below 100 shows the bar with that value; 100 hides it.
        this.chrome.onProgressChanged(this.webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        this.chrome.onProgressChanged(this.webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // The page title becomes the action bar title.
        this.chrome.onReceivedTitle(this.webView, "Example Domain");
        assertEquals("Example Domain", this.activity.getSupportActionBar().getTitle());
    }

    @Test
    public void htmlModuleLoadsItsDataAtTheBaseUrl() {
        open("About");
        // HTML content goes in as data under the fixed base URL, and the About module shows no
        // refresh item.
        assertEquals("http://wellaren_base", shadowOf(this.webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(this.webView).getLastLoadDataWithBaseURL().data.contains("About us"));
        assertFalse(visible(R.id.menu_refresh));
    }

    @Test
    public void menuFollowsTheWebViewAndTheTheme() {
        open("Website");
        // While idle, refresh shows. Cancel shows only while a page loads, and back or forward
        // only when the history allows them.
        assertTrue(visible(R.id.menu_refresh));
        assertFalse(visible(R.id.menu_cancel));
        assertFalse(visible(R.id.menu_backward));
        assertFalse(visible(R.id.menu_forward));
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        // A page start swaps refresh for cancel until onPageFinished.
        this.client.onPageStarted(this.webView, "https://example.org/a", null);
        assertTrue(visible(R.id.menu_cancel));
        assertFalse(visible(R.id.menu_refresh));
        shadowOf(this.activity).clickMenuItem(R.id.menu_cancel);
        this.client.onPageFinished(this.webView, "https://example.org/a");

        // Two history entries make back possible, and going back once then makes forward possible.
        shadowOf(this.webView).pushEntryToHistory("https://example.org/");
        shadowOf(this.webView).pushEntryToHistory("https://example.org/a");
        assertTrue(visible(R.id.menu_backward));
        shadowOf(this.activity).clickMenuItem(R.id.menu_backward);
        assertEquals(1, shadowOf(this.webView).getGoBackInvocations());
        assertTrue(visible(R.id.menu_forward));
        shadowOf(this.activity).clickMenuItem(R.id.menu_forward);
        assertEquals(1, shadowOf(this.webView).getGoForwardInvocations());

        // Any PrimaryBgColor other than "DARK" counts as light, so the back item switches to the
        // light icon.
        this.app.settings.theme.PrimaryBgColor = "LIGHT";
        assertEquals(R.drawable.holo_light_navigation_back, shadowOf(menu().findItem(R.id.menu_backward).getIcon()).getCreatedFromResId());
    }

    @Test
    public void loadErrorShowsTheNotFoundPageAndRefreshLoadsTheModuleAgain() {
        open("Website");
        // A failed load shows the error's description as a toast and loads a not-found page as
        // data.
        this.client.onReceivedError(this.webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "https://example.org/");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(this.webView).getLastLoadDataWithBaseURL().data.contains("Page not found"));

        // Refresh reloads the module's own URL, not whatever page the web view shows now.
        this.webView.loadUrl("about:blank");
        shadowOf(this.activity).clickMenuItem(R.id.menu_refresh);
        assertEquals("https://example.org/", shadowOf(this.webView).getLastLoadedUrl());
    }

    @Test
    public void linksOpenTheAppsScreens() {
        open("About");
        // An app that targets a current Android may start no activity from its application context.
        this.app.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.VANILLA_ICE_CREAM;
        // A page on another host opens in WebBrowserActivity.
        tap("https://other.example/page.html");
        assertEquals(WebBrowserActivity.class.getName(), started().getComponent().getClassName());
        tap("http://wellaren_basewww.example.com/news");
        assertEquals("http://www.example.com/news", started().getStringExtra("URL"));
        // A video file link opens WebActionActivity, while a link with the app's video scheme
        // opens ExoMediaPlayerActivity with the address after the scheme.
        tap("https://example.org/clip.mp4");
        Intent media = started();
        assertEquals(WebActionActivity.class.getName(), media.getComponent().getClassName());
        tap("wellaren.video:https://example.org/film.mp4");
        Intent video = started();
        assertEquals(ExoMediaPlayerActivity.class.getName(), video.getComponent().getClassName());

        // The action screen loads the link and takes the page title as its own; the player
        // screen's VideoView gets the address and is started.
        Activity browser = Robolectric.buildActivity(WebActionActivity.class, media).setup().get();
        WebView page = (WebView) Screens.content(browser);
        assertEquals("https://example.org/clip.mp4", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "clip.mp4");
        assertEquals("clip.mp4", browser.getTitle());
        VideoView player = (VideoView) Screens.content(Robolectric.buildActivity(ExoMediaPlayerActivity.class, video).setup().get());
        assertEquals("https://example.org/film.mp4", shadowOf(player).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }

    @Test
    public void audioLinkWaitsInTheMediaPlayerUntilPlayIsPressed() {
        String song = "https://example.org/song.mp3";
        // Registers the song with the MediaPlayer shadow (1000 ms long, no preparation delay) so
        // it can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
        open("About");
        tap("wellaren.audio:" + song);
        Intent intent = started();
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // The player is handed over without auto-play, so nothing plays until the button is
        // pressed.
        assertFalse(this.app.mediaPlayer.isAutoPlay());

        Activity screen = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) Screens.content(screen);
        // Child 0 shows the address and child 1 is the play/pause button, whose label reads
        // "Pause" while playing.
        assertEquals(song, ((TextView) layout.getChildAt(0)).getText().toString());
        assertFalse(this.app.mediaPlayer.isPlaying());
        layout.getChildAt(1).performClick();
        // Idled before the check, so anything the click posted has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(this.app.mediaPlayer.isPlaying());
        assertEquals("Pause", ((TextView) layout.getChildAt(1)).getText().toString());
        layout.getChildAt(1).performClick();
        assertFalse(this.app.mediaPlayer.isPlaying());
    }

    @Test
    public void otherSchemesLeaveTheApp() {
        open("About");
        // Each scheme here goes to another app through an intent. Phone links dial, and a wtai
        // call link becomes a tel: link with the same number. Mail links use SENDTO, market links
        // pass through unchanged and the app's youtube scheme becomes vnd.youtube with the same
        // id. RSS and tweet-intent links are viewed.
        tap("tel:5550100");
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        tap("wtai://wp/mc;5550101");
        assertEquals("tel:5550101", started().getDataString());
        tap("mailto:team@example.org");
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
        tap("market://details?id=org.example.app");
        assertEquals("market://details?id=org.example.app", started().getDataString());
        tap("wellaren.youtube:abc123");
        assertEquals("vnd.youtube:abc123", started().getDataString());
        tap("https://example.org/latest.rss");
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        tap("https://twitter.com/intent/tweet?url=https://example.org/");
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        // An intent: link naming a package leads to a market search for that package.
        tap("intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end");
        assertEquals("market://search?q=pname:com.example.scanner", started().getDataString());
    }

    @Test
    public void fileLinkDownloadsIntoTheDownloadFolderWithPermission() {
        // The storage permission is granted up front, so the download goes ahead.
        shadowOf(this.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("About");
        // A link to a PDF is downloaded rather than shown. It makes one request, named after the
        // link's last segment and allowed on Wi-Fi and mobile, announced by a toast and saved into
        // a folder that exists.
        tap("https://example.org/files/report.pdf");
        DownloadManager downloads = (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals("report.pdf", request.getDestination().getLastPathSegment());
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, request.getAllowedNetworkTypes());
        assertEquals("Downloading: report.pdf", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(request.getDestination().getPath()).getParentFile().isDirectory());
    }

    @Test
    public void downloadWithoutPermissionAsksForItAndEnqueuesNothing() {
        open("Website");
        // A download the page offers without the permission only asks for it, with request code
        // 123, and queues nothing.
        shadowOf(this.webView).getDownloadListener().onDownloadStart("https://example.org/app.zip", "agent", null, "application/zip", 10);
        assertEquals(123, shadowOf(this.activity).getLastRequestedPermission().requestCode);
        DownloadManager downloads = (DownloadManager) this.app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void chosenFileGoesBackToThePageAsAFileAndCancelGivesNull() {
        open("Website");
        // A one-slot array, so the anonymous callback can hand its value back to the test.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        };
        Uri photo = Uri.parse("content://com.example.photos/images/photo.png");
        // The content resolver serves three bytes for the picked image.
        shadowOf(this.app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        this.chrome.onShowFileChooser(this.webView, callback, null);
        Intent chooser = shadowOf(this.activity).getNextStartedActivityForResult().intent;
        // The chooser wraps a GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(this.activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        // An OK result reaches the page as a file: Uri whose file holds the same 3 bytes, so the
        // content is copied to a local file.
        assertEquals("file", chosen[0][0].getScheme());
        assertEquals(3, new File(chosen[0][0].getPath()).length());

        this.chrome.onShowFileChooser(this.webView, callback, null);
        // A cancelled choice still calls back, with null, so the page's callback is always
        // answered.
        shadowOf(this.activity).receiveResult(shadowOf(this.activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(chosen[0]);
    }

    @Test
    public void javaScriptBridgeShowsToastsAndTellsTheTheme() {
        open("Website");
        // The bridge is registered under the JavaScript name "WellaRen".
        WebFragment.JsBridge bridge = (WebFragment.JsBridge) shadowOf(this.webView).getJavascriptInterface("WellaRen");
        bridge.showToast("Hello from the page");
        // Idled because the toast is shown through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello from the page", ShadowToast.getTextOfLatestToast());
        // With the app's default theme, the bridge reports "DARK".
        assertEquals("DARK", bridge.getDisplayTheme());
    }

    @Test
    public void adAndAnalyticsOnlyWhereTheModuleShowsAds() {
        open("Website");
        // Website shows ads: one ad view in the toolbar container and an Analytics log of "view:
        // Web". About shows none and logs no further Analytics view.
        assertEquals(1, ((ViewGroup) this.activity.findViewById(R.id.admob_web_toolbar)).getChildCount());
        int views = ShadowLog.getLogsForTag("Analytics").size();
        assertEquals("view: Web", ShadowLog.getLogsForTag("Analytics").get(views - 1).msg);
        Screens.openModule(this.activity, "About");
        assertEquals(0, ((ViewGroup) this.activity.findViewById(R.id.admob_web_toolbar)).getChildCount());
        assertEquals(views, ShadowLog.getLogsForTag("Analytics").size());
    }

    @Test
    public void webViewHistoryIsRestoredWhenTheActivityIsRecreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        show(controller.get());
        shadowOf(this.webView).pushEntryToHistory("https://example.org/");
        shadowOf(this.webView).pushEntryToHistory("https://example.org/next");
        // Recreating the activity keeps the web view's history: the new web view can go back, and
        // its current entry is the last one pushed.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        show(controller.get());
        assertTrue(this.webView.canGoBack());
        assertEquals("https://example.org/next", this.webView.copyBackForwardList().getCurrentItem().getUrl());
    }
}
