/*
 * Full-screen dialog for editing one note's text, with a macro picker that replaces the text. The
 * three-argument constructor reports only the text on Done. The four-argument one also carries a
 * PadInformation, whose public and send-to-Xact flags are shown as check boxes and written to
 * PAD_INFORMATION on Done before the text is passed back. Notes in an external category open
 * read-only, with no way to save them.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.LossNotesActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.PadInformation;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.beans.NotesManager;
import com.fenrotix.mitigation.util.data.NotesDAO;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

public class NotesPopupDialog extends Dialog {

    private Button _btnMacro;
    private EditText _tvText;
    private String _previousText;
    private Button _btnDone;
    private Button _btnCancel;
    private Context _ct;
    private Activity _act;
    private String[] _ntsMacroData;
    private PadInformation padInfo;
    private OnTextChangedListener mListener;
    private OnTextChangedListener1 mListener1;
    private CheckBox _cbPublic;
    private CheckBox _cbSendToXact;

    public NotesPopupDialog(Context context, OnTextChangedListener l, String prevText) {
        super(context);
        _ct = context;
        // The context must be an Activity; the cast throws ClassCastException otherwise.
        _act = (Activity) context;
        mListener = l;
        _previousText = prevText;

    }

	public NotesPopupDialog(Context context, OnTextChangedListener1 l, String prevText , PadInformation padInfo) {
		super(context);
		_ct = context;
		_act = (Activity) context;
		mListener1 = l;
		_previousText = prevText;
        this.padInfo = padInfo;
	}

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notespopupdialog);

        // The window is stretched to fill the screen in both directions after the content is set.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        _ntsMacroData = GenericDAO.getNoteMacro("LOSS_LOSSNOTE");

        final String type = padInfo != null ? padInfo.get_categoryType() : null;
        // Notes outside the external system categories, and text opened without pad information,
        // count as moisture notes and can be edited. Others are shown read-only, with Done, Public
        // and the share box hidden.
        final boolean isMoisture = padInfo == null || !NotesManager.isExternalNoteCategory(type);

        boolean isXaLoss = GenericDAO.isXaLoss(CachedInfo._lossId);

        // Send to Xact is shown only for moisture notes with pad information on a loss where
        // isXaLoss holds.
        final boolean displaySendToXact = (isXaLoss && isMoisture && padInfo != null) ? true : false;

        _cbSendToXact = (CheckBox) findViewById(R.id.checkBoxSendToXact);
        // INVISIBLE hides the box but keeps its space in the layout, unlike the GONE used for the
        // public box.
        _cbSendToXact.setVisibility(displaySendToXact ? View.VISIBLE : View.INVISIBLE);
        // Checked when the stored value is TRUE or 1 in any case; the save later writes true or
        // false.
        boolean sendToXact = (padInfo != null && ("TRUE".equalsIgnoreCase(padInfo.get_sendToXact()) || "1".equalsIgnoreCase(padInfo.get_sendToXact())))
                ? true : false;
        _cbSendToXact.setChecked(sendToXact);

        _cbPublic = (CheckBox) findViewById(R.id.checkBoxPublic);
        // Checked only when the visibility code is PB, in any case.
        _cbPublic.setChecked((padInfo != null && "PB".equalsIgnoreCase(padInfo.get_visibilityCode())) ? true : false);

        _cbPublic.setVisibility(!isMoisture || padInfo == null ? View.GONE : View.VISIBLE);

        // A null macro array counts as 0, which removes the macro button.
        int count = _ntsMacroData != null ? _ntsMacroData.length : 0;
        int ntsMacroVisibility = count > 0 ? View.VISIBLE : View.GONE;

        _btnMacro = (Button) findViewById(R.id.ButtonMacro);
        _btnMacro.setVisibility(ntsMacroVisibility);

        _tvText = (EditText) findViewById(R.id.txtData);
        _tvText.setText(_previousText);

        // In read-only mode TYPE_NULL keeps the soft keyboard from typing, the text stays
        // selectable, and a key listener that always returns true swallows hardware keys.
        if (!isMoisture) {
            _tvText.setInputType(InputType.TYPE_NULL);
            _tvText.setTextIsSelectable(true);
            _tvText.setOnKeyListener((v, keyCode, event) -> true);
        }

        Utils.openKeyBoard(_act);

        _btnDone = (Button) findViewById(R.id.btnDone);
        // With pad information the flags are saved before the listener and the list refresh run. A
        // failed save is only logged and the rest still happens. Without it only the text goes to
        // the three-argument constructor's listener. The list is refreshed on a LossNotesActivity.
        _btnDone.setOnClickListener(v -> {
            if (mListener1 != null) {
                updateXactAndPb();
                mListener1.textChanged(_tvText.getText().toString(),padInfo);
            } else {
                mListener.textChanged(_tvText.getText().toString());
            }
            Utils.closeKeyBoard(_act, _btnDone);
            NotesPopupDialog.this.dismiss();
            if (_act instanceof LossNotesActivity)
                ((LossNotesActivity) _act).setListAdapter(type);
        });
        // Read-only notes lose Done, so Cancel is the only button that closes them.
        _btnDone.setVisibility(!isMoisture ? View.GONE : View.VISIBLE);

        _btnCancel = (Button) findViewById(R.id.ButtonCancel);
        _btnCancel.setOnClickListener(v -> {
            Utils.closeKeyBoard(_act, _btnCancel);
            NotesPopupDialog.this.dismiss();
        });
        _btnMacro.setOnClickListener(v -> showPickList(_tvText));

        TextView tv = (TextView)findViewById(R.id.noteHeading);

        if(!isMoisture){
            tv.setText("");
        }

        CheckBox chbx = (CheckBox)findViewById(R.id.shareWithProAssist);
        if(!isMoisture) {
            chbx.setVisibility(View.GONE);
            // The heading takes weight 2 in its table row, using the room left by the hidden share
            // box.
            tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.MATCH_PARENT,2));
        }
    }

    /**
     * Writes the public box as PB or PV, the send box as true or false, and DIRTY as 1 to the
     * PAD_INFORMATION row whose GUID_TX matches the pad's guid. The send box's state is written
     * even when the box is hidden, so it keeps the value loaded from padInfo.
     */
    private void updateXactAndPb() {

        String pbValue = _cbPublic.isChecked() ? "PB" : "PV";
        String sendToXactValue = _cbSendToXact.isChecked() ? "true" : "false";
        ContentValues cv = new ContentValues();
        cv.put("VISIBILITY_CD", pbValue);
        cv.put("SENDTOXACT", sendToXactValue);
        cv.put("DIRTY", 1);
        try {
            DBInitializer.getDbHelper().updateRowsWithArgs("PAD_INFORMATION", cv, "GUID_TX = ?", padInfo.get_guid());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void showPickList(final EditText text) {
        AlertDialog.Builder build = new AlertDialog.Builder(_ct);
        build.setItems(_ntsMacroData, (dialog, which) -> {
            // The chosen macro replaces the whole text rather than being added to it.
            text.setText(_ntsMacroData[which]);
        });
        build.show();
    }

    /**
     * Called by Done with the text when the three-argument constructor was used.
     */
    public interface OnTextChangedListener {
        void textChanged(String s);
    }

    /**
     * Called by Done with the text and the same PadInformation given to the constructor.
     */
    public interface OnTextChangedListener1 {
        void textChanged(String s, PadInformation padInfo);
    }
}
