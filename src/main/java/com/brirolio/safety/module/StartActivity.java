/*
 * Shows the start layout for one second, then opens the home screen and closes itself. Meanwhile a
 * background thread fetches update info into the static updateMap, but only when a network is
 * available, and stores the device ID in the static imei. Other screens read these statics;
 * CenterWebActivity copies imei into its page links, so it stays null until the thread has stored
 * it.
 */
package com.brirolio.safety.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;

import com.brirolio.safety.android.R;
import com.brirolio.safety.module.home.HomeActivity;
import com.brirolio.safety.utils.ConnectUtil;
import com.brirolio.safety.utils.FileUtil;
import com.brirolio.safety.utils.PhoneModel;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends Activity {
	GestureDetector mGestureDetector;
	private ConnectUtil cutil = ConnectUtil.getInstance();
	/**
	 * Written only by the update thread, and only when a network is available; otherwise it keeps
	 * its earlier value, which is null on a first run.
	 */
	public static Map<String, String> updateMap;
	public static String imei;
	PhoneModel pmodel = PhoneModel.getInstance(this);
	private Timer timer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started before the layout is set and never awaited, so the home screen can open before
		// the update info or imei arrives.
		new GetUpdateThread().start();
		setContentView(R.layout.start);
		timer = new Timer();
		// The task runs once after 1000 ms on the timer's own thread, not the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Intent i = new Intent();
				i.setClass(StartActivity.this, HomeActivity.class);
				startActivity(i);
				// Finishing removes the start screen from the back stack, so Back from home does
				// not return here.
				finish();
			}
		}, 1000);
	}

	@Override
	protected void onDestroy() {
		// Leaving before the second is up must not open the home screen; also ends the timer's thread.
		timer.cancel();
		super.onDestroy();
	}

	private class GetUpdateThread extends Thread {
		@Override
		public void run() {
			if(pmodel.isNetworkAvailable()){
				// The request URL is the stored "URL_request" string followed by
				// "index?system=android".
				updateMap = cutil.getUpdateInfo(FileUtil.getString("URL_request")+"index?system=android", true);
			}
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);   
			imei=tm.getDeviceId(); 
		}
	}
}
