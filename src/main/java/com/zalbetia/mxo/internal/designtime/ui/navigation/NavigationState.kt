/*
 * Immutable wrapper around a nullable Deque of fragment descriptors, whose interface allows
 * mutation.
 */
package com.zalbetia.mxo.internal.designtime.ui.navigation

import app.navigation.FragmentDescriptor
import java.util.Deque

data class NavigationState(
    val backStack: Deque<FragmentDescriptor>? = null
)
