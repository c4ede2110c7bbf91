/*
 * Shows a grid of related apps that arrive as a parcelable list in the launching intent under
 * "RELATED_APPS_KEY", and opens the app detail screen when one is tapped. On Lollipop and later
 * the window fades in and out. onCreate builds the adapter, wraps it in an animator adapter and
 * attaches it to the RecyclerView. The toolbar's up arrow finishes the activity.
 */
package app.download.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.view.View;

import app.download.R;
import app.download.model.AppSmall;
import app.download.ui.adapters.apps.adapters.SmallAppsAdapterWide;
import app.download.utils.UIUtils;
import app.download.utils.VersionsUtil;

import it.gmariotti.recyclerview.adapter.SlideInBottomAnimatorAdapter;

import java.util.ArrayList;

public class SimilarAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fade is set before super.onCreate and setContentView, so it is in place before the
        // window content exists; the guard is needed because setupWindowAnimations requires API
        // 21.
        if (VersionsUtil.hasLollipop()) {
            setupWindowAnimations();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_similar_apps);
        setupToolbar();

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rv_similar_apps);
        ArrayList<AppSmall> apps = getIntent().getParcelableArrayListExtra("RELATED_APPS_KEY");

        SmallAppsAdapterWide smallAppsAdapterWide = new SmallAppsAdapterWide(this,
                new SmallAppsAdapterWide.SmallAppsAdapterWideListener() {
                    @Override
                    public void onAppClick(AppSmall app, View tvAppName, View ivAppIcon, int position) {
                        // The tapped icon view and the item position are passed on along with the
                        // app; the listener's name view is not used.
                        ViewAppActivity.openViewAppActivity(SimilarAppsActivity.this, app, true, ivAppIcon, position);
                    }
                }, apps);

        // The column count comes from UIUtils for this context rather than being fixed.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, UIUtils.getNumberOfColumnsInRecyclerView(this));

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        // The plain adapter is wrapped together with the RecyclerView it animates, and the
        // wrapper, not the plain adapter, is what gets attached.
        SlideInBottomAnimatorAdapter animatorAdapter = new SlideInBottomAnimatorAdapter<>(smallAppsAdapterWide, mRecyclerView);
        mRecyclerView.setAdapter(animatorAdapter);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        Fade fade = new Fade();
        fade.setDuration(500);
        getWindow().setEnterTransition(fade);
        getWindow().setExitTransition(fade);
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Up navigation closes this screen instead of starting a parent activity.
                finish();
            }
        });

        ab.setTitle(R.string.similar_apps);
    }
}
