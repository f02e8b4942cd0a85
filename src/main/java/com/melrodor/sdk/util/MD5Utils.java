/*
 * Computes the MD5 digest of a string as 32 lowercase hex characters, or an empty string if MD5 is
 * unavailable.
 */
package com.melrodor.sdk.util;

import java.security.MessageDigest;

public class MD5Utils {

    public static String MD5(String info) {
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        char[] chars = info.toCharArray();
        // Each char is narrowed to its low 8 bits, so characters above 255 lose their high byte.
        byte[] bytes = new byte[chars.length];
        for (int i = 0; i < chars.length; i++) {
            bytes[i] = (byte) chars[i];
        }

        byte[] output = md.digest(bytes);

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < output.length; i++) {
            int val = output[i] & 0xff;
            // Values below 16 get a leading zero, e.g. 0x0a becomes 0a.
            if (val < 16) {
                sb.append("0");

            }
            sb.append(Integer.toHexString(val));
        }
        return sb.toString();
    }
}
