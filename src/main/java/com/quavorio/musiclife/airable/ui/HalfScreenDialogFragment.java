/*
 * A dialog anchored at the bottom and half the screen tall, with a title bar and a child
 * AddToPlaylistFragment loaded with a URL. onCreate reads "title" and "url" from the arguments.
 * onCreateView sizes the window and records dialogHeight, and onViewCreated uses that height to
 * size the child container before adding the first child. The child talks back through
 * AddToPlaylistFragment.Listener: dismissDialog closes this dialog, and openUrl adds another child
 * page for a new URL.
 */
package com.quavorio.musiclife.airable.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.quavorio.musiclife.R;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import app.remote.fragment.RemoteBaseDialogFragment;
import shared.common.device.util.DeviceUtils;

public class HalfScreenDialogFragment extends RemoteBaseDialogFragment implements
        View.OnClickListener, AddToPlaylistFragment.Listener {
    public static final String TAG = HalfScreenDialogFragment.class.getSimpleName();

    private TextView titleView;
    private View closeButton;
    private String title;
    private String url;
    /**
     * Half the screen height in pixels, set in onCreateView and read in onViewCreated, which the
     * framework calls later.
     */
    private int dialogHeight;

    /**
     * Does nothing when url is null, which happens with no arguments or no "url" key; the
     * container then stays empty. The child gets "isHalfScreenDialog" set to true and the URL
     * under "requestUrl".
     */
    private void showUrlPage() {
        if (url == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean("isHalfScreenDialog", true);
        bundle.putString("requestUrl", url);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        AddToPlaylistFragment fragment = new AddToPlaylistFragment();
        fragment.setArguments(bundle);
        fragment.setListener(this);
        transaction.add(R.id.half_screen_library, fragment);
        transaction.commit();
    }

    private void initViews(View parentView) {
        titleView = parentView.findViewById(R.id._half_screen_page_title_tv);
        closeButton = parentView.findViewById(R.id.half_screen_page_title_right_img);
        closeButton.setOnClickListener(this);
        titleView.setText(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // The width is the screen width minus the horizontal margin on both sides. For example, a
        // 1080 px screen with a 16 px margin gives 1048 px. The height is half the screen by
        // integer division, so 1920 gives 960.
        params.width = DeviceUtils.getScreenWidth(getActivity()) - getResources().getDimensionPixelSize(R.dimen.content_horizontal_margin) * 2;
        dialogHeight = DeviceUtils.getScreenHeight(getActivity()) / 2;
        params.height = dialogHeight;
        params.gravity = Gravity.BOTTOM;
        // A tap outside the dialog window dismisses it.
        getDialog().setCanceledOnTouchOutside(true);
        return inflater.inflate(R.layout.layout_half_screen_fragment, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            title = getArguments().getString("title");
            url = getArguments().getString("url");
        }
    }

    /**
     * The child AddToPlaylistFragment calls this through the listener to close the whole dialog.
     */
    @Override
    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.half_screen_page_title_right_img) {
            dismiss();
        }
    }

    /**
     * Builds the same arguments as showUrlPage, but for a URL passed in by the child. Each call
     * adds a new child on top in the same container instead of replacing the current one, so pages
     * stack.
     */
    @Override
    public void openUrl(String url) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isHalfScreenDialog", true);
        bundle.putString("requestUrl", url);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        AddToPlaylistFragment fragment = new AddToPlaylistFragment();
        fragment.setArguments(bundle);
        fragment.setListener(this);
        transaction.add(R.id.half_screen_library, fragment);
        transaction.commit();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View child = view.findViewById(R.id.half_screen_library);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // The container gets the dialog height minus the title bar height. For example, 960 − 48 =
        // 912 px. This relies on onCreateView having set dialogHeight first.
        lp.height = dialogHeight - getResources().getDimensionPixelSize(R.dimen.page_title_height);
        child.setLayoutParams(lp);
        child.invalidate();

        initViews(view);
        // On a fresh start the first page is added. After recreation, the fragment manager has
        // already restored the children, so adding again would duplicate the page. Restored
        // children are new instances, though, so this dialog is registered again as the listener
        // of each one.
        if (savedInstanceState == null) {
            showUrlPage();
        } else {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof AddToPlaylistFragment) {
                    ((AddToPlaylistFragment) f).setListener(this);
                }
            }
        }
    }
}
