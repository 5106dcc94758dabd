// Stand-in for the JPush client SDK's JCommonService (cn.jpush.android, not served on Maven Central): the
// push service an app subclasses; a plain stand-in that runs nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
