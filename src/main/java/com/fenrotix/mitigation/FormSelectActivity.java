/*
 * Shows the forms hub for the loss held in CachedInfo._lossId. onCreate loads that loss, then
 * calls initialize to build the insurance spinner and a seven-row menu, then preselects the loss's
 * saved insurer and wires the navigation buttons. Each menu row opens a form or document list, and
 * the inner adapter recomputes the row label counts through GenericDAO lookups. The spinner's
 * backing array _data is shared by populateInsuranceCompanies, setInsCompany and
 * updateInsuranceInfo, so it must be filled before the other two run. Back navigation, by button
 * or by key, goes through moveBack.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.WorkFlowUtils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class FormSelectActivity extends Activity {
    private Spinner _spnInsCompList;
    private Button _btnHome,_btnBack,_btnNext,_btnWkFlow,_btnSave;
    /**
     * Spinner entries, with the same indices the spinner uses; setInsCompany and
     * updateInsuranceInfo both treat index 0 as a placeholder and skip it.
     */
    private String[] _data;
    /**
     * Targets for the Back and Next buttons; when null, the buttons go to
     * DryingEnvironmentActivity and FpDefinitionActivity instead.
     */
    private Class _prevClass,_nextClass;
    private ImageButton _btnback, _btnTrip;
    /**
     * reqFrmCount is read by the adapter as it stands when a row is drawn; it is not computed in
     * this class.
     */
    public static int reqFrmCount, signedFormCount;
    private ArrayList<WorkGroupItems> _alWgItems;
    private String _stepName;

    private ListView lvFormSelect;
    private TextView ttext;

    ArrayList<String> data = null;

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Any failure during setup, such as a missing view or a null loss, is caught at the end
        // and only printed, so the screen stays as far as setup got.
        try {
            setContentView(R.layout.formselect);
            if (CachedInfo._lossId == null) {
                this.finish();
            }
            final Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
            if (loss == null) {
                this.finish();
            }
            // initialize fills _data through populateInsuranceCompanies, so the insurer
            // preselection below must come after it.
            initialize();
            // The saved insurer name is matched case-insensitively against the spinner entries;
            // with no match the spinner stays at position 0.
            if (_data != null) {
                if (loss != null //
                        && !StringUtil.isEmpty(loss.get_lossInsuranceNm())) {
                    setInsCompany(StringUtil.toString(loss.get_lossInsuranceNm()));
                }
            }
            _btnback = findViewById(R.id.back);
            _btnback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    moveBack();
                }
            });
            _btnHome = findViewById(R.id.Button01);
            _btnBack = findViewById(R.id.Button02);
            _btnWkFlow = findViewById(R.id.Button03);
            _btnTrip = findViewById(R.id.imageButton9);
            ttext = (TextView) findViewById(R.id.tv1);
            String lossName= StringUtil.toString(loss.get_loss_nm());
            // For a loss whose name is 1042, the header reads Forms ( Loss# 1042 ).
            ttext.setText("Forms ( Loss# "+lossName+" )");

            _btnHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.changeActivity(FormSelectActivity.this, HomeDrawerActivity.class);
                }
            });
            _btnWkFlow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WorkflowDialog(FormSelectActivity.this).show();
                }
            });
            _btnTrip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.changeActivity2(FormSelectActivity.this, TripSelectActivity.class);
                }
            });
            _btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_prevClass == null) {
                        Utils.changeActivity2(FormSelectActivity.this, DryingEnvironmentActivity.class);
                    } else {
                        Utils.changeActivity2(FormSelectActivity.this, _prevClass);
                    }
                }
            });
            _btnNext = findViewById(R.id.ButtonNxt);
            _btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_nextClass == null) {
                        Utils.changeActivity(FormSelectActivity.this, FpDefinitionActivity.class);
                    } else {
                        Utils.changeActivity(FormSelectActivity.this, _nextClass);
                    }
                }
            });

            // The step becomes WORKAUTHORIZATION only when some value in the shared work-flow map
            // equals that string; otherwise it is SMARTITEMS.
            if (WorkFlowUtils._wkFlowAndStep.containsValue("WORKAUTHORIZATION")) {

                _stepName = "WORKAUTHORIZATION";
            } else {
                _stepName = "SMARTITEMS";
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
    }

    private void initialize() {
        _btnSave = (Button) findViewById(R.id.button12);
        _btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateInsuranceInfo();
            }
        });
        _spnInsCompList = (Spinner) this.findViewById(R.id.SpinnerIns);
        populateInsuranceCompanies();

        // Row order matters: the click handler, setLabelText and setIcon all switch on these
        // positions, so adding or reordering a label means changing all three to match.
        String[] web = {
                "Signed Forms",
                "Required Forms",
                "Required Documents",
                "Reference Documents",
                "Other Work Authorization",
                "Other Smart Forms",
                "Other Documents"

        };

        lvFormSelect = (ListView) this.findViewById(R.id.lvFormSelect);
        IconicAdapter adapter = new IconicAdapter(web);
        lvFormSelect.setAdapter(adapter);

        lvFormSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 2, 3 and 6 open the same document list with isRequired/isReferenced set to
                // true/false, false/true and false/false, and then close this screen. Row 0 opens
                // the template list with REMOVEUNSIGNED set, while row 4 opens it without that
                // extra.
                switch (position) {
                    case 0:
                        Intent intent0 = new Intent(FormSelectActivity.this, WoTemplateSelectActivity.class);
                        intent0.putExtra("REMOVEUNSIGNED", true);
                        startActivity(intent0);
                        break;
                    case 1:
                        Utils.changeActivity(FormSelectActivity.this, RequiredFormsActivity.class);
                        break;
                    case 2:
                        Intent i = new Intent(FormSelectActivity.this, LossDocumentListActivity.class);
                        i.putExtra("isRequired", true);
                        i.putExtra("isReferenced", false);
                        startActivity(i);
                        finish();
                        break;
                    case 3:
                        Intent j = new Intent(FormSelectActivity.this, LossDocumentListActivity.class);
                        j.putExtra("isReferenced", true);
                        j.putExtra("isRequired", false);
                        startActivity(j);
                        finish();
                        break;
                    case 4:
                        Utils.changeActivity(FormSelectActivity.this, WoTemplateSelectActivity.class);
                        break;
                    case 5:
                        Utils.changeActivity(FormSelectActivity.this, SmartFormSelectActivity.class);
                        break;
                     case 6:
                            Intent x = new Intent(FormSelectActivity.this, LossDocumentListActivity.class);
                            x.putExtra("isRequired", false);
                            x.putExtra("isReferenced", false);
                            startActivity(x);
                            finish();
                            break;
                }
            }
        });
    }

    private void populateInsuranceCompanies() {
        // The names are copied into a new array. When the DAO returns null, the spinner shows a
        // single Select entry, and saving is then impossible because position 0 is rejected.
        String[] insuranceCompany = GenericDAO.getInsuranceCompanyNames();
        if (insuranceCompany != null) {
            _data = new String[insuranceCompany.length];
            System.arraycopy(insuranceCompany, 0, _data, 0, insuranceCompany.length);
        } else {
            _data = new String[1];
            _data[0] = "Select";
        }
        // The adapter reads _data by index, so a spinner position is also an index into _data,
        // which updateInsuranceInfo and setInsCompany rely on.
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_text, _data);
        _spnInsCompList.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
    }

    private void updateInsuranceInfo() {
        // Example: with _data holding Select and two company names and the second company chosen,
        // position 2 is used and _data[2] is written. Position 0 always shows the prompt snackbar
        // instead.
        if (_spnInsCompList.getSelectedItemPosition() > 0) {
            int selectedItem = _spnInsCompList.getSelectedItemPosition();
            // single quotes are doubled so the name stays a valid SQL literal
            String query = "UPDATE LOSS SET INSURANCE_NM='" + _data[selectedItem].replace("'", "''") + "' WHERE GUID_TX=?";

            try {
                // The loss GUID is bound as the statement argument; only the insurer name is
                // placed inside the SQL text.
                DBInitializer.getDbHelper().tryExecuteWithArgs(query, CachedInfo._lossId);
                Utils.showSuccessSnackbar(findViewById(R.id.rLF2),
                        "Selected change has been applied", 0);
                //clear cached list for work flow
                CachedInfo.hmWkFlow.remove(CachedInfo._lossId);
            } catch (Throwable e) {
                // On failure the cached work-flow entry is kept, because its removal only runs
                // after the update succeeds.
                e.printStackTrace();
                Utils.showAlertSnackbar(findViewById(R.id.rLF2),
                        "Selected change could not be applied", 0);
            }
        } else {
            Utils.showAlertSnackbar(findViewById(R.id.rLF2),
                    "Please select an insurance company to save", 0);
        }
    }

    private void setInsCompany(String insuranceCompany) {
        int len = _data.length;
        // Starting at 1 skips the placeholder slot, and the break keeps the first match when names
        // repeat apart from letter case.
        for (int i = 1; i < len; i++) {
            if (_data[i].equalsIgnoreCase(insuranceCompany)) {
                _spnInsCompList.setSelection(i);
                break;
            }
        }
    }

    private void moveBack() {
        // Checks run in order: coming from the quick menu returns to its export tab, then the
        // saved work-flow stack is used, then the trip list when no stack exists. An empty stack
        // or a null entry goes to the loss list. Popping removes the entry, so repeated back
        // presses walk down the stack.
        if (CachedInfo._lastActivity instanceof QuickmenuTabActivity) {
            Utils.changeActivity(this, new Intent(this, QuickmenuTabActivity.class).putExtra("ExportTab", true));
        } else if (CachedInfo._prevWkFlowActivityStack != null) {
            if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
                Activity a = CachedInfo._prevWkFlowActivityStack.pop();
                if (a != null) {
                    Utils.changeActivity(this, a.getClass());
                } else {
                    Utils.changeActivity(this, LossListActivity.class);
                }
            } else {
                Utils.changeActivity(this, LossListActivity.class);
            }
        } else {
            Utils.changeActivity(this, TripSelectActivity.class);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so the default finish does not run. Other keys return false
        // without calling super, so this activity handles no other keys.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            moveBack();
            return true;
        }
        return false;
    }

    class IconicAdapter extends ArrayAdapter {
        /**
         * Shadows the outer _data; here it holds the menu labels, not insurer names.
         */
        String[] _data;

        IconicAdapter(String[] data) {
            super(FormSelectActivity.this, R.layout.row1, data);
            this._data = data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call without reusing convertView, so labels, counts
            // and icons are rebuilt each time a row is drawn.
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.row1, parent, false);
            TextView label = (TextView) row.findViewById(R.id.label);
            setLabelText(_data, position, label);
            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            setIcon(icon, position);
            return row;
        }

        private void setLabelText(String[] data, int position, TextView label) {
            switch (position) {
                case 0:
                    // The signed-form and required-document counts query the database each time
                    // their rows are drawn.
                    int signedCount = getSignedFormCount();
                    label.setText(data[position] + " [" + signedCount + "]");
                    break;
                case 1:
                    label.setText(data[position] + " [" + reqFrmCount + "]");
                    break;
                case 2:
                    int reqDocc = getRequiredDocumentsCount();
                    label.setText(data[position] + " [" + reqDocc+ "]");
                    break;
                case 3:
                    label.setText(data[position]);
                    break;
                case 4:
                    label.setText(data[position]);
                    break;
                case 5:
                    label.setText(data[position]);
                    break;
                // Row 6, and any other position, shows the label with no count.
                default:
                    label.setText(data[position]);
                    break;
            }
        }

        private void setIcon(ImageView icon, int position) {
            // A position outside 0 to 6 leaves the icon that the row layout defines.
            switch (position) {
                case 0:
                    icon.setImageResource(R.drawable.sf84);
                    break;
                case 1:
                    icon.setImageResource(R.drawable.rfm84);
                    break;
                case 2:
                    icon.setImageResource(R.drawable.rdoc84);
                    break;
                case 3:
                    icon.setImageResource(R.drawable.rfdoc84);
                    break;
                case 4:
                    icon.setImageResource(R.drawable.owrko84);
                    break;
                case 5:
                    icon.setImageResource(R.drawable.osf844);
                    break;
                case 6:
                    icon.setImageResource(R.drawable.od844);
                    break;
            }
        }
    }

    private int getRequiredDocumentsCount() {
        int i=0;
        try {
            // Any exception from the lookup is swallowed, and the row then shows a count of 0.
            i=GenericDAO.getRequiredDocuments(true).size();
        } catch (Exception e) {
        }
        return i;
    }

    private int getSignedFormCount() {
        ArrayList<WoAuthType> listWoAuthType = GenericDAO
                .getWoAuthTemplatesForList();
        int count = 0;

        try {
            // A template counts when its GUID has a completed work authorization. A null list or a
            // failing check ends the loop and keeps the count reached so far: 0 for a null list,
            // or 2 if the third check throws after two completions.
            for (WoAuthType type : listWoAuthType) {
                if (GenericDAO
                        .isWorkAuthorizationCompleted(type.get_guid_tx())) {
                    count++;
                }
            }
        } catch (Exception e) {
        }
        return count;
    }
}
