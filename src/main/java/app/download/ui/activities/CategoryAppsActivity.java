/*
 * Shows one category's apps in three swipeable tabs: top free, top grossing and top new free, each
 * a fragment built from the category id. openCategoryAppsActivity packs the Category parcelable
 * under CATEGORY_INSTANCE_KEY, and onCreate reads it back from that same key, leaving early with a
 * toast if the key is absent. After that, the toolbar is titled with the category name and the
 * pager and tabs are wired to the adapter. Search suggestions arriving on the Otto bus are handed
 * to the search base class.
 */
package app.download.ui.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Explode;
import android.view.View;
import android.widget.Toast;

import app.download.R;
import app.download.events.OttoEvents;
import app.download.model.Category;
import app.download.ui.activities.base.SearchBaseActivity;
import app.download.ui.fragments.category.types.fragments.CategoryTopFreeAppsFragment;
import app.download.ui.fragments.category.types.fragments.CategoryTopGrossingAppsFragment;
import app.download.ui.fragments.category.types.fragments.CategoryTopNewAppsFragment;
import app.download.ui.fragments.category.types.fragments.CategoryTypeAppsFragment;
import app.download.utils.AppLogger;
import app.download.utils.VersionsUtil;

import com.crashlytics.android.Crashlytics;
import com.lapism.searchview.SearchView;
import com.squareup.otto.Subscribe;

public class CategoryAppsActivity extends SearchBaseActivity {
    /**
     * This count must match the case labels in both adapter switches; positions run 0 to 2.
     */
    private static final int NUMBER_OF_FRAGMENTS = 3;
    private static final int CATEGORY_OPTIONS_TOP_FREE = 0;
    private static final int CATEGORY_OPTIONS_TOP_GROSSING = 1;
    private static final int CATEGORY_OPTIONS_TOP_NEW_FREE = 2;


    private Category category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later, an explode transition of 500 ms plays when this screen enters and
        // leaves.
        if (VersionsUtil.hasLollipop()) {
            setupWindowAnimations();
        }
        setContentView(R.layout.activity_category_apps);
        // Only the key's presence is checked here, not whether the stored value is non-null.
        if (getIntent() == null || getIntent().getExtras() == null ||
                !getIntent().getExtras().containsKey("CATEGORY_INSTANCE_KEY")) {
            Toast.makeText(this, R.string.simple_error_occured, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        category = getIntent().getExtras().getParcelable("CATEGORY_INSTANCE_KEY");
        setupToolbar();
        setupViewPager();

        // The view event is logged only when there is a category with a non-empty name.
        if (category != null && !TextUtils.isEmpty(category.getName())) {
            AppLogger.logViewedCategoryEvent(this, category.getName());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        Explode explode = new Explode();
        explode.setDuration(500);
        getWindow().setEnterTransition(explode);
        getWindow().setExitTransition(explode);
    }

    @Override
    protected int getSearchViewType() {
        // Selects the menu-item variant of the search view that the SearchView library provides.
        return SearchView.VERSION_MENU_ITEM;
    }

    @Override
    protected void setupToolbar() {
        // The toolbar field is inherited from the search base activity and is assigned here.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ab.setTitle(category.getName());
    }

    /**
     * The null checks skip any event that carries no suggestion list.
     */
    @Subscribe
    public void onSearchSuggestionsReady(OttoEvents.SearchSuggestionsReadyEvent searchSuggestionsReadyEvent) {
        if (searchSuggestionsReadyEvent != null && searchSuggestionsReadyEvent.getSuggestions() != null) {
            updateSearchSuggestions(searchSuggestionsReadyEvent.getSuggestions());
        }
    }

    private void setupViewPager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_category_options_fragments);
        CategoryOptionsFragmentsAdapter adapter = new CategoryOptionsFragmentsAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the selected tab index as a Crashlytics custom key, so crash reports
                // show which tab was open.
                Crashlytics.setInt("categories_fragments", position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_category_options);
        // setupWithViewPager builds one tab per page and takes each label from the adapter's
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    public static void openCategoryAppsActivity(Activity activity, Category category) {
        Intent intent = new Intent(activity, CategoryAppsActivity.class);
        intent.putExtra("CATEGORY_INSTANCE_KEY", category);
        // The scene-transition bundle lets the explode transitions set in onCreate play; older
        // versions start the screen plainly.
        if (VersionsUtil.hasLollipop()) {
            activity.startActivity(intent,
                    ActivityOptions.makeSceneTransitionAnimation(activity).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen fragments and later call getItem again, so
     * getItem builds a fresh fragment on each call from the category id.
     */
    private class CategoryOptionsFragmentsAdapter extends FragmentStatePagerAdapter {
        public CategoryOptionsFragmentsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            CategoryTypeAppsFragment fragment;
            switch (position) {
                case CATEGORY_OPTIONS_TOP_FREE: {
                    fragment = CategoryTopFreeAppsFragment.newInstance(category.getId());
                    break;
                }
                case CATEGORY_OPTIONS_TOP_GROSSING: {
                    fragment = CategoryTopGrossingAppsFragment.newInstance(category.getId());
                    break;
                }
                case CATEGORY_OPTIONS_TOP_NEW_FREE: {
                    fragment = CategoryTopNewAppsFragment.newInstance(category.getId());
                    break;
                }
                default: {
                    throw new UnsupportedOperationException("Unsupported fragment position");
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return NUMBER_OF_FRAGMENTS;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case CATEGORY_OPTIONS_TOP_FREE: {
                    title = getString(R.string.fragment_name_top_free);
                    break;
                }
                case CATEGORY_OPTIONS_TOP_GROSSING: {
                    title = getString(R.string.fragment_name_top_grossing);
                    break;
                }
                case CATEGORY_OPTIONS_TOP_NEW_FREE: {
                    title = getString(R.string.fragment_name_top_new_free);
                    break;
                }
                default: {
                    throw new UnsupportedOperationException("Unsupported fragment position title.");
                }
            }
            return title;
        }
    }
}
