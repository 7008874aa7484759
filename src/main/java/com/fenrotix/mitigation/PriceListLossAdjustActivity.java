/*
 * Shows the loss adjustments used for normal pricing as a table and saves which ones are selected,
 * with their values, into SAVEDLOSSADJUST for the loss whose id is stored under the LOSSID key.
 * onCreate builds the screen once through addAdjustmentToTableRows, which fills the row lists, the
 * _tvValue array and the _cbDehu checkbox array that saveData later reads back by index. saveData
 * calls createLossAdjustmentRecord once per checkbox to insert a new row or update the existing
 * one, and that method sets _saveFailed so saveData reports failure instead of success. The other
 * buttons and menu items finish the screen, switch activities or start a master-data download.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossAdjustement;
import com.fenrotix.mitigation.beans.SavedLossAdjustments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.event.MasterDataDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Also serves as a listener: onTouch is registered on each editable value field built in
 * addAdjustmentToTableRows.
 */
public class PriceListLossAdjustActivity extends Activity implements
		OnClickListener, OnTouchListener {

	private static final int PRICING_MENU_ID = 2;
	private static final int AREA_MENU_ID = 3;
	private static final int ESTIMATE_MENU_ID = 4;

	public View _viewToLoad;
	/**
	 * Table rows that onClick focuses, matched by index to _cbDehu.
	 */
	private TableRow[] _tRows;
	private CheckBox[] _cbDehu;
	/**
	 * Value fields indexed by position in alLossAdjust; slots for predefined adjustments stay null
	 * because only editable entries are stored.
	 */
	private EditText[] _tvValue;
	private CheckBox _cb;
	private TableLayout _tl3;
	private int rowCtr;
	private Button _btnSave;
	private Button _btnClose;
	private Button _btnDownload;
	private Button _btnHome;
	/**
	 * Adjustments in display order; saveData indexes this list by checkbox position.
	 */
	private ArrayList<LossAdjustement> alLossAdjust;
	/**
	 * Grows with each checked adjustment on every save and is not cleared here.
	 */
	private ArrayList<LossAdjustement> alSelectedLossAdjust = new ArrayList<LossAdjustement>();
	private ArrayList<TableRow> alTableRowTitle;
	private ArrayList<TableRow> altableRowsData;
	private ArrayList<CheckBox> alChkBoxLAdjust;
	/**
	 * Distinct adjustment ids in the order their groups were opened.
	 */
	ArrayList<String> _alAdIdNbs = new ArrayList<String>();
	/** Set when a saved adjustment could not be written, so saveData does not report success. */
	private boolean _saveFailed;
	int i = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflates through getParent(), so this screen expects to run under a parent activity.
		_viewToLoad = LayoutInflater.from(getParent()).inflate(
				R.layout.pllossadjust, null);
		CachedInfo._lastActivity = this;
		setContentView(_viewToLoad);
		_cb = (CheckBox) _viewToLoad.findViewById(R.id.CheckBox01);
		_cb.setVisibility(View.GONE);
		_btnSave = (Button) _viewToLoad.findViewById(R.id.ButtonPlAdjustSave);
		_btnHome = (Button) _viewToLoad.findViewById(R.id.BtnPlLossAdjust);
		_btnClose = (Button) _viewToLoad.findViewById(R.id.ButtonPlAdjustClose);
		_btnDownload = (Button) _viewToLoad.findViewById(R.id.BtnDwnLossAdjust);

		_btnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();

			}
		});

		_btnDownload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				CachedInfo._lastActivity = PriceListLossAdjustActivity.this;
				Utils.setKeyValue("QUICKMENUINDEX",String.valueOf(CachedInfo._estimateTabActivity));
				MasterDataDownloadHandler mdat = new MasterDataDownloadHandler(
						getParent(), CachedInfo._estimateTabActivity,
						R.id.ToggleButtonLossAdjustments, "Loss Adjustments");
				// After the first tap the handler replaces this listener, so later taps go
				// straight to the handler instead of creating another download.
				_btnDownload.setOnClickListener(mdat);
				mdat.execute("");
			}
		});

		_btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Utils.changeActivity(PriceListLossAdjustActivity.this,QuickmenuTabActivity.class);
			}
		});

		_btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				saveData();
			}
		});

		GenericDAO.getSavedLossAdjustments();
		addAdjustmentToTableRows();

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, PRICING_MENU_ID, 0, "Pricing");
		menu.add(0, AREA_MENU_ID, 0, "Area");
		menu.add(0, ESTIMATE_MENU_ID, 0, "Estimate");
		return true;

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Runs for every menu selection, including ids not handled below, before the activity
		// switch.
		GenericDAO.lossCreatedOnDevice();
		switch (item.getItemId()) {
		case PRICING_MENU_ID:
			Utils.changeActivity(PriceListLossAdjustActivity.this,PricingActivity.class);
			return true;
		case AREA_MENU_ID:
			Utils.changeActivity(PriceListLossAdjustActivity.this,PriceListEditAreaActivity.class);
			return true;
		case ESTIMATE_MENU_ID:
			Utils.changeActivity(PriceListLossAdjustActivity.this,EstimateActivity.class);
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

	private void addAdjustmentToTableRows() {
		_tl3 = (TableLayout) findViewById(R.id.tablayuoutdehulistrecs);
		_tl3.removeAllViews();
		_tl3.setVisibility(View.VISIBLE);
		TableRow trAdjData = null;
		TableRow trTitle = null;
		String adjId = null;
		clearAllTableRowsData();
		alLossAdjust = loadNormalLossAdjustMents();
		// The data columns get the screen width minus 200 and the title gets that plus 180; on an
		// 800 px wide screen that is 600 and 780.
		int width = UIUtils.getDisplayMetrics(this).widthPixels - 200;

		if (alLossAdjust != null) {
			CheckBox chkBox;
			int ctr = 0;
			_alAdIdNbs = new ArrayList<String>();
			// Sized to the whole list, not to the number of groups, because it is indexed by ctr.
			_tvValue = new EditText[alLossAdjust.size()];
			for (LossAdjustement adjs : alLossAdjust) {
				// The first entry always opens a group; the id check below then matches it, so no
				// duplicate row pair is made.
				if (ctr == 0) {
					_alAdIdNbs.add(adjs.get_adjIdNb());
					adjId = adjs.get_adjIdNb();
					trTitle = new TableRow(this);
					trAdjData = new TableRow(this);
					tableRowsTitle().add(trTitle);
					tableRowsAdjData().add(trAdjData);
					UIUtils.setTableRowLayout(trAdjData);
					chkBox = UIUtils.addCheckBoxToList(trTitle, this, "",
							StringUtil.toString(i = i + 0), 50,
							3);

					// Pre-checked when a saved record already exists for this adjustment id.
					if (isAdjusmentSaved(adjs.get_adjIdNb()))
						chkBox.setChecked(true);

					checkBoxesLossAdjust().add(chkBox);
					UIUtils.addListTextTitle(trTitle, this, alLossAdjust
							.get(ctr).get_adjName()
							+ " ("
							+ alLossAdjust.get(ctr).get_adjDesc() + " )",
							width + 180, 3);
				}

				// A new adjustment id starts a new title row and data row
				if (!(adjId.equalsIgnoreCase(adjs.get_adjIdNb()))) {
					_alAdIdNbs.add(adjs.get_adjIdNb());
					adjId = adjs.get_adjIdNb();
					trTitle = new TableRow(this);
					trAdjData = new TableRow(this);
					tableRowsTitle().add(trTitle);
					tableRowsAdjData().add(trAdjData);
					UIUtils.setTableRowLayout(trAdjData);

					chkBox = UIUtils.addCheckBoxToList(trTitle, this, "",
							StringUtil.toString(i = i + 0), 50,
							3);

					if (isAdjusmentSaved(adjs.get_adjIdNb()))
						chkBox.setChecked(true);

					checkBoxesLossAdjust().add(chkBox);

					UIUtils.addListTextTitle(trTitle, this, alLossAdjust
							.get(ctr).get_adjName()
							+ " ("
							+ alLossAdjust.get(ctr).get_adjDesc() + " )",
							width + 180, 3);
				}

				// Predefined adjustments show their value as read-only underlined text; the others
				// get an edit field.
				if (adjs.isPredefined()) {

					// Caption picks the prefix label: Fixed and Each Additional show "$", RATE
					// shows "@ $ ", any other caption is shown as is.
					if ("Fixed".equalsIgnoreCase(adjs.get_adjCaption())) {
						UIUtils.addListTextItem(trAdjData, this, "$", 10,
								1);
					} else if ("Each Additional".equalsIgnoreCase(adjs
							.get_adjCaption())) {
						UIUtils.addListTextItem(trAdjData, this, "$", 10,
								1);
					} else if ("RATE".equalsIgnoreCase(adjs.get_adjCaption())) {
						UIUtils.addListTextItem(trAdjData, this, "@ $ ", width,
								8);
					} else {
						UIUtils.addListTextItem(trAdjData, this,
								adjs.get_adjCaption(), width, 8);
					}

					TextView tvLossAdjustValue = UIUtils.addListTextItem(
							trAdjData, this, adjs.get_adjValue(), width,
							8);

					// Each Additional also gets a trailing "for Each Additional" label after the
					// value.
					if ("Each Additional".equalsIgnoreCase(adjs.get_adjCaption())) {
						UIUtils.addListTextItem(trAdjData, this,
								"for " + adjs.get_adjCaption(), width,
								8);
					} else if ("RATE".equalsIgnoreCase(adjs.get_adjCaption())) {

					}

					tvLossAdjustValue.setTextAppearance(this,
							R.style.tableheaderequipforfitem);
					SpannableString span_txt = new SpannableString(
							adjs.get_adjValue());
					span_txt.setSpan(new UnderlineSpan(), 0, span_txt.length(),
							0);
					tvLossAdjustValue.setText(span_txt);
					tvLossAdjustValue.setTag(adjs.get_paramsGuId());
					tvLossAdjustValue.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
						}
					});

					// Only the For caption shows the unit after a predefined value.
					if ("For".equalsIgnoreCase(adjs.get_adjCaption())) {
						UIUtils.addListTextItem(trAdjData, this,
								adjs.get_adjUnit(), width, 8);
					}

				} else {
					EditText etValue;
					// With a unit the field is followed by a unit label; without one the field
					// stands alone.
					if (!StringUtil.isEmpty(adjs.get_adjUnit())) {
						etValue = UIUtils.addEditTextValueToList(
								trAdjData, this, adjs.get_adjValue(), "", width,
								8);
						UIUtils.addListTextItem(trAdjData, this,
								adjs.get_adjUnit(), width, 8);

					} else {
						etValue = UIUtils.addEditTextValueToList(
								trAdjData, this, adjs.get_adjValue(), "", width,
								4);

					}
					etValue.setTag(adjs.get_paramsGuId());
					_tvValue[ctr] = etValue;
					// Not focusable, so the field cannot take keyboard focus directly; touches are
					// passed to onTouch.
					etValue.setFocusable(false);
					etValue.setOnTouchListener(this);
				}
				ctr++;
			}

			// Both lists grow together, one pair per group, so each title row is added directly
			// above its data row.
			for (int i = 0; i < tableRowsTitle().size(); i++) {
				UIUtils.addTableRow(_tl3, tableRowsTitle().get(i));
				UIUtils.addTableRow(_tl3, tableRowsAdjData().get(i));
			}
		}
		// One checkbox per group, in group order; saveData walks this array.
		_cbDehu = checkBoxesLossAdjust().toArray(new CheckBox[0]);

	}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	public void onClick(View v) {
		// Matches the clicked view by identity against the checkbox array and focuses the table
		// row at the same index.
		for (int i = 0; i < rowCtr; i++) {
			if (v == _cbDehu[i]) {
				_tRows[i].requestFocus();
				break;
			}
		}
	}

	/**
	 * True when at least one saved record exists; size() is called on the returned list without a
	 * null check.
	 */
	private boolean isAdjusmentSaved(String id) {
		ArrayList<SavedLossAdjustments> sl = GenericDAO
				.getSavedLossAdjustments(id);
		return (sl.size() > 0);
	}

	private void saveData() {
		int ctr = 0;
		String val;
		// Reset on each save so an earlier failure does not carry over.
		_saveFailed = false;
		// The nth checkbox is read together with alLossAdjust.get(n) and _tvValue[n].
		for (CheckBox cb : _cbDehu) {
			if (cb.isChecked()) {
				LossAdjustement adj = alLossAdjust.get(ctr);
				if (!StringUtil.isEmpty(StringUtil.toString(_tvValue[ctr]
						.getText()))) {

					// An invalid number stops the loop at once: records written earlier in this
					// pass stay written and no success or failure message follows.
					if (!CachedInfo.isValidNumber(StringUtil
							.toString(_tvValue[ctr].getText()))) {
						Utils.showToast(this, "Please enter valid input");
						return;
					}

					val = _tvValue[ctr].getText().toString();
				} else {
					// An empty field is saved as 0, so checking an adjustment with no value
					// entered stores 0.0 as active.
					val = "0";
				}
				createLossAdjustmentRecord(adj.get_adjIdNb(), Float
						.parseFloat(val), true);
				alSelectedLossAdjust.add(adj);
				// Marks the loss as changed once per checked adjustment.
				GenericDAO.updateLossChangedStatus("1");
			} else {
				// Unchecked adjustments are saved as inactive; on an existing row only ACTIVE
				// changes, so the passed 0 is not written.
				createLossAdjustmentRecord(alLossAdjust.get(ctr).get_adjIdNb(),
						(float) 0.00, false);
			}
			ctr++;

		}
		// Reports failure when any insert or update in this pass set the flag.
		if (_saveFailed) {
			Utils.showToast(this, "Loss adjustment could not be saved");
			return;
		}
		Utils.showSucessToastMessage(PriceListLossAdjustActivity.this,
				"Selected loss adjustment Saved successfully");
	}

	private void createLossAdjustmentRecord(String adjId, float value,
			boolean active) {

		// The loss is looked up on every call but used only for LOSS_ID_NB when a new row is
		// inserted.
		Loss selectedLoss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		ArrayList<SavedLossAdjustments> savedLossAdjusts = GenericDAO
				.getSavedLossAdjustments(adjId);
		// No saved record (null or empty list) means a new row is inserted; otherwise the existing
		// row is updated.
		if (savedLossAdjusts == null || savedLossAdjusts.size() == 0) {
			ContentValues cv = new ContentValues();
			// The row key is the current time in milliseconds.
			long adjPkId = Calendar.getInstance().getTimeInMillis();
			cv.put("LOSS_ADJ_ID_NB", adjPkId);
			cv.put("ADJ_ID_NB", adjId);
			cv.put("LOSS_ID_NB", selectedLoss.get_loss_id_nb());
			cv.put("VALUE_DC", value);
			String timestamp = StringUtil.getUTCTime2();
			cv.put("CREATION_DT", timestamp);
			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("GUID_TX", StringUtil.getGuid());
			cv.put("RATE_DC", "0.00");
			// PARENT_ID_TX holds the raw LOSSID value, which is what the update branches match on.
			cv.put("PARENT_ID_TX", Utils.getKeyValue("LOSSID"));
			if (active) {
				cv.put("ACTIVE", "1");
			} else {
				cv.put("ACTIVE", "0");
			}
			// A failure is flagged for saveData, which then reports it instead of success.
			try {
				DBHelper dbHelper = DBInitializer.getDbHelper();
				if (!dbHelper.insertRow("SAVEDLOSSADJUST", cv))
					_saveFailed = true;
			} catch (Throwable e) {
				_saveFailed = true;
			}
		} else {
			// Existing rows are matched on PARENT_ID_TX and ADJ_ID_NB; on these update paths only
			// a thrown exception sets _saveFailed.
			if (active) {
				ContentValues cv = new ContentValues();
				cv.put("VALUE_DC", value);
				cv.put("ACTIVE", "1");
				String whereClause = "PARENT_ID_TX=? AND ADJ_ID_NB=?";
				String[] whereValues = { Utils.getKeyValue("LOSSID"), adjId };
				DBHelper dbHelper = DBInitializer.getDbHelper();
				try {
					dbHelper.updateRow2("SAVEDLOSSADJUST", cv,
							whereClause, whereValues);
				} catch (Throwable e1) {
					_saveFailed = true;
				}

			} else {
				// Deactivating keeps the stored VALUE_DC, so checking the box again shows the
				// earlier row reactivated with the new value.
				ContentValues cv = new ContentValues();
				cv.put("ACTIVE", "0");
				String whereClause = "PARENT_ID_TX=? AND ADJ_ID_NB=?";
				String[] whereValues = { Utils.getKeyValue("LOSSID"), adjId };
				DBHelper dbHelper = DBInitializer.getDbHelper();
				try {
					dbHelper.updateRow2("SAVEDLOSSADJUST", cv,
							whereClause, whereValues);
				} catch (Throwable e1) {
					_saveFailed = true;
				}
			}
		}
	}

	private void clearAllTableRowsData() {
		tableRowsTitle().clear();
		tableRowsAdjData().clear();

	}

	/**
	 * Lists are created on first access, so clearAllTableRowsData works before any rows have been
	 * built.
	 */
	private ArrayList<TableRow> tableRowsTitle() {
		if (alTableRowTitle == null) {
			alTableRowTitle = new ArrayList<TableRow>();
		}
		return alTableRowTitle;
	}

	private ArrayList<TableRow> tableRowsAdjData() {
		if (altableRowsData == null) {
			altableRowsData = new ArrayList<TableRow>();
		}
		return altableRowsData;
	}

	private ArrayList<CheckBox> checkBoxesLossAdjust() {
		if (alChkBoxLAdjust == null) {
			alChkBoxLAdjust = new ArrayList<CheckBox>();
		}
		return alChkBoxLAdjust;
	}

	/*
	 * Loads the loss adjustments used for normal pricing.
	 */
	private ArrayList<LossAdjustement> loadNormalLossAdjustMents() {
		// List order decides the grouping in addAdjustmentToTableRows, since a new group starts
		// only when an id differs from the one just before it.
		return GenericDAO.getLossAdjustmentsForNormalPricing();

	}
}
