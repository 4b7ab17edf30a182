/*
 * Turns millisecond durations, dates and epoch timestamps into display text, taking the day, hour,
 * minute, second and weekday words from string resources. formatElapsed keeps only the one or two
 * largest units and rounds when the leading count is two or more. formatMillis writes every unit
 * from the largest nonzero one down. appendMillis and appendHundredths write compact "1h 2m 3s"
 * text into a caller's builder through the shared appendDuration helper. formatDate and
 * formatTimestamp use SimpleDateFormat with the default locale and time zone.
 */
package com.elravia.battery.format;

import android.content.Context;

import com.elravia.battery.pro.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DurationFormatter {

    private static final Object lock = new Object();
    private static char[] buffer = new char[24];

    /**
     * Negative input leaves all units at zero and the remaining seconds negative, so it falls to
     * the final seconds-only branch.
     */
    public static String formatElapsed(final Context context, final long totalMillis) {
        long totalSeconds = totalMillis / 1000;

        StringBuilder str = new StringBuilder();

        int days = 0;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;

        // Units are peeled off largest first, so each later count stays below its unit's size
        // (hours 0–23, minutes and seconds 0–59).
        if (totalSeconds >= 86400) {
            days = (int) (totalSeconds / 86400);
            totalSeconds -= days * 86400;
        }
        if (totalSeconds >= 3600) {
            hours = (int) (totalSeconds / 3600);
            totalSeconds -= hours * 3600;
        }
        if (totalSeconds >= 60) {
            minutes = (int) (totalSeconds / 60);
            totalSeconds -= minutes * 60;
        }
        seconds = (int) totalSeconds;

        String string;
        // From two days upward only days are shown, rounded to the nearest day: 2 days 13 hours
        // gives (13+12)/24 = 1, so "3" days; 2 days 11 hours stays 2.
        if (days >= 2) {
            hours = (hours + 12) / 24;
            days += hours;
            str.append(days).append(context.getString(R.string.days));
            string = str.toString();
        } else if (days > 0) {
            str.append(days).append(context.getString(R.string.days)).append(" ").append(hours).append(context.getString(R.string.hours));
            if (hours == 1) {
                string = str.toString();
            } else {
                string = str.toString();
            }
        } else if (hours >= 2) {
            // Rounds to the nearest hour: 2h 30m gives (30+30)/60 = 1, so 3 hours; 2h 29m gives 0,
            // so 2 hours.
            minutes = (minutes + 30) / 60;
            hours += minutes;
            str.append(hours).append(context.getString(R.string.hours));
            string = str.toString();
        } else if (hours > 0) {
            str.append(hours).append(context.getString(R.string.hours)).append(" ").append(minutes).append(context.getString(R.string.minutes));
            if (minutes == 1) {
                string = str.toString();
            } else {
                string = str.toString();
            }
        } else if (minutes >= 2) {
            // Same rounding one unit lower: 5m 40s gives 70/60 = 1, so 6 minutes.
            seconds = (seconds + 30) / 60;
            minutes += seconds;
            str.append(minutes).append(context.getString(R.string.minutes));
            string = str.toString();
        } else if (minutes > 0) {
            str.append(minutes).append(context.getString(R.string.minutes)).append(" ").append(seconds).append(context.getString(R.string.seconds));
            if (seconds == 1) {
                string = str.toString();
            } else {
                string = str.toString();
            }
        } else if (seconds == 1) {
            str.append(seconds).append(context.getString(R.string.seconds));
            string = str.toString();
        } else {
            str.append(seconds).append(context.getString(R.string.seconds));
            string = str.toString();
        }

        return string;
    }

    public static String formatMillis(final Context context, final double timeMillis) {
        StringBuilder strBuilder = new StringBuilder();

        // Fractional seconds are dropped by the floor, then the value is cast to int.
        int time = (int) Math.floor(timeMillis / 1000.0);
        int d = 0;
        int h = 0;
        int m = 0;
        int s = 0;

        // The comparisons are strict, so an exact unit boundary is not carried up: 86400 s yields
        // 24 hours rather than one day, and exactly 60 s is shown as 60 seconds.
        if (time > 86400) {
            d = time / 86400;
            time -= d * 86400;
        }

        if (time > 3600) {
            h = time / 3600;
            time -= h * 3600;
        }

        if (time > 60) {
            m = time / 60;
            time -= m * 60;
        }

        // Once a larger unit is present, every smaller unit is written too, even when it is zero.
        if (d > 0) {
            strBuilder
                    .append(d)
                    .append(context.getString(R.string.days))
                    .append(" ")
                    .append(h)
                    .append(context.getString(R.string.hours))
                    .append(" ")
                    .append(m)
                    .append(context.getString(R.string.minutes))
                    .append(" ")
                    .append(time)
                    .append(context.getString(R.string.seconds));
        } else if (h > 0) {
            strBuilder.append(h).append(context.getString(R.string.hours))
                    .append(" ").append(m)
                    .append(context.getString(R.string.minutes)).append(" ")
                    .append(time).append(context.getString(R.string.seconds));
        } else if (m > 0) {
            strBuilder.append(m).append(context.getString(R.string.minutes))
                    .append(" ").append(time)
                    .append(context.getString(R.string.seconds));
        } else {
            strBuilder.append(time).append(context.getString(R.string.seconds));
        }
        return strBuilder.toString();
    }

    public static String formatDate(Context context, Date date) {
        String format = "yyyy-MM-dd";
        // The array starts at Sunday to match Calendar.DAY_OF_WEEK, which runs from SUNDAY = 1 to
        // SATURDAY = 7, so subtracting one gives indices 0–6.
        String[] weekday = new String[]{context.getString(R.string.sunday),
                context.getString(R.string.monday),
                context.getString(R.string.tuesday),
                context.getString(R.string.wednesday),
                context.getString(R.string.thursday),
                context.getString(R.string.friday),
                context.getString(R.string.saturday)};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int weekIndex = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekIndex < 0) {
            weekIndex = 0;
        }
        String dateStr = null;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // If formatting throws, only the weekday name is returned.
        try {
            dateStr = String.format("%s %s", sdf.format(date),
                    weekday[weekIndex]);
        } catch (Exception e) {
            e.printStackTrace();
            dateStr = weekday[weekIndex];
        }

        return dateStr;
    }

    /**
     * Leading zero units are skipped, but once a unit is written, each smaller one follows even
     * when zero: 3600 gives "1h 0m 0s ", 61 gives "1m 1s ", and 0 writes nothing. Every part ends
     * with a space.
     */
    private static void appendDuration(StringBuilder sb, long seconds) {
        long days = seconds / (60 * 60 * 24);
        if (days != 0) {
            sb.append(days);
            sb.append("d ");
        }

        long day_secs = days * (60 * 60 * 24);
        long hours = (seconds - day_secs) / (60 * 60);
        if (hours != 0 || day_secs != 0) {
            sb.append(hours);
            sb.append("h ");
        }

        long hour_secs = hours * (60 * 60);
        long minutes = (seconds - day_secs - hour_secs) / 60;
        if (minutes != 0 || (hour_secs != 0 || day_secs != 0)) {
            sb.append(minutes);
            sb.append("m ");
        }

        long minute_secs = minutes * 60;
        // The test uses the full input, so any nonzero input writes a seconds part; the value
        // written is what remains after days, hours and minutes.
        if (seconds != 0 || (minute_secs != 0 || (hour_secs != 0 || day_secs != 0))) {
            sb.append(seconds - day_secs - hour_secs - minute_secs);
            sb.append("s ");
        }
    }

    /**
     * 61234 ms writes "1m 1s 234ms ".
     */
    public static void appendMillis(StringBuilder builder, final long ms) {
        appendDuration(builder, ms / 1000);
        builder.append((ms) - ((ms / 1000) * 1000));
        builder.append("ms ");
    }

    /**
     * Passes ms/100 to appendDuration, which labels it in its own d/h/m/s units, then writes the
     * remainder of ms modulo 100 multiplied by ten, with an "ms" suffix.
     */
    public static void appendHundredths(StringBuilder builder, final long ms) {
        appendDuration(builder, ms / 100);
        builder.append(((ms) - ((ms / 100) * 100)) * 10);
        builder.append("ms ");
    }

    public static String formatTimestamp(long timestamp) {
        // Month, day and 24-hour time, with no year.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss");
        String formatted = formatter.format(new Date(timestamp));
        return formatted;
    }
}
