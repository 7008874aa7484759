/*
 * Shows a dialog of manual-entry keys parsed from a template's HTML. Selecting a key loads its
 * stored value into one edit field, and Save writes that value for the current template and loss.
 * onCreate sets the order: it finds the views, parses the keys into alCols with a hidden prefilled
 * row per key, builds list items from the same keys, attaches the adapter, and shows the
 * remembered selection. A static index keeps the last chosen key between dialog instances and is
 * reset to 0 on save, close and back. The write targets WORKAUTHORIZATION_TEMPLATE_DETAILS: it
 * inserts when no row exists for the template, job number and key, and otherwise updates only the
 * value.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import androidx.fragment.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.SelectableListAdapter;
import com.fenrotix.mitigation.StateListItem;
import com.fenrotix.mitigation.WoTemplateActivity;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ManualEntryPopup extends Dialog {

    private ListView _lvManualEntry;
    private LinearLayout _lnEntryField;
    private EditText _etEntryVal;
    private Button _btnSave;
    private Button _btnClose;
    private String[] mEntryCaption;
    private SelectableListAdapter sla;
    private StateListItem[] sil;
    /**
     * Static, so the selection survives closing and reopening the dialog and is shared by every
     * instance.
     */
    private static int _lastSelectedIndex = 0;
    private TableRow[] trDataEntry;
    private ArrayList<EditText> alValues;
    private ArrayList<String> alCols;

    private Context _ctx;
    /**
     * Stays -1 until a key is shown, and saveManualEntryData reads alCols at this index.
     */
    private int selectedItemPos = -1;
    private WoTemplateActivity _act;
    private String _woAuthId;
    private String _html;

    public ManualEntryPopup(Context context, Fragment _act, String _html, String _woAuthId, boolean _completed) {
        super(context);
        this._ctx = context;
        // The fragment must be a WoTemplateActivity, because of the cast.
        this._act = (WoTemplateActivity) _act;
        this._woAuthId = _woAuthId;
        this._html = _html;
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.manualentrypopup);
        this.setTitle("Manual Data");
        initialize();
        addTableRows();
        _btnClose.setVisibility(View.VISIBLE);
        setCustomListAdapter();
        try {
            sla = new SelectableListAdapter(_act, this, sil, false);
            _lvManualEntry.setAdapter(sla);
            // A remembered index past the end of the current list falls back to the first key, for
            // example 5 with three keys gives 0. Failures while building the adapter are only
            // logged.
            showManualEntryDetails(_lastSelectedIndex < sil.length ? _lastSelectedIndex : 0);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        _lvManualEntry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                showManualEntryDetails(pos);
            }
        });

        _btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saveManualEntryData();
                    //show the msg
                    TextView tv = (TextView) findViewById(R.id.txtSaveMsg);
                    tv.setVisibility(View.VISIBLE);
                    tv.setText("Data Saved Successfully");
                    cancel();
                    ManualEntryPopup.this._act.handleEvent(_woAuthId);
                    _lastSelectedIndex = 0;
                } catch (Exception e1) {
                    // A failed save is shown as a toast, and the dialog stays open with the
                    // selection kept.
                    Toast.makeText(_ctx, e1.toString(), Toast.LENGTH_LONG).show();
                    e1.printStackTrace();
                }
            }
        });

        _btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close resets the remembered key, so the next dialog opens on the first entry.
                _lastSelectedIndex = 0;
                cancel();
                //call dialog event
                ManualEntryPopup.this._act.handleEvent(_woAuthId);
            }
        });
    }


    /**
     * All flags are cleared and then only pos is set, so exactly one item is highlighted. The
     * field is blanked first so a key with no stored value does not show the previous key's text.
     * pos must be a valid index into both sil and alCols.
     */
    private void showManualEntryDetails(int pos) {
        int len = sil.length;
        for (int x = 0; x < len; x++) {
            sil[x].isItemSelected = false;
        }
        sla.notifyDataSetChanged();
        sil[pos].isItemSelected = true;
        sla.notifyDataSetChanged();
        _lastSelectedIndex = pos;
        selectedItemPos = pos;
        _etEntryVal.setVisibility(View.VISIBLE);
        _etEntryVal.setText(""); // reset edit text
        String lbl = alCols.get(pos);
        if (!StringUtil.isEmpty(lbl) && lbl != null) {
            // Reads the stored value for this template and key. The "TB" argument is passed
            // through as given.
            String value = GenericDAO.getManualDataUsingKey(_woAuthId, lbl, "TB");
            if (!StringUtil.isEmpty(value)) {
                _etEntryVal.setText(value);
            }
        }
        _etEntryVal.requestFocus();

        _btnSave.setVisibility(View.VISIBLE);
        _btnClose.setVisibility(View.VISIBLE);

    }

    /**
     * List items are built only when captions exist. Each item gets the key text and its index as
     * a string, for example key "Depth" at index 2 gives ("Depth", "2").
     */
    private void setCustomListAdapter() {
        if (mEntryCaption != null && mEntryCaption.length != 0) {
            int len = mEntryCaption.length;
            sil = new StateListItem[len];
            int ktr = 0;
            for (String s : alCols) {
                mEntryCaption[ktr] = alCols.get(ktr);
                sil[ktr] = new StateListItem(mEntryCaption[ktr], String.valueOf(ktr));
                ktr++;
            }

        }
    }

    /**
     * When no keys are parsed, len stays -1 and the loop does nothing. Otherwise each key gets a
     * hidden TableRow, 120dp by 60dp, holding an EditText prefilled with its stored value and
     * collected in alValues.
     */
    private void addTableRows() {
        try {
            int len = -1;
            alCols = ParsingUtil.GetManualDataList(_html);

            if (alCols != null && alCols.size() > 0) {
                len = alCols.size();
                mEntryCaption = new String[alCols.size()];
                trDataEntry = new TableRow[alCols.size()];
            }
            alValues = new ArrayList<EditText>();

            for (int x = 0; x < len; x++) {
                String lbl = alCols.get(x);
                mEntryCaption[x] = lbl;
                trDataEntry[x] = new TableRow(_ctx);
                trDataEntry[x].setLayoutParams(new LinearLayout.LayoutParams(
                        Utils.convertDpeqvPix(_act.getActivity(), 120),
                        Utils.convertDpeqvPix(_act.getActivity(), 60)));
                String value = GenericDAO.getManualDataUsingKey(_woAuthId, lbl, "TB");
                EditText et = new EditText(_ctx);
                if (!StringUtil.isEmpty(value)) {
                    et.setText(value);
                }
                // setWidth takes pixels, unlike the row size, which is converted from dp.
                et.setWidth(120);
                trDataEntry[x].addView(et);
                _lnEntryField.addView(trDataEntry[x]);
                trDataEntry[x].setVisibility(View.GONE);
                alValues.add(et);
            }
        } catch (Throwable e) {
            Toast.makeText(_ctx, e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }


    /**
     * The panel is two thirds of the activity's screen width minus 100dp, and 200dp high. For
     * example, a 1800px screen at density 2 gives 1200 - 200 = 1000px.
     */
    private void initialize() {
        findViewById(R.id.LnParent)
                .setLayoutParams(
                        new FrameLayout.LayoutParams(
                                ((_act.dm.widthPixels * 2) / 3) - Utils.convertDpeqvPix(_act.getActivity(), 100),
                                Utils.convertDpeqvPix(_act.getActivity(), 200)));
        _lvManualEntry = (ListView) findViewById(R.id.ListViewMEntry);
        _lnEntryField = (LinearLayout) findViewById(R.id.LinearLayoutEntry);
        _etEntryVal = (EditText) findViewById(R.id.EtEntry);
        _btnSave = (Button) findViewById(R.id.BtnSave);
        _btnClose = (Button) findViewById(R.id.BtnClose);
    }


    private void saveManualEntryData() {
        // Requires a prior selection. The key comes from the selected list position and the value
        // from the shared edit field.
        String lbl = alCols.get(selectedItemPos);
        String val = _etEntryVal.getText().toString();
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
        hm.put("WA_TEMPLATE_ID", _woAuthId);
        //get loss by id
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        hm.put("JOBNO", loss._loss_nm);
        hm.put("FRANID", loss._franid);
        hm.put("KEYCODE", lbl);

        String temp = val;
        try {
            if (!StringUtil.isEmpty(temp)) {
                temp = temp.replaceAll("%26", "&amp;");
                temp = StringUtil.forXML(temp);
            }
        } catch (Throwable exProcess) {
            temp = val;
        }

        hm.put("VALUE", temp);
        hm.put("ACTIVE", "true");
        hm.put("WA_TEMPLATE_DET_ID_NB", "");
        hm.put("CREATED_BY", SupervisorInfo.supervisor_name);
        String ts = StringUtil.getUTCTime2();
        hm.put("CREATION_DT", ts);
        hm.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);

        //update loss change status - job level
        GenericDAO.updateLossChangedStatus("1");

        DBHelper dh = DBInitializer.getDbHelper();

        ContentValues cv = new ContentValues();
        try {
            cv.put("WA_TEMPLATE_DET_ID", StringUtil.getGuid());
            cv.put("WA_TEMPLATE_ID", _woAuthId);
            cv.put("JOBNO", loss._loss_nm);
            cv.put("FRANID", loss._franid);
            cv.put("KEYCODE", lbl);
            cv.put("VALUE", val);
            cv.put("ACTIVE", "true");
            cv.put("WA_TEMPLATE_DET_ID_NB", "");
            cv.put("CREATED_BY", SupervisorInfo.supervisor_name);
            cv.put("CREATION_DT", ts);
            cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);

            // The existence check uses template id, job number and key. An existing row keeps its
            // id and creation fields, and only VALUE is replaced.
            if (!GenericDAO.isManualDataCreated(_woAuthId, loss._loss_nm, lbl)) {
                dh.insertRow("WORKAUTHORIZATION_TEMPLATE_DETAILS", cv);
            } else {
                updateRow(_woAuthId, loss._loss_nm, lbl, val);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            throw new RuntimeException(t);
        }
    }


    /**
     * Every value is quote-escaped before concatenation. Errors are rethrown to the caller.
     */
    private void updateRow(String temlateId, String jobNo, String key, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append("UPDATE WORKAUTHORIZATION_TEMPLATE_DETAILS SET VALUE='" + escapeSql(value) + "'");
        sb.append(" WHERE WA_TEMPLATE_ID='" + escapeSql(temlateId) + "' AND JOBNO='" + escapeSql(jobNo) + "'");
        sb.append(" AND KEYCODE='" + escapeSql(key) + "'");
        try {
            DBHelper helper = DBInitializer.getDbHelper();
            helper.executeDDL(sb.toString());
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * Doubling each single quote keeps the value inside one SQL string literal, for example it's
     * becomes it''s.
     */
    private static String escapeSql(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ke) {
        boolean bFlag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            _lastSelectedIndex = 0;
            cancel();
            bFlag = true;
        }
        return bFlag;
    }

}
