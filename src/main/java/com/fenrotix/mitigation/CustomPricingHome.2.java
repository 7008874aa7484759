package com.fenrotix.mitigation;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.beans.DryArea;
import com.fenrotix.mitigation.beans.DryLevel;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.custompricing.PriceLists;
import com.fenrotix.mitigation.beans.custompricing.PricingItems;
import com.fenrotix.mitigation.popupwindow.QuickActionChPriceList;
import com.fenrotix.mitigation.treeview.NodeInfo;
import com.fenrotix.mitigation.treeview.TreeViewList;
import com.fenrotix.mitigation.ui.NotesPopup;
import com.fenrotix.mitigation.ui.NumericCalculator;
import com.fenrotix.mitigation.ui.TreeViewUtils;
import com.fenrotix.mitigation.ui.event.LoadingPrListSavedItems;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.Iterator;

public class CustomPricingHome extends Fragment implements View.OnClickListener,
		View.OnTouchListener, IPopupForListItems, CompoundButton.OnCheckedChangeListener,
		View.OnFocusChangeListener{

	
	private TextView _tvPrName;
	public RadioGroup _rgGrp;
	public Button _btnChangePl,_btnCopy,_btnSavedItems, _btnAddItems,
			_btnAdjustments, _btnTotals, _btnSaveEditedItems,
			_btnRemoveEditedItems, _btnSplPricing;
	private Button _btnSavePrItems, _btnSig, _btnAdjSave;
	public TextView _tvSelectedTemplate;
	public String _selectedTreeNodeId, _selectedTemplateId, _selectedTemplateName;
	public CustomPricingCustomKeyboard mCustomKeyboard, mCustomKeyboardWs;
	public CustomPricingNumericKeyBoard numKeyBoard;
	private ArrayList<PricingItems> _alPricingItems;
	public int _selectedLayoutIndex;
	public TextView tvHeader;
	QuickActionChPriceList qActionPrList;
	public View _rootView;
	public EditText _etSrch;
	LoadingPrListSavedItems ldPrSavedItems = null;
	private LinearLayout _lnrPrItems;
	private ListView lvData;
	private int i = 0;
	PopupWindow popupWindow;
	private boolean _isSplPriceSelected = false, _isCopySelected;

	private void showBlankLineItemDialog(){
		final Dialog dlg = new Dialog(getActivity());
		dlg.setTitle("New line item");
		dlg.setContentView(R.layout.addnewlineitem);
		// ADJUST_RESIZE is set on the host activity's window so the layout resizes while the soft
		// keyboard is shown.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(false);

		final EditText etDesc = (EditText) dlg
				.findViewById(R.id.editText1);
		final EditText etQty = (EditText) dlg.findViewById(R.id.editText2);
		final EditText etRate = (EditText) dlg.findViewById(R.id.editText3);
		final EditText etCalculation = (EditText) dlg.findViewById(R.id.editTextCalc2);
		final Button btnChanges = (Button) dlg
				.findViewById(R.id.buttonApply);
		final Button btnCancel = (Button) dlg
				.findViewById(R.id.buttonFactorDetails);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// getCurrentFocus() can be null when no field has focus. The catch keeps that
					// from stopping the dismiss.
					inputManager.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dlg.dismiss();
			}
		});
		btnChanges.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String desc = etDesc.getText().toString(), quantity = etQty.getText()
						.toString(), rate = etRate.getText().toString();
				
				// Description, quantity and rate are required. The calculation field is optional.
				if (StringUtil.isEmpty(desc) || StringUtil.isEmpty(quantity) || StringUtil.isEmpty(rate)) {
					Utils.showToast(getActivity(), "Description, quantity and rate is required");
					return;
				}
				try {
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(dlg.getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dlg.dismiss();
				
				// The new item is saved under the selected tree node and template, and the view
				// then returns to the saved items list.
				GenericDAO.savePrItems(null,  _selectedTreeNodeId,
						_selectedTemplateId, getParentType(), rate, quantity,
								"", desc, StringUtil.toString(etCalculation.getText().toString()));
				
				showLayout(0);
				setCurrentModule("");
			}
		});
		
		etCalculation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the calculation field loses focus, a dry area copies the computed value
				// into quantity. The calculator popup is closed either way.
				if(!hasFocus){
					String calculation = etCalculation.getText().toString();
					if(isDryArea())
						setComputedValueToRelativeField(etCalculation, etQty, calculation);
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
				}
			}
		});
		
		etDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					try {
						InputMethodManager inputManager = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(etDesc.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		etQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					try {
						InputMethodManager inputManager = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(etQty.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		etRate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					try {
						InputMethodManager inputManager = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(etRate.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		dlg.show();
	}
	
	private void copySelectedItems(){
		// _isCopySelected ends up true only when at least one saved item is checked. The user is
		// then asked to choose a destination area.
		_isCopySelected = false;
		
		ArrayList<CheckBox> cbs = ldPrSavedItems.checkBoxes();
		for (CheckBox cb : cbs) {
			if (cb.isChecked()) {
				_isCopySelected = true;
			}
		}
		
		if(!_isCopySelected){
			Utils.showToast(getActivity(), "None selected.");
			return;
		}else{
			Utils.showToast(getActivity(), "Please select an area where you wish to paste.");
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			Button btn = (Button) v;
			// Every button press clears the copy flag, so pressing any other button after Copy
			// cancels the pending paste.
			_isCopySelected = false;
			
			if (btn == _btnChangePl) {
				changePriceList(btn);
			} else if (btn == _btnCopy) {
				try{
					copySelectedItems();	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else if (btn == _btnSavedItems) {
				setCurrentModule("");
				showLayout(0);
				setButtonHighlighted(btn);
			} else if (btn == _btnAddItems) {
				// Clearing the search returns the add-items view to the category list instead of
				// the search results.
				_etSrch.setText("");
				((ScrollView) _rootView.findViewById(R.id.scrollViewCat)).setVisibility(View.VISIBLE);
				lvData.setVisibility(View.GONE);
				showLayout(1);
				setButtonHighlighted(btn);
			} else if (btn == _btnAdjustments) {
				// Adjustments and Special pricing share layout 2. _isSplPriceSelected tells them
				// apart.
				clearAllList();
				
				_isSplPriceSelected = false;
				showLayout(2);
				setButtonHighlighted(btn);
			} else if (btn == _btnTotals) {
				showLayout(3);
				((RadioButton)_rootView.findViewById(R.id.radioTot)).setChecked(true);
				setButtonHighlighted(btn);
			} else if (btn == _btnSavePrItems) {
				try{ savePrListItems();
				}catch (Exception e) {
					e.printStackTrace();
				}
			} else if (btn == _btnSaveEditedItems) {
				try{ editPrListItems();
				}catch (Exception e) {
					e.printStackTrace();
				}
			} else if (btn == _btnRemoveEditedItems) {
				removeSavedPriceItems();
			} else if (btn == _btnSig) {
				showTemplates();
			} else if(btn == _btnAdjSave) {
				try{ saveLossAdjustmentsDetails();
				}catch (Throwable e) {
					e.printStackTrace();
				}
			} else if(btn == _btnSplPricing) {
				clearAllList();
				_isSplPriceSelected = true;
				showLayout(2);
				setButtonHighlighted(btn);
			}
		} else if (v == _tvPrName) {
			changePriceList(v);
		}
	}

	public void setNewPriceList(View v, ArrayList<PriceLists> prItems) {
		showPrListSelectionPopup(prItems);
	}

	private void changePriceList(View v) {
		ArrayList<PriceLists> availablePrItems = GenericDAO
				.getCustomAvailablePriceLists(GenericDAO
						.getDefaultCustomPriceListId());
		if (availablePrItems != null) {

			// Any popup that is still open is dismissed first, so only one price list popup is
			// shown at a time.
			if (qActionPrList != null) {
				qActionPrList.dismiss();
				qActionPrList = null;
			}
			qActionPrList = new QuickActionChPriceList(this, v, 1,
					availablePrItems);
			qActionPrList.addActionItem();
			qActionPrList.show(v);
		} else {
			Utils.showSuccessMessage(getActivity(), "No more PriceLists found!");
		}
	}

	private void showPrListSelectionPopup(ArrayList<PriceLists> prItems) {
		final Dialog dlg = new Dialog(getActivity());
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.prlistselection);
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);

		UIUtils.getDisplayMetrics(getActivity());
		// The dialog is 300 dp square, converted to pixels for the current screen density.
		int dlgWSize = Utils.convertDpeqvPix(getActivity(), 300);
		int dlgHSize = Utils.convertDpeqvPix(getActivity(), 300);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dlgWSize, dlgHSize);
		LinearLayout ln = (LinearLayout) dlg.findViewById(R.id.lnRoot1);
		ln.setLayoutParams(params);

		final RadioGroup rg = new RadioGroup(getActivity());
		int rbCId = 0;
		final RadioButton[] rbArr = new RadioButton[prItems.size()];

		for (PriceLists plIds : prItems) {
			rbArr[rbCId] = new RadioButton(getActivity());
			rbArr[rbCId].setTag(plIds.get_prlId());
			rbArr[rbCId].setText(plIds.get_prlName());
			rg.addView(rbArr[rbCId]);
			rbCId++;
		}

		Button btnCancel = (Button) dlg.findViewById(R.id.buttonFactorDetails);
		LinearLayout lnrUnaffectedList = (LinearLayout) dlg
				.findViewById(R.id.lnrUnaffectedList);
		lnrUnaffectedList.removeAllViews();
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		// With Cancel hidden and the dialog neither cancelable nor closed by outside touches, it
		// only closes after a price list has been picked.
		btnCancel.setVisibility(View.GONE);

		Button btn1 = (Button) dlg.findViewById(R.id.button1);
		btn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String _selectedPrId = "";

				for (int i = 0; i < rbArr.length; i++) {
					// RadioGroup gives generated ids to children added without one, which is why
					// the checked id can be matched against these buttons. If nothing is checked,
					// _selectedPrId stays empty.
					if (rbArr[i].getId() == rg.getCheckedRadioButtonId())
						_selectedPrId = rbArr[i].getTag().toString();
				}
				if (!StringUtil.isEmpty(_selectedPrId)) {
					String pid = GenericDAO.getSavedPriceGuidForChangePl(
							Utils.getKeyValue("LOSSID"), _selectedPrId);
					// Every default price list row for this loss is deactivated first. The
					// selected one is then inserted or reactivated, leaving a single active row
					// per loss.
					DBInitializer.getDbHelper().performFun2("UPDATE PRICING_DEFAULT_PRICELIST SET ACTIVE='0' " +
							"WHERE PARENT_ID_TX=?", Utils.getKeyValue("LOSSID"));
					// No saved row for this loss and price list yet, so a new active one is
					// written under a fresh GUID.
					if (StringUtil.isEmpty(pid)) {
						String elemId = StringUtil.getGuid();
						try {
							DBInitializer
									.getDbHelper()
									.insertWithArgs(
											"INSERT OR REPLACE INTO PRICING_DEFAULT_PRICELIST VALUES(?,?,?,?)",
											new String[] { elemId,
													_selectedPrId,
													Utils.getKeyValue("LOSSID"),
													"1"});
						} catch (Throwable e) {
						}

					} else {
						DBInitializer
								.getDbHelper()
								.performFun2(
										"UPDATE PRICING_DEFAULT_PRICELIST SET ACTIVE='1' WHERE ID =? " +
												"AND PRICELIST_ID = ? AND PARENT_ID_TX = ?",
										new String[] { pid, _selectedPrId,
												Utils.getKeyValue("LOSSID") });
					}
					
					setpriceListName();
					_tvSelectedTemplate.setText(_selectedTemplateName);
					_tvSelectedTemplate.setVisibility(View.VISIBLE);
					tvHeader.setVisibility(View.VISIBLE);
					
					resetTopPanel(true);
					_rgGrp.setVisibility(View.VISIBLE);
					setQuoteVersionMessage("New Quote");
					// After switching price lists, the user is taken straight to the add-items
					// view.
					showLayout(1);
					setButtonHighlighted(_btnAddItems);
					dlg.dismiss();
				} else {
					Utils.showToast(getActivity(), "None selected.");
				}
			}
		});

		TableRow tr = new TableRow(getActivity());
		tr.addView(rg);
		lnrUnaffectedList.addView(tr);
		dlg.show();

	}

	/**
	 * Builds a flat tree list where depth 0 is the loss, depth 1 is a dry level and depth 2 is a
	 * dry area. Each area follows its own level. With no levels, only the loss node is returned.
	 */
	private ArrayList<NodeInfo> setStringValueEntry(int id, int count) {
		NodeInfo root = new NodeInfo(0, "", "Loss");
		ArrayList<NodeInfo> nodeList = new ArrayList<NodeInfo>();
		ArrayList<DryArea> dryAreaList = new ArrayList<DryArea>();
		
		ArrayList<DryLevel> levels = GenericDAO.getDryLevels(Utils.getKeyValue("LOSSID"), "1", false);
		Loss loss = GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		nodeList.add(new NodeInfo(0, loss.get_guid_tx(), loss.Name()));
		
		if (levels == null || levels.size() <= 0) {
			return nodeList;
		}
		for (DryLevel lvl : levels) {
			nodeList.add(new NodeInfo(1, lvl.get_guid_tx(), lvl.get_level_nm()));
			dryAreaList = GenericDAO.getDryAreas(lvl.get_guid_tx(), "1");
			// A level without areas still appears as a node with no children.
			if(dryAreaList==null || dryAreaList.size()<=0)
				continue;
			for(DryArea d : dryAreaList)
				nodeList.add(new NodeInfo(2, d.get_guid_tx(), d.get_area_nm()));
		}
		return nodeList;
	}

	private void buildTreeViewNode(TreeViewList q,
			ArrayList<NodeInfo> stringEntryArr, int level) {
		TreeViewUtils tvu = new TreeViewUtils(this, q, stringEntryArr, level);
		tvu.setTreeViewAdapter(Utils.getKeyValue("LOSSID"));
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Action 0 is ACTION_DOWN, so the calculator opens once per touch. Returning false lets
		// the EditText handle the touch normally. The cast requires this listener to be set only
		// on EditTexts.
		if (event.getAction() == 0) {

			EditText etDm = ((EditText) v);
			new NumericCalculator(getActivity(), etDm).show();
		}
		return false;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		if("Search".equalsIgnoreCase(getCurrentModule())){
			ArrayList<CheckBox> cbs = checkBoxesPrItems();
			// j is the checkbox's position in checkBoxesPrItems() and is also used to index
			// _alPricingItems, so both lists must stay in the same order.
			int rwIndx = 0, j=0;
			for (CheckBox cb : cbs) {
				if (arg0 == cb) {
					TableRow row = (TableRow) cb.getParent();//checked/unchecked row at layout
					int indx = _lnrPrItems.indexOfChild(row);
					if (cb.isChecked()) {
						TableRow copiedRow = (TableRow) getLayoutInflater().inflate(R.layout.custompricingdetailedrow, null);
						cb.setTag(copiedRow);
						tableRowsItemsInput().add(copiedRow);
						
						EditText etDesc = (EditText) copiedRow.findViewById(R.id.editText1);
						etDesc.setFocusable(true);
						
						final EditText etCalc = (EditText) copiedRow.findViewById(R.id.editText2);	
						etCalc.setFocusable(true);
						etCalc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
						
						final EditText etQty = (EditText) copiedRow.findViewById(R.id.editText3);
						etQty.setFocusable(true);
						
						// The tags pair the fields, so the calc field and its quantity field can
						// reach each other from a keyboard or focus callback. The description also
						// points at the calc field.
						etCalc.setTag(etQty);
						mCustomKeyboardWs.registerEditText(etCalc, 2);
						etQty.setTag(etCalc);
						
						numKeyBoard.registerEditText(etQty, 2);
						numKeyBoard.registerEditText(etDesc, 2);
						etDesc.setTag(etCalc);
						final Button notesSddBtn = (Button) copiedRow.findViewById(R.id.button1);
						
						notesSddBtn.setTextAppearance(getActivity(), R.style.btnbackgroundedittextStyle);
						notesSddBtn.setBackgroundResource(R.drawable.transchkbtn);
						try {
							String text = notesSddBtn.getText().toString();
				            SpannableString spanString = new SpannableString(text);
				            UnderlineSpan underlineSpan = new UnderlineSpan();
				            spanString.setSpan(underlineSpan, 0, text.length(), 0);
				            notesSddBtn.setText(spanString);
						} catch (Throwable e) {
							e.printStackTrace();
						}
						notesSddBtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								
								Runnable myRunnable = new Runnable() {
							        public void run() {
							        	// Layout index 0 uses mCustomKeyboard; every other layout
							        	// uses mCustomKeyboardWs.
							        	if(_selectedLayoutIndex!=0)
							        		mCustomKeyboardWs.hideCustomKeyboard();
							        	else
							        		mCustomKeyboard.hideCustomKeyboard();
							        	setComputedValueToRelativeField(etCalc, etQty, etCalc.getText().toString());
							        }
							    } ;
							    // Click handlers run on the UI thread, where runOnUiThread runs
							    // the runnable at once. The keyboard is therefore hidden and the
							    // quantity recomputed before the notes popup opens.
							    CustomPricingHome.this.getActivity().runOnUiThread(myRunnable);
							    
								Button btn = (Button) v;
								NotesPopup np = new NotesPopup(
										CustomPricingHome.this, btn.getTag()
												.toString(), "", "Add");
								np.show();
								np.setCanceledOnTouchOutside(false);
								np.setCancelable(false);
							}
						});
						
						// the detail row goes directly below the checked row
						rwIndx = indx + 1;
						// The notes button carries the detail row's index as a string, and that
						// string is handed to NotesPopup when the button is clicked.
						notesSddBtn.setTag(String.valueOf(rwIndx));
						_lnrPrItems.addView(copiedRow, rwIndx);
						setValuesToRespectiveLayout(copiedRow, j);
						
						PricingItems pItems = _alPricingItems.get(j);
						// A null item still gets its detail row, but nothing is added to the save
						// list for it.
						if (pItems != null) {
							setValuesToRespectiveLayout(copiedRow, j);
							getPricingItemsToSave().add(pItems);
							copiedRow.setTag(pItems);
						}

					} else {

						// This relies on the detail row still sitting directly below the checked
						// row. A view inserted between them would make this remove the wrong row.
						TableRow rw = (TableRow) _lnrPrItems
								.getChildAt(indx + 1);

						tableRowsItemsInput().remove(rw);
						_lnrPrItems.removeViewAt(indx + 1);

						PricingItems selectedpItems = _alPricingItems.get(j);
						if (selectedpItems != null
								&& getPricingItemsToSave().contains(
										selectedpItems)) {
							getPricingItemsToSave().remove(selectedpItems);
						}
					}
				}
				j++;
			}
		}else if("Category".equalsIgnoreCase(getCurrentModule()) ||
				"Search".equalsIgnoreCase(getCurrentModule()) || "Reference".equalsIgnoreCase(getCurrentModule())){
			try {
				ArrayList<CheckBox> cbs = checkBoxesPrItems();
				int i = 0;
				for (CheckBox cb : cbs) {
					if (arg0 == cb) {
						try{
							// The same index i selects the item, its input row in
							// tableRowsItemsInput() and the checkbox. A null item returns without
							// toggling its row.
							PricingItems prItems = _alPricingItems.get(i);
							if(prItems==null)
								return;
							if (cb.isChecked()) {
								TableRow rw = (TableRow) tableRowsItemsInput().get(i);
								if(rw!=null){
									rw.setVisibility(View.VISIBLE);
									setValuesToRespectiveLayout(rw, i);
								}
								getPricingItemsToSave().add(prItems);
							} else {
								TableRow rw = (TableRow) tableRowsItemsInput().get(i);
								if (rw != null)
									rw.setVisibility(View.GONE);
								getPricingItemsToSave().remove(prItems);
							}
						}catch (Throwable e) {
							e.printStackTrace();
						}
					}
					i++;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}else{
			try {
				// Every edit row is resynced to its checkbox, not just the one that changed. The
				// i-th checkbox and the i-th edit row must correspond.
				ArrayList<CheckBox> cbs = ldPrSavedItems.checkBoxes();
				int i = 0;
				for (CheckBox cb : cbs) {
					if (cb.isChecked()) {
						TableRow rw = (TableRow) ldPrSavedItems.tableRowsEdit().get(i);
						if(rw!=null)
							rw.setVisibility(View.VISIBLE);
					}else{
						TableRow rw = (TableRow) ldPrSavedItems.tableRowsEdit().get(i);
						if(rw!=null)
							rw.setVisibility(View.GONE);
					}
					i++;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
