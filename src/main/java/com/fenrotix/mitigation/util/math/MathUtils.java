/*
 * Converts between Celsius and Fahrenheit both ways (100 gives 212) and divides grains per pound
 * by seven.
 */
package com.fenrotix.mitigation.util.math;

public class MathUtils {

    public static final double celToFar(double number) {
        return ((number * 9.0) / 5.0) + 32.0;
    }

    public static final double farToCel(double number) {
        return (5.0 * (number - 32.0)) / 9.0;
    }

    public static final double gppToGkg(double number) {
        return number / 7.0;
    }
}
