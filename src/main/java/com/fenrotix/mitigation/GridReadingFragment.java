package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebMessagePort;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryPsychroReadingDetails;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.MoistureReading;
import com.fenrotix.mitigation.beans.MoisturetureReadingLayoutContainer;
import com.fenrotix.mitigation.beans.PsychrometricReadingContainer;
import com.fenrotix.mitigation.beans.Trip;
import com.fenrotix.mitigation.popupwindow.QuickActionAddPoint;
import com.fenrotix.mitigation.ui.DateTimePopup;
import com.fenrotix.mitigation.ui.MoistureGridREditDialog;
import com.fenrotix.mitigation.ui.MoisturePointReadingDlg;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.PsyGridReadingEditDialog;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.CustomKeyboard;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.IKeyboardListener;
import com.fenrotix.mitigation.util.NumericTextBox;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Shows psychrometric and moisture grid readings per trip. The fragment is its own listener for
 * clicks, list item clicks, text changes, keyboard and popup callbacks.
 */
public class GridReadingFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, Runnable,
		IKeyboardListener, IPopupFragment, TextWatcher {

	/** opens the note macro popup for the edit text attached to the clicked image */
	class MacroButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked view must be an ImageView whose tag holds the EditText that receives the
			// macro text. Any other tag type throws ClassCastException.
			ImageView iv = (ImageView) v;
			EditText tag = (EditText) iv.getTag();
			UIUtils.openNoteMacro(GridReadingFragment.this, tag, _macroItems);
		}
	}

	View RootView;

	Dialog newTripdlg;

	private DisplayMetrics dm;

	private TextView _txtReadingDate;
	private LinearLayout lnShowReadHeader, lnAddReadHeader,
			lnNewReadingHeader, lnMoisShowReadHeader;
	private LinearLayout lnShowMoistureReading, lnShowMoistureMapView,
			lnMoistureSavePanel;
	private LinearLayout lnShowPsyReadings;
	private LinearLayout lnGLogs;
	private LinearLayout lnGMoisMap;
	private LinearLayout lnGIReading;
	private LinearLayout _lnTripControlLayout;
	private LinearLayout _lnMoisTripControlLayout;
	private LinearLayout lnReading;
	private LinearLayout lnLogsReading;

	private TableRow tr;
	private TableRow trFPanel;
	private TableRow trMidPanel;

	private ScrollView scrollLogsReading;
	private ScrollView scrollGPsyReading;

	private LinearLayout lnAddReading;
	private LinearLayout lnAddPsyReading;
	private LinearLayout lnNewReading;
	private LinearLayout lnRootParent;
	private LinearLayout lnTitleBar;
	private LinearLayout _lnmoisgridtoppanel;

	private ScrollView scvReading;

	private ScrollView scvAddReading;

	private ImageView ivBack, _ivRemoveWaterMark;
	private ImageView _ivWaterMark;
	private ImageView _ivAddPoint;
	private ImageView imgAddPReading;
	private ImageView imgDropMenu;

	public TextView tvRoomName;
	private TextView txtAddPsyReading;
	private TextView tvInfo;

	private View viewSep;

	private WebView wView;

	public Activity parent;

	// psychrometric
	// logs
	ArrayList<DryPsychroReadingDetails> alLogDet1;
	ArrayList<DryArea> alDArea;
	ArrayList<Trip> alTotalTrip;
	HorizontalScrollView _hPsyScroll, _hMoisScroll;
	CustomKeyboard pCustomKeyboard;
	private Button[] tripControl;
	PsychrometricReadingContainer _psyReadingContainer;
	Button _btnReading, _btnNewReading;

	// button sections
	private Button _btnAnnotate, _btnPictures, _btnCancelSave,
			_btnSaveLogData, _btnMoisReadCancel;
	public Button _btnAddPsyRead;
	private Button _btnSaveMReadingsData;
	public Button _btnShowPsyRead;

	private EditText _etCalTime;
	private ImageView _imgCal;

	private ListView _lvPoints;
	// popup
	DateTimePopup _datePickerControl, _datePickerControl_MM;

	// moisture reading
	// values used for the annotate note macro
	String[] _macroItems;
	ArrayList<MoistureReading> alMoisRead;
	MoisturetureReadingLayoutContainer _moistureReadingContainer;
	// lists
	private ArrayList<EditText> alEditText_MM;
	private ArrayList<TableRow> alTableRowMDataInput;
	private ArrayList<NumericTextBox> alEditText;
	private ArrayList<TableRow> alTableRowDataInput;
	private ArrayList<TableRow> alTableRowNPMDataInput;
	private ArrayList<CheckBox> alCBoxNPMreading;
	private ArrayList<CheckBox> alChkBoxWSheets;
	private ArrayList<ContentValues> alCv;
	private ArrayList<LinearLayout> alLnLayoutContain;
	private ArrayList<String> alWallAndPointGuids;
	private ArrayList<String> alWallAndPoints;

	ArrayList<MoistureReading> alMReadDataInput;
	private LinearLayout _lnPsySaveContainer;

	private DisplayMetrics dMetrics;

	private boolean _started = false;

	QuickActionAddPoint qAddPoint;

	private ProgressScreenDialog _pdlg;
	private int _progress;
	private int _lastPosition;
	private String _lastTimeStamp;
	protected int listPos;

	// menu
	private static final int SELECT_PICTURE = 1;
	private static final int REQUEST_TAKE_PHOTO = 2;

	TabWidget tabWidget;
	String[] areaNm;
	private String areaId;

	LinearLayout.LayoutParams _tripLayoutParam;
	private LinearLayout lnReadDate;
	EditText etDate;

	ImageView ivCal;
	private Button btnAddNewPt;

	private double tabletSize = -1;

	PsyGridReadingEditDialog mGridDialog;
	// moisture meter dialog interface..
	MoisturePointReadingDlg _mmPointDlg;
	/**
	 * Static, so the path is shared by every instance and outlives a recreated fragment.
	 */
	public static String _lastFilePath;
	private TextView _txtAddNewMReading;

	private ImageView _imgAddNewMReading;
	EditText _etMrCalTime;
	private ImageView _imgMrCalendar;

	// Grid edit dialog
	MoistureGridREditDialog moisReadGridDialog;

	// macro popup interface for addition of comments
	MacroButtonClickListener _macroListener;
	private String _prevAreaId;

	LinearLayout _lnAddNewPointContainer_MM;
	private LinearLayout _lnMoisSaveContainer;

	CustomKeyboard mCustomKeyboard;

	/**
	 * Created at construction, so this list is never null before other code assigns it.
	 */
	public ArrayList<String> _alDcGuids = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset on every creation, so a recreated fragment starts as not started.
		_started = false;

	}

	LinearLayout addNewPointContainer_MM() {
		return _lnAddNewPointContainer_MM;
	}

	private String getLastTimeStamp() {
		return _lastTimeStamp;
	}

	public static int ADD_READINGS = 1;
	public static int SHOW_READINGS = 2;
	public static int ANNOTATE = 3;
	public static final int MM_ZOOM_FACTOR = 12;
	public static final int MODE_SELECTION = 0;
	public static final int MODE_ADD_POINT = 1;
	public static final int MODE_DRAW = 2;
	public static final int MODE_REMOVE = 3;
	public static final int OBJECT_MOISTURE_SURFACE = 1;
	public static final int OBJECT_MOISTURE_POINT = 2;
	static final int SURFACE_CEILING = -1;
	static final int SURFACE_FLOOR = 0;
	static final int SURFACE_WALL = 0;
	static final int SURFACE_PARTITION_WALL = 2;
	public static final int UNKNOWN = 0;

	public String _pointId;
	WebMessagePort notifyPointDragged;
	private String _selectedMMPointId;

	public int _selectedType;
	private int _selectedSurfacView = 0;
	private boolean psySelected = false;

	Button btnAddTrip;

	private int lastSelectedTrip;

	private int COLUMNS = 12;
	// controls the viewing state of ui
	// psychrometric reading show mode
	private int PREADINGS = 0;
	// psychrometric reading edit mode
	public int PADDREADINGS = 1;
	// moisture reading show mode
	private int MREADINGS = 2;
	// moisture reading edit mode
	private int MADDREADINGS = 3;
	private int MANNOTATE = 4;
	private int currentLayout;

	// on click of Trip control button.. new moisture reading data is shown in
	// editable cells
	private View.OnClickListener Button_MoisOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// trip counts buttons in tripControl order. Index 0 is the new-reading button and
			// index n shows alTotalTrip entry n - 1, e.g. the third button (trip 2) uses
			// alTotalTrip.get(1). Clicking button n needs alTotalTrip to hold at least n trips.
			int trip = 0;
			for (Button btnTripName : tripControl) {
				// Every button is reset to the normal look first, so only the clicked button ends
				// up highlighted.
				btnTripName
						.setBackgroundResource(R.drawable.trip_button_normal);
				btnTripName.setTextColor(Color.BLACK);
				if (v == btnTripName) // finds which trip button has been clicked
				{

					v.setBackgroundResource(R.drawable.trip_button_sel);
					populateMoistureReadingLayout(trip);
					if (trip > 0) {
						String date = DateUtil
								.formatTo12Hours(alTotalTrip.get(trip - 1)
										.MinimumDate());
						// The picker and container get 12-hour text, while the shared global date
						// is kept in 24-hour form. It is converted back through a Date so both
						// describe the same moment.
						PickerTextControl_MM().setText(date);
						MoistureReadingContainer().setTime(date);
						CachedInfo.globalReadingDate = DateUtil
								.formatTo24Hours(DateUtil.convertToDate(date));
					} else {
						// For a new reading, a date already in the global cache wins over the
						// current time. Because selecting any trip overwrites that cache, a later
						// new reading opens on that trip's date, not on now.
						if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {

							// Only reached when no reading date has been cached yet.
							Calendar cal = Calendar.getInstance();
							Date d = new Date(cal.getTimeInMillis());
							String date = DateUtil.formatTo12Hours(d);
							PickerTextControl_MM().setText(date);
							MoistureReadingContainer().setTime(date);
						} else {
							PickerTextControl_MM().setText(
									DateUtil
											.formatTo12Hours(CachedInfo.globalReadingDate));
							MoistureReadingContainer().setTime(
									DateUtil
											.formatTo12Hours(CachedInfo.globalReadingDate));
						}

					}

				}
				// Increments for every button, matched or not, so the counter always equals the
				// button's position.
				trip++;
			}

		}
	};

	// on click of Trip control button.. new psychrometric data is shown in
	// editable cells
	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same trip indexing as the moisture listener: button 0 is a new reading, and button n
			// maps to alTotalTrip.get(n - 1).
			int trip = 0;
			for (Button btnTripName : tripControl) {
				btnTripName
						.setBackgroundResource(R.drawable.trip_button_normal);
				btnTripName.setTextColor(Color.BLACK);
				if (v == btnTripName) // finds which trip button has been clicked
				{

					v.setBackgroundResource(R.drawable.trip_button_sel);
					if (trip > 0) {
						String date = DateUtil
								.formatTo12Hours(alTotalTrip.get(trip - 1)
										.MinimumDate());
						PickerTextControl().setText(date);
						PsychrometricAddReadingContainer().setTime(date);
						// This cache is shared with the moisture listener, so a trip picked here
						// also sets the date offered for a new moisture reading.
						CachedInfo.globalReadingDate = DateUtil
								.formatTo24Hours(DateUtil.convertToDate(date));
					} else {
						setCurrentTime();
					}
					// Runs after the date is set, in both the trip and the new-reading case.
					showPsyChroMetricReading(trip);
				}
				trip++;
			}

		}
	};
	private View.OnClickListener TextView_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {

			// The room name text and the drop-down arrow open the same area list. With a null or
			// empty area list the click is ignored.
			if (view == tvRoomName || view == imgDropMenu) {

				// shows the area list below the room name

				if (alDArea == null || alDArea.size() <= 0)
					return;
				showPopupWindows(tvRoomName, alDArea);
			} else if (view == imgAddPReading || view == txtAddPsyReading) {
				// psySelected records which reading kind was opened last: true for psychrometric,
				// false for moisture.
				psySelected = true;
				showPsyChroMetricReading(0); // 0: no trip selected yet

			} else if (view == _txtAddNewMReading
					|| view == _imgAddNewMReading) {
				populateMoistureReadingLayout(0); // 0: no trip selected yet
				psySelected = false;

			}

		}
	};
	// onclick of calendar picker image

	private View.OnClickListener Image_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Any view other than _imgCal is treated as the moisture calendar image and opens the
			// moisture date picker.
			if (view == _imgCal) {
				DatePickerControl().show();
				Utils.closeSoftKeyBoard(DatePickerControl());
			} else {
				DatePickerControl_MM().show();
				Utils.closeSoftKeyBoard(DatePickerControl_MM());
			}
		}
	};
	private TextView _txtAddNewPt;
	private SelectableListAdapter slaWalls;
	private StateListItem[] _silWalls;
	public int _selectedOption = 2;
	private TableRow _trMfunPanel;
	private ArrayList<String> _updateSqls;
	private Spinner _spinMatUnit;

}
