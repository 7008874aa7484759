/*
 * Reads a select control's HTML to get its id and option values, then writes a new select element
 * for that control. The constructor runs setActualHTML, which parses the markup into _id and
 * _dataMap; toString later reads both. toString also looks up the current loss and the control's
 * saved value so it can mark the matching option selected. It adds the disabled attribute once the
 * work authorization for the template is saved. Ids and option values are taken from an uppercased
 * copy, so they come out in capitals.
 */
package com.fenrotix.mitigation.util;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class WASelectItem {
    private ArrayList<String> _optionValues = new ArrayList<String>();
    private String _actualHTML;
    private String _id;
    private boolean _checked;
    /**
     * Maps a parsed id to its option values; each setOptionValues call puts one entry.
     */
    private HashMap<String, ArrayList<String>> _dataMap = new HashMap<String, ArrayList<String>>();
    private String _templateId;
    private boolean _validCheckboxItem;

    public WASelectItem(String divId, String controldata_id, String control) {
        this._templateId = divId;
        setActualHTML(control);
    }

    public String ActualHTML() {
        return _actualHTML;
    }

    public void setActualHTML(String s) {
        this._actualHTML = s;
        // Parsing uses an uppercased, trimmed copy with "= " collapsed to "=". Attribute names
        // therefore match in any case, but the id and options lose their own case.
        String calcString = s.toUpperCase().trim();
        calcString = calcString.replaceAll("= ", "=");
        int _idIndex = 0;
        // Without SELECT in the markup, _idIndex stays 0 and the "=" search starts at the
        // beginning.
        if (calcString.indexOf("SELECT") >= 0) {
            _idIndex = calcString.indexOf(" ID");
        }

        if (_idIndex >= 0) {
            int _equalIndex = calcString.indexOf("=", _idIndex);
            if (_equalIndex >= 0) {
                String copyString = StringUtil.trimLeft(calcString
                        .substring(_equalIndex + 1));
                // For SELECT ID="DPD1" NAME="X"><OPTION ..., copyString is "DPD1" NAME="X">... and
                // the id is the text before the first space with quotes removed, DPD1. Options are
                // parsed only on this branch.
                int _spaceIndex = copyString.indexOf(" ");
                if (calcString.indexOf("SELECT") >= 0) {
                    if (_spaceIndex >= 0) {
                        setId(copyString.substring(0, _spaceIndex).trim()
                                .replace("\"", ""));
                        setOptionValues(copyString);
                    } else {
                        int _arrowIndex = copyString.indexOf(">");
                        if (_arrowIndex >= 0) {
                            setId(copyString.substring(0, _arrowIndex).replace(
                                    "\"", ""));
                        }
                    }
                }
            }
        }
    }

    private void setOptionValues(String calcString) {
        calcString = calcString.replaceAll("= ", "=");
        int _startIndex = 0;
        this._optionValues = new ArrayList<String>();
        do {
            // Each pass looks for the next option opening from where the previous one ended.
            _startIndex = calcString.indexOf("<OPTION VALUE=\"", _startIndex);
            if (_startIndex > 0) {
                int _endIndex = calcString.indexOf("\"", _startIndex);
                if (_endIndex > 0) {
                    // The value is cut from 14 characters past the match up to the next ">", then
                    // loses its first and last characters. For <OPTION VALUE="A">A this gives "A",
                    // then A", then A.
                    String opt = calcString.substring(calcString.indexOf(
                            "<OPTION VALUE=", _startIndex) + 14);
                    opt = opt.substring(0, opt.indexOf(">")).substring(1);
                    opt = opt.substring(0, opt.length() - 1);
                    this._optionValues.add(opt);
                    // _endIndex is the quote inside the match just found, so the next search
                    // starts past it. The loop ends when indexOf finds no further option and
                    // returns -1.
                    _startIndex = _endIndex;
                } else {
                    _startIndex = -1;
                }
            }
        } while (_startIndex >= 0);
        _dataMap.put(this._id, this._optionValues);
    }

    private String ID() {
        return _id;
    }

    public void setId(String s) {
        if (s.indexOf(">") >= 0) {
            // Drops the final character whenever a ">" appears anywhere, which strips a trailing
            // tag end, as in DPD1> to DPD1.
            s = s.substring(0, s.length() - 1);
        }
        this._id = s;
    }

    private Boolean Checked() {
        return _checked;
    }

    private Boolean IsValidCheckboxItem() {
        return _validCheckboxItem;
    }

    public void setChecked(boolean b) {
        this._checked = b;
    }

    @Override
    public String toString() {
        ActualHTML();
        String cntrlType = "";
        if (IsValidCheckboxItem()) {
            cntrlType = "<input type=\"checkbox\" id=\"" + ID() + "\" ";
            cntrlType = Checked() ? cntrlType + " checked " : cntrlType;
            cntrlType += " onClick=\"chkBoxHandler(this)\" />";
        } else {
            // Disable the select control once the work authorization is saved.
            String Srt_Disabaled_Prop = "";
            if (GenericDAO.isWorkAuthorizationSaved(this._templateId)) {
                Srt_Disabaled_Prop = " disabled";
            }
            cntrlType = "<select id=\"" + ID() + "\" ";
            cntrlType += Srt_Disabaled_Prop;
            cntrlType += "onchange=\"sayHello(this.id);\">";

            for (String key : _dataMap.keySet()) {
                ArrayList<String> options = _dataMap.get(key);

                // Saved value of the control, used to preselect an option
                Loss loss = GenericDAO.getLoss(
                        Utils.getKeyValue("LOSSID"), "1");
                // The saved "DPD" value is compared without case; this matters because the parsed
                // options are in capitals.
                String val = GenericDAO.getControlValue(this._templateId,
                        loss.get_loss_nm(), this._id, "DPD");

                for (String opt : options) {
                    cntrlType += " <option value=\""
                            + opt + "\""
                            + (opt.equalsIgnoreCase(val) ? " selected=\"selected\""
                            : "") + ">";

                    cntrlType += opt;
                    cntrlType += "</option>";
                }
            }
            cntrlType += "</select>";
        }
        return cntrlType;
    }
}
