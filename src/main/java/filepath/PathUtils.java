package filepath;

import java.io.File;

import fileconfig.FileSetup;

/** File paths: a relative path is taken from the app's data folder. */
public class PathUtils {

    /** The absolute, cleaned path (no "//", "./" or "x/.."). */
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = new File(FileSetup.getDataDir(), path);
        }
        return file.toPath().normalize().toString();
    }
}
