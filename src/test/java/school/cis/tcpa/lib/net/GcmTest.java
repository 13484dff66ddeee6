package school.cis.tcpa.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import school.cis.tcpa.Activity_Main;
import school.cis.tcpa.R;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
	private final Application app = RuntimeEnvironment.getApplication();

	// the host's part: the broadcast reaches the manifest's receiver, and the service it starts runs
	private NotificationManager deliver(String type) {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("user_name", "Teacher Lee").putExtra("subject", "Trip").putExtra("content", "Bring lunch");
		if (type != null)
			gcm.putExtra("message_type", type);
		app.sendBroadcast(gcm);
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(GcmIntentService.class, service).create().startCommand(0, 1);
		for (Looper l : ShadowLooper.getAllLoopers())
			shadowOf(l).idle();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
	}

	@Test
	public void messagePostsNotificationThatOpensMain() throws Exception {
		Notification n = shadowOf(deliver(null)).getNotification(GcmIntentService.NOTIFICATION_ID);
		assertEquals("Teacher Lee", shadowOf(n).getContentTitle().toString());
		assertEquals("Trip - Bring lunch", shadowOf(n).getContentText().toString());
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		n.contentIntent.send();
		assertEquals(Activity_Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sendErrorAndDeletedPostNone() {
		assertNull(shadowOf(deliver("send_error")).getNotification(GcmIntentService.NOTIFICATION_ID));
		assertNull(shadowOf(deliver("deleted_messages")).getNotification(GcmIntentService.NOTIFICATION_ID));
	}
}
