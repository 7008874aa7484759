/*
 * Lets the user browse device images grouped by folder in a navigation drawer, tick pictures in a
 * grid, and copy the ticked ones into app storage, each recorded as a LOSSPIC row tied to the
 * parent node named in the launching intent. onCreate reads the intent extras, builds one
 * ImageModel per folder from the storage root listing plus a MediaStore query, and then installs
 * PlanetFragment. The fragment binds the grid, count label, progress bar and save button into this
 * activity's fields and loads the first folder. A folder is loaded by populateGrid, which runs
 * GridLoaderTask to decode bitmaps off the UI thread and then sets an ImageGridView that shares
 * the selectedCheckBoxes list, whose tags hold source paths. Saving copies each ticked file,
 * stamps its EXIF date, inserts a row and finishes; the remaining methods open other screens, run
 * exit prompts and handle action-item dialogs.
 */
package com.fenrotix.mitigation.ui.multiimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fenrotix.mitigation.CreateActionItems;
import com.fenrotix.mitigation.FranchiseDocumentListActivity;
import com.fenrotix.mitigation.HelpActivity;
import com.fenrotix.mitigation.LossListActivity;
import com.fenrotix.mitigation.ProgressNotificationActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.SelectableListAdapterForActivity;
import com.fenrotix.mitigation.SettingsActivity;
import com.fenrotix.mitigation.SmartFormSelectActivity;
import com.fenrotix.mitigation.TabsFragmentActivity;
import com.fenrotix.mitigation.ViewActionItem;
import com.fenrotix.mitigation.beans.DatesInfo;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.StateListItem;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.event.DataDownloadHandler;
import com.fenrotix.mitigation.ui.event.LossDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.ImageFileUtils;
import com.fenrotix.mitigation.util.ImageUtils;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.LossExportService;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.DBWiper;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ImageSelectActivity extends Activity {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private RelativeLayout lnrListParent;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * Titles from the planets_array resource; in the shown code only DrawerIconicAdapter reads
     * them, for its row labels and icons.
     */
    private String[] mPlanetTitles;
    private GridView _lvOptions;
    private Button _btSave;
    private TextView _tvPicCount;
    private String parentId;
    private String parentType;
    private String pictureNotes;
    /**
     * One entry per drawer folder. An entry's index here is also its drawer position and its index
     * in stateListItems, and GridLoaderTask and resetNodeText rely on that match.
     */
    private ArrayList<ImageModel> al_images = new ArrayList<ImageModel>();
    /**
     * Scratch flag for getImagesFromMedaStore's folder search; it is true when the current bucket
     * already has an entry, at index folder_index.
     */
    private boolean boolean_folder;
    /**
     * Drawer row models, parallel to al_images. resetNodeText replaces single entries in place,
     * and highlightSelectedListItem flips their selection flags.
     */
    private StateListItem[] stateListItems;
    private SelectableListAdapterForActivity drawerListAdapter;
    /**
     * Every grid adapter built by GridLoaderTask receives this same list, so ticks survive
     * switching folders. Each box's tag is expected to hold the source image path, which
     * savePicturesAndReturn and getFolderAndCount read back.
     */
    private ArrayList<CheckBox> selectedCheckBoxes = new ArrayList<CheckBox>();
    private ProgressBar progBar;
    /**
     * Display label used in place of the external storage root path, both in drawer rows and as a
     * key in folderAndCount.
     */
    private static final String MAIN_STORAGE = "Main Storage";
    /**
     * Count of ticked boxes per short folder name, rebuilt from selectedCheckBoxes on every
     * resetNodeText call.
     */
    HashMap<String, Integer> folderAndCount = new HashMap<String, Integer>();
    public String selectedFolder;
    /**
     * Drawer index of the folder shown in the grid. It starts at 0 and is set by populateGrid, and
     * resetNodeText relabels this entry.
     */
    public int selectedNodePosition;


    /**
     * poplateList must run before populateFragment, because the fragment reads al_images and
     * mDrawerList when it builds its view. The fragment commit is asynchronous, so that view, and
     * the item-click listener it installs over DrawerItemClickListener, appear after onCreate
     * returns.
     */
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multipleimagedrawer);
        setIntentParamsToProperties();
        // Both titles start from the activity label; the overridden setTitle only stores its
        // argument in mTitle.
        mTitle = mDrawerTitle = getTitle();
        mPlanetTitles = getResources().getStringArray(R.array.planets_array);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        lnrListParent = (RelativeLayout) findViewById(R.id.lldrawercontent);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.acccode, R.string.access_sd_fail) {
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        // The toggle is registered as the drawer listener so that opening or closing the drawer
        // calls invalidateOptionsMenu and re-runs onPrepareOptionsMenu.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        poplateList();
        // Any Throwable while installing the fragment is only printed, and the activity stays open
        // without a grid.
        try {
            populateFragment();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Goes through the override at setTitle, so this changes mTitle only and leaves the window
        // title as it was.
        setTitle("MICA");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drawermenu5, menu);
        MenuItem mSearch = menu.findItem(R.id.contextMenu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Four entries of drawermenu5 are hidden whatever the drawer state. button15 is not hidden
        // here, so it stays available as a second way to save.
        boolean drawerOpen = mDrawerLayout.isDrawerOpen(lnrListParent);
        menu.findItem(R.id.action_websearch).setVisible(false);
        menu.findItem(R.id.button16).setVisible(false);
        menu.findItem(R.id.action_Home).setVisible(false);
        menu.findItem(R.id.contextMenu).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the event, so the app icon opens and closes the
        // drawer before any menu id is checked.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            // resolveActivity is checked first, because startActivity with no handler for
            // ACTION_WEB_SEARCH would throw ActivityNotFoundException.
            case R.id.action_websearch:
                // create intent to perform web search
                final Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
                // catch event that there's no activity to handle intent
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "Not available", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.button15:
                //Save pictures and return back.
                savePicturesAndReturn();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    //Save the pictures and return back.
    private void savePicturesAndReturn() {
        // Processes ticks in list order. Boxes with no tag, and sources that no longer exist or
        // cannot be read, are skipped without notice.
        for (CheckBox _selectedBox : selectedCheckBoxes) {
            if (_selectedBox.getTag() == null) continue;
            String sPath = _selectedBox.getTag().toString();
            File file = new File(sPath);
            if (!file.exists() || !file.canRead()) continue;

            // One GUID per picture. It names the copy in its EXIF description and becomes the
            // row's GUID_TX, which links the file to its LOSSPIC record.
            String picGuid = StringUtil.getGuid();
            String copyPath = copyFile(sPath, picGuid, "jpg");

            //Extract the date from EXIF data and embed it on top of the image
            File outputPicFile = new File(copyPath);
            // copyFile returns its destination path even after a failed copy, so this existence
            // check decides whether the picture is recorded at all.
            if (outputPicFile.exists()) {
                // Dates are read from the source file, not from the copy. With no dates, the copy
                // is kept as it is, unstamped.
                List<DatesInfo> dates = ImageFileUtils.extractDateDetailsFromSelectedImage(sPath);
                if (!dates.isEmpty()) {
                    //embed date on image and create image with date
                    Bitmap b = ImageUtils.embedDateDetailsOnImage(getApplicationContext(), copyPath, dates);
                    if (b != null) {
                        ImageFileUtils.overwriteImage(outputPicFile, b);
                    }
                }
                // Location comes from the source path. savePictureInTable reads indexes 0 and 1 of
                // the array it returns.
                savePictureInTable(copyPath, picGuid, Utils.getLatLon(sPath), "1");
                //update loss time stamp
                Utils.updateLossTimeStamp(CachedInfo._lossId);
                //write description into the image's EXIF data
                try {
                    // Runs after the date overwrite, so this description is the last one written
                    // to the copy; it replaces the one copyFile set. Failures are ignored so the
                    // remaining pictures are still processed.
                    Utils.setImageDescriptionExifInfo(copyPath, (new StringUtil()).getFormmatedPicInfo(parentId, picGuid, CachedInfo._lossId), parentId, picGuid);
                } catch (Exception e) {
                }

            }
        }

        // Reached even when nothing was ticked or every item was skipped, so the screen closes
        // either way.
        ImageSelectActivity.this.finish();

    }

    /**
     * Builds and inserts one LOSSPIC row. An empty parentId or parentType shows a toast and writes
     * nothing, once for each picture being saved.
     */
    private void savePictureInTable(String path, String guid, float[] latLon, String isDateSaved) {
        ContentValues cResult = new ContentValues();
        if (StringUtil.isEmpty(parentId)) {
            Utils.showToast(ImageSelectActivity.this,
                    "Failed to save image as parent node information is not available.");
            return;
        }
        if (StringUtil.isEmpty(parentType)) {
            Utils.showToast(ImageSelectActivity.this,
                    "Failed to save image as parent node information is not available.");
            return;
        }
        cResult.put("PARENT_ID_TX", parentId);
        cResult.put("PARENT_TYPE", parentType);
        cResult.put("GUID_TX", guid);
        // A single UTC string feeds both columns: CREATION_DT stores the text and TIMESTAMP stores
        // its epoch milliseconds, so the two agree.
        String cutDt = StringUtil.getUTCTime2();
        Date sDt = DateUtil.convertToDate(cutDt);
        cResult.put("TIMESTAMP", sDt.getTime());
        cResult.put("PIC_PATH", path);
        cResult.put("LOSS_GUID", CachedInfo._lossId);
        // New rows start as not uploaded, not a sketchpad image, active, and media type 0.
        cResult.put("ISUPLOADED", "0");
        cResult.put("ISSKETCHPAD", "0");
        cResult.put("ACTIVE", "1");
        cResult.put("IMG_LAT", latLon[0]);
        cResult.put("IMG_LON", latLon[1]);
        cResult.put("ISDATESAVED", isDateSaved);
        // getNoteMessage runs database lookups to build a readable breadcrumb for the parent node.
        cResult.put("NOTE", getNoteMessage());
        cResult.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        cResult.put("CREATION_DT", cutDt);
        cResult.put("MEDIA_TYPE", 0);
        // Any Throwable from the insert is swallowed, so the caller carries on as though the row
        // were written.
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            dbHelper.insertRow("LOSSPIC", cResult);
        } catch (Throwable tr) {
        }
    }


    /**
     * Maps the parent node to a "level->area" style path. For example, DRYAREA with level "Level
     * 1" and area "Kitchen" gives "Level 1->Kitchen". LOSS gives "External", and any other type
     * gives "". A lookup that yields null makes a dereference throw, which the catch turns into an
     * empty note.
     */
    private String getNoteMessage() {
        try {
            if ("LOSS".equalsIgnoreCase(parentType)) {
                return "External";
            } else if ("DRYLEVEL".equalsIgnoreCase(parentType)) {
                DryLevel _level = GenericDAO.getDryLevel(parentId);
                return StringUtil.toString(_level.get_level_nm());
            } else if ("DRYAREA".equalsIgnoreCase(parentType)) {
                DryArea _area = GenericDAO.getDryArea(parentId, "1");
                DryLevel _level = GenericDAO.getDryLevel(_area.get_parent_id_tx());
                return _level.get_level_nm() + "->" + _area.get_area_nm();
            } else if ("MMPOINT".equalsIgnoreCase(parentType)) {
                // The MMPOINT chain is point, then floor object, then that object's parent (the
                // segment), then the dry level. It produces for example "Level 1->Room A->Floor
                // 1->MMPoint(3)".
                MoistureMappingPoints _mmPoint = GenericDAO.getMoisturePoint(parentId, "1");
                String floorId = _mmPoint.get_parentId();
                String mmPoint = _mmPoint.get_point_tx();
                FloorObject _floor = GenericDAO.getFloorObject(floorId, "1");
                FloorObject _seg = GenericDAO.getFloorObject(_floor.get_parentId());
                DryLevel _level = GenericDAO.getDryLevel(_seg.get_parentId());
                return _level.get_level_nm() + "->" + _seg.get_name() + "->" + _floor.get_name() + "->" + "MMPoint(" + mmPoint + ")";
            } else if ("EQP".equalsIgnoreCase(parentType)) {
                // A stored camera note is used first. Without one, the id is treated as a floor
                // object. If that object's parent id matches an active loss, the result is
                // "External->name"; if it matches a dry level, it is "level->name"; otherwise it
                // is "Equipment".
                String cameraNote = GenericDAO.getCameraNoteMessageForEquipment(parentId);
                if (StringUtil.isEmpty(cameraNote)) {
                    //try to resolve it
                    FloorObject floor = GenericDAO.getFloorObject(parentId);
                    if (floor != null) {
                        String lvlId = floor.get_parentId();
                        Loss loss = GenericDAO.getLoss(lvlId, "1");
                        if (loss != null) {
                            cameraNote = "External->" + floor.get_name();
                            return cameraNote;
                        }
                        DryLevel level = GenericDAO.getDryLevel(lvlId);
                        if (level != null) {
                            cameraNote = level.get_level_nm() + "->" + floor.get_name();
                            return cameraNote;
                        }
                    }
                    return "Equipment";
                } else {
                    return cameraNote;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * The name is built from parentType, the cached loss's name and parentId. buildFileName is
     * called before copyFile's try block, so an exception here, such as a null loss, reaches
     * savePicturesAndReturn.
     */
    private String buildFileName() {
        Loss loc = GenericDAO.getLoss(CachedInfo._lossId, "1");
        return ImageFileUtils.createvFilePath(parentType, loc.get_loss_nm(), "IMAGE", ".jpg", parentId);
    }

    private String copyFile(String sourcePath, String guid, String type) {
        String destinationPath = buildFileName();
        // Characters that Utils treats as invalid are replaced before the path is opened for
        // writing.
        destinationPath = Utils.replaceInvalidChar(destinationPath);
        File imgPath;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            imgPath = new File(sourcePath);
            // The buffer is sized from File.length(), so the whole image is held in memory for a
            // single read and write.
            byte[] mybytearray = new byte[(int) imgPath.length()];
            fis = new FileInputStream(imgPath);
            fis.read(mybytearray);
            fos = new FileOutputStream(destinationPath);
            fos.write(mybytearray);
            fos.flush();
            fos.close();
            fis.close();

            // information to be set
            String des = (new StringUtil()).getFormmatedPicInfo1(parentType, guid,
                    CachedInfo._lossId, parentId);

            String node = parentId;
            Utils.setImageDescriptionExifInfo(destinationPath, des, node, guid);

        } catch (Exception e) {
            // A copy that failed part way is removed, so the caller does not save it as a picture.
            if (fos != null) new File(destinationPath).delete();
        } finally {
            // The streams may already be closed by the try block. Closing a FileInputStream or
            // FileOutputStream a second time has no effect, and any error is ignored.
            try {
                if (fis != null) fis.close();
            } catch (Exception e) {
            }
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
            }
        }
        // The path is returned whether or not the copy succeeded; the caller tells the two apart
        // by checking whether the file exists.
        return destinationPath;
    }

    private void populateFragment() {
        PlanetFragment fragment = new PlanetFragment();
        // replace() swaps out any fragment already in content_frame, so only one PlanetFragment
        // shows the grid.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        mDrawerLayout.closeDrawer(lnrListParent);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Fragment that appears in the "content_frame", shows the image grid
     */
    public static class PlanetFragment extends Fragment {
        public static final String ARG_PLANET_NUMBER = "planet_number";

        public PlanetFragment() {
            // Empty constructor required for fragment subclasses
        }

        /**
         * Casts the host to ImageSelectActivity and writes view references into its fields.
         * populateGrid and notifyCountChange dereference those fields, so they work only after
         * this has run.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            final ImageSelectActivity activity = (ImageSelectActivity) getActivity();
            View rootView = inflater.inflate(R.layout.image_fragment, container, false);
            activity._lvOptions = (GridView) rootView.findViewById(R.id.listView1);
            activity._tvPicCount = (TextView) rootView.findViewById(R.id.tvPicCount);
            activity.progBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            activity._btSave = (Button) rootView.findViewById(R.id.btSave);
            activity._btSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Save pictures and return back.
                    activity.savePicturesAndReturn();
                }
            });
            // Starts with an empty grid and a "No pictures added" label. The resetNodeText call
            // inside notifyCountChange is guarded, so an empty folder list does not break this.
            activity._lvOptions.setAdapter(null);
            //reset
            activity.notifyCountChange(0);
            // Replaces the DrawerItemClickListener that poplateList set. From here on, a tap
            // highlights the row, loads that folder's grid and closes the drawer.
            activity.mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    activity.highlightSelectedListItem(position);
                    String nodeName = "";
                    // Row 0 is labelled MAIN_STORAGE; any other row uses the folder name stored in
                    // al_images at the same index.
                    if (position == 0) {
                        nodeName = MAIN_STORAGE;
                    } else {
                        ImageModel newmodel = activity.al_images.get(position);
                        nodeName = newmodel.getStr_folder();
                    }
                    activity.populateGrid(position, nodeName);
                    activity.mDrawerLayout.closeDrawer(activity.lnrListParent);
                }
            });

            //add default populate
            if (activity.al_images != null && activity.al_images.size() > 0) {
                String sNodeName = "";
                // Entry 0 is the storage root only when the root itself held images; otherwise it
                // is the first MediaStore bucket, which keeps its own name.
                if (Environment.getExternalStorageDirectory().toString().equalsIgnoreCase(activity.al_images.get(0).getStr_folder())) {
                    sNodeName = MAIN_STORAGE;
                } else {
                    sNodeName = activity.al_images.get(0).getStr_folder();
                }
                // Shows the first folder without waiting for a tap and marks row 0 as selected.
                activity.populateGrid(0, sNodeName);
                activity.mDrawerList.setSelection(0);
                activity.highlightSelectedListItem(0);
                activity.mDrawerLayout.closeDrawer(activity.lnrListParent);
            }
            return rootView;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Does not call the superclass, so the window and action bar titles are left unchanged.
        mTitle = title;
    }

    /* The click listner for ListView in the navigation drawer */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // handleDrawerEvent has an empty body, so this listener only closes the drawer, and
            // only until the fragment installs its own listener.
            handleDrawerEvent(position);
            mDrawerLayout.closeDrawer(lnrListParent);
        }
    }

    /**
     * Each extra is read in its own try block, so a launch with no extras bundle leaves the fields
     * null instead of crashing. With a null parentId or parentType, savePictureInTable later
     * refuses to save.
     */
    private void setIntentParamsToProperties() {
        Intent it = getIntent();
        try {
            parentId = it.getExtras().getString("ParentId");
        } catch (Exception ex) {
        }

        try {
            parentType = it.getExtras().getString("ParentType");
        } catch (Exception ex) {
        }
        try {
            pictureNotes = it.getExtras().getString("lastNotes");
        } catch (Exception ex) {
        }
    }

    class DrawerIconicAdapter extends ArrayAdapter {
        DrawerIconicAdapter() {
            // Backed by mPlanetTitles; getView inflates a new row for each call instead of reusing
            // convertView.
            super(ImageSelectActivity.this, R.layout.row32, mPlanetTitles);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.row32, parent, false);

            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(mPlanetTitles[position]);
            label.setTextColor(Color.WHITE);
            label.setTextSize(18.0f);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            setIcon(icon, position);

            return (row);
        }

        /**
         * Positions 0 to 5 get fixed icons; any later row keeps the layout's default image.
         */
        private void setIcon(ImageView icon, int position) {
            switch (position) {
                case 0:
                    icon.setImageResource(R.drawable.settings23);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.download332);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.contcts32);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.information1);
                    break;
                case 4:
                    icon.setImageResource(R.drawable.help23);
                    break;
                case 5:
                    icon.setImageResource(R.drawable.support223);
                    break;

            }
        }
    }

    private void handleDrawerEvent(int position) {
    }

    /**
     * Dispatches on the visible label, compared without regard to case. "Update Profile" and any
     * unmatched label do nothing.
     */
    private void handleEvent(String clickValue) {
        String value = clickValue;
        if ("My Loss".equalsIgnoreCase(value)) {
            Utils.changeActivity(ImageSelectActivity.this, LossListActivity.class);
        } else if ("Update Profile".equalsIgnoreCase(value)) {
        } else if ("Search Loss".equalsIgnoreCase(value)) {
            getLoss();
        } else if ("Create New Loss".equalsIgnoreCase(value)) {
            try {
                Intent it = new Intent(ImageSelectActivity.this,
                        TabsFragmentActivity.class).putExtra("tab", "Create Loss");
                // The new-loss screen is opened with activityType 0, and this activity finishes so
                // that Back does not return to the picker.
                it.putExtra("activityType", 0);
                startActivity(it);
                finish();
            } catch (Throwable t) {
                Utils.showMessage1(ImageSelectActivity.this,
                        "Error loading new loss activity::" + t.toString());
                t.printStackTrace();
            }

        } else if ("Assigned Losses".equalsIgnoreCase(value)) {
            // Downloading assigned losses needs a network connection; without one, only the
            // connection error is shown. Any failure inside the handler is swallowed.
            boolean isConnected = InetConnectionUtils.isInetConnectionAvailable(this);
            if (!isConnected) {
                InetConnectionUtils.showInetConnectionError(this);
                return;
            }
            try {
                LossDownloadHandler ldh = new LossDownloadHandler(ImageSelectActivity.this, true);
                ldh.downloadLoss();
            } catch (Throwable tr) {
            }
        } else if ("Downloads".equalsIgnoreCase(value)) {
            Utils.changeActivity(ImageSelectActivity.this,
                    new Intent(ImageSelectActivity.this, TabsFragmentActivity.class).putExtra("tab", "Downloads"));
        } else if ("Contacts".equalsIgnoreCase(value)) {
            Utils.changeActivity(ImageSelectActivity.this,
                    new Intent(ImageSelectActivity.this, TabsFragmentActivity.class).putExtra("tab", "Contacts"));

        } else if ("About".equalsIgnoreCase(value)) {
            aboutUsDialog();
        } else if ("Exit".equalsIgnoreCase(value)) {
            // When LossExportService reports an export in progress, the stronger warning in
            // showExitConfirmation is shown instead of the plain confirm prompt.
            if (!LossExportService._isExporting) {
                showConfirmPrompt(false);
            } else {
                showExitConfirmation();
            }
        } else if ("Help".equalsIgnoreCase(value)) {
            showHelp();
        } else if ("Smart Forms".equalsIgnoreCase(value)) {
            showSmartForm();
        } else if ("Settings".equalsIgnoreCase(value)) {
            Utils.changeActivity(ImageSelectActivity.this, SettingsActivity.class);
        } else if ("Documents".equalsIgnoreCase(value)) {
            Intent it = new Intent(ImageSelectActivity.this, FranchiseDocumentListActivity.class);
            String docType = "USERDOC";
            it.putExtra("DOCTYPE", docType);
            startActivity(it);
            finish();
        } else if ("Export Log".equalsIgnoreCase(value)) {
            showExportLog();
        } else if ("Action Items".equalsIgnoreCase(value)) {
            // Status rows are first generated for an empty project id, and then the View/Add New
            // dialog is shown.
            createItemStatusRows("");
            showActionItemsScreen("");
        }
    }

    private void showHelp() {
        Utils.changeActivity(ImageSelectActivity.this, HelpActivity.class);
    }

    private void wipeOffDatabase() {
        DBWiper dbWiper = new DBWiper(ImageSelectActivity.this);
        dbWiper.wipeOffDatabase();
    }

    /**
     * Opens the loss search screen
     ***/

    private void getLoss() {
        Utils.changeActivity(ImageSelectActivity.this,
                new Intent(ImageSelectActivity.this, TabsFragmentActivity.class).putExtra("tab", "Search Loss"));
    }

    private void showExportLog() {
        Intent it = new Intent(ImageSelectActivity.this, ProgressNotificationActivity.class);
        startActivity(it);
    }

    //Create status rows
    private void createItemStatusRows(String projectId) {
        Loss loss = GenericDAO.getLoss(projectId, "1");
        String findSkippedSql = Utils.getActionStatusInsertQrySql(ImageSelectActivity.this);
        Cursor itemCur = null;

        try {
            DBHelper dbh = DBInitializer.getDbHelper();
            itemCur = dbh.getWritableDatabase().rawQuery(findSkippedSql, new String[]{projectId});
            while (itemCur.moveToNext()) {
                //Skip rows whose fifth column is the current user's id.
                if (itemCur.getString(4).equalsIgnoreCase(SupervisorInfo.supervisor_id)) continue;
                ContentValues cv = new ContentValues();
                cv.put("GUID_TX", StringUtil.getGuid());
                String statusCode = itemCur.getString(2);
                // A status of "C" or empty is stored as "V". For example, "C" becomes "V", while
                // "O" is stored as "O".
                if ("C".equalsIgnoreCase(statusCode) || StringUtil.isEmpty(statusCode)) {
                    statusCode = "V";
                }
                cv.put("STATUS_CD", statusCode);
                cv.put("PARENT_ID", itemCur.getString(0));
                // PROJECT_ID is the cached loss id, whatever projectId was passed in.
                cv.put("PROJECT_ID", CachedInfo._lossId);
                cv.put("ACTIVE", "1");
                cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
                final long timestamp = Calendar.getInstance().getTimeInMillis();
                final Date _timestamp = new Date(timestamp);
                String creationDt = StringUtil.getUTCTime2();
                cv.put("CREATION_DT", creationDt);
                cv.put("PROJECT_TYPE", "LOSS");
                cv.put("PRI_ACCT_CD", SupervisorInfo.supervisor_pri_acct_cd);
                try {
                    dbh.insertRow("ACTION_ITEM_STATUS", cv);
                } catch (Throwable t) {

                }
            }
        } catch (Throwable t) {
        }
        GenericDAO.closeCursor(itemCur);
    }

    private void showActionItemsScreen(String projectId) {
        showActionItemChoices();
    }

    /**
     * Both choices finish this activity. "View" first creates status rows for the cached loss, so
     * ViewActionItem has rows to list.
     */
    private void showActionItemChoices() {
        //Ask the user to select the options
        final String items[] = new String[]{"View", "Add New"};
        AlertDialog.Builder ab = new AlertDialog.Builder(ImageSelectActivity.this);
        ab.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        //view
                        createItemStatusRows(CachedInfo._lossId);
                        viewActionItems();
                        ImageSelectActivity.this.finish();
                        break;
                    case 1:
                        //add new
                        createActionItems();
                        ImageSelectActivity.this.finish();
                        break;
                    default:
                }
            }
        });
        ab.show();
    }

    private void createActionItems() {
        Intent it = new Intent(ImageSelectActivity.this, CreateActionItems.class);
        it.putExtra("parentType", "GLOBAL");
        startActivity(it);
        finish();

    }

    private void viewActionItems() {
        Intent it = new Intent(ImageSelectActivity.this, ViewActionItem.class);
        it.putExtra("parentType", "GLOBAL");
        it.putExtra("lossid", "");
        startActivity(it);
        finish();
    }


    public void aboutUsDialog() {
        new AboutUsDialog(ImageSelectActivity.this).show();
    }

    class AboutUsDialog extends Dialog {

        TextView txtVname, txtPname, txtUrl;
        Button btnClose;
        ImageView img;

        /**
         * Opening this dialog starts the About Us tab as soon as the dialog is first created;
         * nothing of its own is laid out.
         */
        public AboutUsDialog(Context context) {
            super(context);
        }

        /**
         * This dialog shows no content of its own. Creating it opens the About Us tab.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Utils.changeActivity(ImageSelectActivity.this, new Intent(ImageSelectActivity.this, TabsFragmentActivity.class).putExtra("tab", "About Us"));
        }

    }

    private void deleteCredentials() {
        showConfirmPrompt(true);
    }

    /**
     * Shared by two prompts: with delCreds true, OK wipes the local database; with false, OK shuts
     * the app down. Cancel does nothing.
     */
    private void showConfirmPrompt(boolean delCreds) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ImageSelectActivity.this);
        builder.create();
        final boolean deleteCreds = delCreds;
        if (delCreds) {
            builder.setMessage(Messages.DELETE_CREDENTIALS);
        } else {
            builder.setMessage(Messages.MICA_APP_CLOSED);
        }

        builder.setTitle("Warning");

        TextView message = new TextView(ImageSelectActivity.this);
        message.setText(Messages.MICA_APP_CLOSED);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    if (deleteCreds) {
                        wipeOffDatabase();
                    } else {
                        shutDownApp();
                    }
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Order matters here. Utils cleanup runs first, finishAffinity closes this task's activities,
     * the home screen is started, and only then is the process killed, so the user lands on the
     * launcher.
     */
    private void shutDownApp() {
        Utils.shutDownApp(ImageSelectActivity.this);
        finishAffinity();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void showExitConfirmation() {
        AlertDialog.Builder ad = new AlertDialog.Builder(ImageSelectActivity.this);
        ad.setTitle("Information");
        ad.setMessage("Your loss export request is currently in progress, " +
                "if you exit application now, data may not be uploaded to server successfully!!" + "Exit Application?");
        ad.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shutDownApp();
            }
        });
        // "No" has a null listener, so it just closes the dialog and the app keeps running.
        ad.setNegativeButton("No", null);
        ad.show();
    }

    private void showSmartForm() {
        Utils.changeActivity(ImageSelectActivity.this, SmartFormSelectActivity.class);
    }


    private void showDownloadConfirmDialog() {
        // restoreUrlValue runs before the prompt. The dialog cannot be cancelled, so the user must
        // pick Yes, which starts DataDownloadHandler, or No.
        GenericDAO.restoreUrlValue();
        AlertDialog.Builder ab = new AlertDialog.Builder(ImageSelectActivity.this);
        ab.setTitle("Warning");
        ab.setCancelable(false);
        ab.setMessage("System requires some master data for e.g. Worksheets, Dehumidifiers for application execution.  You can either download the details now or you can download details later as per your requirement.  Press Yes to download now, No to download later");
        ab.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new DataDownloadHandler(ImageSelectActivity.this).execute("");

            }
        });

        ab.setNegativeButton("No", null);
        ab.create();
        ab.show();

    }

    private void updateTagValue() {
        // Sets TAG=1 on the cached loss's saved templates that are active and not yet tagged.
        // ACTIVE counts as active when it is null, '1' or any case of 'TRUE', and TAG counts as
        // untagged when it is null, empty or 0. For example, a row with ACTIVE NULL and TAG '' is
        // updated, while one with ACTIVE '0' is left as it is.
        String cs = "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE SET TAG=1" + " WHERE PROJECT_ID_TX=?";
        cs += " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
        String qry = cs + " AND (TAG IS NULL OR LENGTH(TAG)=0 OR TAG=0)";
        DBHelper dbh = DBInitializer.getDbHelper();
        try {
            dbh.tryExecuteWithArgs(qry, CachedInfo._lossId);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void updateManualData() {
        // Gives every template detail that has no key type the default 'TB'. Errors are ignored.
        String qry = "UPDATE WORKAUTHORIZATION_TEMPLATE_DETAILS SET KEYTYPE='TB' WHERE KEYTYPE IS NULL OR LENGTH(KEYTYPE)=0";
        try {
            DBHelper dbh = DBInitializer.getDbHelper();
            dbh.executeWithArgs(qry);
        } catch (Throwable t) {
            //ignore
        }
    }

    /**
     * Back closes the screen without saving. Other keys return false without calling the
     * superclass handler.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bReturn = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                moveBack();
                break;
            default:
                bReturn = false;
        }
        return bReturn;
    }

    private void moveBack() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the drawer on every resume, so the folder list is the first thing shown.
        mDrawerLayout.openDrawer(lnrListParent);
    }

    /**
     * Builds the drawer contents. Entry 0 is the storage root, added only when its top level
     * directly holds accepted images; MediaStore buckets follow. Labels read "name (count)", so a
     * root with 3 images shows "Main Storage (3)" and a bucket "Camera" with 12 shows "Camera
     * (12)".
     */
    private void poplateList() {
        ArrayList imageFolderList = new ArrayList<>();
        al_images.clear();
        ImageModel model = new ImageModel();
        model.setStr_folder(Environment.getExternalStorageDirectory().toString());
        File mPath = new File(Environment.getExternalStorageDirectory().toString());
        // listFiles does not descend into subfolders; images below the root come only from the
        // MediaStore query.
        File[] files = mPath.listFiles(new ImageFileFilter());
        if (files != null && files.length > 0) {
            ArrayList<String> onlyImageFiles = new ArrayList();
            for (File f : files) {
                onlyImageFiles.add(f.getAbsolutePath());
            }
            model.setAl_imagepath(onlyImageFiles);
            al_images.add(model);
        }
        getImagesFromMedaStore();
        stateListItems = new StateListItem[al_images.size()];
        int i = 0;
        String sTranLbl = "";
        for (ImageModel item : al_images) {
            sTranLbl = StringUtil.toString(((Environment.getExternalStorageDirectory().toString().equalsIgnoreCase(item.getStr_folder())) ? MAIN_STORAGE : item.getStr_folder()) + " (" + item.getAl_imagepath().size() + ")");
            // The second StateListItem argument is the row index as text, matching the index in
            // al_images.
            stateListItems[i] = new StateListItem(sTranLbl, String.valueOf(i));
            i++;
        }
        drawerListAdapter = new SelectableListAdapterForActivity(ImageSelectActivity.this, null, stateListItems, false);
        mDrawerList.setAdapter(drawerListAdapter);
        mDrawerList.setOnItemClickListener(
                new DrawerItemClickListener());
    }

    /**
     * Must run on the UI thread after the fragment has bound progBar and _lvOptions. The grid is
     * cleared and the spinner shown until GridLoaderTask delivers the new adapter.
     */
    public void populateGrid(final int position, final String nodeName) {
        progBar.setVisibility(View.VISIBLE);
        _lvOptions.setAdapter(null);
        selectedFolder = nodeName;
        selectedNodePosition = position;
        new GridLoaderTask(position).execute("");
    }

    /**
     * A count of 0 shows "No pictures added"; a count of 5 shows "Total # of pictures added 5". In
     * both cases, any error while relabelling the drawer row is ignored.
     */
    public void notifyCountChange(int count) {
        if (count == 0) {
            _tvPicCount.setText("No pictures added");
            try {
                resetNodeText();
            } catch (Throwable t) {
            }
        } else {
            String sText = String.format("Total # of pictures added %d", count);
            _tvPicCount.setText(sText);
            try {
                resetNodeText();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Relabels only the currently selected drawer row. The count of ticked boxes is looked up
     * under the folder name, with the root mapped to MAIN_STORAGE.
     */
    private void resetNodeText() {
        folderAndCount = getFolderAndCount();
        ImageModel model = al_images.get(selectedNodePosition);
        String folder = model.getStr_folder();
        String levelPath = "";
        if (Environment.getExternalStorageDirectory().toString().equals(folder)) {
            folder = MAIN_STORAGE;
        }
        if (!folderAndCount.isEmpty()) {
            if (folderAndCount.containsKey(folder)) {
                int checked = folderAndCount.get(folder);
                if (checked > 0) {
                    // With ticks, the row gets HTML such as "Camera(12) <br><B><font
                    // color='#12ccad'>Selected:2</font></b>". Without ticks, it gets "Camera(12)",
                    // with no space before the parenthesis as in poplateList's labels.
                    levelPath = String.format("%s(%d) <br><B><font color='#12ccad'>Selected:%d</font></b>", folder, (al_images.get(selectedNodePosition).getAl_imagepath().size()), checked);
                    stateListItems[selectedNodePosition] = new StateListItem(levelPath, String.valueOf(selectedNodePosition));
                    drawerListAdapter.notifyDataSetChanged();
                } else {
                    levelPath = String.format("%s(%d)", folder, (al_images.get(selectedNodePosition).getAl_imagepath().size()));
                    stateListItems[selectedNodePosition] = new StateListItem(levelPath, String.valueOf(selectedNodePosition));
                    drawerListAdapter.notifyDataSetChanged();
                }
            } else {
                levelPath = String.format("%s(%d)", folder, (al_images.get(selectedNodePosition).getAl_imagepath().size()));
                stateListItems[selectedNodePosition] = new StateListItem(levelPath, String.valueOf(selectedNodePosition));
                drawerListAdapter.notifyDataSetChanged();
            }
        } else {
            levelPath = String.format("%s(%d)", folder, (al_images.get(selectedNodePosition).getAl_imagepath().size()));
            stateListItems[selectedNodePosition] = new StateListItem(levelPath, String.valueOf(selectedNodePosition));
            drawerListAdapter.notifyDataSetChanged();
        }
        // The row object was replaced above, so the highlight flag is set again on the new object.
        highlightSelectedListItem(selectedNodePosition);
        Log.d("a", "" + folderAndCount);
    }

    /**
     * Groups ticked boxes by parent folder. The root path becomes MAIN_STORAGE, and any other
     * parent is cut to the part after its last "/". For example, two ticks under
     * /storage/emulated/0/DCIM/Camera give {"Camera"=2}.
     */
    private HashMap<String, Integer> getFolderAndCount() {
        HashMap<String, Integer> namePathCountMap = new HashMap<String, Integer>();
        for (CheckBox cb : selectedCheckBoxes) {
            String path = cb.getTag().toString();
            String parent = new File(path).getParent();
            if (parent.equalsIgnoreCase(Environment.getExternalStorageDirectory().toString())) {
                parent = MAIN_STORAGE;
            } else if (parent.indexOf("/") >= 0) {
                parent = parent.substring((parent.lastIndexOf("/") + 1), parent.length());
            }
            if (namePathCountMap.containsKey(parent)) {
                namePathCountMap.put(parent, namePathCountMap.get(parent) + 1);
            } else {
                namePathCountMap.put(parent, 1);
            }
        }
        return namePathCountMap;
    }

    /**
     * Clears every row's flag and then sets one. selectedPos must lie within stateListItems, or
     * the access throws.
     */
    private void highlightSelectedListItem(int selectedPos) {
        for (int i = 0; i < stateListItems.length; i++) {
            stateListItems[i].isItemSelected = false;
        }
        drawerListAdapter.notifyDataSetChanged();

        stateListItems[selectedPos].isItemSelected = true;
        drawerListAdapter.notifyDataSetChanged();
    }

    /**
     * Accepts names that end in jpg, jpeg, png or gif, in any case, unless the name starts with
     * "temp". For example, "IMG_01.JPG" is accepted and "Temp_01.jpg" is rejected.
     */
    class ImageFileFilter implements FileFilter {
        private final String[] okFileExtensions = new String[]{"jpg", "jpeg", "png", "gif"};

        public boolean accept(File file) {
            for (String extension : okFileExtensions) {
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
     * Adds one entry per MediaStore bucket display name to al_images and returns that same list.
     * Buckets are grouped only by display name, so two directories with the same name share an
     * entry.
     */
    public ArrayList<ImageModel> getImagesFromMedaStore() {
        Uri uri;
        Cursor cursor;
        int column_index_data, column_index_folder_name;
        String absolutePathOfImage = null;
        int folder_index = 0;
        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.MediaColumns.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};

        // Asks only for the file path and bucket name, sorted by bucket name in descending order.
        cursor = getApplicationContext().getContentResolver().query(uri, projection, null,
                null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                        + " DESC");

        column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        column_index_folder_name = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            absolutePathOfImage = cursor.getString(column_index_data);
            Log.e("col", absolutePathOfImage);
            String nodeNameDb = cursor.getString(column_index_folder_name);
            String folderPath = new File(absolutePathOfImage).getParent();
            //check for file existence
            File f = new File(absolutePathOfImage);
            // Skips rows whose file no longer exists or cannot be read, and rows with no bucket
            // name.
            if (!f.exists() || !f.canRead()) continue;
            if (StringUtil.isEmpty(nodeNameDb)) continue;
            // Images directly in the storage root are left out here, because poplateList's root
            // listing covers them.
            if(!folderPath.equalsIgnoreCase(Environment.getExternalStorageDirectory().toString())) {
                Log.e("col", cursor.getString(column_index_folder_name));
                // Linear search with a case-sensitive match on the folder name. The loop stops at
                // the first match, leaving boolean_folder true and folder_index pointing at it.
                for (int i = 0; i < al_images.size(); i++) {
                    if (al_images.get(i).getStr_folder().equals(cursor.getString(column_index_folder_name))) {
                        boolean_folder = true;
                        folder_index = i;
                        break;
                    } else {
                        boolean_folder = false;
                    }
                }


                if (boolean_folder) {
                    // The existing path list is copied into a new list, the path is appended, and
                    // the new list is set back on the entry.
                    ArrayList<String> al_path = new ArrayList<>();
                    al_path.addAll(al_images.get(folder_index).getAl_imagepath());
                    al_path.add(absolutePathOfImage);
                    al_images.get(folder_index).setAl_imagepath(al_path);
                } else {
                    ArrayList<String> al_path = new ArrayList<>();
                    al_path.add(absolutePathOfImage);
                    ImageModel obj_model = new ImageModel();
                    obj_model.setStr_folder(cursor.getString(column_index_folder_name));
                    obj_model.setAl_imagepath(al_path);
                    al_images.add(obj_model);
                }
            }
        }
        cursor.close();

        // Logs every folder and file at error level. This runs on the UI thread, since poplateList
        // calls it from onCreate.
        for (int i = 0; i < al_images.size(); i++) {
            Log.e("FOLDER", al_images.get(i).getStr_folder());
            for (int j = 0; j < al_images.get(i).getAl_imagepath().size(); j++) {
                Log.e("FILE", al_images.get(i).getAl_imagepath().get(j));
            }
        }
        return al_images;
    }

    private void forTest() {

    }

    /**
     * Decodes one folder's images on a background thread and hands the result to a new grid
     * adapter on the UI thread.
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

            Object[][] imagesBmpAndPath = null;

            Integer totalImages = 0;

            // Reads al_images off the UI thread at the position captured when the task was
            // created.
            ArrayList<String> al_path = al_images.get(position).getAl_imagepath();
            if (al_path != null && al_path.size() > 0) {
                totalImages = al_path.size();
                // Each returned row is a pair: index 0 is the Bitmap and index 1 is its path. The
                // loop below splits the pairs into two parallel arrays for the adapter.
                imagesBmpAndPath = ImageModel.getImageBmpsAndPathFromFilePath(al_path);
                if (imagesBmpAndPath != null && imagesBmpAndPath.length > 0) {
                    bmps = new Bitmap[imagesBmpAndPath.length];
                    paths = new String[imagesBmpAndPath.length];


                    for (int i = 0; i < imagesBmpAndPath.length; i++) {
                        bmps[i] = (Bitmap) imagesBmpAndPath[i][0];
                        paths[i] = (String) imagesBmpAndPath[i][1];
                    }
                }
            }

            // Returns the number of paths listed for the folder, not the number decoded.
            // onPostExecute uses it to choose between showing and hiding the grid.
            return totalImages;
        }

        /**
         * Runs on the UI thread. Either branch hides the spinner. A folder with no paths hides the
         * grid entirely.
         */
        protected void onPostExecute(Integer returnVal) {
            if (returnVal > 0) {
                // The adapter is given the shared selectedCheckBoxes list, so ticks made in this
                // grid are the ones savePicturesAndReturn and getFolderAndCount read.
                ImageGridView igv = new ImageGridView(ImageSelectActivity.this,
                        R.layout.imageviewadapterview, paths, bmps, selectedCheckBoxes, true, true);
                _lvOptions.setVisibility(View.VISIBLE);
                _lvOptions.setAdapter(igv);
                progBar.setVisibility(View.INVISIBLE);
            } else {
                _lvOptions.setVisibility(View.GONE);
                _lvOptions.setAdapter(null);
                progBar.setVisibility(View.INVISIBLE);
            }
        }
    }

}
