package app.download.model;

import java.util.List;

/**
 * Search suggestions answer: {"terms":["notes","notepad"]}. Filled by Gson.
 */
public class SearchSuggestionsResponse {

    private List<String> terms;

    public List<String> getTerms() {
        return terms;
    }
}
