/*
 * Runs the app's single map screen. It tracks the user's position on a Google Map, lists phone
 * contacts and recent partners in a sliding panel, and exchanges location requests and shares with
 * other users through Parse push messages, offering an SMS fallback when the partner has no
 * account. Contacts are imported from the call log and address book into Sugar ORM Friend rows,
 * read back into CustomAdapter, and filtered by the search box. Every request, share or incoming
 * message passes through putsharedpreferences, which keeps a JSON array of recent partners under
 * "listdb" that onRecents turns into CustomAdapterRecents. Accepting a shared location calls
 * Direct, which draws a walking route and starts routingNotify to refresh the partner's marker;
 * timers post their work through Handlers so map and view calls run on the main thread.
 */
package com.ixderix.heyfriend.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.directions.route.Route;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.oolalaad.sdk.OolalaAd;
import com.orm.SugarRecord;
import com.orm.query.Select;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SendCallback;
import com.ixderix.heyfriend.CheckInternet;
import com.ixderix.heyfriend.Defines;
import com.ixderix.heyfriend.Friend;
import com.ixderix.heyfriend.GPSTracker;
import com.ixderix.heyfriend.Manifest;
import com.ixderix.heyfriend.MessageReceiver;
import com.ixderix.heyfriend.MyService;
import com.ixderix.heyfriend.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements LocationListener,RoutingListener{

	/**
	 * Raw JSON string from the intent's "text" extra, set by activityReceiver; null when the
	 * intent carries no push payload, in which case nothing is shown.
	 */
	private String msgReceiver;
	public GoogleMap mGoogleMap;
	/**
	 * Last known position, shared statically; the locationTimer task overwrites it every 500 ms
	 * from the map's my-location layer, or from GPSTracker when the map has no fix.
	 * shareMyLocation and the SMS share paths refuse to send while it is null.
	 */
	public static Location myLocation; 
	private BroadcastReceiver smsSentReceiver;
	private BroadcastReceiver smsDeliveredReceiver;
	private ProgressDialog mProgressDialog;
	private SharedPreferences sharedpreferences;
	private AlertDialog alertDialog;
	/**
	 * All Friend rows ordered by name, reloaded from the Sugar ORM table by fetchContacts and the
	 * ContactsTask; incoming messages search it to put a local contact name on the sender.
	 */
	private List<Friend> list = new ArrayList<Friend>();
	/**
	 * Scratch list filled with the contacts that match one incoming sender and cleared again
	 * before the same message finishes being handled.
	 */
	private ArrayList<Friend> listSender = new ArrayList<Friend>();
	/**
	 * Recent partners rebuilt by onRecents from the "listdb" preference, newest first;
	 * CustomAdapterRecents displays this same list object.
	 */
	private ArrayList<Friend> listRecents = new ArrayList<Friend>();
	public static final String MyPREFERENCES = "MyPrefs" ;
	private BroadcastReceiver receiver=null;
	private CustomAdapter adapter=null;
	private CustomAdapterRecents adapterRecents=null;
	/**
	 * Current position as a LatLng; camera target, route start and routing refresh origin. It
	 * stays null until the first locationTimer tick, 500 ms after onCreate.
	 */
	public LatLng localMe = null;
	/**
	 * Set in onCreate so the static showAd can reach this activity's UI thread.
	 */
	private static MainActivity mActivity = null;
	/**
	 * Scratch Friend reused by onRecents and by both background contact-import tasks.
	 */
	private Friend friend=null;
	/**
	 * Copy of the "Start" preference: 0 until the first contact import begins. At 1, cached
	 * contacts load immediately and the first-launch behaviour of opening the panel with the
	 * keyboard is skipped.
	 */
	private int started =0;
	/**
	 * Copy of the "Start1" preference: 1 once setupPushNotification has saved this device's type
	 * on the user; btnLogout resets it to 0 so the next login repeats the setup.
	 */
	private int pushSetUp =0;
	private EditText editsearch;
	private SlidingUpPanelLayout layout;
	private ListView mListView,mListViewRecents;
	/**
	 * Marker for the partner's position; replaced, never duplicated, by onRoutingSuccess and each
	 * routingNotify refresh.
	 */
	public static Marker friendMarker;
	private Editor editor;
	private GPSTracker mGpsTracker;
	private ImageButton btnsearch;
	private CheckInternet internet;
	private Timer locationTimer;
	/**
	 * Currently running route-refresh timer; routingNotify cancels the previous one before
	 * creating a new one, and onDestroy cancels it if set.
	 */
	private Timer routeTimer;
	private LinearLayout layoutDrapview;
	/**
	 * True while the sliding panel is expanded, so the back key collapses it instead of asking to
	 * exit.
	 */
	private boolean panelSliding=false;
	/**
	 * True while the search box is hidden; the search button flips it, so each click alternates
	 * between opening and closing search.
	 */
	private boolean search=true;
	/**
	 * Captured once when the activity is constructed, so a user must already be logged in; its
	 * name, username and device type go into every push and dialog.
	 */
	private ParseUser myUser=ParseUser.getCurrentUser();
	
    /**
     * Builds the screen and starts its background work. The order matters: the list views and
     * search box must be found before fetchContacts and onRecents use them, layout must be
     * assigned before the search button or the delayed first-launch runnable touch it, and the
     * preferences and shared alert dialog must exist before activityReceiver reads the launching
     * intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android rejects them
        // afterwards.
        this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        String devId = "YOUR_OOLALA_DEV_ID";
        String adcId = "YOUR_OOLALA_APP_ID";
        OolalaAd.initAd(this, devId, adcId);

        mActivity = this;
        showAd();

        mProgressDialog = new ProgressDialog(MainActivity.this);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        editor=sharedpreferences.edit();
        started=sharedpreferences.getInt("Start", 0);
        pushSetUp=sharedpreferences.getInt("Start1", 0);
        // One alert dialog is shared by every prompt in the screen. Each prompt overwrites its
        // title, message and buttons, so a later prompt replaces the handlers of one still
        // pending. Not cancelable, so a button must be pressed.
        alertDialog = new AlertDialog.Builder(MainActivity.this).create();
        alertDialog.setCancelable(false);
        internet=new CheckInternet(this);
        // Push setup needs the network; when offline only the settings alert appears, and since
        // "Start1" stays 0 the setup is retried on the next onCreate.
        if(internet.isConnectingToInternet()){
         setupPushNotification();
        }else
        {
            internet.showSettingsAlert();
        }

		// setup ListView
        mListView = (ListView) findViewById(R.id.listView);
        mListViewRecents = (ListView) findViewById(R.id.listView1);
        // The contact list stays hidden until text is typed in the search box; afterTextChanged
        // makes it visible.
        mListView.setVisibility(View.GONE);
        editsearch = (EditText) findViewById(R.id.edtSearch);
		btnsearch = (ImageButton) findViewById(R.id.btnSearch);
		layoutDrapview =(LinearLayout) findViewById(R.id.dragView);
		// Toggles search mode using the search flag.
		btnsearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening search shows and focuses an empty box, hides the drag view, expands the
				// panel and binds a fresh CustomAdapter over the full list, which discards any
				// filter left by an earlier search.
				if(search==true){
				search=false;
				editsearch.setVisibility(View.VISIBLE);
				editsearch.requestFocus();
				editsearch.setText("");
				layoutDrapview.setVisibility(View.GONE);
				layout.setEnableDragViewTouchEvents(true);
				layout.expandPane();
				adapter=new CustomAdapter(MainActivity.this, R.layout.item_friend,list);
				mListView.setAdapter(adapter);
			    adapter.notifyDataSetChanged();
				
				editsearch.setFocusableInTouchMode(true);

                // The keyboard is forced open 200 ms later rather than at once, after the box has
                // been made visible and focused.
                Handler han=new Handler();
                han.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputMethodManager=(InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                    }
                },200);
			}
				else{
					// Closing search restores the collapsed-panel state and reloads the recents
					// list.
					search=true;
					editsearch.setVisibility(View.GONE);
                    editsearch.setText("");
					hideSoftInput();
					layoutDrapview.setVisibility(View.VISIBLE);
					layout.setEnableDragViewTouchEvents(false);
					onRecents();
				}
				}
		});
		internet=new CheckInternet(this);
		// Fallback position source used whenever the map's my-location layer has no fix.
		mGpsTracker = new GPSTracker(MainActivity.this,this);
		mGoogleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map1)).getMap();
		mGoogleMap.setMyLocationEnabled(true);
		// Usually null this early; the timer below keeps refreshing it.
		myLocation=mGoogleMap.getMyLocation();

        // refresh my position every half second
        locationTimer = new Timer();
        // Created on the main thread, so runnables posted to it run there; Timer tasks themselves
        // run on a background thread where map calls are not allowed.
        final Handler locationHandler= new Handler();
        final int locationDelay = 500;
        final TimerTask locationTask = new TimerTask() {
            public void run() {
                // Each tick hops to the main thread before reading the map.
                locationHandler.post(new Runnable() {
                    public void run() {
                        myLocation=mGoogleMap.getMyLocation();
                        if(myLocation!=null){
                            localMe=new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                            myLocation=mGoogleMap.getMyLocation();
                        }
                        else{
                            // Without a map fix, localMe comes from GPSTracker's latitude and
                            // longitude and myLocation from its stored location, which may itself
                            // be null.
                            localMe=new LatLng(mGpsTracker.getLatitude(), mGpsTracker.getLongitude());
                            myLocation=mGpsTracker.location;
                        }
                    }
                });
            }
        };
        // First run after 500 ms, then every 500 ms until onDestroy cancels the timer.
        locationTimer.schedule(locationTask, locationDelay, locationDelay);


		
layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

	// Expanding or collapsing the panel both reload recents; collapsing also closes search mode,
	// clearing the box and hiding the keyboard.
	layout.setPanelSlideListener(new PanelSlideListener() {
		
		@Override
		public void onPanelSlide(View arg0, float arg1) {
		}
		// panelSliding set here is what onKeyDown checks for the back key.
		@Override
		public void onPanelExpanded(View arg0) {
			panelSliding=true;
			onRecents();
		}
		
		@Override
		public void onPanelCollapsed(View arg0) {
			panelSliding=false;
			editsearch.setVisibility(View.GONE);
            editsearch.setText("");
			hideSoftInput();
			layoutDrapview.setVisibility(View.VISIBLE);
			layout.setEnableDragViewTouchEvents(false);
			onRecents();
		}

        @Override
        public void onPanelAnchored(View view) {

        }

    });

        editsearch.requestFocus();

		// Returning users (started is 1) get the search box hidden. On the first launch the panel
		// opens with the keyboard after one second, with search set to false so the next button
		// click closes search.
		if(started==1){
			editsearch.setVisibility(View.GONE);
			layout.setEnableDragViewTouchEvents(false);
		}
		else
		{

            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    search=false;
                    layout.setEnableDragViewTouchEvents(true);
                    layout.expandPane();
                    InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);


                }
            },1000);

		}

		 //define receiver
		 registerReceiver(messageReceiver, new IntentFilter(MessageReceiver.ACTION), Manifest.permission.C2D_MESSAGE, null);

		 // Must run before onRecents and activityReceiver so that list can be searched for the
		 // names of incoming senders.
		 fetchContacts();
		 onRecents();

		// Handles a push payload that launched the activity, such as a tapped notification.
		Intent intent = getIntent();
		activityReceiver(intent);
		onLocation();
		// Any broadcast with action "ShowDialog" opens the call dialog; this receiver is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
        filter.addAction("ShowDialog");

		 receiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				showdialog();
			}
		};
		registerReceiver(receiver, filter);

	}

	/**
	 * Posts to the UI thread of the activity saved in mActivity, so onCreate must have run first.
	 * The ad is shown only if the SDK reports it ready; otherwise nothing happens and there is no
	 * retry.
	 */
	public static void showAd() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (OolalaAd.isReadyToShowAd()) {
					Log.d("", "showAd: OolalaAd");
					OolalaAd.showAd(mActivity);
				}
			}
		});
	}

	/**
	 * After checking that location is available, moves the camera once to localMe at zoom 15 and
	 * tilt 30. The first run comes 2200 ms later, giving the 500 ms locationTimer time to fill
	 * localMe, and it cancels its own timer, so the 200 ms period never repeats.
	 */
	public void onLocation(){
		checkCurrentLocation();
        final Timer cameraTimer = new Timer();
        final Handler cameraHandler= new Handler();
		final int cameraDelay = 200;
		TimerTask doAsynchronousTask = new TimerTask() {
			public void run() {
				cameraHandler.post(new Runnable() {
					public void run() {
						cameraTimer.cancel();
						CameraPosition myPosition = new CameraPosition.Builder().target(localMe).zoom(15).tilt(30).build();
		                mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(myPosition));
					}
				});
			}
		};
		cameraTimer.schedule(doAsynchronousTask, 2200, cameraDelay);

		super.onResume();
	}

	/**
	 * Asks GPSTracker whether it can get a location and shows its settings prompt when it cannot.
	 */
	private void checkCurrentLocation() {
		// check if mGpsTracker is enabled
		  if(!mGpsTracker.canGetLocation())
		  {
			  mGpsTracker.showSettingsAlert();
		  }
	}

	/**
	 * Unregisters the two SMS status receivers that onResume registers, keeping register and
	 * unregister calls paired across every pause and resume.
	 */
	@Override
	protected void onPause() {
	hideSoftInput();
	unregisterReceiver(smsSentReceiver);
	unregisterReceiver(smsDeliveredReceiver);
	super.onPause();
	}

	 /**
	  * Uses the search box's window token, so it works whether or not the box has focus.
	  */
	 public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
		Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
		}
	 
	 /**
	  * Rebuilds listRecents from the "listdb" JSON array and rebinds CustomAdapterRecents. When an
	  * entry is added, any earlier entry with the same number (spaces and dashes ignored) is
	  * removed, so only the latest survives. Example: stored [A, B, A2] where A and A2 share a
	  * number; adding A2 removes A, leaving [B, A2], which is reversed to [A2, B]. An empty or
	  * absent "listdb" fails to parse; the exception is printed and the list view keeps its
	  * previous adapter.
	  */
	 protected void onRecents() {
		listRecents.clear();
		 
	     try {
		     JSONArray jsonarray = new JSONArray(sharedpreferences.getString("listdb", ""));
		     for (int i = 0; i < jsonarray.length(); i++) {
		    	 JSONObject jsonobject = jsonarray.getJSONObject(i);
		    	 friend = new Friend(jsonobject.getString("namedb"), jsonobject.getString("phonedb") );
		    	 friend.setCurrentDate(jsonobject.getString("currentDate"));
		    	 friend.setCurrentDateandTime(jsonobject.getString("currentDateandTime"));
		    	 friend.setCurrentTime(jsonobject.getString("currentTime"));
		    	 friend.setPhonehascode(jsonobject.getString("phonehascodesp"));
				 friend.setCurrentYear(jsonobject.getString("currentYear"));
		    	 listRecents.add(friend);
                // The inner loop stops before the last index, so the entry just added is never
                // compared with itself.
                if (listRecents.size()>0)
				{
					// drop older entries with the same number
					for (int j =0;j<listRecents.size()-1;j++){
						if(jsonobject.getString("phonehascodesp").replace(" ", "").replace("-", "").equals(listRecents.get(j).getPhonehascode().replace(" ", "").replace("-", ""))) {
							listRecents.remove(j);
							}
						}
					}
			}

			// putsharedpreferences appends new entries at the end, so reversing shows the newest
			// first.
			Collections.reverse(listRecents);
			adapterRecents = new CustomAdapterRecents(MainActivity.this, R.layout.item_recents, listRecents);
			mListViewRecents.setAdapter(adapterRecents);
			adapterRecents.notifyDataSetChanged();

		} catch (JSONException e) {

		e.printStackTrace();
		}

		}
	 
	/**
	 * Invoked when the running activity receives a new intent, for example a notification tap, and
	 * handles its payload the same way as the launching intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		activityReceiver(intent);
		super.onNewIntent(intent);
	}
	
	/**
	 * Handles a push payload carried as the "text" extra of an intent. It records the sender in
	 * recents, using the name and phone of the first local contact whose number with country code
	 * contains the sender's username, and then prompts by message type. For a request, Ok shares
	 * the user's own location back; for a share, Ok stores the partner's name and position in
	 * Defines and starts directions.
	 */
	private void activityReceiver(Intent intent) {
		NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationmanager.cancel(0);
		// Notification id 0 is cancelled for every intent, whether or not it carries a payload.
		msgReceiver = intent.getStringExtra("text");
		if(msgReceiver!=null)
		{
			// Closes any prompt still showing before the shared dialog is reconfigured.
			alertDialog.dismiss();
			JSONObject json;
			try {
				json = new JSONObject(msgReceiver);
				// Payloads without a message type are ignored after being parsed.
				if(json.has(Defines.MSG_TYPE))
				{
				   final int msg_type = json.getInt(Defines.MSG_TYPE);
				   final String name = json.getString("name"); //receive name
				   final String username = json.getString("username"); //receive phone no
				   final String deviceType =json.getString("deviceType"); //ios or android
				   final JSONObject data = json;

                    // Substring match on the lowercased stored number; for example, a stored
                    // "+1234" matches the username "+1234" and also "234".
                    for (Friend wp : list) {
                        if (wp.getPhonehascode().toLowerCase(Locale.getDefault()).contains(username)) {
                            listSender.add(wp);
                        }
                    }
                    // The first match wins, and the list is cleared so the next message starts
                    // empty.
                    if(listSender.size()>0){
                        putsharedpreferences(listSender.get(0).getName(), listSender.get(0).getPhone(),username);
                        listSender.clear();
                    }else
                    {
                        putsharedpreferences(name,username,username);
                    }
				   if(msg_type == Defines.MSG_TYPE_REQ)
				   {
					    alertDialog.setTitle("Hey "+ myUser.getString("name"));
						alertDialog.setMessage(name+" want to you share current location");
						alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Spaces and dashes are stripped so the number matches the
							// installation's stored PHONE_NUMBER.
							shareMyLocation(username.replace(" ", "").replace("-", ""),deviceType);
							NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
							try {
								// Removes the notification whose id the sender put into the
								// payload's "notiId".
								notificationmanager.cancel(data.getInt("notiId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						});
						alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
						});
						alertDialog.show();
				}
				else if(msg_type == Defines.MSG_TYPE_SEND)
				{
					// A share message: the payload carries the sender's coordinates.
					alertDialog.setTitle("Hey "+myUser.getString("name"));
					alertDialog.setMessage(name+" share to you current location"+"\n"+"Direct now!");
			    	alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							 // Collapses the panel so the route drawn by Direct is visible.
							 layout.collapsePane();
							try {

								NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
								notificationmanager.cancel(data.getInt("notiId"));
								Defines.nameYou=name;
								// A share payload without coordinates throws here; the exception
								// is printed and Direct is not called.
								Defines.localYou = new LatLng(data.getDouble(Defines.LATITUDE), data.getDouble(Defines.LONGITUDE));
								Direct(name,data,username);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					alertDialog.show();
				}
			}

				  } catch (JSONException e) {
					  e.printStackTrace();
					  }
			  }
	}
	
	/**
	 * Switches the screen to directions toward Defines.localYou. It stops MyService, resets the
	 * search UI and stores the partner's phone under "phoneReceive" for showdialog. One second
	 * later it clears the map, fits both positions, requests a walking route whose result goes to
	 * onRoutingSuccess, and starts MyService again. routingNotify is started immediately, and its
	 * first refresh comes after 3.5 s.
	 */
	private void Direct(final String name,final JSONObject data,String phoneReceive) {
		stopService(new Intent(this,MyService.class));
		mListView.setVisibility(View.GONE);
		editsearch.setVisibility(View.GONE);
		editsearch.setText("");
		hideSoftInput();
		layoutDrapview.setVisibility(View.VISIBLE);
		layout.setEnableDragViewTouchEvents(false);
		// commit writes synchronously, so the number is stored before MyService is started again.
		editor.putString("phoneReceive", phoneReceive);
		editor.commit();
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			public void run() {
				mGoogleMap.clear();
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(localMe);
				builder.include(Defines.localYou);
				LatLngBounds bounds = builder.build();
				// The bounds contain both endpoints, with 150 px padding so neither marker sits on
				// the screen edge.
				mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 150));
				// Requires localMe to be set by then; the route runs asynchronously and reports to
				// this activity's RoutingListener methods.
				Routing routing = new Routing(Routing.TravelMode.WALKING);
				routing.registerListener(MainActivity.this);
				routing.execute(localMe, Defines.localYou);
				startService(new Intent(MainActivity.this,MyService.class));

			}
		}, 1000);

		routingNotify();
	}
	
	/**
	 * Undoes what onCreate started: both receivers, the position timer, any route-refresh timer
	 * and the service.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterReceiver(messageReceiver);
		locationTimer.cancel();
		if(routeTimer!=null){routeTimer.cancel();}
		stopService(new Intent(this,MyService.class));
	}
	
	/**
	 * Runs once per login, while "Start1" is 0. Tagging this installation with the user's username
	 * under Defines.PHONE_NUMBER is what lets other users' pushes, which query installations by
	 * number, reach this device. The device type is copied onto the user and saved synchronously
	 * on the calling thread; "Start1" becomes 1 only after that save succeeds, so a failure
	 * retries on the next launch.
	 */
	private void setupPushNotification() {
		if(pushSetUp == 0)
		{
			ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            installation.put(Defines.PHONE_NUMBER, ParseUser.getCurrentUser().getUsername());
			installation.saveInBackground();
			// Other clients read this value to choose the push format for this user.
			myUser.put("deviceType", installation.getString("deviceType"));
						try {
							myUser.save();
							editor.putInt("Start1", 1);
							editor.commit();
						} catch (ParseException e) {
							e.printStackTrace();
						}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	 /**
	  * Sends a location request as a push to every installation whose PHONE_NUMBER equals phone,
	  * while the progress dialog is shown. The payload carries the user's name, username and
	  * device type so the receiver can reply, and a random id below 999,999,999 under "notiId" so
	  * the receiver can cancel that notification. On failure the shared dialog offers to retry
	  * with the same arguments, as many times as the user accepts.
	  */
	 private void sendRequest(final String phone,final String deviceType) {
		 int notiid = new Random().nextInt(999999999);// for notiId
		 mProgressDialog.setMessage(getString(R.string.location_requesting));
		 mProgressDialog.show();
		 ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
		 query.whereEqualTo(Defines.PHONE_NUMBER,phone);
		 
		 ParsePush pushRequest = new ParsePush();
		 JSONObject data = new JSONObject();

		 try {
			 // Only iOS recipients get a visible "alert" text; Android recipients get a data-only
			 // payload.
			 if("ios".equals(deviceType)){data.put("alert",myUser.getString("name")+ " want to you share current location ");
			 }
			 data.put("notiId", notiid);
			 data.put(Defines.MSG_TYPE, Defines.MSG_TYPE_REQ);
			 // Coordinates are added only when a position is known.
			 if(myLocation!=null){
			 data.put(Defines.LATITUDE, myLocation.getLatitude());
			 data.put(Defines.LONGITUDE, myLocation.getLongitude());
			 }
			 data.put("name", myUser.getString("name"));
			 data.put("deviceType", myUser.getString("deviceType"));
			 data.put("username", myUser.getUsername());
			 data.put("action", MessageReceiver.ACTION);
		 } catch (JSONException e) {
			 e.printStackTrace();
			 return;
			 }
		 pushRequest.setQuery(query); 
		 pushRequest.setData(data);
		 // The callback dismisses the progress dialog whatever the outcome.
		 pushRequest.sendInBackground(new SendCallback() {
		 public void done(ParseException e) {
		 mProgressDialog.dismiss();
		 if(e==null){
				Toast.makeText(MainActivity.this, "Request Success", Toast.LENGTH_LONG).show();}
		 else
		 {
			// Ok calls sendRequest again, which builds a new payload with a new notification id.
			alertDialog.setTitle("Hey Friend");
	    	alertDialog.setMessage("Request Fail!");
			alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				sendRequest(phone,deviceType );
			}
			});
			alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
			});
			alertDialog.show();
			}
		 }
		 });
		 }

	/**
	 * Same flow as sendRequest, but with the share type and mandatory coordinates. It returns with
	 * a toast before any dialog or network call when no position is known, and a failed send can
	 * be retried from the dialog.
	 */
	private void shareMyLocation(final String phone,final String deviceType) {
		 if(myLocation==null){Toast.makeText(MainActivity.this, getString(R.string.msg_location_unknown), Toast.LENGTH_LONG).show(); return;}
		 int notiid = new Random().nextInt(999999999);
		 mProgressDialog.setMessage("Location sending...");
		 mProgressDialog.show();
		 ParseQuery<ParseInstallation> query = ParseInstallation.getQuery();
		 query.whereEqualTo(Defines.PHONE_NUMBER,phone );
		 ParsePush pushLocation = new ParsePush();
		 JSONObject data = new JSONObject();
		 try {
			 if("ios".equals(deviceType)){data.put("alert", myUser.getString("name")+ " shared to you location ");
			 }
			 data.put("notiId", notiid);
			 data.put(Defines.MSG_TYPE, Defines.MSG_TYPE_SEND);
			 data.put(Defines.LATITUDE, myLocation.getLatitude());
			 data.put(Defines.LONGITUDE, myLocation.getLongitude());
			 data.put("name", myUser.getString("name"));
			 data.put("deviceType", myUser.getString("deviceType"));
			 data.put("username", myUser.getUsername());
			 data.put("action", MessageReceiver.ACTION);
		 } catch (JSONException e) {
	     e.printStackTrace();
	     return;
		 }
		 pushLocation.setQuery(query); 
		 pushLocation.setData(data);
		 pushLocation.sendInBackground(new SendCallback() {
			 public void done(ParseException e) {
			 mProgressDialog.dismiss();
			 if(e==null){
				 Toast.makeText(MainActivity.this, getString(R.string.msg_share_location_success), Toast.LENGTH_LONG).show();}
				 else
				 {
					 alertDialog.setTitle("Hey Friend");
					 alertDialog.setMessage(getString(R.string.msg_share_location_failed));
					 alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
						     shareMyLocation(phone, deviceType);
						     }
						 });
					 alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
					     }
					 });
					 alertDialog.show();
				 }
			}
		});
	}
	
	 /**
	  * Receives pushes while the activity is registered. Registration requires senders to hold the
	  * app's C2D_MESSAGE permission, and the payload is read from the "com.parse.Data" extra.
	  * Handling matches activityReceiver, except that Cancel also clears the notification and the
	  * username is passed to shareMyLocation without stripping spaces or dashes.
	  */
	 private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		 @Override
	     public void onReceive(Context context, Intent intent) {
			 if (MessageReceiver.ACTION.equals(intent.getAction())) {
				 JSONObject json;
				 try {
		             // A missing extra or invalid JSON throws JSONException here, which is
		             // printed, and nothing is shown.
		             json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
		             final int msg_type = json.getInt(Defines.MSG_TYPE);
		             final String name = json.getString("name");
		             final String username = json.getString("username");
		             final String deviceType =json.getString("deviceType");
		             final JSONObject data = json;
                     //Comparing the value
                     for (Friend wp : list) {
                                 if (wp.getPhonehascode().toLowerCase(Locale.getDefault()).contains(username)) {
                                     listSender.add(wp);
                                 }
                     }
                     if(listSender.size()>0){
                        putsharedpreferences(listSender.get(0).getName(), listSender.get(0).getPhone(),username);
                         listSender.clear();
                    }else
                    {
                           putsharedpreferences(name,username,username);
                     }
					if(msg_type == Defines.MSG_TYPE_REQ)
					{
						alertDialog.setTitle("Hey "+myUser.getString("name"));
						alertDialog.setMessage(name+" want to you share current location");
						alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								shareMyLocation(username,deviceType);
								NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
								try {
									notificationmanager.cancel(data.getInt("notiId"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Dismissing the prompt also removes the notification for this
								// message.
								NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
								try {
									notificationmanager.cancel(data.getInt("notiId"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						alertDialog.show();
					}
					else if(msg_type == Defines.MSG_TYPE_SEND)
					{
						alertDialog.setTitle("Hey "+myUser.getString("name"));
						alertDialog.setMessage(name+" share to you current location"+"\n"+"Direct now!");
						alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								layout.collapsePane();
								try {
									NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
									notificationmanager.cancel(data.getInt("notiId"));
									Defines.nameYou=name;
									Defines.localYou = new LatLng(data.getDouble(Defines.LATITUDE), data.getDouble(Defines.LONGITUDE));
									Direct(name,data,username);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								NotificationManager notificationmanager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
								try {
									notificationmanager.cancel(data.getInt("notiId"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
						alertDialog.show();
					}
					 } catch (JSONException e) {
					    e.printStackTrace();
					    }
				}
			}
		};
	
	/**
	 * The LocationListener callbacks are empty; positions come from polling the map and GPSTracker
	 * in the locationTimer task.
	 */
	@Override
	 public void onLocationChanged(Location location) {
	 }
	 @Override
	 public void onProviderDisabled(String provider) {
	 }
	 @Override
	 public void onProviderEnabled(String provider) {
	 }
	 @Override
	 public void onStatusChanged(String provider, int status, Bundle extras) {
	 }
	 
	 /**
	  * A failed route leaves the map as Direct cleared it: no polyline and no partner marker.
	  */
	 @Override
	 public void onRoutingFailure() {
	 }
	 @Override
	 public void onRoutingStart() {
	 }

	 /**
	  * Repeats a walking-route request from localMe to Defines.localYou, first after 3.5 s and
	  * then every 20 s, posting each request to the main thread. Each result only replaces the
	  * partner marker with an updated distance and does not redraw the polyline. The distance text
	  * is expected as "number unit" and converted to meters to decide when to stop.
	  */
	 public void routingNotify(){

		 if(routeTimer!=null){routeTimer.cancel();}
		 // The local final reference lets the callback cancel this run's timer even after
		 // routeTimer points at a newer one.
		 final Timer timer = routeTimer = new Timer();
		 final Handler han = new Handler();
		 // Period between refreshes in milliseconds.
		 int delay = 20000;
		 TimerTask doAsynchronousTask = new TimerTask() {
		 @Override
		 public void run() {
		 han.post(new Runnable() {
	     public void run() {
	    	 Routing mrouting = new Routing(Routing.TravelMode.WALKING);
	    	 mrouting.execute(localMe, Defines.localYou);
	    	 mrouting.registerListener(new RoutingListener() {
	    	 public void onRoutingFailure() {
	    	 }
	         @Override
	         public void onRoutingStart() {
	         }
	         @Override
	         public void onRoutingSuccess(PolylineOptions mPolyOptions, Route route) {
	        	 // Splits the library's distance text at spaces: the first token is the number and
	        	 // the second the unit.
	        	 String[] tokens = route.getDistanceText().split(" "); 
	        	 String number = tokens[0]; 
	        	 String unit=tokens[1];
	        	 Log.d("MainActivity", unit);
	        	 float meters = Float.parseFloat(number); 
	        	 // Only "km" is scaled; "0.3 km" becomes 300 meters and stops the refresh below,
	        	 // while "80 m" stays 80 and also stops it.
	        	 if(unit.equals("km")){meters=meters*1000;} 
	        	 // stop updating once within 100 m
	        	 if(meters<=100){timer.cancel();} 
	        	 // Removes the previous marker so only one partner marker is on the map.
	        	 if(friendMarker!=null){friendMarker.remove();} 
	        	 friendMarker = mGoogleMap.addMarker(new MarkerOptions() .position(Defines.localYou)
	        	 .title(Defines.nameYou+"\n"+"( "+route.getDistanceText()+" )") 
	        	 .icon(BitmapDescriptorFactory.defaultMarker(210)));

	        	 // Opens the info window so the name and distance show without a tap.
	        	 friendMarker.showInfoWindow();
	         }
	    	 });
	     }
	 });
	 }
     };
    // The first refresh comes 3.5 s after Direct, after its one-second delayed route request has
    // been issued.
    timer.schedule(doAsynchronousTask, 3500, delay);
	}

	  /**
	   * Receives the route requested by Direct. It clears the map, removing any earlier route and
	   * marker, draws a red 5 px polyline through the route's points and places the partner marker
	   * titled with the name and distance. The map click listener reopens that marker's info
	   * window whenever the map is tapped.
	   */
	  @SuppressLint("ShowToast")
	@Override
     public void onRoutingSuccess(PolylineOptions mPolyOptions, Route route) {
        mGoogleMap.clear();
        PolylineOptions polyoptions = new PolylineOptions();
        polyoptions.color(Color.RED);
        polyoptions.width(5);
        polyoptions.addAll(mPolyOptions.getPoints());
        mGoogleMap.addPolyline(polyoptions);        
        friendMarker = mGoogleMap.addMarker(new MarkerOptions()
          .position(Defines.localYou)
          .title(Defines.nameYou+"\n"+"( "+route.getDistanceText()+" )")
          .icon(BitmapDescriptorFactory.defaultMarker(210)));
        friendMarker.showInfoWindow();
		  // Keeps the partner's label visible, since a tap on the map would otherwise close the
		  // info window.
		  mGoogleMap.setOnMapClickListener(new OnMapClickListener()
			{
				@Override
				public void onMapClick(LatLng arg0) {
				friendMarker.showInfoWindow();
			}
		});
	}

	  
	/**
	 * Loads the contact list and wires the search box. Returning users see the cached Friend rows
	 * at once; when online, RemoteDataTask re-imports everything and the list is rebound when the
	 * import finishes. The text watcher reads the adapter field on every change, so it always
	 * filters whichever adapter is current.
	 */
	public void fetchContacts() {
		if(started==1){
			list = Select.from(Friend.class).orderBy("name").list();
			adapter=new CustomAdapter(MainActivity.this, R.layout.item_friend,list);
			mListView.setAdapter(adapter);
		}
		if(internet.isConnectingToInternet())
		{
			new RemoteDataTask().execute();
		}
			// Added on every call; onCreate calls this once.
			editsearch.addTextChangedListener(new TextWatcher(){

				@Override
				public void afterTextChanged(Editable arg0) {
					mListView.setVisibility(View.VISIBLE);
					String text = editsearch.getText().toString().toLowerCase(Locale.getDefault());
					if(adapter!=null){adapter.filter(text);}
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					
				}

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					
				}
			});
		}
	/**
	 * Re-imports contacts. The pre-execute step runs on the main thread, replacing
	 * mProgressDialog; on the first run only it shows the dialog and sets "Start" to 1
	 * immediately. The background step empties the Friend table and calls contacts(), which only
	 * starts two more tasks, so this task finishes before the import does; ContactsTask's
	 * post-execute step dismisses the dialog.
	 */
	private class RemoteDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(MainActivity.this);
		mProgressDialog.setMessage("Update contacts...");
		mProgressDialog.setCancelable(false);
			if(started==0){
				  mProgressDialog.show();
				  editor.putInt("Start", 1);
				  editor.commit();
			 }
		super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			//delete all data
			SugarRecord.deleteAll(Friend.class);
			// Rows are deleted before contacts() starts the tasks that write new ones.
			contacts();
			return null;
			}
		}
/**
 * Starts two import tasks. The call-log task saves a Friend named "New Friend" for each call-log
 * number without a cached name. The contacts task saves one Friend per address-book contact and
 * then rebinds the list. Both build the number with country code the same way.
 */
public void contacts(){
	new CallLogTask(){protected Void doInBackground(Void... params) {
		StringBuffer sb = new StringBuffer();	
		// Reads every call-log row, with all columns and in the provider's default order.
		Cursor managedCursor = managedQuery(CallLog.Calls.CONTENT_URI, null,null, null, null); 
		int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
		int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER); sb.append( "Call Log :"); 
		while ( managedCursor.moveToNext()) {
		String strName  = managedCursor.getString(name);
		String phNumber = managedCursor.getString( number ); 
		// Numbers of two characters or fewer are skipped, which also keeps the substring calls
		// below in range.
		if (phNumber.length()>2)
			{
		// The country code comes from the "codecountry" preference. Later checks override earlier
		// ones: with "+44", "07700" becomes "+447700", "447700" becomes "+447700", "+1555" is
		// kept, and any other number gets the code prepended.
		String codecountry = sharedpreferences.getString("codecountry", "0");
		String phonehascode = codecountry + phNumber;
		if (phNumber.substring(0, 1).equals("+"))
			{phonehascode = phNumber;}
		if (phNumber.substring(0, 1).equals("0")) 
			{phonehascode = codecountry + phNumber.substring(1);}
		if (phNumber.startsWith(codecountry.substring(1))) 
			{phonehascode ="+" + phNumber;}
		if (phNumber.length()>2){
		// Named call-log entries are not saved here.
		if (strName == null) {
			strName="New Friend";
			friend = new Friend(strName, phNumber.replace(" ", "").replace("-", "").replace("(", "").replace(")", ""),phonehascode.replace(" ", "").replace("-", "").replace("(", "").replace(")", ""));
			SugarRecord.save(friend);
		}
	}
}
			}
		super.doInBackground();
		return null;
		}
}.execute();
// Imports the address book: one Friend per contact with its display name, its number with spaces,
// dashes and parentheses removed, and its number with country code.
new ContactsTask(){protected Void doInBackground(Void... params) {
	
	Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
	String _ID = ContactsContract.Contacts._ID;
	String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
	String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
	Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
	String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
	ContentResolver contentResolver = getContentResolver();
	// Queries all contacts, with all columns and in default order.
	Cursor cursor = contentResolver.query(CONTENT_URI, null,null, null, null);
	String phoneNumber=null;
	// Loop for every contact in the phone
	if (cursor.getCount() > 0) 
		{
	       while (cursor.moveToNext()) 
	    	   {
	           String contact_id = cursor.getString(cursor.getColumnIndex( _ID ));
	           String name = cursor.getString(cursor.getColumnIndex( DISPLAY_NAME ));
	           int hasPhoneNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndex( HAS_PHONE_NUMBER )));
	           // When a contact has several numbers the loop keeps only the last one. A contact
	           // without a number gets "00000", which passes the length check below and is saved
	           // with that number.
	           if (hasPhoneNumber != 0) 
	           {Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI, null,Phone_CONTACT_ID + " = ?", new String[] { contact_id }, null);
	             while (phoneCursor.moveToNext()) 
	              {phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER));}
	              phoneCursor.close();
	            }
	            else 
	                  {phoneNumber="00000";
	                  }
	            // The country-code rules are the same as in the call-log task.
	            if (phoneNumber.length()>2)
	             {String codecountry = sharedpreferences.getString("codecountry", "0");
	              String phonehascode= codecountry + phoneNumber;
	              if (phoneNumber.substring(0, 1).equals("+")) {phonehascode = phoneNumber;}
	              if (phoneNumber.substring(0, 1).equals("0")) {phonehascode = codecountry + phoneNumber.substring(1);}
	              if (phoneNumber.startsWith(codecountry.substring(1))) {phonehascode ="+" + phoneNumber;}
	              friend = new Friend(name, phoneNumber.replace(" ", "").replace("-", "").replace("(", "").replace(")", ""),phonehascode.replace(" ", "").replace("-", "").replace("(", "").replace(")", ""));
	              SugarRecord.save(friend);
	             }
	    	}
	      }
		cursor.close();
		super.doInBackground();
		return null;
	}
	// Runs on the main thread after the import, reloading the list by name and binding a new
	// adapter; the superclass then dismisses the progress dialog.
	@Override
	protected void onPostExecute(Void result) {
		list = Select.from(Friend.class).orderBy("name").list();
		adapter = new CustomAdapter(MainActivity.this,R.layout.item_friend, list);
		mListView.setAdapter(adapter);
		super.onPostExecute(result);
		}
}.execute();
}

	/**
	 * Records a partner in recents. It builds an entry holding the name, the phone and the number
	 * with country code (dashes and parentheses removed, spaces kept) and four timestamp strings,
	 * rewrites "listdb" without older entries whose stored number equals the argument, appends the
	 * new entry and refreshes the recents list.
	 */
	public void putsharedpreferences(String namesp,String phonesp,  String phonehascodesp){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy_HH:mm");
		String currentDateandTime  = sdf.format(new Date());
		SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM");
		String currentDate  = sdf1.format(new Date());
		SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
		String currentTime  = sdf2.format(new Date());
		SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy");
		String currentYear  = sdf3.format(new Date());

		// Unknown senders and unnamed contacts are stored as "New Friend".
		if(namesp==null){namesp="New Friend";}

		JSONObject obj = new JSONObject();
		try
		{					
			obj.put("namedb", namesp);
			// A null phone or number throws NullPointerException here; JSONException is the only
			// exception caught.
			obj.put("phonedb", phonesp.replace("-", "").replace("(", "").replace(")", ""));
			obj.put("phonehascodesp", phonehascodesp.replace("-", "").replace("(", "").replace(")", ""));
			obj.put("currentDateandTime", currentDateandTime);
			obj.put("currentDate", currentDate);
			obj.put("currentTime", currentTime);
			obj.put("currentYear", currentYear);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		JSONArray jsonarray = new JSONArray();
		JSONArray jsonarray1 = new JSONArray();
		try {
			// An empty "listdb", on first use or after logout, fails to parse; the exception is
			// printed and the new entry becomes the only one.
			jsonarray= new JSONArray(sharedpreferences.getString("listdb", ""));

			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jsonobject = jsonarray.getJSONObject(i);
				String phone = jsonobject.getString("phonehascodesp");
				// Compares the argument as passed with the stored value, from which dashes and
				// parentheses were removed; onRecents later drops duplicates that differ only in
				// spaces or dashes.
				if(!phonehascodesp.equals(phone)){jsonarray1.put(jsonarray.getJSONObject(i));}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Appending keeps the array oldest-first, which onRecents reverses.
		jsonarray1.put(obj);
		editor.putString("listdb", jsonarray1.toString());
		editor.commit();
		onRecents();
	}

	/**
	 * Base for the call-log import; the anonymous subclass in contacts() supplies the real work.
	 */
	private class CallLogTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			
			return null;
		}
	 }

	/**
	 * Base for the address-book import; its post-execute step, reached through
	 * super.onPostExecute, dismisses the progress dialog.
	 */
	private class ContactsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
		    mProgressDialog.dismiss();
			super.onPostExecute(result);
		}
	 }
	/**
	 * With the panel expanded, back collapses it and leaves search mode; otherwise it shows an
	 * exit confirmation and consumes the key. Other keys, and back while the panel is expanded,
	 * return false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			if(panelSliding==true){
				layout.collapsePane();
				editsearch.setVisibility(View.GONE);
				editsearch.setText("");
				layoutDrapview.setVisibility(View.VISIBLE);
				layout.setEnableDragViewTouchEvents(false);
			}else {
				alertDialog.setTitle("Exit");
		    	alertDialog.setMessage("You want to exit Hey Friend ?");
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Ends the whole process rather than finishing the activity.
						System.exit(0);
					}
				});
				alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					 }
				});
				alertDialog.show();
				consumed = true;
			}
		} 
		return consumed;
     }
	 
	/**
	 * Opened by a "ShowDialog" broadcast. It offers to call the current partner named
	 * Defines.nameYou at the number Direct stored under "phoneReceive". ACTION_CALL places the
	 * call directly instead of opening the dialer.
	 */
	public void showdialog(){
		final Dialog dialog =new Dialog(this);
    	dialog.setContentView(R.layout.dialog);
    	dialog.setTitle("Hey "+ myUser.getString("name"));
		Button btnCall =(Button) dialog.findViewById(R.id.button1);
		btnCall.setText("  "+Defines.nameYou);
		btnCall.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				// An empty number is dialled when Direct has never run.
				callIntent.setData(Uri.parse("tel:"+sharedpreferences.getString("phoneReceive","")));
				callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent); 
			}
		});
		Button btnCancel =(Button) dialog.findViewById(R.id.button2);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	 	dialog.show();
	}
	
	/**
	 * Adapter for the searchable contact list. listdb is the adapter's own backing list and
	 * arraylist a second full snapshot, so filter can rebuild listdb from the snapshot and notify
	 * the view.
	 */
	public class CustomAdapter extends ArrayAdapter<Friend> {
	  private List<Friend> listdb = null;
	  private Activity activity; 
	  private int idlayout;
	  /**
	   * Full snapshot of the friends given to the constructor; filter never modifies it.
	   */
	  private ArrayList<Friend> arraylist;
	
	  
	  public CustomAdapter(Activity activity, int idlayout, List<Friend> listdb ) {
		 // the adapter filters a copy, so the given list keeps every friend
		 super(activity, idlayout, listdb = new ArrayList<Friend>(listdb));
		 this.activity=activity;
		 this.idlayout=idlayout;
		 this.listdb=listdb;
		 arraylist = new ArrayList<Friend>();
         arraylist.addAll(listdb);
		}
	
	 /**
	  * Reuses convertView when given one, and rebinds both button listeners on every call so each
	  * captures the current position.
	  */
	 @SuppressLint("NewApi")
	@Override
	 public View getView(final int position, View convertView, ViewGroup parent) {

	 if(convertView==null)
	   convertView=activity.getLayoutInflater().inflate(idlayout, null);
	   final TextView tv = (TextView) convertView.findViewById(R.id.tvFriendName);
	   final TextView phone = (TextView) convertView.findViewById(R.id.tvPhone);
	   final Button btnSend=(Button)convertView.findViewById(R.id.btnSend);
	   final Button btnRequest=(Button)convertView.findViewById(R.id.btnRequest);
	  // Request flow: checks the network, blocks requests to the user's own number, then looks up
	  // a Parse user whose username equals the stripped number. If one is found it sends a push
	  // request and records the partner; if none is found it offers an SMS invitation instead.
	  btnRequest.setOnClickListener(new OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 if(internet.isConnectingToInternet()){
			 // The user's own username is compared as stored, without stripping.
			 if(listdb.get(position).getPhonehascode().replace(" ", "").replace("-", "").replace("(", "").replace(")", "").equals(myUser.getUsername()))
		 		{
			 	Toast.makeText(getApplicationContext(), "Can not send yourself",Toast.LENGTH_LONG).show();
		 		}
		 		else
		 		{
			 	final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
				progressDialog.setMessage("Please Wait...");
				progressDialog.show();
				ParseQuery<ParseUser> query = ParseUser.getQuery();
				query.whereEqualTo("username",listdb.get(position).getPhonehascode().replace(" ", "").replace("-", "").replace("(", "").replace(")", ""));
				query.findInBackground(new FindCallback<ParseUser>() {
				 public void done(List<ParseUser> objects, ParseException e) {
					 if(e == null)
					  {
							// An empty result means the number has no account, which leads to the
							// SMS offer.
							if(objects.size()!=0)
							{
							ParseUser user = objects.get(0);
							sendRequest(listdb.get(position).getPhonehascode().replace(" ", "").replace("-", "").replace("(", "").replace(")", ""),user.getString("deviceType"));
							 //save sharedpreferences
							putsharedpreferences(listdb.get(position).getName(), listdb.get(position).getPhone().replace(" ", "").replace("-", ""), listdb.get(position).getPhonehascode());
							progressDialog.dismiss();
							}
							else
							{
							// The wait dialog is dismissed before the SMS offer appears.
							progressDialog.dismiss();
							final String nameFriend =listdb.get(position).getName();
							alertDialog.setTitle("Hey "+myUser.getString("name"));
							alertDialog.setMessage(nameFriend+" is not available on HeyFriend , but you can request his location through SMS");
							alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								putsharedpreferences(listdb.get(position).getName(), listdb.get(position).getPhone(), listdb.get(position).getPhonehascode());
								// The message is split into SMS-sized parts and sent to the
								// contact's plain phone, not the number with country code.
								SmsManager sm = SmsManager.getDefault();
								ArrayList<String> parts = sm.divideMessage("Hey "+nameFriend+","+myUser.getString("name")+" want to you share your location through Hey Friend\niOS app: https://itunes.apple.com/app/id954998075\nAndroid App: https://play.google.com/store/apps/details?id=com.ixderix.heyfriend");
								int numParts = parts.size();
								ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
								ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
								for(int i=0;i<numParts;i++)
								{
									// Each part gets a broadcast with the action that the
									// receivers registered in onResume listen for, so every part
									// reports its own sent and delivered toast.
									sentIntents.add(PendingIntent.getBroadcast(getContext(), 0, new Intent("SMS_SENT"), 0));
									deliveryIntents.add(PendingIntent.getBroadcast(getContext(), 0, new Intent("SMS_DELIVERED"), 0));
								}
								sm.sendMultipartTextMessage(listdb.get(position).getPhone(), null, parts, sentIntents, deliveryIntents);

							}
							});
							alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									progressDialog.dismiss();
								}
							});
							alertDialog.show();
						}
					}
			      }
				});
		 		}
				}
				else
				{
					internet.showSettingsAlert();
				}
		 }
			});
				// Share flow: the same account lookup as the request flow, but a found account
				// receives a location push and a missing one is offered an SMS containing the
				// current coordinates.
				btnSend.setOnClickListener(new OnClickListener() {
				@Override
				 public void onClick(View v) {
					if(internet.isConnectingToInternet()){
						// Here the user's username also has spaces and dashes removed before the
						// comparison.
						if(listdb.get(position).getPhonehascode().replace(" ", "").replace("-", "").replace("(", "").replace(")", "").equals(myUser.getUsername().replace(" ", "").replace("-", "")))
					 		{
						 	Toast.makeText(getApplicationContext(), "Can not send yourself",Toast.LENGTH_LONG).show();
					 		}
					 		else
					 		{
						 	final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
							progressDialog.setMessage("Please Wait...");
							progressDialog.show();
						    ParseQuery<ParseUser> query = ParseUser.getQuery();
							query.whereEqualTo("username",listdb.get(position).getPhonehascode().replace(" ", "").replace("-", "").replace("(", "").replace(")", ""));
							query.findInBackground(new FindCallback<ParseUser>() {
								 public void done(List<ParseUser> objects, ParseException e) {
									 if(e == null) 
									  {
										 if(objects.size()!=0)
							                {
										ParseUser user = objects.get(0);
										//save sharedpreferences
										putsharedpreferences(listdb.get(position).getName(), listdb.get(position).getPhone().replace(" ", "").replace("-", ""),listdb.get(position).getPhonehascode());
										shareMyLocation(listdb.get(position).getPhonehascode().replace(" ", "").replace("-", ""),user.getString("deviceType"));
										progressDialog.dismiss();}
										else
							            {
							            progressDialog.dismiss();
							            final String nameFriend =listdb.get(position).getName();
							            alertDialog.setTitle("Hey "+myUser.getString("name"));
										alertDialog.setMessage(nameFriend+" is not available on HeyFriend , but you can send your location through SMS");
										alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										// The SMS needs coordinates, so without a known position
										// only the toast is shown and nothing is recorded or sent.
										if(myLocation==null){Toast.makeText(MainActivity.this, getString(R.string.msg_location_unknown), Toast.LENGTH_LONG).show(); return;}
										putsharedpreferences(listdb.get(position).getName(), listdb.get(position).getPhone().replace(" ", "").replace("-", ""),listdb.get(position).getPhonehascode());
										SmsManager sm = SmsManager.getDefault();
										ArrayList<String> parts = sm.divideMessage("Hey "+nameFriend+","+myUser.getString("name")+" shared to you location.Click this link to view him on Map:\nhttp://maps.apple.com/maps?q="+ myLocation.getLatitude()+","+myLocation.getLongitude()+"\nHey Friend iOS: https://itunes.apple.com/app/id954998075\nAndroid: https://play.google.com/store/apps/details?id=com.ixderix.heyfriend");
										int numParts = parts.size();
										ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
										ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
										for(int i=0;i<numParts;i++)
										 {
											sentIntents.add(PendingIntent.getBroadcast(getContext(), 0, new Intent("SMS_SENT"), 0));
											deliveryIntents.add(PendingIntent.getBroadcast(getContext(), 0, new Intent("SMS_DELIVERED"), 0));
										}
										sm.sendMultipartTextMessage(listdb.get(position).getPhone(), null, parts, sentIntents, deliveryIntents);
									  }
								   });
							       alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
								      public void onClick(DialogInterface dialog, int which) {
									     progressDialog.dismiss();
						    			}
							           });
										alertDialog.show();
							}
									  }
							}
								});
					 		}
							}
							else
									{
								internet.showSettingsAlert();
									}
					 }
				  });
	
					// Contacts without a name are shown as "New Number".
					if(listdb.get(position).getName() == null)
					{
					tv.setText("New Number");
					}
					else
					{
					tv.setText(listdb.get(position).getName());
					}
					phone.setText(listdb.get(position).getPhone());

					return convertView;

				}
	

				/**
				 * Case-insensitive substring search on name or phone; contacts without a name are
				 * matched on the phone alone. For example, "an" matches "Anna" and "Dan", and "55"
				 * matches any phone containing 55. Empty text restores the full list and hides the
				 * list view.
				 */
				public void filter(String charText) {
				charText = charText.toLowerCase(Locale.getDefault());
				listdb.clear();
				if (charText.length() == 0) {
			mListView.setVisibility(View.GONE);
			listdb.addAll(arraylist);
		} else {
			for (Friend wp : arraylist) {
				if (wp.getName() == null) {
					if (wp.getPhone().toLowerCase(Locale.getDefault()).contains(charText)) {
						listdb.add(wp);
					}
				} else if (wp.getName().toLowerCase(Locale.getDefault()).contains(charText)
						|| wp.getPhone().toLowerCase(Locale.getDefault()).contains(charText)) {
					listdb.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}
}

	/**
	 * Its public View-parameter signature is the form a layout onClick attribute needs. After 1.5
	 * s it clears PHONE_NUMBER on the installation so pushes addressed to the number stop reaching
	 * this device. Only when that save succeeds does it log out, clear notifications and recents,
	 * reset "Start1", stop MyService and open RegisterActivity; on failure only the wait dialog is
	 * dismissed.
	 */
	public void btnLogout(View view){
		if(internet.isConnectingToInternet())
		{
			mProgressDialog.setMessage("Please Wait...");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			public void run() {
				ParseInstallation installation = ParseInstallation.getCurrentInstallation();
				installation.put(Defines.PHONE_NUMBER, "");
				installation.saveInBackground(new SaveCallback() {
					public void done(ParseException e) {
						mProgressDialog.dismiss();
						if(e==null)
							{
						    ParseUser.logOut();
						    NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							notificationmanager.cancelAll();
							editor.putString("listdb", "");
							// Resetting "Start1" makes the next login run setupPushNotification
							// again.
							editor.putInt("Start1", 0);
							editor.commit();
							stopService(new Intent(MainActivity.this,MyService.class));
							Intent k = new Intent(MainActivity.this, RegisterActivity.class);
							startActivity(k);
							finish();
							}
						   }
						  });
					 }
				    },1500);

		}
		else
		{
			internet.showSettingsAlert();
		}

	 }

	/**
	 * Creates and registers fresh SMS status receivers on every resume; onPause unregisters them,
	 * so they exist only while the screen is in front.
	 */
	@Override
	public void onResume() {
		super.onResume();

        //---when the SMS has been sent---
        smsSentReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // The result code is the one the SMS system attached to the SMS_SENT broadcast.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), "SMS has been sent",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(getBaseContext(), "Generic Failure",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(getBaseContext(), "No Service",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Toast.makeText(getBaseContext(), "Null PDU",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(getBaseContext(), "Radio Off",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        //---when the SMS has been delivered---
        smsDeliveredReceiver =new BroadcastReceiver(){
            @Override
            public void onReceive(Context arg0, Intent arg1) {
                // SMS_DELIVERED reports only success or cancellation.
                switch (getResultCode())
                {
                    case Activity.RESULT_OK:
                        Toast.makeText(getBaseContext(), "SMS Delivered",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(getBaseContext(), "SMS not delivered",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Both actions match the PendingIntents created in the adapters' SMS paths.
        registerReceiver(smsSentReceiver, new IntentFilter("SMS_SENT"));
        registerReceiver(smsDeliveredReceiver, new IntentFilter("SMS_DELIVERED"));

	}
	
	/**
	 * Adapter for the recents list. Unlike CustomAdapter, it displays the list passed in directly,
	 * so changes onRecents makes to listRecents show after notifyDataSetChanged.
	 */
	public class CustomAdapterRecents extends ArrayAdapter<Friend> {
		  private List<Friend> listdb = null;
		  private Activity activity; 
		  private int idlayout;
		  private ArrayList<Friend> arraylist;
		  
		  public CustomAdapterRecents(Activity activity, int idlayout, List<Friend> listdb ) {
			 // The list is passed through as is; listRecents is the object being displayed.
			 super(activity, idlayout, listdb);
			 this.activity=activity;
			 this.idlayout=idlayout;
			 this.listdb=listdb;
			 arraylist = new ArrayList<Friend>();
	         arraylist.addAll(listdb);
			}
		
		/**
		 * Shows each recent partner with a relative time derived from the stored
		 * "dd/MM/yyyy_HH:mm" string. Minutes, hours and days are whole truncated differences from
		 * now: 30 minutes gives "30 Minutes Ago", 300 minutes on day 0 "5 Hours Ago", day 1
		 * "Yesterday at HH:mm", an older date in the current year "dd/MM at HH:mm", and an earlier
		 * year the full stored string.
		 */
		@SuppressLint("NewApi")
		public View getView(final int position, View convertView, ViewGroup parent) {
			if(convertView==null)
				convertView=activity.getLayoutInflater().inflate(idlayout, null);
				final TextView tv = (TextView) convertView.findViewById(R.id.tvFriendName1);
				final TextView tv1 = (TextView) convertView.findViewById(R.id.tvTime);
				SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy");
				final String currentYear  = sdf3.format(new Date());

				// Must match the pattern putsharedpreferences writes under "currentDateandTime".
				final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy_HH:mm");
				Date d1 = null;
				try {
					 d1 = format.parse(listdb.get(position).getCurrentDateandTime());
				} catch (java.text.ParseException e1) {
					e1.printStackTrace();
				}
				Date d2 = new Date();
				// Differences are computed in milliseconds and truncated, so 59 seconds counts as
				// 0 minutes.
				String minutes =String.valueOf(TimeUnit.MILLISECONDS.toMinutes(d2.getTime() - d1.getTime()));
				String hours =String.valueOf(TimeUnit.MILLISECONDS.toHours(d2.getTime() - d1.getTime()));
				String days =String.valueOf(TimeUnit.MILLISECONDS.toDays(d2.getTime() - d1.getTime()));

				// Exactly 60 minutes still shows as minutes; 61 minutes on the same day switches
				// to hours.
				if(Integer.parseInt(minutes)<=60 && Integer.parseInt(minutes)>0){
					tv1.setText(minutes +" Minutes Ago");
				} else if(days.equals("0") && Integer.parseInt(minutes)>60){
					tv1.setText(hours+" Hours Ago");
				} else if(days.equals("1")){
					tv1.setText("Yesterday at "+listdb.get(position).getCurrentTime());
				} else if(currentYear.equals(listdb.get(position).getCurrentYear())){
					tv1.setText(listdb.get(position).getCurrentDate()+" at "+listdb.get(position).getCurrentTime());
				}  else{
					tv1.setText(listdb.get(position).getCurrentDateandTime());
				}
				// Less than one minute overrides every branch above with "Just now".
				if(Integer.parseInt(minutes)==0) {tv1.setText("Just now");}
				// A stored time in the future, giving negative minutes, falls back to the full
				// stored string.
				if(Integer.parseInt(minutes)<0){tv1.setText(listdb.get(position).getCurrentDateandTime());}

				final TextView phone = (TextView) convertView.findViewById(R.id.tvPhone1);
				final Button btnSend=(Button)convertView.findViewById(R.id.btnSend1);
				final Button btnRequest=(Button)convertView.findViewById(R.id.btnRequest1);
				final ImageView img = (ImageView) convertView.findViewById(R.id.btnCall1);

				// Tapping the call icon places a call to the stored phone at once.
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//open phone
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:"+listdb.get(position).getPhone()));
						startActivity(callIntent);
				     }
					});

					// Same request flow as CustomAdapter, except that the recent entry is saved
					// with spaces, dashes and parentheses stripped from both numbers.
					btnRequest.setOnClickListener(new OnClickListener() {
				@Override
							 public void onClick(View v) {
								if(internet.isConnectingToInternet()){
									if(listdb.get(position).getPhonehascode().replace(" ", "").replace("-", "").replace("(", "").replace(")", "").equals(myUser.getUsername()))
									 		{
									 		Toast.makeText(getApplicationContext(), "Can not send yourself",Toast.LENGTH_LONG).show();
									 		}
									 		else
									 		{
										 	final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
											progressDialog.setMessage("Please Wait...");
											progressDialog.show();
											ParseQuery<ParseUser> query = ParseUser.getQuery();
											query.whereEqualTo("username",listdb.get(position).getPhonehascode().replace(" ", "").replace("-", "").replace("(", "").replace(")", ""));
											query.findInBackground(new FindCallback<ParseUser>() {
											 public void done(List<ParseUser> objects, ParseException e) {
												 if(e == null)
												  {
														if(objects.size()!=0)
														{
															ParseUser user = objects.get(0);
														// The push goes to the stripped number, which must
														// equal the partner's installation PHONE_NUMBER.
														sendRequest(listdb.get(position).getPhonehascode().replace(" ", "").replace("-", "").replace("(", "").replace(")", ""),user.getString("deviceType"));
														 //save sharedpreferences
														putsharedpreferences(listdb.get(position).getName(), listdb.get(position).getPhone().replace(" ", "").replace("-", "").replace("(", "").replace(")", ""), listdb.get(position).getPhonehascode().replace(" ", "").replace("-", "").replace("(", "").replace(")", ""));
														progressDialog.dismiss();
														}
														else
														{
														progressDialog.dismiss();
														final String nameFriend =listdb.get(position).getName();
														alertDialog.setTitle("Hey "+myUser.getString("name"));
														alertDialog.setMessage(nameFriend+" is not available on HeyFriend , but you can request his location through SMS");
														alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
														putsharedpreferences(listdb.get(position).getName(), listdb.get(position).getPhone(), listdb.get(position).getPhonehascode());
														SmsManager sm = SmsManager.getDefault();
														ArrayList<String> parts = sm.divideMessage("Hey "+nameFriend+","+myUser.getString("name")+" want to you share your location through Hey Friend\niOS app: https://itunes.apple.com/app/id954998075\nAndroid App: https://play.google.com/store/apps/details?id=com.ixderix.heyfriend");
														int numParts = parts.size();
														ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
														ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
														for(int i=0;i<numParts;i++)
														{
														sentIntents.add(PendingIntent.getBroadcast(getContext(), 0, new Intent("SMS_SENT"), 0));
														deliveryIntents.add(PendingIntent.getBroadcast(getContext(), 0, new Intent("SMS_DELIVERED"), 0));
														}
														sm.sendMultipartTextMessage(listdb.get(position).getPhone(), null, parts, sentIntents, deliveryIntents);

														}
														});
														alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
															progressDialog.dismiss();
														 	}
														});
													alertDialog.show();
													}
												 }
										      }
										});
									 	}
									}
								else
								{
									 internet.showSettingsAlert();
								}

							    }
								});
								// Same share flow as CustomAdapter; the self check strips only
								// spaces and dashes from the stored number.
								btnSend.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
								if(internet.isConnectingToInternet()){
								if(listdb.get(position).getPhonehascode().replace(" ", "").replace("-", "").equals(myUser.getUsername()))
							 		{
								 	Toast.makeText(getApplicationContext(), "Can not send yourself",Toast.LENGTH_LONG).show();
							 		}
							 		else
							 		{
								 	final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
									progressDialog.setMessage("Please Wait...");
									progressDialog.show();
								    ParseQuery<ParseUser> query = ParseUser.getQuery();
									query.whereEqualTo("username",listdb.get(position).getPhonehascode().replace(" ", "").replace("-", "").replace("(", "").replace(")", ""));
									query.findInBackground(new FindCallback<ParseUser>() {
										 public void done(List<ParseUser> objects, ParseException e) {
											 if(e == null) 
											  {
												 if(objects.size()!=0)
									                {
												ParseUser user = objects.get(0);
												//save sharedpreferences
											 	putsharedpreferences(listdb.get(position).getName(), listdb.get(position).getPhone().replace(" ", "").replace("-", ""),listdb.get(position).getPhonehascode());
											 	shareMyLocation(listdb.get(position).getPhonehascode().replace(" ", "").replace("-", ""),user.getString("deviceType"));
												progressDialog.dismiss();
												}
									            else
									            {
									            progressDialog.dismiss();
									            final String nameFriend =listdb.get(position).getName();
										        alertDialog.setTitle("Hey "+myUser.getString("name"));
										        alertDialog.setMessage(nameFriend+" is not available on HeyFriend , but you can send your location through SMS");
												alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												// Without a known position no SMS is sent and the
												// partner is not recorded.
												if(myLocation==null){Toast.makeText(MainActivity.this, getString(R.string.msg_location_unknown), Toast.LENGTH_LONG).show(); return;}
												putsharedpreferences(listdb.get(position).getName(), listdb.get(position).getPhone(),listdb.get(position).getPhonehascode());
												SmsManager sm = SmsManager.getDefault();
												ArrayList<String> parts = sm.divideMessage("Hey "+nameFriend+","+myUser.getString("name")+" shared to you location.Click this link to view him on Map:\nhttp://maps.apple.com/maps?q="+ myLocation.getLatitude()+","+myLocation.getLongitude()+"\nHey Friend iOS: https://itunes.apple.com/app/id954998075\nAndroid: https://play.google.com/store/apps/details?id=com.ixderix.heyfriend");
												int numParts = parts.size();
												ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
												ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
												for(int i=0;i<numParts;i++)
												{
												sentIntents.add(PendingIntent.getBroadcast(getContext(), 0, new Intent("SMS_SENT"), 0));
												deliveryIntents.add(PendingIntent.getBroadcast(getContext(), 0, new Intent("SMS_DELIVERED"), 0));
												}
												sm.sendMultipartTextMessage(listdb.get(position).getPhone(), null, parts, sentIntents, deliveryIntents);
												}
												});
										        alertDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
											    public void onClick(DialogInterface dialog, int which) {
												progressDialog.dismiss();
											 }
											});
											alertDialog.show();
											}
									  }
									}
								});
								 	}
								}
								else
								{
									internet.showSettingsAlert();
								}
								 }
								});
								// Unnamed entries are shown as "New Number".
								if(listdb.get(position).getName() == null)
								{
								tv.setText("New Number");
								}
								else
								{
								tv.setText(listdb.get(position).getName());
								}
								phone.setText(listdb.get(position).getPhone());

							return convertView;
								}

}
	
}
