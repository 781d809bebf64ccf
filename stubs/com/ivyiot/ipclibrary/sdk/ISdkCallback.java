package com.ivyiot.ipclibrary.sdk;

/**
 * Stand-in for the camera SDK's callback (the SDK is not served by any reachable registry).
 */
public interface ISdkCallback<T> {
    void onSuccess(T result);

    void onLoginError(int result);

    void onError(int result);
}
