/*
 * Wraps one HTML fragment from a template and renders it again as either a checkbox input or a
 * select list. setActualHTML searches an upper-cased copy for the id after " ID". When a space
 * follows the id, it also collects the quoted OPTION VALUE entries into _dataMap, keyed by that
 * id. toString then emits a select that marks the option matching the stored DPD control value for
 * the current loss as selected. The select is disabled once the work authorization is completed.
 */
package com.fenrotix.mitigation;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class WASelectItem {
    private String _id;
    String _actualHTML;
    boolean _checked;
    boolean _validCheckboxItem;
    private String _value;
    private ArrayList<String> _optionValues = new ArrayList<String>();
    private HashMap<String, ArrayList<String>> _dataMap = new HashMap<String, ArrayList<String>>();
    private String _parentId, _templateId;

    public WASelectItem(String for_templateId, String parentid, String ahtml) {
        _parentId = parentid;
        _templateId = for_templateId;
        setActualHTML(ahtml);
    }

    public String ActualHTML() {
        return _actualHTML;
    }

    public void setActualHTML(String ahtml) {
        _actualHTML = ahtml;
        // get ID.
        // a select element carries its ID as an attribute.
        String dummyHTML = ahtml.toUpperCase().trim().replaceAll("= ", "=");
        int start = 0, end, idx;

        if (dummyHTML.indexOf("SELECT") >= 0) {
            // Without SELECT, start stays 0, but nothing is set below because both setters also
            // require SELECT.
            start = dummyHTML.indexOf(" ID");
        }

        if (start >= 0) {
            idx = dummyHTML.indexOf("=", start);
            if (idx >= 0) {
                idx++;
                String temp = StringUtil.trimLeft(dummyHTML.substring(idx));
                end = temp.indexOf(" ");
                int gt = temp.indexOf(">");
                // The id ends at the first space, or at > when that comes sooner. For <SELECT
                // ID="S1"><OPTION VALUE="A">, temp starts with "S1"> and the > at index 4 precedes
                // the first space, so the id is S1.
                if (end >= 0 && gt >= 0 && gt < end) {
                    end = gt;
                }

                // IF ONCHANGE EVENT DOESNT CONTAIN SPACE, WE NEED TO GET USING >
                if (dummyHTML.indexOf("SELECT") >= 0) {
                    if (end >= 0) {
                        setId(temp.substring(0, end).trim().replace("\"", ""));
                        setOptionValues(temp);
                    } else {
                        // Options are parsed only when a space follows the id, never in this branch.
                        end = temp.indexOf(">");
                        if (end >= 0) {
                            setId(temp.substring(0, end).replace("\"", ""));
                        }
                    }
                }
            }
        }
    }

    /**
     * For each marker, the text after VALUE= up to the next > has its first and last characters
     * dropped, so VALUE="A"> yields A. start then moves to the marker's quote, so the next search
     * finds the following option.
     */
    private void setOptionValues(String rawhtml) {
        int start = 0, end;
        rawhtml = rawhtml.replaceAll("= ", "=");
        _optionValues = new ArrayList<String>();
        String marker = "<OPTION VALUE=\"";

        do {
            start = rawhtml.indexOf(marker, start);
            if (start > 0) {
                end = rawhtml.indexOf("\"", start);
                if (end > 0) {
                    String temp = rawhtml.substring(rawhtml.indexOf("<OPTION VALUE=", start) + 14);
                    temp = temp.substring(0, temp.indexOf(">"));
                    temp = temp.substring(1);
                    temp = temp.substring(0, temp.length() - 1);
                    _optionValues.add(temp);
                    start = end;
                } else { // break if no end.
                    start = -1;
                }
            }
        } while (start >= 0);
        // Stored under the current _id, so setId must already have run, as it does in
        // setActualHTML.
        _dataMap.put(_id, _optionValues);
    }

    public String ID() {
        return _id;
    }

    /**
     * When the id still contains >, one trailing character is dropped.
     */
    public void setId(String id) {
        if (id.indexOf(">") >= 0) {
            id = id.substring(0, id.length() - 1);
        }
        _id = id;
    }

    public Boolean Checked() {
        return _checked;
    }

    public Boolean IsValidCheckboxItem() {
        return _validCheckboxItem;
    }

    public void setChecked(boolean val) {
        _checked = val;
    }

    public String toString() {
        String rhtml = ActualHTML();
        String result;
        if (IsValidCheckboxItem()) {
            result = "<input type=\"checkbox\" " + "id=\"" + ID() + "\" ";

            if (Checked()) {
                result = result + " checked ";
            }
            result += " onClick=\"chkBoxHandler(this)\" />"; // id attribute will
            // be used for
            // identifying
            // the checkbox.
        } else {
            rhtml.toUpperCase();
            String attr = "";
            if (GenericDAO.isWorkAuthorizationCompleted(_templateId)) {
                attr += " disabled";
            }
            result = "<select id=\"" + ID() + "\" ";
            result += attr;
            result += ">";

            // For each map entry, the loss and its DPD value are read again, and the option equal
            // to it (case-insensitive) gets selected="selected".
            for (String key : _dataMap.keySet()) {
                ArrayList<String> optionValues = _dataMap.get(key);
                Loss pxLoss = GenericDAO.getLoss(CachedInfo._lossId, "1");
                String dpdvalue = GenericDAO.getControlValue(_templateId, pxLoss.get_loss_nm(), _id, "DPD");
                // Adding the Selected option for the select item based on the DPD value
                for (String optionValue : optionValues) {
                    result += " <option value=\"" + optionValue + "\" " + (optionValue.equalsIgnoreCase(dpdvalue) ? " selected=\"selected\"" : "") + ">";
                    result += optionValue;
                    result += "</option>";
                }
            }
            result += "</select>";
        }
        return result;
    }
}//end-class
