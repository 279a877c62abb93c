/*
 * Temporarily puts a recording action under one name in ActionDispatcher's static actions map, so
 * a test can dispatch links and read back what reached that name. The constructor saves the
 * supplier already registered there. close restores that supplier, or removes the entry if there
 * was none, so the recorder belongs in a try-with-resources block. Each action the supplier makes
 * appends the link's original text to urls and returns 0, whichever of its two execute methods the
 * dispatcher calls.
 */
package com.tormelin.zone.ndaction;

import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Test support: stands in for one named action in ActionDispatcher and records the links it is
 * given; close() puts back the action that was registered before.
 */
public final class ActionRecorder implements AutoCloseable {
    /**
     * Holds one entry per link the recorder's actions received, in the order they arrived.
     */
    public final List<String> urls = new ArrayList<>();
    private final String name;
    private final java.util.function.Supplier<BaseNdAction> previous;

    /**
     * Reads the private map by reflection on each call; field.get(null) works only because the
     * field is static.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, java.util.function.Supplier<BaseNdAction>> actions() throws Exception {
        Field field = ActionDispatcher.class.getDeclaredField("actions");
        field.setAccessible(true);
        return (Map<String, java.util.function.Supplier<BaseNdAction>>) field.get(null);
    }

    public ActionRecorder(final String name) throws Exception {
        this.name = name;
        // Read before the put below; otherwise the recorder's own supplier would be saved and
        // close would have nothing to restore.
        previous = actions().get(name);
        actions().put(name, new java.util.function.Supplier<BaseNdAction>() {
            @Override
            public BaseNdAction get() {
                return new BaseNdAction() {
                    @Override
                    public String getActionName() {
                        return name;
                    }

                    @Override
                    protected int execute(WebView webView, ActionEntity entity, ActionHandler handler) {
                        // The view path delegates to the view-less one, so links dispatched with a
                        // WebView are recorded too.
                        return executeWithoutView(entity, handler);
                    }

                    @Override
                    protected int executeWithoutView(ActionEntity entity, ActionHandler handler) {
                        urls.add(entity.getOriginalUrl());
                        return 0;
                    }
                };
            }
        });
    }

    @Override
    public void close() throws Exception {
        if (previous == null) {
            actions().remove(name);
        } else {
            actions().put(name, previous);
        }
    }
}
