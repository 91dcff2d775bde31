/*
 * Turns text into the lowercase hex form of its UTF-8 SHA-1 digest.
 */
package com.quanovel.lib.core;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
    /**
     * Lowercase hex SHA-1 of the text's UTF-8 bytes, 40 characters.
     */
    public static String sha1(String text) {
        try {
            // A null text throws NullPointerException at getBytes.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff makes a negative byte 0 to 255, so -1 prints as "ff". %02x
                // pads 10 to "0a", giving two characters per byte.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must support SHA-1 and UTF-8, so both catches only turn checked
            // exceptions into unchecked ones.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
