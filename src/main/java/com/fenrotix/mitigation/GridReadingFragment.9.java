package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.MoistureMeter;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.ui.MoisturePointReadingDlg;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.IKeyboardListener;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.mmap.MMapUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class GridReadingFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, Runnable, IKeyboardListener,
		IPopupFragment, TextWatcher{

	public static int ADD_READINGS = 1;
	public static int SHOW_READINGS = 2;
	private WebView wView;
	public Activity parent;
	public TextView tvRoomName;
	private String areaId;
	ArrayList<DryArea> alDArea;
	private ProgressScreenDialog _pdlg;
	private ArrayList<String> alWallAndPoints;
	private ArrayList<String> alWallAndPointGuids;
	private ArrayList<ContentValues> alCv;
	WebMessagePort notifyPointDragged;
	public int _selectedType;
	private int _lastPosition;
	private StateListItem[] _silWalls;
	private Button _btnAnnotate;
	Button _btnNewReading;
	Button _btnReading;
	private ListView _lvPoints;
	MoisturePointReadingDlg _mmPointDlg;
	public String _pointId;
	private SelectableListAdapter slaWalls;
	public int _selectedOption = 2;

	private boolean isReadingIncreasing(final MoistureReading mr, double newMC) {
		// There is nothing to compare without a reading or without a reading from the last trip,
		// so both cases count as not increasing.
		if (mr == null)
			return false;

		MoistureReading lastTripReading = GenericDAO
				.getMoistureReadingForLastTrip(mr._parentId, mr._timeStamp);

		if (lastTripReading == null)
			return false;

		// With no meter id, or no meter found for it, the range defaults to 0-100, so the reading
		// is used as a percent directly.
		double newMeterReading = 0, newMeterLowRange = 0, newMeterHighRange = 100, tripOldMeterReading = 0, tripOldMeterLowRange = 0, tripOldMeterHighRange = 100;
		String newMeterId = mr.getMeterId();
		String oldMeterId = lastTripReading.getMeterId();
		newMeterReading = mr._reading;
		tripOldMeterReading = lastTripReading._reading;

		if (!StringUtil.isEmpty(newMeterId)) {
			MoistureMeter meter = GenericDAO.getMeterRange(newMeterId);
			if (meter != null) {
				newMeterLowRange = meter.getLowRange();
				newMeterHighRange = meter.getHighRange();
			}
		}
		// EMC(mc wise weight) values are used to calculate delta percent based
		// on different meter range like 0 - 200 or 0 -80 etc.
		double newMoistureReading = ((newMeterReading - newMeterLowRange) * 100)
				/ (newMeterHighRange - newMeterLowRange)
				- ((mr._emc - newMeterLowRange) * 100)
				/ (newMeterHighRange - newMeterLowRange);

		if (!StringUtil.isEmpty(oldMeterId)) {
			MoistureMeter meter = GenericDAO.getMeterRange(oldMeterId);
			if (meter != null) {
				tripOldMeterLowRange = meter.getLowRange();
				tripOldMeterHighRange = meter.getHighRange();
			}
		}
		// The last trip's reading is scaled by its own meter's range, which may differ from the
		// new meter's.
		double oldMoistureReading = ((tripOldMeterReading - tripOldMeterLowRange) * 100)
				/ (tripOldMeterHighRange - tripOldMeterLowRange)
				- ((lastTripReading._emc - tripOldMeterLowRange) * 100)
				/ (tripOldMeterHighRange - tripOldMeterLowRange);

		return MitigationExceptionUtils.isReadingIncreasing(newMoistureReading,
				oldMoistureReading);
	}

	public void deleteReading(String uniquedId) {
		final MoistureReading mr = GenericDAO.getMoistureReading(uniquedId);
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			// Readings are marked inactive and dirty rather than deleted, so the change can still
			// be sent out.
			dbHelper.performFun2("UPDATE MOISTUREREADING set active='0',DIRTY=1 where uniqueid=?",
					mr._uniqueId);

			Utils.setOsLogTabImage(getActivity());
			Utils.setReadingsTabImage(getActivity());
			Utils.setMrTabImage(getActivity());
			Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

		} catch (Throwable e) {
			e.printStackTrace();
		}

		// When the point has no active reading left, the point itself is removed too.
		ArrayList<MoistureReading> readings = GenericDAO.getMoistureReadings(
				mr._parentId, "1");

		if (readings == null || readings.size() <= 0) {
			deletePoint(mr);
		}

	}
	
	protected void deleteMoistureReading(final MoistureReading mr) {

		try {
			AlertDialog.Builder adb = new AlertDialog.Builder(parent);
			adb.setMessage("Sure to delete the reading");

			adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					DBHelper dbHelper = DBInitializer.getDbHelper();
					try {
						dbHelper.performFun2("UPDATE MOISTUREREADING set active='0',DIRTY=1 where uniqueid=?",
								mr._uniqueId);

						Utils.setOsLogTabImage(getActivity());
						Utils.setReadingsTabImage(getActivity());
						Utils.setMrTabImage(getActivity());
						Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

					} catch (Throwable e) {
						e.printStackTrace();
					}

					ArrayList<MoistureReading> readings = GenericDAO
							.getMoistureReadings(mr._parentId,
									"1");

					if (readings == null || readings.size() <= 0) {
						deletePoint(mr);
					}
					// Trips are rebuilt after the delete, because removing a reading can change
					// them.
					TripUtils.createTrips(Utils.getKeyValue("LOSSID"));

					setGridMMapppingLayout();

				}
			});
			// "No" just closes the dialog, and any failure while building the dialog is ignored.
			adb.setNegativeButton("No", null);
			adb.show();

		} catch (Throwable t) {

		}
	}

	private void deletePoint(MoistureReading mr) {
		// The removed point's number is read while the point is still active, and that number
		// drives the renumbering of the points after it.
		updatePointValuesForArea(
				StringUtil.toString(GenericDAO.getMoisturePoint(mr._parentId,
						"1")._point_tx));

		try {
			DBInitializer
					.getDbHelper()
					.performFun2("UPDATE MoistureMappingPoints set active='0',DIRTY=1 where uniqueid=?",
							mr._parentId);
		} catch (Throwable t) {

		}
		try {
			// Pictures attached to the point are deactivated along with it.
			DBInitializer.getDbHelper().performFun2(
					"UPDATE LOSSPIC set active='0' where parent_id_tx=?",
					mr._parentId);
		} catch (Throwable t2) {

		}

	}

	private void deleteMoisturePoint(String pointUniqueId) {
		MoistureMappingPoints mmPoint = GenericDAO.getMoisturePoint(
				pointUniqueId, "1");
		if (mmPoint != null) {
			updatePointValuesForArea(StringUtil.toString(mmPoint._point_tx));

			try {
				DBInitializer
						.getDbHelper()
						.performFun2("UPDATE MoistureMappingPoints set active='0',DIRTY=1 where uniqueid=?",
								pointUniqueId);
			} catch (Throwable t) {

			}
			try {
				DBInitializer.getDbHelper().performFun2(
						"UPDATE LOSSPIC set active='0' where parent_id_tx=?",
						pointUniqueId);
			} catch (Throwable t2) {

			}
		}
	}

	public void updatePointValuesForArea(String tx) {

		String areaId = getAreaId();
		// A point_tx that is not an integer throws NumberFormatException out of this method, since
		// this parse is not caught.
		int orderNumber = Integer.parseInt(tx);
		ArrayList<FloorObject> alFloorObjects = GenericDAO
				.getMoistureAreas(areaId);

		// Renumbering covers every moisture area of the current area, not only the removed point's
		// parent.
		for (FloorObject fo : alFloorObjects) {
			String parentId = fo.get_uniqueId();
			// Closes the gap left by a removed point. Removing point 3 of 5 turns 4 and 5 into 3
			// and 4. The write stores abs(point_tx)-1, so a negative number comes back positive.
			String query = "UPDATE MoistureMappingPoints set point_tx=abs(point_tx)-1,DIRTY=1 where parentid=? and abs(point_tx)>"
					+ orderNumber;
			try {
				DBInitializer.getDbHelper().performFun2(query, parentId);
			} catch (Throwable t) {

			}
		}
	}

	private String formatText(String value) {
		value = StringUtil.toString(value);

		// A name starting with "W" loses its last character, so "Walls" becomes "Wall Readings".
		if (value.startsWith("W")) {
			return value.substring(0, value.length() - 1) + " Readings";
		}

		if (value.toUpperCase().contains("INSIDE")) {
			return "Inside Readings";
		}

		return value + " Readings";
	}

	private void showNotSavedAlert(final String cr, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Warning");
		builder.setMessage("Changes not saved, press Ok to change the area(room), Cancel to abort.");
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switchScreen(cr, position);
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();

	}

	public void switchScreen(String cr, int position) {
		setAreaId(position);
		tvRoomName.setVisibility(View.VISIBLE);

		GenericDAO.isAreaHasPoint(getAreaId());

		UIUtils.makeTextViewUnderLine(tvRoomName, cr.trim());
		
		if(_selectedOption == SHOW_READINGS){
			// In both reading modes, moved locations and drawn segments are saved before the view
			// is rebuilt.
			saveChangedLocations();
			saveSegments();
			setButtonFocused(_btnReading);
			showInputGridReadings();
			_btnNewReading.setVisibility(View.VISIBLE);
			_btnReading.setVisibility(View.VISIBLE);
		}else if(_selectedOption == ADD_READINGS){
			saveChangedLocations();
			saveSegments();
			setButtonFocused(_btnNewReading);
			populateMoistureReadingLayout(getLastSelectedTrip());
			_btnNewReading.setVisibility(View.VISIBLE);
			_btnReading.setVisibility(View.VISIBLE);
		}else{
			setButtonFocused(_btnAnnotate);
			buildMoistureAreaList(getAreaId(), true);
			_btnNewReading.setVisibility(View.VISIBLE);
			_btnReading.setVisibility(View.VISIBLE);
		}
	}

	public void setRoomName(final String cr, final int position) {
		if (position != getLastPosition()) {
			// The unsaved-changes prompt appears only when moving to a different area with dirty
			// readings. Reselecting the same area switches at once.
			if (MoistureReadingContainer().Dirty() == true) {
				showNotSavedAlert(cr, position);
				return;
			}
		}
		switchScreen(cr, position);
	}

	public void setAreaId(int position) {
		areaId = alDArea.get(position).get_guid_tx();
		setLastPosition(position);
	}

	public String getAreaId() {
		return areaId;
	}

	public void setLastPosition(int lastPosition) {
		_lastPosition = lastPosition;
		// The position is persisted so it survives outside this fragment.
		Utils.setKeyValue("AREALASTPOS", String.valueOf(lastPosition));

	}

	/**
	 * The position is read back from the stored key each time. If it is missing or not a number,
	 * it falls back to 0.
	 */
	public int getLastPosition() {
		_lastPosition = 0;
		try {
			_lastPosition = Integer.parseInt(Utils.getKeyValue("AREALASTPOS"));
		} catch (Throwable t) {

		}
		return _lastPosition;
	}

	public void buildMoistureAreaList(final String areaId, boolean isIntialCall) {

		if (!isIntialCall) {
			_lvPoints.setAdapter(null);
		} else {
			alWallAndPoints = new ArrayList<String>();
			alWallAndPointGuids = new ArrayList<String>();

			ArrayList<FloorObject> alMPAreaItems = GenericDAO
					.getCeilingAndFloorObjectsForMPReading(areaId);

			if (alMPAreaItems != null) {
				// Each surface row is followed by its active points. alWallAndPoints,
				// alWallAndPointGuids and _silWalls stay index-aligned.
				for (FloorObject fo : alMPAreaItems) {
					alWallAndPoints.add("  " + fo.get_name());
					alWallAndPointGuids.add(fo.get_uniqueId());
					ArrayList<MoistureMappingPoints> points = GenericDAO
							.getMoistureMapPoints(fo.get_uniqueId(),
									"1");

					for (MoistureMappingPoints point : points) {
						alWallAndPoints.add("        Pt->"
								+ point._point_tx);
						alWallAndPointGuids.add(point._uniqueId);
					}
				}
			}

			int count = alWallAndPoints.size();
			String[] itemList = new String[count];
			_silWalls = new StateListItem[count];
			int index = 0;
			for (String itemName : alWallAndPoints) {
				itemList[index] = itemName;
				_silWalls[index] = new StateListItem(itemList[index],
						String.valueOf(index));
				index++;
			}

			slaWalls = new SelectableListAdapter(this, _silWalls, false);
			_lvPoints.setAdapter(slaWalls);
			_lvPoints.setOnItemClickListener(this);
		}
		if (alWallAndPointGuids != null && alWallAndPointGuids.size() > 0) {

			try {
				// Row 2 is selected by default. With fewer than three rows, get(2) throws, the
				// exception is caught, and nothing is selected.
				alWallAndPointGuids.get(2);

				handleListClick(2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		handleListClick(position);
	}

	/**
	 * 1 means the guid is a floor object (surface). Anything else is treated as a point (2).
	 */
	private int getType(String guid) {
		FloorObject mmArea = GenericDAO.getFloorObject(guid);
		if (mmArea != null) {
			return 1;
		}

		return 2;
	}

	public void handleListClick(int position) {
		// The map's mode is reset before the selection changes.
		wView.evaluateJavascript("moisturemapper.setMode(0)", null);
		int len = _silWalls.length;
		// All flags are cleared first, so only one row stays selected.
		for (int i = 0; i < len; i++) {
			_silWalls[i].isItemSelected = false;
		}

		slaWalls.notifyDataSetChanged();
		_silWalls[position].isItemSelected = true;
		slaWalls.notifyDataSetChanged();

		_selectedType = getType(alWallAndPointGuids.get(position));
		if (_selectedType == 1) {
			alWallAndPointGuids.get(position);
			selectObject(1, alWallAndPointGuids.get(position),
					alWallAndPoints.get(position));
		} else {
			selectObject(2, alWallAndPointGuids.get(position),
					alWallAndPoints.get(position));
		}
	}

	private void initPort() {
		// Port 0 stays here to receive page messages. Port 1 goes to the page in the message
		// below.
		WebMessagePort[] ports = wView.createWebMessageChannel();
		notifyPointDragged = ports[0];

		notifyPointDragged.setWebMessageCallback(new WebMessagePort.WebMessageCallback() {
			@Override
			public void onMessage(WebMessagePort port, WebMessage message) {
				String strData = message.getData();
				System.out.println("here");
				// Messages from the page are "payload~COMMAND". The command is at index 1 and the
				// payload at index 0.
				final String[] data = strData.split("~");

				/* Code to implement point drag */
				if ("POINT_DRAGGED".equalsIgnoreCase(data[1])) {
					String[] values = MMapUtils.updateCoordinateLocation(
							data[0], 12, Constants.xOffSet,
							Constants.yOffSet);
					// values[1] becomes the new selection type, values[0] the item to highlight,
					// and values[5] an SQL statement run as is.
					int ns = Integer.parseInt(values[1]);
					final String wn = values[0];
					try {
						DBInitializer.getDbHelper().performFun1(values[5]);

						String surfaceId = MMapUtils.getSurfaceId(data[0]);
						// Any existing active ISANNOTATED and ACTIVE properties are removed before
						// new ones are written, so a surface keeps one current pair.
						if (!StringUtil.isEmpty(surfaceId)) {
							deleteExistingAnnotation(surfaceId);
							createAnnotationProperty(surfaceId, "ISANNOTATED",
									"1");
							createAnnotationProperty(surfaceId, "ACTIVE", "1");
							Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
						}
					} catch (Throwable t) {

					}
					_selectedType = ns;

					// The list is rebuilt only when a point was moved, on the UI thread, since
					// views must not be touched from this callback.
					if (_selectedType == 2) {
						((Activity) getActivity()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								buildMoistureAreaList(getAreaId(), true);

							}
						});
					}
					highlightAreaOrPoint(wn);

					/* Code to show reading dialog */
				} else if ("SHOW_READING_DIALOG".equalsIgnoreCase(data[1])) {
					final String pointId = MMapUtils.getPointId(null, data[0]);
					try {
						String surfaceId = MMapUtils.getSurfaceId(data[0]);
						if (!StringUtil.isEmpty(surfaceId)) {
							deleteExistingAnnotation(surfaceId);
							createAnnotationProperty(surfaceId, "ISANNOTATED",
									"1");
							createAnnotationProperty(surfaceId, "ACTIVE", "1");
						}
					} catch (Throwable t) {

					}

					((Activity) getActivity()).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_pointId = pointId;
							_mmPointDlg = new MoisturePointReadingDlg(
									GridReadingFragment.this,
									GridReadingFragment.this, pointId);
							_mmPointDlg.show();
							_mmPointDlg.getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
						}
					});

					/* Code to delete point */
				} else if ("DELETE_POINT".equalsIgnoreCase(data[1])) {
					String id = MMapUtils.getPointId(null, data[0]);

					deleteMoisturePoint(id);

					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

					((Activity) getActivity()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							buildMoistureAreaList(getAreaId(), true);
							showMapInWebView(getAreaId());

							Utils.setMrTabImage(getActivity());
						}
					});

					/* Code to save surface. */
				} else if ("SAVE_SURFACE".equalsIgnoreCase(data[1])) {
					MMapUtils.updateMoistureSuraface(data[0], 12,
							Constants.xOffSet, Constants.yOffSet);

					/* Code to save drawings. */
				} else if ("SAVE_DRAWING".equalsIgnoreCase(data[1])) {
					ContentValues cv = MMapUtils.saveSegments(getAreaId(),
							data[0], 12, Constants.xOffSet,
							Constants.yOffSet);
					// Drawn segments are collected here instead of being written at once.
					alCv.add(cv);
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

				} else if ("POINT_TAGGED".equalsIgnoreCase(data[1])) {
					MMapUtils.setTagRemoved(null, data[0]);
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
				}
			}
		});

		// The target origin "*" lets the page receive the port whatever its origin.
		wView.postWebMessage(new WebMessage("test", new WebMessagePort[]{ports[1]}), Uri.parse("*"));

	}

	public void showMapInWebView(final String areaGuid) {
		// Offsets are stored in shared static fields before the page loads. Message handlers use
		// them to convert coordinates.
		Constants.xOffSet = GenericDAO.getXOffsetForArea(this.getAreaId(), 200);
		Constants.yOffSet = GenericDAO.getYOffsetForArea(this.getAreaId());

		_pdlg = new ProgressScreenDialog(parent, "Loading Data");
		_pdlg.show();
		new Thread(GridReadingFragment.this).start();

		wView.setWebChromeClient(new TestClient());
		wView.setWebViewClient(new WVCLT());
		wView.clearCache(true);
		wView.clearHistory();

		String url = "file:///android_asset/floorplan/mmsurface.html";
		Utils.loadUrlInWebView(wView, url);


		wView.getSettings().setJavaScriptEnabled(true);
		try {
			DisplayMetrics dm = UIUtils.getDisplayMetrics(getActivity());
			float scale = dm.density;
			// A zero density falls back to 1. Initial scale is a percent, so density 2.0 gives
			// 200.
			if (scale == 0f) {
				scale = 1;
			}
			wView.setInitialScale((int) (scale * 100));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showReadingPopupDlg(String areaId) {
		// Any open reading dialog is dismissed first, so only one is shown.
		if (_mmPointDlg != null) {
			_mmPointDlg.dismiss();
			_mmPointDlg = null;
		}
		_mmPointDlg = new MoisturePointReadingDlg(this, this, areaId);
		_mmPointDlg.show();
		_mmPointDlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void deleteExistingAnnotation(String parentId) {
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			// Only active rows are deleted. A null ACTIVE counts as active, as does "true" in any
			// case.
			String sqlDelete = "DELETE FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND PROPERTYNAME='ISANNOTATED' "
					+ "AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
			dbHelper.performFun2(sqlDelete, parentId);

		} catch (Throwable t) {

		}
		try {
			String sqlDelete = "DELETE FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND PROPERTYNAME='ACTIVE' "
					+ " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
			dbHelper.performFun2(sqlDelete, parentId);

		} catch (Throwable t) {

		}
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

	}

	private void createAnnotationProperty(String parentId,
			String propertyName, String propertyValue) {
		ContentValues cv = new ContentValues();
		FloorObject fo = GenericDAO.getFloorObject(parentId, "1");

		cv.put("PARENTID", parentId);
		// FLOORID comes from the active floor object with this parent id.
		cv.put("FLOORID", fo.get_floorId());
		cv.put("PROPERTYNAME", propertyName);
		cv.put("PROPERTYVALUE", propertyValue);
		cv.put("ACTIVE", "1");
		cv.put("DIRTY", "1");
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv.put("CREATION_DT", StringUtil.getUTCTime2());

		CustomSQLHelper.insertRowToFoProps(parentId, fo.get_floorId(),
				propertyName, propertyValue, "1", StringUtil.getUTCTime2(),
				SupervisorInfo.supervisor_id, "", "", "1");
	}

	class WVCLT extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// A new message channel is made on every page load, once the page's script is present.
			initPort();
		}

	}

}
