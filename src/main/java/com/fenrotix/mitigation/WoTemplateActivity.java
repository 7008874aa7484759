package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebMessagePort;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.event.MasterDataDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkAuthUtils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import com.fenrotix.mitigation.beans.DocumentInfo;
import com.fenrotix.mitigation.beans.ModuleSubscriptionList;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import java.util.StringTokenizer;
import android.view.Gravity;
import com.fenrotix.mitigation.beans.DynamicRecords;
import com.fenrotix.mitigation.ui.SmartFormUI;
import com.fenrotix.mitigation.util.UIUtils;
import java.util.TreeSet;
import android.content.ContentValues;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WaPredecessor;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import java.util.Calendar;
import java.util.regex.Pattern;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Environment;
import android.util.Log;
import android.webkit.ValueCallback;
import com.fenrotix.mitigation.beans.SketchDetails;
import com.fenrotix.mitigation.ui.ManualEntryDialog;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import java.io.FileOutputStream;
import java.util.Iterator;
import org.apache.commons.lang3.StringEscapeUtils;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.util.string.EntityDecoder;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SpinnerAdapter;
import com.fenrotix.mitigation.beans.DynamicFieldRecord;
import android.net.Uri;
import android.webkit.WebMessage;
import android.widget.Toast;
import android.content.res.Configuration;
import android.graphics.Picture;
import java.io.File;
import android.database.sqlite.SQLiteDatabase;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Window;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.WebViewClient;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.http.HttpUtils;
import java.net.URLEncoder;

public class WoTemplateActivity extends Fragment implements OnClickListener {

    private static final int level2 = 2;
    View _rootView;
    private LinearLayout lnDynamicFields;
    private LinearLayout lnDynamicForms;
    private LinearLayout tabLayoutDyRecList;
    private TableRow.LayoutParams lpDynamic;
    private WebView _wViewHtml;
    private String _intentRecId = "";
    private String _intentMode = "";

    private TableRow _trowList;
    private TextView _tvAreaName;
    private TextView _tvAddAreaName;
    private TextView _tvEditAreaName;

    private ImageView _ivCam, _ivGallery;
    public Button _btnSAdd, _btnSopy, _btnSEdit, _btnSDel;
    private ImageButton _ibFontPlus, _ibFontMinus;


    private TextView _txtSelArea;
    private Spinner _spnLineItemAdd, _spnLineItemEdit;

    private TableLayout _tblDFields;

    public Button _btnSave;
    public Button _btnBack;
    public Button _btnCancel;
    public Button _btnEnableSignature;
    public Button _btnCheckBox;
    public Button _btnManualData;
    public Button _btnSendMail;
    public Button _btnDownload;
    private Button _btnWoSave;

    private StateListItem[] _sil;
    private String[] _templateNames;
    private String _filePath;

    private ListView _lvWoAuth;
    /**
     * Static, so shared by every instance of this fragment and kept after it is destroyed.
     */
    public static String _woAuthId;
    private ArrayList<WoAuthType> _alWoTemp;
    private ArrayList<HashMap<String, View>> _alView;
    SelectableListAdapter sla;
    public static int _lastSelectedIndex;
    public HashMap<String, String> hmCommentEntries;
    public HashMap<String, String> hmPicEntries;
    private ArrayList<String> _alAreaGuids;
    public String _lastSelectedId;
    private ImageButton _btnHome;
    boolean sent = false;
    private ImageView _btnPrint;

    /**
     * Static, like _woAuthId, and cleared by the home button.
     */
    public static String _lastSelectedNodeId;
    private boolean _completed = false;
    private Paint mPaint = new Paint();

    public DisplayMetrics dm;

    private ArrayList<String> _selectedIds;
    public boolean isWorkFlowItem;
    WebMessagePort webMessagePort;
    private ImageButton btnVideo;
    private String _dynamicFormId, _videoUrl;

    int dimX, dimY;
    public TreeViewList treeView;
    private Bitmap _bitMap;
    public String nodeId;
    private String _html;
    private String _tempHtml;
    private ArrayList<String> _tempFileNames = new ArrayList<String>();
    private ArrayList<String> _requiredIds;
    private HashMap<String, String> _hmSgnIdAndName = new HashMap<String, String>();
    boolean isEntered = false;
    private ArrayList<String> requiredForms;
    private ArrayList<String> requiredWo;
    private String formName;
    private Spinner _spnIns;
    private Button _btnSaveIns;
    private ImageView _imgSaveIns;
    private Switch _swPrintMode;
    private String getWorkFlow = "";
    boolean isChecked = false;
    private ArrayList<String> _radioButtonData = new ArrayList<String>();
    private ArrayList<String> _dropDownData = new ArrayList<String>();
    public LoadDataTaskHandler viewLoader;
    private int _sigWidth = 150;
    private int _sigHeight = 60;
    ArrayList<WACheckBoxItem> alCBoxItems;
    boolean saveOnExit = false;

    ArrayList<SignatureType> alSignatures;
    TextToSpeech ttobj;
    ArrayList<NodeInfo> nodes;
    private ArrayList<String> alCols;
    private String _pricingTemplateId;
    private String _httpSrcUrl;
    public static boolean issigSaved;
    /**
     * Set by the screens that pick a form (WoTemplateSelectActivity, RequiredFormsActivity): the
     * form named by the host's "woguid" opens with its saved data.
     */
    public static boolean _showSavedData;

    private String _addNewCalled;
    ArrayList<String> _textAreaKeys;
    public ArrayList<String> _txtAreaData;
    ProgressDialog pdlg;
    PictureControlHandler piHandler;
    TableRow trAreaSel;
    private TextView tvMaxCharMessage;
    String[] _areaData = null;
    ArrayList<String> _textAreaData = new ArrayList<String>();
    HashMap<String, String> _hmTextAreaKeyValues = new HashMap<String, String>();
    ArrayList<String> _textBoxData = new ArrayList<String>();
    ArrayList<String> _divData = new ArrayList<String>();
    private ArrayList<String> _reqWoGuids = new ArrayList<String>();
    private ArrayList<String> _otherWoGuids = new ArrayList<String>();
    boolean iFrameLoaded = false;
    int visibilityCode = 0;
    int storeVersionNum = 1;
    boolean spinnerTouched = false;

    NodeInfo getNode(int index, String id, String name, String pId) {
        return new NodeInfo(index, id, name, pId);
    }

    TreeType newTreeType = null;


    private enum TreeType implements Serializable {SIMPLE, FANCY}

    ;

    // Opens the camera or the gallery depending on which picture icon was tapped
    class PictureControlHandler implements OnClickListener {
        /**
         * Any view other than the camera icon opens the gallery, so this handler should only be
         * attached to the two picture icons.
         */
        @Override
        public void onClick(View v) {
            if (v == _ivCam) {
                openCamera();
            } else {
                showGallery();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _rootView = inflater.inflate(R.layout.wotemplate, container, false);
        doCreate();
        // Reset after doCreate, so a newly created view never starts with saveOnExit on.
        saveOnExit = false;
        return _rootView;
    }

    private void showDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setPositiveButton("Ok", null);
        alertDialog.setTitle("Test");
        alertDialog.show();
    }

    private void startVideo() {
        Utils.startVideViewer(getActivity(), _videoUrl);
    }

    private void doCreate() {
        // wotemplate.xml, shared with WoTemplateSelectActivity, starts gone the controls that only this tab uses (the
        // three spinners also in a group with their caption).
        for (int id : new int[]{R.id.swprinter, R.id.BtnAdd, R.id.ButtonCopy, R.id.BtnEdit, R.id.BtnDel, R.id.spnLineItemAdd,
                R.id.spnLineItemEdit, R.id.imageButtonFontPlus, R.id.imageButtonFontMinus, R.id.BtnSave, R.id.BtnBack,
                R.id.ButtonCancel, R.id.BtnEnableSignatures, R.id.BtnWoHome, R.id.BtCheckBox, R.id.BtnManualdata,
                R.id.BtnSendmail, R.id.BtnDownload, R.id.spinnerIns, R.id.buttonSaveIns, R.id.imageViewClose,
                R.id.btnSaveWo, R.id.BtnVideo}) {
            _rootView.findViewById(id).setVisibility(View.VISIBLE);
        }
        for (int id : new int[]{R.id.spnLineItemAdd, R.id.spnLineItemEdit, R.id.spinnerIns}) {
            ((View) _rootView.findViewById(id).getParent()).setVisibility(View.VISIBLE);
        }
        piHandler = new PictureControlHandler();
        StringUtil.isEmpty(_lastSelectedId);
        _tvAreaName = (TextView) _rootView.findViewById(R.id.TextViewAreaNm);
        _tvAddAreaName = (TextView) _rootView.findViewById(R.id.txtAddAreaName);
        _tvEditAreaName =  (TextView) _rootView.findViewById(R.id.txtEditAreaName);

        CachedInfo._usedQuickLinks = QuickmenuTabActivity.class;
        buildTreeNodeInfo();
        _alWoTemp = GenericDAO.getWoAuthTemplates();
        dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        dimX = dm.widthPixels;
        dimY = dm.heightPixels;

        _swPrintMode = (Switch) _rootView.findViewById(R.id.swprinter);

        _btnPrint = (ImageView) _rootView
                .findViewById(R.id.btnPrint);

        _btnPrint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    if (!InetConnectionUtils.isInetConnectionAvailable(getActivity())) {
                        Utils.showToast(getActivity(), "Internet connection is not available.  Please retry later");
                        return;
                    }

                    // A form that was already emailed needs a confirmation before it is sent
                    // again. Otherwise a clean form goes straight to the mail popup, and a dirty
                    // form is saved first. _printClick is raised before either path so it is
                    // already set when the popup or the save runs.
                    if (GenericDAO.isFormEmailed(_woAuthId, Utils.getKeyValue("LOSSID"))) {
                        showMailConfirmationPopup();
                    } else {
                        if (!formDirty) {
                            _printClick = true;
                            showSendMailPopup();
                        } else {
                            _printClick = true;
                            _btnWoSave.performClick();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Printing controls start hidden and stay hidden unless shown elsewhere.
        _btnPrint.setVisibility(View.GONE);
        _swPrintMode.setVisibility(View.GONE);

        lnDynamicFields = (LinearLayout) _rootView
                .findViewById(R.id.LnLayoutFields);

        lnDynamicForms = (LinearLayout) _rootView
                .findViewById(R.id.LnLayoutRecords);

        tabLayoutDyRecList = (LinearLayout) _rootView.findViewById(R.id.tableLayout1);

        _trowList = (TableRow) _rootView.findViewById(R.id.tableRow1);

        _btnSAdd = (Button) _rootView.findViewById(R.id.BtnAdd);
        _btnSAdd.setOnClickListener(this);

        _btnSopy = (Button) _rootView.findViewById(R.id.ButtonCopy);
        _btnSopy.setOnClickListener(this);

        _btnSEdit = (Button) _rootView.findViewById(R.id.BtnEdit);
        _btnSEdit.setOnClickListener(this);

        _btnSDel = (Button) _rootView.findViewById(R.id.BtnDel);
        _btnSDel.setOnClickListener(this);

        _ivCam = (ImageView) _rootView.findViewById(R.id.ImageViewCam);
        _ivGallery = (ImageView) _rootView.findViewById(R.id.ImageViewGallery);
        _ivCam.setOnClickListener(piHandler);
        _ivGallery.setOnClickListener(piHandler);
        GenericDAO.isDynamicFormPicsRequired();

        // The picture icons start hidden even though their listeners are attached.
        _ivCam.setVisibility(View.GONE);
        _ivGallery.setVisibility(View.GONE);

        _txtSelArea = (TextView) _rootView.findViewById(R.id.txtSelArea);
        _spnLineItemAdd = (Spinner) _rootView.findViewById(R.id.spnLineItemAdd);
        _spnLineItemEdit = (Spinner) _rootView.findViewById(R.id.spnLineItemEdit);
        _tblDFields = (TableLayout) _rootView.findViewById(R.id.tableLayoutFields);

        _ibFontPlus = (ImageButton) _rootView.findViewById(R.id.imageButtonFontPlus);
        _ibFontMinus = (ImageButton) _rootView.findViewById(R.id.imageButtonFontMinus);

        _ibFontPlus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Zoom is done by the page's own script, so the loaded HTML must define zoomInPage
                // and zoomOutPage.
                _wViewHtml.loadUrl("javascript:zoomInPage()");
            }
        });

