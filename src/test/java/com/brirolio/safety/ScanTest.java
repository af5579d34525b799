/*
 * Drives the scanner end to end through Support.scan, which shows a generated code to the fake
 * camera and returns the intent of the page the app opens. The tests compare that page's url extra
 * for scanned QR and EAN-13 codes, for QR text in two charsets, for the express delivery scan and
 * for typed codes. They also check the settings menu and that a location fix travels with the
 * code, both in the URL and in the report sent to AppServer. Before each test, @Before resets the
 * static state the URLs depend on: the beep count, the IMEI and both copies of the coordinates.
 */
package com.brirolio.safety;

import static com.brirolio.safety.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.brirolio.decode.decoding.CaptureActivity;
import com.brirolio.decode.decoding.PreferencesActivity;
import com.brirolio.safety.android.R;
import com.brirolio.safety.module.StartActivity;
import com.brirolio.safety.module.center.CenterWebActivity;
import com.brirolio.safety.module.home.HomeActivity;
import com.brirolio.safety.module.home.InputCodeActivity;
import com.brirolio.safety.module.home.ScannerActivity;
import com.brirolio.safety.utils.thread.GetGPSThread;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.net.URLEncoder;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	/**
	 * Base address of the pages the app builds, on the port where AppServer listens in these
	 * tests.
	 */
	static final String BASE = "http://localhost:8089/";

	@Before
	public void phone() {
		beeps = 0;
		StartActivity.imei = "8601";
		// The coordinates live in two static places, GetGPSThread and CaptureActivity, and both
		// are zeroed. Otherwise a fix left by an earlier test would change the longitude/latitude
		// part of the expected URLs.
		GetGPSThread.latitude = GetGPSThread.longitude = 0;
		CaptureActivity.latitude = CaptureActivity.longitude = 0;
	}

	@Test
	public void scannedCodesOpenTheirInfoPageWithBeepAndVibration() throws Exception {
		// Vibration is switched on in the default preferences before the scan, so that the
		// vibrator check below can pass.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("preferences_vibrate", true).commit();
		Intent page = scan(new Intent(), qr("ABC-123", "ISO-8859-1"));
		assertEquals(BASE + "info?code=ABC-123&type=0&imei=8601&codeType=QRCODE&system=android"
				+ "&longitude=0.0&latitude=0.0", page.getStringExtra("url"));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(
				android.os.Vibrator.class)).isVibrating());
		// beeps is counted by the media info provider that Support.scan installs, so this proves
		// exactly one sound was prepared for the first scan.
		assertEquals(1, beeps);
		// An EAN-13 scan yields codeType=BARCODE where a QR code gives QRCODE. Only the prefix is
		// compared because the rest of the URL matches the first case.
		page = scan(new Intent(), ean13("6901234567892"));
		assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith(
				BASE + "info?code=6901234567892&type=0&imei=8601&codeType=BARCODE&"));
	}

	@Test
	public void qrTextIsReadAsUtf8OrGb2312ByItsBytes() throws Exception {
		// Both the UTF-8 and the GB2312 encoding of the same text must end up as the same UTF-8
		// percent-encoded parameter. So the app has to choose the charset from the raw bytes that
		// the Qrcoder stub returns.
		String expected = "code=" + URLEncoder.encode("防伪码A1", "UTF-8") + "&";
		assertTrue(scan(new Intent(), qr("防伪码A1", "UTF-8")).getStringExtra("url").contains(expected));
		assertTrue(scan(new Intent(), qr("防伪码A1", "GB2312")).getStringExtra("url").contains(expected));
	}

	@Test
	public void expressScanOpensTheDeliveryQuery() throws Exception {
		CenterWebActivity web = open(new Intent(RuntimeEnvironment.getApplication(), CenterWebActivity.class)
				.putExtra("url", BASE + "outsideAPI?opt=toQueryExpressDelivery"));
		// toScan starts the scanner with the company id "sf". That intent, taken by next(), is
		// passed into scan so the result goes to the delivery query. For example, "SF1001 #2"
		// becomes numId=SF1001+%232, with the space as '+' and '#' as %23.
		web.toScan("sf");
		Intent page = scan(next(), qr("SF1001 #2", "ISO-8859-1"));
		assertEquals(BASE + "outsideAPI?opt=queryExpressDelivery&comId=sf&numId=SF1001+%232",
				page.getStringExtra("url"));
	}

	@Test
	public void typedCodesAreLookedUpByLength() throws Exception {
		ScannerActivity scanner = open(ScannerActivity.class);
		scanner.findViewById(R.id.btn_input_code).performClick();
		InputCodeActivity input = open(next());
		// With the field empty, the query shows the empty-input toast and starts nothing.
		input.findViewById(R.id.btn_query_code).performClick();
		assertEquals(input.getString(R.string.msg_input_code_null), ShadowToast.getTextOfLatestToast());
		assertNull(next());
		((EditText) input.findViewById(R.id.input_edit)).setText("6901234567892");
		input.findViewById(R.id.btn_query_code).performClick();
		assertTrue(next().getStringExtra("url").startsWith(
				BASE + "info?code=6901234567892&type=1&imei=8601&codeType=BARCODE&system=android"));
		input = open(InputCodeActivity.class);
		((EditText) input.findViewById(R.id.input_edit)).setText("69012345678920");
		input.findViewById(R.id.btn_query_code).performClick();
		assertTrue(next().getStringExtra("url").contains("&type=1&imei=8601&codeType=QRCODE&"));
	}

	@Test
	public void settingsOpenFromTheMenuAndMirrorPlay() throws Exception {
		ScannerActivity scanner = open(ScannerActivity.class);
		// The Menu.FIRST item of the scanner's options menu opens the preferences screen.
		assertTrue(shadowOf(scanner).clickMenuItem(android.view.Menu.FIRST));
		PreferencesActivity settings = open(next());
		((CheckBoxPreference) settings.findPreference("preferences_play")).setChecked(false);
		// The default of true passed to getBoolean means false can only come from the app having
		// written isAutomatism when the play checkbox was cleared.
		assertFalse(settings.getSharedPreferences("UserInfo", 0).getBoolean("isAutomatism", true));
	}

	@Test
	public void locationFixTravelsWithTheScannedCode() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.5);
		fix.setLongitude(121.25);
		// A last known GPS fix is set. The LocationClient stub reads it when clicking btn_fw
		// starts location, and the asserts below show it copied into CaptureActivity's statics.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		open(HomeActivity.class).findViewById(R.id.btn_fw).performClick();
		assertEquals(31.5, CaptureActivity.latitude, 0);
		assertEquals(121.25, CaptureActivity.longitude, 0);
		// AppServer is started with version, force flag and file arguments. Its received list
		// collects the reports the app sends after a scan.
		HttpServer server = AppServer.start(new String[] { "1.0", "0", "pom.xml" });
		try {
			String url = scan(next(), qr("GPS-1", "ISO-8859-1")).getStringExtra("url");
			assertTrue(url, url.endsWith("&longitude=121.25&latitude=31.5"));
			// The report is sent off the test thread, so the list is polled for up to 200 × 10 ms,
			// about 2 s, before the first entry is compared.
			for (int i = 0; i < 200 && AppServer.received.isEmpty(); i++) {
				Thread.sleep(10);
			}
			assertEquals("code=GPS-1&imei=8601&longitude=121.25&latitude=31.5", AppServer.received.get(0));
		} finally {
			// Stopping in finally frees the port even when an assert fails, so the next server can
			// bind it.
			server.stop(0);
		}
	}
}
