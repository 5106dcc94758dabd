/*
 * Empty class with no fields or methods of its own.
 */
package com.qualerix.mobile.lib.xbase.alilog.model;

public class ParsedResultA {
}
