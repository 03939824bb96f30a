/*
 * Shows a grid of protected apps and a list of stored accounts with each account's lock status,
 * and lets the user lock or unlock an account. Once the activity is created and the network is up,
 * it asks AccountManager to query bound devices. When that finishes, it loads the protected-app
 * grid, builds the account rows and fires one status request per account; each reply updates its
 * row's status and button label. A row's button opens a confirm dialog, and a single-device check
 * then either sends the lock or unlock request or offers to remove the account. The fields
 * accounts and lists are always rebuilt together from one snapshot, so a row position indexes
 * both.
 */
package com.gardatra.mobilewoniu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.activity.ProtectedDetail2Activity;
import com.gardatra.mobilewoniu.activity.ProtectedDetailActivity;
import com.gardatra.mobilewoniu.adapter.AccountLockListAdapter;
import com.gardatra.mobilewoniu.adapter.ProtectedGridAdapter;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.entity.AccountLockItem;
import com.gardatra.mobilewoniu.entity.ProtectedItem;
import com.gardatra.mobilewoniu.json.JsonBase;
import com.gardatra.mobilewoniu.json.JsonPassportState;
import com.gardatra.mobilewoniu.session.PassportLockSession;
import com.gardatra.mobilewoniu.session.PassportStateSession;
import com.gardatra.mobilewoniu.session.PassportUnLockSession;
import com.gardatra.mobilewoniu.session.base.BaseResponseCallBack;
import com.gardatra.mobilewoniu.session.onekey.QueryProtectedDevAppSession;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.HttpUtil;
import com.gardatra.mobilewoniu.utils.L;
import com.gardatra.mobilewoniu.utils.Utils;
import com.gardatra.mobilewoniu.widget.CustomDialog;
import com.gardatra.mobilewoniu.widget.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccountLockFragment extends BaseFragment implements AccountLockListAdapter.OnLockBtnClickListener {

    private GridView gridView;
    private ProtectedGridAdapter gridAdapter;
    private MyListView listView;
    /**
     * Rows shown by listAdapter, in the same order as accounts; status replies and lock results
     * change these items in place and hand the list to the adapter again.
     */
    private ArrayList<AccountLockItem> lists;
    private AccountLockListAdapter listAdapter;
    /**
     * Button labels double as state: OnLockBtnClick and querySingleBindDevice read a row's label
     * to choose between lock and unlock, so these strings also steer that choice.
     */
    private static final String TEXT_BUTTON_LOCK = "锁定";
    private static final String TEXT_BUTTON_UNLOCK = "解锁";
    /**
     * Status texts written by updateList; STATUS_LOCKED is the only one that gives a row the
     * unlock label.
     */
    public static String STATUS_NORMAL = "正常登录";
    public static String STATUS_LOCKED = "锁定中";
    private static final String STATUS_FROZEN = "已冻结";
    private static final String STATUS_CHANGING_SERVER = "转服中";
    /**
     * Account objects in the same order as lists; list positions index it to get the passport and
     * sign for requests and dialogs.
     */
    private ArrayList<Account> accounts;
    private ArrayList<ProtectedItem> protectedItems;
    /**
     * Second-level protected items keyed by the decimal string of an appId, e.g. appId 7 is looked
     * up as "7".
     */
    private Map<String, List<ProtectedItem>> secondMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the views are looked up later in onActivityCreated through
        // getView().
        return inflater.inflate(R.layout.main_layout_account_lock, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without network nothing is wired up: grid and list stay without adapters and only a
        // toast is shown.
        if(HttpUtil.isNetAvailable()){
            gridView = (GridView)getView().findViewById(R.id.main_layout_grid_view);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The grid gets its adapter only after protectedItems is set, so a click
                    // always has items to index; items whose appId is -100 do nothing.
                    int appId = protectedItems.get(position).getAppId();
                    if(appId != -100){
                        //获取二级列表
                        ArrayList<ProtectedItem> secondList =(ArrayList<ProtectedItem>) secondMap.get(appId+"");
                        Intent intent;
                        // An app with a non-empty second-level list opens ProtectedDetail2Activity
                        // with that list, otherwise ProtectedDetailActivity; both receive the
                        // clicked item.
                        if(secondList != null && secondList.size()>0){
                            intent = new Intent(getActivity(), ProtectedDetail2Activity.class);
                            intent.putExtra("secondList", secondList);
                        }else{
                            intent = new Intent(getActivity(), ProtectedDetailActivity.class);
                        }
                        intent.putExtra("protecteditem", protectedItems.get(position));
                        startActivity(intent);
                    }
                }
            });

            listView = (MyListView) getView().findViewById(R.id.main_layout_list_view);

            // The account list and status requests are built only after this query finishes; with
            // no account a relogin broadcast is sent, and on exception only a log line is written.
            AccountManager.getInstance().queryBindDevices(getActivity(), new AccountManager.QueryBindDevicesListener() {

                @Override
                public void queryFinished() {
                    queryBindDevicesFinish();
                }

                @Override
                public void accountIsNull() {
                    L.i(AccountLockFragment.class.getSimpleName() + "-account Is Null");
                    getActivity().sendBroadcast(new Intent(App.ACTION_RELOGIN_PASSPORT));

                }

                @Override
                public void queryException() {
                    L.i(AccountLockFragment.class.getSimpleName() + "-queryBindDevices catch Exception");

                }
            });
        }else{
            Toast.makeText(getActivity(), getString(R.string.toast_no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters: lists and listAdapter must exist before updateAccountStatus, because every
     * status reply calls updateList, which walks lists and updates listAdapter. The grid request
     * is independent and may answer at any time.
     */
    private void queryBindDevicesFinish() {
        queryProtectedDevApp();
        lists = getStoredAccounts();
        listAdapter = new AccountLockListAdapter(lists);
        listAdapter.setOnLockBtnClickListener(AccountLockFragment.this);
        listView.setAdapter(listAdapter);
        // 更新帐号状态
        updateAccountStatus();
    }

    /**
     * Rebuilds rows from the manager after an account was removed and reuses the existing adapter;
     * every row drops back to an empty status and the lock label until its new status reply
     * arrives.
     */
    private void updateAccount() {
        lists = getStoredAccounts();
        listAdapter.update(lists);
        // 更新帐号状态
        updateAccountStatus();
    }

    private void queryProtectedDevApp() {
        //查询受保护的设备应用列表
        QueryProtectedDevAppSession appSession = new QueryProtectedDevAppSession();
        HttpApp app = new HttpApp(getActivity());
        app.setDialogAutoDismiss(true);
        app.setOnHttpResultListener(new BaseResponseCallBack(){

            @Override
            public void onHttpResponse(HttpResult result) {
                // On code 1 the grid data is replaced, but an adapter is only set when the list is
                // non-empty, so an empty list leaves the grid as it was; any other code shows the
                // server message.
                if(result.isSuccess()){
                    HttpSession session = result.getHttpSession();
                    String response = (String) session.getResponseData();
                    QueryProtectedDevAppSession.Response res = new QueryProtectedDevAppSession.Response(response);
                    if(res.getCode() == 1){
                        protectedItems = (ArrayList<ProtectedItem>) res.getProtectedList();
                        secondMap = res.getSecondMap();
                        if(protectedItems != null && protectedItems.size()>0){
                            gridAdapter = new ProtectedGridAdapter(getActivity(),protectedItems,gridView);
                            gridView.setAdapter(gridAdapter);
                        }
                    }else{
                        Toast.makeText(getActivity(), res.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

        });
        app.request(appSession);
    }

    // 请求账号状态
    private void queryPassportState(final String passport) {
        // One request per passport; the passport is captured so the reply can find its row by
        // name.
        final PassportStateSession passportStateSession = new PassportStateSession(passport);
        HttpApp app = new HttpApp(getActivity());
        app.setDialogUseful(false);
        app.setOnHttpResultListener(new BaseResponseCallBack() {
            @Override
            public void onHttpResponse(HttpResult result) {
                if (result.isSuccess()) {
                    HttpSession session = result.getHttpSession();
                    // Only the reply to this exact session is handled; others are ignored.
                    if (session.equals(passportStateSession)) {
                        String response = (String) session.getResponseData();
                        JsonPassportState jsonPassportState = new JsonPassportState(response);
                        int code = jsonPassportState.getCode();
                        if (code == 1) {
                            // State "1", "2", "9" and "3" map to normal, locked, frozen and
                            // changing-server; any other state leaves the row's status and label
                            // unchanged.
                            String state = jsonPassportState.getState();
                            if ("1".equals(state)) {
                                // 账号可用
                                updateList(passport, STATUS_NORMAL);
                            } else if ("2".equals(state)) {
                                // 锁定中
                                updateList(passport, STATUS_LOCKED);
                            } else if ("9".equals(state)) {
                                // 已冻结
                                updateList(passport, STATUS_FROZEN);
                            } else if ("3".equals(state)) {
                                // 转服中
                                updateList(passport, STATUS_CHANGING_SERVER);
                            }
                        } else if (code == 10001) {
                            // Each known failure code gets its own toast text; every other code
                            // except 1 gets the generic one.
                            Toast.makeText(getActivity(), "查询账号状态失败，参数错误", Toast.LENGTH_SHORT).show();
                        } else if (code == 13104) {
                            Toast.makeText(getActivity(), "查询账号状态失败，账号错误", Toast.LENGTH_SHORT).show();
                        } else if (code == 13106) {
                            Toast.makeText(getActivity(), "查询账号状态失败，账号已冻结", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "查询账号状态失败，操作异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        app.request(passportStateSession);
    }

    // 从保存好的账号中获取账号，作为AdapterView的数据源
    private ArrayList<AccountLockItem> getStoredAccounts() {
        // Every row starts with an empty status and the lock label until queryPassportState
        // answers. accounts is refreshed from the same map snapshot and walked in the same loop,
        // which keeps positions valid for both lists.
        ArrayList<AccountLockItem> lists = new ArrayList<AccountLockItem>();
        AccountManager manager = AccountManager.getInstance();
        accounts = new ArrayList<Account>(manager.getAllAccount().values());
        if (accounts != null) {
            for (Account account : accounts) {
                AccountLockItem item = new AccountLockItem();
                item.setPassport(account.getPassport());
                item.setAid(account.getAid());
                item.setAliase(account.getAliase());
                item.setStatus("");
                item.setBtnText(TEXT_BUTTON_LOCK);
                lists.add(item);
            }
        }
        return lists;
    }

    // 请求帐号状态
    private void updateAccountStatus() {
        // Sends all requests at once without waiting; replies may return in any order, and each
        // updates its row by passport.
        for (AccountLockItem item : lists) {
            queryPassportState(item.getPassport());
        }
    }

    /**
     * Only a locked account offers unlock; normal, frozen, changing-server and the empty starting
     * status all give the lock label.
     */
    private String btnTextForStatus(String status) {
        if (STATUS_LOCKED.equals(status)) {
            return TEXT_BUTTON_UNLOCK;
        } else {
            return TEXT_BUTTON_LOCK;
        }
    }

    /**
     * Updates only the first row with this passport, so with duplicates the rest keep their old
     * status; the list is handed to the adapter even if no row matched.
     */
    private synchronized void updateList(String passport, String status) {
        for (AccountLockItem item : lists) {
            if (item.getPassport().equals(passport)) {
                item.setStatus(status);
                item.setBtnText(btnTextForStatus(status));
                break;
            }
        }
        listAdapter.update(lists);
    }

    // 开启锁定
    private void queryPassportLock(final int position) {
        AccountManager accountManager = AccountManager.getInstance();
        // The sign from AccountManager for this account is sent together with its passport in the
        // lock request.
        String passportSign = accountManager.getPasspodNum(accounts.get(position));
        final PassportLockSession passportLockSession = new PassportLockSession(accounts.get(position).getPassport(),
                passportSign);
        HttpApp app = new HttpApp(getActivity());
        app.setOnHttpResultListener(new BaseResponseCallBack() {
            @Override
            public void onHttpResponse(HttpResult result) {
                if (result.isSuccess()) {
                    HttpSession session = result.getHttpSession();
                    if (session.equals(passportLockSession)) {
                        String response = (String) session.getResponseData();
                        JsonBase jsonBase = new JsonBase(response);
                        if (jsonBase.getCode()==1) {
                            // On success only a row whose status is normal becomes locked, and any
                            // other status is kept; updateList then derives the label, e.g. normal
                            // becomes locked and the label becomes unlock.
                            String status = lists.get(position).getStatus();
                            if (STATUS_NORMAL.equals(status)) {
                                status = STATUS_LOCKED;
                            } else {
                                // 不执行操作
                            }
                            updateList(lists.get(position).getPassport(), status);
                            Toast.makeText(getActivity(), "锁定成功", Toast.LENGTH_SHORT).show();
                        } else if (jsonBase.getCode() == 202006) {
                            // Code 202006 shows a fixed string resource instead of the server
                            // message.
                            Toast.makeText(getActivity(), getActivity().getString(R.string.toast_error_bind_freq),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // Any other code shows the server message, or nothing when it is null.
                            String msg = jsonBase.getMessage();
                            if (msg != null) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }
            }
        });
        app.request(passportLockSession);
    }

    // 开启解锁
    private void queryPassportUnLock(final int position) {
        AccountManager accountManager = AccountManager.getInstance();
        String passportSign = accountManager.getPasspodNum(accounts.get(position));
        final PassportUnLockSession passportUnLockSession = new PassportUnLockSession(accounts.get(position)
                .getPassport(), passportSign);

        HttpApp app = new HttpApp(getActivity());
        app.setOnHttpResultListener(new BaseResponseCallBack() {
            @Override
            public void onHttpResponse(HttpResult result) {
                if (result.isSuccess()) {
                    HttpSession session = result.getHttpSession();
                    if (session.equals(passportUnLockSession)) {
                        String response = (String) session.getResponseData();
                        JsonBase jsonBase = new JsonBase(response);
                        if (jsonBase.getCode()==1) {
                            // Mirror of the lock case: only a locked row becomes normal, and
                            // updateList sets its label back to lock.
                            String status = lists.get(position).getStatus();
                            if (STATUS_LOCKED.equals(status)) {
                                status = STATUS_NORMAL;
                            } else {
                                // 不进行操作
                            }
                            updateList(lists.get(position).getPassport(), status);
                            Toast.makeText(getActivity(), "解锁成功", Toast.LENGTH_SHORT).show();
                        } else if (jsonBase.getCode() == 202006) {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.toast_error_bind_freq),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            String msg = jsonBase.getMessage();
                            if (msg != null) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                }
            }
        });
        app.request(passportUnLockSession);
    }

    // 锁定对话框
    private void showLockDialog(final int position) {
        // Confirming does not lock directly: it runs querySingleBindDevice, which reads the row's
        // label again to pick the request. The passport in the message passes through
        // Utils.hideName first.
        final CustomDialog dialog = new CustomDialog(getActivity(), R.style.mDialogStyle, CustomDialog.TYPE_NOTICE_MSG_LOCK);
        String message = String.format(getString(R.string.info_tip_account_lock),
                Utils.hideName(accounts.get(position).getPassport()));
        dialog.setNoticeDialogText(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.msg_dialog2_notice_agree:
                        querySingleBindDevice(position);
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

    // 解锁对话框
    private void showUnLockDialog(final int position) {
        // Same flow as showLockDialog with the unlock text; the action is still picked from the
        // row's label in querySingleBindDevice.
        final CustomDialog dialog = new CustomDialog(getActivity(), R.style.mDialogStyle, CustomDialog.TYPE_NOTICE_MSG_LOCK);
        dialog.setCanceledOnTouchOutside(false);
        String message = String.format(getString(R.string.info_tip_account_unlock),
                Utils.hideName(accounts.get(position).getPassport()));
        dialog.setNoticeDialogText(message);
        dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.msg_dialog2_notice_agree:
                        querySingleBindDevice(position);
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
     * Checks whether this device is the one bound to the account; if so, the row's label picks
     * lock or unlock, otherwise the user is offered removal of the account. An exception gives no
     * feedback.
     */
    private void querySingleBindDevice(final int position) {
        final AccountManager manager = AccountManager.getInstance();
        manager.querySingleBindDevice(getActivity(), accounts.get(position),
                new AccountManager.QuerySingleBindDevicesListener() {
            @Override
            public void queryFinished(Boolean isCurrentDev) {
                if (isCurrentDev) {
                    // The label is read when the check finishes, so it reflects any status reply
                    // that arrived in the meantime.
                    String btnText = listAdapter.getItem(position).getBtnText();
                    if (TEXT_BUTTON_LOCK.equals(btnText)) {
                        queryPassportLock(position);
                    } else if (TEXT_BUTTON_UNLOCK.equals(btnText)) {
                        queryPassportUnLock(position);
                    }
                } else {
                    showUnbelievableDeviceTip(position, manager);
                }
            }

            @Override
            public void queryException() {
            }
        });
    }

    protected void showUnbelievableDeviceTip(final int position, final AccountManager manager) {
        // Only the bind button is handled; with setCancelable(false) and outside touches ignored,
        // that button is the only way to close the dialog, and it always removes the account.
        final CustomDialog dialog = new CustomDialog(getActivity(), R.style.mDialogStyle, CustomDialog.TYPE_NOTICE_MSG_BIND);
        dialog.setButtonText(R.id.msg_dialog2_notice_bind, Utils.getString(R.string.dialog_button_confirm));
        dialog.setCancelable(false);
        String message = String.format(getString(R.string.info_tip_unbelieveable2),
                Utils.hideName(accounts.get(position).getPassport()));
        dialog.setNoticeDialogText(message);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDialogItemClickListening(new CustomDialog.OnDialogItemClickListening() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.msg_dialog2_notice_bind:
                        // Account.equals is used, so the stored account matches the current one on
                        // passport, aid, token fields and drift, regardless of alias or password.
                        if (accounts.get(position).equals(AccountManager.getInstance().getCurrentAccount())) {
                            // 如果账号是登陆中的，删除掉
                            manager.removeAccount(accounts.get(position).getAid());
                            // 还有其他账号则切换当前账号，否则重新登录
                            Map<String, Account> map = manager.getAllAccount();
                            // If other accounts remain and the manager has no current account, the
                            // first account in the map's iteration order becomes current; with
                            // none left, a relogin broadcast is sent.
                            if (map.size() > 0) {
                                // 帐号还有余量
                                if (manager.getCurrentAccount() == null) {
                                    manager.saveCurrentAccount(map.values().iterator().next().getAid());
                                }
                            } else {
                                getActivity().sendBroadcast(new Intent(App.ACTION_RELOGIN_PASSPORT));
                            }
                        } else {
                            // 异常帐号，删除掉就好
                            manager.removeAccount(accounts.get(position).getAid());
                        }
                        // Rows and accounts are rebuilt after the removal so positions stay
                        // aligned, and statuses are requested again.
                        updateAccount();
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void OnLockBtnClick(int position) {

        // The row's label picks the dialog, so a row whose status reply has not yet arrived still
        // shows the lock dialog.
        String btnText = listAdapter.getItem(position).getBtnText();
        if (TEXT_BUTTON_LOCK.equals(btnText)) {
            // 锁定对话框
            showLockDialog(position);
        } else if (TEXT_BUTTON_UNLOCK.equals(btnText)) {
            // 解锁对话框
            showUnLockDialog(position);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
