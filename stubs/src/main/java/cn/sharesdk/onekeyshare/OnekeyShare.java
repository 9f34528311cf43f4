package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 分享服务（ShareSDK 一键分享）的替身：弹出平台列表，选中后生成该平台的分享参数交给定制回调，
 * 再回调 onComplete；取消时回调 onCancel。不会真正分享任何内容。
 */
public class OnekeyShare {

    // 分享动作和取消动作的编号
    private static final int ACTION_SHARE = 9;
    private static final int ACTION_CANCEL = 8;

    private static final String[] PLATFORM_NAMES = {"SinaWeibo", "Wechat", "WechatMoments", "QQ", "QZone"};
    private static final String[] PLATFORM_LABELS = {"新浪微博", "微信好友", "微信朋友圈", "QQ", "QQ空间"};

    private String mImageUrl;
    private ShareContentCustomizeCallback mCustomizeCallback;
    private PlatformActionListener mListener;

    /** 替身不做授权，无需处理 */
    public void disableSSOWhenAuthorize() {
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCustomizeCallback = callback;
    }

    public void setCallback(PlatformActionListener listener) {
        mListener = listener;
    }

    /** 弹出平台列表 */
    public void show(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(new Platform(PLATFORM_NAMES[which]));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                })
                .show();
    }

    // 生成分享参数交给定制回调，然后报告完成
    private void share(Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        if (mImageUrl != null) {
            params.setImageUrl(mImageUrl);
        }
        if (mCustomizeCallback != null) {
            mCustomizeCallback.onShare(platform, params);
        }
        if (mListener != null) {
            // The result map is always empty, and onComplete fires directly inside the dialog
            // click. ShareSDK itself reports completion only after the chosen platform's share has
            // finished.
            mListener.onComplete(platform, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private void cancel() {
        if (mListener != null) {
            mListener.onCancel(null, ACTION_CANCEL);
        }
    }
}
