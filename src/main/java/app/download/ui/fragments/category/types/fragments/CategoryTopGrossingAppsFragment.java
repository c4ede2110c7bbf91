/*
 * Shows the top grossing apps of one category. newInstance puts the id in the arguments, and the
 * base class requests the list with type 2. Otto ready events feed gotData, and error events
 * replace the progress indicator with the error layout.
 */
package app.download.ui.fragments.category.types.fragments;

import android.os.Bundle;

import app.download.events.OttoEvents;

import com.squareup.otto.Subscribe;

public class CategoryTopGrossingAppsFragment extends CategoryTypeAppsFragment {

	/**
	 * Matches the key the base class reads in onCreate.
	 */
	private static final String CATEGORY_ID_KEY = "CATEGORY_ID_KEY";

	public static CategoryTopGrossingAppsFragment newInstance(int categoryId) {
		CategoryTopGrossingAppsFragment fragment = new CategoryTopGrossingAppsFragment();
		Bundle args = new Bundle();
		args.putInt(CATEGORY_ID_KEY, categoryId);
		fragment.setArguments(args);
		return fragment;
	}

	@Subscribe
	public void onCategoryTopGrossingAppsReadyEvent(OttoEvents.CategoryTopGrossingAppsReadyEvent categoryTopGrossingAppsReadyEvent) {
		// Every ready event of this type is accepted, whatever its category. A null event, a null
		// list or an empty list all reach gotData as null, which shows the error layout.
		gotData((categoryTopGrossingAppsReadyEvent != null && categoryTopGrossingAppsReadyEvent.getApps() != null && categoryTopGrossingAppsReadyEvent.getApps().size() != 0) ? categoryTopGrossingAppsReadyEvent.getApps() : null);
	}

	@Subscribe
	public void onAPIError(OttoEvents.CategoryTopGrossingAppsAPIError grossingAppsAPIError) {
		hideProgress();
		showErrorLayout();
	}

	@Override
	protected int getType() {
		// Passed to GetCategoryAppsHandler to choose which list to fetch.
		return 2;
	}
}
