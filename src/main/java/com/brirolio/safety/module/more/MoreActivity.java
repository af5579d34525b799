/*
 * Builds the "more" tab: six one-row lists (about, help, a web query page, update check, SMS
 * sharing, quit) and a radio bar that switches to the home or scanner screen. One listener class
 * serves every list and picks the action by the tapped list's id. About and help replace this
 * activity and come back by starting it again, while the web page opens on top of it. The update
 * check fetches data on a worker thread and returns to the UI thread. The back key and the quit
 * row both lead to a dialog that clears ActivityList and exits the process.
 */
package com.brirolio.safety.module.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.brirolio.safety.android.R;
import com.brirolio.safety.base.ActivityList;
import com.brirolio.safety.base.AutoUpdata;
import com.brirolio.safety.module.center.CenterWebActivity;
import com.brirolio.safety.module.home.HomeActivity;
import com.brirolio.safety.module.home.ScannerActivity;
import com.brirolio.safety.utils.ConnectUtil;
import com.brirolio.safety.utils.FileUtil;
import com.brirolio.safety.utils.PhoneModel;
import com.brirolio.safety.view.CornerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 更多
 * @类名称:MoreActivity
 *
 */
public class MoreActivity extends Activity implements View.OnClickListener {

	/**
	 * Only home and center have cases in onClick; tapping more, the current screen, does nothing.
	 */
	private RadioButton homeBut;
	private RadioButton centerBut;
	private RadioButton moreBut;

	public static boolean isBack = false;
	private CornerListView mListView;
	private CornerListView mListView2;
	private CornerListView mListView3;
	private CornerListView mListView4;
	private CornerListView mListView5;

	/**
	 * Each list backs one CornerListView and holds a single row map with the keys item and image.
	 */
	ArrayList<HashMap<String, Object>> map_list1;
	ArrayList<HashMap<String, Object>> map_list2;
	ArrayList<HashMap<String, Object>> map_list3;
	ArrayList<HashMap<String, Object>> map_list4;
	ArrayList<HashMap<String, Object>> map_list5;
	ArrayList<HashMap<String, Object>> map_list6;

	// 退出
	private CornerListView mListView7 = null;
	ArrayList<HashMap<String, Object>> map_list7 = null;

