/*
 * Serializable record of a user's name, phone, device id, alias and authorization string. Getters
 * exist only for the authorization, device id and phone, and each returns the stored field
 * directly.
 */
package com.sellavia.hoopeu.bean;

import java.io.Serializable;

public class UserBean implements Serializable {
	public String username = "";
	public String authorization = "";
	public String phone = "";
	public String deviceId = "";
	public String alias = "";

	public String getAuthorization() {
		return authorization;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getPhone(){
		return phone;
	}

}
