package com.tormelin.resource.dynamic;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the resource sets that downloaded packs can replace. A pack is a folder named after its
 * resource set under the data folder; assets are read from it.
 */
public class DynamicResourceManager {
    private static final List<DynamicResource> resources = new ArrayList<>();
    private static String dataDir;

    public static synchronized void init(Context context, List<DynamicResource> reserved, String dir) {
        resources.clear();
        resources.addAll(reserved);
        dataDir = dir;
    }

    /** The loaded pack folders, in registration order. */
    static synchronized List<File> loadedPacks() {
        List<File> packs = new ArrayList<>();
        if (dataDir == null) {
            return packs;
        }
        for (DynamicResource resource : resources) {
            File pack = new File(dataDir, resource.getName());
            if (pack.isDirectory()) {
                packs.add(pack);
            }
        }
        return packs;
    }

    /** A context that reads assets from the loaded packs first; null when none is loaded. */
    public static Context getContext(Context context) {
        final List<File> packs = loadedPacks();
        if (packs.isEmpty()) {
            return null;
        }
        return new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() {
                return super.getAssets();
            }

            @Override
            public File getDir(String name, int mode) {
                for (File pack : packs) {
                    File f = new File(pack, name);
                    if (f.isDirectory()) {
                        return f;
                    }
                }
                return super.getDir(name, mode);
            }
        };
    }
}
