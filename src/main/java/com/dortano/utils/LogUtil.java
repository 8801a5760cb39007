/*
 * Debug-only logging helpers: every method returns without output while isDebug is false, which is
 * its initial value.
 */
package com.dortano.utils;

import android.util.Log;

public class LogUtil {
    /**
     * Private, with no setter in this class.
     */
    private static boolean isDebug = false;
    
    public static void logCreate(String tag){
        if(isDebug){
            Log.d(tag,"onCreate");
        }
    }
    public static void log(String tag,String info){
        if(isDebug){
            Log.d(tag, info);
        }
    }
    public static void system(String tag,String info){
        if(isDebug){
            System.out.println(tag+"->"+info);
        }
    }
    public static void logError(Exception e){
        if(isDebug){
            e.printStackTrace();
        }
    }
}
