/*
 * Runs a camera barcode and QR scanner inside a fragment and, when a decoded code points at one
 * fixed host, signs the current account in through a chain of HTTP requests. The camera opens only
 * once a preview surface exists: onResume opens it directly when the surface is already up,
 * otherwise it waits for surfaceCreated, and onPause tears the decode handler, beeper and camera
 * down again. handleDecode stops scanning, checks the host and calls tokenTimesync, whose success
 * goes either to getTGT then ssoLogin or to queryPassportState then requestGameLogin, depending on
 * Utils.urlSso. Most failure paths call onResume to scan again, while a successful login calls
 * showPasspod. The scanned text and the account are kept in fields that every step reads.
 */
package com.gardatra.mobilewoniu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.Result;
import com.snail.oa.zxing.camera.CameraManager;
import com.snail.oa.zxing.util.BeepManager;
import com.snail.oa.zxing.util.CaptureActivityHandler;
import com.snail.oa.zxing.util.InactivityTimer;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.utils.DialogUtil;
import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.json.JsonBase;
import com.gardatra.mobilewoniu.json.JsonPassportState;
import com.gardatra.mobilewoniu.session.BarCode2DLoginSession;
import com.gardatra.mobilewoniu.session.GetTGTSession;
import com.gardatra.mobilewoniu.session.PassportStateSession;
import com.gardatra.mobilewoniu.session.TimeTokenSession;
import com.gardatra.mobilewoniu.session.ValidateTokenPwdAndLoginSession;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.HttpUtil;
import com.gardatra.mobilewoniu.utils.L;
import com.gardatra.mobilewoniu.utils.Utils;
import com.gardatra.mobilewoniu.widget.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * 扫码登录
 */
public class ScanCodeFragment extends BaseFragment implements SurfaceHolder.Callback {

    /**
     * Loaded once in onActivityCreated and read by getTGT, ssoLogin, requestGameLogin,
     * queryPassportState and showUnbelievableDeviceTip; tokenTimesync fetches the current account
     * again instead.
     */
    private Account account;

    /**
     * Rebuilt on every onResume and closed and nulled in onPause, so initCamera and initCrop may
     * only run between those two calls.
     */
    private CameraManager cameraManager;

    /**
     * Created lazily in initCamera, reset to null in onResume, and quit synchronously then nulled
     * in onPause; restartPreviewAfterDelay does nothing while it is null.
     */
    private CaptureActivityHandler handler;

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to choose between
     * opening the camera now and waiting for the surface callback.
     */
    private boolean isHasSurface = false;

    /**
     * Created once per view and kept across pause and resume; it is only shut down in onDestroy.
     */
    private InactivityTimer inactivityTimer;

    /**
     * Recreated in each onResume because onPause closes and nulls it; handleDecode uses it before
     * calling onPause.
     */
    private BeepManager beepManager;

    // 返回的扫码地址
    private String scannedUrl;
    /**
     * No method here assigns these two fields, so they keep Java's default of 0, which
     * getDisplayWidth and getDisplayHeight return.
     */
    private int containerWidth;
    private int containerHeight;

    /** surfaceView控件 **/
    private SurfaceView scanPreview = null;
    /**
     * Its measured height sets the height of the crop rectangle in initCrop.
     */
    private RelativeLayout scanCropView;
    private ImageView scanLine;

    /**
     * Null until initCrop runs after the camera opens successfully, so getCropRect returns null
     * before that point.
     */
    private Rect mCropRect = null;
    /**
     * Built once, started on every onResume and cancelled on every onPause.
     */
    private TranslateAnimation animation;

    private Dialog dialog;

    /**
     * isLoginHost compares a scan's host with this value, ignoring case, and a mismatch rejects
     * the scan before any network call.
     */
    private final String host = "sso.example";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_ attributes on the layout's root are not
        // applied; the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.main_layout_check_center_code_scan, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag stays on the activity's window, so the display does not sleep while the camera
        // preview is waiting for a code.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        scanPreview = (SurfaceView) getView().findViewById(R.id.capture_preview);
        scanCropView = (RelativeLayout) getView().findViewById(R.id.capture_crop_view);
        scanLine = (ImageView) getView().findViewById(R.id.capture_scan_line);
        inactivityTimer = new InactivityTimer(getActivity());

        // X stays at 0 and Y goes from 0 to 0.9 of the parent's size, so the line sweeps 90% of
        // the way down; in a 500 px parent it moves from 0 to 450 px.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.9f);

