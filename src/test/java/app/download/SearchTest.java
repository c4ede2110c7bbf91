/*
 * Drives search through MainActivity and SearchActivity under Robolectric, while TestHost serves
 * the catalog and runs the search requests that the activities start as services. Each test builds
 * the activities, types text or fires editor actions, then calls TestHost.waitFor or settle until
 * the screen shows what it expects. Both of those run started services and the main looper in
 * steps. The private helpers read the screen back: results waits for an exact row count, name
 * reads one row's app name, history reads the saved queries, and pendingSearchPages lists the PAGE
 * extra of every started request still queued.
 */
package app.download;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lapism.searchview.SearchHistoryTable;
import com.lapism.searchview.SearchItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.download.ui.activities.MainActivity;
import app.download.ui.activities.SearchActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: search from the toolbar, suggestions, paged results, history, against the catalog stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        // Clears what earlier tests left in statics, such as bus subscribers and Glide, then
        // serves the default catalog and binds DownloadService. Without this, an activity from a
        // previous test could still receive this test's events.
        TestHost.start();
    }

    @Test
    public void typingThreeCharactersShowsSuggestionsAndATapSearchesIt() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText field = openSearch(main);
        // The suggestion list belongs to the search library's layout, so it is looked up by the
        // library's id, not the app's.
        final RecyclerView suggestions = (RecyclerView) main.findViewById(com.lapism.searchview.R.id.searchView_suggestions);

        field.append("p");
        field.append("o");
        // Lets 700 ms of background work and main-looper time pass, so a suggestion request, had
        // one been started, would already have been answered.
        TestHost.settle(700);
        assertEquals("two characters ask nothing", View.GONE, suggestions.getVisibility());

        field.append("c");
        // The third character is what should ask for suggestions; the default catalog answers
        // "poc" with seven rows, and the fifth row (index 4) is Pocket Radio.
        TestHost.waitFor(() -> suggestions.getVisibility() == View.VISIBLE && suggestions.getChildCount() == 7);
        TextView radio = (TextView) suggestions.getChildAt(4);
        assertEquals("Pocket Radio", radio.getText().toString());

        radio.performClick();
        // Robolectric records the started activity instead of launching it, so the test builds
        // SearchActivity itself from that same intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("Pocket Radio", intent.getStringExtra(SearchActivity.QUERY_STRING_KEY));
        RecyclerView results = results(Robolectric.buildActivity(SearchActivity.class, intent).setup().get(), 1);
        assertEquals("Pocket Radio", name(results, 0));
    }

    @Test
    public void submittedQueryShowsItsResultsAndIsKeptInHistory() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText field = openSearch(main);
        field.setText("tunebox");
        // IME_ACTION_SEARCH submits the field as the keyboard's search key would, which both
        // starts SearchActivity and saves the query to history.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Activity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        RecyclerView results = results(search, 2);
        assertEquals("Tunebox Player", name(results, 0));
        assertEquals("Tunebox Guitar Tuner", name(results, 1));

        // a new query typed on the results screen replaces the results
        EditText searchField = (EditText) search.findViewById(com.lapism.searchview.R.id.searchView_edit_text);
        assertEquals("tunebox", searchField.getText().toString());
        searchField.setText("harbour");
        searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Both queries match two apps, so the count alone cannot tell the new results from the
        // old; the first row's name can.
        TestHost.waitFor(() -> name(results, 0).startsWith("Harbour"));
        assertEquals(2, results.getAdapter().getItemCount());

        // History holds one entry per submitted query, newest first.
        assertEquals(2, history().size());
        assertEquals("harbour", history().get(0));
        assertEquals("tunebox", history().get(1));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // "pocket" fills a first page of ten; scrolling 5000 px goes past the end and asks for
        // page 2, which holds the remaining two, so 10 + 2 = 12.
        final RecyclerView results = results(search("pocket"), 10);
        results.scrollBy(0, 5000);
        TestHost.waitFor(() -> results.getAdapter().getItemCount() == 12);
        assertEquals("Pocket Metronome", name(results, 11));
        // the last page asks no more
        results.scrollBy(0, 5000);
        // Only the main looper runs here, not started services, so a further page request would
        // still be queued and show up below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), pendingSearchPages());
        assertEquals(12, results.getAdapter().getItemCount());
    }

    @Test
    public void aNewQueryDropsTheOldQuerysPageStillOnItsWay() {
        Activity search = search("pocket");
        RecyclerView results = results(search, 10);
        results.scrollBy(0, 5000);
        // Without running services, the page-2 request stays queued; getNextStartedService takes
        // it off the queue so the test chooses when it is answered.
        shadowOf(Looper.getMainLooper()).idle();
        Intent oldPage = shadowOf(TestHost.app()).getNextStartedService();
        assertEquals(2, oldPage.getIntExtra("extra.PAGE", 0));
        EditText field = (EditText) search.findViewById(com.lapism.searchview.R.id.searchView_edit_text);
        field.setText("tunebox");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent newPage = shadowOf(TestHost.app()).getNextStartedService();

        // The old query's page answers first, then the new query's.
        TestHost.app().startService(oldPage);
        TestHost.settle(300);
        TestHost.app().startService(newPage);
        results(search, 2);
        // Runs a further 300 ms after the count reaches two, so a late update that changed the
        // list would show in the checks below.
        TestHost.settle(300);
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Tunebox Player", name(results, 0));
    }

    @Test
    public void queryWithoutMatchShowsNoResults() {
        Activity search = search("nothing-like-this");
        TestHost.waitFor(() -> search.findViewById(R.id.tv_no_results).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.rv_search_results)).getAdapter().getItemCount());
    }

    @Test
    public void failingCatalogShowsTheErrorAndRetryLoadsTheResults() {
        // With the server stopped, nothing answers at the catalog address, so the first request
        // fails.
        TestHost.stopCatalog();
        Activity search = search("pocket");
        final View error = search.findViewById(R.id.ll_error);
        TestHost.waitFor(() -> error.getVisibility() == View.VISIBLE);

        // catalog() restarts the server on the same port, because the system property still holds
        // the old address.
        TestHost.catalog();
        TestHost.retry(error).performClick();
        RecyclerView results = results(search, 10);
        assertEquals(View.GONE, error.getVisibility());

        // the next page fails too: retry starts the list again, without doubles
        TestHost.stopCatalog();
        results.scrollBy(0, 5000);
        TestHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
        TestHost.catalog();
        TestHost.retry(error).performClick();
        TestHost.waitFor(() -> error.getVisibility() == View.GONE);
        // Passes only with exactly ten rows, so the reloaded first page replaced the list instead
        // of being appended to the ten already shown.
        results(search, 10);
    }

    @Test
    public void noSecondPageWhileOneLoadsOrForAListUnderTen() {
        ActivityController<SearchActivity> pocket = searchController("pocket");
        RecyclerView results = results(pocket.get(), 10);
        assertEquals(List.of(), pendingSearchPages());
        results.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching the end while no request is pending asks for exactly one more page.
        assertEquals(List.of(2), pendingSearchPages());
        results.scrollBy(0, -30);
        // Reaching the end again while page 2 is still pending must not queue a second request, so
        // the list stays [2].
        results.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2), pendingSearchPages());
        TestHost.waitFor(() -> results.getAdapter().getItemCount() == 12);
        pocket.pause();

        // "es" matches seven apps: the end is reached but no second page is asked for
        RecyclerView fewer = results(search("es"), 7);
        fewer.scrollBy(0, 5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), pendingSearchPages());
    }

    /**
     * The search view stays hidden until the toolbar's search item is clicked; the returned field
     * is the library's edit text inside it.
     */
    private static EditText openSearch(Activity activity) {
        View searchView = activity.findViewById(R.id.searchView);
        assertEquals(View.GONE, searchView.getVisibility());
        activity.findViewById(R.id.menu_search).performClick();
        assertEquals(View.VISIBLE, searchView.getVisibility());
        return (EditText) activity.findViewById(com.lapism.searchview.R.id.searchView_edit_text);
    }

    private static Activity search(String query) {
        return searchController(query).get();
    }

    private static ActivityController<SearchActivity> searchController(String query) {
        Intent intent = new Intent(TestHost.app(), SearchActivity.class).putExtra(SearchActivity.QUERY_STRING_KEY, query);
        // setup() runs the activity through create, start and resume, so the query in the intent
        // is searched straight away.
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    /** Waits until the result list shows the given number of apps. */
    private static RecyclerView results(Activity search, final int count) {
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.rv_search_results);
        // The adapter can still be null before the first answer arrives, so it is checked before
        // its count is read.
        TestHost.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getAdapter() != null
                && results.getAdapter().getItemCount() == count);
        // Runs the looper a little longer so the rows get laid out;
        // findViewHolderForAdapterPosition finds only laid-out rows.
        TestHost.settle(100);
        return results;
    }

    private static String name(RecyclerView results, int position) {
        RecyclerView.ViewHolder holder = results.findViewHolderForAdapterPosition(position);
        // A position that is not laid out gives a null holder, so this throws unless the row is on
        // screen.
        return ((TextView) holder.itemView.findViewById(R.id.tv_app_name)).getText().toString();
    }

    private static List<String> history() {
        List<String> queries = new ArrayList<>();
        // Reads the same history table that the search view writes, through the application
        // context.
        for (SearchItem item : new SearchHistoryTable(TestHost.app()).getAllItems()) {
            queries.add(item.getText().toString());
        }
        return queries;
    }

    /** The pages of the search requests started and not yet run. */
    private static List<Integer> pendingSearchPages() {
        List<Integer> pages = new ArrayList<>();
        for (Intent request : shadowOf(TestHost.app()).getAllStartedServices()) {
            // Each request carries its page number in extra.PAGE; a request without one shows as
            // 0.
            pages.add(request.getIntExtra("extra.PAGE", 0));
        }
        return pages;
    }
}
