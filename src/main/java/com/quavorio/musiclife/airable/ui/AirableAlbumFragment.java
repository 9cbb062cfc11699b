/*
 * Shows one album-style page of a streaming music service as a list with a zooming cover header,
 * and turns taps into playback. The presenter given through setPresenter pushes pages into
 * showServices, which feeds the adapter and keeps calling loadMore until the adapter holds every
 * track. playAlbum parks a play request in playAfterLoad and pendingPosition until that point.
 * Scroll listeners keep a running offset to show or hide a floating play-now bar, and an EventBus
 * subscription, live between onStart and onStop, opens a bottom dialog of the album's actions plus
 * a home-screen toggle. Favourite and recent albums are stored with Gson in shared preferences.
 */
package com.quavorio.musiclife.airable.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;
import org.greenrobot.eventbus.EventBus;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.bean.AirableImage;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.cling.AirableItem;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.cling.ImageLoader;
import com.quavorio.musiclife.common.ActionsDialogEvent;
import com.quavorio.musiclife.common.EndlessRecyclerListener;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;
import com.quavorio.musiclife.presenter.PlaybackContract;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.adapter.AirableAlbumAdapter;
import com.quavorio.musiclife.ui.views.PullToZoomHeaderRecyclerView;
import com.quavorio.musiclife.util.AirableNavigator;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.UiUtils;
import com.quavorio.musiclife.util.ToastUtils;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.support.model.DIDLObject;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.Item;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the view side of the playback contract: the presenter calls the show and set methods,
 * the adapter reports taps through AlbumActionListener, and clicks on the floating play-now text
 * arrive through onClick.
 */
public class AirableAlbumFragment extends LazyFragment implements PlaybackContract.PlaybackView, View.OnClickListener {

    public static final String TAG = AirableAlbumFragment.class.getSimpleName();
    private static final int REQUEST_CODE = 65670;
    private RecyclerView.LayoutManager layoutManager;
    private AirableAlbumAdapter albumAdapter;
    private PlaybackContract.PlaybackPresenter albumPresenter;
    /**
     * Header list that zooms its cover when pulled; it receives both the endless-scroll listener
     * and the listener that drives the play-now bar.
     */
    private PullToZoomHeaderRecyclerView albumList;
    /**
     * Small cover inside the floating play-now bar, loaded by loadHangingImage from the last entry
     * of the album's image list.
     */
    private ImageView hangingImage;
    /**
     * Setting a ViewStub to VISIBLE inflates its layout the first time, so the empty, loading and
     * login views are created only when first shown; the error stub is inflated explicitly in
     * showErrorMessage.
     */
    private ViewStub emptyStub;
    private View errorView;
    private ViewStub loadingStub;
    private ViewStub errorStub;
    private ViewStub loginStub;
    /**
     * Activity-scoped view model shared with the title bar; titleState is the one TitleInfo object
     * this page mutates and republishes through it.
     */
    private TitleInfoViewModel titleViewModel;
    private TitleInfo titleState;
    private String title;
    private String subtitle;
    private ActionBottomDialog actionsDialog;
    /**
     * Page kind from the data_category argument; it stays null when the fragment has no arguments
     * and is passed to the adapter in initViews.
     */
    private String category = null;
    private LoginFragment loginFragment;

    /**
     * Pixel height of the hanging image, read in onCreate and subtracted from the cover height to
     * give showHangingThreshold.
     */
    private int hangingImgHeight;
    private View playNowTextView;
    private View playNowHeadContainer;
    /**
     * Overlay shown while playAlbum waits for the remaining tracks; showServices hides it once it
     * has called playList.
     */
    private View maskView;
    private Bitmap coverBitmap;
    private PowerManager.WakeLock wakeLock;
    /**
     * Running sum of vertical scroll deltas since the scroll listener was added; nothing in this
     * class resets it.
     */
    private int scrollOffset = 0;
    /**
     * Scroll distance at which the play-now bar appears, zero until the header reports its cover
     * height. For example, a 600 px cover with a 120 px hanging image gives 480.
     */
    private int showHangingThreshold;


    List<AirableItem> playlistItems = new ArrayList<AirableItem>();


    @Override
    public void onDestroy() {
        // In the background a CPU wake lock is held while the default handling runs
        if (!MusicLifeApplication.getInstance().isForeground()) {
            if (wakeLock != null && wakeLock.isHeld()) {
                AppUtils.releaseCpuWakeLock(wakeLock);
            }
            // Any lock from an earlier pass is released first, so this fragment holds at most one
            // lock at a time.
            wakeLock = AppUtils.acquireCpuWakeLock(MusicLifeApplication.getAppContext());
        }
        super.onDestroy();
        // The lock is released right after super.onDestroy(), so it covers only the base class's
        // teardown.
        if (wakeLock != null && wakeLock.isHeld()) {
            AppUtils.releaseCpuWakeLock(wakeLock);
        }
    }

