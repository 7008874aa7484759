/*
 * Fragment with two spinners for the category and class of the loss whose id is stored under
 * "LOSSID". Both spinners list "Select" at position 0 and hold either DAO names or fixed labels.
 * On creation a saved pair is selected when both values are nonzero; otherwise the highest
 * category and class found for the loss are used. Leaving the fragment saves the selected
 * positions to the LOSS row without a toast.
 */
package com.fenrotix.mitigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryCategory;
import com.fenrotix.mitigation.beans.DryClasses;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class LossClassCategoryFragment extends Fragment
{
	  private View RootView;
	  private Spinner _spnClasses,_spnCategory;
	  /**
	   * Class position i in the spinner shows alDc.get(i - 1), because position 0 is "Select".
	   */
	  ArrayList<DryClasses> alDc = null;
	  ArrayList<DryCategory> alDcat = null;
	  /**
	   * Holds the saved category at index 0 and the saved class at index 1, as numeric strings.
	   */
	  private String[] lossCatCls = null;
	  
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	  {
	   RootView = inflater.inflate(R.layout.losscatcls, container, false);
	    _spnCategory = (Spinner) RootView.findViewById(R.id.spinner1);
	    _spnClasses = (Spinner) RootView.findViewById(R.id.spinner2);
	    // Both spinners must have adapters before the setSelection calls below.
	    populateCategorySpinner();
	    populateClassSpinner();
	    lossCatCls = GenericDAO.getLossCatAndClass(Utils.getKeyValue("LOSSID"));
        if (lossCatCls != null && lossCatCls.length > 0) {
            // "0" in either slot means nothing was saved, so the defaults from the max class and
            // category are used.
            if (!"0".equalsIgnoreCase(lossCatCls[0]) && !"0".equalsIgnoreCase(lossCatCls[1])) {
                setCategorySpinnerIndexForSavedData();
                setClassSpinnerIndexForSavedData();
            } else {
                setMaxClass();
                setMaxCategory();
            }
        } else {
            setMaxClass();
            setMaxCategory();
        }
	    return RootView;
	  }
	  
		private void populateCategorySpinner()
	    {
	    	alDcat = GenericDAO.getDryCategories();
	    	if(alDcat != null && alDcat.size() > 0)
	    	{
	    		// One slot longer than the list, to hold the "Select" entry.
	    		String[] catstr = new String[alDcat.size()+1];
	    		catstr[0] = "Select";
	    		for(int i=1;i<=alDcat.size();i++)
	    		{
	    			// With three categories the array is ["Select", c0, c1, c2], so position 2
	    			// shows alDcat.get(1).
	    			catstr[i] = alDcat.get(i-1).getCatSubName();
	    		}
	  	    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, catstr);
	            adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
	            _spnCategory.setAdapter(adapter);
	    	}
	    	else
	    	{
	    		// With no categories the spinner falls back to fixed labels, as the class spinner
	    		// does: "Select" at 0, then categories 1 to 3 at positions 1 to 3.
	    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,
	                new String[]{"Select","Category 1","Category 2","Category 3"});
	            adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
	            _spnCategory.setAdapter(adapter);
	    	}
	    }
	    
	    private void populateClassSpinner()
	    {
	    	alDc = GenericDAO.getDryClasses();
	    	if(alDc != null && alDc.size() > 0)
	    	{
	    		String[] catstr = new String[alDc.size()+1];
	    		catstr[0] = "Select";
	    		for(int i=1;i<=alDc.size();i++)
	    		{
	    			catstr[i] = alDc.get(i-1).getClsSubName();
	    		}
	  	    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, catstr);
	            adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
	            _spnClasses.setAdapter(adapter);
	    	}
	    	else
	    	{
            	ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,
                    new String[]{"Select","Class 1 (<5% water intrusion)", "Class 2 (5% - 40% water intrusion)", "Class 3  (>40% water intrusion)","Class 4 (deeply held or bound water)"});
                adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
                _spnClasses.setAdapter(adapter);
	    	}
	    }
	    
	    private void setCategorySpinnerIndexForSavedData()
	    {
	    	if(lossCatCls != null && lossCatCls.length > 0)
	    	{
	    		try{
	    			// The saved number is used directly as a spinner position; a non-numeric value
	    			// is printed and the selection stays as it was.
	    			_spnCategory.setSelection(Integer.parseInt(lossCatCls[0]));
	    		}catch(Exception ex)
	    		{
	    			ex.printStackTrace();
	    		}
	    	}
	    }
	    
	    
	    private void setClassSpinnerIndexForSavedData()
	    {
	    	if(lossCatCls != null && lossCatCls.length > 0)
	    	{
	    		try{
	    			_spnClasses.setSelection(Integer.parseInt(lossCatCls[1]));
	    		}catch(Exception ex)
	    		{
	    			ex.printStackTrace();
	    		}
	    	}
	    }
	    
	    public void onPause() {
	        super.onPause();
	        // Saves silently whenever the fragment is paused; nothing is written if either spinner
	        // is still on "Select".
	        saveData(false);
	     }
	    /*If msg is true, a toast is shown*/
		public void saveData(boolean msg) 
	    {
		  // Position 0 is "Select", so both values must be past it before anything is written.
		  if(_spnCategory.getSelectedItemPosition() > 0 && _spnClasses.getSelectedItemPosition() > 0)
		  {
		    // Stores the spinner position, not a field of the list item; choosing the second
		    // category writes "2".
		    String category = String.valueOf(_spnCategory.getSelectedItemPosition());
		    String classId = String.valueOf(_spnClasses.getSelectedItemPosition());
		    String lossId = Utils.getKeyValue("LOSSID");
			// The loss id is bound as a parameter, while the two positions are added to the SQL as
			// text; both come from ints.
			DBInitializer.getDbHelper().executeWithArgs("UPDATE LOSS SET CAT_ID_NB='"+category+"',CLS_ID_NB='"+classId+"' WHERE GUID_TX=?", new String[]{lossId});
			if(msg)
			{
			  Utils.showToast(getActivity(), "Data saved");
			}
			
			// The water-damage tab icon is refreshed only after a write, so it can reflect the new
			// values.
			IconUtils.setWaterDamageTabImage(getActivity());
		  }
		  else if(msg)
		  {
				Utils.showToast(getActivity(), "Category and Class is required.");
		  }
	    }
		
		/*
		 * To set Max Class from the available classes.
		 */
		private void setMaxClass() {
			/*  To get Max Class for a given loss  */
			int classId = GenericDAO.getMaxClassIdForLoss(Utils.getKeyValue("LOSSID"));
			// The returned id is used as the spinner position; 0 or less keeps "Select".
			if (classId > 0) {
				/*  Set default class as Max  */
				_spnClasses.setSelection(classId);
			}
		}

		/*
		 * To set Max Category from the available Category.
		 */
		private void setMaxCategory() {
			/*  To get Max Category for a given loss  */
			int catId = GenericDAO.getMaxCatgoryIdForLoss(Utils.getKeyValue("LOSSID"));
			// Same rule as setMaxClass: a category id of 0 or less leaves the spinner on "Select".
			if (catId > 0) {
				/*  Set default category as Max */
				_spnCategory.setSelection(catId);
			}

		}
}
