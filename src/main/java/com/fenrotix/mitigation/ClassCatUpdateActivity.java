/*
 * Lets the user assign a category and class to each dry area of a chosen level for the cached
 * loss, and shows each area's square-footage and linear-feet figures. The level spinner is filled
 * from the loss's levels; each level selection rebuilds a table of areas, each with a checkbox,
 * the current category and class, a header row and an editable dimension row. The Update and Reset
 * buttons write to DRY_AREA for every checked area and then rebuild the table from the database.
 * Checkboxes, their table rows and the loaded areas live in three lists kept index-aligned, so
 * position i in one refers to the same area in the others.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.ClassDeterHelper;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InputFilterMinMax;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class ClassCatUpdateActivity extends ListActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private Spinner _spnLevels, _spnCategories, _spnClasses;
	private ListView _lvAreas;
	private Button _btnDone, _btnHome, _btnBack, _btnNext, _btnReset,
			_btnUpdate;
	private CheckBox _cbSelAll;

	private ArrayList<CheckBox> alCheckBox;
	private ArrayList<TableRow> alTableRow;

	private int _lastSelectedIndex;

	private TableLayout _tlRowHolder;

	private ArrayList<DryArea> alDArea;
	private ArrayList<DryLevel> alDlvl;


	private SpinnerAdapter<Spinner> _spinPop;
	private ArrayList<WorkGroupItems> _alWgItems;

	private Class _nextClass, _prevClass;
	 /**
	  * Cleared by updateData when a checked area is left without a category or class;
	  * updateClassCategories resets it before each pass and reads it afterwards.
	  */
	 private String _dlGuid; private boolean updateSuccess = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.classcatupdate);
		
		// Missing extras throw here and are swallowed, leaving _dlGuid null so no level is
		// preselected.
		try {
			_dlGuid = getIntent().getExtras().getString(
					"levelGuid");
			getIntent().getExtras().getString("areaGuid");
			getIntent().getExtras().getString("areaName");
			getIntent().getExtras().getString("areaType");
			getIntent().getExtras().getString("fromScreen");
		} catch (Throwable e) {
		}

		// The views must exist before the level spinner gets its adapter, and the adapter must
		// hold the level names before setDefaultSelectionInSpinner can match one.
		initialize();
		populateLevelSpinner();
		if (_dlGuid != null) {
			setDefaultSelectionInSpinner();
		}

		iCHandler = new ImageClickHandler();

	}
	
	
	/**
	 * Finds the passed level by its name among the spinner items and selects the first match.
	 * Changing the selection fires the level listener, which builds that level's rows. If the
	 * level is not found, or the spinner has no adapter because the loss has no levels, the
	 * selection is left as it is.
	 */
	public void setDefaultSelectionInSpinner() {

		DryLevel dl = GenericDAO.getDryLevel(_dlGuid);
		
		if (dl != null) {
			
		int spinnerCount = _spnLevels.getCount();
        String value = dl.get_level_nm();
        for (int i = 0; i < spinnerCount; i++) {
            String valCompare = _spnLevels.getItemAtPosition(i).toString();
			if (value.equals(valCompare)) {
				_spnLevels.setSelection(i);
				break;
            }
        }
		}

	}

	private void initialize() {
		_tlRowHolder = (TableLayout) findViewById(R.id.TableLayout01);
		_btnDone = (Button) findViewById(R.id.ButtonDone);
		_lvAreas = (ListView) findViewById(R.id.ListView01);
		_spnLevels = (Spinner) findViewById(R.id.SpinnerLevels);
		_spnLevels.setOnTouchListener(Spinner_OnTouch);
		_spnCategories = (Spinner) findViewById(R.id.SpinnerCat);
		// Categories offer "Select" plus 1 to 3; classes, below, offer "Select" plus 1 to 4.
		_spnCategories.setAdapter(new ArrayAdapter<String>(this,
				R.layout.spinner_text, loadDropDownList(_spnCategories)));
		_spnCategories.setOnTouchListener(Spinner_OnTouch);
		_spnClasses = (Spinner) findViewById(R.id.SpinnerCls);
		_spnClasses.setAdapter(new ArrayAdapter<String>(this,
				R.layout.spinnerlayout, loadDropDownList(_spnClasses)));
		_spnClasses.setOnTouchListener(Spinner_OnTouch);
		_cbSelAll = (CheckBox) findViewById(R.id.CheckBoxSelAll);

		_btnDone.setOnClickListener(this);
		_cbSelAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				selectAll(isChecked);
			}
		});

		_lvAreas.setVisibility(View.GONE);
		_btnUpdate = (Button) findViewById(R.id.ButtonUpdate);
		_btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The spinner texts are captured before updateClassCategories runs, because
					// updateData resets both spinners to "Select" after each area.
					String catVal = _spnCategories.getSelectedItem()
							.toString();
					String clsVal = _spnClasses.getSelectedItem().toString();
					updateClassCategories(catVal, clsVal);
					Utils.updateLossTimeStamp(CachedInfo._lossId);
					// Emptying the lists before rebuilding keeps the new checkboxes and rows
					// indexed from 0, in step with the newly loaded alDArea.
					clearAllCheckBoxes();
					buildClassCategories(_lastSelectedIndex);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		// This replaces the activity-level listener set on the same button above, so Done opens
		// the workflow dialog.
		_btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkflowDialog wfDialog = new WorkflowDialog(
						ClassCatUpdateActivity.this);
				wfDialog.show();
			}
		});
		_btnHome = (Button) findViewById(R.id.Button02);
		_btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.changeActivity(ClassCatUpdateActivity.this,
						HomeDrawerActivity.class);
			}
		});
		_btnBack = (Button) findViewById(R.id.Button01);
		_btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_prevClass == null)
					Utils.changeActivity(ClassCatUpdateActivity.this,
							FpDefinitionActivity.class);
				else
					Utils.changeActivity(ClassCatUpdateActivity.this,
							_prevClass);
			}
		});

		_btnNext = (Button) findViewById(R.id.Button03);
		_btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (_nextClass == null)
					Utils.changeActivity(ClassCatUpdateActivity.this,
							OutsideReadingActivity.class);
				else
					Utils.changeActivity(ClassCatUpdateActivity.this,
							_nextClass);

			}
		});

		_btnReset = (Button) findViewById(R.id.ButtonReset);
		_btnReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetClassCategory();
				Utils.updateLossTimeStamp(CachedInfo._lossId);
			}
		});

	}

	protected void refreshDropDown() {
		_spnCategories.setSelection(0);
		_spnClasses.setSelection(0);
	}

	/**
	 * removeAll of a list against itself empties it; the view table itself is cleared by
	 * buildClassCategories.
	 */
	protected void clearAllCheckBoxes() {
		tableRows().removeAll(tableRows());
		checkBoxes().removeAll(checkBoxes());
	}

	/**
	 * Writes "0" to both columns of each checked area. The rebuilt rows then show "0" as blank
	 * through replaceZeroToBlank. A failing row is skipped silently, and the loop goes on to the
	 * others.
	 */
	private void resetClassCategory() {
		DBHelper dbh = DBInitializer.getDbHelper();
		int i = 0;
		for (CheckBox cb : checkBoxes()) {
			if (cb.isChecked()) {
				// Counter i follows checkbox order, which matches alDArea order because both are
				// filled in the same loop in buildClassCategories.
				String guid = alDArea.get(i).get_guid_tx();
				String query = "UPDATE DRY_AREA SET CAT_ID_NB='"
						+ "0" + "',CLS_ID_NB="
						+ "'" + "0"
						+ "' WHERE GUID_TX=?";
				try {
					dbh.tryExecuteWithArgs(query, guid);
				} catch (Throwable e) {

				}
			}
			i++;
		}
		clearAllCheckBoxes();
		buildClassCategories(_lastSelectedIndex);
	}

	/**
	 * Back is consumed and routed through the workflow history; any other key returns false so the
	 * system handles it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
		} else {
			processed = false;
		}

		return processed;
	}

	/**
	 * Returns to the activity popped from the shared workflow stack, and falls back to
	 * LossListActivity when the stack is null, is empty or yields null.
	 */
	private void moveBack() {
		if (CachedInfo._prevWkFlowActivityStack != null) {
			if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
				Activity act = CachedInfo._prevWkFlowActivityStack.pop();
				if (act != null)
					Utils.changeActivity(this, act.getClass());
				else
					Utils.changeActivity(ClassCatUpdateActivity.this,
							LossListActivity.class);
			} else
				Utils.changeActivity(ClassCatUpdateActivity.this,
						LossListActivity.class);
		} else
			Utils.changeActivity(ClassCatUpdateActivity.this,
					LossListActivity.class);
	}

	/**
	 * Shows a toast when no area is checked. Otherwise it updates each checked area and reports
	 * once, after the loop, if any area could not be given both a category and a class.
	 */
	private void updateClassCategories(String catVal, String clsVal) {

		if (isItemsIsNotChecked()) {
			Utils.showToast(ClassCatUpdateActivity.this,
					Messages.CLASSCAT_NOT_CHECKED);
		} else {
			int i = 0;
			updateSuccess = true;
			for (CheckBox cb : checkBoxes()) {
				if (cb.isChecked())
					updateData(i, catVal, clsVal);
				i++;
			}
			if (!updateSuccess)
				Utils.showSuccessMessage(
						ClassCatUpdateActivity.this,
						"Class and Category for all areas could not be updated");
		}
	}

	/**
	 * True when there are no checkboxes at all or none of them is checked.
	 */
	private boolean isItemsIsNotChecked() {
		boolean status = true;
		if (checkBoxes() != null && checkBoxes().size() > 0) {
			for (CheckBox cb : checkBoxes()) {
				if (cb.isChecked()) {
					status = false;
					break;
				}
			}
		}
		return status;

	}

	/**
	 * A "Select" or empty spinner value keeps the area's stored value, and "0" counts as unset.
	 * Example: category "3" with class "Select" on an area stored as class "2" writes category 3
	 * and class 2. Category "Select" on an area stored as "0" gives an empty category, so nothing
	 * is written and updateSuccess turns false.
	 */
	private void updateData(int position, String catVal, String clsVal) {
		try {

			String clsIdVal = StringUtil.isEmpty(clsVal)
					|| "Select".equalsIgnoreCase(clsVal) ? alDArea.get(position)
					.get_cls_id_nb() : clsVal;
			String catIdVal = StringUtil.isEmpty(catVal)
					|| "Select".equalsIgnoreCase(catVal) ? alDArea.get(position)
					.get_cat_id_nb() : catVal;

			catIdVal = replaceZeroToBlank(catIdVal);
			clsIdVal = replaceZeroToBlank(clsIdVal);

			if (StringUtil.isEmpty(catIdVal) || StringUtil.isEmpty(clsIdVal)) {
				updateSuccess = false;
			} else {
				String guid = alDArea.get(position).get_guid_tx();
				String query = "UPDATE DRY_AREA SET CAT_ID_NB='" + catIdVal
						+ "',CLS_ID_NB=" + "'" + clsIdVal
						+ "' WHERE GUID_TX=?";
				DBInitializer.getDbHelper().tryExecuteWithArgs(query, guid);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		refreshDropDown();
	}

	/**
	 * Stored "0" means no category or class, so it is shown and tested as blank.
	 */
	private String replaceZeroToBlank(String str) {
		return "0".equalsIgnoreCase(str) ? "" : str;
	}

	/**
	 * Used for display, so an area with no affected linear feet shows 0 instead of an empty field.
	 */
	private String replaceBlankToZero(String str) {
		return StringUtil.isEmpty(str) ? "0" : str;
	}

	private void selectAll(boolean status) {
		for (CheckBox cb : checkBoxes()) {
			cb.setChecked(status);
		}
	}

	ImageClickHandler iCHandler;

	/**
	 * Reads the area guid from the clicked ImageView's tag and opens the class-determination
	 * dialog for that area.
	 */
	class ImageClickHandler implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			String guid = ((ImageView) v).getTag().toString();
			new ClassDeterHelper(ClassCatUpdateActivity.this, guid).show();

		}
	}

	public void populateLevelSpinner() {

		// When the loss has no levels, no adapter or selection listener is attached and no rows
		// are ever built.
		alDlvl = GenericDAO.getDryLevels(CachedInfo._lossId, "1");

		if (alDlvl != null && alDlvl.size() != 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					R.layout.spinnerlayout, loadDropDownList(_spnLevels));
			adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
			_spnLevels.setAdapter(adapter);
			_spnLevels
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							// The index is kept so Update and Reset can rebuild the same level
							// after writing.
							_lastSelectedIndex = pos;
							clearAllCheckBoxes();
							buildClassCategories(_lastSelectedIndex);
							refreshDropDown();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		}

	}

	/**
	 * Rebuilds the table for the level at this spinner index. Unchecking select-all first runs
	 * selectAll(false) over the current list, which callers have already emptied. Each area adds
	 * three table rows, but only the category/class row goes into tableRows, so tableRows stays
	 * aligned with checkBoxes and alDArea. With no areas the table is left empty.
	 */
	private void buildClassCategories(int level) {

		_cbSelAll.setChecked(false);
		_tlRowHolder.removeAllViews();

		alDArea = GenericDAO.getDryAreasForMM(alDlvl.get(level).get_guid_tx());

		if (alDArea == null || alDArea.size() == 0)
			return;

		int i = 0;

		for (DryArea areas : alDArea) {
			tableRows().add(addClassCatItems(_tlRowHolder, areas, i));
			addDimensionHeader();
			addDimensionEditPanel(areas);
			i++;
		}
	}

	/**
	 * rowEdit1 holds four cells in header order: total sqft as text, affected sqft as an edit
	 * field, linear feet as text, and affected linear feet as an edit field. rowEdit is a row of
	 * four blank cells used as a spacer.
	 */
	private void addDimensionEditPanel(DryArea areas) {
		 TableRow rowEdit = new TableRow(this);
		 
		final int screenWidth = UIUtils.getDisplayMetrics(ClassCatUpdateActivity.this).widthPixels;

		TableRow rowEdit1 = new TableRow(this);
		int sqftTot = GenericDAO.getAreaTotalSqft(areas.get_guid_tx());
		UIUtils.addListTextItemNoBorder(rowEdit1, this,
				String.valueOf(sqftTot), screenWidth-Utils.convertDpeqvPix(ClassCatUpdateActivity.this, 5), 4).setTextColor(Color.BLACK);
		EditText edit_sqftTot = UIUtils.addEditTextToListNoBorder(rowEdit1, this, "", screenWidth-Utils.convertDpeqvPix(ClassCatUpdateActivity.this, 5), 4);
		edit_sqftTot.setText(String.valueOf(GenericDAO.getAreaTotalAffSqft(areas.get_guid_tx())));
		edit_sqftTot.setTextColor(Color.BLACK);
		
		UIUtils.addListTextItemNoBorder(rowEdit1, this,
				areas.get_area_ln_feet_dc(), screenWidth-Utils.convertDpeqvPix(ClassCatUpdateActivity.this, 5), 4).setTextColor(Color.BLACK);
		EditText edit_lnrFt = UIUtils.addEditTextToListNoBorder(rowEdit1, this, "", screenWidth-Utils.convertDpeqvPix(ClassCatUpdateActivity.this, 5), 4);
		edit_lnrFt.setText(replaceBlankToZero(areas.get_affected_lnr_ft()));
		edit_lnrFt.setTextColor(Color.BLACK);

		_tlRowHolder.addView(rowEdit1);
		UIUtils.addListTextItem(rowEdit, this, "", screenWidth, 4);
		UIUtils.addListTextItem(rowEdit, this, "", screenWidth, 4);
		UIUtils.addListTextItem(rowEdit, this, "", screenWidth, 4);
		UIUtils.addListTextItem(rowEdit, this, "", screenWidth, 4);
		_tlRowHolder.addView(rowEdit);

		editPaneltableRows().add(rowEdit);

		// Affected values may not exceed the area's totals
		edit_sqftTot.setFilters(new InputFilter[]{new InputFilterMinMax(0, sqftTot)});
		// The area's linear feet must parse as a number; a fractional value is truncated for the
		// cap, so "12.7" allows at most 12.
		edit_lnrFt.setFilters(new InputFilter[]{new InputFilterMinMax(0, (int)Float.parseFloat(areas.get_area_ln_feet_dc()))});
		

	     
	}

	/**
	 * The four blue labels name the columns of the dimension row that buildClassCategories adds
	 * right after this header.
	 */
	private void addDimensionHeader() {
		int screenWidth = UIUtils.getDisplayMetrics(ClassCatUpdateActivity.this).widthPixels;
		TableRow row = new TableRow(this);
		

		UIUtils.addListTextItemNoBorder(row, this, "Tot Sqft", screenWidth, 4)
				.setTextColor(Color.BLUE);
		UIUtils.addListTextItemNoBorder(row, this, "Tot Aff Sqft", screenWidth, 4)
		.setTextColor(Color.BLUE);
		UIUtils.addListTextItemNoBorder(row, this, "Lnr Ft", screenWidth, 4)
		.setTextColor(Color.BLUE);
		UIUtils.addListTextItemNoBorder(row, this, "Aff Lnr Ft", screenWidth, 4)
		.setTextColor(Color.BLUE);
		_tlRowHolder.addView(row);
	}

	ArrayList<TableRow> alEditPanelRow;

	/**
	 * Created on first use so callers never receive null; rows are only ever added to it here.
	 */
	private ArrayList<TableRow> editPaneltableRows() {
		if (alEditPanelRow == null)
			alEditPanelRow = new ArrayList<TableRow>();
		return alEditPanelRow;
	}

	private ArrayList<TableRow> tableRows() {
		if (alTableRow == null)
			alTableRow = new ArrayList<TableRow>();
		return alTableRow;
	}

	/**
	 * The checkbox is given the activity as its listener so that ticking it highlights this row.
	 * The row is returned so the caller stores it at the same index as the checkbox. The category
	 * and class cells share the width left after the 30dp checkbox column.
	 */
	private TableRow addClassCatItems( TableLayout layOut, DryArea dryArea,
			int pos) {
		final int screenWidth = UIUtils.getDisplayMetrics(ClassCatUpdateActivity.this).widthPixels;
		TableRow row = new TableRow(this);
		UIUtils.setTableRowLayout(row);
		int cbWidth = UIUtils.getConvertDpToPx(ClassCatUpdateActivity.this, 30.0F);
		CheckBox cb = UIUtils.addCheckBoxToList(row, this,
				dryArea.get_area_nm(), StringUtil.toString(Integer.valueOf(pos)),
				cbWidth, 1, true);
		checkBoxes().add(cb);
		cb.setTextColor(getResources().getColor(R.color.black));
		cb.setOnCheckedChangeListener(this);

		String catId = replaceZeroToBlank(dryArea.get_cat_id_nb());
		TextView tvCat = UIUtils.addListTextItemNoBorder(row, this,
				catId, screenWidth - cbWidth, 4);
		TextView tvCls = UIUtils.addListTextItemNoBorder(row, this,
				replaceZeroToBlank(dryArea.get_cls_id_nb()), screenWidth
						- cbWidth, 4);
		
		tvCat.setTextColor(getResources().getColor(R.color.black));
		tvCls.setTextColor(getResources().getColor(R.color.black));
		
		UIUtils.addTableRow(layOut, row);
		return row;
	}

	private ArrayList<CheckBox> checkBoxes() {
		if (alCheckBox == null) {
			alCheckBox = new ArrayList<CheckBox>();
		}
		return alCheckBox;
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Each call builds a fresh popup adapter from the spinner's item list and stores it in
	 * _spinPop.
	 */
	SpinnerAdapter<Spinner> franchiseListPopUp(Spinner sp) {
		_spinPop = new SpinnerAdapter<Spinner>(this, sp, loadDropDownList(sp));
		return _spinPop;
	}

	/**
	 * Spinners are matched by identity. Only the level branch needs alDlvl to be loaded, and any
	 * other spinner gets null.
	 */
	private String[] loadDropDownList(Spinner sp) {
		String[] items = null;

		if (sp == _spnCategories) {
			int totalLen = 4;
			items = new String[4];
			items[0] = "Select";
			for (int i = 1; i < totalLen; i++) {
				items[i] = String.valueOf(i);
			}
		} else if (sp == _spnClasses) {
			int totalLen = 5;
			items = new String[5];
			items[0] = "Select";
			for (int i = 1; i < totalLen; i++) {
				items[i] = String.valueOf(i);
			}
		} else if (sp == _spnLevels) {
			items = new String[alDlvl.size()];
			int index = 0;
			for (DryLevel bean : alDlvl) {
				items[index] = bean.get_level_nm();
				index++;
			}
		}

		return items;
	}

	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.setChecked(isChecked);
		int i = 0;
		for (CheckBox cb : checkBoxes()) {
			if (cb == buttonView && cb.isChecked()) {
				tableRows().get(i)
						.setBackgroundColor(Color.rgb(86, 87, 94));
			} else if (cb == buttonView && cb.isChecked() == false) {
				tableRows().get(i).setBackgroundColor(Color.TRANSPARENT);
				tableRows().get(i).setBackgroundResource(R.drawable.table_row_title);
			}
			i++;
		}
	}

	private View.OnClickListener TableRow_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			highlightTableRow(v);
		}

		// Toggles the checkbox at the same index as the tapped row and sets the row's colour to
		// match; a tap on a view not in tableRows does nothing.
		private void highlightTableRow(View v) {
			try {
				final int size = tableRows().size();

				for (int i = 0; i < size; i++) {
					TableRow tr = tableRows().get(i);
					if (v.equals(tr)) {
						CheckBox cb = checkBoxes().get(i);
						if (cb.isChecked()) {
							cb.setChecked(false);
							tr.setBackgroundColor(Color.TRANSPARENT);
							tr.setBackgroundResource(R.drawable.table_row_title);
						} else {
							cb.setChecked(true);
							tr.setBackgroundColor(Color.rgb(86, 87, 94));
						}
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only a finger lift opens the custom popup; returning true consumes every touch, so
			// the spinner's own dropdown never opens.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Spinner obj = (Spinner) v;
				franchiseListPopUp(obj).setSpinnerProperties();
				franchiseListPopUp(obj).show();
			}
			return true;
		}
	};

	/**
	 * Required by View.OnClickListener; Done's own listener replaces this one.
	 */
	@Override
	public void onClick(View v) {
		
	}

	

}
