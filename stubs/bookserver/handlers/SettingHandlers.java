package bookserver.handlers;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import bookserver.BookServer;
import bookserver.UserState;

/**
 * Book server stand-in: fonts on sale (list, buy, file download) and account deletion. A font's
 * download address is given only to a user who owns it (bought, or free), and names the session,
 * whose ownership the file request checks again.
 */
public final class SettingHandlers {
    private SettingHandlers() {
    }

    /** A TrueType file of this machine's installed fonts, found once; each font's file is a copy of it. */
    static final File SYSTEM_FONT = findFont(new File("/usr/share/fonts"));

    static File findFont(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return null;
        Arrays.sort(files);
        for (File f : files) {
            File found = f.isDirectory() ? findFont(f) : f.getName().toLowerCase().endsWith(".ttf") ? f : null;
            if (found != null) return found;
        }
        return null;
    }

    /** Font ids a user owns. */
    static Set<Integer> boughtFonts(UserState user) {
        return user.state("boughtFonts", HashSet::new);
    }

    static JSONObject font(int fontId) {
        for (Object f : (JSONArray) BookServer.data("fonts")) {
            if (((JSONObject) f).getIntValue("fontId") == fontId) return (JSONObject) f;
        }
        return null;
    }

    static JSONObject fontNamed(String name) {
        for (Object f : (JSONArray) BookServer.data("fonts")) {
            if (((JSONObject) f).getString("fontName").equals(name)) return (JSONObject) f;
        }
        return null;
    }

    static boolean owns(UserState user, JSONObject font) {
        return font.getIntValue("price") <= 0 || boughtFonts(user).contains(font.getIntValue("fontId"));
    }

    static String downloadUrl(UserState user, JSONObject font) {
        try {
            return System.getProperty("tormelin.server.url", "http://127.0.0.1:8680/") + "fonts/"
                    + URLEncoder.encode(font.getString("fontName"), "UTF-8").replace("+", "%20") + ".ttf?sessionid="
                    + URLEncoder.encode(user.sessionId, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 20008 font list (ProtocolData.GetFontInfoResponse): each font with hasBuy, and its URL when owned. */
    public static final class FontList implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONArray fonts = new JSONArray();
            for (Object f : (JSONArray) BookServer.data("fonts")) {
                JSONObject font = (JSONObject) ((JSONObject) f).clone();
                boolean owned = owns(call.user, font);
                font.put("hasBuy", owned);
                font.put("downloadUrl", owned ? downloadUrl(call.user, font) : "");
                fonts.add(font);
            }
            JSONObject reply = BookServer.ok();
            reply.put("fonts", fonts);
            return reply;
        }
    }

    /**
     * 20007 buy a font: FontId. An owned font answers its URL again; otherwise the price is taken
     * from the user's coins, or 10011 "not enough coins" when they do not cover it.
     */
    public static final class BuyFont implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            JSONObject font = font(call.intParam("FontId", -1));
            if (font == null) {
                return BookServer.fail(10001, "no such font");
            }
            if (!owns(call.user, font)) {
                if (!call.user.spend(font.getIntValue("price"))) {
                    return BookServer.fail(10011, "not enough coins");
                }
                boughtFonts(call.user).add(font.getIntValue("fontId"));
            }
            JSONObject reply = BookServer.ok();
            reply.put("downloadUrl", downloadUrl(call.user, font));
            return reply;
        }
    }

    /**
     * 1101 delete the account: what it owned is gone, and the session goes on as a new visitor
     * (another user id, no coins).
     */
    public static final class DeleteAccount implements BookServer.Handler {
        @Override
        public JSONObject handle(BookServer.Call call) {
            long oldId = call.user.profile.getLongValue("userId");
            boughtFonts(call.user).clear();
            PayHandlers.bought(call).clear();
            call.user.profile.clear();
            call.user.profile.putAll((JSONObject) BookServer.data("user"));
            call.user.profile.put("userId", oldId + 100000);
            call.user.profile.put("nickName", "Visitor");
            call.user.profile.put("money", 0);
            call.user.profile.put("giftMoney", 0);
            call.user.profile.put("isGuest", true);
            return BookServer.ok();
        }
    }

    /**
     * GET /fonts/&lt;fontName&gt;.ttf?sessionid=...: the font file, for a session that owns the font;
     * null otherwise (also when this machine has no TrueType font). The file is a copy of {@link #SYSTEM_FONT}.
     */
    public static byte[] fontFile(String fontName, UserState user) throws IOException {
        JSONObject font = fontNamed(fontName);
        if (font == null || !owns(user, font) || SYSTEM_FONT == null) {
            return null;
        }
        return Files.readAllBytes(SYSTEM_FONT.toPath());
    }
}
