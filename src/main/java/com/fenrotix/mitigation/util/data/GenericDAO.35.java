package com.fenrotix.mitigation.util.data;

import android.database.Cursor;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.math.BigDecimal;

/**
 * Static helpers that turn a room's stored dimensions into square footage and resolve quantity
 * codes like "2.5PF" into a number for that room.
 */
public class GenericDAO extends BaseDAO {

    /**
     * Returns the room's wall area. It is 0 when no DRY_AREA row matches roomGuid or the query
     * fails.
     */
    public static float getWallSqft(String roomGuid) {
        float percent = 0;
        // A NULL WALL_SQFT is derived in SQL as linear feet times (height - 2), with a missing
        // height taken as 8. For example, 40 ft of perimeter and no height gives 40 * (8 - 2) =
        // 240.
        String sql = "SELECT IFNULL(WALL_SQFT,AREA_LN_FEET_DC*(IFNULL(AREA_HEIGHT_DC,8)-2)) AS WALL_SQFT,(IFNULL(AREA_HEIGHT_DC,8)-2),AREA_LN_FEET_DC FROM DRY_AREA WHERE GUID_tX=?";
        String[] args = {roomGuid};
        try {
            Cursor cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
            if (cursor.moveToNext()) {
                percent = cursor.getFloat(0);
                // IFNULL only replaces NULL, so a stored WALL_SQFT of 0 still arrives here as 0.
                // It is then recomputed from the (height - 2) and linear-feet columns, e.g. 6 * 40
                // = 240.
                if (percent == 0) {
                    percent = cursor.getFloat(1) * cursor.getFloat(2);
                }
            }
        } catch (Throwable e) {
            // Any failure leaves whatever value was read so far, which is 0 if nothing was read.
            e.printStackTrace();
        }
        return percent;

    }

    /**
     * Returns the lower-wall area of the room. It is 0 when there is no matching row or the query
     * fails.
     */
    public static float getLowerWall(String roomGuid) {
        float percent = 0;
        // A NULL LOWER_WALL_SQFT becomes linear feet times 2, e.g. 40 ft of perimeter gives 80.
        String sql = "SELECT IFNULL(LOWER_WALL_SQFT,AREA_LN_FEET_DC*2)  AS LOWER_WALL_SQFT, AREA_LN_FEET_DC AS LNFT FROM DRY_AREA WHERE GUID_tX=?";
        String[] args = {roomGuid};
        Cursor cursor;
        try {
            cursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(sql, args);
            // No row for this guid means no lower wall, so the result is 0.
            if (!cursor.moveToNext()) {
                return percent;
            }
            percent = cursor.getFloat(0);
        } catch (Throwable e) {
            // A query failure gives 0, the same as a missing row.
            return percent;
        }
        // A stored 0 is treated like NULL and rebuilt as linear feet * 2 from the second column.
        // If that read fails, the 0 already read is kept.
        if (percent == 0) {
            try {
                percent = cursor.getFloat(1) * 2;
            } catch (Throwable e) {
                // keep the value already read
            }
        }
        return percent;

    }

    /**
     * Full wall area is the walls plus the lower walls, e.g. 240 + 80 = 320. Both parts are read
     * from the database by roomGuid, never from a DryArea object.
     */
    private static float getTotalWallSqft(String roomId) {
        return getWallSqft(roomId) + getLowerWall(roomId);
    }

