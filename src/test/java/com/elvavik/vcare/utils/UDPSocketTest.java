/*
 * Checks UDPSocket on loopback. The socket's target address is set to its own listening port, so
 * each sendMessage comes back to its own listener. The test shows that texts arrive in order, that
 * an empty datagram from another sender is not passed on, and that nothing is delivered after
 * stopUDPSocket.
 */
package com.elvavik.vcare.utils;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** Sending and receiving UDP text. */
@RunWith(RobolectricTestRunner.class)
public class UDPSocketTest {

    @Test
    public void handsOnEachTextInOrderSkipsEmptyOnesAndStops() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port. The probe socket is closed at once so
        // UDPSocket can bind that port.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            port = probe.getLocalPort();
        }
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        UDPSocket socket = new UDPSocket();
        socket.setIp("127.0.0.1");
        socket.setPort(port);
        socket.setListener(new OnUdpReceiveListener() {
            @Override
            public void onReceive(String message) {
                received.add(message);
            }
        });
        socket.startUDPSocket();

        try (DatagramSocket peer = new DatagramSocket()) {
            socket.sendMessage("first");
            assertEquals("first", received.poll(5, SECONDS));
            // If the empty datagram were passed on, the next poll would return "" instead of
            // "second".
            send(peer, "", port);
            socket.sendMessage("second");
            assertEquals("second", received.poll(5, SECONDS));

            socket.stopUDPSocket();
            send(peer, "late", port);
            // After the stop, the late datagram must not reach the listener within 300 ms.
            assertNull(received.poll(300, MILLISECONDS));
        }
    }

    private static void send(DatagramSocket peer, String text, int port) throws Exception {
        // Uses the platform's default charset, which is enough for these ASCII texts.
        byte[] data = text.getBytes();
        peer.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), port));
    }
}
