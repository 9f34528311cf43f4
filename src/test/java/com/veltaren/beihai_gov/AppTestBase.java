/*
 * Shared Robolectric base for app tests. Once per test class it starts PortalServer and PushServer
 * in this process and stops them afterward. Helpers grant permissions and set the device ID,
 * replace the portal with a socket that accepts connections but never answers, check that the
 * device ID never reaches the log, and advance the main looper in real time. runUntil alternates
 * real sleeps with looper idling, so answers from background network threads that are posted to
 * the main thread get processed.
 */
package com.veltaren.beihai_gov;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.veltaren.stubserver.PortalServer;
import com.veltaren.stubserver.PushServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试基类：替代的门户和推送服务器在本进程运行，主线程按真实时间推进
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static PortalServer sPortal;
    protected static PushServer sPush;
    protected static final String IMEI = "860000000000001";

    @BeforeClass
    public static void startServers() throws Exception {
        sPortal = PortalServer.start();
        sPush = PushServer.start();
    }

    @AfterClass
    public static void stopServers() {
        sPush.stop();
        sPortal.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Makes the TelephonyManager report IMEI, so Tools.getDeviceIdIMEI returns it once the
        // permission is granted.
        shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId(IMEI);
    }

    /** 门户停掉，端口换成只接连接、从不回答的套接字：请求一直等着回答，关闭后失败 */
    protected static ServerSocket silencePortal() throws IOException {
        sPortal.stop();
        // Binds the portal's port on loopback with a backlog of 50 after stop has released it; the
        // caller must close the socket and start PortalServer again.
        return new ServerSocket(PortalServer.PORT, 50, InetAddress.getLoopbackAddress());
    }

    /** 设备号只发给服务器，不写进日志 */
    protected static void assertImeiNotLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // String.valueOf turns a null message into "null", so the check never throws.
            assertFalse(item.msg, String.valueOf(item.msg).contains(IMEI));
        }
    }

    /**
     * 主线程按真实时间运行，直到条件成立，超时则失败
     */
    protected static void runUntil(String what, BooleanSupplier done) {
        // Deadline is 10 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The real sleep gives background threads time to finish network work.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Idling advances the main looper's clock by 50 ms, so tasks posted from other
            // threads, including delayed ones, run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
