/*
 * Uploads the current loss's export record to the service and, if the upload reply contains
 * "true", requests an authorization email for that loss, all in one background task. The
 * constructor URL-encodes the subject and body up front so that doInBackground can paste them
 * straight into query strings. onPreExecute shows a progress dialog, and onPostExecute reports the
 * outcome in a toast before dismissing it. The loss is read from the LOSSID key value when the
 * task runs, not passed in.
 */
package com.fenrotix.mitigation.ui.event;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MailServiceHandler extends AsyncTask<String, Integer, String> {

	private String _emailToAddr;
	private String _emailSubject;
	private String _emailBody;
	private String _templateId;
	private String _emailToCC;
	private String _emailToBcc;
	private String _storeVersion;
	private Activity _act;
	private ProgressScreenDialog _progressScreen;
	private String _guid;
	
	/**
	 * Same as the seven-argument form, and also records storeVersion.
	 */
	public MailServiceHandler(Activity act, String email, String subject,
			String body, String templateId, String emailToCc,String emailToBcc,String storeVersion) {
		this(act, email, subject, body, templateId, emailToCc,emailToBcc);
		_storeVersion=storeVersion;		
	}
	public MailServiceHandler(Activity act, String email, String subject,
			String body, String templateId, String emailToCc,String emailToBcc) {
		_act = act;
		_emailToAddr = email;
		_emailSubject = subject;
		
		// Encodes the subject with Constants.DEFAULT_ENCODING; if encoding throws, the subject
		// stays unencoded and is sent as given.
		if (!StringUtil.isEmpty(_emailSubject)) {
			try{
				_emailSubject = URLEncoder.encode(_emailSubject, Constants.DEFAULT_ENCODING);
			}catch(Throwable t){
			}	
		}

		_emailBody = body;
		// The body is encoded here because it is later appended directly as the body parameter of
		// the email request.
		if (!StringUtil.isEmpty(_emailBody)) {
			try {
				_emailBody = URLEncoder.encode(_emailBody,
						Constants.DEFAULT_ENCODING);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		_templateId = templateId;
		_emailToCC = emailToCc;
		_emailToBcc = emailToBcc;
	}

	@Override
	public String doInBackground(String... urls) {
		String result = null;
		try {
			String baseUrl = Constants.SERIVCE_URL;
			String url =baseUrl + "?header="+ getHeader("UPLOADPROJECTDATA");
			// Builds the export XML for the loss stored under LOSSID; the second argument is
			// passed as given.
			String xml=new StringUtil().createLossExportRecord(Utils.getKeyValue("LOSSID"), true);
			FileOutputStream out = null;
			try{
				// Writes a copy of the XML to temp2.xml on external storage; write errors are
				// printed and the upload continues.
				String filepath = Environment.getExternalStorageDirectory() + "/temp2.xml";
				out = new FileOutputStream(
						filepath);
				out.write(xml.getBytes());
				out.flush();
				out.close();
			}catch(Throwable t){
				t.printStackTrace();
			}finally{
				if(out!=null){
					try{
						out.close();
					}catch(Throwable t){
					}
				}
			}
			// Upload success means a case-insensitive "true" anywhere in the reply, which then
			// marks the loss as unchanged.
			result=HttpUtils.getHttpPostResponse(url, xml);
			if((result!=null) && (result.toLowerCase().indexOf("true")>=0))
				GenericDAO.updateLossChangedStatus("0");
			//update the version id of the loss.
			updateVerionId(Utils.getKeyValue("LOSSID"));
			// The version update runs whatever the reply was; the email request follows only an
			// upload reply that contains "true", and its reply replaces result.
			if((result!=null) && (result.toLowerCase().indexOf("true")>=0)){
			url = baseUrl+ "?header="
					+ StringUtil.getEmailUrlHeader(
							_act, SupervisorInfo.supervisor_id,
							SupervisorInfo.supervisor_password,
							"EMAILWORKAUTHORIZATION",
							StringUtil
									.forXML(SupervisorInfo.supervisor_franchise),
							SupervisorInfo.supervisor_pri_acct_cd,
							SupervisorInfo.supervisor_lickey, _emailToAddr,
							_emailToCC, _emailToBcc,_emailSubject,
							Utils.getKeyValue("LOSSID"),"LOSS", _templateId);
			 url += "&body=" + _emailBody;
			 result =HttpUtils.getHttpGetResponse(url);
			}
		} catch (Throwable t) {
			// Any failure turns the exception text into the result, which onPostExecute then
			// checks like a server reply.
			result = t.toString();
		}
		return result;
	}

	private void updateVerionId(String lossId){
		Utils.updateVerionId(lossId);
	}
	
	@Override
	public void onPreExecute() {
		_progressScreen = new ProgressScreenDialog(_act, "Sending Mail");
		_progressScreen.show();
	}

	@Override
	public void onPostExecute(String data) {
		// Only a reply containing <STATUS>TRUE</STATUS>, in any case, counts as sent; a null or
		// empty reply counts as a failure.
		if(isValidResponse(data)){
			Utils.showToast(_act, "Mail send successful", Toast.LENGTH_LONG);
		}else {
			try{
				Utils.showToast(_act, "Failed to send mail::"+ParsingUtil.parseMessageResponse(data), Toast.LENGTH_LONG);
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
		// The dismissal always runs, because a failure while parsing the error message is caught
		// above.
		_progressScreen.dismiss();
	}

	private boolean isValidResponse(String response){
		boolean valid=false;
		if(!StringUtil.isEmpty(response)){
			valid=response.toUpperCase().indexOf("<STATUS>TRUE</STATUS>")>=0;
		}
		return valid;
	}
	
	private String getHeader(String action) {
		String header = StringUtil.getLossUrlHeaderNoEmail(
				SupervisorInfo.supervisor_id,
				SupervisorInfo.supervisor_password, action,
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey, "false");
		return header;
	}
}
