// Stand-in for the it.gmariotti.recyclerview.adapter library's animator adapters (their common base).
package it.gmariotti.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Stand-in for the it.gmariotti.recyclerview.adapter library's animator adapters: shows the items
 * of the adapter it wraps, passes on that adapter's changes, and animates each position the first
 * time it is bound.
 */
public abstract class AnimatorAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private static final long DURATION_MS = 300;

    protected final RecyclerView recyclerView;

    private final RecyclerView.Adapter<T> adapter;

    private int lastAnimatedPosition = -1;

    protected AnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        setHasStableIds(adapter.hasStableIds());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    /**
     * Moves the view to where it starts and returns its animator towards its place.
     */
    protected abstract ViewPropertyAnimator slideIn(View view);

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        adapter.onBindViewHolder(holder, position);
        View view = holder.itemView;
        // A recycled view may still be sliding for its old position.
        view.animate().cancel();
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            slideIn(view).setDuration(DURATION_MS).setInterpolator(new DecelerateInterpolator()).start();
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }
}
