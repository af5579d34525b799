/*
 * Shows a static about screen with one back button. The button and the hardware back key both
 * start a new MoreActivity and finish this screen, so it never stays on the back stack.
 */
package com.brirolio.safety.module.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.brirolio.safety.android.R;
import com.brirolio.safety.base.ActivityList;

/**
 * 关于我们
 * @类名称:AboutActivity
 *
 */
public class AboutActivity extends Activity implements View.OnClickListener  {
	private Button btnBack; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abouus);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		// Hands this activity to ActivityList; MoreActivity's quit dialog calls
		// ActivityList.clearActivity before exiting the process.
		ActivityList.addList(this);
	}

	/**
	 * 当按键按下的时候，判断是否是返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means only the first key-down of a held back key navigates; repeats
		// fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent intent = new Intent();
        	/* 指定intent要启动的类 */
			intent.setClass(AboutActivity.this, MoreActivity.class);
			startActivity(intent);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			Intent intent = new Intent();
        	/* 指定intent要启动的类 */
			intent.setClass(AboutActivity.this, MoreActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
}
