/*
 * Full-screen dialog with a transparent background built from dialog_verity, with top and bottom
 * frames that callers can replace. Clicks on its validate, refresh, agree and refuse controls are
 * passed to one listener. show, dismiss and each passed click add or remove entries in
 * EventCollectionManager, keyed by the owner activity. Between the code view and the graphic view,
 * only one is visible at a time; refreshVerify clicks the refresh control of the visible one, so
 * the listener does the reloading.
 */
package com.cyrorel.verity.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.cyrorel.verity.R;
import com.cyrorel.verity.listener.OnDialogItemClickListening;
import com.cyrorel.verity.utils.EventCollectionManager;

public class VerityDialog extends Dialog implements View.OnClickListener {
    private FrameLayout frameTopView, frameBottomView;
    private OnDialogItemClickListening listening;

    public VerityDialog(Context context) {
        super(context);
        createDialog(context);
    }

    public VerityDialog(Context context, int theme) {
        super(context, theme);
        createDialog(context);
    }

    protected VerityDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        createDialog(context);
    }

    private void createDialog(Context context) {
        // The owner is set only for an Activity context; otherwise getOwnerActivity returns null
        // to the event logging below.
        if(context instanceof Activity) setOwnerActivity((Activity)context);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        setContentView(R.layout.dialog_verity);
        frameTopView = (FrameLayout) findViewById(R.id.view_verify_top);
        frameBottomView = (FrameLayout) findViewById(R.id.view_verify_bottom);

        // Together with the cleared padding and MATCH_PARENT size, this lets the layout's own
        // views fill the window with nothing drawn behind them.
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);

        findViewById(R.id.iv_validate).setOnClickListener(this);
        findViewById(R.id.tv_get_validate).setOnClickListener(this);
        findViewById(R.id.tv_graphic_verify_refresh).setOnClickListener(this);
        initBtnListener();
    }

    /**
     * 初始化xml文件中的button的监听
     */
    private void initBtnListener(){
        // These buttons may be missing from the layout, hence the null checks; this runs again
        // whenever a frame is swapped, so buttons in the new views get wired.
        View view = findViewById(R.id.btn_verity_agree);
        if(view != null) view.setOnClickListener(this);
        view=findViewById(R.id.btn_verity_refuse);
        if(view !=null) view.setOnClickListener(this);
    }

    /**
     * 替换顶部区域的布局
     */
    public void setTopView(View view) {
        if (view == null) return;

        // The frame holds only the given view; earlier content is discarded.
        frameTopView.removeAllViews();
        frameTopView.addView(view);
        initBtnListener();
    }

    public void setBottomView(View view) {
        if (view == null) return;

        frameBottomView.removeAllViews();
        frameBottomView.addView(view);
        initBtnListener();
    }

    @Override
    public void show() {
        super.show();
        EventCollectionManager.getInstance().addCustomInfoMap(getOwnerActivity(), this, "打开验证码弹窗VerityDialog");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventCollectionManager.getInstance().removeCustomInfoMap(getOwnerActivity(), this);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks are neither logged nor forwarded.
        if (listening != null) {
            CharSequence contentDescription = view.getContentDescription();
            // The view's content description serves as the log label; views without one are
            // forwarded but not logged.
            if (!TextUtils.isEmpty(contentDescription))
                EventCollectionManager.getInstance().addCustomInfoMap(getOwnerActivity(), this, contentDescription.toString());

            listening.onClick(view);
        }
    }

    public void setOnDialogItemClickListening(OnDialogItemClickListening listening) {
        this.listening = listening;
    }

    public void isShowGraphicVerifyCode(boolean isShow) {
        // true hides the code view and shows the graphic view; false does the opposite.
        findViewById(R.id.view_code_verify).setVisibility(isShow ? View.GONE : View.VISIBLE);
        findViewById(R.id.view_graphic_verify).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void refreshVerify() {
        // performClick goes through onClick, so the listener receives the refresh as if the user
        // had tapped it.
        if (findViewById(R.id.view_graphic_verify).getVisibility() == View.VISIBLE)
            findViewById(R.id.tv_graphic_verify_refresh).performClick();
        else findViewById(R.id.tv_get_validate).performClick();
    }

}
