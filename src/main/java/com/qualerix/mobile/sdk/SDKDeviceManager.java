package com.qualerix.mobile.sdk;

import com.alibaba.fastjson.JSONObject;
import com.qualerix.mobile.lib.base.http.HttpAdapter;
import com.qualerix.mobile.lib.entity.bean.device.RKDeviceLocation;
import com.qualerix.mobile.lib.xbase.account.RKAccountCenter;
import com.qualerix.mobile.lib.xbase.device.callback.IUpdateLocationCallback;

import static com.qualerix.mobile.lib.xbase.account.RKAccountCenter.call;
import static com.qualerix.mobile.lib.xbase.account.RKAccountCenter.params;

/**
 * The devices' locations, kept by the Qualerix cloud for the logged-in user. An instance is created
 * only after SDK init verification succeeds.
 */
public final class SDKDeviceManager {

    SDKDeviceManager() {
    }

    /**
     * Waits for the cloud's answer; null when no location was set for the device.
     */
    public RKDeviceLocation getLocation(String deviceId) throws Exception {
        RKAccountCenter account = RKAccountCenter.getInstance();
        JSONObject data = HttpAdapter.postAndWait("/v1/sdk/device/location/get",
                params("userId", account.getUserId(), "token", account.getUserToken(), "deviceId", deviceId));
        if (data.isEmpty()) return null;
        return RKDeviceLocation.newBuilder().country(data.getString("country")).province(data.getString("province"))
                .city(data.getString("city")).district(data.getString("district")).build();
    }

    public void updateLocation(String deviceId, final RKDeviceLocation location, final IUpdateLocationCallback callback) {
        RKAccountCenter.getInstance().post("/v1/sdk/device/location/update", params("deviceId", deviceId,
                "country", location.getCountry(), "province", location.getProvince(), "city", location.getCity(),
                "district", location.getDistrict()),
                call(d -> callback.onUpdateLocationSucceed(location), callback::onUpdateLocationFailed));
    }
}
