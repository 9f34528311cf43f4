/*
 * Supplies the APK download folder under the external storage root, creating it on first use, and
 * deletes a file or a whole folder tree recursively.
 */
package com.veltaren.beihai_gov.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 安装包下载目录(外部存储/BeiHaiGov/apk)，不存在时创建
     */
    public static File getApkDownloadDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "BeiHaiGov/apk");
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 删除文件或文件夹(包括其中所有内容)
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error; children go first because File.delete cannot
            // remove a non-empty folder.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }
}
