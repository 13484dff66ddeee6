/*
 * Runs the login screen: each time the screen resumes it asks the server for the status of the
 * stored uid, and it sends a register request when the user submits an account and password. Both
 * requests report back through one Handler, which uses msg.what to tell the replies apart. A reply
 * carrying a uid saves "uid" and "name" to the default SharedPreferences and opens Activity_Main.
 * A missing or unreadable reply shows the login form or an error toast. A connection error still
 * opens Activity_Main when a uid is already stored.
 */
package school.cis.tcpa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;

import school.cis.api.net.Asynctask_getStatus;
import school.cis.api.net.Asynctask_register;
import school.cis.tcpa.lib.CONST;
import school.cis.tcpa.lib.db.CISDBHelper;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class Activity_Login extends AppCompatActivity implements OnClickListener {

	private String account;
	private String password;

	private LinearLayout ll_loading;
	private RelativeLayout ll_login;
	private EditText et_account, et_password;
	private Button bt_submit;

	// Default preferences; the "uid" and "name" keys written here are read later by Activity_Main
	// and its fragments.
	private SharedPreferences sp;

	// Created during construction on the UI thread, so handleMessage runs there and can change
	// views directly.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// On a connection error, a non-empty stored uid counts as an earlier login, so the
			// user goes on to the main screen without a network.
			case CONST.asynctaskMark.ConnectionErr:
				Toast t0 = Toast.makeText(
						getApplicationContext(),
						R.string.err_no_internet_connection,
						Toast.LENGTH_SHORT);
				t0.setGravity(Gravity.CENTER, 0, 0);
				t0.show();

				if (!sp.getString("uid", "").equals("")) {
					Intent i = new Intent();
					i.setClass(getApplicationContext(), Activity_Main.class);
					startActivity(i);
					finish();
				} else {
					ll_loading.setVisibility(View.INVISIBLE);
					ll_login.setVisibility(View.VISIBLE);
				}
				break;
			case CONST.asynctaskMark.register:
				try {
					// The reply must be a JSON array with uid at index 0 and name at index 1. For
					// example, ["42","Amy"] stores uid 42 and name Amy, while a null at index 0
					// means the credentials were rejected.
					JSONArray ja_register = new JSONArray(msg.obj.toString());
					if (!ja_register.isNull(0)) {
						// save data to preference
						CISDBHelper db = new CISDBHelper(getApplicationContext());
						// Local database rows are removed before the new account is stored, so
						// data from a previous account does not carry over.
						db.removeAll();
						
						sp.edit().putString("uid", ja_register.getString(0))
								.commit();
						sp.edit().putString("name", ja_register.getString(1))
								.commit();

						// finish() takes the login screen off the back stack, so Back from the
						// main screen does not return here.
						Intent i = new Intent();
						i.setClass(getApplicationContext(), Activity_Main.class);
						startActivity(i);
						finish();
					} else {
						Toast t = Toast.makeText(
								getApplicationContext(),
								R.string.err_wrong_accout_password,
								Toast.LENGTH_SHORT);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				} catch (JSONException e) {
					Toast t = Toast.makeText(getApplicationContext(),
							R.string.err_wrong_accout_password,
							Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					e.printStackTrace();
				}
				break;
			case CONST.asynctaskMark.getStatus:
				try {

					JSONArray ja_getStatus = new JSONArray(msg.obj.toString());

					if (!ja_getStatus.isNull(0)) {
						// Preferences and the database are wiped only when the server's uid
						// differs from the stored one. For example, stored "42" against a reply of
						// "42" keeps cached data, while "42" against "57" clears everything first.
						if (!sp.getString("uid", "").equals(
								ja_getStatus.getString(0))) {
							sp.edit().clear().commit();
							CISDBHelper db = new CISDBHelper(getApplicationContext());
							db.removeAll();
						}

						sp.edit().putString("uid", ja_getStatus.getString(0))
								.commit();
						sp.edit().putString("name", ja_getStatus.getString(1))
								.commit();

						Intent i = new Intent();
						i.setClass(getApplicationContext(), Activity_Main.class);
						startActivity(i);
						finish();

					} else {
						ll_loading.setVisibility(View.INVISIBLE);
						ll_login.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					ll_loading.setVisibility(View.INVISIBLE);
					ll_login.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getSupportActionBar().hide();
		sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		settingView();
	}

	private void settingView() {
		ll_loading = (LinearLayout) findViewById(R.id.activity_login_linearlayout_loading);
		ll_login = (RelativeLayout) findViewById(R.id.activity_login_linearlayout_login);
		et_account = (EditText) findViewById(R.id.activity_login_edittext_account);
		et_password = (EditText) findViewById(R.id.activity_login_edittext_password);
		bt_submit = (Button) findViewById(R.id.activity_login_button_submit);
		
		// The loading view stays visible until the status reply decides between the form and the
		// main screen.
		ll_loading.setVisibility(View.VISIBLE);
		ll_login.setVisibility(View.INVISIBLE);
		bt_submit.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume clears the form and repeats the status check, so returning to this screen
		// re-validates the stored uid.
		et_account.setError(null);
		et_password.setError(null);
		et_account.setText("");
		et_password.setText("");
		// The stored uid is sent as "" when nobody has logged in yet.
		new Asynctask_getStatus(getApplicationContext(), handler).execute(
				CONST.apiURL.getStatus, CONST.SENDER_ID,
				sp.getString("uid", ""));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_login_button_submit:
			// Both fields are checked before any return, so both "required" errors can show at
			// once.
			Boolean valid = true;
			account = et_account.getText().toString().trim();
			password = et_password.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				et_account.setError(getString(R.string.err_field_required));
				valid = false;
			}

			if (TextUtils.isEmpty(password)) {
				et_password.setError(getString(R.string.err_field_required));
				valid = false;
			}

			if (valid) {
				// The result comes back to handler under the register mark.
				new Asynctask_register(getApplicationContext(), handler)
						.execute(CONST.apiURL.register,
								CONST.SENDER_ID, account,
								password);
			}
			break;
		}
	}
}
