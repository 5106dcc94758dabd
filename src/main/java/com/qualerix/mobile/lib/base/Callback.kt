/*
 * Fixes the failure code and message of ICallback to strings.
 */
package com.qualerix.mobile.lib.base

interface Callback<in D> : ICallback<D, String, String>
