/*
 * Turns incoming cloud messages into status-bar notifications. onHandleIntent runs on the
 * IntentService worker thread and reads the message type. It skips send-error and deleted-message
 * notices and passes any other non-empty payload to sendNotification. The wake lock is released
 * afterwards whether or not a notification was posted. The notification shows the sender name as
 * its title and "subject - content" as its text, and opens the main activity when tapped.
 */
package school.cis.tcpa.lib.net;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import school.cis.tcpa.Activity_Main;
import school.cis.tcpa.R;

public class GcmIntentService extends IntentService {
	/**
	 * Every notification uses this one id, so a new message replaces the notification already
	 * shown instead of adding another.
	 */
	public static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received	
		
		String messageType = gcm.getMessageType(intent);
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

			} else {
				// Any other message gets a notification.
				sendNotification(extras);
				
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		cisGcmBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	private void sendNotification(Bundle b) {		
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Intent notificationIntent = new Intent(this, Activity_Main.class);
		// SINGLE_TOP with CLEAR_TOP brings an already running main activity to the front instead
		// of stacking a new copy.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
		        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		// FLAG_UPDATE_CURRENT reuses the pending intent with request code 0 and refreshes its
		// contents for each new message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);	
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
		.setAutoCancel(true)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(b.getString("user_name"));
		// The expanded view shows the whole text, while the collapsed view set below shows the
		// same text on one line.
		mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(b.getString("subject")+" - "+b.getString("content")));
		mBuilder.setContentText(b.getString("subject")+" - "+b.getString("content"));	
		mBuilder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE);
		
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

}
