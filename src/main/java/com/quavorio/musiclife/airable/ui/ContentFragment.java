/*
 * Shows the contents of one UPnP source in a list and lets the user search them through one of
 * three filter adapters. onResume() looks up the "containerID" argument in the ClingConfig cache,
 * or falls back to ClingConfig.sharedLock, and starts a browse into the folder adapter. Each
 * browse action is given the shared handler. Message 0 on that handler hides the loading view,
 * refreshes the folder list and, once per resume, browses the tertiary, secondary and primary
 * renderer entries into the track, artist and album adapters. Typing in the search box swaps the
 * list to the current filter's adapter, and the filter tabs change that choice and save it in
 * AppPrefs.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.adapter.AlbumListAdapter;
import com.quavorio.musiclife.adapter.FolderListAdapter;
import com.quavorio.musiclife.adapter.HighlightSearchAdapter;
import com.quavorio.musiclife.adapter.SongClickAdapter;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.ui.views.ClearEditText;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.model.container.Container;

import app.upnp.callback.BrowseAction;
import app.upnp.logging.DefaultLogHandler;
import com.wireme.activity.BrowseEntry;

/**
 * ContentFragment loads Content lists.
 */
public class ContentFragment extends LazyFragment implements View.OnClickListener {

    public static final String TAG = "ContentFragment";

    // Album Filter
    private static final int FILTER_ALBUM = 1;
    // Artist Filter
    private static final int FILTER_ARTIST = 2;
    // Song Filter
    private static final int FILTER_TRACK = 3;

    /**
     * This field is static, so every instance shares it and it lasts as long as the process. onClick
     * writes it, and bindViews sets it from the value stored in AppPrefs.
     */
    private static int currentFilter = FILTER_ALBUM;

    /**
     * This static flag makes browseAllSources run its browses once. onResume() clears it, so the next
     * message 0 after onResume() starts them again.
     */
    private static boolean queriedServers;

    // Container id passed in the arguments
    private String containerId = null;

    /**
     * Key under which the selected filter number (1 to 3) is saved in AppPrefs. bindViews reads it
     * back with FILTER_ALBUM as the default.
     */
    private static final String SEARCH_FILTER_KEY = "search_filter";

    // Save Title Info
    private TitleInfoViewModel titleViewModel;
    private TitleInfo titleInfo;
    private String titleName;
    private String deviceTitle;

    private ListView contentList;
    private FolderListAdapter contentAdapter;
    private SongClickAdapter trackFilterAdapter;
    private HighlightSearchAdapter artistFilterAdapter;
    private AlbumListAdapter albumFilterAdapter;

    private AndroidUpnpService upnpService;
    private MusicLifeApplication app;
    private MediaPlayerController playerController;

    private HarmanTextView emptyMessageView;
    private ClearEditText searchEditText;

    private HarmanTextView albumFilterView;
    private HarmanTextView artistFilterView;
    private HarmanTextView trackFilterView;
    private TextView albumLine;
    private TextView trackLine;
    private LinearLayout classificationLayout;

    /**
     * Defaults to true, so with no arguments the cache is cleared in onCreateView(). If arguments exist but
     * have no "notClear" key, Bundle.getBoolean yields false.
     */
    private Boolean notClear = true;

    /**
     * True when there are no arguments. When arguments exist but lack "isShowFilter",
     * Bundle.getBoolean gives false, which hides the filter tabs and leaves the tab and line views
     * unbound.
     */
    private boolean showFilter = true;

    /**
     * Holds the last search text seen by onTextChanged. onClick uses it to choose between a filter
     * adapter and the folder adapter. It starts empty, so a tab click before any typing shows the
     * folder list.
     */
    private CharSequence filterText = "";

