package school.cis.tcpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import school.cis.tcpa.lib.db.CISDBHelper;

public class LoginTest extends AppTest {

	private SharedPreferences sp() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String error(View v, int id) {
		CharSequence e = ((EditText) v.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	@Test
	public void startWithoutServerShowsToastAndLoginForm() {
		server.stop();
		server = null;
		Activity_Login a = start(Activity_Login.class, null);
		assertEquals(a.getString(R.string.err_no_internet_connection), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.activity_login_linearlayout_login).getVisibility());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void startWithoutServerOpensMainWhenUidStored() {
		server.stop();
		server = null;
		sp().edit().putString("uid", "s01").putString("name", "Student Wang").commit();
		next(start(Activity_Login.class, null), Activity_Main.class);
		assertEquals("Student Wang", Activity_Main.tv_subactionbar_left.getText().toString());
	}

	@Test
	public void unboundDeviceShowsLoginForm() {
		Activity_Login a = start(Activity_Login.class, null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.activity_login_linearlayout_login).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void logInThenBoundDeviceOpensMainAtStart() {
		new CISDBHelper(RuntimeEnvironment.getApplication()).insertDataToContacts("c9", "old", "{}");
		logIn("s01");
		assertEquals("s01", sp().getString("uid", ""));
		for (String request : server.log)
			assertFalse(request, request.contains("pw="));
		assertEquals(0, new CISDBHelper(RuntimeEnvironment.getApplication()).getAllData("contacts").getCount());
		leaveApp();

		// another uid stored than the one the device is bound to: it and the database are replaced
		sp().edit().putString("uid", "t01").commit();
		new CISDBHelper(RuntimeEnvironment.getApplication()).insertDataToContacts("c9", "old", "{}");
		next(start(Activity_Login.class, null), Activity_Main.class);
		assertEquals("Student Wang", Activity_Main.tv_subactionbar_left.getText().toString());
		assertEquals("s01", sp().getString("uid", ""));
		assertEquals(0, new CISDBHelper(RuntimeEnvironment.getApplication()).getAllData("contacts").getCount());
	}

	@Test
	public void logInErrors() {
		Activity_Login a = start(Activity_Login.class, null);
		submit(a, R.id.activity_login_edittext_account, "s01", R.id.activity_login_edittext_password, "",
				R.id.activity_login_button_submit);
		assertEquals(a.getString(R.string.err_field_required), error(a.getWindow().getDecorView(),
				R.id.activity_login_edittext_password));
		assertNull(error(a.getWindow().getDecorView(), R.id.activity_login_edittext_account));
		assertNull(ShadowToast.getTextOfLatestToast());

		submit(a, R.id.activity_login_edittext_account, "s01", R.id.activity_login_edittext_password, "bad",
				R.id.activity_login_button_submit);
		assertEquals(a.getString(R.string.err_wrong_accout_password), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void switchAccount() {
		Activity_Main m = logIn("s01");
		m.findViewById(R.id.activity_main_actionbar_imagebutton_left).performClick();
		idle();
		assertEquals(m.getString(R.string.action_settings), Activity_Main.tv_subactionbar_right.getText().toString());

		submit(m, R.id.fragment_setting_edittext_account, "", R.id.fragment_setting_edittext_password, "1234",
				R.id.fragment_setting_button_submit);
		assertEquals(m.getString(R.string.err_field_required), error(m.getWindow().getDecorView(),
				R.id.fragment_setting_edittext_account));
		submit(m, R.id.fragment_setting_edittext_account, "t01", R.id.fragment_setting_edittext_password, "bad",
				R.id.fragment_setting_button_submit);
		assertEquals(m.getString(R.string.err_wrong_accout_password), ShadowToast.getTextOfLatestToast());

		submit(m, R.id.fragment_setting_edittext_account, "t01", R.id.fragment_setting_edittext_password, "1234",
				R.id.fragment_setting_button_submit);
		assertEquals("t01", sp().getString("uid", ""));
		assertEquals("Teacher Lee", Activity_Main.tv_subactionbar_left.getText().toString());
		assertEquals(m.getString(R.string.action_write), ((TextView) Activity_Main.bt_actionbar_right).getText().toString());

		// back to the list before the answer comes
		m.findViewById(R.id.activity_main_actionbar_imagebutton_left).performClick();
		idle();
		((EditText) m.findViewById(R.id.fragment_setting_edittext_account)).setText("s01");
		((EditText) m.findViewById(R.id.fragment_setting_edittext_password)).setText("1234");
		leaveBeforeTheAnswer(m, R.id.fragment_setting_button_submit);
		assertEquals(m.getString(R.string.action_write), ((TextView) Activity_Main.bt_actionbar_right).getText().toString());
	}

	@Test
	public void settingsWriteOpensDraft() {
		Activity_Main m = logIn("s01");
		m.findViewById(R.id.activity_main_actionbar_imagebutton_left).performClick();
		idle();
		Activity_Main.bt_actionbar_right.performClick();
		idle();
		assertEquals(m.getString(R.string.draft), Activity_Main.tv_subactionbar_right.getText().toString());
	}
}
