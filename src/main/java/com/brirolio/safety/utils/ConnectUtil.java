/*
 * Fetches a small JSON document over HTTP for the update check and flattens it into a string map;
 * isNull treats null and whitespace-only strings alike.
 */
package com.brirolio.safety.utils;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 访问服务器
 */
public class ConnectUtil {

	private static final String TAG = "ConnectUtil";
	private static final ConnectUtil instance = new ConnectUtil();

	public static ConnectUtil getInstance() {
		return instance;
	}

	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 取版本信息：服务器返回 JSON，含 version、downurl、force、updateContent。
	 * isStart 为 true 时由启动页的后台线程调用，为 false 时由“更多”界面调用，两者取法相同。
	 * 请求失败返回 null。
	 */
	public Map<String, String> getUpdateInfo(String url, boolean isStart) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read both give up after 5 seconds.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			// The whole body is buffered first, then decoded as UTF-8 and parsed.
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			Map<String, String> map = new HashMap<String, String>();
			for (Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				// Only top-level keys are kept, and non-string values are coerced to text, so
				// {"force":1} gives "1".
				map.put(key, json.getString(key));
			}
			return map;
		} catch (Exception e) {
			Log.e(TAG, url + ": " + e);
			// Timeouts, error status codes and bodies that aren't a JSON object all end here and
			// return null.
			return null;
		}
	}
}
