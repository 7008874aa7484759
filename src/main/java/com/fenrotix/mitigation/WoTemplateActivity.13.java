package com.fenrotix.mitigation;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.ParsingUtil;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Fragment that saves the work-order template form. _woAuthId and _lastSelectedNodeId are static,
 * so every instance shares them.
 */
public class WoTemplateActivity extends Fragment implements View.OnClickListener {

    public static String _lastSelectedNodeId;
    private boolean _manualDataClicked = false;
    private ArrayList<String> _radioButtonData = new ArrayList<String>();
    private ArrayList<String> _dropDownData = new ArrayList<String>();
    boolean saveOnExit = false;
    ArrayList<String> _textAreaData = new ArrayList<String>();
    ArrayList<String> _textBoxData = new ArrayList<String>();
    ArrayList<String> _divData = new ArrayList<String>();
    private boolean _printClick = false;
    private ArrayList<String> alCols;

    public static String _woAuthId;

    private String _html;
    int visibilityCode = 0;
    public boolean formDirty = false;

    ProgressDialog dialog;

    /**
     * Saves five "^"-separated strings, one for each kind of form control: text box, radio button,
     * drop-down, text area and div.
     */
    class SaveDataTaskHandler extends AsyncTask<String, Integer, String> {
        String txtData;
        String txtAreaData;
        String radioData;
        String dropDown;
        String divData;

        public SaveDataTaskHandler(final String txtData,
                                   final String radioData, final String dropDown, final String txtAreaData, final String divData) {
            this.txtData = txtData;
            this.txtAreaData = txtAreaData;
            this.radioData = radioData;
            this.dropDown = dropDown;
            this.divData = divData;
            // Built in the constructor through getActivity(), so the task must be created while
            // the fragment is attached. The dialog is a shared field that onPostExecute sets back
            // to null.
            dialog = new ProgressDialog(getActivity());
        }

        @Override
        public void onPreExecute() {
            if (dialog != null) {
                dialog.setMessage("Please wait...");
                dialog.show();
            }
        }

        @Override
        public void onPostExecute(String result) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialog = null;
            if (_printClick) {
                showSendMailPopup();
            }
            // On exit the static ids are cleared, so the next form opened does not pick up this
            // work authorization.
            if (saveOnExit) {
                _woAuthId = "";
                _lastSelectedNodeId = "";
            }
        }

        @Override
        protected String doInBackground(String... param) {
            // The actual saving touches UI state, so it is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Fresh lists on every run keep values from an earlier save out of this one.
                    _textBoxData = new ArrayList<String>();
                    _textAreaData = new ArrayList<String>();
                    _radioButtonData = new ArrayList<String>();
                    _dropDownData = new ArrayList<String>();
                    _divData = new ArrayList<String>();
                    alCols = ParsingUtil.GetManualDataList(_html);

                    // Each data string holds "^"-separated values.
                    if (!StringUtil.isEmpty(txtData)) {
                        // StringTokenizer drops empty tokens. "a^^b" gives two entries, a and b,
                        // and a leading or trailing "^" adds no empty entry.
                        StringTokenizer tkn = new StringTokenizer(txtData, "^");
                        String data = "";
                        while (tkn.hasMoreTokens()) {
                            data = tkn.nextToken();
                            _textBoxData.add(data);
                        }
                    }

                    if (!StringUtil.isEmpty(divData)) {
                        StringTokenizer tkn = new StringTokenizer(divData, "^");
                        String data = "";
                        while (tkn.hasMoreTokens()) {
                            data = tkn.nextToken();
                            _divData.add(data);
                        }
                    }

                    if (!StringUtil.isEmpty(radioData)) {
                        StringTokenizer tkn = new StringTokenizer(radioData, "^");
                        String data = "";
                        while (tkn.hasMoreTokens()) {
                            data = tkn.nextToken();
                            _radioButtonData.add(data);
                        }
                    }
                    if (!StringUtil.isEmpty(txtAreaData)) {
                        StringTokenizer _tokenizer = new StringTokenizer(
                                txtAreaData, "^");
                        String _data = "";
                        while (_tokenizer.hasMoreTokens()) {
                            _data = _tokenizer.nextToken();
                            _textAreaData.add(_data);
                        }
                    }
                    if (!StringUtil.isEmpty(dropDown)) {
                        StringTokenizer _tokenizer = new StringTokenizer(
                                dropDown, "^");
                        String _data = "";
                        while (_tokenizer.hasMoreTokens()) {
                            _data = _tokenizer.nextToken();
                            _dropDownData.add(_data);
                        }
                    }

                    // The five per-control saves run before the template store is written.
                    try {
                        saveTextAreaInfo("true");
                        saveTextBoxInfo("true");
                        saveRadioButtonInfo("true");
                        saveDropDownData("true");
                        saveDivData("true");

                        String status = "";
                        if (StringUtil.isEmpty("")) {
                            status = saveDataInTemplateStore(false);
                        }
                        // An already saved work authorization is updated only when visibilityCode
                        // is 1 and status is non-empty. An unsaved one is always updated, even
                        // with an empty status.
                        if (GenericDAO.isWorkAuthorizationSaved(_woAuthId)) {
                            if (visibilityCode == 1 && !StringUtil
                                    .isEmpty(status)) {
                                Utils.updateTemplate(
                                        _woAuthId, status, "1");
                                Utils.updateCheckBox(
                                        _woAuthId, status, "1");
                                appendDynamicRowsToStore(
                                        status,
                                        visibilityCode, false);
                                Utils.updateLossTimeStamp(
                                        Utils.getKeyValue("LOSSID"));
                            }

                        } else {
                            Utils.updateTemplate(
                                    _woAuthId, status, "1");
                            Utils.updateCheckBox(
                                    _woAuthId, status, "1");
                            appendDynamicRowsToStore(status,
                                    visibilityCode, false);
                            Utils.updateLossTimeStamp(
                                    Utils.getKeyValue("LOSSID"));
                        }

                        // The toast is shown only for a plain save. The manual-data, print and
                        // exit paths each go on to something else, such as the mail popup after
                        // print.
                        if (!_manualDataClicked && !_printClick
                                && !saveOnExit) {
                            Toast.makeText(getActivity(), "Data Saved",
                                    Toast.LENGTH_LONG).show();
                        }
                        // Reached only when every step above finished. Any throw leaves formDirty
                        // true.
                        formDirty = false;
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
            return "";
        }
    }

}
