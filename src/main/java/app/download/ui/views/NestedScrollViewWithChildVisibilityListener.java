/*
 * A NestedScrollView that reports registered children the first time they scroll into view.
 * Callers register views with addViewsToListenTo and set a listener. On every scroll change, each
 * pending view is tested, reported once, and then dropped from the pending list. The test used is
 * either partial visibility with full height or a strict full-bounds check, chosen by
 * notifyWhenFullyVisible.
 */
package app.download.ui.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class NestedScrollViewWithChildVisibilityListener extends NestedScrollView {

	private ChildVisibilityListener childVisibilityListener;

	private boolean notifyWhenFullyVisible = false;

	/**
	 * Pending views only. Reported views are removed, so each view fires at most once per
	 * registration.
	 */
	private List<View> views = new ArrayList<>();

	public NestedScrollViewWithChildVisibilityListener(Context context) {
		super(context);
		views = new ArrayList<>();
	}

	public NestedScrollViewWithChildVisibilityListener(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		views = new ArrayList<>();
	}

	public NestedScrollViewWithChildVisibilityListener(Context context, AttributeSet attrs) {
		super(context, attrs);
		views = new ArrayList<>();
	}

	public void addViewsToListenTo(View... views) {
		this.views.addAll(Arrays.asList(views));
	}

	public void setChildVisibilityListener(ChildVisibilityListener childVisibilityListener) {
		this.childVisibilityListener = childVisibilityListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// The explicit iterator allows removal while looping. A view is removed even when no
		// listener is set, so a listener set later never hears about it.
		Iterator<View> itr = views.iterator();
		while (itr.hasNext()) {
			View view = itr.next();
			if(notifyWhenFullyVisible ? isViewFullyVisible(view) : isViewVisible(view)) {
				if (childVisibilityListener != null)
					childVisibilityListener.onChildIsVisibleForTheFirstTime(view);
				itr.remove();
			}
		}
	}

	private void setNotiftyWhenFullyVisible(boolean notifyWhenFullyVisible) {
		this.notifyWhenFullyVisible = notifyWhenFullyVisible;
	}

	public boolean isNotifyWhenFullyVisible() {
		return notifyWhenFullyVisible;
	}

	/**
	 * getLocalVisibleRect overwrites scrollBounds with the view's visible part in its own
	 * coordinates. The height check then demands that the whole height is visible.
	 */
	private boolean isViewVisible(View view) {
		Rect scrollBounds = new Rect();
		getDrawingRect(scrollBounds);
		return view.getLocalVisibleRect(scrollBounds) && view.getLocalVisibleRect(scrollBounds) && scrollBounds.height() >= view.getHeight();
	}

	public boolean isViewFullyVisible(View view) {
		Rect scrollBounds = new Rect();
		getDrawingRect(scrollBounds);

		float top = view.getY();
		float bottom = top + view.getHeight();

		// The view's Y, relative to its parent, is compared with the scroll drawing rect using
		// strict inequalities. With bounds 0 to 800 and a view at y 100 with height 200 (bottom
		// 300), the view counts as fully visible. A view whose top is exactly 0 does not.
		return scrollBounds.top < top && scrollBounds.bottom > bottom;
	}

	public interface ChildVisibilityListener {
		void onChildIsVisibleForTheFirstTime(View child);
	}

}
