/*
 * Shows a fixed explanation page for one-key verification; it only inflates a layout and has no
 * logic, state or listeners of its own.
 */
package com.gardatra.mobilewoniu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardatra.mobilewoniu.R;

/**
 * 一键验证：说明推送来的登录请求如何确认。请求本身由MainActivity收到推送后以对话框询问用户。
 */
public class OneKeyCheckFragment extends BaseFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.main_layout_check_center_onekey, null);
    }
}
