/*
 * Holds one contact's name and phone number, keyed by its own id and the owning user id.
 */
package com.sellavia.hoopeu.bean;

public class ContactBean {
	public String id = "";
	public String userId = "";
	public String name = "";
	public String phone = "";
}
