/*
 * A lazily created process singleton whose context starts null; setContext must run before
 * getConfiguration.
 */
package com.cyrorel.os;

import android.content.Context;

import com.cyrorel.utils.BaseConfiguration;

/**
 * 全局引擎：保存当前的 Context，给出对话框页面的容器 Activity 和配置存储。
 */
public class MyEngine {
    private static MyEngine engine;

    private Context context;

    public static synchronized MyEngine getEngine() {
        if (engine == null)
            engine = new MyEngine();
        return engine;
    }

    private MyEngine() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * DialogPage 的容器 Activity。
     */
    public Class<?> getSDKActivityClass() {
        return DialogPageActivity.class;
    }

    public BaseConfiguration getConfiguration() {
        // Builds a new BaseConfiguration on each call; every instance opens the same named
        // preferences, so they all see the same data.
        return new BaseConfiguration(context);
    }
}
