/*
 * Keeps a push socket connection open for the current account and device, and turns one kind of
 * pushed message into a broadcast inside the app. onCreate, and any onStartCommand that carries
 * push.service.action=1, both run initSocket. initSocket stops the previous ClientBootStrap,
 * writes the connection settings into the static SDKConstant from DataCache and the current
 * Account, registers a MyReceiver and starts a new connection. Because SDKConstant is shared
 * global state, every setting is written before start is called. MyReceiver acknowledges
 * login-check messages through MSMinaClient and forwards them, and onDestroy stops the connection.
 */
package com.gardatra.mobilewoniu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.gardatra.mobilewoniu.App;
import com.gardatra.mobilewoniu.DataCache;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.json.JsonOneKeyLoginResponse;
import com.gardatra.mobilewoniu.socket.core.AbstractReceiveMessage;
import com.gardatra.mobilewoniu.socket.mina.ClientBootStrap;
import com.gardatra.mobilewoniu.socket.mina.client.MSMinaClient;
import com.gardatra.mobilewoniu.socket.mina.client.SDKConstant;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.L;

public class PushService extends Service {

    /**
     * Assigned only when initSocket gets past its checks; an early return leaves the previous,
     * already stopped instance here.
     */
    private ClientBootStrap clientBootStrap;

    @Override
    public void onCreate() {
        super.onCreate();
        L.i("PushServiceOnCreate");

        initSocket();
    }

    private void initSocket() {
        L.i("PushService initSocket");
        // a second start (push.service.action=1) replaces the running connection instead of adding one
        if (clientBootStrap != null)
            clientBootStrap.stop();

        DataCache dc = DataCache.getInstance();
        Account account = AccountManager.getInstance().getCurrentAccount();
        // Without a device number or a current account no connection is made, and since the old
        // one was just stopped, the service stays disconnected until a later successful init.
        if (TextUtils.isEmpty(dc.deviceNum) || account == null)
            return;
        if (DataCache.getInstance().isSandbox) {
            SDKConstant.setUserName(DataCache.MS_SANDBOX_USER_NAME);
            SDKConstant.setPasswd(DataCache.MS_SANDBOX_USER_PWD);
            // The JVM system properties mobilewoniu.push.host and mobilewoniu.push.port can
            // override host and port; Integer.getInteger falls back to 11011 when the property is
            // missing or not a valid integer.
            SDKConstant.setHostName(System.getProperty("mobilewoniu.push.host", DataCache.MS_SANDBOX_HOST_NAME));
            SDKConstant.setPort(Integer.getInteger("mobilewoniu.push.port", 11011));
        } else {
            SDKConstant.setUserName(DataCache.MS_USER_NAME);
            SDKConstant.setPasswd(DataCache.MS_USER_PWD);
            SDKConstant.setHostName(System.getProperty("mobilewoniu.push.host", DataCache.MS_HOST_NAME));
            SDKConstant.setPort(Integer.getInteger("mobilewoniu.push.port", 11011));
        }
        SDKConstant.setAid(account.getAid());
        // The device number serves as both AppID and ClientId, and getAppID is echoed back later
        // when MyReceiver acknowledges a message.
        SDKConstant.setAppID(dc.deviceNum);
        SDKConstant.setClientId(dc.deviceNum);


        L.i("host:" + SDKConstant.getHostName() + ",Port:" + SDKConstant.getPort() + ",UserName:" + SDKConstant.getUserName() + "," +
                "Aid:" + SDKConstant.getAid() + ",AppID:" + SDKConstant.getAppID() + ",ClientID:" + SDKConstant.getClientId());

        // The receiver is placed in SDKConstant before the new ClientBootStrap is created and
        // started.
        SDKConstant.setReceiveMessage(new MyReceiver());
        clientBootStrap = new ClientBootStrap();
        clientBootStrap.start();
        L.i("PushServiceStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.i("PushService   onStartCommand");
        // the intent is null when the system restarts the service
        int action = intent != null ? intent.getIntExtra("push.service.action", 0) : 0;
        if (action == 1) {
            initSocket();
        }
        // Returns the base Service result, so no restart mode is chosen here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        L.i("PushServiceOnBind");
        // Binding is not offered; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Null when no connection was ever started, for example when initSocket returned early on
        // first use.
        if (clientBootStrap != null)
            clientBootStrap.stop();
        super.onDestroy();
        L.i("PushServiceOnDestory");
    }

    /**
     * An inner class, so it can use the service's package name and sendBroadcast.
     */
    class MyReceiver extends AbstractReceiveMessage {

        @Override
        public void doAction(byte mainType, byte subType, String message) {

            // Only the pair mainType 8 with subType -1 is handled: (8, -1) goes on to parsing,
            // while (8, 0) or (7, -1) returns at once.
            if (8 != mainType || -1 != subType)
                return;
            else {
                try {
                    JsonOneKeyLoginResponse response = new JsonOneKeyLoginResponse(message);
                    String ssoMessageId = response.getMessageId();
                    int type = response.getType();
                    L.i("receiver.type= " + type);
                    // Types 9, 13 and 14 are acknowledged and forwarded; any other type is only
                    // logged.
                    if (type == 9
                            || type == 13
                            || type == 14
                            ) {
                        // The acknowledgement goes out before the account check, so a message for
                        // an aid that is not stored locally is still acknowledged and then
                        // dropped.
                        MSMinaClient.getClient().responseSSOMessage(ssoMessageId, SDKConstant.getAppID());

                        if (!AccountManager.getInstance().isAccountExist(response.getAid())) {
                            return;
                        }
                        Intent intent = new Intent(App.ACTION_RECEIVE_ONEKEY_CHECK_RESPONSE);
                        intent.putExtra("response", response);
                        // setPackage limits delivery to receivers inside this app.
                        intent.setPackage(PushService.this.getPackageName());
                        PushService.this.sendBroadcast(intent);
                    }


                } catch (Exception e) {
                    // Parse or send failures are printed and swallowed, so one bad message ends
                    // only this callback.
                    e.printStackTrace();
                }
            }
        }
    }

}
