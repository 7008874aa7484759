/*
 * Builds one editable table row for a moisture reading: text cells for time stamp, point,
 * material, reading, EMC, to-go, temperature and vapour pressure, then delete, edit, camera and
 * gallery image buttons. Row() assigns the TableRow field before calling each control getter, and
 * every getter calls Row() back to get that row. One click listener serves all four buttons and
 * hands work to the parent container's fragments. Deleting soft-deletes the reading, its point and
 * the point's pictures, renumbers later points, then reopens the grid fragment's reading popup.
 */
package com.fenrotix.mitigation.beans;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.GridReadingFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ui.GenericAlertDialog;
import com.fenrotix.mitigation.ui.MoistureGridREditDialog;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MPointsReadingsLayout implements IPopupForListItems {

	/**
	 * A Fragment despite the name; its getActivity() supplies the Context for every view, dialog
	 * and dp conversion here.
	 */
	private Fragment _currentActivity;

	private TableRow _tableRowData;

	private ImageButton _imgGalleryControl;
	private ImageButton _imgEditControl;
	private ImageButton _imgCameraControl, _imgDelControl;
	private TextView _pointControl;
	private TextView _materialControl;
	private TextView _readingControl;
	private TextView _emcControl;
	private TextView _toGoControl;
	private TextView _tempControl;
	private TextView _vpControl;
	private TextView _tStampControl;
	private MoistureReading _readingRow;
	private int ControlWidth;
	private MoisturetureReadingLayoutContainer _parent;
	/**
	 * Column count given to each text cell when it is created. setColumnLayout uses the parent's
	 * TotalColumns() instead, so the two counts can differ. The field is public, static and
	 * non-final.
	 */
	public static int COLUMNS = 11;
	GenericAlertDialog _alertDlg;
	MoistureGridREditDialog moisReadGridDialog;

	GridReadingFragment frag;

	/**
	 * Only stores its arguments; no view exists until Row() or resetLayout runs, and resetLayout
	 * and the click listener both need a non-null parent.
	 */
	public MPointsReadingsLayout(Fragment currentActivity,
                                 MoistureReading readingRow, int controlWidth,MoisturetureReadingLayoutContainer parent) {
		_parent = parent;
		setCurrentActivity(currentActivity);
		setMoistureReadingRow(readingRow);
		ControlWidth = controlWidth;
	}

	MoisturetureReadingLayoutContainer Parent(){
		return _parent;
	}

	public Fragment CurrentActivity() {
		return _currentActivity;
	}

	public void setCurrentActivity(Fragment currentActivity) {
		_currentActivity = currentActivity;
	}

	public MoistureReading ReadingRow() {
		return _readingRow;
	}

	public void setMoistureReadingRow(MoistureReading readingRow) {
		_readingRow = readingRow;
	}

	/**
	 * Row height is 50dp converted to pixels, and the eight text cells get new TableRow params;
	 * the image buttons keep theirs. On a first call, Row() here also creates every control.
	 */
	public void resetLayout(int controlWidth) {
		ControlWidth = controlWidth;
		Row().setLayoutParams(new LinearLayout.LayoutParams(ControlWidth,
				UIUtils.getConvertDpToPx(_currentActivity.getActivity(), 50)));
		setColumnLayout(TimeStampControl(),0);
		setColumnLayout(PointControl(),0);
		setColumnLayout(MaterialControl(),0);
		setColumnLayout(ReadingControl(),0);
		setColumnLayout(EmcControl(),0);
		setColumnLayout(ToGoControl(),0);
		setColumnLayout(TemperatureControl(),0);
		setColumnLayout(VaporPressureControl(),0);
	}

	/**
	 * Width comes from the parent's getWidthVal for this width, index and column total; height
	 * wraps content. Every caller in this class passes index 0.
	 */
	void setColumnLayout(View control,int rowIndex){
		int w = MoisturetureReadingLayoutContainer.getWidthVal(ControlWidth,rowIndex,Parent().TotalColumns());
		TableRow.LayoutParams lp = new TableRow.LayoutParams(w,
						LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		control.setLayoutParams(lp);
	}

	public TableRow Row() {
		// The field is assigned before any getter runs, because each getter calls Row() again and
		// would otherwise recurse without end.
		if (_tableRowData == null) {
			_tableRowData = new TableRow(CurrentActivity().getActivity());
			_tableRowData.setGravity(Gravity.CENTER_VERTICAL);
			// create the buttons and their layouts
			TimeStampControl();
			PointControl();
			MaterialControl();
			ReadingControl();
			EmcControl();
			ToGoControl();
			TemperatureControl();
			VaporPressureControl();
			DeleteReadingControl();
			EditReadingControl();
			CameraControl();
			GalleryControl();

		}

		return _tableRowData;
	}

	/**
	 * Buttons are told apart by comparing v with the getters' results, and the final else takes
	 * any unmatched view, which here is the gallery button. Calling those getters also re-hides
	 * the delete, camera and gallery buttons.
	 */
	private final View.OnClickListener Image_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// frag changes only when the child is a GridReadingFragment; otherwise a value from an
			// earlier click is kept.
			if (Parent().ChildActivity() instanceof GridReadingFragment) {
				frag = (GridReadingFragment) Parent().ChildActivity();
			}

			if (v == EditReadingControl()) {
				moisReadGridDialog = new MoistureGridREditDialog(Parent().CurrentActivity(), Parent().CurrentFragment(), ReadingRow(),
						false);
				moisReadGridDialog.show();

			} else if (v == DeleteReadingControl()) {

				deleteRecord();

			} else if (v == CameraControl()) {
				if (frag != null) {
					frag.switchToCamera(ReadingRow().MoisturePointId());
				}
				// The parent's fragment is dismissed even when frag is null, so the popup closes
				// either way.
				Parent().CurrentFragment().dismiss();
			} else {
				if (frag != null) {
					frag.showPicPopup(ReadingRow().MoisturePointId());
				}
				Parent().CurrentFragment().dismiss();

			}
		}
	};

	/**
	 * The icon is picked once, at creation: picfound if the point has at least one picture,
	 * picnotfound for a null or empty list.
	 */
	private ImageButton GalleryControl() {
		if (_imgGalleryControl == null) {
			int imgId = R.drawable.picnotfound;
			ArrayList<LossPictures> imgaemoslist = GenericDAO.getMMPointPointPictures(ReadingRow().MoisturePointId());
			if (imgaemoslist != null && imgaemoslist.size() > 0) {
				imgId = R.drawable.picfound;
			}
			_imgGalleryControl = UIUtils.addImageButtonToList(Row(), CurrentActivity(),
					ReadingRow().MoisturePointId(), imgId, 10);
		}
		_imgGalleryControl.setOnClickListener(Image_OnClick);
		// This runs on every call, not just at creation, so any lookup of the button hides it
		// again.
		_imgGalleryControl.setVisibility(View.INVISIBLE);
		return _imgGalleryControl;
	}

	private ImageButton CameraControl() {
		if (_imgCameraControl == null) {
			_imgCameraControl = UIUtils.addImageButtonToList(Row(), CurrentActivity(), ReadingRow()
					.MoisturePointId(), R.drawable.camera, 10);
		}
		_imgCameraControl.setOnClickListener(Image_OnClick);
		_imgCameraControl.setVisibility(View.INVISIBLE);
		return _imgCameraControl;
	}

	/**
	 * The edit button is never hidden here, and it is keyed by the reading's Id, not the point id.
	 */
	private ImageButton EditReadingControl() {
		if (_imgEditControl == null) {
			_imgEditControl = UIUtils.addImageButtonToList(Row(), CurrentActivity(), ReadingRow()
					.Id(), R.drawable.editpicture, 10);
		}
		_imgEditControl.setOnClickListener(Image_OnClick);

		return _imgEditControl;
	}

	private ImageButton DeleteReadingControl() {
		if (_imgDelControl == null) {
			_imgDelControl = UIUtils.addImageButtonToList(Row(), CurrentActivity(), ReadingRow()
					.Id(), R.drawable.deletemr, 10);
		}
		_imgDelControl.setOnClickListener(Image_OnClick);
		_imgDelControl.setVisibility(View.INVISIBLE);
		return _imgDelControl;
	}

	/**
	 * Each text cell takes the reading's values only when it is created; later changes to the
	 * reading do not update the text.
	 */
	TextView TimeStampControl() {

		if (_tStampControl == null) {
			_tStampControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(),
					StringUtil.toString(ReadingRow().Timestamp()), ControlWidth, COLUMNS, false);
		}
		return _tStampControl;
	}

	TextView PointControl() {
		if (_pointControl == null) {
			_pointControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(),
					StringUtil.toString(ReadingRow().PointText()), ControlWidth, COLUMNS, false);
		}
		return _pointControl;
	}

	TextView MaterialControl() {
		if (_materialControl == null) {
			_materialControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(),
					StringUtil.toString(ReadingRow().ContentName()), ControlWidth, COLUMNS, false);
		}
		return _materialControl;
	}

	TextView ReadingControl() {
		if (_readingControl == null) {
			_readingControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(),
					Utils.round(ReadingRow().Reading(), 1), ControlWidth, COLUMNS, false);
		}
		return _readingControl;
	}

	TextView EmcControl() {
		if (_emcControl == null) {
			_emcControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(),
					Utils.round(ReadingRow().EMC(), 1), ControlWidth, COLUMNS, false);
		}
		return _emcControl;
	}

	TextView ToGoControl() {
		if (_toGoControl == null) {
			_toGoControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(),
					Utils.round(ReadingRow().ToGo(), 1), ControlWidth, COLUMNS, false);
		}
		return _toGoControl;
	}

	/**
	 * Empty input gives "". Otherwise the text is parsed as a double, so "72.5" becomes 72.5
	 * before Utils.getTempertureForDisplay formats it; any Throwable from parsing or formatting
	 * also gives "".
	 */
	private String getTempForDisplay(String temparature) {
		if (StringUtil.isEmpty(temparature)) {
			return "";
		}

		double temper = 0.0;
		try {
			temper = Double.parseDouble(temparature);
			return Utils.getTempertureForDisplay(temper);

		} catch (Throwable e) {
		}
		return "";
	}

	TextView TemperatureControl() {
		if (_tempControl == null) {
			_tempControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(),
					getTempForDisplay(StringUtil.toString(ReadingRow().Temparature())), ControlWidth,COLUMNS, false);
		}
		return _tempControl;
	}

	TextView VaporPressureControl() {
		if (_vpControl == null) {
			_vpControl = UIUtils.addGridViewTextItem(Row(), CurrentActivity(), StringUtil
					.toString(ReadingRow().VP()), ControlWidth, COLUMNS, false);
		}
		return _vpControl;
	}

	/**
	 * Nothing is written until the user taps "Yes"; "No" has no listener and only closes the
	 * dialog.
	 */
	protected void deleteRecord() {
		AlertDialog.Builder alert = new AlertDialog.Builder(_currentActivity.getActivity());
		alert.setTitle("Warning");
		alert.setMessage("Sure to delete the reading.");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteReading();
				resetReadings();
				resetLayout(ControlWidth);
			}
		});
		alert.setNegativeButton("No", null);
		alert.show();
	}

	/**
	 * This is a soft delete: the reading is marked inactive and dirty, matched by unique id. Any
	 * Throwable, including the RuntimeException that deletePoint wraps its failures in, is caught
	 * below and shown as a toast. The popup reopens only after every update succeeds.
	 */
	private void deleteReading() {
		String uid = ReadingRow()._uniqueId;
		String sql = "UPDATE MOISTUREREADING set active='0',DIRTY=1 where uniqueid=?";
		DBHelper db = DBInitializer.getDbHelper();
		try {
			db.tryExecuteWithArgs(sql, uid);
			deletePoint(ReadingRow());
			GridReadingFragment fg = Parent().CurrentFragment().MoistureReadingContainer().getGrFragment();
			if (fg != null) {
				fg.showReadingPopupDlg(fg._pointId);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Utils.showToastMessage(_currentActivity.getActivity(), "Could not delete the reading.");
		}
	}

	/**
	 * Points after this one are renumbered from its number before the point is marked inactive.
	 * Its pictures, matched by the same parent id, are then marked inactive without setting DIRTY.
	 */
	private void deletePoint(MoistureReading reading) {
		MoistureMappingPoints p = GenericDAO.getMoisturePoint(reading._parentId, "1");
		updatePointValuesForArea(StringUtil.toString(p._point_tx));
		String upmmp = "UPDATE MoistureMappingPoints set active='0',DIRTY=1 where uniqueid=?";
		DBHelper d = DBInitializer.getDbHelper();
		try {
			d.tryExecuteWithArgs(upmmp, reading._parentId);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
		String sql = "UPDATE LOSSPIC set active='0' where parent_id_tx=?";
		DBHelper db = DBInitializer.getDbHelper();
		try {
			db.tryExecuteWithArgs(sql, reading._parentId);
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	// renumbers the points that follow the removed point in each area
	public void updatePointValuesForArea(String pointValue) {
		// areaId is "" when there is no grid fragment. Integer.parseInt throws
		// NumberFormatException on non-numeric point text before any update runs.
		String areaId = getAreaId();
		ArrayList<FloorObject> areas_obj = GenericDAO.getMoistureAreas(areaId);
		int afterPointVal = Integer.parseInt(pointValue);
		for (FloorObject obj : areas_obj) {
			String aid = obj.get_uniqueId();
			// Example: with points 1 to 5 and point 3 removed, 4 becomes 3 and 5 becomes 4. Since
			// abs is applied before subtracting, a stored -5 becomes 4 too.
			String sql = "UPDATE MoistureMappingPoints set point_tx=abs(point_tx)-1,DIRTY=1 where parentid=? and abs(point_tx)>"
					+ afterPointVal;
			DBHelper db = DBInitializer.getDbHelper();
			try {
				db.tryExecuteWithArgs(sql, aid);
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
		}
	}

	private String getAreaId() {
		GridReadingFragment fg = Parent().CurrentFragment().MoistureReadingContainer().getGrFragment();
		if (fg != null) {
			return fg.getAreaId();
		}

		return "";
	}

	/**
	 * Of the interface methods, only Message returns content; the rest return null or false, or do
	 * nothing.
	 */
	@Override
	public String Message() {
		return "Are you sure you want to delete readings ?";
	}

	@Override
	public boolean ExcludeIfKeyMatches() {
		return false;
	}

	@Override
	public String CurentObjectKey() {
		return null;
	}

	@Override
	public HashMap<String, String> PopupItems() {
		return null;
	}

	@Override
	public String PopupHeaderCaption() {
		return null;
	}

	@Override
	public void onPopupItemClicked(String item) {

	}

	@Override
	public void PasteItems() {

	}

	@Override
	public void doActionOnOk() {
		
	}

	/**
	 * The body is empty, so the confirmation handler's call to it changes nothing.
	 */
	private void resetReadings() {

	}

}
