package com.quavorio.musiclife.navigation;

import android.os.Bundle;

import b.l.b.d_2;
import b.l.b.e_2;
import b.l.b.i_2;
import b.l.b.q;

import app.remote.fragment.c_2;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.ui.LazyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide navigator keeping a backStack list beside the manager from attach; index 0 is the
 * most recently pushed fragment.
 */
public class FragmentNavigator {

    private i_2 fragmentManager;
    private List<d_2> backStack = new ArrayList<d_2>();

    /**
     * clearInstance nulls this, and the next getInstance builds a navigator that needs attach
     * again.
     */
    public static FragmentNavigator instance;

    public static FragmentNavigator getInstance() {
        if(instance == null) {
            instance = new FragmentNavigator();
        }
        return instance;
    }


    /**
     * Required before any show, add or pop call; only isBackStackEmpty checks fragmentManager for
     * null.
     */
    public void attach(e_2 activity) {
        fragmentManager = activity.i();
    }

    public i_2 getFragmentManager() {
        return fragmentManager;
    }

    /**
     * A fragment returned by fragmentManager.a(tag) is reused; otherwise one is built from clazz
     * and added under tag, which also names the back-stack entry.
     */
    public LazyFragment showFragment(Class<?> clazz, Bundle args,int  containerViewId, String tag, boolean addToBackStack, boolean enableAnimation) {
        q transaction = fragmentManager.a();
        fragmentManager.d();
        // Runs before the lookup on the same transaction, so a found fragment listed in d() gets c
        // here only when e0() is false and f below only when e0() is true.
        detachFragments(transaction);

        if (enableAnimation) {
            transaction.a(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        } else {
            transaction.a(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }

        LazyFragment fragment =  (LazyFragment) fragmentManager.a(tag);
        // Retrieve fragment or create it
        if (fragment == null) {
            fragment = createFragment(clazz);
            if (args != null) {
                fragment.m(args);
            }
            transaction.a(containerViewId, fragment, tag);
        } else if (fragment.e0()) {
            transaction.f(fragment);
            fragment.onFragmentShown();
        }

        if (addToBackStack) {
            transaction.a(tag);
        }
        
        // Fragments with c0() true are not pushed, so backStack may hold fewer entries than the
        // manager counts.
        if (!fragment.c0()) {
            backStack.add(0, fragment);
        }
        transaction.f();
        fragmentManager.b();

        return fragment;
    }

    public void clearInstance() {
        instance = null;
    }

    /**
     * Pops at most one entry; when c() is 0 neither stack changes and false is returned.
     */
    public boolean popBackStack() {
        int backStackEntryCount = fragmentManager.c();
        fragmentManager.d();
        if (backStackEntryCount > 0) {
            fragmentManager.i();
            if (backStack != null && !backStack.isEmpty()) {
                d_2 removed = backStack.remove(0);
            }
            return true;
        } else {
            return false;
        }
    }

    public LazyFragment show(Class<?> clazz, int container, String tag, boolean addToBackStack) {
        
        return openFragment(clazz, null, container, tag, addToBackStack);
    }

    public LazyFragment openFragment(Class<?> clazz, Bundle args, int container, String tag, boolean addToBackStack) {
        return showFragment(clazz, args, container, tag, addToBackStack, true);
    }

    public LazyFragment addFragment(Class<?> clazz, Bundle args, int container, String tag, boolean addToBackStack) {
        return addFragmentWithTransition(clazz, args, container, tag, addToBackStack, true);
    }

    /**
     * Like showFragment for c_2 fragments, but a reused one also gets V0() and every result is
     * pushed onto backStack.
     */
    public c_2 showActivityFragment(Class<?> clazz, Bundle args, int container, String tag, boolean addToBackStack, boolean enableAnimation) {
        q transaction = fragmentManager.a();
        detachFragments(transaction);
        if (enableAnimation) {
            transaction.a(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        } else {
            transaction.a(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }

        c_2 fallbackFragment = (c_2) fragmentManager.a(tag);
        // Retrieve fragment or create it
        if (fallbackFragment == null) {
            fallbackFragment = createSupportFragment(clazz);
            if (args != null) {
                fallbackFragment.m(args);
            }
            transaction.a(container, fallbackFragment, tag);
        } else if (fallbackFragment.e0()) {
            transaction.f(fallbackFragment);
            fallbackFragment.V0();
        }

        if (addToBackStack) {
            transaction.a(tag);
        }
        
        backStack.add(0, fallbackFragment);
        transaction.g();
        fragmentManager.b();
        
        return fallbackFragment;
    }

    /**
     * Never reuses: a new instance from clazz is added under tag regardless of any fragment
     * already registered there.
     */
    public LazyFragment addFragmentWithTransition(Class<?> clazz, Bundle args, int container, String tag, boolean addToBackStack, boolean enableAnimation) {

        q transaction = fragmentManager.a();
        detachFragments(transaction);

        if (enableAnimation) {
            transaction.a(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        } else {
            transaction.a(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }

        LazyFragment currentFragment = (LazyFragment) fragmentManager.a(tag);

        LazyFragment fragment = createFragment(clazz);
        if (args != null) {
            fragment.m(args);
        }
        transaction.a(container, fragment, tag);
        
        if (addToBackStack) {
            transaction.a(tag);
        }
        
        backStack.add(0, fragment);
        transaction.g();
        fragmentManager.b();
        return fragment;

    }

    private void detachFragments(q transaction) {
        for(d_2 fragment : fragmentManager.d()) {
            if (!fragment.e0()) {
                transaction.c(fragment);
            }
        }
    }

    /**
     * Returns null, after printing the trace, when clazz cannot be instantiated or is not a
     * LazyFragment, since the cast sits inside the try.
     */
    private LazyFragment createFragment(Class<?> clazz) {
        LazyFragment fragment = null;
        try {
            fragment = (LazyFragment) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * False before attach, so an unattached navigator never reports an empty stack.
     */
    public boolean isBackStackEmpty() {
        return fragmentManager != null && fragmentManager.c() == 0;
    }

    private c_2 createSupportFragment(Class<?> clazz) {
        c_2 fragment = null;
        try {
            fragment = (c_2) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public void clearBackStack() {
        for(int i = 0 ; i < fragmentManager.c(); i++) {
            fragmentManager.i();
            if (backStack != null && !backStack.isEmpty()) {
                backStack.remove(0);
            }
        }
    }
}
