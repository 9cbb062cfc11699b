/*
 * Shows the tracks of one saved playlist, found in ClingConfig's cache under the "containerID"
 * fragment argument and wrapped as BrowseEntry items for the media server device. The play-now
 * button and item clicks both enqueue the whole list and start playback from a chosen entry. An
 * EventBus ShowActionsDialogEvent, received between onStart() and onStop(), opens a bottom dialog
 * that appends the tracks to the queue. Clicking a container entry opens another instance of this
 * fragment.
 */
package com.quavorio.musiclife.airable.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.common.ActionsDialogEvent;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.adapter.SongMenuAdapter;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.upnp.logging.DefaultLogHandler;

public class SavedPlaylistItemFragment extends LazyFragment {

    public static final String TAG = "SavedPlaylistItemFragment";

    private ListView itemList;

    private SongMenuAdapter itemAdapter;

    private AndroidUpnpService upnpService;

    private MusicLifeApplication app;

    private PlaylistManager playQueue;

    private MediaPlayerController playerController;

    private HarmanTextView playNowButton;

    private TitleInfoViewModel titleViewModel;

    private TitleInfo titleModel;

    private ActionBottomDialog actionsDialog;

    private ArrayList<BrowseEntry> items = new ArrayList<>();

    private String containerId = null;

