/*
 * A lazily created singleton of mutable public fields. The host strings and isSandbox are read
 * from system properties once, when the instance is made, so setting a property later has no
 * effect. The MS constants are read once, when the class loads.
 */
package com.gardatra.mobilewoniu;

import com.gardatra.mobilewoniu.entity.Account;

/**
 * 运行时数据缓存：服务器地址、设备号、绑定中的临时账号。
 * 服务器地址是设置：Java 系统属性 mobilewoniu.host.&lt;name&gt;，未设置时用下面的默认值。
 */
public class DataCache {

	public static final String SMS_TYPE_BIND = "1";// 绑定手机的短信验证码
	public static final String SMS_TYPE_UNTYING = "2";// 解绑的短信验证码

	// 消息推送服务器（长连接）；PushService 以设置 mobilewoniu.push.host 覆盖主机名
	public static final String MS_HOST_NAME = "ms.api.example";
	public static final String MS_USER_NAME = System.getProperty("mobilewoniu.ms.user", "stub-ms-user");
	public static final String MS_USER_PWD = System.getProperty("mobilewoniu.ms.pwd", "stub-ms-pwd");
	public static final String MS_SANDBOX_HOST_NAME = "ms.sandbox.api.example";
	public static final String MS_SANDBOX_USER_NAME = System.getProperty("mobilewoniu.ms.sandboxUser", "stub-ms-sandbox-user");
	public static final String MS_SANDBOX_USER_PWD = System.getProperty("mobilewoniu.ms.sandboxPwd", "stub-ms-sandbox-pwd");

	private static DataCache instance;

	/**
	 * Boolean.getBoolean is true only when the property equals true, ignoring case; a missing
	 * property or any other value means false.
	 */
	public boolean isSandbox = Boolean.getBoolean("mobilewoniu.sandbox");

	public String nuidunOfficialHost = host("nuidun", "https://shield.api.example");
	public String nuidunSandHost = host("nuidunSandbox", "https://shield.sandbox.api.example");
	public String oneKeyOfficialHost = host("oneKey", "https://cloud.api.example");
	public String oneKeySandHost = host("oneKeySandbox", "https://cloud.sandbox.api.example");
	public String ssoOfficialHost = host("sso", "https://sso.example");
	public String ssoSandHost = host("ssoSandbox", "https://sso.sandbox.example");

	/**
	 * Starts as the empty string rather than null, unlike oldDeviceNum, seed and deviceIMEI.
	 */
	public String deviceNum = "";// 设备号，App 启动时从配置读出
	public String oldDeviceNum;// 旧设备号（ANDROID_ID）
	public String seed;// 本地账号加密种子，16位
	public String deviceIMEI;
	public Account tempAccount;// 绑定流程中尚未保存的账号

	/**
	 * Synchronized, so two threads cannot create two instances.
	 */
	public static synchronized DataCache getInstance() {
		if (instance == null)
			instance = new DataCache();
		return instance;
	}

	private static String host(String name, String def) {
		return System.getProperty("mobilewoniu.host." + name, def);
	}
}
