/*
 * Splits a millisecond count into hours, minutes and seconds and formats them, dropping the hour
 * field below one hour.
 */
package org.renvomex.utils;

import java.util.Locale;

public class ToolUtil {

    /**
     * Formats a duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     * 95000 gives "01:35".
     */
    public static String formatTime(long millis) {
        // A negative duration is shown as 00:00.
        if (millis < 0) {
            millis = 0;
        }
        // Truncating division, so 999 ms gives 00:00; 3725000 ms gives 3725 s, which is 1 h, 2 min
        // and 5 s, shown as "1:02:05".
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
