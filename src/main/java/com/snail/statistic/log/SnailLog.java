/*
 * Reports game events to a statistics endpoint by posting form-style parameter strings through
 * HttpUtil. dataCollectionInit stores game, server, account, role and channel values in static
 * fields that every collect method reads, so it must be called first; before that call the ids are
 * 0 and the strings null. Each collect method gathers the Wi-Fi IP and MAC address and signs the
 * game, server and act ids plus the account with buildKey. It then appends a pipe-separated device
 * summary from getExtendData and posts; responses and failures are only logged.
 */
package com.snail.statistic.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.snail.util.HttpUtil;
import com.snail.util.SnailUtil;

public class SnailLog {

	public final static String TAG = "SnailLog";

	public static final String LINE_SEPARATOR = "|";

	public static final int FULL_DATA = 0;

	public static final int SHORT_DATA = 1;

	/**
	 * Public and mutable, and sent as c_type by every event.
	 */
	public static int clientType = 19;

	/**
	 * Public, unlike the other context fields, which only dataCollectionInit sets.
	 */
	public static int sGameId;

	private static int sServerId;

	private static String sServerIp;

	private static String sAccount;

	private static String sRoleName;

	private static String sChannelId;


	public static void dataCollectionInit(int gameId, int serverId, String ip, String account, String roleName, String channelId) {
		sGameId = gameId;
		sServerId = serverId;
		sServerIp = ip;
		sAccount = account;
		sRoleName = roleName;
		sChannelId = channelId;
	}

	/**
	 * 登录事件采集
	 * @param context
	 * @param actTime
	 */
	public static void collectLogin(final Context context, int actTime) {
		// act_result is always 1 here; only collectLoadResource varies it.
		int actResult = 1;
		int actId = 2;
		String localIp = getIPAddress(context);
		String macAddr = getMacAddress(context);
		// The signature covers only the ids and the account; act_time, the role name and
		// extend_data are not part of it.
		String vKey = buildKey(sGameId, sServerId, actId, sAccount);		
		// Only the account and the role name go through Uri.encode; IP, MAC, key and extend_data
		// are appended as they are, so the pipe separators in extend_data are sent raw.
		String params = "game_id=" + sGameId + "&server_id=" + sServerId + "&act_id=" + actId + 
				"&act_result=" + actResult + "&act_time=" + actTime + "&acount=" + Uri.encode(sAccount) + "&role_name=" + Uri.encode(sRoleName) + 
				"&c_ip=" + localIp + "&c_type=" + clientType + "&server_ip=" + sServerIp + "&mac_addr=" + macAddr + 
				"&v_key=" + vKey + "&extend_data=" + getExtendData(context, FULL_DATA);
		String url_string = "http://stats.example/actionimp.json";
		// The callback only logs, so nothing is retried and the caller never learns the outcome.
		HttpUtil.post(url_string, params, new HttpUtil.HttpCallbackListener() {

			@Override
			public void onSuccess(String response) {
				Log.d(TAG, "collectLogin result is " + response);
				
			}

			@Override
			public void onFailure(String errorMsg, Throwable tr) {
				tr.printStackTrace();
			}
		});
	}

	/**
	 * 创建角色事件采集
	 * @param context
	 * @param actTime
	 */
	public static void collectCreateRole(final Context context, int actTime) {
		int actResult = 1;
		// Same as collectLogin except for act_id 3 and the short form of extend_data.
		int actId = 3;
		String localIp = getIPAddress(context);
		String macAddr = getMacAddress(context);
		String vKey = buildKey(sGameId, sServerId, actId, sAccount);		
		String params = "game_id=" + sGameId + "&server_id=" + sServerId + "&act_id=" + actId + 
				"&act_result=" + actResult + "&act_time=" + actTime + "&acount=" + Uri.encode(sAccount) + "&role_name=" + Uri.encode(sRoleName) + 
				"&c_ip=" + localIp + "&c_type=" + clientType + "&server_ip=" + sServerIp + "&mac_addr=" + macAddr + 
				"&v_key=" + vKey + "&extend_data=" + getExtendData(context, SHORT_DATA);
		String url_string = "http://stats.example/actionimp.json";
		HttpUtil.post(url_string, params, new HttpUtil.HttpCallbackListener() {

			@Override
			public void onSuccess(String response) {
				Log.d(TAG, "collectCreateRole result is " + response);
				
			}

			@Override
			public void onFailure(String errorMsg, Throwable tr) {
				tr.printStackTrace();
			}
		});
	}

