/*
 * The protocol, sub-key, response class name and name-sorted parameters are joined into one text
 * key and hashed with MD5. The result is a file named after the protocol and the hash in the
 * nddata folder of the cache directory. Only a path is built here; nothing creates the folder or
 * the file.
 */
package com.tormelin.common.data;

import android.content.ContentValues;

import com.tormelin.ApplicationInit;

import java.io.File;
import java.security.MessageDigest;
import java.util.TreeMap;

/**
 * Where a protocol's reply is kept on disk: one file per protocol, sub-key, parameters and
 * response class, in the app's cache folder.
 */
public class DataCacheUtil {
    public static String getNdDataPath(int protocol, String subKey, ContentValues params, Class<?> responseClass) {
        StringBuilder key = new StringBuilder().append(protocol).append('|').append(subKey).append('|')
                .append(responseClass == null ? "" : responseClass.getName());
        if (params != null) {
            // Sorting by name makes equal parameter sets give the same key whatever their
            // insertion order; TreeMap prints them as {a=1, b=2}.
            TreeMap<String, Object> sorted = new TreeMap<>();
            for (String name : params.keySet()) {
                sorted.put(name, params.get(name));
            }
            key.append('|').append(sorted);
        }
        File dir = new File(ApplicationInit.appContext.getCacheDir(), "nddata");
        return new File(dir, protocol + "_" + md5(key.toString()) + ".json").getAbsolutePath();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so the hash part is 32 characters
            // long.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If MD5 or UTF-8 cannot be had, the text's hashCode in hex names the file instead.
            return Integer.toHexString(text.hashCode());
        }
    }
}
