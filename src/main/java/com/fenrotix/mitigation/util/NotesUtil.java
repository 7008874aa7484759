/*
 * Supplies note helpers: a fixed list of note category code/label pairs, and a creation date taken
 * from whichever note subtype carries one and reformatted through StringUtil.
 */
package com.fenrotix.mitigation.util;

import android.util.Pair;

import com.fenrotix.mitigation.beans.ExternalNote;
import com.fenrotix.mitigation.beans.Note;
import com.fenrotix.mitigation.beans.PadInformation;
import com.fenrotix.mitigation.beans.ProAssistEventFlowState;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Date;

public class NotesUtil {
	/**
	 * Builds a new list on every call, so callers may change it freely. Entries keep the order
	 * listed here.
	 */
	public static ArrayList<Pair<String, String>> extractDefaultNotesCategories() {
		ArrayList<Pair<String, String>> categories = new ArrayList<>();
		categories.add(new Pair<>("CN", "Certification of Dry Condition"));
		categories.add(new Pair<>("DN", "Description of Loss"));
		categories.add(new Pair<>("MN", "Description of mitigation work done"));
		categories.add(new Pair<>("ND", "Demolition Note"));
		categories.add(new Pair<>("NN", "Notes on monitoring"));
		return categories;
	}

	public static String extractCreationDate(Note note) {
		String dateStr = null;

		if (note instanceof PadInformation) {
			dateStr = ((PadInformation) note).get_createdOnDate();
		} else if (note instanceof ExternalNote) {
			dateStr = ((ExternalNote) note).get_dateEntered();
		} else if (note instanceof ProAssistEventFlowState) {
			dateStr = ((ProAssistEventFlowState) note).get_createdOnDate();
		}

		// Note subtypes other than the three checked leave dateStr null, so they return null here
		// too.
		if (StringUtil.isEmpty(dateStr)) {
			return null;
		}

		// Dashes become slashes and the T separator becomes a space before parsing, so a value
		// shaped yyyy-MM-ddTHH:mm:ss reaches the parser as yyyy/MM/dd HH:mm:ss.
		Date date = StringUtil.parseStringDate(StringUtil.toString(dateStr).replaceAll("-", "/").replaceAll("T", " "));

		return StringUtil.formatDateInDoDigitYears(date);
	}

}
