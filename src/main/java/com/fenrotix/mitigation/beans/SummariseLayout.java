/*
 * Builds a scrollable six-row form for entering how much of a dry area is affected, then saves the
 * entries back to the area's database row. Five rows pair a numeric text box holding an affected
 * amount with a 0–100 percent spinner; the sixth holds an obstacle count. Editing a text box moves
 * its spinner to that amount's percent of the area total. A touched spinner selection rewrites the
 * text box as that percent of the total. Each text change also recomputes the total affected
 * percent and pushes a recommended class into the parent container's class text and class menu.
 * Controls are built lazily by accessor methods and cached in fields, with totals and starting
 * values read from the DryArea passed in.
 */
package com.fenrotix.mitigation.beans;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.InputFilterMinMax;
import com.fenrotix.mitigation.util.NumericTextBox;
import com.fenrotix.mitigation.util.UIUtils;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.floorplan.FloorPlanUtils;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;

/**
 * Holds no data of its own beyond the cached views; all totals come from the DryArea and all class
 * and switch state lives in the parent container and its dialog.
 */
public class SummariseLayout {
	/**
	 * Filled once by rows(); if it is already non-empty, rows() returns it unchanged.
	 */
	public TableRow[] _rows;
	private Activity _currentActivity;
	/**
	 * Each control field stays null until its accessor first runs, and the accessors always return
	 * that same instance. changeAreaSqftTx and getCalculatedValue compare views with == against
	 * these instances, so code must reach the controls through the accessors and never replace the
	 * fields.
	 */
	Spinner _affFlrPerControl;
	NumericTextBox _affFlrSqftControl;
	Spinner _affwallb2PerControl;
	NumericTextBox _affWb2feetSqftControl;
	Spinner _affwalla2PerControl;
	NumericTextBox _affWba2feetSqftControl;
	Spinner _affWalllnrPerControl;
	NumericTextBox _affWLnrFeetControl;
	Spinner _affCeilingPerControl;
	NumericTextBox _affCeilingAreaSqftControl;
	private TextView _affFlrAreaCaptionControl;
	private TextView _affWAreab2feetCaptionControl;
	private TextView _affWAreaa2feetCaptionControl;
	private TextView _affWLnrFeetCaptionControl;
	private TextView _affCeilingAreaCaptionControl;
	NumericTextBox _obstacleValControl;
	private TextView _obstacleCaptionControl;

	ClassDeterminContainer _parent;
	ArrayList<ClassDeterMinLayout> _layouts = null;
	/**
	 * Pixel width of the form; captions take half of it, while text boxes and spinners use fixed
	 * dp widths.
	 */
	private int ControlWidth;
	DryArea _dr;
	
	/**
	 * Only stores references; no views are built until addSummariseInfo or one of the control
	 * accessors is called.
	 */
	public SummariseLayout(Activity activity, ArrayList<ClassDeterMinLayout> layouts,
			               int width,ClassDeterminContainer parent,DryArea dr){
		_parent=parent;
		_layouts=layouts;
		setCurrentActivity(activity);
		ControlWidth=width;	
		_dr=dr;
	}

	 DryArea dryAreaInfo(){
		return _dr;
	 }
	
	 ArrayList<ClassDeterMinLayout> layouts(){
			return _layouts;
	 }
	 
	 ClassDeterminContainer parent(){
			return _parent;
	 }
	
	public Activity CurrentActivity() {
		return _currentActivity;
	}

	public void setCurrentActivity(Activity value) {
		this._currentActivity = value;
	}

