/*
 * Loads the moisture-point readings of one area into the inherited Readings() list and builds that
 * list's fixed table header. populate1 picks one of two SQL queries by trip, maps each row into a
 * MoistureReading, ensures at least some rows are valid, and always ends by calling
 * populateLayouts. In both queries each reading gets a rank of one plus the number of newer
 * readings on the same point, and only rank 1 is joined, so each point shows its newest active
 * reading. Left joins keep moisture areas that have no points, and points that have no readings,
 * filled with zero or empty defaults.
 */
package com.fenrotix.mitigation.beans;

import androidx.fragment.app.Fragment;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;

public class MoistureAddReadingContainer extends MoisturetureReadingLayoutContainer {

    public MoistureAddReadingContainer(Fragment activity, View rootView) {
        super(activity, rootView);
    }

    /**
     * Builds the header once and caches it in _header, so later calls return the same row. The
     * column count is set on every call, before the cache check.
     */
    public TableRow Header1() {
        String[] headerItem = null;
        setTotalColumns(9);
        if (_header == null) {
            headerItem = new String[]{"Surface", "Point",
                    "Material", "Reading", getReplaceString("Target EMC", "EMC"),
                    "Height", getReplaceString("Temperature", "TEMP"),
                    "VP"};
            _header = new TableRow(CurrentActivity().getActivity());
            UIUtils.setTableRowLayout(_header);
            for (String aHeaderItem : headerItem) {
                TextView tv = UIUtils.addHeaderTextItem(_header,
                        CurrentActivity(), aHeaderItem, ControlWidth(),
                        TotalColumns());
                // Material gets a wider, left-aligned cell of getColumnWidth(450) by 50dp, so long
                // material names stay readable.
                if ("Material".equalsIgnoreCase(aHeaderItem)) {
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(getColumnWidth(450), UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 50));
                    tv.setLayoutParams(lp);
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    tv.setPadding(10, 0, 0, 0);
                }
                // The case-insensitive match catches the "VP" caption. That column uses the
                // two-argument width overload and is right-aligned with 10px right padding.
                if ("Vp".equalsIgnoreCase(aHeaderItem)) {
                    tv.setLayoutParams(new TableRow.LayoutParams(getColumnWidth(450, true), UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 50)));
                    tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                    tv.setPadding(0, 0, 10, 0);
                }
            }
            setHeaderLayout();
        }
        return _header;
    }

    public void populate1(String areaId, int trip) {
        Readings().clear();
        setAreaId(areaId);
        Cursor c = null;
        String sql = null;
        // Single quotes are doubled so the id stays one SQL literal, for example O'Neil becomes
        // O''Neil. A null id is concatenated as the text null.
        String safeAreaId = escapeSql(areaId);

        // Trip 0 ranks readings across all trips and returns constant ReadingId '' and Trip '0'.
        // The newer-row count compares only rows with the same ACTIVE value. Example: a point with
        // readings at t1 < t2 gives t2 a count of 0 (rank 1) and t1 a count of 1 (rank 2), so t2
        // is joined.
        if (trip == 0) {
            sql = "SELECT FO.UniqueId MoistureAreaId,IFNULL(MMP.UniqueId, '') MoisturePointId,"
                    + "FO.Name MoistureAreaName,IFNULL(MMP.Point_Tx, '0') Point,IFNULL(MMP.ContentId, 0) " +
                    " ContentId,IFNULL(MMP.ContentName, '') ContentName,IFNULL(MMP.MaterialUnit, '') " +
                    "MaterialUnit,IFNULL(MR.Reading, 0) Reading,IFNULL(MR.EMC, 0) EMC,IFNULL(MR.Temp, 0) Temp,IFNULL(MMP.HEIGHT,0) "
                    + "Height,IFNULL(MMP.HEIGHT_TX,0) Height_Tx,IFNULL(MR.VAP_PRESS,0) VP,'' ReadingId,'0' Trip FROM FLOOROBJECT FO LEFT JOIN "
                    + "MOISTUREMAPPINGPOINTS MMP ON FO.UNIQUEID = MMP.ParentId AND IFNULL(MMP.ACTIVE, '1') ='1' LEFT JOIN "
                    + "(SELECT (Select Count(*) + 1 From MOISTUREREADING MRT Where MRT.ParentId = MR.ParentId And (MRT.[CREATION_DT] > MR.[CREATION_DT]"
                    + " Or MRT.[Timestamp] > MR.[Timestamp]) AND IFNULL(MRT.ACTIVE,'1') = IFNULL(MR.Active,'1')) SLNo,PARENTID,READING,EMC,"
                    + "IFNULL(TEMP, 0) TEMP,MR.VAP_PRESS FROM MOISTUREREADING MR WHERE IFNULL(ACTIVE, '1') = '1' ) "
                    + "MR ON MMP.UNIQUEID = MR.PARENTID AND MR.SlNo = 1 WHERE FO.PARENTID = '" + safeAreaId
                    + "' AND upper(FO.[TYPE]) = 'MOISTUREAREA' AND IFNULL(FO.ACTIVE,'1') = '1' ORDER BY FO.NAME, IFNULL(MMP.Point_Tx, '1')";
        } else {
            // For a non-zero trip, both the ranking and the outer reading set are limited to that
            // trip. The trip is an int, so it is concatenated as a bare number. ReadingId comes
            // from the reading's UniqueId.
            sql = "SELECT FO.UniqueId MoistureAreaId,IFNULL(MMP.UniqueId, '') MoisturePointId,"
                    + "FO.Name MoistureAreaName,IFNULL(MMP.Point_Tx, '0') Point,IFNULL(MMP.ContentId, 0) " +
                    "ContentId,IFNULL(MMP.ContentName, '') ContentName,IFNULL(MMP.MaterialUnit, '') " +
                    "MaterialUnit,IFNULL(MR.Reading, 0) Reading,IFNULL(MR.EMC, 0) EMC,IFNULL(MR.Temp, 0) TEMP,IFNULL(MMP.HEIGHT,0) "
                    + "Height,IFNULL(MMP.HEIGHT_TX,0) Height_Tx,IFNULL(MR.VAP_PRESS,0) VP,IFNULL(MR.ReadingId,'') ReadingId,MR.Trip FROM FLOOROBJECT FO LEFT JOIN "
                    + "MOISTUREMAPPINGPOINTS MMP ON FO.UNIQUEID = MMP.ParentId AND IFNULL(MMP.ACTIVE, '1') ='1' LEFT JOIN "
                    + "(SELECT (SELECT Count(*) + 1 FROM MOISTUREREADING MRT WHERE MRT.ParentId = MR.ParentId"
                    + " AND (MRT.[CREATION_DT] > MR.[CREATION_DT] OR MRT.[Timestamp] > MR.[Timestamp])"
                    + " AND MRT.Trip = MR.Trip AND IFNULL(MRT.ACTIVE,'1') = '1') "
                    + "SLNo,PARENTID,READING,EMC,IFNULL(TEMP, 0) TEMP,MR.VAP_PRESS,MR.UniqueId ReadingId,MR.Trip FROM MOISTUREREADING MR "
                    + "WHERE IFNULL(ACTIVE, '1') = '1' AND MR.Trip = " +
                    trip + ") MR ON MMP.UNIQUEID = MR.PARENTID AND MR.SlNo = 1" +
                    " WHERE FO.PARENTID = '" + safeAreaId
                    + "' AND upper(FO.[TYPE]) = 'MOISTUREAREA' AND IFNULL(FO.ACTIVE,'1') = '1' ORDER BY FO.NAME,IFNULL(MMP.Point_Tx, '1')";
        }
        try {
            DBHelper dh = DBInitializer.getDbHelper();
            c = dh.executeSQL(sql);
            if (c.getCount() > 0) {
                boolean validEntryFound = false;
                while (c.moveToNext()) {
                    MoistureReading moistureReading = new MoistureReading();
                    moistureReading.setAreaId(areaId);
                    // The column indexes follow the SELECT order. Index 4, ContentId, is not
                    // copied into the bean.
                    moistureReading.setMoistureAreaId(c.getString(0));
                    moistureReading.setMoisturePointId(c.getString(1));
                    moistureReading.setMoistureAreaName(c.getString(2));
                    moistureReading.setPointTx(c.getString(3));
                    moistureReading.setContentName(c.getString(5));
                    moistureReading.setUnit(c.getString(6));
                    moistureReading.setReading(c.getDouble(7));
                    moistureReading.setEMC(c.getDouble(8));
                    moistureReading.setTemp(c.getString(9));
                    moistureReading.setHeight(c.getString(10));
                    moistureReading.setHeightTx(c.getString(11));
                    moistureReading.setVp(c.getString(12));

                    moistureReading.setToGo(moistureReading);
                    Readings().add(moistureReading);
                    if (moistureReading.IsValid()) {
                        validEntryFound = true;
                    }
                }
                // with no valid entry, the first three readings are marked valid
                if (!validEntryFound) {
                    // The counter stops the loop after the third row. A list with fewer than three
                    // rows has every row marked.
                    int i = 0;
                    for (MoistureReading moistureReading : Readings()) {
                        i++;
                        moistureReading.setIsValid(true);
                        if (i == 3) {
                            break;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            GenericDAO.closeCursor(c);
            populateLayouts();
        }
    }

    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
