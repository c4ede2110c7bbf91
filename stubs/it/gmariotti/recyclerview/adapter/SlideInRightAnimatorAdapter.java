// Stand-in for the it.gmariotti.recyclerview.adapter library's SlideInRightAnimatorAdapter.
package it.gmariotti.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Stand-in for the it.gmariotti.recyclerview.adapter library's SlideInRightAnimatorAdapter: items
 * slide in from the right edge of the RecyclerView.
 */
public class SlideInRightAnimatorAdapter<T extends RecyclerView.ViewHolder> extends AnimatorAdapter<T> {

    public SlideInRightAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected ViewPropertyAnimator slideIn(View view) {
        // A wrap_content list binds its first items before it has a width: use the screen's then.
        int distance = recyclerView.getMeasuredWidth();
        view.setTranslationX(distance > 0 ? distance : view.getResources().getDisplayMetrics().widthPixels);
        return view.animate().translationX(0f);
    }
}
