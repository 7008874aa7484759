/*
 * Declares an empty class with no fields or methods.
 */
package com.fenrotix.mitigation;

public class SignedformsActivity {
}
