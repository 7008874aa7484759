/*
 * Builds Android form rows from field definitions loaded through GenericDAO and renders a grid of
 * saved records. Each definition is turned into a TableRow according to its field type, and the
 * row is keyed by field id in a one-entry HashMap. Each map is returned into alViews and also
 * stored in _alView, the list a dropdown's selection listener scans to show, hide or raise a
 * comment popup for other fields based on DynamicFieldExpression rules. The grid side first writes
 * a header row, then adds one row per record into the LinearLayout given to the second
 * constructor, with the activity fragment as click listener. Both lists and the caption and
 * record-id caches live for the life of the instance and are never cleared.
 */
package com.fenrotix.mitigation.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.EnumTest;
import com.fenrotix.mitigation.Operator;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.WoTemplateActivity;
import com.fenrotix.mitigation.beans.DynamicDateFields;
import com.fenrotix.mitigation.beans.DynamicFieldExpression;
import com.fenrotix.mitigation.beans.DynamicFieldRecord;
import com.fenrotix.mitigation.beans.DynamicFields;
import com.fenrotix.mitigation.beans.DynamicListFields;
import com.fenrotix.mitigation.beans.DynamicRecords;
import com.fenrotix.mitigation.beans.DynamicTextField;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class SmartFormUI {
	private HashMap _hmWidgets;
	WoTemplateActivity _woAct;
	private Spinner _spn;
	/**
	 * Shared by every spinner this instance builds and never reset, so once any spinner is
	 * touched, popups are allowed for all later selections; before that, selections made by
	 * setSelection while building do not open dialogs.
	 */
	private boolean _isSpinnerTouched = false;
	/**
	 * Overwritten by setUiMode in both constructors; passed to UIUtils when laying out edit texts.
	 */
	private boolean isLandscape = true;
	/**
	 * Allocated once with the column count of the first grid build and reused afterwards.
	 */
	private TextView _dFieldCaption[];
	/**
	 * Captions of the grid's field columns in header order; populateDynamicFieldsRecords looks up
	 * each record's values by these captions, so cell order follows this list.
	 */
	private ArrayList<String> _dFldCaptions;
	/**
	 * alViews receives every loadViewObject result, including nulls for fields that produced
	 * nothing; _alView receives each map passed to setStoreTableRow and is what dropdown listeners
	 * search for target rows.
	 */
	private ArrayList<HashMap<String, View>> alViews, _alView;
	/**
	 * Filled from the first record list only; see loadDyRecIds.
	 */
	private ArrayList<String> alRecIds;
	private LinearLayout _tabLAyout;
	private String _mode, _recId;

	private boolean isLandscape() {
		return isLandscape;
	}

	/**
	 * Any orientation other than portrait, including undefined or square, counts as landscape.
	 */
	private void setUiMode() {
		if (_woAct.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			isLandscape = false;
		} else {
			isLandscape = true;
		}
	}

	/**
	 * Form constructor: mode "Edit" (any case) restores values saved under recId, while other
	 * modes prefill TEXT, NUMERIC and DATE fields from property values.
	 */
	public SmartFormUI(Fragment f, String mode, String recId) {
		_woAct = (WoTemplateActivity) f;
		setUiMode();
		_mode = mode;
		_recId = recId;
	}

	/**
	 * The cast fragment is used only by setUiMode to read the orientation, then _woAct is replaced
	 * by tabLAyout; l is the layout that record rows are added to.
	 */
	public SmartFormUI(Fragment f, WoTemplateActivity tabLAyout, LinearLayout l) {
		_woAct = (WoTemplateActivity) f;
		setUiMode();
		_woAct = tabLAyout;
		_tabLAyout = l;
	}

	public ArrayList<HashMap<String, View>> createDynamicFormFields(String formId, int deviceWidth) {
		return countFormWidget(formId, deviceWidth);
	}

	/**
	 * Produces one entry per form field in DAO order, with null where a field built no view; the
	 * index i is the field's position and is used by LABEL fields to look up their text. Because
	 * alViews persists, a second call appends to the same list and returns the earlier entries
	 * too.
	 */
	private ArrayList<HashMap<String, View>> countFormWidget(String formId, int deviceWidth) {
		int i = 0;
		ArrayList<DynamicFields> alFormFields = null;
		alFormFields = GenericDAO.getDyanmicFormFields(formId);

		for (DynamicFields obj : alFormFields) {
			loadView().add(loadViewObject(obj, deviceWidth, i));
			i++;
		}

		return loadView();
	}

	/**
	 * Dispatches on the field type, ignoring case, and returns a map from field id to its
	 * TableRow; it returns null for an unknown type, a null obj, or when the type's definition
	 * rows are missing.
	 */
	private HashMap<String, View> loadViewObject(final DynamicFields obj,
			int deviceWidth, int index) {
		if (obj != null) {
			DynamicFields dobj = obj;
			String fldId = dobj.get_id();
			String caption = dobj.get_caption();
			String fieldType = dobj.get_fieldType();
			if ("TEXT".equalsIgnoreCase(fieldType)) {
				ArrayList<DynamicTextField> alTextField = GenericDAO
						.getDynamicTextField(fldId);
				if (alTextField != null && alTextField.size() > 0) {
					EditText etv = new EditText(_woAct.getActivity());

					// Only element 0 is read, for text type, max length and multi-line.
					if (("EMAIL").equalsIgnoreCase(StringUtil
							.toString(alTextField.get(0).get_textType()))) {
						etv.setInputType(InputType.TYPE_CLASS_TEXT
								| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						etv.setHint(StringUtil.toString(alTextField.get(0)
								.get_textType()));
						setEditTextWidthWithHint(
								etv,
								StringUtil.toString(alTextField.get(0)
										.get_textType()), 12);
					} else if (("ZIP").equalsIgnoreCase(StringUtil
							.toString(alTextField.get(0).get_textType()))) {
						etv.setInputType(InputType.TYPE_CLASS_PHONE);
						etv.setHint(StringUtil.toString(alTextField.get(0)
								.get_textType()));
						setEditTextWidthWithHint(
								etv,
								StringUtil.toString(alTextField.get(0)
										.get_textType()), 5);
					} else {
						etv.setInputType(InputType.TYPE_CLASS_TEXT);
						setEditTextWidthWithHint(etv, "", 4);
					}
					// The max length must parse as an int; anything else makes Integer.parseInt
					// throw NumberFormatException, which is not caught here.
					etv.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							Integer.parseInt(StringUtil.toString(alTextField
									.get(0).get_maxLength()))) });
					// Only a stored value of exactly 1 turns on multi-line input.
					if (1 == Integer.parseInt(StringUtil.toString(alTextField
							.get(0).get_muliLine()))) {
						etv.setSingleLine(false);
					}

					// A read-only state of 1 disables the field; every other value leaves it
					// editable.
					int readOnlyState = GenericDAO.getReadOnlyState(fldId);
					if (readOnlyState == 1) {
						etv.setEnabled(false);
					} else {
						etv.setEnabled(true);
					}

					// In Edit mode the saved value is shown with its percent-encoded markup
					// decoded; when no record exists the field stays empty.
					if ("Edit".equalsIgnoreCase(this._mode)) {
						DynamicFieldRecord dfr = GenericDAO
								.getDyanmicRecordFields(this._recId, fldId);
						if (dfr != null) {
							// Decode "%26lt;" and "%26gt;" before the bare "%26", because
							// replacing "%26" first would turn "%26lt;" into "&lt;" and leave it
							// undecoded. For example, "a%26lt;b%26c" becomes "a<b&c".
							etv.setText(StringUtil
									.toString(dfr._fieldVal)
									.replace("%26lt;", "<")
									.replace("%26gt;", ">")
									.replace("%26", "&"));
						}

					} else {
						// get property
						String codeVal = GenericDAO.getAttCodeValue(fldId);
						String viewName = GenericDAO.getViewName(fldId);
						String proprVal = null;
						// Prefill happens only when the field has an attribute code and the
						// property lookup for that code and view returns a non-empty value.
						if (!StringUtil.isEmpty(codeVal)) {
							proprVal = GenericDAO.getPropretyValueForAttCode(
									codeVal, viewName);
							if (!StringUtil.isEmpty(proprVal)) {
								etv.setText(proprVal);
							}
						}
					}
					HashMap<String, View> hmView = new HashMap<String, View>();
					// The result is null when the caption is empty, and that null is still stored
					// and returned as this field's entry.
					hmView = addViewToTableRow(obj.get_caption(), etv,
							obj.get_id(), deviceWidth);
					this.setStoreTableRow(hmView);
					return hmView;

				}

			} else if ("LABEL".equalsIgnoreCase(obj.get_fieldType())) {

				HashMap<String, View> hmView = new HashMap<String, View>();
				// LABEL text comes from the form-level label at this field's position, not from
				// the field caption; the empty TextView supplies "" as the value for expression
				// checks.
				String grid_header = GenericDAO.getFieldLabel(obj.get_formId(),
						index);

				hmView = addViewToTableRow(grid_header, new TextView(
						this._woAct.getActivity()), obj.get_id(), deviceWidth,
						obj.get_visibility());
				this.setStoreTableRow(hmView);
				return hmView;
			} else if ("NUMERIC".equalsIgnoreCase(obj.get_fieldType())) {
				if (GenericDAO.getDynamicNumericField(fldId) != null) {
					EditText etv = new EditText(_woAct.getActivity());
					// The hint is the field type string, and the minimum width is 4 ems.
					setEditTextWidthWithHint(etv, obj.get_fieldType(), 4);
					etv.setInputType(InputType.TYPE_NULL);
					// The second setInputType call replaces the first, so the field uses numeric
					// input.
					etv.setInputType(InputType.TYPE_CLASS_NUMBER);

					int readOnlyState = GenericDAO.getReadOnlyState(fldId);
					if (readOnlyState == 1) {
						etv.setEnabled(false);
					} else {
						etv.setEnabled(true);
					}
					if ("Edit".equalsIgnoreCase(this._mode)) {
						DynamicFieldRecord dfr = GenericDAO
								.getDyanmicRecordFields(this._recId, fldId);
						if (dfr != null) {
							// Unlike TEXT, the saved numeric value is shown as stored, without
							// decoding.
							etv.setText(dfr._fieldVal);
						}
					} else {
						// get property
						String codeVal = GenericDAO.getAttCodeValue(fldId);
						String viewName = GenericDAO.getViewName(fldId);
						String proprVal = null;
						if (!StringUtil.isEmpty(codeVal)) {
							proprVal = GenericDAO.getPropretyValueForAttCode(
									codeVal, viewName);
							if (!StringUtil.isEmpty(proprVal)) {
								etv.setText(proprVal);
							}
						}
					}
					HashMap<String, View> hmView = new HashMap<String, View>();
					hmView = addViewToTableRow(caption, etv, fldId, deviceWidth);
					this.setStoreTableRow(hmView);
					return hmView;
				}

			} else if ("DATE".equalsIgnoreCase(obj.get_fieldType())) {
				final ArrayList<DynamicDateFields> _alDateField = GenericDAO
						.getDynamicDateField(fldId);
				if (_alDateField != null && _alDateField.size() > 0) {
					EditText etv = new EditText(_woAct.getActivity());
					setEditTextWidthWithHint(etv, obj.get_fieldType(), 10);
					etv.setInputType(InputType.TYPE_CLASS_DATETIME);
					// TYPE_NULL is set last, so it wins and no soft keyboard opens; the value is
					// entered through the DateTimePopup.
					etv.setInputType(InputType.TYPE_NULL);
					etv.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_DOWN) {
								// Only the first date definition supplies the limits;
								// Boolean.parseBoolean yields true only for "true" in any case, so
								// any other flag text disallows future or past dates.
								new DateTimePopup(_woAct, _woAct, v,
										StringUtil.toString(_alDateField.get(0)
												.get_minVal()),
										StringUtil.toString(_alDateField.get(0)
												.get_maxVal()),
										Boolean.parseBoolean(StringUtil
												.toString(_alDateField.get(0)
														.get_allowFDate())),
										Boolean.parseBoolean(StringUtil
												.toString(_alDateField.get(0)
														.get_allowPDate())))
										.show();
								// Consuming ACTION_DOWN keeps the touch from reaching the EditText
								// itself.
								return true;
							}
							return false;
						}
					});

					int readOnlyState = GenericDAO.getReadOnlyState(fldId);
					if (readOnlyState == 1) {
						etv.setEnabled(false);
					} else {
						etv.setEnabled(true);
					}

					if ("Edit".equalsIgnoreCase(this._mode)) {
						DynamicFieldRecord dfr = GenericDAO
								.getDyanmicRecordFields(this._recId, fldId);
						if (dfr != null) {
							etv.setText(dfr._fieldVal);
						}
					} else {
						String codeVal = GenericDAO.getAttCodeValue(fldId);
						String viewName = GenericDAO.getViewName(fldId);
						String proprVal = null;
						if (!StringUtil.isEmpty(codeVal)) {
							proprVal = GenericDAO.getPropretyValueForAttCode(
									codeVal, viewName);
							if (!StringUtil.isEmpty(proprVal)) {
								etv.setText(proprVal);
							}
						}
					}
					HashMap<String, View> hmView = new HashMap<String, View>();
					hmView = addViewToTableRow(caption, etv, fldId, deviceWidth);
					this.setStoreTableRow(hmView);
					return hmView;
				}

			} else if ("RADIO".equalsIgnoreCase(obj.get_fieldType())) {
				ArrayList<DynamicListFields> alListVal = GenericDAO
						.getDynamicListField(fldId);
				if (alListVal != null) {
					final RadioGroup rg = new RadioGroup(_woAct.getActivity());
					final TableRow tr = new TableRow(_woAct.getActivity());
					UIUtils.setTableRowLayout(tr);
					if (!StringUtil.isEmpty(obj.get_fieldType())) {
						UIUtils.addSFormListTextItemForRg(tr, _woAct,
								obj.get_caption(), deviceWidth, 2);
					}
					for (final DynamicListFields dob : alListVal) {
						RadioButton rdb = new RadioButton(
								_woAct.getActivity());
						rdb.setText(dob.get_disText());
						rdb.setTag(obj.get_id());

						final RadioButton radioButton = rdb;
						rdb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton arg0,
									boolean arg1) {
								// Each change clears every button in the group and then gives this
								// button the new checked state.
								int count = rg.getChildCount();
								for (int i = 0; i < count; i++) {
									((RadioButton) rg.getChildAt(i))
											.setChecked(false);
								}
								radioButton.setChecked(arg1);

							}
						});
						// Radio buttons restore the saved value in every mode, checking the option
						// whose disVal matches the record value ignoring case.
						DynamicFieldRecord dfr = GenericDAO
								.getDyanmicRecordFields(this._recId,
										obj.get_id());
						if (dfr != null) {
							if (dfr._fieldVal
									.equalsIgnoreCase(dob.get_disVal()))
								rdb.setChecked(true);
						}
						rg.addView(rdb);
					}
					tr.addView(rg);
					HashMap<String, View> hmView = new HashMap<String, View>();
					hmView.put(obj.get_id(), tr);
					this.setStoreTableRow(hmView);
					return hmView;
				}
			} else if ("DROPDOWN".equalsIgnoreCase(obj.get_fieldType())) {
				final TableRow tr;
				int selectedItemIndex = -1;
				boolean listSelected = false;
				ArrayList<DynamicListFields> alListVal = GenericDAO
						.getDynamicListField(fldId);
				int i1 = 0;
				// Finds the position of the last option whose disVal matches the saved value
				// ignoring case; a null option list is walked as empty.
				for (final DynamicListFields dob : alListVal != null ? alListVal
						: new ArrayList<DynamicListFields>()) {
					DynamicFieldRecord dfr = GenericDAO
							.getDyanmicRecordFields(this._recId, obj.get_id());
					if (dfr != null) {
						if (dfr._fieldVal
								.equalsIgnoreCase(dob.get_disVal())) {
							listSelected = true;
							selectedItemIndex = i1;
						}
					}
					i1++;
				}

				if (alListVal != null) {
					_spn = new Spinner(_woAct.getActivity());
					_spn.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					// Slot 0 holds "Select", so option k of alListVal sits at spinner position
					// k+1; for example a saved value matching the third option (index 2) gives
					// setSelection(3).
					String list[] = new String[alListVal.size() + 1];
					list[0] = "Select";
					int i = 1;
					for (final DynamicListFields dob : alListVal) {
						list[i] = dob.get_disText();
						i++;
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(
							_woAct.getActivity(), R.layout.spinnerlayout, list);
					
					_spn.setAdapter(adapter);
					_spn.setOnTouchListener(new View.OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {
							_isSpinnerTouched = true;
							// Returning false lets the spinner still handle the touch and open its
							// list.
							return false;
						}
					});
					adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
					// Only Edit mode restores a saved option; every other case starts on "Select".
					if ("Edit".equalsIgnoreCase(this._mode)) {
						if (listSelected) {
							_spn.setSelection(selectedItemIndex + 1);
						} else {
							_spn.setSelection(0);
						}
					} else {
						_spn.setSelection(0);
					}
					int rowNo = 0;
					try {
						rowNo = Integer.parseInt(obj.get_row());
					} catch (Exception e) {
					}
					if (rowNo > 1) {
						rowNo = rowNo - 1;
					}
					String grid_header = GenericDAO.getFieldLabel(
							obj.get_formId(), rowNo);

					// Final so the selection listener can reach this row through the map.
					final HashMap<String, View> _hmWidget = new HashMap<String, View>();
					tr = new TableRow(_woAct.getActivity());
					UIUtils.setTableRowLayout(tr);
					if (!StringUtil.isEmpty(obj.get_caption())) {
						UIUtils.addSFormListTextItem(tr, _woAct,
								obj.get_caption(), deviceWidth, 2);

					}
					UIUtils.addSFormSpinnerToList(tr, _spn, _woAct, null,
							deviceWidth, 2);

					_hmWidget.put(obj.get_id(), tr);
					this.setStoreTableRow(_hmWidget);
					// On each selection, expressions attached to this dropdown change the caption,
					// visibility or popup of their target fields wherever those appear in _alView.
					_spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							ArrayList<DynamicFieldExpression> list = getFieldExp(obj
									.get_id());

							if (notNull(list)) {
								TableRow tbr = (TableRow) _hmWidget.get(obj.get_id());
								View spinnerView = null;
								String selecteValue = StringUtil.toString(parent.getItemAtPosition(position));
								// The spinner is child 1 only when a caption TextView was added
								// first. Without a caption the row has one child and selecteValue
								// keeps the selected option.
								if (tbr != null && tbr.getChildCount() == 2) {
									spinnerView = tbr.getChildAt(1);
									selecteValue = ((Spinner) spinnerView)
											.getAdapter()
											.getItem(position)
											.toString();
								}

								// A target is affected only when its row is found in a stored map
								// and has exactly two children, caption first and widget second;
								// null maps from rows without captions are skipped.
								for (HashMap<String, View> _map : getHashMapView()) {
									if (_map != null) {

										TreeSet ops = new TreeSet(_map.keySet());
										int size = list.size();
										for (int i = 0; i < size; i++) {
											TableRow tb;
											if (_map.containsKey(list.get(i)
													.get_fieldId()))
												tb = (TableRow) _map.get(list
														.get(i).get_fieldId());
											else
												tb = null;

											if (tb != null
													&& tb.getChildCount() == 2) {
												TextView txv = (TextView) tb
														.getChildAt(0);
												// The caption is refreshed from the DAO on every
												// selection, before visibility is decided.
												txv.setText(GenericDAO.getFieldCaption(list.get(i).get_fieldId()));
												View linLatout = tb
														.getChildAt(1);
												// An expression with active "0" ignores the selected
												// value: Visibility always shows the target and
												// Popup always looks up a message.
												if ("0".equalsIgnoreCase(list
														.get(i).get_active())) {
													if ("Visibility"
															.equalsIgnoreCase(list
																	.get(i).get_expType())) {
														txv.setVisibility(View.VISIBLE);
														linLatout
																.setVisibility(View.VISIBLE);
													} else if ("Popup"
															.equalsIgnoreCase(list
																	.get(i).get_expType())) {
														// The popup message is looked up by the target field
														// id and the selected text upper-cased, so "Yes" is
														// looked up as "YES".
														String text = StringUtil.toString(
																parent.getItemAtPosition(position))
																.toUpperCase();
														// The expression id becomes widgetId in showPopup,
														// which keys the replacement table for the message
														// text.
														String popupId = list.get(i).get_id();
														String comments = GenericDAO
																.getPopupExpressionMessage(
																		list.get(i)
																				.get_fieldId(),
																		text);
														if (!StringUtil
																.isEmpty(comments)
																&& _isSpinnerTouched) {
															showPopup(
																	list.get(i)
																			.get_fieldId(),
																	comments,
																	"", popupId);
														}
													}

												} else {
													if ("LABEL"
															.equalsIgnoreCase(obj
																	.get_fieldType())) {

													}

													// For other expressions, the operator is evaluated
													// only when the selected text equals the expression
													// value ignoring case; otherwise Visibility targets
													// are hidden and Popup targets are left alone.
													if (selecteValue
															.equalsIgnoreCase(list.get(i)
																	.get_expVal())) {
														EnumTest ets = new EnumTest(
																Operator.valueOf(list
																		.get(i).get_expCode()),
																list.get(i)
																		.get_expVal(),
																selecteValue);
														if ("Visibility"
																.equalsIgnoreCase(list
																		.get(i).get_expType())) {
															if (ets.doOperation()) {
																txv.setVisibility(View.VISIBLE);
																linLatout
																		.setVisibility(View.VISIBLE);
															} else {
																txv.setVisibility(View.GONE);
																linLatout
																		.setVisibility(View.GONE);
															}
														}

														else if ("Popup"
																.equalsIgnoreCase(list
																		.get(i).get_expType())) {
															String text = StringUtil.toString(
																	parent.getItemAtPosition(position))
																	.toUpperCase();
															String comments = GenericDAO
																	.getPopupExpressionMessage(
																			list.get(i)
																					.get_fieldId(),
																			text);

															if (!StringUtil
																	.isEmpty(comments)
																	&& _isSpinnerTouched) {
																String popupId = list.get(i).get_id();
																if (!StringUtil
																		.isEmpty(comments)
																		&& _isSpinnerTouched) {
																	showPopup(
																			list.get(i).get_fieldId(),
																			comments,
																			"",
																			popupId);
																}
															}
														}
													} else {
														if ("Visibility"
																.equalsIgnoreCase(list
																		.get(i).get_expType())) {
															txv.setVisibility(View.GONE);
															linLatout
																	.setVisibility(View.GONE);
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
						public void onNothingSelected(AdapterView<?> parent) {
						}

					});
					return _hmWidget;
				}
			} else if ("CHECKBOX".equalsIgnoreCase(obj.get_fieldType())) {
				final CheckBox cb = new CheckBox(_woAct.getActivity());
				DynamicFieldRecord dfr = GenericDAO.getDyanmicRecordFields(
						this._recId, obj.get_id());
				if (dfr != null) {
					// Only a saved value of "1" (any case) checks the box; with no record it keeps
					// the default unchecked state, in every mode.
					if ("1".equalsIgnoreCase(dfr._fieldVal)) {
						cb.setChecked(true);
					} else {
						cb.setChecked(false);
					}
				}
				cb.setTag(obj.get_id());
				cb.setText("");
				cb.setTextSize(14);
				cb.setTypeface(Typeface.SERIF, Typeface.BOLD);
				cb.setTextColor(_woAct.getResources()
						.getColor(R.color.browncolor));

				TableRow tr = new TableRow(_woAct.getActivity());
				UIUtils.setTableRowLayout(tr);
				if (!StringUtil.isEmpty(obj.get_caption())) {
					UIUtils.addSFormListTextItem(tr, _woAct,
							obj.get_caption(), deviceWidth, 2);
				}
				// The checkbox is wrap-content wide and 40dp high, aligned left in the row.
				TableRow.LayoutParams param = new TableRow.LayoutParams(
						TableRow.LayoutParams.WRAP_CONTENT, UIUtils
								.getConvertDpToPx(_woAct.getActivity(), 40));
				param.gravity = Gravity.LEFT;
				cb.setLayoutParams(param);
				tr.addView(cb);

				HashMap<String, View> hmView = new HashMap<String, View>();
				hmView.put(obj.get_id(), tr);
				ArrayList<DynamicFieldExpression> list = getFieldExp(obj
						.get_id());
				if (notNull(list)) {
					// The map holds only this field's id, so the rule applies only when the first
					// expression targets this same field; with no caption the row has one child,
					// the checkbox, which is then shown or hidden by comparing the expression
					// value with its checked state.
					TableRow tb = (TableRow) hmView.get(list.get(0)
							.get_fieldId());
					if (tb != null && tb.getChildCount() == 1) {
						View linLatout = tr.getChildAt(0);
						EnumTest ets = new EnumTest(Operator.valueOf(list.get(0)
								.get_expCode()), list.get(0).get_expVal(),
								StringUtil.toString(cb.isChecked()));
						if (ets.doOperation()) {
							linLatout.setVisibility(View.VISIBLE);
						} else {
							linLatout.setVisibility(View.GONE);
						}
					}
				}
				this.setStoreTableRow(hmView);
				return hmView;
			} else if ("LIST".equalsIgnoreCase(obj.get_fieldType())) {
				ArrayList<DynamicListFields> alListGroup = GenericDAO.getDynamicListField(fldId);
				if (alListGroup != null) {
					ListView lv = new ListView(_woAct.getActivity());
					String dataList[] = new String[alListGroup.size()];
					int i1 = 0;
					int selectedItemIndex = -1;
					// Finds the position of the last option matching the saved value ignoring
					// case; it stays -1 when nothing matches or no record exists.
					for (final DynamicListFields dob : alListGroup) {
						DynamicFieldRecord dfr = GenericDAO.getDyanmicRecordFields(this._recId, obj.get_id());
						if (dfr != null) {
							if (dfr._fieldVal.equalsIgnoreCase(dob.get_disVal())) {
								selectedItemIndex = i1;
							}
						}
						i1++;
					}
					int i = 0;
					for (final DynamicListFields dob : alListGroup) {
						dataList[i] = dob.get_disText();
						i++;
					}
					ArrayAdapter adapter = new ArrayAdapter<String>(_woAct.getActivity(),
							android.R.layout.simple_list_item_checked, dataList);
					lv.setAdapter(adapter);
					lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					lv.setItemChecked(selectedItemIndex, true);
					lv.setSelection(selectedItemIndex);
					if (!(lv.getFirstVisiblePosition() <= selectedItemIndex && lv.getLastVisiblePosition() > selectedItemIndex)) {
						// The selected item is out of view, so jump to it
						lv.bringChildToFront(lv.getChildAt(selectedItemIndex));
					}
					// The list is half the device width less 100dp; for example 1080px at density
					// 2 gives 540 - 200 = 340px.
					TableRow.LayoutParams params = new TableRow.LayoutParams(deviceWidth / 2 - UIUtils.getConvertDpToPx(_woAct.getActivity(), 100), TableRow.LayoutParams.WRAP_CONTENT);
					lv.setLayoutParams(params);
					UIUtils.setTotalHeightofListView(lv);

					TableRow tr = new TableRow(_woAct.getActivity());
					if (!StringUtil.isEmpty(obj.get_caption())) {
						UIUtils.addSFormListTextItemForRg(tr, _woAct, obj.get_caption(), deviceWidth, 2);
					}
					tr.addView(lv);
					HashMap<String, View> hmView = new HashMap<String, View>();
					hmView.put(obj.get_id(), tr);

					ArrayList<DynamicFieldExpression> list = getFieldExp(obj.get_id());
					if (notNull(list)) {
						TableRow tb = (TableRow) hmView.get(obj.get_id());
						if (tb != null && tb.getChildCount() == 2) {
							TextView txv = (TextView) tb.getChildAt(0);
							txv.setText(GenericDAO.getFieldCaption(list.get(0).get_fieldId()));
							View linLatout = tb.getChildAt(1);

							// The first expression applies only when the list's selected item text
							// equals its value ignoring case.
							if (StringUtil.toString(lv.getSelectedItem()).equalsIgnoreCase(list.get(0).get_expVal())) {
								EnumTest ets = new EnumTest(Operator.valueOf(list.get(0).get_expCode()), list.get(0).get_expVal(), StringUtil.toString(lv.getSelectedItem()));
								if (ets.doOperation()) {
									txv.setVisibility(View.VISIBLE);
									linLatout.setVisibility(View.VISIBLE);
								} else {
									txv.setVisibility(View.GONE);
									linLatout.setVisibility(View.GONE);
								}
							}

						}
					}

					this.setStoreTableRow(hmView);
					return hmView;
				}
			}

		}
		return null;
	}

	/**
	 * Null rows are appended too; readers of _alView check for null.
	 */
	private void setStoreTableRow(HashMap<String, View> row) {
		getHashMapView().add(row);
	}

	private ArrayList<HashMap<String, View>> getHashMapView() {
		if (this._alView == null) {
			this._alView = new ArrayList<HashMap<String, View>>();
		}
		return this._alView;
	}

	/**
	 * Minimum widths used above are 12 ems for EMAIL, 5 for ZIP, 10 for DATE and 4 for other text
	 * and numeric fields.
	 */
	private void setEditTextWidthWithHint(EditText et, String hint, int ems) {
		et.setMinEms(ems);
		et.setHint(hint);
	}

	/**
	 * LABEL rows: a right-aligned header sized to the screen width less 250dp (1080px at density 2
	 * gives 580px) plus a hidden copy of etv's text tagged with the field id. Returns null when
	 * lbl is empty.
	 */
	private HashMap<String, View> addViewToTableRow(String lbl,
			TextView etv, String fieldId, int deviceWidth, int visibility) {

		if (!StringUtil.isEmpty(lbl)) {
			DisplayMetrics dm = UIUtils.getDisplayMetrics(this._woAct
					.getActivity());
			TableRow tr = new TableRow(_woAct.getActivity());
			UIUtils.setTableRowLayout(tr);
			TextView txtView = UIUtils
					.addHeaderTextItem(
							tr,
							_woAct,
							lbl,
							dm.widthPixels
									- UIUtils
											.getConvertDpToPx(
													_woAct.getActivity(),
													250), 2);
			txtView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

			TextView view = UIUtils.addSFormListTextItem(tr, _woAct,
					etv.getText().toString(), deviceWidth, 2);
			view.setVisibility(View.GONE);
			view.setTag(fieldId);

			HashMap<String, View> hmView = new HashMap<String, View>();
			hmView.put(fieldId, tr);

			ArrayList<DynamicFieldExpression> list = getFieldExp(fieldId);
			// With expressions only the header is shown or hidden, judged against etv's text;
			// without them a visibility of 0 hides the header and the whole row, while any other
			// value leaves the row visible.
			if (notNull(list)) {
				if (tr.getChildCount() == 2) {

					TextView txv = (TextView) tr.getChildAt(0);
					View v = tr.getChildAt(1);
					EnumTest ets = new EnumTest(Operator.valueOf(list.get(0)
							.get_expCode()), list.get(0).get_expVal(), etv.getText()
							.toString());
					if (ets.doOperation()) {
						txv.setVisibility(View.VISIBLE);
					} else {
						txv.setVisibility(View.GONE);
					}
				}
			} else {
				if (visibility == 0) {
					TextView txv = (TextView) tr.getChildAt(0);
					txv.setVisibility(View.GONE);
					tr.setVisibility(View.GONE);
				}
			}

			return hmView;
		}
		return null;

	}

	/**
	 * Editable rows: a caption then the edit text. When the field has expressions, the first one
	 * is evaluated against the text already set (a saved or prefilled value) to show or hide both
	 * children. Returns null when cap is empty.
	 */
	private HashMap<String, View> addViewToTableRow(String cap,
			EditText etv, String fldId, int deviceWidth) {
		if (!StringUtil.isEmpty(cap)) {
			TableRow tr = new TableRow(_woAct.getActivity());
			UIUtils.setTableRowLayout(tr);

			UIUtils.addSFormListTextItem(tr, _woAct, cap, deviceWidth, 2);
			UIUtils.addSFormEditTextToList(tr, etv, _woAct,
					etv.getInputType(), deviceWidth, 2, isLandscape());

			HashMap<String, View> hmView = new HashMap<String, View>();
			hmView.put(fldId, tr);

			ArrayList<DynamicFieldExpression> list = getFieldExp(fldId);
			if (notNull(list)) {
				if (tr.getChildCount() == 2) {
					TextView txv = (TextView) tr.getChildAt(0);
					View v = tr.getChildAt(1);
					EnumTest ets = new EnumTest(Operator.valueOf(list.get(0).get_expCode()),
							list.get(0).get_expVal(), etv.getText().toString());
					if (ets.doOperation()) {
						txv.setVisibility(View.VISIBLE);
						v.setVisibility(View.VISIBLE);
					} else {
						txv.setVisibility(View.GONE);
						v.setVisibility(View.GONE);
					}
				}
			}
			return hmView;
		}
		return null;

	}

	/**
	 * True only for a non-null, non-empty list.
	 */
	private boolean notNull(ArrayList<DynamicFieldExpression> list) {
		return (list != null && list.size() > 0);
	}

	private ArrayList<DynamicFieldExpression> getFieldExp(String fldId) {
		ArrayList<DynamicFieldExpression> list = GenericDAO
				.getDynamicFieldExpressions(fldId);
		if (list != null) {
			list.size();
		}
		return list;
	}

	private ArrayList<HashMap<String, View>> loadView() {
		if (this.alViews == null) {

			this.alViews = new ArrayList<HashMap<String, View>>();
		}
		return this.alViews;
	}

	/**
	 * Clears the header row and sets it to deviceWidth by 50dp; with no field definitions it hides
	 * the add, edit and delete buttons and returns the layout without adding rows.
	 */
	public LinearLayout loadDynamicRecords(TableRow tr, String wType,
			int deviceWidth, ArrayList<DynamicRecords> recs) {

		// load headers;
		tr.removeAllViews();
		tr.setLayoutParams(new LinearLayout.LayoutParams(
				deviceWidth,
				UIUtils.getConvertDpToPx(_woAct.getActivity(), 50)));
		ArrayList<DynamicFields> _alFields = GenericDAO
				.getDyanmicFormFields(wType);
		if (_alFields == null || _alFields.size() == 0) {

			this._woAct._btnSAdd.setVisibility(View.GONE);
			this._woAct._btnSEdit.setVisibility(View.GONE);
			this._woAct._btnSDel.setVisibility(View.GONE);
			return _tabLAyout;
		} else {
			int size = 0;
			// At most four field columns are shown; size counts columns including the time stamp,
			// so six fields give 4 columns and size 5, and three fields give size 4.
			if (_alFields.size() > 4) {
				this._woAct._btnSAdd.setVisibility(View.GONE);
				this.initializeAllArrayWidget(4, deviceWidth, tr, _alFields);
				size = 5;
			} else {
				this._woAct._btnSAdd.setVisibility(View.GONE);
				size = _alFields.size() + 1;
				this.initializeAllArrayWidget(_alFields.size(), deviceWidth,
						tr, _alFields);
			}

			// Record rows are added only when recs has entries; otherwise the layout holds just
			// what it already had.
			if (recs == null || recs.size() == 0) {
				// nothing to list, only the header row is shown
			} else {
				populateDynamicFieldsRecords(recs, deviceWidth, size);
			}
		}
		return this._tabLAyout;
	}

	private void initializeAllArrayWidget(int len, int deviceWidth,
			TableRow tr, ArrayList<DynamicFields> _alFields) {
		// The caption list is not cleared here, so a second grid build appends its captions after
		// the first build's.
		this.loadFldCaption(len);
		this.loadFldCapVal();
		UIUtils.addHeaderTextItem(tr, this._woAct, "Time Stamp", deviceWidth,
				len + 1);

		for (int i = 0; i < len; i++) {
			int row = 0;
			try {
				// A row that does not parse is logged and treated as 0; rows above 1 are shifted
				// down by one, so row 3 reads label 2 while rows 0 and 1 are used as is.
				row = Integer.parseInt(_alFields.get(i).get_row());
			} catch (Throwable e) {
				e.printStackTrace();
			}

			if (row > 1) {
				row = row - 1;
			}
			String grid_header = GenericDAO.getFieldLabel(_alFields.get(i)
					.get_formId(), row);
			this.loadFldCapVal().add(_alFields.get(i).get_caption());
			// A non-empty form label is shown in brackets before the caption, for example "[Site]
			// Depth".
			if (!StringUtil.isEmpty(grid_header))
				UIUtils.addHeaderTextItem(tr, _woAct, "[" + grid_header + "] "
						+ _alFields.get(i).get_caption(), deviceWidth, len + 1);
			else
				UIUtils.addHeaderTextItem(tr, _woAct, _alFields.get(i)
						.get_caption(), deviceWidth, len + 1);

		}

	}

	private ArrayList<String> loadFldCapVal() {
		if (this._dFldCaptions == null) {
			this._dFldCaptions = new ArrayList<String>();
		}
		return this._dFldCaptions;
	}

	/**
	 * The array is sized by the first call only; later calls return it unchanged whatever i is.
	 */
	private TextView[] loadFldCaption(int i) {
		if (this._dFieldCaption == null) {
			this._dFieldCaption = new TextView[i];
		}
		return this._dFieldCaption;

	}

	/**
	 * Adds one TableRow per record id: the creation date, then one cell per stored caption holding
	 * that record's value, or an empty cell when the record has none.
	 */
	private void populateDynamicFieldsRecords(ArrayList<DynamicRecords> alRecs,
			int deviceWidth, int size) {
		ArrayList<String> alRecIds = this.loadDyRecIds(alRecs);
		ArrayList<View> _alTableRecord = new ArrayList<View>();
		int i = 0;
		for (String s : alRecIds) {
			TableRow tr = new TableRow(_woAct.getActivity());
			_alTableRecord.add(tr);
			String crDate = GenericDAO.getRecordCreationDate(s);
			UIUtils.addListTextItem(tr, _woAct, crDate,
					deviceWidth, size);
			for (String caption : this.loadFldCapVal()) {
				DynamicFieldRecord dobj = GenericDAO
						.getDyanmicRecordFieldsByCaption(s, caption);
				if (dobj != null) {
					// The order is significant. Percent-encoded entities go first, then HTML
					// entities, with "&amp;" after "&lt;"/"&gt;" and "%26" last. So
					// "%26lt;x%26gt;" shows as "<x>", and "&amp;lt;" shows as "&lt;", not "<".
					String resStr = StringUtil
							.toString(dobj.FieldValue())
							.replace("%26lt;", "<").replace("%26gt;", ">")
							.replace("&lt;", "<").replace("&gt;", ">")
							.replace("&amp;", "&").replace("%26", "&");
					UIUtils.addListTextItem(tr, _woAct, resStr, deviceWidth,
							size);
				} else {
					UIUtils.addListTextItem(tr, _woAct, "", deviceWidth, size);
				}
			}
			tr.setBackgroundResource(R.drawable.gridrepeater0);
			_tabLAyout.addView(tr);
			((TableRow) _alTableRecord.get(i)).setOnClickListener(this._woAct);
			i++;
		}
	}

	/**
	 * Ids are read from the first list passed in; later calls ignore alRecs and return the cached
	 * ids.
	 */
	private ArrayList<String> loadDyRecIds(ArrayList<DynamicRecords> alRecs) {
		if (this.alRecIds == null) {
			this.alRecIds = new ArrayList<String>();
			for (DynamicRecords dyr : alRecs) {
				this.alRecIds.add(dyr.get_id());
			}
			return this.alRecIds;
		}

		return this.alRecIds;
	}

	/**
	 * Shows a dialog with an edit box prefilled with the last comment on this field's saved
	 * record. The message is comments, swapped for its replaced text when that is non-empty.
	 * Confirm stores the typed text in hmCommentEntries under fldId; both buttons hide the soft
	 * keyboard.
	 */
	private void showPopup(final String fldId, String comments, String recId,
			final String widgetId) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this._woAct.getActivity());

		String dyRecId = getDynamicFieldRecordId(fldId);
		if (StringUtil.isEmpty(recId)) {

		}
		String lastCommentText = "";
		if (!StringUtil.isEmpty(dyRecId)) {
			lastCommentText = getLastComments(dyRecId);
		}

		final EditText et = new EditText(_woAct.getActivity());
		et.setText(lastCommentText);
		alertDialogBuilder.setView(et);

		alertDialogBuilder.setMessage(comments);
		String replaceText = getReplaceText(comments, widgetId);
		if (!StringUtil.isEmpty(replaceText)) {
			alertDialogBuilder.setMessage(replaceText);
		}
		alertDialogBuilder.setPositiveButton("Confirm",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						_woAct.hmCommentEntries.put(fldId, et.getText()
								.toString());
						InputMethodManager imm = (InputMethodManager) _woAct
								.getActivity().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
					}
				});
		alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				InputMethodManager imm = (InputMethodManager) _woAct
						.getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

			}
		});

		alertDialogBuilder.show();
	}

	/**
	 * Returns the saved field record's id for the current record, or "" when no such record
	 * exists.
	 */
	public String getDynamicFieldRecordId(String fldId) {
		String dynamicFieldRecordId = "";
		DynamicFieldRecord dov = GenericDAO.getDyanmicRecordFields(this._recId,
				fldId);
		if (dov != null) {
			dynamicFieldRecordId = dov.get_id();
		}
		return dynamicFieldRecordId;
	}

	private String getLastComments(String dyRecId) {
		// Comments are looked up under the "FIELDRECORD" type.
		return GenericDAO.getLastComments(dyRecId, "FIELDRECORD");

	}

	/**
	 * Splits comments on spaces and replaces every token that matches column 0 of the table for
	 * selectedRepairCode, ignoring case, with column 1. For example "Check CODE now" with row
	 * {"code", "X1"} gives "Check X1 now". Each replacement covers every occurrence of the token's
	 * text, including inside longer words.
	 */
	private String getReplaceText(String comments, String selectedRepairCode) {
		String rplcText = new String(comments);
		try {
			String[][] rplcVal = GenericDAO.getReplaceText(selectedRepairCode);
			if (rplcVal != null && rplcVal.length != 0) {
				ArrayList<String> startingPoint = new ArrayList<String>();
				// Text without a space is treated as a single token.
				if (comments.contains(" ")) {
					StringTokenizer st = new StringTokenizer(comments, " ");
					while (st.hasMoreTokens()) {
						startingPoint.add(st.nextToken());
					}

				} else {
					startingPoint.add(comments);
				}

				for (String str : startingPoint) {
					int len = rplcVal.length;
					for (int i = 0; i < len; i++) {
						if (str.equalsIgnoreCase(rplcVal[i][0])) {
							// literal replacement; tokens and values may contain regex characters
							rplcText = rplcText.replace(str, rplcVal[i][1]);
						}
					}
				}
			}

		} catch (Exception e) {
			// Any failure is logged and the text is returned with whatever replacements were
			// already made.
			e.printStackTrace();
		}
		return rplcText;
	}

}
