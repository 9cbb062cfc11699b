package com.quavorio.musiclife.airable.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.i0;

import b.l.b.d_2;

/**
 * Fragment that reports when it becomes shown to or hidden from the user.
 */
public class LazyFragment extends d_2 {

    /**
     * Set when onFragmentShown is sent and cleared when onFragmentHidden is sent. o() and t0()
     * check it so they do not send the same callback twice in a row.
     */
    protected boolean loaded = false;
    /**
     * Set in a() and cleared in r0(). While it is false, o() sends no callbacks.
     */
    protected boolean viewCreated = false;

    @i0
    @Override
    public View a(LayoutInflater inflater, @i0 ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void d(boolean hidden) {
        super.d(hidden);
        if (!hidden) {
            onFragmentShown();
            loaded = true;
        } else {
            onFragmentHidden();
            loaded = false;
        }
    }

    @Override
    public void o(boolean isVisibleToUser) {
        super.o(isVisibleToUser);
        if (!viewCreated){
            return;
        }
        if (V()) {
            if (!loaded) {
                loaded = true;
                onFragmentShown();
            }
        } else {
            if (loaded) {
                loaded = false;
                onFragmentHidden();
            }
        }
    }

    @Override
    public void r0() {
        super.r0();
        viewCreated = false;
    }

    @Override
    public void t0() {
        // Hidden is sent when loaded is set or n0() returns true, so it can fire without an
        // earlier shown call. Resetting loaded lets the next shown call through.
        if (n0() || loaded) {
            onFragmentHidden();
            loaded = false;
        }
        super.t0();
    }

    @Override
    public void u0() {
        super.u0();
        if (c0() && !e0()) {
            onFragmentShown();
            loaded = true;
        }
    }

    // Called when the fragment becomes visible to the user.
    public void onFragmentShown() {}
    // Called when the fragment is no longer visible to the user.
    public void onFragmentHidden() {}
}
