/*
 * Presenter for a browsable list of streaming-service entries. Requests go through the
 * AirableServiceManager singleton with this object as the ResponseListener, and onSuccess turns
 * each reply into one view call: a login or OAuth view, a search view, immediate playback of a
 * program, a typed list, or the empty view. A list reply is kept in currentService, the state that
 * setPagination and loadMore later read, so loadMore does nothing until a non-empty list has
 * arrived or select has set it. The playback methods hand items to the application's playlist
 * manager and then to the singleton.
 */
package com.quavorio.musiclife.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.bean.AirableDevice;
import com.quavorio.musiclife.airable.bean.AirableField;
import com.quavorio.musiclife.airable.bean.AirableFieldOption;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.bean.AirablePages;
import com.quavorio.musiclife.airable.bean.AirablePagination;
import com.quavorio.musiclife.airable.bean.AvatarAirableField;
import com.quavorio.musiclife.airable.bean.AvatarSearchResult;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.util.AirableNavigator;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class AirableMusicServicesPresenter implements AirableListContract.AirableListPresenter, ResponseListener {
    /**
     * Tag for the LogUtils lines only; the Log.d calls use their own tag.
     */
    private final static String logTag = "c";

    private AirableListContract.AirableListView view;
    /**
     * Last non-empty list reply, or the item passed to select; null until one of these happens.
     * setPagination needs it non-null.
     */
    private AirableMusicService currentService;

    /**
     * The constructor only wires the view; no request is made until start.
     */
    public AirableMusicServicesPresenter(AirableListContract.AirableListView view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * The device is stored on the singleton, so every presenter using AirableServiceManager sees
     * it; null keeps the current one.
     */
    public void setAirableDevice(AirableDevice airableDevice) {
        Log.d("arya", "datapath::setAirableDevice::");
        if (airableDevice != null) {
            Log.d("arya", "datapath::setAirableDevice:: before calling setCurrentAirableDevice");
            AirableServiceManager.getInstance().setDevice(airableDevice);
        }
    }
    @Override
    public void toNextMusicServicePage(AirableMusicService musicService) {
        Log.d("arya", "AirableMusicServicesPresenter::toNextMusicServicePage");
        if (musicService != null) {
            Log.d("arya", "AirableMusicServicesPresenter::toNextMusicServicePage musicService != null");
            view.setTitle("");
            LogUtils.debug("arya", "current item clicked id:" + musicService.getId().get(0) + " " + musicService.getId().get(1) + " " + musicService.getId().get(2));
            AirableNavigator.jumpToNextPage(musicService);
        }
    }

    @Override
    public AirableConstant.MusicServiceShowType getShowType(AirableMusicService musicService) {
        Log.d("arya", "AirableMusicServicePresenter:: before classifyDataType");
        return AirableServiceManager.getInstance().classifyServiceType(musicService);
    }

    @Override
    public void remove(AirableMusicService musicService) {
        AirableServiceManager.getInstance().callDynamicService(musicService.getUrl(), this);
    }

    @Override
    public void callDynamicService(AirableMusicService musicService) {
        Log.d("arya", "callDyanamicService::AirableMusicServicesPresenter");
        if (musicService != null) {
            view.showProgress();
            Log.d("arya", "title::callDyanamicService setTitle =" + musicService.getTitle());
            // set the title
            view.setTitle(musicService.getTitle());

            String url = musicService.getUrl();
            // The match ignores case, so a "FAVORITES" entry with url ".../favorites" is requested
            // as ".../favorites?p=1".
            if (musicService.getTitle() != null && musicService.getTitle().equalsIgnoreCase("Favorites")) {
                url = musicService.getUrl() + "?p=1";
            }

            // The alternate request is used only when all three hold: the device type is
            // DEVICE_TYPE_SUPPORTED, the url contains a tidal or qobuz search path, and the
            // entry's view type is NORMAL_ITEM. Every other combination uses callDynamicService.
            if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED && (url.contains("/tidal/search") || url.contains("/qobuz/search"))) {
                if (musicService.getViewItemType() != null && musicService.getViewItemType().equals(AirableConstant.MusicServiceItemType.NORMAL_ITEM)) {
                    AirableServiceManager.getInstance().callDynamicServiceAlt(url, this);
                }
                else {
                    AirableServiceManager.getInstance().callDynamicService(url, this);
                }
            } else {
                AirableServiceManager.getInstance().callDynamicService(url, this);
            }
        }
    }

    @Override
    public void start() {
        Log.d("arya", "datapath::AirableMusicServicesPresenter::start");
        if (AirableServiceManager.getInstance().hasDevice()) {
            Log.d("arya", "datapath::AirableMusicServicesPresenter::start before calling getMusicServices");
            view.showProgress();
            AirableServiceManager.getInstance().getMusicServices(this);
        }
    }

    @Override
    public void onSuccess(AirableServiceManager.RequestType requestType, Object object) {
        Log.d("arya", "datapath::AirableMusicServicesPresenter onSuccess");
        view.dismissProgress();
        switch (requestType) {
            case MusicServices:
                Log.d("arya", "datapath::Airable musicServicespresenter");
                // Runs only while no provider list is stored. It saves a JSON object that maps
                // each service title to true, kept in list order by the LinkedHashMap; titles "A"
                // and "B" give {"A":true,"B":true}, and a repeated title keeps one key.
                if (AppUtils.getStreamingServiceProvider() == null) {
                    List<AirableMusicService> itemUIList = ((AirableMusicService) object).getContent().getMusicServices();
                    List<String> itemIDList = new LinkedList<>();
                    LinkedHashMap<String, Boolean> hashMap = new LinkedHashMap<>();
                    for (int index = 0; index < itemUIList.size(); ++index) {
                        AirableMusicService result = itemUIList.get(index);
                        itemIDList.add(result.getTitle());
                        hashMap.put(result.getTitle(), true);
                    }
                    String hashMapString = new Gson().toJson(hashMap);
                    Log.d("arya", "streamingdata hashMapString =" + hashMapString);
                    AppUtils.saveStreamingServiceProvider(hashMapString);
                }
                // fall through: the result is also handled as dynamic service data

            case DynamicService:
                AirableMusicService searchResult;

                // Two reply types are accepted. An AirableMusicService is used as is; an
                // AvatarSearchResult is copied field by field into a new AirableMusicService so
                // that handleServiceData sees a single type. Any other object produces no view
                // call beyond the dismissed progress.
                if (object instanceof AirableMusicService) {
                    searchResult = (AirableMusicService) object;

                    Log.d("arya", "datapath::AirableMusicServicePresenter::case DynamicService::onSuccess =" + searchResult.getUrl());
                    handleServiceData(requestType, searchResult);

                } else if (object instanceof AvatarSearchResult) {
                    AvatarSearchResult avatarSearchResult = (AvatarSearchResult) object;
                    searchResult = new AirableMusicService();
                    searchResult.setId(avatarSearchResult.getId());
                    searchResult.setUrl(avatarSearchResult.getUrl());
                    searchResult.setStreams(avatarSearchResult.getStreams());
                    searchResult.setActions(avatarSearchResult.getActions());
                    searchResult.setAlbum(avatarSearchResult.getAlbum());
                    searchResult.setArtist(avatarSearchResult.getArtist());
                    searchResult.setMusicServices(avatarSearchResult.getMusicServices());
                    List<AirableField> airableFieldList = new ArrayList<>();
                    if (avatarSearchResult.getFields() != null) {
                        // Each avatar field becomes an AirableField. When options are present it
                        // gets five fixed options whose values are all, playlists, artists, albums
                        // and tracks, in that list order, with labels taken from the avatar
                        // options. Without options it gets an empty list.
                        for (AvatarAirableField avatarAirableField : avatarSearchResult.getFields()) {
                            AirableField airableField = new AirableField();
                            List<AirableFieldOption> airableFieldOptionList = new ArrayList<>();
                            if (avatarAirableField.getOptions() != null) {
                                AirableFieldOption airableFieldOptionAll = new AirableFieldOption();
                                airableFieldOptionAll.setValue("all");
                                airableFieldOptionAll.setLabel(avatarAirableField.getOptions().getAll());
                                AirableFieldOption airableFieldOptionPlaylists = new AirableFieldOption();
                                airableFieldOptionPlaylists.setValue("playlists");
                                airableFieldOptionPlaylists.setLabel(avatarAirableField.getOptions().getPlaylists());
                                AirableFieldOption airableFieldOptionAlbums = new AirableFieldOption();
                                airableFieldOptionAlbums.setValue("albums");
                                airableFieldOptionAlbums.setLabel(avatarAirableField.getOptions().getAlbums());
                                AirableFieldOption airableFieldOptionArtists = new AirableFieldOption();
                                airableFieldOptionArtists.setValue("artists");
                                airableFieldOptionArtists.setLabel(avatarAirableField.getOptions().getArtists());
                                AirableFieldOption airableFieldOptionTracks = new AirableFieldOption();
                                airableFieldOptionTracks.setValue("tracks");
                                airableFieldOptionTracks.setLabel(avatarAirableField.getOptions().getTracks());

                                airableFieldOptionList.add(airableFieldOptionAll);
                                airableFieldOptionList.add(airableFieldOptionPlaylists);
                                airableFieldOptionList.add(airableFieldOptionArtists);
                                airableFieldOptionList.add(airableFieldOptionAlbums);
                                airableFieldOptionList.add(airableFieldOptionTracks);
                            }
                            airableField.setId(avatarAirableField.getId());
                            airableField.setMessage(avatarAirableField.getMessage());
                            airableField.setTitle(avatarAirableField.getTitle());
                            airableField.setType(avatarAirableField.getType());
                            airableField.setDescription(avatarAirableField.getDescription());
                            airableField.setRequired(avatarAirableField.isRequired());
                            airableField.setOptions(airableFieldOptionList);
                            airableFieldList.add(airableField);
                        }
                    }
                    // A result without fields gets an empty list here, not null.
                    searchResult.setFields(airableFieldList);
                    searchResult.setButtons(avatarSearchResult.getButtons());
                    searchResult.setContent(avatarSearchResult.getContent());
                    searchResult.setCurrentIsChecked(avatarSearchResult.isCurrentIsChecked());
                    searchResult.setImages(avatarSearchResult.getImages());
                    searchResult.setLanguage(avatarSearchResult.getLanguage());
                    searchResult.setPagination(avatarSearchResult.getPagination());
                    searchResult.setPlace(avatarSearchResult.getPlace());
                    searchResult.setSlogan(avatarSearchResult.getSlogan());
                    searchResult.setViewItemType(avatarSearchResult.getViewItemType());
                    searchResult.setTracks(avatarSearchResult.getTracks());
                    searchResult.setType(avatarSearchResult.getType());

                    Log.d("arya", "datapath::AirableMusicServicePresenter::case AvatarSearchResult::onSuccess");
                    handleServiceData(requestType, searchResult);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Dispatch rests on getId(): index 2 is the kind and index 1 the category, so three elements
     * are required. The checks run in order: login, oauth, search outside a listing, program
     * category, and otherwise a list or the empty view.
     */
    private void handleServiceData(AirableServiceManager.RequestType requestType, AirableMusicService searchResult) {

        Log.d("arya", "datapath::setAirableData AirableCommand =" + requestType);
        // A login result needs at least one button. Its first button's url opens the login view.
        if (searchResult.getId().get(2).equalsIgnoreCase("login")) {
            String loginUrl = searchResult.getButtons().get(0).getUrl();
            view.showLoginView(loginUrl);
        } else {
            // OAuth takes the second button's url, so the reply needs at least two buttons. The
            // title becomes the upper-cased first id, and the early return skips the final title
            // update so that title stays.
            if (searchResult.getId().get(2).equalsIgnoreCase("oauth")) {
                String oAuthUrl = searchResult.getButtons().get(1).getUrl();
                Log.d("arya", "title::callDyanamicService setTitle ::setAirableData");

                view.setTitle(searchResult.getId().get(0).toUpperCase());
                view.showLoginWebView(oAuthUrl);
                return;
            } else if (searchResult.getId().get(2).equalsIgnoreCase("search") &&
                    !searchResult.getId().get(1).equalsIgnoreCase("listing")) {
                view.showSearchView(searchResult);
            } else if ("program".equals(searchResult.getId().get(1))) {
                // The program branch adds the whole content list to the playlist manager, named
                // after the first entry's title, then plays that first entry, passing it as both
                // service arguments. Empty content logs and returns before the final title update.
                if (searchResult == null || searchResult.getContent() == null
                        || searchResult.getContent().getMusicServices() == null
                        || searchResult.getContent().getMusicServices().size() == 0) {
                    LogUtils.error(logTag, "data null when item is program!");
                    return;
                }
                MusicLifeApplication.getInstance().getPlaylistManager().addAirableServiceList(
                        searchResult.getContent().getMusicServices(),
                        searchResult.getContent().getMusicServices().get(0).getTitle());
                AirableServiceManager.getInstance().playServiceSimple(MusicLifeApplication.getAppContext(),
                        searchResult.getContent().getMusicServices().get(0),
                        searchResult.getContent().getMusicServices().get(0));
            } else {
                // Only non-empty content becomes currentService, which is what setPagination and
                // loadMore later work on. Empty content clears the view.
                if (searchResult.getContent() != null
                        && searchResult.getContent().getMusicServices() != null
                        && searchResult.getContent().getMusicServices().size() != 0) {
                    currentService = searchResult;
                    LogUtils.debug(logTag, "instance id:" + hashCode());

                    Log.d("arya", "datapath::AirableMusicServicePresenter:: before onGetServicesSuccess");
                    view.showItemAs(requestType, currentService, getShowType(currentService));
                } else {
                    view.showEmptyView();
                }
            }
        }
        // Reached by every branch except oauth and an empty program. A title equal to "Login" in
        // any case is not shown, so the login screen keeps the title already set.
        if (searchResult.getTitle() != null && !searchResult.getTitle().equalsIgnoreCase("Login")) {
            Log.d("arya", "title::callDyanamicService setTitle ::setAirableData::Login");
            view.setTitle(searchResult.getTitle());
        }
    }

    @Override
    public void onError(
            AirableServiceManager.RequestType requestType, int errorCode, String errorMessage) {
        Log.d("arya", "datapath::AirableMusicServicesPresenter onFailure errorMsg = " + errorMessage);
        view.dismissProgress();
        view.onGetServiceFailed(requestType, errorCode, errorMessage);
    }

    @Override
    public void setPagination(AirablePagination pagination) {
        if (currentService.getContent() == null) {
            currentService.setContent(new AirableMusicService());
        }
        currentService.getContent().setPagination(pagination);
    }

    @Override
    public void loadMore() {
        if (currentService != null && currentService.getContent() != null
                && currentService.getContent().getMusicServices() != null
                && currentService.getContent().getMusicServices().size() != 0) {
            final String nextUrl = currentService.getContent().getPagination() != null
                    ? currentService.getContent().getPagination().getNextUrl() : null;
            if (TextUtils.isEmpty(nextUrl)) {
                if (currentService.getContent().getPagination() == null) {
                    return;
                }
                AirablePages pages = currentService.getContent().getPagination().getPages();
                if (pages == null || pages.getUrlFormat() == null || pages.getReplaceStr() == null) {
                    return;
                }
                int[] totalPages = pages.getTotalPages();
                // The last element of totalPages is taken as the highest page. With currentPage 3
                // and totalPages [1,2,3], 3 < 4 stops here.
                if (totalPages.length == 0 || totalPages[totalPages.length - 1] < pages.getCurrentPage() + 1) {
                    // last page
                    return;
                }
                String pageUrl = pages.getUrlFormat()
                        .replace(pages.getReplaceStr(), (pages.getCurrentPage() + 1) + "");
                if (TextUtils.isEmpty(pageUrl)) {
                    return;
                }
                AirableServiceManager.getInstance().callDynamicService(pageUrl, this);
            }
            else {
                AirableServiceManager.getInstance().callDynamicService(nextUrl, this);
            }
        }
    }

    @Override
    public void playTrack(Context context, AirableMusicService data) {
        if (data == null) {
            LogUtils.error(logTag, "music data is null when trying to play a track");
            return;
        }
        List<AirableMusicService> dataList = new ArrayList<>();
        dataList.add(data);

        MusicLifeApplication.getInstance()
                .getPlaylistManager().addAirableServiceList(dataList, data.getTitle());
        AirableServiceManager.getInstance().playServiceSimple(context, dataList.get(0), data);
    }

    @Override
    public void playAll(Context context, AirableMusicService data, List<AirableMusicService> dataList, int position) {
        if (dataList == null) {
            LogUtils.error(logTag, "dataList is null when trying to play a track list");
            return;
        }
        AirableServiceManager.getInstance().clearPlayQueue();
        AirableServiceManager.getInstance().indexedItems.clear();
        for (int index = 0; index < dataList.size(); index++) {
            AirableServiceManager.getInstance().playServiceAt(context, dataList.get(index), position, index, dataList.size());
        }
    }

    @Override
    public void select(AirableMusicService data) {
        currentService = data;
    }
}
