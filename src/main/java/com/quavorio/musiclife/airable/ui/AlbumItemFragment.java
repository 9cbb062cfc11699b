/*
 * Shows the entries of one UPnP ContentDirectory container in a grid or one-column list that loads
 * more pages and can be filtered by typed text. onCreate(Bundle) takes the UPnP service and player
 * controller from the application. onCreateView then builds the views through initViews and looks
 * up the cached value for the "containerID" argument to decide whether to start a PagedBrowseTask
 * or hand a single item to the player. The browse task fills the AlbumRecyclerAdapter and sends
 * what 0 to messageHandler to hide the loading stub. The list asks it for the next page when
 * scrolling stops on the last row. Between onStart and onStop the fragment listens for
 * ListShowTypeEvent, which changes the span count and rebinds the adapter.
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
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.adapter.AlbumRecyclerAdapter;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.event.ListShowTypeEvent;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.ui.views.ClearEditText;
import com.quavorio.musiclife.ui.views.EmptyRecyclerView;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.quavorio.musiclife.util.LogUtils;
import com.wireme.activity.BrowseEntry;

import app.upnp.callback.PagedBrowseTask;

import java.util.List;
import java.util.logging.Logger;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.model.container.Container;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumItemFragment extends LazyFragment implements AlbumRecyclerAdapter.AlbumDataListener {
    public static final String TAG = "AlbumItemFragment";
    private static final Logger logger = Logger.getLogger("com.wireme.activity.WiremeActivity");

    private EmptyRecyclerView contentList;
    private AlbumRecyclerAdapter adapter;

    private HarmanTextView emptyMessageView;
    private View queryLine;
    private ClearEditText queryEdit;
    private TextView cancelButton;
    private ViewGroup queryContainer;
    /**
     * Key into ClingConfig's cache, read from the "containerID" argument; while it is null,
     * onCreateView starts no browse and hands nothing to the player.
     */
    private String containerId = null;

    /**
     * Set only when the cached value is a container BrowseEntry; in the Device branch it stays
     * null, so updateTitleBar falls back to the album string.
     */
    private Container container;
    private ViewStub loadingStub;
    /**
     * Assigned only in the container BrowseEntry branch of onCreateView; the scroll listener, the
     * text watcher and onItemsChanged all call into it.
     */
    private PagedBrowseTask browseAction;

    private AndroidUpnpService upnpService;
    /**
     * Kept as a field so onMessageEvent can change the span count on the existing manager.
     */
    private GridLayoutManager layoutManager;
    private MusicLifeApplication application;
    private MediaPlayerController mediaPlayer;
    private TitleInfo titleBarModel;
    private TitleInfoViewModel titleViewModel;

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        updateTitleBar();
    }

    /**
     * The title is the browsed container's title. The album string is used when no container was
     * resolved or it has no title. Nothing is pushed unless isAdded() holds, and the same TitleInfo is
     * reused across calls.
     */
    public void updateTitleBar() {
        if (titleBarModel == null) titleBarModel = new TitleInfo();

        if (isAdded()) {
            String containerName = null;
            if (container != null) {
                containerName = container.getTitle();
            }
            if (containerName == null) {
                titleBarModel.setTitle(MusicLifeApplication.getAppContext().getResources().getString(R.string.album));
            } else {
                titleBarModel.setTitle(containerName);
            }

            titleBarModel.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
            titleBarModel.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowSwitch);
            // The ViewModel is scoped to the activity, so the title bar shows whichever fragment
            // pushed its TitleInfo last.
            titleViewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
            titleViewModel.setTitleInfo(titleBarModel);
        }
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. The edit box and the browse task both post to it: what 0 ends the loading
     * state, and what 1 sets the cancel button from the "show_cancel" boolean.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtils.debug("received the dismiss progress messages. ");
                    hideLoading();
                    break;

                case 1:
                    // Message.getData() creates an empty Bundle when none was set, so a message
                    // with no data hides the button because the key defaults to false.
                    if (msg.getData() != null) {
                        if (msg.getData().getBoolean("show_cancel", false)) {
                            cancelButton.setVisibility(View.VISIBLE);
                        } else {
                            cancelButton.setVisibility(View.GONE);
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ListShowTypeEvent event) {
        if (event == null) {
            LogUtils.error(TAG, "received onMessageEvent but event or mCurrentShowType == null");
            return;
        }

        int spanCount = 1;
        if (event.isShowList()) {
            spanCount = getResources().getInteger(R.integer.grid_span);
            if (AppPrefs.getBooleanFromContext(MusicLifeApplication.getAppContext(), "UseSmallGridStatus")) {
                spanCount = getResources().getInteger(R.integer.grid_span_small);
            }
            contentList.invalidateItemDecorations();
        } else {
            contentList.invalidateItemDecorations();
        }
        layoutManager.setSpanCount(spanCount);

        // Setting the adapter again makes RecyclerView drop its current rows and bind fresh ones
        // under the new span count, after trimItems has run.
        adapter.trimItems();
        contentList.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events arrive only while the fragment is
        // started; EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        LogUtils.debug(TAG, "onStart register eventBus");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        LogUtils.debug(TAG, "onStop unregister eventBus");
    }

    /**
     * The starting span count comes from preferences. "ListDataShowedType" true means grid, using
     * grid_span_small or grid_span. Otherwise the list has one column. Reads application, so
     * onCreate(Bundle) must have run first.
     */
    private void initViews(View v) {
        queryContainer = (ViewGroup) v.findViewById(R.id.edit_query_container);
        cancelButton = (TextView) v.findViewById(R.id.edit_query_cancel);

        int spanCount = 1;

        if (AppPrefs.getBooleanFromContext(application.getApplicationContext(), "ListDataShowedType")) {
            boolean isUseSmall = AppPrefs.getBooleanFromContext(MusicLifeApplication.getAppContext(), "UseSmallGridStatus");
            if (isUseSmall) {
                spanCount = getResources().getInteger(R.integer.grid_span_small);
            } else {
                spanCount = getResources().getInteger(R.integer.grid_span);
            }
        }

        emptyMessageView = (HarmanTextView) v.findViewById(R.id.empty_message_view_album);
        queryLine = v.findViewById(R.id.edit_query_album_line);
        queryEdit = (ClearEditText) v.findViewById(R.id.edit_query_album);
        // Gives the edit box the same handler whose what 1 case toggles this button.
        queryEdit.setmHandler(messageHandler);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the TextWatcher below with an empty query, so the
                // adapter is refilled and filtered again.
                cancelButton.setVisibility(View.GONE);
                queryEdit.setText("");
                queryEdit.clearFocus();
            }
        });

        new com.bumptech.glide.util.ViewPreloadSizeProvider<>();
        contentList = (EmptyRecyclerView) v.findViewById(R.id.contentList);
        adapter = new AlbumRecyclerAdapter(getActivity());
        adapter.setEmptyView(emptyMessageView);
        adapter.setListener(this);
        layoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        contentList.setLayoutManager(layoutManager);
        contentList.setAdapter(adapter);
        contentList.setEmptyView(emptyMessageView);
        // With no item animator, filtering and page appends change rows without animation.
        contentList.setItemAnimator(null);
        contentList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        contentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Glide image loads are paused while the list is dragged or flung and resumed when
                // it comes to rest, so thumbnails are not fetched for rows that only pass by.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        LogUtils.debug("SCROLL_STATE_IDLE. ");
                        com.bumptech.glide.Glide.with(MusicLifeApplication.getAppContext()).resumeRequests();

                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                        // GridLayoutManager extends LinearLayoutManager, so this check passes in
                        // both list and grid mode.
                        if (layoutManager instanceof LinearLayoutManager) {
                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                            //start request next page data
                            if (adapter.getItemCount() == (lastVisibleItemPosition + 1)) {
                                browseAction.showNextPage();
                            }
                        }

                        break;
                    //The recyclerView is scrolling
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        LogUtils.debug("SCROLL_STATE_TOUCH_SCROLL. ");
                        com.bumptech.glide.Glide.with(MusicLifeApplication.getAppContext()).pauseRequests();
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        LogUtils.debug("SCROLL_STATE_FLING. ");
                        com.bumptech.glide.Glide.with(MusicLifeApplication.getAppContext()).pauseRequests();
                        break;

                    default:
                        break;
                }

            }
        });

        loadingStub = (ViewStub)v.findViewById(R.id.loading_stub);
        // The list stays invisible behind the loading stub until the browse task sends what 0.
        showLoading();

        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change reloads the adapter from the browse task's full node list before
                // filtering, so the query runs against every loaded entry, not against the
                // previous result.
                adapter.setAllItems(browseAction.getNodes());
                adapter.getFilter().filter(s);
                contentList.setTextChange(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_items, null);
        LogUtils.debug("onCreateView. ");
        // initViews runs before any browse starts, so the adapter and messageHandler exist when
        // the task begins to deliver.
        initViews(rootView);
        Object retCachedValue = null;

        if (null != getArguments()) {
            containerId = getArguments().getString("containerID");
        }

        if (containerId != null) {
            // The type of the cached value picks the path. A Device browses its ContentDirectory
            // root, a container BrowseEntry browses that container, and any other BrowseEntry goes
            // to the player. A null or other value starts nothing, and the loading stub stays
            // shown.
            retCachedValue = ClingConfig.getCachedValue(containerId);
        }

        if (retCachedValue instanceof Device) {
            Device deviceToBrowse = (Device) retCachedValue;
            Service conDir = deviceToBrowse.findService(new UDAServiceType("ContentDirectory"));
            // The "IgnoreArticleStatus" preference chooses between the constructor with the extra
            // true argument and the shorter one; this choice is repeated in the BrowseEntry
            // branch.
            if (AppPrefs.getBooleanFromContext(getActivity(), "IgnoreArticleStatus")) {
                upnpService.getControlPoint().execute(new PagedBrowseTask(getActivity(), conDir, createContainer(conDir), adapter, true));
            } else {
                upnpService.getControlPoint().execute(new PagedBrowseTask(getActivity(), conDir, createContainer(conDir), adapter));
            }
        } else if (retCachedValue instanceof BrowseEntry) {
            BrowseEntry browseEntry = (BrowseEntry) retCachedValue;
            if (browseEntry.isContainer()) {
                this.container = browseEntry.getContainer();

                if (AppPrefs.getBooleanFromContext(getActivity(), "IgnoreArticleStatus")) {
                    browseAction = new PagedBrowseTask(getActivity(), browseEntry.getService(), browseEntry.getContainer(), adapter, true);
                    browseAction.setHandler(messageHandler);
                    upnpService.getControlPoint().execute(browseAction);
                } else {
                    browseAction = new PagedBrowseTask(getActivity(), browseEntry.getService(), browseEntry.getContainer(), adapter);
                    browseAction.setHandler(messageHandler);
                    upnpService.getControlPoint().execute(browseAction);
                }
            } else {
                // A single item is handed to the player controller with true; the returned view
                // still shows the loading stub.
                mediaPlayer.setCurrentConItem(browseEntry, true);
                return rootView;
            }
        }

        return rootView;
    }

    public void showLoading() {
        loadingStub.setVisibility(View.VISIBLE);
        contentList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so initViews and the browse code find application,
        // upnpService and mediaPlayer already set.
        application = MusicLifeApplication.getInstance();

        upnpService = application.getUpnpService();
        mediaPlayer = application.getPlayerController();

        if (upnpService == null) {
            upnpService = application.getUpnpService();
        }
    }

    public void hideLoading() {
        loadingStub.setVisibility(View.GONE);
        contentList.setVisibility(View.VISIBLE);
    }

    protected Container createContainer(Service service) {
        // Id "0" is the root container in UPnP ContentDirectory; the title names the device by its
        // display string.
        Container c = new Container();
        c.setId("0");
        c.setTitle("Content Directory on " + service.getDevice().getDisplayString());
        return c;
    }

    @Override
    public void onItemCountChanged(int count) {

    }

    @Override
    public void onItemsChanged(List<BrowseEntry> list) {
        // The adapter reports its current list here, and the browse task keeps it as its pending
        // nodes.
        browseAction.setPendingNodes(list);
    }
}
