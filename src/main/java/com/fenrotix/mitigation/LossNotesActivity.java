/*
 * Lists, edits and deletes the notes stored for the loss held in CachedInfo._lossId, grouped by
 * note category. onCreate wires the views, then setAdapter loads the category picklist into the
 * spinner, and choosing a spinner entry makes setListAdapter query NotesDAO and show the notes
 * under per-category section headers. Each note row opens a NotesPopupDialog whose edits come back
 * through textChanged, or asks to soft-delete the note; both write PAD_INFORMATION and then
 * refresh the list. The _keys list maps spinner positions to category keys, and _selectedKey
 * remembers the current choice across spinner rebuilds in onResume and after writes.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.PadInformation;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.NotesPopupDialog;
import com.fenrotix.mitigation.ui.Sectionizer;
import com.fenrotix.mitigation.ui.SimpleSectionAdapter;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.beans.NotesManager;
import com.fenrotix.mitigation.util.data.NotesDAO;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Implements the popup's text-changed callback so edited note text is saved here by textChanged.
 */
public class LossNotesActivity extends Activity implements
		NotesPopupDialog.OnTextChangedListener1 {
	private Button _btnNew, _btnClose, _btnNext, _btnSave, _btnHome, _btnWkFlow;
	private ImageView _ivSpToTxt;
	private Spinner _spinNotesCategory;
	private EditText _etNewNotes;
	private ListView _lvSavedNotesList;
	private TextView _tvMsg;
	private CheckBox _cbSendToXa, _cbPublic;
	private TableRow _trCbPanel;
	private ImageView _ivedit, _ivdel;
	private Class _nextClass, _prevClass;
	private ArrayList<WorkGroupItems> _alWgItems;
	private Button _btnMacro;
	/**
	 * Phrases offered by the macro picker; showPickList appends the chosen one to the note text.
	 */
	private String[] _ntsMacroData;
	private String _selectedKey, _selectedName, _selectedLevelNOTESGuid;
	private ImageButton _btnTrip, _btnback;
	private TextView ttext;
	private LinearLayout footer;
	/**
	 * Spinner labels: index 0 is "All (Category)", and index i + 1 is the description of the i-th
	 * key in _keys.
	 */
	private String[] items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lossnotesview);
		initialize();
		setAdapter();
		attachListener();

		// These click handlers are set after attachListener, so they replace Button_OnClick on the
		// workflow, trip, close, next and home buttons.
		_btnWkFlow.setOnClickListener(v -> new WorkflowDialog(this).show());

		_btnTrip.setOnClickListener(v -> {
			Utils.changeActivity2(LossNotesActivity.this, TripSelectActivity.class);
		});

		_btnClose.setOnClickListener(v -> {
			if (_prevClass == null) {
				Utils.changeActivity2(LossNotesActivity.this, PicCategorySelectActivity.class);
			} else {
				Utils.changeActivity2(LossNotesActivity.this, _prevClass);
			}
		});

		// The target depends on _prevClass: ReadingTabActivity when it is null, otherwise
		// _nextClass.
		_btnNext.setOnClickListener(v -> {
			if (_prevClass == null) {
				Utils.changeActivity(LossNotesActivity.this, ReadingTabActivity.class);
			} else {
				Utils.changeActivity(LossNotesActivity.this, _nextClass);
			}
		});

		_btnHome.setOnClickListener(v -> Utils.changeActivity(LossNotesActivity.this, HomeDrawerActivity.class));

	}

	@Override
	public void onResume() {
		super.onResume();
		setAdapter();
	}

	/**
	 * Key last passed to setListAdapter; it is separate from _selectedKey, which the spinner
	 * listener and refresh paths read.
	 */
	private String selectedKey = "";

	/**
	 * Shows the notes for one category key, or for every known category when the key is the "all"
	 * entry, wrapped in section headers by category description.
	 */
	public void setListAdapter(String _key) {
		ArrayList<PadInformation> padInfoList;
		this.selectedKey = _key;
		// The comparison ignores case, so the "All (Category)" entry from _keys matches here.
		boolean allItems = "ALL (Category)".equalsIgnoreCase(_key);
		if (!allItems) {
			// Notes in external categories cannot be created here, so the New button is hidden for
			// them.
			_btnNew.setVisibility(NotesManager.isExternalNoteCategory(_key) ? View.GONE : View.VISIBLE);
			padInfoList = NotesDAO.getMicaNotesByCategory(_key);
		} else {
			_btnNew.setVisibility(View.GONE);
			Set<String> keys = getNotesCategories().keySet();
			Iterator<String> iter = keys.iterator();
			// Builds a quoted, comma-separated key list. For keys a and b the loop gives
			// "'a','b','", and the two deleteCharAt calls trim the trailing comma and quote to
			// give "'a','b'". With no categories there is nothing to trim.
			StringBuilder builder = new StringBuilder();
			builder.append("'");
			while (iter.hasNext()) {
				String key = iter.next();
				builder.append(key).append("','");
			}
			if (!keys.isEmpty())
				builder.deleteCharAt(builder.length() - 1).deleteCharAt(builder.length() - 1);
			// Fetches notes for all category keys at once, passed as an array.
			padInfoList = NotesDAO.getMicaNotesByCategories(keys.toArray(new String[0]));

		}
		// A null or empty result clears the list and shows the empty-list message instead.
		if (padInfoList == null || padInfoList.size() == 0) {
			_lvSavedNotesList.setAdapter(null);
			_tvMsg.setVisibility(View.VISIBLE);
		} else {
			CityAdapter adapter = new CityAdapter(this, R.layout.list_item_notes, padInfoList);
			Sectionizer<PadInformation> sectionizer = new DistanceSectionizer();
			SimpleSectionAdapter<PadInformation> sectionAdapter = new SimpleSectionAdapter<>(LossNotesActivity.this,
					adapter, R.layout.section_header, R.id.title, sectionizer);
			_lvSavedNotesList.setAdapter(sectionAdapter);
			_tvMsg.setVisibility(View.GONE);
		}

	}

	private HashMap<String, String> _notesCategories = null;

	/**
	 * Loads the category map from Constants on first use and returns the same map on later calls.
	 */
	private HashMap<String, String> getNotesCategories() {
		if (_notesCategories == null) {
			_notesCategories = Constants.getNotesMap();
		}
		return _notesCategories;
	}

	/**
	 * Asks for confirmation, then soft-deletes the note by GUID: the row is kept but marked
	 * inactive and dirty, and the loss timestamp is updated.
	 */
	private void showDeleteConfirmationDialog(final String _guid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Messages.DEL_LOSS_NOTES);
		builder.setPositiveButton("Yes", (dialog, which) -> {
			String updateStmt = "UPDATE PAD_INFORMATION SET ACTIVE = '0', DIRTY = '1' WHERE GUID_TX = ?";
			try {
				DBHelper dbHelper = DBInitializer.getDbHelper();
				dbHelper.tryExecuteWithArgs(updateStmt, _guid);
				Utils.updateLossTimeStamp(CachedInfo._lossId);
			} catch (Throwable ignored) {
			}
			setListAdapter(_selectedKey);
			setAdapter();
		});
		builder.setNegativeButton("No", null);
		AlertDialog alertDialog = builder.create();
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);
		alertDialog.show();
	}

	private ArrayList<String> _keys;

	/**
	 * Reloads the categories from the picklist table and rebuilds the spinner, keeping _keys
	 * aligned with items so position n maps to _keys.get(n).
	 */
	private void setAdapter() {
		getNoteMapFromPickList();
		_keys = new ArrayList<String>();
		Set<String> s = getNotesCategories().keySet();
		Iterator<String> iter = s.iterator();
		items = new String[getNotesCategories().size() + 1];
		int j = 1;
		String key;
		_keys.add("All (Category)");
		items[0] = "All (Category)";
		while (iter.hasNext()) {
			key = iter.next();
			_keys.add(key);
			items[j] = getNotesCategories().get(key);
			j++;
		}
		IconicAdapter adapter = new IconicAdapter(this, R.layout.spinnerrow, items);
		_spinNotesCategory.setAdapter(adapter);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		// Restores the earlier selection after the rebuild. For example, if _selectedKey is the
		// second category key, pos is 2 and that entry is reselected; a missing key (-1) or the
		// "all" entry (0) leaves the spinner at its default first row.
		int pos = _selectedKey == null ? -1 : _keys.indexOf(_selectedKey);
		if (pos > 0)
			_spinNotesCategory.setSelection(pos);

	}

	/**
	 * Spinner adapter that draws every row, collapsed or dropped down, with a label and a tick
	 * icon shown when the row's category has notes.
	 */
	class IconicAdapter extends ArrayAdapter<String> {
		private String[] _objects;
		private int _resourceId;

		public IconicAdapter(Context ctx, int textViewResourceId, String[] objects) {
			super(ctx, textViewResourceId, objects);
			this._objects = objects;
			_resourceId = textViewResourceId;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Inflates a new row on every call instead of reusing convertView, so each displayed row
		 * also runs a fresh database query through setIcon.
		 */
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			View row = getLayoutInflater().inflate(R.layout.spinnerrow, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			label.setText(this._objects[position]);
			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			ImageView icon8 = (ImageView) row.findViewById(R.id.icon8);
			setIcon(icon, position);
			return row;
		}

		/**
		 * Looks up the category key for the row position and shows the icon only if that category
		 * has at least one note; otherwise the icon stays INVISIBLE so the layout keeps its space.
		 */
		private void setIcon(ImageView icon, int position) {
			String key = getKey(position);
			if (isRecordExists(key)) {
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(R.drawable.datacorrect);
			} else {
				icon.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * Fills Constants.notesMap with code-to-description pairs for picklist 27, in display order.
	 * Rows count as active when the flag is null, '1' or any case of "TRUE".
	 */
	private void getNoteMapFromPickList() {
		String sql = "select plst_cd_tx,plst_ds_tx from picklistitems where plst_id_nb = '27' and (ifnull(plst_active_in, '1') = ? or upper(plst_active_in) = ?) ORDER BY CAST(PLST_DISPL_ORD_NB AS INTEGER)";
		Cursor c = null;
		try {
			DBHelper db = DBInitializer.getDbHelper();
			c = db.getWritableDatabase().rawQuery(sql, new String[] {"1", "TRUE"});
			// The old map is cleared only when the query returns rows, so an empty result keeps
			// the previous categories.
			if (c.getCount() > 0)
				Constants.notesMap.clear();
			while (c.moveToNext()) {
				Constants.notesMap.put(c.getString(0), c.getString(1));
			}
		} catch (Throwable e) {
		}
		GenericDAO.closeCursor(c);
	}

	/**
	 * Sets Button_OnClick on the buttons, puts the loss number in the title, and makes spinner
	 * selections drive the notes list. It must run after initialize, which looks up these views.
	 */
	private void attachListener() {
		_btnNew.setOnClickListener(Button_OnClick);
		_btnSave.setOnClickListener(Button_OnClick);
		_btnClose.setOnClickListener(Button_OnClick);
		_btnHome.setOnClickListener(Button_OnClick);
		_btnNext.setOnClickListener(Button_OnClick);
		_btnWkFlow.setOnClickListener(Button_OnClick);
		_btnTrip.setOnClickListener(Button_OnClick);
		ttext = findViewById(R.id.textView1);
		String _lossNumber = StringUtil.toString(GenericDAO.getLoss(
				CachedInfo._lossId, "1").get_loss_nm());
		ttext.setText("Notes" + " ( Loss#" + " " + _lossNumber + " )");

		_spinNotesCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Looks up the key by position in _keys, which setAdapter fills in the same order
				// as the spinner labels.
				String _key = _keys.get(position);
				setListAdapter(_key);
				_selectedName = _spinNotesCategory.getSelectedItem().toString();
				_selectedKey = _key;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Chooses the action by comparing the clicked view with the known views; any view not matched
	 * falls through to the workflow dialog.
	 */
	private View.OnClickListener Image_OnClick = new View.OnClickListener() {
		public void onClick(View _v) {
			if (_v == _btnClose) {
				if (_prevClass == null) {
					Utils.changeActivity2(LossNotesActivity.this,
							PicCategorySelectActivity.class);
				} else {
					Utils.changeActivity2(LossNotesActivity.this, _prevClass);
				}
			} else if (_v == _btnHome) {
				Utils.changeActivity(LossNotesActivity.this,
						HomeDrawerActivity.class);
			} else if (_v == _btnNext) {
				if (_nextClass == null) {
					Utils.changeActivity(LossNotesActivity.this,
							PricingTabActivity.class);
				} else {
					Utils.changeActivity(LossNotesActivity.this, _nextClass);
				}
			} else if (_v == _ivSpToTxt) {
				startSpeechRecognition();
			} else {
				WorkflowDialog wd = new WorkflowDialog(LossNotesActivity.this);
				wd.show();
			}
		}
	};

	/**
	 * New opens EditnotesActivity with the current category key and name. Any other view refreshes
	 * the list and spinner, clears the text box, hides the checkbox row and macro button, and
	 * closes the keyboard.
	 */
	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		public void onClick(View _v) {
			if (_v == _btnNew) {
				Intent intent = new Intent(LossNotesActivity.this, EditnotesActivity.class);
				intent.putExtra("_keys", _selectedKey);
				intent.putExtra("name", _selectedName);
				startActivity(intent);
			} else {
				setListAdapter(_selectedKey);
				setAdapter();
				_etNewNotes.setText("");
				_trCbPanel.setVisibility(View.GONE);
				Utils.closeKeyBoard(LossNotesActivity.this, _btnSave);
				_btnMacro.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Starts free-form US English speech recognition with request code 1; if starting it throws,
	 * for example when no recognizer is installed, a toast is shown instead.
	 */
	private void startSpeechRecognition() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
		try {
			startActivityForResult(intent, 1);
		} catch (Exception a) {
			Toast.makeText(getApplicationContext(),
					"Opps! Your device doesn't support Speech to Text",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && null != data) {
			ArrayList<String> txt = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (!txt.isEmpty()) {
				_etNewNotes.setText(txt.get(0));
			}
		}
	}

	/**
	 * Looks up the views and sets the starting state: text area, speech icon, checkbox row and
	 * macro button hidden, and Save disabled through setTextAreaVisibility.
	 */
	private void initialize() {

		_btnClose = (Button) findViewById(R.id._btnClose1);
		_btnHome = (Button) findViewById(R.id.ButtonHome1);
		_btnNext = (Button) findViewById(R.id.ButtonNext);
		_btnWkFlow = (Button) findViewById(R.id.Button021);

		_btnTrip = (ImageButton) findViewById(R.id.imageButton13);
		_btnback = findViewById(R.id.back);

		_btnback.setOnClickListener(v -> moveBack());

		_tvMsg = (TextView) findViewById(R.id.textViewMsg);

		_btnNew = (Button) findViewById(R.id.btnNewNotes1);
		_btnSave = (Button) findViewById(R.id.btnNotesSave);

		_etNewNotes = (EditText) findViewById(R.id.etNewNotes);
		_spinNotesCategory = (Spinner) findViewById(R.id.spinNotesCategory);
		_lvSavedNotesList = (ListView) findViewById(R.id.lvSavedNotes);
		_ivedit = (ImageView) findViewById(R.id.imageView84);
		_ivdel = (ImageView) findViewById(R.id.deleteNote);
		_ivSpToTxt = (ImageView) findViewById(R.id.imgSpToText1);
		// Must run after _etNewNotes, _ivSpToTxt and _btnSave are assigned, because
		// setTextAreaVisibility uses all three.
		setTextAreaVisibility(View.GONE);

		footer = findViewById(R.id.footer);

		_ivSpToTxt.setVisibility(View.GONE);
		_ivSpToTxt.setOnClickListener(Image_OnClick);
		_trCbPanel = (TableRow) findViewById(R.id.TableRowCbPanel);
		_trCbPanel.setVisibility(View.GONE);
		_cbSendToXa = (CheckBox) findViewById(R.id.checkBoxSendToXact);
		_cbPublic = (CheckBox) findViewById(R.id.checkBoxPublic);

		_btnMacro = (Button) findViewById(R.id.btnMacro);
		_btnMacro.setOnClickListener(v -> showPickList());
	}

	private void showPickList() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(_ntsMacroData, (dialog, which) -> _etNewNotes.setText(_etNewNotes.getText()
				+ " " + _ntsMacroData[which]));
		builder.show();
	}

	/**
	 * The macro button is shown only when there is at least one macro phrase.
	 */
	private void setMacroButtonVisibility() {
		if (_ntsMacroData != null && _ntsMacroData.length > 0) {
			_btnMacro.setVisibility(View.VISIBLE);
		} else {
			_btnMacro.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a new active, dirty PAD_INFORMATION row for the current loss from the spinner's
	 * category and the typed text, with the creator id and the current date with slashes turned
	 * into dashes.
	 */
	private void createPadInfo() {
		String guid = StringUtil.getGuid();
		String _levelGuid = getKey(_spinNotesCategory.getSelectedItemPosition());
		String notes = _etNewNotes.getText().toString();
		ContentValues _padInfoMap = new ContentValues();
		_padInfoMap.put("DIRTY", 1);
		_padInfoMap.put("GUID_TX", guid);
		_padInfoMap.put("PARENT_ID_NB", CachedInfo._lossId);
		_padInfoMap.put("NM", _spinNotesCategory.getSelectedItem().toString());
		_padInfoMap.put("DESC_TX", notes);
		// TYPE holds the category key at the spinner's current position, taken from _keys through
		// getKey.
		_padInfoMap.put("TYPE", _levelGuid);
		_padInfoMap.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		long _mms = Calendar.getInstance().getTimeInMillis();
		String _dt = StringUtil.formatDate(_mms).replaceAll("/", "-");
		_padInfoMap.put("CREATION_DT", _dt);
		_padInfoMap.put("ACTIVE", "1");

		if (_cbSendToXa.isChecked()) {
			_padInfoMap.put("SENDTOXACT", "true");
		} else {
			_padInfoMap.put("SENDTOXACT", "false");
		}

		// Checked means public ("PB"); unchecked means private ("PV").
		if (_cbPublic.isChecked()) {
			_padInfoMap.put("VISIBILITY_CD", "PB");
		} else {
			_padInfoMap.put("VISIBILITY_CD", "PV");
		}

		DBHelper db = DBInitializer.getDbHelper();
		try {
			db.insertRow("PAD_INFORMATION", _padInfoMap);
			Utils.updateLossTimeStamp(CachedInfo._lossId);
			// Loss records created on the device are also flagged as changed after the insert;
			// insert errors are ignored.
			if (GenericDAO.lossCreatedOnDevice()) {
				GenericDAO.updateLossChangedStatus("1");
			}
		} catch (Throwable ignored) {
		}
	}

	/**
	 * Save is enabled only when the text area is VISIBLE; GONE and INVISIBLE both disable it.
	 */
	protected void setTextAreaVisibility(int visibility) {
		_etNewNotes.setVisibility(visibility);
		_ivSpToTxt.setVisibility(visibility);
		_btnSave.setEnabled(visibility != View.VISIBLE ? false : true);
	}

	/**
	 * Note-row adapter using the view-holder pattern. Each row shows the decoded note text and its
	 * creation date, with edit and delete icons bound to that note.
	 */
	class CityAdapter extends ArrayAdapter<PadInformation> {

		private List<PadInformation> cities;

		public CityAdapter(final Context context, final int textViewResourceId,
						   final List<PadInformation> objects) {
			super(context, textViewResourceId, objects);
			this.cities = objects;
		}

		@Override
		public View getView(final int position, View convertView,
							final ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(LossNotesActivity.this,
						R.layout.list_item_notes, null);
				holder = new Holder();
				holder.cityTextView = (TextView) convertView
						.findViewById(R.id.city);
				holder.geoPointTextView = (TextView) convertView
						.findViewById(R.id.geo_point);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final PadInformation city = cities.get(position);

			// Turns stored escapes back into plain text. The CRLF pair is replaced before the
			// single CR and LF forms so it becomes one "\r\n"; for example "a%20b&lt;c" becomes "a
			// b<c".
			final String note = StringUtil.toString(city.get_description())
					.replaceAll("%20", " ")
					.replaceAll("%26", "&")
					.replaceAll("&lt;", "<")
					.replaceAll("&gt;", ">")
					.replaceAll("&#xD;&#xA;", "\r\n")
					.replaceAll("&#xD;", "\r")
					.replaceAll("&#xA;", "\n")
					.replaceAll("&quot;", "\"");

			holder.cityTextView.setText(note);
			holder.geoPointTextView.setText(Utils.parseStringValurToDate(city.get_createdOnDate()));

			final ImageView _ivEdit = (ImageView) convertView.findViewById(R.id.imageView84);
			final ImageView _ivDel = (ImageView) convertView.findViewById(R.id.deleteNote);
			_ivEdit.setOnClickListener(v -> {
				final String _note = StringUtil.toString(city.get_description())
						.replaceAll("%20", " ")
						.replaceAll("%26", "&")
						.replaceAll("&lt;", "<")
						.replaceAll("&gt;", ">")
						.replaceAll("&#xD;&#xA;", "\r\n")
						.replaceAll("&#xD;", "\r")
						.replaceAll("&#xA;", "\n")
						.replaceAll("&quot;", "\"");
				// The activity is passed as the listener too, so saving in the popup calls
				// textChanged with the edited text and this note.
				NotesPopupDialog notesPopupDialog = new NotesPopupDialog(LossNotesActivity.this,
						LossNotesActivity.this, _note, city);

				notesPopupDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
				notesPopupDialog.show();
			});

			// Listeners are set again on each bind, so a reused row acts on the note now at its
			// position.
			_ivDel.setOnClickListener(v -> showDeleteConfirmationDialog(city.get_guid()));
			// External-category notes cannot be deleted; INVISIBLE keeps the icon's space so rows
			// stay aligned.
			_ivDel.setVisibility(NotesManager.isExternalNoteCategory(city.get_categoryType()) ? View.INVISIBLE : View.VISIBLE);
			return convertView;
		}
	}

	static class Holder {
		public TextView cityTextView;
		public TextView geoPointTextView;
	}

	/**
	 * Groups the notes list under headers taken from each note's category description.
	 */
	class DistanceSectionizer implements Sectionizer<PadInformation> {
		@Override
		public String getSectionTitleForItem(PadInformation note) {
			return note.get_categoryDescription();
		}
	}

	private void setViewStatus(ViewGroup _v1, ViewGroup _v2, int _status) {
		_v1.setVisibility(_status);
		_v2.setVisibility(_status);
	}

	/**
	 * Returns the category key at a spinner position, or an empty string before _keys is filled;
	 * otherwise the index must be in range, or List.get throws.
	 */
	private String getKey(int _index) {
		String key = "";
		if (_keys != null && _keys.size() > 0) {
			key = _keys.get(_index);
		}
		return key;
	}

	/**
	 * True when the category key has at least one note; a null result from the DAO counts as none.
	 */
	private boolean isRecordExists(String key) {
		ArrayList<PadInformation> record = NotesDAO.getMicaNotesByCategory(key);
		return record != null && record.size() > 0;
	}

	@Override
	public void textChanged(String text, PadInformation note) {
		String dateFormat;
		DBHelper dbHelper = DBInitializer.getDbHelper();
		ContentValues values = new ContentValues();
		values.put("DESC_TX", text);
		values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
		long _mms = Calendar.getInstance().getTimeInMillis();
		dateFormat = StringUtil.formatDate(_mms);
		values.put("UPDATE_DT", StringUtil.formatDate(_mms));
		try {
			dbHelper.updateRowsWithArgs(
					"PAD_INFORMATION", values, "GUID_TX = ?", note.get_guid());
			Utils.updateLossTimeStamp(CachedInfo._lossId);
			if (GenericDAO.lossCreatedOnDevice()) {
				GenericDAO.updateLossChangedStatus("1");
			}
		} catch (Throwable ignored) {
		}
		// Refreshes the list for the spinner's current selection.
		setListAdapter(_selectedKey);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		}
		return false;
	}

	/**
	 * Navigates back first, then resets the cached notes index to 0.
	 */
	private void moveBack() {
		goBack();
		CachedInfo._lastSelectedNotesIndex = 0;
	}

	/**
	 * Priority: the quick menu if it was the last activity; else the activity popped from the
	 * workflow stack. A null entry or an empty stack leads to the loss list, and no stack at all
	 * leads to trip selection.
	 */
	private void goBack() {
		if (CachedInfo._lastActivity instanceof QuickmenuTabActivity) {
			Utils.changeActivity2(LossNotesActivity.this, QuickmenuTabActivity.class);
		} else {
			if (CachedInfo._prevWkFlowActivityStack != null) {

				if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
					Activity activity = CachedInfo._prevWkFlowActivityStack
							.pop();

					if (activity != null) {
						Utils.changeActivity2(LossNotesActivity.this,
								activity.getClass());
					} else {
						Utils.changeActivity2(LossNotesActivity.this,
								LossListActivity.class);
					}
				} else {
					Utils.changeActivity2(LossNotesActivity.this,
							LossListActivity.class);
				}

			} else {
				Utils.changeActivity2(LossNotesActivity.this,
						TripSelectActivity.class);
			}
		}
	}

}
