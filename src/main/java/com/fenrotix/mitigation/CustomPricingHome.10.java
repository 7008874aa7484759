package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.ui.NoSuggestionsWebView;
import com.fenrotix.mitigation.ui.event.MailServiceHandler;
import com.fenrotix.mitigation.util.Base64;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Fragment that shows a work authorization form in a web view. It handles the Yes/No checkbox
 * prompts, quote selection for mailing and signature email popups.
 */
public class CustomPricingHome extends Fragment implements View.OnClickListener,
		View.OnTouchListener, IPopupForListItems,CompoundButton.OnCheckedChangeListener,View.OnFocusChangeListener {
	private NoSuggestionsWebView _wViewHtml;
	private String _html;
	public String _selectedTemplateId;
	public String _woAuthId;
	private boolean sent = false;
	private int i = 0;
	private TextView tvHeaderQuoteMessage;
	public TextView tvVerMsg;
	QuotePopupCheckBoxHandler qc = new QuotePopupCheckBoxHandler();
	class SwitchChangeHandler implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// 8 and 0 are the values of View.GONE and View.VISIBLE. Checking "Show Others" reveals
			// the older quote rows and unchecking hides them again.
			int num = 8;
			if(isChecked)
				num=0;
			// Stops at length-2 so the last row, the final quote, is never hidden by this switch.
			for(int i=cbArr.length-2;i>=0;i--){
				cbArr[i].setVisibility(num);
				rbArr[i][0].setVisibility(num);
				rbArr[i][1].setVisibility(num);
			}	
		}
	}
 
	/**
	 * Shows the Yes/No/Cancel prompt for the checkbox item at index ctr.
	 */
	private void showCheckBoxDialog(final int ctr) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.termscondition);
		Button[] btnarray = new Button[3];
		for (int ctr2 = 0; ctr2 < 3; ctr2++)
			btnarray[ctr2] = new Button(getActivity());
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.LnAddItems);
		final ArrayList<WACheckBoxItem> _checkboxArr = loadCheckBoxItems();
		// When there are no items, the dialog below is still shown, but it has no buttons.
		if (_checkboxArr != null && _checkboxArr.size() > 0) {
			final int listSize = _checkboxArr.size();
			// An index one past the last item ends the Yes/No chain without showing another
			// dialog.
			if (ctr == listSize)
				return;
			dialog.setTitle(Utils.htmlspecialchars_decode_ENT_NOQUOTES(_checkboxArr.get(ctr).getTitle()));
			final WACheckBoxItem element = _checkboxArr.get(ctr);
			if (element == null)
				return;
			String code = element._btnText;
			if (!StringUtil.isEmpty(code)) {
				// Keeps only the text between the first pair of double quotes. That text is split
				// on '|' into at most one label per button, and a "-" label hides its button.
				code = code.substring(code.indexOf("\"") + 1, code.length());
				code = code.substring(0, code.indexOf("\""));
				StringTokenizer stk = new StringTokenizer(code, "|");
				int ctr2 = 0;
				while (stk.hasMoreTokens()) {
					String text = stk.nextToken();

					if ("-".equalsIgnoreCase(text))
						btnarray[ctr2].setVisibility(View.GONE);
					else
						btnarray[ctr2].setText(text);
					ctr2++;
				}
			} else {
				btnarray[0].setText("Yes");
				btnarray[1].setText("No");
				btnarray[2].setText("Cancel");
			}
			TextView tv;
			LinearLayout chkll = new LinearLayout(getActivity());
			chkll.setOrientation(LinearLayout.VERTICAL);
			TableRow tRow = new TableRow(getActivity());
			tv = new TextView(getActivity());
			tv.setPadding(20, 20, 5, 20);
			tv.setText(Utils.htmlspecialchars_decode_ENT_NOQUOTES(element
					.getText()));
			tv.setTextColor(Color.BLACK);
			TableRow.LayoutParams lp = new TableRow.LayoutParams(Utils.convertDpeqvPix(getActivity(),120), Utils.convertDpeqvPix(getActivity(),50),0.33f);
			btnarray[0].setLayoutParams(lp);
			btnarray[1].setLayoutParams(lp);
			btnarray[2].setLayoutParams(lp);
			btnarray[0].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Disabled items still show the answer in the web view, but it is not stored.
					if(!element._disabled)
						updateCheckBoxState(element._id, "1", _woAuthId);
					// On the last item the dialog only closes. Earlier items open the dialog for
					// the next index, so items are answered one after another.
					if (ctr == (listSize - 1)) {
						dialog.dismiss();
						setDialogNull(dialog);
						showSavedData(element._id, "true");
					} else {
						showSavedData(element._id, "true");
						dialog.dismiss();
						dialog.cancel();
						if (dialog != null) {
							setDialogNull(dialog);
							showCheckBoxDialog(ctr + 1);
						}
					}
				}

			});
			btnarray[1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(!element._disabled)
						updateCheckBoxState(element._id, "0", _woAuthId);
					if (ctr == (listSize - 1)) {
						dialog.dismiss();
						setDialogNull(dialog);
						showSavedData(element._id, "false");
					} else {
						showSavedData(element._id, "false");
						dialog.dismiss();
						dialog.cancel();
						if (dialog != null) {
							setDialogNull(dialog);
							showCheckBoxDialog(ctr + 1);
						}
					}
				}

			});
			// Cancel closes the dialog and ends the chain at the current item.
			btnarray[2].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					setDialogNull(dialog);
				}
			});
			chkll.addView(tv);
			tRow.addView(btnarray[0]);
			tRow.addView(btnarray[1]);
			tRow.addView(btnarray[2]);
			chkll.addView(tRow);
			ll.addView(chkll);
		}
		dialog.show();
	}
	/**
	 * Stores a checkbox answer for the given parent. val is "1" for Yes and "0" for No.
	 */
	protected void updateCheckBoxState(String id, String val, String parentId) {
		// Once the work authorization is saved, checkbox answers are no longer written.
		if(GenericDAO.isWorkAuthorizationSaved(parentId))
			return;
		WoTemplateCheckBox obj = GenericDAO.getCheckBoxState(parentId, id);	
		// Use the existing guid if found
		String guid = obj!=null?obj.get_guidTx():StringUtil.getGuid();
		// An existing record that is already checked causes the opposite Yes/No box of the same
		// template to be cleared, so at most one of the pair stays checked.
		if(obj!=null && ("1".equalsIgnoreCase(obj.get_checked()) ||
				"true".equalsIgnoreCase(obj.get_checked()))){
			// Uncheck the opposite checkbox.
			String ex = "chkYes".equalsIgnoreCase(id)?"chkNo":"chkYes";
			String[] params = {ex.toUpperCase(), Utils.getKeyValue("LOSSID"), parentId};
			final String mksql_Update = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',dirty=1,loss_guid='"+Utils.getKeyValue("LOSSID")+"' WHERE UPPER(CHECKBOX_ID)=? AND PARENT_ID=? AND TEMPLATE_ID=?";
			try {
				DBInitializer.getDbHelper().performFun2(mksql_Update, params);
			} catch (Throwable e) {
			}
		}
		// Failures are swallowed, and the loss timestamp below is updated even if the record was
		// not written.
		try {
			createCheckBoxRecord(guid,val,id);
		} catch (Throwable e) {
		}
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
	}
	private void showSavedData(final String id, final String val) {
		// WebView calls must run on the UI thread. The page's setCheckedTrue/setCheckedFalse
		// functions receive the id as a quoted literal.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("TRUE".equalsIgnoreCase(val))
					_wViewHtml.loadUrl("javascript:setCheckedTrue('" + id + "')");
				else
					_wViewHtml.loadUrl("javascript:setCheckedFalse('" + id + "')");
			}
		});		
	}   
	private void sendMail(){
		Intent i = new Intent(getActivity(),EmailActivity.class);
		i.putExtra("woguid", _woAuthId);
		i.putExtra("manualdata", true);
		i.putExtra("signature", true);
		Utils.changeActivity(getActivity(),i);	
	}
	/**
	 * Replaces each span carrying a data-source or datasource key with the HTML built for that
	 * key. Errors are printed and the text built so far is returned.
	 */
	private String replaceKeyMaps(String html){
		try {
			final Document doc = Jsoup.parse(html);
			String key;
			final Elements spans = doc.getElementsByTag("span");
			for (final Element sp : spans) {
				key = sp.attr("data-source");
				if (StringUtil.isEmpty(key))
					key = sp.attr("datasource");
				if (!StringUtil.isEmpty(key)) {
					final String resStr = Utils.createKeyMapHtml(key, getFields(html),getHeader(html));
					if (!StringUtil.isEmpty(resStr)) {
						final StringBuilder sb = new StringBuilder(html);
						final String kl = "data-source=\"" + key + "\"";
						int pos = html.indexOf(kl) + kl.length();
						String temp;
						StringBuilder mk = new StringBuilder();
						// Walk back to the opening '<' of the span tag
						while (pos > 0) {
							final char c = html.charAt(pos);
							mk.append(c);
							if(c=='<')
								break;
							pos--;
						}
						mk = mk.reverse();
						temp = mk.toString();
						int start = html.indexOf(temp);
						// The closing tag is searched in an upper-cased copy so "</span>" matches
						// in any case, and 7 is the length of "</SPAN>", so the replaced range
						// runs from the opening '<' through the end of the closing tag.
						int endPos = html.toUpperCase().indexOf("</SPAN>",start)+7;
						sb.replace(start,endPos,resStr);
						// html is reassigned after each replacement, so later spans are located,
						// and getFields/getHeader are computed, against the text that already
						// holds earlier replacements.
						html = sb.toString();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return html;
	}	
	public void setQuoteVersionMessage(final String message){
		this.tvVerMsg.setText(message);
		this.tvHeaderQuoteMessage.setText(message);
	}	
 	RadioButton[][] rbArr;
	CheckBox[] cbArr;
	/**
	 * Lists stored quote versions with a Clean/Markup choice and mails the selected one. Only the
	 * final quote is visible until "Show Others" is checked.
	 */
	private void showQuoteSelectionPopup(){
		final Dialog dlg = new Dialog(getActivity());
		final ArrayList<WoAuthType> templates = GenericDAO.getMappedTemplateNames(this._selectedTemplateId);
		if(templates==null || templates.size()<1)
			return;
		final WoAuthType obj = templates.get(0);
 		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.quoteselection);
		final TableLayout tl = (TableLayout) dlg.findViewById(R.id.lnrUnaffectedList);
 		tl.removeAllViews();
		dlg.setCanceledOnTouchOutside(false); 
		dlg.setCancelable(false);
		
		UIUtils.getDisplayMetrics(getActivity());
		int width = Utils.convertDpeqvPix(getActivity(),400);
		int height = Utils.convertDpeqvPix(getActivity(),300);		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width,height);
		LinearLayout ll = (LinearLayout) dlg.findViewById(R.id.lnRoot1); 
		ll.setLayoutParams(llp); 
		final EditText etEmailAddr = (EditText) dlg.findViewById(R.id.editText1);
		final EditText etEmailCc = (EditText) dlg.findViewById(R.id.editText2);
		final int storeCount = GenericDAO.getStoreCount(obj._guid_tx);
		// Both early returns leave the popup unshown and show no message.
		if(storeCount<=0)
			return;
		int arrayCount = storeCount-1;
		cbArr = new CheckBox[storeCount];
		for(int i=arrayCount;i>=0;i--){
			String txt;
			if(i==arrayCount)
				txt = "Quote#"+(i+1)+"(Final) ";
			else
				txt = "Quote#"+(i+1);
			cbArr[i] = new CheckBox(getActivity());
			cbArr[i].setText(txt);
			cbArr[i].setOnCheckedChangeListener(qc);
		}
		rbArr = new RadioButton[storeCount][2];
		boolean uiEventActuallyRan = false;
		// Reverse order.
		for(int i=arrayCount;i>=0;i--){
			TableRow tr = new TableRow(getActivity());
			RadioGroup rg = new RadioGroup(getActivity());
			rbArr[i][0] = new RadioButton(getActivity());
			rbArr[i][1] = new RadioButton(getActivity());
			rbArr[i][0].setText("Clean");
			rbArr[i][1].setText("Markup");
 			rg.addView(rbArr[i][0]);
			rg.addView(rbArr[i][1]);
			rg.setOrientation(LinearLayout.HORIZONTAL);
			tr.addView(cbArr[i]);
			cbArr[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
			tr.addView(rg);
			tl.addView(tr);
			// The toggle is added only once, and only when there is more than one quote.
			if(!uiEventActuallyRan && cbArr.length>1) {
				CheckBox chk = new CheckBox(getActivity());
				chk.setText("Show Others");
				TableRow tRow = new TableRow(getActivity());
				tRow.addView(chk);
				tl.addView(tRow);
				chk.setOnCheckedChangeListener(new SwitchChangeHandler());
				uiEventActuallyRan = true;
			}
		}
		if(cbArr.length>1){
			for(int i=cbArr.length-2;i>=0;i--){
				cbArr[i].setVisibility(View.GONE);
				rbArr[i][0].setVisibility(View.GONE);
				rbArr[i][1].setVisibility(View.GONE);
			}	
		}		
		// The final quote's row never shows the Clean/Markup choice.
		rbArr[cbArr.length-1][0].setVisibility(View.GONE);
		rbArr[cbArr.length-1][1].setVisibility(View.GONE);
		
		Button btnCancel = (Button)dlg.findViewById(R.id.buttonFactorDetails);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();	
			}
		}); 
		Button btnSend = (Button)dlg.findViewById(R.id.button1);
		btnSend.setText("Send Mail");
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtil.isEmpty(etEmailAddr.getText().toString())){ 
					Utils.showToast(getActivity(), "Please enter an email address");
					etEmailAddr.requestFocus();
					return;
				}
				else if (!StringUtil.isEmailValid(etEmailAddr.getText().toString())){
					Utils.showToast(getActivity(), "Please enter a valid email address");
					etEmailAddr.requestFocus();
					return;
				}
				else if (StringUtil.isEmpty(etEmailCc.getText().toString()))
					sendQuoteMail(dlg, obj._guid_tx,etEmailAddr.getText().toString(),"");
				else if (StringUtil.isEmailValid(etEmailCc.getText().toString())){
					sendQuoteMail(dlg, obj._guid_tx,etEmailAddr.getText().toString(),etEmailCc.getText().toString());
				}
				else{
					Utils.showToast(getActivity(), "Please enter a valid email address");
					etEmailCc.requestFocus();
					return;
				}
			}
		});
		final TextView tvMessage = (TextView) dlg.findViewById(R.id.textView3);
		tvMessage.setText("Select a quote");
		dlg.show();
	}	
	private void sendQuoteMail(Dialog dlg,String formId,String emailAddr,String emailAddrCc){
		int selectedQuote = -1;
		// If several boxes are checked, the highest index wins.
		for(int i=0;i<cbArr.length;i++){
			if(cbArr[i].isChecked())
				selectedQuote = i;
		}
		if(selectedQuote >-1){
			String markup = "";
			// A single quote is always sent as "C". With more quotes, Clean gives "C", Markup
			// gives "F", and neither leaves markup empty, so a prompt is shown instead.
			if(cbArr.length>1 && !rbArr[selectedQuote][0].isChecked()){
				if(rbArr[selectedQuote][1].isChecked())
					markup="F";
			} else
				markup="C";
			if(StringUtil.isEmpty(markup))
				Utils.showToast(getActivity(), "Please select Clean or Markup for Quote#"+(selectedQuote+1));
			else{
				dlg.dismiss();
				// The quote number passed on is 1-based, matching the "Quote#" labels.
				startMailService(selectedQuote+1,markup,formId,emailAddr,emailAddrCc);
			}	
		}else
			Utils.showToast(getActivity(), "Please select a quote");
	}	
	/**
	 * The form id, format and version are encoded and passed to MailServiceHandler along with the
	 * addresses.
	 */
	private void startMailService(int selectedQuote,String markup,String formId,String emailAddr,String emailAddrCc){
		final String fid = "\""+formId+"\"";
		final String mkup = "\""+markup+"\"";
		final String sqt = "\""+selectedQuote+"\"";
		// For formId "abc", markup "F" and quote 2 this builds [{id:"abc",format:"F",version:"2"}]
		// before Base64 encoding.
		String jasonObject = "[{id:"+fid+",format:"+mkup+",version:"+sqt+"}]";
		final String encoded = Base64.encodeToString(jasonObject.getBytes(), 2); 
		final MailServiceHandler handler = new MailServiceHandler(getActivity(),emailAddr,"","",encoded,emailAddrCc,"",String.valueOf(selectedQuote));
		handler.execute("");
	}

 	/**
 	 * Lists the form's signatures as checkboxes tagged with their guids. Sending passes the chosen
 	 * guids, the email ids and the notes to showAlert.
 	 */
 	private void showSendMailPopup(){
		  
		final ArrayList<SignatureType> arr = GenericDAO.getWoSignatures(_woAuthId,_html);
		if(arr==null || arr.size()<=0){
			Utils.showToast(getActivity(), "Form has no signatures or all signatures have been signed");
			return;
		}
		final Dialog dlg = new Dialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCanceledOnTouchOutside(false); 
		dlg.setCancelable(false);
		dlg.setContentView(R.layout.sendmailpopup);
		final DisplayMetrics metrics = UIUtils.getDisplayMetrics(getActivity());
		// The dialog takes two thirds of the screen in each direction, e.g. 1080x1920 gives
		// 720x1280.
		int width = metrics.widthPixels*2/3;
		int height = (metrics.heightPixels*2/3);		
		  
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,height);
		final LinearLayout ll = (LinearLayout) dlg.findViewById(R.id.lnRoot1); 
		ll.setLayoutParams(lp); 
		final CheckBox _selectAllBx = (CheckBox) dlg.findViewById(R.id.checkBox1);
		final LinearLayout llm = (LinearLayout)dlg.findViewById(R.id.lnrUnaffectedList);
		llm.removeAllViews();
		final EditText etEmailIds = (EditText) dlg.findViewById(R.id.editTextEmailIds);
		etEmailIds.setText(StringUtil.toString(GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1").getEmailTx()));
		final EditText etNotes = (EditText) dlg.findViewById(R.id.editTextNotes);
		CheckBox cbox;
 		TableRow tr ;
		final ArrayList<CheckBox> alCbox = new ArrayList<CheckBox>();
		for (SignatureType signatureType : arr) {
			tr = new TableRow(getActivity());
			cbox = new CheckBox(getActivity());
			boolean isEmailed = false;
			isEmailed = GenericDAO.isSignatureEmailed(signatureType.get_guidText(), _woAuthId, Utils.getKeyValue("LOSSID"));
			String signatureName = signatureType.get_signName();
			cbox.setTag(signatureType.get_guidText());
			if(isEmailed) {
				cbox.setText(Html.fromHtml("<font color='blue'> "+signatureName+"</font> {already sent}"));
			}
			else {
				cbox.setText(signatureName);
			}
			tr.addView(cbox);
 			llm.addView(tr);
			alCbox.add(cbox);
			// Customer, home owner and insured signatures are preselected. An already emailed
			// signature is always left unchecked, even when it matches one of these names.
			if(signatureType.get_signName().contains("Customer"))
				cbox.setChecked(true);
			else if(signatureType.get_signName().contains("Home Owner"))
				cbox.setChecked(true);
			else if(signatureType.get_signName().contains("Insured"))
				cbox.setChecked(true);
			if(isEmailed)
				cbox.setChecked(false);	
		}

		Button btnCancel = (Button)dlg.findViewById(R.id.buttonFactorDetails);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();	
			}
		});
		Button btnStart = (Button)dlg.findViewById(R.id.buttonSend);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtil.isEmpty(etEmailIds.getText().toString())) {
					Utils.showToast(getActivity(), "At least one email id is required");
					return;
				}
				boolean isAnyOneSelected = false;
				StringBuilder sb = new StringBuilder();
	      		for (CheckBox cb : alCbox) {
					if(cb.isChecked()) {
						sb.append(cb.getTag().toString()).append(",");
						isAnyOneSelected = true;
						if(GenericDAO.isSignatureEmailed(cb.getTag().toString(), _woAuthId, Utils.getKeyValue("LOSSID"))){
							// Records that at least one chosen signature was already emailed.
							sent  = true;
						}	
					}
				}
	      		if(!isAnyOneSelected) {
	      			Utils.showToast(getActivity(), "None selected");
	      			return;
	      		}
	      		// Removes the trailing comma, so tags g1 and g2 become "g1,g2". isAnyOneSelected
	      		// guarantees sb is not empty here.
	      		String sign = sb.deleteCharAt(sb.length()-1).toString();
				showAlert(sign, etEmailIds.getText().toString(), etNotes.getText().toString(), dlg);
			}
    	});
		_selectAllBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button,boolean checked) {
				for (CheckBox cb : alCbox) {
					cb.setChecked(checked);
				}	
			}
		});
		// The select-all listener stays wired, but the box is hidden, so users cannot trigger it.
		_selectAllBx.setVisibility(View.GONE);
		dlg.show();
	}			
	private void showMailConfirmationPopup(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Signatures for this form have been already sent.  If you wish to send again press Ok else press Cancel");
		// Ok reopens the signature selection popup, so signatures that were already sent can be
		// sent again.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showSendMailPopup();
			} 
		});
  		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
}
