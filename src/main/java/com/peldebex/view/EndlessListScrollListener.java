/*
 * Scroll callback for an AbsListView that triggers loading of the next page near the end of the
 * list.
 */
package com.peldebex.view;

import android.widget.AbsListView;

/**
 * Runs onLoadMore when the last visible row of a list comes within visibleThreshold rows of the
 * end. Callers detach it while a page is loading.
 */
public class EndlessListScrollListener implements AbsListView.OnScrollListener {
    private int mVisibleThreshold;
    private Runnable mOnLoadMore;

    public EndlessListScrollListener(int visibleThreshold, Runnable onLoadMore) {
        mVisibleThreshold = visibleThreshold;
        mOnLoadMore = onLoadMore;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback while the condition holds, not just once. Example: first
        // 40, visible 8, threshold 2 and total 50 give 50 >= 50, so it loads; an empty list never
        // triggers.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
            mOnLoadMore.run();
        }
    }
}
