/*
 * Shows an app's full description, short description and "what's new" text, all read from an
 * AppBig parcelable passed under APP_DESCRIPTION_EXTRA. onCreate leaves with a toast when the
 * extra is absent, then sets up the toolbar and looks up the views before filling them as HTML,
 * because both of those steps depend on state that onCreate establishes first.
 */
package app.download.ui.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.transition.Explode;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.download.R;
import app.download.model.AppBig;
import app.download.utils.StringUtils;

public class AppDescriptionActivity extends AppCompatActivity {
    private TextView tvAppDescription;
    private TextView tvWhatsNew;
    private TextView tvAppDescriptionShort;
    private AppBig app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_description);
        app = getIntent().getParcelableExtra("APP_DESCRIPTION_EXTRA");
        // Without the extra there is nothing to show; return stops onCreate before any later step
        // dereferences app.
        if (app == null) {
            Toast.makeText(this, R.string.error_occured,
                    Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // setupToolbar reads app's name, so it must come after the null check, and findViews must
        // run before the setHtmlText calls that use the looked-up views.
        setupToolbar();
        findViews();
        if (app.getDescription() != null) {
            StringUtils.setHtmlText(tvAppDescription, app.getDescription());
        }
        if (!TextUtils.isEmpty(app.getWhatsNew())) {
            StringUtils.setHtmlText(tvWhatsNew, app.getWhatsNew());
        } else {
            findViewById(R.id.tv_whats_new_title).setVisibility(View.GONE);
            findViewById(R.id.v_divider_1).setVisibility(View.GONE);
        }

        if (app.getShortDescription() != null) {
            StringUtils.setHtmlText(tvAppDescriptionShort, app.getShortDescription());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void setupWindowAnimations() {
        Explode explode = new Explode();
        explode.setDuration(500);
        getWindow().setEnterTransition(explode);
        getWindow().setExitTransition(explode);
    }

    private void findViews() {
        tvAppDescription = (TextView) findViewById(R.id.tv_app_description);
        tvWhatsNew = (TextView) findViewById(R.id.tv_app_whats_new);
        tvAppDescriptionShort = (TextView) findViewById(R.id.tv_app_short_description);
    }

    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // The navigation arrow only finishes this screen, returning to whichever screen started
        // it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ab.setTitle(app.getName());
    }

}
