/*
 * Fixes the weekday header of the calendar view to seven English abbreviations, set once in the
 * constructor.
 */
package org.renvomex.wenote.motion;

import android.content.Context;

import com.haibin.calendarview.WeekBar;

/**
 * The calendar's weekday row with English abbreviations (used when the lunar line is hidden,
 * i.e. outside Chinese), Sunday first.
 */
public class EnglishWeekBar extends WeekBar {

    /**
     * Seven labels in display order, index 0 being Sunday.
     */
    private static final String[] LABELS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };

    public EnglishWeekBar(Context context) {
        super(context);
        setWeekLabels(LABELS);
    }
}
