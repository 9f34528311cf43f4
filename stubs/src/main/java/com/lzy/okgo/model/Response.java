package com.lzy.okgo.model;

/**
 * 替代 OkGo 3 的响应：转换后的响应体、状态码和状态信息；连接失败时 code 为 -1，message 为异常信息。
 */
public class Response<T> {

    /**
     * Only the body, code and message are kept. OkGo's Response also exposes the exception,
     * headers and raw response.
     */
    private T mBody;
    private int mCode;
    private String mMessage;

    public Response(T body, int code, String message) {
        mBody = body;
        mCode = code;
        mMessage = message;
    }

    public T body() {
        return mBody;
    }

    public int code() {
        return mCode;
    }

    public String message() {
        return mMessage;
    }
}
