/*
 * Payment screen. The buy button asks AppStore.buy. A refusal only puts pay_not in the title and
 * leaves the screen open. A success switches ads off in the shared Main state, saves that flag
 * under Main.PREFER, calls pay_set(0) on a freshly opened FormulaDataSource and closes the screen.
 */
package com.velverel.poranka;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import appstore.AppStore;

public class Atsiskaitymai extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atsiskaitymai);
		final TextView title = (TextView) findViewById(R.id.scrTitle);

		findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!AppStore.buy()) {
					title.setText(R.string.pay_not);
					return;
				}
				// paid: ads off and the paid lists free, as SignIn's user 2 does
				if (Main.advertising_on) {
					Main.parentMain.remove_Ads();
				}
				Main.advertising_on = false;
				// commit writes the flag at once, before finish ends the screen, so the next start
				// reads ads off.
				SharedPreferences pref = getSharedPreferences(Main.PREFER, Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = pref.edit();
				ed.putBoolean("advertising_on", Main.advertising_on);
				ed.commit();
				FormulaDataSource fmd = new FormulaDataSource(Atsiskaitymai.this);
				fmd.open();
				fmd.pay_set(0);
				fmd.close();
				finish();
			}
		});
	}
}
