/*
 * Forwards each HTTP result unchanged to the one abstract method that subclasses implement, adding
 * no checks of its own.
 */
package com.gardatra.mobilewoniu.session.base;

import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.OnHttpResultListener;

/**
 * The screens' listener of HttpApp: each result is handed to onHttpResponse.
 */
public abstract class BaseResponseCallBack implements OnHttpResultListener {

    @Override
    public void onHttpResult(HttpResult result) {
        onHttpResponse(result);
    }

    public abstract void onHttpResponse(HttpResult result);
}
