/*
 * Lists the phone's paired Bluetooth devices as radio buttons and connects to the checked one on a
 * worker thread. The connected socket is published through CachedInfo, where BTStreamProcessor
 * reads it. Clicking _btnLocInfo runs findDevices, which fills _rbDevices and _alRemDevices and
 * enables _btnConnect. Clicking _btnConnect runs connectToRemote, which shows a progress dialog
 * and starts run() on a new thread. run tries four ways of opening a socket and reports the
 * outcome through mHandler on the main thread. mBluetoothAdapter, mBluetoothDevice and
 * mBluetoothSocket are set on the main thread and then used by the worker.
 */
package com.fenrotix.mitigation.util.btutils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrotix.mitigation.QuickmenuTabActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Implements Runnable so that connectToRemote can run this activity's own run() on a new Thread.
 * onClick serves both buttons.
 */
public class BTConnectorActivity extends Activity implements View.OnClickListener,
        Runnable {

    private TextView _txtStatus;
    private TableLayout _tlDevices;
    private Button _btnLocInfo;
    private Button _btnConnect;
    private TableRow _tRow;
    private RadioGroup _rGrp;
    private RadioButton[] _rbDevices;

    /**
     * Set by isBluetoothActive. The connect methods call cancelDiscovery on it, which is possible
     * because connecting is only enabled after findDevices has passed that check.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private ArrayList<BluetoothDevice> _alRemDevices;
    private BluetoothDevice _selectedDevice;
    private static final UUID UUID_RFCOMM_GENERIC = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Holds the socket of the latest connect attempt. It is replaced and closed on the worker
     * thread, and run closes the previous one before each new attempt.
     */
    BluetoothSocket mBluetoothSocket;
    ProgressDialog mBluetoothConnectProgressDialog;
    BluetoothDevice mBluetoothDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.btdevices);
        _txtStatus = (TextView) this.findViewById(R.id.txtStatus);
        _tlDevices = (TableLayout) this.findViewById(R.id.tabDevices);

        _btnLocInfo = (Button) this.findViewById(R.id.btnDeviceStatus);
        _btnConnect = (Button) this.findViewById(R.id.btnPair);

        _btnLocInfo.setOnClickListener(this);
        _btnConnect.setOnClickListener(this);

        // Stays disabled until findDevices has built _rbDevices, because connectToRemote iterates
        // that array.
        _btnConnect.setEnabled(false);
    }

    /**
     * Also stores the adapter in mBluetoothAdapter for later use. When it returns false, a toast
     * has already told the user why.
     */
    private boolean isBluetoothActive() {
        // Get the local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Utils.showToast(this, "Bluetooth is not active", Toast.LENGTH_LONG);
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Utils.showToast(this, "Bluetooth is not enabled", Toast.LENGTH_LONG);
            return false;
        }

        return true;
    }

    private void findDevices() {
        try {

            if (!isBluetoothActive()) {
                return;
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
                    .getBondedDevices();
            if (pairedDevices != null && pairedDevices.size() > 0) {

                _alRemDevices = new ArrayList<BluetoothDevice>();
                // Sized to the bonded set and filled in one pass, so index i of the button array
                // and of _alRemDevices name the same device. For example, 3 bonded devices give
                // buttons 0 to 2.
                _rbDevices = new RadioButton[pairedDevices.size()];
                _rGrp = new RadioGroup(this);

                int i = 0;
                for (BluetoothDevice bd : pairedDevices) {
                    _alRemDevices.add(bd);
                    _rbDevices[i] = new RadioButton(this);
                    _rbDevices[i].setText(bd.getName());
                    _rGrp.addView(_rbDevices[i]);
                    i++;
                }
                // Removes the previous list, so repeated clicks replace the rows instead of
                // stacking them.
                if (_tRow != null) {
                    _tlDevices.removeView(_tRow);
                }
                _tRow = new TableRow(this);
                _tRow.addView(_rGrp);
                _tlDevices.addView(_tRow);
                _btnConnect.setEnabled(true);
            } else {
                // With no bonded devices, the list and button state from an earlier search stay as
                // they were.
                Utils.showToast(this, "No paired device found", Toast.LENGTH_LONG);
            }

        } catch (Throwable th) {
            // Anything thrown here, including errors from the views, is shown as a toast instead
            // of ending the activity.
            th.printStackTrace();
            Utils.showToast(this, "Throwable caught::" + th.toString(),
                    Toast.LENGTH_LONG);
        }
    }


    @Override
    public void onClick(View v) {
        if (v == _btnLocInfo) {
            _txtStatus.setText("Finding paired devices");
            findDevices();
        } else {
            // Any other registered view starts a connect; only the two buttons are registered in
            // onCreate.
            connectToRemote();
        }
    }

    private void connectToRemote() {
        // Cleared first, so code reading CachedInfo sees no connection while a new attempt runs.
        // Only a successful connect method sets it back to true.
        CachedInfo._connected = false;

        // The device whose radio button is checked; _rbDevices and _alRemDevices share indexes.
        _selectedDevice = null;
        for (int i = 0; i < _rbDevices.length; i++)
            if (_rbDevices[i].isChecked())
                _selectedDevice = _alRemDevices.get(i);
        mBluetoothDevice = _selectedDevice;
        if (mBluetoothDevice == null) {
            Utils.showToast(this, "Select a device", Toast.LENGTH_LONG);
            return;
        }
        // Indeterminate and cancelable. mHandler dismisses it once the connect attempts finish.
        mBluetoothConnectProgressDialog = ProgressDialog.show(this,
                "Connecting...", mBluetoothDevice.getName() + " : "
                        + mBluetoothDevice.getAddress(), true, true);
        // Connecting blocks, so it runs off the main thread; the result returns through mHandler.
        new Thread(this).start();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back switches to QuickmenuTabActivity and consumes the key. Home is also consumed,
            // and every other key returns false as unhandled.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Utils.changeActivity(this, QuickmenuTabActivity.class);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                return true;
            }
        } catch (Throwable th) {
            Utils.showToast(this, th.toString(), Toast.LENGTH_LONG);
        }
        return false;
    }

    /**
     * Created on the main thread, so it may touch the dialog. Any message dismisses the dialog;
     * what 0 shows the connected toast and any other what shows a failure toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mBluetoothConnectProgressDialog.dismiss();
            if (msg.what == 0) {
                Toast.makeText(BTConnectorActivity.this,
                        "DeviceConnected", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(BTConnectorActivity.this,
                        "Connection failed", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Closes the socket of an earlier connect, and drops its streams so the new socket's are
     * opened. Then tries the methods in order and stops at the first success. A failed method has
     * already closed its socket before the next one runs.
     */
    @Override
    public void run() {
        closeSocket(mBluetoothSocket);
        CachedInfo._istream = null;
        CachedInfo._ostream = null;
        boolean success = false;
        success = connectMethod1();
        if (!success) {
            success = connectMethod2();
        }
        if (!success) {
            success = connectMethod3();
        }
        if (!success) {
            success = connectMethod4();
        }
        if (!success) {
            // Each successful method already sent what 0, so every run sends exactly one message
            // and the dialog is always dismissed.
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Opens a socket to the selected device's serial port service (UUID_RFCOMM_GENERIC) and
     * connects it.
     */
    private boolean connectMethod1() {
        boolean state = false;

        try {
            mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(UUID_RFCOMM_GENERIC);
            // A new socket is normally unconnected. If it reported connected, the method would
            // return false and run would go on to connectMethod2.
            if (!mBluetoothSocket.isConnected()) {
                // Discovery left running slows a connection attempt.
                mBluetoothAdapter.cancelDiscovery();
                mBluetoothSocket.connect();
                // Sent before the socket is stored in CachedInfo; the handler only dismisses the
                // dialog and shows a toast.
                mHandler.sendEmptyMessage(0);
                state = true;

                CachedInfo._socket = mBluetoothSocket;
                CachedInfo._connected = true;
            }
        } catch (Exception eConnectException) {
            // Also reached when creating the socket fails; closeSocket copes with the earlier or
            // null socket left in the field.
            closeSocket(mBluetoothSocket);
        }
        return state;
    }

    /**
     * Calls connect again on mBluetoothSocket exactly as connectMethod1 left it, without creating
     * a new socket. A null field gives a NullPointerException, which the catch turns into false.
     */
    private boolean connectMethod2() {
        boolean state = false;

        try {
            if (!mBluetoothSocket.isConnected()) {
                mBluetoothAdapter.cancelDiscovery();
                mBluetoothSocket.connect();
                mHandler.sendEmptyMessage(0);
                state = true;

                CachedInfo._socket = mBluetoothSocket;
                CachedInfo._connected = true;
            }
        } catch (Exception eConnectException) {
            closeSocket(mBluetoothSocket);
        }
        return state;
    }

    /**
     * Finds createInsecureRfcommSocket(int) on the device class by reflection and calls it with 1.
     * If the method is missing, NoSuchMethodException is caught and false is returned. Unlike
     * methods 1 and 2, it does not check isConnected.
     */
    private boolean connectMethod3() {
        boolean state = false;

        try {
            @SuppressWarnings("rawtypes")
            Class mClass = mBluetoothDevice.getClass();
            @SuppressWarnings("unchecked")
            Method mMethod = mClass.getMethod("createInsecureRfcommSocket",
                    new Class[]{int.class});
            mBluetoothSocket = (BluetoothSocket) mMethod.invoke(
                    mBluetoothDevice, Integer.valueOf(1));

            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket.connect();
            mHandler.sendEmptyMessage(0);
            state = true;

            CachedInfo._socket = mBluetoothSocket;
            CachedInfo._connected = true;
        } catch (Exception eConnectException) {
            closeSocket(mBluetoothSocket);
        }
        return state;
    }

    /**
     * Same as connectMethod3 but through createRfcommSocket(int), and discovery is cancelled
     * before the socket is created.
     */
    private boolean connectMethod4() {
        boolean state = false;
        try {
            @SuppressWarnings("rawtypes")
            Class mClass = mBluetoothDevice.getClass();
            @SuppressWarnings("unchecked")
            Method mMethod = mClass.getMethod("createRfcommSocket",
                    new Class[]{int.class});
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket = (BluetoothSocket) mMethod.invoke(
                    mBluetoothDevice, Integer.valueOf(1));
            mBluetoothSocket.connect();
            mHandler.sendEmptyMessage(0);
            state = true;

            CachedInfo._socket = mBluetoothSocket;
            CachedInfo._connected = true;
        } catch (Exception eConnectException) {
            closeSocket(mBluetoothSocket);
        }
        return state;
    }

    /**
     * Never throws; a null socket's NullPointerException or a close failure is only logged.
     */
    private void closeSocket(BluetoothSocket Socket) {
        try {
            Socket.close();
            Log.d("A", "SocketClosed");
        } catch (Exception eConnectException) {
            Log.d("A", "CouldNotCloseSocket");
        }
    }
}
