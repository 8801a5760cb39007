package com.dalnotix.miaoyi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 通用工具：登录时间、2 的幂
 */
public class Utils {

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 不小于 n 的最小的 2 的幂（n <= 1 时为 1）
     */
    public static int pow2(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }
}
