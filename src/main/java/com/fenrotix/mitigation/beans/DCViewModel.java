/*
 * Builds and drives one expandable row of a drying chamber list: it inflates the row layout, finds
 * its controls, shows the chamber's areas as child DCAreaViewModel rows and wires buttons for
 * editing, deleting, confirming or undoing dryout and adding, moving or removing rooms. The
 * constructor only stores the chamber, parent and display metrics; ContentView must run before the
 * control getters do useful work, and populateAreas then queries GenericDAO for the chamber's
 * areas and appends their views. Actions write to SQLite through DBInitializer's helper, then ask
 * the owning fragment to redraw the chamber list. As an IPopupForListItems it feeds
 * MoveAreasToDcPopup the chamber list and receives the chosen destination key in
 * onPopupItemClicked.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.DryingChamberFragments;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ui.MoveAreasToDcPopup;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DCViewModel implements IPopupForListItems {
    private Button _moveRoomControl;
    private DisplayMetrics _metricsControl;
    private TextView _msgInfoControl;
    private LinearLayout _lnHeaderContainer;
    private CheckBox _selAllControl;
    private Button _delDcControl;
    private Button _editDcControl;
    private Button _addRoomControl;
    private Button _remRoomControl;
    private TextView _chamberNmControl;
    private TableRow _areaHeader;
    private View _colorCodeControl;
    private View _alertIcon;
    private Fragment _currentActivity;
    private ImageView _imgexpcolControl;
    private TextView _conMsgControl;
    private TableRow _trDataHeaderControl;
    private Button _conDcControl;
    /**
     * Screen width in pixels, taken from the display metrics when the view model is built.
     */
    private int ControlWidth;
    private View _confirmedImage;


    View _contentView;
    LinearLayout _areaContainer;
    View RootView;
    /**
     * Position of this chamber in the parent list, exposed through Index().
     */
    int _index;
    DryChamber _chamber;
    DryingChamberModel _parent;
    ArrayList<DCAreaViewModel> _dcAreas;

    public DryChamber Chamber() {
        return this._chamber;
    }

    int Index() {
        return _index;
    }

    public DCViewModel(Fragment activity, View rootView, DryChamber chamber,
                       int index, DryingChamberModel parent) {
        setCurrentActivity(activity);
        setMetricsControl(activity.getActivity());
        _index = index;
        _parent = parent;
        RootView = rootView;
        setChamber(chamber);
    }

    DryingChamberModel Parent() {
        return _parent;
    }

    private void setChamber(DryChamber chamber) {
        _chamber = chamber;
    }

    /**
     * Creates the list on first use, so callers never see null; it holds one view model per area
     * currently shown under this chamber.
     */
    public ArrayList<DCAreaViewModel> ChamberAreas() {
        if (_dcAreas == null) {
            _dcAreas = new ArrayList<DCAreaViewModel>();
        }
        return _dcAreas;
    }

    /**
     * Clears the area list and rebuilds it from the database rows for this chamber, adding each
     * area's view to the container. When the chamber's dryout is confirmed each area's checkbox is
     * disabled, so no room can be selected for move or removal. The views already in the container
     * are not removed here. Header controls are refreshed last so the caption and select-all state
     * match the new area count.
     */
    void populateAreas() {
        ChamberAreas().clear();
        if (Chamber() != null) {
            ArrayList<DryArea> dryareas = GenericDAO
                    .getDryAreaUnderDc(Chamber().Id());
            DCAreaViewModel dcareaViewModel;
            for (DryArea dryarea : dryareas) {
                dcareaViewModel = new DCAreaViewModel(this, dryarea);
                ChamberAreas().add(dcareaViewModel);
                AreaContainer().addView(dcareaViewModel.ContentView());
                if (Chamber().DryoutConfirmed()) {
                    dcareaViewModel.AreaControl().setEnabled(false);
                }
            }
        }
        setHeaderControls();
    }

    /**
     * With no areas the select-all box becomes INVISIBLE (it keeps its space) while move, remove
     * and the data header are GONE. With areas only the data header is shown; move and remove are
     * not made visible by this method.
     */
    private void setHeaderControls() {
        MsgInfoControl().setText(HeaderCaption());
        SelAllControl().setVisibility(View.VISIBLE);
        if (ChamberAreas().size() == 0) {
            SelAllControl().setVisibility(View.INVISIBLE);
            MoveRoomControl().setVisibility(View.GONE);
            RemoveRoomControl().setVisibility(View.GONE);
            TrDataHeaderControl().setVisibility(View.GONE);
        } else {
            TrDataHeaderControl().setVisibility(View.VISIBLE);
        }
    }

    public Fragment CurrentActivity() {
        return this._currentActivity;
    }

    public void setCurrentActivity(Fragment activity) {
        this._currentActivity = activity;
    }

    /**
     * Reads metrics from the hosting activity, so the fragment must already be attached when the
     * constructor runs.
     */
    private void setMetricsControl(Activity activity) {
        this._metricsControl = UIUtils.getDisplayMetrics(activity);
        this.ControlWidth = this._metricsControl.widthPixels;
    }

    DisplayMetrics MetricsControl() {
        return this._metricsControl;
    }

    /**
     * Inflates the row once and then touches every lazy control getter to bind listeners and
     * initial text. The field is assigned before those getters run, so their own ContentView()
     * calls return the new view instead of inflating again. The order matters where one getter
     * depends on another's state, for example setControlVisibility reads the chamber's dryout flag
     * and updates the confirm button and message that were bound just above.
     */
    public View ContentView() {
        if (_contentView == null) {
            _contentView = CurrentActivity().getLayoutInflater().inflate(
                    R.layout.expgrouprow, null);
            RoomHeaderControl();
            ExpCollapseControl();
            ChamberNmControl();
            ColorCodeControl();
            AlertIconControl();
            DryOutConMsgControl();
            EditDcControl();
            DelDcControl();
            ConfirmDryoutControl();
            SelAllControl();
            MsgInfoControl();
            AddRoomControl();
            MoveRoomControl();
            RemoveRoomControl();
            AreaContainer();
            setControlVisibility();
            TrDataHeaderControl();
        }
        return this._contentView;
    }

    /**
     * The flag is compared to "1" ignoring case. Edit and delete stay visible in both states. Only
     * the add-room button and the confirm button's icon and label change: a confirmed chamber
     * hides add-room and offers "Undo Dryout", otherwise add-room is shown and the button reads
     * "Confirm Dryout".
     */
    private void setControlVisibility() {
        if ("1".equalsIgnoreCase(Chamber().DryoutConfirm())) {
            AddRoomControl().setVisibility(View.GONE);
            DelDcControl().setVisibility(View.VISIBLE);
            EditDcControl().setVisibility(View.VISIBLE);
            ConfirmDryoutControl().setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    CurrentActivity().getResources().getDrawable(
                            R.drawable.undo_dc), null, null);
            ConfirmDryoutControl().setText("Undo Dryout");
        } else {
            AddRoomControl().setVisibility(View.VISIBLE);
            DelDcControl().setVisibility(View.VISIBLE);
            EditDcControl().setVisibility(View.VISIBLE);
            ConfirmDryoutControl().setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    CurrentActivity().getResources().getDrawable(
                            R.drawable.con_dc), null, null);
            ConfirmDryoutControl().setText("Confirm Dryout");
        }
        setDryOutConMsgControlProps();
    }

    /**
     * Built in code rather than found in the layout, and created once per view model.
     */
    public TableRow AreaHeaderRow() {
        if (this._areaHeader == null) {
            this._areaHeader = new TableRow(CurrentActivity().getActivity());
            this._areaHeader.setGravity(Gravity.CENTER_VERTICAL);
        }
        return _areaHeader;
    }

    /**
     * The click listener is set on every call, not only on the first lookup, so each call replaces
     * the previous listener with an identical one.
     */
    ImageView ExpCollapseControl() {
        if (_imgexpcolControl == null) {
            this._imgexpcolControl = (ImageView) ContentView().findViewById(
                    R.id.imgexpand);
        }
        this._imgexpcolControl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
        return this._imgexpcolControl;
    }

    View ConfirmedImage() {
        if (_confirmedImage == null) {
            this._confirmedImage = ContentView().findViewById(R.id.dcConfirmedImage);
        }
        return this._confirmedImage;
    }

    /**
     * Queries the database on every call. With no areas the icon is GONE. With areas it is VISIBLE
     * unless any area has a class category: for three areas where only the second has one, the
     * loop stops at the second and returns GONE.
     */
    private int getIconVisibility() {
        ArrayList<DryArea> areas = GenericDAO.getDryAreaUnderDc(Chamber()
                .Id());
        int visibility = View.GONE;
        if (areas != null && areas.size() > 0) {
            // the alert shows only while no area has a class category
            visibility = View.VISIBLE;
            for (DryArea area : areas) {
                if (area.hasClassCategory()) {
                    visibility = View.GONE;
                    break;
                }
            }
        }
        return visibility;
    }

    /**
     * Visibility is recomputed on each call, so calling this again after areas change refreshes
     * the alert icon.
     */
    View AlertIconControl() {
        if (this._alertIcon == null) {
            this._alertIcon = ContentView().findViewById(R.id.imgdcAlert);
        }
        this._alertIcon.setVisibility(getIconVisibility());
        return this._alertIcon;
    }

    /**
     * The background is set only when the view is first looked up, so a later colour change on the
     * chamber shows only after the row is rebuilt.
     */
    View ColorCodeControl() {
        if (this._colorCodeControl == null) {
            this._colorCodeControl = ContentView()
                    .findViewById(R.id.btnDryChamberColor);
            this._colorCodeControl
                    .setBackgroundDrawable(Chamber().ColorAsDrawable());
        }
        return this._colorCodeControl;
    }

    TextView ChamberNmControl() {
        if (this._chamberNmControl == null) {
            this._chamberNmControl = (TextView) ContentView().findViewById(
                    R.id.TxtGpName);
            this._chamberNmControl.setText(Chamber().Name());
            this._chamberNmControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClicked();
                }
            });
        }
        return this._chamberNmControl;
    }

    /**
     * The area container's visibility decides the direction: visible means collapse, hiding the
     * room header, areas and data header; otherwise all three are shown. The arrow image is
     * swapped to match.
     */
    protected void onClicked() {
        if (AreaContainer().getVisibility() == View.VISIBLE) {
            RoomHeaderControl().setVisibility(View.GONE);
            AreaContainer().setVisibility(View.GONE);
            TrDataHeaderControl().setVisibility(View.GONE);
            ExpCollapseControl().setImageResource(R.drawable.collapse_list);
        } else {
            TrDataHeaderControl().setVisibility(View.VISIBLE);
            RoomHeaderControl().setVisibility(View.VISIBLE);
            AreaContainer().setVisibility(View.VISIBLE);
            ExpCollapseControl().setImageResource(R.drawable.expand_list);
        }
    }

    /**
     * The first lookup also applies the confirm-state properties; setDryOutConMsgControlProps
     * calls back into this getter, but the field is already set, so there is no second lookup.
     */
    TextView DryOutConMsgControl() {
        if (this._conMsgControl == null) {
            this._conMsgControl = (TextView) ContentView().findViewById(
                    R.id.textViewMsg);
            setDryOutConMsgControlProps();
        }
        return this._conMsgControl;
    }

    /**
     * Both views are reset to GONE first and shown only for a confirmed chamber. The stored
     * timestamp may contain the percent-encoded colon "%3A", which is turned back into ":" before
     * 12-hour formatting, for example "14%3A05" becomes "14:05". An empty timestamp leaves
     * whatever text the message view already had.
     */
    void setDryOutConMsgControlProps() {
        DryOutConMsgControl().setVisibility(View.GONE);
        ConfirmedImage().setVisibility(View.GONE);
        if ("1".equalsIgnoreCase(Chamber().DryoutConfirm())) {
            DryOutConMsgControl().setVisibility(View.VISIBLE);
            ConfirmedImage().setVisibility(View.VISIBLE);
            String dryOutTs = Chamber().DryoutConfirmDate();
            if (!StringUtil.isEmpty(dryOutTs)) {
                dryOutTs = DateUtil.formatTo12Hours(dryOutTs.replaceAll(
                        "%3A", ":"));
                DryOutConMsgControl().setText(dryOutTs);
            }
        }
    }

    Button EditDcControl() {
        if (this._editDcControl == null) {
            this._editDcControl = (Button) ContentView().findViewById(
                    R.id.BtnEditDc);
            this._editDcControl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    editDryChamber();
                }
            });
        }
        return this._editDcControl;
    }

    /**
     * Hands the chamber id and the "Edit" mode to the enclosing DryingChamberFragments, found as
     * the parent of the parent model's current fragment; the cast assumes that nesting.
     */
    protected void editDryChamber() {
        DryingChamberFragments drychamberFragment = ((DryingChamberFragments) _parent._currentFragment.getParentFragment());
        drychamberFragment.moveToCreateNewDc(Chamber().Id(), "Edit");
    }

    Button DelDcControl() {
        if (this._delDcControl == null) {
            this._delDcControl = (Button) ContentView().findViewById(
                    R.id.BtnDelDc);
            this._delDcControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteChamber();
                }
            });
        }
        return this._delDcControl;
    }

    protected void deleteChamber() {
        showConfirmPromptForDelDchamber();
    }

    /**
     * The message is HTML so the warning about equipment and readings appears bold and red. On OK
     * the record is deleted, the chamber list is redrawn, both tab images are refreshed and the
     * loss timestamp is touched, in that order. Any throwable is printed, which skips the
     * remaining steps. Cancel only closes the dialog.
     */
    void showConfirmPromptForDelDchamber() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CurrentActivity().getActivity());
        CharSequence info = Html
                .fromHtml(Messages.DEL_DRYCHAM
                        + "<br>This action will also delete <b><font color='red'> Equipment and Readings</font></b> associated with this drying chamber.");
        builder.setMessage(info);
        builder.setTitle("Warning");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        Utils.deleteRecord(Chamber().Id());
                        Parent().CurrentFragment().showDryingChamberList();
                        Utils.setDcTabImage(_currentActivity.getActivity());
                        Utils.setReadingsTabImage(_currentActivity.getActivity());
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        builder.show();
    }

    /**
     * The same button both confirms and undoes dryout; chamberDryOutConfirm decides which from the
     * chamber's current flag.
     */
    Button ConfirmDryoutControl() {
        if (this._conDcControl == null) {
            this._conDcControl = (Button) ContentView().findViewById(
                    R.id.BtnCDryOut);
            this._conDcControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chamberDryOutConfirm();
                }
            });
        }
        return this._conDcControl;
    }

    /**
     * On OK the chamber is reset in the database, the list is redrawn, the chamber tab image is
     * refreshed and the loss timestamp is touched; a throwable stops the later steps and is only
     * printed.
     */
    private void showUndoDryoutCPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CurrentActivity().getActivity());
        builder.setMessage(Messages.UNDO_CONFIRM_DRYOUT);
        builder.setTitle("Warning");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        undoDryOut(Chamber().Id());
                        Parent().CurrentFragment().showDryingChamberList();
                        Utils.setDcTabImage(_currentActivity.getActivity());
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        builder.show();
    }

    /**
     * Clears the confirm flag and timestamp, sets DIRTY to 1 and stamps the supervisor id and UTC
     * time on the chamber row. The same chamber id is then used to set ACTIVE to "0" on PAD_DATES
     * rows whose PARENT_ID_NB matches it. The two updates are separate statements; an exception in
     * the first skips the second and is only printed.
     */
    private void undoDryOut(String dc_guid_tx) {
        try {
            ContentValues values = new ContentValues();
            values.put("DRYOUTCONFIRM", "0");
            values.put("DIRTY", 1);
            values.put("DRYOUT_TS", "");
            values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
            values.put("UPDATE_DT", StringUtil.getUTCTime2());

            String[] args = {dc_guid_tx};
            String where = "GUID_TX=?";
            DBHelper dbHelper = DBInitializer.getDbHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.update("DRY_CHAMBER", values, where, args);

            ContentValues padValues = new ContentValues();
            padValues.put("DIRTY", 1);
            padValues.put("ACTIVE", "0");
            String whereClause = "PARENT_ID_NB=?";
            db.update("PAD_DATES", padValues, whereClause, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For a confirmed chamber, undo is refused with a toast while an active "DD" record exists for
     * the current loss, where active means null, '1' or 'TRUE' in any case. For an unconfirmed
     * chamber the prompt depends on whether the moisture goal is met: unmet shows the
     * goal-not-attained prompt, met shows the dryout confirmation prompt, both in Utils.
     */
    protected void chamberDryOutConfirm() {
        if ("1".equals(Chamber().DryoutConfirm())) {
            String lossDryOutConfirm = Utils.getKeyValue("LOSSID");
            boolean exist = GenericDAO.isDryOutConfirmRecordExists("DD", lossDryOutConfirm, "(active is null or active='1' or upper(active)='TRUE')");
            if (exist)
                Utils.showToast(CurrentActivity().getActivity(), "To undo dry out for this drying chamber, you should undo dryout for loss first.");
            else
                showUndoDryoutCPrompt();
        } else {
            if (!GenericDAO.isMoistureGoalAttained(Chamber().Id())) {
                Utils.showConfirmPromptForMMGoalAttend(CurrentActivity()
                                .getActivity(), Parent().CurrentFragment(),
                        Chamber().Id());
            } else {
                Utils.showDryoutConfirmedPrompt(CurrentActivity().getActivity(),
                        Parent().CurrentFragment(), Chamber().Id());
            }
        }
    }

    Button AddRoomControl() {
        if (this._addRoomControl == null) {
            this._addRoomControl = (Button) ContentView().findViewById(
                    R.id.BtnAddArea2);
            this._addRoomControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addRoomsUnderDc();
                }
            });
        }
        return this._addRoomControl;
    }

    /**
     * A confirmed chamber refuses new rooms with a toast; otherwise the enclosing
     * DryingChamberFragments is asked to move on with this chamber's id and a true flag.
     */
    protected void addRoomsUnderDc() {
        if ("1".equals(Chamber().DryoutConfirm())) {
            Utils.showToast(CurrentActivity().getActivity(), "DryChamber has already Dryout Confirmed");
            return;
        }
        ((DryingChamberFragments) CurrentActivity().getParentFragment())
                .onNextEvent(Chamber().Id(), true);
    }

    /**
     * Starts hidden when first found; this method does not show it again.
     */
    Button MoveRoomControl() {
        if (_moveRoomControl == null) {
            _moveRoomControl = (Button) ContentView().findViewById(
                    R.id.BtnMoveArea);
            _moveRoomControl.setVisibility(View.GONE);
            _moveRoomControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveRooms();
                }
            });
        }
        return _moveRoomControl;
    }

    /**
     * The popup receives this object as its IPopupForListItems source and is anchored to the move
     * button.
     */
    protected void moveRooms() {
        new MoveAreasToDcPopup(CurrentActivity().getActivity(),
                this).show(MoveRoomControl());
    }

    /**
     * Starts hidden when first found, like the move button.
     */
    Button RemoveRoomControl() {
        if (this._remRoomControl == null) {
            this._remRoomControl = (Button) ContentView().findViewById(
                    R.id.BtnRemArea);
            this._remRoomControl.setVisibility(View.GONE);
            this._remRoomControl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    removeRoomsFromChamber();
                }
            });
        }
        return this._remRoomControl;
    }

    /**
     * Each checked area is unlinked by setting ACTIVE to "0" and DIRTY to 1 on its active
     * DRY_CHAMBER_AREA row for this chamber, but only if it holds no DEHUMIDIFIER and no DESICCANT
     * equipment; otherwise the area is collected as a failure. The class factor and loss timestamp
     * are refreshed for every checked area, refused or not. For three checked areas where one
     * holds a desiccant, two rows are updated and the dialog below is shown. The layout is redrawn
     * before that dialog appears.
     */
    protected void removeRoomsFromChamber() {
        ArrayList<DryArea> failedToRemoveAreas = new ArrayList<DryArea>();
        ContentValues values;
        String where;
        DBHelper dbHelper = DBInitializer.getDbHelper();
        for (DCAreaViewModel dcAreaModel : ChamberAreas()) {
            // Only the list's checkbox state selects areas; unchecked areas are left untouched.
            if (dcAreaModel.AreaControl().isChecked()) {
                values = new ContentValues();
                values.put("DIRTY", 1);
                values.put("ACTIVE", "0");
                where = "AREA_ID_TX = ? AND PARENT_ID_TX = ? AND ACTIVE = ?";
                String[] args = {dcAreaModel.Area().Id(), Chamber().Id(), "1"};
                try {
                    ArrayList<EquipmentInfo> equipments = GenericDAO.getAllEquipmentsUnderArea(dcAreaModel.Area().Id(), "DEHUMIDIFIER");
                    ArrayList<EquipmentInfo> desiccants = GenericDAO.getAllEquipmentsUnderArea(dcAreaModel.Area().Id(), "DESICCANT");
                    if (equipments.isEmpty() && desiccants.isEmpty())
                        dbHelper.getWritableDatabase().update("DRY_CHAMBER_AREA",
                                values, where, args);
                    else
                        failedToRemoveAreas.add(GenericDAO.getDryArea(dcAreaModel.Area().Id(), "1"));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                updateCurrentChamber(Chamber().Id());
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            }
        }
        ((DryingChamberFragments) _parent._currentFragment.getParentFragment())
                .showLayoutView();
        // Only the count of refused areas is used, to decide whether to show the message.
        if (failedToRemoveAreas.size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    _currentActivity.getActivity());
            builder.setTitle("Information");
            builder.setMessage("Failed to remove all selected from drying chambers, as those contain dehumidifiers.  Please remove the equipment first from area.");
            builder.setPositiveButton("Ok", null);
            builder.show();
        }
    }

    /**
     * The caption is set at first lookup and again by setHeaderControls after areas are loaded.
     */
    TextView MsgInfoControl() {
        if (this._msgInfoControl == null) {
            this._msgInfoControl = (TextView) ContentView().findViewById(
                    R.id.TextView00);
            this._msgInfoControl.setText(HeaderCaption());
        }
        return this._msgInfoControl;
    }

    TableRow TrDataHeaderControl() {
        if (this._trDataHeaderControl == null) {
            this._trDataHeaderControl = (TableRow) ContentView().findViewById(
                    R.id.tableRowDataHeader);
        }
        return this._trDataHeaderControl;
    }

    LinearLayout RoomHeaderControl() {
        if (this._lnHeaderContainer == null) {
            this._lnHeaderContainer = (LinearLayout) ContentView()
                    .findViewById(R.id.LinearLayout01);
        }
        return this._lnHeaderContainer;
    }

    /**
     * Disabled for a confirmed chamber, matching the disabled area checkboxes set in
     * populateAreas.
     */
    CheckBox SelAllControl() {
        if (this._selAllControl == null) {
            this._selAllControl = (CheckBox) ContentView().findViewById(
                    R.id.CheckBox01);
            if (Chamber().DryoutConfirmed()) {
                _selAllControl.setEnabled(false);
            }
            this._selAllControl
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            selectAllAreas(isChecked);
                        }
                    });

        }
        return this._selAllControl;
    }

    /**
     * Sets every area's checkbox to the given state; each setChecked call fires that checkbox's
     * own listener, if it has one.
     */
    protected void selectAllAreas(boolean isChecked) {
        for (DCAreaViewModel rowItem : ChamberAreas()) {
            rowItem.AreaControl().setChecked(isChecked);
        }
    }

    /**
     * Depends on the area list having been loaded; before populateAreas it reads as empty.
     */
    private String HeaderCaption() {
        if (ChamberAreas().size() == 0) {
            return "No rooms available";
        } else {
            return "Chamber contains following room(s)";
        }
    }

    private LinearLayout AreaContainer() {
        if (_areaContainer == null) {
            this._areaContainer = (LinearLayout) ContentView().findViewById(
                    R.id.LnDcAreas);
        }
        return this._areaContainer;
    }

    @Override
    public void doActionOnOk() {
    }

    /**
     * Together with CurentObjectKey, which returns this chamber's id, this is the data the popup
     * receives for deciding whether to exclude the current chamber from its list.
     */
    @Override
    public boolean ExcludeIfKeyMatches() {
        return true;
    }

    @Override
    public String CurentObjectKey() {
        return Chamber().Id();
    }

    @Override
    public void PasteItems() {
    }

    @Override
    public String Message() {
        return null;
    }

    @Override
    public String PopupHeaderCaption() {
        return "Select chamber to move room(s)";
    }

    /**
     * The chamber list comes from the parent model, so every chamber the parent knows is offered
     * as a destination.
     */
    @Override
    public HashMap<String, String> PopupItems() {
        return Parent().ChamberListItems();
    }

    private DryChamber getDc(String dcGuidTx) {
        return GenericDAO.getDryChamber(dcGuidTx, "1");
    }

    /**
     * Ignores an empty key or this chamber's own id. For each checked area it looks up the area's
     * current chamber and the destination as active records, builds a text line describing the
     * move, re-points the area's parent, removes its link from other chambers, creates the new
     * chamber link and then recomputes the class factor for both chambers. Each area runs in its
     * own try block, so one failure does not stop the others. The list is redrawn once after all
     * areas are processed.
     */
    @Override
    public void onPopupItemClicked(String key) {
        if (StringUtil.isEmpty(key) || key.equals(Chamber().Id()))
            return;
        DCAreaViewModel dcAreViewModel = null;
        StringBuilder msg = new StringBuilder();
        DBHelper dbHelper = DBInitializer.getDbHelper();
        ArrayList<DCAreaViewModel> movedDcAreaViewModels = new ArrayList<DCAreaViewModel>();
        DryChamber sourceDC;
        DryChamber destinationDC;
        for (Iterator<DCAreaViewModel> items = ChamberAreas().iterator(); items.hasNext(); ) {
            dcAreViewModel = items.next();
            if (dcAreViewModel.AreaControl().isChecked()) {
                try {
                    sourceDC = getDc(dcAreViewModel.Area()
                            .get_chamberGuId());
                    destinationDC = getDc(key);
                    if (sourceDC != null && destinationDC != null) {
                        msg.append("Area " +
                                dcAreViewModel.Area().get_area_nm() + "(" +
                                dcAreViewModel.Area().get_guid_tx() + ")");
                        msg.append(" moved from " + StringUtil.toString(sourceDC.get_chamber_nm()) + "(" + sourceDC.get_guid_tx()
                                + ") to "
                                + StringUtil.toString(destinationDC.get_chamber_nm()) + "(" + destinationDC.get_guid_tx()
                                + ")\n\n");
                    }
                    Utils.updateParent(dbHelper, key,
                            dcAreViewModel.Area());
                    Utils.deleteAreaFromOtherChamber(
                            dcAreViewModel.Area().Id(), key);
                    Utils.createNewDryChamberArea(key,
                            dcAreViewModel.Area());
                    movedDcAreaViewModels.add(dcAreViewModel);
                    // Both chambers change membership, so both class factors are recomputed from
                    // their current areas.
                    updateClassFactor(sourceDC.get_guid_tx(), destinationDC.get_guid_tx());
                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        this.Parent().CurrentFragment().showDryingChamberList();
    }


    private float getClassFactor(String dcGuidTx) {
        return Utils.getClassFactor(dcGuidTx);
    }

    /**
     * The previous chamber is updated before the current one; the two writes are independent.
     */
    private void updateClassFactor(String previousDc, String currentDc) {
        updatePreviousChamber(previousDc);
        updateCurrentChamber(currentDc);
    }

    /**
     * Writes the recomputed class factor and DIRTY 1 to the chamber row matched by GUID_TX; any
     * failure is swallowed without a trace.
     */
    private void updatePreviousChamber(String previousDc) {
        float previouseClassFactor = getClassFactor(previousDc);
        ContentValues values = new ContentValues();
        values.put("CLASS_FACTOR", previouseClassFactor);
        values.put("DIRTY", 1);
        try {
            DBInitializer.getDbHelper().updateRow2("DRY_CHAMBER", values, "GUID_TX=?", previousDc);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Same write as for the previous chamber; it is also used after room removal, where only this
     * chamber's membership changed.
     */
    private void updateCurrentChamber(String currentChamber) {
        float currentChamberClassFactor = getClassFactor(currentChamber);
        ContentValues values = new ContentValues();
        values.put("CLASS_FACTOR", currentChamberClassFactor);
        values.put("DIRTY", 1);
        try {
            DBInitializer.getDbHelper().updateRow2("DRY_CHAMBER", values, "GUID_TX=?", currentChamber);
        } catch (Throwable ignored) {
        }
    }
}
