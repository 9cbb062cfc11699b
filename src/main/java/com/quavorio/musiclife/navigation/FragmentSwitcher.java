package com.quavorio.musiclife.navigation;

import android.os.Bundle;

import b.l.b.d_2;
import b.l.b.e_2;
import b.l.b.i_2;
import b.l.b.q;

import com.quavorio.musiclife.airable.ui.LazyFragment;

/**
 * Eager singleton; attach must run before switchTo, commitTransaction or clearBackStack, which all
 * use fragmentManager and containerId.
 */
public class FragmentSwitcher {
    private i_2 fragmentManager;
    private int containerId;

    private static FragmentSwitcher instance = new FragmentSwitcher();

    private FragmentSwitcher() {
    }

    public static FragmentSwitcher getInstance() {
        return instance;
    }

    public void attach(e_2 activity, int containerId) {
        fragmentManager = activity.i();
        this.containerId = containerId;
    }
    public void commitTransaction(){
        fragmentManager.i();
    }

    public void switchTo(Class<?> clazz, boolean addToBackStack) {
        switchTo(clazz, null, addToBackStack);
    }

    /**
     * Builds a new fragment on every call; when clazz cannot be instantiated as a LazyFragment it
     * returns before fragmentManager.a() is called.
     */
    public void switchTo(Class<?> clazz, Bundle args, boolean addToBackStack) {
        d_2 fragment = createFragment(clazz);
        if (fragment == null) {
            return;
        }
        if (args != null) {
            fragment.m(args);
        }
        q transaction = fragmentManager.a();
        transaction.b(containerId, fragment);
        if (addToBackStack) {
            // The cast selects the String overload of a for the null name.
            transaction.a((String) null);
        }
        transaction.f();
        fragmentManager.b();
    }

    private LazyFragment createFragment(Class<?> clazz) {
        LazyFragment fragment = null;
        try {
            fragment = (LazyFragment) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public void clearBackStack() {
        for(int i = 0 ; i < fragmentManager.c(); i++) {
            fragmentManager.i();
        }
    }

}
