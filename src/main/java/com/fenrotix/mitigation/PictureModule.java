/*
 * Shows the pictures and videos stored for the current loss: a tree of the loss, its dry levels,
 * areas, equipment and moisture points on one side, and a thumbnail grid for the selected node on
 * the other. Selecting a node calls showPictureOption, which sets the static _id and _type; every
 * query, capture, edit, delete, export and download then reads those two values.
 * showPicturesInGridView fills the bitmap list and a matching picture list in the same order, so
 * ImageAdapter can map a grid position to both. onResume cancels the shared background export
 * timer and rebuilds the views, tree and grid. onPause may clear the selection and then restarts
 * that timer.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.camera.panorama.PanoramaActivity;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.IDryItem;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.PictureInfo;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TempDownloadPicInfo;
import com.fenrotix.mitigation.camera.CustomCameraActivity;
import com.fenrotix.mitigation.popupwindow.QuickActionNotesPopup;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.NotesPopup;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.BackgroundImageSender;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.FileUtils;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The activity is its own listener: onCheckedChanged serves the select-all checkbox, onClick
 * serves the export-all-including-exported button, and the two upload callbacks do nothing.
 */
public class PictureModule extends Activity implements
		OnCheckedChangeListener, OnClickListener,BackgroundUploadNotifyListener {
	/**
	 * Request code for the native camera. onActivityResult picks its branch from picmode, so for
	 * camera results this code is not compared.
	 */
	private static final int REQUEST_TAKE_PHOTO = 2;
	private GridView _gridViewPic;
	private TreeViewList _treeViewPicture;
	/**
	 * Position passed to the annotate screen as "pos". It is set together with the node in
	 * showPictureOption.
	 */
	private int _selPos;
	private ImageView _imgCamera;
	private ImageView _imgGallery;
	private ImageView _imgPano;
	private ImageView _imgPicDel;
	private ImageView _imgPicDwld;
	private ImageView _imgPicEdit;
	private ImageView _imgHome;
	private TableRow _trLegends;
	/**
	 * Filter checkbox. Toggling it reloads the grid so that it shows only pictures that are not
	 * uploaded, or all pictures.
	 */
	private CheckBox _cbNotExportedOnly;
	/**
	 * Absolute path of the file that loadNativeCamera handed to the camera. onActivityResult reads
	 * it back to save the new picture row.
	 */
	public static String _lastFilePath;

	private CheckBox checkAll;
	private Button _btnDownoadAll;
	private TextView _btnInst;
	private Button _exportAll;
	private ImageButton btnVideo;
	/**
	 * When non-null, speech recognition results that reach onActivityResult outside camera or
	 * gallery mode fill its notes field.
	 */
	QuickActionNotesPopup qAction;

	/**
	 * GUIDs of the tiles whose checkbox is ticked, gathered by editPicture and deletePictures. It
	 * is created lazily by loadPicGuId and emptied on every grid reload.
	 */
	private ArrayList<String> _alPicGuId;
	/**
	 * Thumbnails in grid order, filled by showPicturesInGridView. ImageAdapter takes its item
	 * count from this list, and index i matches the adapter's picture list at i.
	 */
	private ArrayList<Bitmap> _alBitMap;
	/**
	 * "WorkFlow" extra read in onResume and passed on to the annotate screen.
	 */
	private String getWorkFlow = "";
	private static final int SELECT_PICTURE = 1;

	private ImageAdapter imgAdapter;
	public static Uri galleryImageURI;
	private static Uri mCapturedImageURI;
	/**
	 * -1 until a capture starts, 0 for camera and 1 for gallery. onActivityResult branches on this
	 * value.
	 */
	private int picmode = -1;
	private Button _expAll;
	/**
	 * GUIDs of every picture whose file exists in the latest grid load, including those whose
	 * thumbnail could not be decoded. exportAll sends this list.
	 */
	private ArrayList<String> _imageGuids = new ArrayList<String>();

	/**
	 * Once set, ImageAdapter.getView inflates empty tiles instead of binding pictures.
	 */
	public NotesPopup notesPopup = null;
	/**
	 * Selected node type: LOSS, DRYLEVEL, DRYAREA, EQP, MMPOINT or SKETCH, as computed by
	 * getParentType.
	 */
	public static String _type;
	/**
	 * Selected node id. With sketch display on, an id ending in "@" is typed SKETCH, and callers
	 * strip that "@" before queries and intents.
	 */
	public static String _id;

	NodeInfo getNode(int level, String id, String caption) {
		return new NodeInfo(level, id, caption);
	}

	/**
	 * Caption is "External [n]" at level 0 and "<name> [n]" below it. For example, an item named
	 * Kitchen with 3 active pictures becomes "Kitchen [3]". Each call runs one count query.
	 */
	NodeInfo getNode(int level, IDryItem item) {
		int count = getPictureCount(item.Id());
		return level == 0 ? getNode(level, item.Id(), "External [" + count + "]")
				: getNode(level, item.Id(), item.Name() + " " + "[" + count
						+ "]");
	}

	/**
	 * Counts the node's pictures that have a non-empty path and an ACTIVE value that is null, '1',
	 * or 'TRUE' in any case, so soft-deleted rows (ACTIVE 0) are left out. Any query error leaves
	 * the count at 0.
	 */
	private int getPictureCount(String itemId) {
		
		int count = 0;
		final String sql = "SELECT COUNT(*) FROM LOSSPIC WHERE PARENT_ID_tX=? AND (IFNULL(PIC_PATH,'')!='')   AND  (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
		String[] arg = { itemId };
		Cursor c = null;
		try {
			c = DBInitializer.getDbHelper().getWritableDatabase()
					.rawQuery(sql, arg);
			if (c.moveToNext()) {
				count = c.getInt(0);
			}
		}
		catch (Throwable err) {
			//do nothing			
		}
		finally {
			GenericDAO.closeCursor(c);			
		}

		return count;
	}


	/**
	 * The order matters: views must be bound before listeners are attached, the tree must exist
	 * before highlightNode scrolls it, and the grid needs the filter checkbox found by
	 * initializeAllView.
	 */
	public void onResume() {
		super.onResume();
		// The background export timer runs only while the screen is not in front; onPause starts
		// it again.
		stopImageExportService();
		Utils.setKeyValue("QUICKMENUINDEX",
				String.valueOf(CachedInfo._picTabActivity));

		// The launching intent must carry extras; if it has none, getExtras returns null and this
		// line throws.
		getWorkFlow = getIntent().getExtras().getString("WorkFlow");
		CachedInfo._usedQuickLinks = com.fenrotix.mitigation.QuickmenuTabActivity.class; // means tab activity
		initializeAllView();
		setNoOfPicturesInaRow();
		attachListener();
		buildTreeNodeInfo();
		highlightNode();
		// Cleared here so that only a pause caused by the gallery chooser keeps the selected node
		// in onPause.
		_gallerySelected  = false;
		showPicturesInGridView();
		setTabImage();
	}

	private void stopImageExportService() {
		if (CachedInfo._bgExptTimer != null) {
			CachedInfo._bgExptTimer.cancel();
			CachedInfo._bgExptTimer = null;
			
		}
	}

	/**
	 * Scrolls the tree to the first node whose id matches the current _id, ignoring case. If no
	 * node matches nothing happens, and if nodes is still null the outer catch absorbs the
	 * failure.
	 */
	public void highlightNode() {
		try {

			int count = nodes.size();

			for (int x = 0; x < count; x++) {
				NodeInfo nd = nodes.get(x);
				String a = nd.getId();
				if (StringUtil.toString(a).equalsIgnoreCase(getId())) {
					try {
						_treeViewPicture.smoothScrollToPosition(x);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the help video link and the instruction lines before views are bound. A failure leaves
	 * them empty, so initializeAllView hides their buttons.
	 */
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		try {
			_videoUrl = GenericDAO.getVideoLink("MOD_PICTURE");
		} catch (Exception e) {
			// do nothing
		}
		setContentView(R.layout.picturemodule);
		try {
			instructions = GenericDAO.getPictureInstructions();
		}
		catch (Throwable err) {
			err.printStackTrace();
		}
		UIUtils.setActivityBackground(this);
	}

	/**
	 * Works out the screen diagonal from pixels and physical dpi. For example, 1080x1920 at 440
	 * dpi gives 2.45 by 4.36 inches, a diagonal of about 5.0, which is below 9, so the grid uses 2
	 * columns; larger screens keep the layout's column count.
	 */
	private void setNoOfPicturesInaRow() {
		DisplayMetrics metrics = UIUtils.getDisplayMetrics(this);
		if (metrics != null) {
			float widthDpi = metrics.xdpi;
			float heightDpi = metrics.ydpi;
			float widthInches = metrics.widthPixels / widthDpi;
			float heightInches = metrics.heightPixels / heightDpi;
			double diagonalInches = Math.sqrt((widthInches * widthInches)
					+ (heightInches * heightInches));
			if ((int) diagonalInches < 9)
				_gridViewPic.setNumColumns(2);
		}

	}

	/**
	 * Camera, gallery, download, edit and delete share Image_OnClick, which tells them apart by
	 * view identity. This must run after initializeAllView, because it uses the fields that method
	 * sets.
	 */
	private void attachListener() {

		_imgCamera.setOnClickListener(Image_OnClick);
		_imgGallery.setOnClickListener(Image_OnClick);

		_imgPicDwld.setOnClickListener(Image_OnClick);

		_imgPicEdit.setOnClickListener(Image_OnClick);
		_imgPicDel.setOnClickListener(Image_OnClick);

		_imgHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// The home action receives the parent, since this activity is hosted inside a tab
				// activity.
				Utils.goToHomeScreen(getParent(), PictureModule.this);
			}
		});

		checkAll.setOnCheckedChangeListener(this);
		_imgPano.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startPanoActivity();
			}
		});

	}

	/**
	 * Reads the checkbox of each grid child now on screen; its tag is the picture GUID set in
	 * getView. Exactly one ticked tile is needed to edit.
	 */
	protected void editPicture() {
		loadPicGuId().clear();
		if (_gridViewPic != null) {
			int count = _gridViewPic.getChildCount();
			for (int i = 0; i < count; i++) {
				LinearLayout lv = (LinearLayout) _gridViewPic.getChildAt(i);
				CheckBox checkbox = (CheckBox) lv.findViewById(R.id.checkBox1);
				if (checkbox.isChecked())
					loadPicGuId().add(checkbox.getTag().toString());
			}
		}

		if (loadPicGuId().size() == 0) {
			Utils.showSuccessMessage(PictureModule.this,
					"Please select a picture to edit");
		} else if (loadPicGuId().size() == 1) {
			editSelectedPicture(loadPicGuId().get(0));
		} else {
			Utils.showSuccessMessage(PictureModule.this,
					"Multiple picture(s) can not be edited");
		}
	}

	/**
	 * Looks up the active row for the GUID. A still image opens the annotate screen with its
	 * location, EXIF orientation and parent node; an mp4 is handed to an external viewer.
	 */
	private void editSelectedPicture(String picGuId) {
		String sql = "SELECT PIC_PATH,NOTE FROM LOSSPIC WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE)='TRUE') ";
		LossPictures lPic = GenericDAO.getPicturePath(sql, picGuId);
		String path = "";
		String note = "";
		if (lPic != null) {
			path = lPic.get_picPath();
			note = lPic.get_notes();
		}
		if (StringUtil.isEmpty(path)) {
			Utils.showSuccessMessage(PictureModule.this,
					"Selected picture path not found!");
		} else if (!path.endsWith("mp4")) {
			Intent intent = new Intent(PictureModule.this,
					ImageAnnotateActivity.class);
			ImageAnnotateActivity._originalPath = null;
			ImageAnnotateActivity._zoomIn = false;
			// getLatLon may return null. A non-empty array is read at indexes 0 and 1, otherwise
			// both extras are "0".
			float[] coords = getLatLon(path);
			if (coords != null && coords.length > 0) {
				intent.putExtra("latitude", String.valueOf(coords[0]));
				intent.putExtra("longitude", String.valueOf(coords[1]));
			} else {
				intent.putExtra("latitude", "0");
				intent.putExtra("longitude", "0");
			}
			intent.putExtra("ImagePath", path);
			intent.putExtra("Edit", "true");
			intent.putExtra("orientation", Utils.getBitmapOrientation(path));
			String id = getId();
			String type = getType();
			// When no node is selected, for example while the grid shows every picture of the
			// loss, the parent id and type come from the picture's own row.
			if (StringUtil.isEmpty(id)) {
				LossPictures lp = GenericDAO.getPictureInfo(picGuId);
				id = lp.get_parentId();
				type = lp.get_parentType();
			}
			if (id.endsWith("@")) {
				id = id.substring(0, id.length() - 1);
			}
			// The annotate screen needs a parent node, so the edit stops here with a toast when
			// either value is missing.
			if (StringUtil.isEmpty(id) || StringUtil.isEmpty(type)) {
				Utils.showToast(
						this,
						"Failed to proceed as parent node information is not available.\n Please select a node and try again.");
				return;
			}
			intent.putExtra("Id", id);
			intent.putExtra("Type", type);
			intent.putExtra("pos", getSelPos());
			intent.putExtra("WorkFlow", getWorkFlow);
			intent.putExtra("lossPicNotes", note);
			intent.putExtra("imposeTime", false);
			startActivity(intent);
		} else {
			try {
				File file = new File(path);
				Uri uripath = Uri.fromFile(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(uripath, "video/mp4");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			catch (Throwable err) {
				//do nothing
			}
		}

	}


	/**
	 * Soft delete: sets ACTIVE to 0, leaving the row and file in place. Every query here filters
	 * on ACTIVE, so the picture drops out of counts and the grid. The tab colour is then
	 * recomputed.
	 */
	private void deletePictures(String picGuId) {
	
		String sql = "SELECT PIC_PATH,NOTE FROM LOSSPIC WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE)='TRUE') ";
		GenericDAO.getPicturePath(sql, picGuId);

		String updateSql = "UPDATE LOSSPIC SET ACTIVE = 0 WHERE GUID_TX=? ";
		try {
			DBInitializer.getDbHelper().executeDDLForUpdate2(updateSql,
					picGuId);
		}
		catch (Throwable err) {
			//do nothing
		}

		setTabImage();
	}

	/**
	 * Static form of the soft delete without the tab refresh, so it can be called without an
	 * instance.
	 */
	public static void deletePictures1(String picGuId) {
		
		String sql = "SELECT PIC_PATH,NOTE FROM LOSSPIC WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE)='TRUE') ";
		GenericDAO.getPicturePath(sql, picGuId);

		String updateSql = "UPDATE LOSSPIC SET ACTIVE = 0 WHERE GUID_TX=? ";
		try {
			DBInitializer.getDbHelper().executeDDLForUpdate2(updateSql,
					picGuId);
		}
		catch (Throwable err) {
			//do nothing	
		}
		
	
	}

	/**
	 * On Yes, deletes and then rebuilds views, listeners and the tree, because the node counts in
	 * the tree captions change.
	 */
	private void showDeletePicsConfirmDialog(final String picGuId) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(Messages.DEL_PIC);
		dlg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deletePictures(picGuId);
				showPicturesInGridView();
				initializeAllView();
				setNoOfPicturesInaRow();
				attachListener();
				buildTreeNodeInfo();
				showPicturesInGridView();

			}
		});
		dlg.setNegativeButton("No", null);
		dlg.show();
	}

	/**
	 * Same confirmation for several GUIDs, deleting them one by one before a single refresh.
	 */
	private void showDeletePicsConfirmDialog(
			final ArrayList<String> alpicGuid) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this);
		dlg.setMessage(Messages.DEL_PIC);
		dlg.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (String guId : alpicGuid)
					deletePictures(guId);

				showPicturesInGridView();
				initializeAllView();
				setNoOfPicturesInaRow();
				attachListener();
				buildTreeNodeInfo();
				showPicturesInGridView();

			}
		});
		dlg.setNegativeButton("No", null);
		dlg.show();
	}

	/**
	 * Gathers the ticked tiles the same way editPicture does and asks for confirmation only when
	 * at least one is ticked.
	 */
	protected void deletePictures() {
		loadPicGuId().clear();
		if (_gridViewPic != null) {
			int count = _gridViewPic.getChildCount();
			for (int i = 0; i < count; i++) {
				LinearLayout lv = (LinearLayout) _gridViewPic.getChildAt(i);
				CheckBox checkbox = (CheckBox) lv.findViewById(R.id.checkBox1);
				if (checkbox.isChecked())
					loadPicGuId().add(checkbox.getTag().toString());
			}

		}

		if (loadPicGuId().size() == 0) {
			Utils.showSuccessMessage(PictureModule.this,
					"Please select picture(s) to delete");
		} else {
			try {
				showDeletePicsConfirmDialog(loadPicGuId());
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Removes temp.txt from the external storage root if it exists; errors are ignored. It runs
	 * right after the in-app camera is launched.
	 */
	private void deleteLastPicId() {
		try {
			String path = Environment.getExternalStorageDirectory()
					+ "/temp.txt";
			File fl = new File(path);
			if (fl.exists())
				fl.delete();
		}
		catch (Throwable err) {
			//do nothing
		}
		
	}

	/**
	 * Builds the GETPICTURE request header from the logged-in supervisor's session fields plus the
	 * node id and type. The encoding is left to StringUtil.
	 */
	private String getHeader(String type, String id) {
		return StringUtil.getPictureUrlHeader(this,
				SupervisorInfo.supervisor_name,
				SupervisorInfo.supervisor_password, "GETPICTURE",
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey, id, type);
	}



	/**
	 * Runs on the downloader's worker thread. It sends header, body (the loss GUID) and footer as
	 * URL query parameters and reads the response as a zip stream. Image and mp4 entries are
	 * written under external storage by entry name, and an XML entry becomes picinfo.xml. Notes
	 * are then applied from that XML, and a grid refresh is posted to the UI thread.
	 */
	private void downloadFromServer(String type, String id,
			ProgressScreenDialog pdlg) {

		  ZipInputStream zipInputStream = null;
		   String xmlFileName = "";
		  ArrayList<TempDownloadPicInfo> map = new ArrayList<TempDownloadPicInfo>();
		try {
			// If the current loss cannot be loaded, the null dereference below falls into the
			// catch, which shows the error toast.
			Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

			StringBuilder sb = new StringBuilder();
			sb.append(Constants.SERIVCE_URL).append("?");
			sb.append("header=").append(
					getHeader(type, id
							.endsWith("@") ? id.substring(0, 
							id.length() - 1) : id));
			sb.append("&body=").append(loss.get_guid_tx());
			sb.append("&footer=").append("bb");
			URL finalUrl = new URL(sb.toString());
			URLConnection urlConnection = finalUrl.openConnection();
			ArrayList<String> alcopyfileList = new ArrayList<String>();
			// open TCP connection and get input stream from url
			zipInputStream = new ZipInputStream(
					urlConnection.getInputStream());
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			// --- itereate over entries
			while (true) { 
				// --- check if continue
				if (zipEntry == null)
					break;

				String name = zipEntry.getName();
				String fname = new String(name);
				// The picture GUID is the entry name without its last extension, for example
				// "a1b2.jpg" becomes "a1b2". A name with no dot makes substring throw, which ends
				// the whole download through the outer catch.
				name = name.substring(0, name.lastIndexOf("."));
				if (StringUtil.isEmpty(name))
					name = ".jpg";
				// The extension check is case-sensitive to the listed forms, so "photo.Jpg"
				// matches neither this branch nor the XML one and is skipped.
				if (fname.endsWith("jpg") || fname.endsWith("JPG")
						|| fname.endsWith("png") || fname.endsWith("PNG")
						|| fname.endsWith("jpeg") 
						|| fname.endsWith("JPEG")
						|| fname.endsWith("mp4")
						|| fname.endsWith("MP4")) {

					// a failed entry is skipped, the remaining ones are still read
					FileOutputStream fos = null;
					try {
						String innerFileName = Environment
								.getExternalStorageDirectory()
								+ "/"
								+ zipEntry.getName();
						// Rejects an entry whose resolved path leaves external storage. The
						// IOException is caught just below, so only that entry is skipped.
						ensureInsideFolder(
								Environment.getExternalStorageDirectory(),
								innerFileName);
						fos = new FileOutputStream(
								innerFileName);
						int size;

						BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
								fos, 2048);
						byte[] buffer = new byte[2048];

						// read returns -1 at the end of the current entry, not at the end of the
						// whole stream, so each loop copies exactly one file.
						while (true) {
							size = zipInputStream.read(buffer, 0, buffer.length);
							if (size == -1)
								break;

							bufferedOutputStream.write(buffer, 0, size);
						}

						bufferedOutputStream.flush();
						bufferedOutputStream.close();

						// Pairs the GUID with the saved path so the note update can match XML
						// records to files.
						TempDownloadPicInfo ti = new TempDownloadPicInfo();
						ti.setImageGuid(name);
						ti.setImagePath(innerFileName);
						map.add(ti);
					} catch (Throwable err) {
						err.printStackTrace();
					} finally {
						closeQuietly(fos);
					}
				}
				else if (fname.endsWith("XML")||fname.endsWith("xml")) {
					// Every XML entry goes to the same fixed file, so a later XML entry overwrites
					// an earlier one. Because the path is fixed, no folder check is needed.
					xmlFileName = Environment
							.getExternalStorageDirectory()
							+ "/picinfo.xml";
					FileOutputStream fos = new FileOutputStream(
							xmlFileName);
					int size;
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
							fos, 2048);
					byte[] buffer = new byte[2048];
					while (true) {
						size = zipInputStream.read(buffer, 0, buffer.length);
						if (size == -1)
							break;

						bufferedOutputStream.write(buffer, 0, size);
					}
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
				}

				// getNextEntry skips any unread bytes of the current entry, including those of a
				// skipped file.
				zipEntry = zipInputStream.getNextEntry();
			}
			// updating notes information from xml ..

			if (!map.isEmpty())
				updateNoteInfo2(xmlFileName,map);

		} catch (final Throwable e) {
			// Any failure, including a failed connection or a bad entry name, closes the progress
			// dialog here and posts a toast with the exception text. onPostExecute still runs
			// afterwards.
			e.printStackTrace();
			if (pdlg != null)  {
				 try {
					 pdlg.dismiss();
					 pdlg.cancel();
				 }
				 catch (Exception err) {
					 //do nothing
				 }
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Utils.showToast(PictureModule.this,
							"Error in download::" + e.toString());

				}

			});

		} finally {
			  // Runs on both the success and failure paths, so files saved before a failure still
			  // get their notes.
			  if(!map.isEmpty()) {
					updateNoteInfo2(xmlFileName,map);

			  }
			try {

				zipInputStream.close();

			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Posted to the UI thread because views may not be touched from the worker. It refreshes
		// using the activity's static _type and _id, not the downloader's.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addPics(_type, _id);

			}

		});

	}

	/**
	 * Compares canonical paths. The base gets a trailing separator so that a sibling such as
	 * "/sdcard0x/a.jpg" does not pass as inside "/sdcard0". For example, an entry "../x.jpg" under
	 * base "/storage/emulated/0" resolves to "/storage/emulated/x.jpg" and throws.
	 */
	private static void ensureInsideFolder(File baseDir, String filePath)
			throws IOException {
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		String targetPath = new File(filePath).getCanonicalPath();
		if (!targetPath.startsWith(basePath))
			throw new IOException("Entry is outside of the target folder: "
					+ filePath);
	}

	/**
	 * Null-tolerant close. An IOException is printed rather than thrown, so it can sit in finally
	 * blocks without hiding an earlier exception.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The arguments are not used. It invalidates the current tiles and then reloads from the
	 * database.
	 */
	private void addPics(String type, String id) {
		
		_gridViewPic.invalidateViews();
		showPicturesInGridView();
	}

	
