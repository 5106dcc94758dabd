/*
 * Stand-in for the KuGou music SDK's (proprietary, not served) reply callback: onSuccess gets the
 * reply {"status":1|0,"error_code":..,"data":..}, onFail a transport error.
 */
package com.kugou.kgmusicsdk;

import org.json.JSONObject;

public abstract class IKGMusicHttpResp {
    public abstract void onSuccess(JSONObject jsonObject);

    public abstract void onFail(String error);
}
