/*
 * Fetches a table-maintenance patch in the background and applies it. doInBackground builds a
 * TBLMNT header from SupervisorInfo, appends the patch request body and issues the GET.
 * onPostExecute dismisses _pdlg if one is set and then applies the response.
 */
package com.fenrotix.mitigation.ui.event;

import android.os.AsyncTask;

import com.fenrotix.mitigation.ApplicationSettings;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

public class PatchDownloadHandler extends AsyncTask<String, Integer, String>{
	ProgressScreenDialog _pdlg;
	private ApplicationSettings _act;
	
	public PatchDownloadHandler(ApplicationSettings act){
		_act=act;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result="";
			// Any failure is swallowed and leaves result as "", which processResult skips.
			try{
				String url=Constants.SERIVCE_URL+"?header="+StringUtil.getUrlHeader(SupervisorInfo.supervisor_id,SupervisorInfo.supervisor_password,"TBLMNT",
						StringUtil.forXML(SupervisorInfo.supervisor_franchise), SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_lickey);
				result=HttpUtils.getHttpGetResponse(url+"&body="+StringUtil.getPatchDownloadXml());
			}catch(Throwable e){}
			return result;
	}
	
	@Override
	public void onPostExecute(String result){
		if(_pdlg!=null){
			_pdlg.dismiss();
			_pdlg.cancel();
			_pdlg=null;
		}
		processResult(result);
	}
	
	private void processResult(String result){
		// Only a non-empty response is applied. The patch date is recorded after the update
		// statements run, and is not recorded if they throw.
		if(!StringUtil.isEmpty(result)){
			try{
				ParsingUtil.execueUpdatePatchStatement(result);
				Utils.setPatchDownloadDate(result);
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	@Override
	public void onPreExecute(){

	}
}
