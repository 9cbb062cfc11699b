/*
 * Lists the items of one UPnP ContentDirectory container in a ListView with an index scroll bar
 * and a search box, and lets the user play, queue or open them. onCreateView builds the views
 * first, then looks up the "containerID" argument in ClingConfig's cache and runs a BrowseAction
 * that fills SongMenuAdapter. loadHandler code 0 reveals the list and feeds the index bar, and
 * code 1 toggles the search cancel button. Tapping a container stores it in ClingConfig.sharedLock
 * and opens another AudioItemFragment; tapping any other entry hands the list to
 * DefaultActionManager. Queueing and playback go through PlaylistManager and
 * MediaPlayerController, with extra calls for some device types.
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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.adapter.SongMenuAdapter;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.common.ActionsDialogEvent;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.presenter.DefaultActionManager;
import com.quavorio.musiclife.ui.views.ClearEditText;
import com.quavorio.musiclife.ui.views.HarmanScrollableSortingBar;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;
import com.wireme.activity.BrowseEntry;
import app.upnp.callback.BrowseAction;
import app.upnp.logging.DefaultLogHandler;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.model.container.Container;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioItemFragment extends LazyFragment {
    public static final String TAG = "AudioItemFragment";

    private MusicLifeApplication application;
    private AndroidUpnpService upnpService;
    private ListView contentList;
    private HarmanTextView playNowButton;
    private SongMenuAdapter contentListAdapter;
    private HarmanScrollableSortingBar indexScrollBar;
    private HarmanTextView emptyMessageView;
    private MediaPlayerController mediaPlayer;
    private PlaylistManager queueManager;
    private Container container;
    private String containerId = null;
    private TitleInfoViewModel titleViewModel;
    private TitleInfo titleBarState;
    private final int defaultState = 0;
    private ActionBottomDialog actionsDialog;
    private ClearEditText queryEditText;
    private TextView cancelQueryButton;
    private ViewGroup editQueryContainer;
    private ViewStub loadingStub;

    private Handler loadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // Code 0 ends loading: the list is shown and redrawn, and its entries go to the
                // index bar so index positions match the loaded order.
                case 0:
                    showContent();
                    if (contentListAdapter != null) {
                        contentListAdapter.notifyDataSetChanged();
                        indexScrollBar.setIndexData(contentListAdapter.getItems(), BrowseEntry.class);
                    }
                    break;
                case 1:
                    // Message.getData() returns an empty Bundle when none was set, so a message
                    // without "show_cancel" hides the cancel button.
                    if(msg.getData() != null) {
                        if(msg.getData().getBoolean("show_cancel", false)) {
                            cancelQueryButton.setVisibility(View.VISIBLE);
                        }
                        else {
                            cancelQueryButton.setVisibility(View.GONE);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void showAddToQueueDialog()
    {
        if(!isAdded()){
            return;
        }

        // Does nothing until the fragment is attached and the inherited loaded flag is set.
        if(!loaded) {
            return;
        }

        final List<BrowseEntry> items = contentListAdapter.getItems();
        if (items == null) {
            LogUtils.error(TAG, "contentListAdapter data is null!");
            return;
        }
        // An empty list is only logged, and the dialog still opens.
        if (items.size() == 0) {
            LogUtils.error(TAG, "contentListAdapter data size is 0!");
        }
        // The dialog is made once and reused; its listener reads the adapter's current list, which
        // a search replaces.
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
                    List<BrowseEntry> items = contentListAdapter.getItems();
                    queueManager.addContentItems(items, false);
                    // For device type 3 the items are also passed to addItemsToAvatarPlaylist, whether or
                    // not something is playing.
                    if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
                        MusicLifeApplication.getInstance().getPlayerController().addItemsToAvatarPlaylist(items, false, 2);
                    }

                    // Playback starts from the first item only when nothing is current; cast
                    // devices then also get the whole queue through playListToCast.
                    if (mediaPlayer.getCurrentItem() == null && !items.isEmpty()) {
                        mediaPlayer.setCurrentConItem(items.get(0),false);
                        if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()) {
                            MusicLifeApplication.getInstance().getPlayerController().playListToCast(queueManager.getItems());
                        }
                    }

                    actionsDialog.dismiss();
                    Toast.makeText(application.getApplicationContext(), "Tracks added to queue", Toast.LENGTH_SHORT).show();
                }
            });
        }

        List<String> actionsList = new ArrayList<>();
        actionsList.add(getResources().getString(R.string.add_tracks_to_queue));
        actionsDialog.setActions(actionsList);
        actionsDialog.show();
    }

    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        updateTitleBar();
    }

    /**
     * Unlike AlbumItemFragment2, the right-hand image is always ShowActions. Without a container,
     * as in the Device branch of onCreateView, the title falls back to the songs string.
     */
    public void updateTitleBar() {
        titleBarState = new TitleInfo();
        if (!isAdded()) {
            LogUtils.debug("The fragment isn't added");
            return;
        }

        String contType = null;

        if(container != null){
            contType = container.getTitle();
        }
        if (contType != null) {
            titleBarState.setTitle(contType);
        } else {
            titleBarState.setTitle(getString(R.string.songs));
        }
        titleBarState.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);

        titleBarState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowActions);

        titleViewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
        titleViewModel.setTitleInfo(titleBarState);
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

    @Override
    public void onStart() {
        super.onStart();
        // Subscriptions exist only between onStart and onStop, so the actions dialog can be opened
        // by event only while the fragment is started.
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
     * Runs before onCreateView starts the browse, because the adapter created here is the one the
     * BrowseAction fills and loadHandler later refreshes.
     */
    private void initViews(View v) {

        editQueryContainer = (ViewGroup) v.findViewById(R.id.edit_query_container);
        cancelQueryButton = (TextView) v.findViewById(R.id.edit_query_cancel);

        emptyMessageView = (HarmanTextView)v.findViewById(R.id.empty_message_view_audio);
        indexScrollBar = (HarmanScrollableSortingBar) v.findViewById(R.id.index_scroll_bar);
        // Touching the index bar scrolls the ListView to the position it reports; those positions
        // come from the items handed over in loadHandler code 0.
        indexScrollBar.setIndexOnTouchedListener(new HarmanScrollableSortingBar.IndexTouchListener() {
            @Override
            public void onIndexTouched(int position) {
                contentList.setSelection(position);
            }
        });

        contentList = (ListView) v.findViewById(R.id.contentList);
        contentListAdapter = new SongMenuAdapter(getActivity());
        contentListAdapter.setEmptyView(emptyMessageView);
        contentList.setAdapter(contentListAdapter);
        contentList.setOnItemClickListener(itemClickListener);
        contentList.setEmptyView(emptyMessageView);

        playNowButton = (HarmanTextView) v.findViewById(R.id.play_now_button);
        playNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<BrowseEntry> data = contentListAdapter.getItems();
                // Nothing is queued when the list is null or empty. Otherwise every entry goes to
                // the queue and entry 0 becomes current.
                if (data != null && data.size() > 0) {
                    queueManager.addContentItems(data, true);
                    // For device type 3 the second argument is false, and the queue is then handed
                    // to playListOnAvatar.
                    mediaPlayer.setCurrentConItem(data.get(0), ClingConfig.DEVICE_TYPE_SUPPORTED != ClingConfig.getDeviceType());
                    if (ClingConfig.DEVICE_TYPE_CAST == ClingConfig.getDeviceType()) {
                        MusicLifeApplication.getInstance().getPlayerController().startCastQueue(queueManager.getItems());
                    }
                    if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
                        MusicLifeApplication.getInstance().getPlayerController().playListOnAvatar(queueManager.getItems(), true);
                    }
                } else {
                    LogUtils.debug("play now failed for getData is null or size is 0.");
                }
            }
        });

        //progress bar
        loadingStub = (ViewStub) v.findViewById(R.id.loading_stub);
        // showLoading needs contentList, which is found above, so this call must stay after that
        // lookup.
        showLoading();

        //query edit text
        queryEditText = (ClearEditText) v.findViewById(R.id.edit_query_songs);
        // The search field gets loadHandler; code 1 with "show_cancel" is the message that toggles
        // cancelQueryButton.
        queryEditText.setmHandler(loadHandler);
        cancelQueryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged below, so the filter runs again with an
                // empty string.
                queryEditText.setText("");
                queryEditText.clearFocus();
            }
        });

        queryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                contentListAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the root of the layout are not applied.
        View view = inflater.inflate(R.layout.fragment_audio_items_content, null);
        // Views are built before the argument is read, so every branch below, including direct
        // play, returns a fully set-up view.
        initViews(view);

        Object containerCachedValue = null;

        // The "containerID" argument is a key into ClingConfig's cache; with no argument or no
        // cached value, nothing is browsed or played.
        if(getArguments() != null ){
            containerId = getArguments().getString("containerID");
        }
        if (containerId != null) {
            containerCachedValue = ClingConfig.getCachedValue(containerId);
        }

        if (containerCachedValue instanceof Device) {
            Device device = (Device) containerCachedValue;
            Service contentService = device.findService(new UDAServiceType("ContentDirectory"));
            // No handler is attached here, so after a device-root browse loadHandler code 0 is not
            // sent by this action.
            if (contentService != null) {
                upnpService.getControlPoint().execute(
                        new BrowseAction(getActivity(), contentService, buildContainer(contentService), contentListAdapter)
                );
            }
        } else if (containerCachedValue instanceof BrowseEntry) {
            BrowseEntry browseEntry = (BrowseEntry) containerCachedValue;

            // A container with a service is browsed. Anything else, including a container without
            // a service, goes straight to setCurrentConItem with no media-type check.
            if (browseEntry.isContainer() && browseEntry.getService() != null) {
                // load the contents
                container = browseEntry.getContainer();
                BrowseAction action = new BrowseAction(getActivity(), browseEntry.getService(), browseEntry.getContainer(), contentListAdapter);
                // ClingConfig.sharedLock holds whatever was stored last. itemClickListener stores
                // the tapped BrowseEntry there, and setLocalDevice(true) is used only when it
                // holds a LocalDevice instead.
                Object localCachedValue = ClingConfig.sharedLock;
                if(localCachedValue != null && localCachedValue instanceof LocalDevice)
                {
                    action.setLocalDevice(true);
                }
                action.setHandler(loadHandler);
                upnpService.getControlPoint().execute(action);
            } else {
                // plays the track
                mediaPlayer.setCurrentConItem(browseEntry, true);
            }
        }

        return view;
    }

    public void showLoading()
    {
        loadingStub.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the list's layout space while the loading stub is shown.
        contentList.setVisibility(View.INVISIBLE);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = MusicLifeApplication.getInstance();
        upnpService = application.getUpnpService();
        mediaPlayer = application.getPlayerController();
        queueManager = application.getPlaylistManager();

        // Routes java.util.logging root output through DefaultLogHandler each time the fragment is
        // created.
        org.seamless.util.logging.LoggingUtil.resetRootHandler(new DefaultLogHandler());
        if (upnpService == null) {
            upnpService = application.getUpnpService();
        }
    }

    public void showContent() {
        loadingStub.setVisibility(View.GONE);
        contentList.setVisibility(View.VISIBLE);
    }

    /**
     * Object ID "0" is the ContentDirectory root, so browsing this container lists the device's
     * top level.
     */
    protected Container buildContainer(Service cds) {
        Container container = new Container();
        container.setId("0");
        container.setTitle("Content Directory on " + cds.getDevice().getDisplayString());
        return container;
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BrowseEntry entry = contentListAdapter.getItem(position);
            // if it is a container then drill down to it
            if (entry.isContainer()) {
                // The tapped container is stored in the static ClingConfig.sharedLock before
                // navigating. The navigator tag is TAG plus String.valueOf(entry), so it changes
                // with the entry's string form.
                ClingConfig.sharedLock = entry;
                FragmentNavigator.getInstance().show(AudioItemFragment.class, R.id.library,
                        TAG + String.valueOf(ClingConfig.sharedLock),true);
            } else {
                // The log line calls getMediaItem().getTitle(), so a non-container entry is
                // expected to carry a media item.
                LogUtils.debug("clicked item is " + position + " title is " + entry.getMediaItem().getTitle());
                ArrayList<BrowseEntry> items = contentListAdapter.getItems();
                // The whole list and the tapped position go to DefaultActionManager, which decides
                // what the tap does.
                DefaultActionManager.getInstance().performDefaultAction(getActivity(),items,position);
            }
        }
    };

}
