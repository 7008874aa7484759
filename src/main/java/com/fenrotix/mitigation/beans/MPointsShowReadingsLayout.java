/*
 * Builds a read-only display of one moisture reading: a title row with an "Existing Reading(s)"
 * header, and a data row with time stamp, material, reading, EMC, height, temperature and vapour
 * pressure cells. TitleRow() and Row() assign their TableRow before calling the cell getters,
 * which call back into them. Several getters re-apply gravity or layout params on every call, not
 * just at creation. setColumnLayout sets the parent's column count to 9, and every cell width
 * depends on that count.
 */
package com.fenrotix.mitigation.beans;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.GridReadingFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.HashMap;

public class MPointsShowReadingsLayout {

	private Fragment _currentActivity;

	private TableRow _tableRowData;
	private TableRow _titleRowData;

	private TextView _materialControl;
	private TextView _readingControl;
	private TextView _emcControl;
	private TextView _pointControl;
	private TextView _heightControl;
	private TextView _tempControl;
	private TextView _vpControl;
	private TextView _tStampControl;
	private MoistureReading _readingRow;
	private int ControlWidth;
	private MoisturetureReadingLayoutContainer _parent;
	private int fontsize = 12;

	GridReadingFragment frag;
	private ImageView _imgSpaceControl;

	/**
	 * Leaves every field null, and the parent has no setter, so the row and cell getters need the
	 * four-argument constructor.
	 */
	public MPointsShowReadingsLayout() {
	}

	public MPointsShowReadingsLayout(Fragment currentActivity,
			MoistureReading readingRow, int controlWidth,
			MoisturetureReadingLayoutContainer parent) {
		_parent = parent;
		setCurrentActivity(currentActivity);
		setMoistureReadingRow(readingRow);
		ControlWidth = controlWidth;
	}

