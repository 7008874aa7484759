/*
 * Holds a child element inside Object.objects as public fields only. It shares the common
 * position, style, transform and oval-radius fields with Object and adds two line endpoints (x1,
 * y1 to x2, y2). It has no text, point, path or child-list fields.
 */
package com.fenrotix.mitigation.imageannotate;

public class Object2 {
    public String version;
    public String originX;
    public String originY;
    /**
     * Object here resolves to this package's Object class, so shadow and strokeDashArray hold
     * instances of it.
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
    public double rx;
    public double ry;
    public String type;
    public double x1;
    public double y1;
    public double x2;
    public double y2;
    public boolean visible;
    public String padoubleFirst;
}
