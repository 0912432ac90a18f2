/*
 * Tests of the rules the jobs rest on: how numbers gain the country code, how the contact and
 * country searches filter, and how recents are deduplicated, ordered and labelled. They also cover
 * when the service alerts, which pushes become notifications, and what registering, asking,
 * sharing, SMS, retries and missing GPS or internet lead to. Each builds its case with
 * HeyFriendRun's helpers and reads the result from Sugar ORM, shared preferences or Robolectric
 * shadows.
 */
package com.ixderix.heyfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderix.heyfriend.activities.MainActivity;
import com.orm.query.Select;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The rules that the jobs rest on, related cases grouped. */
public class RulesTest extends HeyFriendRun {
	private static final long MINUTE = 60 * 1000;

	@Test
	public void numbersAreWrittenWithTheCountryCode() {
		contacts.add(new String[] {"Abroad", "+84 912-345"});
		contacts.add(new String[] {"Local", "0415 555 0101"});
		contacts.add(new String[] {"Country digits", "1 (415) 555-0102"});
		contacts.add(new String[] {"Other", "415 555 0103"});
		calls.add(new String[] {null, "415-555-0104"});
		calls.add(new String[] {"Called", "415-555-0105"});
		// The user's dial code is +1, given to every number that lacks one.
		start("Ann", "+1", "4155550100");
		StringBuilder saved = new StringBuilder();
		for (Friend friend : Select.from(Friend.class).orderBy("name").list()) {
			saved.append(friend.getName()).append('=').append(friend.getPhonehascode()).append(' ');
		}
		// By rule: +84 912-345 keeps its own code; 0415 555 0101 drops its leading zero; 1 (415)
		// 555-0102 already begins with the code's digit and only gains the plus; 415 555 0103
		// gains +1. The unnamed call is saved as New Friend, and the named call is not saved at
		// all.
		assertEquals("Abroad=+84912345 Country digits=+14155550102 Local=+14155550101 New Friend=+14155550104 "
				+ "Other=+14155550103 ", saved.toString());
	}