        animation.setDuration(4500);
        // The line repeats every 4.5 s until cancelled in onPause().
        animation.setRepeatCount(Animation.INFINITE);
        // RESTART makes the line jump back to the top on each cycle instead of sweeping back up.
        animation.setRepeatMode(Animation.RESTART);
        account = AccountManager.getInstance().getCurrentAccount();

        dialog = DialogUtil.createLoadDialog(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preview is sized to 65% of the display on each axis, truncated by the int cast; a
        // 1080x1920 display gives 702x1248.
        Display disp = getActivity().getWindowManager().getDefaultDisplay();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (disp.getWidth() * 0.65),
                (int) (disp.getHeight() * 0.65));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scanPreview.setLayoutParams(lp);
        L.i("test", "SurfaceView,width:" + lp.width + ",height:" + lp.height);
        scanLine.startAnimation(animation);
        // CameraManager初始化
        cameraManager = new CameraManager(getActivity());
        // A new beeper is needed because onPause closes and discards the previous one.
        beepManager = new BeepManager(getActivity());
        // Cleared so that initCamera builds a fresh decode handler for the camera created above.
        handler = null;
        // handleDecode calls onPause and onResume directly while the surface stays alive, so in
        // that case this branch reopens the camera at once; after a real pause the callback route
        // waits for surfaceCreated instead.
        if (isHasSurface) {
            initCamera(scanPreview.getHolder());
        } else {
            SurfaceHolder holder = scanPreview.getHolder();
            holder.addCallback(this);
        }
        // The inactivity timer is resumed last, after the camera path has been set up or deferred.
        inactivityTimer.onResume();

    }

    @Override
    public void onPause() {
        // The decode handler is stopped before the camera is closed, so no decode is still running
        // when the driver goes away.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        animation.cancel();
        inactivityTimer.onPause();
        // These null checks matter because onPause can run twice in a row: once from handleDecode
        // and once more from the real lifecycle.
        if (beepManager != null) {
            beepManager.close();
        }
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
        beepManager = null;
        cameraManager = null;
        // The callback is only removed while no surface exists; once the surface is up it stays
        // registered, so surfaceDestroyed can still clear the flag.
        if (!isHasSurface) {
            SurfaceHolder holder = scanPreview.getHolder();
            holder.removeCallback(this);
        }
        super.onPause();
        L.i("onPause()");
    }

    /**
     * Returns null between onPause and the next onResume.
     */
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Returns null until initCamera has built the handler, and again after onPause.
     */
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onDestroy() {
        // The timer is shut down here rather than in onPause, because pause and resume cycles keep
        // reusing it.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from opening the camera a second time.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // This only clears the flag; the camera is released in onPause, not here.
        isHasSurface = false;

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Called with each decoded code; the Result's text becomes scannedUrl, and the rest of the
     * login chain reads it from that field.
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
        try {
            inactivityTimer.onActivity();
            beepManager.playBeepSoundAndVibrate();
            scannedUrl = rawResult.toString();
            L.i("扫码结果：" + scannedUrl);
            // Stops the camera and the decode handler, so no second code is decoded while the
            // requests run; every path that wants scanning back must call onResume.
            onPause();
            // A code that is not a URL on the login host is refused here, and the scanner restarts
            // at once.
            if (!isLoginHost(scannedUrl)) {
                Toast.makeText(getActivity(), "无法识别的二维码", Toast.LENGTH_SHORT).show();
                onResume();
                return;
            }
            tokenTimesync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLoginHost(String url) {
        if (url == null) {
            return false;
        }
        return host.equalsIgnoreCase(Uri.parse(url.trim()).getHost());
    }

    /**
     * A null holder throws, and an already open camera returns early. If openDriver or initCrop
     * throws, the error dialog is shown and no decode starts; the handler asks for both barcode
     * and QR decoding.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (handler == null) {
                // 解码模式: 条形码和二维码
                handler = new CaptureActivityHandler(this, cameraManager,
                        CaptureActivityHandler.BARCODE_MODE | CaptureActivityHandler.QRCODE_MODE);
            }
            // 初始化裁剪区域
            initCrop();
        } catch (Exception e) {
            showError();
            e.printStackTrace();
        }
    }

    /**
     * Posts the restart_preview message to the decode handler after delayMS milliseconds, and does
     * nothing while no handler exists.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    /**
     * Returns null until initCrop has run.
     */
    public Rect getCropRect() {
        return mCropRect;
    }

    public int getDisplayWidth() {
        return containerWidth;
    }

    public int getDisplayHeight() {
        return containerHeight;
    }

    // 初始化照相机取景器的矩形区域
    private void initCrop() {
        // resolution.y is used as the width and resolution.x as the height, so the crop is
        // computed with the camera axes swapped.
        int cameraWidth = cameraManager.getCameraResolution().y;
        int cameraHeight = cameraManager.getCameraResolution().x;

        // Despite its name, this 10% offset becomes the rectangle's top edge: a resolution.x of
        // 1920 gives 192.
        int cropLeft = (int) (cameraHeight * 0.1);

        // The crop view's height is scaled into camera pixels, multiplying before dividing: 400 *
        // 1920 / 1248 = 615, giving Rect(0, 192, 1080, 807) for a resolution of 1920x1080. A
        // preview height of 0 throws ArithmeticException, which initCamera catches.
        int cropHeight = scanCropView.getHeight() * cameraHeight / scanPreview.getHeight();

        mCropRect = new Rect(0, cropLeft, cameraWidth, cropHeight + cropLeft);
    }

    // 获取状态栏高度
    private int getStatusBarHeight() {
        // Reads the status_bar_height field of the internal dimen class by reflection and converts
        // that resource id into pixels; any failure is printed and gives 0.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // SSO扫码第一步，获取Tgt
    private void getTGT() {
        // The callback fills and sends this Message, so getTgtHandler shows the toast.
        final Message msg = new Message();
        String passpodNum = AccountManager.getInstance().getPasspodNum(account);
        HttpApp httpApp = new HttpApp(getActivity());
        final GetTGTSession getTGTSession = new GetTGTSession(account.getPassport(), passpodNum);
        httpApp.setOnHttpResultListener(new BaseResponseCallBack() {

            @Override
            public void onHttpResponse(HttpResult result) {
                HttpSession session = result.getHttpSession();
                String response = (String) session.getResponseData();
                if (result.isSuccess()) {
                    L.i("getTGT--y,statusCode:" + session.getResponseCode() + ",response:" + response);
                    String TGT_URL = response.split("action=")[1].split(" method")[0];
                    String ticket = TGT_URL.split("tickets/")[1].replace("\"", "");
                    ssoLogin(ticket);
                } else {
                    if (HttpUtil.isNetAvailable() == false) {
                        // 判断网络是否连接
                        Toast.makeText(getActivity(), getString(R.string.toast_no_network), Toast.LENGTH_SHORT).show();
                    } else {
                        // With no error stream, a generic toast is shown. Otherwise the response
                        // body is parsed as JSON, and a known code maps to a fixed message, or to
                        // the server's "message" for any other code.
                        if (session.getErrorInputStream() == null) {
                            Toast.makeText(getActivity(), getString(R.string.Token_Password_Failure_Exception),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // A JSON object without "code" sends no message, so no toast
                                // appears.
                                if (obj.has("code")) {
                                    String code = obj.getString("code");
                                    if (code.equals("AccountLockedException")) {
                                        msg.obj = "通行证已锁定，请前往“账号锁”解锁再进行扫码";
                                    } else if (code.equals("AccountNotFoundException")) {
                                        msg.obj = "通行证不存在或错误，请重新输入";
                                    } else if (code.equals("FailedLoginException")) {
                                        msg.obj = "通行证或密码错误，请重新输入";
                                    } else if (code.equals("AccountStateException")) {
                                        msg.obj = "通行证已冻结，请联系客服";
                                    } else if (code.equals("-1")) {
                                        msg.obj = "通行证状态异常，请联系客服";
                                    } else {
                                        if (obj.has("message")) {
                                            msg.obj = obj.getString("message");
                                        }
                                    }
                                    getTgtHandler.sendMessage(msg);
                                }
                            } catch (JSONException e) {
                                msg.obj = getString(R.string.Token_Password_Failure_Exception);
                                getTgtHandler.sendMessage(msg);
                                e.printStackTrace();
                            }
                        }
                        L.i("onResume()");
                        // After a failure reported by the server, scanning restarts.
                        onResume();
                    }
                }
            }
        });
        httpApp.setDialogUseful(true);
        httpApp.setShowErrorToast(false);
        httpApp.request(getTGTSession);
    }

    /**
     * Displays msg.obj as a short toast on the handler's looper.
     */
    Handler getTgtHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
        };
    };

    // 效验时间
    protected void tokenTimesync() {
        // Validates the account's time token. Code 1 continues with the SSO path when Utils.urlSso
        // accepts scannedUrl and with the account state check otherwise; any other code shows the
        // device tip dialog.
        HttpApp httpApp = new HttpApp(getActivity());
        Account account = AccountManager.getInstance().getCurrentAccount();
        String passpodNum = AccountManager.getInstance().getPasspodNum(account);
        final TimeTokenSession timeTokenSession = new TimeTokenSession(AccountManager.getInstance().getCurrentAccount()
                .getTokenId(), passpodNum);
        httpApp.setOnHttpResultListener(new BaseResponseCallBack() {

            @Override
            public void onHttpResponse(HttpResult result) {
                if (result.isSuccess()) {
                    JsonBase jsonBase = new JsonBase((String) timeTokenSession.getResponseData());
                    if (jsonBase.getCode() == 1) {
                        L.e("时间校验成功");

                        if (Utils.urlSso(scannedUrl)) {
                            getTGT();
                        } else {
                            queryPassportState();
                        }
                    } else {
                        L.e("tokenTimesync", jsonBase.getMessage());
                        showUnbelievableDeviceTip();
                    }
                }

            }
        });
        httpApp.request(timeTokenSession);
    }

    /**
     * Builds a dialog that cannot be cancelled, with the account's passport passed through
     * Utils.hideName. Confirming dismisses it and broadcasts App.ACTION_INVALID_DYNAMIC_PASSPOD;
     * the scanner is not resumed here.
     */
    protected void showUnbelievableDeviceTip() {
        final CustomDialog dialog = new CustomDialog(getActivity(), R.style.mDialogStyle, CustomDialog.TYPE_NOTICE_MSG_BIND);
        dialog.setButtonText(R.id.msg_dialog2_notice_bind, getString(R.string.dialog_button_confirm));
        dialog.setCancelable(false);
        dialog.setNoticeDialogText(String.format(getString(R.string.info_tip_unbelieveable2),
                Utils.hideName(account.getPassport())));
        dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {

            @Override
            public void onClick(View v) {
                int itemId = v.getId();
                if (itemId == R.id.msg_dialog2_notice_bind) {
                    dialog.dismiss();
                    getActivity().sendBroadcast(new Intent(App.ACTION_INVALID_DYNAMIC_PASSPOD));
                }
            }
        });
        dialog.show();
    }

    // SSO登录
    protected void ssoLogin(String ticket_TGT) {
        // Second SSO step: it sends the sid taken from scannedUrl together with the ticket
        // obtained by getTGT.
        L.i("aid:" + account.getAid());

        HttpApp httpApp = new HttpApp(getActivity());
        // getSid returns null when scannedUrl has no "sid=" after its first character, and that
        // null is passed to the session unchanged.
        BarCode2DLoginSession barCode2DLoginSession = new BarCode2DLoginSession(getSid(scannedUrl), ticket_TGT,
                account);
        httpApp.setOnHttpResultListener(new BaseResponseCallBack() {

            @Override
            public void onHttpResponse(HttpResult result) {
                HttpSession session = result.getHttpSession();
                String response = (String) session.getResponseData();
                if (result.isSuccess()) {
                    L.i("ssoLogin访问成功,statusCode:" + session.getResponseCode() + ",response:" + response);
                    // 登录成功
                    showPasspod();
                    Toast.makeText(getActivity(), "登录成功，请等待网页刷新", Toast.LENGTH_SHORT).show();
                } else {
                    if (HttpUtil.isNetAvailable() == false) {
                        // 判断网络是否连接
                        Toast.makeText(getActivity(), getString(R.string.toast_no_network), Toast.LENGTH_SHORT)
                                .show();
                        onResume();
                        return;
                    }
                    L.i("ssoLogin访问失败，statusCode:" + session.getResponseCode() + ",response:" + response);
                    // A null or empty error body restarts scanning without a toast, so the toast
                    // below only runs for non-empty text.
                    if (response == null || response.equals("")) {
                        onResume();
                        return;
                    }
                    if (!TextUtils.isEmpty(response)) {
                        Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                    }
                }
                // This line also runs after the success branch, so onResume follows showPasspod
                // there too.
                onResume();
            }
        });
        httpApp.request(barCode2DLoginSession);
        httpApp.setDialogUseful(true);
    }

    // 登录成功: 在查询中心里回到动态密码页，单独的扫码界面(app.CaptureActivity)则关闭
    private void showPasspod() {
        // getParentFragment() is null when this fragment sits directly in an activity, so the
        // instanceof check fails and the activity finishes.
        if (getParentFragment() instanceof CheckCenterFragment) {
            ((CheckCenterFragment) getParentFragment()).setSelect(0);
        } else {
            getActivity().finish();
        }
    }

    // 从链接中提取sid
    private String getSid(String sso) {
        // Returns the text between "sid=" and the next "&", or the end when sid is the last
        // parameter. For ...?sid=42&a=1 and ...?sid=42 this gives "42". It returns null when
        // "sid=" is missing or sits at position 0.
        int index = sso.indexOf("sid=");
        int index2 = 0;
        if (index > 0) {
            index2 = sso.indexOf("&", index);
            // indexOf from index returns -1 or a position past "sid=", so this test is true
            // exactly when an "&" follows the sid.
            if (index2 > index) {
                return sso.substring(index + 4, index2);
            } else {
                return sso.substring(index + 4);
            }
        } else {
            return null;
        }
    }

    // 授权登录
    private void requestGameLogin(String SESLoginUrl) {
        // Sends the passport, the passpod number and the whole scanned URL. Code 1 counts as a
        // login; any other code shows the server's message, when there is one, and resumes
        // scanning.
        HttpApp httpApp = new HttpApp(getActivity());
        String passpodNum = AccountManager.getInstance().getPasspodNum(account);
        final ValidateTokenPwdAndLoginSession loginSession = new ValidateTokenPwdAndLoginSession(
                account.getPassport(), passpodNum, SESLoginUrl);
        httpApp.setOnHttpResultListener(new BaseResponseCallBack() {

            @Override
            public void onHttpResponse(HttpResult result) {
                if (result.isSuccess()) {
                    JsonBase jsonBase = new JsonBase((String) loginSession.getResponseData());
                    if (jsonBase.getCode() == 1) {
                        showPasspod();
                        Toast.makeText(getActivity(), "登录成功", Toast.LENGTH_SHORT).show();
                    } else {
                        String msg = jsonBase.getMessage();
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        }

                        onResume();
                    }
                } else {
                    if (HttpUtil.isNetAvailable() == false) {
                        // 判断网络是否连接
                        Toast.makeText(getActivity(), getString(R.string.toast_no_network), Toast.LENGTH_SHORT)
                                .show();

                    }
                    // A failed request always restarts scanning, and adds a toast only when no
                    // network is available.
                    onResume();
                }
            }
        });
        httpApp.request(loginSession);
    }

    // 查询账号状态
    private void queryPassportState() {
        // Checks the account's state before requesting a login. Only code 1 with state "1"
        // continues to requestGameLogin; every other outcome shows a toast and resumes scanning.
        final PassportStateSession passportStateSession = new PassportStateSession(account.getPassport());
        final HttpApp httpApp = new HttpApp(getActivity());
        httpApp.setDialogUseful(false);
        httpApp.setOnHttpResultListener(new BaseResponseCallBack() {

            @Override
            public void onHttpResponse(HttpResult result) {
                if (result.isSuccess()) {
                    HttpSession pSession = result.getHttpSession();
                    // The response is used only when it comes from the session created above.
                    if (pSession.equals(passportStateSession)) {
                        String responseData = (String) pSession.getResponseData();
                        JsonPassportState response = new JsonPassportState(responseData);
                        switch (response.getCode()) {
                        case 1:
                            String state = response.getState();
                            if ("1".equals(state)) {
                                requestGameLogin(scannedUrl);
                                // Returning here skips the onResume below, so the scanner stays
                                // stopped while requestGameLogin runs.
                                return;
                            } else if ("2".equals(state)) {
                                Toast.makeText(getActivity(), "账号已琐定，请解琐后再登录！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "账号状态异常，无法登录！", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 13104:
                            Toast.makeText(getActivity(), "查询账号状态失败，账号错误", Toast.LENGTH_SHORT).show();
                            break;
                        case 10001:
                            Toast.makeText(getActivity(), "查询账号状态失败，参数错误", Toast.LENGTH_SHORT).show();
                            break;
                        case 13106:
                            Toast.makeText(getActivity(), "查询账号状态失败，账号已冻结", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(getActivity(), "查询账号状态失败，操作异常", Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                }
                // 账号无法登录时继续扫码
                onResume();
            }
        });
        httpApp.request(passportStateSession);
    }

    /**
     * Shows a dismissable notice that the camera failed to open; nothing here tries to open the
     * camera again.
     */
    private void showError() {
        final CustomDialog noticeDialog = new CustomDialog(getActivity(), R.style.mDialogStyle, CustomDialog.TYPE_NOTICE_MSG_BIND);
        noticeDialog.setCanceledOnTouchOutside(true);
        noticeDialog.setNoticeDialogText(getString(R.string.dialog_text_notice_camera_error));
        noticeDialog.setButtonText(R.id.msg_dialog2_notice_bind,
                getActivity().getString(R.string.dialog_button_confirm));
        noticeDialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });

        noticeDialog.show();
    }
}
