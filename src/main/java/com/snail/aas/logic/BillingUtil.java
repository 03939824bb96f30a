/*
 * Sends billing requests as form-encoded POSTs to LoginDispatcher.PASSPORT_HOST, each built from
 * the aid and session id the LoginDispatcher singleton currently holds plus a fixed gameId of 36.
 * isLogin wraps the caller's listener so that a code 0 reply stores the returned uid before the
 * caller sees the response; queryBalance and buy pass the listener straight through. A login must
 * therefore have filled the dispatcher's aid and session id before any of these calls.
 */
package com.snail.aas.logic;

import com.snail.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计费服务的客户端：登录校验、查询余额、购买。计费服务器在本项目中是一个替身（stubs/server），
 * 它只认登录，余额为0，购买一律未支付。
 */
public class BillingUtil {

	/**
	 * 用登录得到的aid和sessionId向计费服务确认登录，成功时保存计费服务返回的uid。
	 * 应答：{"code":0,"msg":"","uid":"..."}，code非0时msg为原因。
	 */
	public static void isLogin(final HttpUtil.HttpCallbackListener listener) {
		final LoginDispatcher dispatcher = LoginDispatcher.getInstance();
		String params = "aid=" + dispatcher.getAID() + "&sessionId="
				+ dispatcher.getSessionId() + "&gameId=36";
		HttpUtil.post(LoginDispatcher.PASSPORT_HOST + "/billing/isLogin.do", params,
				new HttpUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							// optInt falls back to -1, so a reply without a code counts as not
							// logged in and no uid is saved; a code 0 reply without uid throws
							// JSONException, which is only printed.
							if (obj.optInt("code", -1) == 0) {
								dispatcher.saveUid(obj.getString("uid"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The caller always gets the raw response, whether or not a uid was saved
						// or parsing failed, so it must read code itself.
						listener.onSuccess(response);
					}

					@Override
					public void onFailure(String errorMsg, Throwable error) {
						listener.onFailure(errorMsg, error);
					}
				});
	}

	public static void queryBalance(HttpUtil.HttpCallbackListener listener) {
		LoginDispatcher dispatcher = LoginDispatcher.getInstance();
		String params = "aid=" + dispatcher.getAID() + "&sessionId="
				+ dispatcher.getSessionId() + "&gameId=36";
		HttpUtil.post(LoginDispatcher.PASSPORT_HOST + "/billing/queryBalance.do",
				params, listener);
	}

	public static void buy(String productId, String money, String extend,
			String count, HttpUtil.HttpCallbackListener listener) {
		LoginDispatcher dispatcher = LoginDispatcher.getInstance();
		String params = "aid=" + dispatcher.getAID() + "&sessionId="
				+ dispatcher.getSessionId() + "&gameId=36" + "&productId="
				+ productId + "&money=" + money + "&extend=" + extend
				+ "&count=" + count;
		HttpUtil.post(LoginDispatcher.PASSPORT_HOST + "/billing/buy.do", params,
				listener);
	}
}
