/*
 * Operand token that stores its number text in the inherited item value and prints that text as
 * its string form.
 */
package com.fenrotix.mitigation.wkcalculator;

public class ExpressionOperand extends ExpressionItem {
	public ExpressionOperand(String value){
		super(ExpressionItemTypes.Operand);
		setOperand(value);
	}
	
	public String operand(){
		return ItemValue();
	};
	
	void setOperand(String value){
		setItemValue(value);
	};
	
	@Override
	public String toString(){
		return operand();
	};
}
