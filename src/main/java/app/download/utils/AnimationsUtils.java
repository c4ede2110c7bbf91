package app.download.utils;

import android.animation.Animator;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * View animations of the screens. An instance plays one animation type on one view:
 * new AnimationsUtils(view, AnimationsUtils.FADE_IN).setAnimationDuration(500).startAnimation().
 */
public class AnimationsUtils {

    /** Animation type 9, the one the screens use: makes the view VISIBLE and fades it in. */
    public static final int FADE_IN = 9;

    /** The getScreenDimen selector of the width; any other gives the height. */
    public static final int SCREEN_WIDTH = 2;

    private static final int APP_BAR_DOWN_DURATION = 400;

    private final View view;
    private int duration = 300;

    public AnimationsUtils(View view, int animationType) {
        this.view = view;
    }

    /** Duration in milliseconds. */
    public AnimationsUtils setAnimationDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public void startAnimation() {
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(duration);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeIn);
    }

    /**
     * Slides the app bar down into place from just above its own position.
     */
    public static void animationAppBarDown(AppBarLayout appBarLayout) {
        Animation slideDown = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
        slideDown.setDuration(APP_BAR_DOWN_DURATION);
        slideDown.setInterpolator(new DecelerateInterpolator());
        appBarLayout.startAnimation(slideDown);
    }

    /**
     * The screen's width (SCREEN_WIDTH) or height in pixels.
     */
    public static int getScreenDimen(Context context, int dimension) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dimension == SCREEN_WIDTH ? metrics.widthPixels : metrics.heightPixels;
    }

    /**
     * Reveals the view in a circle growing from its centre over duration milliseconds (API 21+).
     * Before API 21, or while the view is not attached to a window (the reveal animator cannot
     * start then), the view is just shown.
     */
    public static void playCircularRevealAnimation(View view, int duration) {
        view.setVisibility(View.VISIBLE);
        if (!VersionsUtil.hasLollipop() || !ViewCompat.isAttachedToWindow(view)) {
            return;
        }
        int centerX = view.getWidth() / 2;
        int centerY = view.getHeight() / 2;
        float endRadius = (float) Math.hypot(centerX, centerY);
        Animator reveal = ViewAnimationUtils.createCircularReveal(view, centerX, centerY, 0f, endRadius);
        reveal.setDuration(duration);
        reveal.start();
    }
}
