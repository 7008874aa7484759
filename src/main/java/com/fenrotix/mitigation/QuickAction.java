/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenrotix.mitigation;

public class QuickAction {

}
