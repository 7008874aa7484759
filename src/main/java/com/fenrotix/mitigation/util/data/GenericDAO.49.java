package com.fenrotix.mitigation.util.data;
import android.database.Cursor;

import com.auth0.android.jwt.JWT;
import com.fenrotix.mitigation.beans.LgrHumidity;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.ThirdPartyEquipment;
import com.fenrotix.mitigation.util.Base64;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.sso.SSOIdTokenModel;
import com.fenrotix.mitigation.util.string.StringUtil;
import com.google.gson.Gson;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang3.StringUtils;

/*
 * Static helpers that read supervisor, token, and third-party equipment data
 * from the local database and decode or parse values taken from it.
 */
public class GenericDAO extends BaseDAO {

    /**
     * Looks up the logged-in supervisor through the static SupervisorInfo.supervisor_id and
     * decodes the stored value. Errors are printed and "" is returned.
     */
    public static String getUserEmail() {
        String email = "";
        String query = "SELECT EMAIL FROM SUPERVISORINFO WHERE SUPERVISOR_ID=?";
        Cursor cursor = null;
        String[] args = new String[] { SupervisorInfo.supervisor_id };
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            if (cursor.moveToNext()) {
                email = StringUtil.getDecodedData1(cursor.getString(cursor.getColumnIndex("EMAIL")));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return email;
    }
    public static boolean isLevelNameExists(String levelCode, String levelName) {
        boolean dup = false;
        Cursor cursor = null;
        String[] args = new String[] { levelCode, levelName };
        closeCursor(cursor);
        return dup;
    }

    public static boolean isSSOUser(String userId){
        boolean flag = false;
        String query = "SELECT IS_SSO_USER FROM SUPERVISORINFO WHERE SUPERVISOR_ID=?";
        Cursor cursor = null;
        String[] args = new String[] { userId };
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            if(cursor.moveToNext()){
                // Only a stored integer 1 counts as true. A NULL column reads as 0, and any query
                // error also gives false.
                if(cursor.getInt(0)==1){
                    flag=true;
                }
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return flag;
    }
    public static boolean isMFAUser(String userId){
        boolean flag = false;
        String query = "SELECT IS_MFA_USER FROM SUPERVISORINFO WHERE SUPERVISOR_ID=?";
        Cursor cursor = null;
        String[] args = new String[] { userId };
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            if(cursor.moveToNext()){
                // Only a stored integer 1 counts as true. A NULL column reads as 0, and any query
                // error also gives false.
                if(cursor.getInt(0)==1){
                    flag=true;
                }
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return flag;
    }
    /**
     * Returns the decoded stored access token for userId, or "" when there is no row or on any
     * error.
     */
    public static String getAccesToken(String userId){
        String accessToken= "";
        String query = "SELECT ACCESS_TOKEN FROM SUPERVISORINFO WHERE SUPERVISOR_ID=?";
        Cursor cursor = null;
        String[] args = new String[] { userId };
        try {

            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            if(cursor.moveToNext()){
                accessToken = StringUtil.getDecodedData1(cursor.getString(0));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return accessToken;
    }
    public static String getAccesTokenExpiryTime(String userId){
        String expiryTime="";
        String query = "SELECT ACCESS_TOKEN FROM SUPERVISORINFO WHERE SUPERVISOR_ID=?";
        String accessToken="";
        Cursor cursor = null;
        String[] args = new String[] { userId };
        try {

            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            if(cursor.moveToNext()){
                accessToken = StringUtil.getDecodedData1(cursor.getString(0));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        // The cursor is already closed at this point. A malformed token throws inside the JWT
        // constructor and leaves expiryTime as "".
        if(!StringUtil.isEmpty(accessToken)) {
            try {
                JWT jwt = new JWT(accessToken);
                // getExpiresAt() is null when the token has no exp claim, and String.valueOf then
                // yields "null". Otherwise the result is in Date.toString() form.
                expiryTime = String.valueOf(jwt.getExpiresAt());
            } catch (Throwable e) {
            }
        }
        return expiryTime;
    }
    /**
     * Returns the AppId of the first row for siteCode, or 0 when there is none or the query fails.
     */
    public static int getSSOAppId(String siteCode){
        int appId = 0;
        String query = "SELECT AppId FROM MICA_SERVER_APPS WHERE SiteCode=? ";
        Cursor cursor = null;
        String[] args = new String[] { siteCode };
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            if (cursor.moveToNext()) {
                appId = cursor.getInt(0);
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return appId;
    }
    /**
     * Reads the access code stored under the fixed user "MICA". Unlike the token readers, the
     * value is returned without getDecodedData1. Returns "" when there is no row or on error.
     */
    public static String getAccessCodeV2(){
        String accessCode = "";
        String query = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE USER_ID=? AND TYPE=?";
        Cursor cursor = null;
        String[] args = new String[] { "MICA","ACCESSCODE" };
        try {

            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            if (cursor.moveToNext()) {
                accessCode = cursor.getString(0);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return accessCode;
    }
    /**
     * Takes the first ID_TOKEN row of any user. The stored value is first decoded with
     * getDecodedData1, then the JWT payload is Base64URL-decoded and mapped with Gson. Returns
     * null when there is no row or any step throws.
     */
    public static SSOIdTokenModel getIdToken(){
        SSOIdTokenModel sToken = null;
        String query = "SELECT CONFIG_VALUE FROM USERCONFIGURATIONS WHERE  TYPE=?";
        Cursor cursor = null;
        String[] args = new String[] {"ID_TOKEN" };
        try {

            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            if(cursor.moveToNext()){
                String encIdToken = StringUtil.getDecodedData1(cursor.getString(0));
                Gson gson  = new Gson();
                String parsedData =  parseIdToken(encIdToken);
                sToken = gson.fromJson(parsedData,SSOIdTokenModel.class);
            }
        } catch (Throwable e) {

        } finally {
            closeCursor(cursor);
        }
        return sToken;
    }

    public static String parseIdToken2(String idToken) {
        return base64URLDecode(idToken);
    }

    /**
     * Returns the decoded JSON payload of a JWT, or "" if decoding throws. A null or dot-less
     * token makes the split fail, so payload keeps its initial value.
     */
    public static String parseIdToken(String idToken) {
        String payload = "";
        try {
            // the payload is the second dot-separated segment of the JWT
            payload = idToken.split("\\.")[1];
        } catch (Exception e) {

        }
        try {
            return base64URLDecode(payload);

        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }
    /**
     * Converts the URL-safe alphabet back to standard Base64 ('-' to '+', '_' to '/') and pads
     * with '=' to a multiple of 4. For example, a 10-character segment has remainder 2 and gets 2
     * '=' characters, while a 12-character segment has remainder 0 and gets none, because of the
     * outer % 4.
     */
    private static String base64URLDecode(String encodedString) {
        encodedString = encodedString.replace('-','+').replace('_','/');
        int rem = encodedString.length() % 4;
        int reqPadding = (4 - rem) % 4;
         encodedString = StringUtils.rightPad(encodedString, encodedString.length()+reqPadding,"=");
        byte[] array = Base64.decode(encodedString.getBytes(StandardCharsets.UTF_8),0);
        String decodeToken = new String(array,0,array.length, StandardCharsets.UTF_8);
        System.out.println("decode:"+decodeToken);
        return decodeToken;
    }
    /**
     * Franchise codes for query filters. When the supervisor list is empty, this is a
     * single-element array holding supervisor_franchise, which may itself be null or empty.
     */
    private static String[] getFranList(){
        String franchiseCode = SupervisorInfo.supervisor_franchise;
        String supList = SupervisorInfo.supervisor_fran_list;
        String[] franll = null;
        if(StringUtil.isEmpty(supList)){
            franll = new String[]{franchiseCode};
        }else {
            List<String> list = new ArrayList<String>();
            // StringTokenizer skips empty tokens and does not trim. For example, "A,,B" gives
            // ["A","B"] and "A, B" gives ["A"," B"]. A list made only of commas gives an empty
            // array.
            StringTokenizer tokenizer = new StringTokenizer(supList,",");
            while(tokenizer.hasMoreElements()){
                list.add((String) tokenizer.nextToken());
            }

            franll = new String[list.size()];
            for(int i=0; i<list.size();i++){
                franll[i] = list.get(i);
            }
        }
        return franll;
    }
    /**
     * Failures are printed and yield the rows read so far, so an empty list is returned if the
     * query itself fails.
     */
    public static List<ThirdPartyEquipment> getTpEquipmentListForScan(final String filterParam, String param){
        List<ThirdPartyEquipment> list = new ArrayList<ThirdPartyEquipment>();
        String query = "";
        String priAccCode  = SupervisorInfo.supervisor_pri_acct_cd;
        String[] primAccCode = convertCsvToArray(param, priAccCode);


        String[] francode = getFranList();
        int size = francode.length + primAccCode.length;
        String[] argsQ1 = new String[size];
        int index=0;
        for(int i=0;i<primAccCode.length;i++){
            argsQ1[index] = primAccCode[i];
            index++;
        }
        for(int i=0;i<francode.length;i++){
            argsQ1[index] = francode[i];
            index++;
        }
        String q1 = "SELECT DISTINCT EQUIPMENTNAME,  EQUIPMENTTYPE,  BARCODEID,  EQUIPMENTSOURCE, TPE.EquipmentUniqueId,  MICAEquipmentType,MICAEquipmentSubType,MICADehumidifierId, CASE WHEN UPPER(EQUIPMENTTYPE) IN ('DEHU', 'DEHUMIDIFIER', 'DEHUMIDIFIERS') OR UPPER(EQUIPMENTTYPE) LIKE 'DEHU%' THEN 'Dehumidifier'   ELSE  CASE WHEN UPPER(EQUIPMENTTYPE) IN ('DESICCANT','DESICCANTS')  OR UPPER(EQUIPMENTTYPE) LIKE 'DESICCANT%' THEN 'Desiccant'  ELSE   CASE WHEN UPPER(EQUIPMENTTYPE) IN ('AIRMOVER', 'AIR MOVER','AIRMOVERS', 'AIR MOVERS')  THEN 'Airmover'   ELSE    CASE WHEN UPPER(EQUIPMENTTYPE) IN ('RESCUEMAT','RESCUEMTATS')  THEN 'Rescuemat'   ELSE    CASE WHEN UPPER(EQUIPMENTTYPE) IN ('AIRSCRUBBER','AIRSCRUBBERS')  THEN 'Airscrubber'   ELSE   'Other' END END END END END AS ACTUALTYPE,BarCodeText , EquipmentId,EquipmentTypeId  " +
                "FROM ThirdPartyEquipment TPE " +
                "       WHERE BarcodeText IN("+makePlaceholders(size-1)+") AND " +
                "     TPE.PRIMARYACCOUNT = ? AND" +
                "       TPE.FRANID IN ('SYSTEM',";
        StringBuilder builder = new StringBuilder(q1);
        for(int i=0;i<francode.length;i++){
            builder.append("?,");
        }
        builder.deleteCharAt(builder.length()-1);
        q1 = builder.append(")").append(" ").append(" ORDER BY actualtype,EQUIPMENTNAME  ").toString();
        query = q1;
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, argsQ1);

            while (cursor.moveToNext()) {
                ThirdPartyEquipment tpe = new ThirdPartyEquipment();
                // Column indexes follow the SELECT order (0 to 11). Reordering the SELECT columns
                // requires updating every getter here.
                tpe.setEqpName(cursor.getString(0));
                tpe.setEqpType(cursor.getString(1));
                tpe.setEqpSerial(cursor.getString(2));
                tpe.setEqpSource(cursor.getString(3));
                tpe.setEqpUniqueId(cursor.getString(4));
                tpe.setMicaEquipType(StringUtil.toString(cursor.getString(5)));
                tpe.setMicaEquipSubType(StringUtil.toString(cursor.getString(6)));
                tpe.setMicaDehuId(StringUtil.toString(cursor.getString(7)));
                tpe.setActualType(cursor.getString(8));
                tpe.setBarCodeText(cursor.getString(9));
                tpe.setEquipmentId(cursor.getString(10));
                tpe.setEquipmentTypeId(cursor.getString(11));
                // The location lookup runs before the barcode fallback below, so it receives the
                // stored BarCodeText even when that is empty.
                tpe.setSiteText(getLastThirdPartyEqpLocation(tpe.getBarCodeText(),SupervisorInfo.supervisor_franchise,SupervisorInfo.supervisor_pri_acct_cd));


                // Empty barcode text falls back to BARCODEID, so callers always see a barcode
                // value when the serial is present.
                if(StringUtil.isEmpty(tpe.getBarCodeText())){
                    tpe.setBarCodeText(tpe.getEqpSerial());
                }
                if("DEHUMIDIFIER".equalsIgnoreCase(tpe.getActualType())){
                    tpe.setDehuLogCode("D");
                }
                // Matches the raw EQUIPMENTTYPE exactly. A type such as "DESICCANT X" still gets
                // the Desiccant label from the LIKE in the CASE, but gets no "C" log code.
                if("DESICCANT".equalsIgnoreCase(tpe.getEqpType()) || "DESICCANTS".equalsIgnoreCase(tpe.getEqpType())){
                    tpe.setDehuLogCode("C");
                }
                // fall back to the actual type when no MICA equipment type is set
                if(StringUtil.isEmpty(tpe.getMicaEquipType())){
                    tpe.setMicaEquipType(tpe.getActualType());
                }

                // The scan path alone wraps a non-empty sub-type into a one-element code array.
                // getTpEquipmentList does not set this.
                if(!(StringUtil.isEmpty(tpe.getMicaEquipSubType()))){
                    String[] subTypeArr = new String[1];
                    subTypeArr[0]=tpe.getMicaEquipSubType();
                    tpe.setMicaEqpSubTpeCodes(subTypeArr);
                }
                list.add(tpe);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }
    private static String getQuoteSeparatedFranList(){
        String franchiseCode = SupervisorInfo.supervisor_franchise;
        String supList = SupervisorInfo.supervisor_fran_list;
        String franListNew = "";
        if(StringUtil.isEmpty(supList)){
            franListNew ="'"+franchiseCode+"'";
        }else if(!supList.contains(",")){
            franListNew ="'"+supList+"'";
        }else {
            StringTokenizer tokenizer = new StringTokenizer(supList,",");
            StringBuilder build = new StringBuilder();
            while(tokenizer.hasMoreElements()){
                build.append("'"+tokenizer.nextToken()+"',");
            }
            String temp = build.toString();
            temp = temp.substring(0,temp.length()-1);
            franListNew = temp;
            StringUtil.toString(franListNew);
        }

        return franListNew;
    }


    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static List<ThirdPartyEquipment> getTpEquipmentList(String searchtext, String searchMode) {
        List<ThirdPartyEquipment> list = new ArrayList<ThirdPartyEquipment>();

        String[] francode = getFranList();
        int size = 3 + francode.length;
        String query = "";
        String negSenario = " ";
        String[] args = null;
        if (("OTHER".equalsIgnoreCase(searchtext) || "OTHERS".equalsIgnoreCase(searchtext))) {
            // everything outside the known equipment categories
            negSenario = "AND UPPER(ACTUALTYPE) NOT IN('DEHUMIDIFIER','AIRMOVER','RESCUEMAT','AIRSCRUBBER') ";
            args = new String[size];
            int index=0;
            // searchMode is a prefix match on name or barcode text. For example, "AB" becomes
            // "AB%".
            args[0] = searchMode+"%";
            args[1] = searchMode+"%";
            args[2] = SupervisorInfo.supervisor_pri_acct_cd;
            index=3;
            for(int i=0;i<francode.length;i++){
                args[index] = francode[i];
                index++;
            }
        } else if("ALL".equalsIgnoreCase(searchtext)){
            negSenario = " ";
            args = new String[size];
            int index=0;
            args[0] = searchMode+"%";
            args[1] = searchMode+"%";
            args[2] = SupervisorInfo.supervisor_pri_acct_cd;
            index=3;
            for(int i=0;i<francode.length;i++){
                args[index] = francode[i];
                index++;
            }
        }else{
            // Argument layout is name pattern, barcode pattern, primary account, then one entry
            // per franchise code, then the type value. Its order must match the placeholder order
            // in the query built below.
            args = new String[size+1];
            // The value is compared with the upper-cased CASE label. So searchtext must be one of
            // Dehumidifier, Desiccant, Airmover, Rescuemat, Airscrubber or Other, in any case.
            negSenario = " AND  UPPER(ACTUALTYPE)=?";
            int index=0;
            args[0] = searchMode+"%";
            args[1] = searchMode+"%";
            args[2] = SupervisorInfo.supervisor_pri_acct_cd;
            index=3;
            for(int i=0;i<francode.length;i++){
                args[index] = francode[i];
                index++;
            }
            // the type placeholder follows the franchise placeholders in the query
            args[index] = searchtext.toUpperCase();
        }
        String q1 = "SELECT DISTINCT EQUIPMENTNAME,  EQUIPMENTTYPE,  BARCODEID,  EQUIPMENTSOURCE, TPE.EquipmentUniqueId,  MICAEquipmentType,MICAEquipmentSubType,MICADehumidifierId, CASE WHEN UPPER(EQUIPMENTTYPE) IN ('DEHU', 'DEHUMIDIFIER', 'DEHUMIDIFIERS') OR UPPER(EQUIPMENTTYPE) LIKE 'DEHU%' THEN 'Dehumidifier'   ELSE  CASE WHEN UPPER(EQUIPMENTTYPE) IN ('DESICCANT','DESICCANTS')  OR UPPER(EQUIPMENTTYPE) LIKE 'DESICCANT%' THEN 'Desiccant'  ELSE   CASE WHEN UPPER(EQUIPMENTTYPE) IN ('AIRMOVER', 'AIR MOVER','AIRMOVERS', 'AIR MOVERS')  THEN 'Airmover'   ELSE    CASE WHEN UPPER(EQUIPMENTTYPE) IN ('RESCUEMAT','RESCUEMTATS')  THEN 'Rescuemat'   ELSE    CASE WHEN UPPER(EQUIPMENTTYPE) IN ('AIRSCRUBBER','AIRSCRUBBERS')  THEN 'Airscrubber'   ELSE   'Other' END END END END END AS ACTUALTYPE,BarCodeText , EquipmentId,EquipmentTypeId  " +
                "FROM ThirdPartyEquipment TPE " +
                "       WHERE (EQUIPMENTNAME LIKE ? OR BarCodeText LIKE ?) AND " +
                "     TPE.PRIMARYACCOUNT = ? AND" +
                "       TPE.FRANID IN ('SYSTEM',";
        StringBuilder builder = new StringBuilder(q1);
        for(int i=0;i<francode.length;i++){
            builder.append("?,");
        }
        // Removes the trailing comma. That is the last "?," or, when getFranList returned no
        // codes, the comma after 'SYSTEM', which leaves "IN ('SYSTEM')". 'SYSTEM' rows always pass
        // the franchise filter.
        builder.deleteCharAt(builder.length()-1);
        q1 = builder.append(")").append(negSenario.concat(" ")).append(" ORDER BY actualtype,EQUIPMENTNAME  ").toString();
        query = q1;
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            while (cursor.moveToNext()) {
                ThirdPartyEquipment tpe = new ThirdPartyEquipment();
                tpe.setEqpName(cursor.getString(0));
                tpe.setEqpType(cursor.getString(1));
                tpe.setEqpSerial(cursor.getString(2));
                tpe.setEqpSource(cursor.getString(3));
                tpe.setEqpUniqueId(cursor.getString(4));
                tpe.setMicaEquipType(StringUtil.toString(cursor.getString(5)));
                tpe.setMicaEquipSubType(StringUtil.toString(cursor.getString(6)));
                tpe.setMicaDehuId(StringUtil.toString(cursor.getString(7)));
                tpe.setActualType(cursor.getString(8));
                tpe.setBarCodeText(cursor.getString(9));
                tpe.setEquipmentId(cursor.getString(10));
                tpe.setEquipmentTypeId(cursor.getString(11));
                tpe.setSiteText(getLastThirdPartyEqpLocation(tpe.getBarCodeText(),SupervisorInfo.supervisor_franchise,SupervisorInfo.supervisor_pri_acct_cd));

                // Empty barcode text falls back to BARCODEID, so callers always see a barcode
                // value when the serial is present.
                if(StringUtil.isEmpty(tpe.getBarCodeText())){
                    tpe.setBarCodeText(tpe.getEqpSerial());
                }
                if("DEHUMIDIFIER".equalsIgnoreCase(tpe.getActualType())){
                    tpe.setDehuLogCode("D");
                }
                // Matches the raw EQUIPMENTTYPE exactly. A type such as "DESICCANT X" still gets
                // the Desiccant label from the LIKE in the CASE, but gets no "C" log code.
                if("DESICCANT".equalsIgnoreCase(tpe.getEqpType()) || "DESICCANTS".equalsIgnoreCase(tpe.getEqpType())){
                    tpe.setDehuLogCode("C");
                }
                // fall back to the actual type when no MICA equipment type is set
                if(StringUtil.isEmpty(tpe.getMicaEquipType())){
                    tpe.setMicaEquipType(tpe.getActualType());
                }
                list.add(tpe);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Returns null when no LGR_HUMIDITY row matches.
     */
    public static LgrHumidity getLgrHumidityForTpEquipment(String tpEqCode) {
        String query = "";
        String[] args = null;
        LgrHumidity humidity = null;
        Cursor cursor = null;
        try {
            query = "select LGR_HUMIDITY_ID_NB,AHAM_NB,TEMP1,TEMP2  from LGR_HUMIDITY WHERE LGR_HUMIDITY_ID_NB=?";
            args = new String[]{tpEqCode};
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            if (cursor.moveToNext()) {
                humidity = new LgrHumidity();
                humidity.set_lgr_hum_id_nb(cursor.getString(0));
                humidity.set_ahm_nb(cursor.getString(1));
                humidity.set_temp1(cursor.getString(2));
                humidity.set_temp2(cursor.getString(3));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return humidity;
    }
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static LgrHumidity getLgrHumidityForTpAirScrubber(String asCode) {
        String query = "";
        String[] args = null;
        LgrHumidity humidity = null;
        Cursor cursor = null;
        try {
            query = "select EQUIP_NB,TEMP1,TEMP2  from MT_EQUIPMENTS WHERE EQUIP_NB=?";
            args = new String[]{asCode};
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            if (cursor.moveToNext()) {
                humidity = new LgrHumidity();
                humidity.set_lgr_hum_id_nb(cursor.getString(0));
                humidity.set_temp1(cursor.getString(1));
                humidity.set_temp2(cursor.getString(2));
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return humidity;
    }
    /**
     * floorObJ is matched against the BARCODE property value, not an object id. A row counts as
     * active when ACTIVE is NULL, '1' or 'true' in any case, and this is checked on the property,
     * object and dry area.
     */
    public static boolean isTPEquipmentUsedInRoom(String floorObJ,String roomCode){
        String query = "";
        String[] args = null;
        boolean found = false;
        Cursor cursor = null;
        query = " SELECT FO.UNIQUEID FROM FLOOROBJECTPROPERTIES FOP " +
                "INNER JOIN FLOOROBJECT FO ON  FO.UNIQUEID=FOP.PARENTID  INNER JOIN DRY_AREA DA ON FO.PARENTID = DA.GUID_TX " +
                " WHERE UPPER(FOP.PROPERTYNAME)='BARCODE'  AND FOP.PROPERTYVALUE=?  AND (IFNULL(FOP.ACTIVE,'1')='1' " +
                "OR UPPER(FOP.ACTIVE)='TRUE')  AND (IFNULL(FO.ACTIVE,'1')='1' " +
                "OR UPPER(FO.ACTIVE)='TRUE')  AND (IFNULL(DA.ACTIVE,'1')='1' " +
                "OR UPPER(DA.ACTIVE)='TRUE')  AND DA.GUID_TX = ? ORDER BY FOP.CREATION_DT " ;
        args = new String[]{floorObJ,roomCode};
        try {

            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, args);
            // Rows come oldest first by property creation date. The first object whose dehu is
            // started and not stopped ends the scan with true. Errors give false.
            while (cursor.moveToNext()) {
                String uniqueId = cursor.getString(0);
                boolean started = Utils.isDehuStarted(uniqueId);
                boolean isClosed = Utils.isDehuStopped(uniqueId);
                if(started && !isClosed){
                    found=true;
                    break;
                }
            }
        } catch (Throwable e) {
        } finally {
            closeCursor(cursor);
        }
        return found;
    }
    

}
