/*
 * Full-screen frame layout for the update screen. A cropped background image fills it, and a
 * 50-pixel strip at the bottom stacks a centred status text over a horizontal progress bar. Both
 * of those start hidden, and a handler later shows them. buildLayout must run before the public
 * widget fields are read, because they stay null until then.
 */
package com.valnemex.uaa.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class UpdateView extends FrameLayout {
	public ProgressBar progressBar;
	public TextView messageText;
	public ImageView imageView;
	
	private UpdateLanucherActivity activity;
	
	public UpdateView(UpdateLanucherActivity activity, Context context) {
		super(context);
	}

	public final void buildLayout() {
		Context context = this.getContext();
		this.imageView = new ImageView(context);
		this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.addView(this.imageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

		FrameLayout viewFrameLayout = new FrameLayout(context);
		// The height 50 is in raw pixels, not density-independent units, so the strip's physical
		// height varies from screen to screen.
		this.addView(viewFrameLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 50, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		// One params object is shared by both children, so the text sits over the bar and both
		// fill the whole strip.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// The horizontal style attribute gives a determinate bar that setProgress can fill;
		// without it the bar is an indeterminate spinner.
		this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		this.progressBar.setVisibility(View.GONE);
		viewFrameLayout.addView(this.progressBar, params);
		
		this.messageText = new TextView(context);
		// 8.0f is read in scaled pixels, which is the default unit of setTextSize.
		this.messageText.setTextSize(8.0f);
		this.messageText.setGravity(Gravity.CENTER);
		this.messageText.setVisibility(View.GONE);
		viewFrameLayout.addView(this.messageText, params);
	}
}
