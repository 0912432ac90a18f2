/*
 * Starts the manifest's launcher activity and runs it to the resumed state, then walks the view
 * tree under its content frame depth-first, printing each shown view that has an id from the app's
 * own resources.
 */
package com.ixderix.heyfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start (not part of the test run): launches the app's launcher activity under
 * Robolectric as Android launches it and prints each shown view's id and text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// This is null if the manifest declares no launcher activity, and then the next line
		// throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() runs the activity through create, start and resume and makes its window visible,
		// so isShown below can be true.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println(activity.getClass().getSimpleName() + " shows:");
		print(activity.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// isShown is false when this view or any of its ancestors is not visible, so returning
		// here skips the whole hidden subtree.
		if (!view.isShown()) {
			return;
		}
		// App resource ids carry 0x7f in their top byte: for example, 0x7f0a0012 >>> 24 gives
		// 0x7f. Framework ids and the unset id -1 fail this test and are not printed.
		if (view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			String hint = view instanceof TextView && ((TextView) view).getHint() != null ? " (" + ((TextView) view).getHint() + ")" : "";
			System.out.println("  " + view.getResources().getResourceEntryName(view.getId()) + ": "
					+ view.getClass().getSimpleName() + text + hint);
		}
		// Children are visited after their parent is printed, so the output follows the layout's
		// nesting order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
