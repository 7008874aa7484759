/*
 * Shows the documents stored in the local DOCUMENTS table, opens one in a viewer when tapped, and
 * downloads more from the service. The download button starts ListDownloadHandler, which fetches
 * the list of available documents. When that list is non-empty it opens a checkbox popup built
 * from CachedInfo._alDocLists. Confirming the popup starts ImageDownloader, which pulls a zip of
 * the selected documents and writes each supported entry to external storage. It then records each
 * entry in the table, applies notes from the metadata entry and, when every row was selected,
 * deletes local documents the zip no longer contains. The tasks and the popup share the
 * isDownloading flag, the data selector array and the two ID lists.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DocumentInfo;
import com.fenrotix.mitigation.beans.DocumentListInfo;
import com.fenrotix.mitigation.beans.ListSelector;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.CheckedListAdapter;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.UIUtils;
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
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DocumentsActivity extends Fragment {

	private View rootView;
	private Button _btnDownload;
	private ListView _lvDocuments;
	/**
	 * Per-entry flag used inside the zip loop: true when the entry's base name is already a stored
	 * document ID, so its row is updated rather than re-inserted; reset after each entry.
	 */
	private boolean _docFound = false;
	/**
	 * IDs of stored documents, captured once when the view is created; it decides update versus
	 * insert and which documents are candidates for deletion.
	 */
	public ArrayList<String> _docGuids;
	/**
	 * Set by both tasks' onPreExecute and cleared when they finish; it makes the fragment button
	 * and the popup refuse a second concurrent request.
	 */
	private boolean isDownloading = false;
	private ArrayList<DocumentInfo> alDocInfo;
	/**
	 * Base names of the zip entries written during the latest document download, recreated at the
	 * start of each one; deleteInactiveDocuments keeps anything listed here.
	 */
	private ArrayList<String> _downloadedGuids;
	/**
	 * Selector rows built from the cached server list when the popup is created; the popup,
	 * getHeader and the full-selection check all read this same array.
	 */
	private ListSelector[] data;

	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == _btnDownload) {
				if (!isDownloading)
					getListFromServer();
				else
					Utils.showToast(getActivity(),
							"Previous download request is in progress.  Retry later");
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.documents, container, false);
		// initialize must run first because setDocumentsList, loadExistingDocuments' callers and
		// attachListener all use the views it looks up.
		initialize();
		setDocumentsList();
		loadExistingDocuments();
		attachListener();
		UIUtils.setActivityBackground(getActivity());
		_btnDownload.setText("Download document list");
		return rootView;
	}

	/**
	 * Re-queries the table on every call, so the item click handler indexes the same ordering that
	 * setDocumentsList displayed, as long as the table has not changed in between.
	 */
	private ArrayList<DocumentInfo> getAllDocInfo() {
		alDocInfo = GenericDAO.getAllDocs("", "");
		return alDocInfo;
	}

	/**
	 * Builds one label per stored document, adding notes in brackets when present, for example
	 * display name "Site plan" with notes "revised" gives "Site plan [revised]". With no rows it
	 * returns early and leaves any earlier adapter in place.
	 */
	private void setDocumentsList() {
		int i = 0;
		String[] doclist = null;
		ArrayList<DocumentInfo> alDocs = getAllDocInfo();
		int len = 0;
		if (alDocs != null && alDocs.size() > 0) {
			len = alDocs.size();
		}
		if (len == 0) {
			return;
		}
		doclist = new String[len];
		for (DocumentInfo di : alDocs) {
			if (!StringUtil.isEmpty(di.get_notes())) {
				doclist[i] = di.get_displayName() + " ["+ di.get_notes() +"]";
			} else {
				doclist[i] = di.get_displayName();
			}
			i++;
		}
		SimpleListAdapter adapter = new SimpleListAdapter(getActivity(),doclist);
		_lvDocuments.setAdapter(adapter);
	}

	/**
	 * The snapshot is not refreshed after a download, so documents inserted later are absent from
	 * it until the view is recreated.
	 */
	private void loadExistingDocuments() {
		ArrayList<DocumentInfo> docList = GenericDAO.getAllDocs("", "");
		_docGuids = new ArrayList<String>();
		for (DocumentInfo di : docList) {
			_docGuids.add(di.get_id());
		}
	}

	private void attachListener() {
		_btnDownload.setOnClickListener(Button_OnClick);
	}

	private void initialize() {
		_btnDownload = (Button) rootView.findViewById(R.id.btnDwnDocs);
		_lvDocuments = (ListView) rootView.findViewById(R.id.lvDocs);
		// Tapping a row lowercases only the extension, for example "Report.PDF" becomes
		// "Report.pdf", while the MIME type is looked up from the original ".PDF". Rows with no
		// file name do nothing.
		_lvDocuments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				String fileName = getAllDocInfo().get(position)
						.get_fileName();

				if (!StringUtil.isEmpty(fileName)) {
					String fileNameWithoutExt = fileName.substring(0,
							fileName.lastIndexOf("."));
					String ext = fileName.substring(fileName.lastIndexOf("."),
							fileName.length());
					String fileNameWithExt = fileNameWithoutExt
							+ ext.toLowerCase();
					String mimetype = getMimeType(ext);
					fileName = Utils
							.getDisplayPathName(
									fileNameWithExt,
									getAllDocInfo().get(
											position).get_displayName());
					invokeDocViewer(fileName, mimetype);
				}
			}
		});
	}

	/**
	 * The chosen file name is handed over through the static CachedInfo.REPORT_FILE_NAME; only the
	 * MIME type is passed to Utils.invokeDocViewer.
	 */
	private void invokeDocViewer(String fileName, String mimeType) {
		CachedInfo.REPORT_FILE_NAME = fileName;
		Utils.invokeDocViewer(getActivity(), mimeType);
	}

	private String getMimeType(String extensionName) {
		return StringUtil.getMimeType(extensionName);
	}

	protected void getListFromServer() {
		ListDownloadHandler handler = new ListDownloadHandler();
		handler.execute("");
	}

	/**
	 * One-shot task that asks the service for the list of downloadable documents, then shows
	 * either the selection popup or a message.
	 */
	private class ListDownloadHandler extends AsyncTask<String, Integer, String> {
		ProgressScreenDialog pdlg;
		private boolean _listFailed = false;

		public void onPreExecute() {
			isDownloading = true;
			pdlg = new ProgressScreenDialog(getActivity(),
					"Downloading Document list");
			pdlg.show();
		}

		@Override
		public String doInBackground(String... aurl) {
			try {
				downloadFromServer();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return "";
		}

		/**
		 * If the fragment is detached, getActivity() is null, the exception is caught and
		 * isDownloading is cleared there. Otherwise buildDocumetLists clears it.
		 */
		public void onPostExecute(final String result) {
			try {
				pdlg.dismiss();
				Runnable task = new Runnable() {
					public void run() {
						buildDocumetLists();
					}
				};
				getActivity().runOnUiThread(task);
			} catch (Exception e) {
				isDownloading = false;
				e.printStackTrace();
			}
		}

		/**
		 * Restores the button and picks the outcome: a failure toast, the selection popup when the
		 * cached list has entries, or a "none found" message.
		 */
		private void buildDocumetLists() {
			_btnDownload.setVisibility(View.VISIBLE);
			if (_listFailed) {
				Utils.showToast(getActivity(),
						"Unable to download document list.  Retry later");
			} else if (CachedInfo._alDocLists != null
					&& CachedInfo._alDocLists.size() > 0) {
				buildDialogToShowList();
			} else {
				Utils.showSuccessMessage(getActivity(),
						"No documents found to download");
			}
			isDownloading = false;
		}

		private void buildDialogToShowList() {
			DocumetListPopup dlg = new DocumetListPopup(getActivity());
			dlg.show();
		}

		// Fetches the list of documents available on the server
		private void downloadFromServer() {
			try {
				StringBuilder servicePath = new StringBuilder();
				servicePath.append(Constants.SERIVCE_URL)
						.append("?header=")
						.append(StringUtil.getPictureUrlHeader(getActivity(),
								SupervisorInfo.supervisor_name,
								SupervisorInfo.supervisor_password,
								"GETDOCUMENTLIST",
								StringUtil
										.forXML(SupervisorInfo.supervisor_franchise),
								SupervisorInfo.supervisor_pri_acct_cd,
								SupervisorInfo.supervisor_lickey, "", "USER"))
						.append("&body=aa&footer=bb");

				String response = "";
				try {
					response = HttpUtils.getHttpGetResponse(servicePath
							.toString());

					if (!StringUtil.isEmpty(response)
							&& response.toUpperCase().indexOf("TRUE") >= 0) {
						ParsingUtil.createDocumentListInfo(response);
					}
				} catch (Exception e) {
					_listFailed = true;
					e.printStackTrace();
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * Its _btnDownload and initialize/attachListener shadow the fragment's members of the same
		 * names.
		 */
		private class DocumetListPopup extends Dialog implements
				View.OnClickListener {

			private Button _btnDownload, _btnCancel;
			private ListView chkListView;
			private CheckBox _cbSelAll;
			CheckedListAdapter chkAdapter;

			public DocumetListPopup(Activity a) {
				super(a);
			}

			/**
			 * Called when the dialog is first created.
			 */
			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.docsdownloadpopup);
				setTitle("Download Documents");
				initialize();
				attachListener();
			}

			private void attachListener() {
				_btnDownload.setOnClickListener(this);
				_btnCancel.setOnClickListener(this);
			}

			/**
			 * Rebuilds the shared data array from the cache each time the popup is created, so
			 * earlier checkbox choices start over as unselected.
			 */
			private void initialize() {
				_btnDownload = (Button) findViewById(R.id.btnDownload);
				_btnCancel = (Button) findViewById(R.id.btnCancel);
				chkListView = (ListView) findViewById(R.id.listDocsList);
				data = getListAdapterValue();
				chkAdapter = new CheckedListAdapter(getActivity(), data);
				chkListView.setAdapter(chkAdapter);
				chkListView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> a, View v,
									int position, long id) {
								// Tapping a row toggles that row's checkbox state.
								showLevelDetails(position);
								setPrListIndex(position);
							}
						});
				_cbSelAll = (CheckBox) findViewById(R.id.checkBox1);
				_cbSelAll
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton b,
									boolean checked) {
								selectAll(checked);
							}
						});
			}

			private void setPrListIndex(int position) {
			}

			/**
			 * Sets every row to the select-all box's state and redraws the list.
			 */
			private void selectAll(boolean checked) {
				int n = data.length;
				for (int i = 0; i < n; i++) {
					data[i]._isItemSelected = checked;
				}
				chkAdapter.notifyDataSetChanged();
			}

			protected void showLevelDetails(int position) {
				if (data[position]._isItemSelected)
					data[position]._isItemSelected = false;
				else
					data[position]._isItemSelected = true;
				chkAdapter.notifyDataSetChanged();
			}

			/**
			 * One unselected selector per cached entry, in cache order, keyed by file ID and
			 * labelled by file name.
			 */
			private ListSelector[] getListAdapterValue() {
				ListSelector[] keys = new ListSelector[CachedInfo._alDocLists
						.size()];
				int i = 0;
				for (DocumentListInfo dli : CachedInfo._alDocLists) {
					keys[i] = new ListSelector(dli.get_fileId(),
							dli.get_fileName(), false);
					i++;
				}
				return keys;
			}

			@Override
			public void onClick(View v) {
				if (v == _btnDownload)
					downloadDocuments();
				else
					cancel();
			}

			/**
			 * Requires at least one checked row. It builds the comma-joined ID list and closes the
			 * popup before starting the download. ImageDownloader keeps the popup reference and
			 * cancels it again when it finishes.
			 */
			public void downloadDocuments() {
				if (data != null && data.length > 0) {
					boolean flag = false;
					for (ListSelector ls : data) {
						if (ls._isItemSelected) {
							flag = true;
						}
					}
					if (!flag) {
						Utils.showToast(getActivity(),
								"Select a document to download");
						return;
					}

					String guidList = DocumentsActivity.this
							.getSelectedGuids(data);
					if (!isDownloading) {
						cancel();
						ImageDownloader dwn = new ImageDownloader(DocumetListPopup.this, guidList);
						dwn.execute("");
					} else {
						Utils.showToast(getActivity(),
								"Previous download request is in progress.  Retry later");
					}

				}
			}
		}
	}

	/**
	 * Called from the download's background thread. For each ID from the startup snapshot that was
	 * not in the latest zip, it removes the row and its file. Errors are ignored per document, so
	 * one failure does not stop the rest.
	 */
	private void deleteInactiveDocuments() {
		for (String guid : _docGuids) {
			if (!_downloadedGuids.contains(guid)) {
				DocumentInfo di = GenericDAO.getDocumentInfo(guid);
				if (di != null) {
					try {
						DBInitializer.getDbHelper().tryExecuteWithArgs(
								"DELETE FROM DOCUMENTS WHERE ID=?",
								di.get_id());
						String filenm = di.get_fileName();
						File file = new File(filenm);
						if (file.exists()) {
							file.delete();
						}
					} catch (Throwable t) {

					}
				}
			}
		}
	}

	/**
	 * Downloads the selected documents as one zip stream and stores them. It must be constructed
	 * with the popup it closes when done.
	 */
	class ImageDownloader extends AsyncTask<String, Integer, String> {

		private ProgressScreenDialog pdlg;
		private String _guidList;
		ListDownloadHandler.DocumetListPopup _docPopup;

		public ImageDownloader(ListDownloadHandler.DocumetListPopup docPopup, String guidList) {
			_guidList = guidList;
			_docPopup = docPopup;
		}

		public void onPreExecute() {
			isDownloading = true;
			pdlg = new ProgressScreenDialog(getActivity(),
					"Downloading Documents");
			pdlg.show();
		}

		@Override
		public String doInBackground(String... aurl) {
			try {
				downloadFromServer(_guidList);
			} catch (Throwable e) {
				isDownloading = false;
				e.printStackTrace();
			}
			return "";
		}

		/**
		 * Reloads the on-screen list so newly stored documents appear once the zip has been
		 * processed.
		 */
		public void onPostExecute(final String result) {
			try {
				pdlg.dismiss();

				Runnable task = new Runnable() {
					public void run() {
						_docPopup.cancel();
						setDocumentsList();
					}
				};
				getActivity().runOnUiThread(task);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Downloads the selected documents as a zip and stores each entry
		private void downloadFromServer(String _guidList) {
			_downloadedGuids = new ArrayList<String>();
			ZipInputStream zis = null;
			String dirname = "";
			try {
				StringBuilder servicePath = new StringBuilder();
				servicePath.append(Constants.SERIVCE_URL).append("?header=")
						.append(getHeader()).append("&body=aa&footer=bb");
				URL url = new URL(servicePath.toString());

				// setting connection....
				URLConnection ucon = null;
				ucon = Utils.getUrlConnection(url);

				// Entries are handled strictly in stream order, and each is fully copied before
				// the next getNextEntry call.
				zis = new ZipInputStream(ucon.getInputStream());
				ZipEntry ze = zis.getNextEntry();

				FileOutputStream fout = null;
				while (ze != null) {
					String fileName = ze.getName();
					// The name minus its last extension becomes both the document ID and the
					// stored file's base name, for example "abc123.PDF" gives ID "abc123" and file
					// "abc123.pdf" in external storage.
					String pureFileName = new String(fileName);
					int dotIndex = fileName.lastIndexOf(".");
					String docName = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
					if (isFileFormatSupported(pureFileName)) {
						// Both JPG and JPEG map to ".jpg". DOCX is tested after DOC safely,
						// because a name ending in "DOCX" does not end in "DOC".
						if (pureFileName.toUpperCase().endsWith("JPG")
								|| pureFileName.toUpperCase().endsWith("JPEG")) {
							fileName = Environment.getExternalStorageDirectory()
									+ File.separator
									+ docName + ".jpg";
						} else if (pureFileName.toUpperCase().endsWith("PNG")) {
							fileName = Environment.getExternalStorageDirectory()
									+ File.separator
									+ docName + ".png";
						} else if (pureFileName.toUpperCase().endsWith("GIF")) {
							fileName = Environment.getExternalStorageDirectory()
									+ File.separator
									+ docName + ".gif";
						} else if (pureFileName.toUpperCase().endsWith("BMP")) {
							fileName = Environment.getExternalStorageDirectory()
									+ File.separator
									+ docName + ".bmp";
						} else if (pureFileName.toUpperCase().endsWith("PDF")) {
							fileName = Environment.getExternalStorageDirectory()
									+ File.separator
									+ docName + ".pdf";
						} else if (pureFileName.toUpperCase().endsWith("DOC")) {
							fileName = Environment.getExternalStorageDirectory()
									+ File.separator
									+ docName + ".doc";
						} else if (pureFileName.toUpperCase().endsWith("DOCX")) {
							fileName = Environment.getExternalStorageDirectory()
									+ File.separator
									+ docName + ".docx";
						} else if (pureFileName.toUpperCase().endsWith("TXT")) {
							fileName = Environment.getExternalStorageDirectory()
									+ File.separator
									+ docName + ".txt";
						} else {
							fileName = "";
						}

						// Skips any entry whose resolved path would leave the external storage
						// directory, for example an entry named "../x.pdf". Nothing is written or
						// recorded for it.
						if (!new File(fileName).getCanonicalPath().startsWith(
								Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator)) {
							ze = zis.getNextEntry();
							continue;
						}

						if (_docGuids.isEmpty()) {
							_docFound = false;
						} else {
							if (_docGuids.contains(docName)) {
								_docFound = true;
							} else {
								_docFound = false;
							}
						}
						// Recorded before the copy, so a copy that throws still leaves the ID in
						// the list for the deletion check.
						_downloadedGuids.add(docName);
						fout = new FileOutputStream(fileName);
						BufferedOutputStream bout = new BufferedOutputStream(
								fout, 2048);
						try {
							byte[] data = new byte[2048];
							int read;
							// read returns -1 at the end of the current entry, not the whole
							// stream, so this copies exactly one entry.
							while ((read = zis.read(data, 0, 2048)) != -1) {
								bout.write(data, 0, read);
							}
							bout.flush();
						} finally {
							bout.close();
						}
						// New IDs get a fresh row via saveInTable. Known IDs only get their FILENM
						// updated, keeping display name and notes.
						if (!_docFound) {
							saveInTable(fileName, docName);
						} else {
							String query = "UPDATE DOCUMENTS SET FILENM='"
									+ fileName + "' WHERE id=?";
							try {
								DBInitializer.getDbHelper().tryExecuteWithArgs(query,
										docName);
							} catch (Throwable t) {

							}
						}
						_docFound = false;
					} else {
						// Any unsupported entry is treated as document metadata and written to
						// documentinfo.xml; if several exist, the last one written wins.
						dirname = Environment.getExternalStorageDirectory() + "/documentinfo.xml";
						// writting it into sdcard....
						fout = new FileOutputStream(dirname);
						BufferedOutputStream bout = new BufferedOutputStream(
								fout, 2048);
						try {
							byte[] data = new byte[2048];
							int read;
							while ((read = zis.read(data, 0, 2048)) != -1) {
								bout.write(data, 0, read);
							}
							bout.flush();
						} finally {
							bout.close();
						}
					}
					ze = zis.getNextEntry();
				}
				// If no metadata entry was present, dirname is still empty, so the read fails
				// inside updateNoteInfo's own catch and notes stay as they were.
				updateNoteInfo(dirname);
				// A request that covers every popup row is treated as a full sync. For example,
				// with 3 rows and "a,b,c" the counts match and stale local documents are deleted;
				// with "a,b" nothing is deleted.
				if (_guidList.split(",").length == data.length)
					deleteInactiveDocuments();
			} catch (Exception e) {
				e.printStackTrace();
				// This runs on the background thread, so the failure toast is posted to the UI
				// thread.
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Utils.showToast(getActivity(),
								"Document download failed.  Retry later");
					}
				});
			} finally {
				// Closing is attempted even when the stream was never opened, and any error there
				// is ignored.
				try {
					zis.close();
				} catch (Throwable t) {

				}
			}
			Runnable task = new Runnable() {
				public void run() {
				}
			};
			getActivity().runOnUiThread(task);
			// Cleared on the background thread, before onPostExecute runs.
			isDownloading = false;
		}

		/**
		 * Concatenates the file's lines without separators and hands the whole text to the parser,
		 * which applies it to stored documents.
		 */
		private void updateNoteInfo(String dirname) {
			FileInputStream fin = null;
			BufferedReader br = null;
			StringBuilder sb = new StringBuilder();
			try {
				fin = new FileInputStream(dirname);
				br = new BufferedReader(new InputStreamReader(fin));
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				String fileContents = sb.toString();
				ParsingUtil.updateFranchiseDocumentInfo(fileContents);
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				try {
					br.close();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

		/**
		 * Builds the GETDOCUMENTS header with the LOSSID value and the IDs currently checked in
		 * data. These match _guidList only while the selection is unchanged.
		 */
		private String getHeader() {
			return StringUtil.getDocumentUrlHeader(
					getActivity(),
					SupervisorInfo.supervisor_name,
					SupervisorInfo.supervisor_password,
					"GETDOCUMENTS",
					StringUtil.forXML(SupervisorInfo.supervisor_franchise),
					SupervisorInfo.supervisor_pri_acct_cd,
					SupervisorInfo.supervisor_lickey,
					Utils.getKeyValue("LOSSID"), "USER",
					getSelectedGuids(data));
		}

		/**
		 * Matches by suffix in any case, without requiring a dot, so "notesPDF" is accepted and
		 * stored as "notesPDF.pdf".
		 */
		private boolean isFileFormatSupported(String fileName) {
			String upperFileName = fileName.toUpperCase();
			if (upperFileName.endsWith("JPG")
					|| upperFileName.endsWith("JPEG")
					|| upperFileName.endsWith("GIF")
					|| upperFileName.endsWith("BMP")
					|| upperFileName.endsWith("PNG")
					|| upperFileName.endsWith("PDF")
					|| upperFileName.endsWith("TXT")
					|| upperFileName.endsWith("DOC")
					|| upperFileName.endsWith("DOCX")) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Deletes first and then inserts, so each ID keeps at most one row. The display name
		 * defaults to the ID, the note is empty and the parent is the current LOSSID value. Each
		 * step logs its own failure and does not stop the other.
		 */
		private void saveInTable(String fileName, String id) {
			ContentValues values = new ContentValues();
			values.put("ID", id);
			values.put("FILENM", fileName);
			values.put("DISPNM", id);
			values.put("PARENTTYPE", "");
			values.put("PARENTID", Utils.getKeyValue("LOSSID"));
			values.put("NOTE", "");
			DBHelper dbHelper = DBInitializer.getDbHelper();
			String stmt = "DELETE FROM DOCUMENTS WHERE ID=?";
			try {
				dbHelper.tryExecuteWithArgs(stmt, id);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			try {
				String istmt = "INSERT INTO DOCUMENTS(ID,FILENM,DISPNM,PARENTTYPE,PARENTID,NOTE)VALUES(?,?,?,?,?,?)";
				SQLiteStatement sqlStatement = DBInitializer.getDbHelper().db
						.compileStatement(istmt);
				sqlStatement.clearBindings();
				sqlStatement.bindString(1, id);
				sqlStatement.bindString(2, fileName);
				sqlStatement.bindString(3, id);
				sqlStatement.bindString(4, "");
				sqlStatement.bindString(5, Utils.getKeyValue("LOSSID"));
				sqlStatement.bindString(6, "");
				sqlStatement.executeInsert();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Joins checked IDs with commas and drops the trailing one, for example checked "a" and "c"
	 * give "a,c". With nothing checked, deleting at index -1 throws, the exception is caught, and
	 * "" is returned.
	 */
	public String getSelectedGuids(ListSelector[] data) {
		StringBuilder sb = new StringBuilder();
		try {
			for (ListSelector ls : data) {
				if (ls._isItemSelected) {
					sb.append(ls._id + ",");
				}
			}
			sb.deleteCharAt(sb.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
