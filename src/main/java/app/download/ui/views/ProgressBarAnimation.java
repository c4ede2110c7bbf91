/*
 * Advances a progress bar linearly between two values as the Animation framework steps its time,
 * writing each value straight into the bar instead of transforming the view.
 */
package app.download.ui.views;

import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

/**
 * Moves a RoundCornerProgressBar's progress from one value to another over the animation's
 * duration.
 */
public class ProgressBarAnimation extends Animation {

    private RoundCornerProgressBar progressBar;
    private float from;
    private float to;

    public ProgressBarAnimation(RoundCornerProgressBar progressBar, float from, float to) {
        this.progressBar = progressBar;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // E.g. going from 20 to 80, an interpolated time of 0.5 sets 20 + 60 × 0.5 = 50; times 0
        // and 1 give the end points.
        progressBar.setProgress(from + (to - from) * interpolatedTime);
    }
}
