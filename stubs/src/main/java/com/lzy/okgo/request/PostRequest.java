package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.FormBody;

/**
 * 替代 OkGo 3 的 POST 请求：参数作为表单字段提交。
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request generateRequest() {
        // Only form fields are sent. OkGo 3's PostRequest can also upload files or a raw JSON or
        // string body.
        final FormBody.Builder formBuilder = new FormBody.Builder();
        forEachParam(new ParamVisitor() {
            @Override
            public void visit(String key, String value) {
                formBuilder.add(key, value);
            }
        });
        return new okhttp3.Request.Builder().url(mUrl).post(formBuilder.build()).build();
    }
}