	/**
	 * The value stored under URL_REQ in FileUtil serves as a base that paths are appended to; the
	 * update query adds URL_PRM, giving base + "index?system=android".
	 */
	private static final String URL_REQ = "URL_request";
	private static final String URL_PRM = "index?system=android";
	private ConnectUtil cutil = ConnectUtil.getInstance();
	PhoneModel phoneModel = PhoneModel.getInstance(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityList.addList(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		// getDataSource must run after setContentView, because it looks up the radio buttons, and
		// before the adapters are built, because it creates the lists they read.
		getDataSource();
		// 把列表添加到adapter
		SimpleAdapter adapter1 = new SimpleAdapter(this, map_list1, R.layout.simple_list_item, new String[] {
				"item", "image" }, new int[] { R.id.item_title, R.id.item_img });
		// Each adapter binds the key item to the view item_title and the key image to item_img;
		// both values are drawable resource ids, not text.
		mListView = (CornerListView) findViewById(R.id.list1);
		mListView.setAdapter(adapter1); // 为mListView设置Adapter
		mListView.setOnItemClickListener(new OnItemListSelectedListener()); // 为每个列表项添加事件

		SimpleAdapter adapter2 = new SimpleAdapter(this, map_list2, R.layout.simple_list_item, new String[] {
				"item", "image" }, new int[] { R.id.item_title, R.id.item_img });
		mListView2 = (CornerListView) findViewById(R.id.list2);
		mListView2.setAdapter(adapter2); // 为mListView2设置Adapter
		mListView2.setOnItemClickListener(new OnItemListSelectedListener()); // 为每个列表项添加事件

		SimpleAdapter adapter3 = new SimpleAdapter(this, map_list3, R.layout.simple_list_item, new String[] {
				"item", "image" }, new int[] { R.id.item_title, R.id.item_img });
		mListView3 = (CornerListView) findViewById(R.id.list3);
		mListView3.setAdapter(adapter3); // 为mListView3设置Adapter
		mListView3.setOnItemClickListener(new OnItemListSelectedListener()); // 为每个列表项添加事件

		SimpleAdapter adapter4 = new SimpleAdapter(this, map_list4, R.layout.simple_list_item, new String[] {
				"item", "image" }, new int[] { R.id.item_title, R.id.item_img });
		mListView4 = (CornerListView) findViewById(R.id.list4);
		mListView4.setAdapter(adapter4); // 为mListView4设置Adapter
		mListView4.setOnItemClickListener(new OnItemListSelectedListener()); // 为每个列表项添加事件

		SimpleAdapter adapter5 = new SimpleAdapter(this, map_list5, R.layout.simple_list_item, new String[] {
				"item", "image" }, new int[] { R.id.item_title, R.id.item_img });
		mListView5 = (CornerListView) findViewById(R.id.list5);
		mListView5.setAdapter(adapter5); // 为mListView5设置Adapter
		mListView5.setOnItemClickListener(new OnItemListSelectedListener()); // 为每个列表项添加事件

		SimpleAdapter adapter7 = new SimpleAdapter(this, map_list7, R.layout.simple_list_item, new String[] {
				"item", "image" }, new int[] { R.id.item_title, R.id.item_img });
		mListView7 = (CornerListView) findViewById(R.id.list7);
		mListView7.setAdapter(adapter7); // 为mListView7设置Adapter
		mListView7.setOnItemClickListener(new OnItemListSelectedListener()); // 为每个列表项添加事件
	}

	/**
	 * 实例化数据集合
	 */
	public void getDataSource() {
		map_list1 = new ArrayList<HashMap<String, Object>>();
		map_list2 = new ArrayList<HashMap<String, Object>>();
		map_list3 = new ArrayList<HashMap<String, Object>>();
		map_list4 = new ArrayList<HashMap<String, Object>>();
		map_list5 = new ArrayList<HashMap<String, Object>>();
		map_list6 = new ArrayList<HashMap<String, Object>>();
		map_list7 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		HashMap<String, Object> map7 = new HashMap<String, Object>();

		// Both keys of every row hold drawable ids; the row maps are added one per list below.
		map1.put("item", R.drawable.f_about);
		map1.put("image", R.drawable.abous);

		map2.put("item", R.drawable.f_help);
		map2.put("image", R.drawable.help);

		map3.put("item", R.drawable.f_query);
		map3.put("image", R.drawable.website);

		map4.put("item", R.drawable.f_update);
		map4.put("image", R.drawable.update);

		map5.put("item", R.drawable.f_tj);
		map5.put("image", R.drawable.recommend);

		map7.put("item", R.drawable.f_exit);
		map7.put("image", R.drawable.more_exit);

		map_list1.add(map1);
		map_list2.add(map2);
		map_list3.add(map3);
		map_list4.add(map4);
		map_list5.add(map5);
		map_list7.add(map7);

		homeBut = (RadioButton) findViewById(R.id.radio_home);
		centerBut = (RadioButton) findViewById(R.id.radio_center);
		moreBut = (RadioButton) findViewById(R.id.radio_more);

		homeBut.setOnClickListener(this);
		centerBut.setOnClickListener(this);
		moreBut.setOnClickListener(this);
	}

	/**
	 * 当按键按下的时候，判断是否是返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back key-down opens the quit confirmation; returning false without calling super
		// keeps the default back handling from finishing this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openQuitDialog();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Starting the target and then finishing this activity keeps only one tab screen alive at
		// a time.
		switch (v.getId()) {
		case R.id.radio_home:
			Intent intent = new Intent();
			/* 指定intent要启动的类 */
			intent.setClass(MoreActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.radio_center:
			Intent intent1 = new Intent();
			/* 指定intent要启动的类 */
			intent1.setClass(MoreActivity.this, ScannerActivity.class);
			startActivity(intent1);
			finish();
			break;

		}
	}

