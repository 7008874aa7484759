package com.fenrotix.mitigation.util.data;

import android.app.Activity;
import android.database.Cursor;
import com.fenrotix.mitigation.beans.DocumentInfo;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.ModuleSubscriptionList;
import com.fenrotix.mitigation.beans.Rules;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;

/**
 * Static queries for the loss whose id is stored under the "LOSSID" key, with the loss loaded as
 * record "1". Every lookup catches Throwable, so a failed query gives an empty or partial result
 * rather than an exception.
 */
public class GenericDAO extends BaseDAO {

	/**
	 * With isRequired, returns required documents whose insurance company starts with the loss's
	 * insurance name. Without it, returns documents for any other insurance company. Only
	 * documents whose display name contains a dot are kept. If isRequired is set and the loss has
	 * no insurance name, the list is empty.
	 */
	public static ArrayList<DocumentInfo> getRequiredDocuments(boolean isRequired){
		String qry;
		ArrayList<DocumentInfo> req_docs = new ArrayList<DocumentInfo>();
		Loss rec = getLoss(Utils.getKeyValue("LOSSID"),"1");
		String lob=rec.get_lossInsuranceNm();
		String accnt=SupervisorInfo.supervisor_pri_acct_cd;
		DocumentInfo d_info;
		Cursor cursor = null;
		if(isRequired){
			if(!StringUtil.isEmpty(lob)){
				// The insurance match is a case-insensitive prefix. For example, the name "abc"
				// binds as "ABC%" and matches "ABC Mutual". Flags count as set when they are '1'
				// or 'true' in any case, and a NULL ACTIVE counts as active.
				qry="SELECT * FROM DOCUMENTS WHERE UPPER(INSURANCE_COMP) LIKE ?" +" AND (ISREQUIRED='1' OR UPPER(ISREQUIRED)='TRUE')"+" AND (FRANID =? OR FRANID='SYSTEM')" +" " +" AND PRI_ACCT_CD=?" + " AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";
				try {
					// Columns are read by position from SELECT *, so this mapping depends on the
					// column order of the DOCUMENTS table.
					cursor=	DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry,new String[]{lob.toUpperCase() + "%",rec.get_franid(),accnt});
					while(cursor.moveToNext()){
						d_info = new DocumentInfo();
						d_info.set_id(cursor.getString(0));
						d_info.set_fileName(cursor.getString(1));
						d_info.set_displayName(cursor.getString(2));
						d_info.set_parentId(cursor.getString(3));
						d_info.set_parentType(cursor.getString(4));
						d_info.set_notes(StringUtil.toString(cursor.getString(5)));
						if(!StringUtil.isEmpty(d_info.get_displayName()) && d_info.get_displayName().contains(".")) {
							req_docs.add(d_info);
						}
					}
				} catch (Throwable e) {
				}
				// This still runs after a failure, because the empty catch swallows every
				// Throwable.
				closeCursor(cursor);
			}
		}else{
			// This is an exact, case-sensitive inequality on the full insurance name, unlike the
			// prefix match used in the required branch.
			String docs_qry="SELECT * FROM DOCUMENTS where (FRANID =? OR FRANID='SYSTEM')  AND PRI_ACCT_CD=? AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL) AND (INSURANCE_COMP<>?)";
			DBHelper dbHelper =DBInitializer.getDbHelper();
			try{
			cursor=dbHelper.getWritableDatabase().rawQuery(docs_qry,new String[]{rec.get_franid(),accnt,rec.get_lossInsuranceNm()});
			while(cursor.moveToNext()){
				d_info = new DocumentInfo();
				d_info.set_id(cursor.getString(0));
				d_info.set_fileName(cursor.getString(1));
				d_info.set_displayName(cursor.getString(2));
				d_info.set_parentId(cursor.getString(3));
				d_info.set_parentType(cursor.getString(4));
				d_info.set_notes(cursor.getString(5));
				if(!StringUtil.isEmpty(d_info.get_displayName()) && d_info.get_displayName().contains(".")) {
					req_docs.add(d_info);
				}
			}
			}catch (Throwable e) {
				e.printStackTrace();
			}finally{
				closeCursor(cursor);
			}
		}
		return req_docs;
	}

	/**
	 * Returns the non-required documents for the loss's insurance-name prefix, franchise and
	 * account. Only display names containing a dot are kept. The list is empty when the loss has
	 * no insurance name.
	 */
	public static ArrayList<DocumentInfo> getReferencedDocuments(){
		String qry="";
		ArrayList<DocumentInfo> req_docs = new ArrayList<DocumentInfo>();
		Loss rec = getLoss(Utils.getKeyValue("LOSSID"),"1");
		String lob=rec.get_lossInsuranceNm();
		String accnt=SupervisorInfo.supervisor_pri_acct_cd;
		DocumentInfo d_info;
		Cursor cursor=null;
		if(!StringUtil.isEmpty(lob)){
			qry="SELECT * FROM DOCUMENTS WHERE (UPPER(INSURANCE_COMP) LIKE ?) " +"and (ISREQUIRED='0' OR UPPER(ISREQUIRED)='FALSE')"+" AND (FRANID =? OR FRANID='SYSTEM')" + " " + " AND PRI_ACCT_CD=?" + " AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";
			try {
				cursor=	DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry,new String[]{lob.toUpperCase() + "%",rec.get_franid(),accnt});
				while(cursor.moveToNext()){
					d_info = new DocumentInfo();
					d_info.set_id(cursor.getString(0));
					d_info.set_fileName(cursor.getString(1));
					d_info.set_displayName(cursor.getString(2));
					d_info.set_parentId(cursor.getString(3));
					d_info.set_parentType(cursor.getString(4));
					d_info.set_notes(cursor.getString(5));

					if(!StringUtil.isEmpty(d_info.get_displayName()) && d_info.get_displayName().contains(".")) {
						req_docs.add(d_info);
					}

				}
			} catch (Throwable e) {
			}
			closeCursor(cursor);
		}
		return req_docs;
	}

	/**
	 * Adds one rule per subscribed smart form or work authorization that still lacks data for the
	 * current loss. A rule is added only when the form or authorization name was found and is
	 * non-empty.
	 */
	private static void addModuleSubscriptionInfo(ArrayList<Rules> rules, Activity context){
		DBHelper dbHelper =DBInitializer.getDbHelper();
		ArrayList<ModuleSubscriptionList> list=getModuleSubscriptionList(context);
		Loss rec=getLoss(Utils.getKeyValue("LOSSID"),"1");
		Cursor cursor = null;
		String qry,qry1;
		for(ModuleSubscriptionList mit:list){
			String typeofMessage = mit.get_subscriptionType();
			if("SMARTFORM".equalsIgnoreCase(mit.get_parentType())) {
				int docCount = 0;
				qry = "SELECT COUNT(*) FROM DYNAMIC_RECORD DR WHERE PROJECTID=? AND FORMID=? and (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";
				try {
					cursor = dbHelper.getWritableDatabase().rawQuery(qry, new String[]{Utils.getKeyValue("LOSSID"), mit.get_parentId()});
					if (cursor.moveToNext())
						docCount = cursor.getInt(0);
				} catch (Throwable e) {
					e.printStackTrace();
				} finally {
					closeCursor(cursor);
				}


				qry1 = "SELECT DF.FORMNAME FROM DYNAMIC_FORMS DF WHERE DF.ID=? AND (ACTIVE='1' or active='true' or active='TRUE' or active='True' OR ACTIVE IS NULL) AND(FRANID=? OR FRANID='SYSTEM')";
				String smart_form_name = null;
				try{
					cursor=dbHelper.getWritableDatabase().rawQuery(qry1,new String[]{mit.get_parentId(),rec.get_franid()});
					if(cursor.moveToNext())
						smart_form_name=cursor.getString(0);
				}catch(Throwable e){
					e.printStackTrace();
				}finally{
					closeCursor(cursor);
				}
				int count1=0;
				// The dry-out confirmation ('DD' row) count is only queried for forms flagged as
				// required after confirmation. Otherwise count1 stays 0.
				if("TRUE".equalsIgnoreCase(mit.get_isReqAfterDoConfirm())) {
					qry = "SELECT COUNT(*) FROM Pad_Dates WHERE PARENT_ID_NB=? AND TYPE='DD' AND (ACTIVE IS NULL OR ACTIVE='1' OR UPPER(ACTIVE)='TRUE')";
					try {
						cursor = dbHelper.getWritableDatabase().rawQuery(qry, new String[]{Utils.getKeyValue("LOSSID")});
						if (cursor.moveToNext())
							count1 = cursor.getInt(0);
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						closeCursor(cursor);
					}
				}
				// Smart-form rules need isReqAfterDoConfirm to be exactly "true" or "false",
				// ignoring case. Any other value adds no rule.
				if (docCount == 0 && "FALSE".equalsIgnoreCase(mit.get_isReqAfterDoConfirm())) {
					Rules r = new Rules();
					r.set_textMessage("Smart Form [" + smart_form_name + " ] data not entered");
					r.set_textCode("FORMS");
					r.set_formCode("FORMS");
					if ("W".equalsIgnoreCase(typeofMessage))
						r.set_type("Warning");
					else if ("I".equalsIgnoreCase(typeofMessage))
						r.set_type("Information");
					else if ("H".equalsIgnoreCase(typeofMessage))
						r.set_type("Hardstop");
					else
						r.set_type("Information");
					if (!StringUtil.isEmpty(smart_form_name))
						rules.add(r);
				}else if (docCount == 0 && "TRUE".equalsIgnoreCase(mit.get_isReqAfterDoConfirm()) && count1 > 0) {
					Rules r = new Rules();
					r.set_textMessage("Smart Form [" + smart_form_name + " ] data not entered");
					r.set_textCode("FORMS");
					r.set_formCode("FORMS");
					if ("W".equalsIgnoreCase(typeofMessage))
						r.set_type("Warning");
					else if ("I".equalsIgnoreCase(typeofMessage))
						r.set_type("Information");
					else if ("H".equalsIgnoreCase(typeofMessage))
						r.set_type("Hardstop");
					else
						r.set_type("Information");
					if (!StringUtil.isEmpty(smart_form_name))
						rules.add(r);
				}
			}else if("WORKAUTH".equalsIgnoreCase(mit.get_parentType())) {
				boolean isWoAuthSaved=isWorkAuthorizationSaved1(mit.get_parentId());

				qry1 = "SELECT WORK_AUTH_TYPE.Work_Nm from WORK_AUTH_TYPE WHERE GUID_TX=? AND (ACTIVE='1' or active='true' or active='TRUE' or active='True' OR ACTIVE IS NULL) AND(FRANID=? OR FRANID='SYSTEM')";
				String workauthorization_name = null;
				try{
					cursor=dbHelper.getWritableDatabase().rawQuery(qry1,new String[]{mit.get_parentId(),rec.get_franid()});
					if(cursor.moveToNext())
						workauthorization_name=cursor.getString(0);
				}catch(Throwable e){
					e.printStackTrace();
				}finally{
					closeCursor(cursor);
				}


				// When the flag is "true", the rule waits until a dry-out confirmation exists. Any
				// other flag value, including null, reaches the next branch and adds the rule
				// right away.
				if(!isWoAuthSaved && "TRUE".equalsIgnoreCase(mit.get_isReqAfterDoConfirm())) {
					int count = 0;
					qry = "SELECT COUNT(*) FROM Pad_Dates WHERE PARENT_ID_NB=? AND TYPE='DD' AND (ACTIVE IS NULL OR ACTIVE='1' OR UPPER(ACTIVE)='TRUE')";
					try {
						cursor = dbHelper.getWritableDatabase().rawQuery(qry, new String[]{Utils.getKeyValue("LOSSID")});
						if (cursor.moveToNext())
							count = cursor.getInt(0);
					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						closeCursor(cursor);
					}
					if(count > 0) {
						Rules r=new Rules();
						// Stored names may hold "%26" in place of "&", so it is turned back before
						// display.
						if(!StringUtil.isEmpty(workauthorization_name))
							workauthorization_name=workauthorization_name.replace("%26","&");
						r.set_textMessage("Work Authorization ["+workauthorization_name+" ] not signed or saved.");
						r.set_textCode("FORMS");
						r.set_formCode("FORMS");
						if ("W".equalsIgnoreCase(typeofMessage))
							r.set_type("Warning");
						else if ("I".equalsIgnoreCase(typeofMessage))
							r.set_type("Information");
						else if ("H".equalsIgnoreCase(typeofMessage))
							r.set_type("Hardstop");
						else
							r.set_type("Information");
						if(!StringUtil.isEmpty(workauthorization_name))
							rules.add(r);
					}
				}else if(!isWoAuthSaved) {
					Rules r=new Rules();
					if(!StringUtil.isEmpty(workauthorization_name))
						workauthorization_name=workauthorization_name.replace("%26","&");
					r.set_textMessage("Work Authorization ["+workauthorization_name+"] not signed or saved.");
					r.set_textCode("FORMS");
					r.set_formCode("FORMS");
					if ("W".equalsIgnoreCase(typeofMessage))
						r.set_type("Warning");
					else if ("I".equalsIgnoreCase(typeofMessage))
						r.set_type("Information");
					else if ("H".equalsIgnoreCase(typeofMessage))
						r.set_type("Hardstop");
					else
						r.set_type("Information");
					if(!StringUtil.isEmpty(workauthorization_name))
						rules.add(r);
				}
			}
		}
	}

	/**
	 * Returns work-authorization subscriptions from the required-form SQL for this loss. It falls
	 * back to the subscription query only when that SQL yields nothing after exclusions.
	 */
	public static ArrayList<ModuleSubscriptionList> getModuleSubscriptionListForWoAuth(Activity context) {
		ArrayList<ModuleSubscriptionList> messageList = new ArrayList<>();
		Loss rec = getLoss(Utils.getKeyValue("LOSSID"), "1");
		DBHelper dbHelper = DBInitializer.getDbHelper();
		// Built before the first query but used only in the fallback.
		String qry = Utils.getModuleSubscriptionWorkAuthQry(context);
		String qrynew = "";
		qrynew = Utils.getRequiredFormSQL("WA");
		Cursor cursor = null;
		try{
			cursor=dbHelper.getWritableDatabase().rawQuery(qrynew,new String[]{Utils.getKeyValue("LOSSID")});
			while (cursor.moveToNext()) {
				ModuleSubscriptionList moduleSubscriptionInfo=new ModuleSubscriptionList();
				moduleSubscriptionInfo.set_parentId(cursor.getString(0));
				// Type codes other than "SF" and "WA" leave the parent type unset.
				if("SF".equalsIgnoreCase(cursor.getString(1)))
					moduleSubscriptionInfo.set_parentType("SMARTFORM");
				else if("WA".equalsIgnoreCase(cursor.getString(1)))
					moduleSubscriptionInfo.set_parentType("WORKAUTH");
				// A "1" flag becomes "true" and anything else becomes "false". An empty severity
				// defaults to "I".
				if("1".equalsIgnoreCase(cursor.getString(2)))
					moduleSubscriptionInfo.set_isReqAfterDoConfirm("true");
				else
					moduleSubscriptionInfo.set_isReqAfterDoConfirm("false");
				if(!StringUtil.isEmpty(cursor.getString(3)))
					moduleSubscriptionInfo.set_subscriptionType(cursor.getString(3));
				else
					moduleSubscriptionInfo.set_subscriptionType("I");
				if(!isFormExcluded(moduleSubscriptionInfo.get_parentId(), rec.get_franid())){
					messageList.add(moduleSubscriptionInfo);
				}
			}
		}catch(Throwable e){
		}finally{
			closeCursor(cursor);
		}


		// fall back to the subscription query when no required forms are configured
		if(messageList.size()>0){
		}else{
			try{
				cursor=dbHelper.getWritableDatabase().rawQuery(qry,new String[]{});
				ArrayList<String> sf_parent_id= new ArrayList<>();
				while (cursor.moveToNext()) {
					ModuleSubscriptionList msl=new ModuleSubscriptionList();
					msl.setId(cursor.getString(0));
					msl.set_parentId(cursor.getString(1));
					msl.set_parentType(cursor.getString(2));
					msl.set_isReqAfterDoConfirm(cursor.getString(3));
					msl.set_subscriptionType(cursor.getString(4));
					// Fallback rows keep their raw flag. Entries required after confirmation are
					// kept only once a dry-out confirmation exists, and duplicates by parent id
					// are dropped, keeping the first.
					if("true".equalsIgnoreCase(msl.get_isReqAfterDoConfirm())){
						if (isDryOutConfirmRecordExists("DD", Utils.getKeyValue("LOSSID"), "(active is null or active='1' or upper(active)='TRUE')")) {
							if (!sf_parent_id.contains(msl.get_parentId())) {
								if(!isFormExcluded(msl.get_parentId(), rec.get_franid())){
									messageList.add(msl);
									sf_parent_id.add(msl.get_parentId());
								}
							}
						}
					}else{
						if (!sf_parent_id.contains(msl.get_parentId())) {
							if(!isFormExcluded(msl.get_parentId(), rec.get_franid())){
								messageList.add(msl);
								sf_parent_id.add(msl.get_parentId());
							}
						}
					}
				}
			}catch(Throwable e){
				e.printStackTrace();
			}finally{
				closeCursor(cursor);
			}
		}
		return messageList;
	}



	/**
	 * Same two-stage lookup as the work-authorization variant, using the smart-form required SQL
	 * and the smart-form fallback query.
	 */
	public static ArrayList<ModuleSubscriptionList> getModuleSubscriptionListForSmartForm(Activity context) {
		ArrayList<ModuleSubscriptionList> messageList = new ArrayList<>();
		String qry = "";
		qry = Utils.getSmartFormQuery(context);
		DBHelper dbHelper = DBInitializer.getDbHelper();
		String xpath = Utils.getRequiredFormSQL("SF");
		Loss rec = getLoss(Utils.getKeyValue("LOSSID"), "1");
		Cursor cursor = null;

		try {
			cursor = dbHelper.getWritableDatabase().rawQuery(xpath, new String[]{Utils.getKeyValue("LOSSID")});
			while (cursor.moveToNext()) {
				ModuleSubscriptionList moduleSubscriptionInfo = new ModuleSubscriptionList();
				moduleSubscriptionInfo.set_parentId(cursor.getString(0));
				if ("SF".equalsIgnoreCase(cursor.getString(1)))
					moduleSubscriptionInfo.set_parentType("SMARTFORM");
				else if ("WA".equalsIgnoreCase(cursor.getString(1)))
					moduleSubscriptionInfo.set_parentType("WORKAUTH");
				if ("1".equalsIgnoreCase(cursor.getString(2)))
					moduleSubscriptionInfo.set_isReqAfterDoConfirm("true");
				else
					moduleSubscriptionInfo.set_isReqAfterDoConfirm("false");
				if (!StringUtil.isEmpty(cursor.getString(3)))
					moduleSubscriptionInfo.set_subscriptionType(cursor.getString(3));
				else
					moduleSubscriptionInfo.set_subscriptionType("I");
				if(!isFormExcluded(moduleSubscriptionInfo.get_parentId(), rec.get_franid())){
					messageList.add(moduleSubscriptionInfo);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
		}

		// fall back to the smart form query when no required forms are configured
		if (messageList.size() > 0) {
		} else {
			try {
				cursor = dbHelper.getWritableDatabase().rawQuery(qry, new String[]{});
				ArrayList<String> sf_parent_id = new ArrayList<>();
				while (cursor.moveToNext()) {
					ModuleSubscriptionList msl = new ModuleSubscriptionList();
					msl.setId(cursor.getString(0));
					msl.set_parentId(cursor.getString(1));
					msl.set_parentType(cursor.getString(2));
					msl.set_isReqAfterDoConfirm(cursor.getString(3));
					msl.set_subscriptionType(cursor.getString(4));
					if ("true".equalsIgnoreCase(msl.get_isReqAfterDoConfirm())) {
						if (isDryOutConfirmRecordExists("DD", Utils.getKeyValue("LOSSID"), "(active is null or active='1' or upper(active)='TRUE')")) {
							if (!sf_parent_id.contains(msl.get_parentId())) {
								if(!isFormExcluded(msl.get_parentId(), rec.get_franid())){
									messageList.add(msl);
									sf_parent_id.add(msl.get_parentId());
								}
							}
						}
					} else {
						if (!sf_parent_id.contains(msl.get_parentId())) {
							if(!isFormExcluded(msl.get_parentId(), rec.get_franid())){
								messageList.add(msl);
								sf_parent_id.add(msl.get_parentId());
							}
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				closeCursor(cursor);
			}

		}
		return messageList;
	}


	/**
	 * Returns all required-form subscriptions for the loss, with no fallback query.
	 */
	public static ArrayList<ModuleSubscriptionList> getModuleSubscriptionList(Activity context) {
		ArrayList<ModuleSubscriptionList> messageList = new ArrayList<>();
		Loss rec = getLoss(Utils.getKeyValue("LOSSID"), "1");
		DBHelper dbHelper = DBInitializer.getDbHelper();
		String xpath = "";
		xpath = Utils.getRequiredFormSQL("ALL");
		Cursor cursor = null;
		try {
			cursor = dbHelper.getWritableDatabase().rawQuery(xpath, new String[]{Utils.getKeyValue("LOSSID")});
			ArrayList<String> loss_id = new ArrayList<>();
			while (cursor.moveToNext()) {
				ModuleSubscriptionList moduleSubscriptionInfo = new ModuleSubscriptionList();
				moduleSubscriptionInfo.set_parentId(cursor.getString(0));
				if ("SF".equalsIgnoreCase(cursor.getString(1)))
					moduleSubscriptionInfo.set_parentType("SMARTFORM");
				else if ("WA".equalsIgnoreCase(cursor.getString(1)))
					moduleSubscriptionInfo.set_parentType("WORKAUTH");
				if ("1".equalsIgnoreCase(cursor.getString(2)))
					moduleSubscriptionInfo.set_isReqAfterDoConfirm("true");
				else
					moduleSubscriptionInfo.set_isReqAfterDoConfirm("false");
				if (!StringUtil.isEmpty(cursor.getString(3)))
					moduleSubscriptionInfo.set_subscriptionType(cursor.getString(3));
				else
					moduleSubscriptionInfo.set_subscriptionType("I");
				if (!loss_id.contains(moduleSubscriptionInfo.get_parentId())) {
					if(!isFormExcluded(moduleSubscriptionInfo.get_parentId(), rec.get_franid())){
						messageList.add(moduleSubscriptionInfo);
					}
				}
				// Recorded even when the entry was excluded, so a later row with the same parent
				// id is skipped too. Only the first row per parent id is ever considered.
				loss_id.add(moduleSubscriptionInfo.get_parentId());
			}
		} catch (Throwable e) {
		} finally {
			closeCursor(cursor);
		}

		int mlSz=messageList.size();
		return messageList;
	}

	/**
	 * True when the loss has at least one active picture whose parent type is 'LOSS'.
	 */
	public static boolean isLossHasPicture() {
		boolean flag=false;
		String lossid = Utils.getKeyValue("LOSSID");
		String[] args = new String[]{lossid};
		String qry = "SELECT GUID_TX FROM LOSSPIC WHERE LOSS_GUID=? AND UPPER(PARENT_TYPE)='LOSS' AND (ACTIVE='1' OR UPPER(ACTIVE)='TRUE' OR ACTIVE IS NULL)";
		Cursor cursor = null;
		try {
			cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(qry, args);
			flag = cursor.moveToNext();
		} catch (Throwable t) {
			// A failed query is reported as having a picture, not as missing one.
			flag = true;
		}finally {
			closeCursor(cursor);
		}
		return flag;
	}

}
