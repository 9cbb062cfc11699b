/*
 * Shows the entries of one media-server container as a one-column grid under a zoomable header,
 * and lets the user play or queue them. onCreate takes the shared player controller, playlist
 * manager and UPnP service from the application object. onCreateView then uses the "containerID"
 * argument to look up a cached value. A container starts a DedupBrowseTask that fills the adapter,
 * and a single item is played at once. Item taps, the play-now button and the EventBus-driven
 * action dialog all push the adapter's list into the shared queue. showAlbum publishes the header
 * title through an activity-scoped TitleInfoViewModel.
 */
package com.quavorio.musiclife.airable.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.common.ActionsDialogEvent;
import com.quavorio.musiclife.adapter.ContentListAdapter;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.remotecontrolcore.ui.views.HarmanImageView;
import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;
import com.quavorio.musiclife.ui.views.PullToZoomHeaderRecyclerView;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.UiUtils;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDAServiceType;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.upnp.callback.DedupBrowseTask;
import app.upnp.logging.DefaultLogHandler;

public class AlbumFragment extends LazyFragment {


    public static final String TAG = "AlbumInerItemIFragment";
    private GridLayoutManager layoutManager;
    private androidx.recyclerview.widget.DividerItemDecoration decoration;
    private PullToZoomHeaderRecyclerView recyclerView;
    private String containerId = null;
    private ContentListAdapter contentAdapter;
    private AndroidUpnpService upnpService;
    private MusicLifeApplication application;
    private MediaPlayerController player;
    BrowseEntry currentItem;
    private HarmanTextView playNowText;
    private HarmanImageView albumIcon;
    private String albumTitle;
    private TitleInfoViewModel viewModel;
    private TitleInfo titleState;
    private ActionBottomDialog actionsDialog;
    private PlaylistManager queueManager;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment. Only
     * message code 0 does anything: it hides the play-now button and the album icon. Every other
     * code is ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (playNowText != null) {
                    playNowText.setVisibility(View.GONE);
                }

