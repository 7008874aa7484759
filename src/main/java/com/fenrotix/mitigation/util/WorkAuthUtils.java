/*
 * Fills placeholder slots in work authorization page text with values read through GenericDAO, and
 * keeps a per-user template lock flag. The loss-based fillers look up the loss record under the
 * value stored for the "LOSSID" key, so that key must be set before they run. Each public filler
 * takes page text and returns a new string, so callers chain them and pass each result on. All
 * placeholder swaps, except those in fillInsuranceCompanyInfo, go through the private replace
 * helper, which swallows exceptions so that one failed swap leaves the text as it was and the
 * chain goes on.
 */
package com.fenrotix.mitigation.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenrotix.mitigation.beans.Address;
import com.fenrotix.mitigation.beans.Contact;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.Phone;
import com.fenrotix.mitigation.beans.PrimaryAccountTeams;
import com.fenrotix.mitigation.beans.PropertyDetails;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.EntityDecoder;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * Fills work authorization page text by swapping placeholders for loss, owner and franchise data.
 * Each placeholder can appear in two spellings, literal "££Name££" and entity-encoded
 * "&pound;&pound;Name&pound;&pound;", and both must be replaced or one form stays visible on the
 * page.
 */
public class WorkAuthUtils {

    // Work auth type GUID of the electronic consent form
      public static boolean isElectronicConsentForm(final String formGuid) {
          // The literal is the receiver, so a null formGuid gives false instead of throwing, and
          // letter case in the GUID is ignored.
          if ("2899b931-2ac9-41af-96c2-ec9cfd251ab7".equalsIgnoreCase(formGuid)) {
              return true;
          }
          return false;
      }


    /**
     * Reads the HASREQCB column of the work auth type whose GUID matches, and returns true only
     * when the first row holds "1" or "TRUE" in any letter case.
     */
    public static boolean isTexasWokAuthPage(String workAuthTypeId) {
        String query = "SELECT HASREQCB FROM WORK_AUTH_TYPE WHERE GUID_TX=?";
        String[] params = {workAuthTypeId};
        DBHelper dbHelper = DBInitializer.getDbHelper();
        Cursor cursor = null;
        boolean execute = false;
        try {
            SQLiteDatabase dataBase = dbHelper.getWritableDatabase();
            cursor = dataBase.rawQuery(query, params);
            // Only the first matching row is read; no row, a null column value or any error during
            // the query leaves the result false.
            if (cursor.moveToNext()) {
                String data = cursor.getString(0);
                if ("1".equalsIgnoreCase(data) || "TRUE".equalsIgnoreCase(data)) {
                    execute = true;
                }
            }
        } catch (Throwable t) {

        }
        // Runs outside the try so the cursor is handed to closeCursor on every path, including a
        // failed query where it is still null.
        GenericDAO.closeCursor(cursor);
        return execute;
    }

    /**
     * Marks the template as locked by storing a LOCKEDTEMPLATE user configuration record; any
     * failure is ignored, so the caller cannot tell whether the lock was stored.
     */
    public static void lockTemplate() {
        try {
            // Deleting first means a repeat call replaces the record rather than adding a second
            // one, provided deleteUserConfigRecord removes the earlier record.
            Utils.deleteUserConfigRecord("LOCKEDTEMPLATE");
            Utils.createUserConfigurationRecord("LOCKEDTEMPLATE", "1");
        } catch (final Throwable ignored) {
        }
    }

    /**
     * Unlocking deletes the record instead of storing another value, because isTemplateLocked
     * checks only whether a record exists.
     */
    public static void unlockTemplate() {
        try {
            Utils.deleteUserConfigRecord("LOCKEDTEMPLATE");
        } catch (final Throwable ignored) {
        }
    }

