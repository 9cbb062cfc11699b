/*
 * Four enums with no logic: the layout a service page is drawn in (most list kinds come in a
 * first-page and a LoadMore form), the kind of a row within a page, and what the left and right
 * title-bar images show.
 */
package com.quavorio.musiclife.airable;

/**
 * Show types, row types and title-bar states the Airable screens switch on.
 */
public class AirableConstant {

    public enum MusicServiceShowType {
        ALL, AlbumList, AlbumListLoadMore, Artists, ArtistsLoadMore, PlayLists, PlayListsLoadMore,
        ProgramList, TrackList, TrackListLoadMore, NormalList, NormalListLoadMore, NewNormalList,
        ArtistDetail, MusicServiceList
    }

    public enum MusicServiceItemType {
        CONTENT_TITLE, DIVIDE_ITEM, AlBum_ITEM, ALBUM_ITEM_LACK_OF_GRID, ALL_ITEM, PLAY_LISTS_ITEM,
        PROGRAM_LIST_ITEM, TRACK_LIST_ITEM, NO_IMAGE_TRACK_ITEM, NORMAL_ITEM, SHOW_MORE_ITEM, NO_ITEM,
        Sorting_Item, Album_Cover_Item, Album_List_Normal_Item
    }

    public enum AirableTitleLeftImgStatus {
        ShowNormal, AudioOutput, Disable
    }

    public enum AirableTitleRightImgStatus {
        ShowNormal, ShowSetting, ShowSwitch, ShowActions, ShowRename, Disable
    }
}
