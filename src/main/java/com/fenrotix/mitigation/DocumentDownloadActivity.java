/*
 * Lets the user fetch a server list of documents, tick some or all of them, and download the
 * chosen ones. The download arrives as a zip that is unpacked to external storage, and each file
 * is recorded in the DOCUMENTS table. The get-list button runs ListDownloadHandler, and
 * setListData then turns the cached list into checkboxes whose tags hold file ids. Either download
 * button joins those ids into _selctedGuids and starts ImageDownloader. It writes the files,
 * inserts or updates rows against the ids loaded in onCreate, applies the info xml, and after a
 * full download deletes local documents the server no longer sent. The list must be loaded first,
 * because the ids come only from the checkboxes.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DocumentInfo;
import com.fenrotix.mitigation.beans.DocumentListInfo;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DocumentDownloadActivity extends Activity
{
	private Button _btnDownload;
	private LinearLayout _lnrDocList=null;
	/**
	 * Rebuilt on every setListData call; each checkbox's tag is a file id from the cached document
	 * list.
	 */
	private ArrayList<CheckBox> _alCheckbox=null;
	private Button _btnGetList,_btnDownloadAll;
	private CheckBox _cbSelAll=null;
	private String _docType="";
	/**
	 * Comma-separated file ids sent in the GETDOCUMENTS header; also compared with the full id
	 * list to decide whether cleanup runs.
	 */
	private String _selctedGuids="";
	private TextView _tvMsg=null;
	private TextView _tvDwldMsg=null;
	/**
	 * Ids of documents already in the local table, read once in onCreate; the download uses them
	 * to choose between insert and update.
	 */
	public ArrayList<String> _docGuids=null;
	public boolean _docFound=false;
	/**
	 * Ids written by the current download; recreated at the start of each download so cleanup sees
	 * only this run.
	 */
	private ArrayList<String> _downloadedGuids=null;
	/**
	 * Static, so it is shared by every instance; set in the background and cleared when either
	 * task finishes.
	 */
	public static boolean _downloadInProgress=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.documentdownload);
		
		try
		{
			Bundle b = getIntent().getExtras();
			_docType=b.getString("DOCTYPE");
		}
		catch(Throwable t)
		{
			
		}
		_docType="USERDOC";
		_btnGetList = (Button) this.findViewById(R.id.button2);
		_btnDownload = (Button) this.findViewById(R.id.buttonChangeArea);
		_btnDownload.setVisibility(View.GONE);
		_lnrDocList = (LinearLayout) this.findViewById(R.id.lnr01);
		_tvMsg = (TextView) findViewById(R.id.textView1);
		_tvDwldMsg = (TextView) findViewById(R.id.textView2);
		_tvDwldMsg.setVisibility(View.GONE);
		_tvMsg.setVisibility(View.GONE);
		_cbSelAll = (CheckBox) this.findViewById(R.id.checkBox1);
		// Taken before any download, so documents stored later in this screen's life are not in
		// the snapshot.
		loadExistingDocuments();
		_btnDownload.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				downloadDocuments(true);
			}
		});

		_btnGetList.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				downoadList();
			}
		});

		_cbSelAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				boolean b = isChecked;
				// selectAll rebuilds the rows first, so ticking or unticking this box also drops
				// any individual choices made before.
				selectAll(b);
			}
		});

		_btnDownloadAll = (Button) this.findViewById(R.id.buttonAll);
		_btnDownloadAll.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Takes every row's id whether ticked or not; passing false keeps
				// downloadDocuments from overwriting it with only the ticked ids.
				_selctedGuids = getSelectedGuidsForAll();
				downloadDocuments(false);
			}
		});
		_btnDownloadAll.setVisibility(View.GONE);

	}

	private void selectAll(boolean b)
	{
		// Recreates the checkboxes from the cached list before setting them, so the new state
		// applies to fresh views.
		setListData();
		if (_alCheckbox != null && _alCheckbox.size() > 0)
		{
			for (CheckBox cb : _alCheckbox)
			{
				cb.setChecked(b);
			}
		}
	}

	private void downloadDocuments(boolean cfm)
	{
		if (cfm)
		{
			// Only the single-download button reads the ticked boxes; Download All has already
			// filled _selctedGuids.
			_selctedGuids = getSelectedGuids();		
		}
		if (StringUtil.isEmpty(_selctedGuids))
		{
			Utils.showMessage1(DocumentDownloadActivity.this, "Select a document to download");
			return;
		} 
		// The zip download runs in the background; the dialog below can send the user to the list
		// screen while it is still running.
		new ImageDownloader().execute("");	
		
		AlertDialog.Builder b=new AlertDialog.Builder(this);
		b.setMessage("Selected documents are getting downloaded.  This might take a few minutes depending on the file size.");
		b.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int i)
			{
				Utils.changeActivity(DocumentDownloadActivity.this,new Intent(DocumentDownloadActivity.this,FranchiseDocumentListActivity.class).putExtra("DOCTYPE",_docType));
			}
		});
		b.show();
		
	}

	private void downoadList()
	{
		// AsyncTask must be started on the UI thread; the click already runs there, so this only
		// queues the start.
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				getListFromServer();
			}
		});

	}

	private void loadExistingDocuments()
	{
		String whereClause = "";
		String parentId = "";
		// Only the ids are kept, as a set to test membership during download and cleanup.
		ArrayList<DocumentInfo> adl = GenericDAO.getAllDocs(whereClause, parentId);	
		_docGuids=new ArrayList<String>();
		for(DocumentInfo di:adl)
		{
			_docGuids.add(di.get_id());
		}
	}

	private void getListFromServer()
	{
		new ListDownloadHandler().execute("");
	}

	private String getSelectedGuids()
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			// A null list, before any list has been loaded, throws here; it is caught and an empty
			// string is returned.
			for (CheckBox cb : _alCheckbox)
			{
				if (cb.isChecked())
				{
					String s = cb.getTag() + ",";
					sb.append(s);
				}
			}

			// Removes the trailing comma, e.g. tags a and b give "a,b,", then "a,b". With nothing
			// ticked the builder is empty, deleteCharAt(-1) throws, and "" is returned, which
			// makes downloadDocuments show its prompt.
			sb.deleteCharAt((sb.length() - 1));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sb.toString();

	}
	
	private String getSelectedGuidsForAll()
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			for (CheckBox cb : _alCheckbox)
			{
				String s = cb.getTag() + ",";
				sb.append(s);
			}

			// Same trailing-comma removal as getSelectedGuids, but over every row, so the result
			// matches the full list exactly.
			sb.deleteCharAt((sb.length() - 1));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return sb.toString();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back always returns to the document list with the same DOCTYPE and finishes this screen;
		// other keys return false and are not handled.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			Intent i = new Intent(DocumentDownloadActivity.this, FranchiseDocumentListActivity.class);
			i.putExtra("DOCTYPE", _docType);
			this.startActivity(i);
			this.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration conf)
	{
		super.onConfigurationChanged(conf);
	}

	private void setListData()
	{
		// Old rows are cleared first so repeated calls never duplicate entries.
		_lnrDocList.removeAllViews();
		if (CachedInfo._alDocLists != null && CachedInfo._alDocLists.size() > 0)
		{
			_btnDownload.setVisibility(View.VISIBLE);
			_btnDownload.setVisibility(View.VISIBLE);
			_btnDownloadAll.setVisibility(View.VISIBLE);
			_tvMsg.setVisibility(View.GONE);
			_tvDwldMsg.setVisibility(View.VISIBLE);
			_alCheckbox = new ArrayList<CheckBox>();
			for (DocumentListInfo d : CachedInfo._alDocLists)
			{
				CheckBox cb = new CheckBox(this);
				cb.setButtonDrawable(R.drawable.checkedbox_style);
				
				// Converts 10dp to pixels with rounding, e.g. density 2.0 gives 10*2+0.5=20.5,
				// truncated to 20px added to each side.
				float scale = this.getResources().getDisplayMetrics().density;

				int dpAsPixels10 = (int) (10*scale + 0.5f);
				cb.setPadding(cb.getPaddingLeft() + dpAsPixels10,
				              cb.getPaddingTop() + dpAsPixels10,
				              cb.getPaddingRight() + dpAsPixels10,
				              cb.getPaddingBottom() + dpAsPixels10);
				
				cb.setText(d.get_fileName());
				// The tag carries the file id that the selection methods join into the request.
				cb.setTag(d.get_fileId());
				cb.setTextColor(Color.BLACK);
				_alCheckbox.add(cb);
			}

			for (CheckBox cb : _alCheckbox)
			{
				TableRow tr = new TableRow(this);
				tr.addView(cb);
				_lnrDocList.addView(tr);
			}
		}
		else
		{
			_tvDwldMsg.setVisibility(View.GONE);
			_btnGetList.setVisibility(View.VISIBLE);
			_btnDownload.setVisibility(View.GONE);
			_btnDownloadAll.setVisibility(View.GONE);
			_tvMsg.setVisibility(View.VISIBLE);
			// Shown both when the request failed and when it returned no entries, since both leave
			// the cached list empty.
			_tvMsg.setText("Failed to retrieve list or no documents found");
		}
	}

	private void deleteInactiveDocuments()
	{
		// Removes each document known at creation that this download did not return, deleting both
		// its row and the file at its stored path.
		for (String each : _docGuids)
		{
			if (!_downloadedGuids.contains(each))
			{
				DocumentInfo doc = GenericDAO.getDocumentInfo(each);
				if (doc != null)
				{
					try
					{
						DBInitializer.getDbHelper().tryExecuteWithArgs("DELETE FROM DOCUMENTS WHERE ID=?", doc.get_id());
						String path = doc.get_fileName();
						File f = new File(path);
						if (f.exists())
						{						
							f.delete();
						}
					}
					catch (Throwable e)
					{
					}
				}
			}
		}

	}

	/**
	 * Fetches the document list for the current parent, showing a progress dialog until the UI is
	 * rebuilt.
	 */
	class ListDownloadHandler extends AsyncTask<String, Integer, String>
	{

		ProgressScreenDialog pdlg=null;
		@Override
		protected void onPreExecute()
		{
			pdlg = new ProgressScreenDialog(DocumentDownloadActivity.this,"Downloading Document list");
			pdlg.show();
			pdlg.setTitleMessage("Downloading Document List");
		}

		@Override
		protected String doInBackground(String... url)
		{
			_downloadInProgress=true;
			try
			{
				// Failures in the request are logged inside downloadFromServer, so the flag is
				// normally cleared in onPostExecute.
				downloadFromServer();
			}
			catch (Throwable e)
			{
				_downloadInProgress=false;
				e.printStackTrace();
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				_downloadInProgress=false;
				pdlg.dismiss();
				DocumentDownloadActivity.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						// The list is rebuilt from cached info even if the request failed;
						// setListData then shows the failure message.
						setListData();
					}
				});
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		


		private void downloadFromServer()
		{
			try
			{
				String SERVICE_URL=Constants.SERIVCE_URL;

				StringBuilder sb=new StringBuilder();
				sb.append(SERVICE_URL);
				sb.append("?");
				sb.append("header=");				
				
				String parent_id="";
				String parent_type="";
				
				// USERDOC asks for the user's own documents with no parent id; any other type asks
				// for the documents of the cached loss.
				if("USERDOC".equalsIgnoreCase(_docType))
				{
					parent_id="";
					parent_type="USER";
				}
				else
				{
					parent_id=CachedInfo._lossId;
					parent_type="LOSS_DOCUMENT";
				}
				
				String header =  StringUtil.getPictureUrlHeader(DocumentDownloadActivity.this, SupervisorInfo.supervisor_name,
						Utils.getEncodedPassword(SupervisorInfo.supervisor_password),				
						"GETDOCUMENTLIST",
						StringUtil.forXML(SupervisorInfo.supervisor_franchise),
						SupervisorInfo.supervisor_pri_acct_cd,SupervisorInfo.supervisor_lickey,						
						parent_id,parent_type);
				sb.append(header);
				sb.append("&body=");		
				sb.append("aa");
				sb.append("&footer=");		
				sb.append("bb");
				try
				{
					String res = HttpUtils.getHttpGetResponse(sb.toString());
					// The response is parsed only when it is non-empty and contains TRUE in any
					// letter case; otherwise the cached list stays as it was.
					if(!StringUtil.isEmpty(res) && res.toUpperCase().indexOf("TRUE")>=0)
						ParsingUtil.createDocumentListInfo(res);
				}
				catch (Exception e)
				{
					
					e.printStackTrace();
				}
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Requests the selected documents as a zip and unpacks it; entries with a supported extension
	 * become documents and any other entry is kept as the info xml.
	 */
	class ImageDownloader extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute()
		{

		}

		@Override
		protected String doInBackground(String... url)
		{
			try
			{
				_downloadInProgress=true;
				downloadFromServer();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
				_downloadInProgress=false;

			}
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			_downloadInProgress=false;
		}

		
		private void downloadFromServer()
		{
			_downloadedGuids=new ArrayList<String>();
			String SERVICE_URL=Constants.SERIVCE_URL;

			ZipInputStream zin =null;
			InputStream in =null;
			try
			{
				String header = getHeader();
				// The header carries the credentials, the GETDOCUMENTS command and the selected
				// ids; body and footer are fixed values.
				URL url = new URL(SERVICE_URL+"?header="+header+"&body=aa&footer=bb");
				URLConnection conn = url.openConnection();
				in = conn.getInputStream();
				zin = new ZipInputStream(in);
				ZipEntry entry = zin.getNextEntry();
								
				FileOutputStream fout = null;
				String filename = "";
				String docId="";
				String xmlfile="";
				// Supported entries are documents named by their id; any other entry is the document info xml
				while (entry != null)
				{					
					String name = entry.getName();							
					// Keeps only the last path part, so every file lands directly in the external
					// storage root.
					name = new File(name).getName();
					String tmpname =new String(name);
					// The id is the name without its last extension, e.g. "abc.pdf" gives "abc"
					// and "abc" stays "abc".
					docId= name.lastIndexOf(".")>=0 ? name.substring(0,name.lastIndexOf(".")) : name;						
					if(isFileFormatSupported(tmpname))
					{
						// Checked in order; "x.jpeg" is saved as ".jpg", and "x.docx" does not end
						// with DOC, so it reaches the DOCX branch.
						if(tmpname.toUpperCase().endsWith("JPG") || tmpname.toUpperCase().endsWith("JPEG"))
						{
							filename = Environment.getExternalStorageDirectory()+ "/" + docId + ".jpg";
						}
						else if(tmpname.toUpperCase().endsWith("PNG"))
						{
							filename = Environment.getExternalStorageDirectory()+ "/" + docId + ".png";
						}
						else if(tmpname.toUpperCase().endsWith("GIF"))
						{
							filename = Environment.getExternalStorageDirectory()+ "/" + docId + ".gif";
						}
						else if(tmpname.toUpperCase().endsWith("BMP"))
						{
							filename = Environment.getExternalStorageDirectory()+ "/" + docId + ".bmp";
						}
						else if(tmpname.toUpperCase().endsWith("PDF"))
						{
							filename = Environment.getExternalStorageDirectory()+ "/" + docId + ".pdf";
						}
						else if(tmpname.toUpperCase().endsWith("DOC"))
						{
							filename = Environment.getExternalStorageDirectory()+ "/" + docId + ".doc";
						}
						else if(tmpname.toUpperCase().endsWith("DOCX"))
						{
							filename = Environment.getExternalStorageDirectory()+ "/" + docId + ".docx";
						}
						else if(tmpname.toUpperCase().endsWith("TXT"))
						{
							filename = Environment.getExternalStorageDirectory()+ "/" + docId + ".txt";
						}
						else
						{
							filename = "";
						}
						
						// Marks whether this id was already in the table when the screen opened,
						// which chooses update over insert below.
						if(_docGuids.isEmpty())
						{
							_docFound=false;
						}
						else
						{
							if(_docGuids.contains(docId))
								_docFound=true;
							else
								_docFound=false;
						}
						
						_downloadedGuids.add(docId);
						fout = new FileOutputStream(filename);
						try
						{
						BufferedOutputStream bout = new BufferedOutputStream(fout, 2048);  
						byte[] b = new byte[2048];
						
						int i = -1;
						// read returns -1 at the end of the current entry, not of the whole zip,
						// so each file gets only its own bytes.
						while((i=zin.read(b, 0, 2048))!=-1)
						{
							bout.write(b, 0, i);
						}
						bout.flush();
						bout.close();

						}
						finally
						{
							fout.close();
						}
						// New ids get a full row; known ids only get their stored path changed.
						if(!_docFound)
							saveInTable(filename,docId);
						else
						{
							String sql="UPDATE DOCUMENTS SET FILENM='"+filename+"' WHERE id=?";
							try
							{
								DBInitializer.getDbHelper().tryExecuteWithArgs(sql, docId);
							}
							catch(Throwable t)
							{
								t.printStackTrace();
								
							}
						}
						// Reset so the next entry starts unmarked.
						_docFound=false;
					}
					else
					{
						// Every unsupported entry writes to the same file, so the last one is what
						// updateNoteInfo reads.
						filename = Environment.getExternalStorageDirectory()+ "/"  + "documentinfo.xml";
						xmlfile=filename;
						fout = new FileOutputStream(filename);
						BufferedOutputStream bout = new BufferedOutputStream(fout, 2048);  
						byte[] b = new byte[2048];
						
						int i = -1;
						while((i=zin.read(b, 0, 2048))!=-1)
						{
							bout.write(b, 0, i);
						}
						bout.flush();
						bout.close();
					}
					entry = zin.getNextEntry();
				}	
				// If no xml entry arrived, xmlfile is empty; opening it fails inside
				// updateNoteInfo and the error is logged.
				updateNoteInfo(xmlfile);
				// Cleanup runs only when the request covered every listed document, either through
				// Download All or with every box ticked.
				if (_selctedGuids.equals(getSelectedGuidsForAll()))
					deleteInactiveDocuments();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					zin.close();						
				}
				catch (Throwable t)
				{
					t.printStackTrace();
				}
			}
			
			runOnUiThread(new Runnable()
		    {
		        public void run()
		        {
		            
		        }
		    });	
		}
		
		/**
		 * Joins the xml lines without line breaks and hands the text to ParsingUtil to update the
		 * stored document info.
		 */
		private void updateNoteInfo(String xmlfile)
		{
			StringBuilder sbJson = new StringBuilder();
			BufferedReader br = null;
			try
			{
				File file = new File(xmlfile);
				FileInputStream fis = new FileInputStream(file);
				br = new BufferedReader(new InputStreamReader(fis));
				String inputLine = "";
				while ((inputLine = br.readLine()) != null)
				{
					sbJson.append(inputLine);
				}
				ParsingUtil.updateFranchiseDocumentInfo(sbJson.toString());
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
			finally
			{
				try
				{
					br.close();
				}
				catch (Throwable t1)
				{
					t1.printStackTrace();
				}
			}
		}
		private boolean isFileFormatSupported(String fileName)
		{
			fileName=fileName.toUpperCase();
			boolean isSupported=false;
			// The match is on the upper-cased name ending, so "a.Pdf" passes, and a name merely
			// ending in TXT without a dot also passes.
			if(fileName.endsWith("JPG") || fileName.endsWith("GIF") 
					|| fileName.endsWith("JPEG") || fileName.endsWith("BMP") ||fileName.endsWith("PNG") || fileName.endsWith("PDF")
					|| fileName.endsWith("TXT") || fileName.endsWith("DOC") || fileName.endsWith("DOCX"))
			{
				isSupported=true;
			}
			return isSupported;
		}
		/**
		 * Inserts a new DOCUMENTS row whose display name is the id and whose parent is the cached
		 * loss id; insert errors are only logged.
		 */
		private void saveInTable(String filepath, String docId)
		{
			DBHelper db = DBInitializer.getDbHelper();
			ContentValues values = new ContentValues();
			values.put("ID", docId);
			values.put("FILENM", filepath);
			values.put("DISPNM", docId);
			values.put("PARENTTYPE", "");
			values.put("PARENTID", CachedInfo._lossId);
			values.put("NOTE","");
			try
			{
				db.insertRow("DOCUMENTS", values);
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}

		}
		
		private String getHeader()
		{
			
			// The same credential fields as the list request, plus the comma-separated ids, with
			// the cached loss id and USER as parent.
			String header =  StringUtil.getDocumentUrlHeader(DocumentDownloadActivity.this, SupervisorInfo.supervisor_name,
					Utils.getEncodedPassword(SupervisorInfo.supervisor_password),				
					"GETDOCUMENTS",
					StringUtil.forXML(SupervisorInfo.supervisor_franchise),
					SupervisorInfo.supervisor_pri_acct_cd,SupervisorInfo.supervisor_lickey,						
					CachedInfo._lossId,"USER",_selctedGuids);
			return header;
		}
	}

}
