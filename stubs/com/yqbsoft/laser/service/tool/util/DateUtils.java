/*
 * Stand-in for the framework's date formatting (the framework is not served).
 */
package com.yqbsoft.laser.service.tool.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String getDateString(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
