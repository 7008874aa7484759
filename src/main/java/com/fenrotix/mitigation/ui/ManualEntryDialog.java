/*
 * Shows a dialog that lists manual-data captions and has one shared entry field for the selected
 * caption. The captions come from a single key or are parsed out of template HTML. addTableRows
 * builds the caption list alCols; setCustomListAdapter turns it into selectable list items, and
 * showManualEntryDetails loads the stored "TB" value for the chosen caption. Save writes each
 * "key|value" control list to the work-authorization template tables, then the selected caption's
 * value, and asks the hosting activity to redraw.
 */
package com.fenrotix.mitigation.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.SelectableListAdapter;
import com.fenrotix.mitigation.StateListItem;
import com.fenrotix.mitigation.WoTemplateActivity;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.beans.WoTemplateDetails;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

public class ManualEntryDialog extends Dialog {

	private Fragment _act;
	private String _key;
	private String _woAuthId;
	private SelectableListAdapter sla;
	private ListView _lvManualEntry;
	private LinearLayout _lnEntryField;
	private EditText _etEntryVal;
	private Button _btnSave;
	private Button _btnClose;
	private String[] mEntryCaption;
	/**
	 * One list item per caption, in alCols order; showManualEntryDetails keeps exactly one of them
	 * flagged as selected.
	 */
	private StateListItem[] _sil;
	/**
	 * Holds the EditText built for each caption, in alCols order.
	 */
	private ArrayList<EditText> alValues;

	private TableRow[] trDataEntry;
	private String _html;
	private ArrayList<String> alCols;
	/**
	 * Stays -1 until showManualEntryDetails runs; saveManualDataInfo uses it as an index into
	 * alCols.
	 */
	private int selectedItemPos = -1;
	/**
	 * Each control list holds "key|value" strings; the save methods split them on "|".
	 */
	private ArrayList<String> _textAreaData;
	private ArrayList<String> _textBoxData;
	private ArrayList<String> _radioButtonData;
	private ArrayList<String> _dropDownData;
	private ArrayList<String> _divData;
	/**
	 * Passed to GenericDAO.getStoreGuid when saveControlData inserts a new row.
	 */
	private int storeVersionNum = 1;

