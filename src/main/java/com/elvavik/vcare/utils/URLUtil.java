/*
 * Holds the weather service endpoint URL as a shared constant.
 */
package com.elvavik.vcare.utils;

public class URLUtil {
    public static final String WEATHER_URL="http://api.map.baidu.com/telematics/v3/weather";
}
