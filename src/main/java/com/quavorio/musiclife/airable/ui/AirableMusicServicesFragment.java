/*
 * Drives a home screen made of four parts: a paged list of music services or their content,
 * horizontal favourites and recent rows, and a list of UPnP media servers. A presenter set through
 * setPresenter pushes results in through showItemAs, showProgress, dismissProgress,
 * onGetServiceFailed and the login and search views. Adapter callbacks wired in initView send
 * clicks back to the presenter, the navigator or a confirmation dialog. One TitleInfo instance is
 * mutated and re-posted to an activity-scoped TitleInfoViewModel to drive the title bar.
 * currentShowType, set by showItemAs, decides section visibility and grid switching. onCreate
 * builds the title state and view model before onCreateView runs initView, and most title updates
 * dereference both without null checks.
 */
package com.quavorio.musiclife.airable.ui;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.bean.AirableDevice;
import com.quavorio.musiclife.airable.bean.AirableFieldOption;
import com.quavorio.musiclife.airable.bean.AirableImage;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.cling.AirableItem;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import app.upnp.logging.DefaultLogHandler;
import com.quavorio.musiclife.event.ListShowTypeEvent;
import org.seamless.util.logging.LoggingUtil;
import com.quavorio.musiclife.common.EndlessNestedScrollListener;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.presenter.AirableListContract;
import com.quavorio.musiclife.ui.activity.DashboardActivity;
import com.quavorio.musiclife.util.AirableNavigator;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.ToastUtils;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.adapter.AirableFavouriteSongsAdapter;
import com.quavorio.musiclife.adapter.AirableMusicServicesAdapter;
import com.quavorio.musiclife.adapter.RecentSongsAdapter;
import com.quavorio.musiclife.adapter.UpnpSourceListAdapter;
import com.wireme.activity.RenderDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.fourthline.cling.model.meta.Device;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.quavorio.musiclife.airable.AirableConstant.AirableTitleLeftImgStatus.AudioOutput;
import static com.quavorio.musiclife.airable.AirableConstant.AirableTitleLeftImgStatus.ShowNormal;
import static com.quavorio.musiclife.airable.AirableConstant.AirableTitleRightImgStatus.Disable;
import static com.quavorio.musiclife.airable.AirableConstant.AirableTitleRightImgStatus.ShowSetting;
import static com.quavorio.musiclife.airable.AirableConstant.AirableTitleRightImgStatus.ShowSwitch;

/**
 * Serves as the presenter's list view and as the listener of the confirmation dialog opened by
 * showAirableDialog, whose onConfirm and onAudioOutputClick open the service list or the library.
 */
public class AirableMusicServicesFragment extends LazyFragment implements AirableListContract.AirableListView, AirableDialogFragment.AirableDialogListener {
    public static final String TAG = AirableMusicServicesFragment.class.getSimpleName();
    /**
     * Appends "_Music_Services" to the simple class name, giving
     * "AirableMusicServicesFragment_Music_Services".
     */
    public static final String MUSIC_SERVICES_TAG = AirableMusicServicesFragment.class.getSimpleName() + "_Music_Services";
    /**
     * Filled from the optional "Base_URL" argument in onCreate and otherwise left empty. After a
     * web-view login succeeds, it is the URL the presenter is asked to load again.
     */
    private String baseUrl = "";
    private RecyclerView musicServicesRecycler;
    private RecyclerView recentSongsRecycler;
    private RecyclerView favoritesRecycler;
    private RecyclerView upnpRecycler;
    private TextView showHiddenText;
    private TextView sourcesText;
    private TextView favoritesTitleText;
    private TextView recentTitleText;
    private RelativeLayout favoritesRecentLayout;
    private RelativeLayout upnpTitleLayout;
    private RelativeLayout serviceProviderTitleLayout;
    private ViewStub loadingStub;
    private ViewStub emptyDirectoryStub;
    private ViewStub loginStub;
    private ViewStub errorMsgStub;
    private ViewStub searchStub;

    private NestedScrollView scrollLayout;
    private View emptyView;
    private View recentEmptyView;
    private FrameLayout favoritesInnerLayout;
    private FrameLayout recentInnerLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout outerLayout;
    private EndlessNestedScrollListener nextPageListener;
    private GridLayoutManager musicServicesLayoutManager;
    private GridLayoutManager recentSongsLayoutManager;
    private GridLayoutManager favoritesLayoutManager;
    private GridLayoutManager upnpLayoutManager;
    private AirableMusicServicesAdapter musicServicesAdapter;
    private RecentSongsAdapter recentSongsAdapter;
    private AirableFavouriteSongsAdapter favoritesAdapter;
    private UpnpSourceListAdapter upnpAdapter;
    /**
     * Show type last passed to showItemAs. It stays null until the first call, and while it is
     * null the service sections stay hidden and onMessageEvent drops every event.
     */
    private AirableConstant.MusicServiceShowType currentShowType;
    private LoginFragment loginFragment;
    private DividerItemDecoration itemDecoration;
    /**
     * Last non-empty title passed to setTitle. onFragmentShown rebuilds the title bar from it
     * through updateTitleButtons.
     */
    private String title;
    /**
     * A single mutable TitleInfo shared by every title update here. Each change sets fields on it
     * and posts it again to titleViewModel, so any field a branch does not set keeps its previous
     * value.
     */
    private TitleInfo titleState;
    /**
     * Obtained from the activity's ViewModel store, so any other fragment of the same activity
     * that asks for TitleInfoViewModel gets this same instance.
     */
    private TitleInfoViewModel titleViewModel;
    boolean hasPendingLoad = false;
    /**
     * Media servers collected by saveUpnpDeviceFavorites. This list object is handed to the
     * UpnpSourceListAdapter in initView, while later reloads pass the adapter a new local list and
     * leave this field as it was.
     */
    List<Device> upnpDevices = new ArrayList<>();
    /**
     * Set by setPresenter. Most callbacks wired in initView call it without a null check; only the
     * paging listener tests for null.
     */
    private AirableListContract.AirableListPresenter presenter;
    private boolean isLoaded = false;
    private boolean needsRetry = false;//set to true if the request was executed but with some error
    int pageOffset = 0;

    private static final int REQUEST_CODE_PERMISSION = 102;


