/*
 * Lets the user set Main.pokablelio to 2, 3, 4, 5 or 8 in a single-choice dialog and saves the
 * choice to preferences under "id3". When Main.iskur is 31, it also passes the choice to
 * Skaiciuoklis.parent.poKablio.
 */
package com.velverel.poranka;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

public class POkablio extends DialogFragment {

	CharSequence[] array =  { "2", "3" , "4", "5" , "8" };
	
	int po;

	/**
	 * Maps the current value to its position in array so it shows preselected; for example 5 gives
	 * index 3, and any unlisted value selects index 0, shown as 2.
	 */
	public POkablio() {
		switch (Main.pokablelio) {
		case 2:
			po=0;
			break;
		case 3:
			po=1;
			break;
		case 4:
			po=2;
			break;
		case 5:
			po=3;
			break;
		case 8:
			po=4;
			break;
		default:
			po=0;	
		}

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.pokablelio)
				.setSingleChoiceItems(array, po,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Maps the position back to a value; which runs from 0 to 4 for
								// these five items, so the default of 3 covers only other values.
								switch (which) {
								case 0:
									Main.pokablelio =2;
									break;
								case 1:
									Main.pokablelio =3;
									break;
								case 2:
									Main.pokablelio =4;
									break;
								case 3:
									Main.pokablelio =5;
									break;
								case 4:
									Main.pokablelio =8;
									break;
								default:
									Main.pokablelio =3;
								}
								SharedPreferences pref = getActivity()
										.getSharedPreferences(Main.PREFER,
												android.content.Context.MODE_PRIVATE);
								SharedPreferences.Editor ed = pref.edit();
								ed.putInt("id3", Main.pokablelio);
								// commit writes the preference synchronously before the dialog is
								// dismissed.
								ed.commit();

								// pagal ka tikrinama
								if (Main.iskur == 31) {
									Skaiciuoklis.parent.poKablio(Main.pokablelio);
									// Resetting iskur to 0 stops a later pick from calling
									// poKablio unless the flag is set to 31 again.
									Main.iskur = 0;
								}
								
								
								POkablio.this.dismiss();
							}
						});

		return builder.create();
	}
}
