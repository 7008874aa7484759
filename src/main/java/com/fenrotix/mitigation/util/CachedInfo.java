/*
 * Holds process-wide state as public static fields. These include the last activity, the selected
 * loss and its names, Bluetooth connection handles, holders for background timers, and many saved
 * tab indexes that let screens reopen on the tab last shown. Any code can read or replace any
 * field, and values last until the process ends, so a change made on one screen is seen by every
 * other. Two static helpers check numeric text from input fields, and one of them marks the field
 * with an error when the check fails.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.widget.EditText;

import com.fenrotix.mitigation.beans.AreaItemPopupInfo;
import com.fenrotix.mitigation.beans.DocumentListInfo;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.btutils.BTStreamProcessor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class CachedInfo {

	public static Activity _lastActivity = null;
	public static String _selectedReadingTab;
	public static boolean _appClosed = false;
	public static final String MOD_CHAMBER = "MOD_CHAMBER";
	public static final String MOD_NOTE = "MOD_NOTE";
	public static final String MOD_SUPPORT = "MOD_SUPPORT";
	/**
	 * Tab index fields such as this one start at 0, the first tab, except where a different
	 * default is given.
	 */
	public static int _waterDamageActivity = 0;
	/**
	 * The socket, its two streams and _connected are separate fields; nothing here keeps them in
	 * step, so replacing one leaves the others as they were.
	 */
	public static BluetoothSocket _socket;
	public static InputStream _istream;
	public static OutputStream _ostream;
	public static boolean _connected = false;
	public static BTStreamProcessor _btProcessor;
	public static int _assetTabActivity = 0;
	public static int _lastHomeTabActivity = 0;
	public static ArrayList<Loss> _vLosses;
	
	 //global LogRead and MoistureMapping Tab Details
	public static int globalReadingTrip;
	public static String globalReadingDate;  
	
	/**
	 * SMART WO Resources
	 */
	public static int _smartTabActivity = 0;
	public static int _equipmentTabActivity = 0;
	public static String exportContactName;
	public static int _notesTabActivity = 0;
	public static int _estimateTabActivity = 0;
	public static int _datesTabActivity = 0;
	public static int _reportTabActivity = 0;
	public static int _picTabActivity = 0;
	public static int _woAuthTabActivity = 0;
	public static int _exportTabActivity = 0;
	public static int _trackActivity = 0;
	public static int _specialWorkAuthActivity = 0;
	public static int _alertTabActivity = 0;
	public static int _fPlandefTabActivity = 0;
	// Drying Environment
	public static int _dryingEnvActivity = 0;

	// Cat Class Tab Activity
	public static int _catClassTabActivity = 0;
	// Drying Chamber Activity
	public static int _dcTabActivity = 0;
	// Outside Environment Activity
	public static int _outsideTabActivity = 0;

	public static final String MOD_SEARCH = "MOD_SEARCH";

	// WO Settings Activity
	public static boolean _useCameraScanner = false;
	public static int _defaultTabIndex = 0;

	// Action Item Selected Index
	public static int _actionItemTabActivity = 0;

	public static int _timecardActivity = 0;

	public static int _woActivityForCarpet = 0; // default wo activity tab index
												// for carpet
	public static int _picActivityForCarpet = 4; // default pic activity tab
													// index for carpet

	// Keep a record of expanded group position
	public static int _expandGpPos = -1;

	public static int _readingsTabActivity = 0;
	public static int _moisturemappingTabIndex = 1;

	/**
	 * Starts at -1, outside the 0-based group positions, until a position is stored.
	 */
	public static int _expandGpPosForEditArea = -1;
	public static String _selectedTag;

	/**
	 * A raw Class, so any class can be stored here and readers must check or cast it themselves.
	 */
	public static Class _usedQuickLinks;

	public static boolean _isNormalPricingSelected = false;

	public static int _customPricingTabActivity = 0;

	// Reading Type
	public static int _readingTabIndex = 0;
	public static ArrayList<DocumentListInfo> _alDocLists;

	public static final String MOD_LOGIN = "MOD_LOGIN";
	public static final String MOD_LINEITEM = "MOD_LINEITEM";
	public static final String MOD_PICTURE = "MOD_PICTURE";
	public static final String MOD_FORMS = "MOD_FORMS";
	public static final String MOD_REPORT = "MOD_REPORT";
	public static final String MOD_DOWNLOAD = "MOD_DOWNLOAD";
	public static final String MOD_EXPORT = "MOD_EXPORT";
	public static final String MOD_LOSS = "MOD_LOSS";
	public static final String MOD_EQUIPMENT = "MOD_EQUIPMENT";
	public static final String MOD_ACTION = "MOD_ACTION";
	public static final String MOD_ADDLOSS = "MOD_ADDLOSS";
	public static final String MOD_DATE = "MOD_DATE";
	public static final String MOD_DAMAGE = "MOD_DAMAGE";
	public static final String MOD_LOGREAD = "MOD_LOGREAD";
	public static final String MOD_DRYING = "MOD_DRYING";
	public static final String MOD_MMREAD = "MOD_MMREAD";
	public static final String MOD_PRICING = "MOD_PRICING";
	/**
	 * The value is FP_SKETCH without the MOD_ prefix its name carries, so comparisons by value
	 * must use that exact text.
	 */
	public static final String MOD_FP_SKETCH = "FP_SKETCH";

	public static int _pricingTabActivity = 0;

	public static boolean _cameraLaunched = false;
	public static boolean _isTabChangeEvent = false;

	/**
	 * Starts true, while every other boolean flag here starts false.
	 */
	public static boolean _applyDirtyCheck = true;

	public static boolean _appPaused = false;
	public static String _levelGuId;
	public static String _cntId;

	public static String _selectedDryingChamber;
	public static boolean isEditLoss = false;

	public static ArrayList<String> exportStatusList;
	/**
	 * Starts at -1, which matches none of the mode codes 0 to 3 below, until a mode is stored.
	 */
	public static int lastMod = -1;
	public static int workMod = 0;
	public static int macroMod = 1;
	public static int woSmartMod = 2;
	public static int lItemCat = 3;

	public static int _areaItemTabActivity = 0;
	public static int _lastSelectedWorksheetDetalisIndex = 0;

	public static int overlapCount = 0;
	/**
	 * These strings start empty, not null, so they can be read or concatenated before the first
	 * assignment.
	 */
	public static String REPORT_FILE_NAME = "";
	
	public static boolean SERVICE_CALL_JOB = false;
	public static String userAgent = "";
	
	public static String clientIpAddr="";

     //STATIC METHOD TO VALIDATE FIELDS GLOBALLY
	public static boolean isValidNumber(String fieldValue) {
		// Float.parseFloat accepts forms such as " 2.5 ", "1e3", "NaN" and "3f", so all of them
		// count as valid; null or "" reach the catch and give false.
		try {
			Float.parseFloat(fieldValue);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	public static boolean isInRange(String s, int val, EditText field, String errorTxtToDisplay) {
		try {
			// The value is truncated toward zero before the comparison, so with val 5, "5.9"
			// becomes 5 and passes while "6" fails. Only the upper bound is checked, so "-100"
			// passes. Text beyond the int range is clamped, so "1e20" becomes Integer.MAX_VALUE.
			int iVal = (int) Float.parseFloat(s);
			if (iVal <= val) {
				return true;
			} else {
				field.setError("" + errorTxtToDisplay);
			}
		} catch (Throwable t2) {
			// Text that cannot be parsed gets this fixed message instead of errorTxtToDisplay.
			field.setError("Please enter valid input");
		}
		return false;
	}

	/**
	 * Created eagerly, unlike most collections here, which stay null until some code assigns them.
	 */
	public static HashMap<String,String> tripWindowCloseGuids= new HashMap<String,String>();

	//Background Exporting variavbles
	public static Timer _bgExptTimer;
	/**
	 * No timer or executor is created here; these fields only hold instances that other code
	 * starts, and they stay null until then.
	 */
	public static Timer _sessionCheckTimer;
	public static ScheduledThreadPoolExecutor sch;
	
	public static ArrayList<String> invalidFileNameChars;

	/**
	 * The selected loss. It is the same value as the key LOSSID: Utils.setKeyValue("LOSSID", v)
	 * also sets this field, and Utils.getKeyValue("LOSSID") returns this field when it is set, so
	 * an assignment here is seen by readers of the key.
	 */
	public static String _lossId;
	public static String _lossName;
	public static Stack<Activity> _prevWkFlowActivityStack;
	public static ArrayList<String> _selectedBarCodes;
	public static String _goFromLevelAreaSelect;
	// Worksheet popup entries keyed by itemCode$catCode$areaId$refType
	public static HashMap<String, AreaItemPopupInfo> _hmAreaPopup;
	/**
	 * Also created eagerly; its values are untyped, so readers must cast what they take out.
	 */
	public static HashMap<String, Object> hmWkFlow = new HashMap<String, Object>();
	public static int _lastSelectedNotesIndex = 0;
	public static int _lastSelectedChamberIndex = 0;
	/**
	 * A separate flag from _connected above; nothing here links the two.
	 */
	public static boolean _btConnected = false;
	public static String _areaGuid;
	public static String _selectedLevelId;
	public static String _selectedLevelName;
	public static String _selectedType;
	public static String _woAuthIdNb;
	
}
