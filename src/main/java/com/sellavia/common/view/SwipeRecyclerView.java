/*
 * Builds its own child tree in the constructor: a SwipeRefreshLayout wrapping a frame that stacks
 * the RecyclerView under an empty-view frame. Pull-to-refresh and reaching the end of the list
 * both report to one OnLoadListener. Load-more sets a loading flag that blocks further requests
 * until complete() is called, and complete() also stops the refresh spinner. The empty frame's
 * visibility follows the adapter's item count through an observer registered in setAdapter, and it
 * is recomputed when an empty view is set.
 */
package com.sellavia.common.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A RecyclerView with pull-to-refresh, load-more at the end of the list (both on by default) and an
 * empty view shown while the adapter has no items.
 */
public class SwipeRecyclerView extends FrameLayout {
    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /** page size of the paged lists (the "limit" they ask for) */
    private static final int PAGE_SIZE = 20;
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final FrameLayout emptyLayout;
    private OnLoadListener listener;
    private boolean loadMoreEnable = true;
    /**
     * True from an onLoadMore call until complete(); it keeps a single scroll from firing several
     * load-more requests.
     */
    private boolean loading;

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        FrameLayout content = new FrameLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        emptyLayout = new FrameLayout(context);
        emptyLayout.setVisibility(GONE);
        content.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(emptyLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.addView(content, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The refresh layout's direct child is the plain frame, which never scrolls, so without
        // this callback a pull would start even in the middle of the list; here only the
        // RecyclerView's own top decides.
        swipeRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return recyclerView.getVisibility() == VISIBLE && recyclerView.canScrollVertically(-1);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                } else {
                    // With no listener, the spinner is stopped at once, because nothing would call
                    // complete().
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Fires only on a downward scroll (dy > 0) that has reached the point where the
                // list can't scroll further down.
                if (dy > 0 && loadMoreEnable && !loading && listener != null && !rv.canScrollVertically(1)) {
                    loading = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setAdapter(final RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
        // Inserts, removals and full changes can alter the item count, so each of them recomputes
        // the empty state; each call registers a new observer on the adapter passed in.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateEmpty();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                updateEmpty();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                updateEmpty();
            }
        });
        updateEmpty();
    }

    /** shows emptyView, with text in its (first) TextView, while the list is empty */
    public void setEmptyView(View emptyView, String text) {
        // Only one empty view is held at a time; a new one replaces the old.
        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView textView = findTextView(emptyView);
        if (textView != null) {
            textView.setText(text);
        }
        updateEmpty();
    }

    public void setRefreshEnable(boolean enable) {
        swipeRefreshLayout.setEnabled(enable);
    }

    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    /** ends the refresh or load-more in progress */
    public void complete() {
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
    }

    /** keeps load-more on while the page that arrived was full */
    public void loadMoreType(SwipeRecyclerView view, int page, int pageItemCount) {
        // Example: a page of 20 items keeps load-more on, while 12 items turns it off; the change
        // applies to the view passed in.
        view.setLoadMoreEnable(pageItemCount >= PAGE_SIZE);
    }

    private void updateEmpty() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Having no adapter counts as empty.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        // The empty frame stays hidden until an empty view has been set.
        emptyLayout.setVisibility(empty && emptyLayout.getChildCount() > 0 ? VISIBLE : GONE);
    }

    /**
     * Depth-first search in child order, starting with the view itself; it returns the first
     * TextView found, or null.
     */
    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView t = findTextView(group.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
