package com.fenrotix.mitigation.util.math;

/**
 * Psychrometric helpers for converting temperature and relative humidity to
 * grains of moisture per pound of dry air.
 */
public class ChamberUtils {

	private static final double OneAtmPSI = 14.695948775513;

	/**
	 *
	 * @param ambTempF
	 *            temperature in Fahrenheit
	 * @param ambRH
	 *            relative humidity in percent
	 * @return Grains per pound moisture value
	 */
	public static double getGPP(double ambTempF, double ambRH) {

		// Altitude is fixed at sea level and the result is rounded to whole grains, so any
		// out-of-range input comes back as 0.
		return Math.round(new ChamberUtils().RHtoGR(ambTempF, ambRH, 0.0));
	}

	/**
	 * Convert relative humidity, temperature, and altitude to Grains of
	 * Moisture (GR).
	 *
	 * @param Tf
	 *            Dry Bulb Temperature [degrees Fahrenheit]
	 * @param RH
	 *            Relative Humidity [%]
	 * @param alt
	 *            Altitude of measurement [ft]
	 *
	 * @return Humidity Ratio [GR], or 0 if an input is out of range
	 */
	private double RHtoGR(double Tf, double RH, double alt) {
		double GR;
		// If there is a bad precondition, return 0.
		if (Tf < -80.0 || Tf > 1500.0) {
			return 0.0;
		}
		// Readings below 1 percent are rejected along with anything above 100, so 0.5% RH yields 0
		// rather than a tiny positive value.
		if (RH < 1.0 || RH > 100.0) {
			return 0.0;
		}
		if (alt < -500.0 || alt > 65000.0) {
			return 0.0;
		}
		// Convert RH to unit fraction on entry
		RH /= 100.0;
		// Compute the atmospheric pressure and the water vapor pressure [psi]
		double Pt = AlttoPSI(alt);
		// RH must already be a fraction here, or Pv would be 100 times too large.
		double Pv = Xpwsapp(Pt, Tf) * RH;
		// Convert water pressure to moisture fraction and multiply that by
		// the atmospheric pressure in psia to get grains of moisture [GR]

		GR = 0.62198 * Pv * 7000.0 / (Pt - Pv);
		// A small metallurgical correction in the region above the ice/water
		// phase transition...
		double correction = Tf > 32.0
				? Math.pow(Tf, 8.0) * 4.4062538e-15 + Math.pow(Tf, 7.0) * -1.4225633e-12
				+ Math.pow(Tf, 6.0) * 5.4244443e-11 + Math.pow(Tf, 5.0) * 1.9819100000000002e-08
				+ Math.pow(Tf, 4.0) * -1.2608929e-06 + Math.pow(Tf, 3.0) * -8.0519039e-05
				+ Math.pow(Tf, 2.0) * 0.0047687314 + Tf * 0.10440528 + -1.9960984
				: 0.0;

		// The polynomial is in parts per million, scaled by RH and 7000 grains per pound; at or
		// below 32 F it adds nothing.
		GR += correction * RH * 7000.0 / 1.0E6;

		return GR;
	}

	/**
	 * Weak coupling of the saturation pressure and correction value.
	 *
	 * @param Pt
	 *            Atmospheric pressure [psi]
	 * @param Tf
	 *            Degrees Fahrenheit [F]
	 * @return Saturated water pressure [psi]
	 */
	private double Xpwsapp(double Pt, double Tf) {
		// XFs only ever returns 1 or a value above 1, so this scales the pure-water pressure up,
		// never down.
		return XFs(Pt, Tf) * Xpws(Tf);
	}

