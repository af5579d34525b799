/*
 * Tests reading a code from a picture chosen on the home screen. pick draws a ZXing BitMatrix in
 * black onto a white square bitmap and saves it as a temporary PNG. It then clicks the code
 * button, checks that a content-picker intent was started, and hands the file's Uri back as that
 * picker's result. Each test then reads the next started screen or the latest toast through
 * Support. StartActivity.imei is static, so it is set before the pick to fix the imei part of the
 * expected URL.
 */
package com.brirolio.safety;

import static com.brirolio.safety.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.brirolio.safety.android.R;
import com.brirolio.safety.module.StartActivity;
import com.brirolio.safety.module.home.HomeActivity;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {

	/** Picks a picture as the phone's picker would: a PNG file with the code drawn into it. */
	private static HomeActivity pick(BitMatrix code, int size) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		// A null code leaves the picture plain white, which the refusal test uses as a picture
		// with no code in it. Modules are drawn from the top-left corner, so the bitmap must be at
		// least as large as the matrix.
		for (int y = 0; code != null && y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					bitmap.setPixel(x, y, Color.BLACK);
				}
			}
		}
		File file = File.createTempFile("pick", ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.btn_code).performClick();
		Intent request = next();
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		// receiveResult delivers the Uri to the home screen's onActivityResult as if the phone's
		// picker had returned this file.
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		return home;
	}

	@Test
	public void qrCodeInAPictureOpensItsInfoPage() throws Exception {
		StartActivity.imei = "8601";
		pick(qr("http://a.example/p?id=7&lot=2", "ISO-8859-1"), 200);
		// The whole decoded text is URL-encoded into the code parameter: ':' becomes %3A, '/' %2F,
		// '?' %3F, '=' %3D and '&' %26. No location fix is set, so both coordinates are 0.0.
		assertEquals("http://localhost:8089/info?code=http%3A%2F%2Fa.example%2Fp%3Fid%3D7%26lot%3D2&type=0&imei=8601&codeType=QRCODE"
				+ "&system=android&longitude=0.0&latitude=0.0", next().getStringExtra("url"));
	}

	@Test
	public void picturesWithoutCodeOrLargerThanTheScreenAreRefused() throws Exception {
		HomeActivity home = pick(null, 200);
		assertEquals(home.getString(R.string.decode_image_error), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// The same kind of code in a 1000-pixel picture is refused just like the empty picture.
		// The pick's own next() call already took the picker intent, so a null here means no info
		// page was started.
		pick(qr("PIC-8", "ISO-8859-1"), 1000);
		assertEquals(home.getString(R.string.decode_image_error), ShadowToast.getTextOfLatestToast());
		assertNull(next());
	}
}
