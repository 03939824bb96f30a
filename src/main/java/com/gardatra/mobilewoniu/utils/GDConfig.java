/*
 * Holds fixed settings: log switches computed from one compile-time level, and the service base
 * URL with its endpoint names.
 */
package com.gardatra.mobilewoniu.utils;

public class GDConfig
{
    private GDConfig()
    {
    }

    private static final int GD_LOG_LEVEL_NONE = 0;
    private static final int GD_LOG_LEVEL_ERROR = 1;
    private static final int GD_LOG_LEVEL_WARNING = 2;
    private static final int GD_LOG_LEVEL_INFO = 3;
    /**
     * The level is NONE (0), so all three flags below are false. Setting it to INFO (3) makes
     * every flag true, because each one tests level >= its threshold; WARNING (2) enables only the
     * warning and error flags.
     */
    private static final int GD_LOG_LEVEL = GD_LOG_LEVEL_NONE;
    public static final boolean GD_INFO_LOGS_ENABLED = GD_LOG_LEVEL >= GD_LOG_LEVEL_INFO;
    public static final boolean GD_WARNING_LOGS_ENABLED = GD_LOG_LEVEL >= GD_LOG_LEVEL_WARNING;
    public static final boolean GD_ERROR_LOGS_ENABLED = GD_LOG_LEVEL >= GD_LOG_LEVEL_ERROR;
    /**
     * The endpoint names below hold no leading slash, and BaseUrl ends with one.
     */
    public static final String BaseUrl = "https://service.example/mobile/";
    public static final String ApplyToken = "applytoken.do";
    public static final String ChangeGameOpenStatus = "changegameopenstatus.do";
    public static final String GameOpenStatus = "gameopenstatus.do";
    public static final String TokenMobileAuth = "tokenmobileauth.do";
    public static final String SendTokenMobileCode = "sendtokenmobilecode.do";
    public static final String TokenTimeSync = "tokentimesync.do";
}
