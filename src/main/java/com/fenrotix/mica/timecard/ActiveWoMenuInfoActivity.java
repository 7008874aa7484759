/*
 * Shows one of three tables of work order details, chosen by the "ActiveMenuId" extra, and fills
 * its text views from string extras sent by ActiveWoMenuActivity. All tables start hidden and
 * handleMenuInfo makes one visible: 0 for loss notes, 1 for work order info, 4 for driving
 * directions; any other id leaves the screen without a table. Back returns to ActiveWoMenuActivity
 * with the work order id so that screen can reload its record.
 */
package com.fenrotix.mica.timecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenrotix.mica.timecard.utils.CachedInfo;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

public class ActiveWoMenuInfoActivity extends Activity {

	private TableLayout _tblWoinfo;
	private TableLayout _tblLossNotes;
	private TableLayout _tblDDirections;

	private TextView _txtWoname;
	private TextView _txtCat;
	private TextView _txtOwname;
	private TextView _txtOadd;
	private TextView _txtPh;
	private TextView _txtLoss;
	private TextView _txtDrNotes;
	private TextView _txtlnotes;
	private ImageButton _imgBtnHome;
	public String _woName;
	public String _woCat;
	public String _oName;
	public String _address;
	public String _ph;
	public String _lossNm;
	public String _woId;
	public String _drNotes;
	public String _lossNotes;
	public int menuinfoId;

	/** Called when the activity is first created. */

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activewomenuinfo);
		_tblWoinfo = (TableLayout) findViewById(R.id.TableLayout01);
		_tblDDirections = (TableLayout) findViewById(R.id.TableLayout03);
		_tblLossNotes = (TableLayout) findViewById(R.id.TableLayout04);

		// Hiding all three first means an unknown id shows no table at all.
		_tblWoinfo.setVisibility(View.GONE);
		_tblLossNotes.setVisibility(View.GONE);
		_tblDDirections.setVisibility(View.GONE);

		_txtWoname = (TextView) findViewById(R.id.txtwname);
		_txtCat = (TextView) findViewById(R.id.txttcat);
		_txtOwname = (TextView) findViewById(R.id.txtowname);
		_txtOadd = (TextView) findViewById(R.id.txtowaddress);
		_txtPh = (TextView) findViewById(R.id.txtph);
		_txtLoss = (TextView) findViewById(R.id.txtloss);
		_txtDrNotes = (TextView) findViewById(R.id.txtdrnotes);
		_txtlnotes = (TextView) findViewById(R.id.txtlossnotes);

		_imgBtnHome = (ImageButton) findViewById(R.id.BtnWoHome);
		_imgBtnHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Utils.changeActivity(ActiveWoMenuInfoActivity.this,
						com.fenrotix.mitigation.HomeActivity.class);
			}
		});

		// If the activity is started without extras, getExtras() returns null and this line
		// throws; a missing "ActiveMenuId" key makes getInt return 0, which selects loss notes.
		menuinfoId = getIntent().getExtras().getInt("ActiveMenuId");
		handleMenuInfo(menuinfoId);
		CachedInfo._lastActivity = this;
	}

	/**
	 * Each case reads _woId along with its own fields; the keys ("WoId", "LoNotes", "DrNotes",
	 * "WoName"...) must match the putExtra keys in ActiveWoMenuActivity.
	 */
	private void handleMenuInfo(int selection) {

		switch (selection) {
		case 0:
			_tblWoinfo.setVisibility(View.GONE);
			_tblDDirections.setVisibility(View.GONE);
			_tblLossNotes.setVisibility(View.VISIBLE);
			_woId = this.getIntent().getExtras().getString("WoId");
			_lossNotes = this.getIntent().getExtras().getString("LoNotes");
			_txtlnotes.setText(_lossNotes);
			break;
		case 1:
			_tblWoinfo.setVisibility(View.VISIBLE);
			_tblDDirections.setVisibility(View.GONE);
			_tblLossNotes.setVisibility(View.GONE);
			_woId = this.getIntent().getExtras().getString("WoId");
			_woName = this.getIntent().getExtras().getString("WoName");
			_woCat = this.getIntent().getExtras().getString("WoCatName");
			_oName = this.getIntent().getExtras().getString("Owname");
			_address = this.getIntent().getExtras().getString("Address");
			_ph = this.getIntent().getExtras().getString("Ph");
			_lossNm = this.getIntent().getExtras().getString("LossName");
			_txtWoname.setText(_woName);
			_txtCat.setText(_woCat);
			_txtOwname.setText(_oName);
			_txtOadd.setText(_address);
			_txtPh.setText(_ph);
			_txtLoss.setText(_lossNm);
			break;
		case 4:
			_tblWoinfo.setVisibility(View.GONE);
			_tblDDirections.setVisibility(View.VISIBLE);
			_tblLossNotes.setVisibility(View.GONE);
			_woId = this.getIntent().getExtras().getString("WoId");
			_drNotes = this.getIntent().getExtras().getString("DrNotes");
			_txtDrNotes.setText(_drNotes);
			break;
		}
	}

	/**
	 * Back reopens ActiveWoMenuActivity with _woId under "woid"; _woId is set only inside the
	 * handled cases, so an unknown id sends null.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent ke) {
		boolean isConsumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, ActiveWoMenuActivity.class);
			intent.putExtra("woid", _woId);
			startActivity(intent);
			finish();
			isConsumed = true;
		}
		return isConsumed;
	}
}
