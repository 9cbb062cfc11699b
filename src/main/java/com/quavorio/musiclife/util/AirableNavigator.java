/*
 * Routes a tapped Airable service entry to the matching screen, deciding by its id list, whose
 * index 1 holds a kind such as "action", "album", "playlist", "feed" or "radio" and whose index 2
 * holds a sub-kind such as "logout" or a playlist-insert marker. openAddToPlaylist turns the
 * entry's first field and first button into a Bundle for AddToPlaylistFragment. jumpToNextPage
 * either calls the entry's URL to log out, or opens an album-style or generic services fragment in
 * the R.id.library container and then hands the entry to a new presenter bound to that fragment.
 * Each fragment tag joins the fragment's TAG with a URL.
 */
package com.quavorio.musiclife.util;

import android.os.Bundle;
import android.util.Log;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.bean.AirableField;
import com.quavorio.musiclife.airable.bean.AirableFieldOption;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.common.ActionData;
import com.quavorio.musiclife.navigation.FragmentNavigator;
import com.quavorio.musiclife.airable.ui.AddToPlaylistFragment;
import com.quavorio.musiclife.airable.ui.AirableAlbumFragment;
import com.quavorio.musiclife.airable.ui.AirableMusicServicesFragment;
import com.quavorio.musiclife.presenter.AirableAlbumPagePresenter;
import com.quavorio.musiclife.presenter.AirableMusicServicesPresenter;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.List;

/**
 * Description：导航的工具类<br>
 * <br>
 */
public class AirableNavigator {

    private static final String TAG = "AirableNavigator";

    /**
     * True only when id entry 1 is exactly "action" and entry 2 is exactly "playlist.insert",
     * compared case-sensitively; the list must hold at least three entries, since get(1) and
     * get(2) are read without a size check.
     */
    public static boolean isPlaylistInsertAction(AirableMusicService link) {

        if (link != null && link.getId() != null && link.getId().get(1).equals("action") && link.getId().get(2).equals("playlist.insert")) {
            return true;
        }
        return false;
    }

    /**
     * Uses a looser test than isPlaylistInsertAction: entry 1 is not read, and entry 2 only has to
     * contain both "playlist" and "insert", so "playlist.insert" passes and "playlist.remove" does
     * not. Returns false without navigating when that test fails or there is no first field, and
     * returns true after opening the fragment.
     */
    public static boolean openAddToPlaylist(AirableMusicService airableService) {
        if (airableService == null
                || airableService.getId() == null
                || airableService.getId().size() <= 2
                || !airableService.getId().get(2).contains("playlist") || !airableService.getId().get(2).contains("insert")) {
            return false;
        }

        String pageTitle = airableService.getTitle();
        String inputTitle, inputKey, inputBaseUrl;
        if (airableService.getFields() == null || airableService.getFields().size() == 0 || airableService.getFields().get(0) == null) {
            return false;
        }
        AirableField field = airableService.getFields().get(0);
        inputTitle = field.getTitle();


        // String concatenation turns a null third id entry into the text "null" rather than a null
        // key.
        inputKey = "" + field.getId().get(2);
        // Expects a non-null button list with at least one entry; this is not checked.
        inputBaseUrl = airableService.getButtons().get(0).getUrl();


        List<AirableFieldOption> options = field.getOptions();

        Bundle args = new Bundle();
        args.putString("page_title", pageTitle);
        args.putString("title", inputTitle);
        args.putString("key", inputKey);
        args.putString("add_to_pplaylist_base_url", inputBaseUrl);
        // The cast expects the options list to be Serializable, for example an ArrayList; a null
        // list is stored as null.
        args.putSerializable("options", (Serializable) options);
        FragmentNavigator.getInstance().openFragment(AddToPlaylistFragment.class, args, R.id.library, AddToPlaylistFragment.TAG + "_" + inputBaseUrl, true);
        return true;
    }

    /**
     * Expects a non-null entry whose id list has at least three entries, because get(2) is read
     * before any check. The "logout" test on entry 2 (case-insensitive) wins over the kind test on
     * entry 1, so an album entry whose entry 2 is "Logout" still logs out.
     */
    public static void jumpToNextPage(AirableMusicService linkedService) {
                Log.d("navdebug", "PageJumpHelper::airableFragmentJumpToNextPage " + linkedService.getTitle());
                Log.d("navdebug", "PageJumpHelper::airableFragmentJumpToNextPage " + linkedService.getId().get(2));
                if (linkedService.getId().get(2).equalsIgnoreCase("logout")){
                    // On success, pops one back-stack entry and posts an ActionData named after id
                    // entry 0 on the default EventBus for subscribers. onError is empty, so a
                    // failed call changes no screen.
                    AirableServiceManager.getInstance().callDynamicService(linkedService.getUrl(), new ResponseListener<AirableMusicService>() {
                        @Override
                        public void onSuccess(AirableServiceManager.RequestType requestType, AirableMusicService airableRootServicesResult) {
                            FragmentNavigator.getInstance().popBackStack();
                            if (linkedService.getId()!=null && linkedService.getId().size()!=0){
                                LogUtils.debug( TAG, "Airable logout the platform --------->" + linkedService.getId().get(0));
                                ActionData ad = new ActionData();
                                ad.setActionName(linkedService.getId().get(0));
                                EventBus.getDefault().post(ad);
                            }else {
                                LogUtils.error( TAG, "Airable logout but get id array null , can not post logout event!");
                            }
                        }

                        @Override
                        public void onError(AirableServiceManager.RequestType requestType, int errorCode, String message) {

                        }
                    });
                }else if (linkedService.getId().get(1).equalsIgnoreCase("album") || linkedService.getId().get(1).equalsIgnoreCase("playlist") || linkedService.getId().get(1).equalsIgnoreCase("feed") || linkedService.getId().get(1).equalsIgnoreCase("radio")) {
                    Bundle args = new Bundle();
                    // The kind is passed both to the fragment and to the presenter, keeping its
                    // original case, for example "Album", since the match ignored case.
                    args.putString("data_category",linkedService.getId().get(1));
                    Log.d("navdebug", "PageJumpHelper::airableFragmentJumpToNextPage::before starting AirableAlbumFragment");
                    AirableAlbumFragment fr = (AirableAlbumFragment) FragmentNavigator.getInstance().openFragment(AirableAlbumFragment.class, args, R.id.library, AirableAlbumFragment.TAG + "_" + linkedService.getUrl(), true);
                    // The presenter is built only after openFragment has returned the fragment,
                    // and it is given that fragment as it starts loading the entry.
                    new AirableAlbumPagePresenter(fr).callDynamicService(linkedService, linkedService.getId().get(1));
                } else {
                    Bundle args = new Bundle();
                    // Any other kind opens the generic services list, which gets the entry's URL
                    // under "Base_URL" and loads it through its own presenter.
                    args.putString("Base_URL",linkedService.getUrl());
                    Log.d("navdebug", "PageJumpHelper::airableFragmentJumpToNextPage calling AirableMusicServicesFragment ");
                    AirableMusicServicesFragment fragment = (AirableMusicServicesFragment) FragmentNavigator.getInstance().openFragment(AirableMusicServicesFragment.class, args, R.id.library, AirableMusicServicesFragment.TAG + "_" + linkedService.getUrl(), true);
                    new AirableMusicServicesPresenter(fragment).callDynamicService( linkedService);
                }

    }
}
