package com.fenrotix.mitigation.util.math;

public class DehuCalcUtil {

    /**
     * Returns {GPP threshold, PPD} of the first row whose threshold is at or above grainsOutside,
     * capped at the last row. For example, 50 gives {55, 1.0} and 300 gives {212, 3.9}. Both
     * entries stay 0 if the table is empty.
     */
    public static double[] getLoadFactorAndGrainsOutside(double grainsOutside) {
        double[] tmp = new double[2];
        double[][] dryChamberClasses = DehuCalcValues.getInstance().getDryClasses();
        int count = dryChamberClasses.length;

        for (int b = 0; b < count; b++) {
            try {
                if (grainsOutside <= DehuCalcValues.getInstance().getDryClasses()[b][0]) {
                    tmp[0] = DehuCalcValues.getInstance().getDryClasses()[b][0];
                    tmp[1] = DehuCalcValues.getInstance().getDryClasses()[b][1];
                    break;
                }

                if (grainsOutside >= DehuCalcValues.getInstance().getDryClasses()[count - 1][0]) {
                    tmp[0] = DehuCalcValues.getInstance().getDryClasses()[count - 1][0];
                    tmp[1] = DehuCalcValues.getInstance().getDryClasses()[count - 1][1];
                    break;
                }
            } catch (Throwable ignored) {
            }
        }
        return tmp;
    }

    /**
     * Calculates pints of moisture evaporated per day based on load factor, psychometric factor
     * and dehu area. multiplyInstead determines whether dehuArea is multiplied or divided; by default it is divided.
     *
     * @return pints per day, or 0 if dehuArea is 0
     */
    public static double getPintsPerDay(double loadFactor, double psychometricFactor, double dehuArea, boolean multiplyInstead) {
        double pintsPerDay = 0d;
        // A zero area returns 0 in both modes, not only when dividing.
        if (dehuArea != 0) {
            if (!multiplyInstead) {
                pintsPerDay = (loadFactor * psychometricFactor) / (dehuArea);
            } else {
                pintsPerDay = (loadFactor * psychometricFactor) * (dehuArea);
            }
        }
        return pintsPerDay;
    }
}
