/*
 * Runs a full-screen still-picture camera on the legacy android.hardware.Camera API and saves each
 * shot as a JPEG linked to a parent record of the current loss. onCreate reads intent extras and
 * saved state, binds views and opens the camera. The still-photo surface callbacks reopen it,
 * choose a picture size and lay out portrait or landscape controls. A capture tap re-applies
 * orientation, focus and flash and calls takePicture; the JPEG callback writes, rotates,
 * date-stamps and inserts the file as a media row, then shows a thumbnail. The flash choice is
 * stored per supervisor in USERCONFIGURATIONS, and the chosen size index sits in a static field
 * that later instances reuse.
 */
package com.fenrotix.mitigation.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.ImageAnnotateActivity;
import com.fenrotix.mitigation.PictureFragmentActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.DatesInfo;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.PictureTags;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.ImageFileUtils;
import com.fenrotix.mitigation.util.ImageUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Sets CachedInfo._cameraLaunched in onCreate and clears it in onDestroy. The shared camera field
 * is used by every callback and dialog below.
 */
public class CustomCameraActivity extends Activity {

    /**
     * Parent id and type come from the "ParentId" and "ParentType" extras and feed file path
     * creation, the media insert and the annotate screen. _fromScreen is only forwarded to the
     * annotate screen.
     */
    private String _parentType, _parentId, _fromScreen;
    /**
     * _tag holds a tag code from the "TAG" extra, or from the spinner selection when the spinner
     * is in use, and is rewritten by saveInTable on each capture. _tagDisplayText is only shown in
     * the fixed tag row.
     */
    private String _tag, _tagDisplayText;
    private boolean isRecording =false;
    private ImageButton _imgPicNotes, _imgFlash,_imgLPicNotes ,_imgLFlash,_imgPicReso,_imgLPicReso;
    LinearLayout _lnrLeft,_lnrTop,_lnBCapture,_lnRCapture;
    private SeekBar _zoomPCnt,_zoomLCnt;
    /**
     * Capture and thumbnail views come in pairs: the plain names sit in the portrait bottom bar
     * and the R names in the landscape right bar, and the code updates both together.
     */
    private ImageView _imgCapture,_imgPicPrev,_imgRCapture,_imgRPicPrev,_ivDelNotes;
    private SurfaceHolder _surfaceHolder;
    private final int  maxDurationInMs=20000;
    private final long maxFileSizeInBytes=500000;
    private final int  videoFramesPerSecond=20;
    private SurfaceView _surfaceView;
    /**
     * Shared camera handle. stop_camera and surfaceDestroyed release it and set it to null, and
     * several methods call Camera.open again when they find it null.
     */
    Camera camera;
    int ori;
    private MediaRecorder _mRecorder;
    File dir;
    public TextView _txtPicNotes;
    protected static final int RESULT_SPEECH = 1;
    private ArrayList<String> _alSupportedSizes;
    private ArrayList<String> _alSupportedSizesInPixels;
    private static final String LOG_TAG = "VideoRecorderActivity";
    private boolean isGpsEnabled =false;
    /**
     * _lastFilePath is the most recent saved picture; surfaceChanged uses it to redraw the
     * thumbnail, and it is saved across recreation along with the guid.
     */
    private String _lastFilePath, _lastCapturePicGuid;
    private String _lastNotes;
    private TableRow _trTag;
    private Spinner _spnTags;
    public static final int DEFAULT_CAPTURE_PIXELS = 691200;
    /**
     * _camOrientation is the rotation in degrees returned by Utils.setCameraOrientation.
     * _errorCount counts failed preview starts in start_camera and is reset only in onCreate.
     */
    private int _camOrientation,_errorCount =0;
    private File tempFile;
    private String _filePicPath;
    /**
     * Static, so the chosen picture size index outlives this instance and is reused by the next
     * camera screen in the same process; -1 means nothing has been chosen yet.
     */
    public static int _lastSelectedIndex = -1;
    /**
     * Tags loaded for the spinner, in the same order as its entries, so spinner position i shows
     * alTags.get(i); saveInTable relies on this.
     */
    ArrayList<PictureTags> alTags = null;
    PictureNotesDialog picNotesDlg;
    ArrayList<LossPictures> alLossPics;
    /**
     * Focus mode that setCameraProps_2 applies only when the device lists it among its supported
     * focus modes.
     */
    private String mTargetFocusMode = Camera.Parameters.FOCUS_MODE_INFINITY;

    @Override
    protected void onCreate(Bundle myIcicle) {
        // Reset so each new screen gets a full set of preview retries in start_camera.
        _errorCount =0;
        super.onCreate(myIcicle);
        boolean errorOccured = false;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.customcamera2);

        setHeaderText();

        try {
            getIntent().getExtras().getString("fileName");
        } catch (Exception e) {
        }

        // Each extra is read in its own try because getExtras() may return null, which makes the
        // call throw. The catch leaves the field null.
        try {
            _tagDisplayText = getIntent().getExtras().getString("TAGDISPLAY");
        } catch (Exception e) {
        }

        setIntentValue();

        CachedInfo._cameraLaunched=true;

        try{
            myIcicle.getBoolean("fromReading");
        }catch (Exception e){

        }

        // On a fresh launch myIcicle is null, so these reads throw NullPointerException and the
        // fields keep their defaults. After recreation they restore what onSaveInstanceState
        // wrote.
        try {
            _lastFilePath = myIcicle.getString("lastFilePath");
        } catch (Exception e) {
        }

        try {
            _lastCapturePicGuid = myIcicle.getString("lastPicGuid");
        } catch (Exception e) {
        }

        // Notes come from saved state when the activity is recreated and from the launching intent
        // otherwise, so text shown before a rotation wins over the intent value.
        try {
            if (myIcicle != null)
                _lastNotes = myIcicle.getString("lastNotes");
            else
                _lastNotes = getIntent().getExtras().getString("lastNotes");
        } catch (Exception e) {
        }

        try {
            _lastCapturePicGuid = myIcicle.getString("lastPicGuid");
        } catch (Exception e) {
        }

        try {
            _lastSelectedIndex = myIcicle.getInt("lastIndex");
        } catch (Exception e) {
        }

        // Views must be bound here before the tag row, flash icons and notes label below touch
        // them.
        initialize();

        if (StringUtil.isEmpty(_tag))
            "MMPOINT".equalsIgnoreCase(_parentType);

