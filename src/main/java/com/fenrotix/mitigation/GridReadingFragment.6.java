package com.fenrotix.mitigation;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.fenrotix.mitigation.beans.DryPsychroReadingDetails;
import com.fenrotix.mitigation.beans.IPopupFragment;
import com.fenrotix.mitigation.beans.PsychrometricReadingContainer;
import com.fenrotix.mitigation.popupwindow.QuickActionAddPoint;
import com.fenrotix.mitigation.ui.FeetInChesDialog;
import com.fenrotix.mitigation.ui.PsyGridReadingEditDialog;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.IKeyboardListener;
import com.fenrotix.mitigation.util.MitigationExceptionUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/*
 * The fragment class is split across several sections. This section covers
 * filling the moisture reading entry layout, the quick-add point popup,
 * collecting the edit boxes for tab order, sizing the reading scroll view,
 * and building the psychrometric reading list.
 *
 * Members of the class used here but declared in other sections:
 *   LinearLayout addNewPointContainer_MM()
 *   public void setCurrentLayout(int currentLayout)
 *   void setButtonFocused(Button button)
 *   public LinearLayout getParentContainer()
 *   public MoisturetureReadingLayoutContainer MoistureReadingContainer()
 *   void resetMoistureReadingLayout(int i)
 *   private void showAvailableTrips(DryPsychroReadingDetails details)
 *   private boolean setTempAlertForInsideWet(TextView view, DryPsychroReadingDetails details)
 *   private boolean setRhAlertForDehu(TextView view, DryPsychroReadingDetails details)
 *   private boolean setRhAlertForInsideWet(TextView view, DryPsychroReadingDetails details)
 *   private boolean setGdAlertForDehu(TextView view, DryPsychroReadingDetails details)
 *   protected void showDeleteConfirm(DryPsychroReadingDetails details)
 *   public String getAreaId()
 *   private DisplayMetrics MetricsControl()
 *   private void setCurrentTime(EditText text)
 *   private LinearLayout MoisAddReadingHeaderLayoutControl()
 *   private TextView AddPointTextControl()
 *   private void setHorizontalScrollLayout()
 */
public class GridReadingFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, Runnable, IKeyboardListener, IPopupFragment, TextWatcher {


    private  Button[] tripControl;
    public Activity parent;
    private LinearLayout lnNewReading;
    private LinearLayout lnShowReadHeader, lnLogsReading;
    Button _btnNewReading;
    public Button _btnShowPsyRead;

    EditText _etMrCalTime;

    private int PREADINGS = 0;
    private int MADDREADINGS = 3;

    private int lastSelectedTrip;

    private LinearLayout lnGMoisMap, lnGLogs;

    /*
     * Psychrometric reading controls
     */
    PsychrometricReadingContainer _psyReadingContainer;
    PsyGridReadingEditDialog mGridDialog;

    private LinearLayout lnAddPsyReading;
    private LinearLayout lnShowMoistureMapView, lnShowMoistureReading;
    private LinearLayout lnShowPsyReadings;

    QuickActionAddPoint qAddPoint;
    private ScrollView scvAddReading;

    private LinearLayout lnAddReading;

    private Button btnAddNewPt;

    private  ArrayList<EditText> alEditText_MM; // edit boxes collected for tab order

    public void setLastSelectedTrip(int lastSelectedTrip) {
        this.lastSelectedTrip = lastSelectedTrip;
    }

    public int getLastSelectedTrip() {
        return lastSelectedTrip;
    }

    public void populateMoistureReadingLayout(int trip) {
        setHorizontalScrollLayout();

        setButtonFocused(_btnNewReading);

        // Only trip 0 highlights the first trip button; the null and length checks allow an absent
        // or empty button array.
        if (trip == 0 && tripControl != null && tripControl.length > 0) {
            tripControl[0].setBackgroundResource(R.drawable.trip_button_sel);
        }

        setLastSelectedTrip(trip);

        AddPointTextControl();
        lnAddReading.setVisibility(View.VISIBLE);
        lnShowMoistureReading.setVisibility(View.GONE);
        lnShowMoistureMapView.setVisibility(View.GONE);

        setCurrentLayout(MADDREADINGS);

        // The layout is reset for the trip before the container is populated. The header goes into
        // the header layout, and the rows are loaded into lnNewReading.
        resetMoistureReadingLayout(trip);
        MoistureReadingContainer().populate(getAreaId(), trip);
        //add header row to Moisture reading layout
        MoisAddReadingHeaderLayoutControl().addView(MoistureReadingContainer().Header());
        MoistureReadingContainer().loadLayouts(lnNewReading, false);

        setupNewMoisturePointPopup();

        // Sized after the rows are loaded, so the point count reflects the current trip.
        setScrollViewLayout();

        // Clears any copied reading each time the layout is rebuilt.
        MoistureReadingContainer().setCopyItem(null);
        setCurrentTime(_etMrCalTime);
    }

