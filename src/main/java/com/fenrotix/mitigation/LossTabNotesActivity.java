/*
 * Shows, adds, edits, deletes and exports the notes of the current loss, whose id is read from the
 * LOSSID key value. A category list on one side drives a history list on the other: tapping a
 * category calls handleEvent, which saves the choice and calls buildNotesList, and tapping a
 * history row records its position in _selectedNoteIndex and decides whether Edit or View and
 * Delete appear. The add, edit and view dialog is built in createDialog from a UserNoteAction
 * snapshot of the selected category and note, and Save writes through NotesManager and the local
 * database before refreshing the lists. Every view lookup and listener is set up in onResume, so
 * clicks and dialogs depend on it having run, and the two selection indexes are shared by nearly
 * every method.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.ExternalNote;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.Note;
import com.fenrotix.mitigation.beans.NotesManager;
import com.fenrotix.mitigation.beans.PadInformation;
import com.fenrotix.mitigation.beans.ProAssistEventFlowState;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.NotesUtil;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.data.UserDAO;
import com.fenrotix.mitigation.util.http.HttpUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Category selection and note selection are held as indexes into lists rebuilt on each resume, so
 * positions shown on screen must match the order NotesManager returns.
 */
public class LossTabNotesActivity extends Fragment implements View.OnClickListener {

	private ListView _lvNotesHistory;
	private String[] _noteMacro;
	private ListView _lvNotes;
	private Button _btnDelNotes, _btnEditNotes;
	private SimpleAdapter _notesHistory;
	private Button _btnAdd, _btnCancel, _btnNoteMacro, _btnExport;
	private ImageButton _btnVideo;
	private String _videoUrl;

	/**
	 * Holds one item per entry of _notesCategories, in the same order, so a list position indexes
	 * both arrays; their isItemSelected flags drive the highlight.
	 */
	private StateListItem[] _sil;
	private SelectableListAdapter _sla;
	private EditText _etNotes;
	private TextView tvNotesHistory;
	/**
	 * Position of the last tapped history row, -1 until one is tapped. deleteNotes and
	 * UserNoteAction use it as an index into a freshly fetched note list, so that list must come
	 * back in the same order as the one displayed.
	 */
	private int _selectedNoteIndex = -1;
	/**
	 * Restored from the LASTNOTELISTINDEX key value in onResume and written back by handleEvent,
	 * so the chosen category survives leaving the tab.
	 */
	private int _selectedNoteCategoryIndex = 0;

	private ImageButton _imgHome;
	private DisplayMetrics _displayMetrics;
	/**
	 * Remembers the row highlighted last so its background can be reset to transparent when
	 * another row is tapped.
	 */
	private View _prevGroup = null;
	private View _rootView;

	/**
	 * Its first entry is always the "all notes" pseudo category, whose two pair values are both
	 * the all_notes string.
	 */
	private ArrayList<Pair<String, String>> _notesCategories;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_rootView = inflater.inflate(R.layout.losstabnotes, container, false);
		try {
			// Any failure leaves _videoUrl unset; onResume shows the video button only when
			// StringUtil.isEmpty reports the link as non-empty.
			_videoUrl = GenericDAO.getVideoLink("MOD_NOTE");
		} catch (Exception e) {
           /* no videos */}

