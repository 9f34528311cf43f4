package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/**
 * 替代 OkGo 3 的文件下载回调：把响应体写入 destFileDir/destFileName，
 * 写入过程中在主线程回调 downloadProgress。
 */
public abstract class FileCallback extends AbsCallback<File> {

    // 进度回调的最小间隔（毫秒）
    private static final long PROGRESS_INTERVAL = 200;

    private String mDestFileDir;
    private String mDestFileName;

    /**
     * Only this two-argument constructor exists here. OkGo 3's FileCallback also has a no-argument
     * constructor and a file-name-only constructor, which fall back to default download locations.
     */
    public FileCallback(String destFileDir, String destFileName) {
        mDestFileDir = destFileDir;
        mDestFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("response body is null");
        }
        File dir = new File(mDestFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create folder " + dir.getAbsolutePath());
        }
        File file = new File(dir, mDestFileName);
        if (file.exists()) {
            file.delete();
        }
        Handler handler = new Handler(Looper.getMainLooper());
        long totalSize = body.contentLength();
        long currentSize = 0;
        long lastSize = 0;
        long lastTime = SystemClock.elapsedRealtime();
        long speed = 0;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                currentSize += len;
                long now = SystemClock.elapsedRealtime();
                if (now - lastTime >= PROGRESS_INTERVAL) {
                    speed = (currentSize - lastSize) * 1000 / (now - lastTime);
                    lastSize = currentSize;
                    lastTime = now;
                    postProgress(handler, totalSize, currentSize, speed);
                }
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        // 写完后报告一次 100%
        postProgress(handler, totalSize < 0 ? currentSize : totalSize, currentSize, speed);
        return file;
    }

    private void postProgress(Handler handler, long totalSize, long currentSize, long speed) {
        final Progress progress = new Progress();
        progress.totalSize = totalSize;
        progress.currentSize = currentSize;
        progress.speed = speed;
        progress.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0f;
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
