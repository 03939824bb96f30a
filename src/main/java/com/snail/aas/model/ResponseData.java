/*
 * Holds, in one lazily created process-wide instance, the values a one-key registration exchange
 * sets: the receive and send states and the target and own phone numbers. getInstance is
 * synchronized so concurrent first calls still share one object; fields start at 0 and null until
 * set.
 */
package com.snail.aas.model;

/**
 * 一键注册过程中服务器下发的配置和本机号码。
 */
public class ResponseData {

	private static ResponseData instance;

	private int receiveState;
	private int sendState;
	private String targetNumber;
	private String myNumber;

	public static synchronized ResponseData getInstance() {
		if (instance == null) {
			instance = new ResponseData();
		}
		return instance;
	}

	public int getReceiveState() {
		return receiveState;
	}

	public void setReceiveState(int receiveState) {
		this.receiveState = receiveState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public String getTargetNumber() {
		return targetNumber;
	}

	public void setTargetNumber(String targetNumber) {
		this.targetNumber = targetNumber;
	}

	public void setMyNumber(String myNumber) {
		this.myNumber = myNumber;
	}
}
