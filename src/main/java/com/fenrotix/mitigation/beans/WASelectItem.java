/*
 * Parses the markup of one HTML select element into an id and its option values, then renders a
 * new select element from them. The constructor hands the markup to setActualHTML, which reads the
 * id and fills _dataMap through setOptionValues; toString later reads _dataMap and asks GenericDAO
 * whether the template is saved and which value is stored for this control.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class WASelectItem {
    private String _templateId;
    private String _id;
    private boolean _checked;
    private boolean _validCheckboxItem;
    private String _actualHTML;
    private ArrayList<String> _optionValues = new ArrayList<String>();
    /**
     * Maps each parsed select id to its option list; entries are only added, so calling
     * setActualHTML again for another id leaves both lists for toString to render.
     */
    private HashMap<String, ArrayList<String>> _dataMap = new HashMap<String, ArrayList<String>>();


    /**
     * actualHTML must be non-null, since setActualHTML upper-cases it straight away.
     */
    public WASelectItem(String templateId, String name, String actualHTML) {
        this._templateId = templateId;
        setActualHTML(actualHTML);
    }

    public String ActualHTML() {
        return _actualHTML;
    }

    public void setActualHTML(String actualHTML) {
        this._actualHTML = actualHTML;
        int idStartIndex = 0;
        int idEndIndex = 0;
        int selectIndex = 0;
        String TEXTAREA_ID_REF = " ID";
        // All cuts below come from this copy, so the id and option values end up upper-cased and
        // without the space that followed any =.
        String htmlString = actualHTML.toUpperCase().trim().replaceAll("= ", "=");
        if (htmlString.indexOf("SELECT") >= 0) {
            selectIndex = htmlString.indexOf(TEXTAREA_ID_REF);
        }

        idStartIndex = selectIndex;
        if (idStartIndex >= 0) {
            idStartIndex = htmlString.indexOf("=", idStartIndex);
            if (idStartIndex >= 0) {
                // the upper-cased markup is used here so that the option tags can be found
                String value = StringUtil.trimLeft(htmlString.substring(idStartIndex + 1));
                idEndIndex = value.indexOf(" ");
                int closeIndex = value.indexOf(">");
                // Cuts at the first space or an earlier >: for <select id="ddl1"><option
                // value="a">, the value starts "DDL1"> and the id becomes DDL1.
                if (closeIndex >= 0 && closeIndex < idEndIndex) {
                    idEndIndex = closeIndex;
                }

                if (htmlString.indexOf("SELECT") >= 0) {
                    if (idEndIndex >= 0) {
                        // The id must be set first, because setOptionValues files the option list
                        // under the current _id.
                        setId(value.substring(0, idEndIndex).trim().replace("\"", ""));
                        setOptionValues(value);
                    } else {
                        // With no space left in the markup, only the id is taken and no options
                        // are parsed, so the select renders empty.
                        idEndIndex = value.indexOf(">");
                        if (idEndIndex >= 0) {
                            setId(value.substring(0, idEndIndex).replace("\"", ""));
                        }
                    }

                }
            }
        }
    }

    // Collects the values of the option tags and stores them under the select id
    private void setOptionValues(String html) {
        // Expects each option as <OPTION VALUE="x"> with the closing quote right before >, since
        // the first and last characters between VALUE= and > are dropped as quotes; <OPTION
        // VALUE="A">A</OPTION><OPTION VALUE="B"> yields A then B.
        String option = "<OPTION VALUE=\"";
        String optionEnd = ">";
        int start = 0;
        html = html.replaceAll("= ", "=");
        _optionValues = new ArrayList<String>();
        do {
            start = html.indexOf(option, start);
            if (start > 0) {
                int end = html.indexOf("\"", start);
                if (end > 0) {
                    String value = html.substring(html.indexOf("<OPTION VALUE=", start) + "<OPTION VALUE=".length());
                    int valueEnd = value.indexOf(optionEnd);
                    value = value.substring(0, valueEnd);
                    value = value.substring(1);
                    value = value.substring(0, value.length() - 1);
                    _optionValues.add(value);
                    // Resumes from this option's opening quote so the next search finds the
                    // following tag; indexOf returning -1 ends the loop.
                    start = end;
                } else {
                    break;
                }
            }
        } while (start >= 0);

        _dataMap.put(_id, _optionValues);

    }

    private String ID() {
        return _id;
    }

    public void setId(String id) {
        // Drops only the last character when a > appears anywhere, so DDL1> becomes DDL1.
        _id = (id.indexOf(">") >= 0) ? id.substring(0, id.length() - 1) : id;
    }

    private Boolean Checked() {
        return _checked;
    }

    private Boolean IsValidCheckboxItem() {
        return _validCheckboxItem;
    }

    public void setChecked(boolean checked) {
        this._checked = checked;
    }

    public String toString() {
        ActualHTML();
        String buildmsg = "";
        if (IsValidCheckboxItem()) {
            buildmsg = "<input type=\"checkbox\" id=\"" + ID() + "\" ";
            if (Checked()) {
                buildmsg += " checked ";
            }
            buildmsg += " onClick=\"chkBoxHandler(this)\" />";
        } else {
            boolean disableDDL = GenericDAO.isWorkAuthorizationSaved(_templateId);
            String disabled = disableDDL ? " disabled " : "";
            buildmsg = "<select id=\"" + ID() + "\" ";
            buildmsg += disabled;
            buildmsg += "onchange=\"sayHello(this.id);\"";
            buildmsg += ">";
            for (String key : _dataMap.keySet()) {
                ArrayList<String> list = _dataMap.get(key);
                // The loss and stored value are fetched once per map entry; the loss must be
                // non-null, as get_loss_nm is called on it directly.
                Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
                String selectedValue = GenericDAO.getControlValue(_templateId, loss.get_loss_nm(), _id, "DPD");
                for (String value : list) {
                    String optionpre = " <option value=\"";
                    // Compared ignoring case because parsed option values are upper-cased; a null
                    // stored value selects no option.
                    String disableOption = value.equalsIgnoreCase(selectedValue) ? " selected=\"selected\"" : "";
                    optionpre += value + "\"" + disableOption + ">";
                    optionpre += value;
                    optionpre += "</option>";
                    buildmsg += optionpre;
                }
            }

            buildmsg += "</select>";
        }
        return buildmsg;
    }
}
