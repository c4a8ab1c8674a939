/*
 * Declares ViewEntry, a final class with no fields or methods.
 */
package com.zalbetia.mxo.internal.legacy;

public final class ViewEntry {
}
