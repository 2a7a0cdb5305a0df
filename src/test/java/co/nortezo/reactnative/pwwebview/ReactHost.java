/*
 * Plays React Native's part for the tests, with one shared activity and one manager. Views are
 * made through show with this object as their event emitter, and commands are routed by name.
 * Every event from any view it made lands in events with its tag.
 */
package co.nortezo.reactnative.pwwebview;

import android.app.Activity;
import android.webkit.WebView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays React Native's part for the example and the tests: an app that added PWWebViewPackage
 * shows one PWWebView in its Activity and records each event that reaches the JS side.
 */
class ReactHost implements RCTEventEmitter {
    record Received(int tag, String name, WritableMap data) {}

    final List<Received> events = new ArrayList<>();
    /**
     * setup() takes the activity through create, start and resume, so views can be shown in it.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final PWWebViewManager manager = (PWWebViewManager) new PWWebViewPackage()
            .createViewManagers(new ReactApplicationContext(activity)).get(0);
    final WebView webView;

    ReactHost(int tag) {
        webView = show(tag);
        activity.setContentView(webView);
    }

    /**
     * Each view gets its own context, and createView makes the tag its id, which is the tag its
     * events carry.
     */
    WebView show(int tag) {
        ThemedReactContext context = new ThemedReactContext(activity);
        context.setEventEmitter(this);
        return manager.createView(tag, context);
    }

    /**
     * This always targets webView, never a view from show. An unknown name unboxes null and
     * throws.
     */
    void command(String name, Object... args) {
        manager.receiveCommand(webView, manager.getCommandsMap().get(name), new ReadableArray(args));
    }

    Received last() {
        return events.get(events.size() - 1);
    }

    @Override
    public void receiveEvent(int targetTag, String eventName, WritableMap event) {
        events.add(new Received(targetTag, eventName, event));
    }
}
