/*
 * Result of a device location update: the location on success, otherwise an error code and
 * message.
 */
package com.qualerix.mobile.lib.xbase.device.callback;

import com.qualerix.mobile.lib.entity.bean.device.RKDeviceLocation;

public interface IUpdateLocationCallback {
    void onUpdateLocationSucceed(RKDeviceLocation location);

    void onUpdateLocationFailed(String errorCode, String message);
}
