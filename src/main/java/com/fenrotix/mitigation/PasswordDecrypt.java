/*
 * Declares a standalone main entry point whose body does nothing.
 */
package com.fenrotix.mitigation;

public class PasswordDecrypt {
	public static void main(String[] line) {
	}
}
