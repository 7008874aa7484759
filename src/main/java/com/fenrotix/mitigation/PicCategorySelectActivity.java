/*
 * Shows the current loss's pictures grouped as a flat, indented list: an "External" row for the
 * loss itself, then each dry level followed by its areas, and each row labelled with its stored
 * picture count. Tapping a row opens the picture list for that item, passing a type based on the
 * row's depth and the item's guid. The list is rebuilt in onResume and again after a background
 * download. That download fetches a zip from the service, writes its images and XML file to
 * external storage, and hands both to the parser to store picture notes. Buttons and the back key
 * leave through Utils.changeActivity, and moveBack checks the caller flag first, then the workflow
 * activity stack.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.TempDownloadPicInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PicCategorySelectActivity extends Activity implements
        OnClickListener {
    /**
     * When these are null, onClick falls back to LineItemsAreaSelectActivity for the back button
     * and to LossNotesActivity for the go button.
     */
    private Class _nextClass, _prevClass;
    private Button _btnBack;
    private Button _btnGo;
    private Button _btnHome;
    private Button _btnWkFlow;
    private ImageButton _btnback1;
    private ImageButton _btnTrip;
    int sketchnode = 0;
    int lossnode = 0;
    int levelnode = 1;
    int areanode = 2;
    int LEVEL_NUMBER = 3;

    boolean _displaySketch = false;
    ArrayList<DryLevel> aLevel = null;
    /**
     * Rows of the list view in display order, so an adapter position indexes straight into this
     * list. Each entry's levelNum (0 loss, 1 level, 2 area) sets the indent, icon, tint and parent
     * type.
     */
    ArrayList<DryArea> aArea = new ArrayList<DryArea>();
    /**
     * Filled from intent extras in onCreate; guide sets the guideline button's visibility and is
     * forwarded to PictureListsActivity.
     */
    public String _areaGuid, _areaName, _areaType, _diname, _dlGuid,_fromScreen,code,guide,mg,type;
    ListView lvArea = null;
    ArrayList<String> listData = new ArrayList<String>();
    private ArrayList<WorkGroupItems> _alWgItems;
    public static Uri mCapturedImageURI;
    public static Uri galleryImageURI;
    IconicAdapter ic;
    TextView tvHeader;
    private Button dall,vall;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.equipmentcategoryselect);

        // The URI is static and shared across instances, so it is cleared each time this screen is
        // created.
        galleryImageURI = null;
        tvHeader=(TextView)findViewById(R.id.tv1);
        vall=(Button) findViewById(R.id.button17);
        // The header shows the loss name for the cached loss id, read through GenericDAO.
        String loss=StringUtil.toString(GenericDAO.getLoss(CachedInfo._lossId, "1").get_loss_nm());
        tvHeader.setText("Pictures ( Loss# "+loss+" )");


        // Each extra is read through getExtras(), so an intent with no extras throws on the first
        // read. The exception is caught, the remaining fields stay null and the guideline button
        // keeps its layout visibility.
        try {
            guide = getIntent().getExtras().getString("GUIDE");
            _dlGuid = getIntent().getExtras().getString("levelGuid");
            _areaGuid = getIntent().getExtras().getString("areaGuid");
            _areaName = getIntent().getExtras().getString("areaName");
            _areaType = getIntent().getExtras().getString("areaType");
            _fromScreen = getIntent().getExtras().getString("FROM");
            type = getIntent().getExtras().getString("TYPE");
            code = getIntent().getExtras().getString("CODE");
            _diname = getIntent().getExtras().getString("DISPLAY");
            mg = getIntent().getExtras().getString("MSG");
           
            // Both comparisons ignore case and are called on the literal, so a null FROM or GUIDE
            // extra just counts as no match.
            if("PICGUIDE".equalsIgnoreCase(_fromScreen) || "GUIDE".equalsIgnoreCase(guide)){
            	vall.setVisibility(View.VISIBLE);
            	vall.setText("View Guideline(s)");
            }else{
            	vall.setVisibility(View.GONE);
            }

            getIntent().getExtras().getString("chamberid");
            getIntent().getExtras().getString("chamberidnb");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the key is absent, getBoolean returns false, and if there are no extras the exception
        // is swallowed, so the flag defaults to false in both cases.
        try {
			_isCallerMyLoss=getIntent().getExtras().getBoolean("MyLossScreen");
		} catch (Throwable e) {	
		}
        
        // The download-all button starts hidden; its listener below still starts an
        // ImageDownloader.
        dall = (Button) findViewById(R.id.imageButton15);
        dall.setVisibility(View.GONE);
        _btnBack = (Button) findViewById(R.id.ButtonBack1);
        _btnBack.setOnClickListener(this);

        _btnHome = (Button) findViewById(R.id.ButtonHome);
        _btnHome.setOnClickListener(this);

        _btnWkFlow = (Button) findViewById(R.id.Button01);
        _btnWkFlow.setOnClickListener(this);

        _btnTrip = (ImageButton) findViewById(R.id.imageButton16);
        _btnTrip.setOnClickListener(this);

        _btnback1 = (ImageButton) findViewById(R.id.back);
        _btnback1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                moveBack();

            }
        });

        _btnGo = (Button) findViewById(R.id.Button04);
        _btnGo.setOnClickListener(this);

        
        vall.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {

        		Intent intent = new Intent(PicCategorySelectActivity.this, PictureGuideActivity.class);
        		PicCategorySelectActivity.this.startActivity(intent);
        		// Finishing here keeps this screen off the back stack behind the guideline screen.
        		PicCategorySelectActivity.this.finish();

        	}
        });

        
        dall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty type and id are passed as they are to getHeader when the request URL is
                // built.
                new ImageDownloader("", "").execute("");
         

            }
        });

      
    }

    /**
     * Reloads the levels and areas for the cached loss, flattens them into aArea and attaches a
     * fresh adapter and click listener.
     */
    private void buildList() {

        aLevel = GenericDAO.getDryLevels(CachedInfo._lossId, "1");

        // The same list instance is cleared instead of replaced, so the click listener, which
        // reads the field, and the adapter index the same rows.
        if (aArea != null) {
            aArea.clear();
        } else {
            aArea = new ArrayList<DryArea>();
        }

        // Add loss level pics first
        DryArea lossLevelArea = new DryArea();
        // The loss row uses the loss id as its guid and level 0, which getParentType turns into
        // "LOSS".
        lossLevelArea.set_guid_tx(CachedInfo._lossId);
        lossLevelArea.set_area_nm("External");
        lossLevelArea.setLevelNum(0);
        aArea.add(lossLevelArea);

        if(aLevel != null && aLevel.size() > 0) {
            for (DryLevel l : aLevel) {
                DryArea tmp = new DryArea();
                tmp.set_guid_tx(l.get_guid_tx());
                tmp.set_area_nm(l.get_level_nm());
                tmp.setLevelNum(1);
                aArea.add(tmp);

                // Each level's areas follow it directly. For example, level L1 with areas A and B,
                // then L2 with area C, gives rows External, L1, A, B, L2, C at positions 0 to 5.
                ArrayList<DryArea> levelAreas = GenericDAO.getDryAreasForMM(l
                        .get_guid_tx());
                for (DryArea a : levelAreas) {
                    a.setLevelNum(2);
                    aArea.add(a);
                }
            }
        }

        lvArea = (ListView) findViewById(R.id.listView1);
        // Names are copied only to size the adapter; getView reads the name, level and guid back
        // from aArea by position.
        String[] strListData = new String[aArea.size()];
        int i = 0;
        for (DryArea areaName : aArea) {
            strListData[i] = areaName.get_area_nm();
            i++;
        }

        ic = new IconicAdapter(strListData);
        try {
            lvArea.setAdapter(ic);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A tap sends the row's guid and parent type. For example, position 2 (area A, level 2)
        // sends TYPE "DRYAREA". This screen then finishes.
        lvArea.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                Intent i = new Intent(PicCategorySelectActivity.this,
                        PictureListsActivity.class);
                i.putExtra("TYPE", getParentType(aArea.get(position)
                        .getLevelNum()));
                i.putExtra("ID", aArea.get(position).get_guid_tx());
                i.putExtra("GUIDE",guide);
                i.putExtra("fromScreen","PIC1");
                startActivity(i);
                finish();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so picture counts reflect changes made on the
        // picture list screen.
        buildList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key is consumed; returning false for other keys leaves them unhandled
        // here.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            moveBack();
            return true;
        }
        return false;

    }

    @Override
    public void onClick(View v) {

        // Views are matched by identity. Of the views registered with this listener, only _btnGo
        // reaches the final else branch.
        if (v == _btnHome) {
            Utils.changeActivity(this, HomeDrawerActivity.class);

        } else if (v == _btnBack) {

            if (_prevClass == null) {
                Utils.changeActivity(this, LineItemsAreaSelectActivity.class);
            } else {
                Utils.changeActivity(this, _prevClass);
            }

        } else if (v == _btnWkFlow) {

            WorkflowDialog ob = new WorkflowDialog(this);
            ob.show();

        } else if (v == _btnTrip) {
            Utils.changeActivity(this, TripSelectActivity.class);

        } else {
            if (_nextClass == null) {
                Utils.changeActivity(this, LossNotesActivity.class);
            } else {
                Utils.changeActivity(this, _nextClass);
            }
        }

    }


    /**
     * Checks in order: a caller flag from the loss list, then the workflow stack, with
     * LossListActivity as the fallback whenever the stack is null, empty or yields null.
     */
    private void moveBack() {
        //Used back button on same spot like Auto back or back button.
        if(_isCallerMyLoss){
        	Utils.changeActivity(this, LossListActivity.class);
        	return;
        }

        if(CachedInfo._prevWkFlowActivityStack != null) {
            if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
                // Popping removes the entry, so repeated back presses walk further down the stack.
                // Only the popped activity's class is used, to start it again through
                // Utils.changeActivity.
                Activity a = CachedInfo._prevWkFlowActivityStack.pop();

                if (a != null) {
                    Utils.changeActivity(PicCategorySelectActivity.this, a.getClass());
                } else {
                    Utils.changeActivity(PicCategorySelectActivity.this, LossListActivity.class);
                }
            } else {
                Utils.changeActivity(PicCategorySelectActivity.this, LossListActivity.class);
            }
        } else {
            Utils.changeActivity(PicCategorySelectActivity.this, LossListActivity.class);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds each row from aArea by position, so it depends on aArea and the data array having the
     * same order and size.
     */
    class IconicAdapter extends ArrayAdapter {

        String[] _data;

        IconicAdapter(String[] strData) {
            super(PicCategorySelectActivity.this, R.layout.row1, strData);
            _data = strData;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and convertView is not reused, so each visible
            // row also runs a picture-count query.
            View screenModel = PicCategorySelectActivity.this.getLayoutInflater().inflate(R.layout.row1,
                    parent, false);
            TextView cat = (TextView) screenModel.findViewById(R.id.label);
			
				screenModel.findViewById(R.id.imageView1).setVisibility(View.VISIBLE);

            LinearLayout linearLayout = (LinearLayout) screenModel.findViewById(R.id.lnrRowData);
            // Only level rows get the translucent background; loss and area rows keep the layout's
            // default.
            if(aArea.get(position).getLevelNum() == 1){
                linearLayout.setBackgroundColor(getResources().getColor(R.color.translucent));
            }

            int checkPicCount = GenericDAO.getPictureCount(aArea.get(position).get_guid_tx());


            ImageView img = (ImageView) screenModel.findViewById(R.id.icon);
            setLabelText(position, cat, checkPicCount, img);

            return (screenModel);
        }

    }
    private boolean _isCallerMyLoss;

    /**
     * Sets the row icon and indented label from the row's level. For example, a level 2 area
     * "Kitchen" with 3 pictures shows eight spaces plus "Kitchen{3}". A level 0 row has no prefix
     * and keeps the area32 icon.
     */
    private void setLabelText(int pos, TextView cat, int levelChamberImgCount, ImageView img) {

        int level = aArea.get(pos).getLevelNum();

        img.setImageResource(R.drawable.area32);//About parent and child icons
        String prefix = "";
        if (level == 1) {
            img.setImageResource(R.drawable.layer23);
            prefix = "   ";
        } else if (level == 2) {
            img.setImageResource(R.drawable.area32);//Child
            prefix = "        ";
        }
        String area = prefix + aArea.get(pos).get_area_nm();

        cat.setText(area + "{" + levelChamberImgCount + "}");
    }

    private void setIcon(ImageView icon, int levelChamberCount) {
        if (levelChamberCount > 0)
            icon.setImageResource(R.drawable.datacorrect);
        else
            icon.setImageResource(R.drawable.datamissing);
    }

    /**
     * Maps a row depth to the parent type sent to PictureListsActivity; any depth other than 0, 1
     * or 2 gives an empty string.
     */
    private String getParentType(int lNumber) {
        String type = "";

        switch (lNumber) {
            case 0:
                type = "LOSS";
                break;
            case 1:
                type = "DRYLEVEL";
                break;
            case 2:
                type = "DRYAREA";
                break;
        }

        return type;
    }
    /**
     * Runs on the AsyncTask's background thread. It builds a query URL from an encoded header, the
     * loss guid and a fixed footer, then reads the response as a zip. Images go to timestamped
     * files and an XML entry goes to a fixed file, and both are passed to updateNoteInfo2.
     */
    private void downloadFromServer(String type, String id, ProgressScreenDialog dlg) {
        ZipInputStream in = null;
        String xmlFilePath = "";
        ArrayList<TempDownloadPicInfo> tmpDownPctr = new ArrayList<TempDownloadPicInfo>();

        try {
            Loss lsInfo = GenericDAO.getLoss(CachedInfo._lossId, "1");
            StringBuilder uri = new StringBuilder();
            // A trailing "@" is stripped from the id before it goes into the header; for example,
            // "abc@" becomes "abc".
            uri = uri.append(Constants.SERIVCE_URL)
                    .append("?")
                    .append("header=")
                    .append(getHeader(
                            type,
                            id.endsWith("@") ? id.substring(0, id.length() - 1)
                                    : id))
                    .append("&body=")
                    .append(lsInfo.get_guid_tx())
                    .append("&footer=").append("bb");


            URLConnection connection = Utils.getUrlConnection(new URL(uri.toString()));

            ZipEntry entry;

            in = new ZipInputStream(connection.getInputStream());
            BufferedOutputStream bos = null;
            int count;

            // On a ZipInputStream, read returns -1 at the end of the current entry, so each inner
            // copy loop writes exactly one entry.
            while ((entry = in.getNextEntry()) != null) {

                String fName = new String(entry.getName());

                // entry name without its extension identifies the image
                String imageGuid = entry.getName().substring(0,
                        entry.getName().lastIndexOf("."));
                if (StringUtil.isEmpty(imageGuid)) {
                    imageGuid = ".jpg";
                }
                // Only all-lower or all-upper suffixes match, so an entry such as "x.Jpg" falls
                // into neither branch and is skipped.
                if (fName.endsWith("jpg") || fName.endsWith("JPG")
                        || fName.endsWith("png") || fName.endsWith("PNG")
                        || fName.endsWith("jpeg") || fName.endsWith("JPEG")
                        || fName.endsWith("mp4") || fName.endsWith("MP4")) {
                    try {
                        // The timestamp plus the count of images already saved in this run keeps
                        // names distinct within a run. Every saved file gets a .jpg extension
                        // whatever the entry's type.
                        String imagePath = Environment.getExternalStorageDirectory() + "/"
                                + Calendar.getInstance().getTimeInMillis()
                                + "_" + tmpDownPctr.size()
                                + ".jpg";
                        FileOutputStream out = new FileOutputStream(imagePath);
                        bos = new BufferedOutputStream(out, 2048);
                        byte data[] = new byte[2048];
                        while ((count = in.read(data, 0, 2048)) != -1) {
                            bos.write(data, 0, count);
                        }
                        bos.flush();
                        bos.close();


                        TempDownloadPicInfo tmpPicInfo = new TempDownloadPicInfo();
                        tmpPicInfo.setImageGuid(imageGuid);
                        tmpPicInfo.setImagePath(imagePath);
                        tmpDownPctr.add(tmpPicInfo);

                    } catch (Throwable th) {
                        th.printStackTrace();
                        try {
                            if (bos != null)
                                bos.close();
                        } catch (Throwable ignored) {
                        }
                    }

                } else if (fName.endsWith("XML") || fName.endsWith("xml")) {
                    // The XML always goes to the same path, so a later XML entry in the zip
                    // overwrites an earlier one.
                    xmlFilePath =  Environment.getExternalStorageDirectory()+"/"+"picinfo.xml";
                    FileOutputStream out = new FileOutputStream(xmlFilePath);
                    bos = new BufferedOutputStream(out, 2048);
                    byte data[] = new byte[2048];
                    while ((count = in.read(data, 0, 2048)) != -1) {
                        bos.write(data, 0, count);
                    }
                    bos.flush();
                    bos.close();

                }

            }
        } catch (final Throwable e) {
            // Errors dismiss the dialog from this background thread, and the toast is posted to
            // the UI thread.
            e.printStackTrace();

            if (dlg != null) {
                try {
                    dlg.dismiss();
                    dlg.cancel();
                } catch (Exception ex) {
                    // ignore
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Utils.showToast(PicCategorySelectActivity.this, "Error in download::" + e.toString());
                }
            });
        } finally {
            // Images saved before a failure are still passed on. If no XML entry arrived,
            // xmlFilePath is empty and the open in updateNoteInfo2 fails and is caught there.
            if (!tmpDownPctr.isEmpty())
                updateNoteInfo2(xmlFilePath, tmpDownPctr);

            try {

                in.close();

            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });

        }

    }

        /**
         * Shows a progress dialog, runs downloadFromServer off the UI thread, then dismisses the
         * dialog and rebuilds the list.
         */
        class ImageDownloader extends AsyncTask<String, Integer, String> {
            ProgressScreenDialog pdlg;
            String _id;
            String _type;

            public ImageDownloader(String type, String id) {
                _type = type;
                _id = id;
            }

            @Override
            public void onPreExecute() {

                try {
                    pdlg = new ProgressScreenDialog(PicCategorySelectActivity.this,
                            "Downloading Images");
                    pdlg.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public String doInBackground(String... sUrl) {
                // The dialog is passed along so the download can dismiss it on error;
                // onPostExecute dismisses it again and catches any exception.
                downloadFromServer(_type, _id, pdlg);
                return "";

            }

            @Override
            public void onPostExecute(String result) {

                try {
                    pdlg.dismiss();
                    pdlg.cancel();
                    // The list is rebuilt to show the new counts. Because this call shares the try
                    // with dismiss, an exception from dismiss skips it.
                    buildList();

                } catch (Exception ex) {

                    ex.printStackTrace();
                } finally

                {
                    pdlg = null;
                }

            }

        }
    /**
     * Reads the saved XML into a single string and has ParsingUtil store the picture info for the
     * cached loss, pairing image guids with the saved file paths.
     */
    private void updateNoteInfo2(String xmlPath, ArrayList<TempDownloadPicInfo> tmpPictureInfo) {
        // take xml and parse it..
        BufferedReader bReader = null;
        try {
            FileInputStream fin = new FileInputStream(xmlPath);
            bReader = new BufferedReader(
                    new InputStreamReader(fin));

            StringBuilder sBuilder = new StringBuilder();
            String line = null;

            while ((line = bReader.readLine()) != null) {
                // Lines are joined without separators, so line breaks in the XML are dropped
                // before parsing.
                sBuilder.append(line);
            }

            ParsingUtil.updatePictureNote3(sBuilder.toString(),CachedInfo._lossId,tmpPictureInfo);

        } catch (final Throwable e) {
            e.printStackTrace();

        } finally {
            try {
                if (bReader != null)
                    bReader.close();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

    }
    /**
     * Builds the request header from the static supervisor credentials and the "GETPICTURE"
     * operation. The password goes through Utils.getEncodedPassword and the franchise is escaped
     * with StringUtil.forXML.
     */
    private String getHeader(String type, String id) {
        return StringUtil.getPictureUrlHeader(PicCategorySelectActivity.this,
                SupervisorInfo.supervisor_name, Utils.getEncodedPassword(SupervisorInfo.supervisor_password),
                "GETPICTURE", StringUtil
                        .forXML(SupervisorInfo.supervisor_franchise),
                SupervisorInfo.supervisor_pri_acct_cd,
                SupervisorInfo.supervisor_lickey, id, type);
    }
}
