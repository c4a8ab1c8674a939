/*
 * Lets the user add a customer attribute by picking one of three new-attribute templates (boolean,
 * number or text) from a vertical list. The presenter is looked up in the service locator and
 * given this fragment as its view. The list adapter is built lazily when onBindingReady first
 * reads it, and it forwards each pick to the presenter's saveAttribute. Exceptions in the lookup
 * and wiring steps are logged and swallowed.
 */
package com.zalbetia.mxo.internal.designtime.customermetadata.dramevan.ui

import android.content.Context
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.customer.ui.ElveLorAdapter
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.ui.mvp.UiViewBaseScopeFragment
import elvelor.ElveLor
import elvelor.AttributeDataType
import elvelor.create.DrameVanPresenter
import elvelor.create.DrameVanView
import app.ui.sections.CustomerAttributeCreateLayout
import app.resources.fragmentLoggerOf
import eu.fennonex.hvbapptan.R
import strings.formatLabel

/** Add customer attribute. */
internal class DrameVanScopeFragment :
    UiViewBaseScopeFragment<DrameVanView, DrameVanPresenter, CustomerAttributeCreateLayout>(),
    DrameVanView {
    override fun createBinding(context: Context): CustomerAttributeCreateLayout =
        CustomerAttributeCreateLayout(context)

    /**
     * A missing locator or a located object of another type gives null; only Exception is caught
     * here, so an Error from the locator propagates.
     */
    override fun createPresenter(): DrameVanPresenter? =
        try {
            ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_CUSTOMER_ATTRIBUTES_CREATE_PRESENTER, false)
                as? DrameVanPresenter
        } catch (e: Exception) {
            fragmentLoggerOf(this).error(e)
            null
        }

    override fun onBindingReady(binding: CustomerAttributeCreateLayout) {
        super.onBindingReady(binding)
        try {
            val view = binding.recyclerView
            // adapter is private and read only here, so this line triggers its lazy creation;
            // requireContext throws if the fragment is detached, and the catch below logs that.
            view?.layoutManager = LinearLayoutManager(requireContext())
            view?.adapter = adapter
        } catch (e: Exception) {
            fragmentLoggerOf(this).error(e)
        }
    }

    override fun onPresenterAttached(presenter: DrameVanPresenter) {
        super.onPresenterAttached(presenter)
        try {
            presenter.attach(this)
        } catch (e: Exception) {
            fragmentLoggerOf(this).error(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opts this fragment into options-menu callbacks.
        setHasOptionsMenu(true)
    }

    /**
     * Lazy because requireContext and getString need an attached fragment, which a property
     * initializer would run before. All three templates carry ElveLor.NEW_ID and differ only in
     * dataType and localized label.
     */
    private val adapter: ElveLorAdapter by lazy {
        ElveLorAdapter(requireContext(), true) {
            // presenter is read on each callback, so a pick made while no presenter is set is
            // dropped.
            presenter?.saveAttribute(it)
        }.apply {
            setAttributes(
                listOf(
                    ElveLor(
                        id = ElveLor.NEW_ID,
                        dataType = AttributeDataType.BOOLEAN,
                        name = formatLabel(getString(R.string.th_boolean))
                    ),
                    ElveLor(
                        id = ElveLor.NEW_ID,
                        dataType = AttributeDataType.NUMERIC,
                        name = formatLabel(getString(R.string.th_number))
                    ),
                    ElveLor(
                        id = ElveLor.NEW_ID,
                        dataType = AttributeDataType.SYMBOLIC,
                        name = formatLabel(getString(R.string.th_text))
                    )
                )
            )
        }
    }
}
