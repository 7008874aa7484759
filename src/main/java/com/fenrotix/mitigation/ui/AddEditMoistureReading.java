/*
 * Shows a dialog for adding moisture readings linked to one reading field. The constructor sets
 * the content view, sizes the window, finds the buttons, wires a shared click listener, and asks a
 * MoisReadingDialogContainer to populate itself from the reading field and load its layouts into
 * the dialog's container. Save delegates to that container. On success the dialog closes and the
 * activity's moisture reading fragment redraws. The container, created lazily and kept once, holds
 * the dialog's editing state across populate, add-row and save.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenrotix.mitigation.MitigationReadingActivity;
import com.fenrotix.mitigation.MoistureReadingFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.MoistureReadingreportLayout;
import com.fenrotix.mitigation.util.UIUtils;

public class AddEditMoistureReading extends Dialog {

    /**
     * A second hierarchy inflated from the dialog layout, separate from the content view. It is
     * used for the heading lookup and handed to the container.
     */
    private View _rootView;
    private Activity _parent;
    private Button _newReadingControl, _closeControl, _saveReadingControl;
    private LinearLayout _layoutViewControl;
    private LinearLayout _headingContainer;
    MoisReadingDialogContainer _moisReadDlgContainer;
    private EditText _readingControl;
    private MoistureReading _readingRow;
    private String _emcVal;
    private MoistureReadingreportLayout _moisReadingLayout;

    private View rootView() {
        return _rootView;
    }

    private Activity GetActivity() {
        return _parent;
    }

    public MoistureReading readingRow() {
        return _readingRow;
    }

    public String emcVal() {
        return _emcVal;
    }

    public MoistureReadingreportLayout moistureLayout() {
        return _moisReadingLayout;
    }

    /**
     * The context must be an Activity because of the cast. setContentView must run before
     * initialize, or the findViewById lookups return null.
     */
    public AddEditMoistureReading(Context context, EditText readingControl,
                                  MoistureReading readingRow,
                                  MoistureReadingreportLayout layout, String emcVal) {
        super(context);
        _parent = (Activity) context;
        _readingControl = readingControl;
        _readingRow = readingRow;
        _emcVal = emcVal;
        _moisReadingLayout = layout;
        setTitle("Add Reading");
        setContentView(R.layout.dlg_moisupdate);
        LayoutInflater li = GetActivity().getLayoutInflater();
        _rootView = li.inflate(R.layout.dlg_moisupdate, null);
        setDialogParams();
        initialize();
        attachListener();
        showLayoutView();
    }

    private void attachListener() {
        saveControl().setOnClickListener(Button_OnClick);
        closeControl().setOnClickListener(Button_OnClick);
        newReadingControl().setOnClickListener(Button_OnClick);
    }

    private void initialize() {
        parentLayoutControl();
        saveControl();
        closeControl();
        newReadingControl();
    }

    /**
     * The button getters look up their view on first use and cache it. initialize calls them early
     * so the listeners attach to resolved buttons.
     */
    private Button newReadingControl() {
        if (_newReadingControl == null) {
            _newReadingControl = (Button) findViewById(R.id.btnNewReading);
        }
        return _newReadingControl;
    }

    private Button closeControl() {
        if (_closeControl == null) {
            _closeControl = (Button) findViewById(R.id.btnCloseControl);
        }
        return _closeControl;
    }

    private Button saveControl() {
        if (_saveReadingControl == null) {
            _saveReadingControl = (Button) findViewById(R.id.btnSaveControl);
        }
        return _saveReadingControl;
    }

    /**
     * The window is half the screen width (for example 1200px gives 600px), full height, and
     * centred. It keeps its default attributes when no display metrics are available.
     */
    private void setDialogParams() {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics dm = UIUtils.getDisplayMetrics(GetActivity());
        if (dm != null) {
            lp.width = dm.widthPixels / 2;
            lp.height = WindowManager.LayoutParams.FILL_PARENT;
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            getWindow().setAttributes(lp);
        }
    }

    private LinearLayout parentLayoutControl() {
        if (_layoutViewControl == null) {
            _layoutViewControl = (LinearLayout) findViewById(R.id.readingdlgContainer);
        }
        return _layoutViewControl;
    }

    private void showLayoutView() {
        populateLayout();
    }

    private void populateLayout() {
        moisDialogContainer().populate(_readingControl);
        moisDialogContainer().loadLayouts(parentLayoutControl());
    }

    private LinearLayout moistureContainerHeader() {
        if (_headingContainer == null) {
            _headingContainer = (LinearLayout) rootView().findViewById(R.id.headingContainer);
        }
        return _headingContainer;
    }

    /**
     * Created on first call and reused, so rows added later and the final save act on the same
     * container.
     */
    public MoisReadingDialogContainer moisDialogContainer() {
        if (_moisReadDlgContainer == null) {
            _moisReadDlgContainer = new MoisReadingDialogContainer(GetActivity(), this,
                    rootView());
        }
        return _moisReadDlgContainer;
    }

    /**
     * Any click that is not on Save or Close is treated as the new-reading button.
     */
    private Button.OnClickListener Button_OnClick = new Button.OnClickListener() {
        public void onClick(View v) {
            if (v == saveControl()) {
                saveReading();
            } else if (v == closeControl()) {
                closeDialog();
            } else {
                addNewRow();
            }
        }
    };

    protected void addNewRow() {
        moisDialogContainer().addLayout(parentLayoutControl(), null);
    }

    /**
     * If save reports false, the dialog stays open with its entries. On success the fragment in
     * fragment_container is looked up, cast, and told to redisplay readings.
     */
    protected void saveReading() {
        if (moisDialogContainer().save()) {
            closeDialog();
            MitigationReadingActivity activity = (MitigationReadingActivity) GetActivity();
            if (activity != null) {
                MoistureReadingFragment frag = (MoistureReadingFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_container);
                if (frag != null) {
                    frag.showMoistureReading();
                }
            }
        }
    }

    /**
     * Cancels first, which notifies any cancel listener, then dismisses the window.
     */
    protected void closeDialog() {
        cancel();
        dismiss();
    }

}
