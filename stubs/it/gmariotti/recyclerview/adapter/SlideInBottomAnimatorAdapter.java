// Stand-in for the it.gmariotti.recyclerview.adapter library's SlideInBottomAnimatorAdapter.
package it.gmariotti.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Stand-in for the it.gmariotti.recyclerview.adapter library's SlideInBottomAnimatorAdapter: items
 * slide in from the bottom of the RecyclerView.
 */
public class SlideInBottomAnimatorAdapter<T extends RecyclerView.ViewHolder> extends AnimatorAdapter<T> {

    public SlideInBottomAnimatorAdapter(RecyclerView.Adapter<T> adapter, RecyclerView recyclerView) {
        super(adapter, recyclerView);
    }

    @Override
    protected ViewPropertyAnimator slideIn(View view) {
        // A wrap_content list binds its first items before it has a height: use the screen's then.
        int distance = recyclerView.getMeasuredHeight();
        view.setTranslationY(distance > 0 ? distance : view.getResources().getDisplayMetrics().heightPixels);
        return view.animate().translationY(0f);
    }
}
