/*
 * Shows each category as a round icon tile in a RecyclerView. The tile shows the category's icon
 * URL, or a placeholder drawable until it loads, with the first word of the name as text beneath
 * it. Holders are inflated from one layout and rebound by position. Each bind sets a new click
 * listener that passes the bound category to the optional listener. setList swaps the whole list
 * and redraws every row, and a null list shows no rows.
 */
package app.download.ui.adapters.categories.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.download.R;
import app.download.model.Category;
import app.download.ui.views.RoundedView;
import app.download.utils.StringUtils;

import java.util.List;

public class TopCategoriesAdapter extends RecyclerView.Adapter<TopCategoriesAdapter.CategoryViewHolder> {

    public interface TopCategoriesAdapterListener {

        void onCategoryClicked(Category category);
    }

    private Context context;
    private TopCategoriesAdapterListener listener;

    /**
     * Kept by reference from the constructor or setList. A null list gives zero items through
     * getItemCount.
     */
    private List<Category> categories;

    public TopCategoriesAdapter(Context context, TopCategoriesAdapterListener listener, List<Category> categories) {
        this.context = context;
        this.listener = listener;
        this.categories = categories;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).
                inflate(R.layout.top_category_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        final Category category = categories.get(position);
        holder.rvTopCategory.setCircleBottomText(StringUtils.getFirstWordOfString(category.getName()));
        holder.rvTopCategory.setCircleIconUrl(category.getIconUrl(), R.drawable.category_placeholder);
        // The click listener is replaced on every bind, so a recycled holder reports the category
        // it shows now, not one from an earlier position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, and then taps do nothing.
                if (listener != null)
                    listener.onCategoryClicked(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    /**
     * Takes the new list as is and calls notifyDataSetChanged, so every visible row is rebound.
     * Passing null empties the list.
     */
    public void setList(List<Category> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private RoundedView rvTopCategory;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            rvTopCategory = (RoundedView) itemView.findViewById(R.id.rv_top_category);
        }
    }
}
