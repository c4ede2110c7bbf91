/*
 * Shows a horizontal strip of top categories above a vertical list of all categories, both filled
 * from one categories response delivered over the event bus. onViewCreated starts
 * GetCategoriesHandler and hides the main content while the progress bar shows. onCategoriesReady
 * then fades the content in, builds both adapters and clears the progress and error states. A null
 * event or response, or a CategoriesAPIError, goes to BaseFragment's error handling instead. A
 * swipe or retry calls onDataRefreshRequest, which starts the handler again, and tapping a
 * category in either list opens CategoryAppsActivity for it.
 */
package app.download.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.download.R;
import app.download.events.OttoEvents;
import app.download.model.CategoriesResponse;
import app.download.model.Category;
import app.download.rest.resthandlers.GetCategoriesHandler;
import app.download.ui.activities.CategoryAppsActivity;
import app.download.ui.adapters.categories.adapters.CategoriesAdapter;
import app.download.ui.adapters.categories.adapters.TopCategoriesAdapter;
import app.download.ui.views.GravitySnapHelper;
import app.download.utils.AnimationsUtils;

import com.squareup.otto.Subscribe;

import it.gmariotti.recyclerview.adapter.SlideInBottomAnimatorAdapter;

public class CategoriesFragment extends BaseFragment {

    // UI elements
    private NestedScrollView mScrollView;
    private RecyclerView rvAllCategories;
    private RecyclerView rvTopCategories;
    private RelativeLayout rlMainContent;

    // Adapters
    private CategoriesAdapter allCategoriesAdapter;
    private TopCategoriesAdapter topCategoriesAdapter;

    public static CategoriesFragment newInstance() {
        CategoriesFragment fragment = new CategoriesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Must run first: it sets rootView and the shared progress, error and refresh views used
        // below.
        super.onViewCreated(view, savedInstanceState);
        // The result is handled by the two @Subscribe methods, which need the view fields looked
        // up below.
        GetCategoriesHandler.start(getContext());
        showProgressBar();
        mScrollView = (NestedScrollView) rootView.findViewById(R.id.sv_categories);
        rvAllCategories = (RecyclerView) rootView.findViewById(R.id.rv_categories);
        rvTopCategories = (RecyclerView) rootView.findViewById(R.id.rv_top_categories);
        rlMainContent = (RelativeLayout) rootView.findViewById(R.id.rl_main_content);
        // The content stays hidden until the first categories event fades it in.
        rlMainContent.setVisibility(View.GONE);
    }

    @Override
    protected void onDataRefreshRequest() {
        // A refresh shows only the swipe spinner. The centre progress bar is left as it is.
        showSRL();
        GetCategoriesHandler.start(getContext());
    }

    @Override
    protected boolean isContentShowing() {
        // Content counts as showing once setupRecyclerView has run. After a successful load, a
        // later failure therefore shows a toast and leaves the lists in place.
        return allCategoriesAdapter != null;
    }

    @Subscribe
    public void onCategoriesReady(OttoEvents.CategoriesReadyEvent categoriesReadyEvent) {
        // The fade runs only while the content is not yet visible, so later refreshes don't
        // animate it again.
        if (rlMainContent.getVisibility() != View.VISIBLE) {
            new AnimationsUtils(rlMainContent, AnimationsUtils.FADE_IN)
                    .setAnimationDuration(500).startAnimation();
        }
        if (categoriesReadyEvent != null) {
            final CategoriesResponse categoriesResponse = categoriesReadyEvent.getCategoriesResponse();
            if (categoriesResponse != null) {
                setupRecyclerView(categoriesResponse);
                hideProgress();
                hideErrorLayout();
                // The return skips the error path, which is reached only when the event or its
                // response is null.
                return;
            }
        }
        hideProgress();
        showErrorLayout();
    }

    @Subscribe
    public void onAPIError(OttoEvents.CategoriesAPIError categoriesAPIError) {
        hideProgress();
        showErrorLayout();
    }

    /**
     * Runs on every successful event, so a refresh builds new adapters and layout managers rather
     * than calling setList.
     */
    private void setupRecyclerView(CategoriesResponse categoriesResponse) {
        allCategoriesAdapter = new CategoriesAdapter(getContext(), new CategoriesAdapter.CategoriesAdapterListener() {
            @Override
            public void onCategoryClicked(Category category) {
                CategoryAppsActivity.openCategoryAppsActivity(getActivity(), category);
            }
        }, categoriesResponse.getCategories());
        // Vertical scrolling is turned off and auto-measure turned on, so the list takes the full
        // height of its rows and the enclosing NestedScrollView scrolls the whole page.
        LinearLayoutManager layoutManagerAllCategories = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManagerAllCategories.setAutoMeasureEnabled(true);
        rvAllCategories.setLayoutManager(layoutManagerAllCategories);
        rvAllCategories.setNestedScrollingEnabled(false);
        // The scroll view takes focus before its descendants, so a child list cannot take focus
        // and scroll the page to itself.
        mScrollView.setFocusableInTouchMode(true);
        mScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // The full list slides its rows in from the bottom. The top strip below uses the plain
        // adapter.
        SlideInBottomAnimatorAdapter slideInBottomAnimatorAdapter = new SlideInBottomAnimatorAdapter<>(allCategoriesAdapter, rvAllCategories);
        rvAllCategories.setAdapter(slideInBottomAnimatorAdapter);
        topCategoriesAdapter = new TopCategoriesAdapter(getContext(), new TopCategoriesAdapter.TopCategoriesAdapterListener() {
            @Override
            public void onCategoryClicked(Category category) {
                CategoryAppsActivity.openCategoryAppsActivity(getActivity(), category);
            }
        }, categoriesResponse.getTopCategories());
        rvTopCategories.setAdapter(topCategoriesAdapter);
        rvTopCategories.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManagerTopCategories = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvTopCategories.setLayoutManager(layoutManagerTopCategories);
        rvTopCategories.setHasFixedSize(true);
        // attachToRecyclerView throws if a fling listener is already set. On a refresh, this same
        // RecyclerView still has the previous snap helper, so the listener is cleared first.
        rvTopCategories.setOnFlingListener(null);
        SnapHelper snapHelper = new GravitySnapHelper(GravityCompat.START);
        snapHelper.attachToRecyclerView(rvTopCategories);
    }
}
