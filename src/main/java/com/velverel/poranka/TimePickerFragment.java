package com.velverel.poranka;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.TimeZone;

public class TimePickerFragment extends DialogFragment 
		implements TimePickerDialog.OnTimeSetListener {
	long mili;

	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// Depends on fokusas being a valid index into obj_tbl.
		OBJEKTAS h = Skaiciuoklis.obj_tbl.get(Skaiciuoklis.fokusas);
		// Use the current time as the default values for the picker
		final Calendar c = Calendar.getInstance();
		// Reiksme holds seconds; the cast drops fractions.
		mili = ((long) h.getReiksme()) * 1000;
		// Zero means no time yet, so the picker shows the current time.
		if (h.getReiksme()!=0) {
			TimeZone tz = c.getTimeZone();		
			int gmtOffset = tz.getOffset(mili); // GMT offset in millis, as it was then
			// Subtracting the offset makes local fields show the stored value as UTC: 3600 s with
			// offset +2h gives 01:00.
			mili = mili - gmtOffset;
			c.setTimeInMillis(mili);
		}
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		// Create a new instance of TimePickerDialog and return it
		TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, hour,
				minute, DateFormat.is24HourFormat(getActivity()));
		dialog.setTitle(h.getReiksme_pav());
		return dialog;
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Returns seconds since midnight: 14:30 gives 870 minutes, 52200 seconds.
		int laikas = hourOfDay * 60 + minute; // minutes
		laikas = laikas * 60; // seconds
		Skaiciuoklis.parent.poVeiksmo(laikas);
	}
	
}