	/**
	 * 退出事件采集
	 * @param context
	 * @param actTime
	 */
	public static void collectOffLine(final Context context, int actTime) {
		int actResult = 1;
		// Differs from collectCreateRole only in act_id 14.
		int actId = 14;
		String localIp = getIPAddress(context);
		String macAddr = getMacAddress(context);
		String vKey = buildKey(sGameId, sServerId, actId, sAccount);		
		String params = "game_id=" + sGameId + "&server_id=" + sServerId + "&act_id=" + actId + 
				"&act_result=" + actResult + "&act_time=" + actTime + "&acount=" + Uri.encode(sAccount) + "&role_name=" + Uri.encode(sRoleName) + 
				"&c_ip=" + localIp + "&c_type=" + clientType + "&server_ip=" + sServerIp + "&mac_addr=" + macAddr + 
				"&v_key=" + vKey + "&extend_data=" + getExtendData(context, SHORT_DATA);
		String url_string = "http://stats.example/actionimp.json";
		HttpUtil.post(url_string, params, new HttpUtil.HttpCallbackListener() {

			@Override
			public void onSuccess(String response) {
				Log.d(TAG, "collectOffLine result is " + response);
				
			}

			@Override
			public void onFailure(String errorMsg, Throwable tr) {
				tr.printStackTrace();
			}
		});
	}

	/**
	 * 游戏激活事件采集
	 * @param context
	 */
	public static void collectActivation(final Context context) {
		int actId = 30;
		int actResult = 1;
		String localIp = getIPAddress(context);
		String macAddr = getMacAddress(context);
		String vKey = buildKey(sGameId, sServerId, actId, sAccount);		
		// Unlike the login, role and offline events, no act_time is sent; extend_data uses the
		// full form.
		String params = "game_id=" + sGameId + "&server_id=" + sServerId + "&act_id=" + actId + 
				"&act_result=" + actResult + "&acount=" + Uri.encode(sAccount) + "&role_name=" + Uri.encode(sRoleName) + 
				"&c_ip=" + localIp + "&c_type=" + clientType + "&server_ip=" + sServerIp + "&mac_addr=" + macAddr + 
				"&v_key=" + vKey + "&extend_data=" + getExtendData(context, FULL_DATA);
		String url_string = "http://stats.example/actionimp.json";
		HttpUtil.post(url_string, params, new HttpUtil.HttpCallbackListener() {

			@Override
			public void onSuccess(String response) {
				Log.d(TAG, "collectActivation result is " + response);			
			}

			@Override
			public void onFailure(String errorMsg, Throwable tr) {
				tr.printStackTrace();
			}
		});
	}
	
	/**
	 * 游戏加载事件采集
	 * @param context
	 * @param isSuccess
	 */
	public static void collectLoadResource(final Context context, boolean isSuccess) {
		int actId = 31;
		String localIp = getIPAddress(context);
		String macAddr = getMacAddress(context);
		// The only event whose act_result depends on input: 1 for success, 0 otherwise.
		int actResult = isSuccess ? 1 : 0;
		String vKey = buildKey(sGameId, sServerId, actId, sAccount);		
		String params = "game_id=" + sGameId + "&server_id=" + sServerId + "&act_id=" + actId + 
				"&act_result=" + actResult + "&acount=" + Uri.encode(sAccount) + "&role_name=" + Uri.encode(sRoleName) + 
				"&c_ip=" + localIp + "&c_type=" + clientType + "&server_ip=" + sServerIp + "&mac_addr=" + macAddr + 
				"&v_key=" + vKey + "&extend_data=" + getExtendData(context, SHORT_DATA);
		String url_string = "http://stats.example/actionimp.json";
		HttpUtil.post(url_string, params, new HttpUtil.HttpCallbackListener() {

			@Override
			public void onSuccess(String response) {
				Log.d(TAG, "collectLoadResource result is " + response);
				
			}

			@Override
			public void onFailure(String errorMsg, Throwable tr) {
				tr.printStackTrace();
			}
		});
	}

	/**
	 * 通过拼装参数加密生成MD5验证码
	 * @param gameId
	 * @param serverId
	 * @param actId
	 * @param account
	 */
	public static String buildKey(int gameId, int serverId, int actId, String account) {
		// The three ids are added before conversion to text, so gameId 5, serverId 10, actId 2 and
		// account "abc" give "17abc", and different ids with the same sum produce the same input;
		// a null account appends "null".
		String key = String.valueOf((gameId + serverId + actId)) + account;
		String encryptedKey = MD5.encrypt(key);
		Log.d(TAG, "encoded key is " + encryptedKey);
		// The digest from MD5.encrypt is upper-cased before it is returned, while the log shows
		// the form before upper-casing.
		return encryptedKey.toUpperCase();
	}

