// Stand-in for the it.gmariotti.recyclerview.adapter library's SlideInBottomAnimatorAdapter.
package it.gmariotti.recyclerview.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the it.gmariotti.recyclerview.adapter library's SlideInBottomAnimatorAdapter: items
 * slide in from the bottom of the RecyclerView.
 */
public class SlideInBottomAnimatorAdapter<T extends RecyclerView.ViewHolder> extends AnimatorAdapter<T> {

    public SlideInBottomAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected Animator slideIn(View view) {
        // A wrap_content list binds its first items before it has a height: use the screen's then.
        int distance = recyclerView.getMeasuredHeight();
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, distance > 0 ? distance : view.getResources().getDisplayMetrics().heightPixels, 0f);
    }
}
