/*
 * Wraps MobclickAgent analytics calls behind one global on/off switch. Once openUMengManager(true)
 * has run, the lifecycle methods forward resume and pause to the library, and each event method
 * sends its fixed event ID with a caller-supplied label. While the switch is off, every method
 * returns without calling the library.
 */
package com.gardatra.mobilewoniu.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.common.Log;

/**
 * 友盟统计管理类
 */
public class UMengManager
{
    /**
     * An unset static boolean starts false, so nothing is reported until openUMengManager(true) is
     * called.
     */
    public static boolean IS_OPEN_UMENG;
    /**
     * These event IDs are public but not final, so any code can reassign them before an event is
     * sent.
     */
    public static String EVENT_GET_CHECK_CODE = "get_check_code";
    public static String EVENT_BIND_ACCOUNT_SUCCESS = "bind_account_success";
    public static String EVENT_NO_BIND_PHONE_ACCOUNT = "no_bind_phone_account";
    public static String EVENT_OPEN_PASSPOD = "open_passpod";
    public static String EVENT_CHANGE_GAME_CHECK_STATUS = "change_game_check_status";
    public static String EVENT_OPEN_START_UP_PWD = "open_start_up_pwd";

    public static void openUMengManager(boolean isOpen)
    {
        IS_OPEN_UMENG = isOpen;
    }

    public static boolean isOpenUMengManager()
    {
        return IS_OPEN_UMENG;
    }

    public static void openCrashLogOpen(Context context)
    {
        if (isOpenUMengManager())
        {
            //统计app错误日志
            MobclickAgent.onError(context);
        }
    }

    /**
     * The library's log flag changes only while the switch is on; calling this earlier has no
     * effect on it.
     */
    public static void setLogState(boolean isOpen)
    {
        if (isOpenUMengManager())
        {
            Log.LOG = isOpen;
        }
    }

    /**
     * Pair this with onPause from the same screen's matching lifecycle callbacks so the library
     * can time each session.
     */
    public static void onResume(Context context)
    {
        if (isOpenUMengManager())
        {
            MobclickAgent.onResume(context);
        }
    }

    public static void onPause(Context context)
    {
        if (isOpenUMengManager())
        {
            MobclickAgent.onPause(context);
        }
    }


    /**
     * 获取验证码
     * @param context
     * @param msg
     */
    public static void getCheckCode(Context context,String msg)
    {
        // The msg argument is passed to onEvent as that event's label.
        if (isOpenUMengManager())
            MobclickAgent.onEvent(context, EVENT_GET_CHECK_CODE, msg);
    }


    /**
     * 是在无绑定手机的状态下打开通行证
     * @param context
     * @param msg
     */
    public static void noBindPhoneAccount(Context context,String msg)
    {
        if (isOpenUMengManager())
            MobclickAgent.onEvent(context, EVENT_NO_BIND_PHONE_ACCOUNT, msg);
    }

    /**
     * 打开手机通行证
     * @param context
     * @param msg
     */
    public static void openPasspodActivity(Context context,String msg)
    {
        if (isOpenUMengManager())
            MobclickAgent.onEvent(context, EVENT_OPEN_PASSPOD, msg);
    }


    /**
     * 更改游戏的验证状态
     * @param context
     * @param msg
     */
    public static void changeGameCheckStatus(Context context,String msg)
    {
        if (isOpenUMengManager())
            MobclickAgent.onEvent(context, EVENT_CHANGE_GAME_CHECK_STATUS, msg);

    }

    /**
     * 绑定帐号成功的次数
     * @param context
     * @param msg
     */
    public static void bindAccountSuccess(Context context,String msg)
    {
        if (isOpenUMengManager())
            MobclickAgent.onEvent(context, EVENT_BIND_ACCOUNT_SUCCESS, msg);

    }


    /**
     * 开始启动应用后输入密码的帐号
     * @param context
     * @param msg
     */
    public static void openStartUpPwd(Context context,String msg)
    {
        if (isOpenUMengManager())
            MobclickAgent.onEvent(context, EVENT_OPEN_START_UP_PWD, msg);
    }


}