        _ibFontMinus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                _wViewHtml.loadUrl("javascript:zoomOutPage()");
            }
        });

        try {
            _btnSave = (Button) _rootView.findViewById(R.id.BtnSave);
            _btnBack = (Button) _rootView.findViewById(R.id.BtnBack);
            _btnSave.setOnClickListener(this);
            _btnBack.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        _btnCancel = (Button) _rootView.findViewById(R.id.ButtonCancel);
        _btnCancel.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                // The cancel button only revokes the signed template and does not leave the
                // screen.
                revokeSignedTemplate();
            }
        });

        _btnEnableSignature = (Button) _rootView.findViewById(R.id.BtnEnableSignatures);
        _btnEnableSignature.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // After unlocking, the current template is reloaded so the page reflects the
                // unlocked state. An unlocked template only gets a toast.
                if (WorkAuthUtils.isTemplateLocked()) {
                    WorkAuthUtils.unlockTemplate();
                    loadData(_woAuthId);
                } else {
                    Utils.showToast(getActivity(), "Template is not locked");
                }
            }
        });

        _btnEnableSignature.setVisibility(View.GONE);
        _lvWoAuth = (ListView) _rootView.findViewById(R.id.ListViewWoAuth);
        _btnHome = (ImageButton) _rootView.findViewById(R.id.BtnWoHome);

        _btnCheckBox = (Button) _rootView.findViewById(R.id.BtCheckBox);
        _btnManualData = (Button) _rootView.findViewById(R.id.BtnManualdata);
        _btnSendMail = (Button) _rootView.findViewById(R.id.BtnSendmail);
        _btnManualData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextScreen(v);
            }
        });

        _btnCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCheckBoxPopup();
            }
        });


        _btnSendMail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextScreen(v);
            }
        });
        // The static selection state is reset before leaving. Without it, the next time the screen
        // opens it would restore the previous template.
        _btnHome.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                _lastSelectedIndex = 0;
                _lastSelectedNodeId = "";
                _woAuthId = "";
                _lastSelectedId = "";
                ((QuickmenuTabActivity) getActivity()).goToHomeScreen();
            }

            ;
        });

        _btnDownload = (Button) _rootView.findViewById(R.id.BtnDownload);

        // The download handler is tied to the templates toggle on the work-auth tab activity.
        MasterDataDownloadHandler _btnDownloadHandler = new MasterDataDownloadHandler(this, CachedInfo._woAuthTabActivity, R.id.ToggleButtonWOTemplate, "Templates");
        _btnDownload.setOnClickListener(_btnDownloadHandler);


        _wViewHtml = (WebView) _rootView.findViewById(R.id.psywebview);

        populateList();

        // The message shows only when there are no template names and no dynamic form either.
        if (!(_templateNames == null || _templateNames.length == 0) || (GenericDAO.isDynamicFormExists())) {

        } else {
            showMessageOnNoTemplatesFound();
        }

        // Must follow populateList, which fills _sil for the adapter. _lastSelectedIndex is
        // static, so a new fragment reopens the template last chosen in any instance.
        try {
            sla = new SelectableListAdapter(this, _sil, true);
            _lvWoAuth.setAdapter(sla);
            showTemplateDetails(_lastSelectedIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        _lvWoAuth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int index, long row) {
                showTemplateDetails(index);
            }
        });

        showBlankWithMessage(0);

        _spnIns = (Spinner) _rootView.findViewById(R.id.spinnerIns);
        _btnSaveIns = (Button) _rootView.findViewById(R.id.buttonSaveIns);
        // The required work-order and form lists are emptied before the insurance update, and the
        // loss timestamp is bumped afterwards.
        _btnSaveIns.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getRequiredWoList().clear();
                getRequiredFormsList().clear();
                updateInsurance();
                IconUtils.setFormTabImage(getActivity());
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            }
        });

        _imgSaveIns = (ImageView) _rootView.findViewById(R.id.imageViewClose);
        _imgSaveIns.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the save button, closing updates the insurance without clearing the
                // required lists.
                updateInsurance();
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            }
        });

        populateInsuranceCompanies();
        // Runs after populateInsuranceCompanies, because setInsCompany searches the spinner's
        // items. A missing loss or a blank insurance name leaves the default selection.
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

        if (loss != null && !StringUtil.isEmpty(loss.get_lossInsuranceNm())) {
            setInsCompany(StringUtil.toString(loss.get_lossInsuranceNm()));
        }

        _swPrintMode.setOnCheckedChangeListener(Switch_OnChanged);

        _btnWoSave = (Button) _rootView.findViewById(R.id.btnSaveWo);
        _btnWoSave.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener already runs on the UI thread, so this Runnable runs at once. The
                // WebView is only touched from the UI thread.
                getActivity().runOnUiThread(new Runnable(){
                    public void run() {
                        try {
                            // A save started from this button always runs with _manualDataClicked
                            // false. loadUrl only queues the page's saveWoData, so the save
                            // finishes after this method returns.
                            _manualDataClicked = false;
                            _wViewHtml.loadUrl("javascript:saveWoData()");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

        btnVideo = (ImageButton) _rootView.findViewById(R.id.BtnVideo);

        btnVideo.setVisibility(View.GONE);

        btnVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });

        // _videoUrl is only checked here, during creation, so the button's visibility does not
        // follow later changes to it.
        _videoUrl = GenericDAO.getVideoLink("MOD_FORMS");
        if (!StringUtil.isEmpty(_videoUrl)) {
            btnVideo.setVisibility(View.VISIBLE);
        } else {
            btnVideo.setVisibility(View.GONE);
        }
    }


    /**
     * Ok follows the same clean-or-dirty branch as the print button. Cancel only dismisses.
     */
    private void showMailConfirmationPopup() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage("Signatures for this form have been already sent.  If you wish to send again press Ok else press Cancel");
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!formDirty) {
                    _printClick = true;
                    showSendMailPopup();
                } else {
                    _printClick = true;
                    // performClick runs the save listener synchronously, so _printClick must be
                    // set before this call, as it is just above.
                    _btnWoSave.performClick();
                }
            }
        });
        alertDialog.setNegativeButton("Cancel", null);
        alertDialog.show();
    }

    private boolean _printClick = false;
    BluetoothAdapter mBluetoothAdapter;
    BluetoothSocket mmSocket;
    BluetoothDevice mmDevice;
    OutputStream mmOutputStream;
    InputStream mmInputStream;
    Thread workerThread;
    byte[] readBuffer;
    int readBufferPosition;
    volatile boolean stopWorker;
    int counter;
    ProgressDialog dialog, dlg;


    /**
     * On, the device is looked up and then connected. Off, it is closed. The helpers catch
     * everything themselves, so the IOException branch is only reached if that changes.
     */
    private CompoundButton.OnCheckedChangeListener Switch_OnChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                if (isChecked) {
                    findBT();
                    openBT();
                } else {
                    closeBT();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * stopWorker is set first, so a reader loop polling it stops before the streams go away.
     * Fields that were never opened throw NullPointerException, which is caught. A failure on one
     * close skips the closes after it.
     */
    void closeBT() throws IOException {
        try {

            stopWorker = true;
            mmOutputStream.close();
            mmInputStream.close();
            mmSocket.close();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * getDefaultAdapter returns null when the device has no Bluetooth, and that
     * NullPointerException is caught here. The enable request is asynchronous, so the bonded set
     * read right after it may still be empty. If no name matches, mmDevice keeps whatever it held
     * before, possibly null.
     */
    void findBT() {
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBluetooth = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBluetooth, 0);
            }
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                    .getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // getName() can return null. The resulting exception ends the search and is
                    // caught below.
                    if (device.getName().equals("MP300")) {
                        mmDevice = device;
                        break;
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If findBT left mmDevice null, the exception is caught and the socket and stream fields keep
     * their previous values. connect() blocks until the link is up or fails, on the thread that
     * toggled the switch.
     */
    void openBT() throws IOException {
        try {
            // Standard serial port profile UUID
            UUID uuid = UUID
                    .fromString("00001101-0000-1000-8000-00805f9b34fb");
            mmSocket = mmDevice.createRfcommSocketToServiceRecord(uuid);
            mmSocket.connect();
            mmOutputStream = mmSocket.getOutputStream();
            mmInputStream = mmSocket.getInputStream();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setInsCompany(String insCompanyName) {

        int insCount = _spnIns.getCount();


        // Starts at 1, so entry 0 is never matched. With only the "Select" entry the count is 1
        // and the loop does nothing. The match ignores case and the first hit wins. With no hit
        // the spinner keeps its current selection.
        for (int i = 1; i < insCount; i++) {
            String strInsNm = _spnIns.getItemAtPosition(i).toString();
            if (strInsNm.equalsIgnoreCase(insCompanyName)) {
                _spnIns.setSelection(i);
                break;
            }
        }
    }

    private void populateInsuranceCompanies() {

        String[] InsuranceNames = GenericDAO.getInsuranceCompanyNames();
        String[] strInsNms;
        // A null result leaves a single "Select" entry. An empty array gives an empty spinner with
        // nothing to skip.
        if (InsuranceNames != null) {
            strInsNms = new String[InsuranceNames.length];
            for (int i = 0; i < InsuranceNames.length; i++) {
                strInsNms[i] = InsuranceNames[i];
            }
        } else {
            strInsNms = new String[]{"Select"};
        }
        ArrayAdapter<String> insAdap = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlayout, strInsNms);

        _spnIns.setAdapter(insAdap);
        insAdap.setDropDownViewResource(R.layout.spinnerlayoutbackground);

    }

    private boolean _manualDataClicked = false;
    public boolean formDirty = false;
    private int charCount = 200;



	private void updateInsurance() {
		String sql = "";
		String id = "";
		// Position 0 is not treated as a company, so saving requires a later entry.
		if (_spnIns.getSelectedItemPosition() > 0) {
			sql = "UPDATE LOSS SET INSURANCE_NM=? WHERE GUID_TX=?";
			try {
				id = Utils.getKeyValue("LOSSID");
				DBInitializer.getDbHelper().tryExecuteWithArgs(sql, _spnIns.getSelectedItem().toString(), id);
				Utils.showToast(getActivity(), "Selected change has been applied");
				// Rebuilt so the tree reflects the new insurance name.
				buildTreeNodeInfo();
			} catch (Throwable te) {
			}
		} else {
			Utils.showToast(getActivity(), "Please select an insurance company to save");
		}
	}

	private void showCheckBoxPopup() {
		showCheckBoxDialog(0);
	}

	/**
	 * Shows one dialog per checkbox item, starting at index ctr; each Yes or No opens the next
	 * index, so ctr == size ends the chain without showing anything. With a null or empty list the
	 * dialog still opens, holding only the inflated layout.
	 */
	private void showCheckBoxDialog(final int ctr) {
		final Dialog dialog;
		Button _opt[] = { new Button(getActivity()), new Button(getActivity()),
				new Button(getActivity()) };
		dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.termscondition);
		LinearLayout ln = (LinearLayout) dialog.findViewById(R.id.LnAddItems);
		StringTokenizer tokenizer;
		ArrayList<WACheckBoxItem> list = loadCheckBoxItems();
		if (list != null && list.size() > 0) {
			final int size = list.size();
			if (ctr == size)
				return;

			int ind = 0;
			dialog.setTitle(Utils.htmlspecialchars_decode_ENT_NOQUOTES(loadCheckBoxItems().get(
					ctr).getTitle()));
			final WACheckBoxItem element = list.get(ctr);
			if (element == null)
				return;
			final String btntext = element._btnText;
			if (!StringUtil.isEmpty(btntext)) {
				// button captions are given between quotes, separated by '|'; '-' hides a button
				String temp = btntext.substring(btntext.indexOf("\"") + 1,
						btntext.length());
				temp = temp.substring(0, temp.indexOf("\""));
				tokenizer = new StringTokenizer(temp, "|");
				while (tokenizer.hasMoreTokens()) {
					temp = tokenizer.nextToken();
					if ("-".equalsIgnoreCase(temp))
						_opt[ind].setVisibility(View.GONE);
					else
						_opt[ind].setText(temp);
					ind++;
				}
			} else {
				_opt[0].setText("Yes");
				_opt[1].setText("No");
				_opt[2].setText("Cancel");
			}

			LinearLayout ln2 = new LinearLayout(getActivity());
			ln2.setOrientation(LinearLayout.VERTICAL);
			TableRow row = new TableRow(getActivity());
			TextView txt = new TextView(getActivity());
			txt.setPadding(20, 20, 5, 20);
			txt.setText(Utils.htmlspecialchars_decode_ENT_NOQUOTES(element.getText()));
			txt.setTextColor(Color.BLACK);
			TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
					Utils.convertDpeqvPix(getActivity(), 120),
					Utils.convertDpeqvPix(getActivity(), 50), 0.33f);
			_opt[0].setLayoutParams(layoutParams);
			_opt[1].setLayoutParams(layoutParams);
			_opt[2].setLayoutParams(layoutParams);
			_opt[0].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled items are not written, but the page checkbox is still ticked below.
					// The last item closes the chain; any other opens the next item.
					if (!element._disabled)
						updateCheckBoxState(element._id, "1", _woAuthId);
					if (ctr == (size - 1)) {
						dialog.dismiss();
						setDialogNull(dialog);
						showSavedData(element._id, "true");
					} else {
						showSavedData(element._id, "true");
						dialog.dismiss();
						dialog.cancel();
						if (dialog != null) {
							setDialogNull(dialog);
							showCheckBoxDialog(ctr + 1);
						}
					}
				}
			});
			_opt[1].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same flow as Yes, storing "0" and unticking the page checkbox.
					if (!element._disabled)
						updateCheckBoxState(element._id, "0", _woAuthId);
					if (ctr == (size - 1)) {
						dialog.dismiss();
						setDialogNull(dialog);
						showSavedData(element._id, "false");
					} else {
						showSavedData(element._id, "false");
						dialog.dismiss();
						dialog.cancel();
						if (dialog != null) {
							setDialogNull(dialog);
							showCheckBoxDialog(ctr + 1);
						}
					}
				}
			});
			_opt[2].setOnClickListener(new OnClickListener() {
				// Cancel stops the chain; the current and later items are left unsaved.
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					setDialogNull(dialog);
				}
			});
			ln2.addView(txt);
			row.addView(_opt[0]);
			row.addView(_opt[1]);
			row.addView(_opt[2]);
			ln2.addView(row);
			ln.addView(ln2);
		}
		dialog.show();
	}

	private void showSavedData(final String cbId, final String checked) {

		// Posted to the UI thread because WebView calls belong there. The page is expected to
		// define setCheckedTrue and setCheckedFalse taking the checkbox id.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("TRUE".equalsIgnoreCase(checked)) {
					_wViewHtml.loadUrl("javascript:setCheckedTrue('" + cbId
							+ "')");
				} else {
					_wViewHtml.loadUrl("javascript:setCheckedFalse('" + cbId
							+ "')");
				}
			}
		});
	}

	protected void updateCheckBoxState(String checkId, String checkVal,
                                       String templateId) {
		// Once the work authorization is saved (signed), checkbox states are frozen.
		if (GenericDAO.isWorkAuthorizationSaved(templateId))
			return;

		WoTemplateCheckBox _old = GenericDAO.getCheckBoxState(templateId,checkId);
		// Reusing the stored GUID writes over the existing row instead of adding a second one for
		// the same checkbox.
		String id = _old != null ? _old.get_guidTx() : StringUtil.getGuid();

		if (_old != null) {
			if ("1".equalsIgnoreCase(_old.get_checked())
					|| "true".equalsIgnoreCase(_old.get_checked())) {
				// When this box was already checked, its chkYes/chkNo counterpart is reset to '0'
				// and marked dirty, so the pair does not both read as checked.
				String id2del = "chkYes".equalsIgnoreCase(checkId) ? "chkNo" : "chkYes";
				String sql = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',dirty=1,loss_guid='"+ Utils.getKeyValue("LOSSID")+ "' WHERE UPPER(CHECKBOX_ID)=? AND PARENT_ID=? AND TEMPLATE_ID=?";
				try {
					DBInitializer.getDbHelper().tryExecuteWithArgs(sql,id2del.toUpperCase(),Utils.getKeyValue("LOSSID"),templateId);
				} catch (Throwable te) {
				}
			}
		}
		try {
			createCheckBoxRecord(id, checkVal, checkId);
		} catch (Throwable te) {
		}
		// Touches the loss timestamp even when the write above throws.
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
	}

	private void revokeSignedTemplate() {

		// Revoking applies only to a signed form.
		if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
			showCancelWarning();
		} else
			Utils.showToast(getActivity(), "You need to sign the work authorization form to cancel");
	}

	private void showCancelWarning() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Warning");
		builder.setMessage("This action will erase all signatures and the data you have "+ "entered (e.g. manual entries and checkboxes) and reset the form.\nPress Ok to "+ "confim or Cancel to abort.");
		builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int whichButton) {
				// Opens the drawing screen in revoke mode with empty signature id and name and
				// completed false, passing the current html and workflow.
				Intent intent = new Intent(getActivity(),DrawActivity.class);
				intent.putExtra("revoke", true);
				intent.putExtra("html", _html);
				intent.putExtra("woguid",_woAuthId);
				intent.putExtra("signid", "");
				intent.putExtra("signname", "");
				intent.putExtra("completed", false);
				intent.putExtra("WorkFlow", getWorkFlow);
				Utils.changeActivity(getActivity(), intent);
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.show();
	}

	private void buildTreeNodeInfo() {
		treeView = (TreeViewList) _rootView.findViewById(R.id.mainTreeView);

		try {
			nodes = setStringValuesEntry(0, 1, 2);
			buildTreeViewNode(treeView, nodes, 3);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		try {
			if (StringUtil.isEmpty(GenericDAO.isCustomPricingTemplate(_woAuthId)))
			{
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	private void buildTreeViewNode(TreeViewList treeView,
			ArrayList<NodeInfo> list, int index) {
		TreeViewUtils treeViewUtils = new TreeViewUtils(WoTemplateActivity.this, treeView,
				list, index);
		treeViewUtils.setTreeViewAdapter();
	}

	/**
	 * Levels 0, 1 and 2 are the heading, group and item rows. A workflow item shows only the
	 * "Special" heading with its work authorizations; otherwise Required, Other and Reference
	 * sections are built.
	 */
	private ArrayList<NodeInfo> setStringValuesEntry(int headlist,int childlist, int childlist1) {
		ArrayList<NodeInfo> nodeslist = new ArrayList<NodeInfo>();
		ArrayList<ModuleSubscriptionList> list = GenericDAO.getModuleSubscriptionList(getActivity());
		String franchiseid = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1").get_franid();

		if (!isWorkFlowItem) {
			nodeslist.add(new NodeInfo(headlist, "","Required Forms"));
			nodeslist.add(new NodeInfo(childlist, "", "Work Authorization"));

			addWoAndSmartFormData(nodeslist, "WoAuth", "Required", list,franchiseid); // work
																						// Authorization

			nodeslist.add(new NodeInfo(childlist,"", "Electronic Forms"));

			addWoAndSmartFormData(nodeslist, "SMARTFORM","Required", list,franchiseid);

		}

		ArrayList<DocumentInfo> v = GenericDAO.getRequiredDocuments(true);
		if (!isWorkFlowItem) {
			nodeslist.add(new NodeInfo(childlist, "", "Documents"));
			if (v != null) {
				for (DocumentInfo document : v) {
					// Documents with notes are labelled "name [notes]", e.g. "Estimate [signed
					// copy]".
					if (StringUtil.isEmpty(document.get_notes()))
						nodeslist.add(getNode(childlist1, document.get_id(),document.get_displayName(), "Documents"));
					else
						nodeslist.add(getNode(childlist1, document.get_id(),document.get_displayName() + " [" + document.get_notes() + "]", "Documents"));
				}
			}
		}

		String parentNode = isWorkFlowItem ? "Special" : "Other Forms";
		// Only this heading carries an id, "OTH".
		nodeslist.add(new NodeInfo(headlist, "OTH", parentNode));

		nodeslist.add(new NodeInfo(childlist, "", "Work Authorization"));
		addWoAndSmartFormData(nodeslist, "WoAuth", "Other", list, franchiseid); // for
																				// work
																				// authorization
		if (!isWorkFlowItem) {
			nodeslist.add(new NodeInfo(childlist, "", "Electronic Forms"));
			addWoAndSmartFormData(nodeslist,"SMARTFORM","Other", list, franchiseid);
		}

		ArrayList<DocumentInfo> otherlist;
		if (!isWorkFlowItem) {
			nodeslist.add(new NodeInfo(childlist, "", "Documents"));
			otherlist = GenericDAO.getRequiredDocuments(false);
			if (otherlist != null) {
				for (DocumentInfo document : otherlist) {
					if (StringUtil.isEmpty(document.get_notes()))
						nodeslist.add(getNode(childlist1, document.get_id(),document.get_displayName(), "Documents"));
					else
						nodeslist.add(getNode(childlist1, document.get_id(),document.get_displayName() + " [" + document.get_notes() + "]", "Documents"));
				}
			}

			nodeslist.add(new NodeInfo(headlist, "", "Reference"));
			nodeslist.add(new NodeInfo(childlist, "", "Documents"));
			otherlist = GenericDAO.getReferencedDocuments();
			if (otherlist != null) {
				for (DocumentInfo document : otherlist) {
					nodeslist.add(getNode(childlist1, document.get_id(),document.get_displayName(), "Documents"));
				}
			}
		}

		return nodeslist;
	}

	private void addWorkAuthBasedOnCategory(String sql, ModuleSubscriptionList _newMdlSub, ArrayList<NodeInfo> ar, String Required) 
	{		
		DBHelper _db = null;
		Cursor cursor = null,cursorDate = null; 
		_db = DBInitializer.getDbHelper();
		Loss _lss =GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
		
		try 
		{ 
			// The sql must take exactly three placeholders: parent id, franchise id, primary
			// account code. Only the first result row is used.
			cursor = _db.getWritableDatabase().rawQuery(sql, new String[]{_newMdlSub.get_parentId(),_lss.get_franid(),_lss.get_pri_acct_cd()});
			if (cursor.moveToNext()) {
			 // if WO template then 
			 if("WORKAUTH".equalsIgnoreCase(_newMdlSub.get_parentType())){
			 	                 // Items flagged as required after DO confirmation are listed only
			 	                 // when the loss has an active 'DD' row in PAD_DATES; a NULL
			 	                 // ACTIVE counts as active.
			 	                 if (_newMdlSub.get_isReqAfterDoConfirm().equalsIgnoreCase("true")) {
				                 cursorDate = _db.getWritableDatabase().rawQuery("SELECT * FROM PAD_DATES WHERE PARENT_ID_NB = ? and TYPE = 'DD' AND (ACTIVE='1' or active='true' or active='TRUE' or active='True' OR ACTIVE IS NULL )  ",new String[]{Utils.getKeyValue("LOSSID")});
			                  // if WA date available then
				   		          if (cursorDate.moveToNext()) {
					 		            ar.add(getNode(2,_newMdlSub.get_parentId(),Utils.replaceCharacter(cursor.getString(0)),Required));
								        getRequiredWoList().add(_newMdlSub.get_parentId());
				   		        }
			 	              } else {
				                   ar.add(getNode(2,_newMdlSub.get_parentId(),Utils.replaceCharacter(cursor.getString(0)),Required));
				                   getRequiredWoList().add(_newMdlSub.get_parentId());
			                   }
			          // Every matching WORKAUTH parent goes into _reqWoGuids, including ones the
			          // date check kept out of the tree.
			          _reqWoGuids.add(_newMdlSub.get_parentId());
			          } 
			          //if Elec SMART_FORM then
			          else {
			              if (_newMdlSub.get_isReqAfterDoConfirm().equalsIgnoreCase("true")) {
			              cursorDate = _db.getWritableDatabase().rawQuery("SELECT * FROM PAD_DATES WHERE PARENT_ID_NB = ? and TYPE = 'DD' AND (ACTIVE='1' or active='true' or active='TRUE' or active='True' OR ACTIVE IS NULL )  ",new String[]{Utils.getKeyValue("LOSSID")});
			                  // if Elec SF date available then
                              if (cursorDate.moveToNext()) {
				                   // Smart form labels carry the second column in brackets, e.g.
				                   // "Moisture Log[Daily]".
				                   ar.add(getNode(2,_newMdlSub.get_parentId(),Utils.replaceCharacter(cursor.getString(0)) + "[" + cursor.getString(1) + "]",Required));
				                   getRequiredFormsList().add(_newMdlSub.get_parentId()); 
				                  }
			              } 
			              else {
			                  ar.add(getNode(2,_newMdlSub.get_parentId(),Utils.replaceCharacter(cursor.getString(0)) + "[" + cursor.getString(1) + "]",Required));
			                  getRequiredFormsList().add(_newMdlSub.get_parentId());
			              }
			          }
			  }
		    } catch (Throwable e) {
		   } finally {
			       // Both cursors are closed here whether or not the query or date check failed.
			       if (cursor != null)
			       cursor.close();
			       if (cursorDate != null)
			       cursorDate.close();
			      }
	}

	@Override
	public void onResume() {
		super.onResume();
		doOnResume();
	}

	private void doOnResume() {
		IconUtils.setFormTabImage(getActivity());
		_addNewCalled = "false";
		if (isWorkFlowItem) {
			_btnWoSave.setVisibility(View.GONE);
		}
		// The GUID lists are rebuilt from scratch because building the tree appends to them;
		// keeping them would duplicate ids on every resume.
		_reqWoGuids = new ArrayList<String>();
		_otherWoGuids = new ArrayList<String>();
		Utils.setKeyValue("QUICKMENUINDEX",String.valueOf(CachedInfo._woAuthTabActivity));
		buildTreeNodeInfo();
		if (_showSavedData)
			_woAuthId = getActivity().getIntent().getStringExtra("woguid");
		
		if(!StringUtil.isEmpty(_woAuthId)){
			try{
			    int siz = nodes.size();
			    // If no node matches _woAuthId, _lastSelectedId is left holding the last node's
			    // id.
			    for(int i=0;i<siz;i++){
				     NodeInfo nn = nodes.get(i);
				     _lastSelectedId = nn.getId();
				     
				     if(StringUtil.toString(_lastSelectedId).equalsIgnoreCase(_woAuthId))
				     {
					     treeView.smoothScrollToPosition(i);
					     break;
				      }
		
			  }
			}catch(Exception e ){
				e.printStackTrace();
			}
			
			// The selected form is reopened only after a signature was saved or when returning
			// from a print; the print flag is cleared so that happens once.
			if(isWorkAuth(_lastSelectedId)){
				if(issigSaved){
				     showBlankWithMessage(View.GONE);
				     showRespectiveScreen(0, View.GONE);
				     handleEvent(_woAuthId);	
				}
				else if(_printClick || _showSavedData)  {
					     showBlankWithMessage(View.GONE);
					     showRespectiveScreen(0, View.GONE);
					     handleEvent(_woAuthId);
					     _printClick = false;
					     _showSavedData = false;
				}
			}
		}
		
		// With no form selected, the placeholder message replaces the form and area controls.
		if (StringUtil.isEmpty(_woAuthId)) {
			showBlankWithMessage(View.VISIBLE);
			showRespectiveScreen(View.GONE, View.GONE);
			AreaSelControl().setVisibility(View.GONE);
		}
	}

	private boolean isWorkAuth(String data){
		// True when a work authorization template exists for the given id.
		return GenericDAO.getWoAuthTemplate(data) != null;
	}

    /**
     * Adds tree nodes for one category. "WoAuth" means work authorizations, and any other value is
     * handled as smart forms. With type "Required", each matching subscription entry is passed on
     * to addWorkAuthBasedOnCategory. Otherwise every active template for the loss's franchise (or
     * SYSTEM) and primary account is listed.
     */
    private void addWoAndSmartFormData(ArrayList<NodeInfo> nodes,
                                       String category, String type,
                                       ArrayList<ModuleSubscriptionList> moduleSubscriptionList,
                                       String moduleName) {
        Cursor cursor = null;
        String query = "";
        // The loss is read once. Its franid and pri_acct_cd bind the ? placeholders of the queries
        // below, in that order.
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        if ("WoAuth".equalsIgnoreCase(category)) {
            if ("Required".equalsIgnoreCase(type)) {
                for (ModuleSubscriptionList list : moduleSubscriptionList) {
                    String name = "WORKAUTH";
                    if ("WORKAUTH".equalsIgnoreCase(list.get_parentType())) {
                        // With isWorkFlowItem set, only rows flagged IS_WORKFLOW_ITEM '1' or any
                        // casing of 'true' are kept. ACTIVE counts as on for '1', three casings of
                        // 'true', or NULL.
                        query = !isWorkFlowItem ? "SELECT DF.WORK_NM FROM WORK_AUTH_TYPE DF WHERE DF.GUID_TX=? AND (ACTIVE='1' or active='true' or active='TRUE' or active='True' OR ACTIVE IS NULL) AND (FRANID=? OR FRANID='SYSTEM') and PRI_ACCT_CD =? order by DF.WORK_NM": "SELECT DF.WORK_NM FROM WORK_AUTH_TYPE DF WHERE DF.GUID_TX=? AND (ACTIVE='1' or active='true' or active='TRUE' or active='True' OR ACTIVE IS NULL) AND (FRANID=? OR FRANID='SYSTEM')  and (IS_WORKFLOW_ITEM='1' or upper(IS_WORKFLOW_ITEM)='TRUE') and PRI_ACCT_CD =? order by DF.WORK_NM";
                        addWorkAuthBasedOnCategory(query, list, nodes, name);
                    }
                }
            } else {
                String[] params = {loss.get_franid(), loss.get_pri_acct_cd()};
                // IFNULL(upper(ACTIVE), 'TRUE') treats NULL and any casing of 'true' as active. In
                // the workflow variant the extra filter comes before FRANID, so the placeholder
                // order still matches params.
                query = !isWorkFlowItem ? "SELECT GUID_TX,WORK_NM FROM  WORK_AUTH_TYPE where (IFNULL(upper(ACTIVE), 'TRUE') = 'TRUE' OR ACTIVE='1' ) AND (FRANID=? OR FRANID='SYSTEM') and PRI_ACCT_CD =? order by WORK_NM": "SELECT GUID_TX,WORK_NM FROM  WORK_AUTH_TYPE where (IFNULL(upper(ACTIVE), 'TRUE') = 'TRUE' OR ACTIVE='1' )  and (IS_WORKFLOW_ITEM='1' or upper(IS_WORKFLOW_ITEM)='TRUE') AND (FRANID=? OR FRANID='SYSTEM') and PRI_ACCT_CD =? order by WORK_NM";

                DBHelper dbHelper = DBInitializer.getDbHelper();
                try {
                    cursor = dbHelper.getWritableDatabase().rawQuery(query, params);
                    while (cursor.moveToNext()) {
                        // When the required list is non-empty, rows whose GUID is already in it
                        // are skipped. Forms excluded for the franchise are skipped in both
                        // branches.
                        if (getRequiredWoList().size() > 0) {
                            boolean modelExists = false;
                            for (String guid : getRequiredWoList()) {
                                if (guid.equals(cursor.getString(0)))
                                    modelExists = true;
                            }
                            if (!modelExists && !(GenericDAO.isFormExcluded(cursor.getString(0),loss.get_franid()))){
                                nodes.add(getNode(2, cursor.getString(0),Utils.replaceCharacter(cursor.getString(1)), "WORKAUTH"));
                                // Only work authorization GUIDs are collected in _otherWoGuids.
                                // The smart form branch adds nodes without recording them.
                                _otherWoGuids.add(cursor.getString(0));
                            }
                        } else {
                            if (!(GenericDAO.isFormExcluded(cursor.getString(0),loss.get_franid()))){
                                nodes.add(getNode(2, cursor.getString(0),Utils.replaceCharacter(cursor.getString(1)), "WORKAUTH"));
                                _otherWoGuids.add(cursor.getString(0));
                            }
                        }
                    }
                } catch (Throwable cause) {
                    // a failed query leaves the node list as it is
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else {
            if ("Required".equalsIgnoreCase(type)) {
                for (ModuleSubscriptionList list : moduleSubscriptionList) {
                    String name = "SmartForm";
                    query = !isWorkFlowItem ? "SELECT SM.FORMNAME,SM.FORMTYPE FROM DYNAMIC_FORMS SM WHERE SM.ID=? AND (ACTIVE='1' or active='true' or active='TRUE' or active='True' OR ACTIVE IS NULL) AND (FRANID=? OR FRANID='SYSTEM') and PRIACCTCD =? order by SM.FORMNAME": "SELECT SM.FORMNAME,SM.FORMTYPE FROM DYNAMIC_FORMS SM WHERE SM.ID=? AND (ACTIVE='1' or active='true' or active='TRUE' or active='True' OR ACTIVE IS NULL) and (IS_WORKFLOW_ITEM='1' or upper(IS_WORKFLOW_ITEM)='TRUE') AND (FRANID=? OR FRANID='SYSTEM') and PRIACCTCD =? order by SM.FORMNAME";

                    if ("SmartForm".equalsIgnoreCase(list.get_parentType())) {
                        addWorkAuthBasedOnCategory(query, list, nodes, name);
                    }
                }
            } else {
                String[] params = {loss.get_franid(), loss.get_pri_acct_cd()};
                query = !isWorkFlowItem ? "SELECT SM.ID,SM.FORMNAME,SM.FORMTYPE FROM DYNAMIC_FORMS SM where (IFNULL(upper(ACTIVE), 'TRUE') = 'TRUE' OR ACTIVE='1' ) AND (FRANID=? OR FRANID='SYSTEM') and PRIACCTCD =? order by SM.FORMNAME": "SELECT SM.ID,SM.FORMNAME,SM.FORMTYPE FROM DYNAMIC_FORMS SM where (IFNULL(upper(ACTIVE), 'TRUE') = 'TRUE' OR ACTIVE='1' )  and (IS_WORKFLOW_ITEM='1' or upper(IS_WORKFLOW_ITEM)='TRUE') AND (FRANID=? OR FRANID='SYSTEM') and PRIACCTCD =? order by SM.FORMNAME";

                DBHelper dbHelper = DBInitializer.getDbHelper();
                try {
                    cursor = dbHelper.getWritableDatabase().rawQuery(query,params);
                    while (cursor.moveToNext()) {
                        if (getRequiredFormsList().size() > 0) {
                            boolean modelExists = false;
                            for (String model : getRequiredFormsList()) {
                                if (model.equals(cursor.getString(0)))
                                    modelExists = true;
                            }
                            // The node label is the cleaned form name followed by its type in
                            // brackets, for example "Drying Log" with type LINEITEM becomes
                            // "Drying Log[LINEITEM]".
                            if (!modelExists &&  !(GenericDAO.isFormExcluded(cursor.getString(0),loss.get_franid())))
                                nodes.add(getNode(2, cursor.getString(0),
                                        (Utils.replaceCharacter(cursor
                                                .getString(1)))
                                                + "["
                                                + cursor.getString(2)
                                                + "]", "SmartForm"));
                        } else {
                            if (!(GenericDAO.isFormExcluded(cursor.getString(0),loss.get_franid())))
                                nodes.add(getNode(2, cursor.getString(0),
                                        (Utils.replaceCharacter(cursor
                                                .getString(1)))
                                                + "["
                                                + cursor.getString(2)
                                                + "]", "SmartForm"));
                        }
                    }
                } catch (Throwable cause) {
                    // a failed query leaves the node list as it is
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Created lazily, so callers never get null. An empty list means no GUID is filtered out.
     */
    private ArrayList<String> getRequiredWoList() {
        if (this.requiredWo == null)
            this.requiredWo = new ArrayList<String>();
        return requiredWo;
    }

    private ArrayList<String> getRequiredFormsList() {
        if (this.requiredForms == null)
            this.requiredForms = new ArrayList<String>();
        return requiredForms;
    }

    // hides all template buttons and shows a message when no template is found
    private void showMessageOnNoTemplatesFound() {
        // Every child of this layout is hidden before the message view is appended, so only the
        // message stays visible there.
        LinearLayout linearLayout = (LinearLayout) _rootView.findViewById(R.id.LinearLayout03);
        int childCount = linearLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            linearLayout.getChildAt(i).setVisibility(View.GONE);
        }

        TextView textView = !StringUtil.isEmpty(populateList()) ? UIUtils.getTextMsgToShow(this,
                "Please Download Work Authorization Templates from download menu in home screen.") : UIUtils.getTextMsgToShow(this,
                "Please Download Work Authorization Templates from download menu in home screen.");
        linearLayout.addView(textView);
        _btnManualData.setVisibility(View.GONE);
        _btnCheckBox.setVisibility(View.GONE);
        _btnSendMail.setVisibility(View.GONE);
        _btnPrint.setVisibility(View.GONE);
        _btnCancel.setVisibility(View.GONE);
        _ibFontMinus.setVisibility(View.GONE);
        _ibFontPlus.setVisibility(View.GONE);
    }

    /**
     * Clears the selection flag on every item, then marks only index. index must be within _sil,
     * or the array access throws.
     */
    public void showTemplateDetails(int index) {
        isChecked = true;
        for (int i = 0, length = _sil.length; i < length; i++) {
            _sil[i].isItemSelected = false;
        }
        sla.notifyDataSetChanged();
        _sil[index].isItemSelected = true;
        sla.notifyDataSetChanged();
        _lastSelectedIndex = index;

    }

    /**
     * Shows a smart form. If records exist, it lists them; otherwise it opens an empty form in
     * "Add" mode. With isRefresh set, the views already built are only re-laid out, not rebuilt.
     */
    public void showSmartForm(String itemId, boolean isRefresh) {
        _btnWoSave.setVisibility(View.GONE);
        // dm is refreshed here, and showDynamicFields reads it for its width. It must be set
        // before that call.
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        _tvAreaName.setText("");
        _woAuthId = itemId;
        _btnSendMail.setVisibility(View.GONE);
        _btnPrint.setVisibility(View.GONE);
        _btnManualData.setVisibility(View.GONE);
        _btnCheckBox.setVisibility(View.GONE);
        _btnCancel.setVisibility(View.GONE);
        _ibFontMinus.setVisibility(View.GONE);
        _ibFontPlus.setVisibility(View.GONE);
        _btnSopy.setVisibility(View.GONE);
        _dynamicFormId = itemId;
        boolean dfrecordExist = false;
        _spnLineItemAdd.setEnabled(true);
        String dfType = GenericDAO.getDynamicFormType(itemId);
        if ("LINEITEM".equalsIgnoreCase(dfType)) {
            _tvAddAreaName.setVisibility(View.VISIBLE);
            _tvEditAreaName.setVisibility(View.VISIBLE);
            // LINEITEM forms check for records per area. The spinner position is used as an index
            // into _alAreaGuids, so the two lists must stay aligned.
            if (_alAreaGuids != null && _alAreaGuids.size() > 0)
                dfrecordExist = GenericDAO.isDynamicRecordExists(itemId, _alAreaGuids.get(_spnLineItemAdd.getSelectedItemPosition()), "1");
            else
                dfrecordExist = GenericDAO.isDynamicRecordExists(itemId, "1");
        } else {
            _tvAddAreaName.setVisibility(View.GONE);
            _tvEditAreaName.setVisibility(View.GONE);
            dfrecordExist = GenericDAO.isDynamicRecordExists(itemId, "1");

        }

        if (dfrecordExist) {
            if (!isRefresh) {
                lnDynamicForms.setVisibility(View.VISIBLE);
                lnDynamicFields.setVisibility(View.GONE);
                // Space left beside the tree. For example, a 1280 px wide screen with a 320 px
                // tree leaves 960 px.
                int width = dm.widthPixels - treeView.getWidth();
                tabLayoutDyRecList.removeAllViewsInLayout();
                ArrayList<DynamicRecords> alDyRecords = null;
                if ("LINEITEM".equalsIgnoreCase(dfType))
                    try {
                        alDyRecords = GenericDAO.getDyRecords(itemId,
                                _alAreaGuids.get(_spnLineItemAdd.getSelectedItemPosition()), "1");
                    } catch (Throwable cause) {
                    }
                else {
                    alDyRecords = GenericDAO.getDyRecords(itemId, "1");
                }

                hmCommentEntries = new HashMap<String, String>();
                // Called while hmPicEntries still holds the previous map. The new map is assigned
                // only afterwards.
                deleteFakeImages();
                hmPicEntries = new HashMap<String, String>();
                SmartFormUI dfUI = new SmartFormUI(this, this,
                        tabLayoutDyRecList);
                dfUI.loadDynamicRecords(_trowList, itemId, width, alDyRecords);
                _btnBack.setVisibility(View.VISIBLE);
                // enabling/disabling add new smart form
                String isMulipleVal = GenericDAO.getIsMulipleVal(itemId);
                // Only the value "1" shows the add button. null, "true" or anything else hides it.
                if ("1".equalsIgnoreCase(isMulipleVal)) {
                    _btnSAdd.setVisibility(View.VISIBLE);
                } else {
                    _btnSAdd.setVisibility(View.GONE);
                }
            } else {
                resetLayoutRecords();
            }
        } else {
            _btnBack.setVisibility(View.GONE);
            _spnLineItemAdd.setEnabled(true);
            setModeOfOperation("Add");
            if (!isRefresh) {
                showDynamicFields(itemId, "Add", "");
            } else {
                resetLayout();
            }
        }
        if ("LINEITEM".equalsIgnoreCase(dfType)) {
            this.AreaSelControl().setVisibility(View.VISIBLE);
        } else {
            this.AreaSelControl().setVisibility(View.GONE);
        }
    }

    /**
     * Width of the input column. In portrait it is half the free width minus 100 px, at 50 dp
     * high: 800 − 200 = 600 gives 200 px. In landscape it is a quarter, with wrapped height: 960
     * gives 240 px.
     */
    private TableRow.LayoutParams rlayoutParams() {
        int width = UIUtils.getDisplayMetrics(getActivity()).widthPixels
                - treeView.getWidth();
        if (UIUtils.getDisplayMetrics(getActivity()).widthPixels < UIUtils
                .getDisplayMetrics(getActivity()).heightPixels) {

            return new TableRow.LayoutParams((width / 2) - 100,
                    Utils.convertDpeqvPix(getActivity(), 50));
        } else {
            return new TableRow.LayoutParams((width / 4), TableRow.LayoutParams.WRAP_CONTENT);

        }
    }

    /**
     * The label column is half the free width minus 100 px in either orientation.
     */
    private TableRow.LayoutParams llayoutParams() {
        int width = UIUtils.getDisplayMetrics(getActivity()).widthPixels
                - treeView.getWidth();
        return new TableRow.LayoutParams((width / 2) - 100,
                Utils.convertDpeqvPix(getActivity(), 50));
    }

    /**
     * Cached. The first cellcount seen after a reset sets the width for every later call, until
     * lpDynamic is cleared again. All callers share this one params object.
     */
    private TableRow.LayoutParams dyRecordslayoutParams(int cellcount) {
        if (this.lpDynamic == null) {
            int width = UIUtils.getDisplayMetrics(getActivity()).widthPixels
                    - treeView.getWidth();
            this.lpDynamic = new TableRow.LayoutParams(width / cellcount,
                    UIUtils.getConvertDpToPx(getActivity(), 50.0F));
        }
        return this.lpDynamic;
    }

    private void resetLayoutRecords() {
        // Clearing the cache makes the next call recompute widths for the current screen size.
        this.lpDynamic = null;
        if (_trowList != null) {
            int width = UIUtils.getDisplayMetrics(getActivity()).widthPixels
                    - treeView.getWidth();
            _trowList.setLayoutParams(new LinearLayout.LayoutParams(width,
                    UIUtils.getConvertDpToPx(getActivity(), 50.0F)));
            if (_trowList.getChildCount() > 0) {
                int cellcount = _trowList.getChildCount();
                for (int i = 0; i < cellcount; i++) {
                    View tv = _trowList.getChildAt(i);
                    tv.setLayoutParams(dyRecordslayoutParams(cellcount));
                    ((TextView) tv).setGravity(Gravity.CENTER);
                }
            }
        }
        if (tabLayoutDyRecList != null && tabLayoutDyRecList.getChildCount() > 0) {
            int vcount = tabLayoutDyRecList.getChildCount();
            for (int r = 0; r < vcount; r++) {
                TableRow trow = (TableRow) tabLayoutDyRecList.getChildAt(r);
                if (trow == null || trow.getChildCount() <= 0)
                    continue;
                int colCount = trow.getChildCount();
                for (int c = 0; c < colCount; c++) {
                    View rView = trow.getChildAt(c);
                    rView.setLayoutParams(dyRecordslayoutParams(colCount));
                    if (rView instanceof TextView)
                        ((TextView) rView).setGravity(Gravity.CENTER);
                }
            }
        }
        resetLayout();

    }

    private void resetLayout() {
        TableRow.LayoutParams llParams = llayoutParams();
        TableRow.LayoutParams rlParams = rlayoutParams();
        if (_tblDFields.getChildCount() > 0) {
            int cellcount = _tblDFields.getChildCount();
            for (int c = 0; c < cellcount; c++) {
                View view = _tblDFields.getChildAt(c);
                if (!(view instanceof TableRow))
                    continue;
                TableRow trow = (TableRow) view;
                if (trow != null) {
                    int vCount = trow.getChildCount();
                    for (int i = 0; i < vCount; i++) {
                        View ex = trow.getChildAt(i);
                        // The first cell of each row takes the label params, and every other cell
                        // takes the input params.
                        if (i == 0) {
                            ex.setLayoutParams(llParams);
                        } else {
                            ex.setLayoutParams(rlParams);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the field table for one form. actionType and _cstmFldId are handed to SmartFormUI
     * unchanged.
     */
    private void showDynamicFields(String dFormId, String actionType,
                                   String _cstmFldId) {
        lnDynamicForms.setVisibility(View.GONE);
        lnDynamicFields.setVisibility(View.VISIBLE);
        _tblDFields.removeAllViews();
        hmCommentEntries = new HashMap<String, String>();
        deleteFakeImages();
        hmPicEntries = new HashMap<String, String>();

        SmartFormUI dfUI = new SmartFormUI(this, actionType, _cstmFldId);

        int width = dm.widthPixels - treeView.getWidth();

        TextView textFormName = (TextView) _rootView.findViewById(R.id.txtFormName);
        String formName = GenericDAO.getDynamicFormName(dFormId);
        if (!StringUtil.isEmpty(formName)) {
            textFormName.setText(formName);
        } else {
            textFormName.setText("----");
        }
        _alView = dfUI.createDynamicFormFields(dFormId, width);
        if (_alView != null && _alView.size() != 0) {
            for (HashMap<String, View> hashMap : _alView) {
                if (hashMap != null) {
                    // Keys are sorted as strings, so fields are added in lexical order: "10" comes
                    // before "2". Each field is followed by a divider line.
                    TreeSet<String> tm = new TreeSet<String>();
                    tm.addAll(hashMap.keySet());
                    for (String dfFormId : tm) {
                        _tblDFields.addView(hashMap.get(dfFormId));
                        _tblDFields.addView(getViewLine());
                    }
                }
            }
        } else {
            // The toast appears only for a non-empty form id. The field section is hidden either
            // way.
            if (!StringUtil.isEmpty(dFormId)) {
                Utils.showToast(getActivity(),
                        "Field information not found for selected form");
            }
            lnDynamicFields.setVisibility(View.GONE);
        }

    }

    /**
     * A divider 1 px high that spans the table width.
     */
    private View getViewLine() {
        View view = new View(getActivity());
        view.setLayoutParams(new TableLayout.LayoutParams(
                TableLayout.LayoutParams.FILL_PARENT, 1));
        view.setBackgroundColor(getResources().getColor(R.color.viewlinecolor));
        return view;
    }

    /**
     * Selects a work authorization, sets button visibility from its saved state, collects its
     * signatures and loads it. An empty id hides the action buttons and loads nothing.
     */
    public void handleEvent(String woAuthID) {
        _woAuthId = woAuthID;
        _completed = GenericDAO.isWorkAuthorizationSaved(_woAuthId);
        // visibilityCode must be set here, before initializeWebView reads it.
        visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
        if (!StringUtil.isEmpty(_woAuthId)) {
            _btnSendMail.setVisibility(View.VISIBLE);
            _btnPrint.setVisibility(View.VISIBLE);
            _btnCancel.setVisibility(View.VISIBLE);
            _ibFontMinus.setVisibility(View.VISIBLE);
            _ibFontPlus.setVisibility(View.VISIBLE);
            // A saved work authorization hides the editing buttons only when visibilityCode is 0.
            // Any other code keeps them.
            if (_completed && visibilityCode == 0) {
                _btnManualData.setVisibility(View.GONE);
                _btnCheckBox.setVisibility(View.GONE);
            } else {
                _btnManualData.setVisibility(View.VISIBLE);
                _btnManualData.setVisibility(View.GONE);
                _btnCheckBox.setVisibility(View.VISIBLE);
            }

        } else {
            _btnSendMail.setVisibility(View.GONE);
            _btnPrint.setVisibility(View.GONE);
            _btnCancel.setVisibility(View.GONE);
            _ibFontMinus.setVisibility(View.GONE);
            _ibFontPlus.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmpty(_woAuthId)) {
            try {
                alSignatures = GenericDAO.getWoAuthSignatures(_woAuthId);
                if (alSignatures != null && alSignatures.size() > 0) {
                    int alSize = alSignatures.size();
                    for (int i = 0; i < alSize; i++) {
                        SignatureType st = alSignatures.get(i);
                        // Keyed by signature name, so a repeated name keeps the last GUID. The map
                        // is never cleared here, so entries from earlier work authorizations
                        // remain.
                        this._hmSgnIdAndName.put(st.get_signName(),
                                st.get_guidText());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset before each load so the flag reflects only the work authorization now shown.
            iFrameLoaded = false;
            initializeWebView(_woAuthId);
        }

    }

    private void initializeWebView(String woAuthID) {

        try {

            boolean isWoEmailed = GenericDAO
                    .isFormEmailed(_woAuthId, Utils.getKeyValue("LOSSID"));
            boolean flag = GenericDAO.isWorkAuthorizationSaved(_woAuthId);
            // Save is hidden once the form is saved or emailed, but only when visibilityCode is 0.
            if ((flag || isWoEmailed) && visibilityCode == 0) {
                _btnWoSave.setVisibility(View.GONE);
            } else {
                _btnWoSave.setVisibility(View.VISIBLE);
            }
            loadData(woAuthID);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadData(String woAuthID) {
        showTemplateData();
    }
	
	class WCCLT extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

			// Returning true means the page's alert is handled here. result.confirm() must run or
			// the page's script stays blocked, so the dialog cannot be cancelled.
			new AlertDialog.Builder(getActivity()).setTitle("Alert").setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setCancelable(false).create().show();

			return true;
		}
	}

    public void showTemplateData()
	{
		alCBoxItems = null;
		String templateHtml = GenericDAO.getTemplateStoreDataByVersion(_woAuthId, Utils.getKeyValue("LOSSID"),"1",1);
		
		if (!StringUtil.isEmpty(templateHtml)) {
			_html = templateHtml
					.replace("%26gt;", ">")
					.replace("%26lt;", "<")
					.replace("%26nbsp;", "&")
					.replace("%26pound;", "£")
					.replace("%26quot;", "\"")
					.replace("%26rsquo;", "'");
			
		}
		
		loadDefaultTemplateData(_woAuthId);

		replaceSignatureData();
		try {
			// Any occurrence of "head", even in body text, counts as present.
			if (_html != null && _html.toLowerCase().indexOf("head") < 0) {
				_html = "<head></head>" + _html;
			}
			_html = _html.replaceAll("&#39;", "'");
			_html = _html.replaceAll("%26#39;", "'");
			_html = _html.replaceAll("%26", "&amp;");
			appendJsFunctions();
			createCheckBoxItems();
			createSelectTagItems();
			createTextAreaItems();
			
			if(StringUtil.isEmpty(GenericDAO.isCustomPricingTemplate(_woAuthId))){
				fillSignatureInfo2(_woAuthId);
				
			}else{
				fillSignatureInfo2(_woAuthId);
			}
			
			// An unsaved authorization always gets manual data filled. A saved one gets it only
			// when visibilityCode is 1, otherwise it is hidden.
			if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId)){
				if(WorkAuthUtils.isTexasWokAuthPage(_woAuthId)){
					Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
			    	   String identificationStr=StringUtil.toString(loss.get_loss_nm());
			    	   if(!StringUtil.isEmpty(identificationStr))
			    		    createIdentificationRecord(loss);
			    }
				fillManualDataInfo(_woAuthId);
		    }
			else{
				if(visibilityCode==1){
					if(WorkAuthUtils.isTexasWokAuthPage(_woAuthId)){
						Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
				    	if(!StringUtil.isEmpty(StringUtil.toString(loss.get_loss_nm())))
				    		createIdentificationRecord(loss);
				    }
					fillManualDataInfo(_woAuthId);
				}
				else
					hideManualDataInfo(_woAuthId);
					}
		
			// Stores the checked state of each dialog checkbox that is checked and not yet saved,
			// while the authorization is unsaved.
			boolean marked = markAsChecked();
			
		// marked is true only when markAsChecked stored a new checked state. Only then is the
		// checkbox html rebuilt.
		if(marked){
			createCheckBoxItems();
		}
		
		// The checkbox button shows only when the template has dialog checkboxes and the
		// authorization is not yet saved.
		if(createCheckBoxItemsForDialog().size()>0){
		if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
			_btnCheckBox.setVisibility(View.VISIBLE);
		} else {
			_btnCheckBox.setVisibility(View.GONE);
		}
		}else
			_btnCheckBox.setVisibility(View.GONE);
		
		

		} catch (Throwable e) {
			e.printStackTrace();
		}
		try{
			// A failure here only skips the layout change, and the page still loads.
			_wViewHtml.setLayoutParams(new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			
		}catch(Exception e){
			
			e.printStackTrace();
		}
		 
		// Clears the cache and history left by any earlier page before loading.
		_wViewHtml.clearCache(true);
		_wViewHtml.clearHistory();
		_wViewHtml.setWebChromeClient(new WCCLT());
		_wViewHtml.setWebViewClient(new WVCLT());
		_wViewHtml.getSettings().setJavaScriptEnabled(true);
	 	
	 	// The bridge call in the template is rewritten into a message "id~ADDNEW" on the page's
	 	// port. This is done last, on the final html.
	 	final String keyCode="jb.setAddNewCalled(\"true\", tr.id);";
	 	final String keyCode_IE="port.postMessage(tr.id+'~ADDNEW');";
	 	
	 	_html=_html.replace(keyCode, keyCode_IE);
	 	
	 	_wViewHtml.loadDataWithBaseURL("", _html, "text/html", "utf-8", "");
	}

	private void replaceSignatureData(){
		
		if(!_hmSgnIdAndName.isEmpty()){
	  	for(String keyText: _hmSgnIdAndName.keySet()){	
	  		String id=keyText.toString();
			String signName=_hmSgnIdAndName.get(id);
			if(!WorkAuthUtils.isElectronicConsentForm(_woAuthId)){
				
				if(!GenericDAO.isSignatureSigned(signName,_woAuthId)){
					if(!GenericDAO.isSignatureEmailed(signName,_woAuthId,Utils.getKeyValue("LOSSID"))){
						// The id goes into the regex unquoted. In the replacement, "\\*" yields a
						// literal '*', so "**id**" stays visible inside the link. Highlighted
						// means neither signed nor emailed.
						_html=_html.replaceAll("\\*\\*"+id+"\\*\\*","<mark><font color='blue'><a href='#' onClick=\"return showLink('"+id+"')\">\\*\\*"+id+"\\*\\*</a></font></mark>");
					}
					else{
						 // Emailed but not yet signed gets the coloured background instead of the
						 // highlight.
						 _html=_html.replaceAll("\\*\\*"+id+"\\*\\*","<span style='background-color: #FA6849'><font color='blue'><a href='#' onClick=\"return showLink('"+id+"')\">\\*\\*"+id+"\\*\\*</a></font></span>");
					}
						
				}else{
					_html=_html.replaceAll("\\*\\*"+id+"\\*\\*","<a href='#' onClick=\"return showLink('"+id+"')\">\\*\\*"+id+"\\*\\*</a>");
				}
			}else{
				// On an electronic consent form, a locked template leaves the "**id**"
				// placeholders as plain text.
				if(!WorkAuthUtils.isTemplateLocked()){
					if(!GenericDAO.isSignatureSigned(signName,_woAuthId)){
						
						 if(!GenericDAO.isSignatureEmailed(signName,_woAuthId,Utils.getKeyValue("LOSSID"))){
							 _html=_html.replaceAll("\\*\\*"+id+"\\*\\*","<mark><font color='blue'><a href='#' onClick=\"return showLink('"+id+"')\">\\*\\*"+id+"\\*\\*</a></font></mark>");
						}
						else{
							 _html=_html.replaceAll("\\*\\*"+id+"\\*\\*","<span style='background-color: #FA6849'><font color='blue'><a href='#' onClick=\"return showLink('"+id+"')\">\\*\\*"+id+"\\*\\*</a></font></span>");
						}
							
					}else{
						_html=_html.replaceAll("\\*\\*"+id+"\\*\\*","<a href='#' onClick=\"return showLink('"+id+"')\">\\*\\*"+id+"\\*\\*</a>");
					}
					
				}
			}
	
		}
		}
	}

	private void createIdentificationRecord(Loss loss) {
	
		DBInitializer.getDbHelper();
		final ContentValues values = new ContentValues();
		
		try {
			// JOBNO stores the raw loss name, but VALUE stores it with "%26" turned into "&amp;"
			// and then XML-escaped.
			String value = loss.get_loss_nm().replaceAll("%26", "&amp;");
			  String val=StringUtil.forXML(value);
			  long tRecCreatelong =Calendar.getInstance().getTimeInMillis();
		      String tRecCreateTime=StringUtil.getUTCTime2();
		      values.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
		      values.put("WA_TEMPLATE_ID", _woAuthId);
		      values.put("JOBNO", loss.get_loss_nm());
		      values.put("FRANID", SupervisorInfo.supervisor_franchise);
		      values.put("KEYCODE", "identification number");
		      values.put("VALUE", val);
		      values.put("ACTIVE", "true");
		      values.put("WA_TEMPLATE_DET_ID_NB", "");
		      values.put("CREATED_BY", SupervisorInfo.supervisor_name);
		      values.put("CREATION_DT", tRecCreateTime);
		      values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		      // ContentValues keeps the last put for a key, so this timestamp replaces the empty
		      // string set above.
		      values.put("WA_TEMPLATE_DET_ID_NB",  tRecCreatelong + "");
		      values.put("DIRTY", 1);
		      
			
				// Rows are keyed by template id, job number and key code, so repeated loads update
				// the existing row instead of inserting another.
				if (!GenericDAO.isManualDataCreated(_woAuthId, loss.get_loss_nm(), "identification number")){
					
					CustomSQLHelper.insertRowsToWoTemplateDetails(values);
				
				}else{
					updateRow(_woAuthId,loss.get_loss_nm(),"identification number",val);
				}
		} catch (Throwable e) {
				e.printStackTrace();
		}
	}
	
	private void updateRow(String woId,String job_no,String code,String data){
		
		   // Argument order must match the placeholders: VALUE first, then the three WHERE
		   // columns. Failures are ignored.
		   String whereArgs[] = { data, woId, job_no, code };
	       StringBuilder sb1 = new StringBuilder();
			sb1.append("UPDATE WORKAUTHORIZATION_TEMPLATE_DETAILS SET VALUE=?,dirty=1");
			sb1.append(" WHERE WA_TEMPLATE_ID=? AND JOBNO=? AND KEYCODE=?");
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(sb1.toString(), whereArgs);
		} catch (Throwable e) {
			
		}
	}
	
	
	private boolean markAsChecked(){
		ArrayList<WACheckBoxItem> checkBoxs = createCheckBoxItemsForDialog();
		
		boolean isChecked = false;
		if (checkBoxs != null && checkBoxs.size() > 0) {
			if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {

				for (WACheckBoxItem ob : checkBoxs) {
					String id1 = ob._id;
					
					if (!GenericDAO.isCheckBoxSaved(id1, _woAuthId)) {
						if (ob._checked) {
							try {
								DBInitializer.getDbHelper();
								String tID = StringUtil.getGuid();
								createCheckBoxRecord(tID, "1", id1);
								isChecked = true;
							} catch (Throwable e) {
								
							}
						}
					}
				}
			}
		}
		return isChecked;
		
	}
	
	private void createCheckBoxRecord(String checkBoxId ,String checkedState,String formId) {
		
		Utils.createCheckBoxRecord(checkBoxId, checkedState, formId, _woAuthId);
	}
	
	
	private void createCheckBoxItems() {
      
		
		 try {
	            String upperHTML = _html.trim().toUpperCase();
	            int cursor = 0;
	            String refineHTML = "";
	            ArrayList<WACheckBoxItem> chkList = new ArrayList<WACheckBoxItem>();
	            while (cursor >= 0) {
	                
	                cursor = upperHTML.indexOf("<INPUT ", cursor);
	                if (cursor >= 0) {
	                    int iEnd = upperHTML.indexOf(">", cursor);
	                    if (iEnd >= 0) {
	                        refineHTML = upperHTML.substring(iEnd + 1);
	                        String trimmed = StringUtil.trimLeft(refineHTML);
	                        if (trimmed.indexOf("</INPUT>") == 0) {
	                            // Moves iEnd onto the closing "</INPUT>" that follows the tag. For
	                            // example, with '>' at 40, two spaces and then "</INPUT>" at 43 to
	                            // 50, iEnd becomes 40 + 2 + 8 = 50.
	                            iEnd += refineHTML.length() + 8 - trimmed.length();
	                        }                        
	                        // Indices come from the trimmed upper-case copy, so they map onto
	                        // _html only while _html starts without leading whitespace.
	                        String chkHTML = _html.substring(cursor, iEnd + 1);
	                        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
	                        WACheckBoxItem chk = new WACheckBoxItem(_woAuthId,loss.get_guid_tx(), false, chkHTML);
	                        chkList.add(chk);

	                        cursor = iEnd;
	                    } else {
	                        cursor = -1;
	                    }
	                }
	            }
	            // replace each raw input tag with its rendered checkbox html
	            for (WACheckBoxItem chk : chkList) {
	                // Pattern.quote makes the tag's characters literal. Every identical tag is
	                // replaced by the same rendered checkbox.
	                String rawHTML = Pattern.quote(chk.ActualHTML());
	                _html = _html.replaceAll(rawHTML, chk.toString());
	            }

	        } catch (Throwable e) {
	            e.printStackTrace();
	        }
	    
	}

    /**
     * Electronic consent forms need the confirmation popup before the signature screen opens.
     */
    private void showSignatureScreen(Intent intent,String signId,String signName)
	{
		intent.putExtra("storeVersionNum", 1);
		intent.putExtra("html", _html);
		intent.putExtra("woguid", _woAuthId);
		intent.putExtra("signid", signId);
		intent.putExtra("signname", signName);

		intent.putExtra("completed", false);
		intent.putExtra("WorkFlow", getWorkFlow);
		intent.putStringArrayListExtra("textArea",_textAreaData);
		intent.putStringArrayListExtra("textBox",_textBoxData);
		intent.putStringArrayListExtra("radioData",_radioButtonData);
		intent.putStringArrayListExtra("dropDown", _dropDownData);
		intent.putStringArrayListExtra("divData", _divData);
		ArrayList<String> arrList = Utils.getFields(_html,"span[id=custompricing]");
		ArrayList<String> arrList_head = Utils.getHeader(_html,"span[id=custompricing]");
		
		intent.putStringArrayListExtra("fields",arrList);
		intent.putStringArrayListExtra("header", arrList_head);
		
		if(!WorkAuthUtils.isElectronicConsentForm(_woAuthId))
			Utils.changeActivity(getActivity(), intent);
		else{
				showElectronicConsentPopup(intent);
		}
	}

	/**
	 * Same as the overload above, with the html source passed as an extra.
	 */
	private void showSignatureScreen(Intent intent,String signId,String signName, String htmlSource)
	{
		intent.putExtra("HTMLSOURCE", htmlSource);
		intent.putExtra("storeVersionNum", 1);
		intent.putExtra("html", _html);
		intent.putExtra("woguid", _woAuthId);
		intent.putExtra("signid", signId);
		intent.putExtra("signname", signName);

		intent.putExtra("completed", false);
		intent.putExtra("WorkFlow", getWorkFlow);
		intent.putStringArrayListExtra("textArea",_textAreaData);
		intent.putStringArrayListExtra("textBox",_textBoxData);
		intent.putStringArrayListExtra("radioData",_radioButtonData);
		intent.putStringArrayListExtra("dropDown", _dropDownData);
		intent.putStringArrayListExtra("divData", _divData);
		ArrayList<String> arrList = Utils.getFields(_html,"span[id=custompricing]");
		ArrayList<String> arrList_head = Utils.getHeader(_html,"span[id=custompricing]");
		intent.putStringArrayListExtra("fields",arrList);
		intent.putStringArrayListExtra("header", arrList_head);
		if(!WorkAuthUtils.isElectronicConsentForm(_woAuthId))
			Utils.changeActivity(getActivity(), intent);
		else{
				showElectronicConsentPopup(intent);
		}
	}
	
	private void showElectronicConsentPopup(final Intent intent){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
 
        // set title
        alertDialogBuilder.setTitle("Confirm");
 
        // set dialog message
        alertDialogBuilder
                .setMessage("I hereby agree to all of the above and that the Email address that I have provided above is true and correct. Once documents have been completed and signed, I can also view, download or print the complete, signed documents being provided to the Email address listed above.")
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    // Only "Yes" moves on. "No" just closes the popup.
                    public void onClick(DialogInterface dialog,int id) {
                        // if this button is clicked, go to next screen
                    	Utils.changeActivity(getActivity(), intent);
                    }
                  })
                .setNegativeButton("No",null);
 
                // If this button is clicked, do nothing.(Close this popup)
                
 
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
 
        // show it
        alertDialog.show();	
	}
	
	
	/**
	 * An unsaved predecessor always triggers the toast, but only message type "H" blocks.
	 */
	private boolean isPredecessorFormSigned(){
		boolean isSigned=true;
		
		WaPredecessor wp=GenericDAO.getWaPredecessor(_woAuthId);
		
		if(wp!=null && !GenericDAO.isWorkAuthorizationSaved(wp.get_predWaId())){
			Utils.showToast(getActivity(), wp.get_msg());
			
			if("H".equalsIgnoreCase(wp.get_msgType())){
				isSigned=false;
			}
		}
		
		return isSigned;
	}
	
	private void setMarkedCheckBoxCount() {
		_selectedIds = new ArrayList<String>();
		ArrayList<WACheckBoxItem> alCBoxItems =  loadCheckBoxItems();
		
		if(alCBoxItems!=null && alCBoxItems.size()>0){
			for(WACheckBoxItem item:alCBoxItems){
				if(isCheckBoxChecked(item.ID())){
					_selectedIds.add(item.ID());
				}
			}
		}
	}
	
	
	
	/**
	 * A missing row counts as unchecked. Only "true" or "1", in any case, count as checked.
	 */
	private boolean isCheckBoxChecked(String chkId) {
		String val = "";
		WoTemplateCheckBox wtc = GenericDAO.getCheckBoxState(_woAuthId, chkId);
		if (wtc != null) {
			val = StringUtil.toString(wtc.get_checked());
		}

		if ("true".equalsIgnoreCase(val) || "1".equalsIgnoreCase(val)) {
			return true;
		}

		return false;
	}

	/**
	 * The first successful parse is cached until the next template load. A null result is not
	 * kept, so a failed parse is retried on the next call.
	 */
	private ArrayList<WACheckBoxItem> loadCheckBoxItems() {
		if (alCBoxItems == null)
			alCBoxItems = createCheckBoxItemsForDialog();
		return alCBoxItems;
	}
	
	private ArrayList<WACheckBoxItem> createCheckBoxItemsForDialog() {

		try {
			String upperHTML = _html.trim().toUpperCase();
			String refineHTML = "";
			ArrayList<WACheckBoxItem> chkList = null;

			// Required ids are rebuilt on every parse. isRequiredCheckboxesChecked depends on the
			// most recent parse.
			_requiredIds = new ArrayList<String>();
			chkList = new ArrayList<WACheckBoxItem>();

			int cursor = 0;

			while (cursor >= 0) {

				cursor = upperHTML.indexOf("<SPAN", cursor);
				if (cursor >= 0) {
					
					String btnTextReq = "";
					String type = "";
					String title = "";

					int iEnd = upperHTML.indexOf(">", cursor);
					if (iEnd >= 0) {
						refineHTML = upperHTML.substring(cursor, iEnd + 1);
						
						int ix1 = refineHTML.indexOf("BTNTEXT=");
						if (ix1 >= 0) {
							int ix2 = refineHTML.indexOf(">", ix1);
							// Keeps everything from "BTNTEXT=" up to the tag's '>', including the
							// attribute name itself.
							btnTextReq = refineHTML.substring(ix1, ix2);
						}
						ix1 = refineHTML.indexOf("TYPE");
						if (ix1 >= 0) {
							// Assumes TYPE and TITLE values are in double quotes. Both are read
							// from the upper-case copy, so title is upper case.
							int ix2 = refineHTML.indexOf("\"", ix1) + 1;
							int ix3 = refineHTML.indexOf("\"", ix2);
							type = refineHTML.substring(ix2, ix3);

							ix1 = refineHTML.indexOf("TITLE");
							if (ix1 >= 0) {
								ix2 = refineHTML.indexOf("\"", ix1) + 1;
								ix3 = refineHTML.indexOf("\"", ix2);
								title = refineHTML.substring(ix2, ix3);

								int iEnd1 = upperHTML.indexOf("<INPUT", cursor);

								if (iEnd1 >= 0) {
									iEnd = upperHTML.indexOf("</SPAN>", iEnd1);

									if (iEnd >= 0) {
										refineHTML = upperHTML.substring(iEnd + 1);
										String trimmed = StringUtil.trimLeft(refineHTML);
										if (trimmed.indexOf("</INPUT>") == 0) {
											iEnd += refineHTML.length() + 8 - trimmed.length();
										}
										// upperHTML was trimmed on both ends, but only leading
										// whitespace shifts offsets, so trimming the left of _html
										// keeps iEnd1 and iEnd aligned.
										refineHTML = StringUtil.trimLeft(_html).substring(iEnd1,iEnd);
										// Without a link, the message is the text after the last
										// '>'. With a link, it is the text after the first "/>".
										String msgHTML = StringUtil.trimLeft(!refineHTML.contains("<a href") ? refineHTML.substring(refineHTML.lastIndexOf(">") + 1, refineHTML.length()): refineHTML.substring(refineHTML.indexOf("/>") + 2,refineHTML.length()));
										
										if (msgHTML.contains("&NBSP;")|| msgHTML.contains("&nbsp;")) {
											msgHTML = msgHTML.replaceAll("&nbsp;", " ").trim();
										}
										if (refineHTML.contains("<a href")) {								
											msgHTML = replaceTextForManualData(msgHTML);
										}
										final Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
										WACheckBoxItem chk = new WACheckBoxItem(_woAuthId, loss.get_guid_tx(), false, refineHTML, title, msgHTML, btnTextReq);
										
										if (chk._isRequired) {
											_requiredIds.add(chk._id);
										}

										chkList.add(chk);
									}
								}
							}
						}
						// Without TYPE and TITLE, iEnd is still the span's '>', so scanning
						// resumes after it. If no "</SPAN>" follows the input, iEnd is -1 and the
						// loop ends.
						cursor = iEnd;
					}
				}

			}
			
			return chkList;
			

		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Any parsing exception yields null rather than a partial list.
		return null;
		
	}
	
	
	/**
	 * Keeps the text before the first '<'. A "##key##" is swapped for the stored "TB" manual
	 * value, or left as "##key##" when none exists. For example, "Job <a>##PO##</a>" with PO
	 * stored as 1234 gives "Job  1234".
	 */
	private String replaceTextForManualData(String msgHTML){
		String resultStr = "";
		String chkStr = msgHTML;
		int i1 = chkStr.indexOf("<");
		resultStr = chkStr.substring(0, i1);

		int i2 = chkStr.indexOf("##");

		if (i2 > 0) {
			int i3 = chkStr.lastIndexOf("##");
			if (i3 > i2) {
				String msg = StringUtil.trimLeft(chkStr);
				msg = msg.substring(i2 + 2, i3);
				String tKey = msg;
				msg = GenericDAO.getManualDataUsingKey(_woAuthId, msg, "TB");
				if (!StringUtil.isEmpty(msg)) {
					resultStr += " " + msg;
				} else {
					resultStr += "##" + tKey + "##";
				}
				return resultStr;
			}
		} else {
			int i4 = chkStr.indexOf(">");
			if (i4 > 0) {
				int i5 = chkStr.lastIndexOf("<");
				if (i5 > i4) {
					String msg = StringUtil.trimLeft(chkStr);
					msg = msg.substring(i4 + 1, i5);
					if (!StringUtil.isEmpty(msg)) {
						resultStr += " " + msg;
						return resultStr;
					}
				}
			}
		}
		// Falls through with a trailing space when neither a key nor inner text was found.
		return resultStr+" ";
	}
	
	
	private void showNextDialog(){
		
		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		builder1.setMessage("Are you sure you want to continue without signing "
				+ "electronically? All documentation will have to be signed "
				+ "physically from this point on.");
		builder1.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The template is locked before reloading, so the reload renders the
						// locked state.
						lockTemplate();
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								loadData(_woAuthId);
								
							}
						});
						
					}
				});

		builder1.setNegativeButton("No", null);
		builder1.show();
	}
	
	private void lockTemplate(){
		WorkAuthUtils.lockTemplate();
	}
	
	/**
	 * With no required checkboxes this passes. On the Texas page any one checked required box is
	 * enough. Otherwise every required box must be checked. Ids compare case-insensitively.
	 */
	private boolean isRequiredCheckboxesChecked(){
		boolean isValid=false;
		setMarkedCheckBoxCount();
		if(_requiredIds==null || _requiredIds.size()==0){
			return true;
		}
		if(WorkAuthUtils.isTexasWokAuthPage(_woAuthId)){
			// any one required checkbox being checked is enough
			boolean flg=false;
			for (String s : _requiredIds) {
				for (String s1 : _selectedIds) {
					if(s.equalsIgnoreCase(s1)){
						isValid=true;
						flg=true;
						break;
					}
				}
				if(flg){
					flg=false;
					break;
				}
			}
		}else{
		
		// every required checkbox has to be checked
		for(String s:_requiredIds){
			isValid=false;
			for(String s1:_selectedIds){
				if(s.equalsIgnoreCase(s1)){
					isValid= true;
					break;
				}
			}
			if(!isValid){
				break;
			}
		}
		}
		
		
		return isValid;
	}
	


	/**
	 * On OK, opens DrawActivity with the current form state. When visibilityCode is 0 only the
	 * stored _html is passed. Otherwise the live page is read from the WebView first, and its body
	 * is passed as HTMLSOURCE.
	 */
	private void showSignatureConfirmPrompt(String message,final String _woAuthId ,final String signGuid,final String id) 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(Messages.SIG_CLICK_WITHOUT_ENTERINGVAL);
		builder.setTitle("Warning");
		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int whichButtonPressed) 
			{
				if (whichButtonPressed == DialogInterface.BUTTON_POSITIVE) {
					
						if(visibilityCode==0)
						{
							Intent collectIntent = new Intent(getActivity(),DrawActivity.class);
							_lastSelectedId=_woAuthId;
							collectIntent.putExtra("storeVersionNum", 1);
							collectIntent.putExtra("html", _html);
							collectIntent.putExtra("woguid", _woAuthId);
							collectIntent.putExtra("signid", signGuid);
							collectIntent.putExtra("signname", id);
							collectIntent.putExtra("completed",false);
							collectIntent.putExtra("WorkFlow",getWorkFlow);
							collectIntent.putStringArrayListExtra("textArea",_textAreaData);
							collectIntent.putStringArrayListExtra("textBox", _textBoxData);
							collectIntent.putStringArrayListExtra("radioData", _radioButtonData);
							collectIntent.putStringArrayListExtra("dropDown", _dropDownData);
							collectIntent.putStringArrayListExtra("divData",_divData);
							
							ArrayList<String> fields = Utils.getFields(_html, "span[id=custompricing]");
							ArrayList<String> header = Utils.getHeader(_html, "span[id=custompricing]");
	
							collectIntent.putStringArrayListExtra("fields",fields);
							collectIntent.putStringArrayListExtra("header", header);
							Utils.changeActivity(getActivity(), collectIntent);
							
						}						
						else
						{
						// evaluateJavascript must run on the UI thread. Its callback receives the
						// result as a JSON-quoted string, which is why unescapeJava is applied
						// below.
						getActivity().runOnUiThread(new Runnable() 
						{
							  @Override
							    public void run() {
							        _wViewHtml.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].outerHTML+'</html>'); })();",
							                new ValueCallback<String>() {
							            @Override
							            public void onReceiveValue(String html) {
							                
							            	Log.d("HTML", html);
							                String tag ;
							    			String data = html;
							    			data = StringEscapeUtils.unescapeJava(data);
							                int sInd = data.toUpperCase().indexOf("<BODY>");
							                // Adding 7, the length of "</BODY>", keeps the closing
							                // tag inside the substring. The match is on a bare
							                // <BODY> tag only.
							                int eInd = data.toUpperCase().indexOf("</BODY>") + 7;
							                Log.d("Data", data);
							                data = data.substring(sInd, eInd);	
							                // Angle brackets and &nbsp; are percent-encoded, with
							                // & becoming %26, so DrawActivity receives the markup
							                // in this encoded form.
							                data = data.replace("<", "%3C");
							                data = data.replace(">", "%3E");
							                data = data.replace("&nbsp;", "%26nbsp;");
							                tag = data;
							                Log.d("data", tag);
											Intent collectIntent = new Intent(getActivity(),DrawActivity.class);
											_lastSelectedId=_woAuthId;
											collectIntent.putExtra("HTMLSOURCE", tag);
											collectIntent.putExtra("storeVersionNum", 1);
											collectIntent.putExtra("html", _html);
											collectIntent.putExtra("woguid", _woAuthId);
											collectIntent.putExtra("signid", signGuid);
											collectIntent.putExtra("signname", id);
											collectIntent.putExtra("completed",false);
											collectIntent.putExtra("WorkFlow",getWorkFlow);
											collectIntent.putStringArrayListExtra("textArea",_textAreaData);
											collectIntent.putStringArrayListExtra("textBox", _textBoxData);
											collectIntent.putStringArrayListExtra("radioData", _radioButtonData);
											collectIntent.putStringArrayListExtra("dropDown", _dropDownData);
											collectIntent.putStringArrayListExtra("divData",_divData);
											
											ArrayList<String> fields = Utils.getFields(_html, "span[id=custompricing]");
											ArrayList<String> header = Utils.getHeader(_html, "span[id=custompricing]");
					
											collectIntent.putStringArrayListExtra("fields",fields);
											collectIntent.putStringArrayListExtra("header", header);
											Utils.changeActivity(getActivity(), collectIntent);
							            }
							        });
						}
							    
						});
						}

				}
			}
		});
		builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog,int whichButtonPressed)
			{
			}
		});
		builder.show();
	}

	/**
	 * Stores one checkbox state for this template and the current loss. A null state from
	 * GenericDAO means no row exists yet, so one is inserted; otherwise the row is updated.
	 * Checking a box also clears its Yes/No partner.
	 */
	private void storeDataInCheckBoxTable(String objectId, String checked,String date) 
	{
		ContentValues cv;
		String sqlquery;
		String l_sup_id = SupervisorInfo.supervisor_id;
		String lossid;
		String storeGuid;
		String objectData="chkYes";
		WoTemplateCheckBox checkBoxState = GenericDAO.getCheckBoxState(_woAuthId,objectId);
		if (checkBoxState == null) 
		{
			lossid = Utils.getKeyValue("LOSSID");
			storeGuid = GenericDAO.getStoreGuid(lossid, _woAuthId, 1);
			cv = new ContentValues();
			cv.put("GUID_TX", StringUtil.getGuid());
			cv.put("CHECKBOX_ID", objectId);
			cv.put("TEMPLATE_ID", _woAuthId);
			cv.put("PARENT_ID", lossid);
			cv.put("PARENT_TYPE", "LOSS");
			cv.put("CHECKED", checked);
			cv.put("CREATION_USER_ID", l_sup_id);
			cv.put("CREATION_DT", date);
			cv.put("UPDATE_USER_ID", l_sup_id);
			cv.put("UPDATE_DT", date);
			cv.put("ACTIVE", "1");
			cv.put("WO_STORE_ID_TX", storeGuid);
			cv.put("DIRTY", 1);
			cv.put("LOSS_GUID", lossid);
			

			sqlquery = "INSERT INTO WATemplateCheckBoxDetail(GUID_TX,CHECKBOX_ID,TEMPLATE_ID,"
					+ "PARENT_ID,PARENT_TYPE,CHECKED,CREATION_USER_ID,CREATION_DT,"
					+ "UPDATE_USER_ID,UPDATE_DT,ACTIVE,WO_STORE_ID_TX,DIRTY,LOSS_GUID) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Any failure here is swallowed, so neither the row nor the loss timestamp is updated.
			try 
			{
				SQLiteStatement insert =DBInitializer.getDbHelper().db.compileStatement(sqlquery);
				insert.clearBindings();
				insert.bindString(1, StringUtil.getGuid());
				insert.bindString(2,objectId);
				insert.bindString(3,_woAuthId);
				insert.bindString(4,lossid);
				insert.bindString(5, "LOSS");
				insert.bindString(6,checked);
				insert.bindString(7, l_sup_id);
				insert.bindString(8, date);
				insert.bindString(9, l_sup_id);
				insert.bindString(10,date);
				insert.bindString(11,"1");
				insert.bindString(12, storeGuid);
				insert.bindString(13,"1");
				insert.bindString(14, lossid);
				insert.executeInsert();
				Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
			} catch (Throwable ex) {
			}
			
			DBHelper dbHelper=DBInitializer.getDbHelper();
			if ("1".equalsIgnoreCase(checked)|| "true".equalsIgnoreCase(checked)) 
			{	
				// Yes and No are exclusive. A checked "chkYes" clears CHKNO, and any other id
				// clears CHKYES. The match uses UPPER(CHECKBOX_ID), so the case of stored ids does
				// not matter.
				String cbColumn = "chkYes".equalsIgnoreCase(objectId) ? "chkNo" : "chkYes";
				lossid=Utils.getKeyValue("LOSSID");
				objectData=cbColumn.toUpperCase();
				
				String [] ss= {objectData,Utils.getKeyValue("LOSSID"),_woAuthId};
				
				sqlquery = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',DIRTY='1',LOSS_GUID='"+lossid+"',WO_STORE_ID_TX='"+storeGuid+"' WHERE UPPER(CHECKBOX_ID)=?"+ " "	
						+ "AND PARENT_ID=? AND TEMPLATE_ID=?";				
				try 
				{
					dbHelper.tryExecuteWithArgs(sqlquery, ss);
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
				} catch (Throwable ex) 
				{
				}
			}
		}

		//update
		else 
		{
			lossid = Utils.getKeyValue("LOSSID");
			storeGuid = GenericDAO.getStoreGuid(lossid, _woAuthId, 1);
			// values are bound as parameters rather than concatenated into the statement
			String[] dataList = new String[] { checked, storeGuid, lossid, Utils.getKeyValue("LOSSID"),_woAuthId, objectId};
			
			// The placeholders bind in dataList order: CHECKED, WO_STORE_ID_TX, LOSS_GUID,
			// PARENT_ID, TEMPLATE_ID, CHECKBOX_ID.
			StringBuilder sb = new StringBuilder("UPDATE WATemplateCheckBoxDetail");
			sb.append(" SET CHECKED=?,WO_STORE_ID_TX=?,DIRTY='1',LOSS_GUID=?");
			sb.append(" WHERE PARENT_ID=? AND TEMPLATE_ID=? AND CHECKBOX_ID=?");
			DBHelper dbHelper=DBInitializer.getDbHelper();
			try 
			{
			     dbHelper.tryExecuteWithArgs(sb.toString(),dataList);
				 Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

			} catch (Throwable e) 
			{
				e.printStackTrace();
			}
			if ("1".equalsIgnoreCase(checked)|| "true".equalsIgnoreCase(checked)) 
			{
				String cbColumn = "chkYes".equalsIgnoreCase(objectId) ? "chkNo"	: "chkYes";
				objectData=cbColumn.toUpperCase();
				
				String [] ss= {objectData,Utils.getKeyValue("LOSSID"),_woAuthId};
				
				sqlquery = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',DIRTY='1',LOSS_GUID='"+lossid+"',WO_STORE_ID_TX='"+storeGuid+"' WHERE UPPER(CHECKBOX_ID)=?"	+ " "
						+ "AND PARENT_ID=? AND TEMPLATE_ID=?";				
				try 
				{
					dbHelper.tryExecuteWithArgs(sqlquery, ss);
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
				} 
				catch (Throwable ex)
				{
				}
			}
		}
	}

	
	/**
	 * Loads the templates into _templateNames and _sil. If templates exist for some franchise but
	 * none for this one, it hides every action button and returns a message. Otherwise it returns
	 * "".
	 */
	private String populateList()
	{
	    int quickMenuIndex=0;
		_alWoTemp = GenericDAO.getWoAuthTemplatesForAllFran();
		if(_alWoTemp!=null && _alWoTemp.size()>0)
		{
			_alWoTemp = GenericDAO.getWoAuthTemplates();
			if(_alWoTemp==null || _alWoTemp.size()==0)
			{  
			    try
			    {
			    		String quickMenuIndexText = Utils.getKeyValue("QUICKMENUINDEX");
			    		// A missing or non-numeric QUICKMENUINDEX leaves quickMenuIndex at 0.
			    		quickMenuIndex = Integer.parseInt(quickMenuIndexText);
			    }catch(Exception e){}
	    		
	    		if(quickMenuIndex ==CachedInfo._woAuthTabActivity)
	    		{
	    			isEntered=true;
	    		}
			    
	    		_btnManualData.setVisibility(View.GONE);
				_btnCheckBox.setVisibility(View.GONE);
				_btnSendMail.setVisibility(View.GONE);
				_btnCancel.setVisibility(View.GONE);
				_btnPrint.setVisibility(View.GONE);
				_ibFontMinus.setVisibility(View.GONE);
				_ibFontPlus.setVisibility(View.GONE);
				return "Templates not found against this specific franchise";
			}

			// _templateNames and _sil are parallel arrays in the order of _alWoTemp.
			int count = _alWoTemp.size();
			_templateNames = new String[count];
			_sil = new StateListItem[count];

			int c = 0;
			for (WoAuthType wt : _alWoTemp)
			{
				_templateNames[c] = wt._wo_name;
				_sil[c] = new StateListItem(wt._wo_name, wt._guid_tx);
				c++;
			}
			
			
		}
		else
		{
			//Getting the Quick Menu index.
		    try
		    {
		    	String quickMenuIndexText = Utils.getKeyValue("QUICKMENUINDEX");
		    	quickMenuIndex = Integer.parseInt(quickMenuIndexText);
		    }catch(Exception e){}
    		
    		if(quickMenuIndex ==CachedInfo._woAuthTabActivity)
    		{
    			isEntered=true;
    		}
		    
    		return "";
		}
		return "";
	}

	/**
	 * 
	 * @param objectId
	 */
	public void fillManualDataInfo(String objectId) 
	{
		//get the manual data info
		HashMap<String, String> keys = GenericDAO.getDataForManualDataColumn(_woAuthId);
		// keys maps each manual-data column of this template to its stored value. Entries with an
		// empty value are skipped and keep their ##key## placeholder.
		Iterator<String> manItr = keys.keySet().iterator();

		visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
		String key;
		String data;
		boolean isEmail=true;
	    isEmail= GenericDAO.isFormEmailed(objectId,Utils.getKeyValue("LOSSID"));
		// Holds the html from before substitution, so the check below sees whether the template
		// had any ## placeholder at all.
		_tempHtml = _html;
		while (manItr.hasNext())
		{
			key = manItr.next().toString();
			data = keys.get(key);
			// replaceAll treats backslash and $ in the replacement as escapes. Both are doubled
			// here so they appear literally: "a\b$5" becomes "a\\b\$5", and "a\b$5" is inserted.
			data = data.replace("\\", "\\\\");
			
			
			if (!StringUtil.isEmpty(data)) 
			{
				try 
				{
					if (_html.indexOf("##" + key) >= 0) 
					{
					    //escape $ for replaceAll	
						if(data.contains("$") == true)
						{
							StringBuilder sb = new StringBuilder();
							char c;
							for(int i=0,len=data.length();i<len;i++)
							{
									c = data.charAt(i);
									if(c =='$')
									{
										sb.append("\\");
									}
									sb.append(c);
							}
							data = sb.toString();
						}
						    data = Utils.getDecodingValue(data);
						    data = ManualEntryDialog.decdodeHTML(data);
						
							// Emailed forms with visibilityCode 0 get a link that does nothing, so
							// the value cannot be edited. Otherwise the link calls
							// showManualLink(key) in the page script.
							if(isEmail && visibilityCode==0)
							{//email
								_html = _html.replaceAll("##" + key+ "##", "<a href='#' onClick=\"return false;\">"+ data+ "</a>");	
								}else
							{
							_html = _html.replaceAll("##" + key+ "##", "<a href='#' onClick=\"return showManualLink('"	+ key + "')\">" + data + "</a>");
							}

					}
				} 
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		if (_tempHtml.indexOf("##") < 0)
		{
			_btnManualData.setVisibility(View.GONE);
		} 
		else
		{
			boolean isSaved = GenericDAO.isWorkAuthorizationSaved(_woAuthId);
			if (!isSaved)
			{
				_btnManualData.setVisibility(View.VISIBLE);
			_btnManualData.setVisibility(View.GONE);
			
			} 
			else
			{
				_btnManualData.setVisibility(View.GONE);
			}
			
			// Placeholders still unfilled are wrapped in links but keep their ##name## text
			// visible. "\\#\\#" in the replacement yields "##".
			ArrayList<String> manualDataList = ParsingUtil.GetManualDataList(_html);
			for (String manualData : manualDataList) 
			{
				if(isEmail && visibilityCode==0)
				{//email send
					_html = _html.replaceAll("\\#\\#" + manualData + "\\#\\#", "<a href='#' onClick=\"return false;\">" + "\\#\\#" + manualData + "\\#\\#</a>");			
				}else
				{
					_html = _html.replaceAll("\\#\\#" + manualData + "\\#\\#",
							"<a href='#' onClick=\"return showManualLink('"
									+ manualData + "')\">" + "\\#\\#"
									+ manualData + "\\#\\#</a>");
				}
			}
			//Create the text items
			createTextAreaItems();
			
		}

	}

	/**
	 * 
	 * @param objectId
	 */
	public void fillSignatureInfo2(String objectId) 
	{
		
		// For each signature relation, looks through the stores of the current store version. Each
		// stored signature that has a type name and sketch strokes is rendered into _html as an
		// image.
		ArrayList<String> guids = GenericDAO.getWoTypeRelGuids(objectId);
		String signGuid;
		String strDate;
		String signName;
		
		String SIG_DATE;
		String SIG_DATE_VALUE;
		GenericDAO.getStoreIds(_woAuthId, storeVersionNum);
		// Numbers the temp image files, so each rendered signature gets its own file: temp1.jpg,
		// temp2.jpg, and so on.
		int tempFileNumber = 1;
		for (String guid : guids)
		{
			// Re-reads storeVersionNum on every pass, so the field ends holding the latest count.
			storeVersionNum = GenericDAO.getStoreCount(_woAuthId);
			ArrayList<String> stIds = null;
			stIds = GenericDAO.getStoreIds(_woAuthId, storeVersionNum);
			if(stIds!=null && stIds.size()>0)
			{
				String id;
				Iterator<String> storeIt = stIds.iterator();
				while (storeIt.hasNext())
				{
					id = storeIt.next();
					String signatureId = GenericDAO.isSignatureExistsForCp(guid, id, storeVersionNum);
					if (StringUtil.isEmpty(signatureId)) 
					{
						continue;
					}
					else 
					{	
						SIG_DATE=GenericDAO.getSignatureDate(guid);
						signGuid=GenericDAO.getSignatureTypeGuid(guid);
						if (StringUtil.isEmpty(signGuid)) 
						{
							continue;
						}
						else
						{
							SignatureType st = GenericDAO.getSignatureType(signGuid);
							signName = st.get_signName();
							SIG_DATE_VALUE=st.get_sig_date_value();
							if (StringUtil.isEmpty(signName)) 
							{
								continue;

							}
							else
							{
								strDate = GenericDAO.getSketchNameGuid(signatureId).get_guid_tx();
								ArrayList<SketchDetails> sdl = GenericDAO.getSketchDetails(strDate);
								if (sdl != null && sdl.size() > 0)
								{
									replaceImageInHtml(signName, sdl, tempFileNumber,SIG_DATE,SIG_DATE_VALUE);
									tempFileNumber++;
									continue;
								}
							}
						}
					}
				}
			}
			else
			{
				GenericDAO.isWorkAuthorizationSaved(_woAuthId);
			}
			

		}
	}


/**
 * Each SketchDetails holds one stroke as flat x,y pairs. The strokes are drawn onto one bitmap,
 * scaled down, written to external storage, and substituted for the signature link in _html.
 */
private void replaceImageInHtml(String signName,
		ArrayList<SketchDetails> sdl, int tempFileNumber,String SIG_DATE,String SIG_DATE_VALUE)
{
	String imageUrl = "", removeOldImageTag;
	configPaint();
	ArrayList<SketchDetails> points = sdl;
	DisplayMetrics metrics = new DisplayMetrics();
	getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	Path p = new Path();
	int i = 0;
	int iX, iY;
	float[] fpoints;
	String insertSign;
	float x, y;
	int xMax = 0, yMax = 0;
	int xMin = 0, yMin = 0;
	for (SketchDetails sd : points) {
		// fpoints[0..1] is the start of the stroke; the following pairs are joined by lines.
		fpoints = convertToFloat(sd.get_points());
		x = fpoints[0];
		y = fpoints[1];
		p.moveTo(x, y);
		iX = (int) x;
		iY = (int) y;
		xMin = iX;
		yMin = iY;

		if (iX > xMax) {
			xMax = iX;
		}
		if (iY > yMax) {
			yMax = iY;
		}

		for (i = 2; i + 1 < fpoints.length; i += 2) {
			x = fpoints[i];
			y = fpoints[i + 1];
			p.lineTo(x, y);

			iX = (int) x;
			iY = (int) y;

			// setting max
			if (iX > xMax) {
				xMax = iX;
			}
			if (iY > yMax) {
				yMax = iY;
			}

			// setting min
			if (iX < xMin) {
				xMin = iX;
			}
			if (iY < yMin) {
				yMin = iY;
			}

		}

	}

	// The bitmap spans from the origin to the largest coordinate, so each point is drawn at its
	// own position without offsetting.
	_bitMap = Bitmap.createBitmap(xMax, yMax, Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(_bitMap);
	mPaint.setColor(Color.BLACK);
	mPaint.setStyle(Paint.Style.STROKE);
	mPaint.setStrokeJoin(Paint.Join.ROUND);
	mPaint.setStrokeCap(Paint.Cap.ROUND);
	mPaint.setStrokeWidth(8f);
	canvas.drawPath(p, mPaint);

	// FIT keeps the aspect ratio while fitting within _sigWidth by _sigHeight, 150 by 60 unless
	// changed.
	_bitMap=ScalingUtilities.createScaledBitmap(_bitMap,_sigWidth, _sigHeight, ScalingUtilities.ScalingLogic.FIT);

	 try
	{
		FileOutputStream fos = new FileOutputStream(Environment.getExternalStorageDirectory() + "/temp" + tempFileNumber+ ".jpg");   
		_bitMap.compress(Bitmap.CompressFormat.PNG,100,fos); 
		fos.flush(); 
		fos.close();

		imageUrl =  "file://" + Environment.getExternalStorageDirectory() + "/temp" + tempFileNumber + ".jpg";
		// Every written file URL is recorded in _tempFileNames.
		_tempFileNames.add(imageUrl);
		//Formatting the Signatures.
		removeOldImageTag = "<a href='#' onClick=\"return showLink\\('" + signName + "'\\)\">\\*\\*" + signName + "\\*\\*</a>";
		insertSign = "<img src='" + imageUrl + " 'width='((_dimX-(_dimX/4))-(_dimX/4))' height='(_dimY-(_dimY/2)'  align='top'>";
		_html = _html.replaceAll(removeOldImageTag, insertSign);
		removeOldImageTag = "<a href='#' onClick=\"return showLink\\('" + signName + "'\\)\">\\*\\*" + signName + "\\*\\*</a>";
		insertSign = "<img src='" + imageUrl + " 'width='50' height='70'  align='top'>";
		_html = _html.replaceAll(removeOldImageTag, insertSign);
		removeOldImageTag = "<a href='#' onClick=\"return showLink\\('" + signName + "'\\)\">\\*\\*" + signName + "\\*\\*</a>";
		insertSign = "<img src='" + imageUrl + "'>";
		_html = _html.replaceAll(removeOldImageTag, insertSign);

		// replacing the signature date placeholder
		removeOldImageTag = "@@" + SIG_DATE_VALUE + "@@";
        String timeStamp="";
        
        try
        {
        	if(!StringUtil.isEmpty(SIG_DATE))
        		timeStamp=DateUtil.formatTo12HoursHideSeconds2(DateUtil.convertToDate(SIG_DATE));
        }catch(Throwable ex)
        {
        }
        if(SIG_DATE!=null)
        {
        	_html = _html.replaceAll(removeOldImageTag,timeStamp);
        
        }else
        {
        _html = _html.replaceAll(removeOldImageTag,"");
        }
	} catch (Throwable ex) 
	{
		ex.printStackTrace();
	}

}




    private void configPaint() {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        // Round joins and caps give strokes smooth corners and ends. The width is 3 pixels.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3);
    }

    // Parses a '$'-separated list of numbers into a float array.
    private float[] convertToFloat(String args) {
        StringTokenizer stk = new StringTokenizer(args, "$");
        StringBuilder sb = new StringBuilder();
        while (stk.hasMoreTokens()) {
            sb.append(stk.nextToken());
            sb.append(",");
        }
        String newStr = sb.toString();
        // Drops the trailing comma, e.g. "1.5$2$3" becomes "1.5,2,3," and then "1.5,2,3", giving
        // {1.5f, 2f, 3f}. The input needs at least one token, because an empty builder would give
        // substring(0, -1).
        newStr = newStr.substring(0, newStr.length() - 1);

        // Splitting on commas as well means a token such as "1,2" yields two values. Any
        // non-numeric piece makes parseFloat throw NumberFormatException.
        StringTokenizer strTok = new StringTokenizer(newStr, ",");
        float[] result = new float[strTok.countTokens()];
        int index = 0;
        while (strTok.hasMoreTokens()) {
            result[index++] = Float.parseFloat(strTok.nextToken());
        }
        return result;
    }

    // Reactivates inactive stored copies of a signed or emailed form.
    private void updateInactiveStoreForSignedForm(String woGuid) {
        // Side effect: this is the only place the visibility code is refreshed, and
        // loadDefaultTemplateData reads it later to decide on dynamic rows and key maps. When the
        // version-1 store row already exists this is not called and visibilityCode keeps its
        // earlier value.
        visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
        boolean emailed = GenericDAO.isFormEmailed(_woAuthId, Utils.getKeyValue("LOSSID"));
        boolean isSignedForm = GenericDAO.isWorkAuthorizationSaved(_woAuthId);
        if (emailed || isSignedForm) {
            ArrayList<String> sGuids = GenericDAO.getSignatureIds(_woAuthId);
            for (String sguid : sGuids) {
                String updateSql = "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE " +
                        "SET ACTIVE='1' WHERE GUID_tX='" + sguid + "' AND TEMPLATE_ID_TX='" +
                        _woAuthId + "' AND  PROJECT_ID_TX='" + Utils.getKeyValue("LOSSID") + "'" +
                        " AND (ACTIVE='0' OR UPPER(ACTIVE)='FALSE')";
                try {
                    // A failing update is swallowed, so the remaining signature ids are still
                    // processed.
                    DBInitializer.getDbHelper().executeWithArgs(updateSql);
                } catch (Throwable t) {

                }
            }
        }
    }


    private void loadDefaultTemplateData(String woGuid) {
        String strCpGuid = "";


        WoAuthType woAuthType = GenericDAO.getWoAuthTemplate(woGuid);
        String rawTemplate = woAuthType.get_wo_template_descr();
        int storeVersion = GenericDAO.getStoreCount(woGuid);
        String resultRawTemplate = EntityDecoder.hexaCharToHtml(rawTemplate);
        _pricingTemplateId = GenericDAO.isCustomPricingTemplate(woGuid);
        boolean emailed = GenericDAO.isFormEmailed(_woAuthId, Utils.getKeyValue("LOSSID"));
        // Looks up the version-1 store row for this template and loss. An empty result means
        // nothing is active yet.
        String lastGuid = GenericDAO.getTemplateStoreIdByVersion(_woAuthId, Utils.getKeyValue("LOSSID"), "1", 1);
        if (StringUtil.isEmpty(lastGuid)) {
            updateInactiveStoreForSignedForm(_woAuthId);
            // Reactivation can turn up a version-1 row and change the store count, so both the
            // lookup and storeVersion are read again.
            lastGuid = GenericDAO.getTemplateStoreIdByVersion(_woAuthId, Utils.getKeyValue("LOSSID"), "1", 1);
            storeVersion = GenericDAO.getStoreCount(woGuid);
        }
        boolean isWasTemplate = StringUtil.isEmpty(lastGuid);
        boolean isStoredPricingTemplate = !StringUtil.isEmpty(_pricingTemplateId);
        if (isStoredPricingTemplate) {
            if (GenericDAO.isWorkAuthorizationSaved(woGuid) || emailed) {
                strCpGuid = GenericDAO.getStoreDataForCpricing(woGuid, Utils.getKeyValue("LOSSID"), "1", storeVersion);
                // "%26" is the URL-encoded '&', so "%26gt;" stands for "&gt;" and becomes ">".
                // Only the stored copy of a saved or emailed pricing form is decoded here.
                resultRawTemplate = strCpGuid.replace("%26gt;", ">")
                        .replace("%26lt;", "<").replace("%26amp;", "&").
                                replace("%26quot;", "\"").replace("%26pound;", "£").replace("%26rsquo;", "'");
            }
        } else if (GenericDAO.isWorkAuthorizationSaved(woGuid) || emailed) {
            resultRawTemplate = GenericDAO.getTemplateStoreDataByVersion(woGuid, Utils.getKeyValue("LOSSID"), "1", storeVersion);
            // For a saved or emailed form, the stored copy replaces the template. Removing
            // "display: none;" makes its hidden sections visible.
            resultRawTemplate
                    = resultRawTemplate
                    .replace("%26gt;", ">")
                    .replace("%26lt;", "<")
                    .replace("%26amp;", "&")
                    .replace("%26quot;", "\"")
                    .replace("%26pound;", "£").
                            replace("%26rsquo;", "'").replaceAll("display: none;", "");
            try {
                resultRawTemplate = WorkAuthUtils.replaceDynamicProperties(resultRawTemplate);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This decoding runs on both the stored copy and the template itself. "%20" becomes a
        // space and "%2B" becomes "+".
        String stripded = resultRawTemplate.replace("%26#xA;", "");
        stripded = stripded.replace("%26nbsp;", " ");
        stripded = stripded.replace("%20", " ");
        stripded = stripded.replace("%2B", "+");


        String scriptData = woAuthType.get_woTemplateScript();

        // An empty result shows a toast and returns before the WebView or the buttons are touched.
        if (StringUtil.isEmpty(stripded)) {
            Utils.showToast(getActivity(), "Template description not found", 1);
            return;
        } else {

            // Dynamic rows are appended only for visibility code 1 on a form that has not been
            // saved yet.
            if (visibilityCode == 1 && !GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                stripded = appendDynamicRows(stripded);
            }

            if (!StringUtil.isEmpty(scriptData)) {
                scriptData = EntityDecoder.hexaCharToHtml(scriptData);
                String upcaseRawTemp = stripded.toUpperCase();

                String headerScript = scriptData.toLowerCase();
                // Only an exact "<script>" tag (any case) counts as already wrapped. Any other
                // script text is wrapped in a javascript Script element.
                int indexA = headerScript.indexOf("<script>");
                if (indexA < 0) {
                    headerScript = "<Script language=\"javascript\">" + scriptData;
                    headerScript = headerScript + "</Script>";
                } else {
                    headerScript = scriptData;
                }

                // The search runs on the upper-cased copy so that "<head>" in any case is found.
                // The script goes in just before that tag. If there is no head tag, the script is
                // not inserted.
                int index = upcaseRawTemp.indexOf("<HEAD>");

                if (index >= 0) {
                    stripded = stripded.substring(0, index) + headerScript + stripded.substring(index);
                }


            }

            String result = WorkAuthUtils.replaceLossProperties(stripded);

            // Each placeholder can appear either raw ("££") or entity-encoded ("&pound;&pound;"),
            // so both forms are replaced.
            result = replace(result, "££USER££", SupervisorInfo.supervisor_id);
            result = replace(result, "&pound;&pound;USER&pound;&pound;", SupervisorInfo.supervisor_id);
            //custom pricing..
            isStoredPricingTemplate = !StringUtil.isEmpty((_pricingTemplateId = GenericDAO.isCustomPricingTemplate(woGuid)));
            if (isStoredPricingTemplate) {
                String pricingList = "";
                // When the page has custompricing spans, the price list is built from their fields
                // and quantities. Otherwise the saved price list is used.
                ArrayList<String> alPricing = Utils.getFields(result, "span[id=custompricing]");
                ArrayList<String> alQuantity = Utils.getHeader(result, "span[id=custompricing]");
                if (alPricing != null && alPricing.size() > 0) {
                    pricingList = getSavedPriceList(alPricing, alQuantity);
                } else {
                    pricingList = getSavedPriceList();
                }
                result = replace(result, "&pound;&pound;Custom Pricing&pound;&pound;", pricingList);
                result = replace(result, "££Custom Pricing££", pricingList);
            }

            result = WorkAuthUtils.fillFranchiseInfo(result);
            result = WorkAuthUtils.setOwnerAddressInfo(result);
            result = WorkAuthUtils.setOwnerPhone(result);

            result = WorkAuthUtils.fillInsuranceCompanyInfo(result);


            Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
            // The adjuster name placeholder is blanked, not filled.
            result = replace(result, "&pound;&pound;Adjuster Name&pound;&pound;", "");
            result = replace(result, "££FranId££", loss.get_franid());
            result = replace(result, "&pound;&pound;FranId&pound;&pound;", loss.get_franid());
            result = replace(result, "££PAC££", loss.get_pri_acct_cd());
            result = replace(result, "&pound;&pound;PAC&pound;&pound;", loss.get_pri_acct_cd());


            try {
                // Dynamic properties are replaced once more after the loss, owner and insurance
                // fields have been filled in.
                result = WorkAuthUtils.replaceDynamicProperties(result);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Key maps are always replaced on unsaved forms. On saved forms they are replaced only
            // when the visibility code is 1.
            if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                result = replaceKeyMaps(result);
            } else {
                result = visibilityCode == 1 ? replaceKeyMaps(result) : result;
            }

            String part1 = result;

            this._html = part1;
            // Clearing cache and history first means the previous template can't be shown or
            // reached with back navigation.
            _wViewHtml.clearCache(true);
            _wViewHtml.clearHistory();

            _wViewHtml.loadDataWithBaseURL("", part1, "text/html", "utf-8", "");

            // The signature button replaces Cancel only for electronic consent forms whose
            // template is locked.
            if (WorkAuthUtils.isElectronicConsentForm(_woAuthId)) {

                if (WorkAuthUtils.isTemplateLocked()) {
                    _btnCancel.setVisibility(View.GONE);
                    _btnEnableSignature.setVisibility(View.VISIBLE);
                } else {
                    _btnCancel.setVisibility(View.VISIBLE);
                    _btnEnableSignature.setVisibility(View.GONE);
                }
            } else {
                _btnCancel.setVisibility(View.VISIBLE);
                _btnEnableSignature.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Returns src unchanged if the replacement throws, so one bad placeholder does not stop the
     * page from rendering.
     */
    private String replace(String src, String remove, String ins) {
        String retval = src;
        try {
            retval = EntityDecoder.replace(src, remove, ins);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }


    private void sendMail() {
        Intent nextIntent = new Intent(this.getActivity(), EmailActivity.class);
        nextIntent.putExtra("woguid", _woAuthId);
        nextIntent.putExtra("manualdata", true);
        nextIntent.putExtra("signature", true);
        nextIntent.putExtra("WorkFlow", getWorkFlow);
        nextIntent.putExtra("storeVersion", String.valueOf(storeVersionNum));
        nextIntent.putStringArrayListExtra("requiredids", _reqWoGuids);
        nextIntent.putStringArrayListExtra("otherids", _otherWoGuids);
        Utils.changeActivity(this.getActivity(), nextIntent);
    }

    public void moveToNextScreen(View v) {
        // Templates must be loaded and one must be checked before either button acts.
        if (_templateNames == null || _templateNames.length == 0) {
            Utils.showToast(getActivity(), "No Work Authorization Template found");
            return;
        }

        if (isChecked()) { // checked..

            if (v == this._btnManualData) {
                if (StringUtil.isEmpty(_woAuthId)) {
                    Utils.showToast(getActivity(), "Please select a template");
                }
            } else if (v == this._btnSendMail) {
                // Mail is sent only when a template id is set.
                if (!StringUtil.isEmpty(_woAuthId)) {
                    sendMail();
                } else {
                    Utils.showToast(getActivity(), "Please select a template");
                }
            }
        } else {
            Utils.showToast(getActivity(), "WorkAuthorization template not selected");
        }
    }

    public boolean isChecked() {
        if (isChecked) {
            return true;
        }
        return false;
    }

    private void copyFormData() {
        final Dialog adlg = new Dialog(getActivity());
        adlg.setContentView(R.layout.formxopy);
        final ListView lvAreas = (ListView) adlg.findViewById(R.id.ListView01);

        Button okBtn = (Button) adlg
                .findViewById(R.id.ButtonOk);
        Button cancelBtn = (Button) adlg
                .findViewById(R.id.ButtonCancel);
        // _areaData must be set before this runs, since it backs the adapter.
        ArrayAdapter areaAdapter = new ArrayAdapter(
                getActivity(),
                android.R.layout.simple_list_item_checked, _areaData);
        lvAreas.setAdapter(areaAdapter);
        // Multiple choice lets form data be copied to several areas at once.
        lvAreas.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Copies before dismissing. Both OK and Cancel redisplay the form afterwards.
                copyFormDataToSelectedAreas(lvAreas);
                adlg.dismiss();
                showSmartForm(_dynamicFormId, false);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                adlg.dismiss();
                showSmartForm(_dynamicFormId, false);
            }
        });

        adlg.show();
    }

    private void createOrEditRecords(String args) {
        try {
            if (!StringUtil.isEmpty(args)) {
                // The record is marked dirty and the form redisplayed only when the field record
                // is created. An empty id does nothing.
                if (createDynamicFieldRecord(args)) {
                    final String upqry = "UPDATE DYNAMIC_RECORD SET DIRTY=1 WHERE ID=?";
                    try {
                        // A failure to mark the record dirty is ignored, and the form is still
                        // refreshed.
                        DBInitializer.getDbHelper().tryExecuteWithArgs(upqry, args);
                    } catch (Throwable t) {
                    }
                    showSmartForm(_dynamicFormId, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetTree() {
        buildTreeNodeInfo();
        try {
            int len = nodes.size();

            for (int i = 0; i < len; i++) {
                NodeInfo node = nodes.get(i);
                // _lastSelectedId tracks the loop. If no node matches, it is left at the last
                // node's id. If there are no nodes, it keeps its old value.
                _lastSelectedId = node.getId();
                if (StringUtil.toString(_lastSelectedId).equalsIgnoreCase(WoTemplateActivity._woAuthId)) {
                    treeView.smoothScrollToPosition(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The work-authorization screen is reopened only when a signature has been saved.
        if (isWorkAuth(_lastSelectedId)) {
            if (WoTemplateActivity.issigSaved) {
                showBlankWithMessage(View.GONE);
                showRespectiveScreen(View.VISIBLE, View.GONE);
                handleEvent(WoTemplateActivity._woAuthId);
            }
        }
        // With no template selected, the blank message is shown and both screens are hidden.
        if (StringUtil.isEmpty(WoTemplateActivity._woAuthId)) {
            showBlankWithMessage(View.VISIBLE);
            showRespectiveScreen(View.GONE, View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == _btnSave) {
            String woAuthId = "";
            if ("Add".equalsIgnoreCase(_intentMode) || StringUtil.isEmpty(_intentMode)) {
                try {
                    String formType = GenericDAO.getDynamicFormType(_dynamicFormId);
                    if ("LINEITEM".equalsIgnoreCase(formType)) {
                        if (_spnLineItemAdd.getCount() > 0 && _spnLineItemAdd.getSelectedItemPosition() >= 0) {
                            // Spinner position indexes _alAreaGuids, so that list must stay in the
                            // same order as the add spinner's items.
                            woAuthId = createDynamicRecord(_alAreaGuids.get(_spnLineItemAdd.getSelectedItemPosition()), "LINEITEM");
                            createOrEditRecords(woAuthId);
                            IconUtils.setFormTabImage(this.getActivity());
                        } else {
                            Utils.showToast(this.getActivity(), "You need to select an area to save this form data");
                        }
                    } else {
                        // Records that are not line items are parented to the current loss id.
                        woAuthId = createDynamicRecord(Utils.getKeyValue("LOSSID"), formType);
                        createOrEditRecords(woAuthId);
                        IconUtils.setFormTabImage(this.getActivity());
                        try {
                            resetTree();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                    }
                } catch (Throwable t) {

                }
            } else if ("Edit".equalsIgnoreCase(_intentMode)) {
                // Edit mode saves into the record chosen earlier from the table rather than
                // creating one.
                woAuthId = _intentRecId;
                String dyType = GenericDAO.getDynamicFormType(_dynamicFormId);
                if ("LINEITEM".equalsIgnoreCase(dyType)) {
                    if (_spnLineItemEdit.getCount() > 0 && _spnLineItemEdit.getSelectedItemPosition() >= 0) {
                        createOrEditRecords(woAuthId);
                    } else {
                        Utils.showToast(this.getActivity(), "You need to select an area to save this form data");
                    }
                } else {
                    createOrEditRecords(woAuthId);
                }
            }
            // Runs for every save path, including the ones that only showed a toast.
            Utils.closeSoftKeyBoard(getActivity(), _btnSave);
        } else if (view instanceof TableRow) {
            if (tabLayoutDyRecList != null && tabLayoutDyRecList.getChildCount() > 0) {
                for (int i = 0; i < tabLayoutDyRecList.getChildCount(); i++) {
                    TableRow tbl = (TableRow) tabLayoutDyRecList.getChildAt(i);
                    // Every row's highlight is cleared before the tapped row is highlighted at the
                    // end.
                    tbl.setBackgroundColor(0);
                    if (view == tbl) {
                        ArrayList<DynamicRecords> alDyRecs = GenericDAO.getDyRecords(_dynamicFormId, "1");
                        String tt = "true";
                        tbl.setTag(tt);
                        // Row index i is used as the position in getDyRecords(_dynamicFormId,
                        // "1"), so the table must list records in that order.
                        DynamicRecords dyRec = alDyRecs.get(i);
                        _intentRecId = dyRec.get_id();

                        dyRec = GenericDAO.getDynamicRecord(dyRec.get_id());
                        if (dyRec != null) {
                            String parentType = dyRec.get_parentType();
                            if ("LINEITEM".equalsIgnoreCase(parentType)) {
                                DryArea parentNode = GenericDAO.getDryArea(dyRec.get_parentId(), "1");
                                if (parentNode != null) {
                                    String areaName = parentNode.get_area_nm();
                                    DryLevel level = GenericDAO.getDryLevel(parentNode.get_parent_id_tx());
                                    if (level != null) {
                                        String buff = level.get_level_nm();
                                        _tvAreaName.setText("");
                                    } else {
                                        _tvAreaName.setText("");
                                    }
                                }
                            } else {
                                _tvAreaName.setText("");
                            }
                        } else {
                            _tvAreaName.setText("");
                        }
                        // Edit and Delete become usable only once a row has been picked.
                        _btnSEdit.setVisibility(Button.VISIBLE);
                        _btnSDel.setVisibility(Button.VISIBLE);
                        _btnSEdit.setEnabled(true);
                        _btnSDel.setEnabled(true);
                    }
                }
            }
            view.setBackgroundColor(this.getResources().getColor(R.color.gridrepcolor));
        } else if (view == _btnSAdd) {
            _btnBack.setVisibility(Button.GONE);
            _spnLineItemAdd.setEnabled(true);
            setModeOfOperation("Add");
            String formType = GenericDAO.getDynamicFormType(_dynamicFormId);
            if (!StringUtil.isEmpty(formType)) {
                boolean isLineItem = "LINEITEM".equalsIgnoreCase(formType);
            }
            showDynamicFields(_dynamicFormId, "Add", "");
        } else if (view == _btnSDel) {
            // -1 means no row is selected.
            int idx = UIUtils.getCurrentRowIndex(tabLayoutDyRecList);
            if (idx == -1) {
                Utils.showToast(this.getActivity(), "Please select a record to delete.");
            } else {
                if (!StringUtil.isEmpty(_dynamicFormId)) {
                    idx = UIUtils.getCurrentRowIndex(tabLayoutDyRecList);
                    String formType = GenericDAO.getDynamicFormType(_dynamicFormId);
                    boolean isLineItem = "LINEITEM".equalsIgnoreCase(formType);
                    if (!isLineItem) {
                        Utils.showSmartFormDelConfirmPrompt(this, idx, _dynamicFormId, "");
                    } else {
                        // For line items, the area comes from the add spinner's position, not the
                        // edit spinner's.
                        int itemIdx = _spnLineItemAdd.getSelectedItemPosition();
                        String areaGuid = _alAreaGuids.get(itemIdx);
                        Utils.showSmartFormDelConfirmPrompt(this, idx, _dynamicFormId, areaGuid);
                    }
                }
            }
        } else if (view == _btnSopy) {
            copyFormData();
        } else if (view == _btnSEdit) {
            _btnSopy.setVisibility(Button.GONE);
            int idx = UIUtils.getCurrentRowIndex(tabLayoutDyRecList);
            if (idx == -1) {
                Utils.showToast(this.getActivity(), "Please select a record to edit.");
            } else {

                idx = UIUtils.getCurrentRowIndex(tabLayoutDyRecList);
                if (!StringUtil.isEmpty(_dynamicFormId)) {
                    String formType = GenericDAO.getDynamicFormType(_dynamicFormId);
                    ArrayList<DynamicRecords> alRecords = null;
                    boolean isLineItem = "LINEITEM".equalsIgnoreCase(formType);
                    if (!isLineItem) {
                        alRecords = GenericDAO.getDyRecords(_dynamicFormId, "1");
                    } else {
                        int itemIdx = _spnLineItemAdd.getSelectedItemPosition();

                        int itemEditIdx = _spnLineItemEdit.getSelectedItemPosition();
                        String areaGuid = _alAreaGuids.get(itemIdx);
                        // Line-item records are filtered by area, so idx must line up with the
                        // rows shown for that area.
                        alRecords = GenericDAO.getDyRecords(_dynamicFormId, areaGuid, "1");
                    }
                    if (alRecords != null && alRecords.size() > 0) {
                        DynamicRecords dyRec = alRecords.get(idx);
                        _intentRecId = dyRec.get_id();
                        setModeOfOperation("Edit");
                        showDynamicFields(_dynamicFormId, _intentMode, _intentRecId);
                        if (!StringUtil.isEmpty(formType)) {
                            if ("LINEITEM".equalsIgnoreCase(formType)) {
                                dyRec = GenericDAO.getDynamicRecord(_intentRecId);
                                if (dyRec != null) {
                                    String dfId = dyRec.get_parentId();
                                    if (!StringUtil.isEmpty(dfId)) {
                                        DryArea dryArea = GenericDAO.getDryArea(dfId, "1");
                                        DryLevel level = GenericDAO.getDryLevel(dryArea.get_parent_id_tx());
                                        if (level != null) {
                                            String buff = level.get_level_nm();
                                            if (!StringUtil.isEmpty(buff)) {
                                                // The level-qualified name "level->area" is tried
                                                // first, then the bare area name.
                                                setSpinnerSelection(buff + "->" + dryArea.get_area_nm());
                                            }
                                        }
                                        setSpinnerSelection(dryArea.get_area_nm());
                                        _spnLineItemEdit.setVisibility(Spinner.GONE);
                                    }
                                }
                            }

                        }

                    }
                }
            }
        } else if (view == _btnBack) {
            showSmartForm(_dynamicFormId, false);
        }
    }





    /**
     * Row i of the list must match index i of _alAreaGuids, which holds the same order as the area
     * spinner data.
     */
    private void copyFormDataToSelectedAreas(ListView _lvCopyToArea) {
        int size = _lvCopyToArea.getCount();

        String areaGuid = "", recordGuid = "";
        for (int i = 0; i < size; i++) {
            if (_lvCopyToArea.isItemChecked(i)) {
                areaGuid = _alAreaGuids.get(i);
                // Forcing Add makes createFieldRecord insert fresh rows for each area instead of
                // updating the record being edited. The mode stays Add after the loop.
                setModeOfOperation("Add");
                // recordGuid is null when the record insert failed; it is passed on unchanged.
                recordGuid = createDynamicRecord(areaGuid, "LINEITEM");
                createOrEditRecords(recordGuid);
            }

        }
    }





    /**
     * Selects the first entry matching areaName ignoring case; no match leaves the selection
     * unchanged.
     */
    private void setSpinnerSelection(String areaName) {
        if (_spnLineItemEdit.getCount() > 0) {
            String str = "";
            int count = _spnLineItemEdit.getCount();
            SpinnerAdapter spinnerAdapter = _spnLineItemEdit.getAdapter();

            for (int i = 0; i < count; i++) {
                str = spinnerAdapter.getItem(i).toString();
                if (areaName.equalsIgnoreCase(str)) {
                    _spnLineItemEdit.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Only VISIBLE gives 1; INVISIBLE and GONE both give 0. A hidden parent is not considered.
     */
    private int getFieldVisibility(View view) {
        int isVisible = 0;
        if (view.getVisibility() == View.VISIBLE)
            isVisible = 1;
        else
            isVisible = 0;
        return isVisible;
    }

    /**
     * Saves one field row per recognised control under recordId and returns false when a required
     * spinner has no real choice. On failure every row written for recordId is rolled back,
     * including rows from maps handled after the failing one, since the outer loop keeps going.
     */
    private boolean createDynamicFieldRecord(String recordId) {
        boolean validate = true;
        String strFieldName = null;
        if (_alView != null) {
            for (HashMap<String, View> hm : _alView) {
                if (hm != null) {
                    // HashMap order is not fixed; the TreeSet saves fields in sorted key order
                    // every time.
                    Set<String> keys = new TreeSet<>(hm.keySet());
                    // a missing mandatory value stops the fields of this map only
                    keyLoop:
                    for (String key : keys) {
                        View view = hm.get(key);
                        if (view instanceof TableRow) {
                            String fieldValue = "";
                            String fieldIdTag = "";
                            int isVisible = 1;
                            TableRow tblRow = (TableRow) view;
                            int itemCount = tblRow.getChildCount();
                            // The child count tells the row layout apart. One child is a lone
                            // checkbox, and two or three children hold the control at index 1. Any
                            // other count saves nothing.
                            switch (itemCount) {
                                case 1:
                                    View child = tblRow.getChildAt(0);
                                    if (child instanceof CheckBox) {
                                        CheckBox checkBox = (CheckBox) child;
                                        if (checkBox.isChecked())
                                            fieldValue = "1";
                                        else
                                            fieldValue = "0";
                                        isVisible = getFieldVisibility(checkBox);
                                        fieldIdTag = key;
                                    }
                                    break;
                                case 2:
                                    View child1 = tblRow.getChildAt(1);
                                    if (child1 instanceof EditText) {
                                        EditText editText = (EditText) child1;
                                        fieldIdTag = key;
                                        fieldValue = editText.getText().toString();
                                        isVisible = getFieldVisibility(editText);
                                    } else if (child1 instanceof CheckBox) {
                                        CheckBox checkBox = (CheckBox) child1;
                                        fieldIdTag = key;
                                        if (checkBox.isChecked())
                                            fieldValue = "1";
                                        else
                                            fieldValue = "0";
                                        isVisible = getFieldVisibility(checkBox);
                                    } else if (child1 instanceof ListView) {
                                        ListView lv = (ListView) child1;
                                        int pos = lv.getCheckedItemPosition();
                                        // Nothing checked gives -1, and the field is then not
                                        // saved at all.
                                        if (pos >= 0) {
                                            fieldIdTag = key;
                                            fieldValue = lv.getItemAtPosition(pos).toString();
                                            fieldValue = GenericDAO.getDisplayValue(key, fieldValue);
                                            isVisible = getFieldVisibility(lv);
                                        }
                                    } else if (child1 instanceof Spinner) {
                                        Spinner sp = (Spinner) child1;
                                        if (GenericDAO.isFieldIsRequired(key)) {
                                            // Position 0 counts as no choice, so the first entry
                                            // of a required spinner acts as a placeholder; -1
                                            // (nothing selected) fails too.
                                            if (sp.getSelectedItemPosition() <= 0) {
                                                strFieldName = GenericDAO.getDynamicFieldCaption(key);
                                                validate = false;
                                                break keyLoop;
                                            }
                                            fieldValue = sp.getSelectedItem().toString();
                                            fieldValue = GenericDAO.getDisplayValue(key, fieldValue);
                                        } else if (sp.getSelectedItemPosition() >= 0) {
                                            fieldValue = sp.getSelectedItem().toString();
                                            fieldValue = GenericDAO.getDisplayValue(key, fieldValue);
                                        }
                                        isVisible = getFieldVisibility(sp);
                                        fieldIdTag = key;
                                    } else if (child1 instanceof RadioGroup) {
                                        RadioGroup rg = (RadioGroup) child1;

                                        int id = rg.getCheckedRadioButtonId();
                                        // getCheckedRadioButtonId gives -1 when nothing is
                                        // checked, and the lookup then yields null, so the group
                                        // is skipped. The stored field id comes from the button's
                                        // tag, not from the map key.
                                        RadioButton rd = (RadioButton) getActivity().findViewById(id);
                                        if (rd != null) {
                                            fieldIdTag = rd.getTag().toString();
                                            fieldValue = rd.getText().toString();
                                            fieldValue = GenericDAO.getDisplayValue(fieldIdTag, fieldValue);
                                            isVisible = getFieldVisibility(rg);
                                        }
                                    }

                                    break;
                                case 3:
                                    View child2 = tblRow.getChildAt(1);
                                    if (child2 instanceof Spinner) {
                                        Spinner sp = (Spinner) child2;
                                        if (GenericDAO.isFieldIsRequired(key)) {
                                            if (sp.getSelectedItemPosition() <= 0) {
                                                strFieldName = GenericDAO.getDynamicFieldCaption(key);
                                                validate = false;
                                                break keyLoop;
                                            }
                                            fieldValue = sp.getSelectedItem().toString();
                                            fieldValue = GenericDAO.getDisplayValue(key, fieldValue);
                                        } else if (sp.getSelectedItemPosition() >= 0) {
                                            fieldValue = sp.getSelectedItem().toString();
                                            fieldValue = GenericDAO.getDisplayValue(key, fieldValue);
                                        }
                                        isVisible = getFieldVisibility(sp);
                                        fieldIdTag = key;
                                    }
                                    break;
                            }
                            // Rows whose control matched no case leave fieldIdTag empty and are
                            // skipped.
                            if (!StringUtil.isEmpty(fieldIdTag)) {
                                createFieldRecord(recordId, fieldIdTag, key, fieldValue, view, isVisible);
                            }
                        }
                    }
                }


            }
            // strFieldName holds the caption of the last required field that failed, so the toast
            // names only that one.
            if (!validate) {
                Utils.rollBackDynamicFieldRecord(recordId);
                Utils.rollBackDynamicRecords(recordId);
                Utils.showToast(getActivity(), strFieldName + " is mandatory field");
            }
        }
        return validate;
    }

    /**
     * In Edit mode with a record id, an existing field row, found by _intentRecId and fieldId, is
     * updated and the method returns. Otherwise a new row is inserted. The caption is looked up by
     * tag, which for radio groups differs from fieldId.
     */
    private void createFieldRecord(String recordId, String fieldId, String tag, String fieldValue, View view, int isVisible) {
        String fieldCaption = GenericDAO.getFieldCaption(tag);

        if (view instanceof TableRow) {
            TableRow tblRow = (TableRow) view;
            int itemCount = tblRow.getChildCount();
            switch (itemCount) {
                case 1:
                    View child = tblRow.getChildAt(0);
                    if (child instanceof CheckBox) {
                        if (_intentMode.equalsIgnoreCase("Edit") && !StringUtil.isEmpty(_intentRecId)) {
                            DynamicFieldRecord drColl = GenericDAO.getDyanmicRecordFields(_intentRecId, fieldId);
                            if (drColl != null) {
                                updateDynamicFieldRecord(GenericDAO.getDynamicFieldRecordId(_intentRecId, fieldId), fieldCaption, fieldValue, fieldId, isVisible);
                                return;
                            }
                        }
                    }
                    break;
                case 2:
                    View child1 = tblRow.getChildAt(1);
                    if (child1 instanceof EditText) {
                        if (_intentMode.equalsIgnoreCase("Edit") && !StringUtil.isEmpty(_intentRecId)) {
                            DynamicFieldRecord drColl = GenericDAO.getDyanmicRecordFields(_intentRecId, fieldId);
                            if (drColl != null) {
                                updateDynamicFieldRecord(GenericDAO.getDynamicFieldRecordId(_intentRecId, fieldId), fieldCaption, fieldValue, fieldId, isVisible);
                                return;
                            }
                        }
                    } else if (child1 instanceof CheckBox) {
                        if (_intentMode.equalsIgnoreCase("Edit") && !StringUtil.isEmpty(_intentRecId)) {
                            DynamicFieldRecord drColl = GenericDAO.getDyanmicRecordFields(_intentRecId, fieldId);
                            if (drColl != null) {
                                updateDynamicFieldRecord(GenericDAO.getDynamicFieldRecordId(_intentRecId, fieldId), fieldCaption, fieldValue, fieldId, isVisible);
                                return;
                            }
                        }
                    } else {
                        // Other controls in this branch update by record id plus caption rather
                        // than by the field row's own id.
                        if (_intentMode.equalsIgnoreCase("Edit") && !StringUtil.isEmpty(_intentRecId)) {
                            try {
                                DBHelper dbHelper = DBInitializer.getDbHelper();
                                DynamicFieldRecord drColl = GenericDAO.getDyanmicRecordFields(_intentRecId, fieldId);
                                String strQuery = "";
                                if (drColl != null) {
                                    strQuery = "UPDATE DYNAMIC_FIELDRECORD SET FIELDID=?,FIELDVALUE=? WHERE RECORDID=? AND FIELDCAPTION=?";

                                    dbHelper.tryExecuteWithArgs(strQuery, new String[]{fieldId, String.valueOf(fieldValue), recordId, fieldCaption});

                                    if (hmCommentEntries.containsKey(fieldId))
                                        Utils.createComments(hmCommentEntries.get(fieldId), drColl.get_id(), "FIELDRECORD");
                                    if (hmPicEntries.containsKey(fieldId))
                                        updatePictureParentId(hmPicEntries.get(fieldId), drColl.get_id());

                                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                                    return;
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    break;
                case 3:
                    View child2 = tblRow.getChildAt(1);
                    if (child2 instanceof EditText) {
                        if (_intentMode.equalsIgnoreCase("Edit") && !StringUtil.isEmpty(_intentRecId)) {
                            DynamicFieldRecord drColl = GenericDAO.getDyanmicRecordFields(_intentRecId, fieldId);
                            if (drColl != null) {
                                updateDynamicFieldRecord(GenericDAO.getDynamicFieldRecordId(_intentRecId, fieldId), fieldCaption, fieldValue, fieldId, isVisible);
                                return;
                            }
                        }

                    } else if (child2 instanceof CheckBox) {
                        if (_intentMode.equalsIgnoreCase("Edit") && !StringUtil.isEmpty(_intentRecId)) {
                            DynamicFieldRecord drColl = GenericDAO.getDyanmicRecordFields(_intentRecId, fieldId);
                            if (drColl != null) {
                                updateDynamicFieldRecord(GenericDAO.getDynamicFieldRecordId(_intentRecId, fieldId), fieldCaption, fieldValue, fieldId, isVisible);
                                return;
                            }
                        }
                    } else {
                        if (_intentMode.equalsIgnoreCase("Edit") && !StringUtil.isEmpty(_intentRecId)) {
                            try {
                                DBHelper dbHelper = DBInitializer.getDbHelper();
                                DynamicFieldRecord drColl = GenericDAO.getDyanmicRecordFields(_intentRecId, fieldId);
                                String strQuery = "";
                                if (drColl != null) {
                                    strQuery = "UPDATE DYNAMIC_FIELDRECORD SET FIELDID=?,FIELDVALUE=?,VISIBLE=" + isVisible + " WHERE RECORDID=? AND FIELDCAPTION=?";

                                    dbHelper.tryExecuteWithArgs(strQuery, new String[]{fieldId, String.valueOf(fieldValue), recordId, fieldCaption});

                                    if (hmCommentEntries.containsKey(fieldId))
                                        Utils.createComments(hmCommentEntries.get(fieldId), drColl.get_id(), "FIELDRECORD");
                                    if (hmPicEntries.containsKey(fieldId))
                                        updatePictureParentId(hmPicEntries.get(fieldId), drColl.get_id());


                                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                                    return;
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }

        }


        // Reached when not editing, when no field row exists yet, or when an update above threw.
        // SQLiteStatement.bindString rejects null, so a null value or caption ends in the empty
        // catch and nothing is stored.
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();


            ContentValues _cvFieldRecord = new ContentValues();
            String id = StringUtil.getGuid();
            _cvFieldRecord.put("ID", id);
            _cvFieldRecord.put("RECORDID", recordId);
            _cvFieldRecord.put("FIELDID", fieldId);
            _cvFieldRecord.put("FIELDVALUE", fieldValue);
            _cvFieldRecord.put("FIELDCAPTION", fieldCaption);
            _cvFieldRecord.put("VISIBLE", isVisible);

            String strInsert = "INSERT INTO DYNAMIC_FIELDRECORD(ID,RECORDID,FIELDID,FIELDVALUE,FIELDCAPTION,VISIBLE) VALUES(?,?,?,?,?,?)";
            SQLiteStatement stmt = DBInitializer.getDbHelper().db.compileStatement(strInsert);
            stmt.clearBindings();
            stmt.bindString(1, id);
            stmt.bindString(2, recordId);
            stmt.bindString(3, fieldId);
            stmt.bindString(4, fieldValue);
            stmt.bindString(5, fieldCaption);
            stmt.bindString(6, String.valueOf(isVisible));
            stmt.executeInsert();
            stmt.close();

            // Comments and pictures are attached only after the insert succeeds, using the new row
            // id as parent.
            if (hmCommentEntries.containsKey(fieldId))
                Utils.createComments(hmCommentEntries.get(fieldId), id, "FIELDRECORD");

            if (hmPicEntries.containsKey(fieldId))
                updatePictureParentId(hmPicEntries.get(fieldId), id);

            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
        } catch (Throwable e) {
        }
    }

    /**
     * Inserts an active, dirty record under parentGuid and returns its new GUID. Any failure,
     * including a null bound value, returns null.
     */
    private String createDynamicRecord(String parentGuid, String strParentType) {
        String guid = null;
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();


            ContentValues cvDynamicRecord = new ContentValues();
            guid = StringUtil.getGuid();
            cvDynamicRecord.put("ID", guid);
            cvDynamicRecord.put("FORMID", _dynamicFormId);
            cvDynamicRecord.put("PROJECTID", Utils.getKeyValue("LOSSID"));
            cvDynamicRecord.put("PARENTID", parentGuid);
            cvDynamicRecord.put("PARENTTYPE", strParentType);
            cvDynamicRecord.put("ACTIVE", "1");
            cvDynamicRecord.put("CREATION_DT", StringUtil.getUTCTime2());
            cvDynamicRecord.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            cvDynamicRecord.put("DIRTY", 1);


            String strInsert = "INSERT INTO DYNAMIC_RECORD(ID,FORMID,PROJECTID,PARENTID,PARENTTYPE,ACTIVE,CREATION_DT,CREATION_USER_ID,DIRTY) VALUES(?,?,?,?,?,?,?,?,?)";
            SQLiteStatement stmt = DBInitializer.getDbHelper().db.compileStatement(strInsert);
            stmt.clearBindings();
            stmt.bindString(1, guid);
            stmt.bindString(2, _dynamicFormId);
            stmt.bindString(3, Utils.getKeyValue("LOSSID"));
            stmt.bindString(4, parentGuid);
            stmt.bindString(5, strParentType);
            stmt.bindString(6, "1");
            stmt.bindString(7, StringUtil.getUTCTime2());
            stmt.bindString(8, SupervisorInfo.supervisor_id);
            stmt.bindString(9, "1");
            stmt.executeInsert();
        } catch (Throwable e) {
            guid = null;
        }
        return guid;
    }

    /**
     * Updates one field row by its id and marks it dirty. code selects the pending comment and
     * picture entries to attach.
     */
    private void updateDynamicFieldRecord(String id, String caption, String value
            , String code, int isVisible) {
        StringBuilder builder = new StringBuilder();
        builder.append("UPDATE DYNAMIC_FIELDRECORD");
        // isVisible is an int, so building it into the SQL yields only a number, quoted as text.
        builder.append(" SET FIELDVALUE=?,FIELDCAPTION=?,VISIBLE=" + "'" + isVisible + "'" + ",DIRTY=1");
        builder.append(" WHERE ID=?");
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            dbHelper.tryExecuteWithArgs(builder.toString(), new String[]{String.valueOf(value), String.valueOf(caption), id});

            if (hmCommentEntries.containsKey(code))
                Utils.createComments(hmCommentEntries.get(code), id, "FIELDRECORD");
            if (hmPicEntries.containsKey(code))
                updatePictureParentId(hmPicEntries.get(code), id);

            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * createFieldRecord compares this to "Edit" ignoring case; any other value means insert.
     */
    public void setModeOfOperation(String mode) {
        _intentMode = mode;
    }


    /**
     * show takes a View visibility constant; the action buttons always get the opposite state of
     * the blank screen.
     */
    void showBlankWithMessage(int show) {
        final LinearLayout lnBlankScreen =
                (LinearLayout) _rootView.findViewById(R.id.LnBlankScreen);
        lnBlankScreen.setVisibility(show);
        if (show == View.VISIBLE) {
            _btnCancel.setVisibility(View.GONE);
            _btnPrint.setVisibility(View.GONE);
            _btnSendMail.setVisibility(View.GONE);
            _ibFontMinus.setVisibility(View.GONE);
            _ibFontPlus.setVisibility(View.GONE);
        } else {
            _btnCancel.setVisibility(View.VISIBLE);
            _btnPrint.setVisibility(View.VISIBLE);
            _btnSendMail.setVisibility(View.VISIBLE);
            _ibFontMinus.setVisibility(View.VISIBLE);
            _ibFontPlus.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Forms and fields share one visibility, so they are shown or hidden together.
     */
    void showRespectiveScreen(int webView, int dynamicFields) {
        _wViewHtml.setVisibility(webView);
        lnDynamicFields.setVisibility(dynamicFields);
        lnDynamicForms.setVisibility(dynamicFields);
    }

    /**
     * shutdown releases the speech engine, but ttobj keeps the instance, so it must be replaced
     * before it is used again.
     */
    @Override
    public void onPause() {
        if (ttobj != null) {
            ttobj.stop();
            ttobj.shutdown();
        }
        super.onPause();
    }


    /**
     * Both spinners list the same area labels, so a position means the same area in either.
     */
    public void populateAreaSpinner() {
        setAreaSpinnerData();

        ArrayAdapter<String> aAAdd = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlayout, _areaData);

        ArrayAdapter<String> aAEdit = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlayout, _areaData);
        aAAdd.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        aAEdit.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spnLineItemAdd.setAdapter(aAAdd);
        _spnLineItemEdit.setAdapter(aAEdit);
        _spnLineItemAdd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {

                // Android also calls this for the initial selection once the adapter is set, so
                // the form is drawn when the spinner is first filled.
                showSmartForm(_dynamicFormId, false);


                _tvAddAreaName.setText(_spnLineItemAdd.getSelectedItem().toString());
                _tvEditAreaName.setText(_spnLineItemAdd.getSelectedItem().toString());
                spinnerTouched = false;


            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        _spnLineItemEdit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                _tvEditAreaName.setText(_spnLineItemEdit.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * Purpose		        : Sets Area Spinner data
     */
    private void setAreaSpinnerData() {

        // Areas of the current loss with their levels; a NULL ACTIVE counts as active.
        String strQuery = "SELECT LEVEL_NM,AREA_NM,DRY_AREA.GUID_TX" +
                " FROM DRY_LEVEL "
                + " INNER JOIN DRY_AREA "
                + " ON DRY_LEVEL.GUID_TX=DRY_AREA.PARENT_ID_TX "
                + " WHERE DRY_LEVEL.PARENT_ID_TX=?"
                + " AND " + "(DRY_LEVEL.ACTIVE='1' OR DRY_LEVEL.ACTIVE IS NULL)"
                + " AND " + "(DRY_AREA.ACTIVE='1' OR DRY_AREA.ACTIVE IS NULL)";


        String arguments[] = {Utils.getKeyValue("LOSSID")};
        Cursor rs = null;


        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            rs = dbHelper.getWritableDatabase().rawQuery(strQuery, arguments);

            // _areaData and _alAreaGuids are filled row by row, so equal indexes refer to the same
            // area.
            _areaData = new String[rs.getCount()];
            _alAreaGuids = new ArrayList<String>();

            int count = 0;
            while (rs.moveToNext()) {
                // A level "Basement" with area "Laundry" becomes "Basement->Laundry".
                _areaData[count] = rs.getString(0) + "->" + rs.getString(1);
                _alAreaGuids.add(rs.getString(2));
                count++;
            }
        } catch (Throwable e) {

            e.printStackTrace();
        } finally {
            GenericDAO.closeCursor(rs);
        }
    }


    private void initPort() {
        if (webMessagePort != null) {
            webMessagePort.close();
        }
        WebMessagePort[] ports = _wViewHtml.createWebMessageChannel();
        webMessagePort = ports[0];
        webMessagePort.setWebMessageCallback(new WebMessagePort.WebMessageCallback() {
            @Override
            public void onMessage(WebMessagePort port, WebMessage message) {
                String data = message.getData();
                String[] dataArray = data.split("~");
                if (dataArray.length > 0) {
                    if ("CHECK_BOX".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        String[] values = dataArray[0].split(",");
                        String chkBoxId = values[0];
                        String chkBxVal = values[1];
                        if (!(GenericDAO.isWorkAuthorizationSaved(_woAuthId))) {
                            String currentDateTimeString = StringUtil.getUTCTime2();
                            if (!(GenericDAO.isWorkAuthorizationSaved(_woAuthId))) {
                                storeDataInCheckBoxTable(chkBoxId, chkBxVal, currentDateTimeString);
                                formDirty = true;
                            }
                        } else if (visibilityCode == 1) {
                            String currentDateTimeString = StringUtil.getUTCTime2();
                            storeDataInCheckBoxTable(chkBoxId, chkBxVal, currentDateTimeString);
                            formDirty = true;
                        } else {
                            Utils.showToast(getActivity(), "Changes not applied, because form is already signed.", Toast.LENGTH_LONG);
                        }
                    } else if ("SIGNATURE".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        String[] values = dataArray[0].split("__");
                        String signId = values[0];
                        String textBoxVals = "";
                        try {
                            textBoxVals = values[1];
                        } catch (Throwable thr) {

                        }
                        String radioVals = "";
                        try {
                            radioVals = values[2];
                        } catch (Throwable thr) {

                        }
                        String dropDownVals = "";
                        try {
                            dropDownVals = values[3];
                        } catch (Throwable thr) {

                        }
                        String textAreaVals = "";
                        try {
                            textAreaVals = values[4];
                        } catch (Throwable thr) {

                        }
                        String divFieldVals = "";
                        try {
                            divFieldVals = values[5];
                        } catch (Throwable thr) {

                        }
                        _textBoxData = new ArrayList<>();
                        _textAreaData = new ArrayList<>();
                        _radioButtonData = new ArrayList<>();
                        _dropDownData = new ArrayList<>();
                        _divData = new ArrayList<>();
                        String signName = _hmSgnIdAndName.get(signId);
                        alCols = ParsingUtil.GetManualDataList(_html);
                        if (!StringUtil.isEmpty(textBoxVals)) {
                            StringTokenizer st = new StringTokenizer(textBoxVals, "^");
                            while (st.hasMoreTokens()) {
                                String cId = st.nextToken();
                                _textBoxData.add(cId);
                            }
                        }
                        if (!StringUtil.isEmpty(divFieldVals)) {
                            StringTokenizer st = new StringTokenizer(divFieldVals, "^");
                            while (st.hasMoreTokens()) {
                                String cId = st.nextToken();
                                _divData.add(cId);
                            }
                        }
                        if (!StringUtil.isEmpty(radioVals)) {
                            StringTokenizer st = new StringTokenizer(radioVals, "^");
                            while (st.hasMoreTokens()) {
                                String cId = st.nextToken();
                                _radioButtonData.add(cId);
                            }
                        }
                        if (!StringUtil.isEmpty(textAreaVals)) {
                            StringTokenizer st = new StringTokenizer(textAreaVals, "^");
                            while (st.hasMoreTokens()) {
                                String cId = st.nextToken();
                                _textAreaData.add(cId);
                            }
                        }
                        if (!StringUtil.isEmpty(dropDownVals)) {
                            StringTokenizer st = new StringTokenizer(dropDownVals, "^");
                            while (st.hasMoreTokens()) {
                                String cId = st.nextToken();
                                _dropDownData.add(cId);
                            }
                        }
                        // check for predecessor form is signed, only then need to sign
                        // this form
                        if (!isPredecessorFormSigned()) {
                            return;
                        }
                        // check for required check boxes are checked
                        if (!isRequiredCheckboxesChecked()) {

                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                            alert.setMessage("You need to check required checkbox(es) in order to sign this template.  " +
                                    "Do you want to go back and check the checkboxes?");
                            alert.setPositiveButton("Yes", null);
                            if(WorkAuthUtils.isElectronicConsentForm(_woAuthId)){
                                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        showNextDialog();
                                    }
                                });
                            }

                            alert.show();
                            return;
                        }
                        boolean isFormEmailed = GenericDAO.isFormEmailed(_woAuthId,
                                Utils.getKeyValue("LOSSID"));
                        if (alCols != null && alCols.size() > 0 && !isFormEmailed) {
                            showSignatureConfirmPrompt(_html, _woAuthId, signName,
                                    signId);
                        } else {
                            final Intent i = new Intent(getActivity(),
                                    DrawActivity.class);
                            _lastSelectedId = _woAuthId;
                            if (visibilityCode == 1) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        _wViewHtml.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].outerHTML+'</html>'); })();", new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String html) {
                                                Log.d("HTML", html);
                                                html = StringEscapeUtils.unescapeJava(html);
                                                String upperCaseHtml = html.toUpperCase();
                                                Log.d("Data", html);
                                                String data = html.substring(upperCaseHtml.indexOf("<BODY>"), upperCaseHtml.indexOf("</BODY>") + 7);
                                                data = data.replace("<", "%3C");
                                                data = data.replace(">", "%3E");
                                                data = data.replace("&nbsp;", "%26nbsp;");
                                                Log.d("data", data);
                                                showSignatureScreen(i, signName, signId, data);
                                            }
                                        });
                                    }
                                });
                            } else {
                                showSignatureScreen(i, signName, signId);
                            }
                        }
                    } else if ("MANUAL".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        String[] values = dataArray[0].split("__");
                        String signId = values[0];
                        String textBoxVals = "";
                        try {
                            textBoxVals = values[1];
                        } catch (Throwable thr) {

                        }
                        String radioVals = "";
                        try {
                            radioVals = values[2];
                        } catch (Throwable thr) {

                        }
                        String dropDownVals = "";
                        try {
                            dropDownVals = values[3];
                        } catch (Throwable thr) {

                        }
                        String textAreaVals = "";
                        try {
                            textAreaVals = values[4];
                        } catch (Throwable thr) {

                        }
                        String divFieldVals = "";
                        try {
                            divFieldVals = values[5];
                        } catch (Throwable thr) {

                        }
                        String lossId = Utils.getKeyValue("LOSSID");
                        boolean isFormEmailed = GenericDAO.isFormEmailed(
                                _woAuthId, lossId);
                        visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
                        if (GenericDAO.isWorkAuthorizationSaved(_woAuthId) && visibilityCode != 1) {
                            Utils.showToast(getActivity(),
                                    "Work authorization is completed",
                                    Toast.LENGTH_LONG);
                        } else if (isFormEmailed && visibilityCode == 0) {
                            Utils.showToast(getActivity(),
                                    "Data can't be modified as form "
                                            + "has been sent for email signatures.",
                                    Toast.LENGTH_LONG);
                        } else {
                            _textBoxData = new ArrayList<>();
                            _textAreaData = new ArrayList<>();
                            _radioButtonData = new ArrayList<>();
                            _dropDownData = new ArrayList<>();
                            _divData = new ArrayList<>();
                            if (!StringUtil.isEmpty(textBoxVals)) {
                                StringTokenizer st = new StringTokenizer(textBoxVals, "^");
                                while (st.hasMoreTokens()) {
                                    String cId = st.nextToken();
                                    _textBoxData.add(cId);
                                }
                            }
                            if (!StringUtil.isEmpty(divFieldVals)) {
                                StringTokenizer st = new StringTokenizer(divFieldVals, "^");
                                while (st.hasMoreTokens()) {
                                    String cId = st.nextToken();
                                    _divData.add(cId);
                                }
                            }
                            if (!StringUtil.isEmpty(radioVals)) {
                                StringTokenizer st = new StringTokenizer(radioVals, "^");
                                while (st.hasMoreTokens()) {
                                    String cId = st.nextToken();
                                    _radioButtonData.add(cId);
                                }
                            }
                            if (!StringUtil.isEmpty(textAreaVals)) {
                                StringTokenizer st = new StringTokenizer(textAreaVals, "^");
                                while (st.hasMoreTokens()) {
                                    String cId = st.nextToken();
                                    _textAreaData.add(cId);
                                }
                            }
                            if (!StringUtil.isEmpty(dropDownVals)) {
                                StringTokenizer st = new StringTokenizer(dropDownVals, "^");
                                while (st.hasMoreTokens()) {
                                    String cId = st.nextToken();
                                    _dropDownData.add(cId);
                                }
                            }
                            _manualDataClicked = true;
                            final ManualEntryDialog d = new ManualEntryDialog(
                                    WoTemplateActivity.this, _html,
                                    _woAuthId, _completed, signId, _textBoxData, _radioButtonData,
                                    _dropDownData, _divData, _textAreaData,storeVersionNum);
                            d.show();
                        }
                    } else if ("SAVEWO".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        String[] values = dataArray[0].split("__");
                        String signId = values[0];
                        String radioVals = "";
                        try {
                            radioVals = values[1];
                        } catch (Throwable thr) {

                        }
                        String dropDownVals = "";
                        try {
                            dropDownVals = values[2];
                        } catch (Throwable thr) {

                        }
                        String textAreaVals = "";
                        try {
                            textAreaVals = values[3];
                        } catch (Throwable thr) {

                        }
                        String divFieldVals = "";
                        try {
                            divFieldVals = values[4];
                        } catch (Throwable thr) {

                        }
                        new SaveDataTaskHandler(signId, radioVals, dropDownVals, textAreaVals, divFieldVals).execute("");
                    } else if ("SETDATA".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        String[] values = dataArray[0].split("__");
                        String id = "";
                        try {
                            id = values[0];
                        } catch (Throwable thr) {

                        }
                        String val = "";
                        try {
                            val = values[1];
                        } catch (Throwable thr) {

                        }
                        _hmTextAreaKeyValues.put(id, val.trim());

                    } else if ("LOADIFRAME".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        try {

                            iFrameLoaded = true;

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("ADDNEW".equalsIgnoreCase(dataArray[dataArray.length - 1])) {
                        String id = dataArray[0];
                        _addNewCalled = "true";
                        appendNewRow(id);
                        formDirty = true;
                    }

                }
            }
        });
        _wViewHtml.postWebMessage(new WebMessage("test", new WebMessagePort[]{ports[1]}), Uri.parse("*"));
    }

    private String getWebViewPortFunction() {
        return "var port; " + "onmessage = function (e) {" +
                "port = e.ports[0]; " + "port.onmessage = function (f) {}}; ";
    }

    private String getChangeUrlFunction() {
        if (isWorkFlowItem) {
            return " function changeUrl(loc,divid){" +
                    "document.getElementById(divid).setAttribute('src', loc);" +
                    "port.postMessage('true~LOADIFRAME')}";
        } else {
            return "";
        }
    }

    private void appendJsFunctions() {
        int index, index1;

        // The index comes from an upper-cased copy so the search ignores case; the helpers are
        // spliced in just before the first closing script tag, so they share that block's scope
        // with the page's own script.
        index1 = _html.toUpperCase().indexOf("</SCRIPT>");
        if (index1 >= 0) {
            String str1 = _html.substring(0, index1);
            String str2 = _html.substring(index1);
            // Each helper sends one string through the message port, with the action tag after
            // '~'. For example, saveWoData sends "text__radio__select__textarea__div~SAVEWO", and
            // each part is a list of "id|value^" entries, so a text box "qty" holding 5 gives
            // "qty|5^". Radio and div entries use 1 or 0 for checked or shown, and only divs with
            // a data-vis attribute are listed. The Java side that splits these strings must keep
            // the same separators.
            _html = str1
                    + " "
                    + getWebViewPortFunction()
                    + " "
                    + getChangeUrlFunction()
                    + " "
                    + getZoomInPageFunction()
                    + " "
                    + getZoomOutPageFunction()
                    + " function chkBoxHandler(x){var id = x.id;var checked = x.checked;var str = id+','+ checked+'~CHECK_BOX'; port.postMessage(str)} function showLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SIGNATURE';port.postMessage(str);return false;}"
                    + "function saveWoData(){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();port.postMessage(data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SAVEWO');return false;}"
                    + "function showManualLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~MANUAL';port.postMessage(str); return false;}"
                    + "function setData(x){c=document.getElementById(x).value;port.postMessage(x+'__'+c+'~SETDATA');return false;} function storeTextAreaData(){var c=document.getElementsByTagName('textarea');var txtareadata='';for(var i=0;i<c.length;i++){var id=c[i].id;var value=c[i].value;txtareadata=txtareadata+id+'|'+value+'^';}return txtareadata;} function storeTextBox(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='text'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeCBoxData(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='checkbox'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeRadioButtonData(){var cells = document.getElementsByTagName('input');var data='';var value='';var prevname='';for (var i = 0; i < cells.length; i++) {if(cells[i].type=='radio'){var name=cells[i].name;var radios=document.getElementsByName(name);for(var x=0;x<radios.length;x++){if(radios[x].checked){var id=radios[x].id;data=data+id+'|1^'}else{var id=radios[x].id;data=data+id+'|0^'}}return data;break;}}}"
                    + "function storeDropDownValue(){var data='';var c=document.getElementsByTagName('select');for(var x=0;x<c.length;x++){var id=c[x].id;var value=document.getElementById(id).value;data=data+id+'|'+value+'^';}return data;} function setValue(id,value){var t=document.getElementById(id).value=value;} function enableControls(x){document.getElementById(x).disabled=false;} function disableControls(x){document.getElementById(x).disabled=true;} function setCheckedTrue(x){document.getElementById(x).checked=true;} function setCheckedFalse(x){document.getElementById(x).checked=false;} function storeDivData(){var data='';var t=document.getElementsByTagName('div');for(var x=0;x<t.length;x++){var divid=document.getElementById(t[x].id);if(divid!=null){var b=divid.getAttribute('data-vis');if(b!=null){var myvar = divid.style.display; if(myvar=='none'){data=data+divid.id+'|'+'0';}else{data=data+divid.id+'|'+'1';}data=data+'^';}}} return data;} "
                    + str2;
        } else {
            // No script block yet: add one before the end of the head
            String str1 = "";
            // This branch needs a closing head tag; with none, indexOf gives -1 and substring
            // throws.
            index = _html.toUpperCase().indexOf("</HEAD>");
            str1 = _html.substring(0, index);
            String str2 = _html.substring(index);
            // The helpers here must stay the same as in the branch above, because only one branch
            // runs for a given page.
            _html = str1
                    + " <Script language=javascript> "
                    + getWebViewPortFunction()
                    + " "
                    + getChangeUrlFunction()
                    + " "
                    + getZoomInPageFunction()
                    + " "
                    + getZoomOutPageFunction()
                    + " function chkBoxHandler(x){var id = x.id;var checked = x.checked;var str = id+','+ checked+'~CHECK_BOX'; port.postMessage(str)} function showLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SIGNATURE';port.postMessage(str);return false;}"
                    + "function saveWoData(){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();port.postMessage(data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SAVEWO');return false;}"
                    + "function showManualLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~MANUAL';port.postMessage(str); return false;}"
                    + "function setData(x){c=document.getElementById(x).value;port.postMessage(x+'__'+c+'~SETDATA');return false;} function storeTextAreaData(){var c=document.getElementsByTagName('textarea');var txtareadata='';for(var i=0;i<c.length;i++){var id=c[i].id;var value=c[i].value;txtareadata=txtareadata+id+'|'+value+'^';}return txtareadata;} function storeTextBox(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='text'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeCBoxData(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='checkbox'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeRadioButtonData(){var cells = document.getElementsByTagName('input');var data='';var value='';var prevname='';for (var i = 0; i < cells.length; i++) {if(cells[i].type=='radio'){var name=cells[i].name;var radios=document.getElementsByName(name);for(var x=0;x<radios.length;x++){if(radios[x].checked){var id=radios[x].id;data=data+id+'|1^'}else{var id=radios[x].id;data=data+id+'|0^'}}return data;break;}}}"
                    + "function storeDropDownValue(){var data='';var c=document.getElementsByTagName('select');for(var x=0;x<c.length;x++){var id=c[x].id;var value=document.getElementById(id).value;data=data+id+'|'+value+'^';}return data;} function setValue(id,value){var t=document.getElementById(id).value=value;} function enableControls(x){document.getElementById(x).disabled=false;} function disableControls(x){document.getElementById(x).disabled=true;}  function setCheckedTrue(x){document.getElementById(x).checked=true;} function setCheckedFalse(x){document.getElementById(x).checked=false;} function storeDivData(){var data='';var t=document.getElementsByTagName('div');for(var x=0;x<t.length;x++){var divid=document.getElementById(t[x].id);if(divid!=null){var b=divid.getAttribute('data-vis');if(b!=null){var myvar = divid.style.display; if(myvar=='none'){data=data+divid.id+'|'+'0';}else{data=data+divid.id+'|'+'1';}data=data+'^';}}}return data;} </Script>"
                    + str2;
        }

    }

    private String getZoomOutPageFunction() {
        // An element with no inline font size counts as 20px, and each call takes 5px off, so a
        // first zoom out sets it to 15px. Only inline styles are read, so sizes set from
        // stylesheets are replaced rather than scaled.
        String html = "function zoomOutPage() {var stylesheets, i, all, element, pix;"
                + "all = document.getElementsByTagName('*');"
                + "for (i = 0; i < all.length; i++) {var pix = all[i].style.fontSize;"
                + "if (pix == '')pix = '20';"
                + "else pix = all[i].style.fontSize;"
                + "pix = pix.replace(\"px\", \"\");"
                + "pix = parseInt(pix);"
                + "pix -= 5;"
                + "all[i].style.fontSize = pix + \"px\";}}";
        return html;
    }

    private String getZoomInPageFunction() {
        // Works like zoomOutPage but adds 5px, so an unsized element goes from 20px to 25px.
        String html = "function zoomInPage() {var stylesheets, i, all, element, pix;"
                + "all = document.getElementsByTagName('*');"
                + "for (i = 0; i < all.length; i++) {var pix = all[i].style.fontSize;"
                + "if (pix == '')pix = '20';"
                + "else pix = all[i].style.fontSize;"
                + "pix = pix.replace(\"px\", \"\");"
                + "pix = parseInt(pix);"
                + "pix += 5;"
                + "all[i].style.fontSize = pix + \"px\";}}";
        return html;
    }

    public boolean getSignatureSaved() {
        // The flag is static, so every instance of this fragment shares one signature state.
        return WoTemplateActivity.issigSaved;
    }

    public void setSignatureSaved(boolean value) {
        WoTemplateActivity.issigSaved = value;
    }

    private String getSavedPriceList() {
        return StringUtil.getSavedPriceList1(_pricingTemplateId, false, true);
    }

    private String getSavedPriceList(ArrayList<String> rectable,
                                     ArrayList<String> dehutable) {
        return StringUtil.getSavedPriceList(_pricingTemplateId, false, rectable,
                dehutable, true);
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public void showDocuments(String woAuthId) {
        _btnWoSave.setVisibility(View.GONE);
        // This local hides the field of the same name; setDocumentsPath below copies it into the
        // field, which createShareIntent reads later.
        String _filePath = GenericDAO.getFilePath(woAuthId);
        _woAuthId = woAuthId;
        String displayName = GenericDAO.getDocumentDisplayName(woAuthId);
        setDocumentsPath(_filePath);

        if (!StringUtil.isEmpty(_filePath)) {
            if (!StringUtil.isEmpty(_filePath)) {
                // Only the extension is lower-cased, so "/docs/Report.PDF" opens as
                // "/docs/Report.pdf". The MIME lookup still gets ".PDF" with the dot and its
                // original case. The path must contain a '.', or lastIndexOf gives -1 and
                // substring throws.
                String jsonPath = _filePath.substring(0,
                        _filePath.lastIndexOf("."));
                String fileExt = _filePath.substring(
                        _filePath.lastIndexOf("."), _filePath.length());
                String newPath = jsonPath + fileExt.toLowerCase();
                String mime = getMimeType(fileExt);
                displayName = Utils.getDisplayPathName(newPath, displayName);
                invokeDocViewer(displayName, mime);
            }
        }
    }

    private void setDocumentsPath(String path) {
        this._filePath = path;
    }

    private String getDocumentsPath() {
        return this._filePath;
    }

    // Helper methods to invoke/enable to document viewer
    private void invokeDocViewer(String displayName, String mime) {
        // The viewer is told the file through this shared static, so it must be set before the
        // viewer starts.
        CachedInfo.REPORT_FILE_NAME = displayName;
        Utils.invokeDocViewer(getActivity(), mime);
    }

    private String getMimeType(String fileExt) {
        return StringUtil.getMimeType(fileExt);
    }

    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri uri = Uri.fromFile(new File(getDocumentsPath()));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TITLE, "This is an android icon");
        return shareIntent;
    }

    private void hideManualDataInfo(String manualType) {
        // Each "##key##" placeholder is filled with the stored text-box value for this work
        // authorization, or removed when nothing is stored.
        ArrayList<String> lst = ParsingUtil.GetManualDataList(_html);
        if (lst == null || lst.size() == 0) {
            return;
        }
        for (String manualKey : lst) {
            String currValue = GenericDAO.getManualDataUsingKey(_woAuthId,
                    manualKey, "TB");
            if (!StringUtil.isEmpty(currValue)) {
                // escape '$' so replaceAll does not read it as a group reference
                if (currValue.contains("$")) {
                    StringBuilder sb = new StringBuilder();
                    int len = currValue.length();
                    for (int index = 0; index < len; index++) {
                        char c = currValue.charAt(index);
                        if (c == '$') {
                            sb.append("\\");
                        }
                        sb.append(c);
                    }
                    currValue = sb.toString();
                }

                currValue = Utils.getDecodingValue(currValue);
                _html = _html.replaceAll("\\#\\#" + manualKey + "\\#\\#",
                        currValue);

            } else {
                _html = _html.replaceAll("\\#\\#" + manualKey + "\\#\\#", "");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The captured bitmap can be large, so its pixel memory is freed as soon as the fragment
        // ends.
        if (_bitMap != null) {
            _bitMap.recycle();
            _bitMap = null;
        }
        if (webMessagePort != null) {
            webMessagePort.close();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The form for the last selected node is rebuilt only when that node has a dynamic form
        // type.
        if (!StringUtil.isEmpty(GenericDAO
                .getDynamicFormType(_lastSelectedNodeId))) {
            showSmartForm(_lastSelectedNodeId, true);
        }
    }

    @SuppressWarnings("deprecation")
    private void convertToImage() {
        try {
            // Capture the web view content into a bitmap
            Picture picture = _wViewHtml.capturePicture();
            // ARGB_8888 takes 4 bytes per pixel, so a page of 1080 by 3000 needs about 13 MB. Both
            // sizes come from the whole page, not just the visible part.
            Bitmap bmp = Bitmap.createBitmap(picture.getWidth(),
                    picture.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            String lossId = Utils.getKeyValue("LOSSID");
            String templateName = StringUtil.toString(GenericDAO
                    .getWoAuthTemplate(_woAuthId)._wo_name);
            // The file is named after the template alone, so exporting the same template again
            // writes over the earlier image.
            String fileName = templateName + ".jpg";

            picture.draw(c);

            // Write out the resulting bitmap to a file
            String res = Environment.getExternalStorageDirectory() + "/"
                    + fileName;
            FileOutputStream fos = new FileOutputStream(res);
            // JPEG quality 90 on a scale of 0 to 100.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

            bmp.recycle();
            sendEmail(lossId, res);
        } catch (Exception ex) {
            // Any failure here is only logged, and then no email is sent.
            ex.printStackTrace();
        }
    }

    private void sendEmail(String lossId, String res) {
        // Supervisor details are loaded only when they have not been loaded yet.
        if (SupervisorInfo.supervisor_fran_list == null) {
            Log.i("Supinfo", "null");
            Utils.loadSupervisorInfo();
        }
        Loss l = GenericDAO.getLoss(lossId, "1");
        try {

            String to = "";
            // For example, a loss with Name "Smith" and loss name "Flood" gives "Smith_Flood Work
            // authorization image".
            String subject = l.Name() + "_" + l.get_loss_nm()
                    + " Work authorization image";
            String message = SupervisorInfo.supervisor_name + "\n"
                    + SupervisorInfo.supervisor_pri_acct_cd + "\n"
                    + SupervisorInfo.supervisor_franchise + "\n" + "Loss Guid:"
                    + lossId + "\n" + "Work auth guid :" + _woAuthId + "\n";
            Intent email = new Intent(Intent.ACTION_SEND);
            // The recipient is left empty, so the user types it in the mail client.
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, "");
            File file = new File(res);
            // The image is attached only if the file was written.
            if (file.exists()) {
                Uri uriPath = Uri.fromFile(file);
                email.putExtra(Intent.EXTRA_STREAM, uriPath);
            }
            // needed so that only email clients are offered
            email.setType("message/rfc822");

            startActivity(Intent.createChooser(email, "Choose an Email client :"));

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public TableRow AreaSelControl() {
        // The row is looked up again on each call, and the field keeps the latest result.
        trAreaSel = (TableRow) _rootView.findViewById(R.id.TrAreaSel);
        return trAreaSel;
    }

    /*
     * changes the parentId to new parent id
     */
    private void updatePictureParentId(final String fromParentId,
                                       final String toParentId) {
        final String whereClause = " WHERE PARENT_ID_TX=? AND LOSS_GUID=?";
        String upQuery = "";
        String lossId = Utils.getKeyValue("LOSSID");

        // The order of the values must match the placeholders: the new parent for SET, then the
        // old parent and the loss for WHERE.
        String[] wArgs = new String[]{toParentId, fromParentId, lossId};
        try {
            // Only rows of the current loss are moved.
            upQuery = "UPDATE LOSSPIC SET PARENT_ID_TX=?"
                    + whereClause;
            DBInitializer.getDbHelper().tryExecuteWithArgs(upQuery, wArgs);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void deleteFakeImages() {

        if (hmPicEntries != null && hmPicEntries.size() > 0) {
            // The map values are parent ids, and the paths of all of them are collected first and
            // deleted after the loop.
            Iterator<String> ikeys = hmPicEntries.keySet().iterator();

            ArrayList<String> al = new ArrayList<String>();
            while (ikeys.hasNext()) {
                String key = ikeys.next();
                String parentId = hmPicEntries.get(key);
                Cursor c = null;
                // If the query fails, that parent id adds no paths and the loop goes on to the
                // next one.
                try {
                    String[] arguments = new String[]{parentId};
                    String plQuery = "SELECT PIC_PATH FROM LOSSPIC WHERE PARENT_ID_TX=?";
                    c = DBInitializer.getDbHelper().getWritableDatabase()
                            .rawQuery(plQuery, arguments);
                    while (c.moveToNext()) {
                        String picPath = c.getString(0);
                        al.add(picPath);
                    }
                } catch (Throwable t) {

                }
                // The cursor is closed here, outside the try, so it is released whether the query
                // worked or not.
                GenericDAO.closeCursor(c);
            }

            if (al.size() > 0) {

                try {
                    ArrayList<String> wlst = al;
                    if (wlst != null && wlst.size() > 0) {
                        for (String fpath : wlst) {
                            // Only the files are deleted, and the LOSSPIC rows that point to them
                            // are kept.
                            File objFile = new File(fpath);
                            if (objFile.exists()) {
                                objFile.delete();
                            }
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Each entry is "id|value". Returns false when the list is empty, or when the authorization is
     * already saved and visibilityCode is 0. Otherwise it returns true even if an insert or update
     * failed, because those errors are swallowed.
     */
    private boolean saveControlData(final ArrayList<String> controlIds, final String controlType, String msg) {
        boolean flag = false;

        // A saved authorization accepts edits here only when visibilityCode is 1.
        if(GenericDAO.isWorkAuthorizationSaved(_woAuthId) && visibilityCode == 0)
            return flag;

        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

        for (String controlData : controlIds) {

            // StringTokenizer skips empty tokens and every token after the first overwrites the
            // value. So "a||b" gives value "b", "a|b|c" gives "c", "|x" gives id "x" with an empty
            // value, and "a" alone gives an empty value.
            StringTokenizer dataToken = new StringTokenizer(controlData, "|");
            int i = 0;
            String controlId = "";
            String controlValue = "";

            while (dataToken.hasMoreTokens()) {
                if (i == 0) {
                    controlId = dataToken.nextToken();
                } else {
                    controlValue = dataToken.nextToken();
                }
                i++;
            }
            String rawValue = controlValue;

			try {
				if(!StringUtil.isEmpty(controlValue)){
                    controlValue = StringUtil.forXML(Utils.getEncodingValue(controlValue)).replace("\n", "&#xA;").replace("\r", "&#xD;").replace("\r\n", "&#xD;&#xA;");
				}
			} catch (Throwable th) {
				//do nothing
			}

            // The existence check picks insert or update. The update matches on template id, job
            // number and keycode only, not on keytype.
            if (!GenericDAO.isControDataCreated(_woAuthId,
                    loss.get_loss_nm(), controlId, controlType)) {

                String woAuthStoreId = GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"), _woAuthId, 1);

                ContentValues cv = new ContentValues();
                cv.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
                cv.put("WA_TEMPLATE_ID", _woAuthId);
                cv.put("JOBNO", loss.get_loss_nm());
                cv.put("FRANID", loss.get_franid());
				// Text box ids ending in CNTL are stored upper-cased, matching the upper-cased ids
				// that appendDynamicRows writes into rebuilt rows.
				if (visibilityCode == 1 && controlType.equalsIgnoreCase("TB") && controlId.toUpperCase().endsWith("CNTL")) {
					controlId = controlId.toUpperCase();
				}
                cv.put("KEYCODE", controlId);
                try {
                    if(!StringUtil.isEmpty(controlValue)) {
                        controlValue = StringUtil.forXML(Utils.getEncodingValue(rawValue))
                                .replace("\n", "&#xA;")
                                .replace("\r", "&#xD;")
                                .replace("\r\n", "&#xD;&#xA;");
                    }
                } catch (Throwable th) {
                    //do nothing
                }
                cv.put("VALUE", controlValue);
                cv.put("ACTIVE", "true");
                // Epoch milliseconds at insert time, stored as text.
                cv.put("WA_TEMPLATE_DET_ID_NB", "" + Calendar.getInstance().getTimeInMillis());
                cv.put("CREATED_BY", SupervisorInfo.supervisor_name);
                cv.put("CREATION_DT", StringUtil.getUTCTime2());
                cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
                cv.put("WO_STORE_ID_TX", woAuthStoreId);
                cv.put("KEYTYPE", controlType);
                cv.put("DIRTY", 1);
                try {
                    CustomSQLHelper.insertRowsToWoTemplateDetails(cv);
                } catch (Throwable th) {
                    //do nothing
                }
            } else {
                ContentValues cv = new ContentValues();
                cv.put("KEYCODE", controlId);
                cv.put("KEYTYPE", controlType);
                cv.put("DIRTY", 1);
                try {
                    if(!StringUtil.isEmpty(controlValue)) {
                        controlValue = StringUtil.forXML(controlValue.replaceAll("%26", "&amp;"));
                    }
                }catch (Throwable th) {
                    //do nothing
                }
                cv.put("VALUE", controlValue);

                String whereClause = "WA_TEMPLATE_ID=? AND JOBNO=? and "
                        + "keycode=?";

                String[] whereClausePara = {_woAuthId,
                        loss.get_loss_nm(), controlId};

                try {
                    DBHelper dbHelper = DBInitializer.getDbHelper();
                    dbHelper.updateRow2("WORKAUTHORIZATION_TEMPLATE_DETAILS", cv, whereClause, whereClausePara);
                } catch (Throwable th) {
                    //do nothing
                }
            }

            // The loss timestamp is touched once per control entry, not once per call.
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

            if (controlType.equalsIgnoreCase("DPD")) {
                updateDivStatus();
            }
			
			// evaluateJavascript has to run on the UI thread. Its callback fires after this method
			// has returned, once for every entry in the list.
			if (visibilityCode == 1) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						// The page comes back as a JSON string literal, quoted and escaped, which
						// is why the receivers call unescapeJava.
						_wViewHtml.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].outerHTML+'</html>'); })();",
								new ValueCallback<String>() {
									@Override
									public void onReceiveValue(String html) {

										Log.d("HTML", html);
										getDynRowsToSave(html);
									}
								});
							}
						});
			}
            flag = true;
        }
        return flag;
    }
	
	private void updateDivStatus()
	{
		org.jsoup.nodes.Document doc = Jsoup.parse(_html);
        Elements divs = doc.getElementsByTag("div");
        for(org.jsoup.nodes.Element div : divs){
           String id = div.attr("id");
		}
	}
	
    private boolean saveTextAreaInfo(String msg) {

        return saveControlData(_textAreaData, "TA", msg);
    }

    private boolean saveTextBoxInfo(String msg) {

        return saveControlData(_textBoxData, "TB", msg);
    }

    /**
     * Unlike saveControlData, this has no visibilityCode bypass, and entries with an empty value
     * are skipped. An existing checkbox guid is reused, so saving again passes the same guid
     * rather than a new one.
     */
    private boolean saveRadioButtonInfo(String msg) {

        boolean flag = false;
        if (GenericDAO.isWorkAuthorizationSaved(_woAuthId))
            return flag;


        for (String rButtonInfo : _radioButtonData) {

            StringTokenizer rbDataToken = new StringTokenizer(rButtonInfo, "|");
            int i = 0;
            String rbId = "";
            String rbSelValue = "";
            while (rbDataToken.hasMoreTokens()) {
                if (i == 0) {
                    rbId = rbDataToken.nextToken();
                } else {
                    rbSelValue = rbDataToken.nextToken();
                }
                i++;
            }

            if (StringUtil.isEmpty(rbSelValue))
                continue;

			try {
				if(!StringUtil.isEmpty(rbSelValue)){
					rbSelValue = StringUtil.forXML(Utils.getEncodingValue(rbSelValue)).replace("\n", "&#xA;").replace("\r", "&#xD;").replace("\r\n", "&#xD;&#xA;");
				}
			} catch (Throwable th) {
				//do nothing	
			}

            String chkBoxGuid = "";
            WoTemplateCheckBox chkObj = GenericDAO
                    .getCheckBoxState(_woAuthId, rbId);

            if (chkObj != null) {
                chkBoxGuid = chkObj.get_guidTx();
            } else {
                chkBoxGuid = StringUtil.getGuid();
            }

            try {
                createCheckBoxRecord(chkBoxGuid, rbSelValue, rbId);

                flag = true;
            } catch (Throwable th) {
                // a failed record resets the result
                flag = false;
            }
        }

        return flag;
    }

    /**
     * Keyed by iframe id. Duplicate ids keep the last src, and jsoup gives "" for a missing
     * attribute, so iframes without an id share the "" key.
     */
    private HashMap<String, String> getIFrameSrcNames() {
        HashMap<String, String> ifrmList = new HashMap<String, String>();

        org.jsoup.nodes.Document doc = Jsoup.parse(_html);
        Elements iFrms = doc.getElementsByTag("iframe");

        for (org.jsoup.nodes.Element ele : iFrms) {
            String src = ele.attr("src");
            String ifrmId = ele.attr("id");

            ifrmList.put(ifrmId, src);
        }

        return ifrmList;
    }

    /**
     * Maps select id to its data-script attribute. A missing attribute maps to "", and duplicate
     * ids keep the last entry.
     */
    private HashMap<String, String> getDataScriptNames() {
        HashMap<String, String> ddList = new HashMap<String, String>();

        org.jsoup.nodes.Document doc = Jsoup.parse(_html);
        Elements ddElements = doc.getElementsByTag("select");

        for (org.jsoup.nodes.Element ele : ddElements) {
            String src = ele.attr("data-script");
            String id = ele.attr("id");

            ddList.put(id, src);
        }
        return ddList;
    }

    /**
     * Ids are returned in document order. A textarea without an id contributes "".
     */
    private ArrayList<String> getTextAreaKeys() {

        ArrayList<String> taList = new ArrayList<String>();

        org.jsoup.nodes.Document doc = Jsoup.parse(_html);
        Elements taElements = doc.getElementsByTag("textarea");

        for (org.jsoup.nodes.Element ele : taElements) {
            taList.add(ele.attr("id").toString());
        }
        return taList;
    }


    /**
     * Only inputs whose type is "text", in any case, are included. An input with no type attribute
     * is left out because attr returns "".
     */
    private ArrayList<String> getTextBoxKeys() {
        ArrayList<String> tbList = new ArrayList<String>();

        org.jsoup.nodes.Document doc = Jsoup.parse(_html);
        Elements tbElements = doc.getElementsByTag("input");

        for (org.jsoup.nodes.Element ele : tbElements) {
            if (ele.attr("type").equalsIgnoreCase("text")) {
                tbList.add(ele.attr("id").toString());
            }
        }
        return tbList;
    }

    /**
     * Same rule as getTextBoxKeys, but for type "radio".
     */
    private ArrayList<String> getRadioButtonKeys() {
        ArrayList<String> rbList = new ArrayList<String>();

        org.jsoup.nodes.Document doc = Jsoup.parse(_html);
        Elements rbElements = doc.getElementsByTag("input");

        for (org.jsoup.nodes.Element ele : rbElements) {
            if (ele.attr("type").equalsIgnoreCase("radio")) {
                rbList.add(ele.attr("id").toString());
            }
        }
        return rbList;
    }

    private boolean saveDropDownData(String msg) {

        return saveControlData(_dropDownData, "DPD", msg);
    }

    private boolean saveDivData(String msg) {

        return saveControlData(_divData, "VIS", msg);
    }


    /**
     * Reads only the first matching row. Returns "" when there is no row or the query fails.
     */
    private String wfItemKey() {

        String _divKeys = "";
        Cursor cursor = null;
        String selectQuery = "SELECT WORKFLOW_ITEM_KEY FROM WORK_AUTH_TYPE WHERE GUID_TX=?";
        SQLiteDatabase db = null;

        String[] selParam = {_woAuthId};
        try {
            db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(selectQuery, selParam);
            if (cursor.moveToNext()) {
                _divKeys = cursor.getString(0);
            }
        } catch (Throwable th) {
            //nothing to do
        }
        GenericDAO.closeCursor(cursor);
        return _divKeys;

    }

    /**
     * For each span with data-source, falling back to datasource, the text from the span's opening
     * '<' to the next "</SPAN>" (case-insensitive) is replaced with generated key-map HTML. The
     * document is parsed once, while index searches run on the progressively rewritten htmlPage.
     */
    private String replaceKeyMaps(String htmlPage) {
        try {
			Document doc = Jsoup.parse(htmlPage);
			Elements divs = doc.getElementsByTag("span");
			String dataSource;
			for (Element div : divs) {

				dataSource = div.attr("data-source");

				if (StringUtil.isEmpty(dataSource))
					dataSource = div.attr("datasource");
				String selector = div.attr("id");
				if (StringUtil.isEmpty(dataSource))
					continue;

				String spanTagHtml = Utils.createKeyMapHtml(dataSource, Utils.getFields(htmlPage, "span[id=" + selector + "]"), Utils.getHeader(htmlPage, "span[id=" + selector + "]"));

				if (StringUtil.isEmpty(spanTagHtml))
					continue;

				StringBuilder sBuilder = new StringBuilder(htmlPage);

				String srContent = "data-source=" + "\"" + dataSource + "\"";
				// This lands just past the closing quote of the data-source attribute.
				int srIndx = htmlPage.indexOf(srContent) + srContent.length();

				StringBuilder srcLastChar = new StringBuilder();

				// walk back to the opening '<' of the tag that holds the data source
				char charSeq;
				while (srIndx > 0) {
					charSeq = htmlPage.charAt(srIndx);
					srcLastChar.append(charSeq);
					if (charSeq == '<')
						break;
					srIndx--;
				}

				// After reversing, this is the tag text from '<' through the attribute, such as
				// <span id="a" data-source="b". Its first occurrence in the page marks where the
				// replacement starts.
				srcLastChar.reverse();
				int lastIndx = htmlPage.indexOf(srcLastChar.toString());
				int spnIndx = htmlPage.toUpperCase().indexOf("</SPAN>", lastIndx);

				// 7 is the length of "</SPAN>", so the closing tag is replaced as well.
				sBuilder.replace(lastIndx, spnIndx + 7, spanTagHtml);

				htmlPage = sBuilder.toString();
			}

            return htmlPage;

        } catch (Exception exe) {
            exe.printStackTrace();
        }
        return htmlPage;
    }

    /**
     * The input needs a literal "<BODY>" with no attributes and a "</BODY>", matched
     * case-insensitively. If either is missing, indexOf yields -1 and substring throws. The slice
     * keeps both tags and drops the JSON quotes around the page.
     */
    private String getDynRowsToSave(String str) {

        str = StringEscapeUtils.unescapeJava(str);
        String strUpper = str.toUpperCase();
		Log.d("Data", str);
        String bodyStartTag = "<BODY>";
        int indx = strUpper.indexOf(bodyStartTag);
        String bodyEndTag = "</BODY>";
        int endIndx = strUpper.indexOf(bodyEndTag) + bodyEndTag.length();

        str = str.substring(indx, endIndx);
        // The result carries < as %3C, > as %3E and &nbsp; as %26nbsp;.
        str = str.replace("<", "%3C");
        str = str.replace(">", "%3E");
        str = str.replace("&nbsp;", "%26nbsp;");
        Log.d("data", str);
        return str;
    }

	/**
	 * Snapshots the whole live page asynchronously and stores it under rowId, using the same
	 * encoding as getDynRowsToSave.
	 */
	private void appendNewRow(final String rowId)
    {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				_wViewHtml.evaluateJavascript("(function() { return ('<html>'+document.getElementsByTagName('html')[0].outerHTML+'</html>'); })();",
					new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String html) {

						Log.d("HTML", html);
						html = StringEscapeUtils.unescapeJava(html);
						html = html.replace("<", "%3C");
						html = html.replace(">", "%3E");
						html = html.replace("&nbsp;", "%26nbsp;");
						Utils.saveLastDynamicRow(_woAuthId,html,rowId);
					}
				});
			}
		});
	}
	
    /**
     * The order of steps matters. Dynamic rows are appended and hex entities decoded before any
     * token replacement, so tokens inside those rows are replaced too. Manual data is hidden only
     * when rowState is not 1 and manualData is true.
     */
    private void appendDynamicRowsToStore(String rId, int rowState, boolean manualData) {
		String printHtml = GenericDAO.getWoAuthTemplate(_woAuthId).get_wo_template_descr();
		if(StringUtil.isEmpty(printHtml)) {
            return;
		}

        printHtml = Utils.appendDynamicRowsToStore(printHtml,_woAuthId);
        printHtml = EntityDecoder.hexaCharToHtml(printHtml);
        printHtml = printHtml.replace("%26#xA;","");
		
		String replacedHTML = printHtml.replace("%26nbsp;", " ");
		
        if (rowState != 1 && manualData) {
            replacedHTML = DrawActivity.hideManualDataInfo(replacedHTML, _woAuthId);
        }

        replacedHTML = WorkAuthUtils.replaceLossProperties(replaceKeyMaps(replacedHTML));
        replacedHTML = WorkAuthUtils.fillFranchiseInfo(replacedHTML);
        replacedHTML = WorkAuthUtils.setOwnerAddressInfo(replacedHTML);
        replacedHTML = WorkAuthUtils.setOwnerPhone(replacedHTML);
        replacedHTML = WorkAuthUtils.fillInsuranceCompanyInfo(replacedHTML);
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        String adjustmentToken = "&pound;&pound;Adjuster Name&pound;&pound;";
        replacedHTML = replace(replacedHTML, adjustmentToken, "");
        // Each token is replaced twice, once as the raw pound sign and once as the &pound; entity,
        // because either form can appear in the template.
        String tagFranId = "\u00a3\u00a3FranId\u00a3\u00a3";
        String tagFranIdValue = loss.get_franid();
        replacedHTML = replace(replacedHTML, tagFranId, tagFranIdValue);
		tagFranId = "&pound;&pound;FranId&pound;&pound;";
        replacedHTML = replace(replacedHTML, tagFranId, tagFranIdValue);
        String tagPACId = "\u00a3\u00a3PAC\u00a3\u00a3";
        String tagPACIDValue = loss.get_pri_acct_cd();
        replacedHTML = replace(replacedHTML, tagPACId, tagPACIDValue);
		tagPACId = "&pound;&pound;PAC&pound;&pound;";
        replacedHTML = replace(replacedHTML, tagPACId, tagPACIDValue);
           try
            {
                // Every exact "display: none;" is removed so hidden sections appear in the stored
                // copy. If either call throws, replacedHTML keeps its last assigned value and
                // processing continues.
                replacedHTML = replacedHTML.replaceAll("display: none;", "");
                replacedHTML = WorkAuthUtils.replaceDynamicProperties(replacedHTML);
            }
            catch(Exception e)
            {  
                e.printStackTrace();
            }
     
        // '>' and '<' are replaced before '&'. Their outputs contain no '&', so nothing is encoded
        // twice: <b> becomes %26lt;b%26gt;.
        printHtml = replacedHTML.replace(">", "%26gt;").replace("<", "%26lt;").replace("&", "%26amp;").replace("\"", "%26quot;").replace("\u00a3", "%26pound;");
		
		
        ContentValues cval = new ContentValues();
        cval.put("GUID_TX", rId);
		cval.put("PROJECT_ID_TX",Utils.getKeyValue("LOSSID"));
		cval.put("TEMPLATE_ID_TX",_woAuthId);
		cval.put("TEMPLATE_DESC",printHtml);
        cval.put("ACTIVE", "1");
        cval.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        cval.put("TIMESTAMP", StringUtil.getUTCTime2());
        cval.put("CREATION_DT", StringUtil.getUTCTime2());
        cval.put("TAG", 1);
        cval.put("DIRTY", 1);
		try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            dbHelper.updateRow2("WORKAUTHORIZATION_SAVETEMPLATE_STORE", cval, "GUID_TX=?", rId);
		}catch (Throwable th) {
            th.printStackTrace();
        }
    }

    // Rebuilds the stored dynamic rows and inserts them before the end of the first tab's tbody.
    private String appendDynamicRows(String html) {
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        String propertyId = loss.get_guid_tx();
        StringBuilder sb = new StringBuilder(html);
        String upperHtml = html.toUpperCase();
        String endTbodyTag = "</TBODY>";
        // Without the tab1 marker, tab1Start is -1, indexOf treats that as 0, and the rows go
        // before the first </TBODY>. With no </TBODY> at all, insert(-1) throws, the error is
        // swallowed and html is returned unchanged.
        int tab1Start = upperHtml.indexOf("<TBODY ID=\"TBODY_TAB1\"");
        int tab1Txt = upperHtml.indexOf(endTbodyTag, tab1Start);

        String[] searchParam = {_woAuthId, loss.get_loss_nm()};
        Cursor cursor = null;
        try {
            StringBuilder appendValue = new StringBuilder();
            DBHelper dbHelper = DBInitializer.getDbHelper();
            String rowSql = "SELECT KEYCODE FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE  WA_TEMPLATE_ID=? AND JOBNO=? " +
                    "AND UPPER(KEYTYPE)='ROW'  AND " +
                    "(IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') " +
                    "ORDER BY CREATION_DT";

            cursor = dbHelper.getWritableDatabase().rawQuery(rowSql, searchParam);
            while (cursor.moveToNext()) {
				String rowId = cursor.getString(0);
                appendValue.append("<tr id=\"" + rowId + "\">");

                String columnSql = "SELECT KEYCODE,KEYTYPE FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE  WA_TEMPLATE_ID=? AND JOBNO=?" +
                        " AND UPPER(KEYTYPE) like ? AND UPPER(KEYCODE) LIKE ? AND" +
                        " (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

                String[] paramList = {_woAuthId, loss.get_loss_nm(), "COL%", rowId.toUpperCase() + "_COL%"};

                Cursor col_cursor = null;
                try {

                    col_cursor = dbHelper.getWritableDatabase().rawQuery(columnSql, paramList);

                    while (col_cursor.moveToNext()) {
                        String colId = col_cursor.getString(0);
						String colType = col_cursor.getString(1);

						appendValue.append("<td id=\"" + colId + "\">");
						Cursor tbItems = null;
                        try {
                        	
							String sql = "SELECT KEYCODE FROM WORKAUTHORIZATION_TEMPLATE_DETAILS WHERE  WA_TEMPLATE_ID=? AND JOBNO=?" +
                                " AND UPPER(KEYTYPE)='TB' AND UPPER(KEYCODE) = ?"+
								" AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
                            String[] searchParamTb = {_woAuthId, loss.get_loss_nm(), colId.toUpperCase() + "_CNTL"};
                        tbItems = dbHelper.getWritableDatabase().rawQuery(sql, searchParamTb);
                        if(tbItems.moveToNext()){
							appendValue.append("<input type=\"text\" id=\"" + tbItems.getString(0).toUpperCase() + "\">");
							appendValue.append("</td>");
						} else {
                            Cursor chkBoxItems = null;
                            try{
                                    String[] searchParamChkBox = {_woAuthId, propertyId, colId.toUpperCase() + "_CNTL"};
                                    String chkBoxSql = "SELECT CHECKBOX_ID,CHECKED FROM WATemplateCheckBoxDetail WHERE  TEMPLATE_ID=? AND PARENT_ID=?" +
                                            " AND UPPER(CHECKBOX_ID) = ?"+
                                            " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
                                    chkBoxItems = dbHelper.getWritableDatabase().rawQuery(chkBoxSql, searchParamChkBox);
                                    if(chkBoxItems.moveToNext()){
                                        String checked = chkBoxItems.getString(1);
                                        // CHECKED counts as checked for "1" or "true" in any case.
                                        // If no checkbox record exists, an unchecked box is
                                        // emitted.
                                        if("1".equalsIgnoreCase(checked) || "TRUE".equalsIgnoreCase(checked))
                                            appendValue.append("<input checked type=\"checkbox\" id=\"" + chkBoxItems.getString(0).toUpperCase() + "\" onClick=\"chkBoxHandler(this)\" >");
                                        else
                                            appendValue.append("<input type=\"checkbox\" id=\"" + chkBoxItems.getString(0).toUpperCase() + "\" onClick=\"chkBoxHandler(this)\" >");
                                        appendValue.append("</td>");
                                    } else {
                                        appendValue.append("<input type=\"checkbox\" id=\"" + (colId+"_cntl").toUpperCase() + "\" onClick=\"chkBoxHandler(this)\" >");
                                        appendValue.append("</td>");
                                    }
                                } catch (Throwable th1) {
                                    //do noting
                                }
                            GenericDAO.closeCursor(chkBoxItems);

                        }
                        } catch (Throwable th) {
                            //do noting
                        }

                        GenericDAO.closeCursor(tbItems);

                    }
                    appendValue.append("</tr>");
                } catch (Throwable th) {
                    //do nothing
                }

                GenericDAO.closeCursor(col_cursor);
            }


            // Inserting before the closing tag places the rebuilt rows after the rows already in
            // the tbody.
            sb.insert(tab1Txt, appendValue.toString());
            html = sb.toString();

        } catch (Throwable th) {
            //do nothing
        }
        GenericDAO.closeCursor(cursor);

        return html;
    }

    /**
     * A clean form clears the shared ids and saves nothing. saveOnExit is set before performClick,
     * which runs the save listener synchronously, so the listener sees the caller's value.
     */
    public void saveDataOnTabChange(boolean value) {
		if(!formDirty){
            _woAuthId = "";
            _lastSelectedNodeId = "";
            return;
        }
        saveOnExit = value;
        _btnWoSave.performClick();
    }

    private void showSendMailPopup() {
        // A null or empty list shows the toast in the else branch, and no dialog is opened.
        ArrayList<SignatureType> signTypes = GenericDAO.getWoSignatures(_woAuthId, _html);
        if (signTypes != null && signTypes.size() > 0) {
            final Dialog dlg = new Dialog(getActivity());
            dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touches outside the dialog and the back key are both ignored. Only the button with
            // id buttonFactorDetails, or a completed send, closes it.
            dlg.setCanceledOnTouchOutside(false);
            dlg.setCancelable(false);
            dlg.setContentView(R.layout.sendmailpopup);
            tvMaxCharMessage = (TextView) dlg.findViewById(R.id.textViewMaxChar);
            tvMaxCharMessage.setText(String.valueOf(charCount) + " characters remaining");
            DisplayMetrics metrics = UIUtils.getDisplayMetrics(getActivity());
            // The root layout takes two thirds of each screen dimension. For example, 1080x1920
            // gives 720x1280.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    metrics.widthPixels * 2 / 3, metrics.heightPixels * 2 / 3);
            final LinearLayout ll = (LinearLayout) dlg.findViewById(R.id.lnRoot1);
            ll.setLayoutParams(param);
            CheckBox cbSelectAll = (CheckBox) dlg
                    .findViewById(R.id.checkBox1);
            LinearLayout lnrUnaffectedList = (LinearLayout) dlg
                    .findViewById(R.id.lnrUnaffectedList);
            lnrUnaffectedList.removeAllViews();
            Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
            final EditText etEmailIds = (EditText) dlg
                    .findViewById(R.id.editTextEmailIds);
            etEmailIds.setText(StringUtil.toString(loss.getEmailTx()));
            final EditText etNotes = (EditText) dlg
                    .findViewById(R.id.editTextNotes);
            etNotes.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The counter is updated only for lengths up to 200. Above that it keeps its
                    // last value, 0 when typing past 200. For example, 150 characters shows 50
                    // remaining.
                    if (s.length() < 201) {
                        charCount = 200 - s.length();
                    }
                    if (s.length() == 0) {
                        charCount = 200;
                    }
                    tvMaxCharMessage.setText(charCount + " characters remaining");

                }

            });
            final ArrayList<CheckBox> alCbox = new ArrayList<CheckBox>();
            for (SignatureType type : signTypes) {
                TableRow tr = new TableRow(getActivity());
                CheckBox cb = new CheckBox(getActivity());
                // The tag holds the signature GUID. The send button joins these tags into the list
                // it submits.
                cb.setTag(type.get_guidText());
                String signName = type.get_signName();
                boolean isAlreadySent = false;
                if (GenericDAO.isSignatureEmailed(type.get_guidText(), _woAuthId, Utils.getKeyValue("LOSSID"))) {
                    isAlreadySent = true;
                    cb.setText(Html.fromHtml("<font color='blue'> " + signName + "</font> {already sent}"));
                } else {
                    cb.setText(signName);
                }
                tr.addView(cb);
                lnrUnaffectedList.addView(tr);
                alCbox.add(cb);
                // contains is case-sensitive. Any name with "Owner" is preselected, which already
                // covers "Home Owner".
                if (type.get_signName().contains("Customer")) {
                    cb.setChecked(true);
                } else if (type.get_signName().contains("Home Owner")) {
                    cb.setChecked(true);
                } else if (type.get_signName().contains("Owner")) {
                    cb.setChecked(true);
                } else if (type.get_signName().contains("Insured")) {
                    cb.setChecked(true);
                }
                // signatures already emailed are not preselected
                if (isAlreadySent) cb.setChecked(false);
            }
            Button btNo = (Button) dlg.findViewById(R.id.buttonFactorDetails);

            btNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    _printClick = false;
                    dlg.dismiss();
                }
            });

            Button btYes = (Button) dlg.findViewById(R.id.buttonSend);
            btYes.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    boolean isSelected = false;
                    // An empty email field stops the send before any checkbox is read.
                    if (StringUtil.isEmpty(etEmailIds.getText().toString())) {
                        Utils.showToast(getActivity(), "At least one email id is required");
                        return;
                    }
                    StringBuilder sbSignatures = new StringBuilder();
                    for (CheckBox cb : alCbox) {
                        if (cb.isChecked()) {
                            isSelected = true;
                            sbSignatures.append(cb.getTag().toString()).append(",");
                            // sent is set if any checked signature was emailed before. Both
                            // buttons in showAlert reset it to false.
                            if (GenericDAO.isSignatureEmailed(cb.getTag().toString(), _woAuthId, Utils.getKeyValue("LOSSID")))
                                sent = true;
                        }
                    }
                    if (!isSelected) {
                        Utils.showToast(getActivity(), "None selected");
                        return;
                    }

                    // Notes are limited to 300 characters here, although the on-screen counter
                    // starts from 200.
                    if (etNotes.getText().toString().length() > 300) {
                        Utils.showToast(getActivity(),
                                "Maximum of 300 characters are allowed for notes");
                        return;
                    }
                    visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);

                    // This removes the trailing comma, for example "a,b," becomes "a,b". It cannot
                    // fail on an empty builder, because isSelected guarantees at least one tag was
                    // appended.
                    String finalSigns = sbSignatures.deleteCharAt(sbSignatures.length() - 1).toString();

                    // Visibility code 1 sends right away. Any other code first shows a warning
                    // that field values cannot be changed once sent.
                    if (visibilityCode != 1) {
                        showAlert(finalSigns, etEmailIds.getText().toString(), etNotes.getText().toString(), dlg);
                    } else {
                        new NotifyServer(finalSigns, etEmailIds.getText().toString(),
                                etNotes.getText().toString(), dlg).execute("");
                    }
                }

            });
            cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (CheckBox cb : alCbox) {
                        cb.setChecked(isChecked);
                    }
                }

            });
            // The select-all box is hidden. Its listener still copies its checked state to every
            // signature box whenever it changes.
            cbSelectAll.setVisibility(View.GONE);
            dlg.show();
        } else {
            Utils.showToast(getActivity(), "Form has no signatures or all signatures have been signed");
            _printClick = false;
            return;
        }
    }

    private void showAlert(final String signIds, final String emailIds, final String notes, final Dialog dlg) {
        // The form name is inserted into HTML unescaped, inside bold tags.
        String m = "Before sending <b>[" + GenericDAO.getWoFormName(_woAuthId) + "]</b> form for signature, please make sure you have read it properly" +
                " and that all field values (if any) are entered and are correct." +
                "<br><br>You cannot modify field values once it is sent for signing." +
                "<br><br>We suggest that you recheck the document before sending it for signing." +
                "<br><br>Are you sure you want to continue?";
        AlertDialog.Builder ab = new android.app.AlertDialog.Builder(getActivity());
        ab.setMessage(Html.fromHtml(m));

        ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sent = false;
                new NotifyServer(signIds, emailIds, notes, dlg)
                        .execute("");
            }
        });
        ab.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                sent = false;
            }
        });
        ab.show();
    }

    // ****** Methods regarding save to template store (start)
    private String saveDataInTemplateStore(boolean onLoad) {
        // This local value shadows the field of the same name, which the send button sets.
        int visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
        WoAuthType wot = GenericDAO.getWoAuthTemplate(_woAuthId);
        String dataInStore = GenericDAO.getTemplateStoreDataByVersion(_woAuthId, Utils.getKeyValue("LOSSID"),
                "1", GenericDAO.getStoreCount(_woAuthId));

        String guidTx = "";

        // There are three paths. With nothing stored yet, a new row is inserted under a fresh
        // GUID. With visibility code 1, the stored row is always rebuilt and overwritten.
        // Otherwise the row is rewritten only while the form is neither saved nor emailed.
        if (StringUtil.isEmpty(dataInStore)) {
            String d = "";
            boolean isDraw = (!StringUtil.isEmpty(_html));
            if (isDraw)
                d = Utils.appendDynamicRowsToStore(
                        wot.get_wo_template_descr(), _woAuthId);
            else {
                d = wot.get_wo_template_descr();
            }
            // An empty template writes nothing. On this path the return value is an empty string.
            if (StringUtil.isEmpty(d))
                return guidTx;
            // Hex character references are decoded first, so the "%26" tokens and placeholders
            // below can be matched as text.
            d = EntityDecoder.hexaCharToHtml(d);
            d = d.replace("%26#xA;", "").replace("%26nbsp;", " ");
            // Manual data is hidden only on first load, and only when visibility code is not 1.
            if (visibilityCode != 1 && onLoad)
                d = DrawActivity.hideManualDataInfo(d, _woAuthId);

            d = replaceKeyMaps(d);// replace key maps in the template
            String customPriceList = GenericDAO.isCustomPricingTemplate(_woAuthId);
            d = WorkAuthUtils.replaceLossProperties(d);
            d = WorkAuthUtils.fillFranchiseInfo(d);
            d = WorkAuthUtils.setOwnerAddressInfo(d);
            d = WorkAuthUtils.setOwnerPhone(d);
            d = WorkAuthUtils.fillInsuranceCompanyInfo(d);
            Loss loss = GenericDAO
                    .getLoss(Utils.getKeyValue("LOSSID"), "1");
            // Placeholders can appear either as raw pound signs or as "&pound;" entities, so both
            // forms are replaced. The Adjuster Name placeholder is always cleared to empty.
            d = replace(d, "&pound;&pound;Adjuster Name&pound;&pound;",
                    "");
            d = replace(d, "\u00A3\u00A3FranId\u00A3\u00A3",
                    loss.get_franid());
            d = replace(d, "&pound;&pound;FranId&pound;&pound;",
                    loss.get_franid());
            d = replace(d, "\u00A3\u00A3PAC\u00A3\u00A3",
                    loss.get_pri_acct_cd());
            d = replace(d, "&pound;&pound;PAC&pound;&pound;",
                    loss.get_pri_acct_cd());

            // The price list is filled in only when the template is marked for custom pricing.
            if (!StringUtil.isEmpty(customPriceList)) {
                String priceList = getSavedPriceList();
                d = replace(d, "&pound;&pound;Custom Pricing&pound;&pound;",
                        priceList);
                d = replace(d, "\u00A3\u00A3Custom Pricing\u00A3\u00A3",
                        priceList);
            }

            try {
                // replaceAll takes a regex, but this pattern has no metacharacters, so it matches
                // literally. If replaceDynamicProperties throws, d keeps the text with the hidden
                // styles already removed, and the save goes on.
                d = d.replaceAll("display: none;", "");// remove hidden
                // attributes
                d = WorkAuthUtils.replaceDynamicProperties(d);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The order of these escapes matters. "<" and ">" become tokens built on "%26" rather
            // than "&", so the "&" pass that follows does not escape them again. The pound sign is
            // escaped last so that its token is also left alone. For example, "<b>&" becomes
            // "%26lt;b%26gt;%26amp;".
            d = d.replace(">", "%26gt;");
            d = d.replace("<", "%26lt;");
            d = d.replace("&", "%26amp;");
            d = d.replace("\"", "%26quot;");
            d = d.replace("\u00A3", "%26pound;");

            ContentValues values = new ContentValues();
            guidTx = StringUtil.getGuid();
            values.put("GUID_TX", guidTx);
            values.put("PROJECT_ID_TX", Utils.getKeyValue("LOSSID"));
            values.put("TEMPLATE_ID_TX", _woAuthId);
            values.put("TEMPLATE_DESC", d);
            values.put("ACTIVE", "1");
            values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            values.put("TIMESTAMP", StringUtil.getUTCTime2());
            values.put("CREATION_DT", StringUtil.getUTCTime2());
            // A new row's TAG is the current store count plus one. The update paths below always
            // write TAG 1.
            values.put("TAG", GenericDAO.getStoreCount(_woAuthId) + 1);
            values.put("DIRTY", 1);
            // An insert failure is only printed, and the generated GUID is still returned.
            try {
                CustomSQLHelper.insertRowsToStoreTab(values);
            } catch (Throwable tx) {
                tx.printStackTrace();
            }
        } else {
            // Visibility code 1 rebuilds the row that getStoreGuid finds and overwrites it in
            // place under the same GUID. Manual data is not hidden on this path.
            if (visibilityCode == 1) {
                guidTx = GenericDAO.getStoreGuid(
                        Utils.getKeyValue("LOSSID"), _woAuthId, 1);
                String d = "";
                boolean isDraw = (!StringUtil.isEmpty(_html));
                if (isDraw)
                    d = Utils.appendDynamicRowsToStore(
                            wot.get_wo_template_descr(), _woAuthId);
                else {
                    d = wot.get_wo_template_descr();
                }
                // An empty template returns the existing GUID without updating the row.
                if (StringUtil.isEmpty(d))
                    return guidTx;
                d = EntityDecoder.hexaCharToHtml(d);
                d = d.replace("%26#xA;", "").replace("%26nbsp;", " ").toString();

                d = replaceKeyMaps(d);// replace key maps in the template
                String customPriceList = GenericDAO.isCustomPricingTemplate(_woAuthId);
                d = WorkAuthUtils.replaceLossProperties(d);
                d = WorkAuthUtils.fillFranchiseInfo(d);
                d = WorkAuthUtils.setOwnerAddressInfo(d);
                d = WorkAuthUtils.setOwnerPhone(d);
                d = WorkAuthUtils.fillInsuranceCompanyInfo(d);
                Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
                d = replace(d, "&pound;&pound;Adjuster Name&pound;&pound;",
                        "");
                d = replace(d, "\u00A3\u00A3FranId\u00A3\u00A3",
                        loss.get_franid());
                d = replace(d, "&pound;&pound;FranId&pound;&pound;",
                        loss.get_franid());
                d = replace(d, "\u00A3\u00A3PAC\u00A3\u00A3",
                        loss.get_pri_acct_cd());
                d = replace(d, "&pound;&pound;PAC&pound;&pound;",
                        loss.get_pri_acct_cd());

                if (!StringUtil.isEmpty(customPriceList)) {
                    String priceList = getSavedPriceList();
                    d = replace(d, "&pound;&pound;Custom Pricing&pound;&pound;",
                            priceList);
                    d = replace(d, "\u00A3\u00A3Custom Pricing\u00A3\u00A3",
                            priceList);
                }

                try {
                    d = d.replaceAll("display: none;", "");// remove
                    // hidden
                    // attributes
                    d = WorkAuthUtils.replaceDynamicProperties(d);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                d = d.replace(">", "%26gt;");
                d = d.replace("<", "%26lt;");
                d = d.replace("&", "%26amp;");
                d = d.replace("\"", "%26quot;");
                d = d.replace("\u00A3", "%26pound;");

                ContentValues values = new ContentValues();
                values.put("GUID_TX", guidTx);
                values.put("PROJECT_ID_TX", Utils.getKeyValue("LOSSID"));
                values.put("TEMPLATE_ID_TX", _woAuthId);
                values.put("TEMPLATE_DESC", d);
                values.put("ACTIVE", "1");
                values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
                values.put("TIMESTAMP", StringUtil.getUTCTime2());
                values.put("CREATION_DT", StringUtil.getUTCTime2());
                values.put("TAG", 1);
                values.put("DIRTY", 1);
                try {
                    DBInitializer.getDbHelper().updateRow2("WORKAUTHORIZATION_SAVETEMPLATE_STORE", values, "GUID_TX=?", guidTx);
                } catch (Throwable tx) {
                    tx.printStackTrace();
                }
            } else {
                guidTx = GenericDAO.getStoreGuid(
                        Utils.getKeyValue("LOSSID"), _woAuthId, 1);

                // Once the form has been emailed or saved as a work authorization, the stored text
                // is kept as is and only its GUID is returned.
                boolean flag = GenericDAO.isFormEmailed(_woAuthId, Utils.getKeyValue("LOSSID"));

                if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId) && !flag) {
                    String d = "";
                    boolean isDraw = (!StringUtil.isEmpty(_html));
                    if (isDraw)
                        d = Utils.appendDynamicRowsToStore(
                                wot.get_wo_template_descr(), _woAuthId);
                    else {
                        d = wot.get_wo_template_descr();
                    }
                    if (StringUtil.isEmpty(d))
                        return guidTx;
                    d = EntityDecoder.hexaCharToHtml(d);
                    d = d.replace("%26#xA;", "").replace("%26nbsp;", " ").toString();
                    if (visibilityCode != 1 && onLoad)
                        d = DrawActivity.hideManualDataInfo(d, _woAuthId);

                    d = replaceKeyMaps(d);// replace key maps in the template
                    String customPriceList = GenericDAO.isCustomPricingTemplate(_woAuthId);
                    d = WorkAuthUtils.replaceLossProperties(d);
                    d = WorkAuthUtils.fillFranchiseInfo(d);
                    d = WorkAuthUtils.setOwnerAddressInfo(d);
                    d = WorkAuthUtils.setOwnerPhone(d);
                    d = WorkAuthUtils.fillInsuranceCompanyInfo(d);
                    Loss loss = GenericDAO
                            .getLoss(Utils.getKeyValue("LOSSID"), "1");
                    d = replace(d, "&pound;&pound;Adjuster Name&pound;&pound;",
                            "");
                    d = replace(d, "\u00A3\u00A3FranId\u00A3\u00A3",
                            loss.get_franid());
                    d = replace(d, "&pound;&pound;FranId&pound;&pound;",
                            loss.get_franid());
                    d = replace(d, "\u00A3\u00A3PAC\u00A3\u00A3",
                            loss.get_pri_acct_cd());
                    d = replace(d, "&pound;&pound;PAC&pound;&pound;",
                            loss.get_pri_acct_cd());

                    if (!StringUtil.isEmpty(customPriceList)) {
                        String priceList = getSavedPriceList();
                        d = replace(d, "&pound;&pound;Custom Pricing&pound;&pound;",
                                priceList);
                        d = replace(d, "\u00A3\u00A3Custom Pricing\u00A3\u00A3",
                                priceList);
                    }

                    try {
                        d = d.replaceAll("display: none;", "");// remove
                        // hidden
                        // attributes
                        d = WorkAuthUtils.replaceDynamicProperties(d);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    d = d.replace(">", "%26gt;");
                    d = d.replace("<", "%26lt;");
                    d = d.replace("&", "%26amp;");
                    d = d.replace("\"", "%26quot;");
                    d = d.replace("\u00A3", "%26pound;");

                    ContentValues values = new ContentValues();
                    values.put("GUID_TX", guidTx);
                    values.put("PROJECT_ID_TX", Utils.getKeyValue("LOSSID"));
                    values.put("TEMPLATE_ID_TX", _woAuthId);
                    values.put("TEMPLATE_DESC", d);
                    values.put("ACTIVE", "1");
                    values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
                    values.put("TIMESTAMP", StringUtil.getUTCTime2());
                    values.put("CREATION_DT", StringUtil.getUTCTime2());
                    values.put("TAG", 1);
                    values.put("DIRTY", 1);
                    try {
                        DBInitializer.getDbHelper().updateRow2("WORKAUTHORIZATION_SAVETEMPLATE_STORE", values, "GUID_TX=?", guidTx);
                    } catch (Throwable tx) {
                        tx.printStackTrace();
                    }
                }

            }
        }
        return guidTx;
    }

    // ****** Methods regarding save to template store (end)

    private void createTextAreaItems() {

    }

    public void createSelectTagItems() {

    }

    private void openCamera() {

    }

    private void showGallery() {

    }

    protected void setDialogNull(Dialog dlg) {
    }



	class WVCLT extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                if ("TRUE".equalsIgnoreCase(_addNewCalled)) {
                    _addNewCalled = "false";
                    return;
                }

                final HashMap<String, String> alMap = getDataScriptNames();
                if (alMap != null && !alMap.isEmpty()) {
                    final Iterator itr = alMap.keySet().iterator();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            while (itr.hasNext()) {
                                String key = (String) itr.next();
                                String script = alMap.get(key);
                                String manualValue = GenericDAO.getManualDataUsingKey(_woAuthId, key, "DPD");
                                if (manualValue != null) {
                                    manualValue = escapeJsString(manualValue.replace("\\", "\\\\"));
                                }
                                // setValue
                                Utils.loadUrlInWebView(_wViewHtml, "javascript:setValue('" + escapeJsString(key) + "','" + manualValue + "')");
                                //execute external js
                                if (!StringUtil.isEmpty(script)) {
                                    Utils.loadUrlInWebView(_wViewHtml, "javascript:" + script);
                                }
                                if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                                    Utils.loadUrlInWebView(_wViewHtml, "javascript:disableControls('" + key + "')");
                                }
                            }
                        }
                    });
                }

                final ArrayList<String> taKeys = getTextAreaKeys();
                if (taKeys != null && taKeys.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (String key : taKeys) {
                                String manualValue = GenericDAO.getManualDataUsingKey(_woAuthId, key, "TA");
                                manualValue = escapeJsString(decodeHtmlForTextBox(manualValue));
                                Utils.loadUrlInWebView(_wViewHtml, "javascript:setValue('" + escapeJsString(key) + "','" + manualValue + "')");
                                if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                                    Utils.loadUrlInWebView(_wViewHtml, "javascript:disableControls('" + key + "')");
                                }
                            }
                        }
                    });
                }

                final ArrayList<String> tbKeys = getTextBoxKeys();
                if (tbKeys != null && tbKeys.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (String key : tbKeys) {
                                String manualValue = GenericDAO.getManualDataUsingKey(_woAuthId, key, "TB");
                                manualValue = escapeJsString(decodeHtmlForTextBox(manualValue));
                                _wViewHtml.loadUrl("javascript:setValue('" + escapeJsString(key) + "','" + manualValue + "')");
                                boolean isAuthorizeSaved = GenericDAO.isWorkAuthorizationSaved(_woAuthId);
                                boolean isEmailed = GenericDAO.isFormEmailed(_woAuthId, Utils.getKeyValue("LOSSID"));
                                visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
                                String template_store_id = GenericDAO.getTemplateStoreIdByVersion(_woAuthId, Utils.getKeyValue("LOSSID"), "1", 1);
                                boolean templateStoreSaved = StringUtil.isEmpty(template_store_id);

                                if (isAuthorizeSaved || isEmailed) {
                                    if (visibilityCode == 0) {
                                        Utils.loadUrlInWebView(_wViewHtml, "javascript:disableControls('" + key + "')");
                                        Utils.loadUrlInWebView(_wViewHtml, "javascript:disableControls('btnAdd')");
                                    }
                                }
                            }
                        }
                    });
                }

                final ArrayList<String> cbKeys = getRadioButtonKeys();
                if (cbKeys != null && cbKeys.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (String key : cbKeys) {
                                WoTemplateCheckBox cb = GenericDAO.getCheckBoxState(_woAuthId, key);
                                if (cb != null) {
                                    String checkVal = StringUtil.toString(cb.get_checked());
                                    if ("1".equalsIgnoreCase(checkVal) || "true".equalsIgnoreCase(checkVal)) {
                                        // setValue
                                        _wViewHtml.loadUrl("javascript:setCheckedTrue('" + key + "')");
                                    } else {
                                        _wViewHtml.loadUrl("javascript:setCheckedFalse('" + key + "')");
                                    }
                                    if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                                        _wViewHtml.loadUrl("javascript:disableControls('" + key + "')");
                                    }
                                }
                            }

                        }
                    });
                }


                HashMap<String, String> iframeMap = getIFrameSrcNames();
                // on KitKat and later the iframe is loaded only once
                if (Utils.isKitKat() && iFrameLoaded) {
                    initPort();
                    return;
                }
                if (iframeMap != null && !iframeMap.isEmpty()) {
                    final Iterator srcItr = iframeMap.keySet().iterator();
                    if (srcItr.hasNext()) {
                        final String ifrmId = (String) srcItr.next();
                        _httpSrcUrl = iframeMap.get(ifrmId);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!StringUtil.isEmpty(_httpSrcUrl)) {
                                    if (_httpSrcUrl.contains("http") || _httpSrcUrl.contains("https")) {
                                        if (_httpSrcUrl.contains("?")) {
                                            _httpSrcUrl = _httpSrcUrl + "&" + getEncodedUserInfo();
                                        } else {
                                            _httpSrcUrl = _httpSrcUrl + "?" + getEncodedUserInfo();
                                        }

                                        Utils.loadUrlInWebView(_wViewHtml, "javascript:changeUrl('" + _httpSrcUrl + "','" + ifrmId + "')");
                                    }

                                } else {
                                    iFrameLoaded = true;
                                }
                            }
                        });

                    }
                }
                initPort();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private String escapeJsString(String value) {
            if (value == null) {
                return null;
            }
            return value.replace("'", "\\u0027")
                    .replace("\"", "\\u0022")
                    .replace("%", "\\u0025")
                    .replace("<", "\\u003C")
                    .replace("\r", "\\r")
                    .replace("\n", "\\n");
        }

        private String decodeHtmlForTextBox(String value) {
            value = Utils.getDecodingValue(value);
            value = value.replace("\\", "\\\\");
            value = value.replace("%20", " ");
            value = value.replace("%2526lt;", "<");
            value = value.replace("%2526gt;", ">");
            value = value.replace("&lt;", "<");
            value = value.replace("&gt;", ">");
            value = value.replaceAll("&amp;lt;", "<");
            value = value.replaceAll("&amp;gt;", ">");
            value = value.replaceAll("&amp;quot;", "\"");
            value = value.replaceAll("&#xD;&#xA;", "\r\n");
            value = value.replaceAll("&xD;", "\r");
            value = value.replaceAll("&amp;#xA;", "\\\\n");
            value = value.replaceAll("&#xA;", "\\\\n");
            return value;
        }

        @SuppressWarnings("deprecation")
        private String getEncodedUserInfo() {
            String encodedData = "";
            StringBuilder data = new StringBuilder();
            data.append("{UN : \"");
            data.append(SupervisorInfo.supervisor_name);
            data.append("\",LS : \"");
            data.append(Utils.getKeyValue("LOSSID"));
            data.append("\" }");
            encodedData = Base64.encodeToString(data.toString().getBytes(), Base64.DEFAULT);
            String decodedStr = new String(Base64.decode(encodedData, Base64.DEFAULT));
            String encodedStr = URLEncoder.encode(encodedData);
            String paramData = "params=" + data.toString();
            String itemKeyParam = wfItemKey();
            if (!StringUtil.isEmpty(itemKeyParam)) {
                paramData = paramData + "&WORKFLOW_ITEM_KEY=" + itemKeyParam;
            }
            return paramData;
        }

    }

    class LoadDataTaskHandler extends AsyncTask<String, Integer, String> {
        ProgressScreenDialog pdlg = null;

        LoadDataTaskHandler() {
            pdlg = new ProgressScreenDialog(getActivity(), "Loading Forms");
        }

        @Override
        public void onPreExecute() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pdlg.show();
                }
            });
        }

        @Override
        public String doInBackground(String... params) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buildTreeNodeInfo();

                }
            });

            return "";
        }

        @Override
        public void onPostExecute(String fileLoc) {
            if (pdlg != null) {
                pdlg.dismiss();
            }
            pdlg = null;
        }
    }

    class NotifyServer extends AsyncTask<String, Integer, String> {
        static final String SRV_NAME = "UPWORKAUTHSIGNINFO";
        ProgressScreenDialog pdlg = null;
        String groupId = "";

        private String signIds, emailIds, notes;

        Dialog dlg;

        public NotifyServer(String signIds, String emailIds, String notes, Dialog dlg) {
            this.signIds = signIds;
            this.emailIds = emailIds;
            this.notes = notes;
            this.dlg = dlg;
        }

        @Override
        public void onPreExecute() {
            pdlg = new ProgressScreenDialog(getActivity(), "Please wait...");
            pdlg.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";

            String header = StringUtil.getUrlHeaderNoEmail(getActivity(), SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, SRV_NAME, StringUtil.forXML(SupervisorInfo.supervisor_franchise),
                    SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_lickey, "false");
            String url = Constants.SERIVCE_URL + "?header=" + header;

            String body = saveDataInTemplateStore(true);
            Utils.updateTemplate(_woAuthId, body, "1");
            Utils.updateCheckBox(_woAuthId, body, "1");

            StringUtil cr = new StringUtil();
            body = cr.getBodyForWoEmail(Utils.getKeyValue("LOSSID"));

            groupId = StringUtil.getGuid();
            String footer = getFooterXml();
            url += "&footer=" + footer;
            try {
                result = HttpUtils.getHttpPostResponse(url, body);
            } catch (Exception e) {
                result = e.toString();
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {

            if (pdlg != null) {
                pdlg.dismiss();
            }

            if (result.toUpperCase().contains("TRUE")) {
                Utils.showToast(getActivity(), "Successfully sent.");
                String[] signIdArray = parseSignatureIds();
                storeDataInTable(signIdArray);
                updateVerionId(Utils.getKeyValue("LOSSID"));
            } else {
                Utils.showToast(getActivity(), "Failed due to :" + result);
            }
            dlg.dismiss();
            doOnResume();
            _printClick = false;
        }

        private void updateVerionId(String lossId) {
            Utils.updateVerionId(lossId);
        }

        private void storeDataInTable(String[] sigIdArray) {

            for (String sigId : sigIdArray) {
                ContentValues values = new ContentValues();
                values.put("GroupId", groupId);
                values.put("RequestId", StringUtil.getGuid());
                values.put("LossId", Utils.getKeyValue("LOSSID"));
                values.put("TemplateId", _woAuthId);
                values.put("SignatureId", sigId);
                values.put("EmailId", StringUtil.getEncodedData(emailIds));
                values.put("UploaderNote", StringUtil.toString(notes));
                values.put("UploadedBy", SupervisorInfo.supervisor_name);
                values.put("UploadedOn", StringUtil.getUTCTime2());
                final String insertStmt = "INSERT INTO WorkAuthSignRequestLog(GroupId,RequestId,LossId,TemplateId,SignatureId,EmailId,UploaderNote,UploadedBy,UploadedOn) VALUES(?,?,?,?,?,?,?,?,?)";
                try {
                    SQLiteStatement ppStmt = DBInitializer.getDbHelper().db.compileStatement(insertStmt);
                    ppStmt.clearBindings();
                    ppStmt.bindString(1, groupId);
                    ppStmt.bindString(2, StringUtil.getGuid());
                    ppStmt.bindString(3, Utils.getKeyValue("LOSSID"));
                    ppStmt.bindString(4, _woAuthId);
                    ppStmt.bindString(5, sigId);
                    ppStmt.bindString(6, StringUtil.getEncodedData(emailIds));
                    ppStmt.bindString(7, StringUtil.toString(notes));
                    ppStmt.bindString(8, SupervisorInfo.supervisor_name);
                    ppStmt.bindString(9, StringUtil.getUTCTime2());
                    ppStmt.executeInsert();
                } catch (Throwable t) {
                }
            }

        }

        private String[] parseSignatureIds() {
            String[] signIdArray = null;
            if (signIds.contains(",")) {
                signIdArray = signIds.split(",");
            } else {
                signIdArray = new String[]{signIds};
            }
            return signIdArray;
        }

        private String getFooterXml() {
            StringBuilder sbXml = new StringBuilder();
            sbXml.append("<ServiceDataModels>");
            sbXml.append("<SignInfo");
            sbXml.append(" Id=\"" + groupId + "\" ");
            sbXml.append(" LossId=\"" + Utils.getKeyValue("LOSSID") + "\" ");
            sbXml.append(" TemplateId=\"" + _woAuthId + "\" ");
            sbXml.append(" Active=\"true\" ");
            sbXml.append(" EmailId=\"" + emailIds + "\" ");

            notes = StringUtil.toString(notes);
            byte[] data = notes.getBytes();
            notes = com.fenrotix.mitigation.util.Base64.encodeToString(data, 0);

            sbXml.append(" UploaderNote=\"" + notes + "\"");
            sbXml.append("></SignInfo>");

            if (signIds.indexOf(",") > 0) {
                String[] signIdarr = signIds.split(",");
                for (String id : signIdarr) {
                    sbXml.append("<SignInfoDetail");
                    sbXml.append(" ParentId=\"" + groupId + "\"");
                    sbXml.append(" SignatureId=\"" + id + "\"");
                    sbXml.append("></SignInfoDetail>");
                }
            } else {
                sbXml.append("<SignInfoDetail");
                sbXml.append(" ParentId=\"" + groupId + "\"");
                sbXml.append(" SignatureId=\"" + signIds + "\" ");
                sbXml.append("></SignInfoDetail>");
            }

            sbXml.append("</ServiceDataModels>");

            String xmlBody = sbXml.toString();
            return URLEncoder.encode(xmlBody);
        }
    }

    /**
     * Saves five "^"-separated strings, one for each kind of form control: text box, radio button,
     * drop-down, text area and div.
     */
    class SaveDataTaskHandler extends AsyncTask<String, Integer, String> {
        String txtData;
        String txtAreaData;
        String radioData;
        String dropDown;
        String divData;

        public SaveDataTaskHandler(final String txtData,
                                   final String radioData, final String dropDown, final String txtAreaData, final String divData) {
            this.txtData = txtData;
            this.txtAreaData = txtAreaData;
            this.radioData = radioData;
            this.dropDown = dropDown;
            this.divData = divData;
            // Built in the constructor through getActivity(), so the task must be created while
            // the fragment is attached. The dialog is a shared field that onPostExecute sets back
            // to null.
            dialog = new ProgressDialog(getActivity());
        }

        @Override
        public void onPreExecute() {
            if (dialog != null) {
                dialog.setMessage("Please wait...");
                dialog.show();
            }
        }

        @Override
        public void onPostExecute(String result) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialog = null;
            if (_printClick) {
                showSendMailPopup();
            }
            // On exit the static ids are cleared, so the next form opened does not pick up this
            // work authorization.
            if (saveOnExit) {
                _woAuthId = "";
                _lastSelectedNodeId = "";
            }
        }

        @Override
        protected String doInBackground(String... param) {
            // The actual saving touches UI state, so it is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Fresh lists on every run keep values from an earlier save out of this one.
                    _textBoxData = new ArrayList<String>();
                    _textAreaData = new ArrayList<String>();
                    _radioButtonData = new ArrayList<String>();
                    _dropDownData = new ArrayList<String>();
                    _divData = new ArrayList<String>();
                    alCols = ParsingUtil.GetManualDataList(_html);

                    // Each data string holds "^"-separated values.
                    if (!StringUtil.isEmpty(txtData)) {
                        // StringTokenizer drops empty tokens. "a^^b" gives two entries, a and b,
                        // and a leading or trailing "^" adds no empty entry.
                        StringTokenizer tkn = new StringTokenizer(txtData, "^");
                        String data = "";
                        while (tkn.hasMoreTokens()) {
                            data = tkn.nextToken();
                            _textBoxData.add(data);
                        }
                    }

                    if (!StringUtil.isEmpty(divData)) {
                        StringTokenizer tkn = new StringTokenizer(divData, "^");
                        String data = "";
                        while (tkn.hasMoreTokens()) {
                            data = tkn.nextToken();
                            _divData.add(data);
                        }
                    }

                    if (!StringUtil.isEmpty(radioData)) {
                        StringTokenizer tkn = new StringTokenizer(radioData, "^");
                        String data = "";
                        while (tkn.hasMoreTokens()) {
                            data = tkn.nextToken();
                            _radioButtonData.add(data);
                        }
                    }
                    if (!StringUtil.isEmpty(txtAreaData)) {
                        StringTokenizer _tokenizer = new StringTokenizer(
                                txtAreaData, "^");
                        String _data = "";
                        while (_tokenizer.hasMoreTokens()) {
                            _data = _tokenizer.nextToken();
                            _textAreaData.add(_data);
                        }
                    }
                    if (!StringUtil.isEmpty(dropDown)) {
                        StringTokenizer _tokenizer = new StringTokenizer(
                                dropDown, "^");
                        String _data = "";
                        while (_tokenizer.hasMoreTokens()) {
                            _data = _tokenizer.nextToken();
                            _dropDownData.add(_data);
                        }
                    }

                    // The five per-control saves run before the template store is written.
                    try {
                        saveTextAreaInfo("true");
                        saveTextBoxInfo("true");
                        saveRadioButtonInfo("true");
                        saveDropDownData("true");
                        saveDivData("true");

                        String status = "";
                        if (StringUtil.isEmpty("")) {
                            status = saveDataInTemplateStore(false);
                        }
                        // An already saved work authorization is updated only when visibilityCode
                        // is 1 and status is non-empty. An unsaved one is always updated, even
                        // with an empty status.
                        if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                            if (visibilityCode == 1 && !StringUtil
                                    .isEmpty(status)) {
                                Utils.updateTemplate(
                                        _woAuthId, status, "1");
                                Utils.updateCheckBox(
                                        _woAuthId, status, "1");
                                appendDynamicRowsToStore(
                                        status,
                                        visibilityCode, false);
                                Utils.updateLossTimeStamp(
                                        Utils.getKeyValue("LOSSID"));
                            }

                        } else {
                            Utils.updateTemplate(
                                    _woAuthId, status, "1");
                            Utils.updateCheckBox(
                                    _woAuthId, status, "1");
                            appendDynamicRowsToStore(status,
                                    visibilityCode, false);
                            Utils.updateLossTimeStamp(
                                    Utils.getKeyValue("LOSSID"));
                        }

                        // The toast is shown only for a plain save. The manual-data, print and
                        // exit paths each go on to something else, such as the mail popup after
                        // print.
                        if (!_manualDataClicked && !_printClick
                                && !saveOnExit) {
                            Toast.makeText(getActivity(), "Data Saved",
                                    Toast.LENGTH_LONG).show();
                        }
                        // Reached only when every step above finished. Any throw leaves formDirty
                        // true.
                        formDirty = false;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
            return "";
        }
    }
}
