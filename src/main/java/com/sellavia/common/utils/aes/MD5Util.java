/*
 * Hashes UTF-8 text with MD5 into 32 hex characters, returning an empty string if hashing throws.
 */
package com.sellavia.common.utils.aes;

import java.security.MessageDigest;

public class MD5Util {

    /** lower-case hex MD5 of the UTF-8 text */
    public static String GetMD5Code(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte in 0 to 255, so -1 prints as ff and 10 as 0a,
                // and a leading zero is never dropped.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
