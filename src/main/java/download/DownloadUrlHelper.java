package download;

import android.net.Uri;

import java.util.Locale;

/** File extensions of downloads. */
public class DownloadUrlHelper {
    /** Download type of a font file. */
    public static final int TYPE_FONT = 12;

    /** The extension (".ttf") of the URL's file, else the type's usual one; "" if neither is known. */
    public static String getExtension(String url, int type) {
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (name != null) {
            int dot = name.lastIndexOf('.');
            if (dot > 0 && dot < name.length() - 1) {
                return name.substring(dot).toLowerCase(Locale.ROOT);
            }
        }
        return type == TYPE_FONT ? ".ttf" : "";
    }

    /** Whether path still lacks the extension. */
    public static boolean needsExtension(String path, String extension) {
        return !path.toLowerCase(Locale.ROOT).endsWith(extension.toLowerCase(Locale.ROOT));
    }
}
