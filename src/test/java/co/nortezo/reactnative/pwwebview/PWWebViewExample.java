/*
 * Runs one scripted session against a single PWWebView under Robolectric and prints what reaches
 * JS. ReactHost plays React Native and EngineShadowWebView plays the browser engine. Events
 * collect in host.events until print names them and empties the list.
 */
package co.nortezo.reactnative.pwwebview;

import static co.nortezo.reactnative.pwwebview.EngineShadowWebView.engine;
import static co.nortezo.reactnative.pwwebview.EngineShadowWebView.newWindowMessage;
import static co.nortezo.reactnative.pwwebview.EngineShadowWebView.request;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.appsflyer.internal.ab;
import com.facebook.react.bridge.ReadableArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/**
 * The example: React Native's part and the browser engine's, played under Robolectric around one
 * PWWebView; it prints each event that reaches the JS side. Start: mvn -q test -Dtest=PWWebViewExample
 */
@RunWith(RobolectricTestRunner.class)
public class PWWebViewExample {
    private ReactHost host;

    @Test
    public void run() throws Exception {
        host = new ReactHost(7);
        WebView webView = host.webView;
        System.out.println("view manager " + host.manager.getName() + ", commands " + host.manager.getCommandsMap());
        // The pattern matches example.com and any subdomain of it.
        host.manager.updateProperty(webView, "whiteList", new ReadableArray("(.*\\.)?example\\.com"));
        host.manager.updateProperty(webView, "url", "https://example.com/");
        System.out.println("loading " + engine(webView).getLastLoadedUrl());

        PWWebViewClient client = (PWWebViewClient) engine(webView).getWebViewClient();
        // The shadow's progress is what getProgress returns, so it is set before each callback
        // that reports the page's state: 30 while loading, then 100 at finish.
        engine(webView).progress = 30;
        client.doUpdateVisitedHistory(webView, "https://example.com/", false);
        engine(webView).getWebChromeClient().onProgressChanged(webView, 30);
        engine(webView).progress = 100;
        client.onPageFinished(webView, "https://example.com/");
        ((PWWebViewClient.PWWebViewJavascriptInterface) engine(webView).getJavascriptInterface("PWWebView")).postMessage("hello from the page");
        // Running the main looper's queue delivers whatever postMessage queued there, so the
        // message event is in host.events before print.
        shadowOf(Looper.getMainLooper()).idle();
        print();

        // other.org matches no pattern in the whitelist set above, so the result and the print
        // after it show how a blocked navigation reaches JS.
        System.out.println("navigating to https://other.org/ overridden: " + client.shouldOverrideUrlLoading(webView, request("https://other.org/")));
        print();

        host.command("postMessage", "{\"data\": \"hello from JS\"}");
        System.out.println("evaluated " + engine(webView).getLastEvaluatedJavascript());
        host.command("loadUrl", "https://www.example.com/next");
        System.out.println("loading " + engine(webView).getLastLoadedUrl());

        // The shadow hands this URL to requestFocusNodeHref, so a chrome client asking for the
        // focused link gets it.
        engine(webView).focusedLinkUrl = "https://example.com/popup";
        engine(webView).getWebChromeClient().onCreateWindow(webView, false, true, newWindowMessage(webView));
        System.out.println("link popup loading " + engine(webView).getLastLoadedUrl());

        host.manager.onDropViewInstance(webView);
        System.out.println("dropped; JavaScript interface " + engine(webView).getJavascriptInterface("PWWebView"));

        ShadowLog.stream = System.out;
        // ConversionTaskTest expects the first run with an Application context to send once and
        // the second to find the sent flag and skip.
        new ab(host.activity).start();
        new ab(host.activity).start();
        System.out.println("conversion task ran twice; what it sent is logged above");
    }

    /**
     * Looks up each event name in the manager's exported constants to print its bubbled JS
     * handler, then clears the list so the next print shows only newer events. A name missing from
     * the constants would throw a NullPointerException.
     */
    private void print() {
        Map<?, ?> constants = host.manager.getExportedCustomBubblingEventTypeConstants();
        for (ReactHost.Received event : host.events) {
            Map<?, ?> registration = (Map<?, ?>) ((Map<?, ?>) constants.get(event.name())).get("phasedRegistrationNames");
            System.out.println("JS " + registration.get("bubbled") + " (view " + event.tag() + "): " + event.data());
        }
        host.events.clear();
    }
}
