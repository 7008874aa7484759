/*
 * Parses one HTML input element's markup into the id and flags that the form template uses, then
 * rebuilds that element with stored state when it is turned back into a string. The constructors
 * pass the markup to setActualHTML, which reads the id and the checked, disabled and required
 * flags, and for radio buttons also the name and value; only checkbox markup marks the item as a
 * valid checkbox item. toString picks its output by that flag and by the markup's type, and reads
 * saved values and lock state for the template through GenericDAO on every call.
 */
package com.fenrotix.mitigation;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.WoTemplateCheckBox;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public class WACheckBoxItem {
	/**
	 * Name and value are filled only from radio markup; they stay null for checkboxes and text
	 * fields.
	 */
	private String _name, _value;
	private String _templateId;
	private String _parentId;
	/**
	 * Raw markup as passed in; the parsed fields are taken from an uppercased copy, so ids read
	 * from it come out in upper case.
	 */
	String _actualHTML;
	String _id;
	boolean _checked, _disabled;
	/**
	 * True only when setActualHTML found a checkbox and an id; toString uses it to choose between
	 * rebuilding a checkbox and handling text, radio or button markup.
	 */
	boolean _validCheckboxItem;
	String _chkBoxText;
	String _title;
	public String _btnText;
	// whether this checkbox is marked as required
	public boolean _isRequired;

	/**
	 * The saveTemplateOnChange argument is accepted but not stored, and actualHTML must be
	 * non-null because setActualHTML uppercases it.
	 */
	public WACheckBoxItem(String templateId, String parentId,
			Boolean saveTemplateOnChange, String actualHTML) {
		setActualHTML(actualHTML);
		_parentId = parentId;
		_templateId = templateId;
	}

	public WACheckBoxItem(String templateId, String parentId,
			Boolean saveTemplateOnChange, String actualHTML, String title,
			String text, String btnText) {
		setActualHTML(actualHTML);
		_parentId = parentId;
		_templateId = templateId;
		this._title = title;
		this._chkBoxText = text;
		setTitle(title);
		setText(text);
		this._btnText = btnText;
	}
	
	public void setText(String text) {
		_chkBoxText = text;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public String getText() {
		return _chkBoxText;
	}

	public String getTitle() {
		return _title;
	}

	public String ActualHTML() {
		return _actualHTML;
	}

	/**
	 * Works on an uppercased, trimmed copy with '= ' collapsed to '=', so the later searches for '
	 * ID', ' NAME' and ' VALUE' can step straight past the equals sign. CHECKBOX is tested first,
	 * so markup naming a checkbox is treated as a checkbox even if it also contains TEXT.
	 */
	public void setActualHTML(String actualHTML) {
		_actualHTML = actualHTML;

		int startPos;
		String tmp = _actualHTML.toUpperCase().trim();
		tmp = tmp.replaceAll("= ", "=");

		if (tmp.indexOf("CHECKBOX") < 0) {
			if (tmp.indexOf("TEXT") > 0) {
				startPos = tmp.indexOf(" ID");
			} else if (tmp.indexOf("RADIO") >= 0) {
				startPos = tmp.indexOf(" NAME");
				startPos = tmp.indexOf(" ID");
			} else
				startPos = 0;
		} else {
			startPos = tmp.indexOf(" ID");
			// The tag runs from the first '<' to the first '>', so checkbox markup must hold both
			// or substring throws; the flags below are looked for only inside that tag.
			String tag = tmp.substring(tmp.indexOf("<"), tmp.indexOf(">"));

			setChecked(tag.indexOf("CHECKED") >= 0 ? true : false);
			setDisabled(tag.indexOf("DISABLED") >= 0 ? true : false);
			
			if(tag.indexOf("REQUIRED=\"1\"")>=0)
				this._isRequired = true;
			else
				this._isRequired = false;
		}

		// Example: <input type="checkbox" id="c1" checked> becomes <INPUT TYPE="CHECKBOX" ID="C1"
		// CHECKED>; the '=' after ' ID' leaves rest as "C1" CHECKED>, the first space is at 4, and
		// the id stored is C1 with its quotes removed.
		if (startPos >= 0) {
			int iEqualPos = tmp.indexOf("=", startPos);
			if (iEqualPos >= 0) {
				String rest = StringUtil.trimLeft(tmp.substring(iEqualPos + 1));
				int iQuotesPos = rest.indexOf(" ");

				if (tmp.indexOf("CHECKBOX") >= 0) {
					if (iQuotesPos >= 0) {
						setId(rest.substring(0, iQuotesPos).trim()
								.replace("\"", ""), true);
					} else {
						// With no space after the id, as in ID="C1">, the closing '>' ends it
						// instead; with neither, no id is set and the item stays invalid.
						iQuotesPos = rest.indexOf(">");
						if (iQuotesPos >= 0) {
							setId(rest.substring(0, iQuotesPos).replace("\"", ""), true);
						}
					}
				} else if (tmp.indexOf("TEXT") >= 0) {
					if (iQuotesPos >= 0) {
						setId(rest.substring(0, iQuotesPos).trim().replace("\"", ""), false);
					} else {
						iQuotesPos = rest.indexOf(">");
						if (iQuotesPos >= 0) {
							setId(rest.substring(0, iQuotesPos).replace("\"", ""), false);
						}
					}
				} else if (tmp.indexOf("RADIO") >= 0) {
					 // Both attributes are searched for in rest, so only those written after the
					 // id's equals sign are found.
					 int nPos1 = rest.indexOf(" VALUE"); 
					 int nPos2 = rest.indexOf(" NAME");
					if (iQuotesPos >= 0) {
						setId(rest.substring(0, iQuotesPos).trim().replace("\"", ""), false);
	
						if (!(nPos2 < 0)) {
							// Skips the six characters of ' NAME=' to reach the name, which ends
							// at the next space, else at '>', else at the end of rest.
							nPos2 = nPos2 + 6;
							int nEnd2 = rest.indexOf(" ", nPos2);
							if (nEnd2 < 0)
								nEnd2 = rest.indexOf(">", nPos2);
							if (nEnd2 < 0)
								nEnd2 = rest.length();
							setName(rest.substring(nPos2,
									nEnd2).trim().replace("\"", ""));
						}
					} else {
						iQuotesPos = rest.indexOf(">");
						if (iQuotesPos >= 0) {
							setId(rest.substring(0, iQuotesPos).replace("\"", ""), false);

						}
					}
					if (!(nPos1 < 0)) {
						// Same scan for ' VALUE=', which is seven characters long.
						nPos1 = nPos1 + 7;
						int nEnd1 = rest.indexOf(" ", nPos1);
						if (nEnd1 < 0)
							nEnd1 = rest.indexOf(">", nPos1);
						if (nEnd1 < 0)
							nEnd1 = rest.length();
						setValue(rest.substring(nPos1, nEnd1)
								.trim().replace("\"", ""));
					} else {
						nPos1 = rest.indexOf(">");
						if (iQuotesPos >= 0) {
							setValue(rest.substring(0, iQuotesPos).replace("\"", ""));

						}
					}
				}
			}

		}
	}

	private void setValue(String substring) {
		this._value = substring;
		
	}

	private void setName(String substring) {
		this._name = substring;
	}

	public String ID() {
		return _id;
	}

	/**
	 * The flag passed here is true only from the checkbox branch of setActualHTML, and it decides
	 * how toString rebuilds the element.
	 */
	public void setId(String id, boolean isValidCheckboxItem) {
		this._id = id;
		this._validCheckboxItem = isValidCheckboxItem;
	}

	public Boolean Checked() {
		return _checked;
	}

	public Boolean IsValidCheckboxItem() {
		return _validCheckboxItem;
	}

	public void setChecked(boolean checked) {
		this._checked = checked;
	}

	public void setDisabled(boolean checked) {
		this._disabled = checked;
	}
	public boolean getDisabled() {
		return this._disabled;
	}
	@Override
	public String toString() {

		// Markup that is not a checkbox, button, text or radio input falls through and is returned
		// unchanged.
		String returnVal = ActualHTML();
		if (IsValidCheckboxItem()) {
			returnVal = "<input type=\"checkbox\" id=\"" + ID() + "\" ";
			// A stored state for this template and id, when one exists, replaces the checked flag
			// parsed from the markup; only 'true' or '1' counts as checked.
			WoTemplateCheckBox woTemplateCheckBox = GenericDAO.getCheckBoxState(
					_templateId, _id);
			if (woTemplateCheckBox != null) {
			String tmp = StringUtil.toString(woTemplateCheckBox.get_checked());
			_checked = ("true".equalsIgnoreCase(tmp) || "1".equalsIgnoreCase(tmp)) ? true
					: false;
			}
			if (this.Checked())
				returnVal += " checked ";
			int visibiltyCode = GenericDAO
					.getWoTypeCtlVisibilityCode(_templateId);
			boolean authorizationSaved = GenericDAO
					.isWorkAuthorizationSaved(_templateId);
			boolean emailStatus = GenericDAO.isFormEmailed(_templateId,
					Utils.getKeyValue("LOSSID"));

			StringUtil.isEmpty(GenericDAO
					.getTemplateStoreIdByVersion(WoTemplateActivity._woAuthId,
							Utils.getKeyValue("LOSSID"), "1",
							1));
			// Once the authorization is saved or the form emailed, a visibility code of 0 locks
			// the box; a disabled flag read from the markup stays set either way.
			if ((authorizationSaved || emailStatus)
					&& visibiltyCode == 0) {
				this.setDisabled(true);
			}
			if(_isRequired)
				returnVal += " required=\"1\" ";
			if (getDisabled()) {
				returnVal += " disabled ";
			} 
			returnVal += " onClick=\"chkBoxHandler(this)\" />";

		} else {
			//check whether BUTTON, TEXT or RADIO
			String tmp=ActualHTML().toUpperCase();
			// BUTTON is tested before TEXT, so markup containing both words is passed through as
			// it is.
			if(tmp.indexOf("BUTTON")>=0){
				return ActualHTML();
			}
			else if (tmp.indexOf("TEXT") >= 0) {
				int visibiltyCode = GenericDAO.getWoTypeCtlVisibilityCode(_templateId);
				boolean authorizationSaved = GenericDAO.isWorkAuthorizationSaved(_templateId);
				String disabledKey = "";
				// Text and radio inputs lock only on a saved authorization, not on an emailed
				// form.
				if (authorizationSaved && visibiltyCode == 0)
					disabledKey = "disabled";
				
				returnVal = "<input type=\"text\" id=\"" + ID() + "\" ";
				Loss loss1 = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
				String controlIdName = ID().toUpperCase();
				String controlName = loss1.get_loss_nm();
				String controlValue = GenericDAO.getControlValue(_templateId, controlName, controlIdName, "TA");
				// The setDirty handler is added only when the template type allows controls to
				// change after signing.
				if(canSaveAfteSign(_templateId)){
					returnVal +=" oninput=\"setDirty()\" ";
				}
				// The stored value is escaped before it goes inside the quoted value attribute.
				returnVal += disabledKey + " value=\"" + escapeAttr(StringUtil.toString(controlValue))
						+ "\" />";
			} else if (tmp.indexOf("RADIO") >= 0) {
				int visibiltyCode = GenericDAO.getWoTypeCtlVisibilityCode(_templateId);
				boolean authorizationSaved = GenericDAO.isWorkAuthorizationSaved(_templateId);
				String disabledKey = "";
				if (authorizationSaved && visibiltyCode == 0)
					disabledKey = "disabled";
				
				Loss loss1 = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
				String controlIdName = ID().toUpperCase();
				String controlName = loss1.get_loss_nm();
				String controlValue = GenericDAO.getControlValue(_templateId, controlName, controlIdName, "RB");
				String str_check="";
				// A stored radio value of '1' marks this option as checked.
				if("1".equalsIgnoreCase(controlValue)){
					str_check="checked=checked ";
				}
				returnVal = "<input type=\"radio\" id=\"" + ID() + "\" name=\""+_name+"\" ";
				returnVal += str_check+disabledKey + " value=\"" +_value
						+ "\" />";
			}
		}
		return returnVal;
	}
	
	/**
	 * Reads VISIBLE_CTL_AFTER_SIGN for the template type; only a first row holding '1' or 'TRUE'
	 * in any case gives true, while no row or any thrown error gives false.
	 */
	private boolean canSaveAfteSign(String _templateId2) {
		String Query = "SELECT VISIBLE_CTL_AFTER_SIGN FROM WORK_AUTH_TYPE WHERE GUID_TX=?";
		String param[] = { _templateId2 };
		Cursor cursor = null;
		boolean status= false;
		try {
			
			SQLiteDatabase mDb = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = mDb.rawQuery(Query, param);
			if (cursor.moveToNext()) {
				String st= cursor.getString(0);
				if("1".equalsIgnoreCase(st) || "TRUE".equalsIgnoreCase(st))
					status = true;

			}
		} catch (Throwable e) {
		}
		// Runs after the try block so the cursor is handed over for closing whether or not the
		// query succeeded.
		GenericDAO.closeCursor(cursor);
		return status;
	}

	/**
	 * Null becomes an empty string; for example a"<b> becomes a&quot;&lt;b&gt;.
	 */
	private static String escapeAttr(String s) {
		if (s == null)
			return "";
		return s.replace("\"", "&quot;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}



}
