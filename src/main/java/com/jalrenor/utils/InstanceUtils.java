/*
 * Builds an instance through the public no-argument constructor, returning null if any exception
 * occurs.
 */
package com.jalrenor.utils;

public class InstanceUtils {
    public static <T> T newInstance(Class<T> cls) {
        T result = null;
        try {
            result = cls.newInstance();
        } catch (Exception e) {
        }
        return result;
    }
}
