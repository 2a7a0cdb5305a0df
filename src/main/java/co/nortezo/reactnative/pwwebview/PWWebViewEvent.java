/*
 * Wraps one React Native event for a single WebView, carrying a map payload and named after a Name
 * constant. dispatch sends the payload to the JS event emitter under the view id and that name.
 * The same names are registered as bubbling event types in PWWebViewManager. Coalescing is turned
 * off, so every event is delivered.
 */
package co.nortezo.reactnative.pwwebview;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class PWWebViewEvent extends Event<PWWebViewEvent> {
    public enum Name{
        STATE_CHANGED,
        PROGRESS_CHANGED,
        URL_LOADING_BLOCKED,
        MESSAGE_POSTED
    }

    private final int mViewId;
    private final WritableMap mEventData;
    private final String mName;

    public PWWebViewEvent(final Name name, int viewId, WritableMap eventData) {
        super(viewId);
        this.mViewId = viewId;
        this.mEventData = eventData;
        // The enum constant's name, such as "STATE_CHANGED", is the event type key registered by
        // the manager.
        this.mName = name.name();
    }

    @Override
    public String getEventName() {
        return mName;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(this.mViewId, this.mName, this.mEventData);
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    public short getCoalescingKey() {
        // With coalescing off, this key is not used to merge events.
        return 0;
    }
}
