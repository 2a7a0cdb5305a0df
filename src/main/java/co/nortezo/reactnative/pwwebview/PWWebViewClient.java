/*
 * Tracks page load state and decides which navigations the WebView performs itself.
 * doUpdateVisitedHistory, onPageFinished and onReceivedError report LOADING, LOADED and FAILED
 * with the URL to the listener, which the manager uses to keep per-view state and emit events.
 * shouldOverrideUrlLoading first asks the listener whether a URL is blocked by the white list. It
 * then lets http, https and javascript URLs load in place and sends every other scheme through
 * handleUri, which turns it into an Android Intent. loadPageUrl is also called by
 * PWWebChromeClient for popup URLs, with the same block check.
 */
package co.nortezo.reactnative.pwwebview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

public class PWWebViewClient extends WebViewClient {
    public enum State {
        LOADING,
        LOADED,
        FAILED
    }

    public interface PWWebViewClientListener {
        void onUrlLoadingBlocked(String url);
        boolean isBlockedUrl(String url);
        void onStateChanged(final State state, final String url);
    }

    public interface PWWebViewJavascriptInterface {
        void postMessage(final String data);
    }

    private final Context mContext;
    private final PWWebViewClientListener mListener;

    public PWWebViewClient(Context context, PWWebViewClientListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        // LOADING is reported from history updates rather than page start, so the reported URL
        // follows each entry the view records.
        super.doUpdateVisitedHistory(view, url, isReload);
        if (mListener != null) {
            mListener.onStateChanged(State.LOADING, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mListener != null) {
            mListener.onStateChanged(State.LOADED, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (uri == null) {
            return false;
        }

        String url = uri.toString();
        // A blocked URL is reported, the page is told to close itself in case it is a popup, the
        // view steps back, and returning true cancels the navigation.
        if (mListener != null && mListener.isBlockedUrl(url)) {
            mListener.onUrlLoadingBlocked(url);
            view.loadUrl("javascript:window.close();");
            view.goBack();
            return true;
        }

        // Returning false lets the WebView load these schemes itself.
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
            return false;
        }

        return handleUri(view, uri);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mListener != null) {
            mListener.onStateChanged(State.FAILED, failingUrl);
        }
    }

    /**
     * Every path returns true, so a non-web scheme is never loaded by the WebView; a null scheme
     * or a URISyntaxException just drops the navigation.
     */
    private boolean handleUri(WebView view, Uri uri) {
        if (uri.getScheme() != null) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                // Web content must not target explicit app components
                intent.setComponent(null);
                intent.setSelector(null);
                // When the parsed intent carries data, a fresh ACTION_VIEW intent for that data is
                // started instead, dropping the parsed action, package and extras; a tel: link,
                // for example, parses to a view intent with that URI as data and opens in its
                // default handler.
                final String dataUrl = intent.getDataString();
                if (dataUrl != null) {
                    Uri parsedUrl = Uri.parse(dataUrl);
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, parsedUrl);
                    mContext.startActivity(browseIntent);
                    return true;
                }

                // Reached only when the intent has no data string; it is started only if some
                // activity resolves it.
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    mContext.startActivity(intent);
                    return true;
                }

                // Otherwise the "browser_fallback_url" extra, when present, goes through
                // loadPageUrl, so the white list and the http(s) check still apply to it.
                String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                if (fallbackUrl != null) {
                    loadPageUrl(view, fallbackUrl);
                    return true;
                }
            } catch (URISyntaxException e) {
                // Do nothing
            } catch (ActivityNotFoundException e) {
                if (intent == null) {
                    return true;
                }
                // When the intent names a package, its app store listing is opened through the
                // market scheme, and through the store's web page if nothing handles that scheme.
                final String packageName = intent.getPackage();
                if (packageName != null) {
                    try {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException anfe) {
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            }
        }
        return true;
    }

    // A url that the page hands on loads only when it is a web page that the white list lets through
    void loadPageUrl(WebView view, String url) {
        if (mListener != null && mListener.isBlockedUrl(url)) {
            mListener.onUrlLoadingBlocked(url);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            view.loadUrl(url);
        }
    }
}
