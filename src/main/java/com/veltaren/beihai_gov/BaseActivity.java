/*
 * Shared base for the app's screens that wraps Android runtime permission checks and the
 * install-unknown-apps permission behind callback interfaces. A caller passes a callback to
 * requestPermissions or requestUnkownSourceAppPermission, and the callback is stored in a field.
 * It is invoked at once when nothing needs asking or the platform predates the permission.
 * Otherwise it is invoked later from onRequestPermissionsResult or onActivityResult, which match
 * the request code the request was sent with. Each field holds one pending callback, so only the
 * latest request of each kind receives its answer.
 */
package com.veltaren.beihai_gov;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences the lint warning for an activity absent from the manifest, since this class serves as a
 * superclass for the screens that extend it.
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    protected static final String TAG = "BaseActivity";
    /**
     * Request code tagged on runtime permission requests; onRequestPermissionsResult acts only on
     * results carrying this value.
     */
    private static final int PERMISSION_REQUEST_CODE = 2019;
    /**
     * Request code for the unknown-sources settings screen, kept different from
     * PERMISSION_REQUEST_CODE so the two result paths never mix.
     */
    private static final int PERMISSION_UNKOWN_APP = 2021;
    /**
     * 请求运行权限回调
     */
    private RequestPermissionCallBack mRequestPermissionCallBack;
    /**
     * 请求安装应用回调
     */
    private UnknowSourceAppCallBack unknowSourceAppCallBack = null;

    /**
     * Package name plus ".file_provider", e.g. "com.veltaren.beihai_gov.file_provider".
     */
    public String getFileAuthority() {
        return getPackageName() + ".file_provider";
    }

    /**
     * 是否需要弹框提醒某权限的重要性
     *
     * @param permission 权限
     * @return 是否需要提醒
     */
    public boolean shouldShowPermissionRationale(String permission) {
        // Before API 23 permissions are granted at install time, so there is never a rationale to
        // show.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return shouldShowRequestPermissionRationale(permission);
    }

    /**
     * 是否需要弹框提醒某权限集合的重要性
     *
     * @param permissions 权限集合
     * @return 是否需要提醒
     */
    public String[] shouldShowPermissionRationale(String[] permissions) {
        // Returns an empty array rather than null for null or empty input and on pre-23 devices,
        // so callers can always read length.
        if (permissions == null || permissions.length <= 0) {
            return new String[]{};
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new String[]{};
        }
        List<String> permissionArray = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Keeps only the entries for which the system advises a rationale, in input order.
            if (shouldShowRequestPermissionRationale(permissions[i])) {
                permissionArray.add(permissions[i]);
            }
        }
        return permissionArray.toArray(new String[permissionArray.size()]);
    }

    /**
     * 是否拥有某一权限
     *
     * @param permission 权限
     * @return 是否拥有
     */
    public boolean checkPermission(String permission) {
        // Pre-23 devices grant declared permissions at install, so every permission counts as
        // held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回无权限的权限集合
     *
     * @param permissions 权限集合
     * @return 无权限的权限集合
     */
    public String[] checkPermission(String[] permissions) {
        if (permissions == null || permissions.length <= 0) {
            return new String[]{};
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new String[]{};
        }
        List<String> permissionArray = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Collects the denied subset; for example, [CAMERA, STORAGE] with only CAMERA granted
            // returns [STORAGE]. An empty result means everything is already granted.
            if (checkSelfPermission(permissions[i]) == PackageManager.PERMISSION_DENIED) {
                permissionArray.add(permissions[i]);
            }
        }
        return permissionArray.toArray(new String[permissionArray.size()]);
    }

    /**
     * 动态申请权限
     *
     * @param permissions 权限
     */
    public void requestPermissions(String[] permissions, RequestPermissionCallBack requestPermissionCallBack) {
        // A later request from this activity replaces an earlier one that is still pending.
        mRequestPermissionCallBack = requestPermissionCallBack;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the number of missing permissions decides whether to prompt.
            String[] newPermissions = checkPermission(permissions);
            if (newPermissions.length > 0) {
                // The full input array is requested, not just newPermissions, so already-held
                // permissions also come back in the later result and are listed as granted.
                requestPermissions(permissions, PERMISSION_REQUEST_CODE);
            } else {
                // Nothing is missing, so the callback is answered synchronously with the whole
                // input reported as granted and an empty denied array.
                mRequestPermissionCallBack.onPermissionsResult(true, permissions, new String[]{});
            }
        } else {
            mRequestPermissionCallBack.onPermissionsResult(true, permissions, new String[]{});
        }
    }

    /**
     * 申请安装应用程序权限
     */
    public void requestUnkownSourceAppPermission(UnknowSourceAppCallBack callBack) {
        unknowSourceAppCallBack = callBack;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 installing packages needs a per-app grant, checked here for this
            // package.
            if (!getPackageManager().canRequestPackageInstalls()) {
                // The package: URI opens the settings page for this app itself rather than the
                // list of all apps.
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
                // The answer arrives in onActivityResult under PERMISSION_UNKOWN_APP.
                startActivityForResult(intent, PERMISSION_UNKOWN_APP);
            } else {
                if (unknowSourceAppCallBack != null) {
                    unknowSourceAppCallBack.onCallBack(true);
                }
            }
        } else {
            if (unknowSourceAppCallBack != null) {
                unknowSourceAppCallBack.onCallBack(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PERMISSION_UNKOWN_APP:
                if (unknowSourceAppCallBack != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Re-queries the grant after the user returns from settings; resultCode is
                        // ignored, so backing out without enabling the switch reports false.
                        unknowSourceAppCallBack.onCallBack(getPackageManager().canRequestPackageInstalls());
                    } else {
                        unknowSourceAppCallBack.onCallBack(true);
                    }
                }
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult:requestCode");
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (mRequestPermissionCallBack != null) {
                    List<String> permissionGranted = new ArrayList<>();
                    List<String> permissionDenied = new ArrayList<>();
                    boolean granted = false;
                    // An empty permissions array, as when the request is interrupted, leaves
                    // granted false with both lists empty.
                    if (permissions.length > 0) {
                        granted = true;
                        for (int i = 0; i < permissions.length; i++) {
                            // grantResults is parallel to permissions. For example, [A, B] with
                            // results [GRANTED, DENIED] gives granted false, permission [A] and
                            // denie [B].
                            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                                permissionDenied.add(permissions[i]);
                                granted = false;
                            } else {
                                permissionGranted.add(permissions[i]);
                            }
                        }
                    }
                    mRequestPermissionCallBack.onPermissionsResult(granted, permissionGranted.toArray(new String[permissionGranted.size()]),
                            permissionDenied.toArray(new String[permissionDenied.size()]));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求运行权限回调接口
     */
    public interface RequestPermissionCallBack {

        /**
         * 请求运行权限结果回调
         *
         * @param granted    总的请求应用权限是否已经全部授予，true：选中权限全都授予，false:有权限未授予
         * @param permission 已经获得授予了的权限
         * @param denie      已经获得被拒绝了的权限
         */
        void onPermissionsResult(boolean granted, String[] permission, String[] denie);
    }

    /**
     * 请求安装应用回调
     */
    public interface UnknowSourceAppCallBack {

        /**
         * granted is true when the app may install packages, and always true on platforms before
         * API 26.
         */
        void onCallBack(boolean granted);

    }
}
