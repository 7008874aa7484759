/*
 * Shows a dialog listing the dry levels, dry areas, equipment or moisture points of the current
 * loss. Each row shows thumbnails of the pictures already stored for one picture tag, plus buttons
 * to take a new picture or open a gallery. The constructor looks up the tag's display name, sets
 * the heading and calls one of four list builders chosen by the picture type; onAttachedToWindow
 * rebuilds the list for three of those types. Each builder fills a list of AreaforPicture rows,
 * either from the entity query passed in or from the loss's dry levels, then inflates one row per
 * entry and calls loadBitmaps to add thumbnails and a count. The static fields _act, _type, _id
 * and _lastFilePath are shared by every instance, and the camera and note paths read _type and
 * _id, so both must be set before those paths run.
 */
package com.fenrotix.mitigation.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.ImageAnnotateActivity;
import com.fenrotix.mitigation.PicguideLineFragment;
import com.fenrotix.mitigation.PictureFragmentActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.AreaforPicture;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.VAlidationQuery;
import com.fenrotix.mitigation.camera.CustomCameraActivity;
import com.fenrotix.mitigation.util.ImageFileUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A Dialog created on the fragment's host activity; rows are inflated with the fragment's
 * inflater, and every screen it opens is launched from that activity or fragment.
 */
public class WorkflowDialog extends Dialog {
    /**
     * Request code sent with the native camera intent so the fragment's result callback can tell
     * this capture apart from other results.
     */
    private static final int REQUEST_TAKE_PHOTO = 2;
    /**
     * Static, so each new dialog replaces the fragment used by every instance for inflating rows,
     * reading resources and launching screens.
     */
    private static Fragment _act;
    private String projectid;
    private ListView lvArea;
    private String _diname;
    private String pictype;
    private String piccode;
    private String mg;
    private TextView _txtheading;
    private ImageView _ivClose;
    /**
     * When non-empty, every list builder takes its rows from processEntityQryForArea with this
     * query instead of walking the loss's levels and areas.
     */
    private String entityQry = "";
    /**
     * Shared parent type returned by getType and read by startCameraActivity, getNoteMessage and
     * createImageFile; no setter for it appears in this class.
     */
    public static String _type;
    /**
     * Rows for dry areas and dry levels; buildlv clears it before refilling, and areanm arrays in
     * the builders are indexed in step with it.
     */
    ArrayList<AreaforPicture> temppic1 = new ArrayList<AreaforPicture>();
    /**
     * Rows for equipment, filled by buildeqlv; the builder's local lists of the same name shadow
     * it, hence the this.temppic writes there.
     */
    ArrayList<AreaforPicture> temppic = new ArrayList<AreaforPicture>();
    /**
     * Dry levels of the current loss, reloaded at the start of buildlv and buildeqlv.
     */
    ArrayList<DryLevel> _alvl = null;
    /**
     * Stays -1 until the image click handler sets it to 0 before starting a camera.
     */
    private int picmode = -1;
    /**
     * Tag display text used in the heading; falls back to piccode when the lookup yields nothing.
     */
    String displayName = "";
    /**
     * Rows for moisture points, created on the first buildMMPointList call and cleared on later
     * ones.
     */
    ArrayList<AreaforPicture> tempMptPic;
    private String programId;
    /**
     * Static parent id read through getId and written by setId, shared across all instances.
     */
    public static String _id;
    private String programName;

    public WorkflowDialog(Fragment act, String projectId, String diname, String mg, String picType, String piccode,
            String entityQry, String programId, String programName) {
        // The fragment must already be attached, because its activity is the dialog's context.
        super(act.getActivity());
        // Writing the static field through this means the most recent dialog's fragment is the one
        // every instance uses afterwards.
        this._act = act;
        projectid = projectId;
        _diname = diname;
        this.mg = mg;
        pictype = picType;
        this.piccode = piccode;
        this.entityQry = entityQry;
        this.programId = programId;
        this.programName = programName;
        // requestWindowFeature must run before setContentView; Android rejects window features
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.workflodialog);
        _txtheading = (TextView) findViewById(R.id.textView1);
        _ivClose = (ImageView) findViewById(R.id.imageView1);
        lvArea = (ListView) findViewById(R.id.ListView01);
        // The same handler class is used for the close icon; its other branch starts a camera.
        _ivClose.setOnClickListener(new ImageClickHandler());
        displayName = "";
        Loss loss = null;
        // A null loss makes the call inside the try throw NullPointerException, which is caught
        // and printed, so displayName stays empty and falls back to piccode below.
        loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        try {
            displayName = GenericDAO.getPictureTagDisplayName(loss.get_guid_tx(), picType, loss.get_franid(),
                    loss.get_pri_acct_cd(), piccode).getDisplayText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no display text and piccode "P1", the DRYAREA heading reads "Area Pictures For P1
        // [programName]".
        if (StringUtil.isEmpty(displayName)) {
            displayName = piccode;
        }
        // The picture type chooses both heading and builder; a type other than these four sets no
        // heading text and builds no rows.
        if ("DRYAREA".equalsIgnoreCase(picType)) {
            _txtheading.setText("Area Pictures For " + displayName + " [" + programName + "]");
            buildlv();
        } else if ("EQP".equalsIgnoreCase(picType)) {
            _txtheading.setText("Equipment Pictures For " + displayName + " ["+programName+"]");
            buildeqlv();
        } else if ("MMPOINT".equalsIgnoreCase(picType)) {
            _txtheading.setText("Moisture Point Pictures For " + displayName + " ["+programName+"]");
            buildMMPointList();
        } else if ("DRYLEVEL".equalsIgnoreCase(picType)) {
            _txtheading.setText("Level Pictures For " + displayName + " ["+programName+"]");
            buildDryLevelDiv();
        }

    }

