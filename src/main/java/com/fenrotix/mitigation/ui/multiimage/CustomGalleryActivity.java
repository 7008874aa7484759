/*
 * Lets the user pick pictures from device storage and attach copies of them to a parent record of
 * the current loss. On creation it builds a folder list with an entry for image files directly in
 * the external storage root, followed by one entry per MediaStore bucket, each labelled with its
 * picture count. Choosing a folder starts a background task that loads that folder's thumbnails
 * into the grid. The grid adapter is handed the shared selectedCheckBoxes list, and the tags of
 * those boxes are read back as file paths. The apply button copies each chosen file under a new
 * GUID, stamps date details and EXIF text on it, and inserts a row into the LOSSPIC table. Parent
 * id, type, notes and tag come from the launching intent and must be read before the header text
 * or any row is built.
 */
package com.fenrotix.mitigation.ui.multiimage;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.SelectableListAdapterForActivity;
import com.fenrotix.mitigation.StateListItem;
import com.fenrotix.mitigation.beans.DatesInfo;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.ImageFileUtils;
import com.fenrotix.mitigation.util.ImageUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomGalleryActivity extends Activity {

    /**
     * One entry per folder shown in the list; its index is also the row position in lvFolder and
     * the index into _sil. The root entry comes first only when the root holds at least one
     * accepted image file.
     */
    private ArrayList<ImageModel> al_images = new ArrayList<ImageModel>();
    private GridView grdView;
    private Button btnApply;
    private ListView lvFolder = null;
    private ProgressBar progBar;
    public String _selectedNodeId = "";
    /**
     * Shared with the grid adapter; savePicturesAndReturn and getFolderAndCount read each box's
     * tag as an absolute image file path.
     */
    private ArrayList<CheckBox> selectedCheckBoxes = new ArrayList<CheckBox>();

    private String pictureNotes;
    private ImageButton ibBack;
    /**
     * Both set by populateGrid; resetNodeText uses selectedNodePosition to index al_images and
     * _sil.
     */
    public String selectedFolder;
    public int selectedNodePosition;
    /**
     * Scratch flag for getImagesFromMedaStore, telling whether the current row's bucket already
     * has an entry in al_images.
     */
    private boolean boolean_folder;

    /**
     * Rebuilt by resetNodeText; keys are a folder's last path segment or MAIN_STORAGE, values are
     * counts of chosen pictures.
     */
    HashMap<String, Integer> folderAndCount = new HashMap<String, Integer>();

    private SelectableListAdapterForActivity sla;
    /**
     * Row labels for lvFolder, one per al_images entry; resetNodeText replaces the element at the
     * selected position to show a selection count.
     */
    private StateListItem[] _sil;
    /**
     * Label shown in place of the external storage root path, in both list labels and count keys.
     */
    private static final String MAIN_STORAGE = "Main Storage";

    private String parentType, parentId;

    private TextView tvHeaderText, tvLossHeaderText, tvPicCount;

    private String _tag;

    /**
     * setIntentParamsToProperties must run before the header is set, because getNoteMessage reads
     * parentType and parentId. The folder list must be populated before the first grid load,
     * because populateGrid indexes al_images.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.treeandgridview);
        setIntentParamsToProperties();
        grdView = (GridView) findViewById(R.id.imageGrid);
        btnApply = (Button) findViewById(R.id.button2);
        progBar = (ProgressBar) findViewById(R.id.progressBar);
        tvLossHeaderText = (TextView) findViewById(R.id.textView13);
        tvHeaderText = (TextView) findViewById(R.id.textView15);
        tvPicCount = (TextView) findViewById(R.id.textView14);
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicturesAndReturn();
            }
        });

        ibBack = (ImageButton) findViewById(R.id.back);
        ibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        tvHeaderText.setText("Adding Pictures to:" + getNoteMessage());
        // The loss is looked up by the LOSSID key value; the header shows its number and owner
        // name.
        Loss lss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        tvLossHeaderText.setText("Loss#" + lss.get_loss_nm() + " {" + "Owner:" + lss.Name() + "}");

        lvFolder = (ListView) findViewById(R.id.lstViewPic);
        // Only the count text takes effect here: al_images is still empty, so the label refresh
        // inside throws and notifyCountChange swallows it.
        notifyCountChange(0);
        poplateList();

        lvFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                highlightSelectedListItem(position);
                // Row 0 is always passed as MAIN_STORAGE; other rows pass the bucket name stored
                // in their entry. The row position doubles as the al_images index.
                final String selectedFolder = position == 0 ? MAIN_STORAGE : al_images.get(position).getStr_folder();
                populateGrid(position, selectedFolder);
            }
        });

        // Loads the first folder at start-up; its name is shown as MAIN_STORAGE only when the
        // entry's folder equals the root path.
        if (al_images != null && al_images.size() > 0) {
            populateGrid(0, Environment.getExternalStorageDirectory().toString()
                    .equalsIgnoreCase(al_images.get(0).getStr_folder()) ? MAIN_STORAGE : al_images.get(0).getStr_folder());
            lvFolder.setSelection(0);
            highlightSelectedListItem(0);
        }
    }

    /**
     * Clears the flag on every item, then sets it on position, which must be a valid index into
     * _sil. Example: with three rows and position 2, rows 0 and 1 end false and row 2 ends true.
     */
    private void highlightSelectedListItem(int position) {
        int len = _sil.length;
        for (int i = 0; i < len; i++) {
            _sil[i].isItemSelected = false;
        }

        sla.notifyDataSetChanged();
        _sil[position].isItemSelected = true;
        sla.notifyDataSetChanged();
    }

    /**
     * Rebuilds al_images from two sources and then derives _sil from it, so both arrays have the
     * same length and order. Labels take the form name{count}: a root holding 3 images gives "Main
     * Storage{3}", and a bucket "Camera" with 12 images gives "Camera{12}".
     */
    private void poplateList() {
        ArrayList<String> f = new ArrayList<String>();
        al_images.clear();

        // The root entry stores the full root path as its folder, unlike bucket entries, which
        // store the bucket display name.
        ImageModel im = new ImageModel();
        im.setStr_folder(Environment.getExternalStorageDirectory().toString());
        String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().toString();
        File targetDirector = new File(ExternalStorageDirectoryPath);

        // Lists only the top level of the root, through ImageFileFilter; a null result, for
        // example when the directory is unreadable, means no root entry is added.
        File[] files = targetDirector.listFiles(new ImageFileFilter());
        if (files != null && files.length > 0) {
            ArrayList<String> list = new ArrayList<String>();
            for (File file : files) {
                list.add(file.getAbsolutePath());
            }

            im.setAl_imagepath(list);
            al_images.add(im);
        }

        // Appends the MediaStore buckets after the root entry, so the root keeps index 0 whenever
        // it exists.
        getImagesFromMedaStore();
        int indx = 0;
        _sil = new StateListItem[al_images.size()];
        for (ImageModel imm : al_images) {
            String label = StringUtil.toString((Environment.getExternalStorageDirectory().toString()
                    .equalsIgnoreCase(imm.getStr_folder()) ? MAIN_STORAGE : imm.getStr_folder())
                    + "{" + imm.getAl_imagepath().size() + "}");
            _sil[indx] = new StateListItem(label, String.valueOf(indx));
            indx++;
        }

        sla = new SelectableListAdapterForActivity(this, null, _sil, false);
        lvFolder.setAdapter(sla);
    }

    /**
     * Each extra is read in its own try block, so a missing bundle or key leaves that field null
     * without stopping the remaining reads. A null parentId or parentType later blocks row inserts
     * in savePictureInTable.
     */
    private void setIntentParamsToProperties() {
        Intent intent = getIntent();
        try
        {
            parentId = intent.getExtras().getString("ParentId");
        }
        catch (Exception e)
        {
        }
        try
        {
            parentType = intent.getExtras().getString("ParentType");
        }
        catch (Exception e)
        {
        }
        try
        {
            pictureNotes = intent.getExtras().getString("lastNotes");
        }
        catch (Exception e)
        {
        }

        try
        {
            _tag = getIntent().getExtras().getString("TAG");
        }
        catch (Throwable e)
        {
        }

    }

    /**
     * Consumes Back only; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Ends the screen with RESULT_CANCELED and an empty intent, whether it is reached through the
     * back button or the Back key.
     */
    private void goBack() {
        Intent i = new Intent();
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }

    /**
     * Handles each chosen box in turn. Boxes with no tag are skipped, as are files that are
     * missing or unreadable. A row is saved only when the copied file exists afterwards, because
     * copyFile returns its destination path even when the copy failed.
     */
    private void savePicturesAndReturn() {
        for (CheckBox cb : selectedCheckBoxes) {
            if (cb.getTag() == null)
            {
                continue;
            }
            String filePath = cb.getTag().toString();

            File f = new File(filePath);

            if (f.exists() && f.canRead()) {

                String guidStr = StringUtil.getGuid();
                // guidStr names both the table row and the EXIF text, so the copy and its row
                // share the same GUID.
                String strDestPath = this.copyFile(filePath, guidStr, "jpg");
                File destFile = new File(strDestPath);

                if (destFile.exists()) {

                    // Extract date details
                    List<DatesInfo> dateFromImage = ImageFileUtils.extractDateDetailsFromSelectedImage(filePath);
                    // Dates are drawn onto the copy only when some were extracted; the copy is
                    // overwritten only when a bitmap was produced. Otherwise the unchanged copy is
                    // kept.
                    if (!dateFromImage.isEmpty()) {

                        Bitmap bmpFileDetailEmbededImage = ImageUtils.embedDateDetailsOnImage(
                                getApplicationContext(), strDestPath, dateFromImage);

                        if (bmpFileDetailEmbededImage != null) {
                            ImageFileUtils.overwriteImage(destFile, bmpFileDetailEmbededImage);
                        }
                    }

                    // The date status is passed as "1" on every call from here, and the location
                    // is read from the source file rather than from the copy.
                    savePictureInTable(strDestPath, guidStr, Utils.getLatLon(filePath), "1");
                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID")); // update time stamp

                    // A failure to write EXIF text is ignored; by this point the row is already
                    // inserted.
                    try {
                        Utils.setImageDescriptionExifInfo(strDestPath, new StringUtil()
                                .getFormmatedPicInfo(parentId, guidStr, Utils.getKeyValue("LOSSID")), parentType,
                                guidStr);
                    } catch (Exception e) {
                    }
                }
            }
        }
        finish();
    }

    /**
     * Inserts one LOSSPIC row describing a copied picture. No row is written when parentId or
     * parentType is empty; the user gets a toast instead. latAndLon must have at least two
     * elements, latitude first.
     */
    private void savePictureInTable(String filePath, String guid, float[] latAndLon, String dateStatus) {
        ContentValues cv = new ContentValues();
        if (StringUtil.isEmpty(this.parentId)) {
            Utils.showToast(this, "Failed to save image as parent node information is not available.");
            return;
        }
        if (StringUtil.isEmpty(this.parentType)) {
            Utils.showToast(this, "Failed to save image as parent node information is not available.");
            return;
        }
        cv.put("PARENT_ID_TX", this.parentId);
        cv.put("PARENT_TYPE", this.parentType);
        cv.put("GUID_TX", guid);
        // One UTC string feeds two columns: CREATION_DT holds it as text, and TIMESTAMP holds the
        // same instant converted to epoch milliseconds.
        String utcDate = StringUtil.getUTCTime2();
        cv.put("TIMESTAMP", DateUtil.convertToDate(utcDate).getTime());

        cv.put("PIC_PATH", filePath);
        cv.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
        cv.put("ISUPLOADED", "0");
        cv.put("ISSKETCHPAD", "0");
        cv.put("ACTIVE", "1");
        cv.put("IMG_LAT", latAndLon[0]);
        cv.put("IMG_LON", latAndLon[1]);
        cv.put("ISDATESAVED", dateStatus);
        cv.put("NOTE", getNoteMessage());
        cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("CREATION_DT", utcDate);
        cv.put("MEDIA_TYPE", 0);
        // TAG is written only when the intent supplied a non-empty tag; otherwise the column is
        // left out of the insert.
        if (!StringUtil.isEmpty(_tag))
            cv.put("TAG", StringUtil.toString(this._tag));
        // Insert failures are swallowed, so the caller cannot tell whether the row was stored.
        try {
            DBInitializer.getDbHelper().insertRow("LOSSPIC", cv);
        } catch (Throwable e) {
        }

    }

    /**
     * Builds a breadcrumb naming the parent record, used in the header and in each row's NOTE.
     * Example: a DRYAREA whose level is "Basement" and whose area is "Kitchen" gives
     * "Basement->Kitchen". An unknown type gives "", and so does any exception, such as a lookup
     * that returns null.
     */
    private String getNoteMessage() {
        String message = "";
        try {
            if ("LOSS".equalsIgnoreCase(parentType)) {
                message = "External";
            } else if ("DRYLEVEL".equalsIgnoreCase(parentType)) {
                DryLevel dl = GenericDAO.getDryLevel(parentId);
                message = StringUtil.toString(dl.get_level_nm());

            } else if ("DRYAREA".equalsIgnoreCase(parentType)) {
                DryArea da = GenericDAO.getDryArea(parentId, "1");
                message = GenericDAO.getDryLevel(da.get_parent_id_tx()).get_level_nm() + "->" + da.get_area_nm();

            } else if ("MMPOINT".equalsIgnoreCase(parentType)) {
                // Walks upward from the point: point, child floor object, parent floor object, dry
                // level. The result reads level->parent->child->MMPoint(point).
                MoistureMappingPoints mmp = GenericDAO.getMoisturePoint(parentId, "1");
                String mmPARENTID = mmp.get_parentId();
                String mmPOINT = mmp._point_tx;
                FloorObject child_level = GenericDAO.getFloorObject(mmPARENTID, "1");
                FloorObject parent_level = GenericDAO.getFloorObject(child_level.get_parentId());
                message = GenericDAO.getDryLevel(parent_level.get_parentId()).get_level_nm() + "->" + parent_level.get_name()
                        + "->" + child_level.get_name() + "->" + "MMPoint(" + mmPOINT + ")";

            } else if ("EQP".equalsIgnoreCase(parentType)) {
                // A stored equipment message takes priority. Otherwise the result starts as
                // "Equipment" and becomes "External->name" when the object's parent is a loss, or
                // "level->name" when the parent is a dry level.
                message = GenericDAO.getCameraNoteMessageForEquipment(parentId);
                if (StringUtil.isEmpty(message)) {
                    FloorObject fo = GenericDAO.getFloorObject(parentId);
                    message = "Equipment";
                    if (fo != null) {
                        String eqp_parent_id = fo.get_parentId();
                        Loss loss = GenericDAO.getLoss(eqp_parent_id, "1");

                        if (loss != null) {
                            message = "External->" + fo.get_name();
                        } else {
                            DryLevel dl = GenericDAO.getDryLevel(eqp_parent_id);
                            if (dl != null) {
                                message = dl.get_level_nm() + "->" + fo.get_name();
                            }
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            message = "";
        }

        return message;
    }

    /**
     * The destination path is derived from the parent type, the loss number, the "IMAGE" kind, a
     * .jpg extension and the parent id.
     */
    private String buildFileName() {
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

        return ImageFileUtils.createvFilePath(parentType, loss.get_loss_nm(), "IMAGE", ".jpg", this.parentId);
    }

    /**
     * Copies the source into the destination path from buildFileName and writes EXIF text on the
     * copy. The whole file is read into a buffer sized by its length cast to int. Every exception
     * is swallowed and the destination path is returned either way, so callers check that the file
     * exists.
     */
    private String copyFile(String fileName, String guidStr, String ext) {
        // Characters that replaceInvalidChar treats as invalid are replaced before the path is
        // used.
        String destFilePath = Utils.replaceInvalidChar(buildFileName());

        try {
            File srcFile = new File(fileName);
            byte[] tempData = new byte[(int) srcFile.length()];
            try (FileInputStream fiStream = new FileInputStream(srcFile)) {
                fiStream.read(tempData);
            }

            try (FileOutputStream foStreamFromCacheLocation = new FileOutputStream(destFilePath)) {
                foStreamFromCacheLocation.write(tempData);
                foStreamFromCacheLocation.flush();
            } catch (Exception e) {
                // A copy that failed part way is removed, so the caller does not save it as a picture.
                new File(destFilePath).delete();
                throw e;
            }
            // The EXIF text is written only after a complete write, because a failed write throws
            // past this call.
            Utils.setImageDescriptionExifInfo(destFilePath, new StringUtil().getFormmatedPicInfo1(
                            this.parentType, guidStr, Utils.getKeyValue("LOSSID"), this.parentId),
                    this.parentId, guidStr);
        } catch (Exception e) {

        }
        return destFilePath;
    }


    private void buildTreeViewNode(TreeViewList treeViewList, ArrayList<NodeInfo> nodes, int selectedNodeIndex) {
        new TreeViewUtils(this, treeViewList, nodes, selectedNodeIndex).setTreeViewAdapter();
    }

    /**
     * Queries MediaStore for each image's path and bucket name, sorted by bucket name in
     * descending order, and groups the rows into al_images by bucket name. Example: two readable
     * rows in bucket "Camera" with no existing entry give one new entry holding both paths. The
     * same list is also returned.
     */
    public ArrayList<ImageModel> getImagesFromMedaStore() {
        Uri uri;
        Cursor cursor;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        int column_index_folder_name, column_index_data;
        String absolutePathOfImage = null;
        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        final String orderBy = MediaStore.Images.Media.BUCKET_DISPLAY_NAME;

        cursor = getApplicationContext().getContentResolver().query(uri, projection, null,
                null, orderBy + " DESC");

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int folderPos = 0;
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);
            Log.e("col", absolutePathOfImage);

            String subFolder = new File(absolutePathOfImage).getParent();
            File f = new File(absolutePathOfImage);
            // Rows are skipped when the file is missing or unreadable, when the bucket name is
            // empty, or when the file sits directly in the root; root files are covered by the
            // entry poplateList builds.
            if (!(f.exists() && f.canRead())) {
                continue;
            }
            if (StringUtil.isEmpty(cursor.getString(column_index_folder_name)))
            {
                continue;
            }
            if (subFolder.equalsIgnoreCase(Environment.getExternalStorageDirectory().toString())) {
                continue;
            }
            Log.e("col", cursor.getString(column_index_folder_name));


            // Bucket names are compared by exact equality with each entry's folder; on a match,
            // folderPos records the index of that entry.
            for (int i = 0; i < al_images.size(); i++) {
                if (al_images.get(i).getStr_folder().equals(cursor.getString(column_index_folder_name))) {
                    boolean_folder = true;
                    folderPos = i;
                    break;
                } else {
                    boolean_folder = false;
                }
            }


            if (boolean_folder) {
                ArrayList<String> al_path = new ArrayList<String>();
                // The existing path list is copied, extended by one path and set back, so the
                // entry ends with a new list object.
                al_path.addAll(al_images.get(folderPos).getAl_imagepath());
                al_path.add(absolutePathOfImage);
                al_images.get(folderPos).setAl_imagepath(al_path);

            } else {
                ArrayList<String> al_path = new ArrayList<String>();
                al_path.add(absolutePathOfImage);
                ImageModel obj_model = new ImageModel();
                obj_model.setStr_folder(cursor.getString(column_index_folder_name));
                obj_model.setAl_imagepath(al_path);

                al_images.add(obj_model);

            }

        }
        cursor.close();

        for (int i = 0; i < al_images.size(); i++) {
            Log.e("FOLDER", al_images.get(i).getStr_folder());
            for (int j = 0; j < al_images.get(i).getAl_imagepath().size(); j++) {
                Log.e("FILE", al_images.get(i).getAl_imagepath().get(j));
            }
        }

        return al_images;
    }

    /**
     * Accepts a file when its lower-cased name ends with one of the listed suffixes and does not
     * start with "temp". Example: "IMG_1.JPG" is accepted and "temp1.jpg" is rejected.
     */
    class ImageFileFilter implements FileFilter {
        private final String[] okFileExtensions = new String[]{"jpg", "jpeg", "png", "gif"};

        @Override
        public boolean accept(File file) {
            for (String extension : okFileExtensions) {
                System.out.println("in loop");
                if (file.getName().toLowerCase().endsWith(extension)) {
                    if (!file.getName().toLowerCase().startsWith("temp")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }


    /**
     * Resets the grid to a loading state, records the selection, and loads thumbnails off the UI
     * thread. selectedPosition must index al_images, and the apply button stays hidden until the
     * task finds pictures.
     */
    public void populateGrid(int selectedPosition, String str_file) {
        btnApply.setVisibility(View.INVISIBLE);
        progBar.setVisibility(View.VISIBLE);
        grdView.setAdapter(null);
        selectedFolder = str_file;
        selectedNodePosition = selectedPosition;
        GridLoaderTask bgtask = new GridLoaderTask(selectedPosition);
        bgtask.execute("");

    }

    /**
     * Counts the accepted image files directly in the external storage root, returning 0 when the
     * listing is null or empty.
     */
    private int getRootFileCount() {
        int fileCount = 0;
        String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().toString();
        File targetDirector = new File(ExternalStorageDirectoryPath);
        File[] files = targetDirector.listFiles(new ImageFileFilter());
        if (files != null && files.length > 0) {
            fileCount = files.length;
        }

        return fileCount;
    }

    /**
     * Decodes the thumbnails for one al_images entry in the background, then installs them in the
     * grid on the UI thread.
     */
    class GridLoaderTask extends AsyncTask<String, Void, Integer> {

        int position = 0;
        Bitmap[] bmps = null;
        String[] paths = null;

        GridLoaderTask(int position) {
            this.position = position;
        }

        @Override
        protected Integer doInBackground(String... params) {

            // The result is the number of paths in the entry, not the number of decoded pairs.
            // bmps and paths are filled only when getImageBmpsAndPathFromFilePath returns at least
            // one pair.
            ArrayList<String> thumbnails = al_images.get(position).getAl_imagepath();
            int cnt = 0;
            if (thumbnails != null && thumbnails.size() > 0) {
                cnt = thumbnails.size();
                Object[][] bmpsnPath = ImageModel.getImageBmpsAndPathFromFilePath(thumbnails);
                if (bmpsnPath != null && bmpsnPath.length > 0) {
                    int ttl = bmpsnPath.length;
                    bmps = new Bitmap[bmpsnPath.length];
                    paths = new String[bmpsnPath.length];
                    int indx = 0;
                    // Each pair is split into two parallel arrays: element 0 is the bitmap and
                    // element 1 is its path, so index i in both arrays refers to the same picture.
                    for (Object[] aBmpsnPath : bmpsnPath) {
                        bmps[indx] = (Bitmap) aBmpsnPath[0];
                        paths[indx] = (String) aBmpsnPath[1];
                        indx++;
                    }
                }
            }
            return cnt;
        }


        @Override
        protected void onPostExecute(Integer result) {
            ImageGridView adapter = null;
            if (result > 0) {
                btnApply.setVisibility(View.VISIBLE);
                adapter = new ImageGridView(CustomGalleryActivity.this, R.layout.imageviewadapterview, paths, bmps, selectedCheckBoxes, true, true);
                grdView.setVisibility(View.VISIBLE);
                grdView.setAdapter(adapter);
                progBar.setVisibility(View.INVISIBLE);


            } else {
                btnApply.setVisibility(View.INVISIBLE);
                grdView.setVisibility(View.GONE);
                grdView.setAdapter(null);
                progBar.setVisibility(View.INVISIBLE);
            }

        }
    }


    /**
     * Updates the count text and then refreshes the selected folder's label. Example: a count of 3
     * shows "Total # of pictures added 3". Any failure in the refresh is swallowed.
     */
    public void notifyCountChange(int count) {
        if (count == 0) {
            tvPicCount.setText("No pictures added");
            try {
                resetNodeText();
            } catch (Throwable e) {
                // do nothing.
            }
        } else {
            tvPicCount.setText(String.valueOf(String.format("Total # of pictures added %d", count)));
            try {
                resetNodeText();
            } catch (Throwable e) {
                // do nothing.
            }
        }
    }

    /**
     * Rewrites the label of the selected row from the current selection counts and then
     * re-highlights that row. Example: "Camera" with 12 images and 2 chosen becomes "Camera{12}
     * <br><B><font color='blue'>Selected:2</font></b>". With no chosen pictures in that folder the
     * label falls back to "Camera{12}".
     */
    private void resetNodeText() {
        folderAndCount = getFolderAndCount();
        String selectedNodeText = al_images.get(selectedNodePosition).getStr_folder();
        // The root entry's full path is swapped for MAIN_STORAGE so that it matches the key
        // getFolderAndCount uses for root files.
        if (Environment.getExternalStorageDirectory().toString().equals(selectedNodeText)) {
            selectedNodeText = MAIN_STORAGE;
        }

        if (!folderAndCount.isEmpty()) {
            if (folderAndCount.containsKey(selectedNodeText)) {
                int cntSelected = folderAndCount.get(selectedNodeText);
                if (cntSelected > 0) {
                    String nodeLabel = String.format("%s{%d} <br><B><font color='blue'>Selected:%d</font></b>", selectedNodeText, al_images.get(selectedNodePosition)
                            .getAl_imagepath().size(), cntSelected);
                    _sil[selectedNodePosition] = new StateListItem(nodeLabel, String.valueOf(selectedNodePosition));
                    sla.notifyDataSetChanged();
                } else {
                    String nodeLabel = String.format("%s{%d}", selectedNodeText, al_images.get(selectedNodePosition).getAl_imagepath().size());
                    _sil[selectedNodePosition] = new StateListItem(nodeLabel, String.valueOf(selectedNodePosition));
                    sla.notifyDataSetChanged();
                }
            } else {
                String nodeLabel = String.format("%s{%d}", selectedNodeText, al_images.get(selectedNodePosition).getAl_imagepath().size());
                _sil[selectedNodePosition] = new StateListItem(nodeLabel, String.valueOf(selectedNodePosition));
                sla.notifyDataSetChanged();
            }
        } else {
            String nodeLabel = String.format("%s{%d}", selectedNodeText, al_images.get(selectedNodePosition).getAl_imagepath().size());
            _sil[selectedNodePosition] = new StateListItem(nodeLabel, String.valueOf(selectedNodePosition));
            sla.notifyDataSetChanged();

        }
        highlightSelectedListItem(selectedNodePosition);

        Log.d("a", "" + folderAndCount);
    }


    /**
     * Counts the chosen boxes per folder. The key is the name of the file's parent directory, or
     * MAIN_STORAGE for files directly in the root. Example: two chosen files under .../DCIM/Camera
     * give {"Camera"=2}. Every box must carry a tag; a missing one throws, and notifyCountChange
     * swallows it.
     */
    private HashMap<String, Integer> getFolderAndCount() {
        HashMap<String, Integer> folderCounts = new HashMap<String, Integer>();

        for (CheckBox cb : selectedCheckBoxes) {
            String filePath = cb.getTag().toString();
            String subFolder = new File(filePath).getParent();
            if (subFolder.equalsIgnoreCase(Environment.getExternalStorageDirectory().toString())) {
                subFolder = MAIN_STORAGE;
            } else if (subFolder.indexOf("/") >= 0) {
                // Keeps only the text after the last "/", which matches the bucket name stored in
                // al_images when the bucket name equals its directory name.
                subFolder = subFolder.substring(subFolder.lastIndexOf("/") + 1, subFolder.length());
            }

            if (folderCounts.containsKey(subFolder)) {
                int cnt = folderCounts.get(subFolder);
                cnt++;
                folderCounts.put(subFolder, cnt);
            } else {
                folderCounts.put(subFolder, 1);
            }
        }
        return folderCounts;
    }

}
