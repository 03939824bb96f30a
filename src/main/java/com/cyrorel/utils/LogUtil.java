package com.cyrorel.utils;

import android.util.Log;

/**
 * 日志输出工具类。
 */
public class LogUtil {
    
    /**
     * A lower value means more output: each method prints when LEVEL is at or below its own
     * constant. DEBUG sits above INFO here, so LEVEL = DEBUG also sends i() to saveToFile.
     */
    public final static int VERBOSE = 1;
    public final static int INFO = 2;
    public final static int DEBUG = 3;
    public final static int WARN = 4;
    public final static int ERROR = 5;
    /**
     * Example: LEVEL = WARN (4) prints w() and e(), while v(), i() and d() go to saveToFile. With
     * LEVEL = NOTHING no call reaches Log.
     */
    public final static int NOTHING = 6;
    
    /**
     * 应用名称，在其他日志标签前面都会加上此字符串。
     */
    public final static String APPLICATION_NAME = "";
    
    /**
     * 设置将要打印的日志等级。
     */
    public static int LEVEL = VERBOSE;
    
    /**
     * 打印日志，等级不足时交给 saveToFile。
     * 
     * @param tag Log Tag，前面会加上应用名称
     * @param msg Log 信息
     */
    public static void v(String tag, String msg) {
        // The else branch passes the level name so saveToFile knows which level was not printed.
        if (LEVEL <= VERBOSE) {
            Log.v(APPLICATION_NAME + tag, msg);
        } else {
            saveToFile("verbose", tag, msg, null);
        }
    }
    
    /**
     * 打印日志，等级不足时交给 saveToFile。
     * 
     * @param tag Log Tag，前面会加上应用名称
     * @param msg Log 信息
     * @param error Error 对象
     */
    public static void v(String tag, String msg, Throwable error) {
        if (LEVEL <= VERBOSE) {
            Log.v(APPLICATION_NAME + tag, msg, error);
        } else {
            saveToFile("verbose", tag, msg, error);
        }
    }
    
    /**
     * 打印日志，等级不足时交给 saveToFile。
     * 
     * @param tag Log Tag，前面会加上应用名称
     * @param msg Log 信息
     */
    public static void i(String tag, String msg) {
        if (LEVEL <= INFO) {
            Log.i(APPLICATION_NAME + tag, msg);
        } else {
            saveToFile("info", tag, msg, null);
        }
    }
    
    /**
     * 打印日志，等级不足时交给 saveToFile。
     * 
     * @param tag Log Tag，前面会加上应用名称
     * @param msg Log 信息
     * @param t Error 对象
     */
    public static void i(String tag, String msg, Throwable t) {
        if (LEVEL <= INFO) {
            Log.i(APPLICATION_NAME + tag, msg, t);
        } else {
            saveToFile("info", tag, msg, t);
        }
    }
    
    /**
     * 打印日志，等级不足时交给 saveToFile。
     * 
     * @param tag Log Tag，前面会加上应用名称
     * @param msg Log 信息
     */
    public static void d(String tag, String msg) {
        if (LEVEL <= DEBUG) {
            Log.d(APPLICATION_NAME + tag, msg);
        } else {
            saveToFile("debug", tag, msg, null);
        }
    }
    
    /**
     * 打印日志，等级不足时交给 saveToFile。
     * 
     * @param tag Log Tag，前面会加上应用名称
     * @param msg Log 信息
     * @param t Error 对象
     */
    public static void d(String tag, String msg, Throwable t) {
        if (LEVEL <= DEBUG) {
            Log.d(APPLICATION_NAME + tag, msg, t);
        } else {
            saveToFile("debug", tag, msg, t);
        }
    }
    
    /**
     * 打印日志，等级不足时交给 saveToFile。
     * 
     * @param tag Log Tag，前面会加上应用名称
     * @param msg Log 信息
     */
    public static void w(String tag, String msg) {
        if (LEVEL <= WARN) {
            Log.w(APPLICATION_NAME + tag, msg);
        } else {
            saveToFile("warn", tag, msg, null);
        }
    }
    
    /**
     * 打印日志，等级不足时交给 saveToFile。
     * 
     * @param tag Log Tag，前面会加上应用名称
     * @param t Error 对象
     */
    public static void w(String tag, Throwable t) {
        if (LEVEL <= WARN) {
            Log.w(APPLICATION_NAME + tag, t);
        } else {
            // This overload has no message, so saveToFile gets an empty msg.
            saveToFile("warn", tag, "", t);
        }
    }
    
    /**
     * 打印日志，等级不足时交给 saveToFile。
     * 
     * @param tag Log Tag，前面会加上应用名称
     * @param msg Log 信息
     */
    public static void e(String tag, String msg) {
        if (LEVEL <= ERROR) {
            Log.e(APPLICATION_NAME + tag, msg);
        } else {
            saveToFile("error", tag, msg, null);
        }
    }
    
    /**
     * 打印日志，等级不足时交给 saveToFile。
     * 
     * @param tag Log Tag，前面会加上应用名称
     * @param msg Log 信息
     * @param t Error 对象
     */
    public static void e(String tag, String msg, Throwable t) {
        if (LEVEL <= ERROR) {
            Log.e(APPLICATION_NAME + tag, msg, t);
        } else {
            saveToFile("error", tag, msg, t);
        }
    }
    
    /**
     * 写到文件中（当前为空实现）。
     */
    public static void saveToFile(final String level, final String tag, final String msg, Throwable t) {

    }
    
}
