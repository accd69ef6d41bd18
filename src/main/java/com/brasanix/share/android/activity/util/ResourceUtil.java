/*
 * Looks up a resource id by type and name in the app's own package. It returns 0 when no such
 * resource exists or the lookup throws, so callers get 0 instead of an exception.
 */
package com.brasanix.share.android.activity.util;

import android.content.Context;

/**
 * 资源读取工具
 *
 */
public final class ResourceUtil {

    /**
     * 根据RES资源类型获取标识符
     * 
     * @param resType 资源ID所在目录
     * @param idString 资源ID
     * @return 标识符ID
     */
    public static int getIdentifier(Context context, String resType, String idString) {
        int resID = 0;
        try {
            String packageName = context.getPackageName();
            resID = context.getResources().getIdentifier(idString, resType, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resID;
    }
}
