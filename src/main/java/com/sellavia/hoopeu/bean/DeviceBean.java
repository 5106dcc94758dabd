/*
 * Describes one device and maps its type strings to a drawable for display. getIconRes runs two
 * separate checks in order: first the numeric codes "0" to "3", then the named types, where "ir"
 * devices are refined by type_lower. Any type that matches neither check keeps the first icon.
 */
package com.sellavia.hoopeu.bean;

import com.sellavia.hoopeu.R;

public class DeviceBean {
	public String name = "";
	public String deviceType = "";
	public String type_lower = "";
	/**
	 * Starts at "-1", while the other strings start empty.
	 */
	public String status = "-1";
	public String deviceId = "";
	public String sensor_id = "";
	public String serial_id = "";
	public String room_id = "";
	public String switch_name = "";
	public String switch_id = "";

	public DeviceBean(){
	}

	public DeviceBean(String deviceType,String name,String status){
		this.deviceType = deviceType;
		this.name = name;
		this.status = status;
	}

	public DeviceBean(String deviceType,String type_lower,String name,String status){
		this.deviceType = deviceType;
		this.type_lower = type_lower;
		this.name = name;
		this.status = status;
	}

	/**
	 * Each comparison calls equals on the constant, so a null deviceType or type_lower just fails
	 * to match and yields the default icon.
	 */
	public int getIconRes(){
		int iconId = R.mipmap.device_xiaoyedeng;
		if ("0".equals(deviceType)){
			iconId = R.mipmap.device_xiaoyedeng;
		}else if ("1".equals(deviceType)){
			iconId = R.mipmap.device_baojingliebiao;
		} else if ("2".equals(deviceType)){
			iconId = R.mipmap.device_aixinkanhu;
		}else if ("3".equals(deviceType)){
			iconId = R.mipmap.mute_icon;
		}
		// This second chain runs even after a numeric match, but no value can match both chains,
		// so at most one of them changes iconId.
		if ("ir".equals(deviceType)){
			// An unknown subtype keeps the default: deviceType "ir" with type_lower "ir_xyz"
			// returns device_xiaoyedeng, while "ir_tv" returns mdev_dianshi.
			if ("ir_air".equals(type_lower)){
				iconId = R.mipmap.mdev_kongdia;
			}else if ("ir_tv".equals(type_lower)){
				iconId = R.mipmap.mdev_dianshi;
			}else if ("ir_stb".equals(type_lower)){
				iconId = R.mipmap.mdev_jidinghe;
			}else if ("ir_iptv".equals(type_lower)){
				iconId = R.mipmap.mdev_iptv;
			}else if ("ir_sound".equals(type_lower)){
				iconId = R.mipmap.mdev_yinxiang;
			}else if ("ir_proj".equals(type_lower)){
				iconId = R.mipmap.mdev_touyingyi;
			}else if ("ir_fan".equals(type_lower)){
				iconId = R.mipmap.mdev_fengshan;
			}else if ("ir_other".equals(type_lower)){
				iconId = R.mipmap.mdev_zidingyi;
			}
		}else if ("pt2262".equals(deviceType) || "switch".equals(deviceType)){
			iconId = R.mipmap.mdev_shepin;
		}else if ("sensor".equals(deviceType)){
			iconId = R.mipmap.mdev_chuangan;
		}else if ("other".equals(deviceType)){
			iconId = R.mipmap.mdev_zidingyi;
		}
		return iconId;
	}
}
