/*
 * Listens for UDP datagrams on one local port and sends string messages as datagrams from the same
 * socket. startUDPSocket binds the socket and starts a thread that blocks in receive, turns each
 * datagram into a String with the platform default charset and passes it to the listener on that
 * thread. sendMessage runs each send on a thread pool. setPort must precede startUDPSocket to
 * change the bind port, while setIp and setPort affect sends queued after them. stopUDPSocket
 * clears the running flag and closes the socket, after which startUDPSocket can bind again.
 */
package com.elvavik.vcare.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UDPSocket {

    private static final int POOL_SIZE = 5;//单个CPU线程池大小
    private static final String TAG = "UDPSocket";
    private static final long HEARTBEAT_MESSAGE_DURATION = 10 * 1000;
    private String BROADCAST_IP = "255.255.255.255";
    private Context mContext;
    private DatagramSocket client;
    private Thread clientThread;
    /**
     * Used both as the local bind port and as the destination port of each send.
     */
    private int CLIENT_PORT = 48899;
    private DatagramPacket receivePacket;
    private static final int BUFFER_LENGTH = 1024;
    /**
     * One buffer shared by every receive; each datagram overwrites it, so the listener only keeps
     * the String copy.
     */
    private byte[] receiveByte = new byte[BUFFER_LENGTH];
    private boolean isThreadRunning = false;
    private OnUdpReceiveListener listener;
    private long lastReceiveTime = 0L;
    private static final long TIME_OUT = 2 * 60 * 1000;
    private ExecutorService mThreadPool;

    public UDPSocket() {
        int cpuNums = Runtime.getRuntime().availableProcessors();
        // Send pool size scales with cores: 4 cores gives 4 × 5 = 20 threads.
        mThreadPool = Executors.newFixedThreadPool(cpuNums * POOL_SIZE);
        lastReceiveTime = System.currentTimeMillis();
    }

    public void startUDPSocket() {
        // While a socket is open, further calls do nothing.
        if (client != null)
            return;
        try {
            // Created unbound so address reuse can be set before bind, since it only takes effect
            // then.
            client = new DatagramSocket(null);
            client.setReuseAddress(true);
            client.bind(new InetSocketAddress(CLIENT_PORT));
            if (receivePacket == null) {
                receivePacket = new DatagramPacket(receiveByte, BUFFER_LENGTH);
            }
            startSocketThread();
        } catch (SocketException e) {
            e.printStackTrace();
            // After a bind failure this resets state so a later call can try again.
            stopUDPSocket();
        }
    }

    private void startSocketThread() {
        clientThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "clientThread is running...");
                receiveMessage();
            }
        });
        isThreadRunning = true;
        clientThread.start();
    }

    private void receiveMessage() {
        // Loop ends once stopUDPSocket clears the flag; closing the socket also makes a blocked
        // receive throw, which leaves through the catch.
        while (isThreadRunning) {
            try {
                if (client != null) {
                    client.receive(receivePacket);
                }
                lastReceiveTime = System.currentTimeMillis();
                Log.d(TAG, "receive packet success...");
            } catch (IOException e) {
                Log.e(TAG, "UDP数据包接收失败！线程停止");
                stopUDPSocket();
                e.printStackTrace();
                return;
            }
            if (receivePacket == null || receivePacket.getLength() == 0) {
                Log.e(TAG, "无法接收UDP数据或者接收到的UDP数据为空");
                continue;
            }
            String strReceive = new String(receivePacket.getData(), 0, receivePacket.getLength());
            Log.d(TAG, strReceive + " from " + receivePacket.getAddress().getHostAddress() + ":" + receivePacket.getPort());
            if (listener != null) {
                listener.onReceive(strReceive);
            }
            if (receivePacket != null) {
                // receive shrinks the packet length to the last datagram's size; resetting it to
                // 1024 keeps later, larger datagrams from being cut short.
                receivePacket.setLength(BUFFER_LENGTH);
            }
        }
    }

    public void stopUDPSocket() {
        isThreadRunning = false;
        // Nulled so the next startUDPSocket builds a fresh packet.
        receivePacket = null;
        if (clientThread != null) {
            clientThread.interrupt();
        }
        if (client != null) {
            client.close();
            client = null;
        }
    }

    public void sendMessage(final String message) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Resolved on the pool thread for each message, so an address set with setIp
                    // applies to sends queued after it.
                    InetAddress targetAddress = InetAddress.getByName(BROADCAST_IP);
                    byte[] data = message.getBytes();
                    DatagramPacket sendPacket = new DatagramPacket(data, data.length,
                            targetAddress, CLIENT_PORT);
                    // With no open socket, before start or after stop, the packet is not sent.
                    if (client != null) {
                        client.send(sendPacket);
                    }
                    Log.d(TAG, "数据发送成功");
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setIp(String ip) {
        BROADCAST_IP = ip;
    }

    public void setPort(int port) {
        CLIENT_PORT = port;
    }

    public void setListener(OnUdpReceiveListener listener) {
        this.listener = listener;
    }

}
