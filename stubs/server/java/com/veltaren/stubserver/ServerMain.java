package com.veltaren.stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * 启动门户接口服务器和推送 socket 服务器的替代实现，让应用在本机运行。
 * 参数：数据目录（默认 stubs/server/data）；标准输入的每一行作为一条推送消息发给所有客户端，输入结束时停止。
 */
public class ServerMain {
    public static void main(String[] args) throws IOException {
        PortalServer portal = args.length > 0 ? PortalServer.start(new File(args[0])) : PortalServer.start();
        PushServer push = PushServer.start();
        System.out.println("Portal API on http://127.0.0.1:" + PortalServer.PORT + "/");
        System.out.println("Push socket on 127.0.0.1:" + PushServer.PORT + " (each line typed here is pushed; end with EOF)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            push.send(line);
            System.out.println("Pushed to " + push.clientCount() + " client(s)");
        }
        push.stop();
        portal.stop();
    }
}
