/*
 * Lets the user draw the camera's motion-detection area as a rectangle over a snapshot and saves
 * it to the camera as a 10 by 10 grid, one number per row. onCreate logs in to the camera on a
 * worker thread and posts the outcome to the handler. On success the handler fetches the current
 * config, and setArea turns its rows into the frame shown by the crop view. Pressing confirm runs
 * getArea, which writes the frame back into the shared devMotionDetect, and then setAreaInfo,
 * which sends that object to the camera and closes the screen once saved.
 */
package com.zendevo.activity;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zendevo.view.CropImageView;
import com.ivyiot.ipclibrary.common.Global;
import com.ivyiot.ipclibrary.model.DevMotionDetect;
import com.ivyiot.ipclibrary.model.IvyCamera;
import com.ivyiot.ipclibrary.sdk.ISdkCallback;
import com.elvavik.vcare.R;
import com.elvavik.vcare.view.LoadingDialog;

import java.io.File;

/**
 * Description:移动侦测区域绘制
 */
public class PhotoCropActivity extends Activity{

    CropImageView photoCropView;
    Button confirm_area;
    /**
     * Camera session shared by login, the config calls and onDestroy; its uid and credentials must
     * be set before login runs.
     */
    IvyCamera ivyCamera = new IvyCamera();
    /**
     * Config holding areaHisi, the ten row values; replaced by the camera's copy in getAreaInfo
     * and edited in place by getArea before it is saved.
     */
    DevMotionDetect devMotionDetect = new DevMotionDetect();
    private String uid;
    /**
     * Cells per side of the detection grid; it also sets the bit width of each row value, so a row
     * ranges from 0 to 1023.
     */
    private final static int HISI_BASE_NUM = 10;
    private int result;
    private LoadingDialog dialog;
    private static final String TAG = PhotoCropActivity.class.getSimpleName();
    /**
     * Ten zeros, the form padLeft gives an empty row, used by setArea to skip rows until the first
     * selected one.
     */
    private String area_0 = "0000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);
        dialog = new LoadingDialog(this);
        dialog.startLoading();
        if (getIntent().getExtras()!=null){
            uid = getIntent().getStringExtra("uid");
            ivyCamera.uid = getIntent().getStringExtra("uid");
            ivyCamera.usrName = getIntent().getStringExtra("username");
            ivyCamera.password = getIntent().getStringExtra("password");
        }
        //登录设备，获得区域信息
        Global.es.execute(new Runnable() {
            @Override
            public void run() {
                // Login runs off the main thread, and its outcome goes to handler as message 0 or
                // 1 because views and dialogs may only be touched on the main thread.
                result = ivyCamera.login();
                if (result == 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });

        initview();
    }

    private void initview() {
        photoCropView = findViewById(R.id.photocrop_view);
        confirm_area = findViewById(R.id.confirm_area);

        File path = new File(Environment.getExternalStorageDirectory().getPath() +"/screenshot/tempHead/" + uid +".jpg");
        if (path.exists()){
            Glide.with(this).load(path).into(photoCropView);
        }else {
            Glide.with(this).load(R.drawable.header_icon).into(photoCropView);
        }

        //获取绘制区域，并且发送sdk接口
        confirm_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getArea must run first: it copies the drawn frame into devMotionDetect.areaHisi,
                // which setAreaInfo then sends.
                getArea();
                setAreaInfo();
            }
        });
    }

    /**
     * 获取绘制的移动侦测区域
     * @return 每行的区域值
     */
    private int[] getArea() {
        // Cell size in pixels by integer division; with a 500 by 300 view each cell is 50 wide and
        // 30 high.
        int pen_w_px = photoCropView.getWidth()/HISI_BASE_NUM;
        int pen_h_px = photoCropView.getHeight()/HISI_BASE_NUM;
        RectF cRectF = photoCropView.getFrameRect();
        // h_start is the first grid row counted from the top, and w_start the first column counted
        // from the left.
        int h_start = (int) (cRectF.top/pen_h_px);
        int w_start = (int) (cRectF.left/pen_w_px);
        // Counts are truncated, and the loop below includes both the start and start plus count,
        // so a frame from 100 to 249 with cells of 50 gives w_start 2 and w_num 2, and marks
        // columns 2 to 4.
        int w_num = (int) ((cRectF.right -cRectF.left)/pen_w_px);
        int h_num = (int) ((cRectF.bottom - cRectF.top)/pen_h_px);

        Log.e(TAG, "getArea:矩形信息为 " + cRectF.top + "/"+ cRectF.bottom + "/" + cRectF.left + "/" + cRectF.right);

        int[][] area = new int[HISI_BASE_NUM][HISI_BASE_NUM];
        for (int i = 0; i < HISI_BASE_NUM; i++) {
            for (int j = 0; j < HISI_BASE_NUM; j++) {
                // The loops stop at index 9, so a frame whose computed span passes the right or
                // bottom edge is clipped to the grid.
                if ((i >= h_start && i<= (h_start + h_num)) &&(j >= w_start && j<=(w_start + w_num))){
                    area[i][j] = 1;
                }else {
                    area[i][j] = 0;
                }
            }
        }

        //从右至左生成二进制区域
        int[] a_bit = new int[HISI_BASE_NUM];
        StringBuilder sb;
        for (int i = 0; i < area.length; i++) {
            sb = new StringBuilder();//生成字符串
            // Column 9 is written first, so column j becomes bit j: columns 2 to 4 give
            // 0000011100, which parses to 28.
            for (int j = area[0].length - 1; j >= 0; j--) {
                sb.append(area[i][j]);
            }
            a_bit[i] = Integer.valueOf(sb.toString(), 2);//二进制转成十进制
        }
        Log.e(TAG, "getArea:hhhhhhhhhhhhhhhhhhhhhh " + a_bit[0] + "/" + a_bit[1] + "/" + a_bit[2] + "/" + a_bit[3] + "/" +
        a_bit[4] + "/" + a_bit[5] + "/" + a_bit[6] + "/" + a_bit[7] + "/" + a_bit[8] + "/" + a_bit[9]);
        //写入待保存的区域值
        for (int i = 0; i < HISI_BASE_NUM; i++) {
            // The caller ignores the returned array; the copy stored here is what setAreaInfo
            // saves.
            devMotionDetect.areaHisi[i] = a_bit[i];
        }
        return a_bit ;
    }

    /**
     * 传入获取的区域值，换算
     */
    private void setArea() {
        // Rebuilds the frame from areaHisi as one rectangle: its top comes from the first
        // non-empty row, its height from the number of non-empty rows, and its columns from that
        // first non-empty row alone.
        int pen_w_px = photoCropView.getWidth()/HISI_BASE_NUM;
        int pen_h_px = photoCropView.getHeight()/HISI_BASE_NUM;

        RectF cRectF = new RectF();

        String[] area_bit = new String[HISI_BASE_NUM];
        String[] first_row = new String[HISI_BASE_NUM];
        int count = 0;
        int count_0 = 0;
        for (int i = 0; i < devMotionDetect.areaHisi.length; i++) {
            // A row equal to 2^10 - 1 = 1023 is fully selected, and count_0 counts the empty rows.
            // With 4 full rows and 6 empty ones, count is 4 and count_0 is 6.
            if (devMotionDetect.areaHisi[i] == (long) Math.pow(2,HISI_BASE_NUM) - 1){
                count ++;
            }
            if (devMotionDetect.areaHisi[i] == 0){
                count_0 ++;
            }
        }
        // An empty area has no row to take the frame from, so the view keeps showing none.
        if (count_0 == HISI_BASE_NUM) {
            return;
        }
        // Each row becomes ten binary characters, the left-most for column 9; padLeft restores the
        // leading zeros toBinaryString drops, so 28 gives 0000011100.
        String a_bit_1 = Integer.toBinaryString((int) devMotionDetect.areaHisi[0]);
        a_bit_1 = padLeft(a_bit_1);

        String a_bit_2 = Integer.toBinaryString((int) devMotionDetect.areaHisi[1]);
        a_bit_2 = padLeft(a_bit_2);

        String a_bit_3 = Integer.toBinaryString((int) devMotionDetect.areaHisi[2]);
        a_bit_3 = padLeft(a_bit_3);

        String a_bit_4 = Integer.toBinaryString((int) devMotionDetect.areaHisi[3]);
        a_bit_4 = padLeft(a_bit_4);

        String a_bit_5 = Integer.toBinaryString((int) devMotionDetect.areaHisi[4]);
        a_bit_5 = padLeft(a_bit_5);

        String a_bit_6 = Integer.toBinaryString((int) devMotionDetect.areaHisi[5]);
        a_bit_6 = padLeft(a_bit_6);

        String a_bit_7 = Integer.toBinaryString((int) devMotionDetect.areaHisi[6]);
        a_bit_7 = padLeft(a_bit_7);

        String a_bit_8 = Integer.toBinaryString((int) devMotionDetect.areaHisi[7]);
        a_bit_8 = padLeft(a_bit_8);

        String a_bit_9 = Integer.toBinaryString((int) devMotionDetect.areaHisi[8]);
        a_bit_9 = padLeft(a_bit_9);

        String a_bit_10 = Integer.toBinaryString((int) devMotionDetect.areaHisi[9]);
        a_bit_10 = padLeft(a_bit_10);

        area_bit[0] = a_bit_1;
        area_bit[1] = a_bit_2;
        area_bit[2] = a_bit_3;
        area_bit[3] = a_bit_4;
        area_bit[4] = a_bit_5;
        area_bit[5] = a_bit_6;
        area_bit[6] = a_bit_7;
        area_bit[7] = a_bit_8;
        area_bit[8] = a_bit_9;
        area_bit[9] = a_bit_10;

        //获取高度
        for (int i = 0; i < HISI_BASE_NUM; i++) {
            // The first non-zero row sets the top edge. area_0 matches a padded empty row, and
            // first_row is filled only from this row.
            if (area_bit[i].equals(area_0)){
                continue;
            }else{
                // Rows count from the top, as in getArea. getArea counts both ends, so the frame
                // stops one pixel inside its last row: with cell 50, i 2 and 3 rows, 100 to 249.
                cRectF.top = i * pen_h_px;
                cRectF.bottom = cRectF.top + (HISI_BASE_NUM - count_0)*pen_h_px - 1;
                for (int j = 0; j < area_bit[i].length(); j++) {
                    first_row[j] = area_bit[i].substring(j,j+1);
                }
                break;
            }
        }

        // w_num counts the '1' characters of the first selected row, which are taken as the
        // frame's columns.
        int w_num = 0;
        for (int i = 0; i < HISI_BASE_NUM; i++) {
            if (!first_row[i].equals("0")) {
                w_num++;
            }
        }
        Log.e(TAG, "setArea: 获取边框宽度"+ first_row[0] + "/"+first_row[1]+"/"+first_row[2]+"/"+first_row[3]+"/"+first_row[4]+"/"+first_row[5]+"/"+first_row[6]+"/"+first_row[7]+"/"+first_row[8]+"/"+first_row[9]);

        for (int i = 0; i < HISI_BASE_NUM; i++) {//获取宽度
            if (!first_row[i].equals("0")){
                // The first set character is the right-most column, 9 - i. The left edge is w_num
                // cells before its end, and the right edge one pixel inside it, as for rows.
                cRectF.left = (HISI_BASE_NUM - i - w_num) * pen_w_px;
                cRectF.right = cRectF.left + w_num*pen_w_px - 1;
                break;
            }
        }

        Log.e(TAG, "setArea:转化为二进制为11111111111111111111111111 "+ a_bit_1 + "/" + a_bit_2 + "/" + a_bit_3 + "/" + a_bit_4 + "/" +
                a_bit_5 + "/" + a_bit_6 + "/" + a_bit_7 + "/" + a_bit_8 + "/" + a_bit_9 + "/" + a_bit_10);


        Log.e(TAG, "setArea:矩形信息为 " + cRectF.top + "/"+ cRectF.bottom + "/" + cRectF.left + "/" + cRectF.right);
       //判断是否全选
        if (count == HISI_BASE_NUM){
            photoCropView.setFullFrame();
        }else {
            photoCropView.setFrameRect(cRectF);
        }


    }

    /**
     * 10位二进制前面补0
     */
    private String padLeft(String s) {
        // Prepends one zero per missing character, so 11100 gains five zeros; strings of ten or
        // more characters are returned unchanged.
        String s1 = "";
        StringBuilder s2 = new StringBuilder();
        if(s.length() < HISI_BASE_NUM){
            for(int j=s.length(); j<HISI_BASE_NUM; j++) {
                s1 = "0" + s1;
            }
        }
        s2.append(s1).append(s);
        return s2.toString();
    }



    /**
     *  获取移动侦测区域信息
     */
    private void getAreaInfo(){
        // The camera's reply replaces devMotionDetect entirely, so getArea and the save in
        // setAreaInfo work on the camera's own config with only areaHisi changed.
        ivyCamera.getMotionDetectConfig(new ISdkCallback<DevMotionDetect>() {
            @Override
            public void onSuccess(DevMotionDetect info) {
                devMotionDetect = info;
                setArea();
                // The layout keeps confirm off until here, so a save never sends a default config.
                confirm_area.setEnabled(true);
                Log.e(TAG, "onSuccess:11111111111111111111111111 " + "/" + devMotionDetect.areaHisi[0] + "/" +
                        devMotionDetect.areaHisi[1] + "/" + devMotionDetect.areaHisi[2] + "/" + devMotionDetect.areaHisi[3] +
                        "/" + devMotionDetect.areaHisi[4] + "/" + devMotionDetect.areaHisi[5] + "/" + devMotionDetect.areaHisi[6] +
                        "/" + devMotionDetect.areaHisi[7] + "/" + devMotionDetect.areaHisi[8] + "/" + devMotionDetect.areaHisi[9]);

            }

            @Override
            public void onLoginError(int result) {

            }

            @Override
            public void onError(int result) {

            }
        });
    }

    /**
     * 保存新的区域值到设备
     */
    private void setAreaInfo(){
        // Sends the whole shared config; the screen closes only on success, while the login-error
        // and error callbacks do nothing and leave the drawn frame in place.
        ivyCamera.setMotionDetectConfig(devMotionDetect, new ISdkCallback<DevMotionDetect>() {
            @Override
            public void onSuccess(DevMotionDetect info) {
                finish();
            }

            @Override
            public void onLoginError(int result) {

            }

            @Override
            public void onError(int result) {

            }
        });
    }

    /**
     * 注销登录
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the session out and releases it when the screen goes away, whether or not the login
        // succeeded.
        ivyCamera.logout();
        ivyCamera.destroy();
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it handles
     * messages on the main thread's looper, where views and dialogs can be used.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The loading dialog is stopped right after the config request is issued, not
                    // from its callback.
                    getAreaInfo();
                    dialog.stopLoading();
                    break;
                case 1:
                    dialog.stopLoading();
                    Toast.makeText(PhotoCropActivity.this, R.string.login_failed_device_info,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
