/*
 * Reads a text input control's HTML for its id and writes a new text input for that control
 * holding its saved value. The constructor runs setActualHTML, which takes the id from an
 * uppercased copy, so the id comes out in capitals. toString adds the disabled attribute once the
 * work authorization for the template is saved. It fills the value attribute from the saved "TB"
 * value for the current loss.
 */
package com.fenrotix.mitigation.util;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class WATextBoxItem {
    private String _actualHTML;
    private String _id;
    private boolean _checked;
    private boolean _validCheckboxItem;
    private String _cols;
    private String _rows;
    private int _colsIndex;
    private int _rowsIndex;
    private String _templateId;

    public WATextBoxItem(String divId, String controldata_id, String control) {
        _templateId = divId;
        setActualHTML(control);
    }

    public String ActualHTML() {
        return _actualHTML;
    }

    public void setActualHTML(String s) {
        this._actualHTML = s;
        String calcString = s.toUpperCase().trim();
        calcString = calcString.replaceAll("= ", "=");
        int _idIndex = 0;
        // Without TEXT in the markup, _idIndex stays 0 and no id is set, because the later check
        // also needs TEXT.
        if (calcString.indexOf("TEXT") >= 0) {
            _idIndex = calcString.indexOf(" ID");
        }

        if (_idIndex >= 0) {
            int _equalIndex = calcString.indexOf("=", _idIndex);
            if (_equalIndex >= 0) {
                String copyString = StringUtil.trimLeft(calcString
                        .substring(_equalIndex + 1));
                // For <input type="text" id = "tb1">, collapsing "= " gives ID ="TB1">. With no
                // space after the value it runs to ">", giving TB1.
                int _spaceIndex = copyString.indexOf(" ");
                if (calcString.indexOf("TEXT") >= 0) {
                    if (_spaceIndex >= 0) {
                        setId(copyString.substring(0, _spaceIndex).trim()
                                .replace("\"", ""));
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

    private String ID() {
        return _id;
    }

    public void setId(String s) {
        if (s.indexOf(">") >= 0) {
            s = s.substring(0, s.length() - 1);
        }
        this._id = s;
    }

    public void setChecked(boolean b) {
        this._checked = b;
    }

    @Override
    public String toString() {
        ActualHTML();
        String cntrlType = "";

        // Disable the control once the work authorization is saved.
        String Srt_Disabaled_Prop = "";
        if (GenericDAO.isWorkAuthorizationSaved(this._templateId)) {
            Srt_Disabaled_Prop = " disabled";
        }
        cntrlType = "<input type=\"text\" id=\"" + ID() + "\" ";
        cntrlType += Srt_Disabaled_Prop;

        Loss loss = GenericDAO.getLoss(
                Utils.getKeyValue("LOSSID"), "1");
        String val = GenericDAO.getControlValue(this._templateId,
                loss.get_loss_nm(), this._id, "TB");
        // An empty or missing saved value leaves out the value attribute. Otherwise quotes and
        // angle brackets are escaped, so 5" pipe is written as value="5&quot; pipe".
        if (!StringUtil.isEmpty(val)) {
            cntrlType += " value=\"" + escapeAttributeValue(val) + "\"";
        }
        cntrlType += ">";
        return cntrlType;
    }

    private static String escapeAttributeValue(String s) {
        return s.replace("\"", "&quot;").replace("<", "&lt;")
                .replace(">", "&gt;");
    }
}
