/*
 * Callback through which a UDP socket passes on each text it receives.
 */
package com.elvavik.vcare.utils;

/**
 * UDPSocket 收到一条非空消息时回调（在接收线程上）
 */
public interface OnUdpReceiveListener {
    void onReceive(String message);
}
