/*
 * Turns a past timestamp into a short label by taking the first band that matches, from narrowest
 * to widest: seconds, minutes, today, yesterday, the past week, then a full date.
 */
package org.renvomex.utils;

import android.content.Context;

import org.renvomex.wenote.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

    /**
     * Describes a past moment (milliseconds since 1970) relative to now: under a minute
     * "just now", under an hour "n minutes ago", the same day "HH:mm", the day before
     * "Yesterday HH:mm", within the last week the weekday, earlier "yyyy-MM-dd".
     * A moment in the future is shown as a time of day or a date like an old one.
     */
    public static String distanceTimeWithBeforeTime(Context context, long beforeTime) {
        long now = System.currentTimeMillis();
        long diff = now - beforeTime;
        Date date = new Date(beforeTime);

        // diff >= 0 keeps future timestamps out of both relative bands, so they fall through to
        // the calendar checks below.
        if (diff >= 0 && diff < 60 * 1000L) {
            return context.getString(R.string.utils_time_just_now);
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            // Whole minutes, rounded down: a diff of 150000 ms gives 2.
            return context.getString(R.string.utils_time_minutes_ago, (int) (diff / (60 * 1000L)));
        }

        // Local midnight of today, in the default time zone, bounds the day bands below.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis();
        long oneDay = 24 * 60 * 60 * 1000L;

        String hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        if (beforeTime >= startOfToday && beforeTime < startOfToday + oneDay) {
            return hm;
        }
        if (beforeTime >= startOfToday - oneDay && beforeTime < startOfToday) {
            return context.getString(R.string.utils_time_yesterday) + " " + hm;
        }
        // Checked after the yesterday band, so it only takes moments from two to six days before
        // today's midnight; anything older gets the date.
        if (beforeTime >= startOfToday - 6 * oneDay && beforeTime < startOfToday) {
            return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }
}
