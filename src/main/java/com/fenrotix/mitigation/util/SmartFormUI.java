/*
 * Builds Android table rows for a dynamic form whose field definitions, stored values, expressions
 * and labels all come from GenericDAO. createDynamicFormFields reads a form's field definitions
 * and passes each one to loadViewObject. loadViewObject picks a widget by field type (text, label,
 * numeric, date, radio, dropdown, checkbox or list), fills it from stored records or property
 * values, and returns a map from field id to the TableRow that holds it. Each built map is also
 * appended to a shared list, which dropdown selection listeners later scan to show or hide
 * dependent rows or to raise comment popups. Comments confirmed in a popup are written into the
 * hosting SmartFormFieldsActivity.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.EnumTest;
import com.fenrotix.mitigation.Operator;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.SmartFormFieldsActivity;
import com.fenrotix.mitigation.SpinnerAdapter;
import com.fenrotix.mitigation.WoTemplateActivity;
import com.fenrotix.mitigation.beans.DynamicFieldExpression;
import com.fenrotix.mitigation.beans.DynamicFieldRecord;
import com.fenrotix.mitigation.beans.DynamicFields;
import com.fenrotix.mitigation.beans.DynamicListFields;
import com.fenrotix.mitigation.beans.DynamicTextField;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * An instance keeps its row lists for its whole life and never clears them, so a second call to
 * createDynamicFormFields returns the rows of both calls.
 */
public class SmartFormUI {
	public final int DEFAULT_THEME_RESID = android.R.style.Theme_Black;
	public HashMap _hmWidgets;
	/**
	 * Set by a touch on any dropdown built by this instance and never reset here, so after the
	 * first touch, selections on every dropdown can raise popups, including selections made in
	 * code.
	 */
	private boolean _isSpinnerTouched = false;
	Activity _act;
	WoTemplateActivity _woAct;
	private LinearLayout _tabLAyout;
	/**
	 * Holds every map passed to setStoreTableRow, including null maps from captionless fields and
	 * the empty-key header entries of dropdowns; dropdown listeners search it for dependent rows
	 * by field id.
	 */
	private ArrayList<HashMap<String, View>> _alView;
	private TableRow[] tr;
	/**
	 * Holds only the most recently built dropdown, because each DROPDOWN field replaces it.
	 */
	private Spinner _spn;
	SpinnerAdapter<Spinner> _spinPop;
	/**
	 * Both stay null under the first constructor, so text, numeric and date fields then take the
	 * prefill path instead of the Edit path.
	 */
	private String _mode, _recId;
	/**
	 * The list returned to callers: one entry per field definition in DAO order, with null
	 * wherever loadViewObject built nothing.
	 */
	private ArrayList<HashMap<String, View>> alViews;
	private ArrayList<String> alRecIds;

	/**
	 * Only this constructor sets the WoTemplateActivity and the tab layout, and it applies the
	 * theme to both activities; the other two set the mode and the record id instead.
	 */
	public SmartFormUI(Activity act, WoTemplateActivity wo_act,
			LinearLayout tabLayout) {
		_act = act;
		_woAct = wo_act;
		_tabLAyout = tabLayout;
		_act.setTheme(DEFAULT_THEME_RESID);
		_woAct.getActivity().setTheme(DEFAULT_THEME_RESID);
	}

	public SmartFormUI(Activity act, String mode) {
		_act = act;
		_mode = mode;
		_act.setTheme(DEFAULT_THEME_RESID);
	}

	public SmartFormUI(Activity act, String mode, String recId) {
		_act = act;
		_mode = mode;
		_recId = recId;
		_act.setTheme(DEFAULT_THEME_RESID);
	}

	public ArrayList<HashMap<String, View>> createDynamicFormFields(
			String formId, int number) {
		return countFormWidget(formId, number);
	}

	/**
	 * Results are appended to the instance's lists rather than to a fresh list, so the return
	 * value holds every row built so far by this instance.
	 */
	private ArrayList<HashMap<String, View>> countFormWidget(String formId,
			int number) {
		ArrayList<DynamicFields> dfList = GenericDAO
				.getDyanmicFormFields(formId);
		for (DynamicFields mObj : dfList) {
			// loadViewObject has already stored this map in the listener list; here it is added
			// again, null included, to the list that is returned.
			HashMap<String, View> item = loadViewObject(mObj, number);
			loadView().add(item);
		}
		return loadView();
	}

