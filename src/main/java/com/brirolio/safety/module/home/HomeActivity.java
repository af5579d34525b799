/*
 * Home screen of the app: its buttons either open another screen or decode a QR code from a picked
 * image. Each navigation helper starts its target and then finishes this activity, so the home
 * screen is created again rather than resumed when the user returns. Scanning first starts a
 * one-shot location request. Its listener stores the fix in static fields reached through
 * ScannerActivity, and the scanner later copies them into GetGPSThread for the lookup URL. Picking
 * an image goes through selectFile, then onActivityResult with request code 2, then
 * toInfoActivity. On creation, pending update data left by StartActivity is handed to AutoUpdata.
 */
package com.brirolio.safety.module.home;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brirolio.decode.data.HistoryDB;
import com.brirolio.decode.decoding.RGBLuminanceSource;
import com.brirolio.safety.android.R;
import com.brirolio.safety.base.ActivityList;
import com.brirolio.safety.base.AutoUpdata;
import com.brirolio.safety.module.StartActivity;
import com.brirolio.safety.module.center.CenterWebActivity;
import com.brirolio.safety.module.center.HistoryActivity;
import com.brirolio.safety.module.more.MoreActivity;
import com.brirolio.safety.utils.FileUtil;
import com.brirolio.safety.utils.PhoneModel;
import com.brirolio.safety.utils.thread.GetGPSThread;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**
 * 
 * 首页框架
 */
public class HomeActivity extends ActivityGroup implements View.OnClickListener {
	/**
	 * Created anew on each toScan call and stopped by its own listener after the first non-null
	 * location.
	 */
	private LocationClient mLocClient;
	/**
	 * Used by toView to check connectivity before opening a web page.
	 */
	private PhoneModel phoneModel = PhoneModel.getInstance(HomeActivity.this);
	
	private Button btn_fw;
	private Button btn_bar;
	private Button btn_buy;
	private Button btn_code;
	private Button btn_history;
	private Button btn_member;
	private RadioButton homeBut;
	private RadioButton centerBut;
	private RadioButton moreBut;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this activity so that the quit dialog's ActivityList.clearActivity includes
		// it.
		ActivityList.addList(this);	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		initView();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	private void initView() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		btn_fw = (Button) findViewById(R.id.btn_fw);
		btn_bar = (Button) findViewById(R.id.btn_bar);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_history = (Button) findViewById(R.id.btn_history);
		btn_member = (Button) findViewById(R.id.btn_member);
		homeBut = (RadioButton) findViewById(R.id.radio_home);
		centerBut = (RadioButton) findViewById(R.id.radio_center);
		moreBut = (RadioButton) findViewById(R.id.radio_more);
		btn_fw.setOnClickListener(this);
		btn_bar.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		btn_buy.setOnClickListener(this);
		btn_history.setOnClickListener(this);
		btn_member.setOnClickListener(this);
		homeBut.setOnClickListener(this);
		centerBut.setOnClickListener(this);
		moreBut.setOnClickListener(this);
		
		// Filled by StartActivity; a null or empty map means no update prompt is shown.
		Map<String, String> map = StartActivity.updateMap;
		
