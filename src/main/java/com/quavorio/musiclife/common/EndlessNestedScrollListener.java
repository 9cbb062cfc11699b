package com.quavorio.musiclife.common;

import android.util.Log;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quavorio.musiclife.util.LogUtils;

/**
 * Pages a list inside a NestedScrollView. On each scroll change it checks whether the last visible
 * position is near the item count and, if so, asks for the next page.
 */
public abstract class EndlessNestedScrollListener implements NestedScrollView.OnScrollChangeListener {

    /**
     * Base distance from the end. The grid constructors multiply it by the span count; linear layouts
     * keep 5.
     */
    private int visibleThreshold = 5;

    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so no page is requested until the item count first grows above zero.
     */
    private boolean loading = true;
    private int startingPageIndex = 0;
    RecyclerView.LayoutManager layoutManager;

    public EndlessNestedScrollListener(StaggeredGridLayoutManager layoutManager){
        this.layoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessNestedScrollListener(GridLayoutManager layoutManager){
        this.layoutManager = layoutManager;
        visibleThreshold = visibleThreshold * layoutManager.getSpanCount();
    }

    public EndlessNestedScrollListener(LinearLayoutManager layoutManager){
        this.layoutManager = layoutManager;
    }

    public EndlessNestedScrollListener(RecyclerView.LayoutManager layoutManager)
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
     * An empty array gives 0. The first element seeds the maximum, so an all-negative array
     * returns its largest value.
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

    // Resets the paging state
    public void reset(){
        resetWithLoading(true);
    }
    /**
     * Passing false lets the next scroll change request a page at once, without waiting for items
     * to arrive.
     */
    public void resetWithLoading(boolean isLoading) {
        this.currentPage = startingPageIndex;
        this.previousTotalItemCount = 0;
        this.loading = isLoading;
    }

    public abstract void onLoadMore(int page, int totalItemsCount);


    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        Log.d("robin", "NestedScrollView::onScrollChange");
        // Stays 0 for layout managers other than the three checked types.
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
            // Loading is re-armed only when the list empties; a smaller non-empty list keeps the
            // current flag.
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
        Log.d("Scrolled", "loading: "+loading+" lastVisibleItemPosition: "+lastVisibleItemPosition
                + " totalItemCount:"+totalItemCount);

        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        // threshold should reflect how many total columns there are too
        if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
            onLoadMore(++currentPage, totalItemCount);
            loading = true;
        }

    }
}
