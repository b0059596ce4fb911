package com.ypy.eventbus;

/**
 * Stand-in for the ypy build of EventBus 2.x, which is not served: the same API is handed on to
 * greenrobot EventBus 2.4.0 (served), which finds the subscribers' onEventMainThread(X) methods.
 */
public class EventBus {

    private static final EventBus defaultInstance = new EventBus(de.greenrobot.event.EventBus.getDefault());

    private final de.greenrobot.event.EventBus bus;

    private EventBus(de.greenrobot.event.EventBus bus) {
        this.bus = bus;
    }

    public static EventBus getDefault() {
        return defaultInstance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
