/*
 * Backs a list of two-line rows, each showing a BluetoothDevHolder's device name above its status.
 * The same list is given to the ArrayAdapter base and kept in _holder, so the row count and the
 * rows read in getView come from one list.
 */
package com.fenrotix.mitigation.customview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.BluetoothDevHolder;

import java.util.ArrayList;

public class CustomListTwolineAdapter extends ArrayAdapter<BluetoothDevHolder> {
    private final Activity _context;
    private ArrayList<BluetoothDevHolder> _holder;


    public CustomListTwolineAdapter(Activity context, ArrayList<BluetoothDevHolder> holder) {
        super(context, R.layout.listview_twoline_adapter, holder);
        _context = context;
        _holder = holder;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflator = _context.getLayoutInflater();
        View view = convertView;
        // A new row is inflated only when there is no convertView; the text is set on every call,
        // so a recycled row shows this position's device.
        if (view == null) {
            view = inflator.inflate(R.layout.listview_twoline_adapter, parent, false);
        }
        TextView txt_devName = (TextView) view.findViewById(R.id.txt_devname);
        TextView txt_devStatus = (TextView) view.findViewById(R.id.txt_devstatus);
        // The base class supplies the count from the list passed to super, so _holder must stay
        // the same list object for position to be in range.
        txt_devName.setText(_holder.get(position).getDevName());
        txt_devStatus.setText(_holder.get(position).getDevStatus());
        return view;
    }

}
