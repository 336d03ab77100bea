package com.jalrenor.utils;

public class ObjectUtils {
    /**
     * Null-safe equality: two nulls are equal, a single null is not.
     */
    public static boolean equal(Object fist, Object second) {
        if (fist == second) {
            return true;
        } else if (fist == null && second != null) {
            return false;
        } else if (fist != null && second == null) {
            return false;
        }
        return fist.equals(second);
    }
}
