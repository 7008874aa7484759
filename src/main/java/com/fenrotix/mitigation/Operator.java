/*
 * Declares an enum of six constants with no fields or methods.
 */
package com.fenrotix.mitigation;

public enum Operator {
	eq, gt, ge, lt, le, ne
}
