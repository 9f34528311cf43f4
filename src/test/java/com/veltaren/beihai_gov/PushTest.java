/*
 * Starts MsgPushService against the stub push server and sends it one message. The test then
 * checks that the message becomes a notification on the push channel, with a tap opening
 * MainActivity. Destroying the service must drop the connection.
 */
package com.veltaren.beihai_gov;

import android.app.Notification;
import android.app.NotificationManager;

import com.veltaren.beihai_gov.config.Config;
import com.veltaren.beihai_gov.service.MsgPushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

    @Test
    public void pushedMessageBecomesNotification() {
        ServiceController<MsgPushService> service = Robolectric.buildService(MsgPushService.class).create().startCommand(0, 1);
        // Start id 1 opens the connection, and the test waits until the server sees a client.
        runUntil("push connection", () -> sPush.clientCount() > 0);
        // 再次启动不再连接
        service.startCommand(0, 2);

        sPush.send("北海市发布暴雨蓝色预警");
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        runUntil("notification", () -> shadowOf(manager).getNotification(Config.MSG_PUSH_NOTIFITION) != null);
        Notification notification = shadowOf(manager).getNotification(Config.MSG_PUSH_NOTIFITION);
        assertEquals(Config.ID_MSG_PUSH, notification.getChannelId());
        assertEquals(Config.NAME_MSG_PUSH, manager.getNotificationChannel(Config.ID_MSG_PUSH).getName().toString());
        assertEquals("北海市发布暴雨蓝色预警", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // 点通知打开主界面
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // There is still one client after the second start, so starting again opened no second
        // connection.
        assertEquals(1, sPush.clientCount());

        service.destroy();
        // Destroying the service must close the connection, so the test waits for the client count
        // to fall to zero.
        runUntil("disconnect", () -> sPush.clientCount() == 0);
    }
}
