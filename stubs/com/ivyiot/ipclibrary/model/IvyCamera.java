package com.ivyiot.ipclibrary.model;

import com.ivyiot.ipclibrary.sdk.ISdkCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the camera SDK and the camera itself (a device, which can't be had here).
 * Each camera, by uid, keeps its motion-detection config in memory for the run; a new one
 * detects over the whole picture (all 10 rows at 1023). It answers on the caller's thread.
 */
public class IvyCamera {
    /** What login() returns, and the callbacks' onLoginError get, without a login. */
    private static final int LOGIN_FAILED = -1;
    private static final Map<String, DevMotionDetect> CONFIGS = new HashMap<>();

    public String uid;
    public String usrName;
    public String password;
    private volatile boolean loggedIn;

    public int login() {
        loggedIn = uid != null && usrName != null && password != null;
        return loggedIn ? 0 : LOGIN_FAILED;
    }

    public void getMotionDetectConfig(ISdkCallback<DevMotionDetect> callback) {
        if (!loggedIn) {
            callback.onLoginError(LOGIN_FAILED);
            return;
        }
        DevMotionDetect config = CONFIGS.get(uid);
        if (config == null) {
            config = new DevMotionDetect();
            Arrays.fill(config.areaHisi, 1023);
            CONFIGS.put(uid, config);
        }
        callback.onSuccess(copy(config));
    }

    public void setMotionDetectConfig(DevMotionDetect config, ISdkCallback<DevMotionDetect> callback) {
        if (!loggedIn) {
            callback.onLoginError(LOGIN_FAILED);
            return;
        }
        CONFIGS.put(uid, copy(config));
        callback.onSuccess(copy(config));
    }

    public void logout() {
        loggedIn = false;
    }

    public void destroy() {
    }

    private static DevMotionDetect copy(DevMotionDetect config) {
        DevMotionDetect copy = new DevMotionDetect();
        copy.areaHisi = config.areaHisi.clone();
        return copy;
    }
}
