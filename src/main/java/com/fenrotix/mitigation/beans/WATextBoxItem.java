/*
 * Wraps one text-input fragment of a template. setActualHTML keeps the raw markup and pulls an id
 * out of it. toString then renders a new input element under that id, filled with the value
 * GenericDAO holds for the template, the current loss and the id. The constructor keeps controlId
 * as the template id for those lookups and does not keep keyCode.
 */
package com.fenrotix.mitigation.beans;

import android.text.TextUtils;

import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class WATextBoxItem {

	private String _id;
	private String _rows;
	private String _cols;
	private String _actualHTML;
	private int _rowsIndex;
	private int _colsIndex;
	private boolean _validCheckboxItem;
	private boolean _checked;
	private String _templateId;

	public WATextBoxItem(String controlId, String keyCode, String actualHTML) {
		_templateId = controlId;
		setActualHTML(actualHTML);
	}

	public String ActualHTML() {
		return _actualHTML;
	}

	public void setActualHTML(String actualHTML) {
		_actualHTML = actualHTML;

		// The markup is uppercased and "= " is collapsed to "=", so matching ignores case and the
		// parsed id comes out uppercase.
		String htmlToCompare = actualHTML.toUpperCase().trim()
				.replaceAll("= ", "=");
		int idIndex = 0;

		if (htmlToCompare.indexOf("TEXT") >= 0) {
			idIndex = htmlToCompare.indexOf(" ID");
		}

		if (idIndex >= 0) {
			int equalTo = htmlToCompare.indexOf("=", idIndex);

			if (equalTo >= 0) {
				String subStrVar = StringUtil.trimLeft(htmlToCompare
						.substring(equalTo + 1));
				int spaceIndex = subStrVar.indexOf(" ");
				if (htmlToCompare.indexOf("TEXT") >= 0) {
					if (spaceIndex >= 0) {
						String str = subStrVar.substring(0, spaceIndex);
						setId(str.trim().replace("\"", ""));
					} else {
						// With no following space, the id runs to the tag end, and a '/' just
						// before '>' is dropped. For <input type="text" id="box1"> the rest is
						// "BOX1">, tagEnd is 6, and stripping the quotes gives BOX1.
						int tagEnd = subStrVar.indexOf(">");
						if (tagEnd > 0 && subStrVar.charAt(tagEnd - 1) == '/') {
							tagEnd--;
						}
						if (tagEnd >= 0) {
							setId(subStrVar.substring(0, tagEnd).replace("\"",
									""));
						}
					}
				}
			}
		}
	}

	private String ID() {
		return _id;
	}

	public void setId(String id) {
		// If the id holds '>' anywhere, only its last character is cut, so "A>" becomes "A".
		_id = id.indexOf(">") >= 0 ? id.substring(0, id.length() - 1) : id;
	}

	public void setChecked(boolean checked) {
		this._checked = checked;
	}

	public String toString() {
		String itemContent = this.ActualHTML();
		// If the work authorization for this template is saved, the box is rendered disabled.
		String disabled = GenericDAO.isWorkAuthorizationSaved(_templateId) ? " disabled"
				: "";
		itemContent = "<input type=\"text\" id=\"" + this.ID() + "\" "
				+ disabled;
		// The loss comes from the LOSSID key value. Its name, with the template, this id and the
		// type code "TB", selects the stored value. That value is HTML-encoded so a quote in it
		// cannot end the attribute early.
		Loss lossObj = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");

		String value = GenericDAO.getControlValue(_templateId,
				lossObj.get_loss_nm(), _id, "TB");

		if (!StringUtil.isEmpty(value))
			itemContent += " value=\"" + TextUtils.htmlEncode(value) + "\"";

		itemContent += ">";
		return itemContent;
	}
}
