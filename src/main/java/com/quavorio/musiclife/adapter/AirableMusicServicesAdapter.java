/*
 * Turns a list of AirableMusicService responses into flat RecyclerView rows, each tagged with an
 * item type that picks its layout. extractData walks the source list under the current showType,
 * tags entries, inserts heading, divider, show-more and empty rows into displayItems, and sets the
 * list-wide noImages, noActions and sortingShown flags. getItemViewType returns the tag's ordinal;
 * onCreateViewHolder maps it and those flags to a holder class; onBindViewHolder fills the holder
 * and forwards taps to MusicServiceActionListener. A chosen bottom-dialog action is requested
 * through AirableServiceManager and may replace or patch the list via updateData. extractData must
 * run before holders are created, since they depend on its flags.
 */
package com.quavorio.musiclife.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.airable.bean.AirableBaseResponse;
import com.quavorio.musiclife.airable.bean.AirableImage;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.airable.api.ResponseListener;
import com.quavorio.musiclife.airable.request.AirableServiceManager;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ClingConfig;
import com.quavorio.musiclife.cling.ImageLoader;
import com.quavorio.musiclife.util.AirableNavigator;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.ToastUtils;
import com.quavorio.musiclife.model.TitleInfo;
import com.quavorio.musiclife.model.TitleInfoViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Uses the base ViewHolder type because rows come from ten inner holder classes; onBindViewHolder
 * tells them apart with instanceof checks rather than with the row's item type.
 */
