package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.beans.SketchDetails;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.ui.ManualEntryDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang3.StringEscapeUtils;

public class WoTemplateActivity extends Fragment implements View.OnClickListener 
{
	private WebView _wViewHtml;
	private String[] _templateNames;
	private StateListItem[] _sil;
	public  Button _btnManualData;
	public  Button _btnCheckBox;
	private ImageButton _ibFontMinus;
	private ImageButton _ibFontPlus;
	private ImageView _btnPrint;
	public  Button _btnCancel;
	public  Button _btnSendMail;
	public static String _woAuthId;
	private ArrayList<WoAuthType> _alWoTemp;
	private String _html;
	private String _tempHtml;
	private Paint mPaint = new Paint();
	private ArrayList<String> _tempFileNames = new ArrayList<String>(); 
	private Bitmap _bitMap;
	boolean isEntered=false;
	public String _lastSelectedId;
	private String getWorkFlow="";
	private ArrayList<String> _radioButtonData = new ArrayList<String>();
	private ArrayList<String> _dropDownData = new ArrayList<String>();
	private int _sigWidth=150,_sigHeight=60;
	int storeVersionNum = 1;
	


	/**
	 * On OK, opens DrawActivity with the current form state. When visibilityCode is 0 only the
	 * stored _html is passed. Otherwise the live page is read from the WebView first, and its body
	 * is passed as HTMLSOURCE.
	 */
	private void showSignatureConfirmPrompt(String message,final String _woAuthId ,final String signGuid,final String id) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(Messages.SIG_CLICK_WITHOUT_ENTERINGVAL);
		builder.setTitle("Warning");
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int whichButtonPressed) 
			{
				if (whichButtonPressed == DialogInterface.BUTTON_POSITIVE) {
					
						if(visibilityCode==0)
						{
							Intent collectIntent = new Intent(getActivity(),DrawActivity.class);
							_lastSelectedId=_woAuthId;
							collectIntent.putExtra("storeVersionNum", 1);
							collectIntent.putExtra("html", _html);
							collectIntent.putExtra("woguid", _woAuthId);
							collectIntent.putExtra("signid", signGuid);
							collectIntent.putExtra("signname", id);
							collectIntent.putExtra("completed",false);
							collectIntent.putExtra("WorkFlow",getWorkFlow);
							collectIntent.putStringArrayListExtra("textArea",_textAreaData);
							collectIntent.putStringArrayListExtra("textBox", _textBoxData);
							collectIntent.putStringArrayListExtra("radioData", _radioButtonData);
							collectIntent.putStringArrayListExtra("dropDown", _dropDownData);
							collectIntent.putStringArrayListExtra("divData",_divData);
							
							ArrayList<String> fields = Utils.getFields(_html, "span[id=custompricing]");
							ArrayList<String> header = Utils.getHeader(_html, "span[id=custompricing]");
	
							collectIntent.putStringArrayListExtra("fields",fields);
							collectIntent.putStringArrayListExtra("header", header);
							Utils.changeActivity(getActivity(), collectIntent);
							
						}						
						else
						{
						// evaluateJavascript must run on the UI thread. Its callback receives the
						// result as a JSON-quoted string, which is why unescapeJava is applied
						// below.
						getActivity().runOnUiThread(new Runnable() 
						{
							  @Override
							    public void run() {
							        _wViewHtml.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].outerHTML+'</html>'); })();",
							                new ValueCallback<String>() {
							            @Override
							            public void onReceiveValue(String html) {
							                
							            	Log.d("HTML", html);
							                String tag ;
							    			String data = html;
							    			data = StringEscapeUtils.unescapeJava(data);
							                int sInd = data.toUpperCase().indexOf("<BODY>");
							                // Adding 7, the length of "</BODY>", keeps the closing
							                // tag inside the substring. The match is on a bare
							                // <BODY> tag only.
							                int eInd = data.toUpperCase().indexOf("</BODY>") + 7;
							                Log.d("Data", data);
							                data = data.substring(sInd, eInd);	
							                // Angle brackets and &nbsp; are percent-encoded, with
							                // & becoming %26, so DrawActivity receives the markup
							                // in this encoded form.
							                data = data.replace("<", "%3C");
							                data = data.replace(">", "%3E");
							                data = data.replace("&nbsp;", "%26nbsp;");
							                tag = data;
							                Log.d("data", tag);
											Intent collectIntent = new Intent(getActivity(),DrawActivity.class);
											_lastSelectedId=_woAuthId;
											collectIntent.putExtra("HTMLSOURCE", tag);
											collectIntent.putExtra("storeVersionNum", 1);
											collectIntent.putExtra("html", _html);
											collectIntent.putExtra("woguid", _woAuthId);
											collectIntent.putExtra("signid", signGuid);
											collectIntent.putExtra("signname", id);
											collectIntent.putExtra("completed",false);
											collectIntent.putExtra("WorkFlow",getWorkFlow);
											collectIntent.putStringArrayListExtra("textArea",_textAreaData);
											collectIntent.putStringArrayListExtra("textBox", _textBoxData);
											collectIntent.putStringArrayListExtra("radioData", _radioButtonData);
											collectIntent.putStringArrayListExtra("dropDown", _dropDownData);
											collectIntent.putStringArrayListExtra("divData",_divData);
											
											ArrayList<String> fields = Utils.getFields(_html, "span[id=custompricing]");
											ArrayList<String> header = Utils.getHeader(_html, "span[id=custompricing]");
					
											collectIntent.putStringArrayListExtra("fields",fields);
											collectIntent.putStringArrayListExtra("header", header);
											Utils.changeActivity(getActivity(), collectIntent);
							            }
							        });
						}
							    
						});
						}

				}
			}
		});
		builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int whichButtonPressed)
			{
			}
		});
		builder.show();
	}
	
	/**
	 * Set from GenericDAO in fillManualDataInfo. A value of 0 selects the inert links for emailed
	 * forms and the stored-html path in the signature prompt.
	 */
	int visibilityCode = 0;

	/**
	 * Stores one checkbox state for this template and the current loss. A null state from
	 * GenericDAO means no row exists yet, so one is inserted; otherwise the row is updated.
	 * Checking a box also clears its Yes/No partner.
	 */
	private void storeDataInCheckBoxTable(String objectId, String checked,String date) 
	{
		ContentValues cv;
		String sqlquery;
		String l_sup_id = SupervisorInfo.supervisor_id;
		String lossid;
		String storeGuid;
		String objectData="chkYes";
		String checkBoxState = GenericDAO.getCheckBoxState(_woAuthId,objectId);
		if (checkBoxState == null) 
		{
			lossid = Utils.getKeyValue("LOSSID");
			storeGuid = GenericDAO.getStoreGuid(lossid, _woAuthId, 1);
			cv = new ContentValues();
			cv.put("GUID_TX", StringUtil.getGuid());
			cv.put("CHECKBOX_ID", objectId);
			cv.put("TEMPLATE_ID", _woAuthId);
			cv.put("PARENT_ID", lossid);
			cv.put("PARENT_TYPE", "LOSS");
			cv.put("CHECKED", checked);
			cv.put("CREATION_USER_ID", l_sup_id);
			cv.put("CREATION_DT", date);
			cv.put("UPDATE_USER_ID", l_sup_id);
			cv.put("UPDATE_DT", date);
			cv.put("ACTIVE", "1");
			cv.put("WO_STORE_ID_TX", storeGuid);
			cv.put("DIRTY", 1);
			cv.put("LOSS_GUID", lossid);
			

			sqlquery = "INSERT INTO WATemplateCheckBoxDetail(GUID_TX,CHECKBOX_ID,TEMPLATE_ID,"
					+ "PARENT_ID,PARENT_TYPE,CHECKED,CREATION_USER_ID,CREATION_DT,"
					+ "UPDATE_USER_ID,UPDATE_DT,ACTIVE,WO_STORE_ID_TX,DIRTY,LOSS_GUID) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Any failure here is swallowed, so neither the row nor the loss timestamp is updated.
			try 
			{
				SQLiteStatement insert =DBInitializer.getDbHelper().db.compileStatement(sqlquery);
				insert.clearBindings();
				insert.bindString(1, StringUtil.getGuid());
				insert.bindString(2,objectId);
				insert.bindString(3,_woAuthId);
				insert.bindString(4,lossid);
				insert.bindString(5, "LOSS");
				insert.bindString(6,checked);
				insert.bindString(7, l_sup_id);
				insert.bindString(8, date);
				insert.bindString(9, l_sup_id);
				insert.bindString(10,date);
				insert.bindString(11,"1");
				insert.bindString(12, storeGuid);
				insert.bindString(13,"1");
				insert.bindString(14, lossid);
				insert.executeInsert();
				Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
			} catch (Throwable ex) {
			}
			
			DBHelper dbHelper=DBInitializer.getDbHelper();
			if ("1".equalsIgnoreCase(checked)|| "true".equalsIgnoreCase(checked)) 
			{	
				// Yes and No are exclusive. A checked "chkYes" clears CHKNO, and any other id
				// clears CHKYES. The match uses UPPER(CHECKBOX_ID), so the case of stored ids does
				// not matter.
				String cbColumn = "chkYes".equalsIgnoreCase(objectId) ? "chkNo" : "chkYes";
				lossid=Utils.getKeyValue("LOSSID");
				objectData=cbColumn.toUpperCase();
				
				String [] ss= {objectData,Utils.getKeyValue("LOSSID"),_woAuthId};
				
				sqlquery = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',DIRTY='1',LOSS_GUID='"+lossid+"',WO_STORE_ID_TX='"+storeGuid+"' WHERE UPPER(CHECKBOX_ID)=?"+ " "	
						+ "AND PARENT_ID=? AND TEMPLATE_ID=?";				
				try 
				{
					dbHelper.performFun2(sqlquery, ss);
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
				} catch (Throwable ex) 
				{
				}
			}
		}

		//update
		else 
		{
			lossid = Utils.getKeyValue("LOSSID");
			storeGuid = GenericDAO.getStoreGuid(lossid, _woAuthId, 1);
			// values are bound as parameters rather than concatenated into the statement
			String[] dataList = new String[] { checked, storeGuid, lossid, Utils.getKeyValue("LOSSID"),_woAuthId, objectId};
			
			// The placeholders bind in dataList order: CHECKED, WO_STORE_ID_TX, LOSS_GUID,
			// PARENT_ID, TEMPLATE_ID, CHECKBOX_ID.
			StringBuilder sb = new StringBuilder("UPDATE WATemplateCheckBoxDetail");
			sb.append(" SET CHECKED=?,WO_STORE_ID_TX=?,DIRTY='1',LOSS_GUID=?");
			sb.append(" WHERE PARENT_ID=? AND TEMPLATE_ID=? AND CHECKBOX_ID=?");
			DBHelper dbHelper=DBInitializer.getDbHelper();
			try 
			{
			     dbHelper.performFun2(sb.toString(),dataList);
				 Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

			} catch (Throwable e) 
			{
				e.printStackTrace();
			}
			if ("1".equalsIgnoreCase(checked)|| "true".equalsIgnoreCase(checked)) 
			{
				String cbColumn = "chkYes".equalsIgnoreCase(objectId) ? "chkNo"	: "chkYes";
				objectData=cbColumn.toUpperCase();
				
				String [] ss= {objectData,Utils.getKeyValue("LOSSID"),_woAuthId};
				
				sqlquery = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',DIRTY='1',LOSS_GUID='"+lossid+"',WO_STORE_ID_TX='"+storeGuid+"' WHERE UPPER(CHECKBOX_ID)=?"	+ " "
						+ "AND PARENT_ID=? AND TEMPLATE_ID=?";				
				try 
				{
					dbHelper.performFun2(sqlquery, ss);
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
				} 
				catch (Throwable ex)
				{
				}
			}
		}
	}

	
	/**
	 * Loads the templates into _templateNames and _sil. If templates exist for some franchise but
	 * none for this one, it hides every action button and returns a message. Otherwise it returns
	 * "".
	 */
	private String populateList()
	{
	    int aa=0;
		_alWoTemp = GenericDAO.getWoAuthTemplatesForAllFran();
		if(_alWoTemp!=null && _alWoTemp.size()>0)
		{
			_alWoTemp = GenericDAO.getWoAuthTemplates();
			if(_alWoTemp==null || _alWoTemp.size()==0)
			{  
			    try
			    {
			    		String aaa = Utils.getKeyValue("QUICKMENUINDEX");
			    		// A missing or non-numeric QUICKMENUINDEX leaves aa at 0.
			    		aa = Integer.parseInt(aaa);
			    }catch(Exception e){}
	    		
	    		if(aa ==CachedInfo._woAuthTabActivity)
	    		{
	    			isEntered=true;
	    		}
			    
	    		_btnManualData.setVisibility(View.GONE);
				_btnCheckBox.setVisibility(View.GONE);
				_btnSendMail.setVisibility(View.GONE);
				_btnCancel.setVisibility(View.GONE);
				_btnPrint.setVisibility(View.GONE);
				_ibFontMinus.setVisibility(View.GONE);
				_ibFontPlus.setVisibility(View.GONE);
				return "Templates not found against this specific franchise";
			}

			// _templateNames and _sil are parallel arrays in the order of _alWoTemp.
			int count = _alWoTemp.size();
			_templateNames = new String[count];
			_sil = new StateListItem[count];

			int c = 0;
			for (WoAuthType wt : _alWoTemp)
			{
				_templateNames[c] = wt._wo_name;
				_sil[c] = new StateListItem(wt._wo_name, wt._guid_tx);
				c++;
			}
			
			
		}
		else
		{
			//Getting the Quick Menu index.
		    try
		    {
		    	String aaa = Utils.getKeyValue("QUICKMENUINDEX");
		    	aa = Integer.parseInt(aaa);
		    }catch(Exception e){}
    		
    		if(aa ==CachedInfo._woAuthTabActivity)
    		{
    			isEntered=true;
    		}
		    
    		return "";
		}
		return "";
	}
	
	ArrayList<String>  _textAreaData = new ArrayList<String>();
	ArrayList<String> _textBoxData = new ArrayList<String>();
	ArrayList<String> _divData = new ArrayList<String>();

	/**
	 * 
	 * @param objectId
	 */
	public void fillManualDataInfo(String objectId) 
	{
		//get the manual data info
		HashMap<String, String> keys = GenericDAO.getDataForManualDataColumn(_woAuthId);
		// keys maps each manual-data column of this template to its stored value. Entries with an
		// empty value are skipped and keep their ##key## placeholder.
		Iterator<String> manItr = keys.keySet().iterator();

		visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
		String key;
		String data;
		boolean isEmail=true;
	    isEmail= GenericDAO.isFormEmailed(objectId,Utils.getKeyValue("LOSSID"));
		// Holds the html from before substitution, so the check below sees whether the template
		// had any ## placeholder at all.
		_tempHtml = _html;
		while (manItr.hasNext())
		{
			key = manItr.next().toString();
			data = keys.get(key);
			// replaceAll treats backslash and $ in the replacement as escapes. Both are doubled
			// here so they appear literally: "a\b$5" becomes "a\\b\$5", and "a\b$5" is inserted.
			data = data.replace("\\", "\\\\");
			
			
			if (!StringUtil.isEmpty(data)) 
			{
				try 
				{
					if (_html.indexOf("##" + key) >= 0) 
					{
					    //escape $ for replaceAll	
						if(data.contains("$") == true)
						{
							StringBuilder sb = new StringBuilder();
							char c;
							for(int i=0,len=data.length();i<len;i++)
							{
									c = data.charAt(i);
									if(c =='$')
									{
										sb.append("\\");
									}
									sb.append(c);
							}
							data = sb.toString();
						}
						    data = Utils.getDecodingValue(data);
						    data = ManualEntryDialog.decdodeHTML(data);
						
							// Emailed forms with visibilityCode 0 get a link that does nothing, so
							// the value cannot be edited. Otherwise the link calls
							// showManualLink(key) in the page script.
							if(isEmail && visibilityCode==0)
							{//email
								_html = _html.replaceAll("##" + key+ "##", "<a href='#' onClick=\"return false;\">"+ data+ "</a>");	
								}else
							{
							_html = _html.replaceAll("##" + key+ "##", "<a href='#' onClick=\"return showManualLink('"	+ key + "')\">" + data + "</a>");
							}

					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		if (_tempHtml.indexOf("##") < 0)
		{
			_btnManualData.setVisibility(View.GONE);
		} 
		else
		{
			boolean isSaved = GenericDAO.isWorkAuthorizationSaved(_woAuthId);
			if (!isSaved)
			{
				_btnManualData.setVisibility(View.VISIBLE);
			_btnManualData.setVisibility(View.GONE);
			
			} 
			else
			{
				_btnManualData.setVisibility(View.GONE);
			}
			
			// Placeholders still unfilled are wrapped in links but keep their ##name## text
			// visible. "\\#\\#" in the replacement yields "##".
			ArrayList<String> manualDataList = ParsingUtil.GetManualDataList(_html);
			for (String manualData : manualDataList) 
			{
				if(isEmail && visibilityCode==0)
				{//email send
					_html = _html.replaceAll("\\#\\#" + manualData + "\\#\\#", "<a href='#' onClick=\"return false;\">" + "\\#\\#" + manualData + "\\#\\#</a>");			
				}else
				{
					_html = _html.replaceAll("\\#\\#" + manualData + "\\#\\#",
							"<a href='#' onClick=\"return showManualLink('"
									+ manualData + "')\">" + "\\#\\#"
									+ manualData + "\\#\\#</a>");
				}
			}
			//Create the text items
			createTextAreaItems();
			
		}

	}

	/**
	 * 
	 * @param objectId
	 */
	public void fillSignatureInfo2(String objectId) 
	{
		
		// For each signature relation, looks through the stores of the current store version. Each
		// stored signature that has a type name and sketch strokes is rendered into _html as an
		// image.
		ArrayList<String> guids = GenericDAO.getWoTypeRelGuids(objectId);
		String signGuid;
		String strDate;
		String signName;
		
		String SIG_DATE;
		String SIG_DATE_VALUE;
		GenericDAO.getStoreIds(_woAuthId, storeVersionNum);
		// Numbers the temp image files, so each rendered signature gets its own file: temp1.jpg,
		// temp2.jpg, and so on.
		int abc = 1;
		for (String guid : guids)
		{
			// Re-reads storeVersionNum on every pass, so the field ends holding the latest count.
			storeVersionNum = GenericDAO.getStoreCount(_woAuthId);
			ArrayList<String> stIds = null;
			stIds = GenericDAO.getStoreIds(_woAuthId, storeVersionNum);
			if(stIds!=null && stIds.size()>0)
			{
				String id;
				Iterator<String> storeIt = stIds.iterator();
				while (storeIt.hasNext())
				{
					id = storeIt.next();
					String signatureId = GenericDAO.isSignatureExistsForCp(guid, id, storeVersionNum);
					if (StringUtil.isEmpty(signatureId)) 
					{
						continue;
					}
					else 
					{	
						SIG_DATE=GenericDAO.getSignatureDate(guid);
						signGuid=GenericDAO.getSignatureTypeGuid(guid);
						if (StringUtil.isEmpty(signGuid)) 
						{
							continue;
						}
						else
						{
							SignatureType st = GenericDAO.getSignatureType(signGuid);
							signName = st.get_signName();
							SIG_DATE_VALUE=st.get_sig_date_value();
							if (StringUtil.isEmpty(signName)) 
							{
								continue;

							}
							else
							{
								strDate = GenericDAO.getSketchNameGuid(signatureId).get_guid_tx();
								ArrayList<SketchDetails> sdl = GenericDAO.getSketchDetails(strDate);
								if (sdl != null && sdl.size() > 0)
								{
									replaceImageInHtml(signName, sdl, abc,SIG_DATE,SIG_DATE_VALUE);
									abc++;
									continue;
								}
							}
						}
					}
				}
			}
			else
			{
				GenericDAO.isWorkAuthorizationSaved(_woAuthId);
			}
			

		}
	}


/**
 * Each SketchDetails holds one stroke as flat x,y pairs. The strokes are drawn onto one bitmap,
 * scaled down, written to external storage, and substituted for the signature link in _html.
 */
private void replaceImageInHtml(String signName,
		ArrayList<SketchDetails> sdl, int abc,String SIG_DATE,String SIG_DATE_VALUE)
{
	String imageUrl = "", removeOldImageTag;
	configPaint();
	ArrayList<SketchDetails> points = sdl;
	DisplayMetrics metrics = new DisplayMetrics();
	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	Path p = new Path();
	int i = 0;
	int iX, iY;
	float[] fpoints;
	String insertSign;
	float x, y;
	int xMax = 0, yMax = 0;
	int xMin = 0, yMin = 0;
	for (SketchDetails sd : points) {
		// fpoints[0..1] is the start of the stroke; the following pairs are joined by lines.
		fpoints = convertToFloat(sd.get_points());
		x = fpoints[0];
		y = fpoints[1];
		p.moveTo(x, y);
		iX = (int) x;
		iY = (int) y;
		xMin = iX;
		yMin = iY;

		if (iX > xMax) {
			xMax = iX;
		}
		if (iY > yMax) {
			yMax = iY;
		}

		for (i = 2; i < fpoints.length - 2; i += 2) {
			x = fpoints[i];
			y = fpoints[i + 1];
			p.lineTo(x, y);

			iX = (int) x;
			iY = (int) y;

			// setting max
			if (iX > xMax) {
				xMax = iX;
			}
			if (iY > yMax) {
				yMax = iY;
			}

			// setting min
			if (iX < xMin) {
				xMin = iX;
			}
			if (iY < yMin) {
				yMin = iY;
			}

		}

	}

	// The bitmap spans from the origin to the largest coordinate, so each point is drawn at its
	// own position without offsetting.
	_bitMap = Bitmap.createBitmap(xMax, yMax, Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(_bitMap);
	mPaint.setColor(Color.BLACK);
	mPaint.setStyle(Paint.Style.STROKE);
	mPaint.setStrokeJoin(Paint.Join.ROUND);
	mPaint.setStrokeCap(Paint.Cap.ROUND);
	mPaint.setStrokeWidth(8f);
	canvas.drawPath(p, mPaint);

	// FIT keeps the aspect ratio while fitting within _sigWidth by _sigHeight, 150 by 60 unless
	// changed.
	_bitMap=ScalingUtilities.createScaledBitmap(_bitMap,_sigWidth, _sigHeight, ScalingUtilities.ScalingLogic.FIT);

	 try
	{
		FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/temp" + abc+ ".jpg");   
		_bitMap.compress(Bitmap.CompressFormat.PNG,100,fos); 
		fos.flush(); 
		fos.close();

		imageUrl =  "file://" + Environment.getExternalStorageDirectory() + "/temp" + abc + ".jpg";
		// Every written file URL is recorded in _tempFileNames.
		_tempFileNames.add(imageUrl);
		//Formatting the Signatures.
		removeOldImageTag = "<a href='#' onClick=\"return showLink\\('" + signName + "'\\)\">\\*\\*" + signName + "\\*\\*</a>";
		insertSign = "<img src='" + imageUrl + " 'width='((_dimX-(_dimX/4))-(_dimX/4))' height='(_dimY-(_dimY/2)'  align='top'>";
		_html = _html.replaceAll(removeOldImageTag, insertSign);
		removeOldImageTag = "<a href='#' onClick=\"return showLink\\('" + signName + "'\\)\">\\*\\*" + signName + "\\*\\*</a>";
		insertSign = "<img src='" + imageUrl + " 'width='50' height='70'  align='top'>";
		_html = _html.replaceAll(removeOldImageTag, insertSign);
		removeOldImageTag = "<a href='#' onClick=\"return showLink\\('" + signName + "'\\)\">\\*\\*" + signName + "\\*\\*</a>";
		insertSign = "<img src='" + imageUrl + "'>";
		_html = _html.replaceAll(removeOldImageTag, insertSign);

		// replacing the signature date placeholder
		removeOldImageTag = "@@" + SIG_DATE_VALUE + "@@";
        String timeStamp="";
        
        try
        {
        	if(!StringUtil.isEmpty(SIG_DATE))
        		timeStamp=DateUtil.formatTo12HoursHideSeconds2(DateUtil.convertToDate(SIG_DATE));
        }catch(Throwable ex)
        {
        }
        if(SIG_DATE!=null)
        {
        	_html = _html.replaceAll(removeOldImageTag,timeStamp);
        
        }else
        {
        _html = _html.replaceAll(removeOldImageTag,"");
        }
	} catch (Throwable ex) 
	{
		ex.printStackTrace();
	}

}
	
	
}
