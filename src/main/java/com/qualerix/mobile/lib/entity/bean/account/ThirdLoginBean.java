/*
 * Holds the fields of a signed third-party login request. The builder writes straight into one
 * bean, so accessKey, companyUserId and token must be set before sign, which stamps the time and
 * hashes the fields. build returns that same bean.
 */
package com.qualerix.mobile.lib.entity.bean.account;

import com.qualerix.mobile.lib.base.util.MD5Utils;
import com.qualerix.mobile.lib.entity.BaseBean;

/**
 * Login of a user of the company's own account system; signed with the app's key and secret.
 */
public class ThirdLoginBean extends BaseBean {
    private String accessKey;
    private String appKey;
    private String companyUserId;
    private String token;
    private String time;
    private String sign;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAccessKey() {
        return accessKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getCompanyUserId() {
        return companyUserId;
    }

    public String getToken() {
        return token;
    }

    public String getTime() {
        return time;
    }

    public String getSign() {
        return sign;
    }

    public static class Builder {
        private final ThirdLoginBean bean = new ThirdLoginBean();

        public Builder accessKey(String accessKey) {
            bean.accessKey = accessKey;
            return this;
        }

        public Builder companyUserId(String companyUserId) {
            bean.companyUserId = companyUserId;
            return this;
        }

        public Builder token(String token) {
            bean.token = token;
            return this;
        }

        /**
         * Signs the fields set so far: MD5 of "accessKey=..&appKey=..&companyUserId=..&time=..&token=..&secret=..".
         */
        public Builder sign(String appKey, String appSecret) {
            bean.appKey = appKey;
            // Milliseconds since the epoch, as text, so each call to sign gives a new time and
            // therefore a new sign.
            bean.time = String.valueOf(System.currentTimeMillis());
            // Fields not yet set enter the string as "null". The keys go in alphabetical order
            // with the secret last, and the bean keeps only the sign, never the secret.
            bean.sign = MD5Utils.getMD5String("accessKey=" + bean.accessKey + "&appKey=" + appKey
                    + "&companyUserId=" + bean.companyUserId + "&time=" + bean.time + "&token=" + bean.token
                    + "&secret=" + appSecret);
            return this;
        }

        /**
         * Returns the builder's own instance, so later builder calls still change it.
         */
        public ThirdLoginBean build() {
            return bean;
        }
    }
}