        // With no tag passed in, the user picks one from the spinner. With a tag, the spinner
        // stays hidden and the fixed row shows the display text.
        if (StringUtil.isEmpty(_tag)) {
            ((TableRow) findViewById(R.id.tableRowTagText)).setVisibility(View.GONE);
            loadTags();
        } else {
            ((TableRow) findViewById(R.id.tableRowTagText)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textPicTagNotes)).setText(_tagDisplayText);
        }

        setButtonText();

        attachListener();

        // Called here only for its side effect of setting the flash icons from the stored mode;
        // the returned string is dropped.
        getFlashSettings();

        _imgPicPrev.setVisibility(View.GONE);
        _imgRPicPrev.setVisibility(View.GONE);

        // A non-empty temp file left in the cache dir is deleted at start.
        tempFile = new File(getCacheDir(), "temp.mov");
        if (tempFile.length() > 0) {
            tempFile.delete();
        }

        // Open the hardware camera
        String errorMsg = "";
        // Camera.open throws when the camera is busy or unavailable and returns null when the
        // device has no back-facing camera. Both cases end in the error dialog.
        try {
            camera = Camera.open();
            errorOccured = false;
        } catch (Throwable e) {
            errorOccured = true;
            errorMsg = e.toString();
        }
        errorOccured = camera != null ? errorOccured : true;

        // Flash buttons, zoom range and the notes label are set up only when a camera was opened.
        if (!errorOccured) {
            setFlashOptionVisibility();
            try {
                setInitialZoomLevel();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Non-empty notes show the label and its delete icon; empty notes hide both.
            if (!StringUtil.isEmpty(_lastNotes)) {
                _txtPicNotes.setText(_lastNotes);
                _txtPicNotes.setVisibility(View.VISIBLE);
                _ivDelNotes.setVisibility(View.VISIBLE);
            } else{
                _txtPicNotes.setVisibility(View.GONE);
                _ivDelNotes.setVisibility(View.GONE);
            }
        } else {
            showError(errorMsg);
        }
    }

    /**
     * The header shows "Loss#" with the loss number and the owner name, or empty text when no loss
     * matches the stored LOSSID.
     */
    private void setHeaderText() {
        TextView headerText = (TextView) findViewById(R.id.textView3);
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        if (loss != null)
            headerText.setText("Loss#" + loss.get_loss_nm() + " " + "{Owner:" +
                    loss.Name() + "}");
        else
            headerText.setText("");
    }

    /**
     * Ok leaves the screen through moveBack, which also releases any open camera.
     */
    private void showError(String msg){
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setTitle("Error");
        dlgBuilder.setMessage("Failed to open camera in your device.  Restart the device and try again" +
                "\n" +
                "If the problem persists, change camera type to Use Device Camera from Settings tab in Home Screen and try again");
        dlgBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveBack();
            }
        });
        dlgBuilder.show();
    }

    /**
     * Both seek bars get the device's max zoom as their max, so any progress value is a valid zoom
     * step. When zoom is unsupported they keep the max from the layout.
     */
    private void setInitialZoomLevel(){
        if(camera ==null) {
            camera = Camera.open();
        }
        Camera.Parameters params = camera.getParameters();
        if(params.isZoomSupported()) {
            _zoomLCnt.setMax(params.getMaxZoom());
            _zoomPCnt.setMax(params.getMaxZoom());
        }
    }

    /**
     * Notes are saved from the label text rather than from _lastNotes, so onCreate restores
     * exactly what was on screen.
     */
    @Override
    public void onSaveInstanceState(Bundle myOutState) {
        super.onSaveInstanceState(myOutState);
        myOutState.putString("lastFilePath", _lastFilePath);
        myOutState.putString("lastPicGuid", _lastCapturePicGuid);
        myOutState.putString("lastNotes", _txtPicNotes.getText().toString());
        myOutState.putInt("lastIndex", _lastSelectedIndex);
    }

    /**
     * Tags are looked up for the current loss and parent type. The tag row is shown only when at
     * least one tag comes back.
     */
    private void loadTags() {
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        alTags = GenericDAO.getPictureTags(loss.get_guid_tx(),
                _parentType, loss.get_franid(), loss.get_pri_acct_cd());
        String[] displayText = null;
        if (alTags != null && alTags.size() > 0) {
            displayText = new String[alTags.size()];
            int i = 0;
            for (PictureTags t : alTags)
                displayText[i++] = t.getDisplayText();
        }

        if (displayText != null && displayText.length > 0) {
            SpinnerAdapter adapter = new SpinnerAdapter(CustomCameraActivity.this, displayText);
            _spnTags.setAdapter(adapter);
            _trTag.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmpty(_tag))
                setSpinnerIndex();
        } else
            _trTag.setVisibility(View.GONE);
    }

    /**
     * Selects the first spinner entry whose text equals _tag, ignoring case. With no match the
     * selection is left unchanged.
     */
    private void setSpinnerIndex() {
        int count = _spnTags.getCount();
        for (int i = 0; i < count; i++) {
            if (_tag.equalsIgnoreCase(_spnTags.getItemAtPosition(i).toString())) {
                _spnTags.setSelection(i);
                break;
            }
        }
    }

    /**
     * The fromScreen and TAG reads tolerate missing extras. The ParentId and ParentType reads have
     * no catch, so the intent must carry extras.
     */
    private void setIntentValue() {
        try {
            _fromScreen = getIntent().getExtras().getString("fromScreen");
        } catch (Throwable t) {
        }

        try {
            _tag = getIntent().getExtras().getString("TAG");
        } catch (Throwable t) {
        }
        _parentId = getIntent().getExtras().getString("ParentId");
        _parentType = getIntent().getExtras().getString("ParentType");
        getIntent().getExtras().getInt("pos");
    }

    /**
     * Applies a zoom step only when the device supports zoom and the value is at most the max. If
     * setParameters rejects it, the error is ignored and the zoom stays as it was.
     */
    private void setZoomLevel(int zoomValue){
        if(camera==null)
            camera = Camera.open();

        Camera.Parameters params = camera.getParameters();
        if(params.isZoomSupported()){
            if(zoomValue<=params.getMaxZoom()){
                params.setZoom(zoomValue);
                try{
                    camera.setParameters(params);
                }catch (Exception e){

                }
            }
        }
    }

    /**
     * Shared by the portrait and landscape seek bars. Every progress change, including changes
     * made by code, is sent to the camera.
     */
    private SeekBar.OnSeekBarChangeListener Zoom_Control = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setZoomLevel(progress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };


    /**
     * Portrait and landscape copies of each control share one listener, which tells them apart by
     * object identity.
     */
    private void attachListener() {
        _imgPicNotes.setOnClickListener(TopMenuButton_OnClick);
        _imgFlash.setOnClickListener(TopMenuButton_OnClick);
        _imgLFlash.setOnClickListener(TopMenuButton_OnClick);
        _imgLPicNotes.setOnClickListener(TopMenuButton_OnClick);
        _imgPicReso.setOnClickListener(TopMenuButton_OnClick);

        _imgCapture.setOnClickListener(Image_OnClick);
        _imgPicPrev.setOnClickListener(Image_OnClick);
        _imgRCapture.setOnClickListener(Image_OnClick);
        _imgRPicPrev.setOnClickListener(Image_OnClick);
        _imgLPicReso.setOnClickListener(TopMenuButton_OnClick);
    }

    private View.OnClickListener TopMenuButton_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            if((v==_imgPicNotes) || (v == _imgLPicNotes)){
                showPictureNotesDialog();
            }else if((v==_imgFlash) || (v==_imgLFlash)){
                showCameraFlashOptions();
            }else if((v==_imgPicReso) || (v==_imgLPicReso)){
                showCameraResolution();
            }
        }
    };

    private View.OnClickListener Image_OnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Both capture buttons are hidden so a second tap cannot start another picture before
            // this one is saved. The JPEG callback's finally block shows them again, and they are
            // shown here at once if takePicture throws.
            if(v==_imgCapture){
                _imgCapture.setVisibility(View.GONE);
                _imgRCapture.setVisibility(View.GONE);
                try {
                    // Re-applies orientation, focus and flash and restarts the preview before
                    // every shot, so the picture follows the current device rotation.
                    setCameraProps_2();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                try {
                    capture_image();
                } catch (Exception e) {
                    e.printStackTrace();
                    _imgCapture.setVisibility(View.VISIBLE);
                    _imgRCapture.setVisibility(View.VISIBLE);
                }
            }else if(v==_imgRCapture){
                _imgCapture.setVisibility(View.GONE);
                _imgRCapture.setVisibility(View.GONE);

                try {
                    setCameraProps_2();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                try {
                    capture_image();
                } catch (Exception e) {
                    e.printStackTrace();
                    _imgCapture.setVisibility(View.VISIBLE);
                    _imgRCapture.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Lists each supported size with its pixel label. The two lists are parallel, so item ii pairs
     * _alSupportedSizes entry ii with _alSupportedSizesInPixels entry ii.
     */
    private void showCameraResolution() {
        final Dialog dlg = new Dialog(CustomCameraActivity.this);
        dlg.setTitle("Picture size");
        dlg.setContentView(R.layout.radiolistview);

        ListView lv = (ListView) dlg.findViewById(R.id.listview);
        // Parameters are read once when the dialog opens and reused by the click handler.
        final Camera.Parameters param = camera.getParameters();

        String[] listItems = null;
        if (_alSupportedSizes != null
                && _alSupportedSizes.size() > 0) {
            listItems = new String[_alSupportedSizes.size()];
        }
        int ii = 0;
        for (String s : _alSupportedSizes) {
            listItems[ii] = s + " (" + _alSupportedSizesInPixels.get(ii) + ")";
            ii++;
        }

        ArrayAdapter adapter = new ArrayAdapter(CustomCameraActivity.this,
                android.R.layout.simple_list_item_single_choice, listItems);
        lv.setAdapter(adapter);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Checks the last chosen size, or the first entry when none has been chosen.
        if (camera != null) {
            if (_lastSelectedIndex == -1)
                lv.setItemChecked(0, true);
            else
                lv.setItemChecked(_lastSelectedIndex, true);

        }
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Stores the choice in the static index so setInitialSelection applies it again
                // after the surface is recreated.
                _lastSelectedIndex = position;
                camera.stopPreview();
                String str = _alSupportedSizes
                        .get(position);
                // Entries are a width and a height joined by the char with code 120. For example,
                // if that char sits at index 4 of a 9-char entry, characters 0 to 3 give the width
                // and 5 to 8 give the height.
                int index = str.indexOf(120);
                if (index >= 0) {
                    int cx = Integer.parseInt(str.substring(0,
                            index));
                    int cy = Integer.parseInt(str.substring(index + 1));
                    param.setPictureSize(cx, cy);
                    try {
                        camera.setParameters(param);
                    } catch (Exception e) {

                    }
                }
                // The preview restarts even when the size was rejected or the entry had no
                // separator.
                camera.startPreview();
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    private void showCameraFlashOptions() {
        final Dialog dlg = new Dialog(CustomCameraActivity.this);
        dlg.setTitle("Flash");
        dlg.setContentView(R.layout.cameraflashdialog);
        RadioButton b1 = (RadioButton) dlg.findViewById(R.id.radioFlOn);
        RadioButton b2 = (RadioButton) dlg.findViewById(R.id.radioFlOff);
        RadioButton b3 = (RadioButton) dlg.findViewById(R.id.radioFlAuto);
        final Camera.Parameters param = camera.getParameters();
        // The preview is stopped while the dialog is open and restarted when an option is
        // picked or the dialog is cancelled.
        camera.stopPreview();

        RadioGroup radioButtonGrp = (RadioGroup) dlg.findViewById(R.id.radioGroup1);

        // Pre-checks the button that matches the stored mode; with no stored mode, none is
        // checked.
        String s = getFlashSettings();
        if (s.equalsIgnoreCase("on"))
            b1.setChecked(true);
        else if (s.equalsIgnoreCase("off"))
            b2.setChecked(true);
        else if (s.equalsIgnoreCase("auto"))
            b3.setChecked(true);

        radioButtonGrp
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Each choice applies the mode, restarts the preview stopped above, stores
                        // the value and updates both icons. Any checked id other than On or Off is
                        // handled as Auto.
                        if (checkedId == R.id.radioFlOn) {
                            param.setFlashMode("on");
                            try {
                                camera.setParameters(param);
                            } catch (Exception e) {

                            }
                            camera.startPreview();
                            updateFlashSettings("on");
                            setFlashIcon("on");
                            dlg.dismiss();
                        } else if (checkedId == R.id.radioFlOff) {
                            param.setFlashMode("off");
                            try {
                                camera.setParameters(param);
                            } catch (Exception e) {

                            }
                            camera.startPreview();
                            updateFlashSettings("off");
                            setFlashIcon("off");
                            dlg.dismiss();

                        } else {
                            param.setFlashMode("auto");
                            try {
                                camera.setParameters(param);
                            } catch (Exception e) {

                            }
                            camera.startPreview();
                            updateFlashSettings("auto");
                            setFlashIcon("auto");
                            dlg.dismiss();
                        }
                    }
                });
        // Cancelling only restarts the preview; the stored flash mode stays as it was.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                camera.startPreview();
            }
        });
        dlg.show();
        // Touching outside the dialog does not close it, but back still cancels it, which triggers
        // the cancel listener above.
        dlg.setCanceledOnTouchOutside(false);
    }

    /**
     * Supervisor info is loaded first when missing, as in getFlashSettings, which reads the record
     * by SupervisorInfo.supervisor_id. Failures are swallowed, so the mode still applies to the
     * open camera even if it is not stored.
     */
    private void updateFlashSettings(String settings) {
        if (SupervisorInfo.supervisor_fran_list == null)
            Utils.loadSupervisorInfo();

        try {
            DBInitializer.getDbHelper();
            Utils.deleteUserConfigRecord("FLASHMODE");
            Utils.createUserConfigurationRecord("FLASHMODE", settings);
        } catch (Throwable t) {

        }
    }

    public void shootSound() {
        Utils.shootSound(CustomCameraActivity.this);
    }

    /**
     * Toggles only the portrait capture button.
     */
    protected void changeCameraMode() {
        if (_imgCapture.getVisibility() == View.VISIBLE) {
            _imgCapture.setVisibility(View.GONE);
        } else {
            _imgCapture.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opened with the current label text. Outside touches and back do not close it, so it can only
     * be closed from its own controls. A speech result is put into its field by onActivityResult.
     */
    protected void showPictureNotesDialog() {
        picNotesDlg = new PictureNotesDialog(CustomCameraActivity.this, _filePicPath, _txtPicNotes.getText().toString());
        picNotesDlg.show();
        picNotesDlg.setCanceledOnTouchOutside(false);
        picNotesDlg.setCancelable(false);
    }

    /**
     * Orientation is set first so _camOrientation matches the rotation at capture time; the JPEG
     * callback reads it through setExifOrientation.
     */
    protected boolean setCameraProps_2() {
        _camOrientation = Utils.setCameraOrientation(CustomCameraActivity.this, 0, camera);
        Camera.Parameters param = camera.getParameters();
        List<String> modes = param.getSupportedFocusModes();

        if (modes.indexOf(mTargetFocusMode) >= 0) {
            param.setFocusMode(mTargetFocusMode);
        }

        String flashOpt = "";
        // Flash is set only below API 29. From 29 on, the flash buttons are hidden and the camera
        // keeps its current mode.
        if (Build.VERSION.SDK_INT < 29) {
            flashOpt = getFlashSettings();

            // A stored mode is applied only if the device supports "on"; otherwise auto is used.
            // With nothing stored, a device with flash gets auto and other devices are left alone.
            if (!StringUtil.isEmpty(flashOpt))
                if (hasFlash())
                    param.setFlashMode(flashOpt);
                else
                    param.setFlashMode("auto");
            else {
                if (hasFlash())
                    param.setFlashMode("auto");
            }
        }

        // setParameters throws on an unsupported combination, and the camera then keeps its
        // previous settings.
        try {
            camera.setParameters(param);
        } catch (Exception e) {

        }
        // If the preview cannot start, the camera is closed and reopened through start_camera,
        // which counts repeated failures.
        try {
            _surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            camera.setPreviewDisplay(_surfaceHolder);
            camera.startPreview();
        } catch (Throwable e) {
            e.printStackTrace();
            stop_camera();
            start_camera();
        }

        return true;
    }

    /**
     * Returns CONFIG_VALUE from the first row for the current supervisor with type FLASHMODE, or
     * "" when there is no row or the query fails. It also updates the icons, showing off when the
     * value is empty.
     */
    private String getFlashSettings() {
        String flashMode = "";
        if (SupervisorInfo.supervisor_fran_list == null)
            Utils.loadSupervisorInfo();

        String[] args = {SupervisorInfo.supervisor_id};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase()
                    .rawQuery("SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE='FLASHMODE'", args);
            if (cursor.moveToNext())
                flashMode = cursor.getString(0);
        } catch (Throwable t) {

        }
        // Closed outside the try so the cursor is handled whether or not the query failed.
        GenericDAO.closeCursor(cursor);

        if (!StringUtil.isEmpty(flashMode))
            setFlashIcon(flashMode);
        else
            setFlashIcon("off");
        return flashMode;
    }

    /**
     * Compares ignoring case; any other value leaves the icons as they were.
     */
    private void setFlashIcon(String flashMode) {
        if (flashMode.equalsIgnoreCase("off")) {
            _imgFlash.setImageResource(R.drawable.flash_off);
            _imgLFlash.setImageResource(R.drawable.flash_off);
        } else if (flashMode.equalsIgnoreCase("on")) {
            _imgFlash.setImageResource(R.drawable.flash);
            _imgLFlash.setImageResource(R.drawable.flash);
        } else if (flashMode.equalsIgnoreCase("auto")) {
            _imgFlash.setImageResource(R.drawable.flash_auto);
            _imgLFlash.setImageResource(R.drawable.flash_auto);
        }
    }

    /**
     * Binds the views and wires the zoom, delete-notes and surface callbacks; setContentView must
     * run before this.
     */
    private void initialize() {
        _imgPicNotes = (ImageButton) findViewById(R.id.imgPicNotes);
        _imgFlash = (ImageButton) findViewById(R.id.imgFlash);
        _imgPicReso = (ImageButton) findViewById(R.id.imgPicSettings);
        _imgLPicNotes = (ImageButton) findViewById(R.id.imgLPicNotes);
        _imgLFlash = (ImageButton) findViewById(R.id.imgLFlash);
        _imgLPicReso = (ImageButton) findViewById(R.id.imgLPicSettings);
        _txtPicNotes = (TextView) findViewById(R.id.textPicNotes);
        _txtPicNotes.setText("");
        _lnrLeft = (LinearLayout) findViewById(R.id.LnrLeft);
        _lnrTop = (LinearLayout) findViewById(R.id.LnrTop);
        _lnBCapture = (LinearLayout) findViewById(R.id.LnBCapture);
        _lnRCapture = (LinearLayout) findViewById(R.id.LnRCapture);
        _zoomPCnt = (SeekBar) findViewById(R.id.seekBarZm);
        _zoomPCnt.setOnSeekBarChangeListener(Zoom_Control);
        _zoomLCnt = (SeekBar) findViewById(R.id.seekLBarZm);
        _zoomLCnt.setOnSeekBarChangeListener(Zoom_Control);
        _imgCapture = (ImageView) findViewById(R.id.btnCapture);
        _imgPicPrev = (ImageView) findViewById(R.id.imgPicPrev);
        _imgRCapture = (ImageView) findViewById(R.id.btnRCapture);
        _imgRPicPrev = (ImageView) findViewById(R.id.imgRPicPrev);
        _surfaceView = (SurfaceView) findViewById(R.id.camerasurfaceView);
        _surfaceHolder = _surfaceView.getHolder();
        isGpsEnabled = true;

        _ivDelNotes = (ImageView) findViewById(R.id.imageDelNotes);
        _ivDelNotes.setVisibility(View.GONE);
        // Delete clears the notes through setPictureNotes, which hides the label and this icon.
        _ivDelNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPictureNotes("");
            }
        });

        // The surface callback is chosen by the capture button's starting visibility in the
        // layout: visible selects the still-photo callback, otherwise the video one.
        if (_imgCapture.getVisibility() == View.VISIBLE)
            _surfaceHolder.addCallback(Surface_CallBack);
        else
            _surfaceHolder.addCallback(SurfaceVideo_CallBack);

        // No-op raw callback passed to takePicture. _shutterCallBack stays null, so no shutter
        // callback runs, and the sound is played from the JPEG callback instead.
        _rawCallBack = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
            }
        };

        _trTag = (TableRow) findViewById(R.id.tableTag);
        _spnTags = (Spinner) findViewById(R.id.spinnerDehuClassic);
        _trTag.setVisibility(View.GONE);
    }

    /**
     * Used only when the layout starts with the capture button hidden. It opens its own camera
     * when the surface is created and releases it when the surface is destroyed.
     */
    private SurfaceHolder.Callback SurfaceVideo_CallBack = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            camera = Camera.open();

            try {
                camera.setPreviewDisplay(holder);
            } catch (Throwable e) {
                camera.release();
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            camera.stopPreview();
            camera.release();
        }
    };


    private SurfaceHolder.Callback Surface_CallBack = new SurfaceHolder.Callback() {

        // Sizes are first stored from the camera onCreate opened. start_camera then reopens it,
        // the sizes are stored again from the new handle, and setInitialSelection applies one of
        // them.
        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            try {
                storeAvailablePictureSizes(CustomCameraActivity.this, camera.getParameters());
                start_camera();
                storeAvailablePictureSizes(CustomCameraActivity.this, camera.getParameters());
                setInitialSelection();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Take care of releasing the Camera preview in your activity.
            try {
                if (camera != null) {
                    camera.release();
                    camera = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Rebuilds the layout for the current orientation, restores notes and the thumbnail, then
        // restarts the preview with fresh settings.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Make sure to stop the preview before resizing or reformatting it.
            if (_surfaceHolder.getSurface() == null) {
                // preview surface does not exist
                return;
            }

            try {
                camera.stopPreview();
            } catch (Exception e) {

            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            if (!StringUtil.isEmpty(_lastNotes))
                _txtPicNotes.setText(_lastNotes);

            // Portrait uses the top toolbar and bottom capture bar, with a 60dp bottom margin on
            // the preview so the bar does not cover it. Landscape uses the left toolbar and right
            // capture bar.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                _lnrLeft.setVisibility(View.GONE);
                _lnrTop.setVisibility(View.VISIBLE);
                params.setMargins(0, 0, 0, Utils.convertDpeqvPix(CustomCameraActivity.this, 60));
                _surfaceView.setLayoutParams(params);

                _lnBCapture.setVisibility(View.VISIBLE);
                _lnRCapture.setVisibility(View.GONE);

                // setLatestCaptureImage shows both thumbnails, so the one for the other
                // orientation is hidden right after it.
                if (!StringUtil.isEmpty(_lastFilePath)) {
                    setLatestCaptureImage(_lastFilePath);
                    _imgPicPrev.setVisibility(View.VISIBLE);
                    _imgRPicPrev.setVisibility(View.GONE);
                } else {
                    _imgPicPrev.setVisibility(View.GONE);
                    _imgRPicPrev.setVisibility(View.GONE);
                }

            } else {
                _lnrLeft.setVisibility(View.VISIBLE);
                _lnrTop.setVisibility(View.GONE);
                params.setMargins(0, 0, 0, 0);

                _lnBCapture.setVisibility(View.GONE);
                _lnRCapture.setVisibility(View.VISIBLE);
                if (!StringUtil.isEmpty(_lastFilePath)) {
                    setLatestCaptureImage(_lastFilePath);
                    _imgRPicPrev.setVisibility(View.VISIBLE);
                    _imgPicPrev.setVisibility(View.GONE);
                } else {
                    _imgRPicPrev.setVisibility(View.GONE);
                    _imgPicPrev.setVisibility(View.GONE);
                }
            }



            // The display rotation is read again because this callback runs after a rotation
            // changes the surface.
            _camOrientation = Utils.setCameraOrientation(CustomCameraActivity.this, 0, camera);

            // start preview with new settings
            try {
                camera.setPreviewDisplay(_surfaceHolder);
                camera.startPreview();
                // setCameraProps_2 restarts the preview once more and applies focus and flash.
                setCameraProps_2();
            } catch (Exception e) {
                Log.d("AA", "Error starting camera preview: " + e.getMessage());
                // On failure the camera is reopened through start_camera.
                stop_camera();
                start_camera();
            }

        }
    };

    Camera.ShutterCallback _shutterCallBack;

    Camera.PictureCallback _rawCallBack;


    /**
     * Order matters here. The JPEG is written first. The orientation tag is set from
     * _camOrientation and read back to rotate the pixels. Re-encoding through Bitmap.compress
     * writes no EXIF, so the orientation tag is then set to normal. Only then are the date stamp, the
     * database row and finally the description (which needs the new guid) added.
     */
    Camera.PictureCallback _jPegCallBack = new Camera.PictureCallback() {

        // Nothing runs when the camera delivers no JPEG data.
        public void onPictureTaken(byte[] data, Camera camera) {
            if (data != null) {
                Bitmap bitmap = null;
                FileOutputStream outStream = null;
                try {
                    Date imageCapturedDate = new Date();
                    Loss l = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
                    // The path is built from the parent type, loss number, an IMAGE kind, the
                    // extension and the parent id. _lastFilePath is set early so a surface change
                    // during saving can show this file.
                    String filePath = ImageFileUtils.createvFilePath(_parentType, l.get_loss_nm(), "Image".toUpperCase(), ".jpg", _parentId);
                    _lastFilePath = filePath;
                    outStream = new FileOutputStream(filePath);
                    // The camera's JPEG bytes are decoded and re-encoded at quality 80 instead of
                    // being written as they are.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outStream);
                    outStream.flush();
                    // The shot is written: its full-resolution pixels are freed before rotateImage
                    // decodes the file again and makes a turned copy.
                    bitmap.recycle();
                    setExifOrientation(filePath);
                    // The helper's result for this path is stored with the media row by
                    // saveInTable.
                    double geoTagInfo[] = Utils.geoTagImage(CustomCameraActivity.this, filePath);
                    // Reads back the tag that was just written, so the rotation applied matches
                    // _camOrientation. For example, 90 degrees writes ROTATE_90, which turns the
                    // pixels by 90.
                    int orientationValue = Utils.getExifOrientation(filePath);
                    rotateImage(orientationValue, filePath);
                    // rotateImage re-encodes the file with the pixels already turned, so the
                    // orientation tag is written as normal here.
                    setExifOrientation(filePath, ExifInterface.ORIENTATION_NORMAL);
                    // The date is stamped after rotation so it is drawn on the upright picture.
                    // The boolean becomes the 1 or 0 flag stored with the row.
                    boolean isDateEmbedded = embedDateDetailsOnPhoto(filePath, imageCapturedDate);
                    // The row is inserted only after all pixel changes, and the returned guid goes
                    // into the EXIF description below.
                    String guid = saveInTable(filePath, geoTagInfo, isDateEmbedded ? 1 : 0);
                    // Play shutter sound after the picture has been saved
                    shootSound();
                    // A failure while writing the description is ignored; the picture and its row
                    // remain.
                    try {
                        Utils.setImageDescriptionExifInfo(filePath, new StringUtil()
                                        .getFormmatedPicInfo(_parentId, guid, Utils.getKeyValue("LOSSID")),
                                _parentId,
                                guid);
                    } catch (Throwable e) {

                    }

                    // The thumbnail is updated, and the preview is restarted because takePicture
                    // stops it.
                    setLatestCaptureImage(filePath);
                    camera.stopPreview();
                    camera.startPreview();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                } finally {
                    // Runs on success and on failure, so the user can take another picture.
                    _imgCapture.setVisibility(View.VISIBLE);
                    _imgRCapture.setVisibility(View.VISIBLE);

                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * Decodes the saved file, turns it by the EXIF value and overwrites it at quality 80. Only
     * IOException is caught here; other errors reach the JPEG callback's catch.
     */
    private void rotateImage(int orientationValue, String filePath) {
        try {
            Bitmap b = handleSamplingAndRotationBitmap(CustomCameraActivity.this, Uri.fromFile(new File(filePath)), orientationValue);
            FileOutputStream fos = new FileOutputStream(filePath);
            b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            b.recycle();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first decode fills only outWidth and outHeight without allocating pixels. The second
     * decode reuses the same options, with inSampleSize left at 1, so the full image is loaded.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage, int orientationValue)
            throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream imageStream = context.getContentResolver().openInputStream(selectedImage);
        BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();

        // Decode the full bitmap
        options.inJustDecodeBounds = false;
        imageStream = context.getContentResolver().openInputStream(selectedImage);
        Bitmap img = BitmapFactory.decodeStream(imageStream, null, options);
        imageStream.close();
        img = rotateImageIfRequired(img, selectedImage, orientationValue);
        return img;
    }

    /**
     * Worked example: a 4000x3000 image and a 1000x1000 request give ratios 4 and 3, so the factor
     * starts at 3. 12,000,000 divided by 9 is about 1.33 million, within the 2,000,000 cap, so 3
     * is returned. Images within the requested size return 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Raises the factor until the sampled pixel count is at most twice the requested area.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Rotate an image if required.
     */
    private static Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage, int orientation)
            throws IOException {

        new ExifInterface(selectedImage.getPath());

        // Only the three rotation values turn the bitmap. Any other value, including normal and
        // undefined, returns the same bitmap object.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    /**
     * True only on API level 23.
     */
    private static boolean isLollipopOrMarshMallow() {
        final int version = Build.VERSION.SDK_INT;
        if (version == Build.VERSION_CODES.M)
            return true;
        else
            return false;
    }

    /**
     * The source is recycled after copying, so callers must use only the returned bitmap.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

    /**
     * Returns true only when the date overlay was drawn and overwriteImage reports success. A
     * missing file, an empty date list or a null overlay give false.
     */
    private boolean embedDateDetailsOnPhoto(String path, Date imageCapturedDate) {
        Utils.getExifOrientation(path);
        File file = new File(path);
        boolean flag = false;

        if (file.exists()) {
            // Add date info on the image
            List<DatesInfo> dateList = ImageFileUtils
                    .extractDateDetailsFromCapturedPhoto(imageCapturedDate);
            if (!dateList.isEmpty()) {
                Bitmap ibmp = ImageUtils.embedDateDetailsOnImage(getApplicationContext(), path, dateList);
                if (ibmp != null)
                    return ImageFileUtils.overwriteImage(file, ibmp);
            }
        } else {
            return false;
        }
        return flag;
    }

    /**
     * From API 29 on, both flash buttons are hidden. Below it, they are shown only when the camera
     * supports "on".
     */
    private void setFlashOptionVisibility() {
        if (Build.VERSION.SDK_INT < 29) {
            _imgFlash.setVisibility(View.VISIBLE);
            _imgLFlash.setVisibility(View.VISIBLE);

            if (!hasFlash()) {
                _imgFlash.setVisibility(View.GONE);
                _imgLFlash.setVisibility(View.GONE);
            }
        } else {
            _imgFlash.setVisibility(View.GONE);
            _imgLFlash.setVisibility(View.GONE);
        }
    }

    /**
     * True only if the supported modes include "on", compared case-sensitively; a null or empty
     * list gives false.
     */
    private boolean hasFlash() {
        Camera.Parameters params = camera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        if (modes == null) {
            return false;
        }

        if (modes.isEmpty())
            return false;

        for (String flashMode : modes) {
            if ("on".equals(flashMode))
                return true;
        }
        return false;
    }

    public static Bitmap decodeFile(File f, int WIDTH, int HIGHT) {
        return Utils.decodeFile(f, WIDTH, HIGHT);
    }


    /**
     * Writes the given value as the orientation tag. A missing file is skipped and IO errors are
     * only logged.
     */
    private static void setExifOrientation(String filePath, int orientationValue) {
        try {
            File f = new File(filePath);
            if (f.exists()) {
                ExifInterface exif = new ExifInterface(f.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        String.valueOf(orientationValue));
                exif.saveAttributes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the tag derived from _camOrientation, which setCameraProps_2 set just before the
     * shot.
     */
    private void setExifOrientation(String filePath) {
        try {
            File f = new File(filePath);
            if (f.exists()) {
                ExifInterface exif = new ExifInterface(f.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        String.valueOf(getExifOrientation()));
                exif.saveAttributes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps degrees to EXIF codes: 90, 180 and 270 map to the matching ROTATE constant, while 0 and
     * any other value give 0, which ExifInterface defines as undefined. With 0,
     * rotateImageIfRequired leaves the pixels as they are.
     */
    private int getExifOrientation() {
        int orientation = 0;
        if (_camOrientation == 0) {
            orientation = 0;
        } else if (_camOrientation == 180) {
            orientation = ExifInterface.ORIENTATION_ROTATE_180;
        } else if (_camOrientation == 90) {
            orientation = ExifInterface.ORIENTATION_ROTATE_90;
        } else if (_camOrientation == 270) {
            orientation = ExifInterface.ORIENTATION_ROTATE_270;
        }
        return orientation;
    }

    /**
     * Returns the guid of the inserted media row.
     */
    private String saveInTable(String fileName, double[] gpsInfo, int isDateTimeEmbedded) {
        // Runs when no tag was passed in, or whenever the tag list was loaded.
        if (StringUtil.isEmpty(_tag) || alTags != null) {
            // Position 0 of the spinner means no tag. Spinner entries were built from alTags in
            // order, so a position indexes alTags directly. When the tags were loaded for the
            // spinner, its current selection is read on every capture.
            if (_spnTags.getSelectedItemPosition() > 0) {
                _tag = alTags.get(_spnTags.getSelectedItemPosition()).getDisplayCode();
            } else
                _tag = "";
        }

        // Notes come from the label, and an empty label or the literal text "TEXTVIEW" counts as
        // no notes. Dry-area parents, under either type spelling, then use the area name; other
        // parents store "".
        String picNotes = StringUtil.toString(_txtPicNotes.getText().toString());
        if (StringUtil.isEmpty(picNotes) || "TEXTVIEW".equalsIgnoreCase(picNotes)) {
            if ("DRY_AREA".equalsIgnoreCase(_parentType) ||
                    "DRYAREA".equalsIgnoreCase(_parentType)) {
                DryArea area = GenericDAO.getDryArea(_parentId, "1");
                picNotes = area != null ?
                        StringUtil.toString(area.get_area_nm()) : picNotes;
            } else
                picNotes = "";
        }



        String newGuid = CustomSQLHelper.insertRecordToMedia(fileName, gpsInfo, isDateTimeEmbedded, _parentId, _parentType, _tag, picNotes, 0);

        return newGuid;

    }

    /**
     * Builds a 77dp thumbnail. Paths ending in "jpg" are decoded small and turned by their stored
     * orientation; other paths are treated as video and use a mini frame. Both preview views get
     * the bitmap, and the path as their tag.
     */
    private void setLatestCaptureImage(String filePath) {
        int orientationValue = Utils.getBitmapOrientation(filePath);
        Bitmap bmap = null;
        if (filePath.endsWith("jpg")) {
            bmap = decodeFile(new File(filePath), Utils.convertDpeqvPix(CustomCameraActivity.this, 77), Utils.convertDpeqvPix(CustomCameraActivity.this, 77));
            if (bmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientationValue);
                bmap = Bitmap.createBitmap(bmap, 0, 0, bmap.getWidth(), bmap.getHeight(), matrix, true);
            }
        } else
            bmap = getVideoFrame(filePath);

        _imgPicPrev.setImageBitmap(bmap);
        _imgRPicPrev.setImageBitmap(bmap);

        _imgPicPrev.setVisibility(View.VISIBLE);
        _imgRPicPrev.setVisibility(View.VISIBLE);

        _imgPicPrev.setTag(filePath);
        _imgRPicPrev.setTag(filePath);

    }

    private Bitmap getVideoFrame(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);

    }

    /**
     * Picks a default near the middle of the list with size/2 - 1: 6 sizes give index 2 and 2
     * sizes give 0. A stored choice overrides it, and the chosen index is written back to the
     * static field.
     */
    private void setInitialSelection() {
        if (_alSupportedSizes != null && _alSupportedSizes.size() > 0) {
            int index = 0;
            int cx = 0;
            int cy = 0;
            if (_alSupportedSizes.size() == 1)
                index = 0;
            else
                index = (_alSupportedSizes.size() / 2) - 1;

            if (_lastSelectedIndex != -1)
                index = _lastSelectedIndex;

            String str = _alSupportedSizes.get(index);
            // Every entry here passed isCameraSizeSupported, which requires the separator, so iPos
            // is not -1.
            int iPos = str.indexOf(120);
            cx = Integer.parseInt(str.substring(0, iPos));
            cy = Integer.parseInt(str.substring(iPos + 1));


            if (camera == null)
                camera = Camera.open();
            camera.stopPreview();

            Camera.Parameters param = camera.getParameters();
            param.setPictureSize(cx, cy);

            _lastSelectedIndex = index;
            try {
                camera.setParameters(param);
                camera.startPreview();
            } catch (Throwable e) {
                e.printStackTrace();
                // If the size cannot be applied, the camera is released, and the block below
                // reopens it and restarts the preview on the same surface.
                stop_camera();
            }


            if (camera == null) {
                camera = Camera.open();
                _surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                try {
                    camera.setPreviewDisplay(_surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    camera.startPreview();
                } catch (Exception e) {
                    stop_camera();
                    start_camera();
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks the size values from resources in order and keeps those the camera lists exactly. A
     * later value with the same pixel label replaces the earlier one in place, so each label
     * appears once, in order of first appearance. The two resource arrays are matched by index,
     * and a null size list leaves the old lists unchanged.
     */
    private void storeAvailablePictureSizes(Context context, Camera.Parameters param) {
        // Store the available camera sizes
        List<Camera.Size> alSizes = param.getSupportedPictureSizes();

        if (alSizes == null)
            return;

        _alSupportedSizes = new ArrayList<String>();
        _alSupportedSizesInPixels = new ArrayList<String>();

        int nIndex = 0;
        String[] strPixels = context.getResources().getStringArray(R.array.pref_camera_picturesize_entries);
        String[] strValues = context.getResources().getStringArray(R.array.pref_camera_picturesize_entryvalues);
        for (String s : strValues) {
            if (isCameraSizeSupported(s, alSizes, param)) {
                // For example, if values A and B are both supported and share label L, A first
                // gets a slot and B then overwrites that same slot.
                if (!_alSupportedSizesInPixels.contains(strPixels[nIndex])) {
                    _alSupportedSizes.add(s);
                    _alSupportedSizesInPixels.add(strPixels[nIndex]);
                } else {
                    int iIndex = _alSupportedSizesInPixels.indexOf(strPixels[nIndex]);

                    _alSupportedSizes.set(iIndex, s);
                    _alSupportedSizesInPixels.set(iIndex, strPixels[nIndex]);
                }
            }
            nIndex++;
        }
    }

    /**
     * Parses a width and height split at the char with code 120 and returns true only on an exact
     * match with a listed size. Entries without the separator return false; a non-numeric part
     * throws NumberFormatException.
     */
    private boolean isCameraSizeSupported(String str, List<Camera.Size> alSizes, Camera.Parameters param) {
        int index = str.indexOf(120);
        if (index == -1) {
            return false;
        }
        int cx = Integer.parseInt(str.substring(0, index));
        int cy = Integer.parseInt(str.substring(index + 1));
        Iterator<Camera.Size> iter = alSizes.iterator();
        Camera.Size size = null;
        while (iter.hasNext()) {
            size = iter.next();
            if (size.width == cx && size.height == cy) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same match as isCameraSizeSupported. On the first match it stops the preview,
     * applies the size and restarts, reopening through start_camera if the restart fails. Returns
     * false when no size matches.
     */
    public boolean setCameraPictureSize(String str, List<Camera.Size> alSizes, Camera.Parameters param) {
        int index = str.indexOf(120);
        if (index == -1) {
            return false;
        }
        int cx = Integer.parseInt(str.substring(0, index));
        int cy = Integer.parseInt(str.substring(index + 1));
        Iterator<Camera.Size> iter = alSizes.iterator();
        Camera.Size size = null;
        while (iter.hasNext()) {
            size = iter.next();
            if (size.width == cx && size.height == cy) {
                camera.stopPreview();
                param.setPictureSize(cx, cy);
                try {
                    camera.setParameters(param);
                } catch (Exception e) {

                }
                try {
                    camera.startPreview();
                } catch (Exception e) {
                    stop_camera();
                    start_camera();
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;

    }


    /**
     * _jPegCallBack runs later, once the JPEG is ready; takePicture stops the preview until that
     * callback restarts it.
     */
    protected void capture_image() {
        camera.takePicture(_shutterCallBack, _rawCallBack, _jPegCallBack);
    }

    /**
     * Shows only the toolbar for the current orientation. Unlike surfaceChanged, it leaves the
     * capture bars and margins alone.
     */
    private void setCameraOrientation() {
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            _lnrLeft.setVisibility(View.GONE);
            _lnrTop.setVisibility(View.VISIBLE);
        } else {
            _lnrLeft.setVisibility(View.VISIBLE);
            _lnrTop.setVisibility(View.GONE);
        }
    }

    protected void start_camera() {
        // Each failed start raises the count by one before retrying. Once the count reaches 6, the
        // next call shows the failure dialog instead of retrying.
        if (_errorCount > 5) {
            showFailedDialog();
            return;
        }

        // surfaceCreated comes here still holding the camera onCreate opened; it is released
        // before another is opened, so no camera stays open once the screen closes.
        stop_camera();
        try {
            camera = Camera.open();
        } catch (Throwable t) {

        }

        // If open threw, camera is null and the calls below throw, which is counted as a failure
        // too.
        try {
            setCameraOrientation();
            camera.setPreviewDisplay(_surfaceHolder);
            camera.startPreview();
        } catch (Throwable e) {
            e.printStackTrace();
            stop_camera();
            // count the failure before retrying so the retries stop
            _errorCount++;
            start_camera();
        }
    }

    /**
     * Ok leaves through moveBack.
     */
    private void showFailedDialog() {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
        dlgBuilder.setTitle("Error");
        dlgBuilder.setMessage("Failed to initialize camera after repeated attempts.  If the problem persists restart your device and try again");
        dlgBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveBack();
            }
        });
        dlgBuilder.show();
    }

    /**
     * Back goes through moveBack so the camera is released and the return markers are set. Other
     * keys return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Releases the camera, stores the parent id in PictureFragmentActivity.logFrag._id when
     * present, and sets the BACKFROMCAMERA key before finishing.
     */
    private void moveBack() {
        try {
            stop_camera();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (!StringUtil.isEmpty(_parentId))
            PictureFragmentActivity.logFrag._id = _parentId;

        Utils.setKeyValue("BACKFROMCAMERA", "1");
        finish();
    }

    /**
     * A null handle is skipped. Afterwards the field is always null, so the open paths can tell
     * the camera needs reopening.
     */
    private void stop_camera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
        }
        camera = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only shows the new configuration as a long toast.
        Utils.showToast(CustomCameraActivity.this, newConfig.toString(), Toast.LENGTH_LONG);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a speech result, the first candidate goes into the open notes dialog's field. It is
        // ignored if no dialog was ever opened.
        if (requestCode == RESULT_SPEECH) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (picNotesDlg != null)
                    picNotesDlg._etNotes.setText(text.get(0));
            }
        }
    }

    /**
     * Empty text clears and hides the label and the delete icon; other text shows both. _lastNotes
     * follows, so surfaceChanged restores the same text.
     */
    public void setPictureNotes(String text) {
        if (StringUtil.isEmpty(text)) {
            _lastNotes = text;
            _txtPicNotes.setText("");
            _txtPicNotes.setVisibility(View.GONE);
            _ivDelNotes.setVisibility(View.GONE);
        } else {
            _txtPicNotes.setVisibility(View.VISIBLE);
            _txtPicNotes.setText(text);
            _ivDelNotes.setVisibility(View.VISIBLE);
            _lastNotes = text;
        }
    }

    private float[] getLatLon(String fileName) {
        return Utils.getLatLon(fileName);
    }

    /**
     * Looks up the picture by guid and shows a message and stays when it has no stored path.
     * Otherwise it opens the annotate screen with the path, orientation, notes, location and
     * parent details, and finishes this screen.
     */
    private void showImageAnnotate(String picGuid) {
        LossPictures lossPic = GenericDAO.getLossPicInfo(_parentId, _parentType, picGuid);
        String picPath = "";
        if (lossPic != null) {
            picPath = lossPic.get_picPath();
            lossPic.get_notes();
        }

        if (StringUtil.isEmpty(picPath)) {
            Utils.showSuccessMessage(CustomCameraActivity.this, "Selected picture path not found!");
            return;
        }

        ImageAnnotateActivity._zoomIn = false;
        Intent intent = new Intent(CustomCameraActivity.this, ImageAnnotateActivity.class);
        intent.putExtra("orientation", Utils.getBitmapOrientation(picPath));
        intent.putExtra("ImagePath", picPath);
        intent.putExtra("Edit", "true");
        intent.putExtra("Id", _parentId);
        intent.putExtra("Type", _parentType);
        intent.putExtra("pos", 0);
        intent.putExtra("fromScreen", StringUtil.toString(_fromScreen));

        if (!StringUtil.isEmpty(_parentId))
            PictureFragmentActivity.logFrag._id = _parentId;

        // Here the notes fall back to the dry area name only for the "DRYAREA" spelling, not
        // "DRY_AREA" as in saveInTable.
        if (!StringUtil.isEmpty(_txtPicNotes.getText().toString())) {
            intent.putExtra("lossPicNotes", _txtPicNotes.getText().toString());
        } else if ("DRYAREA".equalsIgnoreCase(_parentType)) {
            DryArea area = GenericDAO.getDryArea(_parentId, "1");
            if (area != null)
                intent.putExtra("lossPicNotes", StringUtil.toString(area.get_area_nm()));
        }
        intent.putExtra("imposeTime", true);

        // When no location is found, "0" is sent for both latitude and longitude.
        float[] latLon = getLatLon(picPath);
        if (latLon != null && latLon.length > 0) {
            intent.putExtra("latitude", String.valueOf(latLon[0]));
            intent.putExtra("longitude", String.valueOf(latLon[1]));
        } else {
            intent.putExtra("latitude", "0");
            intent.putExtra("longitude", "0");
        }
        Utils.changeActivity(CustomCameraActivity.this, intent);
        finish();
    }

    /**
     * Spinner rows for the tag display texts. The closed view and the drop-down rows both inflate
     * a fresh cameraspinnerbgrow row on each call, without reusing convertView.
     */
    public class SpinnerAdapter extends ArrayAdapter<String> {

        private String[] _dataList;

        public SpinnerAdapter(Context context, String[] objects) {
            super(context, 0, objects);
            _dataList = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            final int layoutId = R.layout.cameraspinnerbgrow;
            View view = inflater.inflate(layoutId, parent, false);
            TextView tView = (TextView) view.findViewById(R.id.txtSpnRow);
            tView.setText(_dataList[position]);
            return view;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            final int layoutId = R.layout.cameraspinnerbgrow;
            View view = inflater.inflate(layoutId, parent, false);
            TextView tView = (TextView) view.findViewById(R.id.txtSpnRow);
            tView.setText(_dataList[position]);
            return view;
        }
    }

    //+++++++++++++++++++Panaromic View Code++++++++++++++++++++++++

    private void showPicShotMode() {
        // Offers Single Shot or Panorama in a single-choice list with the first item checked.
        // Choosing position 1 calls startPanaromicView after closing the dialog.
        final Dialog dlg = new Dialog(CustomCameraActivity.this);
        dlg.setTitle("Picture size");
        dlg.setContentView(R.layout.radiolistview);

        ListView lv = (ListView) dlg.findViewById(R.id.listview);
        camera.getParameters();

        String[] listItems = {"Single Shot", "Panorama"};

        ArrayAdapter adapter = new ArrayAdapter(CustomCameraActivity.this,
                android.R.layout.simple_list_item_single_choice, listItems);
        lv.setAdapter(adapter);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        lv.setItemChecked(0, true);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                dlg.dismiss();
                if (position == 1) {
                    startPanaromicView();
                }
            }
        });
        dlg.show();
    }

    private void startPanaromicView() {
    }

    private void uploadImage(String imgPath, String width, String height){
    }

    private void setButtonText() {

    }
    //+++++++++++++++++++Panaromic View Code++++++++++++++++++++++++

    @Override
    public void onDestroy() {
        // Clears the flag onCreate set and releases the camera if it is still open.
        super.onDestroy();
        try {
            CachedInfo._cameraLaunched=false;
            stop_camera();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
