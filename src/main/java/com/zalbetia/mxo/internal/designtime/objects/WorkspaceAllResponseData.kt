/*
 * Pairs a criteria value with a list of workspace view objects, as one serializable response.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Both properties are required and have no defaults.
 */
@Serializable
data class WorkspaceAllResponseData(
    val criteria: Criteria,
    val items: List<WorkspaceViewObject>
)
