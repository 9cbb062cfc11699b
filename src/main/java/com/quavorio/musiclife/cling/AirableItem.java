/*
 * Holds one browsable item's title, subtitle, ids, images, service, category, kind, selection flag
 * and a related item, and derives display text from service, category and kind. Two static lists
 * hold favourites and favourite albums for the whole process, and every instance reads and changes
 * the same lists. The favourite checks and removal compare an id against the third entry (index 2)
 * of each stored item's id list, ignoring case. So every item placed in either list needs at least
 * three ids, or get(2) throws IndexOutOfBoundsException.
 */
package com.quavorio.musiclife.cling;

import android.util.Log;

import com.quavorio.musiclife.airable.bean.AirableImage;

import java.util.ArrayList;
import java.util.List;

public class AirableItem {
    /**
     * Process-wide favourites read by isFavourite and changed by removeFavourite. setFavourites
     * stores the given list reference itself, so it must be mutable for removal to work.
     */
    private static List<AirableItem> favourites = new ArrayList<>();

    /**
     * Process-wide favourite albums, consulted only by isAlbumFavourite and replaced wholesale by
     * setFavouriteAlbums.
     */
    private static List<AirableItem> favouriteAlbums = new ArrayList<>();

    public static List<AirableItem> getFavourites() {
        return favourites;
    }

    public static List<AirableItem> getFavouriteAlbums() {
        return favouriteAlbums;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    private String title;

    private List<String> ids;
    private List<AirableImage> images;

    public String getTitle() {
        return title;
    }

    public List<String> getIds() {
        return ids;
    }

    private String service;
    private String subtitle;
    private String category;
    private boolean selected;
    private String kind;

    public List<AirableImage> getImages() {
        return images;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * Keys are matched case-sensitively, so "deezer" gives "Deezer" but "Deezer" falls through to
     * the category checks. A null service returns null before category is read. In the fallback
     * branch category must be non-null or contains throws NullPointerException. Radio is tested
     * before feed, so service "x" with category "radio/feed" gives "Internet Radio".
     */
    public String getServiceDisplayName() {
        if(service == null)
        {
            return service;
        }
        if(service.equals("deezer")){
            return "Deezer";
        }
        else if(service.equals("highresaudio"))
        {
            return "HIGHRESAUDIO";
        }
        else if(service.equals("napster"))
        {
            return "Napster";
        }
        else if(service.equals("qobuz"))
        {
            return "Qobuz";
        }
        else if(service.equals("tidal"))
        {
            return "TIDAL";
        }
        else {
            if(category.contains("radio"))
            {
                return "Internet Radio";
            }

            if(category.contains("feed"))
            {
                return "Podcast";
            }

            return service;
        }
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCategory() {
         return category;
    }

    public boolean isSelected() {
        return selected;
    }

    public static void setFavourites(List<AirableItem> favourites) {
        AirableItem.favourites = favourites;
    }

    public AirableItem related;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setImages(List<AirableImage> images) {
        this.images = images;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
    public String getService(){return service;}

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public static void setFavouriteAlbums(List<AirableItem> favouriteAlbums) {
        AirableItem.favouriteAlbums = favouriteAlbums;
    }

    public String getKind() {
        // Substitutes "Playlist" only when kind is the empty string and category contains
        // "playlist". Every other case, including a null kind, returns kind as stored.
        if(kind != null && category != null && kind.equals("") && category.contains("playlist"))
        {
            return "Playlist";
        }
        return kind;
    }

    /**
     * Reads only the static album list, so the result does not depend on which instance is asked.
     * A null or empty list gives false without looping. Otherwise the loop stops at the first
     * stored album whose third id matches.
     */
    public boolean isAlbumFavourite(String airableItemId){
        /*
            Check in favourite album list
         */
        if(getFavouriteAlbums() != null && getFavouriteAlbums().size() != 0)
        {
            Log.d("robin", "isAlreadyFavourite:: size" + getFavouriteAlbums().size() );
            boolean result = false;
            for(int i = 0 ; i < getFavouriteAlbums().size() ; i++) {
                AirableItem favouritesAlbumData = getFavouriteAlbums().get(i);
                Log.d("robin", "id =" + airableItemId);
                Log.d("robin", "favouritesAlbumData.getId().get(2) =" + favouritesAlbumData.getIds().get(2)) ;
                // equalsIgnoreCase returns false for a null argument, so a null id never matches.
                if(favouritesAlbumData.getIds().get(2).equalsIgnoreCase(airableItemId))
                {
                    result = true;
                    Log.d("robin", "data is already present so remove option should be shown");
                    break;
                }

            }
            if (!result){
                Log.d("robin", "data is not present  so show home screen option should be shown");
            }
            return result;
        }
        else
        {
            return false;
        }
    }

    /**
     * Same scan as isAlbumFavourite, but over the favourites list rather than the album list.
     */
    public boolean isFavourite(String airableItemId)
    {

        if(getFavourites() != null && getFavourites().size() != 0)
        {
            Log.d("robin", "isAlreadyFavourite:: size" + getFavourites().size() );
            boolean result = false;
            for(int i = 0 ; i < getFavourites().size() ; i++) {
                AirableItem favouritesAlbumData = getFavourites().get(i);
                Log.d("robin", "id =" + airableItemId);
                Log.d("robin", "favouritesAlbumData.getId().get(2) =" + favouritesAlbumData.getIds().get(2)) ;
                if(favouritesAlbumData.getIds().get(2).equalsIgnoreCase(airableItemId))
                {
                    result = true;
                    Log.d("robin", "data is already present so remove option should be shown");
                    break;
                }

            }
            if (!result){
                Log.d("robin", "data is not present  so show home screen option should be shown");
            }
            return result;
        }
        else
        {
            return false;
        }
    }


    /**
     * Removes only the first favourite whose third id matches, ignoring case. The break matters
     * because remove shifts later entries down one index. With no match the list is left
     * unchanged.
     */
    public void removeFavourite(String songId){
        for(int i = 0 ; i <getFavourites().size() ; i++ )
        {
            if(getFavourites().get(i).getIds().get(2).equalsIgnoreCase(songId))
            {
                getFavourites().remove(i);
                break;
            }
        }
        Log.d("robin",  "after ::removeFromFavourites " + getFavourites().size()  );
    }


    public void setService(String service)
    {
        this.service = service;
    }
}
