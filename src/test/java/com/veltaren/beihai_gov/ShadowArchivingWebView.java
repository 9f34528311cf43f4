/*
 * Replaces saveWebArchive for any test that lists this class among its Robolectric shadows. The
 * result only arrives once the main looper runs, so callers must idle or wait before checking it.
 */
package com.veltaren.beihai_gov;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 测试用 WebView：像内核一样在主线程稍后回调网页存档的结果，
 * 存档里写入当前网址；写不进去时回调 null
 */
@Implements(WebView.class)
public class ShadowArchivingWebView extends ShadowWebView {

    @Implementation
    protected void saveWebArchive(final String basename, boolean autoname, final ValueCallback<String> callback) {
        // The URL is captured at call time, before the post, so a later load does not change what
        // gets written.
        final String url = getLastLoadedUrl();
        new Handler(Looper.getMainLooper()).post(() -> callback.onReceiveValue(write(basename, url)));
    }

    private static String write(String basename, String url) {
        try (OutputStream out = new FileOutputStream(basename)) {
            out.write(url.getBytes(UTF_8));
            return basename;
        } catch (IOException e) {
            return null;
        }
    }
}
