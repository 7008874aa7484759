/*
 * Shows a notes screen for one photo and saves the typed note onto that photo's LOSSPIC row.
 * onCreate reads the orientation, file path and photo GUID from the intent extras, locks the
 * screen orientation, loads the layout, then looks up the views and wires their listeners. Save
 * writes the note and closes the screen, Cancel and Back close it without saving, and Clear
 * empties the text. A speech recognition result, returned through onActivityResult, replaces the
 * text in the notes field.
 */
package com.fenrotix.mitigation.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class CameraNotesActivity extends Activity {

	private EditText _etNotes;
	private Button _btnSave;
	private Button _btnCancel;
	private Button _btnClear;
	private ImageView _imgSpToText;
	int parentOrientation = 0;
	String filePath = "";
	String lastGuid = "";
	String clasName = "com.fenrotix.mitigation.camera.CustomCameraActivity";
	protected static final int RESULT_SPEECH = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If the extras bundle is missing, this line throws and the empty catch swallows it.
			// No orientation is requested, and filePath stays "", so Save later closes the screen
			// without writing anything.
			parentOrientation = getIntent().getExtras().getInt("ori");
			filePath = getIntent().getExtras().getString("path");
			lastGuid = getIntent().getExtras().getString("lastguid");
			// Only the value 1 locks portrait; any other value, including the default 0, locks
			// landscape.
			if (parentOrientation == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} catch (Exception e) {
		}
		// The layout must be set before initialize(), because its findViewById calls need the
		// inflated views.
		setContentView(R.layout.dialog_picnotes);
		initialize();
		attachListener();
	}

	private void attachListener() {
		_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateNote(_etNotes.getText().toString());
			}
		});
		_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_etNotes.setText("");
			}
		});
		_imgSpToText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Fire an intent to start the speech recognition activity.
	 */
	public void startVoiceRecognitionActivity() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
		try {
			// onActivityResult does not check this request code, so any OK result that carries
			// data is read as speech results.
			startActivityForResult(intent, RESULT_SPEECH);
		} catch (ActivityNotFoundException a) {
			Toast t = Toast.makeText(getApplicationContext(),
					"Opps! Your device doesn't support Speech to Text", Toast.LENGTH_SHORT);
			t.show();
		}
	}

	private void updateNote(String note) {
		// With an empty path, no update runs, but the screen still finishes.
		if (!StringUtil.isEmpty(filePath)) {

			String sql_updatepic = "UPDATE LOSSPIC set NOTE=? WHERE GUID_TX=?";
			// Database errors are reported, and the screen stays open so the note is not lost.
			try {
				// The arguments are bound by position, so the note fills NOTE and lastGuid fills
				// GUID_TX.
				DBInitializer.getDbHelper().tryExecuteWithArgs(sql_updatepic,
						note, lastGuid);
			} catch (Throwable t) {
				Toast.makeText(getApplicationContext(),
						"Note could not be saved", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		finish();
	}

	private void initialize() {
		_etNotes = (EditText) findViewById(R.id.editPicNotes);
		_btnSave = (Button) findViewById(R.id.btn_picdlg_save);
		_btnSave.setVisibility(View.VISIBLE);
		_btnCancel = (Button) findViewById(R.id.btn_picdlg_cancel);
		_btnCancel.setVisibility(View.VISIBLE);
		_btnClear = (Button) findViewById(R.id.btn_picdlg_clear);
		_btnClear.setVisibility(View.VISIBLE);
		_imgSpToText = (ImageView) findViewById(R.id.imgSpToText);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without saving. Any other key returns false, which reports it as
		// not handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			ArrayList<String> text = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the first entry of the returned result list is used, and it overwrites whatever
			// text was already in the field.
			_etNotes.setText(text.get(0));
		}
	}
}
