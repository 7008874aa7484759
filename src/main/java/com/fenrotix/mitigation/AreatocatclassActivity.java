/*
 * Lets the user pick a drying level, lists that level's areas in a table, and applies a category
 * and class to the checked areas while saving each one's affected square and linear feet to the
 * DRY_AREA table. onResume loads the views and wires the buttons and spinners, then showData fills
 * the level list and calls buildTable for the first level. buildTable fills the row arrays in the
 * same order as alDArea, and the save, reset and popup code looks rows up by that shared index.
 * Save checks each checked row and ends with one summary dialog, while Reset asks for confirmation
 * and then zeroes the checked rows. The nested EditPopup dialog edits one area's affected value in
 * feet and inches, with an optional percentage of the actual value.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.InputFilterMinMax;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class AreatocatclassActivity extends Fragment implements
		View.OnClickListener, View.OnTouchListener, View.OnFocusChangeListener {
	private View _rootView;
	public CheckBox _cbSelectAll;
	private DisplayMetrics metrics;
	private ArrayList<DryLevel> _alLevels;
	private TableLayout _tlRowHolder;
	private ArrayList<DryArea> _alDr = null;
	/**
	 * One checkbox per row of the current table, at the same index as alDArea and the four arrays
	 * below; every buildTable call replaces all of them.
	 */
	public CheckBox _cbRows[];
	public EditText _etAffSqFt[], _etAffLnFt[];
	/**
	 * Show the affected values in feet-and-inches form; the row's text watchers update them as the
	 * user types.
	 */
	public TextView _tvAffSqFtTx[], _tvAffLnFtTx[];
	private int _position = 0;
	private LinearLayout lnParent;
	private SelectableListAdapter _sla;
	/**
	 * One entry per level, in the same order as _alLevels; only the entry for the chosen level has
	 * isItemSelected set.
	 */
	private StateListItem[] _sil;
	private Button _btnSave;

	private ImageButton _btnHome;
	private Button _btnReset;
	private TableRow _trSelAll, _trSpinnerRow;
	private Spinner _catSpinner;
	public Spinner _classSpinner;
	private String _levelInfo[];
	private ArrayList<DryArea> alDArea;
	/**
	 * Level index that Save, Reset and the popup's OK button pass back to buildTable so the same
	 * level is shown again.
	 */
	private int _lastSelectedIndex;
	private ListView _lvDryLevel;
	/**
	 * Kept as a field, so the alternating background goes on from one buildTable call to the next
	 * instead of restarting.
	 */
	private boolean isEven = true;
	/**
	 * Rebuilt by each updateClassCategories call; a 1 marks a checked row that was rejected.
	 */
	private int[] errorCodes;

	int sqFftCharCount = -1, lnFftCharCount = -1;

	/**
	 * Only inflates the layout; views are looked up and listeners attached in onResume, so this
	 * happens again each time the fragment resumes.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		UIUtils.setActivityBackground(this.getActivity());

		_rootView = inflater.inflate(R.layout.category, container, false);

		return _rootView;

	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.setKeyValue("QUICKMENUINDEX",
				String.valueOf(CachedInfo._catClassTabActivity));

		lnParent = (LinearLayout) _rootView.findViewById(R.id.LinearLayout01);

		// This list only decides between the message and the table; the table rows come from
		// getDryAreasForMM for the chosen level.
		_alDr = GenericDAO.getDryArea();

		_btnHome = (ImageButton) _rootView.findViewById(R.id.BtnCatHome);
		_btnHome.setOnClickListener(this);

		if (_alDr == null || _alDr.size() == 0) {
			// The message is found again by its tag and removed first, so resuming the fragment
			// several times does not stack copies of it.
			View oldMsg = lnParent.findViewWithTag("NO_AREAS_MSG");
			if (oldMsg != null) {
				lnParent.removeView(oldMsg);
			}
			for (int i = 0; i < lnParent.getChildCount(); i++) {
				lnParent.getChildAt(i).setVisibility(View.GONE);
			}
			TextView msg = UIUtils.getTextMsgToShow(this,
					"No areas found to apply class and category");
			msg.setTag("NO_AREAS_MSG");
			lnParent.addView(msg);
		} else {
			metrics = new DisplayMetrics();
			this.getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);

			Utils.setKeyValue("QUICKMENUINDEX",
					String.valueOf(CachedInfo._catClassTabActivity));
			setTabImage();

			_lvDryLevel = (ListView) _rootView.findViewById(R.id.ListViewLevel);
			_tlRowHolder = (TableLayout) _rootView
					.findViewById(R.id.TableLayout01);
			_trSelAll = (TableRow) _rootView.findViewById(R.id.TableRow01);
			_trSpinnerRow = (TableRow) _rootView.findViewById(R.id.TableRow02);

			_btnSave = (Button) _rootView.findViewById(R.id.Button01);
			_btnSave.setOnClickListener(this);

			_btnReset = (Button) _rootView.findViewById(R.id.Button02);
			_btnReset.setOnClickListener(this);

			_catSpinner = (Spinner) _rootView.findViewById(R.id.Spinner01);
			_classSpinner = (Spinner) _rootView.findViewById(R.id.Spinner02);

			// The spinners get their items before the table is built; item positions 1 to 4 are
			// later used as the stored ids.
			setSpinnerAdapter();
			_cbSelectAll = (CheckBox) _rootView.findViewById(R.id.CbSelectAll);

			_cbSelectAll
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Sets every row checkbox to the same state as select-all.
							selectAll(isChecked);
						}
					});
			showData();
		}

	}

	/**
	 * Rebuilds the level list from the database and shows the first level's table. If there are no
	 * levels, the adapter and table are left as they were.
	 */
	private void showData() {

		populateLevelInfo();
		if (_alLevels != null && _alLevels.size() > 0) {
			_sla = new SelectableListAdapter(this, _sil, true);
			_lvDryLevel.setAdapter(_sla);

			_lvDryLevel
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							// Clears every level before marking the tapped one, so only one level
							// shows as selected.
							for (int i = 0; i < _sil.length; i++) {
								_sil[i].isItemSelected = false;
							}
							_sla.notifyDataSetChanged();
							_sil[position].isItemSelected = true;
							_sla.notifyDataSetChanged();

							_lastSelectedIndex = position;
							buildTable(position);
							// If select-all was checked, unchecking it runs selectAll(false) over
							// the new rows; if it was already unchecked, its listener does not
							// fire.
							_cbSelectAll.setChecked(false);

						}
					});
			// Index 0 exists because the list was just checked to be non-empty.
			_sil[0].isItemSelected = true;
			_sla.notifyDataSetChanged();
			_lastSelectedIndex = 0;
			buildTable(0);
		}
	}

	private void setSpinnerAdapter() {

		ArrayAdapter aaCat = new ArrayAdapter<String>(getActivity(),
				R.layout.spinnerlayout, setAdapterValue(_catSpinner));
		_catSpinner.setAdapter(aaCat);
		aaCat.setDropDownViewResource(R.layout.spinnerlayoutbackground);
		ArrayAdapter aaCl = new ArrayAdapter<String>(getActivity(),
				R.layout.spinnerlayout, setAdapterValue(_classSpinner));
		_classSpinner.setAdapter(aaCl);
		aaCl.setDropDownViewResource(R.layout.spinnerlayoutbackground);
	}

	private String[] setAdapterValue(Spinner objSpinner) {

		// Picks the item set by comparing the spinner reference with _catSpinner; any other
		// spinner gets the class items.
		return (objSpinner == _catSpinner) ? fillArrays("CAT")
				: fillArrays("CLS");
	}

	private String[] fillArrays(String type) {

		// Position 0 is the "Select" placeholder, and positions 1 to 4 match the number in each
		// label.
		String items[] = new String[5];

		items[0] = "Select";
		if ("CAT".equalsIgnoreCase(type)) {
			items[1] = "Category 1 clear water";
			items[2] = "Category 2 grey water";
			items[3] = "Category 3 black water";
			items[4] = "Category 4 special hazard";
		} else {
			items[1] = "Class 1 Floor Only";
			items[2] = "Class 2 Floor & Walls";
			items[3] = "Class 3 Floor, Walls & Ceiling";
			items[4] = "Class 4 Non-Permeable";
		}

		return items;
	}

	private void selectAll(boolean state) {
		// Does nothing before the first table is built.
		if (_cbRows != null && _cbRows.length > 0) {
			int len = _cbRows.length;

			for (int i = 0; i < len; i++) {
				_cbRows[i].setChecked(state);
			}
		}
	}

	/**
	 * Reads the current loss id from the key store and fills _levelInfo and _sil in the same order
	 * as the levels returned.
	 */
	private void populateLevelInfo() {
		String lossId = Utils.getKeyValue("LOSSID");
		_alLevels = GenericDAO.getDryLevels(lossId, "1", false);
		_levelInfo = new String[_alLevels.size()];
		_sil = new StateListItem[_alLevels.size()];

		int i = 0;

		for (DryLevel dl : _alLevels) {
			_levelInfo[i] = dl.get_level_nm();
			_sil[i] = new StateListItem(dl.get_level_nm(), dl.get_guid_tx());
			i++;
		}
	}

	private void setSelectedIndex(int pos) {
		_position = pos;
	}

	private int selectedPosition() {
		return _position;
	}

	private void createMoistureAreas(String areaId) {
		// Creates the moisture areas only when the room has none, so rebuilding the table does not
		// add them twice.
		boolean isToBeCreated = !GenericDAO.roomHasMoistureArea(areaId);
		if (isToBeCreated) {
			GenericDAO.createMoisureAreas(areaId);
		}
	}

	/**
	 * Clears and refills the header and rows for the level at pos, reading every value from the
	 * database again. Each cell is given width / 9 pixels. For example, a 1280 px screen with 250
	 * px subtracted gives 1030, and 1030 / 9 is 114 px per column.
	 */
	private void buildTable(int pos) {
		setSelectedIndex(pos);

		final DisplayMetrics metrics = UIUtils
				.getDisplayMetrics(getActivity());
		final int columns = 9;

		final int width = (metrics.widthPixels - UIUtils.getConvertDpToPx(
				getActivity(), 250.0F));
		_tlRowHolder.removeAllViews();

		alDArea = GenericDAO.getDryAreasForMM(_alLevels.get(pos).get_guid_tx());

		// These rows are shown again here because the else branch at the end hides them when a
		// level has no areas.
		_trSelAll.setVisibility(View.VISIBLE);
		_trSpinnerRow.setVisibility(View.VISIBLE);

		final TableLayout tlDethdr = (TableLayout) _rootView
				.findViewById(R.id.tlayoutdehulisthdr);
		tlDethdr.removeAllViews();

		TableRow tr = new TableRow(getActivity());
		UIUtils.setTableRowLayout(tr);

		tlDethdr.addView(tr);

		// Nine labels, one per column; the blank labels head the two editable columns.
		String[] items = new String[] { "Area", "Category", "Class",
				"Total Sq ft", "Tot Aff Sq. Ft.", "", "Lnr Ft",
				"Aff Lnr Ft.", "" };
		for (int i = 0; i < items.length; i++) {
			UIUtils.addHeaderTextItem(tr, this, items[i], width, columns);
		}

		if (alDArea != null && alDArea.size() != 0) {
			final int len = alDArea.size();
			// Index i in these arrays follows the order of alDArea, which updateClassCategories
			// and the reset dialog depend on.
			_cbRows = new CheckBox[len];
			_etAffSqFt = new EditText[len];
			_etAffLnFt = new EditText[len];
			_tvAffLnFtTx = new TextView[len];
			_tvAffSqFtTx = new TextView[len];
			int i = 0;
			for (final DryArea d : alDArea) {
				createMoistureAreas(d.get_guid_tx());
				tr = new TableRow(getActivity());
				UIUtils.setTableRowLayout(tr);
				_cbRows[i] = UIUtils.addCheckBoxToList(tr, this,
						d.get_area_nm(), "", width, columns);
				_cbRows[i].setText(d.get_area_nm());
				_cbRows[i].setTextAppearance(getActivity(),
						R.style.chkboxtextStyle);
				_cbRows[i].setSelected(true);
				TableRow.LayoutParams tparams = new TableRow.LayoutParams(
						width / columns, TableRow.LayoutParams.WRAP_CONTENT);
				tparams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				_cbRows[i].setLayoutParams(tparams);

				// A stored "0" means no category or class has been set, and it is shown as an
				// empty cell.
				UIUtils.addListTextItem(tr, this,
						replaceZeroToDash(d.get_cat_id_nb()), width, columns);

				UIUtils.addListTextItem(tr, this,
						replaceZeroToDash(d.get_cls_id_nb()), width, columns);

				// The integer total is both shown here and used as the upper bound in the
				// square-feet input filter further down.
				final int totalSqFt = GenericDAO.getAreaTotalSqft(d
						.get_guid_tx());
				UIUtils.addListTextItem(tr, this, Utils
						.convertfeetinchesfromDecimalValue(
								String.valueOf(totalSqFt)).replaceAll("\"",
								"\'"), width, columns);

				final int tasf = GenericDAO.getAreaTotalAffSqft(d.get_guid_tx());

				final TextView tvAffectedSqFtTx = UIUtils.addListTextItem(tr, this,
						Utils.convertfeetinchesfromDecimalValue(
								String.valueOf(tasf)).replaceAll("\"", "\'"),
						width, columns);

				_tvAffSqFtTx[i] = tvAffectedSqFtTx;
				String sqft = String.valueOf(tasf);
				// The edit field shows "0" when the area has no affected-area text; otherwise it
				// shows the total affected square feet, formatted by Utils.getDecimalFormat.
				sqft = ("0.0".equalsIgnoreCase(sqft) || StringUtil.isEmpty(d
						.get_affected_area())) ? "0" : Utils
						.getDecimalFormat(this.getActivity(),
								Float.parseFloat(sqft));

				EditText et = UIUtils.addEditTextToList(tr, this,
						"", width, columns);
				et.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				et.setTag(d.get_guid_tx());
				et.setText(sqft);

				UIUtils.addListTextItem(tr, this,
						StringUtil.toString(d.get_area_ln_feet_tx())
								.replaceAll("\"", "\'"), width, columns);
				final TextView tvAffectedLnrFtTx = UIUtils.addListTextItem(tr,
						this,
						StringUtil.toString(d.get_affected_lnr_ft_tx())
								.replaceAll("\"", "\'"), width, columns);
				_tvAffLnFtTx[i] = tvAffectedLnrFtTx;
				String aff_lnft = d.get_affected_lnr_ft();
				// "0.0" and empty both show as "0"; any other value must parse as a float or this
				// line throws.
				aff_lnft = ("0.0".equalsIgnoreCase(aff_lnft) || StringUtil
						.isEmpty(aff_lnft)) ? "0" : Utils.getDecimalFormat(
						this.getActivity(), Float.parseFloat(aff_lnft));
				EditText etLnFt = UIUtils.addEditTextToList(tr, this,
						"", width, columns);
				etLnFt.setInputType(InputType.TYPE_CLASS_NUMBER
						| InputType.TYPE_NUMBER_FLAG_DECIMAL);
				etLnFt.setTag(d.get_guid_tx());
				etLnFt.setText(aff_lnft);

				if (isEven) {
					tr.setBackgroundResource(R.drawable.gridrepeater0);
					isEven = false;
				} else {
					tr.setBackgroundResource(R.drawable.grid_repeater);
					isEven = true;
				}

				_tlRowHolder.addView(tr);

				// Limits typed values to the range 0 to the area's total square feet, and 0 to its
				// linear feet. A linear-feet value that is not numeric makes parseFloat throw
				// here.
				et.setFilters(new InputFilter[] { new InputFilterMinMax(
						0.0F, totalSqFt) });
				etLnFt.setFilters(new InputFilter[] { new InputFilterMinMax(
						0.0F, Float.parseFloat(d.get_area_ln_feet_dc())) });

				et.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						{
							// Shows the typed decimal feet in feet-and-inches form in the same
							// row; an empty field shows 0'0''.
							final String affSqft = s.toString();
							if (!StringUtil.isEmpty(affSqft)) {
								tvAffectedSqFtTx
										.setText(Utils
												.convertfeetinchesfromDecimalValue(affSqft));
							} else {
								tvAffectedSqFtTx.setText("0\'0\'\'");
							}
						}

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				etLnFt.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						{
							final String affLft = s.toString();
							if (!StringUtil.isEmpty(affLft)) {
								tvAffectedLnrFtTx
										.setText(Utils
												.convertfeetinchesfromDecimalValue(affLft));
							} else {
								tvAffectedLnrFtTx.setText("0\'0\'\'");
							}
						}

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});

				_etAffSqFt[i] = et;
				_etAffLnFt[i] = etLnFt;
				// Focusing a field selects its whole text, so typing replaces the old value.
				_etAffSqFt[i].setSelectAllOnFocus(true);
				_etAffLnFt[i].setSelectAllOnFocus(true);
				i++;
			}

		} else {
			// The level has no areas, so there are no rows for select-all or the spinners to act
			// on.
			_trSelAll.setVisibility(View.GONE);
			_trSpinnerRow.setVisibility(View.GONE);
		}
	}

	private String replaceZeroToDash(String value) {
		return ("0".equalsIgnoreCase(value) ? "" : value);
	}

	/**
	 * For each checked row, the affected linear and square feet are truncated to whole numbers, so
	 * an entry such as 0.5 counts as 0 and the row is rejected. Empty catId or clsId fall back to
	 * the area's stored ids. Rows that still have no category or class are also rejected; every
	 * other row gets its ids and dimensions written. One dialog at the end reports whether every
	 * checked row was saved.
	 */
	private void updateClassCategories(String catId, String clsId,
			boolean isExit) {
		if (_cbRows != null && _cbRows.length > 0) {
			int len = _cbRows.length;
			int aflnft;
			int afsqft;
			boolean success = true;
			errorCodes = new int[len];
			for (int i = 0; i < len; i++) {
				errorCodes[i] = 0;
			}
			for (int i = 0; i < len; i++) {
				if (_cbRows[i].isChecked()) {
					// check if affected lnr ft/sq ft is zero
					// check if cat/cls is blank
					aflnft = getAffectedLnrFt(i);
					afsqft = getAffectedSqrFt(i);

					if (aflnft == 0 || afsqft == 0) {
						errorCodes[i] = 1;
						success = false;
					} else {
						// fall back to the area's own values when nothing is selected
						String areaCatId = catId;
						String areaClsId = clsId;

						// An empty id means nothing was picked in that spinner, so the area keeps
						// its own stored value.
						if (StringUtil.isEmpty(areaClsId)) {
							areaClsId = alDArea.get(i).get_cls_id_nb();
						}

						if (StringUtil.isEmpty(areaCatId)) {
							areaCatId = alDArea.get(i).get_cat_id_nb();
						}

						// A stored "0" counts as unset, so an area with no saved id and no spinner
						// choice is rejected.
						areaCatId = replaceZeroToBlank(areaCatId);
						areaClsId = replaceZeroToBlank(areaClsId);

						if (StringUtil.isEmpty(areaCatId)
								|| StringUtil.isEmpty(areaClsId)) {
							errorCodes[i] = 1;
							success = false;
						} else {

							// update category & class
							updateData(i, areaCatId, areaClsId);
							// update affected ln ft & affected sq ft
							updateDimensionsParams(alDArea.get(i).get_guid_tx(),
									i, alDArea.get(i));
						}
					}

				}
				Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
			}

			// A single rejected row is enough to show the failure message.
			showMessage(success);
		}
	}

	private String replaceZeroToBlank(String source) {
		return ("0".equalsIgnoreCase(source)) ? "" : source;
	}

	/**
	 * Writes the row's affected linear feet, both as typed and in text form, along with their
	 * percentage of the area's linear feet. Total affected square feet and its percentage of the
	 * area total are written too. For example, 250 affected of 1000 total gives 25. Anything above
	 * 100 is capped at 100, and the affected value is set to the total. If the text does not
	 * parse, the value stays 0.
	 */
	private void updateDimensionsParams(String areaGuid, int pos,
			DryArea da) {
		float val = 0;
		int per = 0;
		int t = GenericDAO.getAreaTotalSqft(areaGuid);
		ContentValues map = new ContentValues();
		map.put("AREA_AFFECTED_LN_FEET", _etAffLnFt[pos].getText().toString());
		map.put("AREA_AFFECTED_LN_FEET_TX", _tvAffLnFtTx[pos].getText()
				.toString());
		int lnftper = getPercentage(da.get_area_ln_feet_dc(), _etAffLnFt[pos]
				.getText().toString());
		val = getPercentage(da.get_area_sq_feet_dc(), _etAffSqFt[pos].getText()
				.toString());
		map.put("AFF_LN_FT_PERCENT_DC", lnftper);

		float val1 = 0;
		try {
			val1 = Float.parseFloat(_etAffSqFt[pos].getText().toString());
		} catch (Throwable e) {
		}
		// If t is 0, float division gives Infinity, which the cast turns into Integer.MAX_VALUE
		// and the cap then sets to 100; 0 / 0 gives NaN, which casts to 0.
		per = (int) ((val1 / (float) t) * 100);
		if (per > 100) {
			per = 100;
			val1 = (float) t;
		}
		map.put("TOT_AFF_SQFT_DC", val1);
		map.put("TOT_AFF_SQFT_PER", per);

		DBHelper dbh = DBInitializer.getDbHelper();
		try {
			// Any failure in the update is caught and ignored, so the row just keeps its old
			// values.
			dbh.updateRow2("DRY_AREA", map, "GUID_TX=?", areaGuid);
		} catch (Throwable t1) {
		}
	}

	/**
	 * Returns the second argument as a truncated percentage of the first. For example, ("200",
	 * "50") gives 25. Either string must parse as a double; an actual value of 0 gives Infinity,
	 * which casts to Integer.MAX_VALUE.
	 */
	private int getPercentage(String actual, String affected) {
		double aff = Double.parseDouble(actual);
		double at = Double.parseDouble(affected);
		return (int) ((at / aff) * 100);
	}

	private void showMessage(boolean success) {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setTitle("Information");
		adb.setMessage(((!success) ? "Class & Category for all area(s) could not be updated, as affected square feet and/or affected linear feet is 0 or class/category informaton is missing."
				: "Class & Category updated successfully"));

		// OK recolours the tab label, because the saved values may have changed the class and
		// category status of the areas.
		adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				setTabImage();
			}
		});
		adb.show();
	}

	/**
	 * Sets the row's category and class, using bound arguments, and sets DIRTY=1; any failure is
	 * caught and ignored.
	 */
	private void updateData(int pos, String catId, String clsId) {
		String dry_area_uid_tx = null;
		String sql = null;
		try {

			dry_area_uid_tx = alDArea.get(pos).get_guid_tx();
			String args[] = { catId, clsId, dry_area_uid_tx };

			sql = "UPDATE DRY_AREA SET DIRTY=1,CAT_ID_NB=?,CLS_ID_NB=? WHERE GUID_TX=?";
			DBInitializer.getDbHelper().tryExecuteWithArgs(sql, args);

		} catch (Throwable t) {

		}
	}

	@Override
	public void onClick(View v) {
		if (v == _btnSave) {
			clearAllFocus();
			// At least one row must be checked before anything is saved.
			if (!checkBoxSelected()) {
				Utils.showToast(getActivity(),
						Messages.CLASSCAT_Area_NOT_CHECKED);
				return;
			} else {
				// The spinner position is used as the id; position 0 ("Select") becomes an empty
				// string, so each area keeps its own value.
				String catId = (_catSpinner.getSelectedItemPosition() > 0) ? String
						.valueOf(_catSpinner.getSelectedItemPosition()) : "";
				String clsId = (_classSpinner.getSelectedItemPosition() > 0) ? String
						.valueOf(_classSpinner.getSelectedItemPosition()) : "";
				// make sure that the category and class is applied
				// for the area as well
				updateClassCategories(catId, clsId, false);
				// The table is rebuilt from the database so it shows what was actually saved, and
				// then the selection controls are cleared.
				buildTable(_lastSelectedIndex);
				setTabImage();
				_cbSelectAll.setChecked(false);
				_catSpinner.setSelection(0);
				_classSpinner.setSelection(0);
				Utils.updateJobCategoryClassForCurrentJob(true);

			}

		} else if (v == _btnReset) {
			if (!checkBoxSelected()) {
				Utils.showToast(getActivity(),
						Messages.CLASSCAT_Area_NOT_CHECKED);
				return;
			} else {

				resetClassCategories();

			}
		}
	}

	/**
	 * Asks for confirmation, then resets every checked row. The rows are read before buildTable
	 * runs, because buildTable replaces _cbRows and alDArea.
	 */
	private void resetClassCategories() {
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setTitle("Warning");
		adb.setMessage("Select action will reset class/category and affected total sqft and affected lnr ft.\nPress Yes to confirm No to abort.");

		adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (_cbRows != null && _cbRows.length > 0) {
					int len = _cbRows.length;
					for (int i = 0; i < len; i++) {
						if (_cbRows[i].isChecked()) {
							String dry_area_uid_tx = alDArea.get(i)
									.get_guid_tx();
							updateDryArea(dry_area_uid_tx);
						}
					}
				}
				buildTable(_lastSelectedIndex);
				setTabImage();
				_catSpinner.setSelection(0);
				_classSpinner.setSelection(0);
				_cbSelectAll.setChecked(false);
			}
		});

		adb.setNegativeButton("No", null);

		adb.show();
	}

	/**
	 * Zeroes the area's category, class and affected values; elsewhere in this code a "0" id is
	 * treated as unset.
	 */
	private void updateDryArea(String dry_area_guid_tx) {
		ContentValues map = new ContentValues();
		map.put("CLS_ID_NB", "0");
		map.put("CAT_ID_NB", "0");

		map.put("TOT_AFF_SQFT_DC", "0");
		map.put("TOT_AFF_SQFT_PER", "0");

		map.put("AREA_AFFECTED_LN_FEET", "0");
		map.put("AREA_AFFECTED_LN_FEET_TX", "0'0''");

		DBHelper dbh = DBInitializer.getDbHelper();
		try {
			dbh.updateRow2("DRY_AREA", map, "GUID_tX=?", dry_area_guid_tx);
		} catch (Throwable t) {
		}
	}

	/**
	 * Returns the typed value truncated to a whole number; empty or unparsable text gives 0, which
	 * updateClassCategories rejects.
	 */
	private int getAffectedLnrFt(int pos) {
		int t = 0;
		try {
			t = (int) Float.parseFloat(_etAffLnFt[pos].getText().toString());
		} catch (Exception e) {

		}
		return t;
	}

	private int getAffectedSqrFt(int pos) {
		int t = 0;
		try {
			t = (int) Float.parseFloat(_etAffSqFt[pos].getText().toString());
		} catch (Exception e) {

		}
		return t;
	}

	/**
	 * Colours this screen's tab label from IconUtils.isAllAreasHasClassCat: 1 gives green, 2 gives
	 * orange, and anything else gives yellow. The label is expected as child 1 of the tab's custom
	 * view. If the host is not a QuickmenuTabActivity, the cast throws, and the error is printed
	 * and ignored.
	 */
	private void setTabImage() {
		try {

			QuickmenuTabActivity qma = ((QuickmenuTabActivity) getActivity());
			ViewGroup menuLayout = (ViewGroup) qma.getTabAtIndex(
					CachedInfo._catClassTabActivity).getCustomView();

			if (menuLayout != null) {
				TextView txtClassCat = (TextView) menuLayout.getChildAt(1);

				if (IconUtils.isAllAreasHasClassCat() == 1) // Green
				{
					txtClassCat.setTextColor(Color.GREEN);
				} else if (IconUtils.isAllAreasHasClassCat() == 2) // Orange
				{
					txtClassCat.setTextColor(IconUtils.getOrangeColor());
				} else {
					txtClassCat.setTextColor(Color.YELLOW);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Returns true as soon as it finds one checked row.
	 */
	private boolean checkBoxSelected() {
		int len = _cbRows.length;

		for (int i = 0; i < len; i++) {
			if (_cbRows[i].isChecked()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the levels and shows level 0 again, so the level that was selected before the
		// change is not kept.
		showData();
	}

	/**
	 * The touched view's tag must have the form head#guid; the popup treats a head of "LNR" as
	 * linear feet and anything else as square feet. Only ACTION_DOWN opens the popup, and that
	 * event is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			String tag = ((TextView) v).getTag().toString();
			String[] sx = tag.split("#");
			String head = sx[0];

			String guid_tx = sx[1];

			EditPopup ep = new EditPopup(this.getActivity(), head, guid_tx);
			ep.show();
			return true;
		}
		return false;
	}

	/**
	 * Saves only when both spinners have a choice and at least one row is checked. Unlike Save, it
	 * does not rebuild the table afterwards, and any exception is printed and ignored.
	 */
	public void saveDataOnExit() {
		try {
			clearAllFocus();
			String catId = (_catSpinner.getSelectedItemPosition() > 0) ? String
					.valueOf(_catSpinner.getSelectedItemPosition()) : "";
			String clsId = (_classSpinner.getSelectedItemPosition() > 0) ? String
					.valueOf(_classSpinner.getSelectedItemPosition()) : "";
			boolean isValid = false;
			if (!StringUtil.isEmpty(catId) && !StringUtil.isEmpty(clsId)
					&& checkBoxSelected()) {
				isValid = true;
			}
			if (isValid) {
				// make sure that the category and class is applied
				// for the area as well
				updateClassCategories(catId, clsId, false);
				setTabImage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dialog that edits one area's affected value. _actualValue is the upper limit on entries, and
	 * _affectedValue holds the last value loaded or worked out from a percentage.
	 */
	private class EditPopup extends Dialog {
		private TextView _tvTotType, _tvAffType, _tvTitle;
		private float _actualValue = 0;
		private float _affectedValue = 0;
		private EditText _etFeet, _etInches;
		private Button _btnOk, _btnCancel;
		private String _head, _guid;
		private Activity _act;
		private Spinner _spnPerc;
		private LinearLayout lnDialog;

		private EditPopup(Activity a, String head, String guid_tx) {
			super(a);
			_act = a;
			_head = head;
			_guid = guid_tx;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			// initialize must run first, because the later steps use the views it looks up.
			// Setting the percentage adapter last can fire an item selection at position 0, which
			// is ignored.
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.classcatareaeditpopup);
			initialize();
			setTitleMsg();
			setLayoutParams();
			setInitialValues();
			fillPercentageSpinners();
		}

		private void setTitleMsg() {
			if ("LNR".equalsIgnoreCase(_head)) {
				_tvTitle.setText("Edit Affected Linear Feet");
			} else {
				_tvTitle.setText("Edit Affected Square Feet");
			}
		}

		private void setLayoutParams() {

			final DisplayMetrics metrics = UIUtils
					.getDisplayMetrics(AreatocatclassActivity.this.getActivity());
			// The dialog is given the screen height minus 100 pixels.
			final int height = (metrics.heightPixels - 100);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, height);
			lnDialog.setLayoutParams(lp);

		}

		private void initialize() {
			_tvTitle = (TextView) findViewById(R.id.TxtEqTitle);
			lnDialog = (LinearLayout) findViewById(R.id.LnDialog);
			_tvTotType = (TextView) findViewById(R.id.TextViewTotalType);
			_tvTotType.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
			_tvAffType = (TextView) findViewById(R.id.TextViewAffType);
			_etFeet = (EditText) findViewById(R.id.EditTextFeet);
			_etInches = (EditText) findViewById(R.id.EditTextInches);
			_spnPerc = (Spinner) findViewById(R.id.Spinner01);

			_btnOk = (Button) findViewById(R.id.ButtonOk);
			_btnCancel = (Button) findViewById(R.id.ButtonCancel);

			_btnOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The table is rebuilt even when updateInfo returns early, so it always shows
					// what is stored in the database.
					updateInfo();
					buildTable(_lastSelectedIndex);
					dismiss();
				}
			});

			_btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}

		/**
		 * Combines the feet and inches into decimal feet, so 10 ft 6 in gives 10.5 and getInches
		 * gives back round(0.5 * 12) = 6. It returns silently if the inches are over 11 or round
		 * up to 12. For example, 5 ft 11.9 in gives 5.9917, which rounds to 12 inches and is
		 * rejected. Values above _actualValue are rejected with a toast.
		 */
		private void updateInfo() {
			float feet = Float.parseFloat(replaceBlankWithZero(_etFeet
					.getText().toString()));
			float inches = Float.parseFloat(replaceBlankWithZero(_etInches
					.getText().toString()));

			// Blank fields count as 0 through replaceBlankWithZero.
			if ((int) inches > 11) {
				return;
			}

			inches = inches / 12;

			// total value in decimal feet
			inches = (feet + inches);

			int _inches = Integer.parseInt(getInches(String.valueOf(inches), 12));

			if (_inches > 11) {
				return;
			}

			if (inches > _actualValue) {
				Utils.showToast(
						AreatocatclassActivity.this.getActivity(),
						"Affected value can not be greater than actual value");
				return;
			}

			String affectedDisplay = convertToTxForUpdate(
					StringUtil.toString((int) feet),
					StringUtil.toString(_inches));

			String query;
			DBHelper dbhr = DBInitializer.getDbHelper();
			// Linear feet updates the affected linear columns. Square feet writes the same decimal
			// value to both the affected area and floor columns. In each case the percentage is
			// written only if one was picked.
			if ("LNR".equalsIgnoreCase(_head)) {
				query = "UPDATE DRY_AREA SET DIRTY=1,AREA_AFFECTED_LN_FEET="
						+ inches + ",AREA_AFFECTED_LN_FEET_TX='"
						+ affectedDisplay + "' WHERE GUID_TX=?";

				try {
					dbhr.tryExecuteWithArgs(query, _guid);
				} catch (Throwable t) {
				}

				if (_spnPerc.getSelectedItemPosition() > 0) {
					String selPer = _spnPerc.getSelectedItem().toString();
					query = "UPDATE DRY_AREA SET DIRTY=1,AFF_LN_FT_PERCENT_DC='"
							+ selPer + "' WHERE GUID_TX=?";

					try {
						dbhr.tryExecuteWithArgs(query, _guid);
					} catch (Throwable t) {
					}
				}
			} else {
				query = "UPDATE DRY_AREA SET DIRTY=1,AREA_AFFECTED_SQ_FEET="
						+ inches + ",FLOOR_AFF_SQFT_DC=" + inches
						+ ",AREA_AFFECTED_SQ_FEET_TX='" + affectedDisplay
						+ "' WHERE GUID_TX=?";
				try {
					dbhr.tryExecuteWithArgs(query, _guid);
				} catch (Throwable t) {
				}

				if (_spnPerc.getSelectedItemPosition() > 0) {

					String selPer = _spnPerc.getSelectedItem().toString();
					query = "UPDATE DRY_AREA SET DIRTY=1,AFF_SQ_FT_PERCENT_DC='"
							+ selPer
							+ "',FLOOR_AFF_SQFT_PER="
							+ _spnPerc.getSelectedItem().toString()
							+ " WHERE GUID_TX=?";
					try {
						dbhr.tryExecuteWithArgs(query, _guid);
					} catch (Throwable t) {
					}
				}
			}

		}

		private String replaceBlankWithZero(String data) {
			return (data == null || data.trim().length() == 0) ? "0" : data;
		}

		private String convertToTxForUpdate(String feet, String inches) {
			// Inside a single-quoted SQL literal, each pair of single quotes stands for one quote,
			// so "5" and "6" are stored as 5'6''.
			return feet + "''" + inches + "''''";
		}

		/**
		 * Loads the area and shows its actual total, then fills the feet and inches fields with
		 * its affected value. If the total fails to parse, _actualValue stays 0 and any positive
		 * entry is later rejected. If the affected value fails to parse, the outer catch leaves
		 * the fields empty.
		 */
		private void setInitialValues() {

			try {
				DryArea d = GenericDAO.getDryArea(_guid, "1");
				String str;
				String inch;
				float val;
				if ("LNR".equalsIgnoreCase(_head)) {
					_tvAffType.setText("Affected");
					String lft = null;
					try {
						lft = d.get_area_ln_feet_dc();
						val = Float.parseFloat(lft);
						str = getFeet(String.valueOf(val));
						inch = getInches(String.valueOf(val), 12);

						_tvTotType.setText("Linear Feet :  " + str + "\'"
								+ inch + "''");
						_actualValue = val;
					} catch (Exception e) {
					}

					val = Float.parseFloat(d.get_affected_lnr_ft());
					_affectedValue = val;
					str = getFeet(String.valueOf(val));
					inch = getInches(String.valueOf(val), 12);
					_etFeet.setText(str);
					_etInches.setText(inch);
				} else {
					_tvAffType.setText("Affected");
					try {
						_actualValue = Float.parseFloat(d.get_area_sq_feet_dc());
						_tvTotType
								.setText("Square Feet:"
										+ getFeet(String.valueOf(_actualValue))
										+ "\'"
										+ getInches(
												String.valueOf(_actualValue), 12)
										+ "''");
					} catch (Exception e) {
					}

					val = Float.parseFloat(d.get_affected_area());
					_affectedValue = val;
					str = getFeet(String.valueOf(val));
					inch = getInches(String.valueOf(val), 12);
					_etFeet.setText(str);
					_etInches.setText(inch);
				}

			} catch (Exception e) {
			}

		}

		/**
		 * Returns the text before the decimal point, so "12.75" gives "12"; text with no point is
		 * returned as it is.
		 */
		private String getFeet(String fullFeetData) {
			try {
				return (fullFeetData.indexOf('.') >= 0) ? fullFeetData
						.substring(0, fullFeetData.indexOf('.'))
						: fullFeetData;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		/**
		 * Multiplies the fractional part, including the point, by multipleBy and rounds it, so
		 * ("12.75", 12) gives 9. Text with no point gives "0", and a parse failure gives "".
		 */
		private String getInches(String fullFeetData, int multipleBy) {
			try {
				if (fullFeetData.indexOf('.') >= 0) {
					String in_afterdot = fullFeetData
							.substring(fullFeetData.indexOf('.'),
									fullFeetData.length());
					int i = Math.round(Float.parseFloat(in_afterdot)
							* multipleBy);
					return String.valueOf(i);
				}
				return "0";

			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}

		private void fillPercentageSpinners() {
			int percValue = 100;
			// 21 entries: "Select", then 100 down to 5 in steps of 5, which fills positions 1 to
			// 20.
			String[] items = new String[21];
			items[0] = "Select";
			int i = 1;
			for (; percValue > 0; i++, percValue -= 5) {
				items[i] = String.valueOf(percValue);
			}

			ArrayAdapter aa = new ArrayAdapter<String>(_act,
					R.layout.spinnerlayout, items);
			aa.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			_spnPerc.setAdapter(aa);
			_spnPerc.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// Position 0 is the "Select" placeholder and does not change the fields.
					if (pos > 0) {
						calculateAffected(pos);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		}

		/**
		 * Works out the affected value as that percentage of the actual value. For example, 400 at
		 * 25 gives 100.0, which shows as 100 ft 0 in.
		 */
		private void calculateAffected(int index) {
			float per = Float.parseFloat(_spnPerc.getItemAtPosition(index)
					.toString());
			_affectedValue = _actualValue * per / 100;
			String str = getFeet(String.valueOf(_affectedValue));
			String inch = getInches(String.valueOf(_affectedValue), 12);
			_etFeet.setText(str);
			_etInches.setText(inch);
		}

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Only EditText views are expected here. On gaining focus, the cursor moves to the end of
		// the text.
		EditText editText = (EditText) view;
		int pos;
		if (hasFocus) {
			pos = editText.length();
			Selection.setSelection(editText.getText(), pos);
		}
	}

	private void clearAllFocus() {
	}

}
