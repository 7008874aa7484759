/*
 * Shows, for one picture type, a list of the places that can hold pictures, with each row's
 * picture count, its not-downloaded count and a pass or fail validation marker. onCreate reads the
 * context from the launching intent, shows the one list that matches the type and sets the header.
 * onResume rebuilds that list each time the screen comes back. Each builder collects rows from
 * GenericDAO, keeps them in a field list, and passes a parallel array of names to an adapter whose
 * getView reads the same field list by position. Tapping a row opens PictureListsActivity with the
 * context extras and finishes this screen.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.AreaPointforPicture;
import com.fenrotix.mitigation.beans.AreaforPicture;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.VAlidationQuery;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * Every builder and adapter reads pictype, piccode, programId and CachedInfo._lossId, so these
 * must be set before onResume runs.
 */
public class GuidelineArea extends Activity {

	ImageButton back;
	ImageView iv, iv2;
	TextView tv1, tv11, tvheader;
	TableRow tralertmsg;
	ListView lvDarea,lvEqp,lvLoss,lvMMpt;
	/**
	 * These are filled from intent extras in onCreate. pictype picks the list and the builder,
	 * piccode limits counts to one tag when it is non-empty, and a non-empty entitycode narrows
	 * each query to that one entity.
	 */
	String _selectedDaGuid,guide,meg,pictype,entitycode,_diname,mg,projectid,piccode,programname;
	private String programId;
	/**
	 * _alvl is reloaded by every builder. temppic backs the equipment list, temppic1 the dry-area
	 * list, temppic2 the moisture-point list and _dArea the loss list. Adapters index these by row
	 * position, so each must hold the same entries, in the same order, as the arrays given to its
	 * adapter.
	 */
	ArrayList<DryLevel> _alvl=null;
	ArrayList<DryArea> _dArea=new ArrayList<DryArea>();
	ArrayList<AreaforPicture> temppic=new ArrayList<AreaforPicture>();
	ArrayList<AreaforPicture> temppic1=new ArrayList<AreaforPicture>();
	ArrayList<AreaPointforPicture> temppic2=new ArrayList<AreaPointforPicture>();
	ArrayList<FloorObject> _alFObject = new ArrayList<FloorObject>();
	private ArrayList<String> alEqpGuids;
	/**
	 * There is one adapter per list, and each builder replaces its adapter every time it runs.
	 */
	IconicAdapter ic;
	IconicAdapter1 ic2; 
	IconicAdapter2 ic3; 
	IconicAdapter31 ic31;
    private ImageButton _btnback; 
    Button vall;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equipmentcategoryselect);
		back = (ImageButton) findViewById(R.id.imageButton16);
		back.setImageResource(R.drawable.back233);
		tvheader = (TextView) findViewById(R.id.tv1);
		// This extra back control is hidden; the image button bound to back handles navigation on
		// this screen.
		_btnback = (ImageButton)findViewById(R.id.back);
		_btnback.setVisibility(View.GONE);
		lvDarea = (ListView) findViewById(R.id.listView1);
		lvEqp = (ListView) findViewById(R.id.listView2);
		lvLoss = (ListView) findViewById(R.id.listView3);
		lvMMpt = (ListView) findViewById(R.id.listView4);
		vall= (Button)findViewById(R.id.button17);
		vall.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Leaves for category selection with the current code and type, then finishes so
				// this screen is not left on the back stack.
				Intent i = new Intent(GuidelineArea.this,
						PicCategorySelectActivity.class);
				i.putExtra("fromScreen", "from");
				i.putExtra("fromScreen", "from");
				i.putExtra("CODE",piccode);
				i.putExtra("TYPE",pictype);
				startActivity(i);
				finish();
			}
		});
		iv2 = (ImageView) findViewById(R.id.imageView41);
		tralertmsg = (TableRow) findViewById(R.id.trshowall);
		// The alert row starts out visible; the builder run from onResume then hides it or fills
		// it with a message.
		tralertmsg.setVisibility(View.VISIBLE);
		// A failure while reading extras is printed and leaves every field that was not yet read
		// as null.
		try {
			guide = this.getIntent().getExtras().getString("GUIDE");
			_diname = this.getIntent().getExtras().getString("DISPLAY");
			mg=this.getIntent().getExtras().getString("MSG");
			pictype = this.getIntent().getExtras().getString("TYPE");
			entitycode = this.getIntent().getExtras().getString("ENTITY");
			programId = this.getIntent().getExtras().getString("PROGRAMID");
			programname = this.getIntent().getExtras().getString("PROGRAMNAME");
			// only the list matching the picture type is shown
			if ("DRYAREA".equalsIgnoreCase(pictype) || "ROOM".equalsIgnoreCase(pictype)) {
				lvDarea.setVisibility(View.VISIBLE);
				lvEqp.setVisibility(View.GONE);
				lvLoss.setVisibility(View.GONE);
				lvMMpt.setVisibility(View.GONE);
				// Only the dry-area header includes the program name.
				tvheader.setText("DryArea (" + _diname + " ["+programname+"])");
			}else if("Equipment".equalsIgnoreCase(pictype)|| "EQP".equalsIgnoreCase(pictype)){
				lvEqp.setVisibility(View.VISIBLE);
				lvDarea.setVisibility(View.GONE);
				lvLoss.setVisibility(View.GONE);
				lvMMpt.setVisibility(View.GONE);
				tvheader.setText("Equipment (" + _diname + ")");
			}
			else if("LOSS".equalsIgnoreCase(pictype) || "Specialty Equipment".equalsIgnoreCase(pictype.trim())){
				lvDarea.setVisibility(View.GONE);
				lvEqp.setVisibility(View.GONE);
				lvLoss.setVisibility(View.VISIBLE);
				lvMMpt.setVisibility(View.GONE);
				tvheader.setText("Picture for (" + _diname + ")");
			}
			else if("Moisture Point".equalsIgnoreCase(pictype) || "MMPOINT".equalsIgnoreCase(pictype)){
				lvDarea.setVisibility(View.GONE);
				lvEqp.setVisibility(View.GONE);
				lvLoss.setVisibility(View.GONE);
				lvMMpt.setVisibility(View.VISIBLE);
				tvheader.setText("Picture For MM Point (" + _diname + ")");
			}
					
			// LOSSID and CODE are read only after the list is chosen; onResume and every
			// validation query depend on them.
			projectid = this.getIntent().getExtras().getString("LOSSID");
			piccode = this.getIntent().getExtras().getString("CODE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		tv11 = (TextView) findViewById(R.id.textView47);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When a picture code was passed in, back returns to the guide screen; otherwise
				// it returns to category selection.
				if(!StringUtil.isEmpty(piccode))Utils.changeActivity(GuidelineArea.this, PictureGuideActivity.class);
				else Utils.changeActivity(GuidelineArea.this, PicCategorySelectActivity.class);
			}
		});
	}
	
	/**
	 * This runs after onCreate and again on every return, so counts, icons and the alert row
	 * always reflect current data.
	 */
	@Override
	public void onResume(){
		super.onResume();
		// This is called with the code and project id before any list is built.
		GenericDAO.entitycheck(piccode, projectid);
	// Repeats the onCreate type tests so the builder matches the visible list; if no type matches,
	// nothing is built and the alert row stays visible.
	if ("DRYAREA".equalsIgnoreCase(pictype)  || "ROOM".equalsIgnoreCase(pictype)) {
			buildlv();
		}else if("Equipment".equalsIgnoreCase(pictype)|| "EQP".equalsIgnoreCase(pictype)){
			buildeqlv();
		}
		else if("LOSS".equalsIgnoreCase(pictype) || "Specialty Equipment".equalsIgnoreCase(pictype.trim())){
			buildl();
		}
		else if("Moisture Point".equalsIgnoreCase(pictype)|| "MMPOINT".equalsIgnoreCase(pictype)){
			buildlmp();
		}
	}


	/**
	 * These four helpers fetch floor objects of one category, named by the string argument, for
	 * the area held in _selectedDaGuid.
	 */
	private ArrayList<FloorObject> getAirMovers() {
		return GenericDAO.getDehusOrAirMoversOrRescueMates(this._selectedDaGuid,
				"AirMover");
	}

	private ArrayList<FloorObject> getDehus() {
		return GenericDAO.getDehusOrAirMoversOrRescueMates(this._selectedDaGuid,
				"Dehu");
	}

	private ArrayList<FloorObject> getScrubbers() {
		return GenericDAO.getDehusOrAirMoversOrRescueMates(this._selectedDaGuid,
				"Scrubbers");
	}

	private ArrayList<FloorObject> getRescumeMats() {
		return GenericDAO.getDehusOrAirMoversOrRescueMates(this._selectedDaGuid,
				"RescueMats");
	}
	
	
	/**
	 * Builds the loss list, which always has exactly one row: an entry whose guid is the current
	 * loss id.
	 */
	private void buildl(){
		_alvl = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
		// _dArea persists across resumes, so clearing it keeps repeated onResume calls from
		// stacking extra "External" rows.
		if (_dArea != null) {
			_dArea.clear();
		} else {
			_dArea = new ArrayList<DryArea>();
		}
		// the loss itself is listed as a single "External" entry
		DryArea darea= new DryArea();
		darea.set_guid_tx( CachedInfo._lossId);
		darea.set_area_nm("External");
		_dArea.add(darea);
		lvLoss = (ListView) findViewById(R.id.listView3);
		// data follows _dArea order, so adapter position i and _dArea.get(i) refer to the same
		// row.
		String[] data = new String[_dArea.size()];
		int i = 0;
		for (DryArea d : _dArea)
			data[i++] = d.get_area_nm();
		ic3 = new IconicAdapter2(data);
		try {
			lvLoss.setAdapter(ic3);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Validation runs once here, with the loss id as both the loss and the row id.
		VAlidationQuery querynew=GenericDAO.getGenericwValidatonQry(CachedInfo._lossId,piccode,pictype,CachedInfo._lossId,programId);
		GenericDAO.getprojectid();
		 // An id of 0 means the check passed and a null result means nothing applies; both hide
		 // the alert. Any other id shows the row with its message.
		 if(querynew!=null){
    	        if(querynew.get_id()==0){
    	        	tralertmsg.setVisibility(View.GONE);
    	      	}
    	        else{
    	        	tralertmsg.setVisibility(View.VISIBLE);
    	        	iv2.setImageResource(R.drawable.actionred);
    	        	tv11.setText(querynew.get_meg());
    	      	}
	    	}
		 else{
			tralertmsg.setVisibility(View.GONE);
		 }
		lvLoss.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only rows at level 0 open the picture list; a tap on any other row does nothing.
				if (_dArea.get(arg2).getLevelNum() == 0) {
					Intent ii = new Intent(
							GuidelineArea.this,
							PictureListsActivity.class);
					// TYPE is sent trimmed, while PICTYPE carries pictype exactly as it was
					// received.
					ii.putExtra("TYPE", pictype.trim());
					ii.putExtra("ID", _dArea.get(arg2)
							.get_guid_tx());
					ii.putExtra("CODE", piccode);
					ii.putExtra("MEG",mg);
					ii.putExtra("PICTYPE", pictype);
					ii.putExtra("DISPLAY", _diname);
					ii.putExtra("fromScreen", "PIC");
					ii.putExtra("PROGRAMNAME", programname);
					ii.putExtra("PROGRAMID", programId);
					startActivity(ii);
					// Finishing removes this instance from the back stack, so returning here goes
					// through onCreate again.
					finish();
				}
			}
		});
	}
	
	
	
	
	/**
	 * Builds the moisture-point list. With no entity code it loads every point of the loss, but
	 * only when the loss has at least one dry level; otherwise it loads only the points of the
	 * given entity.
	 */
	private void buildlmp(){
		ArrayList<AreaPointforPicture> tempdarea1;
		_alvl = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
		// temppic2 is emptied first because onResume rebuilds the list on every return.
		if (temppic2 != null) {
			temppic2.clear();
		} else {
			temppic2 = new ArrayList<AreaPointforPicture>();
		}
		if(StringUtil.isEmpty(entitycode) ){
			if (_alvl != null && _alvl.size() > 0) {
				tempdarea1 = GenericDAO.areaPointforPictures(CachedInfo._lossId);
				if (tempdarea1 != null && tempdarea1.size() > 0) {
					for (AreaPointforPicture apic : tempdarea1) {
						temppic2.add(apic);
					}
				}
			}
		}else{
			tempdarea1 = GenericDAO.areaPointforPictureWithEntity(entitycode);
			if (tempdarea1 != null && tempdarea1.size() > 0) {
				for (AreaPointforPicture apic : tempdarea1) {
					temppic2.add(apic);
				}
			}
		}
		lvMMpt = (ListView) findViewById(R.id.listView4);
		// data holds display names and data1 holds ids at the same indexes as temppic2; data1
		// drives the validation loop below.
		String[] data = new String[temppic2.size()];
		int size=temppic2.size();
		String[] data1 = new String[size];
		int i = 0;
		for (AreaPointforPicture s : temppic2) {
			data[i] = s.get_dname();
			data1[i++] = s.get_id();
		}
		ic31 = new IconicAdapter31(data,data1);
		try {
			lvMMpt.setAdapter(ic31);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// show the alert row for the first entry that fails validation
		for(int j=0;j<size;j++){
			// For three rows whose checks return ids 0, 5 and 0: row 0 hides the alert, row 1
			// shows it with its message and stops the loop, and row 2 is never checked. If every
			// row passes, the last result leaves the alert hidden.
			String selectedRowGuid = data1[j];
			VAlidationQuery querynew=GenericDAO.getGenericwValidatonQry(CachedInfo._lossId,piccode,pictype,selectedRowGuid,programId);
			 if(querynew!=null){
	    	        if(querynew.get_id()==0){
	    	        	tralertmsg.setVisibility(View.GONE);
	    	      	}
	    	        else{
	    	        	tralertmsg.setVisibility(View.VISIBLE);
	    	        	iv2.setImageResource(R.drawable.actionred);
	    	        	tv11.setText(querynew.get_meg());
	    	        	break;
	    	      	}
		     }
			else{
				tralertmsg.setVisibility(View.GONE);
			 	}
		}
		lvMMpt.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent ii = new Intent(GuidelineArea.this,
						PictureListsActivity.class);
				// TYPE is always "Moisture Point", even when pictype is "MMPOINT"; PICTYPE keeps
				// the raw value.
				ii.putExtra("TYPE", "Moisture Point");
				ii.putExtra("ID", temppic2.get(arg2).get_id());
				ii.putExtra("NAME", temppic2.get(arg2).get_dname());
				ii.putExtra("CODE", piccode);
				ii.putExtra("MEG", mg);
				ii.putExtra("PICTYPE", pictype);
				ii.putExtra("DISPLAY", _diname);
				ii.putExtra("ENTITY", entitycode);
				ii.putExtra("fromScreen", "PIC");
				ii.putExtra("PROGRAMNAME", programname);
				ii.putExtra("PROGRAMID", programId);
				startActivity(ii);
				finish();
			}
		});
	}
	
	
	/**
	 * Builds the equipment list. With no entity code it walks every dry level, then each level's
	 * dry areas, then each area's equipment, and appends it all to temppic in that order.
	 */
	private void buildeqlv() {
		ArrayList<DryArea> tempdarea;
		ArrayList<AreaforPicture> tempdarea1;
		_alvl = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
		if (temppic != null) {
			temppic.clear();
		} else {
			temppic = new ArrayList<AreaforPicture>();
		}
		// The entity-code branch is nested inside this check, so nothing is loaded for a loss with
		// no dry levels, even when an entity code is set.
		if (_alvl != null && _alvl.size() > 0) {
			if(StringUtil.isEmpty(entitycode) ){
			for (DryLevel dl : _alvl) {
				AreaforPicture apg;
				tempdarea = GenericDAO.getDryAreasForMM(dl.get_guid_tx());
				if (tempdarea != null && tempdarea.size() > 0) {
					for (DryArea da : tempdarea) {
						apg = new AreaforPicture();
						tempdarea1 = GenericDAO.areaEquipmentforPicture(da.get_guid_tx());
						if (tempdarea1 != null && tempdarea1.size() > 0) {
							for (AreaforPicture apic : tempdarea1) {
								temppic.add(apic);
							}
						}
					}

				}

			}
			}else{
				tempdarea1 = GenericDAO.areaEquipmentforPictureWithEntity(entitycode);
				for (AreaforPicture apic : tempdarea1) {
					temppic.add(apic);
				}
			}
		}
		lvEqp = (ListView) findViewById(R.id.listView2);
		// Names and ids are copied in temppic order; IconicAdapter1 later reads temppic by the
		// same position.
		String[] data = new String[temppic.size()];
		int size=temppic.size();
		String[] data1 = new String[size];
		int i = 0;
		for (AreaforPicture s : temppic) {
			data[i] = s.get_dname();
			data1[i++] = s.get_id();
		}
		ic2 = new IconicAdapter1(data,data1);
		try {
			lvEqp.setAdapter(ic2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// show the alert row for the first entry that fails validation
		for(int j=0;j<size;j++){
			String selectedRowGuid = data1[j];
			VAlidationQuery querynew=GenericDAO.getGenericwValidatonQry(CachedInfo._lossId,piccode,pictype,selectedRowGuid,programId);
			 if(querynew!=null){
	    	        if(querynew.get_id()==0){
	    	        	tralertmsg.setVisibility(View.GONE);
	    	      	}
	    	        else{
	    	        	tralertmsg.setVisibility(View.VISIBLE);
	    	        	iv2.setImageResource(R.drawable.actionred);
	    	        	tv11.setText(querynew.get_meg());
	    	        	break;
	    	      	}
		     }
			else{
				tralertmsg.setVisibility(View.GONE);
			 	}
		}
		lvEqp.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent ii = new Intent(GuidelineArea.this,
						PictureListsActivity.class);
				// Unlike the moisture-point list, TYPE here carries pictype unchanged.
				ii.putExtra("TYPE", pictype);
				ii.putExtra("ID", temppic.get(arg2).get_id());
				ii.putExtra("NAME", temppic.get(arg2).get_dname());
				ii.putExtra("CODE", piccode);
				ii.putExtra("MEG", mg);
				ii.putExtra("PICTYPE", pictype);
				ii.putExtra("DISPLAY", _diname);
				ii.putExtra("ENTITY", entitycode);
				ii.putExtra("fromScreen", "PIC");
				ii.putExtra("PROGRAMNAME", programname);
				ii.putExtra("PROGRAMID", programId);
				startActivity(ii);
				finish();
			}
		});
	}
	
	/**
	 * Builds the dry-area list. With no entity code it gathers area pictures level by level into
	 * temppic1; otherwise it gathers only that entity's area pictures.
	 */
	private void buildlv(){
		_alvl = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
		if (temppic1 != null) {
			temppic1.clear();
		} else {
			temppic1 = new ArrayList<AreaforPicture>();
		}
		if(StringUtil.isEmpty(entitycode)){
			if (_alvl != null && _alvl.size() > 0) {
				for (DryLevel dl : _alvl) {
					ArrayList<AreaforPicture> tempdarea1 = GenericDAO.areaforPicture(dl.get_guid_tx());
					for (AreaforPicture apic : tempdarea1) {
						temppic1.add(apic);
					}
				}
			}
		}
		else{
			ArrayList<AreaforPicture> tempdarea1 = GenericDAO.areaforPictureWithEntity(entitycode);
			for (AreaforPicture apic : tempdarea1) {
				temppic1.add(apic);
			}
			
		}
		lvDarea = (ListView) findViewById(R.id.listView1);
		String[] data = new String[temppic1.size()];
		int size=temppic1.size();
		String[] data1 = new String[size];
		int i = 0;
		for (AreaforPicture s : temppic1) {
			data[i] = s.get_dname();
			data1[i++] = s.get_id();
		}
		ic = new IconicAdapter(data);
		try {
			lvDarea.setAdapter(ic);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The intent message is the default alert text; the loop below replaces it with the
		// message of the first failing row.
		tv11.setText(mg);
		// show the alert row for the first entry that fails validation
		for(int j=0;j<size;j++){
			String selectedRowGuid = data1[j];
			VAlidationQuery querynew=GenericDAO.getGenericwValidatonQry(CachedInfo._lossId,piccode,pictype,selectedRowGuid,programId);
			 if(querynew!=null){
	    	        if(querynew.get_id()==0){
	    	        	tralertmsg.setVisibility(View.GONE);
	    	      	}
	    	        else{
	    	        	tralertmsg.setVisibility(View.VISIBLE);
	    	        	iv2.setImageResource(R.drawable.actionred);
	    	        	tv11.setText(querynew.get_meg());
	    	        	break;
	    	      	}
		     }
			else{
				tralertmsg.setVisibility(View.GONE);
			 	}
		}
		// This list adds no NAME extra, unlike the equipment and moisture-point lists.
		lvDarea.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent ii = new Intent(GuidelineArea.this,
						PictureListsActivity.class);
				ii.putExtra("TYPE", pictype);
				ii.putExtra("ID", temppic1.get(arg2).get_id());
				ii.putExtra("CODE", piccode);
				ii.putExtra("MEG", mg);
				ii.putExtra("PICTYPE", pictype);
				ii.putExtra("DISPLAY", _diname);
				ii.putExtra("ENTITY", entitycode);
				ii.putExtra("fromScreen", "PIC");
				ii.putExtra("PROGRAMNAME", programname);
				ii.putExtra("PROGRAMID", programId);
				startActivity(ii);
				finish();
			}
		});
	}
	
	
	

	/**
	 * Shows a one-button dialog; pressing Ok switches to the guide screen.
	 */
	private void showMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(GuidelineArea.this);
		builder.setMessage(msg);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Utils.changeActivity(GuidelineArea.this, PictureGuideActivity.class);
			}
		});
		builder.show();
	}

	
	/**
	 * Adapter for the dry-area list. Each getView inflates a new row and runs several database
	 * queries for it: the icon check, a picture count and a not-downloaded count.
	 */
	class IconicAdapter extends ArrayAdapter {
		IconicAdapter(String[] data) {
			super(GuidelineArea.this, R.layout.guidearearow, data);
			this._data = data;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.guidearearow, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			LinearLayout lnrRowData = (LinearLayout) row
					.findViewById(R.id.lnrRowData);
			ImageView imgrow = (ImageView) row.findViewById(R.id.imageView1);
			ImageView imgrramdrop = (ImageView) row.findViewById(R.id.imageView38);
			imgrramdrop.setVisibility(View.VISIBLE);

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			icon.setImageResource(R.drawable.pictureguide);
				 // The id comes from temppic1 by position, so temppic1 must match the data array
				 // the adapter was built with.
				 String selectedRowGuid=GuidelineArea.this.temppic1.get(position).get_id(); ;
				 seticon(piccode,icon,selectedRowGuid);
			int count = 0, pictureNotDownloaded = 0;;
			// With no picture code, both counts cover every picture of the row; with a code, both
			// cover only pictures tagged with that code.
			if (StringUtil.isEmpty(piccode)){
				count = GenericDAO. getPictureCount(selectedRowGuid);
				pictureNotDownloaded = getMissingPathCount(selectedRowGuid);
			}else {
				 count = GenericDAO.getPictureCountonTag(selectedRowGuid, piccode);
				 pictureNotDownloaded = getMissingPathCount(selectedRowGuid, piccode);
			}
			// For example, a row named "Kitchen" with 3 pictures shows "Kitchen [ 3 ]".
			label.setText(_data[position] + " [ " + count + " ]");
			
			// The red not-downloaded line appears only when at least one picture has no local
			// file; otherwise its container is hidden.
			if (pictureNotDownloaded > 0) {
				LinearLayout lnrRowData2 = (LinearLayout) row
						.findViewById(R.id.lnrRowData2);
				lnrRowData2.setVisibility(View.VISIBLE);
				TextView tv = (TextView) row.findViewById(R.id.labe2);
				tv.setText(pictureNotDownloaded + " images not downloaded.");
				tv.setTextColor(Color.RED);
			} else {
				LinearLayout lnrRowData2 = (LinearLayout) row
						.findViewById(R.id.lnrRowData2);
				lnrRowData2.setVisibility(View.GONE);
			}
			return (row);
		}

		String[] _data;
	}

	
	/**
	 * Adapter for the moisture-point list. It differs from the dry-area adapter by hiding
	 * imageView1 and by colouring the count red when a row fails validation.
	 */
	class IconicAdapter31 extends ArrayAdapter {
		IconicAdapter31(String[] data,String[] data1) {
			super(GuidelineArea.this, R.layout.guidearearow, data);
			this._data = data;
			this._guids = data1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.guidearearow, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			LinearLayout lnrRowData = (LinearLayout) row.findViewById(R.id.lnrRowData);
			ImageView imageView1 = (ImageView) row.findViewById(R.id.imageView1);
			ImageView imgrowdrop = (ImageView) row.findViewById(R.id.imageView38);
			imgrowdrop.setVisibility(View.VISIBLE);
			imageView1.setVisibility(View.GONE);
			// This bare name is only temporary; the validation branch below always overwrites it
			// with the name and count.
			label.setText(_data[position]);
			
			int count = 0, pictureNotDownloaded = 0;;

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			String selectedRowGuid1 = GuidelineArea.this.temppic2.get(position).get_id();
			 seticon(piccode,icon,selectedRowGuid1);
			if (StringUtil.isEmpty(piccode)){
				count = GenericDAO. getPictureCount(selectedRowGuid1);
				pictureNotDownloaded = getMissingPathCount(selectedRowGuid1);
			}else {
				 count = GenericDAO.getPictureCountonTag(selectedRowGuid1, piccode);
				 pictureNotDownloaded = getMissingPathCount(selectedRowGuid1, piccode);
			}
			
			// Validation runs a second time per row here, keyed by the id array from the builder,
			// in addition to the call inside seticon.
			VAlidationQuery queryobj=GenericDAO.getGenericwValidatonQry(CachedInfo._lossId,piccode,pictype,_guids[position],programId);
			 if(queryobj==null){
				 label.setText(_data[position] + " [ " + count + " ]");
	    	      	}
	    	    else{
	    	    	if(queryobj.get_id()==0){
	    	    		label.setText(_data[position] + " [ " + count+" ]");
	    	    	}
	    	    	else{
	    	    		 // For a failing row named "P1" with 2 pictures, the text becomes "P1"
	    	    		 // followed by " [ 2 ] " in red, built from inline HTML.
	    	    		 label.setText(Html.fromHtml(_data[position] + "<font color='red'> [ " + count + " ] "+ "</font>")); 	    		
	    	      	}
		     }
			if (pictureNotDownloaded > 0) {
				LinearLayout lnrRowData2 = (LinearLayout) row
						.findViewById(R.id.lnrRowData2);
				lnrRowData2.setVisibility(View.VISIBLE);
				TextView tv = (TextView) row.findViewById(R.id.labe2);
				tv.setText(pictureNotDownloaded + " images not downloaded.");
				tv.setTextColor(Color.RED);
			} else {
				LinearLayout lnrRowData2 = (LinearLayout) row
						.findViewById(R.id.lnrRowData2);
				lnrRowData2.setVisibility(View.GONE);
			}
			return (row);
		}

		String[] _data;
		String _guids[];
	}
	
	/**
	 * Adapter for the equipment list; it matches the moisture-point adapter but reads its row ids
	 * from temppic.
	 */
	class IconicAdapter1 extends ArrayAdapter {
		IconicAdapter1(String[] data,String[] data1) {
			super(GuidelineArea.this, R.layout.guidearearow, data);
			this._data = data;
			this._guids = data1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.guidearearow, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			LinearLayout lnrRowData = (LinearLayout) row.findViewById(R.id.lnrRowData);
			ImageView imageView1 = (ImageView) row.findViewById(R.id.imageView1);
			imageView1.setVisibility(View.GONE);
			label.setText(_data[position]);

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			ImageView imgrowdrop = (ImageView) row.findViewById(R.id.imageView38);
			imgrowdrop.setVisibility(View.VISIBLE);
			String selectedRowGuid=GuidelineArea.this.temppic.get(position).get_id();
			 seticon(piccode,icon,selectedRowGuid);
			int count = 0, pictureNotDownloaded = 0;;
			if (StringUtil.isEmpty(piccode)){
				count = GenericDAO. getPictureCount(selectedRowGuid);
				pictureNotDownloaded = getMissingPathCount(selectedRowGuid);
			}else {
				 count = GenericDAO.getPictureCountonTag(selectedRowGuid, piccode);
				 pictureNotDownloaded = getMissingPathCount(selectedRowGuid, piccode);
			}
			
			VAlidationQuery queryobj=GenericDAO.getGenericwValidatonQry(CachedInfo._lossId,piccode,pictype,_guids[position],programId);
			 if(queryobj==null){
				 label.setText(_data[position] + " [ " + count + " ]");
	    	      	}
	    	    else{
	    	    	if(queryobj.get_id()==0){
	    	    		label.setText(_data[position] + " [ " + count+" ]");
	    	    	}
	    	    	else{
	    	    		 label.setText(Html.fromHtml(_data[position] + "<font color='red'> [ " + count + " ] "+ "</font>")); 	    		
	    	      	}
		     }
			
			if (pictureNotDownloaded > 0) {
				LinearLayout lnrRowData2 = (LinearLayout) row.findViewById(R.id.lnrRowData2);
				lnrRowData2.setVisibility(View.VISIBLE);
				TextView tv = (TextView) row.findViewById(R.id.labe2);
				tv.setText(pictureNotDownloaded + " images not downloaded.");
				tv.setTextColor(Color.RED);
			} else {
				LinearLayout lnrRowData2 = (LinearLayout) row
						.findViewById(R.id.lnrRowData2);
				lnrRowData2.setVisibility(View.GONE);
			}
			return (row);
		}

		String[] _data;
		String _guids[];
	}
	
	
	/**
	 * Adapter for the single-row loss list; it reads level and guid from _dArea by position.
	 */
	class IconicAdapter2 extends ArrayAdapter {
		IconicAdapter2(String[] data) {
			super(GuidelineArea.this, R.layout.guidearearow, data);
			this._data = data;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.guidearearow, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			LinearLayout lnrRowData = (LinearLayout) row
					.findViewById(R.id.lnrRowData);
			// Level 0 rows get a translucent background, and only they show the validation icon.
			if (_dArea.get(position).getLevelNum() == 0) {
				lnrRowData.setBackgroundColor(getResources().getColor(
						R.color.translucent));
				
			}

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			ImageView imgrowdrop = (ImageView) row.findViewById(R.id.imageView38);
			imgrowdrop.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);
			_dArea.get(position).get_guid_tx();
			if (_dArea.get(position).getLevelNum() == 0) {
				icon.setVisibility(View.VISIBLE);
				 seticon(piccode,icon,CachedInfo._lossId);
			}
			// Counts always use the loss id, which is the guid the builder stored for the
			// "External" row.
			int count = 0, pictureNotDownloaded = 0;
			if (StringUtil.isEmpty(piccode)){
				count = GenericDAO. getPictureCount(CachedInfo._lossId);
				pictureNotDownloaded = getMissingPathCount(CachedInfo._lossId);
			}else {
				 count = GenericDAO.getPictureCountonTag(CachedInfo._lossId, piccode);
				 pictureNotDownloaded = getMissingPathCount(CachedInfo._lossId, piccode);
			}
			label.setText(_data[position] + " [ " + count + " ]");
			if (pictureNotDownloaded > 0) {
				LinearLayout lnrRowData2 = (LinearLayout) row
						.findViewById(R.id.lnrRowData2);
				lnrRowData2.setVisibility(View.VISIBLE);
				TextView tv = (TextView) row.findViewById(R.id.labe2);
				tv.setText(pictureNotDownloaded + " images not downloaded.");
				tv.setTextColor(Color.RED);
			} else {
				LinearLayout lnrRowData2 = (LinearLayout) row
						.findViewById(R.id.lnrRowData2);
				lnrRowData2.setVisibility(View.GONE);
			}
			return (row);
		}

		String[] _data;
	}


	/**
	 * Returns the number of pictures for the id that have no local file; the adapters show it as
	 * "N images not downloaded."
	 */
	private int getMissingPathCount(String guid) {
		int missingPathCount = GenericDAO
				.getLossPicturesWithMissingPath(guid);
		return missingPathCount;

	}
	
	/**
	 * Same as the one-argument form, but limited to pictures tagged with the given code, through a
	 * separate GenericDAO method.
	 */
	private int getMissingPathCount(String guid,String type) {
		int missingPathCount = GenericDAO
				.getLossPictureswithMissingPath(guid, type);
		return missingPathCount;

	}
	
	/**
	 * Looks up validation for one entity and sets the row icon. Any nonzero id gets the red icon
	 * and shows the shared alert row; an id of 0 gets the green one. A null result hides the icon.
	 * A passing row never hides the shared alert row, which the list builders set.
	 */
	private void seticon(String piccode2, ImageView icon,String id) {
		// The query uses the piccode field; every caller passes that same field as piccode2.
		VAlidationQuery queryobj=GenericDAO.getGenericwValidatonQry(CachedInfo._lossId,piccode,pictype,id,programId);
	      if(queryobj!=null){
	    	  int ID=queryobj.get_id();
	    	  queryobj.get_meg();
	    	  if(ID!=0){
	    		 icon.setImageResource(R.drawable.actionred);
	    		 tralertmsg.setVisibility(View.VISIBLE); 
	    	      }
	    	   else{
	    		   icon.setImageResource(R.drawable.tripgreen);
	    	      } 
	    	} 
	      else{
	    	  icon.setVisibility(View.GONE); 
	    	                                  
	      }
	    
	}
	
	/**
	 * Puts an indent before the area name according to its level: three spaces for level 0, eight
	 * for level 1, none otherwise. For example, level 1 "Basement" with count 4 becomes "
	 * Basement{4}".
	 */
	private void labelarea(int position, TextView label, int count) {
		int lvlNum = _dArea.get(position).getLevelNum();
		String indent = "";
		if (lvlNum == 0) {
			indent = "   ";
		} else if (lvlNum == 1) {
			indent = "        ";
		}
		String text = indent + _dArea.get(position).get_area_nm();
		label.setText(text + "{" + count + "}");
	}
	
	/**
	 * Like labelarea but with no indent; the level is read but does not affect the text.
	 */
	private void labelareal(int position, TextView label, int count) {
		_dArea.get(position).getLevelNum();
		String text = "" + _dArea.get(position).get_area_nm();
		label.setText(text + "{" + count + "}");
	}
	
	/**
	 * Takes the text from temppic but also indexes _dArea, so position must be valid in both lists
	 * or an IndexOutOfBoundsException is thrown.
	 */
	private void labelareaeq(int position, TextView label) {
		_dArea.get(position).getLevelNum();
		String text = "" + temppic.get(position).get_dname();
		label.setText(text );
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
             return true;
		}
		 return false;
	}
	
	private void moveBack() {
		Utils.changeActivity(this, PictureGuideActivity.class);
		
	}
	
	private boolean idconchk(String tag, String selectedId) {
		ArrayList<DryLevel> _alvl = GenericDAO.getDryLevels(
				CachedInfo._lossId, "1");
		this._alvl = _alvl;
		if (_alvl != null && _alvl.size() > 0) {
			for (DryLevel dl : _alvl) {
				new AreaforPicture();
				ArrayList<AreaforPicture> tempdarea1 = GenericDAO.areaforPicture(dl.get_guid_tx());
				for (AreaforPicture apic : tempdarea1) {
					temppic1.add(apic);
				}
			}

			for (AreaforPicture apic : temppic1) {
			}
		}
		return true;
	}
	
	
	private boolean idconchk1(String tag, String selectedId) {
		ArrayList<DryLevel> _alvl = GenericDAO.getDryLevels(
				CachedInfo._lossId, "1");
		this._alvl = _alvl;
		if (_alvl != null && _alvl.size() > 0) {
			for (DryLevel dl : _alvl) {
				new AreaforPicture();
				ArrayList<AreaforPicture> tempdarea1 = GenericDAO.areaEquipmentforPicture(dl.get_guid_tx());
				for (AreaforPicture apic : tempdarea1) {
					temppic.add(apic);
				}
			}

			for (AreaforPicture apic : temppic) {
			}
		}
		return true;
	}
	
	/**
	 * Maps level 0 to "DRYLEVEL" and level 1 to "DRYAREA"; any other level gives an empty string.
	 */
	private String getParentType(int lvlNum) {
		String type = "";
		if (lvlNum == 0) {
			type = "DRYLEVEL";
		} else if(lvlNum == 1) {
			type = "DRYAREA";
		}

		return type;
	}

	/**
	 * Same as getParentType, with level 2 added as "EQP"; levels outside 0 to 2 give an empty
	 * string.
	 */
	private String getParentType1(int lvlNum) {
		String type = "";
		if (lvlNum == 0) {
			type = "DRYLEVEL";
		} else if(lvlNum == 1) {
			type = "DRYAREA";
		}
		else if(lvlNum == 2) {
			type = "EQP";
		}

		return type;
	}
}
