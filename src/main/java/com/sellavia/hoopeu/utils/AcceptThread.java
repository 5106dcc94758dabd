/*
 * Runs a Bluetooth RFCOMM server on a background thread: run() registers a service record under a
 * fixed UUID, blocks in accept() until a client connects, then reads that client's bytes in chunks
 * and decodes each chunk as UTF-8 text. The server socket and the client socket are kept in fields
 * so that the finally block can close both, whether run() ends normally or by an exception.
 */
package com.sellavia.hoopeu.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class AcceptThread extends Thread{

    private static String TAG = "SpeechExecutor";
    private Context context;
    private BluetoothAdapter mAdapter;
    private BluetoothServerSocket bluetoothServerSocket;
    private BluetoothSocket socket;

    private InputStream is;
    private OutputStream os;
    private boolean iswifiOK = false;

    public AcceptThread(Context context, BluetoothAdapter mAdapter){
        this.context = context;
        this.mAdapter = mAdapter;
    }


    private final UUID MY_UUID = UUID.fromString("db764ac8-4b08-7f25-aafe-54d03c27bae3");
    @Override
    public void run(){
        try{
            //当前连接对象     服务端接口获取
            bluetoothServerSocket = mAdapter.listenUsingRfcommWithServiceRecord("", MY_UUID);
            while(true){
                Log.i(TAG, "waiting for bt device connecting...");
                //客户端接口获取
                socket = bluetoothServerSocket.accept();
                // accept() blocks until a client connects; the wait loop repeats only when the
                // accepted socket has no output stream.
                if (socket.getOutputStream()!=null) {
                    Log.i(TAG, "bt device connected");
                    break;
                }
            }
            is = socket.getInputStream();
            os = socket.getOutputStream();
            byte[] buffer1 = new byte[128];
            int b;

            while(!iswifiOK){
                if(is!=null){
                    // Blocks until data arrives and takes at most 128 bytes per call, so a
                    // multibyte UTF-8 character can be split across two chunks.
                    b= is.read(buffer1);
                    if(b>0){
                        Log.i(TAG, "bt recieved :" + b);
                        //receiver
                        String receiverBtStr = new String(buffer1,0,b,"utf-8");

                    }
                }
            }


        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{ if(socket!=null) socket.close(); }catch(Exception e){ e.printStackTrace(); }
            try{ if(bluetoothServerSocket!=null) bluetoothServerSocket.close(); }catch(Exception e){ e.printStackTrace(); }
        }
    }
}
