/*
 * Activity subclass with an item-click hook taking a position and a hook taking Bluetooth devices;
 * both bodies are empty.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;

public class ListActivity extends Activity {
	public void onItemClick(int pos) {
	}

	public void buildDeviceAdapter(ArrayList<BluetoothDevice> deviceNameArray) {
	}
}
