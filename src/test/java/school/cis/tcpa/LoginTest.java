package school.cis.tcpa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	@Test
	public void startWithoutServerShowsToastAndLoginForm() {
		server.stop();
		server = null;
		Activity_Login a = Robolectric.setupActivity(Activity_Login.class);
		idle();
		assertEquals(a.getString(R.string.err_no_internet_connection), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.activity_login_linearlayout_login).getVisibility());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}
}
