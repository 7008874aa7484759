/*
 * Shows the losses held in CachedInfo._vLosses as list rows and, when a row is tapped while
 * online, downloads that loss through LossDownloadHandler if GenericDAO has no local copy.
 * onCreate wires the buttons and calls addRowData, which builds the adapter and the row click
 * listener, with getLossDate formatting each row's date. The hardware back key and the image back
 * button both go through moveBack, which sets the home tab before switching to
 * TabsFragmentActivity. The three layout buttons share onClick and switch without setting it.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the cached losses and downloads a selected loss that is not stored locally.
 */
public class LossSelectActivity extends Activity implements View.OnClickListener {
 
 private LossDownloadHandler handler;
 private Button _btnHome,_btnNext;
 private ImageButton _btnBack,_imgBtnBack;
 private ListView _lvLossList;
 /**
  * Same list object as CachedInfo._vLosses; list view positions index straight into it, so rows
  * and entries must keep the same order.
  */
 private ArrayList<Loss> _lossList;
 
 @Override
 public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.claimselect);
  this.setTitle(getString(R.string.app_name)+"(Loss)");
  
  _btnBack = (ImageButton) findViewById(R.id.clmselectback);
  _btnHome = (Button) findViewById(R.id.clmselecthome);
  _btnNext = (Button) findViewById(R.id.clmselectnxt);
  _lvLossList = (ListView) findViewById(R.id.ListView01);

  _btnBack.setOnClickListener(this);
  _btnHome.setOnClickListener(this);
  _btnHome.setVisibility(View.GONE);
  _btnNext.setOnClickListener(this);
  
  
  
  // A failure while building the rows only shows its text in a toast and leaves the screen open.
  try {
   initialize();
  } catch (Throwable e) {
   Utils.showToast(LossSelectActivity.this, e.toString(), 0);
  }

  _btnNext.setVisibility(View.GONE);
  
  _imgBtnBack=(ImageButton) findViewById(R.id.imageButton1);
  
  _imgBtnBack.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		moveBack();
		
	}
});

 }

 private void initialize(){
  addRowData();
  
 }

 private void addRowData(){
  _lossList=CachedInfo._vLosses;
  
  // Null and empty both end here; no adapter or click listener is set, so the list stays blank.
  if (_lossList == null || (_lossList!=null && _lossList.size()==0)){
   Utils.showToast(this, Messages.INVALID_LOSS_SEARCH, 1);
   return;
  }
  
  ArrayList<HashMap<String, String>> rowDataList = new ArrayList<HashMap<String, String>>();
  HashMap<String, String> rowResult = new HashMap<String, String>();
  
  for (Loss loss : _lossList){
   rowResult = new HashMap<String, String>();   
   String eName = StringUtil.toString(loss.get_loss_nm());   
   // Cached text holds ampersands percent-encoded as "%26", which are turned back into "&" for
   // display.
   String lcause=StringUtil.toString(loss.get_loss_cause()).replaceAll("%26","&");
   String lowner=StringUtil.toString(loss.Name()).replaceAll("%26","&");
   
   String dateLoss=StringUtil.toString(loss.get_franid());
   
   rowResult.put("OWNER",lowner);
   rowResult.put("LOSSDT",getLossDate(loss.get_loss_dt()));
   rowResult.put("LOSSNM", eName);
   rowResult.put("FRANCHISE",dateLoss);
   rowResult.put("LOSSCAUSE", lcause);
   rowDataList.add(rowResult);
  }

  // Keys and view ids pair by position, so OWNER fills R.id.LOSSNM, LOSSNM fills R.id.LOSSCAUSE
  // and LOSSCAUSE fills R.id.VENDOR; only LOSSDT and FRANCHISE land in views of the same name.
  SimpleAdapter historyAdapter = new SimpleAdapter(this, rowDataList,
                                                             R.layout.losslistrow,
                                                             new String[] { "OWNER","LOSSDT", "LOSSNM", "FRANCHISE","LOSSCAUSE" },
                                                             new int[] { R.id.LOSSNM, R.id.LOSSDT, R.id.LOSSCAUSE, R.id.FRANCHISE,R.id.VENDOR });

  _lvLossList.setAdapter(historyAdapter);

  _lvLossList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   
   @Override
   public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
                              long arg3) {
    // LOSSID is stored before any check, so it is saved even when offline or when no download
    // follows.
    Utils.setKeyValue("LOSSID", _lossList.get(position).get_guid_tx());
    Loss loss = GenericDAO.getLoss(_lossList.get(position).get_guid_tx(), 1 + "");
    if (!InetConnectionUtils.isInetConnectionAvailable(LossSelectActivity.this)) {
     Utils.showToast(LossSelectActivity.this, "Not connected to internet", 1);    
    }else{
        // A loss already stored locally triggers nothing more; a missing one is downloaded by its
        // loss id number, not its guid.
        if(loss ==null){
        downloadLoss(position);
        }
        
    }
   }
  });
 }
 
 /**
  * Keeps the text before the first "T", so "yyyy-MM-ddTHH:mm:ss" passes "yyyy-MM-dd" to
  * Utils.getDateFormat. Null or empty gives "--". A non-empty value without "T" makes indexOf
  * return -1 and substring throw.
  */
 private String getLossDate(String in){
  if(in!=null && !StringUtil.isEmpty(in)){
   return Utils.getDateFormat(in.substring(0,in.indexOf("T")));
  }
  return "--";
 }

 @Override
 public void onClick(View v) {
  moveHome();
 }

 
 private void downloadLoss(int position) {
  String lossIdNb = getLossIdNb(position);
  handler = new LossDownloadHandler(this, lossIdNb);
  handler.downloadLoss();
 }

 @SuppressWarnings("rawtypes")
private void moveHome() {
  Utils.changeActivity(this, TabsFragmentActivity.class);
 }

 
 
 

 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
  // Consumes the back key; other keys return false without reaching the superclass handler.
  if (keyCode == KeyEvent.KEYCODE_BACK) {
   moveBack();
   return true;
  }
  return false;
 }

 
 private void moveBack(){
	 CachedInfo._lastHomeTabActivity = 2;
     Utils.changeActivity(this, TabsFragmentActivity.class);
 }
 private String getLossIdNb(int position) {
  return _lossList.get(position).get_loss_id_nb();
 }

 @Override
 public void onConfigurationChanged(Configuration newConfig) {
  super.onConfigurationChanged(newConfig);
 }
}
