/*
 * startServer binds the port on a new thread and loops reading datagrams, parsing each as JSON and
 * passing its fields to the handler; stopServer clears the running flag and closes the socket,
 * which ends the loop. setHandler must be called before startServer, as the thread uses the
 * handler without a check.
 */
package com.landalia.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

/**
 * Listens on a UDP port for the device's reply, a plain JSON datagram. The handler gets message 1
 * when the port can't be bound, and message 2 for each reply, its data holding contactId and int
 * type, subType.
 */
public class UdpServer {
    private final int port;
    private Handler handler;
    /**
     * Volatile because it is set on the receive thread and closed from the caller's thread in
     * stopServer.
     */
    private volatile DatagramSocket socket;
    private volatile boolean running;

    public UdpServer(Context context, int port) {
        this.port = port;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void startServer() {
        running = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    socket = new DatagramSocket(port);
                } catch (SocketException e) {
                    handler.sendEmptyMessage(1);
                    return;
                }
                // Covers stopServer running between startServer and the bind: the socket was still
                // null then, so it is closed here, and the loop below doesn't start because
                // running is false.
                if (!running) {
                    socket.close();
                }
                byte[] buffer = new byte[1024];
                while (running) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        // Blocks until a datagram arrives; closing the socket from stopServer
                        // makes this throw, which breaks the loop.
                        socket.receive(packet);
                        // Only the received length is decoded; the buffer is reused, so bytes left
                        // from an earlier, longer datagram are ignored.
                        JSONObject reply = new JSONObject(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
                        Bundle b = new Bundle();
                        // Missing keys give "" for contactId and 0 for the two ints.
                        b.putString("contactId", reply.optString("contactId"));
                        b.putInt("type", reply.optInt("type"));
                        b.putInt("subType", reply.optInt("subType"));
                        Message msg = handler.obtainMessage(2);
                        msg.setData(b);
                        handler.sendMessage(msg);
                    } catch (JSONException e) {
                        // 不是设备的回复
                    } catch (IOException e) {
                        break;
                    }
                }
            }
        }.start();
    }

    public void stopServer() {
        running = false;
        if (socket != null) {
            socket.close();
        }
    }
}
