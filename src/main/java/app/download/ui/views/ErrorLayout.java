/*
 * Lays out its two children vertically and centred in the constructor: a text showing a fixed
 * error string, then a button whose click handling is attached later through
 * setOnRetryClickListener.
 */
package app.download.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download.R;

/**
 * Error view: a message above a retry button, built in code so any layout can place it.
 */
public class ErrorLayout extends LinearLayout {

    /**
     * Kept as a field so a listener can be attached after construction; both constructors reach
     * the one that creates it, so it is set on every instance.
     */
    private Button btnRetry;

    public ErrorLayout(Context context) {
        // Null attributes send creation from code through the same setup as inflation from XML.
        this(context, null);
    }

    public ErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        TextView tvMessage = new TextView(context);
        tvMessage.setText(R.string.simple_error_occured);
        tvMessage.setGravity(Gravity.CENTER);
        addView(tvMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        btnRetry = new Button(context);
        btnRetry.setText(R.string.retry);
        addView(btnRetry, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRetryClickListener(OnClickListener listener) {
        btnRetry.setOnClickListener(listener);
    }
}
