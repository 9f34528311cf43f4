package com.veltaren.stubserver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * 应用的宿主：在 Robolectric 中像系统一样启动应用。启动替代的门户和推送服务器，
 * 从清单的启动 Activity 开始，授予应用申请的权限(如同系统权限框点了允许)，
 * 走完启动页的倒计时，把到达的每个界面截图写到 target/，然后停止。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        PortalServer portal = PortalServer.start();
        PushServer push = PushServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = launch(launch);
            // 系统权限框：允许应用申请的全部权限
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            if (request != null) {
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // new int[...] is filled with zeros, and 0 is PackageManager.PERMISSION_GRANTED,
                // so every requested permission is reported as granted. On a device the system
                // shows its dialog and reports what the user chose.
                splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            run(Duration.ofSeconds(2));
            snapshot(splash, "screen-1-splash");
            // 倒计时结束后启动页打开主界面
            run(Duration.ofSeconds(4));
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity main = launch(next);
            run(Duration.ofSeconds(4));
            snapshot(main, "screen-2-main");
            System.out.println("AppHost: " + splash.getClass().getSimpleName() + " -> "
                    + main.getClass().getSimpleName() + ", screens written to target/");
        } finally {
            push.stop();
            portal.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * 主线程按真实时间运行：后台线程(网络、定时器)的回调随之执行
     */
    public static void run(Duration duration) throws InterruptedException {
        for (long ms = 0; ms < duration.toMillis(); ms += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    public static void snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
