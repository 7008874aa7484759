/*
 * Callbacks for keyboard shown, closed with a number, and key presses.
 */
package com.fenrotix.mitigation.util;

public interface IKeyboardListener {  
	  
    public abstract void onKeaboardShow();  
    public abstract void onKeyboardClosed(String number);  
    void onKeyPressed(String val);  
  
}
