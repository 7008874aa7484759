/*
 * Modal dialog that copies chosen areas from one floor level to another for the loss stored under
 * "LOSSID". Levels are loaded once into the source spinner. Picking a source rebuilds the
 * destination spinner from levels fetched with that source's guid and builds one checkbox per
 * source area. Picking a destination lists its existing areas. The copy button gathers the checked
 * area guids and hands them to a background task that copies them into the destination level and
 * refreshes the screens.
 */
package com.fenrotix.mitigation.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;

import com.fenrotix.mitigation.DrawFloorPlanActivity2;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;
import java.util.Iterator;

public class CopyAreaDialog extends Dialog {

	private Button _btnCopy,btnCancel;
	private DrawFloorPlanActivity2 _ct;
	private Spinner _spnSource, _spnDest;
	private ArrayList<CheckBox> alCbox;
	private ArrayList<DryArea> alDArea;
	private ArrayList<DryLevel> alDlevel, alDlevelDest;
	private LinearLayout _lnrAreaList;
	private CheckBox cbSelAll;

	public CopyAreaDialog(DrawFloorPlanActivity2 ct) {
		super(ct.getActivity());
		_ct = ct;
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		// Back presses and outside taps cannot close the dialog; it closes only through the cancel
		// button, a passed copy check, or an alert created with dismiss set.
		setCancelable(false);
		setContentView(R.layout.copyareapopup);
		btnCancel = (Button) findViewById(R.id.buttonFactorDetails);
		_lnrAreaList = (LinearLayout) findViewById(R.id.lnrUnaffectedList);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		_btnCopy = (Button) findViewById(R.id.buttonCopyFloor);
		_btnCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// copyAreas runs the checks and starts the task itself. The dialog then closes
				// only when the same two conditions hold (a destination chosen and some area
				// checked), so a failed check keeps it open under the warning.
				copyAreas();
				if (_spnDest.getSelectedItemPosition() > 0 && isAreaSelected()) {
					dismiss();
				}

			}
		});

		_spnSource = (Spinner) findViewById(R.id.spinner1);
		_spnDest = (Spinner) findViewById(R.id.spinner2);
		alDlevel = GenericDAO.getDryLevels(
				Utils.getKeyValue("LOSSID"), "1");
		// With no levels the dialog has nothing to offer, so acknowledging the alert closes it.
		if (alDlevel == null || alDlevel.size() == 0) {
			showAlert("No levels found", true);
		} else {
			populateLevelSpinner();
		}
		
		cbSelAll = (CheckBox) findViewById(R.id.checkBox1);
		cbSelAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				selectAll(arg1);
			}
		});
		
		DisplayMetrics dm = UIUtils.getDisplayMetrics(_ct.getActivity());
		// Sizes the root layout to two thirds of the screen in each direction; a 1200x1920 display
		// gives 800x1280.
		android.widget.LinearLayout.LayoutParams r6Lyt=new android.widget.LinearLayout.LayoutParams(2*dm.widthPixels/3,2*dm.heightPixels/3);
		((LinearLayout)findViewById(R.id.lnRoot1)).setLayoutParams(r6Lyt);

	}

	/**
	 * Checks or clears every area checkbox built so far, and does nothing before a source level
	 * has been chosen.
	 */
	private void selectAll(boolean _status) {
		if (alCbox != null && alCbox.size() > 0) {
			for (CheckBox cb : alCbox) {
				cb.setChecked(_status);
			}
		}
	}

	/**
	 * Shows a warning over the activity; when dismiss is true, pressing Ok also closes this
	 * dialog.
	 */
	private void showAlert(String msg, final boolean dismiss) {
		AlertDialog.Builder ab = new AlertDialog.Builder(_ct.getActivity());
		ab.setTitle("Warning");
		ab.setMessage(msg);
		ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dismiss) {
					dismiss();
				}
			}
		});

		ab.show();
	}

	private void populateLevelSpinner() {

		// Slot 0 holds the "Select" prompt, so spinner position p maps to list index p-1; every
		// method that reads a spinner position relies on this offset.
		String _levellist[] = new String[alDlevel.size() + 1];
		_levellist[0] = "Select";
		int i = 1;
		Iterator<DryLevel> setItr = alDlevel.iterator();
		while (setItr.hasNext()) {
			DryLevel dl = setItr.next();
			_levellist[i] = dl.get_level_nm();
			i++;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				_ct.getActivity(), android.R.layout.simple_spinner_item,
				_levellist);
		adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
		_spnSource.setAdapter(adapter);

		// set on item listener
		_spnSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				// The select-all box stays hidden while no source level is active and reappears
				// once that level's checkboxes are built.
				cbSelAll.setVisibility(View.GONE);
				if (arg2 > 0) {

					String _array[] = new String[0];
					resetSelection();
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							_ct.getActivity(), android.R.layout.simple_list_item_1,
							_array);
					ListView lv = (ListView) findViewById(R.id.listView1);
					lv.setAdapter(adapter);
					// Destination levels are fetched using the source level, so the destination
					// spinner is rebuilt, with its prompt first, on each source change.
					populateDestLevelSpinner(arg2);
					populateSourceAreas(arg2);
					cbSelAll.setVisibility(View.VISIBLE);

				} else {
					// Choosing the prompt empties both the destination area list and the checkbox
					// panel, and any exception from this clearing is ignored.
					try {
						String _array[] = new String[0];
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								_ct.getActivity(),
								android.R.layout.simple_list_item_1, _array);
						ListView lv = (ListView) findViewById(R.id.listView1);
						lv.setAdapter(adapter);
						_lnrAreaList.removeAllViews();
					} catch (Exception ex) {
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		_spnDest.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if (arg2 > 0) {
					populateDestinationAreas();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void populateDestLevelSpinner(int selPos) {

		// The chosen source level's guid is passed to the DAO as an extra argument when fetching
		// the destination levels.
		String guid = alDlevel.get(selPos - 1).get_guid_tx();
		alDlevelDest = GenericDAO.getDryLevels(
				Utils.getKeyValue("LOSSID"), "1", guid);

		if (alDlevelDest != null && alDlevelDest.size() > 0) {

			String _levelListDest[] = new String[alDlevelDest.size() + 1];
			_levelListDest[0] = "Select";
			int j = 1;
			Iterator<DryLevel> it = alDlevelDest.iterator();
			while (it.hasNext()) {
				DryLevel dlvl = it.next();
				_levelListDest[j] = dlvl.get_level_nm();
				j++;
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					_ct.getActivity(), android.R.layout.simple_spinner_item,
					_levelListDest);
			adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			_spnDest.setAdapter(adapter);

		} else {

			String _levelListDest[] = new String[1];
			_levelListDest[0] = "Select";
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					_ct.getActivity(), android.R.layout.simple_spinner_item,
					_levelListDest);
			adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			_spnDest.setAdapter(adapter);

		}
	}

	/**
	 * Lists the area names of the selected destination level in listView1, or shows an empty list
	 * when that level has none. It is called on selection and again after each copy, so newly
	 * copied areas appear.
	 */
	private void populateDestinationAreas() {
		String lvlGuid = alDlevelDest.get(
				_spnDest.getSelectedItemPosition() - 1).get_guid_tx();

		alDArea = GenericDAO.getDryAreas(lvlGuid, "1");
		if (alDArea == null || alDArea.size() == 0) {
			String _array[] = new String[0];
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					_ct.getActivity(), android.R.layout.simple_list_item_1,
					_array);
			ListView lv = (ListView) findViewById(R.id.listView1);
			lv.setAdapter(adapter);
		} else {

			lvlGuid = alDlevelDest.get(_spnDest.getSelectedItemPosition() - 1)
					.get_guid_tx();
			alDArea = GenericDAO.getDryAreas(lvlGuid, "1");
			String _array[] = new String[alDArea.size()];
			int i = 0;
			Iterator<DryArea> areaItr = alDArea.iterator();
			while (areaItr.hasNext()) {
				DryArea da = areaItr.next();
				_array[i] = da.get_area_nm();
				i++;
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					_ct.getActivity(), android.R.layout.simple_list_item_1,
					_array);
			ListView lv = (ListView) findViewById(R.id.listView1);
			lv.setAdapter(adapter);
		}
	}

	private void populateSourceAreas(int position) {

		// alDArea is shared with populateDestinationAreas, so buildAreaList must read it here,
		// before a destination selection overwrites it.
		String guid = alDlevel.get(position - 1).get_guid_tx();
		alDArea = GenericDAO.getDryAreas(guid, "1");
		if (alDArea == null || alDArea.size() == 0) {
			try {
				_lnrAreaList.removeAllViews();
			} catch (Exception ex) {
			}
		} else {
			buildAreaList();
		}
	}

	/**
	 * Replaces the panel with one checkbox per area and tags each box with the area's guid, which
	 * copyAreas reads back from the checked boxes. alCbox is replaced with the new boxes.
	 */
	private void buildAreaList() {

		try {
			_lnrAreaList.removeAllViews();
		} catch (Exception ex) {
		}

		alCbox = new ArrayList<CheckBox>();
		Iterator<DryArea> daItr = alDArea.iterator();
		while (daItr.hasNext()) {
			DryArea da = daItr.next();
			TableRow tbr = new TableRow(_ct.getActivity());
			CheckBox cb = new CheckBox(_ct.getActivity());
			cb.setTag(da.get_guid_tx());
			cb.setText(da.get_area_nm());
			tbr.addView(cb);
			_lnrAreaList.addView(tbr);
			alCbox.add(cb);
		}
	}

	/**
	 * Runs the copy off the UI thread behind a progress dialog. The destination level is read from
	 * the spinner when the task runs, and the spinner position minus one undoes the prompt offset.
	 */
	class CopyAreaTask extends AsyncTask<String, Integer, String> {
		ProgressScreenDialog pdlg;
		private ArrayList<String> selectedAreaGuids;

		CopyAreaTask(ArrayList<String> selectedAreaGuids) {
			this.selectedAreaGuids = selectedAreaGuids;
		}

		@Override
		public void onPreExecute() {
			pdlg = new ProgressScreenDialog(_ct.getActivity(),
					"Copy in progress...");
			pdlg.show();
		}

		@Override
		protected String doInBackground(String... msg) {
			DryLevel dl = alDlevelDest.get(_spnDest.getSelectedItemPosition()-1);
			new Utils().copyArea(dl.get_guid_tx(),selectedAreaGuids);
			return "";
		}

		@Override
		public void onPostExecute(String msg) {
			if (pdlg != null) {
				pdlg.dismiss();
				pdlg = null;
			}

			// Refreshes the destination list, redraws the floor plan's area list when its second
			// radio option is checked, and stamps the loss as updated.
			_ct.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					populateDestinationAreas();
					if(_ct._rgrp.getCheckedRadioButtonId() == R.id.radioButton2)
						_ct.showAreaList();
					Utils.updateLossTimeStamp(Utils
							.getKeyValue("LOSSID"));
					int pos = _spnSource.getSelectedItemPosition();
					int posd = _spnDest.getSelectedItemPosition();
				}
			});
		}
	}

	/**
	 * Warns and returns when no destination is chosen or no box is checked. Otherwise it collects
	 * the guid tags of the checked boxes and starts the copy task.
	 */
	private void copyAreas() {

		if (_spnDest.getSelectedItemPosition() == 0) {
			showAlert("Please select a destination level", false);
			return;
		}

		if (isAreaSelected()) {
			ArrayList<String> alAreaGuids = new ArrayList<String>();
			Iterator<CheckBox> ckpItr = alCbox.iterator();
			while (ckpItr.hasNext()) {
				CheckBox cb = ckpItr.next();
				if (cb.isChecked() == true) {
					alAreaGuids.add(cb.getTag().toString());
				}
			}

			new CopyAreaTask(alAreaGuids).execute("");
		} else {
			showAlert("No areas found or none selected", false);
		}
	}

	/**
	 * Unchecks and then drops all current checkboxes, so selectAll and isAreaSelected see none
	 * until the next source's boxes are built.
	 */
	private void resetSelection() {
		if (alCbox != null && alCbox.size() > 0) {
			Iterator<CheckBox> cbItr = alCbox.iterator();
			while (cbItr.hasNext()) {
				CheckBox cb = cbItr.next();
				cb.setChecked(false);
			}

			alCbox.clear();
		}
	}

	/**
	 * Returns true at the first checked box, and false when none are checked or none exist.
	 */
	private boolean isAreaSelected() {
		boolean result = false;

		if (alCbox != null && alCbox.size() > 0) {
			Iterator<CheckBox> checkItr = alCbox.iterator();
			while (checkItr.hasNext()) {
				CheckBox cb = checkItr.next();
				if (cb.isChecked() == true)
					return true;
			}
		}
		return result;
	}
}
