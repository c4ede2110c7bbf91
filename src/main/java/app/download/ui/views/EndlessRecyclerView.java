package app.download.ui.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView that asks its Pager for the next page when scrolled near its end, and shows the
 * progress view as an extra last row while that page loads. The adapter given to setAdapter is
 * wrapped in one that adds this row; new items from the wrapped adapter end the loading.
 */
public class EndlessRecyclerView extends RecyclerView {

    public interface Pager {

        boolean shouldLoad();

        void loadNextPage();
    }

    /**
     * How many items before the last one count as the end.
     */
    private static final int LOAD_THRESHOLD = 2;

    private Pager pager;

    /**
     * Layout of the loading row; also used as that row's view type.
     */
    private int progressViewRes;

    private boolean refreshing;

    private ProgressAdapter progressAdapter;

    private final Runnable loadNextPage = new Runnable() {
        @Override
        public void run() {
            if (pager != null && pager.shouldLoad()) {
                setRefreshing(true);
                pager.loadNextPage();
            }
        }
    };

    public EndlessRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LayoutManager layoutManager = getLayoutManager();
                // (0, 0) comes from a layout, not a scroll: loading then would ask again after
                // every page, even an empty last one.
                if (pager != null && (dx != 0 || dy != 0) && layoutManager instanceof LinearLayoutManager
                        && ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition()
                        >= layoutManager.getItemCount() - 1 - LOAD_THRESHOLD) {
                    // The adapter may not change inside a scroll callback, so the load starts
                    // right after it.
                    removeCallbacks(loadNextPage);
                    post(loadNextPage);
                }
            }
        });
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    public void setProgressView(int layoutRes) {
        progressViewRes = layoutRes;
    }

    /**
     * Shows or hides the loading row.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (progressAdapter != null) {
            int position = progressAdapter.inner.getItemCount();
            if (refreshing) {
                progressAdapter.notifyItemInserted(position);
            } else {
                progressAdapter.notifyItemRemoved(position);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        refreshing = false;
        progressAdapter = adapter == null ? null : new ProgressAdapter((Adapter<ViewHolder>) adapter);
        if (getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) getLayoutManager();
            // The loading row takes a whole line of the grid.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return progressAdapter != null && progressAdapter.getItemViewType(position) == progressViewRes
                            ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
        super.setAdapter(progressAdapter);
    }

    private class ProgressAdapter extends Adapter<ViewHolder> {

        private final Adapter<ViewHolder> inner;

        /**
         * Passes the wrapped adapter's changes on; new data ends the loading.
         */
        private final AdapterDataObserver innerObserver = new AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshing = false;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
                setRefreshing(false);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        };

        ProgressAdapter(Adapter<ViewHolder> inner) {
            this.inner = inner;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            inner.registerAdapterDataObserver(innerObserver);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            inner.unregisterAdapterDataObserver(innerObserver);
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + (refreshing ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return position < inner.getItemCount() ? inner.getItemViewType(position) : progressViewRes;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == progressViewRes) {
                View progressView = LayoutInflater.from(parent.getContext()).inflate(progressViewRes, parent, false);
                return new ViewHolder(progressView) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (holder.getItemViewType() != progressViewRes) {
                inner.onBindViewHolder(holder, position);
            }
        }
    }
}
