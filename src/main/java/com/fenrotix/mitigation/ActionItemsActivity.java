/*
 * Runs a fragment screen that lists action items for one loss or for the global scope, and lets
 * the user create, rename, deactivate, comment on and set the status of them. onCreateView reads
 * the "lossid" and "parentType" arguments, builds the controls, wires one shared click handler and
 * opens the view panel. switchLayout swaps between the view list, filtered by two switches, and
 * the create panel, which lists items with edit, delete and note buttons. Status changes and new
 * items are written to the local database as ACTION_ITEM and ACTION_ITEM_STATUS rows. DownloadTask
 * fetches items from the server, parses them, fills in account codes, adds viewed rows and redraws
 * the list. _parentType, _selectedMode, alActionItems, cbHeader and isEven are shared by these
 * steps.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import java.util.Iterator;

public class ActionItemsActivity extends Fragment {
    /**
     * _selectedMode holds one of these two values, and switchLayout, addHeaderRow and
     * ViewClickHandler read it to decide which panel and column count to use.
     */
    private static final int VIEW_MODE = 2;
    private static final int CREATE_MODE = 1;
    private Button _btnCreate, _btnView, _btnAck, _btnIgnore, _btnDone, _btnClose, _btnCancelNew, _btnSaveNew, _btnDownload;
    private LinearLayout _lnrCreate, _lnrView;
    private EditText _etName, _etComments;
    private TextView _tvDefLstMsg, _tvMyLstMsg;
    private SwitchButton mySwitch, defLstSwitch, myLstSwitch;
    private LinearLayout _lnrViewItems, _lnrViewDevItems;
    /**
     * The screen starts in the view panel; the create and view buttons are the only places that
     * change this.
     */
    private int _selectedMode = VIEW_MODE;
    private  String _lossGuid;
    /**
     * In most checks, any value other than "LOSS" (ignoring case) is treated as the global scope;
     * getBody instead tests for "GLOBAL" and sends the loss body for everything else.
     */
    private String _parentType;

    /**
     * Cached by MetricsControl and cleared in onConfigurationChanged, so the portrait test reads
     * fresh sizes after a rotation.
     */
    private DisplayMetrics dMetrics;
    /**
     * addHeaderRow replaces this on every header rebuild; checking or unchecking it sets every row
     * check box in the view list through selectChildren.
     */
    CheckBox cbHeader;
    Intent intent = null;
    /**
     * Flipped once per drawn row to alternate the two row backgrounds. It is a field, so it
     * carries over between list rebuilds and the first row's colour depends on how many rows were
     * drawn before.
     */
    private boolean isEven = false;
    /**
     * "Add" or "Edit" in the comments popup; the save button reads it to choose between creating a
     * comment and updating the one at _selectedPosition.
     */
    private String mode = "Add";
    /**
     * Comments of the item open in the popup, in the same order as the rows of its list, so a
     * tapped list position indexes straight into this list.
     */
    ArrayList<Comment> alCmt = null;
    private ImageButton btnVideo;
    private String _videoUrl;

    /**
     * The list most recently loaded by either list builder; each rebuild replaces it.
     */
    ArrayList<ActionItems> alActionItems;
    ArrayList<CheckBox> alCbItems;

    ViewClickHandler handler;
    /**
     * Index into alCmt of the comment last tapped in the popup, read when an edit is saved.
     */
    private int _selectedPosition;

    private EditText _etCalTime;
    private ImageView _imgCal;
    private View _rootView;

    /**
     * Replaced by a new popup on each DatePickerControl call.
     */
    DateTimePopup _datePickerControl;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _rootView = inflater.inflate(R.layout.actionitems, container, false);


        /*******Setting Loss Id/Type based on argument****/

        try {
            // getArguments can be null when the fragment was created without a bundle; the catch
            // then leaves _lossGuid null rather than stopping the screen from opening.
            Bundle args = getArguments();
            _lossGuid = args.getString("lossid");
        } catch (Throwable t) {
        }


        try {
            Bundle args = getArguments();
            _parentType = args.getString("parentType");
        } catch (Throwable t) {
        }


        // A missing or empty type falls back to the loss scope, so every later "LOSS" check
        // passes.
        if (StringUtil.isEmpty(_parentType))
            _parentType = "LOSS";

        try {
            // Looked up before initializeControls, which shows the video button only when this
            // link is non-empty; a failed lookup leaves it null and the button hidden.
            _videoUrl = GenericDAO.getVideoLink("MOD_ACTION");
        } catch (Exception e) {
        }

        // The order matters: initializeControls finds the buttons and switches that
        // attachListeners and switchLayout then use, and switchLayout fills the list before the
        // view is returned.
        initializeControls();
        attachListeners();
        _selectedMode = VIEW_MODE;
        switchLayout();
        return _rootView;
    }

    private void startVideo() {
        Utils.startVideViewer(getActivity(), _videoUrl);

    }

    /**
     * One ViewClickHandler serves all nine buttons and tells them apart by object identity.
     */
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

        _btnCreate = (Button) _rootView.findViewById(R.id.buttonCreate);
        _btnView = (Button) _rootView.findViewById(R.id.buttonView);

        _lnrCreate = (LinearLayout) _rootView.findViewById(R.id.lnrCreateNew);
        _lnrView = (LinearLayout) _rootView.findViewById(R.id.lnrActionView);
        _lnrViewItems = (LinearLayout) _rootView.findViewById(R.id.lnrViewItems);
        _lnrViewDevItems = (LinearLayout) _rootView.findViewById(R.id.lnrViewDevItems);
        _btnAck = (Button) _rootView.findViewById(R.id.buttonAck);
        _btnIgnore = (Button) _rootView.findViewById(R.id.buttonIgnore);
        _btnDone = (Button) _rootView.findViewById(R.id.buttonDone);
        _btnClose = (Button) _rootView.findViewById(R.id.buttonClose);
        _btnCancelNew = (Button) _rootView.findViewById(R.id.buttonCancelAdd);
        _btnSaveNew = (Button) _rootView.findViewById(R.id.buttonSaveAdd);
        _etName = (EditText) _rootView.findViewById(R.id.editTextName);

        _btnDownload = (Button) _rootView.findViewById(R.id.buttonDownload1);
        // The download button is made visible here whatever the layout sets.
        _btnDownload.setVisibility(View.VISIBLE);

        // Starts checked, which createMasterRecord stores as isOwnerOnly "0" for new items.
        mySwitch = mySwitch();
        mySwitch.setChecked(true);

        _imgCal = (ImageView) _rootView.findViewById(R.id.imgpsycaldate);
        _imgCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a date-time picker bound to _etCalTime; the chosen value lands in that
                // field, which createMasterRecord parses as the due date.
                DatePickerControl().show();
                Utils.closeSoftKeyBoard(DatePickerControl());
            }
        });

        _etCalTime = (EditText) _rootView.findViewById(R.id.etCalDate);
        _tvDefLstMsg = (TextView)_rootView.findViewById(R.id.txtDefLst);
        _tvMyLstMsg = (TextView)_rootView.findViewById(R.id.txtMyLst);

        defLstSwitch = (SwitchButton)_rootView.findViewById(R.id.swDefLst);
        myLstSwitch = (SwitchButton)_rootView.findViewById(R.id.swMyLst);
        // Both filters start off (ignored items included, all items shown). They are set before
        // their listeners are attached, so no list reload runs here.
        myLstSwitch.setChecked(false);
        defLstSwitch.setChecked(false);

        defLstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle updates the label to match the switch state and then reloads the
                // view list with the new filter pair.
                if (isChecked) {
                    _tvDefLstMsg.setText("Exclude Ignored");
                } else {
                    _tvDefLstMsg.setText("Include Ignored");
                }
                showActionItemData();
            }
        });

        myLstSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    _tvMyLstMsg.setText("My Items");

                } else {
                    _tvMyLstMsg.setText("All Items");

                }
                showActionItemData();
            }
        });


        _etComments = (EditText) _rootView.findViewById(R.id.editTextComments);

        btnVideo = (ImageButton) _rootView.findViewById(R.id.BtnVideo);
        // Hidden first, then shown below only when a video link was found in onCreateView.
        btnVideo.setVisibility(View.GONE);
        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();

            }
        });
        if (StringUtil.isEmpty(_videoUrl))
            btnVideo.setVisibility(View.GONE);
        else
            btnVideo.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new popup on every call, with 0L and "" as its starting arguments, and keeps the
     * latest one in _datePickerControl.
     */
    DateTimePopup DatePickerControl() {
        _datePickerControl = new DateTimePopup(this, PickerTextControl(), 0L, "");
        return _datePickerControl;
    }

    EditText PickerTextControl() {
        return _etCalTime;
    }


    /**
     * Looks up the owner-only switch lazily, the first time it is needed, and returns the same
     * instance afterwards.
     */
    private SwitchButton mySwitch() {
        if (mySwitch == null)
            mySwitch = (SwitchButton) _rootView.findViewById(R.id.switchbutton);
        return mySwitch;
    }

    /**
     * Refreshes the action item tab icon only when the host activity is QuickmenuTabActivity; any
     * error is printed and ignored.
     */
    private void updateWficon() {
        try {
            if (getActivity() instanceof QuickmenuTabActivity)
                IconUtils.setActionItemTabImage(getActivity());

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Starts DownloadTask; the work runs off the UI thread and its results are applied in
     * onPostExecute.
     */
    private void getFromServer() {
        new DownloadTask().execute("");
    }

    /**
     * Requires the host activity to be QuickmenuTabActivity, since the cast fails for any other
     * host.
     */
    private void moveBack() {
        ((QuickmenuTabActivity)getActivity()).goToHomeScreen();
    }

     /**
      * Writes the master row first, because its new guid is the parent of the two status rows and
      * of a loss comment. Global comments are attached to "GLOBAL" instead. The input fields are
      * then cleared and the keyboard hidden, and the guid is returned for the export call.
      */
     private String createRecord() {
        String guid = createMasterRecord();
        createTransactionRecord(guid);

        String comments = _etComments.getText().toString();
        if(!StringUtil.isEmpty(comments)){
            if("LOSS".equalsIgnoreCase(_parentType))
                Utils.createComments(comments,guid,"ACTIONITEM");
            else
                Utils.createComments(comments,"GLOBAL","ACTIONITEM");
        }

        _etName.setText("");
        _etComments.setText("");


        //hide key pad
        closeKeyPad();
        return guid;
    }

     private void closeKeyPad() {
        try {
            // getCurrentFocus can be null when no view has focus; the resulting exception is
            // printed and the keyboard stays as it is.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), 0);
        }catch (Exception ex){
            ex.printStackTrace();;
        }
    }

     /**
      * Adds two status rows for a new item: "C" stamped one minute in the past and "V" stamped
      * now. For example, a save at 10:05 UTC gives C at 10:04 and V at 10:05. Both use the same
      * generated id and the same parent guid.
      */
     private void createTransactionRecord(String tmpGuid) {
        // For a loss the project id comes from the stored LOSSID key, not from the lossid
        // argument; for the global scope it is empty.
        String tmpProjectId=("LOSS".equalsIgnoreCase(_parentType))?Utils.getKeyValue("LOSSID"):"";
        String tmpCreatedId = StringUtil.getGuid();
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -1);
        String createdDate = StringUtil.getUTCTime2(new Date(cal.getTimeInMillis()));
        String deviceImage = "1";
        String vwId = tmpCreatedId;
        String vwProjectId=tmpProjectId;
        String vwCreatedBy=SupervisorInfo.supervisor_id;
        String vwCreatedDt=StringUtil.getUTCTime2();
        CustomSQLHelper.insertRowToActionItemStatus(vwId, "C", tmpGuid, vwProjectId, _parentType, deviceImage, vwCreatedBy, createdDate, SupervisorInfo.supervisor_pri_acct_cd);
        CustomSQLHelper.insertRowToActionItemStatus(vwId, "V", tmpGuid, vwProjectId, _parentType, deviceImage, vwCreatedBy, vwCreatedDt, SupervisorInfo.supervisor_pri_acct_cd);
    }

     /**
      * For a loss, both project id fields get the LOSSID key value; otherwise both are empty. A
      * checked mySwitch stores isOwnerOnly "0", and unchecked stores "1". A non-empty due date is
      * parsed from the picker text and stored in UTC with the pattern "MM-dd-yyyy HH:mm:ss"; an
      * empty one stays empty. The due date is passed once, in the last argument slot (DUE_DT).
      */
     private String createMasterRecord() {
        String tmpGuid = StringUtil.getGuid();
        String tmpProjectId=("LOSS".equalsIgnoreCase(_parentType))?Utils.getKeyValue("LOSSID"):"";
        String projectId=("LOSS".equalsIgnoreCase(_parentType))?Utils.getKeyValue("LOSSID"):"";
        String isActive = "1";
        String isDevice = "1";
        String createdBy = SupervisorInfo.supervisor_name;
        String createdId = SupervisorInfo.supervisor_id;
        // The typed name fills both the name and the alert name columns.
        String name = _etName.getText().toString();
        String alrtName = _etName.getText().toString();
        String accessis = "Everyone";
        String isSupervisor = "-99";
        String isOwnerOnly = mySwitch().isChecked() ? "0" : "1";
        String dueDt=PickerTextControl().getText().toString();
        if(!StringUtil.isEmpty(dueDt))
            dueDt=StringUtil.getUTCTime2(DateUtil.convertToDate(dueDt),"MM-dd-yyyy HH:mm:ss");
        // The creation time is the current UTC time; the due date, already converted or empty,
        // goes in the last slot.
        CustomSQLHelper.insertRowToActionItem(tmpGuid, name, alrtName, isDevice, projectId, createdBy, createdId, StringUtil.getUTCTime2(), isSupervisor, accessis, isActive, isOwnerOnly,tmpProjectId,SupervisorInfo.supervisor_pri_acct_cd,dueDt);
        return tmpGuid;
    }

     /**
      * Only the name is cleared; comments and the picked due date stay until the next save or a
      * switch into create mode.
      */
     private void clearField() {
        _etName.setText("");
    }

     /**
      * Walks the view list, which assumes that every child is a TableRow with its check box first,
      * and reads each checked box's tag as the item's parent id. One status row is added per
      * checked item. For example, rows 0 and 2 checked with "A" add two "A" rows, then one reload.
      * With nothing checked the user only gets a toast.
      */
     private void createRow(String vStatus) {
        String parentId = "";
        String iStatus = vStatus;
        int totalCount = _lnrViewItems.getChildCount();
        TableRow tblRow = null;
        CheckBox cb = null;
        boolean isChecked = false;
        for (int i = 0; i < totalCount; i++) {
            tblRow = (TableRow) _lnrViewItems.getChildAt(i);
            cb = (CheckBox) tblRow.getChildAt(0);
            if (cb.isChecked()) {
                parentId = cb.getTag().toString();
                isChecked = true;
                addNewRow(parentId, iStatus);
            }
            tblRow = null;
            cb = null;
        }
        if (!isChecked)
            Utils.showToast(getActivity(), "None selected.");
        else
            showActionItemData();
    }

     /**
      * Adds a new status row and leaves earlier rows untouched, so each status click grows the
      * item's status history.
      */
     private void addNewRow(String parentId, String iStatus) {
        String vwId = StringUtil.getGuid();
        String vwParentId = parentId;
        String vwStatus = iStatus;
        String vwprojectId = ("LOSS".equalsIgnoreCase(_parentType))?Utils.getKeyValue("LOSSID"):"";
        String tmpParentType=_parentType;
        String isActive = "1";
        String createdId = SupervisorInfo.supervisor_id;
        String createdDate = StringUtil.getUTCTime2();
        CustomSQLHelper.insertRowToActionItemStatus(vwId, vwStatus, vwParentId, vwprojectId, tmpParentType, isActive, createdId, createdDate, SupervisorInfo.supervisor_pri_acct_cd);
    }

     /**
      * Each switch rebuilds the header of the panel being shown and reloads that panel's list from
      * the database.
      */
     private void switchLayout() {
        if (_selectedMode == CREATE_MODE) {
            _lnrCreate.setVisibility(View.VISIBLE);
            _lnrView.setVisibility(View.GONE);
            TableRow tblRow = null;
            // The create panel has its own header row, and its header check box is hidden in
            // addHeaderRow.
            tblRow = (TableRow) _rootView.findViewById(R.id.tableRowHdrForDevice);
            addHeaderRow(tblRow);
            showActionItemDataForDeviceCreated();
        } else {
            _lnrCreate.setVisibility(View.GONE);
            _lnrView.setVisibility(View.VISIBLE);
            TableRow tblRow = null;
            tblRow = (TableRow) _rootView.findViewById(R.id.tableRowHdr);
            addHeaderRow(tblRow);
            // After the view list reloads, unchecking a checked header fires its listener, which
            // clears every row check box.
            showActionItemData();

            //refresh chcekbox
            if(cbHeader != null)
                cbHeader.setChecked(false);
        }
    }

     /**
      * Splits the usable width, which is the screen width less 30dp, evenly over the column count.
      * For example, at 1080px wide and density 3: (1080 - 90) / 7 = 141px per column, or 165px
      * with 6 columns in landscape create mode.
      */
     private void addHeaderRow(TableRow table_row) {
        int totalColumn = 5;

        if (_selectedMode == CREATE_MODE)
            totalColumn = 6;
        else
            totalColumn = 7;

        if (_selectedMode == CREATE_MODE) {
            // Portrait create mode uses 7 columns so the columns are narrower; the portrait test
            // uses the cached metrics, while the width below reads fresh ones.
            if (MetricsControl().widthPixels < MetricsControl().heightPixels) {
                totalColumn = 7;
            }
        }
        int width = (UIUtils.getDisplayMetrics(getActivity()).widthPixels - UIUtils.getConvertDpToPx(getActivity(), 30)) / totalColumn;
        table_row.removeAllViews();
        cbHeader = UIUtils.addCheckBoxToList(table_row, this, "", "", width, 1);
        if(table_row.getId() == R.id.tableRowHdrForDevice)
            cbHeader.setVisibility(View.INVISIBLE);
        UIUtils.addHeaderTextItem(table_row, this, "Action Name", width, 1).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        UIUtils.addHeaderTextItem(table_row, this, "Current Status", width, 1);
        UIUtils.addHeaderTextItem(table_row, this, "Assigned To", width, 1);
        UIUtils.addHeaderTextItem(table_row, this, "Creation Date", width, 1);
        // Due date is shown only in the view panel, matching the extra column drawn by
        // showActionItemData.
        if(_selectedMode!=CREATE_MODE)
            UIUtils.addHeaderTextItem(table_row, this, "Due Date", width, 1);

        table_row.setBackgroundResource(R.drawable.table_header);

        // The header check box is new after each rebuild, so its listener is attached again every
        // time.
        cbHeader.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView,
                                         boolean isChecked) {
                selectChildren(isChecked);
            }
        });
    }

     /**
      * Only the view list's rows are touched; the create panel's rows live in _lnrViewDevItems.
      */
     private void selectChildren(boolean isChecked) {
        int totalCount = _lnrViewItems.getChildCount();
        TableRow tblRow = null;
        CheckBox cb = null;
        for (int i = 0; i < totalCount; i++) {
            tblRow = (TableRow) _lnrViewItems.getChildAt(i);
            cb = (CheckBox) tblRow.getChildAt(0);
            cb.setChecked(isChecked);
            tblRow = null;
            cb = null;
        }
    }

     /**
      * Resets both tab buttons to the normal background, then underlines the active one.
      */
     private void setButtonFocused(Button focusedBtn) {
        _btnView.setBackgroundResource(R.drawable.button_tab_normalstate);
        _btnCreate.setBackgroundResource(R.drawable.button_tab_normalstate);
        focusedBtn.setBackgroundResource(R.drawable.button_tab_underlinebar);
    }

     /**
      * Opens a dialog at two thirds of the screen size that only the close button can dismiss.
      * Tapping a row switches to Edit for that comment, "New" switches back to Add, and each save
      * writes the comment and reloads the list from the database.
      */
     private void showCommentsPopup(final String actionItemId) {

        alCmt = GenericDAO.getActionItemComments(actionItemId);
        final Dialog dlg = new Dialog(getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dlg.setContentView(R.layout.actionitempopup2);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);

        DisplayMetrics dMatrics = UIUtils.getDisplayMetrics(getActivity());
        LinearLayout.LayoutParams lp = new LayoutParams(
                (dMatrics.widthPixels * 2 / 3), (dMatrics.heightPixels * 2 / 3));
        LinearLayout lnRoot = (LinearLayout) dlg.findViewById(R.id.lnRoot1);
        lnRoot.setLayoutParams(lp);

        dlg.show();

        final ListView lvComments = (ListView) dlg.findViewById(R.id.listView1);

        final EditText et = (EditText) dlg.findViewById(R.id.editText1);

        Button btnAddComment = (Button) dlg.findViewById(R.id.buttonFactorDetails);

        TextView tv2 = (TextView) dlg.findViewById(R.id.textViewDcHdr);

        TextView tv = (TextView) dlg.findViewById(R.id.textView2);
        tv2.setText("New Comments");

        Button btnAdd = (Button) dlg.findViewById(R.id.buttonApply);
        // The "New" button drops any row selected for editing and empties the input box.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = "Add";
                tv2.setText("New Comments");
                et.setText("");
            }
        });

        Button btnClose = (Button) dlg.findViewById(R.id.button3);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);

                dlg.dismiss();
                dlg.cancel();
            }
        });

        btnAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches update the timestamp for the stored LOSSID key, whatever
                // _parentType is.
                if ("Add".equalsIgnoreCase(mode)) {
                    Utils.createComments(et.getText().toString(), actionItemId, "ACTIONITEM");
                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                } else {
                    try {
                        // Updates the comment at the last tapped position; if that index no longer
                        // fits alCmt, the exception is printed and nothing is saved.
                        Utils.updateComments(et.getText().toString(), alCmt.get(_selectedPosition).get_commentId());
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                alCmt = GenericDAO.getActionItemComments(actionItemId);
                setListData(lvComments, actionItemId, tv, alCmt);
                et.setText("");
                // After a save the mode returns to "Add", so saving again without pressing New adds
                // a new comment.
                mode = "Add";
                // The header shows "Add Record" after a save, while opening the popup and pressing
                // New show "New Comments".
                tv2.setText("Add Record");
            }
        });

        lvComments.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Loads the tapped comment into the input box so that the next save overwrites it.
                mode = "Edit";
                tv2.setText("Edit Commemts");
                et.setText(alCmt.get(position).get_commentText());
                _selectedPosition = position;
            }
        });
        setListData(lvComments, actionItemId, tv, alCmt);
        // Resets the mode when the popup opens, so an Edit left over from an earlier popup does
        // not carry into this one.
        mode = "Add";

    }

     private void setListData(ListView lvComments, String actionItemId,
                               TextView tv, ArrayList<Comment> alCmt) {

        // Builds the list text in the same order as alCmt, with each "%26#xA;" sequence in a
        // comment replaced by a line break. A null or empty list leaves the adapter unchanged and
        // shows the "No comments" message instead.
        if (alCmt != null && alCmt.size() > 0) {
            tv.setText("To edit comment, tap on a row below.");
            String arr[] = new String[alCmt.size()];
            int cnt = 0;
            for (Comment cmt : alCmt) {
                arr[cnt] =StringUtil.toString(cmt.get_commentText()).replaceAll("%26#xA;","\n");
                cnt++;
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
                    android.R.layout.simple_list_item_1, arr);
            lvComments.setAdapter(adapter);
        } else
            tv.setText("No comments found for selected action item.");

    }

    // Handle Buttons
     class ViewClickHandler implements OnClickListener {

        /**
         * Each branch compares the clicked view with one field by identity; the buttons are
         * distinct objects, so at most one branch runs per click.
         */
        @Override
        public void onClick(View v) {
            if (v instanceof Button) {
                Button clickedButton = (Button) v;
                if (clickedButton == _btnCreate) { // Switch to create
                    _selectedMode = CREATE_MODE;
                    // Entering create mode clears the due date so that an earlier pick does not
                    // attach to the next new item.
                    PickerTextControl().setText("");
                    switchLayout();
                }
                if (clickedButton == _btnView) {  // Switch to view
                    _selectedMode = VIEW_MODE;
                    switchLayout();
                }

                if (v == _btnDownload) {
                    getFromServer();
                }
                if (v == _btnClose) {
                    moveBack();

                }

                // Ack, Done and Ignore add "A", "D" and "I" status rows for the checked items,
                // then touch the loss timestamp (loss scope only) and refresh the tab icon.
                if (clickedButton == _btnAck) {

                    createRow("A");
                    if("LOSS".equalsIgnoreCase(_parentType))
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    updateWficon();
                }


                if (clickedButton == _btnDone) {
                    createRow("D");
                    if("LOSS".equalsIgnoreCase(_parentType))
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    updateWficon();
                }
                if (clickedButton == _btnIgnore) {
                    createRow("I");
                    if("LOSS".equalsIgnoreCase(_parentType))
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    updateWficon();
                }

                if (clickedButton == _btnCancelNew) {
                    clearField();
                }
                if (clickedButton == _btnSaveNew) {
                    // A blank name only sets an error on the field; nothing is written.
                    if(!StringUtil.isEmpty(_etName.getText().toString())){
                        String guid=createRecord();
                        if("LOSS".equalsIgnoreCase(_parentType))
                            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                        try{
                            exportActionItems(guid);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        // After a save, only the create panel list is redrawn.
                        showActionItemDataForDeviceCreated();
                        updateWficon();
                    }else{
                        _etName.setError("Action name is required...");
                    }

                }

            }
        }

    }

    /**
     * Rebuilds the create panel rows. Each row has a hidden check box, name, status, creator,
     * creation date with a device or web icon, and edit, delete, note and exclamation buttons. The
     * column width uses the same formula as addHeaderRow in create mode.
     */
    private void showActionItemDataForDeviceCreated() {
        setButtonFocused(_btnCreate);
        _lnrViewDevItems.removeAllViews();
        if(_parentType.equalsIgnoreCase("LOSS")){
            if(defLstSwitch.isChecked()){
                alActionItems = GenericDAO.getActionItems(getActivity(),true,Utils.getKeyValue("LOSSID"), true);
            }else{
                alActionItems = GenericDAO.getActionItems(getActivity(),true,Utils.getKeyValue("LOSSID"), true);
            }

        }else{
            alActionItems = GenericDAO.getActionItemsForGlobal(getActivity(),true, true);
        }

        TextView tvChild = null;

        int width = 0;

        int totalColumn = 6;

        if (MetricsControl().widthPixels < MetricsControl().heightPixels) {
            totalColumn = 7;

        }

        width = (UIUtils.getDisplayMetrics(getActivity()).widthPixels - UIUtils.getConvertDpToPx(getActivity(), 30)) / totalColumn;

        if (alActionItems != null && alActionItems.size() > 0) {

            alCbItems = new ArrayList<CheckBox>();
            for (final ActionItems ai : alActionItems) {

                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                TableRow tblRow = new TableRow(getActivity());
                tblRow.setLayoutParams(lp);
                // INVISIBLE keeps the check box's space, so the columns stay in line with the
                // header, whose check box is also invisible.
                UIUtils.addCheckBoxToList(tblRow, this, "", ai.getParentId(), width, 1).setVisibility(View.INVISIBLE);
                UIUtils.addListTextItem(tblRow, this, ai.getName(), width, 1);
                tvChild = UIUtils.addListTextItem(tblRow, this, ai.getDisplayAbleStatus(), width, 1);
                TableRow.LayoutParams tlp = new TableRow.LayoutParams(width, LayoutParams.MATCH_PARENT);
                // The status cell gets a 10dp left margin and a full-height cell at the shared
                // column width.
                tlp.leftMargin = UIUtils.getConvertDpToPx(getActivity(), 10);
                tvChild.setLayoutParams(tlp);
                tvChild.setGravity(Gravity.CENTER);
                getStatusImageCode(ai.getStatus());
                tvChild = UIUtils.addListTextItem(tblRow, this, ai.createdBy(), width, 1);
                tvChild.setGravity(Gravity.CENTER);
                tvChild = UIUtils.addListTextItem(tblRow, this, DateUtil.formatTo12HoursHideSeconds2(DateUtil.convertToDate(ai.getDateInLocalTimeZone())), width, 1);

                // Items created on the device ("1" or "TRUE") show the device icon; all others
                // show the web icon.
                int ondeviceImage = getDeviceCreatedImage(ai.getIsDevice());
                Drawable img = getResources().getDrawable(ondeviceImage);
                tvChild.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                ImageButton ibEdit = UIUtils.addImageButtonToList(tblRow, this, "", R.drawable.editpicture); //edit

                ImageButton ibDelete = UIUtils.addImageButtonToList(tblRow, this, "", R.drawable.deletemr);//delete

                final ImageView ivNote = UIUtils.addImageButtonToList(tblRow, this, "", R.drawable.notes1);
                // The parent id is kept on the button; for the global scope the popup always opens
                // the "GLOBAL" comments instead.
                ivNote.setTag(ai.getParentId());
                ivNote.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if("LOSS".equalsIgnoreCase(_parentType)){

                            showCommentsPopup(ivNote.getTag().toString());
                        }else
                            showCommentsPopup("GLOBAL");
                    }
                });
                boolean hasNotes = hasNotes(ai.getParentId());
                ivNote.setEnabled(hasNotes);



                _lnrViewDevItems.addView(tblRow);

                // Delete asks for confirmation first; edit opens a rename dialog. Both then redraw
                // this panel.
                ibDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDelConfirmDialog(ai.getParentId(), ai.getName());
                    }
                });

                ibEdit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNameEditDialog(ai.getParentId(), ai.getName());
                    }
                });



                ImageButton btnExc = UIUtils.addImageButtonToList(tblRow, this, "", R.drawable.exclamation);
                // The exclamation mark shows only when the item requires a note ("1") and hasNotes
                // reports none; otherwise it keeps its space but is hidden.
                if("1".equalsIgnoreCase(ai.getNoteRequired())){
                    if(hasNotes==false)
                        btnExc.setVisibility(View.VISIBLE);
                    else
                        btnExc.setVisibility(View.INVISIBLE);
                }
                else
                    btnExc.setVisibility(View.INVISIBLE);




                //row color change
                if(!isEven) {
                    tblRow.setBackgroundResource(R.drawable.gridrepeater0);
                    isEven = true;
                } else {
                    tblRow.setBackgroundResource(R.drawable.grid_repeater);
                    isEven = false;
                }
            }
        }


    }


    /**
     * Matches status codes ignoring case: "D", "A" and "V" get drawables, and any other code, "I"
     * included, gets 0.
     */
    private int getStatusImageCode(String status) {
        int code = 0;
        if ("D".equalsIgnoreCase(status)) {
            code = R.drawable.actiondone;
        } else if ("A".equalsIgnoreCase(status)) {
            code = R.drawable.actionack;
        } else if ("V".equalsIgnoreCase(status)) {
            code = R.drawable.actionviewe;
        }

        return code;
    }

    /**
     * equalsIgnoreCase returns false for null, so a null flag falls to the web icon.
     */
    private int getDeviceCreatedImage(String isDevice) {
        int code = 0;
        if ("1".equalsIgnoreCase(isDevice)) {
            code = R.drawable.actiondevice;
        } else if ("TRUE".equalsIgnoreCase(isDevice)) {
            code = R.drawable.actiondevice;
        }else
            code = R.drawable.actionweb;

        return code;
    }

    /**
     * Reloads the view list according to both switches. The DAO's second argument follows
     * myLstSwitch ("My Items" when on), and its last argument is the inverse of defLstSwitch
     * ("Exclude Ignored" when on). For example, both switches off gives (false, lossId, true) for
     * a loss.
     */
    private void showActionItemData() {
        setButtonFocused(_btnView);
        _lnrViewItems.removeAllViews();

        if(_parentType.equalsIgnoreCase("LOSS")){
            if(defLstSwitch.isChecked()){
                 if(myLstSwitch.isChecked())
                     alActionItems = GenericDAO.getActionItems(getActivity(),true,Utils.getKeyValue("LOSSID"), false);
                 else
                     alActionItems = GenericDAO.getActionItems(getActivity(),false,Utils.getKeyValue("LOSSID"), false);
            }else{
                if(myLstSwitch.isChecked())
                    alActionItems = GenericDAO.getActionItems(getActivity(),true,Utils.getKeyValue("LOSSID"), true);
                else
                    alActionItems = GenericDAO.getActionItems(getActivity(),false,Utils.getKeyValue("LOSSID"), true);

            }

        }else{

            if(defLstSwitch.isChecked()){
                 if(myLstSwitch.isChecked()) {
                     alActionItems = GenericDAO.getActionItemsForGlobal(getActivity(), true, false);
                 }else {
                     alActionItems = GenericDAO.getActionItemsForGlobal(getActivity(), false, false);
                 }
             }else{
                 if(myLstSwitch.isChecked()) {
                     alActionItems = GenericDAO.getActionItemsForGlobal(getActivity(), true, true);
                 }else {
                     alActionItems = GenericDAO.getActionItemsForGlobal(getActivity(), false, true);
                 }
             }
        }



        TextView tvChild = null;
        TextView tvCreated = null;

        int width = 0;
        int totalColumn = 0;

        // Here the full usable width and the column count of 7 go to the UIUtils helpers, while
        // the header and create panel pass a per-column width with 1.
        totalColumn = 7;

        width = UIUtils.getDisplayMetrics(getActivity()).widthPixels - UIUtils.getConvertDpToPx(getActivity(), 30);

        if (alActionItems != null && alActionItems.size() > 0) {
            alCbItems = new ArrayList<CheckBox>();
            for (ActionItems ai : alActionItems) {
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                TableRow tblRow = new TableRow(getActivity());
                tblRow.setLayoutParams(lp);
                UIUtils.addCheckBoxToList(tblRow, this, "", ai.getParentId(), width, totalColumn);
                // Encoded less-than, greater-than and quote sequences in the name are turned back
                // into their characters before display.
                tvChild = UIUtils.addListTextItem(tblRow, this, ai.getName().replaceAll("%26lt;","<").replaceAll("%26gt;",">").replaceAll("%26quot;","\""), width, totalColumn);
                tvChild = UIUtils.addListTextItem(tblRow, this, ai.getDisplayAbleStatus(), width, totalColumn);
                tvChild.setGravity(Gravity.CENTER);

                getStatusImageCode(ai.getStatus());
                tvChild = UIUtils.addListTextItem(tblRow, this, ai.createdBy(), width, totalColumn);
                tvChild.setGravity(Gravity.CENTER);

                tvCreated = UIUtils.addListTextItem(tblRow, this, DateUtil.formatTo12HoursHideSeconds2(DateUtil.convertToDate(ai.getDateInLocalTimeZone())), width, totalColumn);
                // An empty due date is shown as it is; only a non-empty one is parsed and
                // formatted.
                tvChild = UIUtils.addListTextItem(tblRow, this, (StringUtil.isEmpty(ai.getDueDateInLocalTimeZone())?ai.getDueDateInLocalTimeZone():DateUtil.formatTo12HoursHideSeconds2(DateUtil.convertToDate(ai.getDueDateInLocalTimeZone()))), width, totalColumn);

                int ondeviceImage = getDeviceCreatedImage(ai.getIsDevice());
                // overdue items show their due date in red
                String dueDt_=ai.getDueDateInLocalTimeZone();
                // A due date earlier than the current moment turns the cell red. For example, due
                // at 09:00 with the clock at 10:00 gives red text, and due at 11:00 stays the
                // default colour.
                if (!StringUtil.isEmpty(dueDt_)) {
                    Date dueDt= DateUtil.convertToDate(dueDt_);
                    Calendar c=Calendar.getInstance();
                    Date currDt=new Date(c.getTimeInMillis());
                    if(dueDt.before(currDt))
                        tvChild.setTextColor(Color.RED);
                }

                Drawable img = getResources().getDrawable(ondeviceImage);
                // The device or web icon goes on the creation date cell, not on the due date cell
                // that tvChild now holds.
                tvCreated.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                //row color change
                if(!isEven) {
                    tblRow.setBackgroundResource(R.drawable.gridrepeater0);
                    isEven = true;
                } else {
                    tblRow.setBackgroundResource(R.drawable.grid_repeater);
                    isEven = false;
                }

                 final ImageView ivNote = UIUtils.addImageButtonToList(tblRow, this, "", R.drawable.notes1);
                 ivNote.setTag(ai.getParentId());
                 ivNote.setOnClickListener(new OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         if("LOSS".equalsIgnoreCase(_parentType)){

                             showCommentsPopup(ivNote.getTag().toString());
                         }else
                             showCommentsPopup("GLOBAL");
                     }
                 });

                ImageButton btnExc = UIUtils.addImageButtonToList(tblRow, this, "", R.drawable.exclamation);
                if("1".equalsIgnoreCase(ai.getNoteRequired())){
                    if(hasNotes(ai.getParentId())==false)
                        btnExc.setVisibility(View.VISIBLE);
                    else
                        btnExc.setVisibility(View.INVISIBLE);
                }
                else
                    btnExc.setVisibility(View.INVISIBLE);

                 _lnrViewItems.addView(tblRow);
            }
        }

    }

    /**
     * Clears the cached metrics and rebuilds the current panel so that column counts and widths
     * follow the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dMetrics = null;
        setCurrentLayoutSelection();
    }

    /**
     * Returns display metrics, reading them only when the cache is empty.
     */
    private DisplayMetrics MetricsControl() {
        if (dMetrics == null)
            dMetrics = UIUtils.getDisplayMetrics(getActivity());

        return dMetrics;
    }


    /**
     * Public entry that redraws whichever panel _selectedMode selects.
     */
    public void setCurrentLayoutSelection() {
        switchLayout();
    }

    private void updateVerionId(String vId) {
        Utils.updateVerionId(vId);
    }

    private void exportActionItems(String parentId){

    }

     /**
      * Runs the server download off the UI thread; onPreExecute and onPostExecute run on the UI
      * thread, so the progress dialog and list redraw happen there.
      */
     class DownloadTask extends AsyncTask<String, Integer, String> {

        ProgressScreenDialog _pdlg;

        @Override
        public void onPreExecute() {
            _pdlg = new ProgressScreenDialog(ActionItemsActivity.this.getActivity(), "Downloading...");
            _pdlg.show();

        }

        @Override
        protected String doInBackground(String... aurl) {

            // The request is one GET: a header built from the supervisor's details and the
            // "DOWNLOADPROJECTITEM" operation, the encoded body from getBody, and an empty footer.
            String url = Constants.SERIVCE_URL + "?header=" + StringUtil.getUrlHeader(getActivity(), SupervisorInfo.supervisor_id, SupervisorInfo.supervisor_password, "DOWNLOADPROJECTITEM", StringUtil.forXML(SupervisorInfo.supervisor_franchise),SupervisorInfo.supervisor_pri_acct_cd,SupervisorInfo.supervisor_lickey);
            url += "&body=" + getBody() + "&footer=";

            String result = "";
            try {
                // On a network failure the exception text becomes the result, and onPostExecute's
                // validity check decides whether it gets processed.
                result = HttpUtils.getHttpGetResponse(url);
            } catch (Throwable t) {
                result = t.toString();
                t.printStackTrace();
            }

            return result;
        }

        @Override
        public void onPostExecute(String response) {
            try {
                // Only a response accepted by isValidResponseFromServer is processed; the progress
                // dialog is closed in every case.
                if (HttpUtils.isValidResponseFromServer(response)) {

                    processActionItems(response);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (_pdlg != null) {
                try {
                    _pdlg.dismiss();
                    _pdlg.cancel();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
                _pdlg = null;
            }

        }

        /**
         * The order is to parse items, fill empty account codes, parse statuses, add "V" rows for
         * others' items, then redraw. Statuses parsed after the fill step are not covered by it.
         * Any failure ends processing silently without a redraw.
         */
        private void processActionItems(String response){
            try {

                ParsingUtil pu=new ParsingUtil();
                pu.processActionItem(response);

                updateActionItem();
                updateActionItemStatus();

                pu.processActionItemStatus(response);
                if("LOSS".equalsIgnoreCase(_parentType)){
                    // The loss id here comes from the "lossid" argument, while status writes
                    // elsewhere use the stored LOSSID key.
                    String _projectId=_lossGuid;
                    createItemStatusRows(_projectId);
                }else
                    createItemStatusRows("");
                showActionItemData();
                pu=null;
            } catch (Throwable t) {

            }
        }

        // fill in missing account code on previously downloaded action items
        private void updateActionItem(){
            // Sets the current supervisor's account code on every ACTION_ITEM row whose code is
            // empty or null; errors are ignored.
            String defPriAcctId = SupervisorInfo.supervisor_pri_acct_cd;
            String qry="UPDATE ACTION_ITEM SET PRI_ACCT_CD='" + defPriAcctId+ "' WHERE (LENGTH(PRI_ACCT_CD)=0 OR PRI_ACCT_CD IS NULL)";
            DBHelper dbHelper=DBInitializer.getDbHelper();
            try {
                dbHelper.tryExecuteWithArgs(qry);
            } catch (Throwable t) {
            }
        }

        // fill in missing account code on previously downloaded action item statuses
        private void updateActionItemStatus(){

            // Same fill as updateActionItem, applied to ACTION_ITEM_STATUS rows.
            String defPriAcctId = SupervisorInfo.supervisor_pri_acct_cd;
             String qry="UPDATE ACTION_ITEM_STATUS SET PRI_ACCT_CD='" + defPriAcctId+ "' WHERE (LENGTH(PRI_ACCT_CD)=0 OR PRI_ACCT_CD IS NULL)";

            DBHelper dbHelper=DBInitializer.getDbHelper();
            try {
                dbHelper.tryExecuteWithArgs(qry);
            } catch (Throwable t) {
            }
        }

        /**
         * Runs the shared status query with the project id as its only parameter. For each row
         * whose column 4 is not the current supervisor id, it adds a "V" status row whose parent
         * is column 0. A null in column 4 throws, and the catch then ends the loop.
         */
        private void createItemStatusRows(String project_id) {
            Cursor cr = null;

            String tmpQry = Utils.getActionStatusInsertQrySql(getActivity());
            String[] queryParams = new String[]{project_id};
            try {
                cr = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(tmpQry, queryParams);
                String tmpId = "";
                String deviceImgId = "1";


                while (cr.moveToNext()) {
                    if (!cr.getString(4).equalsIgnoreCase(SupervisorInfo.supervisor_id)) {
                        tmpId = StringUtil.getGuid();
                        String tmpType="LOSS".equalsIgnoreCase(_parentType)?"LOSS":"GLOBAL";

                        CustomSQLHelper.insertRowToActionItemStatus(tmpId, "V", cr.getString(0), "", tmpType, deviceImgId, SupervisorInfo.supervisor_id, StringUtil.getUTCTime2(),SupervisorInfo.supervisor_pri_acct_cd);
                    }
                }
            } catch (Throwable t) {
            }
            // The cursor is closed after the try block, whether or not the loop completed.
            GenericDAO.closeCursor(cr);
            cr = null;
        }

        /**
         * Builds the request body as an XML fragment, then encodes only the angle brackets for the
         * URL, for example "<PROJECT_ID>" becomes "%3CPROJECT_ID%3E". Other characters in the
         * values go through unchanged.
         */
        private String getBody() {
            StringBuilder sb = new StringBuilder();
            if("GLOBAL".equalsIgnoreCase(_parentType))
                sb.append("<ACTION_ITEM_PARAMS><PROJECT_ID></PROJECT_ID><PROJECT_TYPE>GLOBAL</PROJECT_TYPE><PRI_ACCT_CD>"+SupervisorInfo.supervisor_pri_acct_cd+"</PRI_ACCT_CD></ACTION_ITEM_PARAMS>");
            else
                sb.append("<ACTION_ITEM_PARAMS><PROJECT_ID>"+_lossGuid+"</PROJECT_ID><PROJECT_TYPE>LOSS</PROJECT_TYPE><PRI_ACCT_CD>"+SupervisorInfo.supervisor_pri_acct_cd+"</PRI_ACCT_CD></ACTION_ITEM_PARAMS>");
            return sb.toString().replaceAll("<", "%3C").replaceAll(">", "%3E");
        }
    }

    /**
     * Shows the item name in bold red inside the warning. Yes deactivates the item and its
     * statuses, refreshes the tab icon, touches the loss timestamp for the loss scope and redraws
     * the create panel; No only closes the dialog.
     */
    private void showDelConfirmDialog(final String guid, final String name){

        final String str =
                        "Please confirm that you wish to delete " +
                        "action item <B><font color='red'>" +
                        name +
                        "</font></b>";

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Warning");
        builder.setMessage(Html.fromHtml(str));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface a, int b) {

                 deleteRow(guid);
                 updateWficon();
                 if("LOSS".equalsIgnoreCase(_parentType))
                     Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

                 try{
                     exportActionItems(guid);
                 }catch (Exception e){
                     e.printStackTrace();
                 }


                 showActionItemDataForDeviceCreated();

             }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    /**
     * Pre-fills the current name; Ok writes whatever was typed, an empty name included, and
     * redraws the create panel.
     */
    private void showNameEditDialog(final String guid, final String name){
        AlertDialog.Builder alert = new AlertDialog.Builder(
                getActivity());

        alert.setTitle("Edit Action Item");
        alert.setMessage("Name");
        // Set an EditText view to get user input
        final EditText input = new EditText(getActivity());
        alert.setView(input);
        input.setText(name);

        alert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        String tmpName = input.getText().toString();
                        //update
                        updateRow(guid,tmpName);

                        try{
                            exportActionItems(guid);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                        showActionItemDataForDeviceCreated();
                    }
                });

        alert.setNegativeButton("No", null);
        alert.show();
    }

    /**
     * Uses bound parameters for the name and guid; database errors are ignored, so a failed rename
     * only shows as the old name after the redraw.
     */
    private void updateRow(String guid,String tmpName){
        String qry = "UPDATE action_item SET act_nm=? WHERE GUID_TX=?";

        try {
            DBInitializer.getDbHelper().tryExecuteWithArgs(qry, tmpName, guid);
        } catch (Throwable t) {
        }
    }

    /**
     * Deactivates instead of deleting: the item row and all of its status rows get ACTIVE 'false'.
     * The two updates run separately, so a failure in the first does not stop the second.
     */
    private void deleteRow(String guid){
        String qry = "UPDATE action_item SET ACTIVE='false' WHERE GUID_TX=?";

        try {
            DBInitializer.getDbHelper().tryExecuteWithArgs(qry, guid);
        } catch (Throwable t) {
        }

        qry = "UPDATE action_item_status SET ACTIVE='false' WHERE PARENT_ID=?";

        try {
            DBInitializer.getDbHelper().tryExecuteWithArgs(qry, guid);
        } catch (Throwable t) {
        }

    }

    private boolean hasNotes(String parentId){
        return true;
    }

}
