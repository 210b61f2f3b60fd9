/*
 * Robolectric tests of the reminder tab: picking a lenses or examination date, the days-left
 * countdown and its colour, the alarms set for NotificationService, refused dates, the mirror
 * screen, and the settings and about buttons. The helpers build the tab through MainActivity, pick
 * a date through the real date picker dialog, compute expected alarm instants and read the alarms
 * Robolectric recorded. The expected values rest on a 30-day lenses period, a 365-day examination
 * period, 10:00 as the default remind time and default leads of 0 and 3 days.
 */
package cz.peldanor.otto_lenses_reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera.CameraInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

	/** The Reminder tab of the app started from its launcher. */
	static ReminderActivity reminderTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A launcher start selects tab1, so the reminder activity exists as soon as setup returns.
		return (ReminderActivity) main.getLocalActivityManager().getActivity("tab1");
	}

	static Calendar daysAgo(int days) {
		// Only the date moves and the current time of day stays; a negative count moves the date
		// into the future.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_YEAR, -days);
		return day;
	}

	/** Opens the date picker with the given button and picks the given day. */
	static void pickDate(ReminderActivity reminder, int button, Calendar day) {
		reminder.findViewById(button).performClick();
		// The first idle lets the click's posted work show the dialog before it is read, and the
		// second idle runs the date callback that the positive button triggers.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a 0-based month, the same as Calendar.MONTH.
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The alarm times that NotificationService is due at, for the given days left and leads. */
	static List<Long> alarmTimes(int remain, int hour, int minute, int... leads) {
		List<Long> times = new ArrayList<Long>();
		for (int lead : leads) {
			Calendar when = Calendar.getInstance();
			// Each alarm falls lead days before the due day, at the remind time with seconds and
			// milliseconds cleared. For example, remain 20 and lead 3 give 17 days from today at
			// 10:00:00.000.
			when.add(Calendar.DAY_OF_YEAR, remain - lead);
			when.set(Calendar.HOUR_OF_DAY, hour);
			when.set(Calendar.MINUTE, minute);
			when.set(Calendar.SECOND, 0);
			when.set(Calendar.MILLISECOND, 0);
			times.add(when.getTimeInMillis());
		}
		return times;
	}

	/** Alarms set through the given screen (Robolectric keeps them per context). */
	static List<ScheduledAlarm> alarms(Context screen) {
		// Alarms are read from the AlarmManager of the given context, so the screen that set them
		// must be passed.
		return shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void lensesDatePickedShowsDaysLeftAndSetsAlarmsAtDefaultLeads() {
		ReminderActivity reminder = reminderTab();
		Calendar picked = daysAgo(10);
		pickDate(reminder, R.id.btn_reminder_lenses, picked);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(reminder);
		assertEquals(picked.get(Calendar.YEAR), prefs.getInt("remind_lenses.year", 0));
		// The month is stored 1-based, so the picker's 0-based month is stored plus one.
		assertEquals(picked.get(Calendar.MONTH) + 1, prefs.getInt("remind_lenses.month", 0));
		assertEquals(picked.get(Calendar.DAY_OF_MONTH), prefs.getInt("remind_lenses.day", 0));
		TextView countdown = (TextView) reminder.findViewById(R.id.reminder_countdown_lenses);
		// A date picked 10 days ago with the 30-day period leaves 30 − 10 = 20 days, shown in gray
		// with the clock hidden.
		assertEquals("20", countdown.getText().toString());
		assertEquals(reminder.getResources().getColor(R.color.gray_text), countdown.getCurrentTextColor());
		assertEquals("dní", ((TextView) reminder.findViewById(R.id.reminder_days_lenses)).getText().toString());
		assertEquals(View.INVISIBLE, reminder.findViewById(R.id.reminder_clock_lenses).getVisibility());

		List<Long> times = new ArrayList<Long>();
		for (ScheduledAlarm alarm : alarms(reminder)) {
			// Each alarm must target NotificationService with remindType 1 for lenses. Its trigger
			// time must equal the one computed from its own dayBefore extra, so each lead is tied
			// to its instant.
			Intent sent = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(NotificationService.class.getName(), sent.getComponent().getClassName());
			assertEquals(1, sent.getIntExtra("remindType", 0));
			assertEquals(alarmTimes(20, 10, 0, sent.getIntExtra("dayBefore", -1)).get(0).longValue(), alarm.triggerAtTime);
			times.add(alarm.triggerAtTime);
		}
		// Both default leads, 0 and 3, must be present, and the size of two rules out any extra
		// alarm.
		assertTrue(times.containsAll(alarmTimes(20, 10, 0, 0, 3)) && times.size() == 2);
	}

	@Test
	public void overdueExaminationShowsRedAndSetsNoAlarm() {
		ReminderActivity reminder = reminderTab();
		pickDate(reminder, R.id.btn_reminder_examination, daysAgo(400));

		TextView countdown = (TextView) reminder.findViewById(R.id.reminder_countdown_examination);
		// 365 − 400 = −35. An overdue count is shown in red, and no alarm is set for a due day
		// already past.
		assertEquals("-35", countdown.getText().toString());
		assertEquals(reminder.getResources().getColor(R.color.red_text), countdown.getCurrentTextColor());
		assertTrue(alarms(reminder).isEmpty());
	}

	@Test
	public void daysLeftCountWholeDaysAcrossASpringClockChange() {
		// The old default zone is saved so the finally block can restore it for later tests.
		TimeZone before = TimeZone.getDefault();
		// Prague or Sydney is on summer time today; the last day before its change lies before it
		TimeZone zone = TimeZone.getTimeZone("Europe/Prague");
		if (!zone.inDaylightTime(daysAgo(0).getTime())) {
			zone = TimeZone.getTimeZone("Australia/Sydney");
		}
		TimeZone.setDefault(zone);
		try {
			int days = 1;
			// Counts back to the latest day not on summer time, so the picked day and today
			// straddle the spring change. That span holds a 23-hour day, so a count that divided
			// milliseconds by 24 hours would come out one day short.
			while (zone.inDaylightTime(daysAgo(days).getTime())) {
				days++;
			}
			ReminderActivity reminder = reminderTab();
			pickDate(reminder, R.id.btn_reminder_examination, daysAgo(days));
			// Days left must be exactly 365 minus the days counted back.
			assertEquals(String.valueOf(365 - days), ((TextView) reminder.findViewById(R.id.reminder_countdown_examination)).getText().toString());
		} finally {
			TimeZone.setDefault(before);
		}
	}

	@Test
	public void futureAndTooOldDatesAreRefusedWithTheirToast() {
		ReminderActivity reminder = reminderTab();
		// A future date and a date far in the past each get their own toast, and neither leaves a
		// stored date, countdown text or alarm.
		pickDate(reminder, R.id.btn_reminder_lenses, daysAgo(-1));
		assertEquals(reminder.getString(R.string.err_date_in_future), ShadowToast.getTextOfLatestToast());

		pickDate(reminder, R.id.btn_reminder_lenses, new GregorianCalendar(2000, Calendar.JUNE, 1));
		assertEquals(reminder.getString(R.string.err_date_too_old), ShadowToast.getTextOfLatestToast());

		assertFalse(PreferenceManager.getDefaultSharedPreferences(reminder).contains("remind_lenses.year"));
		assertEquals("", ((TextView) reminder.findViewById(R.id.reminder_countdown_lenses)).getText().toString());
		assertTrue(alarms(reminder).isEmpty());
	}

	@Test
	public void mirrorShowsTheFrontCameraPreviewOrTheErrorWithoutOne() {
		ReminderActivity reminder = reminderTab();
		reminder.findViewById(R.id.btn_mirror).performClick();
		Intent mirror = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CameraActivity.class.getName(), mirror.getComponent().getClassName());

		// First only a back camera is registered, so the screen toasts and finishes. Then a front
		// camera at index 1 with orientation 270 is opened, and its preview turns by (360 − 270) %
		// 360 = 90.
		CameraInfo back = new CameraInfo();
		back.facing = CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		CameraActivity noFront = Robolectric.buildActivity(CameraActivity.class, mirror).setup().get();
		assertEquals(reminder.getString(R.string.err_isnt_camera), ShadowToast.getTextOfLatestToast());
		assertTrue(noFront.isFinishing());

		CameraInfo front = new CameraInfo();
		front.facing = CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, mirror).setup().get();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		FrameLayout preview = (FrameLayout) camera.findViewById(R.id.camera_preview);
		CameraActivity.CameraPreview surface = (CameraActivity.CameraPreview) preview.getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The callbacks are invoked by hand so that surfaceCreated attaches the holder and starts
		// the preview.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue(shadowOf(surface.camera).isPreviewing());
		assertEquals(90, shadowOf(surface.camera).getDisplayOrientation());
	}

	@Test
	public void settingsAndAboutButtonsOpenTheirScreens() {
		ReminderActivity reminder = reminderTab();
		reminder.findViewById(R.id.btn_settings).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		reminder.findViewById(R.id.btn_about).performClick();
		Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Builds the about screen from the started intent so its text view can be checked.
		AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals(reminder.getString(R.string.txt_about), ((TextView) aboutScreen.findViewById(R.id.txt_about)).getText().toString());
	}
}
