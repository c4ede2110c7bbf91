/*
 * Adapts a list of remote app summaries to wide RecyclerView rows. The holder caches four views.
 * Each bind cancels the icon's earlier request, loads the new icon through Glide at 100 by 100
 * pixels and fades it in. It then sets the developer name and rating and wires a click handler
 * that hands the bound item, the name and icon views and the position to the listener interface
 * declared here. setList swaps the list and rebinds all rows.
 */
package app.download.ui.adapters.apps.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.R;
import app.download.model.AppSmall;
import app.download.utils.StringUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.List;

/**
 * Wide row for an app with name, remote icon, rating and developer name. Clicks are passed to
 * SmallAppsAdapterWideListener.
 */
public class SmallAppsAdapterWide extends RecyclerView.Adapter<SmallAppsAdapterWide.SmallAppsWideViewHolder> {

    private Context context;
    private List<AppSmall> appsInCategory;
    /**
     * Must be non-null by the time any row is tapped, because the click handler calls it without a
     * check.
     */
    private SmallAppsAdapterWideListener listener;


    public SmallAppsAdapterWide(Context context, SmallAppsAdapterWideListener listener, List<AppSmall> items) {
        this.context = context;
        this.listener = listener;
        this.appsInCategory = items;
    }

    public interface SmallAppsAdapterWideListener{
        /**
         * Receives the tapped app, the row's name and icon views, and the position the row had
         * when it was bound.
         */
        void onAppClick(AppSmall app, View titleView, View imageView, int position);
    }

    public class SmallAppsWideViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAppName;
        private ImageView ivAppIcon;
        private TextView tvRatings;
        private TextView tvDevName;

        public SmallAppsWideViewHolder(View view) {
            super(view);
            tvAppName = (TextView) view.findViewById(R.id.tv_app_name);
            ivAppIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
            tvRatings = (TextView) view.findViewById(R.id.tv_ratings);
            tvDevName = (TextView) view.findViewById(R.id.tv_dev_name);
        }
    }

    @Override
    public SmallAppsWideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SmallAppsWideViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.small_app_list_item_wide, parent, false));
    }

    @Override
    public void onBindViewHolder(final SmallAppsWideViewHolder holder, final int position) {

        final AppSmall appItem = appsInCategory.get(position);

        StringUtils.setHtmlText(holder.tvAppName, appItem.getName());

        // Cancels any load still targeting this recycled view, so an earlier app's icon cannot
        // appear late. Alpha 0 hides the stale bitmap until the fade.
        Glide.clear(holder.ivAppIcon);
        holder.ivAppIcon.setDrawingCacheEnabled(true);
        holder.ivAppIcon.setAlpha(0f);

        Glide
            .with(context)
            .load(appItem.getIconUrl())
            .asBitmap()
            .override(100,100)
            .into(new BitmapImageViewTarget(holder.ivAppIcon) {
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

        // The developer name is set only when it is non-empty. Otherwise the view is cleared, so a
        // recycled row keeps no other app's name.
        if(!TextUtils.isEmpty(appItem.getDeveloperName())){
            holder.tvDevName.setText(appItem.getDeveloperName());
        } else {
            holder.tvDevName.setText(null);
        }

        holder.tvRatings.setText(appItem.getRating());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the cached holder views rather than looking them up from the clicked
                // view.
                listener.onAppClick(appItem, holder.tvAppName, holder.ivAppIcon, position);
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
