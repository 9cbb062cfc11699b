/*
 * Presents an Airable browse page by requesting dynamic services or radio entries through
 * AirableServiceManager, with the presenter itself as the listener, and pushing results to the
 * view. onSuccess keeps the last response that has a music-service list in currentService, and
 * loadMore uses that response's pagination to fetch the next page. Radio responses are converted
 * into AirableMusicService, so both kinds are shown through the same showServices call. Playback
 * either hands a whole list to the player controller when the device type is supported, or queues
 * each item through playTrack.
 */
package com.quavorio.musiclife.presenter;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.bean.AirableRadioModel;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.model.DeviceDetails2;
import com.quavorio.musiclife.model.DeviceViewModel;
import com.quavorio.musiclife.util.AirableNavigator;
import com.quavorio.musiclife.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AirableAlbumPagePresenter implements PlaybackContract.PlaybackPresenter, ResponseListener {
    private static final String TAG = AirableAlbumPagePresenter.class.getSimpleName();

    private PlaybackContract.PlaybackView view;
    /**
     * Set by onSuccess from a response that has a service list or from a converted radio model;
     * loadMore and the radio title read it, so it can still hold an earlier response when a later
     * one comes back empty.
     */
    private AirableMusicService currentService;

    public AirableAlbumPagePresenter(PlaybackContract.PlaybackView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    public void onServiceLoaded(AirableMusicService serviceItem) {

    }


    /**
     * True only when pagination reports a current page above one: page 2 gives true and page 1
     * gives false, which the view uses to decide whether an earlier page exists.
     */
    private boolean hasPreviousPage(AirableMusicService musicService){
        return musicService.getContent()!= null && musicService.getContent().getPagination()!=null
                &&musicService.getContent().getPagination().getPages().getCurrentPage()>1;
    }

    /**
     * Clears the play queue and the indexed items before queuing, so items from an earlier list
     * are not mixed into the new one.
     */
    @Override
    public void playTrackList(FragmentActivity activity, List<AirableMusicService> itemList,
                              int filterPosition, AirableMusicService description) {
        if (itemList == null) {
            LogUtils.error(TAG, "stream list is null when playList on position is " + filterPosition);
            return;
        }
        AirableServiceManager.getInstance().clearPlayQueue();
        AirableServiceManager.getInstance().indexedItems.clear();
        if (ClingConfig.DEVICE_TYPE_SUPPORTED == ClingConfig.getDeviceType()){
            LogUtils.debug(" Filtered Position "+filterPosition);
            // A filter position of -1 starts playback at the first item. For example, -1 gives
            // position 0 and mode 0, while 4 gives position 4 and mode 3.
            int correctPosition = filterPosition == -1 ? 0 : filterPosition;
            MusicLifeApplication.getInstance().getPlaylistManager().addAirableServiceList(itemList, null);
            MusicLifeApplication.getInstance().getPlayerController().setCurrentConItemAt(correctPosition,false);
            MusicLifeApplication.getInstance().getPlayerController().pendingPlaylistMode = correctPosition == 0 ? 0 : 3;
            MusicLifeApplication.getInstance().getPlayerController().playListOnAvatar(MusicLifeApplication.getInstance().getPlaylistManager().getItems(), true);
    }
        else {
            // Each item is queued with replaceQueue false, its index and the list size, so
            // playTrack adds nothing to the playlist manager and only calls playServiceInQueue.
            for (int i = 0; i < itemList.size(); i++) {
                playTrack(activity,itemList.get(i), description,false,filterPosition, i,itemList.size());
            }
        }

    }

    /**
     * Reads id parts 0 to 2 for logging, so the item's id list must have at least three entries.
     */
    @Override
    public void toNextMusicServicePage(AirableMusicService item) {
        Log.d("nolan","AirableAlbumPagePresenter::toNextMusicServicePage");
        if (item != null) {
            view.setTitle("");
            LogUtils.debug(TAG, "current item clicked id:" + item.getId().get(0) + " " + item.getId().get(1)+ " " + item.getId().get(2));
            Log.d("nolan","current item clicked id:" + item.getId().get(0) + " " + item.getId().get(1)+ " " + item.getId().get(2));
            AirableNavigator.jumpToNextPage(item);

        }
    }

    /**
     * Builds display details for the item, optionally adds it to the playlist manager, then
     * delegates the actual queueing to AirableServiceManager.
     */
    @Override
    public void playTrack(FragmentActivity activity, AirableMusicService item, AirableMusicService description, boolean replaceQueue, int filterPosition, int index, int size) {
        DeviceDetails2 deviceDetails = new DeviceDetails2();

        if (item.getImages() != null) {
            // Uses the second image when more than one exists, otherwise the first. Three images
            // give index 1, and one image gives index 0.
            deviceDetails.setUrl(item.getImages().get(item.getImages().size() <= 1 ? 0 : 1).getUrl());
        } else {
            deviceDetails.setUrl("");
        }

        deviceDetails.setTitle(item.getTitle());
        deviceDetails.setType(item.getArtist() != null ? item.getArtist().getTitle() : "");

        DeviceViewModel deviceViewModel = ViewModelProviders.of(activity).get(DeviceViewModel.class);
        // Only a replacing call adds the single item, with the description's title when a
        // description is given and null otherwise.
        if (replaceQueue) {
            List<AirableMusicService> playListInList = new ArrayList<>();
            playListInList.add(item);
            if (description != null)
                MusicLifeApplication.getInstance().getPlaylistManager().addAirableServiceList(playListInList, description.getTitle());
            else
                MusicLifeApplication.getInstance().getPlaylistManager().addAirableServiceList(playListInList, null);
        }

        AirableServiceManager.getInstance().playServiceInQueue(activity, item,description,filterPosition,index,size);
    }

    @Override
    public void onSuccess(AirableServiceManager.RequestType requestType, Object data) {
        // MusicServices and DynamicService share one path. DynamicRadio has its own conversion
        // path, and any other request type is ignored.
        switch (requestType) {
            case MusicServices:
            case DynamicService:
                AirableMusicService musicService = (AirableMusicService) data;
                if (musicService == null) {
                    view.showEmpty();
                    break;
                }
                if (musicService.getContent() != null && musicService.getContent().getMusicServices() != null) {
                    // Stored only when the response carries a service list, so loadMore never
                    // pages from a response without one.
                    currentService = musicService;
                    view.showServices(requestType, musicService, hasPreviousPage(musicService));
                } else {
                    Log.d("nolan","AirableAlbumPagePresenter::DynamicService before showEmptyView");
                    // A response without services whose third id part is "login" in any case opens
                    // the login view with the response URL instead of the empty view.
                    if(musicService.getId().get(2).equalsIgnoreCase("login")){
                        view.hideLoading();
                        view.showLoginView(musicService.getUrl());
                    }else {
                        view.showEmpty();
                    }

                }

                String artistTitle = null;
                if (musicService.getArtist() != null && musicService.getArtist().getTitle() != null)
                    artistTitle = musicService.getArtist().getTitle();
                // The title and subtitle are set even when the empty or login view was shown. The
                // subtitle is null when there is no artist title.
                view.setTitleAndSubtitle(musicService.getTitle(), artistTitle);

                break;
            case DynamicRadio:
                AirableRadioModel radioModel = (AirableRadioModel) data;
                if (radioModel == null) {
                    Log.d("nolan","AirableAlbumPagePresenter::DynamicRadio before showEmptyView");
                    view.showEmpty();
                } else {
                    AirableMusicService musicDescription = convertRadioModel(radioModel);
                    currentService = musicDescription;
                    view.showServices(requestType, musicDescription, hasPreviousPage(musicDescription));
                }

                // Uses currentService rather than the new model, so a null radio response leaves
                // the title of the previous service in place.
                if (currentService != null) {
                    view.setTitle(currentService.getTitle());
                }
        }
    }

    @Override
    public void onError(AirableServiceManager.RequestType requestType, int code, String errorMsg) {
        view.hideLoading();
        view.showError(requestType, code, errorMsg);
    }

    /**
     * Does nothing for a null service. Otherwise it shows loading and sends the request with this
     * presenter as listener, so the result returns through onSuccess or onError.
     */
    @Override
    public void callDynamicService(AirableMusicService currentService, String replace) {
        Log.d("nolan","callDyanamicService::AirableAlbumPagePresenter");
        if (currentService != null) {
            view.showLoading();
            String url = currentService.getUrl();
            // A service titled "Favorites" in any case gets "?p=1" appended, so a URL ending in
            // /favorites becomes /favorites?p=1.
            if(currentService.getTitle().equalsIgnoreCase("Favorites")){
                url+="?p=1";
            }

            // The replace argument only chooses the request kind: "radio" in any case sends a
            // radio request, and anything else sends a dynamic service request.
            if (replace.equalsIgnoreCase("radio")) {
                AirableServiceManager.getInstance().callDynamicRadio(url, this);
            } else {
                AirableServiceManager.getInstance().callDynamicService(url, this);
            }
        }
    }

    @Override
    public void loadMore() {
        // Paging needs a stored service with a non-empty service list, and a non-empty next URL
        // from its pagination.
        if (currentService == null || currentService.getContent() == null || currentService.getContent().getMusicServices() == null ||
                currentService.getContent().getMusicServices().size() == 0) {
            return;
        }
        String nextUrl = null;
        if (currentService.getContent().getPagination() != null) {
            nextUrl = currentService.getContent().getPagination().getNextUrl();
        }
        if (TextUtils.isEmpty(nextUrl)) {
            return;
        }
        // The page returned to onSuccess replaces currentService, so each later call follows the
        // newest page's next URL.
        AirableServiceManager.getInstance().callDynamicService(nextUrl, this);
    }


    /**
     * Copies the radio fields one by one. Content and artist are not set here, so paging and the
     * artist subtitle come only from service responses.
     */
    private AirableMusicService convertRadioModel(AirableRadioModel radioDescriptionModel) {
        AirableMusicService musicService = new AirableMusicService();
        musicService.setId(radioDescriptionModel.getId());
        musicService.setTitle(radioDescriptionModel.getTitle());
        musicService.setUrl(radioDescriptionModel.getUrl());
        musicService.setActions(radioDescriptionModel.getActions());
        musicService.setImages(radioDescriptionModel.getImages());
        musicService.setDescription(radioDescriptionModel.getDescription());
        musicService.setLanguage(radioDescriptionModel.getLanguage());
        musicService.setPlace(radioDescriptionModel.getPlace());
        musicService.setStreams(radioDescriptionModel.getStreams());
        musicService.setSlogan(radioDescriptionModel.getSlogan());
        return musicService;
    }



}
