/*
 * Builds and refreshes the dehumidifier or desiccant recommendation panels of a dialog for one
 * drying chamber. Choosing a radio option sets the equipment type and calls
 * showDehuRecommendation, which checks class and outside-grain data. showRecomendedDehuDcWise then
 * sums the AHAM capacity of running units, computes the remaining need and fills the used-units,
 * system-message and list panels. When running units add no capacity, getRecomendedDs picks units
 * greedily from a list into dehuIdsWithMinCfm, and each pick is shown as a row with a Select
 * button. Selecting a row puts the web floor plan into equipment-placing mode and closes the
 * dialog.
 */
package com.fenrotix.mitigation.ui;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.DrawFloorPlanActivity2;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.math.DehuCalcUtil;
import com.fenrotix.mitigation.util.math.DehuCalcValues;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class DehuRecommendation {
	    private DrawFloorPlanActivity2 _parent;
		private Dialog _recomDlg;
		private ImageView _imgDehuList;
		private String _dryChGuId = "";
		private RadioGroup _rgrpDehuTypes;
		private TextView _tvListText;
		private EditText _etDehuType;		
		private Button _btnAdd;
		private Button _btnCancel;
		private String _areaId;
		private float _x;
		private float _y;
		private LgrHumidity _lgrHudidity;
		private TextView txtListRec,txtListRec1;
		private String shapeType;
		/**
		 * Need left after the latest subtraction in getRecomendedDs.
		 */
		private double resultantCFM; 
		/**
		 * Maps an lgr GUID to the unit count chosen by getRecomendedDs; each showMessageFromList
		 * call replaces it.
		 */
		private SortedMap<String,Integer>  dehuIdsWithMinCfm =null; 
		/**
		 * Sum of the AHAM numbers of running logged units; reset at the start of each
		 * recommendation.
		 */
		double saveAhm=0;
		
	    private static final int DEHU_TYPE_LGR = 1;
	    private static final int DEHU_TYPE_DESICCANT = 2;		
		private int _dehuType = DEHU_TYPE_LGR;
		StringBuilder sbMsg = new StringBuilder();
		/**
		 * Set to false when a list lookup found nothing, which stops the wheel picker from
		 * opening.
		 */
		boolean found = true;
		/**
		 * Running units keyed as name|AHAM, mapped to how many of them are running.
		 */
		HashMap<String,Integer> dehusInUse = null;
		String eqpJsonString = "";
		LinearLayout lnAvailDehuList;
		private TextView txtUsedDehus;
	/**
	 * Views are looked up in initialize, so dlg must already hold its content layout. Nothing is
	 * shown until the radio group changes or showDehuRecommendation is called.
	 */
	public DehuRecommendation(DrawFloorPlanActivity2 parent, String dryChambGuId,
			Dialog dlg, String areaId, float x, float y) {
		_parent = parent;
		_dryChGuId = dryChambGuId;
		_recomDlg = dlg;
		_areaId = areaId;
		_x = x;
		_y = y;
		setShapeType(areaId);
		initialize();		
	}
	
	/**
	 * Reads AREA_TYPE for the area row, and an empty value falls back to "IrregularShape". When no
	 * row matches or the query throws, shapeType keeps its previous value, which is null for a new
	 * object.
	 */
	private void setShapeType(String areaGuid){
		String cols = "AREA_TYPE";
		String whereClause = " WHERE GUID_TX=?";
		String[] args = { areaGuid };
		Cursor cur = null;
		try {
			SQLiteDatabase db =DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery("SELECT " + cols + " FROM DRY_AREA"+ whereClause, args);
			if (cur.moveToNext()) {
				String shape = cur.getString(0);
				if (!StringUtil.isEmpty(shape)) {
					shapeType = shape;
				} else {
					shapeType = "IrregularShape";
				}
			}
		} catch (Throwable t) {

		}
		// Runs after the try so the cursor is released whether the query succeeded or threw.
		GenericDAO.closeCursor(cur);
 	}
	
	private void initialize() {
		_tvListText = (TextView) _recomDlg.findViewById(R.id.textViewDensityText);		
		_etDehuType = (EditText) _recomDlg.findViewById(R.id.etDehu);
		_imgDehuList = (ImageView) _recomDlg.findViewById(R.id.imgDehuList);
		_imgDehuList.setOnClickListener(Image_OnClick);
		_btnAdd = (Button) _recomDlg.findViewById(R.id.ButtonSave);
		_btnCancel = (Button) _recomDlg.findViewById(R.id.ButtonCancel);
		_btnAdd.setOnClickListener(Button_onClick);
		_btnCancel.setOnClickListener(Button_onClick);		
		txtListRec =  (TextView)_recomDlg.findViewById(R.id.txtListRec);
		txtListRec1 =  (TextView)_recomDlg.findViewById(R.id.txtListRec1);
		Utils.closeSoftKeyBoard(_recomDlg,_etDehuType);
		
		_rgrpDehuTypes = (RadioGroup) _recomDlg.findViewById(R.id.radioGroup1);
		
		// Each change rebuilds every panel for the new type, because _dehuType decides which logs,
		// class factors and list are used.
		_rgrpDehuTypes.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.radioLg) {
					_recomDlg.setTitle("Add Dehumidifiers");
					_tvListText.setText("Dehumidifiers");
					_dehuType = DEHU_TYPE_LGR;
					txtListRec1.setText("Select a different dehu from the list below.");
				} else {
					_recomDlg.setTitle("Add Desiccants");
					_tvListText.setText("Desiccants");
					_dehuType = DEHU_TYPE_DESICCANT;
					txtListRec1.setText("Select a different desiccant from the list below.");
				}
				showDehuRecommendation();
			}
		});
		
	}
	
	private OnClickListener Image_OnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// found is false after the last list lookup came back empty, and then the picker does
			// not open.
			if(found){
				new SimpleWheelDataDialog(_parent, DehuRecommendation.this,
						_etDehuType, _etDehuType.getText()
								.toString(), _dehuType).show();
			}
		}
	};	

	private OnClickListener TableRow_OnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
	
	private OnClickListener Button_onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			// The Add button gets no action here; any other button closes the dialog.
			if (btn != _btnAdd) {
				dismissDialog();
			}
		}
	};
	
		
	/**
	 * Nulls the dialog reference, so no method that reads _recomDlg may run on this object
	 * afterwards.
	 */
	private void dismissDialog() {
		_recomDlg.dismiss();
		_recomDlg = null;
	}
	
	public void showDehuRecommendation() {
		// These two views are cached here and read by the helpers below, so this method must run
		// before showOutsideMissingMessage, buildSystemRecDehu or showUsedDehus.
		lnAvailDehuList = (LinearLayout)_recomDlg.findViewById(R.id.LnSysRecList);
		txtUsedDehus= ((TextView)_recomDlg.findViewById(R.id.txtUsedDehus));
		  String maxClassId="";
		int Gpp = getLatestOutGppValue();
		// With no areas under the chamber for flag "1", nothing is drawn and the panels keep their
		// previous contents.
		ArrayList<DryArea> dryAreaUnderDryChamber = GenericDAO
				.getDryAreaUnderDryChamber(_dryChGuId, "1");
		
		if (dryAreaUnderDryChamber != null && dryAreaUnderDryChamber.size() > 0) {

			int loadFactor;
			maxClassId = GenericDAO.getMaxClassIdFromDryAreaUnderDc(_dryChGuId,"1");
			int maxClass = 0;
			// A non-numeric class id leaves maxClass at 0, which the checks below treat as
			// missing.
			try {
				maxClass = Integer.parseInt(maxClassId);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			try {
				loadFactor = GenericDAO.getLoadFactorValue();
			} catch (Exception e) {
				loadFactor = 0;					
				e.printStackTrace();
			}

			// With the load factor on, an outside grain reading is also required; 0 and -9999 both
			// count as no reading.
			if (loadFactor == 1) {
				if (Gpp == 0 || Gpp == -9999) {
					showOutsideMissingMessage("You should at least have one room with class and  category inside a drying chamber.");
				} else if (StringUtil.isEmpty(maxClassId) || maxClass == 0) {
					showOutsideMissingMessage("You should at least have one room with class and  category inside a drying chamber.");
				} else {
					if (_dehuType == DEHU_TYPE_LGR) {
						showRecomendedDehuDcWise(Gpp, GenericDAO.getTotalCft(_dryChGuId), maxClassId, _dryChGuId);
					} else {
						// Desiccants are sized per minute: the total cubic feet is divided by 60,
						// so 6000 becomes 100. An unparsable total gives 0.
						float cft = 0;
						try {
							cft = Float.parseFloat(GenericDAO.getTotalCft(_dryChGuId));
						} catch (Exception e) {
						}
						float cfm = cft / 60;
						showRecomendedDehuDcWise(Gpp, String.valueOf(cfm), maxClassId, _dryChGuId);
					}
				}
			} else {
				if (StringUtil.isEmpty(maxClassId) || maxClass == 0) {
					showOutsideMissingMessage("You should at least have one room with class and  category inside a drying chamber.");
				} else {
					if (_dehuType == DEHU_TYPE_LGR) {
						showRecomendedDehuDcWise(Gpp, GenericDAO.getTotalCft(_dryChGuId), maxClassId, _dryChGuId);
					} else {
						float cft = 0;
						try {
							cft = Float.parseFloat(GenericDAO.getTotalCft(_dryChGuId));
						} catch (Exception e) {
						}
						float cfm = cft / 60;
						showRecomendedDehuDcWise(Gpp, String.valueOf(cfm), maxClassId, _dryChGuId);
					}
				}
			}			
		}
	}

	private int getLatestOutGppValue() {
		return GenericDAO.getLatestOutGpp();
	}
	
	private boolean isDehuStopped(String dehuLogId) {
		return Utils.isDehuStopped(dehuLogId);
	}
	
	private void showRecomendedDehuDcWise(int outSideGpp, String totalCft,
			String maxClassId, String chamberId) {
		double recomendedDehu;
		saveAhm=0;
		ArrayList<DryLog> dehuLogs = null;
		// Desiccant logs are read with code "C" and dehu logs with "D", the same letters
		// setCurrentDehu passes to the floor plan.
		if (_dehuType == DEHU_TYPE_DESICCANT) {
			dehuLogs = GenericDAO.getDryChamberLogs1(chamberId,"dl.LOG_CD IN('"+ "C"+ "')","1","1");
		} else {
			dehuLogs = GenericDAO.getDryChamberLogs1(chamberId,"dl.LOG_CD IN('"+ "D"+ "')","1","");
		}
		
		// dehusInUse is rebuilt only when logs exist; otherwise the previous map stays.
		if(dehuLogs!=null && dehuLogs.size()>0){
			dehusInUse = new HashMap<String,Integer>();  
			for(DryLog dlog :dehuLogs){
				boolean dehuStopped = isDehuStopped(dlog.get_guid_tx());
				// Only running units count. Each adds its AHAM number to saveAhm and is tallied
				// under name|AHAM, so two units of the same model and rating share one key with
				// count 2.
				if(!dehuStopped){
					String ahmNb = GenericDAO.getLgrValueForDryLog(dlog.get_guid_tx());
					if (!StringUtil.isEmpty(ahmNb)) {
						saveAhm = saveAhm + Double.parseDouble(ahmNb);
					}
					String lh =	GenericDAO.getLgrNameForDryLog(dlog.get_guid_tx());
					if (!StringUtil.isEmpty(lh)) {
						int count = 0;
				 		if (dehusInUse.containsKey(lh+"|"+ahmNb)) {
					         count = dehusInUse.get(lh+"|"+ahmNb);
					         count++;
				 		}else{
				 			count = 1;
				 		}
				 		dehusInUse.put(lh+"|"+ahmNb, count);
			        }
				}
				
			}
		}

		double[] loadFactorGrainInfo = DehuCalcUtil.getLoadFactorAndGrainsOutside(outSideGpp);
		int loadFactorFlag=0;
		try{
			loadFactorFlag=GenericDAO.getLoadFactorValue();
		}
	 		catch(Exception ex){
	 			ex.printStackTrace();
	 		}
		// totalCft must be numeric here, because a parse failure is not caught in this method.
		float cft = Float.parseFloat(totalCft);
		
		double pintsPerDay = 0;
		double classVal = 0;
		String className="";
		// Dehus look up their factor in DehuCalcValues by "Class" plus the id, and desiccants by
		// the bare id through GenericDAO. A failed lookup leaves classVal at 0.
		if (_dehuType == DEHU_TYPE_LGR) {
			className = "Class" + maxClassId;
		} else {
			className = maxClassId;
		}
		try {
			if (_dehuType == DEHU_TYPE_LGR) {
				classVal = DehuCalcValues.getInstance().getLoadFactorValue(className);
			} else {
				classVal = GenericDAO.getConversionFactor(maxClassId);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		int recomPinsPerDay = 0;
		// The factor is truncated before the check, so any value below 1 also ends the method with
		// nothing shown.
		int dcf = (int) classVal;
		if (dcf==0) {
			return;
		}
		// A load-factor flag of 0 sizes with a multiplier of 1; otherwise the second value from
		// getLoadFactorAndGrainsOutside is used. The last argument selects the desiccant formula.
		if (loadFactorFlag == 0) {
			if (_dehuType == DEHU_TYPE_LGR) {
				pintsPerDay = DehuCalcUtil.getPintsPerDay(cft, 1, classVal,false);
			} else {
				pintsPerDay = DehuCalcUtil.getPintsPerDay(cft, 1, classVal, true);
			}
		} else {
			if (_dehuType == DEHU_TYPE_LGR) {
				pintsPerDay = DehuCalcUtil.getPintsPerDay(cft, loadFactorGrainInfo[1], classVal,false);
			} else {
				pintsPerDay = DehuCalcUtil.getPintsPerDay(cft, loadFactorGrainInfo[1], classVal, true);
			}
		}
		// Worked example: 72.3 pints rounds up to 73. A buffer of 10 gives recomendedDehu 63, and
		// 40 AHAM already running leaves recomDehu 23.
		recomPinsPerDay = (int) Math.ceil(pintsPerDay);
		int bufpint=0;
		try{
			bufpint=GenericDAO.getDehuBufferValue();
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		recomendedDehu=recomPinsPerDay-bufpint;
		double recomDehu=recomendedDehu-saveAhm;
		// When logs exist, the used-units panel lists them; otherwise it is cleared and a
		// none-in-use line is shown.
		if(dehuLogs!=null && dehuLogs.size()>0){
			showUsedDehus((int)recomendedDehu);
			
		
		}else{
			LinearLayout lnUsedDehus=(LinearLayout)_recomDlg.findViewById(R.id.LnUsedDehuList);
			lnUsedDehus.removeAllViews();
			String str="";
			if(_dehuType==DEHU_TYPE_LGR){
				str="Currently used dehus<br>"
				+"<font color='#9406FA'> No dehus are currently in use.</font>";
			}
			else{
				str="Currently used desiccants<br>"
				+"<font color='#9406FA'> No desiccants are currently in use.</font>";
			}
			txtUsedDehus.setText(Html.fromHtml(str));
		}
		
		// The sign and the number shown both come from recomDehu, which counts units in use. A
		// negative need is shown as zero.
		boolean positive= ((int)recomDehu >=0);
		dehuRecomendedMessage((int)Math.max(0, recomDehu),positive,0,0,0,0,Math.max(0, recomDehu));
		
		// The list recommendation is built only when running units contribute no capacity.
		if(saveAhm<=0){
			showMessageFromList(recomDehu);
		}
      }
	
	// Splits the required capacity into size classes recursively, then shows the removal message
	private void dehuRecomendedMessage(double cfm,boolean isPositive,int med,int large,int xLarge,int xxLarge,double ppd)
	{
		// Limits come from the database for each size name. Each recursion level takes one unit's
		// upper limit off cfm and raises that size's count. Only the final level, where cfm
		// matches no range, builds and shows the message. That message always shows ppd, which the
		// recursion passes unchanged.
		int xxLargeUprLmt=GenericDAO.getDehuRecommendUpperRange("XX-Large");
		int xxLargeLwrLmt=GenericDAO.getDehuRecommendLowerRange("XX-Large");
		int xLargeUprLmt=GenericDAO.getDehuRecommendUpperRange("X-Large");
		int xLargeLwrLmt=GenericDAO.getDehuRecommendLowerRange("X-Large");
		int largeUprLmt=GenericDAO.getDehuRecommendUpperRange("Large");
		int largeLwrLmt=GenericDAO.getDehuRecommendLowerRange("Large");
		int medUprLmt=GenericDAO.getDehuRecommendUpperRange("Medium");
		int medLwrLmt=GenericDAO.getDehuRecommendLowerRange("Medium");
		String msg="";
		String btn1msg="";
		// Failures in the recursion or in building the message are swallowed, and no error is
		// shown.
		try{
		// XX-Large has no upper-bound check, so any cfm at or above its lower limit takes another
		// XX-Large unit. For example, with XX-Large at 100..130, cfm 150 takes one unit and
		// recurses with 20.
		if((cfm >= xxLargeLwrLmt)){
			cfm=cfm - xxLargeUprLmt;
			dehuRecomendedMessage(cfm,isPositive,med,large,xLarge,xxLarge+1,ppd);
		}else if(cfm >= xLargeLwrLmt && (cfm <=xLargeUprLmt)){
			cfm=cfm - xLargeUprLmt;
			dehuRecomendedMessage(cfm,isPositive,med,large,xLarge+1,xxLarge,ppd);
		}else if((cfm >= largeLwrLmt) && (cfm <=largeUprLmt)){
			cfm=cfm - largeUprLmt;
			dehuRecomendedMessage(cfm,isPositive,med,large+1,xLarge,xxLarge,ppd);
		}else if((cfm >= medLwrLmt) && ((cfm <=medUprLmt))){
			cfm=cfm - medUprLmt;
			dehuRecomendedMessage(cfm,isPositive,med+1,large,xLarge,xxLarge,ppd);
		}
		else{
			if(_dehuType==DEHU_TYPE_LGR){
				msg="Based on the current conditions, you need to remove <B><Font color='#F88017'>" + (int) ppd + " pints per day."+"</font></b";
			}
			else{
				msg="Based on the current conditions, you need to remove <B><Font color='#F88017'>" + (int) ppd + " </font></b> CFM.</font></b";
			}

			
			if(isPositive)
			{
				btn1msg=msg;
			}
			else
			{
				btn1msg =msg;
			}
			if(!isPositive && med==0 && large==0 && xLarge==0 && xxLarge==0 && dehuIdsWithMinCfm!=null && !dehuIdsWithMinCfm.isEmpty()){
				for(java.util.Iterator<String> itr=dehuIdsWithMinCfm.keySet().iterator();itr.hasNext();){ 
					StringBuilder sb = new StringBuilder();
					String objKey =itr.next();
					int countValue =dehuIdsWithMinCfm.get(objKey);
					StringTokenizer token = new StringTokenizer(objKey,"|");
					String dehuTypeId ="";
					int count = 0;
					while(token.hasMoreTokens()){
						String tokenValue = token.nextToken();  
						if(count==1){
							try{
								dehuTypeId = Utils.getDehuTypeLabel((int)Float.parseFloat(tokenValue));
							}
							catch(Throwable t){
							}
						}
						count=count+1;
					} 
					sb.append(countValue +" "+ dehuTypeId +" "+ "dehu,");
				}
			}

			// Replaces the contents of lnAvailDehuList with the message.
			buildSystemRecDehu(btn1msg) ;
			}	
		}
		catch(Throwable t)
		{
			
		}

	}

    
	/**
	 * Replaces the used-units list with a single text row that is half the window width.
	 */
	private void showMessage(String text) {
		LinearLayout mainLayout = (LinearLayout)_recomDlg.findViewById(R.id.LnUsedDehuList);
		mainLayout.removeAllViews();
		int width = _recomDlg.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		TableRow tblRow = new TableRow(_parent.getActivity());
		UIUtils.setTableRowLayoutForDialog(tblRow);
		UIUtils.addTextItemInDialogTableRow(_parent, text, tblRow, true,width/2);
		UIUtils.addTableRow(mainLayout, tblRow);
	}

	/**
	 * A fresh TreeMap on each call drops earlier picks and orders the result by lgr GUID, not by
	 * capacity. An empty result is passed on as null, so showListRecDehu shows the not-found row
	 * and clears found.
	 */
	private void showMessageFromList(double recomIDehu){
			try{
    			dehuIdsWithMinCfm = new TreeMap<String,Integer>();
    				ArrayList<LgrHumidity> airList;
    				if (_dehuType == DEHU_TYPE_LGR) {
    					airList = GenericDAO.getDehusForLgrListRecomendation();
    				} else {
    					airList = GenericDAO.getDehusForDesiccantListRecomendation();
    				}	
	    			getRecomendedDs(recomIDehu, airList,0);
	    			StringBuilder sb = new StringBuilder();
	    			if(dehuIdsWithMinCfm!=null && dehuIdsWithMinCfm.size()>0){
	    				sb.append("Recomendation from available dehu list\n");
		    		    	for(java.util.Iterator<String> itr=dehuIdsWithMinCfm.keySet().iterator();itr.hasNext();)
	    		    	{
	    			   	    String objKey = itr.next();
	    			   	    String lgrName = Utils.getLgrName(airList,objKey);
	    			   	    int countValue =dehuIdsWithMinCfm.get(objKey);
	    		            sb.append(countValue+" "+lgrName+" Dehu,");
	    		    	}
		    			showListRecDehu(dehuIdsWithMinCfm);
	    			}else{
	    				showListRecDehu(null);
	    			}	
			}catch(Throwable t){
				t.printStackTrace();
			}
	}
	
	
	/**
	 * Clears the system-recommendation panel, then adds the text row and a one-pixel divider. The
	 * row is half of the window width less 100 pixels.
	 */
	private void buildSystemRecDehu(String text) {
		lnAvailDehuList.removeAllViews();
		int width = _recomDlg.getWindow().getWindowManager().getDefaultDisplay().getWidth()-100;
		TableRow tblRow = new TableRow(_parent.getActivity());
		View view = new View(_parent.getActivity());
		view.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 1));
		view.setBackgroundResource(R.color.viewbackgroundcolor);
		UIUtils.setTableRowLayoutForDialog(tblRow);

		UIUtils.addTextItemInDialogTableRow(_parent, (text), tblRow, true,width/2);
		
		UIUtils.addTableRow(lnAvailDehuList, tblRow);
		lnAvailDehuList.addView(view);
	}
	
	
	/**
	 * Uses the same layout as buildSystemRecDehu, here for missing class or outside-grain data.
	 */
	private void showOutsideMissingMessage(String text) {
		lnAvailDehuList.removeAllViews();
		int width = _recomDlg.getWindow().getWindowManager().getDefaultDisplay().getWidth()-100;
		TableRow tblRow = new TableRow(_parent.getActivity());
		View view = new View(_parent.getActivity());
		view.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 1));
		view.setBackgroundResource(R.color.viewbackgroundcolor);
		UIUtils.setTableRowLayoutForDialog(tblRow);

		try {
			GenericDAO.getLoadFactorValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		UIUtils.addTextItemInDialogTableRow(_parent, (text), tblRow, true,width/2);
		
		UIUtils.addTableRow(lnAvailDehuList, tblRow);
		lnAvailDehuList.addView(view);
	}
	/**
	 * Rebuilds the used-units panel from dehusInUse. Each key's first "|" field is the unit name,
	 * shown in green with its count, followed by the total saveAhm in CFM for desiccants or pints
	 * per day for dehus. When every logged unit is stopped, the map is empty and the panel stays
	 * cleared.
	 */
	private void showUsedDehus(int recomDehu){
		LinearLayout lnUsedDehus=(LinearLayout)_recomDlg.findViewById(R.id.LnUsedDehuList);
		lnUsedDehus.removeAllViews();
		_recomDlg.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        String text="";
		if(!dehusInUse.isEmpty()){
		StringBuilder sb = new StringBuilder("Currently you are using ");
		txtUsedDehus.setText("Currently used dehus");
		if(dehusInUse!=null && dehusInUse.isEmpty()==false){
			for(java.util.Iterator<String> itr=dehusInUse.keySet().iterator();itr.hasNext();){
				
					
				String objKey = itr.next();
				int countValue =dehusInUse.get(objKey);
				StringTokenizer token = new StringTokenizer(objKey,"|");
				String dehuTypeId ="";
				int count = 0;
				while(token.hasMoreTokens()){
					String tokenValue = token.nextToken();	
					if(count==0){
						dehuTypeId = tokenValue;
					}
					count=count+1;
				}	
				sb.append("<font color='green'>"+countValue+" "+dehuTypeId +".</font>");
			}
		}
		if(_dehuType==DEHU_TYPE_DESICCANT){
			sb.append(" You are removing <B><Font color='blue'>" + (int)saveAhm + " CFM</font></B> moisture content.");
		}	
		else{
			sb.append(" You are removing <B><Font color='blue'>" + (int)saveAhm + " pints per day</font></B> moisture content.");
		}
		        text = sb.toString();
			showMessage(text);
			}

	}
	
	// Recursively picks dehus from the list until the required capacity is covered
	private void getRecomendedDs(double cfmm, ArrayList<LgrHumidity> airList,int indx) {
	
		// Picks greedily through airList in the order given. Entries whose AHAM is at least the
		// need are skipped. At the first smaller entry, one unit of the entry before it is taken,
		// since that entry covers the need. If the very first entry is already smaller, it is
		// recorded with count indx+1 (the recursion depth), its AHAM is subtracted and the rest is
		// covered by recursion.
		try {
			// A need of zero or less adds nothing.
			if (cfmm > 0) {
				int i=0;
				for (i=0;i < airList.size();i++) {
					double outCfm = Double.parseDouble(airList.get(i).get_ahm_nb());
					if(!(cfmm >  outCfm)){
						continue;
					}else{
						// Example with AHAM 70, 50, 30: a need of 40 skips 70 and 50, reaches 30
						// and takes one 50. A need of 100 records one 70 and recurses with 30,
						// which every entry covers.
						if(i!=0){
							String objKey = StringUtil.toString(airList.get(i-1).get_lgr_guIdTx());
							if(dehuIdsWithMinCfm.containsKey(objKey)){
								int count = dehuIdsWithMinCfm.get(objKey);
								dehuIdsWithMinCfm.put(objKey, count+1);
							}else{
								dehuIdsWithMinCfm.put(objKey, 1);
							}
							return;
						}else{
							String objKey = StringUtil.toString(airList.get(i).get_lgr_guIdTx());
							resultantCFM =  cfmm - Double.parseDouble(airList.get(i).get_ahm_nb());							
							dehuIdsWithMinCfm.put(objKey, indx+1);
							getRecomendedDs(resultantCFM, airList,indx+1);
							break;
						}
					}
				}
				// When every entry covers the need, one unit of the last entry is taken; in the
				// 100 example that adds one 30. With an empty list, get(-1) throws, the catch
				// prints it and the map stays empty.
				if (i == airList.size()) {
					String objKey = airList.get(i-1).get_lgr_guIdTx();
					if(!dehuIdsWithMinCfm.isEmpty()){
						if(dehuIdsWithMinCfm.containsKey(objKey)){
						  int count  =	dehuIdsWithMinCfm.get(objKey);
						  dehuIdsWithMinCfm.put(objKey, count+1);
						}else{
							dehuIdsWithMinCfm.put(objKey, 1);
						}
					}else{
						dehuIdsWithMinCfm.put(objKey, 1);
					}
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}	

	
	/**
	 * Each key is looked up with getDehuInfo and shown as its count, the name with its AHAM, and a
	 * Select button tagged with the LgrHumidity; keys with no info are skipped. The width is the
	 * window width less 100dp, halved for each cell.
	 */
	private void showListRecDehu(SortedMap<String,Integer> dehuIdsWithMinCfm){
		LinearLayout lnListDehuRecoemen = (LinearLayout)_recomDlg.findViewById(R.id.LnAvlRecList);
		lnListDehuRecoemen.removeAllViews();
		lnListDehuRecoemen.removeAllViews();
		int width = _recomDlg.getWindow().getWindowManager().getDefaultDisplay().getWidth() - Utils.convertDpeqvPix(_parent.getActivity(), 100);
		if(dehuIdsWithMinCfm!=null){
			found = true;
		int indx=0;
		int size = dehuIdsWithMinCfm.size();
		for(java.util.Iterator<String> itr=dehuIdsWithMinCfm.keySet().iterator();itr.hasNext();){
			String objKey = itr.next();
			ArrayList dehuRow=GenericDAO.getDehuInfo(objKey);
			if(dehuRow!=null){
				TableRow tblRow = new TableRow(_parent.getActivity());
				tblRow.setTag(dehuRow.get(0));
				tblRow.setOnClickListener(TableRow_OnClick);
				View view = new View(_parent.getActivity());
				view.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 1));
				view.setBackgroundResource(R.color.viewbackgroundcolor);
				UIUtils.setTableRowLayoutForDialog(tblRow);
				TextView txtView =UIUtils.addTextItemInDialogTableRow1(_parent, ""+StringUtil.toString(dehuIdsWithMinCfm.get(objKey)), tblRow, true,width/2);
				txtView =UIUtils.addTextItemInDialogTableRow1(_parent, ((LgrHumidity)(dehuRow.get(0))).get_lgr_nm()+"[AHAM:"+((LgrHumidity)(dehuRow.get(0))).get_ahm_nb()+"  ]", tblRow, false,width/2);
				txtView.setTextColor(Color.parseColor("#9406FA"));
				Button btnAdd = new Button(_parent.getActivity());
				btnAdd.setText("Select");
				TableRow.LayoutParams params = new TableRow.LayoutParams(Utils.convertDpeqvPix(_parent.getActivity(), 120),LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				params.topMargin = 5;
				params.bottomMargin = 5;
				btnAdd.setLayoutParams(params);
				tblRow.addView(btnAdd);						
				btnAdd.setTag(dehuRow.get(0));
				btnAdd.setOnClickListener(RowButonClickHandler);
				btnAdd.setBackgroundDrawable(_parent.getResources().getDrawable(R.drawable.custom_btn_pale_brown));
				btnAdd.setTextColor(Color.WHITE);
				
				UIUtils.addTableRow(lnListDehuRecoemen, tblRow);
				// Dividers go between rows, not after the last row.
				if (indx < (size - 1)) {
				lnListDehuRecoemen.addView(view);
				}
				indx++;
				}
			}
		}else{
			// found is cleared, so the picker image does nothing until a later list succeeds.
			found = false;
			TableRow tblRow = new TableRow(_parent.getActivity());
			View view = new View(_parent.getActivity());
			view.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, 1));
			view.setBackgroundResource(R.color.viewbackgroundcolor);
			UIUtils.setTableRowLayoutForDialog(tblRow);
			String notFound="";
			if(_dehuType==DEHU_TYPE_LGR){
				notFound ="Dehumidifier(s)";
			}
			else{
				notFound="Desiccant(s)";
			}
			UIUtils.addTextItemInDialogTableRow(_parent, (notFound+" not found"), tblRow, true,width/2);
			UIUtils.addTableRow(lnListDehuRecoemen, tblRow);
			lnListDehuRecoemen.addView(view);
		}
	}
	
	
	private OnClickListener RowButonClickHandler = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag set in showListRecDehu carries the chosen model. Its name fills the text
			// field and sets the floor plan mode before the dialog closes.
			LgrHumidity lh =	(LgrHumidity)v.getTag();
			_etDehuType.setText(lh.get_lgr_nm());
			setCurrentDehu(lh);
			dismissDialog();
			addDehu();
		}
	};
	private LgrHumidity getCurrentDehu() {
		return _lgrHudidity;
	}
	/**
	 * Stores the model and posts a JavaScript call to the parent's web view on the UI thread,
	 * since Android web views must be driven from there. The runnable reads _lgrHudidity and
	 * _dehuType when it runs and passes 'D' for dehus or 'C' for desiccants.
	 */
	protected void setCurrentDehu(final LgrHumidity dehu) {
		this._lgrHudidity = dehu;
		_parent.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_dehuType == DEHU_TYPE_LGR) {
					Utils.loadUrlInWebView(_parent._wView,"javascript:floorplan.setEquipmentMode('D','"+ _lgrHudidity.get_lgr_nm()+"','','D','255.000000,255.000000,255.000000')");			
				} else {
					Utils.loadUrlInWebView(_parent._wView,"javascript:floorplan.setEquipmentMode('C','"+ _lgrHudidity.get_lgr_nm()+"','','C','255.000000,255.000000,255.000000')");												
				}
			}
		});
	}


	
	private void addDehu() {
	}
	
}
