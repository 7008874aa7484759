/*
 * Empty plain class that is not an Activity and declares no members.
 */
package com.fenrotix.mitigation;

public class NavigationDrawerActivity {
}
