/*
 * Screen for a list of type 1. It is started with the SARASAS under "textL", loads that list's
 * rows in the current language and shows them through CustomListAdapter. A tap opens a row by its
 * ctr value, as the main screen does. When Main.home is set, each list screen closes as it comes
 * back into view, so a chain of nested lists finishes back to Main.
 */
package com.velverel.poranka;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class FormulaList extends Activity {

	/**
	 * Closed once the rows are read; after that it is only used for _fileIS and handed to
	 * Show_Text.
	 */
	private FormulaDataSource datasource;
	/**
	 * The same list object the adapter shows, so a clicked position indexes it directly.
	 */
	private List<SARASAS> values;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.formula_list);
		SARASAS a1 = (SARASAS) getIntent().getSerializableExtra("textL");
		((TextView) findViewById(R.id.scrTitle)).setText(a1.getTekstas());

		// a type 1 list holds the rows whose _id1 is its _id2
		datasource = new FormulaDataSource(this);
		datasource.open();
		values = datasource.getAllSarasas(a1.getId2(), Main.kalbos_id);
		datasource.close();

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new CustomListAdapter(this, values, datasource));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				beginSecondActivity(values.get(position));
			}
		});
	}

	/**
	 * Opens a row as Main does: 1 the formula list, 2 the calculator, 3 the text file named by
	 * ctrURL.
	 */
	private void beginSecondActivity(SARASAS sarasas) {
		Intent inte;
		// Any ctr value other than 1, 2 or 3 does nothing.
		if (sarasas.getCtr() == 1) {
			inte = new Intent(this, FormulaList.class);
			inte.putExtra("textL", sarasas);
			startActivity(inte);
		} else if (sarasas.getCtr() == 2) {
			inte = new Intent(this, Skaiciuoklis.class);
			inte.putExtra("text", sarasas);
			startActivity(inte);
		} else if (sarasas.getCtr() == 3) {
			String tmp = Main.DATA_PATH + "/" + sarasas.getCtrURL();
			if (datasource._fileIS(tmp)) {
				Show_Text showTxt = new Show_Text(this, datasource, tmp);
				showTxt.setTitle(sarasas.getTekstas());
				showTxt.show();
			} else {
				Toast.makeText(this, getString(R.string.t_no_data) + "  " + sarasas.getCtrURL(), Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// the calculator's home button goes back to the main screen
		if (Main.home) {
			finish();
		}
	}
}
