package com.lzy.okgo.callback;

import okhttp3.ResponseBody;

/**
 * 替代 OkGo 3 的字符串回调：响应体按字符串返回。
 */
public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        return body == null ? null : body.string();
    }
}
