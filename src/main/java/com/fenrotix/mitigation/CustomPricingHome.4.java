package com.fenrotix.mitigation;

import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.custompricing.CustomPriceListItems;
import com.fenrotix.mitigation.beans.custompricing.PricingItems;
import com.fenrotix.mitigation.ui.NoSuggestionsWebView;
import com.fenrotix.mitigation.ui.NotesPopup;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

public class CustomPricingHome extends Fragment implements View.OnClickListener,
        View.OnTouchListener, IPopupForListItems, CompoundButton.OnCheckedChangeListener,
        View.OnFocusChangeListener {
    public String _selectedTreeNodeId, _woAuthId;
    public int _selectedLayoutIndex;
    public String _selectedTemplateId, _selectedTemplateName;
    public View _rootView;
    private Button _btnChangeOrder;

    public Button _btnSavedItems;
    private ArrayList<PricingItems> _alPricingItems;
    private ArrayList<CheckBox> alChkBoxMacros;

    private ArrayList<TableRow> alTabRow;
    private ArrayList<PricingItems> alPrItemsToSave;
    private int i = 0;

    public CustomPricingCustomKeyboard mCustomKeyboard;
    public CustomPricingCustomKeyboard mCustomKeyboardWs;

    private Spinner _spinCat;
    public CustomPricingNumericKeyBoard numKeyBoard;

    private boolean isEven = true;
    private NoSuggestionsWebView _wViewHtml;

    private void buttonViewLayout(Button v) {
        // The button is 80x50 dp. The margins are raw pixels, not dp.
        TableRow.LayoutParams params = new TableRow.LayoutParams(UIUtils.getConvertDpToPx(getActivity(), 80.0F), UIUtils.getConvertDpToPx(getActivity(), 50.0F));
        params.setMargins(5, 5, 5, 5);
        v.setLayoutParams(params);

    }

    public <T extends PricingItems> TableRow addSearchedCatPrlItems(LinearLayout plist,
                                                                    T cat, int txt_id, String txt_size, TableRow _tableRow,
                                                                    ArrayList<TableRow> _dynamicRow, ArrayList<CheckBox> _alChk) {
        String comKey = cat.getCategoryCode() + "-" + cat.getItemCode();
        CheckBox chkBox = (CheckBox) _tableRow.findViewById(R.id.checkBox1);
        chkBox.setTag(comKey);
        chkBox.setOnCheckedChangeListener(this);
        _alChk.add(chkBox);
        String itemDesc = cat.getItemDescription();
        // The code suffix is added only when both codes are non-empty, e.g. "Desc [C-I]".
        if (!StringUtil.isEmpty(cat._itemCd) && !StringUtil.isEmpty(cat._catCd))
            itemDesc = itemDesc + " [" + cat._catCd + "-" + cat._itemCd + "]";
        ((TextView) _tableRow.findViewById(R.id.textView1)).setText(itemDesc);

        UIUtils.addLinearLayout(plist, _tableRow);
        setTableRowBgForSearchItems(_tableRow);
        return _tableRow;
    }


    public <T extends PricingItems> TableRow addCatPrlItems(LinearLayout plist,
                                                            T cat, int txt_id, String txt_size) {

        DisplayMetrics dMetrics = UIUtils.getDisplayMetrics(getActivity());
        // 200 px is reserved beside each label. On narrow screens this can shrink toward zero or
        // below.
        int labelWidth = dMetrics.widthPixels - 200;

        TableRow tableRow1 = new TableRow(getActivity());
        TableRow tableRow2 = new TableRow(getActivity());
        // The input row is registered before anything else, once per call, exactly as the checkbox
        // is below. That keeps both lists index-aligned with the pricing items for saveItems.
        tableRowsItemsInput().add(tableRow2);
        UIUtils.setTableRowLayout(tableRow1);
        UIUtils.setTableRowLayout(tableRow2);

        // The tag "category-item" identifies the item on the checkbox.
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
        // Example: with a 1080 px wide screen, labelWidth is 880. Integer division gives 880 / 8 *
        // 4 = 440, so the field width is 440 px plus 40 dp in pixels.
        EditText et1Calc = UIUtils.addEditTextToList(tableRow2, this, "Calculation",
                labelWidth - labelWidth / 8 * 4 + Utils.convertDpeqvPix(getActivity(), 40), 2);
        et1Calc.setFocusable(true);
        et1Calc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        TextView qty2 = UIUtils.addListTextItem(tableRow2, this, "Quantity", labelWidth, 7);
        textViewLayout(qty2);
        EditText et2QtyVal = UIUtils.addEditTextToList(tableRow2, this, "Quantity", labelWidth, 7);

        TextView len = UIUtils.addListTextItem(tableRow2, this, "", labelWidth, 7);
        textViewLayout(len);
        et2QtyVal.setFocusable(true);
        // Each input carries its partner field as its tag, so code that receives only one view can
        // reach the paired calculation or quantity field.
        et1Calc.setTag(et2QtyVal);
        mCustomKeyboardWs.registerEditText(et1Calc, 2);
        et2QtyVal.setTag(et1Calc);
        numKeyBoard.registerEditText(et2QtyVal, 2);
        numKeyBoard.registerEditText(ed2, 2);
        ed2.setTag(et1Calc);

        Button btnNotes = UIUtils.addButtonsOnTableRow(tableRow2, this, "Notes", StringUtil.toString(txt_id),
                labelWidth, 7);
        buttonViewLayout(btnNotes);
        btnNotes.setTextAppearance(getActivity(), R.style.btnbackgroundedittextStyle);
        btnNotes.setBackgroundResource(R.drawable.transchkbtn);

        // If underlining fails, the button keeps its plain label.
        try {
            String content = btnNotes.getText().toString();

            SpannableString content1 = new SpannableString(content);

            content1.setSpan(new UnderlineSpan(), 0, content.length(), 0);

            btnNotes.setText(content1);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        btnNotes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Called from a click on the UI thread, this runnable runs at once. The open
                // keyboard is hidden and the calculation is pushed into its related field before
                // the popup opens.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Layout index 0 uses mCustomKeyboard; any other index uses the variant
                        // registered on the calculation field.
                        if (_selectedLayoutIndex != 0) {
                            mCustomKeyboardWs.hideCustomKeyboard();
                        } else {
                            mCustomKeyboard.hideCustomKeyboard();
                        }

                        setComputedValueToRelativeField(et1Calc, et2QtyVal, et1Calc.getText().toString());
                    }
                });

                Button chk = (Button) arg0;
                // The popup is keyed by the button's tag. Save looks up that same key in
                // loadHashMap to fetch the notes, so the two must stay identical.
                NotesPopup notes = new NotesPopup(CustomPricingHome.this,
                        chk.getTag().toString(), "", "Add");
                notes.show();
                // Not cancelable, so the popup closes only through its own controls.
                notes.setCanceledOnTouchOutside(false);
                notes.setCancelable(false);
            }
        });

        UIUtils.addTableRow(plist, tableRow1);
        UIUtils.addTableRow(plist, tableRow2);

        // Input rows start hidden.
        tableRow2.setVisibility(View.GONE);

        setTableRowBackground(tableRow1, tableRow2);
        return tableRow1;
    }

    private void setTableRowBgForSearchItems(TableRow row) {
        // isEven persists across calls and is shared with setTableRowBackground, so search rows
        // and normal rows continue one alternating stripe sequence.
        if (isEven) {
            row.setBackgroundResource(R.drawable.gridrepeater0);
            isEven = false;
        } else {
            row.setBackgroundResource(R.drawable.grid_repeater);
            isEven = true;
        }
    }

    /**
     * The item row and its input row always get matching shades of the same stripe.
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

    /**
     * Created lazily, so callers never receive null.
     */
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
                        // Child positions 1, 3, 5 and 7 must match the order in which
                        // addCatPrlItems adds views to the input row. The same positions are read
                        // in saveItems and setValuesToRespectiveLayout.
                        price = ((EditText) tableRow.getChildAt(1)).getText().toString();
                        unitvalue = ((EditText) tableRow.getChildAt(5)).getText().toString();
                        qty = ((EditText) tableRow.getChildAt(3)).getText().toString();
                        qty = StringUtil.toString(qty);
                        btnNotes = (Button) tableRow.getChildAt(7);
                        String note = btnNotes.getTag().toString();
                        notes = StringUtil.toString(loadHashMap().get(note));
                        // Loss-level items are stored against the LOSSID key value instead of the
                        // selected tree node.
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
                // This index walk requires that the checkbox list, _alPricingItems and the
                // input-row list stay aligned one-to-one. len advances for every checkbox, checked
                // or not, so a missing or extra entry in any list shifts every later item onto the
                // wrong row.
                prItems = _alPricingItems.get(len);
                tableRow = tableRowsItemsInput().get(len);
                if (tableRow != null) {
                    // Saving reveals the input row of each checked item.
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

        // The toast appears only when checkboxes exist but none is checked. A missing node or an
        // empty list returns false silently.
        if (!isSuccess) Utils.showToast(getActivity(), "None selected.");
        return isSuccess;
    }

    private void savePrListItems() {
        // Search mode performs its own post-save steps unconditionally. The other path refreshes
        // the timestamp and returns to layout 0 only if at least one item was saved.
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
     * The toast does not stop the lookup. The node is tested as a loss first, then as a dry level,
     * and otherwise counts as an area.
     */
    private String getParentType() {
        if (StringUtil.isEmpty(_selectedTreeNodeId))
            Utils.showToast(getActivity(), "Please select a node.");

        if (GenericDAO.getLoss(_selectedTreeNodeId, "1") != null) {
            return "LOSS";
        }
        return GenericDAO.getDryLevel(_selectedTreeNodeId) != null ? "LEVEL" : "AREA";
    }


    private void setValuesToRespectiveLayout(TableRow tableRow, int position) {
        String assignedClntId = GenericDAO.getDefaultCustomPriceListId();
        CustomPriceListItems customPriceListItems;
        if (!StringUtil.isEmpty(assignedClntId)) {
            // For Water Mitigation the price set depends on the category spinner: "Relay" or
            // "Default". Other templates look up prices by template name.
            if ("Water Mitigation".equalsIgnoreCase(_selectedTemplateName)) {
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
                TextView u1 = (TextView) tableRow.getChildAt(6);
                if (!StringUtil.isEmpty(customPriceListItems.get_itemUnit()))
                    u1.setText(" " + customPriceListItems.get_itemUnit());
                else {
                    u1.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Without a default price list, no fields are filled.
            Utils.showSuccessMessage(getActivity(), "Please select a PriceList to proceed");
        }
    }


    private void showTemplates() {
        ArrayList<WoAuthType> authTypes = GenericDAO
                .getMappedTemplateNames(_selectedTemplateId);
        if (authTypes == null || authTypes.size() < 1) {
            Utils.showToast(getActivity(), "No forms found to sign");
        }
    }

    public void showSignaturePage() {
        _btnChangeOrder.setVisibility(View.GONE);
        ArrayList<WoAuthType> authTypes = GenericDAO
                .getMappedTemplateNames(_selectedTemplateId);

        if (authTypes != null)
            authTypes.size();
        if (!StringUtil.isEmpty(_woAuthId)) {
            // The cache and history are cleared so a previously loaded document does not appear
            // before the new one loads.
            _wViewHtml = (NoSuggestionsWebView) _rootView.findViewById(R.id.psywebview);
            _wViewHtml.clearCache(true);
            _wViewHtml.clearHistory();
            initializeWebView();
        } else {
            _btnChangeOrder.setVisibility(View.GONE);
            Utils.showToast(getActivity(), "No related documents found to sign.");
        }
    }

}
