package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Core container for query criteria.
 *
 * The criteria represent the "where", "order by" and "skip / limit"
 * sections of a query.
 *
 * @param filter All parts of the [Filter] query object (what to include).
 * @param sort The field used for ordering the result set and direction.
 * @param page For pagination, the page indicates start index and results size.
 */
@Serializable
public data class Criteria(
    public val filter: Filter? = null,
    public val sort: List<Sort> = emptyList(),
    public val page: Page = Page()
)
