package com.tormelin.testsupport;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of an ActivityGroup (registered for every run in robolectric.properties):
 * Robolectric cannot start an embedded activity (ActivityThread.startActivityNow needs the system
 * context), so this starts the group's pages as a device does. One page per id; a new page is
 * attached with the group as its parent before its onCreate, then created, started and resumed;
 * the page shown before is paused, one shown again resumed. The page becomes the group's current
 * activity and its window is returned for the group to show.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
    @RealObject
    private LocalActivityManager real;
    private final Map<String, ActivityController<? extends Activity>> pages = new HashMap<>();
    private ActivityController<? extends Activity> current;

    @Implementation
    protected Window startActivity(String id, Intent intent) {
        Activity group = ReflectionHelpers.getField(real, "mParent");
        ActivityController<? extends Activity> page = pages.get(id);
        if (current != null && current != page) {
            current.pause();
        }
        if (page == null) {
            Class<?> type = ReflectionHelpers.loadClass(group.getClassLoader(), intent.getComponent().getClassName());
            page = Robolectric.buildActivity(type.asSubclass(Activity.class), intent);
            Shadows.shadowOf(page.get()).setParent(group);
            pages.put(id, page.create().start().postCreate(null).resume());
        } else if (current != page) {
            page.resume();
        }
        current = page;
        ((ShadowActivityGroup) Shadow.extract(group)).setCurrentActivity(page.get());
        return page.get().getWindow();
    }
}
