/*
 * Runs a captcha dialog flow against two HTTP hosts and reports the outcome through listener
 * codes: -1 for cancel, 0 when the reply's status says no code is needed, and 1 for a code entered
 * by the user. showVerityDialog keeps one of two listener types, builds a loading dialog and a
 * VerityDialog, then calls apiKaptcha, which requests a captcha under a fresh uuid. An image reply
 * is shown in the dialog. A graphic-verify reply chains apiGraphicVerify, then getGraphic, and the
 * other JSON statuses end the request. After a code-1 result the caller may pass the uuid and code
 * to verityCode, which checks them with the server, closes the dialog on success and passes three
 * response headers on. The fields uuid, dialog and loadingDialog are shared across these steps, so
 * verityCode relies on an earlier showVerityDialog.
 */
package com.cyrorel.verity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpPair;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.os.MyEngine;
import com.cyrorel.utils.DialogUtil;
import com.cyrorel.utils.LogUtil;
import com.cyrorel.verity.listener.OnDialogItemClickListening;
import com.cyrorel.verity.listener.VerityNormalResultListener;
import com.cyrorel.verity.listener.VerityResultListener;
import com.cyrorel.verity.listener.VerityResultListener1;
import com.cyrorel.verity.response.JsonBase;
import com.cyrorel.verity.response.JsonGraphicInfoResponse;
import com.cyrorel.verity.response.JsonVerifyResponse;
import com.cyrorel.verity.session.ApiKaptchSession;
import com.cyrorel.verity.session.GraphicSession;
import com.cyrorel.verity.session.GraphicVerifySession;
import com.cyrorel.verity.session.VerityCheckSession;
import com.cyrorel.verity.widget.GraphicVerifyView;
import com.cyrorel.verity.widget.VerityDialog;

import java.util.List;
import java.util.UUID;

public class VerityManager {
    private static final String HOST_NUI_DUN_OFFICIAL = "https://shield.api.example";
    private static final String HOST_CLOUD_OFFICIAL = "https://cloud.api.example";
    // 游戏id
    private String gameId;
    private String accessId;
    private String accessType;
    private String accessPwd;
    private String accessKey;
    // 验证码发送唯一ID
    private String uuid;
    // 接口域名
    private String hostNiuDun;
    private String hostCloud;
    // 加载框
    private Dialog loadingDialog;

    /**
     * Replaced on every show, and read by the click handler and by verityCode, so they always act
     * on the latest dialog.
     */
    private VerityDialog dialog;

    private VerityResultListener verityResultListener;
    private VerityResultListener1 verityResultListener1;
    private VerityNormalResultListener verityNormalResultListener;

    private View verityTopView;
    private View verityBottomView;

    /**
     * 初始化验证配置
     */
    public VerityManager(String accessId, String accessType, String accessPwd, String accessKey, String gameId) {
        this.accessId = accessId;
        this.accessType = accessType;
        this.accessPwd = accessPwd;
        this.accessKey = accessKey;
        this.gameId = gameId;
        // Both hosts start at the built-in defaults until setHost replaces them.
        this.hostNiuDun = HOST_NUI_DUN_OFFICIAL;
        this.hostCloud = HOST_CLOUD_OFFICIAL;
    }

    /**
     * 设置请求域名，为空的参数保持原值
     */
    public void setHost(String hostNiuDun, String hostCloud) {
        // TextUtils.isEmpty treats null and "" alike, so either leaves the current host in place.
        if(!TextUtils.isEmpty(hostNiuDun))
            this.hostNiuDun = hostNiuDun;
        if(!TextUtils.isEmpty(hostCloud))
            this.hostCloud = hostCloud;
    }

    /**
     * 设置验证框顶部和底部View
     */
    public void setVerityTopBottomView(View verityTopView, View verityBottomView) {
        // The views are only applied in initShow, so they must be set before showVerityDialog for
        // that dialog to show them.
        this.verityTopView = verityTopView;
        this.verityBottomView = verityBottomView;
    }

    /**
     * Order matters: the engine gets the context first, then a fresh loading dialog is made and a
     * new VerityDialog is built before the top and bottom views are attached. The dialog is not
     * shown here, only once a captcha image arrives.
     */
    private void initShow(Context context) {
        MyEngine.getEngine().setContext(context);
        loadingDialog = DialogUtil.createLoadDialog(context);
        createDialog(context);
        dialog.setTopView(verityTopView);
        dialog.setBottomView(verityBottomView);
        apiKaptcha(context, dialog);
    }