    /**
     * Runs when the dialog's window is attached, which follows the constructor, so DRYAREA, EQP
     * and MMPOINT rows are built a second time; each of those builders clears its list and removes
     * old views first, so rows are not doubled. DRYLEVEL is not rebuilt here.
     */
    @Override
    public void onAttachedToWindow() {

        if ("DRYAREA".equalsIgnoreCase(pictype)) {
            _txtheading.setText("Area Pictures For " + displayName + " ["+programName+"]");
            buildlv();
        } else if ("EQP".equalsIgnoreCase(pictype)) {
            _txtheading.setText("Equipment Pictures For " + displayName + " ["+programName+"]");
            buildeqlv();
        } else if ("MMPOINT".equalsIgnoreCase(pictype)) {
            _txtheading.setText("Moisture Point Pictures For " + displayName + " ["+programName+"]");
            buildMMPointList();
        }
    }

    /**
     * Starts the system camera with an output file whose path is built from _type, the loss name
     * and _id. resolveActivity returns null when no app handles ACTION_IMAGE_CAPTURE, in which
     * case nothing is started instead of startActivityForResult throwing
     * ActivityNotFoundException.
     */
    private void loadNativeCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(_act.getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // An IOException leaves photoFile null, so no camera is started and nothing is shown
            // to the user.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File

            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // Kept in a static field that outlives this dialog; the capture result goes to the
                // fragment because startActivityForResult is called on _act.
                _lastFilePath = photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                _act.startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);

            }
        }
    }

    public static String _lastFilePath;

    /**
     * A null loss makes loss.get_loss_nm() throw NullPointerException, which is not an IOException
     * and so passes through loadNativeCamera's catch.
     */
    private File createImageFile() throws IOException {
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

        String picfileName = ImageFileUtils.createvFilePath(_type, loss.get_loss_nm(), "IMAGE", ".jpg", _id);
        return new File(picfileName);

    }

    /**
     * Returns Build.VERSION.SDK_INT, the API level of the running device.
     */
    private int getBuildVersion() {
        int version = 0;
        version = Build.VERSION.SDK_INT;
        return version;
    }

    /**
     * Launches CustomCameraActivity for the parent given by the static _id and _type; both
     * branches of the version check create the same intent.
     */
    protected void startCameraActivity() {
        getNoteMessage();
        Intent intent = null;
        if (getBuildVersion() >= 21) {
            intent = new Intent(_act.getActivity(), CustomCameraActivity.class);
        } else {
            intent = new Intent(_act.getActivity(), CustomCameraActivity.class);
        }
        String parentId = getId();
        String parentType = getType();
        intent.putExtra("ParentId", parentId);
        intent.putExtra("ParentType", parentType);
        // Marks the camera screen as opened from "Readings".
        intent.putExtra("fromScreen", "Readings");

        if ("MMPOINT".equalsIgnoreCase(parentType)) {
            String title = "";

        }

        // The note is the path from the parent up to its level, as built by getNoteMessage().
        String lastNotes = getNoteMessage();
        intent.putExtra("lastNotes", lastNotes);

        // The file name is the note with its "->" separators turned into dots
        String fileName = "";
        if (StringUtil.isEmpty(lastNotes)) {
            fileName = "";
        } else {
            // For a note "L1->Kitchen" the file name becomes "L1.Kitchen"; a note with no "->" is
            // used unchanged.
            if (lastNotes.indexOf("->") >= 0) {
                fileName = lastNotes.replaceAll("->", ".");
            } else {
                fileName = lastNotes;
            }
        }
        // An empty note adds no fileName extra at all rather than an empty one.
        if (!StringUtil.isEmpty(fileName)) {
            intent.putExtra("fileName", fileName);
        }
        // Unlike loadCamera, this path leaves the dialog open after launching.
        Utils.changeActivity(_act.getActivity(), intent);
    }

    /**
     * Builds the location note for the static parent by walking from it up to its dry level. Any
     * exception is printed and the note built so far is returned; in the first four branches that
     * is the empty string because note is assigned only after every lookup succeeds.
     */
    private String getNoteMessage() {
        String note = "";
        try {
            // Build the note from the parent type: loss/dry level/dry area/MM point/equipment
            String parentType = getType();
            if ("LOSS".equalsIgnoreCase(parentType)) {
                note = "External";
            } else if ("DRYLEVEL".equalsIgnoreCase(parentType)) {
                // For a level the note is just its name, with StringUtil.toString applied to the
                // name.
                DryLevel fo = GenericDAO.getDryLevel(getId());
                note = StringUtil.toString(fo.get_level_nm());
            } else if ("DRYAREA".equalsIgnoreCase(parentType)) {
                DryArea fo = GenericDAO.getDryArea(getId(), "1");
                DryLevel dLevel = GenericDAO.getDryLevel((fo.get_parent_id_tx()));
                // Level "L1" and area "Kitchen" give "L1->Kitchen".
                note = dLevel.get_level_nm() + "->" + fo.get_area_nm();
            } else if ("MMPOINT".equalsIgnoreCase(parentType)) {
                MoistureMappingPoints mmPoint = GenericDAO.getMoisturePoint(getId(), "1");
                String floorId = mmPoint.get_parentId();
                String point_tx = mmPoint._point_tx;
                // The point's parent is a set-up floor object, whose parent is the area floor
                // object, whose parent is the dry level.
                FloorObject mmSetUp = GenericDAO.getFloorObject(floorId, "1");
                FloorObject area = GenericDAO.getFloorObject(mmSetUp.get_parentId());
                DryLevel dLevel = GenericDAO.getDryLevel((area.get_parentId()));
                // Level "L1", area "Kitchen", set-up "Setup A" and point "3" give
                // "L1->Kitchen->Setup A->MMPoint(3)".
                note = dLevel.get_level_nm() + "->" + area.get_name() + "->" + mmSetUp.get_name() + "->MMPoint(" + point_tx + ")";
            } else if ("EQP".equalsIgnoreCase(parentType)) {
                String _location = "";

                // A stored equipment note is used as it is; the path is rebuilt from the floor
                // object only when that note is empty.
                _location = GenericDAO.getCameraNoteMessageForEquipment(getId());
                if (StringUtil.isEmpty(_location)) {
                    FloorObject fo = GenericDAO.getFloorObject(getId());
                    if (fo != null) {
                        String parentId = fo.get_parentId();
                        // The parent id is first tried as a loss: equipment directly under the
                        // loss gives "External->name", otherwise a dry-level parent gives
                        // "levelName->name".
                        Loss loss = GenericDAO.getLoss(parentId, "1");
                        if (loss != null) {
                            note = "External";
                            note += "->" + fo.get_name();
                        } else {
                            DryLevel dryLevels = GenericDAO.getDryLevel(parentId);
                            if (dryLevels != null) {
                                note = dryLevels.get_level_nm();
                                note += "->" + fo.get_name();
                            }
                        }
                    }
                    // When neither a loss nor a level parent is found, the note falls back to
                    // "Equipment".
                    if (StringUtil.isEmpty(note)) {
                        note = "Equipment";
                    }
                } else {
                    note = _location;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return note;
    }

    /**
     * Returns the static _type, so every instance reports the same value.
     */
    public String getType() {
        return _type;
    }

    public String getId() {
        return _id;
    }

    /**
     * Set to 0 by the image click handler before a camera is started.
     */
    protected void setPictureMode(int mode) {
        this.picmode = mode;
    }

    /**
     * The value "APP" sends the image click handler to CustomCameraActivity; anything else,
     * including empty, uses the system camera.
     */
    private String getCameraType() {
        String camType = "";
        camType = GenericDAO.getCameraType();
        return camType;
    }

    /**
     * Builds one row per dry level, or per entity-query result, for DRYLEVEL pictures. It appends
     * to temppic1 as it stands; it is called only from the constructor, where temppic1 is still
     * the empty list it was initialised with.
     */
    private void buildDryLevelDiv() {
        if (!StringUtil.isEmpty(entityQry)) {
            // This local list shadows the field temppic used for equipment.
            ArrayList<AreaforPicture> temppic = new ArrayList<AreaforPicture>();
            temppic = GenericDAO.processEntityQryForArea(entityQry, Utils.getKeyValue("LOSSID"));
            for (AreaforPicture dl : temppic) {
                temppic1.add(dl);
            }
        } else {
            ArrayList<AreaforPicture> temppic = GenericDAO.getDryLevelsForPictureGuidline(Utils.getKeyValue("LOSSID"));
            for (AreaforPicture dl : temppic) {
                temppic1.add(dl);
            }
        }

        // areanm holds each row's display name at the same index as temppic1.
        int size = temppic1.size();
        String[] areanm = new String[size];
        int i = 0;
        for (AreaforPicture dl : temppic1) {
            areanm[i++] = dl.get_dname();
        }
        LinearLayout lstvwpic12 = (LinearLayout) findViewById(R.id.lstvwpic12);
        lstvwpic12.removeAllViews();
        if (size > 0) {
            for (i = 0; i < size; i++) {

                View lnrmain = null;
                this.getLayoutInflater();
                // Rows are inflated with no parent and added to lstvwpic12 below; removeAllViews
                // above drops any earlier rows first.
                lnrmain = _act.getLayoutInflater().inflate(R.layout.picguidelinerows, null);
                LinearLayout lnrguides = (LinearLayout) lnrmain.findViewById(R.id.guide);
                LinearLayout errorlnr = (LinearLayout) lnrmain.findViewById(R.id.LnrError);
                // Each row starts collapsed, with the error panel and picture strip hidden, until
                // the expand icon is tapped.
                errorlnr.setVisibility(View.GONE);
                final ImageView exp = (ImageView) lnrmain.findViewById(R.id.imageView2);
                final ImageView col = (ImageView) lnrmain.findViewById(R.id.imageView3);
                final LinearLayout lnrpicrow = (LinearLayout) lnrmain.findViewById(R.id.picRow);
                lnrpicrow.setVisibility(View.GONE);
                // exp and col swap with each other: expand shows picRow and the collapse icon, and
                // collapse reverses it. Both are final so the listeners can reach them.
                exp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        lnrpicrow.setVisibility(View.VISIBLE);
                        exp.setVisibility(View.GONE);
                        col.setVisibility(View.VISIBLE);

                    }
                });

                col.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        lnrpicrow.setVisibility(View.GONE);
                        col.setVisibility(View.GONE);
                        exp.setVisibility(View.VISIBLE);

                    }
                });
                LinearLayout lnrrow2 = (LinearLayout) lnrmain.findViewById(R.id.LnrRow2);
                // 4 is View.INVISIBLE, which keeps the second row's space in the layout, while 8
                // below is View.GONE, which removes the program name view from the layout.
                lnrrow2.setVisibility(4);
                ImageView img = (ImageView) lnrmain.findViewById(R.id.icon);
                img.setVisibility(4);
                TextView text = (TextView) lnrmain.findViewById(R.id.text1);
                text.setText(areanm[i]);
                TextView textProgName = (TextView) lnrmain.findViewById(R.id.textProgname);
                textProgName.setVisibility(8);

                LinearLayout picview = (LinearLayout) lnrmain.findViewById(R.id.picView);
                // The name must be set before this call because loadBitmaps appends the picture
                // count to the label's current text; projectid is passed as the guid key for the
                // picture lookup.
                loadBitmaps(projectid, pictype, piccode, picview, temppic1.get(i).get_id(), text);
                lstvwpic12.addView(lnrmain);

                // With id "a1b2" and name "Kitchen" the tag is "a1b2~Kitchen", which loadCamera
                // and showGallery split back into parts.
                final String editId = temppic1.get(i).get_id() + "~" + areanm[i];
                ImageView ivCam = (ImageView) lnrmain.findViewById(R.id.imageView1);
                ivCam.setTag(editId);
                final ImageView imgCamera = ivCam;
                imgCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCamera(imgCamera.getTag().toString());

                    }
                });

                ImageView ivGallery = (ImageView) lnrmain.findViewById(R.id.imageViewGal);
                ivGallery.setTag(editId);
                ivGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the camera icon's tag, which holds the same editId as ivGallery's.
                        showGallery(imgCamera.getTag().toString());

                    }
                });
            }
        } else {
            // An empty row list shows a single error row in place of any rows.
            TableRow tr = (TableRow) _act.getLayoutInflater().inflate(R.layout.guidelineeror, null);
            TextView text = (TextView) tr.findViewById(R.id.textView1);
            text.setText("Area information not found");
            lstvwpic12.addView(tr);
        }
    }

    /**
     * Builds rows for DRYAREA pictures: reloads the loss's dry levels, empties temppic1, then
     * collects area rows from the entity query or, level by level, from areaforPicture. Clearing
     * first keeps the rebuild from onAttachedToWindow from repeating rows.
     */
    private void buildlv() {
        _alvl = GenericDAO.getDryLevels(Utils.getKeyValue("LOSSID"), "1");
        if (temppic1 != null) {
            temppic1.clear();
        } else {
            temppic1 = new ArrayList<AreaforPicture>();
        }

        if (!StringUtil.isEmpty(entityQry)) {
            ArrayList<AreaforPicture> temppic = new ArrayList<AreaforPicture>();
            temppic = GenericDAO.processEntityQryForArea(entityQry, Utils.getKeyValue("LOSSID"));
            for (AreaforPicture dl : temppic) {
                temppic1.add(dl);
            }
        } else {
            // A null or empty level list leaves no rows, so only the "Area information not found"
            // row is shown.
            if (_alvl != null && _alvl.size() > 0) {
                for (DryLevel dl : _alvl) {
                    ArrayList<AreaforPicture> temppic = GenericDAO.areaforPicture(dl.get_guid_tx());
                    for (AreaforPicture dla : temppic) {
                        temppic1.add(dla);
                    }
                }
            }
        }

        int size = temppic1.size();
        String[] areanm = new String[size];
        int i = 0;
        for (AreaforPicture dl : temppic1) {
            areanm[i++] = dl.get_dname();
        }

        LinearLayout lstvwpic12 = (LinearLayout) findViewById(R.id.lstvwpic12);
        lstvwpic12.removeAllViews();
        if (size > 0) {
            for (i = 0; i < size; i++) {

                View lnrmain = null;
                this.getLayoutInflater();
                lnrmain = _act.getLayoutInflater().inflate(R.layout.picguidelinerows, null);
                LinearLayout lnrguides = (LinearLayout) lnrmain.findViewById(R.id.guide);
                LinearLayout errorlnr = (LinearLayout) lnrmain.findViewById(R.id.LnrError);
                errorlnr.setVisibility(View.GONE);
                final ImageView exp = (ImageView) lnrmain.findViewById(R.id.imageView2);
                final ImageView col = (ImageView) lnrmain.findViewById(R.id.imageView3);
                final LinearLayout lnrpicrow = (LinearLayout) lnrmain.findViewById(R.id.picRow);
                lnrpicrow.setVisibility(View.GONE);
                exp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        lnrpicrow.setVisibility(View.VISIBLE);
                        exp.setVisibility(View.GONE);
                        col.setVisibility(View.VISIBLE);

                    }
                });

                col.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        lnrpicrow.setVisibility(View.GONE);
                        col.setVisibility(View.GONE);
                        exp.setVisibility(View.VISIBLE);

                    }
                });
                LinearLayout lnrrow2 = (LinearLayout) lnrmain.findViewById(R.id.LnrRow2);
                lnrrow2.setVisibility(4);
                ImageView img = (ImageView) lnrmain.findViewById(R.id.icon);
                img.setVisibility(4);
                TextView text = (TextView) lnrmain.findViewById(R.id.text1);
                text.setText(areanm[i]);

                TextView textProgName = (TextView) lnrmain.findViewById(R.id.textProgname);
                textProgName.setVisibility(8);
                LinearLayout picview = (LinearLayout) lnrmain.findViewById(R.id.picView);
                // Each area's id is the parent used to select that row's stored pictures.
                loadBitmaps(projectid, pictype, piccode, picview, temppic1.get(i).get_id(), text);
                lstvwpic12.addView(lnrmain);

                final String editId = temppic1.get(i).get_id() + "~" + areanm[i];
                ImageView ivCam = (ImageView) lnrmain.findViewById(R.id.imageView1);
                ivCam.setTag(editId);
                final ImageView imgCamera = ivCam;
                imgCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCamera(imgCamera.getTag().toString());

                    }
                });

                ImageView ivGallery = (ImageView) lnrmain.findViewById(R.id.imageViewGal);
                ivGallery.setTag(editId);
                ivGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGallery(imgCamera.getTag().toString());

                    }
                });
            }
        } else {
            TableRow tr = (TableRow) _act.getLayoutInflater().inflate(R.layout.guidelineeror, null);

            TextView text = (TextView) tr.findViewById(R.id.textView1);
            text.setText("Area information not found");
            lstvwpic12.addView(tr);
        }
    }

    /**
     * The tag must hold "id~name". Trailing empty parts are kept by the split, so "abc~" gives an
     * empty note. The dialog is dismissed after the camera screen is launched.
     */
    private void loadCamera(String id) {
        Intent intent = new Intent(_act.getActivity(), CustomCameraActivity.class);
        // A tag with no "~" at all yields a one-element array, and reading arr[1] then throws
        // ArrayIndexOutOfBoundsException.
        String[] arr = id.split("~", -1);
        String parentId = arr[0];
        String lastNote = arr[1];
        intent.putExtra("ParentId", parentId);
        intent.putExtra("ParentType", pictype);
        intent.putExtra("TAG", piccode);

        String tagDisplayName = "";
        // Same display-name lookup as the constructor, repeated here so the camera screen receives
        // the tag text; a null loss is caught the same way and piccode is sent instead.
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        try {
            tagDisplayName = GenericDAO.getPictureTagDisplayName(loss.get_guid_tx(), pictype, loss.get_franid(),
                    loss.get_pri_acct_cd(), piccode).getDisplayText();
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent.putExtra("TAGDISPLAY", StringUtil.isEmpty(tagDisplayName) ? piccode : tagDisplayName);

        // A name in getNoteMessage(String) form such as "L1>Kitchen>Setup A>PT:3" becomes
        // "L1->Kitchen->Setup A->PT:3" for lastNotes.
        lastNote = lastNote.replaceAll(">", "->");
        intent.putExtra("lastNotes", lastNote);

        // The note above then becomes the file name "L1.Kitchen.Setup A.PT:3".
        lastNote = lastNote.replaceAll("->", ".");
        intent.putExtra("fileName", lastNote);

        Utils.changeActivity(_act.getActivity(), intent);
        // The dialog is closed once the camera screen has been launched.
        dismiss();

    }

    /**
     * Adds one 70dp tile per stored picture for this project, type, tag and parent to picview,
     * then appends the count to the row label. When a validation query with a non-zero id exists,
     * the count and its message are rendered in red through Html, so the label text is also read
     * as HTML.
     */
    private void loadBitmaps(String guid, String picType, String pictureTag, LinearLayout picview, String parentId,
            TextView avaliblePic) {
        String tempPath = "";
        Bitmap bitmap = null;
        ArrayList<LossPictures> avalibleLossPictures = GenericDAO.getLossPictures(guid, picType, pictureTag, parentId);

        if (avalibleLossPictures != null && !avalibleLossPictures.isEmpty()) {
            String textValueNew = avaliblePic.getText().toString();
            VAlidationQuery va = GenericDAO.getGenericwValidatonQry(projectid, pictureTag, picType, parentId, programId);
            // With no validation query or one with id 0, "Kitchen" and two pictures give the plain
            // label "Kitchen (2)".
            if (va == null) {
                avaliblePic.setText(avaliblePic.getText() + "" + " (" + avalibleLossPictures.size() + ")");
            } else if (va.get_id() == 0) {
                avaliblePic.setText(avaliblePic.getText() + "" + " (" + avalibleLossPictures.size() + ")");
            } else {
                int size = avalibleLossPictures.size();
                // A message "Need 3" becomes "Need 3}", so the label reads "Kitchen" followed by
                // red " (2) {Need 3}".
                String mgg = "}";
                mgg = va.get_meg() + mgg;
                avaliblePic.setText(Html.fromHtml(textValueNew + "<font color='red'> (" + size + ") {" + mgg + "</font>"));
            }
            for (final LossPictures lpt : avalibleLossPictures) {

                tempPath = lpt.get_picPath();
                // A picture record with no path gets a placeholder tile with its control panel
                // hidden and no click handler.
                if (StringUtil.isEmpty(tempPath)) {
                    bitmap = ThumbnailUtils.extractThumbnail(
                            BitmapFactory.decodeResource(_act.getResources(), R.drawable.picnotdownnloaded),
                            Utils.convertDpeqvPix(_act.getActivity(), 70), Utils.convertDpeqvPix(_act.getActivity(), 70));
                    LinearLayout llpicsdescription = (LinearLayout) _act.getLayoutInflater().inflate(R.layout.eqppicpicrow, null);
                    ((ImageView) llpicsdescription.findViewById(R.id.imageView11)).setImageBitmap(bitmap);
                    ((TableRow) llpicsdescription.findViewById(R.id.tableRowCPanel)).setVisibility(View.GONE);
                    picview.addView(llpicsdescription);
                } else if (Utils.isVideoFile(tempPath)) {
                    bitmap = Utils.getVideoImage(tempPath);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.convertDpeqvPix(_act.getActivity(), 70),
                            Utils.convertDpeqvPix(_act.getActivity(), 70));
                    int margin = Utils.convertDpeqvPix(_act.getActivity(), 10);
                    params.setMargins(margin, margin, margin, margin);
                    LinearLayout llpicsdescription = (LinearLayout) _act.getLayoutInflater().inflate(R.layout.eqppicpicrow, null);
                    final ImageView iv = (ImageView) llpicsdescription.findViewById(R.id.imageView11);
                    iv.setImageBitmap(bitmap);
                    iv.setTag(lpt.get_picPath());
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            File file = new File(iv.getTag().toString());
                            Uri uri = Uri.fromFile(file);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "video/mp4");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            Utils.changeActivity(_act.getActivity(), intent);
                        }
                    });

                    final ImageView imgPicEdit = (ImageView) llpicsdescription.findViewById(R.id.imgPicEdit);
                    // The edit icon shows a play image, and its tap goes to editSelectedPicture,
                    // which opens the video player for a video path.
                    imgPicEdit.setImageDrawable(_act.getResources().getDrawable(R.drawable.playvideosmall));
                    imgPicEdit.setTag(lpt.get_guid());
                    imgPicEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editSelectedPicture(imgPicEdit.getTag().toString(), picType);
                        }
                    });
                    picview.addView(llpicsdescription);
                } else {
                    // The full image is decoded and then scaled to a 70dp thumbnail; both the tile
                    // and the edit icon open editSelectedPicture with the picture's GUID.
                    Bitmap bitmapTemp = BitmapFactory.decodeFile(tempPath);
                    bitmap = ThumbnailUtils.extractThumbnail(bitmapTemp, Utils.convertDpeqvPix(_act.getActivity(), 70),
                            Utils.convertDpeqvPix(_act.getActivity(), 70));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.convertDpeqvPix(_act.getActivity(), 70),
                            Utils.convertDpeqvPix(_act.getActivity(), 70));
                    int margin = Utils.convertDpeqvPix(_act.getActivity(), 10);
                    params.setMargins(margin, margin, margin, margin);
                    LinearLayout llpicsdescription = (LinearLayout) _act.getLayoutInflater().inflate(R.layout.eqppicpicrow, null);
                    final ImageView iv = (ImageView) llpicsdescription.findViewById(R.id.imageView11);
                    iv.setImageBitmap(bitmap);
                    picview.addView(llpicsdescription);
                    iv.setTag(lpt.get_guid());
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editSelectedPicture(iv.getTag().toString(), picType);
                        }
                    });
                    final ImageView imgPicEdit = (ImageView) llpicsdescription.findViewById(R.id.imgPicEdit);
                    imgPicEdit.setImageDrawable(_act.getResources().getDrawable(R.drawable.editareas));
                    imgPicEdit.setTag(lpt.get_guid());
                    imgPicEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editSelectedPicture(imgPicEdit.getTag().toString(), picType);
                        }
                    });
                }
            }

        } else {
            // With no stored pictures the strip shows a single "no image" tile and the label count
            // is (0).
            final Bitmap notFound = ThumbnailUtils.extractThumbnail(
                    BitmapFactory.decodeResource(_act.getResources(), R.drawable.noimagefound),
                    Utils.convertDpeqvPix(_act.getActivity(), 70), Utils.convertDpeqvPix(_act.getActivity(), 70));
            LinearLayout llpicsdescription = (LinearLayout) _act.getLayoutInflater().inflate(R.layout.eqppicpicrow, null);
            ((ImageView) llpicsdescription.findViewById(R.id.imageView11)).setImageBitmap(notFound);
            ((TableRow) llpicsdescription.findViewById(R.id.tableRowCPanel)).setVisibility(View.GONE);
            picview.addView(llpicsdescription);
            String textValueNew = avaliblePic.getText().toString();
            VAlidationQuery va = GenericDAO.getGenericwValidatonQry(projectid, pictureTag, picType, parentId, programId);
            if (va == null) {
                avaliblePic.setText(avaliblePic.getText() + "" + " (0)");
            } else if (va.get_id() == 0) {
                avaliblePic.setText(avaliblePic.getText() + "" + " (0)");
            } else {
                String mgg = "}";
                mgg = va.get_meg() + mgg;
                // "Kitchen" with message "Need 3" reads "Kitchen" followed by red " (0) {Need 3}".
                avaliblePic.setText(Html.fromHtml(textValueNew + "<font color='red'> (0" + ") {" + mgg + "</font>"));
            }
        }
    }

    /**
     * Writes the static _id, so it changes the parent for every instance; startCameraActivity,
     * createImageFile and getNoteMessage read it.
     */
    public void setId(String id) {
        this._id = id;

    }

    private void editSelectedPicture(String id, String picType) {

        // id is the GUID of the selected picture
        String filePath = "";
        String message = "";
        // Only active rows match: a null ACTIVE counts as '1', and "true" in any letter case also
        // counts.
        LossPictures lp = GenericDAO.getPicturePath(
                "SELECT PIC_PATH,NOTE,TAG FROM LOSSPIC WHERE GUID_TX=? AND (IFNULL(ACTIVE,'1') ='1' OR UPPER(ACTIVE)='TRUE') ",
                id);
        if (lp != null) {
            filePath = lp.get_picPath();
            message = lp.get_notes();
        }

        // A missing row or an empty path shows a message and opens nothing.
        if (StringUtil.isEmpty(filePath)) {
            Utils.showSuccessMessage(_act.getActivity(), "Selected picture path not found!");
            return;
        }

        if (!Utils.isVideoFile(filePath)) {
            Intent intent = new Intent(_act.getActivity(), ImageAnnotateActivity.class);
            // The static zoom flag on ImageAnnotateActivity is set to false before every launch
            // from here.
            ImageAnnotateActivity._zoomIn = false;
            // Coordinates from the picture file are passed as strings, with "0" for both when none
            // are returned.
            float arr[] = Utils.getLatLon(filePath);
            if (arr != null && arr.length > 0) {
                intent.putExtra("latitude", String.valueOf(arr[0]));
                intent.putExtra("longitude", String.valueOf(arr[1]));
            } else {
                intent.putExtra("latitude", "0");
                intent.putExtra("longitude", "0");
            }
            intent.putExtra("ImagePath", filePath);
            intent.putExtra("Edit", "true");
            int bitMapOrientation = Utils.getBitmapOrientation(filePath);
            intent.putExtra("orientation", bitMapOrientation);
            // This check runs after the intent is filled; on failure it returns with the dialog
            // still open and nothing launched.
            if (StringUtil.isEmpty(id) || StringUtil.isEmpty(picType)) {
                Utils.showToast(_act.getActivity(), "Failed to proceed as parent node information is not available." +
                        "\n Please select a node and try again.");
                return;
            }
            intent.putExtra("Id", id);
            intent.putExtra("Type", picType);
            intent.putExtra("lossPicNotes", message);
            intent.putExtra("imposeTime", false);
            // lp cannot be null here, because a null lp leaves filePath empty and the method would
            // have returned above.
            intent.putExtra("TAG", lp.get_tag());
            intent.putExtra("IMAGE_GUID", id);
            Utils.changeActivity(_act.getActivity(), intent);
            dismiss();
        } else {
            // A failure to open the video is reported with a toast. Because dismiss() follows
            // startActivity, the dialog then stays open.
            try {
                File file = new File(filePath);
                Uri uri = Uri.fromFile(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "video/mp4");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started directly on the fragment rather than through Utils.changeActivity.
                _act.startActivity(intent);
                dismiss();
            } catch (Throwable th) {
                Utils.showToast(_act.getActivity(), "Unable to open the selected video.");
            }
        }
    }

    /**
     * Builds a moisture point path with ">" separators and a "PT:" prefix, such as
     * "L1>Kitchen>Setup A>PT:3"; loadCamera turns that form into "->" notes. Any failing lookup,
     * including a null record, returns the empty string.
     */
    private String getNoteMessage(String id) {

        String note = "";
        try {
            MoistureMappingPoints mmPoint = GenericDAO.getMoisturePoint(id, "1");
            String floorId = mmPoint.get_parentId();
            String point_tx = mmPoint._point_tx;
            FloorObject mmSetUp = GenericDAO.getFloorObject(floorId, "1");
            FloorObject area = GenericDAO.getFloorObject(mmSetUp.get_parentId());
            DryLevel dLevel = GenericDAO.getDryLevel((area.get_parentId()));
            note = dLevel.get_level_nm() + ">" + area.get_name() + ">" + mmSetUp.get_name() + ">PT:" + point_tx;
        } catch (Exception e) {
            note = "";
        }
        return note;
    }

    /**
     * Builds rows for MMPOINT pictures from the entity query or from the loss's moisture points,
     * clearing tempMptPic first so the rebuild in onAttachedToWindow does not repeat rows.
     */
    private void buildMMPointList() {
        if (tempMptPic != null) {
            tempMptPic.clear();
        } else {
            tempMptPic = new ArrayList<AreaforPicture>();
        }

        if (!StringUtil.isEmpty(entityQry)) {
            ArrayList<AreaforPicture> temppic = new ArrayList<AreaforPicture>();
            temppic = GenericDAO.processEntityQryForArea(entityQry, Utils.getKeyValue("LOSSID"));
            for (AreaforPicture dl : temppic) {
                tempMptPic.add(dl);
            }
        } else {
            ArrayList<AreaforPicture> temppic = GenericDAO.getMMPointsForPicGuideLineByLossId(Utils.getKeyValue("LOSSID"));
            // A null result from the lookup is allowed here and leaves the list empty, which leads
            // to the error row below.
            if (temppic != null && temppic.size() > 0) {
                for (AreaforPicture dla : temppic) {
                    tempMptPic.add(dla);
                }
            }
        }

        int size = tempMptPic.size();
        String[] areanm = new String[size];
        int i = 0;
        for (AreaforPicture dl : tempMptPic) {
            areanm[i++] = dl.get_dname();
        }

        LinearLayout lstvwpic12 = (LinearLayout) findViewById(R.id.lstvwpic12);
        lstvwpic12.removeAllViews();
        if (size > 0) {
            for (i = 0; i < size; i++) {

                View lnrmain = null;
                this.getLayoutInflater();
                lnrmain = _act.getLayoutInflater().inflate(R.layout.picguidelinerows, null);
                LinearLayout lnrguides = (LinearLayout) lnrmain.findViewById(R.id.guide);
                LinearLayout errorlnr = (LinearLayout) lnrmain.findViewById(R.id.LnrError);
                errorlnr.setVisibility(View.GONE);
                final ImageView exp = (ImageView) lnrmain.findViewById(R.id.imageView2);
                final ImageView col = (ImageView) lnrmain.findViewById(R.id.imageView3);
                final LinearLayout lnrpicrow = (LinearLayout) lnrmain.findViewById(R.id.picRow);
                lnrpicrow.setVisibility(View.GONE);
                exp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        lnrpicrow.setVisibility(View.VISIBLE);
                        exp.setVisibility(View.GONE);
                        col.setVisibility(View.VISIBLE);

                    }
                });

                col.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        lnrpicrow.setVisibility(View.GONE);
                        col.setVisibility(View.GONE);
                        exp.setVisibility(View.VISIBLE);

                    }
                });
                LinearLayout lnrrow2 = (LinearLayout) lnrmain.findViewById(R.id.LnrRow2);
                lnrrow2.setVisibility(4);
                ImageView img = (ImageView) lnrmain.findViewById(R.id.icon);
                img.setVisibility(4);
                TextView text = (TextView) lnrmain.findViewById(R.id.text1);
                text.setText(areanm[i]);

                TextView textProgName = (TextView) lnrmain.findViewById(R.id.textProgname);
                textProgName.setVisibility(8);
                LinearLayout picview = (LinearLayout) lnrmain.findViewById(R.id.picView);
                // Each moisture point's id is the parent used to select its stored pictures and to
                // tag its camera button.
                loadBitmaps(projectid, pictype, piccode, picview, tempMptPic.get(i).get_id(), text);
                lstvwpic12.addView(lnrmain);

                final String editId = tempMptPic.get(i).get_id() + "~" + areanm[i];
                ImageView ivCam = (ImageView) lnrmain.findViewById(R.id.imageView1);
                ivCam.setTag(editId);
                final ImageView imgCamera = ivCam;
                imgCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCamera(imgCamera.getTag().toString());

                    }
                });

                ImageView ivGallery = (ImageView) lnrmain.findViewById(R.id.imageViewGal);
                ivGallery.setTag(editId);
                ivGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGallery(imgCamera.getTag().toString());

                    }
                });

            }
        } else {
            TableRow tr = (TableRow) _act.getLayoutInflater().inflate(R.layout.guidelineeror, null);

            TextView text = (TextView) tr.findViewById(R.id.textView1);
            // Shown as the only row when no moisture points are found.
            text.setText("Moisture Point information not found");
            lstvwpic12.addView(tr);
        }
    }

    /**
     * Acts only when _act is a PicguideLineFragment: it passes the parent id, type and tag through
     * the fragment's fields and then calls loadGallery, so the fields must be set first. For other
     * fragments the tap does nothing, and the dialog stays open either way.
     */
    private void showGallery(String id) {
        if (_act != null && _act instanceof PicguideLineFragment) {
            PicguideLineFragment picGuideFrag = (PicguideLineFragment) _act;
            if (picGuideFrag != null) {
                // Only arr[0] is used, so a tag without a name part still works here.
                String[] arr = id.split("~");
                picGuideFrag.parentId = arr[0];
                picGuideFrag.parentType = pictype;
                picGuideFrag._tag = piccode;
                picGuideFrag.loadGallery();
            }
        }
    }

    /**
     * Builds rows for EQP pictures: for each dry level, each area from getDryAreasForMM, then each
     * equipment row from areaEquipmentforPicture, flattened into the field temppic in that nesting
     * order. The entity query, when given, replaces this walk.
     */
    private void buildeqlv() {
        _alvl = GenericDAO.getDryLevels(Utils.getKeyValue("LOSSID"), "1");
        if (temppic != null) {
            temppic.clear();
        } else {
            temppic = new ArrayList<AreaforPicture>();
        }
        if (!StringUtil.isEmpty(entityQry)) {
            // The local list shadows the field, which is why the loop adds through this.temppic.
            ArrayList<AreaforPicture> temppic = new ArrayList<AreaforPicture>();
            temppic = GenericDAO.processEntityQryForArea(entityQry, Utils.getKeyValue("LOSSID"));
            for (AreaforPicture dl : temppic) {
                this.temppic.add(dl);
            }
        } else {
            if (_alvl != null && _alvl.size() > 0) {
                for (DryLevel dl : _alvl) {
                    ArrayList<DryArea> arr = GenericDAO.getDryAreasForMM(dl.get_guid_tx());
                    for (DryArea t : arr) {
                        AreaforPicture area = new AreaforPicture();
                        ArrayList<AreaforPicture> temppic = GenericDAO.areaEquipmentforPicture(t.get_guid_tx());
                        for (AreaforPicture dla : temppic) {
                            this.temppic.add(dla);
                        }
                    }
                }
            }
        }
        int size = temppic.size();
        String[] areanm = new String[size];
        int i = 0;
        for (AreaforPicture dl : temppic) {
            areanm[i++] = dl.get_dname();
        }

        LinearLayout lstvwpic12 = (LinearLayout) findViewById(R.id.lstvwpic12);
        lstvwpic12.removeAllViews();
        if (size > 0) {
            for (i = 0; i < size; i++) {

                View lnrmain = null;
                this.getLayoutInflater();
                lnrmain = _act.getLayoutInflater().inflate(R.layout.picguidelinerows, null);
                LinearLayout lnrguides = (LinearLayout) lnrmain.findViewById(R.id.guide);
                LinearLayout errorlnr = (LinearLayout) lnrmain.findViewById(R.id.LnrError);
                errorlnr.setVisibility(View.GONE);
                final ImageView exp = (ImageView) lnrmain.findViewById(R.id.imageView2);
                final ImageView col = (ImageView) lnrmain.findViewById(R.id.imageView3);
                final LinearLayout lnrpicrow = (LinearLayout) lnrmain.findViewById(R.id.picRow);
                lnrpicrow.setVisibility(View.GONE);
                exp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        lnrpicrow.setVisibility(View.VISIBLE);
                        exp.setVisibility(View.GONE);
                        col.setVisibility(View.VISIBLE);

                    }
                });

                col.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        lnrpicrow.setVisibility(View.GONE);
                        col.setVisibility(View.GONE);
                        exp.setVisibility(View.VISIBLE);

                    }
                });
                LinearLayout lnrrow2 = (LinearLayout) lnrmain.findViewById(R.id.LnrRow2);
                lnrrow2.setVisibility(4);
                ImageView img = (ImageView) lnrmain.findViewById(R.id.icon);
                img.setVisibility(4);
                TextView text = (TextView) lnrmain.findViewById(R.id.text1);
                text.setText(areanm[i]);

                TextView textProgName = (TextView) lnrmain.findViewById(R.id.textProgname);
                textProgName.setVisibility(8);

                LinearLayout picview = (LinearLayout) lnrmain.findViewById(R.id.picView);
                // Each equipment row's id is the parent used to select its stored pictures.
                loadBitmaps(projectid, pictype, piccode, picview, temppic.get(i).get_id(), text);
                lstvwpic12.addView(lnrmain);

                final String editId = temppic.get(i).get_id() + "~" + areanm[i];
                ImageView ivCam = (ImageView) lnrmain.findViewById(R.id.imageView1);
                ivCam.setTag(editId);
                final ImageView imgCamera = ivCam;
                imgCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCamera(imgCamera.getTag().toString());

                    }
                });

                ImageView ivGallery = (ImageView) lnrmain.findViewById(R.id.imageViewGal);
                ivGallery.setTag(editId);
                ivGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGallery(imgCamera.getTag().toString());

                    }
                });

            }
        } else {
            TableRow tr = (TableRow) _act.getLayoutInflater().inflate(R.layout.guidelineeror, null);

            TextView text = (TextView) tr.findViewById(R.id.textView1);
            // Shown as the only row when no equipment is found.
            text.setText("Equipment information not found");
            lstvwpic12.addView(tr);
        }
    }

    /**
     * Handles taps on image views; here only _ivClose is registered. Any other image view would
     * set picture mode 0 and start the app or system camera according to getCameraType.
     */
    class ImageClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final ImageView iv = (ImageView) v;
            if (iv == _ivClose) {
                // On close, a PictureFragmentActivity host has its static guidFrag.wd reference
                // cleared when set, before the dialog is dismissed.
                if (_act instanceof PictureFragmentActivity) {
                    PictureFragmentActivity activity = (PictureFragmentActivity) _act;
                    if (activity != null && PictureFragmentActivity.guidFrag != null && PictureFragmentActivity.guidFrag.wd != null) {
                        PictureFragmentActivity.guidFrag.wd = null;
                    }
                }
                dismiss();
            } else {
                setPictureMode(0);
                // "APP" in any letter case uses the app's camera screen; anything else uses the
                // system camera.
                if ("APP".equalsIgnoreCase(getCameraType())) {
                    startCameraActivity();
                } else // load native cam
                {
                    loadNativeCamera();
                }
            }
        }
    }
}
