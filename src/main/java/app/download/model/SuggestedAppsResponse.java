/*
 * Response holding two groups of suggestions: Gson maps the JSON key "topApps" to the FeaturedApp
 * list and "topCharts" to a single TopChartsCategory. Both are held and returned as given, and the
 * setters replace them.
 */
package app.download.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SuggestedAppsResponse {

    @SerializedName("topApps")
    private List<FeaturedApp> featuredApps;
    /**
     * topCharts is one category object, not a list; the apps themselves sit in its applications
     * list.
     */
    @SerializedName("topCharts")
    private TopChartsCategory topChartsSuggestedApps;


    public SuggestedAppsResponse(List<FeaturedApp> featuredApps, TopChartsCategory topChartsSuggestedApps) {
        this.featuredApps = featuredApps;
        this.topChartsSuggestedApps = topChartsSuggestedApps;
    }

    public List<FeaturedApp> getFeaturedApps() {
        return featuredApps;
    }

    public void setFeaturedApps(List<FeaturedApp> featuredApps) {
        this.featuredApps = featuredApps;
    }

    public TopChartsCategory getTopChartsSuggestedApps() {
        return topChartsSuggestedApps;
    }

    public void setTopChartsSuggestedApps(TopChartsCategory topChartsSuggestedApps) {
        this.topChartsSuggestedApps = topChartsSuggestedApps;
    }
}
