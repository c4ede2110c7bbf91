/*
 * Shows the top free apps of one category. newInstance stores the category id under the key the
 * base class reads in onCreate, and the base class then requests the list using type 0 from
 * getType. Otto delivers either a ready event, whose apps go to gotData, or an API error event,
 * which swaps the progress indicator for the error layout.
 */
package app.download.ui.fragments.category.types.fragments;

import android.os.Bundle;

import app.download.events.OttoEvents;

import com.squareup.otto.Subscribe;

public class CategoryTopFreeAppsFragment extends CategoryTypeAppsFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Must stay equal to the key string in CategoryTypeAppsFragment, because the base class reads
	 * the id back with its own copy of the key.
	 */
	private static final String CATEGORY_ID_KEY = "CATEGORY_ID_KEY";

	public static CategoryTopFreeAppsFragment newInstance(int categoryId) {
		CategoryTopFreeAppsFragment fragment = new CategoryTopFreeAppsFragment();
		Bundle args = new Bundle();
		args.putInt(CATEGORY_ID_KEY, categoryId);
		fragment.setArguments(args);
		return fragment;
	}

	@Subscribe
	public void onCategoryTopFreeAppsReady(OttoEvents.CategoryTopFreeAppsReadyEvent categoryTopFreeAppsReadyEvent) {
		// Ready events for other categories are ignored, so fragments for different categories can
		// be subscribed at the same time. An empty list becomes null, which makes gotData show the
		// error layout.
		if(categoryTopFreeAppsReadyEvent != null && categoryTopFreeAppsReadyEvent.getCategory() == categoryId) {
			gotData((categoryTopFreeAppsReadyEvent.getApps() != null && categoryTopFreeAppsReadyEvent.getApps().size() != 0) ? categoryTopFreeAppsReadyEvent.getApps() : null);
		}
	}

	@Subscribe
	public void onAPIError(OttoEvents.CategoryTopFreeAppsAPIError categoryTopFreeAppsAPIError) {
		hideProgress();
		showErrorLayout();
	}

	@Override
	protected int getType() {
		return 0;
	}

}
