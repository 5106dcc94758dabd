/*
 * Stand-in for the robot's Bluetooth LE side while it is set up (no radio here): a device that the host's
 * (Robolectric's) Bluetooth classes find in a scan under its "HoopeuRobot..." name, that accepts a GATT connection
 * with the service the app looks in (write characteristic 0xFFE3, read/notify 0x2A05 with its notify switch 0xFFE2),
 * and that answers the app's "bt_pair" write: once the app has switched notifications on, it notifies, and the read
 * then gives {"msg_type":"bt_pair_re","ret":"1","device_id":<its id>} when the Wi-Fi sent is one it can join (ret "0"
 * otherwise). Each write is kept in "written". It can also listen on classic Bluetooth (Robolectric's RFCOMM socket)
 * and answer the same message there.
 */
package com.sellavia.hoopeu.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BleRobot {
    private static final UUID SERVICE = UUID.fromString("0000ffe7-0000-1000-8000-00805f9b34fb");
    private static final UUID READ_NOTIFY = UUID.fromString("00002a05-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_SWITCH = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000ffe3-0000-1000-8000-00805f9b34fb");
    private static final UUID SPP = UUID.fromString("db764ac8-4b08-7f25-aafe-54d03c27bae3");

    public final BluetoothDevice device;
    public final List<JSONObject> written = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final String deviceId, ssid, password;
    private volatile boolean notifying;
    /** When set, each answer gives only its first 20 bytes, as a link that cuts it off. */
    public volatile boolean shortReads;

    /** A robot in reach that can join the Wi-Fi (ssid, password); every scan started from now on finds it. */
    public BleRobot(String name, String address, String deviceId, String ssid, String password) {
        this.deviceId = deviceId;
        this.ssid = ssid;
        this.password = password;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    private void connected(final BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        read.addDescriptor(new BluetoothGattDescriptor(NOTIFY_SWITCH, BluetoothGattDescriptor.PERMISSION_WRITE));
        notifying = false;
        service.addCharacteristic(read);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        // The robot sees the app's writes as they reach the link and hands every event on to the app (the found
        // services come a moment after the connection, as over the air).
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                new Handler(Looper.getMainLooper()).post(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                JSONObject re = answer(new String(c.getValue(), StandardCharsets.UTF_8));
                if (re == null || !notifying) return;
                read.setValue(bytes(re));
                new Handler(Looper.getMainLooper()).post(() -> app.onCharacteristicChanged(gatt, read));
            }
        });
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
    }

    /** The robot also listens on classic Bluetooth (RFCOMM, the service the app's BtBase connects to) and answers there. */
    public void listenClassic() throws IOException {
        final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP);
        // Robolectric's socket is made without its far end; a phone's socket knows the device it leads to.
        ReflectionHelpers.setField(socket, "mDevice", device);
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[1024];
            int len;
            try {
                InputStream in = shadowOf(socket).getOutputStreamSink();
                while ((len = in.read(buffer)) > 0) {
                    JSONObject re = answer(new String(buffer, 0, len, StandardCharsets.UTF_8));
                    if (re == null) continue;
                    shadowOf(socket).getInputStreamFeeder().write(bytes(re));
                    shadowOf(socket).getInputStreamFeeder().flush();
                }
            } catch (IOException e) {
                // the app closed the link
            }
        });
        t.setDaemon(true);
        t.start();
    }

    private byte[] bytes(JSONObject re) {
        byte[] b = re.toJSONString().getBytes(StandardCharsets.UTF_8);
        return shortReads ? Arrays.copyOf(b, 20) : b;
    }

    /** The robot's answer to a message from the app (null when it has none). */
    private JSONObject answer(String text) {
        JSONObject q = JSONObject.parseObject(text);
        written.add(q);
        if (!"bt_pair".equals(q.getString("msg_type"))) return null;
        JSONObject wifi = q.getJSONObject("msg");
        boolean joined = ssid.equals(wifi.getString("ssid")) && password.equals(wifi.getString("password"));
        JSONObject re = new JSONObject().fluentPut("msg_type", "bt_pair_re").fluentPut("ret", joined ? "1" : "0");
        if (joined) re.put("device_id", deviceId);
        return re;
    }
}