/**
 * Joins the XML lines without separators and hands the text to ParsingUtil with the loss id and
 * the downloaded files. When no XML entry arrived the name is "", opening fails, and the error is
 * only printed, so notes stay unchanged.
 */
private void updateNoteInfo2(String xmlFileName, final ArrayList<TempDownloadPicInfo> map) {
	BufferedReader br = null;
	FileInputStream fis = null;
	try {
		fis = new FileInputStream(xmlFileName);
		br = new BufferedReader(new InputStreamReader(fis));
		StringBuilder sb = new StringBuilder();
		for (;;) {
			String s = br.readLine();
			if (s == null)
				break;
			sb.append(s);
		}
		ParsingUtil.updatePictureNote3(sb.toString(), Utils.getKeyValue("LOSSID"),map);
		if (br!= null)
			br.close();

	} catch (Throwable e) {
		e.printStackTrace();
	} finally {
		closeQuietly(br);
		closeQuietly(fis);
	}

	
}

	/**
	 * Rebuilds the whole tree from the database into nodes, which highlightNode later indexes. A
	 * failure is printed and leaves the previous tree adapter in place.
	 */
	public void buildTreeNodeInfo() {

		if (GenericDAO.isDisplaySketch()) {
			areanode = 2;
			pointnode = 3;
			LEVEL_NUMBER = 4;
		}
		else {
			areanode = 2;
			pointnode = 3;
			
			LEVEL_NUMBER = 4;
		}	
		
		_treeViewPicture = (TreeViewList) findViewById(R.id.treeViewPic);
		try {
			
			nodes = setStringValueEntry();
			
			buildTreeViewNode(_treeViewPicture, nodes, LEVEL_NUMBER);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	protected int getPictureMode() {

		return this.picmode;
	}

	protected void setPictureMode(int value) {
		this.picmode = value;
	}
	/**
	 * Opens a chooser for any image provider. The result comes back to onActivityResult with
	 * SELECT_PICTURE while picmode is 1.
	 */
	private void startGalleryActivity() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(Intent.createChooser(intent,
					"Click Picture To Export"), SELECT_PICTURE);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
	/**
	 * Launches only if some activity handles image capture and the target file could be named. Its
	 * path is remembered in _lastFilePath, and the camera writes straight to that file through
	 * EXTRA_OUTPUT. An IOException from createImageFile means nothing is launched.
	 */
	private void loadNativeCamera() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {

			}

			// Continue only if the File was successfully created
			if (photoFile != null) {

				_lastFilePath = photoFile.getAbsolutePath();

				Uri photoURI = Uri.fromFile(photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			}
		}
		
	}

	/**
	 * Target is <external>/MICACAM/<loss name>/<node type>/<name>.jpg. For example, a DRYLEVEL
	 * node in loss LossA goes under MICACAM/LossA/DRYLEVEL. Missing folders are created, and
	 * invalid characters in the name are replaced first.
	 */
	private File createImageFile() throws IOException {

		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		String _folderPath = Environment.getExternalStorageDirectory()
				.toString() + "/MICACAM/" + loss.get_loss_nm() + "/" + _type;
		File dir = new File(_folderPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String fileName = buildFileName();
		fileName = Utils.replaceInvalidChar(fileName);
		String path = String.format(_folderPath + "/%s.jpg", fileName);
		return new File(path);
	}

	private int getBuildVersion() {
	    return Build.VERSION.SDK_INT;
	}
	
	/**
	 * The first check passes if any of note, id or type is set; the launch still needs both id and
	 * type. The file name turns the breadcrumb's "->" into dots and prefixes the current
	 * milliseconds, so "Level 1->Kitchen" becomes "<millis>_Level 1.Kitchen".
	 */
	private void startPanoActivity() {
		String nts = getNoteMessage();
		if (StringUtil.isEmpty(nts) && StringUtil.isEmpty(getId())
				&& StringUtil.isEmpty(getType()))
			Utils.showToast(this, "Select a node to proceed");
		else {
			Intent myIntent = new Intent(PictureModule.this,
					PanoramaActivity.class);
			String p = getId();
			String q = getType();
			if (StringUtil.isEmpty(p) || StringUtil.isEmpty(q)) {
				Utils.showToast(this, "Select a node to proceed");
				return;
			} else {
				if(p!=null && p.endsWith("@"))					
					p = p.substring(0,p.length()-1);
					
				myIntent.putExtra("parentId", p);
				myIntent.putExtra("parentType", q);
				myIntent.putExtra("fromScreen", "Readings");
				if ("MMPOINT".equalsIgnoreCase(q))
					myIntent.putExtra("TAG", "Moisture Monitoring Point");
				String notes = getNoteMessage();
				myIntent.putExtra("notes", notes);

				String fileName = "";
				if (!StringUtil.isEmpty(notes)) {
					if (notes.indexOf("->") >= 0)
						fileName = notes.replaceAll("->", ".");
					else
						fileName = notes;
				}
				if (!StringUtil.isEmpty(fileName)) {
					fileName = Calendar.getInstance().getTimeInMillis() + "_"
							+ fileName;
					myIntent.putExtra("fileName", fileName);
				}

				startActivity(myIntent);
			}
		}
	}

	/**
	 * Both SDK branches open CustomCameraActivity. The breadcrumb goes as "lastNotes", and the
	 * dotted form without a time prefix goes as "fileName". The id is dereferenced here, so the
	 * caller must have checked it, as Image_OnClick does.
	 */
	protected void startCameraActivity() {

		String nts = getNoteMessage();
		if (StringUtil.isEmpty(nts) && StringUtil.isEmpty(getId())
				&& StringUtil.isEmpty(getType()))
			Utils.showToast(this, "Select a node to proceed");
		else {
			
			Intent intent ;
			if(getBuildVersion()>=21) {
				intent = new Intent(PictureModule.this,CustomCameraActivity.class);
			}
			else {
					intent = new Intent(PictureModule.this, CustomCameraActivity.class);
			}
			String p = getId();
			String q = getType();
						
			if(p.endsWith("@"))
				p = p.substring(0, p.length()-1);
			
			intent.putExtra("ParentId", p);
			intent.putExtra("ParentType", q);
			intent.putExtra("fromScreen", "Readings");
			if ("MMPOINT".equalsIgnoreCase(q)) {
				intent.putExtra("TAG", "Moisture Monitoring Point");
			}
			String notes = getNoteMessage();
			intent.putExtra("lastNotes", notes);

			String fileName = "";
			if (!StringUtil.isEmpty(notes)) {
				if (notes.indexOf("->") >= 0)
					fileName = notes.replaceAll("->", ".");
				else
					fileName = notes;
			}
			if (!StringUtil.isEmpty(fileName))
				intent.putExtra("fileName", fileName);

			startActivity(intent);
		}

	}

	int eqpNode4;

	/**
	 * Tree indent levels: the loss is 0, levels and loss equipment are 1, areas and level
	 * equipment are 2, and area equipment and moisture points are 3. LEVEL_NUMBER is the depth
	 * handed to TreeViewUtils.
	 */
	int lossnode = 0;
	int levelnode = 1;
	int areanode = 2;
	int pointnode = 3;
	int LEVEL_NUMBER = 4;

	/**
	 * Flat list in display order; its index is the tree position used by highlightNode.
	 */
	ArrayList<NodeInfo> nodes;

	private void buildTreeViewNode(TreeViewList treeView,
			ArrayList<NodeInfo> nodes, int LEVEL_NUMBER) {
		TreeViewUtils treeVUtils = new TreeViewUtils(this, treeView, nodes, LEVEL_NUMBER);
		treeVUtils.setTreeViewAdapter();
	}

	/**
	 * Finds every view and sets its listener. It runs from onResume and again after each delete,
	 * and each run replaces the listeners set before. Export-all starts hidden;
	 * showPicturesInGridView shows it when the not-exported filter finds pictures.
	 */
	private void initializeAllView() {
		checkAll = (CheckBox) findViewById(R.id.chkAll);
		_gridViewPic = (GridView) findViewById(R.id.gridViewPicture);

		_imgCamera = (ImageView) findViewById(R.id.imgcamera);
		_imgPano = (ImageView) findViewById(R.id.imgpano);
		_imgGallery = (ImageView) findViewById(R.id.imggallery);
		_imgPicDwld = (ImageView) findViewById(R.id.imgdwpic);

		_imgPicEdit = (ImageView) findViewById(R.id.imgpicedit);
		_imgPicDel = (ImageView) findViewById(R.id.imgpicdel);
		_imgHome = (ImageView) findViewById(R.id.imghome);
		
		_trLegends = (TableRow) findViewById(R.id.tableRowLegend);
		_trLegends.setVisibility(View.GONE);
		_cbNotExportedOnly = (CheckBox) findViewById(R.id.checkBox1);
		_cbNotExportedOnly
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						showPicturesInGridView();
					}
				});
		_expAll = (Button) findViewById(R.id.BtnExpAll);
		_expAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exportAll();
			}
		});
		_expAll.setVisibility(View.GONE);
		
		_exportAll = (Button)findViewById(R.id.buttonApply);
		// buttonApply is handled by the activity's own onClick, which exports every picture,
		// including ones already exported.
		_exportAll.setOnClickListener(this);
		_btnDownoadAll = (Button) findViewById(R.id.buttonDownloadAll);
		_btnDownoadAll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (InetConnectionUtils.isInetConnectionAvailable(PictureModule.this)) {
					// Download-all sends an empty type and id in the header, unlike the toolbar
					// download, which sends the selected node.
					ImageDownloader idl = new ImageDownloader("", "");
					idl.execute("");
				} else {
					Utils.showToast(PictureModule.this,
							"Not connected to internet.  Retry later.");
				}

			}
		});

		_btnInst = (TextView) findViewById(R.id.txtPictInst);
		_btnInst.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					showPictureInstructions();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The instructions link appears only when onCreate loaded at least one instruction line.
		if(instructions!=null && instructions.length>0)
			_btnInst.setVisibility(View.VISIBLE);
		else
			_btnInst.setVisibility(View.GONE);
		btnVideo = (ImageButton) findViewById(R.id.BtnVideo);
		btnVideo.setVisibility(View.GONE);

		btnVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startVideo();
			}
		});
		if (StringUtil.isEmpty(_videoUrl))
			btnVideo.setVisibility(View.GONE);
		else {
			btnVideo.setVisibility(View.VISIBLE);
		}

	}

	private String _videoUrl;
	String[] instructions = null;
	
	private void startVideo() {
		Intent intent = new Intent(this, VideoViewerActivity.class);
		intent.putExtra("VideoURL", _videoUrl);
		startActivity(intent);
	}

	/**
	 * Lists the instruction lines. Tapping an item does nothing, because no item handler is given.
	 */
	private void showPictureInstructions() {
		if(instructions!=null && instructions.length>0) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("Picture Instructions");
			dlg.setItems(instructions,null);
			dlg.setPositiveButton("Ok", null);
			dlg.show();			
		}
	}
	
	
	/**
	 * Asks before sending every picture of the loss, uploaded or not, to LossExportService. When
	 * the query returns nothing, no dialog appears.
	 */
	private void exportAllIncludesExported() {
		final ArrayList<LossPictures> allp = GenericDAO.getLossPicsForExportAll();
		if(allp!=null && allp.size()>0) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle("Information");
			dlg.setMessage("This action will export all the images, including the images already exported");
			dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					ArrayList<String> imgGids = new ArrayList<String>();
					for(LossPictures lp:allp) {
						imgGids.add(lp.get_guId());						
					}
					Intent intent = new Intent(PictureModule.this,
							LossExportService.class);
					intent.putStringArrayListExtra("picGuids", imgGids);
					intent.putExtra("lossGuid", Utils.getKeyValue("LOSSID"));
					intent.putExtra("ISIMAGEUPLOAD", true);
					startService(intent);
					Utils.showToast(PictureModule.this,
							"Image upload has started");
					
				}
			});
			dlg.setNegativeButton("Cancel", null);
			dlg.show();
		}
		
		
	}
	
	/**
	 * Sends the GUIDs from the latest grid load. It refuses when the list is empty, when offline,
	 * or while LossExportService reports an export already running.
	 */
	private void exportAll() {

		if (_imageGuids != null && _imageGuids.size() > 0) {
			if (!InetConnectionUtils.isInetConnectionAvailable(this))
				Utils.showToast(this,
						"Internet connection is not available.  Retry later.");
			else {
				if (!LossExportService._isExporting) {
					Intent intent = new Intent(PictureModule.this,
							LossExportService.class);
					intent.putStringArrayListExtra("picGuids", _imageGuids);
					intent.putExtra("lossGuid", Utils.getKeyValue("LOSSID"));
					intent.putExtra("ISIMAGEUPLOAD", true);
					startService(intent);
					Utils.showToast(this, "Image upload has started");
				} else {
					Utils.showToast(this,
							"Your previous upload request is in progress!!Retry later");
				}
			}
		} else
			Utils.showToast(this, "No pictures found to export.");

	}

	/**
	 * Builds the tree depth-first: the loss, then the loss's equipment, then for each dry level
	 * the level node, its sketch node when sketch display is on, and its equipment. For each area
	 * it adds the area node, the area equipment and the mapping points of each moisture area. An
	 * empty list is returned when the loss has no picture info.
	 */
	private ArrayList<NodeInfo> setStringValueEntry() {
		
		ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
		
		
		// Level 0
		PictureInfo picInfo = GenericDAO.getPictureInfo("LOSS",
				Utils.getKeyValue("LOSSID"), false);
		// Passed only to the dry level lookup; loss and area lookups use false.
		boolean displaySketch = GenericDAO.isDisplaySketch();

		if (picInfo == null)
			return nodes;
		nodes.add(getNode(0, picInfo));

		// Level 1
		ArrayList<PictureInfo> picInfos = GenericDAO .getEquipmentPictureInfo(picInfo._guIdTx);
		for (PictureInfo pic : picInfos) {
			if (pic != null) {
				nodes.add(getNode(1, pic));
			}
		}

		ArrayList<DryLevel> aLevel = GenericDAO.getDryLevels(picInfo._guIdTx,
				"1");

		for (DryLevel dLevel : aLevel) {

			picInfo = GenericDAO.getPictureInfo("DRY_LEVEL",
					dLevel.get_guid_tx(), displaySketch);
			if (picInfo != null)
				nodes.add(getNode(1, picInfo));

			if (GenericDAO.isDisplaySketch()) {
				picInfo = GenericDAO.getSketchPictureInfo(dLevel.get_guid_tx());
				if (picInfo != null)
					nodes.add(getNode(1, picInfo));
			}		

			picInfos = GenericDAO.getEquipmentPictureInfo(dLevel.get_guid_tx());
			for (PictureInfo pic : picInfos) {
				if (pic != null) {
					nodes.add(getNode(areanode, pic));
				}
			}

			ArrayList<DryArea> aArea = GenericDAO.getDryAreasForMM(dLevel
					.get_guid_tx());

			for (DryArea da : aArea) {

				picInfo = GenericDAO.getPictureInfo("DRY_AREA",
						da.get_guid_tx(), false);
				if (picInfo != null)
					nodes.add(getNode(areanode, picInfo));
				picInfos = GenericDAO.getEquipmentPictureInfo(da.get_guid_tx());
				for (PictureInfo pic : picInfos) {
					if (pic != null) {
						nodes.add(getNode(pointnode, pic));
					}
				}

				ArrayList<FloorObject> alFo = GenericDAO.getMoistureAreas(da
						.get_guid_tx());

				for (FloorObject fo : alFo) {
					ArrayList<MoistureMappingPoints> alMpt = GenericDAO
							.getMoistureMapPoints(fo.get_uniqueId(), "1");

					for (MoistureMappingPoints mp : alMpt) {
						picInfo = GenericDAO.getPictureInfo(
								"MoistureMappingPoints", mp._uniqueId,
								false);
						if (picInfo != null) {
							String name = picInfo._name;
							// Prefixes the point's name with its floor object, so point "P1" on
							// floor object "Wall A" becomes "Wall A->P1". This tells apart points
							// with the same name on different objects.
							name = fo.get_name() + "->" + name;
							picInfo._name = name;
							nodes.add(getNode(pointnode, picInfo));
						}
					}

				}
			}
		}		
		
		return nodes;
	}

	private void clearAllDetails() {
		loadBitMap().clear();
		loadPicGuId().clear();
	}

	private ArrayList<String> loadPicGuId() {
		if (_alPicGuId == null)
			_alPicGuId = new ArrayList<String>();
		return _alPicGuId;
	}
	
	/**
	 * Builds a small video thumbnail from the file. The platform returns null when it cannot, and
	 * the adapter then leaves that tile's image empty.
	 */
	private Bitmap getVideoImage(String path) {
		File fl = new File(path);
		
		Bitmap curThumb = ThumbnailUtils.createVideoThumbnail(
					fl.getAbsolutePath(), MediaStore.Images.Thumbnails.MINI_KIND);
		return curThumb;
	}

	private boolean pictureFound = false;

	/**
	 * Reloads the grid for the selected node, or for the whole loss when none is selected. Only
	 * rows whose file still exists are kept. Images are decoded and cropped to 150 by 100; an
	 * image that cannot be decoded is left out of the grid but its GUID still goes to _imageGuids.
	 */
	public void showPicturesInGridView() {

		clearAllDetails();
		String notUploaded;

		// The DAO takes the filter as the string "true" or "false".
		if (_cbNotExportedOnly.isChecked())
			notUploaded = "true";
		else
			notUploaded = "false";

		ArrayList<LossPictures> alPics = new ArrayList<LossPictures>();
		ArrayList<LossPictures> lossPics = null;
		String id = getId();
		
		if (!StringUtil.isEmpty(id)) {
			
			// Strips the sketch marker so the id matches the stored parent id.
			if(id.endsWith("@"))
				id = id.substring(0,id.length()-1);
			
			
			lossPics =  GenericDAO.getLossPicsForPicModule(
					id, getType(),
					notUploaded);
		}
		else
			lossPics =  GenericDAO.getLossPicsForPicModule1(notUploaded);

		
		if (lossPics != null && lossPics.size() > 0) {
			alPics = new ArrayList<LossPictures>();
			for (LossPictures lp : lossPics) {
				// A null path becomes a File that does not exist, so the row is dropped.
				String path = StringUtil.toString(lp.get_picPath());
				File fl = new File(path);
				if (fl.exists())
					alPics.add(lp);
			}
		}
		
			// Export-all appears only in not-exported mode with at least one existing file.
			if ("true".equalsIgnoreCase(notUploaded) && alPics != null
					&& alPics.size() > 0)
				_expAll.setVisibility(View.VISIBLE);
			else
				_expAll.setVisibility(View.GONE);

			Bitmap b = null;

			int ctr = alPics != null ? alPics.size() : 0;
			_imageGuids = new ArrayList<String>();
			int ktr = 0;
			ArrayList<LossPictures> alShown = new ArrayList<LossPictures>();
			for (LossPictures lPic : alPics) {
				_imageGuids.add(lPic.get_guId());
				String path = lPic.get_picPath();
				 if (path.endsWith("mp4")) {
					b = getVideoImage(path);			
				 }
				else {
					// decodeFile returns null for a file it cannot decode, and extractThumbnail
					// then returns null, so the picture is skipped. Videos are added even when
					// their thumbnail is null.
					b = ThumbnailUtils.extractThumbnail(
						BitmapFactory.decodeFile(path), 150, 100);
					if (b == null)
						continue;
				 }
				ktr++;
				loadBitMap().add(b);
				alShown.add(lPic);
				
				
			}

			
			// The legend row follows the existing-file list, so it can show while the adapter
			// holds no tiles because every decode failed.
			if (alPics != null && alPics.size() > 0) {

				imgAdapter = new ImageAdapter(this, alShown);
				_gridViewPic.setAdapter(imgAdapter);

				_trLegends.setVisibility(View.VISIBLE);
			}

			else {
				_gridViewPic.setAdapter(null);
				_trLegends.setVisibility(View.GONE);
			}

	}

	/**
	 * Opens the notes editor for the picture whose GUID is in the link's tag. It cannot be
	 * cancelled by touching outside or with back.
	 */
	private void showNotesPopup(TextView tvNotesLink, String nts) {
		notesPopup = new NotesPopup(PictureModule.this, tvNotesLink.getTag()
				.toString(), nts, "Edit");
		notesPopup.setCanceledOnTouchOutside(false);
		notesPopup.show();
		notesPopup.setCancelable(false);
	}

	/**
	 * Returns "" when no active row has the GUID.
	 */
	public String getPictureNotes(String picGuId) {
		String sql = "SELECT PIC_PATH,NOTE FROM LOSSPIC WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE)='TRUE') ";
		LossPictures lPic = GenericDAO.getPicturePath(sql, picGuId);
		String note = "";
		if (lPic != null)
			note = lPic.get_notes();
		return note;

	}

	/**
	 * Tags the link with the GUID and sets bold, underlined text. Callers pass "Note" as nts, so
	 * the link text reads "Note" whether or not a note exists; only the colour set by the caller
	 * differs.
	 */
	private void setTextStateAvlNotes(TextView tvLink, String tag, String nts,
			boolean noImage) {
		if (noImage)
			tvLink.setTextAppearance(PictureModule.this, R.style.noimagelink);
		else
			tvLink.setTextAppearance(PictureModule.this,
					R.style.tableheaderequipforfitem);
		tvLink.setTag(tag);
		setNotes(nts);

		String testContent = "<html><body><b>" + formatNotes(nts)
				+ "</b></body></html>";
		SpannableString content = new SpannableString(
				Html.fromHtml(testContent, null, null));
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

		tvLink.setText(content);
	}

	/**
	 * Empty notes become "Note". Longer than 150 characters is cut to 147 plus "...", so a
	 * 200-character note shows as exactly 150 characters.
	 */
	private String formatNotes(String nts) {
		if (StringUtil.isEmpty(nts))
			nts = "Note";
		else {
			if (nts.length() > 150) {
				nts = nts.substring(0, 147);
				nts += "...";
			}
		}
		return nts;
	}

	private void setNotes(String notes) {
	}

	/**
	 * Reads positions from the shared bitmap list and its own picture list. showPicturesInGridView
	 * fills both in one loop, so position i is the same picture in each. getItem and getItemId
	 * return fixed values.
	 */
	public class ImageAdapter extends BaseAdapter {
		private ArrayList<LossPictures> _alPics;

		public ImageAdapter(Context c, ArrayList<LossPictures> alPics) {
			_alPics = alPics;
		}

		public int getCount() {
			return loadBitMap() == null ? 0 : loadBitMap().size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Binds a tile only while no notes popup has been created; otherwise it returns an empty
		 * inflated tile. The per-tile listeners capture the final position, so each one acts on
		 * the picture at that index of _alPics.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (notesPopup == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (convertView == null)
					convertView = inflater.inflate(R.layout.custompicgridview,
							null);
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.imageView11);
				try {
					if (loadBitMap().get(position) != null) {
						try {
							imageView.setImageBitmap(loadBitMap().get(position));
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				} catch (Throwable err) {
					err.printStackTrace();

				}

				CheckBox Chkbox = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				// The GUID tag is what editPicture, deletePictures and the notes link read back.
				Chkbox.setTag(_alPics.get(position).get_guId());
				Chkbox.setVisibility(View.VISIBLE);

				ImageButton imgPicEdit = (ImageButton) convertView
						.findViewById(R.id.imgPicEdit);
				ImageButton imgPicDel = (ImageButton) convertView
						.findViewById(R.id.imgPicDel);

				ImageButton imgPicExport = (ImageButton) convertView
						.findViewById(R.id.imgPicExport);
				imgPicEdit.setVisibility(View.VISIBLE); imgPicDel.setVisibility(View.VISIBLE); imgPicExport.setVisibility(View.VISIBLE);

				ImageView imgExptStat = (ImageView) convertView
						.findViewById(R.id.imgPicExportStatus1);

				ImageView imgPicMove = (ImageView) convertView
						.findViewById(R.id.imgPicmove);
				// Runs an upload-status query for the picture each time the tile is bound.
				setStatusIcon(imgExptStat, _alPics.get(position).get_guId());

				imgPicMove.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						movePictures(_alPics.get(position).get_guId(), arg0);
					}

				});

				imgPicEdit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						editSelectedPicture(_alPics.get(position).get_guId());
					}
				});

				imgPicDel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDeletePicsConfirmDialog(_alPics.get(position)
								.get_guId());
					}
				});

				// Exports only this picture, sending the current node id as its parent, and only
				// when online and no export is running.
				imgPicExport.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!InetConnectionUtils
								.isInetConnectionAvailable(PictureModule.this)) {
							Utils.showToast(PictureModule.this,
									"Internet connection is not available.  Retry later.");
						} else {
							if (!LossExportService._isExporting) {
								Intent intent = new Intent(PictureModule.this,
										LossExportService.class);
								intent.putExtra("picGuid", _alPics
										.get(position).get_guId());
								intent.putExtra("picParentId", getId());
								intent.putExtra("lossGuid",
										Utils.getKeyValue("LOSSID"));
								intent.putExtra("ISIMAGEUPLOAD", true);
								startService(intent);
								Utils.showToast(PictureModule.this,
										"Image upload has started");
							} else {
								Utils.showToast(PictureModule.this,
										"Your previous upload request is in progress.  Retry later");
							}
						}

					}
				});

				final TextView tvNotesLink = (TextView) convertView .findViewById(R.id.txtPicNotes);

				// Queries the note on every bind. The link turns green when the picture has a note
				// and red when it has none.
				final String nts = getPictureNotes(_alPics.get(position).get_guId());
				if (!StringUtil.isEmpty(nts)) {
					setTextStateAvlNotes(tvNotesLink, _alPics.get(position).get_guId(), "Note", false);
					tvNotesLink.setVisibility(View.VISIBLE);
					tvNotesLink.setTextColor(Color.GREEN);
				} else {
					setTextStateAvlNotes(tvNotesLink, _alPics.get(position).get_guId(), "Note", false);
					tvNotesLink.setVisibility(View.VISIBLE);
					tvNotesLink.setTextColor(Color.RED);
				}
				// Opening the popup sets notesPopup, so the invalidate that follows redraws tiles
				// through the empty-tile branch of getView.
				tvNotesLink.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View paramView) {
						try {
							showNotesPopup(tvNotesLink, nts);
							_gridViewPic.invalidateViews();
						} 
						catch (Throwable err) {
							err.printStackTrace();
						}
					}
				});
			} else {

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.custompicgridview,
						null);
			}
			return convertView;
		}

		/**
		 * Lets code outside the adapter set the select-all checkbox.
		 */
		protected void checkBoxStatus(boolean isChecked) {
			checkAll.setChecked(isChecked);
		}

	}

	/**
	 * Runs downloadFromServer off the UI thread. Its _type and _id fields hide the activity's
	 * static ones; they are used only for the request header.
	 */
	class ImageDownloader extends AsyncTask<String, Integer, String> {
		ProgressScreenDialog pdlg;
		String _type;
		String _id;

		public ImageDownloader(String type, String id) {
			_type = type;
			_id = id;
		}

		/**
		 * The progress dialog is built on the parent tab activity. If that fails it stays null,
		 * and downloadFromServer and onPostExecute must allow for that.
		 */
		public void onPreExecute() {
			try {
				pdlg = new ProgressScreenDialog(getParent(),
						"Downloading Images");
				pdlg.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public String doInBackground(String... data) {
			downloadFromServer(_type, _id, pdlg);
			return "";
		}

		/**
		 * Rebuilds the tree because download counts change the node captions. A null dialog throws
		 * here and the catch absorbs it, which also skips the tree rebuild.
		 */
		public void onPostExecute(String result) {
			try {
				pdlg.dismiss();
				pdlg.cancel();
				buildTreeNodeInfo();
				setTabImage ();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				pdlg = null;
			}
		}
	}

	/**
	 * Picks the message for a missing selection from the clicked view. It acts only on views whose
	 * runtime class is exactly ImageView, and only when both the node id and type are set.
	 */
	private View.OnClickListener Image_OnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String msg = null;
			if (v == _imgCamera)
				msg = "Please select an area from the left side to take picture(s).";
			else if (v == _imgGallery)
				msg = "Please select an area from the left side to take picture(s) from gallery.";
			else
				msg = "Please select an area from the left side to download picture(s).";

			Class className = v.getClass();
			if (className == ImageView.class) {
				if (StringUtil.isEmpty(getId()))
					Utils.showSucessToastMessage(PictureModule.this, msg);
				else if (StringUtil.isEmpty(_type))
					Utils.showSucessToastMessage(PictureModule.this, msg);
				else {
					if (v == _imgCamera) {
						setPictureMode(0);
						final String camType = getCameraType();
						// A camera type of "APP" uses the in-app camera, which saves its own
						// pictures; any other value uses the native camera, whose result
						// onActivityResult stores.
						if ("APP".equalsIgnoreCase(camType)) {
							startCameraActivity();
							deleteLastPicId();
						}
						else
							loadNativeCamera();
					} else if (v == _imgGallery) {
						// Marks the pause caused by the chooser so onPause keeps the selected
						// node.
						_gallerySelected = true;
						UIUtils.setSelectorForImageView(_imgGallery,
										getResources().getDrawable(	R.drawable.gallery),
						getResources().getDrawable(R.drawable.galleryfocus));

						setPictureMode(1);
						startGalleryActivity();

					} else if (v == _imgPicDwld) {
						if (InetConnectionUtils
								.isInetConnectionAvailable(PictureModule.this)) {

							// Downloads for the selected node, unlike the download-all button.
							ImageDownloader idl = new ImageDownloader(getType(), getId());
							idl.execute("");

						} else {
							Utils.showToast(PictureModule.this,
									"Not connected to internet.  Retry later.");
						}
					} else if (v == _imgPicEdit) {
						try {

							editPicture();
						} catch (Throwable e) {
							e.printStackTrace();
						}

					} else if (v == _imgPicDel) {
						try {

							deletePictures();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	};

		private boolean _gallerySelected;

	ImageView ivUploadIcon = null;

	/**
	 * Level 0 is the loss. Other ids are tried against the tables in turn: a dry level, then a dry
	 * area, then a floor object (EQP), and anything else is treated as MMPOINT. With sketch
	 * display on, a current id ending in "@" is SKETCH before any lookup. That branch reads
	 * getId(), so the id must be set first.
	 */
	private String getParentType(int level, String id) {
		String type = "";
		if (level == 0)
			type = "LOSS";
		else {
			if (!GenericDAO.isDisplaySketch() ) {
				DryLevel dl = GenericDAO.getDryLevel(id);
				if (dl != null)
					type = "DRYLEVEL";
				else {
					DryArea da = GenericDAO.getDryArea(id, "1");
					if (da != null)
						type = "DRYAREA";
					else {
						FloorObject fo = GenericDAO.getFloorObject(id);
						if (fo != null)
							type = "EQP";
						else
							type = "MMPOINT";
					}
				}
			}
			else {
				if(getId().endsWith("@"))
					type = "SKETCH";
				else {
					DryLevel dl = GenericDAO.getDryLevel(id);
					if (dl != null)
						type = "DRYLEVEL";
					else {
						DryArea da = GenericDAO.getDryArea(id, "1");
						if (da != null)
							type = "DRYAREA";
						else {
							FloorObject fo = GenericDAO.getFloorObject(id);
							if (fo != null)
								type = "EQP";
							else
								type = "MMPOINT";
						}
					}
				}
			}
		}

		return type;
	}

	public void setId(String id){
		_id = id;
	}

	private void setType(int level, String id) {
		_type = getParentType(level, id);
	}

	public String getType() {
		return _type;
	}
	
	 
	private void setSelPos(int pos) {
		_selPos = pos;
	}
	
	private int getSelPos() {
		return _selPos;
	}

	String getId() {
		return _id;
	}

	
	
	private ArrayList<Bitmap> loadBitMap() {
		if (_alBitMap == null) {
			_alBitMap = new ArrayList<Bitmap>();
		}

		return _alBitMap;
	}


	/**
	 * Entry point for choosing a node. setId must run before setType because getParentType reads
	 * the stored id, and the grid reload uses both.
	 */
	public void showPictureOption(int level, String id, int pos) {

		setId(id);
		setType(level, id);
		setSelPos(pos);
		showPicturesInGridView();
	}

	private String getPath(Uri uri) {
		return FileUtils.getPath(this, uri);
	}

	/**
	 * Name is "<prefix>.<millis>.<hour>_<minute>.<loss name>", where the prefix is External for
	 * the loss and Utils.getFormattedName otherwise. Minutes are not zero-padded, so 14:05 on loss
	 * LossA gives "External.<millis>.14_5.LossA".
	 */
	private String buildFileName() {
		StringBuilder sb = new StringBuilder();

		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		String lossName = loss.get_loss_nm();
		Calendar cal = Calendar.getInstance();
		long millis = cal.getTimeInMillis();
		int hh = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		String tag = "";

		if ("LOSS".equalsIgnoreCase(_type)) {
			if (!StringUtil.isEmpty(tag))
				sb.append("External." + tag + "." + millis + "." + hh + "_"
						+ min + "." + lossName);
			else
				sb.append("External." + millis + "." + hh + "_" + min + "."
						+ lossName);

		} else {

			String temp = getFormattedName();
			if (!StringUtil.isEmpty(tag))
				sb.append(temp + "." + tag + "." + millis + "." + hh + "_"
						+ min + "." + lossName);
			else
				sb.append(temp + "." + millis + "." + hh + "_" + min + "."
						+ lossName);

		}

		return sb.toString();
	}

	private String getFormattedName() {
		return Utils.getFormattedName(_type, _id);
	}

	/**
	 * Copies the gallery file into the loss and node folder under a newly built name, then writes
	 * picture details into its EXIF description. It reads the source into one array sized to the
	 * file length. The path is returned even if copying failed, so the caller checks that the file
	 * exists.
	 */
	private String copyFile1(String galleryPath, String guid ) {
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		String _folderPath = Environment.getExternalStorageDirectory()
				.toString() + "/MICACAM/" + loss.get_loss_nm() + "/" + _type;
		File dir = new File(_folderPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String fileName = buildFileName();
		fileName = Utils.replaceInvalidChar(fileName);
		String path = String.format(_folderPath + "/%s.jpg", fileName);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {

			File fSrc = new File(galleryPath);
			byte[] data = new byte[(int) fSrc.length()];
			fis = new FileInputStream(fSrc);
			fis.read(data);

			fos = new FileOutputStream(path);
			fos.write(data);
			fos.flush();

			fos.close();
			fis.close();
			
			StringUtil su = new StringUtil();
			
			HashMap<String,String> picInfo = su.getFormmatedPicInfo(_id,guid,Utils.getKeyValue("LOSSID"));
			
			Utils.setImageDescriptionExifInfo(path, picInfo, _id,guid);
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			closeQuietly(fos);
			closeQuietly(fis);
		}

		return path;
	}

	/**
	 * Reads the first column named in filePathColumn from the first row of a content query,
	 * printing every column name on the way.
	 */
	private String getPath(Uri uri, String[] filePathColumn) {

		Cursor cursor = getContentResolver().query(uri, filePathColumn, null,
				null, null);

		for (int x = 0; x < cursor.getColumnCount(); x++)
			System.out.println(cursor.getColumnName(x));

		cursor.moveToFirst();

		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

		String imageEncoded = cursor.getString(columnIndex);

		if (cursor != null)
			cursor.close();
		return imageEncoded;
	}

	/**
	 * Branches on picmode, set when the capture started. The gallery branch also requires
	 * SELECT_PICTURE. The camera branch accepts any OK result and then relaunches the native
	 * camera, so shots continue until the user cancels.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Result code", String.valueOf(resultCode));
		int pictureMode = this.getPictureMode();

		if (pictureMode == 1) {
			if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE) {
				Uri selectedImageUri = data.getData();
				galleryImageURI = selectedImageUri;
				String selectedImagePath = null;
				
				// Content URIs are resolved to a file path through FileUtils, while file URIs
				// already carry the path.
				if (!galleryImageURI.toString().startsWith("file:")) {
					
					selectedImagePath = getPath(selectedImageUri);
				} else {
					String p = galleryImageURI.toString();
					selectedImagePath = galleryImageURI.getPath();
				}
				// Without a readable path or a selected node nothing is saved; the grid is
				// reloaded and a toast explains.
				if (StringUtil.isEmpty(selectedImagePath)
						|| StringUtil.isEmpty(_type) || StringUtil.isEmpty(_id)) {
					showPicturesInGridView();
					Utils.showToast(PictureModule.this,
							"Failed to retrieve file path.  Please select a node and try again.");
				}
				else {
					
					File fl = new File(selectedImagePath);
					if(fl.exists() && fl.canRead()) {
						String guid = StringUtil.getGuid();
						String path = copyFile1(selectedImagePath , guid);
						File fl2 = new File(path);
						if (fl2.exists()) {
							
							// Location is taken from the original gallery file and saved with
							// ISDATESAVED "1", while camera shots are saved with "0".
							float[] latLon = getLatLon(selectedImagePath);
							savePictureInTable(path, guid, latLon, "1");
							
							
							StringUtil su = new StringUtil();
							try {
								HashMap<String,String> picInfo = su.getFormmatedPicInfo(getId(),guid,Utils.getKeyValue("LOSSID"));
								Utils.setImageDescriptionExifInfo(path, picInfo, getId(),guid);
							} catch (Exception e) {
							}
							
							
						}																	
						showPicturesInGridView();
					}
					else {
						Utils.showToast(PictureModule.this,"Selected file does not exist or does not have read permission.");
					}
				}
			}

		} else if (pictureMode == 0) {
			if (resultCode == RESULT_OK) {				
				String guid = StringUtil.getGuid();
				float[] fs = { 0, 0 };
				float[] temp = getLatLon(_lastFilePath);
				savePictureInTable(_lastFilePath, guid,temp, "0");
				
				StringUtil su = new StringUtil();
				try {					
					HashMap<String,String> picInfo = su.getFormmatedPicInfo(getId(),guid,Utils.getKeyValue("LOSSID"));
					Utils.setImageDescriptionExifInfo(_lastFilePath, picInfo, getId(),guid);
				} catch (Exception e) {
				}
				
				
				showPicturesInGridView();
				loadNativeCamera();
			} else
				Utils.writeToLogFile("Result code from camera acivity is not ok\n");
		} else {
			// Any other mode is treated as a speech recognition result for the quick notes popup.
			// Only the first recognised phrase is used.
			if (qAction != null) {
				if (resultCode == RESULT_OK && data != null) {
					ArrayList<String> text = data .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (!text.isEmpty())
						qAction._etNotes.setText(text.get(0));
				}
			}
		}
	}

	
	 private float[] getLatLon(String imagefile) {
		   return Utils.getLatLon(imagefile);
	   }
	/**
	 * Fired by the select-all checkbox, whose state is copied to every tile.
	 */
	@Override
	public void onCheckedChanged(CompoundButton paramCompoundButton,
			boolean isChecked) {
		selectAll(isChecked);

	}

	/**
	 * Only on-screen tiles exist as grid children. Once i passes them, getChildAt yields null and
	 * the exception handler ends the loop, so only visible tiles change.
	 */
	private void selectAll(boolean chkState) {
		try {
			if(_gridViewPic==null || _gridViewPic.getAdapter()==null)
				return;
			int count = _gridViewPic.getAdapter().getCount();
			for (int i = 0; i < count; i++) {
				LinearLayout lv = (LinearLayout) _gridViewPic.getChildAt(i);
				CheckBox checkbox = (CheckBox) lv.findViewById(R.id.checkBox1);
				checkbox.setChecked(chkState);
			}
		}
		catch (Throwable err) {
			err.printStackTrace();
		}
	}

	/**
	 * Back returns to the home screen and consumes the key. Other keys return false without
	 * reaching the superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = false;
		if(keyCode==KeyEvent.KEYCODE_BACK)
			try {
				Utils.goToHomeScreen(getParent(), PictureModule.this);
				retval = true;
			}
			catch (Throwable err) {
				err.printStackTrace();
			}
		return retval;
	}
	

	/**
	 * Maps EXIF rotation tags to degrees. Normal, flipped or unreadable orientations give 0.
	 */
	public static int getBitmapOrientation(String path) {
		switch (getExifOrientation(path)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * An unreadable file leaves orientation at 0, which the caller maps to 0 degrees.
	 */
	private static int getExifOrientation(String mImagePath) {
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(mImagePath);
			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

		} catch (Throwable e) {

			e.printStackTrace();
		}
		Log.d("A", "got orientation " + orientation);
		return orientation;
	}

	/**
	 * Picks the saved or not-saved icon from the picture's upload flag in the database.
	 */
	private void setStatusIcon(ImageView iv, String picGuid) {		
		boolean picUploaded = isPicUploaded(picGuid);
		if (picUploaded)
			iv.setImageDrawable(getResources().getDrawable(R.drawable.prtemplatesaved));
		else
			iv.setImageDrawable(getResources().getDrawable(R.drawable.pretemplatenotsaved));

	}

	private boolean isPicUploaded(String picGuid) {
		 return GenericDAO.isPicUploaded(picGuid);
	}

	/**
	 * In in-app camera mode, leaving the screen for any reason other than the gallery chooser
	 * clears the selected node and the grid. In every case the background export timer is started.
	 */
	@Override
	public void onPause() {
		super.onPause();
		String cameraType = getCameraType();
		if("APP".equalsIgnoreCase(cameraType)) {
			if(!_gallerySelected) {
				_id = null;
				_gridViewPic.setAdapter(null);
			}
				
		}
		startTimer();
	}
	
	/**
	 * Starts the export timer only if uploads are required and no timer exists, so repeated pauses
	 * do not stack timers. The first run has zero delay.
	 */
	private void startTimer() {
		if (GenericDAO.isImageUploadRequired()) {
			if (CachedInfo._bgExptTimer == null) {
				BackgroundImageSender bis = new BackgroundImageSender(this,null);
				CachedInfo._bgExptTimer = new Timer();
				// runs every five minutes
				CachedInfo._bgExptTimer.scheduleAtFixedRate(bis, 0,
						300000L);
			}
		}
	}
	
	/**
	 * Registered only on buttonApply; it leads to exportAllIncludesExported when online and idle.
	 */
	@Override
	public void onClick(View v) {
		if (!InetConnectionUtils.isInetConnectionAvailable(this))
			Utils.showToast(this,"Internet connection is not available.  Retry later.");
		else {
			if (!LossExportService._isExporting) {
				exportAllIncludesExported();				
			} else {
				Utils.showToast(this,"Your previous upload request is in progress. Retry later.");
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * mParentType is set from the moved picture's row before the move dialog opens; mParentId
	 * changes only through setParentId.
	 */
	private String mParentId;
	private String mParentType;
	public PictureMoveDialog pd;

	/**
	 * Dismisses any open move dialog before opening one for this picture. If the picture row is
	 * not found, the parent type from the previous move is passed.
	 */
	protected void movePictures(String guId, View v) {

		if (pd != null) {
			pd.dismiss();
			pd.cancel();
			pd = null;
		}
		LossPictures lp = GenericDAO.getPictureInfo(guId);
		if (lp != null)
			mParentType = lp.get_parentType();
		pd = new PictureMoveDialog(PictureModule.this,
				guId, getParentType());
		pd.show();
	}

	
	protected void checkBoxStatus(boolean isChecked) {
		checkAll.setChecked(isChecked);
	}

	public String getParentId() {
		return mParentId;
	}

	public void setParentId(String value) {
		mParentId = value;
	}

	public String getParentType() {
		return mParentType;
	}

	/**
	 * Colours the pictures tab label green when the loss or any level, area or moisture point has
	 * a picture, and orange otherwise. The parent must be a TabActivity; any other parent makes
	 * the cast throw, which the catch absorbs.
	 */
	private void setTabImage() {
		try {
			TabActivity ta = (TabActivity) getParent();
			ViewGroup tabInidcator = (ViewGroup) ta.getTabHost()
					.getTabWidget()
					.getChildTabViewAt(CachedInfo._picTabActivity);
			if (tabInidcator != null) {

				TextView tv = (TextView) tabInidcator.getChildAt(1);

				ImageView childAt = (ImageView) tabInidcator.getChildAt(0);

				if (GenericDAO.isLossHasPicture()
						|| GenericDAO.isDryLevelHasPicture()
						|| GenericDAO.isDryAreaHasPicture()
						|| GenericDAO.isMoisturePointHasPicture()) {
					tv.setTextColor(Color.GREEN);
				} else {
					tv.setTextColor(IconUtils.getOrangeColor());
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves a new active, not-uploaded LOSSPIC row for the selected node. Without a node id or
	 * type it shows a toast and saves nothing. The creation time is stored both as a UTC string
	 * and as milliseconds parsed from that string. Insert errors are ignored.
	 */
	private void savePictureInTable(String selectedImagePath, String guid,float[] latLon, String dateSaved) {
			ContentValues cv = new ContentValues();
		
			
			String parentId = getId();
			if(StringUtil.isEmpty(parentId)) {
				Utils.showToast(this, "Failed to save image as parent node information is not available.");
				return;
			}
			String parentType = getType();
			if(StringUtil.isEmpty(parentType)) {
				Utils.showToast(this, "Failed to save image as parent node information is not available.");
				return;
			}
						
			cv.put("PARENT_ID_TX", parentId);
			cv.put("PARENT_TYPE", parentType);			
			cv.put("GUID_TX", guid);

			String strCreationDt = StringUtil.getUTCTime2();

			Date creationDate = DateUtil.convertToDate(strCreationDt);
			cv.put("TIMESTAMP", creationDate.getTime());			

			cv.put("PIC_PATH", selectedImagePath);
			cv.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
			cv.put("ISUPLOADED", "0");
			cv.put("ISSKETCHPAD", "0");
			cv.put("ACTIVE", "1");
			// latLon must hold at least two values: latitude at 0 and longitude at 1.
			cv.put("IMG_LAT",latLon[0]);
			cv.put("IMG_LON", latLon[1]);
			cv.put("ISDATESAVED", dateSaved);
			String notes = getNoteMessage();
			// The note saved with each new picture is the node breadcrumb built by getNoteMessage.
			cv.put("NOTE", notes);
			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("CREATION_DT", strCreationDt);
		
			try {
				DBInitializer.getDbHelper().insertRow("LOSSPIC", cv);
			}
			catch (Throwable err) {
			}
		
	}

	@Override
	public void uploadStarted(String picGuid, String path) {
		
	}

	@Override
	public void uploadFinished(String picGuid, String path) {
	
		
	}

	private String getCameraType() {
		return GenericDAO.getCameraType();
	}
	
	/**
	 * Builds a readable path to the selected node from the database. LOSS gives "External",
	 * DRYLEVEL gives the level name, and DRYAREA gives "<level>-><area>". SKETCH and unknown types
	 * give "". Any failed lookup, such as a missing parent record, is caught and also gives "".
	 */
	private String getNoteMessage() {
		String nts = "";

		try {
			String parentType = getType();

			if ("LOSS".equalsIgnoreCase(parentType)) {
				nts = "External";
			} else if ("DRYLEVEL".equalsIgnoreCase(parentType)) {
				String parentId = getId();
				DryLevel dl = GenericDAO.getDryLevel(parentId);
				nts = StringUtil.toString(dl.get_level_nm());
			} else if ("DRYAREA".equalsIgnoreCase(parentType)) {
				DryArea da = GenericDAO.getDryArea(getId(), "1");
				String daParent = da.get_parent_id_tx();
				DryLevel dl = GenericDAO.getDryLevel(daParent);
				nts = dl.get_level_nm() + "->" + da.get_area_nm();
			} else if ("MMPOINT".equalsIgnoreCase(parentType)) {
				MoistureMappingPoints mp = GenericDAO.getMoisturePoint(getId(), "1");
				String foUniqueId = mp.get_parentId();
				String ptTx = mp._point_tx;
				FloorObject fo = GenericDAO.getFloorObject(foUniqueId, "1");
				FloorObject fo1 = GenericDAO.getFloorObject(fo.get_parentId());
				DryLevel dl = GenericDAO.getDryLevel(fo1.get_parentId());
				// The point's floor object (fo) sits inside another floor object (fo1), whose
				// parent is the level. This gives, for example, "Level 1->Kitchen->Wall
				// A->MMPoint(3)".
				nts = dl.get_level_nm() + "->" + fo1.get_name() + "->" + fo.get_name()+"->MMPoint("+ptTx+")";
			} else if ("EQP".equalsIgnoreCase(parentType)) {
				// For equipment, a stored message is used first. Otherwise the floor object's
				// parent decides: a loss gives "External-><name>", a level gives
				// "<level>-><name>", and anything else gives "Equipment".
				nts = GenericDAO.getCameraNoteMessageForEquipment(getId());
				
				if (StringUtil.isEmpty(nts)) {
					FloorObject fo = GenericDAO.getFloorObject(getId());
					if (fo != null) {
						String parentId = fo.get_parentId();
						Loss ls = GenericDAO.getLoss(parentId, "1");
						if (ls != null)
							nts = "External" + "->" + fo.get_name();
						else {
							DryLevel dl = GenericDAO.getDryLevel(parentId);
							if (dl != null)
								nts = dl.get_level_nm() + "->" + fo.get_name();
							else
								nts = "Equipment";
						}
					} else
						nts = "Equipment";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			nts = "";
		}

		return nts;
	}
}
