/*
 * Holds a device name and an address as two plain strings, each read and written through an
 * accessor that stores it unchanged.
 */
package com.fenrotix.mitigation.beans;

public class BLEDevice {
    private String bledevicename;
    private String bleadress;

    public String getBledevicename() {
        return bledevicename;
    }

    public void setBledevicename(String bledevicename) {
        this.bledevicename = bledevicename;
    }

    public String getBleadress() {
        return bleadress;
    }

    public void setBleadress(String bleadress) {
        this.bleadress = bleadress;
    }

}
