/*
 * Binds a list of categories to RecyclerView rows. onCreateViewHolder inflates category_list_item,
 * and CategoryViewHolder looks its two views up once per row view. onBindViewHolder fills the
 * name, loads the icon with Glide behind a placeholder and reports clicks on that row's category
 * to the listener. The list is kept by reference, so after changing it the owner must notify the
 * adapter.
 */
package app.download.ui.adapters.categories.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.R;
import app.download.model.Category;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows each category as a row with its icon and full name.
 */
public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

    public interface CategoriesAdapterListener {

        void onCategoryClicked(Category category);
    }

    private Context context;
    private CategoriesAdapterListener listener;

    private List<Category> categories;

    public CategoriesAdapter(Context context, CategoriesAdapterListener listener, List<Category> categories) {
        this.context = context;
        this.listener = listener;
        this.categories = categories;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // gives the row its layout parameters.
        return new CategoryViewHolder(LayoutInflater.from(context).
                inflate(R.layout.category_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // Final so the click listener captures this position's category; a recycled row view gets
        // a new listener on its next bind.
        final Category category = categories.get(position);
        holder.tvCategoryName.setText(category.getName());
        Glide.with(context).load(category.getIconUrl()).placeholder(R.drawable.category_placeholder)
                .into(holder.ivCategoryIcon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, clicks are ignored.
                if (listener != null)
                    listener.onCategoryClicked(category);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return categories == null ? 0 : categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivCategoryIcon;
        private TextView tvCategoryName;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            ivCategoryIcon = (ImageView) itemView.findViewById(R.id.iv_category_icon);
            tvCategoryName = (TextView) itemView.findViewById(R.id.tv_category_name);
        }
    }
}
