/*
 * Handles the Bluetooth step of adding equipment to a drying area. It reads the area and chamber
 * context from the launching intent and binds BLEService when the start button is pressed. The
 * button handlers then forward calls to that service, and a receiver registered only while the
 * screen is resumed keeps the latest device name in a field and enables the next button. On the
 * first CONNECTED broadcast it writes DRY_LOG, DEHUS, FLOOROBJECT and FLOOROBJECTPROPERTIES rows
 * through DBHelper. The service reference, flags and buttons are static, so every later call
 * depends on startbluetooth having bound the service first.
 */
package com.fenrotix.mitigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrotix.mitigation.beans.DryChamber;
import com.fenrotix.mitigation.beans.FloorObject;
import com.fenrotix.mitigation.beans.MtEquipments;
import com.fenrotix.mitigation.beans.SupervisorInfo;
import com.fenrotix.mitigation.util.CachedInfo;
import com.fenrotix.mitigation.util.Utils;
import com.fenrotix.mitigation.util.bleServiceUtils.BLEService;
import com.fenrotix.mitigation.util.data.DBHelper;
import com.fenrotix.mitigation.util.data.DBInitializer;
import com.fenrotix.mitigation.util.data.GenericDAO;
import com.fenrotix.mitigation.util.string.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Drives a one-step-at-a-time BLE flow (start, search, connect, discover, disconnect) through the
 * bound BLEService and updates the buttons from the service's broadcasts. Once a device connects,
 * it saves the device to the area and opens EquipmentAddActivity4 with the device name.
 */
public class BLEActivity extends Activity {
    private TextView bleValue, bleDevice;

    private Switch led_Switch;
    /**
     * Latest DEVICE extra from a scan, connect or data broadcast. saveDehuRecord reads it as the
     * device name and the SubType property stores it, so whichever broadcast came last decides
     * what gets saved.
     */
    private String name;

    /**
     * Static, so they outlive this instance; onDestroy clears them only if they still point at
     * this activity's views.
     */
    private static Button btstart;
    private static Button btsearch;
    private static Button btconnect;
    private static Button btdiscover;
    private static Button btdisconnect;

    public String _dlGuid, _areaGuid, _areaName, _areaType, _fromScreen;
    private ImageButton _btnback;
    private String _selectedDaGuid, _chamberGuid, _chamberIdNb;
    private static final int ASSET_TYPE_DEHU = 1;
    private int _listType = ASSET_TYPE_DEHU;
    private ArrayList<MtEquipments> _alDehus = null;

    /**
     * Set only in onServiceConnected, so it stays null until startbluetooth has bound the service.
     */
    private static BLEService bleService;
    private static boolean mserviceConnected;
    /**
     * Guards the CONNECTED handler so a connection saves its records once; the DISCONNECT handler
     * resets it.
     */
    private static boolean mConnectState;
    private static final int REQUEST_ENABLE_BLE = 1;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private static boolean BLEbotifyState;

