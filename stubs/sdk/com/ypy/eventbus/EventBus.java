/*
 * Stand-in for com.ypy.eventbus.EventBus, a repackaged copy of an EventBus 2.x that no
 * registry serves. It hands every call on to de.greenrobot:eventbus:2.4.0, which keeps the same
 * onEvent / onEventMainThread subscriber convention.
 */
package com.ypy.eventbus;

public class EventBus {

	private static EventBus defaultInstance;

	private final de.greenrobot.event.EventBus bus;

	private EventBus(de.greenrobot.event.EventBus bus) {
		this.bus = bus;
	}

	public static synchronized EventBus getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new EventBus(de.greenrobot.event.EventBus.getDefault());
		}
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