	/**
	 * Correction factor for deviations of saturated water vapor pressures from
	 * a pure water system.
	 *
	 * @param Pt
	 *            Atmospheric pressure [psi]
	 * @param Tf
	 *            Degrees Fahrenheit [F]
	 * @return Correction Factor
	 */
	private double XFs(double Pt, double Tf) {
		double[] kappaCoeffs = new double[10];
		double[] volumeCoeffs = new double[10];

		// Below this pressure no correction is applied
		if (Pt < (Math.pow(Tf, 4.0) * 1.9578e-08 - Math.pow(Tf, 3.0) * 6.1977e-06 + Math.pow(Tf, 2.0) * 0.0010557
				- 0.069597 * Tf + 1.5286) * 0.98) {
			// Cutoff is 98% of a fourth-degree polynomial in Tf; below it the iteration is skipped
			// entirely.
			return 1.0;
		}

		// Convert from psi to Pascals
		Pt = Pt * 101325.0 / OneAtmPSI;

		// Convert temperature to degrees Kelvin, with something of a sanity
		// check
		double Tk = (Tf - 32.0) * 5.0 / 9.0 + 273.15;
		// 173 K is about -148 F, the same lower bound Xpws accepts.
		if (Tk < 173.0) {
			Tk = 173.0; // Replace input temp by something reasonable
		}

		// Saturated water pressure, Pascals
		double wspp = Xpws(Tf) * 101325.0 / OneAtmPSI;

		// Virial coefficients and their combinations
		double wB = 34.9568 - 6687.72 / Tk - 2.10141E06 / Tk / Tk + 9.24746E07 / Tk / Tk / Tk;
		double vC = 1259.75 - 190905.0 / Tk + 6.32467E07 / Tk / Tk;
		double vB = 7e-09 - Math.exp(1734.29 / Tk) * 1.47184e-09;
		double vCc = 1.04e-15 - Math.exp(3645.09 / Tk) * 3.35297e-18;
		double rtB = Tk * 8.31441E06 * vB;
		double rts = 6.91294136481E13 * Tk * Tk;
		double pcut = (vCc + vB * vB) * rts;
		double wA = 32.366097 - 14113.8 / Tk - 1.244535E06 / Tk / Tk - 2.348789E09 / Math.pow(Tk, 4.0);
		double cAir = 105678.0 / Tk + 482.737 - 6.56394E07 / Tk / Tk + 2.94442E10 / Math.pow(Tk, 3.0)
				- 3.19317E12 / Math.pow(Tk, 4.0);
		double cWater = Math.exp(3478.02 / Tk + -10.728876 - 383383.0 / Tk / Tk + 3.3406E07 / Math.pow(Tk, 3.0))
				* -1E06;

		// Solubility of air in water; only used above freezing
		double solubility = 0.0;
		// kappaCoeffs[0] stays 0 between 273.16 K and 373.16 K, which selects the linear kappa
		// below.
		kappaCoeffs[0] = 0.0;
		// Isothermal compressibility
		double kappa = (0.0165 * Tk + 8.875) * -1.0;
		if (Tk <= 373.16 && Tk <= 273.16) {
			kappaCoeffs[0] = 50.88496;
			kappaCoeffs[1] = 0.6163813;
			kappaCoeffs[2] = 0.001459187;
			kappaCoeffs[3] = 2.008438e-05;
			kappaCoeffs[4] = Math.pow(10.0, -7.0) * -0.5847727;
			kappaCoeffs[5] = Math.pow(10.0, -9.0) * 0.410411;
			kappaCoeffs[6] = 0.01967348;
		}
		if (373.16 < Tk) {
			kappaCoeffs[0] = 50.884917;
			kappaCoeffs[1] = 0.62590623;
			kappaCoeffs[2] = 0.0013848668;
			kappaCoeffs[3] = Math.pow(10.0, -4.0) * 0.21603427;
			kappaCoeffs[4] = Math.pow(10.0, -7.0) * -0.72087667;
			kappaCoeffs[5] = Math.pow(10.0, -9.0) * 0.46545054;
			kappaCoeffs[6] = 0.019859983;
		}
		double sum = kappaCoeffs[0];
		// A zero leading coefficient means no fit applies, and kappa keeps the linear value.
		if (sum > 0.0) {
			for (int i = 1; i <= 5; i++) {
				sum += kappaCoeffs[i] * Math.pow(Tk, i);
			}
			// Fifth-degree polynomial over (c6 * Tk + 1), scaled by 1e-11.
			kappa = sum / (kappaCoeffs[6] * Tk + 1.0) * Math.pow(10.0, -11.0);
		}

		// If we're above freezing, compute the solubility of the air
		if (Tk > 273.16) {
			double beta = -51.2 / Tk + -0.1076;
			double gamma = 1000.0 / Tk;
			gamma = Math.pow(gamma, 2.0) * -0.147 + 844.7 / Tk - 1.0;
			double x = Math.exp((-beta + Math.sqrt(Math.pow(beta, 2.0) - -0.0023772 * gamma)) / 2.0
					* -0.0005943
					* Math.log(10.0));
			beta = -19.0 / Tk + -0.03741;
			gamma = 1000.0 / Tk;
			gamma = Math.pow(gamma, 2.0) * -0.1482 + 851.0 / Tk - 1.0;
			// Combines the two component results with weights 0.22 and 0.78 through their
			// reciprocals.
			x = 1.0 / (0.22 / x + 0.78 / Math.exp((-beta + Math.sqrt(Math.pow(beta,
					2.0) - -0.4084 * gamma))
					/ 2.0 * -0.1021 * Math.log(10.0)));
			solubility = 0.0001 / x / 101325.0;
		}

		// Specific volume of ice or liquid water
		double specVolume;
		// At exactly 273.16 K the liquid-water fit is used.
		if (Tk < 273.16) {
			specVolume = 0.001070003 - Math.pow(10.0, -7.0) * 0.249936 * Tk + Math.pow(10.0, -9.0) * 0.371611 * Tk * Tk;
		} else {
			double denom = -2403.360201;
			volumeCoeffs[0] = -2403.360201;
			volumeCoeffs[1] = -1.40758895;
			volumeCoeffs[2] = 0.1068287657;
			volumeCoeffs[3] = -0.0002914492351;
			volumeCoeffs[4] = -5.975966976;
			volumeCoeffs[5] = 0.63611361;
			volumeCoeffs[6] = -3.424442728;
			volumeCoeffs[7] = 0.01619785;
			for (int i = 1; i <= 5; i++) {
				denom += volumeCoeffs[i] * Math.pow(Tk, i);
			}
			specVolume = (volumeCoeffs[6] + volumeCoeffs[7] * Tk) / denom;
		}
		// 18015.28 is the molar mass of water, 18.01528, times 1000.
		double molVolume = specVolume * 18015.28;

		// Iterate on the enhancement factor until there is convergence...
		double Fm = 1.0;
		// Fixed-point iteration on Fm. It exits only when two successive estimates differ by less
		// than 1e-6.
		while (true) {
			// Mole fraction of air in the saturated mixture
			double xa = (Pt - Fm * wspp) / Pt;
			double dp = Pt - wspp;
			double sum1 = ((kappa * wspp + 1.0) * dp - kappa * 0.5 * (Math.pow(Pt, 2.0) - Math.pow(wspp, 2.0)))
					* molVolume
					* 8.31441E06 * Tk + Math.log(1.0 - solubility * xa * Pt) * rts
					+ Math.pow(xa, 2.0) * Pt * wB * 8.31441E06 * Tk
					- Math.pow(xa, 2.0) * 2.0 * Pt * wA * 8.31441E06 * Tk;
			double xa2 = xa * xa;
			double lnTerm = sum1 - (dp - xa2 * Pt) * rtB * 8.31441E06 * Tk + Math.pow(xa, 3.0) * Pt * Pt * vC;
			double threeXa = xa * 3.0;
			double threeXa2 = threeXa * xa;
			double twoXa = xa * 2.0;
			double xw = 1.0 - xa;
			double mixTerm = (twoXa + 1.0) * Math.pow(xw, 2.0) * Pt * Pt;
			double wspp2 = wspp * wspp;
			double oneMinusThreeXa = 1.0 - threeXa;
			double next = Math.exp((lnTerm + (1.0 - twoXa) * threeXa2 * Pt * Pt * 0.5 * cAir
					- threeXa2 * xw * Pt * Pt * cWater
					- (mixTerm - wspp2) * 0.5 * pcut - xa2 * oneMinusThreeXa * xw * Pt * Pt * wB * rtB
					- Math.pow(xa, 3.0) * 2.0 * (2.0 - threeXa) * Pt * Pt * wB * wA
					+ 6.0 * xa * xa * Math.pow(xw, 2.0) * Pt * Pt * rtB * wA
					- Math.pow(xa, 4.0) * 3.0 * Pt * Pt * 0.5 * wB * wB
					- twoXa * xa * xw * oneMinusThreeXa * Pt * Pt * wA * wA
					- (wspp2 - (threeXa + 1.0) * Math.pow(xw, 3.0) * Pt * Pt) * 0.5 * rtB * rtB)
					/ 8.31441E06 / 8.31441E06 / Tk / Tk);
			if (Math.abs(Fm - next) < 1e-06) {
				// The correction factor never goes below unity
				if (next > 1.0) {
					return next;
				}
				return 1.0;
			}
			Fm = next;
		}
	}

