/*
 * Contract for a popup of keyed list items: it supplies the items, message, header caption and
 * current key, and handles item clicks, OK, paste and key-match exclusion.
 */
package com.fenrotix.mitigation.beans;

import java.util.HashMap;

public interface IPopupForListItems {
    public HashMap<String, String> PopupItems();

    public String Message();

    public String PopupHeaderCaption();

    public String CurentObjectKey();

    public void onPopupItemClicked(String key);

    public void doActionOnOk();

    public void PasteItems();

    public boolean ExcludeIfKeyMatches();
}
