package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.HttpUrl;

/**
 * 替代 OkGo 3 的 GET 请求：参数拼进查询串。
 */
public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest() {
        final HttpUrl.Builder urlBuilder = HttpUrl.get(mUrl).newBuilder();
        forEachParam(new ParamVisitor() {
            @Override
            public void visit(String key, String value) {
                urlBuilder.addQueryParameter(key, value);
            }
        });
        // Sets no headers or tag, unlike OkGo 3, which adds both.
        return new okhttp3.Request.Builder().url(urlBuilder.build()).get().build();
    }
}
