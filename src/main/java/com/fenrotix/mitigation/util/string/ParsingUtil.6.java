package com.fenrotix.mitigation.util.string;

import android.content.ContentValues;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that maps the attributes of a Loss element onto LOSS table columns and mirrors the
 * main ones into a Loss bean.
 */
public class ParsingUtil extends DefaultHandler {

    /**
     * Only when this is true does a parsed GUID_TX also get stored under the LOSSID key.
     */
    private boolean _assignedLoss = false;

    /**
     * A value of 2 sends each parsed loss to the database; any other value only adds the bean to
     * the cached list.
     */
    private int _searchMode;
    private String _tenantCounty;
    /**
     * Must be set before processLoss runs, because every recognised loss attribute is copied into
     * it.
     */
    private Loss _lossInfo;

    /**
     * Processes XML node of Loss and its Locations.
     *
     * @param attrs list of attributes.
     */
    private void processLoss(Attributes attrs) {
        // Builds one LOSS row from a single element's attributes, then either writes it or caches
        // the bean depending on _searchMode.
        ContentValues cv = new ContentValues();
        String attrValue;
        // If an attribute name repeats, the later value replaces the earlier one in cv.
        int len = attrs.getLength();
        for (int i = 0; i < len; i++) {
            attrValue = StringUtil.toString(attrs.getValue(i));
            // Each name is checked against both the local and the qualified name, ignoring case,
            // so a match works whether or not the parser reports namespaces.
            if ("Loss_Id_Nb".equalsIgnoreCase(attrs.getLocalName(i)) || "Loss_Id_Nb".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("LOSS_ID_NB", attrValue);
                _lossInfo.set_loss_id_nb(attrValue);
            } else if ("LOSS_CAUSE".equalsIgnoreCase(attrs.getLocalName(i)) || "LOSS_CAUSE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("LOSS_CAUSE", attrValue);
                _lossInfo.set_loss_cause(attrValue);
            } else if ("LOSS_DT".equalsIgnoreCase(attrs.getLocalName(i)) || "LOSS_DT".equalsIgnoreCase(attrs.getQName(i))) {
                // The converted date, not the raw text, goes to both the row and the bean, so the
                // two agree.
                String loss_dt=convertToDate(attrValue);
                cv.put("LOSS_DT", loss_dt);
                _lossInfo.set_loss_dt(loss_dt);
            } else if ("Loss_Claim_Nb".equalsIgnoreCase(attrs.getLocalName(i)) || "Loss_Claim_Nb".equalsIgnoreCase(attrs.getQName(i))) {
                // The database copy is encoded but the bean keeps the plain value. The same split
                // applies to contact name, email, address and phone below.
                cv.put("LOSS_CLAIM_NB", StringUtil.getEncodedData(attrValue));
                _lossInfo.setLossClaimNb(attrValue);
            } else if ("FRANID".equalsIgnoreCase(attrs.getLocalName(i)) || "FRANID".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("FRANID", attrValue);
                _lossInfo.set_franid(attrValue);
            } else if ("PRI_ACCT_CD".equalsIgnoreCase(attrs.getLocalName(i)) || "PRI_ACCT_CD".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("PRI_ACCT_CD", attrValue);
                // This writes the same bean field as FRANID, so when both attributes are present
                // the one that comes later in the element wins.
                _lossInfo.set_franid(attrValue);
            } else if ("Loss_Nm".equalsIgnoreCase(attrs.getLocalName(i)) || "Loss_Nm".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("LOSS_NM", attrValue);
                _lossInfo.set_loss_nm(attrValue);
            } else if ("Contact_Nm".equalsIgnoreCase(attrs.getLocalName(i)) || "Contact_Nm".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CONTACT_NM", StringUtil.replaceSpecialCharsAndEncode(attrValue));
                _lossInfo.setName(attrValue);
            } else if ("Contact_Email_Tx".equalsIgnoreCase(attrs.getLocalName(i)) || "Contact_Email_Tx".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CONTACT_EMAIL_TX", StringUtil.getEncodedData(attrValue));
                _lossInfo.setEmailTx(attrValue);
            } else if ("Address_Tx".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_Tx".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ADDRESS_TX", StringUtil.replaceSpecialCharsAndEncode(attrValue));
                _lossInfo.setAddressTx(attrValue);
            } else if ("Address_City_Nm".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_City_Nm".equalsIgnoreCase(attrs.getQName(i))) {
                // The city is written under two column names with the same value.
                cv.put("ADDRESS_CITY", attrValue);
                cv.put("ADDRESS_CITY_NM", attrValue);
                _lossInfo.set_address_city(attrValue);
            } else if ("Address_State_Nm".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_State_Nm".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ADDRESS_STATE_NM", attrValue);
                _lossInfo.set_address_state_nm(attrValue);
            } else if ("Address_Zip_Cd".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_Zip_Cd".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ADDRESS_ZIP_CD", attrValue);
                _lossInfo.set_address_zip_cd(attrValue);
            } else if ("Address_Country_Nm".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_Country_Nm".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ADDRESS_COUNTRY_NM", attrValue);
                _lossInfo.set_address_country_nm(attrValue);
            } else if ("Address_Type".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_Type".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ADDRESS_TYPE", attrValue);
                _lossInfo.set_address_type(attrValue);
            } else if ("Phone_Nb".equalsIgnoreCase(attrs.getLocalName(i)) || "Phone_Nb".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("PHONE_NB", StringUtil.getEncodedData(attrValue));
                _lossInfo.setPhoneNb(attrValue);
            } else if ("Phone_Ext".equalsIgnoreCase(attrs.getLocalName(i)) || "Phone_Ext".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("PHONE_EXT", attrValue);
                _lossInfo.set_phone_ext(attrValue);
            } else if ("Phone_Type".equalsIgnoreCase(attrs.getLocalName(i)) || "Phone_Type".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("PHONE_TYPE", attrValue);
                _lossInfo.setPhoneNb(attrValue);
            } else if ("GUID_TX".equalsIgnoreCase(attrs.getLocalName(i)) || "GUID_TX".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("GUID_TX", attrValue);
                _lossInfo.set_guid_tx(attrValue);
                // The GUID becomes the stored LOSSID only for an assigned loss; otherwise it lives
                // only in the row and the bean.
                if (_assignedLoss)
                    Utils.setKeyValue("LOSSID", attrValue);
            } else if ("Locations".equalsIgnoreCase(attrs.getLocalName(i)) || "Locations".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("LOCATIONS", attrValue);
            }
            else if ("USER_ID_NB".equalsIgnoreCase(attrs.getLocalName(i)) || "USER_ID_NB".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("USER_ID_NB", attrValue);

            } else if ("LOSS_STAT_CD".equalsIgnoreCase(attrs.getLocalName(i)) || "LOSS_STAT_CD".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("LOSS_STAT_CD", attrValue);
            } else if ("REFERRAL_SOURCE_TYPE".equalsIgnoreCase(attrs.getLocalName(i)) || "REFERRAL_SOURCE_TYPE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("REFERRAL_SOURCE_TYPE", attrValue);
            } else if ("REFERRAL_SOURCE_DTL".equalsIgnoreCase(attrs.getLocalName(i)) || "REFERRAL_SOURCE_DTL".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("REFERRAL_SOURCE_DTL", attrValue);
            } else if ("ACTIVE".equalsIgnoreCase(attrs.getLocalName(i)) || "ACTIVE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ACTIVE", attrValue);
            } else if ("SETTING".equalsIgnoreCase(attrs.getLocalName(i)) || "SETTING".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("SETTING", attrValue);
            } else if ("CLAIMTYPE".equalsIgnoreCase(attrs.getLocalName(i)) || "CLAIMTYPE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CLAIMTYPE", attrValue);
            } else if ("ASSIGNMENTTYPE".equalsIgnoreCase(attrs.getLocalName(i)) || "ASSIGNMENTTYPE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ASSIGNMENTTYPE", attrValue);
            } else if ("INSURANCE_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "INSURANCE_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("INSURANCE_NM", attrValue);
            } else if ("IMAGE_COUNT".equalsIgnoreCase(attrs.getLocalName(i)) || "IMAGE_COUNT".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("IMAGE_COUNT", attrValue);
            } else if ("PROPERTY_ASSOCIATE".equalsIgnoreCase(attrs.getLocalName(i)) || "PROPERTY_ASSOCIATE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("PROPERTY_ASSOCIATE", attrValue);
            } else if ("VERSION_ID_NB".equalsIgnoreCase(attrs.getLocalName(i)) || "VERSION_ID_NB".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("VERSION_ID_NB", attrValue);
            } else if ("CONTACT_F_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "CONTACT_F_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CONTACT_F_NM", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("CONTACT_M_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "CONTACT_M_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CONTACT_M_NM", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("CONTACT_L_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "CONTACT_L_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CONTACT_L_NM", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("THIRDPARTY_TYPE".equalsIgnoreCase(attrs.getLocalName(i)) || "THIRDPARTY_TYPE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("THIRDPARTY_TYPE", attrValue);
            } else if ("JOB_TYPE".equalsIgnoreCase(attrs.getLocalName(i)) || "JOB_TYPE".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("JOB_TYPE", attrValue);
            } else if ("SOURCE_OF_LOSS".equalsIgnoreCase(attrs.getLocalName(i)) || "SOURCE_OF_LOSS".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("SOURCE_OF_LOSS", attrValue);
            } else if ("MOLD_PRESENT".equalsIgnoreCase(attrs.getLocalName(i)) || "MOLD_PRESENT".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("MOLD_PRESENT", attrValue);
            } else if ("CREATION_USER_ID".equalsIgnoreCase(attrs.getLocalName(i)) || "CREATION_USER_ID".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CREATION_USER_ID", attrValue);
            } else if ("UPDATE_USER_ID".equalsIgnoreCase(attrs.getLocalName(i)) || "UPDATE_USER_ID".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("UPDATE_USER_ID", attrValue);
            } else if ("CREATION_DT".equalsIgnoreCase(attrs.getLocalName(i)) || "CREATION_DT".equalsIgnoreCase(attrs.getQName(i))) {
                // Creation and update dates go through the same conversion as LOSS_DT.
                String loss_dt=convertToDate(attrValue);
                cv.put("CREATION_DT", loss_dt);
            } else if ("UPDATE_DT".equalsIgnoreCase(attrs.getLocalName(i)) || "UPDATE_DT".equalsIgnoreCase(attrs.getQName(i))) {
                String loss_dt=convertToDate(attrValue);
                cv.put("UPDATE_DT", loss_dt);
            } else if ("BOD_FACTOR".equalsIgnoreCase(attrs.getLocalName(i)) || "BOD_FACTOR".equalsIgnoreCase(attrs.getQName(i))) {
                // The four factor values are reformatted from exponential notation before being
                // stored.
                cv.put("BOD_FACTOR", reformatExponentialToDoubleValue(attrValue));
            } else if ("BC_FACTOR".equalsIgnoreCase(attrs.getLocalName(i)) || "BC_FACTOR".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("BC_FACTOR", reformatExponentialToDoubleValue(attrValue));
            } else if ("HVAC_FACTOR".equalsIgnoreCase(attrs.getLocalName(i)) || "HVAC_FACTOR".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("HVAC_FACTOR", reformatExponentialToDoubleValue(attrValue));
            } else if ("WEATHER_FACTOR".equalsIgnoreCase(attrs.getLocalName(i)) || "WEATHER_FACTOR".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("WEATHER_FACTOR", reformatExponentialToDoubleValue(attrValue));
            } else if ("DTL_DEHHU_CALC".equalsIgnoreCase(attrs.getLocalName(i)) || "DTL_DEHHU_CALC".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("DTL_DEHHU_CALC", attrValue);
            } else if ("BOD_INDEX".equalsIgnoreCase(attrs.getLocalName(i)) || "BOD_INDEX".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("BOD_INDEX", attrValue);
            } else if ("BC_INDEX".equalsIgnoreCase(attrs.getLocalName(i)) || "BC_INDEX".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("BC_INDEX", attrValue);
            } else if ("HVAC_INDEX".equalsIgnoreCase(attrs.getLocalName(i)) || "HVAC_INDEX".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("HVAC_INDEX", attrValue);
            } else if ("WC_INDEX".equalsIgnoreCase(attrs.getLocalName(i)) || "WC_INDEX".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("WC_INDEX", attrValue);
            } else if ("TBE_INDEX".equalsIgnoreCase(attrs.getLocalName(i)) || "TBE_INDEX".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TBE_INDEX", attrValue);
            } else if ("AFFILIATION_CD".equalsIgnoreCase(attrs.getLocalName(i)) || "AFFILIATION_CD".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("AFFILIATION_CD", attrValue);
            } else if ("VDO_COUNT".equalsIgnoreCase(attrs.getLocalName(i)) || "VDO_COUNT".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("VDO_COUNT", attrValue);
            }
            else if ("Address_County".equalsIgnoreCase(attrs.getLocalName(i)) || "Address_County".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("ADDRESS_COUNTY", attrValue);
            } else if ("CAT_ID_NB".equalsIgnoreCase(attrs.getLocalName(i)) || "CAT_ID_NB".equalsIgnoreCase(attrs.getQName(i))) {
                // The value has already been through StringUtil.toString above, so this second
                // pass is applied to a converted value.
                cv.put("CAT_ID_NB", StringUtil.toString(attrValue));
            } else if ("CLS_ID_NB".equalsIgnoreCase(attrs.getLocalName(i)) || "CLS_ID_NB".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("CLS_ID_NB", StringUtil.toString(attrValue));
            } else if ("Risk_Contact_Nm".equalsIgnoreCase(attrs.getLocalName(i)) || "Risk_Contact_Nm".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TENANT_FULL_NAME", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("Risk_CONTACT_F_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "Risk_CONTACT_F_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TENANT_FIRST_NAME", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("Risk_CONTACT_M_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "Risk_CONTACT_M_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TENANT_MIDDLE_NAME", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("Risk_CONTACT_L_NM".equalsIgnoreCase(attrs.getLocalName(i)) || "Risk_CONTACT_L_NM".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TENANT_LAST_NAME", StringUtil.replaceSpecialCharsAndEncode(attrValue));
            } else if ("Risk_Contact_Email_Tx".equalsIgnoreCase(attrs.getLocalName(i)) || "Risk_Contact_Email_Tx".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TENANT_EMAIL", StringUtil.getEncodedData(attrValue));
            } else if ("Risk_Address_County".equalsIgnoreCase(attrs.getLocalName(i)) || "Risk_Address_County".equalsIgnoreCase(attrs.getQName(i))) {
                // This county is kept in a field instead of the row, so it is not part of the LOSS
                // values written here.
                _tenantCounty = attrValue;
            }
            else if ("TypeOfLoss".equalsIgnoreCase(attrs.getLocalName(i)) || "TypeOfLoss".equalsIgnoreCase(attrs.getQName(i))) {
                cv.put("TypeOfLoss", StringUtil.toString(attrValue));
            }

        }
        // These three flags are reset to "0" for every parsed loss, whatever the element
        // contained.
        cv.put("DEVICE_STATUS", "0");
        cv.put("IS_CHANGED", "0");
        cv.put("STATUS", "0");

        if (_searchMode == 2) {
            DBHelper help = DBInitializer.getDbHelper();
            // ContentValues returns null here when the element had no GUID_TX attribute.
            String guid = cv.getAsString("GUID_TX");
            // The loss details for this GUID are deleted before the dirty check, so they are
            // removed even when the LOSS row itself is left untouched.
            deleteExistingLossDetails(help, guid);
            // These two values are only added on the database path, so cached beans never carry
            // them.
            cv.put("UPDATE_TS", Utils.getUpdateTimeStamp());
            cv.put("ISENCRYPTED", "1");
            // A GUID that is not yet in LOSS gets DIRTY 0 on its values.
            if (!doesRecordExists("LOSS", "GUID_TX", "GUID_TX=?", guid)) {
                cv.put("DIRTY", Integer.valueOf(0));
            } else {
                // A flag of -1 is treated the same as 0. Any other value means the local row has
                // pending changes and must not be overwritten.
                int dirValue = getDirtyFlag("LOSS", "GUID_TX", guid);
                if (dirValue == -1 || dirValue == 0) help.updateRow2("LOSS", cv, "GUID_TX=?", guid);  // updates record if it is not dirty.
                else {
                    ContentValues cv1 = new ContentValues();
                    cv1.put("STATUS", "0");
                    help.updateRow2("LOSS", cv1, "GUID_TX=?", guid); // only resets the status of an already dirty record
                }
            }
        } else {
            // On this path nothing is written to the database; the bean is only appended to the
            // shared cached list.
            CachedInfo._vLosses.add(_lossInfo);
        }

    }}
