/*
 * Shows the pictures and videos stored for one node of the current loss in a thumbnail grid, and
 * lets the user add media by camera, panorama, video recorder or gallery, and open, tag, delete,
 * export or download them. The node comes from intent extras read in onCreate, and an empty ID
 * sends the user to PictureGuideActivity instead. The screen's refreshes from the lifecycle,
 * dialogs, downloads and export broadcasts go through showPicturesInGridView1. That method reloads
 * LOSSPIC rows into alPics and rebuilds a parallel bitmap cache that ImageAdapter reads by
 * position. Downloads run off the UI thread: downloadFromServer1 fetches a record list and hands
 * each file to a LongThread on a pool executor, and handler messages advance curCount against
 * totalCount in handleMessage.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.camera.panorama.PanoramaActivity;
import com.fenrotix.mitigation.beans.DatesInfo;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.PictureTags;
import com.fenrotix.mitigation.beans.S3DownloadInfo;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TempDownloadPicInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.camera.CustomCameraActivity;
import com.fenrotix.mitigation.camera.CustomCameraV2;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.multiimage.ImageSelectActivity;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.FileUtils;
import com.fenrotix.mitigation.util.ImageFileUtils;
import com.fenrotix.mitigation.util.ImageUtils;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the select-all checkbox listener, as the Handler callback that counts finished
 * downloads, and as the LongThread target passed to each download task.
 */
public class PictureListsActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener,Handler.Callback, LongThread.Target {

	private CheckBox checkAll;
	private GridView _gridView;
	private ImageButton _imgClose, _btnInst, _imgEdit;
	private Button _imgBack;

	private ImageButton _imgFindLoc, _imgNext, _imgHome, _imgWkFlow;
	public static Uri galleryImageURI;
	/**
	 * Static, so the last gallery URI and native camera output path outlive one activity instance;
	 * _lastFilePath is read back in onActivityResult after the camera app returns.
	 */
	public static String _lastFilePath;
	/**
	 * Set by the gallery, camera and panorama buttons before launching; onActivityResult picks its
	 * gallery or camera branch from this value, not from the request code.
	 */
	private int _selectedCaptureOption;
	private boolean _isExternalSystemPhoto;
	private String projectid;
	ArrayList<LossPictures> alPics;
	LoadingPicture loading = null;
	/**
	 * Thumbnail cache kept index-aligned with alPics; ImageAdapter takes its count from this list
	 * and reads rows from alPics at the same position.
	 */
	private ArrayList<Bitmap> _alBitMap;
	private ArrayList<String> _alPicGuId;
	private TextView _tvMsg;
	private String entitycode;
	private ArrayList<WorkGroupItems> _alWgItems;
	private Class _prevClass, _nextClass;
	private Spinner _spn;
	private TextView vdotime,tvalert;
	/**
	 * Static and only overwritten when the intent carries a fromScreen extra, so a launch without
	 * one keeps the previous value, which moveBack uses to choose where to go.
	 */
	static String fromScreen;
	String[] instructions = null;
	private String fileType = "", prevGuid, guide, mg, programname,
			programId;
	boolean _isDownloading = false;

	private Spinner spnTags;
	private TextView tvTag, tvNotes;
	private ImageButton _ibCamera, _ibVideo,_ibGallery,_ibDownload,_ibPanorma;
	private static final int CAMERA_REQUEST = 1888;
	private static final int SELECT_PICTURE = 1;
	private static final int USE_CAMERA = 0;
	private static final int USE_GALLERY = 1;

	/**
	 * The pool has twice as many threads as processors, e.g. 8 on a 4-core device; the queue is
	 * kept in a field so shutDownExecutorService can drop waiting downloads.
	 */
	int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
	ThreadPoolExecutor executor;
	LinkedBlockingQueue linkedBlockingQueue;
	private ArrayList<String> _imageGuids = new ArrayList<>();
	public ProgressScreenDialog pdlg;
	final int REQUEST_TAKE_PHOTO = 2;
	public ProgressBar progressBar;
	int threadCounter=0;

	int mediaType=0;

	private String piccode, _diname, _id, _name, _type, pictype;
	private String _picNotes;
	private int _selPos = 0;
	private boolean pictureFound = false;
	private BroadcastReceiver exportReceiver;

