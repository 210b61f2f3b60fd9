package cz.peldanor.otto_lenses_reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

/**
 * Remind time in a dialog with a time picker. It is stored as the ints key.hour and key.minute
 * (remind_time.hour, remind_time.minute), 10:00 when none is stored.
 */
public class TimePreference extends DialogPreference {

	private TimePicker picker;

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// The dialog layout must contain prefTimePicker.
		picker = (TimePicker) view.findViewById(R.id.prefTimePicker);
		picker.setIs24HourView(true);
		// The defaults 10 and 0 give 10:00 when no time is stored.
		picker.setCurrentHour(getSharedPreferences().getInt(getKey()+".hour", 10));
		picker.setCurrentMinute(getSharedPreferences().getInt(getKey()+".minute", 0));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Cancel leaves the stored time as it was. commit writes synchronously, so the new time
		// can be read at once.
		if (positiveResult) {
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putInt(getKey()+".hour", picker.getCurrentHour());
			editor.putInt(getKey()+".minute", picker.getCurrentMinute());
			editor.commit();
		}
	}
}