    private ViewStub loadingStub;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment. Every BrowseAction in this class receives it through setHandler, and only what
     * == 0 is acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                hideLoading();
                if (contentAdapter != null) {
                    contentAdapter.notifyDataSetChanged();
                }
                // The first message 0 after onResume() starts the three renderer browses. They
                // reuse this handler, so their own messages reach browseAllSources again, but it
                // returns at once because queriedServers is then true.
                browseAllSources();
            }
        }
    };

    /**
     * Each search adapter is fed from its own ClingConfig entry: tertiary into tracks, secondary
     * into artists and primary into albums. An entry is browsed only when it is non-null, is a
     * container with a service, and upnpService is set. A skipped entry leaves its adapter as it
     * was.
     */
    private void browseAllSources() {
        if (queriedServers) return;
        BrowseEntry browseEntry = null;
        BrowseAction action = null;
        if (ClingConfig.getTertiaryRenderer() != null) {
            browseEntry = ClingConfig.getTertiaryRenderer();
            if (browseEntry.isContainer() && browseEntry.getService() != null && upnpService != null) {
                action = new BrowseAction(getActivity(), browseEntry.getService(), browseEntry.getContainer(), trackFilterAdapter);
                action.setCacheEnabled(false);
                action.setHandler(handler);
                upnpService.getControlPoint().execute(action);
            }
        }

        if (ClingConfig.getSecondaryRenderer() != null) {
            browseEntry = ClingConfig.getSecondaryRenderer();
            if (browseEntry.isContainer() && browseEntry.getService() != null && upnpService != null) {
                action = new BrowseAction(getActivity(), browseEntry.getService(), browseEntry.getContainer(), artistFilterAdapter);
                action.setCacheEnabled(false);
                action.setHandler(handler);
                upnpService.getControlPoint().execute(action);
            }
        }

        if (ClingConfig.getPrimaryRenderer() != null) {
            browseEntry = ClingConfig.getPrimaryRenderer();
            if (browseEntry.isContainer() && browseEntry.getService() != null && upnpService != null) {
                action = new BrowseAction(getActivity(), browseEntry.getService(), browseEntry.getContainer(), albumFilterAdapter);
                action.setCacheEnabled(false);
                action.setHandler(handler);
                upnpService.getControlPoint().execute(action);
            }
        }

        // Set even when no browse was started, so with no usable renderer entries the search
        // adapters stay as they are until the next onResume() clears the flag.
        queriedServers = true;
    }

    /**
     * Builds a new TitleInfo each time and publishes it to the activity-scoped TitleInfoViewModel,
     * which other fragments of the same activity also read.
     */
    private void setupTitle() {
        // When isAdded() is false the title is left unchanged; onFragmentShown calls this again later.
        if (!isAdded()) {
            return;
        }
        titleInfo = new TitleInfo();
        // The "titleName" argument wins over the device name. deviceTitle is set only in onResume(), so
        // an earlier call sees its previous value, which is null at first.
        if (titleName != null) {
            titleInfo.setTitle(titleName);
        } else {
            titleInfo.setTitle(deviceTitle);
        }
        titleInfo.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
        titleInfo.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowNormal);

        // When getActivity() returns null the title is built but not published.
        if (getActivity() != null) {
            // Use ViewModel and shared activity to communicate states between fragments
            titleViewModel =
                    ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
            titleViewModel.setTitleInfo(titleInfo);
        }
    }

    /**
     * Gives the selected tab a cyan background with black text, and gives the other two cyan text
     * with no background. Both line views are set cyan first, so a value outside 1 to 3 only
     * recolors the lines. The tab views exist only when showFilter is true.
     */
    private void highlightFilter(int index) {
        albumLine.setBackgroundColor(getResources().getColor(R.color.colorCyan));
        trackLine.setBackgroundColor(getResources().getColor(R.color.colorCyan));
        switch (index) {
            case FILTER_ALBUM:
                albumFilterView.setBackgroundColor(getResources().getColor(R.color.colorCyan));
                albumFilterView.setTextColor(getResources().getColor(R.color.colorBlack));
                artistFilterView.setTextColor(getResources().getColor(R.color.colorCyan));
                trackFilterView.setTextColor(getResources().getColor(R.color.colorCyan));
                artistFilterView.setBackground(null);
                trackFilterView.setBackground(null);
                break;
            case FILTER_ARTIST:
                artistFilterView.setBackgroundColor(getResources().getColor(R.color.colorCyan));
                artistFilterView.setTextColor(getResources().getColor(R.color.colorBlack));
                albumFilterView.setTextColor(getResources().getColor(R.color.colorCyan));
                trackFilterView.setTextColor(getResources().getColor(R.color.colorCyan));
                albumFilterView.setBackground(null);
                trackFilterView.setBackground(null);
                break;
            case FILTER_TRACK:
                trackFilterView.setBackgroundColor(getResources().getColor(R.color.colorCyan));
                trackFilterView.setTextColor(getResources().getColor(R.color.colorBlack));
                albumFilterView.setTextColor(getResources().getColor(R.color.colorCyan));
                artistFilterView.setTextColor(getResources().getColor(R.color.colorCyan));
                artistFilterView.setBackground(null);
                albumFilterView.setBackground(null);
                break;
            default:
                break;
        }
    }

    /**
     * Reattaching contentAdapter shows the unfiltered folder list every time the fragment is
     * shown, even if a filter adapter was on screen. filterText and the search box keep their
     * text.
     */
    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        setupTitle();
        contentList.setAdapter(contentAdapter);
    }

    /**
     * Each tab saves its filter to AppPrefs and currentFilter, then picks the list adapter from
     * filterText. With filterText "ab" and an AlbumListAdapter on screen, tapping Artist sets
     * artistFilterAdapter and filters it by "ab". Tapping Album in that case changes nothing,
     * because the list already holds an AlbumListAdapter.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.album_filter:
                highlightFilter(FILTER_ALBUM);
                AppPrefs.putInt(SEARCH_FILTER_KEY, FILTER_ALBUM);
                currentFilter = FILTER_ALBUM;
                if (filterText != null && !(contentList.getAdapter() instanceof AlbumListAdapter)) {
                    contentList.setAdapter(albumFilterAdapter);
                    albumFilterAdapter.getFilter().filter(filterText);
                }
                // An empty filterText is non-null, so it also passes the first check. The filter
                // adapter is set briefly and is then replaced here by the folder adapter, filtered
                // with the empty text.
                if (filterText == null || filterText.length() == 0) {
                    contentList.setAdapter(contentAdapter);
                    contentAdapter.getFilter().filter(filterText);
                }
                break;

            case R.id.artist_filter:
                highlightFilter(FILTER_ARTIST);
                AppPrefs.putInt(SEARCH_FILTER_KEY, FILTER_ARTIST);
                currentFilter = FILTER_ARTIST;
                if (filterText != null && !(contentList.getAdapter() instanceof HighlightSearchAdapter)) {
                    contentList.setAdapter(artistFilterAdapter);
                    artistFilterAdapter.getFilter().filter(filterText);
                }
                if (filterText == null || filterText.length() == 0) {
                    contentList.setAdapter(contentAdapter);
                    contentAdapter.getFilter().filter(filterText);
                }
                break;

            case R.id.track_filter:
                highlightFilter(FILTER_TRACK);
                AppPrefs.putInt(SEARCH_FILTER_KEY, FILTER_TRACK);
                currentFilter = FILTER_TRACK;
                if (filterText != null && !(contentList.getAdapter() instanceof SongClickAdapter)) {
                    contentList.setAdapter(trackFilterAdapter);
                    trackFilterAdapter.getFilter().filter(filterText);
                }
                if (filterText == null || filterText.length() == 0) {
                    contentList.setAdapter(contentAdapter);
                    contentAdapter.getFilter().filter(filterText);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Starts the folder browse on every resume, before super.onResume() reports the fragment as
     * shown. A target that is neither a Device nor a BrowseEntry starts no browse.
     */
    @Override
    public void onResume() {
        Object target = ClingConfig.sharedLock;
        if (getArguments() != null) {
            containerId = getArguments().getString("containerID");
        }
        if (containerId != null) {
            target = ClingConfig.getCachedValue(containerId);
        }

        BrowseAction action = null;
        // Cleared so that the next message 0 browses the renderer entries again.
        queriedServers = false;

        if (target instanceof Device) {
            Device device = (Device) target;
            // Only the device's ContentDirectory service is browsed. Without it, the title is
            // still taken from the device details, but no browse starts.
            Service service = device.findService(new UDAServiceType("ContentDirectory"));

            if (device.getDetails() != null) {
                deviceTitle = device.getDetails().getFriendlyName();
            }

            if (service != null && upnpService != null) {
                // A Device is browsed from the root container built by createContainer, with
                // sorting turned on. The BrowseEntry branch leaves sorting off.
                action = new BrowseAction(getActivity(), service, createContainer(service), contentAdapter);
                action.setCacheEnabled(false);
                action.setHandler(handler);
                action.setSortEnabled(true);
                upnpService.getControlPoint().execute(action);
            }
        }
        else if (target instanceof BrowseEntry) {
            // Only a BrowseEntry target replaces the search hint with the filter string.
            searchEditText.setHint(R.string.filter);
            BrowseEntry browseEntry = (BrowseEntry) target;
            if (browseEntry.isContainer() && browseEntry.getService() != null && upnpService != null) {
                action = new BrowseAction(getActivity(), browseEntry.getService(), browseEntry.getContainer(), contentAdapter);
                action.setCacheEnabled(false);
                action.setHandler(handler);
                upnpService.getControlPoint().execute(action);
            } else {
                // A BrowseEntry that cannot be browsed is handed to the player as the current
                // item. That covers an entry that is not a container, has no service, or arrives
                // while upnpService is null.
                playerController.setCurrentConItem(browseEntry, true);
            }
        }

        // super.onResume() runs after deviceTitle is set here, so the setupTitle it may trigger through
        // onFragmentShown sees the device name.
        super.onResume();
    }

    /**
     * Wires the search box and, when showFilter is true, the three filter tabs. It runs at the end
     * of onCreateView(), after the arguments are read, so showFilter already holds its argument
     * value.
     */
    private void bindViews(View root) {
        loadingStub = (ViewStub) root.findViewById(R.id.loading_stub);
        searchEditText = (ClearEditText) root.findViewById(R.id.edit_query_content);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Kept for onClick, which reuses the last text when the user switches tabs.
                filterText = s;
                // Clearing the search always returns to the full folder list, whatever filter is
                // selected.
                if (s == null || s.length() == 0) {
                    contentList.setAdapter(contentAdapter);
                    contentAdapter.getFilter().filter(s);
                    return;
                }
                // currentFilter picks the adapter. For example, the text "ro" with FILTER_ARTIST
                // set shows artistFilterAdapter filtered by "ro". A value outside 1 to 3 leaves
                // the list unchanged.
                switch (currentFilter) {
                    case FILTER_ALBUM:
                        contentList.setAdapter(albumFilterAdapter);
                        albumFilterAdapter.getFilter().filter(s);
                        break;
                    case FILTER_ARTIST:
                        contentList.setAdapter(artistFilterAdapter);
                        artistFilterAdapter.getFilter().filter(s);
                        break;
                    case FILTER_TRACK:
                        contentList.setAdapter(trackFilterAdapter);
                        trackFilterAdapter.getFilter().filter(s);
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Needs contentList, which onCreateView() assigns before calling bindViews.
        showLoading();
        if (showFilter) {
            albumFilterView = (HarmanTextView) root.findViewById(R.id.album_filter);
            artistFilterView = (HarmanTextView) root.findViewById(R.id.artist_filter);
            trackFilterView = (HarmanTextView) root.findViewById(R.id.track_filter);

            albumLine = (TextView) root.findViewById(R.id.line_view_album);
            trackLine = (TextView) root.findViewById(R.id.line_view_track);

            albumFilterView.setOnClickListener(this);
            artistFilterView.setOnClickListener(this);
            trackFilterView.setOnClickListener(this);

            // Both the highlight and currentFilter follow the stored value.
            currentFilter = AppPrefs.getIntWithDefault(SEARCH_FILTER_KEY, FILTER_ALBUM);
            highlightFilter(currentFilter);
        } else {
            // Without the tabs, the classification row is hidden if the layout contains it. The
            // tab and line fields stay null in this case.
            classificationLayout = (LinearLayout) root.findViewById(R.id.search_classific);
            if (classificationLayout != null) {
                classificationLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Making the ViewStub visible inflates its layout the first time. The list turns INVISIBLE, so
     * it keeps its layout space. hideLoading undoes both changes when message 0 arrives.
     */
    public void showLoading() {
        loadingStub.setVisibility(View.VISIBLE);
        contentList.setVisibility(View.INVISIBLE);
    }

    /**
     * Takes the shared UPnP service and player controller from the application object, and
     * installs DefaultLogHandler as the root handler of seamless LoggingUtil.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = MusicLifeApplication.getInstance();
        upnpService = app.getUpnpService();

        // Retrieve playerController instance.
        playerController = app.getPlayerController();
        org.seamless.util.logging.LoggingUtil.resetRootHandler(new DefaultLogHandler());

        if (upnpService == null) {
            upnpService = app.getUpnpService();
        }
        // titleName is read from the arguments only in onCreateView(), so this call titles the
        // fragment from deviceTitle.
        setupTitle();
    }

    /**
     * Creates all four adapters before reading the arguments and binding the views, because
     * bindViews, onClick and the handler use them. The browses that fill the adapters start later,
     * in onResume().
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                      Bundle savedInstanceState) {
        // With a null parent, the LayoutInflater does not apply the root's layout_* attributes
        // from XML.
        View root = inflater.inflate(R.layout.fragment_content, null);

        emptyMessageView = (HarmanTextView) root.findViewById(R.id.empty_message_view);

        contentList = (ListView) root.findViewById(R.id.content_list);
        contentAdapter = new FolderListAdapter(getActivity());
        trackFilterAdapter = new SongClickAdapter(getActivity());
        artistFilterAdapter = new HighlightSearchAdapter(getActivity());
        albumFilterAdapter = new AlbumListAdapter(getActivity());
        contentAdapter.setEmptyView(emptyMessageView);
        contentList.setAdapter(contentAdapter);
        contentList.setEmptyView(emptyMessageView);

        if (getArguments() != null) {
            containerId = getArguments().getString("containerID");
            notClear = getArguments().getBoolean("notClear");
            titleName = getArguments().getString("titleName");
            showFilter = getArguments().getBoolean("isShowFilter");
        }

        if (notClear) {
            ClingConfig.clearCache();
        }

        bindViews(root);
        return root;
    }

    public void hideLoading() {
        loadingStub.setVisibility(View.GONE);
        contentList.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a root container with object id "0", which is the root id in the UPnP
     * ContentDirectory standard. The title appends the device's display string, or ends after
     * "Content Directory on " when the service or its device is null.
     */
    protected Container createContainer(Service service) {
        Container rootContainer = new Container();
        rootContainer.setId("0");
        rootContainer.setTitle("Content Directory on " + (service != null && service.getDevice() != null ? service.getDevice().getDisplayString() : ""));
        return rootContainer;
    }
}
