/*
 * Lists the smart forms, minus those tied to a module subscription, and opens the data-capture
 * screen for the one tapped. onCreate loads the forms. If there are none it shows only a blocking
 * prompt that leads to downloads or back; otherwise it wires the navigation buttons and calls
 * setListData, which fills the parallel forms array and the list adapter. Tapping a regular form
 * goes straight to SmartFormDataCaptureActivity, while a LINEITEM form first asks for a drying
 * area through showAreaChoiceDialog. Each row's icon shows whether a saved record exists for that
 * form.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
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

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DynamicForms;
import com.fenrotix.mitigation.beans.DynamicRecords;
import com.fenrotix.mitigation.beans.ModuleSubscriptionList;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.SimpleListAdapter;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkFlowUtils;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;

public class SmartFormSelectActivity extends Activity {
    /**
     * Forms shown in the list; after setListData it is filtered, and its order matches forms index
     * for index, which the row click handler and the icon lookup both rely on.
     */
    private ArrayList<DynamicForms> _alDynForm;
    private ListView _lvForms;
    private Button _btnBack, _btnHome, _btnNext, _btnWkFlow;
    private ArrayList<WorkGroupItems> _alWgItems;
    private String _stepName;
    private Class _nextClass, _prevClass;
    private SimpleListAdapter simpleListAdap;
    private ImageButton _btnback;
    /**
     * Form names fed to IconicAdapter, rebuilt from _alDynForm each time setListData runs.
     */
    String[] forms = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.smartformselect);
        // Fetched here only to decide whether the screen has anything to show; setListData fetches
        // again before building the list.
        _alDynForm = GenericDAO.getSmartFormsForList();
        if (_alDynForm == null || _alDynForm.size() == 0) {
            // The early return below skips every view lookup and listener, so the prompt's OK and
            // Cancel buttons are what move the user on.
            CachedInfo._lastActivity = this;
            showConfirmPrompt();
            return;
        }

        _btnback = (ImageButton) findViewById(R.id.back);
        // Both branches, like the Button011 handler below, return to FormSelectActivity.
        _btnback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (_prevClass == null)
                    Utils.changeActivity(SmartFormSelectActivity.this, FormSelectActivity.class);
                else
                    Utils.changeActivity(SmartFormSelectActivity.this, FormSelectActivity.class);

            }
        });

        _lvForms = (ListView) findViewById(R.id.ListView01);
        _btnBack = (Button) findViewById(R.id.Button011);
        _btnHome = (Button) findViewById(R.id.Button02);
        _btnNext = (Button) findViewById(R.id.ButtonNxt);


        _btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (_prevClass == null) {
                    Utils.changeActivity(SmartFormSelectActivity.this, FormSelectActivity.class);
                } else {
                    Utils.changeActivity(SmartFormSelectActivity.this, FormSelectActivity.class);
                }
            }
        });

        _btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.changeActivity(SmartFormSelectActivity.this, HomeDrawerActivity.class);
            }
        });

        _btnNext = (Button) findViewById(R.id.ButtonNxt);
        _btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no _nextClass set, Next defaults to FpDefinitionActivity.
                if (_nextClass == null) {
                    Utils.changeActivity(SmartFormSelectActivity.this, FpDefinitionActivity.class);
                } else {
                    Utils.changeActivity(SmartFormSelectActivity.this, _nextClass);
                }
            }
        });

        _btnWkFlow = (Button) findViewById(R.id.Button03);
        _btnWkFlow.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // A new WorkflowDialog is built on each tap, owned by this activity.
                WorkflowDialog wfDialog = new WorkflowDialog(SmartFormSelectActivity.this);
                wfDialog.show();

            }
        });

        // Must run after _lvForms is assigned, since it sets that list's adapter and item click
        // listener.
        setListData();

        // containsValue checks the map's values, so any workflow mapped to WORKAUTHORIZATION
        // selects that step; otherwise SMARTITEMS.
        if (WorkFlowUtils._wkFlowAndStep.containsValue("WORKAUTHORIZATION")) {
            _stepName = "WORKAUTHORIZATION";
        } else {
            _stepName = "SMARTITEMS";
        }

    }

    private void setListData() {
        // Reloads the forms so the list is built from a fresh result rather than the one fetched
        // in onCreate.
        _alDynForm = GenericDAO.getSmartFormsForList();

        if (_alDynForm != null && _alDynForm.size() > 0) {
            // Filtering happens before forms is filled so the name array and _alDynForm stay
            // aligned; with forms A, B, C and B subscribed, both end up holding A and C at
            // positions 0 and 1.
            removeRequiredForms(SmartFormSelectActivity.this);

            final int len = _alDynForm.size();
            forms = new String[len];
            int i = 0;
            for (DynamicForms obj : _alDynForm) {
                forms[i++] = obj.get_formName();
            }

            IconicAdapter adapter = new IconicAdapter();
            _lvForms.setAdapter(adapter);

            _lvForms.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    // arg2 is the tapped row position, valid as an index into _alDynForm because
                    // of the alignment kept above.
                    Intent myIntent = new Intent(SmartFormSelectActivity.this, SmartFormDataCaptureActivity.class);
                    //If mode = Add: send formId else if mode=Edit: send recId
                    if (!"LINEITEM".equalsIgnoreCase(_alDynForm.get(arg2).get_formType())) {
                        DynamicRecords dRec = GenericDAO.getDynamicRecord(_alDynForm.get(arg2).get_id(), CachedInfo._lossId);
                        String mode = (dRec == null) ? "Add" : "Edit";
                        myIntent.putExtra("FormId", _alDynForm.get(arg2).get_id());
                        myIntent.putExtra("FromScreen", "SmartForm");
                        myIntent.putExtra("Mode", mode);
                        if (dRec != null)
                            myIntent.putExtra("RecId", dRec.get_id());
                        startActivity(myIntent);
                        // Finishing removes this selector from the back stack, so it is not left
                        // beneath the capture screen.
                        SmartFormSelectActivity.this.finish();
                    } else {
                        // LINEITEM forms are tied to a drying area, so an area must be chosen
                        // before the record can be looked up.
                        showAreaChoiceDialog(_alDynForm.get(arg2).get_id());
                        return;
                    }

                }
            });


        }
    }


    /**
     * Removes from _alDynForm every form whose id equals, ignoring case, the parent id of a
     * subscription entry whose parent type is SMARTFORM. Matches are collected first and removed
     * afterwards because removing while iterating _alDynForm would throw
     * ConcurrentModificationException; a form matched by several entries lands in rmForms more
     * than once, and the later remove calls just find nothing.
     */
    private void removeRequiredForms(Activity ctx) {
        ArrayList<ModuleSubscriptionList> modSubList = GenericDAO.getModuleSubscriptionList(ctx);
        ArrayList<DynamicForms> rmForms = new ArrayList<DynamicForms>();
        for (ModuleSubscriptionList modSub : modSubList) {
            for (DynamicForms df : _alDynForm) {
                if ("SMARTFORM".equalsIgnoreCase(modSub.get_parentType()) && df.get_id().equalsIgnoreCase(modSub.get_parentId())) {
                    rmForms.add(df);
                }
            }
        }
        for (DynamicForms df : rmForms) {
            _alDynForm.remove(df);
        }
    }

    private void showAreaChoiceDialog(final String formId) {
        // A null or empty area list skips the dialog and goes to showMessage, whose Ok leads to
        // LossListActivity.
        ArrayList<DryArea> alDarea = GenericDAO.getDryAreasForLoss();
        if (alDarea != null && alDarea.size() > 0) {

            int len = alDarea.size();
            // choices[i] is the name of alDarea.get(i), so a dialog row position maps straight
            // back to its DryArea.
            String[] choices = new String[len];
            for (int i = 0; i < len; i++) {
                choices[i] = alDarea.get(i).get_area_nm();
            }

            // Final reference so the click listener below can capture the list.
            final ArrayList<DryArea> alDarea2 = alDarea;
            AlertDialog.Builder ab = new AlertDialog.Builder(SmartFormSelectActivity.this);
            ab.setMessage("Select Area");

            ListView lv = new ListView(SmartFormSelectActivity.this);
            lv.setAdapter(simpleListAdap = new SimpleListAdapter(SmartFormSelectActivity.this, choices));
            ab.setView(lv);
            // The dialog is created before the listener is attached so the listener can dismiss it
            // by reference.
            final AlertDialog areaDialog = ab.create();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String areaId = alDarea2.get(position).get_guid_tx();
                    // Records for area-bound forms are keyed by form id plus the area guid, and
                    // the same guid is sent to the capture screen as ParentId.
                    DynamicRecords dRec = GenericDAO.getDynamicRecord(formId, areaId);
                    String mode = (dRec == null) ? "Add" : "Edit";
                    Intent myIntent = new Intent(SmartFormSelectActivity.this, SmartFormDataCaptureActivity.class);
                    myIntent.putExtra("FromScreen", "SmartForm");
                    myIntent.putExtra("FormId", formId);
                    myIntent.putExtra("ParentId", areaId);
                    myIntent.putExtra("Mode", mode);
                    if (dRec != null)
                        myIntent.putExtra("RecId", dRec.get_id());
                    // Dismissed before the activity finishes so the dialog is not left attached to
                    // a closing window.
                    areaDialog.dismiss();
                    startActivity(myIntent);
                    SmartFormSelectActivity.this.finish();
                }
            });
            areaDialog.show();
        } else {
            showMessage("Area information not found");
        }
    }

    /**
     * Shows msg with a single Ok button that leaves for LossListActivity; here it is only called
     * when no areas are found.
     */
    private void showMessage(String msg) {
        AlertDialog.Builder ab = new AlertDialog.Builder(SmartFormSelectActivity.this);
        ab.setMessage(msg);
        ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Utils.changeActivity(SmartFormSelectActivity.this, LossListActivity.class);
            }
        });
        ab.show();
    }

    /**
     * Row adapter over the forms array; getView inflates a fresh row1 layout on every call without
     * reusing convertView, then sets the form name and a status icon.
     */
    class IconicAdapter extends ArrayAdapter {
        IconicAdapter() {
            super(SmartFormSelectActivity.this, R.layout.row1, forms);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.row1, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(forms[position]);

            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            // If choosing the icon throws, the trace is printed and the row is still returned with
            // its label and the layout's default icon.
            try {
                setIcon(icon, position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return (row);
        }

        /**
         * completed when a record exists for the form, incomplete otherwise; position indexes
         * _alDynForm, so this depends on its alignment with forms.
         */
        private void setIcon(ImageView icon, int position) {
            if (isFormDataSaved(_alDynForm.get(position).get_id())) {
                icon.setImageResource(R.drawable.completed);
            } else {
                icon.setImageResource(R.drawable.incomplete);
            }
        }

        private boolean isFormDataSaved(String formId) {
            // This lookup takes only the form id, unlike the loss- and area-keyed lookups used
            // when a form is opened.
            DynamicRecords dRec = GenericDAO.getDynamicRecord(formId);
            return (dRec != null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i("a", "configuration is changed");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to FormSelectActivity and is consumed; every other key returns false
        // without reaching the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.changeActivity(SmartFormSelectActivity.this, FormSelectActivity.class);
            return true;
        }
        return false;
    }

    private void showConfirmPrompt() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick OK or Cancel to leave the prompt.
        dialog.setCancelable(false);
        dialog.setMessage("Forms not found \n\n Go to DOWNLOAD to get Smartform");
        dialog.setTitle("Warning!!");
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // OK opens TabsFragmentActivity with its tab extra set to Downloads.
                    Utils.changeActivity(SmartFormSelectActivity.this, new Intent(SmartFormSelectActivity.this, TabsFragmentActivity.class).putExtra("tab", "Downloads"));
                }
            }
        });

        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Utils.changeActivity(SmartFormSelectActivity.this, FormSelectActivity.class);
            }
        });

        dialog.show();
    }
}