	/**
	 * 获取mac地址
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		String macAddress = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Without connection info the result is the empty string; otherwise it is whatever
		// WifiInfo reports.
		if (wifiInfo != null) {
			 macAddress = wifiInfo.getMacAddress();
			Log.d(TAG, "mac address is " + macAddress);
		}
		return macAddress;
	}

	/**
	 * 获取IP地址
	 * @param context
	 * @return
	 */
	public static String getIPAddress(Context context) {
		String ipAddress = "";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			int rawIpAddress = wifiInfo.getIpAddress();
			ipAddress = intToIP(rawIpAddress);
			Log.d(TAG, "ip address is " + ipAddress);
		}
		return ipAddress;
	}	

	/**
	 * 将IP地址从整数形式转为字符串形式
	 * 返回形如"192.168.0.1"
	 * @param addr
	 * @return
	 */
	public static String intToIP(int addr) {
		// The low byte is printed first, so 0x0100A8C0 gives 0xC0, 0xA8, 0x00, 0x01, which is
		// 192.168.0.1. Masking with 0xFF discards the sign bits that >> copies in, so a top byte
		// of 0xC0, which makes the int negative, still prints as 192.
		return (addr & 0xFF) + "." +
				((addr >> 8) & 0xFF) + "." +
				((addr >> 16) & 0xFF) + "." +
				((addr >> 24) & 0xFF);
	}

	/**
	 * 获取网络类型
	 * @param context
	 * @return 网络类型
	 */
	public static String getNetworkConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is checked before Wi-Fi, so with both connected the result is "3G", whatever the
		// mobile network type. With neither connected, or with both lookups returning null, the
		// result is the empty string.
		NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null) {
			NetworkInfo.State state = networkInfo.getState();
			if (state == NetworkInfo.State.CONNECTED) {
				return "3G";
			}
		}
		networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null) {
			NetworkInfo.State state = networkInfo.getState();
			if (state == NetworkInfo.State.CONNECTED) {
				return "WIFI";
			}
		}
		return "";
	}

	/**
	 * 获取连接服务器扩展数据
	 * @param context
	 * @return 完整及简要数据，以String的形式返回
	 */
	public static String getExtendData(Context context, int dataType) {
		StringBuilder clientInfo = new StringBuilder();
		// FULL_DATA yields 14 separators around 13 slots. Some slots are always empty, which keeps
		// each field at a fixed position: CPU ABI, empty, build display, empty, empty, brand and
		// model, OS version, IMEI, provider, network type, empty, app version, channel.
		if(dataType == FULL_DATA) {
			clientInfo.append(LINE_SEPARATOR);
			clientInfo.append(android.os.Build.CPU_ABI);//CPU信息
			clientInfo.append(LINE_SEPARATOR);//下一条 GPU 信息(无法获取)
			clientInfo.append(LINE_SEPARATOR);
			clientInfo.append(android.os.Build.DISPLAY);//系统构建号
			clientInfo.append(LINE_SEPARATOR);//下一条 显示分辨率（用户不可获取）
			clientInfo.append(LINE_SEPARATOR);//下一条 密度（用户不可获取）
			clientInfo.append(LINE_SEPARATOR);
			clientInfo.append(android.os.Build.BRAND).append(" ").append(android.os.Build.MODEL);//设备型号
			clientInfo.append(LINE_SEPARATOR);
			clientInfo.append("Android ").append(android.os.Build.VERSION.RELEASE);//操作系统版本
			clientInfo.append(LINE_SEPARATOR);
			clientInfo.append(SnailUtil.getIMEICode());
			clientInfo.append(LINE_SEPARATOR);
			clientInfo.append(SnailUtil.getProviderName());
			clientInfo.append(LINE_SEPARATOR);
			clientInfo.append(getNetworkConnection(context));//网络
			clientInfo.append(LINE_SEPARATOR);//下一条 接入点（用户不可获取）
			clientInfo.append(LINE_SEPARATOR);
			clientInfo.append(SnailUtil.getAppVersion());//客户端版本
			clientInfo.append(LINE_SEPARATOR);
			clientInfo.append(sChannelId);//渠道号
			clientInfo.append(LINE_SEPARATOR);		
		}
		else if (dataType == SHORT_DATA) {
			clientInfo.append(LINE_SEPARATOR);
			clientInfo.append(SnailUtil.getIMEICode());
			clientInfo.append(LINE_SEPARATOR);
			clientInfo.append(SnailUtil.getAppVersion());//客户端版本
			clientInfo.append(LINE_SEPARATOR);
			clientInfo.append(sChannelId);//渠道号
			clientInfo.append(LINE_SEPARATOR);	
		}
		return clientInfo.toString();
	}
}
