/*
 * Lists the drying levels of the current loss and opens the floor plan of the chosen one.
 * populateArray fills _alLevels and the parallel _labelArray, which onCreate feeds to the list. A
 * tap records the level in CachedInfo. When the database marks a plan and its JPEG is present in
 * external storage, FplanFromServerActivity opens it; otherwise FloorPlanDownloadHandler fetches
 * it. Back pops the shared workflow stack.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.ui.event.FloorPlanDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.io.File;
import java.util.ArrayList;

public class FloorPlanLevelSelectActivity extends Activity {

	 private ListView _labelList;

	 private String[] _labelArray = null;

	 ArrayList<DryLevel> _alLevels = null;
	 
	 
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        setContentView(R.layout.floorplanlevelselect);

	        setTitle("MICA");

	        Utils.scrollTitle(this);
	        
	        populateArray();

	        _labelList = (ListView)findViewById(R.id.Label);
	        _labelList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, _labelArray));
	        _labelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 				
 				@Override
 				public void onItemClick(AdapterView<?> parent, View view, int selPosition,
 						long id) {
 					
 					
 					// The position indexes _alLevels because _labelArray was filled in the same
 					// order.
 					DryLevel level = _alLevels.get(selPosition);
 					
 					String lvGuid = level.get_guid_tx();
 					
 					// The selection is stored in CachedInfo before either branch, so it is set
 					// whether the plan is shown or downloaded.
 					CachedInfo._selectedLevelName = level.get_level_nm();
 					
 					CachedInfo._selectedLevelId = lvGuid;

                    boolean isPlanExists = GenericDAO.isPlanExists(lvGuid);

                    // A missing database record and a missing local file both lead to a download.
                    if (isPlanExists) {
                        boolean isExists = isImageFileExisting(lvGuid);

                        if (isExists) {
                            Intent fpIntent = new Intent(FloorPlanLevelSelectActivity.this, FplanFromServerActivity.class);
                            String imgFileName = Environment.getExternalStorageDirectory() + "/" + lvGuid + ".jpg";
                            fpIntent.putExtra("imagepath","file://"+imgFileName);
                            fpIntent.putExtra("levelGuid", lvGuid);
                            startActivity(fpIntent);
                            finish();
                        }else{
                            FloorPlanDownloadHandler dhand = new FloorPlanDownloadHandler(FloorPlanLevelSelectActivity.this, lvGuid);

                            dhand.getFloorPlan(lvGuid);
                        }

                    } else {
                        FloorPlanDownloadHandler dhand = new FloorPlanDownloadHandler(FloorPlanLevelSelectActivity.this, lvGuid);

                        dhand.getFloorPlan(lvGuid);
                    }
 						
 				}

             });
	       
	    }

    /**
     * Checks the same path the click handler builds; any exception reports the file as absent.
     */
    private boolean isImageFileExisting(String lvGuid) {
        boolean status = false;
        try {
            File f = new File(Environment.getExternalStorageDirectory() + "/" + lvGuid + ".jpg");
            status = f.exists();
        } catch (Exception e) {

        }
        return status;

    }
	 
	    /**
	     * Back goes to the activity popped from the workflow stack, or to the loss list when the
	     * stack is missing, empty or yields null. The back key is always consumed; other keys are
	     * not.
	     */
	    public boolean onKeyDown(int keyCode, KeyEvent msg){

			if(keyCode == KeyEvent.KEYCODE_BACK){

				if(CachedInfo._prevWkFlowActivityStack==null)
					Utils.changeActivity(this, LossListActivity.class);
				else
				{
					if(!CachedInfo._prevWkFlowActivityStack.isEmpty())
					{
						Activity a = CachedInfo._prevWkFlowActivityStack.pop();

						if(a!=null)
						     Utils.changeActivity(this, a.getClass());
						else
							Utils.changeActivity(this, LossListActivity.class);
						}
						else
							Utils.changeActivity(this, LossListActivity.class);
			    	}
	    	    return true;
		    }
		return false;
	}//end onkeydown
	    
	    /**
	     * Builds the label array from the loss's levels in list order.
	     */
	    private void populateArray()
	    {
            _alLevels = GenericDAO.getDryLevels(CachedInfo._lossId, "1");

	    	if(_alLevels==null || _alLevels.size()==0)
	    	{
	    			// keep the adapter from getting a null array
	    			_labelArray = new String[0];
	    			// The empty array still gets an adapter, so the list shows nothing and no
	    			// click can index into _alLevels.
	    			Utils.showMessage1(this, "No levels found");
	    	}
	    	else
	    	{
	    		_labelArray = new String[_alLevels.size()];
	    		int ctr=0;
 				for(DryLevel level : _alLevels)
	    		{
 					_labelArray[ctr++] = level.get_level_nm();
 					
	    		}
	    	}
	    }
	    

	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
        }

}
