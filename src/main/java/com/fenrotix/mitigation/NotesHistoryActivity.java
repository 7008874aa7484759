/*
 * Shows the notes stored in PAD_INFORMATION for the key passed in the starting intent as a
 * two-line list of date and text, and lets the user edit or deactivate one. A tap on a row stores
 * its position in _selectedPos and its decoded text in _text. The options dialog then opens
 * NotesPopupDialog for editing or a confirmation for deletion, and both act on alPadInfo at
 * _selectedPos. A saved edit returns through textChanged, which updates the row, queues an export
 * record or flags the loss as changed, and rebuilds the list.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.fenrotix.mitigation.beans.PadInformation;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.NotesPopupDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class NotesHistoryActivity extends Activity implements
		NotesPopupDialog.OnTextChangedListener {
	/**
	 * Targets for the Next and Close buttons; while null, Next goes to PricingTabActivity and
	 * Close to PicCategorySelectActivity.
	 */
	private Class _nextClass;
	private Class _prevClass;
	/**
	 * Key handed to GenericDAO.getPadInformation to select the notes shown; when empty, onCreate
	 * leaves the screen without setting a layout.
	 */
	private String _key;
	private SimpleAdapter notesHistory;
	private ListView _lShowNotesHistory;
	private ImageButton _btnNext, _btnHome, _btnClose, _btnWkFlow;
	/**
	 * Scratch text: during buildNotesList it holds each row's display text, and after a tap it
	 * holds the selected note's text that the Edit option hands to the popup.
	 */
	private String _text;
	/**
	 * Notes from the latest buildNotesList in list order, so a list position indexes straight into
	 * it; it is replaced on every rebuild.
	 */
	ArrayList<PadInformation> alPadInfo;
	public String _dlGuid;
	private ArrayList<WorkGroupItems> _alWgItems;
	/**
	 * Position of the last tapped row; getDialogValue, textChanged and deleteNotes all read
	 * alPadInfo at this index.
	 */
	private int _selectedPos;
	EditText _etNotes;
	public String _areaGuid;
	public String _areaName;
	public String _areaType;
	/**
	 * When non-empty, the Back key passes these area and chamber fields on to LossNotesActivity so
	 * it gets the same context back.
	 */
	public String _fromScreen;
	private String _chamberGuid;
	private String _chamberIdNb;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The key is read in its own try, so a missing extras bundle leaves _key null and the
		// redirect below runs instead of the create failing.
		try {
			_key = getIntent().getExtras().getString("key");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// Each extra stays null if the bundle is missing; this second try catches that without
		// touching _key.
		try {
			_dlGuid = getIntent().getExtras().getString("levelGuid");
			_areaGuid = getIntent().getExtras().getString("areaGuid"); // guid
			_areaName = getIntent().getExtras().getString("areaName");
			_areaType = getIntent().getExtras().getString("areaType");
			_fromScreen = getIntent().getExtras().getString("fromScreen");
			_chamberGuid = getIntent().getExtras().getString("chamberid");
			_chamberIdNb = getIntent().getExtras().getString("chamberidnb");
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		if (StringUtil.isEmpty(_key)) {
			Utils.changeActivity(this, PicCategorySelectActivity.class);
		} else {
			setContentView(R.layout.noteshistory);
			setTitle(CachedInfo._lossName);
			Utils.scrollTitle(this);
			_lShowNotesHistory = (ListView) findViewById(R.id.ListNotesHistory);

			GenericDAO.getNoteMacro("LOSS_LOSSNOTE");
			// buildNotesList needs _lShowNotesHistory, so it must run after the findViewById
			// above.
			buildNotesList();

			_btnNext = (ImageButton) findViewById(R.id.Button01);

			_btnNext.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (_nextClass == null)
						Utils.changeActivity(NotesHistoryActivity.this,
								PricingTabActivity.class);
					else
						Utils.changeActivity(NotesHistoryActivity.this,
								_nextClass);
				}
			});

			_btnWkFlow = (ImageButton) findViewById(R.id.Button02);

			_btnWkFlow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					new WorkflowDialog(NotesHistoryActivity.this).show();
				}
			});

			_btnClose = (ImageButton) findViewById(R.id.ButtonClose);
			_btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (_prevClass == null)
						Utils.changeActivity(NotesHistoryActivity.this,
								PicCategorySelectActivity.class);
					else
						Utils.changeActivity(NotesHistoryActivity.this,
								_prevClass);
				}
			});

			_btnHome = (ImageButton) findViewById(R.id.ButtonHome);
			_btnHome.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Utils.changeActivity(NotesHistoryActivity.this,
							HomeDrawerActivity.class);
				}
			});
		}
	}

	/**
	 * Writes text as the selected note's description with a raw UPDATE bound to the note's GUID,
	 * then either queues an export record or marks the loss as changed, depending on
	 * GenericDAO.lossCreatedOnDevice. Example: the text it's is stored as the literal 'it''s'.
	 */
	public void getDialogValue(String text) {
		PadInformation padInfo = alPadInfo.get(_selectedPos);
		StringBuilder deletequery = new StringBuilder();
		// single quotes are doubled so the text stays inside the SQL literal
		deletequery.append("UPDATE PAD_INFORMATION")
				.append(" SET DESC_TX='" + String.valueOf(text).replace("'", "''") + "'")
				.append(" WHERE GUID_TX=?");
		String sql = deletequery.toString();
		DBHelper mDbHelper = DBInitializer.getDbHelper();
		try {
			mDbHelper.tryExecuteWithArgs(sql, padInfo.get_guidTx());
			ContentValues cv = new ContentValues();
			cv.put("GUID_TX", padInfo.get_guidTx());
			cv.put("PARENT_ID_NB", padInfo.get_parenIdNb());
			cv.put("NM", padInfo.get_nm());
			cv.put("DESC_TX", text);
			cv.put("TYPE", padInfo.get_type());
			cv.put("CREATION_USER_ID", padInfo.get_creationUserId());
			cv.put("CREATION_DT", padInfo.get_creationDt());
			cv.put("ACTIVE", "1");
			cv.put("SENDTOXACT", "true");
			if (!GenericDAO.lossCreatedOnDevice())
				createPadInfoExportTabRecord(cv);
			else {
				GenericDAO.updateLossChangedStatus("1");
			}
			URLDecoder.decode(text, Constants.DEFAULT_ENCODING);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Runs even when the update failed, because the catch above only logs errors, so the
		// list always shows what the database holds.
		buildNotesList();
	}

	/**
	 * Wraps one PAD_INFORMATION row in the export XML header and footer from StringUtil and stores
	 * it with GenericDAO.storeInExportTab. Only the eight mapped columns go into the record; other
	 * keys in cv, such as UPDATE_USER_ID or SENDTOXACT, are left out.
	 */
	private void createPadInfoExportTabRecord(ContentValues cv) {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtil.getExportXmlHeaderPart("LOSS", "Guid_tx",
				"PAD_INFORMATION", "Guid_tx", "PARENT_ID_NB", "PARENT_ID_NB",
				"Guid_Tx", ""));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("GUID_TX", StringUtil.toString(cv.get("GUID_TX")));
		map.put("PARENT_ID_NB", StringUtil.toString(cv.get("PARENT_ID_NB")));
		map.put("NM", StringUtil.toString(cv.get("NM")));
		// A non-empty description has each plus sign replaced by %20, so a+b is exported as a%20b;
		// an empty one is exported as an empty string.
		if (!StringUtil.isEmpty(cv.get("DESC_TX").toString())) {
			String convertedtext = cv.get("DESC_TX").toString();
			try {
				// The plus is escaped because replaceAll takes a regular expression, where + is a
				// quantifier.
				String replaced = "\\+";
				String with = "%20";
				convertedtext = convertedtext.replaceAll(replaced, with);
			} catch (Throwable t) {
			}
			map.put("DESC_TX", convertedtext);
		} else
			map.put("DESC_TX", "");
		map.put("TYPE", StringUtil.toString(cv.get("TYPE")));
		map.put("CREATION_USER_ID",
				StringUtil.toString(cv.get("CREATION_USER_ID")));
		map.put("CREATION_DT", StringUtil.toString(cv.get("CREATION_DT")));
		map.put("ACTIVE", StringUtil.toString(cv.get("ACTIVE")));

		StringUtil.appendToStringBuffer(map, sb);
		sb.append(StringUtil.getExportXmlFooterPart());
		GenericDAO.storeInExportTab(sb.toString());
	}

	/**
	 * Reloads the notes for _key and binds row1 to the date view and row2 to the note view. It
	 * also replaces alPadInfo and the click listener together, so list positions always match the
	 * current notes.
	 */
	private void buildNotesList() {
		String[] keys = new String[] { "row1", "row2" };
		int[] ids = new int[] { R.id.TextViewdate, R.id.TextViewnotes };
		ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();

		alPadInfo = GenericDAO.getPadInformation(_key);
		for (PadInformation log : alPadInfo) {
			HashMap<String, String> myMap = new HashMap<String, String>();
			// Dashes become slashes and the T before the time becomes a space before
			// parseStringDate reads the creation date.
			myMap.put(
					keys[0],
					StringUtil.formatDateInDoDigitYears(StringUtil
							.parseStringDate(log.get_creationDt()
									.replaceAll("-", "/").replaceAll("T", " "))));
			// Display text turns plus signs into spaces and &lt; and &gt; into angle brackets, so
			// a+b&lt;c is shown as a b<c.
			try {
				String token = "\\+";
				String replaceWith = " ";
				_text = log.get_descTx();
				_text = _text.replaceAll(token, replaceWith);
				_text = _text.replaceAll("&lt;", "<");
				_text = _text.replaceAll("&gt;", ">");
			} catch (Throwable t) {
				t.printStackTrace();
			}
			myMap.put(keys[1], _text);
			myList.add(myMap);
		}
		notesHistory = new SimpleAdapter(this, myList,
				R.layout.notes_history_twoline_row, keys, ids);
		_lShowNotesHistory.setAdapter(notesHistory);

		_lShowNotesHistory
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							final View view, int pos, long id) {
						// Stored before any dialog opens, because the Edit, Delete and save
						// callbacks run later and look the note up by this position.
						_selectedPos = pos;
						final PadInformation info = alPadInfo.get(_selectedPos);
						_text = info.get_descTx();
						// Turns %20 and %26 back into a space and an ampersand, and &lt; and &gt;
						// back into angle brackets, before the text goes to the editor.
						_text = _text.replaceAll("%20", " ");
						_text = _text.replaceAll("%26", "&");
						_text = _text.replaceAll("&lt;", "<");
						_text = _text.replaceAll("&gt;", ">");
						showOptionsDialog();

					}
				});
	}

	/**
	 * Item 0 is Edit and item 1 is Delete, matching the order of items.
	 */
	private void showOptionsDialog() {
		final CharSequence[] items = { "Edit", "Delete" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					String notes = _text;
					// The popup opens with the decoded text of the selected note.
					NotesPopupDialog notesPopup = new NotesPopupDialog(
							NotesHistoryActivity.this, NotesHistoryActivity.this,notes);
					notesPopup.show();
					break;
				case 1:
					showDeleteConfirmationDialog();
					break;
				}
			}

		});
		builder.show();
	}

	/**
	 * Only Yes deactivates the note; No just closes the dialog.
	 */
	private void showDeleteConfirmationDialog() {
		AlertDialog.Builder confrmAlert = new AlertDialog.Builder(this);
		confrmAlert.setMessage(Messages.DEL_LOSS_NOTES);
		confrmAlert.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteNotes();
						// Rebuilt so the list and alPadInfo reflect the database after the update.
						buildNotesList();
					}
				});
		confrmAlert.setNegativeButton("No", null);
		confrmAlert.show();
	}

	/**
	 * Soft delete: the row stays in PAD_INFORMATION with ACTIVE set to '0', and its GUID is bound
	 * as a query argument.
	 */
	private void deleteNotes() {
		PadInformation pad_info = alPadInfo.get(_selectedPos);
		String guid = pad_info.get_guidTx();
		DBHelper dbHelper = null;
		String sql = "UPDATE PAD_INFORMATION SET ACTIVE='0' WHERE GUID_TX=?";
		try {
			dbHelper = DBInitializer.getDbHelper();
			dbHelper.tryExecuteWithArgs(sql, guid);
		} catch (Throwable t) {
		}

	}

	/**
	 * Back with a non-empty _fromScreen starts LossNotesActivity with log os, the GUID from
	 * getOutsideGuid("O") and every area and chamber extra read in onCreate, then finishes;
	 * otherwise it uses Utils.changeActivity. Back returns true to consume the event, and other
	 * keys return false without calling the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!StringUtil.isEmpty(_fromScreen)) {
				Intent intent = new Intent(this, LossNotesActivity.class);
				intent.putExtra("log", "os");
				intent.putExtra("id", GenericDAO.getOutsideGuid("O"));
				intent.putExtra("levelGuid", _dlGuid);
				intent.putExtra("areaGuid", _areaGuid);
				intent.putExtra("areaName", _areaName);
				intent.putExtra("areaType", _areaType);
				intent.putExtra("fromScreen", _fromScreen);
				intent.putExtra("chamberid", _chamberGuid);
				intent.putExtra("chamberidnb", _chamberIdNb);
				startActivity(intent);
				finish();
			} else
				Utils.changeActivity(this, LossNotesActivity.class);

			return true;
		}
		return false;
	}

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Save callback from the popup: updates DESC_TX, UPDATE_USER_ID from
	 * SupervisorInfo.supervisor_id and UPDATE_DT formatted from the current time, matching the row
	 * by GUID.
	 */
	@Override
	public void textChanged(String text) {
		PadInformation padInfo = alPadInfo.get(_selectedPos);

		DBHelper mDbHelper = DBInitializer.getDbHelper();

		ContentValues cv = new ContentValues();
		cv.put("DESC_TX", text);
		cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
		long ml = Calendar.getInstance().getTimeInMillis();
		StringUtil.formatDate(ml);
		cv.put("UPDATE_DT", StringUtil.formatDate(ml));

		try {
			mDbHelper.updateRowsWithArgs("PAD_INFORMATION", cv,
					"GUID_TX=?", padInfo.get_guidTx());
			// The export values come from the note as loaded, with only the description replaced
			// by the new text.
			ContentValues cv1 = new ContentValues();
			cv1.put("GUID_TX", padInfo.get_guidTx());
			cv1.put("PARENT_ID_NB", padInfo.get_parenIdNb());
			cv1.put("NM", padInfo.get_nm());
			cv1.put("DESC_TX", text);
			cv1.put("TYPE", padInfo.get_type());
			cv1.put("CREATION_USER_ID", padInfo.get_creationUserId());
			cv1.put("CREATION_DT", padInfo.get_creationDt());
			cv1.put("UPDATE_USER_ID", padInfo.get_creationUserId());
			cv1.put("ACTIVE", "1");
			// An export record is queued for losses not created on the device; a loss created
			// on the device is flagged as changed.
			if (!GenericDAO.lossCreatedOnDevice()) {
				createPadInfoExportTabRecord(cv1);
			} else {
				GenericDAO.updateLossChangedStatus("1");
			}

		} catch (Throwable e) {
			e.printStackTrace();
			// On any failure the user sees a toast, and the list below is still rebuilt from the
			// database.
			Toast.makeText(this, "The note could not be saved.",
					Toast.LENGTH_SHORT).show();
		}

		buildNotesList();
		
	}

	/**
	 * This overload has an empty body, so calls to it change nothing.
	 */
	public void textChanged(ContentValues cv, String str, String str5,
			DBHelper helper, String str7, int expan, int group,
			String inc_noteVal) {
	}
}
