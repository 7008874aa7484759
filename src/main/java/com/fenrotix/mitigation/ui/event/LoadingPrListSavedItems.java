/*
 * Loads the saved pricing items for one template and parent id off the UI thread, then builds them
 * as table rows inside the given container. It serves one of two hosts: for CustomPricingHome it
 * adds a header and, per item, a visible summary row over a hidden edit row, and wires the
 * parent's edit-text lists and keyboards; for CustomPricingModi it adds three rows per item. Calls
 * run in AsyncTask order: onPreExecute shows a progress dialog, doInBackground fetches the items,
 * and onPostExecute dismisses it and builds the rows. The built views are kept in lists that hosts
 * read through lazily created getters, and a shared even/odd flag alternates row backgrounds.
 */
package com.fenrotix.mitigation.ui.event;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.CustomPricingHome;
import com.fenrotix.mitigation.CustomPricingModi;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.custompricing.PricingItems;
import com.fenrotix.mitigation.beans.custompricing.PricingSavedItems;
import com.fenrotix.mitigation.ui.NotesPopup;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One instance serves one load, because an AsyncTask can only be executed once.
 */
public class LoadingPrListSavedItems extends AsyncTask<String, Integer, String> {

		/**
		 * Check boxes of the built rows in item order, so index n matches the nth saved item.
		 */
		public ArrayList<CheckBox> alCheckBoxes;
		public ArrayList<PricingItems> alPrItemsToSave;
		/**
		 * Summary rows of the CustomPricingHome layout, one per item, in the same order as
		 * alCheckBoxes.
		 */
		public ArrayList<TableRow> alTableRow;
		  /**
		   * Hidden edit rows tagged with each saved item id; both layouts fill this list.
		   */
		  public ArrayList<TableRow> alTableRowEdit;
		  /**
		   * Written in doInBackground and read only after onPostExecute starts; stays null until
		   * the fetch returns.
		   */
		  private ArrayList<PricingSavedItems> alPrSavedItems = null;
		  /**
		   * Created in onPreExecute; onPostExecute relies on it being set.
		   */
		  ProgressScreenDialog _psDialog = null;
		  private boolean _workAuthCompleted;
		  private String _parentId;
		  private String _prTemplateId;
		  TableRow mTrHeader;
		  public ArrayList<TextView> alTextView;
		  CustomPricingHome _parent;
		  CustomPricingModi _modi;
		  private ArrayList<TableRow> alTableRowSubHeader;
		  private ArrayList<ImageView> alImageView;
		  private LinearLayout lnContainer ;
		  /**
		   * Column count passed to UIUtils for the header and summary rows; the edit rows pass 8
		   * instead.
		   */
		  private int CON_COLUMNS = 4;

		  /**
		   * Starts true, so the first item gets the "0" drawables; setTableRowBackground flips it
		   * after each item.
		   */
		  private boolean isEven = true;
	
		public LoadingPrListSavedItems(CustomPricingHome saveNew, String pr_tempId,
										 String parentId, LinearLayout lnContainer,TableRow trHeader) {
			_parent = saveNew;
			_parentId = parentId;
			_prTemplateId = pr_tempId;
			this.lnContainer = lnContainer;
			this.mTrHeader= trHeader;
			}

		/** The same load for the older step-wise screen (rows built by buildModiSavedItemsList). */
		public LoadingPrListSavedItems(CustomPricingModi modi, String pr_tempId,
										 String parentId, LinearLayout lnContainer, TableRow trHeader) {
			// Chains with a null home so every field is set the same way, then stores the Modi
			// host; a non-null _modi selects the Modi path everywhere below.
			this((CustomPricingHome) null, pr_tempId, parentId, lnContainer, trHeader);
			_modi = modi;
		}

		@Override
		public void onPreExecute() {
			  // The Modi host is used directly as the context, while the home host supplies its
			  // activity.
			  _psDialog = new ProgressScreenDialog(_modi != null ? _modi : _parent.getActivity(), "Loading");
			 _psDialog.show();
			
			  
		}

		@Override
		protected String doInBackground(String... text) {
			
			// Runs on a worker thread, so it touches no views; the returned string is unused.
			alPrSavedItems = GenericDAO.getPricingSavedItems(_prTemplateId,_parentId );
			return "";
		}

