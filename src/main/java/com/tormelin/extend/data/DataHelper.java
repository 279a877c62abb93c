/*
 * Joins UploadEntity pairs into one UTF-8 form body, in argument order, and escapes nothing
 * itself.
 */
package com.tormelin.extend.data;

import java.nio.charset.StandardCharsets;

/**
 * Builds a form request body ("key=value&key2=value2") from values already URL-encoded.
 */
public class DataHelper {

    public static class UploadEntity {
        public final String key;
        public final String value;

        public UploadEntity(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    public static byte[] encode(UploadEntity... entities) {
        StringBuilder body = new StringBuilder();
        for (UploadEntity entity : entities) {
            // There is no '&' before the first pair, and no entities give an empty array.
            if (body.length() > 0) {
                body.append('&');
            }
            // A null value gives "b=", not "b=null", so the pairs (a,1) and (b,null) encode as
            // "a=1&b=".
            body.append(entity.key).append('=').append(entity.value == null ? "" : entity.value);
        }
        return body.toString().getBytes(StandardCharsets.UTF_8);
    }
}
