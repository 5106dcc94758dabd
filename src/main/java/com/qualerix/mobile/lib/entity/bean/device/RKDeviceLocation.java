/*
 * Administrative location of a device, from country down to district, assembled through its
 * Builder.
 */
package com.qualerix.mobile.lib.entity.bean.device;

import com.qualerix.mobile.lib.entity.BaseBean;

public class RKDeviceLocation extends BaseBean {
    private String country;
    private String province;
    private String city;
    private String district;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance and build hands it out, so a builder used
         * again after build keeps changing the location it already returned.
         */
        private final RKDeviceLocation location = new RKDeviceLocation();

        public Builder country(String country) {
            location.country = country;
            return this;
        }

        public Builder province(String province) {
            location.province = province;
            return this;
        }

        public Builder city(String city) {
            location.city = city;
            return this;
        }

        public Builder district(String district) {
            location.district = district;
            return this;
        }

        /**
         * Fields that were never set stay null.
         */
        public RKDeviceLocation build() {
            return location;
        }
    }
}
