/*
 * Compares a server version string with the installed versionName and offers an update dialog when
 * the server's version is higher. Confirming downloads the package to external storage on a
 * background thread and then opens the system installer. The download thread only posts messages
 * to handler, which updates the progress dialog and calls install or fail on the thread that
 * created this object.
 */
package com.brirolio.safety.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.brirolio.safety.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 自动更新：服务器上的版本比本程序新时提示更新，确认后下载安装包到存储卡并打开安装
 */
public class AutoUpdata {

	private static final String TAG = "AutoUpdata";
	private final Context context;
	private ProgressDialog progress;
	private File file;

	/**
	 * 下载线程通过它更新进度条，完成后在界面线程里打开安装
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.handleDownloadVisable:
				progress.setMax(msg.arg1);
				break;
			case R.id.handleDownloadProcess:
				progress.setProgress(msg.arg1);
				break;
			case R.id.handleDownloadFinish:
				progress.dismiss();
				install();
				break;
			case R.id.memoryuseup:
				fail(R.string.msg_sdcard_full);
				break;
			case R.id.fileDownloaderror:
				fail(R.string.msg_faildown);
				break;
			}
		}
	};

	public AutoUpdata(Context context) {
		this.context = context;
	}

	/**
	 * type 为 0 时由首页调用，已是最新版本时不提示；为 1 时由“更多”调用，会提示已是最新版本。
	 * forceUpdate 为 "1" 或 "true" 时必须更新，对话框不能取消。
	 */
	public void update(String version, final String fileUrl, String forceUpdate,
			String updateContent, int type) {
		// A version that fails to parse counts as not newer, so no dialog appears.
		if (!isNewer(version)) {
			if (type == 1) {
				Toast.makeText(context, R.string.msg_is_new_version, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// A forced update gets a dialog that can't be dismissed and has no cancel button.
		boolean force = "1".equals(forceUpdate) || "true".equalsIgnoreCase(forceUpdate);
		String message = context.getString(force ? R.string.msg_update_alert_force_message
				: R.string.msg_update_alert_message);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.msg_update_alert_title)
				.setMessage(updateContent == null ? message : message + "\n" + updateContent)
				.setCancelable(!force)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(fileUrl);
					}
				});
		if (!force) {
			builder.setNegativeButton(R.string.btn_cancel, null);
		}
		builder.show();
	}

	/**
	 * 按点分的数字逐段比较服务器版本和本程序的 versionName
	 */
	private boolean isNewer(String version) {
		try {
			String[] remote = version.split("\\.");
			String[] local = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName.split("\\.");
			// Missing segments count as 0, and the first differing segment decides. For example,
			// "1.10" against "1.9" is newer because 10 > 9, while "2.0" against "2" is equal and
			// returns false.
			for (int i = 0; i < Math.max(remote.length, local.length); i++) {
				int r = i < remote.length ? Integer.parseInt(remote[i].trim()) : 0;
				int l = i < local.length ? Integer.parseInt(local[i].trim()) : 0;
				if (r != l) {
					return r > l;
				}
			}
		} catch (Exception e) {
			// A null or non-numeric version such as "1.2b" ends up here.
			Log.e(TAG, "version " + version + ": " + e);
		}
		return false;
	}

	private void download(final String fileUrl) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			fail(R.string.msg_sdcard_exception);
			return;
		}
		// The file keeps the URL's last path segment, so a URL ending in "/app.apk" is saved as
		// app.apk in the storage root, replacing any earlier file of that name.
		file = new File(Environment.getExternalStorageDirectory(),
				fileUrl.substring(fileUrl.lastIndexOf('/') + 1));
		progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setMessage(context.getString(R.string.msg_update_download_message));
		// The dialog can't be cancelled, so it stays up until the handler finishes or fails.
		progress.setCancelable(false);
		progress.show();
		new Thread() {
			@Override
			public void run() {
				try {
					URLConnection conn = new URL(fileUrl).openConnection();
					int length = conn.getContentLength();
					// Does not start when the reported length exceeds the free space on that
					// storage.
					if (length > file.getParentFile().getUsableSpace()) {
						handler.sendEmptyMessage(R.id.memoryuseup);
						return;
					}
					// Here arg1 carries the total length. In each progress message it carries the
					// bytes written so far, one message per read of up to 4096 bytes.
					handler.obtainMessage(R.id.handleDownloadVisable, length, 0).sendToTarget();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[4096];
					int done = 0;
					for (int n; (n = in.read(buf)) != -1;) {
						out.write(buf, 0, n);
						done += n;
						handler.obtainMessage(R.id.handleDownloadProcess, done, 0).sendToTarget();
					}
					out.close();
					in.close();
					handler.sendEmptyMessage(R.id.handleDownloadFinish);
				} catch (IOException e) {
					Log.e(TAG, fileUrl + ": " + e);
					// Any I/O failure, including one partway through the download, ends with the
					// download-failed toast.
					handler.sendEmptyMessage(R.id.fileDownloaderror);
				}
			}
		}.start();
	}

	private void fail(int resId) {
		if (progress != null) {
			progress.dismiss();
		}
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
