package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import okhttp3.OkHttpClient;

/**
 * 替代 OkGo 3 的最小实现：在 OkHttp 上发 GET/POST 请求，回调都在主线程。
 */
public class OkGo {

    private static final OkGo sInstance = new OkGo();
    private static OkHttpClient sOkHttpClient;

    public static OkGo getInstance() {
        return sInstance;
    }

    /** 取消标签相同、还未回调完的请求，之后它们不再回调 */
    public void cancelTag(Object tag) {
        Request.cancelTag(tag);
    }

    /** 所有请求共用的 OkHttpClient */
    public static synchronized OkHttpClient getOkHttpClient() {
        // A bare OkHttpClient, unlike OkGo 3, whose default client sets 60-second timeouts.
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
        }
        return sOkHttpClient;
    }

    /** GET 请求，参数放在查询串里 */
    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /** POST 请求，参数作为表单字段 */
    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
