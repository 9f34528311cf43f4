package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * 替代 EasyPermissions 的设置对话框：说明需要权限，确定后打开本应用的系统设置页，
 * 返回或取消时 host 的 onActivityResult 收到 DEFAULT_SETTINGS_REQ_CODE。
 */
public class AppSettingsDialog {

    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Activity mActivity;
    private final String mTitle;
    private final String mRationale;

    private AppSettingsDialog(Activity activity, String title, String rationale) {
        mActivity = activity;
        mTitle = title;
        mRationale = rationale;
    }

    /** 显示对话框 */
    public void show() {
        // Unlike the library, which shows this from its own holder activity with default title,
        // rationale and button texts, the stub shows it on the host with fixed buttons and leaves
        // an unset title or rationale empty.
        new AlertDialog.Builder(mActivity)
                .setCancelable(false)
                .setTitle(mTitle)
                .setMessage(mRationale)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + mActivity.getPackageName()));
                        mActivity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliverCanceled();
                    }
                })
                .show();
    }

    /** 取消时同样把 DEFAULT_SETTINGS_REQ_CODE 的结果交给 host 的 onActivityResult(它是 protected，只能反射调用) */
    private void deliverCanceled() {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            // The cancel result reaches the host at once, inside the click.
            onActivityResult.invoke(mActivity, DEFAULT_SETTINGS_REQ_CODE, Activity.RESULT_CANCELED, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {

        private final Activity mActivity;
        private String mTitle;
        private String mRationale;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setRationale(String rationale) {
            mRationale = rationale;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(mActivity, mTitle, mRationale);
        }
    }
}
