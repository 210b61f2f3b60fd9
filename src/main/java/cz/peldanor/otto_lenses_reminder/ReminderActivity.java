package cz.peldanor.otto_lenses_reminder;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Main screen with two reminders, lenses (type 1) and examination (type 2). Both share prefsKey
 * and reminderType, so every helper works on whichever reminder those two fields currently name.
 */
public class ReminderActivity extends FragmentActivity {

	/**
	 * Must stay in step with prefsKey. The helpers read the date through prefsKey but choose the
	 * day limit and alarm code through this value.
	 */
	int reminderType = 1; // 1 = lenses | 2 = examination 

	String prefsKey = "remind_lenses";
	
	/* ReminderActivity context */
	Context context;

	/* Last day before X days for creating notifications, etc. */
    private int[] requestCodesNrArray = { 0, 1, 2, 3, 7 };
    /* String for PendingIntent code and translation key */
    private String[] requestCodesArray = { "remind_in_day", "remind_1_day", "remind_2_days", "remind_3_days", "remind_7_days" };

    /* 
	 * Workaround for DatePickerDialog.OnDateSetListener.onDateSet being called twice at once;
	 * only every second call is handled.
	 */
	int timeCalled = 1;
	
	/**
	 * Read once in onCreate and compared against the GINGERBREAD level to hide the mirror button.
	 */
	private int currentapiVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// current Android API version
		currentapiVersion = Build.VERSION.SDK_INT;

		// Set the screen layout resource...
		setContentView(R.layout.activity_reminder);
		
		context = this;

