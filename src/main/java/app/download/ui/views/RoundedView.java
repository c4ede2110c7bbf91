/*
 * A composite view that inflates a circle layout with a background image, an icon, top text and a
 * bottom text container, and caches those children. Constructors that receive XML attributes apply
 * them through the public setters in init. Later code can change the same parts with the setters,
 * or load the icon from a URL through Glide.
 */
package app.download.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.R;

import com.bumptech.glide.Glide;

public class RoundedView extends RelativeLayout {

	private TextView tvCircleBottomText;
	private TextView tvCircleTopText;

	private ImageView ivCircleIcon;
	private ImageView ivCircleBackground;

	private LinearLayout llBottomTextContainer;

	public RoundedView(Context context) {
		super(context);

		init(null);
	}

	public RoundedView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(attrs);
	}

	public RoundedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(attrs);
	}

	/**
	 * Inflates into this view itself, so the children found below belong to this instance. It must
	 * run before any setter, since all of them dereference the cached views.
	 */
	private void init(@Nullable AttributeSet attrs) {
		inflate(getContext(), R.layout.rounded_view,this);
		tvCircleBottomText = (TextView)findViewById(R.id.tv_circle_bottom_text);
		tvCircleTopText = (TextView)findViewById(R.id.tv_circle_top_text);
		ivCircleBackground = (ImageView)findViewById(R.id.iv_circle_background);
		ivCircleIcon = (ImageView)findViewById(R.id.iv_circle_icon);
		llBottomTextContainer = (LinearLayout)findViewById(R.id.ll_bottom_text_container);
		// Selected state lets a TextView marquee-scroll, provided its layout enables marquee
		// ellipsizing.
		tvCircleBottomText.setSelected(true);

		// attrs is null for views built in code, so only the layout file's own defaults apply
		// there.
		if(attrs != null) {
			TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedView);
			// Only attributes actually set in XML are visited. The fallback values below are used
			// when a present attribute cannot be resolved.
			int count = typedArray.getIndexCount();
			try {
				for (int i = 0; i < count; ++i) {
					int attr = typedArray.getIndex(i);
					if (attr == R.styleable.RoundedView_circleTopText) {
						String circleTopText = typedArray.getString(attr);
						// A null text is skipped so the layout's text is kept.
						if(circleTopText != null)
							setCircleTopText(circleTopText);
					} else if (attr == R.styleable.RoundedView_circleBackground) {
						int backgroundResourceId = typedArray.getResourceId(attr, R.drawable.circle_purple_buttom);
						setCircleBackgroundResource(backgroundResourceId);
					} else if (attr == R.styleable.RoundedView_circleIcon) {
						int iconResourceId = typedArray.getResourceId(attr, R.drawable.ic_music_note_black_24px);
						setCircleIconResource(iconResourceId);
					} else if(attr == R.styleable.RoundedView_circleBottomText) {
						String circleBottomText = typedArray.getString(attr);
						if(circleBottomText != null)
							setCircleBottomText(circleBottomText);
					} else if(attr == R.styleable.RoundedView_circleBottomTextColor) {
						int bottomTextColor = typedArray.getColor(attr, ContextCompat.getColor(getContext(), R.color.transparent_white_100));
						setTvCircleBottomTextColor(bottomTextColor);
					} else if(attr == R.styleable.RoundedView_circleIconHeight) {
						// The fallback 30 is raw pixels, not density-scaled.
						int iconHeight = typedArray.getDimensionPixelSize(attr, 30);
						setCircleIconHeight(iconHeight);
					} else if(attr == R.styleable.RoundedView_circleIconWidth) {
						int iconWidth = typedArray.getDimensionPixelSize(attr, 30);
						setCircleIconWidth(iconWidth);
					} else if(attr == R.styleable.RoundedView_circleBottomTextBottomMargin) {
						// getDimension returns a float that the cast truncates, so 12.7 px becomes
						// 12.
						int margin = (int) typedArray.getDimension(attr, getResources().getDimension(R.dimen.rounded_view_linear_layout_container_bottom_margin_big));
						setBottomTextBottomMargin(margin);
					}
				}
			} finally {
				// Recycling in finally releases the TypedArray even when a setter throws.
				typedArray.recycle();
			}
		}
	}

	public void setTvCircleBottomTextColor(int color) {
		tvCircleBottomText.setTextColor(color);
	}

	public void setCircleTopText(String circleText) {
		tvCircleTopText.setText(circleText);
	}

	public String getCircleTopText() {
		return tvCircleTopText.getText().toString();
	}

	public void setCircleBottomText(String circleText) {
		tvCircleBottomText.setText(circleText);
	}

	public void setBottomTextBottomMargin(int margin) {
		// The cast requires the container's parent to be a RelativeLayout. Calling setLayoutParams
		// again makes the new margin take effect.
		RelativeLayout.LayoutParams lpCircleBottomText = (LayoutParams) llBottomTextContainer.getLayoutParams();
		lpCircleBottomText.bottomMargin = margin;
		llBottomTextContainer.setLayoutParams(lpCircleBottomText);
	}

	public String getCircleBottomText() {
		return tvCircleBottomText.getText().toString();
	}

	public void setCircleIconBitmap(Bitmap bitmap) {
		ivCircleIcon.setImageBitmap(bitmap);
	}

	public void setCircleIconResource(int resource) {
		ivCircleIcon.setImageResource(resource);
	}

	/**
	 * -1 means no error image. Either way the image is decoded at 100 by 100 pixels.
	 */
	public void setCircleIconUrl(String url, int errorPlaceholder) {
		if(errorPlaceholder != -1)
			Glide.with(getContext()).load(url).error(errorPlaceholder).override(100, 100).into(ivCircleIcon);
		else
			Glide.with(getContext()).load(url).override(100, 100).into(ivCircleIcon);
	}

	public void setCircleIconDrawable(Drawable drawable) {
		ivCircleIcon.setImageDrawable(drawable);
	}

	public void setCircleBackfroundBitmap(Bitmap bitmap) {
		ivCircleBackground.setImageBitmap(bitmap);
	}

	public void setCircleBackgroundResource(int resource) {
		ivCircleBackground.setImageResource(resource);
	}

	public void setCircleBackgroundDrawable(Drawable drawable) {
		ivCircleBackground.setImageDrawable(drawable);
	}

	public void setCircleIconHeight(int height) {
		// The params are changed in place without requesting a layout, so a later call shows up
		// only at the next layout pass.
		ivCircleIcon.getLayoutParams().height = height;
	}

	/**
	 * Same in-place update as the height, with the same timing.
	 */
	public void setCircleIconWidth(int width) {
		ivCircleIcon.getLayoutParams().width = width;
	}

	/**
	 * The limit applies to the bottom text only.
	 */
	public void setTvCircleBottomTextMaxLines(int maxLines) {
		tvCircleBottomText.setMaxLines(maxLines);
	}
}
