/*
 * Static logging helpers that hand tag, message and optional throwable straight to
 * android.util.Log's sec-prefixed methods and return their int result unchanged.
 */
package com.samsung.android.provider.smartclip;

public class Log{

    public static int v(String tag, String msg) {
        return android.util.Log.secV(tag, msg);
    }
    
    public static int d(String tag, String msg) {
        return android.util.Log.secD(tag, msg);
    }
    
    public static int e(String tag, String msg) {
        return android.util.Log.secE(tag, msg);
    }
    
    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.secE(tag,msg,tr);
    }
}
