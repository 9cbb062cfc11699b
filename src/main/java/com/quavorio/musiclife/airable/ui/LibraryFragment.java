/*
 * Runs the page that lists output devices. It shows a RecyclerView of phone, UPnP and cast
 * categories built from ClingConfig's shared render and route lists, plus a folder list of UPnP
 * media servers. onCreate registers a network receiver on the application context, and
 * onCreateView binds WireUpnpService. onServiceConnected then sets up the shared player
 * controller, reloads the stored playlist, puts the local renderer at the head of ClingConfig's
 * renders, replays and listens to the Cling registry, and repeats a search every 5 s until
 * onDestroyView cancels it and unbinds. Media servers join the folder list straight from registry
 * events; renderers are added only after ProtocolInfoCallback and TransportInfoCallback both
 * succeed. Picking a device or cast route updates ClingConfig, tells the host activity, and may
 * open AirableMusicServicesFragment and start a presenter with the chosen device's address, model
 * and locale.
 */
package com.quavorio.musiclife.airable.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.airable.api.AirableApiClient;
import com.quavorio.musiclife.airable.bean.AirableDevice;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.mediaplayer.LocalRenderer;
import com.quavorio.musiclife.mediaplayer.MediaPlayerController;
import com.quavorio.musiclife.mediaplayer.MediaPlayerService;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.storage.PlaylistStore;
import com.quavorio.musiclife.presenter.AirableListContract;
import com.quavorio.musiclife.presenter.AirableMusicServicesPresenter;
import com.quavorio.musiclife.ui.activity.DashboardActivity;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.adapter.CastRenderListAdapter;
import com.quavorio.musiclife.adapter.FolderAdapter;
import com.quavorio.musiclife.adapter.RenderDeviceAdapter;
import com.quavorio.musiclife.adapter.RenderListAdapter;
import com.quavorio.musiclife.adapter.RenderTextListAdapter;
import com.wireme.activity.BrowseEntry;
import com.wireme.activity.RenderDevice;
import com.wireme.activity.WireUpnpService;

import app.cast.api.CastStateObserver;
import app.cast.impl.CastControllerImpl;
import app.cast.impl.CastPlayerImpl;
import app.upnp.callback.MediaInfoCallback;
import app.mediaserver.MediaServer;

import androidx.mediarouter.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.meta.RemoteDeviceIdentity;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.support.avtransport.callback.GetCurrentTransportActions;
import org.fourthline.cling.support.model.TransportAction;
import org.fourthline.cling.support.model.container.Container;
import org.fourthline.cling.support.model.item.Item;

/**
 * Also acts as the confirm listener of AirableDialogFragment: onConfirm opens ServiceListFragment,
 * and onAudioOutputClick repeats the network search. Much of the state it reads and changes lives
 * in ClingConfig statics and in MusicLifeApplication, so several fields here only cache those
 * shared objects.
 */
public class LibraryFragment extends LazyFragment implements View.OnClickListener, AirableDialogFragment.AirableDialogListener {

    public static final String FRAGMENT_TAG = "LibraryFragment";
    private static final String LOG_TAG = "GNaP";
    private static final Logger LOGGER = Logger.getLogger(LibraryFragment.class.getName());
    /**
     * Request code for the three-permission request in checkPermissionsAndOpenContent.
     * onRequestPermissionsResult acts on this code; for code 1 it only logs a denial.
     */
    private static final int PERMISSION_REQUEST_CODE = 102;
    /** Reading the device's music: from Android 13 on, its own permission replaces the storage one. */
    private static final String READ_AUDIO_PERMISSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE;
    private static boolean sFlag = false;
    /**
     * Title bar state that initPageTitle, onFragmentShown and doAirableEntrance change and push
     * through mPageTitleViewModel. It stays null until initPageTitle runs at the end of
     * onCreateView, so those other methods depend on the view having been created.
     */
    private TitleInfo mTitleState;
    private TitleInfoViewModel mPageTitleViewModel;
    Context mAppContext;
    private boolean mIsServiceBound = false;
    /**
     * The application's playlist manager, set in onServiceConnected. loadPlaylistAndRender clears
     * and refills it on a worker thread, so it has to be set before that method runs.
     */
    private PlaylistManager mPlayQueue;
    /**
     * The application's media server, fetched on a worker thread by onServiceConnected or by
     * addDevice. While it is still null, each of those places starts another fetch.
     */
    private MediaServer mMediaServer;
    /**
     * Gates one extra opening of AirableMusicServicesFragment in doAirableEntrance for the media
     * device type. startAirableEntrance and doAirableEntrance clear it the first time they handle
     * that case, so later calls rely only on the stored "isfirstimecalled" flag.
     */
    private boolean mFirstAirableVisit = true;
    private RenderListAdapter mRenameItem, mSecondRenameItem;
    private ImageView mActiveOutputImage;
    private CastRenderListAdapter mAudioOutputItem;
    /**
     * Counts onAudioOutputClick calls. Each delayed run increments it before comparing, so runs 1
     * to 9 search and the tenth and later do not: 9 becomes 10, and 10 < 10 fails. Nothing in this
     * class resets it.
     */
    int mAudioOutputClickCount = 0;
    private FolderAdapter mDeviceListAdapter;
    /**
     * Both cast objects come from setCastManager. They are passed to a MediaPlayerController
     * created in onServiceConnected, and updateCastDevices does nothing while the route manager is
     * null.
     */
    private CastControllerImpl mCastRouteManager;
    private CastPlayerImpl mCastSessionListener;
    /**
     * Created once on first need and then reused. Creation can happen in onServiceConnected, in
     * the 5 s check of loadPlaylistAndRender, in addDevice or in TransportInfoCallback. Its device
     * is what addRenderAtStart puts at the head of ClingConfig's renders.
     */
    LocalRenderer mLocalRenderer;
    AirableMusicServicesPresenter mMusicServicesPresenter;
    /**
     * Cleared by TransportInfoCallback after its first initRender for the selected device, so that
     * path calls initRender at most once per fragment instance.
     */
    boolean mRenderInitPending = true;
    private RenderListHost mHost;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected and onDestroyView.
     * ProtocolInfoCallback reads it directly to run the follow-up action.
     */
    AndroidUpnpService mUpnpService;
    /**
     * Set only when this class opens AirableMusicServicesFragment itself. When it is null,
     * doAirableEntrance reuses the presenter or searches the fragment manager for such a fragment.
     */
    AirableMusicServicesFragment mAirableFragment;
    private DeviceRegistryListener mRegistryListener;
    private MusicLifeApplication mApplication;
    private RenderListFragment mCallback;
    private RenderTextListAdapter mRenderCategoryAdapter;
    /**
     * The host's handler, given through setUiHandler. updateDeviceUI sends it message 33 and skips
     * the send while it is null.
     */
    private Handler mUiHandler;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private boolean mAllowRefresh = true;
    /**
     * Runs the 5 s search loop started in onServiceConnected. Every reconnect clears its pending
     * callbacks before replacing it, and onDestroyView clears them again so the loop stops with
     * the view.
     */
    private Handler mRefreshHandler;
    private MediaPlayerService mMediaPlayerService;
    private MediaPlayerController mPlaybackController;

    public RenderListFragment getCallback() {
        return mCallback;
    }

    /**
     * Told by the dashboard's output picker after it changed the output; rebuilds this page's list.
     */
    public RenderDeviceAdapter.RenderListener getRenderListener() {
        return new RenderDeviceAdapter.RenderListener() {
            @Override
            public void onRenderSelected() {
                updateDeviceUI();
            }
        };
    }


    /**
     * Snapshot of ClingConfig.getDeviceType() taken at the start of a device click, before the
     * click sets the new type. doAirableEntrance therefore compares the previous type with
     * DEVICE_TYPE_MEDIA. Example: switching from the phone (MEDIA) to a UPnP renderer leaves this
     * at MEDIA while ClingConfig reports LOCAL.
     */
    private int mDeviceType;

