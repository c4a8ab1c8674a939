package com.zalbetia.mxo.internal.ui.components.search

import androidx.annotation.StringRes
import app.ui.sections.InteractionSendTypes
import app.util.Destroyable
import com.zalbetia.mxo.internal.ui.binding.BindingScopeFragment
import kotlinx.coroutines.flow.Flow

/**
 * Contract for a UI component that searches for content based on user input.
 */
abstract class UiComponentSearch<T: InteractionSendTypes> : BindingScopeFragment<T>(), Destroyable {

    /**
     * Sets the search fields hint text represented by the specified [resId].
     */
    abstract fun setHintResId(@StringRes resId: Int)

    /**
     * Clears any user focus from this UI component's user interaction views.
     */
    abstract fun clearFocus()

    /**
     * A stream of un-debounced search terms originating from this UI component's embedded
     * [android.widget.TextView].
     */
    abstract fun textChanges(): Flow<String>

}
