package com.fenrotix.mitigation.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class holds the color code vs the color value present for Drying Chamber names.
 * This is implemented as a singleton pattern to have a single instance of the color map.
 */

public class DryingChamberColorMap {
    /**
     * Maps a color's display name to an "R,G,B" string with each part from 0 to 255.
     */
    private HashMap<String, String> _colMap = null;
    private static DryingChamberColorMap _dcColMap = null;

    private DryingChamberColorMap() {
        _colMap = new HashMap<String, String>();
        initMap();
    }//Constructor ends

    private void initMap() {

        _colMap.put("White", "255,255,255");
        _colMap.put("Coral", "240,104,62");
        _colMap.put("Moss", "98,158,98");
        _colMap.put("Honey Dew", "208,247,235");
        _colMap.put("Black Current", "245,232,250");
        _colMap.put("Magenta", "209,175,222");
        _colMap.put("Sand", "250,205,100");
        _colMap.put("Orange", "242,145,34");
        _colMap.put("Blue Grey", "128,149,176");
        _colMap.put("Sandal", "252,191,172");

    }//initMap ends

    /**
     * Created on the first call and shared after that.
     */
    public static DryingChamberColorMap getInstance() {
        if (_dcColMap == null)
            _dcColMap = new DryingChamberColorMap();

        return _dcColMap;
    }//getInstance ends

    /**
     * This is the map's live key view, so removing through it removes entries from the map.
     */
    public Set<String> getMapKeys() {
        return _colMap.keySet();
    }//getMapKeys Ends

    /**
     * A copy of the values, in HashMap order, which is unspecified.
     */
    public List<String> getMapValues() {
        List<String> lstValues = new ArrayList<String>(_colMap.values());
        return lstValues;
    }//getMapValues Ends

    public String getMapValue(String name) {
        return _colMap.get(name);
    }//getMapValue Ends

    //Utility method to get the key based on value
    public String getMapKey(String valueDesc) {

        Set _locKeys = DryingChamberColorMap.getInstance().getMapKeys();
        Iterator _iterator = _locKeys.iterator();
        while (_iterator.hasNext()) {
            String value = (String) _iterator.next();
            if (_colMap.get(value).equalsIgnoreCase(valueDesc)) {
                return value;
            }
        }

        return "";
    }//getMapKey ends

}
