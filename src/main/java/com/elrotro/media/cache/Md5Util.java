/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 lower-case hex characters. The
 * string is encoded with the platform default charset, and null is returned if anything throws,
 * including for a null input.
 */
package com.elrotro.media.cache;

import java.security.MessageDigest;

public class Md5Util {
    public static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static final String md5(final String s) {
        try {

            byte[] bytes = s.getBytes();
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(bytes);
            byte messageDigest[] = digest.digest();
            // Create Hex String
            return new String(toHex(messageDigest));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static char[] toHex(byte[] binaryData) {
        int len = binaryData.length;
        char[] buffer = new char[len << 1];
        for (int i = 0, j = 0; i < len; i++) {
            // Masking turns the signed byte into 0-255 first. Byte -1 gives 0xF0 >>> 4 = 15 here
            // and 0x0F = 15 below, producing "ff".
            buffer[j++] = HEX_DIGITS[(0xF0 & binaryData[i]) >>> 4];
            buffer[j++] = HEX_DIGITS[0x0F & binaryData[i]];
        }
        return buffer;
    }

}
