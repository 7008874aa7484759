package com.fenrotix.mitigation.util.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.SavedLossAdjustments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.custompricing.CustomPriceListItems;
import com.fenrotix.mitigation.beans.custompricing.PricingItems;
import com.fenrotix.mitigation.beans.custompricing.PricingSavedItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.List;

public class GenericDAO extends BaseDAO {

	/**
	 * Rewrites the saved row for _id. Category, item, unit, vendor and parent fields are kept from
	 * the stored row, while rate, quantity, note and attribute value are replaced. Nothing is
	 * written when no saved item matches, and update errors are swallowed.
	 */
	public static void updatePricingSavedItems(String _id, String rateValue,
			String qtyValue, String note, String atVal) {
		PricingSavedItems item = GenericDAO.getPricingSavedItem(_id);
		DBHelper dbHelper = null;
		ContentValues cv = null;
		if (item != null) {
			dbHelper = DBInitializer.getDbHelper();
			cv = new ContentValues();
			// then put properties into the ContentValues
			cv.put("ID", item.get_id());
			cv.put("PARENT_ID_TX", item.get_parentId());
			cv.put("CAT_CD", StringUtil.toString(item.get_catCd()));
			cv.put("ITEM_CD", StringUtil.toString(item.get_itemCd()));
			if (!StringUtil.isEmpty(note)) {

				// The note may carry %3C, %3E, %26 or &lt;, &gt; escapes. These become raw
				// characters before StringUtil.forXML runs, so that call sees plain text. For
				// example, "a%3Cb" becomes "a<b" first.
				cv.put(
						"ITEM_NOTE",
						StringUtil.toString(StringUtil.forXML(note
								.replaceAll("%3C", "<").replaceAll("%3E", ">")
								.replaceAll("%26", "&").replaceAll("&lt;", "<")
								.replaceAll("&gt;", ">"))));
			} else {
				// An empty or null note is stored as an empty string.
				cv.put("ITEM_NOTE", "");
			}
			cv.put("RATE_VALUE", rateValue);
			cv.put("QTY_VALUE", qtyValue);
			cv.put("UNIT_VALUE", StringUtil.toString(item.get_unitValue()));
			String updDt = StringUtil.getUTCTime2();
			// Each update is stamped with the current supervisor and UTC time.
			cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			cv.put("UPDATE_DT", updDt);
			cv.put("ACTIVE", "1");
			cv.put("VENDOR_CODE", StringUtil.toString(item.get_vendorCode()));
			cv.put("PROJECT_ID", Utils.getKeyValue("LOSSID"));
			cv.put("PARENT_TYPE", item.get_parentType());
			// Every write sets DIRTY to 1 and resets ISEDITED to "false".
			cv.put("ISEDITED", "false");
			cv.put("DIRTY", 1);
			cv.put("ATT_VALUE", atVal);
		}
		try {
			dbHelper.updateRow2("PRICING_SAVED_ITEMS", cv, "ID=?",
					item.get_id());
		} catch (Throwable t1) {
		}
	}

