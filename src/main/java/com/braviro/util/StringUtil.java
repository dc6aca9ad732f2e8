/*
 * Treats null and zero-length strings as empty; whitespace is not empty.
 */
package com.braviro.util;

public final class StringUtil {
    public static boolean isEmpty(String str) {
        if ((str == null) || (str.length() <= 0)) {
            return true;
        }
        return false;
    }
}
