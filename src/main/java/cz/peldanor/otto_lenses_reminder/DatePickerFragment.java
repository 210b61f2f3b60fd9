package cz.peldanor.otto_lenses_reminder;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Date picker dialog opened on the arguments year, month (0 to 11) and day, with dialogMessage
 * as its message; the picked date goes to the listener given by setCallBack.
 */
public class DatePickerFragment extends DialogFragment {

	OnDateSetListener ondateSet;

	public void setCallBack(OnDateSetListener ondate) {
		ondateSet = ondate;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A missing year, month or day key reads as 0. The listener is read only here, so
		// setCallBack must come before the dialog is created.
		Bundle args = getArguments();
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), ondateSet,
				args.getInt("year"), args.getInt("month"), args.getInt("day"));
		dialog.setMessage(args.getString("dialogMessage"));
		return dialog;
	}
}
