package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Paging information of a list result.
 * @property totalResults Number of total results
 * @property totalPages Number of total pages
 * @property pageNumber Number of the current page
 * @property pageSize Number of results per page, unlimited by default
 */
@Serializable
public data class Page(
    val totalResults: Int = 0,
    val totalPages: Int = 0,
    val pageNumber: Int = 0,
    val pageSize: Int = Int.MAX_VALUE,
)