	/**
	 * When offline, shows PhoneModel's network alert and starts nothing; otherwise passes url as
	 * the "url" extra. This activity is not finished, so back from the web page returns here.
	 */
	private void toView(String url) {
		if (!phoneModel.isNetworkAvailable()) {
			phoneModel.networkAlertDialog(MoreActivity.this);
		} else {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			/* 指定intent要启动的类 */
			intent.setClass(this, CenterWebActivity.class);
			bundle.putString("url", url);
			intent.putExtras(bundle);
			startActivity(intent); // 启动
		}
	}

	/**
	 * Finishes this screen after starting AboutActivity; AboutActivity's back handling starts a
	 * new MoreActivity to return, and toHelp follows the same pattern with HelpActivity.
	 */
	private void toAbout() {
		Intent intent = new Intent();
		intent.setClass(MoreActivity.this, AboutActivity.class);
		startActivity(intent); // 启动
		this.finish();
	}

	private void toHelp() {
		Intent intent = new Intent();
		intent.setClass(MoreActivity.this, HelpActivity.class);
		startActivity(intent); // 启动
		this.finish();
	}

	/**
	 * Each list has exactly one row, so position is ignored and the tapped list's id alone picks
	 * the action. Tapping list3, for example, opens the stored base plus
	 * "outsideAPI?opt=toQueryExpressDelivery".
	 */
	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.list1:
				toAbout();
				break;
			case R.id.list2:
				toHelp();
				break;
			case R.id.list3:
				toView(FileUtil.getString(URL_REQ) + "outsideAPI?opt=toQueryExpressDelivery");
				break;
			case R.id.list4:
				mUpdate();
				break;
			case R.id.list5:
				sendSoft(MoreActivity.this.getString(R.string.sms));
				break;
			case R.id.list7:
				openQuitDialog();
				break;
			}
		}
	}

	/**
	 * Shared by the back key and the list7 row; the cancel button just closes the dialog.
	 */
	private void openQuitDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel)
				.setTitle(R.string.title_quit)
				.setMessage(R.string.msg_quit)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// If clearActivity throws, the exception is printed and finally still
							// finishes this activity; when System.exit succeeds, the process ends
							// and the finally block does not run.
							ActivityList.clearActivity();
							System.exit(0);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							finish();
						}
					}
				}).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).show();
	}

	/**
	 * 短信推广
	 */
	public void sendSoft(String downloadURL) {
		// ACTION_VIEW with the type vnd.android-dir/mms-sms opens an SMS composer with sms_body
		// prefilled; startActivity throws ActivityNotFoundException if no app handles it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("sms_body", downloadURL);
		intent.setType("vnd.android-dir/mms-sms");
		startActivity(intent);
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
	 */
	public void hotline(String tel) {
		Uri uri = Uri.parse("tel:" + tel);
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(it);
	}

	private void mUpdate() {
		// The update info is fetched on a background thread and handled back on the UI thread. A
		// null or empty result shows the version-error toast instead. Any of the four keys that
		// are missing reach AutoUpdata as null.
		new Thread() {
			public void run() {
				// The request runs here, off the main thread; map is final so the UI-thread
				// Runnable can read it after the fetch returns.
				final Map<String, String> map = cutil.getUpdateInfo(FileUtil.getString(URL_REQ) + URL_PRM, false);
				runOnUiThread(new Runnable() {
					public void run() {
						if (map != null && !map.isEmpty()) {
							AutoUpdata update = new AutoUpdata(MoreActivity.this);
							// AutoUpdata receives the version, download URL, force flag and update
							// text as the raw strings from the map.
							update.update(map.get("version"), map.get("downurl"), map.get("force"), map.get("updateContent"), 1);
						} else {
							Toast.makeText(MoreActivity.this, getString(R.string.msg_is_error_version), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();

	}

}
