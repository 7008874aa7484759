package com.fenrotix.mitigation;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WaPredecessor;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkAuthUtils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fragment that shows a work authorization template built from HTML. It keeps the entered form
 * values as "key|value" rows, stores them and checkbox states in the local database, and starts
 * the signature, revoke and change-order flows.
 */
public class CustomPricingHome extends Fragment implements View.OnClickListener,
		View.OnTouchListener, IPopupForListItems,
		CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {

	private String _html;
	/**
	 * Static, so the value is shared by every instance and read by every save and signature
	 * intent.
	 */
	public static int storeVersionNum;
	public String _selectedTemplateId;
	public String _woAuthId;
	public  boolean _isChangeOrder = false;
	private int i = 0;

	ArrayList<String> _textAreaData = new ArrayList<String>();
	ArrayList<String> _textBoxData = new ArrayList<String>();
	ArrayList<String> _divData = new ArrayList<String>();
	private ArrayList<String> _radioButtonData = new ArrayList<String>();
	private ArrayList<String> _dropDownData = new ArrayList<String>();
	private ArrayList<String> _selectedIds /* Selected checkbox Ids */,
			_requiredIds /* Required checkbox Ids */;

	public static boolean workAuthorizationLoaded;
	ArrayList<WACheckBoxItem> alCBoxItems;

	private void showSignatureScreen(Intent theIntent, String signId,
			String signName) {

		theIntent.putExtra("storeVersionNum", storeVersionNum);
		GenericDAO.getMappedTemplateNames(_selectedTemplateId);
		// Must run before _woAuthId is put in the intent and before the consent check below, both
		// of which read it.
		setWorkAuthId();
		theIntent.putExtra("html", _html);
		theIntent.putExtra("prTemplateId", _selectedTemplateId);
		theIntent.putExtra("woguid", _woAuthId);
		theIntent.putExtra("signid", signId);
		theIntent.putExtra("signname", signName);
		theIntent.putExtra("completed", false);
		// The extra is added only for change orders, so the receiver sees it missing rather than
		// false otherwise.
		if (_isChangeOrder) {
			theIntent.putExtra("changeorder", true);
		}
		theIntent.putStringArrayListExtra("textArea", _textAreaData);
		theIntent.putStringArrayListExtra("textBox", _textBoxData);
		theIntent.putStringArrayListExtra("radioData", _radioButtonData);
		theIntent.putStringArrayListExtra("dropDown", _dropDownData);
		theIntent.putStringArrayListExtra("divData", _divData);
		ArrayList<String> fieldsList = getFields(_html);
		ArrayList<String>headersList = getHeader(_html);
		theIntent.putStringArrayListExtra("fields", fieldsList);
		theIntent.putStringArrayListExtra("header", headersList);

		// Electronic consent forms need an explicit Yes before leaving; on No the user stays on
		// this screen.
		if (!WorkAuthUtils.isElectronicConsentForm(_woAuthId)) {
			// Set just before leaving so the flag is true only when the next screen actually
			// opens.
			workAuthorizationLoaded = true;
			Utils.changeActivity(getActivity(), theIntent);
		} else {
			showElectronicConsentPopup(theIntent);
		}
	}

	private void showElectronicConsentPopup(final Intent theIntent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Confirm");
		builder.setMessage("I hereby agree to all of the above and that the Email address that I have provided above is true and correct. Once documents have been completed and signed, I can also view, download or print the complete, signed documents being provided to the Email address listed above.");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				workAuthorizationLoaded = true;
				Utils.changeActivity(getActivity(), theIntent);
			}
		});
		builder.setNegativeButton("No", null);
		builder.show();
	}

	private boolean isPredecessorFormSigned() {
		WaPredecessor waPredecessor = GenericDAO.getWaPredecessor(_woAuthId);
		if (waPredecessor != null) {
			if (!GenericDAO
					.isWorkAuthorizationSaved(waPredecessor.get_predWaId())) {
				Utils.showToast(getActivity(), waPredecessor.get_msg());
				boolean val = false;
				// Message type H blocks progress; any other type only shows the toast and lets the
				// user continue.
				if ("H".equalsIgnoreCase(waPredecessor.get_msgType()))
					val = false;
				else {
					val = true;
				}
				return val;
			}
		}
		// No predecessor, or a saved one, never blocks.
		return true;
	}

	private void storeDataInCheckBoxTable(String chkboxid, String value,
			String date) {
		// insert a new record when none exists, otherwise update it
		WoTemplateCheckBox chkBox = GenericDAO.getCheckBoxState(_woAuthId,
				chkboxid);
		if (chkBox == null) {
			String storeGuid = GenericDAO.getStoreGuid(
					Utils.getKeyValue("LOSSID"), _woAuthId,
					storeVersionNum);
			ContentValues cv = new ContentValues();
			cv.put("GUID_TX", StringUtil.getGuid());// guid tx
			cv.put("CHECKBOX_ID", chkboxid);// checkbox id
			cv.put("TEMPLATE_ID", _woAuthId);// template id
			cv.put("PARENT_ID", Utils.getKeyValue("LOSSID"));
			cv.put("PARENT_TYPE", "LOSS");
			cv.put("CHECKED", value);
			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("CREATION_DT", date);
			cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("UPDATE_DT", date);
			cv.put("ACTIVE", "1");
			cv.put("WO_STORE_ID_TX", storeGuid);
			cv.put("DIRTY", 1);
			cv.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
			// Insert failures are swallowed, so the timestamp update inside this block runs only
			// on success; the one at the end of the method runs either way.
			try {
				SQLiteStatement stmt = DBInitializer
						.getDbHelper()
						.db
						.compileStatement(
								"INSERT INTO WATemplateCheckBoxDetail(GUID_TX,CHECKBOX_ID,TEMPLATE_ID,PARENT_ID,PARENT_TYPE,CHECKED,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT,ACTIVE,WO_STORE_ID_TX,DIRTY,LOSS_GUID) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				stmt.clearBindings();
				stmt.bindString(1, StringUtil.getGuid());
				stmt.bindString(2, chkboxid);
				stmt.bindString(3, _woAuthId);
				stmt.bindString(4, Utils.getKeyValue("LOSSID"));
				stmt.bindString(5, "LOSS");
				stmt.bindString(6, value);
				stmt.bindString(7, SupervisorInfo.supervisor_id);
				stmt.bindString(8, date);
				stmt.bindString(9, SupervisorInfo.supervisor_id);
				stmt.bindString(10, date);
				stmt.bindString(11, "1");
				stmt.bindString(12, storeGuid);
				stmt.bindString(13, "1");
				stmt.bindString(14, Utils.getKeyValue("LOSSID"));
				stmt.executeInsert();
				Utils.updateLossTimeStamp(Utils
						.getKeyValue("LOSSID"));
			} catch (Throwable t) {

			}
			DBHelper dbHelper = DBInitializer.getDbHelper();

			if ("1".equalsIgnoreCase(value)
					|| "true".equalsIgnoreCase(value)) {
				String uncheckedBoxId = "chkYes".equalsIgnoreCase(chkboxid) ? "chkNo"
						: "chkYes";
				String[] params = new String[] { uncheckedBoxId.toUpperCase(),
						Utils.getKeyValue("LOSSID"), _woAuthId };
				// chkYes and chkNo exclude each other: checking one writes CHECKED='0' on the
				// other row for the same loss and template. Any id other than chkYes, compared
				// case-insensitively, maps to chkYes, and the match goes through UPPER so stored
				// case does not matter.
				String sql = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',WO_STORE_ID_TX='"
						+ storeGuid
						+ "',dirty=1,loss_guid='"
						+ Utils.getKeyValue("LOSSID")
						+ "'"
						+ " WHERE UPPER(CHECKBOX_ID)=? AND PARENT_ID=? AND TEMPLATE_ID=?";
				try {
					dbHelper.performFun2(sql, params);
				} catch (Throwable t) {
				}
			}

		} else {
			// The order must follow the placeholders below: CHECKED, PARENT_ID, TEMPLATE_ID,
			// CHECKBOX_ID. Unlike the clearing update, CHECKBOX_ID is matched here with exact
			// case.
			String params[] = new String[] { value, Utils.getKeyValue("LOSSID"),_woAuthId, chkboxid };
			String storeGuid = GenericDAO.getStoreGuid(
					Utils.getKeyValue("LOSSID"), _woAuthId,
					storeVersionNum);
			StringBuilder updateChkSql = new StringBuilder(
					"UPDATE WATemplateCheckBoxDetail");
			updateChkSql.append(" SET CHECKED=?"
					+ ",WO_STORE_ID_TX='" + storeGuid + "',dirty=1,loss_guid='"
					+ Utils.getKeyValue("LOSSID") + "'");
			updateChkSql
					.append(" WHERE PARENT_ID=? AND TEMPLATE_ID=? AND CHECKBOX_ID=?");
			DBHelper dbHelper = DBInitializer.getDbHelper();
			try {
				dbHelper.performFun2(updateChkSql.toString(), params);
			} catch (Throwable t) {
				t.printStackTrace();
			}

			if ("1".equalsIgnoreCase(value)
					|| "true".equalsIgnoreCase(value)) {
				String uncheckedBoxId = "chkYes".equalsIgnoreCase(chkboxid) ? "chkNo"
						: "chkYes";
				String[] params2 = new String[] { uncheckedBoxId.toUpperCase(),
						Utils.getKeyValue("LOSSID"), _woAuthId };
				String sql = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',WO_STORE_ID_TX='"
						+ storeGuid
						+ "',dirty=1,loss_guid='"
						+ Utils.getKeyValue("LOSSID")
						+ "'"
						+ " WHERE UPPER(CHECKBOX_ID)=? AND PARENT_ID=? AND TEMPLATE_ID=?";

				try {
					dbHelper.performFun2(sql, params2);
				} catch (Throwable t) { }
			}
		}

		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

	}

	private HashMap<String, String> getDataScriptNames() {
		HashMap<String, String> dataSciptNames = new HashMap<String, String>();
		// Each key lookup parses _html again, so results always match the current HTML.
		Document doc = Jsoup.parse(_html);
		Elements selects = doc.getElementsByTag("select");
		for (Element e : selects) {
			String dataScriptName = e.attr("data-script");
			// jsoup returns "" for a missing attribute, so selects without data-script map to "";
			// a repeated id keeps the last one.
			dataSciptNames.put(e.attr("id"), dataScriptName);
		}
		return dataSciptNames;
	}

	private ArrayList<String> getTextAreaKeys() {
		ArrayList<String> teList = new ArrayList<String>();
		Document doc = Jsoup.parse(_html);
		Elements textAreas = doc.getElementsByTag("textarea");
		for (Element e : textAreas) {
			String textAreaId = e.attr("id").toString();
			teList.add(textAreaId);
		}
		return teList;
	}

	private ArrayList<String> getTextBoxKeys() {
		ArrayList<String> tbList = new ArrayList<String>();
		Document doc = Jsoup.parse(_html);
		Elements textBoxes = doc.getElementsByTag("input");
		for (Element e : textBoxes) {
			String type = e.attr("type");
			// Only inputs whose type is "text", in any case, count; an input with no type
			// attribute is left out.
			if ("text".equalsIgnoreCase(type)) {
				String textBoxId = e.attr("id").toString();
				tbList.add(textBoxId);
			}
		}
		return tbList;
	}

	private ArrayList<String> getRadioButtonKeys() {
		ArrayList<String> radioList = new ArrayList<String>();
		Document doc = Jsoup.parse(_html);
		Elements radioButtons = doc.getElementsByTag("input");
		for (Element e : radioButtons) {
			String type = e.attr("type");
			if ("radio".equalsIgnoreCase(type)) {
				String buttonId = e.attr("id").toString();
				radioList.add(buttonId);
			}
		}
		return radioList;
	}

	private boolean saveDropDownData(String newTmpId) {
		return saveControlData(_dropDownData,
				"DPD", newTmpId);
	}

	private boolean saveControlData(ArrayList<String> formElements,
			String keyType, String newTmpId) {
		// Nothing is written once the work authorization is saved; the caller gets false, the same
		// as when no row had a value.
		if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
			return false;
		}
		StringTokenizer st;
		String keyCode;
		String value;
		Loss ls = GenericDAO.getLoss(
				Utils.getKeyValue("LOSSID"),
				"1");
		boolean isDataSaved = false;
		for (String row : formElements) {
			// Rows are "key|value". The first token is the key and every later token overwrites
			// the value, so "tb1|a|b" saves "b". StringTokenizer skips empty tokens, so "|x"
			// yields key "x" and an empty value.
			st = new StringTokenizer(row, "|");
			int i = 0;
			keyCode = "";
			value = "";
			while (st.hasMoreTokens()) {
				if (i == 0) {
					keyCode = st.nextToken();
				} else {
					value = st.nextToken();
				}
				i++;
			}
			// Rows with an empty value are skipped, so clearing a field never writes over a value
			// saved before.
			if (StringUtil.isEmpty(value)) {
				continue;
			}
			try {
				if (!StringUtil.isEmpty(value)) {
					value = StringUtil.forXML(Utils.getEncodingValue(value)).replace("\n", "&#xA;")
							.replace("\r", "&#xD;").replace("\r\n", "&#xD;&#xA;");
				}

			} catch (Throwable tt) {

			}

			if (!GenericDAO.isControDataCreated(_woAuthId, ls.get_loss_nm(),
					keyCode, keyType)) {
				// insert
				String storeGuid = GenericDAO.getStoreGuid(
						Utils.getKeyValue("LOSSID"), _woAuthId,
						storeVersionNum);
				ContentValues cValues = new ContentValues();
				cValues.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
				cValues.put("WA_TEMPLATE_ID", _woAuthId);
				cValues.put("JOBNO", ls.get_loss_nm());
				cValues.put("FRANID", ls.get_franid());
				cValues.put("KEYCODE", keyCode);
				try {
					if (!StringUtil.isEmpty(value)) {
						value=StringUtil.forXML(Utils.getEncodingValue(value)).replace("\n", "&#xA;").replace("\r", "&#xD;").replace("\r\n", "&#xD;&#xA;");
					}

				} catch (Throwable t) {

				}
				cValues.put("VALUE", value);
				cValues.put("ACTIVE", "true");
				cValues.put("WA_TEMPLATE_DET_ID_NB", ""
						+ Calendar.getInstance().getTimeInMillis());
				cValues.put("CREATED_BY", SupervisorInfo.supervisor_name);
				cValues.put("CREATION_DT", StringUtil.getUTCTime2());
				cValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				cValues.put("WO_STORE_ID_TX", storeGuid);
				cValues.put("KEYTYPE", keyType);
				cValues.put("DIRTY", 1);
				try {
					CustomSQLHelper.insertRowsToWoTemplateDetails(cValues);
				} catch (Throwable t) {

				}
			} else {
				// update
				ContentValues cv = new ContentValues();
				cv.put("KEYCODE", keyCode);
				cv.put("KEYTYPE", keyType);
				cv.put("DIRTY", 1);
				try {
					if(!StringUtil.isEmpty(value))
					value = StringUtil.forXML(value.replaceAll("%26", "&amp;"));
				} catch (Throwable t) {

				}
				cv.put("VALUE", value);
				String jobId = ls.get_loss_nm();
				String[] params = new String[] { _woAuthId, jobId, keyCode };
				try {
					DBHelper dbHelper = DBInitializer.getDbHelper();
					// The row is found by template id, job number and key code only; KEYTYPE is
					// rewritten here, not matched.
					dbHelper.updateRow2(
							"WORKAUTHORIZATION_TEMPLATE_DETAILS", cv,
							"WA_TEMPLATE_ID=? AND JOBNO=? and keycode=?",
							params);
				} catch (Throwable t) {

				}
			}

			// Set once any row with a value reaches the write, even if that write threw, so true
			// means "attempted", not "stored".
			isDataSaved = true;
		}
		return isDataSaved;
	}

	private boolean saveDivData(String newTmpId) {
		return saveControlData(_divData, "VIS",
				newTmpId);
	}

	private boolean saveTextAreaInfo(String newTmpId) {
		return saveControlData(_textAreaData, "TA",
				newTmpId);
	}

	private boolean saveTextBoxInfo(String newTmpId) {
		return saveControlData(_textBoxData, "TB",
				newTmpId);
	}

	private boolean saveRadioButtonInfo(String newTmpId) {
		if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
			return false;
		}
		StringTokenizer st;
		String checkBoxId;
		String value;

		boolean isDataSaved = false;
		for (String row : _radioButtonData) {
			st = new StringTokenizer(row, "|");
			int i = 0;
			checkBoxId = "";
			value = "";
			while (st.hasMoreTokens()) {
				if (i == 0) {
					checkBoxId = st.nextToken();
				} else {
					value = st.nextToken();
				}
				i++;
			}

			if (StringUtil.isEmpty(value)) {
				continue;
			}
			try {
				if (!StringUtil.isEmpty(value)) {
					value = StringUtil.forXML(Utils.getEncodingValue(value)).replace("\n", "&#xA;")
							.replace("\r", "&#xD;").replace("\r\n", "&#xD;&#xA;");
				}

			} catch (Throwable tt) {

			}
			WoTemplateCheckBox chkBox = GenericDAO.getCheckBoxState(
					_woAuthId, checkBoxId);
			// Reuses the GUID of an existing checkbox row so the record is rewritten under the
			// same id; a fresh GUID is made only when none exists.
			String res = chkBox != null ? chkBox.get_guidTx() : StringUtil
					.getGuid();
			try {
				createCheckBoxRecord(res, value, checkBoxId);
				// Set on every row, so the result reflects only the last non-empty row.
				isDataSaved = true;
			} catch (Throwable t) {
				isDataSaved = false;
			}
		}

		return isDataSaved;
	}

	private void showSignatureConfirmPrompt(String theMsg,
			final String _woAuthId, final String signGuid,
			final String selectedTmpName) {
		AlertDialog.Builder continueDialog = new AlertDialog.Builder(
				getActivity());
		continueDialog.setMessage(Messages.SIG_CLICK_WITHOUT_ENTERINGVAL);
		continueDialog.setTitle("Warning");
		continueDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (which == DialogInterface.BUTTON_POSITIVE) {
							Intent canvasIntent = new Intent(getActivity(),
									DrawActivity.class);
							canvasIntent.putExtra("storeVersionNum",
									storeVersionNum);
							canvasIntent.putExtra("html", _html);
							canvasIntent.putExtra("prTemplateId",
									_selectedTemplateId);

							// This is the method parameter, which shadows the field of the same
							// name.
							canvasIntent.putExtra("woguid", _woAuthId);
							canvasIntent.putExtra("signid", signGuid);
							canvasIntent.putExtra("signname", selectedTmpName);
							canvasIntent.putExtra("completed", false);
							canvasIntent.putStringArrayListExtra("textArea",
									_textAreaData);
							canvasIntent.putStringArrayListExtra("textBox",
									_textBoxData);
							canvasIntent.putStringArrayListExtra("radioData",
									_radioButtonData);
							canvasIntent.putStringArrayListExtra("dropDown",
									_dropDownData);
							canvasIntent
									.putStringArrayListExtra("divData", _divData);
							ArrayList<String>  fList = getFields(_html);
							ArrayList<String> headerList = getHeader(_html);
							canvasIntent.putStringArrayListExtra("fields", fList);
							canvasIntent.putStringArrayListExtra("header", headerList);
							workAuthorizationLoaded = true;
							Utils.changeActivity(getActivity(), canvasIntent);

						}
					}
				});
		continueDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		continueDialog.show();
	}

	// this method checks if the minimum number of checkboxes are checked
	private boolean isRequiredCheckboxesChecked() {
		boolean isRequiredBoxesAreChecked = false;
		// Rebuilds _selectedIds from the database first, so the result follows the stored checkbox
		// state, not the on-screen state.
		setMarkedCheckBoxCount();
		// With no required ids the check passes even if nothing is selected.
		if (_requiredIds == null || _requiredIds.size() == 0) {
			isRequiredBoxesAreChecked = true; // no checkbox condition needed
		} else {
			// For texas only - oneOf required
			if (WorkAuthUtils.isTexasWokAuthPage(_woAuthId)) {
				for (String reqId : _requiredIds) {
					// The flag ends true only if this required id matched. With no selected ids it
					// keeps its earlier value, which is false when nothing matched before.
					for (String selectedId : _selectedIds) {
						if (reqId.equalsIgnoreCase(selectedId)) {
							isRequiredBoxesAreChecked = true;
							break;
						} else {
							isRequiredBoxesAreChecked = false;
						}
					}
					// One of the required checkboxes are checked
					if (isRequiredBoxesAreChecked) {
						break;
					}
				}
			} else {
				for (String reqId : _requiredIds) {
					for (String selectedId : _selectedIds) {
						if (reqId.equalsIgnoreCase(selectedId)) {
							isRequiredBoxesAreChecked = true;
							break;
						} else {
							isRequiredBoxesAreChecked = false;
						}
					}
					// All the required checkboxes should be checked
					if (!isRequiredBoxesAreChecked) {
						break;
					}
				}
			}

		}
		return isRequiredBoxesAreChecked;
	}

	private void setMarkedCheckBoxCount() {
		_selectedIds = new ArrayList<String>();
		ArrayList<WACheckBoxItem> cbItems = loadCheckBoxItems();
		if (cbItems != null && cbItems.size() > 0) {
			for (WACheckBoxItem item : cbItems) {
				if (isCheckBoxChecked(item.ID())) {
					_selectedIds.add(item.ID());
				}
			}
		}
	}

	private boolean isCheckBoxChecked(String cBoxId) {
		boolean isCheckBoxChecked = false;
		WoTemplateCheckBox checkBox = GenericDAO.getCheckBoxState(
				_woAuthId, cBoxId);
		String checked = checkBox != null ? StringUtil.toString(checkBox
				.get_checked()) : "";
		// Only "true" or "1", in any case, counts as checked; a missing row counts as unchecked.
		isCheckBoxChecked = "true".equalsIgnoreCase(checked)
				|| "1".equalsIgnoreCase(checked);
		return isCheckBoxChecked;
	}

	private ArrayList<WACheckBoxItem> loadCheckBoxItems() {
		// Items are built once and cached in alCBoxItems; later calls reuse them even if _html
		// changes.
		ArrayList<WACheckBoxItem> cbItems = alCBoxItems != null ? alCBoxItems
				: createCheckBoxItemsForDialog();
		alCBoxItems = cbItems;
		return cbItems;
	}

	private void showNextDialog() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		String msg = "Are you sure you want to continue without signing electronically? "
				+ "All documentation will have to be signed physically from this point on.";
		alert.setMessage(msg);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The template is locked before the page is rebuilt, so the reloaded view reflects
				// the locked state.
				lockTemplate();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initializeWebView();
					}
				});
			}
		});
		alert.setNegativeButton("No", null);
		alert.show();
	}

	private void lockTemplate() {
		WorkAuthUtils.lockTemplate();
	}

	private void revokeSignedTemplate() {
		String woStoreGuidId = GenericDAO.getStoreGuid(
				Utils.getKeyValue("LOSSID"),
				_woAuthId, 1);
		if (!StringUtil.isEmpty(woStoreGuidId)) {
			Intent revokeIntent = new Intent(getActivity(),DrawActivity.class);
			revokeIntent.putExtra("revoke", true);
			revokeIntent.putExtra("html", _html);
			revokeIntent.putExtra("woguid", _woAuthId);
			// Revocation carries no signer, so both signature extras are empty.
			revokeIntent.putExtra("signid", "");
			revokeIntent.putExtra("signname", "");
			revokeIntent.putExtra("completed", false);
			workAuthorizationLoaded = true;
			Utils.changeActivity(getActivity(), revokeIntent);
		} else {
			Utils.showToast(getActivity(),
					"You need to complete the work authorization to cancel");
		}
	}

	private void changeOrder() {
		// Set before loadData so the reload runs in change-order mode; nothing here resets it.
		_isChangeOrder = true;
		loadData();
	}

	private void showCheckBoxPopup() {
		// Opens the dialog at index 0.
		showCheckBoxDialog(0);
	}
}