    /**
     * Reports a lock when any LOCKEDTEMPLATE row exists for the current supervisor_id; the stored
     * value is never read, and a query error counts as unlocked.
     */
    public static boolean isTemplateLocked() {
        boolean execute = false;
        final String query = "SELECT * FROM USERCONFIGURATIONS WHERE USER_ID=? and type='LOCKEDTEMPLATE'";
        // The lookup is scoped to the static SupervisorInfo.supervisor_id, so the answer changes
        // when that id changes.
        final String[] params = new String[]{SupervisorInfo.supervisor_id};
        Cursor cursor = null;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(query, params);
            if (cursor.moveToNext()) {
                execute = true;
            }
        } catch (final Throwable ignored) {
        }
        GenericDAO.closeCursor(cursor);
        return execute;
    }

    /**
     * Converts a stored loss date with DateUtil.convertToDate and then DateUtil.formatTomdy,
     * falling back to the input string when either step throws.
     */
    private static String reformatDate(final String date) {
        String formatedDate = date;
        // An empty or missing date is returned as given, without calling the parser.
        if (StringUtil.isEmpty(date)) {
            return formatedDate;
        }
        try {
            formatedDate = DateUtil.formatTomdy(DateUtil.convertToDate(date));
        } catch (final Throwable ignored) {
        }
        return formatedDate;
    }

    /**
     * Fills the loss number, claim number, loss date, loss type and assign type slots in both
     * spellings from the loss record for the current LOSSID.
     */
    public static String replaceLossProperties(String text) {
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        // The date is converted once here and the same result goes into both spellings.
        String date = reformatDate(loss.get_loss_dt());
        text = replace(text, "££Loss#££", loss.get_loss_nm());
        text = replace(text, "&pound;&pound;Loss#&pound;&pound;", loss.get_loss_nm());
        text = replace(text, "££Claim Number££", loss.getLossClaimNb());
        text = replace(text, "&pound;&pound;Claim Number&pound;&pound;", loss.getLossClaimNb());
        text = replace(text, "&pound;&pound;Loss Date&pound;&pound;", date);
        text = replace(text, "££Loss Date££", date);
        text = replace(text, "&pound;&pound;Loss Type&pound;&pound;", nullIf(loss.get_claimType()));
        text = replace(text, "££Loss Type££", nullIf(loss.get_claimType()));
        text = replace(text, "££Assign Type££", nullIf(loss.get_assignType()));
        text = replace(text, "&pound;&pound;Assign Type&pound;&pound;", nullIf(loss.get_assignType()));
        return text;
    }

    /**
     * Returns the loss's get_franid value as text, or an empty string when no loss is found;
     * fillFranchiseInfo uses it as the franchise name when there is no primary account.
     */
    private static String getLossLoationName() {
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        if (loss != null) {
            return StringUtil.toString(loss.get_franid());
        }
        return "";
    }

    /**
     * With a primary account, fills name, licence, website, email, address, phone and fax from
     * that account and its contact; without one, only the name slots get a value, taken from the
     * loss, and all other franchise slots are blanked.
     */
    public static String fillFranchiseInfo(String text) {
        try {
            PrimaryAccountTeams team = GenericDAO.getPrimaryAccount();
            if (team != null) {
                text = replace(text, "&pound;&pound;Franchise Name&pound;&pound;", nullIf(team.get_pri_acct_tm_nm()));
                text = replace(text, "££Franchise Name££", nullIf(team.get_pri_acct_tm_nm()));
                // Matching is literal, so this catches only a template whose name slot has exactly
                // this run of spaces; any other spacing stays unreplaced.
                text = replace(text, "&pound;&pound;Franchise                         Name&pound;&pound;", nullIf(team.get_pri_acct_tm_nm()));
                text = replace(text, "££Franchise                         Name££", nullIf(team.get_pri_acct_tm_nm()));

                text = replace(text, "&pound;&pound;Franchise Licence No&pound;&pound;", nullIf(team.get_pri_franchise_licence_no()));
                text = replace(text, "££Franchise Licence No££", nullIf(team.get_pri_franchise_licence_no()));

                text = replace(text, "&pound;&pound;Franchise Website&pound;&pound;", nullIf(team.get_website()));
                text = replace(text, "££Franchise Website££", nullIf(team.get_website()));

                // The contact drives the email, address, phone and fax lookups; when it is null,
                // addresses stays null and the phone and fax lookups are skipped, so those slots
                // are blanked below.
                Contact contact = GenericDAO.getFranchiseInfo(team.get_guid_tx());
                ArrayList<Address> addresses = null;
                if (contact != null) {
                    text = replace(text, "&pound;&pound;Franchise Email&pound;&pound;", nullIf(contact.get_contact_email_tx()));
                    text = replace(text, "££Franchise Email££", nullIf(contact.get_contact_email_tx()));
                    addresses = GenericDAO.getAddress(contact.get_guid_tx());
                } else {
                    text = replace(text, "&pound;&pound;Franchise Email&pound;&pound;", "");
                    text = replace(text, "££Franchise Email££", nullIf(""));
                }

                // Only the first address returned is used, even when the contact has several.
                if (addresses != null && addresses.size() > 0) {
                    Address address = addresses.get(0);
                    // Only the entity-encoded address slot passes through Utils.decodeNote; the
                    // literal slot gets the raw address text.
                    text = replace(text, "&pound;&pound;Franchise Address&pound;&pound;", Utils.decodeNote(nullIf(address.get_address_tx())));
                    text = replace(text, "££Franchise Address££", nullIf(address.get_address_tx()));
                    text = replace(text, "&pound;&pound;Franchise City&pound;&pound;", nullIf(address.get_address_city_nm()));
                    text = replace(text, "££Franchise City££", nullIf(address.get_address_city_nm()));
                    text = replace(text, "&pound;&pound;Franchise State&pound;&pound;", nullIf(address.get_address_state_nm()));
                    text = replace(text, "££Franchise State££", nullIf(address.get_address_state_nm()));
                    text = replace(text, "&pound;&pound;Franchise Zipcode&pound;&pound;", nullIf(address.get_address_zip_cd()));
                    text = replace(text, "££Franchise Zipcode££", nullIf(address.get_address_zip_cd()));
                    text = replace(text, "&pound;&pound;Franchise Country&pound;&pound;", nullIf(address.get_address_country_nm()));
                    text = replace(text, "££Franchise Country££", nullIf(address.get_address_country_nm()));
                    text = replace(text, "&pound;&pound;Franchise County&pound;&pound;", nullIf(address.getAddressCounty()));
                    text = replace(text, "££Franchise County££", nullIf(address.getAddressCounty()));
                } else {
                    text = replace(text, "&pound;&pound;Franchise Address&pound;&pound;", "");
                    text = replace(text, "££Franchise Address££", "");
                    text = replace(text, "&pound;&pound;Franchise City&pound;&pound;", "");
                    text = replace(text, "££Franchise City££", "");
                    text = replace(text, "&pound;&pound;Franchise State&pound;&pound;", "");
                    text = replace(text, "££Franchise State££", "");
                    text = replace(text, "&pound;&pound;Franchise Zipcode&pound;&pound;", "");
                    text = replace(text, "££Franchise Zipcode££", "");
                    text = replace(text, "&pound;&pound;Franchise Country&pound;&pound;", "");
                    text = replace(text, "££Franchise Country££", "");
                    text = replace(text, "&pound;&pound;Franchise County&pound;&pound;", "");
                    text = replace(text, "££Franchise County££", "");

                }

                // Phone and fax are looked up separately, so a contact with a phone but no fax
                // fills one slot and blanks the other.
                Phone phone = contact != null ? GenericDAO.getFranchisePhone(contact.get_guid_tx()) : null;
                if (phone != null) {
                    text = replace(text, "&pound;&pound;Franchise Phone&pound;&pound;", nullIf(phone.get_phone_nb()));
                    text = replace(text, "££Franchise Phone££", nullIf(phone.get_phone_nb()));
                } else {
                    text = replace(text, "&pound;&pound;Franchise Phone&pound;&pound;", "");
                    text = replace(text, "££Franchise Phone££", "");
                }

                Phone fax = contact != null ? GenericDAO.getFranchiseFax(contact.get_guid_tx()) : null;
                if (fax != null) {
                    text = replace(text, "&pound;&pound;Franchise Fax&pound;&pound;", nullIf(fax.get_phone_nb()));
                    text = replace(text, "££Franchise Fax££", nullIf(fax.get_phone_nb()));
                } else {
                    text = replace(text, "&pound;&pound;Franchise Fax&pound;&pound;", "");
                    text = replace(text, "££Franchise Fax££", "");

                }
            } else {
                // getLossLoationName runs a new loss lookup on each of these four calls.
                text = replace(text, "&pound;&pound;Franchise Name&pound;&pound;", getLossLoationName());
                text = replace(text, "££Franchise Name££", getLossLoationName());
                text = replace(text, "&pound;&pound;Franchise                         Name&pound;&pound;", getLossLoationName());
                text = replace(text, "££Franchise                         Name££", getLossLoationName());
                text = replace(text, "&pound;&pound;Franchise Email&pound;&pound;", "");
                text = replace(text, "££Franchise Email££", nullIf(""));
                text = replace(text, "&pound;&pound;Franchise Address&pound;&pound;", "");
                text = replace(text, "££Franchise Address££", "");
                text = replace(text, "&pound;&pound;Franchise City&pound;&pound;", "");
                text = replace(text, "££Franchise City££", "");
                text = replace(text, "&pound;&pound;Franchise State&pound;&pound;", "");
                text = replace(text, "££Franchise State££", "");
                text = replace(text, "&pound;&pound;Franchise Zipcode&pound;&pound;", "");
                text = replace(text, "££Franchise Zipcode££", "");
                text = replace(text, "&pound;&pound;Franchise Phone&pound;&pound;", "");
                text = replace(text, "££Franchise Phone££", "");
                text = replace(text, "&pound;&pound;Franchise Fax&pound;&pound;", "");
                text = replace(text, "££Franchise Fax££", "");
                text = replace(text, "&pound;&pound;Franchise Licence No&pound;&pound;", "");
                text = replace(text, "££Franchise Licence No££", "");
                text = replace(text, "&pound;&pound;Franchise Website&pound;&pound;", "");
                text = replace(text, "££Franchise Website££", "");
                text = replace(text, "&pound;&pound;Franchise Country&pound;&pound;", "");
                text = replace(text, "££Franchise Country££", "");
                text = replace(text, "&pound;&pound;Franchise County&pound;&pound;", "");
                text = replace(text, "££Franchise County££", "");
            }
        } catch (Exception e) {
            // Because text is reassigned after each swap, a failure partway through returns the
            // text with the earlier swaps already applied.
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Wraps EntityDecoder.replace so that a failure returns the text unchanged instead of breaking
     * the caller's chain of replacements.
     */
    private static String replace(String text, String from, String to) {
        try {
            return EntityDecoder.replace(text, from, to);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Fills owner name, address parts and email in both spellings; the owner fields come from the
     * loss record, and the email is looked up for the "Property Owner" contact on the same loss.
     */
    public static String setOwnerAddressInfo(String aPageText) {
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        aPageText = replace(aPageText, "&pound;&pound;Owner Name&pound;&pound;", nullIf(loss.Name()));
        aPageText = replace(aPageText, "££Owner Name££", nullIf(loss.Name()));

        // Only the address and city values pass through Utils.getDecodingValue, and they do so for
        // both spellings; state, zip, country and county are inserted as stored.
        aPageText = replace(aPageText, "&pound;&pound;Owner Address&pound;&pound;", Utils.getDecodingValue(nullIf(loss.getAddressTx())));
        aPageText = replace(aPageText, "&pound;&pound;Owner City&pound;&pound;", Utils.getDecodingValue(nullIf(loss.get_address_city())));
        aPageText = replace(aPageText, "&pound;&pound;Owner State&pound;&pound;", nullIf(loss.get_address_state_nm()));
        aPageText = replace(aPageText, "&pound;&pound;Owner Zipcode&pound;&pound;", nullIf(loss.get_address_zip_cd()));
        aPageText = replace(aPageText, "&pound;&pound;Owner Country&pound;&pound;", nullIf(loss.get_address_country_nm()));
        aPageText = replace(aPageText, "&pound;&pound;Owner County&pound;&pound;", nullIf(loss.getAddressCounty()));
        aPageText = replace(aPageText, "££Owner Address££", Utils.getDecodingValue(nullIf(loss.getAddressTx())));
        aPageText = replace(aPageText, "££Owner City££", Utils.getDecodingValue(nullIf(loss.get_address_city())));
        aPageText = replace(aPageText, "££Owner State££", nullIf(loss.get_address_state_nm()));
        aPageText = replace(aPageText, "££Owner Zipcode££", nullIf(loss.get_address_zip_cd()));
        aPageText = replace(aPageText, "££Owner Country££", nullIf(loss.get_address_country_nm()));
        aPageText = replace(aPageText, "££Owner County££", nullIf(loss.getAddressCounty()));
        // The email is looked up once and used for both spellings.
        String email = GenericDAO.getContactEmail(Utils.getKeyValue("LOSSID"), "Property Owner");
        aPageText = replace(aPageText, "££Owner Email££", nullIf(email));
        aPageText = replace(aPageText, "&pound;&pound;Owner Email&pound;&pound;", nullIf(email));
        return aPageText;
    }

    /**
     * Each phone slot gets a label prefix even when no number is found, so a missing work phone
     * still renders as "Work:" followed by the nullIf result for an empty string.
     */
    public static String setOwnerPhone(String text) {
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        // The home number comes from the loss record itself, while work, other and mobile come
        // from separate GenericDAO.getPhone lookups by type on the same loss.
        text = replace(text, "&pound;&pound;Owner Phone&pound;&pound;", "Home:" + nullIf(loss.getPhoneNb()));
        text = replace(text, "££Owner Phone££", "Home:" + nullIf(loss.getPhoneNb()));

        // With a work number of 5551234 the slot becomes "Work:5551234".
        Phone phone = GenericDAO.getPhone(Utils.getKeyValue("LOSSID"), "Work");
        if (phone != null) {
            text = replace(text, "&pound;&pound;Owner WorkPhone&pound;&pound;", "Work:" + nullIf(phone.get_phone_nb()));
            text = replace(text, "££Owner WorkPhone££", "Work:" + nullIf(phone.get_phone_nb()));
        } else {
            text = replace(text, "&pound;&pound;Owner WorkPhone&pound;&pound;", "Work:" + nullIf(""));
            text = replace(text, "££Owner WorkPhone££", "Work:" + nullIf(""));
        }

        phone = GenericDAO.getPhone(Utils.getKeyValue("LOSSID"), "Other");
        if (phone != null) {
            text = replace(text, "&pound;&pound;Owner OtherPhone&pound;&pound;", "Other:" + nullIf(phone.get_phone_nb()));
            text = replace(text, "££Owner OtherPhone££", "Other:" + nullIf(phone.get_phone_nb()));
        } else {
            text = replace(text, "&pound;&pound;Owner OtherPhone&pound;&pound;", "Other:" + nullIf(""));
            text = replace(text, "££Owner OtherPhone££", "Other:" + nullIf(""));
        }

        phone = GenericDAO.getPhone(Utils.getKeyValue("LOSSID"), "Mobile");
        if (phone != null) {
            text = replace(text, "&pound;&pound;Owner Mobile&pound;&pound;", "Mobile:" + nullIf(phone.get_phone_nb()));
            text = replace(text, "££Owner Mobile££", "Mobile:" + nullIf(phone.get_phone_nb()));
            // The bare Mobile slot gets the same labelled value as the Owner Mobile slot.
            text = replace(text, "&pound;&pound;Mobile&pound;&pound;", "Mobile:" + nullIf(phone.get_phone_nb()));
            text = replace(text, "££Mobile££", "Mobile:" + nullIf(phone.get_phone_nb()));
        } else {
            text = replace(text, "&pound;&pound;Owner Mobile&pound;&pound;", "Mobile:" + nullIf(""));
            text = replace(text, "££Owner Mobile££", "Mobile:" + nullIf(""));
            text = replace(text, "&pound;&pound;Mobile&pound;&pound;", "Mobile:" + nullIf(""));
            text = replace(text, "££Mobile££", "Mobile:" + nullIf(""));
        }
        return text;
    }

    public static String fillInsuranceCompanyInfo(String pageText) {
        Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
        // String.replace takes the placeholder and the insurance name as literal text, so a '$'
        // or '\' in the name is kept as it is.
        pageText = pageText.replace("££Insurance Company££", nullIf(loss.get_lossInsuranceNm()));
        // Unlike the other fillers, this one calls String.replace directly and so skips the
        // exception-catching replace helper.
        pageText = pageText.replace("&pound;&pound;Insurance Company&pound;&pound;", nullIf(loss.get_lossInsuranceNm()));
        return pageText;
    }

    /**
     * Swaps each stored property's name slot, in both spellings, for its value; a property named
     * Adjuster, for example, matches "££Adjuster££" and "&pound;&pound;Adjuster&pound;&pound;".
     */
    public static String replaceDynamicProperties(String currentPageText) {
        String newPageText = currentPageText;
        ArrayList<PropertyDetails> list = GenericDAO.getPropertyDetails();
        // A null or empty property list returns the page text unchanged.
        if (list != null && list.size() != 0) {
            for (PropertyDetails details : list) {
                // When two properties share a name, the first replaces every occurrence, so the
                // later one finds nothing to swap; values are passed without going through nullIf.
                newPageText = replace(newPageText, String.format("££%s££", details.getName()), details.getValue());
                newPageText = replace(newPageText, String.format("&pound;&pound;%s&pound;&pound;", details.getName()), details.getValue());
            }
        }
        return newPageText;
    }

    /**
     * Every field value the fillers insert, except property values and one literal email blank,
     * passes through this helper, which delegates to StringUtil.toString.
     */
    private static String nullIf(String str) {
        return StringUtil.toString(str);
    }
}
