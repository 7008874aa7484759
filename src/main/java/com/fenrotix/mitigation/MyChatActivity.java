/*
 * Empty FragmentActivity subclass with no layout or behavior of its own.
 */
package com.fenrotix.mitigation;

import androidx.fragment.app.FragmentActivity;

public class MyChatActivity extends FragmentActivity {

}
