package com.tormelin.zone.novelzone;

import com.alibaba.fastjson.JSON;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.storage.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Chapter files kept by the read-online action under app paths ("/download/<book>/<index>.txt"). */
public class ChapterFileUtils {
    /** The app path when a non-empty file is there, else null. */
    public static String findLocalFile(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(PathUtils.toAbsolutePath(path));
        return file.isFile() && file.length() > 0 ? path : null;
    }

    /** An empty file, or one still holding the server's reply rather than the chapter's text. */
    public static boolean isBroken(File file) {
        if (file.length() < 1) {
            return true;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return text.startsWith("{") && text.contains("\"resultState\"");
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Turns the downloaded reply (protocol 1017) at the chapter's app path into the chapter's
     * text; returns the absolute path. Throws when the reply holds no text (a charged chapter).
     */
    public static String saveChapter(String url, String chapterPath, String fileName) throws IOException {
        File file = new File(PathUtils.toAbsolutePath(chapterPath));
        ProtocolData.Response_1017 reply = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                ProtocolData.Response_1017.class);
        if (reply == null || reply.resultState != 10000 || reply.text == null) {
            file.delete();
            throw new IOException(reply == null ? "no reply" : reply.resultState + " " + reply.errMsg);
        }
        Files.write(file.toPath(), reply.text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** A folder name for the book: characters a file name cannot hold become '_'. */
    public static String toFileName(String name) {
        return name.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
    }
}
