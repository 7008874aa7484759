/*
 * Contract for anything that can report a category code and an item code.
 */
package com.fenrotix.mitigation.beans;

public interface LineItemsInfo {
    String getCatCode();

    String getItemCode();
}
