/*
 * Records one video clip of about thirty seconds from the back camera into a fixed file on
 * external storage, copies it into a per-loss location and inserts a LOSSPIC row describing it.
 * Launch extras are read in onCreate and handed back to the list screen when the activity leaves.
 * The camera and MediaRecorder are shared fields: prepareMediaRecorder unlocks the open camera and
 * gives it to the recorder, and releaseMediaRecorder relocks it, so a camera must be open before
 * either runs. A capture tap starts the recorder and a once-per-second countdown task; a second
 * tap or the task reaching its limit stops the recorder on the UI thread, saves the clip and
 * leaves. Pausing stops any running recording without saving it and releases both recorder and
 * camera.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaCodecInfo;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.camera.PictureNotesDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.ImageFileUtils;
import com.fenrotix.mitigation.util.Mp4MetadataWriter;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings({"deprecation", "deprecation"})
public class VideoCamera extends Activity {

	// Null after releaseCamera; intitializeCamera, setZoomLevel, setInitialZoomLevel and
	// chooseCamera reopen it.
	private Camera mCamera;
	private CameraPreview mPreview;
	private Context myContext;
	private LinearLayout cameraPreview;
	private Button switchCamera;
	private ImageView capture, ivnote;
	// Set as a side effect of findFrontFacingCamera and findBackFacingCamera; chooseCamera reads
	// it to decide whether to apply mTargetFocusMode.
	private boolean cameraFront = true;
	private SeekBar zoom;
	private TextView tvTimer, tvDisplayText;
	// Shown as the note text with dots turned into '>' and stored in the NOTE column.
	private String fileName;
	// Countdown timer, non-null only while a recording countdown runs; each exit path cancels it
	// and sets it to null.
	Timer t = null;
	private ImageView ivLight, ivFlash;	
	private MediaRecorder mediaRecorder;
	// Each recording overwrites this one file; saveData copies it to the per-loss path.
	private String outputFilePath ="";
	// Becomes true only once mediaRecorder.start has returned; both the UI thread and the timer
	// thread read it.
	boolean recording=false;
	// Applied only when getSupportedFocusModes lists it.
	private String mTargetFocusMode =  "infinity";
	
	private  String _filePicPath;
	private String _tag,_dname,_name,guide,_fromScreen,_parentId,_parentType,_piccode,_selectedPos,entitycode;
	private String programname;
	private String programId;
private boolean flashOn = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hide the title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videocamera);
		outputFilePath =Environment.getExternalStorageDirectory() + "/myvideo.mp4";
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // do not allow screen off etc
		myContext = this;
		// Each extra is read in its own try, so a missing Bundle leaves that field null and
		// onCreate goes on.
		try {
			fileName = getIntent().getExtras().getString("fileName");
		} catch (Exception e) {

		}
		try {
			// The value read here is discarded.
			getIntent().getExtras().getString("TAGDISPLAY");
		} catch (Exception e) {
		}

		try {
			this._name = getIntent().getExtras().getString("NAME");
		} catch (Throwable e) {
		}

		try {
			entitycode = getIntent().getExtras().getString("ENTITY");
		} catch (Throwable e) {
		}

		try {
			this._piccode = getIntent().getExtras().getString("PCCODE");
		} catch (Throwable e) {
		}

		try {
			programname = getIntent().getExtras().getString("PROGRAMNAME");
		} catch (Exception e) {
		}
		try {
			programId = getIntent().getExtras().getString("PROGRAMID");
		} catch (Exception e) {
		}
		
		try {
			this._dname = getIntent().getExtras().getString("DISPLAY");
		} catch (Throwable e) {
		}

		try {
			this._tag = getIntent().getExtras().getString("TAG");
		} catch (Exception e) {
		}
		try {
			this.guide = getIntent().getExtras().getString("GUIDE");
		} catch (Exception e) {
		}
		// Unlike the reads above, its last three reads are unguarded and throw when the intent has
		// no extras.
		setIntentValue();
		// savedInstanceState is null on a first launch, so these throw and are skipped; the values
		// read are discarded.
		try {
			savedInstanceState.getBoolean("fromReading");
			savedInstanceState.getString("lastFilePath");
			savedInstanceState.getString("lastPicGuid");
		} catch (Exception e1) {
		}

		// Views and mPreview are created while mCamera is still null; chooseCamera later hands the
		// preview an opened camera through refreshCamera.
		initialize();

		// to setup the initial zoom level of the camera..
		intitializeCamera();
		setInitialZoomLevel();
		// Prepares a recorder on the first camera, then releases that camera and opens one through
		// chooseCamera; onResume repeats this same sequence.
		int orientation = getScreenOrientation();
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

	
	// _fromScreen decides in moveBack whether to return to PictureListsActivity; the other values
	// become extras of that intent.
	private void setIntentValue() {
		try {
			_fromScreen = getIntent().getExtras().getString("fromScreen");
		} catch (Throwable e) {
		}
		try {
			_tag = getIntent().getExtras().getString("TAG");
		} catch (Throwable e) {
		}
		_parentId = getIntent().getExtras().getString("ParentId");
		_parentType = getIntent().getExtras().getString("ParentType");
		_selectedPos = getIntent().getExtras().getString("pos");

	}

	// Returns the index of the first front-facing camera, or -1; cameraFront becomes true only
	// when one is found.
	private int findFrontFacingCamera() {
		int cameraId = -1;
		// Search for the front facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				cameraFront = true;
				break;
			}
		}
		return cameraId;
	}
	// Returns the index of the first back-facing camera, or -1; cameraFront becomes false only
	// when one is found.
	private int findBackFacingCamera() {
		int cameraId = -1;
		// Search for the back facing camera
		// get the number of cameras
		int numberOfCameras = Camera.getNumberOfCameras();
		// for every camera check
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				cameraFront = false;
				break;
			}
		}
		return cameraId;
	}

	// Does nothing if a camera is already open; the front-camera check only shows a toast, and the
	// back camera is opened either way.
	private void intitializeCamera() {
		if (mCamera == null) {
			// if the front facing camera does not exist
			if (findFrontFacingCamera() < 0) {
				Toast.makeText(this, "No front facing camera found.", Toast.LENGTH_LONG).show();
			}
			mCamera = Camera.open(findBackFacingCamera());
		}
	}

	// On a first launch this follows onCreate, where chooseCamera left mCamera open, so
	// intitializeCamera and setInitialZoomLevel do nothing here.
	public void onResume() {
		super.onResume();
		if (!hasCamera(myContext)) {
			Toast.makeText(myContext, "Sorry, your phone does not have a camera!", Toast.LENGTH_LONG).show();
			moveBack();
		}
		intitializeCamera();
		setInitialZoomLevel();
		int orientation = getScreenOrientation();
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

	public void initialize() {
		cameraPreview = (LinearLayout) findViewById(R.id.textureView2);
		ivnote = (ImageView) findViewById(R.id.note);
		ivnote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPictureNotesDialog();
			}
		});
		// The preview keeps whatever mCamera holds at this moment.
		mPreview = new CameraPreview(myContext, mCamera);
		cameraPreview.addView(mPreview);
		capture = (ImageView) findViewById(R.id.button_capture);
		capture.setOnClickListener(captrureListener);
		tvTimer = (TextView) findViewById(R.id.chronometer1);
		ivLight = (ImageView) findViewById(R.id.imageView1);
		ivLight.setVisibility(View.GONE);
		zoom = (SeekBar) findViewById(R.id.seekBarZm);
		zoom.setOnSeekBarChangeListener(Zoom_Control);
		ivFlash = (ImageView) findViewById(R.id.button_flash);
		// Toggles torch mode on the open camera, and the icon follows flashOn; mCamera must be
		// open when tapped.
		ivFlash.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if (!flashOn) {
					Camera.Parameters p = mCamera.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					mCamera.setParameters(p);
					flashOn = true;
					ivFlash.setImageResource(R.drawable.thunder223);
				}
				else {
					Camera.Parameters p = mCamera.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(p);
					flashOn = false;
					ivFlash.setImageResource(R.drawable.flashoff233);
				}
				
			}
		});
		tvDisplayText = (TextView) findViewById(R.id.textView2);
		tvDisplayText.setText("");
		// For example fileName "a.b" shows as "Note: a>b".
		String text = "Note: " + StringUtil.toString(fileName).replace(".", ">");
		tvDisplayText.setText(text);
		_ibBack = (ImageButton) findViewById(R.id.imageButton3);
		// videocamera.xml, shared with VideoCameraActivity, starts this back button gone.
		_ibBack.setVisibility(View.VISIBLE);
		_ibBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moveBack();
			}
		});
	}
	// Keeps the dialog in picNotesDlg.
	protected void showPictureNotesDialog() {
		picNotesDlg = new PictureNotesDialog(this, _filePicPath);
		picNotesDlg.show();
	}

	// Acts only when no camera is open: it then opens the default camera, leaves it open and sets
	// the seek bar maximum to the camera's maximum zoom.
	private void setInitialZoomLevel() {
		Camera.Parameters params;
		if (mCamera == null) {
			mCamera = Camera.open();
			params = mCamera.getParameters();
			if (params.isZoomSupported()) {
				int maxZoom = params.getMaxZoom();
				zoom.setMax(maxZoom);
			}
		}
	}

	// Both branches open the back-facing camera, which also sets cameraFront false, and only the
	// else branch applies mTargetFocusMode. Each caller releases the previous camera just before
	// this.
	public void chooseCamera() {
		// if the camera preview is the front
		if (cameraFront) {
			int cameraId = findBackFacingCamera();
			if (cameraId >= 0) {
				//open the backFacingCamera
				//refresh the preview
				mCamera = Camera.open(cameraId);
				mPreview.refreshCamera(mCamera);
			}
		} else {
			int cameraId = findBackFacingCamera();
			if (cameraId >= 0) {
				//open the backFacingCamera
				//refresh the preview
				mCamera = Camera.open(cameraId);
				mPreview.refreshCamera(mCamera);
				Camera.Parameters params =  mCamera.getParameters();
				if (params.getSupportedFocusModes().indexOf(mTargetFocusMode) >= 0) {
					params.setFocusMode(mTargetFocusMode);
				}
				mCamera.setParameters(params);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A recording cut short by a pause is reported as failed and never saved.
		if(recording ) {
			Utils.showMessage1(this,"Capture Failed");
			tvTimer.setText("");
			try {
				mediaRecorder.stop();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}		
		try {
			releaseMediaRecorder();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// The preview is stopped before the camera is released.
		if (mCamera != null)
			mCamera.stopPreview();
		releaseCamera();    
		recording = false;
		if ( t != null) {
			t.cancel();
			t = null;
		}
		// Restores the countdown start values so the next recording again counts down from 30.
		ctr = 0;
		mtr = 31;
		capture.setImageResource(R.drawable.record233);
    }

	private boolean hasCamera(Context context) {
		// check if the device has camera
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	// when zoom level changes
	private void setZoomLevel(int level) {
		// Opens the default camera if none is open. A level above the maximum, or a camera without
		// zoom, leaves the zoom unchanged: with a maximum of 30, level 40 is ignored.
		Camera.Parameters params;
		if (mCamera == null) {
			mCamera = Camera.open();
		}
		params = mCamera.getParameters();
		if (params.isZoomSupported()) {
			int maxZoom = params.getMaxZoom();
			if (level <= maxZoom) {
				params.setZoom(level);
				mCamera.setParameters(params);
			}
		}
	}

	// Every progress change, whether from the user or from code, is applied to the camera at once.
	private OnSeekBarChangeListener Zoom_Control = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			setZoomLevel(progress);
		}
	};

	// Ignored while recording; with more than one camera it releases the current one and reopens
	// through chooseCamera.
	OnClickListener switchCameraListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!recording) {
				//get the number of cameras
				if (Camera.getNumberOfCameras() > 1) {
					//release the old camera instance
					//switch camera, from the front and the back and vice versa
					releaseCamera();
					chooseCamera();
				} else {
					Toast.makeText(myContext, "Sorry, your phone has only one camera!", Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	OnClickListener captrureListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (recording) {

				// stop recording and release camera
				boolean stopped = true;
				try {
					mediaRecorder.stop();
				} catch (Throwable e) {
					e.printStackTrace();
					stopped = false;
				}
				releaseMediaRecorder(); // release the MediaRecorder object

				if (stopped)
					Toast.makeText(VideoCamera.this, "Video captured!", Toast.LENGTH_LONG).show();
				recording = false;
				// The screen is closed only when a countdown timer exists; the clip is saved only
				// when stop() succeeded.
				if (t != null) {
					try {
						t.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}
					ivLight.setImageDrawable(getDrawable(R.drawable.tripgreen));
					capture.setImageResource(R.drawable.videocamera32);
					if (stopped)
						saveData();
					moveBack();
				}
				
			} 
			else {
				// Start path: refresh the preview, set the focus mode, then prepare a recorder,
				// which unlocks the camera; if prepare fails the screen is left.
				mPreview.refreshCamera(mCamera);
				Camera.Parameters params =  mCamera.getParameters();
				capture.setImageResource(R.drawable.recordbutton);
				if (params.getSupportedFocusModes().indexOf(mTargetFocusMode) >= 0) {					
					params.setFocusMode(mTargetFocusMode);// prepare it
				}
				mCamera.setParameters(params);
				int orientation = getScreenOrientation();
				if (!prepareMediaRecorder(orientation)) {
					releaseMediaRecorder();
					Toast.makeText(VideoCamera.this, "Fail in prepareMediaRecorder()!\n - Ended -", Toast.LENGTH_LONG).show();
					moveBack();
					return;
				}				
			    // The first tick comes one second after the tap, then one tick each second.
			    t = new Timer();
				t.scheduleAtFixedRate(new MyTask(), 1000, 1000);
				ivLight.setVisibility(View.VISIBLE);
							
				// recording is set only once mediaRecorder.start has returned. A failed start ends
				// the countdown and leaves.
				VideoCamera.this.runOnUiThread(new Runnable() {
					public void run() {
									try {
										mediaRecorder.start();
										recording = true;
									} catch (Exception e) {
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
	// On tick n, ctr is n and mtr is 31 minus n: tick 1 shows " 00:30", tick 31 shows " 00:00",
	// and tick 32 stops the recording.
	int ctr = 0;
	int mtr = 31;
	// counts down the remaining seconds of a recording and stops it when the time is up
	class MyTask extends TimerTask {
		public void run() {
			try {
				ctr = ctr + 1;
				mtr = mtr - 1;
				// moveBack inside the posted runnable cancels t, which ends further ticks; until
				// then the recording check keeps stopping from being posted again.
				if (ctr >= 32) {
					if (recording) {
						// The stop and the finish steps run on the UI thread, as the stop tap does,
						// so the two never stop the recorder twice.
						VideoCamera.this.runOnUiThread(new Runnable() {
							public void run() {
								if (!recording)
									return;
								recording = false;
								try {
									mediaRecorder.stop();  // stop the recording
								} catch (Throwable e) {
									e.printStackTrace();
									// recording is already false at this point, so the screen
									// stays open with nothing saved.
									return;
								}
								Toast.makeText(VideoCamera.this, "Completed", Toast.LENGTH_LONG).show();
								tvTimer.setText("00:00");
								ivLight.setImageDrawable(getDrawable(R.drawable.tripgreen));
								saveData();	
								moveBack();
							}
						});
					}
				} else {
							if (recording) {
								// %02d pads the seconds, so mtr 5 shows " 00:05" in red; the
								// yellow font span is empty.
								String s = String.format("<b><font color='yellow'>" + "</font><b>" + "<b><font color='red'>" + " 00:%02d" + "</font></b>", mtr);
								final String timeText = s;
								VideoCamera.this.runOnUiThread(new Runnable() {
									public void run() {
										tvTimer.setText(Html.fromHtml(timeText));
										// Picks one of two drawables by the parity of mtr, so the
										// light switches image each second.
										if(mtr > 10) {
											if(mtr%2 == 0) //even
												ivLight.setImageDrawable(getDrawable(R.drawable.recbutton223));
											else
												ivLight.setImageDrawable(getDrawable(R.drawable.recbutton));
										}
										else {
											if(mtr%2 == 0) //even
												ivLight.setImageDrawable(getDrawable(R.drawable.recbutton223));
											else 
												ivLight.setImageDrawable(getDrawable(R.drawable.recbutton));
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

	private void setLocationMetaData(String fPath, double[] loc) {
	}

	// Resets, releases and drops the recorder, then relocks the camera so it can be used again; it
	// requires mCamera to be open whenever a recorder exists.
	private void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset();   // clear recorder configuration
			mediaRecorder.release(); // release the recorder object
			mediaRecorder = null;
			mCamera.lock();           // lock camera for later use
		}
	}
	// Orientation 0, 90 and 270 map to the same degrees and any other value to 180;
	// getScreenOrientation gives 90, so 90 is what is used.
	private boolean prepareMediaRecorder(int orientation) {
		int degree = 180;
		switch (orientation) {
			case 0: 	degree = 0; break;
	        case 90: 	degree = 90; break;
	        case 270: 	degree = 270; break;
		}
		mediaRecorder = new MediaRecorder();
		mCamera.setDisplayOrientation(degree);
		mediaRecorder.setOrientationHint(degree);

		// step 1: Unlock camera for use by MediaRecorder
		mCamera.unlock();
		// step 2: MediaRecorder configuration, must be done in this exact order
		mediaRecorder.setCamera(mCamera);       // Step 2.1
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);    // Step 2.2
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setOutputFile(outputFilePath);    // Step 2.3
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// loc[0] and loc[1] are the latitude and longitude, also saved as IMG_LAT and IMG_LON, and
		// are written into the MP4 as its location.
		double[] loc = Utils.getCurrentLocation(this);
		mediaRecorder.setLocation((float)loc[0],(float)loc[1]);
		
		// Frame rate, frame size and audio sample rate come from the 720p camcorder profile; the
		// video bit rate is 2*1024*1024 = 2,097,152 bits per second and the audio bit rate 65,536.
		CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
		mediaRecorder.setVideoFrameRate(camcorderProfile.videoFrameRate);		
		mediaRecorder.setVideoSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);		
		mediaRecorder.setVideoEncodingBitRate(2*1024*1024);// 2 MB
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);		
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);        
        mediaRecorder.setAudioEncodingBitRate(64*1024);
	    mediaRecorder.setAudioSamplingRate(camcorderProfile.audioSampleRate);
		// From API 26, H.264 High profile at level 3.1 is requested.
		if (Build.VERSION.SDK_INT >= 26) {
	   	 	mediaRecorder.setVideoEncodingProfileLevel(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh, 
	   	 	MediaCodecInfo.CodecProfileLevel.AVCLevel31);
		}
		// A prepare failure releases the recorder, which relocks the camera, and returns false;
		// exceptions from the setters above reach the caller.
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
			mCamera.release();        // release the camera for other applications
			mCamera = null;
		}
	}

	// Replaces the recorder with a freshly prepared one; mCamera must be open.
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = getScreenOrientation();
		releaseMediaRecorder();
		prepareMediaRecorder(orientation);
	}
	
	// Fixed at 90, so recordings are always prepared for portrait.
	private int getScreenOrientation() {
		 return 90;//portrait only
	}

	private void playBeepSound() {
		// Plays a 200 ms tone on the alarm stream at volume 100.
		ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
		toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);  // will run 200 ms
  }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels any countdown, leaves and consumes the key; any other key returns false.
		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: // BACK
				if(t != null) { 
					t.cancel(); 
					t = null;
				}
				moveBack();	
				ret = true;
				break;
		}
		return ret;
	}

	private ImageButton _ibBack;
	
	PictureNotesDialog picNotesDlg;
	
	// Unless launched from "SMARTFORM" (compared without case), opens PictureListsActivity with
	// the launch extras under its own keys, such as PCCODE sent as CODE and pos as POS; both paths
	// finish this activity.
	private void moveBack() {
		if ( t != null) {
			t.cancel();
			t = null;
		}
		Intent cameraGridView=null;
		if(!"SMARTFORM".equalsIgnoreCase(_fromScreen)) {
			cameraGridView = new Intent(VideoCamera.this, PictureListsActivity.class);
			cameraGridView.putExtra("ID", _parentId);
			cameraGridView.putExtra("TYPE", _parentType);
			cameraGridView.putExtra("POS", _selectedPos);
			cameraGridView.putExtra("CODE", _piccode);
			cameraGridView.putExtra("DISPLAY", _dname);
			cameraGridView.putExtra("NAME", _name);
			cameraGridView.putExtra("GUIDE", guide);
			cameraGridView.putExtra("ENTITY", entitycode);
			cameraGridView.putExtra("PROGRAMNAME", programname);
			cameraGridView.putExtra("PROGRAMID", programId);
			VideoCamera.this.startActivity(cameraGridView);
			finish();
		} else {
			finish();
		}
	}
	
	private void saveData() {
		try {
			String fPath; 
			ContentValues values;
			long timestamp = 0;
			File f = new File(outputFilePath);
			// A missing or unreadable recording returns silently, with no row and no message.
			if (f==null || f.exists()==false || f.canRead()==false) {
				return;
			}
			fPath = getFilePath();
			// The row and metadata refer to the copy, not to the fixed recording file.
			Utils.copyFile(outputFilePath, fPath);
			DBHelper dbh = DBInitializer.getDbHelper();
			values = new ContentValues();
			values.put("PARENT_ID_TX", _parentId);
			values.put("PARENT_TYPE", _parentType);
			String guid=StringUtil.getGuid();
			values.put("GUID_TX", guid);
			values.put("CLOUD_UPLOAD_STATUS", "0");
			// DESC:Timestamp
			String strDate = StringUtil.getUTCTime2();
			// TIMESTAMP holds the parsed UTC time in milliseconds as a string, while CREATION_DT
			// keeps the original string.
			timestamp = DateUtil.convertToDate(strDate).getTime();
			values.put("TIMESTAMP", timestamp+"");
			values.put("PIC_PATH", fPath);
			values.put("LOSS_GUID", CachedInfo._lossId);
			values.put("ISUPLOADED", "0");
			values.put("ISSKETCHPAD", "0");
			values.put("ACTIVE", "1");
			values.put("NOTE",StringUtil.toString(fileName).replace(".", ">"));
			// With no picture code, TAG is stored as an empty string.
			if (StringUtil.isEmpty(_piccode)) {
				values.put("TAG", "");
			} else {
				values.put("TAG", _piccode);
			}
			values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			values.put("CREATION_DT", strDate);
			values.put("ISDATESAVED", 1);
		    values.put("MEDIA_TYPE", 1);

		    // Location is read again here, so the row may differ from the location the recorder
		    // embedded.
		    double[] loc = Utils.getCurrentLocation(this);
			values.put("IMG_LAT", loc[0]);
			values.put("IMG_LON", loc[1]);
			dbh.insertRow("LOSSPIC", values);
			setLocationMetaData(fPath, loc);
			// Writes the row's GUID into the copied file, linking the file to its GUID_TX.
			saveMetaData(fPath, guid);
			Utils.updateLossTimeStamp(CachedInfo._lossId);
		} catch (Throwable e) {
			Toast.makeText(getApplicationContext(), "Failed to save the video", Toast.LENGTH_LONG).show();
		}
	}
	
	private void saveMetaData(String fPath, String guid) {
		try {
			 // Tags the file with "guid:" plus the GUID and with the current year; failures are
			 // only printed.
			 int year=Calendar.getInstance().get(Calendar.YEAR);
			 Mp4MetadataWriter mm=new Mp4MetadataWriter();			 
			 mm.writeMetadata(fPath, "guid:"+guid,""+year);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getFilePath() {
		// The loss comes from CachedInfo._lossId; the path is built from the parent type, the loss
		// name, "VIDEO", ".mp4" and the parent id.
		Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
		//video path
		return ImageFileUtils.createvFilePath(_parentType,loss.get_loss_nm(),"VIDEO",".mp4",_parentId);
	}
}
