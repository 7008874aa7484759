/*
 * Shows the saved records of one smart form as a table and sends the user to the add or edit
 * screen, a delete confirmation, or back. onCreate reads the form id, parent id and source screen
 * from the intent and looks up the form's multiple flag and type. It then finds the views and
 * builds a header of a time stamp column plus up to four field captions, followed by one row per
 * record. Tapping a row stores its record id in _recId, and the edit and delete handlers in
 * Button_OnClick need that id. Records of a "LINEITEM" form are loaded by parent id, and other
 * forms by form id with the value "1".
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.camera.panorama.PanoramaActivity;
import com.fenrotix.mitigation.beans.DynamicFieldRecord;
import com.fenrotix.mitigation.beans.DynamicFields;
import com.fenrotix.mitigation.beans.DynamicRecords;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.camera.CustomCameraActivity;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkFlowUtils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * The <code>SmartFormDataCaptureActivity</code> lists the records captured for
 * a smart form and lets the user add, edit or delete them.
 * 
 */
public class SmartFormDataCaptureActivity extends Activity implements
		View.OnClickListener {
	private ImageButton _btnWkFlow;
	private ImageButton _btnHome;
	private ImageButton _btnNext;
	private Button _btnBack;
	private Button _btnAdd;
	private Button _btnEdit;
	private Button _btnDel;
	private Button _btnPict;
	private Class _prevClass;
	private Class _nextClass;
	private TableRow _trowList;
	private TableLayout _tabLayout1;
	/**
	 * One row per record, built in the same order as _recIds and _alDynamicRec, so a row's index
	 * gives its record.
	 */
	private TableRow tr[];
	/**
	 * Ids of the loaded records, filled by buildDynamicRecList; populateDataList builds one row
	 * for each id in this order.
	 */
	private ArrayList<String> _recIds;
	private String _formId;
	private String _parentId;
	private String _fromScreen;
	/**
	 * True when the form's multiple flag equals "1", ignoring case; buildDynamicRecList also sets
	 * it true when the form has no records, so a first record can always be added.
	 */
	private boolean _isMultiple;
	private String _formType;
	/**
	 * Id of the row the user last tapped; while it is empty the edit and delete buttons only show
	 * a prompt.
	 */
	private String _recId="";
	private String _isMultipleVal="";
	/**
	 * Screen width in pixels, shared evenly among the time stamp column and the field columns.
	 */
	private float _listWidth = 0;
	private ArrayList<DynamicFields> _alDFields;
	private TextView[] _dFieldCaption;
	/**
	 * Captions of the shown field columns, in column order; populateDataList looks up each
	 * record's value by these captions.
	 */
	private ArrayList<String> _dFldCaptions;
	private TextView _tvTimeStamp;
	private String _stepName;
	/**
	 * Width of one column: _listWidth divided by the number of shown fields plus one.
	 */
	private float _tViewWidth = 0;
	private ArrayList<WorkGroupItems> _alWgItems;
	private ArrayList<DynamicRecords> _alDynamicRec;
	private String dyFieldType;

	/* Overridden Lifecycle Method */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		try {
			// getExtras() returns null when the intent has no extras, so the getString call
			// throws; the catch lets the method go on with null values, which the form id check
			// below handles.
			_formId = getIntent().getExtras().getString("FormId");
			_parentId = getIntent().getExtras().getString("ParentId");
			// A missing parent id falls back to the cached loss id.
			if (StringUtil.isEmpty(_parentId))
				_parentId = CachedInfo._lossId;
			_fromScreen = getIntent().getExtras().getString("FromScreen");
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// Without a form id there is nothing to list, so the user is sent to the loss list
		// instead.
		if (StringUtil.isEmpty(_formId)) {
			Utils.changeActivity(this, LossListActivity.class);
			return;
		}

		try {
			// If the form lookup throws, _isMultiple stays false and _formType stays null; a null
			// type is treated as not "LINEITEM" wherever records are loaded.
			_isMultiple = "1".equalsIgnoreCase(GenericDAO.getSmartForm(_formId).get_isMultiple());
			_formType = GenericDAO.getSmartForm(_formId).get_formType();
		} catch (Exception ex) {

		}

		setContentView(R.layout.smartformdatacapture);

		// The width must be known before showDynamicFieldsRecordList, because
		// initializeAllArrayWidget divides it among the columns.
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		_listWidth = dMetrics.widthPixels;

		// initialize must run first, since attachListener and the list building below use the
		// buttons and table views it looks up.
		initialize();
		attachListener();

		_btnBack = (Button) findViewById(R.id.Button02);
		_btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (_prevClass == null) {
					Utils.changeActivity(SmartFormDataCaptureActivity.this,
							SmartFormSelectActivity.class);
				} else {
					Utils.changeActivity(SmartFormDataCaptureActivity.this,
							SmartFormSelectActivity.class);
				}

			}
		});

		// Besides building the rows, this sets _isMultiple to true when there are no records, so
		// the multiple-entry check in the add handler passes for a first entry.
		showDynamicFieldsRecordList(_formId);
		setButtonState();
		_btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (StringUtil.isEmpty(_formId))
					return;
				if (_alDFields == null || _alDFields.size() == 0) {
					Utils.showToast(SmartFormDataCaptureActivity.this,
							"No fields available");
					return;
				}

				// Once a record exists, a form without the multiple flag gets no further records
				// from here; existing ones can still be edited.
				if (!_isMultiple) {
					Utils.showToast(SmartFormDataCaptureActivity.this,
							"Multiple entries are not allowed for this form");
					return;
				}
				Intent i = new Intent(SmartFormDataCaptureActivity.this,
						SmartFormFieldsActivity.class);
				i.putExtra("FormId", _formId);
				i.putExtra("Mode", "Add");
				// "SmartForm" is the default source screen; the edit handler and the direct add
				// below use the same default.
				if(StringUtil.isEmpty(_fromScreen))
					_fromScreen="SmartForm";
				i.putExtra("FromScreen", _fromScreen);
				i.putExtra("ParentId", _parentId);
				startActivity(i);
				finish();
			}
		});
		
		// The step name depends only on whether any value in the workflow map equals
		// "WORKAUTHORIZATION".
		if(WorkFlowUtils._wkFlowAndStep.containsValue("WORKAUTHORIZATION"))
			_stepName="WORKAUTHORIZATION";
		else
			_stepName="SMARTITEMS";
		// Reloads the records by the same rule as buildDynamicRecList, so the check below sees the
		// current list.
		if (!"LINEITEM".equalsIgnoreCase(_formType))
			_alDynamicRec = GenericDAO.getDyRecords(_formId, "1");
		else
			_alDynamicRec = GenericDAO.getDyRecordsByParent(_formId, _parentId);

		// Reached after the list is already built. A form with fields but no records skips the list
		// and opens the add screen directly, and this activity closes.
		if (_alDFields != null && _alDFields.size() > 0
				&& (_alDynamicRec == null || _alDynamicRec.size() == 0)) {
			Intent i = new Intent(this, SmartFormFieldsActivity.class);
			i.putExtra("FormId", _formId);
			i.putExtra("Mode", "Add");
			if(StringUtil.isEmpty(_fromScreen))
				_fromScreen="SmartForm";
			i.putExtra("FromScreen", _fromScreen);
			i.putExtra("ParentId", _parentId);
			startActivity(i);
			finish();
		}
	}

	private void attachListener() {
		_btnEdit.setOnClickListener(Button_OnClick);
		_btnDel.setOnClickListener(Button_OnClick);
	}

	/* Enables the add button. */
	private void setButtonState() {
		_btnAdd.setEnabled(true);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("a", "configuration is changed");
	}

	public boolean onKeyDown(int keycode, KeyEvent event) {
		// The back key is consumed and routed through moveBack; other keys return false and are
		// left unhandled here.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		}
		return false;
	}

	private void moveBack() {
		// Returns to the required forms screen when this screen was opened from there, and
		// otherwise to smart form selection.
		if ("REQUIREDFORM".equalsIgnoreCase(_fromScreen)) {
			Utils.changeActivity(SmartFormDataCaptureActivity.this,
					RequiredFormsActivity.class);
		} else {
			Utils.changeActivity(SmartFormDataCaptureActivity.this,
					SmartFormSelectActivity.class);
		}
	}

	/**
	 * The header row and each earlier row are emptied so that captions and cells are not added
	 * twice when the list is rebuilt.
	 */
	private void showDynamicFieldsRecordList(String formId) {
		_trowList.removeAllViews();
		if (tr != null && tr.length > 0) {
			for (int i = 0; i < tr.length; i++) {
				tr[i].removeAllViews();
			}
		}

		// The header row fills the width and is 50 pixels high.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 50);
		_trowList.setLayoutParams(lp);
		_alDFields = GenericDAO.getDyanmicFormFields(formId);
		// A form with no fields hides the add button and shows a dialog that leads back to form
		// selection; no rows are built.
		if (_alDFields == null || _alDFields.size() == 0) {
			_btnAdd.setVisibility(View.GONE);
			showDialog();
			return;
		}

		// At most four field columns are shown next to the time stamp
		if (_alDFields.size() > 4) {
			_btnAdd.setVisibility(View.VISIBLE);
			initializeAllArrayWidget(4);
		} else {
			_btnAdd.setVisibility(View.VISIBLE);
			initializeAllArrayWidget(_alDFields.size());
		}
		// populateDataList allocates the rows again; when there are no records it is not called,
		// so tr stays null.
		tr = null;

		buildDynamicRecList();
	}

	/**
	 * Runs on creation and again after each delete. Edit and delete are hidden when there are no
	 * records, and shown otherwise.
	 */
	private void buildDynamicRecList() {
		if (!"LINEITEM".equalsIgnoreCase(_formType))
			_alDynamicRec = GenericDAO.getDyRecords(_formId, "1");
		else
			_alDynamicRec = GenericDAO.getDyRecordsByParent(_formId, _parentId);
		if (_alDynamicRec == null || _alDynamicRec.size() == 0) {
			setButtonVisible(View.GONE);
			// With no records the form is treated as allowing entries, so add is not blocked.
			_isMultiple = true;
			return;
		} else {
			setButtonVisible(View.VISIBLE);
		}

		_recIds = new ArrayList<String>();
		for (DynamicRecords rec : _alDynamicRec) {
			_recIds.add(rec.get_id());
		}
		populateDataList();
	}

	private void setButtonVisible(int val) {
		_btnEdit.setVisibility(val);
		_btnDel.setVisibility(val);
	}

	private void showDialog() {
		AlertDialog.Builder ad = new AlertDialog.Builder(
				SmartFormDataCaptureActivity.this);
		ad.setTitle("Information");
		ad.setMessage("No fields found for selected form");
		ad.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.changeActivity(SmartFormDataCaptureActivity.this,
						SmartFormSelectActivity.class);
			}
		});
		ad.show();
	}

	/**
	 * Each record gets a row: first its creation date, then one cell per caption in _dFldCaptions,
	 * left blank when the record has no value for that caption. All cells share the column width
	 * computed in initializeAllArrayWidget.
	 */
	private void populateDataList() {
		int count = 0;
		tr = new TableRow[_recIds.size()];
		for (String s : _recIds) {
			tr[count] = new TableRow(this);
			String cDate = GenericDAO.getRecordCreationDate(s);
			TextView tDate = new TextView(this);
			tDate.setTextColor(Color.BLACK);
			tDate.setText(cDate);
			tDate.setWidth((int) _tViewWidth);
			tr[count].addView(tDate);

			for (String fCaption : _dFldCaptions) {
				DynamicFieldRecord dd = GenericDAO
						.getDyanmicRecordFieldsByCaption(s, fCaption);
				TextView tStatic;
				if (dd != null) {
					String dFVal = "";
					// Plain values are shown as stored, checkboxes as Yes/No,
					// other types through their display text
					dyFieldType = GenericDAO
							.getDynamicFieldRecord(dd._fieldId);
					if ("Text".equalsIgnoreCase(dyFieldType)
							|| "DATE".equalsIgnoreCase(dyFieldType)
							|| "NUMERIC"
									.equalsIgnoreCase(dyFieldType)
							|| "CHECKBOX"
									.equalsIgnoreCase(dyFieldType)) {
						if ("CHECKBOX".equalsIgnoreCase(dyFieldType)) {
							// For example, a stored checkbox value of "1" shows "Yes", and "0" or
							// any other value shows "No".
							dFVal = "1".equalsIgnoreCase(dd._fieldVal) ? "Yes"
									: "No";
						} else
							dFVal = dd._fieldVal;
					} else
						dFVal = GenericDAO.getDisplayText(dd._fieldId,
								dd._fieldVal);
					tStatic = new TextView(this);
					tStatic.setText(dFVal);
					tStatic.setWidth((int) _tViewWidth);
					tr[count].addView(tStatic);
				} else {
					tStatic = new TextView(this);
					tStatic.setText("");
					tStatic.setWidth((int) _tViewWidth);
					tr[count].addView(tStatic);
				}
				tStatic.setTextColor(Color.BLACK);
			}
			// Rows are handled by this activity's onClick, which records which one was tapped.
			tr[count].setOnClickListener(this);
			_tabLayout1.addView(tr[count]);
			// A separator follows every row, so after the first child the table holds rows and
			// separators in turn.
			addSepartor(_tabLayout1);
			count++;
		}
	}

	/**
	 * The strip's height comes from Utils.convertDpeqvPix(this, 2), and a Space fills it with a
	 * second color from resources.
	 */
	private void addSepartor(TableLayout t) {
		LinearLayout linerLayout = new LinearLayout(this);
		linerLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				Utils.convertDpeqvPix(this, 2)));
		linerLayout.setBackgroundColor(getResources().getColor(R.color.customlistcolor));
		Space linerView = new Space(this);
		linerView.setBackgroundColor(getResources().getColor(R.color.encode_view));
		linerView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		linerLayout.addView(linerView);
		t.addView(linerLayout);
	}

	private void initializeAllArrayWidget(int size) {
		_dFieldCaption = new TextView[size];
		_dFldCaptions=new ArrayList<String>();
		// For example, a width of 1080 pixels and four fields gives 1080 / 5 = 216 pixels per
		// column.
		_tViewWidth = _listWidth / (size + 1);
		_tvTimeStamp = new TextView(this);
		_tvTimeStamp.setWidth((int) _tViewWidth);
		_tvTimeStamp.setTypeface(null, Typeface.BOLD);
		_tvTimeStamp.setText("Time Stamp");
		_trowList.addView(_tvTimeStamp);
		for (int i = 0; i < _dFieldCaption.length; i++) {
			_dFieldCaption[i] = new TextView(this);
			// Caption i is taken from _alDFields, so size must not exceed the field count; the
			// caller keeps it at most that count and at most four.
			_dFieldCaption[i].setText(_alDFields.get(i).get_caption());
			_dFldCaptions.add(_alDFields.get(i).get_caption());
			_dFieldCaption[i].setTypeface(null, Typeface.BOLD);
			_dFieldCaption[i].setWidth((int) _tViewWidth);
			_trowList.addView(_dFieldCaption[i]);
		}

	}

	private void initialize() {
		_btnAdd = (Button) findViewById(R.id.BtnAdd);
		_btnEdit = (Button) findViewById(R.id.btnEditDRec);
		_btnDel = (Button) findViewById(R.id.btnDelDRec);
		_tabLayout1 = (TableLayout) findViewById(R.id.tableLayout1);
		_trowList = (TableRow) findViewById(R.id.tableRow1);

		GenericDAO.isDynamicFormPicsRequired();
	}

	public void onClick(View v) {
		TableRow iTemp;
		// The tapped row's index is used to take the record id from _alDynamicRec, which relies on
		// rows and records being in the same order.
		for (int j = 0; j < tr.length; j++) {
			// Every row is reset to a clear background before the clicked row is highlighted, so
			// at most one row looks selected.
			tr[j].setBackgroundColor(Color.TRANSPARENT);
			iTemp = tr[j];
			if (v == iTemp) {
				_recId = _alDynamicRec.get(j).get_id();
			}
		}
		v.setBackgroundColor(Color.GRAY);
	}

	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// One listener serves both buttons and tells them apart by comparing the view with
			// each button.
			if (v == _btnEdit) {
				if (StringUtil.isEmpty(_recId)) {
					Utils.showSuccessMessage(SmartFormDataCaptureActivity.this,
							"Please select an item to edit");
					return;
				}
				editDynamicRecords();
			} else if (v == _btnDel) {
				if (StringUtil.isEmpty(_recId)) {
					Utils.showSuccessMessage(SmartFormDataCaptureActivity.this,
							"Please select an item to delete");
					return;
				}
				deleteRecords();
				// The selection is cleared as soon as the prompt opens; the prompt holds its own
				// copy of the id, so OK still deletes the chosen record, but another delete needs
				// a new tap.
				_recId = null;
			}
		}

		private void showPictureChoiceDialog() {
			String[] options = { "Cancel", "Take Pictures(Regular)",
					"Take Pictures(Panorama)", "View Pictures" };
			AlertDialog.Builder bld = new AlertDialog.Builder(
					SmartFormDataCaptureActivity.this);
			bld.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Indexes follow the options array: 0 is "Cancel" and does nothing, 1 opens
					// the regular camera, 2 the panorama camera and 3 the picture dialog.
					switch (which) {
					case 1:
						openCamera();
						break;
					case 2:
						startPanoCameraActivity();
						break;
					case 3:
						showGallery();
						break;
					}
				}

				private void showGallery() {
					SmartFormPicDialog pDialog = new SmartFormPicDialog(
							SmartFormDataCaptureActivity.this, _recId);
					pDialog.show();
				}

				private void startPanoCameraActivity() {
					Intent mIntent = new Intent(
							SmartFormDataCaptureActivity.this,
							PanoramaActivity.class);
					// The selected record is passed as the parent, with type SMARTFORM; the key
					// names differ from those in openCamera below.
					mIntent.putExtra("parentId", _recId);
					mIntent.putExtra("parentType", "SMARTFORM");
					mIntent.putExtra("fromScreen", "SMARTFORM");
					mIntent.putExtra("notes", "SMARTFORM");
					mIntent.putExtra("fileName", "SMARTFORM");
					startActivity(mIntent);
				}

				private void openCamera() {
					Intent mIntent = new Intent(
							SmartFormDataCaptureActivity.this,
							CustomCameraActivity.class);
					mIntent.putExtra("ParentId", _recId);
					mIntent.putExtra("ParentType", "SMARTFORM");
					mIntent.putExtra("fromScreen", "SMARTFORM");
					mIntent.putExtra("lastNotes", "SMARTFORM");
					mIntent.putExtra("fileName", "SMARTFORM");
					startActivity(mIntent);
				}
			});
			bld.show();
		}

		private void deleteRecords() {
			showSmartFormDelConfirmPrompt(_recId);
		}

		// The parameter hides the field of the same name, so the OK listener uses the id as it was
		// when the prompt opened.
		private void showSmartFormDelConfirmPrompt(final String _recId) {
			AlertDialog.Builder bld = new AlertDialog.Builder(
					SmartFormDataCaptureActivity.this);
			bld.setMessage("Are you sure that you want to delete this record?");
			bld.setTitle("Warning!!");
			bld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// BUTTON1 has the same value as BUTTON_POSITIVE, so this check holds for the
					// OK button.
					if (whichButton == DialogInterface.BUTTON1) {
						deleteSmartFormFieldRecord(_recId);
						Utils.updateLossTimeStamp(CachedInfo._lossId);
						final int childcount = _tabLayout1.getChildCount();
						// Removes every table child after the first, that is the old rows and
						// separators, before the rebuild; otherwise new rows would appear below
						// the old ones.
						if (childcount > 1) {
							_tabLayout1.removeViews(1, childcount - 1);
						}
						// The rebuild loads only the records the query returns; when none remain,
						// edit and delete are hidden.
						buildDynamicRecList();
					}
				}

				private void deleteSmartFormFieldRecord(String id) {
					try {
						// The record is kept but marked with ACTIVE='0' and DIRTY=1; if the update
						// throws, the error is printed and the list is still rebuilt.
						DBInitializer
								.getDbHelper()
								.tryExecuteWithArgs(
										"UPDATE DYNAMIC_RECORD SET ACTIVE='0',DIRTY=1 WHERE ID=?",
										id);
					} catch (Throwable e) {
						System.out.println("Error in update");
						e.printStackTrace();
					}
				}
			});
			// Cancel does nothing beyond closing the dialog.
			bld.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			bld.show();
		}

		private void editDynamicRecords() {
			// Opens the fields screen in Edit mode for the selected record with the same form,
			// parent and source screen, then finishes this activity.
			Intent i = new Intent(SmartFormDataCaptureActivity.this,
					SmartFormFieldsActivity.class);
			if(StringUtil.isEmpty(_fromScreen))
				_fromScreen="SmartForm";
			i.putExtra("FromScreen", _fromScreen);
			i.putExtra("FormId", _formId);
			i.putExtra("Mode", "Edit");
			i.putExtra("RecId", _recId);
			i.putExtra("ParentId", _parentId);
			startActivity(i);
			finish();
		}
	};

}
