/*
 * Bundles seven values set by its only constructor, which copies each argument into the matching
 * public field, with position going into _selPos; there is no no-argument constructor.
 */
package com.fenrotix.mitigation.beans;

public class CustomImageClassView {

    public String _imgPath;
    public boolean _mode;
    public String _id;
    public String _type;
    public int _selPos;
    public String _picNotes;
    public boolean _imposTm;

    public CustomImageClassView(String imgPath, boolean mode, String id,
            String type, int position, String picNotes, boolean imposTm) {
        this._imgPath = imgPath;
        this._mode = mode;
        this._id = id;
        this._type = type;
        this._selPos = position;
        this._picNotes = picNotes;
        this._imposTm = imposTm;
    }
}
