package com.fenrotix.mitigation.util.string;

import android.content.ContentValues;
import android.database.Cursor;

import com.fenrotix.mitigation.beans.AppConfig;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/*
 * XML attribute handlers that turn parsed elements into database rows for images, contacts,
 * addresses, phones and user configuration.
 */
public class ParsingUtil extends DefaultHandler {
    private String _tenantCounty;
    private int downloadOption;

    /**
     * Process a downloaded media record and add or update it
     */
    private void processCameraImage(String tableNameModify,
                                    Attributes attributes) {
        int len = attributes.getLength();
        String guidTx = "";
        String active = "";

        String CategoryName = "";
        String imgLat = "", imgLon = "";
        String notes = "";
        String Parent_Guid = "";
        String Parent_Type = "";
        String tag = "";
        String creationUserId = "";
        String creationDate = "";
        String LossGuid = "";
        for (int index = 0; index < len; index++) {
            String valueType = StringUtil.toString(attributes
                    .getValue(index));

            String curVal = StringUtil.toString(attributes.getLocalName(index))
                    .toUpperCase();
            if ("Parent_Guid".equalsIgnoreCase(curVal)) {
                Parent_Guid = valueType;
            }
            if ("Parent_Type".equalsIgnoreCase(curVal)) {
                Parent_Type = valueType;
            }
            if ("Guid_Tx".equalsIgnoreCase(curVal)) {
                guidTx = valueType;
            }
            if ("TAG".equalsIgnoreCase(curVal)) {
                tag = valueType;
            }
            if ("Loss_Guid".equalsIgnoreCase(curVal)) {
                LossGuid = valueType;
            }
            if ("Active".equalsIgnoreCase(curVal)) {
                active = valueType;
            }
            if ("Creation_User_Id".equalsIgnoreCase(curVal)) {
                creationUserId = valueType;
            }
            if ("Creation_Dt".equalsIgnoreCase(curVal)) {
                if (!StringUtil.isEmpty(valueType)) {
                    creationDate = valueType.replace("T", " ");
                } else {
                    creationDate = valueType;
                }

            }
            notes = "NOTE".equalsIgnoreCase(curVal) ? valueType : notes;
            imgLat = "IMG_LAT".equalsIgnoreCase(curVal) ? reformatExponentialToDoubleValue(valueType)
                    : imgLat;
            imgLon = "IMG_LON".equalsIgnoreCase(curVal) ? reformatExponentialToDoubleValue(valueType)
                    : imgLon;

        }

        ContentValues values = new ContentValues();
        values.put("PARENT_ID_TX", Parent_Guid);
        values.put("PARENT_TYPE", Parent_Type);
        values.put("GUID_TX", guidTx);
        values.put("TAG", tag);
        values.put("Loss_Guid", LossGuid);
        values.put("ACTIVE", active);
        values.put("CREATION_USER_ID", creationUserId);
        values.put("CREATION_DT", creationDate);
        values.put("NOTE", notes);
        values.put("IMG_LAT", imgLat);
        values.put("IMG_LON", imgLon);
        if ("SKETCH".equalsIgnoreCase(Parent_Type)) {
            values.put("ISSKETCHPAD", "1"); // Media downloaded is of type
            // sketch, set its flag as
            // sketch
        } else {
            values.put("ISSKETCHPAD", "");
        }


        DBHelper dbHelper = DBInitializer.getDbHelper();

        if (imageExists(guidTx) && downloadOption != 2) {
            // record already exists, update this
            try {
                dbHelper.updateRow2(tableNameModify, values, "GUID_TX=?", guidTx);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                CustomSQLHelper.insertRecordToMediaForDownload(guidTx, "", imgLat, imgLon, 1, Parent_Guid, Parent_Type, tag, CategoryName, 1, LossGuid, values.getAsString("ISSKETCHPAD"), creationDate, creationUserId);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }

    private boolean imageExists(String guid) {
        Cursor cur = null;
        boolean retVal = false;
        try {
            String sql = "Select * from losspic where guid_Tx=?";
            String[] params = new String[]{guid};
            cur = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, params);
            if (cur.moveToNext()) {
                retVal = true;
            }
        } catch (Throwable e) {
            retVal = false;
        } finally {
            GenericDAO.closeCursor(cur);
        }

        return retVal;
    }

    private String processLossContactAttributes(Attributes attr) {

        String type = attr.getValue("Contact_Ref_Type");
        if (!"LOSS".equalsIgnoreCase(type)) {
            return null;
        }

        StringBuilder column = new StringBuilder();
        StringBuilder values = new StringBuilder();
        int len;
        column.append("INSERT OR REPLACE INTO LOSSCONTACT (");
        values.append("'");
        len = attr.getLength();
        for (int index = 0; index < len; index++) {
            String colName = attr.getLocalName(index);
            if ("GUID_TX".equalsIgnoreCase(colName)
                    || "PARENT_ID_TX".equalsIgnoreCase(colName)
                    || "CONTACT_TYPE".equalsIgnoreCase(colName)) {
                String attrVal = StringUtil.toString(attr.getValue(index));
                String str = attrVal.replace("%26quot;", "\"");
                str = str.replace("'", "\"");
                values.append(str).append("','");
                column.append(quoteIdentifier(colName)).append(",");
            }
        }
        String part1 = column.substring(0, column.length() - 1);
        part1 += ") values(";
        String part2 = values.substring(0, values.length() - 2) + ")";
        return part1 + part2;
    }

    private String processContactAttributes(String table, Attributes attr) {
        StringBuilder column = new StringBuilder();
        StringBuilder values = new StringBuilder();
        int len;
        column.append("INSERT OR REPLACE INTO " + table + "(");
        values.append("'");
        len = attr.getLength();
        for (int index = 0; index < len; index++) {
            String attrVal = StringUtil.toString(attr.getValue(index));
            String str = attrVal.replace("%26quot;", "\"");
            String colName = attr.getLocalName(index);
            if (!GenericDAO.isColumnExists(table, colName)) {
                GenericDAO.alterTable(table, colName);
            }
            if ("CONTACT_EMAIL_TX".equalsIgnoreCase(colName)) {
                if (!StringUtil.isEmpty(str)) {
                    str = StringUtil.getEncodedData(str);
                }
            } else if ("CONTACT_FIRST_NM".equalsIgnoreCase(colName) || "CONTACT_MIDDLE_NM".equalsIgnoreCase(colName) || "CONTACT_LAST_NM".equalsIgnoreCase(colName)) {
                str = StringUtil.getEncodedData(str);
            }

            str = str.replace("'", "\"");
            column.append(quoteIdentifier(colName)).append(",");
            values.append(str).append("','");
        }
        values.append("1').");
        column.append("ISENCRYPTED").append(",");
        String part1 = column.substring(0, column.length() - 1);
        part1 += ") values(";
        String part2 = values.substring(0, values.length() - 2) + ")";
        return part1 + part2;
    }

    private String processAddressAttributes(String table, Attributes attr) {
        StringBuilder columnsBuilder = new StringBuilder();
        StringBuilder valuesBuilder = new StringBuilder();

        columnsBuilder.append(String.format("INSERT OR REPLACE INTO %s (", table));
        valuesBuilder.append("'");
        int len = attr.getLength();
        for (int index = 0; index < len; index++) {
            String attrVal = StringUtil.toString(attr.getValue(index));
            String str = attrVal.replace("%26quot;", "\"");
            String colName = attr.getLocalName(index);
            if (!GenericDAO.isColumnExists(table, colName)) {
                GenericDAO.alterTable(table, colName);
            }
            if ("Address_Type".equalsIgnoreCase(colName) && "Risk Location".equalsIgnoreCase(str) && !StringUtil.isEmpty(_tenantCounty)) {
                columnsBuilder.append(String.format("%s,", "Address_County"));
                valuesBuilder.append(String.format("%s','", _tenantCounty.replace("'", "\"")));
            } else if ("ADDRESS_TX".equalsIgnoreCase(colName)) {
                str = StringUtil.getEncodedData(str);
            }
            str = str.replace("'", "\"");
            columnsBuilder.append(String.format("%s,", quoteIdentifier(colName)));
            valuesBuilder.append(String.format("%s','", str));
        }
        columnsBuilder.append(String.format("%s,", "ISENCRYPTED"));
        valuesBuilder.append("1").append("','");

        String part1 = columnsBuilder.substring(0, columnsBuilder.length() - 1);
        part1 += ") values(";
        String part2 = valuesBuilder.substring(0, valuesBuilder.length() - 2) + ")";
        return part1 + part2;
    }

    private String processPhoneAttributes(String table, Attributes attr) {
        StringBuilder column = new StringBuilder();
        StringBuilder values = new StringBuilder();
        int len;
        column.append("INSERT OR REPLACE INTO " + table + "(");
        values.append("'");
        len = attr.getLength();
        for (int index = 0; index < len; index++) {
            String attrVal = StringUtil.toString(attr.getValue(index));
            String str = attrVal.replace("%26quot;", "\"");
            String colName = attr.getLocalName(index);
            if (!GenericDAO.isColumnExists(table, colName)) {
                GenericDAO.alterTable(table, colName);
            }
            if ("PHONE_NB".equalsIgnoreCase(colName)) {
                str = StringUtil.getEncodedData(str);
            }
            str = str.replace("'", "\"");
            column.append(quoteIdentifier(colName)).append(",");
            values.append(str).append("','");
        }
        values.append("1').");
        column.append("ISENCRYPTED").append(",");
        String part1 = column.substring(0, column.length() - 1);
        part1 += ") values(";
        String part2 = values.substring(0, values.length() - 2) + ")";
        return part1 + part2;
    }

    private static String quoteIdentifier(String name) {
        return "\"" + StringUtil.toString(name).replace("\"", "\"\"") + "\"";
    }

    private void processAttributesForAppConfig(String tableNameModify,
                                               Attributes attributes) {
        int len = attributes.getLength();
        ContentValues values = null;
        try {
            String sql = "DELETE FROM USERCONFIGURATIONS WHERE TYPE=? OR TYPE IS NULL";
            String[] params = new String[]{"MaxVideoLimit"};

            DBInitializer.getDbHelper().performFun1(sql, params);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        AppConfig appConfig = new AppConfig();
        for (int index = 0; index < len; index++) {
            String curVal = attributes.getLocalName(index);
            if ("KEY".equalsIgnoreCase(curVal)) {
                appConfig.setKey(StringUtil.toString(attributes.getValue(index)));
                continue;
            }

            if ("VALUE".equalsIgnoreCase(curVal)) {
                appConfig.setValue(StringUtil.toString(attributes.getValue(index)));
                continue;
            }

            if ("LEVEL".equalsIgnoreCase(curVal)) {
                appConfig.setLevel(StringUtil.toString(attributes.getValue(index)));
            }
        }
        values = new ContentValues();
        if ("0".equalsIgnoreCase(appConfig.getLevel())) {
            values.put("USER_ID", "MICA");
        } else {
            values.put("USER_ID", SupervisorInfo.supervisor_id);
        }
        values.put("TYPE", appConfig.getKey());
        values.put("CONFIG_VALUE", appConfig.getValue());
        try {
            DBInitializer.getDbHelper();
            CustomSQLHelper.insertRowToUserConfig(SupervisorInfo.supervisor_id, appConfig.getKey(), appConfig.getValue());
        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    private void processUserConfigurations(String tableNameModify,
                                           Attributes attributes) {
        int len = attributes.getLength();
        ContentValues values = new ContentValues();

        for (int index = 0; index < len; index++) {
            String valueType = StringUtil.toString(attributes
                    .getValue(index));
            values.put(attributes.getLocalName(index), valueType);
        }

        if (values.size() == 0) {
            return;
        }

        String[] params = new String[]{values.getAsString("USER_ID"), values.getAsString("TYPE")};

        if (doesRecordExists(tableNameModify, "TYPE", "USER_ID = ? AND TYPE = ? ", params)) {
            DBInitializer.getDbHelper().updateRow2(
                    tableNameModify, values, "USER_ID = ? AND TYPE = ? ",
                    params);
        } else {
            CustomSQLHelper.insertRowToUserConfig(values.getAsString("USER_ID"), values.getAsString("TYPE"),
                    values.getAsString("CONFIG_VALUE"));
        }
    }

}
