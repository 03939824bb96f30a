/*
 * Shows one protected app with a switch that mirrors its protection status on the server. onCreate
 * reads the item, sets up one HttpApp shared by three kinds of session, builds the views and then
 * sends the status query. getAppStatus must run before any open or close, because it sets aid and
 * appId, which those requests reuse. ResponseListener tells replies apart by comparing the
 * result's session with the stored query, open and close sessions. It sets the switch from each
 * reply while isSettingFromReply is raised, so those changes send no new request.
 */
package com.gardatra.mobilewoniu.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.entity.ProtectedItem;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;
import com.gardatra.mobilewoniu.session.onekey.CloseOneProtectedStatusSession;
import com.gardatra.mobilewoniu.session.onekey.OpenOneProtectedStatusSession;
import com.gardatra.mobilewoniu.session.onekey.QueryOneProtectedStatusSession;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.Utils;

public class ProtectedDetailActivity extends BaseActivity {

    private ProtectedItem protectedItem;

    private HttpApp httpApp;
    /**
     * Each field holds the latest request of its kind so that ResponseListener can match a reply
     * to it; the next open or close overwrites its field.
     */
    private HttpSession queryStatusSession, openStatusSession, closeStatusSession;

    /**
     * Filled by getAppStatus and reused unchanged by every later open and close request.
     */
    private String aid, appId;

    private TextView bannerTv, appTv;
    private Switch switchBtn;
    private ImageView backBtn, appIv;

    private RequestQueue mQueue;
    private ImageLoader imageLoader;
    private ImageLoader.ImageListener imageListener;

    // True while the reply handler sets the switch, so that change sends no request.
    private boolean isSettingFromReply;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protected_detail);
        protectedItem = getIntent().getParcelableExtra("protecteditem");
        mQueue = Volley.newRequestQueue(this);
        imageLoader = new ImageLoader(mQueue, new BitmapCache());

        httpApp = new HttpApp(this);
        // One listener handles the replies to all three kinds of session.
        httpApp.setOnHttpResultListener(new ResponseListener());
        httpApp.setDialogAutoDismiss(true);
        initViews();
        // Runs after initViews, because the reply sets switchBtn.
        getAppStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }

    private void initViews() {
        bannerTv = (TextView) findViewById(R.id.banner_name);
        bannerTv.setText(protectedItem.getAppName());
        backBtn = (ImageView) findViewById(R.id.arrow_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtectedDetailActivity.this.finish();
            }
        });
        appIv = (ImageView) findViewById(R.id.protected_detail_iv);
        getImg(appIv, protectedItem.getAppIconUrl());
        appTv = (TextView) findViewById(R.id.protected_detail_tv);
        appTv.setText(String.format(getString(R.string.protect_detail_text), protectedItem.getAppName()));
        switchBtn = (Switch) findViewById(R.id.protected_detail_switch);
        switchBtn.setText(String.format(getString(R.string.protect_detail_switch_text), protectedItem.getAppName()));
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isSettingFromReply) {
                    return;
                }
                // Only user changes reach this point. The switch already shows the new state
                // before the server answers, and the reply either confirms it or puts it back.
                if (isChecked) {
                    openAppStatus();
                } else {
                    closeAppStatus();
                }
            }
        });
    }

    private void getAppStatus() {
        aid = AccountManager.getInstance().getCurrentAccount().getAid();
        // Concatenating with "" gives the id's string form; for example, 42 becomes "42".
        appId = protectedItem.getAppId() + "";
        queryStatusSession = new QueryOneProtectedStatusSession(aid, appId);
        httpApp.request(queryStatusSession);
    }

    private void openAppStatus() {
        openStatusSession = new OpenOneProtectedStatusSession(aid, appId);
        httpApp.request(openStatusSession);
    }

    private void closeAppStatus() {
        closeStatusSession = new CloseOneProtectedStatusSession(aid, appId);
        httpApp.request(closeStatusSession);
    }

    private void getImg(ImageView view, String url) {
        imageListener = ImageLoader.getImageListener(view,
                R.drawable.default_pic_loading, R.drawable.default_pic_loading);

        try {
            imageLoader.get(url, imageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    class ResponseListener extends BaseResponseCallBack {

        @Override
        public void onHttpResponse(HttpResult result) {
            HttpSession session = result.getHttpSession();
            // A failed result changes nothing, so after a failed open or close the switch stays
            // where the user left it.
            if (result.isSuccess()) {
                String response = (String) session.getResponseData();
                // Raised before any setChecked below and lowered afterwards. Setting the value
                // that is already shown fires no callback in any case.
                isSettingFromReply = true;

                if (session.equals(queryStatusSession)) {
                    QueryOneProtectedStatusSession.Response bean = new QueryOneProtectedStatusSession.Response(response);
                    switchBtn.setChecked(bean.getAppStatus());
                } else if (session.equals(openStatusSession)) {
                    OpenOneProtectedStatusSession.Response bean = new OpenOneProtectedStatusSession.Response(response);
                    // A refused open (status left null) turns the switch back off and shows the
                    // server message.
                    if (Boolean.TRUE.equals(bean.getAppStatus())) {
                        switchBtn.setChecked(true);
                    } else {
                        switchBtn.setChecked(false);
                        Toast.makeText(ProtectedDetailActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (session.equals(closeStatusSession)) {
                    CloseOneProtectedStatusSession.Response bean = new CloseOneProtectedStatusSession.Response(response);
                    // A true close result turns the switch off; otherwise it goes back on. The
                    // code "006010" gets its own toast built with Utils.getCurrentMinuteLeftSec()
                    // instead of the server message.
                    if (bean.getAppIsClose()) {
                        switchBtn.setChecked(false);
                    } else {
                        if (bean.getCodeStr().equals("006010")) {
                            switchBtn.setChecked(true);
                            Toast.makeText(ProtectedDetailActivity.this,
                                    "操作过于频繁，请在"+Utils.getCurrentMinuteLeftSec()+"秒后重试",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            switchBtn.setChecked(true);
                            Toast.makeText(ProtectedDetailActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                // Reset only inside the success branch, the only place that raises it.
                isSettingFromReply = false;
            }
        }
    }

}
