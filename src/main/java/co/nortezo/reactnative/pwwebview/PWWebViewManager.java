/*
 * Exposes the WebView to React Native as the "PWWebView" view. createViewInstance builds a
 * configured WebView and wires its PWWebViewClient, PWWebChromeClient and JavaScript interface to
 * callbacks. These callbacks turn navigation state, progress, blocked URLs and page messages into
 * PWWebViewEvent objects. The last state, URL and white list for each view live in weak maps keyed
 * by the WebView, and createWebViewEvent reads them to build each payload. Props set the URL, HTML
 * and white list, and receiveCommand maps JS commands to navigation calls or script evaluation.
 */
package co.nortezo.reactnative.pwwebview;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

public class PWWebViewManager extends ViewGroupManager<WebView> {
    public static final int COMMAND_GO_FORWARD = 1;
    public static final int COMMAND_GO_BACKWARD = 2;
    public static final int COMMAND_REFRESH = 3;
    public static final int COMMAND_POST_MESSAGE = 4;
    public static final int COMMAND_LOAD_URL = 5;

    protected static final String JAVASCRIPT_INTERFACE = "PWWebView";

    /**
     * Weak keys let an entry go once its WebView is no longer referenced; a view with no entry yet
     * reads a null state and URL.
     */
    private final Map<WebView, PWWebViewClient.State> mState = new WeakHashMap<>();
    private final Map<WebView, String> mUrl = new WeakHashMap<>();
    final Map<WebView, ReadableArray> mWhiteList = new WeakHashMap<>();

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext) {
        final WebView webView = createWebView(reactContext);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final PWWebViewClient webViewClient = new PWWebViewClient(reactContext, new PWWebViewClient.PWWebViewClientListener() {
            @Override
            public void onStateChanged(PWWebViewClient.State state, String url) {
                // State and URL are stored before the payload is built, because createWebViewEvent
                // reads them back from these maps.
                mState.put(webView, state);
                mUrl.put(webView, url);
                dispatchEvent(webView, new PWWebViewEvent(PWWebViewEvent.Name.STATE_CHANGED, webView.getId(), createWebViewEvent(webView)));
            }

            @Override
            public void onUrlLoadingBlocked(String url) {
                WritableMap eventData = Arguments.createMap();
                eventData.putString("url", url);
                dispatchEvent(webView, new PWWebViewEvent(PWWebViewEvent.Name.URL_LOADING_BLOCKED, webView.getId(), eventData));
            }

            @Override
            public boolean isBlockedUrl(String url) {
                ReadableArray whiteList = mWhiteList.get(webView);
                if (whiteList == null || whiteList.size() == 0) {
                    return false;
                }

                String actualHost = Uri.parse(url).getHost();
                // A URL with no host, such as about:blank, is blocked once a white list is set.
                if (actualHost == null) {
                    return true;
                }

                for (int i = 0; i < whiteList.size(); i++) {
                    if (Pattern.matches(whiteList.getString(i), actualHost)) {
                        return false;
                    }
                }
                return true;
            }
        });
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new PWWebChromeClient(reactContext, webViewClient, new PWWebChromeClient.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                // The progress argument is unused; the payload reads progress from the view
                // itself.
                dispatchEvent(webView, new PWWebViewEvent(PWWebViewEvent.Name.PROGRESS_CHANGED, webView.getId(), createWebViewEvent(webView)));
            }
        }));

        webView.addJavascriptInterface(new PWWebViewClient.PWWebViewJavascriptInterface() {
            @Override
            @JavascriptInterface
            public void postMessage(final String data) {
                // JavaScript interface methods are called on a WebView background thread, so the
                // event is built on the UI thread through post, where the WebView getters may be
                // called.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        WritableMap eventData = createWebViewEvent(webView);
                        eventData.putString("data", data);
                        dispatchEvent(webView, new PWWebViewEvent(PWWebViewEvent.Name.MESSAGE_POSTED, webView.getId(), eventData));
                    }
                });
            }
        }, JAVASCRIPT_INTERFACE);

        return webView;
    }

    @Override
    public void onDropViewInstance(WebView view) {
        super.onDropViewInstance(view);
        view.removeJavascriptInterface(JAVASCRIPT_INTERFACE);
        // The view is destroyed here, so it cannot be reused after React drops it.
        view.destroy();
    }

    @ReactProp(name = "url")
    public void setUrl(final WebView webView, final String url) {
        // mUrl is set at once, so events sent before the first state change already carry the
        // requested URL.
        this.mUrl.put(webView, url);
        webView.loadUrl(url);
    }

    @ReactProp(name = "html")
    public void setHtml(final WebView webView, final String html) {
        // With a null base URL the page has no origin for resolving relative links.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @ReactProp(name = "whiteList")
    public void setWhiteList(final WebView webView, final ReadableArray whiteList) {
        mWhiteList.put(webView, whiteList);
    }

    @Override
    public Map<String, Integer> getCommandsMap() {
        // Each name maps to the integer id that receiveCommand switches on; an id not listed there
        // is ignored.
        return MapBuilder.<String, Integer>builder().put("loadUrl", COMMAND_LOAD_URL).put("goBackward", COMMAND_GO_BACKWARD).put("goForward", COMMAND_GO_FORWARD).put("refresh", COMMAND_REFRESH).put("postMessage", COMMAND_POST_MESSAGE).build();
    }

    @Override
    public void receiveCommand(WebView root, int commandId, ReadableArray args) {
        switch (commandId) {
            case COMMAND_GO_FORWARD:
                root.goForward(); break;
            case COMMAND_GO_BACKWARD:
                root.goBack(); break;
            case COMMAND_REFRESH:
                root.reload(); break;
            case COMMAND_POST_MESSAGE:
                // args.getString(0) is inserted as JavaScript source, not as a quoted string, and
                // becomes the MessageEvent init dictionary; sending the text {"data":"hi"} gives
                // page listeners event.data equal to "hi".
                String messageString = "(function() { " +
                        "  var data = " + args.getString(0) + "; " +
                        "  var event = new MessageEvent('message', data); " +
                        "  window.dispatchEvent(event);})()";
                root.evaluateJavascript(messageString, null); break;
            case COMMAND_LOAD_URL:
                // Unlike the url prop, this does not update mUrl; the stored URL changes with the
                // next state event.
                root.loadUrl(args.getString(0)); break;
        }
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Each event type is mapped to the bubbled JS prop that receives it; for example,
        // MESSAGE_POSTED reaches onMessage.
        return MapBuilder.builder()
                .put(PWWebViewEvent.Name.STATE_CHANGED.name(), MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onStateChanged")))
                .put(PWWebViewEvent.Name.PROGRESS_CHANGED.name(), MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onProgressChanged")))
                .put(PWWebViewEvent.Name.URL_LOADING_BLOCKED.name(), MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onUrlLoadingBlocked")))
                .put(PWWebViewEvent.Name.MESSAGE_POSTED.name(), MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onMessage")))
                .build();
    }

    @Override
    public String getName() {
        return "PWWebView";
    }

    /**
     * Used both by createViewInstance and by the popup dialogs in PWWebChromeClient, so both get
     * the same settings; multiple-window support together with automatic window opening makes
     * WebView call onCreateWindow for window.open.
     */
    public static WebView createWebView(final Context context) {
        WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // This setting exists only from API 21 and lets https pages load http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        String agent = settings.getUserAgentString();
        try {
            // The app's versionName is appended to the default user agent as a product token; if
            // the package lookup fails, the token is added without a version.
            settings.setUserAgentString(String.format("%s Playwings/%s", agent, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            settings.setUserAgentString(String.format("%s Playwings", agent));
        }
        
        return webView;
    }

    private void dispatchEvent(WebView webView, Event event) {
        // The cast relies on the view being created with a ReactContext, as createViewInstance
        // does with its ThemedReactContext.
        final RCTEventEmitter eventEmitter = ((ReactContext)webView.getContext()).getJSModule(RCTEventEmitter.class);
        event.dispatch(eventEmitter);
    }

    private WritableMap createWebViewEvent(final WebView webView) {
        final WritableMap event = Arguments.createMap();
        event.putString("url", mUrl.get(webView));
        // loading is true unless the last state was FAILED or progress is 100; for example,
        // LOADING with progress 100 reads false, and a view with no state yet at progress 40 reads
        // true.
        event.putBoolean("loading", mState.get(webView) != PWWebViewClient.State.FAILED && webView.getProgress() != 100);
        event.putString("title", webView.getTitle());
        event.putBoolean("canGoBack", webView.canGoBack());
        event.putBoolean("canGoForward", webView.canGoForward());
        event.putInt("progress", webView.getProgress());
        return event;
    }
}
