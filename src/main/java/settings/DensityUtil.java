package settings;

import com.tormelin.R;
import com.tormelin.bookread.text.ReadingIntents;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.resources.ResourceUtils;

/**
 * The opened book's state check: its flag is set when a book opens and cleared when the book's
 * stored state (BookStateStore, under the key of the link it came from) is 1.
 */
public final class DensityUtil {
    private static volatile boolean stateFlag = true;

    private DensityUtil() {
    }

    public static void setStateFlag(boolean flag) {
        stateFlag = flag;
    }

    /** The check runs when config's reader_state_check says so. */
    public static boolean isStateCheckEnabled() {
        return ResourceUtils.getBoolean(R.bool.reader_state_check);
    }

    /** The link's chapter key, else the link itself. */
    public static String getStateKey(String url) {
        String key = ReadingIntents.getChapterKey(url);
        return StringUtil.isEmpty(key) ? url : key;
    }
}
