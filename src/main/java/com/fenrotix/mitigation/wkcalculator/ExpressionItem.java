/*
 * Base token for the expression parser, holding its kind and raw text; floatValue turns the text
 * into a number and reads an apostrophe as a feet/inch length in feet.
 */
package com.fenrotix.mitigation.wkcalculator;

public class ExpressionItem {
	private ExpressionItemTypes _expressionType;
	private String _itemValue;
	
	public ExpressionItem(ExpressionItemTypes expressionType) {
		setExpressionType(expressionType);		
	}
	
	public ExpressionItemTypes expressionType(){
		return this._expressionType;
	}
	
	public void setExpressionType(ExpressionItemTypes expressionType){
		_expressionType = expressionType;
	}
			
	public String ItemValue() {
		return _itemValue;
	}

	public void setItemValue(String _itemValue) {
		this._itemValue = _itemValue;
	}
	 

	/**
	 * Text containing an apostrophe goes to convert_feet_inch; any other text must parse as a
	 * float or NumberFormatException is thrown.
	 */
	public float floatValue() {
		if(_itemValue.contains("'")){
			
		return convert_feet_inch(_itemValue);
		}
		else{
		return Float.valueOf(ItemValue());
		}
	}

	// Converts a feet/inch value (e.g. 5'6'') into feet
	private Float convert_feet_inch(String item_value) {
		
		// Removes the inch mark first, leaving _itemValue as typed. "5'6''" becomes "5'6" and gives
		// (60+6)/12 = 5.5 feet, "5'" gives 5.0, and "6''" gives 0.5. Parts must be whole numbers,
		// so "5.5'" throws.
		item_value = item_value.replace("''","");
		
		double lnr=0;
		
		// split drops trailing empty strings, so "5'" gives one part and falls to the next branch,
		// while "5'6" gives two.
		if(item_value.split("'").length==2){
			
			 
		int feet = Integer.valueOf(item_value.split("'")[0])*12;
		int inch = Integer.valueOf(item_value.split("'")[1]);
		lnr = (feet+inch)/12.0;
		
		}
		else
		if(item_value.contains("'")){
			
			int feet = Integer.valueOf(item_value.split("'")[0])*12;
			int inch = 0;
			
			lnr = (feet+inch)/12.0;
			
		}
		else{
			 
		int feet = 0;
		int inch = Integer.valueOf(item_value);
		lnr = (feet+inch)/12.0;
		
		
		}	
		return (float) lnr;
	}

	@Override
	public String toString() {
		// Prints the kind name; ExpressionOperand overrides it to print its value.
		return expressionType().toString();
	}
}
