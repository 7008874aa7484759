/*
 * Keypad dialog that builds an entry in a shared StringBuilder and mirrors it into an EditText and
 * the dialog title. Digit keys append their label. Letter keys append one letter or a two-letter
 * code, and once the text ends in C, W, P, F or V, every key except Close and Erase is ignored. C,
 * F and P are enabled only when GenericDAO finds a dry area for the area guid, and W also needs
 * walls. Close, in a dry area, asks GenericDAO for a quantity from the text, rounds it and writes
 * it into the second EditText before dismissing.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.WorksheetActivity;
import com.fenrotix.mitigation.beans.FloorObjectWalls;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class CalculatorPopup extends Dialog implements View.OnClickListener {
    private Button _btn0, _btn1, _btn2, _btn3, _btn4, _btn5, _btn6, _btn7, _btn8, _btn9;
    private Button _btnC, _btnF, _btnV, _btnPc, _btnFp, _btnWc;
    private Button _btnP, _btnW, _btnErase, _btnClose;
    private EditText _etText, _relativeEditText;

    /**
     * Starts as the caller's builder; Erase swaps in a new one, after which the caller's builder
     * no longer receives keys.
     */
    private StringBuilder _sb;
    WorksheetActivity _context;
    private String _areaGuid;

    /**
     * Delegates with the worksheet's activity and area guid, then keeps the worksheet itself in
     * _context.
     */
    public CalculatorPopup(WorksheetActivity context, StringBuilder sb, EditText etText, EditText rel) {
        this(context.getActivity(), sb, etText, rel, context._areaGuid);
        this._context = context;
    }

    /** The same keypad for an Activity host; areaGuid is the area whose quantities Close looks up. */
    public CalculatorPopup(Activity context, StringBuilder sb, EditText etText, EditText rel, String areaGuid) {
        super(context);
        this._areaGuid = areaGuid;
        this._sb = sb;
        this._etText = etText;
        this._relativeEditText = rel;
        // The field is cleared first, so an empty string is appended and the builder keeps the
        // caller's text; with "12" in the builder the field shows empty, and pressing 3 then shows
        // "123".
        this._etText.setText("");
        this._sb.append(this._etText.getText().toString());
        setTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.worksheetcalculator);
        initializeButtons();
        attachListeners();
    }


    /**
     * Close is exempt; for any other key, text such as "12F" returns true and blocks the entry.
     */
    private boolean isShouldStopEntries(View v, String strText) {
        if (v == _btnClose)
            return false;
        if (strText.endsWith("C") || strText.endsWith("W") || strText.endsWith("P") || strText.endsWith("F") || strText.endsWith("V"))
            return true;
        else
            return false;
    }

    @Override
    public void onClick(View v) {
        // Close is checked first so it works even after the entry is stopped; outside a dry area
        // it only dismisses.
        if (v == _btnClose) {
            if (isDryArea()) {
                final String areaGuid = _areaGuid;
                float flq = GenericDAO.getAttQty(_etText.getText().toString(), areaGuid);
                int nResult = Utils.roundUpFloorAndCeiling(flq);
                _relativeEditText.setText(String.valueOf(nResult));
            }
            dismiss();
            return;
        }

        // Erase is handled before the stop check, so it clears a stopped entry too.
        if (v == _btnErase) {
            _sb = new StringBuilder();
            _etText.setText(_sb.toString());
            setTitle();
            return;
        }

        // Every view registered with this listener is a Button, so the cast holds.
        final Button btn = (Button) v;
        final String strText = _etText.getText().toString();
        if (isShouldStopEntries(v, strText))
            return;

        if (btn == _btnC) {
            _sb.append("C");
            _etText.setText(_sb.toString());
            setTitle();
            return;

        } else if (btn == _btnF) {
            _sb.append("F");
            _etText.setText(_sb.toString());
            setTitle();
            return;

        } else if (btn == _btnP) {
            _sb.append("P");
            _etText.setText(_sb.toString());
            setTitle();
            return;

        } else if (btn == _btnW) {
            _sb.append("W");
            _etText.setText(_sb.toString());
            setTitle();
            return;
        } else if (btn == _btnFp) {
            // Each two-letter code ends in a stop letter, so the entry stops right after it.
            _sb.append("PF");
            _etText.setText(_sb.toString());
            setTitle();
            return;
        } else if (btn == _btnPc) {
            _sb.append("PC");
            _etText.setText(_sb.toString());
            setTitle();
            return;
        } else if (btn == _btnWc) {
            _sb.append("WC");
            _etText.setText(_sb.toString());
            setTitle();
            return;
        } else if (btn == _btnV) {
            _sb.append("V");
            _etText.setText(_sb.toString());
            setTitle();
            return;
        }

        // Digits append the key's own label, and the caret moves to the end of the new text.
        _sb.append(btn.getText());
        _etText.setText(_sb.toString());
        _etText.setSelection(_etText.getText().toString().length());
        setTitle();
    }

    private void setTitle() {
        setTitle(_etText.getText().toString());
    }


    private void initializeButtons() {
        _btn0 = (Button) findViewById(R.id.Button0);
        _btn1 = (Button) findViewById(R.id.Button1);
        _btn2 = (Button) findViewById(R.id.Button2);
        _btn3 = (Button) findViewById(R.id.Button3);
        _btn4 = (Button) findViewById(R.id.Button4);
        _btn5 = (Button) findViewById(R.id.Button5);
        _btn6 = (Button) findViewById(R.id.Button6);
        _btn7 = (Button) findViewById(R.id.Button7);
        _btn8 = (Button) findViewById(R.id.Button8);
        _btn9 = (Button) findViewById(R.id.Button9);
        _btnC = (Button) findViewById(R.id.ButtonC);
        _btnF = (Button) findViewById(R.id.ButtonF);
        _btnP = (Button) findViewById(R.id.ButtonP);
        _btnW = (Button) findViewById(R.id.ButtonW);
        _btnErase = (Button) findViewById(R.id.ButtonErase);
        _btnClose = (Button) findViewById(R.id.ButtonCalcClose);

        // Each of these checks is a GenericDAO lookup, made once as the dialog is created.
        boolean isDryArea = isDryArea();
        _btnC.setEnabled(isDryArea);
        _btnF.setEnabled(isDryArea);
        _btnP.setEnabled(isDryArea);

        if (isDryArea && hasWalls()) {
            _btnW.setEnabled(true);
        } else
            _btnW.setEnabled(false);

        // These four are looked up after the enable checks and get no enable call here.
        _btnFp = (Button) findViewById(R.id.ButtonFP);
        _btnPc = (Button) findViewById(R.id.ButtonCP);
        _btnWc = (Button) findViewById(R.id.ButtonWC);
        _btnV = (Button) findViewById(R.id.ButtonCft);
        // worksheetcalculator.xml, shared with calculators that do not wire them, starts these gone.
        for (Button b : new Button[]{_btnFp, _btnPc, _btnWc, _btnV}) b.setVisibility(View.VISIBLE);
    }

    private boolean isDryArea() {
        // A dry area exists when GenericDAO returns any non-null record for the guid.
        return GenericDAO.getDryArea(_areaGuid, "1") != null;
    }

    /**
     * True only when GenericDAO returns at least one wall for the area.
     */
    private boolean hasWalls() {
        boolean isWall = false;
        ArrayList<FloorObjectWalls> alWalls = GenericDAO.getFloorObjectWalls(_areaGuid, "1");
        if (alWalls != null && alWalls.size() > 0)
            isWall = true;
        return isWall;
    }

    private void attachListeners() {
        _btn0.setOnClickListener(this);
        _btn1.setOnClickListener(this);
        _btn2.setOnClickListener(this);
        _btn3.setOnClickListener(this);
        _btn4.setOnClickListener(this);
        _btn5.setOnClickListener(this);
        _btn6.setOnClickListener(this);
        _btn7.setOnClickListener(this);
        _btn8.setOnClickListener(this);
        _btn9.setOnClickListener(this);
        _btnC.setOnClickListener(this);
        _btnF.setOnClickListener(this);
        _btnP.setOnClickListener(this);
        _btnW.setOnClickListener(this);
        _btnErase.setOnClickListener(this);
        _btnClose.setOnClickListener(this);
        _btnFp.setOnClickListener(this);
        _btnPc.setOnClickListener(this);
        _btnWc.setOnClickListener(this);
        _btnV.setOnClickListener(this);
    }
}
