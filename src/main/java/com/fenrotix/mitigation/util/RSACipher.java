/*
 * Declares an empty class that has no fields or methods.
 */
package com.fenrotix.mitigation.util;

public class RSACipher {
}
