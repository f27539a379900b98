/*
 * Unit picker for the focused calculator row. It reads the units of that row's group in the
 * current language. A pick writes the unit's id, name and ratio into the row object itself, then
 * tells the host activity, which must implement eilute.
 */
package com.velverel.poranka;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import java.util.List;

public class List_VNT extends DialogFragment {

	public interface eilute {
		void onFinishUserDialog(VNT vnt);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// the units of the group of the row whose unit button was pressed
		final OBJEKTAS ob = Skaiciuoklis.obj_tbl.get(Skaiciuoklis.fokusas);
		FormulaDataSource fmd = new FormulaDataSource(getActivity());
		fmd.open();
		final List<VNT> vienetai = fmd.vnt_Load(ob.getVntGR(), Main.kalbos_id);
		fmd.close();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(ob.getReiksme_pav())
				.setAdapter(new ArrayAdapter<VNT>(getActivity(),
						android.R.layout.select_dialog_item, vienetai),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// ob is the object taken from Skaiciuoklis.obj_tbl, so the
								// calculator sees these changes without a copy back.
								VNT vnt = vienetai.get(which);
								ob.setVntID(vnt.getVntID());
								ob.setVnt(vnt.getVnt());
								ob.setVntSantikis(vnt.getVntSantikis());
								((eilute) getActivity()).onFinishUserDialog(vnt);
							}
						});

		return builder.create();
	}
}
