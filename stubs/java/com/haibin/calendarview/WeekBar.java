/*
 * Stand-in for com.haibin:calendarview (not served by any registry here): the row of weekday names above the month grid. Subclasses (set with
 * CalendarView.setWeekBar) need a (Context) constructor and may change the labels with
 * setWeekLabels.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WeekBar extends LinearLayout {

	private static final String[] DEFAULT_LABELS = {"日", "一", "二", "三", "四", "五", "六"};

	public WeekBar(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				context.getResources().getDisplayMetrics());
		setPadding(0, pad, 0, pad);
		for (int i = 0; i < 7; i++) {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.DKGRAY);
			tv.setText(DEFAULT_LABELS[i]);
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}
	}

	/** Sets the 7 labels, Sunday first. */
	public void setWeekLabels(String[] labels) {
		for (int i = 0; i < 7 && i < labels.length && i < getChildCount(); i++) {
			if (getChildAt(i) instanceof TextView) {
				((TextView) getChildAt(i)).setText(labels[i]);
			}
		}
	}

	/** Kept for subclasses: the week always starts on Sunday here. */
	protected void onWeekStartChange(int weekStart) {
	}
}
