/*
 * Shows an 8-digit passpod code as digit images, with the seconds left in the current minute
 * beside it. A background thread posts `MSG_UPDATE` to a main-thread Handler once per second, and
 * `drawAll` reads a fresh code for the stored account. The thread is created once per fragment
 * instance. `onPause` clears `isRunning`, which parks the thread in `wait()`; `onResume` sets it
 * again and `startCalculatePasspod` wakes the thread. The barcode button opens `CaptureActivity`.
 */
package com.gardatra.mobilewoniu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardatra.mobilewoniu.R;
import com.gardatra.mobilewoniu.account.Account;
import com.gardatra.mobilewoniu.account.AccountManager;
import com.gardatra.mobilewoniu.app.CaptureActivity;
import com.gardatra.mobilewoniu.utils.Utils;

public class PasspodFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Entry i is the image for digit i; `drawPasspod` indexes it with each parsed character.
	 */
	private static final int[] imgResource = new int[] { R.drawable.passpod_num_0,
            R.drawable.passpod_num_1, R.drawable.passpod_num_2,
            R.drawable.passpod_num_3, R.drawable.passpod_num_4,
            R.drawable.passpod_num_5, R.drawable.passpod_num_6,
            R.drawable.passpod_num_7, R.drawable.passpod_num_8,
            R.drawable.passpod_num_9 };
	
	private ImageView 	imgViewNum1;
    private ImageView	imgViewNum2;
    private ImageView	imgViewNum3;
    private ImageView	imgViewNum4;
    private ImageView	imgViewNum5;
    private ImageView	imgViewNum6;
    private ImageView	imgViewNum7; 
    private ImageView	imgViewNum8;
    private TextView   	passpodTime;

    private TextView 	titleTextSub;
    private View 		titleButtonBack;
    private View        barcodeButton;
    
    /**
     * Taken on every resume, so a change of account shows on the next resume.
     */
    private Account     account;
    private Thread		thread;
    /**
     * Written on the UI thread in `onResume`/`onPause` and read by the worker thread, hence
     * volatile.
     */
    private volatile boolean isRunning = true;   
    private final int 	MSG_UPDATE = 0;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.passpod_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		titleButtonBack = getActivity().findViewById(R.id.title_button_back);
		titleButtonBack.setVisibility(View.INVISIBLE);
		// Clears any listener another screen left on the shared title back button, so it does
		// nothing on this page.
		titleButtonBack.setOnClickListener(null);
		
        titleTextSub 	= (TextView) getActivity().findViewById(R.id.title_text_sub);
        titleTextSub.setVisibility(View.VISIBLE); 
        titleTextSub.setText(R.string.passpod_sub_title);
        
        // Must run before the next line, which needs `barcodeButton` to be found.
        initView();
        barcodeButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		startActivity(new Intent(getActivity(), CaptureActivity.class));
	}

    private void initView(){       
    	imgViewNum1 	= (ImageView)getActivity().findViewById(R.id.num1); 
    	imgViewNum2 	= (ImageView)getActivity().findViewById(R.id.num2); 
    	imgViewNum3 	= (ImageView)getActivity().findViewById(R.id.num3); 
    	imgViewNum4 	= (ImageView)getActivity().findViewById(R.id.num4); 
    	imgViewNum5 	= (ImageView)getActivity().findViewById(R.id.num5); 
    	imgViewNum6 	= (ImageView)getActivity().findViewById(R.id.num6); 
    	imgViewNum7 	= (ImageView)getActivity().findViewById(R.id.num7); 
    	imgViewNum8 	= (ImageView)getActivity().findViewById(R.id.num8); 
    	passpodTime 	= (TextView) getActivity().findViewById(R.id.passpod_loading_time);
        barcodeButton   = getActivity().findViewById(R.id.passpod_barcode);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		account = AccountManager.getInstance().getCurrentAccount();
		// Set before `startCalculatePasspod` so its notify branch wakes a parked thread.
		isRunning = true;
		startCalculatePasspod();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The worker finishes its current one-second sleep before it sees this, so one more update
		// can be posted after the pause.
		isRunning = false;
	}
	
	/**
	 * Created on the thread that builds the fragment, so `handleMessage` runs there and can touch
	 * the image views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE:
				drawAll();
				break;
			}
		}
	}; 

    /**
     * 每秒刷新一次动态密码，暂停时线程等待唤醒
     */
    private void startCalculatePasspod() {

	 	// Null only on this instance's first resume; later resumes reuse the thread and just wake
	 	// it.
	 	if(thread == null) {
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The loop never exits; when paused, the thread waits instead of ending.
					while (true) {
						if (isRunning) {
							mHandler.sendEmptyMessage(MSG_UPDATE);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						} else {
							// The thread object is the monitor shared with the notify block in
							// `startCalculatePasspod`.
							synchronized (thread) {
								try {
									if (!isRunning) // checked under the lock, so a resume's notifyAll is not missed
										thread.wait();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}

					}
				}
			});
			thread.start();
		}
		// Wakes a worker parked in `wait()`; with no waiter, `notifyAll` has no effect.
		synchronized (thread) {
			if (isRunning) {
				thread.notifyAll();
			}
		}
    }

    private void drawAll() {

		// The code is fetched fresh on every tick for the account captured in `onResume`.
		drawPasspod(AccountManager.getInstance().getPasspodNum(account));
		drawTime(String.valueOf(Utils.getCurrentMinuteLeftSec()));

	}
    
    private void drawPasspod(String num) {
		// Any length other than 8 throws here, inside `handleMessage` on the UI thread.
		if (num.length() != 8) {
			throw new IllegalArgumentException("passpod的值应该为8位");
		}
			
		// Each character is parsed as a digit and picks its image; for "20481357", char 0 is '2',
		// which gives `imgResource[2]`. A non-digit character throws `NumberFormatException`.
		imgViewNum1.setImageResource(imgResource[Integer.parseInt(String.valueOf(num.charAt(0)))]);
		imgViewNum2.setImageResource(imgResource[Integer.parseInt(String.valueOf(num.charAt(1)))]);
		imgViewNum3.setImageResource(imgResource[Integer.parseInt(String.valueOf(num.charAt(2)))]);
		imgViewNum4.setImageResource(imgResource[Integer.parseInt(String.valueOf(num.charAt(3)))]);
		imgViewNum5.setImageResource(imgResource[Integer.parseInt(String.valueOf(num.charAt(4)))]);
		imgViewNum6.setImageResource(imgResource[Integer.parseInt(String.valueOf(num.charAt(5)))]);
		imgViewNum7.setImageResource(imgResource[Integer.parseInt(String.valueOf(num.charAt(6)))]);
		imgViewNum8.setImageResource(imgResource[Integer.parseInt(String.valueOf(num.charAt(7)))]);

	}
    
	private void drawTime(String time) {
		passpodTime.setText(time);
	}
}