		if (map != null && !map.isEmpty()) {
			// The keys version, downurl, force and updateContent are read by name; a missing key
			// passes null to mUpdata.
			mUpdata(map.get("version"), map.get("downurl"),
					map.get("force"), map.get("updateContent"));
		}
	}

	/**
	 * Location setup sits in try so that the finally block still opens the scanner if creating or
	 * starting the client throws; that exception then propagates after navigation. The client
	 * keeps running after this activity finishes, until its listener receives a fix.
	 */
	public void toScan() {
		try {
			mLocClient = new LocationClient(this);
			setLocationOption();
			mLocClient.start();
		} finally {
			Intent sIntent = new Intent();
			sIntent.setClass(HomeActivity.this, ScannerActivity.class);
			sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(sIntent);
			HomeActivity.this.finish();
		}
	}
	
	private void toHistory(){
		Intent sIntent = new Intent();
		sIntent.setClass(HomeActivity.this, HistoryActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(sIntent);
		HomeActivity.this.finish();
	}
	
	private void toMore(){
		Intent sIntent = new Intent();
		sIntent.setClass(HomeActivity.this, MoreActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(sIntent);
		HomeActivity.this.finish();
	}
	public void mUpdata(String version, String fileUrl, String forceUpdate,
			String updateContent) {
		AutoUpdata update = new AutoUpdata(HomeActivity.this);
		update.update(version, fileUrl, forceUpdate, updateContent, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_history:
			toHistory();
			break;
		case R.id.btn_fw:
			toScan();
			break;
		case R.id.btn_code:
			this.selectFile();
			break;
		case R.id.btn_bar:
			toScan();
			break;
		case R.id.btn_member:
			// Both web buttons append a path to the configurable base URL; for example, btn_buy
			// opens base + "brandMsg?opt=items&typeId=6".
			toView(FileUtil.getString("URL_request") + "user?opt=login");
			break;
		case R.id.btn_buy:
			toView(FileUtil.getString("URL_request") + "brandMsg?opt=items&typeId="
					+ 6);
			break;
		// The center tab opens the scanner, as btn_fw and btn_bar do; radio_home has no case here.
		case R.id.radio_center:
			toScan();
			break;
		case R.id.radio_more:
			toMore();
			break;

		}
	}
	
	/**
	 * Without a network only the alert is shown and the home screen stays. Otherwise
	 * CenterWebActivity receives the url plus an ishome value of "3", and home finishes.
	 */
	private void toView(String url) {
		if (!phoneModel.isNetworkAvailable()) {
			phoneModel.networkAlertDialog(this);
		} else {
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			intent.setClass(HomeActivity.this, CenterWebActivity.class);
			bundle.putString("url", url);
			bundle.putString("ishome", "3");
			intent.putExtras(bundle);
			startActivity(intent);
			HomeActivity.this.finish();
		}
	}

	/**
	 * Asks any openable image provider for a picture; request code 2 is the only one
	 * onActivityResult handles.
	 */
	public void selectFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and other request codes fall through with no feedback.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:
				Result result = null;
				Uri uri = data.getData();
				if (uri != null) {
					Bitmap cameraBitmap;
					try {
						InputStream in = getContentResolver()
								.openInputStream(uri);
						cameraBitmap = BitmapFactory.decodeStream(in);
						in.close();

						Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
						hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
						Display d = getWindowManager().getDefaultDisplay();
						// Only images whose pixel count is no larger than the screen's are
						// decoded. On a 1080x1920 screen (2,073,600 pixels), a 2000x1500 photo
						// (3,000,000 pixels) is rejected with decode_image_error. A null bitmap
						// from an unreadable stream lands there too.
						if (cameraBitmap != null
								&& cameraBitmap.getWidth()
										* cameraBitmap.getHeight() <= d
										.getHeight() * d.getWidth()) {
							RGBLuminanceSource source = new RGBLuminanceSource(
									cameraBitmap);
							BinaryBitmap binaryBitmap = new BinaryBitmap(
									new HybridBinarizer(source));
							QRCodeReader reader = new QRCodeReader();
							// QRCodeReader reports an image without a readable code by throwing,
							// so that case reaches the catch below and shows decode_image_error
							// rather than decode_error.
							result = reader.decode(binaryBitmap,hints);
							if (result != null) {
								// Returns at once because toInfoActivity has already finished this
								// activity.
								toInfoActivity(result);
								return;
							} else {
								Toast.makeText(this, R.string.decode_error,
										Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(this, R.string.decode_image_error,
									Toast.LENGTH_SHORT).show();

						}

					} catch (Exception e) {
						Toast.makeText(this, R.string.decode_image_error,
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				break;
			}

		}
	}
	
	
	/**
	 * The decoded text is URL-encoded, so "A B&C" becomes "A+B%26C" and cannot break the query.
	 * Coordinates come from GetGPSThread, which this method does not reset. Type is fixed at "0"
	 * and codeType at "QRCODE". The raw text is stored in history before CenterWebActivity opens
	 * with ishome "1".
	 */
	private void toInfoActivity(Result result) {
		String url = new StringBuilder(String.valueOf(FileUtil.getString("URL_request")))
				.append("info?").append("code=").append(URLEncoder.encode(result.getText()))
				.append("&type=").append("0").append("&imei=")
				.append(StartActivity.imei).append("&codeType=")
				.append("QRCODE").append("&system=android")
				.append("&longitude=").append(GetGPSThread.longitude)
				.append("&latitude=").append(GetGPSThread.latitude).toString();
		HistoryDB.add(this, result.getText(), "QRCODE");
		Bundle bundle = new Bundle();
		Intent intent = new Intent();
		intent.setClass(HomeActivity.this, CenterWebActivity.class);
		bundle.putString("url", url);
		bundle.putString("ishome", "1");
		intent.putExtras(bundle);
		startActivity(intent);
		HomeActivity.this.finish();
	}
	
	/**
	 * Option errors are only logged, so the listener is still registered. setScanSpan(0) with GPS
	 * priority asks for a single fix, and caching is disabled so that a cached position is not
	 * returned.
	 */
	protected void setLocationOption() {
		try {
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setServiceName("com.baidu.location.service_v2.9");
			option.setPoiExtraInfo(false);
			option.setProdName(getString(R.string.app_name));
			option.setScanSpan(0);
			option.setPriority(LocationClientOption.GpsFirst);
			option.setPoiNumber(10);
			option.disableCache(true);
			mLocClient.setLocOption(option); 
		} catch (Exception e) {
			e.printStackTrace();
		}

		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Each callback stores a non-null fix for ScannerActivity and stops the client, so
				// the first result wins; null results leave the client running.
				if (location != null) {
					ScannerActivity.latitude = location.getLatitude();
					ScannerActivity.longitude = location.getLongitude();
					mLocClient.stop();
				}
			}

			@Override
			public void onReceivePoi(BDLocation location) {
				if (location != null) {
					ScannerActivity.latitude = location.getLatitude();
					ScannerActivity.longitude = location.getLongitude();
					mLocClient.stop();
					
				}
			}
		});
	}
	
	//监听系统返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches the default handling: it opens the quit dialog and returns false.
		boolean isExit = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){  
            openQuitDialog();//退出窗口
        }else{
			isExit = super.onKeyDown(keyCode, event);
        }
        return isExit;
    } 
	
	private void openQuitDialog(){
        new AlertDialog.Builder(HomeActivity.this)
                .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                .setTitle(R.string.title_quit)
                .setMessage(R.string.msg_quit)
                .setPositiveButton(R.string.btn_ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                	// Closes every activity tracked by ActivityList before ending
                                	// the process.
                                	ActivityList.clearActivity();
                                	System.exit(0);
								} catch (Exception e) {
									e.printStackTrace();
								}
                            	finally{
                            		HomeActivity.this.finish();
                            	}
                            }

                        })
                .setNegativeButton(R.string.btn_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                /* User clicked Cancel */
                            }
                        }).show();
    }

}
