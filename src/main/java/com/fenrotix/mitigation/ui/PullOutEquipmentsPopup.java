/*
 * Shows a drop-down under a given button listing one button per equipment barcode. Tapping an
 * entry looks its barcode up in the equipment master and, when a record is found, has
 * AssetTrackingUtils update that equipment's status code; the popup closes after the tap whether
 * or not a record was found. The list is built once in the constructor from the equipment list
 * passed in.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.AtContentHolder;
import com.fenrotix.mitigation.beans.EquipmentMaster;
import com.fenrotix.mitigation.util.AssetTrackingUtils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class PullOutEquipmentsPopup extends PopupWindow implements View.OnClickListener{
	private View _popupView;
	private LinearLayout lnParent;	
	private Button _btn;
    private Button[] _btnDChamber;
	private Activity _act;
	private Context context;
	private ArrayList<EquipmentMaster> _equipMaster;
	DBHelper dh;
	public PullOutEquipmentsPopup(Activity act, Button btn,ArrayList<EquipmentMaster> equipments) {
		super(act);
		_popupView=act.getLayoutInflater().inflate(R.layout.drychamberlist, null);
		setContentView(_popupView);
		_popupView.setBackgroundColor(Color.parseColor("#595859"));
		_btn=btn;
		_act=act;
		context=act;
		_equipMaster=equipments;
		initialize();
		setOutsideTouchable(true);
		buildChamberList();
		// Width is a fixed 200 pixels; height follows the number of entries.
		this.setWidth(200);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		dh=DBInitializer.getDbHelper();
		
	}
	
	private void buildChamberList(){
		lnParent.removeAllViews();
		// With no equipment the layout is left empty and no buttons are created.
		if(_equipMaster == null || _equipMaster.size()==0){
			return;
		}
		_btnDChamber = new Button[_equipMaster.size()];
		int i =0;
		for(EquipmentMaster m:_equipMaster){
		    // Each entry is full width and 60 pixels tall, and its tag carries the barcode that
		    // onClick reads back.
		    _btnDChamber[i]=new Button(_act);
		    _btnDChamber[i].setText(m._barCode);
		    _btnDChamber[i].setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,60));
		    _btnDChamber[i].setBackgroundColor(Color.parseColor("#595859"));
			_btnDChamber[i].setBackgroundResource(R.drawable.btnlistselector);			       
		    _btnDChamber[i].setOnClickListener(this);
		    _btnDChamber[i].setTag(m._barCode);
		    lnParent.addView(_btnDChamber[i]);
		    i++;
		}
	}
	
	private void initialize(){
		lnParent=(LinearLayout) _popupView.findViewById(R.id.LnDialog);
	}
	
	public void show(){
	    // Exceptions while showing are printed rather than thrown to the caller.
	    try {	
			showAsDropDown(_btn);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
	}

	@Override
	public void onClick(View v) {
		Button btn;
		// Finds the tapped entry by identity among the built buttons; one button exists per
		// equipment, so the same index bound fits both arrays.
		for(int i=0; i<_equipMaster.size(); i++){
				if(v == _btnDChamber[i]){
					btn=(Button) v;
					btn.setFocusable(true);
					btn.requestFocus();
				    // The barcode comes from the button's tag, set when the list was built.
				    AtContentHolder holder= GenericDAO.getEquipmentMasterByBarCode(btn.getTag().toString());
				    if(holder!=null) {
						holder.get_entityCatCode();
						AssetTrackingUtils tu = new AssetTrackingUtils(_act);
	                    tu.updateStatusCode(btn.getTag().toString());					
					}
					dismiss();
				}
			
		}
		
	
	}

}
