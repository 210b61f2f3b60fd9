/*
 * Builds and posts one reminder notification for each incoming intent, using the day offset and
 * reminder type in its extras. onHandleIntent runs on the IntentService worker thread. It cancels
 * any earlier notification with the same id and picks the title and text string resources by name.
 * It then attaches a tap action that opens MainActivity with the same extras, which makes
 * MainActivity switch to the sellers tab.
 */
package cz.peldanor.otto_lenses_reminder;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class NotificationService extends IntentService {
	int dayBefore;
	int remindType;
	int notificationId;

	
	public NotificationService() {
        	super("NotificationService");
	}
	
	 @Override
	 protected void onHandleIntent(Intent intent) {
		
		dayBefore = intent.getExtras().getInt("dayBefore");
		remindType = intent.getExtras().getInt("remindType");
		
		Context ctx = this.getApplicationContext();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// For example, dayBefore 3 and remindType 2 give "181032", so the id is 181032; the same
		// pair always yields the same id, which the cancel below and the final notify share.
		int notificationId = Integer.valueOf("1810" + String.valueOf(dayBefore) + String.valueOf(remindType));
		
		// zrusim starou notifikaci se stejnym ID, pokud tu je nejaka
		notificationManager.cancel(notificationId);

		
		NotificationCompat.Builder mBuilder =
			new NotificationCompat.Builder(ctx);
		
		
		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(ctx, MainActivity.class);
		notifyIntent.putExtra("from", "service");
		notifyIntent.putExtra("dayBefore", this.dayBefore);
		notifyIntent.putExtra("remindType", this.remindType);
		
		// The fixed request code makes every notification from here share one PendingIntent, and
		// FLAG_UPDATE_CURRENT replaces its extras with the newest dayBefore and remindType.
		PendingIntent notifyPendingIntent = PendingIntent.getActivity(
			ctx,
			801018,
			notifyIntent,
			PendingIntent.FLAG_UPDATE_CURRENT
		);

		// For example, remindType 2 and dayBefore 3 give the title notification_examination_3d
		// and, since dayBefore > 0, the text notification_text_examination_universal. dayBefore 0
		// keeps the _in_day text, and any remindType other than 2 uses the lenses names.
		String itemTitle = "notification_" + ((remindType == 2) ? "examination" : "lenses")  + "_" + String.valueOf(dayBefore) + "d";
		String itemText = "notification_text_" + ((remindType == 2) ? "examination" : "lenses")  + "_in_day";
		
		if (dayBefore > 0) {
			itemText = "notification_text_" + ((remindType == 2) ? "examination" : "lenses")  + "_universal";
		}
		
		// getIdentifier returns 0 for a name with no string resource, and getString(0) then throws
		// Resources.NotFoundException.
		int notificationTitleId = this.getResources().getIdentifier(itemTitle, "string", this.getPackageName());
		int notificationTextId = this.getResources().getIdentifier(itemText, "string", this.getPackageName());		

		Notification n  = mBuilder.setContentTitle(this.getString(notificationTitleId))
				.setContentText(this.getString(notificationTextId))
				.setNumber(dayBefore)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(this.getString(notificationTextId)))
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(notifyPendingIntent)
				.build();

		// The notification is removed when tapped, and its sound and vibration use the device
		// defaults.
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults |= Notification.DEFAULT_SOUND;
		n.defaults |= Notification.DEFAULT_VIBRATE;
		
		notificationManager.notify(notificationId, n);
	 }
}
