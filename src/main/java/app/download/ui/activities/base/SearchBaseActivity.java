/*
 * Adds a search view to an activity, with server suggestions debounced while typing. A text change
 * longer than two characters records the query and schedules one fetch 500 ms later; the response
 * fills the suggestion adapter unless a submit has since turned listening off. Submitting, or
 * tapping a suggestion, logs the query, stores it in search history and opens SearchActivity for a
 * result. On return, the search view is cleared and closed. Setup runs in onPostCreate, after the
 * subclass's setContentView and setupToolbar have set up the views and the toolbar.
 */
package app.download.ui.activities.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.download.R;
import app.download.model.SearchSuggestionsResponse;
import app.download.rest.APIService;
import app.download.rest.RestHelper;
import app.download.ui.activities.SearchActivity;
import app.download.utils.AppLogger;

import com.lapism.searchview.SearchAdapter;
import com.lapism.searchview.SearchHistoryTable;
import com.lapism.searchview.SearchItem;
import com.lapism.searchview.SearchView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public abstract class SearchBaseActivity extends BaseActivity {


    /**
     * Doubles as the marker that hasMessages checks to tell whether a fetch is already pending.
     */
    protected static final int MESSAGE_TEXT_CHANGED = 100;

    private static final int REQUEST_CODE_SEARCH_ACTIVITY = 300;

    /**
     * The debounce delay in milliseconds before a suggestion fetch.
     */
    private static final int DEFAULT_AUTOCOMPLETE_DELAY = 500;


    private SearchAdapter searchAdapter;

    protected SearchView mSearchView;

    protected Toolbar toolbar;

    protected SearchHistoryTable mHistoryDatabase;

    protected abstract int getSearchViewType();

    /**
     * The adapter receives this list at creation; later updates replace it and hand the new list
     * to the adapter via setData.
     */
    private List<SearchItem> suggestions = new ArrayList<>();

    /**
     * While false, arriving suggestion responses are dropped; a submit clears it and the next text
     * change sets it again.
     */
    private boolean listenForSuggestions = true;

    /**
     * The message payload is ignored: the handler reads currentSearchQuery when it fires, so it
     * fetches the latest text, not the text that scheduled it.
     */
    protected final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (currentSearchQuery != null) {
                getSuggestions(currentSearchQuery);
            }
        }
    };


    protected SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Suggestions still in flight for the submitted text would otherwise reopen the list
            // after the search starts.
            setListeningForSuggestions(false);
            getData(query);
            mSearchView.close(false);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            setListeningForSuggestions(true);

            // Example: "abc" at 0 ms schedules a fetch for 500 ms; "abcd" at 200 ms only updates
            // the query, since a message is pending; at 500 ms "abcd" is fetched. Texts of two
            // characters or fewer schedule nothing.
            if (newText.length() > 2) {
                currentSearchQuery =newText;
                if(!mHandler.hasMessages(MESSAGE_TEXT_CHANGED)){
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, newText),
                            DEFAULT_AUTOCOMPLETE_DELAY);
                }

            } else {
                // A pending fetch asks nothing once the text is shorter again.
                currentSearchQuery = null;
            }
            return true;
        }
    };

    private String currentSearchQuery;

    private void getSuggestions(String query) {
        APIService apiService = RestHelper.getAPIService();
        Call<SearchSuggestionsResponse> call = apiService.getSearchSuggestions(query);
        call.enqueue(new Callback<SearchSuggestionsResponse>() {
            @Override
            public void onResponse(Call<SearchSuggestionsResponse> call, Response<SearchSuggestionsResponse> response) {
                // Unsuccessful responses and failures are ignored, leaving the current suggestions
                // as they are.
                if (response.isSuccessful()) {
                    SearchSuggestionsResponse searchSuggestionsResponse = response.body();
                    updateSearchSuggestions(searchSuggestionsResponse.getTerms());
                }
            }

            @Override
            public void onFailure(Call<SearchSuggestionsResponse> call, Throwable t) {

            }
        });
    }

    protected void setListeningForSuggestions(boolean toListen) {
        Timber.d("SearchSuggestions - Switching listenForSuggestions -> "+toListen);
        listenForSuggestions = toListen;
    }


    protected void setSearchView() {
        // The history table is created before the null check, so getData can use it even when the
        // layout has no searchView.
        mHistoryDatabase = new SearchHistoryTable(this);


        mSearchView = (SearchView) findViewById(R.id.searchView);

        if (mSearchView != null) {
            mSearchView.setHint(R.string.srch_hint);
            mSearchView.setVoice(false);
            mSearchView.setOnQueryTextListener(queryTextListener);

            searchAdapter = new SearchAdapter(this, suggestions);
            searchAdapter.addOnItemClickListener(new SearchAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    TextView textView = (TextView) view.findViewById(R.id.textView_item_text);
                    String query = textView.getText().toString();
                    getData(query);
                }
            });

            mSearchView.setAdapter(searchAdapter);

            mSearchView.bringToFront();

            mSearchView.setShouldClearOnClose(true);

            // The menu hook depends on setupToolbar having already assigned toolbar before
            // onPostCreate; otherwise the search item is not wired.
            if (toolbar != null) {
                toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_search:
                                mSearchView.open(true, item);
                                return true;
                        }
                        return false;
                    }
                });
            }

        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The type is applied after setSearchView because it configures mSearchView, which
        // setSearchView looks up.
        setSearchView();
        setSearchViewType();
    }

    protected synchronized void updateSearchSuggestions(List<String> suggestionsString) {
        // Only the listening flag is checked, so a response for an older query is still shown
        // while listening is on.
        if(!listenForSuggestions){
            Timber.d("SearchSuggestions - Got suggestions but skipped them.");
            return;
        }

        Timber.d("SearchSuggestions - Got suggestions and received them.");
        // Any exception while updating the list or showing it is caught and printed, not thrown.
        try {
            suggestions = getSearchItemSuggestionsList(suggestionsString);
            searchAdapter.setData(suggestions);
            mSearchView.showSuggestions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<SearchItem> getSearchItemSuggestionsList(List<String> suggestionsString) {
        List<SearchItem> suggestionsList = new ArrayList<>();
        for (String suggestion : suggestionsString) {
            // Each term is parsed as HTML, so markup in the server terms becomes styled text.
            suggestionsList.add(new SearchItem(Html.fromHtml(suggestion)));
        }
        return suggestionsList;
    }

    protected void setSearchViewType() {
        // Any type other than the menu item gets the toolbar setup. Both branches use the light theme.
        if (getSearchViewType() == SearchView.VERSION_MENU_ITEM) {
            mSearchView.setVersion(SearchView.VERSION_MENU_ITEM);
            mSearchView.setVersionMargins(SearchView.VERSION_MARGINS_MENU_ITEM);
            mSearchView.setTheme(SearchView.THEME_LIGHT);
        } else {
            mSearchView.setVersion(SearchView.VERSION_TOOLBAR);
            mSearchView.setVersionMargins(SearchView.VERSION_MARGINS_TOOLBAR_SMALL);
            mSearchView.setTheme(SearchView.THEME_LIGHT);
        }

    }

    /**
     * Same values as the menu item branch of setSearchViewType.
     */
    protected void setupMenuItemSearch() {
        mSearchView.setVersion(SearchView.VERSION_MENU_ITEM);
        mSearchView.setVersionMargins(SearchView.VERSION_MARGINS_MENU_ITEM);
        mSearchView.setTheme(SearchView.THEME_LIGHT);
    }

    /**
     * Applies the toolbar-version values from the else branch of setSearchViewType.
     */
    protected void setUpToolbarSearch() {
        mSearchView.setVersion(SearchView.VERSION_TOOLBAR);
        mSearchView.setVersionMargins(SearchView.VERSION_MARGINS_TOOLBAR_SMALL);
        mSearchView.setTheme(SearchView.THEME_LIGHT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_acitivity_toolbar_menu, menu);
        return true;
    }


    protected void getData(String text) {
        AppLogger.logEventPerformedSearch(this, text);
        // The query is saved to history before SearchActivity starts, whether it came from a
        // submit or a tapped suggestion.
        mHistoryDatabase.addItem(new SearchItem(text));

        // Start SearchActivity
        Intent intent = new Intent(this, SearchActivity.class);
        intent.putExtra(SearchActivity.QUERY_STRING_KEY, text);
        // The request code lets onActivityResult recognise the return from this search.
        startActivityForResult(intent, REQUEST_CODE_SEARCH_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a search clears the text and closes the view; any exception is caught and
        // printed.
        if (requestCode == REQUEST_CODE_SEARCH_ACTIVITY) {
            try {
                mSearchView.setQuery("", false);
                mSearchView.close(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract void setupToolbar();
}
