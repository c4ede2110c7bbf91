/*
 * Shows a vertical list of chart categories that can be topped by one category of suggested apps,
 * merging two async results into the shared topChartsCategories list. getTopCharts requests the
 * charts, then either seeds the list with a fresh cached suggestion or clears it and fetches
 * suggestions from the installed-app list. The charts arrive in onTopChartsReady and the
 * suggestion in onSuggestedAppsReady. Charts are appended after a lone suggestion, and a late
 * suggestion is inserted at position 0 of existing charts. Both event handlers synchronize on the
 * fragment, so they never run at the same time.
 */
package app.download.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.download.R;
import app.download.events.OttoEvents;
import app.download.model.AppInstalled;
import app.download.model.AppSmall;
import app.download.model.FeaturedApp;
import app.download.model.TopChartsCategory;
import app.download.rest.resthandlers.GetMainPageCategoriesHandler;
import app.download.rest.resthandlers.GetSuggestedAppsHandler;
import app.download.ui.activities.CategoryAppsActivity;
import app.download.ui.activities.ViewAppActivity;
import app.download.ui.adapters.categories.adapters.TopChartsCategoriesAdapter;
import app.download.utils.GetUpdatesAsyncTask;
import app.download.utils.SharedPrefsUtils;

import com.squareup.otto.Subscribe;

import it.gmariotti.recyclerview.adapter.SlideInBottomAnimatorAdapter;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

import timber.log.Timber;

/**
 * fragment to show the top charts
 */
