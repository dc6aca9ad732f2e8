/*
 * Formats a millisecond duration as an mm:ss string. All calls share one static StringBuilder,
 * which is emptied at the start of each call.
 */
package com.elrotro.media.cache;

public class TimeUtil {

    static long MILLIS_PER_SECOND = 1000;
    static long MILLIS_PER_MINUTE = MILLIS_PER_SECOND*60;
    static long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;

    static StringBuilder builder = new StringBuilder();

    /**
     * Formats milliseconds as two-digit minutes and seconds. For example, 125000 gives "02:05",
     * 5000 gives "00:05", and anything under 1000 gives "00:00". Minutes are not wrapped into
     * hours, so 3725000 gives "62:05".
     */
    public static String formatDuration(long duration) {
        int minute;
        int second;

        builder.delete(0, builder.length());
        // Durations of at least a minute take this branch. Negative values and values under a
        // second fall through to "00:00".
        if (duration >= MILLIS_PER_MINUTE) {
            minute = (int) (duration / MILLIS_PER_MINUTE);
            if (minute < 10) {
                builder.append(0);
            }
            builder.append(minute);
            builder.append(":");
            // Seconds are the remainder after whole minutes, truncated. For example, 599999 gives
            // minute 9 and 59999 / 1000 = 59, so "09:59".
            second = (int) (duration % MILLIS_PER_MINUTE / MILLIS_PER_SECOND);
            if (second < 10) {
                builder.append(0);
            }
            builder.append(second);
        } else if (duration >= MILLIS_PER_SECOND) {
            builder.append("00:");
            // Under a minute, the whole value is seconds: 59999 gives 59, so "00:59".
            second = (int) (duration / MILLIS_PER_SECOND);
            if (second < 10) {
                builder.append(0);
            }
            builder.append(second);
        } else {
            builder.append("00:");
            builder.append("00");
        }
        return builder.toString();

    }
}
