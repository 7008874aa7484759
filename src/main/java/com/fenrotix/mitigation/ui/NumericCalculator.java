/*
 * Shows a keypad dialog that builds a number in a StringBuilder and mirrors it into the target
 * EditText and the dialog title after each change. The type string chooses whether the minus and
 * point keys are shown. A target tagged "inch" limits input to the values 0 to 11. Other targets
 * allow one point, one leading minus and at most two decimals. Entry starts from an empty buffer,
 * so the field's earlier text is replaced by the first key.
 */
package com.fenrotix.mitigation.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenrotix.mitigation.R;

public class NumericCalculator extends Dialog implements android.view.View.OnClickListener {
    /**
     * Buffer of typed characters; it starts empty whatever the EditText already holds.
     */
    private StringBuilder sb = new StringBuilder();
    private Button _btn1,_btn2,_btn3,_btn4,_btn5,_btn6,_btn7,_btn8,_btn9,_btn0,_btnErase,_btnClose,_btnPoint,_btnMinus;
    /**
     * Defaults to empty, which falls through to the branch showing both minus and point.
     */
    private String _etType="";
    private EditText _et;
	
	public NumericCalculator (Context context, EditText et){
		super(context);
		_et = et;
	}

	public NumericCalculator (Context context, EditText et, String type){
		super(context);
		_et = et;
		_etType=type;
	}
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.numericpopup);
		setTitle("Calculator");
		initialize();
		setButtonsVisible();
		attachListener();
	}
	private void initialize(){
	    _btn0 =(Button) findViewById(R.id.Button0);
	    _btn1 =(Button) findViewById(R.id.Button1);
	    _btn2 =(Button) findViewById(R.id.Button2);
	    _btn3 =(Button) findViewById(R.id.Button3);
	    _btn4 =(Button) findViewById(R.id.Button4);
	    _btn5 =(Button) findViewById(R.id.Button5);
	    _btn6 =(Button) findViewById(R.id.Button6);
	    _btn7 =(Button) findViewById(R.id.Button7);
	    _btn8 =(Button) findViewById(R.id.Button8);
	    _btn9 =(Button) findViewById(R.id.Button9);
	    _btnErase =(Button) findViewById(R.id.ButtonErase);
	    _btnClose= (Button) findViewById(R.id.ButtonCalcClose);
	    _btnPoint= (Button) findViewById(R.id.ButtonPoint);
	    _btnMinus= (Button) findViewById(R.id.ButtonMinus);
	}
	/**
	 * Types are matched case-insensitively: "emc" allows a point only; "reading", "temp" and
	 * unknown types allow both keys; "feet", "eqp", "inches" and "LossAdjust" allow neither.
	 * INVISIBLE keeps the keys' layout space.
	 */
	private void setButtonsVisible(){
		if(_etType.equalsIgnoreCase("emc")){
			_btnMinus.setVisibility(View.INVISIBLE);
			_btnPoint.setVisibility(View.VISIBLE);	
		}
		else if(_etType.equalsIgnoreCase("reading")){
			_btnMinus.setVisibility(View.VISIBLE);
			_btnPoint.setVisibility(View.VISIBLE);	
		}
		else if(_etType.equalsIgnoreCase("temp")){
			_btnMinus.setVisibility(View.VISIBLE);
			_btnPoint.setVisibility(View.VISIBLE);	
		}
		else if(_etType.equalsIgnoreCase("feet")){
			_btnMinus.setVisibility(View.INVISIBLE);
			_btnPoint.setVisibility(View.INVISIBLE);	
		}
		else if(_etType.equalsIgnoreCase("eqp")){
			_btnMinus.setVisibility(View.INVISIBLE);
			_btnPoint.setVisibility(View.INVISIBLE);	
		}
		else if(_etType.equalsIgnoreCase("inches")){
			_btnMinus.setVisibility(View.INVISIBLE);
			_btnPoint.setVisibility(View.INVISIBLE);	
		}
		else if(_etType.equalsIgnoreCase("LossAdjust")){
			_btnMinus.setVisibility(View.INVISIBLE);
			_btnPoint.setVisibility(View.INVISIBLE);	
		}
		else{
			_btnMinus.setVisibility(View.VISIBLE);
			_btnPoint.setVisibility(View.VISIBLE);	
		}
		
	}
	private void attachListener(){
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
	    _btnErase.setOnClickListener(this);
	    _btnClose.setOnClickListener(this);
	    _btnPoint.setOnClickListener(this);
	    _btnMinus.setOnClickListener(this);
	}


	/**
	 * Closing with nothing typed writes "0" into the field; otherwise the field already holds the
	 * typed text.
	 */
	private void setValues(){
		if(sb.length()==0){
			sb.append("0");
			_et.setText(sb.toString());
			this.setTitle(sb.toString());
		}
	}
	public void onClick(View v) {
		if(v == _btnClose){
			setValues();
			this.dismiss();			
		}else if (v == _btnErase){
			// Erase removes the last character only; on an empty buffer it does nothing.
			if(sb.length()>0){
				sb.deleteCharAt(sb.length()-1);
				_et.setText(sb.toString());	
				this.setTitle(sb.toString());
			}			
		}else{
			Button b = (Button) v;
			if(_et.getTag() != null ){
				// Inch mode: a leading "1" may be followed by one more "0" or "1", giving 10 or
				// 11; any other first key, point or minus included, ends input. E.g. "1","0","1"
				// gives "10"; "5","0" gives "5".
				if("inch".equalsIgnoreCase(_et.getTag().toString())){
					if(b.getText().toString().equalsIgnoreCase("1") ||
							b.getText().toString().equalsIgnoreCase("0")){
							if(sb.toString().contains("1")){
								if(sb.length()>1){
									return;
								}
								sb.append(b.getText());
								_et.setText(sb.toString());
								this.setTitle(sb.toString());
							}
							else{
								if(sb.length()>=1){
									return;
								}
								sb.append(b.getText());
								_et.setText(sb.toString());
								this.setTitle(sb.toString());
							}
						}
						else{
								if(sb.length()>=1){
									return;
								}
								sb.append(b.getText());
								_et.setText(sb.toString());
								this.setTitle(sb.toString());
						}
						
					}
					else{
						// A second point is rejected.
						if(b.getText().toString().equalsIgnoreCase(".")){
							if(sb.toString().contains(".")){
								return;
							}
							else{
								sb.append(b.getText());
								_et.setText(sb.toString());
								this.setTitle(sb.toString());
							}
						}
						else if(b.getText().toString().equalsIgnoreCase("-")){
							if(sb.toString().contains("-")){
								return;
							}
							else{
								// Minus is always inserted at the front, whatever the cursor
								// position, and only once.
								sb.insert(0, "-");
								_et.setText(sb.toString());
								this.setTitle(sb.toString());
							}
						}
						else {
							// Finds the first point; a digit is accepted only while fewer than two
							// digits follow it. E.g. "3.1": (3-1)-1=1<2 so "3.14"; then (4-1)-1=2
							// rejects more digits.
							int pos=0;
							if(sb.toString().contains(".")){
								int len=sb.length();
								for(int j=0;j<=len-1;j++){
									if(sb.charAt(j)=='.'){
										pos=j;
										break;
									}
								}
								if((sb.length()-1)-pos<2){
									sb.append(b.getText());
									_et.setText(sb.toString());
									this.setTitle(sb.toString());
								}
								else{
									return;
								}
							}
							else{
								sb.append(b.getText());
								_et.setText(sb.toString());
								this.setTitle(sb.toString());
							}
						}
					}
			}else{
				// Untagged fields follow the same point, minus and two-decimal rules as the tagged
				// non-inch branch.
				if(b.getText().toString().equalsIgnoreCase(".")){
					if(sb.toString().contains(".")){
						return;
					}
					else{
						sb.append(b.getText());
						_et.setText(sb.toString());
						this.setTitle(sb.toString());
					}
				}
				else if(b.getText().toString().equalsIgnoreCase("-")){
					if(sb.toString().contains("-")){
						return;
					}
					else{
						sb.insert(0, "-");
						_et.setText(sb.toString());
						this.setTitle(sb.toString());
					}
				}
				else {
					int pos=0;
					if(sb.toString().contains(".")){
						int len=sb.length();
						for(int j=0;j<=len-1;j++){
							if(sb.charAt(j)=='.'){
								pos=j;
								break;
							}
						}
						if((sb.length()-1)-pos<2){
							sb.append(b.getText());
							_et.setText(sb.toString());
							this.setTitle(sb.toString());
						}
						else{
							return;
						}
					}
					else{
						sb.append(b.getText());
						_et.setText(sb.toString());
						this.setTitle(sb.toString());
					}
				}
			}
		}
	}
}
