/*
 * Runs the readings screen of a loss, switching between psychrometric chamber logs and
 * moisture-map readings, each with a list view and a trip-based entry grid, plus a moisture
 * annotation map. Entry grids live in two lazily built containers that are set to null after a
 * save; their Dirty() state drives the save prompts shown before a screen change.
 * CachedInfo.globalReadingDate, a shared 24-hour timestamp, picks the preselected trip and fills
 * the date boxes, and saves outside the BACKDATE/TRIPSLA window need a comment. The map is a local
 * HTML page in a WebView, driven by evaluateJavascript and reporting edits back over a
 * WebMessagePort.
 */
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
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.fenrotix.mitigation.beans.TripTable;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.TripUtils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.FrameLayout;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.WorkFlowTaskInfo;
import com.fenrotix.mitigation.popupwindow.ChangeAreaPopup;
import com.fenrotix.mitigation.util.TripCreateUtils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import android.text.Html;
import android.view.ViewTreeObserver;
import com.fenrotix.mitigation.beans.FloorObject;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import com.fenrotix.mitigation.beans.DryLog;
import com.fenrotix.mitigation.beans.DryLogDetail;
import com.fenrotix.mitigation.beans.DryMoistureContent;
import com.fenrotix.mitigation.beans.PsyChrometricAddReadingContainer;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import com.fenrotix.mitigation.ui.FeetInChesDialog;
import android.graphics.Paint;
import com.fenrotix.mitigation.beans.TripInfo;
import java.util.StringTokenizer;
import android.content.Intent;
import android.os.Build;
import com.fenrotix.mitigation.beans.LossPictures;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.camera.CustomCameraActivity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.WebMessage;
import android.webkit.WebViewClient;
import com.fenrotix.mitigation.beans.MoistureMeter;
import com.fenrotix.mitigation.util.Constants;
import com.fenrotix.mitigation.util.mmap.MMapUtils;
import android.content.res.Configuration;
import android.text.Editable;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import com.fenrotix.mitigation.util.FileUtils;

/**
 * Runnable is used by showMapInWebView, which starts a thread on this fragment to delay the map
 * drawing; the IKeyboardListener callbacks hide or restore the add-point row and rescale the
 * moisture scroll area around the custom numeric keyboard; the TextWatcher only clears the error
 * on the psychrometric date box.
 */
