/*
 * Builds a vertical list of chart sections. Each section shows a category name, a load-more button
 * and a nested horizontal RecyclerView of that category's small apps. Binding a section creates a
 * new SmallAppsAdapter for its apps and passes in the same callbacks object that receives
 * load-more taps. The first bind of each category wraps the inner adapter in a slide-in-from-right
 * animator. animatedCategories remembers the categories that have already been bound, so later
 * rebinds show the row without animating it. Every bind also gives the inner list a horizontal
 * layout and start-gravity snapping.
 */
package app.download.ui.adapters.categories.adapters;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.download.R;
import app.download.model.AppSmall;
import app.download.model.TopChartsCategory;
import app.download.ui.adapters.apps.adapters.SmallAppsAdapter;
import app.download.ui.views.GravitySnapHelper;

import it.gmariotti.recyclerview.adapter.SlideInRightAnimatorAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopChartsCategoriesAdapter extends RecyclerView.Adapter<TopChartsCategoriesAdapter.TopChartsCategoryViewHolder> {

    public interface TopChartsCategoriesAdapterCallbacks {

        void onAppClick(AppSmall app, View tvName, View ivIcon, int position);

        void onLoadMoreClick(TopChartsCategory category);
    }

    /**
     * Keyed by TopChartsCategory objects, so lookups rely on their equals and hashCode. The map is
     * never cleared, not even by setList, so a category equal to one already shown is not animated
     * again.
     */
    private Map<TopChartsCategory, Boolean> animatedCategories = new HashMap<>();

    private Context context;

    private TopChartsCategoriesAdapterCallbacks listener;

    private List<TopChartsCategory> categories;

    public TopChartsCategoriesAdapter(Context context, TopChartsCategoriesAdapterCallbacks listener, List<TopChartsCategory> categories) {
        this.context = context;
        this.listener = listener;
        this.categories = categories;
    }

    @Override
    public TopChartsCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopChartsCategoryViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.top_charts_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TopChartsCategoryViewHolder holder, int position) {
        final TopChartsCategory topChartsCategory = categories.get(position);
        holder.tvCategoryName.setText(topChartsCategory.getCategory().getName());
        holder.ivLoadMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onLoadMoreClick(topChartsCategory);
            }
        });
        // A new inner adapter is built on every bind, so a recycled section always shows the apps
        // of the category now at this position.
        SmallAppsAdapter smallAppsAdapter = new SmallAppsAdapter(context, listener, topChartsCategory.getApplications());
        // A null lookup means this category has not been bound before. After its animated bind it
        // is marked true, and every later bind takes the plain branch.
        if (animatedCategories.get(topChartsCategory) == null) {
            SlideInRightAnimatorAdapter slideInRightAnimatorAdapter = new SlideInRightAnimatorAdapter<>(smallAppsAdapter, holder.rvSmallApps);
            holder.rvSmallApps.setAdapter(slideInRightAnimatorAdapter);
            animatedCategories.put(topChartsCategory, true);
        } else {
            holder.rvSmallApps.setAdapter(smallAppsAdapter);
        }
        // With nested scrolling off, the inner row's scrolls are not passed up to a
        // nested-scrolling parent.
        holder.rvSmallApps.setNestedScrollingEnabled(false);
        // The layout manager is created again on every bind, so a recycled row starts with a new
        // horizontal layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        holder.rvSmallApps.setLayoutManager(layoutManager);
        holder.rvSmallApps.setHasFixedSize(true);
        // SnapHelper.attachToRecyclerView throws IllegalStateException if an OnFlingListener is
        // already set. A recycled holder still has the helper from its earlier bind, so clearing
        // the listener first lets the new helper attach.
        holder.rvSmallApps.setOnFlingListener(null);
        SnapHelper snapHelper = new GravitySnapHelper(GravityCompat.START);
        snapHelper.attachToRecyclerView(holder.rvSmallApps);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return categories == null ? 0 : categories.size();
    }

    /**
     * Rebinds every section. animatedCategories is kept, so categories that were already shown do
     * not animate again.
     */
    public void setList(List<TopChartsCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public class TopChartsCategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCategoryName;
        private Button ivLoadMore;
        private RecyclerView rvSmallApps;

        public TopChartsCategoryViewHolder(View itemView) {
            super(itemView);
            tvCategoryName = (TextView) itemView.findViewById(R.id.tv_category_name);
            ivLoadMore = (Button) itemView.findViewById(R.id.iv_load_more);
            rvSmallApps = (RecyclerView) itemView.findViewById(R.id.rv_small_apps);
        }
    }
}
