/*
 * Stand-in for com.kaopiz:kprogresshud (not served by any registry here): a modal progress
 * dialog with a spinner (or a determinate bar) and a label, shown and dismissed as the app
 * calls it. Only the members the app uses: create, setStyle, setLabel, setDetailsLabel,
 * setCancellable, setMaxProgress, setProgress, setDimAmount, setAnimationSpeed, show,
 * isShowing, dismiss.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The dialog is built on the first show and then reused. Every determinate style (pie, annular and
 * bar) is drawn here as the same horizontal ProgressBar, 120 dp wide. The library draws the pie
 * and annular styles as their own round views instead.
 */
public class KProgressHUD {

	public enum Style {
		SPIN_INDETERMINATE, PIE_DETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE
	}

	private final Context context;
	private Style style = Style.SPIN_INDETERMINATE;
	private String label;
	private String detailsLabel;
	private boolean cancellable = false;
	private float dimAmount = 0f;
	private int maxProgress = 100;
	private int progress = 0;

	private Dialog dialog;
	private ProgressBar progressBar;
	private TextView labelView;
	private TextView detailsView;

	public KProgressHUD(Context context) {
		this.context = context;
	}

	public static KProgressHUD create(Context context) {
		return new KProgressHUD(context);
	}

	public static KProgressHUD create(Context context, Style style) {
		return new KProgressHUD(context).setStyle(style);
	}

	public KProgressHUD setStyle(Style style) {
		this.style = style == null ? Style.SPIN_INDETERMINATE : style;
		return this;
	}

	public KProgressHUD setLabel(String label) {
		this.label = label;
		if (labelView != null) {
			labelView.setText(label);
			labelView.setVisibility(label == null ? TextView.GONE : TextView.VISIBLE);
		}
		return this;
	}

	public KProgressHUD setDetailsLabel(String detailsLabel) {
		this.detailsLabel = detailsLabel;
		if (detailsView != null) {
			detailsView.setText(detailsLabel);
			detailsView.setVisibility(detailsLabel == null ? TextView.GONE : TextView.VISIBLE);
		}
		return this;
	}

	public KProgressHUD setCancellable(boolean cancellable) {
		this.cancellable = cancellable;
		if (dialog != null) {
			dialog.setCancelable(cancellable);
		}
		return this;
	}

	public KProgressHUD setDimAmount(float dimAmount) {
		if (dimAmount >= 0 && dimAmount <= 1) {
			this.dimAmount = dimAmount;
		}
		return this;
	}

	/** Kept for callers; the plain spinner has one speed. */
	public KProgressHUD setAnimationSpeed(int scale) {
		return this;
	}

	public KProgressHUD setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		if (progressBar != null) {
			progressBar.setMax(maxProgress);
		}
		return this;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

	public int getProgress() {
		return progress;
	}

	public boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	public KProgressHUD show() {
		if (isShowing()) {
			return this;
		}
		if (dialog == null) {
			dialog = buildDialog();
		}
		try {
			dialog.show();
		} catch (RuntimeException e) {
			// The owner window is gone (activity finishing): nothing to show on.
		}
		return this;
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// Window already detached.
			}
		}
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				context.getResources().getDisplayMetrics());
	}

	private Dialog buildDialog() {
		Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(dp(20), dp(20), dp(20), dp(20));
		box.setMinimumWidth(dp(100));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#b0000000"));
		bg.setCornerRadius(dp(10));
		box.setBackground(bg);

		if (style == Style.SPIN_INDETERMINATE) {
			progressBar = new ProgressBar(context);
			progressBar.setIndeterminate(true);
		} else {
			progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			progressBar.setIndeterminate(false);
			progressBar.setMax(maxProgress);
			progressBar.setProgress(progress);
		}
		box.addView(progressBar, new LinearLayout.LayoutParams(
				style == Style.SPIN_INDETERMINATE ? LinearLayout.LayoutParams.WRAP_CONTENT : dp(120),
				LinearLayout.LayoutParams.WRAP_CONTENT));

		labelView = new TextView(context);
		labelView.setTextColor(Color.WHITE);
		labelView.setGravity(Gravity.CENTER);
		labelView.setPadding(0, dp(8), 0, 0);
		labelView.setText(label);
		labelView.setVisibility(label == null ? TextView.GONE : TextView.VISIBLE);
		box.addView(labelView);

		detailsView = new TextView(context);
		detailsView.setTextColor(Color.LTGRAY);
		detailsView.setGravity(Gravity.CENTER);
		detailsView.setText(detailsLabel);
		detailsView.setVisibility(detailsLabel == null ? TextView.GONE : TextView.VISIBLE);
		box.addView(detailsView);

		d.setContentView(box);
		Window w = d.getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.dimAmount = dimAmount;
			lp.gravity = Gravity.CENTER;
			w.setAttributes(lp);
		}
		d.setCancelable(cancellable);
		d.setCanceledOnTouchOutside(false);
		return d;
	}
}
