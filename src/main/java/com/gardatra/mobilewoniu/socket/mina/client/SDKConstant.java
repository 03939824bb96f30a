/*
 * Static configuration and shared state for the MS client: server address, credentials, the
 * receive callback, the connection flag, application and client ids, timer values and the connect
 * timeout. It also builds the register and unregister bodies from templates. All fields are plain
 * statics changed through setters, and their values are read when the client builds its connector,
 * connects or registers. The setters should therefore run before ClientBootStrap.start for the
 * values to apply to that connection.
 */
package com.gardatra.mobilewoniu.socket.mina.client;

import com.gardatra.mobilewoniu.socket.core.AbstractReceiveMessage;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 常量类
 */
public class SDKConstant {

	private static String hostName = "127.0.0.1";
	private static int port = 11011;
	private static String userName = "ms_client";
	private static String passwd = "<password>";
	/**
	 * Each uppercase _DATA placeholder is replaced in assemblyRegisterData, while TARGET stays 0.
	 */
	private static final String REGISTER_DATA_TEMPLATE = "{\"AID\":\"AID_DATA\",\"APPLICATIONID\":\"APPID_DATA\",\"CLIENTID\":\"CLIENTID_DATA\",\"CLIENTNAME\":\"SNAIL-LOGIN-SERVER-SDK\",\"TAG\":\"TAG_DATA\",\"TARGET\":\"0\" }";
	private static final String UN_REGISTER_DATA_TEMPLATE = "{\"APPLICATIONID\":\"APPID_DATA\",\"CLIENTID\":\"CLIENTID_DATA\"}";
	private static AbstractReceiveMessage receiveMessage;
	/**
	 * MSMinaClient and the handler replace this object rather than setting its value, so a
	 * reference kept from getConnectOK does not see later changes; read it afresh each time.
	 */
	private static AtomicBoolean isConnectOK = new AtomicBoolean(false);
	/**
	 * No default: assemblyRegisterData and assemblyUnRegisterData both need appID and clientId to
	 * be set.
	 */
	private static String appID;// 应用程序id
	private static String clientId;// 客户端的id
	private static String aid = "150150150";
	private static String tag = "tag";
	/**
	 * ClientBootStrap passes delay and period to NetworkMonitorTimer.start.
	 */
	private static long delay = 15000L;
	private static long period = 5000L;
	private static int heartbeatInterval = 100;
	/**
	 * Milliseconds, passed to the connector's connect timeout.
	 */
	private static long connectTimeOut = 15000L;

	public static String getHostName() {
		return hostName;
	}

	public static void setHostName(String hostName) {
		SDKConstant.hostName = hostName;
	}

	public static int getPort() {
		return port;
	}

	public static void setPort(int port) {
		SDKConstant.port = port;
	}

	public static String getUserName() {
		return userName;
	}

	public static void setUserName(String userName) {
		SDKConstant.userName = userName;
	}

	public static String getPasswd() {
		return passwd;
	}

	public static void setPasswd(String passwd) {
		SDKConstant.passwd = passwd;
	}

	public static AbstractReceiveMessage getReceiveMessage() {
		return receiveMessage;
	}

	public static void setReceiveMessage(
			AbstractReceiveMessage abstractReceiveMessage) {
		receiveMessage = abstractReceiveMessage;
	}

	/**
	 * 组装注册命令消息体
	 */
	public static String assemblyRegisterData() {
		// With the default aid 150150150 and tag tag, plus appID app1 and clientId c1, this gives
		// {"AID":"150150150","APPLICATIONID":"app1","CLIENTID":"c1",...,"TAG":"tag","TARGET":"0"
		// }. A null appID or clientId makes String.replace throw NullPointerException.
		return REGISTER_DATA_TEMPLATE.replace("AID_DATA", aid)
				.replace("APPID_DATA", appID)
				.replace("CLIENTID_DATA", clientId).replace("TAG_DATA", tag);
	}

	/**
	 * 组装注销命令消息体
	 */
	public static String assemblyUnRegisterData() {
		// Same substitution for the two-field unregister body: app1 and c1 give
		// {"APPLICATIONID":"app1","CLIENTID":"c1"}.
		return UN_REGISTER_DATA_TEMPLATE.replace("APPID_DATA", appID).replace(
				"CLIENTID_DATA", clientId);
	}

	public static AtomicBoolean getConnectOK() {
		return isConnectOK;
	}

	public static void setConnectOK(AtomicBoolean isConnectOK) {
		SDKConstant.isConnectOK = isConnectOK;
	}

	public static String getAppID() {
		return appID;
	}

	public static void setAppID(String appID) {
		SDKConstant.appID = appID;
	}

	public static String getClientId() {
		return clientId;
	}

	public static void setClientId(String clientId) {
		SDKConstant.clientId = clientId;
	}

	public static String getAid() {
		return aid;
	}

	public static void setAid(String aid) {
		SDKConstant.aid = aid;
	}

	public static String getTag() {
		return tag;
	}

	public static void setTag(String tag) {
		SDKConstant.tag = tag;
	}

	public static long getDelay() {
		return delay;
	}

	public static void setDelay(long delay) {
		SDKConstant.delay = delay;
	}

	public static long getPeriod() {
		return period;
	}

	public static void setPeriod(long period) {
		SDKConstant.period = period;
	}

	public static int getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public static void setHeartbeatInterval(int heartbeatInterval) {
		SDKConstant.heartbeatInterval = heartbeatInterval;
	}

	public static long getConnectTimeOut() {
		return connectTimeOut;
	}

	public static void setConnectTimeOut(long connectTimeOut) {
		SDKConstant.connectTimeOut = connectTimeOut;
	}
}
