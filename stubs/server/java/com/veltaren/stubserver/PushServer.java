package com.veltaren.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 替代推送消息的 socket 服务器（端口 8095），让应用在本机运行。
 * 保存连上的客户端，把每条消息作为一行 UTF-8 文本发给所有客户端。
 */
public class PushServer {
    public static final int PORT = 8095;

    private final ServerSocket mServerSocket;
    private final List<Socket> mClients = new CopyOnWriteArrayList<>();

    public static PushServer start() throws IOException {
        ServerSocket serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
        PushServer server = new PushServer(serverSocket);
        daemon(server::acceptClients);
        return server;
    }

    private PushServer(ServerSocket serverSocket) {
        mServerSocket = serverSocket;
    }

    //接受客户端；每个客户端读到断开为止，断开后移除
    private void acceptClients() {
        try {
            while (true) {
                final Socket client = mServerSocket.accept();
                mClients.add(client);
                daemon(() -> {
                    try (InputStream in = client.getInputStream()) {
                        while (in.read() != -1) {
                            //客户端发来的内容不处理
                        }
                    } catch (IOException e) {
                        //连接已断开
                    }
                    drop(client);
                });
            }
        } catch (IOException e) {
            //服务器已关闭
        }
    }

    /** 把一行消息发给每个连着的客户端，写不出去的客户端移除 */
    public void send(String line) {
        byte[] bytes = (line + "\n").getBytes(UTF_8);
        for (Socket client : mClients) {
            try {
                OutputStream out = client.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                drop(client);
            }
        }
    }

    public int clientCount() {
        return mClients.size();
    }

    public void stop() {
        try {
            mServerSocket.close();
        } catch (IOException e) {
            //已关闭
        }
        for (Socket client : mClients) {
            drop(client);
        }
    }

    private void drop(Socket client) {
        mClients.remove(client);
        try {
            client.close();
        } catch (IOException e) {
            //已关闭
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "push-server");
        thread.setDaemon(true);
        thread.start();
    }
}
