/*
 * Robolectric test of the history screen. It makes two lookups, one typed and one scanned, then
 * checks the list order, the URL built for a tapped row, the return from the web page, and
 * clearing the list.
 */
package com.brirolio.safety;

import static com.brirolio.safety.Support.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.brirolio.safety.android.R;
import com.brirolio.safety.module.StartActivity;
import com.brirolio.safety.module.center.CenterWebActivity;
import com.brirolio.safety.module.center.HistoryActivity;
import com.brirolio.safety.module.home.HomeActivity;
import com.brirolio.safety.module.home.InputCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	@Test
	public void lookupsAreListedNewestFirstReopenedAndCleared() throws Exception {
		// A fixed identifier lets the expected URL be matched exactly.
		StartActivity.imei = "8601";
		InputCodeActivity input = open(InputCodeActivity.class);
		((EditText) input.findViewById(R.id.input_edit)).setText("12345");
		input.findViewById(R.id.btn_query_code).performClick();
		next();
		// The scanned text "H 2&x" contains a space and an ampersand to exercise URL encoding.
		scan(new Intent(), qr("H 2&x", "ISO-8859-1"));
		open(HomeActivity.class).findViewById(R.id.btn_history).performClick();
		HistoryActivity history = open(next());
		ListView list = history.findViewById(R.id.list);
		// There is one row per lookup, and index 1 is the older typed code because newest rows
		// come first.
		assertEquals(2, list.getAdapter().getCount());
		Cursor row = (Cursor) list.getAdapter().getItem(1);
		assertEquals("12345", row.getString(row.getColumnIndex("code")));
		list.performItemClick(null, 0, 0);
		Intent page = next();
		assertEquals("2", page.getStringExtra("ishome"));
		// The space is encoded as "+" and "&" as "%26". The test expects type=2 for a history
		// lookup and codeType QRCODE for the scanned row.
		assertTrue(page.getStringExtra("url").contains("info?code=H+2%26x&type=2&imei=8601&codeType=QRCODE&"));
		CenterWebActivity web = open(page);
		// The back key on the web page is expected to lead back to a new history screen.
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		history = open(next());
		history.findViewById(R.id.btn_del).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(history.getString(R.string.history_del_msg), org.robolectric.Shadows.shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work before the list is read again.
		ShadowLooper.idleMainLooper();
		list = history.findViewById(R.id.list);
		assertEquals(0, list.getAdapter().getCount());
		// A second delete on the empty list only shows the toast.
		history.findViewById(R.id.btn_del).performClick();
		assertEquals(history.getString(R.string.history_not_del), ShadowToast.getTextOfLatestToast());
	}
}
