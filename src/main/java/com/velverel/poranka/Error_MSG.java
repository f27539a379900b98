/*
 * Feedback dialog showing the text in Main.doError. Send wraps that same text in an ACTION_SEND
 * intent with the app_help_mail string as subject, then opens the system chooser so the user picks
 * an app.
 */
package com.velverel.poranka;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class Error_MSG extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Main.doError holds the error, or the feedback prompt; Send passes it on by e-mail
		builder.setTitle(R.string.feedback)
				.setMessage(Main.doError)
				.setPositiveButton(R.string.send,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(Intent.ACTION_SEND);
								// The message/rfc822 type narrows the chooser to apps that handle
								// e-mail.
								i.setType("message/rfc822");
								i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_help_mail));
								i.putExtra(Intent.EXTRA_TEXT, Main.doError);
								startActivity(Intent.createChooser(i, "Send feedback ..."));
							}
						})
				.setNegativeButton(R.string.close, null);

		return builder.create();
	}
}
