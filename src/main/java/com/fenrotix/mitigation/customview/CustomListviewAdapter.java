/*
 * Fills a list of strings where each newly inflated row also carries a switch tied to the device's
 * Bluetooth adapter and a scan button shown only while Bluetooth is on. When a row is created, the
 * switch is first set to match the current adapter state, and only then is the change listener
 * attached. Toggling the switch turns Bluetooth on or off. Tapping a row shows a toast with the
 * row's position, which is read back from the row's tag.
 */
package com.fenrotix.mitigation.customview;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.Utils;

public class CustomListviewAdapter extends ArrayAdapter implements View.OnClickListener {
    private final Activity _context;
    private String[] _data;
    private Dialog _dlg;

    public CustomListviewAdapter(Activity context, Dialog dlg, String[] data) {
        super(context, R.layout.listview_adapter, data);
        _context = context;
        _data = data;
        _dlg = dlg;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = _context.getLayoutInflater();
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.listview_adapter, parent, false);
            // These fields are overwritten whenever a new row is inflated, so they always point at
            // the views of the most recently created row.
            btnScan = (Button) rowView.findViewById(R.id.btnListScan);
            _switchView = (Switch) rowView.findViewById(R.id.switchView);
            // With no Bluetooth adapter, the scan button keeps whatever visibility the layout
            // gives it.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) btnScan.setVisibility(View.VISIBLE);
                else btnScan.setVisibility(View.GONE);
            }
            // The switch is synced before the listener is attached, so this initial setChecked
            // does not run Switch_OnChange and cannot toggle Bluetooth by itself.
            setBlueToothButton(_switchView);
            _switchView.setOnCheckedChangeListener(Switch_OnChange);
            // The listener is attached once, when the row is created; recycled rows keep it, and
            // the adapter's onClick handles every row.
            rowView.setOnClickListener(this);
        }
        // The text and the position are set on every call, so a recycled row shows and reports
        // its own position. The position is kept as a string tag, and onClick parses it back with
        // Integer.parseInt.
        TextView txt = (TextView) rowView.findViewById(R.id.txt_lv_item);
        txt.setText(_data[position]);
        rowView.setTag(String.valueOf(position));
        return (rowView);
    }

    private CompoundButton.OnCheckedChangeListener Switch_OnChange = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton viewSwitchButton, boolean setChecked) {
            // The new checked state is passed straight through as the requested Bluetooth state.
            if (setChecked) setEnableBlueTooth(true);
            else setEnableBlueTooth(false);
        }
    };

    public void onClick(View v) {
        // This relies on the string tag set in getView; a view without that tag cannot be parsed
        // here.
        int position = Integer.parseInt(v.getTag().toString());
        Toast.makeText(_context, "Item in position " + position + " clicked", Toast.LENGTH_LONG).show();
    }

    Button btnScan;
    Switch _switchView;

    /**
     * Enables or disables Bluetooth only when the request differs from the current state; for
     * example, asking for true while the adapter is already on does nothing. With no adapter, a
     * toast is shown instead.
     */
    protected void setEnableBlueTooth(boolean setTrue) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Utils.showToast(_context, "Bluetooth is not available");
            return;
        }
        boolean isEnabled = mBluetoothAdapter.isEnabled();
        if (setTrue && !isEnabled) {
            mBluetoothAdapter.enable();
        } else if (!setTrue && isEnabled) {
            mBluetoothAdapter.disable();
        }
    }

    /**
     * Sets the switch to mirror whether Bluetooth is currently on. With no adapter, only a toast
     * is shown and the switch is left as it is.
     */
    void setBlueToothButton(Switch _switchButton) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Utils.showToast(_context, "Bluetooth is not available");
            return;
        }
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            _switchButton.setChecked(true);
        } else {
            mBluetoothAdapter.disable();
            _switchButton.setChecked(false);
        }
    }
}
