/*
 * Camera scanning screen built on CaptureActivity, whose decode callback handleDecodeForWeb routes
 * each result. When the screen is started with a comId extra, results become a delivery-tracking
 * query. Otherwise a location fix held in ScannerActivity's static fields is moved into
 * GetGPSThread, and infoHandle builds the lookup URL, saves history and opens the web page. The
 * input-code button hands over to InputCodeActivity with the same coordinate transfer.
 */
package com.brirolio.safety.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brirolio.decode.data.HistoryDB;
import com.brirolio.decode.decoding.CaptureActivity;
import com.brirolio.safety.android.R;
import com.brirolio.safety.module.StartActivity;
import com.brirolio.safety.module.center.CenterWebActivity;
import com.brirolio.safety.utils.FileUtil;
import com.brirolio.safety.utils.thread.GetGPSThread;

import java.net.URLEncoder;

public class ScannerActivity extends CaptureActivity implements View.OnClickListener{
	private Button  btn_input_code;

	/**
	 * Set only from the launching intent's extras; null selects the normal product lookup.
	 */
	private String comId;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		if (this.getIntent().getExtras() != null) {
			comId = this.getIntent().getExtras().getString("comId");
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	
	}

	@Override
    protected void handleDecodeForWeb(String result,String codeType) {
		
		if (comId != null) {
			expressHandle(result);
		}else{
			// Copies only when GetGPSThread has no latitude. The scanner fields are then zeroed,
			// so a fix from HomeActivity's listener is used once. If neither holds a value, the
			// coordinates stay 0 after a 6 ms pause.
			if (GetGPSThread.latitude == 0) {
				if (ScannerActivity.latitude == 0) {
					try {
						Thread.sleep(6);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				GetGPSThread.latitude = ScannerActivity.latitude;
				GetGPSThread.longitude = ScannerActivity.longitude;
				ScannerActivity.latitude = 0;
				ScannerActivity.longitude = 0;
			}
		
			infoHandle(codeType, result);
		}
		
	}
	
	private void infoHandle(String codeType, String result) {
		
		String url = FileUtil.getString("URL_request");
		// A result containing a fixed site address switches the base to that site's root instead
		// of the configured request URL.
		if (result != null && result.indexOf("http://www.codelink.example") >-1) {
			url = "http://www.codelink.example/";
		}
		// As on the QR-image path, the scanned text is URL-encoded; typed codes are digits only.
		url =new StringBuilder(String.valueOf(url))
				.append("info?code=").append(URLEncoder.encode(result))
				.append("&type=").append("0").append("&imei=")
				.append(StartActivity.imei).append("&codeType=")
				.append(codeType).append("&system=android")
				.append("&longitude=").append(GetGPSThread.longitude)
				.append("&latitude=").append(GetGPSThread.latitude).toString();
		HistoryDB.add(this, result, codeType);
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(ScannerActivity.this, CenterWebActivity.class);
		bundle.putString("url", url);
		bundle.putString("ishome", "3");
		intent.putExtras(bundle);
		startActivity(intent);
		ScannerActivity.this.finish();
		// Reset after navigation so that the next scan needs a new fix.
		GetGPSThread.latitude = 0;
		GetGPSThread.longitude = 0;
	}
	/**
	 * Builds the tracking query from the configured base, comId and the URL-encoded number. Unlike
	 * infoHandle, it adds no ishome extra, history entry or coordinates.
	 */
	private void expressHandle(String result) {

		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(this, CenterWebActivity.class);
		bundle.putString("url", FileUtil.getString("URL_request")
				+ "outsideAPI?opt=queryExpressDelivery&comId=" + comId
				+ "&numId=" + URLEncoder.encode(result));
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	private void initView() {
		btn_input_code = (Button) findViewById(R.id.btn_input_code);
		btn_input_code.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
	    // After opening HomeActivity, back returns true, marking the key as handled.
	    if(keyCode == KeyEvent.KEYCODE_BACK){  
	    	Intent hIntent = new Intent();
			hIntent.setClass(ScannerActivity.this, HomeActivity.class);
			startActivity(hIntent);
			ScannerActivity.this.finish();
			isExit = true;
	    }else{
			isExit = super.onKeyDown(keyCode, event);
	    }
	    return isExit;
    } 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_input_code:
			Intent intInput = new Intent();
			intInput.setClass(ScannerActivity.this, InputCodeActivity.class);
			startActivity(intInput);
			ScannerActivity.this.finish();
			 
			// Runs after InputCodeActivity has been started and moves a pending fix into
			// GetGPSThread for the typed-code URL. Unlike handleDecodeForWeb, it does not zero the
			// scanner fields.
			if (GetGPSThread.latitude == 0) {
				if (ScannerActivity.latitude == 0) {
					try {
						Thread.sleep(6);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				GetGPSThread.latitude = ScannerActivity.latitude;
				GetGPSThread.longitude = ScannerActivity.longitude;
			}
			break;

		default:
			break;
		}

	}
	
}
