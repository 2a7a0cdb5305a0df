package co.nortezo.reactnative.pwwebview;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

/**
 * Plays the browser engine's part that Robolectric's WebView leaves out: the view's handler, the
 * link under focus and the page's progress. Set for all tests in robolectric.properties.
 */
@Implements(WebView.class)
public class EngineShadowWebView extends ShadowWebView {
    String focusedLinkUrl;
    int progress;

    static EngineShadowWebView engine(WebView view) {
        return Shadow.extract(view);
    }

    @Implementation
    protected Handler getHandler() {
        return new Handler(Looper.getMainLooper());
    }

    @Implementation
    protected void requestFocusNodeHref(Message hrefMsg) {
        hrefMsg.getData().putString("url", focusedLinkUrl);
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }

    /** The message the engine hands onCreateWindow for the new window's web view. */
    static Message newWindowMessage(WebView view) {
        Message resultMsg = Message.obtain(new Handler(Looper.getMainLooper()));
        resultMsg.obj = view.new WebViewTransport();
        return resultMsg;
    }

    /** The request the engine hands shouldOverrideUrlLoading when the page navigates to url. */
    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
