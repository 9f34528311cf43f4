package com.mob;

import android.content.Context;

/**
 * 分享服务（ShareSDK/MobSDK）的替身：不连接分享服务，只保存初始化时的 Context。
 */
public class MobSDK {

    private static Context sContext;

    public static void init(Context context) {
        // Only stores the context; MobSDK does real setup.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
