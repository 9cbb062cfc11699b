/*
 * Shared single instance that replaces whatever a fixed container holds with a newly built
 * fragment. attach stores both the activity's FragmentManager and the container id that every
 * switchTo uses, so it must run first. Unlike the navigator, it keeps no list of its own and
 * relies on the manager's unnamed back-stack entries.
 */
package com.quavorio.musiclife.navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quavorio.musiclife.airable.ui.LazyFragment;

public class FragmentSwitcher {
    private FragmentManager fragmentManager;
    private int containerId;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static FragmentSwitcher instance = new FragmentSwitcher();

    private FragmentSwitcher() {
    }

    public static FragmentSwitcher getInstance() {
        return instance;
    }

    /**
     * The container id is kept for every later replace, until attach runs again.
     */
    public void attach(FragmentActivity activity, int containerId) {
        fragmentManager = activity.getSupportFragmentManager();
        this.containerId = containerId;
    }
    /**
     * Queues a pop of the top back-stack entry; when the stack is empty, the queued pop changes
     * nothing.
     */
    public void commitTransaction(){
        fragmentManager.popBackStack();
    }

    public void switchTo(Class<?> clazz, boolean addToBackStack) {
        switchTo(clazz, null, addToBackStack);
    }

    /**
     * Builds a new fragment on every call; when clazz cannot be instantiated as a LazyFragment it
     * returns before fragmentManager.beginTransaction() is called.
     */
    public void switchTo(Class<?> clazz, Bundle args, boolean addToBackStack) {
        Fragment fragment = createFragment(clazz);
        if (fragment == null) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes every fragment in the container and then adds this one, in a single
        // transaction.
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            // The cast selects the String overload of addToBackStack for the null name.
            transaction.addToBackStack((String) null);
        }
        transaction.commit();
        // Runs the commit synchronously, so the new fragment is in place when switchTo returns.
        fragmentManager.executePendingTransactions();
    }

    /**
     * Needs a public no-argument constructor; any failure, including a cast to LazyFragment that
     * does not fit, is printed and gives null.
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

    public void clearBackStack() {
        // The pops are queued, so the count stays fixed during the loop, and one pop is queued for
        // each entry present at the start.
        for(int i = 0 ; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
    }

}
