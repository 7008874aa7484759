/*
 * Lets the user pick a truck by barcode, list the assets stored under it as check boxes, and pass
 * the checked ones on to AddAssetsToTruckActivity. onCreate fills the truck spinner once from
 * GenericDAO.getTruckList, which is cached in _alTrucks, with a "--Select--" entry at index 0, so
 * spinner position p matches truck p-1. Go sends the shown barcode through
 * downloadEquipmentsUnderTruck and showEquipmentTable, which rebuild the rows in _lt and refill
 * the checkBoxes() and tableRows() lists. Done reads the tags of the checked boxes from
 * checkBoxes(), so it finds nothing selected until rows have been built.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.AtContentHolder;
import com.fenrotix.mitigation.beans.AtContentHolderDetails;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class FindfromTruck extends Activity {
	Button _btsearchoption,_btclose,_btok,_btndone;
	Spinner  _spinTruckList;
	Button _btngo;
	ArrayList<AtContentHolder> _alTrucks;
	EditText _et;
	
	private AddAssetsToTruckActivity _assetToTruckActivity;
	private LossDownloadHandler handler;
	private SpinnerAdapterForDialog<Spinner> _spinPop;
	
	private ArrayList<CheckBox> _equipmentCheckBoxes;
	private ArrayList<TableRow> _equipmentTableRows;
	
	private ArrayList<String> barCodes;
	public ArrayList<AtContentHolderDetails> alContentHolderDetails;
	LinearLayout _lt;
	
	 
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.findfromtruck);
	     _btsearchoption=(Button)findViewById(R.id.buttonChangeArea);
	     _btclose=(Button)findViewById(R.id.button2);
	     _btok=(Button)findViewById(R.id.button4);
	     _btndone=(Button)findViewById(R.id.button3);
	     _et=(EditText)findViewById(R.id.editTextDueDt);
	     _lt=(LinearLayout)findViewById(R.id.linearlayout);
	     _spinTruckList=(Spinner)findViewById(R.id.spinner1);
	     _btngo=(Button)findViewById(R.id.button5);
	     // Filling the spinner here gives Done and Go truck entries to read; with no trucks the
	     // spinner is disabled and gets no adapter.
	     setSpinnerProps(_spinTruckList);
	        _btsearchoption.setOnClickListener(new  View.OnClickListener() {
	            public void onClick(View v) {
	            	searchoptions();
	            }
	        });
	        _btclose.setOnClickListener(new  View.OnClickListener() {
	            public void onClick(View v) {
	            	closeDialog();
	            }
	        });
	        _btndone.setOnClickListener(new  View.OnClickListener() {
	            public void onClick(View v) {
	                ArrayList<String> eqpIds = getSelectedEquipmentIds();
	                // getSelectedEquipmentIds never returns null, so an empty list means either
	                // that no box is checked or that no rows exist yet.
	                if (eqpIds == null || eqpIds.size() == 0)  {
	                	Utils.showToast(FindfromTruck.this,"None selected",1);
	                }
	                else {
						// Position 0 is the placeholder entry, so it counts as no truck chosen.
						if (_spinTruckList.getSelectedItemPosition() <= 0) {
							Utils.showToast(FindfromTruck.this,"Select a truck",1);
							return;
						}
						// The barCodes list is cleared first, so only the ids of this Done
						// click are sent.
						loadBarCodes().clear();
						for (String eqpId : eqpIds) {
							loadBarCodes().add(eqpId);
						}
						final Intent assetToTruck = new Intent(FindfromTruck.this,
								AddAssetsToTruckActivity.class);
						assetToTruck.putStringArrayListExtra("ListBarcode",  loadBarCodes());
						// Subtracting one undoes the placeholder offset: spinner position 2 is
						// truck index 1 in the cached list.
						assetToTruck.putExtra("guid", getTruckList().get(_spinTruckList.getSelectedItemPosition() - 1).get_guidTx());
						// The truck barcode is whatever the spinner currently shows.
						assetToTruck.putExtra("barcode", _spinTruckList.getSelectedItem().toString());
						startActivity(assetToTruck);
	                	}
	                }
	        });
	        
	        _btngo.setOnClickListener(new  View.OnClickListener() {
	            public void onClick(View v) {
	            	// With no adapter set, which happens when no trucks were loaded, the spinner
	            	// has no selected item.
	            	Object selected=_spinTruckList.getSelectedItem();
	            	if (selected == null) {
	            		return;
	            	}
	            	String bcode=selected.toString();
	            	downloadEquipmentsUnderTruck(bcode,_lt);
	            }
	        });
	     
	        _btok.setOnClickListener(new  View.OnClickListener() {
	            public void onClick(View v) {
	            
	            	
	            	// A typed barcode must be present; StringUtil.isEmpty decides what counts as
	            	// empty.
	            	if (StringUtil.isEmpty(_et.getText().toString())) {
	    				Utils.showToast(FindfromTruck.this,
	    						"Barcode is required", Toast.LENGTH_LONG);
	    				return;
	    			}
	            	// the truck list refresh is switched off
	            	final boolean refreshTruckList = false;
	            	if(refreshTruckList){
	            		
	            		clearTruckList();
	            		setSpinnerProps(_spinTruckList);
	            		setSpinnerPosition(_spinTruckList, _et.getText().toString());
	            		downloadEquipmentsUnderTruck(_et.getText().toString(),_lt);
	            		
	            	}
	            	
	            }
	        });
	 }
	

	/**
	 * Finishing right after starting SearchPopUp takes this screen off the back stack, so going
	 * back from the popup does not return here.
	 */
	protected void searchoptions() {
		Intent intent = new Intent(FindfromTruck.this, SearchPopUp.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Chooses popup data by the touched spinner's tag; the listener's own fields shadow the
	 * activity fields of the same names.
	 */
	private View.OnTouchListener Spinner_OnTouch = new View.OnTouchListener() {
		private Object _alTrucks;
		private Object _data;
		private SpinnerAdapterForDialog<Spinner> _spinPop;
		
		public boolean onTouch(View v, MotionEvent event) {
			// Acts only when the finger lifts, but returns true for every event, so the spinner's
			// own touch handling does not run wherever this listener is attached.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				Spinner spin = (Spinner) v;
				franchiseListPopup(spin).setSpinnerProperties();
				franchiseListPopup(spin).show();
			}
			return true;
		}
		
		protected SpinnerAdapterForDialog<Spinner> franchiseListPopup(Spinner spin) {
			setAdapterValue(spin);
			return  _spinPop;
		}
		
		private void setAdapterValue(Spinner spin) {
			_data = null;
			// The tag is matched case-insensitively; a tag other than Loss or Truck leaves _data
			// null.
			if ("Loss".equalsIgnoreCase(spin.getTag().toString())) {
				
					_data = getLosses();
			}
			else if ("Truck".equalsIgnoreCase(spin.getTag().toString())) {
				_data = setTruckList(spin);
			}
		}
		
		private Object setTruckList(Spinner spin) {
			ArrayList<AtContentHolder> alTrucks = null;
			String[] data = null;
			if (alTrucks == null || alTrucks.size() == 0) {
				spin.setEnabled(false);
				return data;
			}
			data = new String[alTrucks.size() + 1];
			data[0] = "--Select--";
			int ktr = 1;
			for (AtContentHolder trList : alTrucks) {
				data[ktr] = trList._barCode;
		
				ktr++;
			}

			return data;
		}
		
		// Each loss becomes its contact name followed by the loss name in brackets; the result is
		// null rather than an empty array when the DAO has none.
		private Object getLosses() {
			ArrayList<Loss> alLoss = GenericDAO.getLoss();
			if (alLoss != null && alLoss.size() > 0) {
				String[] ss = new String[alLoss.size()];
				int ktr = 0;
				for (Loss ls : alLoss) {
					ss[ktr] = ls.getContactName()+"("+ls._loss_nm+")";
					ktr++;
				}
				return ss;
			}
			return null;
		}

	};
	
	/**
	 * The list is created on first use and kept for the activity's life; this same instance is
	 * handed to the Intent extra.
	 */
	protected ArrayList<String> loadBarCodes() {
		if (barCodes == null)
			barCodes = new ArrayList<String>();
		return barCodes;
	}
	
	/**
	 * Only the tracking lists are emptied; the row views are left in place when the activity
	 * finishes.
	 */
	protected void closeDialog() {
		 clearEquipmentIds();
		finish();
	}
	
	private void clearEquipmentIds() {
		checkBoxes().clear();
		tableRows().clear();
	}
	
	/**
	 * Each checked box contributes its tag as a string, in row order; the result is empty when
	 * nothing is checked.
	 */
	protected ArrayList<String> getSelectedEquipmentIds() {
		ArrayList<String> equipmentIds = new ArrayList<String>();
		for (CheckBox cb : checkBoxes()) {
			if (cb.isChecked()) {
				equipmentIds.add(cb.getTag().toString());
			}
		}
		return equipmentIds;
	}

	 
	 /** Lists, with check boxes, the equipment stored as held under the truck with this barcode. */
	 protected void downloadEquipmentsUnderTruck(String code,LinearLayout _ltnew) {
			// The code is passed with the vehicle type, so showEquipmentTable looks assets up by
			// parent barcode rather than by guid.
			showEquipmentTable(code, Constants.ContentTypes.CONS_CATEGOTY_VEHICLE);
		}
		
		protected void setSpinnerPosition(Spinner spinTruckList,String code) {
			ArrayList<AtContentHolder> alTrucks =getTruckList();
			String[] data = null;
			if (alTrucks == null || alTrucks.size() == 0) {
				spinTruckList.setEnabled(false);
				return;
			}
			data = new String[alTrucks.size() + 1];
			data[0] = "--Select--";
			int ktr = 1;
	        // Matches are case-insensitive and offset by one for the placeholder: with trucks A
	        // and B and code "b", the selection becomes 2. If several trucks match, the last one
	        // wins; with no match the selection is left unchanged.
	        for (AtContentHolder trList : alTrucks) {
				if(code.equalsIgnoreCase(trList._barCode))
				spinTruckList.setSelection(ktr);
	
				ktr++;
			}
		}
		
		
		/**
		 * Loads from GenericDAO once and returns the same list until clearTruckList nulls the
		 * field; a null result from the DAO is not cached, so the next call queries again.
		 */
		private ArrayList<AtContentHolder> getTruckList() {
			 if(_alTrucks==null){
				 _alTrucks = GenericDAO.getTruckList();
			 } 
			 return _alTrucks;
		}
		
		protected void setSpinnerProps(Spinner spinTruckList) {
			// A non-null array always has at least two entries, so only the null case, no trucks,
			// skips the adapter; each setTruckList call rebuilds the array.
			if (setTruckList(spinTruckList) == null || setTruckList(spinTruckList).length <= 0) {
				
			} else {
				setSpinnerAdapter(spinTruckList);
			}
		}
		
		
		private void setSpinnerAdapter(Spinner spinTruck) {
			ArrayAdapter<String> adAapter = new ArrayAdapter<String>(this,
					R.layout.spinnerlayout, setTruckList(spinTruck));
			adAapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinTruck.setAdapter(adAapter);

		}
		
		/**
		 * Builds the spinner entries with "--Select--" at index 0 and then each truck barcode in
		 * list order, so three trucks give four entries. With no trucks the spinner is disabled
		 * and null is returned.
		 */
		String[] setTruckList(Spinner spinTruck) {
			
			ArrayList<AtContentHolder> alTrucks =getTruckList();
			String[] data = null;
			if (alTrucks == null || alTrucks.size() == 0) {
				spinTruck.setEnabled(false);
				return data;
			}
			data = new String[alTrucks.size() + 1];
			data[0] = "--Select--";
			int ktr = 1;
			for (AtContentHolder trList : alTrucks) {
				data[ktr] = trList._barCode;

				ktr++;
			}

			return data;
		}
		
		protected void clearTruckList() {
			if (_alTrucks != null && _alTrucks.size() > 0) {
				_alTrucks.clear();
				// Setting the field to null makes getTruckList reload the trucks. A list that is
				// already empty is left as it is.
				_alTrucks=null;
				
			}
		}
		
		public ArrayList<CheckBox> checkBoxes() {
			if (_equipmentCheckBoxes == null)
				_equipmentCheckBoxes = new ArrayList<CheckBox>();
			return _equipmentCheckBoxes;
		}

		ArrayList<TableRow> tableRows() {
			if (_equipmentTableRows == null)
				_equipmentTableRows = new ArrayList<TableRow>();
			return _equipmentTableRows;
		}
		
		
		private TableRow addEquipmentRow(LinearLayout lnEquipList,AtContentHolderDetails eq) {
			TableRow tableRow = new TableRow(this);
			UIUtils.setTableRowLayout(tableRow, this);
			String equipmentName = eq._barcode;
			DisplayMetrics dm = new DisplayMetrics();
			// The screen width in pixels is read for each row and passed to every UIUtils call
			// that adds a cell.
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			CheckBox checkBox = UIUtils.addCheckBoxToListForDcham(tableRow, this, equipmentName,
					equipmentName, dm.widthPixels, 3);
			// Registering the box here is what lets getSelectedEquipmentIds see it.
			checkBoxes().add(checkBox);
			// Two empty text cells follow the check box in each row.
			UIUtils.addListTextItem(tableRow, this, "",dm.widthPixels, 3);
			UIUtils.addListTextItem(tableRow, this, "",dm.widthPixels, 3);

			UIUtils.addTableRow(lnEquipList, tableRow);
			tableRow.setClickable(true);
			return tableRow;
		}
		
		
		public void showEquipmentTable(String lossGuId, String refType) {
			ArrayList<AtContentHolderDetails> alAtContentHolderDetails = getContentHolderDetails(lossGuId, refType);
			// The old rows are replaced only when assets are found; otherwise the toast is shown
			// and the previous rows and check boxes stay as they were.
			if (alAtContentHolderDetails != null && alAtContentHolderDetails.size() > 0) {
				_lt.setVisibility(View.VISIBLE);
				// The old views are removed, and checkBoxes() and tableRows() are cleared with
				// them, so selection reads only the current rows.
				clearEquipmentIds();
				_lt.removeAllViews();
				String[] equipmentNames = new String[alAtContentHolderDetails.size()];
				for (AtContentHolderDetails achDetails : alAtContentHolderDetails) {
					tableRows().add(addEquipmentRow(_lt, achDetails));
				}
			}
			else {
				Utils.showToast(FindfromTruck.this,"No equipments found under the Loss");
			}

		}
		
		public ArrayList<AtContentHolderDetails> getContentHolderDetails(String lossGuId,String refType) {
			// Resetting the field first makes the null check always pass, so every call queries
			// the DAO again and overwrites the public field.
			alContentHolderDetails = null;
			if(alContentHolderDetails==null){
				// A vehicle ref type looks assets up by parent barcode and any other type looks
				// them up by parent guid, so the first argument must be that kind of key.
				if ((refType.equalsIgnoreCase(Constants.ContentTypes.CONS_CATEGOTY_VEHICLE))){
					alContentHolderDetails = GenericDAO.getAssetsByParentBarCode(lossGuId);
				}else{
					alContentHolderDetails = GenericDAO.getAssetsByParentGuid(lossGuId);
				}
			}
			
			return alContentHolderDetails;
			
		}
		
	}
