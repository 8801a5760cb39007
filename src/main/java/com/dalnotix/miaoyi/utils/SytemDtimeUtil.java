/*
 * Formats today's date with the year, a two-digit month and a two-digit day. It uses the device's
 * default locale and time zone.
 */
package com.dalnotix.miaoyi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SytemDtimeUtil {
    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String refFormatNowDate() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
