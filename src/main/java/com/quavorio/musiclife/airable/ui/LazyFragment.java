package com.quavorio.musiclife.airable.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import androidx.fragment.app.Fragment;

/**
 * Fragment that reports when it becomes shown to or hidden from the user.
 */
public class LazyFragment extends Fragment {

    /**
     * Set when onFragmentShown is sent and cleared when onFragmentHidden is sent. setUserVisibleHint() and onPause()
     * check it so they do not send the same callback twice in a row.
     */
    protected boolean loaded = false;
    /**
     * Set in onCreateView() and cleared in onDestroyView(). While it is false, setUserVisibleHint() sends no callbacks.
     */
    protected boolean viewCreated = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        viewCreated = true;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onFragmentShown();
            loaded = true;
        } else {
            onFragmentHidden();
            loaded = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!viewCreated){
            return;
        }
        if (getUserVisibleHint()) {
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
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onPause() {
        // Hidden is sent when loaded is set or isVisible() returns true, so it can fire without an
        // earlier shown call. Resetting loaded lets the next shown call through.
        if (isVisible() || loaded) {
            onFragmentHidden();
            loaded = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAdded() && !isHidden()) {
            onFragmentShown();
            loaded = true;
        }
    }

    // Called when the fragment becomes visible to the user.
    public void onFragmentShown() {}
    // Called when the fragment is no longer visible to the user.
    public void onFragmentHidden() {}
}
