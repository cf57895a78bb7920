/*
 * Formats epoch milliseconds for display, building a new formatter on each call.
 */
package com.bralevo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /** Epoch milliseconds as "yyyy-MM-dd HH:mm". */
    public static String getTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }
}
