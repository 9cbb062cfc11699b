package com.quavorio.musiclife.airable.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.airable.api.AirableApiClient;
import com.quavorio.musiclife.airable.api.ResponseCallback;
import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.bean.AirableDevice;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.bean.AirablePagination;
import com.quavorio.musiclife.model.PlaylistManager;
import com.quavorio.musiclife.util.LogUtils;
import com.wireme.activity.BrowseEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The one way every Airable job goes: requests to the Airable web API (answers come back to a
 * ResponseListener tagged with a RequestType) and handing Airable items to the player.
 */
public class AirableServiceManager {
    private static final String TAG = AirableServiceManager.class.getSimpleName();

    public enum RequestType {
        Login, MusicServices, DynamicService, DynamicRadio
    }

    private static AirableServiceManager instance;

    /** The items last handed to the player, in queue order. */
    public final List<AirableMusicService> indexedItems = new ArrayList<>();
    private AirableDevice device;

    public static synchronized AirableServiceManager getInstance() {
        if (instance == null) {
            instance = new AirableServiceManager();
        }
        return instance;
    }

    private AirableApi api() {
        return AirableApiClient.getInstance().service;
    }

    public void setDevice(AirableDevice device) {
        this.device = device;
    }

    public boolean hasDevice() {
        return device != null;
    }

    public void getMusicServices(ResponseListener listener) {
        api().getMusicServices(device.getDevice(), device.getLocal(), device.getName(), device.getVersion())
                .enqueue(new ResponseCallback<AirableMusicService>(RequestType.MusicServices, listener));
    }

    public void callDynamicService(String url, ResponseListener listener) {
        api().getService(url).enqueue(new ResponseCallback<AirableMusicService>(RequestType.DynamicService, listener));
    }

    /** Speaker-side search pages: their form fields carry one options object. */
    public void callDynamicServiceAlt(String url, ResponseListener listener) {
        api().getAvatarService(url).enqueue(new ResponseCallback<>(RequestType.DynamicService, listener));
    }

    public void callDynamicRadio(String url, ResponseListener listener) {
        api().getRadio(url).enqueue(new ResponseCallback<>(RequestType.DynamicRadio, listener));
    }

    /** Runs an item action (its url) and answers with the resulting page or notice. */
    public void request(String url, ResponseListener<AirableMusicService> listener) {
        callDynamicService(url, listener);
    }

