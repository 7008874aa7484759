/*
 * Lets the user attach line items to the areas of a loss: a tree lists the loss, its levels and
 * their areas, and a panel beside it shows either the saved line items of _areaGuid or a pick list
 * built from worksheets, macros (rule items), categories or a text search. Checking a pick-list
 * row inserts an input row below it with an activity spinner, calculation, quantity, unit, notes
 * and a note-macro button; saving writes each checked row through GenericDAO and then reloads the
 * saved-items view. The field _option (0 saved items, 1 worksheet or search, 2 macros, 3 category)
 * picks which item list, checkbox list and DAO call each step uses. Several methods depend on the
 * checkbox lists and tableRowsItemsInput() staying in step by index. Item lists are loaded in two
 * AsyncTasks that show a progress dialog and rebuild the table on the UI thread.
 */
package com.fenrotix.mitigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.ActivityTypes;
import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.IDryItem;
import com.fenrotix.mitigation.beans.IPopupDownloader;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.LineItem;
import com.fenrotix.mitigation.beans.LineItemCategory;
import com.fenrotix.mitigation.beans.LineItemCategoryItems;
import com.fenrotix.mitigation.beans.RuleItems;
import com.fenrotix.mitigation.beans.RuleName;
import com.fenrotix.mitigation.beans.WorksheetDetails;
import com.fenrotix.mitigation.beans.WorksheetItems;
import com.fenrotix.mitigation.beans.WorksheetMaster;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.CalculatorPopup;
import com.fenrotix.mitigation.ui.GenericAlertDialog;
import com.fenrotix.mitigation.ui.NumericPopup;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.ui.event.DownloadTaskHandler;
import com.fenrotix.mitigation.ui.event.MasterDataDownloadHandler;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.IconUtils;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class WorksheetActivity extends Fragment implements
		OnClickListener, OnItemClickListener, OnCheckedChangeListener,
		OnFocusChangeListener, IPopupForListItems,IPopupDownloader {

	/**
	 * Values taken by _option; 0, which has no constant, means the saved-items view.
	 */
	private static final int CATEGORY = 3;
	public static final int DOWNLOADWKS = 1;
	private static final int MACROS = 2;
	private View _rootView;
	public Dialog newdlg;
	/**
	 * Area whose line items are shown and saved; if still null while the tree is built, it takes
	 * the GUID of the first area found.
	 */
	public String _areaGuid;
	public String _selectedNodeId;
	private CheckBox cbMacro;
	Button _btnClose;
	Button _btn0, _btn1, _btn2, _btn3, _btn4, _btn5, _btn6, _btn7, _btn8,
			_btn9, _btnC, _btnP, _btnF, _btnW, _btnErase;
	public Button _btnAddNew, _btnEditSItems, _btnMacros, _btnCopy,
			_btnSavedItems, _btnWkSheets, _btnRemove;
	public DisplayMetrics dm;
	/**
	 * Collects the first text cell of each saved-items row, added in addSavedItemsRow.
	 */
	public ArrayList<TextView> alTextView;
	public ArrayList<TextView> alTextViewWsheet;
	/**
	 * Numeric keyboards: the plain one serves saved-item quantity fields (mode 1), the Ws one
	 * serves pick-list quantity fields (mode 2).
	 */
	WorksheetNumericKeyboard mCustomNumericKeyboard;
	WorksheetNumericKeyboard mCustomNumericKeyboardWs;
	private ImageButton btnVideo;
	WorksheetCustomKeyBoard mCustomKeyboardWs;
	/**
	 * Checkboxes of the saved-items rows, each tagged with its line item GUID; index k here pairs
	 * with input row k in tableRowsItemsInput().
	 */
	private ArrayList<CheckBox> alCheckBoxes;
	ArrayList<CheckBox> alCbMacro;
	PopupWindow popupWindow;
	MacroButtonClickHandler macHandler;
	NumericPopup np;
	MasterDataDownloadHandler dHandlerForm;
	CalculatorPopup cPop;
	DownloadTaskHandler _downHandler;
	/**
	 * Flat tree entries from the last buildTreeNodeInfo; LoadingSavedItems searches them to scroll
	 * the tree to the current area.
	 */
	ArrayList<NodeInfo> nodes;
	ArrayList<WorksheetDetails> _alWsDet;
	WorksheetCustomKeyBoard mCustomKeyboard;
	int keyCount = 1;
	private Button _btnSearchItems, _btnDownload, _btnSave, _btnSearchSave,
			_btnCategory;
	private CheckBox _cbSelectAll;
	private TextView _tvDetails, _tvWkSheet, _tvItemCount, _tvSaveItemCount;
	private LinearLayout lnSavedItems, _lnrLayout, _tl3, _lnrWkSheet,
			_lnrAlertMsg, _lnrSavedItems;
	private EditText _etSrchItems;
	private TreeViewList treeView;
	private Spinner _spinDetails, _spinWorkSheet;
	private String[] spindetails;
	/**
	 * Say which list is shown; onCheckedChanged and addNewRow use them to choose the checkbox list
	 * and the item list. When all three are false a category list is assumed.
	 */
	private boolean isSavedItems = false, isWorkSheetItems = false,
			isMacroItems = false;
	private ImageButton _imgHome;
	private ArrayAdapter<String> detailadap;
	private String _caption;
	/**
	 * Written by the layout listener that isShowing registers.
	 */
	boolean watcherState;
	private LayoutInflater inflater;
	private TableRow _dropContainerControl;
	private ArrayAdapter<String> wsheetadap;
	private ArrayList<WorksheetItems> _alWkItems;
	private ArrayList<RuleName> _alRuleName;
	private ArrayList<RuleItems> _alRuleItems;
	private ArrayList<LineItemCategory> _alLiCat;
	private ArrayList<LineItemCategoryItems> _alLiCatItems;
	private ArrayList<ActivityTypes> _alItemTypes;
	private TableRow _trWkSheet;
	private ArrayList<WorksheetMaster> alWmMst;
	private ArrayList<TableRow> alTableRow;
	private ArrayList<TableRow> alTableRowWsheet;
	/**
	 * Input rows. In the saved view there is one per saved item, hidden until its box is checked
	 * and in the same order as checkBoxes(); in the pick lists a row is appended each time a box
	 * is checked and carries that box's tag.
	 */
	private ArrayList<TableRow> alTableRowDataInput;
	private ArrayList<CheckBox> alChkBoxMacros;
	private ArrayList<CheckBox> alChkBoxWSheets;
	private ArrayList<LineItem> _alLineItems;
	private String _videoUrl;

	ProgressScreenDialog _psDialog = null;
	CalculatorPopup cp = null;
	/**
	 * Column counts that divide the width left beside the tree: 4 for pick-list rows, 6 for the
	 * saved-items header and rows.
	 */
	int CON_COLUMNS = 4;
	int SAVED_ITEM_COLUMNS = 6;
	/**
	 * Parallel lists: entry j of each belongs to the same input row, and that index is used to
	 * cross-tag the fields and register them with the custom keyboards.
	 */
	private ArrayList<EditText> _alEdtCalc = new ArrayList<EditText>();
	private ArrayList<EditText> _alEdtQty = new ArrayList<EditText>();
	private ArrayList<EditText> _alNote = new ArrayList<EditText>();
	/**
	 * Set by the copy button when any saved item is checked; handleEvent then asks to paste into
	 * the tapped node instead of just switching area.
	 */
	private boolean _isCopySelected = false;
	private int _lastOrientation;

	/**
	 * Visibility applied to each row's note-macro button, decided in onResume by whether any note
	 * macros exist; rows built earlier keep the value they got.
	 */
	private int _ntMcrBtnVisibility;

	// searches once more than two characters are typed, clears the list when emptied
	private TextWatcher EditText_Watcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			String searchText = _etSrchItems.getText().toString();
			// One or two characters leave the current results alone: "ab" does nothing, "abc"
			// searches, and an emptied box clears the table and the count.
			if (searchText.length() > 2) {
				showSearchItems(searchText);
			} else if (StringUtil.isEmpty(searchText)) {
				_tl3.removeAllViews();
				showItemCount(0);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	/**
	 * Alternates the row backgrounds of the saved list; flipped by buildSavedItemsList and
	 * setTableRowBackground.
	 */
	private boolean isEven = true;

	/**
	 * Creates the list on first use so callers never get null; the instance is then kept and
	 * cleared rather than replaced.
	 */
	public ArrayList<CheckBox> checkBoxes() {
		if (alCheckBoxes == null) {
			alCheckBoxes = new ArrayList<CheckBox>();
		}
		return alCheckBoxes;
	}

	/**
	 * Same lazy creation as checkBoxes(); buildSavedItemsList stores this instance back into
	 * alTableRow.
	 */
	ArrayList<TableRow> tableRows() {
		if (alTableRow == null) {
			alTableRow = new ArrayList<TableRow>();
		}
		return alTableRow;
	}

	ArrayList<TableRow> tableRowsWSheets() {
		if (alTableRowWsheet == null) {
			alTableRowWsheet = new ArrayList<TableRow>();
		}
		return alTableRowWsheet;
	}

	/**
	 * Lazily created list of input rows; see the field comment on alTableRowDataInput for how its
	 * order is kept.
	 */
	ArrayList<TableRow> tableRowsItemsInput() {
		if (alTableRowDataInput == null) {
			alTableRowDataInput = new ArrayList<TableRow>();

		}
		return alTableRowDataInput;
	}

	/**
	 * Builds one tree entry; level is its depth, 0 for the loss, 1 for a level, 2 for an area.
	 */
	NodeInfo getNode(int level, String id, String caption) {
		return new NodeInfo(level, id, caption);
	}

	/**
	 * Uses the item's own id and name as the entry's id and caption.
	 */
	NodeInfo getNode(int level, IDryItem item) {
		return getNode(level, item.Id(), item.Name());
	}

	public ArrayList<TextView> textViews() {
		if (alTextView == null) {
			alTextView = new ArrayList<TextView>();
		}
		return alTextView;
	}

	/**
	 * Inflates the layout, creates the four custom keyboards, forces landscape, finds every
	 * control, wires all tab and action buttons, builds the tree and shows the video button only
	 * when a link was found.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_selectedNodeId = "";
		// A failed lookup is ignored; _videoUrl then stays null and the video button remains
		// hidden.
		try {
			_videoUrl = GenericDAO.getVideoLink("MOD_LINEITEM");
		} catch (Exception e) {

		}

		_rootView = inflater.inflate(R.layout.worksheetmain1, container, false);
		UIUtils.setActivityBackground(getActivity());

		KeyboardView mKeyboardView = (KeyboardView) _rootView
				.findViewById(R.id.keyboardview);
		// Both text keyboards use the same key layout but are bound to different KeyboardViews,
		// one for saved-item rows and one for pick-list rows.
		mCustomKeyboard = new WorksheetCustomKeyBoard(getActivity(),
				R.id.keyboardview, R.xml.hexkbd, mKeyboardView);

		KeyboardView mKeyboardViewWs = (KeyboardView) _rootView
				.findViewById(R.id.keyboardviewws);
		mCustomKeyboardWs = new WorksheetCustomKeyBoard(getActivity(),
				R.id.keyboardviewws, R.xml.hexkbd, mKeyboardViewWs);

		// The numeric keyboards likewise share a layout and differ only in the KeyboardView they
		// drive.
		KeyboardView mpadKeyboardView = (KeyboardView) _rootView
				.findViewById(R.id.keyboardviewnumeric);
		mCustomNumericKeyboard = new WorksheetNumericKeyboard(getActivity(),
				R.id.keyboardviewnumeric, R.xml.numericbd, mpadKeyboardView);

		KeyboardView mpadKeyboardViewWs = (KeyboardView) _rootView
				.findViewById(R.id.keyboardviewwsnumeric);
		mCustomNumericKeyboardWs = new WorksheetNumericKeyboard(getActivity(),
				R.id.keyboardviewwsnumeric, R.xml.numericbd, mpadKeyboardViewWs);

		dm = new DisplayMetrics();
		_spinDetails = (Spinner) _rootView.findViewById(R.id.spinnerdetails);
		// Landscape is requested before the display metrics are read; dm.widthPixels is later used
		// to size every row's columns.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		_lastOrientation = getActivity().getRequestedOrientation();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Stores this tab's index under QUICKMENUINDEX; onResume writes it again.
		Utils.setKeyValue("QUICKMENUINDEX",
				String.valueOf(CachedInfo._areaItemTabActivity));
		LayoutInflater layoutInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Looks up the search button and keeps it in _btnSearchItems before any listener refers to
		// it.
		SearchItemsControl();
		layoutInflater.inflate(R.layout.overflow_layout, null, false);
		_cbSelectAll = (CheckBox) _rootView.findViewById(R.id.CbSelectAll);
		_cbSelectAll.setOnCheckedChangeListener(this);

		_tvDetails = (TextView) _rootView.findViewById(R.id.TxtDetails);
		_tvWkSheet = (TextView) _rootView.findViewById(R.id.TxtWorkSheet);
		_lnrAlertMsg = (LinearLayout) _rootView.findViewById(R.id.LnAlertMsg);
		_lnrLayout = (LinearLayout) _rootView.findViewById(R.id.LnRightParent);

		lnSavedItems = (LinearLayout) _rootView
				.findViewById(R.id.LnLayoutSavedItems);

		_tl3 = (LinearLayout) _rootView
				.findViewById(R.id.tablayuoutdehulistrecs);

		_btnDownload = (Button) _rootView.findViewById(R.id.BtnDownload);
		_btnSave = (Button) _rootView.findViewById(R.id.ButtonWorkSave1);
		_btnSearchSave = (Button) _rootView.findViewById(R.id.ButtonWorkSave2);
		_btnEditSItems = (Button) _rootView
				.findViewById(R.id.BtnEditSavedItems);
		_btnRemove = (Button) _rootView.findViewById(R.id.BtnRemoveSavedItems);

		_lnrWkSheet = (LinearLayout) _rootView.findViewById(R.id.lnrworkSheet);

		_lnrSavedItems = (LinearLayout) _rootView
				.findViewById(R.id.saveditemsworkSheet);
		_lnrWkSheet.setVisibility(View.GONE);

		_btnWkSheets = (Button) _rootView.findViewById(R.id.ButtonWorksheets);
		_btnSavedItems = (Button) _rootView
				.findViewById(R.id.ButtonSavedItems);
		_spinWorkSheet = (Spinner) _rootView.findViewById(R.id.Spinnerwsheet);

		_btnMacros = (Button) _rootView.findViewById(R.id.ButtonMacroItems);
		_btnCategory = (Button) _rootView
				.findViewById(R.id.ButtonCategoryItems);
		_etSrchItems = (EditText) _rootView.findViewById(R.id.etSearchItems);
		_etSrchItems.addTextChangedListener(EditText_Watcher);

		_tvItemCount = (TextView) _rootView.findViewById(R.id.TextViewCount2);
		_tvSaveItemCount = (TextView) _rootView
				.findViewById(R.id.TextViewSaveCount2);

		cbMacro = (CheckBox) _rootView.findViewById(R.id.checkBox1);
		// Hides the tab buttons and the right panel and shows the alert message; callSavedItems
		// later reverses this.
		setChangeVisibility(View.GONE, View.VISIBLE);

		// Downloads master data for the current pick-list mode and records the module in
		// CachedInfo.lastMod; with _option 0 no branch runs. This fragment is passed as the
		// handler's owner and also implements postDownloadUiUpdate, which refills the spinner for
		// the current mode.
		_btnDownload.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCustomKeyboard.hideCustomKeyboard();
				mCustomKeyboardWs.hideCustomKeyboard();
				if (_option == DOWNLOADWKS) {
					CachedInfo.lastMod = CachedInfo.workMod;
					_downHandler = new DownloadTaskHandler(WorksheetActivity.this,
							WorksheetActivity.this, "Worksheets");
					_downHandler.execute("");
				} else if (_option == MACROS) {
					CachedInfo.lastMod = CachedInfo.macroMod;
					_downHandler = new DownloadTaskHandler(WorksheetActivity.this,
							WorksheetActivity.this, "Macros");
					_downHandler.execute("");
				} else if (_option == CATEGORY) {
					CachedInfo.lastMod = CachedInfo.macroMod;
					_downHandler = new DownloadTaskHandler(WorksheetActivity.this,
							WorksheetActivity.this, "Category");
					_downHandler.execute("");
				}
			}
		});
		try {

			// Marks each checked saved item inactive, touches the loss timestamp, reloads the
			// saved list directly on this thread, then refreshes the tab colour and the tree.
			_btnRemove.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					mCustomKeyboard.hideCustomKeyboard();
					mCustomKeyboardWs.hideCustomKeyboard();

					ArrayList<String> alRemoveLineItemIds = getSelectedLineItemIds();
					if (alRemoveLineItemIds != null
							&& alRemoveLineItemIds.size() != 0) {

						for (String removeLineItemId : alRemoveLineItemIds) {
							removeLineItems(removeLineItemId);
						}

						// Records a change on the loss stored under LOSSID.
						Utils.updateLossTimeStamp(Utils.getKeyValue("LOSSID"));

						// reloading data
						_alLineItems = GenericDAO.getLineItems(_areaGuid, true);
						lnSavedItems.removeAllViews();
						checkBoxes().clear();
						if (_alLineItems != null && _alLineItems.size() > 0) {
							buildSavedItemsList(lnSavedItems, _alLineItems);
							showSavedItemCount(_alLineItems.size());
						} else {
							showSavedItemCount(0);
						}

					} else {
						Utils.showToast(getActivity(), "None selected",
								Toast.LENGTH_LONG);
					}
					setTabImage();
					buildTreeNodeInfo();
				}
			});

			// Select-all for the macro pick list; each setChecked fires onCheckedChanged, which
			// inserts or removes that row's input row.
			cbMacro.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean isChecked) {
					ArrayList<CheckBox> items = checkBoxesMacros();
					if (items != null && !items.isEmpty()) {
						for (CheckBox cb : items) {
							cb.setChecked(isChecked);
						}
					}
				}
			});

			// Writes the input rows of all checked saved items; updateSavedLineItems returns false
			// when none is checked, and only on success is the list reloaded.
			_btnEditSItems.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mCustomKeyboard.hideCustomKeyboard();
					mCustomKeyboardWs.hideCustomKeyboard();
					boolean status = updateSavedLineItems();
					if (!status) {
						Utils.showSuccessMessage(getActivity(), "None selected");
					} else {
						doButtonSavedItemsFunc();
						Utils.showSuccessMessage(
								getActivity(),
								"Selected items has been updated successfully");
					}

				}
			});
			_trWkSheet = (TableRow) _rootView.findViewById(R.id.tableRowWk);

			if (_option != DOWNLOADWKS) {
				_trWkSheet.setVisibility(View.GONE);
			} else {
				_trWkSheet.setVisibility(View.GONE);
			}

		} catch (Throwable e) {
			e.printStackTrace();

		}

		// Macro tab: shows the dropdown row and the select-all box, tells the pick-list keyboard
		// the area and mode 2, then loads the rule names.
		_btnMacros.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomKeyboard.hideCustomKeyboard();
				mCustomKeyboardWs.hideCustomKeyboard();
				DropDownContainer().setVisibility(View.VISIBLE);
				cbMacro.setVisibility(View.VISIBLE);
				try {
					mCustomKeyboardWs.setAreaId(_areaGuid);
					mCustomKeyboardWs.setSelectedItem(2);
					_trWkSheet.setVisibility(View.GONE);
					loadMacroItems();
					CachedInfo.lastMod = CachedInfo.macroMod;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Category tab: like the macro tab but hides and unchecks the select-all box before
		// loading categories.
		_btnCategory.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomKeyboard.hideCustomKeyboard();
				mCustomKeyboardWs.hideCustomKeyboard();
				DropDownContainer().setVisibility(View.VISIBLE);
				cbMacro.setVisibility(View.GONE);
				cbMacro.setChecked(false);
				try {
					mCustomKeyboardWs.setAreaId(_areaGuid);
					mCustomKeyboardWs.setSelectedItem(2);
					_trWkSheet.setVisibility(View.GONE);

					loadCategoryItems();
					CachedInfo.lastMod = CachedInfo.lItemCat;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Search tab: resets the count and table, hides the dropdown row and shows the search row;
		// the text watcher does the actual search.
		SearchItemsControl().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCustomKeyboard.hideCustomKeyboard();
				mCustomKeyboardWs.hideCustomKeyboard();
				showItemCount(0);
				cbMacro.setVisibility(View.GONE);
				cbMacro.setChecked(false);
				try {
					changeButtonState(SearchItemsControl());
					_etSrchItems.setText("");
					_tl3.removeAllViews();
					// Cached item lists are dropped; showSearchItems refills _alWkItems from the
					// typed text.
					_alWsDet = null;
					_alWkItems = null;
					_alRuleItems = null;
					_alLiCatItems = null;
					mCustomKeyboardWs.setAreaId(_areaGuid);
					mCustomKeyboardWs.setSelectedItem(2);
					DropDownContainer().setVisibility(View.GONE);
					_trWkSheet.setVisibility(View.VISIBLE);
					_lnrWkSheet.setVisibility(View.VISIBLE);
					_lnrSavedItems.setVisibility(View.GONE);
					_btnSave.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		_btnWkSheets.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomKeyboard.hideCustomKeyboard();
				mCustomKeyboardWs.hideCustomKeyboard();
				DropDownContainer().setVisibility(View.VISIBLE);
				cbMacro.setVisibility(View.GONE);
				cbMacro.setChecked(false);
				_trWkSheet.setVisibility(View.GONE);
				mCustomKeyboardWs.setAreaId(_areaGuid);
				mCustomKeyboardWs.setSelectedItem(2);
				loadWorkSheetItems();
				CachedInfo.lastMod = CachedInfo.workMod;
			}
		});

		// Saved-items tab: _option 0 and lastMod -1 mark the saved view, and both saved-row lists
		// are cleared before the async reload rebuilds them.
		_btnSavedItems.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomKeyboard.hideCustomKeyboard();
				mCustomKeyboardWs.hideCustomKeyboard();
				DropDownContainer().setVisibility(View.VISIBLE);
				mCustomKeyboard.setAreaId(_areaGuid);
				mCustomKeyboard.setSelectedItem(1);
				_option = 0;
				CachedInfo.lastMod = -1;
				checkBoxes().clear();
				tableRowsItemsInput().clear();
				_btnSave.setVisibility(View.GONE);
				doButtonSavedItemsFunc();
			}
		});

		// Both save buttons share saveItems, which works on whichever pick list _option names.
		_btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveItems();
			}
		});

		_btnSearchSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				saveItems();
			}
		});
		_imgHome = (ImageButton) _rootView.findViewById(R.id.BtnWSheetHome);
		// The host activity must be a QuickmenuTabActivity; the cast fails otherwise.
		_imgHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((QuickmenuTabActivity) getActivity()).goToHomeScreen();
			}
		});
		_btnAddNew = (Button) _rootView.findViewById(R.id.buttonAddNew1);
		_btnAddNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mCustomKeyboard.hideCustomKeyboard();
				mCustomKeyboardWs.hideCustomKeyboard();
				showAddItemDialog();
			}
		});
		buildTreeNodeInfo();
		_btnCopy = (Button) _rootView.findViewById(R.id.BtnCopySavedItems);
		// Copy only records whether any saved item is checked; the paste happens later, when
		// handleEvent sees _isCopySelected and the user confirms through GenericAlertDialog, whose
		// OK ends in doActionOnOk.
		_btnCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				_isCopySelected = false;
				CachedInfo.lastMod = -1;
				mCustomKeyboard.hideCustomKeyboard();
				mCustomKeyboardWs.hideCustomKeyboard();
				for (CheckBox cb : checkBoxes()) {
					if (cb.isChecked()) {
						_isCopySelected = true;
						break;
					}
				}
				if (_isCopySelected) {
					Utils.showToast(getActivity(),
							"Please select an area where you wish to paste.");
				} else {
					Utils.showToast(getActivity(), "None selected");
				}
			}
		});
		btnVideo = (ImageButton) _rootView.findViewById(R.id.BtnVideo);
		btnVideo.setVisibility(View.GONE);
		btnVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				startVideo();
			}
		});
		// The button is shown only when a video link was found.
		if (StringUtil.isEmpty(_videoUrl)) {
			btnVideo.setVisibility(View.GONE);
		} else {
			btnVideo.setVisibility(View.VISIBLE);
		}
		return _rootView;
	}

	/**
	 * The save reads the checked boxes and their input rows, so it must run before the checks are
	 * cleared; afterwards the view switches to saved items and the tab colour and tree are
	 * refreshed.
	 */
	private void saveItems() {
		mCustomKeyboard.hideCustomKeyboard();
		mCustomKeyboardWs.hideCustomKeyboard();
		// Blocks repeat taps on the main buttons while the save runs synchronously.
		enableComponents(false);
		saveSelectedLineItems();
		enableComponents(true);
		_checkedPositions.clear();
		uncheckCheckBoxes();
		clearCheckdWItems();
		clearCheckdMItems();
		changeButtonState(_btnSavedItems);
		_btnSave.setVisibility(View.GONE);
		CachedInfo.lastMod = -1;
		doButtonSavedItemsFunc();
		setTabImage();
		buildTreeNodeInfo();
	}

	private void startVideo() {
		Utils.startVideViewer(getActivity(), _videoUrl);
	}

	/**
	 * Looks the row up on each call and keeps the latest result in _dropContainerControl.
	 */
	private TableRow DropDownContainer() {
		_dropContainerControl = (TableRow) _rootView
				.findViewById(R.id.trDropDownContainer);
		return _dropContainerControl;
	}

	private Button SearchItemsControl() {
		_btnSearchItems = (Button) _rootView.findViewById(R.id.ButtonSearchItems);
		return _btnSearchItems;
	}

	/**
	 * Searches line items by text and shows the matches as a worksheet-style pick list. Any
	 * earlier input rows, checkbox list and field lists are cleared first.
	 */
	protected void showSearchItems(String searchItems) {
		int i = 0;
		isSavedItems = false;
		isWorkSheetItems = true;
		// Worksheet mode makes saveSelectedLineItems and addNewRow read _alWkItems, which now
		// holds the search results.
		_option = DOWNLOADWKS;
		_tl3.removeAllViews();
		clearAllInputItems();
		clearCheckdWItems();
		alTableRowWsheet = tableRowsWSheets();
		alTableRowWsheet.clear();
		mCustomKeyboardWs.setAreaId(_areaGuid);
		mCustomKeyboardWs.setSelectedItem(2);
		_alEdtCalc.clear();
		_alEdtQty.clear();
		_alNote.clear();
		_alWkItems = GenericDAO.getSearchItems(searchItems);
		if (_alWkItems != null && !_alWkItems.isEmpty()) {

			try {
				
				showItemCount(_alWkItems.size());

			} catch (Exception e) {
				e.printStackTrace();
			}

			// i counts rows added and becomes each checkbox's tag, which addNewRow parses back to
			// an index into _alWkItems; null entries get no row and do not advance i.
			for (WorksheetItems searchItem : _alWkItems) {

				if (searchItem != null) {
					alTableRowWsheet.add(addWorkSheetItems(_tl3, searchItem, i,
							"WORKSHEET"));
					i++;
				}
			}
		}

	}

	/**
	 * Current mode, see the constants above; 0 is the saved-items view. It decides the branch
	 * taken by download, save, list building, ViewLoader and saveDataOnExit.
	 */
	int _option = 0;
	/**
	 * Only ever cleared in the shown code.
	 */
	private ArrayList<String> _checkedPositions = new ArrayList<String>();

	/**
	 * Rewrites the tab index, rebuilds the tree, reloads the note macros, and when saveDataOnExit
	 * set _shouldReload, repeats the saved-items tab steps once.
	 */
	@Override
	public void onResume() {

		super.onResume();
		Utils.setKeyValue("QUICKMENUINDEX",
				String.valueOf(CachedInfo._areaItemTabActivity));

		buildTreeNodeInfo();
		try {
			// Note macros fill the menu opened by each row's macro button; an empty or null result
			// hides those buttons on rows built afterwards.
			String[] value = GenericDAO.getNoteMacro("LOSS_LINOTE");
			noteMacro = value;

			if (value != null && value.length > 0)
				setNoteMacroBtnVisibility(View.VISIBLE);
			else
				setNoteMacroBtnVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (_shouldReload) {
			mCustomKeyboard.hideCustomKeyboard();
			mCustomKeyboardWs.hideCustomKeyboard();
			DropDownContainer().setVisibility(View.VISIBLE);
			mCustomKeyboard.setAreaId(_areaGuid);
			mCustomKeyboard.setSelectedItem(1);
			_option = 0;
			CachedInfo.lastMod = -1;
			checkBoxes().clear();
			tableRowsItemsInput().clear();
			_btnSave.setVisibility(View.GONE);
			doButtonSavedItemsFunc();
			_shouldReload = false;
		}
	}

	private void setNoteMacroBtnVisibility(int visible) {
		_ntMcrBtnVisibility = visible;
	}

	private int getNoteMacroBtnVisibility() {
		return _ntMcrBtnVisibility;
	}

	/**
	 * Dialog for entering a line item by hand into _areaGuid; the local newdlg hides the field of
	 * the same name.
	 */
	private void showAddItemDialog() {

		final Dialog newdlg = new Dialog(getActivity());
		newdlg.setContentView(R.layout.addnewworksheet);
		// Resizes the dialog when the soft keyboard opens.
		newdlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		newdlg.setTitle("Add New Item");
		Button btnCom = (Button) newdlg.findViewById(R.id.buttonFactorDetails);
		final EditText _et2, _et3, _et4, _et5, _et6, _et7;

		_et2 = (EditText) newdlg.findViewById(R.id.editText1);
		_et3 = (EditText) newdlg.findViewById(R.id.editText2);
		_et4 = (EditText) newdlg.findViewById(R.id.editText3);
		_et5 = (EditText) newdlg.findViewById(R.id.editTextCalc2);
		_et6 = (EditText) newdlg.findViewById(R.id.editTextQty2);
		_et7 = (EditText) newdlg.findViewById(R.id.editText6);
		final Spinner spAct = (Spinner) newdlg.findViewById(R.id.spinnerAct2);

		btnCom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mCustomKeyboard.hideCustomKeyboard();
				mCustomKeyboardWs.hideCustomKeyboard();
				try {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus may return null; the exception is caught and the dialog
					// still closes.
					imm.hideSoftInputFromWindow(newdlg
							.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				newdlg.dismiss();
				newdlg.cancel();
			}

		});
		// The quantity field accepts decimal numbers only.
		_et6.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		_et6.selectAll();
		// Also fills _alItemTypes, which getActivityCode reads when Apply is pressed.
		String[] itemTypes = getItemsType();

		ArrayAdapter<String> aAdapt = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item, itemTypes);
		spAct.setAdapter(aAdapt);
		aAdapt.setDropDownViewResource(R.layout.spinnerlayoutbackground);

		// Each touch dismisses any open calculator and opens a new CalculatorPopup bound to the
		// calculation and quantity fields; returning false lets the field handle the touch too.
		_et5.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (cp != null)
					cp.dismiss();
				cp = null;
				if (cp == null) {
					cp = new CalculatorPopup(WorksheetActivity.this,
							new StringBuilder(), _et5, _et6);
				}
				cp.show();
				return false;
			}
		});
		// Hides the soft keyboard whenever a text field of the dialog loses focus.
		_et2.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					try {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(_et2.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		});

		_et3.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (!hasFocus) {
					try {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(_et3.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		});

		_et7.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (!hasFocus) {
					try {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(_et7.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		});

		Button buttonApply = (Button) newdlg.findViewById(R.id.buttonApply);
		buttonApply.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				mCustomKeyboard.hideCustomKeyboard();
				mCustomKeyboardWs.hideCustomKeyboard();

				// Category and item are required; either missing stops the save with a toast.
				if (StringUtil.isEmpty(_et2.getText().toString())) {
					Utils.showToast(getActivity(), "Category is required");
					return;
				}
				if (StringUtil.isEmpty(_et3.getText().toString())) {
					Utils.showToast(getActivity(), "Item is required");
					return;
				}
				// Spinner position 0 is the "Activity" placeholder and yields an empty code.
				String cat = getActivityCode(spAct);
				enableComponents(false);
				// The current time in milliseconds is passed as the first id, a new GUID
				// identifies the row, "WORKSHEET" is its reference and the unit is left empty.
				GenericDAO.saveLineItems("" + Calendar
						.getInstance().getTimeInMillis(), _areaGuid, _et2
						.getText().toString(), _et3.getText().toString(),
						StringUtil.getGuid(), "WORKSHEET", cat, _et5.getText()
								.toString(), _et7.getText().toString(), _et6
								.getText().toString(), "");
				enableComponents(true);
				// Same clean-up as saveItems: clear checks, switch to the saved view and reload
				// it.
				_checkedPositions.clear();
				uncheckCheckBoxes();
				clearCheckdWItems();
				clearCheckdMItems();
				changeButtonState(_btnSavedItems);
				_btnSave.setVisibility(View.GONE);
				doButtonSavedItemsFunc();
				setTabImage();

				try {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(newdlg
							.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				newdlg.dismiss();
				newdlg.cancel();
			}
		});

		// Keeps the soft keyboard closed for the first field when the dialog opens.
		Utils.closeSoftKeyBoard(newdlg, _et2);
		newdlg.show();
	}

	/**
	 * Hands the flat node list to TreeViewUtils, which sets the tree's adapter; dynamicSubLevel is
	 * passed through unchanged.
	 */
	private void buildTreeViewNode(TreeViewList parent,
			ArrayList<NodeInfo> nodes, int dynamicSubLevel) {
		TreeViewUtils tvUtils = new TreeViewUtils(this, parent, nodes,
				dynamicSubLevel);
		tvUtils.setTreeViewAdapter();
	}

	/**
	 * Rebuilds the tree with the loss at depth 0, levels at 1 and areas at 2; any failure is
	 * printed and the tree keeps its previous contents.
	 */
	private void buildTreeNodeInfo() {
		treeView = (TreeViewList) _rootView.findViewById(R.id.treeViewLineItems);

		try {
			nodes = setStringValueEntry(0, 1, 2);
			buildTreeViewNode(treeView, nodes, 3);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unchecks the worksheet or macro pick list according to the flags; each uncheck fires
	 * onCheckedChanged, which removes the matching input row. Saved and category lists are not
	 * touched here.
	 */
	public void uncheckCheckBoxes() {

		if (isWorkSheetItems) {
			for (CheckBox cb : alChkBoxWSheets) {
				cb.setChecked(false);
			}
		} else if (isMacroItems) {
			for (CheckBox cb : alChkBoxMacros) {
				cb.setChecked(false);
			}
		}
	}

	/**
	 * Changes clickability only, not the enabled state; the search and category buttons are not
	 * included.
	 */
	private void enableComponents(boolean isEnable) {
		_btnDownload.setClickable(isEnable);
		_btnMacros.setClickable(isEnable);
		_btnRemove.setClickable(isEnable);
		_btnEditSItems.setClickable(isEnable);
		_btnSave.setClickable(isEnable);
		_btnSavedItems.setClickable(isEnable);
		_btnWkSheets.setClickable(isEnable);
		treeView.setClickable(isEnable);
		_spinDetails.setClickable(isEnable);
		_spinWorkSheet.setClickable(isEnable);

	}

	/**
	 * Category pick list: sets the header text, hides the detail label, shows the pick panel and
	 * save button, then fills the spinner from categories.
	 */
	private void loadCategoryItems() {

		clearCheckdMItems();
		_tvWkSheet.setText("Category");
		_tvDetails.setVisibility(View.INVISIBLE);
		_lnrWkSheet.setVisibility(View.VISIBLE);
		_lnrSavedItems.setVisibility(View.GONE);
		_btnSave.setVisibility(View.VISIBLE);
		changeButtonState(_btnCategory);
		// The literal 3 is the CATEGORY mode.
		_option = 3;
		try {
			populateWorksheetMasterSpinner();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Macro pick list: same panel changes as the category list, then fills the spinner from rule
	 * names.
	 */
	protected void loadMacroItems() {
		clearCheckdMItems();
		_tvWkSheet.setText("Macros");
		_tvDetails.setVisibility(View.INVISIBLE);
		_lnrWkSheet.setVisibility(View.VISIBLE);
		_lnrSavedItems.setVisibility(View.GONE);
		_btnSave.setVisibility(View.VISIBLE);
		changeButtonState(_btnMacros);
		_option = MACROS;
		try {
			populateWorksheetMasterSpinner();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Worksheet pick list: keeps the detail label visible because worksheets have a second spinner
	 * of details.
	 */
	protected void loadWorkSheetItems() {

		clearCheckdWItems();
		_tvWkSheet.setText("Worksheet");
		_tvDetails.setVisibility(View.VISIBLE);
		_lnrWkSheet.setVisibility(View.VISIBLE);
		_lnrSavedItems.setVisibility(View.GONE);
		_btnSave.setVisibility(View.VISIBLE);
		changeButtonState(_btnWkSheets);
		_option = DOWNLOADWKS;
		populateWorksheetMasterSpinner();

	}

	private void clearCheckdWItems() {
		checkBoxesWSheets().clear();
	}

	private void clearCheckdMItems() {
		checkBoxesMacros().clear();
	}

	/**
	 * Resets all five tab buttons to the normal look and then highlights the given one, so exactly
	 * one appears selected.
	 */
	protected void changeButtonState(Button btnSelected) {

		_btnMacros.setBackgroundResource(R.drawable.headerbtn);
		_btnMacros.setTextColor(Color.BLACK);
		_btnSavedItems.setBackgroundResource(R.drawable.headerbtn);
		_btnSavedItems.setTextColor(Color.BLACK);
		_btnWkSheets.setBackgroundResource(R.drawable.headerbtn);
		_btnWkSheets.setTextColor(Color.BLACK);
		_btnCategory.setBackgroundResource(R.drawable.headerbtn);
		_btnCategory.setTextColor(Color.BLACK);
		SearchItemsControl().setBackgroundResource(R.drawable.headerbtn);
		SearchItemsControl().setTextColor(Color.BLACK);
		btnSelected.setBackgroundResource(R.drawable.headerbtnonfocus);
		btnSelected.setTextColor(Color.WHITE);

	}

	/**
	 * Marks the row inactive and dirty instead of deleting it, with the GUID bound as a parameter;
	 * errors are swallowed so the caller goes on with the next id.
	 */
	protected void removeLineItems(String lineItemGuid) {
		DBHelper myDb = DBInitializer.getDbHelper();
		try {
			String sql = "UPDATE LINE_ITEM SET DIRTY=1,ACTIVE='0' WHERE GUID_TX=?";
			myDb.tryExecuteWithArgs(sql, lineItemGuid);
		} catch (Throwable e) {
		}
	}

	/**
	 * Builds the tree depth first. Example: a loss with level A (areas a1, a2) and level B (area
	 * b1) gives loss(0), A(1), a1(2), a2(2), B(1), b1(2). Null level or area lists add nothing.
	 */
	private ArrayList<NodeInfo> setStringValueEntry(int level1, int level2,
			int level3) {
		ArrayList<NodeInfo> nodes = new ArrayList<NodeInfo>();
		nodes.add(getNode(level1, GenericDAO.getLoss(
				Utils.getKeyValue("LOSSID"), "1")));

		ArrayList<DryLevel> levels = GenericDAO.getDryLevels(
				Utils.getKeyValue("LOSSID"), "1", true);
		if (levels != null) {
			for (DryLevel dryLevel : levels) {
				nodes.add(getNode(level2, dryLevel));
				ArrayList<DryArea> areas = GenericDAO.getDryAreasForMM(dryLevel
						.Id());
				if (areas != null) {
					for (DryArea dryArea : areas) {
						// Only fills _areaGuid when it is unset; an area already chosen is kept.
						if (_areaGuid == null) {
							_areaGuid = dryArea.get_guid_tx();
						}
						nodes.add(getNode(level3, dryArea));

					}
				}

			}
		}
		return nodes;
	}

	/**
	 * Fills the top spinner for the current mode; any other value, including 0, takes the category
	 * branch.
	 */
	private void populateWorksheetMasterSpinner() {

		if (_option == DOWNLOADWKS) {

			_spinDetails.setVisibility(View.VISIBLE);
			isSavedItems = false;
			showWorkSheetItems();
		} else if (_option == MACROS) {
			isSavedItems = false;
			_spinDetails.setVisibility(View.INVISIBLE);
			
			try {
				showMacroItems();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else{

			// All three list flags are cleared here, so onCheckedChanged treats the coming rows as
			// category rows.
			isSavedItems = false;
			isMacroItems = false;
			isWorkSheetItems = false;
			_spinDetails.setVisibility(View.INVISIBLE);
			try {
				showCategoryItems();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Tags the spinner "WorkSheet" for getAdapterValue, lists the worksheet masters and, on
	 * selection, loads that master's details into the detail spinner, whose own selection starts
	 * ViewLoader.
	 */
	private void showWorkSheetItems() {
		_spinWorkSheet.setTag("WorkSheet");
		alWmMst = getWorkSheetMaster();
		// No masters: a toast asks for a download and the spinner and table are emptied.
		if (alWmMst == null || alWmMst.size() == 0) {
			Toast.makeText(getActivity(),
					"Worksheets not found! Tap on Download Button",
					Toast.LENGTH_LONG).show();
			String[] noStringValue = new String[0];
			wsheetadap = new ArrayAdapter<String>(getActivity(),
					R.layout.spinnerlayout, noStringValue);
			wsheetadap
					.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			_spinWorkSheet.setAdapter(wsheetadap);
			_tl3.removeAllViews();
		} else {

			wsheetadap = new ArrayAdapter<String>(getActivity(),
					R.layout.spinnerlayout, getAdapterValue(_spinWorkSheet));
			wsheetadap
					.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			_spinWorkSheet.setAdapter(wsheetadap);
			_spinWorkSheet.setSelection(0);

			_spinWorkSheet
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							// getWorkSheetMaster returns the cached list, so position matches the
							// labels built from it.
							WorksheetMaster wk = getWorkSheetMaster().get(
									position);
							// "1" is passed through to GenericDAO.getWorksheetDetail together with
							// the master id.
							_alWsDet = getWorkSheetDetail(
									wk.get_workSheetIdNb(), "1");
							if (_alWsDet == null || _alWsDet.size() == 0) {
								_tl3.removeAllViews();
								populateWorksheetDetailSpinner(_alWsDet);

							}_checkedPositions.clear();
							populateWorksheetDetailSpinner(_alWsDet);
					
						 }

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

		}
	}

	/**
	 * Tags the spinner "Category" and lists categories; choosing one runs ViewLoader with that
	 * position, which loads the category's items into _alLiCatItems.
	 */
	private void showCategoryItems() {
		_spinWorkSheet.setTag("Category");
		_alLiCat = GenericDAO.getLiCatgories();
		if (_alLiCat == null || _alLiCat.size() == 0) {
			String[] noStringValue = new String[0];
			ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.spinnerlayout, noStringValue);
			emptyAdapter.notifyDataSetChanged();
			_spinWorkSheet.setAdapter(emptyAdapter);
			_spinDetails.setVisibility(View.GONE);
			_tl3.removeAllViews();
		} else {
			int size = _alLiCat.size();

			spindetails = new String[size];
			for (int i = 0; i < size; i++) {
				LineItemCategory category = _alLiCat.get(i);
				// Label is description then code in brackets, e.g. "Drywall" with code "DRY" shows
				// "Drywall (DRY)".
				spindetails[i] = category.getCatDesc() + " ("
						+ category.getCatCd() + ")";
			}

			detailadap = new ArrayAdapter<String>(getActivity(),
					R.layout.spinnerlayout, spindetails);
			detailadap.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			_spinWorkSheet.setAdapter(detailadap);
			// Restores the index cached in CachedInfo._lastSelectedWorksheetDetalisIndex.
			_spinWorkSheet.setSelection(CachedInfo._lastSelectedWorksheetDetalisIndex);

			_spinWorkSheet
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							// Runs the load off the UI thread; ViewLoader reads _option to know
							// which list position refers to.
							new ViewLoader(WorksheetActivity.this, position)
									.execute("");
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		}

	}

	/**
	 * Tags the spinner "Macro" and lists rule names; choosing one runs ViewLoader, which loads
	 * that rule's items into _alRuleItems.
	 */
	private void showMacroItems() {
		_spinWorkSheet.setTag("Macro");

		_alRuleName = GenericDAO.getRuleName();
		if (_alRuleName == null || _alRuleName.size() == 0) {
			String[] noStringValue = new String[0];
			ArrayAdapter<String> emptyAdapter = new ArrayAdapter<String>(getActivity(),
					R.layout.spinnerlayout, noStringValue);
			emptyAdapter.notifyDataSetChanged();
			_spinWorkSheet.setAdapter(emptyAdapter);
			_spinDetails.setVisibility(View.GONE);
			_tl3.removeAllViews();
		} else {
			int size = _alRuleName.size();

			spindetails = new String[size];
			for (int i = 0; i < size; i++) {
				RuleName rule = _alRuleName.get(i);
				spindetails[i] = rule.get_ruleIdName();
			}

			detailadap = new ArrayAdapter<String>(getActivity(),
					R.layout.spinnerlayout, spindetails);
			detailadap.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			_spinWorkSheet.setAdapter(detailadap);
			_spinWorkSheet.setSelection(CachedInfo._lastSelectedWorksheetDetalisIndex);

			_spinWorkSheet
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							new ViewLoader(WorksheetActivity.this, position)
									.execute("");
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

		}

	}

	/**
	 * Fills the detail spinner for the chosen worksheet master; each selection starts ViewLoader
	 * with the same list so the position indexes the right details.
	 */
	private void populateWorksheetDetailSpinner(final ArrayList<WorksheetDetails> alWsheetDetail) {
		if (alWsheetDetail == null || alWsheetDetail.size() == 0) {
			// With no details a single "None found" entry is shown and no listener is attached.
			spindetails = new String[1];
			spindetails[0] = "None found";
			detailadap = new ArrayAdapter<String>(getActivity(),
					R.layout.spinnerlayout, spindetails);
			detailadap.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			_spinDetails.setAdapter(detailadap);

		} else {
			int size = alWsheetDetail.size();

			spindetails = new String[size];
			for (int i = 0; i < size; i++) {
				WorksheetDetails wbDet = alWsheetDetail.get(i);
				spindetails[i] = wbDet.get_wkSheetDetNm();
			}

			detailadap = new ArrayAdapter<String>(getActivity(),
					R.layout.spinnerlayout, spindetails);
			detailadap.setDropDownViewResource(R.layout.spinnerlayoutbackground);
			_spinDetails.setAdapter(detailadap);
			_spinDetails.setSelection(CachedInfo._lastSelectedWorksheetDetalisIndex);

			_spinDetails
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {

							new ViewLoader(WorksheetActivity.this, position,alWsheetDetail)
									.execute("");

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});

		}

	}

	private String getNodeCaption() {
		return _caption;
	}

	/**
	 * Stores the tapped node's caption for Message(). After a worksheet or macro session, or when
	 * no copy is pending, the saved items are shown; woSmartMod does nothing; with a pending copy
	 * the paste confirmation opens instead, falling back to the saved list if the dialog throws.
	 */
	public void handleEvent(String nodeCaption) {
		_caption = nodeCaption;
		if (CachedInfo.lastMod == CachedInfo.workMod) {
			callSavedItems();
		} else if (CachedInfo.lastMod == CachedInfo.macroMod) {
			callSavedItems();
		} else if (CachedInfo.lastMod == CachedInfo.woSmartMod) {
			// do nothing.
		} else {
			if (_isCopySelected) {
				GenericAlertDialog gad = new GenericAlertDialog(getActivity(),
						this);
				try {
					gad.show();
					return;
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			callSavedItems();
		}
	}

	/**
	 * Copies each checked saved item into _areaGuid as a new row with a new GUID, taking activity,
	 * calculation, quantity and notes from its input row. It relies on checkBoxes() and
	 * tableRowsItemsInput() having the same order, which addSavedItemsRow guarantees.
	 */
	private void pasteSelectedItems() {
		int idx = 0;
		boolean isDataSaved = false;
		for (CheckBox cb : checkBoxes()) {
			if (cb.isChecked()) {
				LineItem lineItem = GenericDAO.getLineItem(cb.getTag()
						.toString());
				// idx counts every box, checked or not, so it stays equal to the input-row index.
				TableRow trAddRwLiItem = tableRowsItemsInput().get(idx);
				if (trAddRwLiItem != null) {
					trAddRwLiItem.setVisibility(View.VISIBLE);

					Spinner s1 = (Spinner) trAddRwLiItem.getChildAt(0);
					String activityCode = getActivityCode(s1);
					EditText etCalc = (EditText) trAddRwLiItem.getChildAt(1);
					// When _areaGuid is a dry area the calculation is kept and the quantity comes
					// from Utils.getQuantity; otherwise the calculation is saved empty and the
					// typed quantity is used as is.
					DryArea area = GenericDAO.getDryArea(_areaGuid, "1");
					String calc = "";
					if (area != null)
						calc = etCalc.getText().toString();
					EditText etQty = (EditText) trAddRwLiItem.getChildAt(2);
					String qty = "";
					if(area!= null)
						qty = Utils.getQuantity(_areaGuid, calc,etQty.getText().toString());
					else
						qty=etQty.getText().toString();
					TextView tvUnit = (TextView) trAddRwLiItem.getChildAt(3);
					String unit = StringUtil.toString(tvUnit.getText()
							.toString());
					EditText etNote = (EditText) trAddRwLiItem.getChildAt(4);
					String note = etNote.getText().toString();
					// Category, item and reference come from the source line item; the unit comes
					// from the input row's text.
					GenericDAO.saveLineItems("", _areaGuid,
							lineItem.get_cat_cd(), lineItem.get_item_cd(),
							StringUtil.getGuid(),
							StringUtil.toString(lineItem.get_item_ref_cd()),
							activityCode, calc, note, qty, unit);

				}
				isDataSaved = true;
			}
			idx++;
		}
		if (isDataSaved) {
			setTabImage();
			buildTreeNodeInfo();

		}
	}

	/**
	 * Saves every checked pick-list item into _areaGuid. The box's position gives the item in the
	 * mode's list, while its input row is found by tag, because input rows are appended in the
	 * order boxes were checked. Example: checking rows 5 then 2 gives input rows tagged "5" and
	 * "2", so box "2" finds its row at index 1.
	 */
	public void saveSelectedLineItems() {

		int idx = 0;
		WorksheetItems item = null;
		RuleItems ruleItem = null;
		LineItemCategoryItems catItem = null;
		int cnt2 = 0;

		if (_option == DOWNLOADWKS) {
			for (CheckBox cb : checkBoxesWSheets()) {
				if (cb.isChecked()) {
					// idx counts all boxes, so it matches the item's index in _alWkItems.
					item = _alWkItems.get(idx);
					cnt2 = 0;
					// addNewRow copies the checkbox tag onto its input row, which is what this
					// search matches.
					for (int i = 0, len = tableRowsItemsInput().size(); i < len; i++) {
						TableRow tr = tableRowsItemsInput().get(i);
						if (tr.getTag().equals(cb.getTag())) {
							break;
						}
						cnt2++;
					}
					TableRow trAddRwLiItem = tableRowsItemsInput().get(cnt2);
					if (trAddRwLiItem != null) {
						trAddRwLiItem.setVisibility(View.VISIBLE);
						int countItem = 0;
						Spinner s1 = (Spinner) trAddRwLiItem
								.getChildAt(countItem);
						String activityCode = getActivityCode(s1);
						EditText etCalc = (EditText) trAddRwLiItem
								.getChildAt(1);
						String calc = etCalc.getText().toString();
						EditText etQty = (EditText) trAddRwLiItem.getChildAt(2);
						String qty = etQty.getText().toString();
						TextView tvUnit = (TextView) trAddRwLiItem
								.getChildAt(3);
						String unit = StringUtil.toString(tvUnit.getText()
								.toString());
						EditText etNote = (EditText) trAddRwLiItem
								.getChildAt(4);
						String note = etNote.getText().toString();
						// Items without a reference are saved with "WORKSHEET".
						String ruleIdNb = StringUtil
								.toString(item.get_itemRef());
						if (StringUtil.isEmpty(ruleIdNb)) {
							ruleIdNb = "WORKSHEET";
						}
						GenericDAO.saveLineItems(item.get_wkSheetDetIdNb(),
								_areaGuid, item.get_catCd(), item.get_itemCd(),
								StringUtil.getGuid(), ruleIdNb, activityCode,
								calc, note, qty, unit);
					}

				}
				idx++;
			}
		} else if (_option == MACROS) {
			for (CheckBox cb : checkBoxesMacros()) {
				if (cb.isChecked()) {
					ruleItem = _alRuleItems.get(idx);
					cnt2 = 0;
					for (int i = 0, len = tableRowsItemsInput().size(); i < len; i++) {
						TableRow tr = tableRowsItemsInput().get(i);
						if (tr.getTag().equals(cb.getTag())) {
							break;
						}
						cnt2++;
					}

					TableRow trAddRwLiItem = tableRowsItemsInput().get(cnt2);
					if (trAddRwLiItem != null) {
						trAddRwLiItem.setVisibility(View.VISIBLE);
						int countItem = 0;
						Spinner s1 = (Spinner) trAddRwLiItem
								.getChildAt(countItem);
						String activityCode = getActivityCode(s1);

						EditText etCalc = (EditText) trAddRwLiItem
								.getChildAt(1);
						String calc = etCalc.getText().toString();
						EditText etQty = (EditText) trAddRwLiItem.getChildAt(2);
						String qty = etQty.getText().toString();
						TextView tvUnit = (TextView) trAddRwLiItem
								.getChildAt(3);
						String unit = StringUtil.toString(tvUnit.getText()
								.toString());
						EditText etNote = (EditText) trAddRwLiItem
								.getChildAt(4);
						String note = etNote.getText().toString();
						// Macro items save the rule id first and "RULEMACRO" as the reference.
						GenericDAO.saveLineItems(ruleItem.get_ruleIdNb(),
								_areaGuid, ruleItem.get_catCode(), ruleItem
										.get_itemCode(), StringUtil.getGuid(),
								"RULEMACRO", activityCode, calc, note, qty,
								unit);

					}

				}
				idx++;
			}
		} else {
			// Category rows also register their boxes in checkBoxesMacros(), so this loop walks
			// that list against _alLiCatItems.
			for (CheckBox cb : checkBoxesMacros()) {
				if (cb.isChecked()) {
					catItem = _alLiCatItems.get(idx);
					cnt2 = 0;
					for (int i = 0, len = tableRowsItemsInput().size(); i < len; i++) {
						TableRow tr = tableRowsItemsInput().get(i);
						if (tr.getTag().equals(cb.getTag())) {
							break;
						}
						cnt2++;
					}
					TableRow trAddRwLiItem = tableRowsItemsInput().get(cnt2);
					if (trAddRwLiItem != null) {
						trAddRwLiItem.setVisibility(View.VISIBLE);
						int countItem = 0;
						Spinner s1 = (Spinner) trAddRwLiItem
								.getChildAt(countItem);
						String activityCode = getActivityCode(s1);
						EditText etCalc = (EditText) trAddRwLiItem
								.getChildAt(1);
						String calc = etCalc.getText().toString();
						EditText etQty = (EditText) trAddRwLiItem.getChildAt(2);
						String qty = etQty.getText().toString();
						TextView tvUnit = (TextView) trAddRwLiItem
								.getChildAt(3);
						String unit = StringUtil.toString(tvUnit.getText()
								.toString());
						EditText etNote = (EditText) trAddRwLiItem
								.getChildAt(4);
						String note = etNote.getText().toString();

						// Category items use "0" as the first id and "CATEGORY" as the reference.
						GenericDAO.saveLineItems("0", _areaGuid,
								catItem.getCatCd(), catItem.getItemCd(),
								StringUtil.getGuid(), "CATEGORY", activityCode,
								calc, note, qty, unit);

					}

				}
				idx++;
			}

		}
		// Shown after the loops whether or not any box was checked.
		Utils.showSuccessMessage(getActivity(),
				"Selected items has saved successfully");
	}

	/**
	 * Maps a spinner position to an activity code, offset by the "Activity" placeholder: position
	 * 3 gives the code of _alItemTypes entry 2, position 0 gives "". A null spinner or list also
	 * yields "" because the exception is swallowed.
	 */
	private String getActivityCode(Spinner s1) {
		String activity = "";
		try {
			if (s1.getSelectedItemPosition() > 0)
				activity = _alItemTypes.get(s1.getSelectedItemPosition() - 1)
						.get_actCd();
		} catch (Exception e) {
		}
		return activity;
	}

	/**
	 * Rebuilds the pick list for the current mode; _option 0 falls to the category branch.
	 */
	public void showNewList() {
		if (_option == DOWNLOADWKS) {
			showNewWorkSheetList();
		} else if (_option == MACROS) {
			showNewMacroList();
		} else {
			showNewCategoryList();
		}
	}

	/**
	 * Clears the table and rebuilds it; build errors are swallowed and leave a partly filled or
	 * empty table.
	 */
	private void showNewMacroList() {

		_tl3.removeAllViews();
		try {
			buildMacroItemList();
		} catch (Throwable e) {
		}
	}

	private void showNewCategoryList() {
		_tl3.removeAllViews();
		try {
			buildCategoryItemList();
		} catch (Throwable e) {
		}
	}

	private void showNewWorkSheetList() {
		_tl3.removeAllViews();
		try {
			buildWorkSheetItemList();

		} catch (Throwable e) {
		}
	}

	/**
	 * Category rows leave all three flags false, so onCheckedChanged uses checkBoxesMacros() and
	 * addNewRow reads units from _alLiCatItems.
	 */
	private void buildCategoryItemList() {
		clearAllInputItems();
		int i = 0;
		// The argument is ignored; all three flags are cleared.
		currentItemState(false);
		setLayoutParamsForWorkSheetItemsHeader();
		checkBoxesMacros().clear();
		_alEdtCalc.clear();
		_alEdtQty.clear();
		_alNote.clear();
		Iterator<LineItemCategoryItems> iterator = _alLiCatItems.iterator();
		while (iterator.hasNext()) {
			LineItemCategoryItems catItem = iterator.next();
			tableRowsWSheets().add(
					addCategoryItems(_tl3, catItem, i, "CATEGORY"));
			i++;
		}
	}

	/**
	 * Builds the macro pick list from _alRuleItems with the macro flag set, so checks and units
	 * use the rule lists.
	 */
	private void buildMacroItemList() {
		clearAllInputItems();
		int i = 0;
		currentItemState(false);
		isMacroItems = true;

		setLayoutParamsForWorkSheetItemsHeader();
		checkBoxesMacros().clear();
		_alEdtCalc.clear();
		_alEdtQty.clear();
		_alNote.clear();
		// A fresh list is created on each build.
		alCbMacro = new ArrayList<CheckBox>();
		Iterator<RuleItems> iterator = _alRuleItems.iterator();
		while (iterator.hasNext()) {
			RuleItems ruleItems = iterator.next();
			tableRowsWSheets().add(addRuleItems(_tl3, ruleItems, i,"RULEMACRO"));
			i++;
		}
	}

	/**
	 * Clears all three list flags; the parameter has no effect.
	 */
	private void currentItemState(boolean isCurrent) {
		isMacroItems = false;
		isSavedItems = false;
		isWorkSheetItems = false;
	}

	/**
	 * Builds the worksheet pick list from _alWkItems with the worksheet flag set, then wires the
	 * field lists to the pick-list keyboards.
	 */
	private void buildWorkSheetItemList() {
		clearAllInputItems();
		int i = 0;
		currentItemState(false);
		isWorkSheetItems = true;
		setLayoutParamsForWorkSheetItemsHeader();
		checkBoxesWSheets().clear();
		alTableRowWsheet = tableRowsWSheets();
		_alEdtCalc.clear();
		_alEdtQty.clear();
		_alNote.clear();
		Iterator<WorksheetItems> iterator = _alWkItems.iterator();
		while (iterator.hasNext()) {
			WorksheetItems worksheetItem = iterator.next();
			alTableRowWsheet.add(addWorkSheetItems(_tl3, worksheetItem, i, "WORKSHEET"));
			i++;

		}
		// Each calculation field is tagged with its quantity field and the reverse, both are
		// registered with the pick-list keyboards in mode 2, and each note field is tagged with
		// its calculation field so onFocusChange can reach it.
		int j = 0;
		for (EditText editText : _alEdtCalc) {
			editText.setTag(_alEdtQty.get(j));
			mCustomKeyboardWs
					.registerEditText(editText);
			_alEdtQty.get(j).setTag(editText);
			mCustomNumericKeyboardWs.registerEditText(_alEdtQty
					.get(j), 2);

			_alNote.get(j).setOnFocusChangeListener(this);
			_alNote.get(j).setTag(editText);
			j++;
		}

	}

	private void clearAllInputItems() {
		tableRowsItemsInput().clear();
	}

	/**
	 * Rebuilds the saved-items list: clears the row, checkbox and input lists, sizes the header,
	 * adds one pair of rows per line item and registers the new fields with the saved-item
	 * keyboards.
	 */
	private void buildSavedItemsList(LinearLayout l4,
			ArrayList<LineItem> alLineItems) {
		alTableRow = tableRows();
		currentItemState(false);
		isSavedItems = true;
		checkBoxes().clear();
		ArrayList<CheckBox> al = checkBoxes();
		int alSize = al.size();
		for (int k = 0; k < alSize; k++) {
			CheckBox cb = al.get(k);
			cb.setChecked(false);
			al.remove(k);

		}
		alTableRow.clear();
		tableRowsItemsInput().clear();
		setLayoutParamsForSavedItemsHeader();
		_alEdtCalc.clear();
		_alEdtQty.clear();
		_alNote.clear();

		Iterator<LineItem> iterator = alLineItems.iterator();
		while (iterator.hasNext()) {
			LineItem li = iterator.next();
			if (isEven) {
				isEven = false;
			} else {
				isEven = true;
			}
			// Each call also appends one input row and one checkbox, keeping their indices
			// aligned.
			alTableRow.add(addSavedItemsRow(l4, li));
		}
		// Same cross-tagging as the worksheet list, but with the saved-item keyboards and numeric
		// mode 1.
		int j = 0;
		for (EditText editText : _alEdtCalc) {
			editText.setTag(_alEdtQty.get(j));
			mCustomKeyboard.registerEditText(editText);
			_alEdtQty.get(j).setTag(editText);
			mCustomNumericKeyboard.registerEditText(_alEdtQty.get(j), 1);
			_alNote.get(j).setOnFocusChangeListener(this);
			_alNote.get(j).setTag(editText);
			j++;
		}
	}

	/**
	 * Only the gravity of the header's table is changed.
	 */
	private void setLayoutParamsForWorkSheetItemsHeader() {
		int windowWidth = dm.widthPixels;
		int treeWidth = treeView.getWidth();
		TableRow con = (TableRow) _rootView.findViewById(R.id.tabwoitemheader);
		TableLayout tb = (TableLayout)con.getParent();
		tb.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	}

	/**
	 * Gives each header cell one sixth of the width left beside the tree: a 1280 px window and a
	 * 400 px tree give 880 / 6 = 146 px per cell.
	 */
	private void setLayoutParamsForSavedItemsHeader() {
		int windowWidth = dm.widthPixels;
		int treeWidth = treeView.getWidth();
		int w = windowWidth - treeWidth;
		TableRow con = (TableRow) _rootView
				.findViewById(R.id.tabrowdehulisthdr);
		for (int i = 0; i < con.getChildCount(); i++) {
			(con.getChildAt(i)).setLayoutParams(new TableRow.LayoutParams(w
					/ SAVED_ITEM_COLUMNS, TableRow.LayoutParams.WRAP_CONTENT));
		}

	}

	/**
	 * Adds one macro row: checkbox, code text and description, all sized from the width beside the
	 * tree. The checkbox goes into checkBoxesMacros() and reports to this fragment's click and
	 * check listeners.
	 */
	public TableRow addRuleItems(LinearLayout l4, RuleItems ruleItem,
			int check, String fieldName) {
		int windowWidth = dm.widthPixels;
		int tvWidth = treeView.getWidth();
		final int w = windowWidth - tvWidth;

		final TableRow trWkItems = new TableRow(getActivity());
		UIUtils.setTableRowLayout(trWkItems);

		// Code text is "category-item"; check, the row index, becomes the checkbox tag.
		String tagId = ruleItem.get_catCode()+"-"+ruleItem.get_itemCode();
		String tagParam = StringUtil.toString(check);
		CheckBox cb = UIUtils.addCheckBoxToList(trWkItems, this, tagId,
				tagParam, w, CON_COLUMNS);
		cb.setOnClickListener(this);
		cb.setOnCheckedChangeListener(this);
		checkBoxesMacros().add(cb);

		UIUtils.addListTextFirstItem(trWkItems, this, tagId,
				tagParam, w, CON_COLUMNS);

		String _ruleItemDesc = StringUtil.toString(ruleItem.get_itemDesc());
		// An empty description is looked up by item code, category code and fieldName.
		_ruleItemDesc =StringUtil.isEmpty(_ruleItemDesc) ? GenericDAO.getLineItemDescription(ruleItem.get_itemCode(), ruleItem.get_catCode(), fieldName) : _ruleItemDesc;

		// CON_COLUMNS - 3 passes a column count of 1 for the description cell.
		UIUtils.addListTextItem(trWkItems, this, _ruleItemDesc, w,
				CON_COLUMNS - 3);
		UIUtils.addTableRow(l4, trWkItems);

		return trWkItems;
	}

	/**
	 * Adds one category row in the same way as addRuleItems, with the description taken straight
	 * from the item and a column count of 4.
	 */
	public TableRow addCategoryItems(LinearLayout l4,
			LineItemCategoryItems catItem, int check, String fieldName) {
		int windowWidth = dm.widthPixels;
		int tvWidth = treeView.getWidth();
		final int w = windowWidth - tvWidth;

		final TableRow trWkItems1 = new TableRow(getActivity());
		UIUtils.setTableRowLayout(trWkItems1);

		String tagId = catItem.getCatCd()+"-"+catItem.getItemCd();
		String tagParam = StringUtil.toString(check);
		CheckBox cb = UIUtils.addCheckBoxToList(trWkItems1, this, tagId,
				tagParam, w, CON_COLUMNS);
		cb.setOnClickListener(this);
		cb.setOnCheckedChangeListener(this);
		checkBoxesMacros().add(cb);

		UIUtils.addListTextFirstItem(trWkItems1, this, tagId,
				tagParam, w, CON_COLUMNS);
		UIUtils.addListTextItem(trWkItems1, this, catItem.getItemDesc(), w,
				CON_COLUMNS);
		UIUtils.addTableRow(l4, trWkItems1);

		return trWkItems1;
	}

	/**
	 * Adds one worksheet or search row; the checkbox goes into checkBoxesWSheets() and is tagged
	 * with the row index check.
	 */
	public TableRow addWorkSheetItems(LinearLayout l4, WorksheetItems wbItem,
			int check, String fieldName) {
		int windowWidth = dm.widthPixels;
		int tvWidth = treeView.getWidth();

		final int wk1 = windowWidth
				- tvWidth;

		final TableRow trWkItems = new TableRow(getActivity());
		UIUtils.setTableRowLayout(trWkItems);
		String tagId = wbItem.get_catCd()+"-"+wbItem.get_itemCd();
		String tagParam = StringUtil.toString(check);
		CheckBox cb = UIUtils.addCheckBoxToList(trWkItems, this,
				tagId,
				tagParam, wk1, CON_COLUMNS);
		cb.setOnClickListener(this);
		cb.setOnCheckedChangeListener(this);
		checkBoxesWSheets().add(cb);
		UIUtils.addListTextFirstItem(trWkItems, this, tagId, tagParam, wk1, CON_COLUMNS);
		String _itemDesc = StringUtil.toString(wbItem.get_itemDesc());
		// An empty description is looked up with fieldName as the third key.
		_itemDesc =StringUtil.isEmpty(_itemDesc) ? GenericDAO.getLineItemDescription(wbItem.get_itemCd(), wbItem.get_catCd(), fieldName):_itemDesc;
		UIUtils.addListTextItem(trWkItems, this, _itemDesc, wk1,CON_COLUMNS - 3);
		UIUtils.addTableRow(l4, trWkItems);

		return trWkItems;
	}

	/**
	 * Applies the visibility chosen in onResume from the note macros.
	 */
	private void showMacroButton(ImageButton sp1) {
		sp1.setVisibility(getNoteMacroBtnVisibility());
	}

	/**
	 * Gives the display row and its input row matching backgrounds and flips isEven, so successive
	 * calls alternate the colours.
	 */
	private void setTableRowBackground(TableRow tableRowCBWorksheet,
			TableRow trAddRwLiItem) {
		if (isEven) {
			tableRowCBWorksheet.setBackgroundResource(R.drawable.gridrepeater0);
			trAddRwLiItem.setBackgroundResource(R.drawable.gridmidcolor0);
			isEven = false;
		} else {
			tableRowCBWorksheet.setBackgroundResource(R.drawable.grid_repeater);
			trAddRwLiItem.setBackgroundResource(R.drawable.gridmidrepcolor);

			isEven = true;
		}
	}

	/**
	 * Builds the activity spinner labels with "Activity" first, then "code description" per type;
	 * e.g. one type W "Water" gives ["Activity", "W Water"]. The placeholder is why
	 * getActivityCode subtracts one.
	 */
	private String[] getItemsType() {
		ArrayList<ActivityTypes> actyps = loadActivityTypes();
		_alItemTypes = actyps;
		String[] types = null;
		if (_alItemTypes == null || _alItemTypes.size() == 0) {
			types = new String[1];
			types[0] = "Activity";
		} else {

			// One extra slot for the placeholder at index 0.
			types = new String[_alItemTypes.size() + 1];
			types[0] = "Activity";
			int i = 1;
			Iterator<ActivityTypes> iterator = _alItemTypes.iterator();
			while (iterator.hasNext()) {
				ActivityTypes at = iterator.next();
				types[i] = at.get_actCd() + " " + at.get_actDesc();
				i++;
			}

		}

		return types;
	}

	/**
	 * Loads activity types once and reuses them; an empty result is fetched again on the next
	 * call.
	 */
	private ArrayList<ActivityTypes> loadActivityTypes() {
		if (_alItemTypes == null || _alItemTypes.size() == 0) {
			_alItemTypes = GenericDAO.getActivityTypes();
		}
		return _alItemTypes;

	}

	/**
	 * Lazily created list shared by the macro and category pick lists.
	 */
	private ArrayList<CheckBox> checkBoxesMacros() {
		if (alChkBoxMacros == null) {
			alChkBoxMacros = new ArrayList<CheckBox>();
		}
		return alChkBoxMacros;
	}

	private ArrayList<CheckBox> checkBoxesWSheets() {
		if (alChkBoxWSheets == null) {
			alChkBoxWSheets = new ArrayList<CheckBox>();
		}
		return alChkBoxWSheets;
	}

	/**
	 * Adds two rows per saved item: a display row (checkbox tagged with the GUID, code,
	 * description, quantity, calculation, note) and a hidden input row. The readers expect the
	 * input row's children as 0 spinner, 1 calculation, 2 quantity, 3 unit, 4 notes, the order of
	 * the add calls below.
	 */
	public TableRow addSavedItemsRow(LinearLayout l4, LineItem li) {

		int windowWidth = dm.widthPixels;
		int tvWidth = treeView.getWidth();

		final int wk1 = windowWidth
				- tvWidth;
		final TableRow tableRowCBWorksheet = new TableRow(getActivity());
		TableRow trAddRwLiItem = new TableRow(getActivity());
		// Appended together with the checkbox below, so both lists grow in step.
		tableRowsItemsInput().add(trAddRwLiItem);
		UIUtils.setTableRowLayout(tableRowCBWorksheet);
		UIUtils.setTableRowLayout(trAddRwLiItem);

		// The line item GUID becomes the checkbox tag, read back by remove, update and paste.
		String tagParam = li.get_guid_tx();
		CheckBox cb = UIUtils.addCheckBoxToList(tableRowCBWorksheet, this,
				"AA", tagParam, wk1, SAVED_ITEM_COLUMNS);
		cb.setOnClickListener(this);
		cb.setOnCheckedChangeListener(this);
		checkBoxes().add(cb);
		String itemCd1 = StringUtil.toString(li.get_item_cd());
		if (!StringUtil.isEmpty(itemCd1)) {
			// Turns the stored escaped greater-than and less-than sequences back into the
			// characters.
			itemCd1 = itemCd1.replace("%26gt;", ">");
			itemCd1 = itemCd1.replace("%26lt;", "<");
		}
		String itemCd2;
		// Code text is "category-item[activity]", e.g. "WTR-EXT[A]", or "WTR-EXT" without an
		// activity; "%26" in the activity becomes "&".
		if (!StringUtil.isEmpty(li.get_act_cd())) {
			String str = li.get_act_cd().replaceAll("%26", "&");
			itemCd2 = li.get_cat_cd() + "-" + itemCd1 + "[" + str + "]";
		} else if (StringUtil.isEmpty(li.get_act_cd())) {
			itemCd2 = li.get_cat_cd() + "-" + itemCd1;
		} else {
			itemCd2 = null;
		}
		TextView tvWkItems = UIUtils.addListTextFirstItem(tableRowCBWorksheet, this,
				itemCd2, tagParam, wk1, SAVED_ITEM_COLUMNS);
		String item_desc = GenericDAO.getLineItemDescription(li.get_item_cd(),
				li.get_cat_cd(), li.get_item_ref_cd());
		UIUtils.addListTextItem(tableRowCBWorksheet, this,
				item_desc, wk1, SAVED_ITEM_COLUMNS);
		UIUtils.addListTextItemForCalc(tableRowCBWorksheet, this,
				StringUtil.toString(li.get_attQty()), wk1, SAVED_ITEM_COLUMNS);
		UIUtils.addListTextItemForCalc(tableRowCBWorksheet, this,
				StringUtil.toString(li.get_att_value()), wk1,
				SAVED_ITEM_COLUMNS);
		// The note is decoded and "%20" turned into spaces before display and editing.
		String note = Utils.decodeNote(StringUtil.toString(li.get_item_note())).replace("%20", " ");
		UIUtils.addListTextItemForCalc(tableRowCBWorksheet, this,
				note, wk1, SAVED_ITEM_COLUMNS);

		Spinner s1 = UIUtils.addSpinnerToList(trAddRwLiItem, this, getItemsType(), wk1,
				CON_COLUMNS + CON_COLUMNS);
		int cnt = 0;

		// Preselects the saved activity: a match at list position cnt selects spinner position cnt
		// + 1 because of the placeholder; no match leaves the placeholder.
		for (ActivityTypes at : loadActivityTypes()) {

			if (at.get_actCd().equalsIgnoreCase(li.get_act_cd())) {
				s1.setSelection(cnt + 1);
				break;
			}
			cnt++;
		}

		// Integer halving of the row width: 880 px gives 880 / 8 * 4 = 440, leaving calcWidth 440
		// before the dp padding is added.
		int p = wk1 / 8 * 4;
		String str = li.get_att_value();
		int calcWidth = wk1 - p;
		EditText etCalc = UIUtils.addEditTextValueToList(trAddRwLiItem, this, str,
				"Calculation", (calcWidth + Utils.convertDpeqvPix(getActivity(), 40)),
				2);
		etCalc.setHint("Calculation");
		etCalc.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		_alEdtCalc.add(etCalc);

		EditText eteqty = UIUtils.addEditTextValueToList(trAddRwLiItem, this,
				li.get_attQty(), "Quantity", wk1, CON_COLUMNS + CON_COLUMNS);
		eteqty.setHint("Quantity");
		eteqty.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		_alEdtQty.add(eteqty);

		etCalc.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					Utils.showToast(getActivity(), "Focus is lost");

				}

			}
		});

		TextView tbLayout = UIUtils.addListTextFirstItem(trAddRwLiItem, this,
				StringUtil.toString(li.get_itemUnit()), "", wk1, CON_COLUMNS + CON_COLUMNS);

		EditText etNotes = UIUtils.addEditTextToList(trAddRwLiItem, this, "Notes",
				(calcWidth + Utils.convertDpeqvPix(getActivity(), 150)), 2);
		if (StringUtil.isEmpty(note)) {
			etNotes.setHint("Notes");
		} else {
			etNotes.setText(note);
		}

		_alNote.add(etNotes);

		// Items without a unit get an empty unit cell.
		if (StringUtil.isEmpty(li.get_itemUnit())) {
			tbLayout.setText("");
		}
		// Menu button that opens the note macros for this row's notes field.
		ImageButton lx = UIUtils.addImageButtonToList(trAddRwLiItem, this, "",
				R.drawable.menu);
		// A new handler per row; the field only holds the last one, and each button keeps its own.
		macHandler = new MacroButtonClickHandler(etNotes);
		lx.setOnClickListener(macHandler);
		setTableRowBackground(tableRowCBWorksheet, trAddRwLiItem);
		// The input row stays hidden until its checkbox is checked.
		trAddRwLiItem.setVisibility(View.GONE);

		showMacroButton(lx);
		UIUtils.addTableRow(l4, tableRowCBWorksheet);
		UIUtils.addTableRow(l4, trAddRwLiItem);
		setTableRowBackground(tableRowCBWorksheet, trAddRwLiItem);
		trAddRwLiItem.setVisibility(View.GONE);
		textViews().add(tvWkItems);
		tableRowCBWorksheet.setClickable(true);
		tableRowCBWorksheet.setOnClickListener(this);

		return tableRowCBWorksheet;
	}

	/**
	 * Colours this tab's label green when IconUtils.isLineItemsSaved() returns 1, otherwise
	 * orange; any failure, such as a host that is not a QuickmenuTabActivity, is printed and
	 * ignored.
	 */
	public void setTabImage() {

		try {

			ViewGroup vg = (ViewGroup) ((QuickmenuTabActivity) getActivity())
					.getTabAtIndex(CachedInfo._areaItemTabActivity).getCustomView();
			TextView tx = (TextView) vg.getChildAt(1);
			ImageView iv = (ImageView) vg.getChildAt(0);
			// Child 1 of the tab's custom view is the label; child 0 is read but not changed.
			if (IconUtils.isLineItemsSaved() == 1) {
				tx.setTextColor(Color.GREEN);
			} else {
				tx.setTextColor(IconUtils.getOrangeColor());
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens a list of the note macros and appends the chosen one to its notes field after a space,
	 * e.g. "Wet" plus "Mold" gives "Wet Mold".
	 */
	class MacroButtonClickHandler implements View.OnClickListener {
		EditText _et;

		MacroButtonClickHandler(EditText editText) {
			_et = editText;
		}

		@Override
		public void onClick(View v) {

			AlertDialog.Builder bx = new AlertDialog.Builder(getActivity());
			bx.setItems(noteMacro, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					_et.setText(_et.getText() + " " + noteMacro[which]);
				}
			});
			bx.show();
		}

	}

	/**
	 * Note macros loaded in onResume from the LOSS_LINOTE key.
	 */
	private String[] noteMacro;

	/**
	 * Handles every checkbox. Select-all sets all saved-item boxes; any other box is found in the
	 * current list, and checking it shows or inserts its input row while unchecking hides or
	 * removes it. After a pick-list change the field lists are re-wired to the keyboards.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		try {
			// Setting each box fires this method again for that box, which shows or hides its
			// input row.
			if (buttonView == _cbSelectAll) {

				for (int i = 0, len = checkBoxes().size(); i < len; i++) {
					checkBoxes().get(i).setChecked(isChecked);
				}
			} else {
				ArrayList<CheckBox> checkboxes = null;

				// Order matters: worksheet, then macro, then saved; with no flag set the category
				// rows, which share the macro list, are assumed.
				if (isWorkSheetItems)
					checkboxes = checkBoxesWSheets();
				else if (isMacroItems)
					checkboxes = checkBoxesMacros();
				else if (isSavedItems)
					checkboxes = checkBoxes();
				else
					checkboxes = checkBoxesMacros();

				int cnt = 0;
				for (CheckBox cb : checkboxes) {
					if (buttonView == cb) {
						TableRow tr = (TableRow) cb.getParent();
						int idx = -1;
						// Position of the box's row in its container, so a new input row lands
						// directly below it.
						if (!isSavedItems)
							idx = _tl3.indexOfChild(tr);
						else
							idx = lnSavedItems.indexOfChild(tr);
						try {
							if (cb.isChecked()) {
								if (!isSavedItems) {
									addNewRow(idx, cb);
								} else {
									// In the saved view cnt indexes both checkBoxes() and the
									// pre-built input rows.
									TableRow trAddRwLiItem = tableRowsItemsInput()
											.get(cnt);
									if (trAddRwLiItem != null) {
										trAddRwLiItem.setVisibility(View.VISIBLE);

									}
								}

							} else {
								if (!isSavedItems)
									removeNewRow(idx);

								else {
									TableRow trAddRwLiItem = tableRowsItemsInput()
											.get(cnt);
									if (trAddRwLiItem != null) {
										trAddRwLiItem.setVisibility(View.GONE);

									}
								}

							}

						} catch (Throwable e) {
							e.printStackTrace();
						}

					}
					cnt++;
				}

				// addNewRow appends new fields, so the tags and keyboard registrations are redone
				// for all of them.
				if (!isSavedItems) {
					int i = 0;
					for (EditText editText : _alEdtCalc) {
						editText.setTag(_alEdtQty.get(i));
						mCustomKeyboardWs
								.registerEditText(editText);
						_alEdtQty.get(i).setTag(editText);
						mCustomNumericKeyboardWs.registerEditText(
								_alEdtQty.get(i), 2);
						_alNote.get(i).setOnFocusChangeListener(this);
						_alNote.get(i).setTag(editText);
						i++;
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an input row for a checked pick-list box and inserts it just below the box's row. The
	 * row carries the box's tag, which saveSelectedLineItems matches, and the tag parsed as a
	 * number picks the item whose unit is shown.
	 */
	private void addNewRow(int idx, CheckBox cb) {
		int windowWidth = dm.widthPixels;
		int tvWidth = treeView.getWidth();
		final int wk = windowWidth - tvWidth;
		TableRow tableRowCBWorksheet = new TableRow(getActivity());
		// This tag is how saveSelectedLineItems pairs the row with its checkbox.
		tableRowCBWorksheet.setTag(cb.getTag());
		UIUtils.setTableRowLayout(tableRowCBWorksheet);
		tableRowsItemsInput().add(tableRowCBWorksheet);
		int itemPos = -1;
		try {
			// A non-numeric tag leaves itemPos at -1 and the unit empty.
			itemPos = Integer.parseInt(cb.getTag().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Same width split as addSavedItemsRow: half of the width, rounded down to a multiple of
		// 4, is taken off for the calculation field.
		int p = wk / 8 * 4;
		UIUtils.addSpinnerToList(tableRowCBWorksheet, this, getItemsType(), wk,
				CON_COLUMNS + CON_COLUMNS).setPrompt("Activity");
		int wk1 = wk - p;
		EditText etCalc = UIUtils.addEditTextToList(tableRowCBWorksheet, this,
				"Calculation",
				Utils.convertDpeqvPix(getActivity(), 40) + wk1, CON_COLUMNS / 2);
		etCalc.setHint("Calculation");

		EditText eteqty = UIUtils.addEditTextToList(tableRowCBWorksheet, this,
				"Quantity", wk, CON_COLUMNS + CON_COLUMNS);
		eteqty.setHint("Quantity");
		eteqty.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		eteqty.selectAll(); 
		_alEdtCalc.add(etCalc);
		_alEdtQty.add(eteqty);

		eteqty.setError("Quantity", null);
		String itemUnit = "";
		TextView tbLayout = UIUtils.addListTextFirstItem(tableRowCBWorksheet, this,
				StringUtil.toString(itemUnit), "", wk, CON_COLUMNS + CON_COLUMNS);
		// The unit comes from the list of the current mode; category rows are reached when neither
		// worksheet nor macro flag is set.
		if (itemPos > -1) {
			if (isWorkSheetItems)
				itemUnit = StringUtil
						.toString(_alWkItems.get(itemPos).get_itemUnit());
			else if (isMacroItems)
				itemUnit = StringUtil.toString(_alRuleItems.get(itemPos)
						.get_itemUnit());
			else if (!isSavedItems)
				itemUnit = StringUtil.toString(_alLiCatItems.get(itemPos)
						.getItemUnit());
		}
		if (StringUtil.isEmpty(itemUnit)) {
			tbLayout.setText(itemUnit);

		}
		tbLayout.setText(itemUnit);

		EditText etNotes = UIUtils.addEditTextToList(tableRowCBWorksheet, this, "Notes",
				(wk1 + Utils.convertDpeqvPix(getActivity(), 150)), 2);

		etNotes.setHint("Notes");
		etNotes.setError("Notes", null);
		_alNote.add(etNotes);

		// idx + 1 places the input row right below the checkbox row.
		_tl3.addView(tableRowCBWorksheet, idx + 1);
		ImageButton sx = UIUtils.addImageButtonToList(tableRowCBWorksheet,
				this, "", R.drawable.menu);
		macHandler = new MacroButtonClickHandler(etNotes);
		sx.setOnClickListener(macHandler);
		showMacroButton(sx);

	}

	/**
	 * Assumes the row right below the checkbox row is its input row, removing it from both the
	 * list and the layout.
	 */
	private void removeNewRow(int idx) {
		TableRow tableRowCBWorksheet = (TableRow) _tl3.getChildAt(idx + 1);
		tableRowsItemsInput().remove(tableRowCBWorksheet);
		_tl3.removeViewAt(idx + 1);

	}

	/**
	 * First argument applies to the tab buttons and right panel, second to the alert message.
	 */
	public void setChangeVisibility(int visible, int gone) {
		_btnSavedItems.setVisibility(visible);
		_btnWkSheets.setVisibility(visible);
		SearchItemsControl().setVisibility(visible);
		_btnMacros.setVisibility(visible);
		_btnCategory.setVisibility(visible);
		_lnrLayout.setVisibility(visible);
		_lnrAlertMsg.setVisibility(gone);
	}

	/**
	 * Click events only reach this empty handler; check changes are handled in onCheckedChanged.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * The task's constructor switches panels at once on the calling thread; the list itself is
	 * filled when the task finishes.
	 */
	public void doButtonSavedItemsFunc() {
		new LoadingSavedItems(this).execute("");
	}

	/**
	 * Loads the items of the chosen worksheet detail, macro or category in the background, then
	 * clears and rebuilds the pick list on the UI thread.
	 */
	class ViewLoader extends AsyncTask<String, Integer, String> {
		WorksheetActivity _act;
		int _arg2;
		ArrayList<WorksheetDetails> _alWDetails;

		ViewLoader(WorksheetActivity _this, int arg2) {
			_act = _this;
			_arg2 = arg2;
		}
		ViewLoader(WorksheetActivity _this, int arg2, ArrayList<WorksheetDetails> alWDetails) {
			_act = _this;
			_arg2 = arg2;
			_alWDetails = alWDetails;
		}

		@Override
		public void onPreExecute() {
			_psDialog = new ProgressScreenDialog(getActivity(), "Loading");
			_psDialog.show();

		}

		@Override
		public String doInBackground(String... params) {

			// Worksheet mode needs the details list from the three-argument constructor; the other
			// modes index _alRuleName or _alLiCat.
			if (_option == DOWNLOADWKS) {
				WorksheetDetails wbDet1 = _alWDetails.get(_arg2);
				_alWkItems = GenericDAO.getWorksheetItems(
						wbDet1.get_wkSheetDetIdNb(), "1");
				try {
					showItemCount(_alWkItems.size());

				} catch (Exception e) {
					e.printStackTrace();

				}
			} else if (_option == MACROS) {
				RuleName rn = _alRuleName.get(_arg2);
				_alRuleItems = GenericDAO.getRuleItems(rn.get_ruleIdNb());
				try {
					showItemCount(_alRuleItems.size());

				} catch (Exception e) {
					e.printStackTrace();

				}
			} else if (_option == CATEGORY) {
				LineItemCategory lic = _alLiCat.get(_arg2);
				_alLiCatItems = GenericDAO.getLiCatgoryItems(lic.getCatCd());
				try {
					showItemCount(_alLiCatItems.size());

				} catch (Exception e) {
					e.printStackTrace();

				}
			}
			return "";

		}

		@Override
		public void onPostExecute(String result) {
			// The progress dialog closes before the table is rebuilt.
			_psDialog.dismiss();
			_act.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Rebuilding the table removes any input rows, so the macro select-all box is
					// reset.
					_tl3.removeAllViews();
					if (_option == DOWNLOADWKS) {
						showWorkSheetData();

					} else if (_option == MACROS) {
						showMacroData();
						cbMacro.setChecked(false);

					} else if (_option == CATEGORY) {
						showCategoryData();

					}
				}
			});

		}
	}

	/**
	 * Posts to the UI thread, so it may be called from doInBackground. A size of 12 shows "Item#
	 * 12" with the number in green; 0 clears the text.
	 */
	private void showItemCount(final int size) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (size != 0) {
					String str = ("Item# <font color='green'>")
							+ String.valueOf(size) + ("</font>");
					_tvItemCount.setText(Html.fromHtml(str));
				} else
					_tvItemCount.setText("");
			}
		});
	}

	/**
	 * Same as showItemCount but for the saved-items counter.
	 */
	private void showSavedItemCount(final int size) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (size != 0) {
					String str = ("Item# <font color='green'>")
							+ String.valueOf(size) + ("</font>");
					_tvSaveItemCount.setText(Html.fromHtml(str));
				} else
					_tvSaveItemCount.setText("");
			}
		});
	}

	/**
	 * With no worksheet items the table stays empty, since onPostExecute has already cleared it.
	 */
	private void showWorkSheetData() {
		if (_alWkItems != null && _alWkItems.size() > 0) {
			_checkedPositions.clear();
			showNewList();
		}
	}

	private void showMacroData() {
		_checkedPositions.clear();
		showNewList();
	}

	private void showCategoryData() {
		_checkedPositions.clear();
		showNewList();
	}

	/**
	 * Builds labels for a spinner: worksheet master names or rule names for the top spinner
	 * according to its tag, detail names of the selected master for the detail spinner, activity
	 * types for any other. An unknown tag returns null.
	 */
	private String[] getAdapterValue(Spinner s) {
		int i = 0;
		String[] spinnerAdapterValue = null;
		if (s == _spinWorkSheet) {
			// The tag is set by showWorkSheetItems, showMacroItems or showCategoryItems before the
			// adapter is built.
			if ("WorkSheet".equalsIgnoreCase(s.getTag().toString())) {
				if (getWorkSheetMaster() != null) {
					spinnerAdapterValue = new String[getWorkSheetMaster()
							.size()];
					Iterator<WorksheetMaster> iterator = getWorkSheetMaster()
							.iterator();
					while (iterator.hasNext()) {
						WorksheetMaster ws = iterator.next();
						spinnerAdapterValue[i] = ws.get_workSheetName();
						i++;
					}
					return spinnerAdapterValue;
				}
			} else if ("Macro".equalsIgnoreCase(s.getTag().toString())) {
				if (getRuleName() != null) {
					spinnerAdapterValue = new String[getRuleName().size()];
					Iterator<RuleName> iterator = getRuleName().iterator();
					while (iterator.hasNext()) {
						RuleName ws = iterator.next();
						spinnerAdapterValue[i] = ws.get_ruleIdName();
						i++;
					}

					return spinnerAdapterValue;
				}
			}
			return spinnerAdapterValue;
		} else if (s == _spinDetails) {
			WorksheetMaster ws_m = getWorkSheetMaster().get(
					_spinWorkSheet.getSelectedItemPosition());
			ArrayList<WorksheetDetails> alDetail = getWorkSheetDetail(
					ws_m.get_workSheetIdNb(), "1");
			spinnerAdapterValue = new String[alDetail.size()];
			Iterator<WorksheetDetails> iterator = alDetail.iterator();
			while (iterator.hasNext()) {
				WorksheetDetails wd = iterator.next();
				spinnerAdapterValue[i] = wd.get_wkSheetDetNm();
				i++;
			}
			return spinnerAdapterValue;

		} else {

			return getItemsType();
		}

	}

	/**
	 * Fetches details fresh on each call; "1" is passed through with the master id.
	 */
	private ArrayList<WorksheetDetails> getWorkSheetDetail(String wkMstId,
			String compID) {
		ArrayList<WorksheetDetails> alDetail = GenericDAO
				.getWorksheetDetail(wkMstId, compID);
		return alDetail;
	}

	/**
	 * Cached; an empty list is fetched again.
	 */
	private ArrayList<RuleName> getRuleName() {
		if (_alRuleName == null || _alRuleName.size() == 0) {
			_alRuleName = GenericDAO.getRuleName();
		}
		return _alRuleName;
	}

	/**
	 * Cached in alWmMst; an empty or null list is fetched again.
	 */
	private ArrayList<WorksheetMaster> getWorkSheetMaster() {
		if (alWmMst == null || alWmMst.size() == 0) {
			return alWmMst = GenericDAO.getWorksheetMaster();
		}
		return alWmMst;

	}

	/**
	 * Loads the saved line items of _areaGuid in the background, builds the list on the UI thread
	 * and scrolls the tree to that area.
	 */
	class LoadingSavedItems extends AsyncTask<String, Integer, String> {
		WorksheetActivity _act;

		/**
		 * Switching panels and clearing the saved list happen here, before the task starts.
		 */
		LoadingSavedItems(WorksheetActivity _this) {

			_act = _this;
			_act._lnrWkSheet.setVisibility(View.GONE);
			_act._lnrSavedItems.setVisibility(View.VISIBLE);
			_act.changeButtonState(_act._btnSavedItems);
			_act.lnSavedItems.setVisibility(View.VISIBLE);
			_act.lnSavedItems.removeAllViews();

		}

		@Override
		public void onPreExecute() {
			_psDialog = new ProgressScreenDialog(getActivity(), "Loading");
			_psDialog.show();
		}

		/**
		 * Only the DAO call runs in the background; all view work waits for onPostExecute.
		 */
		@Override
		protected String doInBackground(String... params) {

			_act._alLineItems = GenericDAO.getLineItems(_act._areaGuid, true);

			return "";
		}

		@Override
		public void onPostExecute(String result) {

			_psDialog.dismiss();
			_act.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_act._alLineItems != null
							&& _act._alLineItems.size() > 0) {

						showSavedItemCount(_alLineItems.size());
						buildSavedItemsList(_act.lnSavedItems, _act._alLineItems);

						// Finds the first node whose id equals _areaGuid, ignoring case, and
						// scrolls the tree to it.
						try {
							int _caseno = 0;
							int size = nodes.size();
							for (int i = 0; i < size; i++) {
								NodeInfo _node = nodes.get(i);
								if (StringUtil.toString(_node.getId())
										.equalsIgnoreCase(_act._areaGuid)) {
									_caseno = i;
									treeView.smoothScrollToPosition(_caseno);
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {showSavedItemCount(0);}
				}
			});

		}
	}

	/**
	 * Returns the GUID tags of the checked saved items; an empty list means none is checked.
	 */
	private ArrayList<String> getSelectedLineItemIds() {
		ArrayList<String> alRemoveLineItemIds = new ArrayList<String>();

		for (CheckBox cb : checkBoxes()) {
			if (cb.isChecked()) {
				alRemoveLineItemIds.add(cb.getTag().toString());
			}
		}

		return alRemoveLineItemIds;
	}

	/**
	 * Updates each checked saved item from its input row, pairing box and row by the shared index.
	 * Returns true if any box was checked.
	 */
	private boolean updateSavedLineItems() {
		boolean isDataSaved = false;
		int idx = 0;
		for (CheckBox cb : checkBoxes()) {
			if (cb.isChecked()) {
				LineItem lineItem = GenericDAO.getLineItem(cb.getTag()
						.toString());

				// idx counts every box so it stays equal to the input-row index.
				TableRow trAddRwLiItem = tableRowsItemsInput().get(idx);
				if (trAddRwLiItem != null) {
					trAddRwLiItem.setVisibility(View.VISIBLE);

					Spinner s1 = (Spinner) trAddRwLiItem.getChildAt(0);
					String activityCode = getActivityCode(s1);
					EditText etCalc = (EditText) trAddRwLiItem.getChildAt(1);
					String calc = etCalc.getText().toString();
					EditText etQty = (EditText) trAddRwLiItem.getChildAt(2);
					String qty = etQty.getText().toString();

					// Child 4 is the notes field; the unit cell at child 3 is not read here.
					EditText etNote = (EditText) trAddRwLiItem.getChildAt(4);
					String note = etNote.getText().toString();
					GenericDAO.updateLineItems(lineItem, activityCode, note,
							calc, cb.getTag().toString(), qty);
				}
				isDataSaved = true;
			}
			idx++;
		}
		return isDataSaved;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Registers a new layout listener on each call and returns watcherState as left by earlier
	 * layout passes, not a value measured for this call.
	 */
	private boolean isShowing() {

		final LinearLayout relative = (LinearLayout) _rootView
				.findViewById(R.id.LnHeadParent);
		relative.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						Rect r = new Rect();
						relative.getWindowVisibleDisplayFrame(r);
						int screenHeight = relative.getRootView().getHeight();
						int heightDifference = screenHeight - (r.bottom - r.top);
						Log.d("Height", heightDifference + "//");
						// A visible frame more than 100 px shorter than the root view sets
						// watcherState to true.
						if (heightDifference > 100) {

							watcherState = true;
						} else
							watcherState = false;
					}
				});

		return watcherState;
	}

	/**
	 * Refreshes the metrics so rows built afterwards use the new width.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		// call parent onConfigurationChanged method
		super.onConfigurationChanged(config);
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

	}

	/**
	 * Handles focus on note fields, whose tag is their calculation field. Gaining focus passes the
	 * calculation text on for dry areas and hides the custom keyboard of the current mode; losing
	 * focus clears the field's error.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText etPrevious = (EditText) v;
		// v must carry an EditText tag; note fields get one when the lists are wired.
		EditText etTag = (EditText) etPrevious.getTag();
		if (hasFocus) {
			if (isDryArea(_areaGuid)) {
				setComputedValueToRelativeField(etTag, etTag.getText()
						.toString());
			}
			// Pick-list modes use the Ws keyboard, the saved view the other one.
			if (_option == DOWNLOADWKS || _option == CATEGORY
					|| _option == MACROS)
				mCustomKeyboardWs.hideCustomKeyboard();
			else
				mCustomKeyboard.hideCustomKeyboard();

		} else {
			etPrevious.setError(null, null);
		}
	}

	protected void setComputedValueToRelativeField(EditText etTag, String string) {
		if (!StringUtil.isEmpty(string)) {
		}
	}

	/**
	 * True when GenericDAO finds a dry area for the GUID with "1" as the second key.
	 */
	protected boolean isDryArea(String areaGuid) {
		DryArea area = GenericDAO.getDryArea(areaGuid, "1");
		if (area != null) {
			return true;
		} else
			return false;
	}

	/**
	 * IPopupForListItems callbacks; only the caption, Message, PasteItems and doActionOnOk carry
	 * behaviour.
	 */
	@Override
	public HashMap<String, String> PopupItems() {
		return null;
	}

	@Override
	public String PopupHeaderCaption() {
		return "Paste Line Items";
	}

	/**
	 * Pastes the checked saved items, ends the pending copy and reloads the saved list.
	 */
	@Override
	public void PasteItems() {
		pasteSelectedItems();
		_isCopySelected = false;
		callSavedItems();
	}

	/**
	 * Shows the saved items and reveals the tab buttons and panel that setChangeVisibility hid
	 * when the view was created.
	 */
	private void callSavedItems() {
		mCustomKeyboard.setAreaId(_areaGuid);
		mCustomKeyboard.setSelectedItem(1);
		_btnSavedItems.setVisibility(View.VISIBLE);
		_btnSavedItems.setEnabled(true);
		_btnSavedItems.setFocusable(true);
		doButtonSavedItemsFunc();
		_btnWkSheets.setVisibility(View.VISIBLE);
		_lnrLayout.setVisibility(View.VISIBLE);
		_btnMacros.setVisibility(View.VISIBLE);
		_btnCategory.setVisibility(View.VISIBLE);
		_lnrAlertMsg.setVisibility(View.GONE);

		SearchItemsControl().setVisibility(View.VISIBLE);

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
	public void onPopupItemClicked(String itemKey) {
		/*no op*/
	}

	/**
	 * Uses the caption stored by the last handleEvent.
	 */
	@Override
	public String Message() {
		return "Are you sure you want to paste selected items to "
				+ this.getNodeCaption() + "?";
	}

	/**
	 * Refills the top spinner for the current mode once a download finishes.
	 */
	@Override
	public void postDownloadUiUpdate() {
		populateWorksheetMasterSpinner();
	}

	/**
	 * Confirmation from GenericAlertDialog pastes the copied items.
	 */
	@Override
	public void doActionOnOk() {
		PasteItems();
	}
	
	
	/**
	 * Saves pending input when leaving: in the saved view it updates checked saved items, in a
	 * pick-list mode it saves checked new items, with errors printed. _shouldReload then makes the
	 * next onResume reload the saved list.
	 */
	public void saveDataOnExit(){
		if( _option == 0 ){
			try{
				updateSavedLineItems();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		else{
			try{
			saveSelectedLineItems();
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
		setTabImage();
		// Read and cleared in onResume.
		_shouldReload =true;
	}

	/**
	 * Set by saveDataOnExit and cleared by onResume after the reload.
	 */
	private boolean _shouldReload = false;
}
