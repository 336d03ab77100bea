/*
 * Null-safe equality: the same reference or both null is true, one null is false, otherwise
 * first.equals(second) decides.
 */
package com.jalrenor.utils;

public class ObjectUtils {
    public static boolean equal(Object first, Object second) {
        if (first == second) {
            return true;
        } else if (first == null && second != null) {
            return false;
        } else if (first != null && second == null) {
            return false;
        }
        return first.equals(second);
    }
}
