/*
 * Shows the user's losses in a list filtered by search text and a radio choice, and asks a server
 * download handler for matches when nothing is found locally. onCreate wires the search box, the
 * radio group and the checkbox so that each change calls buildList, which queries GenericDAO and
 * replaces the adapter. The other public methods work on the loss in CachedInfo._lossId. One fills
 * in its insurance name from a contact, and the rest seed FLOOROBJECT rows (walls, floor, ceiling,
 * partition-wall faces), each with an AreaIndex property. All database work goes through the
 * helper from DBInitializer, and errors are caught and logged or ignored, so a failed insert does
 * not stop the rest of the loop.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.ui.CustomLossListAdapter;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.ui.event.LossListActivityHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LossListActivity extends Activity {
	public Button _btnBack;
	public Button _btnHome;
	public Button _btnNewLoss;
	public ArrayList<Loss> _lossList;
	public Button img_search;
	public Button legend;
	public RadioButton[] _rbCnts;
	private ImageView img_search1;
	private TableRow textrow;
	private TextView _tvCount;
	private TextView _tvCount1;
	private EditText _etSrch;
	private ListView _lvLossList;
	private CustomLossListAdapter clossAdapter;
	private RadioGroup rgrp;
	private CheckBox chkStatus;

	HashMap<String, String> map = new HashMap<String, String>();
	/**
	 * Holds the list from the latest buildList call; it stays null until the first build.
	 */
	ArrayList<Loss> al = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.losslist);
		_tvCount = (TextView) findViewById(R.id.TextViewCnt);
		_tvCount1 = (TextView) findViewById(R.id.TextView01);
		_btnBack = (Button) findViewById(R.id.clmselectback);
		_btnHome = (Button) findViewById(R.id.clmselecthome);
		_btnNewLoss = (Button) findViewById(R.id.ButtonNewLoss);
		img_search = (Button) findViewById(R.id.imageView1);
		// Starts hidden; buildList shows it only when there is search text and no local match.
		img_search.setVisibility(View.GONE);
		legend = (Button) findViewById(R.id.button19);
		legend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				legendpopup();
				
			}
		});
		img_search1 = (ImageView) findViewById(R.id.imageView31);
		textrow = (TableRow) findViewById(R.id.TableRow01);
		
		img_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchLossFromServer();
			}
		});
		
		// Both search controls start the same server search using the current text.
		img_search1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchLossFromServer();
			}
		});

		chkStatus = (CheckBox) findViewById(R.id.chkStatus);
		chkStatus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buildList();
			}
		});

		LossListActivityHandler _btnhandler = new LossListActivityHandler(this);
		_btnBack.setOnClickListener(_btnhandler);
		_btnHome.setOnClickListener(_btnhandler);
		_btnNewLoss.setOnClickListener(_btnhandler);

		boolean _hasErr = false;

		_lvLossList = (ListView) findViewById(R.id.lvLossList);
		_etSrch = (EditText) findViewById(R.id.editTextSrch);
		// Only afterTextChanged acts, so every edit runs a fresh DAO query and builds a new
		// adapter.
		_etSrch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				buildList();
			}
		});

		rgrp = (RadioGroup) findViewById(R.id.radioGroup1);
		rgrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// setText notifies the text watcher, so the list is rebuilt once for the cleared
				// text and once more on the next line.
				_etSrch.setText("");
				buildList();
			}
		});

		// If the first build throws, the activity closes; otherwise focus moves to the back
		// button.
		try {
			buildList();
		} catch (Throwable e) {
			e.printStackTrace();
			_hasErr = true;
		}
		if (!_hasErr) {
			_btnBack.setFocusable(true);
			_btnBack.setFocusableInTouchMode(true);
			_btnBack.requestFocus();
		} else {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// clossAdapter is set only after a non-empty build; this redraws the rows from the list it
		// already holds and does not query again.
		if (clossAdapter != null) {
			clossAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Opens the legend as a dialog anchored to the bottom, full width and as tall as its content.
	 */
	private void legendpopup() {
		final Dialog Dialog = new Dialog(LossListActivity.this);
		Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Dialog.setContentView(R.layout.legend);
		
		Dialog.getWindow().setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams wmlp = Dialog.getWindow().getAttributes();

		// The animation is set on the window's own attribute object before setLayout applies the
		// size.
		wmlp.windowAnimations = R.style.DialogAnimation_2;

		Dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
		    WindowManager.LayoutParams.WRAP_CONTENT);
		
		Dialog.show();
	}

	public void resetText() {
		_etSrch.setText("");
	}

	public void buildList() {
		String searchText=_etSrch.getText().toString();
        // With radioNe checked, true is passed as the DAO's status flag; any other choice passes
        // false.
        if(rgrp.getCheckedRadioButtonId()==R.id.radioNe){
        	al = GenericDAO.getLossListForMyLossWithExpStatusCheck(true,searchText);
        }else{
        	al = GenericDAO.getLossListForMyLossWithExpStatusCheck(false,searchText);
        }
		
		if (al != null && al.size() != 0) {
			img_search.setVisibility(View.GONE);
			_tvCount.setText(String.valueOf(al.size()));
			_tvCount.setVisibility(View.VISIBLE);
			_tvCount1.setVisibility(View.VISIBLE);
			legend.setVisibility(View.VISIBLE);
			textrow.setVisibility(View.GONE);
			
			// A new adapter is built on each call, so onResume refreshes whichever list was loaded
			// last.
			clossAdapter = new CustomLossListAdapter(this, al);
			_lvLossList.setAdapter(clossAdapter);
		} else {
			img_search.setVisibility(View.GONE);
			_tvCount.setText("0");
			_tvCount.setVisibility(View.GONE);
			_tvCount1.setVisibility(View.GONE);
			textrow.setVisibility(View.GONE);
			legend.setVisibility(View.GONE);
			// Clears the rows so results from an earlier search are not left on screen.
			_lvLossList.setAdapter(null);
			// nothing found locally: search the server once the text is long enough
			if (_etSrch.getText().toString().length() > 0) {
				// For example, "1234" only shows the search button, while "12345" also resets the
				// cached download list and starts the server search.
				if (_etSrch.getText().toString().length() > 4) {
					CachedInfo._vLosses = new ArrayList<Loss>();
					searchLossFromServer();
				}
				img_search.setVisibility(View.VISIBLE);
			}else{
				img_search.setVisibility(View.GONE);
			}
		}
	}

	private void searchLossFromServer() {
		// Without a connection nothing happens and the list stays empty. The search text goes in
		// as the handler's third argument, and the other strings are empty.
		if (InetConnectionUtils.isInetConnectionAvailable(this)) {
			LossDownloadHandler _downloadHandler = new LossDownloadHandler(this,
					"", "", _etSrch.getText().toString(), "");
			_downloadHandler.downloadLoss();
		}
	}

	/**
	 * Copies the first Insurance Company contact's name into LOSS.INSURANCE_NM for the current
	 * loss, but only when the loss has no insurance name yet.
	 */
	public void updateInsuranceContact() {

		String contactUId = GenericDAO.getContactId(CachedInfo._lossId,
				"Insurance Company");
		String conNm = "";
		try {
			ArrayList<Contact> cntList = GenericDAO.getContacts(contactUId,
					ContactType.InsuranceCompany);
			// An empty contact list throws here, so the name stays empty and the update below is
			// skipped.
			conNm = cntList.get(0).get_contact_nm();
		} catch (Exception e) {
			e.printStackTrace();
			conNm = "";
		}

		Loss lossObj = GenericDAO.getLoss(CachedInfo._lossId, "1");
		String insurancenm = lossObj.get_lossInsuranceNm();
		if (StringUtil.isEmpty(insurancenm) && !StringUtil.isEmpty(conNm)) {
			ContentValues cv = new ContentValues();
			cv.put("INSURANCE_NM", conNm);
			try {
				// A failed update is ignored, and the loss keeps its empty insurance name.
				DBInitializer.getDbHelper().updateRowsWithArgs("LOSS", cv,
						"GUID_TX=?", CachedInfo._lossId);
			} catch (Throwable e) {

			}
		}
	}

	@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back and Home both go to HomeDrawerActivity and consume the event; any other key is
	        // reported as unhandled.
	        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	            Utils.changeActivity(LossListActivity.this,HomeDrawerActivity.class);
	            return true;
	        }
	        if ((keyCode == KeyEvent.KEYCODE_HOME)) {
	            Utils.changeActivity(LossListActivity.this,HomeDrawerActivity.class);
	            return true;
	        }
	        return false;
	    }

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
    }

		/**
		 * Goes through each level and area of the current loss and gives wall, floor and ceiling
		 * objects to any area that has none yet.
		 */
		public void createFloorObjectIfRequired() {
			ArrayList<DryLevel> dryLevels = GenericDAO.getDryLevels(
					CachedInfo._lossId, "1");
			for (DryLevel level : dryLevels) {
				String levelId = level.get_guid_tx();
				ArrayList<DryArea> areas = GenericDAO.getDryAreasForMM(level
						.get_guid_tx());
				for (DryArea area : areas) {
					int wallCount = GenericDAO.getWallCountForArea(area
							.get_guid_tx());
					// Areas that already have walls are skipped, so running this again adds no
					// duplicates to them.
					if (wallCount == 0) {
						createFloorObject(area.get_guid_tx(), levelId);
					}
				}
			}
		}

	// Adds two faces to every partition wall that has no child objects yet.
	public void createFacesForInnerWalls() {
		ArrayList<DryLevel> dryLevels = GenericDAO.getDryLevels(CachedInfo._lossId, "1");
		for (DryLevel level : dryLevels) {
			ArrayList<DryArea> areas = GenericDAO.getDryAreasForMM(level.get_guid_tx());
			for (DryArea area : areas) {
				 
				String[] selArg = { area.get_guid_tx() };
				// A wall counts as active when ACTIVE is '1', 'true' in any letter case, or null;
				// only PartitionWall rows under this area are read.
				String sql = "SELECT UNIQUEID,NAME FROM FLOOROBJECT WHERE PARENTID=? AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL) and TYPE='PartitionWall'";
				Cursor cursor = null;
				try {
					DBHelper dbH = DBInitializer.getDbHelper();
					cursor = dbH.getWritableDatabase().rawQuery(sql, selArg);
					while (cursor.moveToNext()) {
						String id = cursor.getString(0);
						
						String pwallName =  cursor.getString(1);
							// A wall named "PW1" gets faces "PW1-Face1" and "PW1-Face2".
							int faces = 2;
						    
							String[] ssarg = { id};
							
							String wallsql = "SELECT * FROM FLOOROBJECT WHERE PARENTID=? and (active='1' or upper(active)='TRUE' OR ACTIVE IS NULL) ORDER BY Name";
							Cursor celcursor = null;
							try {
								celcursor =  dbH.getReadableDatabase().rawQuery(wallsql, ssarg);
								
								// Faces are added only when the wall has no active children, so a
								// second run finds the faces and adds nothing.
								if (!celcursor.moveToNext()) {
								
									for(int i = 0 ; i < faces ;i++	){
										String mGUID = StringUtil.getGuid();
										ContentValues cv = new ContentValues();
										cv.put("UNIQUEID", mGUID);
										cv.put("NAME", pwallName+"-Face"+(i+1));
										cv.put("DESCRIPTION", "");
										cv.put("LEFTVALUE", 0.0 + "");
										cv.put("TOPVALUE",  0.0 + "");
										cv.put("WIDTH",  0.0 + "");
										cv.put("HEIGHT", 0.0 + "");
										cv.put("TYPE","MoistureArea");
										cv.put("PARENTID", id);
										cv.put("FLOORID", level.get_guid_tx());
										cv.put("LENGTH", 0.0 + "");
										cv.put("ACTIVE", "1");
										try {
											dbH.insertRow("FLOOROBJECT", cv);
										} catch (Throwable th) {
										   th.printStackTrace();
										}

										// Face objects get an empty AreaIndex, while walls, floor
										// and ceiling get numbers.
										createFloorObjectProperties("", mGUID,level.get_guid_tx());
									}
								}

							} catch (Throwable e2) {
								// On error the cursor is closed and set to null, so the finally
								// block does not close it a second time.
								if (celcursor != null)
									celcursor.close();
								celcursor = null;
							} finally {
								if (celcursor != null)
									celcursor.close();
							}
					}
				} catch (Throwable e) {
				} finally {
					if (cursor != null)
						cursor.close();
				}
			}
		}

}
		/**
		 * The index argument is the area's GUID and becomes PARENTID of each new object. Wall rows
		 * are counted under the level's IrregularShape object. If the level has no such object,
		 * the subquery yields null, the count is 0, and only Floor and Ceiling are made.
		 */
		private void createFloorObject(String index, String levelGuid) {
			Cursor c = null;
			String[] selArg = { levelGuid };
			String sql = "SELECT COUNT(*) FROM FLOOROBJECTWALLS WHERE PARENTID=(SELECT UNIQUEID FROM FLOOROBJECT WHERE FLOORID=? AND type='IrregularShape')";
			try {
				DBHelper dbH = DBInitializer.getDbHelper();
				c = dbH.getWritableDatabase().rawQuery(sql, selArg);
				if (c.moveToNext()) {
					int wallCount = c.getInt(0);
					// With a count of 3 this creates Wall1, Wall2 and Wall3 with AreaIndex 1 to 3,
					// then Floor with 0 and Ceiling with -1.
					for (int i = 0; i < wallCount; i++) {
						String mGUID = createFloorArea(index, levelGuid, "Wall"+ (i + 1), "MoistureArea");
						createFloorObjectProperties((i + 1) + "", mGUID,levelGuid);
					}
					String fmGUID = createFloorArea(index, levelGuid, "Floor","MoistureArea");
					createFloorObjectProperties("0", fmGUID,levelGuid);

					String cmGUID = createFloorArea(index, levelGuid, "Ceiling","MoistureArea");
					createFloorObjectProperties("-1", cmGUID,levelGuid);
				}
			} catch (Throwable e) {
			} finally {
				if (c != null)
					c.close();
			}
		}
		
		/**
		 * Adds one AreaIndex property row linking an object id to its floor id; a failed insert is
		 * only logged.
		 */
		private void createFloorObjectProperties(String index,String floorObId, String fGuid) {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			ContentValues cValues = new ContentValues();
			cValues.put("ParentId", floorObId);
			cValues.put("FloorId", fGuid);
			cValues.put("PropertyName", "AreaIndex");
			cValues.put("PropertyValue", index);
			cValues.put("Active", "1");
			try {
				dbHelper.insertRow("FLOOROBJECTPROPERTIES", cValues);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		/**
		 * Returns the generated GUID even if the insert fails, so callers still attach properties
		 * to that id.
		 */
		private String createFloorArea(String index, String floorGuid,String areaName, String type) {
			String genGuid = StringUtil.getGuid();
			DBHelper dbH = DBInitializer.getDbHelper();
			ContentValues cv = new ContentValues();
			cv.put("UNIQUEID", genGuid);
			cv.put("NAME", areaName);
			cv.put("DESCRIPTION", "");
			cv.put("LEFTVALUE", 0.0 + "");
			cv.put("TOPVALUE", 0.0 + "");
			cv.put("WIDTH", 0.0 + "");
			cv.put("HEIGHT", 0.0 + "");
			cv.put("TYPE", type);
			cv.put("PARENTID", index);
			cv.put("FLOORID", floorGuid);
			cv.put("LENGTH", 0.0 + "");
			cv.put("ACTIVE", "1");
			try {
				dbH.insertRow("FLOOROBJECT", cv);
			} catch (Throwable th2) {
				th2.printStackTrace();
			}
			return genGuid;
		}
	
}
