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

}
