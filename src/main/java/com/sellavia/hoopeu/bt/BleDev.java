/*
 * Pairs a Bluetooth device with the scan result it was found in, as public fields set at
 * construction.
 */
package com.sellavia.hoopeu.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

/**
 * 扫描到的蓝牙设备及其扫描结果
 */
public class BleDev {
    public BluetoothDevice dev;
    public ScanResult scanResult;

    public BleDev(BluetoothDevice device, ScanResult scanResult) {
        this.dev = device;
        this.scanResult = scanResult;
    }
}
