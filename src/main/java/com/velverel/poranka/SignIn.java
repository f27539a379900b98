/*
 * Asks for a user name and password in a dialog with no title bar and accepts two name and
 * password pairs. Name "1" with its password reports code 9 to the hosting activity through
 * veiksmas, and name "2" with its password flips the advertising setting. Any other input leaves
 * the dialog open and replaces the title with the leidimasNe text.
 */
package com.velverel.poranka;

import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class SignIn extends DialogFragment {

	private Main parent;
	private final String setPassword = "Azuolas";
	private final String setPassword2 = "Uosis";
	private TextView title;
	private EditText username, password;
	private ImageButton done, cancel;

	public SignIn() {

	}

	/**
	 * Must be called before the name "2" path runs, since that path reads preferences and removes
	 * ads through parent.
	 */
	public void parent_set(Main parent) {
		this.parent = parent;
	}

	/**
	 * The hosting activity must implement this interface, because the name "1" path casts
	 * getActivity() to it.
	 */
	public interface veiksmas {
		void onFinishSignIn(int i);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.dialog_signin, container);
		// Has to run here, before DialogFragment attaches the returned view to the dialog, since a
		// window feature can only be requested before content is added.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		title = (TextView) view.findViewById(R.id.title);
		username = (EditText) view.findViewById(R.id.username);
		password = (EditText) view.findViewById(R.id.password);
		done = (ImageButton) view.findViewById(R.id.veryfy);
		cancel= (ImageButton) view.findViewById(R.id.cancel);

		done.setOnClickListener(listener_def());
		cancel.setOnClickListener(cancelButton_def());
		return view;
	}

	private OnClickListener listener_def() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (username.getText().toString().equals("1")) {
					if (setPassword.equals(password.getText().toString())) {
					((veiksmas) getActivity()).onFinishSignIn(9);
					getDialog().dismiss();// DialogFragment - ka tik sukures
					} else {
					title.setText(Main.parentMain.getString(R.string.leidimasNe));	
					}
				} else
					
				 if (username.getText().toString().equals("2")) {
					if (setPassword2.equals(password.getText().toString())) {
						SharedPreferences pref = parent.getSharedPreferences(
								Main.PREFER, Context.MODE_PRIVATE);
						SharedPreferences.Editor ed = pref.edit();
						// Flips the flag and saves the new state under advertising_on in
						// Main.PREFER.
						if (Main.advertising_on) Main.advertising_on = false;
						else Main.advertising_on =  true;
						ed.putBoolean("advertising_on", Main.advertising_on);
						ed.commit();
						// Only when ads end up off does it write pay_set(0) through a data source
						// opened and closed around that call and then run parent.remove_Ads;
						// turning ads back on only saves the flag.
						if (!Main.advertising_on) {
							FormulaDataSource fmd = new FormulaDataSource(parent); 
				    		fmd.open();
				    		fmd.pay_set(0);
				    		fmd.close();
							parent.remove_Ads();
						}
						getDialog().dismiss();// DialogFragment - ka tik sukures	
					} else {
					title.setText(Main.parentMain.getString(R.string.leidimasNe));
					}
				} else {
					title.setText(Main.parentMain.getString(R.string.leidimasNe));
				}

			}
		};
	}

	private OnClickListener cancelButton_def() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();// DialogFragment - ka tik sukures
			}
		};
	}

}
