package com.tormelin.storage;

import com.tormelin.ApplicationInit;

import java.io.File;

/** App paths: a path such as "/download/book/1.txt" is kept under the app's files folder. */
public class PathUtils {
    /** The absolute path of an app path; null stays null and an absolute path under the files folder is kept. */
    public static String toAbsolutePath(String path) {
        if (path == null) {
            return null;
        }
        String root = ApplicationInit.appContext.getFilesDir().getPath();
        if (path.startsWith(root)) {
            return path;
        }
        return new File(root, path.startsWith("/") ? path.substring(1) : path).getPath();
    }

    /** The absolute path to write to (its folder made), or null when less than minFree bytes are free there. */
    public static String getWritablePath(String path, long minFree) {
        File file = new File(toAbsolutePath(path));
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        if (dir == null || dir.getUsableSpace() < minFree) {
            return null;
        }
        return file.getPath();
    }
}