    BluetoothDevice lastBleDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main2);

        bleValue = (TextView) findViewById(R.id.tvbleservice);
        bleDevice = (TextView) findViewById(R.id.connected);
        bleDevice.setText("No Connected");
        btstart = (Button) findViewById(R.id.btstart);
        btsearch = (Button) findViewById(R.id.btsearch);
        btconnect = (Button) findViewById(R.id.btconnect);
        btdiscover = (Button) findViewById(R.id.btdiscover);
        btdisconnect = (Button) findViewById(R.id.btdisconnect);

        // The static flags keep values from any earlier instance, so they are reset here before
        // the flow starts.
        mserviceConnected = false;
        mConnectState = false;

        _btnback = (ImageButton) findViewById(R.id.back);
        _btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                moveBack();
            }
        });

        // Read from the same "areaGuid" extra as _areaGuid; this is the area id used for every
        // database write and passed back to EquipmentAddActivity4.
        _selectedDaGuid = getIntent().getExtras().getString("areaGuid");
        try {
            _dlGuid = getIntent().getExtras().getString("levelGuid");
            _areaGuid = getIntent().getExtras().getString("areaGuid");
            _areaName = getIntent().getExtras().getString("areaName");
            _areaType = getIntent().getExtras().getString("areaType");
            _fromScreen = getIntent().getExtras().getString("fromScreen");
            _chamberGuid = getIntent().getExtras().getString("chamberid");
            _chamberIdNb = getIntent().getExtras().getString("chamberidnb");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through moveBack, which reopens the equipment screen with the area id instead
        // of just closing this one. Other keys return false, so they are not consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveBack();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lists every action the service broadcasts; an action missing here never reaches the
        // receiver's switch. Registration is paired with unregisterReceiver in onPause, so buttons
        // change only while the screen is visible.
        IntentFilter filters = new IntentFilter();
        filters.addAction("com.fenrotix.mitigation.util.bleServiceUtils.ACTION_BLESCAN_CALLBACK");
        filters.addAction("com.fenrotix.mitigation.util.bleServiceUtils.ACTION_CONNECTED");
        filters.addAction("com.fenrotix.mitigation.util.bleServiceUtils.ACTION_DISCONNECT");
        filters.addAction("com.fenrotix.mitigation.util.bleServiceUtils.ACTION_SERVICE_DISCOVERED");
        filters.addAction("com.fenrotix.mitigation.util.bleServiceUtils.ACTION_DATA_RECIEVED");

        // From Android 13 the export flag can be passed; RECEIVER_NOT_EXPORTED means only
        // broadcasts from this app are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filters, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filters);
        }

    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the user declines the enable-Bluetooth prompt, the screen closes. startbluetooth has
        // already requested the bind by then.
        if (requestCode == REQUEST_ENABLE_BLE && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the service is only bound once bluetooth has been started
        if (bleService != null) {
            bleService.close();
        }
        if (mserviceConnected) {
            unbindService(serviceConnection);
        }
        bleService = null;
        mserviceConnected = false;
        // A newer instance may already have stored its own views in the static buttons. Comparing
        // the context keeps this instance from clearing them.
        if (btstart != null && btstart.getContext() == this) {
            btstart = null;
            btsearch = null;
            btconnect = null;
            btdiscover = null;
            btdisconnect = null;
        }
    }


    public void startbluetooth(View v) {

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

        // The enable prompt runs asynchronously, so binding below goes ahead without waiting for
        // the user's answer.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BLE);
        }

        Intent gattServiceInt = new Intent(this, BLEService.class);
        // bleService becomes usable only when onServiceConnected fires later, which is why
        // searchBluetooth checks mserviceConnected.
        bindService(gattServiceInt, serviceConnection, BIND_AUTO_CREATE);
        btstart.setEnabled(false);
        btstart.setText("Turned on Bluetooth");
        btsearch.setEnabled(true);

    }

    public void searchBluetooth(View v) {

        if (mserviceConnected) {
            bleService.scan();
        }

    }

    public void connectBluetooth(View v) {

        // The receiver enables the connect button only after a scan result, by which time the
        // service has been bound.
        bleService.connect();


    }


    public void discioverSevervice(View v) {

        // Enabled only by the CONNECTED handler; the SERVICE_DISCOVERED broadcast disables it
        // again.
        bleService.discoverService();


    }

    public void disconnect(View v) {

        bleService.disconnect();


    }

    /**
     * Called for each scan-result broadcast with the device name taken from it.
     */
    public void showAlert(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Search Result");
        builder.setMessage("New Device Found:" + text);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {

            }
        });
        builder.show();
    }

    private void addToList(String name) {
        // The next screen receives a one-element list under "BLEDEVICE" and the area id under
        // "AREAID".
        ArrayList<String> deviceList = new ArrayList<>();
        deviceList.add(name);
        Intent intent = new Intent(this, EquipmentAddActivity4.class);
        intent.putExtra("BLEDEVICE", deviceList);
        intent.putExtra("AREAID", _selectedDaGuid);
        startActivity(intent);

    }

    private void addBleDevice() {
        // When getDryArea finds the area, a record is saved only for chambers that contain it. For
        // example, an area in two chambers gets two sets of rows. When the area is not found, it
        // is saved with no chamber, which writes only floor-object rows.
        if (GenericDAO.getDryArea(_selectedDaGuid, "1") != null) {
            if (GenericDAO.isDryingChamberExists(CachedInfo._lossId)) {
                ArrayList<DryChamber> dryChambers = GenericDAO
                        .getAllDryChamber(CachedInfo._lossId);
                boolean isChamber = false;
                for (int i = 0; i < dryChambers.size(); i++) {
                    boolean isAreaAdded = GenericDAO.isAreaAddedToChamber(
                            _selectedDaGuid, dryChambers.get(i)
                                    .get_guid_tx());
                    if (isAreaAdded) {
                        saveDehuRecord(_selectedDaGuid, dryChambers.get(i)
                                .get_guid_tx());
                        // The loss timestamp is updated once per matching chamber and again at the
                        // end of the method.
                        Utils.updateLossTimeStamp(CachedInfo._lossId);
                        isChamber = true;
                    }

                }

                // Only reached when chambers exist but none contains this area.
                if (!isChamber)
                    Utils.showMessage1(this, "Selected area does not belong to any drying chamber");
            } else
                Utils.showMessage1(this, "Selected area does not belong to any drying chamber");
        } else
            saveDehuRecord(_selectedDaGuid, "");

        Utils.updateLossTimeStamp(CachedInfo._lossId);
    }

    private void saveDehuRecord(String areaId, String chamberId) {
        String chamberGuid = chamberId;
        // The local variable name below shadows the field, so the device name is copied here
        // first. An empty device name saves nothing.
        String deviceName = name;
        String name = "";
        if (!StringUtil.isEmpty(deviceName)) {
            // The loop runs exactly once; each call creates one equipment entry.
            for (int i = 0; i < 1; i++) {
                String equipmentGuid = StringUtil.getGuid();
                int equipmentId = 0;
                if (!StringUtil.isEmpty(chamberGuid)) {
                    equipmentId = getLastDehuId(chamberGuid);
                } else {
                    equipmentId = getLastIdFromFo();
                }
                // The next id is the last one plus one. For example, a last id of 3 gives 4, and
                // the log and floor object are named "B4"; with no earlier entry the result is 1.
                equipmentId++;
                name = deviceName;
                try {
                    // With a chamber, the DRY_LOG and DEHUS rows are written first; the floor
                    // object is written in both cases. An exception is printed, and rows already
                    // inserted stay in place.
                    if (!StringUtil.isEmpty(chamberGuid)) {
                        makeEntryToDryLog(equipmentId, equipmentGuid, chamberGuid);
                        makeEntryToDehus(equipmentId, equipmentGuid, name);
                    }
                    makeEntryToFloorObject(equipmentGuid, equipmentId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // last numeric id of a bluetooth device in the chamber
    private int getLastDehuId(String chamberGuid) {
        String tempName = GenericDAO.getLastBLEDevice(chamberGuid);
        int num = 0;
        try {
            // The whole stored value must be digits. "7" gives 7, while "B7" or a missing value
            // throws NumberFormatException and gives 0.
            num = Integer.parseInt(tempName);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return num;
    }

    // last numeric id taken from the floor object name
    private int getLastIdFromFo() {
        FloorObject fl = GenericDAO.getLastFloorObjectBLEDevice(_selectedDaGuid);
        if (fl == null)
            return 0;

        String tempName = StringUtil.toString(fl.get_name());
        if (tempName == null)
            return 0;

        try {
            int stringLength = tempName.length();
            String text = "";
            // Takes everything from the first digit to the end. "B12" gives "12" and so 12; "B1x"
            // or a name with no digits fails to parse and falls through to 0.
            for (int j = 0; j < stringLength; j++) {
                if (Character.isDigit(tempName.charAt(j))) {
                    text = tempName.substring(j, tempName.length());
                    break;
                }
            }

            return Integer.parseInt(text);
        } catch (Throwable tx) {
        }

        return 0;
    }

    private void makeEntryToDryLog(int equipmentId, String equipmentGuid, String chamberId) {
        String logName = "B" + String.valueOf(equipmentId);
        ContentValues drCv = new ContentValues();
        Calendar cal = Calendar.getInstance();
        // The current time in epoch milliseconds serves as the log's numeric id.
        drCv.put("LOG_ID_NB",
                cal.getTimeInMillis());
        drCv.put("LOG_NM", logName);
        drCv.put("LOG_CD", "B");
        // The same GUID becomes the floor object's UniqueId and the DEHUS row's parent, which
        // links the three rows.
        drCv.put("GUID_TX", equipmentGuid);
        drCv.put("PARENT_ID_TX", chamberId);
        drCv.put("ACTIVE", "1");
        drCv.put("CREATION_USER_ID", SupervisorInfo.supervisor_id);
        drCv.put("CREATION_DT", StringUtil.getUTCTime2());
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            // Insert failures are swallowed, so saveDehuRecord continues with the other tables.
            dbHelper.insertRow("DRY_LOG", drCv);
        } catch (Throwable e) {
        }
    }

    private void makeEntryToDehus(int equipmentId, String parentGuid, String equipmentName) {
        String enName = equipmentName;
        // The DEHUS row gets its own fresh GUID; PARENT_ID_TX ties it to the DRY_LOG row.
        String dGuid = StringUtil.getGuid();
        ContentValues dehuCv = new ContentValues();
        dehuCv.put("GUID_TX", dGuid);
        dehuCv.put("PARENT_ID_TX", parentGuid);
        dehuCv.put("TYPE", "B");
        dehuCv.put("NAME", enName);
        dehuCv.put("NOTE", "");
        dehuCv.put("LGR_VALUE", "");
        dehuCv.put("START_DEHU_READING", "");
        dehuCv.put("END_DEHU_READING", "");
        dehuCv.put("DEHU_ID", "");
        dehuCv.put("BARCODE", "");
        dehuCv.put("LABEL", "");
        DBHelper dbHelper = DBInitializer.getDbHelper();
        try {
            dbHelper.insertRow("DEHUS", dehuCv);
        } catch (Throwable e) {
        }
    }

    private void makeEntryToFloorObject(String equipmentGuid, int equipmentId) {
        String equGuid = equipmentGuid;
        ContentValues dfCv = new ContentValues();
        dfCv.put("DIRTY", Integer.valueOf(1)); // dirty set to true
        dfCv.put("UniqueId", equGuid);
        dfCv.put("Name", "B" + String.valueOf(equipmentId));
        dfCv.put("Description", "");
        dfCv.put("LeftValue", "0");
        dfCv.put("TopValue", "0");
        dfCv.put("Width", "0");
        dfCv.put("Height", "0");
        dfCv.put("Type",
                "Equipment");
        dfCv.put("ParentId", _selectedDaGuid);
        // FloorId is the dry area's parent id when the area is found, otherwise the area id
        // itself.
        String levelGuid = _selectedDaGuid;
        if (GenericDAO.getDryArea(_selectedDaGuid, "1") != null)
            levelGuid = GenericDAO.getDryArea(_selectedDaGuid, "1").get_parent_id_tx();
        dfCv.put("FloorId", levelGuid);
        dfCv.put("Length", "0");
        dfCv.put("Active", "1");
        try {
            // Properties are written only if this insert does not throw, because both steps share
            // one try block.
            DBInitializer.getDbHelper().insertRow("FLOOROBJECT", dfCv);
            HashMap<String, String> propsList = new HashMap<String, String>();
            propsList.put("Barcode", "");
            propsList.put("EquipmentType", "BLUETOOTH");
            propsList.put("Label", "");
            propsList.put("SubType", name);
            String startedAt = "";
            Calendar now = Calendar.getInstance();
            long startedAtTime = now.getTimeInMillis();
            startedAt = StringUtil.formatDateSlashFormatted(new Date(startedAtTime));
            // Once the loss is dried out, StartedAt is stored empty instead of today's date.
            if (GenericDAO.isLossDriedOut())
                startedAt = "";
            propsList.put("StartedAt", startedAt);
            propsList.put("StoppedAt", "");
            makeEntryToFloorObjectProps(equGuid, levelGuid, propsList);
        } catch (Throwable e) {
        }
    }

    private void makeEntryToFloorObjectProps(String equipmentGuid,
                                             String levelGuid, HashMap<String, String> propsList) {
        String equipmentId = equipmentGuid;
        String dlGuid = levelGuid;
        // Writes one FLOOROBJECTPROPERTIES row per map entry, six for the map built above. Each
        // insert has its own try block, so one failure does not skip the remaining rows.
        for (String key : propsList.keySet()) {
            String val = propsList.get(key);
            ContentValues dProps = new ContentValues();
            dProps.put("DIRTY", "1");
            dProps.put("ParentId", equipmentId);
            dProps.put("FloorId", dlGuid);
            dProps.put("PropertyName", key);
            dProps.put("PropertyValue", val);
            dProps.put("Active", "1");
            try {
                DBInitializer.getDbHelper().insertRow(
                        "FLOOROBJECTPROPERTIES",
                        dProps);
            } catch (Throwable e) {
            }
        }

    }

    private void moveBack() {
        // Only the area id is passed back, and finish removes this screen from the back stack.
        Intent intent = new Intent(this, EquipmentAddActivity4.class);
        intent.putExtra("AREAID", _selectedDaGuid);
        startActivity(intent);
        finish();
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For scan, connect and data actions, the DEVICE extra replaces name. If the extras
            // are absent, the exception is printed and name keeps its previous value.
            final String action = intent.getAction();
            try {
                if (action.equals("com.fenrotix.mitigation.util.bleServiceUtils.ACTION_BLESCAN_CALLBACK")) {
                    name = intent.getExtras().getString("DEVICE");
                }
                if (action.equals("com.fenrotix.mitigation.util.bleServiceUtils.ACTION_CONNECTED")) {
                    name = intent.getExtras().getString("DEVICE");
                }
                if (action.equals("com.fenrotix.mitigation.util.bleServiceUtils.ACTION_DATA_RECIEVED")) {
                    name = intent.getExtras().getString("DEVICE");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            switch (action) {
                case "com.fenrotix.mitigation.util.bleServiceUtils.ACTION_BLESCAN_CALLBACK":
                    // A scan result moves the flow on from search to connect.
                    btsearch.setEnabled(false);
                    btconnect.setEnabled(true);
                    showAlert(name);
                    btconnect.setText("CONNECT:" + name);
                    break;

                case "com.fenrotix.mitigation.util.bleServiceUtils.ACTION_CONNECTED":
                    // Repeated CONNECTED broadcasts during one connection do nothing. The rows are
                    // saved synchronously before EquipmentAddActivity4 is started.
                    if (!mConnectState) {
                        btconnect.setEnabled(false);
                        btdiscover.setEnabled(true);
                        btdisconnect.setEnabled(true);
                        mConnectState = true;
                        bleDevice.setText("Connected Device: " + name);
                        addBleDevice();
                        addToList(name);
                    }
                    break;
                case "com.fenrotix.mitigation.util.bleServiceUtils.ACTION_DISCONNECT":
                    // Resets the connect flag so the next connection saves again, and re-enables
                    // search.
                    btdisconnect.setEnabled(false);
                    btdiscover.setEnabled(false);
                    btsearch.setEnabled(true);
                    mConnectState = false;
                    bleDevice.setText("No Connected");
                    break;
                case "com.fenrotix.mitigation.util.bleServiceUtils.ACTION_SERVICE_DISCOVERED":
                    btdiscover.setEnabled(false);
                    break;

                case "com.fenrotix.mitigation.util.bleServiceUtils.ACTION_DATA_RECIEVED":
                    // Shows the DEVICE extra of the data broadcast.
                    bleValue.setText(name);

                    break;
            }
        }
    };


    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // Stores the service, then initializes it as soon as the bind completes. The connected
            // flag is what searchBluetooth and onDestroy check.
            bleService = ((BLEService.LocalBinder) service).getservice();
            mserviceConnected = true;
            bleService.initialize();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // mserviceConnected is left set here, so onDestroy still unbinds.
            bleService = null;
        }
    };

}
