/*
 * Lists the playlist containers held as children of the container that ArtCache stores under "8"
 * and hands them to SavedPlaylistAdapter. The list is rebuilt whenever onCreateView() runs, but
 * kept in a field that outlives the view. The title bar is set each time the fragment is shown,
 * through the activity-scoped TitleInfoViewModel.
 */
package com.quavorio.musiclife.airable.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.adapter.SavedPlaylistAdapter;
import com.quavorio.musiclife.util.LogUtils;

import java.util.ArrayList;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.support.model.container.Container;

import app.upnp.logging.DefaultLogHandler;
import app.mediaserver.ArtCache;

public class SavedPlaylistFragment extends LazyFragment {

    public static final String TAG = "SavedPlaylistFragment";

    private ListView playlistList;

    private SavedPlaylistAdapter playlistAdapter;

    private AndroidUpnpService upnpService;

    private MusicLifeApplication app;

    private TitleInfo titleModel;

    private TitleInfoViewModel titleViewModel;

    private ArrayList<Container> containers = new ArrayList<>();

    /**
     * Guarded because getString() and getActivity() need an attached fragment, and
     * onFragmentShown() may run when it is not attached.
     */
    private void setupTitle() {
        titleModel = new TitleInfo();
        // The title is only set while isAdded() is true; otherwise only a debug line is logged.
        if (isAdded()) {
            titleModel.setTitle(getString(R.string.saved_play_list_main_page_title));
            titleModel.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
            titleModel.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowNormal);
            titleViewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
            titleViewModel.setTitleInfo(titleModel);
        } else {
            LogUtils.debug("The fragment isn't added");
        }
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        // Run on every show, so returning to this page replaces whatever title a later page set.
        setupTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MusicLifeApplication.getInstance();
        upnpService = app.getUpnpService();
        // Replaces the root logging handler with DefaultLogHandler each time a fragment of this
        // type is created.
        org.seamless.util.logging.LoggingUtil.resetRootHandler(new DefaultLogHandler());
        if (upnpService == null) {
            upnpService = app.getUpnpService();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View savedPlaylistFragmentView = inflater.inflate(R.layout.fragment_saved_content, null);

        // Inflated without a parent, so layout parameters from the root of the layout are not
        // applied.
        playlistList = (ListView)savedPlaylistFragmentView.findViewById(R.id.saved_content_list);
        playlistAdapter = new SavedPlaylistAdapter(getActivity());

        // containers outlives the view, so the contains() check keeps onCreateView() from adding the same
        // Container again when the view is rebuilt.
        if ((ArtCache.get("8") != null) && (ArtCache.get("8").getContainer() != null)) {
            // Takes the children of the cached container. A cache entry whose container is null
            // adds nothing and leaves the list as it was.
            for (Container cd : ArtCache.get("8").getContainer().getContainers()) {
                if (!containers.contains(cd)) {
                    containers.add(cd);
                }
            }
        }

        // Passes the same list instance on every rebuild, so the adapter shows everything gathered
        // so far.
        playlistAdapter.setItems(containers);
        playlistList.setAdapter(playlistAdapter);
        playlistList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Open layouts close only when a touch drag starts. Flings and the idle state
                // leave them as they are.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    playlistAdapter.closeOpenLayouts();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        return savedPlaylistFragmentView;
    }
}