    public void login(String url, String userName, String password, ResponseListener listener) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("username", userName);
        credentials.addProperty("password", password);
        api().login(url, credentials).enqueue(new ResponseCallback<AirableMusicService>(RequestType.Login, listener));
    }

    /**
     * How a page is laid out: the root gives the service list, sections give ALL (ArtistDetail on an
     * artist page), and plain lists go by the kind (id[1]) of their first entry. Pages after the
     * first are the LoadMore form, so they are appended.
     */
    public AirableConstant.MusicServiceShowType classifyServiceType(AirableMusicService service) {
        if (service == null || service.getContent() == null || service.getContent().getMusicServices() == null
                || service.getContent().getMusicServices().isEmpty()) {
            return AirableConstant.MusicServiceShowType.NormalList;
        }
        String pageKind = kind(service);
        if ("root".equals(pageKind)) {
            return AirableConstant.MusicServiceShowType.NewNormalList;
        }
        AirableMusicService first = service.getContent().getMusicServices().get(0);
        if (first.getContent() != null) {
            return "artist".equals(pageKind) ? AirableConstant.MusicServiceShowType.ArtistDetail
                    : AirableConstant.MusicServiceShowType.ALL;
        }
        AirablePagination pagination = service.getContent().getPagination();
        boolean more = pagination != null && pagination.getPages() != null && pagination.getPages().getCurrentPage() > 1;
        switch (kind(first)) {
            case "album":
                return more ? AirableConstant.MusicServiceShowType.AlbumListLoadMore : AirableConstant.MusicServiceShowType.AlbumList;
            case "artist":
                return more ? AirableConstant.MusicServiceShowType.ArtistsLoadMore : AirableConstant.MusicServiceShowType.Artists;
            case "playlist":
                return more ? AirableConstant.MusicServiceShowType.PlayListsLoadMore : AirableConstant.MusicServiceShowType.PlayLists;
            case "track":
                return more ? AirableConstant.MusicServiceShowType.TrackListLoadMore : AirableConstant.MusicServiceShowType.TrackList;
            case "program":
                return AirableConstant.MusicServiceShowType.ProgramList;
            default:
                return more ? AirableConstant.MusicServiceShowType.NormalListLoadMore : AirableConstant.MusicServiceShowType.NormalList;
        }
    }

    private static String kind(AirableMusicService service) {
        return service.getId() != null && service.getId().size() > 1 ? service.getId().get(1) : "";
    }

    private PlaylistManager playlist() {
        return MusicLifeApplication.getInstance().getPlaylistManager();
    }

    public void clearPlayQueue() {
        playlist().clearPlaylist();
    }

    /** Plays item from the queue the caller has just filled. */
    public void playServiceSimple(Context context, AirableMusicService item, AirableMusicService data) {
        indexedItems.clear();
        indexedItems.add(item);
        List<BrowseEntry> entries = playlist().getItems();
        int position = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (item.getId() != null && item.getId().equals(entries.get(i).getIds())) {
                position = i;
                break;
            }
        }
        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItemAt(position, true);
    }

    /**
     * Called once per track of a list (index of size). The last call puts the gathered tracks in the
     * queue and starts the one at position. A size below 1 plays the item alone.
     */
    public void playServiceAt(Context context, AirableMusicService item, int position, int index, int size) {
        queueAndPlay(item, null, position, index, size);
    }

    /** As playServiceAt, with the album (description) title for the queued tracks. */
    public void playServiceInQueue(Context context, AirableMusicService item, AirableMusicService description,
                                   int filterPosition, int index, int size) {
        queueAndPlay(item, description != null ? description.getTitle() : null, filterPosition == -1 ? 0 : filterPosition, index, size);
    }

    private void queueAndPlay(AirableMusicService item, String album, int position, int index, int size) {
        if (size <= 0) {
            // a single item, not part of a list
            indexedItems.clear();
            position = 0;
            index = 0;
            size = 1;
        }
        indexedItems.add(item);
        if (index != size - 1) {
            return;
        }
        playlist().addAirableServiceList(new ArrayList<>(indexedItems), album);
        MusicLifeApplication.getInstance().getPlayerController().setCurrentConItemAt(position, true);
    }

    /**
     * The renderer refused the stream of an Airable queue entry: asks the item's page again for a
     * fresh stream and plays that, once per new stream url.
     */
    public void playItem(Context context, final BrowseEntry entry, String codec, String itemId) {
        AirableMusicService found = null;
        for (AirableMusicService item : indexedItems) {
            if (item.getId() != null && !item.getId().isEmpty() && item.getId().get(Math.min(2, item.getId().size() - 1)).equals(itemId)) {
                found = item;
                break;
            }
        }
        if (found == null || found.getUrl() == null) {
            LogUtils.error(TAG, "no airable item to play for " + itemId);
            return;
        }
        callDynamicService(found.getUrl(), new ResponseListener<AirableMusicService>() {
            @Override
            public void onSuccess(RequestType requestType, AirableMusicService response) {
                if (response == null || response.getStreams() == null || response.getStreams().isEmpty()) {
                    return;
                }
                String url = response.getStreams().get(response.getStreams().size() - 1).getUrl();
                if (url.equals(entry.getItem().getFirstResource().getValue())) {
                    return;
                }
                entry.getItem().getFirstResource().setValue(url);
                MusicLifeApplication.getInstance().getPlayerController().setCurrentConItem(entry, true);
            }

            @Override
            public void onError(RequestType requestType, int errorCode, String errorMes) {
                LogUtils.error(TAG, "airable item " + itemId + " not played: " + errorMes);
            }
        });
    }
}