    /**
     * Shown only while isAdded() is true and the fragment is in the foreground. Null data aborts. Empty
     * data is logged but the dialog still opens.
     */
    private void showActionsDialog() {
        if (isAdded() && loaded) {
            // The action listener below is built only on the first call, so it keeps the list read
            // on that call.
            final List contentListAdapterData = itemAdapter.getItems();
            if (contentListAdapterData == null) {
                LogUtils.error(TAG, "contentListAdapter data is null!");
                return;
            }
            if (contentListAdapterData.size() == 0) {
                LogUtils.error(TAG, "contentListAdapter data size is 0!");
            }
            if (actionsDialog == null) {
                actionsDialog = new ActionBottomDialog(getActivity());
                actionsDialog.init();
                actionsDialog.setActionListener(new ActionBottomDialog.ActionListener() {
                    @Override
                    public void onCancel() {
                        actionsDialog.dismiss();
                    }

                    @Override
                    public void onActionSelected(int position) {
                        // Appends with a false flag. The first entry becomes current, also with
                        // false, only when the player has no current item.
                        playQueue.addContentItems(contentListAdapterData, false);
                        if (playerController.getCurrentItem() == null && !contentListAdapterData.isEmpty()) {
                            playerController.setCurrentConItem((BrowseEntry) contentListAdapterData.get(0), false);
                        }
                        actionsDialog.dismiss();
                        Toast.makeText(app.getApplicationContext(), "Tracks added to queue", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // There is a single action, so onActionSelected() ignores its position.
            final List<String> actionList = new ArrayList<>();
            actionList.add(getResources().getString(R.string.add_tracks_to_queue));
            actionsDialog.setActions(actionList);
            actionsDialog.show();
        }
    }

    /**
     * Falls back to the default title when no container was found or it has no title. A titled
     * container shows its title with a track count from items, so 12 entries give "12 tracks".
     */
    public void setupTitle() {
        titleModel = new TitleInfo();
        if (isAdded()) {
            String title = null;
            if (container != null) {
                title = container.getTitle();
            }

            if (title == null) {
                titleModel.setTitle(getString(R.string.saved_play_list_main_page_title));
            } else {
                titleModel.setTitle(title);
                titleModel.setSubtitle(items.size() + " tracks");
            }
            titleModel.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
            titleModel.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowActions);
            titleViewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
            titleViewModel.setTitleInfo(titleModel);
        } else {
            LogUtils.debug("The fragment isn't added");
        }
    }

    /**
     * Delivered on the main thread. Null events or data are logged and dropped, and any event
     * other than ShowActionsDialogEvent is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionsDialogEvent event) {
        if ((event == null) || (event.getData() == null)) {
            LogUtils.error(TAG, "receive event but event or enum is null");
            return;
        }

        switch (event.getData()) {
            case ShowActionsDialogEvent:
                showActionsDialog();
                break;
            default:
                LogUtils.debug(TAG, "default event recerived on onMessageEvent " + event.getData());
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop(); EventBus throws if the same subscriber is registered
        // twice.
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
     * Creates itemAdapter, so it must run before onCreateView() calls itemAdapter.setItems(). It
     * calls setupTitle() after items are filled, so the track count is current.
     */
    private void bindViews(View container) {

        itemList = (ListView)container.findViewById(R.id.content_saveplaylist_List);
        itemAdapter = new SongMenuAdapter(getActivity());
        itemList.setAdapter(itemAdapter);
        itemList.setOnItemClickListener(itemClickListener);

        playNowButton = (HarmanTextView) container.findViewById(R.id.play_now_saveplaylist_button);
        playNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // play now action.
                List data = itemAdapter.getItems();
                if ((data != null) && (data.size() > 0)) {
                    // Passes true here, unlike the dialog action. An empty or null list does
                    // nothing but log.
                    playQueue.addContentItems(data, true);
                    playerController.setCurrentConItem((BrowseEntry)data.get(0), true);
                    LogUtils.debug("play now saved list.");
                } else {
                    LogUtils.debug("play now failed for getData is null or size is 0.");
                }
            }
        });

        setupTitle();
    }

    /**
     * Null until a cached Container matches containerID. The view container parameter of onCreateView()
     * shadows this field, hence this.container.
     */
    private Container container;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View savedPlaylistItemFragmentView = inflater.inflate(R.layout.fragment_saved_playlist_items_content, null);

        // Without arguments or with no "containerID" value, the lookup is skipped and the page
        // shows no tracks under the default title.
        if (getArguments() != null) {
            containerId = getArguments().getString("containerID");
        }

        Object mResult = null;
        if (containerId != null) {
            mResult = ClingConfig.getCachedValue(containerId);
        }

        // A cached value that is missing or not a Container leaves items empty.
        if (mResult instanceof Container) {
            this.container = (Container) mResult;
            List<Item> containerItems = this.container.getItems();
            for (Item item : containerItems) {
                // Each track is paired with the device from app.getMediaServer(), which must be
                // available here.
                BrowseEntry browseEntry = new BrowseEntry(item, app.getMediaServer().getDevice());
                items.add(browseEntry);
            }
        }

        bindViews(savedPlaylistItemFragmentView);
        itemAdapter.setItems(items);

        return savedPlaylistItemFragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = MusicLifeApplication.getInstance();
        upnpService = app.getUpnpService();
        playerController = app.getPlayerController();
        playQueue = app.getPlaylistManager();
        // Replaces the root logging handler with DefaultLogHandler each time a fragment of this
        // type is created.
        org.seamless.util.logging.LoggingUtil.resetRootHandler(new DefaultLogHandler());
        if (upnpService == null) {
            upnpService = app.getUpnpService();
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            BrowseEntry device = itemAdapter.getItem(position);
            if (device.isContainer()) {
                // The clicked entry is kept in a static field, and its String.valueOf() text is
                // part of the fragment tag, so different containers open under different tags.
                ClingConfig.sharedLock = device;
                FragmentNavigator navigator = FragmentNavigator.getInstance();
                String tag = String.valueOf(ClingConfig.sharedLock);
                navigator.show(SavedPlaylistItemFragment.class, R.id.library, "SavedPlaylistItemFragment" + tag, true);
            } else {
                LogUtils.debug("click item to setCurrentConItem, position is " + position);
                // Enqueues the whole list, not just the clicked track, then makes the clicked
                // entry current.
                ArrayList<BrowseEntry> playListItems = itemAdapter.getItems();
                playQueue.addContentItems(playListItems, true);
                playerController.setCurrentConItem(device, true);
            }
        }
    };
}
