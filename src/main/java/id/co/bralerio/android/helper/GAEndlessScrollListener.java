package id.co.bralerio.android.helper;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the user scrolls a list to its last row. It fires once per row count:
 * not again until rows were added, or until the user starts a new scroll (so an empty page can be
 * asked for again). resetValue starts over after a refresh.
 */
public abstract class GAEndlessScrollListener implements AbsListView.OnScrollListener {

    private int currentPage = 1;
    private int loadedAtItemCount = -1;
    private boolean userScrolled;

    public void resetValue() {
        currentPage = 1;
        loadedAtItemCount = -1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            userScrolled = true;
            loadedAtItemCount = -1;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrolled && totalItemCount > 0 && totalItemCount != loadedAtItemCount
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadedAtItemCount = totalItemCount;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    /**
     * page counts from 2 (page 1 is the list's own first load).
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
