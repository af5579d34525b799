/*
 * Robolectric tests of the More screen and of the navigation buttons and back keys across screens.
 * Each check takes the next started Intent and compares its target class with the expected screen.
 */
package com.brirolio.safety;

import static com.brirolio.safety.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.brirolio.safety.android.R;
import com.brirolio.safety.base.ActivityList;
import com.brirolio.safety.module.center.CenterWebActivity;
import com.brirolio.safety.module.center.HistoryActivity;
import com.brirolio.safety.module.home.HomeActivity;
import com.brirolio.safety.module.home.InputCodeActivity;
import com.brirolio.safety.module.home.ScannerActivity;
import com.brirolio.safety.module.more.AboutActivity;
import com.brirolio.safety.module.more.HelpActivity;
import com.brirolio.safety.module.more.MoreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	/**
	 * Clicks the first row of the given list and returns the Intent that the click started.
	 */
	private static Intent item(Activity more, int list) {
		((ListView) more.findViewById(list)).performItemClick(null, 0, 0);
		return next();
	}

	private static void opens(Class<?> screen, Intent intent) {
		// Compares class names because the Intent only names its component.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	private static void click(Activity activity, int id, Class<?> screen) {
		activity.findViewById(id).performClick();
		opens(screen, next());
	}

	private static boolean back(Activity activity) {
		// Calls onKeyDown directly with a back key-down event and returns whether the screen
		// handled it.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void aboutHelpAndRecommend() throws Exception {
		MoreActivity more = open(MoreActivity.class);
		// The first row of list1 opens About, list2 opens Help and list5 sends an SMS.
		opens(AboutActivity.class, item(more, R.id.list1));
		HelpActivity help = open(item(more, R.id.list2));
		assertEquals(3, ((ViewPager) help.findViewById(R.id.pager)).getAdapter().getCount());
		Intent sms = item(more, R.id.list5);
		// The SMS intent is recognized by its MIME type and its prefilled body.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(more.getString(R.string.sms), sms.getStringExtra("sms_body"));
	}

	@Test
	public void quitAsksThenClosesEveryListedScreen() throws Exception {
		MoreActivity more = open(MoreActivity.class);
		// Back on More asks for confirmation instead of leaving.
		back(more);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.msg_quit), shadowOf(dialog).getMessage());
		item(more, R.id.list7);
		// The first row of list7 shows a new dialog, distinct from the quit dialog.
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		open(AboutActivity.class);
		back(open(HomeActivity.class));
		// Copied before quitting, because clearing empties the shared list.
		List<Activity> listed = new ArrayList<Activity>(ActivityList.getList());
		// Permits every check except System.exit, which now throws SecurityException so an exit
		// cannot end the test run.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		} finally {
			// Restored in finally so later tests run without the custom manager.
			System.setSecurityManager(null);
		}
		// More, About and Home were opened in this test, and each copied entry must be finishing.
		assertTrue(listed.size() >= 3);
		for (Activity activity : listed) {
			assertTrue(activity.toString(), activity.isFinishing());
		}
	}

	@Test
	public void bottomBarsAndBackKeysMoveBetweenScreens() throws Exception {
		// The bottom-bar radio buttons on Home and More lead to More, Home or ScannerActivity.
		click(open(HomeActivity.class), R.id.radio_more, MoreActivity.class);
		click(open(HomeActivity.class), R.id.radio_center, ScannerActivity.class);
		click(open(MoreActivity.class), R.id.radio_home, HomeActivity.class);
		click(open(MoreActivity.class), R.id.radio_center, ScannerActivity.class);
		// With ishome "3", the web page's back button leads to Home.
		Intent page = new Intent(RuntimeEnvironment.getApplication(), CenterWebActivity.class)
				.putExtra("url", "http://localhost:8089/info?code=1").putExtra("ishome", "3");
		click(open(page), R.id.btn_home, HomeActivity.class);
		click(open(page), R.id.btn_more, MoreActivity.class);
		click(open(page), R.id.btn_center, ScannerActivity.class);
		click(open(page), R.id.btn_back, HomeActivity.class);
		// putExtra changes the same Intent, so this last screen gets ishome "1" and its back
		// button leads to More.
		click(open(page.putExtra("ishome", "1")), R.id.btn_back, MoreActivity.class);
		for (int id : new int[] { R.id.btn_home, R.id.btn_back }) {
			// On InputCodeActivity, both btn_home and btn_back lead to Home.
			click(open(InputCodeActivity.class), id, HomeActivity.class);
		}
		click(open(InputCodeActivity.class), R.id.btn_more, MoreActivity.class);
		click(open(InputCodeActivity.class), R.id.btn_center, ScannerActivity.class);
		click(open(AboutActivity.class), R.id.btn_back, MoreActivity.class);
		click(open(HelpActivity.class), R.id.btn_back, MoreActivity.class);
		click(open(HistoryActivity.class), R.id.btn_back, HomeActivity.class);
		// Each pair is a screen and the screen its back key leads to.
		Class<?>[][] backs = { { ScannerActivity.class, HomeActivity.class },
				{ InputCodeActivity.class, HomeActivity.class }, { AboutActivity.class, MoreActivity.class },
				{ HelpActivity.class, MoreActivity.class }, { HistoryActivity.class, HomeActivity.class } };
		for (Class<?>[] pair : backs) {
			// asSubclass narrows each class to an Activity class so it can be passed to open.
			back(open(pair[0].asSubclass(Activity.class)));
			opens(pair[1], next());
		}
		// Home's bottom bar must end up visible.
		assertEquals(View.VISIBLE, open(HomeActivity.class).findViewById(R.id.main_radio).getVisibility());
	}
}
