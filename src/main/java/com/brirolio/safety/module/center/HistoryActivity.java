/*
 * Lists the local lookup history, newest first, from a cursor that stays open for the screen's
 * life. Tapping a row rebuilds an info URL from that row's code and code type, the device
 * identifier and the last known location, then opens it in CenterWebActivity. The delete button
 * empties the table after confirmation, and both back paths return to HomeActivity. The screen
 * finishes itself whenever it navigates away.
 */
package com.brirolio.safety.module.center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.brirolio.decode.data.CodeType;
import com.brirolio.decode.data.HistoryDB;
import com.brirolio.safety.android.R;
import com.brirolio.safety.base.ActivityList;
import com.brirolio.safety.module.StartActivity;
import com.brirolio.safety.module.home.HomeActivity;
import com.brirolio.safety.utils.FileUtil;
import com.brirolio.safety.utils.thread.GetGPSThread;

import java.net.URLEncoder;

/**
 * 历史记录：本机查询过的条码，最新的在前，点击重新查询
 */
public class HistoryActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private HistoryDB db;
	private SimpleCursorAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered so that a global quit finishes this screen too.
		ActivityList.addList(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		db = new HistoryDB(this);
		// Columns map by position: code goes into item_title and time into text1. The adapter
		// needs an _id column, which the table provides.
		adapter = new SimpleCursorAdapter(this, R.layout.simple_item, db.query(),
				new String[] { "code", "time" }, new int[] { R.id.item_title, android.R.id.text1 });
		ListView list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(android.R.id.empty));
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		findViewById(R.id.btn_del).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Closed only here, because the list reads the cursor for as long as the screen exists.
		adapter.getCursor().close();
		db.close();
		super.onDestroy();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter returns its cursor moved to the clicked row.
		Cursor c = (Cursor) adapter.getItem(position);
		// The code is form-encoded, so "H 2&x" becomes "H+2%26x"; the code type is added as
		// stored. If the URL_request setting is missing, the URL starts with "null". The
		// coordinates are GetGPSThread's last values.
		String url = new StringBuilder(String.valueOf(FileUtil.getString("URL_request")))
				.append("info?").append("code=").append(URLEncoder.encode(c.getString(c.getColumnIndex("code"))))
				.append("&type=").append(CodeType.HISTORY_CODE).append("&imei=")
				.append(StartActivity.imei).append("&codeType=")
				.append(c.getString(c.getColumnIndex("codetype"))).append("&system=android")
				.append("&longitude=").append(GetGPSThread.longitude)
				.append("&latitude=").append(GetGPSThread.latitude).toString();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("ishome", "2");
		Intent intent = new Intent(this, CenterWebActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			// With nothing listed, only a toast appears and no dialog is shown.
			if (adapter.getCount() == 0) {
				Toast.makeText(this, R.string.history_not_del, Toast.LENGTH_SHORT).show();
				break;
			}
			new AlertDialog.Builder(this).setTitle(R.string.history_del)
					.setMessage(R.string.history_del_msg)
					.setPositiveButton(R.string.history_del_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							db.clear();
							// changeCursor swaps in the now-empty result and closes the old
							// cursor.
							adapter.changeCursor(db.query());
						}
					}).setNegativeButton(R.string.history_del_no, null).show();
			break;
		case R.id.btn_back:
			toHome();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void toHome() {
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
