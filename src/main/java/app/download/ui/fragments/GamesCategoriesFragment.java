/*
 * Builds a games screen from two independent loads that getGames starts. The top-apps row comes
 * from a direct Retrofit call and is handed to handleTopGames. The categories list arrives as an
 * Otto event. Each success builds its own RecyclerView adapter, fades in the hidden main content,
 * and hides the shared error layout. Each failure, whether a callback or a bus error event, hides
 * progress and shows that same layout, so whichever section reports last decides whether the error
 * stays visible. A refresh reruns getGames and rebuilds both adapters.
 */
package app.download.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.download.R;
import app.download.events.OttoEvents;
import app.download.model.AppSmall;
import app.download.model.CategoriesResponse;
import app.download.model.Category;
import app.download.model.ResponseList;
import app.download.model.TopChartsCategory;
import app.download.rest.APIService;
import app.download.rest.RestHelper;
import app.download.rest.resthandlers.GetCategoryAppsHandler;
import app.download.rest.resthandlers.GetGamesCategoriesHandler;
import app.download.ui.activities.CategoryAppsActivity;
import app.download.ui.activities.ViewAppActivity;
import app.download.ui.adapters.apps.adapters.SmallAppsAdapter;
import app.download.ui.adapters.categories.adapters.CategoriesAdapter;
import app.download.ui.adapters.categories.adapters.TopChartsCategoriesAdapter;
import app.download.ui.views.GravitySnapHelper;
import app.download.utils.AnimationsUtils;

import com.squareup.otto.Subscribe;

import it.gmariotti.recyclerview.adapter.SlideInBottomAnimatorAdapter;
import it.gmariotti.recyclerview.adapter.SlideInRightAnimatorAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows a horizontal row of top games from category 27, apps type 0 (top free), above a vertical list of game
 * categories; each section loads and fails on its own.
 */
public class GamesCategoriesFragment extends BaseFragment {

    private RecyclerView rvTopGames;
    private RecyclerView rvGamesCategories;
    private SmallAppsAdapter smallAppsAdapter;
    private CategoriesAdapter gamesCategoriesAdapter;
    private RelativeLayout rlMainContent;

    public static GamesCategoriesFragment newInstance() {
        GamesCategoriesFragment fragment = new GamesCategoriesFragment();
        return fragment;
    }

