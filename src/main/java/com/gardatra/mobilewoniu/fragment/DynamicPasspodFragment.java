/*
 * Shows the current account's eight-character dynamic password in eight text views, and the
 * seconds left in the current minute on a round progress bar, redrawn once a second. The views and
 * the account are looked up when the activity is created. Each resume with an account starts a
 * ticker thread that posts an empty message every second, and the handler redraws both on the
 * fragment's thread. Pause and destroy clear isRunning, so the loop ends after its current sleep.
 */
package com.gardatra.mobilewoniu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.entity.Account;
import com.gardatra.mobilewoniu.utils.AccountManager;
import com.gardatra.mobilewoniu.utils.L;
import com.gardatra.mobilewoniu.utils.Utils;
import com.gardatra.mobilewoniu.widget.RoundProgressBar;

/**
 * 动态密码
 */
public class DynamicPasspodFragment extends BaseFragment
{
    private Account account;

    private RoundProgressBar progressBar;

    private TextView num0, num1, num2, num3, num4, num5, num6, num7;

    /**
     * Views in display order: index i shows character i of the password.
     */
    private TextView[] tv;

    /**
     * Written by lifecycle methods and read by the ticker thread, hence volatile. When false, the
     * loop stops.
     */
    private volatile boolean isRunning;
    private volatile Thread ticker; // the one ticker that may run; an older one stops

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.main_layout_check_center_dynamic_code, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        progressBar = (RoundProgressBar) getView().findViewById(R.id.progressBar);

        num0 = (TextView) getView().findViewById(R.id.tv_num0);
        num1 = (TextView) getView().findViewById(R.id.tv_num1);
        num2 = (TextView) getView().findViewById(R.id.tv_num2);
        num3 = (TextView) getView().findViewById(R.id.tv_num3);
        num4 = (TextView) getView().findViewById(R.id.tv_num4);
        num5 = (TextView) getView().findViewById(R.id.tv_num5);
        num6 = (TextView) getView().findViewById(R.id.tv_num6);
        num7 = (TextView) getView().findViewById(R.id.tv_num7);

        tv = new TextView[] { num0, num1, num2, num3, num4, num5, num6, num7 };

        // May be null when no account is current. In that case onResume starts no ticker and the
        // handler draws nothing.
        account = AccountManager.getInstance().getCurrentAccount();

        L.i("account", String.valueOf(account));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (account != null)
        {
            // Set before the thread starts, so the new thread's first loop check passes.
            isRunning = true;
            startCalculatePasspod();
        }

    }

    private void startCalculatePasspod()
    {
        // A new thread starts on every resume and stops on its own once isRunning is false or a
        // newer one has started.
        ticker = new Thread()
        {
            @Override
            public void run()
            {
                // Checked once per tick, after each sleep, so stopping takes up to one second and
                // no message is sent after the check fails.
                while (isRunning && ticker == this)
                {
                    handler.sendEmptyMessage(1);
                    try
                    {
                        // An interrupt only cuts this sleep short; the loop carries on as long as
                        // its condition holds.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        ticker.start();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        isRunning = false;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        isRunning = false;
    }

    private final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (account != null)
            {
                try
                {
                    // Drawing errors, such as a password of the wrong length or a seconds value
                    // that is not a number, are printed and that tick is skipped; the next tick
                    // tries again.
                    drawAll();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

        }

    };

    private void drawAll()
    {
        drawPasspod(AccountManager.getInstance().getPasspodNum(account));
        drawTime(Utils.getCurrentMinuteLeftSec());
    }

    private void drawPasspod(String passpod)
    {
        // For example, "12345678" puts '1' in num0 through '8' in num7; any other length throws
        // before a view is touched.
        if (passpod.length() != 8)
        {
            throw new IllegalArgumentException("passpod的值应该为8位");
        }
        for (int i = 0; i < 8; i++)
        {
            tv[i].setText(String.valueOf(passpod.charAt(i)));
        }

    }

    private void drawTime(String time)
    {
        // The string is parsed as an int, so "37" sets the progress to 37. Text that is not a
        // number throws NumberFormatException, which the handler catches.
        progressBar.setProgress(Integer.parseInt(time));
    }
}
