/*
 * Checks the web-backed screens and the calls a page makes back into the app. The home buttons and
 * a More list item start CenterWebActivity with URLs built from BASE and the IMEI. The member page
 * loads its URL into the WebView, while the others pass theirs as the url extra. With no active
 * network, the member button opens a dialog that leads to the wireless settings instead. The
 * second test calls the bridge registered as "android" and the web activity's own methods,
 * checking the contact inserts, dial, SMS, browser and video intents they produce.
 */
package com.brirolio.safety;

import static com.brirolio.safety.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Contacts;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.VideoView;

import com.brirolio.safety.android.R;
import com.brirolio.safety.module.StartActivity;
import com.brirolio.safety.module.VideoActivity;
import com.brirolio.safety.module.center.CenterWebActivity;
import com.brirolio.safety.module.home.HomeActivity;
import com.brirolio.safety.module.more.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

	static final String BASE = "http://localhost:8089/";

	@Test
	public void memberBuyAndExpressPagesOpenWhenOnline() throws Exception {
		StartActivity.imei = "8601";
		open(HomeActivity.class).findViewById(R.id.btn_member).performClick();
		CenterWebActivity web = open(next());
		assertEquals(BASE + "user?opt=login&system=android&imei=8601",
				shadowOf((WebView) web.findViewById(R.id.msg_webview)).getLastLoadedUrl());
		open(HomeActivity.class).findViewById(R.id.btn_buy).performClick();
		assertEquals(BASE + "brandMsg?opt=items&typeId=6", next().getStringExtra("url"));
		((ListView) open(MoreActivity.class).findViewById(R.id.list3)).performItemClick(null, 0, 0);
		assertEquals(BASE + "outsideAPI?opt=toQueryExpressDelivery", next().getStringExtra("url"));

		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		HomeActivity home = open(HomeActivity.class);
		home.findViewById(R.id.btn_member).performClick();
		assertNull(next());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.lose_network), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's positive button is handled through the looper, so the main looper is idled
		// before the settings intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, next().getAction());
	}

	@Test
	public void pageBridgeServesThePage() throws Exception {
		CenterWebActivity web = open(new Intent(RuntimeEnvironment.getApplication(), CenterWebActivity.class)
				.putExtra("url", BASE + "info?code=1"));
		Object bridge = shadowOf((WebView) web.findViewById(R.id.msg_webview)).getJavascriptInterface("android");
		// The JavaScript bridge is a separate object, not the activity itself.
		assertFalse(bridge instanceof Activity);
		ContentResolver resolver = web.getContentResolver();
		RoboCursor contacts = new RoboCursor();
		// An empty cursor means no contact has the number yet, so the first insertRecords writes
		// two insert statements.
		contacts.setResults(new Object[0][]);
		shadowOf(resolver).setCursor(Contacts.People.CONTENT_URI, contacts);
		web.insertRecords("张三", "13800000000");
		assertEquals(2, shadowOf(resolver).getInsertStatements().size());
		// Once the cursor returns the number, a second call inserts nothing and the count stays at
		// 2.
		contacts.setResults(new Object[][] { { "13800000000" } });
		web.insertRecords("张三", "13800000000");
		assertEquals(2, shadowOf(resolver).getInsertStatements().size());

		// call is reached by reflection because the bridge's class is not visible here. It starts
		// a dial intent with a tel: Uri.
		bridge.getClass().getMethod("call", String.class).invoke(bridge, "10086");
		Intent intent = next();
		assertEquals(Intent.ACTION_DIAL + " tel:10086", intent.getAction() + " " + intent.getData());
		web.sendCard("10086");
		intent = next();
		assertEquals(Intent.ACTION_SENDTO + " smsto:10086", intent.getAction() + " " + intent.getData());
		web.webUrl("http://example.com/");
		intent = next();
		assertEquals(Intent.ACTION_VIEW + " http://example.com/", intent.getAction() + " " + intent.getData());
		web.getVideo("file:///sdcard/a.mp4", 0);
		VideoActivity video = open(next());
		VideoView view = video.findViewById(R.id.video_view);
		assertEquals("file:///sdcard/a.mp4", shadowOf(view).getVideoURIString());
		// Reporting playback completion finishes the video screen.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(video.isFinishing());
	}
}
