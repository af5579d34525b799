/*
 * Helpers shared by the tests. next and waitNext take screens the app has started, and open builds
 * activities through a full setup(). scan shows a code to the scanner's camera as one preview
 * frame, and qr and ean13 produce the codes as ZXing bit matrices. beeps is static and is counted
 * by the media-player provider that scan installs, so tests reset it before scanning.
 */
package com.brirolio.safety;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brirolio.decode.decoding.CameraManager;
import com.brirolio.safety.android.R;
import com.brirolio.safety.module.home.ScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Hashtable;

/** What the phone does in the tests: screens started from intents, camera frames, waiting. */
final class Support {

	/** Sounds the scanner has played. */
	static int beeps;

	/**
	 * Robolectric hands each started intent out only once, so repeated calls walk through the
	 * started screens in order and give null once none is left.
	 */
	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the main looper until the app starts a screen, while background threads work. */
	static Intent waitNext() throws InterruptedException {
		// Polls up to 500 times with 10 ms sleeps, about 5 s in all. Idling the main looper runs
		// the messages that background threads have posted to it.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = next();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no screen started");
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		// A missing intent fails as an assertion instead of a NullPointerException on
		// getComponent.
		assertNotNull(intent);
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Opens the scanner, lets its surface appear, shows the camera the code and returns the next screen. */
	static Intent scan(Intent intent, BitMatrix code) throws InterruptedException {
		// Each media source the app prepares counts as one beep. The returned info gives a 100 ms
		// duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			beeps++;
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		ActivityController<ScannerActivity> c = Robolectric.buildActivity(ScannerActivity.class, intent).setup();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(SurfaceView) c.get().findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		// The fake holder does not announce its surface by itself, so surfaceCreated is called on
		// every registered callback. Only then does the scanner open the camera used below.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame is NV21: a full-size Y plane followed by chroma at half that size. For
		// example, a 480×320 preview needs 153600 + 76800 = 230400 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 0xff makes the whole Y plane white, so only the modules written below are dark.
		Arrays.fill(frame, (byte) 0xff);
		Rect rect = CameraManager.get().getFramingRect();
		// The code is centred vertically in the framing rectangle and aligned to its left edge.
		// For example, a rectangle with top 100 and height 300 and a 200-row code give top = 100 +
		// 50 = 150.
		int top = rect.top + (rect.height() - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// A dark module becomes luminance 0 at row (top + y) and column (rect.left +
					// x) of the Y plane, one byte per pixel.
					frame[(top + y) * size.width + rect.left + x] = 0;
				}
			}
		}
		// Hands the frame to the app's preview callback. The decode result arrives later through
		// the looper, which is why waitNext is used.
		shadowOf(camera).invokePreviewCallback(frame);
		Intent result = waitNext();
		c.pause();
		return result;
	}

	static BitMatrix qr(String text, String charset) throws Exception {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, charset);
		// The charset hint sets how the text's bytes are encoded in the 200×200 symbol, which is
		// what lets ScanTest compare UTF-8 and GB2312.
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200, hints);
	}

	static BitMatrix ean13(String digits) throws Exception {
		return new EAN13Writer().encode(digits, BarcodeFormat.EAN_13, 300, 80);
	}
}
