/*
 * Specializes IVoidCallback so that failure codes and messages are strings.
 */
package com.qualerix.mobile.lib.base

interface VoidCallback : IVoidCallback<String, String>