                if (albumIcon != null) {
                    albumIcon.setVisibility(View.GONE);
                }
                LogUtils.debug("received the container. ");
            }
        }
    };

    /**
     * Delivered on the main thread, and only while registered between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionsDialogEvent messageEvent) {
        if (null != messageEvent && null != messageEvent.getData()) {
            switch (messageEvent.getData()) {
                case ShowActionsDialogEvent:
                    showActionsDialog();
                    break;
                default:
                    LogUtils.debug("AlbumInerItemIFragment", "default event recerived on onMessageEvent " + messageEvent.getData());
                    break;
            }
        } else {
            LogUtils.error(TAG, "receive event but event or enum is null");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with the unregister in onStop. EventBus rejects registering the same
        // subscriber twice.
        EventBus.getDefault().register(this);
        LogUtils.debug(TAG, "onStart register eventBus");
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        LogUtils.debug(TAG, "onStop unregister eventBus");
    }

    private void initViews(View view) {
        // The list view must be found before the other views because the adapter and layout
        // manager are attached to it here. On tablets no zoom view is set, so the header does not
        // zoom.
        recyclerView = view.findViewById(R.id.content_iner_List);
        if (!UiUtils.isTablet()) {
            recyclerView.setZoomViewId(R.id.airable_album_page_album_cover_iv);
        }
        contentAdapter = new ContentListAdapter(getActivity());
        layoutManager = new GridLayoutManager(getActivity(), 1, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        contentAdapter.setListener(new ContentListAdapter.AlbumListener() {
            @Override
            public void onHeightChanged(int height) {

            }

            @Override
            public void onBitmapChanged(Bitmap bitmap) {
            }

            @Override
            public void onItemClick(View view, BrowseEntry item, int position) {
                // The whole current list goes into the queue, not just the tapped entry.
                List<BrowseEntry> items = contentAdapter.getItems();

                queueManager.addContentItems(items, true);
                // The adapter position counts one leading row before the first entry, so position
                // 1 selects items.get(0).
                player.setCurrentConItem(items.get(position - 1), true);
            }
        });
        recyclerView.setAdapter(contentAdapter);

        playNowText = view.findViewById(R.id.play_now_iner_textview);
        playNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while the media player service is absent. Otherwise playback is
                // stopped before the queue is rebuilt, and entry 0 becomes current. A cast device
                // then gets the whole queue through startCastQueue, and a supported device gets it
                // through playListOnAvatar. Other device types only get the current item set.
                if (MusicLifeApplication.getInstance().getMediaPlayerService() != null) {
                    MusicLifeApplication.getInstance().getMediaPlayerService().stopIfPlaying();
                    List<BrowseEntry> items = contentAdapter.getItems();
                    queueManager.addContentItems(items, true);
                    MusicLifeApplication.getInstance().getPlayerController().setCurrentConItemAt(0, true);
                    if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
                        MusicLifeApplication.getInstance().getPlayerController().startCastQueue(queueManager.getItems());
                    }
                    if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
                        MusicLifeApplication.getInstance().getPlayerController().playListOnAvatar(queueManager.getItems(), true);
                    }

                }
            }
        });
        albumIcon = view.findViewById(R.id.album_icon);


    }

    private void showActionsDialog() {
        // The dialog opens only when isAdded() holds and the content is loaded. A null list aborts, but
        // an empty list still shows the dialog.
        if (isAdded() && loaded) {
            final List<BrowseEntry> items = contentAdapter.getItems();
            if (items == null) {
                LogUtils.error(TAG, "contentListAdapter data is null!");
                return;
            }
            if (items.size() == 0) {
                LogUtils.error(TAG, "contentListAdapter data size is 0!");
            }
            // The dialog and its listener are built once and then reused. The listener keeps the
            // items list from the call that created the dialog.
            if (actionsDialog == null) {
                actionsDialog = new ActionBottomDialog(getActivity());
                actionsDialog.init();
                actionsDialog.setActionListener(new ActionBottomDialog.ActionListener() {
                    @Override
                    public void onCancel() {
                        actionsDialog.dismiss();
                    }

                    @Override
                    public void onActionSelected(int index) {
                        // The selected index is not read, because the action list holds one entry.
                        // currentItem is set only when onCreateView loaded a container. Without it
                        // nothing is queued, but the dialog still closes and the toast still
                        // shows.
                        BrowseEntry current = currentItem;
                        if (current != null && current.getContainer() != null) {
                            // Example: a queue of 5 tracks plus a 3-track album gives firstAdded =
                            // 5, so queueing starts at the first album track.
                            int firstAdded = queueManager.getItemCount();
                            queueManager.addAlbumItemList(items, current.getContainer().getTitle());
                            // Enqueues the tracks just appended, from the queue's old size.
                            player.queueItemsFrom(firstAdded);
                            // If nothing is current yet, the album's first track becomes current.
                            // The false flag is passed here, whereas taps pass true.
                            if (player.getCurrentItem() == null && items != null && items.size() > 0) {
                                player.setCurrentConItem(items.get(0), false);
                            }
                            if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST) {
                                player.playListToCast(queueManager.getItems());
                            }
                        }
                        actionsDialog.dismiss();
                        Toast.makeText(application.getApplicationContext(), "Album added to queue", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The action list is rebuilt on every show, so it always holds exactly one entry.
            List<String> actions = new ArrayList<String>();
            actions.add(getResources().getString(R.string.add_album_to_queue));
            actionsDialog.setActions(actions);
            actionsDialog.show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The fragment is inflated without a parent, so root layout params from the XML are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_iner_items_content, null);
        initViews(view);
        Object cachedValue = null;
        // With no arguments or no "containerID", cachedValue stays null and neither branch runs,
        // which leaves the list empty.
        if (getArguments() != null) {
            containerId = getArguments().getString("containerID");
        }
        if (containerId != null) {
            cachedValue = ClingConfig.getCachedValue(containerId);
        }
        if (cachedValue instanceof Device) {
            Device upnpdevice = (Device) cachedValue;
            upnpdevice.findService(new UDAServiceType("ContentDirectory"));
        } else if (cachedValue instanceof BrowseEntry) {
            BrowseEntry entry = (BrowseEntry) cachedValue;

            if (entry.isContainer()) {
                currentItem = entry;
                // Uses upnpService and player set in onCreate(), so onCreate() must run before the view is
                // built.
                upnpService.getControlPoint().execute(new DedupBrowseTask(getActivity(), entry.getService(), entry.getContainer(), contentAdapter));
            } else {
                // A cached entry that is not a container is handed straight to the player, and no
                // browse starts.
                player.setCurrentConItem(entry, true);
            }
        }

        return view;
    }

    /**
     * A null album title falls back to the generic "songs" string, and the subtitle is then left
     * unset. The title bar is updated only when isAdded() holds.
     */
    public void showAlbum(String albumTitle, String albumSubTitle) {
        // The title is stored even when the fragment is not added, but the title bar is left
        // unchanged in that case.
        this.albumTitle = albumTitle;
        titleState = new TitleInfo();
        if (isAdded()) {
            if (this.albumTitle == null) {
                titleState.setTitle(getString(R.string.songs));
            } else {
                titleState.setTitle(this.albumTitle);
                titleState.setSubtitle(albumSubTitle);

            }
            titleState.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
            titleState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowActions);
            // The view model is scoped to the activity, so this title replaces whatever another
            // fragment in the same activity last set.
            viewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
            viewModel.setTitleInfo(titleState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = MusicLifeApplication.getInstance();
        player = application.getPlayerController();
        queueManager = application.getPlaylistManager();
        // Replaces the root logging handler for the whole process each time a fragment is created.
        org.seamless.util.logging.LoggingUtil.resetRootHandler(new DefaultLogHandler());
        // The service reference is fetched only once per instance. onCreateView relies on it when
        // it starts a browse.
        if ( upnpService == null ) {
            upnpService = application.getUpnpService();
        }
    }
}
