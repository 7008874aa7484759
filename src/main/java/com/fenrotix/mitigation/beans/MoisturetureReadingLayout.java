/*
 * Builds and backs one row of a moisture reading grid, filled from a MoistureReading. Each column
 * control is created lazily by its accessor, which adds the widget to the shared TableRow the
 * first time it is asked for, so Row() calls the accessors in column order to lay the row out.
 * Edits in the numeric boxes and the surface checkbox raise a dirty flag once the row is marked
 * initialized, and choosing a material or meter in a popup fills standard and goal EMC through
 * GenericDAO lookups. save() writes the point, height, material and reading through MMapUtils;
 * copy, paste and delete go through the parent container and the grid fragment.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.FloorObjectDimension;
import com.fenrotix.mitigation.GridReadingFragment;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.ui.FeetInChesDialog;
import com.fenrotix.mitigation.ui.MoistureGridREditDialog;
import com.fenrotix.mitigation.util.CustomKeyboard;
import com.fenrotix.mitigation.util.CustomRangeInputFilter;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.NumericTextBox;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.math.MathUtils;
import com.fenrotix.mitigation.util.mmap.MMapUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class MoisturetureReadingLayout {

	private Fragment _currentActivity;
	/**
	 * Owning container; supplies the trip number, copied row, column count, grid fragment and the
	 * lists that save() appends to.
	 */
	private MoisturetureReadingLayoutContainer _parent;
	private boolean _isInitialized;
	/**
	 * Only changes through setDirty(), which ignores writes until the row is initialized.
	 */
	private boolean _dirty;
	/**
	 * Full row width in pixels; each column derives its own width from it, usually as a tenth.
	 */
	private int ControlWidth;
	private TableRow _tableRowData;
	/**
	 * Meter master list loaded once in the constructor; the meter popup's list positions are
	 * offset by one from it because of the leading "--Select--" entry.
	 */
	private ArrayList<MoistureMeter> alMstMtr;

	private TextView _pointControl, _mtrTypeControl;

	private ImageButton ivDelControl;
	private TextView _matNameCntl;
	private NumericTextBox  _tempControl,_emcControl, _vpControl,
			 _readingControl;
	private CheckBox _surfaceControl;
	private ImageView _imgCopyControl, _imgPasteControl, _ivGoalAttainedControl;
	/**
	 * Holds whichever popup is open, material or meter; both share this field and null it after
	 * dismissing.
	 */
	Dialog materialSelectionDialog;
	private String _meterId;
	ArrayList<DryMoistureContent> _moistureContents;
	/**
	 * Material names shown in the material popup; index 0 is a placeholder, so MoistureContents()
	 * is offset by one from this array.
	 */
	private String[] Materials;
	private MoistureReading _readingRow;
	private String contentIdnb;
	private Button _heightControl;
	MPointsShowReadingsLayout pointsLayout;
	ArrayList<MPointsShowReadingsLayout> alpointsLayout;
	DisplayMetrics dm;
	NumericTextBox stdEmcControl;
	/**
	 * True only when the last change to the standard EMC box was typed while it had focus; save()
	 * uses it to decide whether to collect values for other points.
	 */
	private boolean dsChanged = false;
	/**
	 * Decides whether Row() adds the goal-met icon; set once in the constructor.
	 */
	private boolean _goalAttained;
	int check = 0;

	/**
	 * Shared by the copy and paste icons. The row is read from the clicked view's tag: a click on
	 * the copy icon makes that row the parent's copied item, any other view pastes the copied item
	 * into it.
	 */
	private View.OnClickListener Image_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				MoisturetureReadingLayout rowObj = (MoisturetureReadingLayout) v
						.getTag();
				if (v == CopyReadingControl()) {
					rowObj.setToCopiedItem();
				} else {
					rowObj.pasteCopiedItem();
				}
			} catch (Exception e) {
			}
		}
	};

	private TextWatcher TextWatcher_Listener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			if (!StringUtil.isEmpty(s.toString())) {
				setDirty(true);
				SurfaceControl().setChecked(true);
			} else {
				SurfaceControl().setChecked(false);
				setDirty(false);
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener CheckBox_Onchecked = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			setDirty(isChecked);
		}
	};

	public MoisturetureReadingLayout(Fragment _activity,
			MoistureReading readingRow,
			ArrayList<DryMoistureContent> moistureContents, String[] materials,
			int controlWidth, MoisturetureReadingLayoutContainer parent) {
		_parent = parent;
		alMstMtr = GenericDAO.getMoistureMeter();
		try {
			setGoalAttained(readingRow);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setCurrentActivity(_activity);
		setMoistureReadingRow(readingRow);
		_moistureContents = moistureContents;
		Materials = materials;
		ControlWidth = controlWidth;
		dsChanged = false;
		setNextFocusIds();
	}

	/**
	 * Leaves the flag false when the trip is 0 or the point text is "--". A reading of zero means
	 * nothing was entered yet, so the previous trip decides: on trip 3 it checks trip 2; on trip 1
	 * the previous trip is 0 and the result is false. Any other reading takes the row's own stored
	 * goal flag.
	 */
	private void setGoalAttained(MoistureReading row) {
		int trip = Parent().Trip();
		if (trip > 0) {
			if (!"--".equals(row.PointText())) {
				if (0d == row.Reading()) {
					trip = trip - 1;
					if (trip > 0) {
						_goalAttained = isMoistureGoalAttained(row._parentId,
								trip);
					} else {
						_goalAttained = false;
					}
				} else {
					_goalAttained = row.goalAttend();
				}
			}
		}
	}

	/**
	 * Walks all active readings of the point for the trip in timestamp order, so only the last one
	 * survives in reading and emc. No rows gives false; a reading above its EMC gives false, while
	 * equal counts as met. If the query throws, the result keeps its initial true.
	 */
	private boolean isMoistureGoalAttained(String pointId, int trip) {
		boolean goalAttend = true;
		Cursor cursor = null;
		double reading = 0, emc = 0;
		boolean isRecordsExists = false;

		String[] params = new String[] { pointId, String.valueOf(trip) };
		try {
			SQLiteDatabase database = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = database
					.rawQuery(
							"SELECT READING,EMC,TIMESTAMP "
									+ "FROM MOISTUREREADING WHERE PARENTID=? AND TRIP=? AND "
									+ "(IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE') ORDER BY TIMESTAMP",
							params);
			while (cursor.moveToNext()) {
				// The values are read as doubles, so decimals are kept. Reading 12.7 against EMC
				// 12.2 compares 12.7 with 12.2, and the goal is not met.
				reading = cursor.getDouble(0);
				emc = cursor.getDouble(1);
				cursor.getString(2);
				isRecordsExists = true;
			}

			if (!isRecordsExists) {
				goalAttend = false;
			} else {
				if ((reading - emc) > 0) {
					goalAttend = false;
				}
			}

		} catch (Throwable e) {
			// ignore
		}

		// Closed after the try so the cursor is released whether or not the query threw.
		GenericDAO.closeCursor(cursor);

		return goalAttend;

	}

	MoisturetureReadingLayoutContainer Parent() {
		return _parent;
	}

	public boolean Dirty() {
		return _dirty;
	}

	public void setDirty(boolean value) {
		// we can assume that the object is dirty only if initialized. Prior to
		// that any changes done to data is general loading
		// and not an edit
		if (Initialized()) {
			_dirty = value;
		}
	}

	public boolean Initialized() {
		return _isInitialized;
	}

	public void setIsInitialized(boolean value) {
		_isInitialized = value;
	}

	ArrayList<DryMoistureContent> MoistureContents() {
		return _moistureContents;
	}

	public Fragment CurrentActivity() {
		return _currentActivity;
	}

	public void setCurrentActivity(Fragment value) {
		_currentActivity = value;
	}

	public MoistureReading ReadingRow() {
		return _readingRow;
	}

	public void setMoistureReadingRow(MoistureReading value) {
		_readingRow = value;
	}

	/**
	 * _tableRowData is assigned before the accessors run, so their own calls to Row() get this
	 * same row back instead of recursing. Each accessor appends its widget on first use, so the
	 * call order here is the column order.
	 */
	public TableRow Row() {

		if (_tableRowData == null) {
			_tableRowData = new TableRow(CurrentActivity().getActivity());
			_tableRowData.setGravity(Gravity.CENTER_VERTICAL);
			SurfaceControl();
			TimeControl();
			matNameControl();
			mtrTypeControl();
			stdEmcControl();
			EmcControl();
			ReadingControl();
			HeightControl();
			TemperatureControl();
			VaporPressureControl();
			try {
				if (_goalAttained) {
					goalAttainedControl();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			deleteReadingControl();
			CopyReadingControl();
			PasteReadingControl();
		}

		return _tableRowData;
	}

	/**
	 * Returns the position of the name in Materials, ignoring case, or 0 for an empty or unknown
	 * name; 0 is the placeholder slot, so callers treat it as no match.
	 */
	private int getContentIndex(String contentName) {

		if (StringUtil.isEmpty(contentName)) {
			return 0;
		}

		int i = 0;
		for (String s : Materials) {
			if (contentName.equalsIgnoreCase(s)) {
				return i;
			}
			i++;
		}
		return 0;
	}

	/**
	 * The height shown comes first from the point's stored height for this trip and falls back to
	 * the reading's own height text. Non-wall areas show "---" and are disabled; wall areas get
	 * underlined text to mark the button as tappable.
	 */
	Button HeightControl() {
		MoistureReading mr;
		String height = "";
		if (_heightControl == null) {
			mr = GenericDAO.getReadingHeightByParentId(ReadingRow()._parentId,
					ReadingRow()._trip);
			height = mr != null ? mr._heightTx : "";

			if (StringUtil.isEmpty(height))// get height from reading
				height = ReadingRow().HeightText();

			_heightControl = UIUtils.addButtonsOnTableRow(Row(),
					CurrentActivity(), height, "", ControlWidth, 10);

			// Fixed at a tenth of the row width and 50dp high, with a 7dp bottom margin.
			TableRow.LayoutParams params = new TableRow.LayoutParams(
					ControlWidth / 10,
					UIUtils.getConvertDpToPx(CurrentActivity().getActivity(),
							50));
			params.gravity = Gravity.CENTER_VERTICAL;
			params.setMargins(0, 0, 0, UIUtils.getConvertDpToPx(
					CurrentActivity().getActivity(), 7));
			_heightControl.setLayoutParams(params);
			_heightControl.setTextAppearance(CurrentActivity().getActivity(),
					R.style.btnbackgroundedittextStyle);
			_heightControl.setBackgroundResource(R.drawable.transchkbtn);

			_heightControl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showFtInchesDialog(CurrentActivity().getActivity(),
							_heightControl, StringUtil
									.toString(_heightControl.getText()
											.toString()));

				}
			});
			if (!ReadingRow().IsWallArea()) {
				_heightControl.setText("---");
				_heightControl.setEnabled(false);
			} else {
				String text = _heightControl.getText().toString();
				SpannableString spannablecontent = new SpannableString(text);
				spannablecontent.setSpan(new UnderlineSpan(), 0, text.length(),
						0);
				_heightControl.setText(spannablecontent);
			}

		}
		return _heightControl;
	}

	/**
	 * On trip 0 the checkbox graphic is replaced by the transchkbtn drawable; on later trips the
	 * normal box is kept.
	 */
	CheckBox SurfaceControl() {
		if (_surfaceControl == null) {
			String surfaceName = ReadingRow().SurfaceName();
			_surfaceControl = UIUtils.addCheckBoxToList(Row(),
					CurrentActivity(), surfaceName, "", ControlWidth, 10, false);
			_surfaceControl
					.setOnCheckedChangeListener(CheckBox_Onchecked);

			if (ReadingRow().Trip() == 0) {
				_surfaceControl.setButtonDrawable(R.drawable.transchkbtn);
			}
		}
		return _surfaceControl;
	}

	TextView TimeControl() {
		if (_pointControl == null) {
			// Rows without a timestamp show "--" instead of a formatted time.
			String ts = (StringUtil.isEmpty(ReadingRow().Timestamp())) ? "--"
					: DateUtil.formatTo12HoursTime(ReadingRow().Timestamp());
			_pointControl = UIUtils.addGridViewTextItem(Row(),
					CurrentActivity(), ts, ControlWidth, 10, false);
		}
		return _pointControl;
	}

	/**
	 * Linear search of the meter list; returns "" when the id is not in it. The meterId must not
	 * be null, since equalsIgnoreCase is called on it.
	 */
	private String getMeterDisplayName(String meterId) {
		String name = "";
		for (MoistureMeter mtr : alMstMtr) {
			if (meterId.equalsIgnoreCase(mtr.getId())) {
				name = mtr.getName();
				break;
			}
		}
		return name;
	}

	/**
	 * The tag holds the meter id and the text its display name. A new reading starts with the last
	 * meter used on its point; an existing reading uses the meter stored with it. An id that is no
	 * longer in the master list still goes into the tag but shows "--".
	 */
	public TextView mtrTypeControl() {
		if (_mtrTypeControl == null) {
			if (StringUtil.isEmpty(ReadingRow().ReadingId())) {//new reading
				String lastMeterId = GenericDAO
						.getLastMeterIdForPoint(ReadingRow()._parentId);
				if (StringUtil.isEmpty(lastMeterId)) {
					_mtrTypeControl = UIUtils.addGridViewTextItem(Row(),
							CurrentActivity(), "--", ControlWidth, 10, false);
					_mtrTypeControl.setTag("");
				} else {
					String mtrName = getMeterDisplayName(lastMeterId);
					if (!StringUtil.isEmpty(mtrName)) {
						_mtrTypeControl = UIUtils.addGridViewTextItem(Row(),
								CurrentActivity(), mtrName, ControlWidth, 10,
								false);
					} else {
						_mtrTypeControl = UIUtils.addGridViewTextItem(Row(),
								CurrentActivity(), "--", ControlWidth, 10,
								false);
					}
					_mtrTypeControl.setTag(lastMeterId);
				}
			} else {//existing reading
				String readingMeterId = GenericDAO
						.getMeterId(ReadingRow().ReadingId());
				if (!StringUtil.isEmpty(readingMeterId)) {
					String mtrName = getMeterDisplayName(readingMeterId);
					if (!StringUtil.isEmpty(mtrName)) {
						_mtrTypeControl = UIUtils.addGridViewTextItem(Row(),
								CurrentActivity(), mtrName, ControlWidth, 10,
								false);
					} else {
						_mtrTypeControl = UIUtils.addGridViewTextItem(Row(),
								CurrentActivity(), "--", ControlWidth, 10,
								false);
					}
				} else {
					_mtrTypeControl = UIUtils.addGridViewTextItem(Row(),
							CurrentActivity(), "--", ControlWidth, 10, false);
				}
				_mtrTypeControl.setTag(readingMeterId);
			}
		}
		// These steps sit outside the null check, so every call re-applies the 300 width, the icon
		// and a new click listener.
		setColumnLayout(_mtrTypeControl, 300);

		_mtrTypeControl
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						null,
						CurrentActivity().getResources().getDrawable(
								R.drawable.infoicon), null);
		_mtrTypeControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (alMstMtr != null && alMstMtr.size() > 0) {
                   showMeterSelectionPopup(_mtrTypeControl);
				} else {
					Utils.showToast(
							CurrentActivity().getActivity(),
							"Moisture meters not found, please download Master List from downloads");
				}
			}
		});
		return _mtrTypeControl;
	}

	/**
	 * The tag holds the content id of the selected material, or "" when there is none. The click
	 * listener opens the popup only when Materials holds more than the placeholder.
	 */
	public TextView matNameControl() {

		if (_matNameCntl == null) {

			if (!StringUtil.isEmpty(ReadingRow().ContentName())) {
				_matNameCntl = UIUtils.addGridViewTextItem(Row(),
						CurrentActivity(), ReadingRow().ContentName(),
						ControlWidth, 10, false);
				DryMoistureContent selectedMaterial = SelectedMaterial();
				if (selectedMaterial != null) {
					_matNameCntl.setTag(selectedMaterial.ContentId());
				}
			} else {
				_matNameCntl = UIUtils.addGridViewTextItem(Row(),
						CurrentActivity(), "--", ControlWidth, 10, false);
				_matNameCntl.setTag("");
			}
			setColumnLayout(_matNameCntl, 450);

			_matNameCntl
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							CurrentActivity().getResources().getDrawable(
									R.drawable.infoicon), null);
			_matNameCntl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Materials != null && Materials.length > 1) {
						showMaterailSelectionPopup(_matNameCntl);
					} else {
						Utils.showToast(CurrentActivity().getActivity(),
								"Wall materials not found");
					}
				}
			});
		}
		return _matNameCntl;
	}

	/**
	 * Picking position 0, the placeholder, changes nothing but still closes the popup. A real pick
	 * sets the name first, because SelectedMaterial() finds the content by reading that text back.
	 */
	private void showMaterailSelectionPopup(TextView view) {
		materialSelectionDialog = new Dialog(CurrentActivity().getActivity());
		materialSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		materialSelectionDialog.setContentView(R.layout.dummy);

		ListView listView = (ListView) materialSelectionDialog
				.findViewById(R.id.expandableListView1);
		listView.setAdapter(new ArrayAdapter(CurrentActivity().getActivity(),
				android.R.layout.simple_list_item_1, Materials));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				if (position > 0) {
					matNameControl().setText(Materials[position]);
					DryMoistureContent selectedMaterial = SelectedMaterial();
					contentIdnb = selectedMaterial.ContentId();
					matNameControl().setTag(contentIdnb);
					setDirty(true);
					// Only readings with no moisture point yet take the content's default meter;
					// an existing point keeps its current meter.
					if (StringUtil.isEmpty(ReadingRow().MoisturePointId())) {
						//if moisture point id is empty, then default meter is plotted
						String meterId = GenericDAO
								.getMeterIdForContent(contentIdnb);
						if (!StringUtil.isEmpty(meterId)) {
							mtrTypeControl().setTag(meterId);
							String displayName = GenericDAO
									.getMeterDisplayName(meterId);
							mtrTypeControl().setText(displayName);
						} else {
							mtrTypeControl().setTag("");
							mtrTypeControl().setText("");
						}
					}
					SurfaceControl().setChecked(true);
					//check meter selected for reading
					if (!StringUtil.isEmpty(StringUtil.toString(
							mtrTypeControl().getTag()).toString())) {
						String stdEmc = GenericDAO
								.getEmcByContentAndMeter(
										contentIdnb,
										StringUtil
												.toString(
														mtrTypeControl()
																.getTag())
												.toString(), "STANDARD_EMC");
						String emc = GenericDAO.getEmcByContentAndMeter(
								contentIdnb,
								StringUtil
										.toString(
												mtrTypeControl().getTag())
										.toString(), "EMC");
						if (StringUtil.isEmpty(stdEmc)
								|| StringUtil.isEmpty(emc)) {
							//get the values from material variance table
							setEmcValuesFromMoistureContentTab(
									contentIdnb,
									StringUtil.toString(
											mtrTypeControl()
													.getTag())
											.toString());

						} else {
							EmcControl().setText(emc);
							stdEmcControl().setText(stdEmc);
						}
					} else {
						EmcControl().setText("");
						stdEmcControl().setText("");
					}
				}
				if (materialSelectionDialog != null) {
					materialSelectionDialog.dismiss();
				}
				materialSelectionDialog = null;
			}
		});
		// Places the popup 450 pixels to the left of the tapped view, aligned with its top.
		materialSelectionDialog.getWindow().getAttributes().x = (int) view
				.getX() - 450;
		materialSelectionDialog.getWindow().getAttributes().y = (int) view
				.getY();
		materialSelectionDialog.show();

	}

	/**
	 * The list shown is "--Select--" followed by each meter's name and its low-high range rounded
	 * to one decimal, so list position p maps to alMstMtr.get(p - 1).
	 */
	private void showMeterSelectionPopup(TextView view) {
		String[] listData = new String[alMstMtr.size() + 1];

		listData[0] = "--Select--";
		for (int i = 0; i < alMstMtr.size(); i++) {
			String meterRange = "{Range:"
					+ Utils.round(alMstMtr.get(i).getLowRange(), 1) + "-"
					+ Utils.round(alMstMtr.get(i).getHighRange(), 1) + "}";
			listData[i + 1] = alMstMtr.get(i).getName() + " " + meterRange;
		}

		materialSelectionDialog = new Dialog(CurrentActivity().getActivity());
		materialSelectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		materialSelectionDialog.setContentView(R.layout.meterselectionlayout);
		ListView listView = (ListView) materialSelectionDialog
				.findViewById(R.id.expandableListView1);
		listView.setAdapter(new ArrayAdapter(CurrentActivity().getActivity(),
				android.R.layout.simple_list_item_1, listData));
		materialSelectionDialog.getWindow().getAttributes().x = (int) view
				.getX() - 450;
		materialSelectionDialog.getWindow().getAttributes().y = (int) view
				.getY();
		materialSelectionDialog.show();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
				if (position > 0) {
					mtrTypeControl().setText(
							alMstMtr.get(position - 1).getName());
					_meterId = alMstMtr.get(position - 1).getId();
					setDirty(true);
					SurfaceControl().setChecked(true);
					mtrTypeControl().setTag(_meterId);

					// For an existing reading only the meter changes; its EMC values are left as
					// saved.
					if (!StringUtil.isEmpty(ReadingRow().ReadingId())) {
						if (materialSelectionDialog != null) {
							materialSelectionDialog.dismiss();
						}
						materialSelectionDialog = null;
						return;
					}
					//check material selected for reading
					if (!StringUtil.isEmpty(StringUtil.toString(
							matNameControl().getTag()).toString())) {
						String stdEmc = GenericDAO
								.getEmcByContentAndMeter(
										StringUtil.toString(
												matNameControl().getTag())
												.toString(), _meterId,
										"STANDARD_EMC");
						String emc = GenericDAO
								.getEmcByContentAndMeter(
										StringUtil.toString(
												matNameControl().getTag())
												.toString(), _meterId, "EMC");
						if (StringUtil.isEmpty(stdEmc)
								|| StringUtil.isEmpty(emc)) {
							//get the values from material variance table
							setEmcValuesFromMoistureContentTab(
									StringUtil.toString(
											matNameControl().getTag())
											.toString(), _meterId);

						} else {
							EmcControl().setText(emc);
							stdEmcControl().setText(stdEmc);
						}
					}
				} else {
					mtrTypeControl().setText("--");
					_meterId = "";
					setDirty(true);
					SurfaceControl().setChecked(true);
					mtrTypeControl().setTag(_meterId);
					EmcControl().setText("");
					stdEmcControl().setText("");
				}

				if (materialSelectionDialog != null) {
					materialSelectionDialog.dismiss();
				}
				materialSelectionDialog = null;
			}
		});
	}

	/**
	 * Hidden when the parent reports a current fragment. Layout params and the click listener are
	 * applied again on every call, not just on creation.
	 */
	public ImageView CopyReadingControl() {
		if (_imgCopyControl == null) {
			_imgCopyControl = UIUtils.addImageViewToList(Row(),
					CurrentActivity(), this, R.drawable.copy,
					UIUtils.getConvertDpToPx(CurrentActivity().getActivity(),
							10), UIUtils.getConvertDpToPx(CurrentActivity()
							.getActivity(), 10));
			if (Parent().CurrentFragment() != null) {
				_imgCopyControl.setVisibility(View.GONE);
			}

		}
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		_imgCopyControl.setLayoutParams(params);
		_imgCopyControl.setOnClickListener(this.Image_OnClick);
		return _imgCopyControl;
	}

	/**
	 * Both branches create the same button. The tag holds the reading id, or "" for a row that has
	 * no saved reading yet.
	 */
	public ImageView deleteReadingControl() {

		if (ivDelControl == null) {

			if (!StringUtil.isEmpty(ReadingRow()._parentId)) {
				ivDelControl = UIUtils.addImageButtonToList(Row(),
						CurrentActivity(), "", R.drawable.deletemr,
						UIUtils.getConvertDpToPx(CurrentActivity()
								.getActivity(), 10));
			} else {
				ivDelControl = UIUtils.addImageButtonToList(Row(),
						CurrentActivity(), "",
						R.drawable.deletemr, UIUtils.getConvertDpToPx(
								CurrentActivity().getActivity(), 10));
			}
			ivDelControl.setTag(StringUtil.toString(ReadingRow().ReadingId()));
			if (Parent().CurrentFragment() != null) {
				ivDelControl.setVisibility(View.GONE);
			}
		}
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		ivDelControl.setLayoutParams(params);
		ivDelControl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no saved reading there is nothing to delete, so the grid is just rebuilt
				// for the last selected trip.
				if (StringUtil.isEmpty(StringUtil.toString(ivDelControl
						.getTag()).toString())) {
					try {
						GridReadingFragment grFragment = Parent()
								.getGrFragment();
						if (grFragment != null) {
							grFragment.populateMoistureReadingLayout(grFragment
									.getLastSelectedTrip());
						} else {
							Utils.showToast(CurrentActivity().getActivity(),
									"No readings found");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					try {
						showConfirmDialog(StringUtil
								.toString(
										ivDelControl.getTag())
								.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		// Runs on every call after the earlier GONE, so whether the area has a point decides the
		// final visibility.
		if (GenericDAO.isAreaHasPoint(ReadingRow().AreaId())) {
			ivDelControl.setVisibility(View.VISIBLE);
		} else {
			ivDelControl.setVisibility(View.GONE);
		}

		return ivDelControl;

	}

	/**
	 * Uses the grid fragment's parent as the dialog context. On Ok the reading is deleted and the
	 * grid is rebuilt for the last selected trip; No just closes the dialog.
	 */
	private void showConfirmDialog(final String mrUniqueId) {

		final GridReadingFragment grFragment = Parent().getGrFragment();
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(
				grFragment.parent);
		alertDialog.setTitle("Info");
		alertDialog.setMessage("Sure to delete the reading?");

		alertDialog.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						GridReadingFragment grFragment = Parent()
								.getGrFragment();
						if (grFragment != null) {
							grFragment.deleteReading(mrUniqueId);
							grFragment
									.populateMoistureReadingLayout(grFragment
											.getLastSelectedTrip());

						}
					}
				});

		alertDialog.setNegativeButton("No", null);

		alertDialog.show();

	}

	/**
	 * Added only when _goalAttained is true; 20 pixels wide and set to GONE each time it is
	 * fetched.
	 */
	public ImageView goalAttainedControl() {
		if (_ivGoalAttainedControl == null) {
			_ivGoalAttainedControl = UIUtils.addImageViewToList(Row(),
					CurrentActivity(), this, R.drawable.goalmet, 0,
					UIUtils.getConvertDpToPx(CurrentActivity().getActivity(),
							10));
		}
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = 20;
		params.gravity = Gravity.CENTER;
		_ivGoalAttainedControl.setLayoutParams(params);
		_ivGoalAttainedControl.setVisibility(View.GONE);
		return _ivGoalAttainedControl;
	}

	/**
	 * Tinted with the list colour, and hidden at creation when the parent has no copied row yet.
	 */
	public ImageView PasteReadingControl() {
		if (_imgPasteControl == null) {
			_imgPasteControl = UIUtils.addImageViewToList(Row(),
					CurrentActivity(), this, R.drawable.paste, 0,
					UIUtils.getConvertDpToPx(CurrentActivity().getActivity(),
							10));
			UIUtils.setImageColor(
					CurrentActivity(),
					_imgPasteControl.getDrawable(),
					CurrentActivity().getResources().getColor(
							R.color.customlistcolor));
			_imgPasteControl.setOnClickListener(Image_OnClick);
			if (Parent().CopiedItem() == null) {
				_imgPasteControl.setVisibility(View.GONE);
			}
		}
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		_imgPasteControl.setLayoutParams(params);
		return _imgPasteControl;
	}

	/**
	 * Hidden, but still part of the row: its text is saved through VP() and copied on paste.
	 */
	NumericTextBox VaporPressureControl() {
		if (_vpControl == null) {
			_vpControl = UIUtils
					.addNumericTextBoxValueToList(Row(), CurrentActivity(),
							StringUtil.toString(ReadingRow().VP()), "",
							MoisturetureReadingLayoutContainer.getWidthVal(
									ControlWidth, 450, true, 10), 1, false,
							false, true);

			_vpControl.addTextChangedListener(TextWatcher_Listener);
			_vpControl.setVisibility(View.GONE);
		}

		return _vpControl;
	}

	/**
	 * Empty input gives ""; text that does not parse as a number also gives "".
	 */
	private String getTempForDisplay(String value) {
		String tempForDisplay = "";
		if (StringUtil.isEmpty(value)) {
			return tempForDisplay;
		}
		try {
			tempForDisplay = Utils.getTempertureForDisplay(Double
					.parseDouble(value));
		} catch (Throwable t) {
			// ignore
		}
		return tempForDisplay;
	}

	NumericTextBox TemperatureControl() {
		if (_tempControl == null) {
			_tempControl = UIUtils.addNumericTextBoxValueToList(Row(),
					CurrentActivity(),
					getTempForDisplay(ReadingRow().Temparature()), "",
					ControlWidth, 10, false, true, true);
			_tempControl.setFilters(Utils.getTemperatureRange());
			_tempControl.addTextChangedListener(TextWatcher_Listener);
		}

		return _tempControl;
	}

	/**
	 * Three sources, in order: a saved reading shows its stored standard EMC; a new reading with a
	 * material but no meter uses the EMC from MoistureContents; with a meter it uses the
	 * STANDARD_EMC lookup. It calls mtrTypeControl(), so the meter column must already exist,
	 * which Row() ensures by building it first.
	 */
	NumericTextBox stdEmcControl() {
		if (stdEmcControl == null) {
			if (!StringUtil.isEmpty(ReadingRow().ReadingId())) {
				stdEmcControl = UIUtils
						.addNumericTextBoxValueToList(Row(),
								CurrentActivity(),
								Utils.round(ReadingRow().getStdEmc(), 1), "",
								ControlWidth, 10, false, false, true);
			} else if (!StringUtil.isEmpty(ReadingRow().ContentName())) {
				double value = 0.0d;
				if (StringUtil.isEmpty(StringUtil.toString(mtrTypeControl()
						.getTag()))) {
					try {
						// An unknown name gives index 0 here, so index becomes -1; get(-1) throws,
						// the catch leaves value at 0, and the box shows 0 rounded to one decimal.
						int index = getContentIndex(ReadingRow().ContentName()) - 1;
						value = Double.parseDouble(MoistureContents()
								.get(index).EMC());
					} catch (Throwable t) {
						// ignore
					}
					stdEmcControl = UIUtils
							.addNumericTextBoxValueToList(Row(),
									CurrentActivity(), Utils.round(value, 1),
									"", ControlWidth, 10, false, false, true);
				} else {
					String contentid = GenericDAO
							.getContentIdNb(ReadingRow().ContentName());
					String mtrid = StringUtil.toString(mtrTypeControl()
							.getTag());
					String stdEmc = GenericDAO.getEmcByContentAndMeter(contentid,
							mtrid, "STANDARD_EMC");
					try {
						// A missing lookup value makes the parse throw, leaving value at 0.
						value = Float.parseFloat(stdEmc);
					} catch (Throwable t) {
						// ignore
					}

					stdEmcControl = UIUtils
							.addNumericTextBoxValueToList(Row(),
									CurrentActivity(), Utils.round(value, 1),
									"", ControlWidth, 10, false, false, true);
				}
			} else {
				stdEmcControl = UIUtils.addNumericTextBoxValueToList(Row(),
						CurrentActivity(), "", "", ControlWidth, 10, false,
						false, true);
			}

			stdEmcControl.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Reset on every change and set only when this box has focus, so values filled
					// in by code or paste do not count as a user edit of the standard EMC.
					dsChanged = false;
					if (CurrentActivity().getActivity().getCurrentFocus() == stdEmcControl) {
						dsChanged = true;

					}
					// Goal EMC follows the standard EMC: clearing it clears the goal, any other
					// value recomputes the goal for the current material and meter.
					if (StringUtil.isEmpty(s.toString())) {
						EmcControl().setText("");
					} else {
						setGoalEmc(s.toString(),matNameControl().getTag().toString(),mtrTypeControl().getTag().toString());
					}
				}
			});
		}

		return stdEmcControl;
	}

	/**
	 * Filled from the same three sources as stdEmcControl but with the EMC column. The box is
	 * disabled and cannot take focus, since its value is only set by code.
	 */
	NumericTextBox EmcControl() {
		if (_emcControl == null) {
			if (!StringUtil.isEmpty(ReadingRow().ReadingId())) {
				_emcControl = UIUtils.addNumericTextBoxValueToList(Row(),
						CurrentActivity(), Utils.round(ReadingRow().EMC(), 1),
						"", ControlWidth, 10, false, false, true);
			} else if (!StringUtil.isEmpty(ReadingRow().ContentName())) {
				double value = 0.0d;
				if (StringUtil.isEmpty(StringUtil.toString(mtrTypeControl()
						.getTag()))) {
					try {
						int index = getContentIndex(ReadingRow().ContentName()) - 1;
						value = Double.parseDouble(MoistureContents()
								.get(index).EMC());
					} catch (Throwable t) {
						// ignore
					}
					_emcControl = UIUtils.addNumericTextBoxValueToList(Row(),
							CurrentActivity(), Utils.round(value, 1), "",
							ControlWidth, 10, false, false, true);
				} else {
					String contentid = GenericDAO
							.getContentIdNb(ReadingRow().ContentName());
					String mtrid = StringUtil.toString(mtrTypeControl()
							.getTag());

					String stdEmc = GenericDAO.getEmcByContentAndMeter(contentid,
							mtrid, "EMC");
					try {
						value = Float.parseFloat(stdEmc);
					} catch (Throwable t) {
						// ignore
					}
					_emcControl = UIUtils.addNumericTextBoxValueToList(Row(),
							CurrentActivity(), Utils.round(value, 1), "",
							ControlWidth, 10, false, false, true);
				}
			} else {
				_emcControl = UIUtils.addNumericTextBoxValueToList(Row(),
						CurrentActivity(), "", "", ControlWidth, 10, false,
						false, true);
			}

			_emcControl.addTextChangedListener(TextWatcher_Listener);
			_emcControl.setEnabled(false);
			_emcControl.setFocusable(false);
			_emcControl.setFocusableInTouchMode(false);
		}

		return _emcControl;
	}

	/**
	 * A new reading starts empty, so HasReading() stays false until the user types a value.
	 */
	NumericTextBox ReadingControl() {
		if (_readingControl == null) {
			String readingValue;
			if (!StringUtil.isEmpty(ReadingRow().ReadingId())) {
				readingValue = Utils.round(ReadingRow().Reading(), 1);
			} else {
				readingValue = "";
			}
			_readingControl = UIUtils.addNumericTextBoxValueToList(Row(),
					CurrentActivity(), readingValue, "", ControlWidth, 10,
					false, false, true);

			_readingControl.addTextChangedListener(TextWatcher_Listener);
		}
		return _readingControl;
	}

	MPointsShowReadingsLayout PointsRecords() {
		if (pointsLayout == null) {
			pointsLayout = new MPointsShowReadingsLayout();
		}
		return pointsLayout;
	}

	ArrayList<MPointsShowReadingsLayout> PointsRecordsList() {
		if (alpointsLayout == null) {
			alpointsLayout = new ArrayList<MPointsShowReadingsLayout>();
		}
		return alpointsLayout;
	}

	/**
	 * Calling Row() builds all columns. Right-arrow focus then moves from standard EMC to reading
	 * to temperature.
	 */
	public void setNextFocusIds() {
		if (Row() != null) {
			stdEmcControl().setNextFocusRightId(ReadingControl().getId());
			ReadingControl().setNextFocusRightId(TemperatureControl().getId());
			UIUtils.setGridTableRowLayout(Row(), CurrentActivity()
					.getActivity(), ControlWidth);
			Row().setBackgroundResource(R.drawable.table_row_bg);
		}
	}

	public void registerKeyboard(CustomKeyboard keys) {
		keys.registerEditText(stdEmcControl());
		keys.registerEditText(ReadingControl());
		keys.registerEditText(EmcControl());
		keys.registerEditText(TemperatureControl());
		keys.registerEditText(VaporPressureControl());
	}

	/**
	 * A row without a reading fails at once with an error on the reading box; otherwise all checks
	 * are left to MMapUtils.isGivenValidMInput.
	 */
	public boolean validate() {
		if (HasReading()) {
			return MMapUtils.isGivenValidMInput(CurrentActivity()
							.getActivity(), ReadingControl(), EmcControl(),
					TemperatureControl(), HeightControl(),matNameControl(),ReadingRow()
							.Tag(),mtrTypeControl().getTag().toString(),stdEmcControl());

		} else {
			ReadingControl().requestFocus();
			ReadingControl().setError("Reading is required");
			return false;
		}

	}

	FloorObjectDimension Height() {
		return new FloorObjectDimension(HeightControl().getText().toString(),100.0F);
	}

	FloorObjectDimension Height2() {
		return new FloorObjectDimension(HeightControl().getText().toString(),100.0F);
	}

	String EMC() {
		return EmcControl().getText().toString();
	}

	String stdEMC() {
		// Reads the field directly, so the standard EMC box must already have been built.
		return stdEmcControl.getText().toString();
	}

	String Reading() {
		return ReadingControl().getText().toString();
	}

	public boolean HasReading() {
		return StringUtil.isEmpty(Reading().trim()) ? false : true;
	}

	String VP() {
		return VaporPressureControl().getText().toString();
	}

	/**
	 * Empty text is returned unchanged. When the temperature setting is "C", the displayed value
	 * passes through MathUtils.celToFar before it is returned; otherwise it is returned as typed.
	 */
	String Temparature() {
		String temp = TemperatureControl().getText().toString();

		if (StringUtil.isEmpty(temp)) {
			return temp;

		} else if ("C".equalsIgnoreCase(GenericDAO
				.getTemmpMeasurementValue())) {
			return String.valueOf(MathUtils.celToFar(Double.parseDouble(temp)));
		} else {
			return temp;
		}
	}

	/**
	 * Finds the material by the name shown, shifting by one past the placeholder: a name at
	 * Materials index 2 maps to MoistureContents().get(1). With no match it falls back to the
	 * point's stored material, which may be null.
	 */
	DryMoistureContent SelectedMaterial() {
		int index = getContentIndex(matNameControl().getText().toString());
		if (index > 0) {
			//-1 for skipping '--Select--'
			return MoistureContents().get(index - 1);
		} else {
			return getDmContentFromParent();
		}
	}

	/**
	 * Builds a partial DryMoistureContent from the active point record, with only content id, unit
	 * and name filled. Returns null when the reading has no parent id or the point is not found.
	 */
	private DryMoistureContent getDmContentFromParent() {
		DryMoistureContent dmc = null;
		if (ReadingRow()._parentId != null) {
			MoistureMappingPoints mp = GenericDAO.getMoisturePoint(
					ReadingRow()._parentId, "1");
			if (mp != null) {
				dmc = new DryMoistureContent();
				dmc._contentIdNb = mp.get_contentId();
				dmc._matUnit = mp.get_materialUnit();
				dmc._materialName = mp.get_contentName();
			}
		}
		return dmc;
	}

	/**
	 * Returns false and writes nothing without a reading. Otherwise it creates the point if
	 * needed, updates its height and material, then creates or updates the reading, and returns
	 * true even if the follow-up step fails.
	 */
	public boolean save(String assignToTech, String techId) {

		if (HasReading()) {
			String pointId, timeStamp;
			String areaId;
			areaId = ReadingRow().AreaId();
			pointId = ReadingRow().MoisturePointId();
			if (!ReadingRow().IsMoisturePointExists()) {
				pointId = MMapUtils.createPointRecord(ReadingRow()
						.MoistureAreaId(), "0", "0", areaId);
			}

			FloorObjectDimension height = Height();
			DryMoistureContent dc = SelectedMaterial();
			// Timestamp precedence: the assign-to-tech time, then the reading's own timestamp,
			// then the parent's current time; each is normalized to 24-hour format.
			if (!StringUtil.isEmpty(assignToTech)) {
				timeStamp = DateUtil.formatTo24Hours(DateUtil
						.convertToDate(assignToTech));
			} else {
				if (StringUtil.isEmpty(ReadingRow().Timestamp())) {
					timeStamp = DateUtil.formatTo24Hours(DateUtil
							.convertToDate(Parent().getTime()));
				} else {
					timeStamp = DateUtil.formatTo24Hours(DateUtil
							.convertToDate(ReadingRow().Timestamp()));
				}
			}

			String heightAsFeet=MoistureGridREditDialog.getAsFeet(StringUtil.toString(height.GetFeet()),StringUtil.toString(height.GetInch()));

			MMapUtils.updateMoistureMap(pointId, StringUtil.toString(heightAsFeet),
					StringUtil.toString(height.GetFeet()),
					StringUtil.toString(height.GetInch()),
					height.toString(), dc.ContentId(),dc.ContentName(),dc.Unit());

			String readingId = MMapUtils.createOrUpdateReading(
					ReadingRow().ReadingId(), // unique_id
					pointId,
					EMC(),
					Reading(),
					Temparature(),
					VP(),
					timeStamp,
					techId,
					StringUtil.toString(StringUtil.toString(mtrTypeControl()
							.getTag()).toString()), stdEMC(),
					StringUtil.toString(heightAsFeet),
					height.toString());
			// Runs only when a meter is set and the standard EMC was typed by the user.
			try {
				if (!StringUtil.isEmpty(mtrTypeControl()
						.getTag().toString()) && dsChanged) {
					showConfirmPopup(dc.ContentId(), mtrTypeControl().getTag()
							.toString(), stdEMC(), EMC(), pointId,
							dc.ContentName(),readingId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
		return false;

	}

	/**
	 * Shows nothing itself: it finds every active point in the current loss with the same
	 * material, and for each one that has another reading on the same meter it appends content,
	 * meter, standard EMC and goal EMC to the parent's four lists. The lists grow together, so
	 * their entries line up by index, and one save can add several identical entries.
	 */
	private void showConfirmPopup(String contentId, String tag, String stdEmc,
								  String emc, String parentId, String contentName,String readingId) {
		Cursor cursor = null, cursor1 = null;
		String[] params = new String[] { Utils.getKeyValue("LOSSID"),
				contentId };
		try {
			DBHelper helper = DBInitializer.getDbHelper();
			SQLiteDatabase database = helper.getWritableDatabase();
			cursor = database
					.rawQuery(
							"SELECT mp.uniqueid,mp.parentid,mp.point_tx FROM MoistureMappingPoints mp "
									+ "INNER JOIN floorobject fo ON fo.uniqueid = mp.parentid AND (ifnull(fo.active, '1') = '1' "
									+ "OR upper(fo.active) = 'TRUE' ) INNER JOIN dry_level dl ON dl.guid_Tx = fo.floorid AND "
									+ "(ifnull(dl.active, '1') = '1' OR upper(dl.active) = 'TRUE' ) AND dl.parent_id_Tx = ? "
									+ "WHERE mp.contentid = ?  AND (ifnull(mp.active, '1') = '1' OR upper(mp.active) = 'TRUE')",
							params);
			if (cursor.getCount() > 0) {

				while (cursor.moveToNext()) {
					// Only this reading's id is excluded, so the current point also matches when
					// it has other readings with this meter.
					params = new String[] { cursor.getString(0), tag,readingId };

					try {
						database = helper.getWritableDatabase();
						cursor1 = database
								.rawQuery(
										"SELECT IFNULL(STANDARD_EMC,IFNULL(EMC,0))"
												+ ",IFNULL(EMC,0)  "
												+ " FROM MOISTUREREADING WHERE PARENTID=? AND METER_ID=? AND UNIQUEID!=?",
										params);
						if (cursor1.getCount() > 0) {
							Parent().getContentIds().add(contentId);
							Parent().getMeterIds().add(tag);
							Parent().getStdEmc().add(stdEmc);
							Parent().getGoalEmc().add(emc);

						}

					} catch (Throwable e) {
						e.printStackTrace();
					} finally {
						// Closed in finally on each pass so every inner cursor is released before
						// the next point is queried.
						GenericDAO.closeCursor(cursor1);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			GenericDAO.closeCursor(cursor);
		}
	}


	/**
	 * The surface checkbox is passed along with the height button and its current text.
	 */
	private void showFtInchesDialog(Activity context, View v, String currval) {
		new FeetInChesDialog(context, v, currval, SurfaceControl()).show();
	}

	/**
	 * Resets the parent to 10 columns on every call. The default width comes from the row width
	 * less 25dp and the given layout width; the controls are then matched by identity, and the
	 * material and meter columns get a 15dp right margin, while temperature (60dp), EMC, standard
	 * EMC and reading (80dp) get fixed widths instead.
	 */
	void setColumnLayout(View control, int layoutWidth) {

		Parent().setTotalColumns(10);

		int width = MoisturetureReadingLayoutContainer.getWidthVal(ControlWidth
				- Utils.convertDpeqvPix(_currentActivity.getActivity(), 25),
				layoutWidth, 10);

		TableRow.LayoutParams params = new TableRow.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;

		if (control instanceof TextView) {
			TextView tv = (TextView) control;
			if (_matNameCntl != null && tv == _matNameCntl) {
				params.rightMargin = Utils.convertDpeqvPix(CurrentActivity()
						.getActivity(), 15);
			} else if (_mtrTypeControl != null && tv == _mtrTypeControl) {
				params.rightMargin = Utils.convertDpeqvPix(CurrentActivity()
						.getActivity(), 15);
			} else if (_tempControl != null && tv == _tempControl) {
				params = new TableRow.LayoutParams(Utils.convertDpeqvPix(
						CurrentActivity().getActivity(), 60),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.rightMargin = Utils.convertDpeqvPix(
						CurrentActivity().getActivity(), 10);
				params.gravity = Gravity.CENTER_VERTICAL;

			} else if (_emcControl != null && tv == _emcControl) {
				params = new TableRow.LayoutParams(Utils.convertDpeqvPix(
						CurrentActivity().getActivity(), 80),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
			} else if (stdEmcControl != null && tv == stdEmcControl) {
				params = new TableRow.LayoutParams(Utils.convertDpeqvPix(
						CurrentActivity().getActivity(), 80),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
			} else if (_readingControl != null && tv == _readingControl) {
				params = new TableRow.LayoutParams(Utils.convertDpeqvPix(
						CurrentActivity().getActivity(), 80),
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
			}
		}
		control.setLayoutParams(params);
	}

	/**
	 * The control must be an ImageView or the cast throws. Images get 10dp side margins, removed
	 * in portrait mode.
	 */
	void setColumnLayout(View control) {

		ImageView img = (ImageView) control;
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		params.setMargins(UIUtils.getConvertDpToPx(CurrentActivity()
				.getActivity(), 10), 0, UIUtils.getConvertDpToPx(
				CurrentActivity().getActivity(), 10), 0);
		if (Parent().IsInPotraitMode()) {
			params.setMargins(0, 0, 0, 0);
		}
		img.setLayoutParams(params);
	}

	/**
	 * Applies a new row width and re-runs the column layouts. Meter and material end up at the 225
	 * width, even though mtrTypeControl() first applies 300 on its own.
	 */
	public void resetLayout(int width) {
		ControlWidth = width;
		Row().setLayoutParams(new LinearLayout.LayoutParams(ControlWidth,
				UIUtils.getConvertDpToPx(CurrentActivity().getActivity(), 50)));

		setColumnLayout(ReadingControl(), 0);

		setColumnLayout(mtrTypeControl(), 225);
		setColumnLayout(matNameControl(), 225);
		setColumnLayout(SurfaceControl(), 0);
		setColumnLayout(TimeControl(), 0);
		setColumnLayout(EmcControl(), 0);
		setColumnLayout(stdEmcControl(), 0);
		setColumnLayout(HeightControl(), 0);
		setColumnLayout(TemperatureControl(), 0);
		setColumnLayout(VaporPressureControl(), -450);
		setColumnLayout(CopyReadingControl());
		setColumnLayout(PasteReadingControl());
	}

	void setToCopiedItem() {
		Parent().setCopyItem(this);
	}

	/**
	 * Copies text and tags from the copied row. Setting the standard EMC last fires its watcher,
	 * which recomputes goal EMC and replaces the EMC just copied, or clears it when the standard
	 * value is empty. Height is copied only when both rows have equal tags.
	 */
	void pasteCopiedItem() {
		MoisturetureReadingLayout copiedItem = Parent().CopiedItem();
		if (copiedItem != null) {

			ReadingControl().setText(
					copiedItem.ReadingControl().getText().toString());
			matNameControl().setText(
					copiedItem.matNameControl().getText().toString());
			matNameControl().setTag(
					StringUtil.toString(copiedItem.matNameControl().getTag()));
			EmcControl()
					.setText(copiedItem.EmcControl().getText().toString());
			TemperatureControl().setText(
					copiedItem.TemperatureControl().getText().toString());
			mtrTypeControl().setText(copiedItem.mtrTypeControl().getText());
			mtrTypeControl().setTag(
					StringUtil.toString(copiedItem.mtrTypeControl().getTag()));

			VaporPressureControl().setText(
					copiedItem.VaporPressureControl().getText().toString());

			stdEmcControl().setText(
					copiedItem.stdEmcControl().getText().toString());
			if (copiedItem.ReadingRow().Tag().equals(ReadingRow().Tag())) {
				HeightControl()
						.setText(copiedItem.HeightControl().getText()
								.toString());
			}
		}
	}

	/**
	 * The content id must parse as an int; if it does not, or nothing is found, both boxes are
	 * cleared. With default 10 and variance 20, type "PER" gives 10 × 1.2 = 12.0; any other type
	 * adds the variance, so 10 + 2 gives 12.0.
	 */
	private void setEmcValuesFromMoistureContentTab(String contentId,
													String meterId) {

		MoistureContent mc = null;
		try {
			mc = GenericDAO.getMoistureContent(meterId,
					Integer.parseInt(contentId));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (mc != null) {

			double defaultValue = mc.getDefaultValue();
			stdEmcControl().setText(String.valueOf(defaultValue));

			double tolerance = mc.getVariance();
			String varianceType = mc.getVarianceType();
			if ("PER".equalsIgnoreCase(varianceType)) {
				EmcControl().setText(
						String.valueOf(defaultValue * (1 + tolerance / 100)));
			} else {
				EmcControl().setText(String.valueOf(defaultValue + tolerance));
			}
		} else {
			stdEmcControl().setText("");
			EmcControl().setText("");
		}
	}

	private void setGoalEmc(String stdEmcVal,String contentId, String meterId){
         EmcControl().setText(String.valueOf(MMapUtils.getGoalEmc(stdEmcVal,contentId,meterId)));
	}

	private void applyInputFilter(EditText stdEmc) {
		MoistureMeter mre = null;
		if (!StringUtil.isEmpty(mtrTypeControl().getTag().toString())) {
			mre = GenericDAO.getMeterRange(mtrTypeControl().getTag().toString());
		}
		if (mre != null) {
			InputFilter[] inpFilters = new InputFilter[1];

			inpFilters[0] = new CustomRangeInputFilter(new BigDecimal(
					mre.getLowRange()), new BigDecimal(mre.getHighRange()));
			stdEmc.setFilters(inpFilters);
		}
	}

}
