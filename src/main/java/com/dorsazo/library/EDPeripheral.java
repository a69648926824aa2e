/*
 * Holds one Bluetooth LE device: name, address, signal strength and cached audio state, namely
 * volume, battery level, filter mode and ANC, with -1 meaning volume or battery not yet known. Two
 * derived answers come from the name alone: a type made of its first two words, and whether the
 * device needs a firmware update.
 */
package com.dorsazo.library;

import java.io.Serializable;

public class EDPeripheral extends EDBLEDevice implements Serializable
{
    private String TAG = getClass().getSimpleName();

    private int volumeLevel = -1;
    private float batteryLevel = -1;
    private int filterMode = 0;
    private boolean anc = false;

    public EDPeripheral(String name, String address, EDBLEDeviceType type, int signalStrength)
    {
        // The enum type is stored as its int value in the base class.
        super(name, address, type.getIntValue(), signalStrength);
    }

    public EDPeripheral(EDBLEDevice bleDevice)
    {
        this(bleDevice.getName(), bleDevice.getAddress(), bleDevice.getType(), bleDevice.getRssi());
    }

    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Splits the name on single spaces. Example: "Foo Bar Pro" gives "Foo Bar", "Foo" is returned
     * as is, and a null name gives an empty string.
     */
    public String getPeripheralType()
    {
        if (name == null)
        {
            return "";
        }

        String parts[] = name.split(" ");
        // Names without a second word have no type suffix
        if (parts.length < 2)
        {
            return name;
        }
        return parts[0] + " " + parts[1];
    }

    public String getAddress()
    {
        return this.address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public void setVolumeLevel(int volumeLevel) {
        this.volumeLevel = volumeLevel;
    }

    public int getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public boolean getANC() {
        return anc;
    }

    public void setANC(boolean ancOnOrOff) {
        this.anc = ancOnOrOff;
    }

    public float getBatteryLevel()
    {
        return batteryLevel;
    }

    public void setBatteryLevel(float batteryLevel)
    {
        this.batteryLevel = batteryLevel;
    }

    /**
     * True when the name contains "required", matched case-sensitively; a null name gives false.
     */
    public boolean isDFU() {
        boolean ret = false;
        if (name != null)
            ret = name.contains("required");

        return ret;
    }

}
