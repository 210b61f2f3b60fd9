/*
 * Robolectric tests of the settings screen and of NotificationService. The first test stores a
 * lenses date directly, taps a lead-time preference, sets the remind time in TimePreference's
 * dialog and then takes the settings screen down, after which the alarms must match the new leads
 * and time. The notification tests run the service with the extras an alarm sends. They look up
 * the notification by the id built from "1810", dayBefore and remindType, compare its title and
 * text resources, and check that tapping a lenses notification opens the sellers tab.
 */
package cz.peldanor.otto_lenses_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndNotificationTest {

	/** Taps the preference with the given key in the settings list. */
	static void tap(SettingsActivity settings, String key) {
		ListView list = settings.getListView();
		// Clicks every row whose preference key matches, then idles so any dialog the click opens
		// is shown.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void leadTimeAndRemindTimeChosenInSettingsRebuildTheAlarmsOnLeaving() {
		Calendar changed = ReminderActivityTest.daysAgo(10);
		// The month is stored 1-based, as the reminder tab stores it, so the stored date is 10
		// days ago.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("remind_lenses.year", changed.get(Calendar.YEAR))
				.putInt("remind_lenses.month", changed.get(Calendar.MONTH) + 1)
				.putInt("remind_lenses.day", changed.get(Calendar.DAY_OF_MONTH)).commit();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		SettingsActivity settings = controller.get();

		// Tapping remind_7_days adds a 7-day lead, as the final check of leads 0, 3 and 7 shows.
		tap(settings, "remind_7_days");
		tap(settings, "remind_time");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.prefTimePicker);
		// No remind time is stored yet, so the dialog opens at the 10:00 default.
		assertEquals(10, (int) picker.getCurrentHour());
		picker.setCurrentHour(8);
		picker.setCurrentMinute(30);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(8, PreferenceManager.getDefaultSharedPreferences(settings).getInt("remind_time.hour", 0));
		// The alarms are checked only after pause, stop and destroy, because leaving the settings
		// screen rebuilds them.
		controller.pause().stop().destroy();

		List<Long> times = new ArrayList<Long>();
		for (ScheduledAlarm alarm : ReminderActivityTest.alarms(settings)) {
			times.add(alarm.triggerAtTime);
		}
		// 20 days left at 8:30 with leads 0, 3 and 7 give alarms 20, 17 and 13 days from today,
		// and exactly three of them.
		assertTrue(times.containsAll(ReminderActivityTest.alarmTimes(20, 8, 30, 0, 3, 7)) && times.size() == 3);
	}

	/** Runs NotificationService with the intent that its alarm sends, and returns what it shows. */
	static Notification notify(int dayBefore, int remindType) {
		Context app = RuntimeEnvironment.getApplication();
		Intent alarm = new Intent(app, NotificationService.class).putExtra("dayBefore", dayBefore).putExtra("remindType", remindType);
		NotificationService service = Robolectric.buildService(NotificationService.class, alarm).create().get();
		// onHandleIntent is called directly with the same intent an alarm would deliver.
		service.onHandleIntent(alarm);
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id is the digits joined and parsed as one int; dayBefore 3 and remindType 1 give the
		// id parsed from "181031".
		return shadowOf(manager).getNotification(Integer.valueOf("1810" + dayBefore + remindType));
	}

	static void assertShows(Notification notification, int title, int text) {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals(app.getString(title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(text), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void lensesNotificationThreeDaysBeforeOpensTheSellersTab() {
		Notification notification = notify(3, 1);
		assertShows(notification, R.string.notification_lenses_3d, R.string.notification_text_lenses_universal);

		// Starting the main screen with the notification's content intent must select tab3.
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
		assertEquals("tab3", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void dueDayAndExaminationNotificationsTakeTheirOwnTexts() {
		// remindType 1 is lenses and 2 is examination. dayBefore 0 takes the in-day text, and the
		// 3-day and 7-day leads take the universal text.
		assertShows(notify(0, 1), R.string.notification_lenses_0d, R.string.notification_text_lenses_in_day);
		assertShows(notify(7, 2), R.string.notification_examination_7d, R.string.notification_text_examination_universal);
		assertShows(notify(0, 2), R.string.notification_examination_0d, R.string.notification_text_examination_in_day);
	}
}