	/**
	 * Download progress: totalCount is set once per download run and curCount is advanced by
	 * handleMessage.
	 */
	int totalCount = 0;
	int curCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_isDownloading = false;
		linkedBlockingQueue = new LinkedBlockingQueue();
		// Core and maximum sizes are equal and the queue is unbounded, so extra download tasks
		// wait in the queue instead of adding threads.
		executor = new ThreadPoolExecutor(NUMBER_OF_CORES * 2,
				NUMBER_OF_CORES * 2, 60L, TimeUnit.SECONDS, linkedBlockingQueue);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picturelist);
		instructions = GenericDAO.getPictureInstructions();
		// setIntentValue must run before the ID check; if the intent has no extras every field
		// stays null and the user is redirected.
		setIntentValue();
		if (StringUtil.isEmpty(_id)) {
			Utils.changeActivity(this, PictureGuideActivity.class);
			// Returning here skips all listener and receiver setup, so onDestroy finds
			// exportReceiver null and does not unregister anything.
			return;
		} else {
			initialize();
			// LoadingPicture shows a loading dialog and rebuilds the grid when it completes.
			loading = new LoadingPicture(this);
			loading.execute("");
		}
		try {
			// If the workflow lookup throws, the activity closes before any button is wired.
			_alWgItems = GenericDAO
					.getWorkFlowBasedOnInsAndFranchise("PICTURE");
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		String[] lst = { "All MediaFile", "Image", "Video" };
		_spn = (Spinner) this.findViewById(R.id.spinner);
		ArrayAdapter adp1 = new ArrayAdapter<String>(this,
				R.layout.spinner_text, lst);
		_spn.setAdapter(adp1);
		// The spinner reports its initial selection once laid out, so the grid is also built
		// through loadlist on start; only the 'All MediaFile' entry refreshes it.
		_spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View selectedView, int position, long id) {
				String selectedItem = _spn.getSelectedItem().toString();
				loadlist(selectedItem);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		this.tvalert=(TextView)this.findViewById(R.id.textView1);
		// alertchk needs tvalert assigned first, and it reloads alPics for the node.
		this.alertchk();
		adp1.setDropDownViewResource(R.layout.simple_spinner_dropdown);

		_ibGallery=(ImageButton)findViewById(R.id.imageGallery);
		_ibDownload=(ImageButton)findViewById(R.id.imageDownload);
		_ibCamera=(ImageButton)findViewById(R.id.imgCamera);
		_ibPanorma = (ImageButton) findViewById(R.id.imgPanorma);
        _ibVideo=(ImageButton)findViewById(R.id.imgvideo);

		_ibGallery.setOnClickListener(v -> {
			_selectedCaptureOption = USE_GALLERY;
			startGalleryActivity();
		});

		_isExternalSystemPhoto = ImageUtils.isExternalSystemPhoto(this);
		_isExternalSystemPhoto = false;

		_ibDownload.setOnClickListener(v -> getImages());
		_ibVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Capture is refused once this loss's video count reaches the allowed count.
				if(getVideoCount()>=GenericDAO.getAllowedVideCount()){
					Utils.showToast(PictureListsActivity.this,"Maximum of "+GenericDAO.getAllowedVideCount()+
							" videos are allowed for this claim.");
					return;
				}
				Intent intent=new Intent(PictureListsActivity.this,VideoCamera.class);
				intent.putExtra("pos", _selPos);
				intent.putExtra("ParentId", _id);
				intent.putExtra("ParentType", _type);
				intent.putExtra("PCCODE", piccode);
				intent.putExtra("DISPLAY", _diname);
				intent.putExtra("NAME", _name);
				intent.putExtra("GUIDE", guide);
				intent.putExtra("ENTITY", entitycode);
				intent.putExtra("PROGRAMNAME", programname);
				intent.putExtra("PROGRAMID", programId);

				// Notes start with the node breadcrumb; with a tag code the display name is
				// appended, e.g. notes 'Level 1->Kitchen' and display 'Ceiling' give 'Level
				// 1->Kitchen->Ceiling'.
				String notes = getNoteMessage();
				if (StringUtil.isEmpty(piccode)) {
					intent.putExtra("lastNotes", notes);
				} else {
					intent.putExtra("lastNotes", notes + "->" + _diname);
				}
				startActivity(intent);
				finish();
			}
		});

		_ibCamera.setOnClickListener(v -> {
				_selectedCaptureOption = USE_CAMERA;
				// The camera type setting chooses between the in-app CustomCameraActivity and the
				// system camera app; any value other than 'APP' uses the system camera.
				if("APP".equalsIgnoreCase(getCameraType())) {
					startCamera();
				}else{
					loadNativeCamera();
				}
		});
		_ibPanorma.setOnClickListener(v -> {
				_selectedCaptureOption = USE_CAMERA;
				startPanoCameraActivity();
		});

			try
			{
				// Each export broadcast from LossExportService rebuilds the grid, which re-reads
				// the upload state behind every status icon.
				exportReceiver = new BroadcastReceiver() {
							@Override
							public void onReceive(Context context, Intent intent) {
								showPicturesInGridView1();
							}
						};
				LocalBroadcastManager.getInstance(this).registerReceiver(
						exportReceiver, new IntentFilter( LossExportService.ACTION_EXPORT));
			}catch (Throwable e){}

			progressBar=(ProgressBar)this.findViewById(R.id.progressBar);
		    // The bar stays hidden until ImageDownloader starts.
		    progressBar.setVisibility(View.GONE);
	}

	/**
	 * Replaces the camera and gallery icons with a transparent image at the same size and removes
	 * their click handlers, leaving the slots in place, then hides the legend row.
	 */
	private void hideIconsForExternalSystemPhotos()
	{
		int width = _ibCamera.getLayoutParams().width;
		int height = _ibCamera.getLayoutParams().height;
		_ibCamera.setImageDrawable(getResources().getDrawable(R.drawable.transimage));
		_ibCamera.setLayoutParams(new TableRow.LayoutParams(width, height));
		_ibCamera.setOnClickListener(null);

		width = _ibGallery.getLayoutParams().width;
		height = _ibCamera.getLayoutParams().height;
		_ibGallery.setImageDrawable(getResources().getDrawable(R.drawable.transimage));
		_ibGallery.setLayoutParams(new TableRow.LayoutParams(width,height));
		_ibGallery.setOnClickListener(null);
		findViewById(R.id.tableRowLegend).setVisibility(View.GONE);
	}

	private void startCustomGalleryActivity(){
		String _noteMsg = getNoteMessage();
		String dependentId=getIImageId();
		String type=getType();

		// Proceeds unless the breadcrumb, node ID and node type are all empty; any one of them
		// being set is enough.
		if(StringUtil.isEmpty(_noteMsg)
				&&
				StringUtil.isEmpty(dependentId)
				&&
				StringUtil.isEmpty(type)
		)
		{
			Utils.showToast(this,"Select a node to proceed");
			return ;
		}

		Intent intent = new Intent(this, ImageSelectActivity.class);
		setIntentParamsForCmeraOrGallery(intent);
		Utils.changeActivity(this,intent);
	}

	private void setIntentParamsForCmeraOrGallery(Intent intent)
	{
		String imgId = getIImageId();
		String type = getType();

		// strip a trailing '@' from the id
		imgId = imgId.endsWith("@") ?imgId.substring(0,imgId.length()-1) :imgId;
		intent.putExtra("ParentId", imgId);
		intent.putExtra("ParentType",type);
		intent.putExtra("fromScreen","Readings");

		// Only MMPOINT and EQP nodes get a fixed tag; other types send none.
		if("MMPOINT".equalsIgnoreCase(type)){
			intent.putExtra("TAG","Moisture Monitoring Point");
			intent.putExtra("TAGDISPLAY","Moisture Monitoring Point");
		}
		else if("EQP".equalsIgnoreCase(type)){
			intent.putExtra("TAG","EQUIPMENT");
			intent.putExtra("TAGDISPLAY","EQUIPMENT");
		}

		// lastNotes keeps the '->' breadcrumb, while fileName gets a dotted form, e.g. 'Level
		// 1->Kitchen' becomes 'Level 1.Kitchen'; an empty breadcrumb sends no fileName.
		String notes = getNoteMessage();
		intent.putExtra("lastNotes", notes);

		if(!StringUtil.isEmpty(notes)){
			if(notes.indexOf("->")>=0){
				notes = notes.replaceAll("->",".");
			}
		}else{
			notes="";
		}

		if (!StringUtil.isEmpty(notes)) {
			intent.putExtra("fileName", notes);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the grid whenever the screen returns to the foreground, so rows added or edited
		// on other screens appear.
		showPicturesInGridView1();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued downloads and interrupts running ones before the export receiver is
		// removed.
		shutDownExecutorService();
		if (exportReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(exportReceiver);
	}

	public  String getType() {
		return _type;
	}

	String getIImageId() {
		return _id;
	}

	private int getVideoCount() {
		// Counts videos for the whole loss in CachedInfo, not only this node, so the video
		// button's limit applies per loss.
		int videoCount=GenericDAO.getVideoCount(CachedInfo._lossId);
		return videoCount;
	}


	/**
	 * Reloads alPics with the same tag rule as the grid and picks the hint text. The loop
	 * overwrites the text for every row, so the last row decides: no path gives the download
	 * prompt with the count, a path gives the tap hint. A zero count only makes the view visible,
	 * and an empty list leaves it unchanged.
	 */
	private void alertchk() {
		int pictureCount=0;
		if (StringUtil.isEmpty(piccode)) {
			this.alPics= GenericDAO.getLossPics(this._id,
				this._type);
			pictureCount = GenericDAO.getPictureCount(this._id);
		} else {
			this.alPics= GenericDAO.getLossPicsonGuide(
					_id, _type, piccode);
			pictureCount = GenericDAO.getPictureCountonTag(this._id, piccode);
		}

		for (LossPictures bean : alPics) {
			String filename = bean.get_picPath();
			if (pictureCount == 0) {
				this.tvalert.setVisibility(View.VISIBLE);
			} else {
				if (StringUtil.isEmpty(filename)) {
					this.tvalert
							.setText("Area contain " + pictureCount + " picture(s). Download it from server.");
				} else {
					this.tvalert.setText(" For options tap on a picture");
				}
			}
		}

	}


	/**
	 * Only 'All MediaFile' triggers a refresh; 'Image' or 'Video' leaves the grid as it is.
	 */
	private void  loadlist(String sel){
		if("All MediaFile".equalsIgnoreCase(sel)){
			showPicturesInGridView1();
		}
	}

	private String getCameraType() {
		return GenericDAO.getCameraType();
	}

	private void loadNativeCamera(){
		Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Nothing happens when no camera app can handle the intent or the target path cannot be
		// built.
		if (intentCamera.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				_lastFilePath=photoFile.getAbsolutePath();
				// The camera app writes through a content URI from FileProvider, whose authority
				// is the package name plus '.provider'; the raw path stays in _lastFilePath for
				// onActivityResult.
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", photoFile));
				// onActivityResult inserts a row and reopens the camera after each saved shot, so
				// capture repeats until the user cancels.
				startActivityForResult(intentCamera, REQUEST_TAKE_PHOTO);
			}
		}
	}

	private File createImageFile()throws IOException {
		// Builds a path from the node type, loss name and node ID; the File object is not created
		// on disk here, the camera app writes it.
		Loss objLoss = GenericDAO.getLoss(CachedInfo._lossId, "1");
		String filePath = ImageFileUtils.createvFilePath(_type, objLoss.get_loss_nm(), "IMAGE", ".jpg",_id);
		File f = new File(filePath);
		return f;
	}

	private String buildFileName() {
		// Same path rule as createImageFile, used as the copy target for gallery images.
		Loss objLoss = GenericDAO.getLoss(CachedInfo._lossId, "1");
		String fileName = ImageFileUtils.createvFilePath(_type, objLoss.get_loss_nm(), "Image".toUpperCase(), ".jpg", _id);
		return fileName;
	}

	private void startPanoCameraActivity(){
		Intent intent = new Intent(PictureListsActivity.this,PanoramaActivity.class);
		// Resets CustomCameraActivity's static selection index before the panorama screen opens;
		// this screen uses the keys parentId and parentType1 rather than the ParentId and
		// ParentType used elsewhere.
		CustomCameraActivity._lastSelectedIndex = -1;
		intent.putExtra("parentId", _id);
		intent.putExtra("parentType1", _type);
		intent.putExtra("PROGRAMNAME", programname);
		intent.putExtra("PROGRAMID", programId);

		String notes = getNoteMessage();
		intent.putExtra("notes",notes);

		if(!StringUtil.isEmpty(notes)){
			if(notes.indexOf("->")>=0){
				notes = notes.replaceAll("->",".");
			}
		}else{
			notes="";
		}
		if(!StringUtil.isEmpty(notes)) {
			intent.putExtra("fileName",notes);
		}

		startActivity(intent);
		finish();
	}

	private String getNoteMessage() {
		String notes="";
		// Builds the breadcrumb stored in each row's NOTE from the node type: 'External' for LOSS
		// and Specialty Equipment, the level name for DRYLEVEL, 'level->area' for DRYAREA, and for
		// a moisture point the level, the parent floor object's name, the floor object's name and
		// 'MMPoint(name)' joined by '->'. Unknown types give ''. A null _type reaches the trim
		// call and throws, which the catch turns into ''.
		try {
			String _curType=_type;

			if ("LOSS".equalsIgnoreCase(_curType)|| "Specialty Equipment".equalsIgnoreCase(_curType.trim())) {
				notes="External";
			}else if ("DRYLEVEL".equalsIgnoreCase(_curType)) {
				notes=StringUtil.toString(GenericDAO.getDryLevel(_id).get_level_nm());
			} else if ("DRYAREA".equalsIgnoreCase(_curType)) {
				DryArea dryArea=GenericDAO.getDryArea(_id,"1");
				notes=GenericDAO.getDryLevel(dryArea.get_parent_id_tx()).get_level_nm()+"->"+ dryArea.get_area_nm();
			} else if ("Equipment".equalsIgnoreCase(_curType)|| "EQP".equalsIgnoreCase(_curType)){
				notes= GenericDAO.getCameraNoteMessageForEquipment(_id);
			} else if ("Moisture Point".equalsIgnoreCase(_curType)|| "MMPOINT".equalsIgnoreCase(_curType)){
				com.fenrotix.mitigation.beans.MoistureMappingPoints mPoint=
						GenericDAO.getMoisturePoint(_id,"1");
				String parentId=mPoint.get_parentId();
			    String pointName=mPoint.get_point_tx();
				FloorObject floorObject=GenericDAO.
						getFloorObject(parentId,"1");
				FloorObject floorOfParent=GenericDAO.getFloorObject(floorObject.get_parentId());

			    notes=GenericDAO.getDryLevel(floorOfParent.get_parentId()).get_level_nm()+"->"+ floorOfParent.get_name()+
								"->"+floorObject.get_name()+"->MMPoint("+pointName+")";
			}
		}
		catch (Exception ex){
            ex.printStackTrace();
		}
		return notes;
	}

	/**
	 * Same extras and note handling as startCamera, but opens CustomCameraV2.
	 */
	private void startCamera2() {
		Intent intent = new Intent(PictureListsActivity.this,
				CustomCameraV2.class);
		intent.putExtra("PCCODE", piccode);
		intent.putExtra("DISPLAY", _diname);
		intent.putExtra("ParentId", _id);
		intent.putExtra("ParentType", _type);
		intent.putExtra("pos", _selPos);
		intent.putExtra("NAME", _name);
		intent.putExtra("GUIDE", guide);
		intent.putExtra("ENTITY", entitycode);
		intent.putExtra("PROGRAMNAME", programname);
		intent.putExtra("PROGRAMID", programId);

		String notes = getNoteMessage();
		if (StringUtil.isEmpty(piccode)) {
			intent.putExtra("lastNotes", notes);
		} else {
			intent.putExtra("lastNotes", notes + "->" + _diname);
		}
		if ("MMPOINT".equalsIgnoreCase(_type)) {
			intent.putExtra("TAG", "Moisture Monitoring Point");
		}

		if(!StringUtil.isEmpty(notes)){
			if(notes.indexOf("->")>=0){
				notes = notes.replaceAll("->",".");
			}
		}
		else{
			notes="";
		}

		if(!StringUtil.isEmpty(notes)) {
			intent.putExtra("fileName",notes);
		}

		startActivity(intent);
		finish();
	}


	/**
	 * Passes the node, tag code, display name and program to the in-app camera and closes this
	 * list; lastNotes and fileName are built as for the video button and the gallery.
	 */
	private void startCamera() {
		Intent intent = new Intent(PictureListsActivity.this, CustomCameraActivity.class);
		intent.putExtra("PCCODE", piccode);
		intent.putExtra("DISPLAY", _diname);
		intent.putExtra("ParentId", _id);
		intent.putExtra("ParentType", _type);
		intent.putExtra("pos", _selPos);
		intent.putExtra("NAME", _name);
		intent.putExtra("GUIDE", guide);
		intent.putExtra("ENTITY", entitycode);
		intent.putExtra("PROGRAMNAME", programname);
		intent.putExtra("PROGRAMID", programId);

		String notes = getNoteMessage();
		if (StringUtil.isEmpty(piccode)) {
			intent.putExtra("lastNotes", notes);
		} else {
			intent.putExtra("lastNotes", notes + "->" + _diname);
		}
		// Only MMPOINT adds a tag here; EQP nodes get none, unlike
		// setIntentParamsForCmeraOrGallery.
		if ("MMPOINT".equalsIgnoreCase(_type)) {
			intent.putExtra("TAG", "Moisture Monitoring Point");
		}

		if(!StringUtil.isEmpty(notes)){
			if(notes.indexOf("->")>=0){
				notes = notes.replaceAll("->",".");
			}
		}
		else{
			notes="";
		}

		if(!StringUtil.isEmpty(notes)) {
			intent.putExtra("fileName",notes);
		}

		startActivity(intent);
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result is treated as a camera result whenever the last button pressed was not the
		// gallery, whatever the request code.
		if(_selectedCaptureOption==USE_GALLERY){
		   if (resultCode== RESULT_OK && requestCode == SELECT_PICTURE) {
				saveGalleryImage(requestCode, resultCode, data);
			}
		}
		else{//Camera
			if (resultCode == Activity.RESULT_OK) {
				try
				{
					// A new GUID per shot; the location comes from the photo's EXIF tags and is
					// zeros when it has none.
					String picGuid = StringUtil.getGuid();
					float[] latLong = getLatLon(_lastFilePath);
					// Camera shots store '0' in ISDATESAVED and pass no created date, so the
					// current UTC time is used.
					savePictureInTable(_lastFilePath, picGuid, latLong, "0", "");
					showPicturesInGridView1();
					loadNativeCamera();
				}catch (Throwable e){
					Utils.showMessage1(this,"Failed to capture image path!!Retry again "+e.toString());
					e.printStackTrace();
				}
			}
		}
	}

	private void saveGalleryImage(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == SELECT_PICTURE) {
			GalleryFileSaver galleryUploadTask = new GalleryFileSaver(this,requestCode, resultCode, data);
			galleryUploadTask.execute("");
		}
	}

	/**
	 * Copies the picked gallery files off the UI thread with a horizontal progress dialog, then
	 * rebuilds the grid in onPostExecute. The dialog is built in the constructor so it exists
	 * before onPreExecute shows it.
	 */
	class GalleryFileSaver extends AsyncTask<String, Integer, Integer>{
		PictureListsActivity activity;
		Intent data;ProgressDialog mProgressDialog;
		int resultCode;
		int requestCode;

		GalleryFileSaver(PictureListsActivity activity,int requestCode, int resultCode, Intent data){
			this.activity=activity;
			this.requestCode=requestCode;
			this.resultCode=resultCode;
			this.data=data;
			try
			{
				mProgressDialog =  new ProgressDialog(activity);
			}catch (Throwable e){}
			if(mProgressDialog != null)
			{
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setTitle("Information");
				mProgressDialog.setMessage("Please wait, Saving Gallery Images...");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mProgressDialog != null)
				mProgressDialog.show();
		}

		@Override
		protected void onPostExecute(Integer aVoid) {
			super.onPostExecute(aVoid);
			try
			{
				if(mProgressDialog != null)
					mProgressDialog.dismiss();
			}catch (Throwable e){}
			showPicturesInGridView1();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Multiple picks arrive as ClipData and a single pick may only set getData, so
			// ClipData is checked first. Progress counts files, e.g. 3 picks give a max of 3 and
			// steps 1, 2, 3.
			if(data.getClipData() != null)
			{
				ClipData  clipData  = data.getClipData();
				mProgressDialog.setMax(clipData.getItemCount());
				for (int i = 0; i < clipData.getItemCount(); i++)
				{
					ClipData.Item item = clipData.getItemAt(i);
					Uri uri = item.getUri();
					saveFileInGallery(uri);
					publishProgress(i+1);
				}
			}
			else if (data.getData()!=null)
			{
				mProgressDialog.setMax(1);
				Uri uri = data.getData();
				saveFileInGallery(uri);
				publishProgress(1);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if(mProgressDialog!=null)
			mProgressDialog.setProgress(values[0]);
		}
	}



	private void saveFileInGallery(Uri galleryImageURI) {
		PictureListsActivity.galleryImageURI=galleryImageURI;
		String filePath="";
		String url = galleryImageURI.toString();
		if(url.startsWith("file:")){
		   filePath = url.substring(7, url.length());
		}else
		filePath = getPath(galleryImageURI);

		// Without a path or a selected node no row can be written, so the grid is refreshed and
		// the user is asked to pick a node.
		if(StringUtil.isEmpty(filePath) || StringUtil.isEmpty(this._type) || StringUtil.isEmpty(this._id)){
			showPicturesInGridView1();
			Utils.showToast(this, "Failed to retrieve file path.  Please select a node and try again.");
		}
		else{

			if (!Utils.isVideoFile(filePath)) {
                File sourceFile=new File(filePath);
                if(!sourceFile.exists() || !sourceFile.canRead()){
                	Utils.showToast(this, "Selected file does not exist or does not have read permission.");
                    return ;
                }

				String picGuid = StringUtil.getGuid();
				// The image is copied to this node's own path; copyFile1 returns the target path
				// even when the copy failed, hence the exists check.
				String destPath = copyFile1(filePath,picGuid, "jpg");
				File f=new File(destPath);
				if(f.exists()){
					String imageDate="";
					try
					{
						String[] userComment=new String[1];
						userComment[0]="";
						userComment[0]= new ExifInterface(filePath).getAttribute(ExifInterface.TAG_USER_COMMENT);
						try
						{
							imageDate= new ExifInterface(filePath).getAttribute(ExifInterface.TAG_DATETIME);
						}catch (Throwable e){}
						// When the source's EXIF user comment is '1' the date overlay is skipped;
						// otherwise dates read from the source are drawn onto the copy after it is
						// turned upright, and the copy is overwritten.
						if(!"1".equalsIgnoreCase(userComment[0]))
						{
							List<DatesInfo> lstDatesInfo = ImageFileUtils.extractDateDetailsFromSelectedImage(filePath);
							if(!lstDatesInfo.isEmpty())
							{
								Bitmap bitmap=BitmapFactory.decodeFile(destPath);
								bitmap=rotateBitmap(bitmap,destPath);
								bitmap=ImageUtils.embedDateDetailsOnImage(getApplicationContext(),destPath,lstDatesInfo, bitmap);
								if(bitmap!=null){
									ImageFileUtils.overwriteImage(f,bitmap);
								}
							}
						}
					}
					catch (Throwable e){
						e.printStackTrace();
					}
					// Stores '1' in ISDATESAVED and the EXIF DATETIME as the created date when the
					// file had one; the location is read from the source file.
					savePictureInTable(destPath, picGuid, getLatLon(filePath), "1", imageDate);

					Utils.updateLossTimeStamp(CachedInfo._lossId);
					try {
						// The description tag is written again, here with getFormmatedPicInfo,
						// after copyFile1 wrote one with getFormmatedPicInfo1; failures are
						// ignored.
						Utils.setImageDescriptionExifInfo(destPath,
								new StringUtil().getFormmatedPicInfo(
										this.getIImageId(), picGuid, CachedInfo._lossId),
								this.getIImageId(), picGuid);
					} catch (Exception e) {
					}
				}
			}
			else{
				Utils.showToast(this, "Video file(s) are not supported.");
			}
		}
	}

	/**
	 * Returns the bitmap turned by the file's EXIF orientation (90, 180 or 270), the same bitmap
	 * for any other orientation, and null if reading EXIF or rotating throws.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap,String filePath ){
		try
		{
			Bitmap newRotatedBitmap = bitmap;
			ExifInterface ei = new ExifInterface(filePath);
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

			switch (orientation){
				case ExifInterface.ORIENTATION_ROTATE_90: {
					newRotatedBitmap = rotateImage(bitmap, 90);
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_180: {
					newRotatedBitmap = rotateImage(bitmap, 180);
					break;
				}
				case ExifInterface.ORIENTATION_ROTATE_270: {
					newRotatedBitmap = rotateImage(bitmap, 270);
					break;
				}
			}
			return newRotatedBitmap;
		}
		catch (Throwable e){
			return null;
		}
	}

	/**
	 * createBitmap with the matrix moves the rotated result back into view, so a 400x300 source
	 * turned 90 degrees gives a 300x400 bitmap.
	 */
	public static Bitmap rotateImage(Bitmap src, float degree) {

		// create new matrix object
		Matrix matrix = new Matrix();

		// setup rotation degree
		matrix.postRotate(degree);

		// return new bitmap rotated using matrix
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
	}

	/**
	 * Copies the whole source into a fresh path from buildFileName and tags it with an EXIF
	 * description built from node type, GUID, loss and node ID. The file is read into one array
	 * sized by its length. Errors are printed and the target path is returned anyway.
	 */
	private String copyFile1(String filePath, String picGuid,String ext) {
		String fileName="";
		fileName=buildFileName();
		File file = new File(filePath);
        try
        {
        	byte[] contentInBytes = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            try {
        	fis.read(contentInBytes);
            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
            try {
            fileOutputStream.write(contentInBytes);
            fileOutputStream.flush();
            } finally {
            fileOutputStream.close();
            }
            } finally {
            fis.close();
            }
            try {
				Utils.setImageDescriptionExifInfo(fileName,
						new StringUtil().getFormmatedPicInfo1(
								_type, picGuid,
								CachedInfo._lossId, _id), _id,
						picGuid);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
       return fileName;
    }

	private String getPath(Uri uri) {
		String path=FileUtils.getPath(this, uri);
		return path;
	}

	private ArrayList<Bitmap> loadBitMap() {
		// Lazily creates the thumbnail cache; readers go through here so they never see null.
		if (this._alBitMap == null) {
			this._alBitMap = new ArrayList<Bitmap>();
		}
		return this._alBitMap;
	}

	/**
	 * Inserts a LOSSPIC row for a video at filePath under the current node. Unlike
	 * savePictureInTable it writes no TAG or MEDIA_TYPE and ISDATESAVED is always 1. Insert errors
	 * are ignored and then the loss timestamp is not bumped.
	 */
	private void saveVideoInTable(String filePath, String guid, float[] latLon,
			String flag) {
		if (StringUtil.isEmpty(_id)) {
			Utils.showMessage1(this,"Failed to save video as parent node information is not available.");
			return;
		}
		if (StringUtil.isEmpty(_type)) {
			Utils.showMessage1(this,"Failed to save video as parent node information is not available.");
			return;
		}

		ContentValues values = null;
			DBHelper db = null;
			db = DBInitializer.getDbHelper();
			values = new ContentValues();
			values.put("PARENT_ID_TX", _id);
			values.put("PARENT_TYPE", _type);
			values.put("GUID_TX", guid);
			String utcTimeStamp= StringUtil.getUTCTime2();
			// TIMESTAMP holds the same instant as CREATION_DT in epoch milliseconds, as a string.
			String timeStamp = DateUtil.convertToDate(utcTimeStamp).getTime() + "";

			values.put("CREATION_DT", utcTimeStamp);
			values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			values.put("TIMESTAMP", timeStamp);
			values.put("PIC_PATH", filePath);
			values.put("LOSS_GUID", CachedInfo._lossId);
			values.put("ISUPLOADED", "0");
			values.put("ISSKETCHPAD", "0");
			values.put("ACTIVE", "1");
			values.put("NOTE", getNoteMessage());
			values.put("ISDATESAVED", 1);
			values.put("IMG_LAT", latLon[0]);
			values.put("IMG_LON", latLon[1]);

		try {
			db.insertRow("LOSSPIC", values);
			Utils.updateLossTimeStamp(CachedInfo._lossId);
		} catch (Throwable ex) {
		}

	}

	/**
	 * Inserts an active, not-yet-uploaded LOSSPIC row for an image under the current node, with
	 * the breadcrumb as NOTE and the tag code as TAG. Both node fields must be set or the user is
	 * told and nothing is written. Insert failures are swallowed, and the loss timestamp is bumped
	 * only on success.
	 */
	private void savePictureInTable(String filePath, String guid,
			float[] latLon, String flag,String createdDate) {

		if (StringUtil.isEmpty(this._id)) {
			Utils.showMessage1(this,"Failed to save image as parent node information is not available.");
			return;
		}
		if (StringUtil.isEmpty(this._type)) {
			Utils.showMessage1(this,"Failed to save image as parent node information is not available.");
			return;
		}

		ContentValues values = null;
			DBHelper db = null;

			db = DBInitializer.getDbHelper();
			values = new ContentValues();
			values.put("PARENT_ID_TX", _id);
			values.put("PARENT_TYPE", _type);
			values.put("GUID_TX", guid);
			String utcTimeStamp="";
			// A created date, e.g. from EXIF DATETIME, is reformatted to 24-hour form and
			// converted to UTC; otherwise the current UTC time is used.
			if(!StringUtil.isEmpty(createdDate)){
				String curDate=DateUtil.formatTo24Hours(DateUtil.convertToDate(createdDate));
				utcTimeStamp= StringUtil.getUTCTime2(DateUtil.convertToDate(curDate));
			}
			else{
				utcTimeStamp= StringUtil.getUTCTime2();
			}
			String timeStamp = DateUtil.convertToDate(utcTimeStamp).getTime() + "";
			values.put("TIMESTAMP", timeStamp);
			values.put("PIC_PATH", filePath);
			values.put("LOSS_GUID", CachedInfo._lossId);
			values.put("ISUPLOADED", "0");
			values.put("ISSKETCHPAD", "0");
			values.put("ACTIVE", "1");
			values.put("NOTE", getNoteMessage());
			values.put("TAG", piccode);
			values.put("ISDATESAVED", flag);
			// getLatLon gives zeros when the file has no GPS tags.
			values.put("IMG_LAT", latLon[0]);
			values.put("IMG_LON", latLon[1]);

			values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			values.put("CREATION_DT", utcTimeStamp);
			values.put("MEDIA_TYPE",0);
		try {
			db.insertRow("LOSSPIC", values);
			Utils.updateLossTimeStamp(CachedInfo._lossId);
		} catch (Throwable ex) {
		}

	}

	private void editSelectedPicture(String guid) {
		LossPictures dummy=null;
		String filename="", notes="";
		// Only active rows are read: ACTIVE null, '1', or 'TRUE' in any case.
		dummy = GenericDAO
				.getPicturePath(
						"SELECT PIC_PATH,NOTE,TAG FROM LOSSPIC WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE) = 'TRUE') ",
						guid);
		if (dummy != null) {
			filename = dummy.get_picPath();
			notes = dummy.get_notes();
		}

		if (StringUtil.isEmpty(filename)) {
			Utils.showSuccessMessage(this,"Selected picture path not found!");
			return;
		}

		// Anything not ending in 'mp4' is treated as an image and opened in ImageAnnotateActivity;
		// its static path and zoom fields are reset first so a previous session's values do not
		// carry over.
		if(!filename.endsWith("mp4")){//Image
			ImageAnnotateActivity._originalPath = null;
			ImageAnnotateActivity._zoomIn=false;
			Intent intent = new Intent(PictureListsActivity.this,ImageAnnotateActivity.class);
			intent.putExtra("orientation",getBitmapOrientation(filename));
			intent.putExtra("ImagePath", filename);
			intent.putExtra("Edit", "true");
			intent.putExtra("Id", _id);
			intent.putExtra("Type", _type);
			intent.putExtra("pos", this._selPos);
			intent.putExtra("lossPicNotes", notes);
			intent.putExtra("imposeTime", true);
			intent.putExtra("IMAGE_GUID", guid);
			intent.putExtra("DISPLAY", _diname);
			intent.putExtra("CODE", piccode);
			intent.putExtra("ENTITY", entitycode);
			intent.putExtra("PROGRAMID", this.programId);
			intent.putExtra("PROGRAMNAME", this.programname);
			intent.putExtra("IsExternalSystemPhoto",_isExternalSystemPhoto);

			// Without a tag code on this screen, the row's own TAG is passed.
			if(StringUtil.isEmpty(piccode)){
				intent.putExtra("TAG",dummy.get_tag());
           	 }else{
                intent.putExtra("TAG",piccode);
            }

			// getLatLon returns null only when EXIF cannot be read; then '0' is sent for both.
			float[] geoTag = getLatLon(filename);
			if (geoTag != null && geoTag.length > 0) {
				intent.putExtra("latitude", String.valueOf(geoTag[0]));
				intent.putExtra("longitude", String.valueOf(geoTag[1]));
			} else {
				intent.putExtra("latitude", "0");
				intent.putExtra("longitude", "0");
			}

			startActivity(intent);
			finish();
		}
		else{//Video
			// Videos open in the player and this list stays open, unlike images.
			Intent intent = new Intent(this,VideoViewerActivity.class);
			intent.putExtra("VideoURL",filename);
			startActivity(intent);
		}
	}



	private ArrayList<String> loadPicGuId() {
		if (this._alPicGuId == null) {
			this._alPicGuId = new ArrayList<String>();
		}
		return _alPicGuId;
	}


	/**
	 * Decodes the file scaled toward 100x100 with FIT and rotates the result by the given degrees;
	 * a null decode throws, which the callers catch.
	 */
	private Bitmap doBitmapSampling(String filePath,int orientation) {
		Matrix mtx = new Matrix();
		mtx.postRotate(orientation);
		Bitmap bitmap = ScalingUtilities.decodeFile(filePath, 100, 100,
				ScalingUtilities.ScalingLogic.FIT);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
	}

	/**
	 * Scales again to fit 100x100 after rotation, so every cached image thumbnail fits that box.
	 */
	private Bitmap getScaledBitmap(Bitmap bitMap) {
		return ScalingUtilities.createScaledBitmap(bitMap, 100, 100,
				ScalingUtilities.ScalingLogic.FIT);
	}

	private Bitmap getScaledBitmap(Bitmap bitMap,int width,int height) {
		return ScalingUtilities.createScaledBitmap(bitMap, width, height,
				ScalingUtilities.ScalingLogic.FIT);
	}

	/**
	 * Runs on the UI thread for each message sent to the handlers that downloadFromServer1 builds
	 * with this activity as callback. The label shows curCount before it is advanced, so with 3
	 * files the first message reads 'Downloading file 0 of 3'. When the advanced count reaches
	 * totalCount, the progress row and bar are hidden, the grid is rebuilt and _isDownloading is
	 * cleared. Returning false leaves the message to the Handler's own handling as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		final TextView tv = (TextView) this
				.findViewById(R.id.textViewProgress);
		final TableRow row=(TableRow)this.findViewById(R.id.tableRowProgress);
		row.setVisibility(View.VISIBLE);
			tv.setText("Downloading file " + this.curCount++ + " of " + this.totalCount);
		if(curCount==totalCount){
				row.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				showPicturesInGridView1();
				_isDownloading=false;
			}
		return false;
	}




	/**
	 * Whole seconds are formatted as minutes and seconds, so 42000 ms shows "00:42". Any failure
	 * returns "".
	 */
	private String getMediaDuration(String filePath){
		// Minutes are not capped at 59, so 3,725,000 ms shows '62:05'.
		String vdoTime="";
		try
		{
			MediaMetadataRetriever retriever=new MediaMetadataRetriever();
			try {
			Uri uri=Uri.fromFile(new File(filePath));
			retriever.setDataSource(this,uri);
			long timeInMilli = Long.parseLong( retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) );
			 vdoTime= String.format("%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(timeInMilli),TimeUnit.MILLISECONDS.toSeconds(timeInMilli)%60);
			} finally {
				retriever.release();
			}
		}catch (Throwable e){}
		return vdoTime;
	}

	//Shows image and video thumbnails
	private void showPicturesInGridView1() {
	   try
	   {
			// Clearing first keeps the cache index-aligned with the alPics list loaded next.
			clearAllDetails();

			// A non-null tag code limits rows to that tag; null loads every row of the node.
			if (this.piccode != null)
				this.alPics= GenericDAO.getLossPicsonGuide(this._id, this._type, this.piccode);
			else
				this.alPics= GenericDAO.getLossPics(this._id,this._type);

			// With no rows the old adapter is dropped and the grid is hidden.
			if (this.alPics == null || this.alPics.size() == 0) {
				try
				{
					this._gridView.setAdapter(null);
				}catch (Exception ex){
					ex.printStackTrace();
				}
				this._gridView.setVisibility(View.GONE);
				return;
			}

			// Cache entries are appended in alPics order. Videos get a frame thumbnail, rows
			// without a path get a 100dp placeholder, and images whose decode fails or returns
			// null get a null entry.
			for (LossPictures bean : alPics) {
				String filename = bean.get_picPath();
				if (StringUtil.isEmpty(filename) || filename.endsWith("mp4")) {
					if(!StringUtil.isEmpty(filename)){
						Bitmap bitMap = getVideoImage(filename);
						this.loadBitMap().add(bitMap);
					}
					else{
						Bitmap bitMap = ThumbnailUtils.extractThumbnail(
								BitmapFactory.decodeResource(
										this.getResources(),
										R.drawable.noimage2),
								Utils.convertDpeqvPix(this, 100),
								Utils.convertDpeqvPix(this, 100));
						this.loadBitMap().add(bitMap);
					}
				}
				else{
					Bitmap bitMap=null;
					int orientation=0;
					try
					{
						orientation=getBitmapOrientation(filename);
						bitMap=	doBitmapSampling(filename,orientation);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (bitMap!=null)
						bitMap = getScaledBitmap(bitMap);
					this.loadBitMap().add(bitMap);
				}
			}

			// Every row added one cache entry, so the adapter's count equals alPics' size and a
			// clicked position indexes both.
			if (this.alPics != null && this.alPics.size() > 0) {
				this._gridView.setVisibility(View.VISIBLE);
				ImageAdapter adp = new PictureListsActivity.ImageAdapter(this,alPics);
				this._gridView.setAdapter(adp);
				this._gridView.setOnItemClickListener((parent, selectedView, position, id) -> {
					PictureListsActivity.this.handleEvent(position);
				});
			}
	   }catch (Exception ex){

	   }
 }

	//Used for displaying Images
	private void showPicturesInGridView2() {
		try
		{
			clearAllDetails();

			if (this.piccode != null)
				this.alPics = GenericDAO.getLossPicsonGuide(this._id, this._type, this.piccode);
			else
				this.alPics = GenericDAO.getLossPics(this._id,this._type);

			if (this.alPics == null || this.alPics.size() == 0) {
				try
				{
					this._gridView.setAdapter(null);
				}catch (Exception ex){
					ex.printStackTrace();
				}
				this._gridView.setVisibility(View.GONE);
				return;
			}
			for (LossPictures bean : alPics) {
				String filename = bean.get_picPath();
				if(filename==null)
					continue;
				if(filename.endsWith("jpg")){//Picture
					Bitmap bitMap=null;
					int orientation=0;
					try
					{
						orientation=getBitmapOrientation(filename);
						bitMap=	doBitmapSampling(filename,orientation);
					}catch (Exception ex){}
					if (bitMap==null)
						continue;
					bitMap = this.getScaledBitmap(bitMap);
					this.loadBitMap().add(bitMap);
				}
			}

			if (this.alPics != null && this.alPics.size() > 0) {
				this._gridView.setVisibility(View.VISIBLE);
				ImageAdapter adp = new ImageAdapter(this,alPics);
				this._gridView.setAdapter(adp);
				this._gridView.setOnItemClickListener((parent, selectedView, position, id) -> PictureListsActivity.this.handleEvent(position));
			}
		}catch (Exception ex){

		}
	}

	//Used for displaying Videos
	private void showPicturesInGridView3() {
			try
			{
				clearAllDetails();
				if (this.piccode != null)
					this.alPics = GenericDAO.getLossPicsonGuide(this._id, this._type, this.piccode);
				else
					this.alPics =GenericDAO.getLossPics(this._id,this._type);

				if (this.alPics == null || this.alPics.size() == 0) {
					try {
						this._gridView.setAdapter(null);
					}catch (Exception ex){
						ex.printStackTrace();
					}
					this._gridView.setVisibility(View.GONE);
					return;
				}
				for (LossPictures bean : alPics) {
					String filename = bean.get_picPath();
					if(filename==null)
						continue;

					if(filename.endsWith("mp4")){
						Bitmap bitMap=null;
						int orientation=0;
						try
						{
							orientation=getBitmapOrientation(filename);
							bitMap=	doBitmapSampling(filename,orientation);
						}catch (Exception ex){}
						if (bitMap==null)
							continue;
						bitMap = this.getScaledBitmap(bitMap);
						this.loadBitMap().add(bitMap);
					}else{
						Bitmap bitMap=null;
						bitMap = getVideoImage(filename);
						this.loadBitMap().add(bitMap);
					}
				}

				if (this.alPics!= null && this.alPics.size() > 0) {
					this._gridView.setVisibility(View.VISIBLE);
					ImageAdapter adp = new ImageAdapter(this,alPics);
					this._gridView.setAdapter(adp);
					this._gridView.setOnItemClickListener((parent, selectedView, position, id) -> PictureListsActivity.this.handleEvent(position));
				}
			}
			catch (Exception ex){

			}
	  }

    /*code for returning thumnail for video*/
	private Bitmap getVideoImage(String filename) {
		Bitmap thumb =	ThumbnailUtils.createVideoThumbnail(new File(filename).getAbsolutePath()	,MediaStore.Video.Thumbnails.MICRO_KIND);
		return thumb;
	}
	private void handleEvent(int position) {
		// The position indexes alPics, which the grid's cache mirrors.
		String guid = this.alPics.get(position).get_guid();
		String path =  this.alPics.get(position).get_picPath();
		this.showChoiceDialog(guid,path);
	}

		private void clearAllDetails() {
		this.loadBitMap().clear();
		this.loadPicGuId().clear();
	}

	/**
	 * Asks for confirmation before deleting a picture
	 */
	private void showDeletePicConfirmDialog(final String guid) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage("Do you want to delete this picture?");
		alert.setPositiveButton("Yes", (dialog, which) -> {
			// After the row is deactivated, LoadingPicture rebuilds the grid behind its loading
			// dialog.
			deletePictures(guid);
			loading = new LoadingPicture(this);
			loading.execute("");
		});
		alert.setNegativeButton("No", null);
		alert.show();
	}

	private void deletePictures(final String guid) {
		// The path is read before the update because the query only matches active rows.
		LossPictures dummy = null;
		dummy = GenericDAO
				.getPicturePath(
						"SELECT PIC_PATH,NOTE FROM LOSSPIC WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE)='TRUE') ",
						guid);

		// Each step has its own catch so a failed update still lets the file be removed.
		try {
			DBHelper db = null;
			db = DBInitializer.getDbHelper();
			// mark the picture inactive
			db.tryExecuteWithArgs(
					"UPDATE LOSSPIC SET ACTIVE = 0 WHERE GUID_TX=? ", guid);
		} catch (Throwable ex) {
		}

		// delete from device if present
		try {
			if (dummy != null && !StringUtil.isEmpty(dummy.get_picPath())) {
				File f = new File(dummy.get_picPath());
				f.delete();
			}
		} catch (Throwable ex) {
		}

	}

	/**
	 * Empty notes show 'Notes'; longer than 150 characters is cut to 147 plus '...', e.g. a
	 * 200-character note becomes 150 characters.
	 */
	private String formatNotes(String notes) {
		if (StringUtil.isEmpty(notes)) {
			return "Notes";
		}
		if (notes.length() > 150) {
			return notes.substring(0, 147) + "...";
		}
		return notes;

	}

	/**
	 * Appends an inline icon after the title; the icon comes from imgGetter, which reads
	 * _picNotes, so callers set _picNotes first.
	 */
	private void setTextStateAvlNotes(TextView tv, String guid, String sTitle) {
		tv.setTextAppearance(this, R.style.tableheaderequipforfitem);
		tv.setTag(guid);

		String iconHTML = "<img src=\"icon.png\" style=\"margin-top:-0;margin-left:3\"/>";

		String html = "<html><body>" + formatNotes(sTitle)
				+ iconHTML + "</body></html>";

		SpannableString spanncat = new SpannableString(Html.fromHtml(html, imgGetter, null));
		tv.setText(spanncat);
	}


	/**
	 * One icon for empty _picNotes and another when notes exist; the source attribute is ignored,
	 * so every img tag gets the same icon.
	 */
	private Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			if (StringUtil.isEmpty(_picNotes))
				drawable = PictureListsActivity.this.getResources()
						.getDrawable(R.drawable.backsmall);
			else
				drawable = PictureListsActivity.this.getResources()
						.getDrawable(R.drawable.successmsg);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;
		}
	};

	private Bitmap getVideoFrame(String videoPath) {
		Bitmap thm = ThumbnailUtils.createVideoThumbnail(videoPath, 1);
		return thm;
	}

	/**
	 * Copies base into a new ARGB_8888 bitmap and draws overLay with its top-left 20 px up and
	 * left of the center, e.g. at (28, 28) on a 96x96 base.
	 */
	public Bitmap putOverlay(Bitmap base,Bitmap overLay){
		Bitmap newBitmap = Bitmap.createBitmap(base.getWidth(),base.getHeight(),Bitmap.Config.ARGB_8888);
		Canvas newCanvas=new Canvas(newBitmap);
		Paint paint=new Paint(Paint.FILTER_BITMAP_FLAG);
		newCanvas.drawBitmap(base, 0, 0, null);

		int left = (base.getWidth()/2)-20;
		int top = (base.getHeight()/2)-20;
		newCanvas.drawBitmap(overLay,left,top,null);
		return newBitmap;
	}

	private void initialize() {
		this.checkAll = (CheckBox) this.findViewById(R.id.chkAll);
		this._gridView = (GridView) this.findViewById(R.id.gridViewPicture);

		// _imgEdit looks up the same view as the camera button.
		this._imgEdit = (ImageButton) this.findViewById(R.id.imgCamera);
		this._imgBack = (Button)
				 this.findViewById(R.id.ImgBack);
		this._imgClose = (ImageButton)
				this.findViewById(R.id.ButtonClose);

		this._btnInst = (ImageButton)
				this.findViewById(R.id.ImgIns);
		// The instructions button appears only when instructions exist.
		if (this.instructions != null && this.instructions.length>0) {
			_btnInst.setVisibility(View.VISIBLE);
		} else {
			_btnInst.setVisibility(View.GONE);
		}

		_btnInst.setOnClickListener(v -> showPictureInstructions());
		_imgClose.setOnClickListener(v -> PictureListsActivity.this.moveBack());
		this._tvMsg = (TextView) this.findViewById(R.id.textView2);
		// 'MM' callers get a fixed moisture-point heading; others get a heading built from the
		// node type.
		if ("MM".equalsIgnoreCase(fromScreen)) {
			_tvMsg.setText("You are viewing picture(s) of Moisture point");
		} else {
			this.setName();
		}
	}

	private void showPictureInstructions() {
		if (this.instructions != null && this.instructions.length>0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Picture Instructions");
			builder.setItems(instructions, null);
			builder.setPositiveButton("Ok", null);
			builder.show();
		}
	}

	/**
	 * Accepts both DRY_LEVEL and DRYLEVEL, and both DRY_AREA and DRYAREA; every other type,
	 * moisture points included, reads 'Equipment'.
	 */
	private void setName() {
		if ("LOSS".equalsIgnoreCase(_type)) {
			_tvMsg.setText("You are viewing picture(s) of External");
		} else if ("DRY_LEVEL".equalsIgnoreCase(_type)
				|| "DRYLEVEL".equalsIgnoreCase(_type)) {
			_tvMsg.setText("You are viewing picture(s) of " + this.getLevelName());
		} else if ("DRY_AREA".equalsIgnoreCase(_type)
				|| "DRYAREA".equalsIgnoreCase(_type)) {
			_tvMsg.setText("You are viewing picture(s) of " + this.getAreaName());
		} else {
			_tvMsg.setText("You are viewing picture(s) of Equipment");
		}

	}

	private String getLevelName() {
		String name=StringUtil.toString(GenericDAO.getDryLevel(_id).get_level_nm());
		return name;
	}

	private String getAreaName() {
		String name = StringUtil.toString(GenericDAO.getDryArea(this._id, "1").get_area_nm());
		return name;
	}

	private void setIntentValue() {
		// One catch covers all reads: if getExtras returns null, every field stays null and
		// onCreate redirects, while fields read before any other failure keep their values.
		try {
			this._id = this.getIntent().getExtras().getString("ID");
			this._type = this.getIntent().getExtras().getString("TYPE");
			this._selPos = this.getIntent().getExtras().getInt("POS");
			this.piccode = this.getIntent().getExtras().getString("CODE");
			this._diname = this.getIntent().getExtras().getString("DISPLAY");
			this._name = this.getIntent().getExtras().getString("NAME");
			this.mg = this.getIntent().getExtras().getString("MEG");
			this.guide = this.getIntent().getExtras().getString("GUIDE");
			this.entitycode = this.getIntent().getExtras().getString("ENTITY");
			this.programname = this.getIntent().getExtras().getString("PROGRAMNAME");
			this.programId = this.getIntent().getExtras().getString("PROGRAMID");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			// fromScreen changes only when the extra is present.
			if (this.getIntent().getExtras().getString("fromScreen") != null)
				fromScreen = this.getIntent().getExtras().getString("fromScreen");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back routes through moveBack and is consumed; other keys return false without reaching
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
		}
		return (keyCode == KeyEvent.KEYCODE_BACK);
	}

	public void shutDownExecutorService(){
		// Clearing the queue first drops waiting downloads; shutdownNow then interrupts running
		// ones, and later scheduling is skipped by the isShutdown check in downloadFromServer1.
		if(linkedBlockingQueue!=null)
			linkedBlockingQueue.clear();
		if(executor!=null)
			executor.shutdownNow();
	}

	private void moveBack() {
		// Downloads stop before leaving. The target depends on fromScreen: 'MM' (exact case) goes
		// to the readings tab, 'PIC' to the guideline area with the node's tag details, 'EQP' to
		// equipment selection, and anything else, null included, to the picture category list with
		// GUIDE.
		shutDownExecutorService();
		if ("MM".equals(fromScreen)) {
			ReadingTabActivity._lastReadingTab = 3;
			Utils.changeActivity2(PictureListsActivity.this,ReadingTabActivity.class);
		} else if ("PIC".equalsIgnoreCase(fromScreen)) {
			Intent intent = new Intent(PictureListsActivity.this,GuidelineArea.class);
			intent.putExtra("TYPE", _type);
			intent.putExtra("CODE", piccode);
			intent.putExtra("DISPLAY", _diname);
			intent.putExtra("ENTITY", entitycode);
			intent.putExtra("PROGRAMNAME", programname);
			intent.putExtra("PROGRAMID", programId);
			startActivity(intent);
			finish();
		} else if ("EQP".equalsIgnoreCase(fromScreen)) {
			Utils.changeActivity2(this,EquipmetCategorySelectActivity.class);
		} else {
			Intent intent = new Intent(this,PicCategorySelectActivity.class);
			intent.putExtra("GUIDE", this.guide);
			startActivity(intent);
			finish();
		}
		finish();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		selectAll(isChecked);
	}


	/**
	 * Sets the checkbox in each grid child up to the adapter's count.
	 */
	private void selectAll(boolean chkAll) {
		if (_gridView != null) {
			int childCount = _gridView.getAdapter().getCount();
			for (int i = 0; i < childCount; i++) {
				LinearLayout linearLayout = (LinearLayout) _gridView
						.getChildAt(i);
				CheckBox chkBox = (CheckBox) linearLayout
						.findViewById(R.id.checkBox1);
				chkBox.setChecked(chkAll);
			}
		}
	}


	/**
	 * @return GPS Co-ordinates
	 */
	private float[] getLatLon(String filePath) {
		float[] latLon = null;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			// Allocated after the reader opens: a file with no GPS tags gives {0.0, 0.0}, while an
			// unreadable file returns null.
			latLon = new float[2];
			exif.getLatLong(latLon);
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
		return latLon;
	}

	private static int getExifOrientation(String src)	{
		int orientation = 0;
		// A missing tag yields ORIENTATION_NORMAL, while an unreadable file yields 0.
		try{
			ExifInterface ei = new ExifInterface(src);;
			orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		Log.d("A", "got orientation " + orientation);
		return orientation;
	}

	/**
	 * Maps the EXIF code to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180, ROTATE_270 gives
	 * 270; normal, flipped, transposed or unreadable give 0.
	 */
	public static int getBitmapOrientation(String filePath) {

		int orientation = getExifOrientation(filePath);
		int rotate = 0;
		switch(orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
		}
		return rotate;

	}

	private void startGalleryActivity() {
		// Asks any app that returns images for one or more files; multiple picks arrive as
		// ClipData, handled by GalleryFileSaver.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		startActivityForResult(Intent.createChooser(intent, "Click Picture To Export"),SELECT_PICTURE);
	}

	/**
	 * Runs downloadFromServer1 off the UI thread after showing the progress bar; hiding the bar
	 * and refreshing are left to its runOnUiThread calls and to handleMessage.
	 */
	class ImageDownloader extends AsyncTask<String, Integer, String> {

		@Override
		public void onPreExecute() {
			PictureListsActivity.this.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public String doInBackground(String... params) {
			try {
				downloadFromServer1(_type, _id);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			return "";
		}

		@Override
		public void onPostExecute(String st) {

		}
	}

	private void getImages() {
		ImageDownloader imgDownloader = new ImageDownloader();
		imgDownloader.execute("");
	}

	/**
	 * Builds the request header for the 'GETCLOUDPICTURE' operation from the SupervisorInfo login
	 * fields and the given node.
	 */
	private String getHeader(String parentType,String parentId) {
		String header = StringUtil.getPictureUrlHeaderV2(PictureListsActivity.this,
				SupervisorInfo.supervisor_name,
				SupervisorInfo.supervisor_password,
				"GETCLOUDPICTURE",
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey,
				parentId,parentType);
		return header;
	}


	private String getBodyXmlForPictureDownload(String lossGuid,String id,String parentType) {
		// E.g. type DRYAREA, node A1 and loss L9 give <ParentType>DRYAREA</ParentType>,
		// <ParentId>A1</ParentId> and <ProjectId>L9</ProjectId>, with RequestIds empty.
		String xml = "<ServiceDataModels>"+
		"<REQUEST_PICTUREINFO>"+
		"<ParentType>"+parentType+"</ParentType>"+
		"<ParentId>"+id+"</ParentId>"+
		"<RequestIds></RequestIds>"+
		"<ProjectId>"+lossGuid+"</ProjectId>"+
		"</REQUEST_PICTUREINFO>"+
		"</ServiceDataModels>";
		return xml;
	}

	private void downloadFromServer1(String type,String id) {
		ArrayList<S3DownloadInfo> alS3DownloadInfo=null;
		Loss lossBean = GenericDAO.getLoss(CachedInfo._lossId, "1");
		// Runs on the ImageDownloader's background thread, so every view change below is posted
		// with runOnUiThread.
		_isDownloading=true;
		curCount=0;
		String s3Response="";
		String header="";
		String body="";
		String endUrl="";
		String url="";

		// A trailing '@' is stripped from the node ID for both header and body, e.g. 'abc@' is
		// sent as 'abc'.
		header=getHeader(type,(id.endsWith("@")?id.substring(0,id.length()-1):id));
		endUrl="URL";
		url=Constants.SERIVCE_URL+"?"+"header="+header+"&footer="+endUrl;
		body=getBodyXmlForPictureDownload(lossBean.get_guid_tx(),(id.endsWith("@")?id.substring(0,id.length()-1):id),type);
		try {
			s3Response= HttpUtils.getHttpPostResponse(url,body);
			Log.d("Response",s3Response);
			// A response without '<Table1>' is treated as having no record list: the bar is hidden
			// and the run ends.
			if(s3Response.indexOf("<Table1>")>=0){
		    	alS3DownloadInfo= ParsingUtil.getS3DownloadInfo(s3Response);
			}else{
			    runOnUiThread(new Runnable() {
			    	@Override
			    	public void run() {
						progressBar.setVisibility(View.GONE);
			    	}
				});
					return;
				}
			}
		catch (Throwable th)
		{
			// Any network or parse failure ends the run and clears _isDownloading.
			runOnUiThread(() -> {
				_isDownloading=false;
				progressBar.setVisibility(View.GONE);
			});
			return;
		}

		// No records leaves the pool untouched and shows the alert, whose Ok closes the screen.
		if(alS3DownloadInfo==null || alS3DownloadInfo.isEmpty()){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_isDownloading=false;
					progressBar.setVisibility(View.GONE);
					showAlertWithDownloadMessage();
				}
			});
			return;
		}

        // totalCount is the number of server records that have a local row, and
        // handleMessage compares curCount against it.
        totalCount=0;
        // A record counts only if a local row already has its GUID, e.g. 5 server records with 3
        // local rows give totalCount 3.
        for (S3DownloadInfo info:alS3DownloadInfo)
        {
            if(GenericDAO.getPictureParentIdAndType(info.getId())!=null)
                totalCount++;
        }
		LossPictures bean=null;
		for (S3DownloadInfo info:alS3DownloadInfo)
		{
			String downloadUrl=info.getDownloadUrl();
			String imageGuid=info.getId();
			// mediaType 1 selects a video with an '.mp4' path, any other value an image with
			// '.jpg'.
			mediaType = info.getMediaType();

			bean = GenericDAO.getPictureParentIdAndType(imageGuid);
			if(bean!=null)
            {
				String fileType=(mediaType==1?"Video":"Image");
				String extn = (mediaType == 1) ? ".mp4":".jpg";
				// The output path uses the local row's parent type and ID, not the node shown on
				// this screen.
				String outPutlFilePath = ImageFileUtils.createvFilePath(bean.get_parentType(),lossBean.get_loss_nm(), fileType.toLowerCase(), extn,bean.get_parentId());
				// The counter and media type are copied to finals because the runnable runs later,
				// when the shared fields may already hold later values.
				final int taskCounter=threadCounter;
				final int taskMediaType=mediaType;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Scheduling is posted to the UI thread; once the pool is shut down, tasks
						// are dropped without notice.
						if(!executor.isShutdown())
						executor.execute(new LongThread(taskCounter,outPutlFilePath,downloadUrl,imageGuid,taskMediaType,
								PictureListsActivity.this, new Handler(PictureListsActivity.this)));
					}
				});
				threadCounter++;

				// A refresh is posted for each scheduled record; parent types are normalized
				// before the grid and hint are reloaded.
				runOnUiThread(() -> {//Update Table
					updateParentTypes();
					showPicturesInGridView1();
					alertchk();
				});
			}
			else{
				// A record with no local row only hides the bar; the loop continues with the rest.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						_isDownloading=false;
						progressBar.setVisibility(View.GONE);
					}
				});
			}


		}
	 }

	private void showAlertWithDownloadMessage(){
		// Ok stops the pool and closes this screen.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);;

		alertDialog.setTitle("Info");
		String message="New images found in server.\n. "+
		"Please download latest version of loss and try downloading images again";

		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				shutDownExecutorService();
				PictureListsActivity.this.finish();
			}
		});

		alertDialog.show();

	}

	private void updateParentTypes(){
		// Renames DRY_LEVEL and DRY_AREA to DRYLEVEL and DRYAREA in LOSSPIC, the spellings
		// getNoteMessage checks; a failure in the first update is ignored so the second still
		// runs.
		try{
			DBHelper dbhelper=null;
			dbhelper=DBInitializer.getDbHelper();

			try{
				dbhelper.executeWithArgs("UPDATE LOSSPIC SET PARENT_TYPE='DRYLEVEL' WHERE PARENT_TYPE='DRY_LEVEL'");
			}catch (Throwable t){}
			dbhelper.executeWithArgs("UPDATE LOSSPIC SET PARENT_TYPE='DRYAREA' WHERE PARENT_TYPE='DRY_AREA'");

		}
		catch (Throwable th){}
	}

	private void updateNoteInfo2(String outPutFile,ArrayList<TempDownloadPicInfo> picInfo){
		// Reads the file line by line and joins the lines without separators, e.g. 'a' and 'b'
		// give 'ab', then passes the text with the loss ID and picInfo to ParsingUtil; errors are
		// printed.
		FileInputStream fis=null;
		BufferedReader reader=null;
		try{
		    fis=new FileInputStream(outPutFile);
			reader= new BufferedReader(new InputStreamReader(fis));
            StringBuilder  sbuilder= new StringBuilder();
            String line = reader.readLine();
            while(line!=null){
            	sbuilder.append(line);
            	line = reader.readLine();
			}
			System.out.println("Calling insert routine");
			ParsingUtil.updatePictureNote3(sbuilder.toString(),CachedInfo._lossId,picInfo);
			reader.close();
			}catch (Throwable ex){
		   ex.printStackTrace();
		}
	}

	private void updateNoteInfo(String outPutFile){
		// Joins lines as updateNoteInfo2 does and then calls ParsingUtil.updatePictureNote; the
		// finally closes reader and stream, each in its own catch so a null one does not stop the
		// other.
		FileInputStream fis=null;
		BufferedReader reader=null;
		try{
			fis=new FileInputStream(outPutFile);
			reader= new BufferedReader(new InputStreamReader(fis));
			StringBuilder  sbuilder= new StringBuilder();
			String line = reader.readLine();
			while(line!=null){
				sbuilder.append(line);
				line = reader.readLine();
			}
			ParsingUtil.updatePictureNote(sbuilder.toString());
		}catch (Throwable ex){
			ex.printStackTrace();
		}finally {
			try
			{
				reader.close();
			}catch (Throwable t){
				t.printStackTrace();
			}

			try
			{
				fis.close();
			}catch (Throwable t){}

		}
	}

	private String getHeader() {
		// 'GETPICTURE' variant that takes the node from this activity's fields.
		String header = StringUtil.getPictureUrlHeader(PictureListsActivity.this,SupervisorInfo.supervisor_name,
				SupervisorInfo.supervisor_password,
				"GETPICTURE",
				StringUtil.forXML(SupervisorInfo.supervisor_franchise),
				SupervisorInfo.supervisor_pri_acct_cd,
				SupervisorInfo.supervisor_lickey,this._id,this._type);
		return header;
	}


	/**
	 * Does no background work: it shows the loading dialog before and rebuilds the grid after,
	 * putting a visible loading step around the refresh.
	 */
	class LoadingPicture extends AsyncTask<String, Integer, String> {
		Activity _act;
		LoadingPicture(Activity act) {
			this._act = act;
		}

		@Override
		protected String doInBackground(String... params) {
			return "";
		}

		private ProgressScreenDialog _dialog;

		@Override
		public void onPreExecute() {
			this._dialog = new ProgressScreenDialog(_act,"Loading Image");
			this._dialog.show();
		}

		@Override
		public void onPostExecute(String st) {
			try {
				this._dialog.dismiss();
				// onPostExecute already runs on the UI thread, so runOnUiThread runs the refresh
				// at once.
				this._act.runOnUiThread(new Runnable() {
					public void run() {
						showPicturesInGridView1();
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void showChoiceDialog(final String guid,final String filename) {
		String view = this.getResources().getString(R.string.view_file);
		String editView = this.getResources().getString(R.string.edit_view_file);
		String cacellabel = this.getResources().getString(R.string.button_cancel);
		String deletelabel = this.getResources().getString(R.string.delete_file);
		String exportlabel = this.getResources().getString(R.string.export_file);
		String playacceptlabel = this.getResources().getString(R.string.play_file);
		String editnote = this.getResources().getString(R.string.edit_tag_note);

		// The image list holds edit, delete, export and cancel; the video list holds play, edit
		// note, delete, export and cancel. With _isExternalSystemPhoto set, images get only view
		// and cancel and videos only play and cancel. The switch indexes assume these orders.
		final String[] picOptions = !_isExternalSystemPhoto?new String[]{editView,deletelabel,exportlabel,cacellabel}:new String[]{view,cacellabel};
		final String[] vdoOptions = !_isExternalSystemPhoto?new String[] { playacceptlabel, editnote,deletelabel, exportlabel,cacellabel }:new String[] { playacceptlabel,cacellabel };

		try {
			if(!filename.endsWith("mp4")){//Image
				AlertDialog.Builder viewnoteSelection = new AlertDialog.Builder(this);
				viewnoteSelection.setItems(picOptions,(dialog, which) -> {
					// Cancel has no case and only closes the menu.
					switch (which) {
						case 0: // Edit
							editSelectedPicture(guid);
							break;
						case 1: // Delete
							// In the two-item list index 1 is Cancel, so pressing it only closes
							// the menu.
							if(cacellabel.equalsIgnoreCase(picOptions[1]))
								return;
							showDeletePicConfirmDialog(guid);
							break;
						case 2: // Export
							if(!InetConnectionUtils.isInetConnectionAvailable(PictureListsActivity.this)){
								InetConnectionUtils.showInetConnectionError(PictureListsActivity.this);
								return ;
							}
							// LossExportService's static flag allows one export at a time; a
							// second request is refused with a message.
							if(!LossExportService._isExporting){
								Intent intent = new Intent(PictureListsActivity.this,LossExportService.class);
								intent.putExtra("picGuid", guid);
								intent.putExtra("picParentId", _id);
								intent.putExtra("LossId", CachedInfo._lossId);
								intent.putExtra("Activity", "PictureList");
								startService(intent);
								Utils.showMessage1(PictureListsActivity.this,"Image upload has started");
							}else{
								Utils.showMessage1(PictureListsActivity.this,"Your previous upload request is in progress!!Retry later");
							}
							break;
					}

				});
				viewnoteSelection.show();
			}
			else{//Video
				AlertDialog.Builder viewnoteSelection = new AlertDialog.Builder(this);
				viewnoteSelection.setItems(vdoOptions, (dialog, which) -> {
					switch (which) {
						case 0:
							// For an mp4 path editSelectedPicture opens the video player, so this
							// is the Play item.
							editSelectedPicture(guid);
							break;
						case 1:
							// In the two-item video list index 1 is Cancel, so no note editor
							// opens.
							if(cacellabel.equalsIgnoreCase(vdoOptions[1]))
								return;
							editVideoTag(guid);
							break;
						case 2:
							showDeletePicConfirmDialog(guid);
							break;
						case 3:
							if(!InetConnectionUtils.isInetConnectionAvailable(PictureListsActivity.this)){
								InetConnectionUtils.showInetConnectionError(PictureListsActivity.this);
								return ;
							}
							if(!LossExportService._isExporting){
								Intent intent = new Intent(PictureListsActivity.this,LossExportService.class);
								intent.putExtra("picGuid", guid);
								intent.putExtra("picParentId", _id);
								intent.putExtra("LossId", CachedInfo._lossId);
								intent.putExtra("Activity", "PictureList");
								startService(intent);
								Utils.showMessage1(PictureListsActivity.this,"Image upload has started");
							}else{
								Utils.showMessage1(PictureListsActivity.this,"Your previous upload request is in progress!!Retry later");
							}
							break;
					}

				});
				viewnoteSelection.show();
			}
		} catch (Exception ex) {
		}
	}

	Dialog editdlg;

	private void editVideoTag(final String guid) {
		// The dialog is reused until Close clears the field, so the next call after Close builds a
		// fresh one.
		if (this.editdlg == null) {
			this.editdlg = new Dialog(this);
		}

		try
		{
			// On a reused dialog whose content is already set, requestWindowFeature throws, which
			// the catch absorbs.
			this.editdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}catch (Exception ex){ex.printStackTrace();}



		this.editdlg.setContentView(R.layout.edtagnote);
		this.tvTag = (TextView) this.editdlg.findViewById(R.id.tv9);
		this.tvNotes = (TextView) this.editdlg.findViewById(R.id.textView68);
		EditText noteet = (EditText) this.editdlg.findViewById(R.id.editText1);
		Button close = (Button) this.editdlg.findViewById(R.id.buttonFactorDetails);
		close.setOnClickListener(v -> {
			PictureListsActivity.this.editdlg.dismiss();
			PictureListsActivity.this.editdlg = null;

		});
		Button save = (Button) this.editdlg.findViewById(R.id.button1);
		LossPictures dummy = null;
		String fileName = "";
		String notes = "";
		Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
		String tnote="";

		// The newest active row for the GUID, sorted by creation date.
		dummy = GenericDAO
				.getPicturePath(
						"SELECT PIC_PATH,NOTE,TAG FROM LOSSPIC WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE)='TRUE') ORDER BY CREATION_DT DESC ",
						guid);
		if (dummy != null) {
			fileName = dummy.get_picPath();
			notes = dummy.get_notes();
		}
		tnote = dummy.get_tag();
		String dtag = "";
		try {
			// The tag code is turned into its display text for this node type, franchise and
			// account; if that lookup fails or gives nothing, the raw code is shown.
			PictureTags ptag = GenericDAO
					.getPictureTagDisplayName(
							CachedInfo._lossId,
							this._type,
							loss.get_franid(),
							loss.get_pri_acct_cd(), tnote);
			dtag = ptag.getDisplayText();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		String ntag = dtag;
		if (StringUtil.isEmpty(dtag)) {
			ntag = tnote;
		}
		this.tvNotes.setTag(guid);
		this.setNoteText(notes, guid);
		// The editable note starts as the stored note, '>' and the display name, e.g. 'Kitchen'
		// and 'Ceiling' give 'Kitchen>Ceiling'.
		noteet.setText(notes + ">" + this._diname);

		this.setTagValue(ntag, guid);
		// Tapping the tag opens the tag list for the GUID stored as the view's tag.
		this.tvTag
				.setOnClickListener(v -> PictureListsActivity.this
						.showTagSelectionPopup(PictureListsActivity.this.tvTag
								.getTag().toString()));
		String file = fileName;
		// Save finds the row by node and file path, writes the edited NOTE by that row's GUID and
		// resets ISUPLOADED to '0'; when no row matches nothing is written and the dialog stays
		// open.
		save.setOnClickListener(v -> {
			LossPictures pic = null;
			pic = GenericDAO.getLossPicInfo(PictureListsActivity.this._id,PictureListsActivity.this._type, file);
			ContentValues values = new ContentValues();
			values.put("NOTE", noteet.getText().toString());
			values.put("ISUPLOADED", "0");

			DBHelper db = null;
			db = DBInitializer.getDbHelper();
			if (pic != null) {
				PictureListsActivity.this.prevGuid = StringUtil.toString(pic.get_guid());
				try {
					db.updateRowsWithArgs("LOSSPIC", values, "GUID_TX=?",	PictureListsActivity.this.prevGuid);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				Utils.updateLossTimeStamp(CachedInfo._lossId);
				PictureListsActivity.this.editdlg.dismiss();
			}
		});

		this.editdlg.show();
	}

	private void setNoteText(String notes, String guid) {
		this.tvNotes.setTag(guid);
		// Green text when a note exists, red otherwise; the label is 'Note' either way.
		if (!StringUtil.isEmpty(notes)) {
			this.tvNotes.setTextColor(Color.GREEN);
			this.setTextStateAvlNotes(tvNotes, tvNotes.getTag().toString(),
					"Note", false);
		} else {
			this.setTextStateAvlNotes(tvNotes, tvNotes.getTag().toString(),
					"Note", false);
			this.tvNotes.setTextColor(Color.RED);
		}
	}

	private void setTagValue(String ntag, String guid) {
		// Empty or the placeholder 'SELECT PICTURE TAG' shows a red prompt; otherwise 'Tag: ' plus
		// the name in the normal colour.
		if ((StringUtil.isEmpty(ntag))
				|| "SELECT PICTURE TAG".equalsIgnoreCase(ntag)) {
			this.setTextStateAvlNotes(this.tvTag, guid, "Click to add tag",
					false);
			this.tvTag.setVisibility(View.VISIBLE);
			this.tvTag.setTextColor(Color.RED);
			this.tvTag.setTag(guid);
		} else {
			this.setTextStateAvlNotes(this.tvTag, guid, "Tag: " + ntag, false);
			this.tvTag.setVisibility(View.VISIBLE);
			this.tvTag.setTextColor(this.getResources().getColor(R.color.ltblack));
		}
	}

	/**
	 * Bold title underlined over its whole span; isLink only switches the text style.
	 */
	private void setTextStateAvlNotes(TextView tv, String guid, String sTitle,boolean isLink) {
		if (isLink) {
			tv.setTextAppearance(this, R.style.noimagelink);
		} else {
			tv.setTextAppearance(this, R.style.tableheaderequipforfitem);
		}
		tv.setTag(guid);
		String html = "<html><body><b>" + this.formatNotes(sTitle)
				+ "</b></body></html>";
		SpannableString spanncat = new SpannableString(Html.fromHtml(html,
				null, null));
		spanncat.setSpan(new UnderlineSpan(), 0, spanncat.length(), 0);
		tv.setText(spanncat);
	}

	ArrayList<PictureTags> alTags = null;

	private void showTagSelectionPopup(String guid) {
		String[] lst=null;
		Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
		// Tags are loaded for the loss, node type, franchise and account; display texts fill the
		// spinner in the same order, so a spinner position indexes alTags.
		alTags = GenericDAO.getPictureTags(loss.get_guid_tx(), this._type,loss.get_franid(), loss.get_pri_acct_cd());
		if(alTags!=null  && alTags.size()>0){
			lst=new String[alTags.size()];
			int x=0;
			for(PictureTags code:alTags){
				lst[x]=code.getDisplayText();
				x++;
			}
		}
		if (lst == null || lst.length <= 0) {
			Utils.showToast(PictureListsActivity.this, "Tag list not found, please download Master List from Downloads");
			return;
		}
		AlertDialog adlg = new AlertDialog.Builder(PictureListsActivity.this).create();
		adlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout mainLayout = (LinearLayout) PictureListsActivity.this
				.getLayoutInflater().inflate(R.layout.picturetagedit,null);
		adlg.setView(mainLayout);
		this.spnTags = (Spinner) mainLayout.findViewById(R.id.spinTag);
		ArrayAdapter adp = new ArrayAdapter<String>(PictureListsActivity.this,R.layout.spinner_text, lst);
		this.spnTags.setAdapter(adp);
		this.spnTags.setSelection(0);
		this.spnTags.setPrompt("Select");
		adp.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		final Button tagSaveButton = (Button) mainLayout.findViewById(R.id.btnadd);
		final Button tagCancelButton= (Button) mainLayout.findViewById(R.id.button8);

		tagCancelButton.setOnClickListener(v -> adlg.dismiss());
		tagSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 counts as no choice, so saving with the first entry selected shows
				// 'None selected.' and writes nothing.
				if (spnTags.getSelectedItemPosition() > 0) {
					ContentValues values = new ContentValues();
					// The stored TAG is the display code, while the label shows the display text.
					values.put("TAG", alTags.get(spnTags.getSelectedItemPosition()).getDisplayCode());
					values.put("ISUPLOADED", "0");
					DBHelper db =DBInitializer.getDbHelper();
					db.updateRowsWithArgs("LOSSPIC", values,"GUID_TX=?", guid);
					Utils.updateLossTimeStamp(CachedInfo._lossId);
					setTagValue(spnTags.getSelectedItem().toString(), guid);
				} else {
					Utils.showToast(PictureListsActivity.this, "None selected.");
				}
				adlg.dismiss();
			}
		});

		adlg.show();
		adlg.setView(mainLayout);
	}


	/**
	 * Points an existing LOSSPIC row, found by GUID, at a local file and sets its media type,
	 * version, upload flags and upload status time; no row is inserted, and a failed update is
	 * printed and ignored.
	 */
	public void updateCameraImage(String picGuid, String file,int mediaType) {
			ContentValues values = null;
				DBHelper db = null;

				values = new ContentValues();
				values.put("PIC_PATH", file);
				values.put("ISDATESAVED", 1);
				values.put("MEDIA_TYPE", mediaType);
				values.put("VERSION", 0);
				values.put("ISUPLOADED", "1");
				values.put("CLOUD_UPLOAD_STATUS", 4);
				values.put("CLOUD_UPLOAD_STATUS_TS", StringUtil.getUTCTime2());//UTC Time needed
		try
		{
			db = DBInitializer.getDbHelper();
			db.updateRowsWithArgs("LOSSPIC", values,"GUID_TX=? ", picGuid);
		}catch (Throwable e){
			e.printStackTrace();
		}
	}

/**
 * Grid adapter whose count is the size of the thumbnail cache; rows are read from alPics at the
 * same position.
 */
public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<LossPictures> _alPics;

		public ImageAdapter(Context c,
				ArrayList<LossPictures> alPics) {
			mContext = c;
			this._alPics = alPics;
		}

		@Override
		public int getCount() {
			if (PictureListsActivity.this.loadBitMap() == null) {
				return 0;
			} else {
				return PictureListsActivity.this.loadBitMap().size();
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater layoutinflater = (LayoutInflater) PictureListsActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled views are reused; new ones are inflated without a parent.
			if (convertView == null) {
				convertView = layoutinflater.inflate(R.layout.custompicgridview, null);
			}

			ImageView image = (ImageView) convertView
					.findViewById(R.id.imageView1);
			// Each tile is fixed at 300x200 pixels and cropped to fill.
			RelativeLayout.LayoutParams tParam = new RelativeLayout.LayoutParams(300, 200);
			image.setLayoutParams(tParam);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setPadding(2, 2, 2, 2);

			// A null cache entry shows an empty tile.
			if (PictureListsActivity.this.loadBitMap().get(position) != null) {
				//for taking video thumpnail //
				String path = StringUtil.toString(PictureListsActivity.this.alPics.get(position).get_picPath());
				// Video tiles draw a fresh frame with an 18dp play icon instead of the cached
				// bitmap; a failed frame leaves the recycled image in place.
				if(!StringUtil.isEmpty(path) && path.endsWith("mp4")){
					Bitmap overlay = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.play223);
					overlay = getScaledBitmap(overlay, UIUtils.getConvertDpToPx(PictureListsActivity.this, 18), UIUtils.getConvertDpToPx(PictureListsActivity.this,18));
					try {
						image.setImageBitmap(PictureListsActivity.this.putOverlay(PictureListsActivity.this.getVideoFrame(path), overlay));
					}catch (Throwable e){
						e.printStackTrace();
					}

				}
				else{
					if(!StringUtil.isEmpty(path)){
						image.setImageBitmap(PictureListsActivity.this.loadBitMap().get(position));
					}
					else{
                        image.setImageBitmap(PictureListsActivity.this.loadBitMap().get(position));
					}
				}

				if(!StringUtil.isEmpty(path)){
					image.setTag(this._alPics.get(position).get_guid());
				}
			}
			else
				image.setImageBitmap(null);

			CheckBox chkbox = (CheckBox) convertView.findViewById(R.id.checkBox1);
			chkbox.setTag(this._alPics.get(position).get_guid());
			chkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {

			});

			chkbox.setVisibility(View.GONE);

			// The status icon asks the database, for each tile, whether the row is uploaded; tiles
			// without a path hide it.
			ImageView imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
			String guid =this._alPics.get(position).get_guid();
			if(GenericDAO.isPicUploaded(guid)){
				imgStatus.setImageDrawable(PictureListsActivity.this.getResources().getDrawable(R.drawable.completedsmall));
			}else{
				imgStatus.setImageDrawable(PictureListsActivity.this.getResources().getDrawable(R.drawable.incompletesmall));
			}
			// vdotime is reassigned for every tile, so the field ends up holding the last bound
			// tile's label.
			PictureListsActivity.this.vdotime= (TextView) convertView.findViewById(R.id.textView6);

			String pic=_alPics.get(position).get_picPath();
			if(!StringUtil.isEmpty(pic)){
				imgStatus.setVisibility(View.VISIBLE);
			}
			else{
				imgStatus.setVisibility(View.INVISIBLE);
			}
			String vdo=StringUtil.toString(pic).toUpperCase();
			// The duration is read from the file each time a video tile is bound.
			if(!StringUtil.isEmpty(vdo) && vdo.endsWith("MP4")){
				PictureListsActivity.this.vdotime.setVisibility(View.VISIBLE);
				PictureListsActivity.this.vdotime.setText(getMediaDuration(this._alPics.get(position).get_picPath()));
			}
			else{
				PictureListsActivity.this.vdotime.setVisibility(View.INVISIBLE);
			}

			TextView notes = (TextView) convertView
					.findViewById(R.id.txtPicNotes);
			String pn = this._alPics.get(position).get_notes();
			// _picNotes is set before setTextStateAvlNotes because imgGetter reads it to choose
			// the icon; the label is 'Notes' either way.
			if (StringUtil.isEmpty(pn)){
				PictureListsActivity.this._picNotes = "";
				PictureListsActivity.this.setTextStateAvlNotes(notes, this._alPics.get(position).get_guid(), "Notes");
			}
			else {
				PictureListsActivity.this._picNotes = pn;
				PictureListsActivity.this.setTextStateAvlNotes(notes, this._alPics.get(position).get_guid(), "Notes");
			}

			// The notes label is hidden on tiles whose row has no path.
			if(!StringUtil.isEmpty(vdo)){
				notes.setVisibility(View.VISIBLE);
			}else{
				notes.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}
}
