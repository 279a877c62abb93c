package fileconfig;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: a data folder under the app's files folder.
 */
public class FileSetup {
    private static File root;
    private static String dataPath = "";
    private static String packageName;

    public static void init(Context context) {
        root = context.getFilesDir();
    }

    /** Sets the data folder, relative to the files folder, and creates it. */
    public static void setDataPath(String path) {
        dataPath = path == null ? "" : path;
        if (root != null) {
            new File(root, dataPath).mkdirs();
        }
    }

    public static void setPackageName(String name) {
        packageName = name;
    }

    public static File getDataDir() {
        return new File(root, dataPath);
    }
}
