/*
 * Lets a user pick an area from a tree of levels and areas for the current loss (key "LOSSID"),
 * edit its affected-footage, category and class data, and copy those values to other areas of the
 * same loss. onResume rebuilds the tree and resets the panels. The public populateLayout(areaId)
 * and showClassCatData swap the visible panel and hand rendering and saving to one lazily built
 * ClassActivityDeterminContainer. A dirty flag is set by the significant-absorption switch and
 * cleared after each load or save, and it decides whether onPause, area switches and the copy
 * button write pending edits through saveInfo. _detailedView picks the detailed or the summary
 * layout. The floor plan is drawn in a WebView that loads a bundled asset page and is driven by
 * "javascript:" URLs.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.ClassActivityDeterminContainer;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.IDryItem;
import com.fenrotix.mitigation.customswitch.SwitchButton;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class ClassCatHelperActivity extends Activity implements Runnable,
		flipView {

	public static final int MM_ZOOM_FACTOR = 5;
	private View _rootView;
	private boolean _isFlrWetOnly;
	private boolean _isSigAbsorb;
	private Button _btnSave;
	/**
	 * Built on the first ClassDeterminLayoutContainer() call with the decor view as its root, then
	 * shared by every layout, menu and save step below.
	 */
	ClassActivityDeterminContainer _clsRecContainer;
	private LinearLayout _flrWetLayout, _newAffSqftHeader,
			_dimenSummaryContainer, _lnDetContainer, _dimenDetContainer;

	private LinearLayout _newExtraFldContainer, _newAffSqftContainer;
	private ImageButton _btnHome;
	private TreeViewList _listControl;
	private Switch _chkFlrMapControl;
	private SwitchButton _sigAbsorbControl;
	private Button _btnCancel;
	private WebView _wViewMap;
	Thread _tLoadThread;
	/**
	 * Id of the area whose data is on screen; set by populateLayout and showClassCatData and
	 * cleared on every resume.
	 */
	public String _areaId;
	private int _progress;
	private TextView txtInfo;
	private LinearLayout lnrInfo, lnrInfo1, lnrTop, lnrAreaPanel,
			lnrClassCatPanel;
	private LinearLayout fldContainerHeader;
	private SwitchButton _wetFloorControl;
	/**
	 * Starting values handed to populateFoSpecSqft1 when the detailed layout is built; both start
	 * at 0.
	 */
	public float flrAff = 0, ceilAff = 0;
	Button _btnCopy;
	ArrayList<DryArea> areaInfo;
	public ArrayList<DryLevel> alLevel;
	/**
	 * Flat node list: each level that has active areas, followed by its areas.
	 */
	ArrayList<NodeInfo> nodes;
	private ImageButton btnVideo;
	private String _videoUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Only inflates the layout; views are looked up in onResume, so every resume rebinds them.
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_classhelper);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		_areaId = "";
		
		try {
			// The link lookup may throw; the exception is swallowed and _videoUrl keeps its
			// earlier value, which initialize reads to show or hide the video button, so this call
			// must come first.
			_videoUrl = GenericDAO.getVideoLink("MOD_DAMAGE");
		} catch (Exception e) {
			
		}
		
		// Must be stored before ClassDeterminLayoutContainer() is first called, because the
		// container receives this view only when it is constructed.
		_rootView = getWindow().getDecorView();
		initialize();
		attachListener();
		Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._waterDamageActivity));
		// The tree is rebuilt first so its row count can pick the hint text: rows mean the user
		// still has to choose a room, none means the loss has no active areas.
		buildTreeNodeInfo();
		if (listControl().getCount() > 0) {
			txtInfo.setText("<<Please select a room from left to provide damage information");
		} else {
			txtInfo.setText("Area(s) not found.");
		}


		txtInfo.setTextColor(getResources().getColor(R.color.darkorange));
		Utils.setKeyValue("QUICKMENUINDEX", "" + CachedInfo._waterDamageActivity);
		// The cancel button, which toggles the layout, is only offered while the detailed view is
		// active.
		if (detailedView()) {
			_btnCancel.setVisibility(View.VISIBLE);
		} else {
			_btnCancel.setVisibility(View.GONE);
		}
		if (!StringUtil.isEmpty(AreaId())) {
			DryArea dryArea = GenericDAO.getDryArea(AreaId(), "1");
			if (dryArea != null) {
				populateLayout(AreaId());
			} else {
				buildTreeNodeInfo();
				if (listControl().getCount() > 0) {
					txtInfo.setText("<<Please select a room from left to provide damage information");
				} else {
					txtInfo.setText("Area(s) not found.");
				}
				txtInfo.setTextColor(getResources().getColor(R.color.darkorange));
			}
		}
		// Ends every resume in the same state: clean, class/category table hidden, container
		// layout lists emptied, class and linear-feet rows hidden and the hint panel shown until
		// an area is chosen.
		setDirty(false);
		lnrClassCatPanel.setVisibility(View.GONE);
		clearLayoutObjects();
		ClassDeterminLayoutContainer().classCatRow().setVisibility(View.GONE);
		ClassDeterminLayoutContainer().LinearFeetRow().setVisibility(
				View.GONE);
		lnrInfo.setVisibility(View.VISIBLE);

	}

	/**
	 * In the detailed view, save writes the detailed data and then calls switchLayoutView through
	 * the container's activity, which sets _detailedView to false and rebuilds the summary. In the
	 * summary view only the area properties are saved. Both paths refresh the loss time stamp and
	 * clear the dirty flag.
	 */
	private OnClickListener Button_OnClick = new OnClickListener() {
		public void onClick(View v) {
			if (v == saveControl()) {
				if (detailedView()) {
					ClassDeterminLayoutContainer().save();
					ClassDeterminLayoutContainer().getActivity()
							.switchLayoutView();
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
				} else {
					ClassDeterminLayoutContainer().saveDryAreaProps(true, true,
							false);
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
				}
				setDirty(false);
			}
		}
	};
	/**
	 * One listener serves three switches and tells them apart by identity. Only the
	 * significant-absorption switch marks the form dirty. The floor-wet switch recomputes the
	 * recommended class and resets text colours. Any other switch, in practice the map switch,
	 * redraws the map.
	 */
	private OnCheckedChangeListener OnCheckedChange = new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (button == sigAbsorbSwitchControl()) {
				setFloorWetControlVal();
				ClassDeterminLayoutContainer().setRecommendedClass();
				callReferenceLayoutView();
				setDirty(true);
			} else if (button == floorWetControl()) {
				callReferenceLayoutView();
				ClassDeterminLayoutContainer().setRecommendedClass();
				ClassDeterminLayoutContainer().resetTextColor();
			} else {
				showMapView();
			}
		}
	};
	/**
	 * True once the user has changed something that has not been written; saveInfo does nothing
	 * while it is false.
	 */
	private boolean dirty = false;

	protected void callReferenceLayoutView() {

	}

	/**
	 * Chooses detailed (true) or summary (false) layout; flipped only by switchLayoutView.
	 */
	public boolean _detailedView = false;

	boolean detailedView() {
		return _detailedView;
	}

	private boolean isFlrWetOnly() {
		return _isFlrWetOnly;
	}

	/**
	 * The getters used here look up and cache their views on first use, so this works before or
	 * after initialize.
	 */
	private void attachListener() {
		saveControl().setOnClickListener(Button_OnClick);
		sigAbsorbSwitchControl().setOnCheckedChangeListener(OnCheckedChange);
		floorWetControl().setOnCheckedChangeListener(OnCheckedChange);
		swMapControl().setOnCheckedChangeListener(OnCheckedChange);
	}

	/**
	 * Binds the view fields and hides the editing panels, the save button and the extra-field
	 * header until an area is loaded.
	 */
	private void initialize() {
		_btnHome = (ImageButton) findViewById(R.id.BtnCatHome);
		_btnHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Utils.goToHomeScreen(getParent(),ClassCatHelperActivity.this);
			}
		});
		// Called only to look up and cache the tree view.
		listControl();
		((TextView) findViewById(R.id.txtFlrWet1)).setText(Html
				.fromHtml("Water damage limited to flooring and <font color='blue'><b>below</b></font> 2 ft on wall"));
		lnrTop = (LinearLayout) findViewById(R.id.lnrTop);
		lnrTop.setVisibility(View.GONE);
		saveControl().setVisibility(View.GONE);
		lnrInfo = (LinearLayout) findViewById(R.id.lnrInfo);
		txtInfo = (TextView) findViewById(R.id.textViewInfo);
		lnrInfo1 = (LinearLayout) findViewById(R.id.lnrInfo1);
		lnrInfo1.setVisibility(View.GONE);
		_btnCopy = (Button) findViewById(R.id.button1);

		lnrAreaPanel = (LinearLayout) findViewById(R.id.lnAreaPanel);
		lnrClassCatPanel = (LinearLayout) findViewById(R.id.lnrClassCatPanel);
		lnrClassCatPanel.setVisibility(View.GONE);
		// Pending edits are saved first (saveInfo writes only when dirty), so the copy reads the
		// values just entered; copyAreaProperties still refuses when the area's total affected
		// data was never saved.
		_btnCopy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveInfo(false, true);
				copyAreaProperties();
				Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
			}
		});

		// Called for their side effect of setting each container's visibility for the current view
		// mode.
		dimenDetContainer();
		summaryDetContainer();
		fldContainerHeader = (LinearLayout) findViewById(R.id.LnExtraFldContainerHeader);
		fldContainerHeader.setVisibility(View.GONE);
		_btnCancel = (Button) findViewById(R.id.buttonFactorDetails);
		_btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switchLayoutView();

			}
		});
		
		btnVideo = (ImageButton)findViewById(R.id.BtnVideo);
		btnVideo.setVisibility(View.GONE);
		btnVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startVideo();
			}
		});
		
		// The video button is shown only when a link was found for this screen.
		if (StringUtil.isEmpty(_videoUrl)) {
			btnVideo.setVisibility(View.GONE);
		}else {
			btnVideo.setVisibility(View.VISIBLE);
		}
	}
	
	private void startVideo() {
		Utils.startVideViewer(this, this._videoUrl);
	}

	/**
	 * Reads the source area's percentages, flags and class, category and obstruction ids into a
	 * DryArea. Column indexes must stay in step with the SELECT list. A query error is printed and
	 * the popup still opens with whatever fields were filled.
	 */
	private void copyAreaProperties() {
		if (!GenericDAO.isTotalAffectedSaved(AreaId())) {
			Utils.showToast(this,
					"Please save data before copying to another area.");
			return;
		}
		Cursor cursor = null;
		DryArea dryArea = new DryArea();
		String[] params = { AreaId() };
		try {
			cursor = DBInitializer
					.getDbHelper()
					.getWritableDatabase()
					.rawQuery(
							"SELECT GUID_TX,AFF_LN_FT_PERCENT_DC,AFF_SQ_FT_PERCENT_DC,WALL_AFF_SQFT_PER,FLOOR_AFF_SQFT_PER,CEIL_AFF_SQFT_PER,SIG_ABSORB,FLOOR_WET_ONLY,LOWER_WALL_AFF_SQFT_PER,CLS_ID_NB,CAT_ID_NB,AREA_OBST_NB  FROM DRY_AREA WHERE GUID_TX=?",
							params);
			if (cursor.moveToNext()) {
				dryArea.set_guid_tx(cursor.getString(0));
				dryArea.set_lnrPerc(cursor.getInt(1));
				dryArea.set_sqPerc(cursor.getInt(2));
				dryArea._wallAffSqFtPerc = cursor.getDouble(3);
				dryArea._floorAffSqFtPerc = cursor.getDouble(4);
				dryArea._ceilAffSqFtPerc = cursor.getDouble(5);
				dryArea._sigAbsorb = cursor.getInt(6);
				dryArea._floorWetOnly = cursor.getInt(7);
				dryArea.setAffLowerWallSqftPer(cursor.getInt(8));
				dryArea.set_cls_id_nb(cursor.getString(9));
				dryArea.set_cat_id_nb(cursor.getString(10));
				dryArea.set_area_obst_nb(cursor.getString(11));
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		showAreaSelectionPopup(dryArea);
	}

	/**
	 * Lists the areas of the current loss whose area and level both count as active (ACTIVE null,
	 * '1', or 'TRUE' in any case), skipping the source area by a case-insensitive id match. With
	 * no other area a toast is shown instead of the dialog.
	 */
	private void showAreaSelectionPopup(DryArea area) {
		Cursor cursor = null;
		ArrayList<DryArea> alDArea = new ArrayList<DryArea>();
		String[] params = { Utils.getKeyValue("LOSSID") };
		try {
			cursor = DBInitializer
					.getDbHelper()
					.getWritableDatabase()
					.rawQuery(
							"SELECT DA.GUID_TX,DA.AREA_NM,DA.PARENT_ID_TX FROM DRY_AREA DA INNER JOIN DRY_LEVEL DL "
									+ " ON DL.GUID_TX=DA.PARENT_ID_TX AND "
									+ "(IFNULL(DA.ACTIVE,'1')='1' OR UPPER(DA.ACTIVE)='TRUE') AND "
									+ "(IFNULL(DL.ACTIVE,'1')='1' OR UPPER(DL.ACTIVE)='TRUE') AND " +
									"DL.PARENT_ID_TX=?", params);
			while (cursor.moveToNext()) {
				if (!area.get_guid_tx().equalsIgnoreCase(cursor.getString(0))) {
					DryArea dArea = new DryArea();
					dArea.set_guid_tx(cursor.getString(0));
					dArea.set_area_nm(cursor.getString(1));
					dArea.set_parent_id_tx(cursor.getString(2));
					alDArea.add(dArea);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		if (alDArea.isEmpty()) {
			Utils.showToast(this, "No area(s) found");
		} else {
			showCopyPoup(area, alDArea);
		}
	}

	/**
	 * The dialog is sized to two thirds of the screen in each direction with integer division; for
	 * example 1200x800 pixels gives 800x533. It cannot be cancelled by touch or back, so only its
	 * two buttons close it.
	 */
	private void showCopyPoup(final DryArea scrArea, ArrayList<DryArea> alDryAreas) {
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.copyareawaterproperties);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		DisplayMetrics displayMetrics = UIUtils
				.getDisplayMetrics(ClassCatHelperActivity.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(displayMetrics.widthPixels * 2) / 3, (displayMetrics.heightPixels * 2) / 3);
		LinearLayout lnrRoot = (LinearLayout) dlg.findViewById(R.id.lnRoot1);
		lnrRoot.setLayoutParams(params);
		final ArrayList<CheckBox> alCbox = new ArrayList<CheckBox>();
		Button btnCancel = (Button) dlg.findViewById(R.id.buttonFactorDetails);
		final LinearLayout lnrAreaList = (LinearLayout) dlg
				.findViewById(R.id.lnrUnaffectedList);
		lnrAreaList.removeAllViews();
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		Button btnSave = (Button) dlg.findViewById(R.id.button1);
		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each checkbox's tag holds its area id, so the checked tags are the copy targets.
				ArrayList<String> alID = new ArrayList<String>();
				for (CheckBox cbox : alCbox) {
					if (cbox.isChecked()) {
						alID.add(cbox.getTag().toString());
					}
				}
				if (alID.isEmpty()) {
					Utils.showToast(ClassCatHelperActivity.this, "None selected.");
				} else {
					// After copying, the tab icon and the tree are refreshed so the targets show
					// their new data state.
					copyAreaInfo(alID, scrArea);
					dlg.dismiss();
					IconUtils.setWaterDamageTabImage(ClassCatHelperActivity.this);
					buildTreeNodeInfo();
				}
			}
		});
		try {
			lnrAreaList.removeAllViews();
		} catch (Exception e) {

		}

		for (DryArea dArea : alDryAreas) {
			TableRow row = new TableRow(this);
			CheckBox chk = new CheckBox(this);
			ImageView imgView = new ImageView(this);

			// The icon tells the user whether the target already has saved total-affected data
			// that the copy will overwrite.
			if (!GenericDAO.isTotalAffectedSaved(dArea.get_guid_tx())) {
				imgView.setImageResource(R.drawable.nowaterdata);
			} else {
				imgView.setImageResource(R.drawable.yeswaterdata);
			}

			chk.setTag(dArea.get_guid_tx());
			// Targets are labelled "level->area"; when the level name is empty only the area name
			// is shown.
			String levelName = getLevelName(dArea.get_parent_id_tx());
			if (!StringUtil.isEmpty(levelName)) {
				chk.setText(levelName + "->" + dArea.get_area_nm());
			} else {
				chk.setText(dArea.get_area_nm());
			}
			imgView.setLayoutParams(new TableRow.LayoutParams(Utils
					.convertDpeqvPix(this, 40),
					TableLayout.LayoutParams.WRAP_CONTENT));
			row.addView(imgView);
			row.addView(chk);
			lnrAreaList.addView(row);
			alCbox.add(chk);
		}

		// The select-all box sets every target checkbox to its own state.
		CheckBox chkAll = (CheckBox) dlg.findViewById(R.id.checkBox1);
		chkAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				selectAll(alCbox, isChecked);
			}
		});
		dlg.show();

	}

	/**
	 * Returns the area's wall square footage: the stored WALL_SQFT, or else perimeter times
	 * (height, default 8, minus 2). For example, a perimeter of 40 with no height gives
	 * 40*(8-2)=240. If that still reads 0, the product of columns 1 and 2 is tried again; on error
	 * or no row, 0 is returned.
	 */
	private float getWallSqft(String areaId) {
		Cursor cursor = null;
		String[] params = { areaId };
		float wallSqft = 0;
		try {
			cursor = DBInitializer
					.getDbHelper()
					.getWritableDatabase()
					.rawQuery(
							"SELECT IFNULL(WALL_SQFT,AREA_LN_FEET_DC*(IFNULL(AREA_HEIGHT_DC,8)-2)) AS WALL_SQFT,(IFNULL(AREA_HEIGHT_DC,8)-2),AREA_LN_FEET_DC FROM DRY_AREA WHERE GUID_tX=?",
							params);
			if (cursor.moveToNext()) {
				wallSqft = cursor.getFloat(0);
				wallSqft = wallSqft == 0.0f ? (cursor.getFloat(1) * cursor
						.getFloat(2)) : wallSqft;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cursor);
		}
		return wallSqft;
	}

	private String getLevelName(String id) {
		return StringUtil.toString(GenericDAO.getDryLevel(id).get_level_nm());

	}

	/**
	 * Copies the source's percentages, not its footage: every amount is the target's own size
	 * times the source percentage. For example, a target perimeter of 50 with a source linear
	 * percent of 40 gives 20 affected linear feet. Each target has its own try block, so a failure
	 * is printed and the next target is still updated.
	 */
	private void copyAreaInfo(ArrayList<String> ids, DryArea dArea) {

		for (String id : ids) {
			ContentValues cv = new ContentValues();
			Cursor cursor = null;
			String[] params = { id };
			FloorObjectDimension dimen = new FloorObjectDimension();
			try {
				DBHelper helper = DBInitializer.getDbHelper();
				cursor = helper
						.getWritableDatabase()
						.rawQuery(
										"SELECT AREA_LN_FEET_DC,AREA_SQ_FEET_DC,IFNULL(WALL_SQFT,AREA_LN_FEET_DC*(IFNULL(AREA_HEIGHT_DC,8)-2)) AS "
												+ "WALL_SQFT,FLOOR_SQFT,CEIL_SQFT,IFNULL(LOWER_WALL_SQFT,AREA_LN_FEET_DC*2) AS "
												+ "LOWER_WALL_SQFT,TOT_SQFT  FROM DRY_AREA WHERE GUID_TX=?",
										params);
				if (cursor.moveToNext()) {
					float lnFt = (cursor.getFloat(0) * dArea.get_lnrPerc()) / 100;
					dimen.SetDimension(lnFt);
					String val = dimen.toString();
					cv.put("AREA_AFFECTED_LN_FEET", lnFt);
					cv.put("AREA_AFFECTED_LN_FEET_TX", val);
					cv.put("AFF_LN_FT_PERCENT_DC", dArea.get_lnrPerc());
					float sqFt = (cursor.getFloat(1) * dArea.get_sqPerc()) / 100;
					dimen.SetDimension(sqFt);
					val = dimen.toString();				
					cv.put("AREA_AFFECTED_SQ_FEET", sqFt);
					cv.put("AREA_AFFECTED_SQ_FEET_TX", val);
					cv.put("AFF_SQ_FT_PERCENT_DC", dArea.get_sqPerc());
					double wallSqft = cursor.getFloat(2);
					// A zero wall size from the query is looked up again with getWallSqft's
					// fallback.
					wallSqft = wallSqft == 0.0 ? getWallSqft(id) : wallSqft;
					double wallaffSqft = (wallSqft * dArea._wallAffSqFtPerc) / 100;
					cv.put("WALL_AFF_SQFT_DC", wallaffSqft);
					cv.put("WALL_AFF_SQFT_PER", dArea._wallAffSqFtPerc);
					double flaffSqft = 0.0;
					// floor for area
					if (cursor.getFloat(3) != 0.0) {
						flaffSqft = (cursor.getFloat(3) * dArea._floorAffSqFtPerc) / 100;
						cv.put("FLOOR_AFF_SQFT_DC", flaffSqft);
						cv.put("FLOOR_AFF_SQFT_PER", dArea._floorAffSqFtPerc);

					} else {
						flaffSqft = (cursor.getFloat(1) * dArea._floorAffSqFtPerc) / 100;
						cv.put("FLOOR_AFF_SQFT_DC", flaffSqft);
						cv.put("FLOOR_AFF_SQFT_PER", dArea._floorAffSqFtPerc);
					}

					double cffSqft = 0.0;
					// ceiling
					if (cursor.getFloat(4) != 0.0) {
						cffSqft = (cursor.getFloat(4) * dArea._ceilAffSqFtPerc) / 100;
						cv.put("CEIL_AFF_SQFT_DC", cffSqft);
					} else {
						cffSqft = (cursor.getFloat(1) * dArea._ceilAffSqFtPerc) / 100;
						cv.put("CEIL_AFF_SQFT_DC", cffSqft);
					}
					cv.put("CEIL_AFF_SQFT_PER", dArea._ceilAffSqFtPerc);

					// Lower wall size defaults in the query to perimeter times 2, so a perimeter
					// of 40 gives 80 square feet to scale.
					double lwAffSqft = (cursor.getFloat(5) * dArea
							.affLowerWallSqftPer()) / 100;
					cv.put("LOWER_WALL_AFF_SQFT_DC", lwAffSqft);
					cv.put("LOWER_WALL_AFF_SQFT_PER",
							dArea.affLowerWallSqftPer());

					// TOTAL Affected Sqft
					double affectedSqft = wallaffSqft + flaffSqft + cffSqft
							+ lwAffSqft;
					// The total is capped at TOT_SQFT. Example: wall 240*25%=60, floor
					// 200*50%=100, ceiling 0 and lower wall 80*100%=80 sum to 240; with a total of
					// 640 that rounds 37.5 up to 38 percent. When TOT_SQFT is 0 a positive sum is
					// capped to 0, 0/0 gives NaN, and Math.round turns it into 0.
					if (affectedSqft > cursor.getDouble(6)) {
						affectedSqft = cursor.getDouble(6);
					}
					cv.put("TOT_AFF_SQFT_DC", affectedSqft);
					int affectedSqftPer = (int) Math.round((affectedSqft / cursor.getDouble(6)) * 100d);
					cv.put("TOT_AFF_SQFT_PER", affectedSqftPer);

					// Category, class, obstruction and both flags are copied as they are, with no
					// scaling.
					cv.put("CAT_ID_NB", dArea.get_cat_id_nb());
					cv.put("CLS_ID_NB", dArea.get_cls_id_nb());
					cv.put("AREA_OBST_NB", dArea.get_area_obst_nb());
					cv.put("SIG_ABSORB", dArea._sigAbsorb);
					cv.put("FLOOR_WET_ONLY", dArea._floorWetOnly);
					helper.updateRow2("DRY_AREA", cv, "GUID_TX=?", id);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				GenericDAO.closeCursor(cursor);
			}
		}
	}

	/**
	 * Sets every box in the list to the given state; a null or empty list is ignored.
	 */
	private void selectAll(ArrayList<CheckBox> cBox, boolean isSelected) {
		if (cBox != null && cBox.size() > 0) {
			for (CheckBox chk : cBox) {
				chk.setChecked(isSelected);
			}
		}
	}

	private TreeViewList listControl() {
		if (_listControl == null) {
			_listControl = (TreeViewList) findViewById(R.id.listControl);
		}
		return _listControl;
	}

	/**
	 * Looked up once; the switch is seeded from _isSigAbsorb only on that first lookup, and later
	 * state comes from the user or populateLayout.
	 */
	public SwitchButton sigAbsorbSwitchControl() {
		if (_sigAbsorbControl == null) {
			_sigAbsorbControl = (SwitchButton) findViewById(R.id.sigAbsorbControl);
			_sigAbsorbControl.setChecked(isSigAbsorb());
		}
		return _sigAbsorbControl;
	}

	private boolean isSigAbsorb() {
		return _isSigAbsorb;
	}

	/**
	 * Looked up once, seeded from _isFlrWetOnly and hidden at that time.
	 */
	public SwitchButton floorWetControl() {
		if (_wetFloorControl == null) {
			_wetFloorControl = (SwitchButton) findViewById(R.id.wetFloorControl);
			_wetFloorControl.setChecked(isFlrWetOnly());
			_wetFloorControl.setVisibility(View.GONE);
		}
		return _wetFloorControl;
	}

	/**
	 * Levels become depth-0 nodes and areas depth-1 nodes, then the list is handed to
	 * TreeViewUtils with compress status 2. Any error is printed and the tree keeps its previous
	 * content.
	 */
	public void buildTreeNodeInfo() {
		try {
			nodes = setStringValueEntry(0, 1);
			buildTreeViewNode(listControl(), nodes, 2);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void buildTreeViewNode(TreeViewList lstCntrl,
			ArrayList<NodeInfo> nodeInfo, int compressStatus) {
		new TreeViewUtils(this, lstCntrl, nodeInfo, compressStatus)
				.setTreeViewAdapter();
	}

	/**
	 * Levels without active areas are left out, so every level node has at least one child.
	 * areaInfo ends up holding the areas of the last level read.
	 */
	private ArrayList<NodeInfo> setStringValueEntry(int parentId, int childId) {
		ArrayList<NodeInfo> treeData = new ArrayList<NodeInfo>();
		areaInfo = new ArrayList<DryArea>();
		alLevel = GenericDAO.getDryLevels(Utils.getKeyValue("LOSSID"), "1");
		if (alLevel != null && alLevel.size() > 0) {
			for (DryLevel dryLevel : alLevel) {
				areaInfo = GenericDAO.getDryAreas(dryLevel.get_guid_tx(), "1");
				if (areaInfo != null && areaInfo.size() > 0) {
					treeData.add(getNode(parentId, dryLevel));
					for (DryArea area : areaInfo) {
						treeData.add(getNode(childId, area));
					}
				}
			}
		}
		return treeData;
	}

	private NodeInfo getNode(int id, String parentItem, String innerItem) {
		return new NodeInfo(id, parentItem, innerItem);
	}

	private NodeInfo getNode(int id, IDryItem dryItem) {
		return getNode(id, dryItem.Id(), dryItem.Name());
	}

	/**
	 * Pending edits of the previous area are saved without checking the category and class menus
	 * before the table panel replaces the area panel.
	 */
	public void showClassCatData(String areaId) {
		if (isDirty()) {
			saveInfo(false, true);
		}
		_areaId = areaId;
		lnrAreaPanel.setVisibility(View.GONE);
		lnrClassCatPanel.setVisibility(View.VISIBLE);
		showClassCategoryList(areaId);

	}

	/**
	 * Each of the four columns gets the screen width minus 250 dp; for example 1280 pixels at
	 * density 2 gives 1280-500=780 pixels per column. The id is passed to getDryAreas, the same
	 * call setStringValueEntry makes with a level id, so the rows are the active areas under that
	 * id.
	 */
	private void showClassCategoryList(String areaId) {

		int colCount = 4;
		DisplayMetrics displayMetrics = UIUtils
				.getDisplayMetrics(ClassCatHelperActivity.this);
		int colWidth = (displayMetrics.widthPixels - UIUtils.getConvertDpToPx(
				ClassCatHelperActivity.this, 250));
		String[] colVal = { "Area", "Category", "Class", "% Total Affected" };
		TableLayout layout = (TableLayout) findViewById(R.id.tlayoutdehulisthdr);
		layout.removeAllViews();
		TableRow row = new TableRow(this);
		UIUtils.setTableRowLayout(row);
		layout.addView(row);
		for (int i = 0; i < colCount; i++) {
			UIUtils.addHeaderTextItem(row, this, colVal[i], colWidth, 4);
		}
		ArrayList<DryArea> dAreas = GenericDAO.getDryAreas(areaId, "1");
		int i = 0;
		layout = (TableLayout) findViewById(R.id.TableLayout01);
		layout.removeAllViews();
		if (dAreas != null && dAreas.size() > 0) {

			for (DryArea dArea : dAreas) {
				double lFloor = 0.0, affLnrFt = 0.0;

				// A value that fails to parse is printed and left at 0, which
				// hasOnlyLowerWallDamage then receives.
				try {
					lFloor = Double.parseDouble(dArea.affLowerWallSqft());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					affLnrFt = Double.parseDouble(dArea.get_affected_lnr_ft());
				} catch (Exception e) {
					e.printStackTrace();
				}
				int flrWetOnly = GenericDAO.getFloorWetOnly(dArea.get_guid_tx());
				boolean lwonly = GenericDAO.hasOnlyLowerWallDamage(
						dArea.getAffFloorSqft(), dArea.getAffCeilSqft(),
						dArea.getAffWallSqft(), lFloor, affLnrFt, flrWetOnly);

				row = new TableRow(this);
				UIUtils.setTableRowLayout(row);
				TextView t1 = UIUtils.addHeaderTextItem(row, this, StringUtil.toString(dArea.get_area_nm()),
						colWidth, 4);
				TextView t2 = UIUtils.addHeaderTextItem(row, this, replaceZeroToDash(dArea.get_cat_id_nb()), colWidth,
						4);
				TextView t3 = UIUtils.addHeaderTextItem(row, this, replaceZeroToDash(dArea.get_cls_id_nb()), colWidth,
						4);
				String val = getTotalAffectedPercentage(dArea.get_guid_tx());
				TextView t4;
				// Areas with only lower-wall damage show their linear-feet percent; all others
				// show the computed floor, ceiling and wall percent.
				if (lwonly) {
					t4 = UIUtils.addHeaderTextItem(row, this, dArea.get_lnrPerc() + "( Lnr Ft)", colWidth, 4);
				} else {
					val = "" + calculateTotalPercent(dArea);
					t4 = UIUtils.addHeaderTextItem(row, this, val + " (Floor+Ceiling+Wall)",colWidth,4);
				}
				layout.addView(row);
				row.setBackgroundColor(Color.WHITE);
				t1.setTextColor(Color.BLACK);
				t2.setTextColor(Color.BLACK);
				t3.setTextColor(Color.BLACK);
				t4.setTextColor(Color.BLACK);
				// Rows alternate between two background drawables, starting with gridrepeater0 on
				// the first row.
				if (i % 2 == 0) {
					row.setBackgroundResource(R.drawable.gridrepeater0);
				} else {
					row.setBackgroundResource(R.drawable.grid_repeater);
				}
				i++;
			}
		}
	}
	
	private double getTotalAffSqft(DryArea dArea) {
		return (dArea.getAffFloorSqft() + dArea.getAffCeilSqft() + dArea
				.getAffWallSqft());
	}

	/**
	 * Sums the affected floor, ceiling and wall footage and divides it by the total square
	 * footage; for example (100+0+60)/640*100=25. A null or non-numeric total makes
	 * Float.parseFloat throw out to the caller.
	 */
	int calculateTotalPercent(DryArea dArea) {
		int val = 0;
		double tSqft = Float.parseFloat(dArea.getTotSqft());	
		val = Math.round((float) ((getTotalAffSqft(dArea) / tSqft) * 100));
		return val;
	}

	/**
	 * A category or class of "0" is shown as a blank cell; any other value is shown as it is.
	 */
	private String replaceZeroToDash(String val) {
		return "0".equalsIgnoreCase(val) ? "" : val;
	}

	private String getTotalAffectedPercentage(String areaId) {
		return GenericDAO.getTotAffPercentage1(areaId);
	}

	private View RootView() {
		return _rootView;
	}

	/**
	 * Builds the container on first use with the stored root view, so _rootView must already be
	 * set.
	 */
	public ClassActivityDeterminContainer ClassDeterminLayoutContainer() {
		if (_clsRecContainer == null) {
			_clsRecContainer = new ClassActivityDeterminContainer(this,
					RootView());
		}
		return _clsRecContainer;
	}

	public String AreaId() {
		return _areaId;
	}

	/**
	 * True only on API levels 19 and 20, where the map switch and WebView are hidden instead of
	 * loaded.
	 */
	private boolean isKitKat() {
		final int sdkVersion = Build.VERSION.SDK_INT;
		return sdkVersion == 19
				|| sdkVersion == 20;
	}

	/**
	 * Shows the editing panel for one area and rebuilds its layout. Setting the switches while
	 * loading fires OnCheckedChange and can mark the form dirty, so the flag is cleared at the end
	 * to leave a freshly loaded area clean. Errors are printed and the screen stays partly
	 * updated.
	 */
	public void populateLayout(String areaId) {
		try {

			lnrAreaPanel.setVisibility(View.VISIBLE);
			lnrClassCatPanel.setVisibility(View.GONE);
			_areaId = areaId;

			lnrInfo.setVisibility(View.GONE);
			lnrInfo1.setVisibility(View.VISIBLE);
			saveControl().setVisibility(View.VISIBLE);
			lnrTop.setVisibility(View.VISIBLE);
			fldContainerHeader.setVisibility(View.VISIBLE);
			ClassDeterminLayoutContainer().classCatRow().setVisibility(
					View.VISIBLE);
			ClassDeterminLayoutContainer().LinearFeetRow().setVisibility(
					View.VISIBLE);

			clearLayoutObjects();
			populateLayout();
			if (!isKitKat()) {
				swMapControl().setChecked(true);
				setJsonDataToWebView();
			} else {
				swMapControl().setVisibility(View.GONE);
				webViewControl().setVisibility(View.GONE);
			}
			ClassDeterminLayoutContainer().setClsText(_areaId);
			setDirty(false);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both container lists are emptied before each rebuild so layouts from the previous area are
	 * not reused.
	 */
	private void clearLayoutObjects() {
		ClassDeterminLayoutContainer().sumLayouts().clear();
		ClassDeterminLayoutContainer().Layouts().clear();
	}

	/**
	 * Configures the map WebView on the UI thread. The area's x offset (passed 300) and y offset
	 * are stored in Constants before the asset page is loaded. The initial scale is the screen
	 * density in percent, for example density 2.0 gives 200, and a density of 0 is treated as 1.
	 */
	public void setJsonDataToWebView() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});
				_wViewMap.clearCache(true);
				_wViewMap.clearHistory();
				WebSettings websettings = _wViewMap.getSettings();
				int w = ClassDeterminLayoutContainer().ControlWidth() / 2;
				Constants.xOffSet = GenericDAO.getXOffsetForArea(_areaId,300);
				Constants.yOffSet = GenericDAO.getYOffsetForArea(_areaId);
				_wViewMap.loadUrl("file:///android_asset/floorplan/mmsurface.html");
				WVCLT webclient = new WVCLT();
				_wViewMap.setWebViewClient(webclient);
				websettings.setBuiltInZoomControls(true);
				websettings.setDisplayZoomControls(true);
				websettings.setSupportZoom(true);
				_wViewMap.setPadding(0, 0, 0, 0);
				try {
					DisplayMetrics metrics = UIUtils.getDisplayMetrics(ClassCatHelperActivity.this);
					float scale = metrics.density;
					if (scale == 0.0f) {
						scale = 1;
					}
					int s100 = (int) (scale * 100f);
					_wViewMap.setInitialScale(s100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				websettings.setJavaScriptEnabled(true);
				websettings.setDomStorageEnabled(true);
			}
		});
	}

	/**
	 * When the asset page finishes loading, drawing is started for the current area.
	 */
	class WVCLT extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			drawMoistureMapArea(AreaId());
		}
	}

	/**
	 * Clearing _header makes Header() build a new header, which is then placed in the header
	 * container. The detailed branch lays out the full footage editor. The summary branch also
	 * sets the recommended class, chooses menu position 0 when the stored class is empty or "0"
	 * (otherwise the current class), and sets the absorption switch from the stored flag.
	 */
	private void populateLayout() {

		ClassDeterminLayoutContainer()._header = null;
		ClassDeterminLayoutContainer().Header();
		if (detailedView()) {

			ClassDeterminLayoutContainer().populateFoSpecSqft1(AreaId(), true,
					flrAff, ceilAff);
		} else {
			ClassDeterminLayoutContainer().populateFoSpecSqft2(AreaId(), false);
		}
		NewAffSqftContainerHeader().removeAllViews();
		NewAffSqftContainerHeader().addView(
				ClassDeterminLayoutContainer().Header());

		if (detailedView()) {
			ClassDeterminLayoutContainer().loadLayouts(NewAffSqftContainer(),
					NewExtraFldContainer(), false, floorWetLayout());
		} else {
			ClassDeterminLayoutContainer().loadSummarizeView(
					summaryDetContainer(), NewExtraFldContainer());
			ClassDeterminLayoutContainer().setRecommendedClass();
			DryArea dryArea = GenericDAO.getDryArea(AreaId(), "1");
			if (dryArea != null) {
				if (StringUtil.isEmpty(dryArea.get_cls_id_nb())
						|| "0".equalsIgnoreCase(dryArea.get_cls_id_nb())) {
					ClassDeterminLayoutContainer().recClassMenuControl()
							.setSelection(0);
				} else {
					ClassDeterminLayoutContainer().setCurrentClass();
				}
				if (dryArea._sigAbsorb == 1) {
					sigAbsorbSwitchControl().setChecked(true);
				} else {
					sigAbsorbSwitchControl().setChecked(false);
				}
			}
			ClassDeterminLayoutContainer().setCurrentCategory();
		}

	}

	public LinearLayout floorWetLayout() {
		if (_flrWetLayout == null) {
			_flrWetLayout = (LinearLayout) findViewById(R.id.LnFlrWet);
		}
		return _flrWetLayout;
	}

	private LinearLayout NewAffSqftContainer() {
		if (_newAffSqftContainer == null) {
			_newAffSqftContainer = (LinearLayout) findViewById(R.id.lnAffSqftContainer);
		}
		return _newAffSqftContainer;
	}

	private LinearLayout NewAffSqftContainerHeader() {
		if (_newAffSqftHeader == null) {
			_newAffSqftHeader = (LinearLayout) findViewById(R.id.LnHeader);
		}
		return _newAffSqftHeader;
	}

	/**
	 * Visible only in the summary view.
	 */
	private LinearLayout summaryDetContainer() {
		if (_dimenSummaryContainer == null) {
			_dimenSummaryContainer = (LinearLayout) findViewById(R.id.lnSummaryContainer);
		}
		_dimenSummaryContainer.setVisibility(View.VISIBLE);
		if (detailedView()) {
			_dimenSummaryContainer.setVisibility(View.GONE);
		}
		return _dimenSummaryContainer;
	}

	private LinearLayout NewExtraFldContainer() {
		if (_newExtraFldContainer == null) {
			_newExtraFldContainer = (LinearLayout) findViewById(R.id.LnExtraFldContainer);
		}
		return _newExtraFldContainer;
	}

	/**
	 * Visible only in the summary view.
	 */
	private LinearLayout lnDetContainer() {
		if (_lnDetContainer == null) {
			_lnDetContainer = (LinearLayout) findViewById(R.id.comtainer);
		}
		_lnDetContainer.setVisibility(View.VISIBLE);
		if (detailedView()) {
			_lnDetContainer.setVisibility(View.GONE);
		}
		return _lnDetContainer;
	}

	/**
	 * Visible only in the detailed view.
	 */
	private LinearLayout dimenDetContainer() {
		if (_dimenDetContainer == null) {
			_dimenDetContainer = (LinearLayout) findViewById(R.id.lnDetailedContainer);
		}
		_dimenDetContainer.setVisibility(View.GONE);
		if (detailedView()) {
			_dimenDetContainer.setVisibility(View.VISIBLE);
		}
		return _dimenDetContainer;
	}

	/**
	 * Flips the view mode first, because the three container getters and populateLayout all read
	 * _detailedView to decide what to show.
	 */
	@Override
	public void switchLayoutView() {

		if (detailedView()) {
			_detailedView = false;
			_btnCancel.setVisibility(View.GONE);
		} else {
			_detailedView = true;
			_btnCancel.setVisibility(View.VISIBLE);
		}

		lnDetContainer();
		summaryDetContainer();
		dimenDetContainer();
		populateLayout();
	}

	public Button saveControl() {
		if (_btnSave == null) {
			_btnSave = (Button) findViewById(R.id.saveControl);
		}
		return _btnSave;
	}

	private Switch swMapControl() {
		if (_chkFlrMapControl == null) {
			_chkFlrMapControl = (Switch) findViewById(R.id.swFlType1);
		}
		return _chkFlrMapControl;
	}

	/**
	 * Sends 0 to the page when the map switch is on and -1 when it is off.
	 */
	protected void showMapView() {
		if (swMapControl().isChecked()) {
			changeMapView(0);
		} else {
			changeMapView(-1);
		}
	}

	/*
	 * Enables the floor-wet control; turns it off and disables it while
	 * significant absorption is on.
	 */
	protected void setFloorWetControlVal() {
		floorWetControl().setEnabled(true);
		if (sigAbsorbSwitchControl().isChecked()) {
			floorWetControl().setChecked(false);
			floorWetControl().setEnabled(false);
		}
	}

	/**
	 * Builds a script URL such as "javascript:moisturemapper.drawSurface(-1)" and loads it on the
	 * UI thread.
	 */
	private void changeMapView(final int opt) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				webViewControl().loadUrl(
						"javascript:moisturemapper.drawSurface(" + opt + ")");
			}
		});
	}

	private WebView webViewControl() {
		if (_wViewMap == null) {
			_wViewMap = (WebView) findViewById(R.id.webViewMmap);
		}
		return _wViewMap;
	}

	/**
	 * The loop exits on its first pass unless _progress is 100. The method then sleeps 2 seconds
	 * on the calling thread and posts a map redraw to the UI thread.
	 */
	@Override
	public void run() {
		while (true) {
			System.out.println("while true loop " + _progress);
			if (_progress != 100) {
				break;
			}
		}
		try {
			Thread.sleep(2000);
		} catch (Throwable e) {
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				drawMoistureMapArea(AreaId());
			}
		});

	}

	public void drawMoistureMapArea(final String areaId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Back always goes to the home screen and consumes the key; if that throws, false is returned.
	 * Other keys return false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				Utils.goToHomeScreen(getParent(),ClassCatHelperActivity.this);
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		default:
			break;
		}
		return false;

	}

	/**
	 * Rebuilds the current layout after a configuration change, passing skipWidth true.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		System.out.println("On config changed class cat");
		resetLayout(true);
	}

	public void resetLayout(boolean skipWidth) {
		try {
			if (detailedView()) {
				ClassDeterminLayoutContainer().resetLayout(skipWidth);
			} else {
				ClassDeterminLayoutContainer().resetSummarizeLayout();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public void setDirty(boolean val) {
		dirty = val;
	}

	public boolean isDirty() {
		return dirty;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Nothing is written when there are no pending edits.
		if (!isDirty()) {
			return;
		}
		// Position 0 of each menu means nothing is chosen. Without both a category and a class,
		// the edits are saved without checking the selections, as when switching areas.
		if (ClassDeterminLayoutContainer().categoryMenuControl().getSelectedItemPosition() <= 0
				|| ClassDeterminLayoutContainer().recClassMenuControl().getSelectedItemPosition() <= 0) {
			saveInfo(false, true);
			return;
		}
		// Both menus have a selection here, so the checked save path will write.
		saveInfo(false, false);
	}

	/**
	 * "Yes" saves without checking the menus; "No" closes the alert and keeps the edits pending.
	 */
	private void showSaveAlert() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Warning");
		dialog.setMessage("All required information is not given.  Do you still want to save the form?");
		dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveInfo(false, true);
			}
		});
		dialog.setNegativeButton("No", null);
		dialog.show();
	}

	/**
	 * Id passed to the previous updateFloorValuesWithAreaValues call; it starts empty, so the
	 * first call never saves.
	 */
	private String _prevId = "";

	/**
	 * When a different, non-empty previous id was recorded, pending edits are saved before moving
	 * on. For example, "A" then "B" saves; "A" then "a" does not, because ids are compared
	 * ignoring case.
	 */
	public void updateFloorValuesWithAreaValues(String currId) {
		if (!StringUtil.isEmpty(_prevId) && !_prevId.equalsIgnoreCase(currId)) {
			saveInfo(false, true);
		}
		_prevId = currId;
		Utils.updateFloorValuesWithAreaValues(currId);
	}

	/**
	 * With hideDetail false, the data is saved only when both the category and class menus are
	 * past position 0; otherwise nothing is written and the form stays dirty. With hideDetail true
	 * it saves regardless. The view mode picks detailed save() or saveDryAreaProps. If the save
	 * throws, the exception is printed and the dirty flag stays set.
	 */
	private void saveInfo(boolean showMsg, boolean hideDetail) {
		if (!isDirty()) {
			return;
		}
		try {
			if (!hideDetail) {
				if (ClassDeterminLayoutContainer().categoryMenuControl().getSelectedItemPosition() > 0
						&& ClassDeterminLayoutContainer().recClassMenuControl().getSelectedItemPosition() > 0) {
					if (detailedView()) {
						ClassDeterminLayoutContainer().save();
						IconUtils.setWaterDamageTabImage(ClassCatHelperActivity.this);
					} else {
						ClassDeterminLayoutContainer().saveDryAreaProps(true,
								showMsg, hideDetail);
						IconUtils.setWaterDamageTabImage(ClassCatHelperActivity.this);
					}
					setDirty(false);
				}
			} else {
				if (detailedView()) {
					ClassDeterminLayoutContainer().save();
					IconUtils.setWaterDamageTabImage(ClassCatHelperActivity.this);
				} else {
					ClassDeterminLayoutContainer().saveDryAreaProps(true,
							showMsg, hideDetail);
					IconUtils.setWaterDamageTabImage(ClassCatHelperActivity.this);
				}
				setDirty(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void highlightNode() {
	}
}
