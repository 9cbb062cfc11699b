/*
 * Keeps one shared FragmentManager, taken from an activity by attach, and uses it to show, add and
 * pop fragments in a container. Each show or add first queues a hide of every visible fragment in
 * the same transaction, then adds or re-shows the target and commits. The commit is followed by
 * executePendingTransactions, so the returned fragment is already added. Besides the manager's own
 * back stack, the class keeps a list of fragments with the newest at index 0; show and add calls
 * push to it, and popBackStack and clearBackStack remove from the front. attach must run before
 * any other method, because the manager field is null until then.
 */
package com.quavorio.musiclife.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.remote.fragment.BaseRemoteFragment;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.ui.LazyFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentNavigator {

    /**
     * Null until attach runs, so getFragmentManager returns null before that.
     */
    private FragmentManager fragmentManager;
    /**
     * Inserts and removals both happen at index 0, so index 0 always holds the most recently
     * pushed fragment.
     */
    private List<Fragment> backStack = new ArrayList<Fragment>();

    /**
     * clearInstance sets this to null, so the next getInstance builds a fresh navigator with an
     * empty list and no manager, which then needs attach again.
     */
    public static FragmentNavigator instance;

    public static FragmentNavigator getInstance() {
        if(instance == null) {
            instance = new FragmentNavigator();
        }
        return instance;
    }


    /**
     * Replaces only the manager; fragments already in backStack from an earlier activity stay in
     * the list.
     */
    public void attach(FragmentActivity activity) {
        fragmentManager = activity.getSupportFragmentManager();
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * A fragment returned by fragmentManager.findFragmentByTag(tag) is reused; otherwise one is built from clazz
     * and added under tag, which also names the back-stack entry.
     */
    public LazyFragment showFragment(Class<?> clazz, Bundle args,int  containerViewId, String tag, boolean addToBackStack, boolean enableAnimation) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.getFragments();
        // Runs before the lookup on the same transaction, so a found fragment listed in getFragments() gets hide
        // here only when isHidden() is false and show below in every case.
        detachFragments(transaction);

        if (enableAnimation) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        } else {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }

        // The cast means any fragment stored under tag must be a LazyFragment, or a
        // ClassCastException is thrown.
        LazyFragment fragment =  (LazyFragment) fragmentManager.findFragmentByTag(tag);
        // Retrieve fragment or create it
        if (fragment == null) {
            // Built through createFragment, which needs a public no-argument constructor on clazz.
            fragment = createFragment(clazz);
            if (args != null) {
                fragment.setArguments(args);
            }
            transaction.add(containerViewId, fragment, tag);
        } else {
            transaction.show(fragment);
            // isHidden() still reports the state from before this transaction is committed, so
            // onFragmentShown fires only when the fragment was hidden at the start of the call.
            if (fragment.isHidden()) {
                fragment.onFragmentShown();
            }
        }

        if (addToBackStack) {
            // The tag also names the back-stack entry, so popping it reverses this whole
            // transaction, including the hides.
            transaction.addToBackStack(tag);
        }
        
        // Fragments with isAdded() true are not pushed, so backStack may hold fewer entries than the
        // manager counts.
        if (!fragment.isAdded()) {
            backStack.add(0, fragment);
        }
        // commit() throws IllegalStateException once the activity state is saved.
        // executePendingTransactions then runs the transaction at once, so isAdded() is true on
        // the returned fragment.
        transaction.commit();
        fragmentManager.executePendingTransactions();

        return fragment;
    }

    public void clearInstance() {
        instance = null;
    }

    /**
     * Pops at most one entry; when getBackStackEntryCount() is 0 neither stack changes and false is returned.
     */
    public boolean popBackStack() {
        // The count is read before popping, and it decides both the return value and whether the
        // list shrinks.
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        fragmentManager.getFragments();
        if (backStackEntryCount > 0) {
            // The manager pops asynchronously, but the list entry is removed at once, so the list
            // can run ahead of the manager until the pop executes.
            fragmentManager.popBackStack();
            if (backStack != null && !backStack.isEmpty()) {
                Fragment removed = backStack.remove(0);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Passes null args, and openFragment then calls showFragment with enableAnimation set to true.
     */
    public LazyFragment show(Class<?> clazz, int container, String tag, boolean addToBackStack) {
        
        return openFragment(clazz, null, container, tag, addToBackStack);
    }

    public LazyFragment openFragment(Class<?> clazz, Bundle args, int container, String tag, boolean addToBackStack) {
        return showFragment(clazz, args, container, tag, addToBackStack, true);
    }

    /**
     * Always creates a new instance, even when a fragment already exists under tag.
     */
    public LazyFragment addFragment(Class<?> clazz, Bundle args, int container, String tag, boolean addToBackStack) {
        return addFragmentWithTransition(clazz, args, container, tag, addToBackStack, true);
    }

    /**
     * Like showFragment for BaseRemoteFragment fragments, but a reused one also gets onFragmentShown() and every result is
     * pushed onto backStack.
     */
    public BaseRemoteFragment showActivityFragment(Class<?> clazz, Bundle args, int container, String tag, boolean addToBackStack, boolean enableAnimation) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        detachFragments(transaction);
        if (enableAnimation) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        } else {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }

        // The cast requires any fragment stored under tag to be a BaseRemoteFragment.
        BaseRemoteFragment fallbackFragment = (BaseRemoteFragment) fragmentManager.findFragmentByTag(tag);
        // Retrieve fragment or create it
        if (fallbackFragment == null) {
            fallbackFragment = createSupportFragment(clazz);
            if (args != null) {
                fallbackFragment.setArguments(args);
            }
            transaction.add(container, fallbackFragment, tag);
        } else if (fallbackFragment.isHidden()) {
            transaction.show(fallbackFragment);
            fallbackFragment.onFragmentShown();
        }

        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        
        // The push happens whether or not the fragment was reused, so the same fragment can appear
        // in backStack more than once.
        backStack.add(0, fallbackFragment);
        // Unlike showFragment, this commit does not throw when the activity state is already
        // saved.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        
        return fallbackFragment;
    }

    public LazyFragment addFragmentWithTransition(Class<?> clazz, Bundle args, int container, String tag, boolean addToBackStack, boolean enableAnimation) {

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        detachFragments(transaction);

        if (enableAnimation) {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        } else {
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        }

        LazyFragment currentFragment = (LazyFragment) fragmentManager.findFragmentByTag(tag);

        // A fragment already stored under tag stays in the container, hidden by detachFragments,
        // next to the new one.
        LazyFragment fragment = createFragment(clazz);
        if (args != null) {
            fragment.setArguments(args);
        }
        transaction.add(container, fragment, tag);
        
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        
        backStack.add(0, fragment);
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        return fragment;

    }

    /**
     * Only queues hide operations on the given transaction; nothing is detached or removed, and
     * already-hidden fragments are skipped.
     */
    private void detachFragments(FragmentTransaction transaction) {
        for(Fragment fragment : fragmentManager.getFragments()) {
            if (!fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
    }

    /**
     * Any exception from newInstance or from the cast is printed, and null is returned.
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
     * Returns false when attach has not run, as well as when the manager still has entries.
     */
    public boolean isBackStackEmpty() {
        return fragmentManager != null && fragmentManager.getBackStackEntryCount() == 0;
    }

    private BaseRemoteFragment createSupportFragment(Class<?> clazz) {
        BaseRemoteFragment fragment = null;
        try {
            fragment = (BaseRemoteFragment) clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment;
    }

    public void clearBackStack() {
        // popBackStack() only queues a pop, so the count stays the same while this loop runs. With
        // 3 entries, the loop queues 3 pops and removes up to 3 list entries.
        for(int i = 0 ; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
            if (backStack != null && !backStack.isEmpty()) {
                backStack.remove(0);
            }
        }
    }
}
