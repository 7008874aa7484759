/*
 * Builds a popup for entering manual work-authorization data and saves that data to the local
 * database. The constructor receives lists of "code|value" strings for text areas, text boxes,
 * radio buttons, drop-downs and divs. onCreate builds a list of keys taken from the HTML, or a
 * single key, with one shared editor. The Save and Close buttons write each list to
 * WORKAUTHORIZATION_TEMPLATE_DETAILS or WATemplateCheckBoxDetail. Save also stores the editor's
 * text for the selected key, then closes the dialog and asks a ManualDataActivity host to move
 * back.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import com.fenrotix.mitigation.ManualDataActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.SelectableListAdapterForActivity;
import com.fenrotix.mitigation.StateListItem;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.beans.WoTemplateDetails;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Dialog that lists manual-entry keys and edits the selected key's value in one EditText. Values
 * are stored under key type "TB".
 */
public class ManualEntryDialogForActivity extends Dialog {
    private Button _btnSave, _btnClose;
    /**
     * Holds the captions shown in the list, one per entry in alCols. It stays null when no keys
     * were found.
     */
    private String[] mEntryCaption;
    private ListView _lvManualEntry;
    private LinearLayout _lnEntryField;
    private EditText _etEntryVal;
    /**
     * Keys being edited. A list position indexes this list, _sil and mEntryCaption in the same
     * way.
     */
    private ArrayList<String> alCols;
    /**
     * Set by showManualEntryDetails; saveManualDataInfo reads it to pick the key it saves. Its
     * starting value of -1 is not a valid index.
     */
    private int selectedItemPos = -1;
    /**
     * One hidden EditText per key, built by addTableRows and preloaded with that key's stored
     * value.
     */
    private ArrayList<EditText> alValues;
    private SelectableListAdapterForActivity sla;
    private StateListItem[] _sil;
    /**
     * One row per key, added to _lnEntryField and then hidden with GONE.
     */
    private TableRow trDataEntry[];
    private Context _ctx;
    private Activity _act;
    private String _woAuthId, _html;
    /**
     * When set, addTableRows edits only this key instead of the keys parsed from _html.
     */
    private String _key;
    /**
     * Each element is a "code|value" string that saveControlData splits on '|'.
     */
    private ArrayList<String> _textAreaData;
    private ArrayList<String> _textBoxData;
    private ArrayList<String> _radioButtonData;
    private ArrayList<String> _dropDownData;
    private ArrayList<String> _divData;
    /**
     * Passed to GenericDAO.getStoreGuid so that inserted control rows are tied to a store record.
     */
    private int storeVersionNum;

    /**
     * Keeps references to the caller's lists; nothing is read from them until a button is pressed.
     */
    public ManualEntryDialogForActivity(Context context, Activity activity, String html, String woAuthId, boolean flg,
                                        ArrayList<String> al, ArrayList<String> rbdata, ArrayList<String> ddData, ArrayList<String> divData,ArrayList<String> textAreaData,int storeVersionNum) {
        super(context);
        this._ctx = context;
        this._act = activity;
        this._woAuthId = woAuthId;
        this._html = html;
        this._textAreaData=textAreaData;
        this._textBoxData = al;
        this._radioButtonData = rbdata;
        this._dropDownData = ddData;
        this._divData = divData;
        this.storeVersionNum=storeVersionNum;
    }

    /**
     * Single-key variant, so the dialog shows just the given key and does not parse the HTML.
     */
    public ManualEntryDialogForActivity(Context context, Activity activity, String html, String woAuthId, boolean flg, String key,
                                        ArrayList<String> al, ArrayList<String> rbdata, ArrayList<String> ddData, ArrayList<String> divData,ArrayList<String> textAreaData,int storeVersionNum) {
        this(context, activity, html, woAuthId, flg, al, rbdata, ddData, divData,textAreaData,storeVersionNum);
        this._key = key;
    }

    /**
     * Text areas are stored with key type "TA".
     */
    private boolean saveTextAreaInfo(String dataType) {
    	return this.saveControlData(this._textAreaData, "TA", dataType);
    }