public class AirableMusicServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = "AirableMusicServicesAdapter";
    /**
     * Read only when binding RadioViewHolder rows, where it is combined with each provider's flag
     * from the streaming map to pick the eye icon or collapse the row. Changing it through
     * setHidden takes effect only on the next bind, for example after refresh.
     */
    Boolean hidden = false;
    /**
     * Holds the type of the holder created last by onCreateViewHolder, as returned by getViewType;
     * with several row types on screen it describes only the most recent creation, not any given
     * position.
     */
    int viewType;
    private Context context;
    private LayoutInflater inflater;
    private MusicServiceActionListener actionListener;
    /**
     * Created on the first showBottomDialog call and reused afterwards; each call installs a new
     * action listener bound to the item being shown.
     */
    private com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog bottomDialog;
    /**
     * Drives both extractData, which tags rows by it, and the holder choice and subtitle rules in
     * onCreateViewHolder and onBindViewHolder; updateData overwrites it with the type of each new
     * response.
     */
    private AirableConstant.MusicServiceShowType showType;
    /**
     * Becomes true when extractData meets a sorting entry and can update the title view model, and
     * is reset at the start of every extraction. While true, album rows use the list holder rather
     * than the grid one.
     */
    private boolean sortingShown;
    /**
     * if all musicServices has no image
     */
    private boolean noImages;
    /**
     * if all musicServices has no actions
     */
    private boolean noActions;
    /**
     * The source entries before flattening. The constructor and replace-type updates store the
     * caller's list by reference, and load-more updates call addAll on whichever list was stored
     * last.
     */
    private List<AirableMusicService> allItems;
    /**
     * The flattened rows the RecyclerView shows, including synthetic headings, dividers, show-more
     * and no-item entries, so adapter positions index this list and not allItems. It stays null
     * until extractData receives a non-null list, and getItemCount then reports zero.
     */
    private List<AirableMusicService> displayItems;
    /**
     * The response that produced the current rows, kept so binding can hide the track count for
     * one provider list and so extraction can add the filter heading.
     */
    private AirableMusicService parentService;
    /**
     * Used only after a bottom-dialog action replaces the list, where resetWithLoading(true) is
     * called before updateData.
     */
    private com.quavorio.musiclife.common.EndlessNestedScrollListener loadingListener;

    /**
     * Flattens the given list at once with no parent response, so the filter heading of the
     * NormalList types cannot appear until updateData supplies one. A null list leaves
     * displayItems null and the adapter empty.
     */
    public AirableMusicServicesAdapter(Context context, List<AirableMusicService> musicServices,
                                       AirableConstant.MusicServiceShowType showType) {
        this.context = context;
        this.allItems = musicServices;
        this.showType = showType;
        inflater = LayoutInflater.from(context);
        extractData(allItems, false);
    }

    /**
     * Reports the flag as left by the most recent extractData call; a later extraction without
     * sorting entries turns it back to false.
     */
    public boolean isSortingShown() {
        return sortingShown;
    }

    /**
     * Maps the type ordinal from getItemViewType to a layout. CONTENT_TITLE and DIVIDE_ITEM share
     * the title layout and differ only in binding. Types not listed, such as NORMAL_ITEM, fall to
     * the last two branches: RadioViewHolder under NewNormalList, otherwise ItemViewHolder.
     * Because the choice also reads showType and the list-wide flags, holders already pooled for a
     * type keep the class chosen when they were created.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("arya","AirableMusicServicesAdapter::onCreateViewHolder viewType = " + viewType);
        Log.d("arya","AirableMusicServicesAdapter::onCreateViewHolder mShowType = " + showType);

        this.viewType = viewType;
        if (viewType == AirableConstant.MusicServiceItemType.CONTENT_TITLE.ordinal() ||
                viewType == AirableConstant.MusicServiceItemType.DIVIDE_ITEM.ordinal()) {
            return new TitleViewHolder(inflater.inflate(R.layout.airable_music_service_title_item_layout, parent, false));
        }else if (viewType == AirableConstant.MusicServiceItemType.AlBum_ITEM.ordinal()) {
            // The grid layout is used only when no sorting row is present, the show type is not
            // ALL and the preference read under this key is true. Example: showType AlbumList, no
            // sorting entry and the preference true give AlbumGridViewHolder; the same list with
            // the preference false gives AlbumViewHolder.
            if (sortingShown || showType == AirableConstant.MusicServiceShowType.ALL || !AppPrefs.getBoolean("ListDataShowedType")) {
                return new AirableMusicServicesAdapter.AlbumViewHolder(inflater.inflate(R.layout.airable_music_service_album_item_layout, parent, false));
            } else {
                return new AirableMusicServicesAdapter.AlbumGridViewHolder(inflater.inflate(R.layout.airable_music_service_album_grid_item_layout, parent, false));
            }
        }else if (viewType == AirableConstant.MusicServiceItemType.ALBUM_ITEM_LACK_OF_GRID.ordinal()) {
                Log.d("arya","AirableMusicServicesAdapter::onCreateViewHolder viewType threw ");
            // NormalList entries that have images get this type in extractData, so they always
            // take the list album layout whatever the grid preference says.
            return new AlbumViewHolder(inflater.inflate(R.layout.airable_music_service_album_item_layout, parent, false));

        } else if (viewType == AirableConstant.MusicServiceItemType.ALL_ITEM.ordinal()) {
            Log.d("arya","AirableMusicServicesAdapter::onCreateViewHolder viewType four ");
            return new ItemViewHolder(inflater.inflate(R.layout.airable_music_service_item_layout, parent, false));
        } else if (viewType == AirableConstant.MusicServiceItemType.PLAY_LISTS_ITEM.ordinal()
                || viewType == AirableConstant.MusicServiceItemType.TRACK_LIST_ITEM.ordinal()
                || viewType == AirableConstant.MusicServiceItemType.PROGRAM_LIST_ITEM.ordinal()) {
            Log.d("arya","AirableMusicServicesAdapter::onCreateViewHolder viewType five ");
            // noImages and noActions describe the whole list, so every playlist, track or program
            // row in one list shares a layout. Example: a TrackList where no entry has images but
            // one has actions gives NoImageTrackViewHolder for all rows; with no actions either,
            // plain ItemViewHolder rows. Any entry with an image gives PlaylistViewHolder for all.
            if (noImages) {
                if (noActions) {
                    Log.d("arya","AirableMusicServicesAdapter::onCreateViewHolder viewType five a");
                    return new ItemViewHolder(inflater.inflate(R.layout.airable_music_service_item_layout, parent, false));
                }else{
                    Log.d("arya","AirableMusicServicesAdapter::onCreateViewHolder viewType five b");
                    return new NoImageTrackViewHolder(inflater.inflate(R.layout.airable_music_service_item_no_image_n_atrist_track_layout, parent, false));
                }
            } else {
                Log.d("arya","AirableMusicServicesAdapter::onCreateViewHolder viewType five c");
                return new PlaylistViewHolder(inflater.inflate(R.layout.airable_music_service_play_lists_item_layout, parent, false));
            }
        } else if (viewType == AirableConstant.MusicServiceItemType.SHOW_MORE_ITEM.ordinal()) {
            // Show-more rows exist only where extractData added them after a section of 20 or more
            // children.
            Log.d("arya","AirableMusicServicesAdapter::onCreateViewHolder viewType six ");
            return new ShowMoreViewHolder(inflater.inflate(R.layout.airable_showmore_item, parent, false));
        } else if (viewType == AirableConstant.MusicServiceItemType.Sorting_Item.ordinal()) {
            Log.d("arya","AirableMusicServicesAdapter::onCreateViewHolder viewType seven ");
            return new SortingViewHolder(inflater.inflate(R.layout.layout_airable_sorting_item, parent, false));
        } else if (viewType == AirableConstant.MusicServiceItemType.NO_ITEM.ordinal()) {
            Log.d("arya","AirableMusicServicesAdapter::onCreateViewHolder viewType eight ");
            return new NoItemViewHolder(inflater.inflate(R.layout.airable_no_item_layout, parent, false));
        } else if (viewType == AirableConstant.MusicServiceItemType.NO_IMAGE_TRACK_ITEM.ordinal()) {
            Log.d("arya","AirableMusicServicesAdapter::onCreateViewHolder viewType nine ");
            return new NoImageTrackViewHolder(inflater.inflate(R.layout.airable_music_service_item_no_image_n_atrist_track_layout, parent, false));
        }
        else if (showType== AirableConstant.MusicServiceShowType.NewNormalList) {
            Log.d("arya","AirableMusicServicesAdapter::onCreateViewHolder NewNormalList mShowType =  " + showType);
            return new RadioViewHolder(inflater.inflate(R.layout.airable_music_service_item_layout_new, parent, false));
        }else {
            Log.d("arya","AirableMusicServicesAdapter::returning airable_music_service_item_layout viewType=" + viewType);
            return new ItemViewHolder(inflater.inflate(R.layout.airable_music_service_item_layout, parent, false));
        }
    }

    /**
     * Rebinds the current rows without re-running extractData, so it picks up changes to the
     * hidden flag or to item fields but not to the source list.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Returns the ordinal of the type that extractData stored on the row, which onCreateViewHolder
     * compares against ordinals of the same enum.
     */
    @Override
    public int getItemViewType(int position) {
        return displayItems.get(position).getViewItemType().ordinal();
    }

    public int getViewType(){
        return viewType;
    }

    public AirableConstant.MusicServiceShowType getShowType() {
        return showType;
    }

    /**
     * Shows the bottom dialog with the actions of the item and runs the chosen action.
     */
    private void showBottomDialog(final AirableMusicService itemData) {
        // The dialog is built once; setCancelable(true) lets it be dismissed without picking an
        // action.
        if (bottomDialog == null) {
            bottomDialog = new com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog(context);
            bottomDialog.setCancelable(true);
        }
        // Both checks return before a listener or content is set, so an item without actions opens
        // nothing; the overflow buttons of album and no-image rows rely on this, as they call here
        // whatever the item holds.
        if (itemData.getActions() == null) {
            LogUtils.error(TAG, "itemData.getActions() == null on showBottomDialog");
            return;
        }
        if (itemData.getActions().size() == 0) {
            LogUtils.error(TAG, "itemData.getActions().size() == 0 on showBottomDialog");
            return;
        }
        // The listener is replaced on every call and captures itemData, so a selection always
        // refers to the item shown last.
        bottomDialog.setActionListener(new com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog.ActionListener() {
            @Override
            public void onCancel() {
                bottomDialog.dismiss();
            }

            @Override
            public void onActionSelected(int position) {
                LogUtils.debug(TAG, "action button " + position + "clicked");
                bottomDialog.dismiss();
                // Dialog indexes match the actions list because getActionTitles builds the titles
                // in the same order; the check still rejects an index past the end or a null
                // action entry.
                if (position >= itemData.getActions().size() || itemData.getActions().get(position) == null) {
                    LogUtils.error(TAG, "position out of bounds or action item null on onActionClick, position = " + position);
                    return;
                }

                // Requests the selected action's URL. On success the response may open the
                // add-to-playlist screen; otherwise its first button is requested in turn, and
                // that result either replaces the list or patches the actions of the rows already
                // shown. A failure of this request shows the error message.
                AirableServiceManager.getInstance().request(itemData.getActions().get(position).getUrl(), new ResponseListener<AirableMusicService>() {
                    @Override
                    public void onSuccess(AirableServiceManager.RequestType requestType, AirableMusicService object) {
                        // The description toast below is shown whether or not openAddToPlaylist
                        // handled the result. Otherwise the first button, if any, is requested.
                        if (!AirableNavigator.openAddToPlaylist(object) && object != null && object.getButtons() != null && object.getButtons().size() > 0) {
                            /**
                             * request the first button of the action result and refresh the list with its content
                             */
                            AirableServiceManager.getInstance().request(object.getButtons().get(0).getUrl(), new ResponseListener<AirableMusicService>() {
                                // Handles the first button's response; showType read below is the
                                // adapter field at callback time, not the value it had when the
                                // dialog opened.
                                @Override
                                public void onSuccess(AirableServiceManager.RequestType requestType, AirableMusicService object) {
                                    // A response without a service list goes to updateData with
                                    // null. For replace show types this empties the list and fires
                                    // onEmptyData. The show type always comes from
                                    // classifyServiceType of the response.
                                    if (object == null || object.getContent() == null || object.getContent().getMusicServices() == null) {
                                        updateData(null, AirableServiceManager.getInstance().classifyServiceType(object), object);
                                        return;
                                    }
                                    // The listener hears of the result before the list changes,
                                    // and only when the response carries a service list.
                                    if (actionListener != null) {
                                        actionListener.onActionDone(object);
                                    }
                                    // Patching instead of replacing happens when the list shows
                                    // ALL, or when it shows ArtistDetail and the response's first
                                    // id part equals, ignoring case, one of the four provider
                                    // names in the condition; since && binds tighter than ||, ALL
                                    // alone suffices. Example: ArtistDetail with a matching first
                                    // id part keeps the rows and copies fresh actions; TrackList
                                    // always replaces.
                                    boolean isNeedUpdate = true;
                                    if (showType == AirableConstant.MusicServiceShowType.ALL ||
                                            (object.getId().get(0).equalsIgnoreCase("napster") ||
                                                    object.getId().get(0).equalsIgnoreCase("deezer") ||
                                                    object.getId().get(0).equalsIgnoreCase("qobuz") ||
                                                    object.getId().get(0).equalsIgnoreCase("tidal")) &&
                                                    showType == AirableConstant.MusicServiceShowType.ArtistDetail ) {
                                        isNeedUpdate = false;
                                    }
                                    if (isNeedUpdate){
                                        // Resets the endless-scroll listener before the rows are
                                        // replaced so paging restarts for the new list.
                                        if (loadingListener != null) {
                                            loadingListener.resetWithLoading(true);
                                        }
                                        // The show type comes from the response, so the new list
                                        // may be flattened under a different type than before.
                                        updateData(object.getContent().getMusicServices(), AirableServiceManager.getInstance().classifyServiceType(object), object);
                                    } else {
                                        // An empty response list leaves the rows untouched.
                                        if (object.getContent().getMusicServices().isEmpty()) {
                                            return;
                                        }
                                        AirableBaseResponse firstObjectInList = object.getContent().getMusicServices().get(0);
                                        /**
                                         * return if update data invalid, or doesn't have enough item in id
                                         */
                                        if (firstObjectInList == null || firstObjectInList.getId() == null || firstObjectInList.getId().size() < 3) {
                                            return;
                                        }
                                        /**
                                         * copy the updated actions to the displayed items with the same id type and id
                                         */
                                        for (AirableMusicService item : displayItems) {
                                            // Every shown row is compared with every updated
                                            // entry, so the work grows with the product of both
                                            // sizes. A match needs equal second and third id
                                            // parts; the first part is not compared, and only
                                            // actions are copied. Example: a row with id [p,
                                            // album, 42] takes the actions of an updated entry
                                            // with id [q, album, 42].
                                            for (AirableMusicService itemUpdated : object.getContent().getMusicServices()) {
                                                if (item.getId() != null &&
                                                        itemUpdated.getId() != null &&
                                                        item.getId().get(1).equals(itemUpdated.getId().get(1)) &&
                                                        item.getId().get(2).equals(itemUpdated.getId().get(2))) {
                                                    Log.d("arya", "setaction::AirableMusicServicesAdapter::.getActions() =" +
                                                            itemUpdated.getActions() );
                                                    item.setActions(itemUpdated.getActions());
                                                    LogUtils.debug(TAG, "updated item is " +
                                                            itemUpdated.getTitle() + " and Action title is:"+(itemUpdated.getActions() != null && !itemUpdated.getActions().isEmpty() ? itemUpdated.getActions().get(0).getTitle() : null));
                                                }
                                            }
                                        }
                                        // Rebinds everything so overflow buttons reflect the
                                        // copied actions, since PlaylistViewHolder hides them when
                                        // a row has no actions.
                                        notifyDataSetChanged();
                                    }
                                    LogUtils.debug(TAG, "refreshed ui for doing action success");

                                }

                                // A failed follow-up request leaves the list as it is and shows no
                                // message.
                                @Override
                                public void onError(AirableServiceManager.RequestType requestType, int code, String message) {
                                }
                            });
                        }
                        if (object != null) {
                            ToastUtils.show(object.getDescription());
                        }
                    }

                    @Override
                    public void onError(AirableServiceManager.RequestType requestType, int code, String message) {
                        // A failure of the action request itself shows the message that came with
                        // the error.
                        ToastUtils.show(message);
                    }
                });
            }
        });
        // Title and action titles are set after the listener, and show() comes last so the dialog
        // opens with its content filled in.
        bottomDialog.setTitle(itemData.getTitle());
        bottomDialog.setActions(getActionTitles(itemData.getActions()));
        bottomDialog.show();
    }

    /**
     * Load-more show types append: the new page is added to allItems and only that page is
     * flattened onto the existing rows. Example: a TrackListLoadMore page of 20 appends 20 tagged
     * rows, and the list-wide flags are recomputed from those 20 only. Any other type replaces:
     * rows are cleared, onEmptyData fires for a null or empty list, and allItems is flattened
     * anew.
     */
    public void updateData(List<AirableMusicService> musicServices, AirableConstant.MusicServiceShowType showType, AirableMusicService parentService) {
        Log.d("arya","AirableMusicServiceAdapter::updateData showType =" +  showType );
        boolean isLoadMore = false;
        // Stored before extraction so later binding, such as the track-count rule, sees the parent
        // of the current rows.
        this.parentService = parentService;
        switch (showType) {
            case ArtistsLoadMore:
            case PlayListsLoadMore:
            case AlbumListLoadMore:
            case NormalListLoadMore:
            case TrackListLoadMore:
                isLoadMore = true;
                Log.d("arya","AirableMusicServicesAdapterNormalListLoadMore:updateData" );
                this.allItems.addAll(musicServices);
                break;
            default:
                allItems = musicServices;
                break;
        }

        // Set before extractData, which switches on the field rather than on an argument.
        this.showType = showType;

        if (!isLoadMore) {
            // Clearing matters when the new list is null: extractData then returns at once, so the
            // cleared list makes the adapter show nothing instead of the old rows.
            if (displayItems != null) {
                displayItems.clear();
            }
            // onEmptyData is raised only on replacement; an empty load-more page raises nothing.
            if (musicServices == null || musicServices.size() == 0) {
                if (actionListener != null) {
                    actionListener.onEmptyData();
                }
            }
            extractData(allItems, isLoadMore, parentService);
            notifyDataSetChanged();
        } else {
            // A page arriving before any rows exist is kept in allItems but not shown.
            if (displayItems != null) {
                extractData(musicServices, isLoadMore, parentService);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null row list, as left by a null initial list, counts as empty.
        return displayItems == null ? 0 : displayItems.size();
    }

    /**
     * Routes a tap by the second id part: a program goes to onProgramClick, a track to onPlayItem,
     * anything else to onItemClick. Callers check that a listener is set before calling here.
     * Example: id [p, track, 7] plays; id [p, album, 7] opens as a normal item.
     */
    private void performOnItemClick(View v, final AirableMusicService item, int position) {
        Log.d("arya","AirableMusicServicesAdapter::performOnItemClick" );
        if(checkIfProgram(item)){
            Log.d("arya","AirableMusicServicesAdapter::performOnItemClick::checkIfProgram" );
            actionListener.onProgramClick(item);
        } else if (checkIfPlayItem(item)) {
            Log.d("arya","AirableMusicServicesAdapter::performOnItemClick::checkIfPlayItem" );
            // The list passed includes synthetic heading and divider rows, and position indexes
            // that same list.
            actionListener.onPlayItem(item, displayItems, position);
        } else {
            Log.d("arya","AirableMusicServicesAdapter::performOnItemClick::mClicklistener" );
            actionListener.onItemClick(v, item, position);
        }
    }

    public void setHidden(Boolean hidden){
        this.hidden = hidden;
    }

    /**
     * Both checks ignore case and need at least two id parts; a row with no id or a single-part id
     * matches neither.
     */
    private boolean checkIfProgram(AirableMusicService item) {
        return item != null && item.getId() != null &&
                item.getId().size() > 1 && "program".equalsIgnoreCase(item.getId().get(1));
    }

    private boolean checkIfPlayItem(AirableMusicService item) {
        return item != null && item.getId() != null &&
                item.getId().size() > 1 && "track".equalsIgnoreCase(item.getId().get(1));
    }

    public void setActionListener(MusicServiceActionListener listener) {
        actionListener = listener;
    }

    /**
     * Keeps the order of the actions so a dialog index maps straight back to an action; a null
     * list gives null.
     */
    private List<String> getActionTitles(List<AirableMusicService> actionItems) {
        if (actionItems == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (AirableMusicService item : actionItems) {
            result.add(item.getTitle());
        }
        return result;
    }

    /**
     * Convert the data structure for display, including the title and remainder musicService.
     */
    private void extractData(List<AirableMusicService> musicServices, boolean isLoadMore) {
        Log.d("arya","AirableMusicServicesAdapter::extractData =" + showType  );
        // Used by the constructor, so the first flattening never has a parent response.
        extractData(musicServices, isLoadMore, null);
    }

    /**
     * A null list returns with the rows and flags untouched. Outside load-more a new row list is
     * started; in load-more rows are appended to the current one. Sorting entries, whatever the
     * show type, become Sorting_Item rows under one sorting heading per run; other entries are
     * tagged by the switch on showType, which may add headings, dividers, nested children,
     * show-more and no-item rows.
     */
    private void extractData(List<AirableMusicService> musicServices, boolean isLoadMore, AirableMusicService parentService) {
        if (musicServices == null) {
            Log.d("arya","AirableMusicServicesAdapter::extractData musicServiceList is null" );
            return;
        }
        Log.d("arya","AirableMusicServicesAdapter::extractData musicServiceList =" + musicServices.size()  );
        Log.d("arya","AirableMusicServicesAdapter::extractData isLoadMore =" + isLoadMore  );
        if (!isLoadMore) {
            displayItems = new ArrayList<>();
        }
        // The flags are recomputed from this call's entries only, so in load-more they describe
        // the new page, not the whole list.
        sortingShown = false;
        noImages = true;
        noActions = true;
        // Tracks whether the previous entry was a sorting entry. Example: [sortA, sortB, album]
        // gives [sorting heading, sortA, sortB, divider, album]; the heading goes before the first
        // entry of a run and a divider after the run ends.
        boolean titleAdded = false;
        // Counts every entry seen, sorting ones included, and lets the default branch skip the
        // divider before the first entry.
        int index = 0;
        // Ensures the filter heading appears at most once per call.
        boolean filterTitleAdded = false;
        for (AirableMusicService musicService : musicServices) {
             if (musicService.getId() != null && musicService.getId().size() > 1 && "sorting".equalsIgnoreCase(musicService.getId().get(1))) {
                // The context is cast to FragmentActivity to fetch the shared title view model, so
                // a list holding a sorting entry needs an adapter built with such a context; any
                // other context throws ClassCastException here.
                TitleInfoViewModel mAirableBottomBarViewModel = androidx.lifecycle.ViewModelProviders.of((androidx.fragment.app.FragmentActivity) context).
                        get(TitleInfoViewModel.class);
                // Only the first sorting entry whose title info is available switches the title's
                // right image to ShowNormal and reports onSortingShown(1); later sorting entries
                // skip this.
                if (!sortingShown && mAirableBottomBarViewModel != null && mAirableBottomBarViewModel.getTitleInfo() != null) {
                    TitleInfo titleInfo=mAirableBottomBarViewModel.getTitleInfo().getValue();
                    Log.d("arya","title::AirableMusicServicesAdapter::Adapter::extractData ");
                    titleInfo.setRightImgStatus(
                            AirableConstant.AirableTitleRightImgStatus.ShowNormal);
                    mAirableBottomBarViewModel.setTitleInfo(titleInfo);
                    sortingShown = true;
                    if(actionListener!=null) {
                        actionListener.onSortingShown(1);
                    }
                }

                if (!titleAdded) {
                    AirableMusicService sortingTitle = new AirableMusicService();
                    sortingTitle.setTitle(context.getString(R.string.upper_case_sorting));
                    sortingTitle.setViewItemType(AirableConstant.MusicServiceItemType.CONTENT_TITLE);
                    displayItems.add(sortingTitle);
                }
                // The entry's own type is overwritten, so it renders as a SortingViewHolder row
                // whatever it was tagged before.
                musicService.setViewItemType(AirableConstant.MusicServiceItemType.Sorting_Item);
                displayItems.add(musicService);
                 titleAdded = true;
            }else{
                // A divider separates a run of sorting rows from the first other entry after it.
                if(titleAdded) {
                    AirableMusicService divideItem = new AirableMusicService();
                    divideItem.setViewItemType(AirableConstant.MusicServiceItemType.DIVIDE_ITEM);
                    displayItems.add(divideItem);
                    titleAdded = false;
                }
                switch (showType) {

                    // Album rows change neither the image nor the action flag, since the album
                    // holders do not depend on them.
                    case AlbumList:
                    case AlbumListLoadMore:
                        musicService.setViewItemType(AirableConstant.MusicServiceItemType.AlBum_ITEM);
                        displayItems.add(musicService);
                        break;
                    case Artists:
                    case ArtistsLoadMore:
                    case PlayLists:
                    case PlayListsLoadMore: {
                        // Any entry with at least one image or one action clears the matching
                        // list-wide flag that onCreateViewHolder reads for these row types.
                        if (musicService.getImages() != null && musicService.getImages().size() > 0) {
                            noImages = false;
                        }
                        if (musicService.getActions() != null && musicService.getActions().size() > 0) {
                            noActions = false;
                        }
                        musicService.setViewItemType(AirableConstant.MusicServiceItemType.PLAY_LISTS_ITEM);
                        displayItems.add(musicService);
                    }
                    break;
                    case ProgramList:
                        if (musicService.getImages() != null && musicService.getImages().size() > 0) {
                            noImages = false;
                        }
                        if (musicService.getActions() != null && musicService.getActions().size() > 0) {
                            noActions = false;
                        }
                        musicService.setViewItemType(AirableConstant.MusicServiceItemType.PROGRAM_LIST_ITEM);
                        displayItems.add(musicService);
                        break;
                    case TrackList:
                    case TrackListLoadMore:
                        if (musicService.getImages() != null && musicService.getImages().size() > 0) {
                            noImages = false;
                        }
                        if (musicService.getActions() != null && musicService.getActions().size() > 0) {
                            noActions = false;
                        }
                        musicService.setViewItemType(AirableConstant.MusicServiceItemType.TRACK_LIST_ITEM);
                        displayItems.add(musicService);
                        break;
                    // Entries without nested content become a divider followed by a normal row.
                    // Entries with content become a heading followed by their children; an empty
                    // or missing child list yields one NO_ITEM row titled with the no-item string.
                    case ArtistDetail:
                        if (musicService.getContent() == null) {
                            AirableMusicService divideItem = new AirableMusicService();
                            divideItem.setViewItemType(AirableConstant.MusicServiceItemType.DIVIDE_ITEM);
                            displayItems.add(divideItem);
                            musicService.setViewItemType(AirableConstant.MusicServiceItemType.NORMAL_ITEM);
                            displayItems.add(musicService);
                        } else {
                            musicService.setViewItemType(AirableConstant.MusicServiceItemType.CONTENT_TITLE);
                            displayItems.add(musicService);
                            if (musicService.getContent().getMusicServices() != null && musicService.getContent().getMusicServices().size() > 0) {
                                AirableMusicService tmp;
                                for (AirableMusicService item : musicService.getContent().getMusicServices()) {
                                    LogUtils.debug("AirableMusicServicesAdapter", new Object[]{"get id  params:"
                                            + musicService.getId().get(0) + " " + musicService.getId().get(1) + " " + musicService.getId().get(2)});
                                    // Children of a section whose third id part contains "tracks"
                                    // become track rows, or no-image track rows when they match
                                    // the provider, type and id pattern checked and have no
                                    // images. In other sections, children matching the artist
                                    // pattern with neither images nor actions become normal rows,
                                    // and the rest playlist rows.
                                    if (musicService.getId() != null && musicService.getId().size() > 2 &&
                                            !TextUtils.isEmpty(musicService.getId().get(2)) &&
                                            musicService.getId().get(2).contains("tracks")) {
                                        if (item.getId().get(0).equals("napster") &&
                                                item.getId().get(1).equals("track") &&
                                                item.getId().get(2).contains("Tra") &&
                                                item.getImages() == null) {
                                            item.setViewItemType(AirableConstant.MusicServiceItemType.NO_IMAGE_TRACK_ITEM);
                                        } else {
                                            item.setViewItemType(AirableConstant.MusicServiceItemType.TRACK_LIST_ITEM);
                                        }
                                    } else if (item.getId().get(0).equals("napster") &&
                                            item.getId().get(1).equals("artist") &&
                                            item.getId().get(2).contains("Art") &&
                                            item.getImages() == null &&
                                            item.getActions() == null) {
                                        item.setViewItemType(AirableConstant.MusicServiceItemType.NORMAL_ITEM);
                                    } else {
                                        item.setViewItemType(AirableConstant.MusicServiceItemType.PLAY_LISTS_ITEM);
                                    }
                                    // Each child clears both flags, so playlist and track children
                                    // here bind through PlaylistViewHolder rather than the
                                    // no-image layouts.
                                    noImages = false;
                                    noActions = false;
                                    displayItems.add(item);
                                }

                                // A show-more row follows a section of 20 or more children; it
                                // copies the section's id, title and URL so a tap on it is routed
                                // like a tap on the section. Example: 25 children give a heading,
                                // 25 rows and show-more; 19 give no show-more.
                                if (musicService.getContent().getMusicServices().size() >= 20) {
                                    tmp = new AirableMusicService();
                                    tmp.setId(musicService.getId());
                                    tmp.setTitle(musicService.getTitle());
                                    tmp.setUrl(musicService.getUrl());
                                    tmp.setViewItemType(AirableConstant.MusicServiceItemType.SHOW_MORE_ITEM);
                                    displayItems.add(tmp);
                                }
                            } else {
                                AirableMusicService tmp = new AirableMusicService();
                                tmp.setViewItemType(AirableConstant.MusicServiceItemType.NO_ITEM);
                                tmp.setTitle(context.getString(R.string.airable_no_item));
                                displayItems.add(tmp);
                            }
                        }
                        break;
                    // Each top entry clears both flags and becomes an ALL_ITEM row on supported
                    // devices, otherwise a heading. Children are typed by the section's third id
                    // part, checked in order playlist or artist, album, track, then normal; a
                    // section with fewer than three id parts makes all children normal. Example:
                    // "artist-albums" contains "artist", so its children become playlist rows, not
                    // album rows.
                    case ALL:
                        noImages = false;
                        noActions = false;
                        if (ClingConfig.getDeviceType() == ClingConfig.DEVICE_TYPE_SUPPORTED) {
                            musicService.setViewItemType(AirableConstant.MusicServiceItemType.ALL_ITEM);
                        } else {
                            musicService.setViewItemType(AirableConstant.MusicServiceItemType.CONTENT_TITLE);
                        }
                        displayItems.add(musicService);
                        if (musicService.getContent() != null
                                && musicService.getContent().getMusicServices() != null
                                && musicService.getContent().getMusicServices().size() > 0) {

                            for (AirableMusicService item : musicService.getContent().getMusicServices()) {
                                if (musicService.getId() != null &&
                                        musicService.getId().size() > 2 && musicService.getId().get(2) != null) {
                                    if (musicService.getId().get(2).contains("playlist") ||
                                            musicService.getId().get(2).contains("artist")) {
                                        item.setViewItemType(AirableConstant.MusicServiceItemType.PLAY_LISTS_ITEM);
                                    } else if (musicService.getId().get(2).contains("album")) {
                                        item.setViewItemType(AirableConstant.MusicServiceItemType.AlBum_ITEM);
                                    } else if (musicService.getId().get(2).contains("track")) {
                                        item.setViewItemType(AirableConstant.MusicServiceItemType.TRACK_LIST_ITEM);
                                    }else {
                                        item.setViewItemType(AirableConstant.MusicServiceItemType.NORMAL_ITEM);
                                    }
                                } else {
                                    item.setViewItemType(AirableConstant.MusicServiceItemType.NORMAL_ITEM);
                                }

                                displayItems.add(item);
                            }


                            // Show-more follows sections of 20 or more children, except when the
                            // section's first id part is the one provider string excluded here.
                            if (musicService.getContent().getMusicServices().size() >= 20
                                    && !"napster".equals(musicService.getId().get(0))) {
                                AirableMusicService tmp = new AirableMusicService();
                                tmp.setId(musicService.getId());
                                tmp.setTitle(musicService.getTitle());
                                tmp.setUrl(musicService.getUrl());
                                tmp.setViewItemType(AirableConstant.MusicServiceItemType.SHOW_MORE_ITEM);
                                displayItems.add(tmp);
                            }
                        }
                        break;
                    // Entries with images become ALBUM_ITEM_LACK_OF_GRID rows, which always use
                    // the list album layout. Imageless entries become normal rows, and the first
                    // of them, when the parent's title is "filter" ignoring case, is preceded by a
                    // heading with that title.
                    case NormalList:
                    case NormalListLoadMore:
                    case NewNormalList:
                        Log.d("arya", "AirableMusicServicesAdapter::NormalList:extractData mShowType =" + showType);
                        if (musicService.getImages() != null && musicService.getImages().size() > 0) {
                            Log.d("arya", "NormalList:extractData two");
                            musicService.setViewItemType(AirableConstant.MusicServiceItemType.ALBUM_ITEM_LACK_OF_GRID);
                        } else {
                            Log.d("arya", "AirableMusicServicesAdapter::NormalList:extractData three");
                            if (!filterTitleAdded && parentService != null && "filter".equalsIgnoreCase(parentService.getTitle())) {
                                Log.d("arya", "AirableMusicServicesAdapter::NormalList:extractData four");
                                AirableMusicService tmp = new AirableMusicService();
                                tmp.setTitle(parentService.getTitle());
                                tmp.setViewItemType(AirableConstant.MusicServiceItemType.CONTENT_TITLE);
                                displayItems.add(tmp);
                                filterTitleAdded = true;
                            }
                            musicService.setViewItemType(AirableConstant.MusicServiceItemType.NORMAL_ITEM);
                        }
                        displayItems.add(musicService);
                        break;
                    default: {
                        // Entries without content get a normal row, preceded by a divider except
                        // for the first entry, for the one provider excluded by its first id part,
                        // or when the third id part equals "index". Entries with content become a
                        // heading followed by all children as normal rows. Example: three plain
                        // entries give row, divider, row, divider, row.
                        if (musicService.getContent() == null) {
                            if(index>0
                                    && !"highresaudio".equals(musicService.getId().get(0))
                                    && !"index".equals(musicService.getId().get(2))) {
                                AirableMusicService tmp = new AirableMusicService();
                                tmp.setViewItemType(AirableConstant.MusicServiceItemType.DIVIDE_ITEM);
                                displayItems.add(tmp);
                            }
                            musicService.setViewItemType(AirableConstant.MusicServiceItemType.NORMAL_ITEM);
                            displayItems.add(musicService);
                        } else {
                            musicService.setViewItemType(AirableConstant.MusicServiceItemType.CONTENT_TITLE);
                            displayItems.add(musicService);
                            for (AirableMusicService item : musicService.getContent().getMusicServices()) {
                                item.setViewItemType(AirableConstant.MusicServiceItemType.NORMAL_ITEM);
                                displayItems.add(item);
                            }
                        }
                    }
                    break;
                }
            }
            // Incremented after every entry, so index is above zero for any entry after the first,
            // sorting entries included.
            index++;
        }
        if (showType == AirableConstant.MusicServiceShowType.ALL){
            for (AirableMusicService item : displayItems){
            }
        }
    }

    /**
     * Dispatches on the holder's class, not on the row's type, so one holder class can serve
     * several types. Click handlers capture the position passed here and are rebuilt on each bind.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final AirableMusicService itemData = displayItems.get(position);
        if (holder instanceof TitleViewHolder){
            // The title holder serves both headings and dividers; for a divider the text is
            // hidden, leaving only the layout's own appearance.
            if (itemData.getViewItemType() == AirableConstant.MusicServiceItemType.CONTENT_TITLE ) {
                TitleViewHolder viewHolder = (TitleViewHolder) holder;
                viewHolder.titleText.setVisibility(View.VISIBLE);
                viewHolder.titleText.setText(itemData.getTitle());
            } else {
                TitleViewHolder viewHolder = (TitleViewHolder) holder;
                viewHolder.titleText.setVisibility(View.GONE);
            }
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
            itemViewHolder.nameText.setText(itemData.getTitle());
            // Only the name text is clickable in this row, and a tap does nothing while no
            // listener is set.
            itemViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener == null) {
                        return;
                    }
                    performOnItemClick(holder.itemView, itemData, position);
                }
            });
            // ALL_ITEM rows show the section image and hide the chevron; other rows using this
            // holder show the chevron and no image.
            if (itemData.getViewItemType() == AirableConstant.MusicServiceItemType.ALL_ITEM) {
                itemViewHolder.genreImage.setVisibility(View.VISIBLE);
                itemViewHolder.chevronImage.setVisibility(View.INVISIBLE);
                // Picks the second image when there are at least two, else the only one. Example:
                // one image gives index 0, three give 1. The null and size checks in the next line
                // run before get, so an empty or missing list goes to the placeholder.
                int index = safeGetExpectedIndexFromList(1, itemData.getImages());
                if (itemData.getImages() != null && itemData.getImages().size() != 0 && itemData.getImages().get(index) != null) {
                    String url = itemData.getImages().get(index).getUrl();
                    LogUtils.debug("AirableMusicServicesAdapter", "AlbumViewHolder " + " position:" + position + "small size url:" + url);
                    ImageLoader.getInstance().displayImage(url, itemViewHolder.genreImage);
                } else {
                    ImageLoader.getInstance().showPlaceholder(itemViewHolder.genreImage);
                }
            } else {
                itemViewHolder.genreImage.setVisibility(View.GONE);
                itemViewHolder.chevronImage.setVisibility(View.VISIBLE);
            }
        }
        else if (holder instanceof RadioViewHolder) {
            // Each provider row reads its flag string from the streaming provider map and parses
            // it with Boolean.parseBoolean, so a missing key or any text but "true", ignoring
            // case, counts as false. With hidden set, each of the seven flagged titles stays
            // visible, showing the slash icon when its flag is true and the open-eye icon when
            // false. Without hidden, true rows show the slash icon and the rest collapse.
            LinkedHashMap<String, String> serviceProviderList= new LinkedHashMap<String, String>();
            String s="";
            boolean b;
            serviceProviderList= AppUtils.getStreamingServiceProviderMap();
            Log.d("arya","called once"+itemData.getTitle());
            RadioViewHolder viewHolder = (RadioViewHolder)holder;
            viewHolder.nameText.setText(itemData.getTitle());

            if (itemData.getTitle().equalsIgnoreCase("Radio")) {
                s= serviceProviderList.get("Radio");
                b= Boolean.parseBoolean(s);
                Log.d("arya","ishidden = "+hidden);
                Log.d("arya","itemData.getTitle()"+itemData.getTitle());
                Log.d("arya", "inside Radio");
                Log.d("arya","inside Radio  ishidden ="+hidden);
                Log.d("arya","inside Radio itemData.getTitle()"+itemData.getTitle());
                Log.d("arya","inside Radio iserviceProviderList.get hashmap ="+serviceProviderList.get("Radio"));
                Log.d("arya","inside Radio iserviceProviderList.get boolean ="+b);
                if (hidden && b ){
                        Log.d("arya", "AirableMusicServicesAdapter::inside Radio set eyeslashfill");
                        viewHolder.itemView.setVisibility(View.VISIBLE);
                        // Layout params are reset to full width and wrapped height because a
                        // recycled view may have been collapsed to zero size by an earlier bind;
                        // visibility alone would not restore its space.
                        viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                        viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));

                } else if (hidden && !b){
                    Log.d("arya", "AirableMusicServicesAdapter::inside Radio set eyefill");
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyefill));

                }else if(!hidden && b ) {
                    Log.d("arya", "AirableMusicServicesAdapter::inside Radio set eyeslashfill two");
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));

                } else if(!hidden && !b) {
                    Log.d("arya", "AirableMusicServicesAdapter::inside Radio Radio remove row");
                    viewHolder.itemView.setVisibility(View.GONE);
                    // Zero-size params together with GONE make the row take no space in the list.
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
                // The service icon is set for every outcome, including a collapsed row.
                viewHolder.serviceIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.radio_logo));
            }else if (itemData.getTitle().equalsIgnoreCase("Podcasts")) {
                s= serviceProviderList.get("Podcasts");
                b= Boolean.parseBoolean(s);
                if (hidden && b ){
                        Log.d("arya", "AirableMusicServicesAdapter::inside Podcasts show eyeslashfill ");
                        viewHolder.itemView.setVisibility(View.VISIBLE);
                        viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                        viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));
                } else if (hidden && !b){
                    Log.d("arya", "AirableMusicServicesAdapter::inside Podcasts show eyefill ");
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyefill));

                } else if(!hidden && b ) {
                    Log.d("arya", "AirableMusicServicesAdapter::inside Podcasts show eyeslashfill ");
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));
                } else if(!hidden && !b) {
                    Log.d("arya", "AirableMusicServicesAdapter::inside Podcasts remove row");
                    viewHolder.itemView.setVisibility(View.GONE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
                viewHolder.serviceIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.podcasts_logo));
            }else if (itemData.getTitle().equalsIgnoreCase("TIDAL")) {

                s= serviceProviderList.get("TIDAL");
                b= Boolean.parseBoolean(s);
                if (hidden && b){
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));

                } else if (hidden && !b){
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyefill));

                } else if(!hidden && b ) {
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));

                } else if(!hidden && !b) {
                    viewHolder.itemView.setVisibility(View.GONE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
                viewHolder.serviceIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.tidal_service_icon));
            }else if (itemData.getTitle().equalsIgnoreCase("Napster")) {
                s= serviceProviderList.get("Napster");
                b= Boolean.parseBoolean(s);
                if (hidden && b ){
                        viewHolder.itemView.setVisibility(View.VISIBLE);
                        viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                        viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));

                } else if (hidden && !b){
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyefill));

                } else if(!hidden && b ) {
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));
                } else if(!hidden && !b || !(ClingConfig.isKnownRender(ClingConfig.getCurrentDevice()))) {
                    viewHolder.itemView.setVisibility(View.GONE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
                viewHolder.serviceIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.napster_logo));
            }else if (itemData.getTitle().equalsIgnoreCase("Deezer")) {
                s= serviceProviderList.get("Deezer");
                b= Boolean.parseBoolean(s);
                if (hidden && b){
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));

                } else if (hidden && !b){
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyefill));

                } else if(!hidden && b ) {
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));

                } else if(!hidden && !b ) {
                    viewHolder.itemView.setVisibility(View.GONE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
                viewHolder.serviceIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.deezer_logo));
            }else if (itemData.getTitle().equalsIgnoreCase("Qobuz")) {
                s= serviceProviderList.get("Qobuz");
                b= Boolean.parseBoolean(s);
                if (hidden && b){
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));

                } else if (hidden && !b){
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyefill));

                } else if(!hidden && b ) {
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));

                } else if(!hidden && !b ) {
                    viewHolder.itemView.setVisibility(View.GONE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
                viewHolder.serviceIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.qobuz_list_icon));
            }else if (itemData.getTitle().equalsIgnoreCase("HIGHRESAUDIO")) {

                s= serviceProviderList.get("HIGHRESAUDIO");
                b= Boolean.parseBoolean(s);
                if (hidden && b){
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));

                } else if (hidden && !b){
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyefill));

                } else if(!hidden && b ) {
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    viewHolder.eyeSlashIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.eyeslashfill));

                } else if(!hidden && !b ) {
                    Log.d("arya", "AirableMusicServicesAdapter::HIGHRESAUDIO remove row");
                    viewHolder.itemView.setVisibility(View.GONE);
                    viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                }
                viewHolder.serviceIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.hra_logo));
            }else if (itemData.getTitle().equalsIgnoreCase("Amazon Music")) {
                // This title is always collapsed, whatever the hidden flag or the provider map
                // says.
                viewHolder.itemView.setVisibility(View.GONE);
                viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            }

            viewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener == null) {
                        return;
                    }
                    performOnItemClick(holder.itemView, itemData, position);
                }
            });
            // The eye icon only reports the tap; toggling the provider flag and rebinding are left
            // to onEyeSlashClick.
            viewHolder.eyeSlashIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener == null) {
                        return;
                    }
                    actionListener.onEyeSlashClick(holder.itemView, itemData, position);
                    Log.d("arya","AirableMusicServicesAdapter::onItemClick eyeslash::" +
                            position );
                }
            });
        }
        else {
            // List album rows show the second image when present, a subtitle, a quality badge and
            // an overflow button.
            if (holder instanceof AlbumViewHolder) {
                int index = safeGetExpectedIndexFromList(1, itemData.getImages());
                if (itemData.getImages() != null && itemData.getImages().size() != 0 && itemData.getImages().get(index) != null) {
                    String url = itemData.getImages().get(index).getUrl();
                    LogUtils.debug("AirableMusicServicesAdapter", "AlbumViewHolder " + " position:" + position + "small size url:" + url);
                    ImageLoader.getInstance().displayImage(url, ((AlbumViewHolder) holder).imageView);
                } else {
                    ImageLoader.getInstance().showPlaceholder(((AlbumViewHolder) holder).imageView);
                }

                AlbumViewHolder alH = ((AlbumViewHolder) holder);
                alH.titleText.setText(itemData.getTitle());
                String artistName = null;
                // For rows whose second id part is neither "feed" nor "radio" the subtitle is the
                // artist's title; for feeds and radio it is the slogan, or the description when
                // the slogan is empty or null.
                if (!itemData.getId().get(1).equalsIgnoreCase("feed")
                        && !itemData.getId().get(1).equalsIgnoreCase("radio")) {
                    if (itemData.getArtist() != null) {
                        artistName = itemData.getArtist().getTitle();
                    }
                } else {
                    artistName = itemData.getSlogan();
                    if (TextUtils.isEmpty(artistName)) {
                        artistName = itemData.getDescription();
                    }
                }
                if (artistName != null) {
                    alH.artistText.setText(artistName);
                } else {
                    // Set to empty rather than left alone because the holder may still show the
                    // text of an earlier row.
                    alH.artistText.setText("");
                }
                // A badge appears when the quality list contains "hires"; the icon differs when
                // the id list holds the provider string checked as one of its elements, and the
                // badge is hidden otherwise so recycled rows lose it.
                if (itemData.getQualityArray() != null && itemData.getQualityArray().contains("hires")) {
                    if(itemData.getId()!=null && itemData.getId().contains("tidal")){
                        alH.qualityView.setImageResource(R.mipmap.master_icon);
                    }else{
                        alH.qualityView.setImageResource(R.mipmap.hires_icon);
                    }
                    alH.qualityView.setVisibility(View.VISIBLE);
                } else {
                    alH.qualityView.setVisibility(View.GONE);
                }
                alH.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener == null) {
                            return;
                        }
                        performOnItemClick(holder.itemView, itemData, position);
                    }
                });
                // The overflow button is wired whatever the item holds; showBottomDialog returns
                // at once for an album without actions.
                alH.dotsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBottomDialog(itemData);
                    }
                });
            } else if (holder instanceof AlbumGridViewHolder) {
                // Grid rows follow the list album rules; their image height was fixed when the
                // holder was created.
                int index = safeGetExpectedIndexFromList(1, itemData.getImages());
                if (itemData.getImages() != null && itemData.getImages().size() != 0 && itemData.getImages().get(index) != null) {
                    String url = itemData.getImages().get(index).getUrl();
                    ImageLoader.getInstance().displayImage(url, ((AlbumGridViewHolder) holder).imageView);
                } else {
                    ImageLoader.getInstance().showPlaceholder(((AlbumGridViewHolder) holder).imageView);
                }

                AlbumGridViewHolder agH = (AlbumGridViewHolder) holder;
                agH.titleText.setText(itemData.getTitle());
                String artistName = null;
                if (!itemData.getId().get(1).equalsIgnoreCase("feed")
                        && !itemData.getId().get(1).equalsIgnoreCase("radio")) {
                    if (itemData.getArtist() != null) {
                        artistName = itemData.getArtist().getTitle();
                    }
                } else {
                    artistName = itemData.getSlogan();
                    if (TextUtils.isEmpty(artistName)) {
                        artistName = itemData.getDescription();
                    }
                }
                if (artistName != null) {
                    agH.artistText.setText(artistName);
                } else {
                    agH.artistText.setText("");
                }
                agH.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener == null) {
                            return;
                        }
                        performOnItemClick(holder.itemView, itemData, position);
                    }
                });
                if (itemData.getQualityArray() != null && itemData.getQualityArray().contains("hires")) {
                    if(itemData.getId()!=null && itemData.getId().contains("tidal")){
                        agH.qualityView.setImageResource(R.mipmap.master_icon);
                    }else{
                        agH.qualityView.setImageResource(R.mipmap.hires_icon);
                    }
                    agH.qualityView.setVisibility(View.VISIBLE);
                    agH.qualityView.setVisibility(View.VISIBLE);
                } else {
                    agH.qualityView.setVisibility(View.GONE);
                }
                agH.dotsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBottomDialog(itemData);
                    }
                });
            } else if (holder instanceof PlaylistViewHolder) {
                // The image shows only when some entry in the list has images and this row has
                // images or matches one of the provider or type strings listed; a shown image with
                // no usable entry gets the placeholder. Otherwise the image view is hidden, and a
                // list without any images hides it on every row.
                if (!noImages &&
                        (itemData.getImages() != null
                                ||"qobuz".equals(itemData.getId().get(0))
                                || "playlist".equals(itemData.getId().get(1))
                                || "tidal".equals(itemData.getId().get(0))
                                || "track".equals(itemData.getId().get(1)))
                ) {
                    ((PlaylistViewHolder) holder).imageView.setVisibility(View.VISIBLE);
                    int index = safeGetExpectedIndexFromList(1, itemData.getImages());
                    if (itemData.getImages() != null && itemData.getImages().size() != 0 && itemData.getImages().get(index) != null) {
                        String url = itemData.getImages().get(index).getUrl();
                        ImageLoader.getInstance().displayImage(url, ((PlaylistViewHolder) holder).imageView);
                    } else {
                        ImageLoader.getInstance().showPlaceholder(((PlaylistViewHolder) holder).imageView);
                    }
                } else {
                    ((PlaylistViewHolder) holder).imageView.setVisibility(View.GONE);
                }
                PlaylistViewHolder playlistViewHolder = (PlaylistViewHolder) holder;
                playlistViewHolder.titleText.setText(itemData.getTitle());
                // The program icon marks rows whose second id part is exactly "program", case
                // sensitive.
                if ("program".equals(itemData.getId().get(1))) {
                    playlistViewHolder.programIcon.setVisibility(View.VISIBLE);
                } else {
                    playlistViewHolder.programIcon.setVisibility(View.GONE);
                }
                /**
                 * handle playlist tracks
                 */
                if (showType == AirableConstant.MusicServiceShowType.Artists ||
                        showType == AirableConstant.MusicServiceShowType.ArtistsLoadMore ||
                        showType == AirableConstant.MusicServiceShowType.ProgramList) {
                    // For artist and program lists the subtitle is hidden and the overflow button
                    // is set by show type, but the actions check further down sets its visibility
                    // again, so the final state follows whether the row has actions.
                    playlistViewHolder.artistText.setVisibility(View.GONE);
                    if (showType == AirableConstant.MusicServiceShowType.ProgramList) {
                        playlistViewHolder.dotsView.setVisibility(View.GONE);
                    } else {
                        playlistViewHolder.dotsView.setVisibility(View.VISIBLE);
                    }
                } else if (showType == AirableConstant.MusicServiceShowType.ArtistDetail ||
                        showType == AirableConstant.MusicServiceShowType.TrackList ||
                        showType == AirableConstant.MusicServiceShowType.TrackListLoadMore) {
                    // Track rows show the album title and artist joined by a bullet, falling back
                    // to the row title when there is no album and to an empty artist. Example: no
                    // album, title "Song", artist "Band" gives "Song", a bullet, then "Band".
                    if (itemData.getViewItemType() == AirableConstant.MusicServiceItemType.TRACK_LIST_ITEM) {
                        playlistViewHolder.artistText.setVisibility(View.VISIBLE);
                        AirableBaseResponse artistName = itemData.getArtist();
                        String artistTitle = artistName == null ? "" : artistName.getTitle();
                        String albumTitle = itemData.getAlbum() == null ?
                                itemData.getTitle() :
                                itemData.getAlbum().getTitle();
                        playlistViewHolder.artistText.setText(albumTitle + " \u2022 " + artistTitle);
                    } else {
                        /**
                         * for provider 'napster' show the artist of an album
                         */
                        if ("napster".equalsIgnoreCase(itemData.getId().get(0)) &&
                                "album".equalsIgnoreCase(itemData.getId().get(1)) &&
                                itemData.getArtist() != null) {
                            // Outside track rows the subtitle appears only for album rows of the
                            // one provider checked that carry an artist.
                            playlistViewHolder.artistText.setText(itemData.getArtist().getTitle());
                            playlistViewHolder.artistText.setVisibility(View.VISIBLE);
                        } else {
                            playlistViewHolder.artistText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    LogUtils.debug(TAG, "scroll get position = " + position + " and id = " + itemData.getId().get(0)
                            + itemData.getId().get(1) + itemData.getId().get(2));
                    // Other show types pick the subtitle by the second id part: none for artists,
                    // title and artist for tracks, else a track count when it is nonzero.
                    if (itemData.getId().get(1).equalsIgnoreCase("artist")) {
                        playlistViewHolder.artistText.setVisibility(View.GONE);
                    } else if (itemData.getId().get(1).equalsIgnoreCase("track")) {
                        playlistViewHolder.artistText.setVisibility(View.VISIBLE);
                        AirableBaseResponse artistName = itemData.getArtist();
                        String artistTitle = artistName == null ? "" : artistName.getTitle();
                        playlistViewHolder.artistText.setText(itemData.getTitle() + " \u2022 " + artistTitle);
                    } else if (itemData.getTracks() != 0) {
                        /**
                         * the track count is hidden in the highresaudio "my-music" list
                         */
                        if(parentService != null && parentService.getId().get(0).equals("highresaudio") && parentService.getId().get(2).equals("my-music")) {
                            // The count is hidden when the parent response's first and third id
                            // parts match the provider and list strings checked here. Example: a
                            // count of 12 under any other parent shows "12" followed by the tracks
                            // string.
                            playlistViewHolder.artistText.setVisibility(View.GONE);
                        }else{
                            playlistViewHolder.artistText.setVisibility(View.VISIBLE);
                            playlistViewHolder.artistText.setText(itemData.getTracks() + " " + context.getString(R.string.airable_tracks));
                        }
                    } else {
                        playlistViewHolder.artistText.setVisibility(View.GONE);
                    }
                }
                playlistViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener == null) {
                            return;
                        }
                        performOnItemClick(holder.itemView, itemData, position);
                    }
                });
                if (itemData.getQualityArray() != null && itemData.getQualityArray().contains("hires")) {
                    if(itemData.getId()!=null && itemData.getId().contains("tidal")){
                        playlistViewHolder.qualityView.setImageResource(R.mipmap.master_icon);
                    }else{
                        playlistViewHolder.qualityView.setImageResource(R.mipmap.hires_icon);
                    }
                    playlistViewHolder.qualityView.setVisibility(View.VISIBLE);
                    playlistViewHolder.qualityView.setVisibility(View.VISIBLE);
                } else {
                    playlistViewHolder.qualityView.setVisibility(View.GONE);
                }
                // The overflow button shows only for rows with actions, and its listener is
                // installed only then.
                if (itemData.getActions() == null || itemData.getActions().size() == 0) {
                    playlistViewHolder.dotsView.setVisibility(View.GONE);
                } else {
                    playlistViewHolder.dotsView.setVisibility(View.VISIBLE);
                    playlistViewHolder.dotsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showBottomDialog(itemData);
                        }
                    });
                }
            } else if (holder instanceof ShowMoreViewHolder) {
                // Tapping show-more sends the synthetic row, which carries the section's id, title
                // and URL, through the same routing as a normal tap.
                ShowMoreViewHolder showMoreViewHolder = (ShowMoreViewHolder) holder;
                showMoreViewHolder.showMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener == null) {
                            return;
                        }
                        performOnItemClick(holder.itemView, itemData, position);
                    }
                });
            } else if (holder instanceof SortingViewHolder) {
                SortingViewHolder sortingViewHolder = (SortingViewHolder) holder;
                sortingViewHolder.nameText.setText(itemData.getTitle());
                // The check mark reflects the entry's own checked state; taps go to
                // onSortingItemClick without a position.
                sortingViewHolder.checkView.setVisibility(itemData.isCurrentIsChecked() ? View.VISIBLE : View.GONE);
                sortingViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener == null) {
                            return;
                        }
                        actionListener.onSortingItemClick(holder.itemView, itemData);
                    }
                });
            } else if (holder instanceof NoImageTrackViewHolder) {
                // No-image track rows show only the title; taps route like any row and the
                // overflow button opens the action dialog.
                NoImageTrackViewHolder viewHolder = (NoImageTrackViewHolder) holder;
                viewHolder.titleText.setText(itemData.getTitle());
                viewHolder.dotsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBottomDialog(itemData);
                    }
                });
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener == null) {
                            return;
                        }
                        performOnItemClick(holder.itemView, itemData, position);
                    }
                });
            }
        }
    }

    /**
     * Returns expectIndex unless the list is non-empty and too short for it, then the last index.
     * Example: expectIndex 1 with one image gives 0, with two or more gives 1. A null or empty
     * list returns expectIndex unchanged, so callers must check null and size before calling get,
     * as each caller here does.
     */
    private int safeGetExpectedIndexFromList(int expectIndex, @NonNull List<AirableImage> expectList) {
        int index = expectIndex;
        List<AirableImage> listData = expectList;
        if (listData == null) {
            LogUtils.error(TAG, "listData null on safeGetExpectedIndexFromList");
            return index;
        }
        if (listData != null && listData.size() > 0 && listData.size() <= index) {
            index = listData.size() - 1;
        }
        return index;
    }

    /**
     * Set by the owner of the list; only the action-result path uses it.
     */
    public void setLoadingListener(com.quavorio.musiclife.common.EndlessNestedScrollListener listener) {
        this.loadingListener = listener;
    }

    /**
     * Callbacks for taps and list events; each call site checks that a listener is set, except
     * performOnItemClick, whose callers do the check.
     */
    public interface MusicServiceActionListener {
        void onItemClick(View v, AirableMusicService item, int position);

        void onEyeSlashClick(View v, AirableMusicService item, int position);

        void onEmptyData();

        /**
         * The status passed is always 1 here, sent once per extraction that finds a sorting entry
         * with title info.
         */
        void onSortingShown(int status);

        void onSortingItemClick(View v, AirableMusicService item);

        /**
         * The list is the adapter's row list, synthetic rows included, and position indexes it.
         */
        void onPlayItem(AirableMusicService musicService, List<AirableMusicService> musicServices, int position);

        void onProgramClick(AirableMusicService musicService);

        /**
         * Called with the first button's response before the rows are replaced or patched.
         */
        void onActionDone(AirableMusicService musicService);
    }

    public class SortingViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        View checkView;

        public SortingViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.airable_sorting_item_render_name_tv);
            checkView = itemView.findViewById(R.id.airable_sorting_item_check_iv);
        }
    }

    /**
     * Holds only the show-more view, which takes the click in onBindViewHolder.
     */
    public class ShowMoreViewHolder extends RecyclerView.ViewHolder {
        View showMoreView;

        public ShowMoreViewHolder(View itemView) {
            super(itemView);
            showMoreView = itemView.findViewById(R.id.airable_show_more_item_tv);
        }

    }

    /**
     * Used for playlist, track and program rows that have images; programIcon marks program
     * entries.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView artistText;
        ImageView imageView;
        ImageView dotsView;
        ImageView qualityView;
        View itemLayout;
        ImageView programIcon;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.airable_music_service_playlists_item_title);
            artistText = (TextView) itemView.findViewById(R.id.airable_music_service_playlists_item_artist);
            imageView = (ImageView) itemView.findViewById(R.id.airable_music_service_playlists_item_image);
            dotsView = (ImageView) itemView.findViewById(R.id.airable_music_service_playlists_item_handle_dots);
            qualityView = (ImageView) itemView.findViewById(R.id.airable_music_service_playlists_item_quality);
            itemLayout = itemView.findViewById(R.id.airable_music_service_playlists_item_view);
            programIcon = (ImageView) itemView.findViewById(R.id.airable_music_service_playlist_item_program_icon);
        }
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView artistText;
        ImageView imageView;
        ImageView qualityView;
        ImageView dotsView;
        View itemLayout;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.airable_music_service_album_item_title);
            artistText = (TextView) itemView.findViewById(R.id.airable_music_service_album_item_artist);
            imageView = (ImageView) itemView.findViewById(R.id.airable_music_service_album_item_image);
            qualityView = (ImageView) itemView.findViewById(R.id.airable_music_service_album_item_handle_quality);
            dotsView = (ImageView) itemView.findViewById(R.id.airable_music_service_album_item_handle_dots);
            itemLayout = itemView.findViewById(R.id.airable_music_service_album_item_view);
        }

    }

    /**
     * Grid album cell; unlike the other holders it also fixes its image height here, once per
     * holder.
     */
    public class AlbumGridViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView artistText;
        ImageView imageView;
        ImageView qualityView;
        ImageView dotsView;
        View itemLayout;

        public AlbumGridViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.airable_music_service_album_grid_item_title);
            artistText = (TextView) itemView.findViewById(R.id.airable_music_service_album_grid_item_artist);
            imageView = (ImageView) itemView.findViewById(R.id.airable_music_service_album_grid_item_image);
            qualityView = (ImageView) itemView.findViewById(R.id.airable_music_service_album_grid_item_quality);
            // With the small-grid preference set the image wraps its content; otherwise it takes
            // the fixed height from the dimension resource. Because this runs at creation,
            // changing the preference affects only holders created afterwards.
            boolean needSmallSize = AppPrefs.getBooleanFromContext(context, "UseSmallGridStatus");
            if (needSmallSize) {
                imageView.getLayoutParams().height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                float regularHeight = context.getResources().getDimension(R.dimen.airable_service_album_grid_item_image_height);
                LogUtils.debug(TAG, "album item regular grid img height:" + regularHeight);
                imageView.getLayoutParams().height = (int) regularHeight;
            }
            dotsView = (ImageView) itemView.findViewById(R.id.airable_music_service_album_grid_item_handle_dots);
            itemLayout = itemView.findViewById(R.id.airable_music_service_album_grid_item_view);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.airable_service_item_title_tv);
        }
    }

    /**
     * Finds its title, overflow button and row by the same view ids the playlist layout uses.
     */
    public class NoImageTrackViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        View dotsView;
        View itemLayout;

        public NoImageTrackViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.airable_music_service_playlists_item_title);
            dotsView = itemView.findViewById(R.id.airable_music_service_playlists_item_handle_dots);
            itemLayout = itemView.findViewById(R.id.airable_music_service_playlists_item_view);
        }
    }

    /**
     * Binding sets nothing on this holder; its layout supplies the content.
     */
    public class NoItemViewHolder extends RecyclerView.ViewHolder {
        public NoItemViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Provider row with a service icon and an eye toggle, created only under NewNormalList.
     */
    public class RadioViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView serviceIcon;
        ImageView eyeSlashIcon;
        boolean rowHidden;
        public RadioViewHolder(View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.common_item_name);
            serviceIcon = (ImageView) itemView.findViewById(R.id.airable_music_service_icon);
            eyeSlashIcon = (ImageView) itemView.findViewById(R.id.eyeslash_iv);
        }
    }

    /**
     * Plain name row with an optional section image and a chevron, switched per row type during
     * binding.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView genreImage;
        ImageView chevronImage;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.common_item_name);
            genreImage = (ImageView) itemView.findViewById(R.id.genre_iv);
            chevronImage = (ImageView) itemView.findViewById(R.id.chevron_iv);
        }
    }

}