	/**
	 * Builds a LABEL row from a header item and a hidden value item tagged with the field id. The
	 * header width is the screen width in pixels minus UIUtils.getConvertDpToPx of 100. An empty
	 * caption builds nothing and returns null.
	 */
	private HashMap<String, View> addViewToTableRow(String caption,
			TextView txtView, String fieldId, int number, int visibility) {
		HashMap<String, View> map = null;
		if (!StringUtil.isEmpty(caption)) {
			DisplayMetrics metrics = UIUtils.getDisplayMetrics(_act);
			TableRow tr = new TableRow(_act);
			UIUtils.setTableRowLayout(tr);
			int tv2Width = metrics.widthPixels
					- UIUtils.getConvertDpToPx(_act, 100.0f);
			TextView tv = UIUtils.addHeaderTextItem(tr, _act, caption, tv2Width,
					2);
			tv.setTextColor(Color.BLACK);
			tv.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT,
					TableRow.LayoutParams.WRAP_CONTENT));
			TextView tv2 = UIUtils.addSFormListTextItem(tr, _act, txtView
					.getText().toString(), number, 2);
			tv2.setVisibility(View.GONE);
			tv2.setTag(fieldId);
			tv2.setTextColor(Color.BLACK);
			map = new HashMap<String, View>();
			map.put(fieldId, tr);
			// When the field has expressions, only the first is evaluated, against the label text,
			// and the visibility argument is ignored; Operator.valueOf throws
			// IllegalArgumentException if the expression code is not an Operator constant.
			ArrayList<DynamicFieldExpression> exps = getFieldExp(fieldId);
			if (notNull(exps)) {
				if (tr.getChildCount() == 2) {
					TextView tText = (TextView) tr.getChildAt(0);
					tText.setTextColor(Color.BLACK);
					final View tTextVal = tr.getChildAt(1);
					boolean _canShow = false;
					EnumTest test = new EnumTest(Operator.valueOf(exps.get(0)
							.get_expCode()), exps.get(0).get_expVal(),
							txtView.getText().toString());
					_canShow = test.doOperation();
					if (_canShow) {
						tText.setVisibility(View.VISIBLE);
						tr.setVisibility(View.VISIBLE);
					} else {
						tText.setVisibility(View.GONE);
						tr.setVisibility(View.GONE);
					}
				}
			} else {
				// Without expressions, a visibility of 0 hides the row, and any other value leaves
				// it visible.
				if (visibility == 0) {
					TextView tText = (TextView) tr.getChildAt(0);
					tText.setTextColor(Color.BLACK);
					tText.setVisibility(View.GONE);
					tr.setVisibility(View.GONE);
				}
			}
		}
		return map;
	}

	private HashMap<String, View> loadViewObject(DynamicFields mObj, int number) {
		if (mObj == null) {
			return null;
		}
		// Types are matched ignoring case; an unknown type, or a type whose definition lookup
		// comes back empty, falls through to the final return null.
		if ("TEXT".equalsIgnoreCase(mObj.get_fieldType())) {
			ArrayList<DynamicTextField> textFields = GenericDAO
					.getDynamicTextField(mObj.get_id());
			// A null or empty definition list builds no widget, so the method returns null.
			if (textFields != null && textFields.size() > 0) {
				EditText edt = new EditText(_act);
				edt.setBackgroundResource(R.drawable.edit_bar_placeholder);
				// Only the first text definition is read. EMAIL and ZIP show their type as the
				// hint, with minimum widths of 12 and 5 ems. Every other type gets no hint and 4 ems.
				if ("EMAIL".equalsIgnoreCase(StringUtil.toString(textFields
						.get(0).get_textType()))) {
					edt.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
					edt.setHint(StringUtil.toString(textFields.get(0)
							.get_textType()));
					setEditTextWidthWithHint(
							edt,
							StringUtil.toString(textFields.get(0).get_textType()),
							12);
				} else if ("ZIP".equalsIgnoreCase(StringUtil.toString(textFields
						.get(0).get_textType()))) {
					edt.setInputType(InputType.TYPE_CLASS_PHONE);
					edt.setHint(StringUtil.toString(textFields.get(0)
							.get_textType()));
					setEditTextWidthWithHint(
							edt,
							StringUtil.toString(textFields.get(0).get_textType()),
							5);
				} else {
					edt.setInputType(InputType.TYPE_CLASS_TEXT);
					setEditTextWidthWithHint(edt, "", 4);
				}
				// maxLength and muliLine go through parseInt with no catch, so a value that is not
				// a decimal integer throws NumberFormatException out of the whole form build.
				edt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						Integer.parseInt(StringUtil.toString(textFields.get(0)
								.get_maxLength()))) });
				int multi = Integer.parseInt(StringUtil.toString(textFields.get(0)
						.get_muliLine()));
				// Only 1 turns off single-line mode; any other value leaves the EditText default.
				if (1 == multi) {
					edt.setSingleLine(false);
				}
				// A read-only state of 1 disables the box, and every other value enables it.
				int readOnly = GenericDAO.getReadOnlyState(mObj.get_id());
				if (readOnly == 1) {
					edt.setEnabled(false);
				} else {
					edt.setEnabled(true);
				}
				// Edit mode shows the stored record value. Any other mode, null included, looks up
				// the field's attribute code and view name, and prefills the property value for
				// them when both the code and the value are non-empty.
				if ("Edit".equalsIgnoreCase(_mode)) {
					DynamicFieldRecord rec = GenericDAO.getDyanmicRecordFields(
							_recId, mObj.get_id());
					if (rec != null) {
						edt.setText(rec._fieldVal);
					}
				} else {
					String attCode = GenericDAO.getAttCodeValue(mObj.get_id());
					String proName = GenericDAO.getViewName(mObj.get_id());
					if (!StringUtil.isEmpty(attCode)) {
						String proretyAttValue = GenericDAO
								.getPropretyValueForAttCode(attCode, proName);
						if (!StringUtil.isEmpty(proretyAttValue)) {
							edt.setText(proretyAttValue);
						}
					}
				}
				HashMap<String, View> map = new HashMap<String, View>();
				// The fresh HashMap is replaced by the helper's result, which is null for an empty
				// caption; that null is then stored and returned, and the EditText is placed in no
				// row.
				map = addViewToTableRow(mObj.get_caption(), edt, mObj.get_id(),
						number);
				setStoreTableRow(map);
				return map;
			}
		} else if ("LABEL".equalsIgnoreCase(mObj.get_fieldType())) {
			// A row that fails to parse prints the stack trace and falls back to 0.
			int row = 0;
			try {
				row = Integer.parseInt(mObj.get_row());
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}
			String label = GenericDAO.getFieldLabel(mObj.get_formId(), row);
			HashMap<String, View> map = new HashMap<String, View>();
			TextView tx = new TextView(_act);
			tx.setTextColor(Color.BLACK);
			// The caption passed here is the form label for that row, not the field caption, so a
			// row with no label yields a null map.
			map = addViewToTableRow(label, tx, mObj.get_id(), number,
					mObj.get_visibility());
			setStoreTableRow(map);
			return map;
		} else if ("NUMERIC".equalsIgnoreCase(mObj.get_fieldType())) {
			if (GenericDAO.getDynamicNumericField(mObj.get_id()) != null) {
				EditText edt = new EditText(_act);
				edt.setTextColor(Color.BLACK);
				edt.setBackgroundResource(R.drawable.edit_bar_placeholder);
				// The hint is the field type text itself, with a minimum width of 4 ems.
				setEditTextWidthWithHint(edt, mObj.get_fieldType(), 4);
				int readOnly = GenericDAO.getReadOnlyState(mObj.get_id());
				edt.setInputType(InputType.TYPE_CLASS_NUMBER);
				if (readOnly == 1) {
					edt.setEnabled(false);
				} else {
					edt.setEnabled(true);
				}
				if ("Edit".equalsIgnoreCase(_mode)) {
					DynamicFieldRecord rec = GenericDAO.getDyanmicRecordFields(
							_recId, mObj.get_id());
					if (rec != null) {
						edt.setText(rec._fieldVal);
					}
				} else {
					String attCode = GenericDAO.getAttCodeValue(mObj.get_id());
					String proName = GenericDAO.getViewName(mObj.get_id());
					if (!StringUtil.isEmpty(attCode)) {
						String proretyAttValue = GenericDAO
								.getPropretyValueForAttCode(attCode, proName);
						if (!StringUtil.isEmpty(proretyAttValue)) {
							edt.setText(proretyAttValue);
						}
					}
				}
				HashMap<String, View> map = new HashMap<String, View>();
				map = addViewToTableRow(mObj.get_caption(), edt, mObj.get_id(),
						number);
				setStoreTableRow(map);
				return map;
			}
		} else if ("DATE".equalsIgnoreCase(mObj.get_fieldType())) {
			if (GenericDAO.getDynamicDateField(mObj.get_id()) != null) {
				final EditText et = new EditText(_act);
				et.setTextColor(Color.RED);
				et.setBackgroundResource(R.drawable.edit_bar_placeholder);
				setEditTextWidthWithHint(et, mObj.get_fieldType(), 10);
				et.setInputType(InputType.TYPE_CLASS_DATETIME);
				// Open the date picker instead of the keyboard
				et.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_DOWN opens a popup, and it consumes that event; other
						// actions return false and get default handling. Each touch-down creates a
						// new DateTimePopup bound to this EditText.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							DateTimePopup dateTimePopup = new DateTimePopup(
									_act, et);
							dateTimePopup.show();
							return true;
						}
						return false;
					}
				});

				if ("Edit".equalsIgnoreCase(_mode)) {
					DynamicFieldRecord rec = GenericDAO.getDyanmicRecordFields(
							_recId, mObj.get_id());
					if (rec != null) {
						et.setText(rec._fieldVal);
						et.setBackgroundResource(R.drawable.edit_bar_placeholder);
					}
				} else {
					String attCode = GenericDAO.getAttCodeValue(mObj.get_id());
					String proName = GenericDAO.getViewName(mObj.get_id());
					if (!StringUtil.isEmpty(attCode)) {
						String proretyAttValue = GenericDAO
								.getPropretyValueForAttCode(attCode, proName);
						if (!StringUtil.isEmpty(proretyAttValue)) {
							et.setText(proretyAttValue);
						}
					}
				}
				HashMap<String, View> map = new HashMap<String, View>();
				map = addViewToTableRow(mObj.get_caption(), et, mObj.get_id(),
						number);
				setStoreTableRow(map);
				return map;
			}
		} else if ("RADIO".equalsIgnoreCase(mObj.get_fieldType())) {
			ArrayList<DynamicListFields> list = GenericDAO
					.getDynamicListField(mObj.get_id());
			if (list != null) {
				// Buttons are added to the group, but exclusivity is enforced by the listener
				// below, which clears every button in the group and then restores this button's
				// new state.
				final RadioGroup rg = new RadioGroup(_act);
				for (final DynamicListFields dlf : list) {
					final RadioButton rdb = new RadioButton(_act);
					rdb.setTextColor(Color.BLACK);
					rdb.setButtonDrawable(R.drawable.btn_radio_holo_dark);
					rdb.setText(dlf._disText);
					rdb.setTag(mObj.get_id());
					rdb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							// For example, checking the second of three buttons first unchecks all
							// three, then sets the second back to checked.
							int childCount = rg.getChildCount();
							for (int i = 0; i < childCount; i++) {
								((RadioButton) rg.getChildAt(i)).setChecked(false);
							}
							rdb.setChecked(arg1);
						}
					});
					// Unlike the text fields, radio buttons read the stored record in every mode;
					// a button starts checked when the stored value equals its list value,
					// ignoring case.
					DynamicFieldRecord rec = GenericDAO.getDyanmicRecordFields(
							_recId, mObj.get_id());
					if (rec != null) {
						if (rec._fieldVal.equalsIgnoreCase(dlf._disVal)) {
							rdb.setChecked(true);
						}
					}
					rg.addView(rdb);
				}
				TableRow tr = new TableRow(_act);
				UIUtils.setTableRowLayout(tr, _act);
				// The test is on the field type, which already matched RADIO to reach here, so the
				// caption item is always added.
				if (!StringUtil.isEmpty(mObj.get_fieldType())) {
					UIUtils.addSFormListTextItem(tr, _act, mObj.get_caption(),
							number - 50, 2);
				}
				tr.addView(rg);
				HashMap<String, View> map = new HashMap<String, View>();
				map.put(mObj.get_id(), tr);
				setStoreTableRow(map);
				return map;
			}
		} else if ("DROPDOWN".equalsIgnoreCase(mObj.get_fieldType())) {
			ArrayList<DynamicListFields> list = GenericDAO
					.getDynamicListField(mObj.get_id());
			// selNumber ends as the index of the last entry whose value matches the stored record,
			// or -1 when there is no record or no match.
			int i = 0;
			boolean setSel = false;
			int selNumber = -1;
			// A null list is iterated as an empty one, which leaves selNumber at -1; the record is
			// fetched again for each entry.
			for (DynamicListFields dlf : list != null ? list : new ArrayList<DynamicListFields>()) {
				DynamicFieldRecord rec = GenericDAO.getDyanmicRecordFields(
						_recId, mObj.get_id());
				if (rec != null) {
					if (dlf._disVal.equalsIgnoreCase(rec._fieldVal)) {
						selNumber = i;
					}
				}
				i++;
			}
			if (list != null) {
				_spn = new Spinner(_act);
				_spn.setBackgroundResource(R.drawable.spinner_back);
				// Slot 0 holds the "Select" prompt, so list entry k sits at spinner position k+1.
				String[] items = new String[list.size() + 1];
				items[0] = "Select";
				int z = 1;
				for (DynamicListFields dlf : list) {
					items[z] = dlf._disText;
					z++;
				}
				ArrayAdapter<String> spnAd = new ArrayAdapter<String>(_act,
						R.layout.spinner_text, items);
				_spn.setAdapter(spnAd);
				_spn.setBackgroundResource(R.drawable.spinner_back);
				// Popups are only shown after the user has touched the spinner
				_spn.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						_isSpinnerTouched = true;
						return false;
					}
				});
				spnAd.setDropDownViewResource(R.layout.simple_spinner_dropdown);
				// Both branches behave the same. For example, a stored value matching the third
				// entry (index 2) selects position 3, and no match selects position 0, the prompt.
				if ("Edit".equalsIgnoreCase(_mode)) {
					setSel = true;
					_spn.setSelection(selNumber + 1);
				} else {
					setSel = true;
					_spn.setSelection(selNumber + 1);
				}
				// A row that fails to parse is silently treated as 0.
				int selectedRow = 0;
				try {
					selectedRow = Integer.parseInt(mObj.get_row());
				} catch (Exception ex) {

				}
				// Rows above 1 are shifted down by one before the label lookup; for example, row 3
				// reads the label of row 2, while rows 0 and 1 are used as they are.
				if (selectedRow > 1) {
					selectedRow = selectedRow - 1;
				}
				String label = GenericDAO.getFieldLabel(mObj.get_formId(),
						selectedRow);
				final HashMap<String, View> _hmWidget = new HashMap<String, View>();
				TableRow row = new TableRow(_act);
				UIUtils.setTableRowLayout(row, _act);

				// With an empty caption, neither the header nor the caption item is added, so the
				// row holds only the spinner.
				if (!StringUtil.isEmpty(mObj.get_caption())) {
					if (!StringUtil.isEmpty(label)) {
						TableRow trHeader = new TableRow(_act);
						trHeader.setBackgroundResource(R.drawable.table_header);
						TableRow.LayoutParams trParam = new TableRow.LayoutParams();
						trHeader.setGravity(Gravity.CENTER);
						trParam.gravity = 8;
						trParam.width = TableRow.LayoutParams.MATCH_PARENT;
						TextView tvHeader = new TextView(_act);
						tvHeader.setTextSize(18.0f);
						tvHeader.setTypeface(Typeface.DEFAULT_BOLD);
						tvHeader.setText(StringUtil.toString(label));
						tvHeader.setTextColor(Color.BLACK);
						trHeader.addView(tvHeader);
						// The header row is stored under the empty-string key in the same map as
						// the field row, so callers receive both rows.
						_hmWidget.put("", trHeader);
					}
					UIUtils.addSFormListTextItem(row, _act, mObj.get_caption(),
							number - 50, 2).setTextColor(Color.BLACK);
				}
				// setSel is always true once the list is non-null, so this branch always runs,
				// storing the map and returning it.
				if (setSel) {
					UIUtils.addSFormSpinnerToList(row, _spn, _act, null,
							number - 50, 2);
					_hmWidget.put(mObj.get_id(), row);
					setStoreTableRow(_hmWidget);
					// Apply the field's expressions (visibility / popup) to the dependent rows
					_spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							// Expressions are fetched from the DAO again on every selection, so
							// changes to them take effect without rebuilding the form.
							ArrayList<DynamicFieldExpression> exps = getFieldExp(mObj
									.get_id());
							if (notNull(exps)) {
								// sel is the text of the chosen item; position 0 gives the
								// "Select" prompt.
								String sel = StringUtil.toString(arg0.getAdapter().getItem(arg2));
								TableRow tRow1 = (TableRow) _hmWidget.get(mObj
										.get_id());
								if (tRow1 != null) {
									// Two children means caption plus spinner. Otherwise sel keeps
									// the selected adapter item.
									if (tRow1.getChildCount() == 2) {
										Spinner spnField = (Spinner) tRow1
												.getChildAt(1);
										sel = spnField.getAdapter()
												.getItem(arg2).toString();
									}
								}
								// The shared list is read at selection time, so rows of fields
								// built after this dropdown are found too; null entries are
								// skipped.
								ArrayList<HashMap<String, View>> mapViewList = getHashMapView();
								for (HashMap<String, View> mapView : mapViewList) {
									if (mapView != null) {
										new TreeSet<String>(mapView.keySet());
										int size = exps.size();
										// For each expression, get_fieldId names the dependent row
										// to act on. Only rows with exactly two children (caption
										// plus value) are changed, and their caption is reset from
										// the DAO first.
										for (int z = 0; z < size; z++) {
											TableRow tRow = null;
											if (mapView
													.containsKey(exps.get(z)
															.get_fieldId())) {
												tRow = (TableRow) mapView
														.get(exps.get(z)
																.get_fieldId());
											}
											if (tRow != null) {
												if (tRow.getChildCount() == 2) {
													TextView tText = (TextView) tRow
															.getChildAt(0);
													tText.setText(GenericDAO
															.getFieldCaption(exps
																	.get(z)
																	.get_fieldId()));
													final View tTextVal = tRow
															.getChildAt(1);
													boolean _canShow = false;
													// An expression whose active flag is "0" acts on
													// every selection: Visibility shows the row whatever
													// was chosen, and Popup looks up a message for the
													// current choice.
													if ("0"
															.equalsIgnoreCase(exps
																	.get(z)
																	.get_active())) {
														if ("Visibility"
																.equalsIgnoreCase(exps
																		.get(z)
																		.get_expType())) {
															tText.setVisibility(View.VISIBLE);
															tTextVal.setVisibility(View.VISIBLE);
															tRow.setVisibility(View.VISIBLE);
														} else if ("Popup"
																.equalsIgnoreCase(exps
																		.get(z)
																		.get_expType())) {
															// The popup message is looked up by the dependent
															// field id and the upper-cased selection. It is
															// shown only when it is non-empty and a spinner has
															// been touched, with the expression id used for text
															// replacement.
															final String sel1 = StringUtil.toString(
																	arg0.getAdapter()
																			.getItem(
																					arg2))
																	.toUpperCase();
															final String expId = exps
																	.get(z)
																	.get_id();
															String msg = GenericDAO
																	.getPopupExpressionMessage(
																			exps.get(
																					z)
																					.get_fieldId(),
																			sel1);
															if (!StringUtil
																	.isEmpty(msg)
																	&& _isSpinnerTouched) {
																showPopup(exps
																		.get(z)
																		.get_fieldId(),
																		msg, "",
																		expId);
															}
														}
													} else {
														if ("LABEL"
																.equalsIgnoreCase(mObj
																		.get_fieldType())) {
															System.out
																	.println("aaa");
														}
														// Other expressions act only when the selection
														// equals the expression value, ignoring case; the
														// operator then runs on that value and the
														// selection.
														if (sel.equalsIgnoreCase(exps
																.get(z)
																.get_expVal())) {
															EnumTest test = new EnumTest(
																	Operator.valueOf(exps
																			.get(z)
																			.get_expCode()),
																	exps.get(z)
																			.get_expVal(),
																	sel);
															if ("Visibility"
																	.equalsIgnoreCase(exps
																			.get(z)
																			.get_expType())) {
																_canShow = test
																		.doOperation();
																if (_canShow) {
																	tText.setVisibility(View.VISIBLE);
																	tTextVal.setVisibility(View.VISIBLE);
																	tRow.setVisibility(View.VISIBLE);
																} else {
																	tText.setVisibility(View.GONE);
																	tTextVal.setVisibility(View.GONE);
																	tRow.setVisibility(View.GONE);
																}
															} else if ("Popup"
																	.equalsIgnoreCase(exps
																			.get(z)
																			.get_expType())) {
																String sel1 = StringUtil.toString(
																		arg0.getAdapter()
																				.getItem(
																						arg2))
																		.toUpperCase();
																String msg = GenericDAO
																		.getPopupExpressionMessage(
																				exps.get(
																						z)
																						.get_fieldId(),
																				sel1);
																if (!StringUtil
																		.isEmpty(msg)
																		&& _isSpinnerTouched) {
																	final String expId = exps
																			.get(z)
																			.get_id();
																	if (!StringUtil
																			.isEmpty(msg)
																			&& _isSpinnerTouched) {
																		showPopup(
																				exps.get(
																						z)
																						.get_fieldId(),
																				msg,
																				"",
																				expId);
																	}
																}
															}
														} else {
															// When the selection does not match, a Visibility
															// expression hides the row, and a Popup expression
															// does nothing.
															if ("Visibility"
																	.equalsIgnoreCase(exps
																			.get(z)
																			.get_expType())) {
																_canShow = false;
																tText.setVisibility(View.GONE);
																tTextVal.setVisibility(View.GONE);
																tRow.setVisibility(View.GONE);
															}
														}
													}
												}
											}
										}
									}

								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
						}
					});
					return _hmWidget;
				}
			}
		} else if ("CHECKBOX".equalsIgnoreCase(mObj.get_fieldType())) {
			// A checkbox row is built without any definition lookup, so this type never returns
			// null.
			TableRow tr = new TableRow(_act);
			UIUtils.setTableRowLayout(tr, _act);
			CheckBox chk = UIUtils.addCheckBoxToList(tr, _act,
					mObj.get_caption(), mObj.get_id(), number, 2, true);
			chk.setTextColor(Color.BLACK);
			DynamicFieldRecord rec = GenericDAO.getDyanmicRecordFields(_recId,
					mObj.get_id());
			// A stored "1" checks the box, and any other stored value unchecks it; without a
			// record, the state set by addCheckBoxToList stays.
			if (rec != null) {
				if ("1".equalsIgnoreCase(rec._fieldVal)) {
					chk.setChecked(true);
				} else {
					chk.setChecked(false);
				}
			}
			HashMap<String, View> map = new HashMap<String, View>();
			map.put(mObj.get_id(), tr);
			setStoreTableRow(map);
			ArrayList<DynamicFieldExpression> exps = getFieldExp(mObj.get_id());
			if (notNull(exps)) {
				// The row is looked up by the first expression's field id in this field's own map,
				// which holds only this field's id. So the expression applies only when it names
				// this same field and the row has exactly one child.
				TableRow tRow = (TableRow) map.get(exps.get(0).get_fieldId());
				if (tRow != null && tRow.getChildCount() == 1) {
					final View tTextVal = tr.getChildAt(0);
					boolean _canShow = false;
					// The compared value is "true" or "false", taken from the checkbox state.
					String val = StringUtil.toString(Boolean.valueOf(chk.isChecked()));
					EnumTest test = new EnumTest(Operator.valueOf(exps.get(0)
							.get_expCode()), exps.get(0).get_expVal(), val);
					_canShow = test.doOperation();
					if (_canShow) {
						tTextVal.setVisibility(View.VISIBLE);
						tRow.setVisibility(View.VISIBLE);
					} else {
						tTextVal.setVisibility(View.GONE);
						tRow.setVisibility(View.GONE);
					}
				}
			}
			return map;
		} else if ("LIST".equalsIgnoreCase(mObj.get_fieldType())) {
			ArrayList<DynamicListFields> list = GenericDAO
					.getDynamicListField(mObj.get_id());
			if (list != null) {
				ListView lView = new ListView(_act);
				int i = 0;
				int selNumber = -1;
				// There is one slot per entry and no prompt slot. selNumber is the last matching
				// index, or -1.
				String[] strVals = new String[list.size()];
				for (DynamicListFields dlf : list) {
					DynamicFieldRecord rec = GenericDAO.getDyanmicRecordFields(
							_recId, mObj.get_id());
					if (rec != null) {
						if (rec._fieldVal.equalsIgnoreCase(dlf._disVal)) {
							selNumber = i;
						}
					}
					i++;
				}
				int j = 0;
				for (DynamicListFields dlf : list) {
					strVals[j] = dlf._disText;
					j++;
				}
				ArrayAdapter<String> adpt = new ArrayAdapter<String>(_act,
						android.R.layout.simple_list_item_checked, strVals);
				lView.setAdapter(adpt);
				lView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				lView.setItemChecked(selNumber, true);
				lView.setSelection(selNumber);
				if (lView.getFirstVisiblePosition() > selNumber
						|| lView.getLastVisiblePosition() <= selNumber) {
					lView.bringChildToFront(lView.getChildAt(selNumber));
				}
				TableRow row = new TableRow(_act);
				UIUtils.setTableRowLayout(row, _act);
				// The two checks are complementary, so a caption item is always added, even for an
				// empty caption.
				if (!StringUtil.isEmpty(mObj.get_caption())) {
					UIUtils.addSFormListTextItem(row, _act, mObj.get_caption(),
							number - 50, 2);
				}
				if (StringUtil.isEmpty(mObj.get_caption())) {
					UIUtils.addSFormListTextItem(row, _act, mObj.get_caption(),
							number - 50, 2);
				}
				row.addView(lView);
				HashMap<String, View> map = new HashMap<String, View>();
				map.put(mObj.get_id(), row);
				ArrayList<DynamicFieldExpression> exps = getFieldExp(mObj.get_id());
				// Expressions act on this list's own row. The caption is replaced with the first
				// expression's field caption, and visibility is set only when the list's selected
				// item text equals the expression value; otherwise the row keeps its state.
				if (notNull(exps)) {
					TableRow tRow = (TableRow) map.get(mObj.get_id());
					if (tRow != null) {
						if (tRow.getChildCount() == 2) {
							TextView tText = (TextView) tRow.getChildAt(0);
							tText.setText(GenericDAO.getFieldCaption(exps.get(0)
									.get_fieldId()));
							View v = tRow.getChildAt(1);
							if (StringUtil.toString(lView.getSelectedItem())
									.equalsIgnoreCase(
											exps.get(0).get_expVal())) {
								EnumTest test = new EnumTest(Operator
										.valueOf(exps.get(0).get_expCode()),
										exps.get(0).get_expVal(),
										StringUtil.toString(lView
												.getSelectedItem()));
								if (test.doOperation()) {
									tText.setVisibility(View.VISIBLE);
									v.setVisibility(View.VISIBLE);
									tRow.setVisibility(View.VISIBLE);
								} else {
									tText.setVisibility(View.GONE);
									v.setVisibility(View.GONE);
									tRow.setVisibility(View.GONE);
								}
							}
						}
					}
				}
				setStoreTableRow(map);
				return map;
			}
		}
		return null;
	}

	/**
	 * Appends the map as it is, null included; the dropdown listeners skip null entries.
	 */
	private void setStoreTableRow(HashMap<String, View> map) {
		getHashMapView().add(map);
	}

	private ArrayList<HashMap<String, View>> getHashMapView() {
		if (_alView == null) {
			_alView = new ArrayList<HashMap<String, View>>();
		}
		return _alView;
	}

	/**
	 * An empty hint clears any hint set earlier, which the default text branch relies on.
	 */
	private void setEditTextWidthWithHint(EditText edt, String hint, int width) {
		edt.setMinEms(width);
		edt.setHint(hint);
	}

	/**
	 * Used for text, numeric and date fields. An empty caption returns null without placing
	 * edtText in any row. Otherwise the first expression is evaluated against the text already in
	 * the box, so a prefilled value decides the row's initial visibility.
	 */
	private HashMap<String, View> addViewToTableRow(String caption,
			EditText edtText, String fieldId, int number) {
		HashMap<String, View> map = null;
		if (!StringUtil.isEmpty(caption)) {
			TableRow tr = new TableRow(_act);
			UIUtils.setTableRowLayout(tr, _act);
			UIUtils.addSFormListTextItem(tr, _act, caption, number - 50, 2)
					.setTextColor(Color.BLACK);
			UIUtils.addSFormEditTextToList(tr, edtText, _act, 1, number - 50, 2, false)
					.setTextColor(Color.BLACK);
			map = new HashMap<String, View>();
			map.put(fieldId, tr);
			ArrayList<DynamicFieldExpression> exps = getFieldExp(fieldId);
			if (notNull(exps)) {
				boolean _canShow = false;
				if (tr.getChildCount() == 2) {
					TextView tText = (TextView) tr.getChildAt(0);
					final View tTextVal = tr.getChildAt(1);
					EnumTest test = new EnumTest(Operator.valueOf(exps.get(0)
							.get_expCode()), exps.get(0).get_expVal(), edtText
							.getText().toString());
					_canShow = test.doOperation();
					if (_canShow) {
						tText.setVisibility(View.VISIBLE);
						tTextVal.setVisibility(View.VISIBLE);
						tr.setVisibility(View.VISIBLE);
					} else {
						tText.setVisibility(View.GONE);
						tTextVal.setVisibility(View.GONE);
						tr.setVisibility(View.GONE);
					}
				}
			}
		}
		return map;
	}

	/**
	 * True only for a list that is both non-null and non-empty.
	 */
	private boolean notNull(ArrayList<DynamicFieldExpression> list) {
		return list != null && list.size() > 0;
	}

	/**
	 * Returns the DAO result unchanged, which may be null or empty.
	 */
	private ArrayList<DynamicFieldExpression> getFieldExp(String fieldId) {
		ArrayList<DynamicFieldExpression> exps = GenericDAO
				.getDynamicFieldExpressions(fieldId);
		if (exps != null && exps.size() > 0) {
		}
		return exps;
	}

	private ArrayList<HashMap<String, View>> loadView() {
		if (alViews == null) {
			alViews = new ArrayList<HashMap<String, View>>();
		}
		return alViews;
	}

	/**
	 * Returns "" when no record exists for the current record id and this field.
	 */
	public String getDynamicFieldRecordId(String fldId) {
		DynamicFieldRecord rec = null;
		String id = "";
		rec = GenericDAO.getDyanmicRecordFields(_recId, fldId);
		if (rec != null) {
			id = rec._id;
		}
		return id;
	}

	/**
	 * Looks up comments by record id under the fixed "FIELDRECORD" kind.
	 */
	private String getLastComments(String dynamicFieldRecordId) {
		return GenericDAO.getLastComments(dynamicFieldRecordId, "FIELDRECORD");
	}

	/**
	 * Splits msg on spaces; for each token that matches a pair's first entry (ignoring case),
	 * every occurrence of the token as written is replaced with the pair's second entry. For
	 * example, "Call SUPERVISOR now" with the pair {"supervisor","Lead"} becomes "Call Lead now".
	 * replaceAll reads the token as a regex and the second entry as a replacement pattern, so
	 * characters such as "." or "$" change the result.
	 */
	private String getReplaceText(String msg, String screenId) {
		// A null msg throws NullPointerException here, before the try block is entered.
		String newMsg = new String(msg);
		try {
			String[][] replaceValues = GenericDAO.getReplaceText(screenId);
			if (replaceValues == null || replaceValues.length == 0) {
				return newMsg;
			}
			ArrayList<String> tokens = new ArrayList<String>();
			if (msg.contains(" ")) {
				StringTokenizer strTokens = new StringTokenizer(msg, " ");
				while (strTokens.hasMoreTokens()) {
					tokens.add(strTokens.nextToken());
				}
			} else {
				tokens.add(msg);
			}
			for (String token : tokens) {
				for (String[] strs : replaceValues) {
					if (token.equalsIgnoreCase(strs[0])) {
						newMsg = newMsg.replaceAll(token, strs[1]);
					}
				}
			}
			System.out.println("new msg=" + newMsg);
			System.out.println("old msg=" + msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newMsg;
	}

	/**
	 * The dialog's text box is prefilled with the last saved comment for this field's record, or
	 * left empty when there is none. The message is msg after replacement keyed by the expression
	 * id, and falls back to the original when the result is empty.
	 */
	private void showPopup(final String fldId, String msg, String whyMsg,
			final String expId) {
		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(_act);
		String dynamicFieldRecordId = getDynamicFieldRecordId(fldId);
		String lastComment = "";
		if (!StringUtil.isEmpty(dynamicFieldRecordId)) {
			lastComment = getLastComments(dynamicFieldRecordId);

		}
		final EditText et = new EditText(_act);
		et.setText(lastComment);
		popupBuilder.setView(et);
		popupBuilder.setMessage(msg);
		String newMsg = getReplaceText(msg, expId);
		if (!StringUtil.isEmpty(newMsg)) {
			popupBuilder.setMessage(newMsg);
		}
		popupBuilder.setPositiveButton("Confirm",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String txtVal = et.getText().toString();
						// Confirm casts the activity to SmartFormFieldsActivity, so any other
						// activity throws ClassCastException on click; the comment is stored by
						// field id, replacing any earlier one.
						SmartFormFieldsActivity act = (SmartFormFieldsActivity) _act;
						act.hmCommentEntries.put(fldId, txtVal);
						InputMethodManager imm = (InputMethodManager) _act
								.getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					}
				});

		// "No" only hides the keyboard and discards the typed text.
		popupBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				InputMethodManager imm = (InputMethodManager) _act
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
		});
		popupBuilder.show();
	}

	/**
	 * Each call replaces the adapter held in _spinPop and returns the new one.
	 */
	SpinnerAdapter<Spinner> franchiseListPopUp(Spinner dynamicValueOfFranchise,
			String[] valueArrayFranchise) {
		_spinPop = new SpinnerAdapter<Spinner>(_act, dynamicValueOfFranchise,
				valueArrayFranchise);
		return _spinPop;
	}
}
