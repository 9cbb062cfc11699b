/*
 * Shows the children of one UPnP ContentDirectory container as a grid or a list and lets the user
 * queue or play them. onCreateView looks up the "containerID" argument in ClingConfig's cache,
 * builds the views, and starts a SortedBrowseTask that fills ContentListAdapter3. When the task
 * posts to loadHandler, the message code picks the title-bar mode, stores it in currentShowType
 * and swaps the loading stub for the list. Title changes go to the activity-scoped
 * TitleInfoViewModel. EventBus events, received between onStart and onStop, open the add-to-queue
 * dialog or change the grid span, and queueing and playback go through the application's
 * PlaylistManager and MediaPlayerController.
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.adapter.ContentListAdapter3;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.common.ActionsDialogEvent;
import com.quavorio.musiclife.event.ListShowTypeEvent;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.ui.views.ClearEditText;
import com.quavorio.musiclife.ui.views.EmptyRecyclerView;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;
import com.wireme.activity.BrowseEntry;
import app.upnp.callback.SortedBrowseTask;
import app.upnp.logging.DefaultLogHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.MusicTrack;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlbumItemFragment2 extends LazyFragment implements ContentListAdapter3.SelectionListener {
    public static final String TAG = "AudioAlbumItemFragment";
    private static final Logger LOGGER = Logger.getLogger("com.wireme.activity.WiremeActivity");
    private MusicLifeApplication application;
    private AndroidUpnpService upnpService;
    private EmptyRecyclerView contentList;
    private HarmanTextView playNowButton;
    private ContentListAdapter3 contentListAdapter;
    private HarmanTextView emptyMessageView;
    private View editQueryAlbumLine;
    private ClearEditText queryEditText;
    private MediaPlayerController mediaPlayer;
    private PlaylistManager queueManager;
    private String containerId = null;
    private ViewStub loadingStub;
    private TitleInfoViewModel titleViewModel;
    private TitleInfo titleBarState;
    private Container container;
    private LinearLayout playNowButtonLayout;
    private ActionBottomDialog actionsDialog;
    private GridLayoutManager gridLayoutManager;

    /**
     * Holds the last mode chosen by loadHandler. It starts at 0, the value of SHOW_ACTIONS, so
     * before any browse result arrives the fragment acts as if in actions mode; for example,
     * onFragmentShown then shows the actions icon.
     */
    private int currentShowType;
    /**
     * These three values are the msg.what codes loadHandler accepts and the type argument of
     * updateTitleBar. updateTitleBar treats any other value like SHOW_NORMAL, while loadHandler
     * ignores it.
     */
    private final int SHOW_ACTIONS = 0;
    private final int SHOW_SWITCH = 1;
    private final int SHOW_NORMAL = 2;

    // msg.what selects the title bar mode once the browse has finished
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_ACTIONS:
                    updateTitleBar(SHOW_ACTIONS);
                    // currentShowType is kept so that onFragmentShown can rebuild the same title
                    // bar, and so that ListShowTypeEvent only acts in switch mode.
                    currentShowType = SHOW_ACTIONS;
                    // Only actions mode shows and wires the play-now bar; the other two modes
                    // leave its visibility untouched.
                    bindPlayNowButton();
                    showContent();
                    break;
                case SHOW_SWITCH:
                    updateTitleBar(SHOW_SWITCH);
                    currentShowType = SHOW_SWITCH;
                    showContent();
                    break;
                case SHOW_NORMAL:
                    updateTitleBar(SHOW_NORMAL);
                    currentShowType = SHOW_NORMAL;
                    showContent();
                    break;
                // Any other code changes nothing, so the loading stub stays visible.
                default:
                    break;
            }
        }
    };

    public interface TitleRightStatusListener
    {
        void onRightStatusChanged(AirableConstant.AirableTitleRightImgStatus status);
    }

    private void showAddToQueueDialog()
    {
        // Does nothing until the fragment is attached and the inherited loaded flag is set, so the
        // dialog cannot open before that point.
        if(!isAdded()){
            return;
        }
        if(!loaded) {
            return;
        }

        final List<BrowseEntry> items = contentListAdapter.getItems();
        if (items == null) {
            LogUtils.error(TAG, "contentListAdapter data is null!");
            return;
        }
        // An empty list is only logged and the dialog still opens; choosing the action then skips
        // the playback check below because the list is empty.
        if (items.size() == 0) {
            LogUtils.error(TAG, "contentListAdapter data size is 0!");
        }
        // The dialog and its listener are built only on the first call, and the listener keeps the
        // items reference from that call. Later calls just reset the action list and show the
        // dialog again.
        if(actionsDialog == null)
        {
            actionsDialog = new ActionBottomDialog(getActivity());
            actionsDialog.init();
            actionsDialog.setActionListener(new ActionBottomDialog.ActionListener() {
                @Override
                public void onCancel() {
                    actionsDialog.dismiss();
                }

                @Override
                public void onActionSelected(int position) {
                    // With false the items are appended to the queue. Playback starts only when
                    // nothing is current and the list has entries, and then from the first item.
                    queueManager.addContentItems(items, false);
                    if (mediaPlayer.getCurrentItem() == null && !items.isEmpty()) {
                        mediaPlayer.setCurrentConItem(items.get(0),false);
                    }

                    actionsDialog.dismiss();
                    Toast.makeText(application.getApplicationContext(), "Tracks added to queue", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // There is a single action at position 0, so onActionSelected does not read its position
        // argument.
        List<String> actionsList = new ArrayList<>();
        actionsList.add(getResources().getString(R.string.add_tracks_to_queue));
        actionsDialog.setActions(actionsList);
        actionsDialog.show();
    }

    /**
     * Called only from loadHandler in actions mode. If the layout lacks play_now_button_layout
     * nothing happens; if only the button is missing, the bar is shown without a click listener.
     */
    private void bindPlayNowButton() {
        if(playNowButtonLayout != null) {
            playNowButtonLayout.setVisibility(View.VISIBLE);
            if (playNowButton != null) {
                playNowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Finds the first entry that is not a container. For [folder, track A,
                        // track B] it picks track A: the whole list, folder included, is queued,
                        // track A becomes current, and break stops after that one match. If every
                        // entry is a container, nothing happens.
                        if (contentListAdapter.getItems().size() > 0) {
                            // play the first entry that is not a container
                            for(BrowseEntry entry : contentListAdapter.getItems())
                            {
                                if(!entry.isContainer())
                                {
                                    queueManager.addContentItems(contentListAdapter.getItems(),true);
                                    mediaPlayer.setCurrentConItem(entry, true);
                                    // Device type 2 also pushes the whole queue with
                                    // startCastQueue.
                                    if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
                                        mediaPlayer.startCastQueue(queueManager.getItems());
                                    }
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        updateTitleBar(currentShowType);
    }

    /**
     * Builds a fresh TitleInfo and publishes it. It returns early when the fragment is not
     * attached, because getString, getResources and getActivity need a host.
     */
    public void updateTitleBar(int type) {
        titleBarState = new TitleInfo();

        if (!this.isAdded())
        {
            return;
        }

        String contType = null;
        if (container != null)
        {
            contType = container.getTitle();
        }

        // In the Device branch of onCreateView the container field stays null, so the generic
        // songs string is shown there.
        if (contType == null) {

            titleBarState.setTitle(getString(R.string.songs));
        } else {

            titleBarState.setTitle(contType);
        }
        titleBarState.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);

        switch (type) {

        case SHOW_ACTIONS:
            titleBarState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowActions);
            break;
        case SHOW_SWITCH:
            // Switch mode also resizes the grid. With the ListDataShowedType preference on, the
            // span comes from the small or normal grid resource depending on UseSmallGridStatus;
            // otherwise it is 1, a single-column list. Unlike initViews, this path does not check
            // isPhone.
            int gridSpan;
            if (AppPrefs.getBooleanFromContext(application.getApplicationContext(),"ListDataShowedType")) {
                gridSpan = AppPrefs.getBooleanFromContext(MusicLifeApplication.getAppContext(), "UseSmallGridStatus") ?
                        getResources().getInteger(R.integer.grid_span_small) : getResources().getInteger(R.integer.grid_span);
            } else {
                gridSpan = 1;
            }
            gridLayoutManager.setSpanCount(gridSpan);
            titleBarState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowSwitch);
            break;
        default:
            titleBarState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowNormal);
            break;
        }

        // The ViewModel is scoped to the activity, so whichever fragment calls setTitleInfo last
        // decides what the title bar shows.
        titleViewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
        titleViewModel.setTitleInfo(titleBarState);
    }

    /**
     * Acts only in switch mode; in other modes the event is ignored. When isShowList() is true the
     * span becomes 3 with UseSmallGridStatus on or 2 with it off; when false it becomes 1. These
     * counts are fixed here rather than read from the grid_span resources.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ListShowTypeEvent event) {
        if(event == null )
        {
            LogUtils.error(TAG,"received onMessageEvent but event or mCurrentShowType == null");
            return;
        }

        int gridSpan = 1;
        if (currentShowType == SHOW_SWITCH) {
            if (event.isShowList()) {
                gridSpan = AppPrefs.getBooleanFromContext(MusicLifeApplication.getAppContext(), "UseSmallGridStatus")?3:2;
                contentList.invalidateItemDecorations();
            } else {
                contentList.invalidateItemDecorations();
            }
            gridLayoutManager.setSpanCount(gridSpan);
            // Setting the same adapter again makes the RecyclerView drop and rebind its views, so
            // the rows are laid out for the new span.
            contentList.setAdapter(contentListAdapter);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered only while the fragment is started, so a ListShowTypeEvent or
        // ActionsDialogEvent posted while it is stopped is not received here.
        EventBus.getDefault().register(this);
        LogUtils.debug(TAG,"onStart register eventBus");

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        LogUtils.debug(TAG,"onStop unregister eventBus");
    }

    /**
     * On the first onCreateView, currentShowType is still 0 because loadHandler has not run yet,
     * so the grid starts with span 1. The switch branch takes effect only when the view is built
     * again after a browse chose switch mode, and in that branch phones always get the small span.
     */
    private void initViews(View view) {

        int gridSpan;
        if (currentShowType == SHOW_SWITCH && AppPrefs.getBooleanFromContext(application.getApplicationContext(),"ListDataShowedType")) {
            if (!application.isPhone()){

                boolean smallStatus = AppPrefs.getBooleanFromContext(MusicLifeApplication.getAppContext(), "UseSmallGridStatus");
                gridSpan = smallStatus?getResources().getInteger(R.integer.grid_span_small):getResources().getInteger(R.integer.grid_span);
            }else{
                gridSpan = getResources().getInteger(R.integer.grid_span_small);
            }
        } else {
            gridSpan = 1;
        }

        loadingStub = (ViewStub) view.findViewById(R.id.loading_stub);
        emptyMessageView = (HarmanTextView) view.findViewById(R.id.empty_message_view_album);
        editQueryAlbumLine = view.findViewById(R.id.edit_query_album_line);
        queryEditText = (ClearEditText) view.findViewById(R.id.edit_query_album);
        contentList = (EmptyRecyclerView) view.findViewById(R.id.contentList);
        // A new adapter is made for each view; the browse task started in onCreateView fills this
        // one.
        contentListAdapter = new ContentListAdapter3(getActivity());

        // container must be set before initViews for the adapter to receive its category, which is
        // why the BrowseEntry branch of onCreateView assigns it first.
        if (container != null)
        {
            contentListAdapter.setCategory(container.getTitle());
        }
        gridLayoutManager = new GridLayoutManager(getActivity(), gridSpan, GridLayoutManager.VERTICAL, false);
        contentList.setLayoutManager(gridLayoutManager);
        contentListAdapter.setEmptyView(emptyMessageView);
        contentListAdapter.setSelectionListener(this);
        contentList.setAdapter(contentListAdapter);
        contentList.setEmptyView(emptyMessageView);

        // The list stays hidden behind the loading stub until loadHandler calls showContent.
        showLoading();
        queryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change filters the adapter by the full current text. Android's Filter runs
                // asynchronously and a new request replaces pending ones, so results can lag a few
                // keystrokes.
                contentListAdapter.setSuppressCallback(true);
                contentListAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // These views are looked up here, so bindPlayNowButton finds them only after initViews has
        // run.
        playNowButtonLayout = (LinearLayout)view.findViewById(R.id.play_now_button_layout);
        playNowButton = (HarmanTextView) view.findViewById(R.id.play_now_button);
    }

    public void showLoading()
    {
        // GONE means the list takes no layout space while loading. loadingStub and contentList
        // must already have been found by initViews.
        loadingStub.setVisibility(View.VISIBLE);
        contentList.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = MusicLifeApplication.getInstance();
        upnpService = application.getUpnpService();
        mediaPlayer = application.getPlayerController();
        queueManager = application.getPlaylistManager();

        // Routes java.util.logging root output through DefaultLogHandler; this runs each time the
        // fragment is created.
        org.seamless.util.logging.LoggingUtil.resetRootHandler(new DefaultLogHandler());
        if (upnpService == null) {
            upnpService = application.getUpnpService();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the root of fragment_album_items are
        // not applied.
        View view = inflater.inflate(R.layout.fragment_album_items, null);

        Object containerCachedValue = null;
        // The "containerID" argument is a key into ClingConfig's cache. With no argument or no
        // cached value, neither branch below runs and the view is returned without initViews.
        if(getArguments()!=null){
            containerId = getArguments().getString("containerID");
        }
        if (containerId != null) {
            containerCachedValue = ClingConfig.getCachedValue(containerId);
        }

        // A Device means browsing from the top: its ContentDirectory service is browsed at the
        // root container from buildContainer. No handler is attached to this task, so loadHandler
        // is not notified when it finishes.
        if (containerCachedValue instanceof Device) {
            Device device = (Device) containerCachedValue;
            Service contentService = device.findService(new UDAServiceType("ContentDirectory"));
            initViews(view);
            if (contentService != null) {
                upnpService.getControlPoint().execute(
                        new SortedBrowseTask(getActivity(), contentService, buildContainer(contentService), contentListAdapter)
                );
            }
        } else if (containerCachedValue instanceof BrowseEntry) {
            BrowseEntry browseEntry = (BrowseEntry) containerCachedValue;
            // A container entry with a service is browsed in place, and its title becomes both the
            // title-bar text and the task's category.
            if (browseEntry.isContainer() && browseEntry.getService() != null) {
                // load the contents
                container = browseEntry.getContainer();
                initViews(view);
                // browse the data items
                SortedBrowseTask task = new SortedBrowseTask(getActivity(), browseEntry.getService(), container, contentListAdapter);
                task.setCategory(container.getTitle());
                task.setHandler(loadHandler);
                upnpService.getControlPoint().execute(task);
            } else {
                // plays the entry if it is a music track
                if (browseEntry.getMediaItem() != null && browseEntry.getMediaItem() instanceof MusicTrack) {
                    mediaPlayer.setCurrentConItem(browseEntry, true);
                }
            }
        }

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionsDialogEvent event) {
        if(event == null || event.getData() == null) {
            LogUtils.error(TAG, "receive event but event or enum is null");
            return ;
        } else {
            switch (event.getData()) {
                case ShowActionsDialogEvent:
                    showAddToQueueDialog();
                    break;
                default:
                    LogUtils.debug(TAG, "default event recerived on onMessageEvent "
                                    + event.getData());
                    break;
            }
        }
    }


    public void showContent() {
        loadingStub.setVisibility(View.GONE);
        contentList.setVisibility(View.VISIBLE);
    }

    /**
     * Object ID "0" is the root container in the UPnP ContentDirectory standard, so browsing this
     * container lists the top level. The title is built from the device's display string.
     */
    protected Container buildContainer(Service cds) {
        Container container = new Container();
        container.setId("0");
        container.setTitle("Content Directory on " + cds.getDevice().getDisplayString());
        return container;
    }

    /**
     * Called back by ContentListAdapter3 through SelectionListener. A count of 0 hides the search
     * field and edit_query_album_line, and any positive count shows both.
     */
    @Override
    public void onItemSelected(int count) {
        queryEditText.setVisibility( (count > 0) ? View.VISIBLE:View.GONE);
        editQueryAlbumLine.setVisibility((count > 0) ? View.VISIBLE:View.GONE);
    }

    private void reserved() {
    }
}