	public ManualEntryDialog(Fragment act, String html, String woAuthId, boolean offline, String key,
			ArrayList<String> textBoxData, ArrayList<String> radioButtonData, ArrayList<String> dropDownData,
			ArrayList<String> divData, ArrayList<String> textAreaData, int storeVersionNum) {

		super(act.getActivity());
		// _act is assigned only when the fragment is a WoTemplateActivity; the dismiss listener,
		// row building and saving all reach the activity through it.
		if (act instanceof WoTemplateActivity)
			this._act = (WoTemplateActivity) act;
		_key = key;
		_woAuthId = woAuthId;
		_html = html;

		_textAreaData = textAreaData;
		_textBoxData = textBoxData;
		_radioButtonData = radioButtonData;
		_dropDownData = dropDownData;
		_divData = divData;
		this.storeVersionNum = storeVersionNum;

		// toggleSoftInput flips the keyboard state on dismiss, rather than forcing it shown or
		// hidden.
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				InputMethodManager imm = (InputMethodManager) _act.getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
		});
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.manualentrypopup);
		setTitle("Manual Data");

		// Must run first: addTableRows adds rows to _lnEntryField, and showManualEntryDetails
		// writes to _etEntryVal, both looked up here.
		initialize();

		addTableRows();

		_btnClose.setVisibility(View.VISIBLE);

		// Depends on mEntryCaption and alCols, which addTableRows fills.
		setCustomListAdapter();

		// Preselects the first caption; with no captions _sil is null, and the resulting failure
		// is caught and printed here.
		try {
			sla = new SelectableListAdapter(_act, ManualEntryDialog.this, _sil, false);
			_lvManualEntry.setAdapter(sla);
			showManualEntryDetails(0);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		_lvManualEntry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				showManualEntryDetails(pos);
			}
		});

		_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The control lists are saved before the selected caption's value. Each
					// control save returns early without writing once isWorkAuthorizationSaved
					// reports true.
					saveTextAreaInfo("true");
					saveTextBoxInfo("true");
					saveRadioButtonInfo();
					saveDropDownData("true");
					saveDivData("true");
					saveManualDataInfo();

					// The message is set just before dismiss() closes the dialog.
					TextView txtMsg = (TextView) findViewById(R.id.txtSaveMsg);
					txtMsg.setVisibility(View.VISIBLE);
					txtMsg.setText("Data saved successfully");
					dismiss();

					if (_act instanceof WoTemplateActivity) {
						final WoTemplateActivity wo = (WoTemplateActivity) _act;
						// formDirty is set before the redraw is posted to the UI thread through
						// runOnUiThread.
						wo.formDirty = true;
						_act.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								wo.showTemplateData();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		_btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Close saves the same control lists as Save but does not call saveManualDataInfo,
				// so text in the entry field is not stored.
				saveTextAreaInfo("true");
				saveTextBoxInfo("true");
				saveRadioButtonInfo();
				saveDropDownData("true");
				saveDivData("true");
				dismiss();

			}
		});

	}

	protected void hideKeyboard() {

		// Only changes the window's soft input mode; it does not close a keyboard directly.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * Function to save TextArea Data into Database
	 */
	private boolean saveTextAreaInfo(String active) {
		return this.saveControlData(_textAreaData, "TA", active);
	}

	/**
	 * Function to save TextBox Data into Database
	 */
	private boolean saveTextBoxInfo(String active) {
		return this.saveControlData(_textBoxData, "TB", active);
	}

	/**
	 * Function to save RadioButton Data into Database
	 */
	private boolean saveRadioButtonInfo() {
		// Nothing is written when the work authorization is already saved.
		if (GenericDAO.isWorkAuthorizationSaved(_woAuthId))
			return false;

		boolean isSaved = false;
		
		// The first token becomes the key and the last remaining token the value. For example,
		// "chk1|true" gives fkey "chk1" and fvalue "true", and "a|b|c" gives value "c". Entries
		// with no value are skipped.
		for (String key : _radioButtonData) {
			StringTokenizer st = new StringTokenizer(key, "|");
			String fvalue = "";
			String fkey = "";
			int i = 0;
			while (st.hasMoreTokens()) {
				if (i == 0)
					fkey = st.nextToken();
				else
					fvalue = st.nextToken();
				
				i++;
			}

			if(StringUtil.isEmpty(fvalue))
				continue;
			
			try {
				// The value is encoded, then XML-escaped, then line breaks become character
				// references. If encoding throws, the raw value is kept.
				if (!StringUtil.isEmpty(fvalue))
					fvalue = StringUtil.forXML(Utils.getEncodingValue(fvalue)).replace("\n", "&#xA;")
							.replace("\r", "&#xD;").replace("\r\n", "&#xD;&#xA;");
			} catch (Throwable e) {
			}

			// Reusing the stored row's GUID makes the INSERT OR REPLACE target the same GUID_TX
			// instead of generating a new one.
			WoTemplateCheckBox wtd = GenericDAO.getCheckBoxState(_woAuthId, fkey);
			String id = ((wtd != null) ? wtd.get_guidTx() : StringUtil.getGuid());

			try {
				// The LOSSID key value fills both PARENT_ID and LOSS_GUID.
				DBInitializer.getDbHelper().insertWithArgs(
						"INSERT OR REPLACE INTO WATemplateCheckBoxDetail (GUID_TX,CHECKED,PARENT_ID,TEMPLATE_ID,CHECKBOX_ID"
								+ ",CREATION_USER_ID,CREATION_DT,DIRTY,LOSS_GUID) VALUES (?,?,?,?,?,?,?,?,?)", id,
						fvalue, Utils.getKeyValue("LOSSID"), _woAuthId, fkey, SupervisorInfo.supervisor_id,
						StringUtil.getUTCTime2(), "1", Utils.getKeyValue("LOSSID"));

				isSaved = true;
			} catch (Throwable e) {
				// a failed insert clears the saved state reported so far
				isSaved = false;
			}
		}

		// Reflects the last non-empty entry only. With three entries where the second fails and
		// the third succeeds, the result is true.
		return isSaved;
	}

	/**
	 * Function to save Dropdown Data into Database
	 */
	private boolean saveDropDownData(String active) {
		return this.saveControlData(_dropDownData, "DPD", active);
	}

	/**
	 * Function to save visibility Data into Database
	 */
	private boolean saveDivData(String active) {
		return this.saveControlData(_divData, "VIS", active);
	}

	/**
	 * Function to save control Data of the given key type into Database
	 */
	private boolean saveControlData(ArrayList<String> list, String keyType, String active) {

		// Returns false without writing once the work authorization is saved.
		if (GenericDAO.isWorkAuthorizationSaved(_woAuthId))
			return false;

		boolean isSaved = false;
		// The loss is looked up once; its name is the JOBNO used for every entry's match and
		// insert.
		Loss lossinfo = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		for (String s : list) {
			StringTokenizer st = new StringTokenizer(s, "|");
			String fkey = "";
			String fvalue = "";
			int i = 0;
			while (st.hasMoreTokens()) {
				if (i == 0)
					fkey = st.nextToken();
				else
					fvalue = st.nextToken();
				i++;
			}

			// Entries without a value after the "|" are skipped, so they never create or update a
			// row.
			if(StringUtil.isEmpty(fvalue))
				continue;
			
			try {
				if (!StringUtil.isEmpty(fvalue))
					fvalue = StringUtil.forXML(Utils.getEncodingValue(fvalue)).replace("\n", "&#xA;")
							.replace("\r", "&#xD;").replace("\r\n", "&#xD;&#xA;");
			} catch (Throwable e) {
			}

			// An existing row is matched by template, job number, key code and key type. The
			// update below matches the same way.
			if (!GenericDAO.isControDataCreated(_woAuthId, lossinfo.get_loss_nm(), fkey, keyType)) {
				// The store GUID is looked up from the loss id, the template id and
				// storeVersionNum.
				String woStoreId = GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"), _woAuthId, storeVersionNum);

				ContentValues insertValues = new ContentValues();
				insertValues.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
				insertValues.put("WA_TEMPLATE_ID", _woAuthId);
				insertValues.put("JOBNO", lossinfo.get_loss_nm());
				insertValues.put("FRANID", lossinfo.get_franid());
				insertValues.put("KEYCODE", fkey);
				insertValues.put("DIRTY", 1);

				insertValues.put("VALUE", fvalue);
				// New rows are written with ACTIVE "true" and a millisecond timestamp string as
				// WA_TEMPLATE_DET_ID_NB.
				insertValues.put("ACTIVE", "true");
				insertValues.put("WA_TEMPLATE_DET_ID_NB", "" + Calendar.getInstance().getTimeInMillis());
				insertValues.put("CREATED_BY", SupervisorInfo.supervisor_name);
				insertValues.put("CREATION_DT", StringUtil.getUTCTime2());
				insertValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				insertValues.put("WO_STORE_ID_TX", woStoreId);
				insertValues.put("KEYTYPE", keyType);
				try {
					CustomSQLHelper.insertRowsToWoTemplateDetails(insertValues);
				} catch (Throwable e) {
				}

			} else {
				// The update changes only KEYCODE, KEYTYPE, DIRTY and VALUE; the other columns of
				// the matched row stay as stored.
				ContentValues values = new ContentValues();
				values.put("KEYCODE", fkey);
				values.put("KEYTYPE", keyType);
				values.put("DIRTY", 1);
				values.put("VALUE", fvalue);
				String args[] = new String[] { _woAuthId, lossinfo.get_loss_nm(), fkey, keyType };
				try {
					DBInitializer.getDbHelper().updateRow2("WORKAUTHORIZATION_TEMPLATE_DETAILS", values,
							"WA_TEMPLATE_ID=? AND JOBNO=? and keycode=? and KEYTYPE=?", args);
				} catch (Throwable e) {
				}
			}

			// Insert and update errors are swallowed above, so the timestamp is touched and
			// isSaved becomes true for every non-empty entry.
			Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
			isSaved = true;
		}

		return isSaved;
	}

	private void showManualEntryDetails(int pos) {

		// All flags are cleared before pos is flagged, so only one item shows as selected.
		int nLen = _sil.length;
		for (int i = 0; i < nLen; i++)
			_sil[i].isItemSelected = false;

		sla.notifyDataSetChanged();
		_sil[pos].isItemSelected = true;
		sla.notifyDataSetChanged();

		selectedItemPos = pos;

		_etEntryVal.setVisibility(View.VISIBLE);
		_etEntryVal.setText("");

		// Loads the stored "TB" value for the caption and decodes it in two steps:
		// getDecodingValue, then decdodeHTML. With nothing stored, the field stays empty.
		String srcStr = alCols.get(selectedItemPos);
		if (!StringUtil.isEmpty(srcStr) && srcStr != null) {
			String rValue = GenericDAO.getManualDataUsingKey(_woAuthId, srcStr, "TB");
			if (!StringUtil.isEmpty(rValue)) {
				rValue = Utils.getDecodingValue(rValue);
				rValue = decdodeHTML(rValue);
				_etEntryVal.setText(rValue);
			}
		}

		_etEntryVal.requestFocus();
		_btnSave.setVisibility(View.VISIBLE);
		_btnClose.setVisibility(View.VISIBLE);

	}

	/**
	 * Reverses four escapes, with "%25" done last. For example, "a%2B&lt;b&gt;" becomes "a+<b>",
	 * and "%252B" becomes "%2B" rather than "+". The patterns contain no regex metacharacters, so
	 * replaceAll matches them literally.
	 */
	public static String decdodeHTML(String message) {
		return message.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("%2B", "+").replaceAll("%25", "%");
	}

	/**
	 * With no captions, _sil stays null.
	 */
	private void setCustomListAdapter() {
		if (mEntryCaption == null || mEntryCaption.length == 0)
			return;

		// Each item gets its caption text and its index, as a string, as the id.
		_sil = new StateListItem[mEntryCaption.length];
		int i = 0;
		for (String item : alCols) {
			mEntryCaption[i] = alCols.get(i);
			_sil[i] = new StateListItem(mEntryCaption[i], String.valueOf(i));
			i++;
		}
	}

	private void addTableRows() {

		try {
			// A non-empty _key gives a single caption; otherwise the captions are parsed from the
			// template HTML.
			if (!StringUtil.isEmpty(_key)) {
				alCols = new ArrayList<String>();
				alCols.add(_key);
			} else
				alCols = ParsingUtil.GetManualDataList(_html);

			// -1 means no captions, which skips the loop below.
			int nCount = -1;
			if (alCols != null && alCols.size() > 0) {
				nCount = alCols.size();
				mEntryCaption = new String[alCols.size()];
				trDataEntry = new TableRow[alCols.size()];
			}

			alValues = new ArrayList<EditText>();
			for (int i = 0; i < nCount; i++) {
				final String col = alCols.get(i);
				mEntryCaption[i] = col;
				trDataEntry[i] = new TableRow(_act.getActivity());
				trDataEntry[i]
						.setLayoutParams(new LinearLayout.LayoutParams(Utils.convertDpeqvPix(_act.getActivity(), 120),
								Utils.convertDpeqvPix(_act.getActivity(), 60)));

				// The preload decodes only with getDecodingValue, unlike showManualEntryDetails,
				// which also applies decdodeHTML.
				String data = GenericDAO.getManualDataUsingKey(_woAuthId, col, "TB");
				final EditText et = new EditText(_act.getActivity());
				if (!StringUtil.isEmpty(data))
					et.setText(Utils.getDecodingValue(data));

				et.setWidth(120);

				// DATE and TIME captions, in any case, open a DatePopup on touch down. Returning
				// true consumes the press, so the field itself does not take it.
				if ("DATE".equalsIgnoreCase(col)) {
					et.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
								new DatePopup(_act.getActivity(), et, DatePopup.SHOW_FOR_DATE).show();

								return (true);
							}
							return false;
						}
					});
				} else if ("TIME".equalsIgnoreCase(col)) {
					et.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if ((event.getAction() == MotionEvent.ACTION_DOWN)) {
								new DatePopup(_act.getActivity(), et, DatePopup.SHOW_FOR_TIME).show();

								return (true);
							}
							return false;
						}
					});
				}

				trDataEntry[i].addView(et);
				_lnEntryField.addView(trDataEntry[i]);
				// The rows are added hidden; values are typed into the shared _etEntryVal instead.
				trDataEntry[i].setVisibility(View.GONE);
				alValues.add(et);
			}

		} catch (Throwable e) {
			// Any failure while building rows is shown as a toast with the exception text.
			Toast.makeText(_act.getActivity(), e.toString(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	private void initialize() {

		if (_act instanceof WoTemplateActivity) {
			WoTemplateActivity act = (WoTemplateActivity) _act;
			// The width is two thirds of the screen minus the pixel size of 100dp: a 1200px-wide
			// screen gives 800px minus that amount. The height is 200dp.
			findViewById(R.id.LnParent).setLayoutParams(
					new FrameLayout.LayoutParams(act.dm.widthPixels * 2 / 3 - Utils.convertDpeqvPix(_act.getActivity(), 100),
							Utils.convertDpeqvPix(_act.getActivity(), 200)));
		}
		_lvManualEntry = (ListView) findViewById(R.id.ListViewMEntry);
		_lnEntryField = (LinearLayout) findViewById(R.id.LinearLayoutEntry);
		_etEntryVal = (EditText) findViewById(R.id.EtEntry);
		_btnSave = (Button) findViewById(R.id.BtnSave);
		_btnClose = (Button) findViewById(R.id.BtnClose);
	}

	private void saveManualDataInfo() {

		// Depends on showManualEntryDetails having set selectedItemPos.
		String colName = alCols.get(selectedItemPos);
		String value = this._etEntryVal.getText().toString();
		try {
			// The value is trimmed, encoded and XML-escaped, without the line-break replacement
			// the control saves use. If encoding throws, the untrimmed text is kept.
			if (!StringUtil.isEmpty(value))
				value = StringUtil.forXML(Utils.getEncodingValue(value.trim()));
		} catch (Throwable e) {
		}
		Loss lossinfo = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		ContentValues values = new ContentValues();
		final DBHelper dbHelper = DBInitializer.getDbHelper();
		// An existing row is matched by template, job number and caption, without KEYTYPE.
		if (!GenericDAO.isManualDataCreated(_woAuthId, lossinfo.get_loss_nm(), colName)) {
			// insert

			values.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
			values.put("WA_TEMPLATE_ID", _woAuthId);
			values.put("JOBNO", lossinfo.get_loss_nm());
			values.put("FRANID", lossinfo.get_franid());
			values.put("KEYCODE", colName);
			values.put("VALUE", value);
			values.put("ACTIVE", "true");
			values.put("WA_TEMPLATE_DET_ID_NB", "");
			values.put("CREATED_BY", SupervisorInfo.supervisor_name);
			long time = Calendar.getInstance().getTimeInMillis();
			values.put("CREATION_DT", StringUtil.getUTCTime2());
			values.put("DIRTY", 1);
			values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			// This replaces the empty WA_TEMPLATE_DET_ID_NB put earlier, because ContentValues
			// keeps the last value for a key.
			values.put("WA_TEMPLATE_DET_ID_NB", "" + time);
			values.put("KEYTYPE", "TB");
			try {
				CustomSQLHelper.insertRowsToWoTemplateDetails(values);
			} catch (Throwable e) {
			}
		} else {
			// update
			String args[] = new String[] { _woAuthId, lossinfo.get_loss_nm(), colName };
			// The matched row's fields are copied back, so only VALUE, KEYTYPE and DIRTY change.
			WoTemplateDetails wtd = GenericDAO.getTemplateDetails(_woAuthId, lossinfo.get_loss_nm(), colName);

			values.put("WA_TEMPLATE_DET_ID", wtd.get_woTemplateDetId());
			values.put("WA_TEMPLATE_ID", wtd.get_woTemplateId());
			values.put("JOBNO", wtd.get_jobNo());
			values.put("FRANID", wtd.get_franId());
			values.put("KEYCODE", wtd.get_keyCode());
			values.put("VALUE", value);
			values.put("ACTIVE", wtd.get_active());
			values.put("WA_TEMPLATE_DET_ID_NB", wtd.get_waTemplateDetIdNb());
			values.put("CREATED_BY", wtd.get_createdBy());
			values.put("CREATION_DT", wtd.get_creationDt());
			values.put("CREATION_USER_ID", wtd.get_creationUserId());
			values.put("KEYTYPE", "TB");
			values.put("DIRTY", 1);

			try {
				// Only rows whose ACTIVE is '1', 'TRUE' in any case, or NULL are updated.
				dbHelper.updateRow2("WORKAUTHORIZATION_TEMPLATE_DETAILS", values,
						"WA_TEMPLATE_ID=? AND JOBNO=? AND KEYCODE=?"
								+ " and (active='1' or UPPER(active)='TRUE' OR ACTIVE IS NULL)",
						args);
			} catch (Throwable e) {
			}
		}
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

	}

	/**
	 * Reports the back key as handled and every other key as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return false;
	}
}
