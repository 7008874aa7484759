/*
 * Evaluates an infix arithmetic string in four steps. setExpression strips spaces, and
 * loadExpressionItems splits the text into operator and operand items. createPostfixExpression
 * reorders those items into postfix with an operator stack, and evaluate folds the postfix queue
 * on a value stack into one float. Each evaluate call rebuilds the items and the queue from the
 * stored text, so an instance can be reused after a new setExpression.
 */
package com.fenrotix.mitigation.wkcalculator;

import java.util.ArrayList;
import java.util.Stack;

public class Expression{
	
	private String _expression;
	private ArrayList<ExpressionItem> _items;	
	private ArrayList<ExpressionItem> _postfixExpressionQueue;
	
	private ArrayList<ExpressionItem> items(){
		if (_items == null){
			_items =new ArrayList<ExpressionItem>();
		}
		return _items;
	};
	
	public String expression(){
		return _expression;
	};
	
	public void setExpression(String expression){
		_expression = expression.replaceAll(" ", "");
	};
	
	private boolean hasExpression(){
		return (expression() != null && !"".equals(expression().trim()));
	};
	
	private ArrayList<ExpressionItem> postfixExpressionQueue(){
		if (_postfixExpressionQueue == null){
			_postfixExpressionQueue = new ArrayList<ExpressionItem>();
		}
		return _postfixExpressionQueue;
	};
	
	private boolean isAnOperator(String value){
		return ExpressionOperator.ValidOperators().contains(value);
	};
	
	/**
	 * Adds the collected text as an operand unless it is blank, and returns "" so the caller
	 * resets its buffer in the same assignment.
	 */
	private String addOperand(String operand){
		if (!"".equals(operand.trim())){
			items().add(new ExpressionOperand(operand));
		}
		
		return "";
	};
	
	/**
	 * Characters that are not operators accumulate into the current operand, and each operator
	 * flushes it first. With + as an operator, "12+3" yields 12, +, 3, and the last operand is
	 * flushed after the loop.
	 */
	private void loadExpressionItems(){
		//Create Expression Operand or Operator based on the excpression
		String operand = "";
		for (int index = 0, len = expression().length(); index<len; index++ ){
			char character = expression().charAt(index);
			if (isAnOperator(Character.toString(character))){
				operand = addOperand(operand);
				items().add(new ExpressionOperator(ExpressionOperator.getOpreatorType(character)));				
			}else{
				operand += Character.toString(character);
			}
		}
		
		addOperand(operand);
	};
	
	public boolean createPostfixExpression(){
		/*
		 * Converts the infix items into postfix order: operands go straight to
		 * the queue, operators wait on a stack until an operator of lower
		 * priority or a closing bracket arrives.
		 */
		boolean hasPostfixExpression = false;
		
		boolean hasExpression = hasExpression();
		//Clear any item in postfixExpressionQueue and items
		postfixExpressionQueue().clear();
		items().clear();
		
		if (!hasExpression){
			return hasPostfixExpression;
		}
		
		loadExpressionItems();		
		if (items().size()==0){
			return hasPostfixExpression;
		}
		Stack<ExpressionItem> expressionStack = new Stack<ExpressionItem>();		
		
		for (ExpressionItem expressionItem : items()) {
			switch (expressionItem.expressionType()) {
				case Operator:
					ExpressionOperator expressionOperator = (ExpressionOperator)expressionItem;
					switch (expressionOperator.operatorType()) {
					case EndBracket:
						//we add operator in the postfix operation queue until we get start bracket 
						while (!expressionStack.isEmpty()){
							if (((ExpressionOperator) expressionStack.peek()).operatorType() == OperatorTypes.StartBracket){
								expressionStack.pop();
								break;
							}else{
								postfixExpressionQueue().add(expressionStack.pop());
							}
						}
						break;
					case StartBracket:
						expressionStack.push(expressionOperator);
						break;
					default:
						//work on rest of the operators
						while (!expressionStack.isEmpty() && ((ExpressionOperator) expressionStack.peek()).priority() >= expressionOperator.priority() ){
							postfixExpressionQueue().add(expressionStack.pop());							
						}
						expressionStack.push(expressionOperator);					
					}				
					break; 
				// An operand falls through into default, which only breaks.
				case Operand: 
					postfixExpressionQueue().add(expressionItem);					
	            default: 
	            	break;
	         }				
		}		
		//We will add remaining operators to the queue
		while (!expressionStack.isEmpty()){
			postfixExpressionQueue().add(expressionStack.pop());
		}
		
		if (postfixExpressionQueue().size() > 0){
			hasPostfixExpression = true;
		}
		
		return hasPostfixExpression;
	};
	
	/**
	 * Joins the queue with commas for display; operands print their own text.
	 */
	String postfixExpression(){
		String postfixExpression = "";
		ArrayList<ExpressionItem> list = postfixExpressionQueue();
		for (ExpressionItem item : list) {
				postfixExpression += ("".equals(postfixExpression) ? 
									   item.toString()  : 
									   String.format(",%s", item.toString()));
		}
		
		return postfixExpression;
	};	
	
	public float evaluate(){
		float result = 0.0f;
		boolean hasPostfixExpression = createPostfixExpression();
		
		/* Evaluates the postfix queue: operands are pushed on the stack,
		   each operator pops two operands and pushes its result.
		   A bracket left in the queue yields 0. */
		
		if (!hasPostfixExpression){
			return result;
		}
		
		Stack<ExpressionItem> expressionStack = new Stack<ExpressionItem>();
		
		for (ExpressionItem expressionItem : postfixExpressionQueue()) {
			switch (expressionItem.expressionType()) {
				case Operator:
					ExpressionOperator operator = (ExpressionOperator) expressionItem; 
					if (operator.operatorType() == OperatorTypes.StartBracket ||
						operator.operatorType() == OperatorTypes.EndBracket	){	
						return  result; 
					}
					// The right operand is popped first, so for "8-2" value1 is 8 and value2 is 2;
					// popping an empty stack throws EmptyStackException.
					ExpressionItem expressionValue2 = expressionStack.pop();
					ExpressionItem expressionValue1 = expressionStack.pop();
					ExpressionItem resultValue = operator.perform(expressionValue1, expressionValue2);
					// A null result pushes nothing, leaving the stack one item shorter.
					if (resultValue != null){
						expressionStack.push(resultValue);
					}
					break; 
				case Operand:
					expressionStack.push(expressionItem);
					break; 
	            default: 
	            	break;
			}			
		}	
		// The one remaining item is the result; it may be a feet/inch operand, which floatValue
		// converts.
		result = expressionStack.pop().floatValue();	
		
		return result;
	};	
}
