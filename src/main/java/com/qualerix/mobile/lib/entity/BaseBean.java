/*
 * Base for beans; toJson writes the whole bean as JSON through fastjson.
 */
package com.qualerix.mobile.lib.entity;

import com.qualerix.mobile.lib.base.json.JSONHelper;

import java.io.Serializable;

public class BaseBean implements Serializable {

    public String toJson() {
        return JSONHelper.toJson(this);
    }
}