    // Consumes the back key so the dialog is only closed through its buttons.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == android.view.KeyEvent.KEYCODE_BACK;
    }

    private boolean saveTextBoxInfo(String dataType) {
		return this.saveControlData(this._textBoxData, "TB", dataType);
	}
    
    /**
     * Writes one WORKAUTHORIZATION_TEMPLATE_DETAILS row per control entry under the given key
     * type. Existing rows (matched by template, job name, code and key type) are updated; others
     * are inserted. Returns false when the work authorization is already saved, and true once any
     * entry with a value is updated, or inserted without error.
     */
    private boolean saveControlData(ArrayList<String> alData, String keyType, String dataType) {

    	// Nothing is written once the work authorization is saved, so the caller gets false.
    	if(GenericDAO.isWorkAuthorizationSaved(this._woAuthId)) return false;
    	// The loss supplies JOBNO and FRANID, and its name is part of the lookup for an existing
    	// row.
    	Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
    	String storeGuid;
    	boolean isValueChanged = false;
    	for(String str : alData) {
    		StringTokenizer tk = new StringTokenizer(str, "|"); 
    		// The first token becomes the code and each later token replaces the value, so
    		// "NOTES|abc" gives code NOTES and value abc, while "A|b|c" keeps c. StringTokenizer
    		// skips empty tokens, so "|x" makes x the code and leaves the value empty.
    		int index = 0;
    		String keyCode = "";
    		String keyValue = "";
    		while (tk.hasMoreTokens()) {
    			if(index == 0) {
    				keyCode = tk.nextToken();
    			} else {
                    keyValue = tk.nextToken();
                }

                index++;
    		}
    		// Entries with no value are skipped, so a value the user cleared is not written here.
    		if(StringUtil.isEmpty(keyValue)) continue;
            try{
                if(!StringUtil.isEmpty(keyValue)){
                    // If encoding throws, the empty catch keeps the value as it was read and
                    // saving goes on.
                    keyValue=StringUtil.forXML(Utils.getEncodingValue(keyValue));
                    // Line breaks are stored as XML character references, so "a\nb" is saved as
                    // "a&#xA;b".
                    keyValue=keyValue.replace("\n","&#xA;").replace("\r","&#xD;").replace("\r\n","&#xD;&#xA;");
                }
            }
            catch(Throwable ex){

            }
            // The lookup uses template, job name, code and key type, so the same code under
            // another key type gets its own row.
            if(!GenericDAO.isControDataCreated(this._woAuthId, loss.get_loss_nm(), keyCode,keyType)) {
                // The store GUID is looked up again for each new row.
                storeGuid=GenericDAO.getStoreGuid(Utils.getKeyValue("LOSSID"), this._woAuthId,storeVersionNum);
                ContentValues cVal = new ContentValues();
                cVal.put("WA_TEMPLATE_DET_ID",StringUtil.getGuid());
                cVal.put("WA_TEMPLATE_ID", this._woAuthId);
                cVal.put("JOBNO", loss.get_loss_nm());
                cVal.put("FRANID", loss.get_franid());
                cVal.put("KEYCODE", keyCode);
                cVal.put("DIRTY", 1);
                cVal.put("VALUE", keyValue);
                cVal.put("ACTIVE", "true");
                // The current time in milliseconds is stored as text in WA_TEMPLATE_DET_ID_NB.
                cVal.put("WA_TEMPLATE_DET_ID_NB","" + Calendar.getInstance().getTimeInMillis());
                cVal.put("CREATED_BY", SupervisorInfo.supervisor_name);
                cVal.put("CREATION_DT", StringUtil.getUTCTime2());
                cVal.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
                cVal.put("WO_STORE_ID_TX",storeGuid);
                cVal.put("KEYTYPE",keyType);
                try {
                    CustomSQLHelper.insertRowsToWoTemplateDetails(cVal);
                } catch (Throwable e) {
                    // If the insert fails, the loop moves on to the next entry, so that entry
                    // neither touches the loss timestamp nor counts as a change.
                    continue;
                }
            } else {
                ContentValues cVal = new ContentValues();
                cVal.put("KEYCODE", keyCode);
                cVal.put("KEYTYPE",keyType);
                cVal.put("DIRTY", 1);
                cVal.put("VALUE", keyValue);
                String[] whereArgs = {this._woAuthId, loss.get_loss_nm(), keyCode, keyType};
                try {
                    // Updates only DIRTY and VALUE beside the matching keys. A failure is
                    // swallowed and the entry still counts as changed.
                    DBInitializer.getDbHelper().updateRow2("WORKAUTHORIZATION_TEMPLATE_DETAILS", cVal, "WA_TEMPLATE_ID=? AND JOBNO=? and keycode=? and keytype=?", whereArgs);
                } catch(Throwable ex){
                }
            }
            // The loss timestamp is refreshed after each entry that was written or attempted.
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            isValueChanged = true;
        }
    	
    	return isValueChanged;
    }

    
    /**
     * Radio-button states go to WATemplateCheckBoxDetail and not to the template details table.
     * Entries are parsed and encoded as in saveControlData.
     */
    private boolean saveRadioButtonInfo() {
    	if(GenericDAO.isWorkAuthorizationSaved(this._woAuthId)) return false;
    	boolean isValueChanged = false;
    	for(String str : this._radioButtonData) {
    		StringTokenizer tk = new StringTokenizer(str, "|"); 
    		int index = 0;
    		String keyCode = "";
    		String keyValue = "";
    		while (tk.hasMoreTokens()) {
    			if(index == 0) {
    				keyCode = tk.nextToken();
    			} else {
                    keyValue = tk.nextToken();
                }

                index++;
    		}
    		if(StringUtil.isEmpty(keyValue)) continue;
            try{
                if(!StringUtil.isEmpty(keyValue)){
                    keyValue=StringUtil.forXML(Utils.getEncodingValue(keyValue));
                    keyValue=keyValue.replace("\n","&#xA;").replace("\r","&#xD;").replace("\r\n","&#xD;&#xA;");
                }
            }
            catch(Throwable ex){

            }

    		// An existing GUID_TX is reused when GenericDAO.getCheckBoxState finds a row for this
    		// template and code. Otherwise a new GUID is generated.
    		String guidTx = "";
    		WoTemplateCheckBox woTemplateCheckBox = GenericDAO.getCheckBoxState(this._woAuthId,keyCode);
    		if(woTemplateCheckBox == null) guidTx = StringUtil.getGuid();
    		else guidTx = woTemplateCheckBox.get_guidTx();
    		// The loss id from Utils.getKeyValue("LOSSID") fills both PARENT_ID and LOSS_GUID, and
    		// DIRTY is set to "1".
    		String query = "INSERT OR REPLACE INTO WATemplateCheckBoxDetail (GUID_TX,CHECKED,PARENT_ID,TEMPLATE_ID,CHECKBOX_ID,CREATION_USER_ID,CREATION_DT,DIRTY,LOSS_GUID) VALUES (?,?,?,?,?,?,?,?,?)";
    		DBHelper dbInitializer = DBInitializer.getDbHelper();
    		try {
				dbInitializer.insertWithArgs(query, guidTx,keyValue, Utils.getKeyValue("LOSSID"),this._woAuthId,keyCode,SupervisorInfo.supervisor_id,StringUtil.getUTCTime2(),"1",Utils.getKeyValue("LOSSID"));
				isValueChanged = true;
			} catch (Throwable e) {
				// The result reflects the last entry that had a value. If the final insert fails,
				// the method returns false even when earlier entries were saved.
				isValueChanged = false;
			}
    	}
    	
    	return isValueChanged;
    }
    
    /**
     * Drop-down values are stored with key type "DPD".
     */
    private boolean saveDropDownData(String dataType) {
    	return this.saveControlData(this._dropDownData, "DPD", dataType);
    }
    
    /**
     * Div entries are stored with key type "VIS".
     */
    private boolean saveDivData(String dataType) {
    	return this.saveControlData(this._divData, "VIS", dataType);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manualentrypopup);
        setTitle("Manual Data");
        // Order matters here: initialize finds the views, addTableRows fills alCols and
        // mEntryCaption, and setCustomListAdapter needs both before the adapter is built.
        initialize();
        addTableRows();
        _btnClose.setVisibility(View.VISIBLE);
        this.setCustomListAdapter();
        try {
            sla = new SelectableListAdapterForActivity(this._ctx, this, _sil,
                    false);
            _lvManualEntry.setAdapter(sla);
            // Selects the first key at once, which also sets selectedItemPos for a later Save.
            // Failures here are only printed.
            showManualEntryDetails(0);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        _lvManualEntry.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                showManualEntryDetails(position);
            }
        });

        _btnSave.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The control lists are saved before the editor value. A RuntimeException from
                // saveManualDataInfo goes to the catch below, so the message is not shown and the
                // dialog stays open.
                try {
                	saveTextAreaInfo("true");
                	saveTextBoxInfo("true");
                	saveRadioButtonInfo();
                	saveDropDownData("true");
                	saveDivData("true");
                	saveManualDataInfo();
                    TextView text = (TextView) findViewById(R.id.txtSaveMsg);
                    text.setVisibility(View.VISIBLE);
                    text.setText("Data saved successfully");
                    // Dialog.cancel closes the dialog. The host moves back only when it is a
                    // ManualDataActivity.
                    cancel();
                    if(_act instanceof  ManualDataActivity) {
                        ((ManualDataActivity)_act).moveBack();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        _btnClose.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	// Close saves the same control lists as Save but not the editor text, so an
            	// unsaved edit in _etEntryVal is dropped.
            	saveTextAreaInfo("true");
            	saveTextBoxInfo("true");
            	saveRadioButtonInfo();
            	saveDropDownData("true");
            	saveDivData("true");
            	
                cancel();
                if(_act instanceof  ManualDataActivity){
                    ((ManualDataActivity)_act).moveBack();
                }
            }
        });

    }

    /**
     * Clears every selection flag, marks the row at position, and loads that key's stored "TB"
     * value into the shared editor.
     */
    private void showManualEntryDetails(int position) {
        for (int i = 0, len = _sil.length; i < len; i++) {
            _sil[i].isItemSelected = false;
        }
        sla.notifyDataSetChanged();
        _sil[position].isItemSelected = true;
        sla.notifyDataSetChanged();
        selectedItemPos = position;
        _etEntryVal.setVisibility(View.VISIBLE);
        _etEntryVal.setText("");
        // The editor is cleared first, so a key with no stored value shows an empty field rather
        // than the previous key's text.
        String key = alCols.get(position);
        if (!StringUtil.isEmpty(key) && key != null) {
            String retVal = GenericDAO.getManualDataUsingKey(_woAuthId, key, "TB");

            if (!StringUtil.isEmpty(retVal)) {
            	retVal=Utils.getDecodingValue(retVal);
            	// Stored text is decoded with Utils.getDecodingValue and then decdodeHTML before
            	// it is shown.
            	retVal=decdodeHTML(retVal);
                _etEntryVal.setText(retVal);
            }
        }
        _etEntryVal.requestFocus();
        _btnSave.setVisibility(View.VISIBLE);
        _btnClose.setVisibility(View.VISIBLE);

    }

    /**
     * Plain replacements run in this order: "&lt;", "&gt;", "%2B", then "%25". For example,
     * "a&lt;b%2Bc" becomes "a<b+c". Because "%25" is replaced last, "%252B" only becomes "%2B".
     */
    public static String decdodeHTML(String message) {
	    String output = message;
	    output=output.replaceAll("&lt;", "<");
	    output=output.replaceAll("&gt;", ">");
	    output=output.replaceAll("%2B","+");
	    output=output.replaceAll("%25","%");	   
	    return output;
	}
    
    /**
     * Builds one StateListItem per key, using the key as caption and its index as text. If there
     * are no captions it returns and leaves _sil unset.
     */
    private void setCustomListAdapter() {
        int index = 0;
        if (mEntryCaption == null || mEntryCaption.length == 0)
            return;
        _sil = new StateListItem[mEntryCaption.length];
        // The iterator only counts the keys, and the entries are read with alCols.get(index).
        for (Iterator iter = alCols.iterator(); iter.hasNext(); ) {
            iter.next();
            mEntryCaption[index] = alCols.get(index);
            _sil[index] = new StateListItem(mEntryCaption[index],
                    String.valueOf(index));
            index++;
        }
    }

    /**
     * Fills alCols and creates, for each key, a hidden row holding an EditText preloaded with the
     * stored "TB" value. Any failure is shown in a Toast.
     */
    private void addTableRows() {
        try {
            if (StringUtil.isEmpty(_key)) {
                alCols = ParsingUtil.GetManualDataList(_html);
            } else {
                alCols = new ArrayList<String>();
                alCols.add(_key);
            }
            // i stays -1 when there are no keys, so the loop below does not run and the arrays
            // stay null.
            int i = -1;
            if (alCols != null && alCols.size() > 0) {
                i = alCols.size();
                mEntryCaption = new String[alCols.size()];
                trDataEntry = new TableRow[alCols.size()];
            }

            alValues = new ArrayList<EditText>();
            for (int index = 0; index < i; index++) {
                String val = alCols.get(index);
                mEntryCaption[index] = val;
                trDataEntry[index] = new TableRow(_ctx);
                trDataEntry[index].setLayoutParams(new LinearLayout.LayoutParams(
                        Utils.convertDpeqvPix(_act,120), Utils.convertDpeqvPix(_act,60)));
                String retVal = GenericDAO.getManualDataUsingKey(_woAuthId, val, "TB");

                final EditText et = new EditText(_ctx);
                if (!StringUtil.isEmpty(retVal)) {
                    retVal=Utils.getDecodingValue(retVal);
                    et.setText(retVal);
                }
                et.setWidth(120);
                // Keys named DATE or TIME open a DatePopup on touch-down in date or time mode.
                // Returning true consumes the touch.
                if ("DATE".equalsIgnoreCase(val)) {
                    et.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                DatePopup dt = new DatePopup(_ctx, et,
                                        DatePopup.SHOW_FOR_DATE);
                                dt.show();
                                return true;
                            }
                            return false;
                        }
                    });
                } else if ("TIME".equalsIgnoreCase(val)) {

                    et.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                DatePopup tm = new DatePopup(_ctx, et,
                                        DatePopup.SHOW_FOR_TIME);
                                tm.show();
                                return true;
                            }
                            return false;
                        }
                    });

                }
                trDataEntry[index].addView(et);
                _lnEntryField.addView(trDataEntry[index]);
                // Rows stay hidden; editing goes through _etEntryVal, and saving reads that field
                // rather than these EditTexts.
                trDataEntry[index].setVisibility(View.GONE);
                alValues.add(et);
            }
        } catch (Throwable e) {
            Toast.makeText(_ctx, e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Casts the host to ManualDataActivity, so the dialog needs that activity type. It then sizes
     * the root layout and finds the child views.
     */
    private void initialize() {
        ManualDataActivity a = (ManualDataActivity) _act;
        DisplayMetrics dm = UIUtils.getDisplayMetrics(a);
        // Width is two thirds of the screen width minus Utils.convertDpeqvPix(100), and height is
        // Utils.convertDpeqvPix(200). On a 1200-pixel-wide screen the width is 800 minus that
        // converted value.
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                (dm.widthPixels * 2 / 3 )- Utils.convertDpeqvPix(_act,100), Utils.convertDpeqvPix(_act,200));
        findViewById(R.id.LnParent).setLayoutParams(fp);
        _lvManualEntry = (ListView) findViewById(R.id.ListViewMEntry);
        _lnEntryField = (LinearLayout) findViewById(R.id.LinearLayoutEntry);
        _etEntryVal = (EditText) findViewById(R.id.EtEntry);
        _btnSave = (Button) findViewById(R.id.BtnSave);
        _btnClose = (Button) findViewById(R.id.BtnClose);
    }

    private void saveManualDataInfo() {
    	
        // Saves whichever key was last selected in the list.
        String key = alCols.get(selectedItemPos);
        String value = _etEntryVal.getText().toString();
        try{
            // Only a value that is not empty is trimmed and encoded. Unlike saveControlData, line
            // breaks are not turned into character references.
            if (!StringUtil.isEmpty(value))
            {
            value=StringUtil.forXML(Utils.getEncodingValue(value.trim()));
            }
        }
        catch(Throwable ex){

        }
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        ContentValues cVal = new ContentValues();
        DBHelper dbInitializer = DBInitializer.getDbHelper();

        // Unlike saveControlData, there is no check for a saved work authorization, and an empty
        // value is still written.
        if (!GenericDAO.isManualDataCreated(this._woAuthId, loss.get_loss_nm(),
                key)) {

        	cVal.put("WA_TEMPLATE_DET_ID",
                    StringUtil.getGuid());
            cVal.put("WA_TEMPLATE_ID", this._woAuthId);
            cVal.put("JOBNO", loss.get_loss_nm());
            cVal.put("FRANID", loss.get_franid());
            cVal.put("KEYCODE", key);
            cVal.put("VALUE", value);
            cVal.put("ACTIVE", "true");
            cVal.put("WA_TEMPLATE_DET_ID_NB", "");
            cVal.put("CREATED_BY", SupervisorInfo.supervisor_name);
            long tym = Calendar.getInstance().getTimeInMillis();
            cVal.put("CREATION_DT", StringUtil.getUTCTime2());
            cVal.put("DIRTY", 1);
            cVal.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
            // This overwrites the empty WA_TEMPLATE_DET_ID_NB put above with the current time in
            // milliseconds.
            cVal.put("WA_TEMPLATE_DET_ID_NB",
                    "" + tym);
            cVal.put("KEYTYPE","TB");
            
            try {
                CustomSQLHelper.insertRowsToWoTemplateDetails(cVal);
            } catch (Throwable e) {
                // Insert failures are rethrown as RuntimeException, so the Save handler stops
                // before it closes the dialog.
                throw new RuntimeException(e);
            }
        } else {
            String[] whereArgs = {this._woAuthId, loss.get_loss_nm(), key};
            WoTemplateDetails details = GenericDAO.getTemplateDetails(this._woAuthId, loss.get_loss_nm(), key);

            // The existing row's fields are copied back so that the update rewrites them
            // unchanged. Only VALUE, KEYTYPE and DIRTY get new values.
            cVal.put("WA_TEMPLATE_DET_ID", details.get_woTemplateDetId());
            cVal.put("WA_TEMPLATE_ID", details.get_woTemplateId());
            cVal.put("JOBNO", details.get_jobNo());
            cVal.put("FRANID", details.get_franId());
            cVal.put("KEYCODE", details.get_keyCode());
            cVal.put("VALUE", value);
            cVal.put("ACTIVE", details.get_active());
            cVal.put("WA_TEMPLATE_DET_ID_NB", details.get_waTemplateDetIdNb());
            cVal.put("CREATED_BY", details.get_createdBy());
            cVal.put("CREATION_DT", details.get_creationDt());
            cVal.put("CREATION_USER_ID", details.get_creationUserId());
            cVal.put("KEYTYPE","TB");
            cVal.put("DIRTY", 1);
            
            // Only rows that are active match: ACTIVE equal to '1', equal to 'true' in any case,
            // or null.
            String whereClause = "WA_TEMPLATE_ID=? AND JOBNO=? AND KEYCODE=? and (active='1' or UPPER(active)='TRUE' OR ACTIVE IS NULL)";
            try {
                dbInitializer.updateRow2("WORKAUTHORIZATION_TEMPLATE_DETAILS", cVal, whereClause, whereArgs);
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        }

        // The loss timestamp is refreshed after either the insert or the update succeeds.
        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));


    }


}
