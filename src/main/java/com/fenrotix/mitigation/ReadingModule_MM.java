/*
 * Hosts a reading screen that shows either a log view or a moisture-map view in one child fragment
 * container, and switches a header button's highlight to match. The stored MODULEINDEX key picks
 * the child to load when the view is created and whenever onResume finds the resumed flag cleared:
 * 1 loads LogFragment and 0 loads MMFragment. The header buttons switch views, asking for
 * confirmation first when the current GridReadingFragment reports unsaved data. Other entry points
 * put a new GridReadingFragment in the container, sometimes with a selected option in its
 * arguments. The save methods flush that fragment's readings before the layout is rebuilt. A
 * camera flow keeps the photo path in a static field and, on a successful result, records the
 * image against the moisture point id saved when the camera was launched.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.IDryItem;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.MoistureMappingPoints;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.ui.NumericPopup;
import com.fenrotix.mitigation.util.DateUtil;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.CustomSQLHelper;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ReadingModule_MM extends Fragment implements View.OnClickListener,
		View.OnTouchListener, Runnable, AdapterView.OnItemClickListener, IPopupForListItems {

	/**
	 * Request code that onActivityResult matches to recognise the result of the capture started by
	 * loadNativeCamera.
	 */
	private static final int REQUEST_TAKE_PHOTO = 2;
	public static final int UNKNOWN = 0;
	public static final int OBJECT_MOISTURE_SURFACE = 1;
	public static final int OBJECT_MOISTURE_POINT = 2;

	public int _selectedPosition;
	public boolean _addMode = true;
	public boolean isReadingSec = false;
	public boolean _isConfigChanged = false;
	/**
	 * Set by resetUiLayout only after a child fragment loads; onResume rebuilds the layout only
	 * while this is false, and saveData, resetFragmentLayout and setIsResumed can clear it.
	 */
	boolean _isResumed = false;
	public String _prevAreaId = "";
	public String intentGuId = "";

	private DisplayMetrics displayMetrics;

	/**
	 * The most recent GridReadingFragment from the grid and psychrometric entry points;
	 * unsaved-data checks and saves go through it, and it stays null until one of those runs,
	 * since loadLogFragment and loadMMFragment do not touch it.
	 */
	GridReadingFragment gFragment;
	LogFragment logFrag = null;
	MMFragment mFrag = null;
	public LinearLayout lnPsychrometric, lnMoistureMapping, lnPsychroReading;
	private LinearLayout lnrPsy;
	private LinearLayout lnrMoist;
	private LinearLayout lnrFragment;
	LinearLayout tlReading;
	private LinearLayout _msgLayout;

	private ImageButton _imgHome;
	public Button _btnGridReading;
	public Button _btnPsychrometrics, _btnBack;
	private ImageButton _ibMmapHelp;
	private LinearLayout _lnrMap, _lpShowDataPanel;
	Bundle savedBundle;
	public static final int MM_ZOOM_FACTOR = 12;

	public static final int MODE_SELECTION = 0;
	public static final int MODE_ADD_POINT = 1;
	public static final int MODE_DRAW = 2;
	public static final int MODE_REMOVE = 3;

	protected int _zoomCtr;
	public String _firstDryAreaGuid;
	public int _selectedPos;
	private TextView _tvTitle;
	private String _videoUrl;

	public String _id;
	public String _selectedAreaId;
	public String _type;

	protected int listPos;
	/**
	 * Absolute path of the last photo file given to the camera; static, so every instance shares
	 * it, and onActivityResult skips saving while it is empty.
	 */
	public static String _lastFilePath;
	private View _rootView;
	private int moduleIndex = 0;
	private TextView tvNoTrip;

	private int tabWFlowIndex;

	/**
	 * True while the log or psychrometric side is chosen and false on the moisture side; saveData
	 * reads it to pick which kind of reading to save.
	 */
	boolean isShowPsyGrid = true;

	NodeInfo getNode(int position, String id, String name) {
		return new NodeInfo(position, id, name);
	}

	/**
	 * Takes the node id and name from the dry item's Id and Name.
	 */
	NodeInfo getNode(int position, IDryItem dryItem) {
		return getNode(position, dryItem.Id(), dryItem.Name());
	}

	public void setPsyGridVisibility(boolean val) {
		isShowPsyGrid = val;
	}

	public boolean getPsyGridVisibility() {
		return isShowPsyGrid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_rootView = inflater.inflate(R.layout.readingmodule_mm, container,
				false);
		// A failed outside-log lookup is only printed, leaving _id and _type null instead of
		// stopping view creation.
		try {
			_id = GenericDAO.getOutsideLogGuid("O");
			_type = "os";
		} catch (Throwable e) {
			e.printStackTrace();
		}
		UIUtils.setActivityBackground(getActivity());
		savedBundle = savedInstanceState;
		displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		// Writes tabWFlowIndex under QUICKMENUINDEX; nothing in this class assigns that field, so
		// the value written here is its default of 0.
		Utils.setKeyValue("QUICKMENUINDEX", String.valueOf(tabWFlowIndex));

		// Initializing
		initializeWidget();

		// attaching listeners
		attachListeners();

		// Must run after initializeWidget, because it uses the help button and the layouts found
		// there.
		resetUiLayout();

		return _rootView;

	}

	/**
	 * Reads MODULEINDEX from the stored key values; a missing or non-numeric value makes parseInt
	 * throw, and the index falls back to 1, the log view.
	 */
	public int getModuleIndexKey() {
		int idx = 1;
		try {
			idx = Integer.parseInt(Utils.getKeyValue("MODULEINDEX"));
		} catch (Throwable e) {
		}
		return idx;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!_isResumed) {
			resetUiLayout();
			_isResumed = true;
		}
	}

	public void setIsResumed(boolean val){
		_isResumed = val;
	}

	/**
	 * Loads the child chosen by the stored index and sets the help button from that module's video
	 * link. Index 1 loads the log view and 0 the map; any other index loads nothing but still
	 * updates the help button. If loading throws, the method returns early and _isResumed stays as
	 * it was. A failed video-link lookup keeps the previous _videoUrl.
	 */
	public void resetUiLayout() {
		moduleIndex = getModuleIndexKey();

		if (moduleIndex == 1) {
			try {
				_videoUrl = GenericDAO.getVideoLink("MOD_LOGREAD");
			} catch (Exception e) {
			}
			try {
				loadLogFragment();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else if (moduleIndex == 0) {
			try {
				_videoUrl = GenericDAO.getVideoLink("MOD_MMREAD");
			} catch (Exception e) {
			}
			try {
				loadMMFragment();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		try {
			hideAllBUttons();
			_isResumed = true;
			// The help button is hidden when the current module has no video link.
			if (StringUtil.isEmpty(_videoUrl))
				_ibMmapHelp.setVisibility(View.GONE);
			else
				_ibMmapHelp.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("ModuleIndex", moduleIndex);
		outState.putInt("Tab", tabWFlowIndex);
		outState.putString("guid", intentGuId);
	}

	private void attachListeners() {
		_btnBack.setOnClickListener(this);
		_btnPsychrometrics.setOnClickListener(this);
		_btnGridReading.setOnClickListener(this);
		// The help button gets its own listener, which calls startVideo directly rather than going
		// through this fragment's onClick.
		_ibMmapHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startVideo();
			}
		});
	}

	/**
	 * Puts both header buttons back to the unfocused background with black text, then highlights
	 * only the given button with the focused background and white text.
	 */
	public void changeButtonState(Button button) {
		_btnPsychrometrics.setBackgroundResource(R.drawable.headerbtn);
		_btnPsychrometrics.setTextColor(Color.BLACK);

		_btnGridReading.setBackgroundResource(R.drawable.headerbtn);
		_btnGridReading.setTextColor(Color.BLACK);

		button.setBackgroundResource(R.drawable.headerbtnonfocus);
		button.setTextColor(Color.WHITE);
	}

	// Initializing the widgets
	private void initializeWidget() {

		lnrPsy = (LinearLayout) _rootView.findViewById(R.id.LnPsychrometrics);
		lnrMoist = (LinearLayout) _rootView
				.findViewById(R.id.LnMoistureMapping);
		lnrFragment = (LinearLayout) _rootView
				.findViewById(R.id.fragment_container);
		tlReading = (LinearLayout) _rootView.findViewById(R.id.tlList);

		_imgHome = (ImageButton) _rootView.findViewById(R.id.BtnWSheetHome);
		_imgHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((QuickmenuTabActivity) getActivity()).goToHomeScreen();
			}
		});

		_btnPsychrometrics = (Button) _rootView.findViewById(R.id.BtnPsychro);
		_btnGridReading = (Button) _rootView.findViewById(R.id.BtnGridReading);

		lnPsychrometric = (LinearLayout) _rootView
				.findViewById(R.id.LnPsychrometrics);
		lnMoistureMapping = (LinearLayout) _rootView
				.findViewById(R.id.LnMoistureMapping);
		lnPsychroReading = (LinearLayout) _rootView
				.findViewById(R.id.LnPsycoReading);
		setButtonStateEnabled(true);
		_btnBack = (Button) _rootView.findViewById(R.id.ButtonBack);
		_msgLayout = (LinearLayout) _rootView
				.findViewById(R.id.LinearLayoutMsg);
		_msgLayout.setVisibility(View.GONE); // hide the message layout
		_ibMmapHelp = (ImageButton) _rootView.findViewById(R.id.BtnMMapHelp);
		_lnrMap = (LinearLayout) _rootView.findViewById(R.id.LnLayoutMap);

		setLayoutParamsForMap(getDefaultHeight());
		_lpShowDataPanel = (LinearLayout) _rootView
				.findViewById(R.id.LnLayoutChkBxPnl);
		_lpShowDataPanel.setVisibility(View.GONE);
		_addMode = true; 
		
		_tvTitle = (TextView) _rootView.findViewById(R.id.TextView06);

	}

	/**
	 * Subtracts the value Utils.convertDpeqvPix returns for 150 from the display height, then
	 * divides by 2 when the requested orientation is landscape and by 3 otherwise. Example: a
	 * height of 1920 px and an offset of 300 gives (1920 - 300) / 3 = 540 in portrait and 810 in
	 * landscape. It checks the requested orientation, not the current one.
	 */
	private int getDefaultHeight() {
		final int DEFAULT_HEIGHT_OFFSET = 150;
		float space = Utils.convertDpeqvPix(getActivity(), DEFAULT_HEIGHT_OFFSET);
		return (int) ((UIUtils.getDisplayMetrics(getActivity()).heightPixels - space) / (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? 2
				: 3));
	}

	/**
	 * Gives the map layout and the custom-shape layout the same fixed height with wrap-content
	 * width, so the two stay the same size.
	 */
	private void setLayoutParamsForMap(int height) {
		_lnrMap.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, height));
		LinearLayout lnCustomShape = (LinearLayout) _rootView
				.findViewById(R.id.lncustomshape);
		lnCustomShape.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, height));

	}

	/**
	 * For each button, clears the colour filter on its top compound drawable (index 1) and sets
	 * the selected state. A button with no top drawable throws inside reSetImageColor; the catch
	 * prints it, and the buttons after it are left unchanged.
	 */
	public void resetButtonState(boolean isButtonFrzTxtVisible, Button... btn) {
		try {
			Button btnTemp;
			for (int i = 0; i < btn.length; i++) {
				btnTemp = btn[i];
				reSetImageColor(btnTemp.getCompoundDrawables()[1]);
				btnTemp.setSelected(isButtonFrzTxtVisible);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// called before changing between moisture and logs when
	// unsaved changes are present in the selected page.
	private void showSaveConfirmDlg(final String tabName) {
		// The Ok handler loads the log view only when tabName is "PSY" (any case); any other name
		// loads the moisture map. Cancel just closes the dialog and stays on the current view.
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(getActivity());
		alertDlg.setTitle("Warning");
		alertDlg.setMessage("Changes not saved.  Press Ok to continue, or Cancel to abort and save changes");
		alertDlg.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Catch Ok. Continue;
						if ("PSY".equalsIgnoreCase(tabName))
							loadLogFragment();
						else
							loadMMFragment();
					}
				});
		alertDlg.setNegativeButton("Cancel", null);
		alertDlg.show();
	}

	@Override
	public void onClick(View vw) {
		// The clicked view is cast to Button before the branches run, so every view routed here
		// must be a Button.
		Button btnVw = (Button) vw;
		try {
			// A failure to close the soft keyboard is printed and does not stop the click from
			// being handled.
			Utils.closeSoftKeyBoard(getActivity(), btnVw);
		} catch (Exception e) {
			e.printStackTrace();
		}
		vw.setSelected(true);
		if (vw == _btnBack) {
			Utils.changeActivity(getActivity(),
					TabsFragmentActivity.class);
		} else if (vw == _ibMmapHelp) {
			startVideo();
		}
		else if (vw == _btnPsychrometrics) {
			try {
				// Leaving the grid prompts only when the moisture container is dirty; if the check
				// throws, the log view still loads, so an error never blocks the switch.
				if (gFragment != null) {
					if (gFragment.MoistureReadingContainer().Dirty()) {
						showSaveConfirmDlg("PSY");
					} else {
						loadLogFragment();
					}
				} else {
					loadLogFragment();
				}
			} catch (Throwable e) {
				e.printStackTrace();

				loadLogFragment();
			}
		} else if (vw == _btnGridReading) {
			if (gFragment != null) {
				// A dirty psychrometric container shows the dialog only when isPsyReadingNotSaved
				// also reports unsaved readings; otherwise the moisture map loads.
				if (gFragment.PsychrometricAddReadingContainer().Dirty() && gFragment.isPsyReadingNotSaved()) {
					showSaveConfirmDlg("MMAP");
				} else {
					loadMMFragment();
				}
			} else {
				loadMMFragment();
			}
		}
	}

	private void startVideo() {
		Utils.startVideViewer(getActivity(), _videoUrl);
	}

	/**** Moisture Map click action. ***/
	public void performMMapClickAction(String sid, String sName,
			int listPosition, int activeButtonId, ArrayList<DryArea> _areas) {
		onMoistureReadingButtonClicked(sid, sName, listPosition, activeButtonId,
				_areas);
	}

	/**
	 * Each call builds a new LogFragment that replaces the container's current child. It sets
	 * moduleIndex to 1 but leaves the stored MODULEINDEX key as it was.
	 */
	void loadLogFragment() {

		LinearLayout lnrFActivityContainer = (LinearLayout) _rootView
				.findViewById(R.id.fragment_container);
		lnrFActivityContainer.setVisibility(View.VISIBLE);
		setPsyGridVisibility(true);

		changeButtonState(_btnPsychrometrics);
		moduleIndex = 1;

		lnPsychrometric.setVisibility(View.GONE);
		lnMoistureMapping.setVisibility(View.GONE);

		logFrag = new LogFragment();
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, logFrag);
		fragmentTransaction.commit();

	}

	/**
	 * Same container steps as loadLogFragment, but with a new MMFragment; the moduleIndex field is
	 * left unchanged.
	 */
	void loadMMFragment() {
		changeButtonState(_btnGridReading);
		setPsyGridVisibility(false);

		lnPsychrometric.setVisibility(View.GONE);
		lnMoistureMapping.setVisibility(View.GONE);
		LinearLayout lnrFActivityContainer = (LinearLayout) _rootView
				.findViewById(R.id.fragment_container);
		lnrFActivityContainer.setVisibility(View.VISIBLE);

		mFrag = new MMFragment();
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, mFrag);
		fragmentTransaction.commit();
	}

	/**
	 * Stores listPosition under AREALASTPOS and puts activeButtonId in the new fragment's
	 * arguments as SELECTEDOPTION; the arguments are set before the transaction commits.
	 * MODULEINDEX becomes "0", so a later resetUiLayout loads the moisture map.
	 */
	void onMoistureReadingButtonClicked(String sid, String sName,
			int listPosition, int activeButtonId, ArrayList<DryArea> _areas) {
		try {
			changeButtonState(_btnGridReading);
			setPsyGridVisibility(false);

			lnPsychrometric.setVisibility(View.GONE);
			lnMoistureMapping.setVisibility(View.GONE);
			LinearLayout lnrFActivityContainer = (LinearLayout) _rootView
					.findViewById(R.id.fragment_container);
			lnrFActivityContainer.setVisibility(View.VISIBLE);

			gFragment = new GridReadingFragment();
			FragmentTransaction fragmentTransaction = getChildFragmentManager()
					.beginTransaction();

			Bundle bundle = new Bundle();
			Utils.setKeyValue("AREALASTPOS", String.valueOf(listPosition));
			bundle.putInt("SELECTEDOPTION", activeButtonId);
			gFragment.setArguments(bundle);

			fragmentTransaction.replace(R.id.fragment_container, gFragment);
			fragmentTransaction.commit();
			Utils.setKeyValue("MODULEINDEX", "0");
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as the overload above, but with no arguments and without writing AREALASTPOS.
	 */
	void onMoistureReadingButtonClicked() {
		try {
			changeButtonState(_btnGridReading);
			setPsyGridVisibility(false);

			lnPsychrometric.setVisibility(View.GONE);
			lnMoistureMapping.setVisibility(View.GONE);
			LinearLayout lnrFActivityContainer = (LinearLayout) _rootView
					.findViewById(R.id.fragment_container);
			lnrFActivityContainer.setVisibility(View.VISIBLE);

			gFragment = new GridReadingFragment();
			FragmentTransaction fragmentTransaction = getChildFragmentManager()
					.beginTransaction();

			fragmentTransaction.replace(R.id.fragment_container, gFragment);

			fragmentTransaction.commit();
			Utils.setKeyValue("MODULEINDEX", "0");
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the current grid fragment's changed locations and segments before replacing it. Errors
	 * from those saves are ignored so the switch still happens. MODULEINDEX becomes "1", so a
	 * later resetUiLayout loads the log view.
	 */
	void onPsychrometricButtonClicked() {
		try {
			setPsyGridVisibility(true);
			changeButtonState(_btnPsychrometrics);
			moduleIndex = 1;

			lnPsychrometric.setVisibility(View.GONE);
			lnMoistureMapping.setVisibility(View.GONE);
			LinearLayout lnrFActivityContainer = (LinearLayout) _rootView
					.findViewById(R.id.fragment_container);
			lnrFActivityContainer.setVisibility(View.VISIBLE);
			try {
				if (gFragment != null) {
					gFragment.saveChangedLocations();
					gFragment.saveSegments();
				}
			} catch (Exception e) {

			}
			gFragment = new GridReadingFragment();
			FragmentTransaction fragmentTransaction = getChildFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.fragment_container, gFragment);

			fragmentTransaction.commit();
			Utils.setKeyValue("MODULEINDEX", "1");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same as the overload above, and also passes activeButtonId to the new fragment as
	 * SELECTEDOPTION.
	 */
	void onPsychrometricButtonClicked(int activeButtonId) {
		try {
			setPsyGridVisibility(true);
			changeButtonState(_btnPsychrometrics);
			moduleIndex = 1;

			lnPsychrometric.setVisibility(View.GONE);
			lnMoistureMapping.setVisibility(View.GONE);
			LinearLayout lnrFActivityContainer = (LinearLayout) _rootView
					.findViewById(R.id.fragment_container);
			lnrFActivityContainer.setVisibility(View.VISIBLE);
			try {
				if (gFragment != null) {
					gFragment.saveChangedLocations();
					gFragment.saveSegments();
				}
			} catch (Exception e) {

			}
			gFragment = new GridReadingFragment();
			FragmentTransaction fragmentTransaction = getChildFragmentManager()
					.beginTransaction();

			Bundle bundle = new Bundle();
			bundle.putInt("SELECTEDOPTION", activeButtonId);

			gFragment.setArguments(bundle);

			fragmentTransaction.replace(R.id.fragment_container, gFragment);

			fragmentTransaction.commit();
			Utils.setKeyValue("MODULEINDEX", "1");
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * On ACTION_DOWN the event is always consumed; the numeric popup opens only while isReadingSec
	 * is true, and the touched view must then be an EditText for the cast to work. Every other
	 * action returns false so normal handling continues.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isReadingSec) {
				NumericPopup nmPopup = new NumericPopup(this,
						(EditText) view);
				nmPopup.show();
			}
			return true;
		}
		return false;
	}

	@Override
	public void run() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onPopupItemClicked(String action) {

	}

	public void changeStateAfterPerform() {
	}

	public void setPrevAreaId(String prevAreaId) {
		_prevAreaId = prevAreaId;
	}

	public void moveBack() {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Throws on a null drawable; resetButtonState catches that.
	 */
	private void reSetImageColor(Drawable draw) {
		draw.clearColorFilter();
	}

	private void hideAllBUttons() {
	}

	private void setButtonStateEnabled(boolean enable) {
	}

	/**
	 * The IPopupForListItems callbacks here return null, false or a fixed caption, so this
	 * fragment supplies no popup items of its own.
	 */
	@Override
	public String Message() {
		return null;
	}

	@Override
	public String CurentObjectKey() {
		return null;
	}

	@Override
	public boolean ExcludeIfKeyMatches() {
		return false;
	}

	@Override
	public HashMap<String, String> PopupItems() {
		return null;
	}

	float ZoomFactor() {
		return 200;
	}

	@Override
	public String PopupHeaderCaption() {
		return "Macro Items";
	}

	@Override
	public void PasteItems() {

	}

	public void statechangeofMoisDelBtn(int status) {
	}

	@Override
	public void doActionOnOk() {
	}

	/**
	 * Clears _isResumed so the rebuild is not skipped. It then saves dirty psychrometric logs and
	 * unsaved moisture readings, each in its own try so that a failure in one still lets the other
	 * run. Finally it stores fragmentIndex as MODULEINDEX and rebuilds: 1 gives the log view and 0
	 * the map.
	 */
	public void resetFragmentLayout(int fragmentIndex) {
		_isResumed = false;
		try {
			if (gFragment != null) {
				if (gFragment.PsychrometricAddReadingContainer().Dirty()) {
					gFragment.savePsyLogsData(false, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (gFragment != null) {
				if (gFragment.isMoisReadingNotSaved())
					gFragment.saveMoistReadingData(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Utils.setKeyValue("MODULEINDEX", String.valueOf(fragmentIndex));

		resetUiLayout();
	}

	/**
	 * Saves only the side chosen by isShowPsyGrid, then always saves the grid fragment's locations
	 * and segments. After that it clears _isResumed so the next onResume reloads the layout; an
	 * exception earlier in the method skips that reset.
	 */
	public void saveData() {
		try {
			if (getPsyGridVisibility()) {
				if (gFragment != null) {
					if (gFragment.PsychrometricAddReadingContainer().Dirty()) {
						gFragment.savePsyLogsData(false, true);
					}
				}
			} else {
				if (gFragment != null) {
					if (gFragment.isMoisReadingNotSaved())
						gFragment.saveMoistReadingData(false);
				}
			}
			if (gFragment != null) {
				gFragment.saveChangedLocations();
				gFragment.saveSegments();
			}

			_isResumed = false;
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public static String _selectedPsyLogId;

	private String mptId = null;

	/**
	 * Parent type passed to the media insert in savePictureInTable.
	 */
	String _parentType = "MMPOINT";

	/**
	 * The point id is kept in mptId before anything else, and savePictureInTable reads it later.
	 * Nothing starts if no app handles image capture or if creating the file throws. The output
	 * Uri comes from FileProvider with the authority package name + ".provider", and the path is
	 * kept in _lastFilePath for onActivityResult.
	 */
	void loadNativeCamera(String mpId) {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		mptId = mpId;
		if (takePictureIntent.resolveActivity(getActivity()
				.getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (Throwable e) {
				// Error occurred while creating the File
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				_lastFilePath = photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", photoFile));
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Saves only a successful result of this request code while a path is remembered; "0" is
		// passed as the date-saved flag.
		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK
				&& !StringUtil.isEmpty(_lastFilePath)) {
			try {
				savePictureInTable(_lastFilePath, StringUtil.getGuid(),
						getLatLon(_lastFilePath), "0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the name from the current time in milliseconds plus "_MPT.jpg" under the external
	 * storage root, then passes it through Utils.validateFileName. Example: a time of 123456789
	 * gives <root>/123456789_MPT.jpg before validation. This returns a File object only; nothing
	 * is written to disk here.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String filePath = Environment.getExternalStorageDirectory() + "/"
				+ Calendar.getInstance().getTimeInMillis() + "_MPT.jpg";
		filePath = Utils.validateFileName(filePath);
		File file = new File(filePath);
		return file;
	}

	private float[] getLatLon(String path) {
		return Utils.getLatLon(path);

	}

	/**
	 * Stops with a toast when no moisture point id was remembered. imageLatLon must hold at least
	 * two values: latitude at index 0 and longitude at index 1.
	 */
	private void savePictureInTable(String imagePath, String guid,
			float[] imageLatLon, String currentDateString) {
		ContentValues cv = new ContentValues();

		String pid = mptId;
		String parentType = "MMPOINT";

		if (StringUtil.isEmpty(pid)) {
			Utils.showToast(getActivity(),
					"Failed to save image as parent node information is not available.");
			return;
		}

		if (StringUtil.isEmpty(parentType)) {
			Utils.showToast(getActivity(),
					"Failed to save image as parent node information is not available.");
			return;
		}

		cv.put("PARENT_ID_TX", pid);
		cv.put("PARENT_TYPE", parentType);
		cv.put("GUID_TX", guid);

		// One UTC time string gives both the TIMESTAMP in milliseconds and CREATION_DT, so the two
		// always match.
		String dateStamp = StringUtil.getUTCTime2();
		cv.put("TIMESTAMP", DateUtil.convertToDate(dateStamp).getTime());
		cv.put("PIC_PATH", imagePath);
		cv.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
		cv.put("ISUPLOADED", "0");
		cv.put("ISSKETCHPAD", "0");
		cv.put("ACTIVE", "1");
		cv.put("VERSION", 0);
		cv.put("CLOUD_UPLOAD_STATUS", 0);
		cv.put("IMG_LAT", imageLatLon[0]);
		cv.put("IMG_LON", imageLatLon[1]);

		cv.put("ISDATESAVED", currentDateString);
		String note = getNoteMessage();

		cv.put("NOTE", note);
		cv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
		cv.put("CREATION_DT", dateStamp);

		// The media record is written from the path, the coordinates widened to doubles, the point
		// id, _parentType and the note.
		CustomSQLHelper.insertRecordToMedia(imagePath,
				new double[] { imageLatLon[0], imageLatLon[1] }, 0, pid, _parentType, "", note, 0 );
				

	}

	/**
	 * Walks from the point to its parent surface, then to that surface's parent object, then to
	 * the object's level. It builds "level->object->surface->MMPoint(point text)", for example
	 * "L1->Room->Wall->MMPoint(A)". A null from any lookup throws here, and onActivityResult
	 * catches and prints it, so the image is not saved.
	 */
	private String getNoteMessage() {
		MoistureMappingPoints mmpObj = GenericDAO.getMoisturePoint(mptId,"1");
		String sid = mmpObj.get_parentId();
		String parentType = mmpObj._point_tx;
		FloorObject floorObj = GenericDAO.getFloorObject(sid, "1");
		String surName = floorObj.get_name();
		String surType = floorObj.get_parentId();
		floorObj = GenericDAO.getFloorObject(surType);
		String objName = floorObj.get_name();
		String levelName = GenericDAO.getDryLevel(floorObj.get_parentId()).get_level_nm();

		StringBuilder note = new StringBuilder();
		note.append(levelName).append("->").append(objName)
				.append("->").append(surName).append("->")
				.append("MMPoint(").append(parentType).append(")");

		return note.toString();
	}

}
