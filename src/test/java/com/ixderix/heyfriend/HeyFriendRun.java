/*
 * Base of the Robolectric tests: before each test it makes a signed-out, online device with empty
 * contacts and call log, and after each it stops leftover java.util.Timer threads. Helpers build
 * on each other: register fills the register screen, registered adds a GPS fix and returns the
 * intent to the main screen, start launches it, and startWithFay adds a second user whose pushes
 * land on this device. contacts and calls are static lists that the Phone provider reads on every
 * query, so a test fills them before starting the activity.
 */
package com.ixderix.heyfriend;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderix.heyfriend.activities.MainActivity;
import com.ixderix.heyfriend.activities.RegisterActivity;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a run (the phone's contacts and call log, GPS fixes, the network, drawn frames)
 * and the app's own start: register through the register screen, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeyFriendRun.Sms.class)
public abstract class HeyFriendRun {
	protected Context context;
	/** Rows of the phone's contacts: name and number; and of its call log: cached name and number. */
	protected static final List<String[]> contacts = new ArrayList<String[]>();
	/**
	 * Call-log rows are {cached name, number}, and a null name means an unnamed caller.
	 */
	protected static final List<String[]> calls = new ArrayList<String[]>();

	@Before
	public void device() {
		context = RuntimeEnvironment.getApplication();
		// Any AsyncTask the app starts runs at once on the submitting thread instead of a pool, so
		// its work is done before the test idles the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Otherwise Parse's current user would carry over from the last test and make
		// RegisterActivity forward instead of showing its form.
		ParseUser.logOut();
		// Static fields outlive a single test in the JVM, so Defines' values are cleared by hand.
		Defines.localYou = null;
		Defines.nameYou = null;
		contacts.clear();
		calls.clear();
		// Registered before any activity is built, so the first contacts or call-log query already
		// reaches Phone.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Phone());
		ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new Phone());
		network(true);
		// Gives the default notification tone a 500 ms clip with no preparation delay, so a
		// MediaPlayer on it can be prepared and started.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	/** Each run is a new app process: the timers that the last one left end with it, as Timer.cancel() ends them. */
	@After
	public void endProcess() throws Exception {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Matched by name because TimerThread is package-private in java.util.
			if (thread.getClass().getName().equals("java.util.TimerThread")) {
				Field queue = thread.getClass().getDeclaredField("queue");
				Field scheduling = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
				queue.setAccessible(true);
				scheduling.setAccessible(true);
				Object tasks = queue.get(thread);
				// Holding the queue's lock as Timer.cancel does, this stops new scheduling and
				// empties the queue. notify then wakes the thread waiting on that queue, which
				// finds no work and exits.
				synchronized (tasks) {
					scheduling.set(thread, false);
					Method clear = tasks.getClass().getDeclaredMethod("clear");
					clear.setAccessible(true);
					clear.invoke(tasks);
					tasks.notify();
				}
			}
		}
	}

	protected void network(boolean connected) {
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// Always an available Wi-Fi network; only its state changes, and isConnectingToInternet
		// follows that state through isConnected.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	protected void gpsFix(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Stamped with the current time so it reads as a fresh fix. simulateLocation passes it to
		// GPS listeners and records it as the provider's last known location, which GPSTracker
		// reads.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	protected static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Lets the app's timers, which run on real time, post their work, then runs it. */
	protected static void runTimers(int millis) throws InterruptedException {
		// A real sleep, since java.util.Timer runs on the wall clock and not on Robolectric's
		// scheduler.
		Thread.sleep(millis);
		idle();
	}

	/** Registers through the register screen, the country code given as ChooceCountryCode answers. */
	protected RegisterActivity register(String name, String code, String phone) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) register.findViewById(R.id.edtName)).setText(name);
		((EditText) register.findViewById(R.id.edtPhone)).setText(phone);
		register.findViewById(R.id.btnCode).performClick();
		ShadowActivity shadow = shadowOf(register);
		// Answers the pick that btnCode started with result code 2 and data1, the pair
		// onActivityResult accepts; another code would leave the dial code unset.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 2, new Intent().putExtra("data1", code));
		register.findViewById(R.id.btnRegister).performClick();
		idle();
		return register;
	}

	/** Registers at a GPS fix; gives the intent that opens the main screen. */
	protected Intent registered(String name, String code, String phone) {
		// Every registering test starts at this fix, and tests read it back: lat 21.0285 in a
		// shared location, and 21.0285,105.8542 in the SMS map link.
		gpsFix(21.0285, 105.8542);
		return shadowOf(register(name, code, phone)).getNextStartedActivity();
	}

	protected ActivityController<MainActivity> start(String name, String code, String phone) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				registered(name, code, phone)).setup();
		idle();
		return controller;
	}

	/**
	 * Starts the app for Ann with Fay, another user of the app, in the contacts; Fay's installation is
	 * this device, so that pushes to her arrive here, and her device type is not saved yet. Opens the
	 * contact search.
	 */
	protected ActivityController<MainActivity> startWithFay(String mine, String fays) {
		ParseUser fay = new ParseUser();
		// Written the way RegisterActivity writes numbers, with +84 in front and the leading zero
		// gone, so 0912000055 becomes +84912000055.
		fay.setUsername("+84" + fays.substring(1));
		fay.setPassword(fay.getUsername());
		fay.put("name", "Fay");
		fay.signUpInBackground(e -> { });
		idle();
		// The second user is signed out so that start() registers the first one through the form.
		ParseUser.logOut();
		contacts.add(new String[] {"Fay", fays});
		ActivityController<MainActivity> main = start("Ann", "+84", mine);
		// Overwrites the number MainActivity stored for the first user, so pushes addressed to the
		// second user arrive on this device.
		ParseInstallation.getCurrentInstallation().put("phoneNumber", fay.getUsername());
		ParseInstallation.getCurrentInstallation().saveInBackground();
		idle();
		main.get().findViewById(R.id.btnSearch).performClick();
		return main;
	}

	protected void push(int msgType, String name, String username, double lat, double lng) throws Exception {
		// Uses notification id 7, which the tests look up with getNotification(7).
		push(7, msgType, name, username, lat, lng);
	}

	/** A push from another phone, as the Parse service delivers it. */
	protected void push(int notiId, int msgType, String name, String username, double lat, double lng) throws Exception {
		JSONObject data = new JSONObject().put("msgType", msgType).put("notiId", notiId).put("name", name)
				.put("username", username).put("deviceType", "android").put("lat", lat).put("lng", lng);
		// Parse delivers push data as JSON text in the com.parse.Data extra of a broadcast, and
		// MessageReceiver.ACTION routes it to the app's receiver.
		context.sendBroadcast(new Intent(MessageReceiver.ACTION).putExtra("com.parse.Data", data.toString()));
		idle();
	}

	/** Clicks a button of the dialog shown last. */
	protected static void answer(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** Draws frames while the clock moves, so that the sliding panel can finish opening or closing. */
	protected static void frames(MainActivity activity) {
		View decor = activity.getWindow().getDecorView();
		// At least 1x1, because createBitmap rejects a zero width or height and the decor view may
		// not be laid out yet.
		Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 100; i++) {
			decor.draw(canvas);
			ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	/** The row of a list whose text view of the given id reads the given text. */
	protected static View row(ListView list, int id, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Builds a fresh row per position through the adapter, with no convertView, so this
			// works even when the list was never laid out.
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
				return row;
			}
		}
		// Returns null when nothing matches, and tap() then throws a NullPointerException.
		return null;
	}

	/** Taps a button on a contact's row of the search list. */
	protected static void tap(MainActivity main, String contact, int button) {
		row((ListView) main.findViewById(R.id.listView), R.id.tvFriendName, contact).findViewById(button).performClick();
	}

	/** The phone's SMS service, which Robolectric lacks: it sends from the SIM's subscription. */
	@Implements(android.telephony.SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		@Implementation
		protected int getSubscriptionId() {
			return 1;
		}
	}

	/** The phone's contacts and call log, as their providers answer. */
	public static class Phone extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Every call-log query returns all rows with the cached-name and number columns,
			// whatever projection or selection is asked.
			if (uri.getAuthority().equals(CallLog.AUTHORITY)) {
				MatrixCursor cursor = new MatrixCursor(new String[] {CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER});
				for (String[] call : calls) {
					cursor.addRow(call);
				}
				return cursor;
			}
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				for (int i = 0; i < contacts.size(); i++) {
					// _ID is the row's index in contacts, and HAS_PHONE_NUMBER is "0" only for a
					// null number.
					cursor.addRow(new Object[] {String.valueOf(i), contacts.get(i)[0], contacts.get(i)[1] == null ? "0" : "1"});
				}
				return cursor;
			}
			MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER});
			// Any other URI is treated as the phone-number lookup. args[0] must be a contact _ID
			// from the query above, and the single row holds that contact's number as typed; a
			// non-numeric or out-of-range id throws.
			cursor.addRow(new Object[] {contacts.get(Integer.parseInt(args[0]))[1]});
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
