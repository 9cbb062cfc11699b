/*
 * Keeps the handler given at construction, which may be null. Its uncaughtException body is empty
 * and never reads that handler.
 */
package com.quavorio.musiclife.common;

import androidx.annotation.Nullable;

public class ForwardingExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public ForwardingExceptionHandler(@Nullable Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

    }
}
