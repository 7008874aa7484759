package com.fenrotix.mitigation;

import android.database.Cursor;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.DynamicRecords;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.ModuleSubscriptionList;
import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.SmartFormUI;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Fragment that lists work authorization templates and smart forms for the current loss and shows
 * the selected one. It is its own click listener.
 */
public class WoTemplateActivity extends Fragment implements View.OnClickListener {

    View _rootView;
    private Button _btnWoSave;
    public Button _btnCancel, _btnManualData, _btnSendMail, _btnCheckBox, _btnSopy, _btnBack,
            _btnSAdd;
    private LinearLayout lnDynamicForms, lnDynamicFields;
    ArrayList<SignatureType> alSignatures;
    /**
     * Static, so the selected work authorization id is shared by every instance of this fragment,
     * not held per screen.
     */
    public static String _woAuthId;
    private String _dynamicFormId;
    private boolean _completed = false;
    private HashMap<String, String> _hmSgnIdAndName = new HashMap<String, String>();
    private TableLayout _tblDFields;
    private ArrayList<HashMap<String, View>> _alView;
    private TableRow _trowList;
    private ImageView _btnPrint;
    private LinearLayout tabLayoutDyRecList;
    private ImageButton _ibFontPlus, _ibFontMinus;
    private TableRow.LayoutParams lpDynamic;
    private Spinner _spnLineItemAdd;
    /**
     * Static like _woAuthId. The last selected list index outlives this instance.
     */
    public static int _lastSelectedIndex;
    private TextView _tvAddAreaName, _tvAreaName, _tvEditAreaName;
    private ArrayList<String> _alAreaGuids;
    public boolean isWorkFlowItem;
    private ArrayList<String> requiredWo;
    private ArrayList<String> requiredForms;
    private StateListItem[] _sil;
    private ArrayList<String> _otherWoGuids = new ArrayList<String>();
    public HashMap<String, String> hmCommentEntries, hmPicEntries;
    public TreeViewList treeView;
    public DisplayMetrics dm;
    SelectableListAdapter sla;
    boolean isChecked = false;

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

    boolean iFrameLoaded = false;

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

    int visibilityCode = 0;

}
