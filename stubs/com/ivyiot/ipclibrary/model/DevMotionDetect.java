package com.ivyiot.ipclibrary.model;

/**
 * Stand-in for the camera SDK's motion-detection config (the SDK is not served by any reachable
 * registry): the detection area as 10 rows of 10 bits, column 0 in the lowest bit.
 */
public class DevMotionDetect {
    public long[] areaHisi = new long[10];
}
