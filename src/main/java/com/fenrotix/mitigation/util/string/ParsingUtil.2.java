package com.fenrotix.mitigation.util.string;

import android.content.ContentValues;
import com.fenrotix.mitigation.beans.DynamicForms;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import java.util.ArrayList;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParsingUtil extends DefaultHandler {

	private ArrayList<String> _alSqlStrings;

	private DynamicForms _dynamicForms;

	private void processDynamicsForms(Attributes attributes) {
		int len = attributes.getLength();
		ContentValues cv = new ContentValues();
		cv.put("ISMULTIPLE", "0");
		for (int i = 0; i < len; i++) {
			String value = StringUtil.toString(attributes.getValue(i));

			if ("ID".equalsIgnoreCase(attributes.getLocalName(i)) || "ID".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("ID", value);
				_dynamicForms.set_id(value);

			} else if ("FORMTYPE".equalsIgnoreCase(attributes.getLocalName(i)) || "FORMTYPE".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("FORMTYPE", value);
				_dynamicForms.set_formType(value);

			} else if ("FORMDESCRIPTION".equalsIgnoreCase(attributes.getLocalName(i)) || "FORMDESCRIPTION".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("FORMDESCRIPTION", value);
				_dynamicForms.set_desc(value);

			} else if ("MODULE".equalsIgnoreCase(attributes.getLocalName(i)) || "MODULE".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("MODULE", value);
				_dynamicForms.set_module(value);
			} else if ("FORMNAME".equalsIgnoreCase(attributes.getLocalName(i)) || "FORMNAME".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("FORMNAME", value);
				_dynamicForms.set_formName(value);
			}

			else if ("FRANID".equalsIgnoreCase(attributes.getLocalName(i)) || "FRANID".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("FRANID", value);
				_dynamicForms.set_franId(value);
			}

			else if ("PRIACCTCD".equalsIgnoreCase(attributes.getLocalName(i)) || "PRIACCTCD".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("PRIACCTCD", value);
				_dynamicForms.set_priActcd(value);
			}

			else if ("ACTIVE".equalsIgnoreCase(attributes.getLocalName(i)) || "ACTIVE".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("ACTIVE", value);
				_dynamicForms.set_active(value);
			}

			else if ("CREATION_DT".equalsIgnoreCase(attributes.getLocalName(i)) || "CREATION_DT".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("CREATION_DT", value);
				_dynamicForms.set_creationdt(value);
			}

			else if ("CREATION_USER_ID".equalsIgnoreCase(attributes.getLocalName(i)) || "CREATION_USER_ID".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("CREATION_USER_ID", value);
				_dynamicForms.set_creationuser(value);
			}

			else if ("ISEDITABLE".equalsIgnoreCase(attributes.getLocalName(i)) || "ISEDITABLE".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("ISEDITABLE", value);
				_dynamicForms.set_isEditable(value);
			}

			else if ("ISDEFAULT".equalsIgnoreCase(attributes.getLocalName(i)) || "ISDEFAULT".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("ISDEFAULT", value);
				_dynamicForms.set_isEditable(value);
			}

			else if ("ISMULTIPLE".equalsIgnoreCase(attributes.getLocalName(i)) || "ISMULTIPLE".equalsIgnoreCase(attributes.getQName(i))) {
				cv.put("ISMULTIPLE", value);
				_dynamicForms.set_isEditable(value);
			} else {

				// unknown attribute: make sure a matching column exists before storing it
				if (!GenericDAO.isColumnExists("DYNAMIC_FORMS", attributes.getLocalName(i).toUpperCase())) {
					GenericDAO.alterTable("DYNAMIC_FORMS", attributes.getLocalName(i).toUpperCase());
				}

				cv.put(attributes.getLocalName(i).toUpperCase(), value);
			}

		}

		String f_type = GenericDAO.getDynamicFormType(cv.getAsString("ID"));
		if (!StringUtil.isEmpty(f_type)) {
			DBInitializer.getDbHelper().updateRow2("DYNAMIC_FORMS", cv, "ID=?", cv.getAsString("ID"));
		}
	}

	private void processFieldDesc(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_FIELD_EXPRESSIONS", attributes));
	}

	private void processFields(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_FIELDS", attributes));
	}

	private void processDynamicTextField(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_TEXTFIELD", attributes));
	}

	private void processDynamicNumericField(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_NUMERICFIELD", attributes));
	}

	private void processDynamicDateField(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_DATEFIELD", attributes));
	}

	private void processDynamicListField(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_LISTFIELD", attributes));
	}

	private void processDynamicRecord(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_RECORD", attributes));
	}

	private void processDynamicFieldRecord(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_FIELDRECORD", attributes));

	}

	private void processDynamicFieldArgs(Attributes attributes) {
		_alSqlStrings.add(processAttributes("DYNAMIC_FIELD_EXPRESSION_ARGS", attributes));

	}

	private void processTripTable(Attributes attributes) {

		int len = attributes.getLength();
		ContentValues cv = new ContentValues();
		String guid = "";
		for (int i = 0; i < len; i++) {
			String value = StringUtil.toString(attributes.getValue(i));
			String col = StringUtil.toString(attributes.getLocalName(i)).toUpperCase();

			if ("MAXDATE".equalsIgnoreCase(col)) {
				value = DateUtil.formatTo24Hours(DateUtil.convertToDate(convertToDate(value)));
			} else if ("MINDATE".equalsIgnoreCase(col)) {
				value = DateUtil.formatTo24Hours(DateUtil.convertToDate(convertToDate(value)));
			}

			else if ("CREATION_DT".equalsIgnoreCase(col)) {
				value = DateUtil.formatTo24Hours(DateUtil.convertToDate(convertToDate(value)));
			}

			else if ("UPDATE_DT".equalsIgnoreCase(col)) {
				value = DateUtil.formatTo24Hours(DateUtil.convertToDate(convertToDate(value)));
			}

			else if ("GUID_TX".equalsIgnoreCase(col) && !StringUtil.isEmpty(value)) {
				guid = value;
			}

			cv.put(col, value);
		}

		if (!cv.containsKey("Active") && !cv.containsKey("ACTIVE")) {
			cv.put("Active", 1);
		}

		int status = getDirtyFlag("TRIPTABLE", "GUID_TX", guid);
		if (status == -1 || status == 0) {
			DBInitializer.getDbHelper().performFun2("DELETE FROM TripTable WHERE GUID_TX=?", guid);
			CustomSQLHelper.insertRowsToTripTable(cv);
		}

	}

	private void processPadInformation(Attributes attributes) {
		int len = attributes.getLength();
		ContentValues cv = new ContentValues();

		String value;
		String col;
		Integer isDirty = 0;

		for (int i = 0; i < len; i++) {
			value = StringUtil.toString(attributes.getValue(i));

			col = attributes.getLocalName(i);

			if ("CREATION_DT".equalsIgnoreCase(col)) {
				value = convertToDate(value);
			} else if ("UPDATE_DT".equalsIgnoreCase(col)) {
				value = convertToDate(value);
			}

			if (!GenericDAO.isColumnExists("PAD_INFORMATION", col.toUpperCase())) {
				GenericDAO.alterTable("PAD_INFORMATION", col.toUpperCase());
			}

			cv.put(col, value);

		}
		boolean flag = doesRecordExists("PAD_INFORMATION", "GUID_TX", "GUID_TX=?", cv.getAsString("Guid_Tx"));
		if (flag) {
			int status = getDirtyFlag("PAD_INFORMATION", "GUID_TX", cv.getAsString("Guid_Tx"));

			if (status == -1 || status == 0) {
				cv.put("DIRTY", isDirty);
				DBInitializer.getDbHelper().updateRow2("PAD_INFORMATION", cv, "GUID_TX=?", cv.getAsString("Guid_Tx"));
			}
		} else {

			cv.put("DIRTY", isDirty);

		}

	}

	@Override
	public void endDocument() throws SAXException {
		doBulkInsert(_alSqlStrings);
	}

	private String processAttributesForPrDefPl(String tablename, Attributes attributes) {
		int len = attributes.getLength();
		StringBuilder colNms = new StringBuilder();
		StringBuilder values = new StringBuilder();
		String isActive = "";
		String parentId = "";

		colNms.append("INSERT OR REPLACE INTO " + tablename + "(");
		values.append("'");
		for (int i = 0; i < len; i++) {
			String value = StringUtil.toString(attributes.getValue(i));
			String col = attributes.getLocalName(i);

			if ("CREATION_DT".equalsIgnoreCase(col)) {
				value = convertToDate(value);
			}

			else if ("UPDATE_DT".equalsIgnoreCase(col)) {
				value = convertToDate(value);
			}

			else if ("DRYOUT_TS".equalsIgnoreCase(col)) {
				value = convertToDate(value);
			}

			else if ("AnnotationPointX".equalsIgnoreCase(col)) {
				value = reformatExponentialValue(value);
			}

			else if ("AnnotationPointY".equalsIgnoreCase(col)) {
				value = reformatExponentialValue(value);
			}

			else if ("DATA_XML".equalsIgnoreCase(col)) {
				value = decodeString(value);
			} else if ("PARENTID".equalsIgnoreCase(col) && "FLOOROBJECTPROPERTIES".equalsIgnoreCase(tablename)) {
			} else if ("PROPERTYNAME".equalsIgnoreCase(col) && "FLOOROBJECTPROPERTIES".equalsIgnoreCase(tablename)) {
			}

			else if ("PROJECT_ID_TX".equalsIgnoreCase(col) && "STROKES".equalsIgnoreCase(tablename)) {
			} else if ("LEVEL_ID_TX".equalsIgnoreCase(col) && "STROKES".equalsIgnoreCase(tablename)) {
			} else if ("PARENT_ID_TX".equalsIgnoreCase(col)) {
				parentId = value;
			} else if ("ACTIVE".equalsIgnoreCase(col)) {
				isActive = value;
			}

			if (!GenericDAO.isColumnExists(tablename, col.toUpperCase())) {
				if (col.toUpperCase().equalsIgnoreCase("column"))
					col = "COL";
				GenericDAO.alterTable(tablename, col.toUpperCase());
			}
			value = value.replace("'", "\"");
			values.append(value + "','");
			colNms.append(col + ",");
		}

		String inserstColms = colNms.substring(0, (colNms.length() - 1)) + ") values(";
		String inserValues = values.substring(0, (values.length() - 2)) + ")";

		String sql = inserstColms + inserValues;

		if ("TRUE".equalsIgnoreCase(isActive) || "1".equalsIgnoreCase(isActive) || StringUtil.isEmpty(isActive)) {
			try {

				DBInitializer.getDbHelper().performFun2("UPDATE PRICING_DEFAULT_PRICELIST SET ACTIVE='0' WHERE PARENT_ID_TX=?", parentId);
			} catch (Throwable e) {
			}
		}

		return sql;
	}

	public static void execueUpdatePatchStatement(String xmlData) {
		try {
			Document doc = getXmlDocument(xmlData);
			String updatePatchTag = "TableMaintainance";
			NodeList nodes = doc.getElementsByTagName(updatePatchTag);
			int len = nodes.getLength();

			for (int i = 0; i < len; i++) {
				Node currNode = nodes.item(i);
				NodeList children = currNode.getChildNodes();
				int innerLen = children.getLength();
				String tblMaintanQry = "";
				String deviceType = "";
				for (int k = 0; k < innerLen; k++) {
					Node ifc = children.item(k);
					String nodeName = StringUtil.toString(ifc.getNodeName());
					String value = "";
					if (ifc.getFirstChild() != null) {
						value = StringUtil.toString(ifc.getFirstChild().getNodeValue());
					}
					if ("TBL_MAINT_QRY_TX".equalsIgnoreCase(nodeName)) {
						tblMaintanQry = value;
					}

					if ("DEVICE_TYPE".equalsIgnoreCase(nodeName)) {

						if ("IPAD".equalsIgnoreCase(value) || "ANDROID".equalsIgnoreCase(value)) {
							deviceType = "IPAD";
						}
					}

				}

				DBHelper dbHelper = DBInitializer.getDbHelper();
				try {
					// only statements meant for mobile devices are executed
					if ("IPAD".equalsIgnoreCase(deviceType)) {
						tblMaintanQry = tblMaintanQry.replaceAll("<> 0", "<> '0'");
						dbHelper.performFun1(tblMaintanQry);

					}
				} catch (Throwable e) {
				}
			}

		} catch (Throwable e) {
		}
	}

	public static void updateFranchiseDocumentInfo(String xmlData) {
		try {
			ContentValues cv = new ContentValues();
			Document doc = getXmlDocument(xmlData);
			String updatePatchTag = "DOCUMENTINFO";
			NodeList nodes = doc.getElementsByTagName(updatePatchTag);
			int len = nodes.getLength();

			for (int i = 0; i < len; i++) {
				Node currNode = nodes.item(i);
				cv = new ContentValues();
				NodeList children = currNode.getChildNodes();

				int innerLen = children.getLength();

				for (int k = 0; k < innerLen; k++) {
					Node ifc = children.item(k);
					String nodeName = StringUtil.toString(ifc.getNodeName());
					String value = "";
					if (ifc.getFirstChild() != null) {
						value = StringUtil.toString(ifc.getFirstChild().getNodeValue());
					}

					if ("ID".equalsIgnoreCase(nodeName)) {
						cv.put("ID", value);
					} else if ("NOTE".equalsIgnoreCase(nodeName)) {
						cv.put("NOTE", value);
					} else if ("DISPNM".equalsIgnoreCase(nodeName)) {
						cv.put("DISPNM", value);
					} else if ("PARENTID".equalsIgnoreCase(nodeName)) {
						cv.put("PARENTID", value);
					} else if ("PARENTTYPE".equalsIgnoreCase(nodeName)) {
						cv.put("PARENTTYPE", value);
					} else if ("INSURANCE_COMP".equalsIgnoreCase(nodeName)) {
						cv.put("INSURANCE_COMP", value);
					} else if ("ISREQUIRED".equalsIgnoreCase(nodeName)) {
						cv.put("ISREQUIRED", value);
					} else if ("FRANID".equalsIgnoreCase(nodeName)) {
						cv.put("FRANID", value);
					} else if ("PRI_ACCT_CD".equalsIgnoreCase(nodeName)) {
						cv.put("PRI_ACCT_CD", value);
					} else if ("ACTIVE".equalsIgnoreCase(nodeName)) {
						cv.put("ACTIVE", value);
					}

				}

				DBHelper dbHelper = DBInitializer.getDbHelper();
				dbHelper.updateRow2("DOCUMENTS", cv, "ID=?", cv.getAsString("ID"));
			}
		} catch (Throwable e) {
		}
	}

	private void processUserData(Attributes attributes) {
		int len = attributes.getLength();
		String fran_id = "";
		String fname = "";
		String lname = "";
		String city = "";
		String country = "";
		String phone = "";
		String email = "";
		String priAcCd = "";
		String fran_list = "";
		String address = "";
		String maxVideoLimit = "";
		for (int i = 0; i < len; i++) {
			String value = StringUtil.toString(attributes.getValue(i));
			String col = attributes.getLocalName(i);

			if ("PRI_ACCT_CD".equalsIgnoreCase(col)) {
				priAcCd = value;
			}

			if ("FRANID".equalsIgnoreCase(col)) {
				fran_id = value;
			}

			if ("FIRST_NAME".equalsIgnoreCase(col)) {
				fname = value;
			}

			if ("LAST_NAME".equalsIgnoreCase(col)) {
				lname = value;
			}

			if ("ADDRESS".equalsIgnoreCase(col)) {
				address = value;
			}

			if ("CITY".equalsIgnoreCase(col)) {
				city = value;
			}

			if ("COUNTRY".equalsIgnoreCase(col)) {
				country = value;
			}

			if ("PHONE_N".equalsIgnoreCase(col)) {
				phone = value;
			}

			if ("EMAIL_ID".equalsIgnoreCase(col)) {
				email = value;

			}

			if ("FRAN_LIST".equalsIgnoreCase(col)) {
				fran_list = value;
			}

			if ("MaxVideoLimit".equalsIgnoreCase(col)) {
				maxVideoLimit = value;
			}

		}
		ContentValues cv = new ContentValues();
		cv.put("SUPERVISOR_FRANCHISE", fran_id);
		cv.put("SUPERVISOR_PRI_ACCT_CD", priAcCd);
		cv.put("SUPERVISOR_FIRST_NAME", fname);
		cv.put("SUPERVISOR_LAST_NAME", lname);
		cv.put("CITY", city);
		cv.put("COUNTRY", country);
		cv.put("PHONE", phone);
		cv.put("EMAIL", email);
		cv.put("FRAN_LIST", fran_list);
		cv.put("ADDRESS", address);
		cv.put("MaxVideoLimit", maxVideoLimit);

		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.updateRow2("SUPERVISORINFO", cv, "SUPERVISOR_ID=?", SupervisorInfo.supervisor_id);

			Utils.loadSupervisorInfo();
		} catch (Throwable e) {
		}
	}

}