    /**
     * Shows the service-provider title, the favourites/recent block and the UPnP list only for
     * NewNormalList. Any other show type, and a null one before showItemAs has run, hides all
     * three. setTitle calls this after every title change it applies.
     */
    private void updateAdapterVisibility() {
        Log.d("arya", "HideServiceProviderTitleUI::mCurrentShowType =" + currentShowType);
        if (currentShowType != null) {
            if (currentShowType == AirableConstant.MusicServiceShowType.NewNormalList) {
                Log.d("arya", "Show all tha adapters");
                serviceProviderTitleLayout.setVisibility(View.VISIBLE);
                favoritesRecentLayout.setVisibility(View.VISIBLE);
                upnpRecycler.setVisibility(View.VISIBLE);

            } else {
                Log.d("arya", "hide all the adapters");
                serviceProviderTitleLayout.setVisibility(View.GONE);
                favoritesRecentLayout.setVisibility(View.GONE);
                upnpRecycler.setVisibility(View.GONE);
            }
        } else {
            Log.d("arya", "hide all the adapters");
            serviceProviderTitleLayout.setVisibility(View.GONE);
            favoritesRecentLayout.setVisibility(View.GONE);
            upnpRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Reapplies the "ShowFavourites" and "ShowRecent" preferences, each of which counts as shown
     * when unset. It then sets the title bar from the stored title, using the same three cases as
     * setTitle but without setTitle's library-visibility check and section update.
     */
    private void updateTitleButtons() {
        Log.d("arya", "title::AirableMusicServicesFragment::fun changeTitleButtons mCurrentShowType=" + currentShowType);
        Log.d("arya", "title::AirableMusicServicesFragment::fun changeTitleButtons titleStr=" + title);

        if (AppPrefs.getBooleanDefaultTrue("ShowFavourites")) {
            favoritesTitleText.setVisibility(View.VISIBLE);
            favoritesInnerLayout.setVisibility(View.VISIBLE);
        } else {
            favoritesTitleText.setVisibility(View.GONE);
            favoritesInnerLayout.setVisibility(View.GONE);
        }

        if (AppPrefs.getBooleanDefaultTrue("ShowRecent")) {
            recentTitleText.setVisibility(View.VISIBLE);
            recentInnerLayout.setVisibility(View.VISIBLE);
        } else {
            recentTitleText.setVisibility(View.GONE);
            recentInnerLayout.setVisibility(View.GONE);
        }
        if (title != null && title.equalsIgnoreCase("Welcome")) {
            titleState.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.AudioOutput);
            titleState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowSetting);
            titleState.setTitle("");
            titleViewModel.setTitleInfo(titleState);

            // Setting GONE on a ViewStub that has not been inflated leaves it uninflated; after
            // inflation, the stub forwards the visibility to the inflated error layout. Together
            // with showing outerLayout, this undoes what showErrorMessage does.
            errorMsgStub.setVisibility(View.GONE);
            outerLayout.setVisibility(View.VISIBLE);

            if (errorMsgStub != null && errorMsgStub.getVisibility() == View.VISIBLE) {
                Log.d("arya", "login::AirableMusicServicesFragment::Set mErrorStub is visble ");
                errorMsgStub.setVisibility(View.GONE);
            }
        } else if (title != null && title.equalsIgnoreCase("Albums")) {
            if (musicServicesAdapter != null && musicServicesAdapter.isSortingShown()) {
                Log.d("arya", "title::AirableMusicServicesFragment::changeTitleButtons AlbumList case before onTitileButtonsDefaultType");
                showDisabledTitleButtons();
            } else {
                showSwitchTitleButtons();
            }

        } else {
            titleState.setLeftImgStatus(ShowNormal);
            titleState.setRightImgStatus(Disable);
            titleState.setTitle(title);
            titleViewModel.setTitleInfo(titleState);
        }
    }

