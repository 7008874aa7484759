package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.DryOutsideLogDetail;
import com.fenrotix.mitigation.ui.event.ReadingsUpdateHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * "Atmospheric Logs" tab of ReadingTabActivity: lists the logs of the drying chamber, then the
 * readings of the chosen log ("os" = the outside log). A reading is added or edited in the chamber
 * update dialog and saved in the background by ReadingsUpdateHandler, which calls back here.
 */
public class ReadingsActivity extends Activity {

	public String _id, _type;
	public EditText _eTemp, _eRh, _etMtrReading;
	public boolean _addMode = true;

	private String _chamberId;
	private String _dryLogDtlGuid;
	private TableLayout _tl;
	private Button _btnAdd;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.outsidereading);
		Bundle extras = (getParent() != null ? getParent().getIntent() : getIntent()).getExtras();
		if (extras != null) {
			_chamberId = extras.getString("chamberid");
			_type = extras.getString("log");
			_id = extras.getString("id");
		}
		if (StringUtil.isEmpty(_chamberId))
			_chamberId = CachedInfo._selectedDryingChamber;
		_tl = (TableLayout) findViewById(R.id.TableLayoutDryAreas);
		((CheckBox) findViewById(R.id.checkBox4)).setVisibility(View.GONE);
		_btnAdd = (Button) findViewById(R.id.button16);
		_btnAdd.setText("Add");
		_btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_addMode = true;
				showReadingDialog(null, null);
			}
		});
		// A reading needs a trip date to attach to.
		_btnAdd.setEnabled(!StringUtil.isEmpty(CachedInfo.globalReadingDate));
		showList();
	}

	/** The readings of the chosen log, or the chamber's logs when none is chosen yet. */
	public void showList() {
		if (StringUtil.isEmpty(_id)) {
			showChamberLogs();
		} else if ("os".equalsIgnoreCase(_type)) {
			showOutLogDetails(_id);
		} else {
			showLogDetails(_id);
		}
	}

	private void showChamberLogs() {
		_tl.removeAllViews();
		_btnAdd.setVisibility(View.GONE);
		// Opened from the trip manager no chamber is given: the logs of each chamber of the loss are listed.
		ArrayList<String> chambers = new ArrayList<String>();
		if (!StringUtil.isEmpty(_chamberId))
			chambers.add(_chamberId);
		else
			for (DryChamber dc : GenericDAO.getDryChamber("1"))
				chambers.add(dc.get_guid_tx());
		for (final String chamber : chambers)
		for (final DryLog log : GenericDAO.getDryChamberLogs(chamber, "1")) {
			TableRow row = addRow(log.get_log_nm(), log.get_log_cd());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_id = log.get_guid_tx();
					_type = log.get_log_cd();
					_chamberId = chamber;
					CachedInfo._selectedDryingChamber = chamber;
					showList();
				}
			});
		}
	}

	public void showLogDetails(String logGuid) {
		_tl.removeAllViews();
		_btnAdd.setVisibility(View.VISIBLE);
		addRow("Time", "Temp", "RH", "GPP", "GD");
		for (final DryLogDetail d : GenericDAO.getLogDetails(logGuid, "1")) {
			TableRow row = addRow(StringUtil.toString(d.get_log_dt_ts()), String.valueOf(d.get_log_det_temp()),
					String.valueOf(d.get_log_det_rh()), String.valueOf(d.get_log_det_gpp()),
					String.valueOf(d.get_log_det_gd()));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					_addMode = false;
					showReadingDialog(d.get_guid_tx(), d);
				}
			});
		}
	}

	public void showOutLogDetails(String logGuid) {
		_tl.removeAllViews();
		_btnAdd.setVisibility(View.VISIBLE);
		addRow("Time", "Temp", "RH", "GPP");
		for (DryOutsideLogDetail d : GenericDAO.getOsLogDetails(logGuid, "1")) {
			addRow(StringUtil.toString(d.get_log_dt_ts()), String.valueOf(d.get_log_det_temp()),
					String.valueOf(d.get_log_det_rh()), String.valueOf(d.get_log_det_gpp()));
		}
	}

	private TableRow addRow(String... cells) {
		TableRow row = new TableRow(this);
		for (String cell : cells) {
			TextView tv = new TextView(this);
			tv.setText(cell);
			tv.setPadding(8, 8, 8, 8);
			row.addView(tv);
		}
		_tl.addView(row);
		return row;
	}

	/** Shows the trip's reading state on the "Atmospheric Logs" tab (the third tab). */
	public void setButtonImage() {
		try {
			ViewGroup tab = (ViewGroup) ((TabActivity) getParent()).getTabHost().getTabWidget()
					.getChildTabViewAt(2);
			((ImageView) tab.getChildAt(0))
					.setImageResource(Utils.getPsychrometricTabImage(CachedInfo.globalReadingTrip));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void showReadingDialog(final String detailGuid, DryLogDetail d) {
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.drychamberupdatedialog);
		_eTemp = (EditText) dlg.findViewById(R.id.EditTextTemp);
		_eRh = (EditText) dlg.findViewById(R.id.EditTextRh);
		_etMtrReading = (EditText) dlg.findViewById(R.id.EditTextMtrRead);
		final EditText eNotes = (EditText) dlg.findViewById(R.id.EditTextNotes);
		((TextView) dlg.findViewById(R.id.textView1)).setText(_addMode ? "Add Readings" : "Edit Readings");
		if (d != null) {
			_eTemp.setText(String.valueOf(d.get_log_det_temp()));
			_eRh.setText(String.valueOf(d.get_log_det_rh()));
		}
		dlg.findViewById(R.id.ButtonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		dlg.findViewById(R.id.ButtonSave).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtil.isEmpty(_eTemp.getText().toString())) {
					Utils.showMessage1(ReadingsActivity.this, "Temperature is required");
					return;
				}
				if (StringUtil.isEmpty(_eRh.getText().toString())) {
					Utils.showMessage1(ReadingsActivity.this, "RH is required");
					return;
				}
				dlg.dismiss();
				_dryLogDtlGuid = detailGuid;
				// Out of the trip's time range a comment is required, as on the outside readings.
				String comment = Utils.getTripComments(CachedInfo.globalReadingDate);
				if (!Utils.isTimeInRange(CachedInfo.globalReadingDate) && StringUtil.isEmpty(comment))
					askComment(eNotes.getText().toString());
				else
					save(comment, eNotes.getText().toString());
			}
		});
		dlg.show();
	}

	private void askComment(final String notes) {
		final EditText et = new EditText(this);
		new AlertDialog.Builder(this).setMessage(GenericDAO.getAllowedTripRangeMessage()).setView(et)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (StringUtil.isEmpty(et.getText().toString()))
							Utils.showMessage1(ReadingsActivity.this, "Comments are required to save this record");
						else
							save(et.getText().toString(), notes);
					}
				}).setNegativeButton("Cancel", null).show();
	}

	private void save(String tripComments, String notes) {
		new ReadingsUpdateHandler(this, _eTemp.getText().toString(), _eRh.getText().toString(), notes,
				_etMtrReading.getText().toString(), tripComments, _dryLogDtlGuid, "").execute();
	}
}
