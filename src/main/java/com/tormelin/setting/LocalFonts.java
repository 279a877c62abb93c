package com.tormelin.setting;

import com.tormelin.R;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.resources.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import filepath.PathUtils;

/**
 * The fonts on this device: the built-in default font, and the font files downloaded into the
 * font folder (R.string.path_font under the data folder), named after the font. (Its callers name
 * a package "fonts"; a class there would hide the test host's font folder of that name on the
 * class path.)
 */
public class LocalFonts {
    private static final String[] EXTENSIONS = {".ttf", ".otf", ".ttc"};

    /** The font's path without extension, relative to the data folder (e.g. "fonts/Name"). */
    public static String getFontPath(String fontName) {
        return ResourceUtils.getString(R.string.path_font) + File.separator + fontName;
    }

    public static File getFontDir() {
        return new File(PathUtils.normalize(ResourceUtils.getString(R.string.path_font)));
    }

    /** The downloaded file of a font, or null. */
    public static File getFontFile(String fontName) {
        if (fontName == null || fontName.isEmpty()) {
            return null;
        }
        for (String extension : EXTENSIONS) {
            File file = new File(getFontDir(), fontName + extension);
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /** Whether the font can be used now: the default font, or one whose file is here. */
    public static boolean isSystemFont(String fontName) {
        return isDefaultFont(fontName) || getFontFile(fontName) != null;
    }

    public static boolean isDefaultFont(String fontName) {
        return ResourceUtils.getString(R.string.string_defaule).equals(fontName)
                || ResourceUtils.getString(R.string.font_system_select).equals(fontName);
    }

    /** One new entry per downloaded font file, by name (fontName and showName: the file's name). */
    public static ArrayList<ProtocolData.FontInfo> getDownloadedFonts() {
        ArrayList<ProtocolData.FontInfo> fonts = new ArrayList<>();
        File[] files = getFontDir().listFiles();
        if (files == null) {
            return fonts;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (!file.isFile() || dot <= 0 || !Arrays.asList(EXTENSIONS).contains(name.substring(dot).toLowerCase(Locale.ROOT))) {
                continue;
            }
            ProtocolData.FontInfo info = new ProtocolData.FontInfo();
            info.fontName = name.substring(0, dot);
            info.showName = info.fontName;
            info.hasDownload = true;
            fonts.add(info);
        }
        return fonts;
    }

    /** Forgets the loaded typeface, so a font file that changed or went is read again. */
    public static void refresh() {
        FontManager.getInstance().reloadTypeface();
    }
}
