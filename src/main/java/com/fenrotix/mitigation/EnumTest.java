/*
 * Evaluates one comparison between an expected and a given string value, under an Operator chosen
 * at construction. doOperation dispatches to one helper per operator. Each helper compares both
 * values as doubles when the expected value parses as a number, and otherwise as date-times in the
 * MM/dd/yyyy hh:mm:ss aa format. Exceptions from that parsing are caught inside the helpers.
 * Equality and inequality then fall back to a case-insensitive text comparison, while the ordering
 * checks return false.
 */
package com.fenrotix.mitigation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EnumTest {

	Operator operator;
	String expVal, givenVal;

	public EnumTest(Operator operator, String expVal, String givenVal) {
		super();
		this.operator = operator;
		this.expVal = expVal;
		this.givenVal = givenVal;
	}

	/**
	 * Returns false for any operator the switch does not list. A null operator makes the switch
	 * throw NullPointerException.
	 */
	public boolean doOperation() {
		boolean isPass = false;
		switch (operator) {
		case eq:
			isPass = equals();
			break;
		case gt:
			isPass = greaterThan();
			break;
		case ge:
			isPass = greaterThanEquals();
			break;
		case lt:
			isPass = lessThan();
			break;
		case le:
			isPass = lessThanEquals();
			break;
		case ne:
			isPass = notEuqals();
			break;
		}
		return isPass;
	}

	/**
	 * Comparisons read as given versus expected: the result is true when givenVal is larger. If
	 * expVal is numeric but givenVal is not, parsing throws and the result stays false. Two
	 * non-date strings produce null dates whose comparison throws, which also gives false.
	 */
	boolean greaterThan() {
		boolean isGreaterThan = false;
		try {
			if (isNumber(expVal)) {
				double a = Double.parseDouble(expVal);
				double b = Double.parseDouble(givenVal);
				if (b > a)
					isGreaterThan = true;
			} else if (isDateTime(expVal)) {
				Date expDate = convertToDateFormat(expVal);
				Date givenDate = convertToDateFormat(givenVal);
				isGreaterThan = isDatesAreGreater(expDate, givenDate);
			}
		} catch (Exception e) {
		}

		return isGreaterThan;
	}

	private boolean isDatesAreGreater(Date expDate, Date givenDate) {
		return (givenDate.compareTo(expDate) > 0);
	}

	boolean greaterThanEquals() {
		boolean isGreaterThanEquals = false;
		try {
			if (isNumber(expVal)) {
				double a = Double.parseDouble(expVal);
				double b = Double.parseDouble(givenVal);
				if (b >= a)
					isGreaterThanEquals = true;
			} else if (isDateTime(expVal)) {
				Date expDate = convertToDateFormat(expVal);
				Date givenDate = convertToDateFormat(givenVal);
				isGreaterThanEquals = isDatesAreGreaterEquals(expDate, givenDate);
			}
		} catch (Exception e) {
		}
		return isGreaterThanEquals;
	}

	private boolean isDatesAreGreaterEquals(Date expDate, Date givenDate) {
		return (givenDate.compareTo(expDate) >= 0);
	}

	boolean lessThan() {
		boolean isLessThan = false;
		try {
			if (isNumber(expVal)) {
				double a = Double.parseDouble(expVal);
				double b = Double.parseDouble(givenVal);
				// The operands are written in reverse order, but this still tests givenVal <
				// expVal. For example, expVal "10" and givenVal "3" give true.
				if (a > b)
					isLessThan = true;
			} else if (isDateTime(expVal)) {
				Date expDate = convertToDateFormat(expVal);
				Date givenDate = convertToDateFormat(givenVal);
				isLessThan = isDatesAreLesser(expDate, givenDate);
			}
		} catch (Exception e) {
		}
		return isLessThan;
	}

	private boolean isDatesAreLesser(Date expDate, Date givenDate) {
		return (givenDate.compareTo(expDate) < 0);
	}

	boolean lessThanEquals() {
		boolean isLessThanEquals = false;
		try {
			if (isNumber(expVal)) {
				double a = Double.parseDouble(expVal);
				double b = Double.parseDouble(givenVal);
				if (b <= a)
					isLessThanEquals = true;
			} else if (isDateTime(expVal)) {
				Date expDate = convertToDateFormat(expVal);
				Date givenDate = convertToDateFormat(givenVal);
				isLessThanEquals = isDatesAreLesserEquals(expDate, givenDate);
			}
		} catch (Exception e) {
		}
		return isLessThanEquals;

	}

	private boolean isDatesAreLesserEquals(Date expDate, Date givenDate) {
		return (givenDate.compareTo(expDate) <= 0);
	}

	/**
	 * Example: expVal "5" and givenVal "5.0" parse to equal doubles and return false. expVal "abc"
	 * and givenVal "ABC" fail date parsing, fall through to the text comparison, and also return
	 * false.
	 */
	boolean notEuqals() {
		try {
			if (isNumber(expVal)) {
				double a = Double.parseDouble(expVal);
				double b = Double.parseDouble(givenVal);
				if (a != b)
					return true;
				else
					return false;
			} else if (isDateTime(expVal)) {
				Date expDate = convertToDateFormat(expVal);
				Date givenDate = convertToDateFormat(givenVal);
				return isDatesAreNotSame(expDate, givenDate);
			}
		} catch (Exception e) {
		}

		if (expVal.equalsIgnoreCase(givenVal))
			return false;
		return true;
	}

	/**
	 * Numeric values compare as doubles, so "2" equals "2.00". Text such as "Open" versus "open"
	 * parses to two null dates, the date comparison throws, and the case-insensitive fallback
	 * returns true.
	 */
	boolean equals() {
		try {
			if (isNumber(expVal)) {
				double a = Double.parseDouble(expVal);
				double b = Double.parseDouble(givenVal);
				return a == b;
			} else if (isDateTime(expVal)) {
				Date expDate = convertToDateFormat(expVal);
				Date givenDate = convertToDateFormat(givenVal);
				return isDatesAreSame(expDate, givenDate);
			}
		} catch (Exception e) {
		}

		// Reached only when parsing throws. The values are then compared as text, ignoring case.
		if (expVal.equalsIgnoreCase(givenVal))
			return true;
		return false;
	}

	private Date convertToDateFormat(String dateString) {
		// SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
		// over instead of failing.
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
		// Unparseable input yields null, so the comparison using it throws and the caller's
		// catch decides the result.
		Date date = null;
		try {
			date = df.parse(dateString);
		} catch (Throwable e) {
		}
		return date;
	}

	private boolean isDatesAreNotSame(Date targetDate, Date sourceDate) {
		return (targetDate.compareTo(sourceDate) != 0);
	}

	private boolean isDatesAreSame(Date targetDate, Date sourceDate) {
		return (targetDate.compareTo(sourceDate) == 0);
	}

	// Every value is treated as a date-time
	private boolean isDateTime(String dateString) {
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aa");
		return true;
	}

	/**
	 * Only NumberFormatException is caught here. A null string makes parseDouble throw
	 * NullPointerException, which propagates to the caller's catch.
	 */
	private boolean isNumber(String str) {
		try {
			double d = Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return false;
		}
		return true;
	}

}
