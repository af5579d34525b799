/*
 * Shows three help images as swipeable pages in a ViewPager, with the views built in code rather
 * than in the layout. Back behaves as on the about screen: the back button or the back key opens a
 * fresh MoreActivity and finishes this screen.
 */
package com.brirolio.safety.module.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.brirolio.safety.android.R;
import com.brirolio.safety.base.ActivityList;
import com.brirolio.safety.view.PagerView;

import java.util.ArrayList;

/**
 * 帮助
 * @类名称:HelpActivity
 *
 */
public class HelpActivity extends Activity implements View.OnClickListener {
	private ViewPager viewPager; // android-support-v4中的滑动组件
	private ArrayList<View> pageViews; // 引导图片资源

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		findViewById(R.id.btn_back).setOnClickListener(this);

		ImageView iv = new ImageView(this);
		ImageView iv2 = new ImageView(this);
		ImageView iv3 = new ImageView(this);

		iv.setImageDrawable(this.getResources().getDrawable(R.drawable.h_1));
		iv2.setImageDrawable(this.getResources().getDrawable(R.drawable.h2));
		iv3.setImageDrawable(this.getResources().getDrawable(R.drawable.h3));

		viewPager = (ViewPager) findViewById(R.id.pager);

		// The order of the adds is the page order: h_1 is page 0 and is shown first, then h2, then
		// h3.
		pageViews = new ArrayList<View>();
		pageViews.add(iv);
		pageViews.add(iv2);
		pageViews.add(iv3);

		// PagerView is built from the finished three-view list, so a new help page needs another
		// ImageView added to pageViews before this line.
		PagerView mPagerAdapter = new PagerView(pageViews);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.clearAnimation();
		
		ActivityList.addList(this);
	}

	/**
	 * 当按键按下的时候，判断是否是返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key navigates, and it goes to a new MoreActivity
		// instead of popping the stack.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent intent = new Intent();
        	/* 指定intent要启动的类 */
			intent.setClass(HelpActivity.this, MoreActivity.class);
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
			intent.setClass(HelpActivity.this, MoreActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

}
