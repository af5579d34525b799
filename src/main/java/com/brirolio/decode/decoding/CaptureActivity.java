/*
 * Base scanning screen. The camera is opened once the activity is resumed and the preview surface
 * exists, and a CaptureActivityHandler then runs the frame-decoding loop. A decoded code comes
 * back through handleDecode, which beeps or vibrates as configured and passes the code to the
 * subclass. onPause tears down the handler and the camera, so each resume starts a fresh loop, and
 * hasSurface records whether the surface outlived the pause.
 */
package com.brirolio.decode.decoding;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brirolio.safety.android.R;

/**
 * 扫描界面：预览摄像头，把帧交给解码线程，解出条码后提示并交给子类处理
 */
public abstract class CaptureActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * 首页定位得到的坐标，由扫描结果带给服务器
	 */
	public static double latitude;
	public static double longitude;
	/**
	 * Null whenever no decode loop is running: it is set in initCamera and cleared in onPause.
	 */
	private CaptureActivityHandler handler;
	private boolean hasSurface;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// A surface that survived the pause can be used at once; otherwise opening the camera
		// waits for surfaceCreated.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Stops the decode thread and drops its queued results before the camera is released.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	private void initCamera(SurfaceHolder holder) {
		try {
			CameraManager.get().openDriver(holder);
		} catch (Exception e) {
			// If the camera can't be opened, the user can only close the screen; the method
			// returns before any handler is made, so no frames are requested.
			new AlertDialog.Builder(this).setMessage(R.string.msg_camera_framework_bug)
					.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Only the first callback after the surface appears opens the camera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * 按设置响一声、震动，再把条码和条码类型交给子类
	 */
	void handleDecode(Bundle data) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The beep is on unless the setting turns it off; vibration is off unless turned on.
		if (prefs.getBoolean(PreferencesActivity.KEY_PLAY_BEEP, true)) {
			MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// Each beep creates its own player, which is released when playback ends.
						mp.release();
					}
				});
				player.start();
			}
		}
		if (prefs.getBoolean(PreferencesActivity.KEY_VIBRATE, false)) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
		}
		// The result arrives as a Bundle holding "code" and "codetype" strings.
		handleDecodeForWeb(data.getString("code"), data.getString("codetype"));
	}

	protected abstract void handleDecodeForWeb(String result, String codeType);

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.menu_settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			startActivity(new Intent(this, PreferencesActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
