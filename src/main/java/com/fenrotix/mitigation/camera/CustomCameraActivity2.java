/*
 * Runs a camera screen that previews through an AutofitTexttureView2 and takes pictures through a
 * CameraControllerV2WithPreview, letting the user attach a tag and free-text notes to each shot.
 * onCreate reads the parent id and type and either shows a fixed tag from the TAG extra or,
 * without one, fills a spinner with picture tags for the loss found under the LOSSID key; both
 * capture buttons call takePicture. saveInTable turns the chosen tag and notes into a media record
 * for that parent, and setExifOrientation and embedDateDetailsOnPhoto rewrite a saved image file.
 * Notes survive recreation through the saved state, and onDestroy releases the controller.
 */
package com.fenrotix.mitigation.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.DatesInfo;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.PictureTags;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.ImageFileUtils;
import com.fenrotix.mitigation.util.ImageUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomCameraActivity2 extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{

    private Spinner _spnTags;
    private String _tag;
    private TableRow _trTag;
    private String _fromScreen;
    public String _parentId;
    public String _parentType;
    private String _filePicPath;
    private String _lastNotes;
    PictureNotesDialog picNotesDlg;
    public TextView _txtPicNotes;
    private ImageButton _imgPicNotes;
    private ImageView _ivDelNotes;
    CameraControllerV2WithPreview ccv2WithPreview;
    AutofitTexttureView2 textureView;
    private int _lastSelectedIndex;
    private String _lastCapturePicGuid;
    public String _lastFilePath;

    LinearLayout  lnrBottomPanel, lnrRightPanel;
        private ImageView _imgRightCaptureButton, _imgBottomCaptureButton;
    /**
     * Tags in the same order as the spinner entries; stays null unless loadTags ran, which lets
     * saveInTable keep a tag that came from the TAG extra.
     */
    ArrayList<PictureTags> alTags = null;
    private String _tagDisplayText;
    private int _errorCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.cameraact2);

        lnrBottomPanel = (LinearLayout) findViewById(R.id.LnBCapture);
        lnrRightPanel = (LinearLayout) findViewById(R.id.LnRCapture);

       _imgRightCaptureButton = (ImageView) findViewById(R.id.btnRCapture);
        _imgBottomCaptureButton = (ImageView) findViewById(R.id.btnCapture);


        getIntent().getBooleanExtra("showpreview", false);
        try
        {
            getIntent().getExtras().getString("fileName");
        } catch (Exception e)
        {
        }

        // Each extra and saved value is read inside its own try, so a missing extras bundle or a
        // null savedInstanceState on first launch leaves the field at its default instead of
        // stopping onCreate.
        try
        {
            _tagDisplayText = getIntent().getExtras().getString("TAGDISPLAY");
        } catch (Exception e1)
        {
        }

        // Has to run before the _tag check below, which picks between the fixed tag text and the
        // tag spinner.
        setIntentValue();

        // Sets the shared CachedInfo flag on each creation of this screen, before any capture.
        CachedInfo._cameraLaunched = true;
        try
        {
           savedInstanceState.getBoolean("fromReading");
        } catch (Exception e)
        {
        }

        try
        {
            // onSaveInstanceState stores only lastNotes, so after recreation this key, lastPicGuid
            // and lastIndex read null or 0 from the bundle.
            _lastFilePath = savedInstanceState.getString("lastFilePath");
        } catch (Exception e2)
        {
        }

        try
        {
            _lastCapturePicGuid = savedInstanceState.getString("lastPicGuid");
        } catch (Exception e2)
        {
        }

        try
        {
            // On recreation the saved notes win; on first launch the notes come from the lastNotes
            // extra.
            if (savedInstanceState != null)
                _lastNotes = savedInstanceState.getString("lastNotes");
            else
                _lastNotes = getIntent().getExtras().getString("lastNotes");
        } catch (Exception e2)
        {
        }

        try
        {
            _lastCapturePicGuid = savedInstanceState.getString("lastPicGuid");
        } catch (Exception e2)
        {
        }

        try
        {
            _lastSelectedIndex = savedInstanceState.getInt("lastIndex");
        } catch (Exception e2)
        {
        }


        textureView =(AutofitTexttureView2) findViewById(R.id.texture);
        _trTag = (TableRow)findViewById(R.id.tableTag);
        _spnTags = (Spinner)findViewById(R.id.spinnerDehuClassic);


        // The tag row stays hidden until loadTags finds at least one tag.
        _trTag.setVisibility(View.GONE);

        _ivDelNotes = (ImageView) findViewById(R.id.imageDelNotes);
        _ivDelNotes.setVisibility(View.GONE);
        _ivDelNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPictureNotes("");
            }
        });
        _txtPicNotes = (TextView) findViewById(R.id.textPicNotes);
        _txtPicNotes.setText("");

        _imgPicNotes = (ImageButton) findViewById(R.id.imgPicNotes);
        _imgPicNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showPictureNotesDialog();
            }
        });
        // With no TAG extra the fixed tag text row is hidden and the spinner is filled; with one,
        // the TAGDISPLAY text is shown and the spinner row stays hidden, so saveInTable keeps the
        // extra's tag.
        if(StringUtil.isEmpty(_tag)) {
            ((TableRow) findViewById(R.id.tableRowTagText)).setVisibility(View.GONE);
            loadTags();
        }else {
            ((TableRow) findViewById(R.id.tableRowTagText)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.textPicTagNotes)).setText(_tagDisplayText);
        }

        // Restored or passed-in notes show together with their delete icon; empty notes hide both.
        if(!StringUtil.isEmpty(_lastNotes)) {
            _txtPicNotes.setText(_lastNotes);
            _txtPicNotes.setVisibility(View.VISIBLE);
            _ivDelNotes.setVisibility(View.VISIBLE);
        }else {
            _txtPicNotes.setVisibility(View.GONE);
            _ivDelNotes.setVisibility(View.GONE);
        }

        // The controller needs the texture view from the layout set above; onDestroy releases it.
        ccv2WithPreview = new CameraControllerV2WithPreview(this, textureView);


        // Both capture buttons do the same; isRightPanelVisile keeps only one of their two panels
        // on screen at a time.
        _imgRightCaptureButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ccv2WithPreview.takePicture();
            }
        });

        _imgBottomCaptureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ccv2WithPreview.takePicture();
            }
        });
    }

    protected void showPictureNotesDialog()
    {
        // The dialog starts from the notes now on screen and cannot be dismissed by back or an
        // outside touch, so it has to be closed through its own controls.
        picNotesDlg = new PictureNotesDialog(CustomCameraActivity2.this, _filePicPath, _txtPicNotes.getText().toString());
        picNotesDlg.show();
        picNotesDlg.setCanceledOnTouchOutside(false);
        picNotesDlg.setCancelable(false);
    }

    public void setPictureNotes(String notes)
    {
        // Null or empty notes hide the text and the delete icon; _lastNotes takes the value as
        // given either way, and onSaveInstanceState keeps it. The delete icon calls this with "".
        if(StringUtil.isEmpty(notes)) {
            _lastNotes = notes;
            _txtPicNotes.setText("");
            _txtPicNotes.setVisibility(View.GONE);
            _ivDelNotes.setVisibility(View.GONE);
        }else {
            _txtPicNotes.setVisibility(View.VISIBLE);
            _txtPicNotes.setText(notes);
            _ivDelNotes.setVisibility(View.VISIBLE);
            _lastNotes = notes;
        }
    }

    private void setIntentValue() {
        // fromScreen and TAG are optional; a missing extra leaves the field null.
        try {
            _fromScreen = getIntent().getExtras().getString("fromScreen");
        } catch (Throwable t) {
        }

        try {
            this._tag = getIntent().getExtras().getString("TAG");
        } catch (Throwable t) {
        }

        // These reads are not guarded, so the intent has to carry an extras bundle; the parent id
        // and type end up in every media record saveInTable writes.
        this._parentId = getIntent().getExtras().getString("ParentId");
        this._parentType = getIntent().getExtras().getString("ParentType");
        getIntent().getExtras().getInt("pos");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the notes are kept across recreation; the other restored keys come back empty.
        outState.putString("lastNotes", _lastNotes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ccv2WithPreview.release();
    }

    private void loadTags()
    {
        String[] strTags = null;
        // The loss is looked up from the LOSSID key value, and its guid, get_franid and
        // get_pri_acct_cd, together with _parentType, select the tags.
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
        alTags = GenericDAO.getPictureTags(loss.get_guid_tx(), _parentType, loss.get_franid(), loss.get_pri_acct_cd());

        if (alTags!= null && alTags.size() > 0) {
            // strTags keeps the order of alTags, so a spinner position is also an index into
            // alTags, which saveInTable relies on.
            strTags = new String[alTags.size()];
            int index = 0;
            for (PictureTags tags : alTags) {
                strTags[index] = tags.getDisplayText();
                index++;
            }
        }


            // With no tags the spinner gets no adapter and its row stays hidden.
            if (strTags!= null && strTags.length > 0) {
            SpinnerAdapter SpinnerAdapter = new SpinnerAdapter(this, strTags);
            _spnTags.setAdapter(SpinnerAdapter);
            _trTag.setVisibility(View.VISIBLE);
            if(!StringUtil.isEmpty(_tag)) {
                setSpinnerIndex();
            }
        } else {
            _trTag.setVisibility(View.GONE);
        }
    }

    private void setSpinnerIndex() {
        // Selects the first entry whose display text equals _tag ignoring case, e.g. _tag "water"
        // selects an entry shown as "Water"; with no match the selection stays as it was.
        int count = _spnTags.getCount();
        for(int index =0; index < count; index ++) {
            String val = _spnTags.getItemAtPosition(index).toString();
            if(_tag.equalsIgnoreCase(val))
            {
                _spnTags.setSelection(index);
                break;
            }
        }
    }


    public void isRightPanelVisile(boolean flag)
    {
       // true shows the right capture panel and hides the bottom one; false does the reverse.
       if(flag == true)
       {
           lnrRightPanel.setVisibility(View.VISIBLE);
           lnrBottomPanel.setVisibility(View.GONE);
       }
        else
       {
           lnrRightPanel.setVisibility(View.GONE);
           lnrBottomPanel.setVisibility(View.VISIBLE);
       }
    }



    public String saveInTable(String guid, double[] dimension, int position)
    {
        // When the tags were loaded for the spinner, its current choice is read on every capture;
        // a TAG extra (no spinner) stays for every capture on this screen.
        if(StringUtil.isEmpty(_tag) || alTags != null)
        {
            // Position 0 does not count as a choice; a later position takes the display code from
            // alTags at the same index. With no choice, or no tag list at all, _tag becomes "".
            if (_spnTags.getSelectedItemPosition() > 0)
                _tag = alTags.get(_spnTags.getSelectedItemPosition()).getDisplayCode();

            else
                _tag = "";
        }
           String notes = StringUtil.toString(_txtPicNotes.getText().toString());
            // The literal "TEXTVIEW" counts as no notes, like empty text. A DRY_AREA or DRYAREA
            // parent, in any case, then takes the dry area's name, so empty notes under parent
            // type "dryarea" save the area name; a missing dry area keeps the notes as they were,
            // and every other parent type saves "".
            if(StringUtil.isEmpty(notes) || "TEXTVIEW".equalsIgnoreCase(notes)) {
                if ("DRY_AREA".equalsIgnoreCase(_parentType) || "DRYAREA".equalsIgnoreCase(_parentType)) {
                    DryArea dryArea = GenericDAO.getDryArea(_parentId, "1");
                    notes = (dryArea != null ? StringUtil.toString(dryArea.get_area_nm()) : notes);
                } else {
                    notes = "";
                }
            }
        // Returns whatever insertRecordToMedia gives for the guid, dimensions and position passed
        // in, with the parent, tag and notes worked out above.
        return CustomSQLHelper.insertRecordToMedia(guid, dimension, position, _parentId, _parentType, _tag, notes, 0);
    }


    /**
     * Shows the tag display texts; ArrayAdapter gets resource id 0 because both views below
     * inflate their own row layout.
     */
    public class SpinnerAdapter extends ArrayAdapter<String>
    {
        private String[] _dataList;
        public SpinnerAdapter(Context context, String[] objects)
        {
            super(context, 0, objects);
            _dataList = objects;
        }

        @Override
        public View getDropDownView(final int position, View convertView, ViewGroup parent)
        {
            // Each call inflates a fresh row and ignores convertView, so the drop-down rows and
            // the closed spinner look the same.
            View rowView = LayoutInflater.from(getContext()).inflate(R.layout.cameraspinnerbgrow, parent, false);
            TextView tv = (TextView)rowView.findViewById(R.id.txtSpnRow);
            tv.setText(_dataList[position]);
            return rowView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View rowView = LayoutInflater.from(getContext()).inflate(R.layout.cameraspinnerbgrow, parent, false);
            TextView tv = (TextView)rowView.findViewById(R.id.txtSpnRow);
            tv.setText(_dataList[position]);
            return rowView;
        }

    }

    /**
     * Writes the EXIF orientation for a rotation in degrees into an existing file and saves it; a
     * missing file is left alone and any exception is only printed. Example: 90 writes
     * ORIENTATION_ROTATE_90, while 0 or an angle such as 45 writes 0.
     */
    public void setExifOrientation(String picpath, int orientation)
    {
        try
        {
            File f = new File(picpath);
            if(f.exists()) {
                ExifInterface exifInterface = new ExifInterface(f.getAbsolutePath());
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(getExifOrientation(orientation)));
                exifInterface.saveAttributes();
            }
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    public boolean embedDateDetailsOnPhoto(String strImagePath, Date date)
    {
        // Returns true only when the date details are drawn onto the image and the file is
        // overwritten; a missing file, no date details or a null bitmap give false.
        File file = new File(strImagePath);
        if (file.exists()) {
            List<DatesInfo> stampDateInfo = ImageFileUtils.extractDateDetailsFromCapturedPhoto(date);
            if (!stampDateInfo.isEmpty()) {
                Bitmap scaled = ImageUtils.embedDateDetailsOnImage(getApplicationContext(), strImagePath, stampDateInfo);
                if (scaled != null) {
                    return ImageFileUtils.overwriteImage(file, scaled);
                }
            }
        }
        return false;
    }

    // Maps rotation degrees to an EXIF orientation value; 0 and unknown angles give 0.
    private int getExifOrientation(int orientation) {
        int retOrientation = 0;
        if (orientation == 0) {
            retOrientation = 0;
        } else if (orientation == 90) {
            retOrientation = ExifInterface.ORIENTATION_ROTATE_90;
        } else if (orientation == 180) {
            retOrientation = ExifInterface.ORIENTATION_ROTATE_180;
        } else if (orientation == 270) {
            retOrientation = ExifInterface.ORIENTATION_ROTATE_270;
        }
        return retOrientation;
    }

}
