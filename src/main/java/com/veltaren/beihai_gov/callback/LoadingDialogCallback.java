/*
 * String request callback that can show a modal "正在加载..." progress dialog from onStart to
 * onFinish. The dialog is created only when showing was requested and the activity is alive. It is
 * dismissed once the request ends, whether it succeeded or failed.
 */
package com.veltaren.beihai_gov.callback;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;

/**
 * 字符串请求回调，可在请求期间显示"正在加载..."进度框
 */
public abstract class LoadingDialogCallback extends StringCallback {
    private Activity mActivity;
    private boolean isShowDialog;
    private ProgressDialog mProgressDialog;

    public LoadingDialogCallback(Activity activity, boolean showDialog) {
        mActivity = activity;
        isShowDialog = showDialog;
    }

    @Override
    public void onStart(Request<String, ? extends Request> request) {
        super.onStart(request);
        // No dialog is created for a null or finishing activity, so mProgressDialog stays null and
        // onFinish has nothing to close.
        if (isShowDialog && mActivity != null && !mActivity.isFinishing()) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage("正在加载...");
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
        //请求结束(成功或失败)后关闭进度框
        if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isDestroyed()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }
}
