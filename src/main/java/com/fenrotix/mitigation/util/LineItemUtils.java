/*
 * Keeps a quantity-expression text field tidy as keys arrive and turns tag operands into numbers.
 * truncateData trims the field in place and moves the cursor to its end.
 * getArithmaticExpressionData2 swaps each tag, with any digits before it, for a quantity from
 * GenericDAO.getAttQty keyed by sMID. The operator checks and the error dialog support these
 * steps.
 */
package com.fenrotix.mitigation.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.widget.EditText;

import com.fenrotix.mitigation.util.data.GenericDAO;

import java.util.ArrayList;
import java.util.Iterator;

public class LineItemUtils {

	/**
	 * Does nothing for a null or empty arithmaticOperator. A digit or dot typed right after C, W,
	 * P, F or V is dropped, and arithmaticOperator becomes the trimmed text. If the field does not
	 * end in a digit or dot, an input holding an operator or parenthesis returns early. The tag
	 * loop then runs on the field's current text.
	 */
	public static void truncateData(String arithmaticOperator, EditText text,
			ArrayList<String> qtyTag) {

		if (arithmaticOperator != null && arithmaticOperator.length() > 0) {

			StringBuilder sb = new StringBuilder(text.getText().toString());

			// Reads the last two characters, so only a field of two or more is checked.
			if (sb.length() > 1 && (Character.isDigit(sb.charAt(sb.length() - 1))
					|| sb.charAt(sb.length() - 1) == '.')) {
				char c = sb.charAt(sb.length() - 2);
				if (c == 'C' || c == 'W' || c == 'P' || c == 'F' || c == 'V') {
					arithmaticOperator = sb.substring(0, sb.length() - 1);
					//truncate from location and move cursor to end of field
					System.out.println(arithmaticOperator);
					text.setText(arithmaticOperator);
					text.setSelection(text.getText().length());

				} else if (".".equalsIgnoreCase(arithmaticOperator)) {
					// while adding decimal check if the current number already has one
					for (int i = sb.length() - 1; i > 0; i--) {
						char c1 = sb.charAt(i - 1);
						if (c1 == '+' || c1 == '-' || c1 == '*' || c1 == '/'
								|| c1 == '(' || c1 == ')') {
							break;
						}

						// if it has decimalvalue dont append
						if (c1 == '.') {
							sb.deleteCharAt(sb.length() - 1);
							arithmaticOperator = sb.toString();
							text.setText(arithmaticOperator);
							text.setSelection(text.getText().length());
							break;
						}
					}
				}
			} else // If some arithmatic operation pressed even before
			// activity(Wart | Counter..)
			{
				if (containsArithmaticOperator(arithmaticOperator))
					return;
			}

			// Only the first tag in qtyTag order that arithmaticOperator ends with is handled; sb
			// is re-read because the field may have changed above.
			for (String att : qtyTag) {
				sb = new StringBuilder(text.getText().toString());
				if (arithmaticOperator.endsWith(att)) {
					String fulltext = sb.toString();
					int lastoccur = fulltext.lastIndexOf(att);

					if (lastoccur > 0) {

						String expression = sb.toString();
						// Reads the character before the tag, so a tag that starts the field is
						// left as it is.
						char c2 = expression.charAt(lastoccur - 1);
						// With tag "X", "CX" is cut to "C" (the tag and everything after it
						// removed), and "3.X" becomes "3X" (the dot removed).
						if (c2 == 'C' || c2 == 'W' || c2 == 'P' || c2 == 'F'
								|| c2 == 'V') {

							sb.delete(lastoccur, sb.length());
							text.setText(sb.toString());
							text.setSelection(text.getText().length());

						} else if (c2 == '.') {
								sb.deleteCharAt(lastoccur - 1);
								text.setText(sb.toString());
								text.setSelection(text.getText().length());
						}
					}
					// only the first matching tag is handled
					break;
				} else {
					continue;
				}
			}
		}
	}

	public static boolean containsArithmaticOperator2(String data) {
		if (data.contains("+") || data.contains("-") || data.contains("*")
				|| data.contains("/"))
			return true;
		return false;
	}

	/**
	 * Unlike containsArithmaticOperator2, parentheses count here too.
	 */
	public static boolean containsArithmaticOperator(String data) {
		if (data.contains("+") || data.contains("-") || data.contains("*")
				|| data.contains("/") || data.contains("(") || data.contains(")"))
			return true;
		return false;
	}

	public static boolean isValidExpression(String str) {
		return true;
	}

	/**
	 * Each hit, widened left over digits and dots, is the lookup key: "2W+1" with tag "W" looks up
	 * "2W" and, for a quantity of 4, gives "4.0+1". A failed lookup inserts "0.0". A Throwable
	 * moves on to the next tag and keeps the replacements already made.
	 */
	public static String getArithmaticExpressionData2(String arithmaticOperator,
			ArrayList<String> qtyTag, String sMID) {
		StringBuilder opr = new StringBuilder(arithmaticOperator);
		int start, end;
		double attQty;

		for (String att : qtyTag) {
		try {
			start = opr.toString().indexOf(att, 0);
			int currPos = 0;
			while (start >= 0) {

				attQty = 0;
				int appendCount = 0;

				if (start > 0) {
					char c = opr.charAt(start - 1);
					c = opr.charAt(start - 1);
					while (Character.isDigit(c) || c == '.') {
						// If there is a digit before the tag, include it in the operand
						start--;
						appendCount += 1;
						if (start == 0) {
							break;
						}
						c = opr.charAt(start - 1);
					}
					end = start + appendCount + att.length();
					String opcomp = opr.substring(start, end);
					System.out.println(opcomp);

					try {
						attQty = GenericDAO.getAttQty(opcomp, sMID);
					} catch (Exception e) {
						e.printStackTrace();
					}
					opr.replace(start, end, String.valueOf(attQty));

					currPos += String.valueOf(attQty).length();
					start = opr.toString().indexOf(att, currPos);

				} else {

					end = start + att.length();

					String opcomp = opr.substring(start, end);
					System.out.println(opcomp);

					try {
						attQty = GenericDAO.getAttQty(opcomp, sMID);
					} catch (Exception e) {
						e.printStackTrace();
					}

					opr.replace(start, end, String.valueOf(attQty));

					currPos += String.valueOf(attQty).length();
					start = opr.toString().indexOf(att, currPos);

				}

			}

		} catch (Throwable e) {
			continue;
		}
	}

	return opr.toString();
}

	/**
	 * The message text is parsed as HTML; Ok has no listener, so it only dismisses the dialog.
	 */
	public static void showExpressionErrorAlert(Activity act,String text){

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
		alertDialogBuilder.setTitle("Error");
 
			alertDialogBuilder
				.setMessage(Html.fromHtml(text))
				.setPositiveButton("Ok",null);

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show(); 

	}

}
