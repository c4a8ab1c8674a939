/*
 * Lists three serializable scopes; kotlinx encodes each by its name, so renaming one changes the
 * encoded form.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
enum class OptimizationPointActionScopeObject {
    ALL,
    STATIC_ONLY,
    SINGLE_TEMPLATE;
}
