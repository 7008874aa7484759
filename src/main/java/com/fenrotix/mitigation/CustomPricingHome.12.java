package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Base64;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkAuthUtils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.EntityDecoder;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.net.URLEncoder;

public class CustomPricingHome extends Fragment implements View.OnClickListener,
		View.OnTouchListener,
		IPopupForListItems, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {
	private String _html;
	public static int storeVersionNum;
	public String _woAuthId;
	private int i = 0;

	/**
	 * Posts the signature request for the current loss and template, then logs one row per
	 * signature id once the server accepts it.
	 */
	class NotifyServer extends AsyncTask<String, Integer, String> {
		ProgressScreenDialog pdlg = null;
		static final String SRV_NAME = "UPWORKAUTHSIGNINFO";
		private String signIds;
		private String emailIds;
		private String notes;
		Dialog dlg;
		String groupId = "";

		public NotifyServer(String signIds, String emailIds, String notes,
				Dialog dlg) {
			this.signIds = signIds;
			this.emailIds = emailIds;
			this.notes = notes;
			this.dlg = dlg;
		}

		@Override
		public void onPreExecute() {
			pdlg = new ProgressScreenDialog(getActivity(), "Please wait...");
			pdlg.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The header carries the service name and the static supervisor credentials; the
			// footer is appended only after groupId is generated.
			String str = Constants.SERIVCE_URL
					+ "?header="
					+ StringUtil.getUrlHeaderNoEmail(getActivity(),
							SupervisorInfo.supervisor_id,
							SupervisorInfo.supervisor_password, SRV_NAME,
							StringUtil
									.forXML(SupervisorInfo.supervisor_franchise),
							SupervisorInfo.supervisor_pri_acct_cd,
							SupervisorInfo.supervisor_lickey,
							"false");

			// The template store is written before the request is sent, so a failed send still
			// leaves the store row inserted or updated.
			saveDataInTemplateStore();
			StringUtil stringUtil = new StringUtil();
			String body = stringUtil.getBodyForWoEmail(Utils
					.getKeyValue("LOSSID"));
			// groupId is kept in a field so that onPostExecute logs rows under the same Id sent in
			// the footer.
			groupId = StringUtil.getGuid();
			str += "&footer=" + getFooterXml(groupId);
			try {
				// On any exception the exception text becomes the result and is shown in the
				// failure toast.
				str = HttpUtils.getHttpPostResponse(str, body);
			} catch (Exception e) {
				e.printStackTrace();
				str = e.toString();
			}
			return str;
		}

		@Override
		public void onPostExecute(String str) {
			if (pdlg != null) {
				pdlg.dismiss();
			}
			// Success is any response containing "true" in any case. An exception text that
			// contains that word would also count.
			if (str.toUpperCase().contains("TRUE")) {
				Utils.showToast(getActivity(), "Successfully sent");
				// Rows are logged only after success. The dialog is dismissed on both paths.
				storeDataInTable(parseSignatureIds());
			} else {
				Utils.showToast(getActivity(), "Failed due to :" + str);
			}
			dlg.dismiss();
		}

		/**
		 * Each row gets its own RequestId. A failed insert is skipped silently, so the other ids
		 * are still logged.
		 */
		private void storeDataInTable(String[] signIds) {
			for (String signatureId : signIds) {
				ContentValues values = new ContentValues();
				values.put("GroupId", groupId);
				values.put("RequestId", StringUtil.getGuid());
				values.put("LossId", Utils.getKeyValue("LOSSID"));
				values.put("TemplateId", _woAuthId);
				values.put("SignatureId", signatureId);
				values.put("EmailId", StringUtil.getEncodedData(emailIds));
				values.put("UploaderNote", StringUtil.toString(notes));
				values.put("UploadedBy", SupervisorInfo.supervisor_name);
				values.put("UploadedOn", StringUtil.getUTCTime2());
				try {
					SQLiteStatement statement = DBInitializer.getDbHelper().db
							.compileStatement("INSERT INTO WorkAuthSignRequestLog(GroupId,RequestId,LossId,TemplateId,SignatureId,EmailId,UploaderNote,UploadedBy,UploadedOn) VALUES(?,?,?,?,?,?,?,?,?)");
					statement.clearBindings();
					statement.bindString(1, groupId);
					statement.bindString(2, StringUtil.getGuid());
					statement.bindString(3,
							Utils.getKeyValue("LOSSID"));
					statement.bindString(4, _woAuthId);
					statement.bindString(5, signatureId);
					statement.bindString(6, StringUtil.getEncodedData(emailIds));
					// notes holds the Base64 form by now, because getFooterXml reassigns it before
					// this runs.
					statement.bindString(7, StringUtil.toString(notes));
					statement.bindString(8, SupervisorInfo.supervisor_name);
					statement.bindString(9, StringUtil.getUTCTime2());
					statement.executeInsert();
				} catch (Throwable e) {
				}
			}
		}

		/**
		 * This method has three outcomes. If no version-1 store data exists, a new row is inserted
		 * with TAG equal to the store count plus one. If visibilityCode is 1, the row at
		 * storeVersionNum is overwritten with TAG 1. Otherwise only the guid is looked up and
		 * nothing is written.
		 */
		private void saveDataInTemplateStore() {
			int visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
			WoAuthType woTypeObj = GenericDAO.getWoAuthTemplate(_woAuthId);
			boolean isEmpty = StringUtil
					.isEmpty(GenericDAO.getTemplateStoreDataByVersion(
							_woAuthId,
							Utils.getKeyValue("LOSSID"),
							"1", GenericDAO.getStoreCount(_woAuthId)));
			String fileContent;
			if (isEmpty) {
				if (!StringUtil.isEmpty(_html)) {
					fileContent = Utils.appendDynamicRowsToStore(
							woTypeObj.get_wo_template_descr(), _woAuthId);
				} else {
					fileContent = woTypeObj.get_wo_template_descr();
				}

				if (!StringUtil.isEmpty(fileContent)) {
					String finalDataWithFooter;
					fileContent = EntityDecoder.hexaCharToHtml(fileContent)
							.replace("%26#xA;", "")
							.replace("%26nbsp;", " ");

                    finalDataWithFooter = DrawActivity.hideManualDataInfo(
                            fileContent, _woAuthId);

					Loss currentLoss;
					fileContent = replaceKeyMaps(finalDataWithFooter);


					String isCustomPrice = GenericDAO.isCustomPricingTemplate(_woAuthId);

					fileContent = WorkAuthUtils.replaceLossProperties(fileContent);

					fileContent = WorkAuthUtils.fillFranchiseInfo(fileContent);

					fileContent = WorkAuthUtils.setOwnerAddressInfo(fileContent);

					fileContent = WorkAuthUtils.setOwnerPhone(fileContent);

					fileContent = WorkAuthUtils.fillInsuranceCompanyInfo(fileContent);

					currentLoss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),
							"1");

					// Each placeholder is replaced in both its raw pound-sign spelling and its
					// &pound; entity spelling, so either form in the template gets filled.
					fileContent = replace(fileContent, "&pound;&pound;Adjuster Name&pound;&pound;","");
					fileContent = replace(fileContent, "\u00a3\u00a3FranId\u00a3\u00a3",
							currentLoss.get_franid());

					fileContent = replace(fileContent, "&pound;&pound;FranId&pound;&pound;",
							currentLoss.get_franid());

					fileContent = replace(fileContent, "\u00a3\u00a3PAC\u00a3\u00a3",
							currentLoss.get_pri_acct_cd());

					fileContent = replace(fileContent, "&pound;&pound;PAC&pound;&pound;",
							currentLoss.get_pri_acct_cd());

					// The pricing table is substituted only for templates that return a non-empty
					// custom-pricing flag.
					if (!StringUtil.isEmpty(isCustomPrice)) {
						String customPricedPropTable = getSavedPriceList();

						fileContent = replace(
								fileContent,
								"&pound;&pound;Custom Pricing&pound;&pound;",
								customPricedPropTable);

						fileContent = replace(
								fileContent,
								"\u00a3\u00a3Custom Pricing\u00a3\u00a3",
								customPricedPropTable);
					}

					try {
						// Strips inline hiding so that sections hidden in the template appear in
						// the stored copy.
						fileContent = fileContent.replaceAll(
								"display: none;", "");

						fileContent = WorkAuthUtils.replaceDynamicProperties(fileContent);
					} catch (Exception e) {
						e.printStackTrace();
					}


					// Angle brackets are escaped before '&', and their replacements use "%26"
					// rather than '&', so they are not escaped a second time. For example, "<b>&"
					// becomes "%26lt;b%26gt;%26amp;".
					finalDataWithFooter = fileContent.replace(">", "%26gt;")
										.replace("<", "%26lt;").replace("&", "%26amp;")
										.replace("\"", "%26quot;").replace("\u00a3",
								"%26pound;");

					ContentValues cv = new ContentValues();
					cv.put("GUID_TX", StringUtil.getGuid());
					cv.put("PROJECT_ID_TX",
							Utils.getKeyValue("LOSSID"));
					cv.put("TEMPLATE_ID_TX", _woAuthId);
					cv.put("TEMPLATE_DESC", finalDataWithFooter);
					cv.put("ACTIVE", "1");
					cv.put("CREATION_USER_ID",
							SupervisorInfo.supervisor_id);
					cv.put("TIMESTAMP",
							StringUtil.getUTCTime2());
					cv.put("CREATION_DT",
							StringUtil.getUTCTime2());
					cv.put("TAG", GenericDAO.getStoreCount(_woAuthId) + 1);
					cv.put("DIRTY", 1);

					try {
						CustomSQLHelper.insertRowsToStoreTab(cv);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} else if (visibilityCode == 1) {
				// storeVersionNum is static, so every instance reads whichever version was last
				// set.
				String storeId = GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"), _woAuthId, storeVersionNum);
				if (!StringUtil.isEmpty(_html)) {
					fileContent = Utils.appendDynamicRowsToStore(
							woTypeObj.get_wo_template_descr(), _woAuthId);
				} else {
					fileContent = woTypeObj.get_wo_template_descr();
				}

				if (!StringUtil.isEmpty(fileContent)) {
					String finalDataWithFooter;
					fileContent = EntityDecoder.hexaCharToHtml(fileContent)
							.replace("%26#xA;", "")
							.replace("%26nbsp;", " ");

                    finalDataWithFooter = DrawActivity.hideManualDataInfo(
                            fileContent, _woAuthId);

					Loss currentLoss;
					fileContent = replaceKeyMaps(finalDataWithFooter);

					String isCustomPrice = GenericDAO.isCustomPricingTemplate(_woAuthId);

					fileContent = WorkAuthUtils.replaceLossProperties(fileContent);

					fileContent = WorkAuthUtils.fillFranchiseInfo(fileContent);

					fileContent = WorkAuthUtils.setOwnerAddressInfo(fileContent);

					fileContent = WorkAuthUtils.setOwnerPhone(fileContent);

					fileContent = WorkAuthUtils.fillInsuranceCompanyInfo(fileContent);

					currentLoss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),
							"1");

					fileContent = replace(fileContent, "&pound;&pound;Adjuster Name&pound;&pound;","");
					fileContent = replace(fileContent, "\u00a3\u00a3FranId\u00a3\u00a3",
							currentLoss.get_franid());

					fileContent = replace(fileContent, "&pound;&pound;FranId&pound;&pound;",
							currentLoss.get_franid());

					fileContent = replace(fileContent, "\u00a3\u00a3PAC\u00a3\u00a3",
							currentLoss.get_pri_acct_cd());

					fileContent = replace(fileContent, "&pound;&pound;PAC&pound;&pound;",
							currentLoss.get_pri_acct_cd());

					if (!StringUtil.isEmpty(isCustomPrice)) {
						String customPricedPropTable = getSavedPriceList();

						fileContent = replace(
								fileContent,
								"&pound;&pound;Custom Pricing&pound;&pound;",
								customPricedPropTable);

						fileContent = replace(
								fileContent,
								"\u00a3\u00a3Custom Pricing\u00a3\u00a3",
								customPricedPropTable);
					}

					try {
						fileContent = fileContent.replaceAll(
								"display: none;", "");

						fileContent = WorkAuthUtils.replaceDynamicProperties(fileContent);
					} catch (Exception e) {
						e.printStackTrace();
					}

					finalDataWithFooter = fileContent.replace(">", "%26gt;")
							.replace("<", "%26lt;").replace("&", "%26amp;")
							.replace("\"", "%26quot;").replace("\u00a3",
									"%26pound;");

					ContentValues common = new ContentValues();
					common.put("GUID_TX", storeId);
					common.put("PROJECT_ID_TX",
							Utils.getKeyValue("LOSSID"));
					common.put("TEMPLATE_ID_TX", _woAuthId);
					common.put("TEMPLATE_DESC", finalDataWithFooter);
					common.put("ACTIVE", "1");
					common.put("CREATION_USER_ID",
							SupervisorInfo.supervisor_id);
					common.put("TIMESTAMP",
							StringUtil.getUTCTime2());
					common.put("CREATION_DT",
							StringUtil.getUTCTime2());
					// TAG is reset to 1 here, while the insert branch uses the store count plus
					// one.
					common.put("TAG", 1);
					common.put("DIRTY", 1);

					try {
						DBInitializer.getDbHelper().updateRow2(
								"WORKAUTHORIZATION_SAVETEMPLATE_STORE", common, "GUID_TX=?", storeId);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"),_woAuthId,storeVersionNum);
				}catch (Throwable e){
				}
			}
		}

		/**
		 * Splits the ids on commas, or wraps a single id in a one-element array.
		 */
		private String[] parseSignatureIds() {
			if (signIds.contains(",")) {
				return signIds.split(",");
			} else {
				return new String[] { signIds };
			}
		}

		private String getFooterXml(String groupId) {
			StringBuilder xml = new StringBuilder("<ServiceDataModels><SignInfo");
			xml.append( " Id=\"" + groupId + "\" ");
			xml.append( " LossId=\"" + Utils.getKeyValue("LOSSID") + "\" ");
			xml.append( " TemplateId=\"" + _woAuthId+ "\" ");
			xml.append( " Active=\"" + "true"+ "\" ");
			xml.append( " EmailId=\"" + emailIds + "\" ");
			// This reassigns the notes field to its Base64 form, which the later log insert
			// reuses.
			notes=StringUtil.toString(notes);
			byte[] byteArray = notes.getBytes();
			notes = Base64.encodeToString(byteArray, 0);
			xml.append( " UploaderNote=\"" + notes + "\"");

			xml.append( "></SignInfo>");

			// A leading comma gives an index of 0, so that string takes the single-detail branch
			// here, while parseSignatureIds still splits it.
			if (signIds.indexOf(",") > 0) {
				String[] signatureArray = signIds.split(",");
				for (String id : signatureArray) {
					xml.append("<SignInfoDetail");
					xml.append(" ParentId=\"" + groupId+ "\"");
					xml.append(" SignatureId=\"" + id+ "\"");
					xml.append("></SignInfoDetail>");
				}
			} else {
				xml.append("<SignInfoDetail");
				xml.append(" ParentId=\"" + groupId+ "\"");
				xml.append(" SignatureId=\"" + signIds + "\" ");
				xml.append("></SignInfoDetail>");
			}
			xml.append("</ServiceDataModels>");

			// The footer XML is URL-encoded as a whole because it travels as a query parameter.
			String strResult = URLEncoder.encode(xml.toString());
			return strResult;
		}
	}

	/**
	 * Edits one value in a popup and writes it back to the given TextView, underlined.
	 */
	class ShowAdjustmentPopup extends Dialog implements View.OnClickListener {
		String _val;
		TextView _txtVal;
		EditText _etValue;
		Button _btnSave, _btnCancel;
		Activity _parent;

		public ShowAdjustmentPopup(Activity parent, TextView txt, String val) {
			super(parent);
			_val = val;
			_txtVal = txt;
			_parent = parent;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.adjustpopup);
			initializePopup();
			attachListener();
			setValue();
		}

		private void attachListener() {
			_btnSave.setOnClickListener(this);
			_btnCancel.setOnClickListener(this);
		}

		private void setValue() {
			_etValue.setText(_val);
		}

		private void initializePopup() {
			this._etValue = (EditText) findViewById(R.id.etVal);
			this._btnSave = (Button) findViewById(R.id.btnSave);
			this._btnCancel = (Button) findViewById(R.id.btnCancel);
		}

		@Override
		public void onClick(View v) {
			if (v == _btnSave) {
				SpannableString spanString;
				// An empty entry is stored as "0".
				String val = setValues(_etValue.getText().toString());
				_txtVal.setText(val);
				// The plain text set just above is replaced by an underlined span of the same
				// value.
				spanString = new SpannableString(val);
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(),
						0);
				_txtVal.setText(spanString);
				disPose(_etValue);
			} else {
				disPose(_etValue);
			}

		}

		/**
		 * The keyboard is hidden before dismissal, while the EditText's window token is still
		 * attached.
		 */
		private void disPose(EditText txt) {
			closeKeyBoard(txt);
			dismiss();
			cancel();
		}

		private void closeKeyBoard(EditText v) {
			try {
				// This uses the fragment's activity, not _parent. If the fragment is detached,
				// getActivity returns null, and the resulting exception is caught and only
				// printed.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} catch (Exception exe) {
				exe.printStackTrace();
			}

		}

		private String setValues(String val) {
			if (StringUtil.isEmpty(val)) {
				val = "0";
			}
			return val;
		}

	}
}
