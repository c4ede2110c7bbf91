/*
 * Shows one screenshot full screen. newInstance stores the URL in the fragment arguments, onCreate
 * reads it back and swaps "h400" for "h1200" in it, and onViewCreated loads the result as a bitmap
 * with Glide. The progress bar shows until the bitmap arrives. Arguments survive recreation, so
 * the same swap is made each time the fragment is rebuilt.
 */
package app.download.ui.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.download.R;
import app.download.utils.UIUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class FullScreenScreenshotFragment extends Fragment {

    private final static String AEG_SCREENSHOT_URL = "AEG_SCREENSHOT_URL";

    private String screenshotUrl;
    private ProgressBar mProgressBar;

    public static FullScreenScreenshotFragment newInstance(String screenshotUrl) {
        FullScreenScreenshotFragment fragment = new FullScreenScreenshotFragment();
        Bundle args = new Bundle();
        args.putString(AEG_SCREENSHOT_URL, screenshotUrl);
        // Passing the URL through arguments rather than a field lets it be restored when the
        // system recreates the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument must hold a non-null URL, since useFullSizeUrl calls replace on it.
            screenshotUrl = getArguments().getString(AEG_SCREENSHOT_URL);
            useFullSizeUrl();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_full_screen_screenshot, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ImageView ivScreenshot = (ImageView) view.findViewById(R.id.iv_full_screen_screenshot);
        ivScreenshot.bringToFront();
        // progress bar must exist before loading, a cached image is delivered synchronously
        setupProgressBar(view);
        // Glide.with(this) ties the request to this fragment's lifecycle. Loading into a
        // SimpleTarget hands over the bitmap, so the callback sets the image and hides the
        // progress bar itself.
        Glide.with(this).load(screenshotUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // INVISIBLE hides the bar but keeps its space in the layout.
                mProgressBar.setVisibility(View.INVISIBLE);
                ivScreenshot.setImageBitmap(resource);
            }
        });
    }

    private void useFullSizeUrl() {
        // String.replace swaps every "h400" in the URL. A URL without that text is left unchanged,
        // and the original-sized image loads.
        screenshotUrl = screenshotUrl.replace("h400", "h1200");
    }

    private void setupProgressBar(View rootView) {
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_screenshots);
        UIUtils.paintProgressBar(mProgressBar);
        mProgressBar.setVisibility(View.VISIBLE);
    }
}
