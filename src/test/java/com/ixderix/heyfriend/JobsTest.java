package com.ixderix.heyfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ixderix.heyfriend.activities.MainActivity;
import com.ixderix.heyfriend.activities.RegisterActivity;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;

public class JobsTest extends HeyFriendRun {

	@Test
	public void job1RegistersThenGoesStraightToTheMainScreen() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(RegisterActivity.class.getName(), launch.getComponent().getClassName());
		RegisterActivity register = register("Ann", "+84", "0 912-345 (678)");
		assertEquals("+84912345678", ParseUser.getCurrentUser().getUsername());
		assertEquals("Ann", ParseUser.getCurrentUser().getString("name"));
		assertEquals("+84", context.getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE)
				.getString("codecountry", null));
		assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(register.isFinishing());

		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, launch).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void job3MainScreenStarts() throws Exception {
		MainActivity main = start("Ann", "+84", "0912000003").get();
		assertNotNull(main.mGoogleMap);
		wait(2600);
		assertEquals(21.0285, main.mGoogleMap.getCameraPosition().target.latitude, 1e-6);
		assertEquals("+84912000003", com.parse.ParseInstallation.getCurrentInstallation().getString("phoneNumber"));
		assertEquals("android", ParseUser.getCurrentUser().getString("deviceType"));
	}
}
