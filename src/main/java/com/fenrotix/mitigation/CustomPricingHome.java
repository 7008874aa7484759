/*
 * Runs the custom pricing screen for the loss whose id every DAO call reads from the LOSSID key. A
 * tree lists the loss, its dry levels and their areas, and showLayout shows one of four right-hand
 * panels at a time: saved line items, items to add by category or search, adjustments, and totals.
 * The chosen node, pricing template and price list are kept in fields that key every save through
 * GenericDAO. The totals panel renders either the saved price list or a work authorization page
 * built into _html; once that page loads, WVCLT fills its fields and initPort opens the channel
 * that carries the page's requests back.
 */
package com.fenrotix.mitigation;

import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.custompricing.Pricing_Reference;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.NoSuggestionsWebView;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkAuthUtils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.custompricing.PriceLists;
import com.fenrotix.mitigation.beans.custompricing.PricingItems;
import com.fenrotix.mitigation.popupwindow.QuickActionChPriceList;
import com.fenrotix.mitigation.ui.NotesPopup;
import com.fenrotix.mitigation.ui.NotesPopupForAdjustment;
import com.fenrotix.mitigation.ui.NumericCalculator;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.ui.event.LoadingPrListSavedItems;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import java.util.Iterator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.custompricing.PricingCategory;
import com.fenrotix.mitigation.beans.custompricing.PricingSavedItems;
import com.fenrotix.mitigation.ui.GenericAlertDialog;
import com.fenrotix.mitigation.ui.event.ViewLoader;
import com.fenrotix.mitigation.util.data.DBHelper;
import android.util.DisplayMetrics;
import com.fenrotix.mitigation.beans.custompricing.CustomPriceListItems;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import android.text.Html;
import androidx.fragment.app.FragmentActivity;
import com.fenrotix.mitigation.beans.LossAdjustement;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.mmap.MyTouchListener;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.util.LineItemUtils;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Environment;
import com.fenrotix.mitigation.beans.SketchDetails;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.ScalingUtilities;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import java.io.FileOutputStream;
import java.util.StringTokenizer;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.widget.Toast;
import com.fenrotix.mitigation.util.string.EntityDecoder;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import com.fenrotix.mitigation.beans.WaPredecessor;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.ui.event.MailServiceHandler;
import com.fenrotix.mitigation.util.Base64;
import android.webkit.WebViewClient;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.http.HttpUtils;
import java.net.URLEncoder;

/**
 * The fragment is its own click, touch, checked-change and focus listener. Tab buttons dispatch
 * through onClick by identity, edit fields registered with this open the NumericCalculator on
 * touch, and item checkboxes reveal their input rows in onCheckedChanged. The IPopupForListItems
 * members supply the paste confirmation text and action for GenericAlertDialog.
 */
public class CustomPricingHome extends Fragment implements View.OnClickListener, View.OnTouchListener, IPopupForListItems, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {
    /**
     * WebView of the totals panel, looked up again from R.id.psywebview by showTotals and
     * showSignaturePage before each render. loadDefaultTemplateData, showTemplateData and the
     * JavaScript calls all use whatever view was last stored here, so one of those two must run
     * first.
     */
    private NoSuggestionsWebView _wViewHtml;

    private ListView lvData;
    private Button _btnSearch, _btnSearchClose;
    private Button _btnCheckBox;

    /**
     * Id of the tapped tree node, which may be the loss, a dry level or a dry area; getParentType
     * works out which. Line items are saved against it, and an empty value blocks adding a blank
     * item, loading saved items and saving checked items.
     */
    public String _selectedTreeNodeId;

    private Button _btnAddNew;
    public EditText _etSrch, _etSrchHidden;
    /**
     * Keyboards for calculation fields: mCustomKeyboard serves the saved-items panel and
     * mCustomKeyboardWs the category and search panels. This is why the notes buttons and
     * onFocusChange hide the first when _selectedLayoutIndex is 0 and the second otherwise.
     */
    public CustomPricingCustomKeyboard mCustomKeyboard;
    public CustomPricingCustomKeyboard mCustomKeyboardWs;
    /**
     * Numeric keyboard that the price, quantity and description fields of the category and search
     * rows are registered with.
     */
    public CustomPricingNumericKeyBoard numKeyBoard;
    public CustomPricingNumericKeyBoard numKeyBoardSave;
    private LinearLayout _lnrLeftPanel, _lnrRightPanel, _lnrPrItems, _lnrWoPanel;
    private TableLayout _lnrTree;
    /**
     * Right-hand panels by index: 0 saved items, 1 category and search, 2 adjustments, 3 totals;
     * showLayout hides all four and then shows the one asked for.
     */
    private LinearLayout[] _lnrLayouts;
    private TableRow trLegends, trVersion;
    private TextView _tvPrName, _tvNotFound;
    public TextView tvHeader;
    public TextView _tvSelectedTemplate;
    private TextView tvHeaderQuoteMessage;

    public TextView tvVerMsg;
    public ImageView ivEmail;
    private TextView tvDelItems;
    private ImageButton _imgHome, btnVideo;
    private ImageView _btnPrint;
    /**
     * Guid of the first work authorization form mapped to the selected pricing template, set by
     * setWorkAuthId. An empty value means no document is attached, which changes the totals
     * message and blocks sending mail and the signature page.
     */
    public String _woAuthId;
    private TextView _tvCount;
    public RadioGroup _rgGrp;
    public View _rootView;
    private Button _btnAdjSave;

    /**
     * Template guids parallel to _sil, so index i of both describes the same template row.
     */
    private String[] _prTemplateGuids;
    private int _selectedLstIndex;
    private TreeViewList _treeView;
    public Button _btnSaveEditedItems, _btnRemoveEditedItems, _btnCopy;
    private Button _btnSavePrItems;
    private Spinner _spinCat;
    public Button _btnSavedItems, _btnAddItems, _btnAdjustments, _btnTotals, _btnChangePl;
    private Button _btnActions;
    public Button _btnSplPricing;
    private Button _btnHide, _btnWoSave;
    private Button _btnCancel;
    private Button _btnChangeOrder;
    private StateListItem[] _sil;
    private Button _btnSig;
    private Button _btnEnableSignature;
    private Button _btnManualData;
    private Button _btnSendMail;
    private String _videoUrl;

    private SelectableListAdapter sla;
    private int i = 0;
    /**
     * True while the search field replaces the category spinner; set by the search button and
     * cleared by its close button.
     */
    public boolean srchClicked = false;

