/*
 * Screen where the user picks a loss from a spinner; that loss then becomes the parent for
 * AddAssetsToTruckActivity. A separate button opens MoveToLoss instead. Spinner entries come from
 * GenericDAO.getLoss with a leading "Select" placeholder, so spinner position i maps to loss index
 * i-1. Touches on the spinner are taken over to show a custom SpinnerAdapter popup.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class AssetsMoveToLoss extends Activity {

	Button _btsfloss, _btback;
	Spinner _sp1;
	private SpinnerAdapter<Spinner> _spinPop;
	/**
	 * Reloaded on every getLosses call; selection indexes into it, so it must match the order of
	 * the array shown in the spinner.
	 */
	private ArrayList<Loss> _alLosses;
	private String lossName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assetsmovetoloss);
		_btback = (Button) findViewById(R.id.buttonChangeArea);
		_sp1 = (Spinner) findViewById(R.id.spinner1);

		_btsfloss = (Button) findViewById(R.id.button2);
		_btsfloss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(AssetsMoveToLoss.this, MoveToLoss.class);

				startActivity(i);

			}

		});

		populateLossSpinner();

	}

	private void populateLossSpinner() {

		// Each getLosses call queries the DAO and replaces _alLosses; the last call here supplies
		// the adapter's array.
		if ((getLosses() != null) && getLosses().length > 0) {
			ArrayAdapter<String> adap = new ArrayAdapter<String>(this, R.layout.spinnerlayout, getLosses());
			adap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_sp1.setAdapter(adap);
			_sp1.setOnTouchListener(Spinner_OnTouch);

			_sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
					try {
						// position 0 is the "Select" placeholder
						if (i != 0 && _alLosses != null && _alLosses.size() > 0) {

							// Choosing the second entry (i = 2) reads _alLosses.get(1), because
							// entry 0 is the placeholder.
							String guid = _alLosses.get(i - 1)._guid_tx;

							lossName = _alLosses.get(i - 1)._loss_nm;
							switchActivity(guid);
						}

					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			_sp1.setAdapter(null);
		}
	}

	/**
	 * Passes the chosen loss as a LOSS parent with an empty barcode, then finishes so Back does
	 * not return to this picker.
	 */
	protected void switchActivity(String guid) {
		Intent intent = new Intent(this, AddAssetsToTruckActivity.class);
		intent.putExtra("parentGuid", guid);
		intent.putExtra("parentBarCode", "");
		intent.putExtra("parentType", "LOSS");
		intent.putExtra("lossNm", lossName);
		startActivity(intent);
		finish();
	}

	private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {

		// Returning true consumes every touch, so the default dropdown never opens; the popup is
		// rebuilt on each ACTION_UP.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Spinner spin = (Spinner) v;
				SpinnerAdapter<Spinner> pop = franchiseListPopUp(spin);
				pop.setSpinnerProperties();
				pop.show();
			}
			return true;

		}

	};

	protected SpinnerAdapter<Spinner> franchiseListPopUp(Spinner spin) {
		_spinPop = new SpinnerAdapter<Spinner>(this, spin, setSpinnerAdapter(spin));
		return _spinPop;
	}

	/**
	 * Returns null for any spinner other than _sp1.
	 */
	private String[] setSpinnerAdapter(Spinner spin) {
		String[] data = null;

		if (spin == _sp1) {
			data = getLosses();

		}

		return data;
	}

	private String[] getLosses() {
		_alLosses = GenericDAO.getLoss();
		if (_alLosses != null && _alLosses.size() > 0) {
			int len = _alLosses.size();
			// Has one extra slot for the placeholder: three losses give four entries, "Select"
			// followed by "contact[loss name]" for each loss.
			String[] ss = new String[len + 1];
			ss[0] = "Select";
			int ktr = 1;
			for (Loss ls : _alLosses) {
				ss[ktr++] = ls.getContactName() + "[" + ls._loss_nm + "]";
			}
			return ss;
		}
		// A null result makes populateLossSpinner clear the spinner's adapter.
		return null;
	}

}
