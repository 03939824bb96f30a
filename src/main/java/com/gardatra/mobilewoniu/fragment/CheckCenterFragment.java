/*
 * Hosts a three-tab area whose buttons swap a child fragment into main_child_layout. When started
 * with the "flag" argument, it first checks that a current account with token data exists. Without
 * one, a chain of dialogs runs: a bind notice, a passport login, then either a phone entry dialog
 * or a code dialog for the phone the server returned, and finally SMS code verification. Each
 * step's network callback opens the next dialog or, on success, saves DataCache.tempAccount
 * through AccountManager and selects tab 0. The dialog fields, isGettingCheckingCode and the
 * shared handler tie the dialogs to a countdown thread that stops when that flag is cleared.
 */
package com.gardatra.mobilewoniu.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.activity.MainActivity;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.json.JsonApplyToken;
import com.gardatra.mobilewoniu.service.PushService;
import com.gardatra.mobilewoniu.session.ApplyTokenSession;
import com.gardatra.mobilewoniu.session.QueryAccountMessageSession;
import com.gardatra.mobilewoniu.session.SendTokenMobileCodeSession;
import com.gardatra.mobilewoniu.session.TokenBindAuthSession;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.HttpUtil;
import com.gardatra.mobilewoniu.utils.L;
import com.gardatra.mobilewoniu.utils.PermissionRequest;
import com.gardatra.mobilewoniu.utils.Utils;
import com.gardatra.mobilewoniu.widget.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 密令中心
 */