    /**
     * Builds the view, reads the video link for the pricing module, wires every control, then
     * hides the top panel and the right panel and fills the tree. tvMsg is looked up before
     * buildTreeList runs because setSelectedId toggles it when a node is picked.
     */
    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.custompricinghome, container, false);
        _videoUrl = GenericDAO.getVideoLink("MOD_PRICING");
        initUiControls();
        tvMsg = (TextView) _rootView.findViewById(R.id.textViewMsg2);
        // Nothing is priced until "Quotes" picks a template and a tree node is tapped.
        resetTopPanel(false);
        setLayoutVisibility(false);
        buildTreeList();
        return _rootView;
    }

    /**
     * Looks up every view of the layout and attaches its listener. Handlers that use views found
     * later in this method, such as _btnPrint in the radio group listener, only read them at event
     * time, so the lookup order here does not matter for them.
     */
    private void initUiControls() {

        lvData = (ListView) _rootView.findViewById(R.id.lstView);
        ivEmail = (ImageView) _rootView.findViewById(R.id.imageViewEmail);
        // The email icon stays hidden until the totals radio group is used; both branches of that
        // listener show it again.
        ivEmail.setVisibility(View.GONE);
        ivEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showQuoteSelectionPopup();
            }
        });
        _btnActions = (Button) _rootView.findViewById(R.id.buttonMenuAction);
        // The menu button is relabelled. When tapped, it hides the top panel buttons until a
        // template and a price list are picked again from the popup.
        _btnActions.setText("Quotes");

        _btnActions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                resetTopPanel(false);
                showTemplateSelectionPopup();
            }
        });

        trLegends = (TableRow) _rootView.findViewById(R.id.tableRowLegend);
        _rgGrp = (RadioGroup) _rootView.findViewById(R.id.radioGroup1);

        // Switches the totals panel between the saved price list (radioTot) and the work
        // authorization page. Any other checked id, including the signature radio, takes the
        // signature branch, and the print icon is hidden in both cases.
        _rgGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radioTot) {
                    showTotals();
                    ivEmail.setVisibility(View.VISIBLE);
                    _rgGrp.setVisibility(View.VISIBLE);
                    _btnPrint.setVisibility(View.GONE);
                } else {
                    ivEmail.setVisibility(View.VISIBLE);
                    showSignaturePage();
                    _btnPrint.setVisibility(View.GONE);
                }

            }
        });
        trVersion = (TableRow) _rootView.findViewById(R.id.tableRowVersion);
        tvVerMsg = (TextView) _rootView.findViewById(R.id.textViewMsg4);
        tvHeaderQuoteMessage = (TextView) _rootView.findViewById(R.id.textHeaderQuoteMsg);
        tvDelItems = (TextView) _rootView.findViewById(R.id.textViewDelItems);
        tvDelItems.setText("Deleted Items.");
        // OR-ing in the strike-through flag keeps the label's other paint flags, so the legend
        // text shows how deleted items are drawn.
        tvDelItems.setPaintFlags(tvDelItems.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        _lnrWoPanel = (LinearLayout) _rootView.findViewById(R.id.LinearLayoutWoForm);
        _imgHome = (ImageButton) _rootView.findViewById(R.id.BtnWoHome);

        _imgHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The host activity must be a QuickmenuTabActivity; any other host makes this cast
                // throw a ClassCastException when Home is tapped.
                QuickmenuTabActivity quickTab = (QuickmenuTabActivity) getActivity();
                quickTab.goToHomeScreen();
            }
        });

        _tvCount = (TextView) _rootView.findViewById(R.id.TextViewCount);
        // Filled a few lines below with the four panel layouts, in the index order that showLayout
        // relies on.
        _lnrLayouts = new LinearLayout[4];

        _treeView = (TreeViewList) _rootView.findViewById(R.id.mainTreeViewCustPrice);
        _lnrRightPanel = (LinearLayout) _rootView.findViewById(R.id.LnEquipPart);
        _tvPrName = (TextView) _rootView.findViewById(R.id.textViewPrNm);
        _tvSelectedTemplate = (TextView) _rootView.findViewById(R.id.textSelTemplate);
        tvHeader = (TextView) _rootView.findViewById(R.id.textViewMsg);
        _btnSavedItems = (Button) _rootView.findViewById(R.id.buttonApply);
        _btnAddItems = (Button) _rootView.findViewById(R.id.button7);
        _btnAdjustments = (Button) _rootView.findViewById(R.id.button8);
        _btnTotals = (Button) _rootView.findViewById(R.id.button9);
        _btnChangePl = (Button) _rootView.findViewById(R.id.buttonChangePl);
        // These buttons share the fragment's onClick, which tells them apart by reference.
        _btnSavedItems.setOnClickListener(this);
        _btnAddItems.setOnClickListener(this);
        _btnAdjustments.setOnClickListener(this);
        _btnTotals.setOnClickListener(this);
        _btnChangePl.setOnClickListener(this);
        _tvPrName.setOnClickListener(this);
        _lnrLayouts[0] = (LinearLayout) _rootView.findViewById(R.id.LnSavedPrItems);
        _lnrLayouts[1] = (LinearLayout) _rootView.findViewById(R.id.LnCategory);
        _lnrLayouts[2] = (LinearLayout) _rootView.findViewById(R.id.LnAdjustment);
        _lnrLayouts[3] = (LinearLayout) _rootView.findViewById(R.id.LnTotal);
        _spinCat = (Spinner) _rootView.findViewById(R.id.spinPrCat);
        _lnrPrItems = (LinearLayout) _rootView.findViewById(R.id.LnPrItemsList);
        _btnSavePrItems = (Button) _rootView.findViewById(R.id.btnSavePrItems);
        _btnSavePrItems.setOnClickListener(this);
        _btnSaveEditedItems = (Button) _rootView.findViewById(R.id.BtnEditSItems);
        _btnRemoveEditedItems = (Button) _rootView.findViewById(R.id.BtnRemoveSavedItems);
        _btnCopy = (Button) _rootView.findViewById(R.id.BtnCopySavedItems);
        _btnSaveEditedItems.setOnClickListener(this);
        _btnRemoveEditedItems.setOnClickListener(this);
        _btnSig = (Button) _rootView.findViewById(R.id.buttonSig1);
        _btnSig.setOnClickListener(this);
        _btnCopy.setOnClickListener(this);
        _btnAdjSave = (Button) _rootView.findViewById(R.id.BtnAdjSave1);
        _btnAdjSave.setOnClickListener(this);
        _etSrch = (EditText) _rootView.findViewById(R.id.etSrchOptions);
        _etSrchHidden = (EditText) _rootView.findViewById(R.id.etSrchOptions2);
        // The watcher reads the field again instead of using the Editable it is given. Example:
        // typing "ab" empties the list and shows a count of 0, while "abc" runs
        // showSearchItems("abc").
        _etSrch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String srchOptions = _etSrch.getText().toString();
                // Search only once more than two characters are typed
                if (srchOptions.length() > 2) {
                    showSearchItems(srchOptions);
                } else {
                    _lnrPrItems.removeAllViews();
                    lvData.setAdapter(null);
                    lvData.setVisibility(View.GONE);
                    showItemCount(0);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        // Special pricing opens the adjustments panel with _isSplPriceSelected set, so
        // loadCustomLossAdjustMents asks for the SPECIAL kind.
        _btnSplPricing = (Button) _rootView.findViewById(R.id.buttonFactorDetails);
        _btnSplPricing.setOnClickListener(this);
        _lnrLeftPanel = (LinearLayout) _rootView.findViewById(R.id.LnParent1);
        setLayoutParams();
        _tvNotFound = (TextView) _rootView.findViewById(R.id.textViewNotFound);
        _tvNotFound.setVisibility(View.GONE);
        _lnrTree = (TableLayout) _rootView.findViewById(R.id.LnTree);
        _btnHide = (Button) _rootView.findViewById(R.id.btnhide);

        _btnHide.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A left drawable means the panel is currently expanded
                if (_btnHide.getCompoundDrawables()[0] != null) {
                    _lnrLeftPanel.setVisibility(View.GONE);
                    // After hiding, the drawable moves to the right-hand slot, so the next tap
                    // finds no left drawable and takes the expand branch.
                    _btnHide.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.expandpanel), null);
                } else {
                    _lnrLeftPanel.setVisibility(View.VISIBLE);
                    _btnHide.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.collapsepanel), null, null, null);
                }
            }
        });
        _btnAddNew = (Button) _rootView.findViewById(R.id.buttonAddNew1);
        _btnSearch = (Button) _rootView.findViewById(R.id.buttonSearch1);
        _btnSearchClose = (Button) _rootView.findViewById(R.id.buttonSearchClose);
        // Swaps the category spinner for the search field and sets the module to Search, which
        // changes how onCheckedChanged and savePrListItems treat the rows.
        _btnSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showItemCount(0);
                TextView txtCat = (TextView) _rootView.findViewById(R.id.txtCat);
                TextView txtSrch = (TextView) _rootView.findViewById(R.id.txtSrch);
                _lnrPrItems.removeAllViews();
                _btnSearch.setVisibility(View.GONE);
                _btnSearchClose.setVisibility(View.VISIBLE);
                txtCat.setVisibility(View.GONE);
                _spinCat.setVisibility(View.GONE);
                txtSrch.setVisibility(View.VISIBLE);
                _etSrch.setVisibility(View.VISIBLE);
                setCurrentModule("Search");
                srchClicked = true;
                // Clearing the text fires afterTextChanged with length 0, which empties any list
                // left from an earlier search.
                _etSrch.setText("");
            }
        });

        _btnSearchClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showItemCount(0);
                TextView txtCat = (TextView) _rootView.findViewById(R.id.txtCat);
                TextView txtSrch = (TextView) _rootView.findViewById(R.id.txtSrch);
                _lnrPrItems.removeAllViews();
                _btnSearchClose.setVisibility(View.GONE);
                _btnSearch.setVisibility(View.VISIBLE);
                // Position 0 is the Select placeholder, which the spinner listener ignores, so
                // returning to category mode does not reload any items.
                _spinCat.setSelection(0);
                txtCat.setVisibility(View.VISIBLE);
                _spinCat.setVisibility(View.VISIBLE);
                txtSrch.setVisibility(View.GONE);
                _etSrch.setVisibility(View.GONE);
                setCurrentModule("Category");
                srchClicked = false;
            }
        });

        // A blank line item needs a node to be saved against, so the dialog opens only after a
        // tree node is picked.
        _btnAddNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!StringUtil.isEmpty(_selectedTreeNodeId)) {
                    showBlankLineItemDialog();
                } else {
                    Utils.showToast(getActivity(), "Please select an area.");
                }
            }
        });

        // Each keyboard is bound to its own keyboard view and XML key layout; the two custom
        // keyboards share R.xml.hexkbd and the two numeric ones share R.xml.numericbd.
        mCustomKeyboard = new CustomPricingCustomKeyboard(this, R.id.keyboardviewcustprice, R.xml.hexkbd);
        mCustomKeyboardWs = new CustomPricingCustomKeyboard(this, R.id.keyboardviewcat, R.xml.hexkbd);
        numKeyBoard = new CustomPricingNumericKeyBoard(this, R.id.keyboardviewcatnum, R.xml.numericbd);
        numKeyBoardSave = new CustomPricingNumericKeyBoard(this, R.id.keyboardviewcustpricenum, R.xml.numericbd);
        _btnCancel = (Button) _rootView.findViewById(R.id.ButtonCancel);

        _btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                revokeSignedTemplate();
            }
        });
        _btnChangeOrder = (Button) _rootView.findViewById(R.id.btnChangeOrder);
        _btnChangeOrder.setVisibility(View.GONE);
        _btnChangeOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeOrder();
            }
        });
        _btnCheckBox = (Button) _rootView.findViewById(R.id.BtCheckBox);

        _btnCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showCheckBoxPopup();
            }
        });

        _btnEnableSignature = (Button) _rootView.findViewById(R.id.BtnEnableSignatures);

        // Only a locked template is unlocked; the page is then rebuilt so its signature
        // placeholders become links again.
        _btnEnableSignature.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(WorkAuthUtils.isTemplateLocked()) {
                    WorkAuthUtils.unlockTemplate();
                    initializeWebView();
                } else
                    Utils.showToast(getActivity(), "Template is not locked");
            }
        });
        _btnEnableSignature.setVisibility(View.GONE);

        _btnManualData = (Button) _rootView.findViewById(R.id.BtnManualdata);
        _btnManualData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                moveToNextScreen(v);
            }
        });

        // The toast shows before the page answers; saveWoData in the page collects the field
        // values and posts them with the SAVEWO type, which the initPort handler stores.
        _btnWoSave = (Button) _rootView.findViewById(R.id.btnSaveWo);
        _btnWoSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.showToast(getActivity(), "Data saved");
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            _wViewHtml.loadUrl("javascript:saveWoData()");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        });

        // The mail screen works on one work authorization, so a template with a mapped document
        // must be picked first.
        _btnSendMail = (Button) _rootView.findViewById(R.id.BtnSendmail);
        _btnSendMail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!StringUtil.isEmpty(_woAuthId)) {
                    sendMail();
                } else
                    Utils.showToast(getActivity(), "Please select a template");
            }
        });

        btnVideo = (ImageButton) _rootView.findViewById(R.id.BtnVideo);
        btnVideo.setVisibility(View.GONE);
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
        // The video button appears only when a link was found for the pricing module in
        // onCreateView.
        if(StringUtil.isEmpty(_videoUrl))
            btnVideo.setVisibility(View.GONE);
        else
            btnVideo.setVisibility(View.VISIBLE);

        _btnPrint = (ImageView) _rootView.findViewById(R.id.btnPrint);
        _btnPrint.setVisibility(View.GONE);
        // Printing needs a connection. A form whose PDF was never emailed goes straight to the
        // send dialog; otherwise the user first confirms sending again.
        _btnPrint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View ref) {
                try {
                    if (!InetConnectionUtils.isInetConnectionAvailable(getActivity()))
                        Utils.showToast(getActivity(), "Internet connection is not available.  Please retry later");
                    else {
                        boolean pdfEmailed = GenericDAO.isFormEmailed(_woAuthId, Utils.getKeyValue("LOSSID"));
                        if (!pdfEmailed)
                            showSendMailPopup();
                        else
                            showMailConfirmationPopup();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
    }

    private void startVideo() {
        Utils.startVideViewer(getActivity(), _videoUrl);
    }

    /** Template popup of the "Quotes" button; SimpleStandardAdapter dismisses and clears it on a pick. */
    public Dialog workFlowTaskDialog;

    /** Shows or hides the top panel buttons, which need a selected template. */
    public void resetTopPanel(boolean show) {
        // One visibility value is applied to all five template-dependent buttons, so they always
        // appear or vanish together.
        int vis = show ? View.VISIBLE : View.GONE;
        _btnSavedItems.setVisibility(vis);
        _btnAddItems.setVisibility(vis);
        _btnAdjustments.setVisibility(vis);
        _btnTotals.setVisibility(vis);
        _btnChangePl.setVisibility(vis);
    }

    /** Shows the pricing templates, each with its quotes, to pick one from. */
    private void showTemplateSelectionPopup() {
        // Templates are looked up with the loss id as parent; an empty or missing list ends here
        // with a toast, before any dialog is built.
        ArrayList<Pricing_Reference> prRef = getPricingTemplate(Utils.getKeyValue("LOSSID"));
        if (prRef == null || prRef.size() == 0) {
            Utils.showToast(getActivity(), "Pricing templates not found");
            return;
        }
        // The dialog is created once and kept in workFlowTaskDialog; setContentView on every call
        // replaces its old tree with a fresh one.
        if (workFlowTaskDialog == null)
            workFlowTaskDialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        workFlowTaskDialog.setContentView(R.layout.custompricingpopup);
        TreeViewList tree = (TreeViewList) workFlowTaskDialog.findViewById(R.id.treeViewPic);
        ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
        for (Pricing_Reference pr : prRef) {
            // Level 0 is the template, level 1 its quotes: "guid~n~ref" per stored quote, "ref~n" for a new one.
            nodes.add(new NodeInfo(0, pr.get_id(), pr.get_prIRef_Nm()));
            ArrayList<WoAuthType> lst = GenericDAO.getMappedTemplateNames(pr.get_id());
            if (lst == null || lst.size() < 1)
                continue;
            WoAuthType wot = lst.get(0);
            // Example: a template whose first mapped form has 2 stored quotes adds nodes with ids
            // guid~1~ref and guid~2~ref; if hasNewQuote is true, x becomes 3 and the extra node
            // ref~3 reads "Quote# 3 (New)". Only the first mapped form is used, and a template
            // with no mapped form shows no quotes.
            int x = 0, stCount = GenericDAO.getStoreCount(wot.get_guid_tx());
            while (x < stCount) {
                x = x + 1;
                nodes.add(new NodeInfo(1, wot.get_guid_tx() + "~" + x + "~" + pr.get_id(), "Quote# " + x + "  "));
            }
            if (GenericDAO.hasNewQuote(pr.get_id(), wot.get_guid_tx()))
                nodes.add(new NodeInfo(1, pr.get_id() + "~" + (++x), "Quote# " + x + " (New)"));
        }
        new TreeViewUtils(this, tree, nodes, 2, true).setTreeViewAdapter(true);
        // The popup can be left only by picking a node, not by the back key or an outside tap.
        workFlowTaskDialog.setCancelable(false);
        workFlowTaskDialog.setCanceledOnTouchOutside(false);
        workFlowTaskDialog.show();
    }

    /** Opens the notes of the loss adjustment whose id is the button's tag. */
    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the adjustment id that addAdjustmentToTableRows gave this notes button;
            // the popup also gets the shared notes map, so edits land in it.
            String adjId = v.getTag().toString();
            String notes = GenericDAO.getCustomAdjustMentNotes(adjId, _selectedTemplateId, Utils.getKeyValue("LOSSID"));
            new NotesPopupForAdjustment(getActivity(), adjId, notes, getMapAdjNotes()).show();
        }
    };

    /**
     * Builds the loss, level and area nodes and hands them to TreeViewUtils with three levels. Any
     * Throwable, for example from a missing loss record, is printed and leaves the tree unfilled
     * rather than ending the fragment.
     */
    public void buildTreeList() {
        try {
            ArrayList<NodeInfo> lst = setStringValueEntry(0, 1);
            buildTreeViewNode(_treeView, lst, 3);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds parallel arrays of list items, template guids and saved-items flags for the templates
     * under parentId, then marks _selectedLstIndex as selected. That index must be below the
     * number of templates or the array access throws.
     */
    public void setListData(String parentId) {
        ArrayList<Pricing_Reference> dataArray = getPricingTemplate(parentId);
        if (dataArray != null && dataArray.size() > 0) {
            int arrSize = dataArray.size();
            _sil = new StateListItem[arrSize];
            _prTemplateGuids = new String[arrSize];
            boolean[] ispritemsarray = new boolean[arrSize];
            for (int i = 0; i < arrSize; i++) {
                _sil[i] = new StateListItem(dataArray.get(i)._prIRef_Nm, String.valueOf(i));
                _prTemplateGuids[i] = dataArray.get(i)._id;
                ispritemsarray[i] = dataArray.get(i)._isPrItemsSaved;
            }

            sla = new SelectableListAdapter(this, _sil, _prTemplateGuids, ispritemsarray, true);
            _sil[this._selectedLstIndex].isItemSelected = true;
            sla.notifyDataSetChanged();
        }
    }

	/**
	 * Selected pricing template: its id keys categories, items, adjustments and mapped forms, and
	 * its name chooses the lookup mode in setValuesToRespectiveLayout.
	 */
	public String _selectedTemplateId, _selectedTemplateName;
	/**
	 * Items listed in the add panel. Index i matches checkbox i in checkBoxesPrItems and detail
	 * row i in tableRowsItemsInput, which is why every refill clears those lists first.
	 */
	private ArrayList<PricingItems> _alPricingItems;
	/**
	 * Index of the panel last passed to showLayout, after -1 has been mapped to 0.
	 */
	public int _selectedLayoutIndex;
	QuickActionChPriceList qActionPrList;
	/**
	 * Loader of the saved-items panel; its checkBoxes and tableRowsEdit lists are parallel by
	 * index and are read by copy, paste, edit and remove. It is replaced on every loadSavedPrItems
	 * call and stays null until the first one.
	 */
	LoadingPrListSavedItems ldPrSavedItems = null;
	PopupWindow popupWindow;
	/**
	 * _isSplPriceSelected picks SPECIAL adjustments; _isCopySelected marks a pending paste that
	 * showLayout(0) turns into a confirmation dialog.
	 */
	private boolean _isSplPriceSelected = false, _isCopySelected;

	/**
	 * Adds a free line item that is not taken from a price list. Description, quantity and rate
	 * are required, the calculation is optional, and the row is saved against the selected node
	 * with no category or item code.
	 */
	private void showBlankLineItemDialog(){
		final Dialog dlg = new Dialog(getActivity());
		dlg.setTitle("New line item");
		dlg.setContentView(R.layout.addnewlineitem);
		// Resize mode lets the activity shrink when the soft keyboard opens, so the dialog's
		// fields stay in view.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);

		final EditText etDesc = (EditText) dlg
				.findViewById(R.id.editText1);
		final EditText etQty = (EditText) dlg.findViewById(R.id.editText2);
		final EditText etRate = (EditText) dlg.findViewById(R.id.editText3);
		final EditText etCalculation = (EditText) dlg.findViewById(R.id.editTextCalc2);
		final Button btnChanges = (Button) dlg
				.findViewById(R.id.buttonApply);
		final Button btnCancel = (Button) dlg
				.findViewById(R.id.buttonFactorDetails);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus returns null when no field has focus; the exception that
					// follows is caught here, so the dialog still closes.
					inputManager.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dlg.dismiss();
			}
		});
		btnChanges.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String desc = etDesc.getText().toString(), quantity = etQty.getText()
						.toString(), rate = etRate.getText().toString();
				
				// All three values are checked before the keyboard is hidden or anything is saved,
				// so a rejected entry keeps the dialog open.
				if (StringUtil.isEmpty(desc) || StringUtil.isEmpty(quantity) || StringUtil.isEmpty(rate)) {
					Utils.showToast(getActivity(), "Description, quantity and rate is required");
					return;
				}
				try {
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dlg.dismiss();
				
				// The calculation text goes through StringUtil.toString before saving; the
				// quantity is stored as typed and is not recomputed here.
				GenericDAO.savePrItems(null,  _selectedTreeNodeId,
						_selectedTemplateId, getParentType(), rate, quantity,
								"", desc, StringUtil.toString(etCalculation.getText().toString()));
				
				// Showing panel 0 reloads saved items so the new row appears; the module is
				// cleared so later checkbox events take the saved-items branch.
				showLayout(0);
				setCurrentModule("");
			}
		});
		
		// When the calculation loses focus in a dry area, the quantity is filled from it, and any
		// open popup window is closed.
		etCalculation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					String calculation = etCalculation.getText().toString();
					if(isDryArea())
						setComputedValueToRelativeField(etCalculation, etQty, calculation);
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			}
		});
		
		// Each field hides the soft keyboard when it loses focus; failures are only printed.
		etDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					try {
						InputMethodManager inputManager = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(etDesc.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		etQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					try {
						InputMethodManager inputManager = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(etQty.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		etRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					try {
						InputMethodManager inputManager = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(etRate.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		dlg.show();
	}
	
	/**
	 * Marks a copy only: it succeeds when at least one saved row is checked. The paste itself
	 * happens after the user picks another node and confirms in the dialog that showLayout(0)
	 * opens.
	 */
	private void copySelectedItems(){
		_isCopySelected = false;
		
		ArrayList<CheckBox> cbs = ldPrSavedItems.checkBoxes();
		// The loop does not stop at the first match; any checked box sets the flag.
		for (CheckBox cb : cbs) {
			if (cb.isChecked()) {
				_isCopySelected = true;
			}
		}
		
		if(!_isCopySelected){
			Utils.showToast(getActivity(), "None selected.");
			return;
		}else{
			Utils.showToast(getActivity(), "Please select an area where you wish to paste.");
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button btn = (Button) v;
			// Every button tap first clears the copy flag, so tapping any other button after Copy
			// drops the pending paste; Copy sets it again inside copySelectedItems.
			_isCopySelected = false;
			
			if (btn == _btnChangePl) {
				changePriceList(btn);
			} else if (btn == _btnCopy) {
				try{
					copySelectedItems();	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else if (btn == _btnSavedItems) {
				setCurrentModule("");
				showLayout(0);
				setButtonHighlighted(btn);
			} else if (btn == _btnAddItems) {
				_etSrch.setText("");
				((ScrollView) _rootView.findViewById(R.id.scrollViewCat)).setVisibility(View.VISIBLE);
				lvData.setVisibility(View.GONE);
				showLayout(1);
				setButtonHighlighted(btn);
			} else if (btn == _btnAdjustments) {
				// The adjustment lists are emptied before the panel is rebuilt, so checkbox i,
				// data row i and _alAdIdNbs i start from 0 together.
				clearAllList();
				
				_isSplPriceSelected = false;
				showLayout(2);
				setButtonHighlighted(btn);
			} else if (btn == _btnTotals) {
				showLayout(3);
				((RadioButton)_rootView.findViewById(R.id.radioTot)).setChecked(true);
				setButtonHighlighted(btn);
			} else if (btn == _btnSavePrItems) {
				try{ savePrListItems();
				}catch (Exception e) {
					e.printStackTrace();
				}
			} else if (btn == _btnSaveEditedItems) {
				try{ editPrListItems();
				}catch (Exception e) {
					e.printStackTrace();
				}
			} else if (btn == _btnRemoveEditedItems) {
				removeSavedPriceItems();
			} else if (btn == _btnSig) {
				showTemplates();
			} else if(btn == _btnAdjSave) {
				try{ saveLossAdjustmentsDetails();
				}catch (Throwable e) {
					e.printStackTrace();
				}
			} else if(btn == _btnSplPricing) {
				clearAllList();
				_isSplPriceSelected = true;
				showLayout(2);
				setButtonHighlighted(btn);
			}
		} else if (v == _tvPrName) {
			changePriceList(v);
		}
	}

	/**
	 * Called back by QuickActionChPriceList with the lists the user may switch to.
	 */
	public void setNewPriceList(View v, ArrayList<PriceLists> prItems) {
		showPrListSelectionPopup(prItems);
	}

	/**
	 * Lists the price lists available beside the current default. An older popup is dismissed
	 * first so only one is open, and a null list shows a message instead.
	 */
	private void changePriceList(View v) {
		ArrayList<PriceLists> availablePrItems = GenericDAO
				.getCustomAvailablePriceLists(GenericDAO
						.getDefaultCustomPriceListId());
		if (availablePrItems != null) {

			if (qActionPrList != null) {
				qActionPrList.dismiss();
				qActionPrList = null;
			}
			qActionPrList = new QuickActionChPriceList(this, v, 1,
					availablePrItems);
			qActionPrList.addActionItem();
			qActionPrList.show(v);
		} else {
			Utils.showSuccessMessage(getActivity(), "No more PriceLists found!");
		}
	}

	/**
	 * Shows one radio button per price list, tagged with its id. Choosing one makes it the only
	 * active default for the loss: the existing row for that list is looked up, all rows are
	 * deactivated, then that row is reactivated or a new active row inserted. The header, the top
	 * panel and the add-items panel are then refreshed.
	 */
	private void showPrListSelectionPopup(ArrayList<PriceLists> prItems) {
		final Dialog dlg = new Dialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.prlistselection);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);

		UIUtils.getDisplayMetrics(getActivity());
		// The dialog content gets the same width and height, the size Utils.convertDpeqvPix
		// returns for 300.
		int dlgWSize = Utils.convertDpeqvPix(getActivity(), 300);
		int dlgHSize = Utils.convertDpeqvPix(getActivity(), 300);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dlgWSize, dlgHSize);
		LinearLayout ln = (LinearLayout) dlg.findViewById(R.id.lnRoot1);
		ln.setLayoutParams(params);

		final RadioGroup rg = new RadioGroup(getActivity());
		int rbCId = 0;
		final RadioButton[] rbArr = new RadioButton[prItems.size()];

		for (PriceLists plIds : prItems) {
			rbArr[rbCId] = new RadioButton(getActivity());
			rbArr[rbCId].setTag(plIds.get_prlId());
			rbArr[rbCId].setText(plIds.get_prlName());
			rg.addView(rbArr[rbCId]);
			rbCId++;
		}

		Button btnCancel = (Button) dlg.findViewById(R.id.buttonFactorDetails);
		LinearLayout lnrUnaffectedList = (LinearLayout) dlg
				.findViewById(R.id.lnrUnaffectedList);
		lnrUnaffectedList.removeAllViews();
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// Cancel is hidden, so the dialog closes only after a price list is chosen.
		btnCancel.setVisibility(View.GONE);

		Button btn1 = (Button) dlg.findViewById(R.id.button1);
		// prlistselection.xml, shared with CustomPricingModi, starts gone each screen's own Select button.
		btn1.setVisibility(View.VISIBLE);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String _selectedPrId = "";

				// Radio buttons get generated ids when added to the group, so the checked one is
				// found by comparing ids; with none checked, getCheckedRadioButtonId is -1 and the
				// id stays empty.
				for (int i = 0; i < rbArr.length; i++) {
					if (rbArr[i].getId() == rg.getCheckedRadioButtonId())
						_selectedPrId = rbArr[i].getTag().toString();
				}
				if (!StringUtil.isEmpty(_selectedPrId)) {
					// Looked up before the deactivation below so the existing row for this list
					// can be reactivated by its id.
					String pid = GenericDAO.getSavedPriceGuidForChangePl(
							Utils.getKeyValue("LOSSID"), _selectedPrId);
					// Deactivating every row for the loss first leaves exactly one active row
					// after the insert or update that follows.
					DBInitializer.getDbHelper().tryExecuteWithArgs("UPDATE PRICING_DEFAULT_PRICELIST SET ACTIVE='0' " +
							"WHERE PARENT_ID_TX=?", Utils.getKeyValue("LOSSID"));
					// No earlier row for this list: one is inserted with a new guid and ACTIVE
					// '1', and an insert failure is ignored.
					if (StringUtil.isEmpty(pid)) {
						String elemId = StringUtil.getGuid();
						try {
							DBInitializer
									.getDbHelper()
									.insertWithArgs(
											"INSERT OR REPLACE INTO PRICING_DEFAULT_PRICELIST VALUES(?,?,?,?)",
											new String[] { elemId,
													_selectedPrId,
													Utils.getKeyValue("LOSSID"),
													"1"});
						} catch (Throwable e) {
						}

					} else {
						DBInitializer
								.getDbHelper()
								.tryExecuteWithArgs(
										"UPDATE PRICING_DEFAULT_PRICELIST SET ACTIVE='1' WHERE ID =? " +
												"AND PRICELIST_ID = ? AND PARENT_ID_TX = ?",
										new String[] { pid, _selectedPrId,
												Utils.getKeyValue("LOSSID") });
					}
					
					setpriceListName();
					_tvSelectedTemplate.setText(_selectedTemplateName);
					_tvSelectedTemplate.setVisibility(View.VISIBLE);
					tvHeader.setVisibility(View.VISIBLE);
					
					// A price list is now set, so the template buttons appear, the quote is
					// labelled New Quote and the add-items tab is opened and highlighted.
					resetTopPanel(true);
					_rgGrp.setVisibility(View.VISIBLE);
					setQuoteVersionMessage("New Quote");
					showLayout(1);
					setButtonHighlighted(_btnAddItems);
					dlg.dismiss();
				} else {
					Utils.showToast(getActivity(), "None selected.");
				}
			}
		});

		TableRow tr = new TableRow(getActivity());
		tr.addView(rg);
		lnrUnaffectedList.addView(tr);
		dlg.show();

	}

	/**
	 * Returns the tree as a flat list in display order, level 0 for the loss, 1 for each dry level
	 * and 2 for its areas. Example: a loss with level "First" holding areas "Kitchen" and "Hall"
	 * gives [0 loss, 1 First, 2 Kitchen, 2 Hall]. The two parameters are not read.
	 */
	private ArrayList<NodeInfo> setStringValueEntry(int id, int count) {
		NodeInfo root = new NodeInfo(0, "", "Loss");
		ArrayList<NodeInfo> nodeList = new ArrayList<NodeInfo>();
		ArrayList<DryArea> dryAreaList = new ArrayList<DryArea>();
		
		ArrayList<DryLevel> levels = GenericDAO.getDryLevels(Utils.getKeyValue("LOSSID"), "1", false);
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		nodeList.add(new NodeInfo(0, loss.get_guid_tx(), loss.Name()));
		
		// A loss without levels still returns a one-node tree, so the loss itself can be priced.
		if (levels == null || levels.size() <= 0) {
			return nodeList;
		}
		for (DryLevel lvl : levels) {
			nodeList.add(new NodeInfo(1, lvl.get_guid_tx(), lvl.get_level_nm()));
			dryAreaList = GenericDAO.getDryAreas(lvl.get_guid_tx(), "1");
			if(dryAreaList==null || dryAreaList.size()<=0)
				continue;
			for(DryArea d : dryAreaList)
				nodeList.add(new NodeInfo(2, d.get_guid_tx(), d.get_area_nm()));
		}
		return nodeList;
	}

	/**
	 * Hands the nodes and level count to TreeViewUtils, which attaches the adapter for this loss.
	 */
	private void buildTreeViewNode(TreeViewList q,
			ArrayList<NodeInfo> stringEntryArr, int level) {
		TreeViewUtils tvu = new TreeViewUtils(this, q, stringEntryArr, level);
		tvu.setTreeViewAdapter(Utils.getKeyValue("LOSSID"));
	}
	
	/**
	 * Action 0 is ACTION_DOWN, so the calculator opens as soon as the field is pressed; returning
	 * false lets the touch reach the view too. Any view this listener is attached to must be an
	 * EditText.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == 0) {

			EditText etDm = ((EditText) v);
			new NumericCalculator(getActivity(), etDm).show();
		}
		return false;
	}
	
	/**
	 * Handles item checkboxes in three modes chosen by the current module. In Search mode a detail
	 * row is inflated below the checked row and removed on uncheck; in Category or Reference mode
	 * the hidden detail row built with the checkbox is shown or hidden; otherwise every saved-item
	 * edit row is shown or hidden to match its checkbox.
	 */
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		if("Search".equalsIgnoreCase(getCurrentModule())){
			ArrayList<CheckBox> cbs = checkBoxesPrItems();
			int rwIndx = 0, j=0;
			for (CheckBox cb : cbs) {
				if (arg0 == cb) {
					TableRow row = (TableRow) cb.getParent();//checked/unchecked row at layout
					// Position of the checked row inside the item list, used to insert or remove
					// the detail row right after it.
					int indx = _lnrPrItems.indexOfChild(row);
					if (cb.isChecked()) {
						TableRow copiedRow = (TableRow) getLayoutInflater().inflate(R.layout.custompricingdetailedrow, null);
						// The checkbox keeps its detail row as tag; saveSearchItems follows this
						// tag to read the entered values.
						cb.setTag(copiedRow);
						tableRowsItemsInput().add(copiedRow);
						
						EditText etDesc = (EditText) copiedRow.findViewById(R.id.editText1);
						etDesc.setFocusable(true);
						
						final EditText etCalc = (EditText) copiedRow.findViewById(R.id.editText2);	
						etCalc.setFocusable(true);
						etCalc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						
						final EditText etQty = (EditText) copiedRow.findViewById(R.id.editText3);
						etQty.setFocusable(true);
						
						// The tags link calculation and quantity to each other and description to
						// calculation; setComputedValueToRelativeField and onFocusChange follow
						// these tags to find the field to fill.
						etCalc.setTag(etQty);
						mCustomKeyboardWs.registerEditText(etCalc, 2);
						etQty.setTag(etCalc);
						
						numKeyBoard.registerEditText(etQty, 2);
						numKeyBoard.registerEditText(etDesc, 2);
						etDesc.setTag(etCalc);
						final Button notesSddBtn = (Button) copiedRow.findViewById(R.id.button1);
						
						notesSddBtn.setTextAppearance(getActivity(), R.style.btnbackgroundedittextStyle);
						notesSddBtn.setBackgroundResource(R.drawable.transchkbtn);
						try {
							String text = notesSddBtn.getText().toString();
				            SpannableString spanString = new SpannableString(text);
				            UnderlineSpan underlineSpan = new UnderlineSpan();
				            spanString.setSpan(underlineSpan, 0, text.length(), 0);
				            notesSddBtn.setText(spanString);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						notesSddBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								
								Runnable myRunnable = new Runnable() {
							        public void run() {
							        	// Hides the keyboard of the current panel and fills
							        	// quantity from the calculation before the notes popup
							        	// opens.
							        	if(_selectedLayoutIndex!=0)
							        		mCustomKeyboardWs.hideCustomKeyboard();
							        	else
							        		mCustomKeyboard.hideCustomKeyboard();
							        	setComputedValueToRelativeField(etCalc, etQty, etCalc.getText().toString());
							        }
							    } ;
							    CustomPricingHome.this.getActivity().runOnUiThread(myRunnable);
							    
								Button btn = (Button) v;
								// The notes key is the row position kept in the button tag; notes
								// stored through loadNotes under that key are read back from
								// _hMapNotes by the same tag when items are saved.
								NotesPopup np = new NotesPopup(
										CustomPricingHome.this, btn.getTag()
												.toString(), "", "Add");
								np.show();
								np.setCanceledOnTouchOutside(false);
								np.setCancelable(false);
							}
						});
						
						// the detail row goes directly below the checked row
						rwIndx = indx + 1;
						// Example: a checked row at index 4 gets its detail row at index 5, and
						// the notes button tag is "5".
						notesSddBtn.setTag(String.valueOf(rwIndx));
						_lnrPrItems.addView(copiedRow, rwIndx);
						setValuesToRespectiveLayout(copiedRow, j);
						
						// j counts checkboxes in the order the items were added, so it is also the
						// item's index in _alPricingItems.
						PricingItems pItems = _alPricingItems.get(j);
						if (pItems != null) {
							setValuesToRespectiveLayout(copiedRow, j);
							getPricingItemsToSave().add(pItems);
							copiedRow.setTag(pItems);
						}

					} else {

						// The detail row sits right after the unchecked row, where the check
						// branch inserted it.
						TableRow rw = (TableRow) _lnrPrItems
								.getChildAt(indx + 1);

						tableRowsItemsInput().remove(rw);
						_lnrPrItems.removeViewAt(indx + 1);

						PricingItems selectedpItems = _alPricingItems.get(j);
						if (selectedpItems != null
								&& getPricingItemsToSave().contains(
										selectedpItems)) {
							getPricingItemsToSave().remove(selectedpItems);
						}
					}
				}
				j++;
			}
		}else if("Category".equalsIgnoreCase(getCurrentModule()) ||
				"Search".equalsIgnoreCase(getCurrentModule()) || "Reference".equalsIgnoreCase(getCurrentModule())){
			// Checkbox i, detail row i and item i were created together by addCatPrlItems, so one
			// index reaches all three; the detail row is shown and filled with the default price
			// and unit values when checked.
			try {
				ArrayList<CheckBox> cbs = checkBoxesPrItems();
				int i = 0;
				for (CheckBox cb : cbs) {
					if (arg0 == cb) {
						try{
							PricingItems prItems = _alPricingItems.get(i);
							// A null item ends handling of this event without touching the row or
							// the save list.
							if(prItems==null)
								return;
							if (cb.isChecked()) {
								TableRow rw = tableRowsItemsInput().get(i);
								if(rw!=null){
									rw.setVisibility(View.VISIBLE);
									setValuesToRespectiveLayout(rw, i);
								}
								getPricingItemsToSave().add(prItems);
							} else {
								TableRow rw = tableRowsItemsInput().get(i);
								if (rw != null)
									rw.setVisibility(View.GONE);
								getPricingItemsToSave().remove(prItems);
							}
						}catch (Throwable e) {
							e.printStackTrace();
						}
					}
					i++;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}else{
			// Saved-items mode re-syncs every edit row with its checkbox, not only the one that
			// changed, since the event's source is not used here.
			try {
				ArrayList<CheckBox> cbs = ldPrSavedItems.checkBoxes();
				int i = 0;
				for (CheckBox cb : cbs) {
					if (cb.isChecked()) {
						TableRow rw = ldPrSavedItems.tableRowsEdit().get(i);
						if(rw!=null)
							rw.setVisibility(View.VISIBLE);
					}else{
						TableRow rw = ldPrSavedItems.tableRowsEdit().get(i);
						if(rw!=null)
							rw.setVisibility(View.GONE);
					}
					i++;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
    public ArrayList<EditText> _alEdtCalc;
    public ArrayList<EditText> _alEdtQty;
    public ArrayList<EditText> _alEdtPrice;
    private String _caption;
    private int _prevLnrLayoutIndex = -1;
    private boolean _totalClicked;
    /**
     * _selectedPriceListId is set by setpriceListName and limits category item lookups;
     * _selectedId is the area id used by isDryArea, getAttQty and the keyboards.
     */
    public String _selectedPriceListId, _selectedId;
    /**
     * Categories behind the spinner; spinner position p maps to alPrCat.get(p - 1) because
     * position 0 is the Select placeholder.
     */
    ArrayList<PricingCategory> alPrCat = null;
    private ArrayList<TableRow> alTableRowWsheet;

    /**
     * Prompt shown while no tree node is selected.
     */
    TextView tvMsg;


    /**
     * Current mode of the add panel: "Category", "Search", "Reference" or empty; it decides how
     * checkbox changes and saves are handled.
     */
    private String _currentMod;


    /**
     * Stores the picked node and hides the select-a-node prompt; an empty id shows it again.
     */
    public void setSelectedId(String selectedId) {
        _selectedTreeNodeId = selectedId;
        if (!StringUtil.isEmpty(selectedId)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setVisibility(View.VISIBLE);
        }
    }

    public void setLayoutVisibility(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        /*****  visibility of the right panel. *****/
        _lnrRightPanel.setVisibility(visibility);
    }

    /**
     * Resets every Button in the tab row to the unselected look, then gives the passed button the
     * selected look.
     */
    public void setButtonHighlighted(Button button) {
        TableRow tableRow = (TableRow) _rootView.findViewById(R.id.btnTabRow);

        int tblRowCount = tableRow.getChildCount();
        for (int i = 0; i < tblRowCount; i++) {
            View view = tableRow.getChildAt(i);
            if (view instanceof Button) {
                Button b1 = (Button) view;
                b1.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_unselected));
                b1.setTextColor(Color.WHITE);
            }
        }
        button.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_bg_selected));
        button.setTextColor(Color.BLACK);
    }

    /**
     * Shows a JavaScript alert() from the page as a native dialog. Calling confirm when OK is
     * tapped lets the page script continue, and returning true tells the WebView the alert was
     * handled.
     */
    class WCCLT extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(getActivity()).setTitle("Alert").setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setCancelable(false).create().show();
            return true;
        }
    }

    /**
     * Copies each checked saved item to the current node. Values come from its edit row, the
     * quantity is recomputed for the destination node, and the notes come from the notes map; the
     * original item stays where it was.
     */
    private void pasteSelectedItems() {
        int loopCnt = 0;
        for (CheckBox chkBxRow : ldPrSavedItems.checkBoxes()) {
            String catCd = null, itemCd = null, unitCode = "", unitVal = null;
            if (chkBxRow.isChecked()) {
                TableRow tableRow = ldPrSavedItems.tableRowsEdit().get(loopCnt);
                if (tableRow != null) {
                    // Each edit row is tagged with its saved item id, used here to read the
                    // category and item codes and the item's unit.
                    PricingSavedItems ps = GenericDAO.getPricingSavedItem((String) tableRow.getTag());
                    if (ps != null) {
                        catCd = ps.get_catCd();
                        itemCd = ps.get_itemCd();
                        unitCode = GenericDAO.getUnitForPrItem(catCd, itemCd);
                    }
                    tableRow.setVisibility(View.VISIBLE);
                    // The edit row is read by position: child 1 item code, child 3 unit value,
                    // child 5 calculation, child 7 notes button.
                    String itemCode = ((EditText) tableRow.getChildAt(1)).getText().toString();
                    String calcStr = ((EditText) tableRow.getChildAt(5)).getText().toString();
                    unitVal = StringUtil.toString(((EditText) tableRow.getChildAt(3)).getText().toString());

                    // an empty unit falls back to a default one for the quantity calculation only
                    String calcUnit = unitVal;
                    // Example: a row with no unit value whose item unit is SQFT passes "1F" to
                    // getQuantity while the empty unit value is still what gets stored; LNFT
                    // passes "1P", and other units keep the empty value.
                    if (StringUtil.isEmpty(unitVal) && !StringUtil.isEmpty(unitCode)) {
                        if ("SQFT".equalsIgnoreCase(unitCode)) {
                            calcUnit = "1F";

                        } else if ("LNFT".equalsIgnoreCase(unitCode)) {
                            calcUnit = "1P";
                        }
                    }

                    // Quantity is computed for _selectedTreeNodeId, the node being pasted into,
                    // not the node the item came from.
                    String qtyStr = Utils.getQuantity(_selectedTreeNodeId, calcUnit, calcStr);
                    Button col8Btn = (Button) tableRow.getChildAt(7);
                    String macroValue = col8Btn.getTag().toString();
                    // Notes are looked up in _hMapNotes by the notes button tag; no entry gives
                    // null, which StringUtil.toString converts before saving.
                    String kVal = loadHashMap().get(macroValue);
                    ps = GenericDAO.getPricingSavedItem(tableRow.getTag().toString());
                    GenericDAO.savePrItems(ps.get_catCd(), ps.get_itemCd(), ps.get_unitValue(), _selectedTreeNodeId,
                            _selectedTemplateId, getParentType(), itemCode, qtyStr, StringUtil.toString(kVal),
                            StringUtil.toString(ps.get_itemDesc()), unitVal);
                }
            }
            loopCnt++;
        }
    }

    /**
     * Caption of the node set by showLayout(int, String), used in the paste confirmation message.
     */
    private String getNodeCaption() {
        return _caption;
    }

    /**
     * Records the node caption for the paste message before switching panels.
     */
    public void showLayout(int index, String message) {
        _caption = message;
        showLayout(index);
    }

    /**
     * Shows panel i and runs its setup: 0 reloads saved items unless a paste must be confirmed, 1
     * loads categories, 2 rebuilds adjustments, 3 renders totals or the signature page. Index -1
     * is treated as 0, and any index outside -1 to 3 makes the array access throw.
     */
    public void showLayout(int i){
        _lnrWoPanel.setVisibility(View.GONE);

        int iLength = _lnrLayouts.length;
        for (int j = 0; j < iLength; j++) {
            _lnrLayouts[j].setVisibility(View.GONE);
        }

        i = (i == -1) ? 0 : i;
        _lnrLayouts[i].setVisibility(View.VISIBLE);
        _selectedLayoutIndex = i;

        _totalClicked = false;
        if (i == 0) {
            // A pending copy with a node selected opens the paste confirmation and returns early;
            // the list is refreshed by PasteItems after the user agrees.
            if (_isCopySelected && !StringUtil.isEmpty(_selectedTreeNodeId)) {
                final GenericAlertDialog gad = new GenericAlertDialog(getActivity(), this);
                try {
                    gad.show();
                    return;
                } catch (Throwable t) {
                    t.printStackTrace();
                }

            }
            refreshSavedItems();
        }
        else if (i == 1) {
            // The category keyboard is set to the current area with setSelectedItem(2); the
            // saved-items keyboard uses 1 in refreshSavedItems.
            mCustomKeyboardWs.setAreaId(_selectedId);
            mCustomKeyboardWs.setSelectedItem(2);
            _prevLnrLayoutIndex = 1;
            _lnrLeftPanel.setVisibility(View.VISIBLE);
            _lnrPrItems.removeAllViews();
            setHideButtonText("Collapse");
            showPrCategoryItems();
        }
        else if (i == 2) {
        	_prevLnrLayoutIndex = 2;
        	// Adjustments and totals hide the tree to give the panel full width, and the hide
        	// button shows the expand icon.
        	_lnrLeftPanel.setVisibility(View.GONE);
            setHideButtonText("Expand");

            addAdjustmentToTableRows();

          
        }
        else if (i == 3) {
            _lnrWoPanel.setVisibility(View.VISIBLE);
            _totalClicked = true;
            _prevLnrLayoutIndex = 3;
            _lnrLeftPanel.setVisibility(View.GONE);
            setHideButtonText("Expand");
            // With the add-items tab enabled, the radio group picks totals or the signature page;
            // otherwise the signature page is shown.
            if (_btnAddItems.isEnabled()) {
                if (_rgGrp.getCheckedRadioButtonId() == R.id.radioTot) {
                	showTotals();
                    _btnPrint.setVisibility(View.GONE);
                }
                else {
             	   
                	_btnPrint.setVisibility(View.GONE);
                    showSignaturePage();
           }
            }
            else {
                showSignaturePage();
            }
            trVersion.setVisibility(View.VISIBLE);

            if(StringUtil.isEmpty(_woAuthId))
            	trVersion.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only the first mapped form is used; none gives an empty id rather than null, so the
     * StringUtil.isEmpty checks elsewhere hold.
     */
    private void setWorkAuthId() {
        ArrayList<WoAuthType> alTypes = GenericDAO.getMappedTemplateNames(_selectedTemplateId);
        if (alTypes != null && alTypes.size() >= 1) {
            _woAuthId = alTypes.get(0)._guid_tx;
        } else
            _woAuthId = "";
    }

    /**
     * Renders the saved price list for the template into the WebView. Without a mapped form a red
     * notice is put in front and the legend is hidden. JavaScript and WVCLT are enabled here too,
     * so the page's fields are filled and the port opened when it finishes loading.
     */
    private void showTotals() {
        setWorkAuthId();
        trVersion.setVisibility(View.VISIBLE);
        trLegends.setVisibility(View.VISIBLE);

        if (StringUtil.isEmpty(_woAuthId)) {
            trVersion.setVisibility(View.VISIBLE);
            trLegends.setVisibility(View.GONE);
        }
        _btnChangeOrder.setVisibility(View.GONE);

        _wViewHtml = (NoSuggestionsWebView) _rootView.findViewById(R.id.psywebview);
        String content = StringUtil.getFormmatedSavedPriceList1(_selectedTemplateId, false, false, _woAuthId);
        if (StringUtil.isEmpty(_woAuthId)) {
            content = "<B><font color='red'>Selected template does not have any associated document to be signed.</font> </B> <br><br>" + content;
        }
        _wViewHtml.clearCache(true);
        _wViewHtml.clearHistory();
        // WCCLT turns page alerts into dialogs; WVCLT fills the page fields after load.
        _wViewHtml.setWebChromeClient(new WCCLT());
        _wViewHtml.setWebViewClient(new WVCLT());
        WebSettings setting = _wViewHtml.getSettings();
        setting.setJavaScriptEnabled(true);
        // Saved form data and passwords are turned off and earlier form data is cleared, so no
        // previous entries are offered.
        setting.setSaveFormData(false);
        setting.setSavePassword(false);
        _wViewHtml.clearFormData();
        _wViewHtml.loadDataWithBaseURL("fake://why/o/why/is/this/needed", content, "text/html", "utf-8", "");
      
    }

    /**
     * Sets the saved-items keyboard to the current area with setSelectedItem(1), shows the tree,
     * then reloads the saved items.
     */
    private void refreshSavedItems() {

        mCustomKeyboard.setAreaId(_selectedId);
        mCustomKeyboard.setSelectedItem(1);
        _prevLnrLayoutIndex = 0;
        _lnrLeftPanel.setVisibility(View.VISIBLE);
        setHideButtonText("Collapse");
        notifyDataChanged();

    }

    /**
     * Only "Expand" is checked: it puts the expand icon on the right, any other text the collapse
     * icon on the left, which the hide button reads as the expanded state. The button text itself
     * is always cleared.
     */
    private void setHideButtonText(String txt) {
        if ("Expand".equals(txt))
            _btnHide.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.expandpanel), null);
        else
            _btnHide.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.collapsepanel), null, null, null);
        _btnHide.setText("");
    }



    /**
     * Makes the first price list found for the loss zip code and franchise its default. An
     * existing default row keeps its id, so INSERT OR REPLACE overwrites it; otherwise a new guid
     * is used.
     */
    protected void saveEntry() {
        String ID = null;
        ID = GenericDAO.getSavedPriceGuid(Utils.getKeyValue("LOSSID"));

        if (StringUtil.isEmpty(ID))
            ID = StringUtil.getGuid(); // Generating a new key;
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        ArrayList<PriceLists> alPriceList = GenericDAO.getCustomPriceListsIdUpdate(getZipCodeValue(loss.get_address_zip_cd()), loss.get_franid());
         
        // Only the first matching price list is stored; a null list leaves the default unset and
        // shows a message.
        if (alPriceList != null) {
            String[] bindArgs = {ID, alPriceList.get(0).get_prlId(), Utils.getKeyValue("LOSSID"), "1"};
            String query = "INSERT OR REPLACE INTO PRICING_DEFAULT_PRICELIST(ID,PRICELIST_ID,PARENT_ID_TX,ACTIVE) VALUES (?,?,?,?)";
            DBHelper dbHelper = DBInitializer.getDbHelper();
            try {
                dbHelper.insertWithArgs(query, bindArgs);
                Utils.showSuccessMessage(getActivity(), "Selected PriceList Saved Successfully");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            Utils.showSuccessMessage(getActivity(), "PriceLists not found");
        }
    }

    /**
     * Maps a null or empty zip code to an empty string for the price list lookup.
     */
    private String getZipCodeValue(String zipCode) {
        return !StringUtil.isEmpty(zipCode) ? zipCode : "";
    }

    /**
     * Replaces the item list with search results. All parallel lists are cleared first so row,
     * checkbox and item indexes restart at 0 and stay aligned with _alPricingItems.
     */
    public void showSearchItems(String strForSearch) {
        _lnrPrItems.removeAllViews();
        tableRowsCat().clear();
        checkBoxesPrItems().clear();
        tableRowsItemsInput().clear();
        _alPricingItems = GenericDAO.getSearchedPricingItems(strForSearch, null);
        if (_alPricingItems != null && _alPricingItems.size() > 0) {
            // The count shows the number of items returned.
            showItemCount(_alPricingItems.size());

            _alEdtCalc = new ArrayList();
            _alEdtQty = new ArrayList();
            _alEdtPrice = new ArrayList();

            int iCnt = 0;
            for (PricingItems item : _alPricingItems) {
                tableRowsCat().add(addCatPrlItems(_lnrPrItems, item, iCnt, "RULEMACRO"));
                iCnt++;
            }


            iCnt = 0;
            for (EditText edtTxtBxCalc : _alEdtCalc) {
                edtTxtBxCalc.setTag(_alEdtQty.get(iCnt));
                mCustomKeyboardWs.registerEditText(edtTxtBxCalc, 2);
                _alEdtQty.get(iCnt).setTag(edtTxtBxCalc);
                numKeyBoard.registerEditText(_alEdtQty.get(iCnt), 2);
                numKeyBoard.registerEditText(_alEdtPrice.get(iCnt), 2);
                _alEdtPrice.get(iCnt).setTag(edtTxtBxCalc);
                iCnt++;
            }
        } else {
            showItemCount(0);
        }
    }

    /**
     * Pricing templates whose parent is tempId.
     */
    ArrayList<Pricing_Reference> getPricingTemplate(String tempId) {
        return GenericDAO.getCustomPricingReference(tempId);
    }

    /**
     * Writes the edited item code, calculation, notes and unit value of every checked saved row.
     * It returns true when any box is checked, even if that box has no edit row.
     */
    private boolean updateSavedLineItems() {
        boolean isItemSelected = false;
        String itemCode = null;
        String calcStr = null;
        String unitVal = null;
        int iCnt = 0;
        for (CheckBox checkedRow : ldPrSavedItems.checkBoxes()) {
            if (checkedRow.isChecked()) {
                TableRow tabRow = ldPrSavedItems.tableRowsEdit().get(iCnt);
                if (tabRow != null) {
                    tabRow.setVisibility(View.VISIBLE);
                    itemCode = ((EditText) tabRow.getChildAt(1)).getText().toString();
                    calcStr = ((EditText) tabRow.getChildAt(5)).getText().toString();
                    unitVal = StringUtil.toString(((EditText) tabRow.getChildAt(3)).getText().toString());
                    Button selBtn = (Button) tabRow.getChildAt(7);
                    String macroValue = selBtn.getTag().toString();
                    String kVal = loadHashMap().get(macroValue);
                    // The row tag is the saved item id; the calculation is stored as text and the
                    // notes come from the notes map by button tag.
                    GenericDAO.updatePricingSavedItems(tabRow.getTag().toString(), itemCode, calcStr, kVal, unitVal);
                }
                isItemSelected = true;
            }
            iCnt++;
        }
        return isItemSelected;
    }

    /**
     * On success the loss timestamp is bumped, saved items reload and the saved-items tab is
     * highlighted; with nothing checked only a message appears.
     */
    private void editPrListItems() {
        boolean isItemSelected = updateSavedLineItems();
        if (isItemSelected) {
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            notifyDataChanged();
            setButtonHighlighted(_btnSavedItems);
        } else {
            Utils.showSuccessMessage(getActivity(), "No item is selected");
        }
    }

    /**
     * Soft-deletes every checked saved item, then refreshes the same way as editPrListItems; with
     * nothing checked a message is shown.
     */
    private void removeSavedPriceItems() {
        boolean isItemSelected = false;
        ArrayList<String> alChkBxSelectedItems = getSelectedLineItemIds();
        if (alChkBxSelectedItems != null && alChkBxSelectedItems.size() != 0) {
            for (String chkRow : alChkBxSelectedItems) {
                removeSavedPriceItems(chkRow);
            }
            isItemSelected = true;
        }
        if (isItemSelected) {
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            notifyDataChanged();
            setButtonHighlighted(_btnSavedItems);
        } else {
            Utils.showSuccessMessage(getActivity(), "No item is selected");
        }
    }

    /**
     * Saved item ids come from the checkbox tags; any error while reading them is printed and the
     * ids gathered so far are returned.
     */
    private ArrayList<String> getSelectedLineItemIds() {
        ArrayList<String> alIds = new ArrayList();
        try {
            for (CheckBox chkBox : ldPrSavedItems.checkBoxes()) {
                if (chkBox.isChecked()) {
                    alIds.add(StringUtil.toString(chkBox.getTag()));
                }
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return alIds;
    }

    /**
     * Soft delete: the row stays with ACTIVE '0' and a new UPDATE_DT, and the id is bound as a
     * parameter.
     */
    protected void removeSavedPriceItems(String chkRow) {
        StringBuilder saveQuery = new StringBuilder("UPDATE PRICING_SAVED_ITEMS");
        saveQuery.append(" SET ACTIVE='0',UPDATE_DT='" + StringUtil.getUTCTime2() + "' WHERE ID=?");
        DBHelper dbHelper = DBInitializer.getDbHelper();

        try {
            dbHelper.tryExecuteWithArgs(saveQuery.toString(), chkRow);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Reloads the saved-items panel from the database.
     */
    public void notifyDataChanged() {
        loadSavedPrItems((LinearLayout) _rootView.findViewById(R.id.LnLayoutSavedItems));
    }

    /**
     * Does nothing until a node is selected. Otherwise a new loader replaces the previous one, so
     * later reads of checkboxes and edit rows use this load's lists.
     */
    private void loadSavedPrItems(LinearLayout lnrTabLayout) {
        if (!StringUtil.isEmpty(_selectedTreeNodeId)) {
            TableRow tableRow = (TableRow) _rootView.findViewById(R.id.tableRowSvdItems);
            ldPrSavedItems = new LoadingPrListSavedItems(this, _selectedTemplateId, _selectedTreeNodeId, lnrTabLayout, tableRow);
            ldPrSavedItems.execute("");
        }
    }

    /**
     * Fills the category spinner with Select first and loads a category's items when a real
     * category is chosen. Example: choosing position 2 clears the item lists and loads
     * alPrCat.get(1). Any report of position 0 is ignored.
     */
    private void showPrCategoryItems() {
        ArrayAdapter<String> adapterCat = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlayout, loadCategories());
        adapterCat.setDropDownViewResource(R.layout.spinnerlayoutbackground);

        _spinCat.setAdapter(adapterCat);
        _spinCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (position > 0) {
                    clearAllRelativeItems();
                    loadCategoryDescription(alPrCat.get(position - 1).get_groupName());
                }

            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        setCurrentModule("Category");
    }

    /**
     * Empties all four parallel lists together so a new list starts aligned at index 0.
     */
    protected void clearAllRelativeItems() {
        checkBoxesPrItems().clear();
        tableRowsCat().clear();
        tableRowsItemsInput().clear();
        getPricingItemsToSave().clear();
    }

    /**
     * Category mode loads items for the category code, price list and template; any other mode
     * loads by reference. A non-empty list is handed to ViewLoader to build the rows; an empty one
     * clears the panel and shows 0.
     */
    private void loadCategoryDescription(String catCd) {
        if ("Category".equalsIgnoreCase(getCurrentModule())) {
            _alPricingItems = GenericDAO.getPricingItems1(catCd, "CatCode", _selectedPriceListId, _selectedTemplateId, 0f, 0f);
        } else {
            _alPricingItems = GenericDAO.getPricingItemsBasedOnRef(catCd);
        }
        if (_alPricingItems != null && _alPricingItems.size() != 0) {
            showItemCount(_alPricingItems.size());
            ViewLoader loader = new ViewLoader(this, _alPricingItems);
            loader.execute("");
        } else {
            _lnrPrItems.removeAllViews();
            showItemCount(0);
        }
    }

    /**
     * Rebuilds the item rows: each item adds a checkbox row and a hidden detail row, in item
     * order, so their indexes match the list passed in.
     */
    public <T extends PricingItems> void showPricingItems(ArrayList<T> alPrItems) {
        _lnrPrItems.removeAllViews();
        if (alPrItems != null && alPrItems.size() > 0) {
            _alEdtCalc = new ArrayList();
            _alEdtQty = new ArrayList();
            _alEdtPrice = new ArrayList();

            int iCnt = 0;
            for (T item : alPrItems) {
                tableRowsCat().add(addCatPrlItems(_lnrPrItems, item, iCnt, "RULEMACRO"));
                iCnt++;
            }

            int xcnt = 0;
            for (EditText edtTxtBxCalc : _alEdtCalc) {
                edtTxtBxCalc.setTag(_alEdtQty.get(xcnt));
                mCustomKeyboardWs.registerEditText(edtTxtBxCalc, 2);
                _alEdtQty.get(xcnt).setTag(edtTxtBxCalc);
                _alEdtPrice.get(xcnt).setTag(edtTxtBxCalc);
                numKeyBoard.registerEditText(_alEdtQty.get(xcnt), 2);
                numKeyBoard.registerEditText(_alEdtPrice.get(xcnt), 2);
                xcnt++;
            }
        }
    }

    /**
     * Lazily created list of the checkbox rows added for the current items.
     */
    ArrayList<TableRow> tableRowsCat() {
        if (alTableRowWsheet == null) {
            alTableRowWsheet = new ArrayList();
        }
        return alTableRowWsheet;
    }

    /**
     * Sets the add panel's mode string.
     */
    public void setCurrentModule(String mod) {
        this._currentMod = mod;
    }

    private String getCurrentModule() {
        return _currentMod;
    }

    /**
     * Returns the spinner labels, "Select" followed by one group name per category. Example:
     * categories A and B give [Select, A, B]; none gives [Select].
     */
    private String[] loadCategories() {
        alPrCat = GenericDAO.getPricingCategory(_selectedTemplateId);
        String[] arrCat = null;
        if (alPrCat != null && alPrCat.size() > 0) {
            arrCat = new String[alPrCat.size() + 1];
            arrCat[0] = "Select";
            int iCnt = 1;
            for (PricingCategory cat : alPrCat) {
                arrCat[iCnt] = cat.get_groupName();
                iCnt++;
            }
        } else {
            arrCat = new String[1];
            arrCat[0] = "Select";
        }
        return arrCat;
    }

    /**
     * Right-aligns a label, vertically centred, with fixed margins in its table row.
     */
    private void textViewLayout(TextView textViews) {
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 5, 7, 5);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        textViews.setLayoutParams(layoutParams);
    }
    /**
     * Item checkboxes, their detail rows and the items chosen for saving; the first two are
     * parallel to _alPricingItems.
     */
    private ArrayList<CheckBox> alChkBoxMacros;

    private ArrayList<TableRow> alTabRow;
    private ArrayList<PricingItems> alPrItemsToSave;

    /**
     * Stripe state shared by both row-background helpers; it is not reset between lists, so a new
     * list continues the alternation where the last one stopped.
     */
    private boolean isEven = true;

    /**
     * Notes buttons get fixed sizes from UIUtils.getConvertDpToPx for 80 and 50, with 5-pixel
     * margins.
     */
    private void buttonViewLayout(Button v) {
        TableRow.LayoutParams params = new TableRow.LayoutParams(UIUtils.getConvertDpToPx(getActivity(), 80.0F), UIUtils.getConvertDpToPx(getActivity(), 50.0F));
        params.setMargins(5, 5, 5, 5);
        v.setLayoutParams(params);

    }

    /**
     * Fills an already built row for a search result: the checkbox is tagged with the category and
     * item key and wired to onCheckedChanged, then the row is added and striped. Example: category
     * A, item B and description Fan give tag "A-B" and label "Fan [A-B]"; the bracket is left off
     * when either code is empty.
     */
    public <T extends PricingItems> TableRow addSearchedCatPrlItems(LinearLayout plist,
                                                                    T cat, int txt_id, String txt_size, TableRow _tableRow,
                                                                    ArrayList<TableRow> _dynamicRow, ArrayList<CheckBox> _alChk) {
        String comKey = cat.getCategoryCode() + "-" + cat.getItemCode();
        CheckBox chkBox = (CheckBox) _tableRow.findViewById(R.id.checkBox1);
        chkBox.setTag(comKey);
        chkBox.setOnCheckedChangeListener(this);
        _alChk.add(chkBox);
        String itemDesc = cat.getItemDescription();
        if (!StringUtil.isEmpty(cat._itemCd) && !StringUtil.isEmpty(cat._catCd))
            itemDesc = itemDesc + " [" + cat._catCd + "-" + cat._itemCd + "]";
        ((TextView) _tableRow.findViewById(R.id.textView1)).setText(itemDesc);

        UIUtils.addLinearLayout(plist, _tableRow);
        setTableRowBgForSearchItems(_tableRow);
        return _tableRow;
    }


    /**
     * Adds two rows for one item: a checkbox with the description, and a hidden detail row with
     * price, calculation, quantity, a blank label and a Notes button. saveItems,
     * pasteSelectedItems and setValuesToRespectiveLayout read detail-row children by position (1,
     * 3, 5, 6, 7), so the order in which fields are added here must not change. Returns the
     * checkbox row.
     */
    public <T extends PricingItems> TableRow addCatPrlItems(LinearLayout plist,
                                                            T cat, int txt_id, String txt_size) {

        DisplayMetrics dMetrics = UIUtils.getDisplayMetrics(getActivity());
        // The label width leaves 200 pixels of the screen width for the other columns.
        int labelWidth = dMetrics.widthPixels - 200;

        TableRow tableRow1 = new TableRow(getActivity());
        TableRow tableRow2 = new TableRow(getActivity());
        // The detail row is registered before its checkbox so both end up at the same index in
        // their lists.
        tableRowsItemsInput().add(tableRow2);
        UIUtils.setTableRowLayout(tableRow1);
        UIUtils.setTableRowLayout(tableRow2);

        String comKey = cat.getCategoryCode() + "-" + cat.getItemCode();
        CheckBox chkBox = UIUtils.addCheckBoxToList(tableRow1, this, comKey,
                StringUtil.toString(txt_id),
                50, 1);

        chkBox.setOnCheckedChangeListener(this);
        checkBoxesPrItems().add(chkBox);
        String itemDesc = cat.getItemDescription();
        if (!StringUtil.isEmpty(cat._itemCd) && !StringUtil.isEmpty(cat._catCd))
            itemDesc = itemDesc + " [" + cat._catCd + "-" + cat._itemCd + "]";
        UIUtils.addListTextFirstItem(tableRow1, this, itemDesc,
                StringUtil.toString(txt_id),
                dMetrics.widthPixels - 250, 1);

        TextView price1 = UIUtils.addListTextItem(tableRow2, this, "Price", labelWidth, 7);
        textViewLayout(price1);
        EditText ed2 = UIUtils.addEditTextToList(tableRow2, this, "Price", labelWidth, 7);
        ed2.setFocusable(true);
        TextView calc2 = UIUtils.addListTextItem(tableRow2, this, "Calculation", labelWidth, 7);
        textViewLayout(calc2);
        // Calculation width is labelWidth - labelWidth / 8 * 4 plus Utils.convertDpeqvPix for 40,
        // with integer division. Example: a 1200-pixel screen gives labelWidth 1000, 1000 / 8 * 4
        // = 500, so the width is 500 pixels plus the converted 40.
        EditText et1Calc = UIUtils.addEditTextToList(tableRow2, this, "Calculation",
                labelWidth - labelWidth / 8 * 4 + Utils.convertDpeqvPix(getActivity(), 40), 2);
        et1Calc.setFocusable(true);
        // Plain text without suggestions, so formulas are typed without the keyboard changing
        // them.
        et1Calc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        TextView qty2 = UIUtils.addListTextItem(tableRow2, this, "Quantity", labelWidth, 7);
        textViewLayout(qty2);
        EditText et2QtyVal = UIUtils.addEditTextToList(tableRow2, this, "Quantity", labelWidth, 7);

        TextView len = UIUtils.addListTextItem(tableRow2, this, "", labelWidth, 7);
        textViewLayout(len);
        et2QtyVal.setFocusable(true);
        et1Calc.setTag(et2QtyVal);
        mCustomKeyboardWs.registerEditText(et1Calc, 2);
        et2QtyVal.setTag(et1Calc);
        numKeyBoard.registerEditText(et2QtyVal, 2);
        numKeyBoard.registerEditText(ed2, 2);
        ed2.setTag(et1Calc);

        // The notes button tag is the item index as text; it is the key the notes are stored under
        // in _hMapNotes.
        Button btnNotes = UIUtils.addButtonsOnTableRow(tableRow2, this, "Notes", StringUtil.toString(txt_id),
                labelWidth, 7);
        buttonViewLayout(btnNotes);
        btnNotes.setTextAppearance(getActivity(), R.style.btnbackgroundedittextStyle);
        btnNotes.setBackgroundResource(R.drawable.transchkbtn);

        // The caption is underlined to look like a link; a failure leaves the plain text.
        try {
            String content = btnNotes.getText().toString();

            SpannableString content1 = new SpannableString(content);

            content1.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            btnNotes.setText(content1);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Before the notes popup opens, the keyboard of the current panel is hidden and the
        // quantity is refreshed from the calculation.
        btnNotes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_selectedLayoutIndex != 0) {
                            mCustomKeyboardWs.hideCustomKeyboard();
                        } else {
                            mCustomKeyboard.hideCustomKeyboard();
                        }

                        setComputedValueToRelativeField(et1Calc, et2QtyVal, et1Calc.getText().toString());
                    }
                });

                Button chk = (Button) arg0;
                NotesPopup notes = new NotesPopup(CustomPricingHome.this,
                        chk.getTag().toString(), "", "Add");
                notes.show();
                notes.setCanceledOnTouchOutside(false);
                notes.setCancelable(false);
            }
        });

        UIUtils.addTableRow(plist, tableRow1);
        UIUtils.addTableRow(plist, tableRow2);

        // The detail row stays hidden until its checkbox is checked.
        tableRow2.setVisibility(View.GONE);

        setTableRowBackground(tableRow1, tableRow2);
        return tableRow1;
    }

    /**
     * Alternates the two stripe backgrounds on single search rows.
     */
    private void setTableRowBgForSearchItems(TableRow row) {
        if (isEven) {
            row.setBackgroundResource(R.drawable.gridrepeater0);
            isEven = false;
        } else {
            row.setBackgroundResource(R.drawable.grid_repeater);
            isEven = true;
        }
    }

    /**
     * Stripes a checkbox row and its detail row together so the pair shares one shade.
     */
    private void setTableRowBackground(TableRow row1, TableRow row2) {
        if (isEven) {
            row1.setBackgroundResource(R.drawable.gridrepeater0);
            row2.setBackgroundResource(R.drawable.gridmidcolor0);
            isEven = false;
        } else {
            row1.setBackgroundResource(R.drawable.grid_repeater);
            row2.setBackgroundResource(R.drawable.gridmidrepcolor);
            isEven = true;
        }

    }

    private ArrayList<CheckBox> checkBoxesPrItems() {
        if (alChkBoxMacros == null) {
            alChkBoxMacros = new ArrayList<CheckBox>();
        }
        return alChkBoxMacros;
    }

    ArrayList<TableRow> tableRowsItemsInput() {
        if (alTabRow == null) {
            alTabRow = new ArrayList<TableRow>();
        }
        return alTabRow;
    }


    private ArrayList<PricingItems> getPricingItemsToSave() {
        if (alPrItemsToSave == null) {
            alPrItemsToSave = new ArrayList<PricingItems>();
        }
        return alPrItemsToSave;
    }

    /**
     * Saves checked search results. A checked box's tag is the detail row inflated in
     * onCheckedChanged, and that row's tag is the item; LOSS rows are saved under the loss id,
     * others under the node. The screen then always switches to saved items, even when nothing was
     * checked.
     */
    private void saveSearchItems() {
        ArrayList<CheckBox> alChk = checkBoxesPrItems();
        if (alChk == null || alChk.size() == 0) return;
        TableRow tableRow;
        PricingItems prItems;
        String qty, price, notes, unitvalue;

        Button btnNotes;

        for (CheckBox chk : alChk) {
            if (chk.isChecked()) {
                tableRow = (TableRow) chk.getTag();
                if (tableRow != null) {
                    prItems = (PricingItems) tableRow.getTag();
                    if (prItems != null) {
                        // Child 1 is read as price, child 5 as unit value, child 3 as quantity and
                        // child 7 as the notes button, the same positions saveItems uses.
                        price = ((EditText) tableRow.getChildAt(1)).getText().toString();
                        unitvalue = ((EditText) tableRow.getChildAt(5)).getText().toString();
                        qty = ((EditText) tableRow.getChildAt(3)).getText().toString();
                        qty = StringUtil.toString(qty);
                        btnNotes = (Button) tableRow.getChildAt(7);
                        String note = btnNotes.getTag().toString();
                        notes = StringUtil.toString(loadHashMap().get(note));
                        if ("LOSS".equalsIgnoreCase(getParentType())) {
                            GenericDAO.savePrItems(prItems, Utils.getKeyValue("LOSSID"), _selectedTemplateId,
                                    getParentType(), price, unitvalue, StringUtil.toString(notes), "", qty);
                        } else {
                            GenericDAO.savePrItems(prItems, _selectedTreeNodeId, _selectedTemplateId,
                                    getParentType(), price, unitvalue, StringUtil.toString(notes), "", qty);
                        }
                    }
                }
            }
        }

        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
        setButtonHighlighted(_btnSavedItems);
        showLayout(0);
        setCurrentModule("");
    }

    /**
     * Saves checked category items, reading values by index from the detail rows. It returns false
     * with no node or no checkboxes, and false with a None selected message when no checked box
     * had a row.
     */
    private boolean saveItems() {
        if (StringUtil.isEmpty(_selectedTreeNodeId)) {
            return false;
        }

        ArrayList<CheckBox> alChk = checkBoxesPrItems();
        if (alChk == null || alChk.size() == 0) return false;
        TableRow tableRow;
        PricingItems prItems;
        boolean isSuccess = false;
        String qty, price, notes, unitvalue;
        Button btnNotes;
        int len = 0;
        for (CheckBox chk : alChk) {
            if (chk.isChecked()) {
                prItems = _alPricingItems.get(len);
                tableRow = tableRowsItemsInput().get(len);
                if (tableRow != null) {
                    tableRow.setVisibility(View.VISIBLE);
                    isSuccess = true;
                    price = ((EditText) tableRow.getChildAt(1)).getText().toString();
                    unitvalue = ((EditText) tableRow.getChildAt(5)).getText().toString();
                    qty = ((EditText) tableRow.getChildAt(3)).getText().toString();
                    qty = StringUtil.toString(qty);
                    btnNotes = (Button) tableRow.getChildAt(7);
                    String note = btnNotes.getTag().toString();
                    notes = StringUtil.toString(loadHashMap().get(note));

                    if ("LOSS".equalsIgnoreCase(getParentType())) {
                        GenericDAO.savePrItems(prItems, Utils.getKeyValue("LOSSID"), _selectedTemplateId,
                                getParentType(), price, unitvalue, StringUtil.toString(notes), "", qty);
                    } else {
                        GenericDAO.savePrItems(prItems, _selectedTreeNodeId, _selectedTemplateId,
                                getParentType(), price, unitvalue, StringUtil.toString(notes), "", qty);
                    }
                }
            }
            len++;
        }

        if (!isSuccess) Utils.showToast(getActivity(), "None selected.");
        return isSuccess;
    }

    /**
     * Search mode saves through the detail rows kept in checkbox tags; other modes go through
     * indexes and switch panels only when something was saved.
     */
    private void savePrListItems() {
        if ("Search".equalsIgnoreCase(getCurrentModule())) {
            saveSearchItems();
        } else {
            boolean isSuccess = saveItems();
            if (isSuccess) {
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                setButtonHighlighted(_btnSavedItems);
                showLayout(0);
                setCurrentModule("");
            }
        }
    }

    /**
     * Classifies the selected node: LOSS when it is a loss record, LEVEL when it is a dry level,
     * and AREA for anything else, including an id that matches neither. An empty id shows a prompt
     * but still runs the lookups.
     */
    private String getParentType() {
        if (StringUtil.isEmpty(_selectedTreeNodeId))
            Utils.showToast(getActivity(), "Please select a node.");

        if (GenericDAO.getLoss(_selectedTreeNodeId, "1") != null) {
            return "LOSS";
        }
        return GenericDAO.getDryLevel(_selectedTreeNodeId) != null ? "LEVEL" : "AREA";
    }


    /**
     * Fills a detail row with the default price list's price, unit value and unit for the item at
     * position. For the Water Mitigation template the spinner decides between the Relay and
     * Default lookups; other templates pass their name. With no default price list only a message
     * is shown.
     */
    private void setValuesToRespectiveLayout(TableRow tableRow, int position) {
        String assignedClntId = GenericDAO.getDefaultCustomPriceListId();
        CustomPriceListItems customPriceListItems;
        if (!StringUtil.isEmpty(assignedClntId)) {
            if ("Water Mitigation".equalsIgnoreCase(_selectedTemplateName)) {
                // The spinner's selection is read even in search mode, where the spinner is
                // hidden.
                if ("Relay".equalsIgnoreCase(_spinCat.getSelectedItem().toString())) {
                    customPriceListItems = GenericDAO.getPricingItemsWithUnitValue(_selectedTreeNodeId, getParentType(),
                            _alPricingItems.get(position), assignedClntId, "Relay");
                } else {
                    customPriceListItems = GenericDAO.getPricingItemsWithUnitValue(_selectedTreeNodeId, getParentType(),
                            _alPricingItems.get(position), assignedClntId, "Default");
                }

            } else {
                customPriceListItems = GenericDAO.getPricingItemsWithUnitValue(_selectedTreeNodeId, getParentType(),
                        _alPricingItems.get(position), assignedClntId, _selectedTemplateName);
            }
            if (customPriceListItems != null) {
                EditText priceValue1 = (EditText) tableRow.getChildAt(1);
                EditText unitValue1 = (EditText) tableRow.getChildAt(5);
                priceValue1.setText(customPriceListItems.get_price());
                unitValue1.setText(customPriceListItems.get_unitVal());
                // A unit label gets a leading space; with no unit the label is made invisible but
                // keeps its space, so the columns stay aligned.
                TextView u1 = (TextView) tableRow.getChildAt(6);
                if (!StringUtil.isEmpty(customPriceListItems.get_itemUnit()))
                    u1.setText(" " + customPriceListItems.get_itemUnit());
                else {
                    u1.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            Utils.showSuccessMessage(getActivity(), "Please select a PriceList to proceed");
        }
    }


    /**
     * Only warns when the template has no mapped forms; nothing is opened here.
     */
    private void showTemplates() {
        ArrayList<WoAuthType> authTypes = GenericDAO
                .getMappedTemplateNames(_selectedTemplateId);
        if (authTypes == null || authTypes.size() < 1) {
            Utils.showToast(getActivity(), "No forms found to sign");
        }
    }

    /**
     * Renders the work authorization when _woAuthId is set, which showTotals or another
     * setWorkAuthId call must have done; without it a message is shown and the WebView is left as
     * it was.
     */
    public void showSignaturePage() {
        _btnChangeOrder.setVisibility(View.GONE);
        ArrayList<WoAuthType> authTypes = GenericDAO
                .getMappedTemplateNames(_selectedTemplateId);

        if (authTypes != null)
            authTypes.size();
        if (!StringUtil.isEmpty(_woAuthId)) {
            _wViewHtml = (NoSuggestionsWebView) _rootView.findViewById(R.id.psywebview);
            _wViewHtml.clearCache(true);
            _wViewHtml.clearHistory();
            initializeWebView();
        } else {
            _btnChangeOrder.setVisibility(View.GONE);
            Utils.showToast(getActivity(), "No related documents found to sign.");
        }
    }
	/**
	 * Adjustment panel state, parallel by group: checkbox i, title row i, data row i and
	 * adjustment id i in _alAdIdNbs all describe the same adjustment.
	 */
	private ArrayList<CheckBox> alChkBoxLAdjust;
	private ArrayList<EditText> alEditTextLAdjust;
	private ArrayList<TableRow> alTableRowTitle;
	private ArrayList<TableRow> altableRowsData;
	
	private LinearLayout _tl3;

	public HashMap<String, String> _hMapNotes;

	/**
	 * Adjustment ids in display order, one per title row.
	 */
	ArrayList<String> _alAdIdNbs=new ArrayList<String>();
	/**
	 * Dynamically add Title for Adjustment Item Area Dynamically add details
	 * from DB
	 * */
	private void addAdjustmentToTableRows() {

		
		// Adjustment rows arrive flat, consecutive entries with the same id forming one group. A
		// title row with checkbox, name and notes button, plus an empty data row, starts at the
		// first entry and whenever the id changes; each entry then adds its fields to the group's
		// data row. Example: ids A, A, B give two groups, and A's data row holds two parameters.
		MyTouchListener touchListener = new MyTouchListener(this);
		_tl3 = (LinearLayout) _rootView.findViewById(R.id.tlList);
		_tl3.removeAllViews();
		_tl3.setVisibility(View.VISIBLE);
		clearAllTableRowsData();
		ArrayList<LossAdjustement> adjustments = loadCustomLossAdjustMents();
		TableRow tableRowTitle = null;
		String currentAdjustmentId = null;
		TableRow tableRowData = null;
		int i = 0;
		DisplayMetrics metrics = UIUtils.getDisplayMetrics(getActivity());
		int width = metrics.widthPixels;
		int rlWidth = width - 200;

		if (adjustments != null) {
			_alAdIdNbs = new ArrayList<String>();
			// The notes map is rebuilt with each adjustment id and its stored notes; a
			// LinkedHashMap keeps the load order.
			_hMapAdjNotes= new LinkedHashMap<String, String>();
			for (LossAdjustement obj : adjustments) {
				_hMapAdjNotes.put(obj.get_adjIdNb(), GenericDAO.getCustomAdjustMentNotes(obj.get_adjIdNb(), _selectedTemplateId, Utils.getKeyValue("LOSSID")));
				if (i==0) {
					_alAdIdNbs.add(obj.get_adjIdNb());
					currentAdjustmentId = obj.get_adjIdNb();
					tableRowTitle = new TableRow(getActivity());
					tableRowData = new TableRow(getActivity());
					tableRowsTitle().add(tableRowTitle);
					tableRowsAdjData().add(tableRowData);
					UIUtils.setTableRowLayout(tableRowData);

					CheckBox c = UIUtils.addCheckBoxToList(tableRowTitle, this,
							"", StringUtil.toString(Integer.valueOf(this.i)),
							50,Gravity.LEFT);
					// The box starts checked when the adjustment was saved for this template
					// before.
					if (isAdjusmentSaved(obj.get_adjIdNb())) {
						c.setChecked(true);
					}
					checkBoxesLossAdjust().add(c);
					UIUtils.addListTextTitle(tableRowTitle, this,
							adjustments.get(i).get_adjName() + " ("+ adjustments.get(i).get_adjDesc()+" )", width - 20,Gravity.LEFT);
					Button notesBtn=UIUtils.addButtonsOnTableRow(tableRowTitle, this, "Notes",adjustments.get(i).get_adjIdNb(), 240,Gravity.LEFT);
					notesBtn.setOnClickListener(Button_OnClick);
				   String notes=GenericDAO.getCustomAdjustMentNotes(obj.get_adjIdNb(), _selectedTemplateId, Utils.getKeyValue("LOSSID"));
				   // The notes icon shows whether notes are stored.
				   setButtonStateAvlonNotes(notesBtn, notes);
				}
				// A new title row starts whenever the adjustment id changes
				if (!currentAdjustmentId.equalsIgnoreCase(obj.get_adjIdNb())) {
					_alAdIdNbs.add(obj.get_adjIdNb());
					currentAdjustmentId = obj.get_adjIdNb();

					tableRowTitle = new TableRow(getActivity());
					tableRowData = new TableRow(getActivity());
					this.tableRowsTitle().add(tableRowTitle);
					tableRowsAdjData().add(tableRowData);
					UIUtils.setTableRowLayout(tableRowData);
					CheckBox c = UIUtils.addCheckBoxToList(tableRowTitle, this,
							"", StringUtil.toString(Integer.valueOf(this.i)),
							50,Gravity.LEFT);
					if (isAdjusmentSaved(obj.get_adjIdNb())) {
						c.setChecked(true);
					}
					checkBoxesLossAdjust().add(c);
					UIUtils.addListTextTitle(tableRowTitle, this,
							adjustments.get(i).get_adjName()+" ("+adjustments.get(i).get_adjDesc()+" )", width - 20,Gravity.LEFT);
					Button notesBtn=UIUtils.addButtonsOnTableRow(tableRowTitle, this, "Notes",adjustments.get(i).get_adjIdNb(), 240,Gravity.LEFT);
					 notesBtn.setOnClickListener(Button_OnClick);
					 String notes=GenericDAO.getCustomAdjustMentNotes(obj.get_adjIdNb(), _selectedTemplateId, Utils.getKeyValue("LOSSID"));
					 setButtonStateAvlonNotes(notesBtn, notes);
				}
				
				// Predefined values are shown as underlined text that opens ShowAdjustmentPopup.
				// The caption decides the prefix: "$" for Fixed and Each Additional, "@ $ " for
				// RATE, and the caption itself otherwise; Each Additional also gets a trailing
				// "for" label and For gets its unit.
				if (obj.isPredefined()) {
					if ("Fixed".equalsIgnoreCase(obj.get_adjCaption())) {
						UIUtils.addListTextItem(tableRowData, this, "$", 10,1);
					} 
					
					else if ("Each Additional".equalsIgnoreCase(obj.get_adjCaption())) {
						UIUtils.addListTextItem(tableRowData, this, "$", 10,1);
					}
					else if ("RATE".equalsIgnoreCase(obj.get_adjCaption())) {
						UIUtils.addListTextItem(tableRowData, this, "@ $ ", rlWidth,8);
					}
					
					else
					UIUtils.addListTextItem(tableRowData, this,obj.get_adjCaption(), rlWidth,8);
					TextView tvLink = UIUtils.addListTextItem(tableRowData, this,obj.get_adjValue(), rlWidth,8);
					
					if ("Each Additional".equalsIgnoreCase(obj.get_adjCaption())) {
						UIUtils.addListTextItem(tableRowData, this, "for "+obj.get_adjCaption(), rlWidth,8);
					} 
					else if("RATE".equalsIgnoreCase(obj.get_adjCaption())){
						}
					
					tvLink.setTextAppearance(getActivity(),	R.style.tableheaderequipforfitem);
					SpannableString content = new SpannableString(obj.get_adjValue());
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
					tvLink.setText(content);
					// The parameter guid as tag marks this text as a value;
					// saveLossAdjustmentsDetails saves tagged views and skips untagged labels.
					tvLink.setTag(obj.get_paramsGuId());
					
					tvLink.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
	                       FragmentActivity activity=	getActivity();
	                       String value=StringUtil.toString(tvLink.getText());
							new ShowAdjustmentPopup(activity,tvLink,value).show();
						}
					});
					if ("For".equalsIgnoreCase(obj.get_adjCaption())) {
						UIUtils.addListTextItem(tableRowData, this, obj.get_adjUnit(), rlWidth,8);
					}

				} else {
					
					// Editable values get an EditText, followed by a unit label when there is a
					// unit.
					EditText et=null;
					if (!StringUtil.isEmpty(obj.get_adjUnit())) {
						 et = UIUtils.addEditTextValueToList(
								tableRowData, this, obj.get_adjValue(), "",
								rlWidth,8);
						UIUtils.addListTextItem(tableRowData, this,
								obj.get_adjUnit(), rlWidth,8);
					} else {
						 et = UIUtils.addEditTextValueToList(
								tableRowData, this, obj.get_adjValue(), "",
								rlWidth,4);
					}
					et.setTag(obj.get_paramsGuId());
					// Not focusable, so the soft keyboard stays closed; the touch listener opens
					// the calculator instead.
					et.setFocusable(false);
					et.setOnTouchListener(touchListener);
					editTextLossAdjustValue().add(et);
				}
				i++;
			}

			// Title and data rows are added in pairs, so each group's data row sits right under
			// its title.
			for (int j = 0; j < tableRowsTitle().size(); j++) {
				UIUtils.addTableRow(_tl3, tableRowsTitle().get(j));
				UIUtils.addTableRow(_tl3, tableRowsAdjData().get(j));
			}
		} else {
			// A null list shows a single message row instead.
			TableRow tableRow = new TableRow(getActivity());
			UIUtils.addListTextItem(tableRow, this,"No items found for selected template",	rlWidth, 1);
			_tl3.addView(tableRow);
		}
	}
	/**
	 * Sets the notes button icon to the saved or the not-saved picture depending on whether notes
	 * exist.
	 */
	public void setButtonStateAvlonNotes(Button b,String notes)
	{
		Drawable dr=null;
		if (StringUtil.isEmpty(notes)) {
			dr=getResources().getDrawable(R.drawable.pretemplatenotsaved);
		}
		else
		{
			dr=getResources().getDrawable(R.drawable.prtemplatesaved);
		}
		b.setCompoundDrawablesWithIntrinsicBounds(dr,null,null,null);
		
	}
	/**
	 * Special pricing asks for the SPECIAL kind of adjustments, otherwise for an empty kind.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<LossAdjustement> loadCustomLossAdjustMents() {
		Loss loss=GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		if (_isSplPriceSelected) {	
			return GenericDAO.getLossCustomAdjustments(
					loss.get_guid_tx(), _selectedTemplateId,"SPECIAL");	
		} else
			return GenericDAO.getLossCustomAdjustments(
					loss.get_guid_tx(), _selectedTemplateId,"");
		
	}
	private void clearAllTableRowsData() {
		tableRowsTitle().clear();
		tableRowsAdjData().clear();
	}

	private ArrayList<TableRow> tableRowsTitle() {
		if (alTableRowTitle == null) {
			alTableRowTitle = new ArrayList<TableRow>();
		}
		return alTableRowTitle;
	}

	private ArrayList<TableRow> tableRowsAdjData() {
		if (altableRowsData == null) {
			altableRowsData = new ArrayList<TableRow>();
		}
		return altableRowsData;
	}

	/**
	 * True when any saved adjustment rows exist for this id and template.
	 */
	private boolean isAdjusmentSaved(String adjId) {
		return GenericDAO.getSavedLossCustomAdjustments(adjId,_selectedTemplateId).size() > 0;
	}

	private ArrayList<CheckBox> checkBoxesLossAdjust() {
		if (alChkBoxLAdjust == null) {
			alChkBoxLAdjust = new ArrayList<CheckBox>();
		}
		return alChkBoxLAdjust;
	}

	private ArrayList<EditText> editTextLossAdjustValue() {
		if (alEditTextLAdjust == null) {
			alEditTextLAdjust = new ArrayList<EditText>();
		}
		return alEditTextLAdjust;
	}

	/**
	 * Loss Adjustment Custom Template Code
	 */
	private void saveLossAdjustmentsDetails() {
		// Walks the adjustment checkboxes by index; _alAdIdNbs and the data rows were built in the
		// same order, so i finds the matching id and row. Each tagged field adds its text and
		// parameter guid to two parallel lists, then createRow saves or deactivates the group, and
		// finally the totals panel opens.
		int i = 0;
		for (CheckBox cb : checkBoxesLossAdjust()) {
			ArrayList<String> alValues = new ArrayList<String>();
			ArrayList<String> alParamIdTx = new ArrayList<String>();
			String adjId = _alAdIdNbs.get(i);
			if (tableRowsAdjData() != null) {
				TableRow tableRow = tableRowsAdjData().get(i);
				for (int j = 0; j < tableRow.getChildCount(); j++) {
					View tv = tableRow.getChildAt(j);
					// EditText is tested before TextView, and CheckBox before TextView, because
					// both are TextView subclasses; the order keeps each in its own branch.
					if (tv instanceof EditText) {
						EditText et = (EditText) tv;
						String value = et.getText().toString();
						String paramId = et.getTag().toString();
						alValues.add(value);
						alParamIdTx.add(paramId);
					} else if (tv instanceof CheckBox) {
						continue;
					} else if (tv instanceof TextView) {						
						try {
							TextView et = (TextView) tv;
							// Plain labels carry no tag and are skipped.
							if (et.getTag() == null)
								continue;
							String value = et.getText().toString();
							String paramId = et.getTag().toString();
							alValues.add(value);
							alParamIdTx.add(paramId);
							
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
			createRow(alValues, alParamIdTx, adjId, cb.isChecked());
			i++;
		}
		setButtonHighlighted(_btnTotals);
		showLayout(3);
	}

	/**
	 * A checked adjustment is saved active; an unchecked one is saved with status 0 only if it
	 * exists already, so never-saved unchecked adjustments write nothing.
	 */
	private void createRow(ArrayList<String> alValues,
			ArrayList<String> alParamId, String adjId, boolean checked) {	
		String notes=getAdjNotes(adjId);
		if (checked) {
			saveInLossAdjustmentDetails(alValues, alParamId, adjId,notes, "1");
		} else {
			if (!isExists(adjId)) {
				return;
			}
			saveInLossAdjustmentDetails(alValues, alParamId, adjId,notes, "0");
		}

	}
	/**
	 * Notes come from the map filled when the panel was built; an id with no entry yields null
	 * from the map, not an empty string.
	 */
	private String getAdjNotes(String adjId) {					
		if (getMapAdjNotes()!=null) {
			try {
				return getMapAdjNotes().get(adjId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return "";
	
	}
	
	/**
	 * Lazily created map of adjustment id to notes, shared with NotesPopupForAdjustment.
	 */
	public LinkedHashMap<String, String> getMapAdjNotes() {
		if (_hMapAdjNotes==null) {
			_hMapAdjNotes=new LinkedHashMap<String, String>();
		}
		return _hMapAdjNotes;
	}
	
	
	
	private LinkedHashMap<String, String> _hMapAdjNotes;

	
	private boolean isExists(String adjId) {
		
		return GenericDAO.isAdjustSavedInTable(adjId, _selectedTemplateId);
	}

	/**
	 * Writes the adjustment header and then one detail row per value; values and parameter ids are
	 * parallel lists. A detail row that exists for the loss, adjustment, header and parameter is
	 * updated with update stamps; otherwise a new one is inserted with creation stamps.
	 */
	private void saveInLossAdjustmentDetails(ArrayList<String> alValues,
			ArrayList<String> paramId, String adjId,String adjNotes, String status) {
		String parentId = insertIntoCustomLossAdjust(adjId,adjNotes, status);
		// An empty id means the header insert failed, so no details are written.
		if (StringUtil.isEmpty(parentId)) {
			return;
		}
		ArrayList<String> alAdjGuid = new ArrayList<String>();
		Loss loss=GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		int i = 0;
		for (String val : alValues) {
			String gUid = GenericDAO.getAdjustmentDetailsGuid(
					loss.get_loss_id_nb(),
					adjId, parentId,paramId.get(i));
			boolean flag = true;
			if (StringUtil.isEmpty(gUid)) {
				gUid = StringUtil.getGuid();
				flag = false;
			}
			ContentValues cValues = new ContentValues();
			cValues.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
			cValues.put("ADJ_ID_NB", adjId);
			cValues.put("PARAM_ID_TX", paramId.get(i));
			cValues.put("PARENT_ID_TX", parentId);
			cValues.put("VALUE_DC", val);
			cValues.put("GUID_TX", gUid);
			cValues.put("ACTIVE", status);
			if (!flag) {
				cValues.put("CREATION_DT", StringUtil.getUTCTime2());
				cValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			} else {

				cValues.put("UPDATE_DT", StringUtil.getUTCTime2());
				cValues.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			}
			DBHelper p = DBInitializer.getDbHelper();
			if (flag) {
				p.updateRow2("LOSS_ADJUSTMENT_DETAILS", cValues,
						"GUID_TX=?", gUid);
			} else {
				try {
					SQLiteStatement ins = DBInitializer
							.getDbHelper()
							.db
							.compileStatement(
									"INSERT INTO LOSS_ADJUSTMENT_DETAILS(LOSS_GUID,ADJ_ID_NB,PARAM_ID_TX,PARENT_ID_TX,VALUE_DC,GUID_TX,ACTIVE,CREATION_DT,CREATION_USER_ID) VALUES(?,?,?,?,?,?,?,?,?)");
					ins.clearBindings();
					ins.bindString(1, Utils.getKeyValue("LOSSID"));
					ins.bindString(2, adjId);
					ins.bindString(3, paramId.get(i));
					ins.bindString(4, parentId);
					ins.bindString(5, val);
					ins.bindString(6, gUid);
					ins.bindString(7, "1");
					ins.bindString(8, StringUtil.getUTCTime2());
					ins.bindString(9, SupervisorInfo.supervisor_id);
					try { ins.executeInsert(); } finally { ins.close(); }
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			i++;
		}
	}

	/**
	 * Reuses the stored header guid for this adjustment and template, or makes one, and writes the
	 * header with INSERT OR REPLACE. LOSS_ADJ_ID_NB is the current time in milliseconds, VALUE_DC
	 * is empty and RATE_DC is 0.0. Returns the guid, or an empty string when the insert throws.
	 */
	private String insertIntoCustomLossAdjust(String adjId,String adjNotes, String active) {
		String adjGuid = GenericDAO.getCustomLossAdjustmentGuId(adjId,_selectedTemplateId);		
		if (StringUtil.isEmpty(adjGuid)) {
			adjGuid = StringUtil.getGuid();
		}
		String[] params={""+Calendar.getInstance().getTimeInMillis(),adjId,""
				,StringUtil.getUTCTime2(),SupervisorInfo.supervisor_id
				,adjGuid,"0.0",active,_selectedTemplateId
				,adjNotes,Utils.getKeyValue("LOSSID")};
		try {		
			DBInitializer
					.getDbHelper()
					.insertWithArgs("INSERT OR REPLACE INTO LOSS_CUSTOM_ADJUSTMENT(LOSS_ADJ_ID_NB,ADJ_ID_NB,VALUE_DC,CREATION_DT,CREATION_USER_ID,GUID_TX,RATE_DC,ACTIVE,PRICING_TEMP_ID,ADJ_NOTES,LOSS_GUID) VALUES(?,?,?,?,?,?,?,?,?,?,?)",params);
		} catch (Throwable t) {
			t.printStackTrace();
			return "";
		}
		return adjGuid;
	}

	/* Here clear all local Lists */
	private void clearAllList() {
		// Empties the adjustment checkboxes, value fields and notes map before a rebuild.
		checkBoxesLossAdjust().clear();
		editTextLossAdjustValue().clear();
		getMapAdjNotes().clear();
	}

	/**
	 * Stores notes under a row key; the save and paste methods read them back by the notes button
	 * tag.
	 */
	public void loadNotes(String noteTitle, String notes) {
		loadHashMap().put(noteTitle, notes);

	}

	private HashMap<String, String> loadHashMap() {
		if (_hMapNotes == null) {
			_hMapNotes = new HashMap<String, String>();
		}
		return _hMapNotes;
	}
	/**
	 * Shows the default price list's name as an underlined link. Without a default, the first
	 * price list for the loss zip code and franchise is saved as default by saveEntry and shown;
	 * with none found the caption becomes "--".
	 */
	public void setpriceListName() {
	
       String prListId=GenericDAO.getDefaultCustomPriceListId();
		
       if (!StringUtil.isEmpty(prListId)) {			
    	   String htmlText="Price List: "+"<b><font color='#B5B0B0'><u>"+GenericDAO.getPriceListsName(prListId)+"</u></font></b>";
   		_tvPrName.setText(Html.fromHtml(htmlText));
		
		_selectedPriceListId=prListId;
		}
		
		else
		{		
			Loss loss=GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
			ArrayList<PriceLists> alPrLst=GenericDAO.getCustomPriceListsIdUpdate(getZipCodeValue(loss.get_address_zip_cd()),
					loss.get_franid());
			if (alPrLst==null) {
				_tvPrName.setText("--");
				Utils.showSuccessMessage(getActivity(), "PriceLists not found!");
				return;
			}
			saveEntry();
			// The id is taken from the same first list entry that saveEntry stored.
			_selectedPriceListId=alPrLst.get(0).get_prlId();
			String htmlText="Price List: "+"<b><font color='#B5B0B0'><u>"+alPrLst.get(0).get_prlName()+"</u></font></b>";
	   		_tvPrName.setText(Html.fromHtml(htmlText));
		}
	}
	@Override
	   public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);

	        // Reapplies layout parameters after a rotation or another configuration change.
	        setLayoutParams();
	    }
	/**
	 * Dry-area checks use _selectedId, not the tree node id.
	 */
	private boolean isDryArea() {
		return GenericDAO.getDryArea(_selectedId, "1") != null;
	}	
	
	/**
	 * When a linked field gains focus in a dry area, its partner is refilled. Example: focusing
	 * quantity, whose tag is the calculation field, passes that calculation field; its own tag is
	 * quantity, so quantity receives getAttQty of the calculation text. The keyboard of the
	 * current panel is then hidden.
	 */
	@Override
	public void onFocusChange(View v, boolean focusedGained) {
		if (focusedGained) {
			EditText editField = (EditText) v;
			EditText relFieldEt = (EditText) editField.getTag();
			if(focusedGained){
				if(isDryArea())
					setComputedValueToRelativeField(relFieldEt, relFieldEt.getText().toString());
				if(_selectedLayoutIndex!=0)
					mCustomKeyboardWs.hideCustomKeyboard();
				else
				mCustomKeyboard.hideCustomKeyboard();
			}
		}
	}
	/**
	 * Looks up the quantity for the field's text in the current area and writes it to the field
	 * stored in the tag, selecting it so the next keystroke replaces it. An empty value changes
	 * nothing.
	 */
	protected void setComputedValueToRelativeField(EditText dryFieldEt,	String computedValue) {
		if(StringUtil.isEmpty(computedValue))
			return;
		EditText relFieldEt = (EditText) dryFieldEt.getTag();
		String eqLen = String.valueOf(GenericDAO.getAttQty(
				dryFieldEt.getText().toString(), _selectedId));
		relFieldEt.setText(eqLen);

		relFieldEt.selectAll();
	}
    /**
     * HTML of the work authorization page being built; showTemplateData rewrites it step by step
     * before loading it.
     */
    private String _html;
    /**
     * Static, so every instance shares it; it selects the stored template version that is read and
     * written for the form.
     */
    public static int storeVersionNum;
    private ArrayList<String> areaParamCodes;
    public boolean _isChangeOrder = false;
    /**
     * Signature name to signature guid, filled in initializeWebView; signature links send the
     * name, and this map turns it back into the guid.
     */
    private HashMap<String, String> _hmSgnIdAndName = new HashMap<String, String>();

    /**
     * Signatures of the current form, read in initializeWebView.
     */
    ArrayList<SignatureType> alSignatures;
    /**
     * Header and message of the paste confirmation dialog opened by showLayout(0).
     */
    @Override
    public String PopupHeaderCaption()
    {
        return "Paste Pricing Items";
    }

    @Override
    public String Message()
    {
        return "Are you sure you want to paste selected items to " + getNodeCaption() + "?";
    }

    /**
     * Clears the copy flag before pasting so the next showLayout(0) does not ask again, then
     * reloads saved items.
     */
    @Override
    public void PasteItems()
    {
        _isCopySelected = false;
        pasteSelectedItems();
        refreshSavedItems();
    }

    /**
     * Fills toEditText from the calculation, in dry areas only and only when the source field is
     * not empty. When the expression has no operator, the looked-up quantity is written first; the
     * expression, after LineItemUtils substitutes the area's parameters, is then evaluated with
     * Utils.evalBodmas and its result written, and a failed evaluation clears the field. Example:
     * "10*2" gives "20.0".
     */
    public void setComputedValueToRelativeField(EditText fromEdittext, EditText toEditText,
                                                String expression) {
        if (!isDryArea())
            return;

        if (StringUtil.isEmpty(fromEdittext.getText().toString())) {
            return;
        }

        if (!LineItemUtils.containsArithmaticOperator(expression)) {
            double referenceDataValue = GenericDAO.getAttQty(fromEdittext.getText().toString(), _selectedId);
            toEditText.setText(String.valueOf(referenceDataValue));
        }


        String exp = getArithmaticExpressionData2(expression);
        try {
            double value = Utils.evalBodmas(exp);
            toEditText.setText(String.valueOf(value));
        } catch (Throwable th) {
            toEditText.setText("");
        }
    }


    private String getArithmaticExpressionData2(String expression) {
        return LineItemUtils.getArithmaticExpressionData2(expression, areaParamCodes, _selectedId);
    }

    /**
     * The OK of the paste dialog runs the paste.
     */
    @Override
    public void doActionOnOk()
    {
        PasteItems();
    }

    /**
     * Shows the count in green through an HTML font tag; errors are printed.
     */
    private void showItemCount(int iCount) {
        try {
            String actualCount;

            actualCount = "Item Count: " + "<font color='green'>" + String.valueOf(iCount)
                    + "</font>";
            _tvCount.setText(Html.fromHtml(actualCount));
            _tvCount.setVisibility(View.VISIBLE);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Collects the form's signature names and guids, then sets the save button by the store state:
     * a stored copy of an unsaved form is deactivated and marked dirty, a saved form hides the
     * save button, and no stored copy shows it. loadData then builds the page.
     */
    private void initializeWebView() {
        try {

            alSignatures = GenericDAO.getWoAuthSignatures(_woAuthId);
            if (alSignatures != null && alSignatures.size() > 0) {
                int len = alSignatures.size();

                for (int i = 0; i < len; i++) {
                    SignatureType st = alSignatures.get(i);
                    _hmSgnIdAndName.put(st.get_signName(), st.get_guidText());

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Deactivate the locally stored template data while the work authorization is not saved.
            String lossId=Utils.getKeyValue("LOSSID");
            // Version 1 of the store for this loss and form is the one checked here.
            String storeGuid=GenericDAO.getStoreGuid(lossId,_woAuthId,1);
            if(!StringUtil.isEmpty(storeGuid)){
                if(!GenericDAO.isWorkAuthorizationSaved(_woAuthId)){
                    try {
                        final String sql_Template_Deactive = "UPDATE WORKAUTHORIZATION_SAVETEMPLATE_STORE SET ACTIVE='0',dirty=1 WHERE GUID_TX=?";
                        DBInitializer.getDbHelper().tryExecuteWithArgs(sql_Template_Deactive, storeGuid);
                    }catch (Throwable th){
                        th.printStackTrace();
                    }
                }
                else{
                    _rootView.findViewById(R.id.viewSavWo).setVisibility(View.GONE);
                    _btnWoSave.setVisibility(View.GONE);
                }
            }
            else{
                _rootView.findViewById(R.id.viewSavWo).setVisibility(View.VISIBLE);
                _btnWoSave.setVisibility(View.VISIBLE);
            }
            loadData();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Entry point for rebuilding the work authorization page.
     */
    public void loadData() {
        showTemplateData();
    }

    /**
     * Builds the page in order: loadDefaultTemplateData sets _html, signature placeholders become
     * links, a head is ensured, remaining escaped ampersands become &amp;, helper scripts are
     * added, checkboxes are wrapped, signature images and manual data are put in, and stored
     * checkbox states are applied before the WebView loads the result. Change-order mode skips
     * stored data and signature images.
     */
    private void showTemplateData() {

        if (!_isChangeOrder) {
            String templateStoreData = GenericDAO.getTemplateStoreDataByVersion(_woAuthId,
                    Utils.getKeyValue("LOSSID"), "1", storeVersionNum);

            if (!StringUtil.isEmpty(templateStoreData)) {
                // decode the escaped html entities
                _html = templateStoreData.replace("%26gt;", ">");
                _html = _html.replace("%26lt;", "<");
                _html = _html.replace("%26nbsp;", "&");
                _html = _html.replace("%26pound;", "\u00a3");
                _html = _html.replace("%26quot;", "\"");
            }
        }

        loadDefaultTemplateData(_woAuthId);

        // Each **name** placeholder becomes a link: highlighted when neither signed nor emailed,
        // on a coloured background when emailed but unsigned, and plain when signed. For
        // electronic consent forms this happens only while the template is unlocked, so a locked
        // form keeps its placeholders as text.
        if (!_hmSgnIdAndName.isEmpty()) {
            for (String o : _hmSgnIdAndName.keySet()) {
                String spn = o.toString();
                String guid = _hmSgnIdAndName.get(spn);
                // Pattern.quote makes the asterisks and any regex characters in the name literal,
                // and quoteReplacement keeps "$" or "\" in the link from being read as group
                // references.
                String signPattern = Pattern.quote("**" + spn + "**");
                String signLink = signatureLink(spn);
                if(!WorkAuthUtils.isElectronicConsentForm(_woAuthId)){
                    if (!GenericDAO.isSignatureSigned(guid, _woAuthId)) {
                        if (!GenericDAO.isSignatureEmailed(guid, _woAuthId,
                                Utils.getKeyValue("LOSSID"))) {
                            _html = _html.replaceAll(signPattern, Matcher.quoteReplacement("<mark><font color='blue'>" + signLink + "</font></mark>"));
                        }else {
                            _html = _html.replaceAll(signPattern, Matcher.quoteReplacement("<span style='background-color: #FA6849'><font color='blue'>" + signLink + "</font></span>"));
                        }

                    } else {
                        _html = _html.replaceAll(signPattern, Matcher.quoteReplacement(signLink));
                    }
                }else {
                    if(!WorkAuthUtils.isTemplateLocked()){
                        if (!GenericDAO.isSignatureSigned(guid, _woAuthId)) {
                            if (!GenericDAO.isSignatureEmailed(guid, _woAuthId,
                                    Utils.getKeyValue("LOSSID"))) {
                                _html = _html.replaceAll(signPattern, Matcher.quoteReplacement("<mark><font color='blue'>" + signLink + "</font></mark>"));
                            }else {
                                _html = _html.replaceAll(signPattern, Matcher.quoteReplacement("<span style='background-color: #FA6849'><font color='blue'>" + signLink + "</font></span>"));
                            }

                        } else {
                            _html = _html.replaceAll(signPattern, Matcher.quoteReplacement(signLink));
                        }
                    }

                }

            }
        }

        try {
            // A page with no "head" anywhere gets an empty head in front, so appendJsFunctions has
            // a </HEAD> to insert before when the page has no script block.
            if (_html != null && _html.toLowerCase().indexOf("head") < 0) {
                _html = "<head></head>" + _html;
            }

            // replace the remaining escaped '&' symbols with '&amp;'
            _html = _html.replaceAll("%26","&amp;");

            // The helper scripts must be in _html before any link that calls showLink or
            // showManualLink is clicked.
            appendJsFunctions();

            createCheckBoxItems();

            if(!_isChangeOrder)
                fillSignatureInfo(_woAuthId);


            // An unsaved form gets live manual-data links, plus an identification record when
            // isTexasWokAuthPage is true and the loss has a name; a saved form gets its stored
            // values as plain text.
            if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId) ) {

                if(WorkAuthUtils.isTexasWokAuthPage(_woAuthId)){
                    Loss mLoss=GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
                    if(!StringUtil.isEmpty(StringUtil.toString(mLoss.get_loss_nm()))){
                        createIdentificationRecord(mLoss);
                    }

                }

                fillManualDataInfo(_woAuthId);
            }
            else{
                hideManualDataInfo(_woAuthId);
            }
            // Items reported checked that have no stored record get one; if any were created, the
            // checkbox markup is rebuilt to show the new state.
            boolean isUpdated = markAsChecked();

            if (isUpdated) {
                createCheckBoxItems();
            }

            // Create checkbox items.
            ArrayList<WACheckBoxItem> checkboxItems = createCheckBoxItemsForDialog();
            int iTotal = checkboxItems.size();

            // The checkbox dialog button shows only when the form has checkbox items and is not
            // saved yet.
            if (iTotal > 0)
            {
                if(!GenericDAO.isWorkAuthorizationSaved(_woAuthId)){
                    _btnCheckBox.setVisibility(View.VISIBLE);

                }else {
                    _btnCheckBox.setVisibility(View.GONE);
                }
            }
            else
            {
                _btnCheckBox.setVisibility(View.GONE);
            }

        } catch (Throwable th) {
            th.printStackTrace();
        }
        _wViewHtml.clearCache(true);
        _wViewHtml.clearHistory();

        _wViewHtml.setWebChromeClient(new WCCLT());

        _wViewHtml.setWebViewClient(new WVCLT());
        _wViewHtml.getSettings().setJavaScriptEnabled(true);

        // This will disable autocomplete (dropdown suggestion) of input fields
        _wViewHtml.getSettings().setSaveFormData(false);
        _wViewHtml.getSettings().setSavePassword(false);
		_wViewHtml.clearFormData();

        // The page's call to the Java bridge is rewritten into a port message carrying the row id
        // with the ADDNEW type.
        _html=_html.replace("jb.setAddNewCalled(\"true\", tr.id);","port.postMessage(tr.id+'~ADDNEW');");
        // Loading fires WVCLT.onPageFinished, which fills stored values into the fields and opens
        // the message port.
        _wViewHtml.loadDataWithBaseURL("fake://why/o/why/is/this/needed", _html, "text/html",
                "utf-8", "");
    }

    /**
     * Builds the clickable signature link; the name inside the JavaScript string is escaped by
     * jsStringContent, while the visible text keeps the raw name between double asterisks.
     */
    private String signatureLink(String spn)
    {
        return "<a href='#' onClick=\"return showLink('" + jsStringContent(spn) + "')\">**" + spn + "**</a>";
    }

    private String jsStringContent(String value)
    {
        StringBuilder sb = new StringBuilder(value.length());
        for (int k = 0; k < value.length(); k++) {
            char c = value.charAt(k);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Page-side end of the channel: the first window message carries the port, which is kept in
     * port for every later postMessage; messages arriving on the port itself are ignored.
     */
    private String getWebViewPortFunction()
    {
        return "var port; onmessage = function (e) {port = e.ports[0]; port.onmessage = function (f) {}}; ";
    }

    /**
     * Inserts the helper functions into the page: before the first </SCRIPT> when there is one,
     * otherwise in a new script block before </HEAD>. The functions gather text boxes, radios,
     * drop-downs, text areas and div visibility as "id|value^" lists joined by "__", add a "~TYPE"
     * suffix and post them. _html must contain </SCRIPT> or </HEAD>, or the substring throws.
     */
    private void appendJsFunctions()
    {

        String tokenUpper = "</SCRIPT>";
        String str1;
        String str2;

        int idxScript = _html.toUpperCase().indexOf(tokenUpper);

        if (idxScript >= 0)
        {
            str1 = _html.substring(0, idxScript);
            str2 = _html.substring(idxScript);

            // showLink and showManualLink put the clicked name first, while saveWoData starts
            // directly with the text boxes, which is why the SAVEWO handler reads text boxes from
            // index 0.
            _html = str1 + " " + getWebViewPortFunction() + "  "+getZoomInPageFunction()+" "+getZoomOutPageFunction()+
                    " function chkBoxHandler(x){var id = x.id;var checked = x.checked;var str = id+','+ checked+'~CHECK_BOX'; port.postMessage(str)} function showLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SIGNATURE';port.postMessage(str);return false;}function saveWoData(){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();port.postMessage(data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SAVEWO');return false;}function showManualLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~MANUAL';port.postMessage(str); return false;}function setData(x){c=document.getElementById(x).value;port.postMessage(x+'__'+c+'~SETDATA');return false;} function storeTextAreaData(){var c=document.getElementsByTagName('textarea');var txtareadata='';for(var i=0;i<c.length;i++){var id=c[i].id;var value=c[i].value;txtareadata=txtareadata+id+'|'+value+'^';}return txtareadata;} function storeTextBox(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='text'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeCBoxData(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='checkbox'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeRadioButtonData(){var cells = document.getElementsByTagName('input');var data='';var value='';var prevname='';for (var i = 0; i < cells.length; i++) {if(cells[i].type=='radio'){var name=cells[i].name;var radios=document.getElementsByName(name);for(var x=0;x<radios.length;x++){if(radios[x].checked){var id=radios[x].id;data=data+id+'|1^'}else{var id=radios[x].id;data=data+id+'|0^'}}return data;break;}}}function storeDropDownValue(){var data='';var c=document.getElementsByTagName('select');for(var x=0;x<c.length;x++){var id=c[x].id;var value=document.getElementById(id).value;data=data+id+'|'+value+'^';}return data;} function setValue(id,value){var t=document.getElementById(id).value=value;} function enableControls(x){document.getElementById(x).disabled=false;} function disableControls(x){document.getElementById(x).disabled=true;} function setCheckedTrue(x){document.getElementById(x).checked=true;} function setCheckedFalse(x){document.getElementById(x).checked=false;} function storeDivData(){var data='';var t=document.getElementsByTagName('div');for(var x=0;x<t.length;x++){var divid=document.getElementById(t[x].id);if(divid!=null){var b=divid.getAttribute('data-vis');if(b!=null){var myvar = divid.style.display; if(myvar=='none'){data=data+divid.id+'|'+'0';}else{data=data+divid.id+'|'+'1';}data=data+'^';}}} return data;} " + str2;
        }
        else
        {
            tokenUpper = "</HEAD>";
            int idxHead = _html.toUpperCase().indexOf(tokenUpper);

            str1 = _html.substring(0, idxHead);
            str2 = _html.substring(idxHead);

            _html = str1
                    + " <Script language=javascript> "
                    + getWebViewPortFunction()
                    + "  "+getZoomInPageFunction()+" "+getZoomOutPageFunction()+
                    " function chkBoxHandler(x){var id = x.id;var checked = x.checked;var str = id+','+ checked+'~CHECK_BOX'; port.postMessage(str)} function showLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SIGNATURE';port.postMessage(str);return false;}function saveWoData(){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();port.postMessage(data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~SAVEWO');return false;}function showManualLink(x){var divdata=storeDivData();var txtareadata=storeTextAreaData();var data=storeTextBox();var radiodata=storeRadioButtonData();var dropdowndata=storeDropDownValue();var str=x+'__'+data+'__'+radiodata+'__'+dropdowndata+'__'+txtareadata+'__'+divdata+'~MANUAL';port.postMessage(str); return false;}function setData(x){c=document.getElementById(x).value;port.postMessage(x+'__'+c+'~SETDATA');return false;} function storeTextAreaData(){var c=document.getElementsByTagName('textarea');var txtareadata='';for(var i=0;i<c.length;i++){var id=c[i].id;var value=c[i].value;txtareadata=txtareadata+id+'|'+value+'^';}return txtareadata;} function storeTextBox(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='text'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeCBoxData(){var cells = document.getElementsByTagName('input');var data='';var value='';for (var i = 0; i < cells.length; i++) {var type=cells[i].type;var id = cells[i].id;if(type=='checkbox'){value=document.getElementById(id).value;data=data+id+\"|\"+value+\"^\";}}return data;} function storeRadioButtonData(){var cells = document.getElementsByTagName('input');var data='';var value='';var prevname='';for (var i = 0; i < cells.length; i++) {if(cells[i].type=='radio'){var name=cells[i].name;var radios=document.getElementsByName(name);for(var x=0;x<radios.length;x++){if(radios[x].checked){var id=radios[x].id;data=data+id+'|1^'}else{var id=radios[x].id;data=data+id+'|0^'}}return data;break;}}}function storeDropDownValue(){var data='';var c=document.getElementsByTagName('select');for(var x=0;x<c.length;x++){var id=c[x].id;var value=document.getElementById(id).value;data=data+id+'|'+value+'^';}return data;} function setValue(id,value){var t=document.getElementById(id).value=value;} function enableControls(x){document.getElementById(x).disabled=false;} function disableControls(x){document.getElementById(x).disabled=true;}  function setCheckedTrue(x){document.getElementById(x).checked=true;} function setCheckedFalse(x){document.getElementById(x).checked=false;} function storeDivData(){var data='';var t=document.getElementsByTagName('div');for(var x=0;x<t.length;x++){var divid=document.getElementById(t[x].id);if(divid!=null){var b=divid.getAttribute('data-vis');if(b!=null){var myvar = divid.style.display; if(myvar=='none'){data=data+divid.id+'|'+'0';}else{data=data+divid.id+'|'+'1';}data=data+'^';}}}return data;} </Script>"
                    + str2;
        }
    }
    /**
     * An element with no inline font size counts as 20, so one zoom-out step sets it to 15px;
     * zoom-in adds 5 instead.
     */
    private String getZoomOutPageFunction()
    {
        return "function zoomOutPage() {var stylesheets, i, all, element, pix;all = document.getElementsByTagName('*');for (i = 0; i < all.length; i++) {var pix = all[i].style.fontSize;if (pix == '')pix = '20';else pix = all[i].style.fontSize;pix = pix.replace(\"px\", \"\");pix = parseInt(pix);pix -= 5;all[i].style.fontSize = pix + \"px\";}}";
    }
    private String getZoomInPageFunction()
    {
        return "function zoomInPage() {var stylesheets, i, all, element, pix;all = document.getElementsByTagName('*');for (i = 0; i < all.length; i++) {var pix = all[i].style.fontSize;if (pix == '')pix = '20';else pix = all[i].style.fontSize;pix = pix.replace(\"px\", \"\");pix = parseInt(pix);pix += 5;all[i].style.fontSize = pix + \"px\";}}";
    }

    /**
     * Wraps each <INPUT ...> tag in the page, together with a </INPUT> that follows it after only
     * whitespace, as a WACheckBoxItem, then swaps the original markup for the item's own HTML.
     * Positions are found in an upper-case copy and cut from _html.
     */
    private void createCheckBoxItems()
    {
        try
        {
            int idx = 0, endIdx = 0;
            String html = _html.trim().toUpperCase();
            String checkBoxIn = "<INPUT ";
            String strCheck = null;
            String subHtml = null;
            String nextStr = null;
            ArrayList<WACheckBoxItem> checkboxItems = new ArrayList<WACheckBoxItem>();

            while ((idx = html.indexOf(checkBoxIn, idx)) >= 0)
            {
                endIdx = html.indexOf(">", idx);

                if (endIdx < 0)
                    break;

                strCheck = _html.substring(idx, endIdx + 1);
                subHtml = html.substring(endIdx + 1);
                nextStr = StringUtil.trimLeft(subHtml);

                if (nextStr.indexOf("</INPUT>") == 0)
                {
                    // Example: when the tag's '>' at endIdx is followed by two spaces and
                    // </INPUT>, subHtml is two chars longer than nextStr, so endIdx grows by 10
                    // and lands on the closing tag's '>', which the new substring includes.
                    endIdx += subHtml.length() + 8 - nextStr.length();
                    strCheck = _html.substring(idx, endIdx + 1);
                }

                Loss objLoss=GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
                checkboxItems.add(new WACheckBoxItem(_woAuthId, objLoss.get_guid_tx(),false, strCheck));
                // The search continues after this tag so the same input is not found twice.
                idx = endIdx;
            }

            for (WACheckBoxItem item : checkboxItems)
            {
                String strOld = item.ActualHTML();
                String strNew = item.toString();
                // Quote the original markup so it is replaced literally
                strOld = Pattern.quote(strOld);
                _html = _html.replaceAll(strOld, strNew);
            }

        }
        catch (Throwable th)
        {
            th.printStackTrace();
        }
    }

	/**
	 * File URLs of the signature images written by replaceImageInHtml, one per drawn signature.
	 */
	private ArrayList<String> _tempFileNames = new ArrayList<String>();

	/**
	 * Signature images are scaled to fit 150 by 60 pixels.
	 */
	private int _sigWidth = 150;
	private int _sigHeight = 60;

	private Bitmap _bitMap;

	private Paint mPaint = new Paint();

	/**
	 * Copy of _html taken by fillManualDataInfo before manual values are put in; it is sent to
	 * ManualDataActivity and used to tell whether the page has any ## placeholders.
	 */
	private String _tempHtml;

	/**
	 * Ids of checkboxes marked required, rebuilt by each createCheckBoxItemsForDialog call.
	 */
	private ArrayList<String> _requiredIds;

	/**
	 * For each signature relation of the form that has a sketch for the current store version,
	 * draws the sketch as an image and puts it in place of the signature link. Images are numbered
	 * 1, 2, ... in the order drawn, which names the temp files.
	 */
	public void fillSignatureInfo(String woTypeId) {
		int imageCount = 1;

		ArrayList<String> relGuids = GenericDAO.getWoTypeRelGuids(woTypeId);
		Iterator<String> relGuidsIt = relGuids.iterator();
		String relGuid = "";

		while (relGuidsIt.hasNext()) {
			relGuid = relGuidsIt.next();

			String sketchGuid = GenericDAO.isSignatureExistsForCp(relGuid,
					GenericDAO.getStoreId(_woAuthId, storeVersionNum),
					storeVersionNum);

			if (!StringUtil.isEmpty(sketchGuid)) {
				String sigDate = GenericDAO.getSignatureDate(relGuid);
				String sigTypeGuid = GenericDAO.getSignatureTypeGuid(relGuid);
				String signName = "";
				String sigDateVale = "";

				if (!StringUtil.isEmpty(sigTypeGuid)) {
					SignatureType type = GenericDAO
							.getSignatureType(sigTypeGuid);

					signName = type.get_signName();
					sigDateVale = type.get_sig_date_value();

					if (!StringUtil.isEmpty(signName)) {
						ArrayList<SketchDetails> alSketch = GenericDAO
								.getSketchDetails(GenericDAO.getSketchNameGuid(sketchGuid).get_guid_tx());

						if (null != alSketch && alSketch.size() > 0) {
							replaceImageInHtml(signName, alSketch, imageCount,
									sigDate, sigDateVale);
							imageCount++;
						}
					}
				}
			}
		}

	}

	private void replaceImageInHtml(String signName,
			ArrayList<SketchDetails> alSketch, int tempCount, String date,
			String dateValue) {
		configPaint();
        int MAX_Y=0;
        int MAX_X=0,MIN_X=0,MIN_Y=0;
        
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		 
		Path path = new Path();
		float[] finalPoints = null;
		int size = alSketch.size();
		for(int k=0;k<size;k++)
		{
	      SketchDetails details = alSketch.get(k);
	      
	      // Each stroke is a flat x,y list; its first pair starts a new sub-path and later pairs
	      // draw lines.
	      finalPoints  = convertToFloat(details.get_points());
	      
	      int startX = (int ) finalPoints[0];
	      int startY = (int ) finalPoints[1];
	      
	      path.moveTo(finalPoints[0], finalPoints[1]);
	      
	      MAX_X = (startX > MAX_X)?startX: MAX_X;
	      MAX_Y = (startY > MAX_Y)?startY:MAX_Y;
	      MIN_X = startX;
	      MIN_Y = startY;
	      
	      // The i+1 test keeps pairs whole, so a trailing odd value is ignored.
	      for(int i=2;i+1<finalPoints.length;i+=2)
	      {
	    	 float tempX =  finalPoints[i];
	    	 float tempY =  finalPoints[i+1];
	    	 path.lineTo( tempX,tempY );
	    	 
	    	 int x =(int) tempX;
	    	 int y = (int)tempY;
	    	 
	    	 MAX_X = (x > MAX_X)? x:MAX_X;
	    	 MAX_Y = (y > MAX_Y)? y:MAX_Y;
	    	 MIN_X = (x < MIN_X)?x:MIN_X;
	    	 MIN_Y = (y < MIN_Y)?y:MIN_Y;
	      }
		}
		
		_bitMap = Bitmap.createBitmap(MAX_X, MAX_Y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new  Canvas(_bitMap);
		
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
      
		// The stroke width set here, 8, replaces the 3 set by configPaint.
		mPaint.setStrokeWidth(8);
		canvas.drawPath(path, mPaint);
		
	    _bitMap = ScalingUtilities.createScaledBitmap(_bitMap, _sigWidth, _sigHeight,
				ScalingUtilities.ScalingLogic.FIT);
		
	    FileOutputStream out;
		try {
			out = new FileOutputStream(
					Environment.getExternalStorageDirectory() + "/temp" + tempCount + ".jpg");

			_bitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			String tempName = "file://" + Environment.getExternalStorageDirectory() + "/temp"
					+ tempCount + ".jpg";

			_tempFileNames.add(tempName);

			_html=_html.replaceAll("<a href='#' onClick=\"return showLink\\('"+signName+"'\\)\">\\*\\*"+signName+"\\*\\*</a>","<img src='"+tempName +" 'width='((_dimX-(_dimX/4))-(_dimX/4))' height='(_dimY-(_dimY/2)'  align='top'>");
			_html=_html.replaceAll("<a href='#' onClick=\"return showLink\\('"+signName+"'\\)\">\\*\\*"+signName+"\\*\\*</a>","<img src='"+tempName +" 'width='50' height='70'  align='top'>");

			_html=_html.replaceAll("<a href='#' onClick=\"return showLink\\('"+signName+"'\\)\">\\*\\*"+signName+"\\*\\*</a>","<img src='"+tempName +"'>");

			String dateVale="";
			try
			{
				if(!StringUtil.isEmpty(date))
				{
					dateVale=DateUtil.formatTo12HoursHideSeconds2(DateUtil.convertToDate(date));
				}
			}
			catch(Throwable t)
			{
			}
			// The "@@" placeholder carries the signature type's date key.
			_html=_html.replaceAll("@@"+dateValue+"@@",dateVale);


		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Basic paint settings for signature strokes; replaceImageInHtml widens the stroke afterwards.
	 */
	private void configPaint() {
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(3);
	}

	/**
	 * Parses sketch points with both "$" and "," as separators. Example: "1,2$3,4" gives tokens
	 * "1,2" and "3,4", joined as "1,2,3,4" after the trailing comma is dropped, and returns [1, 2,
	 * 3, 4]. An input with no tokens makes the substring throw, so the line must hold at least one
	 * point.
	 */
	private float[] convertToFloat(String line) {

		StringTokenizer st = new StringTokenizer(line, "$");

		StringBuilder builder = new StringBuilder();

		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			builder.append(token).append(",");
		}

		String temp = builder.toString();
		temp = temp.substring(0, temp.length() - 1);
		StringTokenizer st2 = new StringTokenizer(temp, ",");

		float[] fval = new float[st2.countTokens()];

		int i = 0;
		while (st2.hasMoreTokens()) {
			fval[i++] = Float.parseFloat(st2.nextToken());
		}
		return fval;
	}
	
	/**
	 * Writes the form's identification number record from the loss name: inserted when none exists
	 * for this form, loss name and key, otherwise its value updated. The stored value is
	 * XML-escaped while JOBNO keeps the raw name; any error is printed.
	 */
	private void createIdentificationRecord(Loss loss) {
		DBInitializer.getDbHelper();
		ContentValues values = new ContentValues();
		long nb = 0;

		try {
			// "%26" is turned into "&amp;" before forXML runs, and JOBNO keeps the raw loss name.
			String keyword = loss.get_loss_nm().replaceAll("%26", "&amp;");
			keyword = StringUtil.forXML(keyword);
			// The current time in milliseconds fills WA_TEMPLATE_DET_ID_NB, replacing the empty
			// value put earlier.
			nb = Calendar.getInstance().getTimeInMillis();
			String date = StringUtil.getUTCTime2();
			values.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
			values.put("WA_TEMPLATE_ID", _woAuthId);
			values.put("JOBNO", loss.get_loss_nm());
			values.put("FRANID", SupervisorInfo.supervisor_franchise);
			values.put("KEYCODE", "identification number");
			values.put("VALUE", keyword);
			values.put("ACTIVE", "true");
			values.put("WA_TEMPLATE_DET_ID_NB", "");
			values.put("CREATED_BY", SupervisorInfo.supervisor_name);
			values.put("CREATION_DT", date);
			values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			values.put("WA_TEMPLATE_DET_ID_NB",nb+"");
			values.put("DIRTY", 1);
			
			boolean result = GenericDAO.isManualDataCreated(_woAuthId, loss.get_loss_nm(), "identification number");
			if(!result)
			{
				CustomSQLHelper.insertRowsToWoTemplateDetails(values);
			}
			else
			{
				updateRow(_woAuthId, loss.get_loss_nm(), "identification number", keyword);
			}
		
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}	

	/**
	 * Updates the value and marks the row dirty for one form, job and key; failures are ignored.
	 */
	private void updateRow(String waId, String jobNo,String keyCode, String value) {
		String upd = "UPDATE WORKAUTHORIZATION_TEMPLATE_DETAILS SET VALUE=?,DIRTY=1";
        String where=" WHERE WA_TEMPLATE_ID=? AND JOBNO=? AND KEYCODE=?";
        String sql = upd + where;
        String[] vals={value,waId,jobNo,keyCode};
        try{
        DBInitializer.getDbHelper().tryExecuteWithArgs(sql, vals);
        }catch(Throwable t)
        {
        }
	}

	/**
	 * Replaces each ##key## that has a stored value with a link calling showManualLink, or with an
	 * inert link when the form was emailed and its visibility code is 0. Placeholders still left
	 * are then wrapped in the same kind of link, showing the placeholder text. The manual data
	 * button is hidden when the page had no ## at all.
	 */
	public void fillManualDataInfo(String template_id) {
		HashMap<String, String> keyValues = GenericDAO
				.getDataForManualDataColumn(_woAuthId);

		int vcode=GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
		boolean isEmailed=GenericDAO.isFormEmailed(template_id,Utils.getKeyValue("LOSSID"));
		Iterator it = keyValues.keySet().iterator();
		_tempHtml=_html;
		while (it.hasNext()) {
			String keyName  = it.next().toString();
			String keyValue = keyValues.get(keyName);
			
			if (!StringUtil.isEmpty(keyValue)) {
				try {

					if (_html.indexOf("##" + keyName) >= 0) {
						
						// A backslash is put before each "$" so replaceAll copies it literally
						// rather than reading a group reference. Example: "$50" becomes "\$50".
						if (keyValue.contains("$")) {
							StringBuilder b = new StringBuilder();
							int len = keyValue.length();
							for (int i = 0; i < len; i++) {
								char ch = keyValue.charAt(i);
								if (ch == '$') {
									b.append("\\");
								}

								b.append(ch);
							}
							keyValue = b.toString();
						}
						
						// The escaped value is decoded after the backslashes are added.
						keyValue=Utils.getDecodingValue(keyValue);
					   	if(isEmailed && vcode==0)
					    	{
					         _html = _html.replaceAll("##" + keyName   + "##","<a href='#' onClick=\"return false;\">" + keyValue + "</a>");
					    	}
					    else
					    {
						_html = _html.replaceAll("##" + keyName   + "##","<a href='#' onClick=\"return showManualLink('" + keyName + "')\">" + keyValue + "</a>");
						
					    }
						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
		// Checked on the copy taken before substitution, since replaced placeholders no longer
		// contain ##.
		if(_tempHtml.indexOf("##")<0)
		{
			_btnManualData.setVisibility(View.GONE);
		}
		else
		{
			if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
				_btnManualData.setVisibility(View.VISIBLE);
				_btnManualData.setVisibility(View.GONE);
			} else {
				_btnManualData.setVisibility(View.GONE);
			}

			ArrayList<String> alManualNames = ParsingUtil
					.GetManualDataList(_html);

			Iterator<String> iterator = alManualNames.iterator();
			String keyname = "";
			while (iterator.hasNext()) {
				keyname = iterator.next();
				
				   if(isEmailed && vcode==0)
				   {
				     _html = _html.replaceAll("\\#\\#" + keyname + "\\#\\#","<a href='#' onClick=\"return false;\">\\#\\#" + keyname + "\\#\\#</a>");
				     continue;
				   }
				
				_html = _html.replaceAll("\\#\\#" + keyname + "\\#\\#" ,"<a href='#' onClick=\"return showManualLink('" + keyname   + "')\">\\#\\#" + keyname + "\\#\\#</a>");
			}
		}
	}

	/**
	 * For a saved form, puts each placeholder's stored text-box value in as plain text, or removes
	 * the placeholder when no value is stored; "$" is escaped the same way as in
	 * fillManualDataInfo.
	 */
	private void hideManualDataInfo(String woTempId) {

		ArrayList<String> manKeys = ParsingUtil
				.GetManualDataList(_html);

		if (null != manKeys && manKeys.size() > 0) {
			String val = "";
			for (String key : manKeys) {
				val = GenericDAO.getManualDataUsingKey(_woAuthId, key,"TB");

				if (!StringUtil.isEmpty(val)) {

					if (val.contains("$")) {
						StringBuilder b = new StringBuilder();
						int len = val.length();

						for (int i = 0; i < len; i++) {
							char ch = val.charAt(i);
							if (ch == '$') {
								b.append("\\");
							}

							b.append(ch);
						}
						val = b.toString();
					}

					val=Utils.getDecodingValue(val);
					_html = _html.replaceAll("\\#\\#" + key + "\\#\\#", val);
				} else {
					_html = _html.replaceAll("\\#\\#" + key + "\\#\\#", "");
				}
			}
		}

	}

	/**
	 * For an unsaved form, stores a checked record for each checkbox item reported checked that
	 * has no record yet; returns true if any record was created.
	 */
	private boolean markAsChecked(){
		boolean reload=false;

		ArrayList<WACheckBoxItem> alCheckBoxItems = createCheckBoxItemsForDialog();

		if (null != alCheckBoxItems && alCheckBoxItems.size() > 0
				&& !GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
			Iterator<WACheckBoxItem> iterator = alCheckBoxItems.iterator();
			WACheckBoxItem item = null;
			String tempKey = "";
			while (iterator.hasNext()) {
				item = iterator.next();
				tempKey = item._id;
				if (!GenericDAO.isCheckBoxSaved(tempKey, _woAuthId)
						&& item._checked) {
					try {
						String guid = StringUtil.getGuid();
						createCheckBoxRecord(guid, "1", tempKey);
						reload=true;
					} catch (Throwable t) {
					}
				}
			}
		}
		return reload;
	}

	/**
	 * Writes a checkbox row with INSERT OR REPLACE under the given guid, for the loss and current
	 * form, marked dirty. The loss timestamp is bumped only when the write succeeds, and failures
	 * are silent.
	 */
	private void createCheckBoxRecord(String guid, String isChecked,
			String checkbox_id) {

		String sql = "INSERT OR REPLACE INTO "
				+ "WATemplateCheckBoxDetail"
				+ " (GUID_TX,CHECKED,PARENT_ID,TEMPLATE_ID,"
				+ "CHECKBOX_ID,CREATION_USER_ID,CREATION_DT,DIRTY,LOSS_GUID) "
				+ "VALUES (?,?,?,?,?,?,?,?,?)";

		String[] vals = { guid, isChecked, Utils.getKeyValue("LOSSID"), _woAuthId, checkbox_id,
				SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(), "1",
				Utils.getKeyValue("LOSSID") };

		try {
			DBInitializer.getDbHelper().insertWithArgs(sql, vals);
			Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
		} catch (Throwable e) {
		}
	}	

	/**
	 * Finds checkbox items in the page: each <SPAN whose tag has TYPE and TITLE attributes, plus
	 * the input that follows it up to </SPAN>, becomes a WACheckBoxItem with its title, label text
	 * and button text, and required items go to _requiredIds. Attribute values come from the
	 * upper-case copy, so titles and button captions are upper case. Any error returns null.
	 */
	private ArrayList<WACheckBoxItem> createCheckBoxItemsForDialog() {
		try {
			String value = _html.trim();
			value = value.toUpperCase();
			final String STARTSPAN = "<SPAN";
			final String ENDSPAN = "</SPAN>";
			final String SPACE = "<INPUT";
			final String ENDSPACE = "</INPUT>";

			_requiredIds = new ArrayList<String>();
			int pos = 0;

			ArrayList<WACheckBoxItem> alCheckBoxItems = new ArrayList<WACheckBoxItem>();
			String txt = "";
			String btnText = "";
			String title = "";
			do {
				pos = value.indexOf(STARTSPAN, pos);

				if (pos >= 0) {
					btnText = "";
					int endSPanPos = value.indexOf(">", pos);
					if (endSPanPos >= 0) {
						String spanSubStr = value.substring(pos,
								endSPanPos + 1);
						int btnPos = spanSubStr.indexOf("BTNTEXT=");

						if (btnPos >= 0) {
							// btnText runs from BTNTEXT= to the end of the span tag;
							// showCheckBoxDialog later keeps only the part between the first two
							// quotes.
							int btnEndPos = spanSubStr.indexOf(">");
							btnText = spanSubStr.substring(btnPos, btnEndPos);
						}

						btnPos = spanSubStr.indexOf("TYPE");
						if (btnPos >= 0) {
							int typeStartPos = spanSubStr.indexOf("\"",
									btnPos) + 1;
							int typeEndPos = spanSubStr.indexOf("\"",
									typeStartPos);
							String type = spanSubStr.substring(typeStartPos,
									typeEndPos);

							btnPos = spanSubStr.indexOf("TITLE");
							if (btnPos >= 0) {
								int titleStartPos = spanSubStr.indexOf("\"", btnPos) + 1;
								int titleEndPos = spanSubStr.indexOf("\"",	titleStartPos);
								title = spanSubStr.substring(titleStartPos,	titleEndPos);

								int inputStartPos = value.indexOf(SPACE, pos);

								if (inputStartPos >= 0) {
									int inpEndPos = value.indexOf(ENDSPAN, inputStartPos);
									if(inpEndPos>=0)
									{
										String rem=value.substring(inpEndPos + 1);
										String remTr=StringUtil.trimLeft(rem);
										 int t=remTr.indexOf(ENDSPACE);
										if(t==0)
										{
											inpEndPos=inpEndPos + rem.length() +ENDSPACE.length()- remTr.length();
										}

										// Cut the checkbox segment from the original-case html
										String noVal = StringUtil.trimLeft(_html).substring(inputStartPos, inpEndPos);

										if(noVal.contains("<a href"))
										{
											// With a link inside, the label is the text after the
											// first "/>"; otherwise it is the text after the last
											// ">".
											txt = noVal.substring(noVal.indexOf("/>")+2,noVal.length());
										}
										else{
											txt = noVal.substring(noVal.lastIndexOf(">")+1,noVal.length());
										}
										txt=StringUtil.trimLeft(txt);

										// Only the lower-case &nbsp; is replaced, and the result
										// is trimmed.
										if(txt.contains("&NBSP;") || txt.contains("&nbsp;"))
										{
											txt=txt.replaceAll("&nbsp;", " ").trim();
										}
							   			// Labels containing a link get their manual-data value or
							   			// inner text through replaceTextForManualData.
							   			if(noVal.contains("<a href"))
										{
											txt = replaceTextForManualData(txt);
										}
										Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
										WACheckBoxItem item = new WACheckBoxItem(_woAuthId,loss.get_guid_tx(),false, noVal, title,txt,btnText);
										if (item._isRequired) {
											_requiredIds.add(item._id);
										}
										alCheckBoxItems.add(item);
									}
									// Scanning resumes at the end of this segment.
									endSPanPos = inpEndPos;
								}
							}
						}

						pos = endSPanPos;
					}
				}
			} while (pos >= 0);

			return alCheckBoxItems;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds a checkbox label: the text before the first "<" plus the stored value of a ##key##
	 * inside it, or the placeholder when nothing is stored, or else the text between the first ">"
	 * and the last "<". Example: "Agree <a href='#'>##Name##</a>" with Name stored as Jo gives
	 * "Agree  Jo". The text must contain "<" or the first substring throws.
	 */
	private String replaceTextForManualData(String val) {
		int st = val.indexOf("<");
		String beginTxt = val.substring(0, st);
		int ss = val.indexOf("##");

		if (ss > 0) {
			int se = val.lastIndexOf("##");
			if (se > ss) {
				val = StringUtil.trimLeft(val);
				val = val.substring(ss + 2, se);
				String text = GenericDAO.getManualDataUsingKey(_woAuthId, val,"TB");
				if (!StringUtil.isEmpty(text)) {
					val = beginTxt + " " + text;
				} else {
					val = beginTxt + "##" + val + "##";
				}
				return val;
			}
		} else {
			st = val.indexOf(">");
			if (st > 0) {
				int se = val.lastIndexOf("<");
				if (se > st) {
					val = StringUtil.trimLeft(val);
					val = val.substring(st + 1, se);
					if (!StringUtil.isEmpty(val)) {
						return beginTxt + " " + val;
					}
				}
			}
		}

		// No usable placeholder or inner text leaves the leading text and one space.
		return beginTxt + " ";
	}

    /**
     * Manual data names still present in the page, read when a signature link is clicked.
     */
    private ArrayList<String> alCols;
    /**
     * Field data from the last page message as "id|value" entries, rebuilt by the SIGNATURE,
     * MANUAL and SAVEWO handlers and passed to the next screen or saved.
     */
    ArrayList<String> _textBoxData = new ArrayList<String>();
    ArrayList<String> _textAreaData = new ArrayList<String>();
    private ArrayList<String> _radioButtonData = new ArrayList<String>();
    private ArrayList<String> _dropDownData = new ArrayList<String>();
    ArrayList<String> _divData = new ArrayList<String>();
    /**
     * Text area values reported by the page's setData calls, keyed by element id.
     */
    HashMap<String, String> _hmTextAreaKeyValues = new HashMap<String, String>();
    /**
     * Java end of the page message channel, kept so its callback stays registered.
     */
    WebMessagePort notifyPointDragged;

    /**
     * Builds the form page: the template text, or the stored copy of a saved form outside
     * change-order mode, is decoded, given the template script and filled with loss, custom
     * pricing, franchise, owner, insurance and account values. It becomes _html and is loaded, and
     * the cancel, enable-signature and change-order buttons are set for the form's state.
     */
    private void loadDefaultTemplateData(String default_template_id) {
        WoAuthType woAuthType = GenericDAO.getWoAuthTemplate(default_template_id);
        String wo_auth_descr = EntityDecoder.hexaCharToHtml(woAuthType.get_wo_template_descr());
        WoAuthType type = woAuthType;

        if (!StringUtil.isEmpty(_selectedTemplateId)) {
            // Change-order mode and unsaved forms keep the template text; only a saved form
            // switches to its stored version.
            if (_isChangeOrder || !GenericDAO.isWorkAuthorizationSaved(default_template_id))
                ;
            else
                wo_auth_descr = GenericDAO.getTemplateStoreDataByVersion(_woAuthId,
                        Utils.getKeyValue("LOSSID"), "1", storeVersionNum).
                                replace("%26gt;", ">").replace("%26lt;", "<").
                                replace("%26amp;", "&").replace("%26quot;", "\"").replace("%26pound;", "\u00A3");
        } else {
            if (_isChangeOrder || !GenericDAO.isWorkAuthorizationSaved(default_template_id))
                ;
            else {
                // Without a template id the stored copy also has every "display: none;" removed,
                // so hidden parts show.
                wo_auth_descr = GenericDAO.getTemplateStoreDataByVersion(_woAuthId,
                        Utils.getKeyValue("LOSSID"), "1", storeVersionNum).
                                replace("%26gt;", ">").replace("%26lt;", "<").
                                replace("%26amp;", "&").replace("%26quot;", "\"").replace("%26pound;", "\u00A3").
                                replaceAll("display: none;", "");
                try {
                    wo_auth_descr = WorkAuthUtils.replaceDynamicProperties(wo_auth_descr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Remaining escaped newlines are dropped and escaped spaces decoded.
        wo_auth_descr = wo_auth_descr.replace("%26#xA;", "").replace("%26nbsp;", " ").replace("%20", " ");

        String script = type.get_woTemplateScript();
        // An empty description stops here with a message; _html and the WebView keep their earlier
        // content.
        if (StringUtil.isEmpty(wo_auth_descr)) {
            Utils.showToast(this.getActivity(), "Template description not found", Toast.LENGTH_LONG);
            return;
        }

        if (!StringUtil.isEmpty(script)) {
            script = EntityDecoder.hexaCharToHtml(script);
            String wo_auth_descr_upper = wo_auth_descr.toUpperCase();
            String lowerScript = script.toLowerCase();

            // wrap a bare script body in a script tag before putting it into the head
            if (lowerScript.indexOf("<script>") < 0) {
                script = "<Script language=\"javascript\">" + script;
                script = script + "</Script>";
            }
            // The script is inserted in front of the <HEAD> tag; a page without that tag gets no
            // script.
            int posHead = wo_auth_descr_upper.indexOf("<HEAD>");
            if (posHead >= 0) {
                StringBuilder sb = new StringBuilder(wo_auth_descr);
                sb.insert(posHead, script);
                wo_auth_descr = sb.toString();
            }
        }

        wo_auth_descr = WorkAuthUtils.replaceLossProperties(wo_auth_descr);

        //set custom pricing list
        if (!StringUtil.isEmpty(this._selectedTemplateId)) {
            String savedPriceList = this.getSavedPriceList();
            // The custom pricing placeholder is replaced in both its &pound; spelling and its raw
            // pound-sign spelling.
            wo_auth_descr = this.replace(wo_auth_descr, "&pound;&pound;Custom Pricing&pound;&pound;", savedPriceList);
            wo_auth_descr = this.replace(wo_auth_descr, "\u00A3\u00A3Custom Pricing\u00A3\u00A3", savedPriceList);
        }

        wo_auth_descr = WorkAuthUtils.fillFranchiseInfo(wo_auth_descr);
        wo_auth_descr = WorkAuthUtils.setOwnerAddressInfo(wo_auth_descr);
        wo_auth_descr = WorkAuthUtils.setOwnerPhone(wo_auth_descr);

        //set insurance carrier info
        wo_auth_descr = WorkAuthUtils.fillInsuranceCompanyInfo(wo_auth_descr);

        String lossId = Utils.getKeyValue("LOSSID");
        Loss loss = GenericDAO.getLoss(lossId, "1");

        //replace other keys
        wo_auth_descr = this.replace(wo_auth_descr, "&pound;&pound;Adjuster Name&pound;&pound;", "");

        wo_auth_descr = this.replace(wo_auth_descr, "\u00A3\u00A3FranId\u00A3\u00A3", loss.get_franid());
        wo_auth_descr = this.replace(wo_auth_descr, "&pound;&pound;FranId&pound;&pound;", loss.get_franid());

        wo_auth_descr = this.replace(wo_auth_descr, "\u00A3\u00A3PAC\u00A3\u00A3", loss.get_pri_acct_cd());
        wo_auth_descr = this.replace(wo_auth_descr, "&pound;&pound;PAC&pound;&pound;", loss.get_pri_acct_cd());

        try {
            wo_auth_descr = WorkAuthUtils.replaceDynamicProperties(wo_auth_descr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Key-map spans are expanded only for an unsaved form.
        if (!GenericDAO.isWorkAuthorizationSaved(default_template_id)) {
            wo_auth_descr = replaceKeyMaps(wo_auth_descr);
        }


        _html = wo_auth_descr;

        _wViewHtml.clearCache(true);
        _wViewHtml.clearHistory();

        _html = _html.replace("jb.setAddNewCalled(\"true\", tr.id);", "port.postMessage(tr.id+'~ADDNEW');");

        _wViewHtml.loadDataWithBaseURL("fake://why/o/why/is/this/needed", wo_auth_descr, "text/html", "utf-8", "");

        // Electronic consent forms show Enable Signature while locked and Cancel while unlocked;
        // other forms show Cancel once saved.
        if (WorkAuthUtils.isElectronicConsentForm(this._woAuthId)) {
            if (WorkAuthUtils.isTemplateLocked()) {
                _btnCancel.setVisibility(View.GONE);
                _btnEnableSignature.setVisibility(View.VISIBLE);
            } else {
                _btnCancel.setVisibility(View.VISIBLE);
                _btnEnableSignature.setVisibility(View.GONE);
            }
        } else {
            if (GenericDAO.isWorkAuthorizationSaved(this._woAuthId)) {
                _btnChangeOrder.setVisibility(View.GONE);
                _btnCancel.setVisibility(View.VISIBLE);
            } else {
                _btnChangeOrder.setVisibility(View.GONE);
            }

            _btnEnableSignature.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps EntityDecoder.replace and returns the text unchanged if it throws.
     */
    private String replace(String htmlText, String key, String value) {
        try {
            return EntityDecoder.replace(htmlText, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return htmlText;
    }

    /**
     * Reads the comma-separated fields attribute of the first span with id custompricing. Example:
     * fields="Qty,Rate" gives [Qty, Rate]. A page without that span throws on get(0), which is
     * caught, and an empty list is returned.
     */
    private ArrayList<String> getFields(String html) {
        ArrayList<String> fieldsList = new ArrayList<String>();

        try {
            Document doc = Jsoup.parse(html.toString());
            Elements ls = doc.select("span[id=custompricing]");
            Element ele = ls.get(0);
            String fields = ele.attr("fields");
            if (!StringUtil.isEmpty(fields)) {
                StringTokenizer st = new StringTokenizer(fields, ",");
                while (st.hasMoreTokens()) {
                    fieldsList.add(st.nextToken());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fieldsList;
    }

    /**
     * Same as getFields, for the heading attribute.
     */
    private ArrayList<String> getHeader(String html) {
        ArrayList<String> fieldsList = new ArrayList<String>();

        try {
            Document doc = Jsoup.parse(html.toString());
            Elements ls = doc.select("span[id=custompricing]");
            Element ele = ls.get(0);
            String headers = ele.attr("heading");
            if (!StringUtil.isEmpty(headers)) {
                StringTokenizer st = new StringTokenizer(headers, ",");
                while (st.hasMoreTokens()) {
                    fieldsList.add(st.nextToken());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fieldsList;
    }

    /**
     * The price list table for the form; the third argument is false only in change-order mode.
     */
    private String getSavedPriceList() {
        return StringUtil.getFormmatedSavedPriceList1(_selectedTemplateId, false, !this._isChangeOrder, this._woAuthId);
    }

    // Messages from the page arrive as "payload~TYPE"; the payload fields are separated by "__"
    private void initPort() {
        // Creates a message channel, keeps ports[0] for messages from the page, and at the end
        // sends ports[1] to the page in a message its onmessage stores. The page must already hold
        // that handler, which is why this runs from onPageFinished; each call replaces the
        // previous port.
        WebMessagePort[] ports = _wViewHtml.createWebMessageChannel();
        notifyPointDragged = ports[0];
        notifyPointDragged.setWebMessageCallback(new WebMessagePort.WebMessageCallback() {
            @Override
            public void onMessage(WebMessagePort port, WebMessage message) {
                // The type is the last "~" part and the payload the first, so any "~" inside the
                // payload cuts it short.
                final String[] result = message.getData().split("~");

                if (result.length > 0) {
                    if ("CHECK_BOX".equalsIgnoreCase(result[result.length - 1])) {
                        // The payload is "id,checked". Example: "chkYes,true~CHECK_BOX" gives id
                        // chkYes and value "true"; nothing is written once the form is saved.
                        String[] values = result[0].split(",");
                        String newValue = values[0];
                        String val = values[1];

                        if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                            String data_entered_date = StringUtil.getUTCTime2();
                            if (!GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                                storeDataInCheckBoxTable(newValue, val, data_entered_date);
                            }

                        } else
                            Utils.showToast(getActivity(), "Changes not applied, because form is already signed.", Toast.LENGTH_LONG);
                    } else if ("SIGNATURE".equalsIgnoreCase(result[result.length - 1])) //signature
                    {
                        // The payload is name, text boxes, radios, drop-downs, text areas and div
                        // visibility, separated by "__". String.split drops trailing empty parts,
                        // so missing fields throw on access and are left empty by the catches.
                        String[] data = result[0].split("__");
                        String signId = data[0];
                        String textBoxValues = "";
                        try {
                            textBoxValues = data[1];
                        } catch (Throwable t) {
                        }
                        String radioValues = "";
                        try {
                            radioValues = data[2];
                        } catch (Throwable t) {
                        }
                        String ddValues = "";
                        try {
                            ddValues = data[3];
                        } catch (Throwable t) {
                        }
                        String taValues = "";
                        try {
                            taValues = data[4];
                        } catch (Throwable t) {
                        }
                        String cbValues = "";
                        try {
                            cbValues = data[5];
                        } catch (Throwable t) {
                        }

                        //reset
                        _textBoxData = new ArrayList<String>();
                        _textAreaData = new ArrayList<String>();
                        _radioButtonData = new ArrayList<String>();
                        _dropDownData = new ArrayList<String>();
                        _divData = new ArrayList<String>();

                        //find signature type
                        String signatureType = _hmSgnIdAndName.get(signId);

                        // Manual data names left in the page make the user confirm before signing
                        // with unfilled values.
                        alCols = ParsingUtil.GetManualDataList(_html);
                        if (!StringUtil.isEmpty(textBoxValues)) {
                            StringTokenizer st = new StringTokenizer(textBoxValues, "^");
                            while (st.hasMoreTokens()) {
                                String d = st.nextToken();
                                _textBoxData.add(d);
                            }
                        }

                        if (!StringUtil.isEmpty(cbValues)) {
                            StringTokenizer st = new StringTokenizer(cbValues, "^");
                            while (st.hasMoreTokens()) {
                                String d = st.nextToken();
                                _divData.add(d);
                            }
                        }

                        if (!StringUtil.isEmpty(radioValues)) {
                            StringTokenizer st = new StringTokenizer(radioValues, "^");
                            while (st.hasMoreTokens()) {
                                String d = st.nextToken();
                                _radioButtonData.add(d);
                            }
                        }

                        if (!StringUtil.isEmpty(taValues)) {
                            StringTokenizer st = new StringTokenizer(taValues, "^");
                            while (st.hasMoreTokens()) {
                                String d = st.nextToken();
                                _textAreaData.add(d);
                            }
                        }

                        if (!StringUtil.isEmpty(ddValues)) {
                            StringTokenizer st = new StringTokenizer(ddValues, "^");
                            while (st.hasMoreTokens()) {
                                String d = st.nextToken();
                                _dropDownData.add(d);
                            }
                        }

                        // An unsigned predecessor form can block signing, depending on its message
                        // type.
                        if (!isPredecessorFormSigned()) {
                            return;
                        }

                        //validate required checkboxes
                        if (!isRequiredCheckboxesChecked()) {
                            // Yes simply closes the dialog so the user can go back; electronic
                            // consent forms also offer No, which leads to signing on paper.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("You need to check required checkbox(es) in order to sign this template.  Do you want to go back and check the checkboxes?");
                            builder.setPositiveButton("Yes", null);
                            if (WorkAuthUtils.isElectronicConsentForm(_woAuthId)) {
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showNextDialog();
                                    }
                                });
                            }
                            builder.show();
                        } else {
                            setWorkAuthId();
                            if (alCols != null && alCols.size() > 0) {
                                showSignatureConfirmPrompt(_html, _woAuthId, signatureType, signId);
                            } else {
                                // showSignatureScreen receives the guid in its signId slot and the
                                // clicked name in its signName slot.
                                Intent i = new Intent(getActivity(), DrawActivity.class);
                                showSignatureScreen(i, signatureType, signId);
                            }
                        }
                    } else if ("MANUAL".equalsIgnoreCase(result[result.length - 1])) //manual data
                    {
                        // Manual data messages carry the clicked key first, then the same field
                        // lists as a signature message.
                        String[] data = result[0].split("__");
                        String signId = data[0];
                        String textBoxValues = "";
                        try {
                            textBoxValues = data[1];
                        } catch (Throwable t) {
                        }
                        String radioValues = "";
                        try {
                            radioValues = data[2];
                        } catch (Throwable t) {
                        }

                        String ddValues = "";
                        try {
                            ddValues = data[3];
                        } catch (Throwable t) {
                        }
                        String taValues = "";
                        try {
                            taValues = data[4];
                        } catch (Throwable t) {
                        }
                        String cbValues = "";
                        try {
                            cbValues = data[5];
                        } catch (Throwable t) {
                        }

                        boolean isFormEmailed = GenericDAO.isFormEmailed(_woAuthId, Utils.getKeyValue("LOSSID"));
                        GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
                        int ctlCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
                        // A saved form can change manual data only when its visibility code is 1;
                        // an emailed form with code 0 is read-only too.
                        if (GenericDAO.isWorkAuthorizationSaved(_woAuthId) && ctlCode != 1)
                            Utils.showToast(getActivity(), "Work authorization is completed", Toast.LENGTH_LONG);
                        else if (isFormEmailed && ctlCode == 0)
                            Utils.showToast(getActivity(), "Data can't be modified as form has been sent for email signatures.", Toast.LENGTH_LONG);
                        else {
                            //reset
                            _textBoxData = new ArrayList<String>();
                            _textAreaData = new ArrayList<String>();
                            _radioButtonData = new ArrayList<String>();
                            _dropDownData = new ArrayList<String>();
                            _divData = new ArrayList<String>();

                            if (!StringUtil.isEmpty(textBoxValues)) {
                                StringTokenizer st = new StringTokenizer(textBoxValues, "^");
                                while (st.hasMoreTokens()) {
                                    String d = st.nextToken();
                                    _textBoxData.add(d);
                                }
                            }

                            if (!StringUtil.isEmpty(cbValues)) {
                                StringTokenizer st = new StringTokenizer(cbValues, "^");
                                while (st.hasMoreTokens()) {
                                    String d = st.nextToken();
                                    _divData.add(d);
                                }
                            }

                            if (!StringUtil.isEmpty(radioValues)) {
                                StringTokenizer st = new StringTokenizer(radioValues, "^");
                                while (st.hasMoreTokens()) {
                                    String d = st.nextToken();
                                    _radioButtonData.add(d);
                                }
                            }

                            if (!StringUtil.isEmpty(taValues)) {
                                StringTokenizer st = new StringTokenizer(taValues, "^");
                                while (st.hasMoreTokens()) {
                                    String d = st.nextToken();
                                    _textAreaData.add(d);
                                }
                            }

                            if (!StringUtil.isEmpty(ddValues)) {
                                StringTokenizer st = new StringTokenizer(ddValues, "^");
                                while (st.hasMoreTokens()) {
                                    String d = st.nextToken();
                                    _dropDownData.add(d);
                                }
                            }
                            Intent i = new Intent(getActivity(), ManualDataActivity.class);
                            i.putExtra("storeVersionNum", storeVersionNum);
                            i.putExtra("key", signId);
                            i.putExtra("woguid", _woAuthId);
                            i.putExtra("prTemplateId", _selectedTemplateId);
                            i.putExtra("completed", GenericDAO.isWorkAuthorizationSaved(_woAuthId));
                            // ManualDataActivity gets the copy taken before manual values were put
                            // in, so the placeholders are still there for it.
                            i.putExtra("html", _tempHtml);
                            i.putStringArrayListExtra("textArea", _textAreaData);
                            i.putStringArrayListExtra("textBox", _textBoxData);
                            i.putStringArrayListExtra("radioData", _radioButtonData);
                            i.putStringArrayListExtra("dropDown", _dropDownData);
                            i.putStringArrayListExtra("divData", _divData);

                            startActivity(i);
                        }
                    } else if ("SAVEWO".equalsIgnoreCase(result[result.length - 1])) //save wo
                    {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String[] data = result[0].split("__");
                                // saveWoData sends no leading name, so text boxes are at index 0
                                // and div visibility at 4.
                                String textBoxValues = data[0];
                                String radioValues = "";
                                try {
                                    radioValues = data[1];
                                } catch (Throwable t) {
                                }

                                String ddValues = "";
                                try {
                                    ddValues = data[2];
                                } catch (Throwable t) {
                                }
                                String taValues = "";
                                try {
                                    taValues = data[3];
                                } catch (Throwable t) {
                                }
                                String cbValues = "";
                                try {
                                    cbValues = data[4];
                                } catch (Throwable t) {
                                }

                                //reset
                                _textBoxData = new ArrayList<String>();
                                _textAreaData = new ArrayList<String>();
                                _radioButtonData = new ArrayList<String>();
                                _dropDownData = new ArrayList<String>();
                                _divData = new ArrayList<String>();

                                alCols = ParsingUtil.GetManualDataList(_html);
                                if (!StringUtil.isEmpty(textBoxValues)) {
                                    StringTokenizer st = new StringTokenizer(textBoxValues, "^");
                                    while (st.hasMoreTokens()) {
                                        String d = st.nextToken();
                                        _textBoxData.add(d);
                                    }
                                }

                                if (!StringUtil.isEmpty(cbValues)) {
                                    StringTokenizer st = new StringTokenizer(cbValues, "^");
                                    while (st.hasMoreTokens()) {
                                        String d = st.nextToken();
                                        _divData.add(d);
                                    }
                                }

                                if (!StringUtil.isEmpty(radioValues)) {
                                    StringTokenizer st = new StringTokenizer(radioValues, "^");
                                    while (st.hasMoreTokens()) {
                                        String d = st.nextToken();
                                        _radioButtonData.add(d);
                                    }
                                }

                                if (!StringUtil.isEmpty(taValues)) {
                                    StringTokenizer st = new StringTokenizer(taValues, "^");
                                    while (st.hasMoreTokens()) {
                                        String d = st.nextToken();
                                        _textAreaData.add(d);
                                    }
                                }

                                if (!StringUtil.isEmpty(ddValues)) {
                                    StringTokenizer st = new StringTokenizer(ddValues, "^");
                                    while (st.hasMoreTokens()) {
                                        String d = st.nextToken();
                                        _dropDownData.add(d);
                                    }
                                }

                                try {
                                    // Each control type is saved under its own key type; the
                                    // argument "true" is not read by the save methods.
                                    saveTextAreaInfo("true");
                                    saveTextBoxInfo("true");

                                    saveRadioButtonInfo("true");
                                    saveDropDownData("true");
                                    saveDivData("true");
                                } catch (Throwable t) {
                                    t.printStackTrace();
                                }
                            }
                        });
                    } else if ("SETDATA".equalsIgnoreCase(result[result.length - 1])) {
                        // The payload is "id__value" from setData; the value is stored trimmed.
                        String[] data = result[0].split("__");
                        String key = "";
                        try {
                            key = data[0];
                        } catch (Throwable T) {
                        }

                        String value = "";
                        try {
                            value = data[1];
                        } catch (Throwable T) {
                        }

                        _hmTextAreaKeyValues.put(key, value.trim());
                    }
                }
            }
        });

        WebMessagePort[] portObj = new WebMessagePort[1];
        portObj[0] = ports[1];
        // Hands ports[1] to the page; the "*" target accepts any origin of the loaded page.
        _wViewHtml.postWebMessage(new WebMessage("test", portObj), Uri.parse("*"));
    }
	/**
	 * Ids of checkbox items whose stored state is checked, rebuilt by setMarkedCheckBoxCount.
	 */
	private ArrayList<String> _selectedIds /* Selected checkbox Ids */;

	/**
	 * Static flag set just before any signing or revoke screen is started.
	 */
	public static boolean workAuthorizationLoaded;
	/**
	 * Checkbox items cached by loadCheckBoxItems on first use.
	 */
	ArrayList<WACheckBoxItem> alCBoxItems;

	/**
	 * Packs the page, form ids, signature ids and field lists into the intent and starts the
	 * signing screen; electronic consent forms first need the consent dialog confirmed.
	 */
	private void showSignatureScreen(Intent theIntent, String signId,
			String signName) {

		theIntent.putExtra("storeVersionNum", storeVersionNum);
		GenericDAO.getMappedTemplateNames(_selectedTemplateId);
		setWorkAuthId();
		theIntent.putExtra("html", _html);
		theIntent.putExtra("prTemplateId", _selectedTemplateId);
		theIntent.putExtra("woguid", _woAuthId);
		theIntent.putExtra("signid", signId);
		theIntent.putExtra("signname", signName);
		theIntent.putExtra("completed", false);
		if (_isChangeOrder) {
			theIntent.putExtra("changeorder", true);
		}
		theIntent.putStringArrayListExtra("textArea", _textAreaData);
		theIntent.putStringArrayListExtra("textBox", _textBoxData);
		theIntent.putStringArrayListExtra("radioData", _radioButtonData);
		theIntent.putStringArrayListExtra("dropDown", _dropDownData);
		theIntent.putStringArrayListExtra("divData", _divData);
		// The fields and headers of the custompricing span go along to the signing screen.
		ArrayList<String> fieldsList = getFields(_html);
		ArrayList<String>headersList = getHeader(_html);
		theIntent.putStringArrayListExtra("fields", fieldsList);
		theIntent.putStringArrayListExtra("header", headersList);

		if (!WorkAuthUtils.isElectronicConsentForm(_woAuthId)) {
			workAuthorizationLoaded = true;
			Utils.changeActivity(getActivity(), theIntent);
		} else {
			showElectronicConsentPopup(theIntent);
		}
	}

	private void showElectronicConsentPopup(final Intent theIntent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Confirm");
		builder.setMessage("I hereby agree to all of the above and that the Email address that I have provided above is true and correct. Once documents have been completed and signed, I can also view, download or print the complete, signed documents being provided to the Email address listed above.");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int i) {
				workAuthorizationLoaded = true;
				Utils.changeActivity(getActivity(), theIntent);
			}
		});
		builder.setNegativeButton("No", null);
		builder.show();
	}

	/**
	 * True when the form has no predecessor or the predecessor is saved. Otherwise its message is
	 * shown and the message type decides: "H" blocks signing, any other type lets it continue.
	 */
	private boolean isPredecessorFormSigned() {
		WaPredecessor waPredecessor = GenericDAO.getWaPredecessor(_woAuthId);
		if (waPredecessor != null) {
			if (!GenericDAO
					.isWorkAuthorizationSaved(waPredecessor.get_predWaId())) {
				Utils.showToast(getActivity(), waPredecessor.get_msg());
				boolean val = false;
				if ("H".equalsIgnoreCase(waPredecessor.get_msgType()))
					val = false;
				else {
					val = true;
				}
				return val;
			}
		}
		return true;
	}

	private void storeDataInCheckBoxTable(String chkboxid, String value,
			String date) {
		// insert a new record when none exists, otherwise update it
		WoTemplateCheckBox chkBox = GenericDAO.getCheckBoxState(_woAuthId,
				chkboxid);
		if (chkBox == null) {
			String storeGuid = GenericDAO.getStoreGuid(
					Utils.getKeyValue("LOSSID"), _woAuthId,
					storeVersionNum);
			ContentValues cv = new ContentValues();
			cv.put("GUID_TX", StringUtil.getGuid());// guid tx
			cv.put("CHECKBOX_ID", chkboxid);// checkbox id
			cv.put("TEMPLATE_ID", _woAuthId);// template id
			cv.put("PARENT_ID", Utils.getKeyValue("LOSSID"));
			cv.put("PARENT_TYPE", "LOSS");
			cv.put("CHECKED", value);
			cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("CREATION_DT", date);
			cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("UPDATE_DT", date);
			cv.put("ACTIVE", "1");
			cv.put("WO_STORE_ID_TX", storeGuid);
			cv.put("DIRTY", 1);
			cv.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
			try {
				SQLiteStatement stmt = DBInitializer
						.getDbHelper()
						.db
						.compileStatement(
								"INSERT INTO WATemplateCheckBoxDetail(GUID_TX,CHECKBOX_ID,TEMPLATE_ID,PARENT_ID,PARENT_TYPE,CHECKED,CREATION_USER_ID,CREATION_DT,UPDATE_USER_ID,UPDATE_DT,ACTIVE,WO_STORE_ID_TX,DIRTY,LOSS_GUID) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
				stmt.clearBindings();
				stmt.bindString(1, StringUtil.getGuid());
				stmt.bindString(2, chkboxid);
				stmt.bindString(3, _woAuthId);
				stmt.bindString(4, Utils.getKeyValue("LOSSID"));
				stmt.bindString(5, "LOSS");
				stmt.bindString(6, value);
				stmt.bindString(7, SupervisorInfo.supervisor_id);
				stmt.bindString(8, date);
				stmt.bindString(9, SupervisorInfo.supervisor_id);
				stmt.bindString(10, date);
				stmt.bindString(11, "1");
				stmt.bindString(12, storeGuid);
				stmt.bindString(13, "1");
				stmt.bindString(14, Utils.getKeyValue("LOSSID"));
				stmt.executeInsert();
				Utils.updateLossTimeStamp(Utils
						.getKeyValue("LOSSID"));
			} catch (Throwable t) {

			}
			DBHelper dbHelper = DBInitializer.getDbHelper();

			if ("1".equalsIgnoreCase(value)
					|| "true".equalsIgnoreCase(value)) {
				String uncheckedBoxId = "chkYes".equalsIgnoreCase(chkboxid) ? "chkNo"
						: "chkYes";
				String[] params = new String[] { uncheckedBoxId.toUpperCase(),
						Utils.getKeyValue("LOSSID"), _woAuthId };
				String sql = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',WO_STORE_ID_TX='"
						+ storeGuid
						+ "',dirty=1,loss_guid='"
						+ Utils.getKeyValue("LOSSID")
						+ "'"
						+ " WHERE UPPER(CHECKBOX_ID)=? AND PARENT_ID=? AND TEMPLATE_ID=?";
				try {
					dbHelper.tryExecuteWithArgs(sql, params);
				} catch (Throwable t) {
				}
			}

		} else {
			String params[] = new String[] { value, Utils.getKeyValue("LOSSID"),_woAuthId, chkboxid };
			String storeGuid = GenericDAO.getStoreGuid(
					Utils.getKeyValue("LOSSID"), _woAuthId,
					storeVersionNum);
			StringBuilder updateChkSql = new StringBuilder(
					"UPDATE WATemplateCheckBoxDetail");
			updateChkSql.append(" SET CHECKED=?"
					+ ",WO_STORE_ID_TX='" + storeGuid + "',dirty=1,loss_guid='"
					+ Utils.getKeyValue("LOSSID") + "'");
			updateChkSql
					.append(" WHERE PARENT_ID=? AND TEMPLATE_ID=? AND CHECKBOX_ID=?");
			DBHelper dbHelper = DBInitializer.getDbHelper();
			try {
				dbHelper.tryExecuteWithArgs(updateChkSql.toString(), params);
			} catch (Throwable t) {
				t.printStackTrace();
			}

			if ("1".equalsIgnoreCase(value)
					|| "true".equalsIgnoreCase(value)) {
				String uncheckedBoxId = "chkYes".equalsIgnoreCase(chkboxid) ? "chkNo"
						: "chkYes";
				String[] params2 = new String[] { uncheckedBoxId.toUpperCase(),
						Utils.getKeyValue("LOSSID"), _woAuthId };
				String sql = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',WO_STORE_ID_TX='"
						+ storeGuid
						+ "',dirty=1,loss_guid='"
						+ Utils.getKeyValue("LOSSID")
						+ "'"
						+ " WHERE UPPER(CHECKBOX_ID)=? AND PARENT_ID=? AND TEMPLATE_ID=?";

				try {
					dbHelper.tryExecuteWithArgs(sql, params2);
				} catch (Throwable t) { }
			}
		}

		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

	}

	private HashMap<String, String> getDataScriptNames() {
		HashMap<String, String> dataSciptNames = new HashMap<String, String>();
		Document doc = Jsoup.parse(_html);
		Elements selects = doc.getElementsByTag("select");
		for (Element e : selects) {
			String dataScriptName = e.attr("data-script");
			dataSciptNames.put(e.attr("id"), dataScriptName);
		}
		return dataSciptNames;
	}

	private ArrayList<String> getTextAreaKeys() {
		ArrayList<String> teList = new ArrayList<String>();
		Document doc = Jsoup.parse(_html);
		Elements textAreas = doc.getElementsByTag("textarea");
		for (Element e : textAreas) {
			String textAreaId = e.attr("id").toString();
			teList.add(textAreaId);
		}
		return teList;
	}

	private ArrayList<String> getTextBoxKeys() {
		ArrayList<String> tbList = new ArrayList<String>();
		Document doc = Jsoup.parse(_html);
		Elements textBoxes = doc.getElementsByTag("input");
		for (Element e : textBoxes) {
			String type = e.attr("type");
			if ("text".equalsIgnoreCase(type)) {
				String textBoxId = e.attr("id").toString();
				tbList.add(textBoxId);
			}
		}
		return tbList;
	}

	private ArrayList<String> getRadioButtonKeys() {
		ArrayList<String> radioList = new ArrayList<String>();
		Document doc = Jsoup.parse(_html);
		Elements radioButtons = doc.getElementsByTag("input");
		for (Element e : radioButtons) {
			String type = e.attr("type");
			if ("radio".equalsIgnoreCase(type)) {
				String buttonId = e.attr("id").toString();
				radioList.add(buttonId);
			}
		}
		return radioList;
	}

	private boolean saveDropDownData(String newTmpId) {
		return saveControlData(_dropDownData,
				"DPD", newTmpId);
	}

	private boolean saveControlData(ArrayList<String> formElements,
			String keyType, String newTmpId) {
		if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
			return false;
		}
		StringTokenizer st;
		String keyCode;
		String value;
		Loss ls = GenericDAO.getLoss(
				Utils.getKeyValue("LOSSID"),
				"1");
		boolean isDataSaved = false;
		for (String row : formElements) {
			st = new StringTokenizer(row, "|");
			int i = 0;
			keyCode = "";
			value = "";
			while (st.hasMoreTokens()) {
				if (i == 0) {
					keyCode = st.nextToken();
				} else {
					value = st.nextToken();
				}
				i++;
			}
			if (StringUtil.isEmpty(value)) {
				continue;
			}
			try {
				if (!StringUtil.isEmpty(value)) {
					value = StringUtil.forXML(Utils.getEncodingValue(value)).replace("\n", "&#xA;")
							.replace("\r", "&#xD;").replace("\r\n", "&#xD;&#xA;");
				}

			} catch (Throwable tt) {

			}

			if (!GenericDAO.isControDataCreated(_woAuthId, ls.get_loss_nm(),
					keyCode, keyType)) {
				// insert
				String storeGuid = GenericDAO.getStoreGuid(
						Utils.getKeyValue("LOSSID"), _woAuthId,
						storeVersionNum);
				ContentValues cValues = new ContentValues();
				cValues.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
				cValues.put("WA_TEMPLATE_ID", _woAuthId);
				cValues.put("JOBNO", ls.get_loss_nm());
				cValues.put("FRANID", ls.get_franid());
				cValues.put("KEYCODE", keyCode);
				try {
					if (!StringUtil.isEmpty(value)) {
						value=StringUtil.forXML(Utils.getEncodingValue(value)).replace("\n", "&#xA;").replace("\r", "&#xD;").replace("\r\n", "&#xD;&#xA;");
					}

				} catch (Throwable t) {

				}
				cValues.put("VALUE", value);
				cValues.put("ACTIVE", "true");
				cValues.put("WA_TEMPLATE_DET_ID_NB", ""
						+ Calendar.getInstance().getTimeInMillis());
				cValues.put("CREATED_BY", SupervisorInfo.supervisor_name);
				cValues.put("CREATION_DT", StringUtil.getUTCTime2());
				cValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
				cValues.put("WO_STORE_ID_TX", storeGuid);
				cValues.put("KEYTYPE", keyType);
				cValues.put("DIRTY", 1);
				try {
					CustomSQLHelper.insertRowsToWoTemplateDetails(cValues);
				} catch (Throwable t) {

				}
			} else {
				// update
				ContentValues cv = new ContentValues();
				cv.put("KEYCODE", keyCode);
				cv.put("KEYTYPE", keyType);
				cv.put("DIRTY", 1);
				try {
					if(!StringUtil.isEmpty(value))
					value = StringUtil.forXML(value.replaceAll("%26", "&amp;"));
				} catch (Throwable t) {

				}
				cv.put("VALUE", value);
				String jobId = ls.get_loss_nm();
				String[] params = new String[] { _woAuthId, jobId, keyCode };
				try {
					DBHelper dbHelper = DBInitializer.getDbHelper();
					dbHelper.updateRow2(
							"WORKAUTHORIZATION_TEMPLATE_DETAILS", cv,
							"WA_TEMPLATE_ID=? AND JOBNO=? and keycode=?",
							params);
				} catch (Throwable t) {

				}
			}

			isDataSaved = true;
		}
		return isDataSaved;
	}

	private boolean saveDivData(String newTmpId) {
		return saveControlData(_divData, "VIS",
				newTmpId);
	}

	private boolean saveTextAreaInfo(String newTmpId) {
		return saveControlData(_textAreaData, "TA",
				newTmpId);
	}

	private boolean saveTextBoxInfo(String newTmpId) {
		return saveControlData(_textBoxData, "TB",
				newTmpId);
	}

	private boolean saveRadioButtonInfo(String newTmpId) {
		if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
			return false;
		}
		StringTokenizer st;
		String checkBoxId;
		String value;

		boolean isDataSaved = false;
		for (String row : _radioButtonData) {
			st = new StringTokenizer(row, "|");
			int i = 0;
			checkBoxId = "";
			value = "";
			while (st.hasMoreTokens()) {
				if (i == 0) {
					checkBoxId = st.nextToken();
				} else {
					value = st.nextToken();
				}
				i++;
			}

			if (StringUtil.isEmpty(value)) {
				continue;
			}
			try {
				if (!StringUtil.isEmpty(value)) {
					value = StringUtil.forXML(Utils.getEncodingValue(value)).replace("\n", "&#xA;")
							.replace("\r", "&#xD;").replace("\r\n", "&#xD;&#xA;");
				}

			} catch (Throwable tt) {

			}
			WoTemplateCheckBox chkBox = GenericDAO.getCheckBoxState(
					_woAuthId, checkBoxId);
			String res = chkBox != null ? chkBox.get_guidTx() : StringUtil
					.getGuid();
			try {
				createCheckBoxRecord(res, value, checkBoxId);
				isDataSaved = true;
			} catch (Throwable t) {
				isDataSaved = false;
			}
		}

		return isDataSaved;
	}

	private void showSignatureConfirmPrompt(String theMsg,
			final String _woAuthId, final String signGuid,
			final String selectedTmpName) {
		AlertDialog.Builder continueDialog = new AlertDialog.Builder(
				getActivity());
		continueDialog.setMessage(Messages.SIG_CLICK_WITHOUT_ENTERINGVAL);
		continueDialog.setTitle("Warning");
		continueDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (which == DialogInterface.BUTTON_POSITIVE) {
							Intent canvasIntent = new Intent(getActivity(),
									DrawActivity.class);
							canvasIntent.putExtra("storeVersionNum",
									storeVersionNum);
							canvasIntent.putExtra("html", _html);
							canvasIntent.putExtra("prTemplateId",
									_selectedTemplateId);

							canvasIntent.putExtra("woguid", _woAuthId);
							canvasIntent.putExtra("signid", signGuid);
							canvasIntent.putExtra("signname", selectedTmpName);
							canvasIntent.putExtra("completed", false);
							canvasIntent.putStringArrayListExtra("textArea",
									_textAreaData);
							canvasIntent.putStringArrayListExtra("textBox",
									_textBoxData);
							canvasIntent.putStringArrayListExtra("radioData",
									_radioButtonData);
							canvasIntent.putStringArrayListExtra("dropDown",
									_dropDownData);
							canvasIntent
									.putStringArrayListExtra("divData", _divData);
							ArrayList<String>  fList = getFields(_html);
							ArrayList<String> headerList = getHeader(_html);
							canvasIntent.putStringArrayListExtra("fields", fList);
							canvasIntent.putStringArrayListExtra("header", headerList);
							workAuthorizationLoaded = true;
							Utils.changeActivity(getActivity(), canvasIntent);

						}
					}
				});
		continueDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		continueDialog.show();
	}

	// this method checks if the minimum number of checkboxes are checked
	private boolean isRequiredCheckboxesChecked() {
		boolean isRequiredBoxesAreChecked = false;
		setMarkedCheckBoxCount();
		if (_requiredIds == null || _requiredIds.size() == 0) {
			isRequiredBoxesAreChecked = true; // no checkbox condition needed
		} else {
			// For texas only - oneOf required
			if (WorkAuthUtils.isTexasWokAuthPage(_woAuthId)) {
				for (String reqId : _requiredIds) {
					for (String selectedId : _selectedIds) {
						if (reqId.equalsIgnoreCase(selectedId)) {
							isRequiredBoxesAreChecked = true;
							break;
						} else {
							isRequiredBoxesAreChecked = false;
						}
					}
					// One of the required checkboxes are checked
					if (isRequiredBoxesAreChecked) {
						break;
					}
				}
			} else {
				for (String reqId : _requiredIds) {
					for (String selectedId : _selectedIds) {
						if (reqId.equalsIgnoreCase(selectedId)) {
							isRequiredBoxesAreChecked = true;
							break;
						} else {
							isRequiredBoxesAreChecked = false;
						}
					}
					// All the required checkboxes should be checked
					if (!isRequiredBoxesAreChecked) {
						break;
					}
				}
			}

		}
		return isRequiredBoxesAreChecked;
	}

	private void setMarkedCheckBoxCount() {
		_selectedIds = new ArrayList<String>();
		ArrayList<WACheckBoxItem> cbItems = loadCheckBoxItems();
		if (cbItems != null && cbItems.size() > 0) {
			for (WACheckBoxItem item : cbItems) {
				if (isCheckBoxChecked(item.ID())) {
					_selectedIds.add(item.ID());
				}
			}
		}
	}

	private boolean isCheckBoxChecked(String cBoxId) {
		boolean isCheckBoxChecked = false;
		WoTemplateCheckBox checkBox = GenericDAO.getCheckBoxState(
				_woAuthId, cBoxId);
		String checked = checkBox != null ? StringUtil.toString(checkBox
				.get_checked()) : "";
		isCheckBoxChecked = "true".equalsIgnoreCase(checked)
				|| "1".equalsIgnoreCase(checked);
		return isCheckBoxChecked;
	}

	private ArrayList<WACheckBoxItem> loadCheckBoxItems() {
		ArrayList<WACheckBoxItem> cbItems = alCBoxItems != null ? alCBoxItems
				: createCheckBoxItemsForDialog();
		alCBoxItems = cbItems;
		return cbItems;
	}

	private void showNextDialog() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		String msg = "Are you sure you want to continue without signing electronically? "
				+ "All documentation will have to be signed physically from this point on.";
		alert.setMessage(msg);
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				lockTemplate();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initializeWebView();
					}
				});
			}
		});
		alert.setNegativeButton("No", null);
		alert.show();
	}

	private void lockTemplate() {
		WorkAuthUtils.lockTemplate();
	}

	private void revokeSignedTemplate() {
		String woStoreGuidId = GenericDAO.getStoreGuid(
				Utils.getKeyValue("LOSSID"),
				_woAuthId, 1);
		if (!StringUtil.isEmpty(woStoreGuidId)) {
			Intent revokeIntent = new Intent(getActivity(),DrawActivity.class);
			revokeIntent.putExtra("revoke", true);
			revokeIntent.putExtra("html", _html);
			revokeIntent.putExtra("woguid", _woAuthId);
			revokeIntent.putExtra("signid", "");
			revokeIntent.putExtra("signname", "");
			revokeIntent.putExtra("completed", false);
			workAuthorizationLoaded = true;
			Utils.changeActivity(getActivity(), revokeIntent);
		} else {
			Utils.showToast(getActivity(),
					"You need to complete the work authorization to cancel");
		}
	}

	private void changeOrder() {
		_isChangeOrder = true;
		loadData();
	}

	private void showCheckBoxPopup() {
		showCheckBoxDialog(0);
	}
	private boolean sent = false;
	QuotePopupCheckBoxHandler qc = new QuotePopupCheckBoxHandler();
	class SwitchChangeHandler implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int num = 8;
			if(isChecked)
				num=0;
			for(int i=cbArr.length-2;i>=0;i--){
				cbArr[i].setVisibility(num);
				rbArr[i][0].setVisibility(num);
				rbArr[i][1].setVisibility(num);
			}	
		}
	}
 
	private void showCheckBoxDialog(final int ctr) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.termscondition);
		Button[] btnarray = new Button[3];
		for (int ctr2 = 0; ctr2 < 3; ctr2++)
			btnarray[ctr2] = new Button(getActivity());
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.LnAddItems);
		final ArrayList<WACheckBoxItem> _checkboxArr = loadCheckBoxItems();
		if (_checkboxArr != null && _checkboxArr.size() > 0) {
			final int listSize = _checkboxArr.size();
			if (ctr == listSize)
				return;
			dialog.setTitle(Utils.htmlspecialchars_decode_ENT_NOQUOTES(_checkboxArr.get(ctr).getTitle()));
			final WACheckBoxItem element = _checkboxArr.get(ctr);
			if (element == null)
				return;
			String code = element._btnText;
			if (!StringUtil.isEmpty(code)) {
				code = code.substring(code.indexOf("\"") + 1, code.length());
				code = code.substring(0, code.indexOf("\""));
				StringTokenizer stk = new StringTokenizer(code, "|");
				int ctr2 = 0;
				while (stk.hasMoreTokens()) {
					String text = stk.nextToken();

					if ("-".equalsIgnoreCase(text))
						btnarray[ctr2].setVisibility(View.GONE);
					else
						btnarray[ctr2].setText(text);
					ctr2++;
				}
			} else {
				btnarray[0].setText("Yes");
				btnarray[1].setText("No");
				btnarray[2].setText("Cancel");
			}
			TextView tv;
			LinearLayout chkll = new LinearLayout(getActivity());
			chkll.setOrientation(LinearLayout.VERTICAL);
			TableRow tRow = new TableRow(getActivity());
			tv = new TextView(getActivity());
			tv.setPadding(20, 20, 5, 20);
			tv.setText(Utils.htmlspecialchars_decode_ENT_NOQUOTES(element
					.getText()));
			tv.setTextColor(Color.BLACK);
			TableRow.LayoutParams lp = new TableRow.LayoutParams(Utils.convertDpeqvPix(getActivity(),120), Utils.convertDpeqvPix(getActivity(),50),0.33f);
			btnarray[0].setLayoutParams(lp);
			btnarray[1].setLayoutParams(lp);
			btnarray[2].setLayoutParams(lp);
			btnarray[0].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(!element._disabled)
						updateCheckBoxState(element._id, "1", _woAuthId);
					if (ctr == (listSize - 1)) {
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
			btnarray[1].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(!element._disabled)
						updateCheckBoxState(element._id, "0", _woAuthId);
					if (ctr == (listSize - 1)) {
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
			btnarray[2].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					setDialogNull(dialog);
				}
			});
			chkll.addView(tv);
			tRow.addView(btnarray[0]);
			tRow.addView(btnarray[1]);
			tRow.addView(btnarray[2]);
			chkll.addView(tRow);
			ll.addView(chkll);
		}
		dialog.show();
	}
	protected void updateCheckBoxState(String id, String val, String parentId) {
		if(GenericDAO.isWorkAuthorizationSaved(parentId))
			return;
		WoTemplateCheckBox obj = GenericDAO.getCheckBoxState(parentId, id);	
		// Use the existing guid if found
		String guid = obj!=null?obj.get_guidTx():StringUtil.getGuid();
		if(obj!=null && ("1".equalsIgnoreCase(obj.get_checked()) ||
				"true".equalsIgnoreCase(obj.get_checked()))){
			// Uncheck the opposite checkbox.
			String ex = "chkYes".equalsIgnoreCase(id)?"chkNo":"chkYes";
			String[] params = {ex.toUpperCase(), Utils.getKeyValue("LOSSID"), parentId};
			final String mksql_Update = "UPDATE WATemplateCheckBoxDetail SET CHECKED='0',dirty=1,loss_guid='"+Utils.getKeyValue("LOSSID")+"' WHERE UPPER(CHECKBOX_ID)=? AND PARENT_ID=? AND TEMPLATE_ID=?";
			try {
				DBInitializer.getDbHelper().tryExecuteWithArgs(mksql_Update, params);
			} catch (Throwable e) {
			}
		}
		try {
			createCheckBoxRecord(guid,val,id);
		} catch (Throwable e) {
		}
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
	}
	private void showSavedData(final String id, final String val) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("TRUE".equalsIgnoreCase(val))
					_wViewHtml.loadUrl("javascript:setCheckedTrue('" + id + "')");
				else
					_wViewHtml.loadUrl("javascript:setCheckedFalse('" + id + "')");
			}
		});		
	}   
	private void sendMail(){
		Intent i = new Intent(getActivity(),EmailActivity.class);
		i.putExtra("woguid", _woAuthId);
		i.putExtra("manualdata", true);
		i.putExtra("signature", true);
		Utils.changeActivity(getActivity(),i);	
	}
	private String replaceKeyMaps(String html){
		try {
			final Document doc = Jsoup.parse(html);
			String key;
			final Elements spans = doc.getElementsByTag("span");
			for (final Element sp : spans) {
				key = sp.attr("data-source");
				if (StringUtil.isEmpty(key))
					key = sp.attr("datasource");
				if (!StringUtil.isEmpty(key)) {
					final String resStr = Utils.createKeyMapHtml(key, getFields(html),getHeader(html));
					if (!StringUtil.isEmpty(resStr)) {
						final StringBuilder sb = new StringBuilder(html);
						final String kl = "data-source=\"" + key + "\"";
						int pos = html.indexOf(kl) + kl.length();
						String temp;
						StringBuilder mk = new StringBuilder();
						// Walk back to the opening '<' of the span tag
						while (pos > 0) {
							final char c = html.charAt(pos);
							mk.append(c);
							if(c=='<')
								break;
							pos--;
						}
						mk = mk.reverse();
						temp = mk.toString();
						int start = html.indexOf(temp);
						int endPos = html.toUpperCase().indexOf("</SPAN>",start)+7;
						sb.replace(start,endPos,resStr);
						html = sb.toString();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return html;
	}	
	public void setQuoteVersionMessage(final String message){
		this.tvVerMsg.setText(message);
		this.tvHeaderQuoteMessage.setText(message);
	}	
 	RadioButton[][] rbArr;
	CheckBox[] cbArr;
	private void showQuoteSelectionPopup(){
		final Dialog dlg = new Dialog(getActivity());
		final ArrayList<WoAuthType> templates = GenericDAO.getMappedTemplateNames(this._selectedTemplateId);
		if(templates==null || templates.size()<1)
			return;
		final WoAuthType obj = templates.get(0);
 		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.quoteselection);
		final TableLayout tl = (TableLayout) dlg.findViewById(R.id.lnrUnaffectedList);
 		tl.removeAllViews();
		dlg.setCanceledOnTouchOutside(false); 
		dlg.setCancelable(false);
		
		UIUtils.getDisplayMetrics(getActivity());
		int width = Utils.convertDpeqvPix(getActivity(),400);
		int height = Utils.convertDpeqvPix(getActivity(),300);		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(width,height);
		LinearLayout ll = (LinearLayout) dlg.findViewById(R.id.lnRoot1); 
		ll.setLayoutParams(llp); 
		final EditText etEmailAddr = (EditText) dlg.findViewById(R.id.editText1);
		final EditText etEmailCc = (EditText) dlg.findViewById(R.id.editText2);
		final int storeCount = GenericDAO.getStoreCount(obj._guid_tx);
		if(storeCount<=0)
			return;
		int arrayCount = storeCount-1;
		cbArr = new CheckBox[storeCount];
		for(int i=arrayCount;i>=0;i--){
			String txt;
			if(i==arrayCount)
				txt = "Quote#"+(i+1)+"(Final) ";
			else
				txt = "Quote#"+(i+1);
			cbArr[i] = new CheckBox(getActivity());
			cbArr[i].setText(txt);
			cbArr[i].setOnCheckedChangeListener(qc);
		}
		rbArr = new RadioButton[storeCount][2];
		boolean showOthersAdded = false;
		// Reverse order.
		for(int i=arrayCount;i>=0;i--){
			TableRow tr = new TableRow(getActivity());
			RadioGroup rg = new RadioGroup(getActivity());
			rbArr[i][0] = new RadioButton(getActivity());
			rbArr[i][1] = new RadioButton(getActivity());
			rbArr[i][0].setText("Clean");
			rbArr[i][1].setText("Markup");
 			rg.addView(rbArr[i][0]);
			rg.addView(rbArr[i][1]);
			rg.setOrientation(LinearLayout.HORIZONTAL);
			tr.addView(cbArr[i]);
			cbArr[i].setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.WRAP_CONTENT));
			tr.addView(rg);
			tl.addView(tr);
			if(!showOthersAdded && cbArr.length>1) {
				CheckBox chk = new CheckBox(getActivity());
				chk.setText("Show Others");
				TableRow tRow = new TableRow(getActivity());
				tRow.addView(chk);
				tl.addView(tRow);
				chk.setOnCheckedChangeListener(new SwitchChangeHandler());
				showOthersAdded = true;
			}
		}
		if(cbArr.length>1){
			for(int i=cbArr.length-2;i>=0;i--){
				cbArr[i].setVisibility(View.GONE);
				rbArr[i][0].setVisibility(View.GONE);
				rbArr[i][1].setVisibility(View.GONE);
			}	
		}		
		rbArr[cbArr.length-1][0].setVisibility(View.GONE);
		rbArr[cbArr.length-1][1].setVisibility(View.GONE);
		
		Button btnCancel = (Button)dlg.findViewById(R.id.buttonFactorDetails);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();	
			}
		}); 
		Button btnSend = (Button)dlg.findViewById(R.id.button1);
		btnSend.setText("Send Mail");
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtil.isEmpty(etEmailAddr.getText().toString())){ 
					Utils.showToast(getActivity(), "Please enter an email address");
					etEmailAddr.requestFocus();
					return;
				}
				else if (!StringUtil.isEmailValid(etEmailAddr.getText().toString())){
					Utils.showToast(getActivity(), "Please enter a valid email address");
					etEmailAddr.requestFocus();
					return;
				}
				else if (StringUtil.isEmpty(etEmailCc.getText().toString()))
					sendQuoteMail(dlg, obj._guid_tx,etEmailAddr.getText().toString(),"");
				else if (StringUtil.isEmailValid(etEmailCc.getText().toString())){
					sendQuoteMail(dlg, obj._guid_tx,etEmailAddr.getText().toString(),etEmailCc.getText().toString());
				}
				else{
					Utils.showToast(getActivity(), "Please enter a valid email address");
					etEmailCc.requestFocus();
					return;
				}
			}
		});
		final TextView tvMessage = (TextView) dlg.findViewById(R.id.textView3);
		tvMessage.setText("Select a quote");
		dlg.show();
	}	
	private void sendQuoteMail(Dialog dlg,String formId,String emailAddr,String emailAddrCc){
		int selectedQuote = -1;
		for(int i=0;i<cbArr.length;i++){
			if(cbArr[i].isChecked())
				selectedQuote = i;
		}
		if(selectedQuote >-1){
			String markup = "";
			if(cbArr.length>1 && !rbArr[selectedQuote][0].isChecked()){
				if(rbArr[selectedQuote][1].isChecked())
					markup="F";
			} else
				markup="C";
			if(StringUtil.isEmpty(markup))
				Utils.showToast(getActivity(), "Please select Clean or Markup for Quote#"+(selectedQuote+1));
			else{
				dlg.dismiss();
				startMailService(selectedQuote+1,markup,formId,emailAddr,emailAddrCc);
			}	
		}else
			Utils.showToast(getActivity(), "Please select a quote");
	}	
	private void startMailService(int selectedQuote,String markup,String formId,String emailAddr,String emailAddrCc){
		final String fid = "\""+formId+"\"";
		final String mkup = "\""+markup+"\"";
		final String sqt = "\""+selectedQuote+"\"";
		String jasonObject = "[{id:"+fid+",format:"+mkup+",version:"+sqt+"}]";
		final String encoded = Base64.encodeToString(jasonObject.getBytes(), 2); 
		final MailServiceHandler handler = new MailServiceHandler(getActivity(),emailAddr,"","",encoded,emailAddrCc,"",String.valueOf(selectedQuote));
		handler.execute("");
	}

 	private void showSendMailPopup(){
		  
		final ArrayList<SignatureType> arr = GenericDAO.getWoSignatures(_woAuthId,_html);
		if(arr==null || arr.size()<=0){
			Utils.showToast(getActivity(), "Form has no signatures or all signatures have been signed");
			return;
		}
		final Dialog dlg = new Dialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setCanceledOnTouchOutside(false); 
		dlg.setCancelable(false);
		dlg.setContentView(R.layout.sendmailpopup);
		final DisplayMetrics metrics = UIUtils.getDisplayMetrics(getActivity());
		int width = metrics.widthPixels*2/3;
		int height = (metrics.heightPixels*2/3);		
		  
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,height);
		final LinearLayout ll = (LinearLayout) dlg.findViewById(R.id.lnRoot1); 
		ll.setLayoutParams(lp); 
		final CheckBox _selectAllBx = (CheckBox) dlg.findViewById(R.id.checkBox1);
		final LinearLayout llm = (LinearLayout)dlg.findViewById(R.id.lnrUnaffectedList);
		llm.removeAllViews();
		final EditText etEmailIds = (EditText) dlg.findViewById(R.id.editTextEmailIds);
		etEmailIds.setText(StringUtil.toString(GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1").getEmailTx()));
		final EditText etNotes = (EditText) dlg.findViewById(R.id.editTextNotes);
		CheckBox cbox;
 		TableRow tr ;
		final ArrayList<CheckBox> alCbox = new ArrayList<CheckBox>();
		for (SignatureType signatureType : arr) {
			tr = new TableRow(getActivity());
			cbox = new CheckBox(getActivity());
			boolean isEmailed = false;
			isEmailed = GenericDAO.isSignatureEmailed(signatureType.get_guidText(), _woAuthId, Utils.getKeyValue("LOSSID"));
			String signatureName = signatureType.get_signName();
			cbox.setTag(signatureType.get_guidText());
			if(isEmailed) {
				cbox.setText(Html.fromHtml("<font color='blue'> "+signatureName+"</font> {already sent}"));
			}
			else {
				cbox.setText(signatureName);
			}
			tr.addView(cbox);
 			llm.addView(tr);
			alCbox.add(cbox);
			if(signatureType.get_signName().contains("Customer"))
				cbox.setChecked(true);
			else if(signatureType.get_signName().contains("Home Owner"))
				cbox.setChecked(true);
			else if(signatureType.get_signName().contains("Insured"))
				cbox.setChecked(true);
			if(isEmailed)
				cbox.setChecked(false);	
		}

		Button btnCancel = (Button)dlg.findViewById(R.id.buttonFactorDetails);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();	
			}
		});
		Button btnStart = (Button)dlg.findViewById(R.id.buttonSend);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(StringUtil.isEmpty(etEmailIds.getText().toString())) {
					Utils.showToast(getActivity(), "At least one email id is required");
					return;
				}
				boolean isAnyOneSelected = false;
				sent = false;
				StringBuilder sb = new StringBuilder();
	      		for (CheckBox cb : alCbox) {
					if(cb.isChecked()) {
						sb.append(cb.getTag().toString()).append(",");
						isAnyOneSelected = true;
						if(GenericDAO.isSignatureEmailed(cb.getTag().toString(), _woAuthId, Utils.getKeyValue("LOSSID"))){
							sent  = true;
						}	
					}
				}
	      		if(!isAnyOneSelected) {
	      			Utils.showToast(getActivity(), "None selected");
	      			return;
	      		}
	      		String sign = sb.deleteCharAt(sb.length()-1).toString();
				if (sent)
					showAlert(sign, etEmailIds.getText().toString(), etNotes.getText().toString(), dlg);
				else
					new CustomPricingHome.NotifyServer(sign, etEmailIds.getText().toString(), etNotes.getText().toString(), dlg).execute("");
			}
    	});
		_selectAllBx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button,boolean checked) {
				for (CheckBox cb : alCbox) {
					cb.setChecked(checked);
				}	
			}
		});
		_selectAllBx.setVisibility(View.GONE);
		dlg.show();
	}			
	private void showMailConfirmationPopup(){
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Signatures for this form have been already sent.  If you wish to send again press Ok else press Cancel");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showSendMailPopup();
			} 
		});
  		builder.setNegativeButton("Cancel", null);
		builder.show();
	}
    private void setLayoutParams() {
    }

    private static String jsString(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003C"); break;
                case '>': sb.append("\\u003E"); break;
                case '%': sb.append("\\u0025"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void saveDataOnExit() {
    }

    @Override
    public void onPopupItemClicked(String itemValue) {
    }

    @Override
    public HashMap<String, String> PopupItems() {
        return null;
    }

    @Override
    public String CurentObjectKey() {
        return null;
    }

    @Override
    public boolean ExcludeIfKeyMatches() {
        return false;
    }

    protected void setDialogNull(Dialog dialog) {
    }

    private void showAlert(final String signIds, final String emailIds,
                           final String notes, final Dialog dlg1) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Few of the selected signatures have been already sent.  If you wish to send again, press Ok else press Cancel.");
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sent = false;
                        CustomPricingHome.NotifyServer nsrvr = new CustomPricingHome.NotifyServer(signIds, emailIds, notes, dlg1);
                        nsrvr.execute("");
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        sent = false;
                    }
                });
        builder.show();
    }

    public void moveToNextScreen(View v) {
    }

    class WVCLT extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, final String url) {
            try {
                // Load all field values from key values in DB.
                final HashMap alMap = getDataScriptNames();
                if (alMap != null && !alMap.isEmpty()) {
                    final Iterator itr = alMap.keySet().iterator();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            while (itr.hasNext()) {
                                String fname = (String) itr.next();
                                String scriptName = (String) alMap.get(fname);
                                String val = GenericDAO.getManualDataUsingKey(_woAuthId, fname, "DPD");
                                Utils.loadUrlInWebView(_wViewHtml, "javascript:setValue('" + jsString(fname) + "','" + jsString(val) + "')");
                                if (!StringUtil.isEmpty(scriptName)) {
                                    _wViewHtml.loadUrl("javascript:" + scriptName);
                                }
                                boolean isSaved = GenericDAO.isWorkAuthorizationSaved(_woAuthId);
                                if (isSaved) {
                                    _wViewHtml.loadUrl("javascript:disableControls('"
                                            + jsString(fname) + "')");
                                }
                            }
                        }
                    });
                }
                final ArrayList taKeys = getTextAreaKeys();
                if (taKeys != null && taKeys.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Iterator itr = taKeys.iterator();
                            while (itr.hasNext()) {
                                String key = (String) itr.next();
                                String resp = GenericDAO.getManualDataUsingKey(_woAuthId, key, "TA");
                                resp = Utils.getDecodingValue(resp);
                                resp = resp.replace("%20", " ");
                                resp = resp.replaceAll("&amp;lt;", "<").replaceAll("&amp;gt;", ">");
                                resp = resp.replaceAll("&amp;quot;", "\"");
                                // The CR LF pair is matched before the lone "&#xA;" forms, and
                                // this group uses the spelling "&xD;" for a lone carriage return,
                                // not "&#xD;".
                                resp = resp.
                                        replaceAll("&#xD;&#xA;", "\r\n").replaceAll("&xD;", "\r").
                                        replaceAll("&amp;#xA;", "\n").replaceAll("&#xA;", "\n");

                                Utils.loadUrlInWebView(_wViewHtml, "javascript:setValue('" + jsString(key) + "','"
                                        + jsString(resp) + "')");

                                boolean isSaved = GenericDAO
                                        .isWorkAuthorizationSaved(_woAuthId);
                                if (isSaved) {
                                    _wViewHtml.loadUrl("javascript:disableControls('"
                                            + jsString(key) + "')");
                                }
                            }
                        }
                    });
                }
                final ArrayList tbKeys = getTextBoxKeys();
                if (tbKeys != null && tbKeys.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Iterator itr = tbKeys.iterator();
                            while (itr.hasNext()) {
                                String key = (String) itr.next();
                                String resp = GenericDAO.getManualDataUsingKey(_woAuthId, key, "TB");
                                resp = resp.replaceAll("%20", " ");
                                resp = resp.replaceAll("%20", " ");
                                resp = resp.replaceAll("%26", "&");
                                resp = resp.replaceAll("&lt;", "<");
                                resp = resp.replaceAll("&gt;", ">");
                                resp = resp.replaceAll("&#xD;&#xA;", "\r\n");
                                resp = resp.replaceAll("&#xD;", "\r");
                                resp = resp.replaceAll("&#xA;", "\n");
                                resp = resp.replaceAll("&quot;", "\"");
                                // Each replaceAll is a single pass, so "&amp;quot;" maps straight
                                // to a quote here and is not first reduced to "&quot;".
                                resp = resp.replaceAll("&amp;quot;", "\"");
                                resp = resp.replaceAll("&amp;lt;", "<");
                                resp = resp.replaceAll("&amp;gt;", ">");

                                Utils.loadUrlInWebView(_wViewHtml, "javascript:setValue('"
                                        + jsString(key) + "','" + jsString(resp) + "')");
                                boolean isSaved = GenericDAO.isWorkAuthorizationSaved(_woAuthId);
                                boolean isFormEmailed = GenericDAO.isFormEmailed(_woAuthId, Utils.getKeyValue("LOSSID"));
                                int woTypeCtlVisibility = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
                                if ((isSaved || isFormEmailed) && woTypeCtlVisibility == 0) {
                                    _wViewHtml.loadUrl("javascript:disableControls('" + jsString(key) + "')");
                                }
                            }
                        }
                    });
                }

                final ArrayList cbKeys = getRadioButtonKeys();
                if (cbKeys != null && cbKeys.size() > 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Iterator itr = cbKeys.iterator();
                            while (itr.hasNext()) {
                                String key = (String) itr.next();
                                WoTemplateCheckBox cb = GenericDAO.getCheckBoxState(_woAuthId, key);
                                if (cb != null) {
                                    String val = StringUtil.toString(cb.get_checked());
                                    if ("1".equalsIgnoreCase(val)
                                            || "true".equalsIgnoreCase(val)) {
                                        _wViewHtml.loadUrl("javascript:setCheckedTrue('" + jsString(key) + "')");
                                    } else {
                                        _wViewHtml.loadUrl("javascript:setCheckedFalse('" + jsString(key) + "')");
                                    }
                                    boolean isSaved = GenericDAO.isWorkAuthorizationSaved(_woAuthId);
                                    if (isSaved) {
                                        _wViewHtml.loadUrl("javascript:disableControls('" + jsString(key) + "')");
                                    }
                                }
                            }
                        }
                    });
                }
                initPort();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    class QuotePopupCheckBoxHandler implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
            if (cbArr.length == 1) return;
            CheckBox cbToggledBit = (CheckBox) btn;
            for (int r = 0 ; r < cbArr.length ; r++) {
                cbArr[r].setChecked(false);
                rbArr[r][0].setChecked(false);
                rbArr[r][1].setChecked(false);
                rbArr[r][0].setVisibility(View.GONE);
                rbArr[r][1].setVisibility(View.GONE);
            }
            for (int r = 0 ; r < cbArr.length ; r++) {
                if (cbToggledBit == cbArr[r] && isChecked) {
                    cbArr[r].setChecked(true);
                    rbArr[r][0].setVisibility(View.VISIBLE);
                    rbArr[r][1].setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

	class NotifyServer extends AsyncTask<String, Integer, String> {
		ProgressScreenDialog pdlg = null;
		static final String SRV_NAME = "UPWORKAUTHSIGNINFO";
		private String signIds;
		private String emailIds;
		private String notes;
		Dialog dlg;
		String groupId = "";

		public NotifyServer(String signIds, String emailIds, String notes,
				Dialog dlg) {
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
			String str = Constants.SERIVCE_URL
					+ "?header="
					+ StringUtil.getUrlHeaderNoEmail(getActivity(),
							SupervisorInfo.supervisor_id,
							SupervisorInfo.supervisor_password, SRV_NAME,
							StringUtil
									.forXML(SupervisorInfo.supervisor_franchise),
							SupervisorInfo.supervisor_pri_acct_cd,
							SupervisorInfo.supervisor_lickey,
							"false");

			saveDataInTemplateStore();
			StringUtil stringUtil = new StringUtil();
			String body = stringUtil.getBodyForWoEmail(Utils
					.getKeyValue("LOSSID"));
			groupId = StringUtil.getGuid();
			str += "&footer=" + getFooterXml(groupId);
			try {
				str = HttpUtils.getHttpPostResponse(str, body);
			} catch (Exception e) {
				e.printStackTrace();
				str = e.toString();
			}
			return str;
		}

		@Override
		public void onPostExecute(String str) {
			if (pdlg != null) {
				pdlg.dismiss();
			}
			if (str.toUpperCase().contains("TRUE")) {
				Utils.showToast(getActivity(), "Successfully sent");
				storeDataInTable(parseSignatureIds());
			} else {
				Utils.showToast(getActivity(), "Failed due to :" + str);
			}
			dlg.dismiss();
		}

		private void storeDataInTable(String[] signIds) {
			for (String signatureId : signIds) {
				ContentValues values = new ContentValues();
				values.put("GroupId", groupId);
				values.put("RequestId", StringUtil.getGuid());
				values.put("LossId", Utils.getKeyValue("LOSSID"));
				values.put("TemplateId", _woAuthId);
				values.put("SignatureId", signatureId);
				values.put("EmailId", StringUtil.getEncodedData(emailIds));
				values.put("UploaderNote", StringUtil.toString(notes));
				values.put("UploadedBy", SupervisorInfo.supervisor_name);
				values.put("UploadedOn", StringUtil.getUTCTime2());
				try {
					SQLiteStatement statement = DBInitializer.getDbHelper().db
							.compileStatement("INSERT INTO WorkAuthSignRequestLog(GroupId,RequestId,LossId,TemplateId,SignatureId,EmailId,UploaderNote,UploadedBy,UploadedOn) VALUES(?,?,?,?,?,?,?,?,?)");
					statement.clearBindings();
					statement.bindString(1, groupId);
					statement.bindString(2, StringUtil.getGuid());
					statement.bindString(3,
							Utils.getKeyValue("LOSSID"));
					statement.bindString(4, _woAuthId);
					statement.bindString(5, signatureId);
					statement.bindString(6, StringUtil.getEncodedData(emailIds));
					statement.bindString(7, StringUtil.toString(notes));
					statement.bindString(8, SupervisorInfo.supervisor_name);
					statement.bindString(9, StringUtil.getUTCTime2());
					statement.executeInsert();
				} catch (Throwable e) {
				}
			}
		}

		private void saveDataInTemplateStore() {
			int visibilityCode = GenericDAO.getWoTypeCtlVisibilityCode(_woAuthId);
			WoAuthType woTypeObj = GenericDAO.getWoAuthTemplate(_woAuthId);
			boolean isEmpty = StringUtil
					.isEmpty(GenericDAO.getTemplateStoreDataByVersion(
							_woAuthId,
							Utils.getKeyValue("LOSSID"),
							"1", GenericDAO.getStoreCount(_woAuthId)));
			String fileContent;
			if (isEmpty) {
				if (!StringUtil.isEmpty(_html)) {
					fileContent = Utils.appendDynamicRowsToStore(
							woTypeObj.get_wo_template_descr(), _woAuthId);
				} else {
					fileContent = woTypeObj.get_wo_template_descr();
				}

				if (!StringUtil.isEmpty(fileContent)) {
					String finalDataWithFooter;
					fileContent = EntityDecoder.hexaCharToHtml(fileContent)
							.replace("%26#xA;", "")
							.replace("%26nbsp;", " ");

                    finalDataWithFooter = DrawActivity.hideManualDataInfo(
                            fileContent, _woAuthId);

					Loss currentLoss;
					fileContent = replaceKeyMaps(finalDataWithFooter);


					String isCustomPrice = GenericDAO.isCustomPricingTemplate(_woAuthId);

					fileContent = WorkAuthUtils.replaceLossProperties(fileContent);

					fileContent = WorkAuthUtils.fillFranchiseInfo(fileContent);

					fileContent = WorkAuthUtils.setOwnerAddressInfo(fileContent);

					fileContent = WorkAuthUtils.setOwnerPhone(fileContent);

					fileContent = WorkAuthUtils.fillInsuranceCompanyInfo(fileContent);

					currentLoss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),
							"1");

					// Each placeholder is replaced in both its raw pound-sign spelling and its
					// &pound; entity spelling, so either form in the template gets filled.
					fileContent = replace(fileContent, "&pound;&pound;Adjuster Name&pound;&pound;","");
					fileContent = replace(fileContent, "\u00a3\u00a3FranId\u00a3\u00a3",
							currentLoss.get_franid());

					fileContent = replace(fileContent, "&pound;&pound;FranId&pound;&pound;",
							currentLoss.get_franid());

					fileContent = replace(fileContent, "\u00a3\u00a3PAC\u00a3\u00a3",
							currentLoss.get_pri_acct_cd());

					fileContent = replace(fileContent, "&pound;&pound;PAC&pound;&pound;",
							currentLoss.get_pri_acct_cd());

					if (!StringUtil.isEmpty(isCustomPrice)) {
						String customPricedPropTable = getSavedPriceList();

						fileContent = replace(
								fileContent,
								"&pound;&pound;Custom Pricing&pound;&pound;",
								customPricedPropTable);

						fileContent = replace(
								fileContent,
								"\u00a3\u00a3Custom Pricing\u00a3\u00a3",
								customPricedPropTable);
					}

					try {
						fileContent = fileContent.replaceAll(
								"display: none;", "");

						fileContent = WorkAuthUtils.replaceDynamicProperties(fileContent);
					} catch (Exception e) {
						e.printStackTrace();
					}


					finalDataWithFooter = fileContent.replace(">", "%26gt;")
										.replace("<", "%26lt;").replace("&", "%26amp;")
										.replace("\"", "%26quot;").replace("\u00a3",
								"%26pound;");

					ContentValues cv = new ContentValues();
					cv.put("GUID_TX", StringUtil.getGuid());
					cv.put("PROJECT_ID_TX",
							Utils.getKeyValue("LOSSID"));
					cv.put("TEMPLATE_ID_TX", _woAuthId);
					cv.put("TEMPLATE_DESC", finalDataWithFooter);
					cv.put("ACTIVE", "1");
					cv.put("CREATION_USER_ID",
							SupervisorInfo.supervisor_id);
					cv.put("TIMESTAMP",
							StringUtil.getUTCTime2());
					cv.put("CREATION_DT",
							StringUtil.getUTCTime2());
					cv.put("TAG", GenericDAO.getStoreCount(_woAuthId) + 1);
					cv.put("DIRTY", 1);

					try {
						CustomSQLHelper.insertRowsToStoreTab(cv);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} else if (visibilityCode == 1) {
				String storeId = GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"), _woAuthId, storeVersionNum);
				if (!StringUtil.isEmpty(_html)) {
					fileContent = Utils.appendDynamicRowsToStore(
							woTypeObj.get_wo_template_descr(), _woAuthId);
				} else {
					fileContent = woTypeObj.get_wo_template_descr();
				}

				if (!StringUtil.isEmpty(fileContent)) {
					String finalDataWithFooter;
					fileContent = EntityDecoder.hexaCharToHtml(fileContent)
							.replace("%26#xA;", "")
							.replace("%26nbsp;", " ");

                    finalDataWithFooter = DrawActivity.hideManualDataInfo(
                            fileContent, _woAuthId);

					Loss currentLoss;
					fileContent = replaceKeyMaps(finalDataWithFooter);

					String isCustomPrice = GenericDAO.isCustomPricingTemplate(_woAuthId);

					fileContent = WorkAuthUtils.replaceLossProperties(fileContent);

					fileContent = WorkAuthUtils.fillFranchiseInfo(fileContent);

					fileContent = WorkAuthUtils.setOwnerAddressInfo(fileContent);

					fileContent = WorkAuthUtils.setOwnerPhone(fileContent);

					fileContent = WorkAuthUtils.fillInsuranceCompanyInfo(fileContent);

					currentLoss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),
							"1");

					fileContent = replace(fileContent, "&pound;&pound;Adjuster Name&pound;&pound;","");
					fileContent = replace(fileContent, "\u00a3\u00a3FranId\u00a3\u00a3",
							currentLoss.get_franid());

					fileContent = replace(fileContent, "&pound;&pound;FranId&pound;&pound;",
							currentLoss.get_franid());

					fileContent = replace(fileContent, "\u00a3\u00a3PAC\u00a3\u00a3",
							currentLoss.get_pri_acct_cd());

					fileContent = replace(fileContent, "&pound;&pound;PAC&pound;&pound;",
							currentLoss.get_pri_acct_cd());

					if (!StringUtil.isEmpty(isCustomPrice)) {
						String customPricedPropTable = getSavedPriceList();

						fileContent = replace(
								fileContent,
								"&pound;&pound;Custom Pricing&pound;&pound;",
								customPricedPropTable);

						fileContent = replace(
								fileContent,
								"\u00a3\u00a3Custom Pricing\u00a3\u00a3",
								customPricedPropTable);
					}

					try {
						fileContent = fileContent.replaceAll(
								"display: none;", "");

						fileContent = WorkAuthUtils.replaceDynamicProperties(fileContent);
					} catch (Exception e) {
						e.printStackTrace();
					}

					finalDataWithFooter = fileContent.replace(">", "%26gt;")
							.replace("<", "%26lt;").replace("&", "%26amp;")
							.replace("\"", "%26quot;").replace("\u00a3",
									"%26pound;");

					ContentValues common = new ContentValues();
					common.put("GUID_TX", storeId);
					common.put("PROJECT_ID_TX",
							Utils.getKeyValue("LOSSID"));
					common.put("TEMPLATE_ID_TX", _woAuthId);
					common.put("TEMPLATE_DESC", finalDataWithFooter);
					common.put("ACTIVE", "1");
					common.put("CREATION_USER_ID",
							SupervisorInfo.supervisor_id);
					common.put("TIMESTAMP",
							StringUtil.getUTCTime2());
					common.put("CREATION_DT",
							StringUtil.getUTCTime2());
					common.put("TAG", 1);
					common.put("DIRTY", 1);

					try {
						DBInitializer.getDbHelper().updateRow2(
								"WORKAUTHORIZATION_SAVETEMPLATE_STORE", common, "GUID_TX=?", storeId);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			} else {
				try {
					GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"),_woAuthId,storeVersionNum);
				}catch (Throwable e){
				}
			}
		}

		private String[] parseSignatureIds() {
			if (signIds.contains(",")) {
				return signIds.split(",");
			} else {
				return new String[] { signIds };
			}
		}

		private String getFooterXml(String groupId) {
			StringBuilder xml = new StringBuilder("<ServiceDataModels><SignInfo");
			xml.append( " Id=\"" + groupId + "\" ");
			xml.append( " LossId=\"" + Utils.getKeyValue("LOSSID") + "\" ");
			xml.append( " TemplateId=\"" + _woAuthId+ "\" ");
			xml.append( " Active=\"" + "true"+ "\" ");
			xml.append( " EmailId=\"" + emailIds + "\" ");
			notes=StringUtil.toString(notes);
			byte[] byteArray = notes.getBytes();
			notes = Base64.encodeToString(byteArray, 0);
			xml.append( " UploaderNote=\"" + notes + "\"");

			xml.append( "></SignInfo>");

			if (signIds.indexOf(",") > 0) {
				String[] signatureArray = signIds.split(",");
				for (String id : signatureArray) {
					xml.append("<SignInfoDetail");
					xml.append(" ParentId=\"" + groupId+ "\"");
					xml.append(" SignatureId=\"" + id+ "\"");
					xml.append("></SignInfoDetail>");
				}
			} else {
				xml.append("<SignInfoDetail");
				xml.append(" ParentId=\"" + groupId+ "\"");
				xml.append(" SignatureId=\"" + signIds + "\" ");
				xml.append("></SignInfoDetail>");
			}
			xml.append("</ServiceDataModels>");

			String strResult = URLEncoder.encode(xml.toString());
			return strResult;
		}
	}

	class ShowAdjustmentPopup extends Dialog implements View.OnClickListener {
		String _val;
		TextView _txtVal;
		EditText _etValue;
		Button _btnSave, _btnCancel;
		Activity _parent;

		public ShowAdjustmentPopup(Activity parent, TextView txt, String val) {
			super(parent);
			_val = val;
			_txtVal = txt;
			_parent = parent;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.adjustpopup);
			initializePopup();
			attachListener();
			setValue();
		}

		private void attachListener() {
			_btnSave.setOnClickListener(this);
			_btnCancel.setOnClickListener(this);
		}

		private void setValue() {
			_etValue.setText(_val);
		}

		private void initializePopup() {
			this._etValue = (EditText) findViewById(R.id.etVal);
			this._btnSave = (Button) findViewById(R.id.btnSave);
			this._btnCancel = (Button) findViewById(R.id.btnCancel);
		}

		@Override
		public void onClick(View v) {
			if (v == _btnSave) {
				SpannableString spanString;
				String val = setValues(_etValue.getText().toString());
				_txtVal.setText(val);
				spanString = new SpannableString(val);
				spanString.setSpan(new UnderlineSpan(), 0, spanString.length(),
						0);
				_txtVal.setText(spanString);
				disPose(_etValue);
			} else {
				disPose(_etValue);
			}

		}

		private void disPose(EditText txt) {
			closeKeyBoard(txt);
			dismiss();
			cancel();
		}

		private void closeKeyBoard(EditText v) {
			try {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} catch (Exception exe) {
				exe.printStackTrace();
			}

		}

		private String setValues(String val) {
			if (StringUtil.isEmpty(val)) {
				val = "0";
			}
			return val;
		}

	}
}
