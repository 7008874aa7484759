/*
 * Holds a length as a float count of inches and converts it to feet and inches, decimal feet, a
 * feet-dot-inches string and screen pixels. Getters read through GetTotalInches, which rounds the
 * stored value to the nearest whole inch, while setters store exact values. Pixels scale inches by
 * zoom/100, which is 1 when no zoom is given.
 */
package com.fenrotix.mitigation;

import com.fenrotix.mitigation.util.string.StringUtil;

public class FloorObjectDimension {
    private float _totalInches;
    private float _inchFactor = 1;

    public FloorObjectDimension() {

    }

    public FloorObjectDimension(float zoomFactor) {
        SetZoomFactor(zoomFactor);
    }

    public FloorObjectDimension(float dimension, float zoomFactor) {
        this(zoomFactor);
        SetDimension(dimension);
    }

    /**
     * Parses text such as 5'7'': feet come before the first quote and inches after it, with quotes
     * removed. Feet are set before inches because SetInch keeps the current feet. Text with no
     * quote, or a quote at position 0, leaves zero; a parse error is swallowed.
     */
    public FloorObjectDimension(String dimension, float zoomFactor) {
        this(zoomFactor);
        try {
            int startIndx = dimension.indexOf("'");
            String feet;
            String inch;
            if (startIndx > 0) {
                feet = dimension.substring(0, startIndx);
                SetFeet(Integer.parseInt(feet));
                inch = dimension.substring(startIndx + 1).replace("'", "");
                SetInch(Integer.parseInt(inch));
            }
        } catch (Exception e) {
        }
    }

    private float GetInchFactor() {
        return _inchFactor;
    }

    private void SetInchFactor(float inchFactor) {
        _inchFactor = inchFactor;
    }

    private void SetZoomFactor(float zoomFactor) {
        // A zoom of 250 gives 2.5 pixels per inch, so 67 inches map to 167.5 pixels.
        SetInchFactor(zoomFactor / 100);
    }

    public int GetFeet() {
        return (int) Math.floor(GetTotalInches() / 12);
    }

    public void SetFeet(int feet) {
        SetTotalInches((feet * 12) + GetInch());
    }

    public int GetInch() {
        return ((int) (GetTotalInches() % 12));
    }

    public void SetInch(int inch) {
        SetTotalInches(GetFeet() * 12 + inch);
    }

    public float GetTotalInches() {
        return (float) Math.round(_totalInches);
    }

    public void SetTotalInches(float totalInches) {
        this._totalInches = totalInches;
    }

    public float GetPixel() {
        return (GetTotalInches() * GetInchFactor());
    }

    public void SetPixel(float value) {
        SetTotalInches(value / GetInchFactor());
    }

    public String toString() {
        int tempFeet = GetFeet();
        int tempInch = GetInch();
        if (tempInch >= 12) {
            tempFeet = tempFeet + (tempInch / 12);
            tempInch = tempInch % 12;
        }

        return StringUtil.toString(tempFeet) + "'" + StringUtil.toString(tempInch) + "''";
    }

    public float GetDimension() {
        return GetTotalInches() / 12;
    }

    public void SetDimension(float dimension) {
        SetTotalInches(dimension * 12);
    }
    
    public String GetDimension2(){
    	
    	// Works on unrounded inches. For 22.5, f is 10 with a fraction of 0.5; f is even, so it
    	// stays, and the result is 1.10, meaning 1 foot 10 inches, not decimal feet.
    	double d = (_totalInches % 12) ; 
    	int f = (int)d;
    	d  = d-f;
    	// round half to even
    	if(d> 0.5 || !(d <0.5) && f%2 !=0)
    		f++;
    	// GetFeet() already counts the rounded-up foot
    	if(f == 12)
    		f = 0;
    	
    	return GetFeet() + "." + f;
    }

}
