/*
 * Background service that owns one PushClient connected to Config.URL_SOCKET_SERVICE and
 * Config.URL_SOCKET_PORT. Each message delivered to the listener becomes a notification that opens
 * MainActivity when tapped. The client is created on the first start command, reused by later
 * start commands, and stopped in onDestroy.
 */
package com.veltaren.beihai_gov.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.veltaren.beihai_gov.MainActivity;
import com.veltaren.beihai_gov.R;
import com.veltaren.beihai_gov.config.Config;
import com.veltaren.beihai_gov.utils.PushClient;

/**
 * 消息推送服务：连接推送服务器，每收到一条消息发出一条通知
 */
public class MsgPushService extends Service {
    private PushClient mPushClient = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 只启动一次推送客户端
        if (mPushClient == null) {
            mPushClient = new PushClient(Config.URL_SOCKET_SERVICE, Config.URL_SOCKET_PORT, new PushClient.OnMessageListener() {
                @Override
                public void onMessage(String msg) {
                    showNotification(msg);
                }
            });
            mPushClient.start();
        }
        // After the system kills the process, START_STICKY has the service recreated. The new
        // instance has a null client, so a fresh connection is started.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is cleared after stopping.
        if (mPushClient != null) {
            mPushClient.stop();
            mPushClient = null;
        }
    }

    /**
     * 发出推送消息通知
     */
    private void showNotification(String msg) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Android 8.0以上需要先创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Config.ID_MSG_PUSH, Config.NAME_MSG_PUSH, NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        // 点击通知打开主界面
        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all notifications.
        // FLAG_IMMUTABLE stops the sender from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, Config.ID_MSG_PUSH)
                .setSmallIcon(R.mipmap.bhgov_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // Every message uses the same notification id, so a new message replaces the previous one
        // if it is still showing.
        manager.notify(Config.MSG_PUSH_NOTIFITION, builder.build());
    }
}
