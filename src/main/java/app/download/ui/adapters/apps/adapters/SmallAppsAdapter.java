/*
 * Binds remote app summaries to compact rows, each with a name, a rating and an icon fetched by
 * Glide from the app's URL. Taps are forwarded to a TopChartsCategoriesAdapter callback along with
 * the name view, the icon view and the row position. The icon decode size is fixed at construction
 * from a dimension resource. Each bind cancels the row's earlier image request before starting a
 * new one, then fades the icon in when it arrives.
 */
package app.download.ui.adapters.apps.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.R;
import app.download.model.AppSmall;
import app.download.ui.adapters.categories.adapters.TopChartsCategoriesAdapter;
import app.download.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.List;

public class SmallAppsAdapter extends RecyclerView.Adapter<SmallAppsAdapter.SmallAppsViewHolder> {

    /**
     * Fallback icon size in pixels, used when no Context is available to read the dimension
     * resource.
     */
    private static final int DEFAULT_ICON_SIZE = 80;

    private Context context;
    private List<AppSmall> appsInCategory;
    private TopChartsCategoriesAdapter.TopChartsCategoriesAdapterCallbacks listener;
    private int appIconSize;

    public SmallAppsAdapter(Context context, TopChartsCategoriesAdapter.TopChartsCategoriesAdapterCallbacks listener, List<AppSmall> items) {
        this.context = context;
        this.listener = listener;
        this.appsInCategory = items;
        // getDimension returns pixels as a float, and the cast truncates it, so 80.7 becomes 80.
        this.appIconSize = context == null ? DEFAULT_ICON_SIZE
                                           : (int) context.getResources().getDimension(R.dimen.app_icon_small_size);
    }

    public class SmallAppsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAppName;
        private ImageView ivAppIcon;
        private TextView tvRatings;

        public SmallAppsViewHolder(View view) {
            super(view);
            tvAppName = (TextView) view.findViewById(R.id.tv_app_name);
            ivAppIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
            tvRatings = (TextView) view.findViewById(R.id.tv_ratings);
        }
    }

    @Override
    public SmallAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SmallAppsViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.small_app_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final SmallAppsViewHolder holder, final int position) {

        final AppSmall appItem = appsInCategory.get(position);

        StringUtils.setHtmlText(holder.tvAppName, appItem.getName());

        // Clearing the recycled view's pending request stops a slow load for the row's previous
        // app from landing on this one. Alpha 0 hides the old bitmap until the new one fades in.
        Glide.clear(holder.ivAppIcon);
        holder.ivAppIcon.setDrawingCacheEnabled(true);
        holder.ivAppIcon.setAlpha(0f);

        Glide
            .with(context)
            .load(appItem.getIconUrl())
            .asBitmap()
            .override(appIconSize, appIconSize)
            .into(new BitmapImageViewTarget(holder.ivAppIcon) {
                // Sets the bitmap directly and runs a 300 ms fade from alpha 0 to 1, ignoring the
                // glideAnimation Glide supplies.
                @Override
                public void onResourceReady(final Bitmap loadedImage, GlideAnimation<? super Bitmap> glideAnimation) {
                    holder.ivAppIcon.setImageBitmap(loadedImage);
                    holder.ivAppIcon.setAlpha(0f);
                    holder.ivAppIcon.animate()
                        .alpha(1f)
                        .setDuration(300)
                        .start();
                }
            });

            holder.tvRatings.setText(appItem.getRating());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // view is the row itself, so this lookup finds the same icon view the holder
                    // caches. The item and position are the values captured when this row was
                    // bound.
                    listener.onAppClick(appItem, holder.tvAppName, view.findViewById(R.id.iv_app_icon), position);
                }
            });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return appsInCategory == null ? 0 : appsInCategory.size();
    }

    /**
     * Replaces the list reference and rebinds every visible row.
     */
    public void setList(List<AppSmall> appsInCategory) {
        this.appsInCategory = appsInCategory;
        notifyDataSetChanged();
    }
}
