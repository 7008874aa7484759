/*
 * A title-less dialog holding a spinner. Done passes the spinner's selected position, as a string,
 * to the listener and then dismisses. Cancel dismisses without calling the listener.
 */
package com.fenrotix.mitigation.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;

import com.fenrotix.mitigation.R;

public class SizePickerDialog extends Dialog {

    private OnValueChangedListener mListener;
    private Spinner _spinner;
    private Button _btnCancel;
    private Button _btnDone;

    private String[] _values = {"3", "4", "5", "6", "7"};


    /**
     * Receives the value chosen with Done; Cancel never calls it.
     */
    public interface OnValueChangedListener {
        void valueChanged(String value);
    }


    public SizePickerDialog(Context context, OnValueChangedListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sizepicker);
        _spinner = (Spinner) findViewById(R.id.Spinner01);
        _btnDone = (Button) findViewById(R.id.btnSizeScrDone);
        _btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is the zero-based position, not the item text, so the first row reports
                // "0"; mListener must be non-null here.
                int val = _spinner.getSelectedItemPosition();
                mListener.valueChanged(String.valueOf(val));
                dismiss();

            }
        });
        _btnCancel = (Button) findViewById(R.id.ButtonCancel);
        _btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });


    }

}
