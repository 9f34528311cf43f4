/*
 * Keeps a TCP connection to a push server on a daemon thread and passes each non-blank, trimmed
 * UTF-8 line to an OnMessageListener. start runs a loop that calls readMessages over and over,
 * waiting RETRY_DELAY between attempts, until stop sets isStopped. Each attempt opens a new Socket
 * and publishes it in mSocket, so stop, called from another thread, can close it and unblock a
 * waiting connect or readLine. Listener callbacks run on this background thread, not on the UI
 * thread.
 */
package com.veltaren.beihai_gov.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * 消息推送客户端：以 TCP 连接推送服务器，按行(UTF-8)接收消息，断线后自动重连。
 */
public class PushClient {
    // 主界面消息推送列表是否可见
    public static boolean isMsgPushListVisible = false;

    /**
     * Connect timeout in milliseconds; reads have no timeout, so readLine blocks until data
     * arrives, the stream ends or the socket is closed.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Pause in milliseconds before reconnecting after a failure or a disconnect.
     */
    private static final int RETRY_DELAY = 3000;

    private final String mHost;
    private final int mPort;
    private final OnMessageListener mListener;
    /**
     * Both fields are volatile because stop writes them on the caller's thread while the worker
     * thread reads them.
     */
    private volatile boolean isStopped = false;
    private volatile Socket mSocket;

    public PushClient(String host, int port, OnMessageListener listener) {
        this.mHost = host;
        this.mPort = port;
        this.mListener = listener;
    }

    /**
     * 在新线程中连接并接收消息，直到调用stop()
     */
    public void start() {
        // Resetting the flag lets the client be started again after stop.
        isStopped = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!isStopped) {
                    readMessages();
                    // Checked again so that a stop during a read ends the loop at once instead of
                    // after a 3-second sleep.
                    if (isStopped) {
                        break;
                    }
                    // 连接断开或失败，稍后重连
                    try {
                        Thread.sleep(RETRY_DELAY);
                    } catch (InterruptedException e) {
                        // An interrupt ends the reconnect loop for good.
                        break;
                    }
                }
            }
        }, "PushClient");
        // As a daemon, the thread does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    private void readMessages() {
        Socket socket = new Socket();
        // Published before connect so that stop can also abort a connection that is still being
        // made.
        mSocket = socket;
        try {
            socket.connect(new InetSocketAddress(mHost, mPort), CONNECT_TIMEOUT);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), Charset.forName("UTF-8")));
            String line;
            // readLine returns null when the server closes the stream; the method then returns and
            // the outer loop reconnects.
            while (!isStopped && (line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && mListener != null) {
                    mListener.onMessage(line);
                }
            }
        } catch (Exception e) {
            // 连接失败或已断开
        } finally {
            // Closing here covers the normal end of the stream and every error, so each attempt
            // releases its socket.
            try {
                socket.close();
            } catch (Exception e) {
                // 忽略
            }
        }
    }

    /**
     * 停止接收并关闭连接
     */
    public void stop() {
        // The flag is set before closing, so the worker sees it after the close makes readLine
        // fail and does not reconnect.
        isStopped = true;
        // Reads the volatile field once into a local, so the null check and the close act on the
        // same socket.
        Socket socket = mSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                // 忽略
            }
        }
    }

    /**
     * 收到消息回调
     */
    public interface OnMessageListener {
        void onMessage(String msg);
    }
}
