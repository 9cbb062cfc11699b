/*
 * Drives a RecyclerView page for one music-service container (an album, playlist, feed or radio
 * entry): row 0 is a header (cover or empty notice) and the rows below come from the container's
 * content. extractData flattens rootItem into displayItems according to the category string.
 * updateData either replaces rootItem or appends new content to it, then re-runs extractData and
 * notifies the view. getItemViewType returns enum ordinals that onCreateViewHolder maps to layouts
 * and holders, and onBindViewHolder fills those holders and forwards taps to an
 * AlbumActionListener. Per-item actions open one bottom dialog that the adapter creates lazily and
 * reuses.
 */
package com.quavorio.musiclife.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;
import com.quavorio.musiclife.airable.AirableConstant;
import com.quavorio.musiclife.airable.bean.AirableImage;
import com.quavorio.musiclife.airable.bean.AirableMusicService;
import com.quavorio.musiclife.cling.AppPrefs;
import com.quavorio.musiclife.cling.ImageLoader;
import com.quavorio.musiclife.common.EndlessRecyclerListener;
import com.quavorio.musiclife.ui.views.HarmanExpandableTextView;
import com.quavorio.remotecontrolcore.ui.views.HarmanImageView;
import com.quavorio.musiclife.util.AppUtils;
import com.quavorio.musiclife.util.LogUtils;
import com.quavorio.musiclife.util.ToastUtils;
import com.quavorio.musiclife.util.UiUtils;
import com.quavorio.remotecontrolcore.ui.views.ActionBottomDialog;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

import com.quavorio.remotecontrolcore.ui.adapter.OptionAdapter;