	@Test
	public void searchFiltersContactsByNameOrNumber() {
		contacts.add(new String[] {"Bob", "0911 111"});
		contacts.add(new String[] {null, "0922 333"});
		MainActivity main = start("Ann", "+84", "0912000021").get();
		main.findViewById(R.id.btnSearch).performClick();
		ListView list = (ListView) main.findViewById(R.id.listView);
		EditText search = (EditText) main.findViewById(R.id.edtSearch);
		// BO finds the name case-insensitively, and 0922 finds the nameless contact by number,
		// listed as New Number.
		search.setText("BO");
		assertEquals(1, list.getAdapter().getCount());
		search.setText("0922");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("New Number", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvFriendName)).getText());
		search.setText("");
		assertEquals(2, list.getAdapter().getCount());
		// Clearing the search lists everyone again but hides the list.
		assertEquals(android.view.View.GONE, list.getVisibility());
	}

	@Test
	public void countrySearchFiltersByDialCodeAndHides() {
		ChooceCountryCode choose = Robolectric.buildActivity(ChooceCountryCode.class, new Intent()).setup().get();
		ListView list = (ListView) choose.findViewById(R.id.listView1);
		int all = list.getAdapter().getCount();
		choose.findViewById(R.id.btnSearch).performClick();
		((EditText) choose.findViewById(R.id.editText1)).setText("+44");
		// +44 matches four countries, and picking the fourth still returns +44.
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(null, 3, 3);
		assertEquals("+44", shadowOf(choose).getResultIntent().getStringExtra("data1"));
		choose.findViewById(R.id.btnSearch).performClick();
		// A second press hides the box and restores the full list.
		assertEquals(android.view.View.GONE, choose.findViewById(R.id.editText1).getVisibility());
		assertEquals(all, list.getAdapter().getCount());
	}

	@Test
	public void recentsKeepOnePerNumberNewestFirstWithTimeLabels() throws Exception {
		Intent main = registered("Ann", "+84", "0912000022");
		long now = System.currentTimeMillis();
		// The six entries' ages: a year, three days, 30 hours, 3 hours 1 minute, 5 minutes, and 5
		// minutes ahead.
		long[] ago = {365 * 24 * 60 * MINUTE, 3 * 24 * 60 * MINUTE, 30 * 60 * MINUTE, 3 * 60 * MINUTE + MINUTE, 5 * MINUTE, -5 * MINUTE};
		JSONArray listdb = new JSONArray();
		for (int i = 0; i < ago.length; i++) {
			Date when = new Date(now - ago[i]);
			listdb.put(new JSONObject().put("namedb", "F" + i).put("phonedb", "09" + i).put("phonehascodesp", "+849" + i)
					.put("currentDateandTime", new SimpleDateFormat("dd/MM/yyyy_HH:mm").format(when))
					.put("currentDate", new SimpleDateFormat("dd/MM").format(when))
					.put("currentTime", new SimpleDateFormat("HH:mm").format(when))
					.put("currentYear", new SimpleDateFormat("yyyy").format(when)));
		}
		// A renamed copy of the oldest entry, stored last, whose +84 9-0 reads +8490 once the
		// space and dash go; only this later copy is shown.
		listdb.put(new JSONObject(listdb.get(0).toString()).put("namedb", "F0 again").put("phonehascodesp", "+84 9-0"));
		// Written before MainActivity starts, so its first load reads these entries.
		context.getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE).edit().putString("listdb", listdb.toString()).commit();
		ListView recents = (ListView) Robolectric.buildActivity(MainActivity.class, main).setup().get().findViewById(R.id.listView1);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < recents.getAdapter().getCount(); i++) {
			android.view.View row = recents.getAdapter().getView(i, null, recents);
			shown.append(((TextView) row.findViewById(R.id.tvFriendName1)).getText()).append(": ")
					.append(((TextView) row.findViewById(R.id.tvTime)).getText()).append('\n');
		}
		Date day3 = new Date(now - ago[1]);
		String old = new SimpleDateFormat("dd/MM/yyyy_HH:mm").format(new Date(now - ago[0]));
		String sameYear = new SimpleDateFormat("yyyy").format(day3).equals(new SimpleDateFormat("yyyy").format(new Date(now)))
				? new SimpleDateFormat("dd/MM 'at' HH:mm").format(day3) : new SimpleDateFormat("dd/MM/yyyy_HH:mm").format(day3);
		// Rows run in reverse of storage order, one per number. Entries over a year old or in the
		// future show the full date and time; 5 minutes gives 5 Minutes Ago; 3 hours 1 minute
		// gives 3 Hours Ago; 30 hours gives Yesterday at its time. Three days gives day and month
		// at the time within the current year, otherwise the full date.
		assertEquals("F0 again: " + old + "\nF5: " + new SimpleDateFormat("dd/MM/yyyy_HH:mm").format(new Date(now + 5 * MINUTE))
				+ "\nF4: 5 Minutes Ago\nF3: 3 Hours Ago\nF2: Yesterday at " + new SimpleDateFormat("HH:mm").format(new Date(now - ago[2]))
				+ "\nF1: " + sameYear + "\n", shown.toString());
	}

	@Test
	public void serviceAlertsOnceWithin100Metres() {
		// The point the service measures each fix against.
		Defines.localYou = new com.google.android.gms.maps.model.LatLng(21.03, 105.85);
		Robolectric.buildService(MyService.class).create();
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		gpsFix(21.03 + 0.01085, 105.85);
		// A fix far away, then one 0.000910 degrees north; neither vibrates.
		gpsFix(21.03 + 0.000910, 105.85);
		idle();
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		// 0.000904 degrees north does alert, with a 2 s vibration and an activity start, so the
		// alert boundary lies between these two offsets.
		gpsFix(21.03 + 0.000904, 105.85);
		idle();
		assertEquals(2000, shadowOf(vibrator).getMilliseconds());
		assertTrue(shadowOf((android.app.Application) context).getNextStartedActivity() != null);
		// Reaching the point itself after alerting starts nothing again, so the alert is given
		// once.
		gpsFix(21.03, 105.85);
		idle();
		assertNull(shadowOf((android.app.Application) context).getNextStartedActivity());
	}

	@Test
	public void onlyWholeRequestsAndSharesAreNotified() throws Exception {
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		push(1, "Guy", "+84912000025", 21, 105);
		assertEquals("Guy shared to you location ", shadowOf(notifications).getNotification(7).extras.getString("android.text"));
		notifications.cancelAll();
		// A share without a name and a type-3 push make no notification.
		push(1, null, "+84912000025", 21, 105);
		push(3, "Guy", "+84912000025", 21, 105);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void registerRefusesAnEmptyNameOrNumber() {
		register("", "+84", "0912000026");
		assertEquals("Please enter your name, country code and phone number", ShadowToast.getTextOfLatestToast());
		// A number of just a space is empty after stripping, so no user is created.
		register("Ann", "+84", " ");
		assertNull(ParseUser.getCurrentUser());
	}

	@Test
	public void askingYourselfOrWithoutInternetIsRefused() {
		contacts.add(new String[] {"Me", "0912000027"});
		MainActivity main = start("Ann", "+84", "0912000027").get();
		main.findViewById(R.id.btnSearch).performClick();
		// The user's own number is refused, both for asking and for sharing.
		tap(main, "Me", R.id.btnRequest);
		assertEquals("Can not send yourself", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		tap(main, "Me", R.id.btnSend);
		assertEquals("Can not send yourself", ShadowToast.getTextOfLatestToast());
		network(false);
		// Offline, the same tap brings the no-internet settings alert instead.
		tap(main, "Me", R.id.btnRequest);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("No internet"));
	}

	@Test
	public void aFriendWithoutTheAppIsAskedAndSharedWithBySms() {
		contacts.add(new String[] {"Nia", "0912 000 028"});
		MainActivity main = start("Ann", "+84", "0912000029").get();
		main.findViewById(R.id.btnSearch).performClick();
		tap(main, "Nia", R.id.btnRequest);
		idle();
		// This friend never signed up, so the request needs confirming and goes by SMS, to the
		// number as stored in contacts, without the country code.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("0912000028", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		tap(main, "Nia", R.id.btnSend);
		idle();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The shared text carries a map link with the fix set by registered().
		assertTrue(String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts())
				.contains("http://maps.apple.com/maps?q=21.0285,105.8542"));
	}

	@Test
	public void aFailedShareOffersARetry() {
		MainActivity main = startWithFay("0912000031", "0912000030").get();
		tap(main, "Fay", R.id.btnSend);
		// The network drops after the tap but before idle() runs the share, so the share fails and
		// offers a retry.
		network(false);
		idle();
		assertEquals(main.getString(R.string.msg_share_location_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		network(true);
		// Retried online, the share succeeds.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.msg_share_location_success)));
	}

	@Test
	public void aRequestAcceptedFromItsNotificationSharesMyLocationBack() throws Exception {
		ActivityController<MainActivity> main = startWithFay("0912000032", "0912000033");
		push(2, "Fay", "+84912000033", 21, 105);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = shadowOf(shadowOf(notifications).getNotification(7).contentIntent).getSavedIntent();
		// The request dialog appears as the push arrives; dismissing it shows that opening the
		// notification brings it back.
		answer(DialogInterface.BUTTON_NEGATIVE);
		main.newIntent(open);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowToast.showedToast(main.get().getString(R.string.msg_share_location_success)));
		// Accepting shares back to the requester, whose installation is this device, so the share
		// notification with the first user's name lands here.
		assertEquals("Ann shared to you location ", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.text"));
	}

	@Test
	public void startingWithoutGpsOrInternetAlertsForEach() {
		// Registered without starting MainActivity, so the start below is its first.
		Intent main = registered("Ann", "+84", "0912000034");
		network(false);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Robolectric.buildActivity(MainActivity.class, main).setup();
		StringBuilder alerts = new StringBuilder();
		for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
			alerts.append(shadowOf((android.app.AlertDialog) dialog).getMessage()).append('\n');
		}
		// Both alerts show, internet first, then GPS.
		assertEquals("No internet connection. Do you want to go to settings menu?\n"
				+ "GPS is not enabled. Do you want to go to settings menu?\n", alerts.toString());
	}

	@Test
	public void aFirstStartFromANotificationWithoutInternetHasNoContactsYet() throws Exception {
		registered("Ann", "+84", "0912000035");
		push(2, "Fay", "+84912000036", 21, 105);
		network(false);
		Intent open = shadowOf(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(7).contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
		// Opened from the request notification, the request dialog shows even offline; its message
		// has no trailing space, unlike the notification's.
		assertEquals("Fay want to you share current location", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		((EditText) main.findViewById(R.id.edtSearch)).setText("fa");
		main.findViewById(R.id.btnSearch).performClick();
		// With no earlier start, no contacts were saved, so even a matching search finds no one.
		assertEquals(0, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void beforeAnyFixARequestGoesAndASharingIsRefused() throws Exception {
		MainActivity main = startWithFay("0912000037", "0912000038").get();
		// Clears the last GPS fix, then lets the timers run without a position.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		runTimers(600);
		tap(main, "Fay", R.id.btnRequest);
		idle();
		assertTrue(ShadowToast.showedToast("Request Success"));
		tap(main, "Fay", R.id.btnSend);
		idle();
		// A request goes through without a position of one's own, but a share is refused with
		// msg_location_unknown.
		assertEquals(main.getString(R.string.msg_location_unknown), ShadowToast.getTextOfLatestToast());
	}
}
