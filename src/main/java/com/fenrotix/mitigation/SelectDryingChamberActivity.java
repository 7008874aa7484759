/*
 * Lists the drying chambers of the current loss and lets the user edit, delete, or confirm and
 * undo dry out for each one. onCreate reads the launching intent's extras, wires the navigation
 * buttons, then calls populateList, whose IconicAdapter builds each row with the chamber's areas,
 * its dehumidifier logs and a hidden action panel. Confirming dry out runs updateDryOutConfirm,
 * then showConfirmDryOutPrompt (moisture goal check), then updateDryOut and updateDryOutInfo. The
 * Yes handler of updateDryOutInfo runs the update, stamps the updater, refreshes the list and, on
 * confirm, stamps StoppedAt on the chamber's equipment. Deletion marks the chamber and its
 * dependent rows inactive, then restarts this activity with the same extras. CachedInfo._lossId
 * names the loss throughout, and prevEditPanel tracks which row's action panel is open.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.DryChamberArea;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.FloorObjectProperties;
import com.fenrotix.mitigation.beans.ListSelector;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkGroupItems;
import com.fenrotix.mitigation.ui.CustomListAdapter;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Messages;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class SelectDryingChamberActivity extends Activity {
	private Button _btnAddDc, _btnWkFlow, _btnBack, _btnHome, _btnNext, btnLegend;
	private ImageButton _btnTrip, _iBback;
	/**
	 * Copied from the launching intent in onCreate and passed on unchanged to AddDcActivity,
	 * DcLogSelectActivity and the restarted instance after a delete; each stays null when its
	 * extra is missing. _doTimeStamp holds the timestamp last built by updateDryOutConfirm, which
	 * is empty for an undo.
	 */
	private String _dlGuid, _areaGuid, _areaName, _areaType, _fromScreen,
			_doTimeStamp;
	private ListView _lView;
	private TextView _tvMsg;
	private View prevGroup = null;
	private CustomListAdapter cListAdapter;
	/**
	 * Resolved from the workflow in onCreate; while null, Next falls back to
	 * EquipmetCategorySelectActivity and Back to Damageinfo.
	 */
	private Class _nextClass, _prevClass;
	/**
	 * Reloaded by every populateList call. Adapter and click positions index straight into this
	 * list, so it must come from the same load as the names shown.
	 */
	private ArrayList<DryChamber> _alDryChamber;
	/**
	 * Replaced each time an IconicAdapter is constructed.
	 */
	ImageClickHandler icHandler;
	private ArrayList<WorkGroupItems> _alWgItems;

	private TextView ttext;

	/**
	 * One TableLayout per area of the row built last, each tagged with that row's chamber guid and
	 * read by hidePanel and showPanel. It is reallocated only when a row has at least one area, so
	 * a row without areas leaves the previous row's array in place.
	 */
	TableLayout[] tlArr;
	/**
	 * The action panel that is currently open. Tapping a row hides this one before showing its
	 * own, so only one tracked panel stays visible.
	 */
	TableRow prevEditPanel;

	/**
	 * Screen position of the legend button, captured in onWindowFocusChanged and used to anchor
	 * the legend popup. It stays null until the first focus change.
	 */
	Point legendLocation;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("on create select dc");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectdrychamber);

		// finish() only schedules the close, so the rest of onCreate still runs. The getLoss check
		// further down returns early when no loss is found.
		if (CachedInfo._lossId == null) {
			finish();
		}

		// Each extra is read in its own try. getExtras() returns null when the intent carries no
		// extras, and the resulting exception then leaves only that field null.
		try {
			_dlGuid = getIntent().getExtras().getString("levelGuid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			_areaGuid = getIntent().getExtras().getString("areaGuid");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			_areaName = getIntent().getExtras().getString("areaName");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Both values share one try, so a failure on the first read also skips _fromScreen.
		try {
			_areaType = getIntent().getExtras().getString("areaType");
			_fromScreen = getIntent().getExtras().getString("fromScreen");

		} catch (Throwable t) {
			t.printStackTrace();
		}

		_btnAddDc = (Button) findViewById(R.id.ButtonAddDc);
		_btnTrip = (ImageButton) findViewById(R.id.imageButton14);
		_btnBack = (Button) findViewById(R.id.ButtonBack1);
		_lView = (ListView) findViewById(R.id.ListView01);
		_btnAddDc.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switchToAddDcScreen();
			}
		});

		_btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The workflow's previous screen wins; Damageinfo is the default when none was
				// resolved.
				if (_prevClass == null) {
					Utils.changeActivity(SelectDryingChamberActivity.this,
							Damageinfo.class);
				} else {
					Utils.changeActivity(SelectDryingChamberActivity.this,
							_prevClass);
				}
			}
		});

		_btnWkFlow = (Button) findViewById(R.id.Button01);
		_btnWkFlow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showWorkFlowDialog();
			}
		});

		_btnTrip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.changeActivity(SelectDryingChamberActivity.this,
						TripSelectActivity.class);

			}
		});

		_btnHome = (Button) findViewById(R.id.ButtonHm);
		_btnHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.changeActivity(SelectDryingChamberActivity.this,
						HomeDrawerActivity.class);
			}
		});

		_btnNext = (Button) findViewById(R.id.ImageButton01);
		_btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The workflow's next screen wins; EquipmetCategorySelectActivity is the default
				// when none was resolved.
				if (_nextClass == null) {
					Utils.changeActivity(SelectDryingChamberActivity.this,
							EquipmetCategorySelectActivity.class);
				} else {
					Utils.changeActivity(SelectDryingChamberActivity.this,
							_nextClass);
				}
			}
		});

		btnLegend = (Button) findViewById(R.id.button11);

		btnLegend.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The popup is placed relative to legendLocation, which onWindowFocusChanged keeps
				// current.
				if (v instanceof Button) {
					if ((Button) v == btnLegend) {
						SelectDryingChamberActivity.this.showLegendPopup(
								SelectDryingChamberActivity.this,
								legendLocation);
					}
				}
			}
		});

		ttext = (TextView) findViewById(R.id.tv1);

		// This lookup doubles as a guard: with no loss the activity finishes and returns before
		// the list is filled and before the workflow is read.
		Loss loss = GenericDAO.getLoss(CachedInfo._lossId, "1");
		if (loss == null) {
			finish();
			return;
		}
		String ln = StringUtil.toString(loss.get_loss_nm());

		// For a loss named A-12 the title reads "Dry Chamber (Loss# A-12)".
		ttext.setText("Dry Chamber (Loss# " + ln + ")");

		_iBback = (ImageButton) findViewById(R.id.iBback);

		_iBback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				moveBack();

			}
		});

		_tvMsg = (TextView) findViewById(R.id.textViewMsg);
		populateList();

		// Only the first workflow item's order number is used. With order 3, getPreviousStep(3)
		// and getNextStep(3) give the screen names that Back and Next resolve to.
		_alWgItems = GenericDAO.getWorkFlowBasedOnInsAndFranchise("DRYCHAMBER");

		// get wg _ord_nb for selected class id ..then use wg_ord_nb-1
		// to get previous screen
		if (_alWgItems != null && _alWgItems.size() > 0) {
			// current screen order nb
			String orderNb = _alWgItems.get(0).get_orderNb();
			int ordNb = Integer.parseInt(orderNb);
			String prevScreenName = NewLossActivity.getPreviousStep(ordNb);
			String nextScreenName = NewLossActivity.getNextStep(ordNb);

			// An empty step name hides its button, so that button's listener never runs and its
			// class field stays null. A non-empty name is mapped to a class name and then to a
			// class.
			if (StringUtil.isEmpty(nextScreenName)) {
				_btnNext.setVisibility(View.GONE);
			} else {
				String nextClassName = Utils
						.getDynWofkFlowClassName(nextScreenName);
				_nextClass = Utils.getClass(nextClassName);
			}

			if (StringUtil.isEmpty(prevScreenName)) {
				_btnBack.setVisibility(View.GONE);
			} else {
				String prevClassName = Utils
						.getDynWofkFlowClassName(prevScreenName);
				_prevClass = Utils.getClass(prevClassName);
			}

		}

	}

	/**
	 * Runs on every focus change, gained or lost, and recomputes the legend button's screen
	 * position each time.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int[] location = new int[2];
		Button button1 = (Button) findViewById(R.id.button11);
		button1.getLocationOnScreen(location);

		// Initialize the Point with x, and y positions
		legendLocation = new Point();
		legendLocation.x = location[0];
		legendLocation.y = location[1];
	}

	/**
	 * Inflates the legend layout into R.id.popup when that container is found and shows it as a
	 * fixed 900 by 450 pixel popup. It is focusable, so it takes touches until Done dismisses it.
	 */
	private void showLegendPopup(final Activity context, Point p) {

		LinearLayout viewGroup = (LinearLayout) context
				.findViewById(R.id.popup);
		// Inflate the layout
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater
				.inflate(R.layout.drychamberlegends, viewGroup);

		// Create the PopupWindow
		final PopupWindow popup = new PopupWindow(context);
		popup.setContentView(layout);

		popup.setWidth(900);
		popup.setHeight(450);
		popup.setFocusable(true);
		// The popup sits 30 pixels right of and below the anchor. With the button at (100, 200),
		// the popup opens at (130, 230).
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, p.x + 30, p.y + 30);
		Button btnDone = (Button) layout.findViewById(R.id.ButtonDone);
		btnDone.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				popup.dismiss();
			}
		});

	}

	private void showWorkFlowDialog() {
		WorkflowDialog cdd = new WorkflowDialog(SelectDryingChamberActivity.this);
		cdd.show();
	}

	/**
	 * Pops the last workflow activity from the shared stack. Because pop removes it, repeated back
	 * presses walk further down the stack. Only the popped activity's class is used, so a new
	 * instance is started. A null entry leads to LossListActivity, and a null or empty stack leads
	 * to TripSelectActivity.
	 */
	private void moveBack() {
		if (CachedInfo._prevWkFlowActivityStack != null) {
			if (!CachedInfo._prevWkFlowActivityStack.isEmpty()) {
				Activity tActvity = CachedInfo._prevWkFlowActivityStack.pop();
				if (tActvity != null) {
					Utils.changeActivity(SelectDryingChamberActivity.this,
							tActvity.getClass());
				} else {
					Utils.changeActivity(SelectDryingChamberActivity.this,
							LossListActivity.class);
				}

			} else {
				Utils.changeActivity(SelectDryingChamberActivity.this,
						TripSelectActivity.class);
			}
		} else {
			Utils.changeActivity(SelectDryingChamberActivity.this,
					TripSelectActivity.class);
		}

	}

	/**
	 * Edit variant: passes the chamber's guid, name and description with edit=true and a blank
	 * fromScreen. It then finishes, so this screen is not left behind on the back stack.
	 */
	private void switchToAddDcScreen(String dcGuid, String name, String desc) {
		Intent i = new Intent(SelectDryingChamberActivity.this,
				AddDcActivity.class);
		i.putExtra("levelGuid", _dlGuid);
		i.putExtra("areaGuid", _areaGuid);
		i.putExtra("areaName", _areaName);
		i.putExtra("areaType", _areaType);
		i.putExtra("fromScreen", "");
		i.putExtra("dcGuid", dcGuid);
		i.putExtra("dcName", name);
		i.putExtra("dcDesc", desc);
		i.putExtra("edit", true);

		startActivity(i);
		finish();
	}

	/**
	 * Add variant: sends no chamber guid and no edit flag, and forwards the original fromScreen
	 * unchanged.
	 */
	private void switchToAddDcScreen() {
		Intent i = new Intent(SelectDryingChamberActivity.this,
				AddDcActivity.class);
		i.putExtra("levelGuid", _dlGuid);
		i.putExtra("areaGuid", _areaGuid);
		i.putExtra("areaName", _areaName);
		i.putExtra("areaType", _areaType);
		i.putExtra("fromScreen", _fromScreen);
		startActivity(i);
		finish();
	}

	/**
	 * Reloads the chambers and clears the adapter on every call. With a null or empty result only
	 * the message is shown and the list keeps no adapter. Otherwise names are copied in list
	 * order, so index i in areaNames matches position i in _alDryChamber.
	 */
	private void populateList() {
		_alDryChamber = GenericDAO.getDryChamberInfoWithChamberArea1();
		_tvMsg.setVisibility(View.GONE);
		_lView.setAdapter(null);

		if (_alDryChamber == null || _alDryChamber.size() == 0) {
			_tvMsg.setVisibility(View.VISIBLE);

		} else {
			int i = 0;
			ListSelector[] results = new ListSelector[_alDryChamber.size()];
			String[] areaNames = new String[results.length];

			Iterator<DryChamber> it = _alDryChamber.iterator();
			while (it.hasNext()) {
				DryChamber dChamber = it.next();
				areaNames[i++] = dChamber.get_chamber_nm();
			}

			_lView.setAdapter(null);
			IconicAdapter ia2 = new SelectDryingChamberActivity.IconicAdapter(
					areaNames);
			_lView.setAdapter(ia2);

			// A new item listener is set on each refresh and reads _alDryChamber at click time.
			_lView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long id) {

					String dcGuid = _alDryChamber.get(position).get_guid_tx();
					// when user clicks on item the below code checks
					// whether dryout is confirmed for the item; if so it
					// offers to undo it, if not it shows a dialog with
					// options to edit
					// a)areas and dehus
					// b)dry out confirm
					// c)delete chamber
					int doConfirm = 0;
					// Any failure here, such as a missing chamber or a non-numeric flag, leaves
					// doConfirm at 0, so the regular choice dialog is shown.
					try {
						DryChamber dc = GenericDAO.getDryChamber(dcGuid, "1");
						doConfirm = Integer.parseInt(dc.get_doConfirm());
					} catch (Throwable t) {
						t.printStackTrace();

					}

					if (doConfirm == 1) {

						// undo is only offered while no dry out confirm
						// record exists for this loss
						if (GenericDAO.isDryOutConfirmRecordExists("DD",
								CachedInfo._lossId, "1") == false) {
							showUndoChoiceDialog(dcGuid);
						} else {
							Utils.showMessage2(
									SelectDryingChamberActivity.this,
									"Dry out has been confirmed for loss");
						}
					} else {
						showChoiceDialog(dcGuid);
					}

				}

			});

		}
	}

	/**
	 * Opens Damageroom for the area whose guid is stored in the clicked row's tag, marking the
	 * source as DRYCHAMBER, and finishes this activity.
	 */
	class TableRowClickHandler implements OnClickListener {
		@Override
		public void onClick(View arg0) {

			TableRow tr = (TableRow) arg0;
			String areaId = tr.getTag().toString();
			Intent i = new Intent(SelectDryingChamberActivity.this,
					Damageroom.class);
			i.putExtra("AREAID", areaId);
			i.putExtra("fromScreen", "DRYCHAMBER");
			startActivity(i);
			finish();
		}

	}

	class ImageClickHandler implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			ImageView img = (ImageView) arg0;

		}
	};

	/**
	 * Adapter over chamber names that inflates a fresh row on every getView call without reusing
	 * convertView. It runs its area, log and chamber lookups each time a row is drawn.
	 */
	class IconicAdapter extends ArrayAdapter {
		String[] _items;

		IconicAdapter(String[] items) {
			super(SelectDryingChamberActivity.this,
					R.layout.dcselectrow, items);
			_items = items;
			icHandler = new SelectDryingChamberActivity.ImageClickHandler();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.dcselectrow, parent, false);
			TextView label = (TextView) row.findViewById(R.id.label);
			// The name is wrapped in bold markup and parsed as HTML, so any markup inside a
			// chamber name is interpreted too.
			label.setText(Html.fromHtml("<b>" + _items[position] + "</b>"));

			ImageView icon = (ImageView) row.findViewById(R.id.icon);
			ImageView icon2 = (ImageView) row.findViewById(R.id.icon2);
			// An icon failure is only printed, and the row is still built.
			try {
				setIcon(icon, position);
			} catch (Throwable t) {
				t.printStackTrace();
			}

			TableRow rlBtPanel = (TableRow) row.findViewById(R.id.lnb);

			rlBtPanel.setVisibility(View.GONE);

			icon2.setImageResource(R.drawable.chevron_default);

			LinearLayout root = (LinearLayout) row.findViewById(R.id.lnb2);

			// The first row opens with its panel visible and registered in prevEditPanel, so a tap
			// on another row closes it. Redrawing position 0 while scrolling registers it again.
			if (position == 0) {
				prevGroup = root;
				rlBtPanel.setVisibility(View.VISIBLE);
				prevEditPanel = rlBtPanel;
			}

			LinearLayout lnrForTable = (LinearLayout) row
					.findViewById(R.id.lnrAreaLst);

			final String dcGuid = _alDryChamber.get(position).get_guid_tx();
			final String dcName = _alDryChamber.get(position).get_chamber_nm();
			final String dcDesc = _alDryChamber.get(position)
					.get_chamber_desc();

			ArrayList<DryArea> alArea = GenericDAO.getAreasUnderDc(dcGuid, "1");

			if (alArea != null && alArea.size() > 0) {
				tlArr = new TableLayout[alArea.size()];
				TableRow trTitle = new TableRow(SelectDryingChamberActivity.this);
				trTitle.setBackgroundColor(Color.BLACK);
				trTitle.setPadding(32, 0, 00, 0);
				TextView tvTitle = new TextView(
						SelectDryingChamberActivity.this);
				tvTitle.setText(Html.fromHtml("<font color='white'><b>"
						+ "Area(s)" + "</b></font>"));
				trTitle.addView(tvTitle);
				trTitle.setGravity(Gravity.CENTER);
				tvTitle.setGravity(Gravity.CENTER);
			}

			int i = 0;

			for (DryArea ar : alArea) {

				TableRow tr = new TableRow(SelectDryingChamberActivity.this);
				TextView tv = new TextView(SelectDryingChamberActivity.this);
				TableRow.LayoutParams params1 = new TableRow.LayoutParams();
				// The area guid is kept in the row tag, which is where TableRowClickHandler reads
				// it.
				tr.setTag(ar.get_guid_tx());

				// A 32 dp start margin, converted to pixels for this device.
				params1.setMarginStart(Utils
						.convertDpeqvPix(SelectDryingChamberActivity.this, 32));

				tv.setLayoutParams(params1);

				// For area Kitchen with category 2 and class 3, this gives bold "Kitchen" followed
				// by "{Category:2/Class:3}" in grey. The bracket part is added only when both
				// category and class are non-empty.
				String htmlString = "<br><b>" + ar.get_area_nm() + "</b>  ";
				if (!StringUtil.isEmpty(ar.get_cls_id_nb())
						&& !StringUtil.isEmpty(ar.get_cat_id_nb())) {
					htmlString += "<b><font color='#626465'>{Category:"
							+ ar.get_cat_id_nb() + "/Class:"
							+ ar.get_cls_id_nb() + "}</font></b>";
				}
				htmlString += "<br><br>";

				// isLnrFtUsed decides whether the line shows affected linear feet or affected
				// floor square feet. A formatting error drops only that text.
				if (isLnrFtUsed(ar.get_guid_tx())) {
					try {
						htmlString += "<b><font color='#626465'> Affected LnrFt:"
								+ Utils.formatToTwoDigits(ar
										.get_affected_lnr_ft()) + "</font></b>";
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					try {
						htmlString += "<b><font color='#626465'>Affected SqFt:"
								+ Utils.formatToTwoDigits(ar
										.getAffFloorSqft()) + "</font></b>";
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				tv.setText(Html.fromHtml(htmlString + "<br>"));

				tv.setTextColor(Color.BLACK);

				tr.addView(tv);
				ImageView iv = new ImageView(
						SelectDryingChamberActivity.this);

				tr.setGravity(Gravity.CENTER_VERTICAL);
				iv.setImageDrawable(SelectDryingChamberActivity.this
						.getResources().getDrawable(R.drawable.chevron));

				TableRow.LayoutParams params2 = new TableRow.LayoutParams();

				params2.setMarginStart(Utils.convertDpeqvPix(
						SelectDryingChamberActivity.this, 60));

				iv.setLayoutParams(params2);

				tr.setBackgroundResource(R.drawable.table_row_title);
				// Each area gets its own TableLayout, tagged with the chamber guid and appended to
				// the row's lnrAreaLst container at index i.
				tlArr[i] = new TableLayout(SelectDryingChamberActivity.this);
				tlArr[i].addView(tr);

				lnrForTable.addView(tlArr[i]);
				tlArr[i].setTag(dcGuid);

				if (i % 2 == 0) {
				}

				i++;

			}
			final String fdcName = dcName;
			final String fDcDesc = dcDesc;

			// Dehumidifier logs are listed below the areas in blue.
			ArrayList<DryLog> dryLog = GenericDAO.getDryLogForDc(dcGuid);

			if (dryLog != null && dryLog.size() > 0) {
				TableRow trTitle = new TableRow(SelectDryingChamberActivity.this);
				trTitle.setBackgroundColor(Color.DKGRAY);
				TextView tvTitle = new TextView(
						SelectDryingChamberActivity.this);
				tvTitle.setText(Html.fromHtml("<font color='white'><b>"
						+ "Dehumidifier(s)" + "</b></font>"));
				trTitle.addView(tvTitle);
				trTitle.setGravity(Gravity.CENTER);
				tvTitle.setGravity(Gravity.CENTER);

				for (DryLog dp : dryLog) {

					TableRow tr = new TableRow(SelectDryingChamberActivity.this);
					TextView tv = new TextView(SelectDryingChamberActivity.this);
					TableRow.LayoutParams params1 = new TableRow.LayoutParams();

					params1.setMarginStart(Utils
							.convertDpeqvPix(SelectDryingChamberActivity.this, 60));
					tv.setLayoutParams(params1);
					// For log DL1 whose dehumidifier is named D-200, the text is bold "DL1"
					// followed by "[ D-200 ]". The bracket is left out when no name is found.
					String htmlString = "<br><b>" + dp.get_log_nm() + "</b>  ";
					String dehuName = GenericDAO.getDehuNameByDlogGuid(dp
							.get_guid_tx());
					if (!StringUtil.isEmpty(dehuName)) {
						htmlString += "[ " + dehuName + " ]";
					}

					tv.setText(Html.fromHtml(htmlString + "<br>"));

					tv.setTextColor(Color.BLUE);

					tr.addView(tv);
					tr.setBackgroundResource(R.drawable.table_row_title);

					TableLayout tl = new TableLayout(
							SelectDryingChamberActivity.this);
					tl.addView(tr);

					lnrForTable.addView(tl);
				}
			}

			TextView tvEdit = (TextView) rlBtPanel
					.findViewById(R.id.textView42);

			tvEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					showAreasAndDehus(dcGuid);
				}
			});

			final TextView tvDryOout = (TextView) rlBtPanel
					.findViewById(R.id.textView43);

			// Only a non-numeric flag is caught here. That case counts as 0, so the label reads
			// Dry Out.
			int doConfirm = 0;
			try {
				DryChamber dc = GenericDAO.getDryChamber(dcGuid, "1");
				doConfirm = Integer.parseInt(dc.get_doConfirm());
			} catch (NumberFormatException e) {

				e.printStackTrace();
			}

			if (doConfirm == 1) {
				tvDryOout.setText("Undo Dry Out");
			} else {
				tvDryOout.setText("Dry Out");
			}

			// The label text, not the stored flag, decides at click time between undo and confirm.
			// populateList runs before any dialog is answered, and updateDryOutInfo refreshes
			// again after its update.
			tvDryOout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tvDryOout.getText().toString().contains("Undo")) {
						updateDryOutConfirm(dcGuid, true);
						populateList();
					} else {
						updateDryOutConfirm(dcGuid, false);
						populateList();
					}
				}
			});

			// Tapping the row body swaps the open action panel for this row's panel.
			root.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					if (prevEditPanel != null) {
						prevEditPanel.setVisibility(LinearLayout.GONE);

					}
					rlBtPanel.setVisibility(LinearLayout.VISIBLE);
					prevEditPanel = rlBtPanel;

				}
			});

			Button _btnDelete = (Button) rlBtPanel
					.findViewById(R.id.imageView15);

			_btnDelete.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// ask for confirmation - before deleting drying chamber.
					showDeleteConfirm(dcGuid);
				}
			});

			Button _btnEdit = (Button) rlBtPanel.findViewById(R.id.imageView14);

			_btnEdit.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					switchToAddDcScreen(dcGuid, fdcName, fDcDesc);
				}
			});

			return (row);

		}

		/**
		 * Any exception from getIcon reaches the catch around this call in getView.
		 */
		private void setIcon(ImageView icon, int position) {

			DryChamber formula = _alDryChamber.get(position);
			int img = getIcon(formula);
			icon.setImageResource(img);
		}
	}

	/**
	 * The flag matters only for a completed job: confirmed chambers get the green icon and the
	 * rest yellow. While the job is not completed, every chamber shows green.
	 */
	private int getIcon(DryChamber dc) {
		// for a completed job: doConfirm =1 returns trip_green, else trip_yellow
		if (isJobCompleted()) {
			int doConfirm = Integer.parseInt(GenericDAO.getDryChamber(
					dc.get_guid_tx(), "1").get_doConfirm());

			if (doConfirm == 1) {
				return R.drawable.tripgreen;
			} else {
				return R.drawable.tripyellow;
			}
		}
		return R.drawable.tripgreen;
	}

	private static boolean isJobCompleted() {
		return Utils.isJobCompleted();
	}

	/**
	 * The back key goes through moveBack and is consumed. Every other key returns false without
	 * being handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveBack();
			return true;
		}

		return false;
	}

	/**
	 * Choice dialog for a chamber whose dry out is not confirmed. Index 0 opens areas and
	 * dehumidifiers, 1 starts the confirm path and 2 asks before deleting.
	 */
	private void showChoiceDialog(final String dcGuid) {
		final String[] items = { "Dehus and Rooms", "Dry Out Confirm",
				"Delete Drying Chamber" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showAreasAndDehus(dcGuid);
					break;

				case 1:
					updateDryOutConfirm(dcGuid, false);
					break;
				case 2:
					// populateList runs as soon as the confirmation is shown, before the user
					// answers. A Yes then restarts the whole activity.
					showDeleteConfirm(dcGuid);
					populateList();
					break;

				default:
					break;

				}
			}
		});

		builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Choice dialog for an already confirmed chamber, shown at the bottom of the screen. It offers
	 * undo or delete.
	 */
	private void showUndoChoiceDialog(final String dcGuid) {

		final String[] items = { "Undo Dry Out Confirm", "Delete Drying Chamber" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Undo goes straight to the Yes/No dialog of updateDryOutInfo. The refresh
					// here runs before that dialog is answered.
					updateDryOutConfirm(dcGuid, true);
					populateList();
					break;
				case 1:
					showDeleteConfirm(dcGuid);
					break;

				default:
					break;

				}
			}
		});

		AlertDialog dialog = builder.create();

		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.show();
	}

	/**
	 * Yes marks the chamber deleted, updates the loss timestamp, then starts a new instance of
	 * this activity with the same extras and finishes the current one. No only closes the dialog.
	 */
	private void showDeleteConfirm(final String dcGuid) {

		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setMessage(Html.fromHtml(Messages.DEL_DRYCHAM));

		d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface,
					int paramInt) {

				deleteDryingChamber(dcGuid);
				Utils.updateLossTimeStamp(CachedInfo._lossId);
				Intent intent = new Intent(SelectDryingChamberActivity.this,
						SelectDryingChamberActivity.class);
				intent.putExtra("levelGuid", _dlGuid);
				intent.putExtra("areaGuid", _areaGuid);
				intent.putExtra("areaName", _areaName);
				intent.putExtra("areaType", _areaType);
				intent.putExtra("fromScreen", _fromScreen);
				startActivity(intent);
				finish();

			}
		});

		d.setNegativeButton("No", null);
		AlertDialog alertDlg = d.create();
		// The animation style and bottom gravity are set on the window before show().
		alertDlg.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_2;

		alertDlg.getWindow().setGravity(Gravity.BOTTOM);
		alertDlg.show();

	}

	/**
	 * Opens DcLogSelectActivity for the chamber with fromScreen "DC", forwarding the level and
	 * area extras, and finishes this activity.
	 */
	private void showAreasAndDehus(final String dcGuid) {
		Intent intent = new Intent(SelectDryingChamberActivity.this,
				DcLogSelectActivity.class);
		intent.putExtra("dryingChamberId", dcGuid);

		intent.putExtra("levelGuid", _dlGuid);
		intent.putExtra("areaGuid", _areaGuid);
		intent.putExtra("areaName", _areaName);
		intent.putExtra("areaType", _areaType);
		intent.putExtra("fromScreen", "DC");
		startActivity(intent);
		finish();
	}

	/**
	 * Builds the chamber update. Confirm writes flag 1 and the current time formatted as
	 * DRYOUT_TS; undo writes flag 0 and an empty DRYOUT_TS. Both set DIRTY=1, and the guid is
	 * bound as the query argument. Undo moves on to the Yes/No dialog directly, while confirm
	 * first goes through the moisture goal check.
	 */
	private void updateDryOutConfirm(String dcGuid, boolean undo) {

		long time = Calendar.getInstance().getTimeInMillis();
		String doTimeStamp = "";
		if (undo == false) {
			doTimeStamp = StringUtil.formatDate(time);
		}

		String confirmVal = "0";
		if (undo == false) {
			confirmVal = "1";
		}

		_doTimeStamp = doTimeStamp;
		StringBuilder buf = new StringBuilder();
		buf.append("UPDATE DRY_CHAMBER ");
		buf.append("SET ");
		buf.append("DRYOUTCONFIRM='" + confirmVal + "',DRYOUT_TS='"
				+ doTimeStamp + "',DIRTY=1 ");
		buf.append("WHERE GUID_TX=?");

		if (undo == true) {
			try {
				updateDryOut(buf.toString(), dcGuid, undo, doTimeStamp);
				// This runs right after the Yes/No dialog is shown, whether or not the user later
				// answers Yes.
				Utils.updateLossTimeStamp(CachedInfo._lossId);
			} catch (Throwable t) {
				t.printStackTrace();
			}

		} else {
			showConfirmDryOutPrompt(buf.toString(), dcGuid, undo, doTimeStamp);
		}

	}

	/**
	 * Delegates to updateDryOutInfo; both the confirm and the undo path pass through here.
	 */
	private void updateDryOut(String updSql, String dcGuid, boolean undo,
			String doTimeStamp) {

		updateDryOutInfo(updSql, dcGuid, undo, doTimeStamp);

	}

	// this updates user_id and update date
	private void updateUpdateTsAndId(String guidTx, String tableName) {
		// DRY_CHAMBER rows are keyed by GUID_TX; any other table name updates the StoppedAt row
		// of FLOOROBJECTPROPERTIES whose PARENTID is the floor object id. Failures are silently dropped.
		ContentValues cv = new ContentValues();
		// Stamps the current UTC time and the supervisor id held in SupervisorInfo.
		cv.put("UPDATE_DT", StringUtil.getUTCTime2());
		cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);

		try {

			if ("DRY_CHAMBER".equalsIgnoreCase(tableName)) {
				DBInitializer.getDbHelper().updateRowsWithArgs("DRY_CHAMBER",
						cv, "GUID_TX=?", guidTx);
			} else {
				DBInitializer.getDbHelper().updateRowsWithArgs(
						"FLOOROBJECTPROPERTIES", cv, "PARENTID=? AND PROPERTYNAME='StoppedAt'", guidTx);
			}

		} catch (Throwable t) {
		}
	}

	/**
	 * The message depends on undo. On Yes the steps run in order: the update SQL, the DRY_CHAMBER
	 * updater stamp, a list refresh, stopping equipment (confirm only), marking the loss changed,
	 * and updating the loss timestamp. A throw skips every later step and is printed. No leaves
	 * the data unchanged.
	 */
	private void updateDryOutInfo(final String updSql, final String uniqId,
			final boolean undo, final String doTimeStamp) {
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		if (undo == true) {
			d.setMessage(Html.fromHtml(Messages.UNDO_CONFIRM_DRYOUT));
		} else {
			d.setMessage(Html.fromHtml(Messages.CONFIRM_DRYOUT));
		}

		d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface paramDialogInterface,
					int paramInt) {

				DBHelper dbHelper = DBInitializer.getDbHelper();
				try {

					// update dryout confirm and dryout time stamp.
					dbHelper.executeWithArgs(updSql, uniqId);

					// update user id,update ts
					updateUpdateTsAndId(uniqId, "DRY_CHAMBER");

					populateList();
					// set stopped at time stamp
					if (undo == false) {
						stopEquipment(uniqId, doTimeStamp);
					}

					GenericDAO.updateLossChangedStatus("1");
					Utils.updateLossTimeStamp(CachedInfo._lossId);
				} catch (Throwable t) {
					t.printStackTrace();
				}

			}
		});

		d.setNegativeButton("No", null);
		AlertDialog alertDlg = d.create();

		// Shown full width at the bottom of the screen.
		alertDlg.getWindow().setGravity(Gravity.BOTTOM);
		alertDlg.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		alertDlg.show();

	}

	/**
	 * When the moisture goal is attained, the flow goes straight to the Yes/No dialog. Otherwise
	 * an extra warning must be accepted first, so the user answers two prompts before the update
	 * runs.
	 */
	private void showConfirmDryOutPrompt(final String updSql,
			final String uniqId, final boolean undo, final String doTimeStamp) {

		boolean moistureGoalExists = GenericDAO.isMoistureGoalAttained(uniqId);

		if (moistureGoalExists == true) {
			// goal attained
			updateDryOut(updSql, uniqId, undo, doTimeStamp);

		} else {

			AlertDialog.Builder d = new AlertDialog.Builder(this);

			d.setMessage(Html
					.fromHtml(Messages.CONFIRM_DRYOUT_VIOLATE_MM));

			d.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface paramDialogInterface,
						int paramInt) {

					updateDryOut(updSql, uniqId, undo, doTimeStamp);

				}
			});

			d.setNegativeButton("No", null);
			d.show();
		}

	}

	/**
	 * Soft delete: rows are marked ACTIVE='0', never removed. DBHelper catches each update's own
	 * failure, so the remaining updates still run; any other failure is printed.
	 */
	private void deleteDryingChamber(String dcGuid) {
		DBHelper dbHelper = DBInitializer.getDbHelper();
		StringBuilder b = new StringBuilder();
		b.append("UPDATE DRY_CHAMBER");
		b.append(" SET ACTIVE='0',DIRTY=1  ");
		b.append("WHERE GUID_TX=?");
		try {
			// deActivateFo runs before the DRY_CHAMBER_AREA rows are marked inactive a few lines
			// below.
			dbHelper.tryExecuteWithArgs(b.toString(), dcGuid);

			deActivateFo(dcGuid);
			dbHelper.tryExecuteWithArgs(
					"UPDATE DEHUS SET ACTIVE='0' WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LOG WHERE PARENT_ID_TX=?)",
					dcGuid);

			dbHelper.tryExecuteWithArgs(
					"UPDATE DRY_CHAMBER_AREA SET ACTIVE='0',DIRTY=1 WHERE PARENT_ID_TX=?",
					dcGuid);

			dbHelper.tryExecuteWithArgs(
							"UPDATE DRY_LOG_DETAIL SET ACTIVE='0',DIRTY=1 WHERE PARENT_ID_TX IN(SELECT GUID_TX FROM DRY_LOG WHERE PARENT_ID_TX=?)",
							dcGuid);

			dbHelper.tryExecuteWithArgs(
					"UPDATE DRY_LOG SET ACTIVE='0' WHERE PARENT_ID_TX=?", dcGuid);

			GenericDAO.updateLossChangedStatus("1"); // mark loss as modified

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * For each area linked to the chamber, marks inactive the equipment floor objects whose
	 * EQUIPMENTTYPE property is dehumidifier, desiccant or air scrubber, compared
	 * case-insensitively. It also resets the area's AREA_ACT_AIR_MOV_NB to '0'.
	 */
	private void deActivateFo(String dcGuid) {
		ArrayList<DryChamberArea> dChamberAreas = GenericDAO
				.getDryChamberAreas(dcGuid, "1");

		// Failures are dropped one area at a time, so the remaining areas are still processed.
		for (DryChamberArea dca : dChamberAreas) {
			try {
				DBHelper dbHelper = DBInitializer.getDbHelper();
				StringBuilder b = new StringBuilder();
				b.append("UPDATE FLOOROBJECT ");
				b.append("SET ACTIVE='0',DIRTY=1 ");
				b.append(" WHERE PARENTID=? ");
				b.append("and type='Equipment' ");
				b.append(" AND UNIQUEID IN ");
				b.append("(SELECT PARENTID FROM FLOOROBJECTPROPERTIES WHERE UPPER(PROPERTYNAME)='EQUIPMENTTYPE'");
				b.append(" AND UPPER(PROPERTYVALUE) IN ('DEHUMIDIFIER','DESICCANT','AIRSCRUBBER'))");

				dbHelper.tryExecuteWithArgs(b.toString(), dca.get_area_id_tx());
				dbHelper.tryExecuteWithArgs(
						"UPDATE DRY_AREA SET AREA_ACT_AIR_MOV_NB='0' WHERE GUID_TX=?",
						dca.get_area_id_tx());

			} catch (Throwable t) {
			}

		}

	}

	/**
	 * Finds the equipment floor objects in areas linked to the chamber and records a StoppedAt
	 * property for each. An existing empty value is filled in and the updater is stamped. An
	 * existing non-empty value is left as it is. A missing property is inserted.
	 */
	private void stopEquipment(String dcGuid, String stamp) {
		// Holds the chamber guid, bound to the dca.parent_id_tx placeholder of the query.
		String areaGuids[] = { dcGuid };

		long time = Calendar.getInstance().getTimeInMillis();
		// The stop time is read from the clock here and written in the slash format.
		String stopDateTime = StringUtil.formatDateSlashFormatted(new Date(time));

		Cursor c = null;
		try {
			DBHelper dbHelper = DBInitializer.getDbHelper();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			StringBuilder buf = new StringBuilder();
			buf.append("SELECT FO.UNIQUEID,FO.FLOORID,FO.NAME FROM FLOOROBJECT FO");

			buf.append(" INNER JOIN DRY_AREA DA ON FO.PARENTID=DA.GUID_TX ");
			buf.append("inner join dry_chamber_area dca on dca.area_id_tx=da.guid_tx ");
			buf.append("where UPPER(FO.TYPE)='EQUIPMENT'");
			// A link counts as active when ACTIVE is null, '1', or TRUE in any case.
			buf.append(" and dca.parent_id_tx=? and (IFNULL(DCA.ACTIVE,'1')='1' OR UPPER(DCA.ACTIVE)='TRUE')");

			c = db.rawQuery(buf.toString(), areaGuids);
			String uniqueId, floorObjName,floorId;

			while (c.moveToNext()) {
				uniqueId = c.getString(0);
				 floorId = c.getString(1);
				floorObjName = c.getString(2);
				System.out.println(floorObjName);

				// get floor obj prop for this unique id.
				FloorObjectProperties fBean = GenericDAO
						.getFloorObjectProperty(uniqueId, "StoppedAt");

				if (fBean != null) { // floorobjprop exists. if StoppedAt is
										// empty update. else ignore
					if (StringUtil.isEmpty(fBean.get_propertyValue())) {
						StringBuilder buff = new StringBuilder();
						buff.append("UPDATE FLOOROBJECTPROPERTIES ");
						buff.append("SET PROPERTYVALUE='" + stopDateTime
								+ "',ACTIVE='1' ");
						buff.append("WHERE PARENTID=? AND PROPERTYNAME='StoppedAt'");

						try {
							dbHelper.tryExecuteWithArgs(buff.toString(), uniqueId);

						} catch (Exception e) {
							e.printStackTrace();
						}

						// update user and id
						updateUpdateTsAndId(uniqueId, "FLOOROBJECTPROPERTIES");

					}
				} else { // no entry exists. insert new one

					// A new StoppedAt row also carries the floor id and creation fields. An insert
					// failure is dropped, and the loop goes on with the next object.
					ContentValues cv = new ContentValues();
					cv.put("PARENTID", uniqueId);
					cv.put("FLOORID",floorId);
					cv.put("PROPERTYNAME", "StoppedAt");
					cv.put("PROPERTYVALUE", stopDateTime);
					cv.put("ACTIVE", "1");
					cv.put("CREATION_DT", StringUtil.getUTCTime2());
					cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);

					try {
						dbHelper.insertRow("FLOOROBJECTPROPERTIES", cv);
					} catch (Throwable t) {

					}

				}

			}

		} catch (Throwable t) {
			t.printStackTrace();

		} finally {
			// The cursor is closed in finally, even when the loop throws part way through.
			if (c != null) {
				c.close();
			}
		}

	}

	/**
	 * Hides every table in tlArr tagged with the guid. showPanel below stops at the first match
	 * instead.
	 */
	private void hidePanel(String dcGuid) {
		for (int i = 0, len = tlArr.length; i < len; i++) {
			if (tlArr[i].getTag().toString().equals(dcGuid)) {
				tlArr[i].setVisibility(LinearLayout.GONE);
			}
		}
	}

	private void showPanel(String dcGuid) {

		for (int i = 0, len = tlArr.length; i < len; i++) {
			if (tlArr[i].getTag().toString().equals(dcGuid)) {
				tlArr[i].setVisibility(LinearLayout.VISIBLE);
				break;
			}
		}
	}

	/**
	 * Returns true when the area's affected figures, passed to hasOnlyLowerWallDamage together
	 * with its floor-wet-only flag, call for linear feet. A missing area returns false, so square
	 * feet are shown.
	 */
	private boolean isLnrFtUsed(String areaId) {

		boolean ret = false;
		DryArea dryArea = GenericDAO.getDryArea(areaId, "1");

		if (dryArea != null) {

			double NewaffFloorSqft, NewaffWallSqft, NewaffCeilSqft;
			double waffFtLnr = 0, wLd = 0;
			try {
				// A non-numeric linear feet value leaves waffFtLnr at 0.
				waffFtLnr = Double.parseDouble(dryArea.AffLnrFeet());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Assign values
			NewaffFloorSqft = dryArea.getfloorSqft();
			NewaffFloorSqft = dryArea.getAffFloorSqft();
			NewaffCeilSqft = dryArea.getAffCeilSqft();

			try {
				wLd = dryArea.get_LowerWallAffSqFtDc();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			NewaffWallSqft = dryArea.getAffWallSqft();
			ret = GenericDAO.hasOnlyLowerWallDamage(NewaffFloorSqft,NewaffCeilSqft,
					NewaffWallSqft, wLd, waffFtLnr,
					GenericDAO.getFloorWetOnly(dryArea.get_guid_tx()));

		}
		return ret;

	}

}
