/*
 * Checks PWWebView through its manager and clients. Props and commands go in through the manager,
 * and the engine's callbacks are called by hand. Results are then read from the shadow's recorded
 * loads and calls, or from the last event ReactHost captured, through seen.
 */
package co.nortezo.reactnative.pwwebview;

import static co.nortezo.reactnative.pwwebview.EngineShadowWebView.engine;
import static co.nortezo.reactnative.pwwebview.EngineShadowWebView.newWindowMessage;
import static co.nortezo.reactnative.pwwebview.EngineShadowWebView.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.react.bridge.ReadableArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PWWebViewTest {
    /**
     * JUnit makes a new instance per test, so each test starts with its own host and a view tagged
     * 42 that no other test has touched.
     */
    private final ReactHost host = new ReactHost(42);
    private final WebView webView = host.webView;
    private final EngineShadowWebView engine = engine(webView);
    private final PWWebViewClient client = (PWWebViewClient) engine.getWebViewClient();
    private final PWWebChromeClient chromeClient = (PWWebChromeClient) engine.getWebChromeClient();

    @Test
    public void registersOneViewManagerWithItsCommandsAndEvents() {
        assertEquals("PWWebView", host.manager.getName());
        // Map equality needs exactly these keys, so a new command or event fails this until it is
        // listed here.
        assertEquals(Set.of("loadUrl", "goBackward", "goForward", "refresh", "postMessage"), host.manager.getCommandsMap().keySet());
        assertEquals(Map.of("STATE_CHANGED", bubbled("onStateChanged"), "PROGRESS_CHANGED", bubbled("onProgressChanged"),
                "URL_LOADING_BLOCKED", bubbled("onUrlLoadingBlocked"), "MESSAGE_POSTED", bubbled("onMessage")),
                host.manager.getExportedCustomBubblingEventTypeConstants());
    }

    @Test
    public void createsAFullSizeWebViewWithItsSettingsClientsAndInterface() {
        // The fixture's view was built before this version was set, so a second ReactHost is made
        // to read the version when its web view is created.
        shadowOf(host.activity.getPackageManager()).getInternalMutablePackageInfo(host.activity.getPackageName()).versionName = "1.2.3";
        WebView created = new ReactHost(1).webView;
        WebSettings settings = created.getSettings();
        assertEquals(-1, created.getLayoutParams().height);
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled() && settings.supportMultipleWindows());
        assertEquals(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, settings.getMixedContentMode());
        assertTrue(settings.getUserAgentString().endsWith("/1.2.3"));
        assertTrue(engine(created).getJavascriptInterface("PWWebView") != null);
    }

    @Test
    public void propsLoadTheUrlOrTheHtml() throws Exception {
        host.manager.updateProperty(webView, "url", "https://example.com/");
        assertEquals("https://example.com/", engine.getLastLoadedUrl());
        host.manager.updateProperty(webView, "html", "<p>100% #1</p>");
        // The % and # in the HTML come back unchanged, with MIME type text/html and UTF-8 encoding
        // concatenated after the data.
        assertEquals("<p>100% #1</p>text/htmlUTF-8", engine.getLastLoadDataWithBaseURL().data
                + engine.getLastLoadDataWithBaseURL().mimeType + engine.getLastLoadDataWithBaseURL().encoding);
    }

    @Test
    public void commandsReachTheWebView() {
        engine.pushEntryToHistory("https://example.com/");
        engine.pushEntryToHistory("https://example.com/b");
        for (String command : new String[] {"goBackward", "goForward", "refresh"}) {
            host.command(command);
        }
        host.command("loadUrl", "https://example.com/a");
        host.command("postMessage", "{\"data\": 1}");
        // "111" is one goBack, one goForward and one reload, followed by the URL the loadUrl
        // command loaded.
        assertEquals("111https://example.com/a", "" + engine.getGoBackInvocations() + engine.getGoForwardInvocations()
                + engine.getReloadInvocations() + engine.getLastLoadedUrl());
        // The postMessage argument is expected inside the evaluated script as the data of a
        // MessageEvent dispatched on window; .* leaves the script's other text free.
        assertTrue(engine.getLastEvaluatedJavascript().matches(
                ".*var data = \\{\"data\": 1}; +var event = new MessageEvent\\('message', data\\); +window.dispatchEvent\\(event\\).*"));
    }

    @Test
    public void stateAndProgressEventsCarryTheStateAndTheViewTag() {
        // getProgress returns this field, so each value is set before the callback that reads the
        // state: loading is expected at 10 and not at 100.
        engine.progress = 10;
        client.doUpdateVisitedHistory(webView, "https://example.com/", false);
        assertEquals("42 STATE_CHANGED https://example.com/ true", seen("url", "loading"));
        assertEquals(Set.of("url", "loading", "title", "canGoBack", "canGoForward", "progress"), host.last().data().keySet());
        engine.progress = 60;
        chromeClient.onProgressChanged(webView, 60);
        assertEquals("42 PROGRESS_CHANGED 60", seen("progress"));
        engine.progress = 100;
        client.onPageFinished(webView, "https://example.com/");
        assertEquals("42 STATE_CHANGED false", seen("loading"));
        engine.progress = 50;
        // With progress at 50 the error still ends loading, and the event reports the failing URL,
        // not the last visited one.
        client.onReceivedError(webView, -2, "down", "https://example.com/down");
        assertEquals("42 STATE_CHANGED https://example.com/down false", seen("url", "loading"));
    }

    @Test
    public void eachViewKeepsItsOwnUrlStateAndWhiteList() throws Exception {
        // A second view from the same manager gets its own client and tag 43; the whitelist below
        // is set on the first view only.
        WebView other = host.show(43);
        host.manager.updateProperty(webView, "whiteList", new ReadableArray("example\\.com"));
        host.manager.updateProperty(webView, "url", "https://example.com/");
        PWWebViewClient otherClient = (PWWebViewClient) engine(other).getWebViewClient();
        assertFalse(otherClient.shouldOverrideUrlLoading(other, request("https://other.org/")));
        otherClient.onReceivedError(other, -2, "down", "https://other.org/");
        chromeClient.onProgressChanged(webView, 10);
        // Though the second view failed last, the first view's progress event still carries its
        // own URL and loading flag, so state is kept per view.
        assertEquals("42 PROGRESS_CHANGED https://example.com/ true", seen("url", "loading"));
    }

    @Test
    public void pageMessagesReachJs() {
        ((PWWebViewClient.PWWebViewJavascriptInterface) engine.getJavascriptInterface("PWWebView")).postMessage("hi");
        // The event is checked only after the main looper's queue has run, as it is expected to
        // arrive through that queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42 MESSAGE_POSTED hi true", seen("data", "loading"));
    }

    @Test
    public void whiteListBlocksHostsThatMatchNoPattern() throws Exception {
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://any.org/")));
        host.manager.updateProperty(webView, "whiteList", new ReadableArray());
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://any.org/")));
        host.manager.updateProperty(webView, "whiteList", new ReadableArray("nothing", "(.*\\.)?example\\.com"));
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://www.example.com/")));
        assertTrue(host.events.isEmpty());

        engine.setCanGoBack(true);
        // The host must match a pattern as a whole: example.com.evil.org contains example.com, yet
        // it is blocked.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.com.evil.org/")));
        assertEquals("42 URL_LOADING_BLOCKED https://example.com.evil.org/", seen("url"));
        // A block is expected to load window.close() as a javascript: URL and, with canGoBack set
        // above, to go back once.
        assertEquals("javascript:window.close();1", engine.getLastLoadedUrl() + engine.getGoBackInvocations());
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:a@example.com")));
        assertEquals("42 URL_LOADING_BLOCKED mailto:a@example.com", seen("url"));
    }

    @Test
    public void otherSchemesGoToAndroid() {
        // tel is handed to Android as a VIEW intent for the same URI, and the click counts as
        // handled.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tel:123")));
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:123")).toUri(0), started().toUri(0));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent:#Intent;S.browser_fallback_url=https://example.com/f;end")));
        assertEquals("https://example.com/f", engine.getLastLoadedUrl());
        // A file: fallback is not loaded, so the last loaded URL stays the https fallback from
        // before.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent:#Intent;S.browser_fallback_url=file:///sdcard/a.html;end")));
        assertEquals("https://example.com/f", engine.getLastLoadedUrl());
        takes(new Intent("com.example.OPEN"));
        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent:#Intent;action=com.example.OPEN;component=com.other/.Secret;end")));
        // The started intent equals one with only the action, so the component named in the link
        // is expected to be dropped before starting.
        assertEquals(new Intent("com.example.OPEN").toUri(0), started().toUri(0));
    }

    @Test
    public void anIntentNoAppTakesOpensItsPackagesStorePageInTheStoreElseOnTheWeb() {
        // With checkActivities on, startActivity throws for an intent nothing resolves, so the
        // scanner intent itself cannot start.
        shadowOf(host.activity.getApplication()).checkActivities(true);
        String uri = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        // On the first pass only the web store page resolves and gets started; on the second pass
        // the market URL resolves too and is expected to win.
        for (String store : new String[] {"https://play.google.com/store/apps/details", "market://details"}) {
            takes(new Intent(Intent.ACTION_VIEW, Uri.parse(store + "?id=com.example.scanner")));
            assertTrue(client.shouldOverrideUrlLoading(webView, request(uri)));
            assertEquals(store + "?id=com.example.scanner", started().getDataString());
        }
    }

    @Test
    public void aLinkPopupLoadsInTheSameViewUnlessTheWhiteListBlocksIt() throws Exception {
        engine.focusedLinkUrl = "https://example.com/popup";
        // A non-dialog window opened by a gesture is expected to return false and load the focused
        // link in the same view.
        assertFalse(chromeClient.onCreateWindow(webView, false, true, newWindowMessage(webView)));
        assertEquals("https://example.com/popup", engine.getLastLoadedUrl());
        host.manager.updateProperty(webView, "whiteList", new ReadableArray("example\\.com"));
        engine.focusedLinkUrl = "https://other.org/";
        chromeClient.onCreateWindow(webView, false, true, newWindowMessage(webView));
        // The blocked link is not loaded, so the last load stays the earlier popup, and a block
        // event names the link.
        assertEquals("https://example.com/popup 42 URL_LOADING_BLOCKED https://other.org/", engine.getLastLoadedUrl() + " " + seen("url"));
    }

    @Test
    public void otherPopupsOpenADialogThatTheSignInPageFillsAndCloseDismisses() {
        Message resultMsg = newWindowMessage(webView);
        // A dialog window request returns true, and the popup web view is taken back out of the
        // transport that the message carries.
        assertTrue(chromeClient.onCreateWindow(webView, true, true, resultMsg));
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView popup = ((WebView.WebViewTransport) resultMsg.obj).getWebView();
        assertTrue(dialog.isShowing() && popup.getSettings().supportMultipleWindows());
        assertSame(client, engine(popup).getWebViewClient());
        popup.loadUrl("https://appleid.apple.com/auth/authorize");
        engine(popup).getWebChromeClient().onProgressChanged(popup, 50);
        // Once the popup loads the sign-in URL and reports progress, the dialog window is expected
        // to be full height, -1 being MATCH_PARENT.
        assertEquals(-1, dialog.getWindow().getAttributes().height);
        engine(popup).getWebChromeClient().onCloseWindow(popup);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void droppingTheViewRemovesItsJavascriptInterface() {
        host.manager.onDropViewInstance(webView);
        assertNull(engine.getJavascriptInterface("PWWebView"));
    }

    /**
     * Builds the shape React Native expects for a bubbling event: phasedRegistrationNames with its
     * bubbled handler name.
     */
    private static Map<String, ?> bubbled(String handler) {
        return Map.of("phasedRegistrationNames", Map.of("bubbled", handler));
    }

    /**
     * Formats the last event as its tag, its name and the values under the given keys, separated
     * by spaces. A missing key prints null, and having no event at all throws from last().
     */
    private String seen(String... keys) {
        StringBuilder seen = new StringBuilder(host.last().tag() + " " + host.last().name());
        for (String key : keys) {
            seen.append(" ").append(host.last().data().get(key));
        }
        return seen.toString();
    }

    private Intent started() {
        return shadowOf(host.activity).getNextStartedActivity();
    }

    /**
     * Registers an activity in com.example.app for this exact intent, so the package manager
     * resolves it and an app is seen to take it.
     */
    private void takes(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.app";
        shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }
}
