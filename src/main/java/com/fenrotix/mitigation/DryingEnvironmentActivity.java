/*
 * Lets the user pick the drying-environment factors of the current loss with four spinners and one
 * switch, and writes the chosen item ids and factor values to the LOSS row keyed by
 * CachedInfo._lossId, to each DRY_CHAMBER of that loss and to their DRY_AREA rows. onCreate loads
 * the option lists from DEHU_CALC_FACTOR_DETAILS, binds them to the spinners, and then selects the
 * ids stored on the LOSS row. The touched and dirty flags decide whether a change gets saved: a
 * spinner change counts only after a touch, while any switch change counts. Saving happens through
 * SaveDataTask from the save button, or directly in onPause when dirty; both paths end in the
 * synchronized updateLossProprties.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * Acts as the click listener only for the save and legend buttons; every other control gets its
 * own anonymous listener in initControls.
 */
public class DryingEnvironmentActivity extends Activity implements
		View.OnClickListener {

	private TextView ttext;
	/**
	 * Each spinner is paired with one list: spn_bod with bodDetails, spn_bca with bcDetails,
	 * spn_pw with wcDetails, spn_tbe with tbeDetails; a spinner position is used directly as an
	 * index into its list.
	 */
	private Spinner spn_bod, spn_bca, spn_pw, spn_tbe;

	private Switch sw_hvac;

	private ImageButton btnLegend1, btnLegend2, btnLegend3, btnLegend4, _btnback,
			_btnTrip;
	private Button btnLegend;

	private Button btn_sv, _btnNext, _btnBack, _btnHome, _btnWkFlow;

	private String _fromScreen;

	/**
	 * Filled once in onCreate by loadDataSets; adapter entries are built in list order, so list
	 * position and spinner position always agree.
	 */
	private ArrayList<DehuFactorDetails> bodDetails = new ArrayList<DehuFactorDetails>();
	private ArrayList<DehuFactorDetails> bcDetails = new ArrayList<DehuFactorDetails>();
	private ArrayList<DehuFactorDetails> wcDetails = new ArrayList<DehuFactorDetails>();
	private ArrayList<DehuFactorDetails> tbeDetails = new ArrayList<DehuFactorDetails>();
	private ArrayList<DehuFactorDetails> hVacDetails = new ArrayList<DehuFactorDetails>();
	private ArrayList<WorkGroupItems> _alWgItems;
	/**
	 * Set when the user changes a value. onPause saves only while this is true, and starting a
	 * save clears it.
	 */
	private boolean dirty = false;
	/**
	 * Set on any ACTION_DOWN from the spinners or the switch, so that spinner selection callbacks
	 * fired by setSelection or by the initial layout do not mark the screen dirty.
	 */
	private boolean touched = false;

	/**
	 * One instance of each listener is shared by all spinners; both read and write the activity's
	 * touched and dirty flags.
	 */
	SpinnerSelectionListener spinnerListener;
	CustomTouchListener touchLisener;

	/**
	 * When null, the Next button falls back to FormSelectActivity and the bottom Back button falls
	 * back to EditDatesActivity.
	 */
	private Class _nextClass, _prevClass;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.test11);
		// initControls must run before the populate and set methods because they dereference the
		// spinner and switch fields it assigns.
		initControls();

		touchLisener = new CustomTouchListener();
		spinnerListener = new SpinnerSelectionListener();

		btn_sv.setOnClickListener(this);
		btnLegend.setOnClickListener(this);

		// getExtras() returns null when no extras were passed; the exception is caught and
		// _fromScreen stays null, which counts as "not DRY" everywhere it is compared.
		try {
			_fromScreen = getIntent().getExtras().getString("fromScreen");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Order matters: the lists must be filled before the adapters are built, and the adapters
		// must exist before setPersistedValues can map stored ids to positions.
		loadDataSets();
		populateBodPanel();
		populateBcPanel();
		populateWcPanel();
		loadTbePanel();

		setPersistedValues();
		// setPersistedValues' setChecked calls fire the switch listener, so both flags are reset
		// once the restored values are on screen.
		dirty = false;
		touched = false;
	}

	public void onResume() {
		super.onResume();
		// Reset again on every resume so that a save in onPause happens only for edits made during
		// this visit.
		dirty = false;
		touched = false;
		Utils.setKeyValue("QUICKMENUINDEX",
				String.valueOf(CachedInfo._dryingEnvActivity));
	}

	/**
	 * Reads the five stored ids for the current loss and moves each control to the matching entry.
	 * Empty columns are skipped and leave the control at its default. A non-numeric value makes
	 * parseInt throw, which stops the remaining columns and is swallowed by the catch.
	 */
	private void setPersistedValues() {
		String _sql = "SELECT BOD_INDEX,BC_INDEX,HVAC_INDEX,WC_INDEX,TBE_INDEX  FROM LOSS WHERE GUID_TX=?";
		Cursor cur = null;
		String[] params = new String[] { CachedInfo._lossId };
		try {
			cur = DBInitializer.getDbHelper().getWritableDatabase()
					.rawQuery(_sql, params);
			if (cur.moveToNext()) {
				if (!StringUtil.isEmpty(cur.getString(0))) {
					setBodIndex(Integer.parseInt(cur.getString(0)));
				}
				if (!StringUtil.isEmpty(cur.getString(1))) {
					setBcIndex(Integer.parseInt(cur.getString(1)));
				}
				if (!StringUtil.isEmpty(cur.getString(2))) {
					setHvacIndex(Integer.parseInt(cur.getString(2)));
				}
				if (!StringUtil.isEmpty(cur.getString(3))) {
					setWcIndex(Integer.parseInt(cur.getString(3)));
				}
				if (!StringUtil.isEmpty(cur.getString(4))) {
					setTbeIndex(Integer.parseInt(cur.getString(4)));
				}

			}
			// setting to false because the switch listener is
			// triggered while the screen sets values
			dirty = false;
		} catch (Throwable e) {
		}
		// Runs after the try/catch, so the cursor is closed on both success and failure.
		GenericDAO.closeCursor(cur);
	}

	/**
	 * Maps a stored FACTOR_ITEM_ID to a spinner position by linear search; for example, id 4 found
	 * at list position 1 selects position 1. With no match the selection is left as it was.
	 */
	private void setTbeIndex(int i) {
		int size = tbeDetails.size();
		for (int j = 0; j < size; j++) {
			if (tbeDetails.get(j).getFactorItemId() == i) {
				spn_tbe.setSelection(j);
				break;
			}
		}
	}

	private void setWcIndex(int i) {
		int size = wcDetails.size();
		for (int j = 0; j < size; j++) {
			if (wcDetails.get(j).getFactorItemId() == i) {
				spn_pw.setSelection(j);
				break;
			}
		}
	}

	/**
	 * Mirrors updateLossProprties: stored 0 means checked (factor 1.0) and any other value means
	 * unchecked (factor 1.3).
	 */
	private void setHvacIndex(int i) {
		if (i == 0) {
			sw_hvac.setChecked(true);
		} else {
			sw_hvac.setChecked(false);
		}
	}

	private void setBcIndex(int i) {
		int size = bcDetails.size();
		for (int j = 0; j < size; j++) {
			if (bcDetails.get(j).getFactorItemId() == i) {
				spn_bca.setSelection(j);
				break;
			}
		}
	}

	private void setBodIndex(int i) {
		int size = bodDetails.size();
		for (int j = 0; j < size; j++) {
			if (bodDetails.get(j).getFactorItemId() == i) {
				spn_bod.setSelection(j);
				break;
			}
		}
	}

	/**
	 * With an empty list the spinner gets no adapter and no listeners, so its selected position
	 * stays negative and the save keeps that factor's defaults.
	 */
	private void loadTbePanel() {
		ArrayAdapter<String> adapter = null;

		if (tbeDetails != null && tbeDetails.size() > 0) {
			int localInx = 0;
			String[] ary = new String[tbeDetails.size()];
			for (DehuFactorDetails dfd : tbeDetails) {
				ary[localInx] = dfd.getFactorItemName();
				localInx++;
			}

			adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, ary);
			spn_tbe.setAdapter(adapter);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

			spn_tbe.setOnItemSelectedListener(spinnerListener);
			spn_tbe.setOnTouchListener(touchLisener);
		}

	}

	private void populateWcPanel() {
		ArrayAdapter<String> adapter = null;

		if (wcDetails != null && wcDetails.size() > 0) {
			int localInx = 0;
			String[] ary = new String[wcDetails.size()];
			for (DehuFactorDetails dfd : wcDetails) {
				ary[localInx] = dfd.getFactorItemName();
				localInx++;
			}

			adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, ary);
			spn_pw.setAdapter(adapter);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

			spn_pw.setOnItemSelectedListener(spinnerListener);
			spn_pw.setOnTouchListener(touchLisener);
		}

	}

	private void populateBcPanel() {
		ArrayAdapter<String> adapter = null;

		if (bcDetails != null && bcDetails.size() > 0) {
			int localInx = 0;
			String[] ary = new String[bcDetails.size()];
			for (DehuFactorDetails dfd : bcDetails) {
				ary[localInx] = dfd.getFactorItemName();
				localInx++;
			}

			adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, ary);
			spn_bca.setAdapter(adapter);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

			spn_bca.setOnItemSelectedListener(spinnerListener);
			spn_bca.setOnTouchListener(touchLisener);
		}

	}

	private void populateBodPanel() {
		ArrayAdapter<String> adapter = null;

		if (bodDetails != null && bodDetails.size() > 0) {
			int localInx = 0;
			String[] ary = new String[bodDetails.size()];
			for (DehuFactorDetails dfd : bodDetails) {
				ary[localInx] = dfd.getFactorItemName();
				localInx++;
			}

			adapter = new ArrayAdapter<String>(this, R.layout.spinner_text, ary);
			spn_bod.setAdapter(adapter);
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);

			spn_bod.setOnItemSelectedListener(spinnerListener);
			// Default choice of the third entry for a new loss; setPersistedValues replaces it
			// later in onCreate when BOD_INDEX is stored. With fewer than three entries this
			// position is out of range for the adapter.
			spn_bod.setSelection(2);
			spn_bod.setOnTouchListener(touchLisener);

		}

	}

	private void initControls() {
		spn_bod = (Spinner) findViewById(R.id.spinner1);
		spn_bca = (Spinner) findViewById(R.id.spinner2);
		spn_pw = (Spinner) findViewById(R.id.spinner3);
		spn_tbe = (Spinner) findViewById(R.id.spinner4);

		sw_hvac = (Switch) findViewById(R.id.switch1);
		// Checked is the default state, which saves as HVAC_INDEX 0 and factor 1.0 unless a stored
		// value changes it.
		sw_hvac.setChecked(true);
		_btnBack = (Button) findViewById(R.id.ButtonDcBack);
		_btnHome = (Button) findViewById(R.id.ButtonDcHome);
		_btnNext = (Button) findViewById(R.id.Button02);
		_btnback = (ImageButton) findViewById(R.id.back);

		_btnback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveBack();
			}
		});

		_btnTrip = (ImageButton) findViewById(R.id.imageButton8);
		_btnTrip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.changeActivity2(DryingEnvironmentActivity.this, TripSelectActivity.class);

			}
		});

		_btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_nextClass == null) {
					Utils.changeActivity2(DryingEnvironmentActivity.this,
							FormSelectActivity.class);
				} else {
					Utils.changeActivity2(DryingEnvironmentActivity.this,
							_nextClass);
				}

			}
		});

		_btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.changeActivity(DryingEnvironmentActivity.this,
						HomeDrawerActivity.class);
			}
		});

		_btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_prevClass == null) {
					Utils.changeActivity(DryingEnvironmentActivity.this,
							EditDatesActivity.class);
				} else {
					Utils.changeActivity(DryingEnvironmentActivity.this,
							_prevClass);
				}
			}
		});

		btn_sv = (Button) findViewById(R.id.button11);
		btnLegend = (Button) findViewById(R.id.button2);

		btnLegend1 = (ImageButton) findViewById(R.id.imageButton1);
		btnLegend2 = (ImageButton) findViewById(R.id.imageButton2);
		btnLegend3 = (ImageButton) findViewById(R.id.button_capture);
		btnLegend4 = (ImageButton) findViewById(R.id.imageButton4);
		ttext = (TextView) findViewById(R.id.tv1);
		// Fetches the loss record once to put its loss number into the title bar.
		String _loss_nm = StringUtil.toString(GenericDAO.getLoss(
				CachedInfo._lossId, "1").get_loss_nm());
		ttext.setText("Drying Environment ( Loss# " + _loss_nm + ")");

		btnLegend1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLegendPopup1();

			}
		});
		btnLegend2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLegendPopup2();
			}
		});
		btnLegend3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showLegendPopup3();

			}
		});
		btnLegend4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				showLegendPopup4();

			}
		});

		// Any check change marks the screen dirty, including programmatic ones, which is why
		// setPersistedValues and onCreate reset the flag afterwards.
		sw_hvac.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				dirty = true;
			}
		});

		// Sets touched as well, even though the switch's own listener sets dirty without checking
		// it.
		sw_hvac.setOnTouchListener(touchLisener);

		_btnWkFlow = (Button) findViewById(R.id.Button01);
		_btnWkFlow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new WorkflowDialog(DryingEnvironmentActivity.this).show();
			}
		});

		// A non-null parent means the screen runs inside a host activity, so its own navigation
		// and workflow buttons are hidden.
		if (getParent() != null) {
			_btnHome.setVisibility(View.GONE);
			_btnNext.setVisibility(View.GONE);
			_btnBack.setVisibility(View.GONE);
			_btnWkFlow.setVisibility(View.GONE);
		}

	}

	/**
	 * Only btn_sv and btnLegend are registered here, so any Button other than btnLegend starts a
	 * save; clicks from ImageViews do nothing.
	 */
	public void onClick(View v) {
		Button b;
		if (v instanceof Button) {
			b = (Button) v;
			if (b == btnLegend) {
				showLegendPopup();
			} else {
				new SaveDataTask().execute("");
			}

		} else if (v instanceof ImageView) {

		}

	}

	/**
	 * Fills five text views with the active description of each factor, one database query per
	 * factor, before showing the dialog.
	 */
	private void showLegendPopup() {
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.dynenvlegends);

		TextView tv1 = (TextView) dlg.findViewById(R.id.textView2);
		TextView tv2 = (TextView) dlg.findViewById(R.id.textView4);
		TextView tv3 = (TextView) dlg.findViewById(R.id.textView6);
		TextView tv4 = (TextView) dlg.findViewById(R.id.textView8);
		TextView tv5 = (TextView) dlg.findViewById(R.id.textView10);

		ImageView editb = (ImageView) dlg.findViewById(R.id.imageViewInfo);

		editb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}

		});
		setFactorMsg(tv1, "BOD");
		setFactorMsg(tv2, "BC");
		setFactorMsg(tv3, "HVAC");
		setFactorMsg(tv4, "WC");
		setFactorMsg(tv5, "TBE");

		dlg.show();
	}

	private void showLegendPopup1() {
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.dynenvlegends1);

		ImageView editb = (ImageView) dlg.findViewById(R.id.imageViewInfo);

		editb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}

		});

		// Anchors the dialog to the bottom edge, stretched to full width with its height wrapping
		// the content.
		dlg.getWindow().setGravity(Gravity.BOTTOM);
		dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
		dlg.show();
	}

	private void showLegendPopup2() {
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.dynenvlegends2);

		ImageView editb = (ImageView) dlg.findViewById(R.id.imageViewInfo);

		editb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}

		});

		dlg.getWindow().setGravity(Gravity.BOTTOM);
		// Unlike the other legend popups, this one keeps the dialog's default window width.
		dlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
		dlg.show();
	}

	private void showLegendPopup3() {
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.dynenvlegends3);

		ImageView editb = (ImageView) dlg.findViewById(R.id.imageViewInfo);

		editb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}

		});

		dlg.getWindow().setGravity(Gravity.BOTTOM);
		dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
		dlg.show();
	}

	private void showLegendPopup4() {
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.dynenvlegends4);

		ImageView editb = (ImageView) dlg.findViewById(R.id.imageViewInfo);

		editb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}

		});

		dlg.getWindow().setGravity(Gravity.BOTTOM);
		dlg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		dlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
		dlg.show();
	}

	/**
	 * Clears the text first so that a missing row or a query error leaves the view empty. The
	 * argument is compared with UPPER(DEHU_FACTOR), so it must be passed in upper case.
	 */
	private void setFactorMsg(TextView tv, String factorName) {
		String[] args = { factorName };
		String _sql = "SELECT DEHU_FACTOR_DESC FROM DEHU_CALC_FACTORS WHERE UPPER(DEHU_FACTOR)=? AND ACTIVE='1'";
		Cursor cur = null;
		DBHelper dbInstance = DBInitializer.getDbHelper();
		tv.setText("");
		try {
			cur = dbInstance.getWritableDatabase().rawQuery(_sql, args);
			if (cur.moveToNext()) {
				tv.setText(cur.getString(0));
			}

		} catch (Throwable e) {
		}

		GenericDAO.closeCursor(cur);

	}

	/**
	 * Reads every control, works out the index and factor for each, writes them to LOSS and then
	 * to the dry chambers and their areas. It is synchronized because it runs on the background
	 * thread from SaveDataTask and on the UI thread from onPause.
	 */
	private synchronized void updateLossProprties() {
		float wFactor = 1;
		ContentValues values = new ContentValues();
		float bodFactor, bcFactor, wcFactor, tbeFactor, hVacFactor;
		int bodIdx = 0, bcIdx = 0, wcIdx = 0, tbeIdx = 0;
		// Every factor starts at 1, so a spinner with no selection contributes a neutral
		// multiplier.
		bodFactor = bcFactor = hVacFactor = wcFactor = tbeFactor = 1;

		// getSelectedItemPosition returns a negative value when the spinner has no items, so these
		// guards keep get() from being called with an invalid index.
		if (spn_bod.getSelectedItemPosition() >= 0) {
			bodIdx = bodDetails.get(spn_bod.getSelectedItemPosition())
					.getFactorItemId();
			bodFactor = bodDetails.get(spn_bod.getSelectedItemPosition())
					.getFactorItemValue();
		}

		if (spn_bca.getSelectedItemPosition() >= 0) {
			bcIdx = bcDetails.get(spn_bca.getSelectedItemPosition())
					.getFactorItemId();
			bcFactor = bcDetails.get(spn_bca.getSelectedItemPosition())
					.getFactorItemValue();
		}

		int _itemId = 0;

		boolean chkYN = sw_hvac.isChecked();
		if (chkYN) {
			hVacFactor = 1.0F;
			_itemId = 0;
		} else {
			hVacFactor = 1.3F;
			_itemId = 1;
		}

		int _wcIdx = spn_pw.getSelectedItemPosition();
		int _tbeIdx = spn_tbe.getSelectedItemPosition();

		if (_wcIdx >= 0) {
			wcIdx = wcDetails.get(_wcIdx).getFactorItemId();
			wcFactor = wcDetails.get(_wcIdx).getFactorItemValue();
		}

		if (_tbeIdx >= 0) {
			tbeIdx = tbeDetails.get(_tbeIdx).getFactorItemId();
			tbeFactor = tbeDetails.get(_tbeIdx).getFactorItemValue();
		}

		// Needs both a water and a TBE selection. Example: wc item id 2 and tbe item id 1 give 2 +
		// 1 * 3 = 5, so the WEATHER row with FACTOR_ITEM_ID 5 is read. With no such row wFactor
		// stays 1.
		if (_wcIdx >= 0 && _tbeIdx >= 0) {
			// the weather factor is looked up by wc item id + tbe item id * 3
			int _itmId = wcDetails.get(spn_pw.getSelectedItemPosition())
					.getFactorItemId()
					+ (tbeDetails.get(spn_tbe.getSelectedItemPosition())
							.getFactorItemId() * 3);

			String _sql = "SELECT FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR='WEATHER' AND FACTOR_ITEM_ID=? AND ACTIVE=1";
			String[] params = new String[] { "" + _itmId };
			Cursor cur = null;
			try {
				cur = DBInitializer.getDbHelper().getWritableDatabase()
						.rawQuery(_sql, params);
				if (cur.moveToNext()) {
					wFactor = cur.getFloat(0);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				GenericDAO.closeCursor(cur);
			}
		}

		// bodIdx starts at 0, so the else branch runs only for a stored negative item id, which is
		// written as index 0 with factor 1.
		if (bodIdx >= 0) {
			values.put("BOD_INDEX", bodIdx);
			values.put("BOD_FACTOR", bodFactor);
		} else  {
			values.put("BOD_INDEX", 0);
			values.put("BOD_FACTOR", 1);
		}

		if (bcIdx >= 0) {
			values.put("BC_INDEX", bcIdx);
			values.put("BC_FACTOR", bcFactor);
		} else  {
			values.put("BC_INDEX", 0);
			values.put("BC_FACTOR", 1);
		}

		values.put("HVAC_INDEX", _itemId);
		values.put("HVAC_FACTOR", hVacFactor);

		// With no selection wcIdx keeps its starting 0; -1 is written only when the item id itself
		// is negative. The same holds for TBE below.
		if (wcIdx >= 0) {
			values.put("WC_INDEX", wcIdx);
		} else {
			values.put("WC_INDEX", -1);
		}

		if (tbeIdx >= 0) {
			values.put("TBE_INDEX", tbeIdx);
		} else {
			values.put("TBE_INDEX", -1);
		}

		values.put("WEATHER_FACTOR", wFactor);
		values.put("DTL_DEHHU_CALC", 1);
		values.put("DIRTY", "1");

		// The chamber and timestamp updates share this try with the LOSS update, so a failing LOSS
		// update skips them too.
		try {

			DBInitializer.getDbHelper().updateRowsWithArgs("LOSS",
					values, "GUID_TX=?", CachedInfo._lossId);
			updateDcProprties(CachedInfo._lossId, values);
			Utils.updateLossTimeStamp(CachedInfo._lossId);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Updates every dry chamber of the loss with the loss values plus its own class factor, then
	 * each chamber's areas. An error on one chamber is swallowed and the loop moves on to the next
	 * one.
	 */
	private void updateDcProprties(String lossId, ContentValues v) {
		ArrayList<DryChamber> dcs = GenericDAO.getAllDryChamber(lossId);
		for (DryChamber dc : dcs) {
			try {
				DBHelper dbInstance = DBInitializer.getDbHelper();
				// _values is the same object as v, so CLASS_FACTOR, dirty, UPDATE_DT and
				// UPDATE_USER_ID stay in v. They are then part of the DRY_AREA update below and
				// are overwritten by the next chamber's values.
				ContentValues _values = v;
				float classF = getClassFactor(dc.get_guid_tx());
				_values.put("CLASS_FACTOR", classF);
				_values.put("dirty", 1);
				_values.put("UPDATE_DT", StringUtil.getUTCTime2());
				_values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
				dbInstance.updateRowsWithArgs("DRY_CHAMBER", _values,
						"GUID_TX=?", dc.get_guid_tx());

				updateDryAreaProperties(dc.get_guid_tx(), v);
			} catch (Throwable e) {

			}

		}
	}

	/**
	 * Writes the given values to each active area of one chamber, keyed by the area's id; a
	 * failure on one area does not stop the others.
	 */
	private void updateDryAreaProperties(String dc_id, ContentValues v) {
		ArrayList<DryChamberArea> dAreas = GenericDAO.getDryChamberAreas(
				dc_id, "1");
		for (DryChamberArea da : dAreas) {
			try {
				DBHelper dbInstance = DBInitializer.getDbHelper();
				dbInstance.updateRowsWithArgs("DRY_AREA", v,
						"GUID_TX=?", da.get_area_id_tx());
			} catch (Throwable e) {

			}

		}
	}

	private float getClassFactor(String guid_tx) {
		return Utils.getClassFactor(guid_tx);
	}

	/**
	 * Each loader appends to its list, so this must run only once per activity instance or the
	 * spinners would show duplicates.
	 */
	private void loadDataSets() {
		loadBodDatSet();
		loadBcDataSet();
		loadWcDataSet();
		loadTbeDataSet();
		loadHvacDataSet();
	}

	/**
	 * The only loader that sorts by FACTOR_ITEM_ID; the others keep whatever order the query
	 * returns, and that order is the spinner order.
	 */
	private void loadHvacDataSet() {
		String[] args = new String[] { "HVAC" };
		String _sql = "SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1) ORDER BY FACTOR_ITEM_ID";
		Cursor cur = null;
		DehuFactorDetails dfd = null;
		DBHelper dbInstance = DBInitializer.getDbHelper();
		try {
			cur = dbInstance.getWritableDatabase().rawQuery(_sql, args);

			// Each row becomes one DehuFactorDetails with id, display name, description and
			// multiplier; rows with a NULL active flag count as active.
			while (cur.moveToNext()) {
				dfd = new DehuFactorDetails();
				dfd.setFactorItemId(cur.getInt(0));
				dfd.setFactorItemName(cur.getString(1));
				dfd.setFactorItemDesc(cur.getString(2));
				dfd.setFactorItemValue(cur.getFloat(3));
				hVacDetails.add(dfd);
			}

		} catch (Throwable e) {
		}

		GenericDAO.closeCursor(cur);
	}

	private void loadBodDatSet() {
		String[] args = new String[] { "BOD" };
		String _sql = "SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1)";
		Cursor cur = null;
		DehuFactorDetails dfd = null;
		DBHelper dbInstance = DBInitializer.getDbHelper();
		try {
			cur = dbInstance.getWritableDatabase().rawQuery(_sql, args);

			while (cur.moveToNext()) {
				dfd = new DehuFactorDetails();
				dfd.setFactorItemId(cur.getInt(0));
				dfd.setFactorItemName(cur.getString(1));
				dfd.setFactorItemDesc(cur.getString(2));
				dfd.setFactorItemValue(cur.getFloat(3));
				bodDetails.add(dfd);
			}

		} catch (Throwable e) {
		}

		GenericDAO.closeCursor(cur);
	}

	private void loadBcDataSet() {
		String[] args = new String[] { "BC" };
		String _sql = "SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1)";
		Cursor cur = null;
		DehuFactorDetails dfd = null;
		DBHelper dbInstance = DBInitializer.getDbHelper();
		try {
			cur = dbInstance.getWritableDatabase().rawQuery(_sql, args);

			while (cur.moveToNext()) {
				dfd = new DehuFactorDetails();
				dfd.setFactorItemId(cur.getInt(0));
				dfd.setFactorItemName(cur.getString(1));
				dfd.setFactorItemDesc(cur.getString(2));
				dfd.setFactorItemValue(cur.getFloat(3));
				bcDetails.add(dfd);
			}

		} catch (Throwable e) {
		}

		GenericDAO.closeCursor(cur);
	}

	private void loadWcDataSet() {
		String[] args = new String[] { "WC" };
		String _sql = "SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1)";
		Cursor cur = null;
		DehuFactorDetails dfd = null;
		DBHelper dbInstance = DBInitializer.getDbHelper();
		try {
			cur = dbInstance.getWritableDatabase().rawQuery(_sql, args);

			while (cur.moveToNext()) {
				dfd = new DehuFactorDetails();
				dfd.setFactorItemId(cur.getInt(0));
				dfd.setFactorItemName(cur.getString(1));
				dfd.setFactorItemDesc(cur.getString(2));
				dfd.setFactorItemValue(cur.getFloat(3));
				wcDetails.add(dfd);
			}

		} catch (Throwable e) {
		}

		try {
			GenericDAO.closeCursor(cur);
		} catch (Throwable e) {
		}
		GenericDAO.closeCursor(cur);
	}

	private void loadTbeDataSet() {
		String[] args = new String[] { "TBE" };
		String _sql = "SELECT FACTOR_ITEM_ID,FACTOR_ITEM_NM,FACTOR_ITEM_DESC,FACTOR_ITEM_VALUE FROM DEHU_CALC_FACTOR_DETAILS WHERE DEHU_FACTOR=? and (ifnull(active,1)=1)";
		Cursor cur = null;
		DehuFactorDetails dfd = null;
		DBHelper dbInstance = DBInitializer.getDbHelper();
		try {
			cur = dbInstance.getWritableDatabase().rawQuery(_sql, args);

			while (cur.moveToNext()) {
				dfd = new DehuFactorDetails();
				dfd.setFactorItemId(cur.getInt(0));
				dfd.setFactorItemName(cur.getString(1));
				dfd.setFactorItemDesc(cur.getString(2));
				dfd.setFactorItemValue(cur.getFloat(3));
				tbeDetails.add(dfd);
			}

		} catch (Throwable e) {
		}

		GenericDAO.closeCursor(cur);
	}

	/**
	 * Back from a screen opened with "DRY" just closes this activity; otherwise moveBack decides
	 * where to go. The key is consumed, and all other keys return false without reaching the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent target) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("DRY".equalsIgnoreCase(_fromScreen)) {
				finish();
			} else {
				moveBack();
			}
			return true;
		}
		return false;
	}

	/**
	 * The checks run in this order. A last activity of QuickmenuTabActivity (host of the export tab) wins. With no workflow stack
	 * the screen goes to TripSelectActivity. An empty stack or a null entry goes to
	 * LossListActivity. Popping the stack consumes that entry.
	 */
	private void moveBack() {
		// The export screen is a tab of QuickmenuTabActivity, which reopens its last tab.
		if (CachedInfo._lastActivity instanceof QuickmenuTabActivity) {
			Utils.changeActivity(DryingEnvironmentActivity.this,
					QuickmenuTabActivity.class);
		} else if (CachedInfo._prevWkFlowActivityStack == null) {
			Utils.changeActivity(DryingEnvironmentActivity.this,
					TripSelectActivity.class);
		} else {
			if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
				Activity a = CachedInfo._prevWkFlowActivityStack
						.pop();
				// A null entry still counts as consumed, since pop has already removed it.
				if (a != null) {
					Utils.changeActivity(DryingEnvironmentActivity.this,
							a.getClass());
				} else {
					Utils.changeActivity(DryingEnvironmentActivity.this,
							LossListActivity.class);
				}
			} else {
				Utils.changeActivity(DryingEnvironmentActivity.this,
						LossListActivity.class);
			}
		}
	}

	/**
	 * Called from SaveDataTask on the UI thread after a save, and only when the screen was not
	 * opened with "DRY".
	 */
	public void showMessage() {
		View v = findViewById(R.id.rLDr2);
		Utils.showSuccessSnackbar(v, "Date saved", 0);
	}

	/**
	 * Saves on the UI thread while the activity is leaving the screen; changes made without
	 * setting dirty are not saved here.
	 */
	public void onPause() {
		super.onPause();
		if (dirty) {
			updateLossProprties();
		}

	}

	/**
	 * Clears the edit flags, then runs the save off the UI thread behind a progress dialog.
	 * Afterwards the "DRY" caller gets finish() and any other caller gets a snackbar.
	 */
	class SaveDataTask extends AsyncTask<String, Integer, String> {
		ProgressScreenDialog pdlg;

		@Override
		public void onPreExecute() {
			pdlg = new ProgressScreenDialog(DryingEnvironmentActivity.this,
					"Saving data...");
			pdlg.show();
			// Clearing the flags before the background save keeps onPause from running a second
			// save when the screen closes right after the button press.
			dirty = false;
			touched = false;
		}

		protected String doInBackground(String... params) {

			updateLossProprties();
			return "";
		}

		@Override
		public void onPostExecute(String result) {

			// onPostExecute already runs on the UI thread, and runOnUiThread runs the block at
			// once in that case, so the dialog is dismissed before pdlg is set to null below.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						pdlg.dismiss();
						if (!"DRY".equalsIgnoreCase(_fromScreen)) {
							showMessage();
						} else {
							finish();
						}
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			});
			pdlg = null;
		}
	}

	/**
	 * Marks dirty only when a touch came before the selection, so programmatic setSelection calls
	 * and the initial layout callback are ignored.
	 */
	class SpinnerSelectionListener implements OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (touched) {
				dirty = true;
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Records the touch on ACTION_DOWN, then returns performClick's result for that event; every
	 * other action returns false and is left to the view's normal handling.
	 */
	class CustomTouchListener implements OnTouchListener {
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
				touched = true;
				return view.performClick();
			}
			return false;
		}
	}

}
