/*
 * Support screen that offers two actions: an email to the support address, and a database export
 * that uploads a zipped, encrypted snapshot. onCreateView inflates the layout, then initialize
 * finds the widgets, then addHandlers wires the listeners and link text; this order matters
 * because addHandlers uses the fields that initialize sets. The export starts from a confirmation
 * dialog and runs in DBExporter, an AsyncTask. Its background step calls exportDatbase, which
 * copies the app database, encrypts it, and has zipFiles bundle it with the description, log files
 * and a key file before an HTTP POST. The resulting status string is shown as a toast. User,
 * account and location details come from static SupervisorInfo fields.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.CryptoUtils;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SupportActivity extends Fragment implements View.OnClickListener {

	private Button _btnExport;
	private Button _btnSendReport;
	private TextView _tvHelpLink;
	private TextView _tvUrlHelpLink;
	/**
	 * HTML rendered through Html.fromHtml in addHandlers; tapping this view sends a plain email
	 * with no report body.
	 */
	String linkMessage = "Contact us at <font color='blue'><u>help@support.example</u></font> if you have any question.";
	String urlMessage = "<font color='blue'><u>Mica Help</u></font>";
	private View rootView;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.supportlayout, container, false);
		// Must run before addHandlers, which dereferences every widget field that initialize
		// fills.
		initialize();
		addHandlers();
		return rootView;
	}

	private void addHandlers() {
		_btnExport.setOnClickListener(this);
		_btnSendReport.setOnClickListener(this);
		_tvHelpLink.setOnClickListener(this);
		_tvHelpLink.setClickable(true);
		_tvUrlHelpLink.setClickable(true);
		_tvUrlHelpLink.setOnClickListener(this);
		_tvHelpLink.setText(Html.fromHtml(linkMessage));
		_tvUrlHelpLink.setText(Html.fromHtml(urlMessage));
		_tvUrlHelpLink.setVisibility(View.GONE);
	}
	private void initialize() {
		_btnExport = (Button) rootView.findViewById(R.id.buttonSrchItems);
		_btnSendReport = (Button) rootView.findViewById(R.id.buttonFactorDetails);
		_tvHelpLink = (TextView) rootView.findViewById(R.id.textViewHelpLink);
		_tvUrlHelpLink = (TextView) rootView.findViewById(R.id.textViewUrlHelpLink);

		_btnSendReport.setVisibility(View.GONE);
	}

	/**
	 * Any Button other than the export button is treated as the bug-report button. Any non-Button
	 * view is cast to TextView: the help link opens a plain email, and any other text view opens
	 * the in-app help page only when a connection is available.
	 */
	public void onClick(View v) {
		if (v instanceof Button) {
			Button b = (Button) v;
			if (b == _btnExport)
				showExportConfirmDialog();
			else
				emailBugReport(true);
		} else {
			TextView tv = (TextView) v;
			if (tv == _tvHelpLink) {
				emailBugReport(false);
				return;
			}
			if (InetConnectionUtils.isInetConnectionAvailable(getActivity()))
				openBrowser();
			else
				Utils.showToast(getActivity(), "Not connected to internet");
		}
	}

	private void openBrowser() {
		startActivity(new Intent(getActivity(), HelpWebViewActivity.class));
	}

	/**
	 * Returns an empty string if the Utils calls throw, so the report text can still be built.
	 */
	public static String getDeviceInfo() {
		String devinfo = "";
		try {
			devinfo = Utils.getDeviceModel() + ", " + "Android OS Version:" + Utils.getDeviceOsVersion();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return devinfo;
	}

	/**
	 * With isBug true, builds an HTML body with user, account, location, version, device and
	 * Chrome details and attaches exceptionlog.txt from external storage when it exists. With
	 * isBug false, the subject and body stay empty. Any Throwable, including a failure to start
	 * the chooser, is printed and swallowed.
	 */
	private void emailBugReport(boolean isBug) {
		try {
			String filename = Environment.getExternalStorageDirectory()
					+ "/exceptionlog.txt";
			String subject="";
			String message="";
			if (isBug) {
				// set the content of bug report
				subject = "Bug report";
				StringBuilder sbBugrep = new StringBuilder();
				sbBugrep.append("This email will go to MICA's support desk.  It will be helpful if you <font color='red'> provide the following information.</font>");
				sbBugrep.append("<br><br>Callback phone#<br>Issue Description:<br><br>");
				sbBugrep.append("<br><b><font color='red'>***PLEASE DON'T DELETE THE INFORMATION BELOW***</font></b><br>Support MICA,<br>");
				sbBugrep.append("1>User Name :" + SupervisorInfo.supervisor_name + "<br>");
				sbBugrep.append("2>Primary Account :" + SupervisorInfo.supervisor_pri_acct_cd + "<br>");
				sbBugrep.append("3>Device Type : Android Tablet<br>");
				sbBugrep.append("4>Location : " + SupervisorInfo.supervisor_franchise + "<br>");
				sbBugrep.append("5>Application Version :21.0<br>");
				sbBugrep.append("6>Device Information:" + getDeviceInfo());
				String chromever = new Utils().getChromeVersion(getActivity());
				// The Chrome line is added only when a version string was found.
				if(!StringUtil.isEmpty(chromever))
					sbBugrep.append("6>Chrome Version:<br>" + chromever);

				message=sbBugrep.toString();
			}
			Intent email = new Intent(Intent.ACTION_SEND);

			// only for single email id
			email.putExtra(Intent.EXTRA_EMAIL,new String[]{"help@support.example"});

			// set subject and message to the email
			email.putExtra(Intent.EXTRA_SUBJECT, subject);
			// The body is HTML and is converted to styled text; for a plain email it is the empty
			// string.
			email.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));

			if (isBug) {
				// add the file to the email as an attachment
				File exFile = new File(filename);
				if (exFile.exists())
					email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(exFile));
			}

			email.setType("message/rfc822");

			this.startActivity(Intent.createChooser(email,"Choose an Email client :"));
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The Request button needs at least one of phone or email and rejects a description containing
	 * < or >. In both cases the dialog stays open so the user can correct the input. Otherwise it
	 * starts the export and closes the dialog. Cancel only closes it.
	 */
	private void showExportConfirmDialog() {
		final Dialog dlg = new Dialog(getActivity());
		dlg.setTitle("Export Database");
		dlg.setContentView(R.layout.supportrequest);
		dlg.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// set widget states
		final EditText etBodyText=(EditText)dlg.findViewById(R.id.editText1);
		final EditText etPhone=(EditText)dlg.findViewById(R.id.editTextPhn);
		final EditText etEmail=(EditText)dlg.findViewById(R.id.editTextEmail);
		Button btnReq = (Button) dlg.findViewById(R.id.buttonApply);
		Button btnCancel= (Button) dlg.findViewById(R.id.buttonFactorDetails);
		TextView tv = (TextView)dlg.findViewById(R.id.textViewMsg);
		tv.setText(Html.fromHtml("This process will send a snapshot of MICA database to the Support Center and will initiate a support request.<br><br>This process requires a reliable internet connection. So, please make sure that you have a strong internet connection, PREFERABLY OVER Wi-Fi.<br><br>Click on the \"Request\" button when you are ready to continue ."));
		// add event handlers
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dlg.dismiss();
				dlg.cancel();
			}

		});
		btnReq.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String email=etEmail.getText().toString();
				String phone=etPhone.getText().toString();
				// Example: both fields blank shows the warning; a phone number alone is enough to
				// continue.
				if(StringUtil.isEmpty(email) && StringUtil.isEmpty(phone)){
					showMessage();
					return;
				}
				else{
					// Example: phone 555 and email a@b give the default block followed by "Call
					// Back#555  Email:a@b ".
					String msg=getDefaultString();
					if(!StringUtil.isEmpty(phone)){
						msg=msg+"Call Back#"+phone+"  ";
					}
					if(!StringUtil.isEmpty(email)){
						msg=msg+"Email:"+email+" ";
					}
					if(etBodyText.getText().toString().contains(">")||etBodyText.getText().toString().contains("<")){
						Utils.showToast(getActivity(), "< and > characters are not allowed in input");
						return;
					}
					exportDb(etBodyText,msg);
					dlg.dismiss();
					dlg.cancel();
				}
			}
		});
		dlg.show();
	}
	/**
	 * Builds the plain-text version of the details used in the bug email, to prefix the upload
	 * message. The Chrome line is appended only when a version was found, so numbering stops at 6
	 * without it.
	 */
	private String getDefaultString(){
		StringBuilder sb = new StringBuilder();
		sb.append("***PLEASE DON'T DELETE THE INFORMATION BELOW***\nSupport MICA,<br>");
		sb.append("1>User Name :" + SupervisorInfo.supervisor_name + "\n");
		sb.append("2>Primary Account :" + SupervisorInfo.supervisor_pri_acct_cd + "\n");
		sb.append("3>Device Type : Android Tablet\n");
		sb.append("4>Location : " + SupervisorInfo.supervisor_franchise + "\n");
		sb.append("5>Application Version :21.0\n");
		sb.append("6>Device Information:" + getDeviceInfo());
		sb.append("\n");
		String chromever = new Utils().getChromeVersion(getActivity());
		if(!StringUtil.isEmpty(chromever))
			sb.append("7>Chrome Version:"+chromever);
		sb.append("\n");
		return sb.toString();
	}

	private void showMessage() {
		AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
		builder.setTitle("Warning");
		builder.setMessage("Either of phone# or email is required");
		builder.setPositiveButton("Ok", null);
		builder.show();
	}


	/**
	 * Each request creates a new DBExporter, since an AsyncTask instance can only be executed
	 * once.
	 */
	private void exportDb(EditText et,String msg) {
		DBExporter export = new DBExporter(et,msg);
		export.execute("");
	}

	/**
	 * onPreExecute shows a progress dialog that cannot be cancelled or dismissed by touch.
	 * doInBackground does the file work and the upload. onPostExecute dismisses the dialog and
	 * toasts the status string.
	 */
	class DBExporter extends AsyncTask<String, Integer, String> {
		ProgressScreenDialog pdlg;
		EditText _et;
		private String msg;
		DBExporter(EditText et,String msg){
			this._et=et;
			this.msg=msg;
		}
		/**
		 * Writes the text to probdesc.txt on external storage using the platform default charset.
		 * Write errors are ignored and the path is still returned, so zipFiles decides by checking
		 * whether the file exists.
		 */
		private String createTextFile(String text){
			String f= Environment.getExternalStorageDirectory()+"/probdesc.txt";
			FileOutputStream fos = null;
			try{
				fos = new FileOutputStream(f);
				fos.write(text.getBytes());
				fos.flush();
				fos.close();
			}catch(Throwable t){

			}
			return f;
		}
		@Override
		public void onPreExecute() {
			pdlg = new ProgressScreenDialog(getActivity(),"Exporting database..");
			pdlg.setCancelable(false);
			pdlg.setCanceledOnTouchOutside(false);
			pdlg.show();
		}

		@Override
		public String doInBackground(String... massage) {
			// The combined text is used twice: written to the description file for the zip, and
			// sent as the upload body.
			String smsInputText = msg+ "\n" +_et.getText().toString();
			String tmp = !StringUtil.isEmpty(smsInputText)?createTextFile(smsInputText):"";
			return exportDatbase(tmp,smsInputText);
		}

		@Override
		public void onPostExecute(final String result) {
			try {
				// A failure to dismiss is printed and does not stop the result toast.
				pdlg.dismiss();
				pdlg = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Utils.showToast(getActivity(), result);
				}
			});
		}

	}

	private void copyDataBase() {
		AssetManager assetManager = getActivity().getAssets();
		InputStream inputStream;
		try {
			inputStream = assetManager.open("MICAPH.db");
			byte buffer[] = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();

			FileOutputStream outputStream = new FileOutputStream(
					new File("//data////data//com.fenrotix.mitigation//databases//MICATBLT2"));
			outputStream.write(buffer);
			outputStream.flush();
			outputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Wraps any exception from Utils.copyFile in an IOException carrying the original's text, so
	 * exportDatbase's catch reports it.
	 */
	private void copyFile(File src, File dst) throws IOException {
		try {
			Utils.copyFile(src.getAbsolutePath(), dst.getAbsolutePath());
		} catch (Exception e) {
			throw new IOException(e.toString());
		}
	}

	/**
	 * Creates the MICADB folder if needed. Only when external storage is writable does it copy the
	 * database, encrypt it, zip it and upload it; otherwise it returns the not-writable message.
	 * The returned status is the toast text, and later steps replace or extend it.
	 */
	private String exportDatbase(String description,String message) {
		String status="Success";
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();
			File exporttData = null;
			File exportDatabasest =new File(Environment.getExternalStorageDirectory() + "/MICADB");
			if(!exportDatabasest.exists()) {
				exportDatabasest.mkdir();
			}
			if (sd.canWrite()) {
				exporttData = getActivity().getDatabasePath("MICATBLT2");
				File exportedData = new File(getActivity().getCacheDir(), "ANDROIDMICATBLT.db");
				// Encryption reads this cache copy, and the finally below deletes the plain copy
				// whether or not encryption succeeds.
				copyFile(exporttData, exportedData);
				exporttData = exportedData;
				File encExporttData = new File(Environment.getExternalStorageDirectory() + "/MICADB/ANDROIDMICATBLTENCRYPTED.db");
				String key = CryptoUtils.getPrivateEncryptionKey();
				try {
					CryptoUtils.encrypt(key, exporttData, encExporttData);
				} finally {
					deleteSelectedFile(exporttData);
				}
				// Arguments: the encrypted database path relative to external storage, the
				// description file path (or ""), the key file path returned by storeKeyToFile, and
				// the key used to encrypt the description and log files.
				String exportedZIP = createZip("/MICADB/ANDROIDMICATBLTENCRYPTED.db",description,CryptoUtils.storeKeyToFile(getActivity(), key, "dbencryptionkey.txt"),key);
				status="Database exported to storage card under " + exportedZIP;
				// upload database zip to server
				String header=getHeader("UPLOADDBFILE");
				// Example: message "a b" with header H gives
				// SERIVCE_URL?header=H&body=a+b&footer=bb, because URLEncoder turns a space into a
				// plus sign.
				String url=Constants.SERIVCE_URL;
				if(StringUtil.isEmpty(message))
					url=url+"?header="+header+"&footer=bb";
				else
					url=url+"?header="+header+"&body="+ URLEncoder.encode(message, "utf-8")+"&footer=bb";
				File dbzip=new File(exportedZIP);
				// The whole zip is read into memory and posted as the request body.
				byte[] dbInBytes=new byte[(int)dbzip.length()];
				FileInputStream fis=new FileInputStream(dbzip);
				String upldstatus;
				try {
					fis.read(dbInBytes);
					upldstatus=HttpUtils.getHttpPostResponse(url, dbInBytes);
				} finally {
					fis.close();
				}
				// Upload counts as done when the response contains "true" in any letter case, for
				// example "TRUE" or "{ok:true}". Any other non-empty response is quoted in the
				// status.
				if(!StringUtil.isEmpty(upldstatus) && upldstatus.toLowerCase().indexOf("true")>=0)
					status=status+" and Database uploaded to server";
				else
					if(!StringUtil.isEmpty(upldstatus)){
						status=status+", upload failed due to " + upldstatus;
					}else
						status=status+", upload failed due to response is empty";
			} else {
				status="Export failed, storage card is not writable";
			}
		} catch (Exception e) {
			// Any exception is appended to whatever status had been reached.
			status=status+", Upload failed::" + e.toString();
		}
		return status;
	}


	/**
	 * Prefixes the external storage directory to the relative database path and delegates to
	 * zipFiles.
	 */
	private String createZip(String fileName,String descFileName,String key,String randomKey) {
		String path = Environment.getExternalStorageDirectory() + fileName;
		String zipfile=zipFiles(path,descFileName,key,randomKey);
		return zipfile;
	}


	/**
	 * Collects existing inputs in this order: database, description, exception log, JS error log,
	 * key file. Each text file is encrypted with randomKey when possible, with the plain file as
	 * the fallback. It writes all collected files into MICADB/ANDROIDMICATBLTDB.zip and then
	 * deletes every collected file. The zip path is returned even if writing failed.
	 */
	public String zipFiles(String sqliteFilePath,String descFileName,String key,String randomKey) {
		final int BUFFER = 4096;

		List<String> filesToAdd = new ArrayList<String>();
		// input file
		if (new File(sqliteFilePath).exists())
			filesToAdd.add(sqliteFilePath);

		File fDesctxt=new File(descFileName);
		String encDescFileName = null;
		if(fDesctxt.exists()){
			encDescFileName = Environment.getExternalStorageDirectory() + "/clientinfo_enc.txt";
			try{
				// An encryption failure is only printed; whether the encrypted output exists
				// decides which file goes into the zip.
				CryptoUtils.encrypt(randomKey, new File(descFileName), new File(encDescFileName));
			}catch(Throwable t){
				t.printStackTrace();
			}
			if(new File(encDescFileName).exists()){
				filesToAdd.add(encDescFileName);
				// The plain description is deleted only when its encrypted copy was produced.
				deleteSelectedFile(fDesctxt);
			}
			else
				filesToAdd.add(descFileName);
		}

		//add exceptionlog.txt file
		String exceplogFileName=Environment.getExternalStorageDirectory() + "/exceptionlog.txt";
		File fExcepFile=new File(exceplogFileName);
		if(fExcepFile.exists()){
			String encExecpFileName = Environment.getExternalStorageDirectory() + "/exceptionlog_enc.txt";
			try{
				CryptoUtils.encrypt(randomKey, new File(exceplogFileName), new File(encExecpFileName));
			}catch(Throwable t){
				t.printStackTrace();
			}
			// Unlike the description and JS log, the plain exceptionlog.txt is not deleted here
			// when the encrypted copy is used, so it stays where emailBugReport attaches it.
			if(new File(encExecpFileName).exists())
				filesToAdd.add(encExecpFileName);
			else
				filesToAdd.add(exceplogFileName);
		}
		//add jserrorlog.txt file
		String jsexceplogFileName=Environment.getExternalStorageDirectory() + "/jserrorlog.txt";
		File fJsExcepFile=new File(jsexceplogFileName);
		if(fJsExcepFile.exists()){
			String encJsExecpFileName = Environment.getExternalStorageDirectory() + "/jserrorlog_enc.txt";
			try{
				CryptoUtils.encrypt(randomKey, new File(jsexceplogFileName), new File(encJsExecpFileName));
			}catch(Throwable t){
				t.printStackTrace();
			}
			if(new File(encJsExecpFileName).exists()){
				filesToAdd.add(encJsExecpFileName);
				deleteSelectedFile(fJsExcepFile);
			}
			else
				filesToAdd.add(jsexceplogFileName);
		}
		//add keyfile
		if(new File(key).exists())
			filesToAdd.add(key);
		String zipFileName=Environment.getExternalStorageDirectory() + "/MICADB/ANDROIDMICATBLTDB.zip";
		FileOutputStream dest = null ;
		ZipOutputStream out = null;
		try {
			dest = new FileOutputStream(zipFileName);
			out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[BUFFER];
			for (String filePath : filesToAdd) {
				File fileToAdd = new File(filePath);
				FileInputStream fi = new FileInputStream(fileToAdd);
				try {
					// Entries use the bare file name, so /MICADB/ANDROIDMICATBLTENCRYPTED.db is
					// stored as ANDROIDMICATBLTENCRYPTED.db.
					ZipEntry entry = new ZipEntry(fileToAdd.getName());
					out.putNextEntry(entry);

					int count;
					// Copies through the 4096-byte buffer until read returns -1.
					while ((count = fi.read(data)) != -1) {
						out.write(data, 0, count);
					}

					out.flush();
				} finally {
					fi.close();
				}
			}

			// Closing here finishes the archive; the finally closes again and ignores errors from
			// the second close.
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(out!=null){
				try {
					out.close();
				} catch (Exception e2) {}
			}
			if(dest!=null){
				try {
					dest.close();
				} catch (Exception e2) {}
			}
		}
		// delete the files that were added to the zip
		try{
			// Runs even when writing the zip failed, so the encrypted database, the key file and
			// the other inputs are removed either way.
			for (String filePath : filesToAdd) {
				File fileToDelete = new File(filePath);
				deleteSelectedFile(fileToDelete);
			}
		}catch(Exception e){}
		return zipFileName;
	}


	/**
	 * Passes the supervisor's id, password, XML-escaped franchise, primary account and license key
	 * together with the command to StringUtil.getUrlHeader.
	 */
	private String getHeader(String command){
		return StringUtil.getUrlHeader(getActivity(),SupervisorInfo.supervisor_id,SupervisorInfo.supervisor_password,command,StringUtil.forXML(SupervisorInfo.supervisor_franchise),SupervisorInfo.supervisor_pri_acct_cd,SupervisorInfo.supervisor_lickey);
	}

	/**
	 * Best-effort delete: the result of delete and any Throwable are ignored.
	 */
	private void deleteSelectedFile(File file){
		try{
			if(file.exists())
				file.delete();
		}catch(Throwable t){

		}
	}

}
