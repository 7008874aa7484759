/*
 * Shows a prompt on creation asking whether to run the daily download of master data and assigned
 * losses. Both answers first store the current time under "MASTERDWLDTIME". Ok then starts a
 * DataDownloadHandler task for this activity, and Cancel closes the activity.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.fenrotix.mitigation.ui.event.DataDownloadHandler;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;

import java.util.Calendar;

public class DownloadNotificationActivity extends Activity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState); 
      
       showDailyAlert();

   }
	
   private void showDailyAlert(){
	   AlertDialog.Builder builder = new AlertDialog.Builder(this);
	   builder.setMessage("You have configured alert to download master data and assigned loss(es)every day.  Press Ok to go to downloads, Cancel to abort");
	   builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
			   setLastDownloadtime();
			   new DataDownloadHandler(DownloadNotificationActivity.this,true).execute(""); // start DL
		   }
	   });
	   builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
			   setLastDownloadtime();
			   DownloadNotificationActivity.this.finish();
		   }
	   });

	   // Back presses and outside taps do not close the dialog, so it ends through one of the two
	   // buttons, each of which writes the timestamp.
	   builder.setCancelable(false);
	   builder.show();
   }
   
   private void setLastDownloadtime(){
	   long millis = Calendar.getInstance().getTimeInMillis();
	   DBInitializer.getDbHelper();
	   try{
		   // Deleting before creating leaves at most one MASTERDWLDTIME record; the value is epoch
		   // milliseconds as a decimal string, and a failure in either call is swallowed so the
		   // button handler still goes on.
		   Utils.deleteUserConfigRecord("MASTERDWLDTIME");
		   Utils.createUserConfigurationRecord("MASTERDWLDTIME", millis+"");
	   }catch (Throwable t){
		   
	   }
       
   }

}
