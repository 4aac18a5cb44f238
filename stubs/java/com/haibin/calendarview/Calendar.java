/*
 * Stand-in for com.haibin:calendarview (not served by any registry here): one day of the calendar, with its marks (schemes). toString() is yyyyMMdd, the key the
 * app uses for the scheme map given to CalendarView.setSchemeDate.
 */
package com.haibin.calendarview;

import android.icu.util.ChineseCalendar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public final class Calendar implements Serializable, Comparable<Calendar> {

	private static final long serialVersionUID = 1L;

	private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "冬月", "腊月"};
	private static final String[] LUNAR_DAY_TENS = {"初", "十", "廿", "三"};
	private static final String[] LUNAR_DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

	private int year;
	private int month;
	private int day;
	private boolean currentMonth;
	private boolean currentDay;
	private int week;
	private String scheme;
	private int schemeColor;
	private List<Scheme> schemes;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/** Month of the year, 1 to 12. */
	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public boolean isCurrentMonth() {
		return currentMonth;
	}

	public void setCurrentMonth(boolean currentMonth) {
		this.currentMonth = currentMonth;
	}

	public boolean isCurrentDay() {
		return currentDay;
	}

	public void setCurrentDay(boolean currentDay) {
		this.currentDay = currentDay;
	}

	/** Day of the week, 0 = Sunday. */
	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public String getScheme() {
		return scheme;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public int getSchemeColor() {
		return schemeColor;
	}

	public void setSchemeColor(int schemeColor) {
		this.schemeColor = schemeColor;
	}

	public List<Scheme> getSchemes() {
		return schemes;
	}

	public void setSchemes(List<Scheme> schemes) {
		this.schemes = schemes;
	}

	public void addScheme(Scheme scheme) {
		if (schemes == null) {
			schemes = new ArrayList<Scheme>();
		}
		schemes.add(scheme);
	}

	public void addScheme(int schemeColor, String scheme) {
		addScheme(new Scheme(schemeColor, scheme));
	}

	public boolean hasScheme() {
		return (schemes != null && !schemes.isEmpty()) || (scheme != null && scheme.length() > 0);
	}

	/** The Chinese lunar date of this day: the month name on its first day, else the day name. */
	public String getLunar() {
		// This stub works out only the lunar month or day name, using the platform ChineseCalendar
		// on each call, whereas the library sets this text when it builds the day and can put a
		// festival or solar term there instead.
		if (year <= 0 || month <= 0 || day <= 0) {
			return "";
		}
		try {
			java.util.Calendar g = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
			g.clear();
			g.set(year, month - 1, day, 12, 0, 0);
			ChineseCalendar c = new ChineseCalendar(android.icu.util.TimeZone.getTimeZone("GMT+8"));
			c.setTimeInMillis(g.getTimeInMillis());
			int lm = c.get(ChineseCalendar.MONTH);
			int ld = c.get(ChineseCalendar.DAY_OF_MONTH);
			boolean leap = c.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
			if (ld == 1) {
				return (leap ? "闰" : "") + LUNAR_MONTHS[lm];
			}
			if (ld == 10) {
				return "初十";
			}
			if (ld == 20) {
				return "二十";
			}
			if (ld == 30) {
				return "三十";
			}
			return LUNAR_DAY_TENS[ld / 10] + LUNAR_DAY_UNITS[(ld - 1) % 10];
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** Whether this is the same day as other. */
	public boolean isSameDay(Calendar other) {
		return other != null && year == other.year && month == other.month && day == other.day;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Calendar && isSameDay((Calendar) o);
	}

	@Override
	public int hashCode() {
		return (year * 100 + month) * 100 + day;
	}

	@Override
	public int compareTo(Calendar other) {
		return Integer.compare(hashCode(), other == null ? 0 : other.hashCode());
	}

	@Override
	public String toString() {
		return year + "" + (month < 10 ? "0" + month : month) + (day < 10 ? "0" + day : day);
	}

	/** One mark of a day: a colour and a short text. */
	public static final class Scheme implements Serializable {

		private static final long serialVersionUID = 1L;

		private int type;
		private int shcemeColor;
		private String scheme;
		private String other;

		public Scheme() {
		}

		public Scheme(int shcemeColor, String scheme) {
			this.shcemeColor = shcemeColor;
			this.scheme = scheme;
		}

		public Scheme(int type, int shcemeColor, String scheme) {
			this(shcemeColor, scheme);
			this.type = type;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getShcemeColor() {
			return shcemeColor;
		}

		public void setShcemeColor(int shcemeColor) {
			this.shcemeColor = shcemeColor;
		}

		public String getScheme() {
			return scheme;
		}

		public void setScheme(String scheme) {
			this.scheme = scheme;
		}

		public String getOther() {
			return other;
		}

		public void setOther(String other) {
			this.other = other;
		}
	}
}
