/*
 * Declares LegacyMarker, an interface with no methods of its own.
 */
package com.zalbetia.mxo.internal.legacy;

public interface LegacyMarker {}
