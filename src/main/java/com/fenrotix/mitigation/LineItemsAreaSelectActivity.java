/*
 * Lists a loss's drying structure as one flat, indented list and opens the line item screen for
 * the chosen entry. onCreate builds aArea once: the loss itself as an "External" entry at level 0,
 * then each dry level at level 1, each followed by its areas at level 2. onResume wraps the names
 * in an adapter whose row positions match aArea indexes, so a tap can read the entry's guid and
 * level directly. The selection is stored in CachedInfo._areaGuid and passed as extras before this
 * activity finishes. Back, by key or button, returns through the shared workflow activity stack.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

public class LineItemsAreaSelectActivity extends Activity {

	private ImageButton _btnTrip;
	private ImageButton _btnback;
	private Button _btnGo;
	private Button _btnHome;
	private Button _btnWkFlow;
	private Button _btnWfBack;
	private Class _nextClass;
	private Class _prevClass;
	private ArrayList<WorkGroupItems> _alWgItems;
	ArrayList<DryLevel> aLevel=null;
	ArrayList<DryArea> aArea= new ArrayList<DryArea>();
	ListView lvArea=null;
	IconicAdapter ic;
	private TextView tvHeader;
	private String _areaId;
	ArrayList<String> listData= new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equipmentcategoryselect);
		tvHeader = ((TextView) findViewById(R.id.tv1));
		// The header shows the name of the loss currently held in CachedInfo._lossId.
		String lossName = StringUtil.toString(GenericDAO
				.getLoss(CachedInfo._lossId, "1").get_loss_nm());
			tvHeader.setText("Area Items ( Loss# " + lossName + " )");

		// Button setup failures are only logged, so the area list below is still built.
		try {
			initialize();
		} catch (Throwable t) {
			t.printStackTrace();
		}
		 aLevel=GenericDAO.getDryLevels(CachedInfo._lossId,"1");
		 // The loss itself is listed first, followed by each level and its areas
		 DryArea da= new DryArea();
		 // The level 0 entry uses the loss id as its guid, so choosing it opens line items for the
		 // loss itself with parentType LOSS.
		 da.set_guid_tx(CachedInfo._lossId);
		 da.set_area_nm("External");
		 da.setLevelNum(0);
		 aArea.add(da);
		 if(aLevel!=null && aLevel.size()>0){
				for(DryLevel dl:aLevel){
					DryArea darea= new DryArea();
					darea.set_guid_tx(dl.get_guid_tx());
					darea.set_area_nm(dl.get_level_nm());
					darea.setLevelNum(1);
					aArea.add(darea);
					// Areas are added right after their level, which keeps the flat list in tree
					// order, for example External, Level A, A's areas, Level B, B's areas.
					for(DryArea dra:GenericDAO.getDryAreasForMM(dl.get_guid_tx())){
					dra.setLevelNum(2);
						aArea.add(dra);
					}
				}
		 }
		 // Looked up here; the adapter and click listener are attached in onResume, which runs
		 // after onCreate.
		 lvArea=(ListView)findViewById(R.id.listView1);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Names are copied in aArea order, so list position i always refers to aArea.get(i) in the
		// click handler and in getView.
		String[] nms= new String[aArea.size()] ;
		int i=0;
		for(DryArea ar:aArea){
			nms[i]=ar.get_area_nm();
			++i;
		}
		ic=new IconicAdapter(nms);
		try{
			lvArea.setAdapter(ic);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		 lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener(){
             @Override
             public void onItemClick(
                     AdapterView<?> parent, View view, int position, long id)
             {
            	 // The chosen entry's guid and parent type go to SaveLineItemsActivity. The guid
            	 // is also cached globally in CachedInfo._areaGuid, and then this screen finishes.
            	 Intent i= new Intent(LineItemsAreaSelectActivity.this,SaveLineItemsActivity.class);
            	 	String damageId=aArea.get(position).get_guid_tx();
            		String pType = LineItemsAreaSelectActivity.this.getParentType(aArea.get(position).getLevelNum());
            		i.putExtra("areaId", damageId);
            		i.putExtra("parentType", pType);
            		CachedInfo._areaGuid=damageId;
            	  startActivity(i);
            	  LineItemsAreaSelectActivity.this.finish();
             }
     });
	}

	private void initialize() {
		_btnHome = (Button) findViewById(R.id.ButtonHome);
		_btnWkFlow = (Button) findViewById(R.id.Button01);
		_btnTrip = (ImageButton) findViewById(R.id.imageButton16);
		_btnWfBack = (Button) findViewById(R.id.ButtonBack);
		_btnback = (ImageButton) findViewById(R.id.back);
		
		_btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		

		_btnHome.setOnClickListener(Image_OnClick);
		_btnTrip.setOnClickListener(Image_OnClick);
		_btnWkFlow.setOnClickListener(Image_OnClick);
		_btnWfBack.setOnClickListener(Image_OnClick);
		_btnGo = (Button) findViewById(R.id.Button04);
		_btnGo.setOnClickListener(Image_OnClick);
	}

	/**
	 * Shared handler for the toolbar buttons. It dispatches by comparing the clicked view with
	 * each stored button reference.
	 */
	private View.OnClickListener Image_OnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == _btnHome) {
				Utils.changeActivity(LineItemsAreaSelectActivity.this,
						HomeDrawerActivity.class);
			} else if (v == _btnWkFlow) {
				WorkflowDialog wfDialog = new WorkflowDialog(
						LineItemsAreaSelectActivity.this);
				wfDialog.show();
			} else if (v == _btnTrip) {
				Utils.changeActivity(LineItemsAreaSelectActivity.this,
						TripSelectActivity.class);
			} else if (v == _btnGo) {
				// When no next class is set, Go falls back to PicCategorySelectActivity; workflow
				// back likewise falls back to ReadingTabActivity when _prevClass is null.
				if (_nextClass == null) {
					Utils.changeActivity(LineItemsAreaSelectActivity.this,
							PicCategorySelectActivity.class);
				} else {
					Utils.changeActivity(LineItemsAreaSelectActivity.this,
							_nextClass);
				}

			} else if (v == _btnWfBack) {
				if (_prevClass == null) {
					Utils.changeActivity(LineItemsAreaSelectActivity.this,
							ReadingTabActivity.class);
				} else {
					Utils.changeActivity(LineItemsAreaSelectActivity.this,
							_prevClass);
				}
			}
		}
	};

	/**
	 * Indents the name by tree depth and appends the line item count in braces. For example, a
	 * level 2 area named Kitchen with 4 items reads as eight spaces followed by "Kitchen {4}",
	 * while the level 0 entry gets no indent.
	 */
	private void setLabelText(int pos, TextView label, int cntLi) {
		int level = aArea.get(pos).getLevelNum();
		String name="";
		if(level==1){
			name="   ";
		}else if(level==2){
			name="        ";
		}
		name=name+aArea.get(pos).get_area_nm();
		label.setText(name + " {" + cntLi + "}");
	}
	
	/**
	 * Builds the same label as the other overload and also sets the icon: layer23 for levels, and
	 * area32 for areas and the loss entry.
	 */
	private void setLabelText(int pos, TextView label, int cntLi,ImageView icon) {
		int level = aArea.get(pos).getLevelNum();
		String name="";
		icon.setImageResource(R.drawable.area32);
		if(level==1){
			name="   ";
			icon.setImageResource(R.drawable.layer23);
		}else if(level==2){
			name="        ";
			icon.setImageResource(R.drawable.area32);
		}
		name=name+aArea.get(pos).get_area_nm();
		label.setText(name + " {" + cntLi + "}");
	}

	class IconicAdapter extends ArrayAdapter {
		String[] _data;

		IconicAdapter(String[] data) {
			super(LineItemsAreaSelectActivity.this, R.layout.row1, data);
			_data=data;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.row1, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			LinearLayout ll=(LinearLayout)row.findViewById(R.id.lnrRowData);
			// Only level rows get the translucent background; the loss and area rows keep the
			// layout default.
			if (aArea.get(position).getLevelNum()==1){
				ll.setBackgroundColor(getResources().getColor(R.color.translucent));
			}
			// The count is queried from GenericDAO with the entry's guid each time a row is drawn.
			int cntLi = GenericDAO.getLineItemCount(aArea.get(position).get_guid_tx());
		
			setLabelText(position, label, cntLi);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			setLabelText(position, label, cntLi,icon);
			return (row);
		}
	}

	/**
	 * Back goes through goBack and is consumed here; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pops the previous workflow activity from the shared stack and opens a new instance of its
	 * class. An empty stack or a null entry leads to LossListActivity, and a null stack leads to
	 * TripSelectActivity.
	 */
	private void goBack() {
		if (CachedInfo._prevWkFlowActivityStack != null) {
			if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
				Activity activity = CachedInfo._prevWkFlowActivityStack.pop();
				if (activity != null) {
					Utils.changeActivity(LineItemsAreaSelectActivity.this,
							activity.getClass());
				} else
					Utils.changeActivity(LineItemsAreaSelectActivity.this,
							LossListActivity.class);
			} else {
				Utils.changeActivity(LineItemsAreaSelectActivity.this,
						LossListActivity.class);
			}
		} else {
			Utils.changeActivity(this,TripSelectActivity.class);
		}
	}
	
	/**
	 * Opens LineItemsActivity for the given id and parent type, caching the id in
	 * CachedInfo._areaGuid before finishing this screen.
	 */
	public void switchToNextActivity(String levelId, String type) {
		Intent i= new Intent(LineItemsAreaSelectActivity.this,LineItemsActivity.class);
		i.putExtra("areaId", levelId);
		i.putExtra("parentType", type);
		CachedInfo._areaGuid=levelId;
		startActivity(i);
		finish();
	}
	
	/**
	 * Works like the two-argument version, but takes the id from setAreaId and sends no parentType
	 * extra.
	 */
	protected void switchToNextActivity(String type) {
		Intent i= new Intent(LineItemsAreaSelectActivity.this,LineItemsActivity.class);
		i.putExtra("areaId", this.getAreaId());
		CachedInfo._areaGuid=this.getAreaId();
		startActivity(i);
		finish();
	}
	
	/**
	 * Maps tree depth to the parent type sent with a selection: 0 gives LOSS, 1 gives DRYLEVEL, 2
	 * gives DRYAREA, and any other value gives an empty string.
	 */
	private String getParentType(int levelNum) {
		String parentType="";
		switch(levelNum){
		case 0:
			parentType="LOSS";
			break;
		case 1:
			parentType="DRYLEVEL";
			break;
		case 2:
			parentType="DRYAREA";
			break;
		}
		return parentType;
	}

	private String getAreaId() {
		return _areaId;
	}
	
	protected void setAreaId(String id) {
		this._areaId=id;
	}

}
