package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Selection rule with its type and name.
 */
@Serializable
data class SelectionRuleResponseViewObject(
    val type: SelectionRuleType? = null,
    val name: NameObject? = null,
)
