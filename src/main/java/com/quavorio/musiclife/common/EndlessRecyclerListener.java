package com.quavorio.musiclife.common;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quavorio.musiclife.util.LogUtils;

/**
 * Requests the next page once the last visible position comes within the threshold of the item
 * count.
 */
public abstract class EndlessRecyclerListener extends RecyclerView.OnScrollListener {

    /**
     * The grid constructors scale this by getSpanCount(); LinearLayoutManager keeps 5.
     */
    private int visibleThreshold = 5;

    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first request waits until the item count has risen above zero.
     */
    private boolean loading = true;
    private int startingPageIndex = 0;
    RecyclerView.LayoutManager layoutManager;

    public EndlessRecyclerListener(StaggeredGridLayoutManager layoutManager){
        this.layoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessRecyclerListener(GridLayoutManager layoutManager){
        this.layoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessRecyclerListener(LinearLayoutManager layoutManager){
        this.layoutManager = layoutManager;
    }

    public EndlessRecyclerListener(RecyclerView.LayoutManager layoutManager)
    {
        if(layoutManager instanceof StaggeredGridLayoutManager)
        {
            this.layoutManager = layoutManager;
            visibleThreshold = visibleThreshold * ((StaggeredGridLayoutManager)layoutManager).getSpanCount();
        }
        else if(layoutManager instanceof GridLayoutManager)
        {
            this.layoutManager = layoutManager;
            visibleThreshold = visibleThreshold * ((GridLayoutManager)layoutManager).getSpanCount();
        }
        else
        {
            this.layoutManager = layoutManager;
        }
    }

    /**
     * Returns 0 for an empty array, otherwise the largest element, negatives included.
     */
    public int findMaxValue(int[] array){
        int maxVal = 0;
        for(int i=0;i<array.length;i++){
            if(i==0)
                maxVal = array[i];
            else if(array[i]>maxVal)
                maxVal = array[i];
        }
        return maxVal;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        Log.d("Scrolled", "onScrolled:: dx ="+ dx);
        Log.d("Scrolled", "onScrolled:: dy ="+ dy);

        // Remains 0 for layout managers other than the three checked types.
        int lastVisibleItemPosition = 0;
        int totalItemCount = layoutManager.getItemCount();
        if(layoutManager instanceof StaggeredGridLayoutManager){
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager)layoutManager).findLastVisibleItemPositions(null);
            //get maximum element within the list
            lastVisibleItemPosition = findMaxValue(lastVisibleItemPositions);
        } else if(layoutManager instanceof GridLayoutManager){
            lastVisibleItemPosition = ((GridLayoutManager)layoutManager).findLastVisibleItemPosition();
        }
        else if(layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
        }

        // If the total item count is zero and the previous isn't, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = startingPageIndex;
            // A shrinking but non-empty count resets the page without touching the loading flag.
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) { this.loading = true; }
        }
        LogUtils.debug("previousTotalItemCount"+ previousTotalItemCount + " totalItemCount:"+totalItemCount);
        Log.d("Scrolled", "previousTotalItemCount"+ previousTotalItemCount + " totalItemCount:"+totalItemCount);

        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        LogUtils.debug("loading: "+loading+" lastVisibleItemPosition: "+lastVisibleItemPosition
        + " totalItemCount:"+totalItemCount);

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        // threshold should reflect how many total columns there are too
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            onLoadMore(++currentPage, totalItemCount, view);
            loading = true;
        }
    }

    // Resets the paging state
    public void reset(){
        resetWithLoading(true);
    }
    /**
     * reset() passes true; false allows an immediate request on the next scroll.
     */
    public void resetWithLoading(boolean isLoading) {
        this.currentPage = startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = isLoading;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        Log.d("Scrolled", "newState ="+ newState);

    }

    /**
     * The first call after construction or reset gets page 1, because currentPage is
     * pre-incremented from 0.
     */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
