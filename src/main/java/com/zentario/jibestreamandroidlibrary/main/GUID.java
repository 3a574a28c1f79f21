/*
 * Issues sequential int ids from 0; the atomic counter gives concurrent callers distinct values.
 */
package com.zentario.jibestreamandroidlibrary.main;

import java.util.concurrent.atomic.AtomicInteger;

public class GUID {
    private static final AtomicInteger counter = new AtomicInteger(0);

    public static int get() {
        return counter.getAndIncrement();
    }
}
