/*
 * Atomic counter handing out distinct ints across threads; the first call returns
 * Integer.MIN_VALUE + 1.
 */
package com.jalrenor.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    private final static AtomicInteger nextValue = new AtomicInteger(Integer.MIN_VALUE);

    public static int next() {
        return nextValue.incrementAndGet();
    }
}