		@Override
		public void onPostExecute(String result) {
			 // The dialog goes first; the build then runs through runOnUiThread, which runs the
			 // action at once because onPostExecute is already on the UI thread.
			 _psDialog.dismiss();
			  (_modi != null ? _modi : _parent.getActivity()).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The Modi path skips the empty check, the buttons and setListData;
						// buildModiSavedItemsList itself handles a null result.
						if (_modi != null) {
							buildModiSavedItemsList();
							return;
						}
						// With items, the save, remove and copy buttons are shown; with none, the
						// rows are cleared and the buttons hidden, but kept in the layout
						// (INVISIBLE rather than GONE).
						if (alPrSavedItems != null && alPrSavedItems.size() > 0) {
							
							buildPrlSavedItemsList(alPrSavedItems);    
							
							_parent._btnSaveEditedItems.setVisibility(View.VISIBLE);
							_parent._btnRemoveEditedItems.setVisibility(View.VISIBLE);
							_parent._btnCopy.setVisibility(View.VISIBLE);
						}
						else
						{
							lnContainer.removeAllViews();
							_parent._btnSaveEditedItems.setVisibility(View.INVISIBLE);
							_parent._btnRemoveEditedItems.setVisibility(View.INVISIBLE);
							_parent._btnCopy.setVisibility(View.INVISIBLE);
						}
						
						// Runs in both branches, so the parent's list data is refreshed even when
						// nothing was saved.
						_parent.setListData(_parentId);
						
					}
				});
		}

		/**
		 * Each getter creates its list on first use, so callers never get null and a clear()
		 * before any build is harmless.
		 */
		public ArrayList<CheckBox> checkBoxes() {
			if (this.alCheckBoxes == null)
				this.alCheckBoxes = new ArrayList<CheckBox>();
			return this.alCheckBoxes;
		}

		public ArrayList<TableRow> tableRows() {
			if (this.alTableRow == null)
				this.alTableRow = new ArrayList<TableRow>();
			return this.alTableRow;
		}

		public ArrayList<TableRow> tableRowsEdit() {
			if (this.alTableRowEdit == null)
				this.alTableRowEdit = new ArrayList<TableRow>();
			return this.alTableRowEdit;
		}
		
		public ArrayList<TableRow> tableRowsSubHeader() {
			if (this.alTableRowSubHeader == null)
				this.alTableRowSubHeader = new ArrayList<TableRow>();
			return this.alTableRowSubHeader;
		}

		public ArrayList<ImageView> imageView() {
			if (this.alImageView == null)
				this.alImageView = new ArrayList<ImageView>();
			return this.alImageView;
		}

		/**
		 * CustomPricingModi's rows, laid out like its item rows: item row (check box tagged with the
		 * saved item id, description), sub header, and edit row tagged with the id whose children
		 * 0, 2 and 4 are price, calc and qty, then the notes icon tagged with the note.
		 */
		private void buildModiSavedItemsList() {
			// Old rows and all view lists are emptied first, so a rebuild never mixes in stale
			// views.
			lnContainer.removeAllViews();
			clearAllItems();
			tableRowsSubHeader().clear();
			imageView().clear();
			// A null fetch leaves the container empty.
			if (alPrSavedItems == null)
				return;
			// Editor width is 80 dp and spacer width 10 dp, both converted to pixels for this
			// screen.
			int w = Utils.convertDpeqvPix(_modi, 80), sp = Utils.convertDpeqvPix(_modi, 10);
			String[] labels = {"Price", "Calc", "Qty"};
			int pos = 0;
			for (PricingSavedItems va : alPrSavedItems) {
				TableRow mRow = new TableRow(_modi), sub = new TableRow(_modi), edit = new TableRow(_modi);
				UIUtils.setTableRowLayoutForCp(mRow, _modi);
				UIUtils.setTableRowLayoutForCp(edit, _modi);
				// Summary rows are tagged with their position (0, 1, 2, ...), while edit rows
				// carry the item id.
				mRow.setTag(pos++);
				mRow.setOnClickListener(_modi.TableRow_OnClick);
				edit.setTag(va.get_id());
				CheckBox cb = UIUtils.addCheckBoxToList(mRow, _modi, "", va.get_id(),
						UIUtils.getConvertDpToPx(_modi, 50), 1);
				cb.setOnCheckedChangeListener(_modi);
				checkBoxes().add(cb);
				textViews().add(UIUtils.addListTextFirstItem(mRow, _modi, itemDescription(va), va.get_id(),
						UIUtils.getDisplayMetrics(_modi).widthPixels - 50, 1));
				String[] vals = {StringUtil.toString(Float.valueOf(va.get_rateValue())),
						StringUtil.toString(va.get_attValue()), StringUtil.toString(Float.valueOf(va.get_qtyValue()))};
				// Each pass adds a label and spacer to the sub header and an editor to the edit
				// row; a spacer goes before every editor but the first, which puts the editors at
				// children 0, 2 and 4.
				for (int i = 0; i < 3; i++) {
					UIUtils.addListTextItem(sub, _modi, labels[i], w, 1);
					UIUtils.addListTextItem(sub, _modi, "", sp, 1);
					if (i > 0)
						UIUtils.addListTextItem(edit, _modi, "", sp, 1);
					EditText et = UIUtils.addEditTextToListVer2(edit, _modi, labels[i], w);
					et.setText(vals[i]);
					// Price and qty go to the host's touch listener, while calc gets a plain text
					// keyboard without suggestions, since it holds an expression rather than a
					// number.
					if (i != 1)
						et.setOnTouchListener(_modi);
					else
						et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				}
				// The note has "%20" turned into spaces before it is stored on the icon.
				ImageView img = UIUtils.addImageViewToList(edit, _modi,
						StringUtil.toString(va.get_itemNote()).replace("%20", " "), "Notes");
				img.setOnClickListener(_modi);
				imageView().add(img);
				tableRowsEdit().add(edit);
				tableRowsSubHeader().add(sub);
				UIUtils.addTableRow(lnContainer, mRow);
				UIUtils.addTableRow(lnContainer, sub);
				UIUtils.addTableRow(lnContainer, edit);
				// The sub header and edit row are added hidden, so only the summary row shows
				// until the host reveals the others.
				sub.setVisibility(View.GONE);
				edit.setVisibility(View.GONE);
				// Gives all three rows of one item their shade; the sub header keeps its default.
				setTableRowBackground(mRow, edit);
			}
		}

		public ArrayList<PricingItems> getPricingItemsToEdit() {
			if (alPrItemsToSave == null)
				alPrItemsToSave = new ArrayList<PricingItems>();

			return alPrItemsToSave;
		}
		
		
			/**
			 * Replaces the parent's notes map and three edit-text lists before filling them, so
			 * their entries line up one-to-one with the items.
			 */
			protected void buildPrlSavedItemsList(ArrayList<PricingSavedItems> alPrSavedItems) {
				
			lnContainer.removeAllViews();
			clearAllItems();
			
			setHeaderRow(mTrHeader);
			 _parent._hMapNotes = new HashMap<String, String>();
			_parent._alEdtCalc = new ArrayList<EditText>();
			_parent._alEdtQty = new ArrayList<EditText>();
			 _parent._alEdtPrice= new ArrayList<EditText>();
			int i = 0;
		     int j=0;
			for (PricingSavedItems va : alPrSavedItems) {
				tableRows().add( addSavedItemsRow(lnContainer, va, i));
				 // Stores the raw note by item id, without the decoding used for the row's note
				 // column.
				 _parent._hMapNotes.put(va.get_id(),StringUtil.toString(va.get_itemNote()));
				i++;
			}
			_parent.setListData(_parentId);
			// Index j is the same in all three lists, because addSavedItemsRow adds one price,
			// calc and qty editor per item in that order.
			for (EditText cal :_parent._alEdtCalc) {
				// Calc and qty are tagged with each other and price with calc, so a handler given
				// one field can reach its partner; calc uses the custom keyboard, qty and price
				// the numeric one.
				cal.setTag(_parent._alEdtQty.get(j));
				_parent._alEdtQty.get(j).setTag(cal);
				_parent._alEdtPrice.get(j).setTag(cal);
				_parent.mCustomKeyboard.registerEditText(cal, 1);
				_parent.numKeyBoardSave.registerEditText(_parent._alEdtQty.get(j), 1);
				_parent.numKeyBoardSave.registerEditText(_parent._alEdtPrice.get(j), 1);
				j++;
			}
		
			
				
		}

		private void setHeaderRow(TableRow mTableRow) {
			
			// The width is zero if the container has not been laid out yet.
			int width = lnContainer.getWidth();
			// Any failure while clearing the old header is ignored, so the header is still
			// rebuilt.
			try
			{
				mTableRow.removeAllViews();
			}
			catch(Throwable e)
			{
				
			}
			UIUtils.setTableRowLayout(mTableRow);
			// An invisible check box fills the first column so the header lines up with the item
			// rows below.
			UIUtils.addCheckBoxToList(mTableRow, _parent, "", "", width,
					CON_COLUMNS).setVisibility(View.INVISIBLE);
			TextView tv = null;
			tv = UIUtils.addListTextFirstItem(mTableRow, _parent, "Description", "",
					width, CON_COLUMNS);
			setColor(tv);
			tv = UIUtils.addListTextItemForCalc(mTableRow, _parent, "Rate", width,
					CON_COLUMNS);
			setColor(tv);
			tv = UIUtils.addListTextItemForCalc(mTableRow, _parent, "Quantity", width,
					CON_COLUMNS);
			setColor(tv);

			tv = UIUtils.addListTextItemForCalc(mTableRow, _parent, "Notes", width,
					CON_COLUMNS);
			setColor(tv);
			// Uses the deprecated Drawable API form, kept as is.
			mTableRow.setBackgroundDrawable(_parent.getResources().getDrawable(
					R.drawable.table_header));
			
		}

		private void setColor(TextView tv) {
			tv.setTextColor(Color.WHITE);
		}
		
		/**
		 * Leaves the text view list and the Modi-only lists alone; buildModiSavedItemsList clears
		 * the latter itself.
		 */
		private void clearAllItems() {
			tableRows().clear();
			checkBoxes().clear();
			tableRowsEdit().clear();
		}
		
		/**
		 * Right margin 20 px separates each editor from the next label.
		 */
		private void editTextLayout(EditText edt) {

			TableRow.LayoutParams llp = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			llp.setMargins(5, 5, 20, 5);
			llp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			edt.setLayoutParams(llp);

		}
		/**
		 * Labels are right-aligned with a 7 px right margin, so each one sits close to its editor.
		 */
		private void textViewLayout(TextView txtView) {

			TableRow.LayoutParams llp = new TableRow.LayoutParams(
					TableRow.LayoutParams.WRAP_CONTENT,
					TableRow.LayoutParams.WRAP_CONTENT);
			llp.setMargins(5, 5, 7, 5);
			llp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			txtView.setLayoutParams(llp);

		}
		
		/** The item's description (looked up when not saved) with " [cat-item]" when both codes are set. */
		private String itemDescription(PricingSavedItems va) {
			String desc = "";
			/*Item Code*/
			String itemCd = StringUtil.toString(va.get_itemCd());
			// Saved codes hold "%26gt;" and "%26lt;" for ">" and "<"; these are restored before
			// the lookup and the suffix.
			if(!StringUtil.isEmpty(itemCd))
			itemCd= itemCd.replace("%26gt;",">").replace("%26lt;","<");
			
			String itemDesc = StringUtil.toString(va.get_itemDesc());
			
			// An empty saved description falls back to the catalog description for the category
			// and item code.
			if(StringUtil.isEmpty(itemDesc))
			{
				desc  = StringUtil.toString(GenericDAO.getPricingItemDescription(va.get_catCd(),itemCd));
			}
			else
			{
			desc= itemDesc;
			
			}
			desc=desc.replace("%20"," ");
			 // For example, "Drywall%20cut" with category "DRY" and item "CUT" becomes "Drywall
			 // cut [DRY-CUT]"; if either code is empty, no suffix is added.
			 if(!StringUtil.isEmpty(itemCd) && !StringUtil.isEmpty(va.get_catCd()))
				 desc=desc+" ["+va.get_catCd()+"-"+itemCd+"]";
			return desc;
		}

		public TableRow addSavedItemsRow(LinearLayout lnContainer, PricingSavedItems va,
				int count) {
			
			 TextView txtUnit;
			 // The unit comes from the same unescaped item code; a null code is passed as null.
			 String uom= GenericDAO.getUnitForPrItem(va.get_catCd(),va.get_itemCd() == null ? null
					 : va.get_itemCd().replace("%26gt;",">").replace("%26lt;","<"));
			 
			 int width = this.lnContainer.getWidth();
			String desc = "";
			TableRow mRow = new TableRow(_parent.getActivity());
			TableRow mRow1 = new TableRow(_parent.getActivity());
			// The edit row is tagged with the item id and registered in tableRowsEdit before it is
			// filled; the caller adds the returned summary row to tableRows.
			mRow1.setTag(va.get_id());
			 tableRowsEdit().add(mRow1);
			
			UIUtils.setTableRowLayout(mRow);
			UIUtils.setTableRowLayout(mRow1);
			// Check-box changes are reported to the parent, which is the listener.
			CheckBox chkBox = UIUtils.addCheckBoxToList(mRow, _parent, "AA", va.get_id(),
					width, CON_COLUMNS);
			chkBox.setOnCheckedChangeListener(_parent);
			
			checkBoxes().add(chkBox);
			
			desc = itemDescription(va);
			
			
			
			TextView tv1 = UIUtils.addListTextFirstItem(mRow, _parent, desc,
					va.get_id(), width, CON_COLUMNS);
				
			/*Rate*/
			UIUtils.addListTextItemForCalc(mRow, _parent, StringUtil.toString(Float.valueOf(va
					.get_rateValue())), width, CON_COLUMNS);
		/*Qty + Unit*/
		if(!StringUtil.isEmpty(uom))
			UIUtils.addListTextItemForCalc(mRow, _parent,
					StringUtil.toString(Float.valueOf(va.get_qtyValue()))+" ["+uom+"]", width, CON_COLUMNS);
		else
			UIUtils.addListTextItemForCalc(mRow, _parent,
					StringUtil.toString(Float.valueOf(va.get_qtyValue())), width, CON_COLUMNS);
		
			
			/*Notes*/
			
			String _note =StringUtil.toString(va.get_itemNote());
			// The note column shows the note decoded by Utils.decodeNote, then with "%20" turned
			// into spaces.
			_note=Utils.decodeNote(_note);
			_note=_note.replace("%20"," ");
			UIUtils.addListTextItemForCalc(mRow, _parent, _note
				, width, CON_COLUMNS);
			
			
			/*Price */
			TextView tv = UIUtils.addListTextItem(mRow1, _parent, "Price", width 	,8);
			textViewLayout(tv);
			EditText edtAmount = UIUtils.addEditTextValueToList(mRow1, _parent,
					StringUtil.toString(Float.valueOf(va.get_rateValue())) , "Price", width, 8);
			editTextLayout(edtAmount);
			edtAmount.setFocusable(true);
		
			/*Calculation*/
			TextView tvc = UIUtils.addListTextItem(mRow1, _parent, "Calculation", width, 8);
			textViewLayout(tvc);
			EditText edt = UIUtils.addEditTextValueToList(mRow1, _parent,
					StringUtil.toString(va.get_attValue()), "Calculation", width, 8);
			edt.setFocusable(true);
			/*Quantity*/
			
			
			TextView tvq = UIUtils.addListTextItem(mRow1, _parent, "Quantity", width, 8);
				textViewLayout(tvq);
				EditText edtQty = UIUtils.addEditTextValueToList(mRow1, _parent, StringUtil.toString(Float.valueOf(va
						.get_qtyValue())), "Quantity", width, 8);
				editTextLayout(edtQty);
				editTextLayout(edt);
				edtQty.setFocusable(true);
				// Only the calc field gets a text keyboard without suggestions; price and qty keep
				// the input type set by UIUtils.
				edt.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			// These adds must stay one per row and in step, since buildPrlSavedItemsList pairs the
			// three lists by index.
			_parent._alEdtCalc.add(edt);
			_parent._alEdtQty.add(edtQty);
			 _parent._alEdtPrice.add(edtAmount);
			 /*Unit*/
			 txtUnit=UIUtils.addListTextItem(mRow1, _parent," "+uom, width, 8);
				textViewLayout(txtUnit);
					
				// The unit label is INVISIBLE, not GONE, when empty, so it still takes its space
				// and the Notes button stays in place.
				if(StringUtil.isEmpty(uom))
				{
					txtUnit.setVisibility(View.INVISIBLE);
				}
				else
				{
					txtUnit.setVisibility(View.VISIBLE);
					
				}
				
		
		
			/* End of Edit row */
			
			
			
			Button button = UIUtils.addButtonsOnTableRow(mRow1, _parent, "Notes",
					va.get_id(), width, 8);
			// Fixes the Notes button at 80 x 50 dp with 5 px margins.
			TableRow.LayoutParams llp = new TableRow.LayoutParams(UIUtils
					.getConvertDpToPx(_parent.getActivity(), 80), UIUtils
					.getConvertDpToPx(_parent.getActivity(), 50));
			llp.setMargins(5, 5, 5, 5);
			button.setLayoutParams(llp);
			button.setTextAppearance(_parent.getActivity(),
					R.style.btnbackgroundedittextStyle);
			button.setBackgroundResource(R.drawable.transchkbtn);
			// Underlines the button caption; any failure is printed and the plain caption stays.
			try {
				String customBtnTitle = button.getText().toString();
				SpannableString content = new SpannableString(customBtnTitle);
				content.setSpan(new UnderlineSpan(), 0, customBtnTitle.length(),
						0);
				button.setText(content);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// The handler gets the raw note and this row's calc and qty editors.
			button.setOnClickListener(new ButtonHandler(va.get_itemNote(), edt, edtQty));
		
			
			UIUtils.addTableRow(lnContainer, mRow);
			UIUtils.addTableRow(lnContainer, mRow1);
			// The edit row starts hidden; the parent, as the row's click listener, decides when to
			// show it.
			mRow1.setVisibility(View.GONE);
			textViews().add(tv1);
			mRow.setClickable(true);
			mRow.setOnClickListener(_parent);

			// Set background color
			setTableRowBackground(mRow, mRow1);
			return mRow;

		}
		/**
		 * Alternates per item: the first summary/edit pair gets gridrepeater0 and gridmidcolor0,
		 * the second grid_repeater and gridmidrepcolor, and so on.
		 */
		private void setTableRowBackground(TableRow mRow,TableRow mRowEdit) {
			if (isEven) {
				mRow.setBackgroundResource(R.drawable.gridrepeater0);
				mRowEdit .setBackgroundResource(R.drawable.gridmidcolor0);
				isEven = false;
				} else {
					mRow.setBackgroundResource(R.drawable.grid_repeater);
					mRowEdit.setBackgroundResource(R.drawable.gridmidrepcolor);
				isEven = true;
			}

		}
		public ArrayList<TextView> textViews() {
			if (this.alTextView == null)
				this.alTextView = new ArrayList<TextView>();
			return this.alTextView;
		}
		
	

		/**
		 * Opens the notes popup for one row, first settling the keyboard and the row's computed
		 * value.
		 */
		class  ButtonHandler implements View.OnClickListener {
		
			String _notes;
			EditText _etCalc;
			EditText _etQty;
			ButtonHandler(String notes,EditText etCalc,EditText etQty) {
			
				_notes =StringUtil.toString(notes);
				// A missing note is taken as an empty one before replace is called on it.
				_notes= _notes.replace("%20", " ");
				_etCalc=etCalc;
				_etQty=etQty;
			}
			@Override
			public void onClick(View v) {
				// Runs at once on the UI thread, so the keyboard is hidden and the calc value
				// applied before the popup opens. A nonzero _selectedLayoutIndex hides
				// mCustomKeyboardWs; zero hides mCustomKeyboard.
				_parent.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
			//to close open keyboard and compute default value			
			if(_parent._selectedLayoutIndex !=0)
			_parent.mCustomKeyboardWs.hideCustomKeyboard();
		else
			_parent.mCustomKeyboard.hideCustomKeyboard();
			
			
			_parent.setComputedValueToRelativeField(_etCalc,_etQty,_etCalc
					.getText().toString());
			
					}
				});
				
				// The tag is whatever addButtonsOnTableRow set from the item id; the popup uses it
				// to tell which note it edits.
				String tag =((Button)v).getTag().toString();
				
				NotesPopup alertAdd = new NotesPopup( _parent,tag, _notes,"Edit");
				alertAdd.show();
				// Touching outside and the back key both leave the popup open, so it can only be
				// closed from its own controls.
				alertAdd.setCanceledOnTouchOutside(false);
				alertAdd.setCancelable(false);
				
				
			}
			

	}

}
