/*
 * Models an interaction configuration as an immutable, serializable record that extends
 * ReleasableResponseViewObject, overriding its audit, publishing, identity and name fields and
 * adding path, channel, touchpoint, point summaries and point counts.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input missing any field; isPublished alone
 * defaults to a new PublishedObject rather than null, so it is never null. The three counts are
 * stored separately from the summary lists.
 */
@Serializable
data class InteractionConfigurationViewObject(
    override val lastModifiedBy: UserViewObject? = null,
    override val lastModifiedDate: LastModifiedDateObject? = null,
    override val createdBy: UserViewObject? = null,
    override val createdDate: CreatedDateObject? = null,
    override val isPublished: PublishedObject = PublishedObject(),
    override val publishedState: PublishedStateObject? = null,
    override val id: StringIdObject? = null,
    override val name: NameObject? = null,
    val path: StringPathObject? = null,
    val channel: NameObject? = null,
    val baseTouchpointName: NameObject? = null,
    val capturePointsSummaries: List<CapturePointSummaryViewObject>? = null,
    val trackingPointsSummaries: List<TrackingPointSummaryViewObject>? = null,
    val optimizationPointsSummaries: List<OptimizationPointViewObject>? = null,
    val fullPath: StringPathObject? = null,
    val verifiedIfVisited: EnabledObject? = null,
    val trackingPointsCount: Int? = null,
    val optimizationPointsCount: Int? = null,
    val capturePointsCount: Int? = null
) : ReleasableResponseViewObject()