	MoisturetureReadingLayoutContainer Parent() {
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
	 * Sizes the data row to ControlWidth by 35dp and replaces its table_row_bg background with
	 * transparent, then lays out the seven data cells; the title row is left unchanged.
	 */
	public void resetLayout(int controlWidth) {
		ControlWidth = controlWidth;
		Row().setLayoutParams(
				new LinearLayout.LayoutParams(ControlWidth, UIUtils
						.getConvertDpToPx(CurrentActivity().getActivity(), 35)));
		Row().setBackgroundResource(R.color.transparent);
		setColumnLayout(TimeStampControl(), 0);
		setColumnLayout(MaterialControl(), 0);
		setColumnLayout(ReadingControl(), 0);
		setColumnLayout(EmcControl(), 0);
		setColumnLayout(HeightControl(), 0);
		setColumnLayout(TemperatureControl(), 0);
		setColumnLayout(VaporPressureControl(), 0);
	}

	void setColumnLayout(View control, int rowIndex) {
		// The parent's count is set to 9 on every call, before it is read back for the width.
		Parent().setTotalColumns(9);
		int w = MoisturetureReadingLayoutContainer.getWidthVal(ControlWidth,
				rowIndex, Parent().TotalColumns());
		TextView t = (TextView) control;
		t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

		// the time stamp column is twice as wide and left aligned
		if (control == TimeStampControl()) {
			w = MoisturetureReadingLayoutContainer.getWidthVal(ControlWidth * 2,
					rowIndex, Parent().TotalColumns());
			t.setGravity(Gravity.TOP | Gravity.LEFT);
			t.setPadding(5, 0, 0, 0);
		}

		// Each cell is 35dp high, matching the row.
		TableRow.LayoutParams lp = new TableRow.LayoutParams(w, UIUtils
				.getConvertDpToPx(CurrentActivity().getActivity(), 35));
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		control.setLayoutParams(lp);
	}

	/**
	 * Assigned before PointControl() runs, because PointControl() calls TitleRow() to attach the
	 * header and would otherwise recurse. Its height is 33dp.
	 */
	public TableRow TitleRow() {
		if (_titleRowData == null) {
			_titleRowData = new TableRow(CurrentActivity().getActivity());
			_titleRowData.setGravity(Gravity.CENTER_VERTICAL);
			PointControl();
			_titleRowData.setBackgroundResource(R.drawable.table_row_bg);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ControlWidth,
					UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 33));
			_titleRowData.setLayoutParams(lp);
			_titleRowData.setGravity(Gravity.CENTER_VERTICAL);
		}
		return _titleRowData;
	}

	public TableRow Row() {
		if (_tableRowData == null) {
			_tableRowData = new TableRow(CurrentActivity().getActivity());
			// CENTER_VERTICAL at the end of this block replaces TOP.
			_tableRowData.setGravity(Gravity.TOP);
			TimeStampControl();
			MaterialControl();
			ReadingControl();
			EmcControl();
			HeightControl();
			TemperatureControl();
			VaporPressureControl();

			_tableRowData.setBackgroundResource(R.drawable.table_row_bg);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ControlWidth,
					UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 35));
			_tableRowData.setLayoutParams(lp);
			_tableRowData.setGravity(Gravity.CENTER_VERTICAL);
		}

		return _tableRowData;
	}

	TextView TimeStampControl() {
		if (_tStampControl == null) {
			// An empty time stamp shows "--"; otherwise DateUtil.formatTo12Hours formats it. The
			// cell is created at twice ControlWidth.
			String date = StringUtil.isEmpty(ReadingRow().Timestamp()) ? "--"
					: DateUtil.formatTo12Hours(ReadingRow().Timestamp());
			_tStampControl = UIUtils.addGridViewTextItem(Row(),
					CurrentActivity(), date, ControlWidth * 2,
					Parent().TotalColumns(), fontsize, true);
		}

		// Runs on every call, e.g. 900 * 2 / 9 = 200px in integer arithmetic. setColumnLayout
		// calls this getter for its identity check, so laying out any later column re-applies
		// these params. After resetLayout the time stamp therefore keeps this width and
		// MATCH_PARENT height, not setColumnLayout's 35dp params.
		LinearLayout.LayoutParams params = new TableRow.LayoutParams(
				ControlWidth * 2 / Parent().TotalColumns(), LayoutParams.MATCH_PARENT);
		params.setMargins(2, 0, 0, 0);
		params.gravity = Gravity.TOP | Gravity.LEFT;

		_tStampControl.setLayoutParams(params);
		_tStampControl.setPadding(10, 0, 0, 0);

		return _tStampControl;
	}

	TextView PointControl() {
		if (_pointControl == null) {
			// The header spans the full ControlWidth, with 15sp text on white.
			_pointControl = UIUtils.addHeaderTextTitle(
					CurrentActivity(), TitleRow(), "Existing Reading(s)",
					ControlWidth, 1);
			LinearLayout.LayoutParams params = new TableRow.LayoutParams(ControlWidth,
					LayoutParams.MATCH_PARENT);
			params.setMargins(2, 0, 0, 0);
			_pointControl.setLayoutParams(params);
			_pointControl.setPadding(10, 0, 10, 0);
			_pointControl.setTextSize(15);
			_pointControl.setBackgroundResource(R.color.white);

		}
		return _pointControl;
	}

	/**
	 * Row() does not call this; the image is created only when a caller asks for it, at 35dp wide
	 * and full height.
	 */
	public ImageView SpaceControl() {
		if (_imgSpaceControl == null) {
			_imgSpaceControl = UIUtils.addImageViewToList(Row(),
					CurrentActivity(), this, R.drawable.transchkbtn, 0, 0);
			_imgSpaceControl.setLayoutParams(new TableRow.LayoutParams(
					UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 35),
					LayoutParams.MATCH_PARENT));
			_imgSpaceControl.setBackgroundResource(R.color.white);
		}
		return _imgSpaceControl;
	}

	TextView MaterialControl() {
		if (_materialControl == null) {
			_materialControl = UIUtils.addGridViewTextItem(Row(),
					CurrentActivity(), StringUtil.toString(ReadingRow()
							.ContentName()), ControlWidth,
					Parent().TotalColumns(), fontsize, true);
		}
		return _materialControl;
	}

	TextView ReadingControl() {
		if (_readingControl == null) {
			_readingControl = UIUtils.addGridViewTextItem(Row(),
					CurrentActivity(), Utils.round(ReadingRow().Reading(), 1),
					ControlWidth, Parent().TotalColumns(), fontsize, true);
		}
		// Right-aligned, vertically centred gravity is re-applied on every call, as for EMC,
		// height and temperature.
		_readingControl.setGravity(Gravity.RIGHT | Gravity.CENTER);
		return _readingControl;
	}

	TextView EmcControl() {
		if (_emcControl == null) {
			_emcControl = UIUtils.addGridViewTextItem(Row(),
					CurrentActivity(), Utils.round(ReadingRow().EMC(), 1),
					ControlWidth, Parent().TotalColumns(), fontsize, true);
		}
		_emcControl.setGravity(Gravity.RIGHT | Gravity.CENTER);
		return _emcControl;
	}

	TextView HeightControl() {
		String height = "";

		// The lookup runs on every call; a null result or empty height falls back to HeightText().
		// The text is used only when the cell is first created, so later calls do not change what
		// is shown.
		MoistureReading hreading = GenericDAO.getReadingHeight(ReadingRow()._uniqueId);
		height = (hreading != null) ? hreading._heightTx : "";
		if (StringUtil.isEmpty(height)) {
			height = ReadingRow().HeightText();
		}

		if (_heightControl == null) {
			_heightControl = UIUtils.addGridViewTextItem(Row(),
					CurrentActivity(), height, ControlWidth,
					Parent().TotalColumns(), fontsize, true);
		}
		_heightControl.setGravity(Gravity.RIGHT | Gravity.CENTER);
		return _heightControl;
	}

	TextView TemperatureControl() {
		if (_tempControl == null) {
			// The stored temperature text is shown unformatted.
			_tempControl = UIUtils.addGridViewTextItem(Row(),
					CurrentActivity(), StringUtil.toString(ReadingRow()
							.Temparature()), ControlWidth,
					Parent().TotalColumns(), fontsize, true);
		}
		_tempControl.setGravity(Gravity.RIGHT | Gravity.CENTER);
		return _tempControl;
	}

	TextView VaporPressureControl() {
		if (_vpControl == null) {
			_vpControl = UIUtils.addGridViewTextItem(Row(),
					CurrentActivity(), StringUtil.toString(ReadingRow().VP()),
					ControlWidth, Parent().TotalColumns(), fontsize, true);
		}
		_vpControl.setGravity(Gravity.CENTER);
		return _vpControl;
	}

	/**
	 * These match the popup interface's method names, but this class implements no interface.
	 */
	public String Message() {
		return "Are you sure you want to delete readings ?";
	}

	public boolean ExcludeIfKeyMatches() {
		return false;
	}

	public String CurentObjectKey() {
		return null;
	}

	public HashMap<String, String> PopupItems() {
		return null;
	}

	public String PopupHeaderCaption() {
		return null;
	}

	public void onPopupItemClicked(String item) {

	}

	public void PasteItems() {

	}

	public void doActionOnOk() {

	}

}
