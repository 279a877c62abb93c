package storage;

import java.io.File;

/** Storage checks before writing files. */
public class StorageUtils {

    /**
     * The path, with its folder made, when that volume has at least minFreeBytes free; null when
     * it has not (or the folder cannot be made).
     */
    public static String resolvePath(String path, long minFreeBytes) {
        if (path == null) {
            return null;
        }
        File folder = new File(path).getAbsoluteFile().getParentFile();
        if (folder == null || (!folder.isDirectory() && !folder.mkdirs())) {
            return null;
        }
        return folder.getUsableSpace() >= minFreeBytes ? path : null;
    }
}
