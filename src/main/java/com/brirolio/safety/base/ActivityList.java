/*
 * Process-wide list of screens that can all be finished at once. Adding does not check for
 * duplicates, and clearActivity empties the list after finishing each entry.
 */
package com.brirolio.safety.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开过的界面，退出程序时一起关闭
 */
public class ActivityList {

	private static List<Activity> list = new ArrayList<Activity>();

	public static void addList(Activity activity) {
		list.add(activity);
	}

	public static List<Activity> getList() {
		return list;
	}

	/**
	 * 关闭所有记录的界面
	 */
	public static void clearActivity() {
		for (Activity activity : list) {
			activity.finish();
		}
		list.clear();
	}
}