    /**
     * Returns true only when the external-storage write and wake-lock permissions are granted,
     * plus external-storage read on API level M and above. The first permission found missing
     * returns false.
     */
    private boolean hasStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        if (ContextCompat.checkSelfPermission(MusicLifeApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        if (ContextCompat.checkSelfPermission(MusicLifeApplication.getAppContext(), Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * Builds an AirableDevice entirely from fixed identifier, address, locale, name and version
     * values. Nothing read from the network or from preferences goes into it.
     */
    private AirableDevice createDefaultDevice() {
        AirableDevice airableDevice = new AirableDevice();
        airableDevice.setDevice("012345678912");
        airableDevice.setIp("192.168.0.153");
        airableDevice.setLocal("en-US");
        airableDevice.setName("brand1_wave");
        airableDevice.setVersion("1.0");
        return airableDevice;
    }

    /**
     * Collects the render items whose UPnP device type is "MediaServer", compared without case,
     * into upnpDevices. On first run it also seeds the stored third-party source map with every
     * such friendly name set to true.
     */
    private void saveUpnpDeviceFavorites() {

        // Each call appends to upnpDevices. initView calls this once, before building the UPnP
        // adapter on that list.
        List<RenderDevice> devices = ClingConfig.renderItems;
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDevice().getType().getType().equalsIgnoreCase("MediaServer")) {
                upnpDevices.add(devices.get(i).getDevice());
            }
        }

        // A LinkedHashMap keeps discovery order in the JSON. For example, servers A then B
        // serialize as {"A":true,"B":true}.
        LinkedHashMap<String, Boolean> list = new LinkedHashMap<>();
        List<String> songsIds = new LinkedList<>();

        // Seeding happens only when no stored map exists. An existing map is left untouched, so
        // flags toggled through onEyeClick survive the next view creation, and servers found later
        // are not added here.
        if (AppUtils.getThirdPartyUpnpSources() == null) {
            for (int i = 0; i < upnpDevices.size(); i++) {
                songsIds.add(upnpDevices.get(i).getDetails().getFriendlyName());
                list.put(upnpDevices.get(i).getDetails().getFriendlyName(), true);
            }

            String hashMapString = new Gson().toJson(list);
            Log.d("arya", "streamingdata hashMapString =" + hashMapString);
            AppUtils.saveThirdPartyUpnpSources(hashMapString);

        }
    }

    /**
     * Reloads the favourites and publishes them through AirableItem.setFavourites. It gives them
     * to the adapter, switches between the row and its empty view, and then sizes the row from the
     * shared favourites list.
     */
    private void refreshFavoritesList() {
        List<AirableItem> airableItemList = new ArrayList<>();
        SharedPreferences settings = getActivity().getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // Favourites are stored as JSON under the "task list" key of the private "shared
        // preferences" file.
        String storedTaskJsonString = settings.getString("task list", null);
        java.lang.reflect.Type type = new TypeToken<ArrayList<AirableItem>>() {
        }.getType();

        // Gson returns null for a null string. With nothing stored, taskList is null, so the
        // adapter, the shared list and the empty view keep their current state.
        List<AirableItem> taskList = gson.fromJson(storedTaskJsonString, type);

        if (taskList != null) {
            AirableItem.setFavourites(taskList);
            favoritesAdapter.setItems(taskList);
            if (AirableItem.getFavourites().size() == 0) {
                favoritesRecycler.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                favoritesRecycler.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }

        // In this horizontal grid the span count is the number of rows. One to maxSize items get
        // one row each; zero, or more than maxSize, use 3 rows on phones and 4 otherwise. For
        // example, 2 favourites on a phone give 2 rows, while 0 or 7 give 3.
        int maxSize = MusicLifeApplication.getInstance().isPhone() ? 3 : 4;

        if (AirableItem.getFavourites().size() > 0 && AirableItem.getFavourites().size() <= maxSize) {
            favoritesLayoutManager.setSpanCount(AirableItem.getFavourites().size());
        } else {
            favoritesLayoutManager.setSpanCount(MusicLifeApplication.getInstance().isPhone() ? 3 : 4);
        }
    }

    /**
     * Runs the same steps as refreshFavoritesList for the recent row. It reads the
     * "recentsongsdata" key and publishes the result through AirableItem.setFavouriteAlbums, so
     * getFavouriteAlbums holds the recent items throughout this class.
     */
    private void refreshRecentList() {
        List<AirableItem> airableItemList = new ArrayList<>();
        SharedPreferences settings = getActivity().getSharedPreferences("shared preferences", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String storedTaskJsonString = settings.getString("recentsongsdata", null);
        java.lang.reflect.Type type = new TypeToken<ArrayList<AirableItem>>() {
        }.getType();

        List<AirableItem> taskList = gson.fromJson(storedTaskJsonString, type);
        if (taskList != null) {
            AirableItem.setFavouriteAlbums(taskList);
            recentSongsAdapter.setItems(taskList);
            if (AirableItem.getFavouriteAlbums().size() == 0) {
                recentSongsRecycler.setVisibility(View.GONE);
                recentEmptyView.setVisibility(View.VISIBLE);
            } else {
                recentSongsRecycler.setVisibility(View.VISIBLE);
                recentEmptyView.setVisibility(View.GONE);
            }
        }

        // Row count follows the favourites rule: 1 to maxSize items set that many rows, otherwise
        // the full 3 or 4.
        int maxSize = MusicLifeApplication.getInstance().isPhone() ? 3 : 4;

        if (AirableItem.getFavouriteAlbums().size() > 0 && AirableItem.getFavouriteAlbums().size() <= maxSize) {
            recentSongsLayoutManager.setSpanCount(AirableItem.getFavouriteAlbums().size());
        } else {
            recentSongsLayoutManager.setSpanCount(MusicLifeApplication.getInstance().isPhone() ? 3 : 4);
        }
    }

    /**
     * After a 3000 ms delay, rebuilds the MediaServer list from whatever ClingConfig.renderItems
     * holds at that moment and passes it to the UPnP adapter.
     */
    private void reloadUpnpDevicesDelayed() {
        Log.d("arya", "onItemFavoriteClick::loadUPNPDevices Cling size" + ClingConfig.renderItems.size());
        // new Handler() binds to the calling thread's looper. onFragmentShown calls this on the
        // main thread, so the adapter is updated there.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Log.d("arya", "onItemFavoriteClick::loadUPNPDevices Cling size after delay" + ClingConfig.renderItems.size());
                List<RenderDevice> devices = ClingConfig.renderItems;
                // This local list shadows the upnpDevices field, and the reload never changes the
                // field.
                List<Device> upnpDevices = new ArrayList<>();
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).getDevice().getType().getType().equalsIgnoreCase("MediaServer")) {
                        upnpDevices.add(devices.get(i).getDevice());
                    }
                }

                upnpAdapter.setDevices(upnpDevices);
                upnpAdapter.notifyDataSetChanged();

            }
        }, 3000);
    }

    /**
     * Does nothing while titleViewModel is null. Otherwise it shows the normal left image and the
     * switch button, and keeps the title text already in titleState.
     */
    private void showSwitchTitleButtons() {
        if (titleViewModel != null) {
            titleState.setLeftImgStatus(ShowNormal);
            titleState.setRightImgStatus(ShowSwitch);
            titleViewModel.setTitleInfo(titleState);
        }
    }

    /**
     * Works like showSwitchTitleButtons, but disables the right button and also writes the stored
     * title.
     */
    private void showDisabledTitleButtons() {
        if (titleViewModel != null) {
            titleState.setLeftImgStatus(ShowNormal);
            titleState.setRightImgStatus(Disable);
            titleState.setTitle(title);
            titleViewModel.setTitleInfo(titleState);
        }
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();

    }

    /**
     * Refreshes the favourites and recent rows and schedules the UPnP reload. It then sets the
     * title bar and service-list visibility from the device type. The checks run in order, and
     * later ones overwrite the title state set by earlier ones; the final updateTitleButtons call
     * wins whenever a title is stored.
     */
    @Override
    public void onFragmentShown() {
        refreshFavoritesList();
        refreshRecentList();
        reloadUpnpDevicesDelayed();

        Log.d("arya", "title::AirableMusicServicesFragment::fun::onShow= " + currentShowType);
        Log.d("arya", "title::AirableMusicServicesFragment::fun::onShow getDeviceType= " + ClingConfig.getDeviceType());

        // A media or supported device shows the service list, and a current device that is not a
        // known render hides it. Any other combination leaves the list's visibility unchanged.
        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_MEDIA || ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
            titleState.setLeftImgStatus(AudioOutput);
            titleState.setRightImgStatus(ShowSetting);
            titleState.setTitle("");
            titleViewModel.setTitleInfo(titleState);
            musicServicesRecycler.setVisibility(View.VISIBLE);
            musicServicesAdapter.notifyDataSetChanged();
        } else if (ClingConfig.getCurrentDevice() != null && !ClingConfig.isKnownRender(ClingConfig.getCurrentDevice())) {
            titleState.setLeftImgStatus(AudioOutput);
            titleState.setRightImgStatus(ShowSetting);
            titleState.setTitle("");
            titleViewModel.setTitleInfo(titleState);
            musicServicesRecycler.setVisibility(View.GONE);
            musicServicesAdapter.notifyDataSetChanged();
        }

        Log.d("arya", "this.isVisible =" + loaded);

        // A request failure recorded by onGetServiceFailed puts the title bar back to its
        // defaults.
        if (needsRetry) {
            titleState.setLeftImgStatus(AudioOutput);
            titleState.setRightImgStatus(ShowSetting);
            titleState.setTitle("");
            titleViewModel.setTitleInfo(titleState);
        }

        // With an unknown device type or a pending entrance, the list is filled locally from the
        // stored provider map rather than by the presenter. Only the map keys become item titles;
        // the stored flag values are not copied. A null or empty map leaves the adapter data as it
        // was.
        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_UNKNOWN || DashboardActivity.airableEntrancePending) {
            Log.d("arya", "title::AirableMusicServicesFragment::fun::DEVICE_TYPE_DEFAULT");
            titleState.setLeftImgStatus(AudioOutput);
            titleState.setRightImgStatus(ShowSetting);
            titleState.setTitle("");
            titleViewModel.setTitleInfo(titleState);
            musicServicesRecycler.setVisibility(View.VISIBLE);
            musicServicesAdapter.notifyDataSetChanged();

            List<AirableMusicService> airableMusicServices = new ArrayList<>();
            LinkedHashMap<String, String> list = new LinkedHashMap<>();

            list = AppUtils.getStreamingServiceProviderMap();
            if (list != null && list.size() > 0) {
                for (Map.Entry<String, String> entry : list.entrySet()) {
                    String title = entry.getKey();
                    String url = entry.getValue();

                    AirableMusicService airableMusicService = new AirableMusicService();
                    Log.d("arya", "title =" + title);
                    airableMusicService.setTitle(title);
                    airableMusicServices.add(airableMusicService);
                }
                for (int i = 0; i < airableMusicServices.size(); i++) {
                    Log.d("arya", "airableMusicServices.get(i).getTitle(); =" + airableMusicServices.get(i).getTitle());
                }
                // The data argument is null because no server response stands behind this locally
                // built list.
                musicServicesAdapter.updateData(airableMusicServices, AirableConstant.MusicServiceShowType.NewNormalList, null);
            }
        }

        // Outside the loop, title is the field again. The title bar is rebuilt only when the view
        // model exists, isAdded() holds and a non-empty title was stored by setTitle.
        if (titleViewModel != null && isAdded() && !TextUtils.isEmpty(title)) {
            updateTitleButtons();
        }
    }

    /**
     * Creates the endless-scroll listener once and attaches it to both the scroll view and the
     * adapter; a later call reattaches the same instance. Its onLoadMore asks the presenter for
     * the next page and does nothing while no presenter is set.
     */
    public void initNextPageFeature() {
        Log.d("arya", "AirableMusicServicesFragment::initRecyclerViewNextPageFeature");
        if (nextPageListener == null) {
            nextPageListener = new EndlessNestedScrollListener(musicServicesLayoutManager) {

                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    Log.d("testing", "before load more page= "+ page + " totalItemsCount= " + totalItemsCount);
                    if(presenter != null){
                        presenter.loadMore();
                    }

                }
            };

        }

        scrollLayout.setOnScrollChangeListener(nextPageListener);
        musicServicesAdapter.setLoadingListener(nextPageListener);
    }

    /**
     * Hides the service list when the current device is not a known render, and otherwise shows it
     * again. The adapter is refreshed only when the list goes from GONE to VISIBLE.
     */
    public void notifySourcesAdapter() {
        Log.d("arya", "AirableMusicServicesFragment::notifySourcesAdapter");

        if (ClingConfig.getCurrentDevice() != null && !ClingConfig.isKnownRender(ClingConfig.getCurrentDevice())) {
            if (musicServicesRecycler.getVisibility() == View.VISIBLE) {
                musicServicesRecycler.setVisibility(View.GONE);
            }
        } else {
            if (musicServicesRecycler.getVisibility() == View.GONE) {
                musicServicesRecycler.setVisibility(View.VISIBLE);
                musicServicesAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Delivered on the main thread, and only between onStart's register and onStop's unregister.
     * It switches an album list between grid and single-column view; events for other show types,
     * or that arrive before any show type is set, are logged and dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ListShowTypeEvent messageEvent) {
        if (messageEvent == null || currentShowType == null) {
            LogUtils.error(TAG, "received onMessageEvent but event or mCurrentShowType == null");
            return;
        }

        if (currentShowType == AirableConstant.MusicServiceShowType.AlbumList || currentShowType == AirableConstant.MusicServiceShowType.AlbumListLoadMore) {
            //adjust decoration and layout manager
            int spanCount = 1;
            if (messageEvent.isShowList()) {
                // Grid view uses 3 columns with UseSmallGridStatus and 2 otherwise. When isAdded() is
                // false it falls back to 2. List view uses 1 column.
                spanCount = isAdded() && AppPrefs.getBooleanFromContext(getActivity(), "UseSmallGridStatus") ? 3 : 2;
                // Grid cells get no divider, while the single-column list gets the vertical
                // divider created in initView.
                musicServicesRecycler.removeItemDecoration(itemDecoration);
            } else {
                musicServicesRecycler.addItemDecoration(itemDecoration);
            }
            musicServicesLayoutManager.setSpanCount(spanCount);
            musicServicesRecycler.setAdapter(musicServicesAdapter);
        } else {
            LogUtils.warn(TAG, "received event but currentShowType is not requested:" + currentShowType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("cycle", "title::onResume");
    }

    /**
     * Registration is paired with the unregister in onStop. EventBus rejects a second registration
     * of the same subscriber, so the two calls must stay in matching lifecycle callbacks.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("arya", "kill::AirableMusicServicesFragment::onStop");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds every view, builds the layout managers and adapters, restores the saved source
     * visibility and wires all item listeners. Order matters here: upnpDevices is filled before
     * the UPnP adapter is built on it, both adapters exist before restoreSourceVisibility touches
     * them, and the paging listener is attached once the services adapter is set.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initView(View view) {
        Log.d("arya", "AirableMusicServicesFragment::initView");
        musicServicesRecycler = (RecyclerView) view.findViewById(R.id.music_services_rv);
        loadingStub = (ViewStub) view.findViewById(R.id.loading_stub);
        emptyDirectoryStub = (ViewStub) view.findViewById(R.id.empty_directory_stub);
        loginStub = (ViewStub) view.findViewById(R.id.login_stub);
        errorMsgStub = (ViewStub) view.findViewById(R.id.error_msg_stub);
        searchStub = (ViewStub) view.findViewById(R.id.search_stub);
        showHiddenText = (TextView) view.findViewById(R.id.show_hidden_tv);
        sourcesText = (TextView) view.findViewById(R.id.sources_tv);
        serviceProviderTitleLayout = (RelativeLayout) view.findViewById(R.id.service_provider_title_layout);
        emptyView = view.findViewById(R.id.empty_view);
        recentEmptyView = view.findViewById(R.id.recent_empty_view);
        scrollLayout = (NestedScrollView) view.findViewById(R.id.scroll_layout);
        favoritesRecentLayout = (RelativeLayout) view.findViewById(R.id.favorites_recent_layout);
        recentSongsRecycler = (RecyclerView) view.findViewById(R.id.recent_songs_recyclerview);
        favoritesRecycler = (RecyclerView) view.findViewById(R.id.favorites_songs_recyclerview);
        upnpRecycler = (RecyclerView) view.findViewById(R.id.upnp_list_rv);
        favoritesTitleText = (TextView) view.findViewById(R.id.favorites_tv);
        favoritesInnerLayout = (FrameLayout) view.findViewById(R.id.inner_layout);
        outerLayout = (RelativeLayout) view.findViewById(R.id.outer_layout);
        recentTitleText = (TextView) view.findViewById(R.id.recent_tv);
        recentInnerLayout = (FrameLayout) view.findViewById(R.id.recent_inner_layout);

        // Starts as a single-column list. showItemAs, onMessageEvent and onSortingShown change the
        // span count later.
        musicServicesLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        // Created with no data and the NewNormalList type; items arrive later through updateData.
        musicServicesAdapter = new AirableMusicServicesAdapter(getActivity(), null,
                AirableConstant.MusicServiceShowType.NewNormalList);
        musicServicesRecycler.setLayoutManager(musicServicesLayoutManager);

        saveUpnpDeviceFavorites();
        upnpLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        upnpRecycler.setLayoutManager(upnpLayoutManager);

        upnpAdapter = new UpnpSourceListAdapter(upnpDevices, getContext());
        upnpRecycler.setAdapter(upnpAdapter);

        restoreSourceVisibility();

        Log.d("arya", "MusicLifeApplication.getInstance().isPhone() =" + MusicLifeApplication.getInstance().isPhone());

        if (MusicLifeApplication.getInstance().isPhone()) {
            favoritesLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.HORIZONTAL, false);
        } else {
            favoritesLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.HORIZONTAL, false);
        }

        favoritesRecycler.setLayoutManager(favoritesLayoutManager);

        // new AirableItem() serves only as a receiver. getFavourites is called as
        // AirableItem.getFavourites() in refreshFavoritesList, so it is static and this reads the
        // same shared list.
        AirableItem airableItem = new AirableItem();
        int maxSize = MusicLifeApplication.getInstance().isPhone() ? 3 : 4;

        // Applies the same row-count rule as refreshFavoritesList to whatever favourites the
        // shared list already holds.
        if (airableItem.getFavourites().size() > 0 && airableItem.getFavourites().size() <= maxSize) {
            favoritesLayoutManager.setSpanCount(airableItem.getFavourites().size());
        } else {
            favoritesLayoutManager.setSpanCount(MusicLifeApplication.getInstance().isPhone() ? 3 : 4);
        }

        favoritesAdapter = new AirableFavouriteSongsAdapter(airableItem.getFavourites(), getContext());
        favoritesRecycler.setAdapter(favoritesAdapter);

        if (AppPrefs.getBooleanDefaultTrue("ShowFavourites")) {
            Log.d("arya", "AirableMusicServicesFragment::ShowFavourites");
            favoritesTitleText.setVisibility(View.VISIBLE);
            favoritesInnerLayout.setVisibility(View.VISIBLE);
        } else {
            Log.d("arya", "AirableMusicServicesFragment::ShowFavourites gone");
            favoritesTitleText.setVisibility(View.GONE);
            favoritesInnerLayout.setVisibility(View.GONE);
        }

        if (airableItem.getFavourites().size() == 0) {
            favoritesRecycler.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            favoritesRecycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        if (MusicLifeApplication.getInstance().isPhone()) {
            recentSongsLayoutManager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.HORIZONTAL, false);
        } else {
            recentSongsLayoutManager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.HORIZONTAL, false);
        }

        recentSongsRecycler.setLayoutManager(recentSongsLayoutManager);

        // getFavouriteAlbums is also called statically in refreshRecentList, so this reads the
        // shared list of recent items.
        AirableItem recentsongs = new AirableItem();
        int maxRecentSize = MusicLifeApplication.getInstance().isPhone() ? 3 : 4;

        if (recentsongs.getFavouriteAlbums().size() > 0 && recentsongs.getFavouriteAlbums().size() <= maxRecentSize) {
            recentSongsLayoutManager.setSpanCount(recentsongs.getFavouriteAlbums().size());
        } else {
            recentSongsLayoutManager.setSpanCount(MusicLifeApplication.getInstance().isPhone() ? 3 : 4);
        }

        recentSongsAdapter = new RecentSongsAdapter(recentsongs.getFavouriteAlbums(), getContext());
        recentSongsRecycler.setAdapter(recentSongsAdapter);

        if (AppPrefs.getBooleanDefaultTrue("ShowRecent")) {
            recentTitleText.setVisibility(View.VISIBLE);
            recentInnerLayout.setVisibility(View.VISIBLE);
        } else {
            recentTitleText.setVisibility(View.GONE);
            recentInnerLayout.setVisibility(View.GONE);
        }

        if (recentsongs.getFavouriteAlbums().size() == 0) {
            recentSongsRecycler.setVisibility(View.GONE);
            recentEmptyView.setVisibility(View.VISIBLE);
        } else {
            recentSongsRecycler.setVisibility(View.VISIBLE);
            recentEmptyView.setVisibility(View.GONE);
        }

        // The button's own text holds the mode. "Show All" switches to favourites-only and the
        // text becomes "Show Favorites", and the reverse switches back. The new mode is saved
        // under the "ShowSourceVisiblity" key that restoreSourceVisibility reads. Any other text
        // makes the click do nothing.
        showHiddenText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showHiddenText.getText().toString().equalsIgnoreCase("Show All")) {
                    showHiddenText.setText("Show Favorites");
                    AppPrefs.putString("ShowSourceVisiblity", "Show Favorites");
                    Log.d("arya", "AirableMusicServicesFragment::clicked Show hidden");
                    showFavoritesOnly();
                } else if (showHiddenText.getText().toString().equalsIgnoreCase("Show Favorites")) {
                    Log.d("arya", "AirableMusicServicesFragment::Show Favorites");
                    showHiddenText.setText("Show All");
                    AppPrefs.putString("ShowSourceVisiblity", "Show All");
                    showAllSources();
                }
            }
        });

        favoritesAdapter.setListener(new AirableFavouriteSongsAdapter.OnSongClickListener() {
            @Override
            public void onItemClick(View v, AirableMusicService item, int position) {
                Log.d("arya", "onFavouriteItemClick position =" + position);
                // An item opens directly when a known render that is not a media device is
                // current, or when AppUtils.isGoogleCastEnabled() is true. In every other case the
                // confirmation dialog is shown instead.
                if ((ClingConfig.getDeviceType() != ClingConfig.DEVICE_TYPE_MEDIA && ClingConfig.getCurrentDevice() != null && ClingConfig.isKnownRender(ClingConfig.getCurrentDevice())) || AppUtils.isGoogleCastEnabled()) {
                    AirableNavigator.jumpToNextPage(item);
                } else {
                    showAirableDialog();
                }
            }
        });

        recentSongsAdapter.setListener(new RecentSongsAdapter.OnRecentSongClickListener() {
            @Override
            public void onItemClick(View v, AirableMusicService item, int position) {
                Log.d("arya", "OnRecentsItemClicklistener position =" + position);
                Log.d("arya", "is third party  ClingConfig.getDeviceType() =" + ClingConfig.getDeviceType());
                Log.d("arya", "is third party  ClingConfig.getDeviceType() is cast=" + AppUtils.isGoogleCastEnabled());

                // Follows the same open-or-dialog rule as the favourites click.
                if ((ClingConfig.getDeviceType() != ClingConfig.DEVICE_TYPE_MEDIA && ClingConfig.getCurrentDevice() != null && ClingConfig.isKnownRender(ClingConfig.getCurrentDevice())) || AppUtils.isGoogleCastEnabled()) {
                    AirableNavigator.jumpToNextPage(item);
                } else {
                    showAirableDialog();
                }
            }
        });

        // An eye click flips a server's stored visibility flag, and a label click opens that
        // server's content.
        upnpAdapter.setListener(new UpnpSourceListAdapter.UpnpItemClickListener() {
            @Override
            public void onEyeClick(View v, Device item, int position) {
                Log.d("arya", "AirableMusicServicesFragment::onItemFavoriteClick position= " + position);
                Log.d("arya", "AirableMusicServicesFragment::onItemFavoriteClick position= " + item.getDetails().getFriendlyName());

                HashMap<String, String> list = new HashMap<String, String>();
                list = AppUtils.getThirdPartyUpnpSourceMap();

                // The map holds its flags as strings. A missing name gives null, which
                // Boolean.parseBoolean reads as false, so the first click on an unlisted server
                // stores "true". In short, "true" becomes "false", and "false" or missing becomes
                // "true".
                if (Boolean.valueOf(Boolean.parseBoolean(list.get(item.getDetails().getFriendlyName())))) {
                    Log.d("arya", "AirableMusicServicesFragment::onItemFavoriteClick::it was true chnaged to false");
                    list.put(item.getDetails().getFriendlyName(), "false");
                } else {
                    Log.d("arya", "AirableMusicServicesFragment::onItemFavoriteClick::it was false chnaged to true");
                    list.put(item.getDetails().getFriendlyName(), "true");
                }

                // The whole map is written back as JSON, and the adapter is redrawn so the rows
                // show the new flag.
                String hashMapString = new Gson().toJson(list);
                AppUtils.saveThirdPartyUpnpSources(hashMapString);
                upnpAdapter.notifyDataSetChanged();
            }

            @Override
            public void onLabelClick(View v, Device item, int position) {
                Log.d("arya", "mUPNPSourcesAdapter::onUPNPItemClick::upnpDevices =" + item.getDetails().getFriendlyName());
                // The chosen device is placed in ClingConfig.sharedLock before ContentFragment
                // opens in the library container.
                ClingConfig.sharedLock = item;
                FragmentNavigator.getInstance().openFragment(ContentFragment.class, null, R.id.library, "ContentFragment", true);
            }
        });

        musicServicesAdapter.setActionListener(new AirableMusicServicesAdapter.MusicServiceActionListener() {
            @Override
            public void onEmptyData() {
                showEmptyView();
            }

            @Override
            public void onItemClick(View view, AirableMusicService item, int clickPosition) {
                Log.d("arya", "AirableMusicServicesFragment::onItemClick =" + item.getTitle());
                Log.d("arya", "AirableMusicServicesFragment::onItemClick:: url =" + item.getUrl());
                Log.d("arya", "AirableMusicServicesFragment::onItemClick:: position =" + clickPosition);
                Log.d("arya", "AirableMusicServicesFragment::onItemClick:: (ClingConfig.getDeviceType() =" + ClingConfig.getDeviceType());

                // The confirmation dialog is shown for media, unknown and cast device types, and
                // while an entrance is pending. Only other device types go on to play or browse.
                if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_MEDIA || ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_UNKNOWN ||
                        ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_CAST || DashboardActivity.airableEntrancePending) {
                    showAirableDialog();
                } else {
                    // Items with streams are opened after their images are replaced by a single
                    // image taken from AirableShowMoreAlbumImage. This changes the item itself.
                    // Items without streams go to presenter.toNextMusicServicePage.
                    if (item.getStreams() != null && item.getStreams().size() > 0) {
                        List<AirableImage> airableImageList = new ArrayList<AirableImage>();
                        AirableImage airableImage = new AirableImage();
                        airableImage.setUrl(AppPrefs.getString("AirableShowMoreAlbumImage"));
                        airableImageList.add(airableImage);
                        item.setImages(airableImageList);
                        presenter.playTrack(getActivity(), item);

                    } else {
                        Log.d("arya", "AirableMusicServicesFragment::initView before toNextMusicServicePage musicService=");
                        presenter.toNextMusicServicePage(item);
                    }
                }
            }

            @Override
            public void onEyeSlashClick(View view, AirableMusicService item, int clickPosition) {
                Log.d("arya", "AirableMusicServicesFragment::onItemFavoriteClick position= " + clickPosition);
                Log.d("arya", "AirableMusicServicesFragment::onItemFavoriteClick position= " + item.getTitle());

                HashMap<String, String> list = new HashMap<String, String>();
                list = AppUtils.getStreamingServiceProviderMap();

                // Uses the same string-flag toggle as the UPnP eye click, keyed by service title
                // and saved through saveStreamingServiceProvider. onFragmentShown later builds its
                // local provider list from this map's keys.
                if (Boolean.valueOf(Boolean.parseBoolean(list.get(item.getTitle())))) {
                    Log.d("arya", "AirableMusicServicesFragment::it was true chnaged to false");
                    list.put(item.getTitle(), "false");
                } else {
                    Log.d("arya", "AirableMusicServicesFragment::it was true chnaged to true");
                    list.put(item.getTitle(), "true");
                }

                String hashMapString = new Gson().toJson(list);
                AppUtils.saveStreamingServiceProvider(hashMapString);
                musicServicesAdapter.notifyDataSetChanged();
            }

            // Shows a loading toast with the program title and asks the presenter to remove the
            // program.
            @Override
            public void onProgramClick(AirableMusicService program) {
                Log.d("arya", "AirableMusicServicesFragment::onSortingItemClicked" + program.getTitle());
                if (program == null) {
                    return;
                }
                ToastUtils.show(getString(R.string.loading) + " " + program.getTitle());
                presenter.remove(program);
            }

            @Override
            public void onPlayItem(AirableMusicService airableMusicService, List<AirableMusicService> airableMusicServiceList, int position) {
                // Play requests are ignored while the player's progress indicator is up, so a
                // repeated tap does not build a second queue.
                if (MusicLifeApplication.getInstance().getPlayerController().progressShown) {
                    return;
                }
                // Both play paths below start from an empty playlist with the progress indicator
                // shown.
                MusicLifeApplication.getInstance().getPlaylistManager().clearAllLists();
                MusicLifeApplication.getInstance().getPlayerController().showProgress(true);

                // The start index is adjusted for entries that have no streams, which the queue
                // skips. Device type 3 plays through the local player with the full list. Every
                // other device type hands playback to the presenter.
                int count = 0;
                // Example: with items [A (no streams), B, C] and position 2, A has count 1, which
                // is at most 2, so playPosition drops to 1. B and C have streams, so C ends up at
                // index 1 in a queue without A. Streamless items at or after the tapped one have
                // count greater than position and change nothing, and once playPosition reaches 0
                // it is never decremented again.
                int playPosition = position;
                for (AirableMusicService item : airableMusicServiceList) {
                    count++;
                    if (item.getStreams() == null || item.getStreams().size() == 0) {
                        if (playPosition == 0) {
                            continue;
                        }
                        if (count <= position) {
                            playPosition--;
                        }
                    }
                }
                if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
                    MusicLifeApplication.getInstance().getPlaylistManager().addAirableServiceList(airableMusicServiceList, null);
                    MusicLifeApplication.getInstance().getPlayerController().setCurrentConItemAt(playPosition, false);
                    // pendingPlaylistMode is 0 when playback starts at the first queue entry and 3
                    // otherwise.
                    MusicLifeApplication.getInstance().getPlayerController().pendingPlaylistMode = (playPosition == 0) ? 0 : 3;
                    MusicLifeApplication.getInstance().getPlayerController().playListOnAvatar(MusicLifeApplication.getInstance().getPlaylistManager().getItems(), true);
                } else {
                    presenter.playAll(getActivity(), airableMusicService, airableMusicServiceList, playPosition);
                }

            }

            // Any sorting status forces a single column and rebinds the list; the status value is
            // never read.
            @Override
            public void onSortingShown(int status) {
                musicServicesLayoutManager.setSpanCount(1);
                musicServicesRecycler.setAdapter(musicServicesAdapter);
            }

            @Override
            public void onSortingItemClick(View view, AirableMusicService item) {
                Log.d("arya", "AirableMusicServicesFragment::onSortingItemClicked" + item.getTitle());
                if (item.getUrl() == null || TextUtils.isEmpty(item.getUrl())) {
                    LogUtils.error(TAG, "selected sorting item has no url!");
                    return;
                }

                // This puts the loading stub up while the sorted list is requested. Both callbacks
                // call dismissProgress, so the stub comes down on success and on error.
                showProgress();

                // The paging listener is reset before the sorted list replaces the current one.
                if (nextPageListener != null) {
                    nextPageListener.reset();
                }

                AirableServiceManager.getInstance().callDynamicService(item.getUrl(), new ResponseListener<AirableMusicService>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType type, AirableMusicService airableMusicService) {
                        dismissProgress();
                        // A response missing its content or service list leaves the adapter
                        // showing the previous data.
                        if (airableMusicService == null || airableMusicService.getContent() == null || airableMusicService.getContent().getMusicServices() == null) {
                            LogUtils.error(TAG, "data error after sending sorting command");
                            return;
                        }
                        // The presenter receives the sorted list's pagination before the adapter
                        // receives its items.
                        presenter.setPagination(airableMusicService.getContent().getPagination());

                        Log.d("arya", "AirableMusicServicesFragment::onSortingItemClicked::before updateData showType =");
                        musicServicesAdapter.updateData(airableMusicService.getContent().getMusicServices(), presenter.getShowType(airableMusicService),
                                airableMusicService);
                    }

                    @Override
                    public void onError(AirableServiceManager.RequestType type, int code, String errorMsg) {
                        dismissProgress();
                    }
                });
            }

            // Passes the completed action's item to presenter.select.
            @Override
            public void onActionDone(AirableMusicService item) {
                presenter.select(item);
            }
        });

        // The divider is created here, but it is added only when onMessageEvent switches an album
        // list to single-column view.
        itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        musicServicesRecycler.setAdapter(musicServicesAdapter);
        initNextPageFeature();

        // The check repeats six times. While neither a selected render device nor a selected cast
        // device exists, each pass queues another long toast naming the saved device.
        for (int i = 0; i < 6; i++) {
            if (AppUtils.getSelectedRenderDevice() == null && AppUtils.getSelectedCastDevice() == null) {
                showSearchingToast();
            }
        }
    }

    /**
     * Shows nothing when no device name is saved under "SelectedDeviceName".
     */
    private void showSearchingToast() {
        if (AppPrefs.getString("SelectedDeviceName") != null)
            Toast.makeText(getActivity(), "Searching for " + AppPrefs.getString("SelectedDeviceName"), Toast.LENGTH_LONG).show();
    }

    /**
     * Clears the hidden flag on both source adapters and redraws them, while showFavoritesOnly
     * sets the flag. Both methods need musicServicesAdapter and upnpAdapter to exist already.
     */
    private void showAllSources() {
        Boolean hidden = false;
        musicServicesAdapter.setHidden(hidden);
        upnpAdapter.setHidden(hidden);

        musicServicesAdapter.notifyDataSetChanged();
        upnpAdapter.notifyDataSetChanged();
    }

    private void showFavoritesOnly() {
        Boolean hidden = true;
        musicServicesAdapter.setHidden(hidden);
        upnpAdapter.setHidden(hidden);

        musicServicesAdapter.notifyDataSetChanged();
        upnpAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the mode saved by the show-hidden button. With no saved value, everything is shown
     * under a "Show All" label. A saved "Show All", in any letter case, shows everything. Any
     * other saved text hides non-favourites and becomes the label exactly as stored.
     */
    private void restoreSourceVisibility() {
        String showSourceVisibilityMode = AppPrefs.getString("ShowSourceVisiblity");

        if (showSourceVisibilityMode == null) {
            showHiddenText.setText("Show All");
            showAllSources();
        } else {
            if (showSourceVisibilityMode.equalsIgnoreCase("Show All")) {
                showAllSources();
            } else {
                showFavoritesOnly();
            }
            showHiddenText.setText(showSourceVisibilityMode);
        }
    }

    /**
     * This shows the loading stub and hides the service list. dismissProgress does
     * the reverse. The sorting callback and onGetServiceFailed rely on these exact effects.
     */
    @Override
    public void showProgress() {
        loadingStub.setVisibility(View.VISIBLE);
        musicServicesRecycler.setVisibility(View.GONE);
        Log.d("arya", "mUpnpRecyclerView::showProgress is GONE");

    }

    /**
     * Runs before onCreateView, so the view model and the default title state (audio-output and
     * settings buttons, empty title) exist before initView and any title update. LoggingUtil's
     * root handler is replaced with a DefaultLogHandler here too.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("arya", "title::AirableMusicServicesFragment::onCreate");
        Log.d("cycle", "title::AirableMusicServicesFragment::onCreate");

        titleViewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
        titleState = new TitleInfo();
        titleState.setLeftImgStatus(AudioOutput);
        titleState.setRightImgStatus(ShowSetting);
        titleState.setTitle("");
        LoggingUtil.resetRootHandler(new DefaultLogHandler());

        // Base_URL is optional; without it, baseUrl stays the empty string.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("Base_URL"))
                baseUrl = args.getString("Base_URL");
        }

        LogUtils.debug(TAG, "test id:" + hashCode());
    }

    /**
     * Reports this view as never empty, whatever the adapters hold.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * The first call creates loginFragment with the URL and a success listener; that listener asks
     * the presenter to load baseUrl and then removes the login fragment. Later calls skip
     * creation, so their new URL is dropped and the existing instance is added again.
     * showLoginView shares the same field, so whichever runs first decides the fragment's
     * arguments and listener.
     */
    @Override
    public void showLoginWebView(String oAuthUrl) {
        Log.d("arya", "login::AirableMusicServicesFragment::showLoginWebView");
        if (!isAdded()) return;

        LogUtils.debug(TAG, "begin to showLoginUrl...");
        Bundle args = new Bundle();
        args.putBoolean("webview", true);
        args.putString("url", oAuthUrl);
        // Setting VISIBLE inflates the login stub on first use, before the fragment is added to
        // R.id.login_view_container.
        loginStub.setVisibility(View.VISIBLE);
        // The transaction runs on the navigator's fragment manager, not on this fragment's own.
        FragmentTransaction transaction = FragmentNavigator.getInstance().getFragmentManager().beginTransaction();
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
            loginFragment.setArguments(args);
            loginFragment.setTitleListener(new LoginFragment.BottomDialogSuccessListener() {
                @Override
                public void onSuccess(final String url) {
                    AirableMusicService airableMusicService = new AirableMusicService();
                    airableMusicService.setUrl(baseUrl);
                    presenter.callDynamicService(airableMusicService);

                    removeLoginFragment();
                }
            });
        }
        transaction.add(R.id.login_view_container, loginFragment);
        transaction.commit();
    }

    /**
     * On confirmation from the dialog, opens ServiceListFragment in the library container.
     */
    @Override
    public void onConfirm() {
        FragmentNavigator.getInstance().openFragment(ServiceListFragment.class, null, R.id.library, ServiceListFragment.Companion.getTAG(), true);
    }

    /**
     * Replaces the main layout with an error message and resets the title bar to a plain, disabled
     * state.
     */
    public void showErrorMessage(String errstr) {
        Log.d("arya", "login::AirableMusicServicesFragment::showErrorMsg errorStr =" + errstr);
        // A stub still attached to a parent has not been inflated yet, and only then is the
        // message text written. Later calls make the already inflated layout visible again, still
        // showing the text from the first call.
        if (errorMsgStub.getParent() != null) {
            Log.d("arya", "login::title::AirableMusicServicesFragment::showErrorMsg");
            titleState.setTitle("");
            titleState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.Disable);
            titleState.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
            titleViewModel.setTitleInfo(titleState);

            errorLayout = (RelativeLayout) errorMsgStub.inflate();
            TextView errorMsgText = (TextView) errorLayout.findViewById(R.id.error_msg_text);
            errorMsgText.setText(errstr);
            errorMsgStub.setVisibility(View.VISIBLE);
            outerLayout.setVisibility(View.GONE);
            Log.d("arya", "login::mErrorStub visibility =" + errorMsgStub.getVisibility());
        } else {
            errorMsgStub.setVisibility(View.VISIBLE);
            outerLayout.setVisibility(View.GONE);
            titleState.setTitle("");
            titleState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.Disable);
            titleState.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
            titleViewModel.setTitleInfo(titleState);
            Log.d("arya", "login::AirableMusicServicesFragment::mErrorStub is null");
            Log.d("arya", "login::mErrorStub visibility =" + errorMsgStub.getVisibility());
        }
    }

    /**
     * Dialog callback that opens LibraryFragment in the library container.
     */
    @Override
    public void onAudioOutputClick() {
        FragmentNavigator.getInstance().openFragment(LibraryFragment.class, null, R.id.library, "LibraryFragment", true);
    }

    /**
     * Removes loginFragment and toggles the soft keyboard, or does nothing when the navigator has
     * no fragment manager. The field keeps the removed instance, so the next showLoginView or
     * showLoginWebView adds that instance again instead of creating a new one.
     */
    private void removeLoginFragment() {
        Log.d("arya", "login::AirableMusicServicesFragment::removeLoginFragment");
        FragmentNavigator navigator = FragmentNavigator.getInstance();
        FragmentManager fragmentManager = navigator.getFragmentManager();
        if (fragmentManager == null) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(loginFragment);
        transaction.commit();
        // toggleSoftInput hides the keyboard if it is shown, and shows it otherwise.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Log.d("arya", "AirableMusicServicesFragment::onCreateView");
        // Inflating with a null root drops the layout root's layout_ attributes, so the container
        // decides its size.
        View view = inflater.inflate(R.layout.fragment_airable_music_services, null);
        initView(view);
        return view;
    }

    /**
     * This follows the same rule as showLoginWebView: only the first call creates the fragment and sets
     * its URL and listener. Here onLoginError does nothing, and only
     * onServiceSelected is acted on.
     */
    @Override
    public void showLoginView(String loginUrl) {
        Log.d("arya", "login::AirableMusicServicesFragment::showLoginView loginUrl =" + loginUrl);
        if (!isAdded()) return;
        Log.d("arya", "login::AirableMusicServicesFragment::showLoginView loginUrl after condition =" + loginUrl);
        LogUtils.debug(TAG, "begin to showLoginUrl...");
        Bundle args = new Bundle();
        args.putString("url", loginUrl);
        loginStub.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = FragmentNavigator.getInstance().getFragmentManager().beginTransaction();
        if (loginFragment == null) {
            Log.d("arya", "showLoginView::AirableMusicServicesFragment before staring AirableLoginFragment");
            loginFragment = new LoginFragment();
            loginFragment.setArguments(args);
            Log.d("arya", "showLoginView::AirableMusicServicesFragment before staring AirableLoginFragment one");
            loginFragment.setLoginResultListener(new LoginFragment.LoginSuccessListener() {
                @Override
                public void onServiceSelected(AirableMusicService airableMusicService) {
                    Log.d("arya", "login::title::AirableMusicServicesFragment::showLoginView OnLoginSuccess");
                    removeLoginFragment();

                    Log.d("arya", "login::title::AirableMusicServicesFragment::showLoginView title");
                    // The selected service's title goes on the bar before showItemAs displays the
                    // service as a MusicServiceList.
                    titleState.setTitle(airableMusicService.getTitle());
                    titleViewModel.setTitleInfo(titleState);
                    Log.d("arya", "datapath::AirableMusicServiceFragment::OnLoginSuccess:: before onGetServicesSuccess");

                    getFragmentManager();
                    showItemAs(AirableServiceManager.RequestType.MusicServices,
                            airableMusicService, AirableConstant.MusicServiceShowType.MusicServiceList);
                }

                @Override
                public void onLoginError(String url) {

                }
            });
        }

        Log.d("arya", "showLoginView::AirableMusicServicesFragment before staring AirableLoginFragment two");
        transaction.add(R.id.login_view_container, loginFragment);
        transaction.commit();
    }

    /**
     * This applies a title. The field is overwritten only by a non-empty value,
     * but the branches below test the parameter. A null or empty title therefore falls into the
     * last branch and is put on the title bar as is.
     */
    @Override
    public void setTitle(String title) {
        Log.d("arya", "title::AirableMusicServicesFragment::fun::setTitle =" + title);
        Log.d("arya", "title::AirableMusicServicesFragment::mCurenttype =" + currentShowType);
        if (!isAdded()) return;

        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }

        if (title != null && title.equalsIgnoreCase("Welcome")) {
            // getActivity() must be a DashboardActivity here, or the cast throws ClassCastException. The
            // Welcome title state is skipped while the library fragment is visible.
            if (!((DashboardActivity) getActivity()).isLibraryFragmentVisible())
            {
                titleState.setLeftImgStatus(AudioOutput);
                titleState.setRightImgStatus(ShowSetting);
                titleState.setTitle("");
                titleViewModel.setTitleInfo(titleState);
            }
        } else if (title != null && title.equalsIgnoreCase("Albums")) {
            if (musicServicesAdapter != null && musicServicesAdapter.isSortingShown()) {
                Log.d("arya",
                        "title::AirableMusicServicesFragment::changeTitleButtons AlbumList case before onTitileButtonsDefaultType");
                showDisabledTitleButtons();
            } else {
                showSwitchTitleButtons();
            }

        } else {
            titleState.setLeftImgStatus(ShowNormal);
            titleState.setRightImgStatus(Disable);
            titleState.setTitle(title);
            titleViewModel.setTitleInfo(titleState);
        }
        // Section visibility is refreshed with the current show type after every title change that
        // passes the isAdded check.
        updateAdapterVisibility();
    }

    /**
     * Hides the loading stub and shows the service list again, whatever the list's visibility was
     * before showProgress.
     */
    @Override
    public void dismissProgress() {
        loadingStub.setVisibility(View.GONE);
        musicServicesRecycler.setVisibility(View.VISIBLE);
        Log.d("arya", "mUpnpRecyclerView::dismissProgress is VISIBLE");
    }


    /**
     * The callbacks wired in initView and the paging listener read this field each time they fire,
     * so a later presenter replaces the earlier one for all of them.
     */
    @Override
    public void setPresenter(AirableListContract.AirableListPresenter presenter) {
        Log.d("arya", "Presenter::AirableMusicServicesFragment::setPresenter");
        this.presenter = presenter;
    }

    /**
     * needsRetry is cleared and the empty-directory stub is hidden before the isAdded() check, so both
     * happen even when the update is dropped. currentShowType is assigned before the payload is
     * checked, so a response with no content or no service list still changes the show type used
     * by updateAdapterVisibility and onMessageEvent.
     */
    @Override
    public void showItemAs(AirableServiceManager.RequestType type,
                           AirableMusicService data,
                           AirableConstant.MusicServiceShowType showType) {
        this.needsRetry = false;
        if (emptyDirectoryStub.getVisibility() == View.VISIBLE) {
            emptyDirectoryStub.setVisibility(View.GONE);
        }

        Log.d("arya", "AirableMusicServicesFragment::onGetServicesSuccess ");
        if (!isAdded()) return;
        currentShowType = showType;
        if (data == null || data.getContent() == null || data.getContent().getMusicServices() == null) {
            LogUtils.error(TAG, "onGetServicesSuccess but data is null! ");
            return;
        }

        if (isAdded()) {
            // The list switches to a grid only for the album show types, only when the stored
            // ListDataShowedType is true, and only while getSpanCount() returns 1. The grid has 3 columns
            // when UseSmallGridStatus is set and 2 otherwise.
            if ((currentShowType == AirableConstant.MusicServiceShowType.AlbumListLoadMore || currentShowType == AirableConstant.MusicServiceShowType.AlbumList)
                    && AppPrefs.getBooleanFromContext(getActivity(), "ListDataShowedType")
                    && musicServicesLayoutManager.getSpanCount() == 1) {
                boolean useSmallLayout = AppPrefs.getBooleanFromContext(getActivity(), "UseSmallGridStatus");
                musicServicesLayoutManager.setSpanCount(useSmallLayout ? 3 : 2);
                // Setting the same adapter again makes RecyclerView discard and rebind its item
                // views, so they are laid out again for the new span count. The same pattern is
                // used in onMessageEvent and onSortingShown.
                musicServicesRecycler.setAdapter(musicServicesAdapter);
            }
        }
        Log.d("arya", "datapath::AirableMusicServicesFragment::onGetServicesSuccess::beforeupdate showType =" + currentShowType);
        // The adapter receives the show type and the whole response along with the service list.
        musicServicesAdapter.updateData(data.getContent().getMusicServices(), showType,
                data);
    }

    /**
     * Marks the fragment for a title reset the next time it is shown, takes down the loading stub
     * and shows the empty-directory stub. The request type and the error code are not read.
     */
    @Override
    public void onGetServiceFailed(AirableServiceManager.RequestType type, int code, String errorMsg) {
        LogUtils.error(TAG, "getMusicServices errorMsg: " + errorMsg);
        this.needsRetry = true;
        Log.d("arya", "AirableMusicServicesFragment::onGetServiceFailed errorMsg: " + errorMsg);
        dismissProgress();
        showEmptyView();
    }

    /**
     * Opens a search form in a new SearchFragment. The first field supplies the title, the hint
     * and the third entry of its id list as the question, and the first button's URL is the search
     * base. The form therefore needs at least one field with three id entries and one button.
     */
    @Override
    public void showSearchView(AirableMusicService field) {
        if (!isAdded()) return;
        LogUtils.debug(TAG, "begin to showSearchView...");
        String title1 = field.getFields().get(0).getTitle();
        String hint1 = field.getFields().get(0).getDescription();
        String question = field.getFields().get(0).getId().get(2);
        Bundle args = new Bundle();
        String url = field.getButtons().get(0).getUrl();
        args.putString("title_1", title1);
        args.putString("hint_1", hint1);
        args.putString("search_base_url", url);
        args.putString("question", question);
        // A second field, when present, adds its title, its hint, the third entry of its id list
        // as terms, and its options.
        if (field.getFields().size() > 1) {
            String title2 = field.getFields().get(1).getTitle();
            String hint2 = field.getFields().get(1).getDescription();
            String terms = field.getFields().get(1).getId().get(2);
            List<AirableFieldOption> options = field.getFields().get(1).getOptions();
            args.putString("title_2", title2);
            args.putString("hint_2", hint2);
            // The options list must be Serializable, or this cast fails at runtime.
            args.putSerializable("options", (Serializable) options);
            args.putString("terms", terms);
        }
        searchStub.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = FragmentNavigator.getInstance().getFragmentManager().beginTransaction();
        // Each call creates and adds a fresh SearchFragment.
        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setArguments(args);
        transaction.add(R.id.search_view_container, searchFragment);
        transaction.commit();
    }

    /**
     * Shows the empty-directory stub, and resets the title bar to its defaults only when loaded is
     * true. The services adapter's onEmptyData callback and onGetServiceFailed both end here.
     */
    @Override
    public void showEmptyView() {
        emptyDirectoryStub.setVisibility(View.VISIBLE);
        Log.d("arya", "showEmptyView ::this.isVisible =" + loaded);
        if (loaded) {
            titleState.setLeftImgStatus(AudioOutput);
            titleState.setRightImgStatus(ShowSetting);
            titleState.setTitle("");
            titleViewModel.setTitleInfo(titleState);
        }
    }

    /**
     * Shows a new confirmation dialog on each call, with this fragment as its listener, so the
     * answer comes back through this fragment's AirableDialogListener methods.
     */
    private void showAirableDialog() {
        AirableDialogFragment airableDialogFragment = new AirableDialogFragment();
        airableDialogFragment.setListener(this);
        airableDialogFragment.show(getFragmentManager(), "airable dialog");
    }
}
