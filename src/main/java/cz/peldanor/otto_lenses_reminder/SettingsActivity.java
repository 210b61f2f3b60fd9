package cz.peldanor.otto_lenses_reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Rebuilds both reminders' alarms when the settings screen closes, so changed lead-time switches
 * or alarm time take effect.
 */
public class SettingsActivity extends PreferenceActivity {

	Context context;
	
	/**
	 * Shared by the helpers just as in ReminderActivity. onDestroy switches these fields to
	 * examination after handling lenses.
	 */
	String prefsKey = "remind_lenses";
	int reminderType = 1; // 1 = lenses | 2 = examination
	
	/* Last day before X days for creating notifications, etc. */
	private int[] requestCodesNrArray = { 0, 1, 2, 3, 7 };
    /* String for PendingIntent code and translation key */
    private String[] requestCodesArray = { "remind_in_day", "remind_1_day", "remind_2_days", "remind_3_days", "remind_7_days" };
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		/* Load preferences from XML resource */
		addPreferencesFromResource(R.xml.settings);
		
		context = this;
	}
	
	/**
	 * After leaving the Settings preferences, the alarms are created again
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/* Set the reminder for lenses
		 */
		if (wasDateAlreadySet(prefsKey)) {
			createNotifications(reminderType);
		}
		/* Set the reminder for examination
		 */
		prefsKey = "remind_examination";
		reminderType = 2;
		if (wasDateAlreadySet(prefsKey)) {
			createNotifications(reminderType);
		}
	}

	private boolean wasDateAlreadySet(String prefsKey) {
		boolean wasAlreadySet = false;
		
		int hlpY = getPrefsInt(this, prefsKey+".year", -1);
		int hlpM = getPrefsInt(this, prefsKey+".month", -1);
		int hlpD = getPrefsInt(this, prefsKey+".day", -1);

		if (hlpY >= 0 && hlpM >= 0 && hlpD >= 0) {
			wasAlreadySet = true;
		}
		return wasAlreadySet;
	}
	
	/**
	 * Create notifications X days before the due date
	 * (date of alert can be changed in Settings)
	 * 
	 * Requires createNewNotification function.
	 */
	private void createNotifications(int reminderType) {
		if (wasDateAlreadySet(prefsKey)) {
			removeAllNotifications(reminderType);
			
			for (int i=0; i<requestCodesArray.length; i++) {
				/* Create new notification for each requestCode only if
				 * switch in preferences is active!
				 * Default "value on" for last day before and 3 days before.
				 */
				boolean defaultValue = false;
				if (i==0 || i==3) {
					defaultValue = true;
				}
				boolean checkedPrefs = getPrefsBoolean(context, requestCodesArray[i], defaultValue);
				if (checkedPrefs == true) {
					createNewNotification(reminderType, requestCodesNrArray[i], requestCodesArray[i]);
				}
				
			}
			
		}		
	}

	/**
	 * Uses the same "1810" + lead days + type codes as ReminderActivity, so alarms set from either
	 * screen are cancelled here.
	 */
	private void removeAllNotifications(int remindType) {
		String requestCode;
		/* 
		 * Ready system AlarmManager
		 */
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		for (int i=0; i<requestCodesNrArray.length; i++) {
		
			/* 
			 * Remove alarm always, when user changes previously set date.  */
			requestCode = "1810"+String.valueOf(requestCodesNrArray[i])+String.valueOf(remindType);
			Intent intent = new Intent(this, NotificationService.class);

			PendingIntent pi = PendingIntent.getService(context, Integer.valueOf(requestCode), intent, 0);
			alarmManager.cancel(pi);
			logMessage("SettingsActivity: removeAllNotifications ("+prefsKey+") - code: "+requestCode);

		}
	}
	
	/**
	 * Create new notification the given number of days before the due date.
	 * @param requestCode number of days before the due date
	 */	
	private void createNewNotification(int remindType, int requestCode, String key) {
		int reminderFor = (int) return_dateDiff(remindType);

		/* Date of notification, time of day taken from preferences */
        Calendar remindDate = Calendar.getInstance();
		/* Create only if the notification is set for future ! */
		if (reminderFor >= requestCode) { 
	        // Alarm day is today plus (remaining - lead) days, at the stored hour and minute
	        // (default 10:00).
	        remindDate.add(Calendar.DAY_OF_YEAR, (-1)*requestCode + reminderFor);
	        remindDate.set(Calendar.HOUR_OF_DAY, getPrefsInt(context, "remind_time.hour", 10));
	        remindDate.set(Calendar.MINUTE, getPrefsInt(context, "remind_time.minute", 0));
	        remindDate.set(Calendar.SECOND, 0);
	        remindDate.set(Calendar.MILLISECOND, 0);
	        long remindedWhen;
	        remindedWhen = remindDate.getTimeInMillis();
	        final Date reminderDate = remindDate.getTime();
	
	        /* 
			 * Ready system AlarmManager
			 */
	        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		        
			/* 
			 * Set new alarm
			 */
			String requestCode_hlp = "1810"+String.valueOf(requestCode)+String.valueOf(remindType);
			Intent intent = new Intent(this, NotificationService.class);
			intent.putExtra("dayBefore", requestCode);
			intent.putExtra("remindType", remindType);
			PendingIntent pi = PendingIntent.getService(context, Integer.valueOf(requestCode_hlp), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmManager.set(AlarmManager.RTC, remindedWhen, pi);
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
			logMessage("SettingsActivity: createNewNotification (rozdil: "+reminderFor+", upoz. predem dnu: "+requestCode+", upozorneni: "+dateFormat.format(reminderDate)+")");
		} else { // do not create alert because time difference is too low 
			logMessage("SettingsActivity: createNewNotification (rozdil: "+reminderFor+" - upozorneni se nevytvori (pozadovano na dnu: "+requestCode+"))");
		}
	}
	
	private long return_dateDiff(int remindType) {
		/* Get saved date */
		long remain = 0;
		int setYear = getPrefsInt(this, prefsKey+".year", 0);
		int setMonth = getPrefsInt(this, prefsKey+".month", 0);
		int setDay = getPrefsInt(this, prefsKey+".day", 0);
		logMessage("return_dateDiff ("+remindType+" | "+prefsKey+" | "+setYear+"-"+setMonth+"-"+setDay+")");
		
		// Unlike ReminderActivity, the date is not validated here. Any stored non-negative triple
		// is used to compute the remaining days.
		if (wasDateAlreadySet(prefsKey)) {

		    Calendar setDate = Calendar.getInstance();
		    /* Calendar stores months indexed from 0 to 11 */
		    setDate.set(Calendar.YEAR, setYear); setDate.set(Calendar.MONTH, setMonth-1); setDate.set(Calendar.DAY_OF_MONTH, setDay);
		    
		    long daysDiff;
			Calendar curDate = Calendar.getInstance();
		    daysDiff = Math.round((curDate.getTimeInMillis() - setDate.getTimeInMillis()) / (1000.0 * 60 * 60 * 24));
			if (remindType == 2) {
				remain = getResources().getInteger(R.integer.conf_examination_reminder_days) - daysDiff;
			} else {
				remain = getResources().getInteger(R.integer.conf_lensis_reminder_days) - daysDiff;
			}
		}
		return remain;
	}
	
	/*
	 * Reads an int preference; returns 0 when reading fails.
	 */ 
	public Integer getPrefsInt(Context ctx, String key, int default_value) {
	    int prefsInt = 0;
        try {
        	prefsInt = PreferenceManager.getDefaultSharedPreferences(ctx).getInt(key, default_value);
        } catch (Exception e) {
            logMessage("SettingsActivity: Nelze načíst Integer preference "+key+", protože: "+e);
        }
        return prefsInt;
	}
	
	public boolean getPrefsBoolean(Context ctx, String key, boolean default_value) {
	    boolean prefsBoolean = false;
        try {
        	prefsBoolean = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key, default_value);
        } catch (Exception e) {
            logMessage("SettingsActivity: Nelze načíst Boolean preference "+key+", protože: "+e);
        }
        return prefsBoolean;
	}
	
	/* Logs only when conf_debug is set to 1 */
	private void logMessage(String message) {
		if (message.length() >= 1 && getResources().getInteger(R.integer.conf_debug) == 1) {
			Log.d("OTTO", message);
		}
	}
	
}
