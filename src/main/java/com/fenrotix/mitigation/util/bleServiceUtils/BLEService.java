/*
 * Runs a bound Android service that scans for a BLE peripheral advertising one fixed service UUID,
 * connects to its GATT server, and reads its sensors. The caller gets the service through
 * LocalBinder and must call initialize before scan, connect and discoverService, and it waits for
 * each broadcast before the next step. After discovery, a small state machine in the GATT callback
 * reads inlet RH, inlet temperature, outlet RH, outlet temperature and then device info, issuing
 * each read from the previous read's callback. Every result goes out as a broadcast Intent. The
 * device, GATT handle and current characteristic are static fields, so they are shared across
 * instances.
 */
package com.fenrotix.mitigation.util.bleServiceUtils;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;

import com.fenrotix.mitigation.BLEActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BLEService extends Service {

	/**
	 * This one UUID serves three roles: the scan filter, the GATT service holding every sensor
	 * characteristic, and the characteristic whose notifications fill blesenseValue.
	 */
	private static final String adUUID = "1efbd3de-eed9-4092-9afc-664d6507d6e1";
	private static final String inletTempUUID = "87fba8e7-b134-4218-817c-60861c2b73c2"; // inlet_temperature
	private static final String inletRhUUID = "af0e9cd0-c46b-4d09-b26e-8b226b363dec"; // inlet_rh
	private static final String outletTempUUID = "819257c8-13ba-4ded-b83a-3481211bedf7"; // outlet_temperature
	private static final String outletRhUUID = "5bfabd43-1ae7-4739-b0c6-d54ad55f520f";// outlet_rh
	private static final String deviceInfoUUID = "efe88407-d7e3-408b-9d8e-838ba98c2b6e";
	// device information

	private static boolean mLedSwitchState;
	/**
	 * Stays "-1" until a notification from the adUUID characteristic arrives.
	 */
	private static String blesenseValue = "-1";
	private static BluetoothAdapter mBtAdapter;
	private static BluetoothManager bluetoothManager;
	/**
	 * connect reuses this handle while it is non-null, and close clears it so the next connect
	 * builds a new one.
	 */
	private static BluetoothGatt mGatt = null;
	private static BluetoothDevice device;
	/**
	 * This is the characteristic readNextSensor last selected. readCharecteristic and
	 * writeLedCharecteristic act on whatever it holds at that moment.
	 */
	private static BluetoothGattCharacteristic characteristic;
	private static BluetoothLeScanner mBluetoothLeScanner;
	private static BluetoothGattCharacteristic mblesenseCharestic;
	// for the power saver mode of the blesense device
	private BLEActivity ma;
	private final IBinder mbinder = new LocalBinder();

	public final static String ACTION_DATA_RECIEVED = "com.fenrotix.mitigation.util.bleServiceUtils.ACTION_DATA_RECIEVED";
	public final static String ACTION_CONNECTED = "com.fenrotix.mitigation.util.bleServiceUtils.ACTION_CONNECTED";
	public final static String ACTION_DISCONNECT = "com.fenrotix.mitigation.util.bleServiceUtils.ACTION_DISCONNECT";
	public final static String ACTION_SERVICE_DISCOVERED = "com.fenrotix.mitigation.util.bleServiceUtils.ACTION_SERVICE_DISCOVERED";
	public final static String ACTION_BLESCAN_CALLBACK = "com.fenrotix.mitigation.util.bleServiceUtils.ACTION_BLESCAN_CALLBACK";

	@Override
	public IBinder onBind(Intent intent) {
		return mbinder;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding releases the GATT connection through close.
		close();
		return super.onUnbind(intent);
	}
	public class LocalBinder extends Binder {
		public BLEService getservice() {
			return BLEService.this;
		}
	}

	/**
	 * Caches the system BluetoothManager and reads its adapter. It returns false when either is
	 * missing, and scan and connect depend on mBtAdapter set here.
	 */
	public boolean initialize() {
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				return false;
			}
		}
		mBtAdapter = bluetoothManager.getAdapter();
		if (mBtAdapter == null) {
			return false;
		}
		return true;
	}
	/**
	 * Used before Lollipop. The first result stops the scan and is stored in device; the broadcast
	 * carries only the device name, not the device.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice mdevice, int rssi,
				byte[] scanRecord) { 
			device = mdevice;
			mBtAdapter.stopLeScan(mLeScanCallback);
			broadcastUpdate(ACTION_BLESCAN_CALLBACK, null, null, null);
		}
	};
	/**
	 * On Lollipop and later, the first matching result stops the scan and is broadcast together
	 * with the device.
	 */
	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			device = result.getDevice();
			mBluetoothLeScanner.stopScan(mScanCallback);
			broadcastUpdate(ACTION_BLESCAN_CALLBACK, null, null, device);
		};
	};
	public void scan() {
		UUID bluetoothUUID = UUID.fromString(adUUID);
		UUID[] uids = { bluetoothUUID };
		// Both scan paths filter on adUUID. The newer path also asks for low-latency scanning.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			mBtAdapter.startLeScan(uids, mLeScanCallback);
		}
		else {
			mBluetoothLeScanner = mBtAdapter.getBluetoothLeScanner();
			ScanSettings settings = new ScanSettings.Builder()
			.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
			List<ScanFilter> filters = new ArrayList<>();
			ParcelUuid parcelUUID = new ParcelUuid(bluetoothUUID);
			ScanFilter scanfilter = new ScanFilter.Builder().setServiceUuid(parcelUUID).build();
			filters.add(scanfilter);
			mBluetoothLeScanner.startScan(filters, settings, mScanCallback);

		}
	}
	/**
	 * Returns false before initialize has run. It reuses an existing GATT through connect(),
	 * otherwise it opens one with autoConnect off on the device from the last scan result. Success
	 * or failure arrives later through onConnectionStateChange.
	 */
	public boolean connect() {
		if (mBtAdapter == null) {
			return false;
		}
		if (mGatt != null) {
			return mGatt.connect();
		}
		mGatt = device.connectGatt(this, false, mGattCallback);
		return true;
	}
	public void discoverService() {
		if (mBtAdapter == null || mGatt == null) {
			return;
		}
		mGatt.discoverServices();
	}
	public void disconnect() {
		if (mBtAdapter == null || mGatt == null) {
			return;
		}
		mGatt.disconnect();
	}
	public void close() {
		if (mGatt == null) {
			return;
		}
		mGatt.close();
		mGatt = null;
	}
	public void readCharecteristic() {
		if (mBtAdapter == null || mGatt == null) {
			return;
		}
		mGatt.readCharacteristic(characteristic);
	}
	/**
	 * Writes a single byte, 1 or 0, to the current characteristic and records the flag for
	 * getLedSwitchState.
	 */
	public void writeLedCharecteristic(boolean flag) {
		byte b = 0x00;
		if (flag) {
			b = 0x01;
		}
		mLedSwitchState = flag;
		byte[] tx = new byte[1];
		tx[0] = b;
		characteristic.setValue(tx);
		mGatt.writeCharacteristic(characteristic);
	}
	/**
	 * mblesenseCharestic is only set in onServicesDiscovered, so this needs discovery to have run.
	 * It turns on local notification and writes 1 or 0 to the device.
	 */
	public void blesensenotify(boolean mflag) {
		mGatt.setCharacteristicNotification(mblesenseCharestic, mflag);
		byte[] mblesensevalue;
		if (mflag) {
			mblesensevalue = new byte[1];
			mblesensevalue[0] = 1;
		}
		else {
			mblesensevalue = new byte[1];
			mblesensevalue[0] = 0;
		}
		mblesenseCharestic.setValue(mblesensevalue);
		mGatt.writeCharacteristic(mblesenseCharestic);
	}

	public boolean getLedSwitchState() {
		return mLedSwitchState;
	}
	public String getbleSenseVAlue() {
		return blesenseValue;
	}

	// code for allowing the updation of the data and the sending of the
	// broadcast to the next activity.
	// FOR THE GETTING THE DATA FROM MULTIPLE CHARECTERSTIC OF A SERVICE WE
	// NEED A STATE MACHINE/////////////////////////////
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		// Each state names the sensor whose read has just finished. readNextSensor maps it to the
		// next one, so IDLE leads to inlet RH and OUTLET_TEMP leads to device info.
		private class State {
			public static final int IDLE = 0;
			public static final int INLET_RH = 1;
			public static final int INLET_TEMP = 2;
			public static final int OUTLET_RH = 3;
			public static final int OUTLET_TEMP = 4;
		}
		private int mState = State.IDLE;

		private void reset() {
			mState = State.IDLE;
		}

		private void advance() {
			mState++;
		}

		/**
		 * Reads the sensor that belongs to the current state.
		 */
		private void readNextSensor(BluetoothGatt gatt) {
			// Once mState passes OUTLET_TEMP, the default case issues no read, which ends the
			// chain after device info.
			switch (mState) {
			case State.IDLE:
				// Read inlet_rh
				characteristic = gatt.getService(
						UUID.fromString(adUUID)).getCharacteristic(
								UUID.fromString(inletRhUUID));
				break;
			case State.INLET_RH:
				// Read inlet_temperature
				characteristic = gatt.getService(
						UUID.fromString(adUUID)).getCharacteristic(
								UUID.fromString(inletTempUUID));
				break;
			case State.INLET_TEMP:
				// Read outlet_rh
				characteristic = gatt.getService(
						UUID.fromString(adUUID)).getCharacteristic(
								UUID.fromString(outletRhUUID));
				break;
			case State.OUTLET_RH:
				// Read outlet_temperature
				characteristic = gatt.getService(
						UUID.fromString(adUUID)).getCharacteristic(
								UUID.fromString(outletTempUUID));
				break;
			case State.OUTLET_TEMP:
				// Read device_Info
				characteristic = gatt.getService(
						UUID.fromString(adUUID)).getCharacteristic(
								UUID.fromString(deviceInfoUUID));
				break;
			default:
				return;
			}
			gatt.readCharacteristic(characteristic);
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// The device is refreshed from the connection, so the DEVICE name extra follows the
			// connected peripheral.
			device = gatt.getDevice();
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcastUpdate(ACTION_CONNECTED, null, null, device);
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcastUpdate(ACTION_DISCONNECT, null, null, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// Resetting means a repeated discovery restarts the sequence from inlet RH.
			reset();
			// The power saver characteristic is the one onCharacteristicChanged reads the blesense
			// value from.
			mblesenseCharestic = gatt.getService(UUID.fromString(adUUID)).getCharacteristic(UUID.fromString(adUUID));
			readNextSensor(gatt);
			broadcastUpdate(ACTION_SERVICE_DISCOVERED, null, null, null);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic
				characteristic,
				int status) {
			// On a failed read nothing advances and no further read is issued, so the sequence
			// stops at that sensor.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (characteristic.getUuid().toString().equals(inletRhUUID)) {
					byte[] b = characteristic.getValue();
					inletRh = getDecodedByteValue(b);
				}
				if (characteristic.getUuid().toString().equals(inletTempUUID)) {
					byte[] b = characteristic.getValue();
					inlettemp = getDecodedByteValue(b);
					// The value is converted from Celsius to Fahrenheit, for example 21.37 becomes
					// 70.466 and is rounded to 70.47.
					inlettemp = inlettemp * 1.8f + 32;
					inlettemp = roundTwoDecimals(inlettemp);

				}
				if (characteristic.getUuid().toString().equals(outletRhUUID)) {
					byte[] b = characteristic.getValue();
					outletRh = getDecodedByteValue(b);
				}
				if (characteristic.getUuid().toString().equals(outletTempUUID)) {
					byte[] b = characteristic.getValue();
					outlettemp = getDecodedByteValue(b);
					outlettemp = outlettemp * 1.8f + 32;
					outlettemp = roundTwoDecimals(outlettemp);
				}
				// The serial stays empty unless this is a device-info read of at least 36 bytes.
				// Bytes 28 to 35 then become 16 uppercase hex digits.
				String serial = "";
				if (characteristic.getUuid().toString().equals(deviceInfoUUID)) {
					byte[] b = characteristic.getValue();
					if (b != null && b.length >= 36) {
						serial = String.format("%02X%02X%02X%02X%02X%02X%02X%02X", b[28], b[29], b[30], b[31], b[32], b[33], b[34], b[35]);
					}
				}
				// The state advances before the next read is issued. Every completed read
				// broadcasts all four current values in the order inlet RH, inlet temperature,
				// outlet RH, outlet temperature, and sensors not yet read keep their previous
				// values, which start at 0.
				advance();
				readNextSensor(gatt);
				double[] read = { inletRh, inlettemp, outletRh, outlettemp };
				broadcastUpdate(ACTION_DATA_RECIEVED, serial, read, null);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {

			// The value is taken as a signed little-endian 16-bit integer at offset 0. The
			// broadcast goes out for any changed characteristic, but only adUUID updates
			// blesenseValue.
			if (characteristic.getUuid().toString().equals(adUUID)) {
				int blesensevalue = characteristic.getIntValue(
						BluetoothGattCharacteristic.FORMAT_SINT16, 0);
				blesenseValue = blesensevalue + "";
			}
			broadcastUpdate(ACTION_DATA_RECIEVED, null, null, null);
		}
	};

	/**
	 * US symbols keep "." as the separator so Double.valueOf can parse the result in any locale.
	 * Rounding uses DecimalFormat's default HALF_EVEN, and trailing zeros drop, so 77.0 is
	 * formatted as "77".
	 */
	double roundTwoDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		return Double.valueOf(twoDForm.format(d));
	}

	final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * Each byte becomes two uppercase hex characters, high nibble first, for example {0x0A, 0xFF}
	 * gives "0AFF".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}
	// for the decoding of the values recieved from the blesense to many series
	// device ////////
	private double getDecodedByteValue(byte[] b) {
		double value = 0;
		if (b == null) {
			return value;
		}
		ByteBuffer wrapped = ByteBuffer.wrap(b);
		wrapped.order(ByteOrder.LITTLE_ENDIAN);
		while (wrapped.remaining() >= 2) {
			value = wrapped.getShort() / 100.0;
		}
		return value;
	}

	// FOR THE UPDATION OF VALUES OF THE SENSORS.
	double inletRh = 0;
	/**
	 * These fields, together with inletRh, keep the latest decoded values between reads, so each
	 * broadcast can send all four.
	 */
	double inlettemp = 0;
	double outletRh = 0;
	double outlettemp = 0;

	/**
	 * SERIAL, READ and ble may be null. DEVICE always carries the static device's name at send
	 * time, whatever device is passed in.
	 */
	private void broadcastUpdate(final String action, String serial, double[]
			readings, BluetoothDevice device) {
		final Intent intent = new Intent(action);
		intent.putExtra("SERIAL", serial);
		intent.putExtra("READ", readings);
		intent.putExtra("ble", device);
		// BLEActivity reads the found/connected device's name under "DEVICE".
		intent.putExtra("DEVICE", BLEService.device != null ? BLEService.device.getName() : null);
		sendBroadcast(intent);
	}

}
