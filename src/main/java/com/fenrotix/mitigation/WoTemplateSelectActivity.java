/*
 * Lists work-authorization form templates and opens the chosen one in QuickmenuTabActivity.
 * onCreate loads only signed templates when the REMOVEUNSIGNED extra is true, otherwise all
 * listable templates. If there are none, it shows a blocking dialog and returns before any view is
 * wired. Otherwise it builds the display names and then the adapter, whose setIcon picks each
 * row's status icon and records a completed flag per position in _completed. handleEvent reads the
 * flag for the tapped row and passes it on with the template's guid and name.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkFlowUtils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class WoTemplateSelectActivity extends Activity {
	
    private Button _btnHome;
    private ImageButton _btnBack;
    private Button _btnNext, _btnWkFlow;
    private Class _nextClass;
    private Class _prevClass;
    private ListView _lvTemplates;
    private String[] _templateNames;
    private ArrayList<WoAuthType> _alWoTemp;
    /**
     * Completion flag per list position, filled by setCompleted as rows render and read by
     * handleEvent.
     */
    private ArrayList<Boolean> _completed = new ArrayList<Boolean>();
    private ArrayList<WorkGroupItems> _alWgItems;
    private String _stepName;
    /**
     * True when the REMOVEUNSIGNED extra asks for signed templates only; it also makes every row
     * show as completed.
     */
    private boolean removeUnSigned;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Utils.scrollTitle(this);
        setContentView(R.layout.wotemplate);

        // A missing extras Bundle throws here, and the catch leaves removeUnSigned false, so the
        // full template list is used.
        try {
            removeUnSigned = getIntent().getExtras().getBoolean("REMOVEUNSIGNED");
        } catch (Exception e)
        {
        }
        // Both empty cases store this activity in CachedInfo._lastActivity and return before
        // setting up views; the dialog is not cancelable, so one of its buttons leads away from
        // this screen.
        if (removeUnSigned) {
            _alWoTemp = GenericDAO.getSignedTemplates();
            if (_alWoTemp == null || _alWoTemp.size() == 0) {
                CachedInfo._lastActivity = this;
                showConfirmPrompt1();
                return;
            }
        } else {
            _alWoTemp = GenericDAO.getWoAuthTemplatesForList();
            if (_alWoTemp == null || _alWoTemp.size() == 0) {
                CachedInfo._lastActivity = this;
                showConfirmPrompt();
                return;
            }
        }
        _btnHome = (Button) findViewById(R.id.Button01);
        _btnBack = (ImageButton) findViewById(R.id.back);
        _btnWkFlow = (Button) findViewById(R.id.Button03);
        _lvTemplates = (ListView) findViewById(R.id.ListView01);
        // wotemplate.xml, shared with the loss's Forms tab, starts gone the buttons that only this screen uses.
        for (int id : new int[]{R.id.Button01, R.id.back, R.id.Button03, R.id.ButtonNxt}) {
            findViewById(id).setVisibility(View.VISIBLE);
        }

        _btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.changeActivity(WoTemplateSelectActivity.this, HomeDrawerActivity.class);
            }
        });

        _btnWkFlow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new WorkflowDialog(WoTemplateSelectActivity.this).show();
            }
        });

        _btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.changeActivity(WoTemplateSelectActivity.this, FormSelectActivity.class);
            }
        });

        _btnNext = (Button) findViewById(R.id.ButtonNxt);
        _btnNext.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Without a _nextClass, Next goes to FpDefinitionActivity.
                if (_nextClass == null) {
                    Utils.changeActivity(WoTemplateSelectActivity.this, FpDefinitionActivity.class);
                } else {
                    Utils.changeActivity(WoTemplateSelectActivity.this, _nextClass);
                }
            }
        });
        // Must run before the adapter is built, since IconicAdapter hands _templateNames to its
        // superclass constructor.
        setTemplateNameData();
        _lvTemplates.setAdapter(new IconicAdapter());
        _lvTemplates.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                handleEvent(position);
            }
        });
        // The step name is WORKAUTHORIZATION when any value in WorkFlowUtils._wkFlowAndStep equals
        // it, otherwise SMARTITEMS.
        if (WorkFlowUtils._wkFlowAndStep.containsValue("WORKAUTHORIZATION")) {
            _stepName = "WORKAUTHORIZATION";
        } else {
            _stepName = "SMARTITEMS";
        }
    }

    /**
     * The completed flag comes from _completed, so it is the value setIcon computed when that row
     * was drawn.
     */
    private void handleEvent(int position) {
        WoAuthType auth = _alWoTemp.get(position);
        String guid = auth.get_guid_tx();
        String wo_name = auth.get_wo_name();
        String wo_auth_type = auth.get_wo_auth_type_id_nb();

        // WoTemplateActivity is the "Forms" tab of QuickmenuTabActivity.
        Intent intent = new Intent(this, QuickmenuTabActivity.class);
        Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._woAuthTabActivity));
        intent.putExtra("completed", _completed.get(position).booleanValue());
        intent.putExtra("woguid", guid);
        intent.putExtra("fromScreen", "WoTemplate");
        intent.putExtra("woname", wo_name);
        // These static values are set before startActivity so they are already in place when the
        // next screen starts.
        CachedInfo._woAuthIdNb = wo_auth_type;
        WoTemplateActivity._showSavedData = true;
        startActivity(intent);
        finish();
    }

    /**
     * Fills _templateNames at the same indexes as _alWoTemp, turning %26 back into &, so Water %26
     * Mold shows as Water & Mold; null names stay null.
     */
    private void setTemplateNameData() {
        int size = _alWoTemp.size();
        _templateNames = new String[size];
        for (int i = 0; i < size; i++) {
            WoAuthType auth = _alWoTemp.get(i);
            _templateNames[i] = auth.get_wo_name();
            if (_templateNames[i] != null)
                _templateNames[i] = _templateNames[i].replaceAll("%26", "&");
        }
    }

    class IconicAdapter extends ArrayAdapter {

        IconicAdapter() {
            super(WoTemplateSelectActivity.this, R.layout.wotemplateselectrow,
                    _templateNames);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and the second icon is always hidden.
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.wotemplateselectrow, parent,
                    false);
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(_templateNames[position]);

            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            ImageView icon2 = (ImageView) row.findViewById(R.id.icon2);
            icon2.setVisibility(View.GONE);
            setIcon(icon, position, icon2);

            return (row);
        }

        private void setIcon(ImageView icon, int position, ImageView icon2) {
            String woAuthGuid = _alWoTemp.get(position)
                    .get_guid_tx();
            // In signed-only mode every row is shown and flagged as completed without asking
            // GenericDAO.
            if (removeUnSigned) {
                icon.setImageResource(R.drawable.completed);
                setCompleted(position, true);
            } else {

                icon2.setVisibility(View.GONE);

                boolean _isformEmailed = GenericDAO.isFormEmailed(woAuthGuid, CachedInfo._lossId);
                boolean _isSignatureCompleted = GenericDAO
                        .allSignaturesCompleted(woAuthGuid);
                // A form that was emailed but still lacks signatures shows emailsig even if its
                // authorization is completed; otherwise the icon is completed or incomplete,
                // following isWorkAuthorizationCompleted.
                if (_isformEmailed && !_isSignatureCompleted) {
                    icon.setImageResource(R.drawable.emailsig);
                } else if (isAuthorizationCompleted(woAuthGuid)) {
                    icon.setImageResource(R.drawable.completed);
                } else {
                    icon.setImageResource(R.drawable.incomplete);
                }

                // this is for enabling and disabling form
                if (isAuthorizationCompleted(woAuthGuid)) {
                    setCompleted(position, true);
                } else {
                    setCompleted(position, false);
                }

            }
        }

        // Rows may be rendered more than once or out of order, so keep the flag at the row's position
        private void setCompleted(int position, boolean completed) {
            // Example: with _completed empty and position 3, indexes 0 to 3 are padded with false,
            // then index 3 is set.
            while (_completed.size() <= position) {
                _completed.add(false);
            }
            _completed.set(position, completed);
        }

        private boolean isAuthorizationCompleted(String guid) {
            return GenericDAO.isWorkAuthorizationCompleted(guid);
        }

    }

    /**
     * Shown when signed-only mode finds no templates; OK and Cancel both return to
     * FormSelectActivity.
     */
    private void showConfirmPrompt1() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("No signed form(s) found").setTitle("Warning!!");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The positive listener is called with BUTTON_POSITIVE, so this case is the one
                // that runs.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Utils.changeActivity(WoTemplateSelectActivity.this, FormSelectActivity.class);
                        break;
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.changeActivity(WoTemplateSelectActivity.this, FormSelectActivity.class);
            }
        });
        builder.setCancelable(false);
        builder.show();

    }

    /**
     * Shown when no templates exist; OK opens TabsFragmentActivity with the tab extra set to
     * Downloads, and Cancel returns to FormSelectActivity.
     */
    private void showConfirmPrompt() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(
                "Forms not found.\n Go to Download to get Work Authorization")
                .setTitle("Warning!!");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Utils.changeActivity(WoTemplateSelectActivity.this, new Intent(WoTemplateSelectActivity.this, TabsFragmentActivity.class).putExtra("tab", "Downloads"));
                        break;
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Utils.changeActivity(WoTemplateSelectActivity.this, FormSelectActivity.class);
            }
        });
        builder.setCancelable(false);
        builder.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes to FormSelectActivity and consumes the event; other keys return false
        // without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.changeActivity(this, FormSelectActivity.class);
            return true;
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
