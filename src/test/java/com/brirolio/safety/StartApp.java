/*
 * Builds the activity named by the package's launch intent, waits, and then builds whichever
 * screen that activity started. The second screen's decor view, and the decor view of each dialog
 * Robolectric recorded as shown, are printed through print. The screen's root view is also drawn
 * into a bitmap sized from its laid-out width and height and saved as a PNG.
 */
package com.brirolio.safety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as the phone's launcher would, prints the screen it
 * reaches, with any dialog it shows, and writes the screen to target/screen.png. Not part of the test run:
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.brirolio.safety.android");
		Activity start = Robolectric.buildActivity(Class.forName(launch.getComponent()
				.getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Sleeps past the start screen's one-second timer before asking which screen it started.
		// If no screen was started, next is null and the following line throws.
		Thread.sleep(1500);
		Intent next = shadowOf(start).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent()
				.getClassName()).asSubclass(Activity.class), next).setup().get();
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getName());
		print(root);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("Dialog:");
			print(dialog.getWindow().getDecorView());
		}
		// setup() has already laid the screen out, so the root view's width and height give the
		// size of the drawing.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Walks the view tree depth-first in child order. A view that is not VISIBLE is skipped
	 * together with its whole subtree. Views without an id print nothing but are still descended
	 * into; views with an id print their resource entry name, plus their text when they are
	 * TextViews.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view.getId() != View.NO_ID) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
