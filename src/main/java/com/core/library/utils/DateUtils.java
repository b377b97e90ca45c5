package com.core.library.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 常用日期格式
 */
public class DateUtils {
    /**
     * 例如 20160315。SimpleDateFormat不是线程安全的，只在主线程使用
     */
    public static final SimpleDateFormat YYYYMMDD = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
}
