/*
 * Runs a Bluetooth device search for a dialog that must be a BluetoothSettingsUi. It registers a
 * receiver on the fragment's activity for found and discovery-finished broadcasts, starts
 * discovery, and adds each device with a new address to a list owned by the caller. After each
 * broadcast it passes the list to the dialog's adapter. When discovery ends, the receiver
 * unregisters itself, clears the in-progress flag and hides the progress bar. run() starts the
 * search and returns at once; doInBackground does the same and then polls the flag, blocking until
 * the finish broadcast.
 */
package com.fenrotix.mitigation.ui.event;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.CustomDialog;
import com.fenrotix.mitigation.EquipmentsAddActivity;
import com.fenrotix.mitigation.ui.BluetoothSettingsUi;
import com.fenrotix.mitigation.ui.ProgressScreenDialog;

import java.util.ArrayList;

public class SrchBlueToothDevice implements Runnable {
    /**
     * Static, so it is shared by every instance; onPreExecute resets it to false.
     */
    public static boolean _isErrorResponse;
    /**
     * getActivity() supplies the context for registering the receiver and showing the search
     * dialog.
     */
    private Fragment _act;
    /**
     * The caller's list is filled in place, so the caller sees the found devices directly.
     */
    ArrayList<BluetoothDevice> arrayListBluetoothDevices;
    BluetoothAdapter _blAdapter;
    /**
     * Cast to BluetoothSettingsUi at each use; any other dialog type fails with
     * ClassCastException.
     */
    CustomDialog _dialog;
    private ProgressScreenDialog _progressDialog;
    /**
     * Set true when discovery starts and cleared by notifyDiscoveryFinished from the receiver; the
     * wait loop in doInBackground reads it.
     */
    private boolean _discoveryInProgress = false;
    BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg = Message.obtain();
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Shown once for every found broadcast, including devices already in the list.
                Toast.makeText(context, "ACTION_FOUND", Toast.LENGTH_SHORT).show();
                BluetoothDevice tempBluetoothDevices =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                boolean addDeviceFlag = false;
                if (arrayListBluetoothDevices.size() < 1) {
                    // the list is empty, so the device is added directly
                    arrayListBluetoothDevices.add(tempBluetoothDevices);
                } else {
                    // the device is only added if no device with the same address is in the list yet
                    addDeviceFlag = true;
                    // Compares by address; with AA and BB listed, a second BB clears the flag and
                    // is skipped, while CC is added.
                    for (int i = 0; i < arrayListBluetoothDevices.size(); i++) {
                        if (tempBluetoothDevices
                                .getAddress()
                                .equals(arrayListBluetoothDevices.get(i).getAddress())) {
                            addDeviceFlag = false;
                        }
                    }
                    if (addDeviceFlag) {
                        arrayListBluetoothDevices.add(tempBluetoothDevices);
                    }
                }
            }
            // shows the devices found so far
            ((BluetoothSettingsUi) _dialog).buildDeviceAdapter(arrayListBluetoothDevices);
            // marks the discovery as finished once the adapter reports its end
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Unregisters on finish, so each new search must register the receiver again, as
                // run() and doInBackground do.
                context.unregisterReceiver(this);
                notifyDiscoveryFinished();
                ((BluetoothSettingsUi) _dialog).progressBar().setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows the dialog's progress bar at construction, before any search starts.
     */
    public SrchBlueToothDevice(
            EquipmentsAddActivity act,
            CustomDialog dialog,
            BluetoothAdapter blAdapter,
            ArrayList<BluetoothDevice> arrayListBluetoothDevices) {
        this._act = act;
        this._dialog = dialog;
        this._blAdapter = blAdapter;
        this.arrayListBluetoothDevices = arrayListBluetoothDevices;
        ((BluetoothSettingsUi) dialog).progressBar().setVisibility(View.VISIBLE);
    }

    /**
     * Must not run on the main thread: the receiver's broadcasts are delivered there, so polling
     * on it would never see the flag cleared.
     */
    protected String doInBackground(String... strings) {

        // registers the receiver for found devices and starts the discovery
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this._act.getActivity().registerReceiver(myReceiver, filter);
        this._discoveryInProgress = true;
        this._blAdapter.startDiscovery();
        // waits until the receiver reports that the discovery has finished
        while (_discoveryInProgress) {
            try {
                // Checks the flag every 500 ms; an interruption is ignored and the wait goes on.
                Thread.sleep(500);
            } catch (Throwable ex) {
            }
        }
        return "";
    }

    public void onPreExecute() {
        _isErrorResponse = false;
        // Uses a separate "Searching" dialog from the one that lists devices.
        _progressDialog = new ProgressScreenDialog(_act.getActivity(), "Searching");
        _progressDialog.show();
    }

    /**
     * Needs onPreExecute to have run first, because _progressDialog is only created there.
     */
    public void onPostExecute(String s) {
        _progressDialog.dismiss();
    }

    // called by the receiver to mark the search as completed
    private void notifyDiscoveryFinished() {
        this._discoveryInProgress = false;
    }

    /**
     * Returns as soon as discovery starts; the end of the search is seen only through the
     * receiver.
     */
    @Override
    public void run() {
        // registers the receiver for found devices and starts the discovery
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this._act.getActivity().registerReceiver(myReceiver, filter);
        this._discoveryInProgress = true;
        this._blAdapter.startDiscovery();
    }
}
