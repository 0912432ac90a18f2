/*
 * End-to-end tests, one per user-facing job, each on a fresh signed-out device from HeyFriendRun
 * that drives the real activities, receiver and service. Pushes are faked with push(), and
 * requests and shares sent to the second user loop back here because startWithFay points this
 * device's installation at that user. Outcomes are read from Robolectric shadows: toasts,
 * notifications and their content intents, started activities and services, dialogs, SMS,
 * vibration and media players.
 */
package com.ixderix.heyfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderix.heyfriend.activities.MainActivity;
import com.ixderix.heyfriend.activities.RegisterActivity;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** One test a job of the app, each run from the app's own start. */
public class JobsTest extends HeyFriendRun {

	@Test
	public void job1RegistersThenGoesStraightToTheMainScreen() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The manifest's launcher must be RegisterActivity; the same intent relaunches it below.
		assertEquals(RegisterActivity.class.getName(), launch.getComponent().getClassName());
		// "0 912-345 (678)" loses its spaces, dash, brackets and leading zero and gains +84,
		// giving the username +84912345678.
		RegisterActivity register = register("Ann", "+84", "0 912-345 (678)");
		assertEquals("+84912345678", ParseUser.getCurrentUser().getUsername());
		assertEquals("Ann", ParseUser.getCurrentUser().getString("name"));
		assertEquals("+84", context.getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE)
				.getString("codecountry", null));
		assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(register.isFinishing());

		// Launched again with a current user, it forwards without showing the form.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, launch).setup().get();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void job2PicksACountryCode() {
		ChooceCountryCode choose = Robolectric.buildActivity(ChooceCountryCode.class, new Intent()).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.listView1);
		EditText search = (EditText) choose.findViewById(R.id.editText1);
		// Over 200 countries are listed before any search, and the search box stays hidden until
		// btnSearch is pressed.
		assertTrue(list.getAdapter().getCount() > 200);
		assertEquals(View.GONE, search.getVisibility());
		choose.findViewById(R.id.btnSearch).performClick();
		assertEquals(View.VISIBLE, search.getVisibility());
		search.setText("Vietnam");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Result code 2 with the dial code in data1 is exactly what RegisterActivity's
		// onActivityResult reads.
		assertEquals(2, shadowOf(choose).getResultCode());
		assertEquals("+84", shadowOf(choose).getResultIntent().getStringExtra("data1"));
	}

	@Test
	public void job3MainScreenStarts() throws Exception {
		MainActivity main = start("Ann", "+84", "0912000003").get();
		gpsFix(21.03, 105.85);
		// 2.6 s of wall time lets the app's timers move the map camera to the fix just given.
		runTimers(2600);
		assertEquals(21.03, main.mGoogleMap.getCameraPosition().target.latitude, 1e-9);
		// MainActivity stores the user's full number on this installation and android as the
		// user's deviceType.
		assertEquals("+84912000003", ParseInstallation.getCurrentInstallation().getString("phoneNumber"));
		assertEquals("android", ParseUser.getCurrentUser().getString("deviceType"));
	}

	@Test
	public void job4SavesAndListsContacts() {
		contacts.add(new String[] {"Zoe", "0987 654-321"});
		contacts.add(new String[] {"Bob", "+84 123 456"});
		// An unnamed call-log number becomes a friend too.
		calls.add(new String[] {null, "0911222333"});
		MainActivity main = start("Ann", "+84", "0912000004").get();
		ListView list = (ListView) main.findViewById(R.id.listView);
		main.findViewById(R.id.btnSearch).performClick();
		// Three friends in name order: the contact entered with +84, the unnamed caller (saved as
		// New Friend, per RulesTest) and the 0987 contact. The last two gain +84 after losing
		// their leading zero.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Bob", ((Friend) list.getAdapter().getItem(0)).getName());
		assertEquals("+84911222333", ((Friend) list.getAdapter().getItem(1)).getPhonehascode());
		assertEquals("+84987654321", ((Friend) list.getAdapter().getItem(2)).getPhonehascode());
		((EditText) main.findViewById(R.id.edtSearch)).setText("zo");
		assertEquals(View.VISIBLE, list.getVisibility());
		// The filter zo matches case-insensitively and makes the list visible.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void job5RequestsAFriendsLocation() {
		MainActivity main = startWithFay("0912000005", "0912000055").get();
		// Requesting from a contact who is a registered user pushes to that user; here it comes
		// back as a notification carrying the requester's name.
		tap(main, "Fay", R.id.btnRequest);
		idle();
		assertTrue(ShadowToast.showedToast("Request Success"));
		assertEquals("Ann want to you share current location ", notification().extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(row((ListView) main.findViewById(R.id.listView1), R.id.tvFriendName1, "Fay"));
	}

	@Test
	public void job6SharesMyLocation() throws Exception {
		MainActivity main = startWithFay("0912000006", "0912000066").get();
		tap(main, "Fay", R.id.btnSend);
		idle();
		assertTrue(ShadowToast.showedToast(main.getString(R.string.msg_share_location_success)));
		// The notification's content intent holds the whole push JSON in its text extra; msgType 1
		// marks a share, and lat is the fix set by registered().
		JSONObject data = new JSONObject(shadowOf(notification().contentIntent).getSavedIntent().getStringExtra("text"));
		assertEquals(1, data.getInt("msgType"));
		assertEquals(21.0285, data.getDouble("lat"), 1e-9);
	}

	@Test
	public void job7TurnsAPushIntoANotification() throws Exception {
		start("Ann", "+84", "0912000007");
		push(2, "Fay", "+84912000077", 21, 105);
		push(8, 1, "Guy", "+84912000078", 21, 105);
		// Ids follow each push's notiId: the request (type 2) goes to 7 and the share to 8, so the
		// request can be read alone.
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		assertEquals("Fay want to you share current location ", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		// Opening it starts MainActivity with the push JSON, the sender's username included.
		assertEquals("+84912000077", new JSONObject(open.getStringExtra("text")).getString("username"));
	}

	@Test
	public void job8FollowsASharedLocation() throws Exception {
		MainActivity main = start("Ann", "+84", "0912000008").get();
		runTimers(700);
		push(1, "Fay", "+84912000088", 21.0285, 105.8622);
		// Accepting the share starts following the friend: a marker, the tracking service and a
		// recents row.
		answer(DialogInterface.BUTTON_POSITIVE);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		idle();
		// The title shows the distance to the shared point: 105.8622 − 105.8542 is 0.008 degrees
		// of longitude at latitude 21.0285, asserted as 832 m. Moving the fix to 105.8582 halves
		// the gap to 0.004 degrees, and after the timers run the title reads 416 m.
		assertEquals("Fay\n( 832 m )", MainActivity.friendMarker.getTitle());
		assertEquals(MyService.class.getName(), shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
		assertNotNull(row((ListView) main.findViewById(R.id.listView1), R.id.tvFriendName1, "Fay"));
		gpsFix(21.0285, 105.8582);
		runTimers(3800);
		assertEquals("Fay\n( 416 m )", MainActivity.friendMarker.getTitle());
	}

	@Test
	public void job9AlertsOnArrival() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer the app creates, so the alert tone's player can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		MainActivity main = start("Ann", "+84", "0912000009").get();
		runTimers(700);
		push(1, "Fay", "+84912000099", 21.0300, 105.8542);
		answer(DialogInterface.BUTTON_POSITIVE);
		Robolectric.buildService(MyService.class).create();
		// 0.0004 degrees of latitude from the shared point, about 44 m, well inside the alert
		// radius.
		gpsFix(21.0296, 105.8542);
		idle();
		// Arrival plays the tone, vibrates for 2 s and brings MainActivity forward with a dialog
		// whose button1 calls the friend's full number.
		assertTrue(shadowOf(players.get(0)).isReallyPlaying());
		assertEquals(2000, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(MainActivity.class.getName(), shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.button1)).performClick();
		Intent call = shadowOf(main.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+84912000099", call.getDataString());
	}

	@Test
	public void job10ListsRecents() throws Exception {
		MainActivity main = start("Ann", "+84", "0912000010").get();
		push(2, "Fay", "+84912000101", 21, 105);
		push(2, "Guy", "+84912000102", 21, 105);
		push(1, "Fay", "+84912000101", 21, 105);
		ListView recents = (ListView) main.findViewById(R.id.listView1);
		// Three pushes from two numbers leave one row per number, and the number that pushed last
		// comes first.
		assertEquals(2, recents.getAdapter().getCount());
		assertEquals("Fay", ((Friend) recents.getAdapter().getItem(0)).getName());
		View fay = row(recents, R.id.tvFriendName1, "Fay");
		// A push received moments ago is labelled Just now.
		assertEquals("Just now", ((TextView) fay.findViewById(R.id.tvTime)).getText().toString());
		fay.findViewById(R.id.btnCall1).performClick();
		assertEquals("tel:+84912000101", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void job11LogsOut() throws Exception {
		ActivityController<MainActivity> controller = start("Ann", "+84", "0912000011");
		MainActivity main = controller.get();
		push(2, "Fay", "+84912000111", 21, 105);
		main.btnLogout(null);
		network(false);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		idle();
		// Offline, 1.5 s of looper time after the logout, the latest dialog is no longer showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		network(true);
		main.btnLogout(null);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		idle();
		// Online, logout signs out, blanks this installation's number, clears every notification,
		// empties the saved recents under listdb and returns to the register screen.
		assertNull(ParseUser.getCurrentUser());
		assertEquals("", ParseInstallation.getCurrentInstallation().getString("phoneNumber"));
		assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		assertEquals("", main.getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE).getString("listdb", null));
		assertEquals(RegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void job12BackKeyClosesThePanelThenAsksBeforeLeaving() {
		MainActivity main = start("Ann", "+84", "0912000012").get();
		main.findViewById(R.id.btnSearch).performClick();
		frames(main);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		frames(main);
		// The first back only collapses the panel and shows no dialog; the second is consumed and
		// asks before leaving.
		assertEquals(View.VISIBLE, main.findViewById(R.id.dragView).getVisibility());
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The notification shown last. */
	private Notification notification() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
	}
}
