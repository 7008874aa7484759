/*
 * Parses one HTML form control string and renders it back as either a checkbox input or a textarea
 * filled with saved data. The constructor passes the markup to setActualHTML, which upper-cases it
 * and pulls the id, rows and cols values into fields through setId, setRows and setCols. toString
 * then rebuilds the control from those fields. A textarea is disabled once its template's work
 * authorization is completed. Its body is the text saved for the current loss and this control id,
 * loaded through GenericDAO, decoded from its stored escapes and escaped again for HTML.
 */
package com.fenrotix.mitigation;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class WATextAreaItems {

    String _actualHTML;

    boolean _checked;

    String _cols;

    String _id;

    String _rows;

    /**
     * Picks the checkbox rendering in toString instead of the textarea.
     */
    boolean _validCheckboxItem;

    /**
     * First holds the offset of " COLS" in the upper-cased markup, then is overwritten with the
     * length of the value token after its "="; -1 means not found.
     */
    private int _colsIndex;

    /**
     * Same two-stage use as _colsIndex, for " ROWS".
     */
    private int _rowsIndex;

    private String _value;

    private ArrayList<String> _optionValues = new ArrayList<String>();

    private HashMap<String, ArrayList<String>> _dataMap = new HashMap<String, ArrayList<String>>();

    private String _parentId;

    private String _templateId;

    /**
     * Parses html at once, so html must not be null, or setActualHTML throws NullPointerException.
     */
    public WATextAreaItems(String templateId, String parentId, String html) {
        _parentId = parentId;
        _templateId = templateId;
        setActualHTML(html);
    }

    public String ActualHTML() {
        return _actualHTML;
    }

    public void setActualHTML(String value) {
        this._actualHTML = value;
        int idIndex = 0;
        // Matching runs on an upper-cased copy, so id, rows and cols are stored upper-cased;
        // collapsing "= " to "=" lets id= "x" parse like id="x".
        String htmlUpper = value.toUpperCase().trim();
        htmlUpper = htmlUpper.replaceAll("= ", "=");
        // Attribute positions are looked up only for textarea markup; for any other markup no
        // field is set below, because every setter call sits behind the same TEXTAREA check.
        if (htmlUpper.indexOf("TEXTAREA") >= 0) {
            idIndex = htmlUpper.indexOf(" ID");
            _rowsIndex = htmlUpper.indexOf(" ROWS");
            _colsIndex = htmlUpper.indexOf(" COLS");
        } else {
            idIndex = 0;
        }

        // Example: <textarea id="notes" rows="4"> leaves "NOTES" ROWS="4"> after the first "=",
        // the token before the first space is "NOTES", and dropping the quotes sets the id to
        // NOTES.
        if (idIndex >= 0) {
            idIndex = htmlUpper.indexOf("=", idIndex);
            if (idIndex >= 0) {
                idIndex++;
                String str = StringUtil.trimLeft(htmlUpper.substring(idIndex));
                idIndex = str.indexOf(" ");
                if (htmlUpper.indexOf("TEXTAREA") >= 0) {
                    if (idIndex >= 0) {
                        String temp = str.substring(0, idIndex).trim();
                        setId(temp.replace("\"", ""));
                    } else {
                        // With no space after the value, the value ends at the first ">", so
                        // id=notes> yields NOTES.
                        idIndex = str.indexOf(">");

                        if (idIndex >= 0) {
                            setId(str.substring(0, idIndex).replace("\"", ""));
                        }
                    }
                }
            }
        }
        if (_rowsIndex >= 0) {
            idIndex = htmlUpper.indexOf("=", _rowsIndex);
            if (idIndex >= 0) {
                idIndex++;
                String str = StringUtil.trimLeft(htmlUpper.substring(idIndex));
                idIndex = str.indexOf(" ");
                _rowsIndex = idIndex;
                if (htmlUpper.indexOf("TEXTAREA") >= 0) {
                    if (idIndex >= 0) {
                        String temp = str.substring(0, idIndex).trim();
                        setRows(temp.replace("\"", ""));
                    } else {
                        idIndex = str.indexOf(">");
                        _rowsIndex = idIndex;
                        if (idIndex >= 0) {
                            setRows(str.substring(0, idIndex).replace("\"", ""));
                        }
                    }
                }
            }
        }
        if (_colsIndex >= 0) {
            idIndex = htmlUpper.indexOf("=", _colsIndex);
            if (idIndex >= 0) {
                idIndex++;
                String str = StringUtil.trimLeft(htmlUpper.substring(idIndex));
                idIndex = str.indexOf(" ");
                _colsIndex = idIndex;
                if (htmlUpper.indexOf("TEXTAREA") >= 0) {
                    if (idIndex >= 0) {
                        String temp = str.substring(0, idIndex).trim();
                        setCols(temp.replace("\"", ""));
                    } else {
                        idIndex = str.indexOf(">");
                        _colsIndex = idIndex;
                        if (idIndex >= 0) {
                            setCols(str.substring(0, idIndex).replace("\"", ""));
                        }
                    }
                }
            }
        }
    }

    public String ID() {
        return _id;
    }

    /**
     * If the value holds a ">" anywhere, its last character is dropped; a space-delimited token
     * such as 4> from rows=4> </textarea> becomes 4.
     */
    public void setId(String value) {
        this._id = value.indexOf(">") >= 0 ? value.substring(0, value.length() - 1) : value;
    }

    /**
     * Same ">" trimming as setId.
     */
    public void setRows(String value) {

        this._rows = value.indexOf(">") >= 0 ? value.substring(0, value.length() - 1) : value;
    }

    public void setCols(String value) {
        this._cols = value.indexOf(">") >= 0 ? value.substring(0, value.length() - 1) : value;
    }

    public Boolean Checked() {
        return _checked;
    }

    public Boolean IsValidCheckboxItem() {
        return _validCheckboxItem;
    }

    public void setChecked(boolean value) {
        this._checked = value;
    }

    @Override
    public String toString() {
        String actualHtml = "";
        String tempActHtm = ActualHTML();
        // Checkbox markup carries the id, adds checked when set, and calls chkBoxHandler(this) on
        // click.
        if (IsValidCheckboxItem()) {
            actualHtml = "<input type=\"checkbox\" ";
            actualHtml = actualHtml + "id=\"" + ID() + "\" ";
            if (Checked()) {
                actualHtml = actualHtml + " " + "checked" + " ";
            }
            actualHtml += " onClick=\"chkBoxHandler(this)\" />";
        } else {
            tempActHtm.toUpperCase();
            // Disabled once GenericDAO reports this template's work authorization as completed.
            String dis = GenericDAO.isWorkAuthorizationCompleted(_templateId) ? " disabled" : "";

            actualHtml += "<textarea id=\"" + ID() + "\" ";

            if (!StringUtil.isEmpty(_rows)) {
                actualHtml += "rows=\"" + _rows + "\" ";
            }
            if (!StringUtil.isEmpty(_cols)) {
                actualHtml += "cols=\"" + _cols + "\" ";
            }
            actualHtml += dis;

            // Every key press calls setData with this control's id.
            actualHtml += " onKeyUp=\"setData('" + ID() + "')\" ";
            _dataMap.keySet().iterator();

            // The saved text is found by template, the name of the loss in CachedInfo._lossId,
            // this control's id and the type code "TA".
            Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");

            String data = GenericDAO.getControlValue(_templateId, loss.get_loss_nm(), _id, "TA");
            // Stored text carries percent and entity escapes, decoded here and escaped again by
            // encodeTextAreaContent; for example a%20%26%20b&lt;c becomes a & b<c and is written
            // as a &amp; b&lt;c.
            data = data.replaceAll("%20", " ");
            data = data.replaceAll("%20", " ");
            data = data.replaceAll("%26", "&");

            data = data.replaceAll("&lt;", "<");
            data = data.replaceAll("&gt;", ">");
            data = data.replaceAll("&#xD;&#xA;", "\r\n");
            data = data.replaceAll("&#xD;", "\r");
            data = data.replaceAll("&#xA;", "\n");
            data = data.replaceAll("&quot;", "\"");

            actualHtml += ">";
            actualHtml += encodeTextAreaContent(data);
            actualHtml += "</textarea>";

        }

        return actualHtml;
    }

    /**
     * Ampersands are escaped first so the "&" inside the "&lt;" and "&gt;" added afterwards is not
     * escaped again. For example "a<b" becomes "a&lt;b", not "a&amp;lt;b".
     */
    private static String encodeTextAreaContent(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
