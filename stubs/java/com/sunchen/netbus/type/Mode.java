// Stand-in for NetStatusBus's Mode (com.sunchen.netbus, not served on Maven Central): the network state a
// @NetSubscribe method wants to hear about.
package com.sunchen.netbus.type;

public enum Mode {
    AUTO, WIFI_CONNECT, MOBILE_CONNECT, NONE
}
