package com.velverel.poranka;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Row view for SARASAS lists. The colour follows Main.cust_adapter_color, which is the screen's
 * mode. Only in update mode does the row itself change the colour.
 */
public class CustomListAdapter extends ArrayAdapter<SARASAS> {

	private FormulaDataSource datasource;

	// The adapter keeps the list object it is given, so changes made to that list in place
	// (isUPDATE) show at the next redraw.
	public CustomListAdapter(Context context, List<SARASAS> list, FormulaDataSource datasource) {
		super(context, R.layout.list_row, list);
		this.datasource = datasource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old image and colour, so both are set again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_row, parent, false);
		}
		SARASAS sarasas = getItem(position);

		// the list's own image, when its file was downloaded, else the placeholder
		ImageView vaizdas = (ImageView) convertView.findViewById(R.id.icon);
		// getImg is a file name relative to Main.DATA_PATH; "a.png" is looked for at DATA_PATH +
		// "/a.png".
		String img = Main.DATA_PATH + "/" + sarasas.getImg();
		if (datasource._fileIS(img)) {
			vaizdas.setImageBitmap(BitmapFactory.decodeFile(img));
		} else {
			vaizdas.setImageResource(R.drawable.allformulas);
		}
		((TextView) convertView.findViewById(R.id.label)).setText(sarasas.getTekstas());

		// 0 open, 1 add, 2 update (a row dated -1 has an update), 3 delete
		int spalva;
		switch (Main.cust_adapter_color) {
		case 1:
			spalva = R.color.row_add;
			break;
		case 2:
			spalva = sarasas.getDate() == -1 ? R.color.row_new : R.color.row_update;
			break;
		case 3:
			spalva = R.color.row_delete;
			break;
		default:
			spalva = R.color.row_open;
		}
		convertView.setBackgroundResource(spalva);
		return convertView;
	}
}
