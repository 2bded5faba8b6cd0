/*
 * Static logging helpers that hand tag, message and optional throwable straight to
 * android.util.Log's v, d and e methods and return their int result unchanged.
 */
package com.samsung.android.provider.smartclip;

public class Log{

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }
    
    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }
    
    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }
    
    public static int e(String tag, String msg, Throwable tr) {
        return android.util.Log.e(tag,msg,tr);
    }
}
