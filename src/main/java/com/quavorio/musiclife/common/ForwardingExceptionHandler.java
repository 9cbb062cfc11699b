package com.quavorio.musiclife.common;

import androidx.annotation.i0;

public class ForwardingExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public ForwardingExceptionHandler(@i0 Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

    }
}
