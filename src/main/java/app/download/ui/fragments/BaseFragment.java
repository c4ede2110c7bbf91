/*
 * Shared base for fragments that load data. After the view is created, it looks up optional error,
 * progress and swipe-to-refresh views by fixed ids. Both the retry button and a swipe call the
 * subclass's onDataRefreshRequest. Subclasses call showProgress or hideProgress and
 * showErrorLayout or hideErrorLayout around their loads. The error layout covers the screen only
 * when isContentShowing reports no content; otherwise a toast is shown. The fragment registers on
 * the event bus in onStart and unregisters in onStop, or only in onDestroy when
 * unregisterBusOnStop returns false.
 */
package app.download.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;

import app.download.R;
import app.download.events.BusProvider;
import app.download.ui.views.ErrorLayout;
import app.download.utils.UIUtils;

public abstract class BaseFragment extends Fragment {

    public final String TAG = getClass().getSimpleName();

    protected ProgressBar mProgressBar;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected ErrorLayout errorLayout;

    /**
     * Set in onViewCreated. Subclasses that find their own views through it must call
     * super.onViewCreated first.
     */
    protected View rootView;

    protected abstract void onDataRefreshRequest();

    protected abstract boolean isContentShowing();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // The three setups are independent. Each catches its own failure, so a layout that lacks
        // one of these views still gets the others.
        setupErrorLayout();
        setupProgressBar();
        setupSwipeToRefreshLayout();
    }

    /**
     * If the layout has no R.id.ll_error, findViewById returns null, setting the listener throws,
     * and the catch leaves errorLayout null. The show and hide methods check for that null.
     */
    private void setupErrorLayout() {
        try {
            errorLayout = (ErrorLayout) rootView.findViewById(R.id.ll_error);
            errorLayout.setOnRetryClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDataRefreshRequest();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The error layout is raised only when no content is showing. In every other case, including a
     * missing layout, a toast is shown instead, so content already on screen stays visible.
     */
    protected void showErrorLayout() {
        if (errorLayout != null && !isContentShowing()) {
            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.bringToFront();
        } else {
            showErrorToast();
        }
    }

    private void showErrorToast() {
        // A load can finish after the fragment has detached. getString needs the fragment to be
        // added, so the toast is skipped in that case.
        if (isAdded() && getActivity() != null) {
            UIUtils.showErrorToast(getActivity(), getString(R.string.simple_error_occured));
        }
    }

    /**
     * Clears both indicators, whichever of them this layout has.
     */
    protected void hideProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    protected void hideErrorLayout() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A fragment that stays registered while stopped is still on the bus at its next start, and
     * the bus refuses a second registration.
     */
    private boolean registered;

    @Override
    public void onStart() {
        super.onStart();
        // Combined with the flag, this keeps register and unregister paired across repeated start
        // and stop cycles.
        if (!registered) {
            BusProvider.getInstance().register(this);
            registered = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters by default. A subclass that returns false stays on the bus while stopped,
        // and onDestroy unregisters it instead.
        if (unregisterBusOnStop()) {
            BusProvider.getInstance().unregister(this);
            registered = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers the case where onStop left the fragment registered.
        if (registered) {
            BusProvider.getInstance().unregister(this);
            registered = false;
        }
    }

    /**
     * Return false to stay registered on the bus while stopped, until the fragment is destroyed.
     */
    protected boolean unregisterBusOnStop() {
        return true;
    }

    /**
     * Same pattern as the error layout: a missing R.id.srl leaves mSwipeRefreshLayout null and
     * refresh-by-swipe unused.
     */
    private void setupSwipeToRefreshLayout() {
        try {
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.srl);
            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onDataRefreshRequest();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bar is made visible at once, so each screen starts in a loading state until hideProgress
     * runs.
     */
    private void setupProgressBar() {
        try {
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb);
            UIUtils.paintProgressBar(mProgressBar);
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the swipe spinner and the progress bar together. Each is skipped if it is missing.
     */
    protected void showProgress() {
        showSRL();
        showProgressBar();
    }

    protected void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void showSRL() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }
}
