/*
 * Wraps an Android BluetoothDevice together with its name and a caller-supplied status string. The
 * two-argument constructor fills all three through private setters, and the public getters only
 * read them.
 */
package com.fenrotix.mitigation.beans;

import android.bluetooth.BluetoothDevice;

public class BluetoothDevHolder {
	private String _devName;
	private String  _devStatus;
	private BluetoothDevice device;
	
	/**
	 * The no-argument form leaves device, name and status null.
	 */
	public BluetoothDevHolder(){
		
	}
	
	public BluetoothDevHolder(BluetoothDevice bluetoothDevice,String devStatus){
		setDevice(bluetoothDevice);
		// The name is copied from the device once, here; bluetoothDevice must be non-null or this
		// call throws NullPointerException.
		setName(bluetoothDevice.getName());
		setStatus(devStatus);
	}
	
	private void setDevice(BluetoothDevice device){
		this.device=device; }
	
	private void setStatus(String devStatus){
		this._devStatus=devStatus; }
	
	private void setName(String devName){
		this._devName=devName;
		
	}
	
	public BluetoothDevice getDevice(){
		return device; }
	
	public String getDevName(){
		return _devName; }
	
	public String getDevStatus(){
		return _devStatus; }

}
