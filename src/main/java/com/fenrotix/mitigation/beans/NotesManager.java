/*
 * Static facade over NotesDAO for reading and updating notes. Several methods check their key or
 * key array first and throw IllegalArgumentException on empty input before any DAO call. The PAEFN
 * category is special-cased: it counts as external and is routed to the event-flow state queries,
 * while other categories go to the external or mica note queries.
 */
package com.fenrotix.mitigation.beans;

import android.content.ContentValues;
import android.util.Pair;

import com.fenrotix.mitigation.util.data.NotesDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NotesManager {

    public static boolean isExternalNoteCategory(String notesCategoryKey) {
        // Starts true, so if the DAO call throws, the category is still treated as external.
        boolean returnValue = true;
        try {
            // A non-zero flag means external; a zero flag falls back to a case-insensitive PAEFN
            // check.
            returnValue = (NotesDAO.getExternalCategoryFlagByCategoryKey(notesCategoryKey) != 0);
            if (!returnValue) {
                returnValue = "PAEFN".equalsIgnoreCase(notesCategoryKey);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return returnValue;
    }

    public static List<? extends Note> getExternalNotesByCategory(String s) {
        // Switching on a String matches PAEFN case-sensitively and throws NullPointerException for
        // a null key.
        switch (s) {
            case "PAEFN":
                return NotesDAO.getProAssistEventFlowStatesByCategory(s);
            default:
                return NotesDAO.getExternalNotesByCategory(s);
        }
    }

    public static List<? extends Note> getExternalNotesByCategories(final String[] categories) {
        validateInput(categories);
        final ArrayList<Note> notes = new ArrayList<Note>();
        // Each DAO call is guarded separately, so a failure in one still returns the other's
        // notes; external notes come first, then event-flow states.
        try {
            notes.addAll(NotesDAO.getExternalNotesByCategories(categories));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            notes.addAll(NotesDAO.getProAssistEventFlowStatesByCategories(categories));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return notes;
    }

    public static void createMicaNote(ContentValues contentValues) {
    	
    }

    public static ArrayList<PadInformation> getMicaNotesByCategory(String s) {
        validateInput(s);
        return NotesDAO.getMicaNotesByCategory(s);
    }

    public static ArrayList<PadInformation> getMicaNotesByCategories(final String[] categories) {
        return NotesDAO.getMicaNotesByCategories(categories);
    }

    public static ArrayList<PadInformation> getMicaNotesByCategories(String[] categories, String searchTerm, boolean includeExternalOwnerId) {
        return NotesDAO.getMicaNotesByCategories(categories, searchTerm, includeExternalOwnerId);
    }

    public static ArrayList<Pair<String, String>> getNotesCategories() {
        return NotesDAO.getNotesCategories();
    }

    public static void markMicaNoteInactive(String s) {
        validateInput(s);
        NotesDAO.markMicaNoteInactive(s);
    }

    public static void markMicaNoteModified(String s) {
        validateInput(s);
        NotesDAO.markMicaNoteModified(s);
    }

    public static void updateMicaNote(PadInformation padInformation, ContentValues contentValues) {
        // Rejects a missing note, missing values or an empty set of values before touching the
        // DAO.
        if (padInformation == null || contentValues == null || contentValues.size() == 0) {
            throw new IllegalArgumentException("Invalid Argument");
        }
        NotesDAO.updateMicaNote(padInformation, contentValues);
    }

    private static void validateInput(String s) {
        if (StringUtil.isEmpty(s)) {
            throw new IllegalArgumentException("Invalid Argument");
        }
    }

    private static void validateInput(String[] s) {
        if (s == null || s.length == 0) {
            throw new IllegalArgumentException("Invalid Arguments");
        }
    }
}
