/*
 * Date dialog for the focused calculator row: it opens on the row's stored date, kept as epoch
 * seconds, and passes the picked day back to Skaiciuoklis.poVeiksmo as seconds at local midnight.
 */
package com.velverel.poranka;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
		implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Skaiciuoklis.fokusas must index the row whose date button was pressed.
		OBJEKTAS h = Skaiciuoklis.obj_tbl.get(Skaiciuoklis.fokusas);
		// Use the row's date (epoch seconds), or today when it has none
		final Calendar c = Calendar.getInstance();
		if (h.getReiksme() != 0) {
			c.setTimeInMillis(((long) h.getReiksme()) * 1000);
		}

		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(h.getReiksme_pav());
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		final Calendar c = Calendar.getInstance();
		// clear drops the current time of day, so the value is midnight of the picked day.
		c.clear();
		c.set(year, month, day);
		Skaiciuoklis.parent.poVeiksmo(c.getTimeInMillis() / 1000); // seconds
	}

}
