package com.snail.util;

/**
 * 登录组件与统计使用的HTTP工具：即宿主应用的HttpUtil（post及HttpCallbackListener）。
 */
public class HttpUtil extends com.gardatra.mobilewoniu.utils.HttpUtil {
}
