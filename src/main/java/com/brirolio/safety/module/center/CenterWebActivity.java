/*
 * Hosts a WebView for the page in the "url" extra, under a bar of home, center, more and back
 * buttons. Page scripts see a JsBridge object named "android" that forwards to methods here to
 * import a contact, dial, open an SMS, open a link, play a video or open the scanner. The "ishome"
 * extra sets both the tab shown as selected in onResume and where toCenter leads when the user
 * backs out: "2" history, "3" home, anything else the More screen. Leaving through the buttons or
 * the bridge usually clears the WebView cache and finishes this activity.
 */
package com.brirolio.safety.module.center;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.brirolio.safety.android.R;
import com.brirolio.safety.base.ActivityList;
import com.brirolio.safety.module.StartActivity;
import com.brirolio.safety.module.VideoActivity;
import com.brirolio.safety.module.home.HomeActivity;
import com.brirolio.safety.module.home.ScannerActivity;
import com.brirolio.safety.module.more.MoreActivity;
import com.brirolio.safety.utils.ConnectUtil;
import com.brirolio.safety.utils.PhoneModel;
import com.brirolio.safety.utils.WebViewHelper;

public class CenterWebActivity extends Activity implements OnClickListener {

	private WebView webView;
	private Button btnHome, btnCenter, btnMore, btnBack;

	/**
	 * "1" marks the home tab as selected; "2" and "3" pick where toCenter goes.
	 */
	private String ishome;

	private static final String TAG = "CenterWebActivity";
	/**
	 * Screen width in pixels, handed to WebViewHelper.
	 */
	private int width;
	private String url;
	private String imei;
	/**
	 * Page scripts reach the bridge as window.android, for example android.call(tel).
	 */
	private static final String JS_FUNCTION = "android";

	private WebViewHelper helper;
	private PhoneModel phoneModel = PhoneModel.getInstance(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityList.addList(this);// 添加mActivity到List<Activity>
		Log.v(TAG, "activity list size is: " + ActivityList.getList().size());
		setContentView(R.layout.center_web);
		
		// Copied once, so a null imei stays null for this page even if the start thread stores it
		// later.
		imei = StartActivity.imei;
		// With no extras, url and ishome stay null.
		if (this.getIntent().getExtras() != null) {
			url = this.getIntent().getExtras().getString("url");
			ishome = getIntent().getExtras().getString("ishome");
		}
		Display display = this.getWindowManager().getDefaultDisplay();

		width = display.getWidth();
		initView();
		super.onCreate(savedInstanceState);
	}

