/*
 * Holds the data for one tree node: a level, an id and a caption, optional form and parent type
 * strings, and display values for the background and text colour, a sub-caption and an image code.
 * The constructors chain. The three-argument one sets the level, id and caption. Each wider
 * constructor calls a narrower one and then sets its extra fields through the setters. toString
 * returns the caption, so any view that renders the object through toString shows the caption.
 */
package com.fenrotix.mitigation.treeview;

public class NodeInfo {

    /**
     * These five underscore fields are package-private, so classes in this package can read or
     * write them directly without going through the setters.
     */
    String _caption, _id;
    int _level;
    String _formType;
    String _parentType;
    private String subCaption;
    /**
     * Colours and image code are plain ints that stay 0 when a constructor that does not take them
     * is used; subCaption likewise stays null.
     */
    private int textColor;
    private int bgColor;
    private int imageCode;

    public void setImageCode(int code) {
        this.imageCode = code;
    }

    public int getImageCode() {
        return this.imageCode;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getSubCaption() {
        return subCaption;
    }

    public void setSubCaption(String subCaption) {
        this.subCaption = subCaption;
    }

    /**
     * Chains to the five-argument constructor, which in turn chains to the three-argument one, so
     * level, id, caption and both colours are set before the sub-caption and image code.
     */
    public NodeInfo(int level, String id, String caption, int bgColor, int textColor
            , String subCaption, int imageCode) {
        this(level, id, caption, bgColor, textColor);
        setSubCaption(subCaption);
        setImageCode(imageCode);
    }

    public NodeInfo(int level, String id, String caption, int bgColor, int textColor) {
        this(level, id, caption);
        setBgColor(bgColor);
        setTextColor(textColor);
    }

    public NodeInfo(int level, String id, String caption) {
        setLevel(level);
        setId(id);
        setCaption(caption);
    }

    // in case we need to pass the form type.
    public NodeInfo(int level, String id, String caption, String formType) {
        this(level, id, caption);
        setFormType(formType);
    }

    //  pass the parent type 
    public NodeInfo(int level, String id, String caption, String formType, String parentType) {
        this(level, id, caption, formType);
        setParentType(parentType);
    }

    public String getCaption() {
        return _caption;
    }

    public void setCaption(String caption) {
        this._caption = caption;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    /**
     * Returns the caption as is, so a node built with a null caption renders as null.
     */
    public String toString() {
        return getCaption();
    }

    public int getLevel() {
        return _level;
    }

    public void setLevel(int level) {
        this._level = level;
    }

    public void setFormType(String formType) {
        this._formType = formType;
    }

    public String getFormType() {
        return _formType;
    }

    public void setParentType(String parentType) {
        this._parentType = parentType;
    }

    public String getParentType() {
        return _parentType;
    }

}