    /**
     * Set by playAlbum when tracks are still missing; showServices plays pendingPosition and
     * clears this flag once the adapter is complete.
     */
    private boolean playAfterLoad = false;
    private int pendingPosition = 0;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("rowan", "login::AirableAlbumFragment::onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart pairs with unregistering in onStop, so events are delivered only between
        // the two. A second register without an unregister in between would be refused by
        // EventBus.
        EventBus.getDefault().register(this);
        LogUtils.debug(TAG, "onStart register eventBus");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register in onStart, so events posted while the page is stopped are not
        // delivered to it.
        EventBus.getDefault().unregister(this);
        LogUtils.debug(TAG, "onStop unregister eventBus");

        Log.d("rowan", "login::AirableAlbumFragment::onStop");
    }

    /**
     * Delivered on the main thread, so the dialog can be built here directly. Only
     * ShowActionsDialogEvent does anything; other values are logged.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionsDialogEvent event) {
        if (event != null && event.getData() != null) {
            switch (event.getData()) {
                case ShowActionsDialogEvent:
                    showActionsDialog();
                    break;
                default:
                    LogUtils.debug(TAG, "default event recerived on onMessageEvent " + event.getData());
                    break;
            }
        } else {
            LogUtils.error(TAG, "receive event but event or enum is null");
        }
    }

    @Override
    public boolean isLoggedIn() {
        // Always reports not logged in to the presenter.
        return false;
    }

    @Override
    public void showLoading() {
        loadingStub.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(AirableServiceManager.RequestType requestType, int errorCode, String errorMsg) {
        LogUtils.error(TAG, "onGetDataFaild errorMsg: " + errorMsg);
        hideLoading();
        showEmpty();
    }

    @Override
    public void showEmpty() {
        Log.d("rowan", "AirableAlbumFragment::showEmptyView");
        emptyStub.setVisibility(View.VISIBLE);
    }

    @Override
    public void showServices(AirableServiceManager.RequestType requestType, AirableMusicService service, boolean isLoadMore) {
        // Results can arrive after the fragment is detached; returning early keeps the adapter and
        // views from being touched then.
        if (!isAdded()) return;
        if (service != null) {
            // The page goes to the adapter with the presenter's isLoadMore flag, and the
            // completeness check below reads the adapter's list after this update.
            albumAdapter.updateData(service, isLoadMore);
            loadHangingImage(service);
            // The adapter's data list holds one header entry for the album plus one entry per
            // loaded track, so the album counts as fully loaded when its size equals getTracks() +
            // 1; for example, 12 tracks are complete at size 13. Until then, another page is
            // requested through loadMore(), as the endless-scroll listener does.
            if (albumAdapter.getRootItem().getTracks() != 0 && (albumAdapter.getRootItem().getTracks() + 1) != albumAdapter.getDataList().size()) {
                albumPresenter.loadMore();
            } else {
                hideLoading();
                // The title is published only once loading is complete. Returning here also skips
                // the pending-play check further down.
                if (titleViewModel == null) return;
                if (subtitle != null) {
                    titleState.setSubtitle(subtitle);
                }
                titleState.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
                // The right title button offers the actions dialog only when the album has at
                // least one action.
                if (service != null && service.getActions() != null && service.getActions().size() > 0) {
                    Log.d("rowan", "AirableAlbumFragment::AirableTitleRightImgStatus iShowActions");
                    titleState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowActions);
                } else {
                    Log.d("rowan", "AirableAlbumFragment::AirableTitleRightImgStatus ShowNormal");
                    titleState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.ShowNormal);
                }
                titleViewModel.setTitleInfo(titleState);
            }
            // A pending play from playAlbum runs as soon as the list holds the header plus every
            // track, using the position the user tapped, and then the mask comes down.
            if (playAfterLoad && albumAdapter.getRootItem().getTracks() + 1 == albumAdapter.getDataList().size()) {
                playList(pendingPosition);
                playAfterLoad = false;
                maskView.setVisibility(View.GONE);
            } else if (playAfterLoad && albumAdapter.getRootItem().getTracks() == 0) {
                albumPresenter.loadMore();
            }
        }
    }

    @Override
    public void hideLoading() {
        loadingStub.setVisibility(View.GONE);
    }


    @Override
    public void showLoginView(String loginUrl) {
        Log.d("rowan", "login::AirableAlbumFragment::showLoginView loginUrl =" + loginUrl);
        if (!isAdded()) return;
        Log.d("rowan", "login::AirableAlbumFragment::showLoginView loginUrl after condition =" + loginUrl);
        LogUtils.debug(TAG, "begin to showLoginUrl...");
        Bundle args = new Bundle();
        args.putString("url", loginUrl);
        loginStub.setVisibility(View.VISIBLE);
        // The transaction goes through the navigator's shared FragmentManager, not this fragment's
        // child manager.
        FragmentTransaction transaction = FragmentNavigator.getInstance().getFragmentManager().beginTransaction();
        // A new login fragment is created with the url bundle on each call, replacing any earlier one.
        // Each call adds it to the login container.
        if (loginFragment != null) {
            if (loginFragment.isAdded()) {
                transaction.remove(loginFragment);
            }
            loginFragment = null;
        }
        // After the block above loginFragment is always null, so this branch runs on every call.
        if (loginFragment == null) {
            Log.d("rowan", "login::creating AirableLoginFragment");
            loginFragment = new LoginFragment();
            loginFragment.setArguments(args);
            loginFragment.setLoginResultListener(new LoginFragment.LoginSuccessListener() {
                @Override
                public void onLoginError(String errorStr) {
                }

                @Override
                public void onServiceSelected(AirableMusicService service) {
                    // On success the login page is popped, the navigator opens the chosen service,
                    // and this page's title becomes that service's title.
                    FragmentNavigator.getInstance().popBackStack();
                    AirableNavigator.jumpToNextPage(service);
                    Log.d("rowan", "login::title::AirableAlbumFragment::showLoginView title");
                    titleState.setTitle(service.getTitle());
                    titleViewModel.setTitleInfo(titleState);
                    Log.d("rowan", "datapath::AirableAlbumFragment::OnLoginSuccess:: before onGetServicesSuccess");
                }
            });
        }
        transaction.add(R.id.login_view_container, loginFragment);
        // commit() schedules the transaction; it runs on a later pass of the main thread.
        transaction.commit();
    }

    @Override
    public void onFragmentShown() {
        if (!isAdded() || TextUtils.isEmpty(title) || titleViewModel == null) {
            return;
        }
        titleState.setTitle(title);
        Log.d("rowan", "AirableAlbumFragment::onShow titleStr =" + title);

        if (!TextUtils.isEmpty(subtitle)) {
            titleState.setSubtitle(subtitle);
        }
        titleViewModel.setTitleInfo(titleState);
    }

    public void initNextPageFeature() {
        // The endless-scroll listener is created only once and reused; it is attached to the list
        // and also handed to the adapter.
        Log.d("rowan", "initRecyclerViewNextPageFeature");
        if (nextPageLoader == null) {
            nextPageLoader = new EndlessRecyclerListener(layoutManager) {
                @Override
                public void onLoadMore(int current_page, int totalItemsCount, RecyclerView view) {
                    Log.d("rowan", "initRecyclerViewNextPageFeature before mPresenter.loadMore()");
                    albumPresenter.loadMore();
                }
            };
        }
        albumList.addOnScrollListener(nextPageLoader);
        albumAdapter.setPlaybackHandler(nextPageLoader);
    }

    private EndlessRecyclerListener nextPageLoader;

    /**
     * Receives the adapter's callbacks and turns them into presenter calls, playlist changes and
     * header changes.
     */
    private class AlbumActionListener implements AirableAlbumAdapter.AlbumActionListener {

