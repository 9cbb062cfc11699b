/*
 * Shows the audio output picker: a list of sections for phone, UPnP and cast renderers, built from
 * the static device lists in ClingConfig. A device click changes the render selection in
 * ClingConfig, stops playback and resets the Airable client, while a cast click selects a
 * MediaRouter route instead. Refresh requests from outside go through uiHandler, which also runs
 * the UPnP search loop that begins half a second after the view is built. The hosting activity
 * must implement RenderListCallback, because both click paths cast getActivity() to it.
 */
package com.quavorio.musiclife.airable.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.airable.api.AirableApiClient;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.adapter.CastRenderListAdapter;
import com.quavorio.musiclife.adapter.RenderListAdapter;
import com.quavorio.musiclife.adapter.RenderTextListAdapter;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.wireme.activity.RenderDevice;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.Device;

import androidx.mediarouter.media.MediaRouter;

import app.cast.api.CastStateObserver;

public class RenderListFragment extends LazyFragment {

    public static final String TAG = "RenderListFragment";

    private MusicLifeApplication app = MusicLifeApplication.getInstance();

    private RecyclerView renderList;
    private RelativeLayout phoneContainer;
    private RelativeLayout castContainer;
    private TitleInfo titleModel;
    private TitleInfoViewModel titleViewModel;
    private RecyclerView upnpList;
    private RecyclerView castList;


    private RenderListAdapter upnpAdapter;
    private RenderListAdapter phoneAdapter;
    private CastRenderListAdapter castAdapter;
    private RenderTextListAdapter categoryAdapter;
    private RenderListCallback callback;
    private RenderDevice deviceList;

    private LinearLayoutManager listLayoutManager;
    private LinearLayoutManager upnpLayoutManager;
    private LinearLayoutManager castLayoutManager;


