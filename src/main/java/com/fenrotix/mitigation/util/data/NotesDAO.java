/*
 * Reads and updates notes for the current job in the local database: picklist note categories, the
 * category flag, job notes in PAD_INFORMATION, external notes and ProAssist event flow states.
 * Most readers build a parameterised SQL string, run it through DBInitializer's helper, copy each
 * cursor row into a bean by column index, and close the cursor. Several readers take the job id
 * from Utils.getKeyValue("LOSSID") and not from a parameter. Any Throwable during a query or
 * update is caught, so callers get an empty or partly filled list, a default value, or a silently
 * skipped write instead of an exception.
 */
package com.fenrotix.mitigation.util.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.fenrotix.mitigation.beans.ExternalNote;
import com.fenrotix.mitigation.beans.PadInformation;
import com.fenrotix.mitigation.beans.ProAssistEventFlowState;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class NotesDAO extends BaseDAO {

	/**
	 * Returns active picklist 27 entries as (code, description) pairs, in display order, with one
	 * source code left out depending on the kind of the current loss.
	 */
	public static ArrayList<Pair<String,String>> getNotesCategories() {

        // Bound to the two IN (?) placeholders, so a row counts as active when PLST_ACTIVE_IN is
        // null, '1', or any case of 'TRUE'.
        String[] whereVals = new String[]{"1", "TRUE"};
        ArrayList<Pair<String, String>> categories = new ArrayList<>();

        boolean isXaLoss = GenericDAO.isXaLoss(Utils.getKeyValue("LOSSID"));
        boolean isXnLoss = GenericDAO.isClaimConnectJob(Utils.getKeyValue("LOSSID"));

        StringBuilder queryString = new StringBuilder("SELECT PLST_CD_TX, PLST_DS_TX FROM PICKLISTITEMS WHERE PLST_ID_NB = '27' AND (IFNULL(PLST_ACTIVE_IN, '1') IN (?) OR UPPER(PLST_ACTIVE_IN) IN (?)) ");

        // The two checks are exclusive: if a loss is both kinds, only 'SYMBILITY' is removed
        // because the first branch wins.
        if (isXaLoss) {
            queryString.append(" AND PLST_CD_TX <> 'SYMBILITY' ");
        }
        else if (isXnLoss) {
            queryString.append(" AND PLST_CD_TX <> 'XN' ");
        }

        // The cast sorts numerically, so display order "10" comes after "9" and not between "1"
        // and "2" as a text sort would put it.
        queryString.append(" ORDER BY CAST(PLST_DISPL_ORD_NB AS INTEGER)");
        Cursor catCursor = null;
        try {
            catCursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(queryString.toString(), whereVals);
            String code, desc;
            while (catCursor.moveToNext()) {
                code = catCursor.getString(0);
                desc = catCursor.getString(1);
                categories.add(new Pair(code, desc));
            }
        } catch (Throwable tb) {
        }
        // Runs after the catch, so the cursor is closed both after a normal read and after a
        // failure, which returns whatever pairs were added before it.
        closeCursor(catCursor);
        return categories;
	}

    /**
     * Looks up the IsExternalCategory value of an active category, matching the code
     * case-insensitively; the result is 0 when no row matches or the query fails.
     */
    public static short getExternalCategoryFlagByCategoryKey(final String categoryCode) {
        validateInput(categoryCode);
        String[] whereVals = new String[]{ categoryCode.toUpperCase() };
        short flag = 0;
        StringBuilder queryString = new StringBuilder("SELECT IsExternalCategory FROM NoteCategory WHERE UPPER(CategoryCode) = ? AND IFNULL(ACTIVE, 1) = 1 ");
        Cursor catCursor = null;
        try {
            catCursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(queryString.toString(), whereVals);
            // If several active rows share the code, the value from the last row read is returned.
            while (catCursor.moveToNext()) {
                flag = catCursor.getShort(0);
            }
        } catch (Throwable tb) {
        }
        closeCursor(catCursor);
        return flag;
    }

    /**
     * Rejects an empty category, then delegates with a one-element array for the current loss,
     * returning active notes only.
     */
    public static ArrayList<PadInformation> getMicaNotesByCategory(final String categoryType) {
        validateInput(categoryType);
        return getMicaNotesByCategories(new String[]{categoryType});
    }

    public static ArrayList<PadInformation> getMicaNotesByCategories(final String[] categoryTypes) {
        return getMicaNotesByCategories(categoryTypes, Utils.getKeyValue("LOSSID"), true);
    }

    /**
     * Lists the job's notes, limited to the given types unless the array is empty, in which case
     * every note of the job is returned. The column order in padInfoColumns sets the cursor
     * indexes used below.
     */
    public static ArrayList<PadInformation> getMicaNotesByCategories(final String[] categoryTypes, String jobGuid, boolean filterActive) {
        ArrayList<PadInformation> notes = new ArrayList<>();
        String[] padInfoColumns = new String[] { "GUID_TX", "NM", "DESC_TX", "TYPE", "CREATION_DT", "CREATION_USER_ID", "PARENT_ID_NB", "ACTIVE", "UPDATE_DT", "VISIBILITY_CD", "SENDTOXACT"};
        // First value is the job guid, the rest are the upper-cased category types
        String[] whereVals = new String[categoryTypes.length + 1];
        whereVals[0] = jobGuid;
        StringBuilder queryString = new StringBuilder("SELECT ").append(toCSV(padInfoColumns)).append(" FROM PAD_INFORMATION");

        // With no types only the job placeholder is bound; whereVals then has length 1, which
        // matches the single "?".
        if (categoryTypes.length == 0) {
            queryString.append(" WHERE PARENT_ID_NB = ? ");
        }
        else {
            StringBuilder categoryPlaceholders = new StringBuilder();
            for (int i = 0; i < categoryTypes.length; i++) {
                categoryPlaceholders.append("?,");
                // Types are upper-cased here and compared to UPPER(TYPE), so matching ignores
                // case. Elements must be non-null because toUpperCase is called on each one.
                whereVals[i + 1] = categoryTypes[i].toUpperCase();
            }

            // Removes the trailing comma. For {"a","b"} the list becomes "?,?" and whereVals
            // becomes {jobGuid, "A", "B"}.
            categoryPlaceholders.deleteCharAt(categoryPlaceholders.length() - 1);

            queryString.append(" WHERE PARENT_ID_NB = ? AND UPPER(TYPE) IN ( ").append(categoryPlaceholders.toString()).append(" ) ");
        }

        // A note made inactive by markMicaNoteInactive (ACTIVE = '0') fails both tests and is
        // excluded here.
        if (filterActive) {
            queryString.append("AND (IFNULL(ACTIVE,'1') = '1' OR UPPER(ACTIVE) ='TRUE') ");
        }

        Cursor padInfoCursor = null;
        try {
            padInfoCursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(queryString.toString(), whereVals);
            PadInformation note;
            while (padInfoCursor.moveToNext()) {
                note = new PadInformation();
                note.set_guid(padInfoCursor.getString(0));
                // NM fills the category description and DESC_TX fills the note text; indexes
                // follow padInfoColumns.
                note.set_categoryDescription(padInfoCursor.getString(1));
                note.set_description(padInfoCursor.getString(2));
                note.set_categoryType(padInfoCursor.getString(3));
                note.set_createdOnDate(padInfoCursor.getString(4));
                note.set_createdByUserId(padInfoCursor.getString(5));
                note.set_lossGuid(padInfoCursor.getString(6));
                note.set_activeStatus(padInfoCursor.getString(7));
                note.set_updatedOnDate(padInfoCursor.getString(8));
                note.set_visibilityCode(StringUtil.toString(padInfoCursor.getString(9)));
                note.set_sendToXact(StringUtil.toString(padInfoCursor.getString(10)));
                notes.add(note);
            }
        } catch (Throwable tb) {
            tb.printStackTrace();
        }
        closeCursor(padInfoCursor);
        return notes;
    }

    public static ArrayList<ExternalNote> getExternalNotesByCategory(final String categoryType) {
        validateInput(categoryType);
        return getExternalNotesByCategories(new String[]{categoryType});
    }

    /**
     * Returns active external notes of the current loss whose NoteSource matches one of the types,
     * ignoring case.
     */
    public static ArrayList<ExternalNote> getExternalNotesByCategories(final String[] categoryTypes) {
        // A non-empty array is required, so the placeholder string always has at least one "?,"
        // for the deleteCharAt below to trim.
        validateInput(categoryTypes);
        ArrayList<ExternalNote> notes = new ArrayList<>();
        String[] padInfoColumns = new String[]{ "GUID_TX", "NM", "DESC_TX", "NoteSource", "FullNote", "DateEntered", "EnteredBy" };
        // First value is the job guid, the rest are the upper-cased category types
        String[] whereVals = new String[categoryTypes.length + 1];
        StringBuilder categoryPlaceholders = new StringBuilder();
        for (int i = 0; i < categoryTypes.length; i++) {
            categoryPlaceholders.append("?,");
            whereVals[i + 1] = categoryTypes[i].toUpperCase();
        }

        categoryPlaceholders.deleteCharAt(categoryPlaceholders.length() - 1);

        StringBuilder queryString = new StringBuilder("SELECT ").append(toCSV(padInfoColumns)).append(" FROM ExternalNote WHERE ProjectId = ? AND UPPER(NoteSource) IN ( ").append(categoryPlaceholders).append(" ) AND (IFNULL(ACTIVE, 1) = 1) ");
        // Slot 0 binds ProjectId, the first placeholder in the SQL; the category values were
        // placed from slot 1 on.
        whereVals[0] = Utils.getKeyValue("LOSSID");
        Cursor extNoteCursor = null;
        try {
            extNoteCursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(queryString.toString(), whereVals);
            ExternalNote extNote;
            String noteDesc;
            while(extNoteCursor.moveToNext()) {
                extNote = new ExternalNote();
                extNote.set_guid(extNoteCursor.getString(0));
                noteDesc = extNoteCursor.getString(1);
                // When the note has no name, its NoteSource is used as the category description.
                if (StringUtil.isEmpty(noteDesc)) {
                    noteDesc = extNoteCursor.getString(3);
                }

                extNote.set_categoryDescription(noteDesc);
                extNote.set_description(extNoteCursor.getString(2));
                extNote.set_categoryType(extNoteCursor.getString(3));
                extNote.set_fullNote(extNoteCursor.getString(4));
                extNote.set_dateEntered(extNoteCursor.getString(5));
                extNote.set_enteredBy(extNoteCursor.getString(6));
                notes.add(extNote);
            }
        } catch (Throwable tb) {
        }
        closeCursor(extNoteCursor);
        return notes;
    }

    /**
     * Passes an empty array, which skips validation and selects every active note of the current
     * loss.
     */
    public static ArrayList<PadInformation> getPadInformation() {
        return getMicaNotesByCategories(new String[0]);
    }

    public static ArrayList<ProAssistEventFlowState> getProAssistEventFlowStatesByCategory(final String categoryType){
        validateInput(categoryType);
        return getProAssistEventFlowStatesByCategories(new String[]{categoryType});
    }

    /**
     * Same pattern as the external-note reader, against ProAssistEventFlowState: rows are matched
     * on LossGuid and on PLST_CD_TX case-insensitively, and inactive rows are skipped.
     */
    public static ArrayList<ProAssistEventFlowState> getProAssistEventFlowStatesByCategories(final String[] categoryTypes) {
        validateInput(categoryTypes);
        ArrayList<ProAssistEventFlowState> notes = new ArrayList<>();
        String[] eventFlowStateColumns = new String[] { "GUID_TX", "AssignedUserFullName", "UserFullName", "Note", "AppointmentStatus", "CreationDateUtc", "PLST_CD_TX", "PLST_DS_TX" };
        // First value is the job guid, the rest are the upper-cased category types
        String[] whereVals = new String[categoryTypes.length + 1];
        StringBuilder categoryPlaceholders = new StringBuilder();
        for (int i = 0; i < categoryTypes.length; i++) {
            categoryPlaceholders.append("?,");
            whereVals[i + 1] = categoryTypes[i].toUpperCase();
        }

        categoryPlaceholders.deleteCharAt(categoryPlaceholders.length() - 1);

        StringBuilder queryString = new StringBuilder("SELECT ").append(toCSV(eventFlowStateColumns)).append(" FROM ProAssistEventFlowState WHERE LossGuid = ? AND UPPER(PLST_CD_TX) IN ( ").append(categoryPlaceholders).append(" ) AND (IFNULL(ACTIVE, 1) = 1) ");
        whereVals[0] = Utils.getKeyValue("LOSSID");
        Cursor eventFlowStateCursor = null;
        try {
            eventFlowStateCursor = DBInitializer.getDbHelper().getWritableDatabase().rawQuery(queryString.toString(), whereVals);
            ProAssistEventFlowState eventFlowState;
            while(eventFlowStateCursor.moveToNext()) {
                eventFlowState = new ProAssistEventFlowState();
                eventFlowState.set_guid(eventFlowStateCursor.getString(0));
                eventFlowState.set_assignedUserFullName(eventFlowStateCursor.getString(1));
                eventFlowState.set_userFullName(eventFlowStateCursor.getString(2));
                // The Note column becomes the description; PLST_CD_TX and PLST_DS_TX fill the
                // category type and description.
                eventFlowState.set_description(eventFlowStateCursor.getString(3));
                eventFlowState.set_appointmentStatus(eventFlowStateCursor.getString(4));
                eventFlowState.set_createdOnDate(eventFlowStateCursor.getString(5));
                eventFlowState.set_categoryType(eventFlowStateCursor.getString(6));
                eventFlowState.set_categoryDescription(eventFlowStateCursor.getString(7));
                notes.add(eventFlowState);
            }
        } catch (Throwable tb) {
        }
        closeCursor(eventFlowStateCursor);
        return notes;
    }

    public static void createProAssistEventFlowNote(ContentValues values) {
        createNote("ProAssistEventFlowState", values);
    }

    /**
     * Writes values to the PAD_INFORMATION row whose GUID_TX equals the note's guid; failures are
     * swallowed.
     */
    public static void updateMicaNote(PadInformation note, ContentValues values) {
        try {
            DBInitializer.getDbHelper().updateRow2("PAD_INFORMATION", values, "GUID_TX = ?", note.get_guid());
        } catch(Throwable tb) {

        }
    }

    /**
     * Soft delete: the row stays in the table but is hidden from active-only reads, and DIRTY =
     * '1' marks it as changed.
     */
    public static void markMicaNoteInactive(String noteGuid) {
        try {
            DBInitializer.getDbHelper().tryExecuteWithArgs("UPDATE PAD_INFORMATION SET ACTIVE = '0', DIRTY = '1' WHERE GUID_TX = ? ", noteGuid);
        } catch(Throwable tb) {

        }
    }

    /**
     * Clears DIRTY on every note of the given job that currently has DIRTY = 1; other jobs' rows
     * are untouched.
     */
    public static void markMicaNoteModified(String jobGuid) {
        try {
            DBInitializer.getDbHelper().tryExecuteWithArgs("UPDATE PAD_INFORMATION SET DIRTY = 0 WHERE PARENT_ID_NB = ? and DIRTY = 1 ", jobGuid);
        } catch(Throwable tb) {

        }
    }

    /**
     * Throws IllegalArgumentException for a category that StringUtil.isEmpty reports as empty,
     * before any query is built.
     */
    private static void validateInput(final String categoryType) {
        if (StringUtil.isEmpty(categoryType)) {
            throw new IllegalArgumentException(("Invalid Argument"));
        }
    }

    /**
     * Throws for a null or empty array; a non-empty array can still hold null elements.
     */
    private static void validateInput(final String[] categoryTypes) {
        if (categoryTypes == null || categoryTypes.length == 0) {
            throw new IllegalArgumentException(("Invalid Argument"));
        }
    }

    private static void createNote(final String tableName, ContentValues values) {
    }

}
