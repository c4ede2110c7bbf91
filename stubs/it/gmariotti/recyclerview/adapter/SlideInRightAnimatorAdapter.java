// Stand-in for the it.gmariotti.recyclerview.adapter library's SlideInRightAnimatorAdapter.
package it.gmariotti.recyclerview.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the it.gmariotti.recyclerview.adapter library's SlideInRightAnimatorAdapter: items
 * slide in from the right edge of the RecyclerView.
 */
public class SlideInRightAnimatorAdapter<T extends RecyclerView.ViewHolder> extends AnimatorAdapter<T> {

    public SlideInRightAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected Animator slideIn(View view) {
        // A wrap_content list binds its first items before it has a width: use the screen's then.
        int distance = recyclerView.getMeasuredWidth();
        return ObjectAnimator.ofFloat(view, View.TRANSLATION_X, distance > 0 ? distance : view.getResources().getDisplayMetrics().widthPixels, 0f);
    }
}
