package com.qualerix.mobile.lib.xbase.channel;

import com.qualerix.mobile.lib.base.util.Logger;

/**
 * The long-lived channel to the Qualerix server, started once for a logged-in user. Its server is
 * not named in this app, so starting it only marks it started.
 */
public class ChannelCenter {
    private static final ChannelCenter instance = new ChannelCenter();

    private boolean started;

    public static ChannelCenter getInstance() {
        return instance;
    }

    public synchronized void startService() {
        if (started) return;
        started = true;
        Logger.d("ChannelCenter service started");
    }
}
