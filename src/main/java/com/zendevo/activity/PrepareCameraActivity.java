/*
 * Shows the preparation step for adding a wired camera and, once the phone is on Wi-Fi, opens
 * RadarAddActivity through Next. Its onActivityResult passes selected result codes on to the
 * screen that started it.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zendevo.util.WifiUtils;
import com.elvavik.vcare.R;

import zuo.biao.library.base.BaseActivity;

public class PrepareCameraActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_camera);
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
        findView(R.id.bt_next, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next checks Wi-Fi first. When connected, the wired camera is searched for on the
                // same network, and a found camera (result 1) is handed up in onActivityResult.
                if (!WifiUtils.getInstance().isWifiConnected(context)) {
                    //如果手机没有连接上wifi，提示用户连接上 Wifi
                    new MaterialDialog.Builder(context)
                            .content(R.string.please_connect_wifi)
                            .positiveText(R.string.i_get_it)
                            .show();
                    return;
                }
                // Request code 1 is passed, but onActivityResult below checks only the result
                // code.
                startActivityForResult(new Intent(context, RadarAddActivity.class), 1);
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 4 are copied to this screen's own result before it closes, so the caller
        // receives the same code. Any other code, including a cancelled search, keeps this screen
        // open for another try.
        if (resultCode == 4 || resultCode == 1) {
            this.setResult(resultCode);
            finish();
        }
    }
}
