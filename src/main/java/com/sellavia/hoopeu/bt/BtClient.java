/*
 * Opens an RFCOMM client socket to the given Bluetooth device with the SPP UUID and passes it to
 * the inherited loopRead on a background thread.
 */
package com.sellavia.hoopeu.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.concurrent.Executors;

public class BtClient extends BtBase {

    public BtClient(Listener cb) {
        super(cb);
    }

    public void connect(BluetoothDevice device) {
        try {
            final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Each call builds a new cached thread pool, so reading runs off the caller's thread.
            Executors.newCachedThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    loopRead(socket);
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            // Only socket creation is inside this try; anything thrown in loopRead on the worker
            // thread does not reach this block.
            close();
        }
    }

}
