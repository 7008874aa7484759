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

/**
 * Pricing screen fragment. It acts as the click, touch, checked-change and focus listener for its
 * own views, so several buttons share one onClick and are told apart by view.
 */
public class CustomPricingHome extends Fragment implements View.OnClickListener, View.OnTouchListener, IPopupForListItems, CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {
    private NoSuggestionsWebView _wViewHtml;

    private ListView lvData;
    private Button _btnSearch, _btnSearchClose;
    private Button _btnCheckBox;

    public String _selectedTreeNodeId;

    private Button _btnAddNew;
    public EditText _etSrch, _etSrchHidden;
    public CustomPricingCustomKeyboard mCustomKeyboard;
    public CustomPricingCustomKeyboard mCustomKeyboardWs;
    public CustomPricingNumericKeyBoard numKeyBoard;
    public CustomPricingNumericKeyBoard numKeyBoardSave;
    private LinearLayout _lnrLeftPanel, _lnrRightPanel, _lnrPrItems, _lnrWoPanel;
    private TableLayout _lnrTree;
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
    public String _woAuthId;
    private TextView _tvCount;
    public RadioGroup _rgGrp;
    public View _rootView;
    private Button _btnAdjSave;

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
    public boolean srchClicked = false;

    private void initUiControls() {

        // _rootView must already be inflated before this runs, because every lookup below goes
        // through it and would throw a NullPointerException otherwise.
        lvData = (ListView) _rootView.findViewById(R.id.lstView);
        ivEmail = (ImageView) _rootView.findViewById(R.id.imageViewEmail);
        ivEmail.setVisibility(View.GONE);
        ivEmail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showQuoteSelectionPopup();
            }
        });
        _btnActions = (Button) _rootView.findViewById(R.id.buttonMenuAction);
        _btnActions.setText("Quotes");

        _btnActions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The top panel is reset before the template popup opens, so it does not carry
                // state from the previous quote.
                resetTopPanel(false);
                showTemplateSelectionPopup();
            }
        });

        trLegends = (TableRow) _rootView.findViewById(R.id.tableRowLegend);
        _rgGrp = (RadioGroup) _rootView.findViewById(R.id.radioGroup1);

        _rgGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Totals and signature both show the email icon and hide print. Only the totals
                // choice also forces the radio group visible.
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
        // OR-ing keeps the view's existing paint flags and adds strike-through, so the legend text
        // looks like a deleted row.
        tvDelItems.setPaintFlags(tvDelItems.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        _lnrWoPanel = (LinearLayout) _rootView.findViewById(R.id.LinearLayoutWoForm);
        _imgHome = (ImageButton) _rootView.findViewById(R.id.BtnWoHome);

        _imgHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The cast assumes the host activity is QuickmenuTabActivity. Any other host
                // throws ClassCastException.
                QuickmenuTabActivity quickTab = (QuickmenuTabActivity) getActivity();
                quickTab.goToHomeScreen();
            }
        });

        _tvCount = (TextView) _rootView.findViewById(R.id.TextViewCount);
        // Fixed at four slots, filled below in the order saved items, category, adjustment, total.
        // Any code indexing this array relies on that order.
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
        _etSrch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String srchOptions = _etSrch.getText().toString();
                // Search only once more than two characters are typed
                if (srchOptions.length() > 2) {
                    showSearchItems(srchOptions);
                } else {
                    // Shortening the query to 2 characters or fewer drops the old results rather
                    // than leaving stale rows visible.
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
                    // Moving the drawable to the right slot leaves the left slot null, so the next
                    // click takes the expand branch. The check reads only the left drawable.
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
                // The module label follows the search/category toggle. The close handler sets it
                // back to "Category".
                setCurrentModule("Search");
                srchClicked = true;
                // Clearing the text fires afterTextChanged with length 0, which empties the result
                // list and zeroes the count. srchClicked is therefore already true when that
                // clearing runs.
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
                // Leaving search puts the category spinner back on its first entry, so the
                // category view starts from a known state.
                _spinCat.setSelection(0);
                txtCat.setVisibility(View.VISIBLE);
                _spinCat.setVisibility(View.VISIBLE);
                txtSrch.setVisibility(View.GONE);
                _etSrch.setVisibility(View.GONE);
                setCurrentModule("Category");
                srchClicked = false;
            }
        });

        _btnAddNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A blank line item needs a tree node (area) to attach to. Without one, only a
                // toast is shown.
                if (!StringUtil.isEmpty(_selectedTreeNodeId)) {
                    showBlankLineItemDialog();
                } else {
                    Utils.showToast(getActivity(), "Please select an area.");
                }
            }
        });

        // Two text keyboards and two numeric keyboards, each bound to its own keyboard view id in
        // the layout.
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

        _btnEnableSignature.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After unlocking, the web view is reinitialised so the page picks up the unlocked
                // template. If the template is not locked, only a toast is shown.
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

        _btnWoSave = (Button) _rootView.findViewById(R.id.btnSaveWo);
        _btnWoSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The toast appears before the page script runs. The actual save happens in the
                // page's saveWoData JavaScript, and any exception from loadUrl is only printed.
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

        _btnSendMail = (Button) _rootView.findViewById(R.id.BtnSendmail);
        _btnSendMail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mail needs a selected work authorization; an empty _woAuthId only shows a toast.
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
        // _videoUrl is read only once, while the controls are set up. A URL assigned later does
        // not show the button unless visibility is set again.
        if(StringUtil.isEmpty(_videoUrl))
            btnVideo.setVisibility(View.GONE);
        else
            btnVideo.setVisibility(View.VISIBLE);

        _btnPrint = (ImageView) _rootView.findViewById(R.id.btnPrint);
        _btnPrint.setVisibility(View.GONE);
        _btnPrint.setOnClickListener(new View.OnClickListener() {
            public void onClick(View ref) {
                try {
                    if (!InetConnectionUtils.isInetConnectionAvailable(getActivity()))
                        Utils.showToast(getActivity(), "Internet connection is not available.  Please retry later");
                    else {
                        // An internet connection is required first. After that, a form already
                        // emailed for this work authorization and loss gets a confirmation popup
                        // instead of going straight to the send popup.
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

    public void buildTreeList() {
        try {
            ArrayList<NodeInfo> lst = setStringValueEntry(0, 1);
            buildTreeViewNode(_treeView, lst, 3);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public void setListData(String parentId) {
        ArrayList<Pricing_Reference> dataArray = getPricingTemplate(parentId);
        // A null or empty result leaves _sil, _prTemplateGuids and sla as they were, so the
        // previous list state stays.
        if (dataArray != null && dataArray.size() > 0) {
            int arrSize = dataArray.size();
            // _sil, _prTemplateGuids and ispritemsarray are parallel arrays that share one index.
            // Element i of each describes the same template, and the item key is that index as a
            // string.
            _sil = new StateListItem[arrSize];
            _prTemplateGuids = new String[arrSize];
            boolean[] ispritemsarray = new boolean[arrSize];
            for (int i = 0; i < arrSize; i++) {
                _sil[i] = new StateListItem(dataArray.get(i)._prIRef_Nm, String.valueOf(i));
                _prTemplateGuids[i] = dataArray.get(i)._id;
                ispritemsarray[i] = dataArray.get(i)._isPrItemsSaved;
            }

            sla = new SelectableListAdapter(this, _sil, _prTemplateGuids, ispritemsarray, true);
            // _selectedLstIndex is not reset here, so it must be below the new list size. For
            // example, index 5 with only 3 templates throws ArrayIndexOutOfBoundsException.
            _sil[this._selectedLstIndex].isItemSelected = true;
            // Called after the selection flag is set so the adapter redraws with the chosen row
            // marked.
            sla.notifyDataSetChanged();
        }
    }
}
