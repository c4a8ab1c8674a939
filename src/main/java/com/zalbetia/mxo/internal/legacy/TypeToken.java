/*
 * Declares an empty abstract class with a type parameter T.
 */
package com.zalbetia.mxo.internal.legacy;

public abstract class TypeToken<T> {
}
