/*
 * Launch screen: a cached Parse user is forwarded straight to MainActivity; otherwise the form
 * collects a name, a number and a dial code picked in ChooceCountryCode. register() normalizes the
 * number and signs up, falling back to a login when the number is taken, and registered() saves
 * the dial code and moves on.
 */
package com.ixderix.heyfriend.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixderix.heyfriend.ChooceCountryCode;
import com.ixderix.heyfriend.R;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

/**
 * The launcher: a signed-in user goes on to MainActivity; otherwise the user registers with a
 * name, a country code and a phone number. The username (and password) is the number written with
 * the country code, as MainActivity writes a friend's phonehascode.
 */
public class RegisterActivity extends Activity {
	private EditText edtName;
	private EditText edtPhone;
	private Button btnCode;
	private String codecountry = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the return, the form would still be built behind the forwarded screen.
		if (ParseUser.getCurrentUser() != null) {
			openMain();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		edtName = (EditText) findViewById(R.id.edtName);
		edtPhone = (EditText) findViewById(R.id.edtPhone);
		btnCode = (Button) findViewById(R.id.btnCode);
		btnCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 2; the pick comes back through onActivityResult with result code 2
				// and the dial code in the data1 extra.
				startActivityForResult(new Intent(RegisterActivity.this, ChooceCountryCode.class), 2);
			}
		});
		findViewById(R.id.btnRegister).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so a cancelled pick leaves codecountry unchanged, and
		// it stays null until a code is chosen.
		if (resultCode == 2) {
			codecountry = data.getStringExtra("data1");
			btnCode.setText(codecountry);
		}
	}

	private void register() {
		String name = edtName.getText().toString().trim();
		// Strips spaces, dashes and brackets only: "0 912-345 (678)" becomes "0912345678", while
		// dots or a plus sign would remain.
		String phone = edtPhone.getText().toString().replace(" ", "").replace("-", "").replace("(", "").replace(")", "");
		if (name.length() == 0 || phone.length() == 0 || codecountry == null) {
			Toast.makeText(this, "Please enter your name, country code and phone number", Toast.LENGTH_LONG).show();
			return;
		}
		// One leading zero is dropped before the code goes in front, so that example with +84
		// gives "+84912345678".
		if (phone.startsWith("0")) {
			phone = phone.substring(1);
		}
		final String username = codecountry + phone;
		ParseUser user = new ParseUser();
		user.setUsername(username);
		user.setPassword(username);
		user.put("name", name);
		user.signUpInBackground(new SignUpCallback() {
			public void done(ParseException e) {
				// A taken username means this number registered before, so the same pair is used
				// to log in instead. Every outcome, other errors included, ends in registered().
				if (e != null && e.getCode() == ParseException.USERNAME_TAKEN) {
					ParseUser.logInInBackground(username, username, new LogInCallback() {
						public void done(ParseUser user, ParseException e) {
							registered(e);
						}
					});
				} else {
					registered(e);
				}
			}
		});
	}

	private void registered(ParseException e) {
		if (e != null) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		// Saved only after success, in the preferences file MainActivity reads.
		getSharedPreferences(MainActivity.MyPREFERENCES, Context.MODE_PRIVATE).edit()
				.putString("codecountry", codecountry).commit();
		openMain();
	}

	private void openMain() {
		startActivity(new Intent(this, MainActivity.class));
		// finish() removes the form from the back stack, so back from the main screen does not
		// return here.
		finish();
	}
}
