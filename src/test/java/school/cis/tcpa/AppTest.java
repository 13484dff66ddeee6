package school.cis.tcpa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import school.cis.api.CISapi;
import server.SchoolServer;

// Runs the app against the stand-in school server on a local port; AsyncTasks run at once.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final int PORT = freePort();

	static {
		System.setProperty("cis.server", "http://127.0.0.1:" + PORT + "/");
		System.setProperty("cis.server2", "http://127.0.0.1:" + PORT + "/");
	}

	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	protected SchoolServer server;

	@Before
	public void setUp() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (Class<?> c : new Class<?>[] { CISapi.class, Fragment_message_list.class, Fragment_message_detail.class,
				Fragment_message_draft.class, Fragment_contacts.class, Fragment_setting.class }) {
			for (Field field : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()
						&& field.getType() != String.class) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
		server = new SchoolServer(PORT, "stubs/server/school.txt").start();
	}

	@After
	public void tearDown() {
		leaveApp();
		if (server != null)
			server.stop();
	}

	// from the app's start: the login form, then Activity_Main
	protected static Activity_Main logIn(String account) {
		Activity_Login login = start(Activity_Login.class, null);
		submit(login, R.id.activity_login_edittext_account, account, R.id.activity_login_edittext_password, "1234",
				R.id.activity_login_button_submit);
		return next(login, Activity_Main.class);
	}

	protected static void submit(Activity a, int account, String accountText, int password, String passwordText,
			int button) {
		((EditText) a.findViewById(account)).setText(accountText);
		((EditText) a.findViewById(password)).setText(passwordText);
		a.findViewById(button).performClick();
		idle();
	}

	protected static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return start(c, i);
	}

	protected static <T extends Activity> T start(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		started.add(a);
		idle();
		return a.get();
	}

	// the user leaves the app: its activities stop as the system would stop them
	protected static void leaveApp() {
		for (ActivityController<?> a : started)
			a.pause().stop().destroy();
		started.clear();
		idle();
	}

	// the user presses Back before the server's answer to this click comes
	protected static void leaveBeforeTheAnswer(Activity a, int button) {
		List<Runnable> answer = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(answer::add);
		a.findViewById(button).performClick();
		a.onBackPressed();
		idle();
		answer.get(0).run();
		idle();
	}

	protected static String get(String path) throws IOException {
		try (InputStream in = new URL("http://127.0.0.1:" + PORT + "/tcpa/" + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int freePort() {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
