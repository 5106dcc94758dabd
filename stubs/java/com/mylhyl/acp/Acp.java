// Stand-in for Acp (com.mylhyl.acp, not served on Maven Central): asks the system for runtime
// permissions. Permissions already granted answer onGranted at once; otherwise AcpActivity asks the
// user and the answer calls onGranted, or onDenied with the permissions refused.
package com.mylhyl.acp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Acp {
    private static Acp sInstance;
    private final Context mContext;
    private AcpListener mListener;

    private Acp(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized Acp getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Acp(context);
        }
        return sInstance;
    }

    public void request(AcpOptions options, AcpListener listener) {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : options.permissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
            return;
        }
        mListener = listener;
        Intent intent = new Intent(mContext, AcpActivity.class);
        intent.putStringArrayListExtra(AcpActivity.PERMISSIONS, denied);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    void onAnswer(List<String> denied) {
        AcpListener listener = mListener;
        mListener = null;
        if (listener == null) return;
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
