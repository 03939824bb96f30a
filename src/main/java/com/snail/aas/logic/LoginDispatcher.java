/*
 * Runs the passport login flow behind the launch screen. queryState reads the server config, then
 * either logs in with a stored aid or sends a registration SMS carrying the device UUID. After the
 * SMS, loopForResponse polls until the server reports this phone's number, then logs in,
 * registers, or hands off to the register screen. Every successful login ends in parseLoginResult,
 * which stores the credentials AES-encrypted through ShareUtil and runs checkIsLogin before
 * forwardTo leaves the activity. Failures show a toast and call LaunchActivity.mActivity.end(): no
 * argument for one-key flows, end(0) for the account login screen, end(1) for registration.
 */
package com.snail.aas.logic;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.snail.SnailApp;
import com.snail.aas.model.ResponseData;
import com.snail.aas.ui.LaunchActivity;
import com.snail.aas.ui.RegisterActivity;
import com.snail.statistic.code.Codecs;
import com.snail.statistic.log.MD5;
import com.snail.statistic.register.EncryptUtils;
import com.snail.util.HttpUtil;
import com.snail.util.ShareUtil;
import com.snail.util.SnailUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginDispatcher {

	/**
	 * Base URL for every passport request; a system property of this name overrides the built-in
	 * default.
	 */
	static final String PASSPORT_HOST = System.getProperty(
			"mobilewoniu.host.passport", "http://203.0.113.36:80");

	/**
	 * Lazily created by getInstance and kept for the life of the process.
	 */
	private static LoginDispatcher mDispatcher = null;
	/**
	 * Static, but assigned in the constructor, so it is bound to the Looper of the thread that
	 * first calls getInstance. All delayed retries, timeouts and follow-up logins are posted here,
	 * and they show toasts, so that first call must come from a thread with a Looper.
	 */
	private static Handler handler = null;
	/**
	 * Posted 20 s after sendTextMessage is called. Unless removeTimeoutRunnable cancels it first,
	 * it toasts a timeout and ends LaunchActivity.
	 */
	private Runnable sendSMSTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			Toast.makeText(LaunchActivity.mActivity, "注册短信发送超时",
					Toast.LENGTH_SHORT).show();
			LaunchActivity.mActivity.end();
		}
	};

	/**
	 * Polls already spent in the current loopForResponse session. It is reset to 0 on a matched
	 * number, on a JSON error, and when the budget of 8 runs out.
	 */
	private int loopCount;
	private SmsManager smsManager;

	private LoginDispatcher() {
		handler = new Handler();
		smsManager = SmsManager.getDefault();
	}

	/**
	 * Synchronized so that two threads racing on the first call still create only one instance,
	 * and therefore only one Handler.
	 */
	public static synchronized LoginDispatcher getInstance() {
		if (mDispatcher == null) {
			mDispatcher = new LoginDispatcher();
		}

		return mDispatcher;
	}

	/**
	 * Each getter reads its preference and decrypts it, so this is true only when all five values
	 * decrypt to non-empty strings.
	 */
	public boolean isLogin() {
		if (TextUtils.isEmpty(getToken()) || TextUtils.isEmpty(getAID())
				|| TextUtils.isEmpty(getAccount())
				|| TextUtils.isEmpty(getSessionId()) || TextUtils.isEmpty(getUid()))
			return false;
		else
			return true;
	}
	
	/**
	 * Launches the login screen through an implicit intent, but only when some activity resolves
	 * it; starting an unresolved intent would throw ActivityNotFoundException. The return value
	 * says whether it was launched, and the result comes back to the caller's onActivityResult
	 * with request code 10037.
	 */
	public boolean forwardToLogin(Activity activity) {
		// 进入登录界面
		boolean hasLogin = false;
		Intent intent = new Intent();
		intent.setAction("com.tortetro.cjg.action.LAUNCH_ACTION");
		intent.addCategory("com.tortetro.cjg.category.TO_LOGIN");
		intent.putExtra("com.tortetro.cjg.LOGIN_BACK_TO_GAME",true);
		PackageManager packageManager = activity.getPackageManager();

		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		if (list.size() > 0) {
			activity.startActivityForResult(intent,10037);
			hasLogin = true;
		}
		return hasLogin;
	}
	
	public boolean checkAID() {
		if (TextUtils.isEmpty(getAID()))
			return false;
		else
			return true;
	}

	/**
	 * Every saveX/getX pair stores hex AES cipher text under its own short preference key, using
	 * the same key string for all five values.
	 */
	public void saveToken(String token) {
		ShareUtil.save("t_k",
				Codecs.aesEncryptHex(token, "PLACEHOLDER_KEY_"));
	}

	public String getToken() {
		// A value that was never saved reads as the empty default and is returned as "" without
		// trying to decrypt it; the same holds for the other getters below.
		String token = ShareUtil.read("t_k", "");
		if (!TextUtils.isEmpty(token))
			token = Codecs.aesDecryptHex(token, "PLACEHOLDER_KEY_");
		return token;
	}

	public void saveAID(String aid) {
		ShareUtil.save("a_i",
				Codecs.aesEncryptHex(aid, "PLACEHOLDER_KEY_"));
	}

	public String getAID() {
		String aid = ShareUtil.read("a_i", "");
		if (!TextUtils.isEmpty(aid))
			aid = Codecs.aesDecryptHex(aid, "PLACEHOLDER_KEY_");
		return aid;
	}

	public void saveAccount(String account) {
		ShareUtil.save("p_n",
				Codecs.aesEncryptHex(account, "PLACEHOLDER_KEY_"));
	}

	public String getAccount() {
		String account = ShareUtil.read("p_n",
				"");
		if (!TextUtils.isEmpty(account))
			account = Codecs.aesDecryptHex(account, "PLACEHOLDER_KEY_");
		return account;
	}
	
	public void saveSessionId(String sessionId) {
		ShareUtil.save("s_i",
				Codecs.aesEncryptHex(sessionId, "PLACEHOLDER_KEY_"));
	}

	public String getSessionId() {
		String sessionId = ShareUtil.read("s_i", "");
		if (!TextUtils.isEmpty(sessionId))
			sessionId = Codecs.aesDecryptHex(sessionId, "PLACEHOLDER_KEY_");
		return sessionId;
	}
	
	public void saveUid(String uid) {
		ShareUtil.save("u_i",
				Codecs.aesEncryptHex(uid, "PLACEHOLDER_KEY_"));
	}

	public String getUid() {
		String uid = ShareUtil.read("u_i", "");
		if (!TextUtils.isEmpty(uid))
			uid = Codecs.aesDecryptHex(uid, "PLACEHOLDER_KEY_");
		return uid;
	}

	/**
	 * Does its work on a new thread and posts UI work back through handler. It expects queryState
	 * to have stored the target number in ResponseData already. The 20-second timeout starts only
	 * after sendTextMessage has been called.
	 */
	public void sendRegSMS() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String UUID = SnailUtil.getUUID();
				// "0" is treated as the failed result of getUUID here and in oneKeyLogin and
				// generalLogin.
				if ("0".equals(UUID)) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(SnailApp.getContext(), "无法获取设备唯一号",
									Toast.LENGTH_SHORT).show();
							LaunchActivity.mActivity.end();
						}
					});
				} else {
					// 发送注册短信
					String content = "SWA#" + UUID;
					Intent intent = new Intent("com.snail.mobile.SEND_REG_SMS");
					// Fires a broadcast with this action once the SMS send completes. Request code
					// 0 with flags 0 means repeated calls get back the same PendingIntent.
					PendingIntent sentPI = PendingIntent.getBroadcast(
							SnailApp.getContext(), 0, intent, 0);
					smsManager.sendTextMessage(ResponseData.getInstance()
							.getTargetNumber(), null, content, sentPI, null);
					handler.postDelayed(sendSMSTimeoutRunnable, 20000L);
				}
			}
		}).start();
	}

	/**
	 * Cancels the pending send timeout; it does nothing if none is queued.
	 */
	public void removeTimeoutRunnable() {
		handler.removeCallbacks(sendSMSTimeoutRunnable);
	}

	/**
	 * Sends gameId=36 and acts on the first element of "data" only. Both msgcode other than 1 and
	 * an empty array end the activity.
	 */
	public void queryState() {
		HttpUtil.post(PASSPORT_HOST + "/passport/queryConfig.do", "gameId=36",
				new HttpUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String response) {
						Log.d("TAG", "result is " + response);
						try {
							JSONObject obj = new JSONObject(response);
							int msgcode = obj.getInt("msgcode");
							if (msgcode == 1) {
								JSONArray array = obj.getJSONArray("data");
								if (array.length() > 0) {
									JSONObject target = array.getJSONObject(0);
									boolean sendSms = target
											.getBoolean("sendSms");
									// Takes the SMS path when the server asks for SMS or no aid is
									// stored. For example, sendSms false with a stored aid goes to
									// oneKeyLogin, while sendSms false without an aid still
									// registers by SMS.
									if (sendSms || !checkAID()) {
										int sendSt = target.getInt("sendState");
										int receiveSt = target
												.getInt("receiveState");
										String targetNum = target
												.getString("targetNumber");
										ResponseData rd = ResponseData
												.getInstance();
										// These values must be stored before sendRegSMS runs,
										// because it reads targetNumber. shouldQuickRegister later
										// reads receiveState.
										rd.setReceiveState(receiveSt);
										rd.setSendState(sendSt);
										rd.setTargetNumber(targetNum);
										// Only sendState 1 allows the SMS to be sent; any other
										// value ends the activity.
										if (sendSt == 1) {
											// 上行通道开启，发送注册短信
											sendRegSMS();
										} else {
											Toast.makeText(SnailApp.getContext(),
													"上行通道已关闭",
													Toast.LENGTH_SHORT).show();
											LaunchActivity.mActivity.end();
										}
									} else {
										oneKeyLogin(getAID());
									}
								} else {
									Toast.makeText(SnailApp.getContext(),
											"服务器返回数据异常", Toast.LENGTH_SHORT)
											.show();
									LaunchActivity.mActivity.end();
								}
							} else {
								// 数据错误
								Toast.makeText(SnailApp.getContext(), "操作失败",
										Toast.LENGTH_SHORT).show();
								LaunchActivity.mActivity.end();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(SnailApp.getContext(), "服务器返回数据异常",
									Toast.LENGTH_SHORT).show();
							LaunchActivity.mActivity.end();
						}
					}

					@Override
					public void onFailure(String errorMsg, Throwable error) {
						error.printStackTrace();
						Toast.makeText(SnailApp.getContext(), "网络连接异常",
								Toast.LENGTH_SHORT).show();
						LaunchActivity.mActivity.end();
					}
				});
	}

	/**
	 * Polls every 3 s against a budget of 8. An empty "mobile" adds 1 and a network failure adds
	 * 3. If every poll comes back empty, polls run at counts 0 to 7, which is 8 requests. If every
	 * poll fails, only 3 requests run (0, 3, 6) before the count reaches 9. The same data string
	 * is resent on every retry.
	 */
	public void loopForResponse(final String data) {
		if (loopCount < 8) {
			HttpUtil.post(PASSPORT_HOST + "/passport/queryMobilePreRegisterInfo.do", data,
					new HttpUtil.HttpCallbackListener() {

						@Override
						public void onSuccess(String response) {
							Log.d("TAG", "loop result is " + response);
							JSONObject obj;
							try {
								obj = new JSONObject(response);
								String myNumber = obj.getString("mobile");
								// An empty mobile means the server has not matched the SMS yet, so
								// try again later.
								if (TextUtils.isEmpty(myNumber)) {
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											loopCount++;
											loopForResponse(data);
										}
									}, 3000L);
								} else {
									// Reset here so the next polling session starts with the full
									// budget.
									loopCount = 0;
									ResponseData.getInstance().setMyNumber(
											myNumber);

									String aid = obj.getString("aid");
									// A non-empty aid means the number is already registered.
									// Otherwise one-key registration needs a non-empty mobileType
									// and receiveState 1 from queryState, and it registers with an
									// empty password.
									if (isRegistered(aid)) {
										// 已注册
										oneKeyLogin(aid);
									} else {
										String mobile_type = obj
												.getString("mobileType");
										if (shouldQuickRegister(mobile_type)) {
											// 可以一键注册
											register(myNumber, "", true);
										} else {
											// 不能一键注册，弹出注册界面
											showRegisterActivity();
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								loopCount = 0;
								Toast.makeText(SnailApp.getContext(),
										"服务器返回数据异常", Toast.LENGTH_SHORT).show();
								LaunchActivity.mActivity.end();
							}
						}

						@Override
						public void onFailure(String errorMsg, Throwable error) {
							error.printStackTrace();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									loopCount += 3;
									loopForResponse(data);
								}
							}, 3000L);
						}
					});
		} else {
			// 轮询次数用尽
			loopCount = 0;
			Toast.makeText(SnailApp.getContext(), "一键注册失败", Toast.LENGTH_SHORT)
					.show();
			LaunchActivity.mActivity.end();
		}
	}

	/**
	 * Uses the first device identifier that passes its length check, in this order: SIM serial
	 * over 10 chars, phone number over 5, IMEI over 10, MAC over 10. For example, with no SIM
	 * serial a 6-character phone number is taken and IMEI is never read. isOneKeyLogin decides
	 * both the follow-up login and which end() variant every failure uses.
	 */
	public void register(final String myNumber, final String password,
			final boolean isOneKeyLogin) {
		String deviceId = "";
		String deviceIdTemp = SnailUtil.getSimSerial();
		if (!TextUtils.isEmpty(deviceIdTemp) && deviceIdTemp.length() > 10) {
			deviceId = deviceIdTemp;
		} else {
			deviceIdTemp = SnailUtil.getPhoneNumber();
			if (!TextUtils.isEmpty(deviceIdTemp) && deviceIdTemp.length() > 5) {
				deviceId = deviceIdTemp;
			} else {
				deviceIdTemp = SnailUtil.getIMEICode();
				if (!TextUtils.isEmpty(deviceIdTemp)
						&& deviceIdTemp.length() > 10) {
					deviceId = deviceIdTemp;
				} else {
					deviceIdTemp = SnailUtil.getMacAddress();
					if (!TextUtils.isEmpty(deviceIdTemp)
							&& deviceIdTemp.length() > 10) {
						deviceId = deviceIdTemp;
					}
				}
			}
		}
		// When no source qualifies, nothing is sent.
		if (TextUtils.isEmpty(deviceId)) {
			Toast.makeText(SnailApp.getContext(), "无法获取设备唯一号",
					Toast.LENGTH_SHORT).show();
			if (isOneKeyLogin) {
				LaunchActivity.mActivity.end();
			} else {
				LaunchActivity.mActivity.end(1);
			}
		} else {
			StringBuilder builder = new StringBuilder();
			// The user name goes through EncryptUtils and the password is only Uri-encoded here,
			// while generalLogin sends an MD5 of it. fromValue is appVersion|A0001|deviceId and is
			// appended without URL encoding.
			String account = EncryptUtils.encode(myNumber);
			builder.append("userName").append("=").append(account)
					.append("&");
			builder.append("pwd").append("=").append(Uri.encode(password)).append("&");
			builder.append("gid=36")
					.append("&");
			builder.append("pid=7")
					.append("&");
			builder.append("fromValue").append("=")
					.append(SnailUtil.getAppVersion()).append("|A0001|")
					.append(deviceId);
			HttpUtil.post(PASSPORT_HOST + "/passport/oneKeyToRegister.do", builder.toString(),
					new HttpUtil.HttpCallbackListener() {

						@Override
						public void onSuccess(String response) {
							Log.d("TAG", "register result is " + response);
							try {
								JSONObject obj = new JSONObject(response);
								int msgCode = obj.getInt("msgcode");
								if (msgCode == 1) {
									final String aid = obj.getString("aid");
									// After msgcode 1 it waits 2.5 s before logging in. One-key
									// login uses the returned aid; otherwise it logs in with the
									// same number and password through generalLogin.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											if (isOneKeyLogin) {
												oneKeyLogin(aid);
											} else {
												generalLogin(myNumber, password);
											}
										}
									}, 2500);
								} else {
									Toast.makeText(SnailApp.getContext(),
											"一键注册失败", Toast.LENGTH_SHORT).show();
									if (isOneKeyLogin) {
										LaunchActivity.mActivity.end();
									} else {
										LaunchActivity.mActivity
												.end(1);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(SnailApp.getContext(),
										"服务器返回数据异常", Toast.LENGTH_SHORT).show();
								if (isOneKeyLogin) {
									LaunchActivity.mActivity.end();
								} else {
									LaunchActivity.mActivity
											.end(1);
								}
							}
						}

						@Override
						public void onFailure(String errorMsg, Throwable error) {
							Log.e("TAG", errorMsg, error);
							Toast.makeText(SnailApp.getContext(), "一键注册失败",
									Toast.LENGTH_SHORT).show();
							if (isOneKeyLogin) {
								LaunchActivity.mActivity.end();
							} else {
								LaunchActivity.mActivity
										.end(1);
							}
						}
					});
		}
	}

	/**
	 * Sends uuid, aid and gameId. The response goes to parseLoginResult flagged as one-key, so its
	 * failures end with end().
	 */
	public void oneKeyLogin(String aid) {
		String UUID = SnailUtil.getUUID();
		if (!"0".equals(UUID)) {
			// 处理一键登录
			StringBuilder builder = new StringBuilder();
			builder.append("uuid").append("=").append(UUID).append("&");
			builder.append("aid").append("=").append(aid).append("&");
			builder.append("gameId=36");
			HttpUtil.post(PASSPORT_HOST + "/passport/oneKeyToLogin.do", builder.toString(),
					new HttpUtil.HttpCallbackListener() {

						@Override
						public void onSuccess(String response) {
							parseLoginResult(response, true);
						}

						@Override
						public void onFailure(String errorMsg, Throwable error) {
							Toast.makeText(SnailApp.getContext(), "登录失败",
									Toast.LENGTH_SHORT).show();
							LaunchActivity.mActivity.end();
						}
					});
		} else {
			Toast.makeText(SnailApp.getContext(), "无法获取设备唯一号",
					Toast.LENGTH_SHORT).show();
			LaunchActivity.mActivity.end();
		}
	}

	/**
	 * The account is encoded with EncryptUtils and the password is sent as its MD5. Failures here
	 * end with end(0) so control returns to the login screen.
	 */
	public void generalLogin(String account, String pwd) {
		String UUID = SnailUtil.getUUID();
		if (!"0".equals(UUID)) {
			StringBuilder builder = new StringBuilder();
			builder.append("account").append("=")
					.append(EncryptUtils.encode(account)).append("&");
			builder.append("pwd").append("=").append(MD5.encrypt(pwd))
					.append("&");
			builder.append("uuid").append("=").append(UUID).append("&");
			builder.append("gameId=36");
			HttpUtil.post(PASSPORT_HOST + "/passport/generalLogin.do", builder.toString(),
					new HttpUtil.HttpCallbackListener() {

						@Override
						public void onSuccess(String response) {
							parseLoginResult(response, false);
						}

						@Override
						public void onFailure(String errorMsg, Throwable error) {
							Log.e("TAG", errorMsg, error);
							Toast.makeText(SnailApp.getContext(), "登录失败",
									Toast.LENGTH_SHORT).show();
							LaunchActivity.mActivity.end(0);
						}
					});
		} else {
			Toast.makeText(SnailApp.getContext(), "无法获取设备唯一号",
					Toast.LENGTH_SHORT).show();
			LaunchActivity.mActivity.end(0);
		}
	}
	
	/**
	 * The logout request is not awaited, and local state is cleared at once. The aid is kept when
	 * the last login was one-key (o_k true), so a later queryState with sendSms false can log
	 * straight back in through oneKeyLogin without another SMS.
	 */
	public void logout(String aid) {
		String UUID = SnailUtil.getUUID();
		StringBuilder builder = new StringBuilder();
		builder.append("uuid").append("=").append(UUID).append("&");
		builder.append("aid").append("=").append(aid).append("&");
		builder.append("gameId=36");
		HttpUtil.post(PASSPORT_HOST + "/passport/oneKeyToLogout.do", builder.toString(),
				new HttpUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String response) {
						Log.d("TAG", "logout result is " + response);
					}

					@Override
					public void onFailure(String errorMsg, Throwable error) {
						error.printStackTrace();
					}
				});
		boolean isOneKey = ShareUtil.read("o_k", false);
		if (!isOneKey) {
			ShareUtil.clear("a_i");
		}
		ShareUtil.clear("o_k");
		ShareUtil.clear("p_n");
		ShareUtil.clear("t_k");
		ShareUtil.clear("s_i");
		ShareUtil.clear("u_i");
	}

	// 显示注册界面
	public void showRegisterActivity() {
		// 注册界面由登录界面打开，注册结果经登录界面交回LaunchActivity
		LaunchActivity.mActivity.end(1);
	}

	/**
	 * When the activity was started for a result, the stored uid is returned and the session id is
	 * passed as the token, then the activity finishes. Otherwise the host package's AFTER_LOGIN
	 * action is started instead.
	 */
	public void forwardTo() {

		if (LaunchActivity.mActivity.isBackToGame()) {
			Intent data = new Intent();
			data.putExtra("com.tortetro.cjg.UID", getUid());
			data.putExtra("com.tortetro.cjg.TOKEN", getSessionId());
			LaunchActivity.mActivity.setResult(Activity.RESULT_OK,data);
			LaunchActivity.mActivity.finish();
		} else {
			Intent intent = new Intent(SnailUtil.getAppPackage()
					+ ".mobile.android.AFTER_LOGIN");
			LaunchActivity.mActivity.startActivity(intent);
			LaunchActivity.mActivity.finish();
		}
	}

	/**
	 * On msgcode 1 with a non-empty sessionId it stores account and aid, and stores sessionId both
	 * as token and as session id, then starts checkIsLogin. Any other outcome clears every
	 * preference, aid included, so the next queryState takes the SMS path. Codes 13104 to 13106
	 * only change the toast text. A JSON error ends with end() in both flows and clears nothing.
	 */
	private void parseLoginResult(String response, boolean isOneKeyLogin) {
		Log.d("TAG", "login result received");
		try {
			JSONObject obj = new JSONObject(response);
			int msgCode = obj.getInt("msgcode");
			if (msgCode == 1) {
				String sessionId = obj.getString("sessionId");
				if (!TextUtils.isEmpty(sessionId)) {
					String account = obj.getString("account");
					String aid = obj.getString("aid");
					saveAccount(account);
					saveAID(aid);
					saveToken(sessionId);
					saveSessionId(sessionId);
					checkIsLogin(isOneKeyLogin);
					// Records which path produced this login; logout reads it to decide whether to
					// keep the aid.
					ShareUtil.save("o_k", isOneKeyLogin);
				} else {
					ShareUtil.clearAll();
					Toast.makeText(SnailApp.getContext(), "登录失败",
							Toast.LENGTH_SHORT).show();
					if (isOneKeyLogin) {
						LaunchActivity.mActivity.end();
					} else {
						LaunchActivity.mActivity.end(0);
					}
				}
			} else if (msgCode == 13106) {
				// 账号冻结
				ShareUtil.clearAll();
				Toast.makeText(SnailApp.getContext(), "账号已冻结",
						Toast.LENGTH_SHORT).show();
				if (isOneKeyLogin) {
					LaunchActivity.mActivity.end();
				} else {
					LaunchActivity.mActivity.end(0);
				}
			} else if (msgCode == 13105) {
				// 账号锁定
				ShareUtil.clearAll();
				Toast.makeText(SnailApp.getContext(), "账号被锁定",
						Toast.LENGTH_SHORT).show();
				if (isOneKeyLogin) {
					LaunchActivity.mActivity.end();
				} else {
					LaunchActivity.mActivity.end(0);
				}
			} else if (msgCode == 13104) {
				// 密码不正确
				ShareUtil.clearAll();
				Toast.makeText(SnailApp.getContext(), "密码不正确",
						Toast.LENGTH_SHORT).show();
				if (isOneKeyLogin) {
					LaunchActivity.mActivity.end();
				} else {
					LaunchActivity.mActivity.end(0);
				}
			} else {
				ShareUtil.clearAll();
				Toast.makeText(SnailApp.getContext(), "登录失败",
						Toast.LENGTH_SHORT).show();
				if (isOneKeyLogin) {
					LaunchActivity.mActivity.end();
				} else {
					LaunchActivity.mActivity.end(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(SnailApp.getContext(), "服务器返回数据异常",
					Toast.LENGTH_SHORT).show();
			LaunchActivity.mActivity.end();
		}
	}
	
	/**
	 * Only logs the balance query response or error.
	 */
	private void checkqueryBalance() {
		BillingUtil.queryBalance(new HttpUtil.HttpCallbackListener() {

			@Override
			public void onSuccess(String response) {
				Log.d("TAG", "checkqueryBalance Success is " + response);
			}

			@Override
			public void onFailure(String errorMsg, Throwable error) {
				Log.d("TAG", "checkqueryBalance onFailure is " + error);
			}
		});
	}
	
	/**
	 * Builds a fixed buy request and only logs its response.
	 */
	private void checkbuy() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("gameServerId", "1234");
		BillingUtil.buy("123144", "123", obj.toString(), "23",
				new HttpUtil.HttpCallbackListener() {

					@Override
					public void onSuccess(String response) {
						Log.d("TAG", "checkbuy Success is " + response);
					}

					@Override
					public void onFailure(String errorMsg, Throwable error) {
						Log.d("TAG", "checkbuy onFailure is " + error);
					}
				});
	}
	
	/**
	 * Code 0 goes on to the auth screen when LaunchActivity needs it, or to forwardTo otherwise.
	 * Any other code shows the server's msg and ends with the variant for the login path.
	 */
	private void checkIsLogin(final boolean isOneKeyLogin) {
		BillingUtil.isLogin(new HttpUtil.HttpCallbackListener() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					int code = obj.getInt("code");
					if (code == 0) {
						if (LaunchActivity.mActivity.isNeedAuth()) {
							LaunchActivity.mActivity.showAuth();
						} else {
							forwardTo();
						}
					} else {
						String msg = obj.getString("msg");
						Toast.makeText(SnailApp.getContext(), msg,
								Toast.LENGTH_SHORT).show();
						if (isOneKeyLogin) {
							LaunchActivity.mActivity.end();
						} else {
							LaunchActivity.mActivity.end(0);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SnailApp.getContext(), "服务器返回数据异常",
							Toast.LENGTH_SHORT).show();
					if (isOneKeyLogin) {
						LaunchActivity.mActivity.end();
					} else {
						LaunchActivity.mActivity.end(0);
					}
				}
			}

			@Override
			public void onFailure(String errorMsg, Throwable error) {
				Toast.makeText(SnailApp.getContext(), "登录失败",
						Toast.LENGTH_SHORT).show();
				if (isOneKeyLogin) {
					LaunchActivity.mActivity.end();
				} else {
					LaunchActivity.mActivity.end(0);
				}
			}
		});
	}

	/**
	 * Any non-empty aid counts as registered.
	 */
	private boolean isRegistered(String aid) {
		if (TextUtils.isEmpty(aid))
			return false;
		else
			return true;
	}

	/**
	 * True only for a non-empty mobile type together with receiveState 1 saved by queryState.
	 */
	private boolean shouldQuickRegister(String mobile_type) {
		if (TextUtils.isEmpty(mobile_type)
				|| ResponseData.getInstance().getReceiveState() != 1) {
			return false;
		} else {
			return true;
		}
	}
}