	/**
	 * Placeholders bind in order: the current LOSSID goes to PARENT_ID_TX and parentId goes to
	 * ADJ_ID_NB. SELECT * is read by position 0 to 9, so the table's column order must match the
	 * setters. At most one item is returned, and the list is empty on no match or on any error.
	 */
	public static ArrayList<SavedLossAdjustments> getSavedLossAdjustments(
			String parentId) {
		String lossId = Utils.getKeyValue("LOSSID");
		// A row counts as active when ACTIVE is 'TRUE' in any case, '1', or NULL.
		String whereClause = " PARENT_ID_TX=? and ADJ_ID_NB=? AND (UPPER(ACTIVE)='TRUE' OR ACTIVE='1' OR ACTIVE IS NULL)";
		String params[] = new String[] { lossId, parentId };
		SQLiteDatabase db = null;
		String query = null;
		Cursor cur = null;
		List<SavedLossAdjustments> adj = new ArrayList<SavedLossAdjustments>();
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			query = "SELECT * FROM SAVEDLOSSADJUST WHERE  " + whereClause;
			cur = db.rawQuery(query, params);
			if (cur.moveToNext()) {
				SavedLossAdjustments item = new SavedLossAdjustments();
				item.set_lossAdjIdNB(cur.getString(0));
				item.set_adjIdNb(cur.getString(1));
				item.set_lossIdNb(cur.getString(2));
				item.set_valueDc(cur.getFloat(3));
				item.set_creationDt(cur.getString(4));
				item.set_creationUserId(cur.getString(5));
				item.set_guidTx(cur.getString(6));
				item.set_rateDc(cur.getFloat(7));
				item.set_parentIdTx(cur.getString(8));
				item.set_active(cur.getString(9));
				adj.add(item);
			}
		} catch (Throwable t) {
		}
		closeCursor(cur);
		return (ArrayList<SavedLossAdjustments>) adj;
	}

	/**
	 * Returns null when no active price-list row matches or the query fails.
	 */
	public static CustomPriceListItems getPricingItemsWithUnitValue(
			String parentId, String source, PricingItems item,
			String prl_id, String prl_enabled) {

		String whereClause = "  PLI.PRL_ID =?  AND   PLI.CAT_CD = ? AND PLI.ITEM_CD = ? "
				+ " AND (UPPER(PLI.ACTIVE) = 'TRUE' OR IFNULL(PLI.ACTIVE,'1')='1') ";

		String params[] = new String[] { prl_id, item._catCd, item._itemCd };
		Cursor cur = null;
		CustomPriceListItems priceListItem = null;
		try {
			// Columns are read by position. The three PRICING_ITEMS columns follow PLI.*, so
			// indices 13 to 15 hold only while PRICELIST_ITEMS has exactly 13 columns (0 to 12).
			// Adding a column there shifts ITEMUNIT, TYPE_VALUE and TYPE_UNIT.
			String query = "SELECT  PLI.*, PI.ITEM_UNIT AS ITEMUNIT,PI.TYPE_VALUE,PI.TYPE_UNIT "
					+ "FROM PRICELIST_ITEMS PLI  LEFT JOIN PRICING_ITEMS PI  ON  PLI.ITEM_CD = PI.ITEM_CD AND PLI.CAT_CD = PI.CAT_CD "
					+ "WHERE " + whereClause;
			cur = DBInitializer.getDbHelper().getWritableDatabase()
					.rawQuery(query, params);
			int qtyValue = 0;
			while (cur.moveToNext()) {
				priceListItem = new CustomPriceListItems();
				priceListItem.set_price(cur.getString(5));
				priceListItem.set_defValue(cur.getString(12));
				priceListItem.set_itemUnit(cur.getString(13));
				priceListItem.set_typeValue(cur.getString(14));
				priceListItem.set_typeUnit(cur.getString(15));
				boolean defValue = false;
				try {
					Integer.parseInt(priceListItem.get_typeValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
				int typeval = 0;
				int netAm = 0;
				// Air-mover units set the unit value to TYPE_VALUE times the count of air movers
				// of that kind. For example, TYPE_VALUE "2" with 3 axial units gives "6". A
				// non-integer TYPE_VALUE leaves typeval at 0, so the result is "0". Source "LOSS"
				// counts across the whole loss; any other source counts under parentId.
				if ("AM-AX".equalsIgnoreCase(priceListItem.get_typeUnit())
						|| "AM-CF".equalsIgnoreCase(priceListItem.get_typeUnit())
						|| "AM-OT".equalsIgnoreCase(priceListItem.get_typeUnit())) {
					defValue = true;
					try {
						typeval = Integer.parseInt(priceListItem.get_typeValue());
					} catch (Throwable t1) {
						t1.printStackTrace();
					}
					if ("AM-AX".equalsIgnoreCase(priceListItem.get_typeUnit())) {
						if ("LOSS".equalsIgnoreCase(source)) {
							netAm = netAm
									+ GenericDAO
											.getAmCountForCustomPricing("AXIAL");
						} else {
							netAm = netAm
									+ GenericDAO
											.getAmCountForCustomPricing(parentId,
													"AXIAL");
						}

					}
					if ("AM-CF".equalsIgnoreCase(priceListItem.get_typeUnit())) {
						if ("LOSS".equalsIgnoreCase(source)) {
							netAm = netAm
									+ GenericDAO
											.getAmCountForCustomPricing("CENTRIFUGAL");
						} else {
							netAm = netAm
									+ GenericDAO
											.getAmCountForCustomPricing(parentId,
													"CENTRIFUGAL");
						}
					}
					if ("AM-OT".equalsIgnoreCase(priceListItem.get_typeUnit())) {
						if ("LOSS".equalsIgnoreCase(source)) {
							netAm = netAm
									+ GenericDAO
											.getAmCountForCustomPricing("OTHERS");
						} else {
							netAm = netAm
									+ GenericDAO
											.getAmCountForCustomPricing(parentId,
													"OTHERS");
						}
					}
				}

				if (defValue) {
					priceListItem.set_unitVal(String.valueOf(typeval
							* netAm));
				}
				if (!defValue) {

					// For LNFT, an empty default or "PF" takes the summed linear feet, "N/A" gives
					// 0, and anything else is parsed as an integer quantity.
					if ("LNFT".equalsIgnoreCase(priceListItem.get_itemUnit())) {
						if (StringUtil.isEmpty(priceListItem.get_defValue())) {
							priceListItem.set_unitVal(String
									.valueOf(getUnitValue(source,parentId,
											"LNFT",prl_enabled)));
						} else if ("N/A"
								.equalsIgnoreCase(priceListItem.get_defValue())) {
							priceListItem.set_unitVal("0");
						} else if ("PF"
								.equalsIgnoreCase(priceListItem.get_defValue())) {
							priceListItem.set_unitVal(String
									.valueOf(getUnitValue(source,parentId,
											"LNFT",prl_enabled)));
						} else {
							// A default such as "2.5" fails parseInt and leaves qtyValue at 0, so
							// the stored unit value is "0".
							try {
								qtyValue = Integer.parseInt(priceListItem
										.get_defValue());
							} catch (Exception e) {

							}
							priceListItem
									.set_unitVal(String.valueOf(qtyValue));
						}
					} else if ("SQFT".equalsIgnoreCase(priceListItem
							.get_itemUnit())) {
						if (StringUtil.isEmpty(priceListItem.get_defValue())) {
							priceListItem.set_unitVal(String
									.valueOf(getUnitValue(source,parentId,
											"SQFT",prl_enabled)));
						} else if ("N/A"
								.equalsIgnoreCase(priceListItem.get_defValue())) {
							priceListItem.set_unitVal("0");
						} else if ("F"
								.equalsIgnoreCase(priceListItem.get_defValue())) {
							priceListItem.set_unitVal(String
									.valueOf(getUnitValue(source,parentId,
											"SQFT",prl_enabled)));
						} else {
							try {
								qtyValue = Integer.parseInt(priceListItem
										.get_defValue());
							} catch (Exception e) {

							}
							priceListItem
									.set_unitVal(String.valueOf(qtyValue));
						}
					} else if ("EA".equalsIgnoreCase(priceListItem
							.get_itemUnit())
							|| "DA".equalsIgnoreCase(priceListItem
									.get_itemUnit())
							|| "HR".equalsIgnoreCase(priceListItem
									.get_itemUnit())) {

						// For EA, DA and HR, an empty default counts as 0. "F" borrows square feet
						// and "PF" borrows linear feet.
						if (StringUtil.isEmpty(priceListItem.get_defValue())
								|| "N/A"
										.equalsIgnoreCase(priceListItem
												.get_defValue())) {
							priceListItem.set_unitVal("0");
						} else if ("F"
								.equalsIgnoreCase(priceListItem.get_defValue())) {
							priceListItem.set_unitVal(String
									.valueOf(getUnitValue(source,parentId,
											"SQFT",prl_enabled)));
						} else if ("PF"
								.equalsIgnoreCase(priceListItem.get_defValue())) {
							priceListItem.set_unitVal(String
									.valueOf(getUnitValue(source,parentId,
											"LNFT",prl_enabled)));
						} else {
							// now q value will be number [like 1,2,3...]

							try {
								qtyValue = Integer.parseInt(priceListItem
										.get_defValue());
							} catch (Exception e) {

							}
							priceListItem
									.set_unitVal(String.valueOf(qtyValue));
						}
					}
				}
				// Only the first matching price-list row is used.
				break;
			}

		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cur);
		}
		return priceListItem;
	}



	/**
	 * The summed column depends on unit and mode. Carpet or Relay reads the AREA_*_DC columns; any
	 * other mode reads the AREA_AFFECTED_* columns. Any unit other than SQFT is treated as linear
	 * feet. Returns 0 when nothing is read or an error occurs.
	 */
	private static float getUnitValue(String source,String parentId, String unit,String prl_enabled) {
		String sqlQuery = null;
		boolean carpetRelay = "Carpet".equalsIgnoreCase(prl_enabled)
				|| "Relay".equalsIgnoreCase(prl_enabled);
		if ("SQFT".equalsIgnoreCase(unit)) {
			if(carpetRelay){
				sqlQuery = " SUM(round(DA.AREA_SQ_FEET_DC,2)) ";
			}else{
			sqlQuery = " SUM(round(DA.AREA_AFFECTED_SQ_FEET,2)) ";
			}
		} else {
			if(carpetRelay){
				sqlQuery = " SUM(round(DA.AREA_AREA_LN_FEET_DC,2)) ";
			}else{
			sqlQuery = " SUM(round(DA.AREA_AFFECTED_LN_FEET,2)) ";
			}
		}
		if (!"LOSS".equalsIgnoreCase(source)) {
			"AREA".equalsIgnoreCase(source);
		}
		Cursor cur = null;
		float quantity = 0;
		String params[] = new String[] { parentId };
		try {

			cur = DBInitializer.getDbHelper().getWritableDatabase()
					.rawQuery(sqlQuery, params);
			if (cur.moveToNext()) {
				quantity = cur.getFloat(0);
			}
		} catch (Throwable t) {
		}
		closeCursor(cur);
		return quantity;
	}

	/**
	 * Returns the mapped PARENTID string, not a boolean. It is null when no active mapping exists
	 * or the query fails.
	 */
	public static String isCustomPricingTemplate(String parentId) {
		String formIdNo = null;
		SQLiteDatabase db = null;
		Cursor cur = null;

		String query = "SELECT PARENTID FROM FORM_MAPPING WHERE FORMID=? "
				+ " AND (IFNULL(ACTIVE , '1') = '1' or upper(active)='TRUE') ";
		String params[] = new String[] { parentId };
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(query, params);
			if (cur.moveToNext()) {
				formIdNo = cur.getString(0);
			}
		} catch (Throwable t) {
		}
		closeCursor(cur);
		return formIdNo;
	}

	/**
	 * Builds one object-literal string per active area of areaType under selectionId. Keys are
	 * unquoted and some values are spliced raw, so the output is not strict JSON.
	 */
	public static ArrayList<String> getAreaShapeJson(String selectionId,String areaType) {
		StringBuilder sb=null;
		String query = "select da.guid_tx,da.area_nm,da.area_type,da.cat_id_nb,da.cls_id_nb,da.area_obst_nb,da.AFF_SQ_FT_PERCENT_DC,da.AFF_LN_FT_PERCENT_DC,AREA_HEIGHT_DC "
				+ "from dry_area da inner join floorobject fo on fo.uniqueid=da.guid_tx where fo.type=? and da.parent_id_tx=?"
				+ " and (da.active='1' or upper(da.active)='TRUE' OR da.ACTIVE IS NULL)"
				+" AND (FO.active='1' or upper(FO.active)='TRUE' OR FO.ACTIVE IS NULL)";
		SQLiteDatabase db = null;
		Cursor cur = null;
		List<String> list = new ArrayList<String>();
		String params[] = new String[] { areaType, selectionId };
		String fId = "";
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(query, params);
			while (cur.moveToNext()) {
				// Height is scaled by 12. A value of 7.5 gives 90, and a stored 0 falls back to
				// 96, the same as the default of 8.
				float areaHeight=8;
				try {
					 areaHeight = cur.getFloat(8);
				} catch (Exception e) {
				}
				int height = (int) (areaHeight * 12);
				if (height == 0)
					height = 96;// in case if area hight value is 0
				sb = new StringBuilder();
				sb.append("{\n");
				sb.append("id : \"" + cur.getString(0) + "\",\n");
				sb.append("name : \"" + cur.getString(1) + "\",\n");
				sb.append("type : \"" + areaType + "\",\n");
				boolean shapeExist = false;
				String[] count = null;
				if ("IrregularShape".equalsIgnoreCase(areaType)) {
					count = new String[] { cur.getString(0) };
					fId = cur.getString(0);
					// Casting wallindex to integer keeps "10" after "9", so the points follow wall
					// order.
					String newQry = "select X1,y1,wallindex from floorobjectwalls where parentid=? and (active='1' or upper(active)='TRUE' OR ACTIVE IS NULL) order by cast(wallindex as integer)";
					Cursor cur1 = db.rawQuery(newQry, count);
					sb.append("points : [{\n");
					while (cur1.moveToNext()) {
						shapeExist = true;
						double x = Double.parseDouble(cur1.getString(0));
						double y = Double.parseDouble(cur1.getString(1));
						x = x * 12;
						y = y * 12;
						
						sb.append("X : " + x + ",\n");
						sb.append("Y : " + y + "\n");

						// The separator goes only between points, never after the last one.
						if (!cur1.isLast()) {
							sb.append("}, {\n");
						} else {
							sb.append("\n");
						}
						// This global counter rises once per wall point of every irregular area
						// built here.
						CachedInfo.overlapCount++;
					}
					closeCursor(cur1);
					sb.append("}],\n");

				} else {
					String query1 = "select leftvalue,topvalue,width,length from floorobject where uniqueid=? and (active='1' or upper(active)='TRUE' OR ACTIVE IS NULL)";
					count = new String[] { cur.getString(0) };
					Cursor cur1 = db.rawQuery(query1, count);
					if (cur1.moveToNext()) {

						shapeExist = true;
						float leftValue = Float.parseFloat(cur1.getString(0));
						float topValue = Float.parseFloat(cur1.getString(1));
						float widthValue = Float.parseFloat(cur1.getString(2));
						float lngthValue = Float.parseFloat(cur1.getString(3));
						// The rectangle's corners run from top-left clockwise, all scaled by 12.
						// For example, left 1, top 2, width 10, length 12 gives (12,24), (132,24),
						// (132,168), (12,168).
						float x = leftValue * 12;
						float y = topValue * 12;

						sb.append("points : [{\n");
						sb.append("X : " + x + ",\n");
						sb.append("Y : " + y + "\n");
						sb.append("}, {\n");// this is first point
						sb.append("X : " + (x + (widthValue * 12)) + ",\n");
						sb.append("Y : " + y + "\n");
						sb.append("}, {\n");// this is second point (right
											// corner)
						sb.append("X : " + (x + (widthValue * 12)) + ",\n");
						sb.append("Y : " + (y + (lngthValue) * 12) + ",\n");

						sb.append("}, {\n");// this is third point (bottom
											// right corner)
						sb.append("X : " + x + ",\n");
						sb.append("Y : " + (y + (lngthValue) * 12) + ",\n");
						sb.append("}],\n");
					}
					closeCursor(cur1);
				}
				// Each thickness is "4" when no property row matches. fId is assigned only in the
				// irregular branch.
				String thStr0=getThicknessValue(fId,"0-Thickness");
				String thStr1=getThicknessValue(fId,"1-Thickness");
				String thStr2=getThicknessValue(fId,"2-Thickness");
				String thStr3=getThicknessValue(fId,"3-Thickness");
				sb.append("\"0-Thickness\" : " + thStr0 + ",\n");
				sb.append("\"1-Thickness\" : " + thStr1 + ",\n");
				sb.append("\"2-Thickness\" : " + thStr2 + ",\n");
				sb.append("\"3-Thickness\" : " + thStr3 + ",\n");

				String chambID = "";
				try {
					chambID = StringUtil.toString(getDryChamberAreaByAreaId(
							cur.getString(0)).get_guid_tx());
				} catch (Exception e) {
					e.printStackTrace();
				}
				FloorObject floorObj = GenericDAO.getFloorObject(
						cur.getString(0), "1");
				String areaTypeVal = "";
				if (floorObj!=null){
					areaTypeVal = floorObj.get_type();
				}
				sb.append("areaType : \"" + areaTypeVal + "\",\n");
				if ("Stairway".equalsIgnoreCase(areaType)) {
					String degree = GenericDAO.getFloorObjectPropertyValue(cur.getString(0), "Degree");
					String stairType = GenericDAO.getFloorObjectPropertyValue(cur.getString(0), "Type");
					String step = GenericDAO.getFloorObjectPropertyValue(cur.getString(0), "Step");
					StringUtil.isEmpty(degree);
					sb.append("degree : 0,\n");
					sb.append("stairType : \"" + stairType + "\",\n");
					sb.append("steps : \"" + step + "\",\n");
				}
				sb.append("chamberId : \"" + chambID + "\",\n");
				String color = "";

				try {
					color = GenericDAO.getBackColorForArea(getDryChamberAreaByAreaId(cur.getString(0)).get_parent_id_tx());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Falls back to white when the chamber lookup fails or yields no color.
				if (StringUtil.isEmpty(color)) {
					color = "255,255,255";
				}
				sb.append("backColor : \"" + color + "\",\n");
				// These column values go in unquoted; a NULL column becomes the text "null".
				sb.append("category : " + cur.getString(3) + ",\n");
				sb.append("class1 : " + cur.getString(4) + ",\n");
				sb.append("obstacles : " + cur.getString(5) + ",\n");
				sb.append("billedPercentage : " + cur.getString(6) + ",\n");
				sb.append("affectedPercentage : " + cur.getString(7) + ",\n");
				sb.append("height : " + height + "\n");
				sb.append("}\n");
				// Areas with no shape rows are left out of the result.
				if(shapeExist)
				list.add(sb.toString());

			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			closeCursor(cur);
		}
		return (ArrayList<String>) list;
	}


	/**
	 * The property name is matched case-insensitively by upper-casing both sides. The stored value
	 * is returned as is, or "4" when absent or on error.
	 */
	private static String getThicknessValue(String parentId,String name){

		String thStr="4";
		SQLiteDatabase db = null;
		String query =null;
			query = "SELECT PROPERTYVALUE FROM FloorObjectProperties WHERE PARENTID=? and upper(propertyname)=?";
		Cursor cur = null;
		String params[] = new String[] { parentId,name.toUpperCase() };
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cur = db.rawQuery(query, params);
			if (cur.moveToNext()) {
				thStr = cur.getString(0);
			}
		} catch (Throwable t) {
		}
		closeCursor(cur);
		return thStr;
	}

}
