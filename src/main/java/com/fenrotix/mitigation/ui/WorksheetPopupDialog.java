/*
 * Collects one worksheet line: an activity code picked from a spinner, a calculation typed only
 * through an inner calculator popup, and notes that can be filled from stored note macros. On
 * Save, the item, category, area and reference codes, the chosen activity code, calculation, notes
 * and id are packed into an AreaItemPopupInfo. That object is stored in the shared
 * CachedInfo._hmAreaPopup map under a "$"-joined key, after which the listener is notified and the
 * dialog closes. The calculator and the dialog share the StringBuilder sb: each calculator key
 * appends to it, and its text is copied into the calculation field.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.ActivityTypes;
import com.fenrotix.mitigation.beans.AreaItemPopupInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

public class WorksheetPopupDialog extends Dialog {

	private Activity _act;
	private ArrayAdapter<String> _itemTypeAdap;
	private ArrayList<ActivityTypes> _alItemTypes;
	/**
	 * Called on every Save, so it must not be null.
	 */
	private OnTextChangedListener mListener;
	private Button _btnSave;
	private Button _btnCancel;
	private Button _btnShowCalc;
	private String _refType;
	private String _itemCode;
	private String _catCode;
	private String _areaId;
    public String _idNb;
	private Spinner _spinItems;
	private Button _btnMacro;
	private String[] _ntsMacro;
	
	public EditText _tvItems;
	private EditText _tvNotes;
	/**
	 * Holds the calculation as it is typed; the inner CalculatorPopup appends to it and erases
	 * from it.
	 */
	private StringBuilder sb;

	public WorksheetPopupDialog(Context context,
			OnTextChangedListener mListener, String refType, String itemCode,
			String catCode, String areaId, String idNb) {
		super(context);
		_act = (Activity) context;
		this.mListener = mListener;
		this._refType = refType;
		this._itemCode = itemCode;
		this._catCode = catCode;
		this._areaId = areaId;
		this._idNb=idNb;
		this.sb = new StringBuilder();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifypopup);
		_spinItems = (Spinner) findViewById(R.id.SpinnerActivity);
		populateSpinner();
		_tvItems = (EditText) findViewById(R.id.EditCalc);
		// TYPE_NULL keeps the soft keyboard from editing this field, so its text only comes from
		// the calculator.
		_tvItems.setInputType(InputType.TYPE_NULL);
		_tvNotes = (EditText) findViewById(R.id.EditNotes);
		_btnSave = (Button) findViewById(R.id.ButtonSave);
		_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.getDialogValue(_spinItems.getSelectedItem()
						.toString(), _tvItems.getText().toString(), _tvNotes
						.getText().toString());
				dismiss();
			}
		});
		
		_btnSave = (Button) findViewById(R.id.ButtonSave);
		// Save first writes the cache entry, then passes the fixed strings "A", "B" and "C" to the
		// listener, so the entered values reach other code only through the entry saveInfoInMap
		// stores.
		_btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveInfoInMap();
				mListener.getDialogValue("A","B","C");
				dismiss();
				
			}
		});
		
		_btnShowCalc = (Button) findViewById(R.id.ButtonShowCalc);
		_btnShowCalc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each calculator session starts with an empty builder, so the field keeps its old
				// text until the first key press replaces it with the new calculation.
				sb = new StringBuilder();
				new CalculatorPopup(_act).show();
			}
		});

		_btnCancel = (Button) findViewById(R.id.ButtonCancel);
		_btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		_btnMacro=(Button)findViewById(R.id.ButtonMacro);
		_spinItems.requestFocus();
		
		//check for notes macros and show if available
		_ntsMacro=GenericDAO.getNoteMacro("LOSS_LINOTE");
		// The button is hidden when no LOSS_LINOTE macros exist; its listener is attached either
		// way.
		_btnMacro.setVisibility(_ntsMacro==null || _ntsMacro.length==0 ? View.GONE : View.VISIBLE);
		_btnMacro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPickList(_tvNotes);
				
			}
		});

	}
	
	
	private void showPickList(final EditText target){		
		
		AlertDialog.Builder builder= new AlertDialog.Builder(_act);  
		builder.setItems(_ntsMacro, new DialogInterface.OnClickListener() {					
	           @Override
	           public void onClick(DialogInterface dialog, int which) {
	        	 // The chosen macro replaces the whole notes text rather than being appended.
	        	 target.setText(_ntsMacro[which]);
	           }
	    });
		builder.show();
	}

	private void populateSpinner() {
		
		_alItemTypes=GenericDAO.getActivityTypes();
		
		// With no activity types, the spinner gets no adapter; saveInfoInMap's bounds check then
		// leaves the activity code unset.
		if(_alItemTypes==null || _alItemTypes.size()==0){
			return;
		}
			
		int size=_alItemTypes.size();
		String[] activity=new String[size];
		for(int i=0;i<size;i++){
			// Entries keep list order, so spinner position i matches index i in _alItemTypes,
			// which saveInfoInMap relies on.
			activity[i]=_alItemTypes.get(i).get_actCd();
		}
		_itemTypeAdap=new ArrayAdapter<String>(_act,
				android.R.layout.simple_spinner_item,activity);
		_itemTypeAdap.setDropDownViewResource(R.layout.simple_spinner_dropdown);
		_spinItems.setAdapter(_itemTypeAdap);

	}

	public interface OnTextChangedListener {
		void getDialogValue(String itemType, String calculation, String notes);
	}

	/**
	 * An inner, non-static class, so its key presses can write straight into the outer sb and
	 * _tvItems.
	 */
	class CalculatorPopup extends Dialog implements View.OnClickListener {
		private Button _btn0, _btn1, _btn2, _btn3, _btn4, _btn5, _btn6, _btn7,
				_btn8, _btn9, _btnC, _btnF, _btnP, _btnW, _btnErase, _btnClose,
				_btnPlus, _btnMinus, _btnComma, _btnDot, _btnOpBracket,
				_btnClsBracket;

		public CalculatorPopup(Context context) {
			super(context);
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.worksheetcalculator);
			initializeButtons();
			attachListeners();
		}

		@Override
		public void onClick(View v) {
			if (v == _btnClose) {
				dismiss();
			} else if (v == _btnErase) {
				// Erase on an empty calculation does nothing; otherwise it drops the last
				// character, so "12+" becomes "12".
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1);
					_tvItems.setText(sb.toString());
					setTitle(sb.toString());
				}
			} else {
				// Every other button appends its label as text, so pressing 1, + and 2 gives
				// "1+2"; nothing is evaluated, and the title mirrors the text.
				Button temp = (Button) v;
				sb.append(temp.getText());
				_tvItems.setText(sb.toString());
				setTitle(sb.toString());
			}
		}

		private void initializeButtons() {
			_btn0 = (Button) findViewById(R.id.Button0);
			_btn1 = (Button) findViewById(R.id.Button1);
			_btn2 = (Button) findViewById(R.id.Button2);
			_btn3 = (Button) findViewById(R.id.Button3);
			_btn4 = (Button) findViewById(R.id.Button4);
			_btn5 = (Button) findViewById(R.id.Button5);
			_btn6 = (Button) findViewById(R.id.Button6);
			_btn7 = (Button) findViewById(R.id.Button7);
			_btn8 = (Button) findViewById(R.id.Button8);
			_btn9 = (Button) findViewById(R.id.Button9);
			_btnC = (Button) findViewById(R.id.ButtonC);
			_btnF = (Button) findViewById(R.id.ButtonF);
			_btnP = (Button) findViewById(R.id.ButtonP);
			_btnW = (Button) findViewById(R.id.ButtonW);
			_btnErase = (Button) findViewById(R.id.ButtonErase);
			_btnClose = (Button) findViewById(R.id.ButtonCalcClose);
			_btnPlus = (Button) findViewById(R.id.ButtonPlus);
			_btnMinus = (Button) findViewById(R.id.ButtonMinus);
			_btnComma = (Button) findViewById(R.id.ButtonComma);
			_btnDot = (Button) findViewById(R.id.ButtonDot);
			_btnOpBracket = (Button) findViewById(R.id.ButtonOpBracet);
			_btnClsBracket = (Button) findViewById(R.id.ButtonCloseBracet);
			// worksheetcalculator.xml, shared with calculators that do not wire them, starts these gone.
			for (Button b : new Button[]{_btnPlus, _btnMinus, _btnComma, _btnDot, _btnOpBracket, _btnClsBracket}) b.setVisibility(View.VISIBLE);

		}

		private void attachListeners() {
			_btn0.setOnClickListener(this);
			_btn1.setOnClickListener(this);
			_btn2.setOnClickListener(this);
			_btn3.setOnClickListener(this);
			_btn4.setOnClickListener(this);
			_btn5.setOnClickListener(this);
			_btn6.setOnClickListener(this);
			_btn7.setOnClickListener(this);
			_btn8.setOnClickListener(this);
			_btn9.setOnClickListener(this);
			_btnC.setOnClickListener(this);
			_btnF.setOnClickListener(this);
			_btnP.setOnClickListener(this);
			_btnW.setOnClickListener(this);
			_btnErase.setOnClickListener(this);
			_btnClose.setOnClickListener(this);
			_btnPlus.setOnClickListener(this);
			_btnMinus.setOnClickListener(this);
			_btnComma.setOnClickListener(this);
			_btnDot.setOnClickListener(this);
			_btnOpBracket.setOnClickListener(this);
			_btnClsBracket.setOnClickListener(this);
		}
	}
	
	private void saveInfoInMap() {
		AreaItemPopupInfo _aipInfo=new AreaItemPopupInfo();
		_aipInfo.set_itemCode(_itemCode);
		_aipInfo.set_catCode(_catCode);
		_aipInfo.set_areaId(_areaId);
		_aipInfo.set_refType(_refType);
		int pos=_spinItems.getSelectedItemPosition();
		// The position is checked against the list, so -1 (nothing selected) or an index past the
		// end leaves the activity code unset.
		if(_alItemTypes!=null && pos>=0 && pos<_alItemTypes.size())
			_aipInfo.set_actCode(_alItemTypes.get(pos).get_actCd());
		
		// Only a code that is exactly "&" is rewritten, becoming "%26"; a code with & among other
		// characters is stored unchanged.
		if(!StringUtil.isEmpty(_aipInfo.get_actCode()) && "&".equalsIgnoreCase(_aipInfo.get_actCode()))
			_aipInfo.set_actCode(_aipInfo.get_actCode().replaceAll("&", "%26"));
		
		_aipInfo.set_calculation(_tvItems.getText().toString());
		_aipInfo.set_notes(_tvNotes.getText().toString());
        _aipInfo.set_idNb(this._idNb);
		// For item I1, category C2, area A3 and reference R, the key is "I1$C2$A3$R"; saving again
		// with the same four values replaces the earlier entry.
		String key=_aipInfo.get_itemCode()+"$"+_aipInfo.get_catCode()+"$"+_aipInfo.get_areaId()+"$"+_aipInfo.get_refType();
		CachedInfo._hmAreaPopup.put(key, _aipInfo);
	}
}
