/*
 * Lets the user pick a loss, then opens AddAssetsToMasterActivity with that loss as the parent,
 * sending its guid, type LOSS and its name. A loss comes from one of two places. The first is the
 * spinner of locally stored losses read through GenericDAO.getLoss. The second is a search:
 * downloadLoss validates the claim number, loss number and owner name fields, picks a franchise
 * code and hands them to LossDownloadHandler, and addRowData then lists whatever
 * CachedInfo._vLosses holds. The franchise spinner is built from
 * SupervisorInfo.supervisor_fran_list with "All" first. getFranchiseList must run before
 * downloadLoss, because it sets _franList and size.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckIntoLossActivity extends Activity {

    private Spinner _spnLosses;
    private Spinner _spnFranchise;
    private EditText _etLossNum;
    private EditText _etClaimNum;
    private EditText _etOwnName;
    private Button _btnSearch;
    private Button _btnCancel;
    private ListView _lvLosses;
    private String[] _franList;
    private Button _btnAsHome;
    /**
     * Points at different lists over time: first the stored losses from GenericDAO, then the
     * shared CachedInfo._vLosses once a search starts or results are listed.
     */
    private ArrayList<Loss> _alLosses;
	private DisplayMetrics dm;
	/**
	 * Length of _franList, -1 until getFranchiseList runs. downloadLoss treats 2 (one real
	 * franchise after "All") as a special case.
	 */
	private int size = -1; 
	private ImageButton _imgBtnHome;
    /**
     * Set from the chosen loss just before switchActivity, which sends it as the lossNm extra.
     */
    private String lossName;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkintoloss);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        _btnAsHome = (Button) findViewById(R.id.BtnAsHome);
        _spnLosses = (Spinner) findViewById(R.id.Spinner01);
        _spnFranchise = (Spinner) findViewById(R.id.Spinner02);
        _lvLosses = (ListView) findViewById(R.id.ListView01);
        _etClaimNum = (EditText) findViewById(R.id.EditTextClaimNum);
        _etLossNum = (EditText) findViewById(R.id.EditTextLossNum);
        _etOwnName = (EditText) findViewById(R.id.EditTextOwnerName);

        _btnSearch = (Button) findViewById(R.id.ButtonSearch);
        _btnCancel = (Button) findViewById(R.id.ButtonCancel);
        
		_imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
		_imgBtnHome.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CheckIntoLossActivity.this,com.fenrotix.mitigation.HomeActivity.class);
            	startActivity(intent);
			}
			
		});
        _btnAsHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	moveBack();
            }
        });

        _btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (_alLosses != null) {
            		_alLosses.clear();
            	} else {
            		_alLosses = new ArrayList<Loss>();
            	}
                // From here the field refers to the shared cached list itself, not to the list
                // cleared or created above.
                _alLosses=CachedInfo._vLosses;
                downloadLoss();
            }
        });

        _btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	moveBack();
            }
        });
        // populateFranchiseSpinner also fills _franList and size, which later searches read.
        populateFranchiseSpinner();
        populateLossSpinner();
    }

    /**
     * When CachedInfo._vLosses is null or empty, shows a long toast and leaves the list view as it
     * was. Otherwise builds one map per loss for the row layout.
     */
    public void addRowData() {
    	try	{
			_alLosses = CachedInfo._vLosses;
			if (_alLosses == null || _alLosses.size() == 0) {
				Utils.showToast(this, Messages.INVALID_LOSS_SEARCH, Toast.LENGTH_LONG);
				return;
			}

			final ArrayList<Loss> rows = new ArrayList<Loss>(_alLosses);
			List<HashMap<String, String>> _lstdata = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> _hmPair = new HashMap<String, String>();
			SimpleAdapter adapter;

			for (Loss _loss : _alLosses) {
				_hmPair = new HashMap<String, String>();

				String lossnm = StringUtil.toString(_loss.get_loss_nm());
				String lossCause = StringUtil.toString(_loss.get_loss_cause()); 
				// Owner names may carry "%26" in place of "&", which is turned back for display.
				String vendor = StringUtil.toString(_loss.Name()).replaceAll("%26", "&");
				String franchise = StringUtil.toString(_loss.get_franid());

				_hmPair.put("OWNER", vendor);
				_hmPair.put("LOSSNM", lossnm);
				_hmPair.put("FRANCHISE", franchise);
				_hmPair.put("LOSSCAUSE", lossCause);
				_lstdata.add(_hmPair);
			}

			adapter = new SimpleAdapter(
					this,
					_lstdata,
					R.layout.losslistrow,
					new String[] { "OWNER", "LOSSNM", "FRANCHISE",
							"LOSSCAUSE" },
							new int[] { R.id.LOSSNM, R.id.LOSSCAUSE,
							R.id.FRANCHISE, R.id.VENDOR });

			_lvLosses.setAdapter(adapter);
			
			_lvLosses
			.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				public void onItemClick(
						android.widget.AdapterView<?> parent,
						View view, int position, long id) {
				
							// Rows are built in the order of _alLosses, so the clicked position
							// indexes the copy taken when they were built.
							String guid = rows.get(position).get_guid_tx();
							lossName=rows.get(position).get_loss_nm();
							switchActivity(guid);
				
				}
			});
						
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
	}
    /**
     * Also stores the array in _franList and its length in size, both of which downloadLoss reads
     * later.
     */
    private String[] getFranchiseList() {
        int len = 1;
        String tempFranList = "";

        // "All" always comes first. A comma at index 0 or no comma sends the whole string down the
        // single-entry path. For example, "A,B" gives ["All","A","B"] and size 3, while "A" gives
        // ["All","A"] and size 2.
        if (SupervisorInfo.supervisor_fran_list.indexOf(",") > 0) {
        	
            tempFranList = SupervisorInfo.supervisor_fran_list;
            String[] tempFranListArray = tempFranList.split(",");
            _franList = new String[tempFranListArray.length + 1];
            size = _franList.length;
            _franList[0] = "All";
            // Each split part goes one slot to the right of its own index, after "All".
            while (len < _franList.length) {
                _franList[len] = tempFranListArray[len - 1];
                len++;
            }

        } else {
        	_franList = new String[2];
        	_franList[0] = "All";
        	_franList[1] = SupervisorInfo.supervisor_fran_list;
        	size = _franList.length;
        }
        return _franList;
    }

    private void populateFranchiseSpinner() {
        ArrayAdapter<String> aa = new ArrayAdapter<String>(this,R.layout.spinnerlayout, getFranchiseList());
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spnFranchise.setAdapter(aa);
    }

    /**
     * Stops with a toast if no field is filled, the owner name is too short, or the claim number
     * or owner name has special characters. Otherwise it works out the franchise code and starts
     * the download.
     */
    private void downloadLoss() {	
		if(!areEntriesGiven()) {
			return ;
		}
		if(entriesContainsSpecialCharacters()) {
			Utils.showToast(this, "Special characters are not supported in search criteria", Toast.LENGTH_LONG);
			return;
		}
		
		String franchiseCode ="";
		// With one real franchise the code is always _franList[1], whatever the spinner shows.
		if(size == 2) {			
			_spnFranchise.setSelection(1);
			// The spinner lays out the new selection later, so it is read as selected, not as shown.
			franchiseCode = _franList[_spnFranchise.getSelectedItemPosition()];
			_spnFranchise.setSelection(-1);
		} else {
			// Otherwise the code comes from getLastVisiblePosition. A value of 0, the "All" entry,
			// sends an empty code; for ["All","A","B"] a value of 2 sends "B".
			if (_spnFranchise.getLastVisiblePosition() == 0)
				franchiseCode = "";
			else
			   franchiseCode = _franList[_spnFranchise.getLastVisiblePosition()];
		}
		
	   LossDownloadHandler handler=new LossDownloadHandler(this, _etClaimNum.getText().toString(),_etLossNum.getText().toString(), 
			   _etOwnName.getText().toString(), franchiseCode);
	   
	   handler.downloadLoss();
	}

    /**
     * Reloads _alLosses from GenericDAO. Returns "Select" followed by one "name[loss number]"
     * label per loss, for example ["Select","Owner[L1]"], so each label sits one position after
     * its loss. Returns null when there are no losses.
     */
    private String[] getLosses() {
		_alLosses = GenericDAO.getLoss();
		if (_alLosses != null && _alLosses.size() > 0) {
			String[] _strArray = new String[_alLosses.size() + 1];
			_strArray[0] = "Select";
			int len = 1;

			for (Loss _loss : _alLosses) {
				_strArray[len] = _loss.Name() + "[" + _loss.get_loss_nm()
						+ "]";
				len++;
			}

	    	return _strArray;
		}
		return null;
	}

    private void populateLossSpinner() {
        // Each getLosses call reloads _alLosses, so the copy below comes from the list loaded by
        // the third call, the same one that built the adapter's labels.
        if (getLosses() != null && getLosses().length > 0) {
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					R.layout.spinnerlayout, getLosses());
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			_spnLosses.setAdapter(aa);
			// A fixed copy, so spinner position p maps to storedLosses.get(p - 1) whatever later
			// happens to _alLosses.
			final ArrayList<Loss> storedLosses = new ArrayList<Loss>(_alLosses);

            _spnLosses.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                    // Position 0 is "Select". Android also reports the initial selection when the
                    // spinner is laid out, and this return keeps the screen from leaving at once.
                    if (position == 0) {
                        return;
                    }

                   try	{
                	   if (storedLosses != null && storedLosses.size() > 0) {
                		   String guid_tx = storedLosses.get(position - 1).get_guid_tx();
                		   lossName = storedLosses.get(position - 1).get_loss_nm();
                		   switchActivity(guid_tx);
                	   }
                   } catch(Throwable e) {
                	   e.printStackTrace();
                   }
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        } else {
        	_spnLosses.setAdapter(null);
        }
    }

    /**
     * Sends an empty parentBarCode, clears the shared barcode list, and finishes this screen after
     * starting the next one.
     */
    private void switchActivity(String guid_tx) {
        Intent _in = new Intent(this, AddAssetsToMasterActivity.class);
        AddAssetsToMasterActivity._alBarCodes.clear();
        _in.putExtra("parentGuid", guid_tx);
        _in.putExtra("parentBarCode", "");
        _in.putExtra("parentType", "LOSS");
        _in.putExtra("lossNm",lossName);
        Utils.changeActivity(this, _in);
        finish();
    }

    /**
     * Only the claim number and owner name are checked; the loss number is passed on as typed.
     */
    private boolean entriesContainsSpecialCharacters() {
    	String tmpStr;
		tmpStr = _etClaimNum.getText().toString();
		if(StringUtil.containSpecialCharacters(tmpStr))
			return true;
		tmpStr = _etOwnName.getText().toString();
		if(StringUtil.containSpecialCharacters(tmpStr))
			return true;
		
		return false;
	}

    private boolean areEntriesGiven() {
    	String claimNum= _etClaimNum.getText().toString();
		String lossNum= _etLossNum.getText().toString();
		String ownerName= _etOwnName.getText().toString();
		
		if(StringUtil.isEmpty(lossNum) &&
				StringUtil.isEmpty(ownerName) &&
				StringUtil.isEmpty(claimNum)) {
				Utils.showToast(this, "At least one entry is required", Toast.LENGTH_LONG);
				return false;
		}
		
		// The owner name is measured after trimming, so " a " counts as one character and is
		// rejected.
		if(!StringUtil.isEmpty(ownerName) && ownerName.trim().length() < 2) {
     	     Utils.showToast(this, "Owner name should be at least 2 characters", Toast.LENGTH_LONG);
     	     return false;
         }
		return true;
	}
    
    /**
     * Back goes to QuickmenuTabActivity; every other key returns false without calling the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	moveBack();
            return true;
        }
        return false;
    }

    private void moveBack() {
    	Utils.changeActivity(this, QuickmenuTabActivity.class);
    }

}
