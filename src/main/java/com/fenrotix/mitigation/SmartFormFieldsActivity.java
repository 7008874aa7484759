/*
 * Shows a dynamic form for the form id passed in the intent and saves what the user enters.
 * onCreate reads the intent extras, and loadSmartFormUi asks SmartFormUI for one map of row views
 * per group, then adds every row to the container. On Save, a DYNAMIC_RECORD is inserted in Add
 * mode, or the existing record id is reused. createDynamicFieldRecord then walks the same maps and
 * hands each filled row to createFieldRecord, which updates an existing DYNAMIC_FIELDRECORD row in
 * Edit mode or inserts a new one. A missing required value or a failed insert rolls back a newly
 * created record, and goBack picks the return screen from the FromScreen extra.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;

import com.fenrotix.mitigation.beans.DynamicFieldRecord;
import com.fenrotix.mitigation.beans.DynamicForms;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.SmartFormUI;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkFlowUtils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class SmartFormFieldsActivity extends Activity implements
		OnClickListener, OnTouchListener, OnItemSelectedListener {
	public static boolean _isDynamicRecCreated = false;
	private Button _btnNext, _btnSave, _btnClose, _btnHome;
	private LinearLayout _lnDyFldContainer;
	private String dynamicFormId, _stepName, _parentId;
	/**
	 * Id of the DYNAMIC_RECORD most recently inserted by createDynamicRecord.
	 */
	private String guId = "";
	/**
	 * Maps a field id to comment text that is attached whenever that field's record is saved;
	 * loadSmartFormUi resets it.
	 */
	public HashMap<String, String> hmCommentEntries = new HashMap<String, String>();
	int dfFldCount = 0;
	private Class _nextClass, _prevClass;
	private HashMap<String, ArrayList<String>> _hmForDropDownIds;
	/**
	 * One map per group, from field id to row view; both layout and saving iterate it in sorted
	 * key order.
	 */
	private ArrayList<HashMap<String, View>> _alView;
	/**
	 * Record id and mode ("Add" or "Edit") from the intent; together they decide between inserting
	 * and updating.
	 */
	public String _intentRecId, _intentMode;
	public String _intentFormsId;
	private String _fromScreen;
	private Button _btnWkFlow;
	private ArrayList<WorkGroupItems> _alWgItems;
	/**
	 * Set by createFieldRecord when an insert throws, and reset at the start of each save pass so
	 * an earlier failure cannot trigger a rollback later.
	 */
	private boolean _fieldSaveFailed;
	SmartFormUI sForm;
	String[] data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smartformfield);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		try {
			// All extras are read inside the try, so a missing bundle is only logged and leaves
			// dynamicFormId null, which the check below handles.
			dynamicFormId = getIntent().getExtras().getString("FormId");
			DynamicForms dfObj = GenericDAO.getSmartForm(dynamicFormId);
			dfObj.get_formName();
			_intentRecId = getIntent().getExtras().getString("RecId");
			_intentMode = getIntent().getExtras().getString("Mode");
			_parentId = getIntent().getExtras().getString("ParentId");
			// An empty ParentId falls back to the current loss id.
			if (StringUtil.isEmpty(_parentId)) {
				_parentId = CachedInfo._lossId;
			}
			System.out.println("Intent mode=" + _intentMode);
			_fromScreen = getIntent().getExtras().getString("FromScreen");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Without a form id there is nothing to build, so the user returns to the capture screen
		// before any views are looked up.
		if (StringUtil.isEmpty(dynamicFormId)) {
			Utils.changeActivity(this, SmartFormDataCaptureActivity.class);
			return;
		}
		_lnDyFldContainer = (LinearLayout) findViewById(R.id.tableLayout1);
		_btnSave = (Button) findViewById(R.id.buttonSave);
		_btnClose = (Button) findViewById(R.id.ButtonClose);
		// This must run after the container is found, because it adds the rows to it.
		loadSmartFormUi();
		_btnSave.setOnClickListener(this);
		_btnHome = (Button) findViewById(R.id.Button02);
		_btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		_btnHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.changeActivity(SmartFormFieldsActivity.this,
						HomeDrawerActivity.class);
			}
		});
		_btnNext = (Button) findViewById(R.id.ButtonNxt);
		_btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no _nextClass set, Next goes to FpDefinitionActivity.
				if (_nextClass == null) {
					Utils.changeActivity(SmartFormFieldsActivity.this,
							FpDefinitionActivity.class);
				} else
					Utils.changeActivity(SmartFormFieldsActivity.this,
							_nextClass);
			}
		});
		_btnWkFlow = (Button) findViewById(R.id.Button03);
		_btnWkFlow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkflowDialog wkDialog = new WorkflowDialog(
						SmartFormFieldsActivity.this);
				wkDialog.show();
			}
		});
		// The step name depends on whether any value in the workflow map is WORKAUTHORIZATION.
		if (WorkFlowUtils._wkFlowAndStep
				.containsValue("WORKAUTHORIZATION")) {
			_stepName = "WORKAUTHORIZATION";
		} else {
			_stepName = "SMARTITEMS";
		}
	}

	private void loadSmartFormUi() {
		new EditText(this);
		hmCommentEntries = new HashMap<String, String>();
		// SmartFormUI gets the mode and record id along with this activity.
		sForm = new SmartFormUI(this, _intentMode, _intentRecId);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// The screen width in pixels is passed so the rows can be sized to the display.
		_alView = sForm.createDynamicFormFields(dynamicFormId, width);
		for (HashMap<String, View> elem : _alView) {
			if (elem == null)
				continue;
			// The TreeSet sorts keys as strings, not numbers, so "10" is placed before "2". Saving
			// uses the same order.
			Set<String> set = new TreeSet<String>(elem.keySet());
			Iterator<String> iter = set.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				View comView = elem.get(key);
				_lnDyFldContainer.addView(comView);
			}
		}
	}

	/**
	 * Returns 1 for VISIBLE and 0 for INVISIBLE or GONE; this value is stored in the VISIBLE
	 * column.
	 */
	private int getFieldVisibility(View v) {
		if (v.getVisibility() == View.VISIBLE)
			return 1;
		else
			return 0;
	}

	@Override
	public void onClick(View v) {
		String recId = "";
		if (v == _btnSave) {
			// This validation hook stops the save when it returns false.
			if (!isValueWithinRange()) {
				return;
			}
			// A new DYNAMIC_RECORD is made when there is no record id or the mode is Add.
			// Otherwise the field records are written under the existing id.
			if (StringUtil.isEmpty(_intentRecId) || _intentMode.equalsIgnoreCase("Add"))
				recId = createDynamicRecord();
			else
				recId = _intentRecId;
			// createDynamicRecord returns null when its insert fails.
			if (StringUtil.isEmpty(recId)) {
				Utils.showToast(this, "Record could not be saved");
				return;
			}
			// The loss timestamp is touched and the screen is left only when every field saved. On
			// failure the user stays on the screen, and createDynamicFieldRecord has already shown
			// a toast.
			if (createDynamicFieldRecord(recId)) {
				Utils.updateLossTimeStamp(CachedInfo._lossId);
				goBack();
			}
		} else
			goBack();
	}

	private boolean createDynamicFieldRecord(String recId) {
		// Becomes false when a required spinner is left unselected; any failed insert also makes
		// the method return false.
		boolean isFieldValueValid = true;
		_fieldSaveFailed = false;
		if (_alView != null) {
			// Start walk for each Map in ArrayList
			int visibility = 0;
			for (HashMap<String, View> elem : _alView) {
				if (elem == null)
					continue;
				Set<String> set = new TreeSet<String>(elem.keySet());
				Iterator<String> iter = set.iterator();
				fieldLoop: while (iter.hasNext()) {
					String fieldId = iter.next();
					View valView = elem.get(fieldId);
					if (valView instanceof TableRow) {
						TableRow tr = (TableRow) valView;
						int childCnt = tr.getChildCount();
						String fldId = "";
						String fldVal = "";
						// Rows are told apart by child count. One child is a bare checkbox, and
						// two children are a label plus the input in slot 1. Any other shape is
						// skipped.
						switch (childCnt) {
						case 1:
							View chkbox = tr.getChildAt(0);
							if (chkbox instanceof CheckBox) {
								CheckBox cb = (CheckBox) chkbox;
								// A checkbox is stored as "1" or "0".
								fldVal = cb.isChecked() ? "1" : "0";
								visibility = getFieldVisibility(cb);
								fldId = fieldId;
							} else
								continue;
							break;
						case 2:
							View obj = tr.getChildAt(1);
							if (obj instanceof EditText) {
								EditText et = (EditText) obj;
								fldVal = et.getText().toString();
								visibility = getFieldVisibility(et);
								fldId = fieldId;
							} else if (obj instanceof ListView) {
								ListView lv = (ListView) obj;
								// getCheckedItemPosition returns -1 when nothing is checked, and
								// then no record is written for this list.
								int SELECTED_ITEM = lv.getCheckedItemPosition();
								if (SELECTED_ITEM >= 0) {
									fldVal = GenericDAO.getDisplayValue(
											fieldId,lv.getItemAtPosition(SELECTED_ITEM).toString());
									visibility = getFieldVisibility(lv);
									fldId = fieldId;
								} else {
									// Nothing checked, no record for this row
									continue;
								}
							} else if (obj instanceof Spinner) {
								Spinner sp = (Spinner) obj;
								sp.setBackgroundResource(R.drawable.spinner_back);
								if (GenericDAO.isFieldIsRequired(fieldId)) {
									// For required spinners, position 0 counts as unselected. The
									// labelled break ends only this map's loop, so later maps are
									// still walked and may write records before the rollback
									// below.
									if (sp.getSelectedItemPosition() <= 0) {
										// Required field left unselected: stop checking this map
										isFieldValueValid = false;
										break fieldLoop;
									} else {
										fldVal = GenericDAO.getDisplayValue(fieldId, sp.getSelectedItem().toString());
										visibility = getFieldVisibility(sp);
									}
								} else {
									// Optional spinners accept position 0. If the position is
									// negative, fldVal stays empty but fldId is still set, so an
									// empty value is stored.
									if (sp.getSelectedItemPosition() >= 0) {
										fldVal = GenericDAO.getDisplayValue(fieldId, sp.getSelectedItem().toString());
										getFieldVisibility(sp);
									}
									visibility = getFieldVisibility(sp);
								}
								fldId = fieldId;
							} else if (obj instanceof RadioGroup) {
								RadioGroup grp = (RadioGroup) obj;
								// getCheckedRadioButtonId returns -1 when no button is checked;
								// findViewById matches no view for that id, so rb is null.
								RadioButton rb = (RadioButton) findViewById(grp.getCheckedRadioButtonId());
								if (rb != null) {
									// The checked button's tag holds its own field id
									fldId = rb.getTag().toString();
									fldVal = GenericDAO.getDisplayValue(fldId,
											rb.getText().toString());
								} else {
									continue;
								}
								visibility = getFieldVisibility(grp);
							} else {
								continue;
							}
							break;
						default:
							continue;
						}
						// An empty fldId means this row produced nothing to save.
						if (!StringUtil.isEmpty(fldId)) {
							createFieldRecord(recId, fldId, fieldId, fldVal,
									valView, visibility);
						}
					}
				}
			}
			// By this point, records from other maps may already have been written under recId.
			// For a newly created record, both the field records and the record itself are removed
			// for recId.
			if (!isFieldValueValid || _fieldSaveFailed) {
				/* Rollback dynamic record */
				if (StringUtil.isEmpty(_intentRecId) || _intentMode.equalsIgnoreCase("Add")) {
					Utils.rollBackDynamicFieldRecord(recId);
					Utils.rollBackDynamicRecords(recId);
				}
				// The message tells apart a failed insert (all required fields were filled) from a
				// missing required selection.
				Utils.showToast(this, isFieldValueValid ? "Some fields could not be saved"
						: "Some fields are mandatory");
				isFieldValueValid = false;
			}
		}
		return isFieldValueValid;
	}

	/**
	 * The caption always comes from parentField, the map key. In Edit mode, an existing row for
	 * the field is updated and the method returns. In every other case control falls through to
	 * the insert at the end.
	 */
	private void createFieldRecord(String recId, String fieldId,
			String parentField, String fieldVal, View view, int visibility) {
		String fldCaption = GenericDAO.getFieldCaption(parentField);
		if (view instanceof TableRow) {
			TableRow tr = (TableRow) view;
			// Every row that reaches this method gets the edit-bar background.
			tr.setBackgroundResource(R.drawable.edit_bar_placeholder);
			int childCnt = tr.getChildCount();
			switch (childCnt) {
			case 1:
				View obj = tr.getChildAt(0);
				if (obj instanceof CheckBox) {
					// An update happens only when a record for this field already exists under
					// _intentRecId. Otherwise a new row is inserted under recId.
					if (_intentMode.equalsIgnoreCase("Edit")
							&& !StringUtil.isEmpty(_intentRecId)) {
						DynamicFieldRecord dr = GenericDAO
								.getDyanmicRecordFields(_intentRecId, fieldId);
						if (dr != null) {
							// The field record's own ID is looked up because
							// updateDynamicFieldRecord matches on ID.
							String editRecId = GenericDAO.getDynamicFieldRecordId(_intentRecId, fieldId);
							updateDynamicFieldRecord(editRecId, fldCaption,
									fieldVal, visibility);
							return;
						}
					}
				}
				break;
			case 2:
				View et = tr.getChildAt(1);
				if (et instanceof EditText) {
					if (_intentMode.equalsIgnoreCase("Edit")
							&& !StringUtil.isEmpty(_intentRecId)) {
						DynamicFieldRecord dr = GenericDAO
								.getDyanmicRecordFields(_intentRecId, fieldId);
						if (dr != null) {
							String editRecId = GenericDAO.getDynamicFieldRecordId(_intentRecId, fieldId);
							updateDynamicFieldRecord(editRecId, fldCaption,
									fieldVal, visibility);
							// Comments are attached to the existing field record's id.
							if (hmCommentEntries.containsKey(fieldId)) {
								Utils.createComments(hmCommentEntries
										.get(fieldId), dr._id, "FIELDRECORD");
							}
							return;
						}
					}
				} else if (et instanceof CheckBox) {
					if (_intentMode.equalsIgnoreCase("Edit")
							&& !StringUtil.isEmpty(_intentRecId)) {
						DynamicFieldRecord dr = GenericDAO
								.getDyanmicRecordFields(_intentRecId, fieldId);
						if (dr != null) {
							String editRecId = GenericDAO.getDynamicFieldRecordId(_intentRecId, fieldId);
							updateDynamicFieldRecord(editRecId, fldCaption,
									fieldVal, visibility);
							return;
						}
					}
				} else {
					// Lists, spinners and radio groups are matched by RECORDID and FIELDCAPTION
					// instead of by row ID, and FIELDID is rewritten. This lets a radio group
					// store a different button's id.
					if (_intentMode.equalsIgnoreCase("Edit")
							&& !StringUtil.isEmpty(_intentRecId)) {
						try {
							DBHelper dbh = DBInitializer.getDbHelper();
							DynamicFieldRecord dr = GenericDAO
									.getDyanmicRecordFields(_intentRecId,
											fieldId);
							// For a radio group, fieldId is the currently checked button's tag,
							// but the saved row may carry a previous button's tag. Example:
							// buttons tagged A and B, saved under A, now B is checked. The lookup
							// by B fails, the loop finds A, and the update sets FIELDID to B.
							if (dr == null && et instanceof RadioGroup) {
								RadioGroup grp = (RadioGroup) et;
								for (int i = 0; dr == null && i < grp.getChildCount(); i++) {
									View b = grp.getChildAt(i);
									if (b instanceof RadioButton && b.getTag() != null)
										dr = GenericDAO.getDyanmicRecordFields(
												_intentRecId, b.getTag().toString());
								}
							}
							if (dr != null) {
								StringBuilder strb = new StringBuilder();
								strb.append("UPDATE ");
								strb.append("DYNAMIC_FIELDRECORD");
								strb.append(" SET ");
								strb.append("FIELDID");
								strb.append("=");
								// Field id and value are inlined as escaped literals; the record
								// id and caption are bound as arguments.
								strb.append("'" + escapeSql(fieldId) + "'");
								strb.append(",");
								strb.append("FIELDVALUE");
								strb.append("=");
								strb.append("'" + escapeSql(fieldVal) + "'");
								strb.append(",");
								strb.append("VISIBLE");
								strb.append("=");
								strb.append(visibility);
								strb.append(" WHERE ");
								strb.append("RECORDID");
								strb.append("=");
								strb.append("?");
								strb.append(" AND ");
								strb.append("FIELDCAPTION");
								strb.append("=");
								strb.append("?");
								String Query = strb.toString();
								System.out.println("sql=" + Query);
								// If anything in this block throws, the error is logged and
								// control reaches the insert below instead of returning.
								dbh.tryExecuteWithArgs(Query, recId, fldCaption);
								Utils.createComments(hmCommentEntries
										.get(fieldId), dr._id, "FIELDRECORD");
								return;
							}
						} catch (Throwable t) {
							System.out.println("Error in update");
							t.printStackTrace();
						}
					}
				}
				break;
			}
		}
		/* do insert */
		try {
			DBHelper dbh = DBInitializer.getDbHelper();
			ContentValues cv = new ContentValues();
			String uuId = StringUtil.getGuid();
			cv.put("ID", uuId);
			cv.put("RECORDID", recId);
			cv.put("FIELDID", fieldId);
			cv.put("FIELDVALUE", fieldVal);
			cv.put("FIELDCAPTION",
					fldCaption);
			cv.put("VISIBLE", visibility);
			dbh.insertRow("DYNAMIC_FIELDRECORD", cv);
			if (hmCommentEntries.containsKey(fieldId)) {
				Utils.createComments(hmCommentEntries.get(fieldId),
						uuId, "FIELDRECORD");
			}
		} catch (Throwable t) {
			_fieldSaveFailed = true;
			t.printStackTrace();
		}
	}

	// Doubles single quotes so the value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * recId here is the DYNAMIC_FIELDRECORD row's ID, not the parent record's. After the update,
	 * the parent is marked dirty. Exceptions are swallowed, so a failure here does not set
	 * _fieldSaveFailed.
	 */
	private void updateDynamicFieldRecord(String recId, String fldCaption,
			String updatedFieldValue, int visibility) {
		StringBuilder strb = new StringBuilder();
		strb.append("UPDATE ");
		strb.append("DYNAMIC_FIELDRECORD");
		strb.append(" SET ");
		strb.append("FIELDVALUE");
		strb.append("=");
		strb.append("'" + escapeSql(updatedFieldValue) + "'");
		strb.append(",");
		strb.append("VISIBLE");
		strb.append("=");
		strb.append(visibility);
		strb.append(" WHERE ");
		strb.append("ID" + "=?");
		try {
			DBHelper dbh = DBInitializer.getDbHelper();
			dbh.tryExecuteWithArgs(strb.toString(), recId);
			updateDynamicRecord(recId);
		} catch (Throwable t) {
		}
	}

	/**
	 * Sets DIRTY=1 on the DYNAMIC_RECORD that owns the given field record, found through the
	 * subquery on its RECORDID.
	 */
	private void updateDynamicRecord(String fieldRecId) {
		StringBuilder strb = new StringBuilder();
		strb.append("UPDATE ");
		strb.append("DYNAMIC_RECORD");
		strb.append(" SET ");
		strb.append("DIRTY" + "=1 ");
		strb.append(" WHERE ");
		strb.append("ID" + "=");
		strb.append("(");
		strb.append("SELECT " + "RECORDID");
		strb.append(" FROM ");
		strb.append("DYNAMIC_FIELDRECORD");
		strb.append(" WHERE ");
		strb.append("ID" + "=?");
		strb.append(")");
		try {
			DBHelper dbh = DBInitializer.getDbHelper();
			dbh.tryExecuteWithArgs(strb.toString(), fieldRecId);
		} catch (Throwable t) {
		}
	}

	/**
	 * Returns the generated id, or null if the insert fails.
	 */
	private String createDynamicRecord() {
		// The form's type is stored as PARENTTYPE.
		DynamicForms dfObj = GenericDAO.getSmartForm(dynamicFormId);
		try {
			DBHelper dbh = DBInitializer.getDbHelper();
			ContentValues cv = new ContentValues();
			// Each call makes a new GUID and keeps it in guId as well as returning it.
			guId = StringUtil.getGuid();
			cv.put("DIRTY", 1);
			cv.put("ID", guId);
			cv.put("FORMID", dynamicFormId);
			// PROJECTID is always the current loss id, while PARENTID uses the intent's parent
			// when one was given.
			cv.put("PROJECTID", CachedInfo._lossId);
			if (StringUtil.isEmpty(_parentId)) {
				cv.put("PARENTID", CachedInfo._lossId);
			} else {
				cv.put("PARENTID", _parentId);
			}
			cv.put("PARENTTYPE", dfObj.get_formType());
			cv.put("ACTIVE", "1");
			cv.put("CREATION_DT", getCurrentDate());
			cv.put("CREATION_USER_ID",
					SupervisorInfo.supervisor_id);
			dbh.insertRow("DYNAMIC_RECORD", cv);
		} catch (Throwable t) {
			t.printStackTrace();
			return null;
		}
		return guId;
	}

	private String getCurrentDate() {
		return StringUtil.getCreationOrUpdateDt();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous screen. Because false is returned for every key, the event is
		// never reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return false;
	}

	private void goBack() {
		// A FromScreen of SMARTFORM (any case) returns to the form selection screen; any other
		// value, or null, returns to the required forms screen.
		if ("SMARTFORM".equalsIgnoreCase(_fromScreen)) {
			Utils.changeActivity(this, SmartFormSelectActivity.class);
		} else {
			Utils.changeActivity(this, RequiredFormsActivity.class);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Only ACTION_DOWN events are reported as consumed.
		return ev.getAction() == MotionEvent.ACTION_DOWN;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is ignored, matching the way required spinners treat it as unselected.
		if (position == 0) {
			return;
		}
		if (parent instanceof Spinner) {
			Spinner sp = (Spinner) parent;
			// The spinner's tag holds its field id. When dependents are registered for it, the
			// popup expression is looked up with the selected item's text in upper case.
			String fldId = sp.getTag().toString();
			ArrayList<String> dependents = _hmForDropDownIds.get(fldId);
			if (dependents != null) {
				GenericDAO
						.getPopupExpressionMessage(
								fldId,
								StringUtil.toString(
										sp.getItemAtPosition(position))
										.toUpperCase());
			}
		}
	}

	@SuppressWarnings("unused")
	private void showPopup(String text, String fldId) {
		final EditText et = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(et);
		builder.setMessage(text);
		builder.setPositiveButton("Confirm",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

					}
				});
		builder.setNegativeButton("No", null);
		builder.show();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Called before each save; returning false aborts the save.
	 */
	private boolean isValueWithinRange() {
		return true;
	}
}
