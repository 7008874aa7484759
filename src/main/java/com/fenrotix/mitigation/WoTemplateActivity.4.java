package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WaPredecessor;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkAuthUtils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

// A Fragment that loads a work authorization template into a web view and manages its
// checkboxes, signatures and manual data.
public class WoTemplateActivity extends Fragment implements View.OnClickListener{
	
	class WCCLT extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			// Returning true means the page's alert is handled here. result.confirm() must run or
			// the page's script stays blocked, so the dialog cannot be cancelled.
			new AlertDialog.Builder(getActivity()).setTitle("Alert").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setCancelable(false).create().show();

			return true;
		}
	}
	
	/**
	 * Static, so every instance of this fragment shares the same work authorization id.
	 */
	public static String _woAuthId;
	private WebView _wViewHtml;
	public Button _btnCheckBox;
	private String _html;
	private HashMap<String,String> _hmSgnIdAndName=new HashMap<String,String>();
	private String getWorkFlow="";
	private ArrayList<String> _radioButtonData = new ArrayList<String>();
	private ArrayList<String> _dropDownData = new ArrayList<String>();
	ArrayList<String> _textAreaData=new ArrayList<String>();
	ArrayList<String> _textBoxData=new ArrayList<String>();

	ArrayList<String> _divData=new ArrayList<String>();
    int visibilityCode=0;

    public void showTemplateData()
	{
		String templateHtml = GenericDAO.getTemplateStoreDataByVersion(_woAuthId, Utils.getKeyValue("LOSSID"),"1",1);
		
		if (!StringUtil.isEmpty(templateHtml)) {
			_html = templateHtml
					.replace("%26gt;", ">")
					.replace("%26lt;", "<")
					.replace("%26nbsp;", "&")
					.replace("%26pound;", "£")
					.replace("%26quot;", "\"")
					.replace("%26rsquo;", "'");
			
		}
		
		loadDefaultTemplateData(_woAuthId);

		replaceSignatureData();
		try {
			// Any occurrence of "head", even in body text, counts as present.
			if (_html != null && _html.toLowerCase().indexOf("head") < 0) {
				_html = "<head></head>" + _html;
			}
			_html = _html.replaceAll("&#39;", "'");
			_html = _html.replaceAll("%26#39;", "'");
			_html = _html.replaceAll("%26", "&amp;");
			appendJsFunctions();
			createCheckBoxItems();
			createSelectTagItems();
			createTextAreaItems();
			
			if(StringUtil.isEmpty(GenericDAO.isCustomPricingTemplate(_woAuthId))){
				fillSignatureInfo2(_woAuthId);
				
			}else{
				fillSignatureInfo2(_woAuthId);
			}
			
			// An unsaved authorization always gets manual data filled. A saved one gets it only
			// when visibilityCode is 1, otherwise it is hidden.
			if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId)){
				if(WorkAuthUtils.isTexasWokAuthPage(_woAuthId)){
					Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
			    	   String identificationStr=StringUtil.toString(loss.get_loss_nm());
			    	   if(!StringUtil.isEmpty(identificationStr))
			    		    createIdentificationRecord(loss);
			    }
				fillManualDataInfo(_woAuthId);
		    }
			else{
				if(visibilityCode==1){
					if(WorkAuthUtils.isTexasWokAuthPage(_woAuthId)){
						Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
				    	if(!StringUtil.isEmpty(StringUtil.toString(loss.get_loss_nm())))
				    		createIdentificationRecord(loss);
				    }
					fillManualDataInfo(_woAuthId);
				}
				else
					hideManualDataInfo(_woAuthId);
					}
		
			// Stores the checked state of each dialog checkbox that is checked and not yet saved,
			// while the authorization is unsaved.
			markAsChecked();
			
		// markAsChecked skips ids already saved, so this second call is true only when it stored a
		// new checked state. Only then is the checkbox html rebuilt.
		if(markAsChecked()){
			createCheckBoxItems();
		}
		
		// The checkbox button shows only when the template has dialog checkboxes and the
		// authorization is not yet saved.
		if(createCheckBoxItemsForDialog().size()>0){
		if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
			_btnCheckBox.setVisibility(View.VISIBLE);
		} else {
			_btnCheckBox.setVisibility(View.GONE);
		}
		}else
			_btnCheckBox.setVisibility(View.GONE);
		
		

		} catch (Throwable e) {
			e.printStackTrace();
		}
		try{
			// A failure here only skips the layout change, and the page still loads.
			_wViewHtml.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		 
		// Clears the cache and history left by any earlier page before loading.
		_wViewHtml.clearCache(true);
		_wViewHtml.clearHistory();
		_wViewHtml.setWebChromeClient(new WCCLT());
		_wViewHtml.setWebViewClient(new WVCLT());
		_wViewHtml.getSettings().setJavaScriptEnabled(true);
	 	
	 	// The bridge call in the template is rewritten into a message "id~ADDNEW" on the page's
	 	// port. This is done last, on the final html.
	 	final String keyCode="jb.setAddNewCalled(\"true\", tr.id);";
	 	final String keyCode_IE="port.postMessage(tr.id+'~ADDNEW');";
	 	
	 	_html=_html.replace(keyCode, keyCode_IE);
	 	
	 	_wViewHtml.loadDataWithBaseURL("", _html, "text/html", "utf-8", "");
	}

	private void replaceSignatureData(){
		
		if(!_hmSgnIdAndName.isEmpty()){
	  	for(String keyText: _hmSgnIdAndName.keySet()){	
	  		String id=keyText.toString();
			String signName=_hmSgnIdAndName.get(id);
			if(!WorkAuthUtils.isElectronicConsentForm(_woAuthId)){
				
				if(!GenericDAO.isSignatureSigned(signName,_woAuthId)){
					if(!GenericDAO.isSignatureEmailed(signName,_woAuthId,Utils.getKeyValue("LOSSID"))){
						// The id goes into the regex unquoted. In the replacement, "\\*" yields a
						// literal '*', so "**id**" stays visible inside the link. Highlighted
						// means neither signed nor emailed.
						_html=_html.replaceAll("\\*\\*"+id+"\\*\\*","<mark><font color='blue'><a href='#' onClick=\"return showLink('"+id+"')\">\\*\\*"+id+"\\*\\*</a></font></mark>");
					}
					else{
						 // Emailed but not yet signed gets the coloured background instead of the
						 // highlight.
						 _html=_html.replaceAll("\\*\\*"+id+"\\*\\*","<span style='background-color: #FA6849'><font color='blue'><a href='#' onClick=\"return showLink('"+id+"')\">\\*\\*"+id+"\\*\\*</a></font></span>");
					}
						
				}else{
					_html=_html.replaceAll("\\*\\*"+id+"\\*\\*","<a href='#' onClick=\"return showLink('"+id+"')\">\\*\\*"+id+"\\*\\*</a>");
				}
			}else{
				// On an electronic consent form, a locked template leaves the "**id**"
				// placeholders as plain text.
				if(!WorkAuthUtils.isTemplateLocked()){
					if(!GenericDAO.isSignatureSigned(signName,_woAuthId)){
						
						 if(!GenericDAO.isSignatureEmailed(signName,_woAuthId,Utils.getKeyValue("LOSSID"))){
							 _html=_html.replaceAll("\\*\\*"+id+"\\*\\*","<mark><font color='blue'><a href='#' onClick=\"return showLink('"+id+"')\">\\*\\*"+id+"\\*\\*</a></font></mark>");
						}
						else{
							 _html=_html.replaceAll("\\*\\*"+id+"\\*\\*","<span style='background-color: #FA6849'><font color='blue'><a href='#' onClick=\"return showLink('"+id+"')\">\\*\\*"+id+"\\*\\*</a></font></span>");
						}
							
					}else{
						_html=_html.replaceAll("\\*\\*"+id+"\\*\\*","<a href='#' onClick=\"return showLink('"+id+"')\">\\*\\*"+id+"\\*\\*</a>");
					}
					
				}
			}
	
		}
		}
	}

	private void createIdentificationRecord(Loss loss) {
	
		DBInitializer.getDbHelper();
		final ContentValues values = new ContentValues();
		
		try {
			// JOBNO stores the raw loss name, but VALUE stores it with "%26" turned into "&amp;"
			// and then XML-escaped.
			String value = loss.get_loss_nm().replaceAll("%26", "&amp;");
			  String val=StringUtil.forXML(value);
			  long tRecCreatelong =Calendar.getInstance().getTimeInMillis();
		      String tRecCreateTime=StringUtil.getUTCTime2();
		      values.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
		      values.put("WA_TEMPLATE_ID", _woAuthId);
		      values.put("JOBNO", loss.get_loss_nm());
		      values.put("FRANID", SupervisorInfo.supervisor_franchise);
		      values.put("KEYCODE", "identification number");
		      values.put("VALUE", val);
		      values.put("ACTIVE", "true");
		      values.put("WA_TEMPLATE_DET_ID_NB", "");
		      values.put("CREATED_BY", SupervisorInfo.supervisor_name);
		      values.put("CREATION_DT", tRecCreateTime);
		      values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		      // ContentValues keeps the last put for a key, so this timestamp replaces the empty
		      // string set above.
		      values.put("WA_TEMPLATE_DET_ID_NB",  tRecCreatelong + "");
		      values.put("DIRTY", 1);
		      
			
				// Rows are keyed by template id, job number and key code, so repeated loads update
				// the existing row instead of inserting another.
				if (!GenericDAO.isManualDataCreated(_woAuthId, loss.get_loss_nm(), "identification number")){
					
					CustomSQLHelper.insertRowsToWoTemplateDetails(values);
				
				}else{
					updateRow(_woAuthId,loss.get_loss_nm(),"identification number",val);
				}
		} catch (Throwable e) {
				e.printStackTrace();
		}
	}
	
	private void updateRow(String woId,String job_no,String code,String data){
		
		   // Argument order must match the placeholders: VALUE first, then the three WHERE
		   // columns. Failures are ignored.
		   String whereArgs[] = { data, woId, job_no, code };
	       StringBuilder sb1 = new StringBuilder();
			sb1.append("UPDATE WORKAUTHORIZATION_TEMPLATE_DETAILS SET VALUE=?,dirty=1");
			sb1.append(" WHERE WA_TEMPLATE_ID=? AND JOBNO=? AND KEYCODE=?");
		try {
			DBInitializer.getDbHelper().performFun2(sb1.toString(), whereArgs);
		} catch (Throwable e) {
			
		}
	}
	
	
	private boolean markAsChecked(){
		ArrayList<WACheckBoxItem> checkBoxs = createCheckBoxItemsForDialog();
		
		boolean isChecked = false;
		if (checkBoxs != null && checkBoxs.size() > 0) {
			if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {

				for (WACheckBoxItem ob : checkBoxs) {
					String id1 = ob._id;
					
					if (!GenericDAO.isCheckBoxSaved(id1, _woAuthId)) {
						if (ob._checked) {
							try {
								DBInitializer.getDbHelper();
								String tID = StringUtil.getGuid();
								createCheckBoxRecord(tID, "1", id1);
								isChecked = true;
							} catch (Throwable e) {
								
							}
						}
					}
				}
			}
		}
		return isChecked;
		
	}
	
	private void createCheckBoxRecord(String checkBoxId ,String checkedState,String formId) {
		
		Utils.createCheckBoxRecord(checkBoxId, checkedState, formId, _woAuthId);
	}
	
	
	private void createCheckBoxItems() {
      
		
		 try {
	            String upperHTML = _html.trim().toUpperCase();
	            int cursor = 0;
	            String refineHTML = "";
	            ArrayList<WACheckBoxItem> chkList = new ArrayList<WACheckBoxItem>();
	            while (cursor >= 0) {
	                
	                cursor = upperHTML.indexOf("<INPUT ", cursor);
	                if (cursor >= 0) {
	                    int iEnd = upperHTML.indexOf(">", cursor);
	                    if (iEnd >= 0) {
	                        refineHTML = upperHTML.substring(iEnd + 1);
	                        String trimmed = StringUtil.trimLeft(refineHTML);
	                        if (trimmed.indexOf("</INPUT>") == 0) {
	                            // Moves iEnd onto the closing "</INPUT>" that follows the tag. For
	                            // example, with '>' at 40, two spaces and then "</INPUT>" at 43 to
	                            // 50, iEnd becomes 40 + 2 + 8 = 50.
	                            iEnd += refineHTML.length() + 8 - trimmed.length();
	                        }                        
	                        // Indices come from the trimmed upper-case copy, so they map onto
	                        // _html only while _html starts without leading whitespace.
	                        String chkHTML = _html.substring(cursor, iEnd + 1);
	                        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
	                        WACheckBoxItem chk = new WACheckBoxItem(_woAuthId,loss.get_guid_tx(), false, chkHTML);
	                        chkList.add(chk);

	                        cursor = iEnd;
	                    } else {
	                        cursor = -1;
	                    }
	                }
	            }
	            // replace each raw input tag with its rendered checkbox html
	            for (WACheckBoxItem chk : chkList) {
	                // Pattern.quote makes the tag's characters literal. Every identical tag is
	                // replaced by the same rendered checkbox.
	                String rawHTML = Pattern.quote(chk.ActualHTML());
	                _html = _html.replaceAll(rawHTML, chk.toString());
	            }

	        } catch (Throwable e) {
	            e.printStackTrace();
	        }
	    
	}

    /**
     * Electronic consent forms need the confirmation popup before the signature screen opens.
     */
    private void showSignatureScreen(Intent intent,String signId,String signName)
	{
		intent.putExtra("storeVersionNum", 1);
		intent.putExtra("html", _html);
		intent.putExtra("woguid", _woAuthId);
		intent.putExtra("signid", signId);
		intent.putExtra("signname", signName);

		intent.putExtra("completed", false);
		intent.putExtra("WorkFlow", getWorkFlow);
		intent.putStringArrayListExtra("textArea",_textAreaData);
		intent.putStringArrayListExtra("textBox",_textBoxData);
		intent.putStringArrayListExtra("radioData",_radioButtonData);
		intent.putStringArrayListExtra("dropDown", _dropDownData);
		intent.putStringArrayListExtra("divData", _divData);
		ArrayList<String> arrList = Utils.getFields(_html,"span[id=custompricing]");
		ArrayList<String> arrList_head = Utils.getHeader(_html,"span[id=custompricing]");
		
		intent.putStringArrayListExtra("fields",arrList);
		intent.putStringArrayListExtra("header", arrList_head);
		
		if(!WorkAuthUtils.isElectronicConsentForm(_woAuthId))
			Utils.changeActivity(getActivity(), intent);
		else{
				showElectronicConsentPopup(intent);
		}
	}

	/**
	 * Same as the overload above, with the html source passed as an extra.
	 */
	private void showSignatureScreen(Intent intent,String signId,String signName, String htmlSource)
	{
		intent.putExtra("HTMLSOURCE", htmlSource);
		intent.putExtra("storeVersionNum", 1);
		intent.putExtra("html", _html);
		intent.putExtra("woguid", _woAuthId);
		intent.putExtra("signid", signId);
		intent.putExtra("signname", signName);

		intent.putExtra("completed", false);
		intent.putExtra("WorkFlow", getWorkFlow);
		intent.putStringArrayListExtra("textArea",_textAreaData);
		intent.putStringArrayListExtra("textBox",_textBoxData);
		intent.putStringArrayListExtra("radioData",_radioButtonData);
		intent.putStringArrayListExtra("dropDown", _dropDownData);
		intent.putStringArrayListExtra("divData", _divData);
		ArrayList<String> arrList = Utils.getFields(_html,"span[id=custompricing]");
		ArrayList<String> arrList_head = Utils.getHeader(_html,"span[id=custompricing]");
		intent.putStringArrayListExtra("fields",arrList);
		intent.putStringArrayListExtra("header", arrList_head);
		if(!WorkAuthUtils.isElectronicConsentForm(_woAuthId))
			Utils.changeActivity(getActivity(), intent);
		else{
				showElectronicConsentPopup(intent);
		}
	}
	
	private void showElectronicConsentPopup(final Intent intent){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
 
        // set title
        alertDialogBuilder.setTitle("Confirm");
 
        // set dialog message
        alertDialogBuilder
                .setMessage("I hereby agree to all of the above and that the Email address that I have provided above is true and correct. Once documents have been completed and signed, I can also view, download or print the complete, signed documents being provided to the Email address listed above.")
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    // Only "Yes" moves on. "No" just closes the popup.
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, go to next screen
                    	Utils.changeActivity(getActivity(), intent);
                    }
                  })
                .setNegativeButton("No",null);
 
                // If this button is clicked, do nothing.(Close this popup)
                
 
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
 
        // show it
        alertDialog.show();	
	}
	
	
	/**
	 * An unsaved predecessor always triggers the toast, but only message type "H" blocks.
	 */
	private boolean isPredecessorFormSigned(){
		boolean isSigned=true;
		
		WaPredecessor wp=GenericDAO.getWaPredecessor(_woAuthId);
		
		if(wp!=null && !GenericDAO.isWorkAuthorizationSaved(wp.get_predWaId())){
			Utils.showToast(getActivity(), wp.get_msg());
			
			if("H".equalsIgnoreCase(wp.get_msgType())){
				isSigned=false;
			}
		}
		
		return isSigned;
	}
	

	private ArrayList<String> _requiredIds;
	private ArrayList<String> _selectedIds;
	ArrayList<WACheckBoxItem> alCBoxItems;
	
	private void setMarkedCheckBoxCount() {
		_selectedIds = new ArrayList<String>();
		ArrayList<WACheckBoxItem> alCBoxItems =  loadCheckBoxItems();
		
		if(alCBoxItems!=null && alCBoxItems.size()>0){
			for(WACheckBoxItem item:alCBoxItems){
				if(isCheckBoxChecked(item.ID())){
					_selectedIds.add(item.ID());
				}
			}
		}
	}
	
	
	
	/**
	 * A missing row counts as unchecked. Only "true" or "1", in any case, count as checked.
	 */
	private boolean isCheckBoxChecked(String chkId) {
		String val = "";
		WoTemplateCheckBox wtc = GenericDAO.getCheckBoxState(_woAuthId, chkId);
		if (wtc != null) {
			val = StringUtil.toString(wtc.get_checked());
		}

		if ("true".equalsIgnoreCase(val) || "1".equalsIgnoreCase(val)) {
			return true;
		}

		return false;
	}

	/**
	 * The first successful parse is cached. A null result is not kept, so a failed parse is
	 * retried on the next call.
	 */
	private ArrayList<WACheckBoxItem> loadCheckBoxItems() {
		if (alCBoxItems == null)
			alCBoxItems = createCheckBoxItemsForDialog();
		return alCBoxItems;
	}
	
	private ArrayList<WACheckBoxItem> createCheckBoxItemsForDialog() {

		try {
			String upperHTML = _html.trim().toUpperCase();
			String refineHTML = "";
			ArrayList<WACheckBoxItem> chkList = null;

			// Required ids are rebuilt on every parse. isRequiredCheckboxesChecked depends on the
			// most recent parse.
			_requiredIds = new ArrayList<String>();
			chkList = new ArrayList<WACheckBoxItem>();

			int cursor = 0;

			while (cursor >= 0) {

				cursor = upperHTML.indexOf("<SPAN", cursor);
				if (cursor >= 0) {
					
					String btnTextReq = "";
					String type = "";
					String title = "";

					int iEnd = upperHTML.indexOf(">", cursor);
					if (iEnd >= 0) {
						refineHTML = upperHTML.substring(cursor, iEnd + 1);
						
						int ix1 = refineHTML.indexOf("BTNTEXT=");
						if (ix1 >= 0) {
							int ix2 = refineHTML.indexOf(">", ix1);
							// Keeps everything from "BTNTEXT=" up to the tag's '>', including the
							// attribute name itself.
							btnTextReq = refineHTML.substring(ix1, ix2);
						}
						ix1 = refineHTML.indexOf("TYPE");
						if (ix1 >= 0) {
							// Assumes TYPE and TITLE values are in double quotes. Both are read
							// from the upper-case copy, so title is upper case.
							int ix2 = refineHTML.indexOf("\"", ix1) + 1;
							int ix3 = refineHTML.indexOf("\"", ix2);
							type = refineHTML.substring(ix2, ix3);

							ix1 = refineHTML.indexOf("TITLE");
							if (ix1 >= 0) {
								ix2 = refineHTML.indexOf("\"", ix1) + 1;
								ix3 = refineHTML.indexOf("\"", ix2);
								title = refineHTML.substring(ix2, ix3);

								int iEnd1 = upperHTML.indexOf("<INPUT", cursor);

								if (iEnd1 >= 0) {
									iEnd = upperHTML.indexOf("</SPAN>", iEnd1);

									if (iEnd >= 0) {
										refineHTML = upperHTML.substring(iEnd + 1);
										String trimmed = StringUtil.trimLeft(refineHTML);
										if (trimmed.indexOf("</INPUT>") == 0) {
											iEnd += refineHTML.length() + 8 - trimmed.length();
										}
										// upperHTML was trimmed on both ends, but only leading
										// whitespace shifts offsets, so trimming the left of _html
										// keeps iEnd1 and iEnd aligned.
										refineHTML = StringUtil.trimLeft(_html).substring(iEnd1,iEnd);
										// Without a link, the message is the text after the last
										// '>'. With a link, it is the text after the first "/>".
										String msgHTML = StringUtil.trimLeft(!refineHTML.contains("<a href") ? refineHTML.substring(refineHTML.lastIndexOf(">") + 1, refineHTML.length()): refineHTML.substring(refineHTML.indexOf("/>") + 2,refineHTML.length()));
										
										if (msgHTML.contains("&NBSP;")|| msgHTML.contains("&nbsp;")) {
											msgHTML = msgHTML.replaceAll("&nbsp;", " ").trim();
										}
										if (refineHTML.contains("<a href")) {								
											msgHTML = replaceTextForManualData(msgHTML);
										}
										final Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
										WACheckBoxItem chk = new WACheckBoxItem(_woAuthId, loss.get_guid_tx(), false, refineHTML, title, msgHTML, btnTextReq);
										
										if (chk._isRequired) {
											_requiredIds.add(chk._id);
										}

										chkList.add(chk);
									}
								}
							}
						}
						// Without TYPE and TITLE, iEnd is still the span's '>', so scanning
						// resumes after it. If no "</SPAN>" follows the input, iEnd is -1 and the
						// loop ends.
						cursor = iEnd;
					}
				}

			}
			
			return chkList;
			

		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Any parsing exception yields null rather than a partial list.
		return null;
		
	}
	
	
	/**
	 * Keeps the text before the first '<'. A "##key##" is swapped for the stored "TB" manual
	 * value, or left as "##key##" when none exists. For example, "Job <a>##PO##</a>" with PO
	 * stored as 1234 gives "Job  1234".
	 */
	private String replaceTextForManualData(String msgHTML){
		String resultStr = "";
		String chkStr = msgHTML;
		int i1 = chkStr.indexOf("<");
		resultStr = chkStr.substring(0, i1);

		int i2 = chkStr.indexOf("##");

		if (i2 > 0) {
			int i3 = chkStr.lastIndexOf("##");
			if (i3 > i2) {
				String msg = StringUtil.trimLeft(chkStr);
				msg = msg.substring(i2 + 2, i3);
				String tKey = msg;
				msg = GenericDAO.getManualDataUsingKey(_woAuthId, msg, "TB");
				if (!StringUtil.isEmpty(msg)) {
					resultStr += " " + msg;
				} else {
					resultStr += "##" + tKey + "##";
				}
				return resultStr;
			}
		} else {
			int i4 = chkStr.indexOf(">");
			if (i4 > 0) {
				int i5 = chkStr.lastIndexOf("<");
				if (i5 > i4) {
					String msg = StringUtil.trimLeft(chkStr);
					msg = msg.substring(i4 + 1, i5);
					if (!StringUtil.isEmpty(msg)) {
						resultStr += " " + msg;
						return resultStr;
					}
				}
			}
		}
		// Falls through with a trailing space when neither a key nor inner text was found.
		return resultStr+" ";
	}
	
	
	private void showNextDialog(){
		
		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		builder1.setMessage("Are you sure you want to continue without signing "
				+ "electronically? All documentation will have to be signed "
				+ "physically from this point on.");
		builder1.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The template is locked before reloading, so the reload renders the
						// locked state.
						lockTemplate();
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								loadData(_woAuthId);
								
							}
						});
						
					}
				});

		builder1.setNegativeButton("No", null);
		builder1.show();
	}
	
	private void lockTemplate(){
		WorkAuthUtils.lockTemplate();
	}
	
	/**
	 * With no required checkboxes this passes. On the Texas page any one checked required box is
	 * enough. Otherwise every required box must be checked. Ids compare case-insensitively.
	 */
	private boolean isRequiredCheckboxesChecked(){
		boolean isValid=false;
		setMarkedCheckBoxCount();
		if(_requiredIds==null || _requiredIds.size()==0){
			return true;
		}
		if(WorkAuthUtils.isTexasWokAuthPage(_woAuthId)){
			// any one required checkbox being checked is enough
			boolean flg=false;
			for (String s : _requiredIds) {
				for (String s1 : _selectedIds) {
					if(s.equalsIgnoreCase(s1)){
						isValid=true;
						flg=true;
						break;
					}
				}
				if(flg){
					flg=false;
					break;
				}
			}
		}else{
		
		// every required checkbox has to be checked
		for(String s:_requiredIds){
			isValid=false;
			for(String s1:_selectedIds){
				if(s.equalsIgnoreCase(s1)){
					isValid= true;
					break;
				}
			}
			if(!isValid){
				break;
			}
		}
		}
		
		
		return isValid;
	}
	
}
