/*
 * Stand-in for XListView (me.maxwin.view), the pull-to-refresh ListView: a plain ListView with
 * the widget's header row (and footer row once an adapter is set), so list positions run one
 * ahead of adapter indexes as in the real widget. Touch gestures are not rebuilt: pullToRefresh()
 * and pullToLoadMore() do what a pull-down and a pull-up at the end do.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class XListView extends ListView {

    /** The refresh and load-more callbacks of the list. */
    public interface IXListViewListener {

        /** The list was pulled down. */
        void onRefresh();

        /** The list was pulled up at its end. */
        void onLoadMore();
    }

    private IXListViewListener listener;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean footerAdded;
    private String refreshTime;

    public XListView(Context context) {
        super(context);
        addHeaderView(emptyRow(context));
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addHeaderView(emptyRow(context));
    }

    private static View emptyRow(Context context) {
        View row = new View(context);
        // Zero height, so this header row never shows anything, unlike the real widget's header,
        // which grows with the pull and shows the hint and refresh time.
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        return row;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(emptyRow(getContext()));
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Only the flag is kept; the real widget also shows or hides its footer view here.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
    }

    public void stopRefresh() {
        refreshing = false;
    }

    public void stopLoadMore() {
        loadingMore = false;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    /** The text the header shows as the last refresh time. */
    public String getRefreshTime() {
        return refreshTime;
    }

    /** A pull-down released past the header: refreshes unless a refresh is still running. */
    public boolean pullToRefresh() {
        if (refreshing) {
            return false;
        }
        refreshing = true;
        if (listener != null) {
            listener.onRefresh();
        }
        return true;
    }

    /** A pull-up at the end: loads more when enabled and no load is still running. */
    public boolean pullToLoadMore() {
        if (!pullLoadEnabled || loadingMore) {
            return false;
        }
        loadingMore = true;
        if (listener != null) {
            listener.onLoadMore();
        }
        return true;
    }
}
