/*
 * Lets the user choose how a camera is added: the Wi-Fi button opens RadarAddActivity only when
 * the phone is on Wi-Fi, and the wired button opens PrepareCameraActivity. Both are started for a
 * result, and onActivityResult reacts to the result code alone, whatever request started the
 * child. Code 2 shows a failure dialog whose two choices rerun the matching button, while codes 1
 * and 3 close this screen.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zendevo.util.WifiUtils;
import com.elvavik.vcare.R;

import zuo.biao.library.base.BaseActivity;

public class NetworkModeActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_mode);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        // Registers this activity as the click listener for both buttons, so onClick below routes
        // them by view id.
        findView(R.id.bt_wifi, this);
        findView(R.id.bt_wire, this);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_wifi :
                if (!WifiUtils.getInstance().isWifiConnected(context)) {
                    //如果手机没有连接上wifi，提示用户连接上 Wifi
                    new MaterialDialog.Builder(context)
                            .content(R.string.please_connect_wifi)
                            .positiveText(R.string.i_get_it)
                            .show();
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(context, RadarAddActivity.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.bt_wire:
                Intent intent2 = new Intent(this, PrepareCameraActivity.class);
                startActivityForResult(intent2, 2);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is tested, so a failure from either child shows the same dialog.
        // Any code other than 1, 2 or 3, including a cancelled child, leaves this screen open.
        if (resultCode == 2) {
            //连接失败提示
            final MaterialDialog dialog =  new MaterialDialog.Builder(context)
                    .title(R.string.conn_fail)
                    .customView(R.layout.dialg_connect_fail, false)
                    .show();
            View v = dialog.getCustomView();
            TextView tx_try_again = v.findViewById(R.id.tx_try_again);
            TextView tx_try_wire = v.findViewById(R.id.tx_try_wire);
            tx_try_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 重新尝试 WIFI 连接
                    dialog.dismiss();
                    // Clicking the real button reruns the Wi-Fi check in onClick instead of
                    // starting the search directly, so a phone that lost Wi-Fi meanwhile gets the
                    // prompt again.
                    findView(R.id.bt_wifi).performClick();
                }
            });
            tx_try_wire.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // 重新尝试有线连接
                    dialog.dismiss();
                    findView(R.id.bt_wire).performClick();
                }
            });
        } else if (resultCode == 3 || resultCode == 1) {
            //关闭当前页面
           finish();
        }
    }
}
