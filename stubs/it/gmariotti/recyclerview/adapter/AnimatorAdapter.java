// Stand-in for the it.gmariotti.recyclerview.adapter library's animator adapters (their common base).
package it.gmariotti.recyclerview.adapter;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.Map;
import java.util.WeakHashMap;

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

    /**
     * The slide of each bound view: an animator of its own, so the RecyclerView's item animator,
     * which cancels the view's animate(), doesn't stop it half way.
     */
    private final Map<View, Animator> slides = new WeakHashMap<>();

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
     * The animator that moves the view from where it starts to its place.
     */
    protected abstract Animator slideIn(View view);

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        adapter.onBindViewHolder(holder, position);
        View view = holder.itemView;
        // A recycled view may still be sliding for its old position.
        Animator sliding = slides.remove(view);
        if (sliding != null) {
            sliding.cancel();
        }
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            Animator slide = slideIn(view).setDuration(DURATION_MS);
            slide.setInterpolator(new DecelerateInterpolator());
            slide.start();
            slides.put(view, slide);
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
