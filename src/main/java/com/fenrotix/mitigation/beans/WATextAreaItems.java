/*
 * Parses the markup of one HTML textarea into its id, rows, cols, style, onfocus and onclick
 * values, then renders a new opening textarea tag filled with the value stored for this control.
 * The constructor hands the markup to setActualHTML, which finds each attribute name in an
 * upper-cased copy and cuts its value from the original text. toString then asks GenericDAO
 * whether the template is saved, looks up the current loss and its stored control value, decodes
 * that value and escapes it as element content.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class WATextAreaItems {
    private String _rows;
    /**
     * The index fields first hold where each attribute name starts in the markup, then are
     * overwritten with the cut position inside that attribute's value; only setActualHTML reads
     * them.
     */
    private int _rowsIndex;
    private String _cols;
    private int _colsIndex;
    private String _style;
    private int _styleIndex;
    /**
     * Serves both as the rendered id attribute and as the control key passed to
     * GenericDAO.getControlValue.
     */
    private String _id;
    private String _onFocus;
    private int _onFocusIndex;
    private String _onClick;
    private int _onClickIndex;
    private boolean _checked;
    private boolean _validCheckboxItem;
    private String _actualHTML;
    /**
     * Used only to ask GenericDAO for the saved state and the stored value when rendering.
     */
    private String _templateId;


    /**
     * actualHTML must be non-null, since setActualHTML upper-cases it straight away.
     */
    public WATextAreaItems(String templateId, String name, String actualHTML) {
        this._templateId =templateId;
        setActualHTML(actualHTML);
    }

    public String ActualHTML() {
        return _actualHTML;
    }

    /**
     * Can be called again after construction; it overwrites the values it finds but leaves any
     * attribute missing from the new markup at its earlier value.
     */
    public void setActualHTML(String actualHTML) {
        this._actualHTML = actualHTML;
        int idStartIndex = 0;
        int idEndIndex = 0;
        int textAreaIndex = 0;
        String TEXTAREA_ID_REF = " ID";
        // Attribute names are searched in this upper-cased copy, but values are cut from
        // _actualHTML, so they keep their case. Offsets line up because this copy differs from
        // the original only in case.
        String htmlString = actualHTML.toUpperCase();
        if (htmlString.indexOf("TEXTAREA") >= 0) {
            // Without TEXTAREA in the markup these indexes keep their earlier values, 0 for a new
            // object, but every setter below sits behind the same test, so nothing is set.
            textAreaIndex = htmlString.indexOf(TEXTAREA_ID_REF);
            _rowsIndex = htmlString.indexOf(" ROWS");
            _colsIndex = htmlString.indexOf(" COLS");
            _styleIndex = htmlString.indexOf(" STYLE");
            _onFocusIndex = htmlString.indexOf(" ONFOCUS");
            _onClickIndex = htmlString.indexOf(" ONCLICK");

        }

        // For <textarea id="t1" rows="3">, the = after ID is found, the value "t1" rows="3"> is
        // cut at its first space and the quotes are removed, giving t1.
        idStartIndex = textAreaIndex;
        if (idStartIndex >= 0) {
            idStartIndex = htmlString.indexOf("=", idStartIndex);
            if (idStartIndex >= 0) {
                String value = StringUtil.trimLeft(_actualHTML.substring(idStartIndex + 1));
                idEndIndex = value.indexOf(" ");
                if (htmlString.indexOf("TEXTAREA") >= 0) {
                    if (idEndIndex >= 0) {
                        setId(value.substring(0, idEndIndex).trim().replace("\"", ""));
                    } else {
                        idEndIndex = value.indexOf(">");
                        // Without a space after the =, the value runs to the next > instead; with
                        // neither, the id stays unset.
                        if (idEndIndex >= 0) {
                            setId(value.substring(0, idEndIndex).replace("\"", ""));
                        }
                    }

                }
            }
        }

        // Rows, cols, onfocus and onclick repeat the id steps: the next = after the attribute
        // name, left-trimmed text, then a cut at the first space or else at >; a value with
        // neither stays unset.
        idStartIndex = _rowsIndex;
        if (idStartIndex >= 0) {
            idStartIndex = htmlString.indexOf("=", idStartIndex);
            if (idStartIndex >= 0) {
                String value = StringUtil.trimLeft(_actualHTML.substring(idStartIndex + 1));
                _rowsIndex = value.indexOf(" ");
                if (htmlString.indexOf("TEXTAREA") >= 0) {
                    if (_rowsIndex >= 0) {
                        setRows(value.substring(0, _rowsIndex).trim().replace("\"", ""));
                    } else {
                        _rowsIndex = value.indexOf(">");
                        if (_rowsIndex >= 0) {
                            setRows(value.substring(0, _rowsIndex).replace("\"", ""));
                        }
                    }
                }
            }
        }

        idStartIndex = _colsIndex;
        if (idStartIndex >= 0) {
            idStartIndex = htmlString.indexOf("=", idStartIndex);
            if (idStartIndex >= 0) {
                String value = StringUtil.trimLeft(_actualHTML.substring(idStartIndex + 1));
                _colsIndex = value.indexOf(" ");
                if (htmlString.indexOf("TEXTAREA") >= 0) {
                    if (_colsIndex >= 0) {
                        setCols(value.substring(0, _colsIndex).trim().replace("\"", ""));
                    } else {
                        _colsIndex = value.indexOf(">");
                        if (_colsIndex >= 0) {
                            setCols(value.substring(0, _colsIndex).replace("\"", ""));
                        }
                    }
                }
            }
        }
        // Style is cut at the first ; instead of a space, so style="width:100px;height:2em" keeps
        // width:100px, and toString adds the ; back.
        idStartIndex = _styleIndex;
        if (idStartIndex >= 0) {
            idStartIndex = htmlString.indexOf("=", idStartIndex);
            if (idStartIndex >= 0) {
                String value = StringUtil.trimLeft(_actualHTML.substring(idStartIndex + 1));
                _styleIndex = value.indexOf(";");
                if (htmlString.indexOf("TEXTAREA") >= 0) {
                    if (_styleIndex >= 0) {
                        setStyle(value.substring(0, _styleIndex).trim().replace("\"", ""));
                    } else {
                        _styleIndex = value.indexOf(">");
                        if (_styleIndex >= 0) {
                            setStyle(value.substring(0, _styleIndex).replace("\"", ""));
                        }
                    }
                }
            }
        }

        idStartIndex = _onFocusIndex;
        if (idStartIndex >= 0) {
            idStartIndex = htmlString.indexOf("=", idStartIndex);
            if (idStartIndex >= 0) {
                String value = StringUtil.trimLeft(_actualHTML.substring(idStartIndex + 1));
                // Handler text is cut at the first space, so it survives whole only when written
                // without spaces.
                _onFocusIndex = value.indexOf(" ");
                if (htmlString.indexOf("TEXTAREA") >= 0) {
                    if (_onFocusIndex >= 0) {
                        setOnFocus(value.substring(0, _onFocusIndex).trim().replace("\"", ""));
                    } else {
                        _onFocusIndex = value.indexOf(">");
                        if (_onFocusIndex >= 0) {
                            setOnFocus(value.substring(0, _onFocusIndex).replace("\"", ""));
                        }
                    }
                }
            }
        }

        idStartIndex = _onClickIndex;
        if (idStartIndex >= 0) {
            idStartIndex = htmlString.indexOf("=", idStartIndex);
            if (idStartIndex >= 0) {
                String value = StringUtil.trimLeft(_actualHTML.substring(idStartIndex + 1));
                _onClickIndex = value.indexOf(" ");
                if (htmlString.indexOf("TEXTAREA") >= 0) {
                    if (_onClickIndex >= 0) {
                        setOnClick(value.substring(0, _onClickIndex).trim().replace("\"", ""));
                    } else {
                        _onClickIndex = value.indexOf(">");
                        if (_onClickIndex >= 0) {
                            setOnClick(value.substring(0, _onClickIndex).replace("\"", ""));
                        }
                    }
                }
            }
        }
    }

    /**
     * Escapes &, < and > for element content one character at a time, so an existing &amp; becomes
     * &amp;amp;; quotes are kept as is. Null returns null.
     */
    private static String escapeTextContent(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '&') {
                sb.append("&amp;");
            } else if (ch == '<') {
                sb.append("&lt;");
            } else if (ch == '>') {
                sb.append("&gt;");
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private String ID() {
        return _id;
    }

    public void setId(String id) {
        _id = (id.indexOf(">") >= 0) ? id.substring(0, id.length() - 1) : id;
    }

    /**
     * Like setId, each setter drops just the last character when a > appears anywhere: with
     * rows=3> text, the cut gives 3> and rows becomes 3.
     */
    public void setRows(String rows) {
        _rows = (rows.indexOf(">") >= 0) ? rows.substring(0, rows.length() - 1) : rows;
    }

    public void setCols(String cols) {
        _cols = (cols.indexOf(">") >= 0) ? cols.substring(0, cols.length() - 1) : cols;
    }

    public void setStyle(String style) {
        _style = (style.indexOf(">") >= 0) ? style.substring(0, style.length() - 1) : style;
    }

    public void setOnFocus(String onFocus) {
        _onFocus = (onFocus.indexOf(">") >= 0) ? onFocus.substring(0, onFocus.length() - 1) : onFocus;
    }

    public void setOnClick(String onClick) {
        _onClick = (onClick.indexOf(">") >= 0) ? onClick.substring(0, onClick.length() - 1) : onClick;
    }

    public Boolean Checked() {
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
            // When GenericDAO.isWorkAuthorizationSaved returns true for this template, the tag
            // gets disabled.
            boolean disableTextArea = GenericDAO.isWorkAuthorizationSaved(_templateId);
            String disabled = disableTextArea?" disabled":"";
            buildmsg = "<textarea id=\"" + ID() + "\" ";
            // Each attribute is written only when StringUtil.isEmpty reports it non-empty, in the
            // order onfocus, onclick, rows, cols, style.
            if (!StringUtil.isEmpty(_onFocus)) {
                buildmsg += "onfocus=\"" + _onFocus + "\" ";
            }
            if (!StringUtil.isEmpty(_onClick)) {
                buildmsg += "onclick=\"" + _onClick + "\" ";
            }
            if (!StringUtil.isEmpty(_rows)) {
                buildmsg += "rows=\"" + _rows + "\" ";
            }
            if (!StringUtil.isEmpty(_cols)) {
                buildmsg += "cols=\"" + _cols + "\" ";
            }
            if (!StringUtil.isEmpty(_style)) {
                // The ; removed while parsing style is put back here.
                buildmsg += "style=\"" + _style + ";\" ";
            }
            buildmsg +=disabled;
            // The loss is looked up from the LOSSID key on each render; both it and the stored
            // value must be non-null, since get_loss_nm and replaceAll are called on them
            // directly.
            Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"),"1");
            String storedValue = GenericDAO.getControlValue(_templateId,loss.get_loss_nm(),_id,"TA");
            // Percent-encoded spaces become plain spaces before the entity steps below.
            storedValue = storedValue.replaceAll("%20"," ");
            // Undoes percent and entity encoding: %26lt; becomes &lt; and then <, since %26 is
            // decoded first.
            storedValue = storedValue.replaceAll("%20"," ").replaceAll("%26","&").replaceAll("&lt;","<").replaceAll("&gt;",">").replaceAll("&#xD;&#xA;","\r\n").replaceAll("&#xD;","\r").replaceAll("&#xA;","\n").replaceAll("&quot;","\"");
            // escape '$' so the value can later be used as a regex replacement
            if(storedValue.contains("$")){
                StringBuilder sb = new StringBuilder();
                int length = storedValue.length();
                for(int i=0;i<length;i++){
                   char ch = storedValue.charAt(i);
                   if(ch=='$'){
                      sb.append("\\") ;
                   }
                   sb.append(ch);
                }
               storedValue = sb.toString();
            }
            // Utils.getDecodingValue runs after the $ escaping, so it receives the added
            // backslashes.
            storedValue = Utils.getDecodingValue(storedValue);
            buildmsg += ">";
            // Re-escapes &, < and > in the decoded text, so stored markup shows as text inside the
            // textarea; a decoded a<b is written as a&lt;b.
            buildmsg += escapeTextContent(storedValue);
        }
        return buildmsg;
    }
}