    /**
     * Starts three things in order: the category-apps handler with arguments 27 and 0, a direct
     * getCategoryApps(27, 0) call, and the games-categories handler. The direct call's callbacks
     * are the only path into handleTopGames. The categories result comes back through
     * onGamesCategoriesReadyEvent or onGamesCategoriesAPIError.
     */
    private void getGames() {
        GetCategoryAppsHandler.start(getContext(), 27, 0);
        APIService apiService = RestHelper.getAPIService();
        Call<ResponseList<AppSmall>> call = apiService.getCategoryApps(27, 0);
        call.enqueue(new Callback<ResponseList<AppSmall>>() {
            @Override
            public void onResponse(Call<ResponseList<AppSmall>> call, Response<ResponseList<AppSmall>> response) {
                if (response.isSuccessful()) {
                    handleTopGames(response.body());
                } else {
                    hideProgress();
                    showErrorLayout();
                }
            }

            @Override
            public void onFailure(Call<ResponseList<AppSmall>> call, Throwable t) {
                hideProgress();
                showErrorLayout();
            }
        });

        GetGamesCategoriesHandler.start(getContext());
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The requests go out before the layout is inflated. Since enqueue returns at once, the
        // success path later relies on rlMainContent having been looked up in onViewCreated.
        getGames();
        return inflater.inflate(R.layout.fragment_games_categories, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvTopGames = (RecyclerView) rootView.findViewById(R.id.rv_top_games);
        rvGamesCategories = (RecyclerView) rootView.findViewById(R.id.rv_games_categories);
        rlMainContent = (RelativeLayout) rootView.findViewById(R.id.rl_main_content);
        // The content stays hidden until one of the two sections loads successfully.
        rlMainContent.setVisibility(View.GONE);
    }

    @Subscribe
    public void onGamesCategoriesReadyEvent(OttoEvents.GamesCategoriesReadyEvent event) {
        // The fade runs only while the content is not yet visible, so a second successful section
        // does not restart it.
        if (rlMainContent.getVisibility() != View.VISIBLE) {
            new AnimationsUtils(rlMainContent, AnimationsUtils.FADE_IN)
                    .setAnimationDuration(500)
                    .startAnimation();
        }
        hideProgress();
        // A null event or a null categories response falls through to the error layout even when
        // top games already loaded. For example, if top games succeed and then the categories
        // response is null, the error shows over visible content.
        if (event != null) {
            CategoriesResponse categoriesResponse = event.getCategoriesResponse();
            if (categoriesResponse != null) {
                setupGamesCategoriesRecyclerView(categoriesResponse);
                hideErrorLayout();
                return;
            }
        }

        showErrorLayout();
    }

    @Subscribe
    public void onGamesCategoriesAPIError(OttoEvents.GamesCategoriesAPIError gamesCategoriesAPIError) {
        hideProgress();
        showErrorLayout();
    }

    @Subscribe
    public void onTopGamesAPIError(OttoEvents.CategoryTopFreeAppsAPIError topFreeAppsAPIError) {
        hideProgress();
        showErrorLayout();
    }

    /**
     * Handles the top-games row the same way the categories handler handles its list. A null body,
     * which a successful response can still carry, or a null data list shows the error layout. An
     * empty list still builds the row and hides the error.
     */
    private void handleTopGames(ResponseList<AppSmall> responseListApps) {
        if (rlMainContent.getVisibility() != View.VISIBLE) {
            new AnimationsUtils(rlMainContent, AnimationsUtils.FADE_IN)
                    .setAnimationDuration(500)
                    .startAnimation();
        }
        hideProgress();
        if (responseListApps != null) {
            List<AppSmall> apps = responseListApps.getData();
            if (apps != null) {
                setupTopGamesRecyclerView(apps);
                hideErrorLayout();
                return;
            }
        }

        showErrorLayout();
    }

    private void setupTopGamesRecyclerView(List<AppSmall> apps) {
        // Reuses the top-charts callback interface, whose load-more hook does nothing here. Only
        // app taps act, opening the app screen with the tapped icon view and its position.
        smallAppsAdapter = new SmallAppsAdapter(getContext(), new TopChartsCategoriesAdapter.TopChartsCategoriesAdapterCallbacks() {

                    @Override
                    public void onLoadMoreClick(TopChartsCategory category) {
                    }

                    @Override
                    public void onAppClick(AppSmall app, View tvAppName, View ivAppIcon, int position) {
                        ViewAppActivity.openViewAppActivity(GamesCategoriesFragment.this.getActivity(), app, true, ivAppIcon, position);
                    }
                }
                ,
                apps);

        SlideInRightAnimatorAdapter animatorAdapter = new SlideInRightAnimatorAdapter(smallAppsAdapter, rvTopGames);
        rvTopGames.setAdapter(animatorAdapter);
        rvTopGames.setNestedScrollingEnabled(false);
        // The row scrolls horizontally, and the snap helper below aligns items to the start edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvTopGames.setLayoutManager(layoutManager);
        rvTopGames.setHasFixedSize(true);
        // A refresh creates a new snap helper, and SnapHelper.attachToRecyclerView throws
        // IllegalStateException if the view still has the previous helper's OnFlingListener, so
        // the listener is cleared first.
        rvTopGames.setOnFlingListener(null);
        SnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
        snapHelper.attachToRecyclerView(rvTopGames);
    }

    private void setupGamesCategoriesRecyclerView(CategoriesResponse categoriesResponse) {
        gamesCategoriesAdapter = new CategoriesAdapter(getContext(), new CategoriesAdapter.CategoriesAdapterListener() {
            @Override
            public void onCategoryClicked(Category category) {
                CategoryAppsActivity.openCategoryAppsActivity(GamesCategoriesFragment.this.getActivity(), category);
            }
        }, categoriesResponse.getCategories());
        // Vertical scrolling is disabled and auto-measure is turned on, so the list measures to
        // the height of all its rows instead of scrolling inside itself.
        LinearLayoutManager layoutManagerAllCategories = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        layoutManagerAllCategories.setAutoMeasureEnabled(true);

        rvGamesCategories.setLayoutManager(layoutManagerAllCategories);
        rvGamesCategories.setNestedScrollingEnabled(false);

        SlideInBottomAnimatorAdapter animatorAdapter = new SlideInBottomAnimatorAdapter(gamesCategoriesAdapter, rvGamesCategories);
        rvGamesCategories.setAdapter(animatorAdapter);
    }

    @Override
    protected void onDataRefreshRequest() {
        getGames();
    }

    @Override
    protected boolean isContentShowing() {
        // True once either section has built an adapter, even if the other section failed.
        return smallAppsAdapter != null || gamesCategoriesAdapter != null;
    }
}
