/*
 * Dialog for viewing and adding moisture readings for one point. It caches its controls, attaches
 * click listeners and fills two areas (a header and layouts for a new reading, and a header and
 * layouts for existing readings) from a lazily built MoisturetureReadingLayoutContainer. Saving
 * first checks the date text against the "BACKDATE"/"TRIPSLA" range; a date outside that range
 * opens a second dialog that may require a comment before saving. After a successful save, the
 * container is dropped so the next access builds a fresh one, and the areas are rebuilt before the
 * dialog closes.
 */
package com.fenrotix.mitigation.ui;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.MoisturetureReadingLayoutContainer;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class MoisturePointReadingDlg extends Dialog implements View.OnClickListener, IPopupFragment {
    private Button _btnDlgCloseControl, _btnSaveControl;
    private EditText _etDateControl;
    private ImageView _imgDateControl;
    /**
     * Replaced with a new popup on every DatePickerControl_MM call; its null state only decides
     * whether minDateRange is fetched.
     */
    DateTimePopup _datePickerControl_MM;
    private String _pointId;
    private View _rootView;
    private LinearLayout _lnReadingsHeader, _newReadingHeader, _newReadingContainer, _readingContainer;
    MoisturetureReadingLayoutContainer _moistureReadingContainer;
    private Fragment _parent, _fragment;
    DisplayMetrics dm;
    /**
     * Stays 0 until the first DatePickerControl_MM call loads the "READDT" range, and is reused by
     * every later popup.
     */
    int minDateRange = 0;

    private Fragment GetActivity() {
        return _parent;
    }

    private Fragment GetChildActivity() {
        return _fragment;
    }

    public MoisturePointReadingDlg(Fragment parent, Fragment fragment, String pointId) {
        super(parent.getActivity());
        this._parent = parent;
        this._fragment = fragment;
        this._pointId = pointId;
        // The control lookups below search this content view, while _rootView is a second,
        // unattached inflation of the same layout that is only passed to the reading container.
        setContentView(R.layout.dlg_mmpoint);
        _rootView = GetActivity().getLayoutInflater().inflate(R.layout.dlg_mmpoint, null);
        // Controls must be cached before listeners are attached and before the container fills the
        // layouts.
        initialize();
        attachListener();
        showLayoutView();
    }

    private void attachListener() {
        SaveReadingControl().setOnClickListener(this);
        DatePickerControl().setOnClickListener(this);
        DialogCancelControl().setOnClickListener(this);
    }

    /**
     * Public so a save can rebuild both areas; the new-reading area is filled before the existing
     * readings, and both use the same container instance.
     */
    public void showLayoutView() {
        populateLayout();
        populateReadings();
    }

    /**
     * Both views are cleared before the container's views are added, so repeated calls replace the
     * contents rather than stacking duplicates.
     */
    private void populateReadings() {
        MoistureReadingContainer().showPointReadings(PointId());
        ReadingsHeader().removeAllViews();
        ReadingContainer().removeAllViews();
        ReadingsHeader().addView(MoistureReadingContainer().ReadingsHeader());
        MoistureReadingContainer().showReadingsLayout(ReadingContainer());
    }

    private void populateLayout() {
        MoistureReadingContainer().populatePointReading(PointId());
        NewReadingHeader().removeAllViews();
        NewReadingContainer().removeAllViews();
        NewReadingHeader().addView(MoistureReadingContainer().Header());
        MoistureReadingContainer().loadLayouts(NewReadingContainer(), false);
    }

    /**
     * Date text comes from the shared CachedInfo.globalReadingDate, formatted by DateUtil in
     * 12-hour form, so it follows whatever date was cached last.
     */
    private String getTripDate() {
        return DateUtil.formatTo12Hours(DateUtil.convertToDate(CachedInfo.globalReadingDate), "");
    }

    /**
     * Touches each accessor once so the views are cached; ReadingsHeader is first fetched later,
     * in populateReadings.
     */
    private void initialize() {
        DateTextControl();
        DatePickerControl();
        SaveReadingControl();
        DialogCancelControl();
        ReadingContainer();
        NewReadingHeader();
        NewReadingContainer();
        DateTextControl().setText(getTripDate());
    }

    public void resetDate() {
        DateTextControl().setText(getTripDate());
    }

    private Button DialogCancelControl() {
        if (_btnDlgCloseControl == null) {
            _btnDlgCloseControl = (Button) findViewById(R.id.btnDlgCancel);
        }
        return _btnDlgCloseControl;
    }

    private Button SaveReadingControl() {
        if (_btnSaveControl == null) {
            _btnSaveControl = (Button) findViewById(R.id.btnMoisReadSave);
        }
        return _btnSaveControl;
    }

    private ImageView DatePickerControl() {
        if (_imgDateControl == null) {
            _imgDateControl = (ImageView) findViewById(R.id.imgmrcaldate);
        }
        // Disabled on every call, not just the first, so the icon is left disabled whenever it is
        // fetched, including from onClick.
        _imgDateControl.setEnabled(false);
        return _imgDateControl;
    }

    private EditText DateTextControl() {
        if (_etDateControl == null) {
            _etDateControl = (EditText) findViewById(R.id.etMCalDate);
        }
        // Also disabled on every fetch, so the date cannot be typed; it changes only through
        // setText here and through the DateTimePopup, which receives this field.
        _etDateControl.setEnabled(false);
        return _etDateControl;
    }

    private LinearLayout NewReadingHeader() {
        if (_newReadingHeader == null) {
            _newReadingHeader = (LinearLayout) findViewById(R.id.lnNewReadingHeader);
        }
        return _newReadingHeader;
    }

    private LinearLayout ReadingsHeader() {
        if (_lnReadingsHeader == null) {
            _lnReadingsHeader = (LinearLayout) findViewById(R.id.lnReadingsHeader);
        }
        return _lnReadingsHeader;
    }

    private LinearLayout NewReadingContainer() {
        if (_newReadingContainer == null) {
            _newReadingContainer = (LinearLayout) findViewById(R.id.lnNewReading);
        }
        return _newReadingContainer;
    }

    private LinearLayout ReadingContainer() {
        if (_readingContainer == null) {
            _readingContainer = (LinearLayout) findViewById(R.id.lnContainer);
        }
        return _readingContainer;
    }

    /**
     * Built once per reset with both fragments, this dialog and the detached root view;
     * resetContainer nulls it so the next call builds a new one.
     */
    public MoisturetureReadingLayoutContainer MoistureReadingContainer() {
        if (_moistureReadingContainer == null) {
            _moistureReadingContainer = new MoisturetureReadingLayoutContainer(
                    GetActivity(), GetChildActivity(), this, RootView(), false);
        }
        return _moistureReadingContainer;
    }

    private View RootView() {
        return _rootView;
    }

    private String PointId() {
        return _pointId;
    }

    @Override
    public void onClick(View v) {
        // Any click that is neither save nor the date icon closes the dialog, which is how the
        // cancel button works.
        if (v == SaveReadingControl()) {
            saveMoistureReadingData();
        } else if (v == DatePickerControl()) {
            DatePickerControl_MM().show();
        } else {
            dismiss();
        }
    }

    private void saveMoistureReadingData() {
        // An in-range date saves directly with an empty comment; otherwise nothing is saved until
        // the comment dialog succeeds.
        if (Utils.isTimeInRange(DateTextControl().getText().toString(), "BACKDATE", "TRIPSLA")) {
            if (MoistureReadingContainer().save(DateTextControl().getText().toString(), "")) {
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                // The reset must come before showLayoutView so the areas are rebuilt by a fresh
                // container; a failed save skips all of this and leaves the dialog open.
                resetContainer();
                showLayoutView();
                dismiss();
            }
        } else {
            showCommentPopup();
        }
    }

    private void showCommentPopup() {
        // "0" hides the comment field and its save button, leaving only the message and cancel;
        // "1" gives the taller layout; any other value keeps the field but uses the shorter
        // height.
        final String commentEnabled = GenericDAO.getTripRangeNoteRequired("BACKDATE", "TRIPSLA");
        final Dialog dlg = new Dialog(_parent.getActivity());
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dm = new DisplayMetrics();
        _parent.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        dlg.setContentView(R.layout.triptimecommentpopup);
        final EditText tv = (EditText) dlg.findViewById(R.id.editText1);
        Button button = (Button) dlg.findViewById(R.id.imageView2);
        if ("0".equalsIgnoreCase(commentEnabled)) {
            LinearLayout lr = (LinearLayout) dlg.findViewById(R.id.lrEditPanel);
            lr.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }
        FrameLayout.LayoutParams params;
        // Width is half the screen; for example, on an 800-pixel-high screen "1" gives 400 minus
        // the converted 100 and other values give 200 minus the converted 20.
        if ("1".equalsIgnoreCase(commentEnabled)) {
            params = new FrameLayout.LayoutParams(
                    ((dm.widthPixels) * 2 / 4),
                    (dm.heightPixels) / 2 - Utils.convertDpeqvPix(_parent.getActivity(),
                            100));
        } else {
            params = new FrameLayout.LayoutParams(
                    ((dm.widthPixels) * 2 / 4),
                    (dm.heightPixels) / 4 - Utils.convertDpeqvPix(_parent.getActivity(),
                            20));
        }
        LinearLayout ln = (LinearLayout) dlg.findViewById(R.id.root2);
        ln.setLayoutParams(params);

        dlg.setCanceledOnTouchOutside(false);
        TextView textViewHeader = (TextView) dlg
                .findViewById(R.id.textViewHdr);
        Button btnCommentCancel = (Button) dlg.findViewById(R.id.imageView1);
        btnCommentCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If nothing in the comment dialog has focus, getCurrentFocus returns null;
                    // the resulting exception is caught and printed, so the dialog is still
                    // dismissed.
                    InputMethodManager inputManager = (InputMethodManager)
                            _parent.getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    // hide the keyboard before closing the comment dialog
                    inputManager.hideSoftInputFromWindow(dlg
                                    .getCurrentFocus().getWindowToken(),
                            0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dlg.dismiss();
            }
        });
        String comment = GenericDAO.getAllowedTripRangeMessage("BACKDATE", "TRIPSLA");
        textViewHeader.setText(comment);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves with the typed comment, then closes the comment dialog whether or not the
                // save succeeded; an empty comment only shows a toast and keeps it open.
                if (!StringUtil.isEmpty(tv.getText().toString())) {
                    if (MoistureReadingContainer().save(DateTextControl().getText().toString(), tv.getText().toString())) {
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                        resetContainer();
                        showLayoutView();
                        dismiss();
                    }
                    dlg.dismiss();
                } else {
                    Utils.showToast(_parent.getActivity(), "Comments are mandatory.");
                }
            }
        });
        dlg.show();
    }

    public void resetContainer() {
        _moistureReadingContainer = null;
    }

    DateTimePopup DatePickerControl_MM() {
        if (_datePickerControl_MM == null) {
            // Only the first call reads the minimum range, but the message is re-read and a new
            // popup is built each time, bound to the date field.
            minDateRange = GenericDAO.getAllowedMinDateRange("READDT");
        }
        String comment = GenericDAO.getAllowedMinDateRangeMessage("READDT");
        _datePickerControl_MM = new DateTimePopup(GetActivity(), DateTextControl(), false, minDateRange, comment);
        return _datePickerControl_MM;
    }

    @Override
    public void showMoistureReading() {
        resetContainer();
        DatePickerControl_MM().setDefaultSettings();
        showLayoutView();
    }
}
