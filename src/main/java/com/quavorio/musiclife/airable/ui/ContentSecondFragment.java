/*
 * Shows the children of one cached container or device in a searchable list and acts on taps.
 * onCreateView() binds the views first, then resolves the "containerID" argument through the
 * ClingConfig cache. It either starts a browse into secondAdapter or sends a non-browsable entry
 * straight to the player. On message 0 the handler hides the loading view and refreshes the
 * adapter, and on message 1 it shows or hides the cancel button. Tapping a container caches it and
 * opens ArtistAlbumItemFragment for it, while tapping an item queues the adapter's items and plays
 * the tapped one.
 */
package com.quavorio.musiclife.airable.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.adapter.SearchableFolderAdapter;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.ui.views.ClearEditText;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;

import java.util.ArrayList;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.model.container.Container;

import app.upnp.callback.BrowseAction;
import app.upnp.logging.DefaultLogHandler;
import com.wireme.activity.BrowseEntry;

/**
 * ContentSecondFragment loads the content list of a selected container.
 */
public class ContentSecondFragment extends LazyFragment {
    public static final String TAG = "ContentSecondFragment";

    // Container id passed in the arguments
    private String containerId = null;

    // Save Title
    private TitleInfoViewModel titleViewModel;
    private TitleInfo titleInfo;
    /**
     * Set only when the argument resolves to a browsable BrowseEntry. setupTitle uses its title.
     */
    private Container container;

    private AndroidUpnpService upnpService;
    private MediaPlayerController playerController;
    /**
     * Receives the list's items when a non-container entry is tapped.
     */
    private PlaylistManager playQueue;
    private MusicLifeApplication app;

    private ViewStub loadingStub;
    private ListView contentList;
    private SearchableFolderAdapter secondAdapter;

    private HarmanTextView emptyMessageView;

