/*
 * A dialog calculator whose keypad appends characters to a text string, item, which is shown in a
 * read-only field and evaluated by Expression when equals is pressed. Two lists of a room's areas
 * are loaded from GenericDAO by the room id held in CachedInfo. Ticking an area adds its
 * square-foot or perimeter value to a running sum, and that sum is shown after the typed text.
 * demo_item, demoResult and isClick hold the pending sum, which is reset after each key press,
 * clear or evaluation. The use button copies the field into the parent EditText and closes the
 * dialog.
 */
package com.fenrotix.mitigation.wkcalculator;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Calculator_new_Popup extends Dialog {

	Button oneButton, twoButton, threeButton, fourButton, fiveButton,
			sixButton, sevenButton, eightButton, nineButton, zeroButton;

	Button btn_open_bracket, btn_close_bracket, btn_decimal, btn_multiply,
			btn_subs, btn_divide, btn_plus, btn_percentage, btn_equal,
			btn_erase, btn_clear, btn_use, btn_feet, btn_inch;

	/**
	 * The current expression text; each handler that changes it also writes it to _et, so the
	 * field and this string stay in step.
	 */
	String item = "";
	String new_value;
	EditText _et;
	TextView _tv;
	String resultText;
	Context mContext = null;
	private String selectedSqft;
	private Boolean is_square_clicked = true;
	private LinearLayout _llsecondsqflinear, _lllayoutkeyword;
	Button _btnllsquarefeet, _btnlllinearfeet;
	ArrayList<HashMap<String, String>> squarefeet_areas = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> linearfeet_areas = new ArrayList<HashMap<String, String>>();
	double total = 0;
	// Ensures the square feet item listener is registered only once
	private Integer squarefeetlistener = 0;	
	/**
	 * Snapshot of item taken at the first list tick after a reset; ticked values are appended to
	 * this snapshot rather than to item.
	 */
	private String demo_item = "";
	/**
	 * Running sum of the ticked list values; the field shows demo_item followed by this sum to two
	 * decimals.
	 */
	private float demoResult = 0;
	/**
	 * True while a list sum is in progress, so later ticks reuse the same demo_item snapshot.
	 */
	private boolean isClick = false;
	ListView _lvlinearfeet,_lvsquarefeet;
	/**
	 * show_text sets this true on every key, which makes sqr_lnr_clickd hide the area panel once
	 * anything is typed.
	 */
	private boolean sqr_lnr_click=true;
	ImageButton _imgbttn;
	String loss_guid,room_id,level_id;

	/** Private variable for holding activity reference */
	private Activity _act;
	/** Private variable for the locally declared field in which result will be set */
	private EditText _etParentField;

	/** Constructor with Activity, StringBuilder and parent field as parameters */
	public Calculator_new_Popup(Activity context, StringBuilder result,EditText etParent) {
		super(context); 
		_act = context;
		_etParentField = etParent;
		 
	}

	/**
	 * Sets only mContext; _act and _etParentField stay null when this constructor is used.
	 */
	public Calculator_new_Popup(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, because Android accepts window feature requests only
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calculator_new_popup);
		//Initialization
		initialize();

		// Listeners are attached only after initialize has looked up every view they reference.
		onClick();
		onClickequal();
		onClicksqrt();
		onClicklinear();
		// The ids must be read before getListItems, which queries the areas by room_id; calling
		// toString throws if either cached id is null.
		loss_guid= CachedInfo._lossId.toString();
		room_id=CachedInfo._areaGuid.toString();
		System.out.println(loss_guid);
		System.out.println(room_id);
		getListItems();
		// sqr_lnr_click starts true, so the area panel opens hidden until a feet button is
		// pressed.
		sqr_lnr_clickd();
		_btnllsquarefeet.setFocusable(false);

	}
	
	/**
	 * Shows the area panel only when sqr_lnr_click is false.
	 */
	private void sqr_lnr_clickd() {
		if(sqr_lnr_click==true){
			_llsecondsqflinear.setVisibility(View.GONE);
		}else{
			_llsecondsqflinear.setVisibility(View.VISIBLE);
		}

		
	}

	/**
	 * Switches to the linear-feet list: resets the field to item, drops the pending sum, reloads
	 * the list, shows the panel and attaches the row handler.
	 */
	private void onClicklinear() {
		_btnlllinearfeet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_et.setText(item);
				demoResult=0;
                is_square_clicked = false;
                getListItems();
				_llsecondsqflinear.setVisibility(View.VISIBLE);
				_lvlinearfeet
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
								// Perimeter value of the tapped row, read from key PERIM rather
								// than the SQFT key that the square list uses.
								String per_nm = linearfeet_areas.get(position).get("PERIM");

								boolean checked;
								CheckedTextView checkedTextView = (CheckedTextView) view;
								// The two setChecked calls leave the row in the state it had when
								// the handler began, and checked holds that state: a row showing
								// ticked adds the value, and one showing unticked subtracts it.
								checkedTextView.setChecked(!checkedTextView.isChecked());
								checked = !checkedTextView.isChecked();
								checkedTextView.setChecked(checked);

								if (checked) {
									sum_integers(per_nm);
								} else {
									substract_int(per_nm);
								}
							}
						});
				_btnlllinearfeet.setFocusableInTouchMode(true);
				
				
			}
		});

	}

	/**
	 * Switches to the square-feet list with the same reset steps as the linear button.
	 */
	private void onClicksqrt() {
		_btnllsquarefeet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_et.setText(item);
				demoResult=0;
				is_square_clicked = true;
				getListItems();
				_llsecondsqflinear.setVisibility(View.VISIBLE);

			}
		});
	}

	/**
	 * Clears the pending list sum and reloads both lists with fresh adapters, so the next tick
	 * starts a new sum from the current item.
	 */
	private void initDemoResult(){
		demo_item = "";
		demoResult = 0;
		isClick = false;
		getListItems();
	}
	
	/**
	 * Adds or subtracts one ticked value. The first call after a reset snapshots item into
	 * demo_item, and once the sum returns to exactly 0 the next tick takes a new snapshot. For
	 * example, item "10+" with ticks of 120.5 and 30 gives demoResult 150.5.
	 */
	private void setDemoResult(float result, boolean add){		
		if (!isClick) {
			demo_item = item;
			demoResult = 0;
			isClick = true;
		}
		if (add)
			demoResult += result;
		else
			demoResult -= result;
		
		if (demoResult == 0)
			isClick = false;
	}
	
	//Load items into the UI Lists	
	protected void getListItems() {
		
		// Square mode loads the areas by room_id, lists their NM names as multiple-choice rows,
		// gives focus to the square button and hides the linear list; the else branch mirrors this
		// for the linear list.
		if(is_square_clicked==true){
			squarefeet_areas=GenericDAO.getsquarefeet(room_id);
			String[] areaNames = new String[squarefeet_areas.size()];
		    total=0;
			for (int i = 0; i < squarefeet_areas.size(); i++) {
		          areaNames[i] = squarefeet_areas.get(i).get("NM");
			}
		try{
			_btnllsquarefeet.setFocusableInTouchMode(true);
			_btnllsquarefeet.setFocusable(true);
			_btnlllinearfeet.setFocusable(false);
			_btnlllinearfeet.setFocusableInTouchMode(false);
			
			_lvsquarefeet.setVisibility(View.VISIBLE);
			_lvlinearfeet.setVisibility(View.GONE);
			_lvsquarefeet.setAdapter(new ArrayAdapter<String>(_act,
					android.R.layout.simple_list_item_checked, areaNames));
			_lvsquarefeet.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			
		}catch(Throwable t){
			System.out.println(t);
		}
		if(squarefeetlistener==0){
			 squarefeetlistener++;
			// The handler reads squarefeet_areas when a row is tapped, so this one listener sees
			// the rows reassigned by later reloads.
			_lvsquarefeet.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String select_item = (String) parent.getItemAtPosition(position);
					HashMap<String, String> squarefootarea = squarefeet_areas
							.get(position);

					// sum_integers parses this value with Double.valueOf, so a non-numeric SQFT
					// value throws there.
					selectedSqft = squarefootarea.get("SQFT");
					CheckedTextView checkedTextView = (CheckedTextView) view;
					checkedTextView.setChecked(!checkedTextView.isChecked());
					boolean checked = !checkedTextView.isChecked();
					checkedTextView.setChecked(checked);

					// Increment total if checked, decrement if unchecked


					if (checked) {

						sum_integers(selectedSqft);
					} else {
						substract_int(selectedSqft);
					}
					
				}
			});
		}}
		
		else{//linearfeet
			// Uses the same GenericDAO call as square mode; the linear tap handler reads each
			// row's PERIM key.
			linearfeet_areas=GenericDAO.getsquarefeet(room_id);
			String[] areaNames = new String[linearfeet_areas.size()];
		    total=0;
		    
		    
		for (int i = 0; i < linearfeet_areas.size(); i++) {
		      areaNames[i] = linearfeet_areas.get(i).get("NM");
			}
		try{
			
			_lvlinearfeet.setVisibility(View.VISIBLE);
			_lvsquarefeet.setVisibility(View.GONE);
			_lvlinearfeet.setAdapter(new ArrayAdapter<String>(_act,
					android.R.layout.simple_list_item_checked, areaNames));
			_lvlinearfeet.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			_btnlllinearfeet.setFocusable(true);
			_btnlllinearfeet.setFocusableInTouchMode(true);
			_btnllsquarefeet.setFocusable(false);
			_btnllsquarefeet.setFocusableInTouchMode(false);
			
		}catch(Throwable t){
			System.out.println(t);
		}
		}
		
	}

	//Summation of integer values from UI Lists	
	protected void sum_integers(String intToAdd) {
		    //Concat the numbers with symbols
			setDemoResult((float) Double.valueOf(intToAdd).doubleValue(), true);
			// Shows the snapshot plus the sum to two decimals with a dot separator whatever the
			// device locale, and a zero sum shows the snapshot alone; "10+" plus 150.5 gives
			// "10+150.50".
			item = demo_item.concat(demoResult == 0?
									"" :
						            String.valueOf(String.format(Locale.US, "%.2f", demoResult)));
		    _et.setText(item);
	}

	//Subtraction of integer values from UI Lists
	protected void substract_int(String intToSub) {
		//Concat the numbers with symbols
		setDemoResult((float) Double.valueOf(intToSub).doubleValue(), false);
		// Same rebuild as sum_integers after subtracting: unticking 30 from 150.5 gives
		// "10+120.50".
		item = demo_item.concat(demoResult == 0?
								"" :
					            String.valueOf(String.format(Locale.US, "%.2f", demoResult)));
	    _et.setText(item);
	}

	private void onClickequal() {
		btn_equal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					print_result();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Evaluates the field text with Expression; any exception, such as one from malformed text,
	 * yields 0.
	 */
	private float calculate_value() {
		try {
			Float output = 0.0f;
			new_value = _et.getText().toString();
			Expression exp = new Expression();
			exp.setExpression(_et.getText().toString());
			output = exp.evaluate();
			return output;
		} catch (Exception e) {
			e.printStackTrace();
			return 0.0f;
		}
	}

	/**
	 * Replaces the expression with its value in Float.toString form, such as 150.5 or 12.0, makes
	 * that the new item and resets the list sum, so further ticks append after the result.
	 */
	private void print_result() {
		try {
			resultText = Float.toString(calculate_value());
			_et.setText(resultText);
			item=resultText;
			initDemoResult();		
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each keypad button appends its symbol through show_text; feet adds one apostrophe and inches
	 * add two, the marks that ExpressionItem.floatValue converts.
	 */
	private void onClick() {

		oneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("1");
			}
		});

		twoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("2");
			}
		});

		threeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("3");
			}
		});

		fourButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("4");
			}
		});

		fiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("5");
			}
		});

		sixButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("6");
			}
		});

		sevenButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("7");
			}
		});

		eightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("8");
			}
		});

		nineButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("9");
			}
		});

		zeroButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("0");
			}
		});

		btn_decimal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text(".");
			}
		});

		btn_plus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("+");
			}
		});

		btn_subs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("-");
			}
		});

		btn_multiply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("*");
			}
		});

		btn_divide.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("/");
			}
		});

		btn_close_bracket.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text(")");
			}
		});

		btn_open_bracket.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("(");
			}
		});

		btn_percentage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("%");
			}
		});

		btn_feet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("'");
                
               
			}
		});

		btn_inch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                show_text("''");
			}
		});

		btn_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Resets both the text and the pending sum; initDemoResult also reloads the lists.
				_et.setText("");
				item = "";
				initDemoResult();
			}
		});

		btn_erase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Does nothing when the text is empty.
				if (item.length() > 0) {
					// An inch mark is two apostrophes, so one extra character is dropped first:
					// "5'6''" becomes "5'6".
					if (item.endsWith("''")) {
						item = item.substring(0,item.length() - 1);
					}
					item = item.substring(0, item.length() - 1);
					_et.setText(item);
				}
			}
		});

		btn_use.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Shows the final text as a toast, copies it into the parent field passed to the
				// constructor and closes the dialog.
				Toast.makeText(_act, _et.getText().toString(), Toast.LENGTH_LONG).show();
				String text = _et.getText().toString();
				_etParentField.setText(text);
				dismiss();
			}
		});
		// The close icon dismisses the dialog without copying the result.
		_imgbttn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				
			}
		});

	}  
	//show text on click of button
	protected void show_text(String text) {
		// When the text is exactly "0.00", a digit replaces it numerically instead of being
		// appended, so "0.00" then "5" gives "5.0" rather than "0.005".
		if (item.equals("0.00") && isNumeric(text)){
			Float item_iter=Float.valueOf(item);
			Float text_iter=Float.valueOf(text);
			item = String.valueOf(item_iter+text_iter);
		}
		else {
			item = item.concat(text);
		}
		_et.setText(item);
		// Any key press ends the pending list sum, reloads the lists and then hides the area
		// panel.
		initDemoResult();
		sqr_lnr_click=true;
		sqr_lnr_clickd();
	}

	/**
	 * True when Double.parseDouble accepts the text; among the keypad symbols that means the
	 * digits, while "." and the operators give false.
	 */
	public boolean isNumeric(String str) {
		  try {
		    double d = Double.parseDouble(str);
		  } catch (NumberFormatException nfe){
		    return false;
		}
		return true;
	}

	/**
	 * Must run after setContentView, since every later method reads the views found here. The
	 * field is not focusable, so its text changes only through the keys.
	 */
	private void initialize() {
		oneButton = (Button) findViewById(R.id.btn1);
		twoButton = (Button) findViewById(R.id.btn2);
		threeButton = (Button) findViewById(R.id.btn3);
		fourButton = (Button) findViewById(R.id.btn4);
		fiveButton = (Button) findViewById(R.id.btn5);
		sixButton = (Button) findViewById(R.id.btn6);
		sevenButton = (Button) findViewById(R.id.btn7);
		eightButton = (Button) findViewById(R.id.btn8);
		nineButton = (Button) findViewById(R.id.btn9);
		zeroButton = (Button) findViewById(R.id.btnzero);

		// Some Non numeric button

		btn_open_bracket = (Button) findViewById(R.id.btnopenbracket);
		btn_close_bracket = (Button) findViewById(R.id.btnclosebracket);
		btn_decimal = (Button) findViewById(R.id.btndecimal);
		btn_multiply = (Button) findViewById(R.id.btnmultiply);
		btn_subs = (Button) findViewById(R.id.btnminus);
		btn_divide = (Button) findViewById(R.id.btndivide);
		btn_plus = (Button) findViewById(R.id.btnplus);
		btn_percentage = (Button) findViewById(R.id.btnpercentage);
		btn_equal = (Button) findViewById(R.id.btnequal);
		btn_erase = (Button) findViewById(R.id.btnerase);
		btn_clear = (Button) findViewById(R.id.btnclr);
		btn_use = (Button) findViewById(R.id.btnuse);
		btn_feet = (Button) findViewById(R.id.btnft);
		btn_inch = (Button) findViewById(R.id.btninch);
		_imgbttn=(ImageButton)findViewById(R.id.imgbtnclose_new);
		_et = (EditText) findViewById(R.id.edittext01);
		_et.setFocusable(false);

		_llsecondsqflinear=(LinearLayout)findViewById(R.id.llsecondsqflinear);
		_btnllsquarefeet=(Button)findViewById(R.id.btnllsquarefeet);
		_btnlllinearfeet=(Button)findViewById(R.id.btnlllinearfeet);
		_lvsquarefeet=(ListView)findViewById(R.id.lvllsqft);
		_lvlinearfeet=(ListView)findViewById(R.id.lvlinearft);
		_lllayoutkeyword=(LinearLayout)findViewById(R.id.llkeyboard);
		_llsecondsqflinear.setVisibility(View.GONE);
	
	}

}
