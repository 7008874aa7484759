/*
 * Represents one arithmetic operator token and applies it to two operands. getOpreatorType(char)
 * maps a character to an OperatorTypes value, priority() gives a precedence that callers can
 * compare, and perform() combines the float values of two items into a new ExpressionOperand.
 * Brackets are among the accepted symbols, but they get priority 0, print as an empty string and
 * make perform() return null.
 */
package com.fenrotix.mitigation.wkcalculator;

import java.util.ArrayList;

public class ExpressionOperator extends ExpressionItem
{
    /**
     * Created on the first call to ValidOperators() and then shared by every caller.
     */
    private static ArrayList<String> _validOperators;
    private OperatorTypes _operatorType;
    
    public ExpressionOperator(OperatorTypes operatorType)
    {
        super(ExpressionItemTypes.Operator);
        setOperatorType(operatorType);
    }
    
    /**
     * Lists all seven accepted symbols, including both brackets. Every call returns the same list
     * instance, so any change a caller makes to it is seen by all callers.
     */
    public static ArrayList<String> ValidOperators() {
        if (_validOperators == null) {
            _validOperators = new ArrayList<String>();
            _validOperators.add("+");
            _validOperators.add("-");
            _validOperators.add("*");
            _validOperators.add("/");
            _validOperators.add("%");
            _validOperators.add("(");
            _validOperators.add(")");
        }
        return _validOperators;
    }
    
    /**
     * Any character other than the seven symbols maps to None; it does not throw.
     */
    public static OperatorTypes getOpreatorType(char operator) {
        switch (operator) {
            case '+': {
                return OperatorTypes.Add;
            }
            case '-': {
                return OperatorTypes.Minus;
            }
            case '*': {
                return OperatorTypes.Multiply;
            }
            case '/': {
                return OperatorTypes.Divide;
            }
            case '%': {
                return OperatorTypes.Percent;
            }
            case '(': {
                return OperatorTypes.StartBracket;
            }
            case ')': {
                return OperatorTypes.EndBracket;
            }
            default: {
                return OperatorTypes.None;
            }
        }
    }
    
    /**
     * Despite the name, this only reports whether s is one of the five arithmetic symbols.
     * Brackets give false.
     */
    public static boolean getOpreatorType(final String s) {
        return s.toString().equalsIgnoreCase("+") || s.toString().equalsIgnoreCase("-") || s.toString().equalsIgnoreCase("*") || s.toString().equalsIgnoreCase("/") || s.toString().equalsIgnoreCase("%");
    }
    
    public OperatorTypes operatorType() {
        return this._operatorType;
    }
    
    private void setOperatorType(final OperatorTypes operatorType) {
        this._operatorType = operatorType;
    }
    
    /**
     * Multiply, divide and percent (6) bind tighter than add and minus (5). Brackets and None get
     * 0, below both.
     */
    public int priority() {
        switch (this.operatorType()) {
            case Add:
            case Minus: {
                return 5;
            }
            case Multiply:
            case Divide:
            case Percent: {
                return 6;
            }
            default: {
                return 0;
            }
        }
    }
    
    public String toString() {
        switch (this.operatorType()) {
            case Add: {
                return "+";
            }
            case Minus: {
                return "-";
            }
            case Multiply: {
                return "*";
            }
            case Divide: {
                return "/";
            }
            case Percent: {
                return "%";
            }
            default: {
                return "";
            }
        }
    }
    
    public ExpressionItem perform(final ExpressionItem v1, final ExpressionItem v2) {
        float value = Float.NaN;
        switch (this.operatorType()) {
            case Add: {
                value = v1.floatValue() + v2.floatValue();
                break;
            }
            case Minus: {
                value = v1.floatValue() - v2.floatValue();
                break;
            }
            case Multiply: {
                value = v1.floatValue() * v2.floatValue();
                break;
            }
            case Divide: {
                value = v1.floatValue() / v2.floatValue();
                break;
            }
            case Percent: {
                // Scales v1 by v2 per hundred, so 200 % 15 gives 200 * 15 / 100 = 30.
                value = v1.floatValue() * v2.floatValue() / 100.0f;
                break;
            }
        }
        // The value stays NaN for brackets and None, and 0/0 also gives NaN, so all of these
        // return null. A non-zero value divided by zero gives Infinity, which is returned as an
        // operand.
        if (!Float.isNaN(value)) {
            return new ExpressionOperand(Float.toString(value));
        }
        return null;
    }
}
