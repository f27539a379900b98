/*
 * Dialog that lets the user edit a calculator value as an arithmetic expression.
 * set_calculator_value must run before it is shown, since it supplies the title and the starting
 * text. OK evaluates the text with EvalEx and hands the result to the open Skaiciuoklis through
 * its static parent.
 */
package com.velverel.poranka;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.udojava.evalex.Expression;

public class Calculator extends DialogFragment {

	/**
	 * Title and starting text of the dialog; both stay null until set_calculator_value runs.
	 */
	private String pavadinimas, reiksme;

	public void set_calculator_value(String pavadinimas, String reiksme) {
		this.pavadinimas = pavadinimas;
		this.reiksme = reiksme;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final EditText israiska = new EditText(getActivity());
		israiska.setText(reiksme);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(pavadinimas)
				.setView(israiska)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The result goes into the field as a plain number; an expression
								// that can't be evaluated is only told.
								try {
									// With precision 12, for example, 1/3 evaluates to
									// 0.333333333333 (twelve significant digits).
									Skaiciuoklis.parent.calculate_Result(new Expression(israiska.getText()
											.toString()).setPrecision(12).eval().toPlainString());
								} catch (RuntimeException e) {
									Toast.makeText(getActivity(), getString(R.string.t_form)
											+ e.getMessage(), Toast.LENGTH_LONG).show();
								}
							}
						})
				.setNegativeButton(R.string.close, null);

		return builder.create();
	}
}
