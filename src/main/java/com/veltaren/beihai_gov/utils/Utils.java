/*
 * Reports whether every runtime permission in the array is granted, via EasyPermissions; a null
 * array counts as granted.
 */
package com.veltaren.beihai_gov.utils;

import android.content.Context;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 权限工具
 */
public class Utils {

    /**
     * 是否已获得全部权限
     */
    public static boolean checkPermission(Context context, String[] perms) {
        return perms == null || EasyPermissions.hasPermissions(context, perms);
    }
}
