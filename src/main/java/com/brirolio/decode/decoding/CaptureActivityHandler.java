/*
 * Runs on the main thread and paces decoding one frame at a time. Each preview frame goes to the
 * decode thread; a failure asks the camera for the next frame, and a success goes to the activity
 * without asking for another. Create it only after the camera is open, because the constructor
 * starts the preview.
 */
package com.brirolio.decode.decoding;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.brirolio.safety.android.R;

/**
 * 扫描界面的主线程 Handler：启动解码线程，把预览帧交给它，并处理解码结果
 */
final class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;

	CaptureActivityHandler(CaptureActivity activity) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity);
		decodeThread.start();
		// 解码线程的 Handler 在其 run() 中创建，等它建好再取帧
		while (decodeThread.getHandler() == null) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				break;
			}
		}
		CameraManager.get().startPreview();
		CameraManager.get().requestPreviewFrame(this);
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Width and height travel as arg1 and arg2, and the frame bytes travel as obj.
		Message.obtain(decodeThread.getHandler(), R.id.decode, size.width, size.height, data)
				.sendToTarget();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode_succeeded:
			activity.handleDecode(message.getData());
			break;
		case R.id.decode_failed:
			CameraManager.get().requestPreviewFrame(this);
			break;
		}
	}

	/**
	 * 离开界面时结束解码线程，丢掉还没处理的结果
	 */
	void quitSynchronously() {
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
			// 不再等待
		}
		// Results posted before the thread quit are dropped, so they can't reach a paused
		// activity.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}
}
