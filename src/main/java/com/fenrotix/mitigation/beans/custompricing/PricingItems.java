package com.fenrotix.mitigation.beans.custompricing;

import android.widget.EditText;

import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

public  class PricingItems implements CustomPricingInfo
{
	public String _id;
	public String _prlId;
	public String _catCd;
	public String _itemCd;
	public String _itemDesc; 
	public String _itemUnit;
	private float _price;
	public String _vendorCode;	
	public String _creationUserId;
	public String _creationDt;
	public String _updateUserId;
	public String _updateDt;
	public String _active;
	
	private String _defValue;
	
	public void setDefaultValue(String val)
	{
		_defValue = val;
	}

	/** The price list's default quantity rule: "F", "PF", "N/A", a number or empty. */
	public String getDefaultValue()
	{
		return _defValue;
	}

	public String get_itemUnit()
	{
		return _itemUnit;
	}

	/**
	 * The default quantity of this item under parentId (parentType "LOSS", "LEVEL" or "AREA"), as
	 * GenericDAO.getPricingItemsWithUnitValue works it out from the default price list; the
	 * quantity typed in etQty when the list has no row for the item.
	 */
	public float getQty(EditText etQty, String parentId, String parentType)
	{
		CustomPriceListItems cpl = GenericDAO.getPricingItemsWithUnitValue(parentId, parentType, this,
				GenericDAO.getDefaultCustomPriceListId(), "Default");
		String qty = cpl != null ? cpl.get_unitVal() : etQty.getText().toString();
		return StringUtil.isValidFloatVal(qty) ? Float.parseFloat(qty) : 0;
	}

	@Override
	public String getItemCode()
	{
		return _itemCd;
	}

	@Override
	public String getCategoryCode()
	{
		return _catCd;
	}

	@Override
	public String getItemDescription() {
		return _itemDesc;
	}
	
	/**
	 * When StringUtil.isEmpty reports the unit empty, callers get "--" to display instead of null
	 * or blank.
	 */
	public String getUnitValue()
	{
		if(StringUtil.isEmpty(_itemUnit))
		{
			return "--";
		}
		return _itemUnit;

	}

	/**
	 * The price is private, so it is read only through price() and written only through setPrice.
	 */
	public float price()
	{	
		return _price;
	}

	public void setPrice(float price)
	{
		_price = price;

	}

	public void setLnft(float lnft)
	{
	}

	public void setSqft(float sqft)
	{
	}
	

}
