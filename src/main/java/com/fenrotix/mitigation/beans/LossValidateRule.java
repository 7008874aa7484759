/*
 * Flat holder of public String, int and float fields with no methods and no declared constructor,
 * so callers fill it field by field; ints and floats start at 0 and Strings at null.
 */
package com.fenrotix.mitigation.beans;

public class LossValidateRule {
    public String V_RULE_ID;
    public String V_ErrorMessage;
    public String V_RecGuid_Tx;
    public int V_NW;
    public int V_LE;
    public int V_ABY;
    public int V_RBY;
    public int V_WD;
    public int V_CntInsideWet;
    public int V_DR;
    public int V_GD;
    public int V_TOGO;
    public int V_LTH;
    public int V_LT;
    public String V_START_PROC;
    public String V_END_PROC;
    public int V_RH;
    public float V_Temp;
    public float V_per_centDry;
    public float V_MCReading;
    public float V_HighTemp;
    public float V_LowTemp;
    public float V_InsideGPP;
    public float V_OutsideGPP;
    public int V_GDTripday;
    public float V_GDVal;
    public int V_Trip1;
    public int V_TripDay1;
    public String V_MAT_NM;
    public int V_GPP;
    /**
     * The Bln-prefixed fields here and at V_BlnGDVal and V_BlnGD are ints, while V_BlnMoistContent
     * further down is a String.
     */
    public int V_BlnTEMP;
    public int V_BlnRH;
    public int V_BlnRdDec;
    public String V_NewId;
    public String V_MinDate;
    public String V_MaxDate;
    public int V_BlnPSYCLOG;
    public String V_FranId;
    public int V_EMC;
    public int V_Trip;
    public String V_ParentId;
    public int V_SLNO;
    public int BlnGPP;
    /**
     * The VV_ fields repeat V_ field names with the same types, for example VV_GDVal as a float
     * beside V_GDVal as a float, but they hold separate values.
     */
    public float VV_GDVal;
    public int VV_EMC;
    public String VV_MAT_NM;
    public float VV_MCReading;
    public int VV_TOGO;
    public float VV_per_centDry;
    public String VV_ParentId;
    public int V_BlnGDVal;
    public int V_BlnGD;
    public String V_insuranceComp;
    public int V_BlnMoistRdMiss;
    public String V_BlnMoistContent;
    public String v_ContentType;
}
