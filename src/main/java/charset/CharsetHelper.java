package charset;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * The charset a local text file is read in: the reader's view model detects it when it opens a
 * .txt file, and the chapter's text is decoded with it.
 */
public final class CharsetHelper {
    /** Always UTF-8. */
    public static final int MODE_UTF8 = 1;
    /** Always GB18030 (GBK and GB2312 are subsets). */
    public static final int MODE_GB = 2;
    /** From the file: its byte-order mark, else UTF-8 when its bytes decode as such, else GB18030. */
    public static final int MODE_DETECT = 3;

    private static final int SAMPLE = 64 * 1024;

    private static int mode = MODE_DETECT;

    /** The charset name local text files are read in (null: UTF-8). */
    public static volatile String charset;

    private CharsetHelper() {
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    /** The charset name of the file at path, as the mode says; UTF-8 when it can't be read. */
    public static String detectCharset(String path) {
        if (mode == MODE_UTF8) {
            return "UTF-8";
        }
        if (mode == MODE_GB) {
            return "GB18030";
        }
        byte[] head = new byte[SAMPLE];
        int n = 0;
        try (InputStream in = new FileInputStream(path)) {
            int r;
            while (n < SAMPLE && (r = in.read(head, n, SAMPLE - n)) > 0) {
                n += r;
            }
        } catch (Exception e) {
            return "UTF-8";
        }
        if (n >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        if (n >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        // A sample cut in the middle of a character may end in a broken sequence: drop up to 3 bytes.
        for (int cut = 0; cut <= Math.min(3, n); cut++) {
            if (isUtf8(head, n - cut)) {
                return "UTF-8";
            }
            if (n < SAMPLE) {
                break;
            }
        }
        return "GB18030";
    }

    private static boolean isUtf8(byte[] bytes, int length) {
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes, 0, length));
            return true;
        } catch (CharacterCodingException e) {
            return false;
        }
    }

    /** The charset local text files are read in now. */
    public static Charset current() {
        String name = charset;
        try {
            return name == null ? StandardCharsets.UTF_8 : Charset.forName(name);
        } catch (Exception e) {
            return StandardCharsets.UTF_8;
        }
    }
}
