/*
 * Runs one RFCOMM socket. loopRead connects if needed and then blocks reading until the stream
 * ends or fails, while sendMsg writes on a background thread. notifyUI sends every state change
 * both to the optional Listener and to EventBus under the tags listed below. loopRead blocks, so
 * it must run off the main thread. close can be called from any thread: it stops the loop and
 * drops the output stream, so later sends report "not connected".
 */
package com.sellavia.hoopeu.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.simple.eventbus.EventBus;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 经典蓝牙(RFCOMM)连接的收发。结果通过 EventBus 发出：
 * blConnectOk 连接成功，blConnectFail 连接失败或断开，blgetData 收到的数据(UTF-8)，blshowToast 提示文字
 */
public class BtBase {
    /**
     * 机器人蓝牙服务的 UUID（与 utils/AcceptThread 监听的服务相同）
     */
    protected static final UUID SPP_UUID = UUID.fromString("db764ac8-4b08-7f25-aafe-54d03c27bae3");

    public interface Listener {
        int CONNECTED = 0;
        int DISCONNECTED = 1;
        int MSG = 2;

        void socketNotify(int state, String msg);
    }

    private Listener mListener;
    private BluetoothSocket mSocket;
    private OutputStream mOut;
    private volatile boolean isRead;
    /**
     * The executor is static, so writes from every BtBase instance queue on one thread and run in
     * the order they were submitted.
     */
    private static final ExecutorService SEND_EXECUTOR = Executors.newSingleThreadExecutor();

    BtBase(Listener listener) {
        mListener = listener;
    }

    /**
     * 连接(如未连接)后循环读取，直到断开
     */
    protected void loopRead(BluetoothSocket socket) {
        mSocket = socket;
        try {
            if (!mSocket.isConnected()) {
                mSocket.connect();
            }
            mOut = mSocket.getOutputStream();
            InputStream in = mSocket.getInputStream();
            notifyUI(Listener.CONNECTED, "blConnectOk", "蓝牙连接成功");
            // Set only after both streams are open; close clears it so the loop ends after the
            // current read.
            isRead = true;
            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop. A socket closed elsewhere
            // makes read throw instead, so that case is reported through the catch branch.
            while (isRead && (len = in.read(buffer)) > 0) {
                notifyUI(Listener.MSG, "blgetData", new String(buffer, 0, len, "utf-8"));
            }
            close();
            notifyUI(Listener.DISCONNECTED, "blConnectFail", "蓝牙已断开");
        } catch (Throwable e) {
            close();
            notifyUI(Listener.DISCONNECTED, "blConnectFail", "蓝牙连接失败");
        }
    }

    /**
     * 发送文字(UTF-8)，在后台线程写出
     */
    public void sendMsg(final String msg) {
        // Copied to a local so that a concurrent close, which nulls mOut, cannot affect a write
        // already queued; writing to the closed stream then fails and shows the send-failure
        // toast.
        final OutputStream out = mOut;
        if (out == null) {
            notifyUI(Listener.MSG, "blshowToast", "蓝牙未连接");
            return;
        }
        SEND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    out.write(msg.getBytes("utf-8"));
                    out.flush();
                } catch (Throwable e) {
                    notifyUI(Listener.MSG, "blshowToast", "发送失败");
                }
            }
        });
    }

    public void unListener() {
        mListener = null;
    }

    public void close() {
        isRead = false;
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mOut = null;
    }

    /**
     * 当前是否已与 dev 连接
     */
    public boolean isConnected(BluetoothDevice dev) {
        boolean connected = mSocket != null && mSocket.isConnected();
        // With a null dev, this only tells whether any socket is connected.
        if (!connected || dev == null) {
            return connected;
        }
        return dev.equals(mSocket.getRemoteDevice());
    }

    private void notifyUI(int state, String tag, String msg) {
        // Read once, so an unListener call on another thread cannot null it between the check and
        // the call.
        Listener listener = mListener;
        if (listener != null) {
            listener.socketNotify(state, msg);
        }
        EventBus.getDefault().post(msg, tag);
    }
}
