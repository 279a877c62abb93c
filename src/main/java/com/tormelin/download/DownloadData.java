package com.tormelin.download;

import com.tormelin.R;
import com.tormelin.resources.ResourceUtils;

/** One download: where from (url), its kind (type) and where to (savePath, from fileName). */
public class DownloadData {
    public String id;
    public String url;
    public String fileName;
    public String savePath;
    public int type;

    /** The name of a download type, used in ids: 12 "font", else "file". */
    public static String getTypeName(int type) {
        return type == 12 ? "font" : "file";
    }

    /** Downloads go under the books folder by default: R.string.full_book_path + fileName. */
    public String getDefaultPath() {
        return ResourceUtils.getString(R.string.full_book_path) + fileName;
    }
}
