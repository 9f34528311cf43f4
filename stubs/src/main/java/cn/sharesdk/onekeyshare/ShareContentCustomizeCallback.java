package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 分享服务（ShareSDK 一键分享）按平台定制分享内容的回调的替身。
 */
public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
