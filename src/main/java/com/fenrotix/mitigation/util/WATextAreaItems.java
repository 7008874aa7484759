/*
 * Reads a textarea control's HTML for its id, rows, cols, style, onfocus and onclick values, then
 * writes a textarea opening tag with those values followed by the control's saved text. The
 * constructor runs setActualHTML, which finds each attribute in an uppercased copy but cuts its
 * value from the original, so values keep their case. toString reads the parsed fields and adds
 * the disabled attribute once the work authorization for the template is saved. It fetches the
 * saved "TA" value for the current loss and turns its stored percent and entity forms back into
 * text. Finally it turns < and > back into entities before appending the text after the tag.
 */
package com.fenrotix.mitigation.util;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class WATextAreaItems {
    private String _actualHTML;
    private String _id;
    private boolean _checked;
    private boolean _validCheckboxItem;
    private String _templateId;
    private String _rows;
    private String _cols;
    private String _style;
    private String _onFocus;
    private String _onClick;
    /**
     * These hold where each attribute name was found, and are then reused for the value's end
     * inside each cut copy. Only setActualHTML reads them.
     */
    private int _rowsIndex;
    private int _colsIndex;
    private int _styleIndex;
    private int _onFocusIndex;
    private int _onClickIndex;

    public WATextAreaItems(String divId, String controldata_id, String control) {
        this._templateId = divId;
        setActualHTML(control);
    }

    public String ActualHTML() {
        return _actualHTML;
    }

    public void setActualHTML(String s) {
        this._actualHTML = s;
        // Positions are found in this uppercased copy but values are cut from _actualHTML, which
        // keeps their case. The copy keeps the length of s so the positions line up.
        String _calcString = s.toUpperCase();
        // Stays 0 when TEXTAREA is absent, so the "=" search starts at the beginning. Every setter
        // call below also needs TEXTAREA, so in that case no field is set.
        int _idIndex = 0;
        if (_calcString.indexOf("TEXTAREA") >= 0) {
            _idIndex = _calcString.indexOf(" ID");
            _rowsIndex = _calcString.indexOf(" ROWS");
            _colsIndex = _calcString.indexOf(" COLS");
            _styleIndex = _calcString.indexOf(" STYLE");
            _onFocusIndex = _calcString.indexOf(" ONFOCUS");
            _onClickIndex = _calcString.indexOf(" ONCLICK");
        }

        if (_idIndex >= 0) {
            int _equalIndex = _calcString.indexOf("=", _idIndex);
            if (_equalIndex >= 0) {
                String _copyString = StringUtil
                        .trimLeft(_actualHTML.substring(_equalIndex + 1));
                // For <textarea id="Notes1" rows="4">, the text after the "=" that follows " ID"
                // is "Notes1" rows="4">. The value ends at the first space, and removing the
                // quotes gives Notes1 with its case kept.
                int _spaceIndex = _copyString.indexOf(" ");
                if (_calcString.indexOf("TEXTAREA") >= 0) {
                    if (_spaceIndex >= 0) {
                        setId(_copyString.substring(0, _spaceIndex).trim()
                                .replace("\"", ""));
                    } else {
                        // When no space follows the value, as for the last attribute in the tag,
                        // the value runs up to the tag's ">".
                        int _arrowIndex = _copyString.indexOf(">");
                        if (_arrowIndex >= 0) {
                            setId(_copyString.substring(0, _arrowIndex)
                                    .replace("\"", ""));
                        }
                    }
                }
            }
        }

        if (_rowsIndex >= 0) {
            int _equalIndex = _calcString.indexOf("=", _rowsIndex);
            if (_equalIndex >= 0) {
                String _copyString = StringUtil
                        .trimLeft(_actualHTML.substring(_equalIndex + 1));
                // In the same example, rows="4"> leaves "4"> with no space, so the ">" branch
                // stores 4.
                _rowsIndex = _copyString.indexOf(" ");
                if (_calcString.indexOf("TEXTAREA") >= 0) {
                    if (_rowsIndex >= 0) {
                        setRows(_copyString.substring(0, _rowsIndex).trim()
                                .replace("\"", ""));
                    } else {
                        _rowsIndex = _copyString.indexOf(">");
                        if (_rowsIndex >= 0) {
                            setRows(_copyString.substring(0, _rowsIndex)
                                    .replace("\"", ""));
                        }
                    }
                }
            }
        }

        // Cols are read the same way as rows: the value ends at the first space, or at ">" when no
        // space follows.
        if (_colsIndex >= 0) {
            int _equalIndex = _calcString.indexOf("=", _colsIndex);
            if (_equalIndex >= 0) {
                String _copyString = StringUtil
                        .trimLeft(_actualHTML.substring(_equalIndex + 1));
                _colsIndex = _copyString.indexOf(" ");
                if (_calcString.indexOf("TEXTAREA") >= 0) {
                    if (_colsIndex >= 0) {
                        setCols(_copyString.substring(0, _colsIndex).trim()
                                .replace("\"", ""));
                    } else {
                        _colsIndex = _copyString.indexOf(">");
                        if (_colsIndex >= 0) {
                            setCols(_copyString.substring(0, _colsIndex)
                                    .replace("\"", ""));
                        }
                    }
                }
            }
        }

        if (_styleIndex >= 0) {
            int _equalIndex = _calcString.indexOf("=", _styleIndex);
            if (_equalIndex >= 0) {
                String _copyString = StringUtil
                        .trimLeft(_actualHTML.substring(_equalIndex + 1));
                // A quoted style value ends at its closing quote; an unquoted one ends at the
                // first ";".
                _styleIndex = _copyString.startsWith("\"") ? _copyString.indexOf("\"", 1)
                        : _copyString.indexOf(";");
                if (_calcString.indexOf("TEXTAREA") >= 0) {
                    if (_styleIndex >= 0) {
                        // For style="width:100%; height:50px", the cut stops before the closing
                        // quote, and removing the opening quote leaves width:100%; height:50px. An
                        // unquoted style=width:100%;height:50px keeps only width:100%.
                        setStyle(_copyString.substring(0, _styleIndex).trim()
                                .replace("\"", ""));
                    } else {
                        // A value with neither a closing quote nor a ";" runs to the tag's ">".
                        _styleIndex = _copyString.indexOf(">");
                        if (_styleIndex >= 0) {
                            setStyle(_copyString.substring(0, _styleIndex)
                                    .replace("\"", ""));
                        }
                    }
                }
            }
        }

        if (_onFocusIndex >= 0) {
            int _equalIndex = _calcString.indexOf("=", _onFocusIndex);
            if (_equalIndex >= 0) {
                String _copyString = StringUtil
                        .trimLeft(_actualHTML.substring(_equalIndex + 1));
                // An onfocus value ends at its first space and has its quote marks removed. For
                // onfocus="clearText(this)" rows=..., this gives clearText(this).
                _onFocusIndex = _copyString.indexOf(" ");
                if (_calcString.indexOf("TEXTAREA") >= 0) {
                    if (_onFocusIndex >= 0) {
                        setOnFocus(_copyString.substring(0, _onFocusIndex)
                                .trim().replace("\"", ""));
                    } else {
                        _onFocusIndex = _copyString.indexOf(">");
                        if (_onFocusIndex >= 0) {
                            setOnFocus(_copyString.substring(0, _onFocusIndex)
                                    .replace("\"", ""));
                        }
                    }
                }
            }
        }

        if (_onClickIndex >= 0) {
            int _equalIndex = _calcString.indexOf("=", _onClickIndex);
            if (_equalIndex >= 0) {
                String _copyString = StringUtil
                        .trimLeft(_actualHTML.substring(_equalIndex + 1));
                // Onclick is read the same way as onfocus.
                _onClickIndex = _copyString.indexOf(" ");
                if (_calcString.indexOf("TEXTAREA") >= 0) {
                    if (_onClickIndex >= 0) {
                        setOnClick(_copyString.substring(0, _onClickIndex)
                                .trim().replace("\"", ""));
                    } else {
                        _onClickIndex = _copyString.indexOf(">");
                        if (_onClickIndex >= 0) {
                            setOnClick(_copyString.substring(0, _onClickIndex)
                                    .replace("\"", ""));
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
            // Drops the final character whenever a ">" appears anywhere, to strip a tag end such
            // as in Notes1>.
            s = s.substring(0, s.length() - 1);
        }
        this._id = s;
    }

    public void setRows(String r) {
        // The setters below trim a trailing ">" the same way, so 4> is stored as 4.
        if (r.indexOf(">") >= 0) {
            r = r.substring(0, r.length() - 1);
        }
        this._rows = r;
    }

    public void setCols(String c) {
        if (c.indexOf(">") >= 0) {
            c = c.substring(0, c.length() - 1);
        }
        this._cols = c;
    }

    public void setStyle(String s) {
        if (s.indexOf(">") >= 0) {
            s = s.substring(0, s.length() - 1);
        }
        this._style = s;
    }

    public void setOnFocus(String of) {
        if (of.indexOf(">") >= 0) {
            of = of.substring(0, of.length() - 1);
        }
        this._onFocus = of;
    }

    public void setOnClick(String oc) {
        if (oc.indexOf(">") >= 0) {
            oc = oc.substring(0, oc.length() - 1);
        }
        this._onClick = oc;
    }

    public Boolean Checked() {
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
            // Disable the control once the work authorization is saved.
            String Srt_Disabaled_Prop = "";
            if (GenericDAO.isWorkAuthorizationSaved(this._templateId)) {
                Srt_Disabaled_Prop = " disabled";
            }
            // Attributes are written in a fixed order: onfocus, onclick, rows, cols, style, then
            // disabled. Each one is written only when StringUtil.isEmpty says its field is not
            // empty.
            cntrlType = "<textarea id=\"" + ID() + "\" ";
            if (!StringUtil.isEmpty(_onFocus)) {
                cntrlType = cntrlType + "onfocus=\"" + _onFocus + "\" ";
            }
            if (!StringUtil.isEmpty(_onClick)) {
                cntrlType = cntrlType + "onclick=\"" + _onClick + "\" ";
            }
            if (!StringUtil.isEmpty(_rows)) {
                cntrlType = cntrlType + "rows=\"" + _rows + "\" ";
            }
            if (!StringUtil.isEmpty(_cols)) {
                cntrlType = cntrlType + "cols=\"" + _cols + "\" ";
            }
            if (!StringUtil.isEmpty(_style)) {
                // A ";" is written after the style.
                cntrlType = cntrlType + "style=\"" + _style + ";\" ";
            }
            cntrlType += Srt_Disabaled_Prop;
            Loss loss = GenericDAO.getLoss(
                    Utils.getKeyValue("LOSSID"), "1");
            // The loss is read again on every call. Neither the loss nor the returned value is
            // checked for null before use.
            String val = GenericDAO.getControlValue(this._templateId,
                    loss.get_loss_nm(), this._id, "TA");
            val = val.replaceAll("%20", " ").replaceAll("%20", " ")
                    .replaceAll("%26", "&").replaceAll("&lt;", "<")
                    .replaceAll("&gt;", ">").replaceAll("&#xD;&#xA;", "\r\n")
                    .replaceAll("&#xD;", "\r").replaceAll("&#xA;", "\n")
                    .replaceAll("&quot;", "\"");
            // Escape each '$' with a backslash
            if (val.contains("$")) {
                StringBuilder stringBuilder = new StringBuilder();
                int lenthOfText = val.length();
                // For a$b, this loop builds a\$b.
                for (int i = 0; i < lenthOfText; i++) {
                    char c = val.charAt(i);
                    if (c == '$') {
                        stringBuilder.append('\\').append(c);
                    } else {
                        stringBuilder.append(c);
                    }
                }
                val = stringBuilder.toString();
            }
            val = Utils.getDecodingValue(val);
            // escapeText runs after all decoding, so a < or > in the saved text is written as an
            // entity and shows as a character: x < y becomes x &lt; y.
            cntrlType = cntrlType + ">" + escapeText(val);

        }
        return cntrlType;
    }

    /**
     * Returns null for null input; only < and > are replaced.
     */
    private static String escapeText(String s) {
        return s == null ? null : s.replace("<", "&lt;").replace(">", "&gt;");
    }
}
