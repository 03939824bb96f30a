/*
 * Hosts a bottom bar of five buttons and swaps one fragment at a time into R.id.main_layout,
 * recording the chosen tab in index so receiveBroadcast can reuse or rebuild the check-center
 * fragment. The fields flag and serviceFlag carry state between receiveBroadcast, onResume and
 * setSelect. flag asks the next check-center fragment for its "flag" argument and is cleared once
 * used. serviceFlag decides whether onResume starts PushService. A broadcast carrying a
 * JsonOneKeyLoginResponse opens a confirmation dialog or LoginVerifyActivity, and an accepted
 * dialog sends a check request through HttpApp whose callback shows a toast. A back press twice
 * within two seconds finishes the activity.
 */
package com.gardatra.mobilewoniu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.os.MyEngine;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.fragment.AccountLockFragment;
import com.gardatra.mobilewoniu.fragment.CheckCenterFragment;
import com.gardatra.mobilewoniu.fragment.DownloadFragment;
import com.gardatra.mobilewoniu.fragment.SettingFragment;
import com.gardatra.mobilewoniu.json.JsonOneKeyLoginResponse;
import com.gardatra.mobilewoniu.service.PushService;
import com.gardatra.mobilewoniu.session.BindBelievableDeviceSession;
import com.gardatra.mobilewoniu.session.OneKeyCheckSession;
import com.gardatra.mobilewoniu.session.OneKeyGameCheckSession;
import com.gardatra.mobilewoniu.session.base.BaseResponse;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;
import com.gardatra.mobilewoniu.utils.L;
import com.gardatra.mobilewoniu.utils.Utils;
import com.gardatra.mobilewoniu.widget.CustomDialog;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    // 底部按钮
    private View[] buttonMain;
    // 当前的index
    private int index = -1;
    /**
     * These constants index buttonMain. RECHARGE has no branch in onClick or setSelect.
     */
    private static final int CHECK_CENTER = 0;
    private static final int RECHARGE = 1;
    private static final int DOWNLOAD = 2;
    private static final int ACCOUNT_LOCK = 3;
    private static final int SETTING = 4;

    private FragmentManager fragmentManager;
    /**
     * Holds only the latest transaction; setSelect and receiveBroadcast each begin a fresh one and
     * commit it before returning, so no call reads it across calls.
     */
    private FragmentTransaction transaction;
    /**
     * The latest check-center fragment, either created by this class or found by the tag
     * "fragment_cc"; onRequestPermissionsResult forwards to it, and switching to another tab does
     * not reset it.
     */
    private CheckCenterFragment fragment;// 查询中心
    /**
     * The single shared login-confirmation dialog; a new SSO or game notice dismisses the previous
     * one before replacing it, while showBindBelievableDialog uses a local dialog of its own.
     */
    private CustomDialog dialog;// 提示
    /**
     * Set by a broadcast with null data and never cleared in this class; while it is true,
     * setSelect calls showUnbelievableDeviceTip and changes no button or fragment.
     */
    private boolean isInvalidPassport = false;

    /**
     * Starts true so the first onResume selects the check center; setSelect passes it as the
     * fragment's "flag" argument and then clears it, and the 1001 broadcast or the
     * isDeleteAllAccount extra sets it again.
     */
    private boolean flag = true;
    /**
     * While true, each onResume starts PushService; setServiceFlag sets it, and the 1001 broadcast
     * or the isDeleteAllAccount extra clears it while stopping the service.
     */
    private boolean serviceFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.i("MainActivity  onCreate");
        MyEngine.getEngine().setContext(this);
        // Window features must be requested before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // One slot per constant above; both selection loops run over all five slots, including the
        // hidden recharge button.
        buttonMain = new View[5];
        buttonMain[CHECK_CENTER] = findViewById(R.id.main_checkcenter);
        buttonMain[RECHARGE] = findViewById(R.id.main_recharge);
        // The recharge button is hidden but still gets the click listener; onClick has no branch
        // for it, so a click on it would do nothing.
        buttonMain[RECHARGE].setVisibility(View.GONE);
        buttonMain[DOWNLOAD] = findViewById(R.id.main_download);
        buttonMain[ACCOUNT_LOCK] = findViewById(R.id.main_accountlock);
        buttonMain[SETTING] = findViewById(R.id.main_setting);
        buttonMain[CHECK_CENTER].setOnClickListener(this);
        buttonMain[RECHARGE].setOnClickListener(this);
        buttonMain[DOWNLOAD].setOnClickListener(this);
        buttonMain[ACCOUNT_LOCK].setOnClickListener(this);
        buttonMain[SETTING].setOnClickListener(this);
        // No fragment is added here; the first tab appears when onResume calls
        // setSelect(CHECK_CENTER), which happens because flag starts true.
        fragmentManager = getSupportFragmentManager();

    }

    @Override
    public void onClick(View v) {
        // Each test compares the view with one button; the buttons are distinct views, so at most
        // one branch runs for a given click.
        if (v.equals(buttonMain[CHECK_CENTER]))
            setSelect(CHECK_CENTER);
        if (v.equals(buttonMain[ACCOUNT_LOCK]))
            setSelect(ACCOUNT_LOCK);
        if (v.equals(buttonMain[SETTING]))
            setSelect(SETTING);
        if (v.equals(buttonMain[DOWNLOAD]))
            setSelect(DOWNLOAD);
    }


    @Override
    protected void onPause() {
        super.onPause();
        L.i("MainActivity  onPause");
    }

    /**
     * Only records the choice; the service is started on the next onResume, not here. A null
     * argument throws a NullPointerException when it is unboxed.
     */
    public void setServiceFlag(Boolean serviceFlag) {
        this.serviceFlag = serviceFlag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Only the check-center fragment receives permission results, and fragment stays null
        // until a check-center fragment is first created or looked up.
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Works in two steps: first make sure the check-center tab is showing, then act on data. If
     * that tab is current, the fragment found by tag gets setSelect(index); otherwise a new one is
     * built with the given index. The parameter index is the page handed to the fragment, while
     * this.index is the current tab. Any exception on the way is caught and printed, and the
     * remaining steps are skipped.
     */
    @Override
    public void receiveBroadcast(Object data, int index) {
        try {
            if (this.index == CHECK_CENTER) {
                fragment = (CheckCenterFragment) fragmentManager
                        .findFragmentByTag("fragment_cc");
                fragment.setSelect(index);
            } else {
                for (int i = 0; i < buttonMain.length; i++) {
                    buttonMain[i].setSelected(i == CHECK_CENTER);
                }
                transaction = fragmentManager.beginTransaction();
                fragment = new CheckCenterFragment();
                Bundle bundle = new Bundle();
                // "flag" is true only when data is the Integer 1001; a login response, null or any
                // other value gives false.
                if (data instanceof Integer && (Integer) data == 1001) {
                    bundle.putBoolean("flag", true);
                } else {
                    bundle.putBoolean("flag", false);
                }

                bundle.putInt("index", index);
                fragment.setArguments(bundle);
                transaction.replace(R.id.main_layout, fragment, "fragment_cc");
                // Unlike plain commit, this does not throw if the activity's state is already
                // saved, but the change can then be lost on restore.
                transaction.commitAllowingStateLoss();
                // Marking the tab current makes the next broadcast reuse this fragment instead of
                // building another one.
                this.index = CHECK_CENTER;
            }

            if (data instanceof JsonOneKeyLoginResponse) {
                final JsonOneKeyLoginResponse response = (JsonOneKeyLoginResponse) data;
                // Types other than 9, 14 and 13 match no case, so nothing further happens for
                // them.
                switch (response.getType()) {
                    case 9:
                        // 如果是SSO类型登录
                        showSSOLoginNotice(response);

                        break;
                    case 14:
                        // 客户端登录
                        Intent intent = new Intent(this, LoginVerifyActivity.class);
                        intent.putExtra("onekeyloginresponse", response);
                        startActivity(intent);
                        break;
                    case 13:
                        // 游戏登录
                        showGameLoginNotice(response);
                        break;
                }

            } else if (data == null) {
                // The check-center fragment built above stays on screen, but later tab switches
                // through setSelect are blocked.
                isInvalidPassport = true;
            } else if (data instanceof Integer && (Integer) data == 1001) {
                // Stops the push service and resets both flags, so the next onResume rebuilds the
                // check center with flag true and does not start the service again.
                stopService(new Intent(this, PushService.class));
                flag = true;
                serviceFlag = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i("MainActivity  onResume");
        // Reads the latest intent, which onNewIntent keeps current; the extra is removed after it
        // is handled, so a later resume with the same intent does not stop the service again.
        if (getIntent().getBooleanExtra("isDeleteAllAccount", false)) {
            L.i("MainActivity  onResumestopService");
            stopService(new Intent(this, PushService.class));
            flag = true;
            serviceFlag = false;
            getIntent().removeExtra("isDeleteAllAccount");
        }
        // The activity switches to the check center on resume only when flag is set; otherwise the
        // current tab stays.
        if (flag)
            setSelect(CHECK_CENTER);

        // Runs on every resume while serviceFlag is true; a service that is already running
        // receives another start command rather than a second instance.
        if (serviceFlag) {
            startService(new Intent(this, PushService.class));

        }
    }

    /**
     * 点击底部按钮的时候，实现跳转事件
     *
     * @param i
     */
    private void setSelect(int i) {
        L.i("isInvalidPassport:" + isInvalidPassport);
        if (isInvalidPassport) {
            showUnbelievableDeviceTip();
            return;
        }
        // Exactly one button ends up selected: the one whose slot equals i.
        for (int j = 0; j < buttonMain.length; j++) {
            buttonMain[j].setSelected(j == i);
        }


        transaction = fragmentManager.beginTransaction();

        // Each branch creates a new fragment instance, so choosing the current tab again rebuilds
        // it. An index with no branch, such as RECHARGE, commits an empty transaction but still
        // updates the selection and index.
        if (i == CHECK_CENTER) {
            fragment = new CheckCenterFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("flag", flag);
            // Cleared after use so that later check-center selections pass false, until a 1001
            // broadcast or the isDeleteAllAccount extra sets it again.
            flag = false;
            fragment.setArguments(bundle);
            transaction.replace(R.id.main_layout, fragment, "fragment_cc");
        }
        else if (i == ACCOUNT_LOCK) {
            transaction.replace(R.id.main_layout, new AccountLockFragment(), "fragment_al");
        } else if (i == SETTING) {
            transaction.replace(R.id.main_layout, new SettingFragment(), "fragment_s");
        }else if(i == DOWNLOAD){
            transaction.replace(R.id.main_layout, new DownloadFragment(), "fragment_d");
        }
        // A plain commit throws IllegalStateException if it runs after the state is saved;
        // receiveBroadcast uses commitAllowingStateLoss instead.
        transaction.commit();
        index = i;
    }


    /**
     * Replaces any open confirmation with a non-cancelable one that shows the passport, the fixed
     * label "网页登录", the formatted time and the address. Agree sends the web-login check and then
     * dismisses; refuse only dismisses.
     */
    @SuppressWarnings("deprecation")
    private void showSSOLoginNotice(final JsonOneKeyLoginResponse response) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new CustomDialog(this,
                R.style.mDialogStyle, CustomDialog.TYPE_LOGIN_CONFIRM);
        dialog.setLoginConfirmDialogText(response.getPassport(), "网页登录",
                Utils.formatDate(response.getTime()), response.getAddress());
        dialog.setCancelable(false);
        dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_dialog_agree:
                        requestOneKeyCheckToken(response);
                        dialog.dismiss();
                        break;
                    case R.id.btn_dialog_refuse:
                        dialog.dismiss();
                        break;
                }
            }
        });

        dialog.show();

    }

    /**
     * Has the same shape as the SSO notice, but the game name is the label and no address is
     * shown; agree sends the game-login check request.
     */
    private void showGameLoginNotice(final JsonOneKeyLoginResponse response) {
        // 游戏登录确认
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new CustomDialog(this,
                R.style.mDialogStyle, CustomDialog.TYPE_LOGIN_CONFIRM);
        dialog.setLoginConfirmDialogText(response.getPassport(), response.getGameName(), Utils.formatDate(response.getTime()), null);
        dialog.setCancelable(false);
        dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_dialog_agree:
                        requestOneKeyGameCheckToken(response);
                        dialog.dismiss();
                        break;
                    case R.id.btn_dialog_refuse:
                        dialog.dismiss();
                        break;
                }
            }
        });

        dialog.show();
    }

    /**
     * 添加可信设备
     */
    private void showBindBelievableDialog(final String passport,
                                          final String uuid, final String deviceName) {
        // A local dialog, so it neither replaces nor dismisses the shared dialog field; only
        // touches outside it are blocked, and the back key can still cancel it.
        final CustomDialog dialog = new CustomDialog(this,
                R.style.mDialogStyle, CustomDialog.TYPE_NOTICE_MSG_LOCK);
        dialog.setNoticeDialogText(getString(R.string.dialog_title_notice_text3));
        dialog.setNoticeDialogText2(getString(R.string.dialog_title_notice_text4));
        dialog.setButtonText(R.id.msg_dialog2_notice_agree,
                getString(R.string.dialog_button_confirm_y));
        dialog.setButtonText(R.id.msg_dialog2_notice_cancle,
                getString(R.string.dialog_button_cancle_n));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.msg_dialog2_notice_agree:
                        requestBindBelievableDevices(passport, uuid, deviceName);
                        dialog.dismiss();
                        break;
                    case R.id.msg_dialog2_notice_cancle:
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * 添加可信设备的session
     */
    private void requestBindBelievableDevices(final String passport,
                                              final String uuid, final String deviceName) {
        // The progress dialog and error toast are both off, and the callback only passes the
        // outcome to L.i, so the user sees nothing; a failed HTTP result is ignored.
        HttpApp app = new HttpApp(this);
        app.setDialogUseful(false);
        app.setShowErrorToast(false);
        BindBelievableDeviceSession session = new BindBelievableDeviceSession(passport, uuid,
                deviceName);
        app.setOnHttpResultListener(new BaseResponseCallBack() {

            @Override
            public void onHttpResponse(HttpResult result) {
                if (result.isSuccess()) {
                    BaseResponse response = new BaseResponse(
                            (String) result.getHttpSession().getResponseData());
                    // 13140 表示设备已绑定，同样视为成功
                    if (response.getCode() == 1
                            || response.getCode() == 13140) {
                        L.i("添加可信设备成功！");
                    } else {
                        L.i("添加可信设备失败！");
                    }
                }
            }
        });
        app.request(session);
    }

    /**************************统一登录版本****************************/

    // 网页登录
    private void requestOneKeyCheckToken(final JsonOneKeyLoginResponse response) {
        // Success is judged from the raw body alone: only the text "true", in any letter case,
        // counts. result.isSuccess is not checked, so a failed request's null body also shows the
        // failure toast.
        HttpApp app = new HttpApp(this);
        app.setDialogUseful(false);
        app.setShowErrorToast(false);
        OneKeyCheckSession session = new OneKeyCheckSession(response);
        app.setOnHttpResultListener(new BaseResponseCallBack() {

            @Override
            public void onHttpResponse(HttpResult result) {
                L.i("test", "收到验证回应" + result.getHttpSession().getResponseData());
                if ("true".equalsIgnoreCase((String) result.getHttpSession().getResponseData())) {
                    Toast.makeText(MainActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "验证失败，请重新操作", Toast.LENGTH_SHORT).show();
                }

            }
        });
        app.request(session);
    }

    //游戏登录
    private void requestOneKeyGameCheckToken(final JsonOneKeyLoginResponse response) {

        // setShowErrorToast is not called here, unlike the web check. The body is parsed as a
        // BaseResponse, and only code 1 counts as success; a failed HTTP result shows nothing.
        HttpApp app = new HttpApp(this);
        app.setDialogUseful(false);
        OneKeyGameCheckSession session = new OneKeyGameCheckSession(response);
        app.setOnHttpResultListener(new BaseResponseCallBack() {

            @Override
            public void onHttpResponse(HttpResult result) {
                if (result.isSuccess()) {
                    L.i("test", "收到验证回应" + result.getHttpSession().getResponseData());
                    if (new BaseResponse((String) result.getHttpSession().getResponseData()).getCode() == 1) {
                        Toast.makeText(MainActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        // After a successful game login, the user is offered to bind the device,
                        // using the passport, uuid and device name taken from the same response.
                        showBindBelievableDialog(response.getPassport(), response.getUuid(),
                                response.getDeviceName());
                    } else {
                        Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        app.request(session);
    }


    @Override
    protected void onStop() {
        super.onStop();
        L.i("MainActivity-----onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i("MainActivity  onDestroystopService");
        // Stops PushService whenever the activity is destroyed, whatever serviceFlag holds.
        stopService(new Intent(this, PushService.class));

    }


    /**
     * 重写退出方法，两次返回退出程序
     */
    protected void exit() {
        // The first press sets isExit and schedules a message for two seconds later, and
        // exitHandler clears isExit when it arrives; a second press before then finishes the
        // activity.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, getString(R.string.toast_exit), Toast.LENGTH_SHORT).show();
            // 利用handler延迟发送更改状态信息
            exitHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
        }
        // super.onKeyDown is never called, so back goes only through exit(); every key returns
        // false.
        return false;
    }

    private boolean isExit;
    /**
     * Created during field initialisation on the main thread, so it uses that thread's Looper; any
     * message it receives clears isExit.
     */
    private final Handler exitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    @Override
    protected void onNewIntent(Intent intent){
        // Without setIntent, getIntent in onResume would keep returning the first intent and miss
        // a new isDeleteAllAccount extra.
        super.onNewIntent(intent);
        // 保存最新的Intent，供onResume读取
        setIntent(intent);
    }

}
