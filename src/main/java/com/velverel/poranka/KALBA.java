/*
 * Language picker. It marks the current choice and stores the picked one in Main.kalbos_id. It
 * then reports the zero-based position to the host activity, which must implement kokia, and
 * closes.
 */
package com.velverel.poranka;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class KALBA extends DialogFragment {

	public interface kokia {
		void onFinishUserDialog(int i);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// kalbos_id counts from 1, the list from 0
		builder.setTitle(R.string.language)
				.setSingleChoiceItems(Main.kalbos, Main.kalbos_id - 1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Example: the second entry gives which 1 and sets kalbos_id to 2.
								Main.kalbos_id = which + 1;
								((kokia) getActivity()).onFinishUserDialog(which);
								KALBA.this.dismiss();
							}
						});

		return builder.create();
	}
}
