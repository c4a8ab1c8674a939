/*
 * Implements the search component on a SearchItem binding, storing the hint id so it can be
 * applied at binding creation or later. Once the binding is ready, losing focus hides the
 * keyboard, and two child coroutines in scope run. Debounced clear-button clicks reset the query,
 * and debounced, distinct text changes show or hide the clear button. Both streams wrap view
 * listeners in callbackFlow and remove them when collection ends. Without a binding they are empty
 * flows, so they only work once the binding exists.
 */
package com.zalbetia.mxo.internal.ui.components.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.annotation.StringRes
import app.designtime.interaction.CaptureStrings
import app.resources.hideKeyboard
import app.ui.sections.SearchItem
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch

internal class UiComponentSearchImpl : UiComponentSearch<SearchItem>() {

    /**
     * Defaults to CaptureStrings.searchHint and is read by createBinding, so an id set before the
     * binding exists still reaches the hint.
     */
    @StringRes
    var hintResId = CaptureStrings.searchHint
        private set

    /**
     * Only focus loss acts, and nothing happens while the fragment has no context.
     */
    private fun handleFocusChange(view: View, hasFocus: Boolean) {
        if (!hasFocus) {
            context?.let {
                it.hideKeyboard(view)
            }
        }
    }

    /**
     * If there is no binding or clear button, this completes at once without emitting.
     */
    private fun clearClickFlow(): Flow<Unit> =
        bindingOrNull()?.clearButton?.let { view ->
            // Emits each click on the clear button
            callbackFlow<Unit> {
                view.setOnClickListener { trySend(Unit) }
                awaitClose { view.setOnClickListener(null) }
            }
        } ?: emptyFlow()

    override fun setHintResId(@StringRes resId: Int) {
        hintResId = resId
        // getString needs the fragment attached; before that, the stored id is applied later by
        // createBinding.
        if (isAdded) {
            bindingOrNull()?.editText?.hint = getString(hintResId)
        }
    }

    override fun createBinding(context: Context): SearchItem = SearchItem(context).apply {
        editText?.hint = getString(hintResId)
    }

    override fun onBindingReady(binding: SearchItem) {
        super.onBindingReady(binding)

        // Configure the search edittext
        binding.editText?.setOnFocusChangeListener { view, hasFocus ->
            handleFocusChange(view, hasFocus)
        }

        // Observe and handle various changes
        scope.launch {
            launch {
                clearClickFlow()
                    .debounce(100.milliseconds)
                    .collect {
                        // Setting empty text fires the text watcher, so textChanges emits "" and
                        // the clear button becomes GONE after its own debounce.
                        setQuery("")
                    }
            }
            launch {
                textChanges()
                    .debounce(100.milliseconds)
                    .distinctUntilChanged().collect {
                        // The watcher sends orEmpty, so only an empty string hides the button; "a"
                        // shows it.
                        binding.clearButton?.visibility = if (it.isNullOrEmpty()) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    }
            }
        }
    }

    override fun destroy() {
        // NOP
    }

    fun setQuery(value: String) {
        bindingOrNull()?.editText?.setText(value)
    }

    override fun clearFocus() {
        bindingOrNull()?.editText?.clearFocus()
    }

    override fun textChanges(): Flow<String> =
        bindingOrNull()?.editText?.let { textView ->
            // Emits the current text on every change of the search field
            callbackFlow<String> {
                val watcher = object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // trySend never suspends the UI callback, and its result is ignored.
                        trySend(s?.toString().orEmpty())
                    }

                    override fun afterTextChanged(s: Editable?) = Unit
                }
                textView.addTextChangedListener(watcher)
                awaitClose { textView.removeTextChangedListener(watcher) }
            }
        } ?: emptyFlow()
}
