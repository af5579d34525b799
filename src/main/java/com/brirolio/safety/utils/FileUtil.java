/*
 * Loads settings.properties from the classpath on first use and answers every later lookup from
 * that single copy.
 */
package com.brirolio.safety.utils;

import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取随程序发布的配置文件 settings.properties
 */
public class FileUtil {

	private static final String TAG = "FileUtil";
	private static Properties settings;

	public static synchronized String getString(String key) {
		if (settings == null) {
			settings = new Properties();
			try {
				InputStream in = FileUtil.class.getResourceAsStream("/settings.properties");
				settings.load(in);
				in.close();
			} catch (Exception e) {
				// A missing or unreadable file leaves the set empty, so every key returns null and
				// loading is never retried.
				Log.e(TAG, "settings.properties: " + e.getMessage());
			}
		}
		return settings.getProperty(key);
	}
}
