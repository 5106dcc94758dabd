/*
 * Marker with no fields; only its class carries meaning for receivers.
 */
package com.qualerix.mobile.lib.xbase.account.event;

public class RefreshSucceedEvent {
}
