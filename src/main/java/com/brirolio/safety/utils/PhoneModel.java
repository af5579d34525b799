/*
 * Reports whether a network connection is up, and shows a dialog that can open the system's
 * wireless settings.
 */
package com.brirolio.safety.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.brirolio.safety.android.R;

/**
 * 手机网络状态。由界面的字段初始化创建，那时界面还没有 Context，所以用到时才取系统服务
 */
public class PhoneModel {

	private final Context context;

	private PhoneModel(Context context) {
		this.context = context;
	}

	public static PhoneModel getInstance(Context context) {
		// Each call makes a new instance holding the given context; no instance is shared.
		return new PhoneModel(context);
	}

	public boolean isNetworkAvailable() {
		// The service is looked up on every call rather than kept.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns false when there is no active network, and also when one exists but is not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * 提示网络不可用，可转到系统的网络设置
	 */
	public void networkAlertDialog(final Context ctx) {
		// Uses the ctx argument, not the stored context, for both the dialog and the settings
		// screen; the negative button only closes the dialog.
		new AlertDialog.Builder(ctx)
				.setTitle(R.string.lose_network_title)
				.setMessage(R.string.lose_network)
				.setPositiveButton(R.string.network_button_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ctx.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							}
						})
				.setNegativeButton(R.string.network_button_no, null).show();
	}
}
