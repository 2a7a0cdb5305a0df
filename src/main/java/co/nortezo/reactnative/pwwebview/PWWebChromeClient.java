/*
 * Handles popup window requests and load progress for the WebViews built by PWWebViewManager. When
 * a page asks for a new window, onCreateWindow first reads the href of the focused link. A
 * non-dialog window with a known URL is routed through PWWebViewClient.loadPageUrl into the same
 * view. Otherwise a second WebView is placed in a Dialog and handed back to WebView through the
 * result message's transport. The dialog is kept in mDialog so the popup's own chrome client can
 * resize or dismiss it, and progress of the main view is forwarded to the listener.
 */
package co.nortezo.reactnative.pwwebview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PWWebChromeClient extends WebChromeClient{
    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    private final Context mContext;
    private final PWWebViewClient mWebViewClient;
    private final OnProgressChangedListener mListener;
    private Dialog mDialog;

    public PWWebChromeClient(Context context, PWWebViewClient webViewClient, OnProgressChangedListener listener) {
        this.mContext = context;
        this.mWebViewClient = webViewClient;
        this.mListener = listener;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // requestFocusNodeHref fills this message's data bundle with a "url" entry for the focused
        // anchor, so the href is read back from that bundle; it can be absent when script opened
        // the window rather than a link.
        final Message href = view.getHandler().obtainMessage();
        view.requestFocusNodeHref(href);
        String url = getUrlFromMessage(href);

        if (!isDialog && url != null) {
            mWebViewClient.loadPageUrl(view, url);
            // Returning false tells WebView that no window was created, so resultMsg is left
            // unused on this path.
            return false;
        }

        // getWebViewClient exists only from API 26 (O); on older versions the popup keeps
        // WebView's default client.
        final WebViewClient webViewClient = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? view.getWebViewClient()
                : null;
        // mDialog is overwritten on each popup, so the callbacks below resize or dismiss only the
        // most recent dialog.
        mDialog = createWebViewDialog(mContext, resultMsg, webViewClient);
        mDialog.show();

        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        this.mListener.onProgressChanged(newProgress);
    }

    /**
     * Returns null when the message, its data bundle or the "url" key is missing.
     */
    private String getUrlFromMessage(Message message) {
        if (message == null) {
            return null;
        }

        Bundle data = message.getData();
        if (data == null) {
            return null;
        }

        return data.getString("url");
    }

    private Dialog createWebViewDialog(Context context, Message resultMsg, WebViewClient webViewClient) {
        WebView newWebView = PWWebViewManager.createWebView(context);

        Dialog dialog = new Dialog(context);
        dialog.setContentView(newWebView);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The popup WebView lives only as long as its dialog, so dismissing the dialog
                // destroys the view.
                newWebView.destroy();
            }
        });

        if (webViewClient != null) {
            newWebView.setWebViewClient(webViewClient);
        }

        // Popup progress is not forwarded to the listener; this client only stretches the dialog
        // to full screen once the popup reaches a fixed sign-in URL prefix, and closes the dialog
        // when the page calls window.close().
        newWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                String url = view.getUrl();
                if (mDialog != null &&
                        mDialog.getWindow() != null &&
                        url != null && url.startsWith("https://appleid.apple.com/auth")) {
                    WindowManager.LayoutParams layoutParams = mDialog.getWindow().getAttributes();
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                    mDialog.getWindow().setAttributes(layoutParams);
                }
            }

            @Override
            public void onCloseWindow(WebView window) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });

        // resultMsg.obj holds the WebViewTransport supplied by WebView; the new view gets its
        // clients first and is then handed over, and sending the message completes the window
        // creation.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        return dialog;
    }
}
