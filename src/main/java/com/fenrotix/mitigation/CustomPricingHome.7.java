package com.fenrotix.mitigation;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.beans.SketchDetails;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class CustomPricingHome extends Fragment implements View.OnClickListener, View.OnTouchListener,
		IPopupForListItems, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener{

	private ArrayList<String> _tempFileNames = new ArrayList<String>();

	public static int storeVersionNum;

	public String _woAuthId;

	private int _sigWidth = 150;
	private int _sigHeight = 60;

	private String _html;

	private Button _btnManualData;

	private Bitmap _bitMap;

	private Paint mPaint = new Paint();

	private String _tempHtml;

	private ArrayList<String> _requiredIds;

	private int i = 0;

	/**
	 * imageCount only advances when an image is actually placed. This keeps the temp file names
	 * unique within one call.
	 */
	public void fillSignatureInfo(String woTypeId) {
		int imageCount = 1;

		ArrayList<String> relGuids = GenericDAO.getWoTypeRelGuids(woTypeId);
		Iterator<String> relGuidsIt = relGuids.iterator();
		String relGuid = "";

		while (relGuidsIt.hasNext()) {
			relGuid = relGuidsIt.next();

			String sketchGuid = GenericDAO.isSignatureExistsForCp(relGuid,
					GenericDAO.getStoreId(_woAuthId, storeVersionNum),
					storeVersionNum);

			if (!StringUtil.isEmpty(sketchGuid)) {
				String sigDate = GenericDAO.getSignatureDate(relGuid);
				String sigTypeGuid = GenericDAO.getSignatureTypeGuid(relGuid);
				String signName = "";
				String sigDateVale = "";

				if (!StringUtil.isEmpty(sigTypeGuid)) {
					SignatureType type = GenericDAO
							.getSignatureType(sigTypeGuid);

					signName = type.get_signName();
					sigDateVale = type.get_sig_date_value();

					if (!StringUtil.isEmpty(signName)) {
						// A signature is drawn only when a sketch exists for the rel guid, the
						// signature type has a name, and the sketch has detail rows.
						ArrayList<SketchDetails> alSketch = GenericDAO
								.getSketchDetails(GenericDAO.getSketchNameGuid(sketchGuid).get_guid_tx());

						if (null != alSketch && alSketch.size() > 0) {
							replaceImageInHtml(signName, alSketch, imageCount,
									sigDate, sigDateVale);
							imageCount++;
						}
					}
				}
			}
		}

	}

	private void replaceImageInHtml(String signName,
			ArrayList<SketchDetails> alSketch, int tempCount, String date,
			String dateValue) {
		configPaint();
        int MAX_Y=0;
        int MAX_X=0,MIN_X=0,MIN_Y=0;
        
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		 
		Path path = new Path();
		float[] finalPoints = null;
		// Each detail row is one stroke. moveTo starts a new subpath so strokes are not joined.
		int size = alSketch.size();
		for(int k=0;k<size;k++)
		{
	      SketchDetails details = alSketch.get(k);
	      
	      finalPoints  = convertToFloat(details.get_points());
	      
	      int startX = (int ) finalPoints[0];
	      int startY = (int ) finalPoints[1];
	      
	      path.moveTo(finalPoints[0], finalPoints[1]);
	      
	      MAX_X = (startX > MAX_X)?startX: MAX_X;
	      MAX_Y = (startY > MAX_Y)?startY:MAX_Y;
	      MIN_X = startX;
	      MIN_Y = startY;
	      
	      for(int i=2;i<finalPoints.length-2;i+=2)
	      {
	    	 float tempX =  finalPoints[i];
	    	 float tempY =  finalPoints[i+1];
	    	 path.lineTo( tempX,tempY );
	    	 
	    	 int x =(int) tempX;
	    	 int y = (int)tempY;
	    	 
	    	 MAX_X = (x > MAX_X)? x:MAX_X;
	    	 MAX_Y = (y > MAX_Y)? y:MAX_Y;
	    	 MIN_X = (x < MIN_X)?x:MIN_X;
	    	 MIN_Y = (y < MIN_Y)?y:MIN_Y;
	      }
		}
		
		// The bitmap is sized to the largest coordinates, so the path can be drawn at its raw
		// positions without offsetting.
		_bitMap = Bitmap.createBitmap((int)MAX_X, (int)MAX_Y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new  Canvas(_bitMap);
		
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
      
		// Overrides the width of 3 set in configPaint.
		mPaint.setStrokeWidth(8);
		canvas.drawPath(path, mPaint);
		
	    // Scaled to fit within _sigWidth x _sigHeight (150x60).
	    _bitMap = ScalingUtilities.createScaledBitmap(_bitMap, _sigWidth, _sigHeight,
				ScalingUtilities.ScalingLogic.FIT);
		
	    FileOutputStream out;
		try {
			out = new FileOutputStream(
					Environment.getExternalStorageDirectory() + "/temp" + tempCount + ".jpg");

			_bitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			String tempName = "file://" + Environment.getExternalStorageDirectory() + "/temp"
					+ tempCount + ".jpg";

			// Kept so the generated files can be referenced by file URI.
			_tempFileNames.add(tempName);

			_html=_html.replaceAll("<a href='#' onClick=\"return showLink\\('"+signName+"'\\)\">\\*\\*"+signName+"\\*\\*</a>","<img src='"+tempName +" 'width='((_dimX-(_dimX/4))-(_dimX/4))' height='(_dimY-(_dimY/2)'  align='top'>");
			_html=_html.replaceAll("<a href='#' onClick=\"return showLink\\('"+signName+"'\\)\">\\*\\*"+signName+"\\*\\*</a>","<img src='"+tempName +" 'width='50' height='70'  align='top'>");

			_html=_html.replaceAll("<a href='#' onClick=\"return showLink\\('"+signName+"'\\)\">\\*\\*"+signName+"\\*\\*</a>","<img src='"+tempName +"'>");

			// Parse errors are swallowed so the image is still placed. The "@@" date placeholder
			// then becomes empty.
			String dateVale="";
			try
			{
				if(!StringUtil.isEmpty(date))
				{
					dateVale=DateUtil.formatTo12HoursHideSeconds2(DateUtil.convertToDate(date));
				}
			}
			catch(Throwable t)
			{
			}
			_html=_html.replaceAll("@@"+dateValue+"@@",dateVale);


		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	private void configPaint() {
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3);
	}

	/**
	 * Points arrive as comma-separated numbers, with "$" separating groups, and are flattened into
	 * one array of x,y pairs. For example, "1,2$3,4" becomes "1,2,3,4," and, once the trailing
	 * comma is cut, [1,2,3,4]. The input needs at least one token for the cut to work.
	 */
	private float[] convertToFloat(String line) {

		StringTokenizer st = new StringTokenizer(line, "$");

		StringBuilder builder = new StringBuilder();

		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			builder.append(token).append(",");
		}

		String temp = builder.toString();
		temp = temp.substring(0, temp.length() - 1);
		StringTokenizer st2 = new StringTokenizer(temp, ",");

		float[] fval = new float[st2.countTokens()];

		int i = 0;
		while (st2.hasMoreTokens()) {
			fval[i++] = Float.parseFloat(st2.nextToken());
		}
		return fval;
	}
	
	private void createIdentificationRecord(Loss loss) {
		DBInitializer.getDbHelper();
		ContentValues values = new ContentValues();
		long nb = 0;

		try {
			// "%26" is turned into "&amp;" before forXML runs, and JOBNO keeps the raw loss name.
			String keyword = loss.get_loss_nm().replaceAll("%26", "&amp;");
			keyword = StringUtil.forXML(keyword);
			nb = Calendar.getInstance().getTimeInMillis();
			String date = StringUtil.getUTCTime2();
			values.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
			values.put("WA_TEMPLATE_ID", _woAuthId);
			values.put("JOBNO", loss.get_loss_nm());
			values.put("FRANID", SupervisorInfo.supervisor_franchise);
			values.put("KEYCODE", "identification number");
			values.put("VALUE", keyword);
			values.put("ACTIVE", "true");
			values.put("WA_TEMPLATE_DET_ID_NB", "");
			values.put("CREATED_BY", SupervisorInfo.supervisor_name);
			values.put("CREATION_DT", date);
			values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			// Replaces the empty value put earlier with the current millis.
			values.put("WA_TEMPLATE_DET_ID_NB",nb+"");
			values.put("DIRTY", 1);
			
			// A record already keyed by work authorization, loss name and keycode is updated in
			// place rather than inserted again.
			boolean result = GenericDAO.isManualDataCreated(_woAuthId, loss.get_loss_nm(), "identification number");
			if(!result)
			{
				CustomSQLHelper.insertRowsToWoTemplateDetails(values);
			}
			else
			{
				updateRow(_woAuthId, loss.get_loss_nm(), "identification number", keyword);
			}
		
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}	

	private void updateRow(String waId, String jobNo,String keyCode, String value) {
		// Only VALUE changes on update. DIRTY is set as it is on insert.
		String upd = "UPDATE WORKAUTHORIZATION_TEMPLATE_DETAILS SET VALUE=?,DIRTY=1";
        String where=" WHERE WA_TEMPLATE_ID=? AND JOBNO=? AND KEYCODE=?";
        String sql = upd + where;
        String[] vals={value,waId,jobNo,keyCode};
        try{
        DBInitializer.getDbHelper().performFun2(sql, vals);
        }catch(Throwable t)
        {
        }
	}

	public void fillManualDataInfo(String template_id) {
		HashMap<String, String> keyValues = GenericDAO
				.getDataForManualDataColumn(_woAuthId);

		int vcode=GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
		boolean isEmailed=GenericDAO.isFormEmailed(template_id,Utils.getKeyValue("LOSSID"));
		Iterator it = keyValues.keySet().iterator();
		// Snapshot taken before any substitution, so the button visibility below depends on
		// whether the original html had "##" placeholders.
		_tempHtml=_html;
		while (it.hasNext()) {
			String keyName  = it.next().toString();
			String keyValue = keyValues.get(keyName);
			
			if (!StringUtil.isEmpty(keyValue)) {
				try {

					if (_html.indexOf("##" + keyName) >= 0) {
						
						// replaceAll reads "$" in a replacement as a group reference, so each "$"
						// is prefixed with a backslash and comes out literally. For example, "$5"
						// becomes "\$5" and is inserted as "$5".
						if (keyValue.contains("$")) {
							StringBuilder b = new StringBuilder();
							int len = keyValue.length();
							for (int i = 0; i < len; i++) {
								char ch = keyValue.charAt(i);
								if (ch == '$') {
									b.append("\\");
								}

								b.append(ch);
							}
							keyValue = b.toString();
						}
						
						keyValue=Utils.getDecodingValue(keyValue);
					   	// For an emailed form with visibility code 0, values render as inert links
					   	// that cannot open the editor.
					   	if(isEmailed && vcode==0)
					    	{
					         _html = _html.replaceAll("##" + keyName   + "##","<a href='#' onClick=\"return false;\">" + keyValue + "</a>");
					    	}
					    else
					    {
						_html = _html.replaceAll("##" + keyName   + "##","<a href='#' onClick=\"return showManualLink('" + keyName + "')\">" + keyValue + "</a>");
						
					    }
						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
		if(_tempHtml.indexOf("##")<0)
		{
			_btnManualData.setVisibility(View.GONE);
		}
		else
		{
			if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
				_btnManualData.setVisibility(View.VISIBLE);
				_btnManualData.setVisibility(View.GONE);
			} else {
				_btnManualData.setVisibility(View.GONE);
			}

			// Placeholders with no stored value are still "##name##" here. They are wrapped in a
			// link that shows the placeholder text itself.
			ArrayList<String> alManualNames = ParsingUtil
					.GetManualDataList(_html);

			Iterator<String> iterator = alManualNames.iterator();
			String keyname = "";
			while (iterator.hasNext()) {
				keyname = iterator.next();
				
				   if(isEmailed && vcode==0)
				   {
				     _html = _html.replaceAll("\\#\\#" + keyname + "\\#\\#","<a href='#' onClick=\"return false;\">\\#\\#" + keyname + "\\#\\#</a>");
				     continue;
				   }
				
				_html = _html.replaceAll("\\#\\#" + keyname + "\\#\\#" ,"<a href='#' onClick=\"return showManualLink('" + keyname   + "')\">\\#\\#" + keyname + "\\#\\#</a>");
			}
		}
	}

	private void hideManualDataInfo(String woTempId) {

		ArrayList<String> manKeys = ParsingUtil
				.GetManualDataList(_html);

		if (null != manKeys && manKeys.size() > 0) {
			String val = "";
			for (String key : manKeys) {
				val = GenericDAO.getManualDataUsingKey(_woAuthId, key,"TB");

				if (!StringUtil.isEmpty(val)) {

					// Same "$" escaping as above, so stored values with dollar signs survive
					// replaceAll.
					if (val.contains("$")) {
						StringBuilder b = new StringBuilder();
						int len = val.length();

						for (int i = 0; i < len; i++) {
							char ch = val.charAt(i);
							if (ch == '$') {
								b.append("\\");
							}

							b.append(ch);
						}
						val = b.toString();
					}

					val=Utils.getDecodingValue(val);
					// Every placeholder is replaced, by its value or by an empty string, so no
					// "##" marker remains.
					_html = _html.replaceAll("\\#\\#" + key + "\\#\\#", val);
				} else {
					_html = _html.replaceAll("\\#\\#" + key + "\\#\\#", "");
				}
			}
		}

	}

	/**
	 * Runs only while the work authorization is unsaved. It returns true when at least one checked
	 * box had no saved record, which signals that a reload is needed.
	 */
	private boolean markAsChecked(){
		boolean reload=false;

		ArrayList<WACheckBoxItem> alCheckBoxItems = createCheckBoxItemsForDialog();

		if (null != alCheckBoxItems && alCheckBoxItems.size() > 0
				&& !GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
			Iterator<WACheckBoxItem> iterator = alCheckBoxItems.iterator();
			WACheckBoxItem item = null;
			String tempKey = "";
			while (iterator.hasNext()) {
				item = iterator.next();
				tempKey = item._id;
				if (!GenericDAO.isCheckBoxSaved(tempKey, _woAuthId)
						&& item._checked) {
					try {
						String guid = StringUtil.getGuid();
						createCheckBoxRecord(guid, "1", tempKey);
						reload=true;
					} catch (Throwable t) {
					}
				}
			}
		}
		return reload;
	}

	private void createCheckBoxRecord(String guid, String isChecked,
			String checkbox_id) {

		// LOSSID fills both PARENT_ID and LOSS_GUID. The loss timestamp is touched after the
		// write.
		String sql = "INSERT OR REPLACE INTO "
				+ "WATemplateCheckBoxDetail"
				+ " (GUID_TX,CHECKED,PARENT_ID,TEMPLATE_ID,"
				+ "CHECKBOX_ID,CREATION_USER_ID,CREATION_DT,DIRTY,LOSS_GUID) "
				+ "VALUES (?,?,?,?,?,?,?,?,?)";

		String[] vals = { guid, isChecked, Utils.getKeyValue("LOSSID"), _woAuthId, checkbox_id,
				SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(), "1",
				Utils.getKeyValue("LOSSID") };

		try {
			DBInitializer.getDbHelper().insertWithArgs(sql, vals);
			Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
		} catch (Throwable e) {
		}
	}	

	private ArrayList<WACheckBoxItem> createCheckBoxItemsForDialog() {
		try {
			// Tags are matched on an upper-cased copy so that case does not matter. Offsets found
			// here are reused to cut from _html, trimmed on the left to line up.
			String value = _html.trim();
			value = value.toUpperCase();
			final String STARTSPAN = "<SPAN";
			final String ENDSPAN = "</SPAN>";
			final String SPACE = "<INPUT";
			final String ENDSPACE = "</INPUT>";

			// Reset on every call, so it only holds required ids from the latest scan.
			_requiredIds = new ArrayList<String>();
			int pos = 0;

			ArrayList<WACheckBoxItem> alCheckBoxItems = new ArrayList<WACheckBoxItem>();
			String txt = "";
			String btnText = "";
			String title = "";
			do {
				pos = value.indexOf(STARTSPAN, pos);

				if (pos >= 0) {
					btnText = "";
					int endSPanPos = value.indexOf(">", pos);
					if (endSPanPos >= 0) {
						String spanSubStr = value.substring(pos,
								endSPanPos + 1);
						int btnPos = spanSubStr.indexOf("BTNTEXT=");

						if (btnPos >= 0) {
							int btnEndPos = spanSubStr.indexOf(">");
							btnText = spanSubStr.substring(btnPos, btnEndPos);
						}

						btnPos = spanSubStr.indexOf("TYPE");
						if (btnPos >= 0) {
							int typeStartPos = spanSubStr.indexOf("\"",
									btnPos) + 1;
							int typeEndPos = spanSubStr.indexOf("\"",
									typeStartPos);
							String type = spanSubStr.substring(typeStartPos,
									typeEndPos);

							btnPos = spanSubStr.indexOf("TITLE");
							if (btnPos >= 0) {
								int titleStartPos = spanSubStr.indexOf("\"", btnPos) + 1;
								int titleEndPos = spanSubStr.indexOf("\"",	titleStartPos);
								title = spanSubStr.substring(titleStartPos,	titleEndPos);

								int inputStartPos = value.indexOf(SPACE, pos);

								if (inputStartPos >= 0) {
									int inpEndPos = value.indexOf(ENDSPAN, inputStartPos);
									if(inpEndPos>=0)
									{
										String rem=value.substring(inpEndPos + 1);
										String remTr=StringUtil.trimLeft(rem);
										 int t=remTr.indexOf(ENDSPACE);
										// When the closing input tag follows the span end after
										// only whitespace, the end offset is extended to include
										// it.
										if(t==0)
										{
											inpEndPos=inpEndPos + rem.length() +ENDSPACE.length()- remTr.length();
										}

										// Cut the checkbox segment from the original-case html
										String noVal = StringUtil.trimLeft(_html).substring(inputStartPos, inpEndPos);

										if(noVal.contains("<a href"))
										{
											txt = noVal.substring(noVal.indexOf("/>")+2,noVal.length());
										}
										else{
											txt = noVal.substring(noVal.lastIndexOf(">")+1,noVal.length());
										}
										txt=StringUtil.trimLeft(txt);

										if(txt.contains("&NBSP;") || txt.contains("&nbsp;"))
										{
											txt=txt.replaceAll("&nbsp;", " ").trim();
										}
							   			if(noVal.contains("<a href"))
										{
											txt = replaceTextForManualData(txt);
										}
										Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
										WACheckBoxItem item = new WACheckBoxItem(_woAuthId,loss.get_guid_tx(),false, noVal, title,txt,btnText);
										if (item._isRequired) {
											_requiredIds.add(item._id);
										}
										alCheckBoxItems.add(item);
									}
									endSPanPos = inpEndPos;
								}
							}
						}

						// The scan resumes after the current span, or after its checkbox segment.
						// It stops once no further "<SPAN" is found.
						pos = endSPanPos;
					}
				}
			} while (pos >= 0);

			return alCheckBoxItems;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * beginTxt is the text before the first tag. When a "##key##" placeholder follows it, the
	 * placeholder is swapped for the stored value. For example, "Agree <a>##NAME##</a>" with a
	 * stored value "Jo" gives "Agree  Jo". A missing value keeps the placeholder.
	 */
	private String replaceTextForManualData(String val) {
		int st = val.indexOf("<");
		String beginTxt = val.substring(0, st);
		int ss = val.indexOf("##");

		if (ss > 0) {
			int se = val.lastIndexOf("##");
			if (se > ss) {
				val = StringUtil.trimLeft(val);
				val = val.substring(ss + 2, se);
				String text = GenericDAO.getManualDataUsingKey(_woAuthId, val,"TB");
				if (!StringUtil.isEmpty(text)) {
					val = beginTxt + " " + text;
				} else {
					val = beginTxt + "##" + val + "##";
				}
				return val;
			}
		} else {
			// With no placeholder, the text between the first ">" and the last "<" is used.
			st = val.indexOf(">");
			if (st > 0) {
				int se = val.lastIndexOf("<");
				if (se > st) {
					val = StringUtil.trimLeft(val);
					val = val.substring(st + 1, se);
					if (!StringUtil.isEmpty(val)) {
						return beginTxt + " " + val;
					}
				}
			}
		}

		return beginTxt + " ";
	}

}
