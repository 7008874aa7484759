/*
 * Shows an editable note for a captured picture and hands the text back to the camera activity
 * that opened it. A list of preset note phrases is loaded once in the constructor; the macro
 * button appears only when that list has entries, and its picker appends the chosen phrase to the
 * text field. Saving calls setPictureNotes on CustomCameraActivity or CustomCameraActivity2,
 * whichever the parent is; every button ends by dismissing the dialog.
 */
package com.fenrotix.mitigation.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

public class PictureNotesDialog extends Dialog {

    private Activity _parent;
    private String _filePath;
    public EditText _etNotes;
    private Button _btnSave, _btnCancel, _btnMacro;
    /**
     * Preset phrases for the picker, fetched once at construction; null or empty keeps the macro
     * button hidden.
     */
    private String noteMacro[];
    private ImageView _imgSpToText;
    private CustomCameraActivity imgCapAct;
    private CustomCameraActivity2 imgCapAct2;
    private String _picGuid;
    /**
     * Stays null when the two-argument constructor is used.
     */
    private String _notesText;

    public PictureNotesDialog(Activity a, String fileNameWithPath, String notesText) {
        this(a, fileNameWithPath);
        _notesText = notesText;
    }

    public PictureNotesDialog(Activity a, String fileNameWithPath) {
        super(a);
        _parent = a;
        _filePath = fileNameWithPath;
        noteMacro = GenericDAO.getNoteMacro("LOSS_PICNOTE");
    }

    /**
     * initialize must run before the sizing and listener steps, because they use the views it
     * looks up.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Picture Notes");
        setContentView(R.layout.dialog_picnotes);
        initialize();
        setViewDialogScreen();
        attachListener();
        Utils.closeSoftKeyBoard(this, _etNotes);
        // The existing note is placed into the field only after the keyboard call and the view
        // lookups.
        _etNotes.setText(_notesText);
    }

    private void setViewDialogScreen() {
        TableRow tableRow = (TableRow) this.findViewById(R.id.tableRow2);
        DisplayMetrics dm = UIUtils.getDisplayMetrics(PictureNotesDialog.this._parent);
        // Integer halves of the screen, e.g. 1080x1920 pixels gives a 540x960 row.
        int width = dm.widthPixels / 2;
        int height = dm.heightPixels / 2;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        tableRow.setLayoutParams(params);
    }

    private void attachListener() {
        _btnSave.setOnClickListener(DialogBtn_OnClick);
        _btnCancel.setOnClickListener(DialogBtn_OnClick);
        _btnMacro.setOnClickListener(DialogBtn_OnClick);
        // The speech-to-text image is hidden unconditionally.
        _imgSpToText.setVisibility(View.GONE);

        _btnMacro.setVisibility(View.GONE);
        if (noteMacro != null && noteMacro.length > 0) {
            _btnMacro.setVisibility(View.VISIBLE);
        }
    }

    private View.OnClickListener DialogBtn_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all three buttons and tells them apart by identity.
            if (v == _btnSave) {
                if (_parent instanceof CustomCameraActivity) {
                    imgCapAct = (CustomCameraActivity) _parent;
                    if (imgCapAct != null) {
                        imgCapAct.setPictureNotes(PictureNotesDialog.this._etNotes.getText().toString());
                        PictureNotesDialog.this.closeDialog();
                    }
                } else if (_parent instanceof CustomCameraActivity2) {
                    imgCapAct2 = (CustomCameraActivity2) _parent;
                    if (imgCapAct2 != null) {
                        imgCapAct2.setPictureNotes(PictureNotesDialog.this._etNotes.getText().toString());
                        PictureNotesDialog.this.closeDialog();
                    }
                } else {
                    // A parent of any other type gets no notes, but the dialog still closes.
                    PictureNotesDialog.this.closeDialog();
                }
            } else if (v == _btnMacro) {
                // The view bound to btn_picdlg_clear1 opens the phrase picker rather than clearing
                // the text.
                showPickList(PictureNotesDialog.this._etNotes);
            } else {
                // Cancel, and any other view wired to this listener, closes without saving.
                PictureNotesDialog.this.closeDialog();
            }
        }
    };

    private void showPickList(final EditText et) {
        AlertDialog.Builder builder = new AlertDialog.Builder(_parent);
        builder.setItems(noteMacro, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Appends with no separator: text "A" plus chosen entry "B" becomes "AB".
                et.setText(et.getText() + noteMacro[which]);
            }
        });
        builder.show();
    }

    /**
     * Binds the views from dialog_picnotes, so it must run after setContentView.
     */
    private void initialize() {
        _etNotes = (EditText) findViewById(R.id.editPicNotes);
        _btnSave = (Button) findViewById(R.id.btn_picdlg_save1);
        _btnCancel = (Button) findViewById(R.id.btn_picdlg_cancel1);
        _btnMacro = (Button) findViewById(R.id.btn_picdlg_clear1);
        _imgSpToText = (ImageView) findViewById(R.id.imgSpToText);
    }

    protected void closeDialog() {
        this.dismiss();
    }
}