	/**
	 * Calculate water vapor saturation pressure in pounds per square inch
	 *
	 * @param Tf Environmental Temperature [degrees Fahrenheit]
	 * @return Water Saturation Pressure [psi]
	 */
	private double Xpws(double Tf) {
		double Y;    // Temporary pressure holders [psi]
		double Ti;    // Temperature [degrees Rankine]
		double[] C = new double[7];    // the seven pressure parameters

		// If there is an invalid precondition, return -9999.0
		if (Tf < -148.0 || Tf > 1500.0) {
			// Outside -148..1500 F this returns -9999.0 instead of a pressure; RHtoGR's own
			// -80..1500 bounds keep its calls inside.
			return -9999.0;
		}

		// Compute a water vapor pressure [psi]
		Ti = Tf + 459.67;
		// Ice below freezing, liquid water above
		if (Tf < 32.) {
			C[0] = -10214.165;
			C[1] = -4.8932428;
			C[2] = -0.0053765794;
			C[3] = 1.9202377e-7;
			C[4] = 3.5575832e-10;
			C[5] = -9.034468800000001e-14;
			C[6] = 4.1635019;
		} else {
			C[0] = -10440.397;
			C[1] = -11.29465;
			C[2] = -0.027022355;
			C[3] = 0.00001289036;
			C[4] = -2.4780681000000005e-09;
			C[5] = 0.0;
			C[6] = 6.5459673;
		}
		// This is ln(P) in terms of Rankine temperature; exp follows.
		Y = C[0] / Ti + C[1] + C[2] * Ti + C[3] * Ti * Ti + C[4] * Ti * Ti * Ti + C[5] * Ti * Ti * Ti * Ti + C[6] * Math.log(Ti);
		Y = Math.exp(Y);

		// Return the water vapor pressure
		return Y;
	}

	/**
	 * Sea level gives 101.325 kPa, exactly OneAtmPSI. For 1000 ft the value held in feet is 304.8
	 * (meters), and Pt is about 97.74 kPa, about 14.18 psi.
	 */
	private double AlttoPSI(double alt) {
		double feet;
		double Pt;

		// Convert the altitude from feet to meters, then to a pressure [kPa]
		feet = (alt * 12) / 39.37;
		Pt = (-8.91070000000000e-12 * feet * feet * feet + 5.34010000000000e-7
				* feet * feet - 0.011938 * feet + 101.325);
		// Convert kPa to psi
		Pt = Pt * OneAtmPSI / 101.325;

		return Pt;
	}
}
