/*
 * Shows the action items kept in the local database, either for one loss or for the global scope,
 * and lets the user work with them. The user can create new items, mark checked items as
 * acknowledged, done or ignored, rename or deactivate items, attach comments, and pull items from
 * a server. onCreate reads the intent extras, finds the controls, wires one shared click handler
 * and starts in view mode. switchLayout then rebuilds a header row and refills one of two row
 * containers from GenericDAO queries. Every list refresh reads the same shared state: the selected
 * mode, the parent type and the two filter switches. Status changes are stored by inserting new
 * rows in the status table, and the background DownloadTask merges server data and then redraws
 * the view list.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.ActionItems;
import com.fenrotix.mitigation.beans.Comment;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.customswitch.SwitchButton;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * One activity holds two layouts. Create mode lists device-created items with edit, delete and
 * note buttons. View mode lists items through the filter switches, with a checkbox per row for
 * bulk status changes.
 */
public class ActionItemActivity2 extends Activity {
    /**
     * _selectedMode only ever takes CREATE_MODE or VIEW_MODE, and switchLayout treats any value
     * other than CREATE_MODE as view mode.
     */
    private static final int CREATE_MODE = 1;
    private static final int VIEW_MODE = 2;
    /**
     * Cached by MetricsControl and set back to null on every configuration change, so width and
     * height are read again after a rotation.
     */
    private DisplayMetrics dMetrics;
    private LinearLayout _lnrCreate;
    private LinearLayout _lnrView;
    private LinearLayout _lnrViewItems;
    private LinearLayout _lnrViewDevItems;
    /**
     * Filled from the "lossid" extra and used only by the download request body and
     * createItemStatusRows; record creation reads the loss id through Utils.getKeyValue("LOSSID")
     * instead.
     */
    private String _lossGuid;
    private ImageView _imgCal;
    private EditText _etCalTime;
    private EditText _etName;
    private EditText _etComments;
    private SwitchButton defLstSwitch;
    private SwitchButton myLstSwitch;
    private TextView _tvDefLstMsg;
    private TextView _tvMyLstMsg;
    private Button _btnCreate;
    private Button _btnView;
    private Button _btnAck;
    private Button _btnIgnore;
    private Button _btnDone;
    private Button _btnClose;
    private Button _btnCancelNew;
    private Button _btnSaveNew;
    private int _selectedMode;
    private Button _btnDownload;
    /**
     * Stays "LOSS" unless the extras supply another value. Most checks compare case-insensitively
     * against "LOSS", but getBody checks for "GLOBAL", so any third value takes the non-loss
     * branches here yet is sent to the server as LOSS.
     */
    private String _parentType;
    /**
     * One handler instance serves every bottom button; it tells them apart by comparing identity
     * with the fields below.
     */
    ViewClickHandler handler;
    DateTimePopup _datePickerControl;
    ArrayList<ActionItems> alActionItems;
    ArrayList<CheckBox> alCbItems;
    Intent intent = null;
    /**
     * Row shading parity is a field, not a local, so it carries over between refreshes: the first
     * row of a new list gets whichever shade follows the last row drawn before.
     */
    private boolean isEven = false;
    private ImageButton btnVideo;
    /**
     * Looked up in onCreate before initializeControls runs, because initializeControls reads it to
     * decide whether the video button is shown.
     */
    private String _videoUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actionitems);
        // If the intent carries no extras, getExtras() returns null and the call throws; the catch
        // leaves _lossGuid null.
        try {
            _lossGuid = getIntent().getExtras().getString("lossid");
        } catch (Throwable e) {
            // NA
        }
        try {
            _parentType = getIntent().getExtras().getString("parentType");
        } catch (Throwable e) {
            // NA
        }
        // A missing or empty parentType extra means the screen works on a loss.
        if (StringUtil.isEmpty(_parentType)) {
            _parentType = "LOSS";
        }
        // A failed lookup leaves _videoUrl null, which hides the video button in
        // initializeControls.
        try{
        	_videoUrl =GenericDAO.getVideoLink("MOD_ACTION");
        }catch(Exception e){
        	
        }
        // The order matters: listeners are attached to buttons that initializeControls has just
        // found, and switchLayout runs last so the first list reads the switch states set there.
        initializeControls();
        attachListeners();
        _selectedMode = VIEW_MODE;
        switchLayout();
    }

    private void startVideo(){
    	Utils.startVideViewer(this,_videoUrl);
    }
    
    private void attachListeners() {
        handler = new ViewClickHandler();
        _btnCreate.setOnClickListener(handler);
        _btnView.setOnClickListener(handler);
        _btnAck.setOnClickListener(handler);
        _btnIgnore.setOnClickListener(handler);
        _btnDone.setOnClickListener(handler);
        _btnClose.setOnClickListener(handler);
        _btnCancelNew.setOnClickListener(handler);
        _btnSaveNew.setOnClickListener(handler);
        _btnDownload.setOnClickListener(handler);
    }

    private void initializeControls() {
        _btnCreate = (Button) findViewById(R.id.buttonCreate);
        _btnView = (Button) findViewById(R.id.buttonView);
        _lnrCreate = (LinearLayout) findViewById(R.id.lnrCreateNew);
        _lnrView = (LinearLayout) findViewById(R.id.lnrActionView);
        _lnrViewItems = (LinearLayout) findViewById(R.id.lnrViewItems);
        _lnrViewDevItems = (LinearLayout) findViewById(R.id.lnrViewDevItems);
        _btnAck = (Button) findViewById(R.id.buttonAck);
        _btnIgnore = (Button) findViewById(R.id.buttonIgnore);
        _btnDone = (Button) findViewById(R.id.buttonDone);
        _btnClose = (Button) findViewById(R.id.buttonClose);
        _btnCancelNew = (Button) findViewById(R.id.buttonCancelAdd);
        _btnSaveNew = (Button) findViewById(R.id.buttonSaveAdd);
        _etName = (EditText) findViewById(R.id.editTextName);

        _btnDownload = (Button) findViewById(R.id.buttonDownload1);
        _btnDownload.setVisibility(View.VISIBLE);
        // The due-date switch starts checked, so createMasterRecord stores the flag "0" unless the
        // user turns it off.
        mySwitch().setChecked(true);
        _imgCal = (ImageView) findViewById(R.id.imgpsycaldate);
        // Each tap builds a new DateTimePopup bound to the due-date text field, then asks Utils to
        // close the soft keyboard for that popup.
        _imgCal.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                DatePickerControl().show();
                Utils.closeSoftKeyBoard(_datePickerControl);
            }
        });
        _etCalTime = (EditText) findViewById(R.id.etCalDate);
        _tvDefLstMsg = (TextView) findViewById(R.id.txtDefLst);
        _tvMyLstMsg = (TextView) findViewById(R.id.txtMyLst);
        defLstSwitch = (SwitchButton) findViewById(R.id.swDefLst);
        myLstSwitch = (SwitchButton) findViewById(R.id.swMyLst);
        // Both filter switches are reset before their listeners are attached, so these calls do
        // not start a list refresh during setup.
        myLstSwitch.setChecked(false);
        defLstSwitch.setChecked(false);
        // Toggling either filter rebuilds the view list at once with the new combination of switch
        // states.
        defLstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    _tvDefLstMsg.setText("Exclude Ignored");
                } else {
                    _tvDefLstMsg.setText("Include Ignored");
                }
                showActionItemData();
            }
        });
        myLstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    _tvMyLstMsg.setText("My Items");
                } else {
                    _tvMyLstMsg.setText("All Items");
                }
                showActionItemData();
            }
        });
        _etComments = (EditText) findViewById(R.id.editTextComments);
        
        btnVideo = (ImageButton)findViewById(R.id.BtnVideo);
        btnVideo.setVisibility(View.GONE);
        btnVideo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				startVideo();
			}
        });
        
        if(StringUtil.isEmpty(_videoUrl)){
        	btnVideo.setVisibility(View.GONE);
        }else{
        	btnVideo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh popup on every call and keeps it in _datePickerControl, so the
     * keyboard-closing call after show() refers to the popup being shown.
     */
    DateTimePopup DatePickerControl() {
        _datePickerControl = new DateTimePopup(this, PickerTextControl(), 0L, "");
        return _datePickerControl;
    }

    EditText PickerTextControl() {
        return _etCalTime;
    }

    private SwitchButton mySwitch;

    /**
     * Lazy lookup, so the switch is found on first use even before other controls are set.
     */
    private SwitchButton mySwitch() {
        if (mySwitch == null) {
            mySwitch = (SwitchButton) findViewById(R.id.switchbutton);
        }
        return mySwitch;
    }

    /**
     * Refreshes the tab icon only when this activity is hosted inside QuickmenuTabActivity, which
     * is found through getParent(); for standalone use nothing happens. Errors are printed and
     * ignored.
     */
    private void updateWficon() {
        try {
            Context context = getParent();
            if (context instanceof QuickmenuTabActivity) {
                IconUtils.setActionItemTabImage(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The empty string argument is not read by doInBackground; the request is built entirely from
     * the supervisor fields and the parent type.
     */
    private void getFromServer() {
        DownloadTask aTask = new DownloadTask();
        aTask.execute("");
    }

    private void moveBack() {
        if (intent != null) {
            stopService(intent);
        }
        intent = null;
        finish();
    }

    /**
     * Order of writes: the master item first, then two status rows keyed to its new guid, then an
     * optional comment. The comment's parent is the new guid for a loss but the literal "GLOBAL"
     * otherwise. The guid is returned so the caller can pass it on.
     */
    private String createRecord() {
        String guid = createMasterRecord();
        createTransactionRecord(guid);
        String data = _etComments.getText().toString();
        if (!StringUtil.isEmpty(data)) {
            // check if it is from loss or from global screen.
            if ("LOSS".equalsIgnoreCase(_parentType)) {
                Utils.createComments(data, guid, "ACTIONITEM");
            } else {
                // for global comment we set GLOBAL as id in parent_id column.
                Utils.createComments(data, "GLOBAL", "ACTIONITEM");
            }
        }
        // also clear fields and close pad.
        _etName.setText("");
        _etComments.setText("");
        closeKeyPad();
        return guid;
    }

    /**
     * getCurrentFocus() may return null when no view has focus; the resulting exception is caught
     * and printed, and the keyboard stays as it was.
     */
    private void closeKeyPad() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the "C" (created) and "V" (viewed) status rows for a new item. Both rows use the same
     * uid as their first argument, and lossId stays empty for global items.
     */
    private void createTransactionRecord(String parentId) {
        String lossId = "";
        if ("LOSS".equalsIgnoreCase(_parentType)) {
            lossId = Utils.getKeyValue("LOSSID");
        }
        // create record for created.
        String uid = StringUtil.getGuid();
        // the created record is stamped one minute in the past.
        Calendar cal = Calendar.getInstance();
        // Shifting the created time back one minute puts it before the current time used for the
        // "V" row written next.
        cal.add(Calendar.MINUTE, -1);
        String utcDateStr = StringUtil.getUTCTime2(new Date(cal.getTimeInMillis()));
        CustomSQLHelper.insertRowToActionItemStatus(uid, "C", parentId, lossId, _parentType, "1", SupervisorInfo.supervisor_id, utcDateStr, SupervisorInfo.supervisor_pri_acct_cd);
        // create record for "code" V indicating item was viewed.
        CustomSQLHelper.insertRowToActionItemStatus(uid, "V", parentId, lossId, _parentType, "1", SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(), SupervisorInfo.supervisor_pri_acct_cd);
    }

    /**
     * Inserts the master action item under a new guid and returns that guid. For a loss, both the
     * loss id and the global id take the stored loss key; for global both stay empty. The entered
     * name is passed twice, once for each of the first two text columns.
     */
    private String createMasterRecord() {
        String uid = StringUtil.getGuid();
        String lossId = "";
        String globalId = "";
        if ("LOSS".equalsIgnoreCase(_parentType)) {
            lossId = Utils.getKeyValue("LOSSID");
            globalId = Utils.getKeyValue("LOSSID");
        }
        String noDueDateFlag = "1";
        // The due-date switch inverts the flag: checked gives "0" and unchecked gives "1".
        if (mySwitch().isChecked()) {
            noDueDateFlag = "0";
        }
        String dueDateStr = PickerTextControl().getText().toString();
        // A non-empty local due date is parsed and re-emitted as UTC in MM-dd-yyyy HH:mm:ss form;
        // an empty field is stored as the empty string.
        dueDateStr = !StringUtil.isEmpty(dueDateStr) ? StringUtil.getUTCTime2(DateUtil.convertToDate(dueDateStr), "MM-dd-yyyy HH:mm:ss") : dueDateStr;
        CustomSQLHelper.insertRowToActionItem(uid, _etName.getText().toString(), _etName.getText().toString(), "1", lossId, SupervisorInfo.supervisor_name, SupervisorInfo.supervisor_id, dueDateStr, "-99", "Everyone", "1", noDueDateFlag, globalId, SupervisorInfo.supervisor_pri_acct_cd, dueDateStr);
        return uid;
    }

    /**
     * Only the name is cleared; the comment text and due date keep their values.
     */
    private void clearField() {
        _etName.setText("");
    }

    /**
     * Walks the rows of the view list, assuming each child is a TableRow whose first child is a
     * CheckBox tagged with the item's parent id. Each checked row gets one new status row carrying
     * the given code. For example, 3 rows with 2 checked give two inserts and then a reload; with
     * none checked the user sees a toast and the list is not reloaded.
     */
    private void createRow(String code) {
        int childCount = _lnrViewItems.getChildCount();
        int count = 0;
        for (int i = 0; i < childCount; i++) {
            TableRow row = (TableRow) _lnrViewItems.getChildAt(i);
            CheckBox cb = (CheckBox) row.getChildAt(0);
            if (cb.isChecked()) {
                addNewRow(cb.getTag().toString(), code);
                count++;
            }
        }
        if (count == 0) {
            Utils.showToast(this, "None selected.");
        } else {
            showActionItemData();
        }
    }

    /**
     * The globalId argument is the item's parent id and is stored in the parent-id position of the
     * status row; the loss id stays empty unless the screen works on a loss.
     */
    private void addNewRow(String globalId, String code) {
        String lossId = "";
        if ("LOSS".equalsIgnoreCase(_parentType)) {
            lossId = Utils.getKeyValue("LOSSID");
        }
        String uid = StringUtil.getGuid();
        CustomSQLHelper.insertRowToActionItemStatus(uid, code, globalId, lossId, _parentType, "1", SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(), SupervisorInfo.supervisor_pri_acct_cd);
    }

    /**
     * Back always leaves through moveBack. Other keys return false without calling super, so
     * Activity's own key handling does not run for them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveBack();
            return true;
        }
        return false;
    }

    /**
     * Each branch is a separate if, but a click can only match one button, so exactly one action
     * runs. Buttons are compared by reference with the fields found in initializeControls.
     */
    class ViewClickHandler implements OnClickListener {
        public void onClick(View v) {
            if (v instanceof Button) {
                Button button = (Button) v;
                if (button == _btnCreate) {
                    _selectedMode = CREATE_MODE;
                    // Entering create mode empties the due-date field, so a new item has no due
                    // date unless one is picked again.
                    PickerTextControl().setText("");
                    switchLayout();
                }
                if (button == _btnView) {
                    _selectedMode = VIEW_MODE;
                    switchLayout();
                }
                if (v == _btnDownload) {
                    getFromServer();
                }
                if (v == _btnClose) {
                    moveBack();
                }
                // The acknowledge, done and ignore branches differ only in the code written. The
                // loss timestamp and tab icon are updated even when createRow found nothing
                // checked.
                if (button == _btnAck) {
                    createRow("A");
                    if ("LOSS".equalsIgnoreCase(_parentType)) {
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    }
                    updateWficon();
                }
                if (button == _btnDone) {
                    createRow("D");
                    if ("LOSS".equalsIgnoreCase(_parentType)) {
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    }
                    updateWficon();
                }
                if (button == _btnIgnore) {
                    createRow("I");
                    if ("LOSS".equalsIgnoreCase(_parentType)) {
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    }
                    updateWficon();
                }
                if (button == _btnCancelNew) {
                    clearField();
                }
                // A name is required. After saving, the loss timestamp is touched and
                // exportActionItems is called with the new guid, with errors printed and ignored.
                // Then the create-mode list is redrawn and the tab icon refreshed.
                if (button == _btnSaveNew) {
                    if (!StringUtil.isEmpty(_etName.getText().toString())) {
                        String gloId = createRecord();
                        if ("LOSS".equalsIgnoreCase(_parentType)) {
                            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                        }
                        try {
                            exportActionItems(gloId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        showActionItemDataForDeviceCreated();
                        updateWficon();
                    } else {
                        // Shows an inline error on the name field and writes nothing.
                        _etName.setError("Action name is required...");
                    }
                }
            }
        }
    }

    /**
     * Each switch rebuilds the header for the target mode and then refills the matching container.
     * Header rows and data rows share one column width formula, so both are rebuilt together.
     */
    private void switchLayout() {
        if (_selectedMode == CREATE_MODE) {
            _lnrCreate.setVisibility(View.VISIBLE);
            _lnrView.setVisibility(View.GONE);
            // have two layouts defined in order to manage proper UI, its a work
            // around.
            addHeaderRow((TableRow) findViewById(R.id.tableRowHdrForDevice));
            showActionItemDataForDeviceCreated();
        } else {
            _lnrCreate.setVisibility(View.GONE);
            _lnrView.setVisibility(View.VISIBLE);
            // have two layouts defined in order to manage proper UI, its a work
            // around.
            addHeaderRow((TableRow) findViewById(R.id.tableRowHdr));
            showActionItemData();
            // addHeaderRow has just made a new header checkbox; clearing it keeps the select-all
            // state from carrying over, and a change from checked to unchecked also unchecks every
            // row.
            if (cbHeader != null) {
                cbHeader.setChecked(false);
            }
        }
    }

    private void exportActionItems(String guid) {
    }

    /**
     * Splits the screen width, less 30dp, evenly across the columns. View mode uses 7 columns;
     * create mode uses 6 in landscape and 7 in portrait. Example: at 1080 px wide and density 3,
     * 30dp is 90 px, so 990 px over 7 columns gives 141 px per column. Orientation comes from the
     * cached metrics, while the width is read fresh.
     */
    private void addHeaderRow(TableRow tblHdrRow) {
        // total items
        int totalItems = 7;
        if (_selectedMode == CREATE_MODE) {
            totalItems = 6;
            // portrait needs one more column share.
            if (MetricsControl().widthPixels < MetricsControl().heightPixels) {
                totalItems = 7;
            }
        }
        int maxwidth = (UIUtils.getDisplayMetrics(this).widthPixels) - (UIUtils.getConvertDpToPx(this, 30));
        int perColumnWidth = maxwidth / totalItems;
        // create row
        tblHdrRow.removeAllViews();
        // A new header checkbox replaces the old one on each rebuild. In the create-mode header it
        // is only made invisible, not removed, so the columns below still line up.
        cbHeader = UIUtils.addCheckBoxToList(tblHdrRow, this, "", "", perColumnWidth, 1);
        if (tblHdrRow.getId() == R.id.tableRowHdrForDevice) {
            cbHeader.setVisibility(View.INVISIBLE);
        }
        TextView tv = UIUtils.addHeaderTextItem(tblHdrRow, this, "Action Name", perColumnWidth, 1);
        tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        UIUtils.addHeaderTextItem(tblHdrRow, this, "Current Status", perColumnWidth, 1);
        UIUtils.addHeaderTextItem(tblHdrRow, this, "Assigned To", perColumnWidth, 1);
        UIUtils.addHeaderTextItem(tblHdrRow, this, "Creation Date", perColumnWidth, 1);
        // Only view mode shows a due-date column; create-mode rows have no due-date cell.
        if (_selectedMode != CREATE_MODE) {
            UIUtils.addHeaderTextItem(tblHdrRow, this, "Due Date", perColumnWidth, 1);
        }
        tblHdrRow.setBackgroundResource(R.drawable.table_header);
        // attach listener
        cbHeader.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                selectChildren(isChecked);
            }
        });
    }

    CheckBox cbHeader;

    /**
     * Only touches the view-mode container; create-mode rows have invisible checkboxes and are
     * never selected this way.
     */
    private void selectChildren(boolean flag) {
        int childCount = _lnrViewItems.getChildCount();
        for (int i = 0; i < childCount; i++) {
            TableRow row = (TableRow) _lnrViewItems.getChildAt(i);
            CheckBox cb = (CheckBox) row.getChildAt(0);
            cb.setChecked(flag);
        }
    }

    /**
     * Gives both tab buttons the normal background, then gives only the active one the underline.
     */
    private void setButtonFocused(Button v) {
        _btnView.setBackgroundResource(R.drawable.button_tab_normalstate);
        _btnCreate.setBackgroundResource(R.drawable.button_tab_normalstate);
        v.setBackgroundResource(R.drawable.button_tab_underlinebar);
    }

    /**
     * State shared by the comment popup's handlers: alCmt holds the list shown, _selectedPosition
     * indexes into it, and mode chooses between inserting and updating when the add button is
     * pressed.
     */
    ArrayList<Comment> alCmt = null;
    private int _selectedPosition;
    private String mode = "Add";

    /**
     * Opens a modal comments dialog for one item, or for "GLOBAL" when called from a global list.
     * Its root is sized to two thirds of the screen in each direction; for example, 1080x1920
     * gives 720x1280. Touching outside the dialog or pressing back does not close it; only the
     * close button does.
     */
    private void showCommentsPopup(final String refId) {
        alCmt = GenericDAO.getActionItemComments(refId);
        final Dialog dlg = new Dialog(this);
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dlg.setContentView(R.layout.actionitempopup2);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        DisplayMetrics displayMetrics = UIUtils.getDisplayMetrics(this);
        LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams((displayMetrics.widthPixels * 2 / 3), (displayMetrics.heightPixels * 2 / 3));
        LinearLayout lnRoot = (LinearLayout) dlg.findViewById(R.id.lnRoot1);
        lnRoot.setLayoutParams(p1);
        dlg.show();
        final ListView lvComments = (ListView) dlg.findViewById(R.id.listView1);
        final EditText et = (EditText) dlg.findViewById(R.id.editText1);
        Button btnAdd = (Button) dlg.findViewById(R.id.buttonFactorDetails);
        final TextView tv1 = (TextView) dlg.findViewById(R.id.textViewDcHdr);
        final TextView tv2 = (TextView) dlg.findViewById(R.id.textView2);
        tv1.setText("New Comments");
        // apply new.
        Button btnApply = (Button) dlg.findViewById(R.id.buttonApply);
        // Switches back to add mode and empties the input, so the next press of the add button
        // inserts instead of overwriting the comment picked earlier.
        btnApply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                mode = "Add";
                tv1.setText("New Comments");
                et.setText("");
            }
        });
        // close ...
        (dlg.findViewById(R.id.button3)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et.getWindowToken(), 0);
                dlg.dismiss();
                dlg.cancel();
            }
        });
        // In add mode it inserts a new comment under refId. Otherwise it updates the comment at
        // _selectedPosition, and an index outside alCmt is caught and printed. It then reloads the
        // comments, redraws the list and returns to add mode. The loss timestamp is touched
        // whatever the parent type.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if ("Add".equalsIgnoreCase(mode)) {
                    Utils.createComments(et.getText().toString(), refId, "ACTIONITEM");
                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                } else {
                    try {
                        Utils.updateComments(et.getText().toString(), alCmt.get(_selectedPosition).get_commentId());
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et.getWindowToken(), 0);
                alCmt = GenericDAO.getActionItemComments(refId);
                setListData(lvComments, refId, tv2, alCmt);
                et.setText("");
                mode = "Add";
                tv1.setText("Add Record");
            }
        });
        // A list position maps straight to alCmt because setListData builds the adapter array in
        // the list's own order.
        lvComments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
                mode = "Edit";
                tv1.setText("Edit Commemts");
                et.setText(alCmt.get(position).get_commentText());
                _selectedPosition = position;
            }
        });
        // Fills the list once when the dialog opens, and starts in add mode even if an earlier
        // popup was left in edit mode.
        setListData(lvComments, refId, tv2, alCmt);
        mode = "Add";
    }

    /**
     * For a null or empty list it only sets the message and returns, so any adapter already on the
     * ListView stays. Otherwise each comment's text passes through StringUtil.toString and has the
     * "%26#xA;" token turned into a line break before display.
     */
    private void setListData(ListView lvComments, String refId, TextView tv2, ArrayList<Comment> alCmt) {
        if (alCmt != null && alCmt.size() > 0) {
            tv2.setText("To edit comment, tap on a row below.");
        } else {
            tv2.setText("No comments found for selected action item.");
            return;
        }
        String[] array = new String[alCmt.size()];
        int cnt = 0;
        for (Comment comments : alCmt) {
            String str = StringUtil.toString(comments.get_commentText());
            str = str.replaceAll("%26#xA;", "\n");
            array[cnt] = str;
            cnt++;
        }
        lvComments.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array));
    }

    /**
     * Fills the create-mode container with the items this query returns, each with edit, delete,
     * note and warning buttons. The ignored-items switch does not change the query here: both
     * branches pass the same arguments.
     */
    private void showActionItemDataForDeviceCreated() {
        setButtonFocused(_btnCreate);
        _lnrViewDevItems.removeAllViews();
        if ("LOSS".equalsIgnoreCase(_parentType)) {
            if (defLstSwitch.isChecked()) {
                alActionItems = GenericDAO.getActionItems(this, true, Utils
                        .getKeyValue("LOSSID"),
                        true);
            } else {
                alActionItems = GenericDAO.getActionItems(this, true, Utils
                        .getKeyValue("LOSSID"), true);
            }
        } else {
            // for global...
            alActionItems = GenericDAO.getActionItemsForGlobal(this, true,
                    true);
        }
        // This divisor is the column count and matches the create-mode header: 6 in landscape and
        // 7 in portrait, so cells line up under the header.
        int padding = 6;
        if (MetricsControl().widthPixels < MetricsControl().heightPixels) {
            padding = 7;
        }
        int maxwidth = (UIUtils.getDisplayMetrics(this).widthPixels) - (UIUtils.getConvertDpToPx(this, 30));
        int perColumnWidth = maxwidth / padding;
        if (alActionItems != null && alActionItems.size() > 0) {
            alCbItems = new ArrayList<CheckBox>();
            for (final ActionItems item : alActionItems) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TableRow tableRow = new TableRow(this);
                tableRow.setLayoutParams(lp);
                // The row checkbox is kept but hidden, taking the same column as the header's
                // hidden checkbox; its tag still holds the item's parent id.
                CheckBox cb = UIUtils.addCheckBoxToList(tableRow, this, "", item.getParentId(), perColumnWidth, 1);
                cb.setVisibility(View.INVISIBLE);
                TextView tv = UIUtils.addListTextItem(tableRow, this, item.getName(), perColumnWidth, 1);
                tv = UIUtils.addListTextItem(tableRow, this, item.getDisplayAbleStatus(), perColumnWidth, 1);
                // The status cell gets a 10dp left margin and centered text in place of the layout
                // set by addListTextItem.
                TableRow.LayoutParams ltp = new TableRow.LayoutParams(perColumnWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                ltp.leftMargin = UIUtils.getConvertDpToPx(this, 10);
                tv.setLayoutParams(ltp);
                tv.setGravity(Gravity.CENTER);
                int imgCode = getStatusImageCode(item.getStatus());
                tv = UIUtils.addListTextItem(tableRow, this, item.createdBy(), perColumnWidth, 1);
                tv.setGravity(Gravity.CENTER);
                String formDate = DateUtil.formatTo12HoursHideSeconds2(DateUtil.convertToDate(item.getDateInLocalTimeZone()));
                tv = UIUtils.addListTextItem(tableRow, this, formDate, perColumnWidth, 1);
                // The device or web icon is drawn to the left of the creation date.
                imgCode = getDeviceCreatedImage(item.getIsDevice());
                tv.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(imgCode), null, null, null);
                ImageButton imgEdit = UIUtils.addImageButtonToList(tableRow, this, "", R.drawable.editpicture);
                ImageButton imgDel = UIUtils.addImageButtonToList(tableRow, this, "", R.drawable.deletemr);
                final ImageButton ivNote = UIUtils.addImageButtonToList(tableRow, this, "", R.drawable.notes1);
                // The tag keeps the item's parent id for the click below; for global lists the
                // popup opens on "GLOBAL" instead.
                ivNote.setTag(item.getParentId());
                ivNote.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if ("LOSS".equalsIgnoreCase(_parentType)) {
                            showCommentsPopup(ivNote.getTag().toString());
                        } else {
                            // for global...
                            showCommentsPopup("GLOBAL");
                        }
                    }
                });
                
                // check if has notes.
                ivNote.setEnabled(hasNotes(item.getParentId()));
                // The row is added before the delete and edit listeners are set; the listeners
                // close over this loop's item, so each button acts on its own row's item.
                _lnrViewDevItems.addView(tableRow);
                imgDel.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        showDelConfirmDialog(item.getParentId(), item.getName());
                    }
                });
                imgEdit.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        showNameEditDialog(item.getParentId(), item.getName());
                    }
                });
                // The warning icon is shown only when the item's note flag is "1" and hasNotes
                // reports no notes for it; otherwise it stays invisible but keeps its place.
                ImageButton imgWarning = UIUtils.addImageButtonToList(tableRow, this, "", R.drawable.exclamation);
                if("1".equalsIgnoreCase(item.getNoteRequired())){
                	//show exclamation mark.
                	if(!hasNotes(item.getParentId())){
                		imgWarning.setVisibility(View.VISIBLE);
                	}else{
                		imgWarning.setVisibility(View.INVISIBLE);
                	}
                }else{
                	imgWarning.setVisibility(View.INVISIBLE);
                }
                if (!isEven) {
                    tableRow.setBackgroundResource(R.drawable.gridrepeater0);
                    isEven = true;
                } else {
                    tableRow.setBackgroundResource(R.drawable.grid_repeater);
                    isEven = false;
                }
            }
        }
    }

    private boolean hasNotes(String parentId) {
		return true;
	}

	/**
	 * The item name is inserted into an HTML message, so markup in the name is rendered by
	 * Html.fromHtml. On "Yes" the item and its status rows are deactivated, the tab icon and loss
	 * timestamp are refreshed, and the create-mode list is redrawn.
	 */
	private void showDelConfirmDialog(final String guid, final String actionItemName) {
        String msg = "Please confirm that you wish to delete action item <B><font color='red'>" + actionItemName + "</font></b>";
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Warning");
        ab.setMessage(Html.fromHtml(msg));
        ab.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // delete record .
                //mark it inactive.
                // if action item is coming from loss then we have to update time_stamp column in LOSS.
                deleteRow(guid);
                updateWficon();
                if ("LOSS".equalsIgnoreCase(_parentType)) {
                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                }
                try {
                    exportActionItems(guid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showActionItemDataForDeviceCreated();
            }
        });
        ab.setNegativeButton("No", null);
        ab.show();
    }

    /**
     * Unlike saving a new item, this does not check the new name, so an empty name is written as
     * entered. The create-mode list is redrawn after the update whether or not it succeeded.
     */
    private void showNameEditDialog(final String guid, String oldName) {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Edit Action Item");
        ab.setMessage("Name");
        final EditText et = new EditText(this);
        ab.setView(et);
        et.setText(oldName);
        ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // edit record .
                String newName = et.getText().toString();
                updateRow(guid, newName);
                try {
                    exportActionItems(guid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showActionItemDataForDeviceCreated();
                //close softkedpad..
                try{
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(et.getWindowToken(), 0);
                }catch(Exception e){
                	e.printStackTrace();
                }
            }
        });
        ab.setNegativeButton("No", null);
        ab.show();
    }

    /**
     * Errors are swallowed, so a failed rename leaves the old name with no message to the user.
     */
    private void updateRow(String guid, String newName) {
        try {
            // quotes are doubled so the name stays inside the SQL literal.
            String sql = "UPDATE action_item SET act_nm='" + newName.replace("'", "''") + "' WHERE GUID_TX=?";
            DBInitializer.getDbHelper().tryExecuteWithArgs(sql, guid);
        } catch (Throwable th) {
        }
    }

    /**
     * Delete is soft: rows are marked inactive, never removed. Each statement has its own try, so
     * deactivating the item does not depend on the status-table update succeeding.
     */
    private void deleteRow(String guid) {
        try {
            String sql = "UPDATE action_item SET ACTIVE='false' WHERE GUID_TX=?";
            DBInitializer.getDbHelper().tryExecuteWithArgs(sql, guid);
        } catch (Throwable th) {
        }
        try {
            String sql = "UPDATE action_item_status SET ACTIVE='false' WHERE PARENT_ID=?";
            DBInitializer.getDbHelper().tryExecuteWithArgs(sql, guid);
        } catch (Throwable th) {
        }
    }

    /**
     * Fills the view-mode container. The "my items" switch sets the second query argument to true,
     * and the include-ignored state (switch off) sets the fourth argument to true. For example,
     * exclude ignored with all items passes (false, ..., false), and include ignored with my items
     * passes (true, ..., true).
     */
    private void showActionItemData() {
        setButtonFocused(_btnView);
        _lnrViewItems.removeAllViews();
        if ("LOSS".equalsIgnoreCase(_parentType)) {
            if (defLstSwitch.isChecked()) {
                // exclude ignored.
                if (myLstSwitch.isChecked()) {
                    // show mine only.
                    alActionItems = GenericDAO.getActionItems(this, true, Utils.getKeyValue("LOSSID"), false);
                } else {
                    alActionItems = GenericDAO.getActionItems(this, false, Utils.getKeyValue("LOSSID"), false);
                }
            } else {
                // inlude ignored.
                if (myLstSwitch.isChecked()) {
                    alActionItems = GenericDAO.getActionItems(this, true, Utils.getKeyValue("LOSSID"), true);
                } else {
                    alActionItems = GenericDAO.getActionItems(this, false, Utils.getKeyValue("LOSSID"), true);
                }
            }
        } else {
            // for global pass an argument.
            if (defLstSwitch.isChecked()) {
                // exlude ignore.
                if (myLstSwitch.isChecked()) {
                    // show mine only.
                    alActionItems = GenericDAO.getActionItemsForGlobal(this, true, false);
                } else {
                    alActionItems = GenericDAO.getActionItemsForGlobal(this, false, false);
                }
            } else {
                // includ ignored.
                if (myLstSwitch.isChecked()) {
                    // show mine only.
                    alActionItems = GenericDAO.getActionItemsForGlobal(this, true, true);
                } else {
                    alActionItems = GenericDAO.getActionItemsForGlobal(this, false, true);
                }
            }
        }
        // Every cell here is given the full usable width with the value 7 passed to UIUtils; this
        // differs from the create-mode list, which divides the width first.
        int maxwidth = (UIUtils.getDisplayMetrics(this).widthPixels) - (UIUtils.getConvertDpToPx(this, 30));
        int perColumnWidth = maxwidth;
        if (alActionItems != null && alActionItems.size() > 0) {
            alCbItems = new ArrayList<CheckBox>();
            for (ActionItems item : alActionItems) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TableRow tableRow = new TableRow(this);
                tableRow.setLayoutParams(lp);
                CheckBox cb = UIUtils.addCheckBoxToList(tableRow, this, "", item.getParentId(), perColumnWidth, 7);
                // Replaces the encoded angle-bracket and quote tokens in the name with the real
                // characters before display.
                TextView tv = UIUtils.addListTextItem(tableRow, this, item.getName().replaceAll("%26lt;", "<").replaceAll("%26gt;", ">").replaceAll("%26quot;", "\""), perColumnWidth, 7);
                tv = UIUtils.addListTextItem(tableRow, this, item.getDisplayAbleStatus(), perColumnWidth, 7);
                tv.setGravity(Gravity.CENTER);
                int imgCode = getStatusImageCode(item.getStatus());
                tv = UIUtils.addListTextItem(tableRow, this, item.createdBy(), perColumnWidth, 7);
                tv.setGravity(Gravity.CENTER);
                String formDate = DateUtil.formatTo12HoursHideSeconds2(DateUtil.convertToDate(item.getDateInLocalTimeZone()));
                TextView tvCreated = UIUtils.addListTextItem(tableRow, this, formDate, perColumnWidth, 7);
                // An empty due date is shown as an empty cell; otherwise it is reformatted as
                // 12-hour time without seconds.
                String dueDate = item.getDueDateInLocalTimeZone();
                if (!StringUtil.isEmpty(dueDate)) {
                    dueDate = DateUtil.formatTo12HoursHideSeconds2(DateUtil.convertToDate(dueDate));
                }
                tv = UIUtils.addListTextItem(tableRow, this, dueDate, perColumnWidth, 7);
                imgCode = getDeviceCreatedImage(item.getIsDevice());
                String _dueDate = item.getDueDateInLocalTimeZone();
                // set the red flag if action is over due.
                if (!StringUtil.isEmpty(_dueDate)) {
                    Date dt = DateUtil.convertToDate(_dueDate);
                    long curMilliSec = Calendar.getInstance().getTimeInMillis();
                    if (dt.before(new Date(curMilliSec))) {
                        tv.setTextColor(Color.RED);
                    }
                }
                // The device or web icon goes on the creation-date cell, found through tvCreated
                // because tv by now points at the due-date cell.
                tvCreated.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(imgCode), null, null, null);
                if (!isEven) {
                    tableRow.setBackgroundResource(R.drawable.gridrepeater0);
                    isEven = true;
                } else {
                    tableRow.setBackgroundResource(R.drawable.grid_repeater);
                    isEven = false;
                }
                final ImageButton ivNote = UIUtils.addImageButtonToList(tableRow, this, "", R.drawable.notes1);
                ivNote.setTag(item.getParentId());
                ivNote.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if ("LOSS".equalsIgnoreCase(_parentType)) {
                            showCommentsPopup(ivNote.getTag().toString());
                        } else {
                            // for global...
                            showCommentsPopup("GLOBAL");
                        }
                    }
                });
                // Same rule as in create mode: the warning shows only for items flagged "1" that
                // hasNotes reports as having no notes.
                ImageButton imgWarning = UIUtils.addImageButtonToList(tableRow, this, "", R.drawable.exclamation);
                if("1".equalsIgnoreCase(item.getNoteRequired())){
                	//show exclamation mark.
                	if(!hasNotes(item.getParentId())){
                		imgWarning.setVisibility(View.VISIBLE);
                	}else{
                		imgWarning.setVisibility(View.INVISIBLE);
                	}
                }else{
                	imgWarning.setVisibility(View.INVISIBLE);
                }
                _lnrViewItems.addView(tableRow);
            }
        }
    }

    /**
     * Maps a status code to its icon; any other code, including "I" and "C", returns 0.
     */
    private int getStatusImageCode(String statusCd) {
        if ("D".equalsIgnoreCase(statusCd)) {
            return R.drawable.actiondone;
        } else if ("A".equalsIgnoreCase(statusCd)) {
            return R.drawable.actionack;
        } else if ("V".equalsIgnoreCase(statusCd)) {
            return R.drawable.actionviewe;
        } else {
            return 0;
        }
    }

    /**
     * Any value other than "1" or "TRUE" (case-insensitive), including null, is treated as
     * web-created.
     */
    private int getDeviceCreatedImage(String flag) {
        // "1" or "TRUE" marks a device-created item.
        if ("1".equalsIgnoreCase(flag)) {
            return R.drawable.actiondevice;
        } else if ("TRUE".equalsIgnoreCase(flag)) {
            return R.drawable.actiondevice;
        } else {
            return R.drawable.actionweb;
        }
    }

    // To manage screen orientation.

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Clearing dMetrics first makes MetricsControl read the new dimensions, so switchLayout
        // picks column counts for the new orientation.
        super.onConfigurationChanged(newConfig);
        dMetrics = null;
        setCurrentLayoutSelection();
    }

    /**
     * Returns the cached metrics and only reloads them after onConfigurationChanged has cleared
     * the cache.
     */
    private DisplayMetrics MetricsControl() {
        if (dMetrics == null) {
            dMetrics = UIUtils.getDisplayMetrics(this);
        }
        return dMetrics;
    }

    /**
     * Public entry point that redraws whichever mode is currently selected.
     */
    public void setCurrentLayoutSelection() {
        switchLayout();
    }

    private void updateVerionId(String version) {
        Utils.updateVerionId(version);
    }

    /**
     * Downloads action items from server when invoked.
     */
    class DownloadTask extends AsyncTask<String, Integer, String> {
        /**
         * The progress dialog is created and shown in onPreExecute on the UI thread and dismissed
         * in onPostExecute, so it covers the whole request.
         */
        ProgressScreenDialog _pdlg;

        public void onPreExecute() {
            _pdlg = new ProgressScreenDialog(ActionItemActivity2.this, "Downloading...");
            _pdlg.show();
        }

        /**
         * Builds a GET URL with header, body and an empty footer parameter. On failure it returns
         * the exception text instead of a response; onPostExecute only processes results that
         * HttpUtils.isValidResponseFromServer accepts.
         */
        protected String doInBackground(String... strings) {
            String url = Constants.SERIVCE_URL + "?header=" + StringUtil.getUrlHeader(ActionItemActivity2.this, SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, "DOWNLOADPROJECTITEM", StringUtil.forXML(SupervisorInfo.supervisor_franchise), SupervisorInfo.supervisor_pri_acct_cd, SupervisorInfo.supervisor_lickey);
            // body has '<' and '>' encoded by getBody().
            url += "&body=" + getBody() + "&footer=";
            String returnVal = "";
            try {
                returnVal = HttpUtils.getHttpGetResponse(url);
            } catch (Throwable e) {
                returnVal = e.toString();
                e.printStackTrace();
            }
            return returnVal;
        }

        /**
         * Runs on the UI thread, so parsing and the list refresh happen there. The dialog is
         * dismissed even when processing throws.
         */
        public void onPostExecute(String result) {
            try {
                if (HttpUtils.isValidResponseFromServer(result)) {
                    processActionItems(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (_pdlg != null) {
                try {
                    _pdlg.dismiss();
                    _pdlg.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                _pdlg = null;
            }
        }

        /**
         * Order: parse and store the items, fill in missing account codes on both tables, parse
         * and store the statuses, add "V" rows for other users' items, then redraw. The status
         * backfill runs before processActionItemStatus, so status rows parsed in this pass are not
         * filled in by it. Any error stops the remaining steps without a message.
         */
        private void processActionItems(String result) {
            try {
                ParsingUtil parser = new ParsingUtil();
                parser.processActionItem(result);
                updateActionItem();
                updateActionItemStatus();
                parser.processActionItemStatus(result);
                if ("LOSS".equalsIgnoreCase(_parentType)) {
                    createItemStatusRows(_lossGuid);
                } else {
                    // argument is irrelevant for global, pass blank.
                    createItemStatusRows("");
                }
                showActionItemData();
            } catch (Throwable th) {
                // if any exception eat it.
            }
        }

        /**
         * Gives every action item row with an empty or null account code the current supervisor's
         * account code; rows that already have one are left alone.
         */
        private void updateActionItem() {
            String sql = "UPDATE ACTION_ITEM SET PRI_ACCT_CD='" + SupervisorInfo.supervisor_pri_acct_cd + "' WHERE (LENGTH(PRI_ACCT_CD)=0 OR PRI_ACCT_CD IS NULL)";
            DBHelper dbh = DBInitializer.getDbHelper();
            try {
                dbh.tryExecuteWithArgs(sql);
            } catch (Throwable th) {
                // eat exception.
            }
        }

        /**
         * Same backfill as updateActionItem, applied to the status table.
         */
        private void updateActionItemStatus() {
            String sql = "UPDATE ACTION_ITEM_STATUS SET PRI_ACCT_CD='" + SupervisorInfo.supervisor_pri_acct_cd + "' WHERE (LENGTH(PRI_ACCT_CD)=0 OR PRI_ACCT_CD IS NULL)";
            DBHelper dbh = DBInitializer.getDbHelper();
            try {
                dbh.tryExecuteWithArgs(sql);
            } catch (Throwable th) {
                // eat exception.
            }
        }

        // creates a view status record for items created by other users.
        private void createItemStatusRows(String lossId) {
            // The query comes from Utils and takes one parameter, the loss id, which is empty for
            // global. Column 0 is read as the item's parent id and column 4 as the user to compare
            // against.
            String sql = Utils.getActionStatusInsertQrySql(ActionItemActivity2.this);
            String[] arr = new String[1];
            arr[0] = lossId;
            Cursor rsl = null;

            try {
                rsl = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, arr);
                while (rsl.moveToNext()) {
                    // Rows whose column 4 matches the current supervisor are skipped. A null in
                    // that column throws, and the catch ends the loop early.
                    if (!rsl.getString(4).equalsIgnoreCase(SupervisorInfo.supervisor_id)) {
                        // This local shadows the activity field; the field itself is read through
                        // ActionItemActivity2.this just below.
                        String _parentType = "LOSS";
                        if (!"LOSS".equalsIgnoreCase(ActionItemActivity2.this._parentType)) {
                            // for global.
                            _parentType = "GLOBAL";
                        }
                        CustomSQLHelper.insertRowToActionItemStatus(StringUtil.getGuid(), "V", rsl.getString(0), "", _parentType, "1", SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(), SupervisorInfo.supervisor_pri_acct_cd);
                    }
                }
            } catch (Throwable th) {
            }
            // The cursor is closed after the loop whether it finished or stopped on an error; rsl
            // may still be null here if the query itself failed.
            GenericDAO.closeCursor(rsl);
        }

        /**
         * Builds the request parameters as XML, then percent-encodes only the angle brackets. For
         * example, "<PROJECT_TYPE>" becomes "%3CPROJECT_TYPE%3E". The loss guid and account code
         * are inserted as they are, and a null _lossGuid appears as the text "null".
         */
        private String getBody() {
            StringBuilder sb = new StringBuilder();
            if ("GLOBAL".equalsIgnoreCase(_parentType)) {
                sb.append("<ACTION_ITEM_PARAMS><PROJECT_ID></PROJECT_ID><PROJECT_TYPE>" + "GLOBAL" + "</PROJECT_TYPE><PRI_ACCT_CD>" + SupervisorInfo.supervisor_pri_acct_cd + "</PRI_ACCT_CD></ACTION_ITEM_PARAMS>");
            } else {
                sb.append("<ACTION_ITEM_PARAMS><PROJECT_ID>" + _lossGuid + "</PROJECT_ID><PROJECT_TYPE>" + "LOSS" + "</PROJECT_TYPE><PRI_ACCT_CD>" + SupervisorInfo.supervisor_pri_acct_cd + "</PRI_ACCT_CD></ACTION_ITEM_PARAMS>");
            }
            String body = sb.toString();
            body = body.replaceAll("<", "%3C");
            body = body.replaceAll(">", "%3E");
            return body;
        }
    }
}
