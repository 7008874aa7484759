/*
 * Records a short video with the back camera, shows a countdown with a blinking indicator, then
 * files the clip under the current loss. onCreate and onResume open a camera, prepare a recorder,
 * then release the camera and reopen it through chooseCamera for the preview. The capture button
 * prepares the recorder, starts it and schedules MyTask each second. MyTask stops the recording
 * after 32 ticks; a second tap can stop it sooner. When a countdown had started, saveData copies
 * the clip from a fixed scratch file, inserts a media record and writes MP4 metadata, then
 * moveBack closes the screen. mCamera, mediaRecorder, recording, t, ctr and mtr are shared between
 * the UI thread and the timer thread.
 */
package com.fenrotix.mitigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.ImageFileUtils;
import com.fenrotix.mitigation.util.Mp4MetadataWriter;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCameraActivity extends Activity {



	private Context myContext;
	private LinearLayout cameraPreview;
	private CameraPreview mPreview;
	private ImageView capture;
	private String fileName;
	private ImageView ivLight;
	private ImageView ivFlash;
	private SeekBar zoom;
	private TextView tvDisplayText;
	/**
	 * Written as a side effect of the find methods: findFrontFacingCamera sets it true and
	 * findBackFacingCamera sets it false when they find a match; chooseCamera reads it.
	 */
	private boolean cameraFront = true;
	private MediaRecorder mediaRecorder;
	private Camera mCamera;
	/**
	 * Countdown timer for the current recording; a non-null value is what makes the capture button
	 * and back key cancel it, and what lets a second tap save and leave.
	 */
	Timer t = null;
	/**
	 * Scratch recording location under external storage with a fixed name, so each recording
	 * overwrites the last; saveData copies it to the real destination.
	 */
	private String outputFilePath = "";
	private Uri uriVideoPath;
	/**
	 * Index 0 is latitude and index 1 is longitude; prepareMediaRecorder and saveData index it
	 * directly, so it must hold two values.
	 */
	double[] latLon = null;
	/**
	 * Applied only when the camera lists it among its supported focus modes.
	 */
	private String mTargetFocusMode = Camera.Parameters.FOCUS_MODE_INFINITY;
	/**
	 * Tracks the torch state locally; it is not read back from the camera, so it only stays right
	 * while the same camera keeps its parameters.
	 */
	private boolean flashOn = false;
	private TextView tvTimer;  
	private String _fromScreen;
	private String _tag;
	private String _parentId;
	private String _parentType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videocamera);
		// Location is captured once per activity creation and reused for every recording made on
		// this screen.
		latLon = Utils.getCurrentLocation(this);
		
		setHeaderText();		
		outputFilePath = Environment.getExternalStorageDirectory()
				+ "/myvideo.mp4";	
		
		// Keeps the display awake so a recording is not cut short by screen timeout.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		myContext = this;
		try{
			// A missing extra throws here and is swallowed, leaving fileName null.
			fileName = (getIntent().getExtras().getString("fileName"));	
		}catch(Exception e){}
		
		try{
			getIntent().getExtras().getString("TAGDISPLAY");	
		}catch(Exception e){
			
		}
		setIntentValue();
		
		// Marks in shared static state that the camera screen has been opened.
		CachedInfo._cameraLaunched=true;
		
		try{
			savedInstanceState.getBoolean("fromReading");
		}catch(Exception e){}
		try{
			savedInstanceState.getString("lastFilePath");
		}catch(Exception e){}
		try{
			savedInstanceState.getString("lastPicGuid");
		}catch(Exception e){}
		
		
		
		//prepare.
		initialize();
		// initialize runs first, so the preview is built before any camera is open; it receives a
		// camera later through refreshCamera in chooseCamera.
		intitializeCamera();
		
		WindowManager wManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// The recorder is prepared against the current camera, then the camera is released and
		// chooseCamera opens a fresh one for the preview.
		int orientation = wManager.getDefaultDisplay().getOrientation();		
		try {
			releaseMediaRecorder();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			prepareMediaRecorder(orientation);
		} catch (Exception e) {
			e.printStackTrace();
		}
		releaseCamera();
		chooseCamera();
	}
	
	private void setHeaderText()
	{
		TextView titleView = (TextView) findViewById(R.id.textView3);
		// The header reads the loss whose key is stored under LOSSID; with no loss found the title
		// is blanked.
		Loss lossObj = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
		if(lossObj != null)
			titleView.setText("Loss#" + lossObj.get_loss_nm()+  " {Owner:" + lossObj.Name() + "}");
		else
			titleView.setText("");
	}
	
	private void setIntentValue() {		
		try {
			_fromScreen = getIntent().getExtras().getString("fromScreen");
		} catch (Throwable e) {
		}
		try {
			_tag = getIntent().getExtras().getString("TAG");
		} catch (Throwable e) {
		}

		// Unlike the extras above, these two reads are not guarded, so an intent without extras
		// throws here.
		_parentId = getIntent().getExtras().getString("ParentId");

		_parentType = getIntent().getExtras().getString("ParentType");

		getIntent().getExtras().getInt("pos");
	}		
	
	/**
	 * Returns the index of the first front-facing camera, or -1 when none exists.
	 */
	private int findFrontFacingCamera() {
		int cameraId = -1;
		// Search for the front facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				cameraFront = true;
				break;
			}
		}
		return cameraId;
	}

	@SuppressLint("NewApi")
	private int findBackFacingCamera() {
		int cameraId = -1;
		// Search for the back facing camera
		// get the number of cameras
		int numberOfCameras = Camera.getNumberOfCameras();
		// for every camera check
		for (int i = 0; i < numberOfCameras; i++) {
			CameraInfo info = new CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				cameraFront = false;
				break;
			}
		}
		return cameraId;
	}

	
	/**
	 * Opens the back-facing camera when none is open; the front-facing search only decides whether
	 * to show the toast. Because findBackFacingCamera runs last, cameraFront ends false whenever a
	 * back camera exists.
	 */
	private void intitializeCamera()
	{
		if (mCamera == null) {
			// if the front facing camera does not exist
			if (findFrontFacingCamera() < 0) {
				Toast.makeText(this, "No front facing camera found.",
						Toast.LENGTH_LONG).show();				
			}
			mCamera = Camera.open(findBackFacingCamera());			
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// finish inside moveBack does not stop this method, so the camera steps below still run.
		if (!hasCamera(myContext)) {
			Toast toast = Toast.makeText(myContext,
					"Sorry, your phone does not have a camera!",
					Toast.LENGTH_LONG);
			toast.show();			
			moveBack();
		}		
		intitializeCamera();
		setInitialZoomLevel();
		
		WindowManager wManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int orientation = wManager.getDefaultDisplay().getOrientation();		
		try {
			releaseMediaRecorder();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			prepareMediaRecorder(orientation);
		} catch (Exception e) {
			e.printStackTrace();
		}
		releaseCamera();
		chooseCamera();
	}

	
	
	/**
	 * Opens the default camera only when none is held.
	 */
	private void setInitialZoomLevel() {
		if (mCamera == null) {
			mCamera = Camera.open();
			mCamera.getParameters();
		}
	}	
	
	
	
	public void initialize() {
		cameraPreview = (LinearLayout) findViewById(R.id.camera_preview);		
		mPreview = new CameraPreview(myContext, mCamera);
		cameraPreview.addView(mPreview);
		capture = (ImageView) findViewById(R.id.button_capture);
		capture.setOnClickListener(captrureListener);		
		tvTimer = (TextView) findViewById(R.id.textView1);
		ivLight =  (ImageView) findViewById(R.id.imageView1);
		ivLight.setVisibility(View.GONE);
		ivFlash = (ImageView) findViewById(R.id.button_flash);
	
		// The torch mode keeps the light on continuously, which is what a video needs, rather than
		// firing once per shot.
		ivFlash.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
		     if(!flashOn)
		     {
		    Camera.Parameters p = mCamera.getParameters();
			p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			mCamera.setParameters(p);			
			flashOn = true;
			ivFlash.setImageResource(R.drawable.flash);
		     }
		     else
		     {
		    		 Camera.Parameters pr = mCamera.getParameters();
		    pr.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);		 
		    mCamera.setParameters(pr);
		    flashOn = false;
		    ivFlash.setImageResource(R.drawable.flash_off);
		     }			 
			}
		});
		
		tvDisplayText = (TextView) findViewById(R.id.textView2);
		tvDisplayText.setText("");		
		// Dots in the file name are shown as '>'; saveData stores the same transformed text as the
		// note.
		tvDisplayText.setText(StringUtil.toString(fileName).replace(".", ">"));		
		zoom = (SeekBar) findViewById(R.id.seekBar1);		
		zoom.setOnSeekBarChangeListener(Zoom_Control);
	}

	/**
	 * Both branches open the back camera and refresh the preview with it; only the else branch,
	 * taken when cameraFront is false, also applies the focus mode. Callers release the camera
	 * first, so mCamera is null on entry.
	 */
	public void chooseCamera() {
		// if the camera preview is the front
		if (cameraFront) {
			int cameraId = findBackFacingCamera();
			if (cameraId >= 0) {
				// open the backFacingCamera
				// refresh the preview

				mCamera = Camera.open(cameraId);
				mPreview.refreshCamera(mCamera);
			}
		} else {
			int cameraId =findBackFacingCamera();
			if (cameraId >= 0) {
				// open the backFacingCamera
				// refresh the preview
				mCamera = Camera.open(cameraId);
				mPreview.refreshCamera(mCamera);
				// set up the focus mode
				Camera.Parameters params = mCamera.getParameters();
				List<String> supportedFocusModes = params
						.getSupportedFocusModes();
				if (supportedFocusModes.indexOf(mTargetFocusMode) >= 0) {

					params.setFocusMode(mTargetFocusMode);
				}
				mCamera.setParameters(params);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// stop is called only while recording, since MediaRecorder throws if stop is called when
		// it was never started.
		if (recording) {
			try {
				mediaRecorder.stop();
			} catch (Throwable te) {
				te.printStackTrace();
			}
		}
		try {
			releaseMediaRecorder();
		} catch (Throwable te) {
			te.printStackTrace();
		}
		if (mCamera != null) {
            mCamera.stopPreview();		           
		}
		releaseCamera();

		recording = false;

		if (t != null) {
			t.cancel();
			t = null;
		}
		// Resets the countdown so the next session starts again from 31 seconds.
		ctr = 0;
		mtr = 31;
		tvTimer.setText("");	
	}

	private boolean hasCamera(Context context) {
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}	

	/**
	 * reset and release free the recorder, then lock returns camera control to this activity after
	 * prepareMediaRecorder unlocked it; mCamera must be non-null whenever a recorder exists.
	 */
	private void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			mCamera.lock();
		}
	}

	/**
	 * Maps the display rotation code to degrees for preview and file orientation: 1 gives 0, 0
	 * gives 90, 2 gives 270 and anything else gives 180. For example, a natural-portrait display
	 * reports 0, so the recording is tagged 90 degrees.
	 */
	private boolean prepareMediaRecorder(int orientation) {
		int rotation = 0;
		
		if(orientation == 1)
		{
			rotation = 0;
		}
		else if(orientation == 0)
		{
			rotation = 90;
		}
		else if(orientation == 2)
		{
			rotation = 270;
		}
		else
		{
			rotation = 180;
		}
		
		releaseMediaRecorder();
		mediaRecorder = new MediaRecorder();	
		
		mCamera.setDisplayOrientation(rotation);

		mediaRecorder.setOrientationHint(rotation);
		Utils.setCameraOrientation(this, 0, mCamera);
		
		mCamera.setDisplayOrientation(rotation);

		mediaRecorder.setOrientationHint(rotation);

		// MediaRecorder can only use a camera that has been unlocked from this process's Camera
		// object first.
		mCamera.unlock();
		mediaRecorder.setCamera(mCamera);

		// Step 2: Set sources
		boolean hasAudio = false;
		// Setting the audio source can throw, for example without record-audio permission;
		// hasAudio then skips every audio encoder setting so video-only recording still prepares.
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			hasAudio = true;

		} catch (Throwable re) {

		}
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
		mediaRecorder.setOutputFile(outputFilePath);
		// Output format is set after the sources and before the encoders, the order MediaRecorder
		// requires.
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		
		mediaRecorder.setLocation((float) latLon[0], (float)latLon[1]);	
		
		// The 720p profile supplies only frame rate, frame size and audio sample rate; bitrates
		// are fixed at 2 * 1024 * 1024 = 2,097,152 bps for video and 64 * 1024 = 65,536 bps for
		// audio.
		CamcorderProfile camcorderProfile = CamcorderProfile
				.get(CamcorderProfile.QUALITY_720P);
		mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);

		mediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth,
				camcorderProfile.videoFrameHeight);

		mediaRecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		
		if (hasAudio) {
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setAudioEncodingBitRate(64 * 1024);
	
			mediaRecorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
		}

		// Profile and level selection exists only from API 26, so older devices use the encoder
		// defaults.
		if (Build.VERSION.SDK_INT >= 26) {

			mediaRecorder.setVideoEncodingProfileLevel(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,MediaCodecInfo.CodecProfileLevel.AVCLevel31);
		}
		// On failure the recorder is released and false returned; the capture button then reports
		// the failure and leaves the screen.
		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException e) {
			
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {
		
			releaseMediaRecorder();
			return false;
		}
		return true;
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();

			mCamera = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager wManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int orientation = wManager.getDefaultDisplay().getOrientation();		
		releaseMediaRecorder();
		prepareMediaRecorder(orientation);
	}

	private void playBeepSound() {
		ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
		toneG.startTone(93, 200);
	}
	
	/**
	 * Runs on the timer thread once a second; ctr counts elapsed ticks and mtr the seconds left.
	 * From 0 and 31, tick 1 shows 00:30, tick 31 shows 00:00 and tick 32 stops the recording.
	 * Later ticks keep ctr at 32 or more but do nothing once recording is false. UI changes are
	 * posted with runOnUiThread.
	 */
	class MyTask extends TimerTask {		
		public void run() {
			try {
				ctr++;

				mtr--;
				if (ctr >= 32) {
					if (recording) {						
						runOnUiThread(new Runnable() {
							public void run() {
								// Checked again on the UI thread because a tap on the capture
								// button may have stopped the recording after the timer thread's
								// check.
								if (!recording) {
									return;
								}
								try {
									mediaRecorder.stop();
								} catch (Throwable te) {
									te.printStackTrace();
									recording = false;
									return;
								}
								recording = false;
								Toast.makeText(VideoCameraActivity.this,"Completed", Toast.LENGTH_LONG).show();
								tvTimer.setText("00:00");
								ivLight.setImageDrawable(getDrawable(R.drawable.greenicon));
								saveData();
								moveBack();
							}
						});
						
					}
				} else {
					if (recording) {
						// Built on the timer thread with the current mtr, so the posted text keeps
						// this tick's value.
						final String timeText = String.format("<b><font color='yellow'>Time Remaining: </font><b><b><font color='red'> 00:%02d</font></b>", mtr);

						runOnUiThread(new Runnable() {
							public void run() {
								tvTimer.setText(Html.fromHtml(timeText));
								// Above 10 seconds the light alternates green and warning; from 10
								// down it alternates red and warning. For example mtr 12 shows
								// green and 11 warning, while 10 shows red and 9 warning.
								if(mtr > 10)
								{
									if(mtr % 2 ==0)
									{
										ivLight.setImageDrawable(getDrawable(R.drawable.greenicon));
									}
									else{
										ivLight.setImageDrawable(getDrawable(R.drawable.warning));
									}
								}
								else{
									if(mtr % 2 ==0)
									{
										ivLight.setImageDrawable(getDrawable(R.drawable.redicon));
									}
									else{
										ivLight.setImageDrawable(getDrawable(R.drawable.warning));
									}
								}
								
							}
						});
					}
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	
	int ctr = 0;
	int mtr = 31;
	OnClickListener captrureListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			if (recording) {
				// stop throws when no valid data was recorded; stopped records that, so no empty
				// clip is saved.
				boolean stopped = true;
				try{
					mediaRecorder.stop();
				}catch(Throwable te){
					te.printStackTrace();
					stopped = false;
				}
								
				releaseMediaRecorder();
				if (stopped) {
					Toast.makeText(VideoCameraActivity.this, "Video captured!",Toast.LENGTH_LONG).show();
				}
				recording = false;
				// Leaving only happens when a countdown timer was started; saving also needs a
				// successful stop().
				if (t != null) {
					try {
						t.cancel();
						} catch (Exception e) {
						e.printStackTrace();
					}
					ivLight.setImageDrawable(getDrawable(R.drawable.greenicon));
					if (stopped) {
						saveData();
					}
					moveBack();
				}
			} else {
				// Starting a recording refreshes the preview, reapplies focus and prepares a new
				// recorder before anything is started.
				mPreview.refreshCamera(mCamera);
				Camera.Parameters params = mCamera.getParameters();
				List<String> supportedFocusModes = params.getSupportedFocusModes();
				if (supportedFocusModes.indexOf(mTargetFocusMode) >= 0) {
				    params.setFocusMode(mTargetFocusMode);
				}				
			    mCamera.setParameters(params);
				WindowManager wManager = (WindowManager) VideoCameraActivity.this.getSystemService(Context.WINDOW_SERVICE);
				int orientation = wManager.getDefaultDisplay().getRotation();		
				if (!prepareMediaRecorder(orientation)) {
					releaseMediaRecorder();
					Toast.makeText(VideoCameraActivity.this,
							"Fail in prepareMediaRecorder()!\n - Ended -",
							Toast.LENGTH_LONG).show();
					moveBack();
					return;
				}
				// First tick comes one second after start, then one per second at a fixed rate.
				t = new Timer();
				t.scheduleAtFixedRate(new MyTask(), 1000, 1000);
				ivLight.setVisibility(View.VISIBLE);
				// recording becomes true only after start succeeds; on failure the timer is
				// cancelled and the screen closes.
				runOnUiThread(new Runnable() {
					public void run() {

						try{
						mediaRecorder.start();				
						// Set only once start has returned.
						recording = true;
						}catch(Exception e){
							e.printStackTrace();
							t.cancel();
							t = null;
							moveBack();
						}
					}
				});
			}
		}


	};
	
	 private SeekBar.OnSeekBarChangeListener Zoom_Control = new SeekBar.OnSeekBarChangeListener() {
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        	setZoomLevel(progress);
	        }
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    };
	
	/**
	 * Values above the camera's maximum zoom are ignored, and nothing changes on cameras without
	 * zoom support.
	 */
	private void setZoomLevel(int progress) {
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		Camera.Parameters params = mCamera.getParameters();
		if (params.isZoomSupported()) {
			if (progress <= params.getMaxZoom()) {
				params.setZoom(progress);
				mCamera.setParameters(params);
			}

		}
	}
	
	boolean recording = false;
	
	/**
	 * Back cancels the countdown and leaves; moveBack releases the recorder without stop, so no
	 * clip is saved. Other keys return false and fall through to default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if(t != null)
			{
				t.cancel();
				t = null;
			}
			moveBack();
			return true;

		default:
			break;
		}

		return false;
	}

	
	/**
	 * Recorder and camera are released in separate try blocks so a failure in one still lets the
	 * other run before finish.
	 */
	private void moveBack() {
		try{
			releaseMediaRecorder();
			}catch(Throwable te){
				te.printStackTrace();
			}
		try{
		releaseCamera();
		}catch(Throwable te){
			te.printStackTrace();
		}
	
		if (!StringUtil.isEmpty(_parentId)) {
			AllPicFragment._id = _parentId;

		}
		Utils.setKeyValue("BACKFROMCAMERA", "1");
		finish();
	}
	
	
/**
 * Returns early when the scratch file is missing or unreadable. Any later exception ends the
 * method after printing, and steps already done, such as the copy, are not undone.
 */
private void saveData(){
		
	try{
	
	File sourceFile = new File(outputFilePath);
	
	if(!sourceFile.exists() || !sourceFile.canRead())
	{
		return;
	}	
	
	String filePath =  getFilePath();
	Utils.copyFile(outputFilePath, filePath);
	
	DBInitializer.getDbHelper();		
		
	ContentValues cv = new ContentValues();		
	cv.put("PARENT_ID_TX", _parentId);
	cv.put("PARENT_TYPE", _parentType);
	String guid = StringUtil.getGuid();
	cv.put("GUID_TX", guid);
	String timeStamp = StringUtil.getUTCTime2();
	// The UTC timestamp string is converted back to a date and stored as epoch milliseconds.
	String epocTime = "" + DateUtil.convertToDate(timeStamp).getTime();
	cv.put("TIMESTAMP", epocTime);
	cv.put("PIC_PATH", filePath);	
	cv.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));		
	cv.put("ISUPLOADED", "0");
	cv.put("ISSKETCHPAD", "0");
	cv.put("VERSION", 0);
	cv.put("CLOUD_UPLOAD_STATUS", 0);
	cv.put("ACTIVE", "1");
	cv.put("NOTE", StringUtil.toString(fileName).replace(".", ">"));
	cv.put("TAG", "");
	cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
	cv.put("CREATION_DT", timeStamp);
	cv.put("MEDIA_TYPE", 1);			
	cv.put("IMG_LAT", Double.valueOf(latLon[0]));
	cv.put("IMG_LON", Double.valueOf(latLon[1]));	
	// The returned GUID replaces the locally generated one, so the metadata written next carries
	// the identifier the insert produced.
	guid = CustomSQLHelper.insertRecordToMedia(filePath, latLon, 0, _parentId, _parentType, "", cv.getAsString("NOTE"), 1);
	saveMetaData(filePath,guid);
	setLocationMetaData(filePath,latLon);	
	Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
	}
	catch(Throwable te){
		te.printStackTrace();
	}
	}

	private void setLocationMetaData(String filePath, double[] latLon) {
		
	}
	
	
	/**
	 * Writes "guid:" plus the media GUID and the current year as text into the MP4; an IOException
	 * is only printed.
	 */
	private void saveMetaData(String filePath,String guid)
	{
		 try {
			 
			    Calendar mCalendar = Calendar.getInstance();
		        int year = mCalendar.get(Calendar.YEAR);
		        Mp4MetadataWriter mp4MetadataWriter = new Mp4MetadataWriter();
		        mp4MetadataWriter.writeMetadata(filePath,"guid:" + guid, year + "");
		    } catch (IOException e) {
		        e.printStackTrace();
		    }
	}
	
	/**
	 * The destination path is built from the parent type, the loss number, the "VIDEO" category,
	 * the ".mp4" extension and the parent id; a missing loss throws, which saveData catches.
	 */
	private String getFilePath() {
        Loss recentLossObj=GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        String filePath=null;
        filePath= ImageFileUtils.createvFilePath(_parentType,recentLossObj.get_loss_nm(),"VIDEO", ".mp4",_parentId);
        return filePath;
    }
	

}