        @Override
        public void onItemClick(View view, AirableMusicService data, int position) {
            Log.d("rowan", "AirableAlbumFragment::onItemClick position" + position);

            // A show-more row opens the next service page instead of playing.
            if (data.getViewItemType() == AirableConstant.MusicServiceItemType.SHOW_MORE_ITEM) {
                albumPresenter.toNextMusicServicePage(data);
            } else if (albumAdapter.getDataList().size() == (albumAdapter.getRootItem().getTracks() + 1) || (albumAdapter.getRootItem().getTracks() == 0)) {
                playAlbum(position);
            } else {
                playAlbum(position == 0 ? position : position + 1);
            }
        }

        @Override
        public void onPlayNowClick(String playNowType) {
            Log.d("rowan", "onPlayNowClick");
            // Records the album in the recent-albums list unless it is already there, then starts
            // playback in a way chosen by playNowType. The id list must hold at least three
            // entries: element 0 is stored as the service and element 2 is the lookup key.
            AirableMusicService rootItem = albumAdapter.getRootItem();
            AirableItem item = new AirableItem();
            if (item.isAlbumFavourite(albumAdapter.getRootItem().getId().get(2)) == false) {
                item.setIds(rootItem.getId());
                item.setImages(rootItem.getImages());
                item.setService(rootItem.getId().get(0));
                item.setCategory(rootItem.getUrl());
                item.setSubtitle(rootItem.getTitle());
                if (rootItem.getArtist() != null) {
                    item.setKind(rootItem.getArtist().getTitle());
                } else {
                    item.setKind("");
                }

                // The new entry goes to the front of the list; the list is stored back and then
                // written to preferences as JSON under recentsongsdata.
                List<AirableItem> taskList = AirableItem.getFavouriteAlbums();
                taskList.add(0, item);
                AirableItem.setFavouriteAlbums(taskList);
                saveRecentSongs();
            }

            switch (playNowType) {
                case "radio":
                    // For radio on a supported device, the root item becomes the only playlist
                    // entry, flagged as radio, and the whole playlist is sent through
                    // playListOnAvatar from index 0. Other devices hand the root item to the
                    // presenter instead.
                    if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
                        List<AirableMusicService> mList = new ArrayList<AirableMusicService>();
                        mList.add(albumAdapter.getRootItem());
                        MusicLifeApplication.getInstance().getPlaylistManager().addAirableServiceList(mList, null);
                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItemAt(0, false);
                        MusicLifeApplication.getInstance().getPlaylistManager().getItems().get(0).getItem().setRadio(true);
                        MusicLifeApplication.getInstance().getPlayerController().playListOnAvatar(MusicLifeApplication.getInstance().getPlaylistManager().getItems(), true);
                        MusicLifeApplication.getInstance().getPlayerController().showProgress(false);
                    } else {
                        albumPresenter.playTrack(getActivity(), albumAdapter.getRootItem(), albumAdapter.getRootItem(), false, 0, 0, -1);
                    }
                    break;
                case "feed":
                    // Feed on a supported device follows the radio path, but flags the first
                    // playlist item with isPodacast. Other devices clear the playlist and play the
                    // album from the first row.
                    if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
                        List<AirableMusicService> mList = new ArrayList<AirableMusicService>();
                        mList.add(albumAdapter.getRootItem());
                        MusicLifeApplication.getInstance().getPlaylistManager().addAirableServiceList(mList, null);
                        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItemAt(0, false);
                        MusicLifeApplication.getInstance().getPlaylistManager().getItems().get(0).getItem().isPodacast = true;
                        MusicLifeApplication.getInstance().getPlayerController().playListOnAvatar(MusicLifeApplication.getInstance().getPlaylistManager().getItems(), true);
                        MusicLifeApplication.getInstance().getPlayerController().showProgress(false);
                    } else {
                        MusicLifeApplication.getInstance().getPlaylistManager().clearPlaylist();
                        playAlbum(0);
                    }
                    break;
                default:
                    // Any other type clears the playlist and plays from the first row, which may
                    // first have to load the remaining tracks.
                    MusicLifeApplication.getInstance().getPlaylistManager().clearPlaylist();
                    playAlbum(0);
                    break;
            }
        }

        @Override
        public void onActionSelected(String urlPath) {
            // Actions raised by the adapter run through the same dynamic-url path as the dialog's
            // actions.
            playUrl(urlPath);
        }

        @Override
        public void onFeedItemClick(AirableMusicService service) {
            // On a supported device, a feed page queues only the tapped episode and marks the
            // current item as a podcast, while other categories queue the whole root item; both
            // then play from index 0. Other devices go through the presenter.
            if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()) {
                List<AirableMusicService> mList = new ArrayList<AirableMusicService>();
                if (category.equals("feed")) {
                    mList.add(service);
                    MusicLifeApplication.getInstance().getPlaylistManager().addAirableServiceList(mList, null);
                    MusicLifeApplication.getInstance().getPlaylistManager().getCurrentItem().getItem().isPodacast = true;
                } else {
                    mList.add(albumAdapter.getRootItem());
                    MusicLifeApplication.getInstance().getPlaylistManager().addAirableServiceList(mList, null);
                }
                MusicLifeApplication.getInstance().getPlayerController().setCurrentConItemAt(0, false);
                MusicLifeApplication.getInstance().getPlayerController().playListOnAvatar(MusicLifeApplication.getInstance().getPlaylistManager().getItems(), true);
                MusicLifeApplication.getInstance().getPlayerController().showProgress(false);
            } else {
                albumPresenter.playTrack(getActivity(), service, albumAdapter.getRootItem(), true, 0, -1, -1);
            }

        }

        @Override
        public void onNoItemsChanged(boolean extracted) {
            Log.d("rowan", "AirableAlbumFragment::mAlbumAdapter::dataExtracted");
            // When the adapter reports extracted, the hanging image is hidden and the play-now bar
            // is shown at once; otherwise the zoom and scroll listeners are installed.
            if (extracted) {
                hangingImage.setVisibility(View.GONE);
                playNowHeadContainer.setVisibility(View.VISIBLE);
            } else {
                setupScrollListeners();
            }
        }

        @Override
        public void onSubtitleChanged(String subtitle) {
            // Only stores the subtitle; it reaches the title bar on the next completed
            // showServices or onFragmentShown.
            AirableAlbumFragment.this.subtitle = subtitle;
        }
    }

    private void playAlbum(int position) {
        Log.d("rowan", "playAlbum");
        Log.d("rowan", "AirableAlbumFragment::onItemClick playAlbum position =" + position);
        // The controller's progressShown flag acts as a guard: while the progress indicator is up,
        // further play requests are ignored, and this call raises it before going on.
        if (MusicLifeApplication.getInstance().getPlayerController().progressShown) return;
        MusicLifeApplication.getInstance().getPlayerController().showProgress(true);
        // Complete means the list holds the header plus every track, for example 13 rows for 12
        // tracks; a track count of zero is treated as complete.
        if (albumAdapter.getDataList().size() == (albumAdapter.getRootItem().getTracks() + 1) || (albumAdapter.getRootItem().getTracks() == 0)) {
            playList(position);
        } else {
            // not all tracks are loaded yet: load the rest first, then play from showServices
            maskView.setVisibility(View.VISIBLE);
            playAfterLoad = true;
            pendingPosition = position;
            albumPresenter.loadMore();
        }
    }

    private void playList(int position) {
        // The shared playlist is cleared, then only the adapter's playable items are sent.
        // adjustPosition converts the row position into an index for that list, since it is
        // separate from the adapter rows.
        MusicLifeApplication.getInstance().getPlaylistManager().clearPlaylist();
        List<AirableMusicService> list = albumAdapter.getPlayableItems();
        LogUtils.debug("Linnea clicked " + position);
        Log.d("rowan", "before::playList");
        albumPresenter.playTrackList(getActivity(), list, albumAdapter.adjustPosition(position), albumAdapter.getRootItem());
    }

    @Override
    public void setTitleAndSubtitle(String title, String subtitle) {
        Log.d("rowan", "AirableAlbumFragment::setTitleAndSubtitle title =" + title);
        // Non-empty values are stored for later republishing, but the title is sent to the title
        // bar as given, even when empty. title must be non-null, since equalsIgnoreCase is called
        // on it.
        if (isAdded() && titleViewModel != null) {
            if (!TextUtils.isEmpty(title)) {
                this.title = title;
            }
            if (!TextUtils.isEmpty(subtitle)) {
                this.subtitle = subtitle;
            }
            titleState.setTitle(title);
            // A title of Login, in any case, disables the right title button.
            if (title.equalsIgnoreCase("Login")) {
                titleState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.Disable);
            }
            if (subtitle != null) {
                titleState.setSubtitle(subtitle);
            }
            titleViewModel.setTitleInfo(titleState);
        }
    }

    public void showErrorMessage(String errorStr) {
        Log.d("rowan", "login::AirableMusicServicesFragment::showErrorMsg errorStr =" + errorStr);
        // A ViewStub has a parent only until it is inflated, so the first call inflates the error
        // layout and sets its text. Later calls just show the inflated view again and keep the
        // first message. Both paths clear the title and disable the right button.
        if (errorStub.getParent() != null) {
            Log.d("rowan", "login::title::AirableAlbumFragment::showErrorMsg");
            titleState.setTitle("");
            titleState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.Disable);
            titleState.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
            titleViewModel.setTitleInfo(titleState);
            errorView = errorStub.inflate();
            errorView.setVisibility(View.VISIBLE);
            TextView errorTV = (TextView) errorView.findViewById(R.id.error_msg_text);
            errorTV.setText(errorStr);
            errorStub.setVisibility(View.VISIBLE);
            Log.d("rowan", "login::AirableAlbumFragment::mErrorStub visibility =" + errorStub.getVisibility());
            Log.d("rowan", "login::AirableAlbumFragment::errorView visibility =" + errorView.getVisibility());
        } else {
            errorStub.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.VISIBLE);
            titleState.setTitle("");
            titleState.setRightImgStatus(AirableConstant.AirableTitleRightImgStatus.Disable);
            titleState.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
            titleViewModel.setTitleInfo(titleState);
            Log.d("rowan", "login::AirableAlbumFragment::mErrorStub is null");
            Log.d("rowan", "login::mErrorStub visibility =" + errorStub.getVisibility());
            Log.d("rowan", "login::errorView visibility =" + errorView.getVisibility());
        }
    }

    private void setupScrollListeners() {
        // On phones the cover view is registered as the header that zooms when pulled; tablets
        // skip the zoom.
        if (!UiUtils.isTablet()) {
            albumList.setZoomViewId(R.id.airable_album_page_album_cover_iv);
        }

        albumList.setOnEventListener(new PullToZoomHeaderRecyclerView.OnEventListener() {
            @Override
            public void onFetchCoverImgHeight(int coverImgHeight) {
                LogUtils.debug(TAG, "onFetchCoverImgHeight coverImgHeight = " + coverImgHeight
                        + " hangingImgheight = " + hangingImgHeight);

                // Only the first reported height is used, so later reports never move the
                // threshold.
                if (showHangingThreshold == 0) {
                    showHangingThreshold = coverImgHeight - hangingImgHeight;
                }
            }
        });

        albumList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy is positive when the list scrolls toward later rows, so the sum tracks
                // distance from the top; scrolling 300 px down and then 100 px back gives 200.
                scrollOffset = scrollOffset + dy;
                LogUtils.debug(TAG, "scroll offset = " + scrollOffset + " showHangingLayoutThreshold = " + showHangingThreshold);
                if (showHangingThreshold > 0) {
                    // Both position and direction are checked: scrolling down past the threshold
                    // shows the bar unless the adapter hides the play button, and scrolling up
                    // above it hides the bar.
                    if (scrollOffset >= showHangingThreshold && dy > 0) {
                        if (playNowHeadContainer.getVisibility() == View.GONE && albumAdapter.getHidePlayButton() == false) {
                            playNowHeadContainer.setVisibility(View.VISIBLE);
                        }
                    } else if (scrollOffset < showHangingThreshold && dy < 0) {
                        if (playNowHeadContainer.getVisibility() == View.VISIBLE) {
                            playNowHeadContainer.setVisibility(View.GONE);
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // The adapter is told the list is expanded while the user drags or a fling
                // settles, and collapsed once scrolling is idle.
                boolean isExpand = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING;
                if (albumAdapter != null) {
                    albumAdapter.setExpanded(isExpand);
                }
            }

        });
    }

    // Builds a sample DIDL item; the result is discarded.
    private void createDemoItem() {
        DIDLObject.Class itemClass = new DIDLObject.Class();
        itemClass.setValue("https://YOUR_AIRABLE_ID.airable.io/deezer/play/mp3/128/455564302");
        itemClass.setFriendlyName("Filthy");
        itemClass.setIncludeDerived(false);
        Res res = new Res();
        res.setDuration("04:53");
        res.setValue("https://YOUR_AIRABLE_ID.airable.io/deezer/play/mp3/128/455564302");
        new Item("455564302", "55996842", "Filthy", "Justin Timberlake", itemClass);
    }

    private void loadHangingImage(AirableMusicService service) {
        // The last image is used only when the list has at least two entries; with three images
        // index 2 is shown. With zero or one, the hanging image keeps whatever it showed before.
        if (service == null) return;
        String smallImg = null;
        List<AirableImage> imgList = service.getImages();
        if (imgList != null && imgList.size() > 1) {
            smallImg = imgList.get(imgList.size() - 1).getUrl();
            ImageLoader.getInstance().displayImage(smallImg, hangingImage);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent means the container's layout params are not applied to the
        // root view. initViews runs here, after onCreate has read the category that the adapter is
        // built with.
        View view = inflater.inflate(R.layout.fragment_airable_album, null);
        initViews(view);
        return view;
    }

    /**
     * Finds the views, sets up a vertical LinearLayoutManager and an adapter with no data for this
     * category, and starts the endless-scroll listener; data arrives later through showServices.
     */
    private void initViews(View v) {
        emptyStub = (ViewStub) v.findViewById(R.id.empty_directory_stub);
        loadingStub = (ViewStub) v.findViewById(R.id.loading_stub);
        loginStub = (ViewStub) v.findViewById(R.id.login_stub);
        albumList = (PullToZoomHeaderRecyclerView) v.findViewById(R.id.album_music_list_rv);
        hangingImage = (ImageView) v.findViewById(R.id.head_container_hanging_img);
        playNowHeadContainer = v.findViewById(R.id.play_now_button_head_container);
        playNowTextView = v.findViewById(R.id.head_container_play_now_tv);
        errorStub = (ViewStub) v.findViewById(R.id.error_msg_stub);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        maskView = v.findViewById(R.id.view_mask);
        // The mask starts hidden and is shown only while a play waits for tracks.
        maskView.setVisibility(View.GONE);

        albumList.setLayoutManager(layoutManager);

        playNowTextView.setOnClickListener(this);

        albumAdapter = new AirableAlbumAdapter(null, getActivity(), category);

        albumList.setAdapter(albumAdapter);
        albumAdapter.setListener(new AlbumActionListener());
        androidx.recyclerview.widget.DividerItemDecoration itemD = new androidx.recyclerview.widget.DividerItemDecoration(getActivity(), androidx.recyclerview.widget.DividerItemDecoration.VERTICAL);

        Drawable itemDecorator = ContextCompat.getDrawable(getActivity(), R.drawable.custom_item_decorator_dark);
        itemD.setDrawable(itemDecorator);
        // initNextPageFeature needs layoutManager, albumList and albumAdapter, all assigned above.
        initNextPageFeature();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before onCreateView, so category is known when initViews builds the adapter. With
        // arguments but no data_category key, category becomes album; with no arguments at all, it
        // stays null.
        super.onCreate(savedInstanceState);

        Log.d("rowan", "login::AirableAlbumFragment::onCreate");
        // Scoped to the activity, so the title bar and this page share one view model instance.
        titleViewModel = ViewModelProviders.of(getActivity()).get(TitleInfoViewModel.class);
        titleState = new TitleInfo();
        titleState.setLeftImgStatus(AirableConstant.AirableTitleLeftImgStatus.ShowNormal);
        Bundle args = getArguments();
        if (args != null) {
            category = args.getString("data_category", "album");
        }
        hangingImgHeight = getResources().getDimensionPixelSize(R.dimen.airable_album_page_hanging_img_height);
    }

    @Override
    public void setPresenter(PlaybackContract.PlaybackPresenter presenter) {
        // Most paths call albumPresenter without a null check, so this must be set before the list
        // is loaded, scrolled or tapped.
        albumPresenter = presenter;
    }

    @Override
    public void setTitle(String title) {
        Log.d("rowan", "setTitle =" + title);
        // Stores the title only when non-empty, but publishes it as given once the fragment is
        // added and the view model exists.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        }
        if (isAdded() && titleViewModel != null) {
            titleState.setTitle(title);
            titleViewModel.setTitleInfo(titleState);
        }
    }

    private void playUrl(String url) {
        // Calls a dynamic service url. If openAddToPlaylist does not take the response, a first
        // button with a url triggers a second call, and the response description is shown as a
        // toast. A failure of the first call shows its error message as a toast; a failure of the
        // second is ignored.
        AirableServiceManager.getInstance().callDynamicService(url, new ResponseListener<AirableMusicService>() {

            @Override
            public void onSuccess(AirableServiceManager.RequestType type, AirableMusicService response) {
                // When openAddToPlaylist returns true, nothing more happens in this callback.
                if (!AirableNavigator.openAddToPlaylist(response)) {
                    if (response != null && response.getButtons() != null && response.getButtons().size() > 0 && response.getButtons().get(0) != null && response.getButtons().get(0).getUrl() != null) {
                        // run the first button's url and refresh the current page with its result
                        LogUtils.debug(TAG, "action suceess, ready to run url:" + response.getButtons().get(0).getUrl());
                        AirableServiceManager.getInstance().callDynamicService(response.getButtons().get(0).getUrl(), new ResponseListener<AirableMusicService>() {
                            @Override
                            public void onSuccess(AirableServiceManager.RequestType type, AirableMusicService response) {
                                if (response != null) {
                                    // updateData gets false here, the same flag showServices
                                    // passes for a page that is not a load-more.
                                    albumAdapter.updateData(response, false);
                                    LogUtils.debug(TAG, "refreshed ui for doing action success");
                                }
                            }

                            @Override
                            public void onError(AirableServiceManager.RequestType type, int errorCode, String errorMsg) {
                            }

                        });
                    }
                    if (response != null) {
                        // The toast is shown right after the second call is started, without
                        // waiting for its result.
                        ToastUtils.show(response.getDescription());
                    }
                }
            }

            @Override
            public void onError(AirableServiceManager.RequestType type, int errorCode, String errorMsg) {
                ToastUtils.show(errorMsg);
            }

        });

    }

    private void showActionsDialog() {
        Log.d("rowan", "AirableAlbumFragment::showActionsDialog");
        // Nothing is shown until isAdded() is true and loaded is set, or when the album has no actions.
        // The dialog and its listener are built once and reused, and the titles are rebuilt on
        // every show.
        if (!isAdded() || !loaded) {
            return;
        }
        AirableMusicService albumData = albumAdapter.getRootItem();
        if (albumData == null) {
            LogUtils.error(TAG, "try showActionsDialog but get albumData from adapter is null!");
            return;
        }
        if (albumData.getActions() == null || albumData.getActions().size() == 0) {
            LogUtils.error(TAG, "try showActionsDialog but get action list is null or size == 0");
            return;
        }
        if (null == actionsDialog) {
            actionsDialog = new ActionBottomDialog(getActivity());
            actionsDialog.init();
            // The listener is created only once, so it reads the root item from the adapter when
            // an entry is chosen, not when the dialog was first built.
            actionsDialog.setActionListener(new ActionBottomDialog.ActionListener() {
                @Override
                public void onCancel() {
                    actionsDialog.dismiss();
                }

                @Override
                public void onActionSelected(int position) {
                    Log.d("rowan", "AirableAlbumFragment::position =" + position);
                    Log.d("rowan", "AirableAlbumFragment::size() =" + albumAdapter.getRootItem().getActions().size());
                    // Positions index the title list built below, where the actions come first in
                    // their own order, so position i runs the url of action i.
                    if (position < albumAdapter.getRootItem().getActions().size()) {
                        String url = albumAdapter.getRootItem().getActions().get(position).getUrl();
                        playUrl(url);
                    } else {
                        // the extra last entry toggles the album on the home screen
                        AirableItem airableItem = new AirableItem();
                        // Favourites are keyed by the third element of the root item's id list,
                        // the same key used for the label below.
                        if (airableItem.isFavourite(albumAdapter.getRootItem().getId().get(2)) == true) {
                            Log.d("rowan", "remove the data");
                            airableItem.removeFavourite(albumAdapter.getRootItem().getId().get(2));
                            // The list is stored back and then written to preferences as JSON
                            // under task list.
                            AirableItem.setFavourites(AirableItem.getFavourites());
                            saveTaskList();
                        } else {
                            Log.d("tobin", "mAlbumAdapter.getAlbumData() id= " + albumAdapter.getRootItem().getId().get(2));

                            AirableMusicService rootItem = albumAdapter.getRootItem();
                            Log.d("rowan", "");
                            // A new favourite is marked selected, filled from the root item, and
                            // placed at the front of the favourites list.
                            airableItem.setSelected(true);
                            airableItem.setIds(rootItem.getId());
                            airableItem.setImages(rootItem.getImages());
                            airableItem.setService(rootItem.getId().get(0));
                            airableItem.setCategory(rootItem.getUrl());
                            airableItem.setSubtitle(rootItem.getTitle());

                            if (rootItem.getArtist() != null) {
                                airableItem.setKind(rootItem.getArtist().getTitle());
                            } else {
                                airableItem.setKind("");
                            }
                            List<AirableItem> mTasksList = AirableItem.getFavourites();
                            mTasksList.add(0, airableItem);
                            AirableItem.setFavourites(mTasksList);
                            saveTaskList();
                        }
                    }
                    actionsDialog.dismiss();
                }
            });
        }
        List<String> titles = new ArrayList<>();
        for (AirableMusicService actionData : albumData.getActions()) {
            titles.add(actionData.getTitle());
            Log.d("rowan", "AirableAlbumFragment::actionData.getTitle() =" + actionData.getTitle());
        }
        // The final label depends on the favourite state at this moment: Remove from Home Screen
        // when the album is already a favourite, Add to Home Screen otherwise.
        AirableItem airableItem = new AirableItem();
        if (airableItem.isFavourite(albumAdapter.getRootItem().getId().get(2)) == true) {
            titles.add("Remove from Home Screen");
        } else {
            titles.add("Add to Home Screen");
        }
        actionsDialog.setActions(titles);
        // setActions receives one more title than there are actions, which matches the
        // extra-position handling in onActionSelected.
        actionsDialog.show();
    }

    /**
     * Removes the login fragment through the navigator's manager, returning early when that
     * manager is null, and then toggles the soft keyboard.
     */
    private void removeLoginFragment() {
        Log.d("rowan", "login::AirableAlbumFragment::removeLoginFragment");
        FragmentManager fm = FragmentNavigator.getInstance().getFragmentManager();
        if (fm == null) return;
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(loginFragment);
        transaction.commit();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
        getFragmentManager();
    }


    /**
     * Writes the whole favourites list as Gson JSON into the private shared preferences file,
     * replacing the previous value; apply() writes in the background.
     */
    private void saveTaskList() {
        new AirableItem();
        SharedPreferences mSharedPreferences = getActivity()
                .getSharedPreferences("shared preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        Gson gson = new Gson();
        mEditor.putString("task list", gson.toJson(AirableItem.getFavourites()));
        mEditor.apply();
    }

    /**
     * Uses the same preferences file as saveTaskList, but stores the recent-albums list under its
     * own key.
     */
    private void saveRecentSongs() {
        new AirableItem();
        SharedPreferences mSharedPreferences = getActivity()
                .getSharedPreferences("shared preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        Gson gson = new Gson();
        mEditor.putString("recentsongsdata", gson.toJson(AirableItem.getFavouriteAlbums()));
        mEditor.apply();
    }

    @Override
    public void onClick(View clickedView) {
        Log.d("rowan", "AirableAlbumFragment::onClick");
        switch (clickedView.getId()) {
            case R.id.head_container_play_now_tv:
                Log.d("rowan", "AirableAlbumFragment::onClick 2");
                playAlbum(0);
                break;
            default:
                break;
        }
    }
}
