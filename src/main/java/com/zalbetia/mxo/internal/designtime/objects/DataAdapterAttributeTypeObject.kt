/*
 * Serializable attribute kinds; NUMERIC, SYMBOLIC and BOOLEAN carry a string value, the others
 * default to null.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
enum class DataAdapterAttributeTypeObject(val value: String? = null) {

    NUMERIC("0"),

    SYMBOLIC(""),

    BOOLEAN("false"),

    DATETIME,

    STRUCTURE,

    LIST,

    ANY
}
