/*
 * Holds five public String fields with no methods; each is null until assigned.
 */
package com.fenrotix.mitigation.beans.custompricing;

public class PricingFranPrList {
    public String _prlId;
    public String _priActCd;
    public String _franId;
    public String _guIdTx;
    public String _prltype;
}
