/*
 * Fills numbered placeholders in a string resource: each {i} is replaced by args[i] everywhere it
 * appears. Placeholders numbered beyond the array length stay as written.
 */
package com.brasanix.share.android.activity.util;

import android.content.Context;

public final class StringFormatter {


    /**
     * 字符串格式化，
     * 字符串格式化例如：resId = "abc{0}defg{1}";
     * 字符串数组：args = {"我","你","他"};
     * 返回结果为"abc我defg你"
     */
    public static String formatString(int resId, String[] args, Context context) {
        String result = context.getResources().getString(resId);
        
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", args[i]);
        }
        return result;
    }
}
