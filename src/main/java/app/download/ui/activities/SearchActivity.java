/*
 * Runs an app search for the query passed in the intent, pages through results with an endless
 * grid and lets the user type new queries. Each request goes to PerformSearchHandler with a query
 * and page number. Results come back as Otto events, and only the event matching the current query
 * and page is used. The first page builds the adapter, and each later page is appended to it. A
 * new query or a retry resets the results and the page to 1 so the list is rebuilt.
 */
package app.download.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.transition.Fade;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.download.R;
import app.download.events.OttoEvents;
import app.download.model.AppSmall;
import app.download.rest.resthandlers.PerformSearchHandler;
import app.download.ui.activities.base.SearchBaseActivity;
import app.download.ui.adapters.apps.adapters.SmallAppsAdapterWide;
import app.download.ui.views.EndlessRecyclerView;
import app.download.ui.views.ErrorLayout;
import app.download.utils.AppLogger;
import app.download.utils.UIUtils;

import com.lapism.searchview.SearchItem;
import com.lapism.searchview.SearchView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class SearchActivity extends SearchBaseActivity {
    public static final String QUERY_STRING_KEY = "QUERY_STRING_KEY";
    private EndlessRecyclerView endlessRecyclerView;
    private List<AppSmall> searchResults;
    private SmallAppsAdapterWide smallAppsAdapterWide;
    private GridLayoutManager gridLayoutManager;
    /**
     * Starts true so the pager cannot ask for a second page before the first one has arrived; it
     * turns false on each accepted result.
     */
    private boolean currentlyGettingResults = true;
    /**
     * Pages are 1-based; loadNextPage increments this before requesting, and result events for any
     * other page are dropped.
     */
    private int currentPage = 1;
    private String currentQuery;
    private ProgressBar mProgressBar;
    private ErrorLayout errorLayout;
    private TextView tvNoResults;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        endlessRecyclerView = (EndlessRecyclerView) findViewById(R.id.rv_search_results);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_search_results);
        errorLayout = (ErrorLayout) findViewById(R.id.ll_error);
        tvNoResults = (TextView) findViewById(R.id.tv_no_results);
        UIUtils.paintProgressBar(mProgressBar);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        Fade fade = new Fade();
        fade.setDuration(500);
        getWindow().setEnterTransition(fade);
        getWindow().setExitTransition(fade);

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSearchView.setArrowOnly(true);
        mSearchView.setOnMenuClickListener(new SearchView.OnMenuClickListener() {
            @Override
            public void onMenuClick() {
                finish();
            }
        });

        // Without a query extra there is nothing to search, so the screen shows an error toast and
        // closes.
        if(getIntent() == null || getIntent().getExtras() == null || !getIntent().getExtras().containsKey(QUERY_STRING_KEY)) {
            Toast.makeText(this, R.string.simple_error_occured, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        currentQuery = getIntent().getExtras().getString(QUERY_STRING_KEY);
        // The listener is detached while the query text is filled in and attached again after, so
        // setting the text here is not handled as typed input.
        mSearchView.setOnQueryTextListener(null);
        mSearchView.setQuery(currentQuery, false);
        mSearchView.setOnQueryTextListener(queryTextListener);
        mSearchView.hideSuggestions();
        PerformSearchHandler.start(this, currentQuery, currentPage);
    }

    @Override
    protected int getSearchViewType() {
        return SearchView.VERSION_TOOLBAR;
    }

    @Override
    protected void setupToolbar() {
        setTitle(null);
    }

    private SmallAppsAdapterWide getAdapter() {
        return new SmallAppsAdapterWide(this, new SmallAppsAdapterWide.SmallAppsAdapterWideListener() {
            @Override
            public void onAppClick(AppSmall app, View tvAppName, View ivAppIcon, int position) {
                ViewAppActivity.openViewAppActivity(SearchActivity.this, app, true, ivAppIcon, position);
            }
        }, searchResults);
    }

    /**
     * Called only for the first page of a query, when searchResults was null; later pages are
     * appended in onSearchResultsReady instead.
     */
    private void setupRecyclerView() {
        errorLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        endlessRecyclerView.setVisibility(View.VISIBLE);
        smallAppsAdapterWide = getAdapter();
        gridLayoutManager = new GridLayoutManager(this, UIUtils.getNumberOfColumnsInRecyclerView(this));
        endlessRecyclerView.setLayoutManager(gridLayoutManager);
        endlessRecyclerView.setHasFixedSize(true);
        endlessRecyclerView.setProgressView(R.layout.load_more_item);
        endlessRecyclerView.setAdapter(smallAppsAdapterWide);
        // Decides when the endless list fetches the next page, using the grid's visible and total
        // item counts.
        endlessRecyclerView.setPager(new EndlessRecyclerView.Pager() {
            @Override
            public boolean shouldLoad() {
                int visibleItemsCount = gridLayoutManager.getChildCount();
                int totalItemsCount = gridLayoutManager.getItemCount();
                int pastVisibleItemsCount = gridLayoutManager.findFirstVisibleItemPosition();
                // True once the last item is on screen. Example: 6 visible children starting at
                // position 14 with 20 items gives 20 >= 20.
                boolean shouldLoad = (visibleItemsCount + pastVisibleItemsCount) >= totalItemsCount;
                // Loads only when no request is running, the end is reached and at least 10 items
                // exist, so a short first page is taken as the whole result.
                return !(currentlyGettingResults || !shouldLoad || totalItemsCount < 10);

            }

            @Override
            public void loadNextPage() {
                currentlyGettingResults = true;
                PerformSearchHandler.start(SearchActivity.this, currentQuery, ++currentPage);
            }
        });

        // An empty or missing first page shows the no-results text; the grid is still set up.
        if((searchResults == null) || searchResults.isEmpty()) {
            tvNoResults.setVisibility(View.VISIBLE);
        }

    }

    @Subscribe
    public void onSearchResultsError(OttoEvents.SearchResultsAPIError searchResultsAPIError) {
        errorLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        // The retry listener is set again on each error, replacing the previous one.
        errorLayout.setOnRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressBar.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.INVISIBLE);
                // Retry starts again from page 1, as a new list.
                searchResults = null;
                PerformSearchHandler.start(SearchActivity.this, currentQuery, currentPage = 1);
            }
        });
    }

    @Subscribe
    public void onSearchResultsReady(final OttoEvents.SearchResultsReadyEvent searchResultsReadyEvent){
        // A page of an earlier query or page, still on its way when a new one was asked, is dropped.
        if (!TextUtils.equals(searchResultsReadyEvent.getQuery(), currentQuery)
                || searchResultsReadyEvent.getPage() != currentPage) {
            return;
        }
        // Suggestions and the query listener were turned off when the search started; the listener
        // is put back here once a matching result has arrived.
        setListeningForSuggestions(false);
        final List<AppSmall> newSearchResults = searchResultsReadyEvent.getSearchResults();
        // Cleared even when the page holds no list, so the pager can ask again.
        currentlyGettingResults = false;
        mSearchView.setQuery(currentQuery, false);
        mSearchView.hideSuggestions();
        mSearchView.setOnQueryTextListener(queryTextListener);
        if (newSearchResults != null) {
            if(searchResults == null) {
                searchResults = newSearchResults;
                setupRecyclerView();
            } else {
                // Example: with 20 shown and 10 new, the adapter is told of 10 items inserted from
                // position 20.
                int lastSize = searchResults.size();
                searchResults.addAll(newSearchResults);
                smallAppsAdapterWide.notifyItemRangeInserted(lastSize, newSearchResults.size());
            }
        }
    }

    /**
     * Runs a fresh search for the typed text: it logs it, cancels pending suggestion messages,
     * stores the text in the history database and requests page 1.
     */
    @Override
    protected void getData(String text) {
        AppLogger.logEventPerformedSearch(SearchActivity.this, text);
        mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
        setListeningForSuggestions(false);
        mSearchView.setOnQueryTextListener(null);
        mHistoryDatabase.addItem(new SearchItem(text));
        // Clearing the list makes the next accepted result build a new adapter through
        // setupRecyclerView.
        searchResults = null;
        currentQuery = text;
        currentPage = 1;
        // currentQuery and currentPage are set before this request, so late pages of the previous
        // query fail the check in onSearchResultsReady.
        PerformSearchHandler.start(SearchActivity.this, text, 1);
        mSearchView.close(true);
        endlessRecyclerView.setRefreshing(false);
        // The old results are hidden and the progress bar shown until the first page of the new
        // query arrives.
        endlessRecyclerView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        tvNoResults.setVisibility(View.GONE);

    }

    @Override
    protected void setTransparentStatusBar() {
        //Do nothing
    }
}
