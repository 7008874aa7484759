/*
 * Lists preset text items numbered from 1, appends the tapped one to an EditText after a space,
 * then closes. The views are looked up lazily through two getters that cache them, so initialize
 * and attachListener work in either order. When the dialog opens, the soft keyboard is closed for
 * both the dialog and the activity.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class MacroItemsDialog extends Dialog {
	private IPopupForListItems _parent;
	private String[] _items;
	private ListView _lvMacroItems;
	private Activity _activity;
	/**
	 * Map keys that tie each row's number and text to txtNo and txtNotes in macroitems_row.
	 */
	public static final String FIRST_COLUMN = "First";
	public static final String SECOND_COLUMN = "Second";
	private ArrayList<HashMap<String, String>> list;
	private EditText _editText;
	private Button _btnClose;

	IPopupForListItems Parent() {
		return _parent;
	}

	public MacroItemsDialog(Context context, IPopupForListItems parent,
			String[] items, EditText editText) {
		super(context);
		// The context must be an Activity or this cast throws.
		_activity = (Activity)context;
		_parent = parent;
		_items = items;
		_editText = editText;
		this.setTitle(Parent().PopupHeaderCaption());
		this.setContentView(R.layout.dlg_macroitems);
		initialize();
		attachListener();
		Utils.closeSoftKeyBoard(this,_editText);
		Utils.closeSoftKeyBoard(_activity,_editText);
	}

	private String[] Items() {
		return _items;
	}

	private void attachListener() {
		MacroItemsControl().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Example: with text "Note" and items {"Dry", "Wet"}, tapping position 1
						// gives "Note Wet"; an empty field gets " Wet" with a leading space.
						_editText.setText(_editText.getText().toString() + " "
								+ Items()[position]);
						closeDialog();
					}
				});
		DialogCloseControl().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
	}

	protected void closeDialog() {
		this.dismiss();
		// Dismisses first, then cancels; cancel also fires any cancel listener, which dismiss
		// alone does not.
		this.cancel();
	}

	private void initialize() {
        DialogCloseControl();
		MacroItemsControl();
		populateList();
	}

	 private Button DialogCloseControl() {
	        if (_btnClose == null) {
	            _btnClose = (Button) findViewById(R.id.btnCancel);
	        }
	        return _btnClose;
	 }

	private void populateList() {
		list = new ArrayList<HashMap<String, String>>();
		String[] items = Items();
		// Numbering starts at 1 while positions start at 0, so {"Dry", "Wet"} gives rows reading 1
		// Dry and 2 Wet. An empty array gives an empty list.
		int idx = 1;
		for (String item : items) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put(FIRST_COLUMN, String.valueOf(idx));
			row.put(SECOND_COLUMN, item);
			list.add(row);
			idx = idx + 1;
		}
		SimpleAdapter adapter = new SimpleAdapter(_activity, list,
				R.layout.macroitems_row, new String[] { FIRST_COLUMN,
						SECOND_COLUMN }, new int[] { R.id.txtNo, R.id.txtNotes });

		MacroItemsControl().setAdapter(adapter);
	}

	private ListView MacroItemsControl() {
		if (_lvMacroItems == null) {
			_lvMacroItems = (ListView) findViewById(R.id.lvmacroitems);
		}
		return _lvMacroItems;
	}
}
