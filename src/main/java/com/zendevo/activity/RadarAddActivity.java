package com.zendevo.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.elvavik.vcare.R;
import com.elvavik.vcare.utils.OnUdpReceiveListener;
import com.elvavik.vcare.utils.UDPSocket;

import zuo.biao.library.base.BaseActivity;

/**
 * Searches the phone's Wi-Fi network for the camera by listening on UDPSocket's port. The first
 * message from a camera gives result 1; none within SEARCH_TIME gives result 2 (retry offered).
 */
public class RadarAddActivity extends BaseActivity {

    /**
     * How long the camera is searched for, in ms.
     */
    private static final long SEARCH_TIME = 60 * 1000;
    private UDPSocket udpSocket;
    private Handler handler = new Handler();
    private Runnable searchTimeout = new Runnable() {
        @Override
        public void run() {
            //没有找到摄像机
            setResult(2);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar_add);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        udpSocket = new UDPSocket();
        udpSocket.setListener(new OnUdpReceiveListener() {
            @Override
            public void onReceive(String message) {
                // Called on the socket's thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //找到摄像机
                        handler.removeCallbacks(searchTimeout);
                        setResult(1);
                        finish();
                    }
                });
            }
        });
        udpSocket.startUDPSocket();
        handler.postDelayed(searchTimeout, SEARCH_TIME);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(searchTimeout);
        udpSocket.stopUDPSocket();
    }
}
