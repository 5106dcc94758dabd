package com.qualerix.mobile.lib.xbase.alilog.core.parser;

import okhttp3.Response;

/**
 * Reads a log service response into the given result object.
 */
public abstract class ResponseParser<T> {
    public abstract T parse(Response response, T target) throws Exception;
}
