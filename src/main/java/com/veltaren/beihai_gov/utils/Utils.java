package com.veltaren.beihai_gov.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限工具
 */
public class Utils {

    /**
     * 是否已获得全部权限
     */
    public static boolean checkPermission(Context context, String[] perms) {
        if (perms == null) {
            return true;
        }
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
