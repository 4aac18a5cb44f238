/*
 * Stand-in for com.haibin:calendarview (not served by any registry here): a container that
 * shows its CalendarView expanded (whole month) or shrunk (only the selected week).
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {

	private boolean expanded = true;

	public CalendarLayout(Context context) {
		this(context, null);
	}

	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public boolean isExpand() {
		return expanded;
	}

	/** Shows the whole month. */
	public boolean expand() {
		return setExpanded(true);
	}

	/** Shows only the selected week. */
	public boolean shrink() {
		return setExpanded(false);
	}

	/**
	 * expand and shrink switch the view at once here and just tell the CalendarView to show one
	 * row or all rows, whereas the library's CalendarLayout animates the change and moves its
	 * content view as it goes.
	 */
	private boolean setExpanded(boolean value) {
		if (expanded == value) {
			return false;
		}
		expanded = value;
		CalendarView view = findCalendarView(this);
		if (view != null) {
			view.setWeekMode(!value);
		}
		return true;
	}

	private static CalendarView findCalendarView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof CalendarView) {
				return (CalendarView) child;
			}
			if (child instanceof ViewGroup) {
				CalendarView found = findCalendarView((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
