/*
 * Binds installed apps that have updates to rows that switch between an update button and a
 * download progress panel. Each AppUpdateWrapper pairs an installed app with an optional Download.
 * Binding sets the name and icon, wires three click handlers to the listener, and resets the row
 * to the update button. It then applies the download state only when that download matches the
 * row's package. updateDownloadState maps each state to panel visibility, progress bar mode and
 * text. On error it also logs the failure and shows a toast.
 */
package app.download.ui.adapters.apps.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.R;
import app.download.downloadmanager.model.Download;
import app.download.model.AppInstalled;
import app.download.model.AppUpdateWrapper;
import app.download.utils.AppLogger;
import app.download.utils.StringUtils;
import app.download.utils.UIUtils;

import java.util.List;

public class UpdatesAppsAdapter extends RecyclerView.Adapter<UpdatesAppsAdapter.SmallAppsViewHolder> {

    private Context context;
    private List<AppUpdateWrapper> appsInstalled;
    /**
     * Optional: every click handler checks it for null, so with no listener taps do nothing.
     */
    private UpdatesAppsAdapterListener listener;

    public UpdatesAppsAdapter(Context context, UpdatesAppsAdapterListener listener, List<AppUpdateWrapper> items) {
        this.context = context;
        this.listener = listener;
        this.appsInstalled = items;
    }

    /**
     * Holds two groups that share the row: the update label, and the download panel with its bar,
     * cancel icon and text. showDownloadLayout and hideDownloadLayout show one group at a time.
     */
    public class SmallAppsViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAppName;
        private ImageView ivAppIcon;
        private TextView tvUpdate;
        //DOWNLOAD VIEWS
        private RelativeLayout rlDownloadLayout;
        private ProgressBar pbProgress;
        private ImageView ivCancelDownload;
        private TextView tvDownloadProgress;

        public SmallAppsViewHolder(View view) {
            super(view);
            tvAppName = (TextView) view.findViewById(R.id.tv_app_name);
            ivAppIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
            tvUpdate = (TextView) view.findViewById(R.id.tv_update);

            rlDownloadLayout = (RelativeLayout) view.findViewById(R.id.rl_download_progress);
            pbProgress = (ProgressBar) view.findViewById(R.id.pb_download_progress);
            ivCancelDownload = (ImageView) view.findViewById(R.id.iv_cancel_download);
            tvDownloadProgress = (TextView) view.findViewById(R.id.tv_download_progress);
        }
    }

    @Override
    public SmallAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the installed-app row layout, which also holds the download panel views the
        // holder looks up.
        return new SmallAppsViewHolder(LayoutInflater.from(context)
                                           .inflate(R.layout.installed_app_list_item_wide, parent, false));
    }

    @Override
    public void onBindViewHolder(final SmallAppsViewHolder holder, int position) {
        final AppUpdateWrapper appUpdateWrapper = appsInstalled.get(position);
        final AppInstalled appItem = appUpdateWrapper.getApp();

        final Download appDownload = appUpdateWrapper.getDownload();

        StringUtils.setHtmlText(holder.tvAppName, appItem.getName());

        holder.ivAppIcon.setDrawingCacheEnabled(true);
        // The icon is a drawable already held by the installed app, so it is set at once with no
        // remote load or fade.
        holder.ivAppIcon.setImageDrawable(appItem.getAppIcon());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAppClicked(appItem, holder.ivAppIcon, position);
                }
            }
        });

        holder.ivCancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onDownloadCanceled(appUpdateWrapper);
                }
            }
        });

        holder.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUpdateClicked(appItem);
                }
            }
        });

        // Download state is applied only when a download exists, has a state and belongs to this
        // row's package. Otherwise the row shows the update button, whatever a recycled row last
        // showed.
        hideDownloadLayout(holder);
        if (appDownload != null && appDownload.getDownloadState() != null) {
            if (TextUtils.equals(appDownload.getPackageName(), appItem.getPackageName())) {
                updateDownloadState(appDownload, holder);
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps space for both views in the layout, so the row keeps its
     * size when they swap.
     */
    private void showDownloadLayout(SmallAppsViewHolder holder) {
        holder.rlDownloadLayout.setVisibility(View.VISIBLE);
        holder.tvUpdate.setVisibility(View.INVISIBLE);
    }

    private void hideDownloadLayout(SmallAppsViewHolder holder) {
        holder.rlDownloadLayout.setVisibility(View.INVISIBLE);
        holder.tvUpdate.setVisibility(View.VISIBLE);
    }

    private void updateDownloadState(Download download, SmallAppsViewHolder holder) {
        // getDownloadState is known non-null here because onBindViewHolder checks it first. A
        // switch on a null enum would throw NullPointerException.
        switch (download.getDownloadState()) {
            case ACTIVE:
                showDownloadLayout(holder);
                //Update progress
                int progress = download.getProgress();
                // Only 1 to 100 counts as measured progress. A value of 0 or one out of range
                // shows an indeterminate bar and the "downloading" text. E.g. progress 42 shows
                // "42% - ", then the speed formatted by formatBytes, then "/s".
                if (progress > 0 && progress < 101) {
                    holder.pbProgress.setIndeterminate(false);
                    holder.pbProgress.setProgress(progress);
                    holder.tvDownloadProgress.setText(download.getProgress()
                                                          + "% - "
                                                          + StringUtils.formatBytes(download.getSpeed())
                                                          + "/s");
                } else {
                    // Switches the bar only while it is still determinate, so repeated binds of an
                    // unmeasured download leave its mode unchanged.
                    if (!holder.pbProgress.isIndeterminate()) {
                        holder.pbProgress.setIndeterminate(true);
                    }
                    holder.tvDownloadProgress.setText(R.string.downloading);
                }
                break;

            case INACTIVE:
                // INACTIVE and COMPLETE both return the row to the update button.
                hideDownloadLayout(holder);
                break;

            case COMPLETE:
                hideDownloadLayout(holder);
                break;

            case PENDING:
                // Resets the bar to a determinate zero, so a spinning or partly filled bar from an
                // earlier state or a recycled row does not carry over.
                holder.pbProgress.setProgress(0);
                holder.pbProgress.setIndeterminate(false);
                showDownloadLayout(holder);
                holder.tvDownloadProgress.setText(R.string.download_pending);
                break;

            case ERROR:
                hideDownloadLayout(holder);
                // This runs on every bind of a row whose download is in ERROR, so a rebind, for
                // example through setList, logs and shows the toast again.
                AppLogger.logEventFailedToDownloadApplication(context, download.getPackageName(), "",
                    download.getFailReason());
                UIUtils.showErrorToast(context, download.getErrorMessage());
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return appsInstalled == null ? 0 : appsInstalled.size();
    }

    /**
     * Replaces the list reference and rebinds every row, which also reapplies each row's download
     * state.
     */
    public void setList(List<AppUpdateWrapper> appsInCategory) {
        this.appsInstalled = appsInCategory;
        notifyDataSetChanged();
    }

    /**
     * Cancel receives the whole wrapper, including its download. Update and row taps receive only
     * the installed app, and a row tap also gets the icon view and position.
     */
    public interface UpdatesAppsAdapterListener {
        void onDownloadCanceled(AppUpdateWrapper appUpdateWrapper);

        void onUpdateClicked(AppInstalled app);

        void onAppClicked(AppInstalled appItem, ImageView ivAppIcon, int position);
    }
}
