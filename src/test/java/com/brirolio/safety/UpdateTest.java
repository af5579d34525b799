/*
 * Tests the update check and download against AppServer, a local HTTP server started with a
 * version, a force flag, an APK path and release notes. serve writes a temporary APK with known
 * bytes and starts the server. start launches StartActivity with a fake device id, waits for the
 * screen its timer opens and builds it. Tests that call AutoUpdata.update directly need no launch.
 * After each test, @After stops any server and clears the static StartActivity.updateMap, where
 * the start screen keeps the fetched update info, so no test sees another's result.
 */
package com.brirolio.safety;

import static com.brirolio.safety.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.brirolio.safety.android.R;
import com.brirolio.safety.base.AutoUpdata;
import com.brirolio.safety.module.StartActivity;
import com.brirolio.safety.module.home.HomeActivity;
import com.brirolio.safety.module.more.MoreActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * Null when a test never served, or when moreChecksForUpdatesAgain has already stopped the
	 * server itself.
	 */
	private HttpServer server;

	@After
	public void stop() {
		if (server != null) {
			server.stop(0);
		}
		StartActivity.updateMap = null;
	}

	private void serve(String version, String force) throws Exception {
		File apk = File.createTempFile("safety", ".apk");
		// Known content, so the install test can check that the downloaded file holds exactly
		// these bytes.
		Files.write(apk.toPath(), "APK-BYTES".getBytes());
		server = AppServer.start(new String[] { version, force, apk.getPath(), "修复问题" });
	}

	/** Launches the app, lets its 1 s timer fire and opens the screen it starts. */
	private HomeActivity start() throws Exception {
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class);
		// The device id is set before setup(), because the start screen reads it while being
		// created, as the imei assert shows.
		shadowOf(c.get().getSystemService(TelephonyManager.class)).setDeviceId("8601");
		c.setup();
		return open(waitNext());
	}

	private static String waitToast() throws InterruptedException {
		// Idles the main looper and sleeps 10 ms, up to 300 times (about 3 s), until some toast
		// appears. It returns null if none does.
		for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startFetchesUpdateInfoReadsDeviceIdAndOpensHome() throws Exception {
		serve("1.0", "0");
		start();
		assertEquals("8601", StartActivity.imei);
		assertEquals("1.0", StartActivity.updateMap.get("version"));
		// The start screen rewrites downurl to the server's /download/ path under the APK's file
		// name.
		assertEquals("http://localhost:8089/download/" + new File(StartActivity.updateMap.get("downurl")).getName(),
				StartActivity.updateMap.get("downurl"));
		// Serving version 1.0 shows no update prompt, so 1.0 does not count as newer than the
		// installed app.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void leavingTheStartScreenWithinTheSecondOpensNothing() throws Exception {
		// Back is pressed and the start screen is destroyed before its one-second timer fires. The
		// 1.3 s wait then shows that the timer opens nothing.
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		c.get().onBackPressed();
		c.pause().stop().destroy();
		Thread.sleep(1300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(next());
	}

	@Test
	public void newerReleaseIsPromptedDownloadedAndInstalled() throws Exception {
		// Storage is mounted so the download has somewhere to write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		serve("1.1", "0");
		HomeActivity home = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt joins the alert text, a newline and the release notes from the server.
		assertEquals(home.getString(R.string.msg_update_alert_message) + "\n修复问题",
				shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = waitNext();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("APK-BYTES", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void moreChecksForUpdatesAgain() throws Exception {
		serve("1.0", "0");
		ListView list = open(MoreActivity.class).findViewById(R.id.list4);
		// Item 0 of list4 checks again. No toast right after the click shows the fetch runs off
		// the UI thread; the toast that follows says the app is current.
		list.performItemClick(null, 0, 0);
		assertNull("fetched on the UI thread", ShadowToast.getTextOfLatestToast());
		assertEquals(list.getContext().getString(R.string.msg_is_new_version), waitToast());
		// With the server gone, the same click ends in the error toast instead.
		server.stop(0);
		server = null;
		ShadowToast.reset();
		list.performItemClick(null, 0, 0);
		assertEquals(list.getContext().getString(R.string.msg_is_error_version), waitToast());
	}

	@Test
	public void versionsCompareByNumberAndForcedUpdatesCannotBeSkipped() throws Exception {
		HomeActivity home = open(HomeActivity.class);
		// 0.9.9 counts as not newer, so only the up-to-date toast appears.
		new AutoUpdata(home).update("0.9.9", "http://localhost:8089/download/a.apk", "0", null, 1);
		assertEquals(home.getString(R.string.msg_is_new_version), ShadowToast.getTextOfLatestToast());
		// 1.0.1 counts as newer, and force flag "1" gives the forced message, a dialog that cannot
		// be cancelled, and a hidden negative button.
		new AutoUpdata(home).update("1.0.1", "http://localhost:8089/download/a.apk", "1", null, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.msg_update_alert_force_message), shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void downloadFailuresAreReported() throws Exception {
		HomeActivity home = open(HomeActivity.class);
		AutoUpdata update = new AutoUpdata(home);
		// External storage is left unmounted here, so accepting the prompt ends in the storage
		// toast.
		update.update("2.0", "http://localhost:8089/download/a.apk", "0", null, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(home.getString(R.string.msg_sdcard_exception), waitToast());
		ShadowToast.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Now storage is mounted, but nothing serves the URL, so the download itself fails.
		update.update("2.0", "http://localhost:8089/download/a.apk", "0", null, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(home.getString(R.string.msg_faildown), waitToast());
	}
}
