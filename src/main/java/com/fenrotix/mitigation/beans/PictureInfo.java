/*
 * Holds one picture entry's identifier, name, picture count and external-photo flag, and answers
 * the IDryItem accessors Id, Name and Count by delegating to the matching getters.
 */
package com.fenrotix.mitigation.beans;

import com.fenrotix.mitigation.util.Utils;

public class PictureInfo implements IDryItem {
    public String _guIdTx;
    public String _name;
    private int _picCount;
    private boolean _externalPhoto;

    @Override
    public String Id() {
        return get_guIdTx();
    }

    @Override
    public String Name() {
        return get_name();
    }

    @Override
    public int Count() {
        return get_picCount();
    }

    /**
     * Name() and get_name() both pass the stored name through Utils.replaceDoubleQuoteWithSingle,
     * so callers get the converted form while _name itself keeps the raw value given to set_name.
     */
    public String get_name() {
        return Utils.replaceDoubleQuoteWithSingle(_name);
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_guIdTx() {
        return _guIdTx;
    }

    public void set_guIdTx(String guIdTx) {
        this._guIdTx = guIdTx;
    }

    public int get_picCount() {
        return _picCount;
    }

    public void set_picCount(int _picCount) {
        this._picCount = _picCount;
    }

    public boolean is_externalPhoto() {
        return _externalPhoto;
    }

    public void set_externalPhoto(boolean externalPhoto) {
        this._externalPhoto = externalPhoto;
    }
}
