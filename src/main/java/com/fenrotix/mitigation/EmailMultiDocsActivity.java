/*
 * Lets the user pick signed work-authorization templates from a multi-select list and email them
 * to one address. onCreate loads the templates, fills the list with their names in the same order,
 * wires a select-all checkbox and prefills the recipient from the current loss. On Send, the input
 * is checked in turn for connectivity, a non-empty address, a valid address and at least one
 * selection. The checked templates' GUIDs are then joined with commas and handed to a
 * MailServiceHandler.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.WoAuthType;
import com.fenrotix.mitigation.ui.event.MailServiceHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.InetConnectionUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class EmailMultiDocsActivity extends Activity implements View.OnClickListener {

	private Button _btnSend, _btnCancel;
	/**
	 * Source of both the list labels and the GUIDs that are sent. List position i corresponds to
	 * element i.
	 */
	private ArrayList<WoAuthType> _alWoTemp;
	private ListView _lvDocs;
	private CheckBox _cbSelAll;
	private EditText _etBody, _etTo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emailmulti);

		_btnSend = (Button) findViewById(R.id.emailsendbutton);
		_btnCancel = (Button) findViewById(R.id.closebutton);
		_btnSend.setOnClickListener(this);
		_btnCancel.setOnClickListener(this);

		_lvDocs = (ListView) findViewById(R.id.listView1);
		// Must be loaded before setListData(), which builds the adapter from it.
		_alWoTemp = GenericDAO.getSignedTemplates();
		setListData();
		_cbSelAll = (CheckBox) findViewById(R.id.checkBox1);
		_cbSelAll
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						selectAll(isChecked);
					}
				});

		_etBody = (EditText) findViewById(R.id.emailtextedt);
		_etTo = (EditText) findViewById(R.id.emailaddressedt);

		// The recipient field is prefilled only when the loss lookup returns a loss.
		Loss _wo = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		if (_wo != null) {
			_etTo.setText(StringUtil.toString(_wo.getEmailTx()));
		}

	}

	/**
	 * Applies the checkbox state to every row, so unchecking it clears all selections, including
	 * ones made by hand.
	 */
	private void selectAll(boolean isChecked) {
		int count = _lvDocs.getCount();
		for (int i = 0; i < count; i++)
			_lvDocs.setItemChecked(i, isChecked);
	}

	@Override
	public void onClick(View v) {

		// Cancel restores the export tab as the quick-menu index before closing.
		if (v == _btnCancel) {
			Utils.setKeyValue("QUICKMENUINDEX",
					String.valueOf(CachedInfo._exportTabActivity));
			finish();
		} else {
			if (!InetConnectionUtils.isInetConnectionAvailable(this)) {
				Utils.showToast(this, "Internet connection is not available");
				return;
			} else if (StringUtil.isEmpty(_etTo.getText().toString())) {
				Utils.showToast(this, "Please enter an email address");
				return;
			} else if (!StringUtil.isEmailValid(_etTo.getText().toString())) {
				Utils.showToast(this, "Please enter a valid email address");
				return;
			} else {
				String selWoAuthIds = getWorkAuthIds();
				if (StringUtil.isEmpty(selWoAuthIds)) {
					Utils.showToast(this, "None selected");
					return;
				}
				MailServiceHandler sh = new MailServiceHandler(this,
						_etTo.getText().toString(),
						StringUtil.toString("All work auth forms"),
						StringUtil.toString(_etBody.getText().toString()),
						selWoAuthIds, StringUtil.toString(""),
						StringUtil.toString(""));
				sh.execute("");
			}

		}

	}

	/**
	 * Walks the templates alongside the list positions and appends each checked GUID plus a comma.
	 * Example: with three templates and rows 0 and 2 checked, this builds "g0,g2," and trims it to
	 * "g0,g2". With nothing checked, deleting at index -1 throws and is caught. The empty string
	 * then returned makes onClick show "None selected".
	 */
	private String getWorkAuthIds() {
		StringBuilder brSelIds = new StringBuilder();

		int count = 0;
		for (WoAuthType temp : _alWoTemp) {
			if (_lvDocs.isItemChecked(count)) {
				brSelIds.append(temp._guid_tx);
				brSelIds.append(",");
			}
			count = count + 1;
		}

		// Drop the trailing separator
		try {
			brSelIds.deleteCharAt(brSelIds.length() - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brSelIds.toString();
	}

	private void setListData() {
		String[] woTempNames = new String[_alWoTemp.size()];
		for (int i = 0; i < woTempNames.length; i++) {
			woTempNames[i] = _alWoTemp.get(i)._wo_name;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_checked, woTempNames);
		_lvDocs.setAdapter(adapter);
		// Multiple-choice mode is what lets isItemChecked and setItemChecked track each row.
		_lvDocs.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
}
