/*
 * Edits three equipment text values shown beside read-only Area, Peri, Air Max and Air Min labels.
 * Constructor arguments wait in fields until onCreate binds the views and fills them. Done hands
 * the three edited strings to the listener and dismisses; Close dismisses without calling it.
 */
package com.fenrotix.mitigation.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrotix.mitigation.R;

@SuppressWarnings("unused")
public class EqpPopupDialog extends Dialog {

    /**
     * Values arrive in the order of the _tvObst, _tvAct and _tvNotes fields.
     */
    public interface OnTextChangedListener {
        void valuesChanged(String s1, String s2, String s3);
    }

    private Button _btnDone;
    private EditText _tvObst;
    private EditText _tvAct;
    private EditText _tvNotes;
    private String _obst;
    private String _act;
    private String _notes;
    private String _area;
    private String _peri;
    private String _airMax;
    private String _airMin;
    private TextView _tvAirMax;
    private TextView _tvAirMin;
    private TextView _tvArea;
    private TextView _tvPeri;
    private OnTextChangedListener mListener;
    private Button _btnClose;
    private Button _btnNoteMacro;


    /**
     * The views do not exist yet, so values are only stored; perm feeds the Peri label.
     */
    public EqpPopupDialog(Context context,
                          OnTextChangedListener iTextChanged, String _obst, String _act,
                          String _notes, String area, String perm, String airMax, String airMin) {
        super(context, R.style.AlertDialogCustom);
        this.mListener = iTextChanged;
        this._act = _act;
        this._obst = _obst;
        this._notes = _notes;
        this._area = area;
        this._peri = perm;
        this._airMax = airMax;
        this._airMin = airMin;
    }

    /**
     * Must run after the findViewById calls in onCreate. String concatenation turns a null value
     * into the text null, e.g. Area:null.
     */
    private void setDefaultText() {
        _tvObst.setText(this._obst);
        _tvAct.setText(this._act);
        _tvNotes.setText(this._notes);

        _tvArea.setText("Area:" + this._area);
        _tvPeri.setText("Peri:" + this._peri);
        _tvAirMax.setText("Air Max:" + this._airMax);
        _tvAirMin.setText("Air Min:" + this._airMin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView for the title bar to be dropped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.eqpmodifypopup);

        _tvObst = (EditText) findViewById(R.id.EditTextEqpObst);
        _tvAct = (EditText) findViewById(R.id.EditTextEqpActual);
        _tvNotes = (EditText) findViewById(R.id.EditTextEqpNotes);


        _tvArea = (TextView) findViewById(R.id.TextViewArea);
        _tvPeri = (TextView) findViewById(R.id.TextViewPeri);
        _tvAirMax = (TextView) findViewById(R.id.TextViewAirMax);
        _tvAirMin = (TextView) findViewById(R.id.TextViewAirMin);


        _btnDone = (Button) findViewById(R.id.ButtonEqpPopSave);

        setDefaultText();
        _btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mListener must be non-null; the constructor accepts null, and this call would
                // then throw NullPointerException.
                mListener.valuesChanged(_tvObst.getText().toString(), _tvAct.getText().toString(), _tvNotes.getText().toString());
                dismiss();
            }
        });

        _btnClose = (Button) findViewById(R.id.ButtonEqpPopupClose);
        _btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        _btnNoteMacro = (Button) findViewById(R.id.ButtonEqpPopupMacro);

        // The macro button is hidden and gets no click listener.
        _btnNoteMacro.setVisibility(View.GONE);

    }
}
