package com.ivyiot.ipclibrary.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the camera SDK's shared executor (the SDK is not served by any reachable
 * registry): the thread that camera calls such as login run on.
 */
public class Global {
    public static final ExecutorService es = Executors.newSingleThreadExecutor();
}
