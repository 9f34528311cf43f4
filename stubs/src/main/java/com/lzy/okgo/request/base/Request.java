package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;

/**
 * 替代 OkGo 3 的请求基类：保存地址、标签和参数，execute 时经 OkHttp 异步发出，
 * 依次在主线程回调 onStart、onSuccess 或 onError、onFinish。
 */
public abstract class Request<T, R extends Request> {

    // 执行中的请求，按标签取消
    private static final List<Request<?, ?>> sRunning = new CopyOnWriteArrayList<>();

    protected String mUrl;
    protected Object mTag;
    protected LinkedHashMap<String, List<String>> mParams = new LinkedHashMap<>();
    private volatile boolean mCanceled;
    private Call mCall;

    public Request(String url) {
        mUrl = url;
    }

    /** 只保存标签 */
    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        mTag = tag;
        return (R) this;
    }

    /** 添加参数，isReplace 缺省为 true，即替换同名参数 */
    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        boolean replace = isReplace.length == 0 || isReplace[0];
        List<String> values = mParams.get(key);
        if (values == null || replace) {
            values = new ArrayList<>();
            mParams.put(key, values);
        }
        values.add(value);
        return (R) this;
    }

    /** 由子类把地址和参数组装成 OkHttp 请求 */
    protected abstract okhttp3.Request generateRequest();

    /** 把参数逐个交给 visitor，子类组装请求时使用 */
    protected void forEachParam(ParamVisitor visitor) {
        for (Map.Entry<String, List<String>> entry : mParams.entrySet()) {
            for (String value : entry.getValue()) {
                visitor.visit(entry.getKey(), value);
            }
        }
    }

    protected interface ParamVisitor {
        void visit(String key, String value);
    }

    /** 取消标签相同的请求：未发出的不再发出，已发出的中断 */
    public static void cancelTag(Object tag) {
        // OkGo itself cancels by tag through its OkGo singleton, across all calls on the client.
        // This stub reaches only requests that were started through execute.
        for (Request<?, ?> request : sRunning) {
            if (tag != null && tag.equals(request.mTag)) {
                request.mCanceled = true;
                sRunning.remove(request);
                if (request.mCall != null) {
                    request.mCall.cancel();
                }
            }
        }
    }

    /** 异步执行请求 */
    public void execute(final Callback<T> callback) {
        // No cache mode or retry count is applied here, so each execute goes to the network
        // exactly once. OkGo 3 offers both of these as options.
        final Handler handler = new Handler(Looper.getMainLooper());
        sRunning.add(this);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mCanceled) {
                    return;
                }
                callback.onStart(Request.this);
                okhttp3.Request request;
                try {
                    request = generateRequest();
                } catch (Throwable e) {
                    postError(handler, callback, e);
                    return;
                }
                mCall = OkGo.getOkHttpClient().newCall(request);
                mCall.enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        postError(handler, callback, e);
                    }

                    @Override
                    public void onResponse(Call call, okhttp3.Response rawResponse) {
                        try {
                            if (!rawResponse.isSuccessful()) {
                                postResult(handler, callback, false,
                                        new Response<T>(null, rawResponse.code(), rawResponse.message()));
                                return;
                            }
                            T body = callback.convertResponse(rawResponse);
                            postResult(handler, callback, true,
                                    new Response<>(body, rawResponse.code(), rawResponse.message()));
                        } catch (Throwable e) {
                            postError(handler, callback, e);
                        } finally {
                            rawResponse.close();
                        }
                    }
                });
            }
        });
    }

    // 连接失败或转换失败：code 为 -1，message 为异常信息
    private void postError(Handler handler, Callback<T> callback, Throwable e) {
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        postResult(handler, callback, false, new Response<T>(null, -1, message));
    }

    private void postResult(Handler handler, final Callback<T> callback, final boolean success,
                            final Response<T> response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sRunning.remove(Request.this);
                if (mCanceled) {
                    return;
                }
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