	/**
	 * Six rows are made because addView fills cases 0 to 4 with measured rows and sends every
	 * other index to the obstacle row. Each row spans the parent's width and is 45 dp tall.
	 */
	public TableRow[] rows() {
		if (this._rows == null || this._rows.length == 0) {
			this._rows = new TableRow[6];
			for (int i = 0; i < this._rows.length; i++) {
				TableRow tableRowData = new TableRow(CurrentActivity());	
				tableRowData.setGravity(Gravity.CENTER_VERTICAL);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIUtils.getConvertDpToPx(CurrentActivity(), 45));
				lp.gravity=Gravity.CENTER_VERTICAL;
				tableRowData.setLayoutParams(lp);
				this._rows[i] = tableRowData;
			}
		}
		return this._rows;
	}

	/**
	 * Call at most once per instance: the rows and controls are cached, and Android refuses to add
	 * a view that already has a parent. The zero width with weight 0.75 only sizes the view
	 * correctly inside a horizontal LinearLayout.
	 */
	public ScrollView addSummariseInfo(){
		ScrollView scView=new ScrollView(CurrentActivity());
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,0.75f);
		scView.setLayoutParams(lp);
		scView.setScrollbarFadingEnabled(false);
		LinearLayout dataLayoutContainer = new LinearLayout(CurrentActivity());
		dataLayoutContainer.setOrientation(LinearLayout.VERTICAL);
		int ktr = 0;
		// The counter is the row index that addView switches on, so the row order here fixes the
		// order of the sections on screen.
		for (TableRow row : this.rows()) {
			 addView(row,ktr);
			 dataLayoutContainer.addView(row);
			 ktr++;
		}
		scView.addView(dataLayoutContainer);
		return scView;
	}
	
	/**
	 * Every measured row is laid out as caption, text box, spinner. Each spinner accessor builds
	 * its text box first if needed, because it reads that box's starting text to pick its initial
	 * percent.
	 */
	private void addView(TableRow row,int ktr){
		switch (ktr) {
			case 0:
			    row.addView(affFlrAreaCaptionControl());
				row.addView(affFlrAreaSqftControl());
			    row.addView(affFlrPerControl());
				break;
			case 1:
				row.addView(affWAreab2feetCaptionControl());
				row.addView(affWallAreab2feetSqftControl());
				row.addView(affWallb2PerControl());
				break;
			case 2:
				row.addView(affWAreaa2feetCaptionControl());
				row.addView(affWba2feetSqftControl());
				row.addView(affWalla2PerControl());
				break;
			case 3:
				row.addView(affWLnrFeetCaptionControl());
				row.addView(affWLnrFeetControl());
				row.addView(affWalllnrPerControl());
				break;
			case 4:
				row.addView(affCeilingAreaCaptionControl());
				row.addView(affCeilingAreaSqftControl());
				row.addView(affCeilingPerControl());
				break;
			default:
				row.addView(obstacleCaptionControl());
				row.addView(obstacleValControl());
			    break;
		}
	}
	
	/**
	 * Holds 101 entries, "0" through "100", so a spinner position equals the percent it shows.
	 * setSelection(percent) and selectedPercentage rely on that match.
	 */
	String[] percent(){
		String data[]=new String[101];
		data[0]="0";
		for(int ktr=1;ktr<=100;ktr++){
			data[ktr]=String.valueOf(ktr);
		}	
		return data;
	  }
	
	
	/**
	 * A new adapter is made for each spinner, so the five spinners share no adapter state.
	 */
	private ArrayAdapter<String> percentAdapter(){
		ArrayAdapter<String> spinAdap = new ArrayAdapter<>(CurrentActivity(),
				R.layout.spinnerlayout, percent());
		spinAdap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return spinAdap;
	}
	
	// Only selections made by the user (after a touch) recalculate the area fields
	private AdapterView.OnItemSelectedListener Spinner_OnSelected=new AdapterView.OnItemSelectedListener() {

		// parent is the spinner that fired, and position equals the percent chosen. Clearing the
		// flag before changeAreaSqftTx means the setSelection made by the text watcher during that
		// call does not route back here.
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			if(isTouched){
			isTouched=false;
			changeAreaSqftTx(parent, position);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		
		}
	};
	
	/**
	 * Set by a touch on any of the five spinners and cleared by the next selection, so only that
	 * selection reaches changeAreaSqftTx, not later setSelection calls made by the text watchers.
	 */
	boolean isTouched=false;
	private View.OnTouchListener Spinner_OnTouch=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the touch unconsumed, so the spinner still opens its dropdown
			// as usual.
			isTouched=true;
			return false;
		}
	};
	
	/**
	 * Hands the switch icon's click to the parent's dialog, which changes the visible layout.
	 */
	private View.OnClickListener Image_OnClick=new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			parent().dialog().switchLayoutView();
		}
	};
	
	
	/**
	 * The listener is attached before the initial setSelection, but isTouched is still false, so
	 * that selection does not rewrite the text box. The initial percent compares the box's text
	 * with the floor total. For example, 50 out of 200 gives 25. The text must parse as a float.
	 */
	private Spinner affFlrPerControl() {
		if (_affFlrPerControl == null) {
			_affFlrPerControl = new Spinner(CurrentActivity());
			_affFlrPerControl.setAdapter(percentAdapter());
			_affFlrPerControl.setLayoutParams(getLayoutParams(1));
			_affFlrPerControl.setOnItemSelectedListener(Spinner_OnSelected);
			_affFlrPerControl.setOnTouchListener(Spinner_OnTouch);
			_affFlrPerControl.setSelection(getCalculatePercent(String.valueOf(dryAreaInfo().getfloorSqft()), affFlrAreaSqftControl().getText().toString()));
		}
		return _affFlrPerControl;
	}
	
	/**
	 * Built the same way as the floor spinner, against the total the DryArea gives for the row
	 * captioned below 2 ft.
	 */
	private Spinner affWallb2PerControl() {
		if (_affwallb2PerControl == null) {
			_affwallb2PerControl = new Spinner(CurrentActivity());
			_affwallb2PerControl.setAdapter(percentAdapter());
			_affwallb2PerControl.setLayoutParams(getLayoutParams(1));
			_affwallb2PerControl.setOnItemSelectedListener(Spinner_OnSelected);
			_affwallb2PerControl.setOnTouchListener(Spinner_OnTouch);
			_affwallb2PerControl.setSelection(getCalculatePercent(String.valueOf(dryAreaInfo().lowerWallSqft()), affWallAreab2feetSqftControl().getText().toString()));
		}
		return _affwallb2PerControl;
	}

	/**
	 * Works out which spinner fired by comparing identities with the cached spinners and pairs it
	 * with its own text box. The percent is read back from the spinner, and it equals pos because
	 * of how percent() builds the list. A view matching none of the five does nothing.
	 */
	protected void changeAreaSqftTx(View view,int pos) {
		  if(view==affFlrPerControl()){
			  changeAreaSqftTx(affFlrAreaSqftControl(),selectedPercentage(affFlrPerControl()),pos);
		  }else if(view==affWallb2PerControl()){
			  changeAreaSqftTx(affWallAreab2feetSqftControl(),selectedPercentage(affWallb2PerControl()),pos);
		  }else if(view==affWalla2PerControl()){
			  changeAreaSqftTx(affWba2feetSqftControl(),selectedPercentage(affWalla2PerControl()),pos);
		  }else if(view==affWalllnrPerControl()){
			  changeAreaSqftTx(affWLnrFeetControl(),selectedPercentage(affWalllnrPerControl()),pos);
		  }else if(view==affCeilingPerControl()){
			  changeAreaSqftTx(affCeilingAreaSqftControl(),selectedPercentage(affCeilingPerControl()),pos);
		  }
	  	  
	}
	
	/**
	 * The result is the row's total times the percent divided by 100, formatted by
	 * Utils.getDecimalFormat with the parent's activity. For example, a wall total of 120 at 30
	 * percent gives 36 before formatting. A box matching none of the five, such as the obstacle
	 * box, gets an empty string.
	 */
	private String getCalculatedValue(EditText textBox,int selectedPercentage){
		if(textBox==affFlrAreaSqftControl()) 
		return Utils.getDecimalFormat(parent().CurrentActivity(), (Float.parseFloat(String.valueOf(dryAreaInfo().getfloorSqft()))*selectedPercentage)/100);
		else if(textBox==affWallAreab2feetSqftControl()) 
		return Utils.getDecimalFormat(parent().CurrentActivity(), (Float.parseFloat(String.valueOf(dryAreaInfo().lowerWallSqft()))*selectedPercentage)/100);
		else if(textBox==affWba2feetSqftControl()) 
	    return Utils.getDecimalFormat(parent().CurrentActivity(), (Float.parseFloat(String.valueOf(dryAreaInfo().getWallSqft()))*selectedPercentage)/100);
		else if(textBox==affWLnrFeetControl()) 
	    return Utils.getDecimalFormat(parent().CurrentActivity(), (Float.parseFloat(String.valueOf(dryAreaInfo().areaLinearFeet()))*selectedPercentage)/100);
		else if(textBox==affCeilingAreaSqftControl()) 
		return Utils.getDecimalFormat(parent().CurrentActivity(), (Float.parseFloat(String.valueOf(dryAreaInfo().getCeilSqft()))*selectedPercentage)/100);
	    return "";
	}
	
	
	/**
	 * Position 0 writes "0" directly without reading any total. Any setText here fires that box's
	 * TextWatcher, which reselects the spinner from the new text and recomputes the recommended
	 * class. Failures while computing or writing are only printed, so the box keeps its old text.
	 */
	protected void changeAreaSqftTx(EditText textBox,int selectedPercentage,int pos) {
		if (pos == 0) {
			textBox.setText("0");
		} else {
			try {
				String value = getCalculatedValue(textBox, selectedPercentage);
				textBox.setText(""+value);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the shown item rather than the position, which gives the same number because the list
	 * runs from 0 to 100 in order.
	 */
	private int selectedPercentage(Spinner spinner){
		return Integer.parseInt(spinner.getSelectedItem().toString());
	}
	
	private Spinner affWalla2PerControl() {
		if (_affwalla2PerControl == null) {
			_affwalla2PerControl = new Spinner(CurrentActivity());
			_affwalla2PerControl.setAdapter(percentAdapter());
			_affwalla2PerControl.setLayoutParams(getLayoutParams(1));
			_affwalla2PerControl.setOnItemSelectedListener(Spinner_OnSelected);
			_affwalla2PerControl.setOnTouchListener(Spinner_OnTouch);
			// Starts from the wall total that the caption labels as above 2 ft.
			_affwalla2PerControl.setSelection(getCalculatePercent(String.valueOf(dryAreaInfo().getWallSqft()), affWba2feetSqftControl().getText().toString()));
		}
		return _affwalla2PerControl;
	}
	
	public Spinner affWalllnrPerControl() {
		if (_affWalllnrPerControl == null) {
			_affWalllnrPerControl = new Spinner(CurrentActivity());
			_affWalllnrPerControl.setAdapter(percentAdapter());
			_affWalllnrPerControl.setLayoutParams(getLayoutParams(1));
			_affWalllnrPerControl.setOnItemSelectedListener(Spinner_OnSelected);
			_affWalllnrPerControl.setOnTouchListener(Spinner_OnTouch);
			// This spinner's position also drives the recommended class whenever the dialog's
			// floor-wet switch is on; see setRecommendedClass.
			_affWalllnrPerControl.setSelection(getCalculatePercent(String.valueOf(dryAreaInfo().areaLinearFeet()), affWLnrFeetControl().getText().toString()));
		}
		return _affWalllnrPerControl;
	}
	
    private Spinner affCeilingPerControl(){
		if (_affCeilingPerControl == null) {
			_affCeilingPerControl = new Spinner(CurrentActivity());
			_affCeilingPerControl.setAdapter(percentAdapter());
			_affCeilingPerControl.setLayoutParams(getLayoutParams(1));
			_affCeilingPerControl.setOnItemSelectedListener(Spinner_OnSelected);		
			_affCeilingPerControl.setOnTouchListener(Spinner_OnTouch);
			_affCeilingPerControl.setSelection(getCalculatePercent(String.valueOf(dryAreaInfo().getCeilSqft()), affCeilingAreaSqftControl().getText().toString()));
		}
		return _affCeilingPerControl;
	}
    
	/**
	 * Accepts whole numbers only, has no filter or watcher, and takes its starting count from the
	 * DryArea when one is present. Its value is read only by save.
	 */
	NumericTextBox obstacleValControl() {
		if (_obstacleValControl == null) {
			_obstacleValControl = new NumericTextBox(CurrentActivity());
			_obstacleValControl.setInputType(InputType.TYPE_CLASS_NUMBER);
			_obstacleValControl.setAllowDecimalValue(false);
			_obstacleValControl.setLayoutParams(getLayoutParams(4));
			if(dryAreaInfo()!=null){
				_obstacleValControl.setText(String.valueOf(dryAreaInfo().AreaObstNb()));
			}
		}
		return _obstacleValControl;
	}
	
	 /**
	  * The starting value is the stored affected ceiling area rounded to 2 places. Unlike the
	  * floor and wall boxes, it is not first capped at the total by getAffFoSqft.
	  */
	 NumericTextBox affCeilingAreaSqftControl(){
			if(_affCeilingAreaSqftControl==null){
				_affCeilingAreaSqftControl = new NumericTextBox(CurrentActivity());		
				setEditTextProps(_affCeilingAreaSqftControl);
				_affCeilingAreaSqftControl.setLayoutParams(getLayoutParams(4));
				if(dryAreaInfo()!=null){
					_affCeilingAreaSqftControl.setText(Utils.round(Double.parseDouble(String.valueOf(dryAreaInfo().getAffCeilSqft())), 2));
					// The filter is given 0 and the ceiling total as bounds. It is set after
					// setText, so the starting value is not passed through it.
					InputFilterMinMax filter=new InputFilterMinMax(0, Float.parseFloat(String.valueOf(dryAreaInfo().getCeilSqft())));
					if(filter!=null)
					_affCeilingAreaSqftControl.setFilters(new InputFilter[] { filter });	
				}
				
				// The watcher is added after the starting text is set, so building the box does
				// not trigger calculateTotalPercent or move the spinner.
				_affCeilingAreaSqftControl.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {						
					}
					public void afterTextChanged(Editable s) {
						if (!StringUtil.isEmpty(s.toString())) {
							Float.parseFloat(s.toString());
							// This setSelection is programmatic, so isTouched stays false and the
							// spinner listener does not rewrite this box again, which avoids a
							// loop.
							affCeilingPerControl().setSelection(getCalculatePercent(String.valueOf(dryAreaInfo().getCeilSqft()), s.toString()));
						}else{
							// Cleared text moves the spinner back to 0 and keeps the text empty.
							affCeilingPerControl().setSelection(0);
						}
						calculateTotalPercent();
					}
				});

			}
			return _affCeilingAreaSqftControl;
	    }
			
	/**
	 * The starting value is shown as stored, with no rounding or cap. This amount is left out of
	 * getTotalAffSqft, yet its watcher still recomputes the class, because the floor-wet branch
	 * reads this row's spinner.
	 */
	NumericTextBox affWLnrFeetControl(){
		if(_affWLnrFeetControl==null){
			_affWLnrFeetControl = new NumericTextBox(CurrentActivity());	
			setEditTextProps(_affWLnrFeetControl);
			_affWLnrFeetControl.setLayoutParams(getLayoutParams(4));
			if(dryAreaInfo()!=null){
				_affWLnrFeetControl.setText(String.valueOf(dryAreaInfo().AffLnrFeet()));
				InputFilterMinMax filter=new InputFilterMinMax(0, Float.parseFloat(String.valueOf(dryAreaInfo().areaLinearFeet())));
				if(filter!=null)
				_affWLnrFeetControl.setFilters(new InputFilter[] { filter });
			}
			_affWLnrFeetControl.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {						
				}
				public void afterTextChanged(Editable s) {
					if (!StringUtil.isEmpty(s.toString())) {
						Float.parseFloat(s.toString());
						affWalllnrPerControl().setSelection(getCalculatePercent(String.valueOf(dryAreaInfo().areaLinearFeet()), s.toString()));
					}else{
						affWalllnrPerControl().setSelection(0);
					}
					calculateTotalPercent();
				}
			});
			
		}
		return _affWLnrFeetControl;
	}
	
	 /**
	  * The starting value is the affected wall area, capped at the wall total by getAffFoSqft. For
	  * example, 150 against a total of 120 shows 120.
	  */
	 NumericTextBox affWba2feetSqftControl(){
		if(_affWba2feetSqftControl==null){
			_affWba2feetSqftControl = new NumericTextBox(CurrentActivity());		
			setEditTextProps(_affWba2feetSqftControl);
			_affWba2feetSqftControl.setLayoutParams(getLayoutParams(4));
			if(dryAreaInfo()!=null){
				_affWba2feetSqftControl.setText(getAffFoSqft(String.valueOf(dryAreaInfo().getAffWallSqft()),String.valueOf(dryAreaInfo().getWallSqft())));
				InputFilterMinMax filter=new InputFilterMinMax(0, Float.parseFloat(String.valueOf(dryAreaInfo().getWallSqft())));
				if(filter!=null)
				_affWba2feetSqftControl.setFilters(new InputFilter[] { filter });
			}
	
			_affWba2feetSqftControl.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {						
				}
				public void afterTextChanged(Editable s) {
					if (!StringUtil.isEmpty(s.toString())) {
						Float.parseFloat(s.toString());
						affWalla2PerControl().setSelection(getCalculatePercent(String.valueOf(dryAreaInfo().getWallSqft()), s.toString()));
					}else{
						affWalla2PerControl().setSelection(0);
					}
					calculateTotalPercent();
				}
			});
			
		}
		return _affWba2feetSqftControl;
	}
	 
	/**
	 * Returns whichever string holds the smaller number. A tie returns affValue, so an affected
	 * value equal to the total keeps its own text. Both strings must parse as floats.
	 */
	private String getAffFoSqft(String affValue,String actValue){
	 		if(Float.parseFloat(affValue)>Float.parseFloat(actValue))
			return actValue;
		return affValue;
	 }
	 
	 /**
	  * This DryArea getter is passed straight in as the affected value, while the total still goes
	  * through String.valueOf like the other rows.
	  */
	 NumericTextBox affWallAreab2feetSqftControl(){
			if(_affWb2feetSqftControl==null){
				_affWb2feetSqftControl = new NumericTextBox(CurrentActivity());
				setEditTextProps(_affWb2feetSqftControl);
				_affWb2feetSqftControl.setLayoutParams(getLayoutParams(4));
				if(dryAreaInfo()!=null){
					_affWb2feetSqftControl.setText(getAffFoSqft(dryAreaInfo().affLowerWallSqft(),String.valueOf(dryAreaInfo().lowerWallSqft())));
					InputFilterMinMax filter=new InputFilterMinMax(0,Float.parseFloat(String.valueOf(dryAreaInfo().lowerWallSqft())));
					if(filter!=null)
					_affWb2feetSqftControl.setFilters(new InputFilter[] {filter});
				}
				
				_affWb2feetSqftControl.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {						
					}
					public void afterTextChanged(Editable s) {
						
						if (!StringUtil.isEmpty(s.toString())) {
							Float.parseFloat(s.toString());
							affWallb2PerControl().setSelection(getCalculatePercent(String.valueOf(dryAreaInfo().lowerWallSqft()), s.toString()));
						}else{
							affWallb2PerControl().setSelection(0);
						}
						calculateTotalPercent();

					}
				});
				
			}
			return _affWb2feetSqftControl;
	 }
	 
	 /**
	  * The floor value is capped at the floor total first and then rounded to 2 places by
	  * Utils.roundStringToDouble.
	  */
	 NumericTextBox affFlrAreaSqftControl(){
		    if(_affFlrSqftControl==null){
				_affFlrSqftControl = new NumericTextBox(CurrentActivity());
				setEditTextProps(_affFlrSqftControl);
				_affFlrSqftControl.setLayoutParams(getLayoutParams(4));
				if(dryAreaInfo()!=null){
					_affFlrSqftControl.setText(Utils.roundStringToDouble(getAffFoSqft(String.valueOf(dryAreaInfo().getAffFloorSqft()),String.valueOf(dryAreaInfo().getfloorSqft())), 2));
					InputFilterMinMax filter=new InputFilterMinMax(0, Float.parseFloat(String.valueOf(dryAreaInfo().getfloorSqft())));
					if(filter!=null)
					_affFlrSqftControl.setFilters(new InputFilter[] { filter });
				}
				
				_affFlrSqftControl.addTextChangedListener(new TextWatcher() {
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					public void beforeTextChanged(CharSequence s, int start,int count, int after) {						
					}
					public void afterTextChanged(Editable s) {
						if (!StringUtil.isEmpty(s.toString())) {
							Float.parseFloat(s.toString());
							affFlrPerControl().setSelection(getCalculatePercent(String.valueOf(dryAreaInfo().getfloorSqft()), s.toString()));
						}else{
							affFlrPerControl().setSelection(0);
						}
					 calculateTotalPercent();
					}
				});
				
			}  
		    return _affFlrSqftControl;
	  }
	 
	  /**
	   * Shared by the four area boxes: they accept decimals but no negative values. The obstacle
	   * box sets its own integer-only mode instead.
	   */
	  private void setEditTextProps(NumericTextBox textBox){
			textBox.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			textBox.setAllowDecimalValue(true);
			textBox.setAllowNegetiveValue(false);
		 }
		 
	  /**
	   * Rounds the ratio with Math.round, so halves go up. For example, 25 of 200 gives 12.5,
	   * which becomes 13. A zero total makes the ratio NaN or Infinity, which Math.round turns
	   * into 0 or Integer.MAX_VALUE.
	   */
	  private int getCalculatePercent(String actualVal,String val){
		  	float affVal=Float.parseFloat(val);
			float actVal=Float.parseFloat(actualVal);
			float Ratio=(affVal/actVal)*100;
			int percent=0;
			try {
				percent= Math.round(Ratio);
			} catch (Throwable e) {
			}
			return percent;
		}
		 
		  /**
		   * A plain caption with no total, so it uses the brown, non-HTML style.
		   */
		  private TextView obstacleCaptionControl() {
				if (_obstacleCaptionControl == null) {
					_obstacleCaptionControl = new TextView(CurrentActivity());
					_obstacleCaptionControl
							.setText("# of obstacles (Wall inset or offset > 18 inch)");
					setTextStyle(_obstacleCaptionControl, false);
					_obstacleCaptionControl.setLayoutParams(getLayoutParams(2));
				}
				return _obstacleCaptionControl;
			}

		/**
		 * The total shown in the caption is read once, when the caption is built. Later changes to
		 * the DryArea do not refresh it.
		 */
		private TextView affCeilingAreaCaptionControl() {
			if (_affCeilingAreaCaptionControl == null) {
				_affCeilingAreaCaptionControl = new TextView(CurrentActivity());
				_affCeilingAreaCaptionControl
						.setText("Affected ceiling area (Total: "+dryAreaInfo().getCeilSqft()+" sqft)");
				setTextStyle(_affCeilingAreaCaptionControl, false);
				_affCeilingAreaCaptionControl.setLayoutParams(getLayoutParams(2));
			}
			return _affCeilingAreaCaptionControl;
		}		

		private TextView affWLnrFeetCaptionControl() {
			if (_affWLnrFeetCaptionControl == null) {
				_affWLnrFeetCaptionControl = new TextView(CurrentActivity());
				// Html.fromHtml colours part of the caption red, and setTextStyle is told the text
				// is HTML so it does not override the colour.
				_affWLnrFeetCaptionControl.setText(Html.fromHtml("Affected wall <font color='red'>linear feet</font> (Total: "+dryAreaInfo().areaLinearFeet()+" sqft)"));
				setTextStyle(_affWLnrFeetCaptionControl, true);
				_affWLnrFeetCaptionControl.setLayoutParams(getLayoutParams(2));
			}
			return _affWLnrFeetCaptionControl;
		}

		private TextView affWAreaa2feetCaptionControl() {
			if (_affWAreaa2feetCaptionControl == null) {
				_affWAreaa2feetCaptionControl = new TextView(CurrentActivity());
				_affWAreaa2feetCaptionControl.setText(Html.fromHtml("Affected wall area <font color='red'>above</font> 2 ft. (Total: "+dryAreaInfo().getWallSqft()+" sqft)"));
				setTextStyle(_affWAreaa2feetCaptionControl, true);
				_affWAreaa2feetCaptionControl.setLayoutParams(getLayoutParams(2));
			}
			return _affWAreaa2feetCaptionControl;
		}
		
		private TextView affWAreab2feetCaptionControl() {
			if (_affWAreab2feetCaptionControl == null) {
				_affWAreab2feetCaptionControl = new TextView(CurrentActivity());
				setTextStyle(_affWAreab2feetCaptionControl, true);
				// Here the style is applied before the text. setTextStyle sets only typeface,
				// colour, gravity and padding, so the order does not change the result.
				_affWAreab2feetCaptionControl.setText(Html.fromHtml("Affected wall area <font color='red'>below</font> 2 ft. (Total: "+dryAreaInfo().lowerWallSqft()+" sqft)"));
				_affWAreab2feetCaptionControl.setLayoutParams(getLayoutParams(2));
			}
			return _affWAreab2feetCaptionControl;
		}
		
		private TextView affFlrAreaCaptionControl() {
			if (_affFlrAreaCaptionControl == null) {
				_affFlrAreaCaptionControl = new TextView(CurrentActivity());
				_affFlrAreaCaptionControl.setText("Affected floor area (Total: "+dryAreaInfo().getfloorSqft()+" sqft)");
				setTextStyle(_affFlrAreaCaptionControl, false);
				_affFlrAreaCaptionControl.setLayoutParams(getLayoutParams(2));
			}
			return _affFlrAreaCaptionControl;
		}

		/**
		 * The serif bold typeface is set again after setTextAppearance because a text appearance
		 * can reset the typeface. HTML captions skip the brown colour, so their plain words keep
		 * the appearance's colour and only the marked words turn red.
		 */
		private void setTextStyle(TextView textView,boolean htmlFormatted){
			textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
			textView.setTextAppearance(CurrentActivity(),R.style.tableheaderbodyforsform);
			if(!htmlFormatted)
			textView.setTextColor(CurrentActivity().getResources().getColor(R.color.browncolor));				
			textView.setTypeface(Typeface.SERIF, Typeface.BOLD);
			textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			textView.setPadding(0, 0, UIUtils.getConvertDpToPx(CurrentActivity(), 10), 0);
		}
		
		/**
		 * Factor 2 gives half of ControlWidth, aligned right, for captions. Factor 4 gives a fixed
		 * 80 dp, aligned left, for text boxes. Any other value, such as the spinners' 1, gives 80
		 * dp with a 10 dp left margin. Only factor 2 actually divides the width.
		 */
		private TableRow.LayoutParams getLayoutParams(int divFactor) {
			TableRow.LayoutParams lp =null;
			if(divFactor==2){
				 lp = new TableRow.LayoutParams(
						ControlWidth / divFactor,
						TableRow.LayoutParams.MATCH_PARENT);
				 lp.gravity=Gravity.RIGHT|Gravity.CENTER_VERTICAL;
			}else if(divFactor==4){
				lp = new TableRow.LayoutParams(
						UIUtils.getConvertDpToPx(CurrentActivity(), 80),
						TableRow.LayoutParams.MATCH_PARENT);
				 lp.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
			}else{
				lp = new TableRow.LayoutParams(
						UIUtils.getConvertDpToPx(CurrentActivity(), 80),
						TableRow.LayoutParams.MATCH_PARENT);
				 lp.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
				 lp.setMargins(UIUtils.getConvertDpToPx(CurrentActivity(), 10),0,0,0);
			}
			return lp;
		}

	   /**
	    * A separate header row that the caller adds itself; it is not one of the six rows from
	    * rows().
	    */
	   public TableRow addHeaderCaption(){
			  TableRow tr=new TableRow(CurrentActivity());
			  TextView tv=UIUtils.addHeaderTextItem(tr, CurrentActivity(), "Provide affected area details", ControlWidth, 1);    
			  tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
			  tv.setPadding(10, 0, 0, 0);
			  return tr;
	  }
	  
	  /**
	   * A tappable icon with 40 dp margins on both sides; tapping it runs Image_OnClick.
	   */
	  public View addSwitchControl(){
		  ImageView img=new ImageView(CurrentActivity());
		  img.setOnClickListener(Image_OnClick);
		  img.setImageResource(R.drawable.detailswitch);
		  TableRow.LayoutParams  lp=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.MATCH_PARENT);
		  lp.setMargins(UIUtils.getConvertDpToPx(CurrentActivity(), 40),0,UIUtils.getConvertDpToPx(CurrentActivity(), 40), 0);
		  lp.gravity=Gravity.CENTER;
		  img.setLayoutParams(lp);
		  return img;
	  }
	 
	  public void save(){
		  updateDryArea();
	  }
	  
	  
	 /**
	  * Reads every value from the live controls, so the controls should exist, normally through
	  * addSummariseInfo, before saving. Any control not yet built is created here from the
	  * DryArea's values.
	  */
	 private void updateDryArea(){
		ContentValues cv=new ContentValues();
		cv.put("FLOOR_SQFT", Double.valueOf(dryAreaInfo().getfloorSqft()));
		cv.put("FLOOR_AFF_SQFT_DC", affFlrAreaSqftControl().getText().toString());
		cv.put("FLOOR_AFF_SQFT_PER", affFlrPerControl().getSelectedItem().toString());
		
		// The floor amount and percent go into two pairs of columns, so both pairs always hold the
		// same values.
		cv.put("AREA_AFFECTED_SQ_FEET", affFlrAreaSqftControl().getText().toString());
		cv.put("AFF_SQ_FT_PERCENT_DC", affFlrPerControl().getSelectedItem().toString());
	
		// FloorPlanUtils splits the floor text into feet and inches with 12 as the base. The
		// result is stored as a text such as 5'6''.
		String ft=FloorPlanUtils.getFeet(""+affFlrAreaSqftControl().getText().toString());
		String inch=FloorPlanUtils.getInches(""+affFlrAreaSqftControl().getText().toString(),12);
		String ftIn=ft+"'"+inch+"''";
		cv.put("AREA_AFFECTED_SQ_FEET_TX", ftIn);
		
		
		cv.put("LOWER_WALL_SQFT", dryAreaInfo().lowerWallSqft());
		cv.put("LOWER_WALL_AFF_SQFT_DC", affWallAreab2feetSqftControl().getText().toString());
		cv.put("LOWER_WALL_AFF_SQFT_PER", affWallb2PerControl().getSelectedItem().toString());
		
		cv.put("WALL_SQFT", dryAreaInfo().getWallSqft());
		cv.put("WALL_AFF_SQFT_DC", affWba2feetSqftControl().getText().toString());
		cv.put("WALL_AFF_SQFT_PER", affWalla2PerControl().getSelectedItem().toString());
		
		cv.put("AREA_AFFECTED_LN_FEET", affWLnrFeetControl().getText().toString());
		cv.put("AFF_LN_FT_PERCENT_DC", affWalllnrPerControl().getSelectedItem().toString());
		
		cv.put("CEIL_SQFT", dryAreaInfo().getCeilSqft());
		cv.put("CEIL_AFF_SQFT_DC", affCeilingAreaSqftControl().getText().toString());
		cv.put("CEIL_AFF_SQFT_PER", affCeilingPerControl().getSelectedItem().toString());
		
		cv.put("AREA_OBST_NB", obstacleValControl().getText().toString());
		// These store the parent menus' selected positions, not values looked up from them.
		cv.put("CAT_ID_NB", Integer.valueOf(parent().categoryMenuControl().getSelectedItemPosition()));
		cv.put("CLS_ID_NB", Integer.valueOf(parent().recClassMenuControl().getSelectedItemPosition()));
		
		
        if(parent().dialog().sigAbsorbSwitchControl().isChecked())
        	cv.put("SIG_ABSORB","1");
        else
    	    cv.put("SIG_ABSORB","0");
        
        if(parent().dialog().floorWetControl().isChecked())
    	    cv.put("FLOOR_WET_ONLY","1");
        else
       	    cv.put("FLOOR_WET_ONLY","0");
		
        // Totals cover floor, ceiling and both walls only; linear feet are not included. A zero
        // sum of totals makes the stored percent NaN or Infinity.
        cv.put("TOT_AFF_SQFT_DC", Float.valueOf(getTotalAffSqft()));
		cv.put("TOT_SQFT", Float.valueOf(getTotalSqft()));
		if(dryAreaInfo()!=null)
		 cv.put("TOT_AFF_SQFT_PER",Float.valueOf((getTotalAffSqft()/getTotalSqft())*100));	
		
		// Stores the index of the first class name in parent().classType that matches the shown
		// class text, ignoring case. If none matches, REC_CLASS is left out of the update and the
		// stored column keeps its value.
		int i=0;
		for(String value:parent().classType){
			if(value.equalsIgnoreCase(parent().areaClassValControl().getText().toString())){
				  cv.put("REC_CLASS", Integer.valueOf(i));
				  break;
			}
			i++;
		 }
		
		String where = "GUID_TX='"+dryAreaInfo().Id()+"'";  
		// Update failures are only printed, so save returns normally whether or not the row
		// changed.
		try {
			DBInitializer.getDbHelper().updateRow("DRY_AREA",cv, where);
		} catch (Throwable t) {
			t.printStackTrace();
		}
   }
	 
  private String affFloorSqftTx(){
	return affFlrAreaSqftControl().getText().toString();  
  }
  
  /**
   * Empty or unparseable text counts as 0, so the totals tolerate partly filled boxes. The same
   * rule holds for the ceiling and both wall readers below.
   */
  private float affFloorSqft(){
	return StringUtil.isValidFloatVal(affFloorSqftTx())?Float.parseFloat(affFloorSqftTx()):0;  
  }
		 
  private String affCeilingSqftTx(){
		return affCeilingAreaSqftControl().getText().toString();  
  }

  private float affCeilingSqft(){
	return StringUtil.isValidFloatVal(affCeilingSqftTx())?Float.parseFloat(affCeilingSqftTx()):0;  
  }
  
  private String affLowerWallSqftTx(){
	return  affWallAreab2feetSqftControl().getText().toString();	
  } 

  private float affLowerWallSqft(){
	return StringUtil.isValidFloatVal(affLowerWallSqftTx())?Float.parseFloat(affLowerWallSqftTx()):0;
  }

   private String affUpperWallSqftTx(){
	 return affWba2feetSqftControl().getText().toString();
   }
   
   private float affUpperWallSqft(){
	  return StringUtil.isValidFloatVal(affUpperWallSqftTx())?Float.parseFloat(affUpperWallSqftTx()):0;
   }
   
   /**
    * For example, floor 50, ceiling 0, wall below 2 ft 30 and wall above 2 ft 20 give 100.
    */
   public float getTotalAffSqft(){	
	return	affFloorSqft()+affCeilingSqft()+affLowerWallSqft()+affUpperWallSqft();
	}
   
   /**
    * Divides by the total string the DryArea gives from getTotSqft, not by getTotalSqft. For
    * example, 100 affected out of 400 gives 25, which picks class index 2 when neither switch is
    * on. Callers in this class ignore the returned value.
    */
   int calculateTotalPercent() {
		float actVal = Float.parseFloat(dryAreaInfo().getTotSqft());
		float percent = (getTotalAffSqft() / actVal) * 100;
		setRecommendedClass(Math.round(percent));
		return Math.round(percent);
	}
   
   /**
    * The class text and class menu always get the same index. The significant-absorb switch wins
    * and forces index 4. Otherwise, with the floor-wet switch off, the rounded percent picks an
    * index: under 5 gives 1, 5 to 40 gives 2, over 40 gives 3. A percent of 4.6 rounds to 5 and
    * gets index 2. With floor-wet on, parent().getClassType maps the linear-feet spinner's
    * position to the index.
    */
   private void setRecommendedClass(int percent){
	    if(parent().dialog().sigAbsorbSwitchControl().isChecked()){
		     parent().areaClassValControl().setText(parent().classType[4]);
		     parent().recClassMenuControl().setSelection(4);
		 }else{
			 if(!parent().dialog().floorWetControl().isChecked()){
				 if(percent < 5){
				     parent().areaClassValControl().setText(parent().classType[1]);
				     parent().recClassMenuControl().setSelection(1);
				 }
				 else if(percent >= 5 && percent <=40){
				     parent().areaClassValControl().setText(parent().classType[2]);
				     parent().recClassMenuControl().setSelection(2);
				 }
				 else{
					 parent().areaClassValControl().setText(parent().classType[3]);
					 parent().recClassMenuControl().setSelection(3);
				 }
			 }else{
				parent().areaClassValControl().setText(parent().classType[parent().getClassType(affWalllnrPerControl().getSelectedItemPosition())]);
				parent().recClassMenuControl().setSelection(parent().getClassType(affWalllnrPerControl().getSelectedItemPosition()));
			 }
		 }	 
    }
	 
   /**
    * The sum of the four stored totals, which save uses for TOT_SQFT and the saved percent. Each
    * total must parse as a float.
    */
   private float getTotalSqft(){
		float  flrSqft=Float.parseFloat(String.valueOf(dryAreaInfo().getfloorSqft()));
		float  ceilSqft=Float.parseFloat(String.valueOf(dryAreaInfo().getCeilSqft()));
		float  wallSqft=Float.parseFloat(String.valueOf(dryAreaInfo().getWallSqft()));
		float  lowerSqft=Float.parseFloat(String.valueOf(dryAreaInfo().lowerWallSqft()));	
		return flrSqft+ceilSqft+wallSqft+lowerSqft;
	}
	}
