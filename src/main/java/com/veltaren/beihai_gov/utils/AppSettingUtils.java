/*
 * Keeps the news font size in a static field backed by the "app_setting" preferences. The field
 * holds Config.STANDARD_FONT_SIZE until readNewsFontSize loads the saved value, and
 * resetNewsFontSize updates both the field and the stored value.
 */
package com.veltaren.beihai_gov.utils;

import android.content.Context;

import com.veltaren.beihai_gov.config.Config;

/**
 * 应用设置(新闻字体大小)
 */
public class AppSettingUtils {
    private static final String PREF_NAME = "app_setting";
    private static final String KEY_NEWS_FONT_SIZE = "news_font_size";

    /**
     * 新闻字体大小
     */
    public static int defaultNewsFontSize = Config.STANDARD_FONT_SIZE;

    /**
     * 读取新闻字体大小
     */
    public static void readNewsFontSize(Context context) {
        // If nothing has been saved yet, the field goes back to Config.STANDARD_FONT_SIZE.
        defaultNewsFontSize = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_NEWS_FONT_SIZE, Config.STANDARD_FONT_SIZE);
    }

    /**
     * 设置并保存新闻字体大小
     */
    public static void resetNewsFontSize(Context context, int fontSize) {
        // The field changes right away, while apply writes the preference asynchronously, so
        // readers see the new size before it reaches disk.
        defaultNewsFontSize = fontSize;
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_NEWS_FONT_SIZE, fontSize).apply();
    }
}