	protected void onResume() {
		super.onResume();
		// Swaps the icons so the home tab looks selected and clears the center tab's background.
		if (ishome != null && ishome.equals("1")) {

			btnCenter.setBackgroundResource(0);
			btnHome.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.sel_menu_home, 0, 0);
			btnCenter.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.nav_menu_center, 0, 0);
		}

	}

	private void initView() {
		btnHome = (Button) findViewById(R.id.btn_home);
		btnMore = (Button) findViewById(R.id.btn_more);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnCenter = (Button) findViewById(R.id.btn_center);
		btnHome.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnCenter.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.msg_webview);
		/*
		 * 有绑定函数的时候添加绑定JS接口 android为执行函数，页面只能调用JsBridge中的函数
		 */
		webView.addJavascriptInterface(new JsBridge(), JS_FUNCTION);

		// Needs width to be set first, which onCreate does before calling initView.
		helper = new WebViewHelper(this, webView,width);
		// Cleared before the first load so the page is fetched fresh.
		clearCache();
		// 设置页面连接
		if (!url.equals("file:///android_asset/index.html")) {
			/*
			 * 非首页需要加上各参数 来自哪个平台 iphone android pc，手机IMEI号，url
			 */
			helper.loadUrl(url + "&system=android&imei=" + imei);
		} else {
			helper.loadUrl(url);
		}

	}

	public void onClick(View v) {
		Bundle bundle = null;
		switch (v.getId()) {
		case R.id.btn_home:
			clearCache();
			Intent hIntent = new Intent();
			hIntent.setClass(this, HomeActivity.class);
			this.startActivity(hIntent);
			CenterWebActivity.this.finish();
			break;
		case R.id.btn_center:
			toScan();
			break;
		case R.id.btn_more:
			clearCache();
			Intent mIntent = new Intent();
			bundle = new Bundle();
			mIntent.setClass(this, MoreActivity.class);
			// Tells MoreActivity which screen opened it.
			bundle.putString("activity", "2");
			mIntent.putExtras(bundle);
			this.startActivity(mIntent);
			CenterWebActivity.this.finish();
			break;
		case R.id.btn_back:
			// Back first walks the WebView's own history, then leaves through toCenter once none
			// is left.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				toCenter(true);
			}
			break;
		}
	}

	public void clearCache() {
		webView.clearCache(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Hardware Back only steps through web history when a network is available; offline it
		// always leaves through toCenter.
		if ((phoneModel.isNetworkAvailable())
				&& (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			toCenter(true);
			// Returns false after starting the next screen and finishing this one.
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Clears the cache and history, then opens the scanner with the page's comId. CLEAR_TOP
	 * removes any activities above an existing scanner in the task.
	 */
	public void toScan(String comId) {
		webView.clearCache(true);
		webView.clearHistory();
		Intent sIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("comId", comId);
		sIntent.putExtras(bundle);
		sIntent.setClass(this, ScannerActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(sIntent);
		CenterWebActivity.this.finish();
	}

	/**
	 * Same as toScan(comId) but with an empty extras bundle.
	 */
	public void toScan() {
		webView.clearCache(true);
		webView.clearHistory();
		Intent sIntent = new Intent();
		Bundle bundle = new Bundle();
		sIntent.putExtras(bundle);
		sIntent.setClass(this, ScannerActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(sIntent);
		CenterWebActivity.this.finish();
	}

	private void toCenter(boolean isback) {
		// Picks the target from ishome; a null ishome falls through to MoreActivity.
		webView.clearCache(true);
		Intent gIntent = new Intent();
		if (!ConnectUtil.isNull(ishome) && ishome.equals("2")) {
			gIntent.setClass(this, HistoryActivity.class);
			Bundle bundle = new Bundle();
			// 把收到的ishistory原样传回历史记录页
			bundle.putString("ishistory", getIntent().getExtras().getString(
					"ishistory"));
			gIntent.putExtras(bundle);
		} else if (!ConnectUtil.isNull(ishome) && ishome.equals("3")) {
			gIntent.setClass(this, HomeActivity.class);
		} else {
			gIntent.setClass(this, MoreActivity.class);
		}
		this.startActivity(gIntent);
		CenterWebActivity.this.finish();
	}

	/**
	 * 将名片导入通讯录，号码已存在时不重复添加
	 */
	public void insertRecords(String name, String phoneNo) {
		// Looks up the number in the old Contacts.People provider and adds the contact only when
		// no row matches. The toast appears either way, so an existing number still shows the
		// import message. Any exception is printed and swallowed, and then no toast appears.
		try {
			Cursor cursor = getContentResolver().query(
					Contacts.People.CONTENT_URI, null, "number = ?",
					new String[] { phoneNo }, null);
			if (!cursor.moveToFirst())
				addCall(name, phoneNo);
			cursor.close();
			Toast.makeText(this,
					name + " " + getString(R.string.msg_toast_importmessage),
					Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a person row with the name, then inserts a mobile number under that person's phones
	 * directory, built from the URI the first insert returned.
	 */
	private void addCall(String name, String phoneNo) {
		ContentValues values = new ContentValues();
		values.put(Contacts.People.NAME, name);
		Uri uri = getContentResolver().insert(Contacts.People.CONTENT_URI,
				values);
		Uri numberUri = Uri.withAppendedPath(uri,
				Contacts.People.Phones.CONTENT_DIRECTORY);
		// The same ContentValues is reused, so the name is cleared before the phone fields go in.
		values.clear();
		values.put(Contacts.People.Phones.TYPE,
				Contacts.People.Phones.TYPE_MOBILE);
		values.put(Contacts.People.NUMBER, phoneNo);
		getContentResolver().insert(numberUri, values);
	}

	/*
	 * （非 Javadoc）打电话
	 */
	public void call(String tel) {
		Uri uri = Uri.parse("tel:" + tel);
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(it);
	}

	/*
	 * （非 Javadoc）发短信
	 */
	public void sendCard(String phoneNo) {
		Uri uri = Uri.parse("smsto:" + phoneNo);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// Opens the messaging app addressed to the number, with an empty body.
		intent.putExtra("sms_body", "");
		startActivity(intent);
	}

	/*
	 * （非 Javadoc）打网址
	 */
	public void webUrl(String url) {
		Uri uri = Uri.parse(url);
		// Hands the URL to whichever app handles VIEW for it.
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/*
	 * （非 Javadoc）web视频播放
	 */
	public void getVideo(String url, int size) {
		Intent intent = new Intent();
		intent.setClass(this, VideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("path", url);
		intent.putExtras(bundle);
		// Plain startActivity, so VideoActivity's result is not received here.
		startActivity(intent);
	}

	/**
	 * 页面脚本可调用的函数，只转给本页的同名函数
	 */
	public class JsBridge {
		@JavascriptInterface
		public void insertRecords(String name, String phoneNo) {
			CenterWebActivity.this.insertRecords(name, phoneNo);
		}

		@JavascriptInterface
		public void call(String tel) {
			CenterWebActivity.this.call(tel);
		}

		@JavascriptInterface
		public void sendCard(String phoneNo) {
			CenterWebActivity.this.sendCard(phoneNo);
		}

		@JavascriptInterface
		public void webUrl(String url) {
			CenterWebActivity.this.webUrl(url);
		}

		@JavascriptInterface
		public void getVideo(String url, int size) {
			CenterWebActivity.this.getVideo(url, size);
		}

		@JavascriptInterface
		public void toScan(String comId) {
			CenterWebActivity.this.toScan(comId);
		}

		@JavascriptInterface
		public void toScan() {
			CenterWebActivity.this.toScan();
		}
	}
}