		/* OnClick listener for 'Set lenses date' button */
		findViewById(R.id.btn_reminder_lenses).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// prefsKey is set before showDatePicker because the picker defaults, and later
				// onDateSet, read and store under this key.
				prefsKey = "remind_lenses";
				reminderType = 1;
				logMessage("onClick ("+reminderType+")");
				showDatePicker();
			}
		});

		/* OnClick listener for 'Set examination date' button */
		findViewById(R.id.btn_reminder_examination).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				prefsKey = "remind_examination";
				reminderType = 2;
				logMessage("onClick ("+reminderType+")");
				showDatePicker();
			}
		});
		
		/* Hide 'Mirror' button on API level 9 and older */
		if(currentapiVersion <= Build.VERSION_CODES.GINGERBREAD) {
			findViewById(R.id.btn_mirror).setVisibility(View.GONE);
		}
		
		/* OnClick listener for 'Mirror' button */
		findViewById(R.id.btn_mirror).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent cameraIntent = new Intent(ReminderActivity.this, CameraActivity.class);
				startActivity(cameraIntent); 
			}
		});

		/* OnClick listener for 'Settings' button */
		findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent settingsIntent = new Intent(ReminderActivity.this, SettingsActivity.class);
				startActivity(settingsIntent); 
			}
		});

		/* OnClick listener for 'About' button */
		findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent aboutIntent = new Intent(ReminderActivity.this, AboutActivity.class);
				startActivity(aboutIntent); 
			}
		});
		
		// Runs with the field defaults (remind_lenses, type 1). The fields are then switched and
		// left on examination until a button click resets them.
		show_dateDiff(1); // show lenses date
		prefsKey = "remind_examination";
		reminderType = 2;
		show_dateDiff(2); // show examination date
	}

	public void showDatePicker() {
		logMessage("ReminderActivity : showDatePicker : "+String.valueOf(reminderType));
		DatePickerFragment date = new DatePickerFragment();
		
		/* 
		 * Reset the double-call counter used in onDateSet.
		 */
		timeCalled = 1;
		
		/* 
		 * Set default value for the picker (current date or an already saved date)
		 * passed as DatePickerFragment arguments.
		 */
		Calendar c = Calendar.getInstance();
		Bundle args = new Bundle();
		// A positive remaining-days value needs a stored date that still passes
		// isDateSetCorrectly. An overdue, missing or invalid date falls back to today.
		if (return_dateDiff(reminderType)>0) {
			/* Set prev saved values for the picker */
			args.putInt("year", getPrefsInt(this, prefsKey+".year", c.get(Calendar.YEAR)));
			// Prefs hold the month as 1 to 12 and the picker expects 0 to 11. The default gets +1
			// so that the -1 applies evenly to both cases.
			args.putInt("month", getPrefsInt(this, prefsKey+".month", c.get(Calendar.MONTH)+1)-1);
			args.putInt("day", getPrefsInt(this, prefsKey+".day", c.get(Calendar.DATE)));
			args.putString("dialogMessage",getResources().getString( (reminderType != 2 ? R.string.desc_when_new_lens : R.string.desc_when_last_examination) ) );
		} else {
			args.putInt("year", c.get(Calendar.YEAR));
			args.putInt("month", c.get(Calendar.MONTH));      
			args.putInt("day", c.get(Calendar.DATE));      
		args.putString("dialogMessage",getResources().getString(
				(reminderType != 2 ? R.string.desc_when_new_lens : R.string.desc_when_last_examination )
		));
		}
					
        date.setArguments(args);
        
        /**
         * Set Call back to capture selected date
         */
        date.setCallBack(ondate);
        date.show(getSupportFragmentManager(), "Date Picker");
	}

     /**
      * Stores and acts on the date only on even calls. showDatePicker resets the counter to 1, so
      * the first call after opening the picker (count 2) is handled and the repeat (count 3) is
      * ignored.
      */
     DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			timeCalled++;
			if (timeCalled % 2 == 0) {
				logMessage("onDateSet ("+prefsKey+" | "+reminderType+" ("+timeCalled+"))");
				/* 
				 * Month in DateSetListener is computed from 0 = January to 11 = December
				 */
				int monthOfYear2 = monthOfYear;
				// The picker gives months as 0 to 11. Prefs and isDateSetCorrectly use 1 to 12, so
				// March (2) is stored as 3.
				monthOfYear2++;
				if (isDateSetCorrectly(year, monthOfYear2, dayOfMonth)) {
					storeDateToSharedPreferences(year, monthOfYear2, dayOfMonth);
					show_dateDiff(reminderType);
					// The new date is stored before alarms are rebuilt, because
					// createNewNotification recomputes the remaining days from prefs.
					createNotifications(reminderType);
				}
			}
				
		}
	 };
	 
	 /**
	  * Writes under the current prefsKey with month as 1 to 12. commit() is synchronous, so the
	  * next read sees the new values.
	  */
	 private void storeDateToSharedPreferences(int year, int monthOfYear, int dayOfMonth) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(prefsKey+".year", year);
		editor.putInt(prefsKey+".month", monthOfYear);
		editor.putInt(prefsKey+".day", dayOfMonth);
		editor.commit();	
	 }
	 
	/* Show difference between due day (set in date picker)
	 * and today.
	 */
	private void show_dateDiff(int remindType) {
		logMessage("show_dateDiff ("+remindType+")");
		long remain = return_dateDiff(remindType);

		if (remindType == 2) {
			/* Clock icon for examination */
			final View clock2 = findViewById(R.id.reminder_clock_examination);
			final TextView tw_reminder2_diff = (TextView) findViewById(R.id.reminder_countdown_examination);
				if (wasDateAlreadySet(prefsKey)) {
					/* Examination */
					clock2.setVisibility(View.INVISIBLE);
					if (remain >= 1) {
						tw_reminder2_diff.setTextColor(getResources().getColor(R.color.gray_text));
						tw_reminder2_diff.setText(String.valueOf(remain));
					} else {
						/* Set to red color when examination is overdue */
						tw_reminder2_diff.setTextColor(getResources().getColor(R.color.red_text));
						tw_reminder2_diff.setText(String.valueOf(remain));
					}
				} else { // date was not set
					clock2.setVisibility(View.VISIBLE);
					tw_reminder2_diff.setText("");
				}
		} else {
			/* Clock icon for lenses */
			final View clock1 = findViewById(R.id.reminder_clock_lenses);
			final TextView tw_reminder1_diff = (TextView) findViewById(R.id.reminder_countdown_lenses);
			final TextView tw_reminder1_days = (TextView) findViewById(R.id.reminder_days_lenses);
			// Values below -99 are treated as unset, which shows the clock icon and empty text
			// instead of a large overdue count.
			if (wasDateAlreadySet(prefsKey) && remain >= -99) {

				/* Old date was set at least once 
				 * Lenses */
				clock1.setVisibility(View.INVISIBLE);
				if (remain >= 1) {
					/* Show days left */
					tw_reminder1_diff.setText(String.valueOf(remain));
					int int_remain = (int) remain;
					/* Set gray color */
					tw_reminder1_diff.setTextColor(getResources().getColor(R.color.gray_text));
					tw_reminder1_days.setText(getResources().getQuantityString(R.plurals.day_inflected, int_remain));
				} else {
					/* Show overdue days */ 
					tw_reminder1_diff.setText(String.valueOf(remain));
					// The plural needs a non-negative count, so overdue days use the absolute
					// value. For example, -4 selects the plural for 4.
					int int_remain = (int) Math.abs(remain);
					/* Set red color */
					tw_reminder1_diff.setTextColor(getResources().getColor(R.color.red_text));
					tw_reminder1_days.setText(getResources().getQuantityString(R.plurals.day_inflected, int_remain));
				}
			} else { // date was not set
				clock1.setVisibility(View.VISIBLE);
				tw_reminder1_diff.setText("");
				tw_reminder1_days.setText("");
			}
		}
	}
	
	/**
	 * Remaining days equal the configured period minus whole days elapsed since the stored date.
	 * For example, a 30 day period set 12 days ago gives 18. It returns 0 when no valid date is
	 * stored, which the callers treat the same as due today.
	 */
	private long return_dateDiff(int remindType) {
		/* Get saved date */
		long remain = 0;
		int setYear = getPrefsInt(this, prefsKey+".year", 0);
		int setMonth = getPrefsInt(this, prefsKey+".month", 0);
		int setDay = getPrefsInt(this, prefsKey+".day", 0);
		logMessage("return_dateDiff ("+remindType+" | "+prefsKey+" | "+setYear+"-"+setMonth+"-"+setDay+")");
		
		if (wasDateAlreadySet(prefsKey) && isDateSetCorrectly(setYear, setMonth, setDay)) {

		    // The time of day stays at now, so the difference counts only whole calendar days
		    // between the two dates.
		    Calendar setDate = Calendar.getInstance();
		    /* Calendar stores months indexed from 0 to 11 */
		    setDate.set(Calendar.YEAR, setYear); setDate.set(Calendar.MONTH, setMonth-1); setDate.set(Calendar.DAY_OF_MONTH, setDay);
		    
		    long daysDiff;
			Calendar curDate = Calendar.getInstance();
		    // Rounded, so that a day an hour short or long from a DST change still counts whole.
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
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        	prefsInt = prefs.getInt(key, default_value);
        } catch (Exception e) {
            logMessage("Nelze načíst Integer preference "+key+", protože: "+e);
        }
        return prefsInt;
	}
	
	public boolean getPrefsBoolean(Context ctx, String key, boolean default_value) {
	    boolean prefsBoolean = false;
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        	prefsBoolean = prefs.getBoolean(key, default_value);
        } catch (Exception e) {
            logMessage("Nelze načíst Boolean preference "+key+", protože: "+e);
        }
        return prefsBoolean;
	}
	
	// function for comparing user set date, with minimal setYear, stored in config
	private boolean isDateSetCorrectly(int year, int monthOfYear, int dayOfMonth) {
		boolean isCorrect = false;
		logMessage("isDateSetCorrectly: "+String.valueOf(year)+"-"+String.valueOf(monthOfYear)+"-"+String.valueOf(dayOfMonth));
		
		
		// An unset date (zeros from return_dateDiff defaults) fails here. The toast appears only
		// when some date was stored before.
		if (!(year >= 1 && monthOfYear >= 1 && dayOfMonth >= 1)) {
			if (wasDateAlreadySet(prefsKey))
				showMessageToUser(getResources().getString(R.string.err_date_not_set));
		} else {
			// The year must be strictly greater than conf_min_set_date_year, so that year itself
			// is rejected.
			if (year > getResources().getInteger(R.integer.conf_min_set_date_year)) {
				
			    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d",Locale.ENGLISH);
			    try {
			      
					Date setDate = sdf.parse(String.valueOf(year)+"-"+String.valueOf(monthOfYear)+"-"+String.valueOf(dayOfMonth));
					Calendar cal = Calendar.getInstance();
					// Today is formatted and reparsed to drop the time. A selected date equal to
					// today then compares as 0 and is accepted.
					String curDate_hlp = sdf.format(cal.getTime());
					Date curDate = sdf.parse(curDate_hlp);
					
					logMessage("isDateSetCorrectly setDate ("+setDate+") compareTo curDate ("+curDate+"): "+String.valueOf(setDate.compareTo(curDate)));
					// date cannot be > today
					if (setDate.compareTo(curDate) <= 0) {
						isCorrect = true;
					} else {
						showMessageToUser(getResources().getString(R.string.err_date_in_future));
					}
					
			    } catch (ParseException e) {
			      logMessage("Date parse error: "+e);
			    }			
			} else {
				showMessageToUser(getResources().getString(R.string.err_date_too_old));				
			}
		}
		return isCorrect;
	}
	
	/**
	 * A key counts as set only when all three parts exist. Missing parts read as -1, and stored
	 * values are never negative.
	 */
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
	
	private void showMessageToUser(String message) {
		if (message.length() >= 1) {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}
	
	/* Logs only when conf_debug is set to 1 */
	private void logMessage(String message) {
		if (message.length() >= 1 && getResources().getInteger(R.integer.conf_debug) == 1) {
			Log.d("OTTO", message);
		}
	}
	
	/**
	 * Create notifications X days before the due date
	 * (date of alert can be changed in Settings)
	 * 
	 * Requires createNewNotification function.
	 */
	private void createNotifications(int reminderType) {
		// Existing alarms are always cancelled first, so switching a lead time off in settings
		// also removes its alarm.
		if (wasDateAlreadySet(prefsKey)) {
			removeAllNotifications(reminderType);
			
			for (int i=0; i<requestCodesArray.length; i++) {
				/* Create new notification for each requestCode only if
				 * switch in preferences is active!
				 * Default "value on" for last day before and 3 days before.
				 */
				boolean defaultValue = false;
				// Index 0 (due day) and index 3 (3 days before) default on when the user has never
				// touched those switches.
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
			logMessage("removeAllNotifications ("+prefsKey+") - code: "+requestCode);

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
	        // Shifts today forward to the alarm day. For example, with 18 days remaining and a
	        // lead of 3, the alarm fires in 15 days.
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
			// A non-wakeup RTC alarm is delivered only when the device next wakes.
			alarmManager.set(AlarmManager.RTC, remindedWhen, pi);
			
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
			logMessage("createNewNotification (rozdil: "+reminderFor+", upoz. predem dnu: "+requestCode+", upozorneni: "+dateFormat.format(reminderDate)+")");
		} else { // do not create alert because time difference is too low 
			logMessage("createNewNotification (rozdil: "+reminderFor+" - upozorneni se nevytvori (pozadovano na dnu: "+requestCode+"))");
		}
	}
	
}
