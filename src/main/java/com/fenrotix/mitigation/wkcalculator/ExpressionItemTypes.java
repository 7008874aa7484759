/*
 * Kinds of token that Expression switches on when ordering and evaluating.
 */
package com.fenrotix.mitigation.wkcalculator;

public enum ExpressionItemTypes {
	Operator, Operand
}
