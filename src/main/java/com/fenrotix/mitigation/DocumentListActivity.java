/*
 * Lists the documents stored for the current loss, opens a tapped one, and on request downloads
 * the loss's documents from the service as a zip stream. setListData reads every document row
 * through GenericDAO, fills the list, and keeps the row ids in _docGuids in the same order. The
 * refresh button starts ImageDownloader, whose background step runs downloadFromServer. That
 * method saves each supported entry to a new file on external storage, then either inserts a
 * DOCUMENTS row or updates the file name of an existing one, depending on whether the entry's id
 * was in _docGuids. An XML entry is written to a fixed file and applied after the loop, and when
 * the task finishes the list is rebuilt from the table.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DocumentInfo;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.SimpleListAdapter;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DocumentListActivity extends Activity {
	private ListView _lvDocs;
	private Button _btnBack;
	private Button _btnRefresh,home;
	private TextView alert;
	/**
	 * _alDocInfo and _docGuids are rebuilt together by setListData, so one list position indexes
	 * both, and the click handler reads _alDocInfo by that position.
	 */
	private ArrayList<DocumentInfo> _alDocInfo;
	/**
	 * For the zip entry being saved, holds whether its id was already listed; each type branch
	 * sets it before writing and resets it to false afterwards.
	 */
	private boolean _docFound;
	/**
	 * Starts empty so the download can test ids even when no rows were loaded; setListData
	 * replaces it only when documents exist.
	 */
	private ArrayList<String> _docGuids = new ArrayList<String>();
	 private  SimpleListAdapter simpleListAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.documentlist);
		_btnRefresh = (Button) findViewById(R.id.buttonChangeArea);
		home = (Button) findViewById(R.id.buttonDelAll);
		alert = (TextView) findViewById(R.id.alert);
		_btnBack = (Button) findViewById(R.id.BtnBack);
		_lvDocs = (ListView) findViewById(R.id.listView1);
		_btnBack.setOnClickListener(Button_OnClick);
		_btnRefresh.setOnClickListener(Button_OnClick);
		// Runs before any download can start, so _docGuids already reflects the table when refresh
		// is pressed.
		setListData();

	}

	/**
	 * Only the back and refresh buttons get this listener, so the else branch is the refresh path;
	 * it downloads only when a connection is reported available and otherwise shows the connection
	 * error.
	 */
	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == _btnBack) {
				moveBack();
			} else {
				if (InetConnectionUtils.isInetConnectionAvailable(DocumentListActivity.this)) {
					getFromServer();
				} else {
					InetConnectionUtils.showInetConnectionError(DocumentListActivity.this);
				}
			}
		}
	};
	  /**
	   * Shown when the table has no documents; pressing Ok leaves this screen for
	   * FormSelectActivity.
	   */
	  private void showMessage(String msg) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(msg);
	        builder.setPositiveButton("Ok",
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    Utils.changeActivity(DocumentListActivity.this,FormSelectActivity.class);
	                    }
	                });
	        builder.show();
	    }

	/**
	 * Loads every document row through GenericDAO.getAllDocs with two empty filters and binds
	 * their display names to the list; with a null or empty result it shows the alert text and the
	 * no-documents dialog instead.
	 */
	private void setListData() {
		_alDocInfo = GenericDAO.getAllDocs("", "");
		if(_alDocInfo != null && _alDocInfo.size() > 0) {
			int len = _alDocInfo.size();
			// The second button is made visible only when at least one document exists.
			home.setVisibility(View.VISIBLE);
			String[] listViewItems = new String[len];
			_docGuids = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				listViewItems[i] = _alDocInfo.get(i).get_displayName();
				_docGuids.add(_alDocInfo.get(i).get_id());
			}

			IconicAdapter adapter;
			adapter = new IconicAdapter(listViewItems);
			_lvDocs.setAdapter(adapter);


			_lvDocs.setOnItemClickListener(new ListView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// Chooses how to open the tapped file by its upper-cased suffix: PDF, DOC and
					// DOCX go to an external viewer with the matching MIME type, and every other
					// name opens DocumentViewerActivity with the path in the filePath extra and
					// finishes this screen. An empty file name does nothing.
					String fileName = _alDocInfo.get(position).get_fileName();

					if (!StringUtil.isEmpty(fileName)) {						
						String formatUpper = (fileName.toUpperCase());
						if (formatUpper.endsWith("PDF")) {
							invokePdfViewer(fileName, "application/pdf");														
						} else if (formatUpper.endsWith("DOC") || formatUpper.endsWith("DOCX")) {							
							// DOCX is tested first here, so "report.docx" gets the
							// wordprocessingml type while "report.doc" gets application/msword.
							invokePdfViewer(fileName, formatUpper.endsWith("DOCX") ? "application/vnd.openxmlformats-officedocument.wordprocessingml.document" : "application/msword");							
						} else {
							Intent intent = new Intent(DocumentListActivity.this, DocumentViewerActivity.class);
							intent.putExtra("filePath", fileName);
							startActivity(intent);
							finish();
						}
					}
				}
			});

		}else{
             alert.setVisibility(View.VISIBLE);
             showMessage("No Document Found");
		}

	}
	/**
	 * Sends an ACTION_VIEW intent with a file Uri and the given MIME type; when no installed app
	 * handles that type the ActivityNotFoundException branch tells the user, and any other failure
	 * shows its text.
	 */
	private void invokePdfViewer(String fileName, String docType){		
		try{			
			File file = new File(fileName);
		    Uri path = Uri.fromFile(file);
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setDataAndType(path, docType);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    DocumentListActivity.this.startActivity(intent);		    
		}catch(ActivityNotFoundException e){
			Utils.showMessage1(this, "No associated application found to view files of specified type");			
		}catch (Throwable t) {
			Utils.showMessage1(this, t.toString());			
		}
	}


	/**
	 * Runs the download off the UI thread through ImageDownloader; doInBackground ignores the
	 * argument.
	 */
	private void getFromServer() {
		new ImageDownloader().execute("");
	}

	/**
	 * Runs on the AsyncTask's background thread. Any exception while building the request, reading
	 * entries or writing files stops the whole loop and marks the download failed, and the failure
	 * message is then posted to the UI thread.
	 */
	private void downloadFromServer() {
		String  xmlFileName = "";
		boolean failed = false;
		ZipInputStream is = null;		
		try {			
			Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
			String picurl = Constants.SERIVCE_URL;
			String header = getHeader();
			String picBodyId = loss.get_guid_tx();
			// The request carries the credentials header, the current loss's guid as body and a
			// fixed footer value; the response body is read as a zip archive.
			URL tmpUrl = new URL(picurl + "?header=" + header + "&body=" + picBodyId + "&footer=" + "bb");
			URLConnection urlc = tmpUrl.openConnection();
			is = new ZipInputStream(urlc.getInputStream());
			
			ZipEntry ze = null;
			ze = is.getNextEntry();
		
			while (ze != null) {
				// The id is the entry name before its last dot, e.g. "a1b2.pdf" gives "a1b2"; a
				// name without a dot is used whole.
				String entryFileName = ze.getName();
				String tmpFileName = new String(entryFileName);
				int dotpos = entryFileName.lastIndexOf(".");				
			    String guid = dotpos >= 0 ? entryFileName.substring(0, dotpos) : entryFileName;				
				// Each supported type follows the same steps with its own extension: pick an
				// unused path, note whether the id is already listed, copy the entry, then insert
				// or update its DOCUMENTS row. Entries that are neither supported nor XML are not
				// read, and getNextEntry moves past them.
				if (isFileFormatSupported(tmpFileName)) {					
					if (tmpFileName.toUpperCase().endsWith("JPG") || tmpFileName.toUpperCase().endsWith("JPEG")) {
						String filePath = newFilePath(".jpg");						
						this._docFound = this._docGuids.contains(guid);
						FileOutputStream fos = new FileOutputStream(filePath);
				        BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
				        try {
					        byte data[] = new byte[2048];
					        int count;
					        // ZipInputStream.read returns -1 at the end of the current entry, not
					        // of the whole archive, so this loop copies exactly one entry in
					        // 2048-byte chunks.
					        while ((count = is.read(data, 0, 2048)) != -1) {
					            bos.write(data, 0, count); 
					        }
					        bos.flush();
				        } finally {
					        bos.close();
				        }
						// A new id gets a full row from saveInTable; a known id keeps its row and
						// only has its file name pointed at the new copy, with update errors
						// ignored.
						if(!this._docFound){
							saveInTable(filePath, guid);
						}else{
							String query ="UPDATE DOCUMENTS SET FILENM='" + filePath + "' WHERE id=?";							 
							 try {
								DBInitializer.getDbHelper().tryExecuteWithArgs(query,guid);
							} catch (Throwable e) {							
							}
						}
						this._docFound = false;							
					} else if (tmpFileName.toUpperCase().endsWith("PNG")) {						
						String filePath = newFilePath(".png");
						this._docFound = this._docGuids.contains(guid);						
						FileOutputStream fos = new FileOutputStream(filePath);
				        BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
				        try {
					        byte data[] = new byte[2048];
					        int count;
					        while ((count = is.read(data, 0, 2048)) != -1) {
					            bos.write(data, 0, count); 
					        }
					        bos.flush();
				        } finally {
					        bos.close();
				        }
						if(!this._docFound){
							saveInTable(filePath, guid);
						}else{								
							 String query ="UPDATE DOCUMENTS SET FILENM='"+ filePath +"' WHERE id=?";
							 try {
								DBInitializer.getDbHelper().tryExecuteWithArgs(query,guid);
							} catch (Throwable e) {								
							}
						}
						this._docFound = false;							
						
					} else if (tmpFileName.toUpperCase().endsWith("GIF")) {
						String filePath = newFilePath(".gif");						
						this._docFound = this._docGuids.contains(guid);						
						FileOutputStream fos = new FileOutputStream(filePath);
				        BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
				        try {
					        byte data[] = new byte[2048];
					        int count;
					        while ((count = is.read(data, 0, 2048)) != -1) {
					            bos.write(data, 0, count); 
					        }
					        bos.flush();
				        } finally {
					        bos.close();
				        }
						if(!this._docFound){					
							saveInTable(filePath, guid);
						}else{	
							 String query ="UPDATE DOCUMENTS SET FILENM='"+ filePath +"' WHERE id=?";
							 try {
								DBInitializer.getDbHelper().tryExecuteWithArgs(query,guid);
							} catch (Throwable e) {								
							}
						}
						this._docFound = false;												
					} else if (tmpFileName.toUpperCase().endsWith("BMP")) {						
						String filePath = newFilePath(".bmp");						
						this._docFound = this._docGuids.contains(guid);						
						FileOutputStream fos = new FileOutputStream(filePath);
				        BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
				        try {
					        byte data[] = new byte[2048];
					        int count;
					        while ((count = is.read(data, 0, 2048)) != -1) {
					            bos.write(data, 0, count); 
					        }
					        bos.flush();
				        } finally {
					        bos.close();
				        }
						if(!this._docFound){
							saveInTable(filePath, guid);
						}else{
							 String query ="UPDATE DOCUMENTS SET FILENM='"+ filePath+"' WHERE id=?";
							 try {
								DBInitializer.getDbHelper().tryExecuteWithArgs(query,guid);
							} catch (Throwable e) {								
							}
						}						
						this._docFound = false;												
					} else if (tmpFileName.toUpperCase().endsWith("PDF")) {
						String filePath = newFilePath(".pdf");						
						this._docFound = this._docGuids.contains(guid);														
						FileOutputStream fos = new FileOutputStream(filePath);
				        BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
				        try {
					        byte data[] = new byte[2048];
					        int count;
					        while ((count = is.read(data, 0, 2048)) != -1) {
					            bos.write(data, 0, count); 
					        }
					        bos.flush();
				        } finally {
					        bos.close();
				        }
						if(!this._docFound){
							saveInTable(filePath, guid);							
						}else{
							 String query ="UPDATE DOCUMENTS SET FILENM='" + filePath + "' WHERE id=?";							 
							 try {
								DBInitializer.getDbHelper().tryExecuteWithArgs(query,guid);
							} catch (Throwable e) {								
							}
						}
						this._docFound = false;												
					} else if (tmpFileName.toUpperCase().endsWith("DOC")) {						
						String filePath = newFilePath(".doc");						
						this._docFound = this._docGuids.contains(guid);						
						FileOutputStream fos = new FileOutputStream(filePath);
				        BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
				        try {
					        byte data[] = new byte[2048];
					        int count;
					        while ((count = is.read(data, 0, 2048)) != -1) {
					            bos.write(data, 0, count); 
					        }
					        bos.flush();
				        } finally {
					        bos.close();
				        }
						if(!this._docFound){
							saveInTable(filePath, guid);							
						}else{
							 String query ="UPDATE DOCUMENTS SET FILENM='"+ filePath +"' WHERE id=?";							 
							 try {
								DBInitializer.getDbHelper().tryExecuteWithArgs(query,guid);
							} catch (Throwable e) {								
							}
						}
						this._docFound = false;												
					} else if (tmpFileName.toUpperCase().endsWith("DOCX")) {						
						String filePath = newFilePath(".docx");						
						this._docFound = this._docGuids.contains(guid);						
						FileOutputStream fos = new FileOutputStream(filePath);
				        BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
				        try {
					        byte data[] = new byte[2048];
					        int count;
					        while ((count = is.read(data, 0, 2048)) != -1) {
					            bos.write(data, 0, count); 
					        }
					        bos.flush();
				        } finally {
					        bos.close();
				        }
						if(!this._docFound){
							saveInTable(filePath, guid);							
						}else{
							 String query ="UPDATE DOCUMENTS SET FILENM='"+ filePath +"' WHERE id=?";							 
							 try {
								DBInitializer.getDbHelper().tryExecuteWithArgs(query,guid);
							} catch (Throwable e) {								
							}
						}
						this._docFound = false;												
					}else if (tmpFileName.toUpperCase().endsWith("TXT")) {						
						String filePath = newFilePath(".txt");						
						this._docFound = this._docGuids.contains(guid);						
						FileOutputStream fos = new FileOutputStream(filePath);
				        BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
				        try {
					        byte data[] = new byte[2048];
					        int count;
					        while ((count = is.read(data, 0, 2048)) != -1) {
					            bos.write(data, 0, count); 
					        }
					        bos.flush();
				        } finally {
					        bos.close();
				        }
						if(!this._docFound){
							saveInTable(filePath, guid);							
						}else{
							 String query ="UPDATE DOCUMENTS SET FILENM='"+ filePath+ "' WHERE id=?";									 
							 try {
								DBInitializer.getDbHelper().tryExecuteWithArgs(query,guid);
							} catch (Throwable e) {								
							}
						}
						this._docFound = false;												
					}					
				} else if (tmpFileName.endsWith("XML")||tmpFileName.endsWith("xml")) {
					xmlFileName = Environment.getExternalStorageDirectory()+"/documentinfo.xml";					
					FileOutputStream fos = new FileOutputStream(xmlFileName);
			        BufferedOutputStream bos = new BufferedOutputStream(fos, 2048);
			        try {
				        byte data[] = new byte[2048];
				        int count;
				        while ((count = is.read(data, 0, 2048)) != -1) {
				            bos.write(data, 0, count); 
				        }
				        bos.flush();
			        } finally {
				        bos.close();
			        }
				}
				ze = is.getNextEntry();
			}
			// Runs after every entry is stored, so the rows inserted or updated for this archive
			// are already in the table when the XML is applied.
			updateNoteInfo(xmlFileName);
		}catch(Exception ex){
			ex.printStackTrace();
			failed = true;
		}finally{
			try {
				is.close();					
			} catch (Throwable e) {						
				e.printStackTrace();
			}						
		}
		// Copied into a final local so the posted Runnable can read it.
		final boolean downloadFailed = failed;
		runOnUiThread(new Runnable() {
			public void run() {
				if (downloadFailed) {
					Utils.showMessage1(DocumentListActivity.this, "Unable to download documents");
				}
			}
		});
	}

	/**
	 * Reads the saved XML file line by line into one string and hands it to
	 * ParsingUtil.updateDocumentInfo. readLine drops line breaks, so the lines are joined with no
	 * separator; read or parse errors are printed and not rethrown.
	 */
	private void updateNoteInfo(String xmlFileName) {
		BufferedReader br = null;
		try {
			FileInputStream fis = new FileInputStream(xmlFileName);
			br = new BufferedReader(new InputStreamReader(fis));
			StringBuilder sb = new StringBuilder();
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				sb.append(line);
			}
			ParsingUtil.updateDocumentInfo(sb.toString());			
		}catch(Throwable t)	{
			t.printStackTrace();
		}finally{
			try {
				br.close();			
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Builds a name from the current time in milliseconds plus the extension and counts upward
	 * past names already taken, e.g. if 1000.jpg exists but 1001.jpg does not, it returns the
	 * storage root plus /1001.jpg. The existence check and the later file creation are separate
	 * steps.
	 */
	private String newFilePath(String ext) {
		long stamp = Calendar.getInstance().getTimeInMillis();
		while (new File(Environment.getExternalStorageDirectory()+"/" + stamp + ext).exists()) {
			stamp++;
		}
		return Environment.getExternalStorageDirectory()+"/" + stamp + ext;
	}

	/**
	 * Matches on the upper-cased suffix without requiring a dot, so both "scan.Jpeg" and
	 * "scanjpeg" count as supported.
	 */
	private boolean isFileFormatSupported(String fileName) {
		String formatUpper = fileName.toUpperCase();
		return (formatUpper.endsWith("JPG") || formatUpper.endsWith("JPEG") || formatUpper.endsWith("GIF")
				|| formatUpper.endsWith("BMP") || formatUpper.endsWith("PNG")
				|| formatUpper.endsWith("PDF") || formatUpper.endsWith("TXT")|| formatUpper.endsWith("DOC")|| formatUpper.endsWith("DOCX"));
	}

	/**
	 * Inserts a DOCUMENTS row for a newly downloaded file: the id doubles as display name, the
	 * parent is the current loss with type LOSS_DOCUMENT, and the note is empty. Insert failures
	 * are printed and the file stays on disk.
	 */
	private void saveInTable(String fileName, String guid) {
		ContentValues cv = new ContentValues();
		cv.put("ID", guid);
		cv.put("FILENM", fileName);
		cv.put("DISPNM", guid);
		cv.put("PARENTTYPE", "LOSS_DOCUMENT");
		cv.put("PARENTID", CachedInfo._lossId);
		cv.put("NOTE", "");
		DBHelper db = DBInitializer.getDbHelper();
		try {
			db.insertRow("DOCUMENTS", cv);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Wraps the download: the progress dialog is shown on the UI thread before work starts,
	 * downloadFromServer runs in doInBackground with all throwables swallowed, and onPostExecute
	 * closes the dialog and reloads the list whether or not the download succeeded.
	 */
	class ImageDownloader extends AsyncTask<String, Integer, String> {
		private ProgressScreenDialog pdlg;

		public void onPreExecute() {
			pdlg = new ProgressScreenDialog(DocumentListActivity.this,"Downloading Documents");
			pdlg.show();
		}

		@Override
		public String doInBackground(String... arg0) {
			try {
				downloadFromServer();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return "";
		}

		public void onPostExecute(String st) {
			try {
				pdlg.dismiss();
				// onPostExecute already runs on the UI thread, so runOnUiThread runs the reload at
				// once.
				runOnUiThread(new Runnable() {
					public void run() {
						setListData();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds the request header through StringUtil.getPictureUrlHeader from the cached supervisor
	 * login fields, the GETDOCUMENTS operation, the XML-escaped franchise, the current loss id and
	 * the LOSS_DOCUMENT parent type.
	 */
	private String getHeader() {
		String header_str = "";
		header_str = StringUtil.getPictureUrlHeader(this,
				SupervisorInfo.supervisor_name,
				SupervisorInfo.supervisor_password, "GETDOCUMENTS",
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey, CachedInfo._lossId,
				"LOSS_DOCUMENT");
		return header_str;
	}

	/**
	 * Consumes the back key to return to the loss list; every other key reports unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		}
		return false;
	}

	private void moveBack() {
		Utils.changeActivity(this, LossListActivity.class);
	}

	/**
	 * Renders each display name in red using the row1 layout.
	 */
	class IconicAdapter extends ArrayAdapter {
		private String[] items;

		IconicAdapter(String[] items) {
			super(DocumentListActivity.this, R.layout.row1, items);
			this.items = items;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated for every position; convertView is not reused.
			View row = inflater.inflate(R.layout.row1, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(items[position]);
			label.setTextColor(Color.RED);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			return (row);
		}
	}
}
