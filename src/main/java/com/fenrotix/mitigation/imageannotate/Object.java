/*
 * Describes one annotation element as public fields only. The common position, style and transform
 * fields are followed by groups that only some elements use: oval radii, text styling, and
 * freehand points or paths. It can also hold child elements in objects, which uses the flatter
 * Object2.
 */
package com.fenrotix.mitigation.imageannotate;

import java.util.List;

public class Object {
    public String version;
    public String originX;
    public String originY;
    /**
     * Inside this class, the name Object means this class itself, so shadow, strokeDashArray,
     * crossOrigin and the filters elements are nested instances of it, not java.lang.Object.
     */
    public Object shadow;
    public double top;
    public double left;
    public String fill;
    public String stroke;
    public double strokeWidth;
    public Object strokeDashArray;
    public String strokeLineCap;
    public double strokeDashOffset;
    public String strokeLineJoin;
    public double strokeMiterLimit;
    public double scaleX;
    public double scaleY;
    public double angle;
    public boolean flipX;
    public boolean flipY;
    public double opacity;
    public String globalCompositeOperation;
    public String fillRule;
    public double skewX;
    public double skewY;
    public String backgroundColor;
    public double width;
    public double height;

    //Oval Specific
    public double rx;
    public double ry;

    public String type;

    //Text Specific
    public String fontFamily;
    public String fontWeight;
    public double lineHeight;
    public String fontStyle;
    public boolean linethrough;
    public String textAlign;
    public int charSpacing;
    public String textBackgroundColor;
    public double fontSize;
    public boolean overline;
    public boolean underline;
    public String text;

    //Draw Specific
    public List<Point> points;
    public List<List<String>> path;

    public List<Object> filters;
    /**
     * Children use Object2, which lacks the text, point, path and objects fields, so nesting stops
     * one level down.
     */
    public List<Object2> objects;
    public String src;
    public Object crossOrigin;
    public boolean visible;
    /**
     * The crop values are int here, but BackgroundImage declares cropX and cropY as double.
     */
    public int cropX;
    public int cropY;
    public String padoubleFirst;
}