    /**
     * 显示验证框
     */
    public void showVerityDialog(final Context context, final VerityResultListener verityResultListener) {
        // The other listener, from an earlier call, is cleared so only this one receives results.
        this.verityResultListener = verityResultListener;
        this.verityResultListener1 = null;
        initShow(context);
    }

    /**
     * 显示验证框
     */
    public void showVerityDialog(final Context context, final VerityResultListener1 verityResultListener1) {
        // Mirrors the other overload: only this listener type receives results.
        this.verityResultListener1 = verityResultListener1;
        this.verityResultListener = null;
        initShow(context);
    }

    /**
     * 验证通过，关闭对话框
     */
    public void verityThrough() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * 刷新验证码
     */
    public void refreshVerity() {
        if (dialog != null)
            dialog.refreshVerify();
    }

    private void createDialog(final Context context) {
        // Dismissing the old dialog does not trigger its cancel listener, so replacing it sends no
        // -1 result.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new VerityDialog(context, R.style.verity_dialog_style);
        // Outside touches are ignored, while cancelling the dialog in other ways still reaches
        // onCancel and sends -1.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // -1：验证被取消
                if (null != verityResultListener) {
                    // Both listeners are checked, but the show methods leave at most one of them
                    // set.
                    verityResultListener.onVerityResult(-1, "", "");
                }
                if (null != verityResultListener1) {
                    verityResultListener1.onVerityResult(-1, "", "", VerityManager.this);
                }
            }
        });
        dialog.setOnDialogItemClickListening(new OnDialogItemClickListening() {

            @Override
            public void onClick(View v) {
                // Tapping the image or the retry text swaps them for a progress view and fetches a
                // new captcha, which also replaces uuid.
                if (v.getId() == R.id.iv_validate || v.getId() == R.id.tv_get_validate) {
                    if (null != dialog) {
                        dialog.findViewById(R.id.iv_validate).setVisibility(View.GONE);
                        dialog.findViewById(R.id.tv_get_validate).setVisibility(View.GONE);
                        dialog.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    }

                    apiKaptcha(context, dialog);
                } else if (v.getId() == R.id.tv_graphic_verify_refresh) {
                    // Refreshing the graphic puzzle restarts at apiKaptcha, so it also gets a new
                    // uuid and may land in either mode.
                    apiKaptcha(context, dialog); //刷新图验
                } else if (v.getId() == R.id.btn_verity_refuse) {
                    if (dialog != null) {
                        // cancel() rather than dismiss() so the cancel listener reports -1.
                        dialog.cancel();
                    }
                } else if (v.getId() == R.id.btn_verity_agree) {
                    String checkCode = "";
                    // The graphic panel's visibility decides which input holds the answer. An
                    // empty puzzle answer is ignored silently, and an empty typed code shows a
                    // toast; neither reaches the listener.
                    if (dialog.findViewById(R.id.view_graphic_verify).getVisibility() == View.VISIBLE) {
                        checkCode = ((GraphicVerifyView) dialog.findViewById(R.id.gv_graphic_verify)).getResult();
                        if (TextUtils.isEmpty(checkCode)) {
                            return;
                        }
                    } else {
                        checkCode = ((EditText) dialog.findViewById(R.id.et_checkcode_dialog5)).getText().toString().trim();
                        if (TextUtils.isEmpty(checkCode)) {
                            Toast.makeText(context, context.getResources().getString(R.string.verity_info_please_input_check_code), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // 1：提交验证码
                    if (null != verityResultListener) {
                        // The listener gets the uuid of the latest captcha request together with
                        // the answer, ready for verityCode.
                        verityResultListener.onVerityResult(1, uuid, checkCode);
                    }
                    if (null != verityResultListener1) {
                        verityResultListener1.onVerityResult(1, uuid, checkCode, VerityManager.this);
                    }
                }
            }
        });
    }

    /**
     * 获取风控系统验证码
     */
    private void apiKaptcha(final Context context, final VerityDialog dialog) {
        // Each HttpApp call uses loadingDialog, which initShow creates before the first call here.
        HttpApp app = new HttpApp(context);
        app.setDialogUseful(false);
        loadingDialog.show();
        // A new uuid per request means an answer typed for an earlier image is sent with the newer
        // uuid.
        uuid = UUID.randomUUID().toString();
        ApiKaptchSession session = new ApiKaptchSession(hostNiuDun, uuid, accessId, accessType, accessPwd, accessKey, gameId);
        app.setOnHttpResultListener(new OnHttpResultListener() {

            @Override
            public void onHttpResult(HttpResult result) {
                if (result.isSuccess()) {
                    Object object = result.getHttpSession().getResponseData();
                    // A Bitmap reply is a text captcha image; any other reply is parsed as a JSON
                    // status below.
                    if (object instanceof Bitmap) {
                        loadingDialog.dismiss();
                        Bitmap bitmap = (Bitmap) object;
                        if (null != dialog) {
                            // Switches the dialog to text-code mode and shows it if this is the
                            // first captcha.
                            dialog.isShowGraphicVerifyCode(false);
                            if (!dialog.isShowing())
                                dialog.show();
                            ImageView ivValidate = (ImageView) dialog.findViewById(R.id.iv_validate);
                            if (bitmap != null) {
                                ivValidate.setImageBitmap(bitmap);
                                ivValidate.setVisibility(View.VISIBLE);
                            }
                            dialog.findViewById(R.id.tv_get_validate).setVisibility(null != bitmap ? View.GONE : View.VISIBLE);
                            dialog.findViewById(R.id.progress).setVisibility(View.GONE);
                            if (bitmap == null) {
                                Toast.makeText(context, R.string.verity_get_validate_code_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                        return;
                    }
                    JsonVerifyResponse response = new JsonVerifyResponse((String) object);
                    int status = response.getCode();
                    // These four statuses end the flow without showing the dialog: uuid is cleared
                    // and result 0 is sent with empty strings.
                    if (status == 20104
                            || status == 20113
                            || status == 20114
                            || status == 20118) {//不需要验证码，结果 0
                        loadingDialog.dismiss();
                        uuid = "";
                        if (null != verityResultListener) {
                            verityResultListener.onVerityResult(0, "", "");
                        }
                        if (null != verityResultListener1) {
                            verityResultListener1.onVerityResult(0, "", "", VerityManager.this);
                        }
                    } else if (status == 20119) {
                        // On status 20119 the ct field picks the mode. For graphic verification
                        // the loading dialog stays up through the chained requests and getGraphic
                        // dismisses it; any other ct just shows the server message.
                        if (JsonVerifyResponse.TYPE_GRAPHIC_VERIFY.equals(response.getCt())) {
                            if (null != dialog) {
                                dialog.isShowGraphicVerifyCode(true);
                                apiGraphicVerify(context, dialog);
                            }
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On a failed request the image is hidden and the retry text is shown, so the
                    // user can tap it to call apiKaptcha again.
                    loadingDialog.dismiss();
                    if (null != dialog) {
                        dialog.findViewById(R.id.iv_validate).setVisibility(View.GONE);
                        dialog.findViewById(R.id.tv_get_validate).setVisibility(View.VISIBLE);
                        dialog.findViewById(R.id.progress).setVisibility(View.GONE);
                    }
                }
            }
        });
        app.request(session);
    }

    /**
     * 图形验证
     */
    private void apiGraphicVerify(final Context context, final VerityDialog dialog) {
        // Uses the second host. A successful reply gives a token plus a column and row count,
        // which getGraphic needs to fetch and cut the puzzle image.
        HttpApp app = new HttpApp(context);
        app.setDialogUseful(false);
        GraphicVerifySession session = new GraphicVerifySession(hostCloud, accessId, accessType, accessPwd, accessKey, gameId);
        app.setOnHttpResultListener(new OnHttpResultListener() {

            @Override
            public void onHttpResult(HttpResult result) {
                if (result.isSuccess()) {
                    JsonGraphicInfoResponse response = new JsonGraphicInfoResponse((String) result.getHttpSession().getResponseData());
                    if (response.isSuccess()) {
                        String token = response.getToken();
                        int columns = response.getColumns();
                        int rows = response.getRows();
                        getGraphic(context, dialog, token, columns, rows);
                    } else {
                        loadingDialog.dismiss();
                        // This code is compared as a string and gets its own localized toast; any
                        // other failure shows the server's message.
                        if ("-90019".equals(response.getCode())) {
                            Toast.makeText(context, R.string.verity_frequent_operations, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, response.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    loadingDialog.dismiss();
                }
            }
        });
        app.request(session);
    }

    /**
     * 图形验证-获取验证码
     */
    private void getGraphic(final Context context, final VerityDialog dialog, final String token, final int columns, final int rows) {
        HttpApp app = new HttpApp(context);
        app.setDialogUseful(false);
        GraphicSession session = new GraphicSession(hostCloud, token, "80", accessId, accessType, accessPwd, accessKey, gameId);
        app.setOnHttpResultListener(new OnHttpResultListener() {

            @Override
            public void onHttpResult(HttpResult result) {
                // Dismissed first, so the loading dialog closes on every outcome of the chain that
                // apiGraphicVerify started.
                loadingDialog.dismiss();
                if (result.isSuccess()) {
                    Object obj = result.getHttpSession().getResponseData();
                    if (obj instanceof Bitmap) {
                        final Bitmap bitmap = (Bitmap) obj;
                        if (null != dialog) {
                            if (!dialog.isShowing()) {
                                dialog.show();
                            }
                            final GraphicVerifyView graphicVerifyView = (GraphicVerifyView) dialog.findViewById(R.id.gv_graphic_verify);
                            // The tile size comes from the view's width, so cut the tiles once it is laid out.
                            graphicVerifyView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The view gets the image, its grid size and the token; its
                                    // getResult() later supplies the answer read in the submit
                                    // handler.
                                    graphicVerifyView.refreshBitmap(bitmap, columns, rows, token);
                                }
                            });
                        }
                    } else {
                        // Non-image data is the reply as text; it is logged.
                        LogUtil.i("@AppBilling.Http", "----GraphicSession response = " + obj);
                        Toast.makeText(context, R.string.verity_info_error_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        app.request(session);
    }

    /**
     * Checks a code with the first host, normally the uuid and code from a result-1 callback. It
     * uses loadingDialog and dialog from the last showVerityDialog.
     */
    public void verityCode(Context context, String captchaUuid, String checkCode, VerityNormalResultListener resultListener) {
        loadingDialog.show();
        HttpApp app = new HttpApp(context);
        app.setDialogUseful(false);
        VerityCheckSession session = new VerityCheckSession(hostNiuDun, captchaUuid, checkCode, accessId, accessType, accessPwd, accessKey, gameId);
        app.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult result) {
                if (result.isSuccess()) {
                    String jsonResult = (String) result.getHttpSession().getResponseData();
                    JsonBase baseResponse = new JsonBase(jsonResult);
                    // Code 1 means the check passed; any other code shows the server message and
                    // loads a new captcha in the dialog through refreshVerify.
                    if (baseResponse.getCode() == 1) {
                        loadingDialog.dismiss();
                        verityThrough(); // passed: the caller of verityNormal has no handle to close the dialog

                        // Reads three values from the response headers (names are case-insensitive in
                        // HTTP). A missing header stays "", and a repeated one keeps its last value.
                        List<HttpPair> list = result.getHttpSession().getResponseHeaders();
                        String cnextcheckUuid = "";
                        String cnextcheckTime = "";
                        String cpassedUuid = "";
                        if (null != list) {
                            for (HttpPair pairs : list) {
                                if ("cnextcheckUuid".equalsIgnoreCase(pairs.getName())) {
                                    cnextcheckUuid = pairs.getValue();
                                }
                                if ("cnextcheckTime".equalsIgnoreCase(pairs.getName())) {
                                    cnextcheckTime = pairs.getValue();
                                }
                                if ("cpassedUuid".equalsIgnoreCase(pairs.getName())) {
                                    cpassedUuid = pairs.getValue();
                                }
                            }
                        }
                        // The headers are read even without a listener; the listener gets them in
                        // the order next-check uuid, next-check time, passed uuid.
                        if (null != resultListener) {
                            resultListener.onVerityResult(cnextcheckUuid, cnextcheckTime, cpassedUuid);
                        }
                    } else {
                        Toast.makeText(context, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        dialog.refreshVerify();
                    }
                } else {
                    // A failed request only closes the loading dialog, and no listener is called.
                    loadingDialog.dismiss();
                }
            }
        });
        app.request(session);
    }


    public interface VerityCallback {
        /**
         * 验证结果
         */
        void onVerityCallback(String result);
    }

}
