package com.pelradex.idea.silence.utils;

import java.util.Calendar;

/**
 * Time of day as "H:mm" text and as milliseconds since midnight.
 */
public class TimeUtil {

    private static final long MINUTE = 60 * 1000;
    private static final long DAY = 24 * 60 * MINUTE;

    /**
     * @return 当前时间, 如 "8:05"
     */
    public static String getNowTimeString() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) + ":" + String.format("%02d", calendar.get(Calendar.MINUTE));
    }

    /**
     * "7:00" or "07:00" gives 25200000; other text throws NumberFormatException.
     */
    public static long getTimeLong(String time) {
        String[] sp = time.trim().split(":");
        if (sp.length != 2) {
            throw new NumberFormatException(time);
        }
        return (Integer.parseInt(sp[0]) * 60L + Integer.parseInt(sp[1])) * MINUTE;
    }

    /**
     * 25200000 gives "7:00".
     */
    public static String getTimeString(long time) {
        long minutes = time / MINUTE;
        return minutes / 60 + ":" + String.format("%02d", minutes % 60);
    }

    /**
     * How long from now until target, going forward past midnight: 23:00 to 7:00 is 8 hours.
     */
    public static long differenceTime(long now, long target) {
        return ((target - now) % DAY + DAY) % DAY;
    }
}