    /**
     * The quantity is either a plain number or an optional numeric factor followed by a unit code
     * (P, W, F, C, V, PF, PC, AF, AC, WC, WCF, APF). For example, "2.5PF" means 2.5 times the
     * room's linear feet and "F" means the floor area once. roomObj supplies the dimensions while
     * roomGuid drives the wall lookups, so both must refer to the same room. The result is always
     * rounded half-up to 2 decimals.
     */
    public static float getAttQty(String attenuationQty, String roomGuid, DryArea roomObj) {
        String strLength = "";
        String unit = "";
        // A plain number is returned as is, only rounded. "12.345" is parsed exactly as a decimal
        // and gives 12.35.
        if (isNumeric(attenuationQty)) {
            BigDecimal num = new BigDecimal(attenuationQty);
            return num.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        } else {
            if (!StringUtil.isEmpty(attenuationQty)) {
                // This strips the unit code to leave the factor text. "APF" also ends with "PF",
                // so it is caught here and stripped by 3 characters. "WCF" matches none of PF, PC
                // or WC and is stripped in its own branch below. Any other ending loses only its
                // last character, so "3F" leaves "3" and a bare "F" leaves an empty factor.
                if (attenuationQty.endsWith("PF") || attenuationQty.endsWith("PC") || attenuationQty.endsWith("WC")) {
                    if (attenuationQty.endsWith("APF") || attenuationQty.endsWith("WCF"))
                        strLength = attenuationQty.substring(0, attenuationQty.length() - 3);
                    else
                        strLength = attenuationQty.substring(0, attenuationQty.length() - 2);
                } else if (attenuationQty.endsWith("AF") || attenuationQty.endsWith("AC"))
                    strLength = attenuationQty.substring(0, attenuationQty.length() - 2);
                else if (attenuationQty.endsWith("APF"))
                    strLength = attenuationQty.substring(0, attenuationQty.length() - 3);
                else if (attenuationQty.endsWith("WCF"))
                    strLength = attenuationQty.substring(0, attenuationQty.length() - 3);
                else strLength = attenuationQty.substring(0, attenuationQty.length() - 1);

                // For multi-letter codes, the unit is every character that is not a digit or '.'.
                // "2.5PF" gives "PF" and "1.5APF" gives "APF". A sign or any stray letter stays in
                // the unit, so no branch matches and the result is 0.
                if (attenuationQty.endsWith("PF") || attenuationQty.endsWith("PC") || attenuationQty.endsWith("WC")) {
                    StringBuilder strUnit = new StringBuilder();
                    for (int i = 0; i < attenuationQty.length(); i++) {
                        char c = attenuationQty.charAt(i);
                        if (!Character.isDigit(c) && (c != '.'))
                            strUnit.append(c);
                    }
                    unit = strUnit.toString().trim();
                } else if (attenuationQty.endsWith("AF") || attenuationQty.endsWith("AC") || attenuationQty.endsWith("APF") || attenuationQty.endsWith("WCF")) {
                    StringBuilder strUnit = new StringBuilder();
                    for (int i = 0; i < attenuationQty.length(); i++) {
                        char c = attenuationQty.charAt(i);
                        if (!Character.isDigit(c) && (c != '.'))
                            strUnit.append(c);
                    }
                    unit = strUnit.toString().trim();
                } else unit = String.valueOf(attenuationQty.charAt(attenuationQty.length() - 1));

                // When the last character is a digit, the whole input is parsed as a decimal
                // number. Text that BigDecimal cannot parse throws NumberFormatException out of
                // this method.
                if (isNumeric(unit)) {
                    BigDecimal num = new BigDecimal(attenuationQty);
                    return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                } else if ("P".equalsIgnoreCase(unit)) {
                    // Linear feet of the room, scaled by the factor when one is given. For
                    // example, "2P" with 40 ft gives 80.00. A linear-feet string that is not
                    // numeric throws out of this method.
                    if (isNumeric(strLength)) {
                        // return raw perimeter sqft with quantity
                        float lnfeet = Float.parseFloat(strLength);
                        float qty = lnfeet * (Float.parseFloat(roomObj.get_area_ln_feet_dc()));
                        BigDecimal num = new BigDecimal(qty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    } else {
                        // return raw perimeter sqft
                        float lnfeet = Float.parseFloat(roomObj.get_area_ln_feet_dc());
                        BigDecimal num = new BigDecimal(lnfeet);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    }
                } else if ("W".equalsIgnoreCase(unit)) { // return total wall square footage (walls + lower walls)
                    try {
                        Float.parseFloat(roomObj.get_area_height_dc());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // For example, "1.5W" with 240 + 80 wall sqft gives 1.5 * 320 = 480.00.
                    if (isNumeric(strLength)) {
                        float wsqft = getTotalWallSqft(roomGuid);
                        return new BigDecimal(Float.parseFloat(strLength) * wsqft).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    } else {
                        return new BigDecimal(getTotalWallSqft(roomGuid) * 1).setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    }

                } else if ("F".equalsIgnoreCase(unit)) { // return raw area
                    // square footage
                    if (isNumeric(strLength)) {
                        // Floor area times the factor, e.g. "3F" with 150 sqft gives 450.00. An
                        // area string that is not numeric throws out of this method.
                        float qty = Float.parseFloat(strLength)
                                * (Float.parseFloat(roomObj
                                .get_area_sq_feet_dc()));
                        BigDecimal num = new BigDecimal(qty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    } else {
                        float qty = Float.parseFloat(roomObj
                                .get_area_sq_feet_dc());
                        BigDecimal num = new BigDecimal(qty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    }
                } else if ("C".equalsIgnoreCase(unit)) { // return ceiling square footage
                    // Ceiling area is the _ceilSqft field unless its integer part is 0, in which
                    // case the floor area is used. The cast truncates, so a ceiling of 0.8 also
                    // falls back to the floor area.
                    if (isNumeric(strLength)) {
                        float qty = Float.parseFloat(strLength) * (((int) (float) roomObj._ceilSqft) == 0 ? Float.parseFloat(roomObj.get_area_sq_feet_dc())
                                : (float) roomObj._ceilSqft);
                        return new BigDecimal(qty).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    } else {
                        float qty = ((int) (float) roomObj._ceilSqft) == 0 ? Float
                                .parseFloat(roomObj.get_area_sq_feet_dc())
                                : (float) roomObj._ceilSqft;
                        return new BigDecimal(qty).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                } else if ("PF".equalsIgnoreCase(unit) || "PC".equalsIgnoreCase(unit)) {
                    // PF and PC resolve exactly like P: the linear feet times the optional factor.
                    if (isNumeric(strLength)) {
                        // return square foot perimeter with line foot with quantity
                        float lnfeet = Float.parseFloat(strLength);
                        float qty = lnfeet * (Float.parseFloat(roomObj.get_area_ln_feet_dc()));
                        BigDecimal num = new BigDecimal(qty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    } else {
                        // return square foot perimeter with line foot
                        float lnfeet = Float.parseFloat(roomObj.get_area_ln_feet_dc());
                        BigDecimal num = new BigDecimal(lnfeet);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                } else if ("AF".equalsIgnoreCase(unit)) {
                    // Affected floor area from the room object times the factor, e.g. "2AF" with
                    // 55.5 gives 111.00.
                    if (isNumeric(strLength)) {
                        float qty = Float.parseFloat(strLength)
                                * ((float) roomObj._floorAffSqFtDc);
                        return new BigDecimal(qty).setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    } else {
                        float qty = ((float) roomObj._floorAffSqFtDc);
                        return new BigDecimal(qty).setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    }
                } else if ("AC".equalsIgnoreCase(unit)) {
                    // Affected ceiling area from the room object, scaled the same way as AF.
                    if (isNumeric(strLength)) {
                        float qty = Float.parseFloat(strLength)
                                * ((float) roomObj._ceilAffSqFtDc);
                        return new BigDecimal(qty).setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    } else {
                        float qty = ((float) roomObj._ceilAffSqFtDc);
                        return new BigDecimal(qty).setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    }
                } else if ("WCF".equalsIgnoreCase(unit)) {
                    // Ceiling plus floor plus walls, with the factor applied to each of the three
                    // parts.
                    float cf = 0;
                    float ff = 0;
                    if (isNumeric(strLength)) {
                        float qtyFactor = Float.parseFloat(strLength);
                        float ceilSqft;
                        // With a factor, the ceiling comes from the getCeilSqft string. Text that
                        // does not parse counts as 0 and so falls back to the floor area.
                        try {
                            ceilSqft = (float) Double.parseDouble(roomObj.getCeilSqft());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            ceilSqft = 0;
                        }
                        // The same truncation rule applies here: a ceiling under 1 sqft is
                        // replaced by the floor area before multiplying.
                        cf = ((int) ceilSqft == 0 ? Float
                                .parseFloat(roomObj.get_area_sq_feet_dc())
                                : ceilSqft) * qtyFactor;
                    } else {
                        // Without a factor, the ceiling comes from the _ceilSqft field instead of
                        // the getCeilSqft string.
                        cf = ((int) (float) roomObj._ceilSqft) == 0 ? Float
                                .parseFloat(roomObj.get_area_sq_feet_dc())
                                : (float) roomObj._ceilSqft;
                    }

                    if (isNumeric(strLength)) {
                        float qtyFactor = Float.parseFloat(strLength);
                        float floorSqft;
                        try {
                            // With a factor, the floor comes from getfloorSqft. A value whose
                            // integer part is 0 is replaced by the floor area string.
                            floorSqft = (float) roomObj.getfloorSqft();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            floorSqft = 0;
                        }
                        ff = ((int) floorSqft == 0 ? Float
                                .parseFloat(roomObj.get_area_sq_feet_dc())
                                : floorSqft) * qtyFactor;
                    } else {
                        // Without a factor, the floor part is always the floor area string.
                        ff = Float.parseFloat(roomObj.get_area_sq_feet_dc());
                    }
                    try {
                        Float.parseFloat(roomObj.get_area_height_dc());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    float wsqft = 0;

                    if (isNumeric(strLength)) {
                        wsqft = Float.parseFloat(strLength) * getTotalWallSqft(roomGuid);
                    } else {
                        wsqft = getTotalWallSqft(roomGuid) * 1;
                    }
                    // For example, "2WCF" with a ceiling of 150, a floor of 150 and walls of 320
                    // gives 300 + 300 + 640 = 1240.00.
                    BigDecimal num = new BigDecimal(cf + ff + wsqft);
                    return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                } else if ("APF".equalsIgnoreCase(unit)) { // return affected linear footage
                    // Affected linear feet times the factor. A value that is not numeric counts as
                    // 0, so the result is 0 rather than an exception.
                    if (isNumeric(strLength)) {
                        float value = 0;
                        try {
                            value = Float.parseFloat(roomObj.get_affected_lnr_ft());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        BigDecimal num = new BigDecimal(value * Float.parseFloat(strLength));
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    } else {
                        float value = 0;
                        try {
                            value = Float.parseFloat(roomObj.get_affected_lnr_ft());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        BigDecimal num = new BigDecimal(value);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    }
                } else if ("V".equalsIgnoreCase(unit)) { // return Volume
                    // (Raw volume)
                    if (isNumeric(strLength)) {
                        // Room volume in cubic feet times the factor, e.g. "2V" with 1200 gives
                        // 2400.00.
                        float volQty = Float.parseFloat(strLength)
                                * (Float.parseFloat(roomObj
                                .get_area_cb_feet_dc()));
                        BigDecimal num = new BigDecimal(volQty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    } else {
                        float volQty = Float.parseFloat(roomObj
                                .get_area_cb_feet_dc());
                        BigDecimal num = new BigDecimal(volQty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    }
                } else if ("W".equalsIgnoreCase(unit)) {
                    if (isNumeric(strLength)) {
                        float volQty = Float.parseFloat(strLength)
                                * (Float.parseFloat(roomObj
                                .get_area_cb_feet_dc()));
                        BigDecimal num = new BigDecimal(volQty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    } else {
                        float volQty = Float.parseFloat(roomObj
                                .get_area_cb_feet_dc());
                        BigDecimal num = new BigDecimal(volQty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    }
                } else if ("WC".equalsIgnoreCase(unit)) { // return total wall square footage
                    if (isNumeric(strLength)) {
                        float cf = Float.parseFloat(strLength)
                                * ((int) (float) roomObj._ceilSqft == 0 ? Float
                                .parseFloat(roomObj.get_area_sq_feet_dc())
                                : (float) roomObj._ceilSqft);
                    } else {
                        float cf = ((int) (float) roomObj._ceilSqft) == 0 ? Float
                                .parseFloat(roomObj.get_area_sq_feet_dc())
                                : (float) roomObj._ceilSqft;
                    }

                    try {
                        Float.parseFloat(roomObj.get_area_height_dc());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    float wsqft = 0;
                    if (isNumeric(strLength)) {
                        wsqft = Float.parseFloat(strLength) * getTotalWallSqft(roomGuid);
                    } else {
                        wsqft = getTotalWallSqft(roomGuid) * 1;
                    }

                    // This branch returns only the wall area times the factor.
                    BigDecimal num = new BigDecimal(wsqft);
                    return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                }
            }
        }
        // Empty input, or a unit that matches no branch, gives 0.
        return 0;
    }

    /**
     * Same codes and parsing as the overload above, but the room object is loaded here from
     * roomGuid. The room dimensions and the wall lookups therefore always refer to the same room.
     */
    public static float getAttQty(String attenuationQty, String roomGuid) {
        DryArea roomObj = getDryArea(roomGuid, "1");
        String strLength = "";
        String unit = "";
        if (isNumeric(attenuationQty)) {

            BigDecimal num = new BigDecimal(attenuationQty);
            return num.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

        } else {
            if (!StringUtil.isEmpty(attenuationQty)) {
                // The factor and unit are split off exactly as in the overload above, so "2.5PF"
                // again gives factor "2.5" and unit "PF".
                if (attenuationQty.endsWith("PF") || attenuationQty.endsWith("PC") || attenuationQty.endsWith("WC")) {
                    if (attenuationQty.endsWith("APF") || attenuationQty.endsWith("WCF"))
                        strLength = attenuationQty.substring(0, attenuationQty.length() - 3);
                    else
                        strLength = attenuationQty.substring(0, attenuationQty.length() - 2);
                } else if (attenuationQty.endsWith("AF") || attenuationQty.endsWith("AC"))
                    strLength = attenuationQty.substring(0, attenuationQty.length() - 2);
                else if (attenuationQty.endsWith("APF"))
                    strLength = attenuationQty.substring(0, attenuationQty.length() - 3);
                else if (attenuationQty.endsWith("WCF"))
                    strLength = attenuationQty.substring(0, attenuationQty.length() - 3);
                else strLength = attenuationQty.substring(0, attenuationQty.length() - 1);

                if (attenuationQty.endsWith("PF") || attenuationQty.endsWith("PC") || attenuationQty.endsWith("WC")) {
                    StringBuilder strUnit = new StringBuilder();
                    for (int i = 0; i < attenuationQty.length(); i++) {
                        char c = attenuationQty.charAt(i);
                        if (!Character.isDigit(c) && (c != '.'))
                            strUnit.append(c);
                    }
                    unit = strUnit.toString().trim();
                } else if (attenuationQty.endsWith("AF") || attenuationQty.endsWith("AC") || attenuationQty.endsWith("APF") || attenuationQty.endsWith("WCF")) {
                    StringBuilder strUnit = new StringBuilder();
                    for (int i = 0; i < attenuationQty.length(); i++) {
                        char c = attenuationQty.charAt(i);
                        if (!Character.isDigit(c) && (c != '.'))
                            strUnit.append(c);
                    }
                    unit = strUnit.toString().trim();
                } else
                    unit = String.valueOf(attenuationQty.charAt(attenuationQty.length() - 1));

                // A last character that is a digit makes the whole input a decimal number.
                // Unparseable text throws NumberFormatException.
                if (isNumeric(unit)) {
                    BigDecimal num = new BigDecimal(attenuationQty);
                    return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                } else if ("P".equalsIgnoreCase(unit)) {
                    if (isNumeric(strLength)) {
                        // return raw perimeter sqft with quantity
                        float lnfeet = Float.parseFloat(strLength);
                        float qty = lnfeet * (Float.parseFloat(roomObj.get_area_ln_feet_dc()));
                        BigDecimal num = new BigDecimal(qty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    } else {
                        // return raw perimeter sqft
                        float lnfeet = Float
                                .parseFloat(roomObj.get_area_ln_feet_dc());
                        BigDecimal num = new BigDecimal(lnfeet);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    }
                } else if ("W".equalsIgnoreCase(unit)) { // return total wall square footage (walls + lower walls)
                    try {
                        Float.parseFloat(roomObj.get_area_height_dc());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    if (isNumeric(strLength)) {
                        float wsqft = getTotalWallSqft(roomGuid);
                        return new BigDecimal(Float.parseFloat(strLength) * wsqft).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    } else {
                        return new BigDecimal(getTotalWallSqft(roomGuid) * 1).setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    }
                } else if ("F".equalsIgnoreCase(unit)) { // return raw area square footage
                    if (isNumeric(strLength)) { // return raw area square footage with qty
                        float lnfeet = Float.parseFloat(strLength);
                        float qty = lnfeet * (Float.parseFloat(roomObj.get_area_sq_feet_dc()));
                        BigDecimal num = new BigDecimal(qty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                    } else {
                        float lnfeet = Float.parseFloat(roomObj.get_area_sq_feet_dc());
                        BigDecimal num = new BigDecimal(lnfeet);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                } else if ("C".equalsIgnoreCase(unit)) { // return ceiling square footage
                    // A ceiling whose integer part is 0 falls back to the floor area before the
                    // factor is applied.
                    if (isNumeric(strLength)) {
                        float qty = Float.parseFloat(strLength) * (((int) (float) roomObj._ceilSqft) == 0 ? Float.parseFloat(roomObj
                                .get_area_sq_feet_dc()) : (float) roomObj._ceilSqft);
                        return new BigDecimal(qty).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

                    } else {
                        float qty = ((int) (float) roomObj._ceilSqft) == 0 ? Float
                                .parseFloat(roomObj.get_area_sq_feet_dc())
                                : (float) roomObj._ceilSqft;

                        return new BigDecimal(qty).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                } else if ("PF".equalsIgnoreCase(unit) || "PC".equalsIgnoreCase(unit)) {
                    if (isNumeric(strLength)) {
                        // return square foot perimeter with line foot with quantity
                        float lnfeet = Float.parseFloat(strLength);
                        float qty = lnfeet * (Float.parseFloat(roomObj.get_area_ln_feet_dc()));
                        BigDecimal num = new BigDecimal(qty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    } else {
                        // return square foot perimeter with line foot
                        float lnfeet = Float.parseFloat(roomObj.get_area_ln_feet_dc());
                        BigDecimal num = new BigDecimal(lnfeet);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                } else if ("AF".equalsIgnoreCase(unit)) {
                    if (isNumeric(strLength)) {
                        float qty = Float.parseFloat(strLength) * ((float) roomObj._floorAffSqFtDc);
                        return new BigDecimal(qty).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    } else {
                        float qty = ((float) roomObj._floorAffSqFtDc);
                        return new BigDecimal(qty).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                } else if ("AC".equalsIgnoreCase(unit)) {
                    if (isNumeric(strLength)) {
                        float qty = Float.parseFloat(strLength) * ((float) roomObj._ceilAffSqFtDc);
                        return new BigDecimal(qty).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    } else {
                        float qty = ((float) roomObj._ceilAffSqFtDc);
                        return new BigDecimal(qty).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    }
                } else if ("WCF".equalsIgnoreCase(unit)) {
                    // Ceiling plus floor plus walls, each scaled by the factor. The fallbacks
                    // match the other overload: a ceiling or floor under 1 sqft is replaced by the
                    // floor area.
                    float cf = 0;
                    float ff = 0;

                    if (isNumeric(strLength)) {
                        float qtyFactor = Float.parseFloat(strLength);
                        float ceilSqft;
                        try {
                            ceilSqft = (float) Double.parseDouble(roomObj.getCeilSqft());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            ceilSqft = 0;
                        }
                        cf = ((int) ceilSqft == 0 ? Float
                                .parseFloat(roomObj.get_area_sq_feet_dc())
                                : ceilSqft) * qtyFactor;
                    } else cf = ((int) (float) roomObj._ceilSqft) == 0 ? Float
                            .parseFloat(roomObj.get_area_sq_feet_dc())
                            : (float) roomObj._ceilSqft;

                    if (isNumeric(strLength)) {
                        float qtyFactor = Float.parseFloat(strLength);
                        float floorSqft;
                        try {
                            floorSqft = (float) roomObj.getfloorSqft();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            floorSqft = 0;
                        }
                        ff = ((int) floorSqft == 0 ? Float
                                .parseFloat(roomObj.get_area_sq_feet_dc())
                                : floorSqft) * qtyFactor;
                    } else ff = ff + Float.parseFloat(roomObj.get_area_sq_feet_dc());

                    try {
                        Float.parseFloat(roomObj.get_area_height_dc());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    float wsqft = 0;
                    if (isNumeric(strLength)) {
                        wsqft = Float.parseFloat(strLength) * getTotalWallSqft(roomGuid);
                    } else {
                        wsqft = getTotalWallSqft(roomGuid) * 1;
                    }
                    BigDecimal num = new BigDecimal(cf + ff + wsqft);
                    return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                } else if ("APF".equalsIgnoreCase(unit)) { // return affected linear footage
                    // A non-numeric affected linear feet counts as 0, so the result is 0 rather
                    // than an exception.
                    if (isNumeric(strLength)) {
                        float value = 0;
                        try {
                            value = Float.parseFloat(roomObj.get_affected_lnr_ft());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        BigDecimal num = new BigDecimal(value * Float.parseFloat(strLength));
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    } else {
                        float value = 0;
                        try {
                            value = Float.parseFloat(roomObj.get_affected_lnr_ft());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        BigDecimal num = new BigDecimal(value);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    }
                } else if ("V".equalsIgnoreCase(unit)) { // return Volume (Raw volume)
                    if (isNumeric(strLength)) {
                        float volQty = Float.parseFloat(strLength)
                                * (Float.parseFloat(roomObj
                                .get_area_cb_feet_dc()));
                        BigDecimal num = new BigDecimal(volQty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    } else {
                        float volQty = Float.parseFloat(roomObj
                                .get_area_cb_feet_dc());
                        BigDecimal num = new BigDecimal(volQty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    }
                } else if ("W".equalsIgnoreCase(unit)) {
                    if (isNumeric(strLength)) {
                        float volQty = Float.parseFloat(strLength)
                                * (Float.parseFloat(roomObj
                                .get_area_cb_feet_dc()));
                        BigDecimal num = new BigDecimal(volQty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    } else {
                        float volQty = Float.parseFloat(roomObj
                                .get_area_cb_feet_dc());
                        BigDecimal num = new BigDecimal(volQty);
                        return num.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .floatValue();
                    }
                } else if ("WC".equalsIgnoreCase(unit)) { // return ceiling plus total wall square footage
                    // In this overload WC is ceiling plus full wall area, each scaled by the
                    // factor. The ceiling follows the same fallback rule as WCF.
                    float cf = 0;
                    if (isNumeric(strLength)) {
                        float qtyFactor = Float.parseFloat(strLength);
                        float ceilSqft;
                        try {
                            ceilSqft = (float) Double.parseDouble(roomObj.getCeilSqft());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            ceilSqft = 0;
                        }
                        cf = ((int) ceilSqft == 0 ? Float
                                .parseFloat(roomObj.get_area_sq_feet_dc())
                                : ceilSqft) * qtyFactor;
                    } else
                        cf = (((int) (float) roomObj._ceilSqft) == 0 ? Float
                                .parseFloat(roomObj.get_area_sq_feet_dc())
                                : (float) roomObj._ceilSqft);

                    try {
                        Float.parseFloat(roomObj.get_area_height_dc());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                    float wsqft = 0;
                    if (isNumeric(strLength)) {
                        wsqft = wsqft + (Float.parseFloat(strLength) * getTotalWallSqft(roomGuid));
                    } else {
                        wsqft = wsqft + (getTotalWallSqft(roomGuid) * 1);
                    }

                    // For example, "2WC" with a ceiling of 150 and walls of 320 gives 300 + 640 =
                    // 940.00.
                    BigDecimal num = new BigDecimal(cf + wsqft);
                    return num.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                }
            }
        }
        // Empty input, or a unit that matches no branch, gives 0.
        return 0;
    }


}
