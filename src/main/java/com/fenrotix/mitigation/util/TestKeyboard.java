/*
 * A Keyboard subclass with no behaviour of its own. It only passes the context and the XML layout
 * resource to Keyboard.
 */
package com.fenrotix.mitigation.util;

import android.content.Context;
import android.inputmethodservice.Keyboard;

public class TestKeyboard extends Keyboard{

	public TestKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
	}
	
}
