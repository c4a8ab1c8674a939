/*
 * An empty final class in the legacy package.
 */
package com.zalbetia.mxo.internal.legacy;

public final class LegacyPlaceholder {}