		UIUtils.setActivityBackground(getActivity());
		return _rootView;
	}

	/**
	 * Reads the current loss and looks up its franchise time zone by franchise id and primary
	 * account code, hiding the label when no zone comes back.
	 */
	private void setTimeZoneData() {
		TextView timeZone = (TextView) _rootView.findViewById(R.id.TextViewZone);
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		String zone = GenericDAO.getFranchiseTimeZone(loss.get_franid(), loss.get_pri_acct_cd());
		if(StringUtil.isEmpty(zone)){
			timeZone.setVisibility(View.GONE);
		} else {
			timeZone.setVisibility(View.VISIBLE);
			timeZone.setText(zone);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records which quick-menu tab is active, using the cached notes tab index.
		Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._notesTabActivity));
		_displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(_displayMetrics);
		_imgHome = (ImageButton) _rootView.findViewById(R.id.BtnHome);
		_imgHome.setOnClickListener(this);
		_btnDelNotes = (Button) _rootView.findViewById(R.id.BtnLnotesDel);
		_btnDelNotes.setOnClickListener(this);
		_btnEditNotes = (Button) _rootView.findViewById(R.id.BtnLnotesEdit);
		_btnEditNotes.setOnClickListener(this);

		// Edit and Delete stay hidden until a history row is tapped.
		setButtonState(View.GONE);

		_btnAdd = (Button) _rootView.findViewById(R.id.ButtonAdd);
		_btnAdd.setText("Add");
		// Add starts hidden; handleEvent decides whether the selected category allows it.
		_btnAdd.setVisibility(View.GONE);
		_btnAdd.setOnClickListener(this);
		_btnCancel = (Button) _rootView.findViewById(R.id.ButtonCancel);
		_btnCancel.setVisibility(View.GONE);
		_btnCancel.setOnClickListener(this);
		_btnNoteMacro = (Button) _rootView.findViewById(R.id.BtnMacro);
		_btnNoteMacro.setVisibility(View.GONE);
		_btnNoteMacro.setOnClickListener(this);
		try {
			// On failure _noteMacro stays null, and setMacroButtonBehavior checks for null before
			// showing the dialog's macro button.
			_noteMacro = GenericDAO.getNoteMacro("LOSS_LOSSNOTE");
		} catch (Exception e) {
			e.printStackTrace();
		}
		_etNotes = (EditText) _rootView.findViewById(R.id.EditTextNotes);
		_etNotes.setVisibility(View.GONE);
		tvNotesHistory = (TextView) _rootView
				.findViewById(R.id.TextViewnoteshistory);
		_lvNotesHistory = (ListView) _rootView
				.findViewById(R.id.ListViewnoteshistory);
		_lvNotesHistory.setVisibility(View.VISIBLE);

		_lvNotes = (ListView) _rootView.findViewById(R.id.ListView01);

		setTabImage();
		// Must run before handleEvent and setExportButtonVisibility, both of which index _sil and
		// _notesCategories.
		extractAndBindNotesCategories();

		int index = 0;
		try {
			// A missing or non-numeric stored value leaves index at 0, the "all notes" entry.
			index = Integer.parseInt(Utils.getKeyValue("LASTNOTELISTINDEX"));
		} catch (Exception e) {
		}
		_selectedNoteCategoryIndex = index;
		handleEvent(index);
		_btnVideo = (ImageButton) _rootView.findViewById(R.id.BtnVideo);
		_btnVideo.setVisibility(View.GONE);
		_btnVideo.setOnClickListener(view -> startVideo());

		if (StringUtil.isEmpty(_videoUrl)) {
			_btnVideo.setVisibility(View.GONE);
		} else {
			_btnVideo.setVisibility(View.VISIBLE);
		}

		_btnExport = (Button) _rootView.findViewById(R.id.BtnLnotesExport);
		setExportButtonVisibility();
		_btnExport.setOnClickListener(view -> exportNotes());
	}

	/**
	 * Builds the category list as "all notes" followed by the categories from NotesManager, or the
	 * default categories when that call fails or returns none. For example, three stored
	 * categories give a four-entry list with "all notes" at 0, and each entry becomes a
	 * StateListItem bound to the category list view.
	 */
	private void extractAndBindNotesCategories() {
		_notesCategories = new ArrayList<Pair<String, String>>();
		_notesCategories.add(new Pair<>(getString(R.string.all_notes), getString(R.string.all_notes)));

		ArrayList<Pair<String, String>> categories;
		try {
			 categories = NotesManager.getNotesCategories();
		} catch (Throwable e) {
			e.printStackTrace();
			categories = new ArrayList<>();
		}

		if(categories.isEmpty()) {
			_notesCategories.addAll(NotesUtil.extractDefaultNotesCategories());
		} else {
			_notesCategories.addAll(categories);
		}

		int listLength = _notesCategories.size();
		_sil = new StateListItem[listLength];

		for (int i = 0; i < listLength; i++) {
			_sil[i] = new StateListItem(_notesCategories.get(i).second, _notesCategories.get(i).first);
		}

		_sla = new SelectableListAdapter(this, _sil, true);
		_lvNotes.setAdapter(_sla);

		_lvNotes.setOnItemClickListener((parent, view, arg2, id) -> {
			// The tapped position indexes _sil and _notesCategories alike, because the adapter was
			// built from _sil in the same order.
			_selectedNoteCategoryIndex = arg2;
			LossTabNotesActivity.this.handleEvent(arg2);
			setExportButtonVisibility();
		});
	}

	/**
	 * Shows Export only when there is at least one local note to send: for "all notes" it queries
	 * local notes with an empty category array, and for a single category it also requires that
	 * the category is not external. Any exception hides the button.
	 */
	private void setExportButtonVisibility() {
		String categoryId = _sil[_selectedNoteCategoryIndex].itemId;
		int visibility;
		try {
			boolean showButton;
			if (getString(R.string.all_notes).equalsIgnoreCase(categoryId)) {
				showButton = !NotesManager.getMicaNotesByCategories(new String[0]).isEmpty();
			} else {
				// no export of external notes
				showButton = !NotesManager.isExternalNoteCategory(categoryId) &&
						!NotesManager.getMicaNotesByCategory(categoryId).isEmpty();
			}

			visibility = showButton ? View.VISIBLE : View.GONE;
		} catch (Throwable e) {
			e.printStackTrace();
			visibility = View.GONE;
		}

		_btnExport.setVisibility(visibility);
	}

	private void startVideo() {
		Utils.startVideViewer(getActivity(), _videoUrl);
	}

	@Override
	public void onClick(View v) {
		// The home action casts the host activity to QuickmenuTabActivity, so this fragment must
		// be hosted there.
		if (v == _imgHome) {
			((QuickmenuTabActivity) getActivity()).goToHomeScreen();
		} else if (v == _btnEditNotes) {
			createDialog(false);
		} else if (v == _btnDelNotes) {
			showConfirmPrompt();
		} else if (v == _btnAdd) {
			createDialog(true);
		} else if (v == _btnNoteMacro) {
			showPickList(_etNotes);
		}
	}

	private void showConfirmPrompt() {
		new AlertDialog.Builder(getActivity())
				.setMessage("Are you sure that you want to delete notes. Continue?")
				.setTitle("Warning").setPositiveButton("OK",
						(dialog, which) -> {
							// -1 is the positive-button value DialogInterface passes, so only OK
							// deletes; afterwards the tab color, Export button and history list
							// are refreshed to reflect the removal.
							if (which == -1) {
								deleteNotes();
								setTabImage();
								setExportButtonVisibility();
								buildNotesList(_sil[_selectedNoteCategoryIndex].itemId);
							}
						}).setNegativeButton("Cancel", (dialog, which) -> {
					// Do nothing.
				}).show();
	}

	/**
	 * Builds the same new-note row twice: a ContentValues set handed to
	 * NotesManager.createMicaNote, and a compiled INSERT into PAD_INFORMATION whose eleven bind
	 * positions must follow the column list in order. The insert runs first, so if it throws,
	 * createMicaNote is skipped and the generic error is shown.
	 */
	private void createPadInfo(Dialog dialog) {
		String guid = StringUtil.getGuid();
		ContentValues values = new ContentValues();
		values.put("GUID_TX", guid);
		values.put("PARENT_ID_NB", Utils.getKeyValue("LOSSID"));
		values.put("NM", _sil[_selectedNoteCategoryIndex].itemTitle);
		// Spaces are encoded before ampersands, so "A & B" becomes "A%20&%20B" and then
		// "A%20%26%20B".
		String comments = ((EditText) dialog.findViewById(R.id.micaNoteText)).getText()
				.toString().replaceAll(" ", "%20").replaceAll("&", "%26");
		values.put("DESC_TX", comments);
		String categoryId = _sil[_selectedNoteCategoryIndex].itemId;
		values.put("TYPE", categoryId);
		values.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		// The formatted date has its slashes replaced by dashes before it is stored as
		// CREATION_DT.
		String creationTime = StringUtil.formatDate(Calendar.getInstance().getTimeInMillis()).replaceAll("/", "-");
		values.put("CREATION_DT", creationTime);
		values.put("ACTIVE", "1");
		values.put("DIRTY", 1);

		Switch publicNote = (Switch) dialog.findViewById(R.id.publicNote);
		// PB is stored when the public switch is on, PV otherwise; updateMicaNote and
		// setPublicSwitchBehavior use the same two codes.
		String visibilityCode = publicNote.isChecked() ? "PB" : "PV";
		values.put("VISIBILITY_CD", visibilityCode);

		Switch sendNoteToXact = (Switch) dialog.findViewById(R.id.sendNoteToXact);
		String sendToXact = sendNoteToXact.isChecked() ? "true" : "false";
		values.put("SENDTOXACT", sendToXact);

		SQLiteStatement sql = null;
		try {
			sql = DBInitializer.getDbHelper().db.compileStatement("INSERT INTO "
					+ "PAD_INFORMATION(GUID_TX,PARENT_ID_NB,NM,DESC_TX,TYPE,CREATION_USER_ID,"
					+ "CREATION_DT,ACTIVE,DIRTY,VISIBILITY_CD,SENDTOXACT)"
					+ " VALUES(?,?,?,?,?,?,?,?,?,?,?)");
			sql.clearBindings();
			sql.bindString(1, guid);
			sql.bindString(2, Utils.getKeyValue("LOSSID"));
			sql.bindString(3, _sil[_selectedNoteCategoryIndex].itemTitle);
			sql.bindString(4, comments);
			sql.bindString(5, categoryId);
			sql.bindString(6, SupervisorInfo.supervisor_id);
			sql.bindString(7, creationTime);
			sql.bindString(8, "1");
			sql.bindString(9, "1");
			sql.bindString(10, visibilityCode);
			sql.bindString(11, sendToXact);
			sql.executeInsert();
			NotesManager.createMicaNote(values);
		} catch (Throwable e) {
			e.printStackTrace();
			showGenericError();
		} finally {
			// The statement is closed even when compiling succeeded but binding or inserting
			// failed.
			if (sql != null) {
				sql.close();
			}
		}
	}

	/**
	 * Posts the current loss's notes to the service on a background thread while a progress dialog
	 * is shown, then reports the outcome on the UI thread.
	 */
	class NotesExportTask extends AsyncTask<String, Integer, String> {

		ProgressScreenDialog pdlg = null;

		@Override
		protected void onPreExecute() {
			pdlg = new ProgressScreenDialog(getActivity(), "Exporting Notes...");
			pdlg.show();
		}

		@Override
		protected void onPostExecute(String result) {
			boolean isNotesExportSuccessful;
			try {
				// A null or malformed result, including the empty string returned after a network
				// failure, counts as a failed export if the check throws.
				isNotesExportSuccessful = HttpUtils.isValidResponseFromServer(result);
			} catch (Exception e) {
				e.printStackTrace();
				isNotesExportSuccessful = false;
			}

			if (isNotesExportSuccessful) {
				Utils.showToast(getActivity(),"Export Successful");
				// Only a successful export updates the loss's version id and marks its notes
				// through markMicaNoteModified.
				updateVersionId(Utils.getKeyValue("LOSSID"));
				updatePadInfo(Utils.getKeyValue("LOSSID"));
			} else {
				Utils.showToast(getActivity(),"Export Failed");
			}

			// The progress dialog is dismissed on success and failure alike.
			if (pdlg != null) {
				pdlg.dismiss();
			}
			pdlg = null;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Starts empty so that a failed POST still returns a value for onPostExecute to judge.
			String result = "";
			String serviceUrl = Constants.SERIVCE_URL;
			String header = getHeader("UPLOADPROJECTDATA");
			// The request URL is the service URL with the encoded credential header and a fixed
			// MT_ATT footer as query parameters.
			StringBuilder url = new StringBuilder().append(serviceUrl).append("?header=")
					.append(header).append("&footer=").append("MT_ATT");
			String requestContent = new StringUtil().creteLossExportRecordForNotes(Utils
					.getKeyValue("LOSSID"));
			try {
				result = HttpUtils.getHttpPostResponse(url.toString(), requestContent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		private void updatePadInfo(String lossId) {
			try {
				NotesManager.markMicaNoteModified(lossId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds the header from the signed-in supervisor's id, password, franchise (escaped for
		 * XML), account code and licence key, passing "false" as the last argument.
		 */
		private String getHeader(String filetype) {
			return StringUtil.getUrlHeaderNoEmail(getActivity(),
					SupervisorInfo.supervisor_id,
					SupervisorInfo.supervisor_password, filetype,
					StringUtil.forXML(SupervisorInfo.supervisor_franchise),
					SupervisorInfo.supervisor_pri_acct_cd,
					SupervisorInfo.supervisor_lickey, "false");
		}

		private void updateVersionId(String lossId) {
			Utils.updateVerionId(lossId);
		}
	}

	private void exportNotes() {
		// The string argument is ignored by doInBackground, which reads LOSSID itself.
		new NotesExportTask().execute("");
	}

	/**
	 * Fetches notes for the given category, or for all categories when it is "all notes", and
	 * fills the history list with two-line rows. An empty result hides the time zone, clears the
	 * adapter and the Edit and Delete buttons and returns early.
	 */
	private void buildNotesList(String categoryId) {
		TextView timeZone = (TextView) _rootView.findViewById(R.id.TextViewZone);
		ArrayList<? extends Note> noteList;

		if (categoryId.equalsIgnoreCase(getString(R.string.all_notes))) {
			noteList = getAllNotes();
		} else {
			noteList = (ArrayList<? extends Note>) getNotesByCategory(categoryId);
		}

		if (noteList.isEmpty()) {
			timeZone.setVisibility(View.GONE);
			tvNotesHistory.setText("Notes history not available");
			_lvNotesHistory.setAdapter(null);
			setButtonState(View.GONE);
			return;
		}
		setTimeZoneData();
		setButtonState(View.GONE);
		tvNotesHistory.setText("Click on notes history to update notes");
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();

		for (Note note : noteList) {
			HashMap<String, String> notesItem = getNoteDisplayInfo(note);
			data.add(notesItem);
		}

		setTabImage();
		_notesHistory = new SimpleAdapter(getActivity(), data,
				R.layout.notes_history_twoline_row,
				new String[] { "row1", "row2" }, new int[] {
						R.id.TextViewdate, R.id.TextViewnotes });

		_lvNotesHistory.setAdapter(_notesHistory);
		// The listener captures this call's noteList, so a tapped position always maps to the note
		// shown in that row.
		_lvNotesHistory.setOnItemClickListener((parent, view, position, id) -> {
			_selectedNoteIndex = position;

			if (_prevGroup != null) {
				int colorTransparent = 0x00000000;
				_prevGroup.setBackgroundColor(colorTransparent);
			}

			view.setBackgroundColor(Color.parseColor("#DDDDDD"));
			_prevGroup = view;

			Note selectedNote = noteList.get(position);

			boolean isEditable;
			try {
				// An exception while checking the category is treated as not editable, so the note
				// can only be viewed.
				isEditable = !NotesManager.isExternalNoteCategory(selectedNote.get_categoryType());
			} catch (Throwable e) {
				e.printStackTrace();
				isEditable = false;
			}

			if (isEditable) {
				setButtonState(View.VISIBLE);
				_btnEditNotes.setText(R.string.edit);
				_btnAdd.setText(R.string.add);

				// In the "all notes" view, Edit and Delete stay hidden even for local notes, so
				// both actions are reached only from a single category.
				if (categoryId.equalsIgnoreCase(getString(R.string.all_notes))) {
					setButtonState(View.GONE);
				}
			} else {
				// External notes cannot be deleted; Edit is relabelled View and opens the
				// read-only form of the dialog.
				_btnDelNotes.setVisibility(View.GONE);
				_btnEditNotes.setVisibility(View.VISIBLE);
				_btnEditNotes.setText(R.string.view);

				if (categoryId.equalsIgnoreCase(getString(R.string.all_notes))) {
					setButtonState(View.GONE);
				}
			}
		});
	}

	/**
	 * Gathers the ids of every category, using the same default fallback as the category list,
	 * then appends all local notes followed by all external notes. A failure in either source only
	 * drops that source's notes.
	 */
	private static ArrayList<Note> getAllNotes() {
		ArrayList<Pair<String, String>> categories;
		try {
			categories = NotesManager.getNotesCategories();
		} catch (Throwable e) {
			e.printStackTrace();
			categories = new ArrayList<Pair<String, String>>();
		}

		if (categories.isEmpty()) {
			categories.addAll(NotesUtil.extractDefaultNotesCategories());
		}

		String[] categoriesIdArray = new String[categories.size()];

		int counter = 0;
		for (Pair<String, String> k : categories) {
			categoriesIdArray[counter++] = k.first;
		}

		ArrayList<Note> result = new ArrayList<Note>();
		try {
			result.addAll(NotesManager.getMicaNotesByCategories(categoriesIdArray));
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			result.addAll(NotesManager.getExternalNotesByCategories(categoriesIdArray));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds one history row: row1 is "created on: <date>, created by: <name>", with the comma
	 * only when both parts exist, and row2 is the description. The keys must match the from-array
	 * given to the SimpleAdapter.
	 */
	private HashMap<String, String> getNoteDisplayInfo(Note note) {

		HashMap<String, String> item = new HashMap<String, String>();

		String creationTime = NotesUtil.extractCreationDate(note);
		StringBuilder result = new StringBuilder();
		if (!StringUtil.isEmpty(creationTime)) {
			result.append(getString(R.string.created_on)).append(": ").append(creationTime);
		}

		String userName = getNoteAuthorName(note);

		if (!StringUtil.isEmpty(userName)) {
			if (result.length() > 0) {
				result.append(", ");
			}
			result.append(getString(R.string.created_by)).append(": ").append(userName);
		}
		item.put("row1", result.toString());
		String noteDescription = getNoteDescription(note);
		item.put("row2", noteDescription);
		return item;
	}

	/**
	 * Takes the author from the note's own type: a supervisor name looked up by creator id for
	 * local notes, the entered-by field for external notes, the user's full name for ProAssist
	 * entries, and null otherwise, which omits the author part.
	 */
	private String getNoteAuthorName(Note note) {
		String result;
		if (note instanceof PadInformation) {
			PadInformation mn = (PadInformation) note;
			result = UserDAO.getSupervisorNameById(mn.get_createdByUserId());
		} else if (note instanceof ExternalNote) {
			ExternalNote en = (ExternalNote) note;
			result = en.get_enteredBy();
		} else if (note instanceof ProAssistEventFlowState) {
			ProAssistEventFlowState pa = (ProAssistEventFlowState) note;
			result = pa.get_userFullName();
		} else {
			result = null;
		}
		return result;
	}

	private String getNoteDescription(Note note) {
		String result;
		// ProAssist entries show two lines, the cleaned appointment status and then the cleaned
		// notes text.
		if (note instanceof ProAssistEventFlowState) {
			String appointmentStatus = StringUtil.cleanText(((ProAssistEventFlowState) note).get_appointmentStatus());
			String description = StringUtil.cleanText(note.get_description());

			result = getString(R.string.status) + ":" + appointmentStatus + System.lineSeparator()
					+ getString(R.string.notes) + ":" + description;
		} else {
			result = StringUtil.cleanText(note.get_description());
		}
		return result;
	}

	/**
	 * Sends external categories to the external-note query and all others to the local-note query;
	 * any failure returns an empty list so callers can test isEmpty.
	 */
	private List<? extends Note> getNotesByCategory(String categoryId) {
		List<? extends Note> result;
		try {
			boolean extCategory = NotesManager.isExternalNoteCategory(categoryId);
			if (extCategory) {
				result = NotesManager.getExternalNotesByCategory(categoryId);
			} else {
				result = NotesManager.getMicaNotesByCategory(categoryId);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			result = new ArrayList<>();
		}
		return result;
	}

	/**
	 * Only local notes can be deleted. An external category, an empty category or a lookup failure
	 * shows the generic error. Otherwise the note at _selectedNoteIndex is marked inactive by its
	 * guid and the loss timestamp is updated.
	 */
	private void deleteNotes() {

		// Takes the category id from the pair's first value, the same value handleEvent uses for
		// its lookups.
		String categoryId = _notesCategories.get(_selectedNoteCategoryIndex).first;
		ArrayList<Note> notesList = new ArrayList<>();

		try  {
			boolean extCategory = NotesManager.isExternalNoteCategory(categoryId);
			if(!extCategory) {
				notesList.addAll(NotesManager.getMicaNotesByCategory(categoryId));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if(notesList.isEmpty()) {
			showGenericError();
			return;
		}

		Note noteToDelete = notesList.get(_selectedNoteIndex);
		String noteId = noteToDelete.get_guid();
		try {
			NotesManager.markMicaNoteInactive(noteId);
			Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
		} catch (Throwable e) {
			e.printStackTrace();
			showGenericError();
		}
	}

	/**
	 * Writes the edited text, updater id, dirty flag, visibility code, send flag and update date
	 * for the note picked in the dialog. The cast needs selectedNote to be a PadInformation; Save
	 * reaches this only for non-external categories.
	 */
	private void updateMicaNote(Dialog dialog, UserNoteAction action) {
		String note = ((EditText) dialog.findViewById(R.id.micaNoteText)).getText()
				.toString();

		Switch publicNote = (Switch) dialog.findViewById(R.id.publicNote);
		Switch sendNoteToXact = (Switch) dialog.findViewById(R.id.sendNoteToXact);

		ContentValues values = new ContentValues();
		values.put("DESC_TX", note);
		values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
		values.put("DIRTY", 1);
        values.put("VISIBILITY_CD", (publicNote.isChecked() ? "PB" : "PV"));
        values.put("SENDTOXACT", (sendNoteToXact.isChecked() ? "true" : "false"));
		long timeMl = Calendar.getInstance().getTimeInMillis();
		StringUtil.formatDate(timeMl);
		values.put("UPDATE_DT", StringUtil.formatDate(timeMl));

		try {
			NotesManager.updateMicaNote((PadInformation) action.selectedNote, values);
		} catch (Throwable e) {
			e.printStackTrace();
			showGenericError();
		}
	}

	/**
	 * Moves the highlight to the given category, saves its index, shows Add only for a real
	 * category that is not external, and rebuilds the history list. index must be a valid position
	 * in both _sil and _notesCategories.
	 */
	private void handleEvent(int index) {

		for (int i = 0, isz = _sil.length; i < isz; i++)
			_sil[i].isItemSelected = false;

		_sla.notifyDataSetChanged();
		_sil[index].isItemSelected = true;
		_sla.notifyDataSetChanged();
		Utils.setKeyValue("LASTNOTELISTINDEX", String.valueOf(index));

		String categoryId =  _notesCategories.get(index).first;

		boolean addActionVisible = !categoryId.equalsIgnoreCase(getString(R.string.all_notes));
		if (addActionVisible){
			try {
				boolean isExternalCategory = NotesManager.isExternalNoteCategory(categoryId);
				addActionVisible = !isExternalCategory;
			} catch (Throwable e) {
				e.printStackTrace();
				// If the external check fails, Add is hidden rather than risk adding to an
				// external category.
				addActionVisible = false;
			}
		}

		_btnAdd.setVisibility(addActionVisible? View.VISIBLE: View.GONE);

		buildNotesList(categoryId);
	}

	/**
	 * Appends the chosen macro to whatever is already in the field, so "Dry " plus a macro becomes
	 * "Dry " followed by that macro text.
	 */
	private void showPickList(final EditText editText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(_noteMacro, (dialog, which) -> {
			String currentText = editText.getText().toString();
			String macro = _noteMacro[which];
			String newText = currentText + macro;
			editText.setText(newText);
		}).show();
	}

	/**
	 * Colours the notes tab's label green when IconUtils.doesNotesExists returns 1, otherwise
	 * orange. It expects the tab's custom view to hold a TextView as its second child; any
	 * mismatch is only logged.
	 */
	private void setTabImage() {
		try {
			int color = IconUtils.doesNotesExists() == 1 ? Color.GREEN : IconUtils.getOrangeColor();
			ViewGroup ll = (ViewGroup) ((QuickmenuTabActivity) getActivity())
					.getTabAtIndex(CachedInfo._notesTabActivity).getCustomView();
			TextView tv = (TextView) ll.getChildAt(1);
			tv.setTextColor(color);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Shows or hides Delete and Edit together.
	 */
	private void setButtonState(int state) {
		_btnDelNotes.setVisibility(state);
		_btnEditNotes.setVisibility(state);
	}

	/**
	 * Opens the note dialog sized to two thirds of the screen width and the screen height minus
	 * 150 dp in pixels; on a 1200 px wide screen that is 800 px. It reads _displayMetrics, so
	 * onResume must have run first.
	 */
	private void createDialog(boolean addNewNote) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.lossnotes);

		int width = (_displayMetrics.widthPixels * 2) / 3;
		int height = _displayMetrics.heightPixels - Utils.convertDpeqvPix(getActivity(), 150);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.root2);
		layout.setLayoutParams(lp);

		// The action is created before the helpers below because each of them reads its add and
		// external flags.
		UserNoteAction action = new UserNoteAction(addNewNote);
		setDisplayInfoInNoteDialog(dialog, action);
		setMacroButtonBehavior(dialog, action);
		setPublicSwitchBehavior(dialog, action);
		setSendToXactSwitchBehavior(dialog, action);
		setCancelButtonBehavior(dialog);
		setSaveButtonBehavior(dialog, action);
		setDialogTitleBehavior(dialog, action);

		// The dialog cannot be dismissed by a back press or an outside tap, so only Cancel or Save
		// closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Returns null for a new note so the field starts empty. External notes use their full text
	 * when present; ProAssist entries combine status and notes; local notes use the cleaned
	 * description.
	 */
	private String getNoteDescriptionForDialog(UserNoteAction action) {
		if (action.addNewNote) {
			return null;
		}

		String result;
		Note note = action.selectedNote;
		if (note instanceof ExternalNote) {
			String text = ((ExternalNote) note).get_fullNote();
			if(StringUtil.isEmpty(text)) {
				result = null;
			} else {
				result = StringUtil.cleanText(text);
			}
		} else if (note instanceof ProAssistEventFlowState) {
			String appointmentStatus = StringUtil.cleanText(((ProAssistEventFlowState) note).get_appointmentStatus());
			String description = StringUtil.cleanText(note.get_description());

			result = getString(R.string.status) + ":" + appointmentStatus + System.lineSeparator() +
					getString(R.string.notes) + ":" + description;
			} else if (note instanceof PadInformation) {
			result = StringUtil.cleanText(note.get_description());
		} else {
			result = null;
		}
		return result;
	}

	private void setDisplayInfoInNoteDialog(Dialog dialog, UserNoteAction action) {
		TextView externalNote = (TextView) dialog.findViewById(R.id.externalNoteText);
		EditText micaNoteText = (EditText) dialog.findViewById(R.id.micaNoteText);

		String dialogNoteDescription = getNoteDescriptionForDialog(action);
		// External categories get a read-only text view and hide the editable field; all others
		// get the editable field prefilled with the text.
		if (action.isExternalNoteCategory) {
			externalNote.setVisibility(View.VISIBLE);
			externalNote.setText(dialogNoteDescription);
			micaNoteText.setVisibility(View.GONE);
		} else {
			externalNote.setVisibility(View.GONE);
			micaNoteText.setVisibility(View.VISIBLE);
			micaNoteText.setText(dialogNoteDescription);
		}
	}

	private void setMacroButtonBehavior(Dialog dialog, UserNoteAction action) {
		Button macroButton = (Button) dialog.findViewById(R.id.noteDialogMacroButton);

		if (action.isExternalNoteCategory) {
			macroButton.setVisibility(View.GONE);
		} else {
			// The macro button shows only when macros were loaded and the list is not empty.
			boolean macroVisible = _noteMacro != null && _noteMacro.length > 0;
			macroButton.setVisibility(macroVisible? View.VISIBLE: View.GONE);
			macroButton.setOnClickListener((view) -> {
				EditText editText = (EditText) dialog.findViewById(R.id.micaNoteText);
				showPickList(editText);
			});
		}
	}

	private void setPublicSwitchBehavior(Dialog dialog, UserNoteAction action) {
		int visibility;
		boolean switchEnabled;
		boolean switchChecked;

		// New notes default to public. An existing local note is public when its code is PB in any
		// case or empty, and external notes hide and disable the switch.
		if (action.addNewNote) {
			visibility = View.VISIBLE;
			switchEnabled = true;
			switchChecked = true;
		} else if (action.isExternalNoteCategory) {
			visibility = View.GONE;
			switchEnabled = false;
			switchChecked = false;
		} else {
			PadInformation note = (PadInformation) action.selectedNote;
			String visibilityCode = note.get_visibilityCode();
			switchChecked = StringUtil.isEmpty(visibilityCode)? true: "PB".equalsIgnoreCase(visibilityCode);
			visibility = View.VISIBLE;
			switchEnabled = true;
		}

		Switch publicNote = (Switch) dialog.findViewById(R.id.publicNote);
		publicNote.setTextOn(getString(R.string.yes));
		publicNote.setTextOff(getString(R.string.no));
		publicNote.setVisibility(visibility);
		publicNote.setChecked(switchChecked);
		publicNote.setEnabled(switchEnabled);
	}

	private boolean getXaButtonVisibility() {
		// A ClaimConnect job hides the Xactimate option even if the loss is also an XA loss;
		// otherwise it is shown only for XA losses.
		if (GenericDAO.isClaimConnectJob(Utils.getKeyValue("LOSSID"))) {
			return false;
		} else if (GenericDAO.isXaLoss(Utils.getKeyValue("LOSSID"))) {
			return true;
		}
		return false;
	}

	private void setSendToXactSwitchBehavior(Dialog dialog, UserNoteAction action) {
		Switch sendNoteToXact = (Switch) dialog.findViewById(R.id.sendNoteToXact);
		sendNoteToXact.setTextOn(getString(R.string.yes));
		sendNoteToXact.setTextOff(getString(R.string.no));

		// A shown switch starts checked for new notes. When hidden it keeps its layout default,
		// and createPadInfo still reads it.
		if (action.addNewNote) {
			boolean xactEntry = getXaButtonVisibility();
			if (xactEntry) {
				sendNoteToXact.setVisibility(View.VISIBLE);
				sendNoteToXact.setChecked(true);
			} else {
				sendNoteToXact.setVisibility(View.GONE);
			}
		} else if (action.isExternalNoteCategory) {
			sendNoteToXact.setVisibility(View.GONE);
		} else {
			PadInformation note = (PadInformation) action.selectedNote;
			String sendToXact = note.get_sendToXact();
			// Stored values "1" and "true" in any case count as checked; anything else, including
			// null, leaves it unchecked.
			boolean checked = "1".equalsIgnoreCase(sendToXact) || "TRUE".equalsIgnoreCase(sendToXact);
			sendNoteToXact.setChecked(checked);
			if (getXaButtonVisibility()) {
				sendNoteToXact.setVisibility(View.VISIBLE);
			} else {
				sendNoteToXact.setVisibility(View.GONE);
			}
		}

	}
	private void setCancelButtonBehavior(Dialog dialog) {
		Button cancelButton = (Button) dialog.findViewById(R.id.noteDialogCancelButton);
		cancelButton.setOnClickListener((view) -> {
			try{
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				// getCurrentFocus can return null, which the catch absorbs so the dialog still
				// closes.
				imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			dialog.dismiss();
		});
	}

	/**
	 * Hidden for external categories. Empty text saves nothing, yet the dialog still closes and
	 * the category is reloaded. Adding writes a new row, updating writes the selected note, and
	 * both paths touch the loss timestamp and flag a loss created on the device as changed.
	 */
	private void setSaveButtonBehavior(Dialog dialog, UserNoteAction action) {
		Button saveButton = (Button) dialog.findViewById(R.id.noteDialogSaveButton);
		saveButton.setVisibility(action.isExternalNoteCategory? View.GONE: View.VISIBLE);
		saveButton.setOnClickListener((view) -> {
			try {
				String note = ((EditText) dialog.findViewById(R.id.micaNoteText)).getText()
						.toString();
				if (!StringUtil.isEmpty(note)) {
					if (action.addNewNote) {
						createPadInfo(dialog);
						try {
							Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
							if (GenericDAO.lossCreatedOnDevice()) {
								GenericDAO.updateLossChangedStatus("1");
							}
						} catch (Throwable e) {
						}

						setTabImage();
						buildNotesList(_sil[_selectedNoteCategoryIndex].itemId);
						setExportButtonVisibility();
						_lvNotesHistory.setVisibility(View.VISIBLE);
					} else {
						updateMicaNote(dialog, action);
						Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
						if (GenericDAO.lossCreatedOnDevice()) {
							GenericDAO.updateLossChangedStatus("1");
						}
						URLDecoder.decode(note, Constants.DEFAULT_ENCODING);
						try {
							buildNotesList(_sil[_selectedNoteCategoryIndex].itemId);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			try{
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
			} catch(Exception ex) {
				ex.printStackTrace();
			}

			dialog.dismiss();
			// Re-selecting the category rebuilds the history list and resets Add visibility after
			// any save or skipped save.
			handleEvent(_selectedNoteCategoryIndex);
		});
	}

	/**
	 * New notes are titled "Add Notes", external notes get a centred view title, and local notes
	 * get the edit title.
	 */
	private void setDialogTitleBehavior(Dialog dialog, UserNoteAction action) {
		TextView dialogTitleView = (TextView) dialog.findViewById(R.id.textViewHeader);
		if (action.addNewNote) {
			dialogTitleView.setText("Add Notes");
		} else if (action.isExternalNoteCategory) {
			dialogTitleView.setText(getString(R.string.view_note));
			dialogTitleView.setGravity(Gravity.CENTER);
		} else {
			dialogTitleView.setText(getString(R.string.edit_note));
		}
	}

	/**
	 * Captures, when a dialog opens, whether the selected category is external and, when editing,
	 * which note is selected. A failed external check is treated as external, which makes the
	 * dialog read-only. For edits the note is fetched again by category and picked by
	 * _selectedNoteIndex, so that list's order must match the displayed one.
	 */
	private class UserNoteAction {
		private Note selectedNote = null;
		private final boolean addNewNote;
		private boolean isExternalNoteCategory;

		public UserNoteAction(boolean addNew) {
			this.addNewNote = addNew;

			String categoryId = _sil[_selectedNoteCategoryIndex].itemId;
			try {
				isExternalNoteCategory = NotesManager.isExternalNoteCategory(categoryId);
			} catch (Throwable e) {
				e.printStackTrace();
				isExternalNoteCategory = true;
			}

			if (!addNew) {
				ArrayList<? extends Note> subset = (ArrayList<? extends Note>) getNotesByCategory(categoryId);
				selectedNote = subset.get(_selectedNoteIndex);
			}
		}
	}

	/**
	 * Shows the shared error message with a single OK button that only closes the alert.
	 */
	private void showGenericError() {
		new AlertDialog.Builder(getContext())
				.setTitle(getString(R.string.msg_error))
				.setMessage(getString(R.string.generic_error_message))
				.setPositiveButton(R.string.button_ok, null)
				.show();
	}
}
