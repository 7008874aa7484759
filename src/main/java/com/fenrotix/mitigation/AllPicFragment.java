/*
 * Runs the pictures screen of a loss: a tree lists the loss, dry levels, sketches, areas,
 * equipment, moisture points and external albums, and a grid shows thumbnails of the chosen node.
 * showPictureOption stores the node id and derived type in the static _id and _type, which the
 * capture, download, edit, delete and export actions read. Camera, gallery and video results come
 * back through onActivityResult and are recorded via CustomSQLHelper. Downloads run as LongThread
 * tasks on a thread pool and report to handleMessage on the main thread, which refreshes the grid
 * once every queued item has reported. Thumbnails fill a bitmap list that stays index-aligned with
 * the adapter's rows.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.camera.panorama.PanoramaActivity;
import com.fenrotix.mitigation.beans.DatesInfo;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.ExternalAlbum;
import com.fenrotix.mitigation.beans.ExternalLossPictures;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.IDryItem;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.PictureInfo;
import com.fenrotix.mitigation.beans.PictureTags;
import com.fenrotix.mitigation.beans.S3DownloadInfo;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TempDownloadPicInfo;
import com.fenrotix.mitigation.camera.CustomCameraActivity;
import com.fenrotix.mitigation.popupwindow.QuickActionNotesPopup;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.NotesPopup;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.FileUtils;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.ImageFileUtils;
import com.fenrotix.mitigation.util.ImageUtils;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.LossExportService_NoS3;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.data.PhotosDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AllPicFragment extends Fragment implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		BackgroundUploadNotifyListener, Handler.Callback, LongThread.Target {

	/**
	 * Path of the file the system camera is asked to write. loadNativeCamera sets it and
	 * onActivityResult reads it back when picture mode is 0. It is static, so a recreated fragment
	 * in the same process still sees it.
	 */
	public static String _lastFilePath = null;

	/**
	 * Request code sent with the system camera intent in loadNativeCamera. onActivityResult picks
	 * its branch by picture mode rather than by this code.
	 */
	final static int REQUEST_TAKE_PHOTO = 2;
	/**
	 * Keys for the selected node's id and type in the MPREFERENCES preferences. onResume reads
	 * them back when _id is empty, and savePictureInTable falls back to the id.
	 */
	private static final String PARENT_TYPE_KEY = "PARENT_TYPE";
	private static final String PARENT_ID_KEY = "PARENT_ID";

	private static final int CUSTOM_GALLERY = 900;

	private String getWorkFlow = "";
	/**
	 * Records which picker was launched last, for onActivityResult: 0 camera, 1 gallery, 2 video
	 * camera, and -1 until one of them starts.
	 */
	private int picmode = -1;

	Uri videoFileUri;

	private static final int SELECT_PICTURE = 1;

	/**
	 * GUIDs of the pictures from the latest grid load, in grid order. exportAll sends exactly this
	 * list, so it follows the selected node and the not-exported filter of that load.
	 */
	private ArrayList<String> _imageGuids = new ArrayList<String>();
	public NotesPopup notesPopup = null;

	QuickActionNotesPopup qAction;

	private Button _btnDownoadAll;

	private ArrayList<Bitmap> _alBitMap;

	private GridView _gridViewPic;
	private ArrayList<String> _alPicGuId;
	public PictureMoveDialog pd;
	ArrayList<NodeInfo> nodes;
	int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();

	ThreadPoolExecutor executor;

	LongThread longThread;

	int eqpNode4;

	/**
	 * Tree depths used when building nodes: 0 for the loss and external sources, 1 for dry levels,
	 * sketches and albums, 2 for areas, 3 for moisture points. Equipment sits one level below its
	 * parent. LEVEL_NUMBER is the depth count passed to TreeViewUtils, and buildTreeNodeInfo
	 * resets the last three before each build.
	 */
	int lossnode = 0;
	int levelnode = 1;
	int areanode = 2;
	int pointnode = 3;
	int LEVEL_NUMBER = 4;

	private ImageView _imgCamera, _imgGallery, _imgHome, _imgPano;

	private Button _exportAll, _expAll;

	private String mParentId;

	private String mParentType;

	private ImageView _imgPicEdit;
	private TextView headerText;

	private ImageView ivideo;
	
	private ImageView _imgPicDel;
	private ImageView _imgPicDwld;
	private TextView _btnInst;
	private CheckBox _cbNotExportedOnly;

	/**
	 * Id of the node selected in the tree, static and so shared by every instance. A trailing "@"
	 * marks a sketch node, and a "~" marks an external source or album node.
	 */
	public static String _id;

	private TableRow _trLegends;

	/**
	 * Parent type that getParentType derives from the selected node: LOSS, DRYLEVEL, DRYAREA,
	 * SKETCH, EQP or MMPOINT. It is static like _id.
	 */
	public static String _type;

	public static Uri galleryImageURI;

	private TreeViewList _treeViewPicture;

	private String _videoUrl;

	private ImageButton btnVideo;

	/**
	 * Set when the gallery or video picker opens, so that onPause with the APP camera type does
	 * not clear _id while the picker is on screen. showLayout resets it.
	 */
	private boolean _gallerySelected = false;
	private CheckBox checkAll;

	String[] instructions = null;

	/**
	 * Download progress: totalCount items queued, curCount reported back to handleMessage,
	 * successCount reported as completed. Both download methods reset curCount and successCount
	 * before queuing.
	 */
	private int curCount = 0;
	private int totalCount = 0;
	private int successCount = 0;

	/**
	 * Position of the selected tree node. It is passed to the annotate screen as "pos".
	 */
	private int _selPos;

	private ImageAdapter imgAdapter;

	ProgressScreenDialog pdlg;

	Handler handler;

	private View RootView;

	/**
	 * True when the loss has at least one external album source. The Download All button then
	 * shows a notice before it starts.
	 */
	private boolean hasExternalPhotos;

	/**
	 * True when the selected node id contains "~". It switches grid loading, editing, notes lookup
	 * and downloading over to the external photo tables.
	 */
	private boolean isExternalPhoto;

	LinkedBlockingQueue linkedBlockingQueue;

	private boolean pictureFound;

	/**
	 * Drops pending downloads and interrupts running ones. The executor is created only in
	 * onCreate, so after this it takes no new tasks.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		shutDownExecutorService();
	}

	/**
	 * Runs on the main thread, because every Handler aimed at this callback is built on the main
	 * looper. Each message counts as one finished item, success or not. A message whose obj text
	 * contains "COMPLETED" in any case also counts as a success. Example: totalCount 5, four
	 * completed messages and one empty message for a missing external row give curCount 5 and
	 * successCount 4. The refresh then runs and, for an album, the failure toast appears.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		curCount++;

		if (msg != null && msg.obj != null) {
			String _result = msg.obj.toString();
			if (_result.toUpperCase().contains("COMPLETED")) {
				successCount++;
			}
		}

		TextView tv = (TextView) RootView
				.findViewById(R.id.textViewServerCount);
		tv.setVisibility(View.VISIBLE);
		tv.setText("Downloading file " + curCount + " of " + totalCount);

		// The refresh runs once, when the number of reported items equals the number queued. The
		// finally block clears _isDownloading even if the refresh throws, so downloads can start
		// again.
		if (curCount == totalCount) {
			try {
				progressBar.setVisibility(View.INVISIBLE);
				tv.setVisibility(View.INVISIBLE);
				setTabImage();

				// getActivity() is null once the fragment is detached, and then the database
				// clean-up and grid reload are skipped. The grid reload also needs a selected
				// node.
				if (getActivity() != null) {
					updateParentTypes();
					if (!StringUtil.isEmpty(_id)) {
						showPicturesInGridView();
					}
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				pdlg = null;
				_isDownloading = false;
			}
			Log.d("picture", "download completed..." + successCount);


			// Partial failure is reported here only for external albums. The toast is posted to
			// the UI thread, and the flag is cleared again inside it.
			if (totalCount != successCount && isExternalPhoto) {
				_displayDownloadLossMessage = true;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Utils.showToast(getActivity(),getString(R.string.external_photos_download_failed));
						_displayDownloadLossMessage = false;
					}
				});
			}
		}

		return true;
	}

	public ProgressBar progressBar;

	/**
	 * Raised when an external download had a failed item. showAlertWithDownloadMessage uses it to
	 * pick the external-failure text.
	 */
	private boolean _displayDownloadLossMessage;

	/**
	 * Stops a second download from starting while one is still being counted. The download methods
	 * set it, and it is cleared when handleMessage sees the last item or when nothing was queued.
	 */
	boolean _isDownloading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_isDownloading = false;

		linkedBlockingQueue = new LinkedBlockingQueue();
		// A fixed pool of twice the core count, for example 8 threads on a 4-core device. Core and
		// maximum sizes are equal and the queue is unbounded, so extra tasks wait in the queue
		// instead of being rejected. The queue is kept in a field so shutDownExecutorService can
		// clear it.
		executor = new ThreadPoolExecutor(NUMBER_OF_CORES * 2,
				NUMBER_OF_CORES * 2, 60, TimeUnit.SECONDS, linkedBlockingQueue);
	}

	/**
	 * RootView must be assigned first, because every later findViewById, including those in
	 * showLayout, goes through it. The progress bar is looked up after the screen is built.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		RootView = inflater.inflate(R.layout.picturemodule, container, false);

		showLayout();

		progressBar = (ProgressBar) RootView.findViewById(R.id.progressBar);
		progressBar.setVisibility(View.INVISIBLE);

		return RootView;
	}

	/**
	 * Clears every key in MPREFERENCES, including the saved parent id and type that onResume would
	 * restore.
	 */
	public void clearSharedPreference() {
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"MPREFERENCES", 0);
		SharedPreferences.Editor e = prefs.edit();
		e.clear();
		e.commit();
		prefs.getAll().clear();
	}

	/**
	 * Restores the node from preferences when _id is empty, for example after onPause cleared it.
	 * It then recolours the tab, scrolls the tree to the node and reloads the grid.
	 */
	@Override
	public void onResume() {

		super.onResume();

		SharedPreferences prefs = getActivity().getSharedPreferences("MPREFERENCES", 0);

		if (StringUtil.isEmpty(_id)) {
			_id = prefs.getString(PARENT_ID_KEY, "");
			_type = prefs.getString(PARENT_TYPE_KEY, "");
		}

		try {
			setTabImage();
		} catch (Exception ee) {
			ee.printStackTrace();
		}

		// nodes is null if the tree build failed. The exception is caught and logged, and the
		// finally block still reloads the grid.
		try {

			int count = nodes.size();
			String id;
			for (int i = 0; i < count; i++) {
				id = StringUtil.toString(nodes.get(i).getId());
				if (id.equalsIgnoreCase(_id)) {
					_treeViewPicture.smoothScrollToPosition(i);
					break;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {

			if (!StringUtil.isEmpty(_id)) {
				showPicturesInGridView();
			}
		}

	}

	/**
	 * The order matters. initializeAllView assigns the views that setNoOfPicturesInaRow and
	 * attachListener use, and buildTreeNodeInfo fills nodes before highlightNode scrolls through
	 * them.
	 */
	private void showLayout() {


		try {
			_videoUrl = GenericDAO.getVideoLink("MOD_PICTURE");
		} catch (Exception ee) {
		}

		stopImageExportService();
		Utils.setKeyValue("QUICKMENUINDEX",
				String.valueOf(CachedInfo._picTabActivity));
		CachedInfo._usedQuickLinks = QuickmenuTabActivity.class;
		initializeAllView();
		setNoOfPicturesInaRow();
		attachListener();
		buildTreeNodeInfo();
		highlightNode();

		_gallerySelected = false;

		setTabImage();

	}

	/**
	 * Cancels the shared background export timer held in CachedInfo, if one is set, and drops the
	 * reference so the next check finds none.
	 */
	private void stopImageExportService() {

		if (CachedInfo._bgExptTimer != null) {
			CachedInfo._bgExptTimer.cancel();
			CachedInfo._bgExptTimer = null;
		}

	}

	/**
	 * Scrolls the tree to the first node whose id matches the selected id, ignoring case. Nothing
	 * happens when nothing matches, and a null nodes list is caught and logged.
	 */
	public void highlightNode() {

		try {
			int count = nodes.size();
			String id;
			for (int i = 0; i < count; i++) {
				id = StringUtil.toString(nodes.get(i).getId());
				if (id.equalsIgnoreCase(getIImageId())) {
					try {
						_treeViewPicture.smoothScrollToPosition(i);
					} catch (Throwable th) {
						th.printStackTrace();
					}
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uses two grid columns on displays whose diagonal is under 9 inches and otherwise keeps the
	 * column count from the layout.
	 */
	private void setNoOfPicturesInaRow() {

		DisplayMetrics metrics = UIUtils.getDisplayMetrics(getActivity());
		if (metrics != null) {

			float yinch = metrics.ydpi;
			float xinch = metrics.xdpi;

			float widthInInches = (metrics.widthPixels / xinch);
			float heightInInches = (metrics.heightPixels / yinch);

			// Example: 1080 by 1920 pixels at 420 dpi on both axes is about 2.57 by 4.57 inches.
			// That is a diagonal of about 5.24, truncated to 5, which is under 9.
			double sizeInInches = Math.sqrt((widthInInches * widthInInches)
					+ (heightInInches * heightInInches));

			int diagnalSize = (int) sizeInInches;
			if (diagnalSize < 9) {
				_gridViewPic.setNumColumns(2);
			}

		}

	}

	/**
	 * Clears the waiting downloads first and then interrupts running ones with shutdownNow.
	 * Afterwards ThreadPoolExecutor refuses new tasks. RootView must be non-null, since the method
	 * also hides the download counter text.
	 */
	public void shutDownExecutorService() {
		if (linkedBlockingQueue != null) {
			linkedBlockingQueue.clear();
		}
		if (executor != null) {
			executor.shutdownNow();
		}

		TextView tv = (TextView) RootView
				.findViewById(R.id.textViewServerCount);
		tv.setVisibility(View.GONE);

	}

	/**
	 * Five action icons share Image_OnClick, which tells them apart by view identity. The
	 * select-all box is handled by this fragment's onCheckedChanged, and the panorama icon is
	 * hidden.
	 */
	private void attachListener() {

		_imgCamera.setOnClickListener(Image_OnClick);
		_imgGallery.setOnClickListener(Image_OnClick);
		_imgPicDwld.setOnClickListener(Image_OnClick);

		_imgPicEdit.setOnClickListener(Image_OnClick);
		_imgPicDel.setOnClickListener(Image_OnClick);
		_imgHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.goToHomeScreen(getActivity(), getActivity());
			}
		});

		checkAll.setOnCheckedChangeListener(this);
		_imgPano.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		_imgPano.setVisibility(View.GONE);

	}

	/**
	 * Shared click handler for camera, gallery, single download, edit and delete. Every action
	 * needs a selected node id and type; without them it shows the hint for that action and starts
	 * nothing.
	 */
	private View.OnClickListener Image_OnClick = new View.OnClickListener() {

		public void onClick(View v) {

			String inst = "Please select an area from the left side to download picture(s).";
			if (v == _imgCamera) {
				inst = "Please select an area from the left side to take picture(s).";
			} else if (v == _imgGallery) {
				inst = "Please select an area from the left side to take picture(s) from gallery.";
			}

			if (StringUtil.isEmpty(getIImageId())) {
				Utils.showSucessToastMessage(getActivity(), inst);
				return;
			}

			if (StringUtil.isEmpty(_type)) {
				Utils.showSucessToastMessage(getActivity(), inst);
				return;
			}

			if (v == _imgCamera) {
				setPictureMode(0);
				// The camera type setting chooses between the in-app camera and the system camera.
				// For the in-app camera the temp.txt marker is removed after launch.
				if ("APP".equalsIgnoreCase(getCameraType())) {
					startCameraActivity();
					deleteLastPicId();
				} else {
					loadNativeCamera();
				}
			} else if (v == _imgGallery) {
				setPictureMode(1);
				startGalleryActivity();
				_gallerySelected = true;
			} else if (v == _imgPicDwld) {
				// Downloads for the selected node only, and only when online and no earlier
				// download is still being counted.
				if(InetConnectionUtils.isInetConnectionAvailable(getActivity())){
					if(!_isDownloading){
						new ImageDownloader(getType(), getIImageId()).execute("");

					}else{
						Utils.showToast(getActivity(), "Previous download request is in progress.  Retry later.");
					}
				}else{
					Utils.showToast(getActivity(), "Not connected to internet.  Retry later.");
				}

			} else if (v == _imgPicEdit) {
				try {
					editPicture();
				} catch (Throwable th) {
					th.printStackTrace();
				}
			} else if (v == _imgPicDel) {
				try {
					deletePictures();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};
	/**
	 * Numbers the queued download tasks from 1. A skipped external item also uses up a number, as
	 * the what of its empty message.
	 */
	int threadCounter = 0;
	int mediaType = 0;

	/**
	 * Confirms and soft-deletes one picture. DeletePictureConfirmAction does the work and then
	 * rebuilds the screen.
	 */
	private void showDeletePicsConfirmDialog(String picGuId) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage(Messages.DEL_PIC);
		dialog.setPositiveButton("Yes", new DeletePictureConfirmAction(picGuId));
		dialog.setNegativeButton("No", null);
		dialog.show();

	}

	private class DeletePictureConfirmAction implements
			DialogInterface.OnClickListener {
		String picGuId;

		public DeletePictureConfirmAction(String picGuId) {
			this.picGuId = picGuId;
		}

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// The views, listeners and tree are rebuilt after the delete because node labels carry
			// picture counts. The grid is then reloaded and the tree scrolled back to the selected
			// node.
			deletePictures(picGuId);
			showPicturesInGridView();
			initializeAllView();
			setNoOfPicturesInaRow();
			attachListener();
			buildTreeNodeInfo();

			showPicturesInGridView();

			try {
				int count = nodes.size();
				String id;
				for (int i = 0; i < count; i++) {
					id = StringUtil.toString(nodes.get(i).getId());
					if (id.equalsIgnoreCase(_id)) {
						_treeViewPicture.smoothScrollToPosition(i);
						break;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Batch version used by the toolbar delete. Every GUID is soft-deleted first, then views, tree
	 * and grid are rebuilt once.
	 */
	private void showDeletePicsConfirmDialog(final ArrayList<String> alpicGuid) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage(Messages.DEL_PIC);
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				for (String picGuId : alpicGuid) {
					deletePictures(picGuId);
				}

				showPicturesInGridView();
				initializeAllView();
				setNoOfPicturesInaRow();
				attachListener();
				buildTreeNodeInfo();
				showPicturesInGridView();

			}
		});
		dialog.setNegativeButton("No", null);
		dialog.show();

	}

	/**
	 * Collects the GUIDs of the checked grid boxes and opens the editor only when exactly one is
	 * checked.
	 */
	protected void editPicture() {

		loadPicGuId().clear();
		CheckBox cb;

		if (_gridViewPic != null) {
			// get the list of picture guids
			int count = _gridViewPic.getChildCount();
			for (int i = 0; i < count; i++) {
				cb = (CheckBox) ((LinearLayout) _gridViewPic.getChildAt(i))
						.findViewById(R.id.checkBox1);
				// GridView.getChildAt covers only the item views currently laid out, so only
				// on-screen pictures are collected. Each checkbox tag holds the picture GUID set
				// in ImageAdapter.getView.
				if (cb.isChecked()) {
					loadPicGuId().add(cb.getTag().toString());
				}
			}
		}

		if (loadPicGuId().size() == 0) {
			Utils.showSuccessMessage(getActivity(),
					"Please select a picture to edit");
		} else if (loadPicGuId().size() == 1) {
			editSelectedPicture(loadPicGuId().get(0));
		} else {
			Utils.showSuccessMessage(getActivity(),
					"Multiple picture(s) can not be edited");
		}

	}

	/**
	 * Returns the stored path of an active picture row, or an empty string when none matches. A
	 * row counts as active when ACTIVE is null, "1" or "true" in any case.
	 */
	private String getImagePath(String guidTx) {
		String sql = "SELECT PIC_PATH,NOTE,TAG FROM LOSSPIC WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE)='TRUE') ";
		String picPath = "";
		LossPictures pic = GenericDAO.getPicturePath(sql, guidTx);
		if (pic != null) {
			picPath = pic.get_picPath();
			pic.get_notes();
		}
		return picPath;
	}

	/**
	 * Videos open in VideoViewerActivity. Everything else opens in ImageAnnotateActivity with
	 * location, orientation, parent node, notes and tag. External pictures are read from the
	 * external photo tables by loss id and GUID.
	 */
	private void editSelectedPicture(String picGuId) {
		String notes = "";
		String sql = "SELECT PIC_PATH,NOTE,TAG FROM LOSSPIC WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE)='TRUE') ";
		LossPictures pic = null;
		String picPath = "";

		if (!isExternalPhoto) {
			pic = GenericDAO.getPicturePath(sql, picGuId);
		} else {
			pic = PhotosDAO.getExternalPictureInfo(Utils.getKeyValue("LOSSID"), picGuId);
		}

		if (pic != null) {
			picPath = pic.get_picPath();
			notes = pic.get_notes();
		}

		if (StringUtil.isEmpty(picPath)) {
			Utils.showSuccessMessage(getActivity(),
					"Selected picture path not found!");
			return;
		} else if (Utils.isVideoFile(picPath)) {
			try {

				new File(picPath);

				Intent intent = new Intent(getActivity(),
						VideoViewerActivity.class);
				intent.putExtra("VideoURL", picPath);

				getActivity().startActivity(intent);

				SharedPreferences.Editor edit = getActivity().getSharedPreferences(
						"MPREFERENCES", 0).edit();
				edit.putString(PARENT_ID_KEY, getIImageId());
				edit.putString(PARENT_TYPE_KEY, getType());

				edit.commit();
			} catch (Throwable th) {
				th.printStackTrace();
			}
		} else {
			ImageAnnotateActivity._zoomIn = false;
			Intent intent = new Intent(getActivity(),
					ImageAnnotateActivity.class);

			// Latitude and longitude come from the file. A null or empty result sends "0" for
			// both.
			float[] latLon = getLatLon(picPath);
			if (latLon != null && latLon.length > 0) {
				intent.putExtra("latitude", String.valueOf(latLon[0]));
				intent.putExtra("longitude", String.valueOf(latLon[1]));
			} else {
				intent.putExtra("latitude", "0");
				intent.putExtra("longitude", "0");
			}

			intent.putExtra("ImagePath", picPath);
			intent.putExtra("Edit", "true");

			int bitmapOrientation = Utils.getBitmapOrientation(picPath);
			intent.putExtra("orientation", bitmapOrientation);

			String picId = getIImageId();
			String picType = getType();

			// With no node selected, the parent id and type are taken from the picture row itself.
			// A trailing "@" is then removed, so "abc@" becomes "abc".
			if (StringUtil.isEmpty(picId)) {
				LossPictures pictureInfo = GenericDAO.getPictureInfo(picGuId);
				picId = pictureInfo.get_parentId();
				picType = pictureInfo.get_parentType();
			}

			if (picId.endsWith("@")) {
				picId = picId.substring(0, picId.length() - 1);
			}

			if (StringUtil.isEmpty(picId) || StringUtil.isEmpty(picType)) {
				Utils.showToast(getActivity(), "Failed to proceed as parent node information is not available.\n Please select a node and try again.");
				return;
			}

			intent.putExtra("Id", picId);
			intent.putExtra("Type", picType);
			intent.putExtra("pos", getSelPos());
			intent.putExtra("WorkFlow", getWorkFlow);
			intent.putExtra("lossPicNotes", notes);
			intent.putExtra("imposeTime", false);
			intent.putExtra("TAG", pic.get_tag());
			intent.putExtra("IMAGE_GUID", picGuId);
			if (isExternalPhoto) {
				intent.putExtra("ExternalPhoto", true);
			}
			Utils.changeActivity(getActivity(), intent);
		}
	}

	/**
	 * Soft delete: ACTIVE becomes 0, so the active filters used by the lookups here no longer
	 * return the row. The loss timestamp is bumped and the tab colour refreshed. Database errors
	 * are swallowed.
	 */
	private void deletePictures(String picGuId) {
		String sql = "SELECT PIC_PATH,NOTE FROM LOSSPIC WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE)='TRUE') ";

		GenericDAO.getPicturePath(sql, picGuId);

		try {
			sql = "UPDATE LOSSPIC SET ACTIVE = 0 WHERE GUID_TX=? ";
			DBInitializer.getDbHelper().tryExecuteWithArgs(sql, picGuId);

			Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

		} catch (Throwable th) {

		}
		setTabImage();
	}

	/**
	 * Gathers the checked GUIDs the same way editPicture does, and asks for confirmation when at
	 * least one is checked.
	 */
	protected void deletePictures() {
		loadPicGuId().clear();
		CheckBox cb;

		if (_gridViewPic != null) {
			// get the list of picture guids
			int count = _gridViewPic.getChildCount();
			for (int i = 0; i < count; i++) {
				cb = (CheckBox) ((LinearLayout) _gridViewPic.getChildAt(i))
						.findViewById(R.id.checkBox1);
				if (cb.isChecked()) {
					loadPicGuId().add(cb.getTag().toString());
				}
			}
		}

		if (loadPicGuId().size() == 0) {
			Utils.showSuccessMessage(getActivity(),
					"Please select picture(s) to delete");
		} else {
			try {
				showDeletePicsConfirmDialog(loadPicGuId());
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	/**
	 * Item 0 (Cancel) matches no case and only closes the list. Items 1 and 2 set gallery mode and
	 * mark the gallery as selected.
	 */
	private void showGalleryOptions() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] items = { "Cancel", "Use System Default Gallery",
				"Use MICA Custom Gallery" };
		builder.setTitle("Select an option");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 1:
					setPictureMode(1);
					startGalleryActivity();
					_gallerySelected = true;
					break;
				case 2:
					setPictureMode(1);
					startCustomGalleryActivity();
					_gallerySelected = true;
					break;
				}
			}
		});
		builder.show();
	}

	private void startCustomGalleryActivity() {
	}

	/**
	 * Deletes temp.txt from the external storage root if it is there; any failure is ignored.
	 */
	private void deleteLastPicId() {

		try {

			String path = Environment.getExternalStorageDirectory()
					+ "/temp.txt";

			File file = new File(path);

			if (file.exists()) {
				file.delete();
			}

		} catch (Throwable th) {
		}

	}

	/**
	 * Renames old parent types in LOSSPIC: DRY_LEVEL becomes DRYLEVEL and DRY_AREA becomes
	 * DRYAREA. The first update has its own catch, so a failure there does not stop the second.
	 */
	private void updateParentTypes() {

		try {
			DBHelper helper = DBInitializer.getDbHelper();

			String sql = "UPDATE LOSSPIC SET PARENT_TYPE='DRYLEVEL' WHERE PARENT_TYPE='DRY_LEVEL'";

			try {
				helper.executeWithArgs(sql);
			} catch (Throwable th) {

			}

			sql = "UPDATE LOSSPIC SET PARENT_TYPE='DRYAREA' WHERE PARENT_TYPE='DRY_AREA'";
			helper.executeWithArgs(sql);

		} catch (Throwable th) {
		}

	}

	/**
	 * Builds the request body, for example ParentType DRYAREA, ParentId abc, and ProjectId the
	 * loss GUID. requestId is a single picture GUID when a tile without a path was tapped and null
	 * otherwise; it goes through StringUtil.toString.
	 */
	private String getBodyXmlForPictureDownload(String inspectionId,
			String parentId, String parentType, String requestId) {

		StringBuilder sb = new StringBuilder();
		sb.append("<ServiceDataModels><REQUEST_PICTUREINFO>");

		sb.append("<ParentType>");
		sb.append(parentType);
		sb.append("</ParentType>");

		sb.append("<ParentId>");
		sb.append(parentId);
		sb.append("</ParentId>");

		sb.append("<RequestIds>");
		sb.append(StringUtil.toString(requestId));
		sb.append("</RequestIds>");

		sb.append("<ProjectId>");
		sb.append(inspectionId);
		sb.append("</ProjectId>");

		sb.append("</REQUEST_PICTUREINFO></ServiceDataModels>");

		return sb.toString();
	}

	/**
	 * Header for the GETCLOUDPICTURE request, built from the signed-in supervisor's credentials
	 * and account values plus the parent id and type. Only the franchise is XML-escaped here.
	 */
	private String getHeader(String parentType, String parentId) {
		return StringUtil.getPictureUrlHeaderV2(getActivity(),
				SupervisorInfo.supervisor_name,
				SupervisorInfo.supervisor_password,
				"GETCLOUDPICTURE",
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey, parentId, parentType);
	}

	/**
	 * Queues one LongThread per item of an external album; an item without its local row counts
	 * as a failed download. parentId must look like
	 * "<part>~<album>": the split reads index 1 outside the try block, and "guid~".split("~") has
	 * only one element. changeIconsVisibility hides the download icon on level-0 external nodes,
	 * whose ids end in "~".
	 */
	private synchronized void downloadExternalPhotos(String parentType, String parentId, final ProgressScreenDialog pdlg) {

		String[] vals = parentId.split("~");
		String extSystem = vals[0];
		String extAlbumId = vals[1];
		String clientId = PhotosDAO.getExternalSource(extSystem, extAlbumId);

		// The shared counters are reset before queuing, so handleMessage counts this batch from
		// zero. totalCount is set from the album listing below.
		_isDownloading = true;
		curCount = 0;
		successCount = 0;
		_displayDownloadLossMessage = false;

		try{
			final ArrayList<S3DownloadInfo> vinfos = ImageUtils
					.extractExternalAlbumContentDownloadInfo(clientId, extAlbumId).first;

			totalCount = vinfos.size();
			threadCounter = 1;

			if (totalCount > 0) {

				for (S3DownloadInfo inf : vinfos) {
					final String fileUrl = inf.getDownloadUrl();
					final String guId = inf.getId();
					final int _mediaType = inf.getMediaType();

					LossPictures ext = PhotosDAO.getExternalAlbumPhoto(clientId, extAlbumId, guId);
					if (ext == null) {
						_displayDownloadLossMessage = true;
						// A listed item with no local row is reported at once as an empty message
						// on the main looper, so handleMessage still reaches totalCount. Its obj
						// is null, so it does not count as a success.
						new Handler(Looper.getMainLooper(), this).sendEmptyMessage(threadCounter++);
						continue;
					}

					Loss lossInfo = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

					// Media type 1 is stored as an .mp4 video; any other type is stored as a .jpg
					// image.
					String extension = _mediaType == 1?".mp4":".jpg";
					String fileType = _mediaType == 1?"Video":"Image";

					final String outputFilePath = ImageFileUtils.createvFilePath(ext.get_parentType(), lossInfo.get_loss_nm(), fileType.toLowerCase(), extension, ext.get_parentId());

					final int threadNo = threadCounter;
					// The LongThread and its Handler are built on the UI thread because new
					// Handler(callback) binds to the calling thread's Looper, and this method runs
					// on an AsyncTask worker that has none. threadNo is copied to a final local so
					// each task keeps its own number.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							longThread = new LongThread(threadNo, outputFilePath, fileUrl, guId, _mediaType, AllPicFragment.this, new Handler(AllPicFragment.this));
							executor.execute(longThread);
						}
					});
					threadCounter++;
				}
			} else {
				_isDownloading = false;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.INVISIBLE);
						showError();
					}
				});
			}
		} catch (Throwable th) {
		}
	}
	/**
	 * Asks the service for download links under a parent node, or for one picture when requestId
	 * is set. It queues one LongThread per link that has a local LOSSPIC row. It runs on an
	 * ImageDownloader worker and returns once the tasks are queued; handleMessage tracks
	 * completion.
	 */
	private synchronized void downloadFromServer(String parentType, String parentId, ProgressScreenDialog pdlg, String requestId) {

		System.out.println("download from server running...");

		_isDownloading = true;

		curCount = 0;
		successCount = 0;

		Loss lossInfo = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

		StringBuilder urlXml = new StringBuilder();
		urlXml.append(Constants.SERIVCE_URL);
		urlXml.append("?header=");

		// Sketch node ids end in "@", and the server is asked with the plain id.
		if (parentId.endsWith("@")) {
			parentId = parentId.substring(0, parentId.length() - 1);
		}
		urlXml.append(getHeader(parentType, parentId));

		String bodyXml = getBodyXmlForPictureDownload(lossInfo.get_guid_tx(), parentId, parentType, requestId);

		urlXml.append("&footer=");
		urlXml.append("URL");

		try {

			String response = HttpUtils.getHttpPostResponse(urlXml.toString(), bodyXml);
			// A response without a "<Table1>" element is treated as no files: the busy flag is
			// cleared and an error toast is shown.
			final int startIndex = response.indexOf("<Table1>");

			if (startIndex < 0) {
				_isDownloading = false;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.INVISIBLE);
						showError();
					}
				});
				return;
			}

			// The parsed links set totalCount. A null or empty list is reported the same way as an
			// empty response.
			final ArrayList<S3DownloadInfo> vinfos = ParsingUtil.getS3DownloadInfo(response);

			if (vinfos != null && !vinfos.isEmpty()) {

				totalCount = vinfos.size();
				threadCounter = 1;

				for (S3DownloadInfo inf : vinfos) {
					final String fileUrl = inf.getDownloadUrl();
					final String guId = inf.getId();
					final int _mediaType = inf.getMediaType();

					// Each link is matched to its local row by GUID, which supplies the parent
					// type and id used for the output path.
					LossPictures ext = GenericDAO.getPictureParentIdAndType(guId);
					if (ext != null) {

						String extension = _mediaType == 1?".mp4":".jpg";
						String fileType = _mediaType == 1?"Video":"Image";

						final String outPutlFilePath = ImageFileUtils.createvFilePath(ext.get_parentType(), lossInfo.get_loss_nm(), fileType.toLowerCase(), extension, ext.get_parentId());
						Log.d("processing file", outPutlFilePath);
						final int threadNo = threadCounter;

						// Created on the UI thread so each Handler binds to the main looper, for
						// the same reason as in downloadExternalPhotos.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								longThread = new LongThread(threadNo, outPutlFilePath, fileUrl, guId, _mediaType, AllPicFragment.this, new Handler(AllPicFragment.this));
								executor.execute(longThread);

							}
						});

						threadCounter++;
					} else {
						_isDownloading = false;
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressBar.setVisibility(View.INVISIBLE);
								showAlertWithDownloadMessage();
							}
						});

					}
				}

			} else {
				_isDownloading = false;
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.INVISIBLE);
						showError();
					}
				});
				return;
			}

		} catch (Throwable th) {
			th.printStackTrace();
		}

	}

	/**
	 * Picks the external-album text or the general failure text from _displayDownloadLossMessage
	 * and isExternalPhoto. Confirming stops all downloads and closes the activity.
	 */
	private void showAlertWithDownloadMessage() {

		String message;
		if (_displayDownloadLossMessage && isExternalPhoto) {
			message = getString(R.string.external_photos_download_failed);
		} else {
			message = getString(R.string.mica_photos_download_failed);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Info");
		builder.setMessage(message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				shutDownExecutorService();
				getActivity().finish();
			}
		});
		builder.show();

	}

	private void showError() {
		Utils.showToast(getActivity(),
				"Failed to download all files, or files not found in server");
	}

	/*
	 * Stores the local path of a downloaded image, in LOSSPIC for MICA pictures
	 * or in the external photo collection for external pictures.
	 */
	public void updateCameraImage(String guid, String path, int mediaType) {
		// Local pictures get the path plus ISUPLOADED "1", VERSION 0 and CLOUD_UPLOAD_STATUS 4,
		// with a fresh UTC timestamp. External pictures only get LocalPath in
		// ExternalPhotoCollection, keyed by PhotoId. Errors are logged, not rethrown.
		if (!isExternalPhoto) {
			ContentValues values = new ContentValues();
			String sql = "GUID_TX=? ";
			String[] args = { guid };

			values.put("PIC_PATH", path);
			values.put("ISDATESAVED", 1);
			values.put("MEDIA_TYPE", mediaType);
			values.put("VERSION", 0);
			values.put("ISUPLOADED", "1");
			values.put("CLOUD_UPLOAD_STATUS", 4);
			values.put("CLOUD_UPLOAD_STATUS_TS", StringUtil.getUTCTime2());

			try {
				DBHelper dbHelper = DBInitializer.getDbHelper();
				Log.d("status", "" + dbHelper.updateRow2("LOSSPIC", values, sql, args));
			} catch (Throwable th) {
				th.printStackTrace();
			}
		} else {

			ContentValues values = new ContentValues();
			String sql = "PhotoId=? ";
			String[] args = { guid };

			values.put("LocalPath", path);

			try {
				DBHelper dbHelper = DBInitializer.getDbHelper();
				Log.d("status", "" + dbHelper.updateRow2("ExternalPhotoCollection", values, sql, args));
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	/**
	 * Fetches a node's pictures as one zip stream. Image and video entries are written to
	 * timestamp-named files in the external storage root and listed with their GUID, and an XML
	 * entry is saved as picinfo.xml. The finally block passes whatever was saved to
	 * updateNoteInfo2, even after a failure.
	 */
	private void downloadFromServer2(String type, String id,
			ProgressScreenDialog pdlg) {

		ZipInputStream zis = null;
		String tmpFile = "";
		String path = "";

		ArrayList<TempDownloadPicInfo> picInfoList = new ArrayList<TempDownloadPicInfo>();

		try {

			Loss lossInfo = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

			StringBuilder urlXml = new StringBuilder();
			urlXml.append(Constants.SERIVCE_URL);
			urlXml.append("?header=");

			if (id.endsWith("@")) {
				id = id.substring(0, id.length() - 1);
			}

			urlXml.append(getHeader(type, id));
			urlXml.append("&body=");
			urlXml.append(lossInfo.get_guid_tx());
			urlXml.append("&footer=bb");

			URL urlObject = new URL(urlXml.toString());
			URLConnection conn = Utils.getUrlConnection(urlObject);

			zis = new ZipInputStream(conn.getInputStream());

			ZipEntry zipEntry = zis.getNextEntry();

			while (zipEntry != null) {

				String name = zipEntry.getName();
				String fileName = new String(name);
				// The GUID is the entry name without its last extension, so "a1b2.jpg" gives
				// "a1b2".
				String imageGuid = name.substring(0, name.lastIndexOf("."));

				if (StringUtil.isEmpty(imageGuid)) {
					imageGuid = ".jpg";
				}
				TempDownloadPicInfo pInfo = null;
				if (fileName.endsWith("jpg")
						|| fileName.endsWith("JPG")
						|| fileName.endsWith("png")
						|| fileName.endsWith("PNG")
						|| fileName.endsWith("jpeg")
						|| fileName.endsWith("JPEG")
						|| Utils.isVideoFile(fileName)) {

					// The temporary name is the current time in milliseconds plus an extension
					// matched case-insensitively. An accepted video whose extension is not listed
					// leaves tmpFile empty; opening it then fails into the catch below, and that
					// entry is skipped.
					if (fileName.toUpperCase().endsWith("JPG") || fileName.toUpperCase().endsWith("JPEG")) {
						tmpFile = Environment.getExternalStorageDirectory()
								+ "/"
								+ Calendar.getInstance().getTimeInMillis()
								+ ".jpg";
					} else if (fileName.toUpperCase().endsWith("PNG")) {
						tmpFile = Environment.getExternalStorageDirectory()
								+ "/"
								+ Calendar.getInstance().getTimeInMillis()
								+ ".png";
					} else if (fileName.toUpperCase().endsWith("MP4")) {
						tmpFile = Environment.getExternalStorageDirectory()
								+ "/"
								+ Calendar.getInstance().getTimeInMillis()
								+ ".mp4";
					} else if (fileName.toUpperCase().endsWith("3GP")) {
						tmpFile = Environment.getExternalStorageDirectory()
								+ "/"
								+ Calendar.getInstance().getTimeInMillis()
								+ ".3gp";
					} else if (fileName.toUpperCase().endsWith("MKV")) {
						tmpFile = Environment.getExternalStorageDirectory()
								+ "/"
								+ Calendar.getInstance().getTimeInMillis()
								+ ".mkv";
					} else if (fileName.toUpperCase().endsWith("MOV")) {
						tmpFile = Environment.getExternalStorageDirectory()
								+ "/"
								+ Calendar.getInstance().getTimeInMillis()
								+ ".mov";
					} else {
						tmpFile = "";
					}

					try {

						FileOutputStream fos = new FileOutputStream(tmpFile);
						BufferedOutputStream bos = new BufferedOutputStream(
								fos, 2048);

						byte data[] = new byte[2048];
						int count;

						// Reading
						while ((count = zis.read(data, 0, 2048)) != -1) {
							// zis.read returns -1 at the end of the current entry, not the whole
							// stream, so each loop copies exactly one entry.
							bos.write(data, 0, count);
						}

						bos.flush();
						bos.close();

						pInfo = new TempDownloadPicInfo();
						pInfo.setImageGuid(imageGuid);
						pInfo.setImagePath(tmpFile);
						picInfoList.add(pInfo);

					} catch (Throwable th) {
						th.printStackTrace();
					}

				} else if (fileName.endsWith("XML") || fileName.endsWith("xml")) {
					path = Environment.getExternalStorageDirectory()
							+ "/picinfo.xml";
					FileOutputStream fos = new FileOutputStream(path);
					BufferedOutputStream bos = new BufferedOutputStream(fos,
							2048);

					byte data[] = new byte[2048];
					int count;

					// Reading
					while ((count = zis.read(data, 0, 2048)) != -1) {
						bos.write(data, 0, count);
					}

					bos.flush();
					bos.close();

				}

				zipEntry = zis.getNextEntry();
			}

		} catch (Throwable th) {
			// On failure the progress dialog, if any, is closed and the error text is shown on the
			// UI thread. Errors while reporting are ignored.
			final Throwable thrw = th;
			try {
				if (pdlg != null) {
					try {
						pdlg.dismiss();
						pdlg.cancel();
					} catch (Exception ex) {
					}
				}

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Utils.showToast(getActivity(), "Error in download::"
								+ thrw.toString());
					}
				});

			} catch (Exception th2) {

			}
		} finally {

			if (!picInfoList.isEmpty()) {
				updateNoteInfo2(path, picInfoList);
			}

			try {
				zis.close();
			} catch (Throwable th2) {
			}
		}

	}

	/**
	 * Reads the saved XML file line by line and joins the lines without separators. The text and
	 * the list of downloaded files go to ParsingUtil.updatePictureNote3 for the current loss. Any
	 * failure is logged.
	 */
	private void updateNoteInfo2(final String tmpFile,
			ArrayList<TempDownloadPicInfo> picInfoList) {

		String xmlData = "";
		StringBuilder sb = new StringBuilder();
		try {

			FileInputStream inputStream = new FileInputStream(tmpFile);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inputStream));

			while (true) {
				String temp = br.readLine();
				if (temp == null) {
					break;
				}
				sb.append(temp);
			}

			xmlData = sb.toString();

			ParsingUtil.updatePictureNote3(xmlData,
					Utils.getKeyValue("LOSSID"), picInfoList);

			br.close();

		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	public void buildTreeNodeInfo() {

		try {

			// The depths are reset before every build. If setStringValueEntry throws, nodes keeps
			// its previous value and the tree adapter is not replaced.
			areanode = 2;
			pointnode = 3;

			LEVEL_NUMBER = 4;

			// get the tree view to display the node
			_treeViewPicture = (TreeViewList) RootView.findViewById(R.id.pictureTreeView);

			// builds the node info in memory
			try {
				nodes = setStringValueEntry();
				buildTreeViewNode(_treeViewPicture, nodes, LEVEL_NUMBER);
			} catch (Throwable e) {
				e.printStackTrace();
			}

		} catch (Throwable th) {

		}

	}

	protected int getPictureMode() {
		return picmode;
	}

	protected void setPictureMode(int mode) {
		picmode = mode;
	}

	private static Uri mCapturedImageURI;

	ImageView ivUploadIcon = null;

	/**
	 * Opens the system chooser for images with multiple selection allowed. The result reaches
	 * onActivityResult with SELECT_PICTURE, as ClipData for several items or through getData for
	 * one.
	 */
	private void startGalleryActivity() {

		try {

			Intent i = new Intent();
			i.setType("image/*");
			i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			i.setAction(Intent.ACTION_GET_CONTENT);

			startActivityForResult(
					Intent.createChooser(i, "Click Picture To Export"),
					SELECT_PICTURE);

		} catch (Throwable th) {
			th.printStackTrace();
		}

	}

	/**
	 * Starts the system camera, writing to a new file in the node's folder. Nothing happens if no
	 * camera app resolves the intent or the path cannot be built.
	 */
	private void loadNativeCamera() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Ensure that there's a camera activity to handle the intent
		if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
			}

			if (photoFile != null) {

				// onActivityResult reads this path back, because the file location is chosen here
				// rather than returned by the camera.
				_lastFilePath = photoFile.getAbsolutePath();

				// The content URI comes from FileProvider with the package name plus ".provider"
				// as authority, which must match a provider the app declares. The activity starts
				// the intent, so the result goes to the activity first.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						FileProvider.getUriForFile(getActivity(),
								getActivity().getApplicationContext()
										.getPackageName() + ".provider",
								photoFile
						));

				getActivity().startActivityForResult(cameraIntent,
						REQUEST_TAKE_PHOTO);
			}
		}

	}

	/**
	 * Builds the output path from the current _type, the loss name and _id through
	 * ImageFileUtils.createvFilePath. The file itself is not created here.
	 */
	private File createImageFile() throws IOException {
		Loss lossInfo = GenericDAO.getLoss(Utils
				.getKeyValue("LOSSID"), "1");
		String imageFileName = ImageFileUtils.createvFilePath(_type,
				lossInfo.get_loss_nm(), "IMAGE", ".jpg", _id);
		File imageF = new File(imageFileName);
		return imageF;
	}

	private int getBuildVersion() {

		return Build.VERSION.SDK_INT;
	}

	/**
	 * The first check stops only when note, id and type are all empty; the id and type check
	 * further down catches the remaining cases.
	 */
	private void startPanoActivity() {

		if (StringUtil.isEmpty(getNoteMessage()) && StringUtil.isEmpty(getIImageId()) && StringUtil.isEmpty(getType())) {
			Utils.showToast(getActivity(), "Select a node to proceed");
			return;
		}

		Intent intent = new Intent(getActivity(), PanoramaActivity.class);

		String parentId = getIImageId();
		String parentType = getType();
		if (!StringUtil.isEmpty(parentId) && !StringUtil.isEmpty(parentType)) {

			if (parentId.endsWith("@")) {
				parentId = parentId.substring(0, parentId.length() - 1);
			}

			intent.putExtra("parentId", parentId);
			intent.putExtra("parentType", parentType);
			intent.putExtra("fromScreen", "Readings");

			if ("MMPOINT".equalsIgnoreCase(parentType)) {
				intent.putExtra("TAG", "Moisture Monitoring Point");
			} else if ("EQP".equalsIgnoreCase(parentType)) {
				intent.putExtra("TAG", "EQUIPMENT");
			}

			String fileName = getNoteMessage();

			intent.putExtra("notes", fileName);

			if (!StringUtil.isEmpty(fileName)) {
				if (fileName.indexOf("->") >= 0) {
					fileName = fileName.replaceAll("->", ".");
				}
			} else {
				fileName = "";
			}

			if (!StringUtil.isEmpty(fileName)) {
				// The file name is the time in milliseconds, "_" and the breadcrumb with "->"
				// turned into ".", so "Level 1->Kitchen" becomes "<millis>_Level 1.Kitchen".
				intent.putExtra("fileName", Calendar.getInstance().getTimeInMillis() + "_" + fileName);
			}
			Utils.changeActivity(getActivity(), intent);
		} else {
			Utils.showToast(getActivity(), "Select a node to proceed");
			return;
		}

	}

	/**
	 * Fills the in-app camera intent: parent id without a trailing "@", parent type, and a tag for
	 * moisture points and equipment. It also adds the breadcrumb as lastNotes and, when non-empty,
	 * as fileName with "->" turned into ".", so "Level 1->Kitchen" becomes "Level 1.Kitchen".
	 */
	private void setIntentParamsForCmeraOrGallery(Intent intent) {
		String parentId = getIImageId();
		String parentType = getType();

		if (parentId.endsWith("@")) {
			parentId = parentId.substring(0, parentId.length() - 1);
		}

		intent.putExtra("ParentId", parentId);
		intent.putExtra("ParentType", parentType);
		intent.putExtra("fromScreen", "Readings");

		if ("MMPOINT".equalsIgnoreCase(parentType)) {
			intent.putExtra("TAG", "Moisture Monitoring Point");
			intent.putExtra("TAGDISPLAY", "Moisture Monitoring Point");
		} else if ("EQP".equalsIgnoreCase(parentType)) {
			intent.putExtra("TAG", "EQUIPMENT");
			intent.putExtra("TAGDISPLAY", "EQUIPMENT");
		}

		String fileName = getNoteMessage();

		intent.putExtra("lastNotes", fileName);

		if (!StringUtil.isEmpty(fileName)) {
			if (fileName.indexOf("->") >= 0) {
				fileName = fileName.replaceAll("->", ".");
			}
		} else {
			fileName = "";
		}

		if (!StringUtil.isEmpty(fileName)) {
			intent.putExtra("fileName", fileName);
		}

	}

	/**
	 * Launches CustomCameraActivity for the selected node. It refuses only when note, id and type
	 * are all empty.
	 */
	protected void startCameraActivity() {

		if (StringUtil.isEmpty(getNoteMessage()) &&
			StringUtil.isEmpty(getIImageId()) &&
			StringUtil.isEmpty(getType())) {

			Utils.showToast(getActivity(), "Select a node to proceed");
			return;
		}

		Intent intent = new Intent(getActivity(), CustomCameraActivity.class);
		setIntentParamsForCmeraOrGallery(intent);

		Utils.changeActivity(getActivity(), intent);

	}

	/**
	 * TreeViewUtils receives this fragment, the node list and the depth count, and installs the
	 * adapter on the tree view.
	 */
	private void buildTreeViewNode(TreeViewList treeViewPicture,
			ArrayList<NodeInfo> nodes, int levelNum) {

		TreeViewUtils treeViewUtils = new TreeViewUtils(AllPicFragment.this,
				treeViewPicture, nodes, levelNum);
		treeViewUtils.setTreeViewAdapter();

	}

	/**
	 * Looks up every view from RootView and wires the filter, export, download-all, help and video
	 * controls. It runs again after deletes, which re-attaches these listeners to the same views.
	 */
	private void initializeAllView() {

		checkAll = (CheckBox) RootView.findViewById(R.id.chkAll);
		_gridViewPic = (GridView) RootView.findViewById(R.id.gridViewPicture);
		_imgCamera = (ImageView) RootView.findViewById(R.id.imgcamera);
		_imgPano = (ImageView) RootView.findViewById(R.id.imgpano);
		_imgGallery = (ImageView) RootView.findViewById(R.id.imggallery);
		_imgPicDwld = (ImageView) RootView.findViewById(R.id.imgdwpic);
		_imgPicEdit = (ImageView) RootView.findViewById(R.id.imgpicedit);
		_imgPicDel = (ImageView) RootView.findViewById(R.id.imgpicdel);
		_imgHome = (ImageView) RootView.findViewById(R.id.imghome);
		_trLegends = (TableRow) RootView.findViewById(R.id.tableRowLegend);
		_cbNotExportedOnly = (CheckBox) RootView.findViewById(R.id.checkBox1);
		// Toggling the not-exported-only filter reloads the grid for the selected node. With no
		// node selected it only shows a hint.
		_cbNotExportedOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
							if(!StringUtil.isEmpty(_id)){
								showPicturesInGridView();
							}else{
								Toast.makeText(getActivity(),"Please select a node",Toast.LENGTH_LONG).show();
							}
					}
				});
		_expAll = (Button) RootView.findViewById(R.id.BtnExpAll);
		_expAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exportAll();
			}
		});
		_expAll.setVisibility(View.GONE);
		_exportAll = (Button) RootView.findViewById(R.id.buttonApply);
		_exportAll.setOnClickListener(this);

		_btnDownoadAll = (Button) RootView.findViewById(R.id.buttonDownloadAll);
		_btnDownoadAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Download All passes an empty type and id instead of the selected node. When
				// external albums exist, a notice is shown first and its OK starts the same
				// download.
				if(!hasExternalPhotos){
					if(InetConnectionUtils.isInetConnectionAvailable(getActivity())){
						if(!_isDownloading){
							new ImageDownloader("", "").execute("");

						}else{
							Utils.showToast(getActivity(), "Previous download request is in progress.  Retry later.");
						}
					}else{
						Utils.showToast(getActivity(), "Not connected to internet.  Retry later.");
					}
				}else{
					showAlertAndDownload();
				}
			}
		});

		_btnInst = (TextView) RootView.findViewById(R.id.txtPictInst);
		_btnInst.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					showPictureInstructions();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		_btnInst.setVisibility(View.GONE);

		btnVideo = (ImageButton) RootView.findViewById(R.id.BtnVideo);
		btnVideo.setVisibility(View.GONE);
		btnVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startVideo();
			}
		});
		// The help video button shows only when a video link was found for the picture module.
		btnVideo.setVisibility(StringUtil.isEmpty(_videoUrl) ? View.GONE : View.VISIBLE);

		ivideo = (ImageView) RootView.findViewById(R.id.imageVideo);
		// Video capture marks the picker as selected, so onPause keeps _id while the recorder is
		// open.
		ivideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_gallerySelected = true;
				setPictureMode(2);
				startVideoCamera();
			}
		});

	}

	private void showAlertAndDownload() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Info");
			builder.setMessage("This will download all images from MICA Cloud.\nTo download images from external resources please select the node from left and click download");
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {

					if(InetConnectionUtils.isInetConnectionAvailable(getActivity())){
						if(!_isDownloading){
							new ImageDownloader("", "").execute("");

						}else{
							Utils.showToast(getActivity(), "Previous download request is in progress.  Retry later.");
						}
					}else{
						Utils.showToast(getActivity(), "Not connected to internet.  Retry later.");
					}
				}
			});
			builder.show();
	}

	private void startVideo() {
		Utils.startVideViewer(getActivity(), _videoUrl);
	}

	/**
	 * Shows the instruction lines as a list; nothing is shown when instructions is null or empty.
	 */
	private void showPictureInstructions() {

		if(instructions==null || instructions.length<=0){
			return;
		}

		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Picture Instructions");
		builder.setItems(instructions, null);
		builder.setPositiveButton("Ok", null);
		builder.show();

	}

	/**
	 * Exports the GUIDs from the last grid load. An S3 upload setting of "1" selects
	 * LossExportService; any other value selects LossExportService_NoS3. Each service's static
	 * _isExporting flag blocks a second start, and image versions of the loss are updated before
	 * the service starts.
	 */
	private void exportAll() {

		if (_imageGuids == null || _imageGuids.size() <= 0) {
			Utils.showToast(getActivity(), "No pictures found to export.");
			return;
		}

		if(!InetConnectionUtils.isInetConnectionAvailable(getActivity())){
			Utils.showToast(getActivity(), "Internet connection is not available.  Retry later.");
			return;
		}
		if ("1".equalsIgnoreCase(GenericDAO.getS3UploadConfig())) {

			if (!LossExportService._isExporting) {
				Utils.updateImageVersion(Utils.getKeyValue("LOSSID"));
				Intent intent = new Intent(getActivity(), LossExportService.class);
				intent.putStringArrayListExtra("picGuids", _imageGuids);
				intent.putExtra("lossGuid", Utils.getKeyValue("LOSSID"));
				intent.putExtra("ISIMAGEUPLOAD", true);
				getActivity().startService(intent);
				Utils.showToast(getActivity(), "Image upload has started");
			} else {
				Utils.showToast(getActivity(),"Your previous upload request is in progress!!Retry later");
			}
		} else {

			if (!LossExportService_NoS3._isExporting) {
				Utils.updateImageVersion(Utils.getKeyValue("LOSSID"));
				Intent intent = new Intent(getActivity(), LossExportService_NoS3.class);
				intent.putStringArrayListExtra("picGuids", _imageGuids);
				intent.putExtra("lossGuid", Utils.getKeyValue("LOSSID"));
				intent.putExtra("ISIMAGEUPLOAD", true);
				getActivity().startService(intent);
				Utils.showToast(getActivity(), "Image upload has started");
			} else {
				Utils.showToast(getActivity(),"Your previous upload request is in progress!!Retry later");
			}
		}
	}

	/**
	 * To add nodes to treeview
	 * 
	 * @return ArrayList<NodeInfo>
	 */
	private ArrayList<NodeInfo> setStringValueEntry() {

		ArrayList<NodeInfo> alResult = null;
		NodeInfo nodeInfo = null;
		ArrayList<DryLevel> alData;
		ArrayList<DryArea> alAreas;
		PictureInfo p;
		ArrayList<FloorObject> result;
		ArrayList<MoistureMappingPoints> alpoints;
		ArrayList<String> alSources;

		// Cleared first and set again only if the loss has external album sources.
		hasExternalPhotos = false;
		alResult = new ArrayList<NodeInfo>();

		p = GenericDAO.getPictureInfo("LOSS",
				Utils.getKeyValue("LOSSID"), false);

		boolean displaySketch = GenericDAO.isDisplaySketch();

		if (p != null) {
			nodeInfo = getNode(lossnode, p);
			alResult.add(nodeInfo);

			ArrayList<PictureInfo> eqps = GenericDAO.getEquipmentPictureInfo(p.get_guIdTx());
			for (PictureInfo eqp : eqps) {
				if (eqp != null) {
					nodeInfo = getNode(1, eqp);
					alResult.add(nodeInfo);
				}
			}

		} else {
			// With no picture info for the loss itself, the list stays empty and no levels or
			// external albums are added.
			return alResult;
		}

		/* build the dry levels */
		alData = GenericDAO.getDryLevels(p.get_guIdTx(), "1");

		// Nodes are appended in display order, each child right after its parent. A level comes
		// first, then its sketch, its equipment, and each area followed by that area's equipment
		// and moisture points.
		for (DryLevel dl : alData) {
			p = GenericDAO.getPictureInfo("DRY_LEVEL", dl.get_guid_tx(),
					displaySketch);

			if (p != null) {
				nodeInfo = getNode(levelnode, p);
				alResult.add(nodeInfo);
			}

			// When sketches are displayed, the level also gets a sketch node at the same depth.
			if (GenericDAO.isDisplaySketch()) {
				PictureInfo sketchPic = GenericDAO
						.getSketchPictureInfo(dl.get_guid_tx());
				if (sketchPic != null) {
					nodeInfo = getNode(levelnode, sketchPic);
					alResult.add(nodeInfo);
				}
			}

			ArrayList<PictureInfo> eqpPics = GenericDAO
					.getEquipmentPictureInfo(dl.get_guid_tx());

			for (PictureInfo pi : eqpPics) {
				if (pi != null) {
					nodeInfo = getNode(areanode, pi);
					alResult.add(nodeInfo);
				}
			}

			alAreas = GenericDAO.getDryAreasForMM(dl.get_guid_tx());

			for (DryArea da : alAreas) {
				p = GenericDAO.getPictureInfo("DRY_AREA", da.get_guid_tx(),
						false);

				if (p != null) {
					nodeInfo = getNode(areanode, p);
					alResult.add(nodeInfo);
				}

				ArrayList<PictureInfo> eqpP = GenericDAO
						.getEquipmentPictureInfo(da.get_guid_tx());

				for (PictureInfo pi : eqpP) {
					if (pi != null) {
						nodeInfo = getNode(pointnode, pi);
						alResult.add(nodeInfo);
					}
				}

				result = GenericDAO.getMoistureAreas(da.get_guid_tx());
				for (FloorObject floorObject : result) {

					alpoints = GenericDAO.getMoistureMapPoints(
							floorObject.get_uniqueId(), "1");

					for (MoistureMappingPoints mmp : alpoints) {
						p = GenericDAO.getPictureInfo("MoistureMappingPoints",
								mmp._uniqueId, false);
						if (p != null) {
							// Moisture points are labelled with their floor object first. After
							// getNode adds the count, a label reads like "North wall->P1 [3]".
							String name = p.get_name();
							name = floorObject.get_name() + "->" + name;
							p.set_name(name);

							nodeInfo = getNode(pointnode, p);
							alResult.add(nodeInfo);
						}
					}
				}
			}
		}

		alSources = PhotosDAO.getExternalAlbumsSource(Utils.getKeyValue("LOSSID"));
		if (!alSources.isEmpty()) {
			hasExternalPhotos = true;
		}

		for (String src : alSources) {
			// Source nodes get a fresh GUID followed by "~", so selecting one sets
			// isExternalPhoto. Albums are keyed as loss id, "~", album id, which
			// downloadExternalPhotos and PicLoader split apart again.
			String uId = StringUtil.getGuid() + "~";
			nodeInfo = getNode(0, uId, src + " [EXT]");
			alResult.add(nodeInfo);

			ArrayList<ExternalAlbum> albums = PhotosDAO.getExternalAlbums(
					Utils.getKeyValue("LOSSID"), src);

			for (ExternalAlbum eAlbum : albums) {

				PictureInfo info = new PictureInfo();
				info.set_guIdTx(Utils.getKeyValue("LOSSID") + "~" + eAlbum.Id());
				info.set_name(eAlbum.Name());
				info.set_picCount(eAlbum.Count());
				info.set_externalPhoto(true);

				nodeInfo = getNode(1, info);
				alResult.add(nodeInfo);
			}
		}

		return alResult;
	}

	// Returns the node info from the given info
	NodeInfo getNode(int lvl, IDryItem pi) {
		int count = pi.Count();
		// A level-0 node whose id has no "~" is the loss node in setStringValueEntry, and it is
		// labelled "External" with its count, such as "External [12]". Other nodes get their name
		// and count, such as "Kitchen [3]".
		if(lvl==0 && !pi.Id().contains("~")){
			return getNode(lvl, pi.Id(), "External ["+count+"]");
		}else{
			return getNode(lvl, pi.Id(), pi.Name()+" ["+count+"]");
		}
	}

	// Returns the node info from the given info
	NodeInfo getNode(int lvl, String id, String value) {
		return new NodeInfo(lvl, id, value);
	}

	/**
	 * Empties the thumbnail list and the selection list; both loaders call this before refilling.
	 */
	private void clearAllDetails() {
		loadBitMap().clear();
		loadPicGuId().clear();
	}

	private ArrayList<String> loadPicGuId() {
		if (_alPicGuId == null)
			_alPicGuId = new ArrayList<String>();
		return _alPicGuId;
	}

	/*
	 * Returns the thumbnail used to display the given video file.
	 */

	private Bitmap getVideoImage(String path) {

		return Utils.getVideoImage(path);

	}

	/**
	 * Loads the rows for the selected node, or for the whole loss when none is selected, and
	 * builds one thumbnail per row into the fragment's bitmap list. onPostExecute binds a new
	 * ImageAdapter and reports missing files. The constructor also looks the rows up once, only to
	 * size the progress dialog.
	 */
	class PicLoader extends AsyncTask<String, Integer, String> {

		ProgressDialog mProgressDialog;

		boolean _isExternalSystemSelected = false;
		AllPicFragment _fragment;

		ArrayList<LossPictures> alPics ;
		String notUploaded = "";

		PicLoader(AllPicFragment fragment) {

			_fragment = fragment;

			try{
				if(fragment.getActivity()!=null){
					mProgressDialog = new ProgressDialog(fragment.getActivity());
				}
			}catch(Throwable th){}

			if(mProgressDialog!=null){
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setTitle("Information");
				mProgressDialog.setMessage("Please wait, Loading Files...");
				mProgressDialog.setProgressNumberFormat(null);

				String id = _fragment.getIImageId();
				ArrayList<LossPictures> alPics = null;

				if (!StringUtil.isEmpty(id)) {

					if(id.endsWith("@")){
						id = id.substring(0,id.length()-1);
					}

					if (isExternalPhoto){

						_isExternalSystemSelected = true;
						String[] vls = id.split("~");
						String guId = vls[0];
						String albumId = "";
						try {albumId = vls[1];} catch (Throwable th) {}
						String clntId = PhotosDAO.getExternalSource(guId, albumId);

						alPics = new ArrayList<LossPictures>();

						ArrayList<ExternalLossPictures> eLossPics = getExternalAlbumContents(guId, clntId, albumId);
						alPics.addAll(eLossPics);

					}else{
						_isExternalSystemSelected = false;
						alPics = GenericDAO.getLossPicsForPicModule(id, _fragment.getType(), notUploaded);
					}
				} else {
					_isExternalSystemSelected = false;
					alPics = GenericDAO.getLossPicsForPicModule1(notUploaded);
				}

				if(alPics!=null && alPics.size()>0){
					mProgressDialog.setMax(alPics.size());
				}
				mProgressDialog.dismiss();

			}

		}

		private ArrayList<ExternalLossPictures> getExternalAlbumContents(final String guId, final String clntId,
			final String albumId) {
			return PhotosDAO.getExternalAlbumContents(guId, clntId, albumId);
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog.show();
		}

		/**
		 * Runs on a worker thread; the export button's visibility is changed through
		 * runOnUiThread.
		 */
		@Override
		protected String doInBackground(String... arg0) {

			notUploaded = "false";
			clearAllDetails();
			// The filter is passed as the string "true" or "false", the form GenericDAO's loaders
			// take.
			notUploaded = _cbNotExportedOnly.isChecked() ? "true" : "false";
			alPics = new ArrayList<LossPictures>();
			String id = _fragment.getIImageId();
			ArrayList<LossPictures> alTmpPics = null;

			if (!StringUtil.isEmpty(id)) {

				if(id.endsWith("@")){
					id = id.substring(0,id.length()-1);
				}

				if (isExternalPhoto){

					_isExternalSystemSelected = true;
					// An album id such as "L1~A9" splits into "L1" and "A9". An id with nothing
					// after "~" gives a one-element array, so albumId stays empty.
					String[] vls = id.split("~");
					String guId = vls[0];
					String albumId = "";
					try {albumId = vls[1];} catch (Throwable th) {}
					String clntId = PhotosDAO.getExternalSource(guId, albumId);

					alTmpPics = new ArrayList<LossPictures>();

					ArrayList<ExternalLossPictures> eLossPics = getExternalAlbumContents(guId, clntId, albumId);
					alTmpPics.addAll(eLossPics);

				}else{
					alTmpPics = GenericDAO.getLossPicsForPicModule(id, _fragment.getType(), notUploaded);
				}
			} else {
				alTmpPics = GenericDAO.getLossPicsForPicModule1(notUploaded);
			}

			Bitmap resizedBitmap = null;
			String picPath = "";
			missingCount = 0;

			if (alTmpPics != null && alTmpPics.size() > 0) {

				mProgressDialog.show();

				alPics = new ArrayList<LossPictures>();
				// Rows whose file exists are kept. A missing file is still kept for local
				// pictures, whose tile offers a download when no path is stored, but it is dropped
				// and counted for external albums.
				for (LossPictures pics : alTmpPics) {
					String temp = StringUtil.toString(pics.get_picPath());
					File fi = new File(temp);
					if (fi.exists()) {
						alPics.add(pics);
					} else {
						if (!fi.exists() && !isExternalPhoto) {
							alPics.add(pics);
						} else {
							missingCount = missingCount + 1;
						}
					}
				}

			}

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if ("true".equalsIgnoreCase(notUploaded) && alPics != null
							&& alPics.size() > 0) {
						_expAll.setVisibility(View.VISIBLE);

					} else {
						_expAll.setVisibility(View.GONE);
					}
				}
			});

			// _imageGuids and the bitmap list are filled in the same order as alPics, because
			// ImageAdapter relies on matching positions.
			_fragment._imageGuids = new ArrayList<String>();

			int curCount = 0;
			for (LossPictures pics : alPics) {

				_imageGuids.add(pics.get_guid());
				picPath = pics.get_picPath();

				// An empty path gets the noimage3 drawable, scaled to 250 dp square.
				if (StringUtil.isEmpty(picPath)) {
					resizedBitmap = ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeResource(getResources(),
									R.drawable.noimage3), Utils
									.convertDpeqvPix(getActivity(), 250),
							Utils.convertDpeqvPix(getActivity(), 250));
				} else if (Utils.isVideoFile(picPath)) {
					resizedBitmap = getVideoImage(picPath);
				} else {

					// Images are cut to a 150 by 100 thumbnail and then rotated by their EXIF
					// orientation. A failed rotation is logged and the unrotated result is kept.
					resizedBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(picPath), 150, 100);

					Matrix matrix = new Matrix();

					try{
						matrix.postRotate(Utils.getBitmapOrientation(picPath));
					}catch(Throwable th){}


					try{
						resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), matrix, true);
					}catch(Throwable th){
						th.printStackTrace();
					}
				}

				curCount++;
				publishProgress(curCount);

				_fragment.loadBitMap().add(resizedBitmap);
			}


			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if(mProgressDialog!=null){
				mProgressDialog.setProgress(values[0]);
			}
		}



		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// A new adapter is bound only when rows remain; otherwise the grid is emptied. The
			// legend row is shown either way.
			if(alPics!=null && alPics.size()>0){
				_fragment.imgAdapter = new ImageAdapter(alPics, _isExternalSystemSelected);
				_fragment._gridViewPic.setAdapter(_fragment.imgAdapter);

				if (!isExternalPhoto) {
					_trLegends.setVisibility(View.VISIBLE);
				} else {
					_trLegends.setVisibility(View.VISIBLE);
				}

				_fragment._gridViewPic.setVisibility(View.VISIBLE);
		    } else {
			    if (!isExternalPhoto) {
				   _trLegends.setVisibility(View.VISIBLE);
			    } else {
				   _trLegends.setVisibility(View.VISIBLE);
			    }
			    _fragment._gridViewPic.setAdapter(null);
		    }


			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
			}

			TextView tv = (TextView) RootView
					.findViewById(R.id.textViewServerCount);
			tv.setVisibility(View.INVISIBLE);
			// The missing-file notice appears only when the not-exported filter is off, for
			// example "2 images(s) not downloaded ...".
			if ("false".equalsIgnoreCase(notUploaded) && missingCount > 0) {
				tv.setVisibility(View.VISIBLE);
				tv.setText(missingCount
						+ " images(s) not downloaded from server or related file(s) are missing in device or server.");
				if (!StringUtil.isEmpty(_id)) {
					tv.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	int missingCount = 0;

	/**
	 * With an activity attached, PicLoader builds the thumbnails and the grid stays hidden until
	 * it finishes. Without one, the synchronous loader runs instead.
	 */
	public void showPicturesInGridView() {
		if(getActivity()!=null){
			_gridViewPic.setVisibility(View.GONE);
			new PicLoader(this).execute("");
		}else{
			showPicturesInGridViewNoAsync();
		}
	}

	/**
	 * Synchronous version: it reads only LOSSPIC rows through GenericDAO, builds thumbnails
	 * without rotation, and binds the grid in one pass on the calling thread.
	 */
	public void showPicturesInGridViewNoAsync() {

		Bitmap resizedBitmap = null ;
		String picPath = "";
		clearAllDetails();
		String id = getIImageId();

		String notUploaded = "false";

		notUploaded = _cbNotExportedOnly.isChecked() ? "true" : "false";

		ArrayList<LossPictures> alPics = new ArrayList<LossPictures>();

		if (!StringUtil.isEmpty(id)) {

			if(id.endsWith("@")){
				id = id.substring(0,id.length()-1);
			}

			alPics = GenericDAO.getLossPicsForPicModule(id, getType(), notUploaded);
		} else {
			alPics = GenericDAO.getLossPicsForPicModule1(notUploaded);
		}

		TextView tv = (TextView) RootView.findViewById(R.id.textViewServerCount);
		tv.setVisibility(View.INVISIBLE);

		missingCount = 0;

		// Same keep-or-drop rule as PicLoader: existing files and missing local files are kept,
		// and missing external files are counted.
		if (alPics != null && alPics.size() > 0) {
			ArrayList<LossPictures> alTmps = new ArrayList<LossPictures>();
			for (LossPictures pics : alPics) {
				String temp = StringUtil.toString(pics.get_picPath());
				File fi = new File(temp);
				if (fi.exists()) {
					alTmps.add(pics);
				} else {
					if (!fi.exists() && !isExternalPhoto) {
						alTmps.add(pics);
					} else {
						missingCount = missingCount + 1;
					}
				}
			}

			alPics = alTmps;
		} else {
			alPics = new ArrayList<LossPictures>();
		}

		if ("true".equalsIgnoreCase(notUploaded) && alPics.size() > 0) {

			_expAll.setVisibility(View.VISIBLE);

		} else {
			_expAll.setVisibility(View.GONE);
		}

		tv.setVisibility(View.INVISIBLE);
		if ("false".equalsIgnoreCase(notUploaded) && missingCount > 0) {
			tv.setVisibility(View.VISIBLE);
			tv.setText(missingCount
					+ " images(s) not downloaded from server or related file(s) are missing in device or serer.");
			if (!StringUtil.isEmpty(_id)) {
				tv.setVisibility(View.VISIBLE);
			}
		}

		_imageGuids = new ArrayList<String>();

		for (LossPictures pics : alPics) {

			_imageGuids.add(pics.get_guid());
			picPath = pics.get_picPath();

			if (StringUtil.isEmpty(picPath)) {
				resizedBitmap = ThumbnailUtils.extractThumbnail(
						BitmapFactory.decodeResource(getResources(),
								R.drawable.noimage3), Utils
								.convertDpeqvPix(getActivity(), 250),
						Utils.convertDpeqvPix(getActivity(), 250));
			} else if (Utils.isVideoFile(picPath)) {
				resizedBitmap = getVideoImage(picPath);
			} else {
				resizedBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(picPath), 150, 100);
			}

			loadBitMap().add(resizedBitmap);
		}

		if (alPics.size() > 0) {
			imgAdapter = new ImageAdapter(alPics);
			_gridViewPic.setAdapter(imgAdapter);
			_trLegends.setVisibility(View.VISIBLE);
		} else {
			_trLegends.setVisibility(View.VISIBLE);
			_gridViewPic.setAdapter(null);
		}

	}

	/**
	 * The link's tag holds the picture GUID set by setTextStateAvlNotes. The popup ignores back
	 * presses and outside touches, so it closes only through its own buttons.
	 */
	private void showNotesPopup(TextView txtNotesLink, String notes) {
		notesPopup  = new NotesPopup(AllPicFragment.this,txtNotesLink.getTag().toString(),notes,"Edit");
		notesPopup.setCanceledOnTouchOutside(false);
		notesPopup.show();
		notesPopup.setCancelable(false);
	}

	/**
	 * Grid adapter over the picture rows. The item count comes from the fragment's bitmap list, so
	 * each position indexes both that list and _alPics, which must have the same length and order.
	 * The external flag hides the delete, move, tag and export controls.
	 */
	public class ImageAdapter extends BaseAdapter {

		ArrayList<PictureTags> alTags = null ;
		private String empty = "";

		private boolean tagEmpty = false;
		private boolean _isExternalSystemSelected = false;

		private ArrayList<LossPictures> _alPics;

		public ImageAdapter(ArrayList<LossPictures> alPics, boolean externalSystemSelected) {
			_alPics = alPics;
			_isExternalSystemSelected = externalSystemSelected;
		}

		public ImageAdapter(ArrayList<LossPictures> alPics) {
			this(alPics, false);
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

		protected void checkBoxStatus(boolean checkStatus) {
			checkAll.setChecked(checkStatus);
		}

		/**
		 * Recycled item views are reused as they are, so every image, text, visibility and
		 * listener is set again for each position.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.custompicgridview,
						null);
			}

			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageView11);
			try {
				if (loadBitMap().get(position) != null) {
					try {
						imageView.setImageBitmap(loadBitMap().get(position));
					} catch (Throwable th) {
						th.printStackTrace();
					}
				} else
					imageView.setImageBitmap(null);
			} catch (Throwable th) {
				th.printStackTrace();
			}

			// The hidden checkbox carries the GUID that editPicture, deletePictures and selectAll
			// read back.
			final CheckBox cb = (CheckBox) convertView.findViewById(R.id.checkBox1);
			cb.setTag(_alPics.get(position).get_guid());
			cb.setVisibility(View.GONE);

			ImageButton ibEdit = (ImageButton) convertView.findViewById(R.id.imgPicEdit);
			ImageButton ibDel = (ImageButton) convertView.findViewById(R.id.imgPicDel);
			ImageButton ibExport = (ImageButton) convertView.findViewById(R.id.imgPicExport);
			ibEdit.setVisibility(View.VISIBLE); ibDel.setVisibility(View.VISIBLE); ibExport.setVisibility(View.VISIBLE);

			ImageView imgStatus = (ImageView) convertView.findViewById(R.id.imgPicExportStatus1);
			ImageView imgMove = (ImageView) convertView.findViewById(R.id.imgPicmove);

			setStatusIcon(imgStatus, _alPics.get(position).get_guid());

			imgMove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					movePictures(_alPics.get(position).get_guid(), v);
				}
			});

			ibEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editSelectedPicture(_alPics.get(position).get_guid());
				}
			});

			ibDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeletePicsConfirmDialog(_alPics.get(position).get_guid());
				}
			});

			ibExport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if(!InetConnectionUtils.isInetConnectionAvailable(getActivity())){
						Utils.showToast(getActivity(), "Internet connection is not available.  Retry later.");
						return;
					}

					if ("1".equalsIgnoreCase(GenericDAO.getS3UploadConfig())) {

						if (!LossExportService._isExporting) {
							Utils.updateImageVersion(Utils.getKeyValue("LOSSID"));
							Intent intent = new Intent(getActivity(), LossExportService.class);
							intent.putExtra("picGuid", _alPics.get(position).get_guid());
							intent.putExtra("picParentId", getIImageId());
							intent.putExtra("lossGuid", Utils.getKeyValue("LOSSID"));
							intent.putExtra("ISIMAGEUPLOAD", true);
							getActivity().startService(intent);
							Utils.showToast(getActivity(), "Image upload has started");
						} else {
							Utils.showToast(getActivity(),"Your previous upload request is in progress.  Retry later");
						}
					} else {

						if (!LossExportService_NoS3._isExporting) {
							Utils.updateImageVersion(Utils.getKeyValue("LOSSID"));
							Intent intent = new Intent(getActivity(), LossExportService_NoS3.class);
							intent.putExtra("picGuid", _alPics.get(position).get_guid());
							intent.putExtra("picParentId", getIImageId());
							intent.putExtra("lossGuid", Utils.getKeyValue("LOSSID"));
							intent.putExtra("ISIMAGEUPLOAD", true);
							getActivity().startService(intent);
							Utils.showToast(getActivity(), "Image upload has started");
						} else {
							Utils.showToast(getActivity(),"Your previous upload request is in progress.  Retry later");
						}
					}

				}
			});

			final TextView tvNotesLink = (TextView) convertView
					.findViewById(R.id.txtPicNotes);

			final String nts ;
			// Notes come from LOSSPIC, or from the external photo info for albums. The link reads
			// "Note" in green when notes exist and in red when they do not.
			if (!isExternalPhoto) {
				nts = getPictureNotes(_alPics.get(position).get_guid());
			} else {
				nts = PhotosDAO.getExternalPictureInfo(Utils.getKeyValue("LOSSID"),
					_alPics.get(position).get_guid()).get_notes();
			}

			if (!StringUtil.isEmpty(nts)) {
				setTextStateAvlNotes(tvNotesLink,
						_alPics.get(position).get_guid(), "Note", false);
				tvNotesLink.setVisibility(View.VISIBLE);
				tvNotesLink.setTextColor(Color.GREEN);
			} else {
				setTextStateAvlNotes(tvNotesLink,
						_alPics.get(position).get_guid(), "Note", false);
				tvNotesLink.setVisibility(View.VISIBLE);
				tvNotesLink.setTextColor(Color.RED);
			}

			tvNotesLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						showNotesPopup(tvNotesLink, nts);
						_gridViewPic.invalidateViews();
					} catch (Throwable th) {
						th.printStackTrace();
					}
				}
			});

			final TextView tvTag = (TextView) convertView.findViewById(R.id.textViewTag);
			final TextView tvVideProp = (TextView) convertView.findViewById(R.id.textViewTag2);

			tvVideProp.setVisibility(View.GONE);

			final String picPath = getImagePath(_alPics.get(position)
					.get_guid());
			imageView.setTag(_alPics.get(position).get_guid());

			// Tapping a tile with no stored path downloads just that picture, passing its GUID as
			// the request id. External tiles ignore the tap.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtil.isEmpty(picPath)) {
						if(!isExternalPhoto){
							new ImageDownloader(getType(), getIImageId(), imageView.getTag().toString()).execute("");
						}
					}
				}
			});


			// Videos show their duration, such as "Video {01:15}", and the edit button becomes a
			// play icon.
			if (Utils.isVideoFile(picPath)) {
				tvVideProp.setVisibility(View.VISIBLE);
				tvVideProp.setText("Video {" + getMediaDuration(picPath) + "}");
				tvVideProp.setTextColor(Color.BLUE);
				ibEdit.setImageDrawable(getActivity().getDrawable(R.drawable.playvideo));
				tvTag.setVisibility(View.VISIBLE);
			} else {
				tvTag.setVisibility(View.VISIBLE);
				tvVideProp.setVisibility(View.GONE);
				ibEdit.setImageDrawable(getActivity().getDrawable(R.drawable.edit_v));
			}

			// An empty tag or the "SELECT PICTURE TAG" placeholder counts as no tag and is shown
			// in red as a prompt.
			if(StringUtil.isEmpty(_alPics.get(position).get_tag())){
				setTextStateAvlNotes(tvTag, _alPics.get(position).get_guid(), "Tag: Click to add", false);
				tvTag.setVisibility(View.VISIBLE);
				tvTag.setTextColor(Color.RED);
				empty = "Empty";
			} else if("SELECT PICTURE TAG".equalsIgnoreCase(_alPics.get(position).get_tag())){
				setTextStateAvlNotes(tvTag, _alPics.get(position).get_guid(), "Tag: Click to add", false);
				tvTag.setVisibility(View.VISIBLE);
				tvTag.setTextColor(Color.RED);
				empty = "Empty";
			} else {
				String tagDisplayCode = _alPics.get(position).get_tag();
				setTextStateAvlNotes(tvTag, _alPics.get(position).get_guid(), "Tag: "+tagDisplayCode, false);
				empty = "Not Empty";
			}

			if(Utils.isVideoFile(_alPics.get(position).get_picPath())){
				tvTag.setVisibility(View.VISIBLE);
			}else{
				tvTag.setVisibility(View.VISIBLE);
			}

			tvTag.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					showTagSelectionPopup(tvTag.getTag().toString(), nts, _alPics.get(position).get_tag());
				}

			});

			changeIconsVisibility(convertView, picPath);

			return convertView;
		}

		/**
		 * Three states. A local picture with no path shows only the image. An external picture
		 * keeps notes and edit visible and makes the rest invisible while keeping their space. Any
		 * other picture shows every control.
		 */
		private void changeIconsVisibility(View convertView, String picPath) {

			ImageButton ibDel = (ImageButton) convertView
					.findViewById(R.id.imgPicDel);
			ImageView ibMove = (ImageView) convertView
					.findViewById(R.id.imgPicmove);

			TextView ibTag = (TextView) convertView
					.findViewById(R.id.textViewTag);

			ImageButton ibExp = (ImageButton) convertView
					.findViewById(R.id.imgPicExport);
			ImageView imgStatus = (ImageView) convertView
					.findViewById(R.id.imgPicExportStatus1);

			if (StringUtil.isEmpty(picPath) && !_isExternalSystemSelected) {
				TextView txtNotes = (TextView) convertView
						.findViewById(R.id.txtPicNotes);
				ImageButton ibEdit = (ImageButton) convertView
						.findViewById(R.id.imgPicEdit);

				ibDel.setVisibility(View.GONE);
				ibMove.setVisibility(View.GONE);
				ibTag.setVisibility(View.GONE);
				ibExp.setVisibility(View.GONE);
				imgStatus.setVisibility(View.GONE);

				txtNotes.setVisibility(View.GONE);
				ibEdit.setVisibility(View.GONE);
			} else {

				if (_isExternalSystemSelected) {
					TextView txtNotes = (TextView) convertView
							.findViewById(R.id.txtPicNotes);
					ImageButton ibEdit = (ImageButton) convertView
							.findViewById(R.id.imgPicEdit);
					txtNotes.setVisibility(View.VISIBLE);
					ibEdit.setVisibility(View.VISIBLE);
					ibDel.setVisibility(View.INVISIBLE);

					ibMove.setVisibility(View.INVISIBLE);
					ibTag.setVisibility(View.INVISIBLE);
					ibExp.setVisibility(View.INVISIBLE);
					imgStatus.setVisibility(View.INVISIBLE);
				} else {
					TextView txtNotes = (TextView) convertView
							.findViewById(R.id.txtPicNotes);
					ImageButton ibEdit = (ImageButton) convertView
							.findViewById(R.id.imgPicEdit);
					ibDel.setVisibility(View.VISIBLE);
					ibMove.setVisibility(View.VISIBLE);
					ibTag.setVisibility(View.VISIBLE);
					ibExp.setVisibility(View.VISIBLE);
					imgStatus.setVisibility(View.VISIBLE);

					txtNotes.setVisibility(View.VISIBLE);
					ibEdit.setVisibility(View.VISIBLE);
				}

			}

		}

		/**
		 * Offers the tags for the loss, node type, franchise and account in a spinner. Choosing an
		 * item other than the first writes the tag, bumps the row VERSION, clears ISUPLOADED and
		 * reloads the grid.
		 */
		private void showTagSelectionPopup(final String picGuId,
				final String notes, String tagCd) {
			if(StringUtil.isEmpty(tagCd) ){
				tagEmpty = true;
			} else if("SELECT PICTURE TAG".equalsIgnoreCase(tagCd)){
				tagEmpty = true;
			}else{
				tagEmpty = false;
			}
			Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
			alTags = GenericDAO.getPictureTags(loss.get_guid_tx(), getType(), loss.get_franid(), loss.get_pri_acct_cd());

			String[] tags;

			// Display texts are copied in list order, so a spinner position indexes alTags
			// directly.
			if(alTags!=null && alTags.size()>0){
				int tagCount = 0;
				tags = new String[alTags.size()];
				for (PictureTags pics : alTags) {
					tags[tagCount++] = pics.getDisplayText();
				}
			}else{
				tags = null;
			}

			if(tags==null || tags.length<=0){
				Utils.showToast(getActivity(), "Tag list not found, please download Master List from Downloads");
			    return;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			final Spinner sp = new Spinner(getActivity());

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item,tags);
			sp.setAdapter(adapter);
			adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			builder.setTitle("Picture Tags");
			builder.setView(sp);

			builder.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Position 0 is rejected with a hint; any other position maps to the same
					// index in alTags.
					if(sp.getSelectedItemPosition()>0){
						String tagCode = alTags.get(sp.getSelectedItemPosition()).getDisplayCode();

						// a zero CLOUD_UPLOAD_STATUS makes the picture upload again on the next export
						ContentValues values = new ContentValues();
						values.put("TAG",tagCode);
						values.put("ISUPLOADED","0");
						values.put("VERSION", GenericDAO.getPictureVersion(picGuId)+1);
						values.put("CLOUD_UPLOAD_STATUS", 0);
						values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
						values.put("UPDATE_DT", StringUtil.getUTCTime2());
						DBHelper helper = DBInitializer.getDbHelper();
						helper.updateRow2("LOSSPIC", values, "GUID_TX=?", picGuId);
						String tagDisplayName = "";
						Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
						try{
							PictureTags tag = GenericDAO.getPictureTagDisplayName(loss.get_guid_tx(), _type, loss.get_franid(), loss.get_pri_acct_cd(), tagCode);
							tagDisplayName = tag.getDisplayText();
						}catch(Exception e){
							e.printStackTrace();
						}

						showPicturesInGridView();
						Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
					}else{
						Utils.showToast(getActivity(), "Please select a tag.");
					}
				}
			});
			builder.setNegativeButton("Cancel", null);
			builder.show();
		}
	}

	private String getMediaDuration(String path) {
		String duration = "";
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			Uri uri = Uri.fromFile(new File(path));
			retriever.setDataSource(getActivity(), uri);
			String time = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			long timeInmillisec = Long.parseLong(time);
			long duration1 = timeInmillisec / 1000;
			// Minutes and whole seconds, e.g. 75000 ms gives "01:15". Any failure returns "".
			duration = String.format("%02d:%02d", duration1 / 60, duration1 % 60);

		} catch (Throwable th) {

		}
		return duration;
	}

	/**
	 * Returns the notes of an active LOSSPIC row, or an empty string when no active row matches.
	 */
	public String getPictureNotes(String picGuId) {
		LossPictures pic = GenericDAO.getPicturePath(
				"SELECT PIC_PATH,NOTE FROM LOSSPIC WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE)='TRUE') ",
				picGuId);

		if (pic != null) {
			return pic.get_notes();
		} else {
			return "";
		}
	}

	/**
	 * Styles the link, stores the picture GUID in its tag for the click handlers, and renders the
	 * text bold and underlined.
	 */
	private void setTextStateAvlNotes(TextView tvNotes, String picGuId,
			String notes, boolean isBold) {

		if (isBold)
			tvNotes.setTextAppearance(getActivity(), R.style.noimagelink);
		else
			tvNotes.setTextAppearance(getActivity(),
					R.style.tableheaderequipforfitem);

		tvNotes.setTag(picGuId);

		setNotes(notes);

		String text = "<html><body><b>" + formatNotes(notes) + "</b></body></html>";
		CharSequence sequence = Html.fromHtml(text, null, null);
		SpannableString string = new SpannableString(sequence);
		string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
		tvNotes.setText(string);
	}

	/**
	 * Empty notes read "Note". Notes over 150 characters are cut to 147 plus "...", so 200
	 * characters become 150.
	 */
	private String formatNotes(String notes) {

		if (StringUtil.isEmpty(notes)) {
			return "Note";
		}

		int len = notes.length();
		if (len > 150) {
			notes = notes.substring(0, 147) + "...";
		}

		return notes;
	}

	private ArrayList<Bitmap> loadBitMap() {
		if (_alBitMap == null) {
			_alBitMap = new ArrayList<Bitmap>();
		}

		return _alBitMap;
	}

	private void setSelPos(int pos) {
		_selPos = pos;
	}

	private int getSelPos() {
		return _selPos;
	}

	/**
	 * Must run after setId, because in sketch mode getParentType checks the stored id for a
	 * trailing "@".
	 */
	private void setType(int level, String id) {
		_type = getParentType(level, id);
	}

	public void setId(String id) {
		_id = id;
	}

	public String getType() {
		return _type;
	}

	String getIImageId() {
		return _id;
	}

	/**
	 * Level 0 gives LOSS. Otherwise the id is tried as a dry level, then a dry area, then a floor
	 * object (EQP), and anything else falls back to MMPOINT. With sketches displayed, a stored id
	 * ending in "@" gives SKETCH before any lookup.
	 */
	private String getParentType(int level, String id) {

		DryLevel dryLevel;
		DryArea dryArea;
		FloorObject floorObject;

		if (level == 0) { // for loss picture
			return "LOSS";
		}

		if (!GenericDAO.isDisplaySketch()) {

			dryLevel = GenericDAO.getDryLevel(id);
			if (dryLevel != null) {
				return "DRYLEVEL";
			}

			dryArea = GenericDAO.getDryArea(id, "1");
			if (dryArea != null) {
				return "DRYAREA";
			}

			floorObject = GenericDAO.getFloorObject(id);
			if (floorObject != null) {
				return "EQP";
			} else {
				return "MMPOINT";
			}

		} else {

			if (getIImageId().endsWith("@")) {
				return "SKETCH";
			} else {

				dryLevel = GenericDAO.getDryLevel(id);

				if (dryLevel != null) {
					return "DRYLEVEL";
				}

				dryArea = GenericDAO.getDryArea(id, "1");
				if (dryArea != null) {
					return "DRYAREA";
				}

				floorObject = GenericDAO.getFloorObject(id);
				if (floorObject != null) {
					return "EQP";
				} else {
					return "MMPOINT";
				}

			}

		}
	}

	/**
	 * Called with a chosen tree node: stores the id, type and position, flags external nodes by
	 * "~", reloads the grid and adjusts the toolbar.
	 */
	public void showPictureOption(int level, String id, int pos) {

		setId(id);
		setType(level, id);
		setSelPos(pos);

		isExternalPhoto = id.contains("~");

		showPicturesInGridView();
		changeIconsVisibility(isExternalPhoto, level);

	}

	/**
 	* Show or hide some buttons based on the level and node id
 	*/

	private void changeIconsVisibility(boolean isExtPhoto, int level) {
		TableRow tb = (TableRow) RootView.findViewById(R.id.tableRowLegend);
		// External nodes hide the capture, filter, export and download-all controls; local nodes
		// show them all.
		if (isExtPhoto) {
			tb.setVisibility(View.VISIBLE);
			_imgCamera.setVisibility(View.GONE);
			_imgGallery.setVisibility(View.GONE);
			ivideo.setVisibility(View.GONE);
			_cbNotExportedOnly.setVisibility(View.GONE);
			_exportAll.setVisibility(View.GONE);
			_btnDownoadAll.setVisibility(View.GONE);
			/* Download button should only be active for individual albums */
			if (level == 0)
				_imgPicDwld.setVisibility(View.GONE);
			else _imgPicDwld.setVisibility(View.VISIBLE);
 		} else {
			tb.setVisibility(View.VISIBLE);
			_imgPicDwld.setVisibility(View.VISIBLE);
			_imgCamera.setVisibility(View.VISIBLE);
			_imgGallery.setVisibility(View.VISIBLE);
			ivideo.setVisibility(View.VISIBLE);
			_cbNotExportedOnly.setVisibility(View.VISIBLE);
			_exportAll.setVisibility(View.VISIBLE);
			_btnDownoadAll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Version without a position: it keeps the stored position and leaves the toolbar as it is.
	 */
	public void showPictureOption(int level, String id) {
		isExternalPhoto = id.contains("~");
		setId(id);
		setType(level, id);
		showPicturesInGridView();
	}

	private String getPath(Uri uri) {

		return FileUtils.getPath(getActivity(), uri);

	}

	/**
	 * Output path for a copy in the selected node's folder, with the kind "IMAGE" whatever the
	 * extension.
	 */
	private String buildFileName(String extension) {
		Loss lossInfo = GenericDAO.getLoss(Utils
				.getKeyValue("LOSSID"), "1");
		String fileName = ImageFileUtils.createvFilePath(_type,
				lossInfo.get_loss_nm(), "Image".toUpperCase(), extension,
				_id);

		return fileName;
	}

	/**
	 * Copies a picked file to a new path in the node's folder and writes the picture description
	 * into its EXIF data. Failures are swallowed and the path is returned anyway, so callers check
	 * that the copy exists.
	 */
	private String copyFile1(String srcFile, String picGuId, String extension) {
		String fileName = buildFileName(extension);

		fileName = Utils.replaceInvalidChar(fileName);

		// copy the file and set the exif description of the copy
		try {
			Utils.copyFile(srcFile, fileName);

			StringUtil strObj = new StringUtil();
			Utils.setImageDescriptionExifInfo(fileName,
					strObj.getFormmatedPicInfo1(_type, picGuId,
							Utils.getKeyValue("LOSSID"), _id), _id, picGuId);

		} catch (Exception ex) {
		}

		return fileName;
	}

	/**
	 * More than 10 selected items are refused with a toast, so 11 items save nothing. With an
	 * activity, the copies run in GalleryFileSaver; without one they run here, and the grid and
	 * tab are refreshed directly.
	 */
	private void saveGalleryImage(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE) {

			if (getActivity() != null) {

				if(data.getClipData()!=null){

					ClipData clipData = data.getClipData();

					if(clipData!=null && clipData.getItemCount()>10){
						Utils.showToast(getActivity(), "Maximum of 10 file(s) can be selected at a time");
					}else{
						new GalleryFileSaver(this, requestCode, resultCode, data).execute("");
					}
				}else if (data.getData() != null) {
					new GalleryFileSaver(this, requestCode, resultCode, data)
							.execute("");
				}

			} else {

				// Without an activity each item is saved synchronously here, and the refused-video
				// count is not reported on this path.
				if(data.getClipData()!=null){

					ClipData clipData = data.getClipData();

					for(int i=0;i<clipData.getItemCount();i++){
						ClipData.Item  item = clipData.getItemAt(i);
						Uri uri = item.getUri();
						saveFileInGallery(uri, 0);
					}

				}else if (data.getData() != null) {

					saveFileInGallery(data.getData(), 0);

				}

				showPicturesInGridView();
				setTabImage();

			}
		}
	}

	/**
	 * Copies one picked file into the loss folder of the selected node and records it.
	 * GalleryFileSaver calls this on a background thread, which is why the toast goes through
	 * runOnUiThread. It needs a resolvable path plus _type and _id; otherwise it returns without a
	 * message. Returns vfailedCount, plus one for a video that is refused (over the claim's video
	 * count or over 10 MB).
	 */
	private int saveFileInGallery(Uri uri, int vfailedCount) {
		String sdt = "";
		galleryImageURI = uri;
		String picGuId = "";
		String picPath = uri.toString();
		String fileName = "";
		String extension = "jpg";

		if (picPath.startsWith("file:")) {
			fileName = picPath.substring(7, picPath.length());
		} else {
			fileName = getPath(uri);
		}

		if (!(StringUtil.isEmpty(fileName) || StringUtil.isEmpty(_type) || StringUtil.isEmpty(_id))) {

			File f = new File(fileName);

			if (!(f.exists() && f.canRead())) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Utils.showToast(getActivity(),"Selected file does not exist or does not have read permission.");
					}
				});
				return vfailedCount;
			}

			// Pictures get a fresh GUID and are copied with a jpg extension whatever their source
			// format.
			if (Utils.isVideoFile(fileName) == false) {

				picGuId = StringUtil.getGuid();
				String copiedFilePath = copyFile1(fileName, picGuId, extension);
				File copiedFile = new File(copiedFilePath);

				if (copiedFile.exists()) {

					try {
						// a UserComment of "1" means the dates are already imposed on the image
						ExifInterface exif = new ExifInterface(fileName);
						String imposeState = exif.getAttribute("UserComment");

						try {
							exif = new ExifInterface(fileName);
							sdt = exif.getAttribute("DateTime");
						} catch (Throwable th) {
						}

						// The date details are drawn onto the copy after rotating it by its EXIF
						// orientation, and the copy is overwritten. The picked original is not
						// changed.
						if (!"1".equalsIgnoreCase(imposeState)) {

							List<DatesInfo> alInfo = ImageFileUtils
									.extractDateDetailsFromSelectedImage(fileName);

							if (!alInfo.isEmpty()) {

								Bitmap bitmp = ImageUtils
										.embedDateDetailsOnImage(
												getActivity()
														.getApplicationContext(),
												copiedFilePath, alInfo,
												ImageUtils.rotateBitmap(
														BitmapFactory
																.decodeFile(copiedFilePath),
														copiedFilePath));

								if (bitmp != null) {
									ImageFileUtils.overwriteImage(copiedFile,
											bitmp);
								}

							}

						}

					} catch (Throwable th) {
						th.printStackTrace();
					}

					// Location is read from the original, which still has its EXIF tags. The EXIF
					// DateTime read above becomes the stored timestamp.
					float[] loc = getLatLon(fileName);
					savePictureInTable(copiedFilePath, picGuId, loc, "1", sdt, 0);

					Utils.updateLossTimeStamp(Utils
							.getKeyValue("LOSSID"));

					try {
						StringUtil strObj = new StringUtil();
						HashMap<String, String> imgDetailsMap = strObj
								.getFormmatedPicInfo(getIImageId(), picGuId,
										Utils.getKeyValue("LOSSID"));

						Utils.setImageDescriptionExifInfo(copiedFilePath,
								imgDetailsMap, getIImageId(), picGuId);

					} catch (Exception ex) {
					}
				}
			} else {

				// Videos count against the loss's allowed video total. At the limit a video is
				// refused before it is copied.
				int vidCount = getVideoCount();
				int allowed = GenericDAO.getAllowedVideCount();

				if (vidCount < allowed) {
					picGuId = StringUtil.getGuid();
					String copiedFilePath = copyFile1(fileName, picGuId, "mp4");

					float[] loc = getLatLon(fileName);

					File copiedFile = new File(copiedFilePath);

					if (copiedFile.exists()) {
						// A copy over 10 MB, that is 10,485,760 bytes, is not recorded and counts
						// as a refused video.
						if (copiedFile.length() <= (1024 * 1024 * 10)) {
							savePictureInTable(copiedFilePath, picGuId, loc, "1", StringUtil
											.getUTCTime2(), 1);
						} else
							vfailedCount++;

					}

				} else
					vfailedCount++;

			}

		}
		return vfailedCount;

	}

	private float[] getLatLon(String filePath) {
		return Utils.getLatLon(filePath);
	}


	/**
	 * Branches on the picture mode set before launch, not on the request code, except that video
	 * results also need SELECT_PICTURE. Any other mode with an OK result and an open quick-action
	 * popup is treated as speech recognition output.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.i("Result code", "" + resultCode);

		int pictureMode = getPictureMode();

		if (pictureMode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				saveGalleryImage(requestCode, resultCode, data);
			}

		} else if (pictureMode == 0) {

			// Records the file at _lastFilePath with ISDATESAVED "0", writes its EXIF description,
			// reloads the grid and reopens the camera right away. Shooting therefore continues
			// until the camera returns a result other than OK.
			if (resultCode == Activity.RESULT_OK) {

				String picGuId = StringUtil.getGuid();
				float[] loc = getLatLon(_lastFilePath);

				savePictureInTable(_lastFilePath, picGuId, loc, "0", "", 0);

				StringUtil strObj = new StringUtil();
				try {
					HashMap<String, String> imgDetailsMap = strObj
							.getFormmatedPicInfo(getIImageId(), picGuId, Utils
									.getKeyValue("LOSSID"));
					Utils.setImageDescriptionExifInfo(_lastFilePath,
							imgDetailsMap, getIImageId(), picGuId);
				} catch (Exception ex) {
				}

				showPicturesInGridView();

				loadNativeCamera();
			} else {
				Utils.writeToLogFile("Result code from camera acivity is not ok\n");
			}

		} else if (pictureMode == 2) {

			if (resultCode == Activity.RESULT_OK && requestCode == SELECT_PICTURE) {
				// Get the Uri of the selected file
				videoFileUri = data.getData();

				String picGuId = "";
				String picPath = videoFileUri.toString();
				String fileName = "";
				String extension = "mp4";

				// Resolves the video's path as saveFileInGallery does, copies it with an mp4
				// extension and records it at location 0,0. The picked source file is then
				// deleted.
				if (!videoFileUri.toString().startsWith("file:")) {
					fileName = getPath(videoFileUri);
				} else {
					picPath = videoFileUri.toString();
					fileName = picPath.substring(7, picPath.length());
				}

				if (!(StringUtil.isEmpty(fileName)
						|| StringUtil.isEmpty(_type) || StringUtil
						.isEmpty(_id))) {

					File f = new File(fileName);

					if (f.exists() && f.canRead()) {

						picGuId = StringUtil.getGuid();
						String copiedFilePath = copyFile1(fileName, picGuId,
								extension);
						File copiedFile = new File(copiedFilePath);

						if (copiedFile.exists()) {
							savePictureInTable(copiedFilePath, picGuId, new float[] {
									0, 0 }, "1", "", 1);
						}

						try {
							f.delete();
						} catch (Throwable th) {
						}
					}
				} else {
					Utils
							.showToast(
									getActivity(),
									"Failed to retrieve file path of video.  Please select a node and try again.");
				}

			}
			showPicturesInGridView();

			/*
			 * Voice notes success handling
			 */
		} else if (qAction != null && resultCode == Activity.RESULT_OK && data != null) {

			// The first recognition result replaces the notes text in the quick-action popup.
			ArrayList<String> alVoices = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (!alVoices.isEmpty()) {
				qAction._etNotes.setText(alVoices.get(0));
			}

		}

	}

	/**
	 * Records a new media row for the selected node through CustomSQLHelper.insertRecordToMedia.
	 * The parent id falls back to the saved preference, and an empty id or type shows a toast and
	 * records nothing. isDateSaved must be "0" or "1", because it is parsed to an int.
	 */
	private void savePictureInTable(String filePath, String picGuId,
			float[] loc, String isDateSaved, String date, int mediaType) {
		ContentValues values = new ContentValues();
		String picId = getIImageId();
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"MPREFERENCES", 0);

		if (StringUtil.isEmpty(picId)) {
			picId = prefs.getString(PARENT_ID_KEY, "");
		}

		if (StringUtil.isEmpty(picId)) {
			Utils.showToast(getActivity(),"Failed to save image as parent node information is not available.");
			return;
		}

		// A sketch node's id carries a trailing "@"; its pictures are stored under the level's id.
		if (picId.endsWith("@")) {
			picId = picId.substring(0, picId.length() - 1);
		}

		String picType = getType();

		if (StringUtil.isEmpty(picType)) {
			picType = prefs.getString(PARENT_TYPE_KEY, "");
		} else {
			picType = picId;
		}

		prefs.edit().clear();

		if (StringUtil.isEmpty(getType())) {
			Utils.showToast(getActivity(),"Failed to save image as parent node information is not available.");
			return;
		}

		values.put("PARENT_ID_TX", picType);
		values.put("PARENT_TYPE", getType());
		values.put("GUID_TX", picGuId);

		String ts;

		// An EXIF date string is converted to 24-hour form and then to a UTC timestamp. An empty
		// date uses the current UTC time.
		if(!StringUtil.isEmpty(date)){

			ts = StringUtil.getUTCTime2(DateUtil.convertToDate(DateUtil.formatTo24Hours(DateUtil.convertToDate(date))));
		}else{
			ts = StringUtil.getUTCTime2();
		}

		values.put("TIMESTAMP", DateUtil.convertToDate(ts).getTime());

		values.put("PIC_PATH", filePath);
		values.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
		values.put("ISUPLOADED", "0");
		values.put("ISSKETCHPAD", "0");
		values.put("ACTIVE", "1");
		values.put("VERSION", 0);
		values.put("CLOUD_UPLOAD_STATUS", 0);

		values.put("IMG_LAT", loc[0]);
		values.put("IMG_LON", loc[1]);
		values.put("ISDATESAVED", isDateSaved);
		String notes = getNoteMessage();
		values.put("NOTE", notes);


		values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		values.put("CREATION_DT", ts);

		values.put("MEDIA_TYPE", mediaType);

		CustomSQLHelper.insertRecordToMedia(filePath, new double[]{loc[0], loc[1]}, Integer.parseInt(isDateSaved), picType, getType(), "", notes, mediaType);

	}

	/**
	 * Builds the breadcrumb used as default notes and file name for the selected node, such as
	 * "Level 1->Kitchen" for a dry area. Loss nodes give "External" and unknown types give "". Any
	 * exception, such as from a missing parent row, also gives "".
	 */
	private String getNoteMessage() {

		try {
			String message = "";

			String type;

			type = getType();

			if ("LOSS".equalsIgnoreCase(type)) {
				return "External";
			}

			else if ("DRYLEVEL".equalsIgnoreCase(type)) {
				DryLevel dryLevel = GenericDAO
						.getDryLevel(getIImageId());
				message = StringUtil.toString(dryLevel.get_level_nm());
			}

			else if ("DRYAREA".equalsIgnoreCase(type)) {
				DryArea dryArea = GenericDAO
						.getDryArea(getIImageId(), "1");
				DryLevel dryLevel = GenericDAO
						.getDryLevel(dryArea.get_parent_id_tx());
				message = dryLevel.get_level_nm() + "->"
						+ dryArea.get_area_nm();
			}

			else if ("MMPOINT".equalsIgnoreCase(type)) {
				// A moisture point climbs from point to floor object to floor to level. The result
				// reads like "Level 1->Floor 1->Room A->MMPoint(12)".
				MoistureMappingPoints point = GenericDAO.getMoisturePoint(
						getIImageId(), "1");

				String pointId = point.get_parentId();
				String tx = point._point_tx;
				FloorObject floorObj = GenericDAO.getFloorObject(pointId, "1");
				FloorObject floor = GenericDAO.getFloorObject(floorObj
						.get_parentId());
				DryLevel dryLevel = GenericDAO.getDryLevel(floor
						.get_parentId());
				message = dryLevel.get_level_nm() + "->" + floor.get_name()
						+ "->" + floorObj.get_name() + "->" + "MMPoint" + "("
						+ tx + ")";
			}

			else if ("EQP".equalsIgnoreCase(type)) {

				// Stored equipment text for the camera takes priority. Otherwise the equipment's
				// parent decides: "External->name" under the loss, "level->name" under a dry
				// level, and "Equipment" when neither applies.
				String eqpText = GenericDAO
						.getCameraNoteMessageForEquipment(getIImageId());

				if (StringUtil.isEmpty(eqpText)) {

					message = "Equipment";

					FloorObject equipment = GenericDAO
							.getFloorObject(getIImageId());

					if (equipment != null) {
						String parentId = equipment.get_parentId();

						Loss loss = GenericDAO.getLoss(parentId, "1");
						if (loss != null) {
							message = "External" + "->" + equipment.get_name();
						} else {

							DryLevel level = GenericDAO
									.getDryLevel(parentId);

							if (level != null) {
								message = level.get_level_nm() + "->"
										+ equipment.get_name();
							}

						}

					}
				} else {
					message = eqpText;
				}
			}

			else {
				return "";
			}
			return message;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	private String getCameraType() {
		return GenericDAO.getCameraType();
	}

	private int getVideoCount() {
		return GenericDAO.getVideoCount(Utils
				.getKeyValue("LOSSID"));
	}

	/**
	 * Opens VideoCameraActivity with the same kind of extras as the in-app camera. It refuses when
	 * note, id and type are all empty or when the video limit is reached.
	 */
	private void startVideoCamera() {

		if (StringUtil.isEmpty(getNoteMessage()) && StringUtil.isEmpty(getIImageId()) && StringUtil.isEmpty(getType())) {
			Utils.showToast(getActivity(), "Select a node to proceed");
			return;
		}

		int count = getVideoCount();
		int allowed = GenericDAO.getAllowedVideCount();

		// Capture is refused once the loss's video count reaches the configured allowance.
		if (count >= allowed) {
			Utils.showToast(getActivity(),"You have reached the maximum number of video files per claim upload limit ("+GenericDAO.getAllowedVideCount()+" per file)");
			return;
		}

		Intent intent = null;

		int buildVersion = getBuildVersion();
		if (buildVersion >= 21) {
			intent = new Intent(getActivity(), VideoCameraActivity.class);
		} else {
			intent = new Intent(getActivity(), VideoCameraActivity.class);
		}

		String parentId = getIImageId();
		String parentType = getType();

		if (parentId.endsWith("@")) {
			parentId = parentId.substring(0, parentId.length() - 1);
		}

		intent.putExtra("ParentId", parentId);
		intent.putExtra("ParentType", parentType);
		intent.putExtra("fromScreen", "Readings");

		if ("MMPOINT".equalsIgnoreCase(parentType)) {
			intent.putExtra("TAG", "Moisture Monitoring Point");
		} else if ("EQP".equalsIgnoreCase(parentType)) {
			intent.putExtra("TAG", "EQUIPMENT");
		}

		String fileName = getNoteMessage();

		intent.putExtra("lastNotes", fileName);

		if (!StringUtil.isEmpty(fileName)) {
			if (fileName.indexOf("->") >= 0) {
				fileName = fileName.replaceAll("->", ".");
			}
		} else {
			fileName = "";
		}

		if (!StringUtil.isEmpty(fileName)) {
			intent.putExtra("fileName", fileName);
		}

		Utils.changeActivity(getActivity(), intent);

	}

	/**
	 * With the APP camera type and no picker open, the selection and grid are cleared. onResume
	 * then restores the node from preferences only if one was saved.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if ("APP".equalsIgnoreCase(getCameraType())) {
			if (!_gallerySelected) {
				_id = null;
				_gridViewPic.setAdapter(null);
			}
		}

		startTimer();
	}

	private void startTimer() {
	}

	/**
	 * Export button: it sends every picture from getLossPicsForExportAll, not only the grid
	 * contents. The same upload setting and busy flags as exportAll choose and guard the service.
	 */
	@Override
	public void onClick(View v) {

		if(!InetConnectionUtils.isInetConnectionAvailable(getActivity())){
			Utils.showToast(getActivity(), "Internet connection is not available.  Retry later.");
			return;
		}

		if ("1".equalsIgnoreCase(GenericDAO.getS3UploadConfig())) {

			if (!LossExportService._isExporting) {
				ArrayList<String> picGuids = new ArrayList<String>();
				for (LossPictures pics : GenericDAO.getLossPicsForExportAll()) {
					picGuids.add(pics.get_guid());
				}
				Intent intent = new Intent(getActivity(), LossExportService.class);
				intent.putStringArrayListExtra("picGuids", picGuids);
				intent.putExtra("lossGuid", Utils.getKeyValue("LOSSID"));
				intent.putExtra("ISIMAGEUPLOAD", true);
				getActivity().startService(intent);
				Utils.showToast(getActivity(), "Image upload has started");
			} else {
				Utils.showToast(getActivity(), "Your previous upload request is in progress. Retry later.");
			}
		} else {

			if (!LossExportService_NoS3._isExporting) {
				ArrayList<String> picGuids = new ArrayList<String>();
				for (LossPictures pics : GenericDAO.getLossPicsForExportAll()) {
					picGuids.add(pics.get_guid());
				}
				Intent intent = new Intent(getActivity(), LossExportService_NoS3.class);
				intent.putStringArrayListExtra("picGuids", picGuids);
				intent.putExtra("lossGuid", Utils.getKeyValue("LOSSID"));
				intent.putExtra("ISIMAGEUPLOAD", true);
				getActivity().startService(intent);
				Utils.showToast(getActivity(), "Image upload has started");
			} else {
				Utils.showToast(getActivity(), "Your previous upload request is in progress. Retry later.");
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

		selectAll(isChecked);

	}

	/**
	 * Checks or unchecks the hidden checkbox in each grid item view, up to the adapter's count.
	 * Any exception stops the loop and is logged.
	 */
	private void selectAll(boolean isChecked) {

		try {

			if (_gridViewPic != null && _gridViewPic.getAdapter() != null) {
				int count = _gridViewPic.getAdapter().getCount();
				for (int i = 0; i < count; i++) {

					LinearLayout ll = (LinearLayout) _gridViewPic
							.getChildAt(i);
					CheckBox cb = (CheckBox) ll.findViewById(R.id.checkBox1);
					cb.setChecked(isChecked);

				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * Maps the EXIF orientation to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
	 * ROTATE_270 gives 270. Normal, flipped, missing or unreadable values give 0.
	 */
	public static int getBitmapOrientation(String filePath) {
		int orientation = getExifOrientation(filePath);
		switch (orientation) {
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
	 * Returns ORIENTATION_NORMAL when the tag is absent and 0 when the file cannot be read.
	 */
	private static int getExifOrientation(String filepath) {

		int orientation;

		try {
			ExifInterface exif = new ExifInterface(filepath);
			orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (Throwable th) {
			th.printStackTrace();
			orientation = 0;
		}

		return orientation;
	}

	/**
	 * Shows the saved icon when GenericDAO reports the picture as uploaded and the not-saved icon
	 * otherwise.
	 */
	private void setStatusIcon(ImageView status, String guid) {
		if (isPicUploaded(guid)) {
			status.setImageDrawable(getResources().getDrawable(
					R.drawable.prtemplatesaved));
		} else {
			status.setImageDrawable(getResources().getDrawable(
					R.drawable.pretemplatenotsaved));
		}
	}

	private boolean isPicUploaded(String picGuid) {
		return GenericDAO.isPicUploaded(picGuid);
	}

	public String getParentId() {
		return mParentId;
	}

	public void setParentId(String mParentId) {
		this.mParentId = mParentId;
	}

	/**
	 * Closes any open move dialog before opening one for this picture. The parent type comes from
	 * the picture row; if the row is missing, the previous type is kept.
	 */
	protected void movePictures(String picId, View view) {

		if (pd != null) {
			pd.dismiss();
			pd.cancel();
			pd = null;
		}
		LossPictures lp = GenericDAO.getPictureInfo(picId);
		if (lp != null)
			mParentType = lp.get_parentType();
		pd = new PictureMoveDialog(this, picId, getParentType());
		pd.show();
	}

	protected void checkBoxStatus(boolean isChecked) {
		checkAll.setChecked(isChecked);
	}

	public String getParentType() {
		return mParentType;
	}

	/**
	 * Colours the picture tab label orange when the loss, dry levels, dry areas, moisture points
	 * and equipment all have no pictures, and green otherwise. Any failure, including a host that
	 * is not QuickmenuTabActivity, is logged and ignored.
	 */
	private void setTabImage() {
		try {
			ViewGroup v = (ViewGroup) ((QuickmenuTabActivity) getActivity())
					.getTabAtIndex(CachedInfo._picTabActivity).getCustomView();
			if (v != null) {
				TextView tv = (TextView) v.getChildAt(1);
				ImageView image = (ImageView) v.getChildAt(0);

				if(!GenericDAO.isLossHasPicture() && !GenericDAO.isDryLevelHasPicture() &&
						!GenericDAO.isDryAreaHasPicture() && !GenericDAO.isMoisturePointHasPicture() && !GenericDAO.isEqpHasPicture()){
					tv.setTextColor(IconUtils.getOrangeColor());
				}else{
					tv.setTextColor(Color.GREEN);
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	private void setNotes(String notes) {
	}

	@Override
	public void uploadFinished(String id, String message) {
	}

	@Override
	public void uploadStarted(String id, String message) {
	}

	/**
	 * Copies the picked gallery items on a worker thread with one saveFileInGallery call each,
	 * passing the refused-video count from call to call. onPostExecute warns once about refused
	 * videos and rebuilds the tree so node counts include the new files.
	 */
	class GalleryFileSaver extends AsyncTask<String, Integer, Integer> {

		int requestCode;
		int resultCode;
		Intent data;
		AllPicFragment fragment;
		ProgressDialog mProgressDialog;

		int videoFailedCount=0;


		GalleryFileSaver(AllPicFragment fragment, int requestCode,
				int resultCode, Intent data) {
			this.fragment = fragment;
			this.requestCode = requestCode;
			this.resultCode = resultCode;
			this.data = data;

			try{
				if(fragment.getActivity()!=null){
					mProgressDialog = new ProgressDialog(fragment.getActivity());
				}
			}catch(Throwable th){}

			if(mProgressDialog!=null){

				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setTitle("Information");
				mProgressDialog.setMessage("Please wait, Saving Gallery Images...");
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mProgressDialog!=null){
				mProgressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			fragment.progressBar.setVisibility(View.INVISIBLE);

			if (videoFailedCount > 0) {

				String msg = "You have reached the maximum number of video files per claim upload limit ("
						+ GenericDAO.getAllowedVideCount() + " per file)\n";
				Utils.showToast(getActivity(),"All video files could not be saved due to\n" +msg +
						" or Selected file(s) are larger than the maximum size permitted (10 Mb per file).");
			}

			fragment.buildTreeNodeInfo();
			fragment.setTabImage();
			fragment.highlightNode();

			try {

				if(mProgressDialog!=null){
					mProgressDialog.dismiss();
				}

			} catch (Throwable th) {
			}

		}

		/**
		 * Runs on a worker thread. Progress is 1-based, so item index 2 reports 3 of n.
		 */
		@Override
		protected Integer doInBackground(String... arg0) {

			if (data.getClipData() != null) {

				ClipData clipData = data.getClipData();
				mProgressDialog.setMax(clipData.getItemCount());
				for (int i = 0; i < clipData.getItemCount(); i++) {

					ClipData.Item item = clipData.getItemAt(i);

					Uri uri = item.getUri();
					videoFailedCount = fragment.saveFileInGallery(uri, videoFailedCount);

					publishProgress(i + 1);

				}
			} else if (data.getData() != null) {
				mProgressDialog.setMax(1);
				videoFailedCount = fragment.saveFileInGallery(data.getData(), videoFailedCount);
				publishProgress(1);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if(mProgressDialog!=null){
				mProgressDialog.setProgress(values[0]);
			}
		}

	}

	/**
	 * Runs one download request off the main thread. Its _type and _id fields shadow the
	 * fragment's static ones, so the request uses the values given at construction. _imageId, set
	 * only by the three-argument constructor, narrows the request to one picture.
	 */
	class ImageDownloader extends AsyncTask<String, Integer, String> {

		String _type;
		String _id;
		String _imageId;

		ImageDownloader(String type, String id, String imageId) {
			this(type, id);
			_imageId = imageId;
		}

		public ImageDownloader(String type, String id) {
			_type = type;
			_id = id;
		}

		@Override
		public void onPreExecute() {

			try {
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * The branch follows the fragment's isExternalPhoto at run time. Both methods return once
		 * tasks are queued, so onPostExecute runs before the files arrive, and handleMessage does
		 * the final refresh.
		 */
		@Override
		public String doInBackground(String... args) {
			if (!isExternalPhoto)
				downloadFromServer(_type, _id, pdlg, _imageId);
			else
				downloadExternalPhotos(_type, _id, pdlg);
			return "";
		}

		@Override
		public void onPostExecute(String result) {

			try {
				setTabImage();
				updateParentTypes();

			} catch (Exception ex) {

				ex.printStackTrace();
			} finally {
				pdlg = null;
			}
		}

	}

}