public class CheckCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Index i is tab i in setSelect and onClick. The array is filled only in onActivityCreated, so
     * setSelect and onClick must not run before it.
     */
    private View[] buttonMain;//button 菜单的集合

    private FragmentManager fragmentManager;//子Fragment的管理器
    /**
     * Reassigned by every setSelect call. Tab 2 keeps its own local copy for the deferred
     * permission callback.
     */
    private FragmentTransaction transaction;

    /**
     * Read from the "flag" argument. True routes startup through setDefault's account check; false
     * opens the requested tab directly.
     */
    private boolean flag;

    private CustomDialog dialog1;// 提示绑定通行证
    private CustomDialog dialog2;// 登录通行证
    private CustomDialog dialog3;// 输入手机号界面
    private CustomDialog dialog4;// 输入短信验证页面
    /**
     * Set true by showLeftTime and read by the countdown thread on each tick. Clearing it on the
     * UI thread (a dialog cancel, a successful verification, onDestroy) ends the loop at its next
     * check and lets the resend buttons request again.
     */
    private boolean isGettingCheckingCode;// 是否正在获取手机验证码

    private PermissionRequest permissionRequest;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here so it exists before onActivityCreated can call setSelect(2), which uses it
        // for the camera permission request.
        permissionRequest = new PermissionRequest(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own layout attributes are not applied against
        // container.
        return inflater.inflate(R.layout.main_layout_check_center, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Buttons are wired here, after the view exists, and before the first setSelect below,
        // which iterates buttonMain.
        buttonMain = new View[3];
        buttonMain[0] = getView().findViewById(R.id.main_check_button1);
        buttonMain[1] = getView().findViewById(R.id.main_check_button2);
        buttonMain[2] = getView().findViewById(R.id.main_check_button3);
        buttonMain[0].setOnClickListener(this);
        buttonMain[1].setOnClickListener(this);
        buttonMain[2].setOnClickListener(this);
        // The child manager keeps the tab fragments scoped to this fragment, and setSelect uses it
        // for every replace.
        fragmentManager = getChildFragmentManager();
        // An arguments Bundle is required. A Bundle without the "flag" key reads as false.
        flag = getArguments().getBoolean("flag");
        L.i("onCreateCheckCenter,flag:" + flag);

        if (flag) {
            setDefault();
        } else {
            // A missing "index" key yields -1 and falls back to tab 0. For example, index 2 opens
            // the scan tab once the camera permission is granted.
            int index = getArguments().getInt("index", -1);
            L.i("CheckCenterIndex:" + index);
            if (index != -1) {
                setSelect(index);
            } else {
                setSelect(0);
            }
        }
    }

    /**
     * Returns the measured height of the top bar. This is 0 until layout has run, and the
     * fragment's view must already exist.
     */
    public int getTitleHeight() {
        return getView().findViewById(R.id.main_top_layout).getHeight();
    }

    /**
     * Chooses the start screen for the flag path. With no current account, or one with empty token
     * data, button 0 is highlighted and the bind prompt opens, but no child fragment is committed.
     * Otherwise tab 0 opens, after the bound-device query when the device is online.
     */
    private void setDefault() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account == null || TextUtils.isEmpty(account.getTokenData())) { // 说明不存在通行证帐号
            // button选择回到第一个
            for (int i = 0; i < buttonMain.length; i++) {
                buttonMain[i].setSelected(i == 0);
            }
            showBindTipDialog();
            return;
        }

        // Offline, the device query is skipped and tab 0 opens directly, as it does when the query
        // fails.
        if (HttpUtil.isNetAvailable()) {
            // Both a finished query and a failed one open tab 0. Only accountIsNull sends the user
            // back to the bind prompt instead.
            AccountManager.getInstance().queryBindDevices(getActivity(), new AccountManager.QueryBindDevicesListener() {

                @Override
                public void queryFinished() {
                    setSelect(0);

                }

                @Override
                public void accountIsNull() {
                    showBindTipDialog();

                }

                @Override
                public void queryException() {
                    L.i(CheckCenterFragment.class.getSimpleName() + "-queryBindDevices catch Exception");
                    setSelect(0);

                }
            });
        } else {
            setSelect(0);
        }

    }

    private void showBindTipDialog() {
        // Each call builds a new dialog into dialog1. Outside touches cannot dismiss it, so the
        // user must either confirm or cancel it.
        dialog1 = new CustomDialog(getActivity(), R.style.mDialogStyle, CustomDialog.TYPE_NOTICE_MSG_BIND);
        dialog1.setButtonText(R.id.msg_dialog2_notice_bind,
                getString(R.string.dialog_button_confirm));
        dialog1.setCanceledOnTouchOutside(false);// 点击外部不会消失
        // Confirming opens the empty login dialog before dismissing this one, so one of the two is
        // always on screen.
        dialog1.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {
            @Override
            public void onClick(View view) {
                showLoginDialog(null);
                dialog1.dismiss();
                dialog1 = null;
            }
        });
        dialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the bind prompt finishes the hosting activity, since the tabs need a
                // bound account.
                getActivity().finish();
            }
        });
        if (!dialog1.isShowing()) {
            dialog1.show();
        }
    }

    /**
     * A non-null passportAccount is the re-login path from requestLogin: the passport field is
     * prefilled and cancelling finishes the activity. Null is the first-bind path, where
     * cancelling returns to the bind prompt.
     */
    private void showLoginDialog(String passportAccount) {

        dialog2 = new CustomDialog(getActivity(), R.style.mDialogStyle2, CustomDialog.TYPE_ACCOUNT_PASSWORD);
        dialog2.setCanceledOnTouchOutside(false);// 点击外部不会消失
        if (passportAccount != null) {
            dialog2.setPassportEditable(passportAccount);
            dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog2 = null;
                    getActivity().finish();
                }
            });
        } else {
            dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog2 = null;
                    showBindTipDialog();
                }
            });
        }

        // Both modes submit with isRelogin false after checking that both fields are non-empty. A
        // successful reply therefore always continues to the phone step.
        dialog2.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.msg_dialog3_bind) {
                    String account = dialog2.getEditText(R.id.et_account_dialog3);
                    String pwd = dialog2.getEditText(R.id.et_password_dialog3);
                    if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                        Toast.makeText(getActivity(),
                                R.string.info_please_input_login_name_or_password, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        requestLogin(account, pwd, false);
                    }
                } else if (view.getId() == R.id.btn_dialog3_close) {
                    // cancel() rather than dismiss(), so the OnCancelListener chosen above decides
                    // what follows the close.
                    dialog2.cancel();
                }

            }
        });

        dialog2.show();
    }

    /**
     * Shown after login when the server returned no mobile number. The user types a phone,
     * requests an SMS code, then submits the phone and code together. Cancelling stops the
     * countdown and reopens the login dialog.
     */
    private void showBindPhoneDialog() {
        dialog3 = new CustomDialog(getActivity(), R.style.mDialogStyle2, CustomDialog.TYPE_PHONE_CHECK_FIRST);
        dialog3.setCanceledOnTouchOutside(false);// 点击外部不会消失
        dialog3.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                showLoginDialog(null);
                isGettingCheckingCode = false;
                dialog3 = null;
            }
        });
        dialog3.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {
            // These are kept on the listener, but both are re-read from the fields on every click.
            // The number submitted with the code is whatever the field holds at that moment, not
            // necessarily the one the SMS went to.
            String phoneNum = "";
            String checkCode = "";

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.dialog4_arrow_back:
                    case R.id.dialog4_close:
                        dialog3.cancel();
                        break;
                    case R.id.dialog4_btn_get_check:
                        // While a countdown is running the press is ignored, so at most one code
                        // request is sent until the countdown ends or is cleared.
                        if (isGettingCheckingCode) {
                            return;
                        }

                        phoneNum = dialog3.getEditText(R.id.et_phone_dialog4);
                        // If the field is empty or fails Utils.isMobileNum, an error toast is
                        // shown and nothing is sent.
                        if (TextUtils.isEmpty(phoneNum) || !Utils.isMobileNum(phoneNum)) {
                            Toast.makeText(getActivity(), getString(R.string.info_error_phone_num), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The request and the countdown start together, and the countdown runs
                        // whether or not the send succeeds.
                        requestSendMobileToken(phoneNum);
                        showLeftTime();
                        break;
                    case R.id.dialog4_btn_one:
                        phoneNum = dialog3.getEditText(R.id.et_phone_dialog4);
                        checkCode = dialog3.getEditText(R.id.et_checkcode_dialog4);
                        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(checkCode)) {
                            Toast.makeText(getActivity(), getString(R.string.dialog_text_notice_phone_check), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        requestAuthMobileToken(phoneNum, checkCode);
                        break;
                }
            }
        });
        dialog3.show();
    }

    /**
     * Used when the login reply carried a mobile number. The dialog shows that number, an SMS is
     * requested immediately, and the countdown starts once the dialog is shown. isNeedRequest only
     * selects the cancel behaviour: true just clears state, false also reopens the login dialog.
     */
    private void showPhoneCheckDialog(final String phoneNum, boolean isNeedRequest) {
        dialog4 = new CustomDialog(getActivity(), R.style.mDialogStyle2, CustomDialog.TYPE_PHONE_CHECK_REGET);
        dialog4.setPhoneNum(phoneNum);
        requestSendMobileToken(phoneNum);
        dialog4.setCanceledOnTouchOutside(false);// 点击外部不会消失
        if (isNeedRequest) {
            dialog4.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isGettingCheckingCode = false;
                    dialog4 = null;
                }
            });
        } else {
            dialog4.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isGettingCheckingCode = false;
                    showLoginDialog(null);
                    dialog4 = null;
                }
            });
        }
        dialog4.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {
            private String checkCode;

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.dialog4_close:
                    case R.id.dialog4_arrow_back:
                        dialog4.cancel();
                        break;
                    // The left button resends the SMS to the same fixed number, guarded by the
                    // running countdown just like the first dialog's get-code button.
                    case R.id.dialog4_btn_dialog_left:
                        if (isGettingCheckingCode) {
                            return;
                        }

                        requestSendMobileToken(phoneNum);
                        showLeftTime();
                        break;
                    // The right button submits the entered code for phoneNum. An empty code only
                    // shows a toast.
                    case R.id.dialog4_btn_dialog_right:
                        checkCode = dialog4.getEditText(R.id.et_checkcode_dialog4);
                        if (TextUtils.isEmpty(checkCode)) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.dialog_text_notice_phone_check),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        requestAuthMobileToken(phoneNum, checkCode);
                        break;
                }
            }
        });
        dialog4.show();
        // Starts the countdown for the SMS requested at the top of this method, so the resend
        // button is ignored until it ends.
        showLeftTime();
    }

    /**
     * 显示倒计时
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog3 != null) {
                String timeWait = "";
                if (msg.what == 0) {
                    timeWait = Utils.getString(R.string.dialog_button_re_get);
                } else {
                    timeWait = Utils.getString(R.string.dialog_button_re_get) + "(" + msg.what + ")";
                }
                dialog3.setTime(timeWait);
            } else if (dialog4 != null) {
                dialog4.setTime(msg.what + "");
            }
        }
    };

    /**
     * Each call starts a new background thread that posts 120, 119, … 0, one message per second.
     * That is 121 messages over about two minutes, unless the flag is cleared sooner.
     */
    private void showLeftTime() {
        isGettingCheckingCode = true;
        new Thread() {
            @Override
            public void run() {
                int leftTime = 120;
                // The flag is checked before each post, so clearing it stops the loop after the
                // current one-second sleep at most.
                while (leftTime >= 0 && isGettingCheckingCode) {
                    handler.sendEmptyMessage(leftTime);
                    leftTime--;
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Clearing the flag on exit lets the guarded resend buttons request again once the
                // count reaches 0.
                isGettingCheckingCode = false;
            }

        }.start();
    }


    /**
     * 通行证登录
     *
     * @param loginDialogAccount 　通行证帐号
     * @param loginDialogPwd     　通行证密码
     * @param isRelogin          　正在进行重新登录
     */
    private void requestLogin(final String loginDialogAccount, final String loginDialogPwd,
                              final boolean isRelogin) {
        // The device id is derived from the entered account and cached in DataCache before the
        // login request is sent.
        String deviceNum = Utils.getUUID(getActivity(), loginDialogAccount);
        DataCache.getInstance().deviceNum = deviceNum;
        BaseResponseCallBack callBack = new BaseResponseCallBack() {
            @Override
            public void onHttpResponse(HttpResult result) {
                // On code 1, tempAccount is built with a lowercased passport and alias, plus a
                // drift computed from the server time. With isRelogin it is saved and tab 0 opens.
                // Otherwise the login dialog closes and the phone step follows, using the entry
                // dialog when no mobile number came back.
                if (result.isSuccess()) {
                    HttpSession session = result.getHttpSession();
                    String text = (String) session.getResponseData();
                    JsonApplyToken json = new JsonApplyToken(text);
                    if (json.getCode() == 1) {
                        String passport = loginDialogAccount.toLowerCase();
                        String aid = json.getAid();
                        String tokenId = json.getTokenId();
                        String tokenData = json.getTokenData();
                        String drift = Utils.getDrift(json.getServerTime());
                        String aliase = json.getAliase().toLowerCase();
                        String phoneNum = json.getMobileNo();
                        DataCache.getInstance().tempAccount = new Account(passport, aid, tokenId, tokenData, drift, aliase,
                                phoneNum, loginDialogPwd);
                        if (isRelogin) {
                            AccountManager.getInstance().saveAccount(DataCache.getInstance().tempAccount);
                            setSelect(0);
                        } else {
                            L.i("account", DataCache.getInstance().tempAccount.toString());
                            if (dialog2 != null) {
                                dialog2.dismiss();
                                dialog2 = null;
                            }
                            if (TextUtils.isEmpty(phoneNum)) {
                                showBindPhoneDialog();
                            } else {
                                showPhoneCheckDialog(phoneNum, false);
                            }

                        }
                    } else if (isRelogin && json.getCode() == 13105) {
                        setSelect(0);
                    } else {
                        if (isRelogin) {
                            Toast.makeText(getActivity(), getString(R.string.toast_error_pwd_change), Toast.LENGTH_SHORT).show();
                            showLoginDialog(loginDialogAccount);
                        } else {
                            String message = json.getMessage();
                            L.i(getClass().getName(), "code:" + json.getCode() + "message:" + message);
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    // On a transport failure, no network gives a toast and returns, and a connect
                    // timeout gives another toast. Any other error is silent, because the HttpApp
                    // error toast is disabled below.
                    if (!HttpUtil.isNetAvailable()) {
                        Toast.makeText(getActivity(), getString(R.string.toast_no_network), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    if (result.getHttpError() == HttpResult.HttpError.CONNECT_TIME_OUT) {
                        Toast.makeText(getActivity(), getString(R.string.toast_network_timeout), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        };
        HttpApp app = new HttpApp(getActivity());
        ApplyTokenSession session = new ApplyTokenSession(loginDialogAccount, loginDialogPwd);
        app.setShowErrorToast(false);
        app.setOnHttpResultListener(callBack);
        app.request(session);
    }

    /**
     * 发送验证短信
     */
    private void requestSendMobileToken(final String phoneNum) {
        HttpApp app = new HttpApp(getActivity());
        DataCache dataCache = DataCache.getInstance();
        app.setDialogUseful(false);
        SendTokenMobileCodeSession session = new SendTokenMobileCodeSession(dataCache.tempAccount.getAid(), phoneNum,
                DataCache.SMS_TYPE_BIND);
        app.setOnHttpResultListener(new BaseResponseCallBack() {
            @Override
            public void onHttpResponse(HttpResult result) {
                if (result.isSuccess()) {
                    HttpSession session = result.getHttpSession();
                    String text = (String) session.getResponseData();
                    SendTokenMobileCodeSession.Response response = new SendTokenMobileCodeSession.Response(
                            text);
                    if (response.getCode() == 1) {
                        Long remainderCounts = response.getRemainderCounts();
                        // Example: a remainder of 3 formats "3" into the remainder text and shows
                        // it after the success text in a long toast. A remainder of -1 shows only
                        // the success text in a short toast.
                        if (remainderCounts.longValue() != -1L) {
                            String remainder = String.format(getString(R.string.info_remainder_counts_phone_send),
                                    remainderCounts + "");
                            Toast.makeText(getActivity(),
                                    getString(R.string.info_success_phone_send) + "，" + remainder,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.info_success_phone_send), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        // Any code other than 1 shows the server message, and nothing if it is
                        // empty. The countdown that is already running is not stopped.
                        String message = response.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        app.request(session);
    }

    /**
     * 手机号验证码验证
     */
    private void requestAuthMobileToken(final String phoneNum, final String checkCode) {
        L.i("account", "requestAuthMobileToken");
        HttpApp app = new HttpApp(getActivity());
        final DataCache dataCache = DataCache.getInstance();
        TokenBindAuthSession session = new TokenBindAuthSession(dataCache.tempAccount.getAid(),
                checkCode, dataCache.tempAccount.getTokenId(),
                AccountManager.getInstance().getPasspodNum(dataCache.tempAccount), phoneNum);
        app.setOnHttpResultListener(new BaseResponseCallBack() {
            @Override
            public void onHttpResponse(HttpResult result) {
                if (result.isSuccess()) {
                    HttpSession session = result.getHttpSession();
                    String text = (String) session.getResponseData();
                    TokenBindAuthSession.Response response = new TokenBindAuthSession.Response(text);
                    // Codes 1 and 13140 are both treated as success. The countdown stops, both
                    // phone dialogs close, and a returned login mobile becomes the account's
                    // alias.
                    if (response.getCode() == 1
                            || response.getCode() == 13140) {
                        L.i("account","验证成功");
                        isGettingCheckingCode = false;

                        if (dialog3 != null) {
                            dialog3.dismiss();
                            dialog3 = null;
                        }
                        if (dialog4 != null) {
                            dialog4.dismiss();
                            dialog4 = null;
                        }
                        String loginMobile = response.getLoginMobile();
                        if (!TextUtils.isEmpty(loginMobile)) {
                            Toast.makeText(getActivity(), "绑定成功，可以使用该手机号进行登录", Toast.LENGTH_SHORT).show();
                            dataCache.tempAccount.setAliase(loginMobile);
                        }

                        // If the passport equals the alias, ignoring case, the account name is
                        // fetched first by queryAccountMessage, and that path takes the phone only
                        // from the server reply. Otherwise the entered phone is stored, the
                        // account is saved and made current by aid, and tab 0 opens. Example:
                        // passport "abc" with alias "abc" takes the query path; once a login
                        // mobile has replaced the alias, the two differ and the account is saved
                        // directly.
                        if (dataCache.tempAccount.getPassport().equalsIgnoreCase(dataCache.tempAccount.getAliase())) {
                            queryAccountMessage(dataCache.tempAccount.getPassport());
                        } else {
                            dataCache.tempAccount.setPhoneNum(phoneNum);
                            AccountManager.getInstance().saveAccount(dataCache.tempAccount);
                            AccountManager.getInstance().saveCurrentAccount(dataCache.tempAccount.getAid());
                            setSelect(0);
                        }

                    } else {
                        // A rejected code only toasts the server message. The dialog stays open,
                        // so the user can retry or resend once the countdown ends.
                        String message = response.getMessage();
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        app.request(session);
    }

    /**
     * Maps each tab button to its index. Clicking the tab that is already selected still rebuilds
     * its child fragment.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(buttonMain[0])) {
            setSelect(0);
        } else if (v.equals(buttonMain[1])) {
            setSelect(1);
        } else if (v.equals(buttonMain[2])) {
            setSelect(2);
        }
    }

    /**
     * button点击后select变换，并且Fragment替换
     */
    public void setSelect(int index) {
        // Only valid while hosted by MainActivity; a reply that arrives after the fragment has left
        // it selects nothing. Every other call, including repeats, also sends PushService a
        // startService.
        if (!isAdded()) {
            return;
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setServiceFlag(true);
        // Buttons are highlighted before the child swap, so for tab 2 the highlight shows while
        // the permission request is still pending. An index outside 0..2 deselects every button
        // and commits an empty transaction.
        for (int i = 0; i < buttonMain.length; i++) {
            buttonMain[i].setSelected(i == index);
        }

        //开始service
        Intent intent = new Intent(getActivity(), PushService.class);
        getActivity().startService(intent);

        // Each call opens a new transaction on the child manager. Tabs 0 and 1 always construct a
        // fresh child fragment, and the replace removes the previous one.
        transaction = fragmentManager.beginTransaction();
        if (index == 0) {
            transaction.replace(R.id.main_child_layout, new DynamicPasspodFragment());
        } else if (index == 1) {
            transaction.replace(R.id.main_child_layout, new OneKeyCheckFragment());
        } else if (index == 2) {


            // Tab 2 is committed only once the permission is granted. If it is refused, nothing is
            // committed and the previous child fragment stays, though button 2 is already shown as
            // selected. The callback commits this call's transaction, not the field, which a later
            // call replaces and commits before the permission result can arrive.
            final FragmentTransaction scanTransaction = transaction;
            // The result arrives through onRequestPermissionsResult below, which forwards it to
            // permissionRequest so the deferred tab 2 commit can be decided.
            permissionRequest.startRequest("android.permission.CAMERA", 100, new PermissionRequest.Callback() {
                @Override
                public void onCallback(boolean granted) {
                    if (granted) {
                        scanTransaction.replace(R.id.main_child_layout, new ScanCodeFragment());
                        scanTransaction.commitAllowingStateLoss();
                    }
                }
            });
            return;

        }
        // commitAllowingStateLoss lets replies that arrive after the state was saved still switch
        // tabs, at the cost of losing that change if the state is later restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequest != null) {
            // Checked for null because results are only forwarded once onAttach has created the
            // request helper.
            permissionRequest.onResponse(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag stops a running countdown thread at its next check, so it stops
        // posting to the handler once the fragment is gone.
        isGettingCheckingCode = false;
    }


    /**
     * 异步方式获取用户的passport号
     */
    private void queryAccountMessage(String passport) {
        HttpApp app = new HttpApp(getActivity());
        QueryAccountMessageSession session = new QueryAccountMessageSession(passport);
        app.setDialogUseful(false);
        app.setOnHttpResultListener(new BaseResponseCallBack() {
            @Override
            public void onHttpResponse(HttpResult result) {
                if (result.isSuccess()) {
                    HttpSession session = result.getHttpSession();
                    String response = (String) session.getResponseData();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray accountInfo = jsonObject.getJSONArray("accountInfo");
                        JSONObject info = (JSONObject) accountInfo.get(0);
                        String name = info.getString("account");
                        DataCache dataCache = DataCache.getInstance();
                        if (info.has("mobile") && !TextUtils.isEmpty(info.getString("mobile"))) {
                            dataCache.tempAccount.setPhoneNum(info.getString("mobile"));
                        }
                        dataCache.tempAccount.setPassport(name.toLowerCase());
                        AccountManager.getInstance().saveAccount(dataCache.tempAccount);
                        AccountManager.getInstance().saveCurrentAccount(dataCache.tempAccount.getAid());
                        setSelect(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        app.request(session);
    }

}