public class AirableAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String LOG_TAG = "AirableAlbumAdapter";
    /**
     * Container whose content supplies the rows; updateData replaces it, or extends its content
     * list when appending.
     */
    private AirableMusicService rootItem;
    /**
     * 0 until the cover's expandable description has been configured once, then 1, so later binds
     * of the cover do not reset its text, collapse state or click listener.
     */
    private int descriptionAnimated = 0;
    private AlbumActionListener listener;
    /**
     * Row model whose index 0 is always a placeholder for the header row. For categories other
     * than feed and radio this is the list object returned by the root's content getter, so the
     * header placeholder is inserted into that same list.
     */
    private List<AirableMusicService> displayItems;
    /**
     * True when the root's first id is one specific service key and the root has no images; it
     * turns row 0 into the no-item layout.
     */
    private boolean noItems;
    private EndlessRecyclerListener playbackHandler;
    private boolean expanded;
    private FragmentActivity context;
    private String category;
    /**
     * Created on first use and reused for every item's actions.
     */
    private ActionBottomDialog actionDialog;
    /**
     * Hides the cover's play-now button; set by the setter, or forced on by updateData for ids
     * whose second element is "feed".
     */
    private boolean hidePlayButton;
    private int trackCount;
    /**
     * Sum of track durations in seconds, computed in extractData and formatted by
     * formatTotalDuration.
     */
    private int totalDuration;

    /**
     * Rows are built immediately, but no listener is set yet, so onNoItemsChanged and
     * onSubtitleChanged only reach a listener through later updateData calls.
     */
    public AirableAlbumAdapter(AirableMusicService rootItem, FragmentActivity context, String category) {
        this.rootItem = rootItem;
        this.context = context;
        this.category = category;
        extractData(false);
    }

    /**
     * Hours appear only when the total reaches 3600 seconds. For example, 3725 gives 62 minutes,
     * then 1 hour with minutes wrapped to 2, and 5 seconds, so "01:02:05"; 125 gives "02:05".
     */
    private String formatTotalDuration() {
        int totalSeconds = totalDuration;//in seconds
        int minutes = totalSeconds / 60;
        int hours = minutes / 60;
        if (hours > 0) {
            minutes %= 60;
        }

        int seconds = totalSeconds % 60 ;

        if (hours > 0) {
            return padTwoDigits(hours) + ":" + padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
        }
        return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    /**
     * Returns null when the root or its content is missing, so callers must check before
     * iterating.
     */
    public List<AirableMusicService> getDataList() {
        if (rootItem == null || rootItem.getContent() == null) {
            LogUtils.error(LOG_TAG, "data is null when getDataList invoked.");
            return null;
        }
        return rootItem.getContent().getMusicServices();
    }

    /**
     * Keeps only services with at least one stream. Returns null for a null or empty source,
     * otherwise a new list that may be empty.
     */
    public List<AirableMusicService> getPlayableItems() {
        List<AirableMusicService> srcList = getDataList();
        if (srcList == null || srcList.size() == 0) {
            return null;
        }
        List<AirableMusicService> targetList = new ArrayList<>();
        for (AirableMusicService service : srcList) {
            if (service.getStreams() != null && service.getStreams().size() != 0) {
                targetList.add(service);
            }
        }
        return targetList;
    }

    public boolean getHidePlayButton() {
        return hidePlayButton;
    }

    /**
     * Rebuilds displayItems from rootItem for the current category. With append true, the header
     * is not inserted again because it already sits at index 0 of the extended list. The root's id
     * list must have at least one element.
     */
    private void extractData(boolean append) {
        Log.d("morgan","extractData,="+append);
        // Reset on each call so a new root can clear an earlier empty state.
        noItems = false;
        if (rootItem == null) {
            return;
        }
        if (rootItem.getId().get(0).equals("napster")&&(rootItem.getImages()==null||rootItem.getImages().size()==0)) {
            noItems = true;
        }

        // The listener hears the empty state on every extraction, including when it did not
        // change.
        if (listener != null) {
            listener.onNoItemsChanged(noItems);
        }
        // Radio pages show only the header row, so they return before content is even checked.
        if (category.equalsIgnoreCase("radio")) {
            displayItems = new ArrayList<>();
            displayItems.add(new AirableMusicService());
            return;
        }
        if (rootItem.getContent() == null) {
            return;
        }

        // Feed layout is header, then for each section a title row followed by its children as
        // normal rows. For example, a section with 25 children adds 1 title row, 25 item rows and
        // 1 show-more row.
        if (category.equalsIgnoreCase("feed")) {
            displayItems = new ArrayList<>();
            displayItems.add(new AirableMusicService());
            trackCount = rootItem.getTracks();
            for (AirableMusicService rootService : rootItem.getContent().getMusicServices()) {
                rootService.setViewItemType(AirableConstant.MusicServiceItemType.CONTENT_TITLE);
                displayItems.add(rootService);
                if (rootService.getContent() != null && rootService.getContent().getMusicServices() != null) {
                    totalDuration = 0;
                    for (AirableMusicService service : rootService.getContent().getMusicServices()) {
                        service.setViewItemType(AirableConstant.MusicServiceItemType.NORMAL_ITEM);
                        totalDuration += service.getDuration();
                        // Children without images inherit the root's images so their rows have
                        // art.
                        if (service.getImages() == null || service.getImages().size() == 0) {
                            service.setImages(rootItem.getImages());
                        }
                        displayItems.add(service);
                    }
                    // A section with 20 or more children gets an extra row that copies the
                    // section's id, title and url, so the show-more click can pass enough data to
                    // load that section.
                    if (rootService.getContent().getMusicServices().size() >= 20) {
                        AirableMusicService showMoreItem = new AirableMusicService();
                        showMoreItem.setId(rootService.getId());
                        showMoreItem.setTitle(rootService.getTitle());
                        showMoreItem.setUrl(rootService.getUrl());
                        showMoreItem.setViewItemType(AirableConstant.MusicServiceItemType.SHOW_MORE_ITEM);
                        displayItems.add(showMoreItem);
                    }
                }
            }
        } else {
            // Other categories use the content list directly as the rows and sum every item's
            // duration.
            displayItems = rootItem.getContent().getMusicServices();
            trackCount = rootItem.getTracks();
            totalDuration = 0;
            for (AirableMusicService service : displayItems) {
                totalDuration += service.getDuration();
                // Only playlist rows get a stored view type, because getItemViewType reads stored
                // types only for feed and playlist.
                if (category.equalsIgnoreCase("playlist")) {
                    service.setViewItemType(AirableConstant.MusicServiceItemType.PLAY_LISTS_ITEM);
                }
                if (service.getImages() == null || service.getImages().size() == 0) {
                    service.setImages(rootItem.getImages());
                }
            }
            if (category.equalsIgnoreCase("playlist") && listener != null) {
                // Example: 12 tracks and 2730 seconds give "12 tracks • 45:30". The count comes
                // from the root's track total, not from the list size.
                String subTitle = (rootItem.getContent().getMusicServices() != null ? trackCount : "0") + " tracks \u2022 " + formatTotalDuration();
                listener.onSubtitleChanged(subTitle);
            }
            // On a full load the header placeholder goes to index 0; appends skip this so the
            // header is not duplicated.
            if (!append) {
                displayItems.add(0, new AirableMusicService());
            }
        }
    }

    private String padTwoDigits(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    public void setHidePlayButton(boolean hidePlayButton) {
        this.hidePlayButton = hidePlayButton;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public AirableMusicService getRootItem() {
        return rootItem;
    }

    public void updateData(@NotNull AirableMusicService rootItem, boolean isAppend) {
        // Captured before any mutation so the append notification can cover exactly the new rows.
        int mPreviousCount = displayItems != null ? displayItems.size() : 0;
        LogUtils.debug("Devon " + mPreviousCount);
        // Once set here, hidePlayButton is not cleared by later updates.
        if (rootItem.getId() != null && rootItem.getId().size() > 1 && "feed".equalsIgnoreCase(rootItem.getId().get(1))) {
            this.hidePlayButton = true;
        }
        // Appending adds the incoming items to the existing content list. If the current root has
        // no content, the incoming root replaces it instead.
        if (isAppend && this.rootItem.getContent() != null) {
            if (rootItem.getContent() != null) {
                this.rootItem.getContent().getMusicServices().addAll(rootItem.getContent().getMusicServices());
            }
        } else {
            this.rootItem = rootItem;
        }
        extractData(isAppend);
        if (isAppend) {
            LogUtils.debug("Devon new Size " + getItemCount());
            // Example: 21 rows before and 20 appended gives notifyItemRangeInserted(21, 20). If
            // the incoming root had no content, the range has size 0.
            notifyItemRangeInserted(mPreviousCount, getItemCount() - mPreviousCount);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder holder;
        View view;
        // Compares against enum ordinals produced by getItemViewType. Any ordinal not listed, such
        // as the plain album-list type, falls through to the track-row layout.
        if (i == AirableConstant.MusicServiceItemType.SHOW_MORE_ITEM.ordinal()) {
            view = inflater.inflate(R.layout.airable_showmore_item, viewGroup, false);
            holder = new ShowMoreViewHolder(view);
        } else if (i == AirableConstant.MusicServiceItemType.Album_Cover_Item.ordinal()) {
            // Tablets get a cover layout with extra title, artist and duration fields, which
            // CoverViewHolder looks up only on tablets.
            if (UiUtils.isTablet()) {
                view = inflater.inflate(R.layout.airable_album_cover_item_tab_layout, viewGroup, false);
            } else {
                view = inflater.inflate(R.layout.airable_album_cover_item_layout, viewGroup, false);
            }
            holder = new CoverViewHolder(view);
        } else if (i == AirableConstant.MusicServiceItemType.CONTENT_TITLE.ordinal()) {
            view = inflater.inflate(R.layout.airable_music_service_title_item_layout, viewGroup, false);
            holder = new TitleViewHolder(view);
        } else if (i == AirableConstant.MusicServiceItemType.NORMAL_ITEM.ordinal()) {
            view = inflater.inflate(R.layout.airable_feed_normal_item_layout, viewGroup, false);
            holder = new NormalItemViewHolder(view);
        } else if (i == AirableConstant.MusicServiceItemType.PLAY_LISTS_ITEM.ordinal()) {
            view = inflater.inflate(R.layout.airable_music_service_album_item_layout, viewGroup, false);
            holder = new AlbumItemViewHolder(view);
        } else if (i == AirableConstant.MusicServiceItemType.NO_ITEM.ordinal()) {
            view = inflater.inflate(R.layout.airable_no_item_layout, viewGroup, false);
            holder = new NoItemViewHolder(view);
        } else {
            // Item View
            view = inflater.inflate(R.layout.airable_album_page_music_item_layout, viewGroup, false);
            holder = new AlbumTrackViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // For album-like categories, including radio, row 0 is the cover or the no-item view and
        // every other row is a track row. Feed and playlist rows use the type stored on each item
        // by extractData.
        if (!category.equalsIgnoreCase("feed") && !category.equalsIgnoreCase("playlist")) {
            return (position == 0 ? (noItems ? AirableConstant.MusicServiceItemType.NO_ITEM : AirableConstant.MusicServiceItemType.Album_Cover_Item) : AirableConstant.MusicServiceItemType.Album_List_Normal_Item).ordinal();
        } else {
            return (position == 0 ? (noItems ? AirableConstant.MusicServiceItemType.NO_ITEM : AirableConstant.MusicServiceItemType.Album_Cover_Item) : displayItems.get(position).getViewItemType()).ordinal();
        }
    }

    /**
     * Maps a click position that excludes the header to an index that skips unplayable rows,
     * matching the position - 1 values passed to onItemClick. The loop starts at 1 to skip the
     * header placeholder. A row counts as playable when it has streams or has no stored view type.
     */
    public int adjustPosition(int position) {
        List<AirableMusicService> srcList = getDataList();
        if (srcList == null || srcList.size() == 0) {
            return position;
        }

        List<AirableMusicService> targetList = new ArrayList<>();
        int realPositionIndex = -1;
        int movePosition = position;
        // Trace for rows 1 to 4 where only row 2 is typed and has no streams, with position 2: i=1
        // matches nothing, i=2 decrements movePosition to 1, and i=3 matches position and returns
        // 1.
        for (int i = 1; i < srcList.size(); i++) {
            realPositionIndex++;
            if ((srcList.get(i).getStreams() != null && srcList.get(i).getStreams().size() != 0) || srcList.get(i).getViewItemType() == null) {
                if (position == realPositionIndex) {
                    return movePosition;
                }
            } else {
                if (position >= realPositionIndex) {
                    movePosition--;
                }
            }
        }
        // Reached when position is beyond the rows scanned; the result is still reduced by every
        // unplayable row at or before it.
        return movePosition;
    }

    @Override
    public int getItemCount() {
        return displayItems != null ? displayItems.size() : 0;
    }

    /**
     * Returns null for null input, otherwise one title per action in the same order, so dialog
     * indices line up with action indices.
     */
    private List<String> extractTitles(List<AirableMusicService> items) {
        if (items == null) {
            return null;
        }
        List<String> results = new ArrayList<>();
        for (AirableMusicService s : items) {
            results.add(s.getTitle());
        }
        return results;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CoverViewHolder) {
            // A non-null description is used over the slogan even when it is empty.
            if (!TextUtils.isEmpty(rootItem.getDescription()) || !TextUtils.isEmpty(rootItem.getSlogan())) {
                ((CoverViewHolder) holder).descriptionContainer.setVisibility(View.VISIBLE);
                String desTxt = rootItem.getDescription() == null ? rootItem.getSlogan() : rootItem.getDescription();
                if(desTxt==null){
                    desTxt="                                                                                                                                                                                ";
                }
                // Strips leading newlines one at a time; a lone newline becomes empty, which ends
                // the loop.
                while(desTxt.startsWith("\n")){
                    if(desTxt.length()==1){
                        desTxt="";
                    }else{
                        desTxt=desTxt.substring(1);
                    }
                }
                // Empty text and text shorter than 100 characters get a long run of spaces
                // appended; longer text is left unchanged.
                if(TextUtils.isEmpty(desTxt)||desTxt.length()<100){
                    desTxt+="                                                                                                                                                                                ";
                }
                // Only the first cover bind sets the text, animation and toggle listener;
                // descriptionAnimated blocks repeats.
                if(descriptionAnimated==0) {
                    ((CoverViewHolder) holder).descriptionText.setText(desTxt);
                    ((CoverViewHolder) holder).descriptionText.setAnimationDuration(150L);
                    ((CoverViewHolder) holder).descriptionText.setInterpolator(new OvershootInterpolator());
                    ((CoverViewHolder) holder).descriptionText.collapse();
                    ((CoverViewHolder) holder).descriptionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            ((CoverViewHolder) holder).descriptionText.toggle();
                        }
                    });

                    descriptionAnimated=1;
                }

            }

            // Feed and radio pages show language and place, so for those categories the root's
            // language and place must be non-null.
            if(category.equals("playlist")||category.equalsIgnoreCase("feed")||category.equalsIgnoreCase("radio")){
                if(category.equalsIgnoreCase("feed")||category.equalsIgnoreCase("radio")){
                    ((CoverViewHolder) holder).originMessage.setVisibility(View.VISIBLE);
                    ((CoverViewHolder) holder).languageText.setText(rootItem.getLanguage().getTitle());
                    ((CoverViewHolder) holder).placeText.setText(rootItem.getPlace().getTitle());
                }
                // Radio pages show an extra spacer view in the cover.
                if(category.equalsIgnoreCase("radio")){
                    ((CoverViewHolder) holder).voidView.setVisibility(View.VISIBLE);
                }
            }

            // Chooses the tallest image. Ties keep the earliest, and if no height is above 0,
            // index 0 is used; for example, heights 300, 600 and 600 pick index 1.
            List<AirableImage> images = rootItem.getImages();
            if (images != null && images.size() > 0) {
                if (images.size() > 0 && images.size() <= 1) {
                    images.size();
                }
                int height = 0;
                int maxIndex = 0;
                for (int i = 0; i < images.size(); i++) {
                    int tempHeight = images.get(i).getHeight();
                    if (tempHeight > height) {
                        height = tempHeight;
                        maxIndex = i;
                    }
                }
                String imgUrl = images.get(maxIndex).getUrl();
                Log.d("morgan","AirableAlbumAdapter::imgUrl ="+imgUrl);
                ImageLoader.getInstance().displayImage(imgUrl, ((CoverViewHolder) holder).coverImage);
            }

            // Only hides the button; the click listener is still attached below.
            if (hidePlayButton) {
                ((CoverViewHolder) holder).playNowButton.setVisibility(View.GONE);
            }
            ((CoverViewHolder) holder).playNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPlayNowClick(category);
                    }
                }
            });

            // These text views exist only in the tablet holder, so the branch must stay
            // tablet-only.
            if (UiUtils.isTablet()) {
                ((CoverViewHolder) holder).albumNameText.setText(rootItem.getTitle());

                String artistStr = "";
                if (rootItem.getArtist() != null && rootItem.getArtist().getTitle() != null) {
                    artistStr = rootItem.getArtist().getTitle();
                }
                ((CoverViewHolder) holder).artistText.setText(artistStr);

                String durationStr = formatTotalDuration();
                ((CoverViewHolder) holder).albumDurationText.setText(durationStr);
            }

        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).titleText.setVisibility(View.VISIBLE);
            ((TitleViewHolder) holder).titleText.setText(displayItems.get(position).getTitle());
        } else if (holder instanceof ShowMoreViewHolder) {
            ((ShowMoreViewHolder) holder).moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        if (rootItem == null || rootItem.getImages() == null || rootItem.getImages().size() == 0) {
                            AppPrefs.putString("AirableShowMoreAlbumImage", "");
                        } else {
                            AppPrefs.putString("AirableShowMoreAlbumImage", rootItem.getImages().get(rootItem.getImages().size() - 1).getUrl());
                        }
                        // The position is the one from this bind; it stays valid because appends
                        // add rows only at the end.
                        listener.onItemClick(holder.itemView, displayItems.get(position), position);
                    }
                }
            });
        } else if (holder instanceof NormalItemViewHolder) {
            ((NormalItemViewHolder) holder).nameText.setText(displayItems.get(position).getTitle());
            ((NormalItemViewHolder) holder).nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFeedItemClick(displayItems.get(position));
                    }
                }
            });
        } else if (holder instanceof AlbumItemViewHolder) {
            // Playlist row: shows the first image rather than the tallest. When there is none it
            // sets a placeholder, so a recycled holder does not keep old art.
            final AirableMusicService service = displayItems.get(position);
            List<AirableImage> images = service.getImages();
            if (images != null && images.size() > 0) {
                String imgUrl = images.get(0).getUrl();
                ImageLoader.getInstance().displayImage(imgUrl, ((AlbumItemViewHolder) holder).albumImage);
            } else {
                ImageLoader.getInstance().showPlaceholder(((AlbumItemViewHolder) holder).albumImage);
            }
            ((AlbumItemViewHolder) holder).titleText.setText(service.getTitle());

            // Builds "album • artist" from whichever parts are present.
            StringBuffer detailsBuffer = new StringBuffer();
            if (service.getAlbum() != null && !TextUtils.isEmpty(service.getAlbum().getTitle())) {
                detailsBuffer.append(service.getAlbum().getTitle());
                detailsBuffer.append(" \u2022 ");
            }
            if (service.getArtist() != null && !TextUtils.isEmpty(service.getArtist().getTitle())) {
                detailsBuffer.append(service.getArtist().getTitle());
            }

            // A "hires" quality shows a badge; items whose id list contains one particular service
            // key get an alternate icon.
            if (service.getQualityArray() != null && service.getQualityArray().contains("hires")) {

				if(service.getId()!=null&&service.getId().contains("tidal")){
					((AlbumItemViewHolder) holder).qualityIcon.setImageResource(R.mipmap.master_icon);
				}else{
					((AlbumItemViewHolder) holder).qualityIcon.setImageResource(R.mipmap.hires_icon);
				}
                ((AlbumItemViewHolder) holder).qualityIcon.setVisibility(View.VISIBLE);
            } else {
                ((AlbumItemViewHolder) holder).qualityIcon.setVisibility(View.GONE);
            }

            ((AlbumItemViewHolder) holder).artistText.setText(detailsBuffer.toString());
            ((AlbumItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without streams show a notice instead of playing; otherwise the
                    // position is reduced by one to drop the header.
                    if (service.getStreams() == null || service.getStreams().size() == 0) {
                        ToastUtils.show(MusicLifeApplication.getAppContext().getString(R.string.track_not_available));
                    } else {
                        if (listener != null) {
                            listener.onItemClick(holder.itemView, service, position - 1);
                        }
                    }
                }
            });
            ((AlbumItemViewHolder) holder).dotsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemActions(v, service);
                }
            });

            // Set on every bind because recycled holders keep earlier visibility.
            if (service.getStreams() == null || service.getStreams().size() == 0) {
                ((AlbumItemViewHolder) holder).unavailableMask.setVisibility(View.VISIBLE);
            } else {
                ((AlbumItemViewHolder) holder).unavailableMask.setVisibility(View.GONE);
            }
        } else if (holder instanceof NoItemViewHolder) {

        } else {
            // Track row: the index text is the raw position, so the header at 0 makes the first
            // track read 1.
            final AirableMusicService service = displayItems.get(position);
            ((AlbumTrackViewHolder) holder).indexText.setText("" + position);
            ((AlbumTrackViewHolder) holder).nameText.setText(service.getTitle());
            int totalSeconds = service.getDuration();
            int minutes = totalSeconds / 60;
            // Minutes are not wrapped into hours here; 3725 seconds shows as "62:05".
            int seconds = totalSeconds % 60;

            // The first track row hides its divider so none appears right under the header.
            if (position == 1) {
                ((AlbumTrackViewHolder) holder).dividerView.setVisibility(View.INVISIBLE);
            } else {
                ((AlbumTrackViewHolder) holder).dividerView.setVisibility(View.VISIBLE);
            }

            String durationStr = padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
            ((AlbumTrackViewHolder) holder).durationText.setText(durationStr);
            ((AlbumTrackViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(((AlbumTrackViewHolder) holder).itemView, service, position - 1);
                    }
                }
            });

            // The quality badge follows the root container's quality and id, not the track's, so
            // every track row shows the same badge.
            if (rootItem.getQualityArray() != null && rootItem.getQualityArray().contains("hires")) {

				if(rootItem.getId()!=null&&rootItem.getId().contains("tidal")){
					((AlbumTrackViewHolder) holder).qualityIcon.setImageResource(R.mipmap.master_icon);
				}else{
					((AlbumTrackViewHolder) holder).qualityIcon.setImageResource(R.mipmap.hires_icon);
				}
                ((AlbumTrackViewHolder) holder).qualityIcon.setVisibility(View.VISIBLE);
            } else {
                ((AlbumTrackViewHolder) holder).qualityIcon.setVisibility(View.GONE);
            }

            ((AlbumTrackViewHolder) holder).dotsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showItemActions(v, service);
                }
            });

            // The track's artist is shown only when both the root and the track have artist titles
            // and they differ.
            if (rootItem.getArtist() == null || rootItem.getArtist().getTitle() == null || service.getArtist() == null || rootItem.getArtist().getTitle().equals(service.getArtist().getTitle())) {
                ((AlbumTrackViewHolder) holder).artistText.setVisibility(View.GONE);
            } else {
                ((AlbumTrackViewHolder) holder).artistText.setVisibility(View.VISIBLE);
                ((AlbumTrackViewHolder) holder).artistText.setText(service.getArtist().getTitle());
            }
        }
    }

    /**
     * Opens the shared bottom dialog on phones and tablets alike.
     */
    private void showItemActions(View anchorView, AirableMusicService item) {
        if (UiUtils.isTablet()) {
            showActionDialog(item);
        } else {
            showActionDialog(item);
        }
    }

    private void showActionDialog(AirableMusicService item) {
        // Created once per adapter and cancelable.
        if (actionDialog == null) {
            actionDialog = new ActionBottomDialog(context);
            actionDialog.setCancelable(true);
        }
        // Items with null or no actions are logged and no dialog is shown.
        if (item.getActions() == null) {
            LogUtils.error(LOG_TAG, "itemData.getActions() == null on showBottomDialog");
            return;
        }

        if (item.getActions().size() == 0) {
            LogUtils.error(LOG_TAG, "itemData.getActions().size() == 0 on showBottomDialog");
            return;
        }

        // Replaced on each show so callbacks refer to the item being shown now.
        actionDialog.setActionListener(new ActionBottomDialog.ActionListener() {
            @Override
            public void onCancel() {
                actionDialog.dismiss();
            }

            @Override
            public void onActionSelected(int actionIndex) {
                LogUtils.debug(LOG_TAG, "action button " + actionIndex + "clicked");
                actionDialog.dismiss();
                // Guards against indices past the end of the action list and null entries before
                // reading the action URL.
                if (actionIndex >= item.getActions().size() || item.getActions().get(actionIndex) == null) {
                    LogUtils.error(LOG_TAG, "position out of bounds or action item null on onActionClick, position = " + actionIndex);
                    return;
                }
                if (listener != null) {
                    LogUtils.debug(LOG_TAG, "On " + item.getActions().get(actionIndex).getTitle() + " clicked");
                    listener.onActionSelected(item.getActions().get(actionIndex).getUrl());
                }
            }
        });
        // The titles come from extractTitles, so a selected index maps straight back into
        // item.getActions().
        actionDialog.setTitle(item.getTitle());
        actionDialog.setActions(extractTitles(item.getActions()));
        actionDialog.show();
    }

    public void setListener(AlbumActionListener listener) {
        this.listener = listener;
    }

    public void setPlaybackHandler(EndlessRecyclerListener handler) {
        this.playbackHandler = handler;
    }

    /**
     * Builds an anchored popup listing the item's action titles; choosing one forwards that
     * action's URL and dismisses the popup.
     */
    private void showPopupMenu(View anchorView, AirableMusicService item) {
        PopupWindow popupWindow = new PopupWindow();

        View contentView = View.inflate(context, R.layout.airable_popupwindow_layout, null);
        TextView titleText = (TextView) contentView.findViewById(R.id.airable_music_service_action_popup_window_title);
        titleText.setText(item.getTitle());
        List<String> actions = extractTitles(item.getActions());
        OptionAdapter adapter = new OptionAdapter(actions);
        adapter.setOptionListener(new OptionAdapter.OptionListener() {
            @Override
            public void onOptionClick(int position, final String data) {
                if (listener != null) {
                    LogUtils.debug(LOG_TAG, "On " + item.getActions().get(position).getTitle() + " clicked");
                    listener.onActionSelected(item.getActions().get(position).getUrl());
                    popupWindow.dismiss();
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.popupwindow_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // Measuring with zero specs, which are unspecified, lets the popup width follow its
        // content's natural width.
        contentView.measure(0, 0);
        int contentWidth = contentView.getMeasuredWidth();
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(contentWidth);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Offsets the popup 90dp left and 20dp up from the anchor's bottom-left corner.
        popupWindow.showAsDropDown(anchorView, -AppUtils.dpToPx(context, 90.0F), -AppUtils.dpToPx(context, 20.0F));
        View upTriangleView = contentView.findViewById(R.id.popup_up_triangle);
        View downTriangleView = contentView.findViewById(R.id.popup_down_triangle);
        // Read after showing, because the popup only knows whether it was placed above the anchor
        // once it is positioned; the triangle then points toward the anchor.
        upTriangleView.setVisibility(popupWindow.isAboveAnchor() ? View.GONE : View.VISIBLE);
        downTriangleView.setVisibility(popupWindow.isAboveAnchor() ? View.VISIBLE : View.GONE);
    }

    /**
     * Holds the clickable show-more view used by the last row of large feed sections.
     */
    public class ShowMoreViewHolder extends RecyclerView.ViewHolder {
        View moreView;

        public ShowMoreViewHolder(View itemView) {
            super(itemView);
            moreView = itemView.findViewById(R.id.airable_show_more_item_tv);
        }
    }

    /**
     * Holds the section title text for feed title rows.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.airable_service_item_title_tv);
        }
    }

    public class NormalItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;

        public NormalItemViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.airable_feed_normal_item_name_tv);
        }
    }

    /**
     * Holds the views of one playlist row, including the mask that covers unplayable items.
     */
    class AlbumItemViewHolder extends RecyclerView.ViewHolder {
        ImageView albumImage;
        ImageView qualityIcon;
        TextView titleText;
        TextView artistText;
        View dotsView;
        View unavailableMask;
        View dividerView;

        public AlbumItemViewHolder(View itemView) {
            super(itemView);
            albumImage = (ImageView) itemView.findViewById(R.id.airable_music_service_album_item_image);
            qualityIcon = (ImageView) itemView.findViewById(R.id.airable_music_service_album_item_handle_quality);
            titleText = (TextView) itemView.findViewById(R.id.airable_music_service_album_item_title);
            artistText = (TextView) itemView.findViewById(R.id.airable_music_service_album_item_artist);
            dotsView = itemView.findViewById(R.id.airable_music_service_album_item_handle_dots);
            unavailableMask = itemView.findViewById(R.id.airable_music_service_album_item_not_availible_mask);
            dividerView = itemView.findViewById(R.id.item_divider);
        }
    }

    /**
     * Empty-state header; its name text is hidden as soon as the holder is created.
     */
    public class NoItemViewHolder extends RecyclerView.ViewHolder {
        public NoItemViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.no_item_name).setVisibility(View.GONE);
        }
    }

    /**
     * Holds the header's views; the album name, artist and duration fields stay null on phones.
     */
    class CoverViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView playNowButton;
        View descriptionContainer;
        HarmanExpandableTextView descriptionText;
        View originMessage;
        TextView languageText;
        TextView placeText;
        View voidView;
        TextView albumNameText;
        TextView artistText;
        TextView albumDurationText;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.airable_album_page_album_cover_iv);
            playNowButton = (TextView) itemView.findViewById(R.id.airable_album_page_play_now_tv);
            descriptionContainer = itemView.findViewById(R.id.airable_album_page_description_container);
            descriptionText = (HarmanExpandableTextView) itemView.findViewById(R.id.airable_album_page_description_tv);
            originMessage = itemView.findViewById(R.id.airable_album_page_origion_msg);
            languageText = (TextView) itemView.findViewById(R.id.airable_album_page_language_value);
            placeText = (TextView) itemView.findViewById(R.id.airable_album_page_place_value);
            voidView = itemView.findViewById(R.id.airable_album_page_void_view);

            if (UiUtils.isTablet()) {
                albumNameText = (TextView) itemView.findViewById(R.id.airable_album_page_album_cover_tablet_album_name);
                artistText = (TextView) itemView.findViewById(R.id.airable_album_page_album_cover_tablet_artist);
                albumDurationText = (TextView) itemView.findViewById(R.id.airable_album_page_album_cover_tablet_album_duration);
            }
        }
    }

    /**
     * Holds one track row's views.
     */
    class AlbumTrackViewHolder extends RecyclerView.ViewHolder {
        TextView indexText;
        TextView nameText;
        TextView artistText;
        TextView durationText;
        View dotsView;
        View dividerView;
        /**
         * Hides the ViewHolder's own itemView field, so code typed as this holder gets the inner
         * item view found below.
         */
        View itemView;
        HarmanImageView qualityIcon;

        public AlbumTrackViewHolder(View itemView) {
            super(itemView);
            indexText = (TextView) itemView.findViewById(R.id.airable_album_page_item_music_index_tv);
            nameText = (TextView) itemView.findViewById(R.id.airable_album_page_item_music_name);
            durationText = (TextView) itemView.findViewById(R.id.airable_album_page_item_duration);
            dotsView = itemView.findViewById(R.id.airable_album_page_item_handle_dots);
            this.itemView = itemView.findViewById(R.id.airable_album_page_item_view);
            dividerView = itemView.findViewById(R.id.item_divider);
            qualityIcon = (HarmanImageView) itemView.findViewById(R.id.airable_album_page_quality_icon);
            artistText = (TextView) itemView.findViewById(R.id.airable_album_page_item_artist);
        }
    }

    /**
     * Callbacks for page events. Positions passed to onItemClick exclude the header row, except
     * for the show-more row, which passes its raw position.
     */
    public interface AlbumActionListener {
        void onItemClick(View itemView, AirableMusicService clickedItem, int position);

        void onActionSelected(String url);

        void onFeedItemClick(AirableMusicService parentItem);

        void onPlayNowClick(String category);

        void onNoItemsChanged(boolean noItems);

        void onSubtitleChanged(String newSubtitle);
    }
}
