/*
 * Fetches dry moisture content data in the background and, on success, fills a material spinner
 * with the material names. doInBackground builds a GET URL from the service URL and a
 * header/body/footer query. It fetches that URL with HttpUtils and passes the response to
 * JSonParsingUtil.parseJsonData, and any exception along the way sets _failed. On the UI thread,
 * onPostExecute hides the progress bar. It then shows either a failure toast or a success message,
 * followed by the names from GenericDAO.getDryMoistureContent.
 */
package com.fenrotix.mitigation.util.mmap;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ReadingModule_MM;
import com.fenrotix.mitigation.beans.DryMoistureContent;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.JSonParsingUtil;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class DownloadWebPageTask extends AsyncTask<String, Void, String> {
	private String _url= Constants.SERIVCE_URL;
	private Activity _act;
	JSonParsingUtil js;
	 ProgressBar mProgressBar;
	 Spinner mSpin;
	 Button mBtnSave;
	 Dialog _dlg;
	 /**
	  * Set only in doInBackground and read in onPostExecute, which AsyncTask runs after the
	  * background work has finished.
	  */
	 private boolean _failed;
	
		MMapUtils _mmapUtils;
     public  DownloadWebPageTask(Activity activity, ProgressBar progressBar,  Spinner spin,Button btnSave) {
         _act = activity;
         mProgressBar = progressBar;
         mSpin = spin;
         mBtnSave = btnSave;
      }
     
     /**
      * Takes the activity from the reading module instead of receiving it directly, and also keeps
      * the dialog.
      */
     public  DownloadWebPageTask(ReadingModule_MM readingModuleMM, Dialog dlg,ProgressBar progressBar, Spinner spin, Button btnSave) {
    	 _act = readingModuleMM.getActivity();
    	  _dlg = dlg;
          mProgressBar = progressBar;
          mSpin = spin;
          mBtnSave = btnSave;
      }
	@Override
	protected String doInBackground(String... urls) {
	String url, response = "";
	  ParsingUtil pu = new ParsingUtil();
	  url = _url + "?"+ getQueryString(R.id.ToggleButtonWallMat,_act);
	  // From here on _url holds the full URL with its query string.
	  _url = url; 
	  try {
	  	  response = HttpUtils.getHttpGetResponse(_url);	  	
	  	  // A failed parse also counts as a failed download, because the exception lands in the
	  	  // same catch.
	  	  getJsonObject().parseJsonData(_act, response);
	  }catch(Exception e){
		  e.printStackTrace();
		  _failed = true;
	  }
	  return response;
	}
	
	 private JSonParsingUtil getJsonObject() {
         if (js == null) {
            js = new JSonParsingUtil();
         }
        return js;
     }
	
	@Override
	 public void onPreExecute() {
        try {
             mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	
	 @Override
	 protected void onPostExecute(String result) {
		mProgressBar.setVisibility(View.GONE);
		// On failure the spinner and save button are left untouched.
		if (_failed) {
			Toast.makeText(_act, "Download Failed", Toast.LENGTH_LONG).show();
			return;
		}
		Utils.showSuccessMessage(_act, "Download Complete");
		populateMaterial();
	 }
	 
	 private void populateMaterial()
	    {
	        ArrayList<DryMoistureContent> _materialContent = GenericDAO.getDryMoistureContent();
	        // With no stored materials the save button is hidden, so nothing can be saved without
	        // a list to choose from.
	        if (_materialContent != null && _materialContent.size() > 0)
	        {
	            String[] arraySpinner = new String[_materialContent.size()];
	            int i = 0; 
	            for (DryMoistureContent mMaterial : _materialContent)
	            {
	                // The spinner positions follow the DAO list order, so position i is the i-th
	                // DryMoistureContent.
	                arraySpinner[i] = mMaterial._materialName;
	                i++;
	            }
	            ArrayAdapter<String> adapter = new ArrayAdapter<String>(_act, android.R.layout.simple_spinner_item, arraySpinner);
	            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	            mSpin.setAdapter(adapter);
	            mBtnSave.setVisibility(View.VISIBLE);
	        }
	        else{
	            mBtnSave.setVisibility(View.GONE);
	        }
	    }
	
		
	/**
	 * Produces three pairs in fixed order. For example, header H, body B and footer json give
	 * "header=H&body=B&footer=json".
	 */
	public String getQueryString(int id,Activity activity) {
		final String[][] nv = new String[3][2];
		nv[0][0] = "header";
		nv[0][1] = getHeader(SupervisorInfo.supervisor_id,SupervisorInfo.supervisor_password,id,activity);
		
		nv[1][0] = "body";
		Loss l = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		// The body is the franchise id of the loss whose id is stored under the LOSSID key.
		nv[1][1]=l.get_franid();

		nv[2][0] = "footer";
		nv[2][1] = "json";
		return getQueryStringForGetRequest(nv);
		
	}
	
	private String getQueryStringForGetRequest(final String[][] params) {
		final StringBuffer sb = new StringBuffer();

		for (final String[] param : params) {
			sb.append(param[0]).append("=").append(param[1]).append("&");
		}

		String tmpSql = sb.toString();
		// Removes the trailing '&' added after the last pair. This relies on at least one pair
		// being present.
		tmpSql = tmpSql.substring(0, tmpSql.length() - 1);

		return tmpSql;
	}

 /**
  * Builds the header for the GETMOISTURECONTENT request from the supervisor's franchise, passed
  * through StringUtil.forXML, and the supervisor's license key.
  */
 private String getHeader(String userName,String password, int id, Activity activity){
	   return StringUtil.getUrlHeader(activity,userName,password,"GETMOISTURECONTENT",StringUtil.forXML(SupervisorInfo.supervisor_franchise),"",SupervisorInfo.supervisor_lickey);
   }  


}
