/*
 * Lets the user write a note for the loss in CachedInfo._lossId, with a title and type key taken
 * from the intent extras "name" and "_keys". Note macros loaded from GenericDAO fill a hidden list
 * panel; tapping a row appends its text to the note. The add button calls saveNotes, which builds
 * a PAD_INFORMATION row in createPadInfo and records failure in _saveFailed. onClick reads that
 * flag to decide whether to close.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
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

import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class EditnotesActivity extends Activity implements View.OnClickListener {

	private Button btn_macros;
	private Button btn_add;
	private LinearLayout _lnrMacro;
	private ImageButton _ibMacroClose, _btnback;
	private ListView _lvMacro;

	private EditText _etNewNotes;
	private Spinner spn_cat;

	/**
	 * Null or empty hides the macros button, and the list adapter is then never set.
	 */
	private String[] _ntsMacroData;
	private String _keyGuid, _name;
	private ArrayList<String> _keys;
	private String[] items;
	private String _selectedKey;
	private CheckBox _cbSendToXa, _cbPublic;
	private TextView header;
	private TableRow _trCbPanel;
	private ArrayList<WorkGroupItems> _alWgItems;
	/**
	 * Set by createPadInfo, reported by saveNotes, and checked in onClick before closing.
	 */
	private boolean _saveFailed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notespad_edit);
		
		// If there are no extras, getExtras returns null and the throw is caught, leaving _keyGuid
		// and _name null for the header and the saved row.
		try {
			_keyGuid = getIntent().getExtras().getString("_keys");
			_name=getIntent().getExtras().getString("name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		_ntsMacroData = GenericDAO.getNoteMacro("LOSS_LOSSNOTE");
		// Must run before loadMacro, since it binds _lvMacro.
		initialize();
		
		if(_ntsMacroData!=null && _ntsMacroData.length>0)
			loadMacro();
		attachListener();
	}	

	private void initialize() {

		_lnrMacro = (LinearLayout) findViewById(R.id.lnrMacro);
		// Stays hidden until the macros button is pressed.
		_lnrMacro.setVisibility(View.GONE);
		_ibMacroClose = (ImageButton) findViewById(R.id.macroclose);
		_ibMacroClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_lnrMacro.setVisibility(View.GONE);
			}
		});

		_lvMacro = (ListView) findViewById(R.id.lvmacro);

		_btnback = (ImageButton) findViewById(R.id.back);
		_btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveBack();
			}
		});
		btn_add = (Button) findViewById(R.id.btnadd);
		_etNewNotes = (EditText) findViewById(R.id.editText9);

		spn_cat = (Spinner) findViewById(R.id.catspin);
		_trCbPanel = (TableRow) findViewById(R.id._trCbPanel1);

		_cbSendToXa = (CheckBox) findViewById(R.id.checkBoxSendToXact);
		_cbPublic = (CheckBox) findViewById(R.id.checkBoxPublic);
		btn_macros = (Button) findViewById(R.id.btnmacros);
		header = (TextView) findViewById(R.id.textView27);
		header.setText(_name);

		setMacroButtonVisibility();
		
		// INVISIBLE rather than GONE, so the checkbox keeps its space in the layout.
		if (GenericDAO.isXaLoss(CachedInfo._lossId))
			_cbSendToXa.setVisibility(View.VISIBLE);
		else
			_cbSendToXa.setVisibility(View.INVISIBLE);

	}

	private void loadMacro() {
		IconicAdapter ia = new IconicAdapter(_ntsMacroData);
		_lvMacro.setAdapter(ia);
	}

	private void showPickList() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(_ntsMacroData, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Appends after a space: "Dry" plus the macro "wall wet" gives "Dry wall wet"; an
				// empty note becomes " wall wet".
				_etNewNotes.setText(_etNewNotes.getText() + " "+ _ntsMacroData[item]);

			}
		});
		AlertDialog alert = builder.create();
		alert.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;
		alert.show();

	}

	private void attachListener() {
		btn_add.setOnClickListener(this);
		btn_macros.setOnClickListener(this);

		spn_cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The spinner position indexes straight into _keys.
				String noteCat = _keys.get(position);
				_selectedKey = noteCat;
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}

	private void setMacroButtonVisibility() {
		if (_ntsMacroData != null && _ntsMacroData.length > 0) 
			btn_macros.setVisibility(View.VISIBLE);
		else 
			btn_macros.setVisibility(View.GONE);
	}

	protected void saveNotes() {
		_saveFailed = false;
		// For empty text nothing is written and _saveFailed stays false, so onClick still closes
		// the screen after the message.
		if (StringUtil.isEmpty(_etNewNotes.getText().toString())) {
			Utils.showSuccessMessage(this, "Please write some notes");
		} else {
			createPadInfo();
			if (_saveFailed)
				Utils.showSuccessMessage(this, "Notes could not be saved");
			else
				Utils.showMessage2(this, " Notes saved");
		}
	}

	/**
	 * Returns "" when _keys is null or empty.
	 */
	private String getKey(int ind) {
		String key = "";
		if (null != _keys && _keys.size() > 0)
			key = _keys.get(ind);
		return key;
	}

	private void createPadInfo() {
		String guid = StringUtil.getGuid();
		this.getKey(spn_cat.getSelectedItemPosition());
		String desc = _etNewNotes.getText().toString();
		ContentValues cValShellNotes = new ContentValues();
		cValShellNotes.put("DIRTY", 1);
		cValShellNotes.put("GUID_TX", guid);
		cValShellNotes.put("PARENT_ID_NB", CachedInfo._lossId);
		cValShellNotes.put("NM", _name);
		cValShellNotes.put("DESC_TX", desc);
		// The type comes from the intent's "_keys" extra, not from the spinner.
		cValShellNotes.put("TYPE", _keyGuid);
		cValShellNotes.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		// Every slash in the current date string becomes a dash, e.g. "a/b/c" gives "a-b-c".
		cValShellNotes.put("CREATION_DT", StringUtil.getCurrentDate().replaceAll("/", "-"));
		cValShellNotes.put("ACTIVE", "1");
		

		// Stored as the strings "true" or "false", not as a number.
		if (_cbSendToXa.isChecked())
			cValShellNotes.put("SENDTOXACT", "true");
		else
			cValShellNotes.put("SENDTOXACT", "false");

		// "PB" when public is checked, otherwise "PV".
		if (_cbPublic.isChecked())
			cValShellNotes.put("VISIBILITY_CD", "PB");
		else
			cValShellNotes.put("VISIBILITY_CD", "PV");
		DBHelper dBHelper = DBInitializer.getDbHelper();
		// Timestamp and changed status are updated only after the insert succeeds. Any Throwable
		// is caught; a failed insert is recorded so saveNotes reports it.
		_saveFailed = true;
		try {
			dBHelper.insertRow("PAD_INFORMATION", cValShellNotes);
			_saveFailed = false;
			// _saveFailed is already cleared here, so a Throwable from these follow-up calls still
			// reports the note as saved.
			Utils.updateLossTimeStamp(CachedInfo._lossId);
			if (GenericDAO.lossCreatedOnDevice())
				GenericDAO.updateLossChangedStatus("1");
		} catch (Throwable e) {

		}
	}

	private String getCurrentDate() {
		return StringUtil.getCreationOrUpdateDt();
	}

	class IconicAdapter extends ArrayAdapter {
		String[] _data;

		IconicAdapter(String[] data) {
			super(EditnotesActivity.this, R.layout.macronoteow, data);
			_data = data;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call, and each gets its own click listener bound to
			// this position.
			View row = getLayoutInflater().inflate(R.layout.macronoteow, parent, false);

			TextView label = (TextView) row.findViewById(R.id.label);
			TextView macro = (TextView) row.findViewById(R.id.macro);
			ImageView picture = (ImageView) row.findViewById(R.id.imageView1);
			ImageView deletebtn = (ImageView) row.findViewById(R.id.imageView38);
			deletebtn.setVisibility(View.VISIBLE);

			macro.setText(_data[position]);

			// Tapping a row appends its macro with a leading space and hides the panel again.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					_etNewNotes.setText(_etNewNotes.getText() + " "+ _data[position]);
					_lnrMacro.setVisibility(View.GONE);

				}
			});

			return (row);

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity and consumes the key.
			moveBack();
			return true;
		}
		return false;
	}
	
	private void moveBack() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// The screen finishes only when _saveFailed is false after saveNotes, which covers a
		// successful insert and the empty-text case.
		if (v == btn_add) {
			saveNotes();
			if (!_saveFailed)
				moveBack();
		}

		// Reveals the macro panel, which the close button or a row tap hides again.
		if (v == btn_macros) {
			_lnrMacro.setVisibility(View.VISIBLE);
		}

	}

}
