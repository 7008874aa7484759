/*
 * Dialog that shows the Bluetooth adapter state, lists bonded devices, starts a device search and
 * connects an RFCOMM socket to a chosen device. onCreate looks up and caches the views, reads the
 * default adapter, fills the option and paired lists, and then attaches the listeners. A tap on a
 * paired or unpaired row opens a progress dialog and starts a thread that records the device and
 * runs the connect strategies in turn. A successful strategy stores the socket and a connected
 * flag in CachedInfo and posts to mHandler, which dismisses the progress dialog and shows a toast.
 */
package com.fenrotix.mitigation.ui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenrotix.mitigation.CustomDialog;
import com.fenrotix.mitigation.EquipmentsAddActivity;
import com.fenrotix.mitigation.R;
import com.fenrotix.mitigation.beans.BluetoothDevHolder;
import com.fenrotix.mitigation.customview.CustomListTwolineAdapter;
import com.fenrotix.mitigation.customview.CustomListviewAdapter;
import com.fenrotix.mitigation.ui.event.SrchBlueToothDevice;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BluetoothSettingsUi extends CustomDialog implements Runnable {
    /**
     * Backs the paired list, so a row position is an index here; stays null until
     * buildPairedDevices finds at least one bonded device.
     */
    private ArrayList<BluetoothDevHolder> alBlHolder;
    /**
     * Backs the unpaired list and is rebuilt by buildDeviceAdapter; the unpaired click listener
     * indexes into it.
     */
    private ArrayList<BluetoothDevHolder> alBlUnHolder;
    private Fragment _parent;
    private ListView _lvOptions, _lvPairedDevices, _lvUnPairedDevices;
    private ProgressBar pgBar;
    private Switch _switchView;
    private Button _scanControl;
    private BluetoothDevHolder blHolder;
    private BluetoothAdapter mBluetoothAdapter = null;
    BluetoothSocket mBluetoothSocket;
    public ArrayList<BluetoothDevice> arrayListBluetoothDevices;
    ProgressDialog mBluetoothConnectProgressDialog;
    /**
     * Set by the connect thread, under the lock on this dialog, just before run() reads it.
     */
    BluetoothDevice mBluetoothDevice;
    /**
     * The well-known Serial Port Profile UUID, which connectMethod1 looks up in the remote
     * device's service records.
     */
    private static final UUID UUID_RFCOMM_GENERIC = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Each listener pairs the tapped row's position with the list that backs that same ListView,
     * so the index lines up.
     */
    private AdapterView.OnItemClickListener LisView_UnOnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            connectToRemote(position, alBlUnHolder);
        }
    };

    private AdapterView.OnItemClickListener LisView_OnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            connectToRemote(position, alBlHolder);
        }
    };

    private View.OnClickListener Button_OnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            findDevices();
        }
    };

    private CompoundButton.OnCheckedChangeListener Switch_OnChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setEnableBlueTooth(isChecked);
        }
    };

    /**
     * The fragment's activity becomes the dialog context, so the fragment must be attached here;
     * the fragment is kept for toasts and adapter contexts.
     */
    public BluetoothSettingsUi(Fragment fragment) {
        super(fragment.getActivity());
        this._parent = fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_bluetooth);
        initialize();
        // Read after initialize, which queries the adapter on its own; buildPairedDevices and
        // every connect strategy rely on this field.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        setListAdapter();
        attachListener();
        buildPairedDevices();
    }

    public void setListAdapter() {
        // The options list has a single fixed entry, "Bluetooth".
        String[] ln = new String[1];
        ln[0] = "Bluetooth";
        _lvOptions.setAdapter(new CustomListviewAdapter(parent().getActivity(), BluetoothSettingsUi.this, ln));
    }

    private void attachListener() {
        listPairedControl().setOnItemClickListener(LisView_OnItemClick);
        listUnPairedControl().setOnItemClickListener(LisView_UnOnItemClick);
        scanControl().setOnClickListener(Button_OnClick);
        // Listeners are attached after initialize, so the setChecked call in setBlueToothButton
        // does not reach setEnableBlueTooth.
        switchControl().setOnCheckedChangeListener(Switch_OnChange);
    }

    /**
     * Calls each accessor once to find and cache its view; setBlueToothButton comes last because
     * it uses the switch and scan button.
     */
    private void initialize() {
        listOptionsControl();
        listPairedControl();
        listUnPairedControl();
        progressBar();
        scanControl();
        switchControl();
        setBlueToothButton();
    }

    /**
     * Brings the switch and scan button in line with the adapter's current state; with no adapter
     * it only shows a toast and leaves both controls as laid out.
     */
    private void setBlueToothButton() {
        BluetoothAdapter bA = BluetoothAdapter.getDefaultAdapter();
        if (bA == null)
            Utils.showToast(parent().getActivity(), "Bluetooth is not available");
        else {
            if (bA.isEnabled()) {
                bA.enable();
                switchControl().setChecked(true);
                scanControl().setVisibility(View.VISIBLE);
            } else {
                bA.disable();
                switchControl().setChecked(false);
                scanControl().setVisibility(View.GONE);
            }
        }
    }

    private Fragment parent() {
        return _parent;
    }

    /**
     * Each accessor finds its view once and caches it; a lookup that returns null is retried on
     * the next call.
     */
    public Button scanControl() {
        if (_scanControl == null)
            _scanControl = (Button) findViewById(R.id.btnListScan);
        return _scanControl;
    }

    public ProgressBar progressBar() {
        if (pgBar == null)
            pgBar = (ProgressBar) findViewById(R.id.progress);
        return pgBar;
    }

    public Switch switchControl() {
        if (_switchView == null)
            _switchView = (Switch) findViewById(R.id.switchView);
        return _switchView;
    }

    public ListView listOptionsControl() {
        if (_lvOptions == null)
            _lvOptions = (ListView) findViewById(R.id.lv_options);
        return _lvOptions;
    }

    public ListView listPairedControl() {
        if (_lvPairedDevices == null)
            _lvPairedDevices = (ListView) findViewById(R.id.lv_paired);
        return _lvPairedDevices;
    }

    public ListView listUnPairedControl() {
        if (_lvUnPairedDevices == null)
            _lvUnPairedDevices = (ListView) findViewById(R.id.lv_unpaired);
        return _lvUnPairedDevices;
    }

    private void connectToRemote(int position, ArrayList<BluetoothDevHolder> alHolder) {
        final BluetoothDevice device = alHolder.get(position).getDevice();
        // The last two arguments make the progress dialog indeterminate and cancelable; only
        // mHandler dismisses it.
        mBluetoothConnectProgressDialog = ProgressDialog.show(_parent.getActivity(), "Connecting...", device.getName() + " : " + device.getAddress(), true, true);

        Thread mBlutoothConnectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Locking on the dialog makes taps in quick succession connect one after another,
                // so each thread's mBluetoothDevice holds until its run() finishes.
                synchronized (BluetoothSettingsUi.this) {
                    // Cleared before the attempt so that a failed attempt leaves it false.
                    CachedInfo._connected = false;
                    mBluetoothDevice = device;
                    BluetoothSettingsUi.this.run();
                }
            }
        });
        mBlutoothConnectThread.start();
    }

    public void findDevices() {
        BluetoothAdapter bA = BluetoothAdapter.getDefaultAdapter();
        // A fresh list on each search; it is handed to SrchBlueToothDevice, which runs on its own
        // thread.
        arrayListBluetoothDevices = new ArrayList<BluetoothDevice>();
        SrchBlueToothDevice sb = new SrchBlueToothDevice((EquipmentsAddActivity) parent(), BluetoothSettingsUi.this, bA, arrayListBluetoothDevices);
        Thread t = new Thread(sb);
        t.start();
    }

    /**
     * With no adapter or no bonded devices the paired list keeps whatever adapter it had before.
     */
    private void buildPairedDevices() {
        if (mBluetoothAdapter == null)
            return;
        Set<BluetoothDevice> blDevice = mBluetoothAdapter.getBondedDevices();
        if (blDevice != null && blDevice.size() > 0) {
            alBlHolder = new ArrayList<BluetoothDevHolder>();
            for (BluetoothDevice device : blDevice) {
                blHolder = new BluetoothDevHolder(device, "Paired");
                alBlHolder.add(blHolder);
            }
            listPairedControl().setAdapter(new CustomListTwolineAdapter(parent().getActivity(), alBlHolder));
        }
    }

    /**
     * Acts only when the requested state differs from the adapter's; for example, checked true
     * while the adapter is already on changes nothing, not even the scan button.
     */
    protected void setEnableBlueTooth(boolean checked) {
        BluetoothAdapter bA = BluetoothAdapter.getDefaultAdapter();
        if (bA == null)
            Utils.showToast(parent().getActivity(), "Bluetooth is not available");
        else {
            boolean isBtOn = bA.isEnabled();
            if (checked) {
                if (!isBtOn) {
                    bA.enable();
                    scanControl().setVisibility(View.VISIBLE);
                }
            } else {
                if (isBtOn) {
                    bA.disable();
                    scanControl().setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void buildDeviceAdapter(ArrayList<BluetoothDevice> devices) {
        // A null list leaves the unpaired view untouched; otherwise the holder list and its
        // adapter are replaced together, so positions match the new results.
        if (devices == null)
            return;
        alBlUnHolder = new ArrayList<BluetoothDevHolder>();
        for (BluetoothDevice device : devices) {
            blHolder = new BluetoothDevHolder(device, "UnPaired");
            alBlUnHolder.add(blHolder);
        }
        listUnPairedControl().setAdapter(new CustomListTwolineAdapter(parent().getActivity(), alBlUnHolder));
    }

    /**
     * Tries the strategies in order and stops at the first success. Each successful strategy posts
     * to mHandler, which dismisses the progress dialog.
     */
    @Override
    public void run() {
        // If all four return false, nothing posts to mHandler, so CachedInfo._connected stays
        // false and the progress dialog stays until the user cancels it.
        boolean success = connectMethod1();
        if (!success) {
            success = connectMethod2();
        }
        if (!success) {
            success = connectMethod3();
        }
        if (!success) {
            success = connectMethod4();
        }
    }

    private boolean connectMethod1() {
        boolean success = false;
        try {
            mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(UUID_RFCOMM_GENERIC);
            // A newly created socket is not connected, so in practice this branch always runs.
            if (!mBluetoothSocket.isConnected()) {
                // Discovery is cancelled first because a running scan slows connection attempts.
                mBluetoothAdapter.cancelDiscovery();
                mBluetoothSocket.connect();
                mHandler.sendEmptyMessage(0);
                success = true;
                CachedInfo._socket = mBluetoothSocket;
                CachedInfo._connected = true;
            }
        } catch (Exception eConnect1) {
            // closeSocket catches anything close throws, including when the socket is null, so no
            // failure escapes run().
            closeSocket(mBluetoothSocket);
        }
        return success;
    }

    private boolean connectMethod2() {


        boolean success = false;

        return success;

    }


    /**
     * Calls createInsecureRfcommSocket(int) through reflection with 1; if the method is missing or
     * invoke fails, the catch returns false.
     */
    private boolean connectMethod3() {
        boolean success = false;
        try {
            Method method = mBluetoothDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[]{int.class});
            mBluetoothSocket = (BluetoothSocket) method.invoke(mBluetoothDevice, 1);
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket.connect();
            mHandler.sendEmptyMessage(0);
            success = true;
            CachedInfo._socket = mBluetoothSocket;
            CachedInfo._connected = true;
        } catch (Exception eConnect3) {
            closeSocket(mBluetoothSocket);
        }
        return success;
    }

    /**
     * Same as the reflective attempt above but through createRfcommSocket, with discovery
     * cancelled before the socket is created.
     */
    private boolean connectMethod4() {
        boolean success = false;
        try {
            Method method = mBluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket = (BluetoothSocket) method.invoke(mBluetoothDevice, 1);
            mBluetoothSocket.connect();
            mHandler.sendEmptyMessage(0);
            success = true;
            CachedInfo._socket = mBluetoothSocket;
            CachedInfo._connected = true;
        } catch (Exception eConnect4) {
            closeSocket(mBluetoothSocket);
        }
        return success;
    }


    /**
     * Closes and logs; any exception from close is logged and dropped.
     */
    private void closeSocket(BluetoothSocket nOpenSocket) {
        try {
            nOpenSocket.close();
            Log.d("A", "SocketClosed");
        } catch (Exception ex1) {
            Log.d("A", "CouldNotCloseSocket");
        }
    }


    /**
     * The Handler binds to the looper of the thread that builds the dialog, so handleMessage runs
     * there and not on the connect thread that sends the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message content is ignored; any message dismisses the dialog that
            // connectToRemote opened.
            mBluetoothConnectProgressDialog.dismiss();
            Toast.makeText(BluetoothSettingsUi.this._parent.getActivity(), "DeviceConnected", Toast.LENGTH_LONG).show();
        }
    };

}
