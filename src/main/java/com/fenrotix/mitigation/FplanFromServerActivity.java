/*
 * Shows the floor-plan image of one level and fetches it from the service when the local copy is
 * missing. onCreate reads the level guid, then initialize wires the buttons and the zoom spinner.
 * showImage renders `<levelGuid>.jpg` from external storage as an HTML img in the WebView, or, if
 * that file is absent, starts a FloorPlanDownloadHandler. The handler does an HTTP GET off the UI
 * thread, base64-decodes the payload, writes the jpg and calls showImage again. Refresh deletes
 * the jpg and downloads anew. showImage draws nothing and downloads nothing when
 * GenericDAO.isPlanExists is false for the level.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Base64;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;

public class FplanFromServerActivity extends Activity {
	private static String _imagePath = "";
	private String _levelGuid;
	private Button _btnBack, _btnHome, _btnWkFlow, _btnRefresh;
    private WebView _wView;
	/**
	 * Indexed by spinner position, so the labels in R.array.zoomvalues must follow the same order;
	 * position 2 gives 100, the default.
	 */
	private  static int[] _zoomFactor={25,50,100,150,200};
	private Spinner _spnZoom;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		try
		{
			// If the extras are missing, the exception is swallowed and _levelGuid stays null.
			_levelGuid = getIntent().getExtras().getString("levelGuid");
		}catch(Exception e){}
		
		setContentView(R.layout.fplan);
		initialize();		
		showImage(100);
	}
	
	private void initialize(){
		_btnBack = (Button) findViewById(R.id.ButtonBack);		
		_btnHome = (Button) findViewById(R.id.Button01);		
		_btnWkFlow = (Button) findViewById(R.id.Button02);		
		_btnRefresh = (Button) findViewById(R.id.ButtonRefresh);
		
		_wView = (WebView) findViewById(R.id.psywebview);		
		_imagePath = getIntent().getStringExtra("imagepath");
		// This first render happens before the zoom listener is attached, and onCreate calls
		// showImage(100) again after initialize returns.
		showImage(100);

		
		_btnWkFlow.setVisibility(View.GONE);
		
		_btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FplanFromServerActivity.this.moveBack();
			}
		});
		
		_btnWkFlow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new WorkflowDialog(FplanFromServerActivity.this).show();
			}
		});
				
		_btnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FplanFromServerActivity.this.moveHome();
			}
		});
		
		_btnRefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FplanFromServerActivity.this.refresh();
			}
		});		        

        String[] _zoomValues = getResources().getStringArray(R.array.zoomvalues);
        _spnZoom = (Spinner) findViewById(R.id.Spinner01);

        _spnZoom.setTag("SPINZOOM");
        ArrayAdapter spinnerAdapter = new ArrayAdapter(this,R.layout.spinner_text,_zoomValues);
        _spnZoom.setAdapter(spinnerAdapter);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
        // Index 2 selects 100 in _zoomFactor, matching the 100% used by the initial showImage
        // calls.
        _spnZoom.setSelection(2);

        _spnZoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position,long id) {
                // For example, position 0 gives 25, so the image is redrawn at 25% width and
                // height.
                int factor=_zoomFactor[position];
                showImage(factor);

            }
            public void onNothingSelected(AdapterView<?> parent) {	}
        });
	}

    /**
     * The level's plan image is kept as <levelGuid>.jpg in external storage, the file the callers
     * name in "imagepath".
     */
    private boolean isImageFileExisting(String levelGuid){
		return new File(Environment.getExternalStorageDirectory() + "/" + levelGuid + ".jpg").exists();
    	
    }
	
	/**
	 * The cached jpg is deleted first, and a download always follows, even when the file was
	 * absent or the delete failed.
	 */
	private void refresh(){	
		if(isImageFileExisting(_levelGuid)){
			try{
					String path =  Environment.getExternalStorageDirectory() + "/" + _levelGuid + ".jpg";
					File f = new File(path);
					f.delete();
			}catch(Throwable ee){}		
		}
		try {
			getFromServer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showImage(int zval){		
		// With no plan record for the level, the view is left as it is and no download starts.
		if(GenericDAO.isPlanExists(_levelGuid)){
            if(isImageFileExisting(_levelGuid)){
                _wView.setVisibility(View.VISIBLE);
				String path = Environment.getExternalStorageDirectory() + "/" + _levelGuid + ".jpg";
				_imagePath = "file://" + path;
				_wView.clearCache(true);
				_wView.clearHistory();
				// The percentages scale the img relative to the page body, so 150 draws the plan
				// one and a half times the view's size, which the WebView can scroll.
				String data = "<html><body><img src='" + _imagePath + "' height='"+zval+"%' width='"+zval+"%'></body></html>";
				_wView.loadDataWithBaseURL("fake://why/o/why/is/this/needed", data, "text/html", "utf-8", ""); 
            }else{
            	// After a successful download, onPostExecute calls showImage again, which then
            	// finds the file and takes the branch above.
            	getFromServer(); 			
            }
		}
	}
	
	private void getFromServer(){
	    // An AsyncTask instance can be executed only once, so a new handler is built for every
	    // download.
	    new FloorPlanDownloadHandler(this).getFloorPlan(_levelGuid);
	}
	

	/**
	 * getFloorPlan builds the URL and calls execute; onPreExecute shows a progress dialog,
	 * doInBackground does the blocking GET, and onPostExecute saves the image and dismisses the
	 * dialog on the UI thread.
	 */
	class FloorPlanDownloadHandler extends AsyncTask<String, Integer, String>{
		private String _url = Constants.SERIVCE_URL;	
		private ProgressScreenDialog _dialog;
		private Activity _act;
	    /**
	     * This copy, set in getFloorPlan, names the file that is written, while showImage reads
	     * the activity's own _levelGuid.
	     */
	    private String  _levelGuid;
		
		public FloorPlanDownloadHandler(Activity contx) {
			_act = contx;
		}
		
	    public void getFloorPlan(String levelGuid){ 	
		    _levelGuid = levelGuid;
			
			// The three pairs are header (from the SupervisorInfo credentials), body (the level
			// guid) and footer (the fixed value "bb").
			String[][] _nameValuePairs = new String[3][2];
			_nameValuePairs[0][0]="header";
			_nameValuePairs[0][1]=getHeader(SupervisorInfo.supervisor_id,SupervisorInfo.supervisor_password,SupervisorInfo.supervisor_lickey);
			_nameValuePairs[1][0]="body";
			_nameValuePairs[1][1]=levelGuid;
		    _nameValuePairs[2][0]="footer";
			_nameValuePairs[2][1]="bb";
			// This gives, for example, `SERIVCE_URL?header=H&body=G&footer=bb`, with the values
			// appended exactly as they are.
			_url+="?"+getQueryStringForGetRequest(_nameValuePairs);
			this.execute(_url);
		}
		
		public String doInBackground(String... _oparam) {
				String result=null;
				try {
					// Any failure becomes a null result, which onPostExecute reports as a failed
					// download.
					result = HttpUtils.getHttpGetResponse(_oparam[0]);			  
				} catch (Throwable e) {	e.printStackTrace();}
				return result;
		}
		
		public void onPreExecute(){			
             _dialog = new ProgressScreenDialog(_act,"Please Wait...");
            _dialog.show();
		}
		
		public void onPostExecute(String result) {		
				String data=null;
				 // A response counts as a success if it contains "true" in any letter case
				 // anywhere.
				 if(result!=null && result.toLowerCase().indexOf("true")>=0){
					
					try {
						data = ParsingUtil.processFpData(result);
					} catch (Throwable e) {		e.printStackTrace();		}
						if (data != null) {
							_wView.setVisibility(View.VISIBLE);
							byte[] bb=decodeBase64String(data);
							String path = Environment.getExternalStorageDirectory() + "/" + _levelGuid + ".jpg";			
							try{
	                             // The DAO update runs before the file is written; any exception
	                             // in this block is swallowed, so no toast appears and the image
	                             // is not redrawn.
	                             GenericDAO.updateDryLevel(_levelGuid);
								 FileOutputStream fos = new FileOutputStream(path);
								 fos.write(bb);
								 fos.flush();fos.close();
								 _imagePath = "file://" + path;
							     _act.runOnUiThread(new Runnable(){
										public void run(){
											showImage(100);
											                     
										}
									});
						}catch(Throwable e){				}
							
						} else{
							_wView.setVisibility(View.GONE);
							Toast.makeText(_act, "Failed to decode image", Toast.LENGTH_LONG).show();
						}
				 }else{
					 _wView.setVisibility(View.GONE);
					 Toast.makeText(_act, "Failed to download image", Toast.LENGTH_LONG).show();
				 }
				 // The dialog is dismissed on every path, including both failure toasts.
				 _dialog.dismiss();

		}
		
		private byte[] decodeBase64String(final String base64String) {						
			return Base64.decode(base64String,android.util.Base64.DEFAULT);			
		}

		private String getHeader(String sid,String spwd,String serviceName){
			return StringUtil.getUrlHeader(_act,sid,spwd,"DLDFPIMG","","",serviceName);
		}


		/**
		 * Each pair is joined as `name=value&`, then the trailing '&' is cut off.
		 */
		private String getQueryStringForGetRequest( String[][] _nameValuePairs ) {
		    StringBuffer data = new StringBuffer();
		    for (String[] nameValuePair : _nameValuePairs) {
		        data.append(nameValuePair[0]).append("=").append(nameValuePair[1]).append("&");
		    }
		    String rtn = data.toString();
		    rtn = rtn.substring(0, rtn.length()-1);
		    return rtn;		    
		}		
		

	}

	private void moveBack() {
		Utils.changeActivity(this, FpDefinitionActivity.class);
	}

	private void moveHome(){	
		Utils.changeActivity(this, HomeDrawerActivity.class);	
	}

	/**
	 * Back always leads to FpDefinitionActivity; other keys return false without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		}		
		return false;
	}

    public void onConfigurationChanged(Configuration config) {
    	  super.onConfigurationChanged(config);	 
    	}	
	
}// end of class
