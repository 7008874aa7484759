/*
 * A dialog with a text field. Save sends the field's text to the listener and dismisses; Cancel
 * dismisses without calling the listener.
 */
package com.fenrotix.mitigation.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenrotix.mitigation.R;

public class TextPickerDialog extends Dialog {

    private OnTextChangedListener mListener;
    private EditText _tvText;

    private Button _btnCancel;
    private Button _btnDone;

    public interface OnTextChangedListener {
        void textChanged(String value);
    }


    /**
     * The listener is stored for the Save button and is called only from there.
     */
    public TextPickerDialog(Context context, OnTextChangedListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notespopupcustompricing);
        _tvText = (EditText) findViewById(R.id.editNotes);
        _btnDone = (Button) findViewById(R.id.btnSave);
        _btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the text as typed, which may be an empty string; mListener must be
                // non-null.
                mListener.textChanged(_tvText.getText().toString());
                dismiss();

            }
        });
        _btnCancel = (Button) findViewById(R.id.btnCancel);
        _btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });


    }

}
