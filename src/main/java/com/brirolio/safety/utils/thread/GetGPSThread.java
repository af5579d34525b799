/*
 * Background job that stores the last known location in static fields and reports it to the
 * server's gps endpoint together with one code and the device identifier. The static coordinates
 * are also read elsewhere, for example when HistoryActivity builds its URLs.
 */
package com.brirolio.safety.utils.thread;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.brirolio.safety.module.StartActivity;
import com.brirolio.safety.utils.FileUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 取最近一次定位，连同解出的条码和手机 IMEI 上传到服务器
 */
public class GetGPSThread extends Thread {

	private static final String TAG = "GetGPSThread";
	public static double latitude;
	public static double longitude;
	private final Context context;
	private final String code;

	public GetGPSThread(Context context, String code) {
		this.context = context;
		this.code = code;
	}

	@Override
	public void run() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (fix == null) {
			// A GPS fix is preferred, and the network provider's fix is the fallback.
			fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		// With no fix at all, the previous static values are sent again; before any fix these are
		// 0.0.
		if (fix != null) {
			latitude = fix.getLatitude();
			longitude = fix.getLongitude();
		}
		try {
			String url = FileUtil.getString("URL_request") + "gps?code="
					+ URLEncoder.encode(code, "UTF-8") + "&imei=" + StartActivity.imei
					+ "&longitude=" + longitude + "&latitude=" + latitude;
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			// Reading the response code makes the request actually go out; the response body is
			// ignored.
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			Log.e(TAG, "upload: " + e);
		}
	}
}