    /**
     * Chooses how to enter the music services after a selection. With cast active, both first
     * branches call doAirableEntrance(false), the cast path. Otherwise, local volume or a
     * supported device type takes the UPnP path. With neither, a media-type device opens
     * AirableMusicServicesFragment unless the dashboard already shows it. An unknown third-party
     * render opens it only while the stored flag is unset. A known render of another type does
     * nothing.
     */
    private void startAirableEntrance() {
        Log.d("devtrace","Localdevice::LibraryFragment::callMusicFragmentServices onclick airable_entrance");
        if (ClingConfig.getCastActive() && ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
            Log.d("devtrace", "LibraryFragment:: onclick 2");
            doAirableEntrance(false);
        } else if (ClingConfig.getCastActive()) {
            Log.d("devtrace", "LibraryFragment:: onclick 3");
            doAirableEntrance(false);
        } else if (ClingConfig.getUseLocalVolume() || ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
            Log.d("devtrace", "LibraryFragment:: onclick 4");
            doAirableEntrance(true);
        } else {
            if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_MEDIA) {
                Log.d("devtrace", "Localdevice::LibraryFragment:: before starting AirableMusicServicesFragment =" + ((DashboardActivity)getActivity()).isAirableShown());
                // Cleared even when the dashboard already shows the page, so doAirableEntrance
                // will not reopen it later on the media-type condition alone.
                mFirstAirableVisit = false;
                if(!((DashboardActivity)getActivity()).isAirableShown()) {
                    // before opening the fragment
                    AppPrefs.putBoolean("isfirstimecalled",true);
                    mAirableFragment = (AirableMusicServicesFragment) FragmentNavigator.getInstance().openFragment(AirableMusicServicesFragment.class, null, R.id.library,
                            AirableMusicServicesFragment.MUSIC_SERVICES_TAG, false);
                }
            } else if(!ClingConfig.isKnownRender(ClingConfig.getCurrentDevice())) {
                Log.d("devtrace", "LibraryFragment:: 3rd party device");
                // The AppPrefs flag is set by every path in this class that opens
                // AirableMusicServicesFragment. Once it is set, this branch opens nothing.
                if(!AppPrefs.getBoolean("isfirstimecalled")) {
                    AppPrefs.putBoolean("isfirstimecalled",true);
                    mAirableFragment = (AirableMusicServicesFragment) FragmentNavigator.getInstance().openFragment(AirableMusicServicesFragment.class, null, R.id.library,
                            AirableMusicServicesFragment.MUSIC_SERVICES_TAG, false);
                }
            }

        }
    }
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * creates the fragment. TransportInfoCallback sends it message 23 after each successful
     * transport query, which re-checks whether the device list needs a rebuild. getMessageHandler
     * exposes it so other code can send the same message.
     */
    Handler mMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 23) {
                Log.d("devtrace", "LibraryFragment::handleMessage AIRABLE_ENABLE_OR_DISABLE");
                updateAirableStatus();
            }
        }
    };
    /**
     * The read permission counts only from API 23 up. WRITE_EXTERNAL_STORAGE counts below API 33,
     * where the system still grants it, and WAKE_LOCK on every version; all must be granted.
     */
    private boolean hasStoragePermissions() {
        // Example: on API 30 all three checks run (READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE,
        // WAKE_LOCK). On API 33 only READ_MEDIA_AUDIO and WAKE_LOCK are checked.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(getActivity(), READ_AUDIO_PERMISSION) == PackageManager.PERMISSION_GRANTED)
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(MusicLifeApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                && ContextCompat.checkSelfPermission(MusicLifeApplication.getAppContext(), Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Derives the visible categories from ClingConfig's shared lists. Phone appears once
     * renderItems has any entry, UPNP only when it has more than one, and Cast when any route is
     * listed. Example: 1 render and 2 routes give [Phone, Cast]; 3 renders and no routes give
     * [Phone, UPNP]. Null or empty lists give an empty result.
     */
    private List<RenderTextListAdapter.ContentType> buildDataTypeList() {
        Log.d("devtrace", "LibraryFragment::getDataType getDataType");
        List<RenderTextListAdapter.ContentType> dataList = new ArrayList<>();
        List<RenderDevice> currentDeviceList =ClingConfig.renderItems;
        if (currentDeviceList != null && currentDeviceList.size() > 0) {
            Log.d("devtrace", "LibraryFragment:: getDataType  set phone type ");
            dataList.add(RenderTextListAdapter.ContentType.Phone);

            if (currentDeviceList.size() > 1) {
                Log.d("devtrace", "LibraryFragment:: getDataType  set UPNP type ");
                dataList.add(RenderTextListAdapter.ContentType.UPNP);
            }
        }
        List<MediaRouter.RouteInfo> castDeviceList = ClingConfig.routeInfoDisplays;
        if(castDeviceList != null && castDeviceList.size() > 0) {
            Log.d("devtrace", "LibraryFragment:: getDataType  set Cast type ");
            dataList.add(RenderTextListAdapter.ContentType.Cast);
        }
        Log.d("devtrace", "LibraryFragment:: getDataType dataList size " + dataList.size());
        return dataList;
    }

    /**
     * Two independent jobs with no ordering between them. A worker thread rebuilds the play queue
     * from the "playlist-audio" store and sets the default current item. A handler on the calling
     * thread runs 5 s later and, if no device type, current device or route is known, falls back
     * to the phone renderer and calls initRender. Both callers run on the main thread after
     * mPlayQueue and mPlaybackController are set.
     */
    private void loadPlaylistAndRender() {

        LogUtils.debug("Get play list enter.");
        Log.d("devtrace", "LibraryFragment::Get play list enter.");
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug("Get play list run.");
                Log.d("devtrace", "LibraryFragment::Get play list run.");
                PlaylistStore store = new PlaylistStore(mAppContext, "playlist-audio");
                List<Item> playlists = new ArrayList<>();
                playlists = store.loadPlayList();
                // The queue is cleared first so a second call, after connection and again after a
                // permission grant, does not add every stored entry twice.
                if (mPlayQueue.getItemCount() > 0) {
                    mPlayQueue.clearAllLists();
                }
                if (playlists != null && playlists.size() > 0) {
                    for (int i = 0; i < playlists.size(); i++) {
                        // Entries are added only while the application holds its media server,
                        // read here rather than from mMediaServer, which another thread may not
                        // have set yet. Without it, every stored item is skipped, and
                        // setDefaultCurrentItem still runs on the empty queue.
                        if (playlists.get(i) != null && mApplication.getMediaServer() != null) {
                            LogUtils.debug("Acme ", " " + playlists.get(i).url);
                            Log.d("Acme ", "LibraryFragment::playurl = " + playlists.get(i).url);
                            mPlayQueue.addContentItem(new BrowseEntry(playlists.get(i), mApplication.getMediaServer().getService()), false);
                        }
                    }
                    // Listeners are notified once after the whole batch, not once per added entry.
                    mPlayQueue.notifyPlaylistChanged();
                    LogUtils.debug("get play list size: " + mPlayQueue.getItems().size());
                    Log.d("devtrace", "LibraryFragment::get play list size: " + mPlayQueue.getItems().size());
                }
                // Runs even when the store returned nothing, so the controller still picks its
                // default item from whatever the queue holds.
                mPlaybackController.setDefaultCurrentItem();
            }
        }).start();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any one of the three conditions triggers the fallback. Example: a UPnP renderer
                // is selected but no cast route exists, so getCurrentRouteInfo() is null and the
                // phone renderer is still re-added and initRender runs.
                if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_UNKNOWN
                        || ClingConfig.getCurrentDevice() == null
                        || ClingConfig.getCurrentRouteInfo() == null) {
                    if (mLocalRenderer == null) {
                        try {
                            mLocalRenderer = new LocalRenderer(mAppContext);
                        } catch (ValidationException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.d("devtrace", "LibraryFragment::getPlayList before calling ClingConfig.addRenderInPosition ");
                    ClingConfig.addRenderAtStart(new RenderDevice(mLocalRenderer.getDevice()));

                    LogUtils.debug("Render ", "init render from playlist");
                    Log.d("devtrace", "LibraryFragment::init render from playlist");
                    ClingConfig.initRender();
                }
            }
        }, 5000);
    }

    /**
     * Looks up the "LibraryFragment" tag via findFragmentByTag and checks the result's type. It is used only
     * in a log line.
     */
    private boolean isCurrentLibraryFragment() {
        if (getParentFragmentManager().findFragmentByTag("LibraryFragment") instanceof LibraryFragment) {
            return true;
        } else {
            Log.d("devtrace","title::LibraryFragment::::fun::setTitle not LibraryFragment");
            return false;
        }
    }
    /**
     * With every permission held, ContentFragment opens at once. Otherwise the three permissions
     * are requested, and ContentFragment opens later in onRequestPermissionsResult, but only if
     * the first result, the read permission, was granted.
     */
    private void checkPermissionsAndOpenContent() {

        Log.d("devtrace", "LibraryFragment::requestPermissions");
        if (!hasStoragePermissions()) {
            requestPermissions(new String[]{
                    READ_AUDIO_PERMISSION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.WAKE_LOCK,
            }, PERMISSION_REQUEST_CODE);
        } else {
            FragmentNavigator.getInstance().openFragment(ContentFragment.class, null, R.id.library, "ContentFragment", true);
        }
    }

    /**
     * Uses the activity-scoped TitleInfoViewModel, so the dashboard's title bar sees the same
     * TitleInfo this fragment changes later. It runs at the end of onCreateView, which makes
     * mTitleState available to onFragmentShown and doAirableEntrance.
     */
    private void initPageTitle() {
        Log.d("devtrace","Localdevice::LibraryFragment:: setPageTitle. ");
        mTitleState = new TitleInfo();
        mTitleState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowSetting);
        mTitleState.setTitle("");
        mPageTitleViewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
        mPageTitleViewModel.setTitleInfo(mTitleState);
    }

    /**
     * Registers this fragment as the listener, so confirming the dialog calls onConfirm here.
     */
    private void showAirableDialog() {
        AirableDialogFragment airableDialogFragment = new AirableDialogFragment();
        airableDialogFragment.setListener(this);
        airableDialogFragment.show(getParentFragmentManager(), "airable dialog");
    }

    /**
     * Pulls the current routes from the cast controller and hands them to
     * ClingConfig.filterRouteInfos. It does nothing until setCastManager has supplied the
     * controller.
     */
    private void updateCastDevices() {
        Log.d("devtrace", "LibraryFragment::cast::updateCastDevices");
        if (mCastRouteManager != null) {
            List<MediaRouter.RouteInfo> routeInfos = mCastRouteManager.getDevices();
            Log.d("devtrace", "LibraryFragment::cast::updateCastDevices::routeInfo's size: " + routeInfos.size());
            ClingConfig.filterRouteInfos(routeInfos);
        }
    }

    /**
     * First sets the welcome title. It opens AirableMusicServicesFragment when the stored flag is
     * unset, or when the previous device type was media and this fragment has not yet handled that
     * case. It then builds an AirableDevice for the presenter. The UPnP path uses the renderer's
     * descriptor host, model name and number; the cast path uses the route's description and name.
     * Both paths set the locale as language-country.
     */
    private void doAirableEntrance(boolean isUpnpRender) {
        Log.d("devtrace", "LibraryFragment::doAirableEntrance isAcmeDevice=" + isUpnpRender);
        mTitleState.setTitle(getString(R.string.airable_title_welcome));
        mPageTitleViewModel.setTitleInfo(mTitleState);
        FragmentNavigator.getInstance().attach(getActivity());
        Log.d("devtrace","Localdevice::LibraryFragment:: doAirableEntrance calling AirableMusicServicesFragment device type ="+mDeviceType);
        Log.d("devtrace","Localdevice::LibraryFragment:: doAirableEntrance calling AirableMusicServicesFragment device type ClingConfig.getDeviceType() ="+ClingConfig.getDeviceType());
        if(!AppPrefs.getBoolean("isfirstimecalled") || (mDeviceType == ClingConfig.DEVICE_TYPE_MEDIA && mFirstAirableVisit == true)) {
            mFirstAirableVisit = false;
            //before opening the fragment
            AppPrefs.putBoolean("isfirstimecalled",true);
            mAirableFragment = (AirableMusicServicesFragment) FragmentNavigator.getInstance().openFragment(AirableMusicServicesFragment.class, null, R.id.library,
                    AirableMusicServicesFragment.MUSIC_SERVICES_TAG, false );
        }
        if (isUpnpRender) {
            Device selectDevice = ClingConfig.getCurrentDevice();
            // Without a selected UPnP device, or with an identity that is not a
            // RemoteDeviceIdentity, the method returns after opening the fragment, and no
            // presenter is started.
            if (selectDevice == null) {
                LogUtils.error(FRAGMENT_TAG, "render is null when doAirableEntrance");
                Log.e("devtrace", "LibraryFragment::render is null when doAirableEntrance");
                return;
            }
            LogUtils.debug(FRAGMENT_TAG, "render device:" + selectDevice.toString());

            if (selectDevice.getIdentity() == null || !(selectDevice.getIdentity() instanceof RemoteDeviceIdentity)) {
                LogUtils.error(FRAGMENT_TAG, "identity null or not instanceOf RemoteDeviceIdentity when doAirableEntrance");
                Log.e("devtrace", "LibraryFragment::identity null or not instanceOf RemoteDeviceIdentity when doAirableEntrance");
                return;
            }

            RemoteDeviceIdentity identity = (RemoteDeviceIdentity)selectDevice.getIdentity();

            if (identity != null && identity.getDescriptorURL() == null || identity.getDescriptorURL().getHost() == null) {
                LogUtils.error(FRAGMENT_TAG, "get descriptor url null or get host null when doAirableEntrance");
                Log.e("devtrace", "LibraryFragment::get descriptor url null or get host null when doAirableEntrance");
            }

            // The host part of the device's description URL serves as the device value of the
            // AirableDevice.
            String deviceIP = identity.getDescriptorURL().getHost();
            AirableDevice device = new AirableDevice();
            device.setDevice(deviceIP);
            Resources resources = getResources();
            Locale defaultLocale;
            // From API 24 the locale is the configured locale that matches the app's asset
            // locales, found with getFirstMatch. Earlier versions read the single configured
            // locale. Example: Locale("de", "DE") gives "de-DE", while a locale without a country
            // gives "de-".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                defaultLocale = resources.getConfiguration().getLocales().getFirstMatch(resources.getAssets().getLocales());
            } else {
                //noinspection deprecation
                defaultLocale = resources.getConfiguration().locale;
            }
            LogUtils.debug(FRAGMENT_TAG, "user locale is :" + defaultLocale.getLanguage() + "-" + defaultLocale.getCountry());
            Log.d("devtrace", "LibraryFragment::user locale is :" + defaultLocale.getLanguage() + "-" + defaultLocale.getCountry());
            device.setLocal(defaultLocale.getLanguage() + "-" + defaultLocale.getCountry());
            device.setName(selectDevice.getDetails().getModelDetails().getModelName());
            device.setVersion(selectDevice.getDetails().getModelDetails().getModelNumber());
            LogUtils.debug(FRAGMENT_TAG, "parameters of retrieving accessToken----->" + device.toString());
            Log.d("devtrace", "LibraryFragment::parameters of retrieving accessToken----->" + device.toString());
            Log.d("devtrace","Localdevice::LibraryFragment:: doAirableEntrance before setting mMusicServicesPresenter");
            // Presenter choice. If this class opened the fragment, a new presenter is bound to it.
            // Otherwise an existing presenter is reused with the new device. Failing both, a new
            // presenter is bound to the first AirableMusicServicesFragment found in the
            // navigator's fragment manager.
            if(mAirableFragment != null) {
                Log.d("devtrace","Localdevice::LibraryFragment:: doAirableEntrance before setting mMusicServicesPresenter one");
                mMusicServicesPresenter = new AirableMusicServicesPresenter(mAirableFragment);
                mMusicServicesPresenter.setAirableDevice(device);
                mMusicServicesPresenter.start();
            } else {
                Log.d("devtrace","Localdevice::LibraryFragment:: doAirableEntrance before setting mMusicServicesPresenter two");
                if(mMusicServicesPresenter == null) {
                    Log.d("devtrace","Localdevice::LibraryFragment:: doAirableEntrance before setting mMusicServicesPresenter four");
                    Fragment fragment = null;
                    // Takes the first AirableMusicServicesFragment in the manager's list. When
                    // none is found, fragment stays null and the presenter is constructed with
                    // null.
                    List<Fragment> fragmentsList = FragmentNavigator.getInstance().getFragmentManager().getFragments();
                    for(int i=0;i<fragmentsList.size();i++) {
                        if(fragmentsList.get(i) instanceof AirableMusicServicesFragment) {
                            fragment = fragmentsList.get(i);
                            Log.d("devtrace","Localdevice::datapath::fragment in the list ="+fragment);
                            break;
                        }
                    }
                    Log.d("devtrace","");
                    mMusicServicesPresenter = new AirableMusicServicesPresenter((AirableListContract.AirableListView) fragment);
                    mMusicServicesPresenter.setAirableDevice(device);
                    mMusicServicesPresenter.start();
                } else {
                    Log.d("devtrace","Localdevice::LibraryFragment:: doAirableEntrance before setting mMusicServicesPresenter three");
                    mMusicServicesPresenter.setAirableDevice(device);
                    mMusicServicesPresenter.start();
                }
            }

        } else {

            // Cast path: the name and version come from the route's getDescription() and getName().
            MediaRouter.RouteInfo selectDevice = ClingConfig.getCurrentRouteInfo();

            if (selectDevice == null) {
                LogUtils.error(FRAGMENT_TAG, "render is null when doAirableEntrance");
                Log.e("devtrace", "Localdevice::LibraryFragment::render is null when doAirableEntrance");
                return;
            }
            LogUtils.debug(FRAGMENT_TAG, "render device:" + selectDevice.toString());
            Log.d("devtrace", "Localdevice::LibraryFragment::render device:" + selectDevice.toString());

            AirableDevice device = new AirableDevice();
            Resources resources = getResources();
            Locale defaultLocale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                defaultLocale = resources.getConfiguration().getLocales().getFirstMatch(resources.getAssets().getLocales());
            } else {
                //noinspection deprecation
                defaultLocale = resources.getConfiguration().locale;
            }
            LogUtils.debug(FRAGMENT_TAG, "user locale is :" + defaultLocale.getLanguage() + "-" + defaultLocale.getCountry());
            Log.d("devtrace", "LibraryFragment::user locale is :" + defaultLocale.getLanguage() + "-" + defaultLocale.getCountry());
            device.setLocal(defaultLocale.getLanguage() + "-" + defaultLocale.getCountry());
            device.setName(selectDevice.getDescription());
            device.setVersion(selectDevice.getName());
            LogUtils.debug(FRAGMENT_TAG, "parameters of retrieving accessToken----->" + device.toString());
            Log.d("devtrace", "Localdevice::LibraryFragment::parameters of retrieving accessToken----->" + device.toString());

            // Same presenter choice as the UPnP path above, with the cast-built AirableDevice.
            if(mAirableFragment != null) {
                mMusicServicesPresenter = new AirableMusicServicesPresenter(mAirableFragment);
                mMusicServicesPresenter.setAirableDevice(device);
                mMusicServicesPresenter.start();
            } else {
                if(mMusicServicesPresenter == null) {
                    Fragment fragment = null;
                    List<Fragment> fragmentsList = FragmentNavigator.getInstance().getFragmentManager().getFragments();
                    for(int i=0;i<fragmentsList.size();i++) {
                        if(fragmentsList.get(i) instanceof AirableMusicServicesFragment) {
                            fragment = fragmentsList.get(i);
                            Log.d("devtrace","Localdevice::datapath::fragment in the list ="+fragment);
                            break;
                        }
                    }
                    Log.d("devtrace","Localdevice::");
                    mMusicServicesPresenter = new AirableMusicServicesPresenter((AirableListContract.AirableListView) fragment);
                    mMusicServicesPresenter.setAirableDevice(device);
                    mMusicServicesPresenter.start();
                } else {
                    mMusicServicesPresenter.setAirableDevice(device);
                    mMusicServicesPresenter.start();
                }
            }
        }
    }

    /**
     * Refreshes the UPnP status first. The title bar changes only when isAdded() holds. The left icon
     * is enabled only while DashboardActivity reports Airable shown.
     */
    @Override
    public void onFragmentShown() {
        super.onFragmentShown();
        Log.d("devtrace","Localdevice::LibraryFragment::onShow:: device type = "+AppUtils.getDeviceType());
        // Runs before the title is touched, so the category list may be rebuilt even when the
        // fragment is not added.
        updateAirableStatus();

        if (isAdded()) {
            if (((DashboardActivity)getActivity()).isAirableShown()) {
                mTitleState.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
            } else {
                mTitleState.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.Disable);
            }

            mTitleState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowSetting);
            mTitleState.setTitle("");
            mPageTitleViewModel.setTitleInfo(mTitleState);

            // Redraws the category rows, so the current selection shows after the page comes back.
            mRenderCategoryAdapter.notifyDataSetChanged();
        }
    }

    public Handler getMessageHandler() {
        return mMessageHandler;
    }

    /**
     * Runs a UPnP search on a new thread. It does nothing while no service is bound.
     */
    protected void searchNetwork()
    {
        Log.d("devtrace", "LibraryFragment::searchNetwork");
        if (mUpnpService == null)
            return;

        // Runs the search on a worker thread, keeping it off the caller's thread. For the 5 s
        // refresh loop and the network receiver, that caller is the main thread.
        new Thread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mUpnpService.getControlPoint().search();
                    }
                }
        ).start();
    }


    /**
     * Implemented by whatever getActivity() returns. The click listeners cast getActivity() to it, so that object must
     * implement both methods.
     */
    public interface RenderListHost {
        public void onRenderSelected();
        public void updateRenderName(String title);
    }

    /**
     * Rebuilds the device list only when local volume is off, no cast is active and the device
     * type is not SUPPORTED. The display name passed on is not used by onDeviceListChanged.
     */
    public void updateAirableStatus() {


        if (!ClingConfig.getUseLocalVolume() && !ClingConfig.getCastActive() && ClingConfig.getDeviceType() != ClingConfig.DEVICE_TYPE_SUPPORTED) {
            onDeviceListChanged(AppUtils.getDeviceDisplayName(ClingConfig.getCurrentDevice()));
        }
    }

    public void updateCastRenderList() {
        Log.d(FRAGMENT_TAG, " RenderListFragment updateCastRenderList. ");
        Log.d("devtrace", "LibraryFragment::updateCastRenderList. ");

    }
    /**
     * Sends 33 to the handler given through setUiHandler, skipped when none is set. The category
     * list is replaced on the calling thread, which may be a Cling callback thread. The adapter
     * refresh is posted through runOnUiThread and skipped when getActivity() is null.
     */
    public void updateDeviceUI() {

        Log.d("devtrace", "LibraryFragment::updateDeviceUI");
        Log.d("devtrace", "LibraryFragment::updateDeviceUI send the message to DashboardActivity to update render list.");
        if (mUiHandler != null) {
            Log.d("devtrace", "LibraryFragent::updateDeviceUI::send " + "UPDATE_UI_RENDER_LIST" + " msg");
            Message message =  new Message();
            message.what = 33;
            mUiHandler.sendMessage(message);
        }

        // Rebuilt from ClingConfig on every call, so the categories follow the shared lists. The
        // list is swapped on the calling thread; only the adapter notification is moved to the UI
        // thread.
        mRenderCategoryAdapter.setContentTypes(buildDataTypeList());
        Log.d("devtrace", "LibraryFragment::refresh data list" + mRenderCategoryAdapter.getItemCount());
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("devtrace", "LibraryFragment::refresh data list before   mRenderTextListAdapter.notifyDataSetChanged() ");
                    mRenderCategoryAdapter.notifyDataSetChanged();
                }
            });
        }
        // Tells the music services page to refresh its sources for the new output, when this class
        // holds that fragment.
        if (mAirableFragment != null) {
            mAirableFragment.notifySourcesAdapter();
        }
    }

    public void updateRenderList() {
        Log.d("devtrace", " LibraryFragment:: updateRenderList. ");

        Message message = new Message();
        message.what = 0;
    }

    /**
     * The Airable entry button follows a different rule from startAirableEntrance. With no cast,
     * local volume off and a type other than SUPPORTED, it shows AirableDialogFragment instead of
     * entering. Example: a third-party UPnP renderer with local volume off leads to the dialog;
     * the same renderer with local volume on calls doAirableEntrance(true).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.airable_entrance:
                Log.d("devtrace", "LibraryFragment onclick airable_entrance");
                if (ClingConfig.getCastActive() && ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
                    Log.d("devtrace", "LibraryFragment onclick 2");
                    doAirableEntrance(false);
                } else if (ClingConfig.getCastActive()) {
                    Log.d("devtrace", "LibraryFragment onclick 3");
                    doAirableEntrance(false);
                } else if (!ClingConfig.getUseLocalVolume() && ClingConfig.getDeviceType() != ClingConfig.DEVICE_TYPE_SUPPORTED) {
                    Log.d("devtrace", "LibraryFragment onclick 5");
                    showAirableDialog();
                } else {
                    Log.d("devtrace", "LibraryFragment onclick 4");
                    doAirableEntrance(true);
                }
                break;
            // The audio output button only refreshes the cast route list; it opens no other page.
            case R.id.audio_output_tv:
                Log.d("devtrace", "LibraryFragment::onClick::audio_output_tv before RenderListFragment ");
                updateCastDevices();
                break;
            case R.id.setting_tv:
                openSettingsFragment(true);
                break;
            case R.id.save_playlist_tv:
                FragmentNavigator.getInstance().openFragment(SavedPlaylistFragment.class, null, R.id.library,
                        "SavedPlaylistFragment", true );
                break;
            default:
                break;
        }
    }

    // Fragment lifecycle: onDestroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("devtrace","kill::LibraryFragment::onDestroy ");
        // Pairs with registerNetworkReceiver in onCreate. mAppContext holds the same
        // MusicLifeApplication.getAppContext() that was used to register.
        mAppContext.unregisterReceiver(mNetworkReceiver);
    }

    /**
     * The bundle always carries needFetchStatus true. The argument reaches showFragment only as
     * its own parameter.
     */
    public void openSettingsFragment(boolean needFetchStatus) {
        FragmentNavigator.getInstance().attach(getActivity());
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean("needFetchStatus", true);
        FragmentNavigator.getInstance().showFragment(SettingsFragment.class, settingsBundle, R.id.library,
                SettingsFragment.TAG, true, needFetchStatus);
    }

    // Fragment lifecycle: onDestroyView
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs only once the service connection has supplied the controller. The shared controller
        // stores its current item and raises initialPlay and initialPause before this view goes
        // away.
        if(mPlaybackController != null) {
            Log.d("devtrace","artwork::kill::LibraryFragment::onDestroyView ");
            mPlaybackController.saveDefaultCurrentItem();
            mPlaybackController.initialPlay = true;
            mPlaybackController.initialPause = true;
        }
        // Stops the 5 s search loop. Without this step, the loop keeps reposting itself after the
        // view is gone.
        if (mRefreshHandler != null) {
            mRefreshHandler.removeCallbacksAndMessages(null);
        }
        // mIsServiceBound is true from the bind call in onCreateView unless onServiceDisconnected
        // cleared it. After unbinding, mUpnpService is dropped so searchNetwork and onStart skip
        // the service.
        if(mIsServiceBound && mUpnpServiceConnection != null) {
            mAppContext.unbindService(mUpnpServiceConnection);
            mUpnpService = null;
        }
    }

    // Fragment lifecycle: onResume
    @Override
    public void onResume() {
        super.onResume();
        Log.d("devtrace","kill::LibraryFragment::onResume ");
    }

    // Fragment lifecycle: onStart
    @Override
    public void onStart() {
        super.onStart();
        // Re-adds the registry listener that onStop removed. On the first start the service is
        // usually not connected yet, so onServiceConnected adds it instead.
        if (mUpnpService != null) {
            mUpnpService.getRegistry().addListener(mRegistryListener);
        }
    }

    // Fragment lifecycle: onStop
    @Override
    public void onStop() {
        // The registry listener is added in onServiceConnected and again in onStart while the
        // service is held.
        super.onStop();
        Log.d("devtrace","kill::LibraryFragment::onStop ");
        if (mUpnpService != null) {
            mUpnpService.getRegistry().removeListener(mRegistryListener);
        }
    }
    /**
     * One receiver per fragment instance. onCreate registers it and onDestroy unregisters it, both
     * on the application context.
     */
    private NetworkChangeReceiver mNetworkReceiver = new NetworkChangeReceiver();
    /**
     * Besides the system Wi-Fi and connectivity actions, the filter takes the app's own
     * "need_update_device_list" action, which only triggers a search. From API 33 it is registered
     * as not exported, so that action is received only from this app's own broadcasts, while
     * system broadcasts still arrive.
     */
    private void registerNetworkReceiver(Context appContext) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("need_update_device_list");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(mNetworkReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(mNetworkReceiver, filter);
        }
    }

    // Fragment lifecycle: onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The receiver is registered on the application context; onDestroy must unregister it with that
        // same context.
        super.onCreate(savedInstanceState);
        LogUtils.debug(FRAGMENT_TAG, "onCreate.");
        Log.d("devtrace","kill::LibraryFragment::onCreate ="+ClingConfig.renderItems.size());
        registerNetworkReceiver(MusicLifeApplication.getAppContext());
        // Fetched here already; initPageTitle later gets the same activity-scoped instance again.
        mPageTitleViewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);

        if(getActivity().isFinishing()) {
            getActivity().recreate();
        }
        // Prepares the media server only with permissions already held. Otherwise
        // onRequestPermissionsResult prepares it after the grant.
        if(hasStoragePermissions() && MusicLifeApplication.getInstance().getMediaServer()!=null) {
            MusicLifeApplication.getInstance().getMediaServer().prepareMediaServer();
        }
    }

    /**
     * Called when the AirableDialogFragment shown by showAirableDialog is confirmed.
     */
    @Override
    public void onConfirm() {
        FragmentNavigator.getInstance().openFragment(ServiceListFragment.class, null, R.id.library,
                ServiceListFragment.Companion.getTAG(), true );
    }

    /**
     * The render name is ignored; any change leads to a full updateDeviceUI.
     */
    public void onDeviceListChanged(String render) {
        updateDeviceUI();
    }


    /**
     * Repeats the UPnP search 300 ms after each call, on a handler of the calling thread, for the
     * first nine calls only (see mAudioOutputClickCount).
     */
    @Override
    public void onAudioOutputClick() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    Log.d("devtrace","LibraryFragment::onAudioOutputClick count ="+mAudioOutputClickCount);
                    mAudioOutputClickCount++;
                    if(mAudioOutputClickCount<10) {
                        Log.d("devtrace","LibraryFragment::onAudioOutputClick before search");
                        mUpnpService.getControlPoint().search();
                    }
            }

        }, 300);
        Log.d("devtrace","LibraryFragment::onAudioOutputClick:: before RenderListFragment ");
    }

    /**
     * Switches rename mode: the phone and UPnP adapters become editable, and the cast adapter's
     * items become clickable. The selected name is then taken from the adapter that matches the
     * device type: MEDIA reads the phone adapter, LOCAL the UPnP adapter, and any other type the
     * cast adapter. Before onCreateView has built the adapter, it returns "".
     */
    public String switchRenameMode(boolean enable) {
        Log.d("devtrace","LibraryFragment:: switchRename");
        if (mRenderCategoryAdapter != null) {
            if (mRenderCategoryAdapter.phoneAdapter != null) {
                mRenderCategoryAdapter.phoneAdapter.setEditable(enable);
                mRenderCategoryAdapter.phoneAdapter.getSelectedName();
            }
            if (mRenderCategoryAdapter.upnpAdapter != null) {
                mRenderCategoryAdapter.upnpAdapter.setEditable(enable);
                mRenderCategoryAdapter.upnpAdapter.getSelectedName();
            }
            if (mRenderCategoryAdapter.castAdapter != null) {
                mRenderCategoryAdapter.castAdapter.setItemsClickable(enable);
                mRenderCategoryAdapter.castAdapter.getSelectedDeviceName();
            }
            if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_MEDIA) {
                return mRenderCategoryAdapter.phoneAdapter.getSelectedName();
            } else if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_LOCAL) {
                return mRenderCategoryAdapter.upnpAdapter.getSelectedName();
            } else {
                return mRenderCategoryAdapter.castAdapter.getSelectedDeviceName();
            }
        }
        return "";
    }

    // Fragment lifecycle: onCreateView
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("devtrace", "kill::LibraryFragment::onCreateView ="+ClingConfig.renderItems.size());
        for (int i = 0; i < ClingConfig.renderItems.size(); i++) {
            Log.d("devtrace", "kill::LibraryFragment::onCreateView =" + ClingConfig.renderItems.get(i).getDevice().getDetails().getFriendlyName());
        }

        View mDeviceListView = inflater.inflate(R.layout.fragment_render_list,null);
        mRecyclerView = (RecyclerView) mDeviceListView.findViewById(R.id.render_fragment_rv);
        // The category adapter is built from the lists as they stand now; updateDeviceUI replaces
        // its content types later.
        mRenderCategoryAdapter = new RenderTextListAdapter(getActivity(), buildDataTypeList());
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(MusicLifeApplication.getAppContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setAdapter(mRenderCategoryAdapter);

        // mAppContext has to be set here, before the bindService call below, which binds through
        // it.
        mApplication = MusicLifeApplication.getInstance();
        mAppContext = MusicLifeApplication.getAppContext();
        mActiveOutputImage = (ImageView) mDeviceListView.findViewById(R.id.active_output_img);
        mDeviceListView.findViewById(R.id.airable_entrance).setOnClickListener(this);
        mDeviceListView.findViewById(R.id.audio_output_tv).setOnClickListener(this);
        mDeviceListView.findViewById(R.id.setting_tv).setOnClickListener(this);
        mDeviceListView.findViewById(R.id.save_playlist_tv).setOnClickListener(this);
        // Both the folder adapter and the registry listener are created before binding, because
        // onServiceConnected clears and fills the adapter and registers the listener.
        mDeviceListAdapter = new FolderAdapter(getActivity());
        mRegistryListener = new DeviceRegistryListener();

        // Binds only when no service is held. mIsServiceBound is set at bind time, not on connect,
        // so onDestroyView unbinds even if the connection never came up.
        if (mUpnpService == null) {
            mAppContext.bindService(
                    new Intent(getActivity(), WireUpnpService.class),
                    mUpnpServiceConnection,
                    Context.BIND_AUTO_CREATE
            );
            mIsServiceBound = true;
        }

        mRenderCategoryAdapter.setDeviceClickListener(new RenderTextListAdapter.DeviceClickListener() {
            @Override
            public void onItemClick(Device selectDevice, int index) {
                Log.d("devtrace","Localdevice::LibraryFragment:: onItemClick selectDevice =" + selectDevice.getDetails().getFriendlyName());
                Log.d("devtrace","Localdevice::LibraryFragment:: onItemClick  selectDevice.getIdentity() =" + selectDevice.getIdentity());
                Log.d("devtrace","Localdevice::LibraryFragment:: onItemClick  selectDevice.getType() =" + selectDevice.getType().getType());
                Log.d("devtrace","Localdevice::LibraryFragment:: onItemClick  clingConfig device type =" + ClingConfig.getDeviceType());
                // Taken before any change below, so mDeviceType keeps the type that was active
                // before this click.
                mDeviceType =  ClingConfig.getDeviceType();
                // Re-selecting a device with the same friendly name, ignoring case, does nothing
                // unless the stored type is MEDIA. Example: tapping the already active UPnP
                // renderer returns here, while tapping the phone again goes on and may reopen the
                // music services page.
                Device savedRenderDevice = AppUtils.getSelectedRenderDevice();
                if(savedRenderDevice != null) {
                    Log.d("devtrace","Localdevice::LibraryFragment:: onItemClick saved device name ="+savedRenderDevice.getDetails().getFriendlyName());
                    if(savedRenderDevice.getDetails().getFriendlyName().equalsIgnoreCase(selectDevice.getDetails().getFriendlyName())) {
                        if(AppUtils.getDeviceType() != ClingConfig.DEVICE_TYPE_MEDIA) {
                            Log.d("devtrace","Localdevice::LibraryFragment:: onItemClick same device selcted so return");
                            return;
                        }
                    }
                }
                Log.d("devtrace", "LibraryFragment:: onItemClick =" + selectDevice.getDisplayString());

                Log.d("devtrace", "LibraryFragment:: onItemClick test =" + selectDevice.getDisplayString());

                // Leaving a SUPPORTED device clears both the shared playlist and the avatar
                // playlist before anything else changes.
                if(ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
                    Log.d("devtrace","LibraryFragment:: onItemClick two b");
                    mApplication.getPlaylistManager().clearPlaylist();
                    mApplication.getPlayerController().clearAvatarPlaylist();
                }
                Log.d("devtrace","LibraryFragment:: onItemClick two a");
                //before playing just clear the current playing control
                MusicLifeApplication.getInstance().getPlayerController().stopPlayback();
                AirableApiClient.instance = null;
                ClingConfig.castItemSelected = false;

                LogUtils.debug(FRAGMENT_TAG + " RenderListFragment::setmRenderCategoryItemClickListener, position is " + index);
                // Row 0 of a "MediaDevice" selects the phone with selectRender(0, null). Any other
                // device is shifted by one, so UPnP row 0 gives selectRender(1, device). This
                // matches buildDataTypeList treating the first render entry as the phone.
                if(index == 0 && selectDevice.getType().getType().equals("MediaDevice")) {
                    ClingConfig.setDeviceType(ClingConfig.DEVICE_TYPE_MEDIA);
                    ClingConfig.selectRender(index, null);
                } else {
                    ClingConfig.setDeviceType(ClingConfig.DEVICE_TYPE_LOCAL);
                    ClingConfig.selectRender(index + 1, selectDevice);
                }


                Log.d("devtrace", "LibraryFragment:: onItemClick two");

                // Selecting a renderer does not start playback; setPlayState keeps the current
                // playing flag, with false as its second argument.
                MusicLifeApplication.getInstance().getPlayerController().setNeedPlay(false);

                mApplication.getPlayerController().setPlayState(mApplication.getPlayerController().isPlaying(), false);
                mRenderCategoryAdapter.refreshAdapters();
                // getActivity() has to implement RenderListHost; the host's page is updated first
                // and then its shown name.
                mHost = (RenderListHost) getActivity();
                mHost.onRenderSelected();
                mHost.updateRenderName(AppUtils.getDeviceDisplayName(ClingConfig.getCurrentDevice()));
                Log.d("devtrace", "LibraryFragment:: onItemClick four");

                // After 500 ms, supported models get their playlist and queue emptied, the avatar
                // token requested, and then addItemsToAvatarPlaylist with mode 2, in that order.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked 500 ms after the selection, against the model name of the tapped
                        // device.
                        if(ClingConfig.isSupportedModel(selectDevice.getDetails().getModelDetails().getModelName())) {
                            mApplication.getPlaylistManager().clearPlaylist();
                            mApplication.getPlayerController().clearAvatarPlaylist();
                            Log.d("devtrace","LibraryFragment::. onCreateView ::before requestAvatarToken ");
                            MusicLifeApplication.getInstance().getPlayerController().fetchAirableToken();
                            mApplication.getPlayerController().addItemsToAvatarPlaylist(mApplication.getPlaylistManager().getItems(), false,2);
                        }
                    }
                }, 500);

                Log.d("devtrace", "LibraryFragment:: onItemClick five fragment isFromLibraryFragment =" + isCurrentLibraryFragment());

                // Runs after ClingConfig has the new type, while mDeviceType still holds the old
                // one; doAirableEntrance depends on both.
                startAirableEntrance();
            }
        });

        mRenderCategoryAdapter.setCastClickListener(new RenderTextListAdapter.CastClickListener() {
            @Override
            public void onItemClick(MediaRouter.RouteInfo selectDevice, int index) {

                LogUtils.debug(FRAGMENT_TAG + " setmRenderCategoryCastItemClickListener, position is " + index);
                Log.d("devtrace", "LibraryFragment:: setmRenderCategoryCastItemClickListener, position is " + index + "selectDevice = " + selectDevice.getName());
                // The route's index and state are stored in ClingConfig before the host is told.
                // Playback is then requested for the next item unless the current device type is
                // SUPPORTED.
                ClingConfig.selectRouteInfoAt(index);
                ClingConfig.updateRouteState(selectDevice);

                ClingConfig.setCurrentCastRender(selectDevice);
                if (ClingConfig.getDeviceType() != ClingConfig.DEVICE_TYPE_SUPPORTED) {
                    MusicLifeApplication.getInstance().getPlayerController().setNeedPlay(true);
                }
                AirableApiClient.instance = null;
                mRenderCategoryAdapter.refreshAdapters();
                mHost = (RenderListHost) getActivity();
                mHost.onRenderSelected();
                mHost.updateRenderName(AppUtils.getDeviceDisplayName(ClingConfig.getCurrentDevice()));
                ClingConfig.castItemSelected = true;

                Log.d("devtrace", "LibraryFragment:: onItemClick six");
                startAirableEntrance();
            }
        });
        initPageTitle();
        return mDeviceListView;
    }

    private void releaseResources() {

    }
    public void onRenderRefresh() {

    }

    /**
     * Without a handler set here, updateDeviceUI skips message 33.
     */
    public void setUiHandler(Handler handler) {
        mUiHandler = handler;
    }

    // Fragment.onRequestPermissionsResult
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Code 1 is only logged on denial. Code 102 looks only at grantResults[0], the read
        // permission, which is first in the requested array.
        if(requestCode == 1) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                LogUtils.debug("LibraryFragment","can't request permission for media player");
                Log.d("devtrace","LibraryFragment::can't request permission for media player");
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE) {
            // After a grant: prepare the media server, reload the playlist (or, while casting,
            // only set the default item and refresh the list), then open ContentFragment. A denial
            // does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(MusicLifeApplication.getInstance().getMediaServer()!=null) {
                    MusicLifeApplication.getInstance().getMediaServer().prepareMediaServer();
                }

                if (!mApplication.isCasting()) {
                    loadPlaylistAndRender();
                } else {
                    mPlaybackController.setDefaultCurrentItem();
                    Log.d("devtrace", "LibraryFragment::before updateDeviceUI");
                    updateDeviceUI();
                }

                FragmentNavigator.getInstance().openFragment(ContentFragment.class, null, R.id.library,
                        "ContentFragment", true );
            }
        }
    }

    /**
     * Receives Cling registry events on Cling's threads. Media servers with a ContentDirectory go
     * to the folder list and ClingConfig's renders; MediaRenderer devices start the protocol check
     * through fetchProtocolInfo. addDevice, removeDevice and updateDevice apply list changes on
     * the UI thread through getActivity().
     */
    public class DeviceRegistryListener extends DefaultRegistryListener {

        /**
         * Only devices whose type is "MediaServer" change the list. A device found at an index
         * above 0 is removed and reinserted at that index to refresh its row; for example, found
         * at 2, it goes back to 2. A remote server arriving into an empty list also starts
         * fetching the app's own media server and puts the local renderer first in ClingConfig.
         * Other devices are appended.
         */
        public void addDevice(final RenderDevice device) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(device != null
                            && device.getDevice() != null
                            && device.getDevice().getType() != null
                            && device.getDevice().getType().getType() != null
                            && device.getDevice().getType().getType().equals("MediaServer")) {

                        int position = mDeviceListAdapter.indexOf(device);
                        Log.d("devtrace","position ="+position);
                        if (position > 0) {
                            // Device is already in the list, refresh
                            mDeviceListAdapter.remove(device);
                            mDeviceListAdapter.insert(device, position);
                        } else {
                            if(device.getDevice() instanceof RemoteDevice && mDeviceListAdapter.getItems().isEmpty()){

                                if (mMediaServer == null) {
                                    try {
                                        // The app's own media server is fetched off the UI thread.
                                        // When found, it comes back through addDevice, which posts
                                        // to the UI thread again.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.d("devtrace","LibraryFragment::deviceAdded::before creating media server");
                                                mMediaServer = mApplication.getMediaServer();
                                                if (mMediaServer != null) {
                                                    LogUtils.debug("start to listener mediaServer");
                                                    Log.d("devtrace", "LibraryFragment::deviceAdded::start to listener mediaServer");
                                                    addDevice(new RenderDevice(mMediaServer.getDevice()));
                                                } else {
                                                    LogUtils.debug("mediaServer is null.");
                                                    Log.d("devtrace", "LibraryFragment::mediaServer is null.");
                                                }
                                            }
                                        }).start();

                                    } catch (Exception ex) {
                                        LOGGER.log(Level.SEVERE, "Creating demo device failed", ex);
                                        return;
                                    }
                                }
                                // Runs on the UI thread. It creates the local renderer if needed
                                // and puts it at the head of ClingConfig's renders before the
                                // first server is listed.
                                try {
                                    if (mLocalRenderer == null) {
                                        Log.d("devtrace","LibraryFragment::before creating local player  before addRenderInPosition");
                                        mLocalRenderer = new LocalRenderer(mAppContext);
                                        ClingConfig.addRenderAtStart(new RenderDevice(mLocalRenderer.getDevice()));
                                    } else {
                                        Log.d("devtrace","LibraryFragment::not a local player before addRenderInPosition");
                                        ClingConfig.addRenderAtStart(new RenderDevice(mLocalRenderer.getDevice()));
                                    }
                                } catch (ValidationException ex) {
                                    ex.printStackTrace();
                                }
                                mDeviceListAdapter.add(device);
                            }else{
                                Log.d("devtrace","LibraryFragment::outer else ");
                                mDeviceListAdapter.add(device);
                            }

                        }
                    }
                }

            });
        }

        /**
         * Only the log line runs on the calling Cling thread; the removal happens on the UI
         * thread.
         */
        public void removeDevice(final RenderDevice device) {
            Log.d("devtrace","LibraryFragment::deviceRemoved "+device.getDevice().getDisplayString());
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDeviceListAdapter.remove(device);
                }
            });

        }

        /**
         * Refreshes a listed media server in place, at an index above 0. A device that is not
         * listed is not added.
         */
        public void updateDevice(final RenderDevice device, final int errorType) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(device != null
                            && device.getDevice() != null
                            && device.getDevice().getType() != null
                            && device.getDevice().getType().getType() != null
                            && device.getDevice().getType().getType().equals("MediaServer")) {
                        int existDeviceIndex = mDeviceListAdapter.indexOf(device);
                        if(existDeviceIndex > 0) {
                            mDeviceListAdapter.remove(device);
                            mDeviceListAdapter.insert(device, existDeviceIndex);
                        } else {
                            mDeviceListAdapter.indexOf(device);
                        }

                    }
                }

            });
        }

        /**
         * Builds a RenderDevice only to log its identity; local devices are not listed.
         */
        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
            RenderDevice rd = new RenderDevice(device,
                    device.getDetails().getFriendlyName(),
                    device.getDisplayString(),
                    "(REMOTE) " + device.getType().getDisplayString()
            );
            String identifier = String.valueOf(rd.getDevice().getIdentity());
            LogUtils.debug(FRAGMENT_TAG, "localDeviceAdded device idtity = " + identifier);
            Log.d("devtrace","LibraryFragment::localDeviceAdded device idtity = "+identifier);
        }

        /**
         * A removed local device leaves both the folder list and ClingConfig's renders.
         */
        @Override
        public void localDeviceRemoved(Registry registry, LocalDevice device) {
            RenderDevice rd = new RenderDevice(device, device.getDisplayString());
            removeDevice(rd);

            String identifier = "";
            if (device != null && device.getDetails() != null) {
                identifier = device.getDetails().getFriendlyName();
            }
            LogUtils.debug(FRAGMENT_TAG, "localDeviceRemoved device idtity = " + identifier);
            Log.d("devtrace","LibraryFragment::localDeviceRemoved device idtity = "+identifier);

            ClingConfig.removeRenderItem(rd);
        }

        /**
         * Only the "schemas-upnp-org" namespace is handled. A MediaServer needs a ContentDirectory
         * service before it is listed and added to ClingConfig. A MediaRenderer is not added here;
         * fetchProtocolInfo adds it only after both UPnP queries succeed. Any other device type is
         * ignored.
         */
        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            String identifier = "";
            if (device.getType().getNamespace().equals("schemas-upnp-org") && device.getType().getType().equals("MediaServer")) {
                if(device.findService(new UDAServiceType("ContentDirectory")) != null) {
                    RenderDevice rd = new RenderDevice(device,
                            device.getDetails().getFriendlyName(),
                            device.getDisplayString(),
                            "(REMOTE) " + device.getType().getDisplayString());

                    addDevice(rd);
                    ClingConfig.addRender(rd);
                    identifier = rd.getDevice().getDetails().getFriendlyName();
                    LogUtils.debug(FRAGMENT_TAG, "remoteDeviceAdded mediaServer idtity = " + identifier);
                    Log.d("devtrace","LibraryFragment::one remoteDeviceAdded mediaServer idtity = "+identifier);
                } else {
                    LogUtils.debug("the mediaserver isn't directory");
                    Log.d("devtrace","LibraryFragment::one the mediaserver isn't directory");
                }

            } else if	(device.getType().getNamespace().equals("schemas-upnp-org") && device.getType().getType().equals("MediaRenderer")) {
                final RenderDevice rd = new RenderDevice(device,
                        device.getDetails().getFriendlyName(),
                        device.getDisplayString(),
                        "(REMOTE) " + device.getType().getDisplayString());

                identifier = rd.getDevice().getDetails().getFriendlyName();
                LogUtils.debug(FRAGMENT_TAG, "remoteDeviceAdded device idtity = " + identifier);
                Log.d("devtrace","LibraryFragment::cast::remoteDeviceAdded device idtity = "+identifier);
                // Posted through the main looper, so fetchProtocolInfo starts on the main thread
                // instead of the registry's callback thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        fetchProtocolInfo(rd);
                    }
                });
            }
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry,
                                                RemoteDevice device, Exception ex) {

            LogUtils.debug(FRAGMENT_TAG, device.toString());
        }

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry,
                                                 RemoteDevice device) {

            LogUtils.debug(FRAGMENT_TAG, device.toString());
            Log.d("devtrace",device.toString());
        }

        /**
         * The device is dropped from both lists first. If it was the selected render, initRender
         * then picks from the list without it, and message 49 with the new "renderName" goes to
         * the device registry's handler.
         */
        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            RenderDevice rd = new RenderDevice(device, device.getDisplayString());
            Log.d("devtrace","LibraryFragment::remoteDeviceRemoved "+rd.getDevice().getDisplayString());
            removeDevice(rd);
            Device selectRender = AppUtils.getSelectedRenderDevice();

            String identifier = "";
            if (device != null && device.getDetails() != null) {
                identifier = device.getDetails().getFriendlyName();
            }

            ClingConfig.removeRenderItem(rd);

            if(AppUtils.isSameDevice(device, selectRender)){
                LogUtils.debug("Render ", "init render from removed");
                Log.d("devtrace","LibraryFragment::init render from removed");
                ClingConfig.initRender();

                Message msg = new Message();
                msg.what = 49;
                Bundle bundle = new Bundle();
                bundle.putString("renderName", AppUtils.getDeviceDisplayName(ClingConfig.getCurrentDevice()));
                msg.setData(bundle);
                mApplication.getDeviceRegistry().getHandler().sendMessage(msg);
            }
            LogUtils.debug(FRAGMENT_TAG, "remoteDeviceRemoved device idtity = " + identifier);
            Log.d("devtrace","remoteDeviceRemoved device idtity = "+identifier);
        }

        @Override
        public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
            String identifier = "";
            if (device != null && device.getDetails() != null) {
                identifier = device.getDetails().getFriendlyName();
            }
            LogUtils.debug(FRAGMENT_TAG, "remoteDeviceUpdated device idtity = " + identifier);
        }
    }
    /**
     * Starts a two-step check before a renderer is listed. GetProtocolInfo runs on the
     * ConnectionManager service, then ProtocolInfoCallback runs GetTransportInfo on AVTransport,
     * and TransportInfoCallback adds the renderer to ClingConfig on success. Devices without
     * AVTransport are skipped, and exceptions are only printed.
     */
    public void fetchProtocolInfo(final RenderDevice deviceItem) {
        Log.d("devtrace","LibraryFragment::getProtocolInfo:: deviceItem="+deviceItem.getDevice().getDetails());
        if (deviceItem == null) {
            return;
        }
        LogUtils.debug("getProtocolInfo enter.");
        Log.d("devtrace","LibraryFragment::getProtocolInfo enter.");
        try {
            Device device = deviceItem.getDevice();
            Service avTransportService = device.findService(new UDAServiceType("AVTransport"));
            Service cmService = device.findService(new UDAServiceType("ConnectionManager"));
            if (avTransportService != null) {
                mUpnpService.getControlPoint().execute(new ProtocolInfoCallback(this, cmService, avTransportService, device, deviceItem));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Queries the current transport actions. If the first one is "Play", it sends 39 to the given
     * handler, marks the shared controller as playing, and requests media info, with results going
     * to mMessageHandler. A failure is only logged.
     */
    public void checkPlayingState(final Service mService, final Handler handler) {
        if (mService != null) {
            try {
                GetCurrentTransportActions getCurrentTransportActions = new GetCurrentTransportActions(mService) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        LogUtils.debug(FRAGMENT_TAG,"failed to GetProtocolInfo.");
                        Log.d("devtrace","LibraryFragment::failed to GetProtocolInfo.");
                    }

                    @Override
                    public void received(ActionInvocation actionInvocation, TransportAction[] actions) {
                        LogUtils.debug("recived: "+actions.length);
                        Log.d("devtrace","recived: "+actions.length);
                        if (actions != null && actions[0].toString().equals("Play")) {
                            LogUtils.debug("recived is playing ");
                            Log.d("devtrace","LibraryFragment::recived is playing ");
                            Message message = new Message();
                            message.what = 39;
                            handler.sendMessage(message);
                            MusicLifeApplication.getInstance().getPlayerController().setPlayState(true, true);
                            mUpnpService.getControlPoint().execute(new MediaInfoCallback(mService,mMessageHandler));

                        }
                    }
                };
                mUpnpService.getControlPoint().execute(getCurrentTransportActions);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sets the ListView height to fit every row: the sum of the measured item heights, dividers
     * between rows and top and bottom padding. measure(0, 0) passes UNSPECIFIED specs, so each row
     * takes its natural height. Example: 3 rows of 100 px, a 2 px divider and 8 px padding on each
     * side give 300 + 4 + 16 = 320.
     */
    public void setListViewHeight(ListView listView) {

        if (mDeviceListAdapter == null || listView == null) {
            return;
        }

        int totalHeight = 0;

        for (int i = 0; i < mDeviceListAdapter.getCount(); i++) {
            View listItem = mDeviceListAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (mDeviceListAdapter.getCount() - 1)) + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
    }
    /**
     * Needs to happen before the service connects for a newly created MediaPlayerController to get
     * these cast objects. updateCastDevices also needs the controller.
     */
    public void setCastManager(CastControllerImpl controller, CastPlayerImpl player) {
        mCastSessionListener = player;
        mCastRouteManager = controller;
    }

    private ServiceConnection mUpnpServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The steps below run in order: share the service and controller, clear and refill the
            // folder list, reload the playlist, put the local renderer first, replay existing
            // devices, listen, search, then start the 5 s loop.
            mUpnpService = (AndroidUpnpService) service;
            LogUtils.verbose(LOG_TAG, "Connected to UPnP Service");
            Log.d("devtrace", "LibraryFragment::Connected to UPnP Service");

            // Published to the application so the rest of the app uses the same UPnP service.
            mApplication.setUpnpService(mUpnpService);
            mPlayQueue = mApplication.getPlaylistManager();
            mPlaybackController = mApplication.getPlayerController();
            // The application's controller is reused if one exists and only gets the new service
            // and notify view. Otherwise one is created with this fragment's cast objects and
            // stored in the application.
            if (mPlaybackController == null) {
                mPlaybackController = new MediaPlayerController(mUpnpService, mPlayQueue, mApplication.getDeviceRegistry(), getActivity());
                mPlaybackController.addCastManager(mCastRouteManager, mCastSessionListener);
                mApplication.setPlayerController(mPlaybackController);
            } else {
                mPlaybackController.setNotifyView(mApplication.getDeviceRegistry());
                mPlaybackController.setUpnpService(mUpnpService);
            }

            // The folder list is emptied before it is refilled, so a reconnect does not duplicate
            // servers.
            mDeviceListAdapter.clear();
            if (mMediaServer == null) {
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mMediaServer = mApplication.getMediaServer();
                            if (mMediaServer != null) {
                                LogUtils.debug("start to listener mediaServer");
                                Log.d("devtrace","LibraryFragment::mediaServer != null start to listener mediaServer");
                                mRegistryListener.addDevice(new RenderDevice(mMediaServer.getDevice()));
                                // Listed with the found servers, as remoteDeviceAdded lists them.
                                ClingConfig.addRender(new RenderDevice(mMediaServer.getDevice()));
                            } else {
                                LogUtils.debug("mediaServer is null.");
                                Log.d("devtrace","LibraryFragment::mediaServer is null.");
                            }
                        }
                    }).start();

                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Creating demo device failed", ex);
                    Log.d("devtrace","LibraryFragment::Creating demo device failed"+ex.getMessage());
                    return;
                }
            }

            if (!mApplication.isCasting()) {
                loadPlaylistAndRender();
            } else {
                mPlaybackController.setDefaultCurrentItem();
                Log.d("devtrace", "LibraryFragment::before updateDeviceUI upnpServiceConnection ");
                updateDeviceUI();
            }

            if (mLocalRenderer == null) {
                try {
                    mLocalRenderer = new LocalRenderer(mAppContext);
                    Log.d("devtrace","LibraryFragment::before calling ClingConfig.addRenderInPosition ");
                    ClingConfig.addRenderAtStart(new RenderDevice(mLocalRenderer.getDevice()));
                } catch (ValidationException e) {
                    e.printStackTrace();
                }
            } else {
                ClingConfig.addRenderAtStart(new RenderDevice(mLocalRenderer.getDevice()));
            }

            // The listener only sees events from now on, so devices already in the registry are
            // replayed through addDevice, which keeps only media servers.
            for (Device dev : mUpnpService.getRegistry().getDevices()) {
                Log.d("devtrace","LibraryFragment::for loop = "+dev.getDisplayString());
                mRegistryListener.addDevice(new RenderDevice(dev));
            }
            mUpnpService.getRegistry().addListener(mRegistryListener);
            Log.d("devtrace", "LibraryFragment:: upnpServiceConnection searchNetwork");
            mUpnpService.getControlPoint().search();

            // search the network again every 5 seconds
            if (mRefreshHandler != null) {
                mRefreshHandler.removeCallbacksAndMessages(null);
            }
            // The runnable reposts to its own captured handler, so a later reconnect that replaces
            // mRefreshHandler after clearing it does not leave two loops running.
            final Handler refresh = new Handler();
            mRefreshHandler = refresh;
            // Reposts itself every 5 s until onDestroyView cancels it.
            refresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchNetwork();
                    refresh.postDelayed(this,5000);
                }
            },5000);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mIsServiceBound is cleared so onDestroyView does not unbind a connection that is already gone.
            mUpnpService = null;
            mIsServiceBound = false;
        }
    };
    private CastStateObserver mCastStateListener = new CastStateObserver() {

        @Override
        public void onCastStateChanged(int newState) {
            Log.d(FRAGMENT_TAG, " LibraryFragment::cast::onCastStateChanged, newState is: " + newState);
            Log.d("devtrace", "RenderListFragment onCastStateChanged, newState is: " + newState);
            // 4: a cast device is connected
            if (newState == 4) {
                Log.d(FRAGMENT_TAG, " onCastStateChanged, Device is connected. ");
                Log.d("devtrace", "LibraryFragment:: cast::onCastStateChanged, Device is connected. ");
            }
        }
    };
    /**
     * Stores the tapped device in ClingConfig.sharedLock before opening content. Row 0 holding a
     * MediaServer goes through the permission check first; any other row opens ContentFragment
     * directly.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

            Log.d("devtrace", "LibraryFragment::onItemClick");
            ClingConfig.sharedLock = mDeviceListAdapter.getItem(position).getDevice();
            if (position == 0
                    && mDeviceListAdapter.getItem(position).getDevice().getType().getType().equals("MediaServer")) {
                checkPermissionsAndOpenContent();
            } else {
                FragmentNavigator.getInstance().openFragment(ContentFragment.class, null, R.id.library,
                        "ContentFragment", true);
            }

        }

        // "0" is the root object ID of a UPnP ContentDirectory; the title names the device that
        // offers it.
        protected Container createContainer(Service service) {
            Container rootContainer = new Container();
            rootContainer.setId("0");
            rootContainer.setTitle("Content Directory on " + service.getDevice().getDisplayString());
            return rootContainer;
        }
    };

    public class NetworkChangeReceiver extends BroadcastReceiver {

        public static final int NETWORK_NONE = -1;
        public static final int NETWORK_MOBILE = 0;
        public static final int NETWORK_WIFI = 1;

        //keep track the previous wifi ssid
        private String mWifiSsid = null;
        /**
         * Starts at -2, which differs from NETWORK_NONE, NETWORK_MOBILE and NETWORK_WIFI, so the
         * first connectivity event always records a value.
         */
        private int mLastNetworkType = -2;

        /**
         * Returns the SSID exactly as WifiInfo reports it. onReceive compares those strings
         * without normalising them beyond ignoring case.
         */
        public String getWifiSsid(Context context) {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            return info.getSSID();
        }

        /**
         * Only a connected Wi-Fi or mobile network maps to its constant. No active network, one
         * that is not connected, or any other transport such as Ethernet gives NETWORK_NONE.
         */
        public int getNetworkType(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                return NETWORK_NONE;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_MOBILE;
            } else {
                return NETWORK_NONE;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtils.debug("onReceive network change " + intent.getAction());
            Log.d("devtrace","LibraryFragment::onReceive network change " + intent.getAction());
            // Only CONNECTIVITY_ACTION and the app's "need_update_device_list" action lead to
            // work. WIFI_STATE_CHANGED_ACTION is matched and ignored, and
            // NETWORK_STATE_CHANGED_ACTION matches no case.
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    int netWorkState = getNetworkType(context);
                    LogUtils.debug("netWorkState change " + netWorkState);
                    Log.d("devtrace","LibraryFragment::netWorkState change " + netWorkState);
                    if(mLastNetworkType != netWorkState) {
                        mLastNetworkType = netWorkState;

                    }
                    // The first Wi-Fi event only records the SSID. Later events
                    // search only when the SSID differs, ignoring case.
                    if (netWorkState == NETWORK_WIFI) {
                        // Example: the first Wi-Fi event records "Home". A later "home" does not
                        // search, but "Office" does, and then becomes the stored SSID.
                        if(mWifiSsid != null) {
                            if(!mWifiSsid.equalsIgnoreCase(getWifiSsid(context))) {
                                Log.d("devtrace","LibraryFragment::before searchNetwork");
                                searchNetwork();
                            }
                        } else {
                            getWifiSsid(context);
                        }
                        mWifiSsid = getWifiSsid(context);
                    }
                    break;
                }
                case WifiManager.WIFI_STATE_CHANGED_ACTION: {
                    break;
                }
                case "need_update_device_list": {
                    searchNetwork();
                    break;
                }
            }
        }
    }
}
