package com.nortavia.net.eventbus;

/**
 * The app's event bus: greenrobot EventBus 2.4 with its own default instance. Subscribers use the
 * library's naming: onEvent, onEventMainThread, onEventBackgroundThread, onEventAsync.
 */
public class EventBus extends de.greenrobot.event.EventBus {

    private static volatile EventBus sDefault;

    public static EventBus getDefault() {
        if (sDefault == null) {
            synchronized (EventBus.class) {
                if (sDefault == null) {
                    sDefault = new EventBus();
                }
            }
        }
        return sDefault;
    }
}
