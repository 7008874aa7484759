/*
 * Renders ListMultiRowSelector entries as rows describing a Loss, with a title, address, insurance
 * company, claim number, an optional loss date and a check mark for the entry's selection flag.
 * getView reads the Loss from each entry and passes raw fields through two private helpers that
 * substitute placeholders for empty values.
 */
package com.fenrotix.mitigation.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.ListMultiRowSelector;
import com.fenrotix.mitigation.beans.Loss;
import com.fenrotix.mitigation.util.string.StringUtil;

public class CheckedMultiRowListAdapter extends
		ArrayAdapter<ListMultiRowSelector> {

	private Activity _parent;
	private ListMultiRowSelector[] _data;

	public CheckedMultiRowListAdapter(Activity parent,
			ListMultiRowSelector[] data) {
		super(parent, R.layout.lossdisplaylist, data);
		_parent = parent;
		_data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = _parent.getLayoutInflater();
		View rowView = inflater.inflate(R.layout.lossdisplaylist, parent, false);

		CheckedTextView ct = (CheckedTextView) rowView
				.findViewById(R.id.checkedTextView1);
		Loss m = _data[position].mLoss;
		String title  = StringUtil.toString(m.Name() + " [" + "Location:"  + m.get_franid() + "]");
		 // Turns each encoded ampersand back into '&', so "A%26B" becomes "A&B"; these characters
		 // have no special meaning in the regex replaceAll uses.
		 title = title.replaceAll("%26", "&");
		String add = String.format("Address %s", getAddress(m.getAddressTx(), m.get_address_city()));
		
		TextView _txtName,_txtAdd,_txtClaim,_txtDate,_txtIns;
		_txtName = (TextView)rowView.findViewById(R.id.txtNm);
		_txtAdd  = (TextView)rowView.findViewById(R.id.txtAdd);
		_txtIns  = (TextView)rowView.findViewById(R.id.txtIns);
		_txtClaim  = (TextView)rowView.findViewById(R.id.txtClaim);
		_txtDate  = (TextView)rowView.findViewById(R.id.txtDt);
	
		_txtName.setText(title);
		_txtAdd.setText(add);
		_txtIns.setText(getTextFormat(StringUtil.toString(m.get_lossInsuranceNm()), true));
		_txtClaim.setText(getTextFormat(StringUtil.toString(m.getLossClaimNb()), false));
		
		// The date view is set only when a date exists, so an empty date leaves the layout's own
		// text in place.
		if(!StringUtil.isEmpty(m.get_loss_dt()))
		_txtDate.setText("Loss Date:"+ m.get_loss_dt());
		
		if (_data[position].mItemSelected == true) {
			ct.setChecked(true);
		} else {
			ct.setChecked(false);
		}

		ct.setTextColor(Color.BLACK);

		return rowView;
	}
	
	/**
	 * Returns "---" for an empty value; otherwise it adds the insurance prefix when isInsur is
	 * true or the claim prefix when false, so ("123", false) gives "Claim#123".
	 */
	private String getTextFormat(String value,boolean isInsur)
	{
		String result;
		if(StringUtil.isEmpty(value))
		{
			result = "---";
		}else
		{
			if(isInsur)
				result = "Insurance Co." + value;
			else
				result = "Claim#"  + value;
		}
		
		return result;
	}
	
	/**
	 * Joins address and city with a comma when both are present, returns whichever one exists when
	 * only one does, and returns "Not available" when neither does; ("5 Oak St", "") gives "5 Oak
	 * St".
	 */
	private String getAddress(String add, String city) {
		String result;
		if (StringUtil.isEmpty(add) && StringUtil.isEmpty(city)) {
			result = "Not available";
		} else if (!StringUtil.isEmpty(add) && !StringUtil.isEmpty(city)) {
			result = add + "," + city;
		} else if (!StringUtil.isEmpty(add) && StringUtil.isEmpty(city)) {
			result = add;
		} else {
			result = city;
		}

		return result;
	}
}
