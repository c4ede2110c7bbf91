/*
 * Shows the newest apps of one category. newInstance stores the category id, the base class
 * requests data with type 3, and Otto events carry back either the app list for gotData or an
 * error.
 */
package app.download.ui.fragments.category.types.fragments;

import android.os.Bundle;

import app.download.events.OttoEvents;

import com.squareup.otto.Subscribe;

public class CategoryTopNewAppsFragment extends CategoryTypeAppsFragment {

	/**
	 * Must match the base class key so onCreate finds the id.
	 */
	private static final String CATEGORY_ID_KEY = "CATEGORY_ID_KEY";

	public static CategoryTopNewAppsFragment newInstance(int categoryId) {
		CategoryTopNewAppsFragment fragment = new CategoryTopNewAppsFragment();
		Bundle args = new Bundle();
		args.putInt(CATEGORY_ID_KEY, categoryId);
		fragment.setArguments(args);
		return fragment;
	}


	@Subscribe
	public void onCategoryTopFreeNewAppsReady(OttoEvents.CategoryTopNewAppsReadyEvent categoryTopNewAppsReadyEvent) {
		// There is no category check here. Any null or empty result is turned into null so that
		// gotData shows the error layout.
		gotData((categoryTopNewAppsReadyEvent != null && categoryTopNewAppsReadyEvent.getApps() != null && categoryTopNewAppsReadyEvent.getApps().size() != 0) ? categoryTopNewAppsReadyEvent.getApps() : null);
	}

	@Subscribe
	public void onAPIError(OttoEvents.CategoryTopNewAppsAPIError categoryTopNewAppsAPIError) {
		hideProgress();
		showErrorLayout();
	}

	@Override protected int getType() {
		// Type value that the base class sends with every load and refresh.
		return 3;
	}
}
