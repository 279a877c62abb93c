package com.tormelin.resources;

import android.content.Context;
import android.content.res.Resources;

import com.tormelin.ApplicationInit;
import com.tormelin.resource.dynamic.DynamicResource;

/**
 * Reads the app's resources, through a loaded resource pack when there is one.
 */
public class ResourceUtils {
    private static Context context;

    /** Chooses the context resources are read from: a loaded pack's, else the app's. */
    public static void loadResources(Context app) {
        Context wrapped = DynamicResource.wrap(app);
        context = wrapped != null ? wrapped : app;
    }

    /** Makes sure resources can be read before the first screen asks for them. */
    public static void prepare() {
        if (context == null) {
            loadResources(ApplicationInit.appContext);
        }
    }

    private static Resources res() {
        prepare();
        return context.getResources();
    }

    public static String getString(int id) {
        return res().getString(id);
    }

    public static String getResourceName(int id) {
        try {
            return res().getResourceName(id);
        } catch (Exception e) {
            return String.valueOf(id);
        }
    }

    public static boolean getBoolean(int id) {
        return res().getBoolean(id);
    }

    public static int getColor(int id) {
        return res().getColor(id, null);
    }

    /** The id of the resource named name of the given type ("drawable", "string", ...); 0 if none. */
    public static int getIdentifier(String name, String type) {
        return res().getIdentifier(name, type, com.tormelin.ApplicationInit.appContext.getPackageName());
    }

    public static android.graphics.drawable.Drawable getDrawable(int id) {
        return androidx.core.content.res.ResourcesCompat.getDrawable(res(), id, null);
    }

    public static float getDimension(int id) {
        return res().getDimension(id);
    }

    /** The drawable tinted with color. */
    public static android.graphics.drawable.Drawable getTintedDrawable(int color, int id) {
        return com.tormelin.common.view.DrawableUtil.tintDrawable(color, getDrawable(id));
    }
}
