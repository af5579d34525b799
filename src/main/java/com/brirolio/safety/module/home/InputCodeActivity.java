/*
 * Screen for typing a product code by hand and sending it for lookup. The key listener limits
 * input to digits. The query button classifies the code by length, saves it to history and opens
 * the web result page with the current GPS coordinates, then clears those coordinates. The other
 * buttons and the back key only switch to the home, scanner or more screens, each finishing this
 * one.
 */
package com.brirolio.safety.module.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.brirolio.decode.data.HistoryDB;
import com.brirolio.safety.android.R;
import com.brirolio.safety.module.StartActivity;
import com.brirolio.safety.module.center.CenterWebActivity;
import com.brirolio.safety.module.more.MoreActivity;
import com.brirolio.safety.utils.FileUtil;
import com.brirolio.safety.utils.thread.GetGPSThread;

public class InputCodeActivity extends Activity implements View.OnClickListener{
	private EditText et_input;
	private Button btn_input,btnHome,btnMore,btnShopping,btnBack;
	
	/**
	 * Accepts only the ten digits while showing a phone-style keyboard; any other typed character
	 * is dropped.
	 */
	private NumberKeyListener listener = new NumberKeyListener() {

		@Override
		public int getInputType() {
			return InputType.TYPE_CLASS_PHONE;
		}

		@Override
		protected char[] getAcceptedChars() {
			char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8',
					'9', '0' };
			return numberChars;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.input_code);
		initView();
	}
	
	private void initView(){
		et_input = (EditText) findViewById(R.id.input_edit);
		btn_input = (Button) findViewById(R.id.btn_query_code);
		btnHome = (Button) findViewById(R.id.btn_home);
		btnMore = (Button) findViewById(R.id.btn_more);
		btnShopping = (Button) findViewById(R.id.btn_center);
		btnBack = (Button) findViewById(R.id.btn_back);
		et_input.setKeyListener(listener);
		btn_input.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnShopping.setOnClickListener(this);
	}
	
	/**
	 * Back starts a fresh HomeActivity and returns false; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
	    if(keyCode == KeyEvent.KEYCODE_BACK){  
	    	Intent hIntent = new Intent();
			hIntent.setClass(InputCodeActivity.this, HomeActivity.class);
			startActivity(hIntent);
			InputCodeActivity.this.finish();
	    }else{
			isExit = super.onKeyDown(keyCode, event);
	    }
	    return isExit;
    } 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent bintent = new Intent();
			bintent.setClass(InputCodeActivity.this, HomeActivity.class);
			startActivity(bintent);
			InputCodeActivity.this.finish();
			break;
		case R.id.btn_home:
			Intent hIntent = new Intent();
			hIntent.setClass(InputCodeActivity.this, HomeActivity.class);
			startActivity(hIntent);
			InputCodeActivity.this.finish();
			break;
		case R.id.btn_center:
			Intent intent = new Intent();
			intent.setClass(InputCodeActivity.this, ScannerActivity.class);
			startActivity(intent);
			InputCodeActivity.this.finish();
			break;
		case R.id.btn_more:
			Intent gIntent = new Intent();
			gIntent.setClass(InputCodeActivity.this, MoreActivity.class);
			startActivity(gIntent);
			InputCodeActivity.this.finish();
			break;
		case R.id.btn_query_code:
			String code = et_input.getText().toString();
			// Empty input shows a long toast and keeps the screen open.
			if (code == null || "".equals(code)) {
				Toast.makeText(this, R.string.msg_input_code_null, Toast.LENGTH_LONG).show();
				break;
				
			}
			String codeType = null;
			// Length alone picks the type: a 13-digit code such as "6901234567892" counts as
			// BARCODE, while 14 or more digits count as QRCODE.
			if (code.length() > 13) {
				codeType = "QRCODE";
			} else {
				codeType = "BARCODE";
			}
			// The code is appended without URL encoding; typed input is limited to digits by the
			// key listener. The type here is "1", whereas camera and image scans send "0".
			String url = new StringBuilder(String.valueOf(FileUtil.getString("URL_request")))
					.append("info?").append("code=").append(code)
					.append("&type=").append("1").append("&imei=")
					.append(StartActivity.imei).append("&codeType=")
					.append(codeType).append("&system=android")
					.append("&longitude=").append(GetGPSThread.longitude)
					.append("&latitude=").append(GetGPSThread.latitude).toString();
			HistoryDB.add(this, code, codeType);
			Bundle bundle = new Bundle();
			Intent intent2 = new Intent();
			intent2.setClass(InputCodeActivity.this, CenterWebActivity.class);
			bundle.putString("url", url);
			bundle.putString("ishome", "1");
			intent2.putExtras(bundle);
			startActivity(intent2);
			InputCodeActivity.this.finish();
			// Cleared after use so that a later lookup does not resend these coordinates unless a
			// new fix is copied in, as ScannerActivity does.
			GetGPSThread.latitude = 0;
			GetGPSThread.longitude = 0;
			break;

		default:
			break;
		}
		
	}
}
