/*
 * Stand-in for com.haibin:calendarview (not served by any registry here): a month grid (Sunday
 * first) under a week bar. Days with a scheme (setSchemeDate, keyed by Calendar.toString()) get
 * a coloured mark with its text; a tapped day is selected and reported with
 * OnCalendarSelectListener (isClick true); a horizontal swipe (or scrollToNext/Pre) changes the
 * month and calls OnMonthChangeListener / OnYearChangeListener. showYearSelectLayout lists the
 * months of a year to jump to. set_displayLunar / set_mCalendarItemHeight (the app's fork)
 * show the lunar day under each day number and size the rows for it.
 */
package com.haibin.calendarview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {

	public interface OnCalendarSelectListener {
		void onCalendarOutOfRange(Calendar calendar);

		void onCalendarSelect(Calendar calendar, boolean isClick);
	}

	public interface OnYearChangeListener {
		void onYearChange(int year);
	}

	public interface OnMonthChangeListener {
		void onMonthChange(int year, int month);
	}

	private static final int MIN_YEAR = 1971;
	private static final int MAX_YEAR = 2055;

	private View weekBar;
	private final MonthGrid grid;
	private final Calendar today = new Calendar();
	private int shownYear, shownMonth;
	private Calendar selected;
	private Map<String, Calendar> schemes = new HashMap<String, Calendar>();
	private boolean displayLunar = true;
	private int itemHeightPx;
	/** When true only the row of the selected day is shown (collapsed by CalendarLayout). */
	private boolean weekMode = false;

	private OnCalendarSelectListener selectListener;
	private OnYearChangeListener yearListener;
	private OnMonthChangeListener monthListener;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		java.util.Calendar now = java.util.Calendar.getInstance();
		today.setYear(now.get(java.util.Calendar.YEAR));
		today.setMonth(now.get(java.util.Calendar.MONTH) + 1);
		today.setDay(now.get(java.util.Calendar.DAY_OF_MONTH));
		today.setCurrentDay(true);
		shownYear = today.getYear();
		shownMonth = today.getMonth();
		selected = copyOf(today);
		itemHeightPx = dp(56);
		weekBar = new WeekBar(context);
		addView(weekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		grid = new MonthGrid(context);
		addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	private Calendar copyOf(Calendar c) {
		Calendar n = new Calendar();
		n.setYear(c.getYear());
		n.setMonth(c.getMonth());
		n.setDay(c.getDay());
		fill(n);
		return n;
	}

	/** Sets the derived fields (week day, today/this month flags, scheme) of day c. */
	private void fill(Calendar c) {
		java.util.Calendar g = java.util.Calendar.getInstance();
		g.clear();
		g.set(c.getYear(), c.getMonth() - 1, c.getDay());
		c.setWeek(g.get(java.util.Calendar.DAY_OF_WEEK) - 1);
		c.setCurrentDay(c.isSameDay(today));
		c.setCurrentMonth(c.getYear() == today.getYear() && c.getMonth() == today.getMonth());
		Calendar s = schemes == null ? null : schemes.get(c.toString());
		if (s != null) {
			c.setScheme(s.getScheme());
			c.setSchemeColor(s.getSchemeColor());
			c.setSchemes(s.getSchemes());
		} else {
			c.setScheme(null);
			c.setSchemeColor(0);
			c.setSchemes(null);
		}
	}

	public int getCurYear() {
		return today.getYear();
	}

	public int getCurMonth() {
		return today.getMonth();
	}

	public int getCurDay() {
		return today.getDay();
	}

	/** The day that is selected now. */
	public Calendar getSelectedCalendar() {
		return selected;
	}

	public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
		selectListener = listener;
	}

	public void setOnYearChangeListener(OnYearChangeListener listener) {
		yearListener = listener;
	}

	public void setOnMonthChangeListener(OnMonthChangeListener listener) {
		monthListener = listener;
	}

	/** Marks the days in map (keys are Calendar.toString()); replaces earlier marks. */
	public void setSchemeDate(Map<String, Calendar> map) {
		schemes = map == null ? new HashMap<String, Calendar>() : map;
		if (selected != null) {
			fill(selected);
		}
		grid.requestLayout();
		grid.invalidate();
	}

	public void clearSchemeDate() {
		setSchemeDate(null);
	}

	/** Uses the week bar class given (a View with a (Context) constructor) instead of the default. */
	public void setWeekBar(Class<?> cls) {
		if (cls == null || !View.class.isAssignableFrom(cls)) {
			return;
		}
		try {
			Constructor<?> c = cls.getConstructor(Context.class);
			View bar = (View) c.newInstance(getContext());
			int index = indexOfChild(weekBar);
			removeView(weekBar);
			weekBar = bar;
			addView(bar, Math.max(0, index), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		} catch (Exception e) {
			// Keep the default week bar.
		}
	}

	/** (App fork) shows or hides the lunar day under each day number. */
	public void set_displayLunar(boolean displayLunar) {
		this.displayLunar = displayLunar;
		grid.invalidate();
	}

	/** (App fork) sets the row height: taller when the lunar day is shown. */
	public void set_mCalendarItemHeight(Context context, boolean displayLunar) {
		itemHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, displayLunar ? 56 : 44,
				context.getResources().getDisplayMetrics());
		grid.requestLayout();
		grid.invalidate();
	}

	public boolean isWeekMode() {
		return weekMode;
	}

	/** Shows the whole month (false) or only the selected week (true). */
	void setWeekMode(boolean weekMode) {
		this.weekMode = weekMode;
		grid.requestLayout();
		grid.invalidate();
	}

	public void scrollToCurrent() {
		scrollToCalendar(today.getYear(), today.getMonth(), today.getDay());
	}

	public void scrollToNext() {
		// This stub always steps one month, even in week mode, and jumps with no animation,
		// whereas the library steps one week while its week view is shown and scrolls smoothly.
		int y = shownYear, m = shownMonth + 1;
		if (m > 12) {
			m = 1;
			y++;
		}
		showMonth(y, m);
	}

	public void scrollToPre() {
		int y = shownYear, m = shownMonth - 1;
		if (m < 1) {
			m = 12;
			y--;
		}
		showMonth(y, m);
	}

	/** Shows the month of the day given and selects that day (reported with isClick false). */
	public void scrollToCalendar(int year, int month, int day) {
		Calendar c = new Calendar();
		c.setYear(year);
		c.setMonth(month);
		c.setDay(day);
		if (!inRange(c)) {
			return;
		}
		showMonth(year, month);
		selectDay(c, false);
	}

	/** Lists the months of year to pick one to show. */
	public void showYearSelectLayout(final int year) {
		// This stub lists the twelve months of the year in a plain dialog, and does nothing when
		// the dialog cannot be shown, whereas the library opens its own year view inside the
		// calendar with a small grid for each month.
		final String[] items = new String[12];
		for (int i = 0; i < 12; i++) {
			items[i] = year + "-" + (i + 1);
		}
		try {
			new AlertDialog.Builder(getContext())
					.setTitle(String.valueOf(year))
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showMonth(year, which + 1);
						}
					})
					.show();
		} catch (RuntimeException e) {
			// No window to show on.
		}
	}

	private boolean inRange(Calendar c) {
		return c.getYear() >= MIN_YEAR && c.getYear() <= MAX_YEAR;
	}

	private void showMonth(int year, int month) {
		if (year < MIN_YEAR || year > MAX_YEAR) {
			return;
		}
		if (year == shownYear && month == shownMonth) {
			return;
		}
		boolean yearChanged = year != shownYear;
		shownYear = year;
		shownMonth = month;
		grid.requestLayout();
		grid.invalidate();
		if (yearChanged && yearListener != null) {
			yearListener.onYearChange(year);
		}
		if (monthListener != null) {
			monthListener.onMonthChange(year, month);
		}
	}

	private void selectDay(Calendar c, boolean isClick) {
		Calendar day = copyOf(c);
		if (!inRange(day)) {
			if (selectListener != null) {
				selectListener.onCalendarOutOfRange(day);
			}
			return;
		}
		selected = day;
		grid.invalidate();
		if (selectListener != null) {
			selectListener.onCalendarSelect(day, isClick);
		}
	}

	private int daysInMonth(int year, int month) {
		java.util.Calendar g = java.util.Calendar.getInstance();
		g.clear();
		g.set(year, month - 1, 1);
		return g.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
	}

	private int firstWeekDay(int year, int month) {
		java.util.Calendar g = java.util.Calendar.getInstance();
		g.clear();
		g.set(year, month - 1, 1);
		return g.get(java.util.Calendar.DAY_OF_WEEK) - 1;
	}

	/** The grid of the shown month. */
	private final class MonthGrid extends View {

		private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint small = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final GestureDetector detector;

		MonthGrid(Context context) {
			super(context);
			text.setTextAlign(Paint.Align.CENTER);
			text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
			small.setTextAlign(Paint.Align.CENTER);
			small.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
			detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					tapAt(e.getX(), e.getY());
					return true;
				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
					if (e1 == null || e2 == null) {
						return false;
					}
					float dx = e2.getX() - e1.getX();
					if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > dp(40)) {
						if (dx < 0) {
							scrollToNext();
						} else {
							scrollToPre();
						}
						return true;
					}
					return false;
				}
			});
		}

		private int rows() {
			int cells = firstWeekDay(shownYear, shownMonth) + daysInMonth(shownYear, shownMonth);
			return (cells + 6) / 7;
		}

		/** The first row drawn: all of them, or only the selected day's row in week mode. */
		private int firstRow() {
			if (!weekMode || selected == null || selected.getYear() != shownYear || selected.getMonth() != shownMonth) {
				return 0;
			}
			return (firstWeekDay(shownYear, shownMonth) + selected.getDay() - 1) / 7;
		}

		private int shownRows() {
			return weekMode ? 1 : rows();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(w, shownRows() * itemHeightPx);
		}

		private void tapAt(float x, float y) {
			float cellW = getWidth() / 7f;
			if (cellW <= 0) {
				return;
			}
			int col = (int) (x / cellW);
			int row = (int) (y / itemHeightPx) + firstRow();
			int day = row * 7 + col - firstWeekDay(shownYear, shownMonth) + 1;
			if (col < 0 || col > 6 || day < 1 || day > daysInMonth(shownYear, shownMonth)) {
				return;
			}
			Calendar c = new Calendar();
			c.setYear(shownYear);
			c.setMonth(shownMonth);
			c.setDay(day);
			selectDay(c, true);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return detector.onTouchEvent(event) || super.onTouchEvent(event);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float cellW = getWidth() / 7f;
			int first = firstWeekDay(shownYear, shownMonth);
			int days = daysInMonth(shownYear, shownMonth);
			int row0 = firstRow();
			Calendar c = new Calendar();
			for (int day = 1; day <= days; day++) {
				int index = first + day - 1;
				int row = index / 7 - row0;
				if (row < 0 || row >= shownRows()) {
					continue;
				}
				int col = index % 7;
				float cx = col * cellW + cellW / 2f;
				float top = row * itemHeightPx;
				c.setYear(shownYear);
				c.setMonth(shownMonth);
				c.setDay(day);
				fill(c);
				boolean isSelected = c.isSameDay(selected);
				if (isSelected) {
					fill.setColor(Color.parseColor("#3F51B5"));
					canvas.drawCircle(cx, top + itemHeightPx / 2f, Math.min(cellW, itemHeightPx) / 2f - 2, fill);
				}
				if (c.hasScheme()) {
					int color = c.getSchemeColor();
					if (color == 0 && c.getSchemes() != null && !c.getSchemes().isEmpty()) {
						color = c.getSchemes().get(0).getShcemeColor();
					}
					fill.setColor(color == 0 ? Color.RED : color);
					float r = small.getTextSize() * 0.8f;
					float mx = col * cellW + cellW - r - 2, my = top + r + 2;
					canvas.drawCircle(mx, my, r, fill);
					if (c.getScheme() != null) {
						small.setColor(Color.WHITE);
						canvas.drawText(c.getScheme(), mx, my + small.getTextSize() / 3f, small);
					}
				}
				text.setColor(isSelected ? Color.WHITE : (c.isCurrentDay() ? Color.RED : Color.BLACK));
				float textY = displayLunar ? top + itemHeightPx / 2f : top + itemHeightPx / 2f + text.getTextSize() / 3f;
				canvas.drawText(String.valueOf(day), cx, textY, text);
				if (displayLunar) {
					small.setColor(isSelected ? Color.WHITE : Color.GRAY);
					canvas.drawText(c.getLunar(), cx, textY + small.getTextSize() + 4, small);
				}
			}
		}
	}
}
