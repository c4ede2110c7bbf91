/*
 * One chart category with its apps: Gson maps the JSON key "id" to categoryId, "name" to a
 * Category and "applications" to a list of AppSmall entries. All three are mutable through
 * setters.
 */
package app.download.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopChartsCategory {
    @SerializedName("id")
    private int categoryId;
    /**
     * The "name" key is read into a Category object rather than into a String.
     */
    @SerializedName("name")
    private Category category;
    private List<AppSmall> applications;

    public TopChartsCategory(int categoryId, Category category, List<AppSmall> applications) {
        this.categoryId = categoryId;
        this.category = category;
        this.applications = applications;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public List<AppSmall> getApplications() {
        return applications;
    }

    public void setApplications(List<AppSmall> applications) {
        this.applications = applications;
    }

    @Override
    public String toString() {
        // Ends with two newlines, and each AppSmall in applications prints with its own trailing
        // newline. Nested output therefore shows one app per line, with a blank line after each
        // category.
        return "TopChartsCategory{" +
                "categoryId=" + categoryId +
                ", category='" + category + '\'' +
                ", applications=" + applications +
                '}' + "\n\n";
    }
}
