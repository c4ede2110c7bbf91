/*
 * Holds the two category lists of one answer; a getter returns null when the answer lacked that
 * key.
 */
package app.download.model;

import java.util.List;

/**
 * Categories answer: {"categories":[Category...], "topCategories":[Category...]}. Filled by Gson.
 */
public class CategoriesResponse {

    private List<Category> categories;
    private List<Category> topCategories;

    public List<Category> getCategories() {
        return categories;
    }

    public List<Category> getTopCategories() {
        return topCategories;
    }
}
