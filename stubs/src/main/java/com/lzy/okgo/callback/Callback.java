package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * 替代 OkGo 3 的回调接口：除 convertResponse 在子线程外，其余都在主线程调用。
 */
public interface Callback<T> {

    /** 请求发出前 */
    void onStart(Request<T, ? extends Request> request);

    /** 2xx 且转换成功 */
    void onSuccess(Response<T> response);

    /** 非 2xx、连接失败或转换失败 */
    void onError(Response<T> response);

    /** 成功或失败之后 */
    void onFinish();

    /** 下载进度 */
    void downloadProgress(Progress progress);

    /** 在子线程把 OkHttp 的响应转成 T */
    T convertResponse(okhttp3.Response response) throws Throwable;
}
