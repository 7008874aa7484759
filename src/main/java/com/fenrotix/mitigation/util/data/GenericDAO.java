package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.Address;
import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.ContactType;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.MyLossComparator;
import com.fenrotix.mitigation.beans.Phone;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class GenericDAO extends BaseDAO {

	private static final String TENANT_EMAIL = "TENANT_EMAIL";
	private static final String TENANT_LAST_NAME = "TENANT_LAST_NAME";
	private static final String TENANT_MIDDLE_NAME = "TENANT_MIDDLE_NAME";
	private static final String TENANT_FIRST_NAME = "TENANT_FIRST_NAME";
	private static final String TENANT_FULL_NAME = "TENANT_FULL_NAME";
	private static final String ADDRESS_COUNTRY = "ADDRESS_COUNTRY_NM";
	/**
	 * The order of this array sets the cursor positions that setLossValues reads by index (0 to
	 * 49), so new columns must go at the end.
	 */
	public static String[] getLossFields() {
		return new String[]{"LOSS_ID_NB", "LOSS_CAUSE", "LOSS_DT", "LOSS_CLAIM_NB", "FRANID", "PRI_ACCT_CD", "LOSS_NM", "CONTACT_NM",
				"CONTACT_EMAIL_TX", "ADDRESS_TX", "ADDRESS_CITY", "ADDRESS_STATE_NM", "ADDRESS_ZIP_CD", "ADDRESS_COUNTRY_NM", "ADDRESS_TYPE", "PHONE_NB", "PHONE_EXT", "PHONE_TYPE",
				"GUID_TX", "LOCATIONS", "USER_ID_NB", "LOSS_STAT_CD", "ACTIVE", "DEVICE_STATUS", "IS_CHANGED", "APPOINTMENT_DT",
				"INSURANCE_NM", "CLAIMTYPE", "ASSIGNMENTTYPE", "SETTING", "PROPERTY_ASSOCIATE", "CONTACT_F_NM", "CONTACT_M_NM",
				"CONTACT_L_NM", "SOURCE_OF_LOSS", "AFFILIATION_CD", "JOB_TYPE", "MOLD_PRESENT", "CREATION_DT", "ISENCRYPTED",
				"DTL_DEHHU_CALC", "BOD_INDEX", "BC_INDEX", "HVAC_INDEX", "WC_INDEX", "TBE_INDEX", "BOD_FACTOR", "BC_FACTOR", "HVAC_FACTOR",
				"WEATHER_FACTOR", "REFERRAL_SOURCE_TYPE", "REFERRAL_SOURCE_DTL", "Address_County",TENANT_FULL_NAME,TENANT_FIRST_NAME,TENANT_MIDDLE_NAME,TENANT_LAST_NAME,TENANT_EMAIL,"TypeOfLoss"};
	}

	public static Loss getLoss(String lossGuid, String isActiveSearchRequired) {
		String fields = toCSV(getLossFields());
		String[] whereParams = {lossGuid};
		String sql = "SELECT " + fields + " FROM LOSS WHERE GUID_TX = ?";
		// Any non-empty flag adds the active filter. A row counts as active when ACTIVE is null,
		// '1' or any case of 'TRUE'.
		if (!StringUtil.isEmpty(isActiveSearchRequired)) {
			sql = sql + " AND (IFNULL(ACTIVE, '1') = '1' OR UPPER(ACTIVE) = 'TRUE')";
		}
		Cursor cursor = null;
		Loss loss = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = db.rawQuery(sql, whereParams);
			// Only the first matching row is used. The method returns null when nothing matches or
			// the query fails.
			while (cursor.moveToNext()) {
				loss = new Loss();
				setLossValues(cursor, loss);
				break;
			}
		} catch (Throwable th) {
			th.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return loss;
	}

	public static ArrayList<Loss> getLoss(String franId, String pri_acct_cd, String startBeforeDate){
		// Franchise ids are upper-cased before splitting so they match UPPER(FRANID). The last two
		// bindings are the account code and the cutoff date.
		String[] whereParams = convertCsvToArray2(franId.toUpperCase(), pri_acct_cd, startBeforeDate);
		ArrayList<Loss> lossList = new ArrayList<Loss>();
		String fields = toCSV(getLossFields());
		String sql = "SELECT " + fields + " FROM LOSS WHERE "
				+ "UPPER(FRANID) IN(" + makePlaceholders(whereParams.length - 2) +") "
                + " AND UPPER(PRI_ACCT_CD)=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') and date(ifnull(loss_dt,creation_dt)) <= ?";

        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(sql, whereParams);
            while (cursor.moveToNext()) {
                Loss loss = new Loss();
                setLossValues(cursor, loss);
                lossList.add(loss);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return lossList;
    }

	/**
	 * Returns losses whose name or claim number starts with the keyword, ignoring case. An empty
	 * keyword returns every loss. alreadyProcessed selects the export-status query instead of all
	 * active losses.
	 */
	public static ArrayList<Loss> getLossListForMyLossWithExpStatusCheck(boolean alreadyProcessed,String keyword) {
		ArrayList<Loss> comparisonList = null;
		keyword = StringUtil.toString(keyword);

		comparisonList = new ArrayList<Loss>();
		if (!StringUtil.isEmpty(keyword)) {
			comparisonList = new ArrayList<Loss>();
			ArrayList<Loss> lossList = new ArrayList<Loss>();
			lossList = !alreadyProcessed ? GenericDAO.getLoss() : GenericDAO.getExportFailedLosses1();
			if (lossList != null && lossList.size() > 0) {
				for (Loss temp : lossList) {

					keyword = keyword.toUpperCase();
					String lname = StringUtil.toString(temp.Name()).toUpperCase();
					String lclainnm = StringUtil.toString(temp.getLossClaimNb()).toUpperCase();

					// The continue makes sure a loss that matches both name and claim number is
					// added only once.
					if (lname.startsWith(keyword)) {
						comparisonList.add(temp);
						continue;
					} else {
						if (lclainnm.startsWith(keyword)) {
							comparisonList.add(temp);
							continue;
						}
					}

				}

			}
			try{
				if(comparisonList!=null && comparisonList.size()>0){
					// A sort failure is logged and the list is returned unsorted.
					Collections.sort(comparisonList,new MyLossComparator());
				}
			}catch(Exception e){
				e.printStackTrace();
			}

		} else {
			// return all losses.
			comparisonList = new ArrayList<Loss>();

			ArrayList<Loss> lossList = !alreadyProcessed ? GenericDAO.getLoss() : GenericDAO.getExportFailedLosses1();
			comparisonList = lossList;
			try{
				if(comparisonList!=null && comparisonList.size()>0){
					Collections.sort(comparisonList,new MyLossComparator());
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		return comparisonList;
	}


	private static ArrayList<Loss> getExportFailedLosses1() {

		ArrayList<Loss> l = new ArrayList<Loss>();
		String supervisor_franchise = SupervisorInfo.supervisor_franchise;
		String supervisor_fran_list = SupervisorInfo.supervisor_fran_list;
		String allFranchise = "";
		// With no franchise list, only the supervisor's own franchise is used. The quotes added
		// here are removed again by convertCsvToArray.
		if (StringUtil.isEmpty(supervisor_fran_list)) {
			allFranchise = "'" + supervisor_franchise + "'";
		} else {
			if (supervisor_fran_list.contains(",")) {
				StringTokenizer strTok = new StringTokenizer(supervisor_fran_list, ",");

				StringBuilder franListSb = new StringBuilder();

				while (strTok.hasMoreElements()) {
					franListSb.append("'" + strTok.nextToken() + "',");
				}
				allFranchise = franListSb.toString();
				// Drops the trailing comma, e.g. "'A','B'," becomes "'A','B'".
				allFranchise = allFranchise.substring(0, allFranchise.length() - 1);
			} else {
				allFranchise = "'" + supervisor_fran_list + "'";
			}
		}

		// Only the account code is upper-cased; franchise ids are bound exactly as stored in
		// SupervisorInfo.
		String[] bindings = convertCsvToArray(allFranchise, SupervisorInfo.supervisor_pri_acct_cd.toUpperCase());

		// Selects only the first 40 loss fields (indexes 0 to 39), so setLossValues reaches its
		// later try blocks for the remaining fields.
		String sql = "SELECT LS.LOSS_ID_NB,LS.LOSS_CAUSE,LS.LOSS_DT,LS.LOSS_CLAIM_NB,LS.FRANID,LS.PRI_ACCT_CD,LS.LOSS_NM,LS.CONTACT_NM,"
				+ "LS.CONTACT_EMAIL_TX,LS.ADDRESS_TX,LS.ADDRESS_CITY,LS.ADDRESS_STATE_NM,LS.ADDRESS_ZIP_CD,LS.ADDRESS_COUNTRY_NM,LS.ADDRESS_TYPE,LS.PHONE_NB,LS.PHONE_EXT,LS.PHONE_TYPE,"
				+ "LS.GUID_TX,LS.LOCATIONS,LS.USER_ID_NB,LS.LOSS_STAT_CD,LS.ACTIVE,LS.DEVICE_STATUS,LS.IS_CHANGED,LS.APPOINTMENT_DT,LS.INSURANCE_NM,LS.CLAIMTYPE,LS.ASSIGNMENTTYPE,LS.SETTING,"
				+ "LS.PROPERTY_ASSOCIATE,LS.CONTACT_F_NM,LS.CONTACT_M_NM,LS.CONTACT_L_NM,LS.SOURCE_OF_LOSS,LS.AFFILIATION_CD,LS.JOB_TYPE,LS.MOLD_PRESENT,LS.CREATION_DT,LS.ISENCRYPTED "
				+ " FROM LOSS LS INNER JOIN LOSS_EXP_STAT LES ON LES.LOSS_GUID_TX= LS.GUID_TX AND LES.STATUS IN('P','F') "
				+ " WHERE (LS.FRANID IN(" + makePlaceholders(bindings.length - 1) + ") "
				+ " AND LS.PRI_ACCT_CD=? AND (LS.ACTIVE='1' OR LS.ACTIVE IS NULL))";

        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(sql, bindings);
            while (cursor.moveToNext()) {
                Loss loss = new Loss();
                setLossValues(cursor, loss);
                l.add(loss);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return l;
    }




	/** Splits a quoted CSV list into bind arguments and appends the account code and the date. */
	private static String[] convertCsvToArray2(String csv, String pri_acct_cd, String date_to) {
		// Quotes are stripped and spaces around commas trimmed, e.g. "'a', 'b'" with code X and
		// date D gives [a, b, X, D]. With k franchises the query needs k placeholders, that is
		// length - 2.
		List<String> list = Arrays.asList(csv.replace("'", "").split("\\s*,\\s*"));
		int size = list.size();
		String[] array = new String[size + 2];

		for (int a = 0; a < size; ++a) {
			array[a] = list.get(a);
		}
		int len = array.length;
		array[len - 2] = pri_acct_cd;
		array[len - 1] = date_to;

		return array;
	}


	private static String[] convertCsvToArrayVer3(String csv){
		// Same split as convertCsvToArray2, with nothing appended.
		List<String> list = Arrays.asList(csv.replace("'", "").split("\\s*,\\s*"));
		int size = list.size();
		String[] array = new String[size];

		for (int a = 0; a < size; ++a) {
			array[a] = list.get(a);
		}
		return array;
	}


	public static String[] convertCsvToArray(String csv, String pri_acct_cd) {
		// E.g. "'A','B'" with code X gives [A, B, X]; callers build length - 1 placeholders for
		// the IN list.
		List<String> list = Arrays.asList(csv.replace("'", "").split("\\s*,\\s*"));
		int size = list.size();
		String[] array = new String[size + 1];

		for (int a = 0; a < size; ++a) {
			array[a] = list.get(a);
		}
		array[array.length - 1] = pri_acct_cd;
		return array;
	}

	/**
	 * Builds len comma-separated placeholders, e.g. 3 gives "?,?,?" of length 2*3-1 = 5. Zero or
	 * fewer throws, because an empty IN() list is not valid SQL.
	 */
	public static String makePlaceholders(int len) {
		if (len < 1) {
			// It will lead to an invalid query anyway ..
			throw new RuntimeException("No placeholders");
		}

		StringBuilder sb = new StringBuilder(len * 2 - 1);
		sb.append("?");
		for (int i = 1; i < len; i++) {
			sb.append(",?");
		}

		return sb.toString();
	}

	public static ArrayList<Loss> getLoss() {
		ArrayList<Loss> l = new ArrayList<Loss>();
		String supervisor_franchise = SupervisorInfo.supervisor_franchise;
		String supervisor_fran_list = SupervisorInfo.supervisor_fran_list;

		String allFranchise = "";
		if (StringUtil.isEmpty(supervisor_fran_list)) {
			allFranchise = "'" + supervisor_franchise + "'";
		} else {
			if (supervisor_fran_list.contains(",")) {
				StringTokenizer strTok = new StringTokenizer(supervisor_fran_list, ",");

				StringBuilder franListSb = new StringBuilder();

				while (strTok.hasMoreElements()) {
					String eachFrani = strTok.nextToken();
					franListSb.append("'" + eachFrani + "',");
				}

				allFranchise = franListSb.toString();
				allFranchise = allFranchise.substring(0, allFranchise.length() - 1);
				StringUtil.toString(allFranchise);

			} else {

				allFranchise = "'" + supervisor_fran_list + "'";
			}

		}

		// A null account code becomes a string here, so the toUpperCase below does not get null.
		String bindings = StringUtil.toString(SupervisorInfo.supervisor_pri_acct_cd);

		String[] args = convertCsvToArray(allFranchise, bindings.toUpperCase());
		String fields = toCSV(getLossFields());
		// Both FRANID and PRI_ACCT_CD are compared upper-cased, matching the upper-cased bindings.
		String sql = "SELECT " + fields + " FROM LOSS WHERE UPPER(FRANID) IN(" + makePlaceholders(args.length - 1) + ") "
				+ " AND UPPER(PRI_ACCT_CD)=? AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";

		Cursor cursor = null;
		try {
			SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				Loss loss = new Loss();
				setLossValues(cursor, loss);
				l.add(loss);
			}
		} catch (Throwable th) {

		} finally {
			closeCursor(cursor);
		}
		return l;
	}

	/**
	 * Reads columns by position in getLossFields order. Each try block lets a query with fewer
	 * columns still fill the fields that come before the failing index.
	 */
	private static void setLossValues(Cursor cursor, Loss loss) {
		loss.set_loss_id_nb(cursor.getString(0));
		loss.set_loss_cause(cursor.getString(1));
		loss.set_loss_dt(cursor.getString(2));
		loss.setLossClaimNb(StringUtil.toString(cursor.getString(3)));
		loss.set_franid(cursor.getString(4));
		loss.set_pri_acct_cd(cursor.getString(5));
		loss.set_loss_nm(cursor.getString(6));
		loss.setName(cursor.getString(7));
		loss.setEmailTx(cursor.getString(8));
		loss.setAddressTx(cursor.getString(9));
		loss.set_address_city(cursor.getString(10));
		loss.set_address_state_nm(cursor.getString(11));
		loss.set_address_zip_cd(cursor.getString(12));

		loss.set_address_country_nm(cursor.getString(13));
		loss.set_address_type(cursor.getString(14));
		loss.setPhoneNb(StringUtil.toString(cursor.getString(15)));
		loss.set_phone_ext(cursor.getString(16));
		loss.set_phone_type(cursor.getString(17));
		loss.set_guid_tx(cursor.getString(18));
		loss.set_locations(cursor.getString(19));
		loss.set_user_id_nb(cursor.getString(20));
		loss.set_loss_stat_cd(cursor.getString(21));
		loss.set_active(cursor.getString(22));
		loss.set_deviceStatus(cursor.getString(23));
		loss.set_lossChanged(cursor.getString(24));
		loss.set_lossAppointDt(cursor.getString(25));
		loss.set_lossInsuranceNm(cursor.getString(26));
		loss.set_claimType(cursor.getString(27));
		loss.set_assignType(cursor.getString(28));
		loss.set_setting(cursor.getString(29));
		loss.set_propertyAssociate(cursor.getString(30));
		loss.setContactFName(cursor.getString(31));
		loss.setContactMName(cursor.getString(32));
		loss.setContactLName(cursor.getString(33));

		try{
			loss.set_lossSrc(cursor.getString(34));
			loss.set_tpa(cursor.getString(35));
			loss.set_jobType(cursor.getString(36));

		}catch(Throwable t){

		}
		try{
			loss.set_isMoldPresent(cursor.getString(37));
		}catch(Throwable t){

		}
		try{
			loss.set_creationDt(cursor.getString(38));
		}catch(Throwable t){

		}


		try{
			loss.setIsEncrypted(StringUtil.toString(cursor.getString(39)));
			loss.setDtlDehuCalc(cursor.getInt(40));
			loss.setBodIndex(cursor.getInt(41));
			loss.setBcIndex(cursor.getInt(42));
			loss.sethVacIndex(cursor.getInt(43));
			loss.setWcIndex(cursor.getInt(44));
			loss.setTbeIndex(cursor.getInt(45));
			loss.setBodFactor(cursor.getFloat(46));
			loss.setBcFactor(cursor.getFloat(47));
			loss.setHvacFactor(cursor.getFloat(48));
			loss.setWtrFactor(cursor.getFloat(49));

			// These three columns are found by name, not by position.
			loss.setRefSourceType(cursor.getString(cursor.getColumnIndex("REFERRAL_SOURCE_TYPE")));
			loss.setRefSourceDtl(cursor.getString(cursor.getColumnIndex("REFERRAL_SOURCE_DTL")));
		}catch(Exception t){
			t.printStackTrace();
		}

		try {
			loss.setAddressCounty(StringUtil.toString(cursor.getString(cursor.getColumnIndex("Address_County"))));
		} catch (Exception t) {

		}
		// Unlike the county lookup above, this one has no local catch, so a failure here goes to
		// the caller's catch.
		loss.setTypeOfLoss(StringUtil.toString(cursor.getString(cursor.getColumnIndex("TypeOfLoss"))));
		populateTenantLossDetails(cursor,loss);

	}

	/**
	 * ContactType.ALL returns every contact of the parent; any other type filters on its
	 * description.
	 */
	public static ArrayList<Contact> getContacts(String parentId, ContactType contactType) {
		ArrayList<Contact> lst = new ArrayList<Contact>();
		DBHelper dbHelper = DBInitializer.getDbHelper();
		String[] params = null;
		String sql = null;
		switch (contactType) {
			case ALL:
				params = new String[]{parentId};
				sql = "SELECT * FROM CONTACT WHERE PARENT_ID_TX = ?";
				break;
			default:
				params = new String[]{parentId, contactType.getDescription()};
				sql = "SELECT * FROM CONTACT WHERE PARENT_ID_TX = ? AND CONTACT_TYPE = ?";
				break;
		}

		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, params);
			while(cursor.moveToNext()) {
				Contact c = new Contact();
				setContactValues(cursor, c);
				lst.add(c);
			}
		} catch(Throwable th) {

		} finally {
			closeCursor(cursor);
		}
		return lst;
	}

	public static ArrayList<Contact> getLossContacts(String parentId, ContactType contactType) {
		ArrayList<Contact> lst = new ArrayList<Contact>();
		DBHelper dbHelper = DBInitializer.getDbHelper();
		// In SELECT * the CONTACT columns come before the LOSSCONTACT ones, so setContactValues
		// still reads contact columns by position.
		StringBuilder sbQuery = new StringBuilder("SELECT * FROM CONTACT c INNER JOIN LOSSCONTACT lc ON lc.GUID_TX = c.GUID_TX WHERE lc.PARENT_ID_TX = ?");
		String[] params = null;
		switch (contactType) {
			case ALL:
				params = new String[]{parentId};
				break;
			default:
				sbQuery.append(" AND lc.CONTACT_TYPE = ?");
				params = new String[]{parentId, contactType.getDescription()};
				break;
		}
		String sql = sbQuery.toString();
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, params);
			while(cursor.moveToNext()) {
				Contact c = new Contact();
				setContactValues(cursor, c);
				lst.add(c);
			}
		} catch(Throwable th) {
			th.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return lst;
	}

	/**
	 * True when the contact is linked to any loss other than currentLossGuid. Also false when the
	 * query fails.
	 */
	public static boolean doesContactExistsForAnotherLoss(String currentLossGuid, String contactGuid) {
		DBHelper dbHelper = DBInitializer.getDbHelper();
		String sql = "SELECT * FROM LOSSCONTACT lc WHERE lc.PARENT_ID_TX != ? AND lc.GUID_TX = ?";
		String[] params = { currentLossGuid, contactGuid };
		Cursor cursor = null;
		boolean success = false;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, params);
			if(cursor.moveToNext()) {
				success = true;
			}
		} catch(Throwable th) {
			th.printStackTrace();
		} finally {
			closeCursor(cursor);
		}
		return success;
	}

	public static Contact getPropertyOwnerContact(String imageTxGuid) {
		Contact contact = null;
		try {
			// When there is no property owner, get(0) throws; the exception is caught and null is
			// returned. With several, the first row wins.
			contact = getContacts(imageTxGuid, ContactType.PropertyOwner).get(0);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return contact;
	}

	/**
	 * Reads CONTACT columns by position from a SELECT * query. Column 3 is never read.
	 */
	private static void setContactValues(Cursor cursor, Contact contact) {
		contact.set_guid_tx(StringUtil.toString(cursor.getString(0)));
		contact.set_contact_nm(StringUtil.toString(cursor.getString(1)));
		contact.set_contact_type(StringUtil.toString(cursor.getString(4)));
		contact.set_parent_id_tx(StringUtil.toString(cursor.getString(5)));
		contact.set_contact_ref_type(StringUtil.toString(cursor.getString(6)));
		contact.set_contact_priority(StringUtil.toString(cursor.getString(7)));
		// Decrypt here ..
		if("1".equalsIgnoreCase(cursor.getString(8))) {
			contact.set_contact_email_tx(StringUtil.getDecodedData1(cursor.getString(2)));
		}
		else {
			contact.set_contact_email_tx(StringUtil.toString(cursor.getString(2)));
		}
		contact.set_is_encrypted(StringUtil.toString(cursor.getString(8)));
		contact.set_first_name(StringUtil.toString(cursor.getString(9)));
		contact.set_middle_name(StringUtil.toString(cursor.getString(10)));
		contact.set_last_name(StringUtil.toString(cursor.getString(11)));
	}

	public static ArrayList<Address> getAddress(String parent_id) {
		String[] whereParams = {parent_id};
		ArrayList<Address> addrList = new ArrayList<Address>();
		String addrFlds = toCSV(new String[] { "ADDRESS_TYPE", "ADDRESS_TX", "ADDRESS_CITY_NM", "ADDRESS_STATE_NM", "ADDRESS_ZIP_CD", "ISENCRYPTED","Address_County",ADDRESS_COUNTRY });
		String sql = "SELECT " + addrFlds + " FROM ADDRESS WHERE PARENT_ID_TX=?";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(sql, whereParams);
            while (cursor.moveToNext()) {
                Address addr = new Address();
                setAddressValues(cursor, addr);
                addrList.add(addr);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return addrList;
    }



	private static void setAddressValues(Cursor cursor, Address addr) {
		addr.set_address_type(cursor.getString(0));
		// Decrypt here ..
		if ("1".equalsIgnoreCase(cursor.getString(5))) {
			addr.set_address_tx(StringUtil.getDecodedData1(cursor.getString(1)));
		} else {
			addr.set_address_tx(cursor.getString(1));
		}
		addr.set_address_city_nm(cursor.getString(2));
		addr.set_address_state_nm(cursor.getString(3));
		addr.set_address_zip_cd(cursor.getString(4));

		try {
			addr.setAddressCounty(StringUtil.toString(cursor.getString(cursor.getColumnIndex("Address_County"))));
		} catch (Exception t) {

		}
		// Country is looked up by name, so it does not rely on its place in the field list.
		addr.set_address_country_nm(cursor.getString(cursor.getColumnIndex(ADDRESS_COUNTRY)));
	}

	/**
	 * The order here sets cursor positions for whatever reads PHONE rows.
	 */
	private static String[] getPhoneFields() {
		return new String[] { "PHONE_TYPE", "PHONE_NB", "PHONE_EXT", "GUID_TX", "PARENT_ID_TX", "ISENCRYPTED", "PHONE_INTL_CD", "PHONE_PRI_IN" };
	}

	public static ArrayList<Phone> getPhone(String parent_id) {
		ArrayList<Phone> phoneList = new ArrayList<Phone>();
		String[] whereParams = new String[] { parent_id };
		String phoneFlds = toCSV(getPhoneFields());
		String sql = "SELECT " + phoneFlds + " FROM PHONE  WHERE PARENT_ID_TX=?";

        Cursor cursor = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            cursor = db.rawQuery(sql, whereParams);
            while (cursor.moveToNext()) {
                Phone phone = new Phone();
                setPhoneValues(cursor, phone);
                phoneList.add(phone);
            }
        } catch (Throwable th) {

        } finally {
            closeCursor(cursor);
        }
        return phoneList;

    }


}
