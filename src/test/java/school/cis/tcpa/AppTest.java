package school.cis.tcpa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
		if (server != null)
			server.stop();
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
