/*
 * Stand-alone UI and device helpers: a short toast, two AlertDialog builders, dp-to-pixel
 * conversion, trimming server timestamps to dates, and reading the IMEI. No method keeps state
 * between calls.
 */
package com.veltaren.beihai_gov.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 常用工具方法
 */
public class Tools {

    /**
     * 显示短时Toast
     */
    public static void showToast(Context context, String msg) {
        // A null context is ignored instead of failing.
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示只有"确定"按钮的提示框
     */
    public static void showDialog(Context context, String msg) {
        // A null click listener on the button just dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * 显示带确定、取消按钮的提示框
     */
    public static void showDialog(Context context, String title, String msg, String yesText, String cancelText,
                                  final DialogOnClickListener listener) {
        // With setCancelable(false), back and outside taps do not close the dialog, so only the
        // two buttons dismiss it.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The listener is optional; with null, both buttons only close the dialog.
                        if (listener != null) {
                            listener.onYes();
                        }
                    }
                })
                .setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5
        // + 0.5 = 8.0, so 8 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 服务器时间"yyyy-MM-dd HH:mm:ss"转为"yyyy-MM-dd"，格式不对时返回""
     */
    public static String getDateFromTime(String time) {
        if (time == null) {
            return "";
        }
        // A new formatter is made on each call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over into the next year.
        format.setLenient(false);
        // With a ParsePosition, parse returns null instead of throwing, and the position shows how
        // far it read.
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(time.trim(), position);
        // The index check rejects trailing text: a valid 19-character timestamp followed by "abc"
        // stops at 19 against a length of 22, so the result is "". A bare date without the time
        // fails to parse and also gives "".
        if (date == null || position.getIndex() != time.trim().length()) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * 获取手机IMEI，没有权限或获取失败时返回""
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceIdIMEI(Context context) {
        // Without READ_PHONE_STATE the lookup is skipped and "" is returned.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager or a null device ID both map to "".
            String deviceId = tm == null ? null : tm.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * 提示框按钮点击事件
     */
    public interface DialogOnClickListener {
        /**
         * onYes is called for the positive button and onCancel for the negative one.
         */
        void onYes();

        void onCancel();
    }
}
