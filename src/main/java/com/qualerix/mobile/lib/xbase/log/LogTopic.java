/*
 * Topics whose enum name LogCenter.upload sends as the record's topic.
 */
package com.qualerix.mobile.lib.xbase.log;

public enum LogTopic {
    SDK, ACCOUNT
}
