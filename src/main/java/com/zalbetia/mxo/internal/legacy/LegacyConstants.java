/*
 * Declares an empty final class with no members.
 */
package com.zalbetia.mxo.internal.legacy;

public final class LegacyConstants {
}
