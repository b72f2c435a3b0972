/*
 * Static helpers that turn numbers into display text. formatDateTime renders epoch milliseconds as
 * day/month/year with a 24-hour time. formatFileSize scales a byte count into B, K/k, M, G and
 * higher units. formatDuration turns a millisecond string into "ss" seconds, "mm:ss" or
 * "hh:mm:ss".
 */
package com.brirarix.hdplayer.hdvideoplayer.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TextFormatter {

    private static String padTwoDigits(int number) {
        // 7 becomes "07", and 12 stays "12".
        return (number < 10 ? "0" + number : "" + number);
    }

    public static String formatDateTime(long millis) {
        // "HH" is the 24-hour clock, so afternoon times read apart from morning ones.
        SimpleDateFormat dtf = new SimpleDateFormat("dd/MM/yyy HH:mm:ss", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return dtf.format(calendar.getTime());
    }

    /**
     * 1536 bytes with si false uses unit 1024: exp is 1, the prefix "K", and 1536/1024 gives "1.5
     * KB". With si true the unit is 1000, giving "1.5 kB".
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp is the number of whole powers of the unit in the value, and it picks the prefix
        // character at exp - 1.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }


    /**
     * "3725000" gives 3725 s, 62 min and 1 h, so "01:02:05". "90000" gives "01:30" and "45000"
     * gives "45s". Null or non-numeric text returns an empty string.
     */
    public static String formatDuration(String durationStr) {
        String timeStr = "";
        try {
            if (durationStr == null) {
                timeStr = "";
            } else {
                long durationMillis = Long.parseLong(durationStr.trim());
                // Integer division already drops the fractional seconds, so 1999 ms counts as 1 s.
                long seconds = (long) Math.floor(durationMillis / 1000);
                if (seconds > 59) {
                    long minutes = (long) Math.floor(seconds / 60);
                    if (minutes > 59) {
                        long hours = (long) Math.floor(minutes / 60);
                        timeStr = padTwoDigits((int) hours) + ":" + padTwoDigits((int) ((minutes % 60))) +
                                ":" + padTwoDigits((int) (seconds % 60));
                    } else {
                        timeStr = padTwoDigits((int) minutes) + ":" + padTwoDigits((int) ((seconds % 60)));
                    }
                } else {
                    timeStr = padTwoDigits((int) seconds) + "s";
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return timeStr;
    }


}
