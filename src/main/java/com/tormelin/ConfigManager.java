package com.tormelin;

import java.io.File;

/**
 * Where the app keeps its data, relative to the files folder.
 */
public class ConfigManager {
    private static final ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    public String getDataPath() {
        return File.separator + ApplicationInit.appContext.getString(R.string.root_path) + File.separator + "data";
    }
}
