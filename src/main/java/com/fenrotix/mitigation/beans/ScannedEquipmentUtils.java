/*
 * Moves the equipment items checked on the equipment screen from the selected tree node to another
 * loss, level or area of the current loss. moveEquipment checks that a node is selected and that a
 * box is ticked. chooseOptions then queries the possible targets and shows them in a dialog, and
 * picking one runs moveEquipments, which hands each checked item to the shared
 * ScannedEquipmentContainer and redraws the tree. The activity's checkbox list is matched to the
 * equipment list by position, so both must be in the same order and the checkbox list at least as
 * long. The selected node's database row is looked up through areaInfo and kept in cachedArea.
 */
package com.fenrotix.mitigation.beans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;

import com.fenrotix.mitigation.EquipmentsAddActivity;
import com.fenrotix.mitigation.treeview.TreeNodeInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class ScannedEquipmentUtils {
	private ScannedEquipmentContainer containerObj;
	private EquipmentsAddActivity _activity;
	/**
	 * Row for the node selected in the tree, filled on the first successful lookup in areaInfo();
	 * it is package-visible and nothing in this class resets it.
	 */
	DryArea cachedArea = null;

	public ScannedEquipmentUtils(EquipmentsAddActivity activity) {
		this._activity = activity;
	}

	private EquipmentsAddActivity parent() {
		return _activity;
	}

	/**
	 * Only the first checked box matters here: it confirms there is something to move and opens
	 * the dialog, passing the whole equipment list, because moveEquipments reads the checkboxes
	 * again to pick the items. If the list is null or empty nothing happens and no message is
	 * shown; if no box is checked a toast asks for one.
	 */
	protected void moveEquipment() {
		if (parent().areaInfo() == null) {
			Utils.showToast(_activity.getActivity(), "Please select an node");
			return;
		} else {
			if (parent().equipmentInfo() != null
					&& parent().equipmentInfo().size() > 0) {
				int count = 0;
				for (EquipmentInfo equip : parent().equipmentInfo()) {
					// count is the position of equip in the list and indexes the matching
					// checkbox.
					if (parent().checkBoxes().get(count).isChecked()) {
						DryArea selectedArea = areaInfo();
						// A selected tree node can still give no row, for example when no active
						// record matches or the query fails, so this second check is needed.
						if (selectedArea == null) {
							Utils.showToast(_activity.getActivity(), "Please select an node");
							return;
						}
						chooseOptions(selectedArea.Id(), parent().equipmentInfo());
						return;
					}
					count++;
				}
				Utils.showToast(_activity.getActivity(),
						"Atleast one item should be checked before click move");
			}
		}
	}

	/**
	 * Returns the database row for the activity's selected tree node, or null when nothing is
	 * selected or no row is found; a null result is not stored, so the next call queries again,
	 * while a found row is reused from then on.
	 */
	private DryArea areaInfo() {
		// Cache the area so the database is not queried on every call
		if(cachedArea == null) {
			TreeNodeInfo area = (TreeNodeInfo)_activity.areaInfo();
			if(area != null) {
				cachedArea = getDryAreasWithDcAreaChecked(area.getLevel(), area.getNode().getId());
			}
		}
		
		return cachedArea;
	}

	/**
	 * Loads one node by GUID, choosing the table by tree level: 0 reads the LOSS row, 1 a
	 * DRY_LEVEL row, and any other level a DRY_AREA row joined to its chamber. All three queries
	 * return the same eight columns in the same order, which the cursor code below reads by index.
	 * Rows are kept only when both their own ACTIVE and the floor object's ACTIVE are '1', any
	 * case of 'TRUE', or NULL. Returns null when no row matches or on any error.
	 */
	private DryArea getDryAreasWithDcAreaChecked(int level, String selVal) {
		String sql = "";

		if (level == 0) {
			sql = "SELECT '' AS PARENT_ID_TX,DA.GUID_TX,DA.CONTACT_NM,'' AS CHAMBERNM,'' AS CHAMBERGUID,'' AS CHAMBERAREAGUID,'LOSS' AS CLASSTYPE, '0' AS AIRMOVERNB "
					+ "from LOSS DA LEFT JOIN FLOOROBJECT FO ON DA.GUID_TX = FO.PARENTID "
					+ "WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL) AND (DA.ACTIVE='1' OR UPPER(DA.ACTIVE)='TRUE' OR DA.ACTIVE IS NULL) AND DA.GUID_TX=? ORDER BY CONTACT_NM";
		} else if (level == 1) {
			sql = "SELECT '' AS PARENT_ID_TX,DA.GUID_TX,DA.LEVEL_NM,'' AS CHAMBERNM,'' AS CHAMBERGUID,'' AS CHAMBERAREAGUID,'LEVEL' AS CLASSTYPE, '0' AS AIRMOVERNB "
					+ "from DRY_LEVEL DA LEFT JOIN FLOOROBJECT FO ON DA.GUID_TX = FO.PARENTID "
					+ "WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL) AND (DA.ACTIVE='1' OR UPPER(DA.ACTIVE)='TRUE' OR DA.ACTIVE IS NULL) AND DA.GUID_TX=? ORDER BY LEVEL_NM";
		} else {
			// Unlike the other two levels, the area query inner joins FLOOROBJECT on UNIQUEID, so
			// an area with no floor object gives no row; the chamber joins are left joins, so an
			// area outside any chamber still comes back with null chamber columns.
			sql = "SELECT DA.PARENT_ID_TX,DA.GUID_TX,DA.AREA_NM,DC.CHAMBER_NM,DC.GUID_TX,DCA.GUID_TX,'AREA' AS CLASSTYPE,DA.area_act_air_mov_nb AS AIRMOVERNB "
					+ "from DRY_AREA DA INNER JOIN FLOOROBJECT FO ON DA.GUID_TX = FO.UNIQUEID "
					+ "LEFT JOIN DRY_CHAMBER_AREA DCA ON DA.GUID_TX = DCA.AREA_ID_TX "
					+ "LEFT JOIN DRY_CHAMBER DC ON DC.GUID_TX = DCA.PARENT_ID_TX "
					+ "WHERE (FO.ACTIVE='1' OR UPPER(FO.ACTIVE)='TRUE' OR FO.ACTIVE IS NULL) AND (DA.ACTIVE='1' OR UPPER(DA.ACTIVE)='TRUE' OR DA.ACTIVE IS NULL) AND DA.GUID_TX=? ORDER BY AREA_NM";
		}

		SQLiteDatabase db = null;
		Cursor cursor = null;
		DryArea dArea = null;
		try {
			db = DBInitializer.getDbHelper().getWritableDatabase();
			cursor = db.rawQuery(sql, new String[] { selVal });

			// Only the first row is read; for an area linked to several chambers the other rows
			// are skipped.
			if (cursor.moveToNext()) {
				dArea = new DryArea();
				dArea.set_parent_id_tx(cursor.getString(0));
				dArea.set_guid_tx(cursor.getString(1));
				dArea.set_area_nm(cursor.getString(2));
				dArea.setDcName(cursor.getString(3));
				dArea.setDcGuId(cursor.getString(4));
				// Column 5 is the chamber-area link GUID; when StringUtil.isEmpty reports it
				// empty, the node is marked as not linked to a chamber.
				dArea.setDcAssociate(true);
				if (StringUtil.isEmpty(cursor.getString(5)))
					dArea.setDcAssociate(false);
				dArea.setClassType(cursor.getString(6));
				dArea.set_area_act_air_mov_nb(cursor.getString(7));
			}
		} catch (Throwable ignored) {

		} finally {
			// Runs whether or not the query threw, so the cursor is handed for closing on every
			// path.
			GenericDAO.closeCursor(cursor);
		}
		return dArea;
	}

	/**
	 * Builds a list of target names from getAvailableAreasToAdd and shows it as a dialog; the
	 * dialog index which maps straight back to the same list, so names and DryArea objects must
	 * stay in the same order. When that query returns null (no other targets, or an error), no
	 * dialog opens and the user gets no message. areaValue is the selected node's GUID, which is
	 * left out of the targets.
	 */
	public void chooseOptions(final String areaValue, final ArrayList<EquipmentInfo> alDryArea) {
		ArrayList<DryArea> alDryAreaTemp = getAvailableAreasToAdd(areaValue);
		final ArrayList<DryArea> _alDryArea = alDryAreaTemp;
		if (_alDryArea != null) {
			String[] dryAreas = new String[_alDryArea.size()];
			int i = 0;
			for (DryArea dry : _alDryArea) {
				dryAreas[i] = dry.Name();
				i++;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(_activity.getActivity());
			builder.setItems(dryAreas, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The old area is read again through areaInfo(), which returns the cached row.
					moveEquipments(areaInfo(), _alDryArea.get(which),alDryArea);
				}
			});
			builder.setNegativeButton("Cancel", null);
			builder.setTitle("Move Equipment To");
			builder.show();
		}
	}

	/**
	 * Moves every equipment whose checkbox at the same index is ticked into newArea, then
	 * refreshes the view of the currently selected node. Items whose name begins with C are passed
	 * the "C" flag and all others an empty flag; the name goes through StringUtil.toString before
	 * the prefix test. The loss timestamp is updated once per moved item.
	 */
	public void moveEquipments(DryArea oldArea, DryArea newArea,ArrayList<EquipmentInfo> alDryArea) {
		int count =0;
		for(EquipmentInfo equip :alDryArea){
			if (parent().checkBoxes().get(count).isChecked()) {
				if(StringUtil.toString(equip._equipNm).startsWith("C")){
					container().moveEquipment(equip.Id(), newArea, "C");
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
				}else{
					container().moveEquipment(equip.Id(), newArea, "");
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
				}	
			}
			count++;
		}
		TreeNodeInfo area = (TreeNodeInfo)_activity.areaInfo();
		if(area != null) {
			// Levels 0 and 1 (loss and level) redraw through showEquipmentUnderDc; an area redraws
			// only its own equipment by passing a one-element list holding its id.
			switch (area.getLevel()) {
			case 0:
				parent().showEquipmentUnderDc(area);
				break;
			case 1:
				parent().showEquipmentUnderDc(area);
				break;
			default:
				ArrayList<String> alAllArea = new ArrayList<String>();
	            alAllArea.add(area.getNode().getId());
	            parent().showEquipments(alAllArea, false);
	            parent().treeView.invalidateViews();
                break;
			}
		}
		parent().treeView.invalidateViews();
	}

	/**
	 * Each call fetches the shared container instance and binds it to this activity again, so the
	 * container works on the current screen; containerObj only holds the latest result.
	 */
	private ScannedEquipmentContainer container() {
		containerObj = ScannedEquipmentContainer.getInstance();
		containerObj.setCurrentActivity(parent());
		return containerObj;
	}

	/**
	 * Lists every place in the current loss (LOSSID) that equipment can move to: the loss itself,
	 * its active levels, and the active areas under those levels, leaving out the node whose GUID
	 * is area. ORDERNM puts the loss first (0), then levels (1), then areas (2). An area name is
	 * its own name plus the level name in parentheses, so area Kitchen on level Main gives
	 * Kitchen(Main). Returns null when nothing matches or the query throws.
	 */
	private ArrayList<DryArea> getAvailableAreasToAdd(String area) {
		String loss = Utils.getKeyValue("LOSSID");
		Cursor cursor = null;
		String sql = "SELECT L.CONTACT_NM AS NAME,L.GUID_TX ID, '' AS PARENTID, '' AS CHABERAREAID,0 AS ORDERNM, 0 AS AIRMOVERNB FROM LOSS L WHERE L.GUID_TX = ? AND L.GUID_TX <> ? "
				+ "UNION SELECT DL.LEVEL_NM AS NAME , DL.GUID_TX AS ID, '' AS PARENTID, '' AS CHABERAREAID,1 AS ORDERNM,0 AS AIRMOVERNB "
				+ "FROM DRY_LEVEL DL WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM LOSS WHERE GUID_TX=?) AND ( Ifnull(DL.active, '1') = '1' OR Upper(DL.active) = 'TRUE' ) AND DL.GUID_TX <> ? "
				+ "UNION SELECT dr.AREA_NM || \"(\" || DL.LEVEL_NM || \")\" AS NAME ,DR.GUID_TX, DL.GUID_TX AS PARENTID,DCA.PARENT_ID_TX AS CHABERAREAID,2 AS ORDERNM, dr.AREA_ACT_AIR_MOV_NB AS AIRMOVERNB FROM "
				+ "  dry_area dr  INNER JOIN DRY_LEVEL DL ON DR.PARENT_ID_TX = DL.GUID_TX LEFT JOIN DRY_CHAMBER_AREA DCA ON DR.GUID_TX = DCA.AREA_ID_TX WHERE  DR.parent_id_tx IN (SELECT guid_tx FROM  dry_level WHERE "
				+ "parent_id_tx = ? AND ( Ifnull(active, '1') = '1' OR Upper(active) = 'TRUE' )) AND dr.guid_tx <> ? AND ( Ifnull(dr.active, '1') = '1' OR Upper(dr.active) = 'TRUE' ) ORDER BY ORDERNM ";
		// Each pair is loss then area, matching the placeholder pairs of the three UNION parts in
		// order.
		String[] params = { loss, area, loss, area, loss, area};
		DBHelper dbHelper = DBInitializer.getDbHelper();
		DryArea dry = null;
		ArrayList<DryArea> dryAreas = null;
		try {
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, params);
			if (cursor.getCount() > 0) {
				dryAreas = new ArrayList<DryArea>();
				ArrayList<String> alTemp = new ArrayList<String>();
				while (cursor.moveToNext()) {
					dry = new DryArea();
					// Only the loss row (ORDERNM 0) has its name passed through
					// StringUtil.getDecodedData1, and only when the loss is flagged as encrypted;
					// level and area names are used as stored.
					if(cursor.getInt(4) == 0){
						if(GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1").isEncrypted()){
							dry.set_area_nm(StringUtil.getDecodedData1(cursor.getString(0)));
						}else{
							dry.set_area_nm(cursor.getString(0));
						}
					}else{
						dry.set_area_nm(cursor.getString(0));
					}
					dry.set_guid_tx(cursor.getString(1));
					dry.set_parent_id_tx(cursor.getString(2));
					dry.setDcGuId(cursor.getString(3));
					// Column 3 is the chamber GUID from DRY_CHAMBER_AREA; an empty value marks the
					// target as outside any chamber.
					dry.setDcAssociate(true);
					if (StringUtil.isEmpty(cursor.getString(3)))
						dry.setDcAssociate(false);
					dry.set_area_act_air_mov_nb(cursor.getString(5));
					// An area in several chambers returns one row per chamber through the left
					// join; only the first row per GUID is kept, so the dialog shows each target
					// once.
					if(!alTemp.contains(dry.get_guid_tx())){
						dryAreas.add(dry);
					}
					alTemp.add(dry.get_guid_tx());
				}
			}
		} catch (Throwable e) {
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		return dryAreas;
	}

}
