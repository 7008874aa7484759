/*
 * Dialog subclass that only passes its Context to Dialog; buildDeviceAdapter accepts a Bluetooth
 * device list and does nothing with it.
 */
package com.fenrotix.mitigation;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);

    }

    public void buildDeviceAdapter(ArrayList<BluetoothDevice> arrayList) {
    }


}
