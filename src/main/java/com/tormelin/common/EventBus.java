/*
 * Keeps a copy-on-write subscriber list per event name in a concurrent map. post looks the list up
 * on the caller's thread and hands the delivery loop to FrameConst.runOnMainThread.
 */
package com.tormelin.common;

import com.tormelin.frame.FrameConst;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Named events within the app: a subscriber registered for a name hears every post of it, on the
 * main thread (at once when posted there).
 */
public class EventBus {

    public interface Subscriber {
        void onEvent(String event, Object data);
    }

    private static final EventBus instance = new EventBus();

    private final Map<String, List<Subscriber>> subscribers = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        return instance;
    }

    public void register(String event, Subscriber subscriber) {
        // computeIfAbsent creates the list once even when two threads register together. The
        // contains check keeps a subscriber from hearing one post twice.
        List<Subscriber> list = subscribers.computeIfAbsent(event, e -> new CopyOnWriteArrayList<>());
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public void unregister(String event, Subscriber subscriber) {
        List<Subscriber> list = subscribers.get(event);
        if (list != null) {
            list.remove(subscriber);
        }
    }

    public void post(final String event, final Object data) {
        // The list is looked up now but walked later on the main thread. Changes made before the
        // loop starts are seen, and an unregister inside onEvent does not break the loop.
        final List<Subscriber> list = subscribers.get(event);
        // A name nobody ever registered schedules nothing. An emptied list still schedules a loop
        // that does nothing.
        if (list == null) {
            return;
        }
        FrameConst.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (Subscriber subscriber : list) {
                    subscriber.onEvent(event, data);
                }
            }
        });
    }
}
