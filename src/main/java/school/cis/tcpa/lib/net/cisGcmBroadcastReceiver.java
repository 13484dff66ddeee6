package school.cis.tcpa.lib.net;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

// Receives GCM's broadcast and hands it to GcmIntentService, holding a wake lock until it is done.
public class cisGcmBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setComponent(new ComponentName(context, GcmIntentService.class));
		startWakefulService(context, intent);
	}
}
