/*
 * Lists the asset barcodes for the loss given in the "parentGuid" extra, one row each with a
 * checkbox, and has a select-all box that sets every row's checkbox. Done adds each checked
 * barcode to the static AddAssetsToMasterActivity._alBarCodes list, skipping duplicates, then
 * switches to that activity. Back switches there too without adding anything. Checkbox index i and
 * alAtCon index i refer to the same asset.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class ShowAssetsOnLossActivity extends Activity implements
				View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private Button _btnDone;
        private LinearLayout lnAssetsList;
        /**
         * Filled in the same order as alAtCon by populateList, and addAssetsToMaster relies on
         * that pairing.
         */
        private ArrayList<CheckBox> _assetsCheckBoxes;
        private DisplayMetrics dm;
        private CheckBox _cbSelectAll;
        private String _lossGuid;
        private ArrayList<TableRow> _assetsTableRows;
        ArrayList<AtContentHolderDetails> alAtCon;

        @Override
        public void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.showassetsonloss);
                _cbSelectAll = (CheckBox) findViewById(R.id.CbSelAll);
                _cbSelectAll.setOnCheckedChangeListener(this);
                dm = new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                lnAssetsList = (LinearLayout) findViewById(R.id.LnAssetList);
                // Must follow the lookup of lnAssetsList, which it reads; it runs before any asset
                // rows exist.
                refreshAssetListTable();
                _btnDone = (Button) findViewById(R.id.ButtonDone);
                _btnDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                addAssetsToMaster();
                        }
                });
                try {
                	// Without extras the guid stays null and is passed on to the asset query as
                	// is.
                	_lossGuid = this.getIntent().getExtras().getString("parentGuid");
                } catch (Throwable e) {
                	
                }
                populateList();
        }

        private void addAssetsToMaster() {
                if (checkBoxes() == null)
                        return;
                int size = checkBoxes().size();
                for (int i = 0; i < size; i++) {
                        CheckBox cb = checkBoxes().get(i);
                        if (cb.isChecked()) {
                                // The checkbox index picks the asset's barcode, so both lists must
                                // stay in step.
                                String barCode = alAtCon.get(i).get_barcode();
                                // The shared list is static, so it keeps barcodes across visits;
                                // the contains check stops repeats.
                                if (!AddAssetsToMasterActivity._alBarCodes.contains(barCode))
                                        AddAssetsToMasterActivity._alBarCodes.add(barCode);
                        }
                }
                
                Utils.changeActivity(this, AddAssetsToMasterActivity.class);
        }

        private void populateList() {
                alAtCon = GenericDAO.getAssetsByParentGuid(_lossGuid);
                if (alAtCon != null && alAtCon.size() > 0) {
                	
                    for (AtContentHolderDetails ca : alAtCon){
                    	
                        // Rows are added only when the loss has assets; otherwise the list shows
                        // just its header.
                        tableRows().add(addAvailableAreaRow(lnAssetsList, ca.get_barcode()));
                    }
                }
        }

        @Override
        public void onClick(View v) {

        }
        
        private TableRow addAvailableAreaRow(LinearLayout moistureList, String barCode) {
                // The display width is passed with a column count of 3 to size the checkbox,
                // barcode and blank text cells.
                int displaywidth = dm.widthPixels;
                TableRow trEntry = new TableRow(this);
                UIUtils.setTableRowLayout(trEntry);
                CheckBox chkboxSelect = UIUtils.addCheckBoxToList(trEntry, this, "",
                                "", displaywidth, 3);
                // The barcode is also stored as the checkbox tag.
                chkboxSelect.setTag(barCode);
                
                chkboxSelect.setOnClickListener(this);
                checkBoxes().add(chkboxSelect);
                UIUtils.addListTextItem(trEntry, this, barCode, displaywidth, 3);
                UIUtils.addListTextItem(trEntry, this, "", displaywidth, 3);
                UIUtils.addTableRow(moistureList, trEntry);
                trEntry.setClickable(true);
                trEntry.setOnClickListener(this);
                return trEntry;
        }

        public ArrayList<CheckBox> checkBoxes() {
                if (_assetsCheckBoxes == null)
                        _assetsCheckBoxes = new ArrayList<CheckBox>();
                return _assetsCheckBoxes;
        }

        @Override
        public void onCheckedChanged(CompoundButton chkBox, boolean isChecked) {
                try{
                	// Only the select-all box is handled; it sets each row checkbox to its own new
                	// state.
                	if (chkBox == _cbSelectAll) {
                        int size = checkBoxes().size();
                        for (int i = 0; i < size; i++) {
                                CheckBox cbMoist = checkBoxes().get(i);
                                cbMoist.setChecked(isChecked);
                        }
                        return;
                	}   
                }catch (Exception e) {
					e.printStackTrace();
				}
        }
        private ArrayList<TableRow> tableRows(){
        	if(_assetsTableRows == null)
        		_assetsTableRows = new ArrayList<TableRow>();
        	return _assetsTableRows;
        }
        
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK){
					Utils.changeActivity(this, AddAssetsToMasterActivity.class);
					return true;
				}
			return false;
		}
		
		private void refreshAssetListTable() {
			 // This local copy shadows the field and is used only for the header widths.
			 DisplayMetrics dm = UIUtils.getDisplayMetrics(this);
	         int childs = lnAssetsList.getChildCount();
	         TableRow tr = null;
	         if (childs > 1) {
	                 // Rows after the header have their views removed.
	                 for (int i = 1; i < childs; i++) {
	                         tr = (TableRow) lnAssetsList.getChildAt(i);
	                         tr.removeAllViews();
	                 }
	         }
	         tableRows().clear();
	         tr = (TableRow) lnAssetsList.getChildAt(0); // header row.
	         (tr.getChildAt(0)).setLayoutParams(new TableRow.LayoutParams(30, 60));
	         for (int i = 1; i < tr.getChildCount(); i++) {
	                 tr.getChildAt(i).setLayoutParams(new TableRow.LayoutParams(
	                                 (dm.widthPixels - 40) / 2, 50));
	         }
		}

}
