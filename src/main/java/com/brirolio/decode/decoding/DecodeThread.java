package com.brirolio.decode.decoding;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brirolio.decode.data.CodeType;
import com.brirolio.safety.android.R;
import com.brirolio.safety.utils.thread.GetGPSThread;
import com.chinawidth.support.Barcode;
import com.chinawidth.support.CDecoder;
import com.chinawidth.support.Decoder;
import com.chinawidth.support.Qrcoder;

/**
 * 二维码解码线程
 */
final class DecodeThread extends Thread {
	
	private static final String TAG = "DecodeThread";
	private Handler handler;
	private String codeType;
	private final CaptureActivity activity;

	DecodeThread(CaptureActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns null until run() has created the handler on this thread.
	 */
	Handler getHandler() {
		return handler;
	}

	@Override
	public void run() {
		// Looper.prepare() must come before new Handler(), which binds to this thread's looper and
		// throws without one.
		Looper.prepare();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case R.id.decode:
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
					break;
				case R.id.quit:
					// Stopping the looper lets run() return, which ends the thread.
					Looper.myLooper().quit();
					break;
				default:
					break;
				}
			}
		};
		Looper.loop();
	}

	/**
	 * Tries QR first, then 1D barcode, then DM, and codeType names the last decoder tried. An
	 * exception is only logged, so that frame is reported as a failure.
	 */
	private void decode(byte[] data, int width, int height) {
		long start = System.currentTimeMillis();
		String resultCode = null;
		byte[] qrBytes = null;
		try {
			Rect rect = CameraManager.get().getFramingRect();
			Qrcoder qrcoder = Qrcoder.getInstance();

			qrBytes = qrcoder.decodeYUVByte(data, width, height, rect.left,
					rect.top, rect.width(), rect.height());
			// 二维码解码失败时依次尝试条形码和DM码
			if (qrBytes == null || qrBytes.length <= 0) {
				Barcode bar = Barcode.getInstance();
				resultCode = bar.decodeYUV(data, width, height, rect.left,
						rect.top, rect.width(), rect.height());
				if (resultCode == null || resultCode.trim().equals("")) {
					resultCode = resolveDMCode(data, width, height, rect.left,
							rect.top, rect.width(), rect.height());
					codeType = CodeType.DM_TYPE;
				} else {
					codeType = CodeType.BAR_TYPE;
				}
			} else {
				codeType = CodeType.QR_TYPE;
				// All-ASCII input scores 0, so it takes the gb2312 path.
				if (utf8_probability(qrBytes) > 0) { // 如果是utf8 的话
					resultCode = new String(qrBytes, "utf-8");
				} else {
					resultCode = new String(qrBytes, "gb2312");
				}
				// 上传gps定位信息
				GetGPSThread gpsThread = new GetGPSThread(activity,resultCode);
				gpsThread.start();
			}
		} catch (Exception e) {
			Log.e(TAG, " " + e.getMessage());
		} finally {
			data = null;
			qrBytes = null;
		}
		if (resultCode != null && !(resultCode.equals("")) ) {
			loadCodeInfo(start, resultCode);
		} else {
			Message message = Message.obtain(activity.getHandler(),
					R.id.decode_failed);
			message.sendToTarget();
		}
	}

	private void loadCodeInfo(long start, String resultCode) {
		Message message = Message.obtain(activity.getHandler(),
				R.id.decode_succeeded, resultCode);
		Bundle bundle = new Bundle();
		bundle.putString("code", resultCode);
		bundle.putString("codetype", codeType);
		message.setData(bundle);
		message.sendToTarget();
	}

	// 解析DM二维码
	private String resolveDMCode(byte[] data, int width, int height,
			int rectLeft, int rectTop, int rectWidth, int rectHeight) {
		String result;
		// DM 二维码部分
		Decoder cdecoder = CDecoder.getInstance();
		result = cdecoder.decodeYUV(data, "RGB_888", width, height, rectLeft,
				rectTop, rectWidth, rectHeight);
		Log.d(TAG, "[DM 信息]decodeHandler.decode dm:" + result);
		return result;
	}

	/**
	 * Returns a score only when nearly all non-ASCII bytes form 2- or 3-byte UTF-8 sequences, else
	 * 0. Example: 33 good of 34 non-ASCII bytes scores 97 and passes, while 3 of 4 scores 75 and
	 * returns 0.
	 */
	private int utf8_probability(byte[] rawtext) {
		int i, rawtextlen = 0;
		int goodbytes = 0, asciibytes = 0;
		int score = 0;
		// Score is speculative numerical value describing
		// probability of string being UTF-8
		rawtextlen = rawtext.length;
		for (i = 0; i < rawtextlen; i++) {
			if ((rawtext[i] & (0x7f)) == rawtext[i]) {
				asciibytes++;
			} else if (-64 <= rawtext[i] && rawtext[i] <= -33
					&& // Two bytes
					i + 1 < rawtextlen && -128 <= rawtext[i + 1]
					&& rawtext[i + 1] <= -65) {
				// A lead byte 0xC0–0xDF is followed by one continuation byte 0x80–0xBF.
				goodbytes += 2;
				i++;
			} else if (-32 <= rawtext[i] && rawtext[i] <= -17
					&& // Three bytes
					i + 2 < rawtextlen && -128 <= rawtext[i + 1]
					&& rawtext[i + 1] <= -65 && -128 <= rawtext[i + 2]
					&& rawtext[i + 2] <= -65) {

				goodbytes += 3;
				i += 2;
			}
		}

		// This also covers an empty array and keeps the division below from dividing by zero.
		if (asciibytes == rawtextlen) {
			return 0;
		}
		score = (int) (100 * ((float) goodbytes / (rawtextlen - asciibytes)));

		// If not above 98, reduce to zero to prevent coincidental matches
		// Allows for some (few) bad formed sequences
		if (score > 98) {
			return score;
		} else if (score > 95 && goodbytes > 30) {
			return score;
		} else {
			return 0;
		}

	}
}
