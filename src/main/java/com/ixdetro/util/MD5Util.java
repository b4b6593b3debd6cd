package com.ixdetro.util;

import java.security.MessageDigest;

/**
 * MD5 digests as hex text.
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** The 32-character lower-case hex MD5 of the UTF-8 bytes of str; "" for null. */
    public static String encode32MD5(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (Exception e) {
            LogUtil.e("MD5Util", "encode32MD5", e.toString());
            return "";
        }
    }
}
