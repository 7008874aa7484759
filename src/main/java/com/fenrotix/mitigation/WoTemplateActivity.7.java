package com.fenrotix.mitigation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.DynamicFieldRecord;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

/**
 * Fragment that shows the area line-item form and writes its values as dynamic records and field
 * records, adding new ones or updating those of the record being edited.
 */
public class WoTemplateActivity extends Fragment implements View.OnClickListener
{
    TextToSpeech ttobj;
    private TextView _tvAddAreaName, _tvEditAreaName;
    private WebView _wViewHtml;
    private ImageButton _ibFontMinus, _ibFontPlus;
    public Button _btnCancel, _btnSendMail;
    private ImageView _btnPrint;
    private LinearLayout lnDynamicForms, lnDynamicFields;

    private Spinner _spnLineItemAdd, _spnLineItemEdit;
    View _rootView;
    private ArrayList<String> _alAreaGuids;
    private ArrayList<HashMap<String, View>> _alView;
    private String _intentRecId = "";
    private String _intentMode = "";
    private String _dynamicFormId;
    public HashMap<String, String> hmCommentEntries;
    public HashMap<String, String> hmPicEntries;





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

                                    dbHelper.performFun2(strQuery, new String[]{fieldId, String.valueOf(fieldValue), recordId, fieldCaption});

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

                                    dbHelper.performFun2(strQuery, new String[]{fieldId, String.valueOf(fieldValue), recordId, fieldCaption});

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
            dbHelper.performFun2(builder.toString(), new String[]{String.valueOf(value), String.valueOf(caption), id});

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

    String[] _areaData = null;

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

    boolean spinnerTouched = false;
}