    private void setupNewMoisturePointPopup() {
        btnAddNewPt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any open popup is dismissed first, so only one is shown at a time. A new popup
                // is built on each click from the readings current at that moment.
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
     * Collects the EditText cells in layout order (row, then table row, then cell) so they can be
     * used for tab order. An empty lnNewReading leaves the list as it was, because it is cleared
     * only when rows exist.
     */
    private void setEditTextTabIndex() {
        if (lnNewReading.getChildCount() > 0) {
            // Cleared before refilling so repeated calls do not add the same boxes twice.
            loadMMEditTextBox().clear();
            int rowsCount = lnNewReading.getChildCount();
            for (int row = 0; row < rowsCount; row++) {
                try {
                    // The outer catch drops a child of lnNewReading that is not a LinearLayout,
                    // and the scan moves on to the next one.
                    LinearLayout currentRow = (LinearLayout) lnNewReading.getChildAt(row);
                    if (currentRow != null && currentRow.getChildCount() > 0) {
                        int tableRowsCount = currentRow.getChildCount();

                        for (int trow = 0; trow < tableRowsCount; trow++) {
                            TableRow currentTableRow = (TableRow) currentRow.getChildAt(trow);
                            if (currentTableRow != null) {
                                int itemsCount = currentTableRow.getChildCount();
                                for (int item = 0; item < itemsCount; item++) {
                                    try {
                                        // Cells that are not EditText throw ClassCastException
                                        // here; the inner catch skips that cell and keeps scanning
                                        // the rest of the table row.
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

    public void setScrollViewLayout() {
        addNewPointContainer_MM().setVisibility(View.VISIBLE);
        int headerScrollHeight = 240;
        int topScrollHeight = 35;
        int middleScrollHeight = 60;
        float bottomScrollHeight = 120.0F;
        int addNewPointHeightMM = 50;
        float defaultSpaceAvailableForMoisReading;

        // Each child of the parent container is budgeted at 50 dp of height when working out the
        // space left for the reading list.
        int pointCount = getParentContainer().getChildCount();
        // Fixed header (240 dp) plus top strip (35 dp) in pixels, e.g. density 2.0 gives 480 + 70
        // = 550 px.
        int _actualScrollHeightMM = (int) (MetricsControl().density * headerScrollHeight
                + MetricsControl().density * topScrollHeight);

        // The point rows plus the fixed header; with density 2.0 and 4 points this is 4 * 100 +
        // 550 = 950 px.
        int moisAddPointHeight = pointCount * (int) (MetricsControl().density * addNewPointHeightMM)
                + _actualScrollHeightMM;

        // Screen height minus a 120 dp bottom reserve minus the rows above, e.g. 1600 - 240 - 950
        // = 410 px, which leaves the scroll view wrapping its content.
        defaultSpaceAvailableForMoisReading = MetricsControl().heightPixels
                - UIUtils.getConvertDpToPx(getActivity(), bottomScrollHeight) - moisAddPointHeight;

        // The scroll view gets a fixed height only when less than 60 dp would remain for the
        // readings.
        if (defaultSpaceAvailableForMoisReading < (MetricsControl().density * middleScrollHeight)) {
            // The point rows cancel out, so this always equals heightPixels - 120 dp - 240 dp - 35
            // dp - 60 dp; at density 2.0 and 1600 px that is 1600 - 240 - 550 - 120 = 690 px for
            // any point count.
            int scrollheight = (int) (moisAddPointHeight - _actualScrollHeightMM
                    - (MetricsControl().density * middleScrollHeight - defaultSpaceAvailableForMoisReading));

            scvAddReading.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, scrollheight));
        } else {
            scvAddReading.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Created on first use, so callers always get a non-null list.
     */
    private ArrayList<EditText> loadMMEditTextBox() {
        if (alEditText_MM == null) {
            alEditText_MM = new ArrayList<EditText>();
        }
        return alEditText_MM;
    }

    /**
     * Any name containing "WALL" in any case is shown as "Wall"; other names pass through
     * unchanged. A null name throws.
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
     * Log codes "D", "C" and "S" in any case count as dehu. A null code gives false, because
     * equalsIgnoreCase(null) returns false.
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
     * Underlines the whole text and shows it bold at 20 sp, since setTextSize(float) takes scaled
     * pixels.
     */
    private void setTextViewParams(TextView tv, String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tv.setTypeface(null, Typeface.BOLD);
        tv.setTextColor(R.color.offwhite_blue);
        tv.setTextSize(20);
        tv.setText(content);
    }

    //show all psychometric readings logs
    public void showReadings() {
        // Dropped on each call of showReadings, so the psychrometric container is not reused from
        // an earlier display.
        _psyReadingContainer = null;
        setCurrentLayout(PREADINGS);
        // In portrait the columns get 100 px less than the full width.
        int colwidth = MetricsControl().widthPixels;
        if (MetricsControl().widthPixels < MetricsControl().heightPixels) {
            colwidth = MetricsControl().widthPixels - 100;
        }
        setButtonFocused(_btnShowPsyRead);
        lnGLogs.setVisibility(View.VISIBLE);
        lnGMoisMap.setVisibility(View.GONE);
        lnAddPsyReading.setVisibility(View.GONE);
        lnShowPsyReadings.setVisibility(View.VISIBLE);
        // A null list shows the blank message below. A non-null list is grouped by adjacent
        // values: a new chamber or parent id starts a new section every time it differs from the
        // previous reading, so list order decides the sections.
        ArrayList<DryPsychroReadingDetails> readings = GenericDAO.getPsyChrometricReadings();
        // Both header and list are cleared first, so repeated calls rebuild instead of appending.
        lnShowReadHeader.removeAllViews();
        lnLogsReading.removeAllViews();

        if (readings != null) {
            int readCnt = readings.size();
            String _parentId = readings.get(0).getParentId();

            String chamberId = readings.get(0).getChamberGuid();
            // finalTrip of 0 is treated below as "no final trip", and then no row is ever
            // highlighted yellow.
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

            // Row striping alternates over every reading in the list and is not reset at a new log
            // or chamber.
            boolean isRepeater = true;
            for (int x = 0; x < readCnt; x++) {
                TableRow trReading = new TableRow(parent);
                UIUtils.setTableRowLayout(trReading);

                // The first reading always opens the first log panel with its underlined log name.
                // A chamber title is added above it when the reading has a chamber guid.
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

                // A change of chamber guid adds a new titled panel before this reading's row, and
                // later readings are compared against the new guid.
                if (!chamberId.equalsIgnoreCase(readings.get(x).getChamberGuid())) {
                    pnLogs = new LinearLayout(parent);
                    pnLogs.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    pnLogs.setOrientation(LinearLayout.VERTICAL);
                    UIUtils.addHeaderTitle(this, pnLogs, readings.get(x).getChamberNm(), colwidth, 1);
                    lnLogsReading.addView(pnLogs);
                    chamberId = readings.get(x).getChamberGuid();
                }

                // A reading with the current parent id goes straight into lnLogsReading under the
                // open log header; any other parent id goes to the else branch, which starts a new
                // log section.
                if (_parentId.equalsIgnoreCase(readings.get(x).getParentId())) {
                    final DryPsychroReadingDetails prdm = readings.get(x);
                    UIUtils.addGridViewTextItem(trReading, this, DateUtil.formatTo12Hours(prdm.getTimeStamp()), colwidth, 7, false);

                    TextView temprature = UIUtils.addGridViewTextItem(trReading, this, StringUtil.toString(getTempertureForDisplay(prdm.getTemp())), colwidth, 7, false);
                    TextView rh = UIUtils.addGridViewTextItem(trReading, this, StringUtil.toString(Double.valueOf(prdm.getRh())), colwidth, 7, false);
                    // GPP and GD are rounded to whole numbers before display, e.g. 52.6 shows from
                    // "53".
                    String _temp = StringUtil.toString(Long.valueOf(Math.round((prdm.getGpp()))));
                    UIUtils.addGridViewTextItem(trReading, this, Utils.roundStringToDouble(_temp, 1), colwidth, 7, false);
                    String _gd = StringUtil.toString(Long.valueOf(Math.round(prdm.getGd())));
                    TextView gd = UIUtils.addGridViewTextItem(trReading, this, Utils.roundStringToDouble(_gd, 1), colwidth, 7, false);
                    // A GD that displays as exactly "0" is shown as "-" unless the log counts as
                    // dehu.
                    if ("0".equalsIgnoreCase(gd.getText().toString()) && !isDehu(prdm))
                        gd.setText("-");

                    // These tags mark the temperature, RH and GD cells.
                    temprature.setTag("temp");
                    rh.setTag("rh");
                    gd.setTag("gd");

                    boolean _isInsideT = false;
                    boolean _isInsideRH = false;

                    boolean _isDehuGpp = false;
                    boolean _isDehuGrain = false;

                    // Inside logs ("I", any case) check temperature and RH; "D" (exact case) or
                    // "C" (any case) check RH and GD. Other codes, including "S", raise no alert
                    // here.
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
                    // The move button's tag is replaced with the reading guid.
                    iMove.setTag(prdm.getGuId());
                    iMove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            showAvailableTrips(prdm);
                        }
                    });

                    TableRow trNote = null;
                    String note = prdm.getCommentNote();
                    // The note row, when present, is added directly below its reading row.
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

                    // A row turns yellow only when an alert fired, a final trip exists (non-zero)
                    // and the reading belongs to that trip; otherwise it keeps its stripe.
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
                    // Starts a new log section: a horizontal header panel with the log name, then
                    // a vertical panel that holds this reading's row.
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
                    // Readings that follow with this parent id take the first branch and are added
                    // to lnLogsReading, not to the panel created here.
                    _parentId = readings.get(x).getParentId();

                    UIUtils.addGridViewTextItem(trReading, this, DateUtil.formatTo12Hours(prdm.getTimeStamp()), colwidth, 7, false);
                    TextView temprature = UIUtils.addGridViewTextItem(trReading, this, StringUtil.toString(getTempertureForDisplay(prdm.getTemp())), colwidth, 7, false);
                    TextView rh = UIUtils.addGridViewTextItem(trReading, this, StringUtil.toString(Double.valueOf(prdm.getRh())), colwidth, 7, false);

                    String _temp = StringUtil.toString(Long.valueOf(Math.round((prdm.getGpp()))));
                    UIUtils.addGridViewTextItem(trReading, this, Utils.roundStringToDouble(_temp, 1), colwidth, 7, false);

                    String _gd = StringUtil.toString(Long.valueOf(Math.round(prdm.getGd())));

                    TextView gd = UIUtils.addGridViewTextItem(trReading, this, Utils.roundStringToDouble(_gd, 1), colwidth, 7, false);

                    // Same "0" to "-" rule as the first branch.
                    if ("0".equalsIgnoreCase(gd.getText().toString()) && !isDehu(prdm))
                        gd.setText("-");

                    temprature.setTag("temp");
                    rh.setTag("rh");
                    gd.setTag("gd");

                    boolean _isInsideT = false;
                    boolean _isInsideRH = false;

                    boolean _isDehuGpp = false;
                    boolean _isDehuGrain = false;

                    // Same log-code alert rules as the first branch.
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

                    // Same yellow highlight rule as the first branch.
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

                    // This reading and its note go into the new vertical panel.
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
            // Shown only when the DAO returns null.
            TextView blankReading = new TextView(getActivity());
            blankReading.setTextAppearance(getActivity(), R.style.blank_screen_msg_textStyle);
            blankReading.setGravity(Gravity.CENTER);
            blankReading.setText("No readings found.  You can record readings by clicking on the Add Reading button.");

            lnLogsReading.addView(blankReading);
        }
    }

}