    /**
     * Picks sections from the current list sizes. Phone needs at least one render item and UPNP
     * needs two or more, so one render item and no routes gives [Phone]. Cast needs at least one
     * route. When both lists are null or empty the result is empty.
     */
    private List<RenderTextListAdapter.ContentType> buildCategories() {
        List<RenderTextListAdapter.ContentType> categoryList = new ArrayList<>();

        if ((ClingConfig.renderItems != null) && (ClingConfig.renderItems.size() > 0)) {
            categoryList.add(RenderTextListAdapter.ContentType.Phone);

            if (ClingConfig.renderItems.size() > 1) {
                categoryList.add(RenderTextListAdapter.ContentType.UPNP);
            }
        }

        if ((ClingConfig.routeInfoDisplays != null) && (ClingConfig.routeInfoDisplays.size() > 0)) {
            categoryList.add(RenderTextListAdapter.ContentType.Cast);
        }

        return categoryList;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View castFragmentRootView = inflater.inflate(R.layout.fragment_render_list, null);
        this.renderList = castFragmentRootView.findViewById(R.id.render_fragment_rv);


        // Starts the repeating UPnP search half a second after the view is built.
        uiHandler.sendEmptyMessageDelayed(MSG_SEARCH, 500);

        // Sections are chosen once, here; later refreshAdapters() calls rebind the same category
        // list.
        categoryAdapter = new RenderTextListAdapter(getActivity(), buildCategories());
        categoryAdapter.setDeviceClickListener(new RenderTextListAdapter.DeviceClickListener() {
            @Override
            public void onItemClick(Device device, int pos) {
                // Checked before setDeviceType() below, so the playlist is cleared only when the
                // previously selected device was of the supported type.
                if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
                    app.getPlaylistManager().clearPlaylist();
                    app.getPlayerController().clearAvatarPlaylist();
                }
                MusicLifeApplication.getInstance().getPlayerController().stopPlayback();
                AirableApiClient.instance = null;
                ClingConfig.castItemSelected = false;
                LogUtils.debug("RenderListFragment setmRenderCategoryItemClickListener, position is " + pos);
                // Position 0 of a "MediaDevice" selects render index 0 as a media device. Any
                // other click selects index pos + 1, so pos 0 maps to index 1, and index 0 is
                // reached only through the first branch.
                if (pos == 0 &&
                        (device.getType().getType()).equals("MediaDevice")) {
                    ClingConfig.setDeviceType(ClingConfig.DEVICE_TYPE_MEDIA);
                    ClingConfig.selectRender(pos, null);
                } else {
                    ClingConfig.setDeviceType(ClingConfig.DEVICE_TYPE_LOCAL);
                    ClingConfig.selectRender(pos + 1, null);
                }
                MusicLifeApplication.getInstance().getPlayerController().setNeedPlay(false);
                app.getPlayerController().setPlayState(app.getPlayerController().isPlaying(), false);
                categoryAdapter.refreshAdapters();
                // Throws ClassCastException if the host activity does not implement
                // RenderListCallback.
                callback = (RenderListCallback) getActivity();
                callback.clearSelection();
                callback.setTitle(AppUtils.getDeviceDisplayName(ClingConfig.getCurrentDevice()));
                // Posted to the looper of the calling thread, the main thread for a click, and
                // runs 500 ms later. If the selected device's model name is supported it clears
                // both playlists again, fetches a new Airable token and re-adds the playlist
                // manager's items to the avatar playlist.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (ClingConfig.isSupportedModel(device.getDetails().getModelDetails().getModelName())) {
                            app.getPlaylistManager().clearPlaylist();
                            app.getPlayerController().clearAvatarPlaylist();
                            MusicLifeApplication.getInstance().getPlayerController().fetchAirableToken();
                            app.getPlayerController().addItemsToAvatarPlaylist(app.getPlaylistManager().getItems(), false, 2);
                        }
                    }
                }, 500);
            }
        });

        categoryAdapter.setCastClickListener(new RenderTextListAdapter.CastClickListener() {
            @Override
            public void onItemClick(MediaRouter.RouteInfo selectedDevice, int pos) {
                LogUtils.debug("RenderListFragment setmRenderCategoryCastItemClickListener, position is " + pos);
                // Selects the route by its position, then records its state and makes it the
                // current cast render, in that order, before the title is read from
                // ClingConfig.getCurrentDevice().
                ClingConfig.selectRouteInfoAt(pos);
                ClingConfig.updateRouteState(selectedDevice);
                ClingConfig.setCurrentCastRender(selectedDevice);
                // Only a device type other than the supported one gets needPlay set to true and
                // the cast state observer installed.
                if (ClingConfig.getDeviceType() != ClingConfig.DEVICE_TYPE_SUPPORTED) {
                    MusicLifeApplication.getInstance().getPlayerController().setNeedPlay(true);
                    app.getCastStateListener().setAppStateListener(castStateListener);
                }
                AirableApiClient.instance = null;
                categoryAdapter.refreshAdapters();
                callback = (RenderListCallback) getActivity();
                callback.clearSelection();
                callback.setTitle(AppUtils.getDeviceDisplayName(ClingConfig.getCurrentDevice()));
                // Set last so that it holds only after the route selection completes. A device
                // click sets it back to false.
                ClingConfig.castItemSelected = true;
            }
        });

        listLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        renderList.setLayoutManager(listLayoutManager);
        renderList.addItemDecoration(new DividerItemDecoration(MusicLifeApplication.getAppContext(), DividerItemDecoration.VERTICAL));
        renderList.setAdapter(categoryAdapter);
        setupTitleBar();
        return castFragmentRootView;
    }

    private void setupTitleBar() {
        titleModel = new TitleInfo();
        titleModel.setTitle(getString(R.string.audio_output));
        titleModel.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
        titleModel.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowSetting);
        // Scoped to the activity, so the title bar owned by the activity sees this title.
        titleViewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
        titleViewModel.setTitleInfo(titleModel);
    }

    /**
     * Posts rather than refreshing directly, so the refresh runs on the looper uiHandler was
     * created on even when the caller is on another thread.
     */
    public void updateCastRenderList() {
        Log.d(TAG, " updateCastRenderList. ");
        uiHandler.sendEmptyMessage(MSG_CAST);
    }

    public void refreshPhoneList() {
        Message msg = new Message();
        msg.what = MSG_PHONE;
        uiHandler.sendMessage(msg);
    }

    /**
     * Sets edit mode on every section adapter that exists and returns the selected name from the
     * section that matches the current device type: MEDIA reads the phone adapter, LOCAL reads the
     * UPnP adapter and any other type reads the cast adapter. The adapter for the current type
     * must exist. The method returns "" only when categoryAdapter is null.
     */
    public String updateSelection(boolean isEditing) {
        if (categoryAdapter != null) {
            if (categoryAdapter.phoneAdapter != null) {
                categoryAdapter.phoneAdapter.setEditable(isEditing);
                categoryAdapter.phoneAdapter.getSelectedName();
            }
            if (categoryAdapter.upnpAdapter != null) {
                categoryAdapter.upnpAdapter.setEditable(isEditing);
                categoryAdapter.upnpAdapter.getSelectedName();
            }
            if (categoryAdapter.castAdapter != null) {
                categoryAdapter.castAdapter.setItemsClickable(isEditing);
                categoryAdapter.castAdapter.getSelectedDeviceName();
            }

            if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_MEDIA) {
                return categoryAdapter.phoneAdapter.getSelectedName();
            }
            else if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_LOCAL) {
                return categoryAdapter.upnpAdapter.getSelectedName();
            }
            else {
                return categoryAdapter.castAdapter.getSelectedDeviceName();
            }
        }
        return "";
    }

    /**
     * Implemented by the hosting activity. clearSelection() is called before setTitle() on each
     * selection.
     */
    public interface RenderListCallback {
        void clearSelection();

        void setTitle(String newTitle);
    }

    /**
     * Built at field initialisation, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, " handleMessage what is: " + msg.what);
            switch (msg.what) {
                // The category adapter rebinds each section, which builds its device list again
                // from ClingConfig.renderItems and ClingConfig.routeInfoDisplays.
                case MSG_PHONE: {
                    if (categoryAdapter != null) {
                        categoryAdapter.refreshAdapters();
                    }
                }
                break;
                case MSG_CAST: {
                    if (categoryAdapter != null) {
                        Log.d(TAG, " handleMessage what is: " + msg.what);
                        categoryAdapter.refreshAdapters();
                    }
                }
                break;
                case MSG_SEARCH: {
                    // repeats the UPnP search up to ten times, once a second
                    (new Thread(new Runnable() {
                        public void run() {
                            // Counts messages, not searches. Messages 1 to 9 each search and
                            // schedule the next one a second later, and message 10 only raises the
                            // count to 10. A view built at time 0 therefore searches nine times,
                            // from 0.5 s to 8.5 s.
                            ++searchCount;
                            if (searchCount < 10) {
                                LogUtils.debug("Search " + searchCount);
                                app.getPlayerController()
                                        .upnpService
                                        .getControlPoint()
                                        .search();

                                // Sent from the worker thread. The handler still delivers the
                                // message on its own looper.
                                uiHandler.sendEmptyMessageDelayed(MSG_SEARCH, 1 * 1000);
                            }
                        }
                    })).start();
                }
                break;
            }
        }
    };

    final private static int MSG_PHONE = 0;
    final private static int MSG_CAST = 1;
    final private static int MSG_SEARCH = 2;

    /**
     * Never reset, so building the view again on the same instance sends one more MSG_SEARCH that
     * stops at once.
     */
    int searchCount = 0;

    /**
     * Installed on the application's cast state listener by the cast click path. It only logs,
     * with an extra line when newState is 4.
     */
    private CastStateObserver castStateListener = new CastStateObserver() {
        @Override
        public void onCastStateChanged(int newState) {
            Log.d(TAG, " onCastStateChanged, newState is: " + newState);
            if (newState == 4) {
                Log.d(TAG, " onCastStateChanged, Device is connected. ");
            }
        }
    };
}
