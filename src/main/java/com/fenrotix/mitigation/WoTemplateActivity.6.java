package com.fenrotix.mitigation;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.DynamicRecords;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkAuthUtils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.EntityDecoder;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Fragment that shows a work-authorization template in a WebView and manages the records of a
 * dynamic form through add, edit, delete and copy buttons.
 */
public class WoTemplateActivity extends Fragment implements
        View.OnClickListener {
    // buttons, views and objects...

    private Paint mPaint = new Paint();

    public Button _btnSAdd, _btnSDel, _btnSopy, _btnSEdit, _btnBack, _btnSave,
            _btnCancel;

    private Spinner _spnLineItemAdd, _spnLineItemEdit;
    private TextView _tvAreaName;

    private LinearLayout tabLayoutDyRecList;
    private String _dynamicFormId;
    public String _lastSelectedId;


    private String _intentRecId = "";
    private String _intentMode = "";

    /**
     * Static, so the selected template id is shared by every instance and survives recreation of
     * the fragment.
     */
    public static String _woAuthId;

    private String[] _templateNames;

    /**
     * Static flag checked by resetTree before it reopens the work-authorization screen.
     */
    public static boolean issigSaved = false;

    public Button _btnEnableSignature;

    // WebView
    private WebView _wViewHtml;
    private String _html;

    // TreeView
    public TreeViewList treeView;
    ArrayList<NodeInfo> nodes;

    private String getWorkFlow = "";
    boolean isChecked = false;

    public Button _btnSendMail;
    public Button _btnManualData;


    private ArrayList<String> _alAreaGuids;
    String[] _areaData = null;

    /**
     * Both guid lists are sent to the email screen as "requiredids" and "otherids".
     */
    private ArrayList<String> _reqWoGuids = new ArrayList();
    private ArrayList<String> _otherWoGuids = new ArrayList();

    private String _pricingTemplateId;

    /**
     * A value of 1 enables dynamic rows and key-map replacement in loadDefaultTemplateData.
     */
    int visibilityCode = 0;

    /**
     * Sent as a String extra "storeVersion" when the email screen is opened.
     */
    int storeVersionNum = 1;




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
                    DBInitializer.getDbHelper().performFun1(updateSql);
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
                        DBInitializer.getDbHelper().performFun2(upqry, args);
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

}
