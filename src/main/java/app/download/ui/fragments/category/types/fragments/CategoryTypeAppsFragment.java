/*
 * Base for the per-category app list screens. onCreate reads the category id from the arguments
 * and starts GetCategoryAppsHandler with the subclass's getType, showing a progress bar.
 * Subclasses receive the result over Otto and call gotData, which shows either the error layout or
 * a grid built by setupRecyclerView. A refresh repeats the same request.
 */
package app.download.ui.fragments.category.types.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.download.R;
import app.download.model.AppSmall;
import app.download.rest.resthandlers.GetCategoryAppsHandler;
import app.download.ui.activities.ViewAppActivity;
import app.download.ui.adapters.apps.adapters.SmallAppsAdapterWide;
import app.download.ui.fragments.BaseFragment;
import app.download.utils.UIUtils;

import it.gmariotti.recyclerview.adapter.SlideInBottomAnimatorAdapter;

import java.util.List;

public abstract class CategoryTypeAppsFragment extends BaseFragment {

	private static final String CATEGORY_ID_KEY = "CATEGORY_ID_KEY";

	/**
	 * Set in onCreate. Subclasses compare it with incoming events.
	 */
	protected int categoryId;

	private RecyclerView mRecyclerView;

	private List<AppSmall> apps;

	private SmallAppsAdapterWide smallAppsAdapterWide;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null, so instances have to come from a subclass newInstance.
		categoryId = getArguments().getInt(CATEGORY_ID_KEY);

		GetCategoryAppsHandler.start(getContext(), categoryId, getType());
		showProgressBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_category_apps, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRecyclerView = ((RecyclerView) view.findViewById(R.id.rv_category_apps));
	}

	/**
	 * A null list is the single signal for "no data": it shows the error layout instead of the
	 * grid.
	 */
	protected void gotData(List<AppSmall> apps) {
		hideProgress();

		if(apps == null)
			showErrorLayout();
		else {
			hideErrorLayout();
			setupRecyclerView(apps);
		}
	}

	/**
	 * Must run after onViewCreated has assigned mRecyclerView. Each call builds a new adapter and
	 * replaces the previous one. Clicks open ViewAppActivity with the tapped icon view and its
	 * position.
	 */
	protected void setupRecyclerView(List<AppSmall> apps) {
		this.apps = apps;
		this.smallAppsAdapterWide = new SmallAppsAdapterWide(getContext(), new SmallAppsAdapterWide.SmallAppsAdapterWideListener() {
			@Override
			public void onAppClick(AppSmall app, View tvAppName, View ivAppIcon, int position) {
				ViewAppActivity.openViewAppActivity(getActivity(), app, true, ivAppIcon, position);
			}
		}, this.apps);

		// The column count is computed from the activity by UIUtils rather than fixed.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), UIUtils.getNumberOfColumnsInRecyclerView(getActivity()));
		mRecyclerView.setLayoutManager(gridLayoutManager);
		mRecyclerView.setHasFixedSize(true);
		// Wraps the real adapter so that items slide in from the bottom. The wrapper, not
		// smallAppsAdapterWide, is what the RecyclerView holds.
		SlideInBottomAnimatorAdapter animatorAdapter = new SlideInBottomAnimatorAdapter<>(smallAppsAdapterWide, mRecyclerView);
		mRecyclerView.setAdapter(animatorAdapter);
	}

	@Override
	protected boolean isContentShowing() {
		// Content counts as showing only after a non-empty list has produced an adapter. Errors
		// alone leave this false.
		return smallAppsAdapterWide != null;
	}

	@Override
	protected void onDataRefreshRequest() {
		showSRL();
		GetCategoryAppsHandler.start(getContext(), categoryId, getType());
	}

	/**
	 * Subclasses return 0, 2 or 3. The same value is sent in onCreate and on every refresh.
	 */
	protected abstract int getType();
}