public class GridReadingFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, Runnable,
		IKeyboardListener, IPopupFragment, TextWatcher {

	/** opens the note macro popup for the edit text attached to the clicked image */
	class MacroButtonClickListener implements View.OnClickListener {
		/**
		 * The clicked ImageView carries its target EditText in its tag, and the macro list comes
		 * from _macroItems, which onResume loads from the LOSS_LOSSNOTE note macro; a click
		 * handled before onResume would therefore pass the field's initial null.
		 */
		@Override
		public void onClick(View v) {
			ImageView iv = (ImageView) v;
			EditText tag = (EditText) iv.getTag();
			UIUtils.openNoteMacro(GridReadingFragment.this, tag, _macroItems);
		}
	}

	/**
	 * Kept so the lazy view getters further down (LnMoisGridTopPanel, PsyAddReadingDataControl,
	 * TripMoisControlLayout and others) can look views up after onCreateView returns; it must be
	 * assigned before any container is created, because both containers receive it.
	 */
	View RootView;

	/**
	 * Dialog for recording a new trip; its close and save paths dismiss it and set it to null, so
	 * the next createNewTrip() call builds a fresh dialog rather than reusing a dismissed one.
	 */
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
	/**
	 * Areas of the loss as last loaded by setGridMMapppingLayout; setAreaId indexes into it with
	 * the saved list position, so it has to be loaded before an area is selected.
	 */
	ArrayList<DryArea> alDArea;
	/**
	 * Trips shown in the trip bar; the button at index i of tripControl stands for
	 * alTotalTrip.get(i - 1), because index 0 is the hidden New button.
	 */
	ArrayList<Trip> alTotalTrip;
	HorizontalScrollView _hPsyScroll, _hMoisScroll;
	CustomKeyboard pCustomKeyboard;
	/**
	 * Trip buttons rebuilt by showTripsControl or showMoisTripsControl; slot 0 is the hidden New
	 * button and slots 1..n follow alTotalTrip, so a button's index is also the trip number passed
	 * to the populate methods.
	 */
	private Button[] tripControl;
	/**
	 * Built on demand by PsychrometricAddReadingContainer(); set to null after a successful save
	 * and at the start of showReadings, which drops any unsaved psychrometric input.
	 */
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
	/**
	 * Moisture readings of the current area, reloaded from GenericDAO by setGridMMapppingLayout
	 * and showInputGridReadings each time they run.
	 */
	ArrayList<MoistureReading> alMoisRead;
	/**
	 * Built on demand by MoistureReadingContainer() and set to null by resetContainer after a save
	 * or a discarded change, so the next access starts from a clean, non-dirty container.
	 */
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

	/**
	 * Makes onStart measure the tablet size and open the default screen only once per created
	 * view; onCreate and onCreateView both reset it so a recreated view runs that setup again.
	 */
	private boolean _started = false;

	QuickActionAddPoint qAddPoint;

	private ProgressScreenDialog _pdlg;
	private int _progress;
	/**
	 * Last area position written through setLastPosition; getLastPosition overwrites it from the
	 * AREALASTPOS key on every call, so the stored key, not this field, is what the code trusts.
	 */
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

	/**
	 * Stays -1 until onStart measures the device; values of 9 or more switch getScreenWidth and
	 * the add-reading layouts to tablet widths, so layout code that runs before onStart uses phone
	 * widths.
	 */
	private double tabletSize = -1;

	PsyGridReadingEditDialog mGridDialog;
	// moisture meter dialog interface..
	MoisturePointReadingDlg _mmPointDlg;
	public static String _lastFilePath;
	private TextView _txtAddNewMReading;

	private ImageView _imgAddNewMReading;
	EditText _etMrCalTime;
	private ImageView _imgMrCalendar;

	// Grid edit dialog
	MoistureGridREditDialog moisReadGridDialog;

	// macro popup interface for addition of comments
	MacroButtonClickListener _macroListener;
	/**
	 * Area whose map page is loaded in the WebView; selectObject reloads the page only when the
	 * current area differs, and goToAnnotateScreen clears it to force a reload.
	 */
	private String _prevAreaId;

	LinearLayout _lnAddNewPointContainer_MM;
	private LinearLayout _lnMoisSaveContainer;

	CustomKeyboard mCustomKeyboard;

	public ArrayList<String> _alDcGuids = new ArrayList<String>();

	/**
	 * Clearing _started here, as well as in onCreateView, lets onStart redo its one-time setup for
	 * each new fragment instance.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_started = false;

	}

	LinearLayout addNewPointContainer_MM() {
		return _lnAddNewPointContainer_MM;
	}

	private String getLastTimeStamp() {
		return _lastTimeStamp;
	}

	/**
	 * Values for _selectedOption, which setDefaultSelection and switchScreen read to pick the
	 * moisture list (SHOW_READINGS), the trip entry grid (ADD_READINGS) or the annotation map
	 * (ANNOTATE).
	 */
	public static int ADD_READINGS = 1;
	public static int SHOW_READINGS = 2;
	public static int ANNOTATE = 3;
	/**
	 * Has the same value as the scale literal 12 passed to every MMapUtils conversion in this
	 * class.
	 */
	public static final int MM_ZOOM_FACTOR = 12;
	/**
	 * setMode values sent to the mapper page: the draw tool sends 2, the add-point tool 1 and list
	 * selection 0, matching MODE_DRAW, MODE_ADD_POINT and MODE_SELECTION.
	 */
	public static final int MODE_SELECTION = 0;
	public static final int MODE_ADD_POINT = 1;
	public static final int MODE_DRAW = 2;
	public static final int MODE_REMOVE = 3;
	/**
	 * Match the type values used by handleListClick and selectObject: getType returns 1 for a
	 * floor object (surface) and 2 for anything else (a point).
	 */
	public static final int OBJECT_MOISTURE_SURFACE = 1;
	public static final int OBJECT_MOISTURE_POINT = 2;
	static final int SURFACE_CEILING = -1;
	static final int SURFACE_FLOOR = 0;
	static final int SURFACE_WALL = 0;
	static final int SURFACE_PARTITION_WALL = 2;
	public static final int UNKNOWN = 0;

	public String _pointId;
	/**
	 * Fragment end of the WebView message channel; initPort replaces and closes the previous port
	 * on each page load, and onDetach closes it so the channel is released with the fragment.
	 */
	WebMessagePort notifyPointDragged;
	/**
	 * Point whose camera button was last used with the DEV camera type; savePictureInTable
	 * attaches a picked picture to this point.
	 */
	private String _selectedMMPointId;

	/**
	 * 1 for a selected surface, 2 for a point; also overwritten from the type field of a
	 * POINT_DRAGGED message, where 2 triggers a rebuild of the side list.
	 */
	public int _selectedType;
	/**
	 * Surface code last drawn in the mapper (-1 ceiling, 0 floor, 1 regular wall, 2 inside wall);
	 * the remove-drawing tool sends it so only that surface's drawing is removed.
	 */
	private int _selectedSurfacView = 0;
	private boolean psySelected = false;

	Button btnAddTrip;

	/**
	 * Trip index last passed to populateMoistureReadingLayout; the save paths and the
	 * comment-popup cancel use it to rebuild the same trip's grid.
	 */
	private int lastSelectedTrip;

	/**
	 * Column count passed to the grid helpers; showInputGridReadings sets it to 14 in landscape
	 * and 15 in portrait before building rows.
	 */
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
	/**
	 * Holds one of the five layout codes above (0 psychrometric list, 1 psychrometric entry, 2
	 * moisture list, 3 moisture entry, 4 map); setCurrentLayoutSelection uses it to rebuild that
	 * view after a configuration change.
	 */
	private int currentLayout;

	// on click of Trip control button.. new moisture reading data is shown in
	// editable cells
	private View.OnClickListener Button_MoisOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The loop resets every trip button's look and counts its position, so when the
			// clicked one is found the counter is its trip number: 0 for New, otherwise k for
			// alTotalTrip.get(k - 1).
			int trip = 0;
			for (Button btnTripName : tripControl) {
				btnTripName
						.setBackgroundResource(R.drawable.trip_button_normal);
				btnTripName.setTextColor(Color.BLACK);
				if (v == btnTripName) // finds which trip button has been clicked
				{

					v.setBackgroundResource(R.drawable.trip_button_sel);
					// Populating runs first and ends by writing the old global date into the date
					// box; the lines below then overwrite it with the clicked trip's time.
					populateMoistureReadingLayout(trip);
					// For an existing trip the box shows its earliest time and the global date is
					// updated in 24-hour form, so other screens open on the same trip; clicking
					// the button at counter 2 uses alTotalTrip.get(1).MinimumDate().
					if (trip > 0) {
						String date = DateUtil
								.formatTo12Hours(alTotalTrip.get(trip - 1)
										.MinimumDate());
						PickerTextControl_MM().setText(date);
						MoistureReadingContainer().setTime(date);
						CachedInfo.globalReadingDate = DateUtil
								.formatTo24Hours(DateUtil.convertToDate(date));
					} else {
						// For New the stored global date is shown when present; otherwise the
						// current time is shown without being written to the global date.
						if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {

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
				trip++;
			}

		}
	};

	// on click of Trip control button.. new psychrometric data is shown in
	// editable cells
	private View.OnClickListener Button_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same counting as the moisture handler, but here the date is set before the grid is
			// rebuilt, because showPsyChroMetricReading does not touch the date box.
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
						CachedInfo.globalReadingDate = DateUtil
								.formatTo24Hours(DateUtil.convertToDate(date));
					} else {
						// For New, setCurrentTime shows the global date if one is set, or else the
						// current time.
						setCurrentTime();
					}
					showPsyChroMetricReading(trip);
				}
				trip++;
			}

		}
	};
	/**
	 * Shared handler for the room name, its drop arrow and the two pairs of add-reading text and
	 * image controls, distinguished by comparing the view reference.
	 */
	private View.OnClickListener TextView_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {

			if (view == tvRoomName || view == imgDropMenu) {

				// shows the area list below the room name

				if (alDArea == null || alDArea.size() <= 0)
					return;
				// The area popup is skipped when no areas have been loaded, so tapping the room
				// name before setGridMMapppingLayout has run does nothing.
				showPopupWindows(tvRoomName, alDArea);
			} else if (view == imgAddPReading || view == txtAddPsyReading) {
				psySelected = true;
				// psySelected records which module the add control belongs to; trip 0 opens the
				// grid for a new reading.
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
		// _imgCal opens the psychrometric picker and any other view opens the moisture picker;
		// both calendar images are set to GONE in onCreateView, so these clicks only occur if
		// another part of the code shows them.
		@Override
		public void onClick(View view) {
			// Each DatePickerControl() call builds a new popup with the READDT minimum range and
			// stores it in _datePickerControl.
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
	/**
	 * Selection state for each row of the map side list, in the same order as alWallAndPoints and
	 * alWallAndPointGuids; handleListClick and highlightAreaOrPoint keep exactly one selected.
	 */
	private StateListItem[] _silWalls;
	/**
	 * Defaults to SHOW_READINGS (2) and is replaced in onCreateView by the SELECTEDOPTION
	 * argument.
	 */
	public int _selectedOption = 2;
	private TableRow _trMfunPanel;
	/**
	 * SQL strings run one by one by saveChangedLocations; onResume replaces the list with an empty
	 * one.
	 */
	private ArrayList<String> _updateSqls;
	private Spinner _spinMatUnit;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A new view needs its default screen built again, so onStart must see _started as false.
        _started = false;

        View rootView = inflater.inflate(R.layout.fragment_gridmoisreading, container, false);
        RootView = rootView;
        ivBack = (ImageView) rootView.findViewById(R.id.imageViewMic); // actually the back button
        tvInfo = (TextView) rootView.findViewById(R.id.textViewNoTrip);
        tvInfo.setVisibility(View.GONE);

        // The back control saves any unsaved input for the module named by MODULEINDEX before the
        // parent switches fragments (see showTaskPopup).
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTaskPopup();
            }
        });
        StringUtil.isEmpty(CachedInfo.globalReadingDate);

        btnAddTrip = (Button) rootView.findViewById(R.id.buttonAddTrip); //addtrip
        btnAddTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewTrip();
            }
        });
        tr = (TableRow) rootView.findViewById(R.id.TrMap);

        _btnAddPsyRead = (Button) rootView.findViewById(R.id.btnAddPsyReadings);
        _btnShowPsyRead = (Button) rootView.findViewById(R.id.btnPsyReading);
        lnAddPsyReading = (LinearLayout) rootView.findViewById(R.id.lnAddPsyReading); //add psycro readings
        lnShowPsyReadings = (LinearLayout) rootView.findViewById(R.id.LnShowReadings); //show psycro readings view
        scrollGPsyReading = (ScrollView) rootView.findViewById(R.id.scrollGPsyReading);
        _lnAddNewPointContainer_MM = (LinearLayout) rootView.findViewById(R.id.LNAddNewPointContainer_MM);

        scrollLogsReading = (ScrollView) rootView.findViewById(R.id.scrollLogsReading);
        lnShowReadHeader = (LinearLayout) rootView.findViewById(R.id.LnShowReadingsHeader);
        lnMoisShowReadHeader = (LinearLayout) rootView.findViewById(R.id.LnShowMoistureReadingHeader);
        btnAddNewPt = (Button) rootView.findViewById(R.id.btnAddNewPt);

        _btnSaveLogData = (Button) rootView.findViewById(R.id.btnPsySave);
        _btnCancelSave = (Button) rootView.findViewById(R.id.btnPsyCancel);
        lnLogsReading = (LinearLayout) rootView.findViewById(R.id.lnLogsReading);
        _btnSaveMReadingsData = (Button) rootView.findViewById(R.id.btnMoisReadSave);
        _btnMoisReadCancel = (Button) rootView.findViewById(R.id.btnMoisReadCancel);

        lnGLogs = (LinearLayout) rootView.findViewById(R.id.LnPsychroGridReading);
        lnGMoisMap = (LinearLayout) rootView.findViewById(R.id.LnMoisGridReading);
        lnShowMoistureMapView = (LinearLayout) rootView.findViewById(R.id.LnShowMoistureMapView);
        lnShowMoistureReading = (LinearLayout) rootView.findViewById(R.id.LnShowMoistureReading);

        lnAddReading = (LinearLayout) rootView.findViewById(R.id.lnAddReading);
        lnNewReading = (LinearLayout) rootView.findViewById(R.id.LnNewReading);
        scvReading = (ScrollView) rootView.findViewById(R.id.scrollReading);

        lnReading = (LinearLayout) rootView.findViewById(R.id.lnReading);
        tvRoomName = (TextView) rootView.findViewById(R.id.txtRoomName);
        imgDropMenu = (ImageView) rootView.findViewById(R.id.imgdropmenu);
        imgAddPReading = (ImageView) rootView.findViewById(R.id.imgAddPReading);
        _imgCal = (ImageView) rootView.findViewById(R.id.imgpsycaldate);
        _imgCal.setVisibility(View.GONE);
        _etCalTime = (EditText) rootView.findViewById(R.id.etCalDate);
        // The fragment watches the psychrometric date box only to clear its error marker when the
        // text changes.
        _etCalTime.addTextChangedListener(this);
        // Must follow the RootView assignment above, because filling the date box also creates the
        // psychrometric container, which receives RootView.
        setSelectedTripDate(0);
        _trMfunPanel = (TableRow) rootView.findViewById(R.id.trMfunPanel);

        _btnReading = (Button) rootView.findViewById(R.id.btnReading);
        _btnAnnotate = (Button) rootView.findViewById(R.id.btnAnnotate);
        _btnPictures = (Button) rootView.findViewById(R.id.btnPictures);
        _btnNewReading = (Button) rootView.findViewById(R.id.btnAddNewReadings);
        _txtAddNewMReading = (TextView) rootView.findViewById(R.id.txtAddReading);
        _imgAddNewMReading = (ImageView) rootView.findViewById(R.id.imgAddNewMReading);
        txtAddPsyReading = (TextView) rootView.findViewById(R.id.txtAddPsyReading);
        scvAddReading = (ScrollView) rootView.findViewById(R.id.scrollAddReading);

        _etMrCalTime = (EditText) rootView.findViewById(R.id.etMCalDate);
        _imgMrCalendar = (ImageView) rootView.findViewById(R.id.imgmrcaldate);
        _spinMatUnit = (Spinner) rootView.findViewById(R.id.spinUnit);

        _imgMrCalendar.setVisibility(View.GONE);
        lnTitleBar = (LinearLayout) rootView.findViewById(R.id.LnTitleBar);
        trFPanel = (TableRow) rootView.findViewById(R.id.trAddMRPanel);

        trMidPanel = (TableRow) rootView.findViewById(R.id.trMidPanel);

        _lvPoints = (ListView) rootView.findViewById(R.id.listView2);
        // Click targets: Image_OnClick for the calendars, the fragment's onClick(View) for save,
        // cancel and tab buttons, and TextView_OnClick for room name and add-reading controls.
        _imgCal.setOnClickListener(Image_OnClick);
        _imgMrCalendar.setOnClickListener(Image_OnClick);
        _btnSaveLogData.setOnClickListener(this);
        _btnCancelSave.setOnClickListener(this);
        _btnSaveMReadingsData.setOnClickListener(this);
        _btnMoisReadCancel.setOnClickListener(this);
        tvRoomName.setOnClickListener(TextView_OnClick);
        imgDropMenu.setOnClickListener(TextView_OnClick);
        imgAddPReading.setOnClickListener(TextView_OnClick);
        _txtAddNewMReading.setOnClickListener(TextView_OnClick);
        _imgAddNewMReading.setOnClickListener(TextView_OnClick);
        txtAddPsyReading.setOnClickListener(TextView_OnClick);

        _btnReading.setOnClickListener(this);
        _btnAnnotate.setOnClickListener(this);
        _btnPictures.setOnClickListener(this);
        _btnNewReading.setOnClickListener(this);

        wView = (WebView) rootView.findViewById(R.id.webView1);
        _ivWaterMark = (ImageView) rootView.findViewById(R.id.imgdraw);
        _ivAddPoint = (ImageView) rootView.findViewById(R.id.imgAdd);
        _ivRemoveWaterMark = (ImageView) rootView.findViewById(R.id.imgremovedraw);
        _ivWaterMark.setOnClickListener(this);
        _ivAddPoint.setOnClickListener(this);
        _ivRemoveWaterMark.setOnClickListener(this);
        _btnAddPsyRead.setOnClickListener(this);
        _btnShowPsyRead.setOnClickListener(this);

        _btnCancelSave.setVisibility(View.INVISIBLE);

        _ivRemoveWaterMark.setVisibility(View.GONE);
        _ivWaterMark.setVisibility(View.GONE);

        // Both keyboards use the same numeric key layout and differ only in their view id and last
        // argument; a failure is printed and the fragment carries on with the keyboard field left
        // null.
        try {
            pCustomKeyboard = new CustomKeyboard(getActivity(), rootView, R.id.keyboardPview, R.xml.numericbd, 2);
            pCustomKeyboard.setListnerObject(this);

            mCustomKeyboard = new CustomKeyboard(getActivity(), rootView, R.id.keyboardMview, R.xml.numericbd, 1);
            mCustomKeyboard.setListnerObject(this);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        // These listeners replace the onClick(this) registrations made above for the three map
        // tool images, so clicks on those images never reach onClick(View).
        _ivWaterMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.reSetImageColor(_ivRemoveWaterMark.getDrawable());
                UIUtils.setImageColor(null, _ivWaterMark.getDrawable(), getActivity().getResources().getColor(R.color.customlistcolor));
                Toast.makeText(getActivity(), "Draw on the map to annotate", Toast.LENGTH_LONG).show();
                // Mode 2 turns on freehand drawing; the page then sends SAVE_DRAWING messages that
                // initPort queues in alCv.
                wView.evaluateJavascript("moisturemapper.setMode(2)", null);
            }
        });

        _ivAddPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.reSetImageColor(_ivAddPoint.getDrawable());
                UIUtils.setImageColor(null, _ivAddPoint.getDrawable(), getActivity().getResources().getColor(R.color.customlistcolor));
                Toast.makeText(getActivity(), "Click on any surface to add point", Toast.LENGTH_LONG).show();
                wView.evaluateJavascript("moisturemapper.setMode(1)", null);
            }
        });

        // Order matters: the area's segments are deactivated in SQLite, alCv is cleared so
        // saveSegments cannot write the removed drawing back, then the mapper drops it and the map
        // is redrawn.
        _ivRemoveWaterMark.setOnClickListener(new View.OnClickListener() {
            // delete the drawing of the current area.
            @Override
            public void onClick(View v) {
                UIUtils.reSetImageColor(_ivWaterMark.getDrawable());
                UIUtils.setImageColor(null, _ivRemoveWaterMark.getDrawable(), getActivity().getResources().getColor(R.color.customlistcolor));
                DBHelper sql = DBInitializer.getDbHelper();
                try {
                    // deactivate all segments of this area.
                    sql.tryExecuteWithArgs("UPDATE segments SET ACTIVE='0' WHERE PARENTID=?",
                            getAreaId());
                    // Any failure of the deactivation is ignored, and the on-screen removal below
                    // still runs.
                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                } catch (Throwable t) {
                    // ignored
                }
                alCv.clear();
                wView.evaluateJavascript("moisturemapper.removeDrawing('" + getAreaId()
                        + "'," + _selectedSurfacView + ")", null);
                // save the points and re-draw the area and surface.
                saveChangedLocations();
                // The redraw is posted with a two-second delay and ends by drawing surface 0, so
                // the drawSurface call below acts on the current mapper before the redraw replaces
                // it.
                drawMoistureMapArea(getAreaId()); // re-draw it again.
                wView.evaluateJavascript("moisturemapper.drawSurface(" + _selectedSurfacView + ")", null);
            }
        });
        // Shows the franchise time zone of the current loss next to the date fields.
        setZoneValue(rootView);

        // Without a global reading date both grids are hidden first; showNoTripMessage then makes
        // the moisture grid visible again with either a message or the normal moisture layout.
        if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
            lnGLogs.setVisibility(View.GONE);
            lnGMoisMap.setVisibility(View.GONE);
            showNoTripMessage();
            tvInfo.setVisibility(View.VISIBLE);
        } else {
            tvInfo.setVisibility(View.GONE);
        }

        // Gives the moisture container a reference back to this fragment; the save paths repeat
        // the call on each newly built container.
        MoistureReadingContainer().setGrFragment(this);

        // With no arguments getInt on null throws and the default (SHOW_READINGS) stays; a bundle
        // without the key gives 0, which setDefaultSelection handles through its fallback
        // branches.
        try {
            Bundle b = getArguments();
            _selectedOption = b.getInt("SELECTEDOPTION");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return rootView;
    }

    /**
     * MODULEINDEX "0" means the moisture module: unsaved moisture input is saved without a comment
     * prompt before the moisture fragment loads; any other value saves psychrometric input with
     * inRange true, so an out-of-window time is saved without a comment, before the log fragment
     * loads.
     */
    private void showTaskPopup() {
        if (getParentFragment() instanceof ReadingModule_MM) {
            ReadingModule_MM rmFrag = (ReadingModule_MM) getParentFragment();
            if (rmFrag != null) {
                if ("0".equalsIgnoreCase(Utils
                        .getKeyValue("MODULEINDEX"))) {
                    if (isMoisReadingNotSaved()) {
                        saveMoistReadingData(false);
                    }
                    rmFrag.loadMMFragment();
                } else {
                    if (isPsyReadingNotSaved()) {
                        savePsyLogsData(false, true);
                    }
                    rmFrag.loadLogFragment();
                }
            }
        }
    }

    /**
     * Shown when a trip already covers the chosen time; Ok still records the new trip through
     * addNewTripRecord, while Cancel closes only this alert and leaves the trip dialog open.
     */
    private void showTripExistsWarning(final CheckBox cbFinalTrip,
                                       TripTable dateTable) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle("Warning");
        alertBuilder.setMessage(StringUtil
                .getTripExistsMessage(DateUtil
                        .formatTo12HoursHideSeconds(DateUtil
                                .convertToDate(dateTable.getMinDate()))));
        alertBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addNewTripRecord(cbFinalTrip);
                    }
                });
        alertBuilder.setNegativeButton("Cancel", null);
        alertBuilder.show();

    }

    /**
     * Add trip information.
     *
     * @param cb the final trip check box
     */
    private void addNewTripRecord(CheckBox cb) {
        // Inside the BACKDATE/TRIPSLA window the trip is created, reloaded and the screen reopened
        // for entry; outside it the trip dialog closes and showTripCommentPopup creates the trip
        // only once a comment is entered.
        if (isTimeInRange(etDate.getText().toString(), "BACKDATE", "TRIPSLA")) {
            newTripdlg.dismiss();
            newTripdlg = null;
            createNewTrip(etDate.getText().toString(), cb.isChecked());
            GenericDAO.loadRecentCreatedTrip(etDate.getText().toString());
            // Switching to ADD_READINGS before setDefaultSelection opens the trip entry grid so
            // readings can be recorded for the new trip straight away.
            _selectedOption = ADD_READINGS;
            setDefaultSelection();
        } else {
            newTripdlg.dismiss();
            newTripdlg = null;
            showTripCommentPopup(etDate.getText().toString(), cb.isChecked());
        }

    }

    /**
     * The branch depends on whether the loss has dry areas, not on trips: with none, every
     * moisture panel is hidden and a message view is added to lnGMoisMap (a new one on each call),
     * otherwise the normal moisture layout is built.
     */
    private void showNoTripMessage() {

        lnGLogs.setVisibility(View.GONE);
        lnGMoisMap.setVisibility(View.VISIBLE);

        ArrayList<DryArea> dryAreas = GenericDAO.getDryArea();
        if (dryAreas == null || dryAreas.size() == 0) {
            LnMoisGridTopPanel().setVisibility(View.GONE);
            LnAddMoistureReadingContainer().setVisibility(View.GONE);
            lnShowMoistureReading.setVisibility(View.GONE);
            lnShowMoistureMapView.setVisibility(View.GONE);
            TextView tv = UIUtils.getTextMsgToShow(this, "You need to have at least one trip created before you can record readings.");

            lnGMoisMap.addView(tv);
        } else {
            setMoistureReadingPanelLayout();
            setGridMMapppingLayout();
        }
    }

    /**
     * Shows the dialog for recording a new trip.
     */
    private void createNewTrip() {
        // A dialog left over from an earlier open is reused; requestWindowFeature throws once
        // content has been set, which the catch absorbs.
        if (newTripdlg == null) {
            newTripdlg = new Dialog(getActivity());
        }
        try {
            newTripdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        newTripdlg.setContentView(R.layout.recordnewtripui);
        // Both this button and the close image only dismiss the dialog; nothing is saved.
        Button btnUpdate = (Button) newTripdlg.findViewById(R.id.buttonFactorDetails);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newTripdlg.dismiss();
                newTripdlg = null;
            }
        });
        ImageView ivClose = (ImageView) newTripdlg.findViewById(R.id.imageView1);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newTripdlg.dismiss();
                newTripdlg = null;
            }
        });
        final CheckBox cb = (CheckBox) newTripdlg.findViewById(R.id.checkBox1);
        ivCal = (ImageView) newTripdlg.findViewById(R.id.imageViewInfo);
        Button btn = (Button) newTripdlg.findViewById(R.id.button1);
        etDate = (EditText) newTripdlg.findViewById(R.id.editText1);
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(etDate.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // the date is only set through the date popup.
        etDate.setEnabled(false);
        etDate.setFocusable(false);
        // Checks run in order: empty text sets a field error; a start time equal to an existing
        // trip's shows a toast and closes; a trip already covering the time asks for confirmation;
        // a date before the loss date shows a toast and keeps the dialog open; anything else
        // creates the trip.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(etDate.getText().toString())) {
                    if (TripUtils.isSameTrip(etDate.getText().toString())) {
                        Utils.showToast(getActivity(), "A trip has been already created with given start time");
                        if (newTripdlg != null) {
                            newTripdlg.dismiss();
                        }
                        newTripdlg = null;
                    } else {
                        TripTable dateTable = MitigationExceptionUtils.getTripTable(etDate.getText().toString());
                        if (dateTable != null) {
                            showTripExistsWarning(cb, dateTable);
                        } else {
                            if (Utils.isDateBeforeLossDate(etDate.getText().toString())) {
                                Utils.showToast(getActivity(), "Trip date can't be before loss date");
                            } else {
                                addNewTripRecord(cb);
                            }
                        }
                    }
                } else {
                    etDate.setError("Enter a valid date.");
                }
            }
        });
        ivCal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etDate.setTag("1");
                DateTimePopup popUp = new DateTimePopup(GridReadingFragment.this, etDate, 0L, "");
                popUp.show();
            }
        });
        newTripdlg.show();
    }

	/**
	 * When the note flag is "0" the comment panel, text box and submit button are hidden, leaving
	 * only the header and close button, so this path closes without creating a trip. The box is
	 * half the screen wide; flag "1" makes it half the screen high less convertDpeqvPix(100), any
	 * other flag a quarter high less convertDpeqvPix(20), so a 1600-pixel-wide screen gives an
	 * 800-pixel-wide box.
	 */
	private void showTripCommentPopup(final String date,final boolean isFinalTrip) {
		String flag = GenericDAO.getTripRangeNoteRequired("BACKDATE",
				"TRIPSLA");
		final Dialog dlg = new Dialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		dlg.setContentView(R.layout.triptimecommentpopup);
		
		final EditText tv = (EditText) dlg.findViewById(R.id.editText1);
		Button btnCmtTime = (Button) dlg.findViewById(R.id.imageView2);
		FrameLayout.LayoutParams params = null;
		if ("0".equalsIgnoreCase(flag)) {
			LinearLayout childDialog = (LinearLayout) dlg
					.findViewById(R.id.lrEditPanel);
			childDialog.setVisibility(View.GONE);
			tv.setVisibility(View.GONE);
			btnCmtTime.setVisibility(View.GONE);
		}
		if ("1".equalsIgnoreCase(flag)) {
			params = new FrameLayout.LayoutParams(dm.widthPixels * 2 / 4,
					dm.heightPixels / 2 - Utils.convertDpeqvPix(getActivity(),100));
		} else {
			params = new FrameLayout.LayoutParams(dm.widthPixels * 2 / 4,
					dm.heightPixels / 4 - Utils.convertDpeqvPix(getActivity(),20));
		}
		LinearLayout childDialog = (LinearLayout) dlg.findViewById(R.id.root2);
		childDialog.setLayoutParams(params);
		dlg.setCanceledOnTouchOutside(false);
		TextView text = (TextView) dlg.findViewById(R.id.textViewHdr);
		Button btnClose = (Button) dlg.findViewById(R.id.imageView1);
		text.setText(GenericDAO.getAllowedTripRangeMessage("BACKDATE",    "TRIPSLA"));
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// The catch also covers a dialog with no focused view, where getCurrentFocus()
					// returns null.
					imm.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dlg.dismiss();
			}
		});
		btnCmtTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if (StringUtil.isEmpty(tv.getText().toString())) {
					Utils.showToast(getActivity(), "Comments are mandatory");
					return;
				}
				
				// createNewTrip returns an empty GUID when the time overlaps an existing trip; the
				// dialog is still dismissed, but no comment is stored and the screen is not
				// reloaded.
				String newTripGuid = createNewTrip(date,isFinalTrip);
				dlg.dismiss();
				if(!StringUtil.isEmpty(newTripGuid)){
				Utils.createComments(tv.getText().toString(), newTripGuid,
						"TRIPSLA");
				GenericDAO.loadRecentCreatedTrip(date);
				_selectedOption = ADD_READINGS;
				setDefaultSelection();
				}
								
				
			}
		});
        dlg.show();
	}

	/**
	 * Latest TIMESTAMP among the loss's active TRIPINFO rows, or "" when there are none or the
	 * query fails; the cursor is closed after the try on every path.
	 */
	private String getMaxTimeStamp() {
		
		String[] where = { Utils.getKeyValue("LOSSID") };
		String bigDate = "";
		Cursor cursor = null;
		try {
			SQLiteDatabase dbObj = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = dbObj
					.rawQuery(
							"SELECT MAX(TIMESTAMP) FROM TRIPINFO WHERE LOSS_GUID=? AND ACTIVE='1'",
							where);
			if (cursor.moveToNext()) {
				bigDate = cursor.getString(0);
			}
		} catch (Throwable t) {

		}
		GenericDAO.closeCursor(cursor);
		return bigDate;
	}

	

	/**
	 * Returns the GUID of the new trip, or "" when the time overlaps an existing trip. Each trip
	 * is written twice with the same GUID, to TRIPINFO and to the trip table, and
	 * TripCreateUtils.rearrangeTrips then runs; insert failures are swallowed, so the method can
	 * return a GUID even when a write failed.
	 */
	private String createNewTrip(final String tripCreationDate,final boolean finalTrip) {
		// Workflow tasks describe the existing trips; when there are none, a synthetic task marked
		// new carries the requested time, so the branch below creates the introduction trip at
		// that time.
		ArrayList<WorkFlowTaskInfo> wflist = Utils.getWorkFlowTaskInfo();
		if (wflist == null || wflist.size() == 0) {
			if (wflist == null) {
				wflist = new ArrayList<WorkFlowTaskInfo>();
			}
			WorkFlowTaskInfo task = new WorkFlowTaskInfo();
			task.setTripDay(DateUtil.formatTo24Hours(DateUtil.convertToDate(tripCreationDate)));
            task.setNew(true);
			wflist.add(task);
		}
		DBInitializer.getDbHelper();
		// For the synthetic task this is the requested time; for real tasks it is the last task's
		// trip day and is used only by the introduction branch.
		Date introTripTime = DateUtil.convertToDate(wflist.get(wflist.size() - 1).getTripDay());
		Date inputTripTime = DateUtil.convertToDate(tripCreationDate);

		String guid = "";
		// The overlap check applies only when trips already exist; the first trip of a loss is
		// never rejected here.
		boolean newlyIntro = wflist.get(wflist.size() - 1).isNew();
		if(!newlyIntro) {
			if (MitigationExceptionUtils.tripExists(DateUtil.formatTo24Hours(DateUtil.convertToDate(tripCreationDate)))) {
				Utils.showToast(getActivity(), "Given time overlaps with an existing trip.");
				return guid;
			}
		}

		getMaxTimeStamp();

		// The introduction trip is always TRIP 1, TRIPDAY 1, type "I"; MINDATE and MAXDATE are
		// equal because the calendar adds zero minutes.
		if (newlyIntro) {

			ContentValues cv = new ContentValues();
			guid = StringUtil.getGuid();
			cv.put("GUID_TX", guid);
			cv.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
			cv.put("TIMESTAMP", DateUtil.formatTo24Hours(introTripTime));
			cv.put("TRIP", 1);
			cv.put("TRIPDAY", 1);
			cv.put("TRIP_TYPE", "I");
			cv.put("MINDATE", DateUtil.formatTo24Hours(introTripTime));
			Calendar cal = Calendar.getInstance();
			cal.setTime(introTripTime);
			cal.add(Calendar.MINUTE, 0);
			Date maxtime = new Date(cal.getTimeInMillis());
			cv.put("MAXDATE", DateUtil.formatTo24Hours(maxtime));
			cv.put("ACTIVE", 1);

			try {
				CustomSQLHelper.insertRowsToTripInfo(cv);
			} catch (Throwable t) {

			}

			// Insert the introduction trip into the trip table
			ContentValues tripcontentValues = new ContentValues();
			tripcontentValues.put("GUID_TX", guid);
			tripcontentValues.put("LOSS_ID_NB",	Utils.getKeyValue("LOSSID"));
			tripcontentValues.put("MINDATE",DateUtil.formatTo24Hours(introTripTime));
			tripcontentValues.put("MAXDATE",DateUtil.formatTo24Hours(maxtime));
			tripcontentValues.put("TRIP", 1);
			tripcontentValues.put("TRIPDAY", 1);
			tripcontentValues.put("LOSSID", Utils.getKeyValue("LOSSID"));
			tripcontentValues.put("TRIP_TYPE", "I");
			tripcontentValues.put("ACTIVE", 1);
			tripcontentValues.put("CREATION_DT", StringUtil.getUTCTime2());
			tripcontentValues.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
			tripcontentValues.put("DIRTY", 1);

			
			try {
				CustomSQLHelper.insertRowsToTripTable(tripcontentValues);
			} catch (Throwable t) {

			}

			rearrangeTrips();

		} else {

			// the introduction trip already exists: add the next trip

			ContentValues cv = new ContentValues();

			guid = StringUtil.getGuid();
			cv.put("GUID_TX", guid);
			cv.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
			cv.put("TIMESTAMP", DateUtil.formatTo24Hours(inputTripTime));
			// The next trip and trip day are one past the last workflow task's values, e.g. a last
			// task with trip 3 and trip date 2 gives TRIP 4 and TRIPDAY 3; a final trip is typed
			// "F", any other "M".
			int tripId = wflist.get(wflist.size() - 1).getTrip() + 1;
			cv.put("TRIP", tripId);
			int tripDay = wflist.get(wflist.size() - 1).getTripDate() + 1;
			cv.put("TRIPDAY", tripDay);
			if (finalTrip) {
				cv.put("TRIP_TYPE", "F");
			} else {
				cv.put("TRIP_TYPE", "M");
			}
			cv.put("ACTIVE", 1);

			cv.put("MINDATE", DateUtil.formatTo24Hours(inputTripTime));
			Calendar cal = Calendar.getInstance();
			cal.setTime(inputTripTime);
			cal.add(Calendar.MINUTE, 0);
			Date maxtime = new Date(cal.getTimeInMillis());
			cv.put("MAXDATE", DateUtil.formatTo24Hours(maxtime));

			try {
				CustomSQLHelper.insertRowsToTripInfo(cv);
			} catch (Throwable t) {

			}

			
			// Insert the new trip into the trip table
			ContentValues tripcontentValues = new ContentValues();
			tripcontentValues.put("GUID_TX", guid);
			tripcontentValues.put("LOSS_ID_NB",Utils.getKeyValue("LOSSID"));
			tripcontentValues.put("MINDATE",DateUtil.formatTo24Hours(inputTripTime));
			tripcontentValues.put("MAXDATE",DateUtil.formatTo24Hours(maxtime));
			tripcontentValues.put("TRIP", tripId);
			tripcontentValues.put("TRIPDAY", tripDay);
			tripcontentValues.put("LOSSID", Utils.getKeyValue("LOSSID"));
			if (finalTrip) {
				tripcontentValues.put("TRIP_TYPE", "F");
			} else {
				tripcontentValues.put("TRIP_TYPE", "M");
			}
			tripcontentValues.put("ACTIVE", 1);
			tripcontentValues.put("CREATION_DT", StringUtil.getUTCTime2());
			tripcontentValues.put("CREATION_USER_ID",SupervisorInfo.supervisor_id);
			tripcontentValues.put("DIRTY", 1);

			try {
				CustomSQLHelper.insertRowsToTripTable(tripcontentValues);
			} catch (Throwable t) {

			}

			rearrangeTrips();
		}
		// The loss timestamp is touched on both creation branches but not on the early overlap
		// return.
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
		return guid;
	}

	private void rearrangeTrips() {
		TripCreateUtils.rearrangeTrips();
	}

	/**
	 * flag 1 targets the moisture date box and container, any other value the psychrometric ones;
	 * the global date is stored in 24-hour form and shown in 12-hour form, and the current time is
	 * used when none is stored.
	 */
	public void setSelectedTripDate(int flag) {
		if(StringUtil.isEmpty(CachedInfo.globalReadingDate)){
			Calendar cc = Calendar.getInstance();
			String ttt = DateUtil.formatTo12Hours(new Date(cc.getTimeInMillis()));
			if (flag == 1) {
				PickerTextControl_MM().setText(ttt);
				MoistureReadingContainer().setTime(ttt);
			} else {
				PickerTextControl().setText(ttt);
				PsychrometricAddReadingContainer().setTime(ttt);
			}
			return;
		}else{
			if (flag == 1) {
				PickerTextControl_MM().setText(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
				MoistureReadingContainer().setTime(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
			} else {
				PickerTextControl().setText(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
				PsychrometricAddReadingContainer().setTime(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
			}

		}
	}

	/**
	 * Only the first zone label is ever shown; the other two receive the same text but stay
	 * hidden, and all three hide when the franchise has no zone.
	 */
	private void setZoneValue(View view) {
		TextView tvZone = (TextView) view.findViewById(R.id.TextViewZone);
		TextView tvZone1 = (TextView) view.findViewById(R.id.TextViewZone1);
		TextView tvZone2 = (TextView) view.findViewById(R.id.TextViewZone2);
		Loss lossBean = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		String zone = GenericDAO.getFranchiseTimeZone(lossBean.get_franid(),
				lossBean.get_pri_acct_cd());
		if (!StringUtil.isEmpty(zone)) {
			tvZone.setText(zone);
			tvZone.setVisibility(View.VISIBLE);
			tvZone1.setText(zone);
			tvZone1.setVisibility(View.GONE);
			tvZone2.setText(zone);
			tvZone2.setVisibility(View.GONE);
		} else {
			tvZone.setVisibility(View.GONE);
			tvZone1.setVisibility(View.GONE);
			tvZone2.setVisibility(View.GONE);
		}

	}

	/**
	 * Anchors the area chooser under the given view, passing the current area id and the saved
	 * list position.
	 */
	protected void showPopupWindows(View actionView,
			ArrayList<DryArea> dryAreaList) {
		ChangeAreaPopup popup = new ChangeAreaPopup(this, this, actionView,
				dryAreaList,getAreaId(), getLastPosition());
		 popup.showAsDropDown(actionView);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// parent is set in onAttach, so the tablet size is measured from the host activity before
		// the first screen is built.
		if (!_started) {
			tabletSize = UIUtils.getTabletSize(parent);
			setDefaultSelection();
			_started = true;
		}
	}

	/**
	 * Timestamp of the active trip with the given number for the current loss, or "" when none
	 * matches or the query fails.
	 */
	private String getTimeStamp(int trip) {

		String[] where = { String.valueOf(trip), Utils.getKeyValue("LOSSID") };
		String bigDate = "";
		Cursor cursor = null;
		try {
			SQLiteDatabase dbObj = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = dbObj
					.rawQuery(
							"SELECT TIMESTAMP FROM TRIPINFO WHERE TRIP=? AND LOSS_GUID=? AND ACTIVE='1'",
							where);
			if (cursor.moveToNext()) {
				bigDate = cursor.getString(0);
			}
		} catch (Throwable t) {

		}
		GenericDAO.closeCursor(cursor);
		return bigDate;
	}


	public void setCurrentLayout(int lt) {
		currentLayout = lt;
	}


	/**
	 * Finds the highest active trip number, then that trip's timestamp through getTimeStamp;
	 * setDefaultSelection uses the result to seed the global reading date.
	 */
	private String getGlobalReadingDate() {
		String[] where = { Utils.getKeyValue("LOSSID") };
		String bigDate = "";
		Cursor cursor = null;
		try {
			SQLiteDatabase dbObj = DBInitializer.getDbHelper()
					.getWritableDatabase();
			cursor = dbObj
					.rawQuery(
							"SELECT MAX(TRIP) FROM TRIPINFO WHERE LOSS_GUID=? AND ACTIVE=1",
							where);
			if (cursor.moveToNext()) {
				int trip = cursor.getInt(0);
				bigDate = getTimeStamp(trip);
			}
		} catch (Throwable t) {

		}
		GenericDAO.closeCursor(cursor);
		return bigDate;
	}



	public int getCurrentLayout() {
		return currentLayout;
	}

	/**
	 * Seeds the global date from the latest trip when empty, then asks the parent which grid is
	 * visible. The parent is cast without a check, so this must run under a ReadingModule_MM.
	 */
	public void setDefaultSelection() {
		if(StringUtil.isEmpty(CachedInfo.globalReadingDate)){
			CachedInfo.globalReadingDate=getGlobalReadingDate();
		}		
		boolean flag=((ReadingModule_MM)getParentFragment()).getPsyGridVisibility();
		// Psychrometric side: SHOW_READINGS opens the log list, any other option the trip entry
		// bar.
		if(flag){
		   if (_selectedOption == SHOW_READINGS) {
			   showReadings();
		    }else{
		    	showTripsControl();
		    }			   
		}else{
			// Moisture side: pending map edits are flushed before the list is built, so positions
			// and drawings from the map are saved first.
			if (_selectedOption == SHOW_READINGS) {
				showMoistureReading();
				saveChangedLocations();
				saveSegments();
				setButtonFocused(_btnReading);
				showInputGridReadings();
				_btnNewReading.setVisibility(View.VISIBLE);
				_btnReading.setVisibility(View.VISIBLE);
			} else if (_selectedOption == ANNOTATE) {
				showMoistureReading();
				_ivRemoveWaterMark.setVisibility(View.VISIBLE);
				_ivWaterMark.setVisibility(View.VISIBLE);
				goToAnnotateScreen();
			} else {
				showMoistureReading();
			}
		}
	}

	/**
	 * The attached activity is kept in parent because many views and dialogs are created with it,
	 * including from background callbacks.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		parent = activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Closing the port releases the message channel to the WebView page once the fragment
		// leaves its activity.
		if (notifyPointDragged != null)
			notifyPointDragged.close();

		// Later uses of parent, such as MetricsControl or the dialogs built on it, need the
		// fragment to be attached again.
		parent = null;
	}

	@Override
	public void onClick(View v) {
		Button btn = null;
		// btn stays null for non-Button views; the keyboard helper is still called and any
		// exception is printed.
		if (v instanceof Button) {
			btn = (Button) v;
		}
		try {
			Utils.closeSoftKeyBoard(getActivity(), btn);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The map tool images are hidden on every click and shown again only by the Annotate
		// branch.
		_ivRemoveWaterMark.setVisibility(View.GONE);
		_ivWaterMark.setVisibility(View.GONE);
		if ((v == _btnAnnotate)) {
			_ivRemoveWaterMark.setVisibility(View.VISIBLE);
			_ivWaterMark.setVisibility(View.VISIBLE);
			// With unsaved moisture input the save prompt runs first and goToAnnotateScreen
			// happens through doAction once it is answered.
			if (isMoisReadingNotSaved()) {
				showAlertSaveDataConfirmation(_btnAnnotate);
			} else {
				goToAnnotateScreen();
			}

		} else if (v == _btnNewReading) {
			// Opening the entry grid flushes map edits first, as switching away from the map does
			// in the other branches.
			setMoistureReadingPanelLayout();
			_selectedOption = ADD_READINGS;
			saveChangedLocations();
			saveSegments();
			setButtonFocused(_btnNewReading);
			showMoisTripsControl();
			_btnNewReading.setVisibility(View.VISIBLE);
			_btnReading.setVisibility(View.VISIBLE);
		} else if ((v == _btnPictures)) {
			setButtonFocused(_btnPictures);
		} else if (v == _btnReading) {
			// Same prompt-then-act rule as Annotate, here for the moisture reading list.
			if (isMoisReadingNotSaved()) {
				showAlertSaveDataConfirmation(_btnReading);
			} else {
				showMoistureReadingLayout();
			}

		} else if (v == _btnSaveMReadingsData) {
			// Saving a clean container does nothing. The picker's 12-hour text becomes 24-hour;
			// in-window times save with no comment, out-of-window times reuse the trip's stored
			// comment, and with no stored comment showCommentPopup2 collects one.
			MoisturetureReadingLayoutContainer container = MoistureReadingContainer();
			if (container != null && !container.Dirty()) {
				return;
			}
			String trip_time = PickerTextControl_MM().getText().toString();
			if(!StringUtil.isEmpty(trip_time)){
				trip_time = DateUtil.formatTo24Hours(DateUtil
						.convertToDate(trip_time));
			}
			if (isTimeInRange(trip_time, "BACKDATE", "TRIPSLA")) {
				
				// saveMoisData nulls the container on success, so MoistureReadingContainer() here
				// builds a fresh one for the last trip and must be linked back to this fragment.
				if(saveMoisData("")){					
					populateMoistureReadingLayout(getLastSelectedTrip());
					MoistureReadingContainer().setGrFragment(this);
				}
			} else {
				String commentString = Utils.getTripComments(trip_time);
				if (StringUtil.isEmpty(commentString)) {
					showCommentPopup2(false,trip_time);
				} else {					
					if(saveMoisData(commentString)){
						populateMoistureReadingLayout(getLastSelectedTrip());
						MoistureReadingContainer().setGrFragment(this);
					}
				}
			}

		} else if (v == _btnMoisReadCancel) {
			// Cancel rebuilds the moisture screen from stored data.
			setGridMMapppingLayout();
		} else if (v == _btnSaveLogData) {
			// showMsg true shows the saved toast; inRange false means an out-of-window time still
			// needs a comment.
			savePsyLogsData(true, false);
			Utils.closeSoftKeyBoard(getActivity(), _btnSaveLogData);
		} else if (v == _btnCancelSave) {
			Calendar cc = Calendar.getInstance();
			String ttt = DateUtil.formatTo12Hours(new Date(cc.getTimeInMillis()));
			// Cancel rebuilds the psychrometric entry grid for New (trip 0).
			showPsyChroMetricReading(0);
		} else if (v == _btnAddPsyRead) {
			try {
				Calendar cc = Calendar.getInstance();
				String ttt = DateUtil.formatTo12Hours(new Date(cc.getTimeInMillis()));
				// The date box is filled first so showTripsControl's trip selection starts from
				// the global date or the current time.
				setCurrentTime();
				showTripsControl();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v == _btnShowPsyRead) {
			// Leaving the entry grid with unsaved values goes through the save prompt, which calls
			// showReadings through doAction.
			if (isPsyReadingNotSaved()) {
				showAlertSavePsyDataConfirmation(_btnShowPsyRead);
			} else {
				showReadings();
			}			
		}
	}

    /**
     * Same sizing and note-flag rules as showTripCommentPopup. isPsy chooses which container saves
     * with the typed comment; the dialog is dismissed after the attempt whether or not the save
     * succeeded.
     */
    private void showCommentPopup2(final boolean isPsy, final String dt) {

        String flag = GenericDAO.getTripRangeNoteRequired("BACKDATE", "TRIPSLA");
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        d.setContentView(R.layout.triptimecommentpopup);

        final EditText tv = (EditText) d.findViewById(R.id.editText1);
        final Button button = (Button) d.findViewById(R.id.imageView2);
        if ("0".equalsIgnoreCase(flag)){
            LinearLayout ltPanel=(LinearLayout)d.findViewById(R.id.lrEditPanel);
            ltPanel.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams params=(( "1".equalsIgnoreCase(flag)) ? new FrameLayout.LayoutParams((((dm.widthPixels) * 2 /4)), ((dm.heightPixels / 2) -Utils.convertDpeqvPix(getActivity(),100)))
                             : new FrameLayout.LayoutParams((((dm.widthPixels) * 2 /4)), ((dm.heightPixels / 4) -Utils.convertDpeqvPix(getActivity(),20))) );



        LinearLayout ll = (LinearLayout) d.findViewById(R.id.root2);
        ll.setLayoutParams(params);

        d.setCanceledOnTouchOutside(false);

        TextView txtHdr = (TextView) d.findViewById(R.id.textViewHdr);
        Button imgCancel = (Button) d.findViewById(R.id.imageView1);
        // Cancel always rebuilds the moisture grid for the last trip and relinks the container,
        // whatever isPsy is.
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //virtual keyboard goes in hibernate
                try {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(d.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                d.dismiss();
                populateMoistureReadingLayout(getLastSelectedTrip());
                MoistureReadingContainer().setGrFragment(GridReadingFragment.this);
            }
        });
        txtHdr.setText(GenericDAO.getAllowedTripRangeMessage("BACKDATE", "TRIPSLA"));


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(tv.getText().toString())) {
                    if (isPsy) {
                        if (PsychrometricAddReadingContainer().save(dt,tv.getText().toString())) {
                            updatePsyLogComments(dt,tv.getText().toString());
                            showReadings();
                            Utils.setOsLogTabImage(getActivity());
                            Utils.setReadingsTabImage(getActivity());
                            Utils.setMrTabImage(getActivity());
                            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                            resetPsyContainer();
                            Utils.showToast(getActivity(), "Data Saved.");
                        }

                    } else {
                        // On success the container is dropped and rebuilt for the last trip, so
                        // the grid shows stored values rather than the typed ones.
                        if (MoistureReadingContainer().save(dt,tv.getText().toString())) {
                            updateMoistureReadingComments(dt,tv.getText().toString());
                            setGridMMapppingLayout();
                            resetContainer();
                            Utils.setOsLogTabImage(getActivity());
                            Utils.setReadingsTabImage(getActivity());
                            Utils.setMrTabImage(getActivity());
                            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                            Utils.showToast(getActivity(), "Data Saved.");
                            populateMoistureReadingLayout(getLastSelectedTrip());
                            MoistureReadingContainer().setGrFragment(GridReadingFragment.this);
                        }
                    }

                    d.dismiss();
                } else {
                    Utils.showToast(getActivity(), "Comments are mandatory.");
                }
    }
    });

        d.show();
    }

    /**
     * Rebuilds the moisture trip bar: old buttons go, slot 0 New is created hidden and each trip
     * gets a styled button followed by a separator. A missing global date is seeded from
     * GenericDAO.getFirstTrip. With a date, its trip number picks both the grid and the
     * highlighted button; a number outside the array is caught and ends the method. Without one,
     * the current time is shown and New goes to the save container, still hidden.
     */
    private void showMoisTripsControl() {
        TripMoisControlLayout().removeAllViews();
        MoisSaveButtonContainer().removeAllViews();
        TripMoisControlLayout().setVisibility(View.VISIBLE);
        alTotalTrip = GenericDAO.getTotalTrip();

        // When GenericDAO.getTotalTrip returns null only the clearing above happens and the bar
        // stays empty.
        if (alTotalTrip != null) {

            tripControl = new Button[(alTotalTrip.size() + 1)];

            tripControl[0] = new Button(getActivity());
            tripControl[0].setText("New");
            tripControl[0].setOnClickListener(Button_MoisOnClick);
            tripControl[0].setVisibility(View.GONE);
            int i = 1;
            for (Trip trip : alTotalTrip) {
                tripControl[i] = new Button(getActivity());
                // new trip control added
                setButtonProperties(tripControl[i], TripMoisControlLayout());
                setSeparator(TripMoisControlLayout());
                String dayName = Utils.getDayName(trip.MinimumDate());
                String hour = DateUtil.formatToHhMm(trip.MinimumDate());
                // Label: the day name in orange brackets, then the date and the HH:mm time in
                // parentheses, all bold, rendered through Html.fromHtml.
                String tripDay = "<b><font color='#F88017'> [" + dayName + "] </font> ";
                tripDay = tripDay + DateUtil.formatToDate(trip.MinimumDate()) + "(" + hour + ")</b>";
                tripControl[i].setText(Html.fromHtml(tripDay));
                tripControl[i].setOnClickListener(Button_MoisOnClick);
                i++;
            }
            try {
                if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
                    TripTable lastTrip = GenericDAO.getFirstTrip();
                    if (lastTrip != null) {
                        CachedInfo.globalReadingDate = DateUtil.formatTo24Hours(DateUtil.convertToDate(lastTrip.getMinDate()));
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            if (!StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
                PickerTextControl_MM().setText(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
                MoistureReadingContainer().setTime(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
                // Row 0, column 0 of the returned table is the trip number for the stored date,
                // which doubles as the tripControl index.
                int selectedTrip = MitigationExceptionUtils.getTripAndTripDay(CachedInfo.globalReadingDate)[0][0];
                try {
                    populateMoistureReadingLayout(selectedTrip);
                    tripControl[selectedTrip].setBackgroundResource(R.drawable.trip_button_sel);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                try{
                    // The scroll waits for layout because the button's position is not known until
                    // it is measured; the listener removes itself after the first pass.
                    tripControl[selectedTrip].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            _hMoisScroll.scrollTo((int)tripControl[selectedTrip].getX(),(int)tripControl[selectedTrip].getY());
                            tripControl[selectedTrip].getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }catch(Exception e){}

            }else{
                Calendar cal = Calendar.getInstance();
                String time = DateUtil.formatTo12Hours(new Date(cal.getTimeInMillis()));
                PickerTextControl_MM().setText(time);
                MoistureReadingContainer().setTime(time);
                populateMoistureReadingLayout( 0);
                setButtonProperties(  tripControl[0],  MoisSaveButtonContainer());
            }
        }
    }


    /**
     * A 2 dp wide, full-height divider with 5 dp margins on every side, added after each trip
     * button.
     */
    private void setSeparator(LinearLayout ll) {
        View v = new View(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((UIUtils.getConvertDpToPx(
                getActivity(), 2)), ViewGroup.LayoutParams.MATCH_PARENT);
        int magin = UIUtils.getConvertDpToPx(getActivity(), 5);
        params.setMargins(magin, magin, magin, magin);
        v.setLayoutParams(params);
        v.setBackgroundResource(R.drawable.tab_line);
        ll.addView(v);
    }

    /**
     * All trip buttons share the single LayoutParams from TripControlButtonLayout, with 10 dp side
     * padding and text size 13; adding a view that already has a parent throws, which the catch
     * prints.
     */
    private void setButtonProperties(Button bt, LinearLayout ll) {
        bt.setBackgroundResource(R.drawable.button_tab_shape);
        bt.setLayoutParams(TripControlButtonLayout());
        bt.setPadding(UIUtils.getConvertDpToPx(getActivity(), 10), 0, UIUtils.getConvertDpToPx(getActivity(), 10),
                0);

        bt.setTextSize(13);
        try {
            ll.addView(bt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once and cached: wrap-content width, 38 dp high, 3 dp right margin. Every trip button
     * shares this object, so changing it changes them all.
     */
    private LinearLayout.LayoutParams TripControlButtonLayout() {
        if (_tripLayoutParam == null) {
            _tripLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    UIUtils.getConvertDpToPx(getActivity(), 38));
            _tripLayoutParam.setMargins(0, 0, UIUtils.getConvertDpToPx(getActivity(), 3), 0);
        }
        return _tripLayoutParam;
    }

    /**
     * Yes saves using the same window rules as the save button (direct save, the trip's stored
     * comment, or showCommentPopup3) and then runs the action tied to the view; No runs the action
     * without dropping the container, unlike the moisture version.
     */
    public void showAlertSavePsyDataConfirmation(final View view) {


        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Information");
        alert.setMessage("Changes not saved, save now?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String time = PickerTextControl().getText().toString();
                if (!StringUtil.isEmpty(time)) {
                    time = DateUtil.formatTo24Hours(DateUtil.convertToDate(time));
                }

                if (isTimeInRange(time, "BACKDATE", "TRIPSLA")) {
                    if (PsychrometricAddReadingContainer().save(time,"")) {
                        doAction(view);
                        resetPsyContainer();
                    }
                } else {

                    String ret = Utils.getTripComments(time);
                    if (StringUtil.isEmpty(ret)) {
                        showCommentPopup3(true, time,view);
                    } else {
                        if (PsychrometricAddReadingContainer().save(time,ret)) {
                            doAction(view);
                            resetPsyContainer();
                        }
                    }
                }
            }


        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                doAction(view);
            }
        });
        alert.show();
    }

    /**
     * The next PsychrometricAddReadingContainer() call builds a fresh, clean container.
     */
    protected void resetPsyContainer() {
        _psyReadingContainer = null;
    }

    /**
     * Opens the moisture list; map edits are flushed first, as on every switch away from the map.
     */
    private void showMoistureReadingLayout() {
        setMoistureReadingPanelLayout();
        _selectedOption = SHOW_READINGS;
        saveChangedLocations();
        saveSegments();
        setButtonFocused(_btnReading);
        showInputGridReadings();
        _btnNewReading.setVisibility(View.VISIBLE);
        _btnReading.setVisibility(View.VISIBLE);
    }

    /**
     * Calling the getter creates a container when none exists, so the answer is that container's
     * Dirty() state.
     */
    public boolean isMoisReadingNotSaved() {
        MoisturetureReadingLayoutContainer container = MoistureReadingContainer();
        return ((container != null) && container.Dirty());
    }

    /**
     * Clearing _prevAreaId makes selectObject reload the map page. When the area has no ceiling or
     * floor objects a toast is shown and the screen stays as it was, with _prevAreaId already
     * cleared.
     */
    private void goToAnnotateScreen() {
        _prevAreaId = "";
        setMoistureReadingPanelLayout();
        ArrayList<FloorObject> ceilFloorObjects = GenericDAO.getCeilingAndFloorObjectsForMPReading(getAreaId());
        if (ceilFloorObjects == null || ceilFloorObjects.size() == 0) {
            Utils.showToast(getActivity(), "Can't annotate as graphical floor plan is not available for selected area");
            return;
        }
        setButtonFocused(_btnAnnotate);
        showMoistureMapView();
        _selectedOption = ANNOTATE;

        _btnNewReading.setVisibility(View.VISIBLE);
        _btnReading.setVisibility(View.VISIBLE);
        _ivWaterMark.setVisibility(View.VISIBLE);
    }

    /**
     * Carries out the action that was waiting on a save prompt, identified by the view that raised
     * it; the parent's module buttons switch modules there, and any unrecognised view makes the
     * parent move back.
     */
    protected void doAction(View view) {
        if (view == _btnAnnotate) {
            goToAnnotateScreen();
        } else if (view == _btnReading) {
            showMoistureReadingLayout();
        } else if (view == ((ReadingModule_MM) getParentFragment())._btnPsychrometrics) {
            ((ReadingModule_MM) getParentFragment()).onPsychrometricButtonClicked();
        } else if (view == _btnShowPsyRead) {
            showReadings();
        } else if (view == ((ReadingModule_MM) getParentFragment())._btnGridReading) {
            ((ReadingModule_MM) getParentFragment()).onMoistureReadingButtonClicked();
        } else {
            ((ReadingModule_MM) getParentFragment()).moveBack();
        }
    }

    public boolean isPsyReadingNotSaved() {
        PsychrometricReadingContainer container = PsychrometricAddReadingContainer();
        return ((container != null) && container.Dirty());
    }

    /**
     * Yes saves under the same window rules and then runs the pending action; No drops the
     * moisture container, discarding the input, before running it.
     */
    public void showAlertSaveDataConfirmation(final View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Information");
        alert.setMessage("Changes not saved, save now?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String time = PickerTextControl_MM().getText().toString();
                if (!StringUtil.isEmpty(time)) {
                    time = DateUtil.formatTo24Hours(DateUtil.convertToDate(time));
                }
                if (isTimeInRange(time, "BACKDATE", "TRIPSLA")) {
                    if (MoistureReadingContainer().save(time,"")) {
                        doAction(view);
                        resetContainer();
                    }
                } else {

                    String ret = Utils.getTripComments(time);
                    if (StringUtil.isEmpty(ret)) {
                        showCommentPopup3(false, time, view);
                    } else {
                        if (MoistureReadingContainer().save(time,ret)) {
                            doAction(view);
                            resetContainer();
                        }
                    }
                }
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                resetContainer();
                doAction(view);
            }
        });
        alert.show();
    }

    /**
     * Cancel still runs the pending action and drops the unsaved container; Submit needs a
     * non-empty comment, saves with it and then runs the action.
     */
    private void showCommentPopup3(final boolean isPsy,final String dt,final View view) {

        String flag = GenericDAO.getTripRangeNoteRequired("BACKDATE", "TRIPSLA");
        final Dialog d = new Dialog(getActivity());
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        d.setContentView(R.layout.triptimecommentpopup);

        final EditText tv = (EditText) d.findViewById(R.id.editText1);
        final Button button = (Button) d.findViewById(R.id.imageView2);
        if ("0".equalsIgnoreCase(flag)){
            LinearLayout ltPanel=(LinearLayout)d.findViewById(R.id.lrEditPanel);
            ltPanel.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams params=(( "1".equalsIgnoreCase(flag)) ? new FrameLayout.LayoutParams((((dm.widthPixels) * 2 /4)), ((dm.heightPixels / 2) -Utils.convertDpeqvPix(getActivity(),100)))
                : new FrameLayout.LayoutParams((((dm.widthPixels) * 2 /4)), ((dm.heightPixels / 4) -Utils.convertDpeqvPix(getActivity(),20))) );



        LinearLayout ll = (LinearLayout) d.findViewById(R.id.root2);
        ll.setLayoutParams(params);

        d.setCanceledOnTouchOutside(false);

        TextView txtHdr = (TextView) d.findViewById(R.id.textViewHdr);
        Button imgCancel = (Button) d.findViewById(R.id.imageView1);
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //virtual keyboard goes in hibernate
                try {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(d.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                d.dismiss();
                if (isPsy) {
                    doAction(view);
                    resetPsyContainer();
                }else{
                    doAction(view);
                    resetContainer();

                }
            }
        });
        txtHdr.setText(GenericDAO.getAllowedTripRangeMessage("BACKDATE", "TRIPSLA"));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(tv.getText().toString())) {
                    if (isPsy) {
                        if (PsychrometricAddReadingContainer().save(dt,tv.getText().toString())) {
                            updatePsyLogComments(dt,tv.getText().toString());
                            doAction(view);
                            resetPsyContainer();
                        }

                    } else {
                        if (MoistureReadingContainer().save(dt,tv.getText().toString())) {
                            updateMoistureReadingComments(dt,tv.getText().toString());
                            doAction(view);
                            resetContainer();
                        }
                    }

                   d.dismiss();
                } else {
                    Utils.showToast(getActivity(), "Comments are mandatory.");
                }
            }
        });



        d.show();
    }

    public void resetContainer() {
        _moistureReadingContainer = null;
    }

    /**
     * Returns true only when the container's save succeeds; success rebuilds the moisture screen,
     * drops the container, refreshes the tab images and touches the loss timestamp. ret is the
     * trip comment stored with the readings.
     */
    private boolean saveMoisData(String ret) {
        Utils.closeSoftKeyBoard(getActivity(), _btnSaveMReadingsData);
        String time = PickerTextControl_MM().getText().toString();
        if (!StringUtil.isEmpty(time)) {
            time = DateUtil.formatTo24Hours(DateUtil.convertToDate(time));
        }
        if (MoistureReadingContainer().save(time,ret)) {
            setGridMMapppingLayout();
            resetContainer();
            Utils.setOsLogTabImage(getActivity());
            Utils.setReadingsTabImage(getActivity());
            Utils.setMrTabImage(getActivity());
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            Utils.showToast(getActivity(), "Data Saved.");
            return true;
        }
        return false;
    }

    /**
     * Always saves with an empty comment and no window check; showTaskPopup uses it when leaving
     * the module, and alert controls only the toast.
     */
    public void saveMoistReadingData(boolean alert) {
        Utils.closeSoftKeyBoard(getActivity(), _btnSaveMReadingsData);
        String time = PickerTextControl_MM().getText().toString();
        if (!StringUtil.isEmpty(time)) {
            time = DateUtil.formatTo24Hours(DateUtil.convertToDate(time));
        }
        if (MoistureReadingContainer().save(time,"")) {
            setGridMMapppingLayout();
            resetContainer();
            Utils.setOsLogTabImage(getActivity());
            Utils.setReadingsTabImage(getActivity());
            Utils.setMrTabImage(getActivity());
            Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
            if (alert) {
                Utils.showToast(getActivity(), "Data Saved.");
            }


        }
    }

    /**
     * Returns at once for a clean container. In-window times save with no comment; with inRange
     * true out-of-window times save the same way, which showTaskPopup relies on when leaving;
     * otherwise the trip's stored comment is used or showCommentPopup asks for one.
     */
    public void savePsyLogsData(boolean showMsg, boolean inRange) {

        if (!PsychrometricAddReadingContainer().Dirty())
            return;

        final EditText et = PickerTextControl();

        String dv = et.getText().toString();
        if (!StringUtil.isEmpty(dv))
            dv = DateUtil.formatTo24Hours(DateUtil.convertToDate(dv));

        boolean bFlag = isTimeInRange(dv, "BACKDATE", "TRIPSLA");
        if (bFlag) {
            if (PsychrometricAddReadingContainer().Dirty()
                    && PsychrometricAddReadingContainer().save(dv, "")) {
                showReadings();
                Utils.setOsLogTabImage(getActivity());
                Utils.setReadingsTabImage(getActivity());
                Utils.setMrTabImage(getActivity());
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                resetPsyContainer();
                if (showMsg)
                    Utils.showToast(getActivity(), "Data Saved.");

            }
        } else if (inRange) {

            if (PsychrometricAddReadingContainer().Dirty()
                    && PsychrometricAddReadingContainer().save(dv, "")) {
                showReadings();
                Utils.setOsLogTabImage(getActivity());
                Utils.setReadingsTabImage(getActivity());
                Utils.setMrTabImage(getActivity());
                Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                resetPsyContainer();
                if (showMsg)
                    Utils.showToast(getActivity(), "Data Saved.");

            }
        } else {
            String cmt = Utils.getTripComments(dv);
            if (StringUtil.isEmpty(cmt)) {
                showCommentPopup(true, dv);
            } else {
                if (PsychrometricAddReadingContainer().save(dv, cmt)) {
                    showReadings();
                    Utils.setOsLogTabImage(getActivity());
                    Utils.setReadingsTabImage(getActivity());
                    Utils.setMrTabImage(getActivity());
                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    resetPsyContainer();
                    if (showMsg)
                        Utils.showToast(getActivity(), "Data Saved.");
                    return;
                }
            }
        }
    }

    /**
     * Same layout and note-flag rules as the other comment dialogs; close only dismisses and keeps
     * the unsaved input.
     */
    private void showCommentPopup(boolean ispsy, final String date) {
        final String isNoteRequired = GenericDAO.getTripRangeNoteRequired(
                "BACKDATE", "TRIPSLA");
        final Dialog triptimecomment = new Dialog(getActivity());
        triptimecomment.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        triptimecomment.setContentView(R.layout.triptimecommentpopup);
        final EditText edittext = (EditText) triptimecomment
                .findViewById(R.id.editText1);
        final Button btnEdit = (Button) triptimecomment
                .findViewById(R.id.imageView2);
        FrameLayout.LayoutParams param = null;
        if ("0".equalsIgnoreCase(isNoteRequired)) {
            LinearLayout edttextpanel = (LinearLayout) triptimecomment
                    .findViewById(R.id.lrEditPanel);
            edttextpanel.setVisibility(View.GONE);
            edittext.setVisibility(View.GONE);
            btnEdit.setVisibility(View.GONE);
        }
        if ("1".equalsIgnoreCase(isNoteRequired)) {
            param = new FrameLayout.LayoutParams(dm.widthPixels * 2 / 4,
                    (dm.heightPixels / 2) - Utils.convertDpeqvPix(getActivity(), 100));
        } else {
            param = new FrameLayout.LayoutParams(dm.widthPixels * 2 / 4,
                    (dm.heightPixels / 4) - Utils.convertDpeqvPix(getActivity(), 20));
        }

        LinearLayout updatelayout = (LinearLayout) triptimecomment
                .findViewById(R.id.root2);
        updatelayout.setLayoutParams(param);
        triptimecomment.setCanceledOnTouchOutside(false);
        TextView textViewHdr = (TextView) triptimecomment
                .findViewById(R.id.textViewHdr);

        Button btnclose = (Button) triptimecomment
                .findViewById(R.id.imageView1);
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(triptimecomment.getCurrentFocus()
                            .getWindowToken(), 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                triptimecomment.dismiss();

            }
        });

        textViewHdr.setText(GenericDAO.getAllowedTripRangeMessage("BACKDATE",
                "TRIPSLA"));

        btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!StringUtil.isEmpty(edittext.getText().toString())) {
                    if (ispsy) {
                        if (PsychrometricAddReadingContainer().save(date,
                                edittext.getText().toString())) {
                            updatePsyLogComments(date, edittext.getText()
                                    .toString());
                            showReadings();
                            Utils.setOsLogTabImage(getActivity());
                            Utils.setReadingsTabImage(getActivity());
                            Utils.setMrTabImage(getActivity());
                            Utils.updateLossTimeStamp(Utils
                                    .getKeyValue("LOSSID"));
                            resetPsyContainer();
                            Utils.showToast(getActivity(), "Data Saved.");
                        }
                    } else {
                        if (MoistureReadingContainer().save(date,
                                edittext.getText().toString())) {
                            updateMoistureReadingComments(date, edittext
                                    .getText().toString());
                            setGridMMapppingLayout();
                            resetContainer();
                            Utils.setOsLogTabImage(getActivity());
                            Utils.setReadingsTabImage(getActivity());
                            Utils.setMrTabImage(getActivity());
                            Utils.updateLossTimeStamp(Utils
                                    .getKeyValue("LOSSID"));
                            Utils.showToast(getActivity(), "Data Saved.");
                        }
                    }
                    triptimecomment.dismiss();
                } else {
                    Utils.showToast(getActivity(), "Comments are mandatory.");
                }
            }
        });
        triptimecomment.show();
    }

    /**
     * Delegates the BACKDATE/TRIPSLA window check to Utils.
     */
    private boolean isTimeInRange(String tstamp, String moisture,
                                  String generalrange) {
        return Utils.isTimeInRange(tstamp, moisture, generalrange);
    }

    /**
     * Recomputes GD for the chamber's D, S, A and C log details of the reading's trip as the
     * latest inside GPP minus the detail's GPP, e.g. 85.0 and 40.5 give 44.5. showDeleteConfirm
     * calls it after an inside reading is deleted; individual update failures are skipped.
     */
    private void updateDehuGd(DryPsychroReadingDetails dpd) {
        DBHelper dbh = DBInitializer.getDbHelper();
        int trip = dpd.getTrip();
        String chamberId = dpd.getChamberGuid();
        double gr = GenericDAO.getLatestInsideGPPValue(trip, chamberId);

        ArrayList<DryLog> alLogs = GenericDAO.getDryChamberLogs(chamberId,
                "1");
        for (DryLog dl : alLogs) {
            if ("D".equalsIgnoreCase(dl.get_log_cd())
                    || "S".equalsIgnoreCase(dl.get_log_cd())
                    || "A".equalsIgnoreCase(dl.get_log_cd())
                    || "C".equalsIgnoreCase(dl.get_log_cd())) {

                String guid = dl.get_guid_tx();
                ArrayList<DryLogDetail> alData = GenericDAO.getLogDetails(guid,
                        "1", trip);
                for (DryLogDetail gdl : alData) {
                    float diff = (float) (gr - gdl.get_log_det_gpp());
                    ContentValues map1 = new ContentValues();
                    map1.put("LOG_DET_GD", diff);
                    try {
                        dbh.updateRow2("DRY_LOG_DETAIL", map1,
                                "GUID_TX=?", gdl.get_guid_tx());
                    } catch (Throwable t) {
                    }
                }
            }
        }

    }

    EditText PickerTextControl() {
        return _etCalTime;
    }

    /**
     * Builds a new popup bound to the psychrometric date box with the READDT minimum date range
     * and its message.
     */
    DateTimePopup DatePickerControl() {
        int allowedMinRangeInDays = GenericDAO
                .getAllowedMinDateRange("READDT");
        String allowedMinRangeMesage = GenericDAO
                .getAllowedMinDateRangeMessage("READDT");
        _datePickerControl = new DateTimePopup(this,
                PickerTextControl(),
                allowedMinRangeInDays, allowedMinRangeMesage);
        return _datePickerControl;
    }

    EditText PickerTextControl_MM() {
        return _etMrCalTime;
    }

    /**
     * Same as DatePickerControl but bound to the moisture date box.
     */
    DateTimePopup DatePickerControl_MM() {
        int allowedMinRangeInDays = GenericDAO
                .getAllowedMinDateRange("READDT");
        String allowedMinRangeMesage = GenericDAO
                .getAllowedMinDateRangeMessage("READDT");
        _datePickerControl_MM = new DateTimePopup(this,
                PickerTextControl_MM(), false, allowedMinRangeInDays,
                allowedMinRangeMesage);
        return _datePickerControl_MM;
    }

    /**
     * Looked up once from RootView and cached.
     */
    public LinearLayout LnMoisGridTopPanel() {
        if (_lnmoisgridtoppanel == null) {
            _lnmoisgridtoppanel = (LinearLayout) RootView().findViewById(
                    R.id.LnMoisGridTopPanel);
        }
        return _lnmoisgridtoppanel;
    }

    /**
     * The local list hides the alDArea field, so only setGridMMapppingLayout updates the field.
     * With no areas every moisture panel is hidden and another message view is appended on each
     * call.
     */
    @Override
    public void showMoistureReading() {
        // load moisture grid map panel.
        lnGLogs.setVisibility(View.GONE);
        lnGMoisMap.setVisibility(View.VISIBLE);

        ArrayList<DryArea> alDArea = GenericDAO.getDryArea();
        if (alDArea == null || alDArea.size() == 0) {
            LnMoisGridTopPanel().setVisibility(View.GONE);
            LnAddMoistureReadingContainer().setVisibility(View.GONE);
            lnShowMoistureReading.setVisibility(View.GONE);
            lnShowMoistureMapView.setVisibility(View.GONE);
            TextView tv = UIUtils
                    .getTextMsgToShow(this,
                            "No rooms have been defined to take moisture readings.");
            lnGMoisMap.addView(tv);
        } else {
            setMoistureReadingPanelLayout();
            setGridMMapppingLayout();
        }
    }

    /**
     * Applies in portrait only, splitting height 0.3, 0.2 and 0.5 between the title bar, middle
     * panel and function panel; in landscape the current layout params stay.
     */
    private void setMoistureReadingPanelLayout() {
        // set moisture layout's panel layout based on orientation.
        if (MetricsControl().widthPixels < MetricsControl().heightPixels) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.weight = 0.3f;
            lnTitleBar.setLayoutParams(lp);
            lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.weight = 0.2f;
            trMidPanel.setLayoutParams(lp);
            lp = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.weight = 0.5f;
            _trMfunPanel.setLayoutParams(lp);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads areas with level names and resets the saved position to 0 when it points past the list
     * (5 with 3 areas becomes 0). The position passed to setRoomName is the saved one, so it never
     * prompts and areaId is set before the readings are read. setRoomName opens the sub-screen for
     * _selectedOption, and the branch below may then switch it.
     */
    private void setGridMMapppingLayout() {

        ArrayList<DryArea> al = GenericDAO.getDryAreasWithLevelNm(Utils
                .getKeyValue("LOSSID"));
        alDArea = al;
        if (al != null && al.size() > 0) {
            if (getLastPosition() > alDArea.size() - 1)
                Utils.setKeyValue("AREALASTPOS", "0");
            DryArea area = al.get(getLastPosition());
            setRoomName(area.ParentName() + "(" + area.Name() + ")",
                    getLastPosition());
            _trMfunPanel.setVisibility(View.VISIBLE);
            alMoisRead = GenericDAO.getMoistureReadings(areaId);
            // With readings and no global date the list is shown; any stored date, or an area
            // without readings, opens the trip entry bar instead.
            if (alMoisRead != null && alMoisRead.size() > 0) {

                if (StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
                    setButtonFocused(_btnReading);
                    showInputGridReadings();
                    _btnNewReading.setVisibility(View.VISIBLE);
                    _btnReading.setVisibility(View.VISIBLE);
                } else {
                    setButtonFocused(_btnNewReading);
                    showMoisTripsControl();
                    _btnNewReading.setVisibility(View.VISIBLE);
                    _btnReading.setVisibility(View.VISIBLE);
                }

            } else {
                setButtonFocused(_btnNewReading);
                showMoisTripsControl();
                _btnNewReading.setVisibility(View.VISIBLE);
                _btnReading.setVisibility(View.VISIBLE);
            }

        } else {
            _trMfunPanel.setVisibility(View.GONE);
        }

    }

    private ArrayList<NumericTextBox> loadPEditText() {
        if (alEditText == null) {
            alEditText = new ArrayList<NumericTextBox>();
        }
        return alEditText;
    }

    void resetPsychrometricAddReadingLayout() {
        PsyAddReadingHeaderControl().removeAllViews();
        PsyAddReadingDataControl().removeAllViews();
    }

    /**
     * Finds the date row once, but resets its width to getScreenWidth with 20 dp side margins on
     * each call, so it follows orientation changes.
     */
    private LinearLayout PsyAddReadingDateLayoutControl() {
        if (lnReadDate == null) {
            lnReadDate = (LinearLayout) RootView()
                    .findViewById(R.id.lnReadDate);
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                getScreenWidth(), LayoutParams.WRAP_CONTENT);
        param.setMargins(UIUtils.getConvertDpToPx(parent, 20), 0,
                UIUtils.getConvertDpToPx(parent, 20), 0);
        lnReadDate.setLayoutParams(param);
        return lnReadDate;
    }

    /**
     * Same re-measuring rule as the date row, with full parent height for the data pane.
     */
    private LinearLayout PsyAddReadingDataControl() {
        if (lnGIReading == null) {
            lnGIReading = (LinearLayout) RootView().findViewById(
                    R.id.lnIReading);
        }
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                getScreenWidth(), LayoutParams.MATCH_PARENT);
        param.setMargins(UIUtils.getConvertDpToPx(parent, 20), 0,
                UIUtils.getConvertDpToPx(parent, 20), 0);
        lnGIReading.setLayoutParams(param);
        return lnGIReading;
    }

    private LinearLayout PsyAddReadingHeaderControl() {
        if (lnAddReadHeader == null) {
            lnAddReadHeader = (LinearLayout) RootView().findViewById(
                    R.id.LnAddReadingsHeader1);
        }
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                getScreenWidth(), LayoutParams.WRAP_CONTENT);
        param.setMargins(UIUtils.getConvertDpToPx(parent, 20),
                UIUtils.getConvertDpToPx(parent, 5),
                UIUtils.getConvertDpToPx(parent, 20), 0);
        lnAddReadHeader.setLayoutParams(param);
        return lnAddReadHeader;
    }

    /**
     * Built with the activity, this fragment and RootView; the concrete class is the add-reading
     * container.
     */
    public PsychrometricReadingContainer PsychrometricAddReadingContainer() {
        if (_psyReadingContainer == null) {
            _psyReadingContainer = new PsyChrometricAddReadingContainer(
                    getActivity(), this, RootView);
        }
        return _psyReadingContainer;
    }

    /**
     * Switches to the psychrometric entry panel and rebuilds it for the given trip index (0 is
     * New). Header and data panes are emptied before populate so repeated calls do not stack rows,
     * and the container's switch, when present, decides the loadLayouts flag.
     */
    private void showPsyChroMetricReading(int position) {

        int tripId = position;
        final TextView caltime = ReadingDtTextControl();

        setPsyHorizontalScrollLayout();

        PsychrometricAddReadingContainer().setChamberName("");
        setCurrentLayout(PADDREADINGS);
        setButtonFocused(_btnAddPsyRead);
        resetPsychrometricAddReadingLayout();
        lnGMoisMap.setVisibility(View.GONE);
        lnGLogs.setVisibility(View.VISIBLE);
        lnAddPsyReading.setVisibility(View.VISIBLE);
        lnShowPsyReadings.setVisibility(View.GONE);
        PsyAddReadingDateLayoutControl();
        // For New, button 0 gets the selected look when the trip bar exists.
        if (tripId == 0) {
            if (tripControl != null && tripControl.length > 0) {
                Button curvbtn = tripControl[0];
                curvbtn
                        .setBackgroundResource(R.drawable.trip_button_sel);
            }
        }
        PsychrometricAddReadingContainer().populate(tripId);

        PsyAddReadingHeaderControl().addView(
                PsychrometricAddReadingContainer().Header());
        if (PsychrometricAddReadingContainer().mySwitch() != null) {
            PsychrometricAddReadingContainer()
                    .loadLayouts(
                            PsyAddReadingDataControl(),
                            PsychrometricAddReadingContainer().mySwitch()
                                    .isChecked());
        } else {
            PsychrometricAddReadingContainer()
                    .loadLayouts(PsyAddReadingDataControl(), false);
        }
    }

    /**
     * Landscape only: flag true subtracts width2 and false adds it; e.g. 1000 and 500 with false
     * give 1500 in landscape and 1000 in portrait.
     */
    private int getWidthVal(int val, int width2, boolean flag) {
        if (MetricsControl().widthPixels > MetricsControl().heightPixels) {
            if (flag)
                val = val - width2;
            else
                val = val + width2;
        }
        return val;
    }

    /**
     * The first entry is a placeholder so the material names start at index 1, matching the order
     * of the given list.
     */
    private String[] getMaterialData(
            ArrayList<DryMoistureContent> alMoisMaterial) {

        String[] data;
        if (alMoisMaterial != null && alMoisMaterial.size() > 0) {
            data = new String[alMoisMaterial.size() + 1];
            data[0] = "--Select--";
            int idx = 1;
            for (DryMoistureContent dmc : alMoisMaterial) {
                data[idx] = dmc._materialName;
                idx++;
            }
        } else {
            data = new String[]{"--Select --"};
        }
        return data;
    }

    /**
     * Empties the cached rows, check boxes and numeric boxes; the lists themselves stay and are
     * reused.
     */
    public void clearAllData() {
        tableRowsItemsInput().clear();
        checkBoxesLogs().clear();
        loadPEditText().clear();
    }

    ArrayList<TableRow> tableRowsItemsInput() {
        if (alTableRowDataInput == null) {
            alTableRowDataInput = new ArrayList<TableRow>();
        }
        return alTableRowDataInput;
    }

    private ArrayList<CheckBox> checkBoxesNPMReadings() {
        if (alCBoxNPMreading == null) {
            alCBoxNPMreading = new ArrayList<CheckBox>();
        }
        return alCBoxNPMreading;
    }

    private ArrayList<CheckBox> checkBoxesLogs() {
        if (alChkBoxWSheets == null) {
            alChkBoxWSheets = new ArrayList<CheckBox>();
        }
        return alChkBoxWSheets;
    }

    /**
     * Resets all five tab buttons to the normal look and then underlines the given one, which must
     * not be null.
     */
    void setButtonFocused(Button btn) {
        _btnNewReading.setBackgroundResource(R.drawable.button_tab_normalstate);
        _btnAnnotate.setBackgroundResource(R.drawable.button_tab_normalstate);
        _btnReading.setBackgroundResource(R.drawable.button_tab_normalstate);
        _btnAddPsyRead
                .setBackgroundResource(R.drawable.button_tab_normalstate);
        _btnShowPsyRead
                .setBackgroundResource(R.drawable.button_tab_normalstate);
        btn.setBackgroundResource(R.drawable.button_tab_underlinebar);
    }

    /**
     * Records the map as current so a configuration change rebuilds it; buildMoistureAreaList with
     * true refreshes the side list and selects an item, which loads the map page.
     */
    public void showMoistureMapView() {
        setCurrentLayout(MANNOTATE);
        lnShowMoistureMapView.setVisibility(View.VISIBLE);
        lnShowMoistureReading.setVisibility(View.GONE);
        lnAddReading.setVisibility(View.GONE);
        buildMoistureAreaList(getAreaId(), true);
    }

    public LinearLayout getParentContainer() {
        return lnNewReading;
    }

    /**
     * The container's numeric keyboard reports open and close to this fragment, which rescales the
     * scroll area.
     */
    public MoisturetureReadingLayoutContainer MoistureReadingContainer() {
        if (_moistureReadingContainer == null) {
            _moistureReadingContainer = new MoisturetureReadingLayoutContainer(
                    this, RootView);
            _moistureReadingContainer.Keyboard().setListnerObject(this);
        }
        return _moistureReadingContainer;
    }

    /**
     * Trip 0 resets the moisture date picker. Cached panel references are dropped so the getters
     * find and re-measure them; the unit spinner is rebound to "%" and "Pts", header and rows are
     * cleared, and the row container is sized to the container's ControlWidth.
     */
    void resetMoistureReadingLayout(int position) {

        if (position == 0) {
            DatePickerControl_MM().setDefaultSettings();
        }
        lnMoistureSavePanel = null;
        _lnMoisTripControlLayout = null;
        MoistureReadingContainer().resetLayout(false);
        String[] alUnit = new String[]{"%", "Pts"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(parent,
                android.R.layout.simple_spinner_item, alUnit);
        adapter.setDropDownViewResource(R.layout.spinnerlayoutbackground);
        _spinMatUnit.setAdapter(adapter);

        MoisAddReadingHeaderLayoutControl().removeAllViews();
        lnNewReading.removeAllViews();

        MoisAddReadingDateLayoutControl();
        MoisAddReadingHeaderLayoutControl();
        lnNewReading.setLayoutParams(new FrameLayout.LayoutParams(
                MoistureReadingContainer().ControlWidth(),
                LayoutParams.WRAP_CONTENT));
    } // edit boxes collected for tab order

    public void setLastSelectedTrip(int lastSelectedTrip) {
        this.lastSelectedTrip = lastSelectedTrip;
    }

    public int getLastSelectedTrip() {
        return lastSelectedTrip;
    }

    /**
     * Order matters: the trip is recorded first so later saves reuse it,
     * resetMoistureReadingLayout clears lnNewReading before populate and loadLayouts refill it,
     * and the scroll area is sized only after the rows exist.
     */
    public void populateMoistureReadingLayout(int trip) {
        setHorizontalScrollLayout();

        setButtonFocused(_btnNewReading);

        if (trip == 0 && tripControl != null && tripControl.length > 0) {
            tripControl[0].setBackgroundResource(R.drawable.trip_button_sel);
        }

        setLastSelectedTrip(trip);

        AddPointTextControl();
        lnAddReading.setVisibility(View.VISIBLE);
        lnShowMoistureReading.setVisibility(View.GONE);
        lnShowMoistureMapView.setVisibility(View.GONE);

        setCurrentLayout(MADDREADINGS);

        resetMoistureReadingLayout(trip);
        MoistureReadingContainer().populate(getAreaId(), trip);
        //add header row to Moisture reading layout
        MoisAddReadingHeaderLayoutControl().addView(MoistureReadingContainer().Header());
        MoistureReadingContainer().loadLayouts(lnNewReading, false);

        setupNewMoisturePointPopup();

        setScrollViewLayout();

        MoistureReadingContainer().setCopyItem(null);
        // Ends by writing the global date, or the current time, into the moisture date box;
        // Button_MoisOnClick overwrites this afterwards for an existing trip.
        setCurrentTime(_etMrCalTime);
    }

    /**
     * Each tap closes any open add-point popup and builds a new one over the container's current
     * readings, so it always offers the current points.
     */
    private void setupNewMoisturePointPopup() {
        btnAddNewPt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (qAddPoint != null) {
                    qAddPoint.dismiss();
                    qAddPoint = null;
                }

                qAddPoint = new QuickActionAddPoint(parent, GridReadingFragment.this,
                        1, MoistureReadingContainer()
                        .Readings());

                qAddPoint.addActionItem();

                qAddPoint.show(btnAddNewPt);
            }
        });
    }

    /**
     * Expects rows as LinearLayouts of TableRows whose children are EditTexts; any other child
     * fails the cast and is skipped through the catch, leaving an ordered list of the editable
     * boxes.
     */
    private void setEditTextTabIndex() {
        if (lnNewReading.getChildCount() > 0) {
            loadMMEditTextBox().clear();
            int rowsCount = lnNewReading.getChildCount();
            for (int row = 0; row < rowsCount; row++) {
                try {
                    LinearLayout currentRow = (LinearLayout) lnNewReading.getChildAt(row);
                    if (currentRow != null && currentRow.getChildCount() > 0) {
                        int tableRowsCount = currentRow.getChildCount();

                        for (int trow = 0; trow < tableRowsCount; trow++) {
                            TableRow currentTableRow = (TableRow) currentRow.getChildAt(trow);
                            if (currentTableRow != null) {
                                int itemsCount = currentTableRow.getChildCount();
                                for (int item = 0; item < itemsCount; item++) {
                                    try {
                                        EditText currentEditBox = (EditText) currentTableRow.getChildAt(item);
                                        if (currentEditBox != null) {
                                            loadMMEditTextBox().add(currentEditBox);
                                        }
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * Caps the moisture scroll area when rows would push it too low. With density 2, height 1600
     * px, 10 rows and 120 dp as 240 px: fixed part 480 + 70 = 550, rows 10 × 100 + 550 = 1550,
     * space 1600 − 240 − 1550 = −190, below 120, so height is 1550 − 550 − (120 + 190) = 690. With
     * 2 rows space is 610 and the area wraps content.
     */
    public void setScrollViewLayout() {
        addNewPointContainer_MM().setVisibility(View.VISIBLE);
        int headerScrollHeight = 240;
        int topScrollHeight = 35;
        int middleScrollHeight = 60;
        float bottomScrollHeight = 120.0F;
        int addNewPointHeightMM = 50;
        float defaultSpaceAvailableForMoisReading;

        int pointCount = getParentContainer().getChildCount();
        int _actualScrollHeightMM = (int) (MetricsControl().density * headerScrollHeight
                + MetricsControl().density * topScrollHeight);

        int moisAddPointHeight = pointCount * (int) (MetricsControl().density * addNewPointHeightMM)
                + _actualScrollHeightMM;

        defaultSpaceAvailableForMoisReading = MetricsControl().heightPixels
                - UIUtils.getConvertDpToPx(getActivity(), bottomScrollHeight) - moisAddPointHeight;

        if (defaultSpaceAvailableForMoisReading < (MetricsControl().density * middleScrollHeight)) {
            int scrollheight = (int) (moisAddPointHeight - _actualScrollHeightMM
                    - (MetricsControl().density * middleScrollHeight - defaultSpaceAvailableForMoisReading));

            scvAddReading.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, scrollheight));
        } else {
            scvAddReading.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private ArrayList<EditText> loadMMEditTextBox() {
        if (alEditText_MM == null) {
            alEditText_MM = new ArrayList<EditText>();
        }
        return alEditText_MM;
    }

    /**
     * Any name containing WALL in any case becomes "Wall"; other names pass through unchanged.
     */
    private String getFloorName(String floorName) {
        if (floorName.toUpperCase().contains("WALL")) {
            return "Wall";
        }
        return floorName;
    }

    private void showFtInchesDialog(Activity parent, View v, String title) {
        FeetInChesDialog dlg = new FeetInChesDialog(parent, v, title);
        dlg.show();
    }

    /**
     * Only D, C and S count here, while updateDehuGd also treats A as a dehumidifier log.
     */
    private boolean isDehu(DryPsychroReadingDetails dr) {
        boolean isDehu = false;
        String lgcd = dr.getLogCd();
        if (("D".equalsIgnoreCase(lgcd))
                || ("C".equalsIgnoreCase(lgcd)) ||
                ("S".equalsIgnoreCase(lgcd))) {
            isDehu = true;
        }
        return isDehu;
    }

    private String getTempertureForDisplay(double tempData) {
        return Utils.getTempertureForDisplay(tempData);
    }

    /**
     * Underlines the whole text and sets it bold, size 20, in the offwhite_blue colour; used for
     * log names in the psychrometric list.
     */
    private void setTextViewParams(TextView tv, String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(getResources().getColor(R.color.offwhite_blue));
        tv.setTextSize(20);
        tv.setText(content);
    }

    //show all psychometric readings logs
    public void showReadings() {
        // Dropping the container discards unsaved psychrometric input, so the save prompts must
        // run before this method is called.
        _psyReadingContainer = null;
        setCurrentLayout(PREADINGS);
        // Column width is the full screen width, less 100 px in portrait.
        int colwidth = MetricsControl().widthPixels;
        if (MetricsControl().widthPixels < MetricsControl().heightPixels) {
            colwidth = MetricsControl().widthPixels - 100;
        }
        setButtonFocused(_btnShowPsyRead);
        lnGLogs.setVisibility(View.VISIBLE);
        lnGMoisMap.setVisibility(View.GONE);
        lnAddPsyReading.setVisibility(View.GONE);
        lnShowPsyReadings.setVisibility(View.VISIBLE);
        ArrayList<DryPsychroReadingDetails> readings = GenericDAO.getPsyChrometricReadings();
        lnShowReadHeader.removeAllViews();
        lnLogsReading.removeAllViews();

        // Rows are expected grouped by chamber and then by parent log: a new chamber GUID starts a
        // chamber title and a new parent id starts a new log header.
        if (readings != null) {
            int readCnt = readings.size();
            String _parentId = readings.get(0).getParentId();

            String chamberId = readings.get(0).getChamberGuid();
            // The final trip's number is used for yellow highlighting; 0 means no final trip and
            // disables it.
            int[][] arrFinaltrip = MitigationExceptionUtils.getTripAndTripDay(MitigationExceptionUtils.getMaxDateForFinalTrip());
            int finalTrip = arrFinaltrip[0][0];

            LinearLayout pnLogHeader = null;
            LinearLayout pnLogs = null;

            String[] headerText = null;
            String temp = GenericDAO.getTemmpMeasurementValue();
            if ("F".equalsIgnoreCase(temp)) {
                headerText = new String[]{"Timestamp", "Temperature", "RH", "GPP", "GD", "    "};
            } else {
                headerText = new String[]{"Timestamp", "Temperature", "RH", "GPP", "GD", "    "};
            }

            pnLogHeader = new LinearLayout(parent);
            TableRow trHeader = new TableRow(parent);
            UIUtils.setTableRowLayout(trHeader);
            pnLogHeader.addView(trHeader);

            for (String s : headerText) {
                UIUtils.addHeaderTextItem(trHeader, this, s, colwidth, 7);
            }

            lnShowReadHeader.addView(pnLogHeader);

            // Alternates between the two row backgrounds for striping across all logs.
            boolean isRepeater = true;
            for (int x = 0; x < readCnt; x++) {
                TableRow trReading = new TableRow(parent);
                UIUtils.setTableRowLayout(trReading);

                // The first row always opens a log header with the first reading's log name and,
                // when it has a chamber, a chamber title above it.
                if (x == 0) {
                    pnLogs = new LinearLayout(parent);
                    pnLogs.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    pnLogs.setOrientation(LinearLayout.HORIZONTAL);

                    TableRow trLh = new TableRow(getActivity());

                    TextView logheader = new TextView(getActivity());
                    String logName = readings.get(x).getLogNm();

                    setTextViewParams(logheader, logName);

                    logheader.setLayoutParams(new TableRow.LayoutParams(colwidth - Utils.convertDpeqvPix(getActivity(), 200), ViewGroup.LayoutParams.MATCH_PARENT));

                    trLh.addView(logheader);
                    UIUtils.addHeaderPanel(this, pnLogs, trLh, colwidth);
                    TableRow trLb = new TableRow(parent);
                    UIUtils.setTableRowLayout(trLb);

                    if (!StringUtil.isEmpty(readings.get(x).getChamberGuid())) {
                        LinearLayout pnChamber = new LinearLayout(parent);
                        pnLogs.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        pnLogs.setOrientation(LinearLayout.VERTICAL);
                        UIUtils.addHeaderTitle(this, pnChamber, readings.get(x).getChamberNm(), colwidth, 1);
                        lnLogsReading.addView(pnChamber);
                        chamberId = readings.get(x).getChamberGuid();
                    }
                    lnLogsReading.addView(pnLogs);
                }

                // A chamber change inserts a chamber title panel before the row.
                if (!chamberId.equalsIgnoreCase(readings.get(x).getChamberGuid())) {
                    pnLogs = new LinearLayout(parent);
                    pnLogs.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    pnLogs.setOrientation(LinearLayout.VERTICAL);
                    UIUtils.addHeaderTitle(this, pnLogs, readings.get(x).getChamberNm(), colwidth, 1);
                    lnLogsReading.addView(pnLogs);
                    chamberId = readings.get(x).getChamberGuid();
                }

                // Rows of the current log go straight into lnLogsReading after its header; a new
                // parent id goes to the other branch, which adds a header and a fresh panel.
                if (_parentId.equalsIgnoreCase(readings.get(x).getParentId())) {
                    final DryPsychroReadingDetails prdm = readings.get(x);
                    UIUtils.addGridViewTextItem(trReading, this, DateUtil.formatTo12Hours(prdm.getTimeStamp()), colwidth, 7, false);

                    TextView temprature = UIUtils.addGridViewTextItem(trReading, this, StringUtil.toString(getTempertureForDisplay(prdm.getTemp())), colwidth, 7, false);
                    TextView rh = UIUtils.addGridViewTextItem(trReading, this, StringUtil.toString(Double.valueOf(prdm.getRh())), colwidth, 7, false);
                    // GPP is rounded to a whole number first, so 52.7 becomes 53 before
                    // Utils.roundStringToDouble formats it; GD below is handled the same way.
                    String _temp = StringUtil.toString(Long.valueOf(Math.round((prdm.getGpp()))));
                    UIUtils.addGridViewTextItem(trReading, this, Utils.roundStringToDouble(_temp, 1), colwidth, 7, false);
                    String _gd = StringUtil.toString(Long.valueOf(Math.round(prdm.getGd())));
                    TextView gd = UIUtils.addGridViewTextItem(trReading, this, Utils.roundStringToDouble(_gd, 1), colwidth, 7, false);
                    // A GD whose text is exactly "0" is shown as "-" unless the log is a
                    // dehumidifier (D, C or S).
                    if ("0".equalsIgnoreCase(gd.getText().toString()) && !isDehu(prdm))
                        gd.setText("-");

                    temprature.setTag("temp");
                    rh.setTag("rh");
                    gd.setTag("gd");

                    boolean _isInsideT = false;
                    boolean _isInsideRH = false;

                    boolean _isDehuGpp = false;
                    boolean _isDehuGrain = false;

                    // Inside logs are checked for temperature and RH, D or C logs for RH and GD;
                    // each check that fires styles its cell and makes it clickable.
                    if ("I".equalsIgnoreCase(prdm.getLogCd())) {
                        _isInsideT = setTempAlertForInsideWet(temprature, prdm);
                        _isInsideRH = setRhAlertForInsideWet(rh, prdm);
                    } else if ("D".equals(prdm.getLogCd()) || "C".equalsIgnoreCase(prdm.getLogCd())) {
                        _isDehuGpp = setRhAlertForDehu(rh, prdm);
                        _isDehuGrain = setGdAlertForDehu(gd, prdm);
                    }

                    final ImageButton iDel = UIUtils.addImageButtonToList(trReading, this, prdm.getGuId(), R.drawable.deletemr);
                    final ImageButton iEdit = UIUtils.addImageButtonToList(trReading, this, prdm.getGuId(), R.drawable.editpicture);
                    final ImageButton iMove = UIUtils.addImageButtonToList(trReading, this, prdm.getGuId(), R.drawable.move_dc);
                    iMove.setTag(prdm.getGuId());
                    iMove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            showAvailableTrips(prdm);
                        }
                    });

                    TableRow trNote = null;
                    String note = prdm.getCommentNote();
                    if (!StringUtil.isEmpty(note)) {
                        trNote = new TableRow(getActivity());
                        String msg = "<font color='red'><B><I>Note:</I></B></font> " + note;
                        TextView _tv = UIUtils.addGridViewTextNoteItem(trNote, this, "", colwidth, 1, false);
                        _tv.setText(Html.fromHtml(msg));
                    }

                    iDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            showDeleteConfirm(prdm);
                        }
                    });

                    iEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mGridDialog = new PsyGridReadingEditDialog(GridReadingFragment.this, GridReadingFragment.this, prdm);
                            mGridDialog.show();
                        }
                    });

                    // A row turns yellow only when a check fired and the reading belongs to the
                    // final trip; otherwise it keeps its stripe background.
                    boolean __cnd = _isDehuGrain || _isDehuGpp || _isInsideRH || _isInsideT;
                    if (isRepeater) {
                        if (!__cnd) {
                            trReading.setBackgroundResource(R.drawable.gridrepeater0);
                        } else {
                            if (finalTrip == 0 || (finalTrip != prdm.getTrip()))
                                trReading.setBackgroundResource(R.drawable.gridrepeater0);
                            else
                                trReading.setBackgroundColor(Color.YELLOW);
                        }
                        isRepeater = false;
                    } else {
                        if (!__cnd) {
                            trReading.setBackgroundResource(R.drawable.grid_repeater);
                        } else {
                            if (finalTrip == 0 || (finalTrip != prdm.getTrip()))
                                trReading.setBackgroundResource(R.drawable.grid_repeater);
                            else
                                trReading.setBackgroundColor(Color.YELLOW);
                        }
                        isRepeater = true;
                    }

                    lnLogsReading.addView(trReading);
                    if (trNote != null) {
                        try {
                            lnLogsReading.addView(trNote);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Starts a new log: its header is added to lnLogsReading, then a vertical
                    // panel that receives this row and its note.
                    final DryPsychroReadingDetails prdm = readings.get(x);
                    pnLogs = new LinearLayout(parent);

                    pnLogs.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    pnLogs.setOrientation(LinearLayout.HORIZONTAL);

                    TableRow trLh = new TableRow(getActivity());

                    TextView logheader = new TextView(getActivity());
                    String logName = readings.get(x).getLogNm();

                    logheader.setLayoutParams(new TableRow.LayoutParams(colwidth - Utils.convertDpeqvPix(getActivity(), 200), ViewGroup.LayoutParams.MATCH_PARENT));
                    setTextViewParams(logheader, logName);

                    trLh.addView(logheader);
                    UIUtils.addHeaderPanel(this, pnLogs, trLh, colwidth);
                    lnLogsReading.addView(pnLogs);
                    pnLogs = new LinearLayout(parent);
                    pnLogs.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    pnLogs.setOrientation(LinearLayout.VERTICAL);

                    lnLogsReading.addView(pnLogs);
                    _parentId = readings.get(x).getParentId();

                    UIUtils.addGridViewTextItem(trReading, this, DateUtil.formatTo12Hours(prdm.getTimeStamp()), colwidth, 7, false);
                    TextView temprature = UIUtils.addGridViewTextItem(trReading, this, StringUtil.toString(getTempertureForDisplay(prdm.getTemp())), colwidth, 7, false);
                    TextView rh = UIUtils.addGridViewTextItem(trReading, this, StringUtil.toString(Double.valueOf(prdm.getRh())), colwidth, 7, false);

                    String _temp = StringUtil.toString(Long.valueOf(Math.round((prdm.getGpp()))));
                    UIUtils.addGridViewTextItem(trReading, this, Utils.roundStringToDouble(_temp, 1), colwidth, 7, false);

                    String _gd = StringUtil.toString(Long.valueOf(Math.round(prdm.getGd())));

                    TextView gd = UIUtils.addGridViewTextItem(trReading, this, Utils.roundStringToDouble(_gd, 1), colwidth, 7, false);

                    if ("0".equalsIgnoreCase(gd.getText().toString()) && !isDehu(prdm))
                        gd.setText("-");

                    temprature.setTag("temp");
                    rh.setTag("rh");
                    gd.setTag("gd");

                    boolean _isInsideT = false;
                    boolean _isInsideRH = false;

                    boolean _isDehuGpp = false;
                    boolean _isDehuGrain = false;

                    if ("I".equalsIgnoreCase(prdm.getLogCd())) {
                        _isInsideT = setTempAlertForInsideWet(temprature, prdm);
                        _isInsideRH = setRhAlertForInsideWet(rh, prdm);
                    } else if ("D".equals(prdm.getLogCd()) || "C".equalsIgnoreCase(prdm.getLogCd())) {
                        _isDehuGpp = setRhAlertForDehu(rh, prdm);
                        _isDehuGrain = setGdAlertForDehu(gd, prdm);
                    }

                    final ImageButton iDel = UIUtils.addImageButtonToList(trReading, this, prdm.getGuId(), R.drawable.deletemr);
                    final ImageButton iEdit = UIUtils.addImageButtonToList(trReading, this, prdm.getGuId(), R.drawable.editpicture);
                    final ImageButton iMove = UIUtils.addImageButtonToList(trReading, this, prdm.getGuId(), R.drawable.move_dc);
                    iMove.setTag(prdm.getGuId());
                    iMove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            showAvailableTrips(prdm);

                        }
                    });

                    TableRow trNote = null;
                    String note = prdm.getCommentNote();
                    if (!StringUtil.isEmpty(note)) {
                        trNote = new TableRow(getActivity());
                        String msg = "<font color='red'><B><I>Note:</I></B></font> " + note;
                        TextView _tv = UIUtils.addGridViewTextNoteItem(trNote, this, "", colwidth, 1, false);
                        _tv.setText(Html.fromHtml(msg));
                    }

                    iDel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            showDeleteConfirm(prdm);
                        }
                    });

                    iEdit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mGridDialog = new PsyGridReadingEditDialog(GridReadingFragment.this, GridReadingFragment.this, prdm);
                            mGridDialog.show();
                        }
                    });

                    boolean __cnd = _isDehuGrain || _isDehuGpp || _isInsideRH || _isInsideT;
                    if (isRepeater) {
                        if (!__cnd) {
                            trReading.setBackgroundResource(R.drawable.gridrepeater0);
                        } else {
                            if (finalTrip == 0 || (finalTrip != prdm.getTrip()))
                                trReading.setBackgroundResource(R.drawable.gridrepeater0);
                            else
                                trReading.setBackgroundColor(Color.YELLOW);
                        }
                        isRepeater = false;
                    } else {
                        if (!__cnd) {
                            trReading.setBackgroundResource(R.drawable.grid_repeater);
                        } else {
                            if (finalTrip == 0 || (finalTrip != prdm.getTrip()))
                                trReading.setBackgroundResource(R.drawable.grid_repeater);
                            else
                                trReading.setBackgroundColor(Color.YELLOW);
                        }
                        isRepeater = true;
                    }

                    pnLogs.addView(trReading);
                    if (trNote != null) {
                        try {
                            pnLogs.addView(trNote);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } else {
            // With no readings the list shows a single centred hint.
            TextView blankReading = new TextView(getActivity());
            blankReading.setTextAppearance(getActivity(), R.style.blank_screen_msg_textStyle);
            blankReading.setGravity(Gravity.CENTER);
            blankReading.setText("No readings found.  You can record readings by clicking on the Add Reading button.");

            lnLogsReading.addView(blankReading);
        }
    }

    /**
     * Lists every other active trip of the loss; the TripInfo trip-type field holds the TRIPINFO
     * TIMESTAMP column, which becomes the label and is passed to updateTrip. Choice 0 is Cancel
     * and choice i maps to alTi.get(i - 1); the cursor is closed after the dialog is built.
     */
    private void showAvailableTrips(final DryPsychroReadingDetails details) {
        int tripNo = details.getTrip();
        final String lossId = Utils.getKeyValue("LOSSID");
        String arg[] = new String[]{String.valueOf(tripNo), lossId};
        String selectQuery = "SELECT TRIP,TIMESTAMP FROM TRIPINFO WHERE TRIP!=? AND LOSS_GUID=?  AND ACTIVE='1'";
        Cursor c = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            c = db.rawQuery(selectQuery, arg);
            if (c.getCount() > 0) {
                final ArrayList<TripInfo> alTi = new ArrayList<>();
                while (c.moveToNext()) {
                    TripInfo ti = new TripInfo();
                    ti.setTrip(c.getInt(0));
                    ti.setTripType(c.getString(1));
                    alTi.add(ti);
                }
                String tripsChoices[] = new String[alTi.size() + 1];
                tripsChoices[0] = "Cancel";
                for (int i = 0; i < alTi.size(); i++) {
                    tripsChoices[i + 1] = "Trip " + alTi.get(i).getTrip() + " [" + alTi.get(i).getTripType() + "]";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                String readingType = "";
                // Log code O reads Outside, U Unaffected, I Inside, and any other code
                // Dehumidifier.
                if ("O".equalsIgnoreCase(details.getLogCd()))
                    readingType = "Outside";
                else if ("U".equalsIgnoreCase(details.getLogCd())) {
                    readingType = "Unaffected";
                } else if ("I".equalsIgnoreCase(details.getLogCd())) {
                    readingType = "Insidet(Wet)";
                } else
                    readingType = "Dehumidifier";
                builder.setTitle("Move " + readingType + " reading from trip#"
                        + details.getTrip() + " to ");
                builder.setItems(tripsChoices,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                if (i != 0) {
                                    int trip = alTi.get(i - 1).getTrip();
                                    String tripType = alTi.get(i - 1).getTripType();
                                    updateTrip(trip, tripType, details);
                                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                                    showReadings();
                                }
                            }
                        });
                builder.show();
            } else {
                Utils.showToast(getActivity(), "No more trips found");
            }

        } catch (Throwable tx) {
        }
        GenericDAO.closeCursor(c);
    }

    /**
     * Moves the detail row to the new trip: O and U readings are in DRY_OUTSIDE_LOG_DETAIL, the
     * others in DRY_LOG_DETAIL; LOG_DET_TS takes the string from the chooser and failures are
     * swallowed.
     */
    private void updateTrip(int newTrp, String newTripType,
                            DryPsychroReadingDetails details) {
        ContentValues cv = new ContentValues();
        cv.put("LOG_DET_TS", newTripType);
        cv.put("TRIP", newTrp);
        cv.put("TRIPID",GenericDAO.getTripGuid(newTrp));
        cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("UPDATE_DT", StringUtil.getUTCTime2());
        try {
            String tbl = "DRY_LOG_DETAIL";
            if ("O".equalsIgnoreCase(details.getLogCd())
                    || "U".equalsIgnoreCase(details.getLogCd())) {
                tbl = "DRY_OUTSIDE_LOG_DETAIL";
            }
            DBInitializer.getDbHelper().updateRow2(tbl, cv, "GUID_TX=?",
                    details.getGuId());
        } catch (Throwable trd) {
        }
    }

    /**
     * Moisture version of the trip chooser, keyed by the reading's unique id; after a move the
     * moisture list is rebuilt.
     */
    private void showAvailableTrips(final String gid, int tripNo) {
        final String lossId = Utils.getKeyValue("LOSSID");
        String arg[] = new String[]{String.valueOf(tripNo), lossId};
        String selectQuery = "SELECT TRIP,TIMESTAMP FROM TRIPINFO WHERE TRIP!=? AND LOSS_GUID=?  AND ACTIVE='1'";
        Cursor c = null;
        try {
            SQLiteDatabase db = DBInitializer.getDbHelper().getWritableDatabase();
            c = db.rawQuery(selectQuery, arg);
            if (c.getCount() > 0) {
                final ArrayList<TripInfo> alTi = new ArrayList<>();
                while (c.moveToNext()) {
                    TripInfo ti = new TripInfo();
                    ti.setTrip(c.getInt(0));
                    ti.setTripType(c.getString(1));
                    alTi.add(ti);
                }

                final String tripsChoices[] = new String[alTi.size() + 1];
                tripsChoices[0] = "Cancel";
                for (int i = 0; i < alTi.size(); i++) {
                    tripsChoices[i + 1] = "Trip " + alTi.get(i).getTrip() + " [" + alTi.get(i).getTripType() + "]";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setTitle("Move reading from trip#" + tripNo + " to ");
                builder.setItems(tripsChoices,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                if (i != 0) {
                                    int trip = alTi.get(i - 1).getTrip();
                                    String tripType = alTi.get(i - 1).getTripType();
                                    updateMMTrip(trip, tripType, gid);
                                    Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                                    showInputGridReadings();
                                }
                            }
                        });
                builder.show();
            } else {
                Utils.showToast(getActivity(), "No more trips found");
            }

        } catch (Throwable tx) {
        }
        GenericDAO.closeCursor(c);
    }

    /**
     * Moves one MOISTUREREADING row to the new trip, writing the chooser's string into TIMESTAMP
     * and stamping the update user and time; failures are swallowed.
     */
    private void updateMMTrip(int newTrp, String newTripType, String readingGuid) {
        ContentValues cv = new ContentValues();
        cv.put("TIMESTAMP", newTripType);
        cv.put("TRIP", newTrp);
        cv.put("TRIPID", GenericDAO.getTripGuid(newTrp));
        cv.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
        cv.put("UPDATE_DT", StringUtil.getUTCTime2());
        try {
            DBInitializer.getDbHelper().updateRow2("MOISTUREREADING", cv, "UNIQUEID=?", readingGuid);
        } catch (Throwable trd) {
        }
    }

    /**
     * Yes opens the edit dialog for the flagged reading; No just closes.
     */
    private void showAlertError(TextView tv, String msg,
                                DryPsychroReadingDetails details) {
        int[] coordinates = new int[2];
        tv.getLocationOnScreen(coordinates);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Information");
        alertDialog.setMessage(msg + ".  Do you wish to edit this reading now?");
        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mGridDialog = new PsyGridReadingEditDialog(GridReadingFragment.this, GridReadingFragment.this, details);
                        mGridDialog.show();
                    }
                });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No", null);
        alertDialog.show();
    }

    /**
     * Parses the displayed, unit-converted text and truncates it (72.9 becomes 72); a non-empty
     * message from GenericDAO.getInsideWetNotInRange marks the cell, and a parse failure gives no
     * alert.
     */
    private boolean setTempAlertForInsideWet(TextView tv,
                                             DryPsychroReadingDetails details) {
        // Flags an inside (wet) reading whose temperature is out of the chamber's range
        try {
            boolean isValidationError = false;
            String logCode = details.getLogCd();
            if ("I".equalsIgnoreCase(logCode)) {
                int tmp = 0;
                String msg = "";
                try {
                    tmp = (int) Float.parseFloat(tv.getText().toString());
                    msg = GenericDAO.getInsideWetNotInRange(tmp, details.getChamberGuid());
                    if (!StringUtil.isEmpty(msg)) {
                        isValidationError = true;
                        showEditConfirmDialog(tv, msg, details);
                    }
                } catch (Exception e) {
                }
            }
            return isValidationError;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * The general limit is the last number in the "|"-separated message; text that fails to parse
     * keeps the previous number. Over it alerts only on trip day 2 when the day-2 limit is also
     * exceeded (combined message); other days return false. Under it, day 2 alone uses the day-2
     * limit. With limits 60 and 55 on day 2, 58 shows the day-2 message, 65 both; 65 on day 3
     * returns false.
     */
    private boolean setRhAlertForDehu(TextView tv,
                                      DryPsychroReadingDetails details) {
        // Flags a dehumidifier RH reading above the configured limit; on trip day 2
        // the day-2 limit applies as well
        try {
            boolean isValidationError = false;
            String logCode = details.getLogCd();
            if (("D".equalsIgnoreCase(logCode) || "C".equalsIgnoreCase(logCode))) {
                String day2Msg = "";
                String msg = GenericDAO.geRhLess60Msg("RHLESSTHN60");
                StringTokenizer tokens = new StringTokenizer(msg, "|");
                int max = 0;
                // The reading is parsed before the message check, so a non-numeric cell is caught
                // below and gives no alert.
                int tmp = (int) Float.parseFloat(tv.getText().toString());
                if (!StringUtil.isEmpty(msg)) {
                    int curr = 0;
                    while (tokens.hasMoreTokens()) {
                        String currMax = tokens.nextToken();
                        try {
                            curr = Integer.parseInt(currMax);
                        } catch (Exception e) {
                        }
                        max = curr;
                    }
                    isValidationError = (tmp > max);
                    if (isValidationError) {
                        if (details.getTripDay() == 2) {
                            day2Msg = GenericDAO.getDay2Message("RHFIG");
                            int day2Tmp = (int) Float.parseFloat(tv.getText().toString());
                            isValidationError = day2Tmp > getMaxValue(day2Tmp, day2Msg);
                            if (isValidationError)
                                msg += "\n" + day2Msg;
                            else
                                return false;
                        } else
                            return false;
                        showEditConfirmDialog(tv, msg, details);
                        return true;
                    }
                }
                if (details.getTripDay() == 2) {
                    day2Msg = GenericDAO.getDay2Message("RHFIG");
                    int day2Tmp = (int) Float.parseFloat(tv.getText().toString());
                    isValidationError = day2Tmp > getMaxValue(day2Tmp, day2Msg);
                    if (isValidationError)
                        showEditConfirmDialog(tv, day2Msg, details);
                    else
                        return false;
                }
            }
            return isValidationError;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Same limit rules as setRhAlertForDehu, applied to inside (I) readings; any other log code
     * returns false at once.
     */
    private boolean setRhAlertForInsideWet(TextView tv,
                                           DryPsychroReadingDetails details) {
        // Flags an inside (wet) RH reading above the configured limit; on trip day 2
        // the day-2 limit applies as well
        try {
            boolean isValidationError = false;
            String logCode = details.getLogCd();
            if (!("I".equalsIgnoreCase(logCode))) return false;

            String day2Msg = "";
            String msg = GenericDAO.geRhLess60Msg("RHLESSTHN60");
            StringTokenizer tokens = new StringTokenizer(msg, "|");
            int max = 0;
            int tmp = (int) Float.parseFloat(tv.getText().toString());
            if (!StringUtil.isEmpty(msg)) {
                int curr = 0;
                while (tokens.hasMoreTokens()) {
                    String currMax = tokens.nextToken();
                    try {
                        curr = Integer.parseInt(currMax);
                    } catch (Exception e) {
                    }
                    max = curr;
                }
                isValidationError = (tmp > max);
                if (isValidationError) {
                    if (details.getTripDay() == 2) {
                        day2Msg = GenericDAO.getDay2Message("RHFIG");
                        int day2Tmp = (int) Float.parseFloat(tv.getText().toString());
                        isValidationError = day2Tmp > getMaxValue(day2Tmp, day2Msg);
                        if (isValidationError)
                            msg += "\n" + day2Msg;
                        else
                            return false;
                    } else
                        return false;
                    showEditConfirmDialog(tv, msg, details);
                    return true;
                }
            }
            if (details.getTripDay() == 2) {
                day2Msg = GenericDAO.getDay2Message("RHFIG");
                int day2Tmp = (int) Float.parseFloat(tv.getText().toString());
                isValidationError = day2Tmp > getMaxValue(day2Tmp, day2Msg);
                if (isValidationError)
                    showEditConfirmDialog(tv, day2Msg, details);
                else
                    return false;
            }
            return isValidationError;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * The limit is the last parseable number in the "|"-separated message; the alert fires when GD
     * is below it, e.g. limit 20 and GD 15. A cell that fails to parse counts as GD 0, and an
     * empty message never alerts.
     */
    private boolean setGdAlertForDehu(TextView tv,
                                      DryPsychroReadingDetails details) {
        // Flags a dehumidifier GD reading below the configured limit
        try {
            boolean isValidationError = false;
            String logCode = details.getLogCd();
            if (("D".equalsIgnoreCase(logCode) || "C".equalsIgnoreCase(logCode))) {
                String msg = GenericDAO.getGdMessage();
                int max = 0;
                int gd = 0;
                if (!StringUtil.isEmpty(msg)) {
                    StringTokenizer tokens = new StringTokenizer(msg, "|");
                    while (tokens.hasMoreTokens()) {
                        String currMax = tokens.nextToken();
                        try {
                            max = Integer.parseInt(currMax);
                        } catch (Exception e) {
                        }
                    }
                    try {
                        gd = (int) Float.parseFloat(tv.getText().toString());
                    } catch (Exception e) {
                        gd = 0;
                        e.printStackTrace();
                    }
                    isValidationError = (max > gd);
                    if (isValidationError)
                        showEditConfirmDialog(tv, msg, details);
                }
            }
            return isValidationError;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * Marks the cell red, bold, size 16 and underlined, and makes it open the edit prompt with the
     * check's message.
     */
    private void showEditConfirmDialog(final TextView tv, final String msg,
                                       final DryPsychroReadingDetails details) {
        tv.setTextColor(Color.RED);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTextSize(16);
        tv.setClickable(true);
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAlertError(tv, msg, details);
            }
        });
    }

    /**
     * Returns the last token when it parses, and defMax when it does not or when the string is
     * empty: "55" gives 55, "x|55" gives 55, "55|x" gives defMax. Callers pass the reading itself
     * as defMax, so a message without a number never alerts.
     */
    private int getMaxValue(int defMax, String tmpMax) {
        int max = defMax;
        int curr = 0;
        if (!StringUtil.isEmpty(tmpMax)) {
            StringTokenizer tokens = new StringTokenizer(tmpMax, "|");
            while (tokens.hasMoreTokens()) {
                String currMax = tokens.nextToken();
                try {
                    curr = Integer.parseInt(currMax);
                } catch (Exception e) {
                    // an unparsable token falls back to the default
                    max = defMax;
                    continue;
                }
                max = curr;
            }
        }
        return max;
    }

    /**
     * Yes runs deleteRecord (which reopens the default screen), rebuilds the trips, recomputes GD
     * when an inside reading was removed, clears cached lists and shows the list again.
     */
    protected void showDeleteConfirm(final DryPsychroReadingDetails details) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(parent);
        alertDialog.setTitle("Warning");
        alertDialog.setMessage("Are you sure, you want to delete this record?");
        alertDialog.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteRecord(details);
                        TripUtils.createTrips(Utils.getKeyValue("LOSSID"));
                        String dryLogCode = details.getLogCd();
                        if ("I".equalsIgnoreCase(dryLogCode))
                            updateDehuGd(details);

                        _alDcGuids = new ArrayList<>();
                        clearAllData();
                        showReadings();
                        Utils.setOsLogTabImage(getActivity());
                        Utils.setReadingsTabImage(getActivity());
                        Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
                    }
                });

        // Setting Negative "NO" Button
        alertDialog.setNegativeButton("No", null);

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Soft delete: the row gets active '0' and DIRTY 1; for logs other than O and U the
     * dehumidifier odometer rows under it are deactivated as well, and the loss is flagged as
     * changed.
     */
    protected void deleteRecord(DryPsychroReadingDetails details) {
        String tbl = "DRY_LOG_DETAIL";
        String child = "Dehu_OdometerReadings";
        String guid = "PARENT_ID_TX";
        String query = "";
        String childQuery = "";
        if ("O".equalsIgnoreCase(details.getLogCd())
                || "U".equalsIgnoreCase(details.getLogCd())) {
            tbl = "DRY_OUTSIDE_LOG_DETAIL";
        } else {
            childQuery = "UPDATE " + child + " set active" + "='0',DIRTY=1 WHERE " + guid + "=?";
        }
        query = "UPDATE " + tbl + " set active" + "='0',DIRTY=1 WHERE GUID_TX=?";
        try {
            DBHelper dbHelper = DBInitializer.getDbHelper();
            dbHelper.tryExecuteWithArgs(query, details.getGuId());
            dbHelper.tryExecuteWithArgs(childQuery, details.getGuId());
            GenericDAO.updateLossChangedStatus("1");
        } catch (Throwable sfx) {
            sfx.printStackTrace();
        } finally {
            setDefaultSelection();
        }
    }

    /**
     * A 1 dp black line of the given width; viewSep is overwritten on each call, so it only holds
     * the most recent separator.
     */
    View ViewSeparator(int width) {
        viewSep = new View(getActivity());
        LinearLayout.LayoutParams lianrlp = new LinearLayout.LayoutParams(
                width, UIUtils.getConvertDpToPx(getActivity(), 1));
        viewSep.setLayoutParams(lianrlp);
        viewSep.setBackgroundResource(R.color.black);
        return viewSep;
    }

    /**
     * Empty or non-numeric temperatures show as an empty cell.
     */
    private String getTempForDisplay(String tmp) {
        if (StringUtil.isEmpty(tmp))
            return "";

        try {
            return Utils.getTempertureForDisplay(Double.parseDouble(tmp));
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Builds the moisture list for areaId: a header row, then one row per reading with timestamp,
     * point, meter, material, reading, dry standard, goal EMC, temperature, tear-out link and
     * action icons. Readings are expected grouped by floor object type, and each type change
     * starts a new titled section. Exceptions are printed and leave whatever was built.
     */
    public void showInputGridReadings() {
        try {
            setCurrentLayout(MREADINGS);
            if (MetricsControl().widthPixels > MetricsControl().heightPixels) {
                COLUMNS = 14;
            } else {
                COLUMNS = 15;
            }

            // Cell widths are derived from the screen width less 40 dp.
            int widthDc = MetricsControl().widthPixels - UIUtils.getConvertDpToPx(getActivity(), 40.0F);
            String[] lHeaders;
            lnShowMoistureReading.setVisibility(View.VISIBLE);
            lnAddReading.setVisibility(View.GONE);
            lnShowMoistureMapView.setVisibility(View.GONE);


            if ("F".equalsIgnoreCase(GenericDAO.getTemmpMeasurementValue())) {
                lHeaders = new String[]{"TS", "Point", "Mtr", "Mat", "Read..", "Dry Std", "Goal EMC", "TEMP", "    "};

            } else {
                lHeaders = new String[]{"TS", "Point", "Mtr", "Mat", "Read..", "Dry Std", "Goal EMC", "TEMP", "    "};

            }


            lnMoisShowReadHeader.removeAllViews();
            lnReading.removeAllViews();

            alMoisRead = GenericDAO.getMoistureReadings(areaId);

            if (alMoisRead != null) {
                int _rows = alMoisRead.size();
                // The first reading's floor object type and point text seed the grouping checks
                // below.
                int _oldFoType = alMoisRead.get(0)._foType;
                String pivotPoint = alMoisRead.get(0).PointText();
                LinearLayout flContainer2 = new LinearLayout(parent);
                TableRow trHead = new TableRow(parent);
                UIUtils.setTableRowLayout(trHead);
                flContainer2.addView(trHead);

                for (String period : lHeaders) {
                    if ("TimeStamp".equalsIgnoreCase(period)) {
                        UIUtils.addHeaderTextItem(trHead, this, period, getWidthVal(widthDc, 500, false), COLUMNS);
                    } else {
                        UIUtils.addHeaderTextItem(trHead, this, period, widthDc, COLUMNS);
                    }
                }
                lnMoisShowReadHeader.addView(flContainer2);
                int pp = 0;
                // Integer division makes portrait spacing 0 unless the screen is square: 1080 /
                // 1920 gives 0, so pp is 0; landscape always uses 20.
                if (MetricsControl().widthPixels <= MetricsControl().heightPixels) {
                    pp = 20 * (MetricsControl().widthPixels / MetricsControl().heightPixels);
                } else {
                    pp = 20;
                }

                boolean alternate = true;
                LinearLayout ll;

                MoistureReading mr = null;

                for (int j = 0; j < _rows; j++) {
                    // a separator goes between points of the same floor object type
                    if (_oldFoType == alMoisRead.get(j)._foType) {
                        if (!pivotPoint.equals(alMoisRead.get(j).PointText())) {
                            pivotPoint = alMoisRead.get(j).PointText();
                            lnReading.addView(ViewSeparator(widthDc));
                        }
                    } else {
                        pivotPoint = alMoisRead.get(j).PointText();
                    }

                    TableRow tr = new TableRow(parent);
                    UIUtils.setTableRowLayout(tr);
                    if (j == 0) {
                        ll = new LinearLayout(parent);
                        UIUtils.addHeaderTextTitle(this, ll, formatText(alMoisRead.get(j)._foName), widthDc, 1);
                        ll.setLayoutParams(new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        ll.setOrientation(LinearLayout.VERTICAL);
                        lnReading.addView(ll);
                    }
                    ImageButton btDelete;
                    ImageButton ivEdit;
                    boolean visible;
                    // Rows of the current type go straight into lnReading; a new type creates a
                    // titled section and its first row goes inside it.
                    if (_oldFoType == alMoisRead.get(j)._foType) {

                        mr = alMoisRead.get(j);

                        UIUtils.addGridViewTextItem(tr, this,
                                DateUtil.formatTo12Hours(mr._timeStamp),
                                getWidthVal(widthDc, 500, false), COLUMNS, false);

                        UIUtils.addGridViewTextItem(tr, this,
                                StringUtil.toString(mr._pointNm), widthDc, COLUMNS, false);


                        String meterUniqueId = GenericDAO.getMeterId(alMoisRead.get(j)._uniqueId);
                        if (StringUtil.isEmpty(meterUniqueId)) {
                            UIUtils.addGridViewTextItem(tr, this, "--",
                                    widthDc, COLUMNS, false);
                        } else {
                            String meterName = GenericDAO.getMeterDisplayName(meterUniqueId);
                            if (StringUtil.isEmpty(meterName)) {
                                UIUtils.addGridViewTextItem(tr, this, "--",
                                        widthDc, COLUMNS, false);
                            } else {
                                UIUtils.addGridViewTextItem(tr, this, meterName,
                                        widthDc, COLUMNS, false);
                            }
                        }


                        UIUtils.addGridViewTextItem(tr, this, mr._contentName,
                                widthDc, COLUMNS, false);

                        TextView etReading = UIUtils.addGridViewTextItem(tr, this, Utils.round(mr._reading, 1),
                                widthDc, COLUMNS, false);


                        // Excess over goal, e.g. reading 18.0 and EMC 12.0 give 6.0, used for the
                        // trend and goal icons.
                        double _emcValue = mr._reading - mr._emc;
                        boolean isIncreased = isReadingIncreasing(mr, _emcValue);
                        visible = isIncreased;
                        int maxTripForFinalRead = 0;
                        if (visible) {
                            maxTripForFinalRead = (MitigationExceptionUtils
                                    .getTripAndTripDay(MitigationExceptionUtils
                                            .getMaxDateForFinalTrip()))[0][0];
                            visible = maxTripForFinalRead != 0 && maxTripForFinalRead == mr._trip;
                        }

                        UIUtils.addGridViewTextItem(tr, this, Utils.round(mr.getDryStd(), 1),
                                widthDc, COLUMNS, false);

                        UIUtils.addGridViewTextItem(tr, this, Utils.round((mr._emc), 1),
                                widthDc, COLUMNS, false);
                        // The whole-number part decides goal met: 0.7 or −2.3 become 0 and show
                        // the goal-met icon unless the reading is increasing.
                        int _emcValue2 = (int) _emcValue;
                        _emcValue = _emcValue2 <= 0 ? 0 : _emcValue;
                        UIUtils.addGridViewTextItem(tr, this, getTempForDisplay(mr._temp),
                                widthDc, COLUMNS, false);

                        TextView tvTag = UIUtils.addGridViewTextItem(tr, this, "Tear Out",
                                widthDc, COLUMNS, false);
                        tvTag.setTextColor(Color.RED);

                        tvTag.setPaintFlags(etReading.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        // The link toggles between tearing out and undoing it, and carries the
                        // point id as its tag for showTagPopup.
                        if (GenericDAO.isTagRemoved(mr._parentId)) {
                            tvTag.setText("Undo Tear Out");
                        } else {
                            tvTag.setText("Tear Out");
                        }

                        tvTag.setTag(mr._parentId);
                        tvTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showTagPopup(tvTag.getTag().toString());
                            }
                        });
                        btDelete = UIUtils.addImageButtonToList(tr, this,
                                mr._uniqueId, R.drawable.deletemr, pp);
                        ivEdit = UIUtils.addImageButtonToList(tr, this,
                                mr._uniqueId, R.drawable.editpicture, pp);
                        ivEdit.setVisibility(View.VISIBLE);
                        // The edit button is hidden for points marked removed ("1" or "TRUE").
                        MoistureMappingPoints point = GenericDAO.getMoisturePoint(mr._parentId, "1");
                        if (point != null) {
                            if ("1".equalsIgnoreCase(point.get_removed()) || "TRUE".equalsIgnoreCase(point.get_removed())) {
                                ivEdit.setVisibility(View.INVISIBLE);
                            }
                        }
                        ImageButton ivCam = UIUtils.addImageButtonToList(tr, this,
                                mr._parentId, R.drawable.camera, pp);

                        final MoistureReading mr2 = mr;

                        final ImageButton finalIvEdit1 = ivCam;


                        // The DEV camera type uses the parent's native camera for the point; other
                        // types, or a missing parent, start CustomCameraActivity with the camera
                        // button's tag. MODULEINDEX "0" is set so the moisture module reopens on
                        // return.
                        ivCam.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                ReadingModule_MM fs = (ReadingModule_MM) getParentFragment();
                                fs.setIsResumed(false);
                                Utils.setKeyValue("MODULEINDEX", "0");
                                if ("DEV".equalsIgnoreCase(GenericDAO.getCameraType())) {

                                    _selectedMMPointId = mr2._parentId;
                                    ReadingModule_MM fragment = (ReadingModule_MM) getParentFragment();

                                    if (fragment != null) {
                                        fragment.loadNativeCamera(mr2._parentId);
                                    } else {
                                        switchToCamera(finalIvEdit1.getTag().toString());
                                    }
                                } else {
                                    switchToCamera(finalIvEdit1.getTag().toString());
                                }
                            }
                        });

                        // With stored pictures the picture icon opens the viewer; without them a
                        // disabled placeholder icon is added so columns stay aligned.
                        ArrayList<LossPictures> lstPicture = GenericDAO.getMMPointPointPictures(mr._parentId);
                        if (lstPicture != null && lstPicture.size() > 0) {
                            ImageButton ibtSaveImage = UIUtils.addImageButtonToList(tr, this, mr._parentId,
                                    R.drawable.picfound, pp);
                            ibtSaveImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showPicPopup(mr2._parentId);
                                }
                            });
                        } else {
                            ImageButton imageBtn = UIUtils.addImageButtonToList(tr, this, mr._parentId,
                                    R.drawable.picnotfound, pp);
                            imageBtn.setEnabled(false);
                        }

                        if (isIncreased) {
                            UIUtils.addImageViewToList(tr, this,
                                    mr._uniqueId, R.drawable.increasing);
                        } else if (_emcValue == 0) {
                            UIUtils.addImageViewToList(tr, this,
                                    mr._uniqueId, R.drawable.goalmet);
                        } else {
                            UIUtils.addImageViewToList(tr, this,
                                    mr._uniqueId, R.drawable.noexception);
                        }
                        final MoistureReading finalMr = mr;

                        ImageButton ivMoveReading = UIUtils.addImageButtonToList(tr, this, mr._uniqueId,
                                R.drawable.move_dc);
                        ivMoveReading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAvailableTrips(finalMr._uniqueId, finalMr._trip);
                            }
                        });
                        lnReading.addView(tr);

                    } else {

                        mr = alMoisRead.get(j);
                        final MoistureReading mr3 = mr;
                        ll = new LinearLayout(parent);
                        ll.setLayoutParams(new TableLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                        ll.setOrientation(LinearLayout.VERTICAL);

                        UIUtils.addHeaderTextTitle(this, ll, formatText(mr._foName), widthDc, 1);
                        lnReading.addView(ll);

                        _oldFoType = alMoisRead.get(j)._foType;

                        UIUtils.addGridViewTextItem(tr, this,
                                DateUtil.formatTo12Hours(mr._timeStamp),
                                getWidthVal(widthDc, 500, false), COLUMNS, false);

                        UIUtils.addGridViewTextItem(tr, this,
                                StringUtil.toString(mr._pointNm), widthDc, COLUMNS, false);


                        String meterUniqueId = GenericDAO.getMeterId(alMoisRead.get(j)._uniqueId);
                        if (StringUtil.isEmpty(meterUniqueId)) {
                            UIUtils.addGridViewTextItem(tr, this, "--",
                                    widthDc, COLUMNS, false);
                        } else {
                            String meterName = GenericDAO.getMeterDisplayName(meterUniqueId);
                            if (StringUtil.isEmpty(meterName)) {
                                UIUtils.addGridViewTextItem(tr, this, "--",
                                        widthDc, COLUMNS, false);
                            } else {
                                UIUtils.addGridViewTextItem(tr, this, meterName,
                                        widthDc, COLUMNS, false);
                            }
                        }


                        UIUtils.addGridViewTextItem(tr, this, mr._contentName,
                                widthDc, COLUMNS, false);

                        TextView etReading = UIUtils.addGridViewTextItem(tr, this, Utils.round(mr._reading, 1),
                                widthDc, COLUMNS, false);


                        double _emcValue = mr._reading - mr._emc;
                        boolean isIncreased = isReadingIncreasing(mr, _emcValue);
                        visible = isIncreased;
                        int maxTripForFinalRead = 0;
                        if (visible) {
                            maxTripForFinalRead = (MitigationExceptionUtils
                                    .getTripAndTripDay(MitigationExceptionUtils
                                            .getMaxDateForFinalTrip()))[0][0];
                            visible = maxTripForFinalRead != 0 && maxTripForFinalRead == mr._trip;
                        }

                        UIUtils.addGridViewTextItem(tr, this, Utils.round(mr.getDryStd(), 1),
                                widthDc, COLUMNS, false);

                        UIUtils.addGridViewTextItem(tr, this, Utils.round((mr._emc), 1),
                                widthDc, COLUMNS, false);
                        int _emcValue2 = (int) _emcValue;
                        _emcValue = _emcValue2 <= 0 ? 0 : _emcValue;
                        UIUtils.addGridViewTextItem(tr, this, getTempForDisplay(mr._temp),
                                widthDc, COLUMNS, false);

                        TextView tvTag = UIUtils.addGridViewTextItem(tr, this, "Undo Tear Out",
                                widthDc, COLUMNS, false);

                        tvTag.setTextColor(Color.RED);

                        tvTag.setPaintFlags(etReading.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                        if (GenericDAO.isTagRemoved(mr._parentId)) {
                            tvTag.setText("Undo Tear Out");
                        } else {
                            tvTag.setText("Tear Out");
                        }

                        tvTag.setTag(mr._parentId);
                        tvTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showTagPopup(tvTag.getTag().toString());
                            }
                        });

                        btDelete = UIUtils.addImageButtonToList(tr, this,
                                mr._uniqueId, R.drawable.deletemr, pp);
                        ivEdit = UIUtils.addImageButtonToList(tr, this,
                                mr._uniqueId, R.drawable.editpicture, pp);
                        ivEdit.setVisibility(View.VISIBLE);
                        MoistureMappingPoints point = GenericDAO.getMoisturePoint(mr._parentId, "1");

                        if (point != null) {
                            if ("1".equalsIgnoreCase(point.get_removed()) || "TRUE".equalsIgnoreCase(point.get_removed())) {
                                ivEdit.setVisibility(View.INVISIBLE);
                            }
                        }
                        ImageButton ivCam = UIUtils.addImageButtonToList(tr, this,
                                mr._parentId, R.drawable.camera, pp);
                        final MoistureReading mr2 = mr;
                        final ImageButton finalIvEdit = ivCam;


                        ivCam.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                ReadingModule_MM fs = (ReadingModule_MM) getParentFragment();
                                fs.setIsResumed(false);
                                Utils.setKeyValue("MODULEINDEX", "0");
                                if ("DEV".equalsIgnoreCase(GenericDAO.getCameraType())) {

                                    _selectedMMPointId = mr2._parentId;
                                    ReadingModule_MM fragment = (ReadingModule_MM) getParentFragment();

                                    if (fragment != null) {
                                        fragment.loadNativeCamera(mr2._parentId);
                                    } else {
                                        switchToCamera(finalIvEdit.getTag().toString());
                                    }
                                } else {
                                    switchToCamera(finalIvEdit.getTag().toString());
                                }
                            }
                        });


                        ArrayList<LossPictures> lstPicture = GenericDAO.getMMPointPointPictures(mr._parentId);
                        if (lstPicture != null && lstPicture.size() > 0) {
                            ImageButton ibtSaveImage = UIUtils.addImageButtonToList(tr, this, mr._parentId,
                                    R.drawable.picfound, pp);
                            ibtSaveImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Utils.setKeyValue("MODULEINDEX", "0");

                                    showPicPopup(mr3._parentId);
                                }
                            });
                        } else {
                            ImageButton imageBtn = UIUtils.addImageButtonToList(tr, this, mr._parentId,
                                    R.drawable.picnotfound, pp);
                            imageBtn.setEnabled(false);
                        }


                        if (isIncreased) {
                            UIUtils.addImageViewToList(tr, this,
                                    mr._uniqueId, R.drawable.increasing);
                        } else if (_emcValue == 0) {
                            UIUtils.addImageViewToList(tr, this,
                                    mr._uniqueId, R.drawable.goalmet);
                        } else {
                            UIUtils.addImageViewToList(tr, this,
                                    mr._uniqueId, R.drawable.noexception);
                        }
                        final MoistureReading finalMr1 = mr;
                        ImageButton ivMoveReading = UIUtils.addImageButtonToList(tr, this, mr._uniqueId,
                                R.drawable.move_dc);
                        ivMoveReading.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showAvailableTrips(finalMr1._uniqueId, mr3._trip);
                            }
                        });

                        ll.addView(tr);

                    }
                    // Edit and delete listeners are attached after either branch, using whichever
                    // reading that branch assigned.
                    final MoistureReading finalMr2 = mr;
                    ivEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            moisReadGridDialog = new MoistureGridREditDialog(GridReadingFragment.this, GridReadingFragment.this, finalMr2, false);
                            moisReadGridDialog.show();
                        }
                    });

                    final MoistureReading finalMr3 = mr;
                    btDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteMoistureReading(finalMr3);
                        }
                    });

                    // Both cases of visible set the same background, so rows simply alternate
                    // stripes.
                    if (alternate) {

                        if (visible) {
                            tr.setBackgroundResource(R.drawable.gridrepeater0);
                        } else {
                            tr.setBackgroundResource(R.drawable.gridrepeater0);
                        }

                        alternate = false;
                    } else {
                        if (visible) {
                            tr.setBackgroundResource(R.drawable.grid_repeater);
                        } else {
                            tr.setBackgroundResource(R.drawable.grid_repeater);
                        }

                        alternate = true;
                    }
                }
            } else {
                // Without readings only the header row is built and the row area stays empty.
                LinearLayout flContainer2 = new LinearLayout(parent);
                TableRow trHead = new TableRow(parent);
                UIUtils.setTableRowLayout(trHead);
                flContainer2.addView(trHead);

                for (int i = 0, len = lHeaders.length; i < len; i++) {
                    String period = lHeaders[i];
                    if ("TimeStamp".equalsIgnoreCase(period)) {
                        UIUtils.addHeaderTextItem(trHead, this, period, getWidthVal(widthDc, 500, false), COLUMNS);
                    } else {
                        UIUtils.addHeaderTextItem(trHead, this, period, widthDc, COLUMNS);
                    }
                }
                lnMoisShowReadHeader.addView(flContainer2);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tablet landscape (size 9 or more) gets the first string, everything else the second.
     */
    private String getReplaceString(String firstval, String secondVal) {
        if (MetricsControl().widthPixels > MetricsControl().heightPixels) {
            if (tabletSize >= 9) {
                return firstval;
            }
        }
        return secondVal;
    }

    /**
     * MODULEINDEX "0" is stored first so the moisture module reopens after the dialog.
     */
    public void showPicPopup(String floorObjectId) {
        Utils.setKeyValue("MODULEINDEX", "0");
        MMPointPicDialog aPicDiag = new MMPointPicDialog((ReadingModule_MM) getParentFragment(), floorObjectId);
        aPicDiag.show();
    }

    private int getBuildVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Opens the camera for a moisture point with its location note; the suggested file name is the
     * note with each "->" turned into ".", e.g. "L1->Floor->Room->MMPoint(3)" becomes
     * "L1.Floor.Room.MMPoint(3)".
     */
    public void switchToCamera(String pointID) {
        Intent intent = null;
        Utils.setKeyValue("MODULEINDEX", "0");

        if (getBuildVersion() >= 21) {

            intent = new Intent(getActivity(), CustomCameraActivity.class);
        } else {

            intent = new Intent(getActivity(), CustomCameraActivity.class);
        }

        intent.putExtra("ParentId", pointID);
        intent.putExtra("ParentType", "MMPOINT");
        intent.putExtra("fromScreen", "Readings");
        intent.putExtra("TAG", "Moisture Monitoring Point");
        intent.putExtra("TAGDISPLAY", "Moisture Monitoring Point");
        String lastNotesStr = getNoteMessage(pointID);
        intent.putExtra("lastNotes", lastNotesStr);
        String fileName = "";
        if (!StringUtil.isEmpty(lastNotesStr)) {
            fileName = lastNotesStr;

            int index = lastNotesStr.indexOf("->");
            if (index >= 0) {
                fileName = fileName.replaceAll("->", ".");
            }

        }
        if (!StringUtil.isEmpty(fileName)) {
            intent.putExtra("fileName", fileName);
        }

        startActivity(intent);
    }

    /**
     * Builds "level->floor->area->MMPoint(n)" by walking up from the point's floor object; any
     * failure, including a missing parent, gives "".
     */
    private String getNoteMessage(String pointId) {
        try {
            MoistureMappingPoints obj = GenericDAO.getMoisturePoint(pointId, "1");
            if (obj != null) {
                String foId = obj.get_parentId();
                String pointNm = obj._point_tx;
                FloorObject area = GenericDAO.getFloorObject(foId, "1");

                FloorObject floor = GenericDAO
                        .getFloorObject(area.get_parentId());

                String totalStr = GenericDAO.getDryLevel(floor.get_parentId()).get_level_nm() + "->"
                        + floor.get_name() + "->" + area.get_name()
                        + "->MMPoint(" + pointNm + ")";

                return totalStr;
            }
        } catch (Exception e) {

        }
        return "";
    }

	/**
	 * Scales both readings to percent of their meter's range before subtracting EMC, so meters
	 * with different ranges compare. A 0-200 meter reading 60 with EMC 20 gives 30 − 10 = 20; a
	 * previous 0-100 reading of 25 with EMC 10 gives 15. Unknown meters count as 0-100; no
	 * previous-trip reading returns false.
	 */
	private boolean isReadingIncreasing(final MoistureReading mr, double newMC) {
		if (mr == null)
			return false;

		MoistureReading lastTripReading = GenericDAO
				.getMoistureReadingForLastTrip(mr._parentId, mr._timeStamp);

		if (lastTripReading == null)
			return false;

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
		double oldMoistureReading = ((tripOldMeterReading - tripOldMeterLowRange) * 100)
				/ (tripOldMeterHighRange - tripOldMeterLowRange)
				- ((lastTripReading._emc - tripOldMeterLowRange) * 100)
				/ (tripOldMeterHighRange - tripOldMeterLowRange);

		return MitigationExceptionUtils.isReadingIncreasing(newMoistureReading,
				oldMoistureReading);
	}

	/**
	 * Soft-deletes the reading, then removes its point when no active readings remain for it.
	 */
	public void deleteReading(String uniquedId) {
		final MoistureReading mr = GenericDAO.getMoistureReading(uniquedId);
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			dbHelper.tryExecuteWithArgs("UPDATE MOISTUREREADING set active='0',DIRTY=1 where uniqueid=?",
					mr._uniqueId);

			Utils.setOsLogTabImage(getActivity());
			Utils.setReadingsTabImage(getActivity());
			Utils.setMrTabImage(getActivity());
			Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

		} catch (Throwable e) {
			e.printStackTrace();
		}

		ArrayList<MoistureReading> readings = GenericDAO.getMoistureReadings(
				mr._parentId, "1");

		if (readings == null || readings.size() <= 0) {
			deletePoint(mr);
		}

	}
	
	/**
	 * After confirmation, soft-deletes the reading, removes its point once it has no active
	 * readings, rebuilds the trips and reloads the moisture screen.
	 */
	protected void deleteMoistureReading(final MoistureReading mr) {

		try {
			AlertDialog.Builder adb = new AlertDialog.Builder(parent);
			adb.setMessage("Sure to delete the reading");

			adb.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {

					DBHelper dbHelper = DBInitializer.getDbHelper();
					try {
						dbHelper.tryExecuteWithArgs("UPDATE MOISTUREREADING set active='0',DIRTY=1 where uniqueid=?",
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
					TripUtils.createTrips(Utils.getKeyValue("LOSSID"));

					setGridMMapppingLayout();

				}
			});
			adb.setNegativeButton("No", null);
			adb.show();

		} catch (Throwable t) {

		}
	}

	/**
	 * Renumbering runs before deactivation, using the point's number, then the point and its
	 * pictures are marked inactive.
	 */
	private void deletePoint(MoistureReading mr) {
		updatePointValuesForArea(
				StringUtil.toString(GenericDAO.getMoisturePoint(mr._parentId,
						"1")._point_tx));

		try {
			DBInitializer
					.getDbHelper()
					.tryExecuteWithArgs("UPDATE MoistureMappingPoints set active='0',DIRTY=1 where uniqueid=?",
							mr._parentId);
		} catch (Throwable t) {

		}
		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(
					"UPDATE LOSSPIC set active='0' where parent_id_tx=?",
					mr._parentId);
		} catch (Throwable t2) {

		}

	}

	/**
	 * Map version of point deletion, used for DELETE_POINT messages; an unknown id does nothing.
	 */
	private void deleteMoisturePoint(String pointUniqueId) {
		MoistureMappingPoints mmPoint = GenericDAO.getMoisturePoint(
				pointUniqueId, "1");
		if (mmPoint != null) {
			updatePointValuesForArea(StringUtil.toString(mmPoint._point_tx));

			try {
				DBInitializer
						.getDbHelper()
						.tryExecuteWithArgs("UPDATE MoistureMappingPoints set active='0',DIRTY=1 where uniqueid=?",
								pointUniqueId);
			} catch (Throwable t) {

			}
			try {
				DBInitializer.getDbHelper().tryExecuteWithArgs(
						"UPDATE LOSSPIC set active='0' where parent_id_tx=?",
						pointUniqueId);
			} catch (Throwable t2) {

			}
		}
	}

	/**
	 * Closes the numbering gap left by a removed point in every moisture area of the current area:
	 * removing 3 from 1..5 turns 4 into 3 and 5 into 4. tx must be an integer string, or parseInt
	 * throws.
	 */
	public void updatePointValuesForArea(String tx) {

		String areaId = getAreaId();
		int orderNumber = Integer.parseInt(tx);
		ArrayList<FloorObject> alFloorObjects = GenericDAO
				.getMoistureAreas(areaId);

		for (FloorObject fo : alFloorObjects) {
			String parentId = fo.get_uniqueId();
			String query = "UPDATE MoistureMappingPoints set point_tx=abs(point_tx)-1,DIRTY=1 where parentid=? and abs(point_tx)>"
					+ orderNumber;
			try {
				DBInitializer.getDbHelper().tryExecuteWithArgs(query, parentId);
			} catch (Throwable t) {

			}
		}
	}

	/**
	 * "W" names lose their last character ("Walls" becomes "Wall Readings"), names containing
	 * INSIDE become "Inside Readings", and any other name gets " Readings" appended.
	 */
	private String formatText(String value) {
		value = StringUtil.toString(value);

		if (value.startsWith("W")) {
			return value.substring(0, value.length() - 1) + " Readings";
		}

		if (value.toUpperCase().contains("INSIDE")) {
			return "Inside Readings";
		}

		return value + " Readings";
	}

	/**
	 * Ok switches area without saving the pending input; Cancel keeps the current area.
	 */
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

	/**
	 * Stores the new area and position, underlines its name, then opens the list, the entry grid
	 * for the last trip or the map for the current option.
	 */
	public void switchScreen(String cr, int position) {
		setAreaId(position);
		tvRoomName.setVisibility(View.VISIBLE);

		GenericDAO.isAreaHasPoint(getAreaId());

		UIUtils.makeTextViewUnderLine(tvRoomName, cr.trim());
		
		if(_selectedOption == SHOW_READINGS){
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

	/**
	 * A change of area with unsaved moisture input asks first; the same area, or clean input,
	 * switches straight away.
	 */
	public void setRoomName(final String cr, final int position) {
		if (position != getLastPosition()) {
			if (MoistureReadingContainer().Dirty() == true) {
				showNotSavedAlert(cr, position);
				return;
			}
		}
		switchScreen(cr, position);
	}

	/**
	 * Persists the position under AREALASTPOS as well, so getLastPosition returns it.
	 */
	public void setAreaId(int position) {
		areaId = alDArea.get(position).get_guid_tx();
		setLastPosition(position);
	}

	public String getAreaId() {
		return areaId;
	}

	public void setLastPosition(int lastPosition) {
		_lastPosition = lastPosition;
		Utils.setKeyValue("AREALASTPOS", String.valueOf(lastPosition));

	}

	/**
	 * Missing or non-numeric stored values give position 0.
	 */
	public int getLastPosition() {
		_lastPosition = 0;
		try {
			_lastPosition = Integer.parseInt(Utils.getKeyValue("AREALASTPOS"));
		} catch (Throwable t) {

		}
		return _lastPosition;
	}

	/**
	 * Lists each floor object (two leading spaces) followed by its points ("Pt->n"), with GUIDs at
	 * the same indexes, then selects index 2 when it exists; with fewer entries get(2) throws and
	 * the catch skips it. A ceiling with points 1 and 2 gives index 2 = point 2. false only clears
	 * the adapter and reuses the previous lists.
	 */
	public void buildMoistureAreaList(final String areaId, boolean isIntialCall) {

		if (!isIntialCall) {
			_lvPoints.setAdapter(null);
		} else {
			alWallAndPoints = new ArrayList<String>();
			alWallAndPointGuids = new ArrayList<String>();

			ArrayList<FloorObject> alMPAreaItems = GenericDAO
					.getCeilingAndFloorObjectsForMPReading(areaId);

			if (alMPAreaItems != null) {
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
	 * A GUID that resolves to a floor object is a surface (1); anything else is treated as a point
	 * (2).
	 */
	private int getType(String guid) {
		FloorObject mmArea = GenericDAO.getFloorObject(guid);
		if (mmArea != null) {
			return 1;
		}

		return 2;
	}

	/**
	 * Puts the mapper back in selection mode, marks only the chosen row selected and tells the map
	 * which surface or point to show.
	 */
	public void handleListClick(int position) {
		wView.evaluateJavascript("moisturemapper.setMode(0)", null);
		int len = _silWalls.length;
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

	/**
	 * Creates a two-port channel, keeps port 0 for mapper events and hands port 1 to the page in a
	 * "test" message; "*" allows any origin. Each message is "payload~EVENT" and the event name
	 * chooses the branch.
	 */
	private void initPort() {
		WebMessagePort[] ports = wView.createWebMessageChannel();
		if (notifyPointDragged != null)
			notifyPointDragged.close();
		notifyPointDragged = ports[0];

		notifyPointDragged.setWebMessageCallback(new WebMessagePort.WebMessageCallback() {
			@Override
			public void onMessage(WebMessagePort port, WebMessage message) {
				String strData = message.getData();
				System.out.println("here");
				final String[] data = strData.split("~");

				/* Code to implement point drag */
				if ("POINT_DRAGGED".equalsIgnoreCase(data[1])) {
					// The drag result gives the object to highlight first, its type second, and an
					// SQL statement at index 5 that stores the new position; all use scale 12 and
					// the area offsets.
					String[] values = MMapUtils.updateCoordinateLocation(
							data[0], 12, Constants.xOffSet,
							Constants.yOffSet);
					int ns = Integer.parseInt(values[1]);
					final String wn = values[0];
					try {
						DBInitializer.getDbHelper().executeWithArgs(values[5]);

						String surfaceId = MMapUtils.getSurfaceId(data[0]);
						if (!StringUtil.isEmpty(surfaceId)) {
							// The surface's active annotation flags are replaced by fresh
							// ISANNOTATED and ACTIVE rows so it is marked annotated once.
							deleteExistingAnnotation(surfaceId);
							createAnnotationProperty(surfaceId, "ISANNOTATED",
									"1");
							createAnnotationProperty(surfaceId, "ACTIVE", "1");
							Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
						}
					} catch (Throwable t) {

					}
					_selectedType = ns;

					// A dragged point changes the side list, so it is rebuilt on the UI thread
					// before highlighting.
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
					// The reading dialog for the tapped point is built on the UI thread, with the
					// soft keyboard kept hidden because the dialog uses its own keypad.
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
					// The point is removed and renumbered in SQLite, then the list and the map
					// page are rebuilt on the UI thread.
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
					// Drawing segments are queued, not written; saveSegments stores them on pause
					// or a screen switch, and the remove tool clears the queue.
					ContentValues cv = MMapUtils.saveSegments(getAreaId(),
							data[0], 12, Constants.xOffSet,
							Constants.yOffSet);
					alCv.add(cv);
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

				} else if ("POINT_TAGGED".equalsIgnoreCase(data[1])) {
					MMapUtils.setTagRemoved(null, data[0]);
					Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
				}
			}
		});

		wView.postWebMessage(new WebMessage("test", new WebMessagePort[]{ports[1]}), Uri.parse("*"));

	}

	/**
	 * Stores the area's map offsets (200 is passed to the X lookup), shows a progress dialog,
	 * starts run() on a new thread to draw later, and loads the mapper page; the page's load
	 * completion calls initPort.
	 */
	public void showMapInWebView(final String areaGuid) {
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
			if (scale == 0f) {
				scale = 1;
			}
			// Initial zoom follows screen density, e.g. density 2 gives 200 percent; a density of
			// 0 falls back to 100.
			wView.setInitialScale((int) (scale * 100));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any open point dialog so only one is shown.
	 */
	public void showReadingPopupDlg(String areaId) {
		if (_mmPointDlg != null) {
			_mmPointDlg.dismiss();
			_mmPointDlg = null;
		}
		_mmPointDlg = new MoisturePointReadingDlg(this, this, areaId);
		_mmPointDlg.show();
		_mmPointDlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Removes the active ISANNOTATED and ACTIVE property rows of the surface, where a null ACTIVE
	 * counts as active, before new ones are inserted.
	 */
	private void deleteExistingAnnotation(String parentId) {
		DBHelper dbHelper = DBInitializer.getDbHelper();
		try {
			String sqlDelete = "DELETE FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND PROPERTYNAME='ISANNOTATED' "
					+ "AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
			dbHelper.tryExecuteWithArgs(sqlDelete, parentId);

		} catch (Throwable t) {

		}
		try {
			String sqlDelete = "DELETE FROM FLOOROBJECTPROPERTIES WHERE PARENTID=? AND PROPERTYNAME='ACTIVE' "
					+ " AND (IFNULL(ACTIVE,'1')='1' OR UPPER(ACTIVE)='TRUE')";
			dbHelper.tryExecuteWithArgs(sqlDelete, parentId);

		} catch (Throwable t) {

		}
		Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

	}

	/**
	 * The floor object must exist, because its floor id is read for the new property row.
	 */
	private void createAnnotationProperty(String parentId,
			String propertyName, String propertyValue) {
		ContentValues cv = new ContentValues();
		FloorObject fo = GenericDAO.getFloorObject(parentId, "1");

		cv.put("PARENTID", parentId);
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

	/**
	 * Returning true keeps the page from navigating anywhere, and page completion opens the
	 * message channel.
	 */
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
			initPort();
		}

	}

    //Highlights the area or point on the screen.
    public void highlightAreaOrPoint(String uniqueId) {
        // listPos is a field because the posted Runnable reads it later; the loop breaks right
        // after posting, so it still holds the matching index.
        listPos = 0;
        for (String id : alWallAndPointGuids) {
            if (id.equalsIgnoreCase(uniqueId)) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int count = 0; count < _silWalls.length; count++) {
                                _silWalls[count].isItemSelected = false;
                                slaWalls.notifyDataSetChanged();
                            }
                            _silWalls[listPos].isItemSelected = true;
                            slaWalls.notifyDataSetChanged();
                            try {
                                _lvPoints.smoothScrollToPosition(listPos);
                            } catch (Throwable ee) {

                            }
                            //based on the type check whether the point is selected or wall is selected.
                            if (getType(alWallAndPointGuids.get(listPos)) == 1) {
                                selectObject(1, alWallAndPointGuids.get(listPos), alWallAndPoints.get(listPos));
                            } else {
                                selectObject(2, alWallAndPointGuids.get(listPos), alWallAndPoints.get(listPos));
                            }
                        }
                    });
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            listPos++;
        }
    }

    /**
     * A point's surface comes from its floor object: names starting "Inside" mean inside wall,
     * others regular, and a floor object named with CEILING selects the ceiling. A surface's kind
     * is read from its own name.
     */
    public void selectObject(int type, String uniqueId, String name) {
        String wallRegular = "";
        if (type == 2) {
            MoistureMappingPoints point = GenericDAO.getMoisturePoint(uniqueId, "1");
            if (point != null) {
                FloorObject fl = GenericDAO.getFloorObject(point.get_parentId(), "1");
                if (fl.get_name().startsWith("Inside")) {
                    wallRegular = "Inside";
                } else {
                    wallRegular = "Regular";
                }

                if (StringUtil.toString(fl.get_name()).toUpperCase().contains("CEILING")) {
                    name = "CEILING";
                }
            }
        } else {
            FloorObject fObj = GenericDAO.getFloorObject(uniqueId, "1");
            if (fObj.get_name().startsWith("Inside")) {
                wallRegular = "Inside";
            } else {
                wallRegular = "Regular";
            }
        }
        // The map page is reloaded only when the area changed since the last load.
        if(!StringUtil.toString(_prevAreaId).equalsIgnoreCase(StringUtil.toString(getAreaId()))) {
            showMapInWebView(areaId);
            _prevAreaId = getAreaId();
        }
        wView.evaluateJavascript("moisturemapper.selectObject(" + type + ",'" + uniqueId + "')",null);
        // The ceiling and floor names are checked before the wall kind, so a point on a ceiling
        // object draws the ceiling. If wallRegular
        // is still empty and the name is neither ceiling nor floor, no surface is drawn.
        if ("CEILING".equalsIgnoreCase(name.trim())) {
            wView.evaluateJavascript("moisturemapper.drawSurface(-1)",null);
            _selectedSurfacView = -1;
        } else if ("FLOOR".equalsIgnoreCase(name.trim())) {
            wView.evaluateJavascript("moisturemapper.drawSurface(0)",null);
            _selectedSurfacView = 0;
        } else if (wallRegular.equalsIgnoreCase("Regular")) {
            wView.evaluateJavascript("moisturemapper.drawSurface(1)",null);
            _selectedSurfacView = 1;
        }  else if (wallRegular.equalsIgnoreCase("Inside")) {
            wView.evaluateJavascript("moisturemapper.drawSurface(2)",null);
            _selectedSurfacView = 2;
        }
    }


    //Draw the area on webView.
    public void drawMoistureMapArea(final String areaId) {
        // Waits two seconds before the drawing is posted to the UI thread.
        wView.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Mapper options: 100 percent linear and square scale, auto-merge and auto-align
                // with tolerance 15, and the device SDK level.
                String json="{\"linearPercent\":100,\"squarePercent\":100,\"ltAutomerge\":1,\"ltAutomergeTollerance\":15,\"ltAutoalign\":1,\"ltAutoalignTollerance\":15,\"CLIENTVERSION\":"+ Build.VERSION.SDK_INT +"}";

                wView.evaluateJavascript("moisturemapper.create('dvPlaceholder','',"+json+")",null);
                wView.setInitialScale(100);

                // Items are added as ceiling, floor, walls, points and drawing segments, each
                // skipped when its JSON is empty, and the view then starts on the floor surface.
                String ceiling = MMapUtils.getCeilingJson(areaId,12);
                if (!StringUtil.isEmpty(ceiling)) {
                    wView.evaluateJavascript("moisturemapper.initItem(" + ceiling + ")",null);
                }
                String flr = MMapUtils.getFloorJson(areaId,12);
                if (!StringUtil.isEmpty(flr)) {
                    wView.evaluateJavascript("moisturemapper.initItem(" + flr + ")",null);
                }

                ArrayList<FloorObject> flrs = GenericDAO.getWallObjectsforMM(areaId);
                for (FloorObject fObj : flrs) {
                    String wallJson = MMapUtils.getWallJson(areaId, fObj.get_name(),12);
                    if (!StringUtil.isEmpty(wallJson)) {
                        wView.evaluateJavascript("moisturemapper.initItem(" + wallJson + ")",null);
                    }
                }

                ArrayList<String> points = MMapUtils.getPointJson(areaId,12);
                for (String ps : points) {
                    if (!StringUtil.isEmpty(ps)) {
                        wView.evaluateJavascript("moisturemapper.initItem(" + ps + ")",null);
                    }
                }

                ArrayList<String> segments = MMapUtils.getSegmentJson(areaId,12);
                for (String ps : segments) {
                    if (!StringUtil.isEmpty(ps)) {
                        wView.evaluateJavascript("moisturemapper.initItem(" + ps + ")",null);
                    }
                }
                wView.evaluateJavascript("moisturemapper.drawSurface(0)",null);
                _selectedSurfacView = 0;
            }
        }, 2000);
    }

    /**
     * Runs on the thread started by showMapInWebView: loops without pausing while _progress equals
     * 100, sleeps two seconds, then on the UI thread draws the map (delayed a further two seconds)
     * and closes the progress dialog; a detached fragment makes getActivity() null and the catch
     * absorbs it.
     */
    public void run() {
        while (_progress == 100) {

        }
        try {
            Thread.sleep(2000);
        } catch (Throwable ee) {

        }
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawMoistureMapArea(getAreaId());
                    if (_pdlg != null) {
                        _pdlg.dismiss();
                        _pdlg = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending position statements and drawing segments are written whenever the screen leaves
        // the foreground.
        saveChangedLocations();
        saveSegments();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fresh queues are created on each resume, after onPause has written the previous ones,
        // and the note macros are reloaded for the macro buttons.
        Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(CachedInfo._readingsTabActivity));
        wView.evaluateJavascript("moisturemapper.setMode(0)",null);
        _updateSqls = new ArrayList<String>();
        alCv = new ArrayList<ContentValues>();
        String[] notes = GenericDAO.getNoteMacro("LOSS_LOSSNOTE");
        _macroItems = notes;
        if (_macroItems != null) {
            int count = _macroItems.length;
        }
        _macroListener = new MacroButtonClickListener();

    }

    /**
     * Each statement runs on its own and a failure only skips that one; the list is not cleared.
     */
    public void saveChangedLocations() {
        if (_updateSqls != null && !_updateSqls.isEmpty()) {
            try {
                for (String sql : _updateSqls) {
                    try {
                        DBInitializer.getDbHelper().executeWithArgs(sql);
                    } catch (Throwable t) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Inserts segments not yet stored and updates those that are, matched by UniqueId; the list is
     * kept, so later calls update the same rows again.
     */
    public void saveSegments() {
        if (alCv != null && !alCv.isEmpty()) {
            try {
                DBHelper dbHelper = DBInitializer.getDbHelper();
                for (ContentValues cv : alCv) {
                    if (!MMapUtils.isSegmentExists(cv.getAsString("UniqueId"))) {
                        try {
                            CustomSQLHelper.insertRowsToSegmets(cv);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        try {
                            dbHelper.updateRow2("SEGMENTS", cv, "uniqueid=?", cv.getAsString("UniqueId"));
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Measured once from the host activity and cached until a configuration change clears it.
     */
    private DisplayMetrics MetricsControl() {
        if (dMetrics == null) {
            dMetrics = UIUtils.getDisplayMetrics(parent);
        }
        return dMetrics;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Both orientations clear the cached metrics so the next access re-measures, then the
            // current view is rebuilt for the new size.
            dMetrics = null;
        } else {
            dMetrics = null;
        }
        setCurrentLayoutSelection();
    }

    /**
     * Rebuilds whichever of the five views currently shows after the screen size changes.
     */
    public void setCurrentLayoutSelection() {
        if (getCurrentLayout() == PREADINGS) {
            showReadings();
        } else if (getCurrentLayout() == PADDREADINGS) {
            setLayoutForAddPsyReadings();
        } else if (getCurrentLayout() == MREADINGS) {
            setMoistureReadingPanelLayout();
            showInputGridReadings();
        } else if (getCurrentLayout() == MADDREADINGS) {
            setMoistureReadingPanelLayout();
            setLayoutForAddMRReadings();
        } else if (getCurrentLayout() == MANNOTATE) {
            setMoistureReadingPanelLayout();
            showMoistureMapView();
        }
    }



    //Set the current time on the textcontrol
    private void setCurrentTime(EditText editText){
        // Shows the global reading date when set, otherwise the current time, in 12-hour form.
        if(StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
            Calendar cal = Calendar.getInstance();
            Date curDate = new Date(cal.getTimeInMillis());
            editText.setText(DateUtil.formatTo12Hours(curDate));
        } else {
            editText.setText(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
        }
    }

    /**
     * Clears cached panel references so the getters re-measure them, then sizes the rows
     * container: on a tablet in landscape, two thirds of the width plus 200 dp, e.g. 2560 px with
     * 200 dp as 400 px gives 2106; tablet portrait loses 50 dp; phones keep the full width.
     */
    private void setLayoutForAddMRReadings() {
        lnMoistureSavePanel = null;
        _lnMoisTripControlLayout = null;
        lnNewReadingHeader = null;
        _txtAddNewPt = null;
        MoistureReadingContainer().resetLayout(true);
        int len = MetricsControl().widthPixels;
        if (tabletSize >= 9) {
            if (MetricsControl().widthPixels > MetricsControl().heightPixels) {
                len = ((len * 2) / 3) + UIUtils.getConvertDpToPx(getActivity(), 200);
            } else {
                len = len - UIUtils.getConvertDpToPx(parent, 50);
            }
        }
        FrameLayout.LayoutParams spars = new FrameLayout.LayoutParams(len, FrameLayout.LayoutParams.MATCH_PARENT);
        lnNewReading.setLayoutParams(spars);
        setHorizontalScrollLayout();
        MoisAddReadingDateLayoutControl();
        TripMoisControlLayout();
        MoisAddReadingHeaderLayoutControl();
        AddPointTextControl();
        setScrollViewLayout();
    }

    /**
     * Found once, but its width and 10 dp top margin are reapplied on every call.
     */
    private LinearLayout MoisAddReadingHeaderLayoutControl() {
        if (lnNewReadingHeader == null) {
            lnNewReadingHeader = (LinearLayout) RootView().findViewById(R.id.LnAddMoisReadingHeader);
        }
        LinearLayout.LayoutParams spars = new LinearLayout.LayoutParams(getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        spars.setMargins(0, UIUtils.getConvertDpToPx(parent, 10), 0, 0);
        lnNewReadingHeader.setLayoutParams(spars);
        return lnNewReadingHeader;
    }

    private LinearLayout MoisAddReadingDateLayoutControl() {
        if (lnMoistureSavePanel == null) {
            lnMoistureSavePanel = (LinearLayout) RootView().findViewById(R.id.lnMoistureSavePanel);
        }
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(getScreenWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        lparam.setMargins(0, UIUtils.getConvertDpToPx(parent, 10), 0, 0);
        lnMoistureSavePanel.setLayoutParams(lparam);
        return lnMoistureSavePanel;
    }

    /**
     * Portrait hides the "Reading Time" label to save width.
     */
    private TextView ReadingDtTextControl() {
        if (_txtReadingDate == null) {
            _txtReadingDate = (TextView) RootView().findViewById(R.id.txtDate);
        }
        _txtReadingDate.setText("Reading Time ");
        if (MetricsControl().widthPixels < MetricsControl().heightPixels) {
            _txtReadingDate.setText("");
        }
        return _txtReadingDate;
    }

    /**
     * Portrait uses the shorter add-point prompt.
     */
    private TextView AddPointTextControl() {
        if (_txtAddNewPt == null) {
            _txtAddNewPt = (TextView) RootView().findViewById(R.id.txtAddNewPt);
        }
        _txtAddNewPt.setText("If you want to add other points for the surface, please click here:");
        if (MetricsControl().widthPixels < MetricsControl().heightPixels) {
            _txtAddNewPt.setText("Click here to add New Point:");
        }
        return _txtAddNewPt;
    }

    /**
     * Drops the cached psychrometric panel references and resets the container layout so the
     * getters re-measure them for the new orientation.
     */
    private void setLayoutForAddPsyReadings() {
        lnGIReading = null;
        lnReadDate = null;
        lnAddReadHeader = null;
        PsychrometricAddReadingContainer().resetLayout(true);
        int len = MetricsControl().widthPixels;
        int txtLen = 100;
        if (tabletSize >= 9) {
            if (MetricsControl().widthPixels > MetricsControl().heightPixels) {
                len = (len * 2) / 3;
                txtLen = UIUtils.getConvertDpToPx(getActivity(), 100);
            } else {
                len = len - UIUtils.getConvertDpToPx(parent, 50);
            }
        }
        setPsyHorizontalScrollLayout();
        ReadingDtTextControl();
        PsyAddReadingDateLayoutControl();
        PsyAddReadingDateLayoutControl();
        PsyAddReadingHeaderControl();
    }

    @Override
    public void onKeyboardClosed(String text) {
        // Recomputes the scroll area, which also makes the add-point row visible again.
        setScrollViewLayout();
    }

    @Override
    public void onKeaboardShow() {
        // The add-point row is hidden while the keyboard covers the lower screen.
        addNewPointContainer_MM().setVisibility(View.GONE);

    }

    public LinearLayout LnAddPsyReadingContainer() {
        if (lnAddPsyReading == null) {
            lnAddPsyReading = (LinearLayout) RootView().findViewById(R.id.lnAddPsyReading);
        }
        return lnAddPsyReading;
    }

    public LinearLayout LnAddMoistureReadingContainer() {
        if (lnAddReading == null) {
            lnAddReading = (LinearLayout) RootView().findViewById(R.id.lnAddReading);
        }
        return lnAddReading;
    }

    public View RootView() {
        return RootView;
    }

    private LinearLayout PsySaveButtonContainer() {
        if (_lnPsySaveContainer == null) {
            _lnPsySaveContainer = (LinearLayout) RootView().findViewById(R.id.lnPsySaveContainer);
        }
        return _lnPsySaveContainer;
    }

    private LinearLayout MoisSaveButtonContainer() {
        if (_lnMoisSaveContainer == null) {
            _lnMoisSaveContainer = (LinearLayout) RootView().findViewById(R.id.lnMoisSaveContainer);
        }
        return _lnMoisSaveContainer;
    }

    //Psychrometric specific showTrips.
    private void showTripsControl() {
        //Adds trip values to the buttons.
        TripControlLayout().removeAllViews();
        // Psychrometric trip bar, built like showMoisTripsControl but wired to Button_OnClick and
        // the psychrometric grid.
        PsySaveButtonContainer().removeAllViews();
        TripControlLayout().setVisibility(LinearLayout.VISIBLE);
        alTotalTrip = GenericDAO.getTotalTrip();
        if (alTotalTrip != null) {
            tripControl = new Button[alTotalTrip.size() + 1];
            tripControl[0] = new Button(getActivity());
            tripControl[0].setText("New");
            tripControl[0].setOnClickListener(Button_OnClick);
            tripControl[0].setVisibility(View.GONE);

            int cnt = 1;
            for (Trip trip : alTotalTrip) {
                tripControl[cnt] = new Button(getActivity());
                setButtonProperties(tripControl[cnt], TripControlLayout());
                setSeparator(TripControlLayout());
                String dayName = Utils.getDayName(trip.MinimumDate());
                String szReadingTime = DateUtil.formatToHhMm(trip.MinimumDate());
                String szBuildTrip = "<b><font color='#F88017'>" +
                        " [" + dayName + "] " +
                        "</font> ";
                szBuildTrip += DateUtil.formatToDate(trip.MinimumDate()) +
                        "(" + szReadingTime + ")</b>";
                tripControl[cnt].setText(Html.fromHtml(szBuildTrip));
                tripControl[cnt].setOnClickListener(Button_OnClick);
                cnt = cnt + 1;
            }
            //If a reading date is set, select its trip from the list.
           if(!StringUtil.isEmpty(CachedInfo.globalReadingDate)){
               PickerTextControl().setText(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
               PsychrometricAddReadingContainer().setTime(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
               // Row 0, column 0 is the trip number for the stored date, used as the grid argument
               // and the button index; a number outside the array ends the method through the
               // catch.
               int[][] dates = MitigationExceptionUtils.getTripAndTripDay(CachedInfo.globalReadingDate);
               int tripVal=dates[0][0];
               try {
                   showPsyChroMetricReading(tripVal);
                   tripControl[tripVal].setBackgroundResource(R.drawable.trip_button_sel);
               } catch (Exception e) {
                   e.printStackTrace();
                   return;
               }
               try {
                   final int trip=tripVal;
                   tripControl[tripVal].getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    int x = (int) tripControl[trip].getX();
                                    int y = (int) tripControl[trip].getY();
                                    _hPsyScroll.scrollTo(x, y);
                                    tripControl[trip].getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            });
                } catch (Exception e) {

                }
            }else {
               Calendar cal = Calendar.getInstance();
               Date curDate = new Date(cal.getTimeInMillis());
               String currentDtString= DateUtil.formatTo12Hours(curDate);
               PickerTextControl().setText(currentDtString);
               PsychrometricAddReadingContainer().setTime(currentDtString);
               // Without a stored date the grid opens for New and the hidden New button moves to
               // the save container.
               showPsyChroMetricReading(0);
               setButtonProperties(tripControl[0], PsySaveButtonContainer());
            }
        }
    }

    /**
     * Psychrometric counterpart of setCurrentTime(EditText), also setting the container's time.
     */
    private void setCurrentTime() {
        if(StringUtil.isEmpty(CachedInfo.globalReadingDate)) {
            Calendar cal = Calendar.getInstance();
            Date curDate = new Date(cal.getTimeInMillis());
            String currentDtString= DateUtil.formatTo12Hours(curDate);
            PickerTextControl().setText(currentDtString);
            PsychrometricAddReadingContainer().setTime(currentDtString);
        } else {
            PickerTextControl().setText(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
            PsychrometricAddReadingContainer().setTime(DateUtil.formatTo12Hours(CachedInfo.globalReadingDate));
        }
    }

    /**
     * Re-applies the moisture scroll width on every call and finds the trip row once, sized to the
     * screen width.
     */
    private LinearLayout TripMoisControlLayout() {
        setHorizontalScrollLayout();
        if (_lnMoisTripControlLayout == null) {
            _lnMoisTripControlLayout = (LinearLayout) RootView.findViewById(R.id.lnMoisTripControl);
            FrameLayout.LayoutParams spars = new FrameLayout.LayoutParams(getScreenWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
            _lnMoisTripControlLayout.setLayoutParams(spars);
        }
        return _lnMoisTripControlLayout;
    }


	private LinearLayout TripControlLayout() {
		setPsyHorizontalScrollLayout();

		if (_lnTripControlLayout == null) {
			_lnTripControlLayout = (LinearLayout) RootView
					.findViewById(R.id.lnTripControl);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					getScreenWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);

			params.setMargins(UIUtils.getConvertDpToPx(parent, 20), 0, UIUtils.getConvertDpToPx(parent, 20), 0);
			_lnTripControlLayout.setLayoutParams(params);
		}

		return _lnTripControlLayout;
	}

	/**
	 * The scroll strip is the screen width less 160 dp, reapplied on each call.
	 */
	private void setHorizontalScrollLayout(){
		if (_hMoisScroll == null) {
			_hMoisScroll = (HorizontalScrollView) RootView.findViewById(R.id.hMoisScroll);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				getScreenWidth() - UIUtils.getConvertDpToPx(getActivity(), 160),
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 0, 0);
		_hMoisScroll.setLayoutParams(params);
	}

	private void setPsyHorizontalScrollLayout(){
		if (_hPsyScroll == null) {
			_hPsyScroll = (HorizontalScrollView) RootView.findViewById(R.id.hPsyScroll);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				getScreenWidth() - UIUtils.getConvertDpToPx(getActivity(), 160),
				LinearLayout.LayoutParams.MATCH_PARENT);
		_hPsyScroll.setLayoutParams(params);
	}
	/**
	 * Tablet landscape uses two thirds of the width plus 100 dp, tablet portrait the width less 50
	 * dp, phones the width less 40 dp; e.g. a 1080 px phone with 40 dp as 80 px gives 1000.
	 */
	private int getScreenWidth(){
		int width = MetricsControl().widthPixels;
		if(tabletSize >= 9){ // tablets
			if (MetricsControl().widthPixels > MetricsControl().heightPixels) { // tablet landscape mode
				width = (width * 2) / 3 + UIUtils.getConvertDpToPx(getActivity(), 100);
			} else {
				width -= UIUtils.getConvertDpToPx(parent, 50);
			}
		} else { // other as smart phones
			width -= UIUtils.getConvertDpToPx(getActivity(), 40);
		}

		return width;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any edit to the psychrometric date clears the error marker shown on it.
		_etCalTime.setError(null);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onKeyPressed(String key) {

	}

	/**
	 * Shows the page's alert and confirm calls as native dialogs; each button calls confirm or
	 * cancel on the JsResult, which the page waits for.
	 */
	class TestClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			new AlertDialog.Builder(parent).setTitle("Alert").setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
			}).setCancelable(false).create().show();
			return true;
		}
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(parent).setTitle("Sure to delete the selected point.").setMessage(message)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
			}).create().show();
			return true;
		}
	}

	/**
	 * Asks to tear out the point or, when it is already torn out, to undo it; Ok flips the stored
	 * state.
	 */
	private void showTagPopup(final String mptUniqueId) {
		String msgPrefix = "Do you want to tear out the moisture point?\n\n";
		String msgSuffix = "WARNING:If teared out, the point will not be considered for further calculation.";
		final boolean isTagRemoved = isTagRemoved(mptUniqueId);
		if (isTagRemoved) {
			msgPrefix = "This point is teared out.\n\n";
			msgSuffix = "Do you want to undo tear out?";
		}
		String message = msgPrefix + msgSuffix;
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		alertDialogBuilder.setTitle("Warning");

		alertDialogBuilder.setMessage(message);

		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						updateTagRemoved(mptUniqueId, isTagRemoved);
					}
				});

		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		alertDialogBuilder.show();
	}

	private boolean isTagRemoved(String mptUniqueId) {
		return GenericDAO.isTagRemoved(mptUniqueId);
	}

	/**
	 * Writes REMOVED as the string "true", or "false" when undoing, binding the point id; the grid
	 * is redrawn after success, then the update user and time are stamped separately.
	 */
	private void updateTagRemoved(String mptUniqueId, boolean isTagRemoved) {
		String value = "true";

		String query = null;

		if (isTagRemoved) {
			value = "false";
		}

		query = "UPDATE MoistureMappingPoints SET REMOVED='" + value + "'";
		query += ",dirty=1 WHERE UNIQUEID=?";

		try {
			DBInitializer.getDbHelper().tryExecuteWithArgs(query, mptUniqueId);
			Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));
			showInputGridReadings(); // draw table again
		} catch (Throwable th) {
		}

		try {
			ContentValues values = new ContentValues();
			values.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			values.put("UPDATE_DT", StringUtil.getUTCTime2());
			DBInitializer.getDbHelper().updateRow2("MoistureMappingPoints", values, "UNIQUEID=?", mptUniqueId);
		} catch (Throwable th) {
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 1) {
				Uri uri = data.getData();
				String path = "";
				if (!uri.toString().startsWith("file:")) {
					path = getPath(uri);
				} else {
					path = uri.toString();
					path = path.substring(7, path.length());
				}

				if (!StringUtil.isEmpty(path)) {
					savePictureInTable(path);
				}

			} else {
				String intentText = data.toString();
				Log.d("a", intentText);

			}
		}
	}

	private String getPath(Uri uri) {
		return FileUtils.getPath(getActivity(), uri);
	}

	/**
	 * Attaches the picture to the point selected from its camera button, with the point's location
	 * note and the image coordinates from getLatLon, through CustomSQLHelper.insertRecordToMedia.
	 */
	private void savePictureInTable(String path) {
		ContentValues values = new ContentValues();
		values.put("PARENT_ID_TX", _selectedMMPointId);
		values.put("PARENT_TYPE", "MMPOINT");
		values.put("GUID_TX", StringUtil.getGuid());
		values.put("TIMESTAMP", Calendar.getInstance().getTimeInMillis());
		values.put("PIC_PATH", path);
		values.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
		values.put("ISUPLOADED", "0");
		values.put("ISSKETCHPAD", "0");
		values.put("VERSION", 0);
		values.put("CLOUD_UPLOAD_STATUS", 0);
		values.put("ACTIVE", "1");

		float[] coords = getLatLon(path);

		values.put("IMG_LAT", coords[0]);
		values.put("IMG_LON", coords[1]);
		values.put("ISDATESAVED", "1");
		String note = getNoteMessage(_selectedMMPointId);
		values.put("NOTE", note);

		double[] sketchCoords = {coords[0], coords[1]};
		try {
			int cloudUploadStatus = 0;
			int isSketchPad = 1;
			CustomSQLHelper.insertRecordToMedia(path, sketchCoords, isSketchPad, _selectedMMPointId, "MMPOINT", "", note,
					cloudUploadStatus);
		} catch (Throwable e) {

		}
	}

	private float[] getLatLon(String path) {
		return Utils.getLatLon(path);
	}

	private void updateMoistureReadingComments(String mptId, String comments) {
	}

	private void updatePsyLogComments(String pid, String comments) {
	}
}
