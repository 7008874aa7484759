/*
 * Holds the background image of an annotation record as public fields with no behaviour: position
 * and origin, stroke and fill style, transforms (scale, angle, flip, skew), size, image source,
 * filters and crop. Root refers to it through its backgroundImage field.
 */
package com.fenrotix.mitigation.imageannotate;

import java.util.List;

public class BackgroundImage {
    public String type;
    public String originX;
    public String originY;
    /**
     * In this package the name Object resolves to the package's own Object class rather than
     * java.lang.Object, so shadow, stroke, strokeDashArray, crossOrigin and the filters elements
     * are all typed as that class.
     */
    public Object shadow;
    public String fill;
    public Object stroke;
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
    public String src;
    public List<Object> filters;
    public Object crossOrigin;
    public boolean visible;
    public double cropX;
    public double cropY;
    public String version;
    public String padoubleFirst;
    public double top;
    public double left;
}
