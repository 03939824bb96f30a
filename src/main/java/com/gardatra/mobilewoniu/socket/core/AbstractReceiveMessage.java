/*
 * Subclasses receive each decoded server message through doAction, with the group and command kept
 * as raw bytes.
 */
package com.gardatra.mobilewoniu.socket.core;

/**
 * 收到服务器消息后的处理类，mainType为组号，subType为命令号，message为消息的json体
 */
public abstract class AbstractReceiveMessage {

	public abstract void doAction(byte mainType, byte subType, String message);
}
