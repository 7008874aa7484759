/*
 * Lists the work-authorization signatures of one work order and lets the user capture the ones
 * still missing. onCreate reads the html, woguid and completed extras, loads the signatures
 * through GenericDAO, and returns straight to QuickmenuTabActivity when every signature already
 * exists; otherwise each row shows a completed or incomplete icon. Tapping a missing signature
 * hands the extras to DrawActivity, while an existing one only shows a toast. isSignatureCreated
 * reads the shared _signId field, so every caller sets _signId to a row's guid just before calling
 * it.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.SignatureType;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class SigCapActivity extends ListActivity {

    private String _html, _fileName, _signId, _woGuid, _signName;
    /**
     * Passed through unchanged to DrawActivity and QuickmenuTabActivity; false when the extra is
     * missing.
     */
    private boolean _completed;
    ArrayList<SignatureType> alSignatures;
    private String[] _items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _html = this.getIntent().getExtras().getString("html");

        _woGuid = this.getIntent().getExtras().getString("woguid");
        _completed=this.getIntent().getExtras().getBoolean("completed");
        setTitle("Work Auth Signature::"+CachedInfo._lossName);
        // Must run before isAllSignaturesTaken and the adapter, both of which read alSignatures
        // and _items.
        setListValues();
        // An exception from the completeness check is only printed, and the list is still shown.
        try {
            if (isAllSignaturesTaken()) {
                moveBack();
                return;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Utils.scrollTitle(this);

        setListAdapter(new IconicAdapter());
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position,
                                long id) {
        handleEvent(position);

    }

    private void handleEvent(int pos) {

        // Sets _signId from the tapped row before isSignatureCreated reads it; the value left by
        // icon rendering belongs to whichever row was drawn last.
        SignatureType sigType = alSignatures.get(pos);
        _signId = sigType.get_guidText();
        _signName = sigType.get_signName();

        if (!isSignatureCreated()) {
            switchToDrawActivity();
        } else {
            Utils.showToast(this, "Signature can't be edited",Toast.LENGTH_LONG);
            return;
        }

    }

    /**
     * Resolves the work-order signature guid from _signId and _woGuid, then treats a non-empty
     * result from isSignatureExists as an existing signature.
     */
    private boolean isSignatureCreated() {
        return !StringUtil.isEmpty(GenericDAO.isSignatureExists(GenericDAO
                .getWoTypeGuid(_signId, _woGuid)));
    }

    /**
     * Copies each signature's name into _items in the same order as alSignatures, so one list
     * position indexes both alike.
     */
    private void setListValues() {
        alSignatures = GenericDAO.getWoAuthSignatures(_woGuid);
        int size = alSignatures.size();
        _items = new String[size];
        for (int i = 0; i < size; i++) {
            SignatureType sigType = alSignatures.get(i);
            _items[i] = sigType.get_signName();
        }
    }

    private void switchToDrawActivity() {

        Intent i = new Intent(this, DrawActivity.class);
        i.putExtra("html", _html);
        i.putExtra("filename", _fileName);
        i.putExtra("signid", _signId);
        i.putExtra("signname", _signName);
        i.putExtra("woguid", _woGuid);
        i.putExtra("completed",_completed);
        startActivity(i);
        finish();
    }

    class IconicAdapter extends ArrayAdapter {
        IconicAdapter() {
            super(SigCapActivity.this, R.layout.row, _items);
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.row, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(_items[position]);

            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            setIcon(icon, position);
            return (row);
        }

        private void setIcon(ImageView icon, int index) {

            // Overwrites the shared _signId as a side effect of drawing a row.
            SignatureType sigType = alSignatures.get(index);
            _signId = sigType.get_guidText();

            if (isSignatureCreated()) {
                icon.setImageResource(R.drawable.completed);
            } else {
                icon.setImageResource(R.drawable.incomplete);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed in both branches; other keys return false without calling the
        // superclass handler.
        boolean retValue = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isAllSignaturesTaken()) {
                moveBack();
            } else {
                showConfirmPrompt();
            }
            retValue = true;

        }
        return retValue;

    }

    private void showConfirmPrompt() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                SigCapActivity.this);
        builder.setMessage("All signatures have not been taken!! Closing this form will mark the work authorization as completed, Continue?");
        builder.setTitle("Warning!!");
        // OK returns through moveBack; the Cancel listener does nothing, so the user stays on this
        // list.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    moveBack();
                }
            }
        });
        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    private void moveBack() {
        // WoTemplateActivity is the "Forms" tab of QuickmenuTabActivity.
        Intent i = new Intent(this, QuickmenuTabActivity.class);
        // Stores the work-auth tab index as a string under QUICKMENUINDEX before starting
        // QuickmenuTabActivity with the woguid and completed extras.
        Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._woAuthTabActivity));
        i.putExtra("woguid", _woGuid);
        i.putExtra("completed",_completed);
        startActivity(i);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration conf) {
        super.onConfigurationChanged(conf);
    }

    /**
     * Counts existing signatures, setting _signId for each in turn; for example three signatures
     * with two captured give count 2, which differs from size 3, so the result is false.
     */
    private boolean isAllSignaturesTaken() {
        int size = alSignatures.size();
        // An empty signature list counts as complete
        if (size == 0) {
            return true;
        }
        int count = 0;

        for (SignatureType type : alSignatures) {
            _signId = type.get_guidText();
            if (isSignatureCreated()) {
                count++;
            }
        }
        if (size != count) {
            return false;
        }
        return true;
    }
}
