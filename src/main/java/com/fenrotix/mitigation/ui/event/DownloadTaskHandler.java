/*
 * Downloads one kind of master data (worksheets, macros or categories) on a background thread
 * behind a progress dialog, choosing the kind from the display text. That text is trimmed,
 * upper-cased and matched to DOWNLOADTYPE in three places: choosing the header document type,
 * building the body and footer, and choosing the parsing step after the HTTP GET. A text that
 * matches no constant makes valueOf throw, and downloadMasterData catches this and returns null.
 * onPostExecute shows a toast based on the result and then calls the parent's
 * postDownloadUiUpdate.
 */
package com.fenrotix.mitigation.ui.event;

import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.IPopupDownloader;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.JSonParsingUtil;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

public class DownloadTaskHandler extends AsyncTask<String, Void, String> {
	IPopupDownloader _parent;
	private Fragment _activity;
	private ProgressScreenDialog _dialogue;
	private String _displayText;
	private String _url = Constants.SERIVCE_URL;
	private JSonParsingUtil js;

	private enum DOWNLOADTYPE {
		WORKSHEETS, MACROS, CATEGORY;
	}

	public DownloadTaskHandler(Fragment activity, IPopupDownloader parent,
			String displayText) {
		_activity = activity;
		_parent = parent;
		_displayText = displayText;
	}

	/**
	 * Created lazily so that onPreExecute, downloadMasterData and onPostExecute share one dialog,
	 * which uses the fragment's host Activity as its context.
	 */
	private ProgressScreenDialog DialogInstance() {
		if (_dialogue == null) {
			_dialogue = new ProgressScreenDialog(GetActivity().getActivity(),
					"Downloading..");
		}

		return _dialogue;
	}

	private Fragment GetActivity() {
		return _activity;
	}

	private IPopupDownloader Parent() {
		return _parent;
	}

	private String DisplayText() {
		return _displayText;
	}

	@Override
	protected String doInBackground(String... params) {
		return downloadMasterData();		
	}

	private JSonParsingUtil getJsonObject() {
		if (js == null) {
			js = new JSonParsingUtil();
		}
		return js;
	}

	private String downloadMasterData() {
		String result = null;
		try {
			// The query string is appended to _url in place, giving for example
			// SERIVCE_URL?header=H&body=B&footer=json.
			_url = _url + "?" + getQueryString();
			DialogInstance().setTitleMessage(DisplayText());
			result = HttpUtils.getHttpGetResponse(_url);
			String upperDisplayText = DisplayText().trim().toUpperCase();
			// This uses the same enum lookup as getQueryString; WORKSHEETS additionally records
			// the download date from the response.
			switch (DOWNLOADTYPE.valueOf(upperDisplayText)) {
			case WORKSHEETS:
				getJsonObject().parseJsonData(GetActivity().getActivity(),
						result);
				Utils.setDownloadDate(result);
				break;
			case MACROS:
				try {
					DBHelper db = DBInitializer.getDbHelper();
					// Existing rule items are deleted so that the parsed macros replace them; a
					// failed delete is ignored and parsing still runs.
					db.executeWithArgs("DELETE FROM ruleitems");
				} catch (Throwable e) {
				}
				getJsonObject().parseJsonData(GetActivity().getActivity(),
						result);
				break;
			case CATEGORY:
				// CATEGORY sends the GET a second time and uses only this response. The response
				// is parsed only when it is non-empty and HttpUtils.isValidResponseFromServer
				// accepts it.
				result = HttpUtils.getHttpGetResponse(_url);
				boolean isValid = (!StringUtil.isEmpty(result)) ? HttpUtils
						.isValidResponseFromServer(result) : false;
				if (isValid) {
					ParsingUtil parser = new ParsingUtil();
					// Items fill TEMPCATEGORYITEM and categories fill TEMPCATEGORY before the line
					// item search table is populated; a failure while populating is only logged.
					parser.processData(result, "Items", "TEMPCATEGORYITEM");
					parser.processData(result, "Category", "TEMPCATEGORY");
					try {
						Utils.populateLineItemSearchTable();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}

		} catch (Throwable e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	private String getQueryString() {
		// The three name/value rows become the header, body and footer parameters, in that order.
		String[][] arryStr = new String[3][2];
		arryStr[0][0] = "header";
		arryStr[0][1] = getHeader(SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password);
		arryStr[1][0] = "body";

		String docType = DisplayText().trim().toUpperCase();
		switch (DOWNLOADTYPE.valueOf(docType)) {
		case WORKSHEETS:
			arryStr[1][1] = StringUtil.getWorksheetDownloadXml();
			arryStr[2][0] = "footer";
			arryStr[2][1] = "json";
			break;
		case MACROS:
			arryStr[1][1] = StringUtil.getMacroDownloadXml();
			arryStr[2][0] = "footer";
			arryStr[2][1] = "json";
			break;
		case CATEGORY:
			// URL-encoded fixed date "01/01/2015 10:46:27 AM"
			arryStr[1][1] = "01%2F01%2F2015%2010%3A46%3A27%20AM";
			arryStr[2][0] = "footer";
			// An empty footer still produces a "footer=" parameter at the end of the query.
			arryStr[2][1] = "";
			break;
		}

		return getQueryStringForGetRequest(arryStr);
	}

	/**
	 * Maps the download type to the service document type, and priAcctCd is sent empty.
	 */
	private String getHeader(String agentID, String pwrd) {

		String docType = DisplayText().trim().toUpperCase();
		String tmp = "";
		switch (DOWNLOADTYPE.valueOf(docType)) {
		case WORKSHEETS:
			tmp = "DV_WORKSHEETS";
			break;
		case MACROS:
			tmp = "MACROSBYCODE";
			break;
		case CATEGORY:
			tmp = "MASTERDATA";
			break;
		}
		String franchise = StringUtil
				.forXML(SupervisorInfo.supervisor_franchise);
		String priAcctCd = "";
		String licKey = SupervisorInfo.supervisor_lickey;
		return StringUtil.getUrlHeader(GetActivity().getActivity(), agentID,
				pwrd, tmp, franchise, priAcctCd, licKey);
	}

	/**
	 * Make the String to pass as a HTTP Parameter string and return.
	 */
	private String getQueryStringForGetRequest(String[][] arryStr) {
		// Values are appended without URL encoding. For example, rows header=H, body=B,
		// footer=json build "header=H&body=B&footer=json&", and the substring then drops the final
		// "&".
		StringBuffer buff = new StringBuffer();
		for (String[] items : arryStr) {
			buff.append(items[0]).append("=").append(items[1]).append("&");
		}
		String tmp = buff.toString();
		return tmp.substring(0, tmp.length() - 1);
	}

	@Override
	protected void onPreExecute() {
		DialogInstance().show();
	}

	@Override
	protected void onPostExecute(String result) {
		DialogInstance().dismiss();
       // Success means "true" appears anywhere in the lower-cased result; any other non-empty
       // result is shown as the toast text itself.
       if (result != null && result.toLowerCase().indexOf("true") >= 0) {
				Utils.showToast(GetActivity().getActivity(),
						"Download completed", Toast.LENGTH_LONG);
			} else if (StringUtil.isEmpty(result)) {
				Utils.showToast(GetActivity().getActivity(), "No data found",
						Toast.LENGTH_LONG);
			} else {
				Utils.showToast(GetActivity().getActivity(), result,
						Toast.LENGTH_LONG);
		}
		// The parent is notified after every outcome, success or failure.
		Parent().postDownloadUiUpdate();
	}
}
