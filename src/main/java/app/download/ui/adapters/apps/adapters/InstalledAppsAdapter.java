/*
 * Binds a list of installed apps to RecyclerView rows, each showing the app's name, its local icon
 * drawable and an uppercased "installed" label. The holder looks up its three views once when the
 * row is inflated. onBindViewHolder then fills them from the list item at the given position.
 * setList swaps the whole backing list and redraws every row, and a null list yields zero rows.
 */
package app.download.ui.adapters.apps.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.download.R;
import app.download.model.AppInstalled;
import app.download.utils.StringUtils;

import java.util.List;

public class InstalledAppsAdapter extends RecyclerView.Adapter<InstalledAppsAdapter.SmallAppsViewHolder> {

    private Context context;
    /**
     * May be null, in which case getItemCount reports zero and no bind reads it.
     */
    private List<AppInstalled> appsInstalled;

    public InstalledAppsAdapter(Context context, List<AppInstalled> items) {
        this.context = context;
        this.appsInstalled = items;
    }

    public class SmallAppsViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAppName;
        private ImageView ivAppIcon;
        private TextView tvUpdate;

        public SmallAppsViewHolder(View view) {
            super(view);
            tvAppName = (TextView) view.findViewById(R.id.tv_app_name);
            ivAppIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
            tvUpdate = (TextView) view.findViewById(R.id.tv_update);
        }
    }

    @Override
    public SmallAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the parent
        // still supplies its layout params.
        return new SmallAppsViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.installed_app_list_item_wide, parent, false));
    }

    @Override
    public void onBindViewHolder(final SmallAppsViewHolder holder, int position) {

        final AppInstalled appItem = appsInstalled.get(position);

        StringUtils.setHtmlText(holder.tvAppName, appItem.getName());

        holder.ivAppIcon.setImageDrawable(appItem.getAppIcon());
        // The label is uppercased in code with the default locale, so the string resource keeps
        // its normal case.
        holder.tvUpdate.setText(context.getString(R.string.installed).toUpperCase());
    }

    @Override
    public int getItemCount() {
        return appsInstalled == null ? 0 : appsInstalled.size();
    }

    public void setList(List<AppInstalled> appsInCategory) {
        this.appsInstalled = appsInCategory;
        // Every visible row is rebound, with no per-item change animations.
        notifyDataSetChanged();
    }
}
