/*
 * RecyclerView counterpart of EndlessListScrollListener, working from the layout manager's
 * zero-based last visible position instead of a visible count.
 */
package com.peldebex.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Runs onLoadMore when the last visible row of a LinearLayoutManager list comes within
 * visibleThreshold rows of the end. Callers detach it while a page is loading.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int mVisibleThreshold;
    private Runnable mOnLoadMore;

    public EndlessScrollListener(int visibleThreshold, Runnable onLoadMore) {
        mVisibleThreshold = visibleThreshold;
        mOnLoadMore = onLoadMore;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast fails for layout managers that are neither LinearLayoutManager nor a subclass
        // of it.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int itemCount = layoutManager.getItemCount();
        // Example: with 50 items and a threshold of 2, last visible position 47 gives 49 >= 49 and
        // loads. It fires on each scroll while near the end.
        if (itemCount > 0 && layoutManager.findLastVisibleItemPosition() + mVisibleThreshold >= itemCount - 1) {
            mOnLoadMore.run();
        }
    }
}