    private ClearEditText searchEditText;
    private TextView cancelView;
    private ViewGroup editQueryContainer;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. It is passed to the BrowseEntry browses and to searchEditText through
     * setmHandler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)  {
                case 0:
                    // Once the fragment has left its activity, message 0 is dropped before any
                    // view is touched.
                    if (getActivity() == null) {
                        break;
                    }
                    hideLoading();
                    // The refresh is posted through getActivity().runOnUiThread, so getActivity() must be non-null
                    // when the message arrives.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (secondAdapter != null) {
                                secondAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    break;
                case 1:
                    // For message 1, the "show_cancel" flag in the data bundle (false when absent)
                    // decides whether cancelView is visible.
                    if (msg.getData() != null) {
                        if (msg.getData().getBoolean("show_cancel", false)) {
                            cancelView.setVisibility(View.VISIBLE);
                        } else {
                            cancelView.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Publishes to the activity-scoped TitleInfoViewModel that other fragments of the same
     * activity share.
     */
    private void setupTitle() {
        // When isAdded() is false nothing is published; onFragmentShown calls this again.
        if (!isAdded()) {
            return;
        }
        // container is set only for a browsable BrowseEntry in onCreateView(); otherwise the artist string is
        // the title.
        String title = (container != null ? container.getTitle() : null);
        titleInfo = new TitleInfo();
        if (title == null) {
            titleInfo.setTitle(getString(R.string.artist));
        } else {
            titleInfo.setTitle(title);
        }
        titleInfo.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
        titleInfo.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowNormal);
        // Use ViewModel and shared activity to communicate states between fragments
        titleViewModel =
                ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
        titleViewModel.setTitleInfo(titleInfo);
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        setupTitle();
    }

    /**
     * Creates secondAdapter and wires the list to it. onCreateView() calls this first, because the
     * browse actions it starts need secondAdapter. showLoading needs loadingStub and contentList,
     * which are assigned just before it.
     */
    private void bindViews(View root) {
        /* search */
        editQueryContainer = (ViewGroup)root.findViewById(R.id.edit_query_container);
        cancelView = (TextView)root.findViewById(R.id.edit_query_cancel);
        emptyMessageView = (HarmanTextView) root.findViewById(R.id.empty_message_view_second);

        contentList = (ListView) root.findViewById(R.id.content_second_List);
        secondAdapter = new SearchableFolderAdapter(getActivity());
        secondAdapter.setEmptyView(emptyMessageView);
        contentList.setAdapter(secondAdapter);
        contentList.setOnItemClickListener(itemClickListener);
        contentList.setEmptyView(emptyMessageView);

        loadingStub = (ViewStub) root.findViewById(R.id.loading_stub);
        showLoading();

        /* search */
        searchEditText = (ClearEditText) root.findViewById(R.id.edit_query_artist);
        searchEditText.setmHandler(handler);
        // Cancel empties the search box, which the text watcher turns into a filter with empty
        // text, and then drops focus.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
                searchEditText.clearFocus();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change refilters the one adapter with the current text.
                secondAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * The browse starts here, once per view creation, rather than on each resume. With no
     * "containerID" argument, or a cached value that is neither a Device nor a BrowseEntry,
     * nothing is browsed.
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        BrowseAction action = null;
        View root = inflater.inflate(R.layout.fragment_second_content, null);
        bindViews(root);

        Object cachedValue = null;
        if (getArguments() != null) {
            containerId = getArguments().getString("containerID");
        }
        if (containerId != null) {
            cachedValue = ClingConfig.getCachedValue(containerId);
        }

        if (cachedValue instanceof Device) {
            Device device = (Device) cachedValue;
            Service service = device.findService(new UDAServiceType("ContentDirectory"));
            if (service != null) {
                // The "IgnoreArticleStatus" preference selects the BrowseAction constructor that
                // takes a trailing true. Otherwise the four-argument constructor is used.
                if (AppPrefs.getBooleanFromContext(getActivity(), "IgnoreArticleStatus")) {
                    action = new BrowseAction(getActivity(), service,
                            createContainer(service), secondAdapter, true);
                    upnpService.getControlPoint().execute(action);
                } else {
                    action = new BrowseAction(getActivity(), service,
                            createContainer(service), secondAdapter);
                    upnpService.getControlPoint().execute(action);
                }
            }
        }
        else if (cachedValue instanceof BrowseEntry) {
            BrowseEntry browseEntry = (BrowseEntry) cachedValue;
            if (browseEntry.isContainer() && browseEntry.getService() != null) {
                // Stored before the browse so that setupTitle can use the container's title.
                this.container = browseEntry.getContainer();

                if (AppPrefs.getBooleanFromContext(getActivity(), "IgnoreArticleStatus")) {
                    action = new BrowseAction(getActivity(), browseEntry.getService(),
                            browseEntry.getContainer(), secondAdapter, true);
                    action.setHandler(handler);
                    upnpService.getControlPoint().execute(action);
                } else {
                    action = new BrowseAction(getActivity(), browseEntry.getService(),
                            browseEntry.getContainer(), secondAdapter);
                    action.setHandler(handler);
                    upnpService.getControlPoint().execute(action);
                }
            } else {
                // An entry that is not a container, or has no service, is played directly.
                playerController.setCurrentConItem(browseEntry, true);
            }
        }

        return root;
    }

    /**
     * A container entry is cached under its own id and opened in a new ArtistAlbumItemFragment in
     * R.id.library. Its tag is the class name with ClingConfig.sharedLock appended. A container
     * without an id does nothing.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BrowseEntry browseEntry = secondAdapter.getItem(position);
            if (browseEntry.isContainer()) {
                if (browseEntry != null && browseEntry.getContainer() != null && browseEntry.getContainer().getId() != null) {
                    ClingConfig.putCache(browseEntry.getContainer().getId(), browseEntry);
                    Bundle bundle = new Bundle();
                    bundle.putString("containerID", browseEntry.getContainer().getId());
                    FragmentNavigator.getInstance().openFragment(ArtistAlbumItemFragment.class,
                            bundle, R.id.library, "ArtistAlbumItemFragment" + ClingConfig.sharedLock, true);
                }
            } else {
                // Any other entry loads every item that getItems() returns into the play queue,
                // then makes the tapped entry current.
                ArrayList<BrowseEntry> contentItems = secondAdapter.getItems();
                playQueue.addContentItems(contentItems, true);
                playerController.setCurrentConItem(browseEntry, true);
            }
        }
    };

    /**
     * The loading view is hidden again by message 0 on the handler.
     */
    public void showLoading() {
        loadingStub.setVisibility(View.VISIBLE);
        contentList.setVisibility(View.INVISIBLE);
    }

    public void hideLoading() {
        loadingStub.setVisibility(View.GONE);
        contentList.setVisibility(View.VISIBLE);
    }

    /**
     * Collects the UPnP service, player controller and playlist manager from the application
     * before onCreateView() and the item clicks need them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = MusicLifeApplication.getInstance();
        upnpService = app.getUpnpService();
        playerController = app.getPlayerController();
        playQueue = app.getPlaylistManager();
        org.seamless.util.logging.LoggingUtil.resetRootHandler(new DefaultLogHandler());
        if (upnpService == null) {
            upnpService = app.getUpnpService();
        }
    }

    /**
     * Root container with the ContentDirectory root id "0", titled with the display string of the
     * service's device.
     */
    protected Container createContainer(Service service) {
        Container rootContainer = new Container();
        rootContainer.setId("0");
        rootContainer.setTitle("Content Directory on " + service.getDevice().getDisplayString());
        return rootContainer;
    }
}