public class TopChartsFragment extends BaseFragment {
    /**
     * The check uses a strict greater-than, so a cached suggestion is reused until it is at least
     * two whole days old.
     */
    private static final int NUM_OF_DAYS_FOR_REFRESH = 1;
    private SlideInBottomAnimatorAdapter animatorAdapter;
    /**
     * Set in onAttach and used for the preferences cache and the suggestion request, while the
     * other calls use getContext().
     */
    private Context context;
    private RecyclerView mRecyclerView;
    private TopChartsCategoriesAdapter topChartsCategoriesAdapter;
    /**
     * Shared by the cache seed, the charts handler and the suggestion handler; null means neither
     * result has been placed yet.
     */
    private List<TopChartsCategory> topChartsCategories;
    private LinearLayoutManager layoutManager;
    private List<FeaturedApp> featuredApps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static TopChartsFragment newInstance() {
        TopChartsFragment fragment = new TopChartsFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_top_charts, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // The progress bar stays until one of the event handlers calls hideProgress.
        showProgressBar();
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_top_charts);
        getTopCharts();
    }

    private void getTopCharts() {


            GetMainPageCategoriesHandler.start(getContext());


            // The cache is used only when it holds at least one app and shouldRefreshSuggestedApps
            // reports it fresh; otherwise a new suggestion fetch starts.
            TopChartsCategory cachedSuggestedApps = SharedPrefsUtils.getSuggestedApps(context);

            if (cachedSuggestedApps != null &&
                    cachedSuggestedApps.getApplications() != null &&
                    cachedSuggestedApps.getApplications().size() != 0 &&
                    !shouldRefreshSuggestedApps()) {
                topChartsCategories = new ArrayList<>();
                topChartsCategories.add(cachedSuggestedApps);
            } else {
                // A refresh starts a new list too, so suggestions that come before the charts go
                // into it, not into the list the charts then replace.
                topChartsCategories = null;
                getSuggestedApps();
            }
    }

    private boolean shouldRefreshSuggestedApps() {
        DateTime suggestedAppsRefreshTime = SharedPrefsUtils.getSuggestedAppsRefreshTime(getContext());
        // Counts whole days between the saved time and now, ignoring the sign. For example, a time
        // saved 30 hours ago gives 1, which is not above 1, so the cache stays; 50 hours gives 2
        // and forces a refresh. A missing time always refreshes.
        return (suggestedAppsRefreshTime == null ||
                Math.abs(Days.daysBetween(suggestedAppsRefreshTime, new DateTime()).getDays()) > NUM_OF_DAYS_FOR_REFRESH);

    }

    private void getSuggestedApps() {
        // The async task collects installed apps first, and only its callback starts the
        // suggestion request with them, so a suggestion request always follows that scan.
        new GetUpdatesAsyncTask(getActivity(), false, new GetUpdatesAsyncTask.GetUpdatesAsyncTaskListener() {
            @Override
            public void onInstalledAppsReady(ArrayList<AppInstalled> installedApps) {
                GetSuggestedAppsHandler.start(context, installedApps);
            }
        }).execute();
    }

    @Override
    protected boolean unregisterBusOnStop() {
        return false;
    }

    @Override
    protected void onDataRefreshRequest() {
        showSRL();
        getTopCharts();
    }

    @Override
    protected boolean isContentShowing() {
        // Only the charts build an adapter, so a suggestion on its own never counts as content.
        return topChartsCategoriesAdapter != null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    private void setupRecyclerView(List<TopChartsCategory> newTopChartsCategories) {
        // A list of exactly one item is taken to be a suggestion placed before the charts arrived,
        // and the charts are appended after it. For example, one suggestion plus 5 chart
        // categories gives 6 rows with the suggestion first. A null list or any other size is
        // replaced by the event's list.
        if (topChartsCategories != null && topChartsCategories.size() == 1) {
            topChartsCategories.addAll(newTopChartsCategories);
        } else {
            topChartsCategories = newTopChartsCategories;
        }


        // A new adapter, layout manager and animator wrapper are built on every call, so each
        // charts event replaces what the view shows.
        topChartsCategoriesAdapter = new TopChartsCategoriesAdapter(getContext(), new TopChartsCategoriesAdapter.TopChartsCategoriesAdapterCallbacks() {

            @Override
            public void onLoadMoreClick(TopChartsCategory topChartsCategory) {
                CategoryAppsActivity.openCategoryAppsActivity(TopChartsFragment.this.getActivity(), topChartsCategory.getCategory());
            }

            @Override
            public void onAppClick(AppSmall app, View tvAppName, View ivAppIcon, int position) {
                ViewAppActivity.openViewAppActivity(TopChartsFragment.this.getActivity(), app, true, ivAppIcon, position);
            }
        }, topChartsCategories);


        layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);

        animatorAdapter = new SlideInBottomAnimatorAdapter(topChartsCategoriesAdapter, mRecyclerView);
        mRecyclerView.setAdapter(animatorAdapter);
    }

    @Subscribe
    public void onAPIError(OttoEvents.TopChartsAPIError topChartsAPIError) {
        hideProgress();
        showErrorLayout();
    }

    @Subscribe
    public synchronized void onTopChartsReady(OttoEvents.TopChartsCategoriesReady event) {
        hideProgress();

        if (event != null) {
            // This local list shadows the field, and an empty list counts as an error just like a
            // null one.
            List<TopChartsCategory> topChartsCategories = event.getCategories();
            if (topChartsCategories != null && topChartsCategories.size() > 0) {

                hideErrorLayout();
                setupRecyclerView(topChartsCategories);
                return;
            }
        }
        showErrorLayout();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Subscribe
    public synchronized void onSuggestedAppsReady(OttoEvents.SuggestedAppsReadyEvent event) {
        hideProgress();
        TopChartsCategory suggestedApps = event.getResponse();
        // Only a non-empty suggestion is shown, cached and time-stamped. An empty or null one
        // leaves the old cache and time in place, so a stale time makes the next load fetch again.
        if (suggestedApps != null &&
                suggestedApps.getApplications() != null &&
                suggestedApps.getApplications().size() != 0) {
            setupSuggestedTopCharts(suggestedApps);
            SharedPrefsUtils.saveSuggestedApps(context, suggestedApps);
            SharedPrefsUtils.saveSuggestedAppsRefreshTime(context);
        }


    }

    private void setupSuggestedTopCharts(TopChartsCategory suggestedApps) {

        Timber.v("suggestedApps - \n" + suggestedApps);
        // With no charts yet, the suggestion starts a new one-item list and nothing is drawn.
        // setupRecyclerView later sees size 1 and appends the charts after it.
        if (topChartsCategories == null) {
            topChartsCategories = new ArrayList<>();
            topChartsCategories.add(suggestedApps);

        } else {
            try {
                // Inserted at the head of the list the current adapter already holds, then
                // announced through the animator wrapper and scrolled to the top. Any exception
                // from these steps is logged rather than thrown.
                topChartsCategories.add(0, suggestedApps);
                if (animatorAdapter != null)
                    animatorAdapter.notifyItemInserted(0);
                if (layoutManager != null) {
                    layoutManager.scrollToPositionWithOffset(0, 0);
                }
            } catch (Exception e) {
                Timber.e(e.toString());
            }
        }

    }

}
