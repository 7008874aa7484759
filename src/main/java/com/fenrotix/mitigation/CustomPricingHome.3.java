package com.fenrotix.mitigation;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.custompricing.PriceLists;
import com.fenrotix.mitigation.beans.custompricing.PricingCategory;
import com.fenrotix.mitigation.beans.custompricing.PricingItems;
import com.fenrotix.mitigation.beans.custompricing.PricingSavedItems;
import com.fenrotix.mitigation.beans.custompricing.Pricing_Reference;
import com.fenrotix.mitigation.ui.GenericAlertDialog;
import com.fenrotix.mitigation.ui.NoSuggestionsWebView;
import com.fenrotix.mitigation.ui.event.LoadingPrListSavedItems;
import com.fenrotix.mitigation.ui.event.ViewLoader;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Fragment for the custom pricing screen. Its tab content lives in _lnrLayouts and only one layout
 * is visible at a time. Index 0 shows saved items, 1 adds items by category, 2 shows adjustments,
 * and 3 shows totals or the signature page.
 */
public class CustomPricingHome extends Fragment implements View.OnClickListener, View.OnTouchListener, IPopupForListItems,
        CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {

    private Spinner _spinCat;


    private LinearLayout[] _lnrLayouts;
    public View _rootView;
    private LinearLayout _lnrLeftPanel, _lnrRightPanel;
    private LinearLayout _lnrPrItems, _lnrWoPanel;
    private TableRow trVersion, trLegends;
    private ArrayList<PricingItems> _alPricingItems;
    public ArrayList<EditText> _alEdtCalc;
    public ArrayList<EditText> _alEdtQty;
    public ArrayList<EditText> _alEdtPrice;
    private ImageView _btnPrint;
    private Button _btnHide;
    public Button _btnAddItems;
    public Button _btnSavedItems;
    private Button _btnChangeOrder;


    private NoSuggestionsWebView _wViewHtml;
    private String _caption;
    public int _selectedLayoutIndex;
    private int _prevLnrLayoutIndex = -1;
    private boolean _totalClicked, _isCopySelected;
    public String _selectedPriceListId, _selectedId, _selectedTreeNodeId, _selectedTemplateId, _woAuthId;

    public CustomPricingCustomKeyboard mCustomKeyboardWs;

    public CustomPricingNumericKeyBoard numKeyBoard;
    ArrayList<PricingCategory> alPrCat = null;
    LoadingPrListSavedItems ldPrSavedItems = null;
    public RadioGroup _rgGrp;
    private int i = 0;
    private ArrayList<TableRow> alTableRowWsheet;

    TextView tvMsg;


    private String _currentMod;
    public CustomPricingCustomKeyboard mCustomKeyboard;


    public void setSelectedId(String selectedId) {
        _selectedTreeNodeId = selectedId;
        if (!StringUtil.isEmpty(selectedId)) {
            tvMsg.setVisibility(View.GONE);
        } else {
            tvMsg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the right panel is affected; the left panel keeps its state.
     */
    public void setLayoutVisibility(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        /*****  visibility of the right panel. *****/
        _lnrRightPanel.setVisibility(visibility);
    }

    /**
     * Resets every button in the tab row to the unselected look first, then styles the given
     * button. This order lets the given button be one of the row's buttons.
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
     * Routes page alert() calls to a native dialog. Returning true tells the WebView the alert was
     * handled. The dialog cannot be cancelled, so its only way out, OK, always confirms the
     * JsResult and lets the page script continue.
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
     * Copies each checked saved row into new pricing items for the selected tree node. The
     * checkboxes and tableRowsEdit() are matched by position, so loopCnt must advance for every
     * checkbox, checked or not.
     */
    private void pasteSelectedItems() {
        int loopCnt = 0;
        for (CheckBox chkBxRow : ldPrSavedItems.checkBoxes()) {
            String catCd = null, itemCd = null, unitCode = "", unitVal = null;
            if (chkBxRow.isChecked()) {
                TableRow tableRow = ldPrSavedItems.tableRowsEdit().get(loopCnt);
                if (tableRow != null) {
                    PricingSavedItems ps = GenericDAO.getPricingSavedItem((String) tableRow.getTag());
                    if (ps != null) {
                        catCd = ps.get_catCd();
                        itemCd = ps.get_itemCd();
                        unitCode = GenericDAO.getUnitForPrItem(catCd, itemCd);
                    }
                    tableRow.setVisibility(View.VISIBLE);
                    // Row children are read by fixed index: 1 is the item code, 3 is the unit, 5
                    // is the calculation string and 7 is the macro button. Changing the row layout
                    // means changing these indices here and in updateSavedLineItems.
                    String itemCode = ((EditText) tableRow.getChildAt(1)).getText().toString();
                    String calcStr = ((EditText) tableRow.getChildAt(5)).getText().toString();
                    unitVal = StringUtil.toString(((EditText) tableRow.getChildAt(3)).getText().toString());

                    // an empty unit falls back to a default one for the quantity calculation only
                    String calcUnit = unitVal;
                    // The substituted unit feeds only the quantity calculation. The unit saved
                    // below is still what the user typed, even when that is empty. For example, an
                    // empty unit on an SQFT item computes with "1F" but is stored as "".
                    if (StringUtil.isEmpty(unitVal) && !StringUtil.isEmpty(unitCode)) {
                        if ("SQFT".equalsIgnoreCase(unitCode)) {
                            calcUnit = "1F";

                        } else if ("LNFT".equalsIgnoreCase(unitCode)) {
                            calcUnit = "1P";
                        }
                    }

                    String qtyStr = Utils.getQuantity(_selectedTreeNodeId, calcUnit, calcStr);
                    Button col8Btn = (Button) tableRow.getChildAt(7);
                    String macroValue = col8Btn.getTag().toString();
                    // The macro button's tag is the key into loadHashMap(), and the mapped value
                    // is saved as the item's K value.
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

    private String getNodeCaption() {
        return _caption;
    }

    public void showLayout(int index, String message) {
        _caption = message;
        showLayout(index);
    }

    /**
     * Hides the work-order panel and every layout first, then shows only the requested one. Index
     * -1 is treated as 0. Any other index outside _lnrLayouts throws. _totalClicked is reset here
     * and set again only for layout 3.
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
            // When copy is selected and a node is chosen, the copy dialog takes over and the
            // refresh is skipped. If showing the dialog throws, the code falls through and
            // refreshes the saved items anyway.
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
            mCustomKeyboardWs.setAreaId(_selectedId);
            mCustomKeyboardWs.setSelectedItem(2);
            _prevLnrLayoutIndex = 1;
            _lnrLeftPanel.setVisibility(View.VISIBLE);
            // Clears rows from an earlier category or search before the spinner is rebuilt.
            _lnrPrItems.removeAllViews();
            setHideButtonText("Collapse");
            showPrCategoryItems();
        }
        else if (i == 2) {
        	_prevLnrLayoutIndex = 2;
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
            // A disabled add-items button always leads to the signature page. Otherwise the radio
            // group chooses between totals and signature, and print is hidden in both cases.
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
     * Takes the first mapped work-authorization type for the template. An empty id means the
     * template has no document to sign, which showTotals reports.
     */
    private void setWorkAuthId() {
        ArrayList<WoAuthType> alTypes = GenericDAO.getMappedTemplateNames(_selectedTemplateId);
        if (alTypes != null && alTypes.size() >= 1) {
            _woAuthId = alTypes.get(0)._guid_tx;
        } else
            _woAuthId = "";
    }

    /**
     * Legends are shown only when a work-authorization id exists. Without one, a red notice is put
     * in front of the price list content.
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
        // Cache, history and form data are cleared so the previous content does not carry over.
        // JavaScript is enabled, and its alerts go through WCCLT.
        _wViewHtml.clearCache(true);
        _wViewHtml.clearHistory();
        _wViewHtml.setWebChromeClient(new WCCLT());
        _wViewHtml.setWebViewClient(new WVCLT());
        WebSettings setting = _wViewHtml.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSaveFormData(false);
        setting.setSavePassword(false);
        _wViewHtml.clearFormData();
        _wViewHtml.loadDataWithBaseURL("fake://why/o/why/is/this/needed", content, "text/html", "utf-8", "");
      
    }

    private void refreshSavedItems() {

        mCustomKeyboard.setAreaId(_selectedId);
        mCustomKeyboard.setSelectedItem(1);
        _prevLnrLayoutIndex = 0;
        _lnrLeftPanel.setVisibility(View.VISIBLE);
        setHideButtonText("Collapse");
        notifyDataChanged();

    }

    private void setHideButtonText(String txt) {
        if (_btnHide.getCompoundDrawables()[2] == getResources().getDrawable(R.drawable.collapsepanel))
            _btnHide.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.expandpanel), null);
        else
            _btnHide.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.collapsepanel), null, null, null);
        _btnHide.setText("");
    }



    /**
     * Reuses the loss's existing default-price-list id when there is one, so INSERT OR REPLACE
     * overwrites that row instead of adding another. A new guid is made only when none exists. The
     * first price list found for the loss's zip code and franchise becomes the default.
     */
    protected void saveEntry() {
        String ID = null;
        ID = GenericDAO.getSavedPriceGuid(Utils.getKeyValue("LOSSID"));

        if (StringUtil.isEmpty(ID))
            ID = StringUtil.getGuid(); // Generating a new key;
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        ArrayList<PriceLists> alPriceList = GenericDAO.getCustomPriceListsIdUpdate(getZipCodeValue(loss.get_address_zip_cd()), loss.get_franid());
         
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
     * Null or empty zip codes become "" before the price-list lookup.
     */
    private String getZipCodeValue(String zipCode) {
        return !StringUtil.isEmpty(zipCode) ? zipCode : "";
    }

    /**
     * Old rows and selections are cleared before the search results are drawn.
     */
    public void showSearchItems(String strForSearch) {
        _lnrPrItems.removeAllViews();
        tableRowsCat().clear();
        checkBoxesPrItems().clear();
        tableRowsItemsInput().clear();
        _alPricingItems = GenericDAO.getSearchedPricingItems(strForSearch, null);
        if (_alPricingItems != null && _alPricingItems.size() > 0) {
            showItemCount(_alPricingItems.size());

            _alEdtCalc = new ArrayList();
            _alEdtQty = new ArrayList();
            _alEdtPrice = new ArrayList();

            int iCnt = 0;
            for (PricingItems item : _alPricingItems) {
                tableRowsCat().add(addCatPrlItems(_lnrPrItems, item, iCnt, "RULEMACRO"));
                iCnt++;
            }


            // Assumes the calc, qty and price lists hold one entry per row in the same order. Each
            // calc field is tagged with its qty field, and the qty and price fields are tagged
            // with the calc field, so either side can reach its partner.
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

    ArrayList<Pricing_Reference> getPricingTemplate(String tempId) {
        ArrayList<Pricing_Reference> alPr_Reference = GenericDAO.getCustomPricingReference(tempId);
        return alPr_Reference;
    }

    /**
     * Writes the edited values of the checked rows back by row tag, matching checkboxes and rows
     * by position as in pasteSelectedItems. Returns true when any box is checked, even if its row
     * is null.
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
                    GenericDAO.updatePricingSavedItems(tabRow.getTag().toString(), itemCode, calcStr, kVal, unitVal);
                }
                isItemSelected = true;
            }
            iCnt++;
        }
        return isItemSelected;
    }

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
     * The loss timestamp is updated and the list reloaded only when at least one id was selected.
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
     * Never returns null. If reading the checkboxes fails, the ids gathered so far are returned.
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
     * Soft delete: the row is marked ACTIVE='0' with a fresh UPDATE_DT rather than removed. Errors
     * are only printed, so callers still report success.
     */
    protected void removeSavedPriceItems(String chkRow) {
        StringBuilder saveQuery = new StringBuilder("UPDATE PRICING_SAVED_ITEMS");
        saveQuery.append(" SET ACTIVE='0',UPDATE_DT='" + StringUtil.getUTCTime2() + "' WHERE ID=?");
        DBHelper dbHelper = DBInitializer.getDbHelper();

        try {
            dbHelper.performFun2(saveQuery.toString(), chkRow);
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    public void notifyDataChanged() {
        loadSavedPrItems((LinearLayout) _rootView.findViewById(R.id.LnLayoutSavedItems));
    }

    /**
     * Reloads only when a tree node is selected. Each reload replaces ldPrSavedItems, so later
     * checkbox lookups use the new loader's rows.
     */
    private void loadSavedPrItems(LinearLayout lnrTabLayout) {
        if (!StringUtil.isEmpty(_selectedTreeNodeId)) {
            TableRow tableRow = (TableRow) _rootView.findViewById(R.id.tableRowSvdItems);
            ldPrSavedItems = new LoadingPrListSavedItems(this, _selectedTemplateId, _selectedTreeNodeId, lnrTabLayout, tableRow);
            ldPrSavedItems.execute("");
        }
    }

    private void showPrCategoryItems() {
        ArrayAdapter<String> adapterCat = new ArrayAdapter<String>(getActivity(), R.layout.spinnerlayout, loadCategories());
        adapterCat.setDropDownViewResource(R.layout.spinnerlayoutbackground);

        _spinCat.setAdapter(adapterCat);
        _spinCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position 0 is the "Select" placeholder, so spinner position p maps to
                // alPrCat.get(p - 1). For example, position 2 maps to the second category.
                if (position > 0) {
                    clearAllRelativeItems();
                    loadCategoryDescription(alPrCat.get(position - 1).get_groupName());
                }

            }

            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        // Makes loadCategoryDescription query by category code rather than by reference.
        setCurrentModule("Category");
    }

    protected void clearAllRelativeItems() {
        checkBoxesPrItems().clear();
        tableRowsCat().clear();
        tableRowsItemsInput().clear();
        getPricingItemsToSave().clear();
    }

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
     * Same row building and tag pairing as showSearchItems. Calc, qty and price lists must stay
     * index-aligned.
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

    ArrayList<TableRow> tableRowsCat() {
        if (alTableRowWsheet == null) {
            alTableRowWsheet = new ArrayList();
        }
        return alTableRowWsheet;
    }

    public void setCurrentModule(String mod) {
        this._currentMod = mod;
    }

    private String getCurrentModule() {
        return _currentMod;
    }

    /**
     * Always returns at least the "Select" entry. For example, 3 categories give an array of 4
     * with "Select" first, matching the position offset used in the spinner listener.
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
     * Margins are in pixels. Text is right-aligned and vertically centred within its cell.
     */
    private void textViewLayout(TextView textViews) {
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 5, 7, 5);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        textViews.setLayoutParams(layoutParams);
    }


}
