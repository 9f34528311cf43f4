package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 分享服务（ShareSDK）结果监听的替身。
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
