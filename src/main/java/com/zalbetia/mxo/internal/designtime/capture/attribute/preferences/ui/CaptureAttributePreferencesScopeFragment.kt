/*
 * Shows preference keys in a RecyclerView, with preferences as section headers and all other keys
 * as checkable rows carrying a type icon. The presenter is looked up from the service locator and
 * attached with this fragment as its view. It then pushes lists through showEntries and the
 * current selection through showEntry. Clicking a row records it as selected and asks the
 * presenter to open it. Failures in presenter lookup, list setup and attach are logged instead of
 * thrown.
 */
package com.zalbetia.mxo.internal.designtime.capture.attribute.preferences.ui

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.ui.mvp.UiViewBaseScopeFragment
import app.list.ConfigurableListAdapter
import app.list.ConfigurableListAdapter.ItemType
import app.list.ConfigurableViewHolder.Configuration.FontIcon
import app.resources.fragmentLoggerOf
import preferences.PreferenceKey
import capture.preferences.presenter.CapturePreferencesContract
import capture.preferences.presenter.CapturePreferencesView
import eu.fennonex.hvbapptan.R
import app.config3.runOnMainThread

internal class CaptureAttributePreferencesScopeFragment :
    UiViewBaseScopeFragment<CapturePreferencesView, CapturePreferencesContract, CaptureAttributePreferencesBinding>(),
    CapturePreferencesView {

    // Entry shown as checked in the list.
    private var selectedEntry: PreferenceKey? = null

    /**
     * Null when no binding exists, so every view access below goes through safe calls.
     */
    private val binding: CaptureAttributePreferencesBinding?
        get() = bindingOrNull()

    /**
     * Built once, on first access from onBindingReady or showEntries, and reused for every later
     * list.
     */
    private val adapter: ConfigurableListAdapter<PreferenceKey> by lazy {
        buildAdapter().apply {
            setHasStableIds(true)
        }
    }

    private fun buildAdapter(): ConfigurableListAdapter<PreferenceKey> {
        return ConfigurableListAdapter.Builder<PreferenceKey>().apply {
            // Preferences are shown as section headers, their entries as rows.
            setListItemType {
                // Only the Preference subtype becomes a header; the three entry subtypes become
                // rows.
                if (it is PreferenceKey.Preference) {
                    ItemType.HEADER
                } else {
                    ItemType.ENTRY
                }
            }
            setHeaderBuilder {
                setPrimaryTextProvider {
                    val name = it.name
                    var string = getString(R.string.th_preference_name, name)
                    // Falls back to a fixed label when the formatted name comes out empty.
                    if (string.isEmpty()) {
                        string = getString(R.string.th_missing_preference_name)
                    }
                    string
                }
            }
            setEntryBuilder {
                setPrimaryTextProvider {
                    // Only an empty name is replaced; a name of spaces is shown as is.
                    it.name.ifEmpty {
                        getString(R.string.th_entry_name_missing)
                    }
                }
                setSecondaryTextProvider {
                    if (it is PreferenceKey.Preference) {
                        null
                    } else {
                        it.stringValue
                    }
                }
                setCheckedProvider {
                    // A row is checked when it is equal to the stored selection, so changing
                    // selectedEntry affects rows as they are bound.
                    it == selectedEntry
                }
                addOnClick {
                    // The selection is stored before the presenter is called, and the call is
                    // skipped when no presenter is attached.
                    selectedEntry = it
                    presenter?.openEntry(it)
                }
                addOnLongClick {
                    selectedEntry = it
                    presenter?.openEntry(it)
                }
                setRightFontIconProvider {
                    // The when covers every subtype, so the icon is null only for a Preference.
                    when (it) {
                        is PreferenceKey.BoolEntry -> FontIcon(
                            R.string.th_icon_boolean,
                            R.color.th_color_boolean
                        )

                        is PreferenceKey.NumericEntry -> FontIcon(
                            R.string.th_icon_number,
                            R.color.th_color_number
                        )

                        is PreferenceKey.StringEntry -> FontIcon(
                            R.string.th_icon_string,
                            R.color.th_color_string
                        )

                        is PreferenceKey.Preference -> null
                    }
                }
            }
        }.build()
    }

    override fun createBinding(context: Context): CaptureAttributePreferencesBinding {
        return CaptureAttributePreferencesBinding(context)
    }

    override fun createPresenter(): CapturePreferencesContract? {
        // Yields null if the locator instance is missing, the lookup throws or the result is not a
        // CapturePreferencesContract.
        return runCatching {
            ServiceLocator.instance?.locate(
                ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ATTRIBUTE_PREFERENCES_PRESENTER, false
            ) as? CapturePreferencesContract
        }.onFailure {
            fragmentLoggerOf(this).error(it)
        }.getOrNull()
    }

    override fun onBindingReady(binding: CaptureAttributePreferencesBinding) {
        super.onBindingReady(binding)
        runCatching {
            binding.recyclerView?.let {
                // The layout manager is set before the adapter; nothing is set up when the binding
                // has no recyclerView.
                it.layoutManager = LinearLayoutManager(requireContext())
                it.adapter = adapter
            }
        }.onFailure {
            fragmentLoggerOf(this).error(it)
        }
    }

    override fun onPresenterAttached(presenter: CapturePreferencesContract) {
        runCatching {
            // The fragment registers itself as the presenter's view here; an exception is logged
            // and the presenter stays unattached.
            presenter.attach(this)
        }.onFailure {
            fragmentLoggerOf(this).error(it)
        }
    }

    override fun showEntries(entries: List<PreferenceKey>) {
        // Runs on the main thread because it changes view visibility and adapter contents.
        runOnMainThread {
            // An empty list hides the RecyclerView and shows emptyView; any other list does the
            // reverse.
            binding?.recyclerView?.visibility = if (entries.isEmpty()) View.GONE else View.VISIBLE
            binding?.emptyView?.visibility = if (entries.isEmpty()) View.VISIBLE else View.GONE
            // A fresh mutable copy is handed over, so later changes to the caller's list do not
            // reach the adapter.
            adapter.submitList(entries.toMutableList())
        }
    }

    override fun showEntry(entryItem: PreferenceKey) {
        // Only stores the selection; rows pick it up through the checked provider when they are
        // next bound.
        this.selectedEntry = entryItem
    }
}
