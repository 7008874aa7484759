package com.fenrotix.mitigation;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.fenrotix.mitigation.beans.IPopupForListItems;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.beans.LossAdjustement;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.beans.custompricing.PriceLists;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.mmap.MyTouchListener;
import com.fenrotix.mitigation.util.string.StringUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CustomPricingHome extends Fragment implements View.OnClickListener,
		View.OnTouchListener, IPopupForListItems,
		CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {
	private ArrayList<CheckBox> alChkBoxLAdjust;
	private ArrayList<EditText> alEditTextLAdjust;
	private ArrayList<TableRow> alTableRowTitle;
	private ArrayList<TableRow> altableRowsData;

	private TextView _tvPrName;

	public Button _btnTotals;;
	
	public String _selectedTemplateId;
	public String _selectedId;
	
	private LinearLayout _tl3;

	public HashMap<String, String> _hMapNotes;

	public View _rootView;
	
	public CustomPricingCustomKeyboard mCustomKeyboard,mCustomKeyboardWs;

	ArrayList<String> _alAdIdNbs=new ArrayList<String>();
	private int i=0;
	private boolean _isSplPriceSelected=false;
	
	public String _selectedPriceListId;
	public int _selectedLayoutIndex;
	/**
	 * Dynamically add Title for Adjustment Item Area Dynamically add details
	 * from DB
	 * */
	private void addAdjustmentToTableRows() {

		
		// The touch listener stands in for focus on the editable value fields, which are made
		// non-focusable below.
		MyTouchListener touchListener = new MyTouchListener(this);
		_tl3 = (LinearLayout) _rootView.findViewById(R.id.tlList);
		_tl3.removeAllViews();
		_tl3.setVisibility(View.VISIBLE);
		// Only the row lists are reset here. The checkbox and edit-text lists keep growing unless
		// clearAllList is called first.
		clearAllTableRowsData();
		ArrayList<LossAdjustement> adjustments = loadCustomLossAdjustMents();
		TableRow tableRowTitle = null;
		String currentAdjustmentId = null;
		TableRow tableRowData = null;
		int i = 0;
		DisplayMetrics metrics = UIUtils.getDisplayMetrics(getActivity());
		int width = metrics.widthPixels;
		int rlWidth = width - 200;

		// A null result shows a single message row. An empty list adds nothing, so the area is
		// left blank.
		if (adjustments != null) {
			_alAdIdNbs = new ArrayList<String>();
			// Insertion order follows the adjustments. createRow later reads notes from this map
			// by adjustment id.
			_hMapAdjNotes= new LinkedHashMap<String, String>();
			for (LossAdjustement obj : adjustments) {
				_hMapAdjNotes.put(obj.get_adjIdNb(), GenericDAO.getCustomAdjustMentNotes(obj.get_adjIdNb(), _selectedTemplateId, Utils.getKeyValue("LOSSID")));
				// The first item opens the first group. After this, currentAdjustmentId equals its
				// id, so the block below does not run for it.
				if (i==0) {
					_alAdIdNbs.add(obj.get_adjIdNb());
					currentAdjustmentId = obj.get_adjIdNb();
					tableRowTitle = new TableRow(getActivity());
					tableRowData = new TableRow(getActivity());
					// tableRowsTitle, tableRowsAdjData, checkBoxesLossAdjust and _alAdIdNbs must
					// all grow together. saveLossAdjustmentsDetails pairs their entries by index.
					tableRowsTitle().add(tableRowTitle);
					tableRowsAdjData().add(tableRowData);
					UIUtils.setTableRowLayout(tableRowData);

					CheckBox c = UIUtils.addCheckBoxToList(tableRowTitle, this,
							"", StringUtil.toString(Integer.valueOf(this.i)),
							50,Gravity.LEFT);
					if (isAdjusmentSaved(obj.get_adjIdNb())) {
						c.setChecked(true);
					}
					checkBoxesLossAdjust().add(c);
					UIUtils.addListTextTitle(tableRowTitle, this,
							adjustments.get(i).get_adjName() + " ("+ adjustments.get(i).get_adjDesc()+" )", width - 20,Gravity.LEFT);
					Button notesBtn=UIUtils.addButtonsOnTableRow(tableRowTitle, this, "Notes",adjustments.get(i).get_adjIdNb(), 240,Gravity.LEFT);
					notesBtn.setOnClickListener(Button_OnClick);
				   String notes=GenericDAO.getCustomAdjustMentNotes(obj.get_adjIdNb(), _selectedTemplateId, Utils.getKeyValue("LOSSID"));
				   setButtonStateAvlonNotes(notesBtn, notes);
				}
				// A new title row starts whenever the adjustment id changes
				if (!currentAdjustmentId.equalsIgnoreCase(obj.get_adjIdNb())) {
					_alAdIdNbs.add(obj.get_adjIdNb());
					currentAdjustmentId = obj.get_adjIdNb();

					tableRowTitle = new TableRow(getActivity());
					tableRowData = new TableRow(getActivity());
					this.tableRowsTitle().add(tableRowTitle);
					tableRowsAdjData().add(tableRowData);
					UIUtils.setTableRowLayout(tableRowData);
					CheckBox c = UIUtils.addCheckBoxToList(tableRowTitle, this,
							"", StringUtil.toString(Integer.valueOf(this.i)),
							50,Gravity.LEFT);
					if (isAdjusmentSaved(obj.get_adjIdNb())) {
						c.setChecked(true);
					}
					checkBoxesLossAdjust().add(c);
					UIUtils.addListTextTitle(tableRowTitle, this,
							adjustments.get(i).get_adjName()+" ("+adjustments.get(i).get_adjDesc()+" )", width - 20,Gravity.LEFT);
					Button notesBtn=UIUtils.addButtonsOnTableRow(tableRowTitle, this, "Notes",adjustments.get(i).get_adjIdNb(), 240,Gravity.LEFT);
					 notesBtn.setOnClickListener(Button_OnClick);
					 String notes=GenericDAO.getCustomAdjustMentNotes(obj.get_adjIdNb(), _selectedTemplateId, Utils.getKeyValue("LOSSID"));
					 setButtonStateAvlonNotes(notesBtn, notes);
				}
				
				if (obj.isPredefined()) {
					if ("Fixed".equalsIgnoreCase(obj.get_adjCaption())) {
						UIUtils.addListTextItem(tableRowData, this, "$", 10,1);
					} 
					
					else if ("Each Additional".equalsIgnoreCase(obj.get_adjCaption())) {
						UIUtils.addListTextItem(tableRowData, this, "$", 10,1);
					}
					else if ("RATE".equalsIgnoreCase(obj.get_adjCaption())) {
						UIUtils.addListTextItem(tableRowData, this, "@ $ ", rlWidth,8);
					}
					
					else
					UIUtils.addListTextItem(tableRowData, this,obj.get_adjCaption(), rlWidth,8);
					// For predefined items the value is shown as a clickable, underlined label
					// rather than an edit field.
					TextView tvLink = UIUtils.addListTextItem(tableRowData, this,obj.get_adjValue(), rlWidth,8);
					
					if ("Each Additional".equalsIgnoreCase(obj.get_adjCaption())) {
						UIUtils.addListTextItem(tableRowData, this, "for "+obj.get_adjCaption(), rlWidth,8);
					} 
					else if("RATE".equalsIgnoreCase(obj.get_adjCaption())){
						}
					
					tvLink.setTextAppearance(getActivity(),	R.style.tableheaderequipforfitem);
					SpannableString content = new SpannableString(obj.get_adjValue());
					content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
					tvLink.setText(content);
					// The param guid tag is what saveLossAdjustmentsDetails uses to tell the value
					// labels apart from the caption labels, which are skipped when their tag is
					// null.
					tvLink.setTag(obj.get_paramsGuId());
					
					tvLink.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
	                       FragmentActivity activity=	getActivity();
	                       String value=StringUtil.toString(tvLink.getText());
							new ShowAdjustmentPopup(activity,tvLink,value).show();
						}
					});
					if ("For".equalsIgnoreCase(obj.get_adjCaption())) {
						UIUtils.addListTextItem(tableRowData, this, obj.get_adjUnit(), rlWidth,8);
					}

				} else {
					
					EditText et=null;
					if (!StringUtil.isEmpty(obj.get_adjUnit())) {
						 et = UIUtils.addEditTextValueToList(
								tableRowData, this, obj.get_adjValue(), "",
								rlWidth,8);
						UIUtils.addListTextItem(tableRowData, this,
								obj.get_adjUnit(), rlWidth,8);
					} else {
						 et = UIUtils.addEditTextValueToList(
								tableRowData, this, obj.get_adjValue(), "",
								rlWidth,4);
					}
					// The tag carries the param guid that is stored as PARAM_ID_TX for this value.
					et.setTag(obj.get_paramsGuId());
					et.setFocusable(false);
					et.setOnTouchListener(touchListener);
					editTextLossAdjustValue().add(et);
				}
				i++;
			}

			// Each group is laid out as its title row directly followed by its data row.
			for (int j = 0; j < tableRowsTitle().size(); j++) {
				UIUtils.addTableRow(_tl3, tableRowsTitle().get(j));
				UIUtils.addTableRow(_tl3, tableRowsAdjData().get(j));
			}
		} else {
			TableRow tableRow = new TableRow(getActivity());
			UIUtils.addListTextItem(tableRow, this,"No items found for selected template",	rlWidth, 1);
			_tl3.addView(tableRow);
		}
	}
	/**
	 * The icon shows whether notes already exist for the adjustment. Null or empty notes count as
	 * none.
	 */
	public void setButtonStateAvlonNotes(Button b,String notes)
	{
		Drawable dr=null;
		if (StringUtil.isEmpty(notes)) {
			dr=getResources().getDrawable(R.drawable.pretemplatenotsaved);
		}
		else
		{
			dr=getResources().getDrawable(R.drawable.prtemplatesaved);
		}
		b.setCompoundDrawablesWithIntrinsicBounds(dr,null,null,null);
		
	}
	@SuppressWarnings("unchecked")
	private ArrayList<LossAdjustement> loadCustomLossAdjustMents() {
		Loss loss=GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		// When special pricing is selected, only adjustments of type "SPECIAL" are loaded.
		// Otherwise an empty type is passed.
		if (_isSplPriceSelected) {	
			return (ArrayList<LossAdjustement>) GenericDAO.getLossCustomAdjustments(
					loss.get_guid_tx(), _selectedTemplateId,"SPECIAL");	
		} else
			return (ArrayList<LossAdjustement>) GenericDAO.getLossCustomAdjustments(
					loss.get_guid_tx(), _selectedTemplateId,"");
		
	}
	private void clearAllTableRowsData() {
		tableRowsTitle().clear();
		tableRowsAdjData().clear();
	}

	private ArrayList<TableRow> tableRowsTitle() {
		if (alTableRowTitle == null) {
			alTableRowTitle = new ArrayList<TableRow>();
		}
		return alTableRowTitle;
	}

	private ArrayList<TableRow> tableRowsAdjData() {
		if (altableRowsData == null) {
			altableRowsData = new ArrayList<TableRow>();
		}
		return altableRowsData;
	}

	private boolean isAdjusmentSaved(String adjId) {
		return GenericDAO.getSavedLossCustomAdjustments(adjId,_selectedTemplateId).size() > 0;
	}

	private ArrayList<CheckBox> checkBoxesLossAdjust() {
		if (alChkBoxLAdjust == null) {
			alChkBoxLAdjust = new ArrayList<CheckBox>();
		}
		return alChkBoxLAdjust;
	}

	private ArrayList<EditText> editTextLossAdjustValue() {
		if (alEditTextLAdjust == null) {
			alEditTextLAdjust = new ArrayList<EditText>();
		}
		return alEditTextLAdjust;
	}

	/**
	 * Loss Adjustment Custom Template Code
	 */
	private void saveLossAdjustmentsDetails() {
		int i = 0;
		// Index i walks _alAdIdNbs and tableRowsAdjData in step with the checkboxes, so all three
		// must have the same length and order.
		for (CheckBox cb : checkBoxesLossAdjust()) {
			ArrayList<String> alValues = new ArrayList<String>();
			ArrayList<String> alParamIdTx = new ArrayList<String>();
			String adjId = _alAdIdNbs.get(i);
			if (tableRowsAdjData() != null) {
				TableRow tableRow = tableRowsAdjData().get(i);
				for (int j = 0; j < tableRow.getChildCount(); j++) {
					View tv = tableRow.getChildAt(j);
					// EditText and CheckBox are both subclasses of TextView, so they must be
					// tested before the TextView branch. Otherwise a checkbox would be saved as a
					// value.
					if (tv instanceof EditText) {
						EditText et = (EditText) tv;
						String value = et.getText().toString();
						String paramId = et.getTag().toString();
						alValues.add(value);
						alParamIdTx.add(paramId);
					} else if (tv instanceof CheckBox) {
						continue;
					} else if (tv instanceof TextView) {						
						try {
							TextView et = (TextView) tv;
							if (et.getTag() == null)
								continue;
							String value = et.getText().toString();
							String paramId = et.getTag().toString();
							alValues.add(value);
							alParamIdTx.add(paramId);
							
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Every adjustment is passed on, checked or not. createRow decides whether anything is
			// written.
			createRow(alValues, alParamIdTx, adjId, cb.isChecked());
			i++;
		}
		setButtonHighlighted(_btnTotals);
		showLayout(3);
	}

	private void createRow(ArrayList<String> alValues,
			ArrayList<String> alParamId, String adjId, boolean checked) {	
		String notes=getAdjNotes(adjId);
		// A checked adjustment is saved as active. An unchecked one is written as inactive only
		// when it was saved before, so unused adjustments never create rows.
		if (checked) {
			saveInLossAdjustmentDetails(alValues, alParamId, adjId,notes, "1");
		} else {
			if (!isExists(adjId)) {
				return;
			}
			saveInLossAdjustmentDetails(alValues, alParamId, adjId,notes, "0");
		}

	}
	private String getAdjNotes(String adjId) {					
		if (getMapAdjNotes()!=null) {
			try {
				// This returns null, not "", for an id with no entry in the map.
				return getMapAdjNotes().get(adjId);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return "";
	
	}
	
	public LinkedHashMap<String, String> getMapAdjNotes() {
		if (_hMapAdjNotes==null) {
			_hMapAdjNotes=new LinkedHashMap<String, String>();
		}
		return _hMapAdjNotes;
	}
	
	
	
	private LinkedHashMap<String, String> _hMapAdjNotes;

	
	private boolean isExists(String adjId) {
		
		return GenericDAO.isAdjustSavedInTable(adjId, _selectedTemplateId);
	}

	private void saveInLossAdjustmentDetails(ArrayList<String> alValues,
			ArrayList<String> paramId, String adjId,String adjNotes, String status) {
		// An empty parent guid means the parent insert failed. In that case no detail rows are
		// written.
		String parentId = insertIntoCustomLossAdjust(adjId,adjNotes, status);
		if (StringUtil.isEmpty(parentId)) {
			return;
		}
		ArrayList<String> alAdjGuid = new ArrayList<String>();
		Loss loss=GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
		int i = 0;
		// alValues and paramId are parallel lists, so value i belongs to param i.
		for (String val : alValues) {
			// An existing detail row is found by loss, adjustment, parent and param. When one is
			// found it is updated, otherwise a new guid is made and the row is inserted.
			String gUid = GenericDAO.getAdjustmentDetailsGuid(
					loss.get_loss_id_nb(),
					adjId, parentId,paramId.get(i));
			boolean flag = true;
			if (StringUtil.isEmpty(gUid)) {
				gUid = StringUtil.getGuid();
				flag = false;
			}
			ContentValues cValues = new ContentValues();
			cValues.put("LOSS_GUID", Utils.getKeyValue("LOSSID"));
			cValues.put("ADJ_ID_NB", adjId);
			cValues.put("PARAM_ID_TX", paramId.get(i));
			cValues.put("PARENT_ID_TX", parentId);
			cValues.put("VALUE_DC", val);
			cValues.put("GUID_TX", gUid);
			cValues.put("ACTIVE", status);
			if (!flag) {
				cValues.put("CREATION_DT", StringUtil.getUTCTime2());
				cValues.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
			} else {

				cValues.put("UPDATE_DT", StringUtil.getUTCTime2());
				cValues.put("UPDATE_USER_ID", SupervisorInfo.supervisor_id);
			}
			DBHelper p = DBInitializer.getDbHelper();
			if (flag) {
				p.updateRow2("LOSS_ADJUSTMENT_DETAILS", cValues,
						"GUID_TX=?", gUid);
			} else {
				try {
					SQLiteStatement ins = DBInitializer
							.getDbHelper()
							.db
							.compileStatement(
									"INSERT INTO LOSS_ADJUSTMENT_DETAILS(LOSS_GUID,ADJ_ID_NB,PARAM_ID_TX,PARENT_ID_TX,VALUE_DC,GUID_TX,ACTIVE,CREATION_DT,CREATION_USER_ID) VALUES(?,?,?,?,?,?,?,?,?)");
					ins.clearBindings();
					ins.bindString(1, Utils.getKeyValue("LOSSID"));
					ins.bindString(2, adjId);
					ins.bindString(3, paramId.get(i));
					ins.bindString(4, parentId);
					ins.bindString(5, val);
					ins.bindString(6, gUid);
					ins.bindString(7, "1");
					ins.bindString(8, StringUtil.getUTCTime2());
					ins.bindString(9, SupervisorInfo.supervisor_id);
					ins.executeInsert();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			i++;
		}
	}

	private String insertIntoCustomLossAdjust(String adjId,String adjNotes, String active) {
		// The existing guid is reused when there is one, so INSERT OR REPLACE keeps the same
		// GUID_TX for a repeated save.
		String adjGuid = GenericDAO.getCustomLossAdjustmentGuId(adjId,_selectedTemplateId);		
		if (StringUtil.isEmpty(adjGuid)) {
			adjGuid = StringUtil.getGuid();
		}
		// LOSS_ADJ_ID_NB is filled from the current time in milliseconds. VALUE_DC is stored as ""
		// and RATE_DC as "0.0".
		String[] params={""+Calendar.getInstance().getTimeInMillis(),adjId,""
				,StringUtil.getUTCTime2(),SupervisorInfo.supervisor_id
				,adjGuid,"0.0",active,_selectedTemplateId
				,adjNotes,Utils.getKeyValue("LOSSID")};
		try {		
			DBInitializer
					.getDbHelper()
					.insertWithArgs("INSERT OR REPLACE INTO LOSS_CUSTOM_ADJUSTMENT(LOSS_ADJ_ID_NB,ADJ_ID_NB,VALUE_DC,CREATION_DT,CREATION_USER_ID,GUID_TX,RATE_DC,ACTIVE,PRICING_TEMP_ID,ADJ_NOTES,LOSS_GUID) VALUES(?,?,?,?,?,?,?,?,?,?,?)",params);
		} catch (Throwable t) {
			t.printStackTrace();
			// Returning "" tells saveInLossAdjustmentDetails to skip the detail rows.
			return "";
		}
		return adjGuid;
	}

	/* Here clear all local Lists */
	private void clearAllList() {
		checkBoxesLossAdjust().clear();
		editTextLossAdjustValue().clear();
		getMapAdjNotes().clear();
	}

	public void loadNotes(String noteTitle, String notes) {
		loadHashMap().put(noteTitle, notes);

	}

	private HashMap<String, String> loadHashMap() {
		if (_hMapNotes == null) {
			_hMapNotes = new HashMap<String, String>();
		}
		return _hMapNotes;
	}
	public void setpriceListName() {
	
       // A default custom price list takes precedence. Only without one is a list looked up by the
       // loss's zip code and franid.
       String prListId=GenericDAO.getDefaultCustomPriceListId();
		
       if (!StringUtil.isEmpty(prListId)) {			
    	   String htmlText="Price List: "+"<b><font color='#B5B0B0'><u>"+GenericDAO.getPriceListsName(prListId)+"</u></font></b>";
   		_tvPrName.setText(Html.fromHtml(htmlText));
		
		_selectedPriceListId=prListId;
		}
		
		else
		{		
			Loss loss=GenericDAO.getLoss(Utils.getKeyValue("LOSSID"), "1");
			ArrayList<PriceLists> alPrLst=GenericDAO.getCustomPriceListsIdUpdate(loss.get_address_zip_cd(),
					loss.get_franid());
			// A null lookup leaves the name as "--" and leaves _selectedPriceListId unchanged.
			if (alPrLst==null) {
				_tvPrName.setText("--");
				Utils.showSuccessMessage(getActivity(), "PriceLists not found!");
				return;
			}
			saveEntry();
			// The first list returned is the one used.
			_selectedPriceListId=alPrLst.get(0).get_prlId();
			String htmlText="Price List: "+"<b><font color='#B5B0B0'><u>"+alPrLst.get(0).get_prlName()+"</u></font></b>";
	   		_tvPrName.setText(Html.fromHtml(htmlText));
		}
	}
	@Override
	   public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);

	        setLayoutParams();
	    }
	private boolean isDryArea() {
		return GenericDAO.getDryArea(_selectedId, "1") != null;
	}	
	
	@Override
	public void onFocusChange(View v, boolean focusedGained) {
		if (focusedGained) {
			// Each field's tag holds its related EditText. A field without one would fail this
			// cast or the calls below.
			EditText editField = (EditText) v;
			EditText relFieldEt = (EditText) editField.getTag();
			if(focusedGained){
				if(isDryArea())
					setComputedValueToRelativeField(relFieldEt, relFieldEt.getText().toString());
				// A non-zero layout index uses the second custom keyboard.
				if(_selectedLayoutIndex!=0)
					mCustomKeyboardWs.hideCustomKeyboard();
				else
				mCustomKeyboard.hideCustomKeyboard();
			}
		}
	}
	protected void setComputedValueToRelativeField(EditText dryFieldEt,	String computedValue) {
		if(StringUtil.isEmpty(computedValue))
			return;
		// The related field is read from the tag of the field passed in, so the quantity is
		// written one link further along the chain.
		EditText relFieldEt = (EditText) dryFieldEt.getTag();
		String eqLen = String.valueOf(GenericDAO.getAttQty(
				dryFieldEt.getText().toString(), _selectedId));
		relFieldEt.setText(eqLen);

		// The whole computed text is selected so that the next input replaces it.
		relFieldEt.selectAll();
	}
   }
