package com.fenrotix.mitigation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkAuthUtils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.EntityDecoder;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fragment that shows a work-authorization template in a WebView and saves its control values into
 * WORKAUTHORIZATION_TEMPLATE_DETAILS. Rows are keyed by template id, job number and key code.
 * _woAuthId and _lastSelectedNodeId are static, so every instance shares them.
 */
public class WoTemplateActivity extends Fragment implements View.OnClickListener {

	private WebView _wViewHtml;
	public static String _woAuthId;
	private Button _btnWoSave;
	public static String _lastSelectedNodeId;
	private String _html;
	private ArrayList<String> _radioButtonData = new ArrayList<String>();
	private ArrayList<String> _dropDownData = new ArrayList<String>();
	boolean saveOnExit = false;
    ArrayList<String> _textAreaData = new ArrayList<String>();
    ArrayList<String> _textBoxData = new ArrayList<String>();
    ArrayList<String> _divData = new ArrayList<String>();
    int visibilityCode = 0;
	public boolean formDirty = false;

    /**
     * Each entry is "id|value". Returns false when the list is empty, or when the authorization is
     * already saved and visibilityCode is 0. Otherwise it returns true even if an insert or update
     * failed, because those errors are swallowed.
     */
    private boolean saveControlData(final ArrayList<String> controlIds, final String controlType, String msg) {
        boolean flag = false;

        // A saved authorization accepts edits here only when visibilityCode is 1.
        if(GenericDAO.isWorkAuthorizationSaved(_woAuthId) && visibilityCode == 0)
            return flag;

        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

        for (String controlData : controlIds) {

            // StringTokenizer skips empty tokens and every token after the first overwrites the
            // value. So "a||b" gives value "b", "a|b|c" gives "c", "|x" gives id "x" with an empty
            // value, and "a" alone gives an empty value.
            StringTokenizer dataToken = new StringTokenizer(controlData, "|");
            int i = 0;
            String controlId = "";
            String controlValue = "";

            while (dataToken.hasMoreTokens()) {
                if (i == 0) {
                    controlId = dataToken.nextToken();
                } else {
                    controlValue = dataToken.nextToken();
                }
                i++;
            }

			try {
				if(!StringUtil.isEmpty(controlValue)){
                    controlValue = StringUtil.forXML(Utils.getEncodingValue(controlValue)).replace("\n", "&#xA;").replace("\r", "&#xD;").replace("\r\n", "&#xD;&#xA;");
				}
			} catch (Throwable th) {
				//do nothing
			}

            // The existence check picks insert or update. The update matches on template id, job
            // number and keycode only, not on keytype.
            if (!GenericDAO.isControDataCreated(_woAuthId,
                    loss.get_loss_nm(), controlId, controlType)) {

                String woAuthStoreId = GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"), _woAuthId, 1);

                ContentValues cv = new ContentValues();
                cv.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
                cv.put("WA_TEMPLATE_ID", _woAuthId);
                cv.put("JOBNO", loss.get_loss_nm());
                cv.put("FRANID", loss.get_franid());
				// Text box ids ending in CNTL are stored upper-cased, matching the upper-cased ids
				// that appendDynamicRows writes into rebuilt rows.
				if (visibilityCode == 1 && controlType.equalsIgnoreCase("TB") && controlId.toUpperCase().endsWith("CNTL")) {
					controlId = controlId.toUpperCase();
				}
                cv.put("KEYCODE", controlId);
                try {
                    if(!StringUtil.isEmpty(controlValue)) {
                        controlValue = StringUtil.forXML(Utils.getEncodingValue(controlValue))
                                .replace("\n", "&#xA;")
                                .replace("\r", "&#xD;")
                                .replace("\r\n", "&#xD;&#xA;");
                    }
                } catch (Throwable th) {
                    //do nothing
                }
                cv.put("VALUE", controlValue);
                cv.put("ACTIVE", "true");
                // Epoch milliseconds at insert time, stored as text.
                cv.put("WA_TEMPLATE_DET_ID_NB", "" + Calendar.getInstance().getTimeInMillis());
                cv.put("CREATED_BY", SupervisorInfo.supervisor_name);
                cv.put("CREATION_DT", StringUtil.getUTCTime2());
                cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
                cv.put("WO_STORE_ID_TX", woAuthStoreId);
                cv.put("KEYTYPE", controlType);
                cv.put("DIRTY", 1);
                try {
                    CustomSQLHelper.insertRowsToWoTemplateDetails(cv);
                } catch (Throwable th) {
                    //do nothing
                }
            } else {
                ContentValues cv = new ContentValues();
                cv.put("KEYCODE", controlId);
                cv.put("KEYTYPE", controlType);
                cv.put("DIRTY", 1);
                try {
                    if(!StringUtil.isEmpty(controlValue)) {
                        controlValue = StringUtil.forXML(controlValue.replaceAll("%26", "&amp;"));
                    }
                }catch (Throwable th) {
                    //do nothing
                }
                cv.put("VALUE", controlValue);

                String whereClause = "WA_TEMPLATE_ID=? AND JOBNO=? and "
                        + "keycode=?";

                String[] whereClausePara = {_woAuthId,
                        loss.get_loss_nm(), controlId};

                try {
                    DBHelper dbHelper = DBInitializer.getDbHelper();
                    dbHelper.updateRow2("WORKAUTHORIZATION_TEMPLATE_DETAILS", cv, whereClause, whereClausePara);
                } catch (Throwable th) {
                    //do nothing
                }
            }

            // The loss timestamp is touched once per control entry, not once per call.
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

            if (controlType.equalsIgnoreCase("DPD")) {
                updateDivStatus();
            }
			
			// evaluateJavascript has to run on the UI thread. Its callback fires after this method
			// has returned, once for every entry in the list.
			if (visibilityCode == 1) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// The page comes back as a JSON string literal, quoted and escaped, which
						// is why the receivers call unescapeJava.
						_wViewHtml.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].outerHTML+'</html>'); })();",
								new ValueCallback<String>() {
									@Override
									public void onReceiveValue(String html) {

										Log.d("HTML", html);
										getDynRowsToSave(html);
									}
								});
							}
						});
			}
            flag = true;
        }
        return flag;
    }
	
	private void updateDivStatus()
	{
		org.jsoup.nodes.Document doc = Jsoup.parse(_html);
        Elements divs = doc.getElementsByTag("div");
        for(org.jsoup.nodes.Element div : divs){
           String id = div.attr("id");
		}
	}
	
    private boolean saveTextAreaInfo(String msg) {

        return saveControlData(_textAreaData, "TA", msg);
    }

    private boolean saveTextBoxInfo(String msg) {

        return saveControlData(_textBoxData, "TB", msg);
    }

    /**
     * Unlike saveControlData, this has no visibilityCode bypass, and entries with an empty value
     * are skipped. An existing checkbox guid is reused, so saving again passes the same guid
     * rather than a new one.
     */
    private boolean saveRadioButtonInfo(String msg) {

        boolean flag = false;
        if (GenericDAO.isWorkAuthorizationSaved(_woAuthId))
            return flag;


        for (String rButtonInfo : _radioButtonData) {

            StringTokenizer rbDataToken = new StringTokenizer(rButtonInfo, "|");
            int i = 0;
            String rbId = "";
            String rbSelValue = "";
            while (rbDataToken.hasMoreTokens()) {
                if (i == 0) {
                    rbId = rbDataToken.nextToken();
                } else {
                    rbSelValue = rbDataToken.nextToken();
                }
                i++;
            }

            if (StringUtil.isEmpty(rbSelValue))
                continue;

			try {
				if(!StringUtil.isEmpty(rbSelValue)){
					rbSelValue = StringUtil.forXML(Utils.getEncodingValue(rbSelValue)).replace("\n", "&#xA;").replace("\r", "&#xD;").replace("\r\n", "&#xD;&#xA;");
				}
			} catch (Throwable th) {
				//do nothing	
			}

            String chkBoxGuid = "";
            WoTemplateCheckBox chkObj = GenericDAO
                    .getCheckBoxState(_woAuthId, rbId);

            if (chkObj != null) {
                chkBoxGuid = chkObj.get_guidTx();
            } else {
                chkBoxGuid = StringUtil.getGuid();
            }

            try {
                createCheckBoxRecord(chkBoxGuid, rbSelValue, rbId);

                flag = true;
            } catch (Throwable th) {
                // a failed record resets the result
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Keyed by iframe id. Duplicate ids keep the last src, and jsoup gives "" for a missing
     * attribute, so iframes without an id share the "" key.
     */
    private HashMap<String, String> getIFrameSrcNames() {
        HashMap<String, String> ifrmList = new HashMap<String, String>();

        org.jsoup.nodes.Document doc = Jsoup.parse(_html);
        Elements iFrms = doc.getElementsByTag("iframe");

        for (org.jsoup.nodes.Element ele : iFrms) {
            String src = ele.attr("src");
            String ifrmId = ele.attr("id");

            ifrmList.put(ifrmId, src);
        }

        return ifrmList;
    }

    /**
     * Maps select id to its data-script attribute. A missing attribute maps to "", and duplicate
     * ids keep the last entry.
     */
    private HashMap<String, String> getDataScriptNames() {
        HashMap<String, String> ddList = new HashMap<String, String>();

        org.jsoup.nodes.Document doc = Jsoup.parse(_html);
        Elements ddElements = doc.getElementsByTag("select");

        for (org.jsoup.nodes.Element ele : ddElements) {
            String src = ele.attr("data-script");
            String id = ele.attr("id");

            ddList.put(id, src);
        }
        return ddList;
    }

    /**
     * Ids are returned in document order. A textarea without an id contributes "".
     */
    private ArrayList<String> getTextAreaKeys() {

        ArrayList<String> taList = new ArrayList<String>();

        org.jsoup.nodes.Document doc = Jsoup.parse(_html);
        Elements taElements = doc.getElementsByTag("textarea");

        for (org.jsoup.nodes.Element ele : taElements) {
            taList.add(ele.attr("id").toString());
        }
        return taList;
    }


    /**
     * Only inputs whose type is "text", in any case, are included. An input with no type attribute
     * is left out because attr returns "".
     */
    private ArrayList<String> getTextBoxKeys() {
        ArrayList<String> tbList = new ArrayList<String>();

        org.jsoup.nodes.Document doc = Jsoup.parse(_html);
        Elements tbElements = doc.getElementsByTag("input");

        for (org.jsoup.nodes.Element ele : tbElements) {
            if (ele.attr("type").equalsIgnoreCase("text")) {
                tbList.add(ele.attr("id").toString());
            }
        }
        return tbList;
    }

    /**
     * Same rule as getTextBoxKeys, but for type "radio".
     */
    private ArrayList<String> getRadioButtonKeys() {
        ArrayList<String> rbList = new ArrayList<String>();

        org.jsoup.nodes.Document doc = Jsoup.parse(_html);
        Elements rbElements = doc.getElementsByTag("input");

        for (org.jsoup.nodes.Element ele : rbElements) {
            if (ele.attr("type").equalsIgnoreCase("radio")) {
                rbList.add(ele.attr("id").toString());
            }
        }
        return rbList;
    }

    private boolean saveDropDownData(String msg) {

        return saveControlData(_dropDownData, "DPD", msg);
    }

    private boolean saveDivData(String msg) {

        return saveControlData(_divData, "VIS", msg);
    }


    /**
     * Reads only the first matching row. Returns "" when there is no row or the query fails.
     */
    private String wfItemKey() {

        String _divKeys = "";
        Cursor cursor = null;
        String selectQuery = "SELECT WORKFLOW_ITEM_KEY FROM WORK_AUTH_TYPE WHERE GUID_TX=?";
        SQLiteDatabase db = null;

        String[] selParam = {_woAuthId};
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(selectQuery, selParam);
            if (cursor.moveToNext()) {
                _divKeys = cursor.getString(0);
            }
        } catch (Throwable th) {
            //nothing to do
        }
        GenericDAO.closeCursor(cursor);
        return _divKeys;

    }

    /**
     * For each span with data-source, falling back to datasource, the text from the span's opening
     * '<' to the next "</SPAN>" (case-insensitive) is replaced with generated key-map HTML. The
     * document is parsed once, while index searches run on the progressively rewritten htmlPage.
     */
    private String replaceKeyMaps(String htmlPage) {
        try {
			Document doc = Jsoup.parse(htmlPage);
			Elements divs = doc.getElementsByTag("span");
			String dataSource;
			for (Element div : divs) {

				dataSource = div.attr("data-source");

				if (StringUtil.isEmpty(dataSource))
					dataSource = div.attr("datasource");
				String selector = div.attr("id");
				if (StringUtil.isEmpty(dataSource))
					continue;

				String spanTagHtml = Utils.createKeyMapHtml(dataSource, Utils.getFields(htmlPage, "span[id=" + selector + "]"), Utils.getHeader(htmlPage, "span[id=" + selector + "]"));

				if (StringUtil.isEmpty(spanTagHtml))
					continue;

				StringBuilder sBuilder = new StringBuilder(htmlPage);

				String srContent = "data-source=" + "\"" + dataSource + "\"";
				// This lands just past the closing quote of the data-source attribute.
				int srIndx = htmlPage.indexOf(srContent) + srContent.length();

				StringBuilder srcLastChar = new StringBuilder();

				// walk back to the opening '<' of the tag that holds the data source
				char charSeq;
				while (srIndx > 0) {
					charSeq = htmlPage.charAt(srIndx);
					srcLastChar.append(charSeq);
					if (charSeq == '<')
						break;
					srIndx--;
				}

				// After reversing, this is the tag text from '<' through the attribute, such as
				// <span id="a" data-source="b". Its first occurrence in the page marks where the
				// replacement starts.
				srcLastChar.reverse();
				int lastIndx = htmlPage.indexOf(srcLastChar.toString());
				int spnIndx = htmlPage.toUpperCase().indexOf("</SPAN>", lastIndx);

				// 7 is the length of "</SPAN>", so the closing tag is replaced as well.
				sBuilder.replace(lastIndx, spnIndx + 7, spanTagHtml);

				htmlPage = sBuilder.toString();
			}

            return htmlPage;

        } catch (Exception exe) {
            exe.printStackTrace();
        }
        return htmlPage;
    }

    /**
     * The input needs a literal "<BODY>" with no attributes and a "</BODY>", matched
     * case-insensitively. If either is missing, indexOf yields -1 and substring throws. The slice
     * keeps both tags and drops the JSON quotes around the page.
     */
    private String getDynRowsToSave(String str) {

        str = StringEscapeUtils.unescapeJava(str);
        String strUpper = str.toUpperCase();
		Log.d("Data", str);
        String bodyStartTag = "<BODY>";
        int indx = strUpper.indexOf(bodyStartTag);
        String bodyEndTag = "</BODY>";
        int endIndx = strUpper.indexOf(bodyEndTag) + bodyEndTag.length();

        str = str.substring(indx, endIndx);
        // The result carries < as %3C, > as %3E and &nbsp; as %26nbsp;.
        str = str.replace("<", "%3C");
        str = str.replace(">", "%3E");
        str = str.replace("&nbsp;", "%26nbsp;");
        Log.d("data", str);
        return str;
    }

	/**
	 * Snapshots the whole live page asynchronously and stores it under rowId, using the same
	 * encoding as getDynRowsToSave.
	 */
	private void appendNewRow(final String rowId)
    {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				_wViewHtml.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].outerHTML+'</html>'); })();",
					new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String html) {

						Log.d("HTML", html);
						html = StringEscapeUtils.unescapeJava(html);
						html = html.replace("<", "%3C");
						html = html.replace(">", "%3E");
						html = html.replace("&nbsp;", "%26nbsp;");
						Utils.saveLastDynamicRow(_woAuthId,html,rowId);
					}
				});
			}
		});
	}
	
    /**
     * The order of steps matters. Dynamic rows are appended and hex entities decoded before any
     * token replacement, so tokens inside those rows are replaced too. Manual data is hidden only
     * when rowState is not 1 and manualData is true.
     */
    private void appendDynamicRowsToStore(String rId, int rowState, boolean manualData) {
		String printHtml = GenericDAO.getWoAuthTemplate(_woAuthId).get_wo_template_descr();
		if(StringUtil.isEmpty(printHtml)) {
            return;
		}

        printHtml = Utils.appendDynamicRowsToStore(printHtml,_woAuthId);
        printHtml = EntityDecoder.hexaCharToHtml(printHtml);
        printHtml = printHtml.replace("%26#xA;","");
		
		String replacedHTML = printHtml.replace("%26nbsp;", " ");
		
        if (rowState != 1 && manualData) {
            replacedHTML = DrawActivity.hideManualDataInfo(replacedHTML, _woAuthId);
        }

        replacedHTML = WorkAuthUtils.replaceLossProperties(replaceKeyMaps(replacedHTML));
        replacedHTML = WorkAuthUtils.fillFranchiseInfo(replacedHTML);
        replacedHTML = WorkAuthUtils.setOwnerAddressInfo(replacedHTML);
        replacedHTML = WorkAuthUtils.setOwnerPhone(replacedHTML);
        replacedHTML = WorkAuthUtils.fillInsuranceCompanyInfo(replacedHTML);
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        String adjustmentToken = "&pound;&pound;Adjuster Name&pound;&pound;";
        replacedHTML = replace(replacedHTML, adjustmentToken, "");
        // Each token is replaced twice, once as the raw pound sign and once as the &pound; entity,
        // because either form can appear in the template.
        String tagFranId = "\u00a3\u00a3FranId\u00a3\u00a3";
        String tagFranIdValue = loss.get_franid();
        replacedHTML = replace(replacedHTML, tagFranId, tagFranIdValue);
		tagFranId = "&pound;&pound;FranId&pound;&pound;";
        replacedHTML = replace(replacedHTML, tagFranId, tagFranIdValue);
        String tagPACId = "\u00a3\u00a3PAC\u00a3\u00a3";
        String tagPACIDValue = loss.get_pri_acct_cd();
        replacedHTML = replace(replacedHTML, tagPACId, tagPACIDValue);
		tagPACId = "&pound;&pound;PAC&pound;&pound;";
        replacedHTML = replace(replacedHTML, tagPACId, tagPACIDValue);
           try
            {
                // Every exact "display: none;" is removed so hidden sections appear in the stored
                // copy. If either call throws, replacedHTML keeps its last assigned value and
                // processing continues.
                replacedHTML = replacedHTML.replaceAll("display: none;", "");
                replacedHTML = WorkAuthUtils.replaceDynamicProperties(replacedHTML);
            }
            catch(Exception e)
            {  
                e.printStackTrace();
            }
     
        // '>' and '<' are replaced before '&'. Their outputs contain no '&', so nothing is encoded
        // twice: <b> becomes %26lt;b%26gt;.
        printHtml = replacedHTML.replace(">", "%26gt;").replace("<", "%26lt;").replace("&", "%26amp;").replace("\"", "%26quot;").replace("\u00a3", "%26pound;");
		
		
        ContentValues cval = new ContentValues();
        cval.put("GUID_TX", rId);
		cval.put("PROJECT_ID_TX",Utils.getKeyValue("LOSSID"));
		cval.put("TEMPLATE_ID_TX",_woAuthId);
		cval.put("TEMPLATE_DESC",printHtml);
        cval.put("ACTIVE", "1");
        cval.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        cval.put("TIMESTAMP", StringUtil.getUTCTime2());
        cval.put("CREATION_DT", StringUtil.getUTCTime2());
        cval.put("TAG", 1);
        cval.put("DIRTY", 1);
		try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            dbHelper.updateRow2("WORKAUTHORIZATION_SAVETEMPLATE_STORE", cval, "GUID_TX=?", rId);
		}catch (Throwable th) {
            th.printStackTrace();
        }
    }

    // Rebuilds the stored dynamic rows and inserts them before the end of the first tab's tbody.
    private String appendDynamicRows(String html) {
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        String propertyId = loss.get_guid_tx();
        StringBuilder sb = new StringBuilder(html);
        String upperHtml = html.toUpperCase();
        String endTbodyTag = "</TBODY>";
        // Without the tab1 marker, tab1Start is -1, indexOf treats that as 0, and the rows go
        // before the first </TBODY>. With no </TBODY> at all, insert(-1) throws, the error is
        // swallowed and html is returned unchanged.
        int tab1Start = upperHtml.indexOf("<TBODY ID=\"TBODY_TAB1\"");
        int tab1Txt = upperHtml.indexOf(endTbodyTag, tab1Start);

        String[] searchParam = {_woAuthId, loss.get_loss_nm()};
        Cursor cursor = null;
        try {
            StringBuilder appendValue = new StringBuilder();
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String rowSql = "SELECT KEYCODE FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE  WA_TEMPLATE_ID=? AND JOBNO=? " +
                    "AND UPPER(KEYTYPE)='ROW'  AND " +
                    "(IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') " +
                    "ORDER BY CREATION_DT";

            cursor = dbHelper.getWritableDatabase().rawQuery(rowSql, searchParam);
            while (cursor.moveToNext()) {
				String rowId = cursor.getString(0);
                appendValue.append("<tr id=\"" + rowId + "\">");

                String columnSql = "SELECT KEYCODE,KEYTYPE FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE  WA_TEMPLATE_ID=? AND JOBNO=?" +
                        " AND UPPER(KEYTYPE) like ? AND UPPER(KEYCODE) LIKE ? AND" +
                        " (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

                String[] paramList = {_woAuthId, loss.get_loss_nm(), "COL%", rowId.toUpperCase() + "_COL%"};

                Cursor col_cursor = null;
                try {

                    col_cursor = dbHelper.getWritableDatabase().rawQuery(columnSql, paramList);

                    while (col_cursor.moveToNext()) {
                        String colId = col_cursor.getString(0);
						String colType = col_cursor.getString(1);

						appendValue.append("<td id=\"" + colId + "\">");
						Cursor tbItems = null;
                        try {
                        	
							String sql = "SELECT KEYCODE FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE  WA_TEMPLATE_ID=? AND JOBNO=?" +
                                " AND UPPER(KEYTYPE)='TB' AND UPPER(KEYCODE) = ?"+
								" AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
                            String[] searchParamTb = {_woAuthId, loss.get_loss_nm(), colId.toUpperCase() + "_CNTL"};
                        tbItems = dbHelper.getWritableDatabase().rawQuery(sql, searchParamTb);
                        if(tbItems.moveToNext()){
							appendValue.append("<input type=\"text\" id=\"" + tbItems.getString(0).toUpperCase() + "\">");
							appendValue.append("</td>");
						} else {
                            Cursor chkBoxItems = null;
                            try{
                                    String[] searchParamChkBox = {_woAuthId, propertyId, colId.toUpperCase() + "_CNTL"};
                                    String chkBoxSql = "SELECT CHECKBOX_ID,CHECKED FROM WATemplateCheckBoxDetail WHERE  TEMPLATE_ID=? AND PARENT_ID=?" +
                                            " AND UPPER(CHECKBOX_ID) = ?"+
                                            " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
                                    chkBoxItems = dbHelper.getWritableDatabase().rawQuery(chkBoxSql, searchParamChkBox);
                                    if(chkBoxItems.moveToNext()){
                                        String checked = chkBoxItems.getString(1);
                                        // CHECKED counts as checked for "1" or "true" in any case.
                                        // If no checkbox record exists, an unchecked box is
                                        // emitted.
                                        if("1".equalsIgnoreCase(checked) || "TRUE".equalsIgnoreCase(checked))
                                            appendValue.append("<input checked type=\"checkbox\" id=\"" + chkBoxItems.getString(0).toUpperCase() + "\" onClick=\"chkBoxHandler(this)\" >");
                                        else
                                            appendValue.append("<input type=\"checkbox\" id=\"" + chkBoxItems.getString(0).toUpperCase() + "\" onClick=\"chkBoxHandler(this)\" >");
                                        appendValue.append("</td>");
                                    } else {
                                        appendValue.append("<input type=\"checkbox\" id=\"" + (colId+"_cntl").toUpperCase() + "\" onClick=\"chkBoxHandler(this)\" >");
                                        appendValue.append("</td>");
                                    }
                                } catch (Throwable th1) {
                                    //do noting
                                }
                            GenericDAO.closeCursor(chkBoxItems);

                        }
                        } catch (Throwable th) {
                            //do noting
                        }

                        GenericDAO.closeCursor(tbItems);

                    }
                    appendValue.append("</tr>");
                } catch (Throwable th) {
                    //do nothing
                }

                GenericDAO.closeCursor(col_cursor);
            }


            // Inserting before the closing tag places the rebuilt rows after the rows already in
            // the tbody.
            sb.insert(tab1Txt, appendValue.toString());
            html = sb.toString();

        } catch (Throwable th) {
            //do nothing
        }
        GenericDAO.closeCursor(cursor);

        return html;
    }

    /**
     * A clean form clears the shared ids and saves nothing. saveOnExit is set before performClick,
     * which runs the save listener synchronously, so the listener sees the caller's value.
     */
    public void saveDataOnTabChange(boolean value) {
		if(!formDirty){
            _woAuthId = "";
            _lastSelectedNodeId = "";
            return;
        }
        saveOnExit = value;
        _btnWoSave.performClick();
    }

}
